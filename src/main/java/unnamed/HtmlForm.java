/*
 * Collects the controls found between a form's tags and turns their values into a page request.
 * create returns a real form when action is present, passes HtmlUtil.isValidUrl and resolves.
 * Otherwise it returns a placeholder that only pushes itself onto the parser's resolvers and
 * textHandlers stacks, ignores nested tags and text, and pops both stacks when its tag matches. A
 * real form's resolve files each input, select, button and textarea into its own Vector as the
 * parser meets them, while applyLabel and takeLabel pair labels with inputs. buildRequest joins
 * the stored controls' pairs into a GET URL or a POST body.
 */
package unnamed;

import Main.Minuet;

import java.util.Vector;

public final class HtmlForm extends HtmlElement {

    /**
     * The action is already resolved by create; id and method are the raw attributes, so either
     * may be null.
     */
    private HtmlForm(HtmlParser pageParams, String action, String id, String method) {
        super("form", pageParams);
        this.action = action;
        this.id = id;
        this.method = method;
        inputs = new Vector();
        selects = new Vector();
        buttons = new Vector();
        textAreas = new Vector();
        labels = new Vector();
        placeholder = false;
    }
    
    /**
     * Used when action is missing or unusable; it leaves the control Vectors unset, and resolve
     * and handleText return at once for it.
     */
    private HtmlForm(HtmlParser pageParams) {
        super("form", pageParams);
        placeholder = true;
        pageParams.resolvers.push(this);
        pageParams.textHandlers.push(this);
    }
    
    /**
     * Called for each tag opened inside the form and returns the element the parser should treat
     * as open, or null. Inputs are stored but give null, a label is returned without being stored
     * here, and a select, button or textarea is stored and returned only when its create call
     * succeeds, else null falls through to the end.
     */
    public final HtmlElement resolve() throws ParseException {
        if (placeholder) return null;
        HtmlElement element = null;
        String name = null;
        // An empty tag name yields null, so nothing is created for it.
        if (StringUtil.isEmpty(name = super.context.xmlParser.currentTag.toLowerCase())) return null;
        if (name.equals("input")) {
            InputElement input;
            if ((input = (InputElement)InputElement.createInput(super.context, this)) != null) inputs.addElement(input);
        } else if (name.equals("label")) {
            return LabelElement.create(super.context, this);
        } else if (name.equals("select")) {
            SelectElement select;
            if ((select = (SelectElement)SelectElement.parseSelect(super.context, this)) != null) {
                selects.addElement(select);
                return select;
            }
        } else if (name.equals("button")) {
            ButtonElement button;
            if ((button = (ButtonElement)ButtonElement.create(super.context, this)) != null) {
                buttons.addElement(button);
                return button;
            }
        } else if (name.equals("textarea")) {
            TextAreaTag textArea;
            if ((textArea = (TextAreaTag)TextAreaTag.create(super.context)) != null) {
                textAreas.addElement(textArea);
                return textArea;
            }
        } else element = HtmlElement.create(super.context);
        return element;
    }
    
    public final void handleText() {
        if (placeholder) return;
        super.handleText();
    }
    
    /**
     * A placeholder pops the two stacks it pushed in its constructor only when its own tag
     * matches, so every tag and text in between stays routed to it and is dropped.
     */
    public final boolean matchesTag() {
        if (super.matchesTag()) {
            if (placeholder) {
                super.context.resolvers.pop();
                super.context.textHandlers.pop();
            }
            return true;
        } else return false;
    }
    
    public static HtmlElement create(HtmlParser pageParams) {
        HtmlElement form = null;
        String[] v = null;
        String url = null;
        // v[0] is action, v[1] id and v[2] method; a missing action, an isValidUrl failure or a
        // null resolveUrl all end in the placeholder.
        if (((v = HtmlUtil.findAttributes(pageParams.xmlParser, new String[] { "action", "id", "method" }))[0] != null) && HtmlUtil.isValidUrl(v[0])) {
            if ((url = pageParams.loader.resolveUrl(v[0])) != null) {
                form = new HtmlForm(pageParams, url, v[1], v[2]);
            }
        }
        if (form == null) form = new HtmlForm(pageParams);
        return form;
    }
    
    public final void submit() {
        Minuet.showNewScreen(new LoadScreen(this));
    }
    
    /**
     * Clears the radios of the given group (name) so that a newly chosen one can be the only one
     * checked. It assumes each input of type "radio" is a SwitchItem.
     */
    public final void clearRadios(String group) {
        InputElement input;
        for (int i = 0, t = this.inputs.size(); i < t; i ++) {
            if ((input = (InputElement)this.inputs.elementAt(i)).type.equals("radio") && StringUtil.equalsNullable(input.name, group)) ((SwitchItem)input).setChecked(false);
        }
    }
    
