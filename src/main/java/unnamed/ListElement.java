package unnamed;

public final class ListElement extends HtmlElement {

    // Not instantiated; only the factory method is used.
    private ListElement() {
        super(null, null);
    }

    /**
     * Only records the href on the config. No element is ever returned.
     */
    public static HtmlElement create(HtmlParser config) {
        String[] attrs = HtmlUtil.findAttributes(config.xmlParser, new String[]{"href"});
        if (HtmlUtil.isNonNull(attrs[0])) {
            config.loader.setBaseUrl(attrs[0]);
            return null;
        }
        return null;
    }
}
