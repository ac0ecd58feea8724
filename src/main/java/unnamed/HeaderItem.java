package unnamed;

import javax.microedition.lcdui.Font;

/**
 * a non-selectable header item.
 */

public final class HeaderItem extends Item {

    /**
     * Constructs a HeaderItem.
     *
     * @param inScreen the parent screen
     * @param newText the header text
     */
    public HeaderItem(final CanvasScreen inScreen, final String newText) {
        // Adds Font.STYLE_BOLD to the configured style. The header text is drawn in
        // color 0 and cannot be selected.
        super(inScreen, newText, Font.getFont(
                Constants.fontFace, Constants.fontStyle | Font.STYLE_BOLD, Config.fontSize), 0);
        backColor = Constants.colorSecondary;
        selectable = false;
    }
}
