package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The choice Save offers: keep the page as a bookmark in a link category or save it to a file,
 * then go on to the screen that belongs to the chosen option.
 */
public final class SaveChoiceScreen extends CanvasScreen implements Screen, CommandListener, Listener
{
    /** The command that continues with the selected option. */
    private Command okCommand;
    /** The command that returns to the previous screen. */
    private Command cancelCommand;
    
    /**
     * Both boxes are created anew by each build(); trigger tells them apart by identity.
     */
    private CheckboxItem bookmarkOption;
    private CheckboxItem saveToFileOption;

    /**
     * Handed on to whichever save screen is chosen.
     */
    private PageLoader pageLoader;

    /** 0 for the bookmark option, 1 for the save to file option. */
    private int selectedIndex;
    
    public SaveChoiceScreen(PageLoader pageLoader) {
        super();
        this.removeCommands();
        this.pageLoader = pageLoader;
        // The bookmark option starts selected, which matches the checked state it is given in
        // build().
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
        // A failure here only frees memory or is ignored; no message is shown.
        try {
            if (command == this.okCommand) {
                // The current screen is left before the chosen one is shown, so going back from
                // the new screen skips this one.
                Minuet.showLastScreenOrExit();

                // Only index 0, the initial one, opens SaveToCategoryScreen; any other value leads
                // to SaveFileScreen.
                switch (this.selectedIndex) {
                case 0:
                    Minuet.showNewScreen(new SaveToCategoryScreen(pageLoader));
                    break;
                default:
                    Minuet.showNewScreen(new SaveFileScreen(pageLoader));
                    break;
                }
            }
            else if (command == this.cancelCommand) {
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
            if (handler == this.bookmarkOption) {
                this.bookmarkOption.checked = true;
                this.saveToFileOption.checked = false;
                this.selectedIndex = 0;
                redraw = true;
            }
            else if (handler == this.saveToFileOption) {
                this.bookmarkOption.checked = false;
                this.saveToFileOption.checked = true;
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
        removeCommand(okCommand);
        removeCommand(cancelCommand);

        super.header.setText(getScreenTitle());

        // the OK command
        this.okCommand = new Command(Resources.getString("L107"), Command.SCREEN, 1);
        addCommand(okCommand);

        // the cancel command
        this.cancelCommand = new Command(Resources.getString("L106"), Command.CANCEL, 2);
        addCommand(this.cancelCommand);

        // The heading sits above the two options.
        super.content.addItem(
            new HeaderItem(this, Resources.getString("L165"))
        );
        
        // the bookmark option, selected at first; a later build keeps the option picked before
        this.bookmarkOption = new CheckboxItem(this, this, Resources.getString("L64"), false, selectedIndex == 0);
        super.content.addItem(this.bookmarkOption);
        
        // the save to file option
        this.saveToFileOption= new CheckboxItem(this, this, Resources.getString("L162"), false, selectedIndex == 1);
        super.content.addItem(this.saveToFileOption);
        
        Minuet.processRedraw(this);

        return this;
    }
    
    public final void onHide() {
        // nothing to do when hidden
    }

    /**
     * Used for both the header and getTitle, so the two always show the same text.
     */
    public final String getScreenTitle() {
        return Resources.getString("L164");
    }

    public final String getTitle() {
        return getScreenTitle();
    }
}
