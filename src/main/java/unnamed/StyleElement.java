/*
 * Represents a style element whose text content is discarded. It pushes itself as the parser's
 * text handler, ignores all text, and pops itself once the inherited matchesTag reports a match.
 */
package unnamed;

public final class StyleElement extends HtmlElement {

    private StyleElement(HtmlParser context) {
	super("style", context);
	context.textHandlers.push(this);
    }

    public boolean matchesTag() {
	if (super.matchesTag()) {
	    context.textHandlers.pop();
	    return true;
	}
	return false;
    }

    public void handleText() { }

    public static HtmlElement create(HtmlParser context) { return new StyleElement(context); }
}
