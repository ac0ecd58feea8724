/*
 * Shows a scrolling list of rows on a canvas screen and keeps the focused row and the first
 * visible row in step with key, pointer and search input. Rows live in one Vector in display
 * order. An entry that needs several rows is stored as its own row followed by ItemPart rows built
 * from it, and root() on any of those rows gives the entry. The add methods append rows and number
 * them. paintItems draws the visible rows into a back image and swaps it with the front image that
 * paintContent copies to the screen. The key, pointer, paging and search methods change selected
 * and topIndex, locking on the panel or on the Vector. In find mode the focused entry gets no
 * keys, and paging jumps between rows with matches.
 */
package unnamed;

import Main.Minuet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListPanel extends Widget
{
  /**
   * Rows in display order. Each row's index field equals its position, which appendItem and
   * shiftSelection maintain. clearItems swaps in a new Vector, and most methods return early when
   * this is null.
   */
  private Vector items = new Vector();

  /**
   * Position of the focused row, or -1 for none. It may name an ItemPart row; getSelectedItem maps
   * it to the entry's first row.
   */
  public int selected;

  /**
   * Index of the row drawn at the top of the panel.
   */
  public int topIndex = 0;
  /**
   * Last row that fit wholly in the panel at the latest paintItems; moveDown uses it to decide
   * when to scroll.
   */
  private int bottomIndex = 0;

  /**
   * The two buffers are static, so every ListPanel shares them. frontImage holds the last finished
   * frame and backImage is the one painted next.
   */
  private static Image frontImage = null;
  private static Graphics frontGraphics = null;

  private static Image backImage = null;
  private static Graphics backGraphics = null;

  /**
   * Size of both buffers. It only grows, following the screen's size in ensureBuffers.
   */
  private static int bufferWidth = 0;
  private static int bufferHeight = 0;

  /**
   * While set, the focused entry receives no key press, action or release, and page keys move
   * between search matches.
   */
  public boolean findMode;
  /** Counts the loads shown in this panel, so an image of an earlier load is not laid out again. */
  public int loadCount;
  
  private SliderBar scrollBar;
  /**
   * Local y of the last pointer press or gesture step, or -1 when none is pending. dispatchHold
   * reads it to decide whether to send an UP or DOWN key.
   */
  private int anchorPos;

  /** The screen of this panel (Widget's owner). */
  private final CanvasScreen screen = owner;

  public ListPanel(CanvasScreen screen, int width, int height)
  {
    // The panel starts right under the header unless the header is hidden, in which
    // case it starts at 0.
    super(screen,
          0,
          (screen.header.isHidden() ? 0 :
           screen.header.height),
          width, height);
    
    // No row is focused at first; appendItem focuses the first selectable row that is added.
    this.selected = -1;

    findMode = false;

    loadCount = 0;
    
    int barWidth = Constants.itemSpacing;
    // With scrollBarOnRight set, the bar is placed at the right-hand edge, width - bar width.
    int offsetX = left +
      (Config.scrollBarOnRight ? this.width - barWidth : 0);
    this.scrollBar = new SliderBar(this, offsetX, 0, barWidth, this.height,
                                   0, this.height, 0);
    
    // No pointer press has been recorded yet.
    anchorPos = -1;
  }

  /**
   * Moves the scroll bar along with the panel so that it stays on the configured edge.
   */
  public final void setPosition(int x, int y)
  {
    super.setPosition(x, y);

    scrollBar.setOrigin(left + (Config.scrollBarOnRight ?
                                this.width - scrollBar.barWidth : 0), 0);
  }
  
  /**
   * The scroll bar's length and visible span follow the new height.
   */
  public final void setSize(int width, int height)
  {
    super.setSize(width, height);
    
    scrollBar.barHeight = height;
    scrollBar.viewLength = height;
  }
  
  /**
   * Copies the last swapped frame to the panel's origin. Until paintItems has run once, it paints
   * white.
   */
  public final void paintContent(Graphics g)
  {
    if (frontImage != null)
    {
      g.drawImage(frontImage, left, top, 0);
    }
    else
    {
      clearBackground(g);
    }
  }

  /**
   * Renders the visible rows off screen, swaps the buffers and asks the screen to repaint. Returns
   * true when the list has rows. When items is null, it resets to an empty list and returns false
   * without drawing.
   */
  public final boolean paintItems()
  {
    synchronized (this)
    {
      if (items == null)
      {
        items = new Vector();
        topIndex = 0;
        bottomIndex = 0;
        selected = -1;
        return false;
      }

      // Buffers are created or grown before drawing, so backGraphics is never null below.
      ensureBuffers();
      Graphics g = backGraphics;
      
      // Erases the whole back buffer, so rows from the previous frame do not show through.
      clearBackground(g);

      if (items.size() > 0)
      {
        Minuet.textInputMode = screen.hasActiveInput();

        // The scroll bar works in pixels. For example, 30 rows of rowHeight 20 give a content
        // length of 600, and topIndex 5 gives a position of 100.
        scrollBar.contentLength = items.size() * Constants.rowHeight;
        scrollBar.scrollPosition = topIndex * Constants.rowHeight;
        scrollBar.paint(g);
        
        Item item;
        int size = items.size();

        // Every row's paint state is reset, not only the visible rows.
        for (int i = 0; i < size; i++)
        {
          item = (Item) items.elementAt(i);
          item.resetPaint();
        }

        int y = 0;
        int idx = topIndex;

        // When the focused entry starts above topIndex, drawing begins at its first row, at a
        // negative y. For example, with topIndex 10, root 8 and rowHeight 20, rows 8 and 9 are
        // drawn at -40 and -20, outside the buffer.
        if (selected != -1)
        {
          item = (Item) items.elementAt(selected);
          Item root = item.root();
          idx = topIndex < root.index ? topIndex : root.index;
        }

        y = (idx - topIndex) * Constants.rowHeight;

        size = items.size();

        // Stops at the end of the list or once the next row would start at or below the panel's
        // bottom edge.
        for (; (idx < size) && (y < height); idx++)
        {
          int left = 0;

          // A left-side scroll bar takes its thickness from the start of every row; a right-side
          // bar needs no offset.
          if (scrollBar.isScrollable())
          {
            left += Config.scrollBarOnRight ? 0 : scrollBar.barThickness;
          }

          //draw item background
          item = (Item) items.elementAt(idx);

          // Both the focused row and its entry's first row get the selected background.
          int selectedRoot = -1;
          
          if (selected != -1)
          {
            selectedRoot = ((Item) items.elementAt(selected)).root().index;
          }
          
          if ((idx == selected) || (idx == selectedRoot))
          {
            item.paintBackground(g, left, y, true);
          }
          else
          {
            item.paintBackground(g, left, y, false);
          }

          //draw item content at row y
          item.paintText(g, left + Constants.padding, y,
                           isFocusInside(item));

          // Advances by the row's own height, which may differ from Constants.rowHeight.
          y += item.getRowHeight();
        }

        // idx is one past the last drawn row. With height 100 and rowHeight 20, rows 0–4 end at
        // y=100 and bottomIndex is 4. With height 110, row 5 is cut off at y=120, so bottomIndex
        // is still 4.
        if (y <= height)
          bottomIndex = idx - 1;
        else
          bottomIndex = idx - 2;
      }

      // The sunken border frames the area beside the scroll bar and is drawn even when the list is
      // empty.
      int left = 0;
      int width = this.width;
      
      if (scrollBar.isScrollable())
      {
        left += (Config.scrollBarOnRight ? 0 : scrollBar.barThickness);
        width -= scrollBar.barThickness;
      }
      
      Painter.drawSunkenBorder(g, left, 0, width, height);

      // Swaps the buffers so paintContent shows the new frame, and the old front image is reused
      // as the next back buffer.
      Image tempImage = frontImage;
      frontImage = backImage;
      backImage = tempImage;

      Graphics tempGraphics = frontGraphics;
      frontGraphics = backGraphics;
      backGraphics = tempGraphics;

      screen.repaint();

      return items.size() > 0;
    }
  }

  /**
   * Empties the list and resets scrolling and focus. The redraw is requested after the lock is
   * released.
   */
  public final void clearItems()
  {
    synchronized (this)
    {
      if (items != null)
      {
        items.removeAllElements();
      }

      items = new Vector();
      topIndex = 0;
      bottomIndex = 0;
      selected = -1;
    }

    Minuet.processRedraw(screen);
  }

  /**
   * The focused row gets the key first (the row at selected, which may be an ItemPart). Navigation
   * keys are checked only when that row does not consume it and find mode is off for it.
   */
  public final boolean handleKeyPress(KeyEvent ke)
  {
    boolean handled = false;

    synchronized (this)
    {
      if (items == null) return false;

      Item item = null;

      if (selected >= 0)
      {
        item = (Item) items.elementAt(selected);

        if (!findMode && item.onKeyPress(ke))
        {
          handled = true;
        }
      }
    }

    // Navigation runs outside the lock; the first key test that matches decides.
    if (!handled)
    {
      if (isUpKey(ke))
      {
        handled = moveUp();
      }
      else if (isDownKey(ke))
      {
        handled = moveDown();
      }
      else if (isPageUpKey(ke))
      {
        handled = pageUp();
      }
      else if (isPageDownKey(ke))
      {
        handled = pageDown();
      }
      else if (ke.keyCode == Config.keyTop)
      {
        handled = goHome();
      }
      else if (ke.keyCode == Config.keyBottom)
      {
        handled = goEnd();
      }
    }

    return handled;
  }

  /**
   * The focused entry gets the action first unless find mode is on. Otherwise the key code is
   * compared with the configured global keys, and the first match opens the matching screen or
   * exits.
   */
  public final boolean handleKeyAction(KeyEvent ke)
  {
    boolean handled = false;

    Item item = null;

    if (!findMode)
    {
      item = getSelectedItem();

      if (item != null)
      {
        handled = item.onKeyAction(ke);
      }
    }

    if (!handled)
    {
      if (ke.keyCode == Config.keyGoTo)
      {
        handled = CanvasScreen.openGoTo();
      }
      else if (ke.keyCode == Config.keyBack)
      {
        handled = screen.goBack();
      }
      else if (ke.keyCode == Config.keyTabs)
      {
        handled = CanvasScreen.openTabs();
      }
      else if (ke.keyCode == Config.keyQuickList)
      {
        handled = CanvasScreen.openQuickList();
      }
      else if (ke.keyCode == Config.keyCategories)
      {
        handled = CanvasScreen.openCategories();
      }
      else if (ke.keyCode == Config.keySettings)
      {
        handled = CanvasScreen.openSettings();
      }
      else if (ke.keyCode == Config.keyExit)
      {
        handled = CanvasScreen.exitApp();
      }
    }

    return handled;
  }

  /**
   * Passes a key release to the focused entry unless find mode is on; the panel itself handles no
   * releases.
   */
  public final boolean handleKeyRelease(KeyEvent ke)
  {
    boolean handled = false;

    synchronized (this)
    {
      if (items == null) return false;

      Item item = getSelectedItem();
      
      if (!findMode && (item != null))
      {
        handled = item.onKeyRelease(ke);
      }

      return handled;
    }
  }

  /**
   * Panel width minus the scroll bar when it is shown.
   */
  public final int getContentWidth()
  {
    int contentWidth = 0;
    
    synchronized (this)
    {
      contentWidth = this.width;
      
      if (scrollBar.isScrollable())
      {
        contentWidth -= scrollBar.barThickness;
      }
    }
    
    return contentWidth;
  }

  /**
   * Width for text: padding is removed on both sides, and so is the bar when shown. For example,
   * width 240, padding 4 and bar 6 give 226.
   */
  public final int getTextWidth()
  {
    int textWidth = 0;
    
    synchronized (this)
    {
      textWidth = width - Constants.padding - Constants.padding;
      
      if (scrollBar.isScrollable())
      {
        textWidth -= scrollBar.barThickness;
      }
    }
    
    return textWidth;
  }

  /**
   * Like getTextWidth, but the bar's thickness is subtracted whether or not it is shown.
   */
  public final int getInnerWidth()
  {
    int innerWidth = 0;
    
    synchronized (this)
    {
      innerWidth = width - Constants.padding - Constants.padding -
        scrollBar.barThickness;
    }
    
    return innerWidth;
  }

  /**
   * Adds the group row, then visibleCount ItemPart rows. Each part raises the group's rowCount, so
   * the rows below it are covered by isFocusInside.
   */
  public final void addItemGroup(CheckboxList item)
  {
    synchronized (this)
    {
      if (items == null)
      {
        return;
      }

      appendItem(item);

      // Appends visibleCount continuation rows numbered from 1, raising rowCount once for each.
      for (int i = 1; i < item.visibleCount + 1; i++)
      {
        appendItem(new ItemPart(screen, item, null, i));

        item.rowCount++;
      }
    }
  }

  public final void addTextItem(TextInputField item)
  {
    // Measured before locking; getTextWidth takes the same lock again.
    int textWidth = getTextWidth();

    synchronized (this)
    {
      if ((item == null) || (items == null))
      {
        return;
      }

      item.rowCount = item.rows + 1;

      String[] titles;

      if (!StringUtil.isEmpty(item.text))
      {
        titles = StringUtil.wrapText(item.text, item.font, textWidth);
        item.labelLines = titles;
        item.rowCount += titles.length;
        // The item's own row shows only the first label line.
        item.text = titles[0];
      }

      appendItem(item);

      // j carries on from the label rows, so the blank ItemPart rows fill only the positions from
      // the label rows up to rowCount.
      int j = 1;

      if ((item.labelLines != null) && (item.labelLines.length > 1))
      {
        for (j = 1; j < item.labelLines.length; j++)
        {
          ItemPart itemPart = new ItemPart(screen, item, item.labelLines[j], j);
          appendItem(itemPart);
        }
      }

      for (; j < item.rowCount; j++)
      {
        ItemPart itemPart = new ItemPart(screen, item, null, j);
        appendItem(itemPart);
      }
    }
  }

  /**
   * Appends an item, wrapping its text to the available width. Lines after the first become extra
   * rows.
   */
  public final void addItem(Item item)
  {
    synchronized (this)
    {
      if ((item == null) || (items == null))
      {
        return;
      }

      int textWidth = getTextWidth();
      
      // An icon narrows the room for text by its width.
      if (item.icon != null)
      {
        textWidth -= item.icon.getWidth();
      }

      // Wrapping happens only when the text is non-empty and wider than the room left.
      boolean needSplit = !StringUtil.isEmpty(item.text) &&
        (item.font.stringWidth(item.text) > textWidth);

      if (needSplit)
      {
        String[] titles =
          StringUtil.wrapText(item.text, item.font, textWidth);

        if (titles != null)
        {
          item.text = titles[0];
          appendItem(item);

          int j;

          for (j = 1; j < titles.length; j++)
          {
            // Wrapped DefaultTextItem lines become standalone items with the same font and colour;
            // other items get ItemPart rows tied to the original, and only those add to its
            // rowCount.
            if (item instanceof DefaultTextItem)
            {
              Item part = new DefaultTextItem(screen, titles[j], item.font,
                                                           item.textColor);
              part.font = item.font;
              part.textColor = item.textColor;
              appendItem(part);
            }
            else
            {
              appendItem(new ItemPart(screen, item, titles[j], j));
              item.rowCount++;
            }
          }
        }
      }
      else
      {
        appendItem(item);
      }
    }
  }

  /**
   * Rebuilds an image item's continuation rows after its height changes. Calls for an element from
   * an earlier load (listLoadCount differs) are ignored.
   */
  public final void relayoutImage(ImageItem elem)
  {
    if (elem.listLoadCount != loadCount)
    {
      return;
    }
    
    boolean update = false;
    
    synchronized (this)
    {
      if ((elem == null) || (items == null))
      {
        return;
      }

      // The row right after the element's own row is removed rowCount - 1 times, dropping all its
      // continuation rows while the element keeps its own index.
      int lineCount = elem.rowCount - 1;
      int index = elem.index + 1;
      
      for (int i = 0; i < lineCount; i++)
      {
        items.removeElementAt(index);
      }

      // Rows after the element moved up by lineCount. This pulls a later selection back and
      // renumbers those rows.
      shiftSelection(elem.index, -lineCount);

      // Rounds up the preferred height to whole font lines. For example, height 45 with font
      // height 20 gives 44/20+1 = 3 rows, and height 40 gives 2.
      lineCount = (elem.getPreferredHeight() -
                              1) / elem.font.getHeight() + 1;
      elem.rowCount = lineCount;
      
      if (lineCount > 1)
      {
        for (int i = 1; i < lineCount; i++)
        {
          Item part = new ItemPart(screen, elem, null, i);
          // insertItemAt does not set indexes; the shiftSelection call below renumbers the rows.
          insertItemAt(part, elem.index + i);
        }

        // Pushes a selection after the element down again for the continuation rows just inserted
        // and renumbers every row after the element.
        shiftSelection(elem.index, lineCount - 1);
      }
      
      // Redraws only when some row of the element is on screen. The redraw is requested after the
      // lock is released.
      if (isItemVisible(elem))
      {
        update = true;
      }
    }

    if (update)
    {
      Minuet.processRedraw(screen);
    }
  }

  /**
   * Returns the entry owning the focused row, or null when nothing valid is focused.
   */
  public final Item getSelectedItem()
  {
    synchronized (this)
    {
      if ((items == null) || items.isEmpty() || (selected < 0) ||
          (selected >= items.size()))
      {
        return null;
      }

      Item item = (Item) items.elementAt(selected);

      return item.root();
    }
  }

  /**
   * Fills white from (0,0) over the clip's width and height.
   */
  private static void clearBackground(Graphics g)
  {
    g.setColor(0xffffff);
    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
  }

  /**
   * When the selection lies after itemIndex, it and topIndex move by delta, with topIndex clamped
   * at 0. Then every row after itemIndex gets its position as its index; earlier rows keep theirs.
   */
  private void shiftSelection(int itemIndex, int delta)
  {
    synchronized (this)
    {
      if (selected > itemIndex)
      {
        selected += delta;
        topIndex += delta;

        if (topIndex < 0)
        {
          topIndex = 0;
        }
      }

      int size = items.size();

      for (int i = itemIndex + 1; i < size; i++)
      {
        Item item = (Item) items.elementAt(i);
        item.index = i;
      }
    }
  }

  /**
   * Every caller holds the panel lock. The new row's index is its position, and the first
   * selectable row added to an unfocused list becomes the focus.
   */
  private void appendItem(Item item)
  {
    items.addElement(item);

    item.index = items.size() - 1;

    if ((selected == -1) && item.selectable)
    {
      selected = item.index;
    }
  }

  /**
   * An index at or past the end appends. The row's index field is left for the caller to set.
   */
  private void insertItemAt(Item item, int index)
  {
    if (index < 0)
    {
      return;
    }

    if (index < items.size())
    {
      items.insertElementAt(item, index);
    }
    else
    {
      items.addElement(item);
    }
  }

  /**
   * True when the selection falls on any row from the item's root up to root.index + rowCount -
   * 1.
   */
  private boolean isFocusInside(Item item)
  {
    if (item == null) return false;

    // The range is taken from the entry's first row, so any row of a multi-row entry reports focus
    // when any of its rows is focused.
    Item root = item.root();

    if ((selected >= root.index) &&
        (selected < root.index + root.rowCount))
    {
      return true;
    }

    return false;
  }

  /**
   * True when any of the item's rowCount rows, counted from item.index, falls between topIndex and
   * the last row with a visible top.
   */
  public final boolean isItemVisible(Item item)
  {
    synchronized (this)
    {
      if (item == null) return false;

      // Last row index whose top lies inside the panel, counting a partly visible bottom row;
      // isItemWhollyVisible counts only whole rows.
      int last = topIndex + (height - 1) / Constants.rowHeight;

      for (int i = 0; i < item.rowCount; i++)
      {
        if ((item.index + i >= topIndex) && (item.index + i <= last))
        {
          return true;
        }
      }

      return false;
    }
  }

  /**
   * Same test, bounded by whole rows only. The same example gives last = 3 + 5 - 1 = 7. It is true
   * when any one row is in range.
   */
  private boolean isItemWhollyVisible(Item item)
  {
    synchronized (this)
    {
      if (item == null) return false;

      int last = topIndex + getVisibleCount() - 1;

      for (int i = 0; i < item.rowCount; i++)
      {
        if ((item.index + i >= topIndex) && (item.index + i <= last))
        {
          return true;
        }
      }

      return false;
    }
  }

  /**
   * Neighbour lookups depend on index matching the row's position in items.
   */
  private Item getPreviousItem(Item item)
  {
    synchronized (this)
    {
      if ((item == null) || (items == null))
      {
        return null;
      }

      Item prev;

      if (item.index > 0)
      {
        prev = (Item) items.elementAt(item.index - 1);
      }
      else
      {
        prev = null;
      }

      return prev;
    }
  }

  public final Item getNextItem(Item item)
  {
    synchronized (this)
    {
      if ((item == null) || (items == null))
      {
        return null;
      }

      Item next;

      if (item.index < items.size() - 1)
      {
        next = (Item) items.elementAt(item.index + 1);
      }
      else
      {
        next = null;
      }

      return next;
    }
  }

  /**
   * Focuses the row only when its index is inside the list. A redraw is requested afterwards
   * unless the item or list was null.
   */
  public final void selectItem(Item item)
  {
    synchronized (this)
    {
      if ((item == null) || (items == null))
      {
        return;
      }

      if ((item != null) && (item.index >= 0) &&
          (item.index < items.size()))
      {
        selected = item.index;
      }
    }

    Minuet.processRedraw(screen);
  }

  /**
   * Whole rows that fit, rounded down.
   */
  private int getVisibleCount()
  {
    return height / Constants.rowHeight;
  }

  /**
   * Returns null when the list is missing or index is past its end.
   */
  public final Item getItem(int index)
  {
    synchronized (this)
    {
      if ((items == null) || (items.size() <= index))
      {
        return null;
      }

      return (Item) items.elementAt(index);
    }
  }

  /**
   * Clamps index into 0..size-1 before focusing; it does not redraw.
   */
  public final void setFocus(int index)
  {
    synchronized (this)
    {
      if (index < 0)
      {
        index = 0;
      }
      else if (index >= items.size())
      {
        index = items.size() - 1;
      }

      selected = index;
    }
  }

  /**
   * The top row may go one row beyond a full last page. For example, 20 rows with 5 visible allow
   * topIndex 16. A selection that is then off screen moves to the middle slot, here 16 + 5/2 = 18.
   */
  public final void setTopIndex(int newTopIndex)
  {
    if (items == null) return;

    synchronized (items)
    {
      if (newTopIndex < 0)
      {
        newTopIndex = 0;
      }
      else if (newTopIndex > items.size() - getVisibleCount() + 1)
      {
        newTopIndex = Math.max(0, items.size() - getVisibleCount() + 1);
      }

      topIndex = newTopIndex;

      if ((selected < topIndex) ||
          (selected >= topIndex + getVisibleCount()))
      {
        selected = topIndex + getVisibleCount() / 2;
      }
    }
  }

  /**
   * Recreates both buffers when none exist or the screen grew. A smaller screen keeps the larger
   * buffers.
   */
  private void ensureBuffers()
  {
    if ((frontImage == null) ||
        (bufferWidth < screen.getWidth()) ||
        (bufferHeight < screen.getHeight()))
    {
      bufferWidth = screen.getWidth();
      bufferHeight = screen.getHeight();

      frontImage = Image.createImage(bufferWidth, bufferHeight);
      frontGraphics = frontImage.getGraphics();
      backImage = Image.createImage(bufferWidth, bufferHeight);
      backGraphics = backImage.getGraphics();
    }
  }

  /**
   * Every entry's first row is asked to highlight matches. Since |= does not short-circuit, every
   * entry is checked. If any matched, focus moves to the first match from the top.
   */
  public final boolean findItems(String pattern, boolean wholeWord,
                                 boolean matchCase)
  {
    boolean found = false;

    synchronized (items)
    {
      int size = items.size();

      for (int i = 0; i < size; i++)
      {
        // A wrapped row's parts are searched with its first row, which highlights them too.
        if (!(items.elementAt(i) instanceof ItemPart))
        found |= ((Item) items.elementAt(i)).highlightMatches(pattern,
                                                     wholeWord, matchCase);
      }
    }

    if (found)
    {
      goHome();
      selected = -1; // so that a match on the first row is the first one focused
      focusNextMatch();
    }

    return found;
  }

  /**
   * Scans forward from the row after the focus for the first row with highlights. If none is
   * found, nothing changes and no redraw happens. A match not inside the whole-row area is
   * centred.
   */
  public final void focusNextMatch()
  {
    if (items == null) return;

    synchronized (items)
    {
      int size = items.size();
      Item item = null;
      int newSelected = -1;

      for (int i = selected + 1; i < size; i++)
      {
        item = (Item) items.elementAt(i);

        if (item.hasHighlights())
        {
          newSelected = i;
          break;
        }
      }

      if (newSelected < 0) return;

      selected = newSelected;

      // After break, item is the matched row.
      if (!isItemWhollyVisible(item))
      {
        centerFocus();
      }
    }

    Minuet.processRedraw(screen);
  }

  /**
   * Scans backward for a highlighted row. Here a partly visible match counts as shown and is not
   * centred.
   */
  public final void focusPreviousMatch()
  {
    if (items == null) return;

    synchronized (items)
    {
      Item item = null;
      int newSelected = -1;

      for (int i = selected - 1; i >= 0; i--)
      {
        item = (Item) items.elementAt(i);

        if (item.hasHighlights())
        {
          newSelected = i;
          break;
        }
      }

      if (newSelected < 0) return;

      selected = newSelected;

      if (!isItemVisible(item))
      {
        centerFocus();
      }
    }

    Minuet.processRedraw(screen);
  }

  /**
   * Puts the selection in the middle slot, clamped at 0 only. For example, selected 12 with 5
   * visible rows gives topIndex 10.
   */
  private void centerFocus()
  {
    if (items == null) return;

    synchronized (items)
    {
      int visible = height / Constants.rowHeight;
      topIndex = (selected - visible / 2);

      if (topIndex < 0)
      {
        topIndex = 0;
      }
    }
  }

  /**
   * Scrolls as little as needed to show rows firstRow..lastRow, clamps topIndex to
   * 0..size-visible, then pulls the selection into range. For example, visible 5, topIndex 0 and
   * rows 7..8 give topIndex 4.
   */
  public final void scrollIntoView(int firstRow, int lastRow)
  {
    synchronized (items)
    {
      // lastRow is compared with topIndex as a row index, so it must also lie within the list.
      if ((firstRow < 0) || (firstRow >= items.size()) ||
          (lastRow < 0) || (lastRow >= items.size())) return;

      int visible = height / Constants.rowHeight;
        
      if (firstRow < topIndex)
      {
          topIndex = firstRow;
      }
      else if (lastRow >= topIndex + visible)
      {
          topIndex = lastRow - visible + 1;
      }
      
      if (topIndex < 0)
      {
        topIndex = 0;
      }
      else if (topIndex > items.size() - visible)
      {
        topIndex = Math.max(0, items.size() - visible);
      }
      
      if (selected > topIndex + visible)
      {
        selected = topIndex + visible - 1;
      }
      else if (selected < topIndex)
      {
        selected = topIndex;
      }
    }
  }
  
  /**
   * The widget, then the scroll bar, then the focused entry (with panel-local coordinates) see the
   * press. The row under the pointer is focused even if the entry consumed it.
   */
  public final boolean dispatchPress(PointerEvent pt)
  {
    boolean taken;
    
    if ((taken = super.dispatchPress(pt))) return taken;
    
    if (scrollBar.contains(pt) && scrollBar.dispatchPress(pt))
    {
      return true;
    }

    PointerEvent lpt = toLocal(pt);
    
    Item item = getSelectedItem();
    
    taken = (item != null) && item.dispatchPress(lpt);
    
    int index = topIndex;
    // The row under the pointer is found from its local vertical position.
    index += lpt.y / Constants.rowHeight;
    
    synchronized (items)
    {
      if (index < items.size())
      {
        anchorPos = lpt.y;
        selected = index;
      }
      else return taken;
    }
    
    return true;
  }
  
  /**
   * When the focused entry does not consume the release, it acts as the select key and is sent to
   * the screen's onKeyAction.
   */
  public final boolean dispatchRelease(PointerEvent pt)
  {
    boolean taken;
    
    if ((taken = super.dispatchRelease(pt))) return taken;
    
    if (scrollBar.contains(pt) && scrollBar.dispatchRelease(pt))
    {
      return true;
    }
    
    PointerEvent lpt = toLocal(pt);
    
    Item item = getSelectedItem();
    
    taken = (item != null) && item.dispatchRelease(lpt);
    
    if (taken || screen.onKeyAction(CharsetUtil.selectKey()))
    {
      return true;
    }
    else return false;
  }
  
  /**
   * An unconsumed drag is sent to the screen as a release of the select key.
   */
  public final boolean dispatchDrag(PointerEvent pt)
  {
    boolean taken;
    
    if ((taken = super.dispatchDrag(pt))) return taken;
    
    if (scrollBar.contains(pt) && scrollBar.dispatchDrag(pt))
    {
      return true;
    }
    
    PointerEvent lpt = toLocal(pt);
    
    Item item = getSelectedItem();
    
    taken = (item != null) && item.dispatchDrag(lpt);
    
    if (taken || screen.onKeyRelease(CharsetUtil.selectKey()))
    {
      return true;
    }
    else return false;
  }
  
  /**
   * Moves are only forwarded; the panel itself does not react to them.
   */
  public final boolean dispatchMove(PointerEvent pt)
  {
    boolean taken;
    
    if ((taken = super.dispatchMove(pt))) return taken;
    
    if (scrollBar.contains(pt) && scrollBar.dispatchMove(pt))
    {
      return true;
    }
    
    PointerEvent lpt = toLocal(pt);
    
    Item item = getSelectedItem();
    
    taken = (item != null) && item.dispatchMove(lpt);
    
    return taken;
  }
  
  /**
   * Scrolls by whole rows as the pointer crosses row boundaries measured from anchorPos. The panel
   * also becomes the screen's overlayHandler.
   */
  public final boolean dispatchGesture(PointerEvent from, PointerEvent to)
  {
    boolean taken;

    if ((taken = super.dispatchGesture(from, to))) return taken;
    
    if (scrollBar.contains(from) && scrollBar.dispatchGesture(from, to))
    {
      return true;
    }
    
    PointerEvent lfrom = toLocal(from);
    PointerEvent lto = toLocal(to);
    
    Item item = getSelectedItem();
    
    taken = (item != null) && item.dispatchGesture(lfrom, lto);
    
    screen.overlayHandler = this;
    
    boolean adjusted = false;
    
    // For example, anchorPos 45, target y 85 and rowHeight 20 give rows 2 and 4, so delta is 2 and
    // the list scrolls up by two rows.
    int prev = anchorPos / Constants.rowHeight;
    int curr = lto.y / Constants.rowHeight;
    
    int delta = curr - prev;
    
    if (delta != 0)
    {
      int newTopIndex = topIndex - delta;
      // A list shorter than the panel counts only its own rows, so its last top row is 0.
      int visible = Math.min(height / Constants.rowHeight, items.size());
      
      synchronized (items)
      {
        // Past either end, topIndex is clamped to 0 or to the last full page, and the selection is
        // shifted and kept within the list.
        if (newTopIndex < 0)
        {
          int adjust = topIndex + delta;
          delta = adjust;
          topIndex = 0;
          
          selected += delta;
          
          if (selected >= items.size()) selected = items.size() - 1;
        }
        else if (newTopIndex > items.size() - visible)
        {
          int adjust = items.size() - visible - topIndex;
          delta -= adjust;
          topIndex = items.size() - visible;
          
          selected += delta;
          
          if (selected < 0) selected = items.isEmpty() ? -1 : 0;
        }
        else
        {
          // Inside the range, the selection is pulled onto the nearest visible row.
          topIndex = newTopIndex;
          
          if (selected < topIndex)
          {
            selected = topIndex;
          }
          else if (selected >= topIndex + visible)
          {
            selected = topIndex + visible - 1;
          }
        }
          
        adjusted = true;
      }
    }
    
    // The next step is measured from the new position. When no row boundary was crossed, the
    // entry's result is returned.
    if (adjusted)
      anchorPos = lto.y;
    else return taken;
    
    return true;
  }
  
  /**
   * After the entry sees the hold, a recorded anchor above the panel sends an UP key press and one
   * at or below its height sends DOWN. The anchor is then cleared, and the panel returns true.
   */
  public final boolean dispatchHold(PointerEvent pt)
  {
    boolean taken;
    
    if ((taken = super.dispatchHold(pt))) return taken;
    
    if (scrollBar.contains(pt) && scrollBar.dispatchHold(pt))
    {
      return true;
    }
    
    PointerEvent lpt = toLocal(pt);
    
    Item item = getSelectedItem();
    
    if (item != null) item.dispatchHold(lpt);
    
    if (anchorPos < 0)
    {
      Minuet.processKeyPressed(new KeyEvent(-1, Canvas.UP, "UP"), screen);
    }
    else if (anchorPos >= height)
    {
      Minuet.processKeyPressed(new KeyEvent(-2, Canvas.DOWN, "DOWN"), screen);
    }
    
    anchorPos = -1;
    
    return true;
  }
  
  /**
   * Converts a pixel offset to a top row (for example, 130 with rowHeight 20 gives 6). The
   * selection is kept inside the visible rows, then a redraw is requested.
   */
  public final void scrollTo(int offset)
  {
    topIndex = offset / Constants.rowHeight;
    
    if (selected - topIndex >= getVisibleCount())
    {
      selected = topIndex + getVisibleCount() - 1;
    }
    else if (selected < topIndex)
    {
      selected = topIndex;
    }
    
    Minuet.processRedraw(screen);
  }
  
  public final boolean isEmpty()
  {
    if (items == null) return true;
    
    boolean empty;
    
    synchronized (items)
    {
      empty = items.isEmpty();
    }
    
    return empty;
  }
  
  /**
   * Returns false only when the focus is at row 0 or unset.
   */
  private boolean moveUp()
  {
    if (selected > 0)
    {
      Item item = (Item) items.elementAt(selected);

      // The focused entry begins above the view, so the focus and the view step up one row to
      // reveal it.
      if (item.root().index < topIndex)
      {
        selected--;
        topIndex--;
      }
      else
      {
        item = getPreviousItem(item);

        // Skips back over rows that cannot be selected.
        while ((item != null) && !item.selectable)
        {
          item = getPreviousItem(item);
        }

        if (item == null)
        {
          // No selectable row above, so only the view scrolls.
          topIndex--;
        }
        else
        {
          // Focuses the earlier entry's first row when that row is on screen; otherwise focuses
          // the row reached.
          if (item.root().index >= topIndex)
          {
            selected = item.root().index;
          }
          else
          {
            selected = item.index;
          }
        }

        if (selected < topIndex)
        {
          topIndex = selected;
        }

        if (topIndex < 0)
        {
          topIndex = 0;
        }
      }

      return true;
    }

    return false;
  }
  
  /**
   * Returns false when nothing is focused or the last row is focused. bottomIndex comes from the
   * previous paintItems.
   */
  private boolean moveDown()
  {
    if ((selected != -1) && (selected < items.size() - 1))
    {
      Item item = (Item) items.elementAt(selected);

      // Only walk to the next entry when the whole current entry (root index plus rowCount rows)
      // already fits above bottomIndex; otherwise the selection and view move down one row at a
      // time to reveal the rest of it.
      if (item.root().index + item.root().rowCount - 1 <= bottomIndex)
      {
        Item last = null;

        do
        {
          last = item;

          // Advances until it leaves the current entry's rows. The outer loop repeats while it
          // lands on a row that cannot be selected.
          while ((item.root().index == last.root().index) &&
                 ((item = getNextItem(item)) != null))
          {
            // skip the remaining lines of the current item
          }
        } while ((item != null) && !item.selectable);

        if (item == null)
        {
          // No selectable row below, so the view scrolls one row if rows remain past bottomIndex.
          if (bottomIndex < items.size() - 1)
            topIndex++;
        }
        else
        {
          selected = item.index;
        }

        if (selected > bottomIndex)
        {
          // Scrolls just enough to bring the new focus to the bottom. For example, bottomIndex 9
          // and selected 11 raise topIndex by 2.
          topIndex += selected - bottomIndex;
        }

        return true;
      }
      else
      {
        selected++;
        topIndex++;

        return true;
      }
    }

    return false;
  }
  
  /**
   * Outside find mode it returns true even when the list is missing.
   */
  public final boolean pageUp()
  {
    if (!findMode)
    {
      synchronized (this)
      {
        if (items != null)
        {
          // A page is the number of whole rows that fit; selection and view move together and are
          // clamped at row 0, and an empty list keeps no selection.
          int delta = height / Constants.rowHeight;
        
          selected -= delta;
          topIndex -= delta;

          if (selected < 0) selected = items.isEmpty() ? -1 : 0;

          if (topIndex < 0) topIndex = 0;

          return true;
        }
      }

      return true;
    }
    else
    {
      // In find mode, paging is used to move focus between matching rows instead of scrolling.
      focusPreviousMatch();
      
      return true;
    }
  }
  
  /**
   * The view is clamped so the last page is full. For example, 23 rows with 5 per page give at
   * most topIndex 18. The selection stops at the last row.
   */
  public final boolean pageDown()
  {
    if (!findMode)
    {
      synchronized (this)
      {
        if (items != null)
        {
          int delta = height / Constants.rowHeight;
          int itemCount = items.size();

          selected += delta;
          topIndex += delta;

          if (selected >= itemCount) selected = itemCount - 1;

          if (topIndex > itemCount - delta) topIndex = itemCount - delta;

          if (topIndex < 0) topIndex = 0;

          return true;
        }
      }

      return true;
    }
    else
    {
      focusNextMatch();
      
      return true;
    }
  }
  
  /**
   * Callers must ensure items is not null; an empty list leaves no focus.
   */
  private boolean goHome()
  {
    topIndex = 0;
    selected = items.isEmpty() ? -1 : 0;

    return true;
  }

  /**
   * Focuses the last row and allows one spare row below it. For example, 20 rows with 5 visible
   * give topIndex 16.
   */
  private boolean goEnd()
  {
    topIndex = Math.max(0, items.size() - getVisibleCount() + 1);
    selected = items.size() - 1;

    return true;
  }
  
  private static boolean isUpKey(KeyEvent ke)
  {
    // Without the standard list keys the key types for up and action are exchanged; isDownKey and
    // isPageDownKey exchange theirs the same way.
    int targetType = CharsetUtil.standardListKeys ? Canvas.UP : Canvas.LEFT;

    return ke.gameAction == targetType;
  }

  private static boolean isDownKey(KeyEvent ke)
  {
    int targetType = CharsetUtil.standardListKeys ? Canvas.DOWN : Canvas.RIGHT;

    return ke.gameAction == targetType;
  }

  /**
   * The dedicated page key code also counts. With the standard list keys LEFT pages up, and
   * otherwise UP does.
   */
  private static boolean isPageUpKey(KeyEvent ke)
  {
    int targetType = CharsetUtil.standardListKeys ? Canvas.LEFT : Canvas.UP;

    if (ke.gameAction == targetType)
    {
      return true;
    }
    else if (ke.keyCode == Config.keyPageUp)
    {
      return true;
    }

    return false;
  }

  /**
   * Mirrors isPageUpKey, with RIGHT or DOWN and the configured page-down key code.
   */
  private static boolean isPageDownKey(KeyEvent ke)
  {
    int targetType = CharsetUtil.standardListKeys ? Canvas.RIGHT : Canvas.DOWN;

    if (ke.gameAction == targetType)
    {
      return true;
    }
    else if (ke.keyCode == Config.keyPageDown)
    {
      return true;
    }

    return false;
  }
}
