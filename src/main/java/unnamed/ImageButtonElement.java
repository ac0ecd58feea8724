package unnamed;

/**
 * An input element of image button type.
 * Triggering it calls on the form.
 */
public final class ImageButtonElement
extends InputElement implements Listener {
    private ImageItem image;
    private String imageSrc, mapName;

    public ImageButtonElement(final HtmlParser c, final HtmlForm form, final String name, final String value, final String id, final String label, final String href, final String mapName) {
        // Passes checked as true.
        super(c, form, name, value, id, label, null, null, true);
        this.imageSrc = href;
        this.mapName = mapName;
        this.image = new ImageItem(c.document, this.imageSrc, this.mapName);
        this.image.setOnActivate(this);
    }

    public final void trigger(final Object source) {
        this.form.submit();
    }

    public final String toQueryPair() {
        // For the name "go", this is "go.x=0&go.y=0&" followed by the base default value.
        return new StringBuffer().append(this.name).append(".x=0&").append(this.name).append(".y=0&").append(super.toQueryPair()).toString();
    }
}
