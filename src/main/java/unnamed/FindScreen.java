/*
 * Collects find options for a LoadScreen and runs the search on it. The constructor seeds the
 * search text and the two flags from Config, and trigger keeps these working copies in step with
 * the search field and check boxes. applySearch copies them back to Config, clears PageStore when
 * any of them changed, runs findItems on the parent's content, shows the query in the parent's
 * footer and returns to the previous screen. Edits stay local until the find command or a select
 * key starts the search.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class FindScreen extends CanvasScreen implements CommandListener, Screen, Listener {

  private Command findCommand;

  private Command backCommand;

  private Command exitCommand;

  private TextInputField searchField;

  private CheckboxItem matchCaseItem;

  private CheckboxItem wholeWordItem;

  private LoadScreen parentScreen;

  private String searchText;

  private boolean matchCase, wholeWord;

  /**
   * The working copies start from the last search held in Config, so reopening the screen shows
   * the previous query and options.
   */
  public FindScreen(LoadScreen loadScreen) {
    this.parentScreen = loadScreen;
    this.searchText = Config.findText;
    this.matchCase = Config.findMatchCase;
    this.wholeWord = Config.findWholeWord;
    super.removeCommands();
  }

  public final void commandAction(Command command, Displayable displayable) {
    Minuet.processCommandAction(command, displayable, this);
  }

  public final void handleCommand(Command command) {
    try {
      if (command == findCommand) {
        applySearch();
      } else if (command == backCommand) {
        Minuet.showLastScreenOrExit();
      } else if (command == exitCommand) {
        Minuet.exit();
      }
      return;
    } catch (Error e) {
      AppInfo.collectGarbage();
    } catch (Exception e) {
      return;
    }
  }

  /**
   * Each check box toggles its local flag and then mirrors that flag into its checked state,
   * rather than reading checked back from the item.
   */
  public final void trigger(Object triggerObject) {
    if (triggerObject instanceof TextInputField) {
      if (triggerObject == searchField) {
        this.searchText = searchField.value;
      }
    } else if (triggerObject instanceof CheckboxItem) {
      if (triggerObject == matchCaseItem) {
        this.matchCase = !this.matchCase;
        matchCaseItem.checked = this.matchCase;
      } else if (triggerObject == wholeWordItem) {
        this.wholeWord = !this.wholeWord;
        wholeWordItem.checked = this.wholeWord;
      }
    }
  }

  /**
   * The base class gets the key first; only a key it does not consume can start the search, and
   * only if it is a select key.
   */
  public final boolean onKeyAction(KeyEvent keyEvent) {
    if (super.onKeyAction(keyEvent)) {
      return true;
    }
    if (CharsetUtil.isSelectKey(keyEvent)) {
      applySearch();
      return true;
    }
    return false;
  }

  /**
   * Commands are removed and recreated on each build, and the field and boxes are created from the
   * working copies, so values chosen earlier carry over.
   */
  public final Screen build() {
    this.setCommandListener(this);
    Minuet.textInputMode = hasActiveInput();
    super.rebuildScreen();

    this.removeCommand(findCommand);
    this.removeCommand(backCommand);
    this.removeCommand(exitCommand);
    super.header.setText(Resources.get("L155"));

    findCommand = new Command(Resources.get("L107"), Command.SCREEN, 1);
    backCommand = new Command(Resources.get("L106"), Command.CANCEL, 2);
    exitCommand = new Command(Resources.get("L105"), Command.EXIT, 1);
    this.addCommand(findCommand);
    this.addCommand(backCommand);
    this.addCommand(exitCommand);

    // The field is seeded with the working text and accepts up to 256 characters of any kind.
    searchField =
            new TextInputField(this,
                              this,
                              new StringBuffer().append(Resources.get("L159")).append(":").toString(),
                              this.searchText,
                              256,
                              TextField.ANY);
    super.content.addTextItem(searchField);
    matchCaseItem =
            new CheckboxItem(this,
                          this,
                          "Match Case",
                          true,
                          this.matchCase);
    super.content.addItem(matchCaseItem);
    wholeWordItem =
            new CheckboxItem(this,
                          this,
                          "Whole Word",
                          true,
                          this.wholeWord);
    super.content.addItem(wholeWordItem);
    Minuet.processRedraw(this);
    return this;
  }

  public final void onShow() {
  }

  public final String getTitle() {
    return Resources.get("L75");
  }

  /**
   * Example: Config.findMatchCase is false and the box was toggled once, so matchCase is true; the
   * mismatch writes true to Config and sets newSearch, so PageStore.clear runs before findItems.
   */
  private void applySearch() {
    boolean newSearch = false;
    // A null text becomes empty before the comparison, so this method never sets Config.findText
    // to null.
    if (this.searchText == null) {
      this.searchText = "";
    }
    if (!StringUtil.equalsNullable(Config.findText, this.searchText)) {
      Config.findText = this.searchText;
      newSearch = true;
    }
    if (Config.findMatchCase != this.matchCase) {
      Config.findMatchCase = this.matchCase;
      newSearch = true;
    }
    if (Config.findWholeWord != this.wholeWord) {
      Config.findWholeWord = this.wholeWord;
      newSearch = true;
    }
    if (newSearch) {
      PageStore.clear();
    }
    // The search runs on the parent page even when nothing changed, applying the options now
    // stored in Config.
    parentScreen.content.findItems(Config.findText,
                                    Config.findMatchCase,
                                    Config.findWholeWord);
    parentScreen.footer.setText(new StringBuffer()
            .append("Find: \"")
            .append(this.searchText)
            .append("\"")
            .toString());
    Minuet.showLastScreenOrExit();
  }
}
