package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class KeyBindingItem extends Item {
    
    public KeyBindingItem(CanvasScreen owner, String text, int keyCode, int actionCode, Listener listener) {
        super(owner, text, Constants.getFont(), 0);
        this.keyCode = keyCode;
        this.actionCode = actionCode;
        this.listener = listener;
        waitingForKey = false;
        keyAssigned = false;
    }

    public final void paintText(Graphics graphics, int x, int y, boolean isFocused) {
        if (textPainted) return;
        super.paintText(graphics, x, y, isFocused);
        String keyName = null;
        // getKeyName may throw for codes the canvas does not know, for example a binding that was
        // never set, so "(NONE)" is shown instead.
        try {
            keyName = super.screen.getKeyName(this.keyCode);
        } catch (Exception e) {
            keyName = "(NONE)";
        }
        int width = graphics.getFont().stringWidth(keyName);
        if (waitingForKey) {
            graphics.setColor(Constants.colorHighlight);
            // The highlight covers only the key name, which is right-aligned at the content width
            // minus the margin, to show that the item is waiting for a key press.
            graphics.fillRect(x + super.screen.content.getContentWidth() - Constants.margin - width, y, width, Constants.rowHeight);
            graphics.setColor(0);
        }
        graphics.setFont(super.font);
        graphics.drawString(keyName, x + super.screen.content.getContentWidth() - Constants.margin - width, y, 0);
    }

    
    // While waiting for a binding, the next key event is consumed here and its code becomes the new binding.
    public final boolean onKeyPress(KeyEvent event) {
        boolean processed = false;
        if (this.waitingForKey) {
            // Only a key with gameAction 0 (no game action) sets the binding, but any event ends the
            // wait and is consumed, so the other keys cancel the capture.
            if (event.gameAction == 0) {
                this.keyCode = event.keyCode;
                this.listener.trigger(this);
                // This flag makes onKeyAction swallow the next event, so the key that was just bound
                // does not act on the item straight away.
                this.keyAssigned = true;
            }
            processed = true;
            this.waitingForKey = false;
        }
        return processed;
    }
    
    // The first event after a key was assigned is swallowed; FIRE starts waiting for a new key.
    public final boolean onKeyAction(KeyEvent event) {
        if (keyAssigned) {
            keyAssigned = false;
            return true;
        }
        boolean processed = false;
        switch (event.gameAction) {
            // FIRE is matched against gameAction, not keyCode.
            case Canvas.FIRE:
                this.waitingForKey = true;
                processed = true;
                break;
                default:
                break;
        }
        return processed;
    }
    
    public int keyCode;
    public int actionCode;
    private Listener listener;
    private boolean waitingForKey;
    private boolean keyAssigned;
    
}
