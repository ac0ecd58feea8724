package unnamed;

import Main.Minuet;

/**
 * A form &lt;button&gt;. Its text is the caption of an ActionButton added when the end tag
 * matches; pressing it submits the form, or resets it when the type is "reset".
 */
public final class ButtonElement extends HtmlElement implements Listener {

    private ButtonElement(HtmlParser pageParams, HtmlForm form, String type, String name, String value) {
        super("button", pageParams);
        this.form = form;
        this.type = type;
        this.name = name;
        this.value = value;
    }

    /**
     * A missing type means "submit".
     */
    public static HtmlElement create(HtmlParser pageParams, HtmlForm form) {
        String[] v = HtmlUtil.findAttributes(pageParams.xmlParser, new String[] { "type", "name", "value" });
        // A missing type becomes "submit". The type is lowercased so that "RESET" acts as reset.
        // The name and value may remain null.
        if (StringUtil.isEmpty(v[0])) v[0] = "submit";
        return new ButtonElement(pageParams, form, v[0].toLowerCase(), v[1], v[2]);
    }

    public final void handleText() {
        String q = null;
        if (!StringUtil.hasContent(q = readValue())) return;
        // Runs are trimmed and joined with one space: "Go" and " now " give "Go now".
        this.caption = (this.caption == null) ? q.trim() : this.caption + " " + q.trim();
    }

    /**
     * With no text the value is the caption, else the default label of a submit or reset input.
     */
    public final boolean matchesTag() {
        if (super.matchesTag()) {
            // The value is used next. Failing that, the label is L8 for reset and L127 for every
            // other type.
            if (StringUtil.isEmpty(this.caption)) this.caption = !StringUtil.isEmpty(this.value) ? this.value : Resources.get(this.type.equals("reset") ? "L8" : "L127");
            // The button is added only when its end tag matches. An unclosed <button> never
            // appears.
            super.context.document.content.addItem(new ActionButton(super.context.document, this.caption, this));
            return true;
        } else return false;
    }

    /**
     * A "button" type does nothing, as no script runs.
     */
    public final void trigger(Object source) {
        if (this.type.equals("reset")) {
            this.form.reset();
            // Redrawn so the reset values appear at once.
            Minuet.processRedraw(super.context.document);
        } else if (!this.type.equals("button")) {
            // Set before submit(), so this button's pair is included when the form encodes itself.
            this.pressed = true;
            this.form.submit();
        }
    }

    /**
     * Only the pressed button with a name is sent ("name=value"), and only once.
     */
    public final String encodeAsQuery() {
        String str = null;
        if (this.pressed && !StringUtil.isEmpty(this.name)) {
            // An empty value still sends the name, as "name=".
            if (!StringUtil.isEmpty(this.value)) str = HtmlUtil.urlEncode(this.name) + "=" + HtmlUtil.urlEncode(this.value);
            else str = HtmlUtil.urlEncode(this.name) + "=";
        }
        // Cleared on every call, so a press is sent at most once and any later encoding leaves the
        // button out.
        this.pressed = false;
        return str;
    }

    private HtmlForm form;
    private String type;
    private String name;
    private String value;
    private String caption;
    private boolean pressed;

}
