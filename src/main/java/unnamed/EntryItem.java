package unnamed;

import javax.microedition.lcdui.Image;

/**
 * List entry that remembers its position; index -1 marks the parent-directory entry.
 */
public final class EntryItem extends Item
{
	/**
	 * Item index
	 */
	public int index;

	/**
	 * Create a view item
	 * @param owner Parent container
	 * @param itemIndex Item index
	 * @param itemLabel Item label
	 * @param itemIcon Item icon
	 * @param footerStyle Value for the selectable flag
	 */
	public EntryItem(CanvasScreen owner, int itemIndex, String itemLabel, Image itemIcon, boolean footerStyle)
	{
		//Create item with specified label
		super(owner, itemLabel, Constants.getFont(), 0);
		
		//Save item settings
		this.index = itemIndex;
		this.icon = itemIcon;
		this.selectable = footerStyle;
		this.textPainted = false;
	}
}
