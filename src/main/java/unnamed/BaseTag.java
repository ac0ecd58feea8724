package unnamed;

public final class BaseTag extends HtmlElement {

    // Not instantiated; only the factory method is used.
    private BaseTag() {
        // Built with no name and no context, so it cannot act as an element.
        super(null, null);
    }

    /**
     * Only sets the page's base URL from href. No element is ever returned.
     */
    public static HtmlElement create(HtmlParser context) {
        String[] attrs = HtmlUtil.findAttributes(context.xmlParser, new String[]{"href"});
        // An absent href leaves the base URL unchanged. Both paths return null, so <base> never
        // becomes an element.
        if (HtmlUtil.isNonNull(attrs[0])) {
            context.loader.setBaseUrl(attrs[0]);
            return null;
        }
        return null;
    }
}
