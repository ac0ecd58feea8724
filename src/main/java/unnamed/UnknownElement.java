/*
 * Wraps any tag under its given name as a plain HtmlElement with no behavior of its own.
 */
package unnamed;

public final class UnknownElement extends HtmlElement {

    private UnknownElement(HtmlParser context, String name) {
	super(name, context);
    }

    public static HtmlElement create(HtmlParser context, String name) {
	return new UnknownElement(context, name);
    }

}
