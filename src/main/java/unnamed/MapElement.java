package unnamed;

import Main.Minuet;

import java.util.Vector;

/**
 * HTML element for creating an image map. The areas inside 
 * the map are collected and can be selected and visited.
 */
public final class MapElement extends HtmlElement {
	/** all areas of this map */
	private Vector areas;
	
	/** name of this map */
	public String name;
	
	/** index of the selected area */
	private int selectedIndex;

	private MapElement(HtmlParser context, String id, String name) {
		super("map", context);
		this.name = name;
		this.areas = new Vector();
		// Registers as a resolver, so the following tags go to resolve() until matchesTag() pops
		// it at the closing tag.
		context.resolvers.push(this);
		// start at the beginning
		selectedIndex = 0;
	}
	
	/**
	 * Analyze the map content. Areas are added to an internal list,
	 * other elements are created and returned.
	 */
	public final HtmlElement resolve() throws ParseException {
		// find out what the tag is about
		String tagname = super.context.xmlParser.currentTag.toLowerCase();
		HtmlElement result = null;
		// image area !!!
		if (tagname != null && tagname.equals("area")) {
			// Each area records its list position, which setSelectedArea() uses as the selection
			// index; an area that fails to parse gets no index.
			ImageArea area = (ImageArea)ImageArea.create(super.context);
			if (area != null) {
				area.index = areas.size();
				areas.addElement(area);
			}
		// non-area element 
		} else {
			result = HtmlElement.create(super.context);
		}
		// only non-area elements can be returned
		return result;
	}
	
	/** the map has a begin and an end tag, the <MAP> is followed by <AREA>s */
	public final boolean matchesTag() {
		if (super.matchesTag()) {
			super.context.resolvers.pop();
			return true;
		} else {
			return false;
		}
	}
	
	public static HtmlElement create(HtmlParser context) {
		String[] attr = HtmlUtil.findAttributes(context.xmlParser, new String[] {"id", "name"});
		MapElement map = new MapElement(context, attr[0], attr[1]);
		// map name is important for image usemap="#map.name"
		context.addMap(map);
		return map;
	}
	
	/**
	 * The current image area that has been newly selected or
	 * reselected to be visited on the next GO key press.
	 * @return Returns the region that will send the next click
	 */
	public final ImageArea getSelected() {
		ImageArea area = null;
		synchronized (this) {
			// Returns null on an empty map.
			if (selectedIndex < areas.size()) {
				area = (ImageArea) areas.elementAt(selectedIndex);
			}
		}
		return area;
	}
	
	/**
	 * Flip the index to the previous content region
	 */
	public final void selectPrevious() {
		synchronized (this) {
			selectedIndex--;
			if (selectedIndex < 0) {
				// Wraps to the last area, or stays 0 on an empty map.
				selectedIndex = Math.max(areas.size() - 1, 0);
			}
		}
	}
	
	/**
	 * Flip the index to the next content region
	 */
	public final void selectNext() {
		synchronized (this) {
			selectedIndex++;
			if (selectedIndex >= areas.size()) {
				selectedIndex = 0;
			}
		}
	}

	/**
	 * Navigate to the selected area's URL.
	 */
	public final void openSelected() {
		try {
			ImageArea area = getSelected();
			// On an empty map getSelected() is null; the resulting exception is caught and nothing
			// opens.
			PageLoader loader = new PageLoader(area.href, area.href);
			Minuet.showNewScreen(new LoadScreen(loader));
		} catch (Error err) {
			AppInfo.collectGarbage();
		} catch (Exception exc) {
			// ignore
		}
	}
	
	/**
	 * Provides the area that contains a point of content
	 * @param x distance from left of the map image in pixels
	 * @param y distance from top of the map image in pixels
	 * @return the area that contains this point
	 */
	public final ImageArea findArea(int x, int y) {
		// Where areas overlap, the first one in document order wins.
		for (int i = 0; i < areas.size(); i++) {
			ImageArea area = (ImageArea) areas.elementAt(i);
			if (area.containsPoint(x, y)) {
				return area;
			}
		}
		return null;
	}
	
	/**
	 * Make an area selected
	 * @param area the area to be marked as selected
	 */
	public final void setSelectedArea(ImageArea area) {
		this.selectedIndex = area.index;
	}
}
