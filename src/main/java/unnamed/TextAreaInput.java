package unnamed;

/**
 * Textarea field. Rows and cols reach InputElement as unparsed strings.
 */
public final class TextAreaInput extends InputElement {

    public TextAreaInput(FontHolder config, HtmlForm p, String name, String value, String rows, String cols) {
        super(config, p, name, value, rows, cols, null, null, true);
    }
}
