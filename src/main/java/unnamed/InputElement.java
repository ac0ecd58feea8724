package unnamed;

public class InputElement extends HtmlElement {
    /**
     * Constructor.
     * @param parser - The parser reading the tag.
     * @param form - The form that contains this input.
     * @param type - The type attribute.
     * @param formElemId - The id attribute.
     * @param name - The name attribute.
     * @param value - The value attribute.
     * @param maxLengthString - The maxlength attribute.
     * @param title - The title attribute.
     * @param checked - The checked attribute.
     */
    public InputElement(HtmlParser parser, HtmlForm form, String type,
            String formElemId, String name, String value,
            String maxLengthString, String title, boolean checked) {
        super("input", parser);
        this.form = form;
        this.type = type;
        this.id = formElemId;
        this.name = name;
        this.defaultValue = value;
        this.value = value;
        this.maxLength = maxLengthString;
        this.title = title;
        this.defaultChecked = checked;
        this.checked = checked;
        if (StringUtil.isEmpty(this.title)) {
            // With no title attribute, the form supplies a label for this input.
            this.title = form.takeLabel(this);
        }
    }

    /**
     * Factory.
     * @param parser - The parser reading the tag.
     * @param form - The form that contains this input.
     * @return An instance of InputElement or a subclass.
     */
    public static HtmlElement createInput(HtmlParser parser,
            HtmlForm form) {
        // The order of these names fixes the indices used below: 0 type, 1 name, 2 value, 3
        // maxlength, 4 title, 5 checked, 6 id, 7 src, 8 alt.
        String[] attributes =
                HtmlUtil.findAttributes(parser.xmlParser,
                new String[] { "type",
                "name",
                "value",
                "maxlength",
                "title",
                "checked",
                "id",
                "src",
                "alt" });

        // A missing type defaults to "text"; other types are compared in lowercase.
        if (StringUtil.isEmpty(attributes[0])) {
            attributes[0] = "text";
        } else {
            attributes[0] = attributes[0].toLowerCase();
        }

        if (attributes[0].equals("text") || attributes[0].equals("password")) {
            // Text field or password.
            return new TextInputTag(parser, form, attributes[0],
                    attributes[6], attributes[1], attributes[2], attributes[3],
                    attributes[4]);
        } else if (attributes[0].equals("hidden")) {
            // Hidden.
            return new HiddenInput(parser, form, attributes[0],
                    attributes[6], attributes[1], attributes[2]);
        } else if (attributes[0].equals("submit")) {
            // Prompt.
            return new PromptItem(parser, form, attributes[0], attributes[6], attributes[1],
                    attributes[2]);
        } else if (attributes[0].equals("radio")) {
            // Radio button.
            if (attributes[5] != null) {
                // Presence of the checked attribute, whatever its value, means checked.
                return new SwitchItem(parser, form, attributes[0],
                        attributes[6], attributes[1], attributes[2], true);
            } else {
                return new SwitchItem(parser, form, attributes[0],
                        attributes[6], attributes[1], attributes[2], false);
            }
        } else if (attributes[0].equals("checkbox")) {
            // Checkbox.
            if (attributes[5] != null) {
                return new CheckboxElement(parser, form, attributes[0],
                        attributes[6], attributes[1], attributes[2], true);
            } else {
                return new CheckboxElement(parser, form, attributes[0],
                        attributes[6], attributes[1], attributes[2], false);
            }
        } else if (attributes[0].equals("reset")) {
            // Reset.
            String resetLabel = attributes[2];
            if (StringUtil.isEmpty(resetLabel)) {
                // A reset button with no value gets the L8 resource string as its label.
                resetLabel = Resources.getString("L8");
            }
            return new ResetButtonElement(parser, form, attributes[0], resetLabel);
        } else if (attributes[0].equals("image")) {
            // Image button.
            String fullPath = null;
            if (attributes[7] != null) {
                fullPath = parser.loader.resolveUrl(attributes[7]);
            }
            // An image input without a resolvable src produces no element.
            if (StringUtil.hasContent(fullPath)) {
                return new ImageButtonElement(parser, form, attributes[0],
                        attributes[6], attributes[1], attributes[2], fullPath,
                        attributes[8]);
            } else {
                return null;
            }
        } else {
            // Other types are not handled.
            return null;
        }
    }

    /**
     * Convert this input into a query pair as submitted with GET/POST.
     * @return - A String in the form name=value, or null.
     */
    public String toQueryPair() {
        String result = null;

        // Only checked inputs with a name are submitted; an empty value gives "name=".
        if (this.checked && !StringUtil.isEmpty(this.name)) {
            if (!StringUtil.isEmpty(this.value)) {
                result =  HtmlUtil.urlEncode(this.name) + "="
                        + HtmlUtil.urlEncode(this.value);
            } else {
                result = HtmlUtil.urlEncode(this.name) + "=";
            }
        }
        // A PromptItem is cleared once serialized, so only the pressed submit button is sent, and
        // only once.
        if (this instanceof PromptItem) {
            this.checked = false;
        }
        return result;
    }

    /**
     * Set the text displayed in the input item.
     * @param text - The new text.
     */
    public final void setValue(String text) {
        if (this.item != null) {
            this.item.setText(text);
        }
    }

    /**
     * Reset the input item.
     */
    public final void reset() {
        // Restores the values from construction, then resets the UI item when one exists.
        this.value = this.defaultValue;
        this.checked = this.defaultChecked;
        if (this.item != null) {
            this.item.reset();
        }
        // A text field shows its first text again (an autofilled one too): send what it shows.
        if (this.item instanceof TextInputField) this.value = ((TextInputField)this.item).value;
    }

    /** The initial value. */
    private String defaultValue;

    /** The initial check value. */
    private boolean defaultChecked;

    /** Displayed UI item. */
    public TriggerItem item;

    /** The form. */
    public HtmlForm form;

    /** The label. */
    public String label;

    /** Is it checked? (checkbox or radio) */
    public boolean checked;

    /** The id attribute. */
    public String id;

    /** The type attribute. */
    public String type;

    /** The name attribute. */
    public String name;

    /** The value attribute. */
    public String value;

    /** The maxlength attribute. */
    public String maxLength;

    /** The title attribute. */
    public String title;

    /** Extra data. */
    public String extraData;
}
