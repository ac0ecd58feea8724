package unnamed;

import Main.Minuet;

// represents an HTML <input> element which is radio
public final class SwitchItem extends InputElement implements Listener
{
public SwitchItem(HtmlParser parser, HtmlForm form, String type, String id, String name,
        String value, boolean selected)
{
    // value is passed both as the value and as the title.
    super(parser, form, type, id, name, value, null, value, selected);
    item = new CheckboxItem(parser.document, this, title, false, selected);
    parser.document.content.addItem(item);
}

/**
 * Clicking a radio that is already checked does nothing. Otherwise its group is cleared
 * first, so only this radio ends up checked.
 */
public final void trigger(Object param)
{
    if (checked)
        return;

    form.clearRadios(name);
    checked = true;
    ((CheckboxItem) item).checked = true;      
    Minuet.processRedraw(context.document);  
}

/**
 * Keeps the input state and the checkbox widget the same, without a redraw.
 */
public final void setChecked(boolean check)
{
    this.checked = check;
    ((CheckboxItem) item).checked = check;   
}
}
