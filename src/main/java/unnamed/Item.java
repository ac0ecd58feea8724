package unnamed;

import Main.Minuet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * a list item
 */

public abstract class Item implements KeyHandler, PointerHandler {

    /** default background color of items */
    public static int defaultColor = Constants.colorWhite;

    /** the item text */
    public String text;

    /** the item icon */
    public Image icon;

    /** the color of the text */
    public int textColor;

    /** font of the text */
    public Font font;

    /** the background color */
    public int backColor;

    /** position of the item in its list */
    public int index;

    /** number of rows used by the item */
    public int rowCount;

    /** any subparts */
    public ItemPart next;

    /** the screen containing the item */
    public CanvasScreen screen;

    /** whether the background is already painted */
    public boolean backgroundPainted;

    /** whether the text and icon are already painted */
    public boolean textPainted;

    /** whether the item can be selected */
    public boolean selectable;

    /** whether the item has focus */
    public boolean focused;

    /** vector of highlights */
    public Vector highlights;


    /**
     * Constructs an Item.
     *
     * @param inScreen the parent screen
     * @param newText the display text
     * @param newFont the font to use (null for default)
     * @param newTextColor the text color
     */
    public Item(final CanvasScreen inScreen, final String newText, final Font newFont, final int newTextColor) {
        screen = inScreen;
        text = newText;
        if (newFont != null) {
            font = newFont;
        }
        else {
            font = Constants.getFont();
        }
        backColor = Item.defaultColor;
        textColor = newTextColor;
        icon = null;
        // -1 means the item has not yet been placed in a list.
        index = -1;
        selectable = true;
        rowCount = 1;
        focused = false;
        backgroundPainted = false;
        textPainted = false;
        next = null;
        highlights = null;
    }


    /**
     * Gets the height of a single row in pixels.
     *
     * @return row height
     */

    public int getRowHeight() {
        int rowHeight = -1;

        // Returns -1 only if the public font field has been cleared after construction.
        if (font != null) {
            rowHeight = Constants.rowHeight;
        }

        return rowHeight;
    }


    /**
     * Gets the root item (for multi-part items).
     *
     * @return the root item
     */

    public final Item root() {
        Item root = this;

        // Goes up a single level. A part returns its parent; any other item returns itself.
        if (this instanceof ItemPart) {
            root = ((ItemPart) this).parent;
        }
        return root;
    }


    /**
     * Paints the item text and icon on the graphics context.
     *
     * @param graphics the graphics context
     * @param xPos the x-coordinate
     * @param yPos the y-coordinate
     * @param focused true if currently focused
     */

    public void paintText(final Graphics graphics, int xPos, int yPos, final boolean focused) {
        Item item;

        // Paints only once until resetPaint() clears the flag.
        if (textPainted) {
            return;
        }

        if (icon != null) {
            /* sub-items don't show an icon */
            if (!(this instanceof ItemPart)) {
                graphics.drawImage(icon, xPos, yPos, 0);
            }
            // The icon width is skipped even for parts, which draw no icon, so their text lines up
            // with the root's text.
            xPos += icon.getWidth() + Constants.gap;
        }

        item = this;
        // Each of the rowCount rows belongs to the next item in the content. All rows are drawn
        // with this item's font and text color.
        for (int i = 0; i < rowCount; i++) {
            if (screen.content.isItemVisible(item) && item.text != null) {
                // Highlights show only in the content's find mode. They are filled before the
                // text so the text stays on top.
                if (screen.content.findMode && item.highlights != null) {
                    graphics.setColor(Constants.colorHighlight);
                    for (int row = 0; row < item.highlights.size(); row++) {
                        final Highlight highlight;
                        highlight = (Highlight) item.highlights.elementAt(row);
                        graphics.fillRect(xPos + highlight.offset, yPos, highlight.width, Constants.rowHeight);
                    }
                }

                graphics.setFont(font);
                /* paint normal-colored text */
                graphics.setColor(textColor);
                graphics.drawString(item.text, xPos, yPos, 0);
                // Color is reset to 0 so later drawing does not inherit the text color.
                graphics.setColor(0);
            }
            yPos += Constants.rowHeight;
            item = screen.content.getNextItem(item);
        }

        textPainted = true;
    }


    /**
     * Resets the paint state for redrawing.
     */

    public final void resetPaint() {
        backgroundPainted = false;
        textPainted = false;
    }


    /**
     * Paints the item background on the graphics context.
     *
     * @param graphics the graphics context
     * @param xPos the x-coordinate
     * @param yPos the y-coordinate
     * @param focused true if currently focused
     */

