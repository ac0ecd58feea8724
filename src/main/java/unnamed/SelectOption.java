/*
 * Models one option of an HTML select while the page is parsed, and gives its encoded pair when
 * the form is sent. Creating an option pushes it onto the parser's text handlers, so text read
 * before its closing tag goes to handleText and can become its title. A matched tag pops it off
 * again. An option counts in submission only while it is selected and both the select's name and
 * its own value are non-empty.
 */
package unnamed;

public final class SelectOption extends HtmlElement {

    public String value;
    public String title;
    public boolean selected;

    private SelectElement select;

    private boolean initiallySelected;

    /**
     * Registers itself with the element list on the parser so it is found later when the tag
     * is processed.
     */
    private SelectOption(final HtmlParser parser,
                         final SelectElement select, final boolean selected,
                         final String value, final String title) {
        super("option", parser);
        this.select = select;
        this.initiallySelected = selected;
        this.selected = selected;
        this.title = title;
        this.value = value;

        // This push must be balanced by the pop in matchesTag, or later text on the page would
        // keep setting this option's title.
        parser.textHandlers.push(this);
    }

    public final void handleText() {
        final String text;
        // Blank text keeps the title attribute, while any non-blank text replaces it.
        if (!StringUtil.hasContent(text = readValue())) {
            return;
        }

        title = text;
    }

    public final boolean matchesTag() {
        if (super.matchesTag()) {
            context.textHandlers.pop();
            return true;
        }
        return false;
    }

    public static HtmlElement create(final HtmlParser parser,
                                     final SelectElement select) {
        final String[] attributes = HtmlUtil
                .findAttributes(parser.xmlParser,
                        new String[]{"selected", "value", "title"});
        // Any non-null entry marks the option selected, whatever its value, so selected="" selects
        // it as well.
        final boolean selected = (attributes[0] != null);
        return new SelectOption(parser, select, selected, attributes[1], attributes[2]);
    }

    public final String getEncodedPair() {
        String text = null;
        // An unselected option, or one with an empty name or value, returns null, which leaves it
        // out of the form data.
        if (selected) {
            if ((select.name != null) && (value != null) && (select.name.length() > 0)
                    && (value.length() > 0)) {
                text = HtmlUtil.encodeComponent(select.name)
                        + "=" + HtmlUtil.encodeComponent(value);
            }
        }
        return text;
    }

    public final void resetSelection() {
        selected = initiallySelected;
    }

}
