/*
 * An image input that submits its form when its image is activated, and reports zero click
 * coordinates in the query.
 */
package unnamed;

/**
 * An input element of image button type.
 * Triggering it calls on the form.
 */
public final class ImageButtonElement
extends InputElement implements Listener {
    private ImageItem image;
    private String imageSrc, alt;

    public ImageButtonElement(final HtmlParser c, final HtmlForm form, final String type, final String id, final String name, final String value, final String src, final String alt) {
        super(c, form, type, id, name, value, null, null, true);
        this.imageSrc = src;
        this.alt = alt;
        this.image = new ImageItem(c.document, this.imageSrc, this.alt);
        // The element registers itself as the image's listener, so activating the image reaches
        // trigger.
        this.image.setOnActivate(this);
    }

    public final void trigger(final Object source) {
        this.form.submit();
    }

    public final String toQueryPair() {
        // For the name "go" this gives "go.x=0&go.y=0&" followed by the pair built by
        // InputElement.
        return new StringBuffer().append(this.name).append(".x=0&").append(this.name).append(".y=0&").append(super.toQueryPair()).toString();
    }
}
