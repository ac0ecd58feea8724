package unnamed;

import Main.Minuet;

/**
 * A reset button input element. Triggering
 * it resets the form and redraws
 * the screen.
 */
public final class ResetButtonElement
extends InputElement implements Listener {

    public ResetButtonElement(final HtmlParser c, final HtmlForm form, final String name, final String alt) {
        // A button has no value, id or checked state. Only the name and the alt text used as its
        // caption are set.
        super(c, form, name, null, null, alt, null, null, false);
        // The button reports to this element, so pressing it calls trigger.
        final ActionButton button = new ActionButton(c.document, alt, this);
        c.document.content.addItem(button);
    }

    public final void trigger(final Object source) {
        this.form.reset();
        Minuet.processRedraw(this.context.document);
    }

    /**
     * A reset button adds no pair to the query.
     */
    public final String toQueryPair() {
        return null;
    }
}
