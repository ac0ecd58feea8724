/*
 * Models a textarea inside a form: the text between its tags becomes the starting value, the
 * closing tag adds an editable TextInputField to the page, and edits come back through trigger
 * into value, which toQueryPair encodes for the form's request.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public final class TextAreaTag extends HtmlElement implements Listener {
    
    private TextAreaTag(HtmlParser pageParams, String name) {
        super("textarea", pageParams);
        this.name = name;
        this.value = null;
    }
    
    public final void handleText() {
        String q = null;
        // Text that hasContent rejects leaves the earlier value in place.
        if (!StringUtil.hasContent(q = readValue())) return;
        this.value = q;
    }
    
    public final boolean matchesTag() {
        if (super.matchesTag()) {
            // The field accepts at most 1024 characters and starts from the value collected in
            // handleText, so handleText must run before the closing tag matches.
            this.textBox = new TextInputField(super.context.document, this, null, this.value, 1024, TextField.ANY, super.context.document.getWidth() / Constants.rowHeight / 2);
            super.context.document.content.addTextItem(this.textBox);
            return true;
        } else return false;
    }
    
    /**
     * The field is built with this tag passed in; when it reports back, its current value replaces
     * value, and other sources are ignored.
     */
    public final void trigger(Object src) {
        if (src instanceof TextInputField) {
            this.value = ((TextInputField)src).value;
        }
    }

    /**
     * Shows the first text again and sends it.
     */
    public final void reset() {
        // Before the closing tag no field exists, so there is nothing to reset.
        if (this.textBox == null) return;
        this.textBox.reset();
        this.value = this.textBox.value;
    }

    public static HtmlElement create(HtmlParser pageParams) {
        String[] v = null;
        // A textarea without a name is never created, so a form only stores ones it can send.
        if (StringUtil.isEmpty((v = HtmlUtil.findAttributes(pageParams.xmlParser, new String[] { "name" }))[0])) return null;
        else return new TextAreaTag(pageParams, v[0]);
    }
    
    public final String toQueryPair() {
        String str = null;
        // Example: name msg with an empty value gives msg=, so an empty box is still sent under
        // its name.
        if (StringUtil.isEmpty(this.name)) return null;
        if (!StringUtil.isEmpty(this.value)) str = HtmlUtil.encode(this.name) + "=" + HtmlUtil.encode(this.value);
        else str = HtmlUtil.encode(this.name) + "=";
        return str;
    }
    
    private String name;
    private String value;
    private TextInputField textBox;

}
