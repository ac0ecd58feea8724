/*
 * Turns an HTML select into a form control: parseSelect reads the multiple, name and size
 * attributes, and the new element pushes itself onto the parser's resolvers so option tags inside
 * it become SelectOptions it collects. On its own closing tag it pops itself and, if it has
 * options, builds a CheckboxList pop-up from their titles and selected flags and adds it to the
 * document. The pop-up reports choices through trigger with an option index, which updates the
 * selected flags. getSelectedValues joins the encoded pairs of the options for submission, and
 * resetOptions restores the initial selection in both the options and the pop-up.
 */
package unnamed;

import java.util.Vector;

public final class SelectElement extends HtmlElement implements Listener {

    public String name;
    public boolean multiple;
    public int size;
    private Vector options;
    private CheckboxList popup;

    private SelectElement(HtmlParser parser, HtmlForm form, boolean multiple, String name, int size) {
        super("select", parser);
        this.name = name;
        this.multiple = multiple;
        this.size = size;
        this.options = new Vector();
        // Pushed here and popped in matchesTag, so every tag until the closing select is resolved
        // by this element.
        parser.resolvers.push(this);
    }

    public final HtmlElement resolve() throws ParseException {
        String t = super.context.xmlParser.currentTag.toLowerCase();
        HtmlElement e = null;
        if (t != null && t.equals("option")) {
            SelectOption opt = (SelectOption) SelectOption.create(super.context, this);
            if (opt != null) {
                this.options.addElement(opt);
                e = opt;
            }
        }
        // Any tag other than a usable option falls back to the generic element factory.
        if (e == null) {
            e = HtmlElement.create(super.context);
        }
        return e;
    }

    public final boolean matchesTag() {
        boolean m = super.matchesTag();
        if (m) {
            super.context.resolvers.pop();
            int n = this.options.size();
            // A select with no options gets no pop-up and adds nothing to the document.
            if (n > 0) {
                String[] names = new String[n];
                boolean[] sel = new boolean[n];
                for (int i = 0; i < n; i++) {
                    SelectOption opt = (SelectOption) this.options.elementAt(i);
                    names[i] = opt.title;
                    sel[i] = opt.selected;
                }
                this.popup = new CheckboxList(super.context.document, this, null, this.multiple, n, this.size, names, sel);
                super.context.document.content.addItemGroup(this.popup);
            }
        }
        return m;
    }

    public static HtmlElement parseSelect(HtmlParser parser, HtmlForm form) {
        String[] attrs = HtmlUtil.findAttributes(parser.xmlParser, new String[]{"multiple", "name", "size"});
        // The name is required; a missing or empty name makes parseSelect return null.
        if (!StringUtil.isEmpty(attrs[1])) {
            // Size defaults to 1 when the attribute is missing or not a number, since parseInt
            // throws NumberFormatException for both; size="4" gives 4 and size="x" gives 1.
            int size = 1;
            try {
                size = Integer.parseInt(attrs[2]);
            } catch (NumberFormatException e) {
            }
            // Only the presence of the multiple attribute counts, not its value.
            if (attrs[0] != null) {
                return new SelectElement(parser, form, true, attrs[1], size);
            }
            return new SelectElement(parser, form, false, attrs[1], size);
        }
        return null;
    }

    /**
     * Returns null when no option gives a pair; two pairs p and q give "p&q".
     */
    public final String getSelectedValues() {
        String q = null;
        int n = this.options.size();
        for (int i = 0; i < n; i++) {
            SelectOption opt = (SelectOption) this.options.elementAt(i);
            String s = opt.getEncodedPair();
            if (s != null) {
                if (q == null) {
                    q = s;
                } else {
                    q = q + "&" + s;
                }
            }
        }
        return q;
    }

    public final void trigger(Object data) {
        // The index follows the order in options, the same order as the names array handed to the
        // pop-up.
        int idx = ((Integer) data).intValue();
        SelectOption opt = (SelectOption) this.options.elementAt(idx);
        // A single select clears every option first, so exactly one stays selected.
        if (!this.multiple) {
            int n = this.options.size();
            for (int i = 0; i < n; i++) {
                ((SelectOption) this.options.elementAt(i)).selected = false;
            }
            opt.selected = true;
            return;
        }
        // A multiple select flips only the chosen option.
        opt.selected = !opt.selected;
    }

    public final void resetOptions() {
        int n = this.options.size();
        for (int i = 0; i < n; i++) {
            ((SelectOption) this.options.elementAt(i)).resetSelection();
        }
        // The pop-up shows the first choice again too.
        if (this.popup != null) {
            this.popup.reset();
        }
    }
}
