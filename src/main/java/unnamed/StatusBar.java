package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Manages the status bar displayed at the bottom of the screen
public final class StatusBar extends Widget
{
/**
 * The text within the StatusBar
 */
private String text;

/**
 * The locked state icon within the status bar
 */
private Image lockIcon;

/**
 * The load bar state within the status bar
 */
private int progress;

/**
 * Whether the text is wider than the space available for it
 */
private boolean scrolling;

/**
 * The index of the first character shown while the text scrolls
 */
private int scrollOffset;

/**
 * Creates a new StatusBar tied to a Screen
 * @param screen The Screen the StatusBar is attached to
 */
public StatusBar(final CanvasScreen screen)
{
    // Fills one row across the full width at the bottom of the screen.
    super(screen, 0, screen.getHeight() - Constants.rowHeight, screen.getWidth(), Constants.rowHeight);
    text = null;
    lockIcon = null;
    progress = -1;
    scrolling = false;
    // Starting at -3 holds the text still for a few ticks before it scrolls, because tickScroll
    // counts up from here and paint shows the text from the start while the offset is 0 or less.
    scrollOffset = -3;
}

public final void paint(final Graphics graphics)
{
    try
    {
        // Measured from the clip width rather than the widget width, so the layout depends on the
        // current clip.
        int width = graphics.getClipWidth();
        int x = super.left;
        int y = super.top;
        int textWidth = width - Constants.margin - Constants.margin;
        Painter.drawFilledRaisedBox(graphics, Constants.colorHighlight, x, y, width, Constants.rowHeight);
    
        if (lockIcon != null)
        {
            int right = width - Constants.margin;
            int left = right - lockIcon.getWidth();
            graphics.drawImage(lockIcon, left, (y + (Constants.rowHeight - lockIcon.getHeight()) / 2), 0);
            left -= (Constants.padding / 2) + 1;
            graphics.setColor(0x404040);
            graphics.drawLine(left, y, left, (y + Constants.rowHeight - 1));
            left++;
            graphics.setColor(0xD0D0D0);
            graphics.drawLine(left, y, left, (y + Constants.rowHeight - 1));
            // The lock icon and its divider take space away from the text.
            textWidth -= lockIcon.getWidth() + Constants.padding;
        }
    
        if (progress >= 0)
        {
            // The bar takes a quarter of the width, less the lock icon when that is shown. A
            // progress of 50 on a 240-pixel clip with no icon fills 30 pixels.
            int progressWidth = (width /4);
            int left = width - progressWidth - Constants.margin;
    
            if (lockIcon != null)
            {
                progressWidth -= lockIcon.getWidth() + Constants.padding;
            }
    
            int progWidth = (((progress * progressWidth) / 100));
    
            int progTop = (y + (Constants.rowHeight - Constants.padding) / 2);
            Painter.drawFilledSunkenBox(graphics, Constants.colorSecondary, left, progTop, progWidth, Constants.padding);
    
            left -= (Constants.padding / 2) + 1;
            graphics.setColor(0x404040);
            graphics.drawLine(left, y, left, (y + Constants.rowHeight - 1));
            left++;
            graphics.setColor(0xD0D0D0);
            graphics.drawLine(left, y, left, (y + Constants.rowHeight - 1));
            textWidth -= progressWidth + Constants.padding;
        }
    
        if (text != null)
        {
            int startIndex = 0;
            
            if (scrolling && scrollOffset > 0)
                startIndex = scrollOffset;

            Font font = Font.getFont(Constants.fontFace, Constants.fontStyle, Config.fontSize);
            graphics.setFont(font);
            graphics.setColor(0);
            Painter.drawClippedText(graphics, text.substring(startIndex), x + Constants.margin, y, textWidth, Constants.rowHeight);
            // Whether the text scrolls is found only after it has been drawn, so a change takes
            // effect from the next paint.
            scrolling = font.stringWidth(text) > textWidth;
        }
    }
    catch(Exception e)
    {
    }
}

/**
 * Sets the text displayed by the StatusBar
 * @param text The text to display in the StatusBar
 */
public final void setText(final String text)
{
    boolean redrawNeeded = false;
    
    // Any call restarts scrolling, even when the text has not changed.
    scrollOffset = -3;

    // A redraw is requested only when the shown text really changes; null and "" count as the
    // same.
    if (StringUtil.isEmpty(text) && !StringUtil.isEmpty(this.text))
    {
        this.text = null;
        redrawNeeded = true;
    }
    else if (StringUtil.isEmpty(this.text) && !StringUtil.isEmpty(text))
    {
        this.text = text;
        redrawNeeded = true;
    }
    else if (!StringUtil.isEmpty(this.text) || !StringUtil.isEmpty(text))
    {
        if (!text.equals(this.text))
        {
            this.text = text;
            redrawNeeded = true;
        }
    }

    if (redrawNeeded)
        Minuet.processRedraw(super.owner);
}

/**
 * Sets whether the lock icon is displayed in the StatusBar
 * @param locked Whether the lock icon currently exists within the StatusBar
 */
public final void setLocked(final boolean locked)
{
    boolean redrawNeeded = false;
    
    if (locked && lockIcon == null)
    {
        lockIcon = Minuet.lockIcon;
        redrawNeeded = true;
    }
    else if (!locked && lockIcon != null)
    {
        lockIcon = null;
        redrawNeeded = true;
    }

    if (redrawNeeded)
        Minuet.processRedraw(super.owner);
}

/**
 * Sets the status of the StatusBar loading bar
 * @param progress The current progress of the StatusBar between 0 and 100
 */
public final void setProgress(int progress)
{
    // Values above 100 are capped. A negative value hides the bar.
    if (progress > 100)
        progress = 100;

    if (progress == this.progress)
        return;

    this.progress = progress;
    Minuet.processRedraw(super.owner);
}

/**
 * Returns true when a redraw is needed. The offset goes past the text length and then starts again
 * at -3.
 */
public final boolean tickScroll()
{
    boolean modified = false;
    
    if (!scrolling)
    {
        if (scrollOffset != -3)
        {
            scrollOffset = -3;
            modified = true;
        }
        
        return modified;
    }
    
    scrollOffset++;
    
    if (StringUtil.isEmpty(text) || scrollOffset >= text.length())
        scrollOffset = -3;
    
    return true;
}
}
