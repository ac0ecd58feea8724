/*
 * Asks the user for an activation key, shows the remaining days and applies the key through
 * StampCodec. build fills the form and must run before handleCommand, since the commands and
 * keyField are created there. In demo mode only activate and exit are offered; otherwise back is
 * offered too.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class KeyActivationForm extends Form implements CommandListener, Screen {
    
    private Command activateCommand;
    private Command backCommand;
    private Command exitCommand;
    private TextField keyField;

    /**
     * Text shown as the row below the day count. It is set when a key is rejected and kept for
     * later builds.
     */
    private String message;
    private boolean demoMode;

    public KeyActivationForm(String title, String message, boolean demoMode) { 
        super(title);
        this.message = message;
        this.demoMode = demoMode; 
    }

    public void commandAction(Command c, Displayable d) {
        Minuet.processCommandAction(c, d, this);
    }
    
    public void handleCommand(Command cmd) {
	try {
            if (cmd == this.activateCommand) {
                String stamp = this.keyField.getString();
                // A key passing isFresh clears installTime and creates default pages. A key
                // passing only isFreshSuffix restarts the demo period from the current time.
                // Either way the config is saved before leaving the form.
                if (StampCodec.isFresh(stamp)) {
                    // real activate key
                    Log.print("Good Activation Key :)");
                    Config.installTime = 0L;
                    PageStore.saveConfig();
                    PageStore.createDefaults();
                    Minuet.showLastScreenOrExit();
                }
                else if (StampCodec.isFreshSuffix(stamp)) {
                    // key for demo renew
                    Log.print("Good Demo Renew Key :)");
                    Config.installTime = System.currentTimeMillis();
                    PageStore.saveConfig();
                    Minuet.showLastScreenOrExit();
                }
                else {
                    // key is bad
                    Log.print("Key is Bad :(");
                    // Kept in the field so that a later build shows the same rejection text.
                    this.message = Resources.getMessage("L103") +
                                   " \"" + this.keyField.getString() + "\" " +
                                   Resources.getMessage("L102");
                    // The phone gives a form's field its focus only when the form is shown, so the
                    // shown key field stays: only the message row is replaced, and the key cleared.
                    this.set(1, new StringItem(null, this.message));
                    this.keyField.setString("");
                }
            }
	    else if (cmd == this.backCommand) {
		Minuet.showLastScreenOrExit();
	    }
            else if (cmd == this.exitCommand) {
		Minuet.exit();
	    }
	}
	catch (Error err) {
	    // Errors start a garbage collection attempt and exceptions are dropped, so the form stays
	    // shown.
	    AppInfo.collectGarbage();
	}
	catch (Exception ex) { }
    }

    public Screen build() {
	// Clearing the items and old commands first lets build run repeatedly without duplicating rows
	// or commands.
	this.deleteAll();

        this.removeCommand(this.activateCommand);
        this.removeCommand(this.backCommand);
        this.removeCommand(this.exitCommand);
        
        /* activate minuet */
        this.activateCommand = new Command(Resources.getMessage("L107"), Command.OK, 1);

        // In demo mode backCommand is never created and can stay null, which the removeCommand
        // override tolerates.
        if (this.demoMode) {
            /* exit from midlet */
            this.exitCommand = new Command(Resources.getMessage("L105"), Command.EXIT, 1);
        }
        else {
            /* back to last visited web page */
            this.backCommand = new Command(Resources.getMessage("L106"), Command.CANCEL, 1);
            /* exit from midlet */
            this.exitCommand = new Command(Resources.getMessage("L105"), Command.EXIT, 1);
        }

        // Row 0 is always the remaining-days line. The message, if any, follows it, and the key
        // field comes last.
        this.append(Resources.getMessage("L148") + " " + Config.getRemainingDays() + " " + Resources.getMessage("L147"));

        if (this.message != null) {
            this.append(this.message);
        }

        // DECIMAL restricts input to numeric characters, at most 32 of them.
        this.keyField = new TextField(Resources.getMessage("L104") + ":", null, 32, TextField.DECIMAL);
        this.append(this.keyField);
        
        this.addCommand(this.activateCommand);
        if (this.demoMode) {
            this.addCommand(this.exitCommand);
        }
        else {
	    this.addCommand(this.backCommand);
	    this.addCommand(this.exitCommand);
        }

        this.setCommandListener(this);

	return this;
    }

    /** MIDP: removing a null command has no effect (MicroEmulator 2.0.4 throws instead). */
    public void removeCommand(Command command) {
        if (command != null) {
            super.removeCommand(command);
        }
    }

    public boolean isModal() { return false; }

    public void onShow() { }
    public void onHide() { }
    public String getTitle() { return Resources.getMessage("L101"); }
}
