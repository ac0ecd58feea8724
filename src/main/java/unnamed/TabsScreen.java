/*
 * Lists the open screens that report isModal() as tabs, highest index first, and lets the user
 * switch to one or close it. Each EntryItem carries its position in Minuet.getTabsList(). FIRE
 * passes that position to showScreen() and the clear key passes it to removeScreen(). The delete
 * command reaches the same code through a synthesized backspace event.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class TabsScreen extends CanvasScreen implements CommandListener, Screen {
    /**
     * The array from the last build(); entry indexes refer to positions in it.
     */
    private Screen[] tabs;
    private Command deleteCommand;

    public final Screen build() {
        boolean isEmpty = true;
        setCommandListener(this);
        rebuildScreen();
        removeCommands();
        createCommands();
        removeCommand(deleteCommand);
        header.setText(Resources.getMessage("L11"));
        // The old delete command is removed above before this one is made, so rebuilding after a
        // removal does not add a second one.
        deleteCommand = new Command(Resources.getMessage("L76"), Command.SCREEN, 2);
        addCommand(deleteCommand);
        tabs = Minuet.getTabsList();
        if (tabs != null && tabs.length > 0) {
            // Walks from the last index down, so the highest index is listed first; screens whose
            // isModal() is false are left out.
            for (int i = tabs.length - 1; i >= 0; i--) {
                if (tabs[i].isModal()) {
                    content.addItem(new EntryItem(this, i, tabs[i].getTitle(), Minuet.logoSmallPurple, true));
                    isEmpty = false;
                }
            }
        }
        if (isEmpty) {
            content.addItem(new DefaultTextItem(this, Resources.getMessage("L5")));
        }
        Minuet.processRedraw(this);
        return this;
    }

    public final void onHide() {
    }

    public final String getTitle() {
        return Resources.getMessage("L11");
    }

    public final void commandAction(Command command, Displayable d) {
        Minuet.processCommandAction(command, d, this);
    }

    public final void handleCommand(Command command) {
        try {
            // The delete command sends a synthesized key event, so the menu and the key share the
            // handling in onKeyAction().
            if (!onCommand(command) && command == deleteCommand) {
                onKeyAction(CharsetUtil.createBackspaceKey());
            }
        } catch (Error e) {
            AppInfo.collectGarbage();
        } catch (Exception e) {
        }
    }

    public final boolean onKeyAction(KeyEvent keyEvent) {
        // The base class gets the key first, and only keys it leaves unhandled reach the tab
        // actions.
        if (super.onKeyAction(keyEvent)) {
            return true;
        }
        if (keyEvent.gameAction == Canvas.FIRE) {
            EntryItem tab = getCurrentTab();
            if (tab == null) {
                return false;
            }
            Minuet.showScreen(tab.entryIndex);
            return true;
        }
        if (CharsetUtil.isClearKey(keyEvent)) {
            EntryItem tab = getCurrentTab();
            if (tab == null) {
                return false;
            }
            Minuet.removeScreen(tab.entryIndex);
            // Rebuilt so the list shows the screens left after removal, with indexes taken fresh
            // from getTabsList().
            build();
            return true;
        }
        return false;
    }

    /**
     * Null when nothing is selected or the selected item is the empty-list text, so FIRE and clear
     * then return false.
     */
    private EntryItem getCurrentTab() {
        Item item = content.getSelectedItem();
        EntryItem tab = null;
        if (item instanceof EntryItem) {
            tab = (EntryItem) item;
        }
        return tab;
    }
}