    public void paintBackground(final Graphics graphics, final int xPos, final int yPos, final boolean focused) {
        Item item;
        int color;
        if (backgroundPainted) {
            return;
        }

        color = backColor;

        // The highlight color needs both the focused argument and this item's own focus, with the
        // content out of find mode. Otherwise a focused row gets the selected color.
        if (focused) {
            /*
             * Use highlight color for focused items, but not when the
             * content is in find mode.
             */
            if (isFocused() && !screen.content.findMode) {
                color = Constants.colorHighlight;
            }
            else {
                color = Constants.colorSecondary;
            }
        }

        if (screen.content.isItemVisible(this)) {
            graphics.setColor(color);
            graphics.fillRect(xPos, yPos,
                            screen.content.getContentWidth(),
                            Constants.rowHeight);
        }

        item = this;
        int rowY = yPos;
        // Starts at 1 because the first row was filled above. The remaining rows belong to the
        // following items.
        for (int i = 1; i < rowCount; i++) {
            rowY += Constants.rowHeight;
            item = screen.content.getNextItem(item);

            if (screen.content.isItemVisible(item)) {
                graphics.setColor(color);
                graphics.fillRect(xPos, rowY,
                            screen.content.getContentWidth(),
                            Constants.rowHeight);
            }
        }

        /* Indicate focused items on non-color devices */
        if (!Minuet.supportsColor && focused) {
            graphics.setColor(0);
            graphics.setStrokeStyle(Graphics.DOTTED);
            graphics.drawRect(xPos, yPos,
                            screen.getWidth() - 1,
                            rowCount * Constants.rowHeight - 1);
            graphics.setStrokeStyle(Graphics.SOLID);
        }

        backgroundPainted = true;
    }


    /**
     * Checks if this item currently has focus.
     *
     * @return true if focused
     */

    public boolean isFocused() {
        return focused;
    }


    /**
     * Handles a key press.
     *
     * @param keyEvent the key pressed
     */

    public boolean onKeyPress(final KeyEvent keyEvent) {
        return false;
    }


    /**
     * Handles a key press that onKeyPress did not take, such as select.
     *
     * @param keyEvent the key pressed
     */

    public boolean onKeyAction(final KeyEvent keyEvent) {
        return false;
    }


    /**
     * Handles a key release.
     *
     * @param keyEvent the key released
     * @return true if the release was used
     */

    public boolean onKeyRelease(final KeyEvent keyEvent) {
        return false;
    }


    /**
     * Gets the total height including all sub-items.
     *
     * @return the total height
     */

    public final int getTotalHeight() {
        return rowCount * Constants.rowHeight;
    }


    /**
     * Gets an array of child items (for nested items).
     *
     * @return array of child items
     */

    public final ItemPart[] getChildren() {
        ItemPart[] children = null;

        // A single-row item returns null rather than an empty array.
        if (rowCount > 1) {
            children = new ItemPart[rowCount - 1];
            for (int i = 0; i < rowCount - 1; i++) {
                // The parts must directly follow this item in the content. With index 4 and
                // rowCount 3, items 5 and 6 are returned. A non-part there throws
                // ClassCastException.
                children[i] = (ItemPart) screen.content.getItem((index + i) + 1);
            }
        }

        return children;
    }


    /**
     * Checks if this item is expandable (can contain sub-items).
     *
     * @return true if expandable
     */

    public boolean isExpandable() {
        return false;
    }


    /**
     * Checks if this item matches a search string and sets highlights.
     *
     * @param findString the search string
     * @param isCase true if case-sensitive
     * @param isWord true if match whole word only
     * @return true if match found
     */

