/*
 * Shows a scrolling window of labelled check boxes, visibleCount rows starting at label topIndex,
 * with cursor counting rows inside that window, so the focused label is always topIndex + cursor.
 * LEFT and RIGHT key presses move the cursor and scroll the window. Releasing FIRE either toggles
 * that label or, in single mode, makes it the only checked one; it then tells the listener the
 * label's index and asks for a redraw. reset restores the checks copied in the constructor.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckboxList extends TriggerItem
{
public boolean multi;

public int count;

public int visibleCount;

public String[] labels;

public boolean[] checked;

public boolean[] initialChecked;

/**
 * Index of the first label shown; key handling keeps it between 0 and count - visibleCount.
 */
private int topIndex;

/**
 * Row of the focused label inside the window, from 0 to visibleCount - 1.
 */
private int cursor;

public CheckboxList(CanvasScreen screen, Listener listener, String text,
        boolean multi, int itemCount, int visibleCount, String[] labels,
        boolean[] checked)
{
    super(screen, listener, text);
    this.multi = multi;
    this.count = itemCount;
    // The row count is capped at itemCount and then raised to at least 3 when there are that many
    // labels: itemCount 10 with visibleCount 1 gives 3 rows, while itemCount 2 with visibleCount 5
    // gives 2.
    int shown=visibleCount > itemCount ? itemCount : visibleCount;
    shown =(shown < 3 ? (itemCount < 3 ? itemCount : 3) : shown);
    this.visibleCount = shown;
    
    this.labels = labels;
    // The caller's array is kept as is, so checks made here show in it; initialChecked is a
    // separate copy for reset.
    this.checked = checked;
    initialChecked = new boolean[itemCount];
    
    for (int index = 0; index < itemCount; index++)
        initialChecked[index] = checked[index];
    
    topIndex = 0;
    cursor = 0;
}

public final void paintText(Graphics g, int x, int y, boolean focused)
{
    // Once textPainted is set, at the end of this method, later calls draw nothing until it is
    // cleared elsewhere.
    if (textPainted)return;
   
    // The box starts half a row below y.
    y+=Constants.rowHeight/2;

    g.setColor(Constants.colorWhite);
    g.fillRect(x, y, screen.content.getContentWidth(), (Constants.rowHeight * visibleCount));
    g.setColor(Constants.colorHighlight);
    g.fillRect(x, (y + (Constants.rowHeight * cursor)), screen.content.getContentWidth(), Constants.rowHeight);
    
    for (int index = 0; index < visibleCount; index++)
    {
        Image image;
        if(checked[topIndex + index])
            image=Minuet.checkboxSelectedButton;
        else
            image=Minuet.checkboxUnselectedButton;
        
        g.drawImage(image, x, (y + (Constants.rowHeight * index)), 0);

        g.setFont(font);
        g.setColor(textColor);
        Painter.drawClippedText(g, labels[topIndex + index], x
                + image.getWidth() + Constants.padding, y
                + (Constants.rowHeight * index), screen.content
                .getContentWidth()
                - image.getWidth() - Constants.padding - 1, Constants.rowHeight - 1);

        g.setColor(0);
    }

    if (focused)
        Painter.drawSunkenBorder(g, x, y, screen.content.getContentWidth(),
                Constants.rowHeight * visibleCount);
    else
    {
        g.setColor(0);
        g.drawRect(x, y, screen.content.getContentWidth() - 1, (Constants.rowHeight * visibleCount) - 1);
    }

    textPainted = true;
}

public final boolean onKeyPress(KeyEvent keyEvent)
{
    boolean modified = false;
    int oldCursor = cursor;
    int oldTop = topIndex;
    
    switch (keyEvent.gameAction)
    {
    // LEFT moves up and RIGHT moves down. At the top edge the window scrolls by one row; it stays within
    // the range 0 to count-visibleCount.
    case Canvas.LEFT:
        cursor--;

        if (cursor < 0)
        {
            cursor = 0;
            topIndex--;

            if (topIndex < 0)
                topIndex = 0;
        }

        if (oldCursor != cursor || oldTop != topIndex)
            modified = true;
        break;
        
    case Canvas.RIGHT:
        cursor++;
        
        if (cursor >= visibleCount)
        {
            cursor = visibleCount - 1;
            topIndex++;
            
            // With count 10 and 3 rows the window can start no later than label 7, so RIGHT on the
            // last row there changes nothing and reports false.
            if (topIndex + visibleCount > count)
                topIndex = count - visibleCount;
        }
        
        if (oldCursor != cursor || oldTop != topIndex)
            modified = true;
        break;
    }
        
        return modified;
}

public final boolean onKeyRelease(KeyEvent keyEvent)
{
    boolean modified = false;

    switch (keyEvent.gameAction)
    {
    case Canvas.FIRE:
        if (!multi)
        {
            for (int index = 0; index < count; index++)
                checked[index] = false;

            // Single mode clears every check first, so exactly one stays set.
            checked[topIndex + cursor] = true;
        }
        else
            checked[topIndex + cursor] = !checked[topIndex + cursor];

        // The listener gets the absolute label index, not the row within the window.
        super.listener.trigger(new Integer(topIndex + cursor));
        Minuet.processRedraw(screen);
        modified = true;
        break;
    }
        
    return modified;
}

public final void reset()
{
    for (int index = 0; index < count; index++)
        checked[index] = initialChecked[index];

    topIndex = 0;
    cursor = 0;
}
}
