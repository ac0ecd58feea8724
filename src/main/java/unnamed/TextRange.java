package unnamed;

/**
 * A pointer position: rangeStart is x and rangeEnd is y. RequestScheduler keeps the listener the
 * position is handed to in node.
 */
public final class TextRange {

    public int rangeStart;
    public int rangeEnd;
    public ResourceListener node;

    public TextRange(int x, int y) {
        this.rangeStart = x;
        this.rangeEnd = y;
    }
}
