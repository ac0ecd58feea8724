package unnamed;

public final class ListElement extends HtmlElement {

    /**
     * Only records the href on the config. No element is ever returned.
     */
    public static HtmlElement create(FontHolder config) {
        String[] attrs = HtmlUtil.findColumns(config.xmlParser, new String[]{"href"});
        if (HtmlUtil.isNonNull(attrs[0])) {
            config.config.setHref(attrs[0]);
            return null;
        }
        return null;
    }
}
