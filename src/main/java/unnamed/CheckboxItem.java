package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CheckboxItem extends TriggerItem {
    /**
     * Create a clickable item.
     * @param screen - The screen this item belongs to.
     * @param listener - The listener.
     * @param label - The item label.
     * @param isCheckbox - Whether this is a checkbox vs radiobutton.
     * @param checked - Whether checked.
     */
    public CheckboxItem(CanvasScreen screen, Listener listener, String label,
            boolean isCheckbox, boolean checked) {
        // The initial icon is chosen from the type and checked state; paint chooses it again on
        // every call.
        super(screen, listener, label);
        this.isCheckbox = isCheckbox;
        this.initialChecked = checked;
        this.checked = checked;
        if (isCheckbox) {
            if (checked) {
                icon = Minuet.checkboxSelectedButton;
            } else {
                icon = Minuet.checkboxUnselectedButton;
            }
        } else {
            if (checked) {
                icon = Minuet.radioSelectedButton;
            } else {
                icon = Minuet.radioUnselectedButton;
            }
        }
    }

    public final void paintText(Graphics graphics, int posX, int posY,
            boolean focused) {
        // An item already painted in this pass is not drawn again.
        if (textPainted) {
            return;
        }
        // The icon is refreshed from checked on each paint, because the screen changes checked
        // directly.
        if (isCheckbox) {
            if (checked) {
                icon = Minuet.checkboxSelectedButton;
            } else {
                icon = Minuet.checkboxUnselectedButton;
            }
        } else {
            if (checked) {
                icon = Minuet.radioSelectedButton;
            } else {
                icon = Minuet.radioUnselectedButton;
            }
        }
        super.paintText(graphics, posX, posY, focused);
    }

    /**
     * Handle a key press.
     * @param keyEvent - The KeyEvent instance.
     * @return Whether the key event was consumed.
     */
    public final boolean onKeyPress(KeyEvent keyEvent) {
        boolean consumed = false;
        // Only FIRE triggers the listener; the listener, not this item, decides the new
        // checked state.
        if (keyEvent.gameAction == Canvas.FIRE) {
            listener.trigger(this);
            consumed = true;
        }
        return consumed;
    }

    /**
     * Reset to default state.
     */
    public final void reset() {
        checked = initialChecked;
    }

    /** Whether this item is a checkbox versus radio button. */
    private boolean isCheckbox;

    /** Whether this item is checked initially. */
    private boolean initialChecked;

    /** Whether this item is checked. */
    public boolean checked;
}
