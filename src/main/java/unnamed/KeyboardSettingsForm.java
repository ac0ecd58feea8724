package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Form for configuring keyboard mode settings.
 *
 * <p>Allows users to select the keyboard layout.</p>
 */

public final class KeyboardSettingsForm extends Form implements CommandListener, Screen {
   
    /** Command to save the selection and return. */
    private Command saveCommand;

    /** Command to cancel without saving. */
    private Command cancelCommand;

    /** Command to go back to the previous screen. */
    private Command backCommand;

    /** Command to exit the application without saving. */
    private Command exitCommand;

    /** True if the form offers exit instead of cancel and back. */
    private boolean exitOnly;

    /** Choice group for keyboard layout selection. */
    private ChoiceGroup keyboardChoice;

    /**
     * Creates a new keyboard settings form.
     *
     * @param isExitOnly true if the form offers exit instead of cancel and back
     */

    public KeyboardSettingsForm(final boolean isExitOnly) {
        super(Resources.getMessage("L88"));
        exitOnly = isExitOnly;
    }


    /**
     * Handles command actions for this form.
     *
     * @param command the command that triggered this action
     * @param item the displayable where the command was issued
     */

    public void commandAction(final Command command, final Displayable item) {
        Minuet.processCommandAction(command, item, this);
    }


    /**
     * Dispatches the form's commands.
     *
     * @param command command to process
     */

    public void handleCommand(final Command command) {
        try {
            if (command == saveCommand) {
                // The choice index is stored as the keyboard mode, so the order of the appended
                // entries defines the mode values. State is updated before it is saved, so the saved
                // settings include the new choice.
                Config.keyboardMode = keyboardChoice.getSelectedIndex();
                Config.resetKeyBindings();
                PageStore.saveConfig();
                Minuet.showLastScreenOrExit();
            }
            else if (command == cancelCommand || command == backCommand) {
                Minuet.showLastScreenOrExit();
            }
            else if (command == exitCommand) {
                Minuet.exit();
            }
        }
        catch (Error e) {
            AppInfo.collectGarbage();
        }
        catch (Exception e) {
            /* ignored */
        }
    }


    /**
     * Builds the form's UI elements.
     *
     * @return this screen
     */

    public Screen build() {
        setCommandListener(this);

        // Commands from an earlier build are removed before new ones are created, so rebuilding
        // does not stack duplicate commands.
        removeCommand(saveCommand);
        removeCommand(cancelCommand);
        removeCommand(backCommand);
        removeCommand(exitCommand);

        setTitle(Resources.getMessage("L88"));
        saveCommand = new Command(Resources.getMessage("L107"),
                    Command.OK, 1);
        // The form offers either exit alone, or cancel and back. Both cancel and back leave
        // without saving.
        if (exitOnly) {
            exitCommand = new Command(Resources.getMessage("L105"), Command.EXIT, 1);
        }
        else {
            cancelCommand = new Command(Resources.getMessage("L106"),
                    Command.CANCEL, 1);

            backCommand = new Command(
                    Resources.getMessage("L93"), Command.BACK, 1);
        }
     
        deleteAll();
        keyboardChoice = new ChoiceGroup(Resources.getMessage("L87") + ":", ChoiceGroup.EXCLUSIVE);
        keyboardChoice.append(Resources.getMessage("L85"), null);
        keyboardChoice.append("Full QWERTY", null);
        keyboardChoice.append(Resources.getMessage("L86"), null);
        // keyboardMode must be 0 to 2 here. Any other value makes setSelectedIndex throw
        // IndexOutOfBoundsException, which build() does not catch.
        keyboardChoice.setSelectedIndex(Config.keyboardMode, true);
        append(keyboardChoice);

        addCommand(saveCommand);
        if (exitOnly) {
            addCommand(exitCommand);
        }
        else {
            addCommand(cancelCommand);
            addCommand(backCommand);
        }

        return this;
    }


    /** MIDP: removing a null command has no effect (MicroEmulator 2.0.4 throws instead). */
    public void removeCommand(Command command) {
        if (command != null) {
            super.removeCommand(command);
        }
    }

    public void onShow() {
    }
    public void onHide() {
    }
    public boolean isModal() { return false; }
    public String getTitle() { return Resources.getMessage("L88"); }
}
