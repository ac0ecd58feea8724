/*
 * Draws the header strip at the top of a canvas screen: a raised bar in the highlight color, a
 * small logo at the right behind a two-tone divider, and bold text at the left that scrolls when
 * it is wider than the room left. Each paint takes the next of five logo images in turn.
 * tickScroll, called from outside, advances the scroll offset and reports whether a repaint is
 * needed; setText resets the offset and asks Minuet for a redraw only when the text changes.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HeaderBar extends Widget {
    /**
     * Create a HeaderBar instance.
     */
    public HeaderBar(CanvasScreen screen) {
        // The bar spans the screen width and is one font row tall.
        super(screen, 0, 0, screen.getWidth(), Constants.rowHeight);
    }

    public final void paint(Graphics g) {
        try {
            logoImage = nextLogo();
            // The logo area is the image width plus a margin on each side, and the divider is
            // drawn at its left edge.
            logoAreaWidth = logoImage.getWidth() + Constants.margin * 2;
            int width = g.getClipWidth();
            int lineY = top;
            // Centres the logo vertically; an image taller than the row gets a negative offset and
            // starts above the bar.
            int logoY = lineY + ((Constants.rowHeight - logoImage.getHeight()) / 2);

            // background.
            Painter.drawFilledRaisedBox(g, Constants.colorHighlight, left, lineY, width, Constants.rowHeight);

            // logo.
            g.drawImage(logoImage, width - Constants.margin - logoImage.getWidth(), logoY, 0);

            // divider lines.
            int lineX = width - logoAreaWidth;
            // A dark line and a light line one pixel to its right form the divider.
            g.setColor(0x404040);
            g.drawLine(lineX, lineY, lineX, lineY + Constants.rowHeight - 1);
            lineX++;
            g.setColor(0xd0d0d0);
            g.drawLine(lineX, lineY, lineX, lineY + Constants.rowHeight - 1);

            // text.
            int drawWidth = width - Constants.padding - Constants.margin - logoAreaWidth;
            if (text != null) {
                int start = 0;
                // Offsets from -3 up to 0 all draw the text from its first character, so it holds
                // still for several ticks before each scroll pass.
                if (scrolling && scrollOffset > 0) {
                    start = scrollOffset;
                }
                Font textFont = Font.getFont(Constants.fontFace, Font.STYLE_BOLD, Config.fontSize);
                g.setFont(textFont);
                g.setColor(0);
                Painter.drawClippedText(g, text.substring(start), left + Constants.padding, lineY, drawWidth, Constants.rowHeight);
                // Scrolling is decided from the full text's width after drawing, so tickScroll
                // shifts nothing until a paint has measured the current text.
                scrolling = textFont.stringWidth(text) > drawWidth;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Set the text displayed.
     * @param text - The new text, or null.
     */
    public final void setText(String text) {
        boolean redraw = false;
        // Every call restarts scrolling at the pause, even when the text is unchanged.
        scrollOffset = -3;
        // Null and empty count as the same: clearing stores null, and going from empty to empty
        // changes nothing.
        if (StringUtil.isEmpty(text) && !StringUtil.isEmpty(this.text)) {
            this.text = null;
            redraw = true;
        } else if (StringUtil.isEmpty(this.text)
            && !StringUtil.isEmpty(text)) {
            this.text = text;
            redraw = true;
        } else if (StringUtil.isEmpty(this.text) && StringUtil.isEmpty(text)) {
            // Do not redraw.
        } else if (!text.equals(this.text)) {
            this.text = text;
            redraw = true;
        }
        if (redraw) {
            // Minuet.processRedraw is given the owning screen.
            Minuet.processRedraw(owner);
        }
    }

    /**
     * Get the next logo to paint.
     * @return The Image instance
     */
    private Image nextLogo() {
        Image image = null;
        switch (logoIndex) {
            case 0:
                image = Minuet.logoSmallOrange;
                break;
            case 1:
                image = Minuet.logoSmallBlue;
                break;
            case 2:
                image = Minuet.logoSmallGreen;
                break;
            case 3:
                image = Minuet.logoSmallPurple;
                break;
            case 4:
                image = Minuet.logoSmallRed;
                break;
        }
        // Wraps after index 4, so the five logos repeat every five paints.
        ++logoIndex;
        if (logoIndex >= 5) {
            logoIndex = 0;
        }
        return image;
    }

    /**
     * Tick the text scroll counter.
     * @return true if a redraw was scheduled, or false otherwise.
     */
    public final boolean tickScroll() {
        boolean redrawNeeded = false;
        if (!scrolling) {
            // When scrolling stops, one last redraw puts the text back at its start; later ticks
            // return false.
            if (scrollOffset != -3) {
                scrollOffset = -3;
                redrawNeeded = true;
            }
        } else {
            ++scrollOffset;
            // Example with a 10-character text: offsets run -3, -2 and on up to 9, then 10 resets
            // to -3, and every step requests a redraw.
            if (StringUtil.isEmpty(text) || scrollOffset >= text.length()) {
                scrollOffset = -3;
            }
            redrawNeeded = true;
        }
        return redrawNeeded;
    }

    /** The text displayed in the header bar. */
    private String text = null;

    /** Width of logo area. */
    private int logoAreaWidth;

    /** The logo currently painted. */
    private Image logoImage;

    /** The current logo to display. */
    private int logoIndex = 0;

    /** Whether we're scrolling the text. */
    private boolean scrolling = false;

    /** The scroll offset. */
    private int scrollOffset = -3;
}
