/*
 * Represents one extra row of a multi-row item. It copies the parent's font, colours, icon and
 * selectability, takes index parent.index + depth, and links itself in after the item
 * parent.getLastItem() returns. Row height and all key events go to the parent unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemPart
extends Item
{
	public Item parent;
	private int depth;

	public ItemPart(CanvasScreen screen, Item parent, String text, int depth)
	{
		super(screen, text, parent.font, parent.textColor);
		this.depth = depth;
		this.parent = parent;
		super.icon = this.parent.icon;
		super.backColor = this.parent.backColor;
		super.index = this.parent.index + depth;
		super.selectable = this.parent.selectable;
		parent.getLastItem().next = this;
	}//ItemPart

	public final int getRowHeight()
	{
		return parent.getRowHeight();
	}//getRowHeight

	public final void paintText(Graphics graphics, int x, int dy, boolean selected)
	{
		// Moving dy up by depth rows lets the parent draw from its own first row, so this part
		// shows its own slice of the parent's text; depth 2 moves it up two row heights.
		parent.paintText(graphics, x, dy - (depth * Constants.rowHeight), selected);
	}//paintText

	public final void paintBackground(Graphics graphics, int x, int dy, boolean selected)
	{
		parent.paintBackground(graphics, x, dy - (depth * Constants.rowHeight), selected);
	}//paintBackground

	public final boolean onKeyPress(KeyEvent event)
	{
		return parent.onKeyPress(event);
	}//onKeyPress

	public final boolean onKeyAction(KeyEvent event)
	{
		return parent.onKeyAction(event);
	}//onKeyAction

	public final boolean onKeyRelease(KeyEvent event)
	{
		return parent.onKeyRelease(event);
	}//onKeyRelease
}//ItemPart