    public final boolean highlightMatches(final String findString, final boolean isCase, final boolean isWord) {
        Item item;
        String itemString = null;

        item = this;
        // Clears old highlights on every item in the chain and joins their texts with single
        // spaces. continue still advances, because the loop condition moves to the next item.
        do {
            item.highlights = null;
            if (StringUtil.isEmpty(item.text)) {
                continue;
            }

            if (itemString == null) {
                itemString = item.text;
            }
            else {
                itemString += " " + item.text;
            }
        } while ((item = item.next) != null);

        if (StringUtil.isEmpty(findString) || StringUtil.isEmpty(itemString)) {
            return false;
        }

        String search;
        search = findString;

        // For a case-insensitive search, both the term and the joined text are lower-cased, so
        // offsets are unchanged.
        if (!isCase) {
            search = findString.toLowerCase();
            itemString = itemString.toLowerCase();
        }

        item = this;
        boolean retVal = false;
        int i = 0, k = 0;
        while ((k = itemString.indexOf(search, i)) >= 0) {

            char c;
            boolean inWord = false;
            // A whole-word match needs a non-letter, or the string edge, on both sides. Searching
            // "cat" in "concat cat" rejects offset 3 (after 'n') and accepts offset 7.
            if (isWord) {
                if (k > 0) {
                    /*
                     * Check whether match starts within a word by testing
                     * whether the previous character is a letter.
                     */
                    c = itemString.charAt(k - 1);
                    if (Character.isLowerCase(c) || Character.isUpperCase(c)) {
                        inWord = true;
                    }
                }
                if (itemString.length() > (k + search.length())) {
                    /*
                     * Check whether match ends within a word by testing
                     * whether the following character is a letter.
                     */
                    c = itemString.charAt(k + search.length());
                    if (Character.isLowerCase(c) || Character.isUpperCase(c)) {
                        inWord = true;
                    }
                }
            }

            if (inWord) {
                /* match without highlight */
                i = k + search.length();
                continue;
            }

            /* match with highlights */
            retVal = true;
            // Rebases k onto the item that holds the match. Each earlier item costs its length
            // plus the joining space. For "hello" and "world", a match at 6 becomes 0 in "world".
            item = firstWithText(item);
            while (k >= item.text.length()) {
                k -= item.text.length() + 1;
                /*
                 * Index was parsed for each item separately,
                 * remove leading intermediate items on the
                 * concatenated string for parsing.
                 */
                itemString = itemString.substring(item.text.length() + 1);
                i = 0;
                item = firstWithText(item.next);
            }
            // A match running past this item's end is split into two highlights. The first runs to
            // the end of this item.
            if ((k + search.length()) > item.text.length()) {
                /* term overlaps two items */
                item.addHighlight(k, item.text.length() - k);
                firstWithText(item.next).addHighlight(0, (k + search.length()) - item.text.length() - 1);
            }
            else {
                item.addHighlight(k, search.length());
            }
            i = k + search.length();
        }

        return retVal;
    }


    /**
     * Skips the rows of the chain that hold no text (continuation rows may hold none), as the
     * joined search string does.
     *
     * @param item the row to start from
     * @return the first row from item on with text
     */

    private static Item firstWithText(Item item) {
        while (StringUtil.isEmpty(item.text)) {
            item = item.next;
        }
        return item;
    }


    /**
     * Gets the last item in the item chain.
     *
     * @return the last item
     */

    public final Item getLastItem() {
        Item item;
        item = this;

        while (item.next != null) {
            item = item.next;
        }

        return item;
    }


    /**
     * Adds a highlight region to the item.
     *
     * @param start start position in the text
     * @param end number of characters in the region
     */

    public final void addHighlight(final int start, final int end) {
        // The vector is created lazily, so null means no highlight has been added.
        if (highlights == null) {
            highlights = new Vector();
        }

        final Highlight highlight;
        highlight = new Highlight();
        // end is a length, not an end index. Both values become pixel widths in this item's font,
        // so start 2 with end 3 covers characters 2 to 4.
        highlight.offset = font.substringWidth(text, 0, start);
        highlight.width = font.substringWidth(text, start, end);
        highlights.addElement(highlight);
    }


    /**
     * Checks if the item has any highlights.
     *
     * @return true if highlights exist
     */

    public final boolean hasHighlights() {
        if (highlights != null) {
            return true;
        }

        return false;
    }


    /**
     * Represents a highlight region within an item's text.
     */

    public static class Highlight {
        /** offset in pixel of highlight start. */
        public int offset;

        /** width in pixel of the highlight region. */
        public int width;
    }


    /** {@inheritDoc} */

    public boolean dispatchPress(final PointerEvent pointerEvent) {
        return false;
    }


    /** {@inheritDoc} */

    public boolean dispatchRelease(final PointerEvent pointerEvent) {
        return false;
    }


    /** {@inheritDoc} */

    public boolean dispatchDrag(final PointerEvent pointerEvent) {
        return false;
    }


    /** {@inheritDoc} */

    public boolean dispatchMove(final PointerEvent pointerEvent) {
        return false;
    }


    /** {@inheritDoc} */

    public boolean dispatchGesture(final PointerEvent from, final PointerEvent to) {
        return false;
    }


    /** {@inheritDoc} */

    public boolean dispatchHold(final PointerEvent pointerEvent) {
        return false;
    }
}
