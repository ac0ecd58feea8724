package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * A screen that lets the user pick one of two options before continuing
 * to the screen that belongs to the chosen option.
 */
public final class SaveChoiceScreen extends CanvasScreen implements Screen, CommandListener, Listener
{
    /** The command that continues with the selected option. */
    private Command nextCommand;
    /** The command that returns to the previous screen. */
    private Command exitCommand;
    
    private CheckboxItem defaultOption;
    private CheckboxItem alternateOption;

    private PageLoader appState;

    /** 0 for the default option, 1 for the alternate option. */
    private int selectedIndex;
    
    public SaveChoiceScreen(PageLoader appState) {
        super();
        this.removeCommands();
        this.appState = appState;
        // The default option starts selected, which matches the checked state it is given in
        // show().
        this.selectedIndex = 0;
    }

    /**
     * Implements the CommandListener.commandAction method.
     *
     * @param command Command that generated the action.
     * @param screen Displayable that the action came from.
     */
    public final void commandAction(Command command, Displayable screen) {
        // Commands are handed to Minuet, which passes them back through handleCommand.
        Minuet.processCommandAction(command, screen, this);
    }

    /**
     * Processes a command passed on by the static method in the Minuet class.
     *
     * @param command Command to be processed.
     */
    public final void handleCommand(Command command) {
        try {
            if (command == this.nextCommand) {
                // The current screen is left before the chosen one is shown, so going back from
                // the new screen skips this one.
                Minuet.showLastScreenOrExit();

                // Only index 1 leads to SaveFileScreen; any other value, including the initial 0,
                // opens SaveToCategoryScreen.
                switch (this.selectedIndex) {
                case 0:
                    Minuet.showNewScreen(new SaveToCategoryScreen(appState));
                    break;
                default:
                    Minuet.showNewScreen(new SaveFileScreen(appState));
                    break;
                }
            }
            else if (command == this.exitCommand) {
                Minuet.showLastScreenOrExit();
            }
        } catch (Error error) {
            AppInfo.collectGarbage();
        } catch (Exception exception) {
        }
    }


    public final void trigger(Object handler) {
        boolean redraw = false;

        if (handler instanceof CheckboxItem) {
            // Picking either box clears the other, so exactly one option stays checked and
            // selectedIndex always matches it.
            if (handler == this.defaultOption) {
                this.defaultOption.checked = true;
                this.alternateOption.checked = false;
                this.selectedIndex = 0;
                redraw = true;
            }
            else if (handler == this.alternateOption) {
                this.defaultOption.checked = false;
                this.alternateOption.checked = true;
                this.selectedIndex = 1;
                redraw = true;
            }
        }
        // The screen is redrawn only when one of the two options was picked; other items cause no
        // redraw.
        if (redraw) {
            Minuet.processRedraw(this);
        }
    }


    /**
     * Initializes this screen.
     * <p>
     * Sets up the commands, the header and the two options of the screen.
     *
     * @return this object casted as a screen.
     */
    public final Screen build() {
        setCommandListener(this);
        this.rebuildScreen();
        // The commands from an earlier call are removed before new ones are made, so showing the
        // screen again does not add duplicate commands.
        removeCommand(nextCommand);
        removeCommand(exitCommand);

        super.header.setText(getScreenTitle());

        // the next command
        this.nextCommand = new Command(Resources.getString("L107"), Command.SCREEN, 1);
        addCommand(nextCommand);

        // exit command
        this.exitCommand = new Command(Resources.getString("L106"), Command.CANCEL, 2);
        addCommand(this.exitCommand);

        super.content.insertItem(
            new HeaderItem(this, Resources.getString("L165"))
        );
        
        // the default option, selected at first; a later build keeps the option picked before
        this.defaultOption = new CheckboxItem(this, this, Resources.getString("L64"), false, selectedIndex == 0);
        super.content.insertItem(this.defaultOption);
        
        // the alternate option
        this.alternateOption= new CheckboxItem(this, this, Resources.getString("L162"), false, selectedIndex == 1);
        super.content.insertItem(this.alternateOption);
        
        Minuet.processRedraw(this);

        return this;
    }
    
    public final void onHide() {
        // nothing to do when hidden
    }

    public final String getScreenTitle() {
        return Resources.getString("L164");
    }

    public final String getTitle() {
        return getScreenTitle();
    }
}
