package unnamed;

public final class UnknownElement extends HtmlElement {

    private UnknownElement(FontHolder fh, String ename) {
	super(ename, fh);
    }

    public static HtmlElement create(FontHolder fh, String ename) {
	return new UnknownElement(fh, ename);
    }

}
