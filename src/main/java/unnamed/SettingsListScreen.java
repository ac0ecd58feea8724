/*
 * Builds a list of one EntryItem per LABELS entry, each carrying its position in the array as its
 * index. Pressing FIRE on a selected entry passes that index to open(), which makes a new
 * settings, keyboard, language or about screen, and Minuet shows it. Menu commands go through
 * Minuet.processCommandAction and come back to handleCommand, which passes them to onCommand.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The settings list that CanvasScreen's Settings command opens: general and browser settings, key
 * bindings, keyboard, language and about.
 */
public final class SettingsListScreen extends CanvasScreen implements CommandListener, Screen {
    /** Titles of the entries; an entry's index is the one open() takes. */
    private static final String[] LABELS = {"L12", "L43", "L7", "L88", "L149", "L62"};

    public final Screen build() {
        setCommandListener(this);
        rebuildScreen();
        header.setText(getTitle());
        // The loop index becomes the entry index, so the order of LABELS must stay in step with
        // the cases in open().
        for (int i = 0; i < LABELS.length; i++) {
            content.addItem(new EntryItem(this, i, Resources.getMessage(LABELS[i]), Minuet.siteListIcon, true));
        }
        Minuet.processRedraw(this);
        return this;
    }

    public final void onHide() {
    }

    public final String getTitle() {
        return Resources.getMessage("L119");
    }

    public final void commandAction(Command command, Displayable d) {
        Minuet.processCommandAction(command, d, this);
    }

    public final void handleCommand(Command command) {
        try {
            onCommand(command);
        } catch (Error e) {
            // An Error such as running out of memory only triggers garbage collection, and any
            // other exception is dropped, so a failing command leaves this screen as it is.
            AppInfo.collectGarbage();
        } catch (Exception e) {
        }
    }

    /** FIRE opens the selected entry. */
    public final boolean onKeyAction(KeyEvent keyEvent) {
        // Keys the base screen handles come first; when it consumes one, no entry is opened.
        if (super.onKeyAction(keyEvent)) {
            return true;
        }
        Item item = content.getSelectedItem();
        // Any other key, or FIRE on an item that is not an EntryItem, is left unhandled.
        if (keyEvent.gameAction != Canvas.FIRE || !(item instanceof EntryItem)) {
            return false;
        }
        Minuet.showNewScreen(open(((EntryItem) item).entryIndex));
        return true;
    }

    private static Screen open(int index) {
        switch (index) {
            case 0:
                return new GeneralSettingsScreen();
            case 1:
                return new BrowserSettingsScreen();
            case 2:
                return new KeyBindingsScreen();
            case 3:
                return new KeyboardSettingsForm(false);
            case 4:
                return new LanguageScreen(false);
            // The default case covers index 5 and any higher index, so a label added without its
            // own case would open AboutForm.
            default:
                return new AboutForm();
        }
    }
}
