package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Font;

public final class ImageTag extends HtmlElement {

    /**
     * Adds an ImageElement straight to the page screen and always returns null, so the image never
     * becomes a parsed element. Both name and src are required.
     */
    public static HtmlElement create(FontHolder pageParams) {
        String[] v = null;
        String url = null;
        if ((v = HtmlUtil.parseAttributes(pageParams.tag, new String[] { "name", "src" }))[0] != null && v[1] != null) {
            if ((url = pageParams.resolver.resolveUrl(v[1])) != null) {
                pageParams.page.screen.add(new ImageElement(pageParams.page, v[0], url, pageParams.resolver, Minuet.frameIcon, (Font)pageParams.fontSource.get(), ((Integer)pageParams.intSource.get()).intValue()));
            }
        }
        return null;
    }
    
}
