package unnamed;

import javax.microedition.lcdui.Image;

/**
 * List entry that remembers the number of the entry it stands for; entryIndex -1 marks the
 * parent-directory entry.
 */
public final class EntryItem extends Item
{
	/**
	 * Number of the entry the row stands for (not its position in the list, which is index)
	 */
	public int entryIndex;

	/**
	 * Create a view item
	 * @param owner Parent container
	 * @param entryIndex Number of the entry
	 * @param itemLabel Item label
	 * @param itemIcon Item icon
	 * @param selectable Value for the selectable flag
	 */
	public EntryItem(CanvasScreen owner, int entryIndex, String itemLabel, Image itemIcon, boolean selectable)
	{
		//Create item with specified label
		super(owner, itemLabel, Constants.getFont(), 0);
		
		//Save item settings
		this.entryIndex = entryIndex;
		// These inherited fields are set after super(), so they override whatever the Item
		// constructor left in them.
		this.icon = itemIcon;
		this.selectable = selectable;
		this.textPainted = false;
	}
}
