package unnamed;

/**
 * A script element. Its content
 * is skipped and nothing is
 * rendered.
 */
public final class ScriptElement extends HtmlElement {
    private ScriptElement(final HtmlParser c) {
        super("script", c);
        // Consumes tokens up to the closing tag so script text never renders. handleText does
        // nothing.
        c.xmlParser.skipUntil("</script>");
    }

    public final void handleText() {
    }

    public static HtmlElement create(final HtmlParser c) {
        return new ScriptElement(c);
    }
}
