package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//  represents a rounded rectangle containing text
public final class ActionButton extends Item
{
/**
 * The Listener notified when this Button is clicked
 */
private Listener listener;

/**
 * Whether the Button is currently being pressed by the user
 */
private boolean pressed;

/**
 * Create a new Button wrapping some text
 * @param screen The Screen that will display the Button
 * @param text The text that wraps across the Button
 * @param listener The Listener notified of the Button click event
 */
public ActionButton(final CanvasScreen screen, final String text, final Listener listener)
{
    // Bold version of the shared font, at the size the browser currently uses.
    super(screen, text, Font.getFont(Constants.fontFace, Constants.fontStyle | Font.STYLE_BOLD, Config.fontSize), 0);
    this.listener = listener;
    selectable = true;
    pressed = false;
}

public final boolean onKeyPress(final KeyEvent keyEvent)
{
    boolean handled = false;
    
    switch (keyEvent.gameAction)
    {
    // Only FIRE is handled, so every other key is left for the caller.
    case Canvas.FIRE:
        pressed = true;
        handled = true;
    }
    
    return handled;
}

public final boolean onKeyRelease(final KeyEvent keyEvent)
{
    boolean handled = false;
    
    switch (keyEvent.gameAction)
    {
    case Canvas.FIRE:
        // The listener runs when FIRE is released, not when it is pressed, so the sunken look
        // shows until then; a release with no press on this button does not click it.
        if (pressed)
        {
            pressed = false;
            handled = true;
            listener.trigger(this);
        }
    }
    
    return handled;
}

/** A held pointer, which the list follows with the select key's release: it presses the button. */
public final boolean dispatchDrag(final PointerEvent pointerEvent)
{
    pressed = true;
    return false;
}

public final void paintText(final Graphics graphics, int x, int y, final boolean focused)
{
    // Width is sized to the text of this item only, even when the drawing spans several lines.
    int height = rowCount * Constants.rowHeight;
    int width = font.stringWidth(text) + 2*Constants.padding;

    if (!textPainted)
    {
        if (!pressed)
            Painter.drawFilledRaisedBox(graphics, Constants.colorTertiary, x, y, width, height);
        else
            Painter.drawFilledSunkenBox(graphics, Constants.colorTertiary, x, y, width, height);

        if (screen.content.findMode && highlights != null)
        {
            graphics.setColor(Constants.colorHighlight);
            
            for (int segCount = 0; segCount < highlights.size(); segCount++)
            {
                Highlight segment = (Highlight) highlights.elementAt(segCount);
                graphics.fillRect(x + Constants.padding + segment.offset, y, segment.width, 2*Constants.rowHeight);
            }
        }

        graphics.setColor(Constants.colorWhite);
        graphics.setFont(font);
        // Each next line is drawn from the next item in the display, starting with this item.
        Item item = this;

        for (int lines = 0; lines < rowCount; lines++)
        {
            graphics.drawString(item.text, x + Constants.padding, y, 0);
            y += Constants.rowHeight;
            item = screen.content.getNextItem(item);
        }

        graphics.setColor(0);
    }
}
}
