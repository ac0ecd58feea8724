package unnamed;

import Main.Minuet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * screen listing the available link categories.
 */

public final class SaveToCategoryScreen extends CanvasScreen implements CommandListener, Screen {

    /** loader of the page whose link is saved */
    private PageLoader pageLoader;

    /** selected category */
    private int selectedIndex;

    /** the available categories */
    private Vector categories;

    /** file names of the available categories */
    private String[] categoryNames;


    /**
     * Constructs an SaveToCategoryScreen.
     *
     * @param pageLoader the page loader
     */
    public SaveToCategoryScreen(final PageLoader pageLoader) {
        // The header is set again in build(), together with the rest of the screen.
        super.header.setText(Resources.getMessage("L66") + ":");
        
        this.pageLoader = pageLoader;
    }


    /**
     * Handles command actions.
     *
     * @param command the command
     * @param item the displayable
     */

    public void commandAction(final Command command, final Displayable item) {
        Minuet.processCommandAction(command, item, this);
    }


    /**
     * Handles a user command.
     *
     * @param command the command
     */

    public void handleCommand(final Command command) {
        try {
            Item item;
            item = super.content.getSelectedItem();
            // If nothing is selected, the previous selectedIndex is kept. If a non-file item is
            // selected, the command is dropped.
            if (item != null) {
                if (!(item instanceof EntryItem)) {
                    return;
                }
                // build() gives each EntryItem its position in categories, so this index also
                // picks the matching entry in categoryNames.
                selectedIndex = ((EntryItem) item).entryIndex;
            }
            onCommand(command);
        }
        catch (Error e) {
            // On an Error, garbage is collected and the command is abandoned. Exceptions are
            // dropped silently.
            AppInfo.collectGarbage();
        }
        catch (Exception e) {
            /* ignored */
        }
    }


    /**
     * Handles a key event; the select key loads the chosen category.
     *
     * @param keyEvent the key event
     * @return true if the event was handled
     */

    public boolean onKeyAction(final KeyEvent keyEvent) {
        boolean retVal = false;

        // Only FIRE is handled here. Every other key is left to the base screen.
        switch (keyEvent.gameAction) {
            case Canvas.FIRE:
                {
                    Item item;
                    item = super.content.getSelectedItem();
                    // If nothing is selected, the last stored index is used, which is 0 after
                    // build(). Negative file indices load nothing.
                    if (item != null) {
                        if (!(item instanceof EntryItem)) {
                            // Leaving with retVal still false passes the key on to the base
                            // screen.
                            break;
                        }
                        selectedIndex = ((EntryItem) item).entryIndex;
                        // A negative index also passes the key on rather than saving anything.
                        if (selectedIndex < 0) {
                            break;
                        }
                    }

                    String fileName;
                    fileName = categoryNames[selectedIndex];
                    final LinkCategory category;
                    // The category is looked up again in PageStore by its name, not taken from the
                    // categories Vector.
                    category = PageStore.findCategory(fileName);
                    setTitle(Resources.getMessage("L65"));
                    // The link is saved before the screen is left, so the save always happens
                    // while this screen is still shown.
                    PageStore.addLink(pageLoader, category);
                    // Leaves the screen only after the loaded category has been saved.
                    Minuet.showLastScreenOrExit();
                    retVal = true;
                    break;
                }
        }


        // Keys not handled here fall through to the base screen.
        if (retVal == false) {
            retVal = super.onKeyAction(keyEvent);
        }

        return retVal;
    }


    /**
     * Builds the screen UI.
     *
     * @return this screen
     */

    public Screen build() {
        setCommandListener(this);
        rebuildScreen();
        // Removing the commands before creating them keeps a second build() from adding each
        // command twice.
        removeCommands();
        createCommands();

        super.header.setText(Resources.getMessage("L66") + ":");
        // The first category is the default until another entry is chosen.
        selectedIndex = 0;
        categories = PageStore.getCategories();
        // categoryNames parallels categories. Each EntryItem gets its position i, so entryIndex
        // looks up the matching name in onKeyAction().
        categoryNames = new String[categories.size()];

        // The loop adds one item per category, in the same order as the Vector, so positions line
        // up across categories, categoryNames and the items.
        for (int i = 0; i < categories.size(); i++) {
            LinkCategory category;
            category = (LinkCategory) categories.elementAt(i);
            categoryNames[i] = category.name;
            super.content.addItem(new EntryItem(this,
                        i, category.name, Minuet.siteListIcon, true));
        }
        Minuet.processRedraw(this);
        return this;
    }


    /** {@inheritDoc} */

    public void onHide() {
    }
    /**
     * The title comes from a different message than the header text set in build().
     */
    public String getTitle() { return Resources.getMessage("L64"); }

}
