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
    public static HtmlElement create(HtmlParser pageParams) {
        String[] v = null;
        String url = null;
        if ((v = HtmlUtil.findAttributes(pageParams.xmlParser, new String[] { "name", "src" }))[0] != null && v[1] != null) {
            if ((url = pageParams.loader.resolveUrl(v[1])) != null) {
                pageParams.document.content.insertItem(new LinkItem(pageParams.document, v[0], url, pageParams.loader, Minuet.frameIcon, (Font)pageParams.font.peek(), ((Integer)pageParams.colors.peek()).intValue()));
            }
        }
        return null;
    }
    
}
