package unnamed;

public final class UnknownElement extends HtmlElement {

    private UnknownElement(HtmlParser fh, String ename) {
	super(ename, fh);
    }

    public static HtmlElement create(HtmlParser fh, String ename) {
	return new UnknownElement(fh, ename);
    }

}
