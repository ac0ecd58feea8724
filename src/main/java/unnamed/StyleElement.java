package unnamed;

public final class StyleElement extends HtmlElement {

    private StyleElement(HtmlParser fh) {
	super("style", fh);
	fh.textHandlers.push(this);
    }

    public boolean matchesTag() {
	if (super.matchesTag()) {
	    context.textHandlers.pop();
	    return true;
	}
	return false;
    }

    public void execute() { }

    public static HtmlElement create(HtmlParser fh) { return new StyleElement(fh); }
}
