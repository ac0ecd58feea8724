package unnamed;

/**
 * A pointer position. PointerScheduler keeps the listener the position is handed to in listener.
 */
public final class PointerEvent {

    public int x;
    public int y;
    /**
     * press, drag and release each set this before the event is stored.
     */
    public PointerHandler listener;

    public PointerEvent(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
