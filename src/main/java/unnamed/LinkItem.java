package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * A link row: its text (or, for a frame, its icon)
 * opens a single direct url.
 */
public final class LinkItem
extends Item {
    public String href;

    /**
     * Construct the element
     * @param screen the parent screen
     * @param title the title text
     * @param href the link
     * @param loader a page loader (not used)
     * @param icon an image to draw from
     * @param font a font to use
     * @param color a text color
     */
    public LinkItem(final CanvasScreen screen, final String title, final String href, final PageLoader loader, 
                        final Image icon, final Font font, final int color) {
        super(screen, title, font, color);
        this.href = href;
        this.icon = icon;
        this.selectable = true;
    }

    /**
     * Handles the fire key by loading
     * the link, if there is one.
     * @param event the key event
     * @return whether the event was handled
     */
    public final boolean handleEvent(final KeyEvent event) {
    	// Stays false for every other game action, and for fire without a link, so the event is
    	// not consumed.
    	boolean handled = false;
        switch (event.gameAction) {
            case Canvas.FIRE:
                // Fire does nothing unless the element has a link.
                if (href != null) {
                    // Each fire builds a new PageLoader from the item's text and href and opens it
                    // in a fresh LoadScreen.
                    final PageLoader loader = new PageLoader(text, href);
                    Minuet.showNewScreen(new LoadScreen(loader));
                    handled = true;
                }
                break;
            default:
                break;
        }
        return handled;
    }
    
    /**
     * Returns true only when file support is on and the key is a select key; anything else is left
     * unconsumed.
     */
    public final boolean handleSelect(final KeyEvent event) {
    	// File support is required to open the document view.
    	if (Minuet.supportFile && CharsetUtil.isSelectKey(event)) {
    		if (Minuet.supportFile) {
    			Minuet.showNewScreen(new SaveFileScreen(this));
    			return true;
    		}
    	}
    	return false;
    }

    /** Fire opens the link (Item's command hook). */
    public final boolean onKeyAction(final KeyEvent event) {
        return handleEvent(event);
    }

    /** Release of the select key (Item's release hook). */
    public final boolean onKeyRelease(final KeyEvent event) {
        // The save screen opens on the select key's release, not on its press.
        return handleSelect(event);
    }
}
