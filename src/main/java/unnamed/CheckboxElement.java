/*
 * Wraps a checkbox input so its checked state lives both on the element and on the CheckboxItem
 * added to the document, and trigger toggles the two together.
 */
package unnamed;

import Main.Minuet;

/**
 * A checkbox input element.
 */
public final class CheckboxElement
extends InputElement implements Listener {

    public CheckboxElement(final HtmlParser c, final HtmlForm form, final String type, final String id, final String name, final String value, final boolean checked) {
        super(c, form, type, id, name, value, null, null, checked);
        final CheckboxItem checkbox = new CheckboxItem(c.document, this, this.title, true, checked);
        this.item = checkbox;
        c.document.content.addItem(checkbox);
    }

    public final void trigger(final Object source) {
        this.checked = !this.checked;
        ((CheckboxItem)this.item).checked = this.checked;
        // The screen is redrawn only when the item is currently visible.
        if (this.context.document.content.isItemVisible(this.item)) {
            Minuet.processRedraw(this.context.document);
        }
    }
}
