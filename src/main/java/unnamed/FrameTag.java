package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Font;

public final class FrameTag extends HtmlElement {

    private FrameTag() {
        super("frame", null);
    }

    /**
     * Adds a LinkItem straight to the page screen and always returns null, so the frame never
     * becomes a parsed element. Both name and src are required.
     */
    public static HtmlElement create(HtmlParser context) {
        String[] attrs = null;
        String url = null;
        // attrs holds name then src, in the order requested; a frame missing either adds nothing.
        if ((attrs = HtmlUtil.findAttributes(context.xmlParser, new String[] { "name", "src" }))[0] != null && attrs[1] != null) {
            // A src that resolves to null is skipped.
            if ((url = context.loader.resolveUrl(attrs[1])) != null) {
                // The font and colour are read from the tops of the parser stacks without popping
                // them.
                context.document.content.addItem(new LinkItem(context.document, attrs[0], url, context.loader, Minuet.frameIcon, (Font)context.font.peek(), ((Integer)context.colors.peek()).intValue()));
            }
        }
        return null;
    }
    
}
