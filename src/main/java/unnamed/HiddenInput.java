package unnamed;

/**
 * A hidden input: it shows nothing and is always sent with its value.
 */
public final class HiddenInput extends InputElement {

    public HiddenInput(HtmlParser config, HtmlForm p, String type, String id, String name, String value) {
        super(config, p, type, id, name, value, null, null, true);
    }
}
