package unnamed;

public final class StyleElement extends HtmlElement {

    private StyleElement(HtmlParser fh) {
	super("style", fh);
	fh.linkHandlers.push(this);
    }

    public boolean matchesTag() {
	if (super.matchesTag()) {
	    context.linkHandlers.pop();
	    return true;
	}
	return false;
    }

    public void execute() { }

    public static HtmlElement create(HtmlParser fh) { return new StyleElement(fh); }
}
