/*
 * Asks for a user name and a password. build refills the form from the public fields, so a form
 * shown again keeps the last values entered. Either command copies both text fields into the
 * public fields and sets confirmed, then passes the form to the listener, which reads the answer.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form asking for a user name and a password (HTTP basic authentication). OK and Cancel set
 * the public fields and call the listener, which also closes the form.
 */
public final class LoginScreen extends Form implements CommandListener, Screen {

    /** true if the user chose OK */
    public boolean confirmed;
    /** the user name */
    public String userName;
    /** the password */
    public String password;

    private String title;
    private String message;
    private Listener listener;
    private Command okCommand;
    private Command cancelCommand;
    private TextField userField;
    private TextField passwordField;

    public LoginScreen(String title, String message, Listener listener) {
        super(title);
        this.title = title;
        this.message = message;
        this.listener = listener;
        // The commands are made once, so each rebuild adds the same command objects instead of new
        // ones.
        this.okCommand = new Command(Resources.getMessage("L107"), Command.OK, 1);
        this.cancelCommand = new Command(Resources.getMessage("L106"), Command.CANCEL, 2);
    }

    public void commandAction(Command c, Displayable d) {
        Minuet.processCommandAction(c, d, this);
    }

    public void handleCommand(Command cmd) {
        try {
            if (cmd == this.okCommand || cmd == this.cancelCommand) {
                // OK and Cancel both read the fields; only confirmed tells them apart.
                this.confirmed = cmd == this.okCommand;
                this.userName = this.userField.getString();
                this.password = this.passwordField.getString();
                // The listener receives the form itself and reads confirmed, userName and password
                // from it.
                this.listener.trigger(this);
            }
        }
        catch (Error err) {
            // An Error while handling a command only reclaims memory, and other exceptions are
            // ignored.
            AppInfo.collectGarbage();
        }
        catch (Exception ex) { }
    }

    public Screen build() {
        // The form is cleared before it is refilled, since build runs on every show.
        super.deleteAll();
        this.userField = new TextField("User:", this.userName, 64, TextField.ANY);
        // Both fields take at most 64 characters, and the PASSWORD constraint masks the input as
        // it is typed.
        this.passwordField = new TextField("Password:", this.password, 64, TextField.PASSWORD);
        super.append(this.message);
        super.append(this.userField);
        super.append(this.passwordField);
        super.addCommand(this.okCommand);
        super.addCommand(this.cancelCommand);
        super.setCommandListener(this);
        return this;
    }

    public void onShow() { }

    public void onHide() { }

    public boolean isModal() { return false; }

    public String getTitle() { return this.title; }
}
