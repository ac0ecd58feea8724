package unnamed;

/**
 * A hidden input: it shows nothing and is always sent with its value.
 */
public final class HiddenInput extends InputElement {

    public HiddenInput(HtmlParser parser, HtmlForm form, String type, String id, String name, String value) {
        // The two null arguments and the final true are passed as they stand for every hidden
        // input.
        super(parser, form, type, id, name, value, null, null, true);
    }
}