    /**
     * A label whose inputName matches an input already stored sets that input's value at once, and
     * only the first match is used; otherwise the label is kept in labels so an input parsed later
     * can claim it through takeLabel.
     */
    public final void applyLabel(LabelElement data) {
        InputElement input;
        for (int i = 0, t = this.inputs.size(); i < t; i ++) {
            input = (InputElement)this.inputs.elementAt(i);
            if (input.name != null) {
                // The input name is lowercased before comparing, so inputName is expected to be
                // lowercase already.
                if (data.inputName != null && input.name.toLowerCase().equals(data.inputName)) {
                    input.setValue(data.text);
                    return;
                }
            } else {
                if (data.inputName != null && input.label != null && input.label.toLowerCase().equals(data.inputName)) {
                    input.setValue(data.text);
                    return;
                }
            }
        }
        this.labels.addElement(data);
    }
    
    /**
     * Returns and removes the first stored label that matches the input's lowercased name, or its
     * lowercased label when it has no name; null when none match. Each removal is followed by an
     * immediate return, so the loop never runs on after the Vector shrinks.
     */
    public final String takeLabel(InputElement input) {
        LabelElement item;
        for (int i = 0, t = this.labels.size(); i < t; i ++) {
            item = (LabelElement)this.labels.elementAt(i);
            if (input.name != null) {
                if (item.inputName != null && input.name.toLowerCase().equals(item.inputName)) {
                    this.labels.removeElement(item);
                    return item.text;
                }
            }
            else if (input.label != null && input.label.toLowerCase().equals(item.inputName)) {
                this.labels.removeElement(item);
                return item.text;
            }
        }
        return null;
    }
    
    /**
     * Puts inputs, selects and textareas back to their first values; buttons are left as they are.
     */
    public final void reset() {
        for (int i = 0, t = this.inputs.size(); i < t; i ++) {
            ((InputElement)this.inputs.elementAt(i)).reset();
        }
        for (int i = 0, t = this.selects.size(); i < t; i ++) {
            ((SelectElement)this.selects.elementAt(i)).resetOptions();
        }
        for (int i = 0, t = this.textAreas.size(); i < t; i ++) {
            ((TextAreaTag)this.textAreas.elementAt(i)).reset();
        }
    }
    
    /**
     * Joins pairs in a fixed order: inputs, then selects, then buttons, then textareas, each
     * non-null pair appended with &. Example: an input giving a=1 and a textarea giving t=x yield
     * a=1&t=x; with method post that string goes to PageLoader as a separate body, otherwise the
     * URL becomes action?a=1&t=x.
     */
    public final PageLoader buildRequest() {
        PageLoader loader = null;
        try {
            String q = null;
            String p = null;
            for (int i = 0, t = this.inputs.size(); i < t; i ++) {
                p = ((InputElement)this.inputs.elementAt(i)).toQueryPair();
                if (p != null) q = (q == null) ? p : q + "&" + p;
            }
            for (int i = 0, t = this.selects.size(); i < t; i ++) {
                p = ((SelectElement)this.selects.elementAt(i)).getSelectedValues();
                if (p != null) q = (q == null) ? p : q + "&" + p;
            }
            for (int i = 0, t = this.buttons.size(); i < t; i ++) {
                p = ((ButtonElement)this.buttons.elementAt(i)).encodeAsQuery();
                if (p != null) q = (q == null) ? p : q + "&" + p;
            }
            for (int i = 0, t = this.textAreas.size(); i < t; i ++) {
                p = ((TextAreaTag)this.textAreas.elementAt(i)).toQueryPair();
                if (p != null) q = (q == null) ? p : q + "&" + p;
            }
            // No pair at all means no request, so null is returned.
            if (q == null) return null;
            // The method check ignores case; a missing, empty or any other method falls back to
            // GET.
            if (!StringUtil.isEmpty(this.method) && this.method.toLowerCase().equals("post")) {
                loader = new PageLoader(this.id, this.action, q);
            } else loader = new PageLoader(this.id, this.action + "?" + q);
        } catch (Error e) {
            AppInfo.collectGarbage();
        } catch (Exception e) {}
        return loader;
    }
    
    /**
     * Absolute address produced by resolveUrl in create.
     */
    public String action;
    private Vector inputs;
    private Vector selects;
    private Vector buttons;
    private Vector textAreas;
    private Vector labels;
    public String id;
    public String method;
    /**
     * True for a form built without a usable action.
     */
    private boolean placeholder;
    
}
