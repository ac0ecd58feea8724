/*
 * Lists the links of one stored category as selectable entries and lets the user open, edit or
 * delete them. build() reads the category through getCategory(), fills content with one EntryItem
 * per link, and adds the edit and delete commands only when links exist. Commands and keys record
 * the chosen entry's index in selectedSite. FIRE opens that link in a LoadScreen and edit opens an
 * EditLinkForm. Delete shows a confirmation dialog whose answer comes back through trigger(),
 * which then removes the link at that same index.
 */
package unnamed;

import Main.Minuet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Shows the links of the category at categoryIndex in PageStore.getCategories(), with edit and
 * delete commands.
 */
public final class CategoryScreen extends CanvasScreen implements CommandListener, Screen, Listener {

    /**
     * Position in PageStore.getCategories(); getCategory() resets it to 0 when it runs past the
     * end of that list.
     */
    private int categoryIndex;
    private Command editCommand;
    private Command deleteCommand;
    private String[] siteNames;
    private int siteCount;
    /**
     * Index into the category's links of the last chosen entry, or -1 when the selected item is
     * not an entry; handleCommand() and onKeyAction() set it, and trigger() uses it after the
     * dialog closes.
     */
    private int selectedSite;
    /**
     * The open delete confirmation, kept so trigger() can tell its own dialog from other callers;
     * null when none is pending.
     */
    private MessageDialog confirmDialog;

    public CategoryScreen(int categoryIndex) {
        this.categoryIndex = categoryIndex;
        confirmDialog = null;
    }

    public final Screen build() {
        // Read once at the start, so a shrunken category list moves categoryIndex back to 0 before
        // anything is shown.
        LinkCategory category = getCategory();
        String title;
        PageLoader site;
        setCommandListener(this);
        rebuildScreen();
        removeCommands();
        createCommands();
        title = category.name;
        if (title.equals("QuickList")) {
            title = Resources.getMessage("L150");
        }
        header.setText(title);
        // The previous build's edit and delete commands are removed before new ones are made, so
        // repeated builds do not stack duplicate commands.
        removeCommand(editCommand);
        removeCommand(deleteCommand);
        editCommand = new Command(Resources.getMessage("L77"), Command.SCREEN, 2);
        deleteCommand = new Command(Resources.getMessage("L76"), Command.SCREEN, 3);
        // Edit and delete act on a selected link, so they are offered only when the category has
        // at least one.
        if (!category.links.isEmpty()) {
            addCommand(editCommand);
            addCommand(deleteCommand);
        }
        siteCount = category.links.size();
        siteNames = new String[siteCount];
        // Selection restarts at the first link on every build.
        selectedSite = 0;
        if (siteCount > 0) {
            for (int i = 0; i < siteCount; i++) {
                site = (PageLoader) (category.links.elementAt(i));
                siteNames[i] = site.name;
                // The item index is the position in category.links; later code passes it to
                // elementAt.
                content.addItem(new EntryItem(this, i, siteNames[i], Minuet.siteIcon, true));
            }
        } else {
            // An empty category gets a single text item instead; it is not an EntryItem, so FIRE
            // on it loads nothing here.
            content.addItem(new DefaultTextItem(this, Resources.getMessage("L5")));
        }
        Minuet.processRedraw(this);
        return this;
    }

    public final void onHide() {
    }

    public final String getTitle() {
        return getCategory().name;
    }

    public final void commandAction(Command command, Displayable d) {
        Minuet.processCommandAction(command, d, this);
    }

    public final void handleCommand(Command command) {
        try {
            LinkCategory category = getCategory();
            EntryItem entry;
            // The selection is read before dispatch; with no selected item, selectedSite keeps its
            // earlier value.
            Item item = content.getSelectedItem();
            if (item != null) {
                if (item instanceof EntryItem) {
                    entry = (EntryItem) item;
                    selectedSite = entry.entryIndex;
                } else {
                    selectedSite = -1;
                }
            }
            // onCommand() gets the command first, and only when it returns false are edit and
            // delete checked.
            if (!onCommand(command)) {
                if (command == editCommand) {
                    // With selectedSite at -1, elementAt throws and the catch below ends the
                    // command without changing screens.
                    PageLoader site = (PageLoader) category.links.elementAt(selectedSite);
                    Minuet.showNewScreen(new EditLinkForm(category, site));
                } else if (command == deleteCommand) {
                    // The dialog passes itself back through the listener given here as this, which
                    // is how trigger() recognizes it.
                    confirmDialog = new MessageDialog(Resources.getMessage("L171"), Resources.getMessage("L76") + " (" + category.name + ")?", true, false, true, this);
                    Minuet.showNewScreen(confirmDialog);
                }
            }
        } catch (Error e) {
            AppInfo.collectGarbage();
        } catch (Exception e) {
        }
    }

    private void removeSite(PageLoader site) {
        // Removal goes through PageStore with the current category; nothing in this method
        // rebuilds the shown list.
        PageStore.removeLink(site, getCategory());
    }

    public final boolean onKeyAction(KeyEvent keyEvent) {
        boolean isHandled = false;
        PageLoader site;
        Item item;
        switch (keyEvent.gameAction) {
            // With no current item the stored selectedSite is used. A non-file item or a negative
            // index skips loading, and the key goes to super.onKeyAction().
            case Canvas.FIRE:
                if ((item = content.getSelectedItem()) != null) {
                    if (item instanceof EntryItem) {
                        selectedSite = ((EntryItem) item).entryIndex;
                        if (selectedSite < 0) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                site = (PageLoader) (getCategory().links.elementAt(selectedSite));
                Minuet.showNewScreen(new LoadScreen(site));
                isHandled = true;
                break;
        }
        if (!isHandled) {
            isHandled = super.onKeyAction(keyEvent);
        }
        return isHandled;
    }

    /**
     * If the category list shrank, fall back to category 0 and keep that index. At least one
     * category must exist, or elementAt(0) throws.
     */
    private LinkCategory getCategory() {
        Vector categories = PageStore.getCategories();
        if (categoryIndex >= categories.size()) {
            categoryIndex = 0;
        }
        return (LinkCategory) (categories.elementAt(categoryIndex));
    }

    public final void trigger(Object item) {
        // Only the pending confirmation is handled; any other item passed in is ignored.
        if (item == confirmDialog) {
            if (confirmDialog.confirmed) {
                // selectedSite still holds the index chosen when delete was picked, so the removed
                // link is the one selected at that time.
                removeSite((PageLoader) getCategory().links.elementAt(selectedSite));
            }
            // Cleared whether or not the user confirmed, so a repeated callback does nothing.
            confirmDialog = null;
        }
    }
}
