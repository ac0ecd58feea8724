/*
 * Edits the eleven key bindings held in Config. The constructor builds one KeyBindingItem per
 * binding, seeds each with its current Config key and tags it with an action code from 0 to 10.
 * trigger uses that code to write the item's new key straight into the matching Config field. OK
 * persists Config with saveConfig, clears PageStore and reloads every item from Config before
 * redrawing; Back and Exit leave the screen without saving.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class KeyBindingsScreen extends CanvasScreen implements CommandListener, Screen, Listener {

  private Command okCommand;

  private Command backCommand;

  private Command exitCommand;

  private KeyBindingItem goToItem;

  private KeyBindingItem backItem;

  private KeyBindingItem tabsItem;

  private KeyBindingItem quickListItem;

  private KeyBindingItem categoriesItem;

  private KeyBindingItem settingsItem;

  private KeyBindingItem pageUpItem;

  private KeyBindingItem pageDownItem;

  private KeyBindingItem topItem;

  private KeyBindingItem bottomItem;

  private KeyBindingItem exitItem;

  /**
   * Items are added in action-code order, and the code passed to each must match its case in
   * trigger, or a change would land in the wrong Config field.
   */
  public KeyBindingsScreen() {
    super.removeCommands();
    super.header.setText(Resources.get("L70"));
    goToItem = new KeyBindingItem(this, Resources.get("L75"), Config.keyGoTo, 0, this);
    super.content.addItem(goToItem);
    backItem = new KeyBindingItem(this, Resources.get("L93"), Config.keyBack, 1, this);
    super.content.addItem(backItem);
    tabsItem = new KeyBindingItem(this, Resources.get("L11"), Config.keyTabs, 2, this);
    super.content.addItem(tabsItem);
    quickListItem = new KeyBindingItem(this, Resources.get("L150"), Config.keyQuickList, 3, this);
    super.content.addItem(quickListItem);
    categoriesItem = new KeyBindingItem(this, Resources.get("L32"), Config.keyCategories, 4, this);
    super.content.addItem(categoriesItem);
    settingsItem = new KeyBindingItem(this, Resources.get("L119"), Config.keySettings, 5, this);
    super.content.addItem(settingsItem);
    pageUpItem = new KeyBindingItem(this, Resources.get("L10"), Config.keyPageUp, 6, this);
    super.content.addItem(pageUpItem);
    pageDownItem = new KeyBindingItem(this, Resources.get("L9"), Config.keyPageDown, 7, this);
    super.content.addItem(pageDownItem);
    topItem = new KeyBindingItem(this, Resources.get("L178"), Config.keyTop, 8, this);
    super.content.addItem(topItem);
    bottomItem = new KeyBindingItem(this, Resources.get("L179"), Config.keyBottom, 9, this);
    super.content.addItem(bottomItem);
    exitItem = new KeyBindingItem(this, Resources.get("L105"), Config.keyExit, 10, this);
    super.content.addItem(exitItem);
    // Commands and items are made once here; build only sets the listener and redraws, so nothing
    // is rebuilt when the screen is shown again.
    okCommand = new Command(Resources.get("L8"), Command.SCREEN, 1);
    backCommand = new Command(Resources.get("L93"), Command.BACK, 2);
    exitCommand = new Command(Resources.get("L105"), Command.EXIT, 1);
    this.addCommand(okCommand);
    this.addCommand(backCommand);
    this.addCommand(exitCommand);
  }

  public final void commandAction(Command command, Displayable displayable) {
    Minuet.processCommandAction(command, displayable, this);
  }

  /**
   * An Error is answered by collecting garbage and any Exception is dropped, so a failing command
   * leaves the screen as it is.
   */
  public final void handleCommand(Command command) {
    try {
      if (command == okCommand) {
        PageStore.saveConfig();
        PageStore.clear();

        // Reading each key back from Config makes every item show the value that was just saved.
        goToItem.keyCode = Config.keyGoTo;
        backItem.keyCode = Config.keyBack;
        tabsItem.keyCode = Config.keyTabs;
        quickListItem.keyCode = Config.keyQuickList;
        categoriesItem.keyCode = Config.keyCategories;
        settingsItem.keyCode = Config.keySettings;
        pageUpItem.keyCode = Config.keyPageUp;
        pageDownItem.keyCode = Config.keyPageDown;
        topItem.keyCode = Config.keyTop;
        bottomItem.keyCode = Config.keyBottom;
        exitItem.keyCode = Config.keyExit;

        Minuet.processRedraw(this);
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

  public final Screen build() {
    this.setCommandListener(this);
    Minuet.processRedraw(this);
    return this;
  }

  public final void onShow() {
  }

  /**
   * Any trigger object is cast to KeyBindingItem, and an action code outside 0 to 10 changes
   * nothing. Example: the page-down item, code 7, stores its keyCode in Config.keyPageDown.
   */
  public final void trigger(Object triggerObject) {
    KeyBindingItem item = (KeyBindingItem) triggerObject;
    switch (item.actionCode) {
      case 0:
        Config.keyGoTo = item.keyCode;
        break;
      case 1:
        Config.keyBack = item.keyCode;
        break;
      case 2:
        Config.keyTabs = item.keyCode;
        break;
      case 3:
        Config.keyQuickList = item.keyCode;
        break;
      case 4:
        Config.keyCategories = item.keyCode;
        break;
      case 5:
        Config.keySettings = item.keyCode;
        break;
      case 6:
        Config.keyPageUp = item.keyCode;
        break;
      case 7:
        Config.keyPageDown = item.keyCode;
        break;
      case 8:
        Config.keyTop = item.keyCode;
        break;
      case 9:
        Config.keyBottom = item.keyCode;
        break;
      case 10:
        Config.keyExit = item.keyCode;
        break;
      default:
        // ignore
    }
  }

  public final String getTitle() {
    return Resources.get("L7");
  }
}
