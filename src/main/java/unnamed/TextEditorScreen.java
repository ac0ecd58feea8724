package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Full-screen text editor; OK passes the edited string to the listener, then returns to the last
 * screen.
 */
public final class TextEditorScreen extends Form implements CommandListener, Screen {

  private Command okCommand;

  private Command cancelCommand;

  private Command backCommand;

  private Command exitCommand;

  private Listener listener;

  private TextField inputField;

  private String initialText;

  private int inputConstraints;

  private int inputMaxSize;

  /**
   * The text field is built in build(), not here, so handleCommand must not run before build().
   */
  public TextEditorScreen(Listener triggerListener, String value, int size, int constraints) {
    super(Resources.get("L0"));
    this.listener = triggerListener;
    this.initialText = value;
    this.inputConstraints = constraints;
    this.inputMaxSize = size;
  }

  public final void commandAction(Command command, Displayable displayable) {
    Minuet.processCommandAction(command, displayable, this);
  }

  public final void handleCommand(Command command) {
    try {
      if (command == okCommand) {
        // The listener gets the text before the screen closes, so it sees the new value first.
        this.listener.trigger(this.inputField.getString());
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
   * Commands are rebuilt on every show, and the old ones are removed first. The text field is
   * built and appended once, so it keeps what was typed.
   */
  public final Screen build() {
    this.setCommandListener(this);
    this.removeCommand(okCommand);
    this.removeCommand(cancelCommand);
    this.removeCommand(backCommand);
    this.removeCommand(exitCommand);
    this.setTitle(Resources.get("L0"));
    okCommand = new Command(Resources.get("L55"), Command.OK, 1);
    // Both the cancel and the back command close the editor without passing text to the listener.
    cancelCommand = new Command(Resources.get("L106"), Command.CANCEL, 1);
    backCommand = new Command(Resources.get("L93"), Command.BACK, 1);
    exitCommand = new Command(Resources.get("L105"), Command.EXIT, 1);
    if (this.inputField == null) this.inputField =
            new TextField(null,
                          this.initialText,
                          this.inputMaxSize,
                          this.inputConstraints);
    if (super.size() == 0) super.append(inputField);
    this.addCommand(okCommand);
    this.addCommand(cancelCommand);
    this.addCommand(backCommand);
    this.addCommand(exitCommand);
    return this;
  }

  /** MIDP: removing a null command has no effect (MicroEmulator 2.0.4 throws instead). */
  public void removeCommand(Command command) {
    if (command != null) {
      super.removeCommand(command);
    }
  }

  public final void onShow() {
  }

  public final boolean isModal() {
    return false;
  }

  public final void onHide() {
  }

  public final String getTitle() {
    return Resources.get("L0");
  }
}
