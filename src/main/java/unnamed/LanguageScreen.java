/*
 * Lets the user pick the interface language from four fixed entries in a form holding one
 * exclusive choice group. languageCodes and languageNames are parallel arrays, so one selected
 * index picks both the label shown and the locale code stored. On OK the code goes to Config,
 * Resources is reset, the config is saved and PageStore is cleared before returning to the
 * previous screen. On first run only OK and Exit are offered.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class LanguageScreen extends Form implements CommandListener, Screen {

  private Command okCommand;

  private Command cancelCommand;

  private Command backCommand;

  private Command exitCommand;

  private ChoiceGroup languageChoice;

  /**
   * Entry 0 is the automatic choice; the other codes are compared with Config.getLocale() to
   * preselect the current language.
   */
  private String[] languageCodes =
          new String[]{
            "", "en-US",
            "zh-CN",
            "zh-HK"
          };

  private String[] languageNames =
          new String[]{
            "Auto (Device Setting)",
            "English (US)",
            "\u7b80\u4f53\u4e2d\u6587 (China)",
            "\u7e41\u9ad4\u4e2d\u6587 (HK)"
          };

  public LanguageScreen(boolean firstRun) {
    super(Resources.get("L149"));
    okCommand =
            new Command(Resources.get("L107"), Command.OK, 1);
    // On first run only OK and Exit are created; cancelCommand and backCommand stay null and are
    // never added to the form.
    if (firstRun) {
      exitCommand =
              new Command(Resources.get("L105"), Command.EXIT, 1);
    } else {
      cancelCommand =
              new Command(Resources.get("L106"), Command.CANCEL, 1);
      backCommand =
              new Command(Resources.get("L93"), Command.BACK, 1);
      exitCommand =
              new Command(Resources.get("L105"), Command.EXIT, 1);
    }
    languageChoice = new ChoiceGroup(null, Choice.EXCLUSIVE);
    // The loop keeps the last matching index; with no match, or when Config.locale is empty, the
    // first entry is selected. Example: if getLocale() gives zh-CN and Config.locale is set, index
    // 2 is preselected.
    int currentLanguage = -1;
    for (int i = 0; i < languageCodes.length; i++) {
      languageChoice.append(languageNames[i], null);
      if (languageCodes[i].equals(Config.getLocale())) {
        currentLanguage = i;
      }
    }
    if (currentLanguage < 0 ||
        StringUtil.isEmpty(Config.locale)) {
      currentLanguage = 0;
    }
    languageChoice.setSelectedIndex(currentLanguage, true);
    super.append(languageChoice);
    this.addCommand(okCommand);
    if (firstRun) {
      this.addCommand(exitCommand);
    } else {
      this.addCommand(cancelCommand);
      this.addCommand(backCommand);
      this.addCommand(exitCommand);
    }
  }

  public final void commandAction(Command command, Displayable displayable) {
    Minuet.processCommandAction(command, displayable, this);
  }

  public final void handleCommand(Command command) {
    try {
      if (command == okCommand) {
        // The selected index is read against the code array, so labels and codes must stay in the
        // same order.
        Config.setLocale(languageCodes[languageChoice.getSelectedIndex()]);
        Resources.reset();
        PageStore.saveConfig();
        PageStore.clear();
        Minuet.showLastScreenOrExit();
      } else if (command == cancelCommand) {
        Minuet.showLastScreenOrExit();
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
   * build adds nothing, since the form is filled in the constructor, so a choice made earlier
   * stays selected when the screen is shown again.
   */
  public final Screen build() {
    this.setCommandListener(this);
    return this;
  }

  public final void onShow() {
  }

  public final boolean isModal() {
    return false;
  }

  public final void onHide() {
  }

  public final String getTitle() {
    return "Language Set-up";
  }
}
