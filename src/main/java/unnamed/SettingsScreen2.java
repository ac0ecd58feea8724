package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Settings screen listing eleven key bindings; edits go into Config at once through trigger and
 * are saved only by the OK command.
 */
public final class SettingsScreen2 extends Screen2 implements CommandListener, Refreshable, Listener {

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

  public SettingsScreen2() {
    super.buildChrome();
    super.titleBar.setText(ResourceStrings.get("L70"));
    // The fourth argument is the action code that trigger switches on, so each item's number must
    // match the Config field it edits.
    optionItem0 = new KeyBindingItem(this, ResourceStrings.get("L75"), Config.keyBinding0, 0, this);
    super.itemList.add(optionItem0);
    optionItem1 = new KeyBindingItem(this, ResourceStrings.get("L93"), Config.keyBinding1, 1, this);
    super.itemList.add(optionItem1);
    optionItem2 = new KeyBindingItem(this, ResourceStrings.get("L11"), Config.keyBinding2, 2, this);
    super.itemList.add(optionItem2);
    optionItem3 = new KeyBindingItem(this, ResourceStrings.get("L150"), Config.keyBinding3, 3, this);
    super.itemList.add(optionItem3);
    optionItem4 = new KeyBindingItem(this, ResourceStrings.get("L32"), Config.keyBinding4, 4, this);
    super.itemList.add(optionItem4);
    optionItem5 = new KeyBindingItem(this, ResourceStrings.get("L119"), Config.keyBinding5, 5, this);
    super.itemList.add(optionItem5);
    optionItem6 = new KeyBindingItem(this, ResourceStrings.get("L10"), Config.keyBinding6, 6, this);
    super.itemList.add(optionItem6);
    optionItem7 = new KeyBindingItem(this, ResourceStrings.get("L9"), Config.keyBinding7, 7, this);
    super.itemList.add(optionItem7);
    optionItem8 = new KeyBindingItem(this, ResourceStrings.get("L178"), Config.keyBinding8, 8, this);
    super.itemList.add(optionItem8);
    optionItem9 = new KeyBindingItem(this, ResourceStrings.get("L179"), Config.keyBinding9, 9, this);
    super.itemList.add(optionItem9);
    optionItem10 = new KeyBindingItem(this, ResourceStrings.get("L105"), Config.keyBinding10, 10, this);
    super.itemList.add(optionItem10);
    // The OK and exit commands both have priority 1; back has 2.
    okCommand = new Command(ResourceStrings.get("L8"), Command.SCREEN, 1);
    backCommand = new Command(ResourceStrings.get("L93"), Command.BACK, 2);
    exitCommand = new Command(ResourceStrings.get("L105"), Command.EXIT, 1);
    ((Displayable) this).addCommand(okCommand);
    ((Displayable) this).addCommand(backCommand);
    ((Displayable) this).addCommand(exitCommand);
  }

  public final void commandAction(Command command, Displayable displayable) {
    // Commands are routed through Minuet, which calls onCommand.
    Minuet.processCommandAction(command, displayable, this);
  }

  public final void onCommand(Command command) {
    try {
      // Saves the bindings, clears the page cache, then copies the saved values back into the
      // items so the screen shows what Config now holds.
      if (command == okCommand) {
        Config.save();
        PageStore.clear();

        optionItem0.keyCode = Config.keyBinding0;
        optionItem1.keyCode = Config.keyBinding1;
        optionItem2.keyCode = Config.keyBinding2;
        optionItem3.keyCode = Config.keyBinding3;
        optionItem4.keyCode = Config.keyBinding4;
        optionItem5.keyCode = Config.keyBinding5;
        optionItem6.keyCode = Config.keyBinding6;
        optionItem7.keyCode = Config.keyBinding7;
        optionItem8.keyCode = Config.keyBinding8;
        optionItem9.keyCode = Config.keyBinding9;
        optionItem10.keyCode = Config.keyBinding10;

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

  public final Refreshable show() {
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
        Config.keyBinding0 = optionItem.keyCode;
        break;
      case 1:
        Config.keyBinding1 = optionItem.keyCode;
        break;
      case 2:
        Config.keyBinding2 = optionItem.keyCode;
        break;
      case 3:
        Config.keyBinding3 = optionItem.keyCode;
        break;
      case 4:
        Config.keyBinding4 = optionItem.keyCode;
        break;
      case 5:
        Config.keyBinding5 = optionItem.keyCode;
        break;
      case 6:
        Config.keyBinding6 = optionItem.keyCode;
        break;
      case 7:
        Config.keyBinding7 = optionItem.keyCode;
        break;
      case 8:
        Config.keyBinding8 = optionItem.keyCode;
        break;
      case 9:
        Config.keyBinding9 = optionItem.keyCode;
        break;
      case 10:
        Config.keyBinding10 = optionItem.keyCode;
        break;
      default:
        // ignore
    }
  }

  public final String getTitle() {
    return ResourceStrings.get("L7");
  }
}
