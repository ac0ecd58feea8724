package unnamed;

/**
 * Base for rectangular widgets. A child listener attached with attachChild() receives pointer
 * events until a release, move or hold ends the capture.
 */
public abstract class Widget implements EventFilter, ResourceListener {

    public CanvasScreen owner;
    public int left;
    public int top;
    public int width;
    public int height;
    /**
     * Negative means hidden; 0 means shown.
     */
    public int visibility;
    private ResourceListener child;

    public Widget(CanvasScreen owner, int left, int top, int width, int height) {
        this.owner = owner;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.visibility = 0;
        child = null;
    }

    public void setPosition(int x, int y) {
        left = x;
        top = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void hide() {
        visibility = -1;
    }

    public final void show() {
        visibility = 0;
    }

    public final boolean isHidden() {
        if (visibility < 0) {
            return true;
        }
        return false;
    }

    /**
     * Key events are not consumed unless a subclass overrides these.
     */
    public boolean accept(KeyEvent keyEvent) {
        return false;
    }

    public boolean reject(KeyEvent keyEvent) {
        return false;
    }

    public boolean matches(KeyEvent keyEvent) {
        return false;
    }

    /**
     * Press, drag and gesture keep the child attached; release, move and hold forward once and
     * detach it.
     */
    public boolean dispatchPress(TextRange position) {
        if (child != null) {
            return child.dispatchPress(position);
        }
        return false;
    }

    public boolean dispatchRelease(TextRange position) {
        ResourceListener storedChild;
        if (child != null) {
            // The child is cleared before the call, so a child attached during that call is kept.
            storedChild = child;
            child = null;
            return storedChild.dispatchRelease(position);
        }
        return false;
    }

    public boolean dispatchDrag(TextRange position) {
        if (child != null) {
            return child.dispatchDrag(position);
        }
        return false;
    }

    public boolean dispatchMove(TextRange position) {
        ResourceListener storedChild;
        if (child != null) {
            storedChild = child;
            child = null;
            return storedChild.dispatchMove(position);
        }
        return false;
    }

    public boolean dispatchGesture(TextRange start, TextRange end) {
        if (child != null) {
            return child.dispatchGesture(start, end);
        }
        return false;
    }

    public boolean dispatchHold(TextRange position) {
        ResourceListener storedChild;
        if (child != null) {
            storedChild = child;
            child = null;
            return storedChild.dispatchHold(position);
        }
        return false;
    }

    /**
     * rangeStart is x and rangeEnd is y. The right and bottom edges are excluded: left 10 and
     * width 20 accept x from 10 to 29.
     */
    public final boolean contains(TextRange position) {
        if ((position.rangeStart >= left) && (position.rangeStart < left + width) && (position.rangeEnd >= top) && (position.rangeEnd < top + height)) {
            return true;
        }
        return false;
    }

    /**
     * Works on a copy, clamped into the widget. Example: left 10, width 20, x 35 becomes 25 and
     * then 19. A zero width or height yields -1.
     */
    public final TextRange toLocal(TextRange position) {
        position = new TextRange(position.rangeStart, position.rangeEnd);
        position.rangeStart -= left;
        position.rangeEnd -= top;
        if (position.rangeStart < 0) {
            position.rangeStart = 0;
        }
        if (position.rangeEnd < 0) {
            position.rangeEnd = 0;
        }
        if (position.rangeStart >= width) {
            position.rangeStart = width - 1;
        }
        if (position.rangeEnd >= height) {
            position.rangeEnd = height - 1;
        }
        return position;
    }

    /**
     * Attaching also makes this widget the owner's overlayHandler.
     */
    public final void attachChild(ResourceListener child) {
        this.child = child;
        owner.overlayHandler = (Widget) this;
    }
}
