package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class AboutForm extends Form implements CommandListener, Screen {

    // Commands for this screen
    private Command detailsCommand = new Command(Resources.getString("L61"), Command.ITEM, 1);
    private Command backCommand = new Command(Resources.getString("L93"), Command.BACK, 1);
    private Command exitCommand = new Command(Resources.getString("L105"), Command.EXIT, 1);

    public AboutForm() {
        super(Resources.getString("L62"));

        append(Minuet.logo);
        append("\n"); // an empty line
        append("Minuet Browser (" + Minuet.platform + ")");
        append("\n"); // an empty line
        append(Resources.getString("L60") + " " + Minuet.version);
        if (!Config.isInstalled()) {
            append(" " + Resources.getString("L59"));
        }
        append("\n"); // an empty line
        append(Resources.getString("L58") + " (c) 2005-2006");
        append("\n"); // an empty line
        append(Resources.getString("L57"));
        append("\n"); // an empty line
        append(Resources.getString("L56") + ": support@vendor.example");

        // add commands
        addCommand(detailsCommand);
        addCommand(backCommand);
        addCommand(exitCommand);
    }

    /**
     * The command is not handled here; it goes to Minuet.processCommandAction together with this
     * form.
     */
    public final void commandAction(final Command c, final Displayable d) {
        Minuet.processCommandAction(c, d, this);
    }

    public final void handleCommand(final Command c) {
        try {
            // Commands are matched by identity against this form's three instances, so any other
            // command does nothing.
            if (c == backCommand) {
                Minuet.showLastScreenOrExit();
            } else if (c == detailsCommand) {
                Minuet.showNewScreen(new InfoScreen());
            } else if (c == exitCommand) {
                Minuet.exit();
            }
        } catch (Error error) {
            AppInfo.collectGarbage();
        } catch (Exception e) {
        }
    }

    /**
     * Until this call, the form's commands are not delivered to commandAction.
     */
    public final Screen build() {
        setCommandListener(this);
        return this;
    }

    public final boolean isModal() {
        return false;
    }

    public final void onShow() {
    }

    public final void onHide() {
    }

    public final String getTitle() {
        return Resources.getString("L62");
    }

} // AboutForm
