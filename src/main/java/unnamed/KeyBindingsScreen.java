package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Settings screen listing eleven key bindings; edits go into Config at once through trigger and
 * are saved only by the OK command.
 */
public final class KeyBindingsScreen extends CanvasScreen implements CommandListener, Screen, Listener {

  private Command okCommand;

  private Command backCommand;

  private Command exitCommand;

  private KeyBindingItem optionItem0;

  private KeyBindingItem optionItem1;

  private KeyBindingItem optionItem2;

  private KeyBindingItem optionItem3;

  private KeyBindingItem optionItem4;

  private KeyBindingItem optionItem5;

  private KeyBindingItem optionItem6;

  private KeyBindingItem optionItem7;

  private KeyBindingItem optionItem8;

  private KeyBindingItem optionItem9;

  private KeyBindingItem optionItem10;

  public KeyBindingsScreen() {
    super.removeCommands();
    super.header.setText(Resources.get("L70"));
    // The fourth argument is the action code that trigger switches on, so each item's number must
    // match the Config field it edits.
    optionItem0 = new KeyBindingItem(this, Resources.get("L75"), Config.keyGoTo, 0, this);
    super.content.insertItem(optionItem0);
    optionItem1 = new KeyBindingItem(this, Resources.get("L93"), Config.keyBack, 1, this);
    super.content.insertItem(optionItem1);
    optionItem2 = new KeyBindingItem(this, Resources.get("L11"), Config.keyTabs, 2, this);
    super.content.insertItem(optionItem2);
    optionItem3 = new KeyBindingItem(this, Resources.get("L150"), Config.keyQuickList, 3, this);
    super.content.insertItem(optionItem3);
    optionItem4 = new KeyBindingItem(this, Resources.get("L32"), Config.keyCategories, 4, this);
    super.content.insertItem(optionItem4);
    optionItem5 = new KeyBindingItem(this, Resources.get("L119"), Config.keySettings, 5, this);
    super.content.insertItem(optionItem5);
    optionItem6 = new KeyBindingItem(this, Resources.get("L10"), Config.keyPageUp, 6, this);
    super.content.insertItem(optionItem6);
    optionItem7 = new KeyBindingItem(this, Resources.get("L9"), Config.keyPageDown, 7, this);
    super.content.insertItem(optionItem7);
    optionItem8 = new KeyBindingItem(this, Resources.get("L178"), Config.keyTop, 8, this);
    super.content.insertItem(optionItem8);
    optionItem9 = new KeyBindingItem(this, Resources.get("L179"), Config.keyBottom, 9, this);
    super.content.insertItem(optionItem9);
    optionItem10 = new KeyBindingItem(this, Resources.get("L105"), Config.keyExit, 10, this);
    super.content.insertItem(optionItem10);
    // The OK and exit commands both have priority 1; back has 2.
    okCommand = new Command(Resources.get("L8"), Command.SCREEN, 1);
    backCommand = new Command(Resources.get("L93"), Command.BACK, 2);
    exitCommand = new Command(Resources.get("L105"), Command.EXIT, 1);
    ((Displayable) this).addCommand(okCommand);
    ((Displayable) this).addCommand(backCommand);
    ((Displayable) this).addCommand(exitCommand);
  }

  public final void commandAction(Command command, Displayable displayable) {
    // Commands are routed through Minuet, which calls onCommand.
    Minuet.processCommandAction(command, displayable, this);
  }

  public final void handleCommand(Command command) {
    try {
      // Saves the bindings, clears the page cache, then copies the saved values back into the
      // items so the screen shows what Config now holds.
      if (command == okCommand) {
        PageStore.saveConfig();
        PageStore.clear();

        optionItem0.keyCode = Config.keyGoTo;
        optionItem1.keyCode = Config.keyBack;
        optionItem2.keyCode = Config.keyTabs;
        optionItem3.keyCode = Config.keyQuickList;
        optionItem4.keyCode = Config.keyCategories;
        optionItem5.keyCode = Config.keySettings;
        optionItem6.keyCode = Config.keyPageUp;
        optionItem7.keyCode = Config.keyPageDown;
        optionItem8.keyCode = Config.keyTop;
        optionItem9.keyCode = Config.keyBottom;
        optionItem10.keyCode = Config.keyExit;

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
    ((Displayable) this).setCommandListener(this);
    Minuet.processRedraw(this);
    return this;
  }

  public final void onShow() {
  }

  /**
   * Called by an item after its key changes; the new code goes straight into Config without saving
   * it. Unknown action codes are ignored.
   */
  public final void trigger(Object triggerObject) {
    KeyBindingItem optionItem = (KeyBindingItem) triggerObject;
    switch (optionItem.actionCode) {
      case 0:
        Config.keyGoTo = optionItem.keyCode;
        break;
      case 1:
        Config.keyBack = optionItem.keyCode;
        break;
      case 2:
        Config.keyTabs = optionItem.keyCode;
        break;
      case 3:
        Config.keyQuickList = optionItem.keyCode;
        break;
      case 4:
        Config.keyCategories = optionItem.keyCode;
        break;
      case 5:
        Config.keySettings = optionItem.keyCode;
        break;
      case 6:
        Config.keyPageUp = optionItem.keyCode;
        break;
      case 7:
        Config.keyPageDown = optionItem.keyCode;
        break;
      case 8:
        Config.keyTop = optionItem.keyCode;
        break;
      case 9:
        Config.keyBottom = optionItem.keyCode;
        break;
      case 10:
        Config.keyExit = optionItem.keyCode;
        break;
      default:
        // ignore
    }
  }

  public final String getTitle() {
    return Resources.get("L7");
  }
}
