/*
 * Base for selectable items that report to a Listener and use the shared font. Subclasses define
 * reset to restore their starting state.
 */
package unnamed;

public abstract class TriggerItem extends Item
{
    public Listener listener;

    public TriggerItem(CanvasScreen screen, Listener listener, String text)
    {
        super(screen, text, Constants.getFont(), 0);
        this.listener = listener;
        selectable = true;
    }

    public abstract void reset();

    public final void setText(String text)
    {
        this.text = text;
    }
}
