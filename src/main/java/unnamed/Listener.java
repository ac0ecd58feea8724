package unnamed;

/** Listener interface */
public interface Listener
{
  /** Indicates that a trigger event has occurred. */
  public void trigger(Object obj);
}
