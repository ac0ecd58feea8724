package unnamed;

import Main.Minuet;

// represents an HTML <input> element which is radio
public final class SwitchItem extends InputElement implements Listener
{
public SwitchItem(FontHolder fontrefs, HtmlForm form, String name, String value, String type,
        String segment, boolean selected)
{
    // segment is passed both as the segment and as the label.
    super(fontrefs, form, name, value, type, segment, null, segment, selected);
    item = new CheckboxItem(fontrefs.screen, this, label, false, selected);
    fontrefs.screen.display.add((CheckboxItem) item);
}

/**
 * Clicking a radio that is already checked does nothing. Otherwise the whole form is cleared
 * first, so only this radio ends up checked.
 */
public final void trigger(Object param)
{
    if (checked)
        return;

    form.clearRadios();
    checked = true;
    ((CheckboxItem) item).checked = true;      
    Minuet.processRedraw(context.screen);  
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
