/*
 * Base class for on-screen areas with a position, size, visibility flag and pointer routing. Its
 * key handlers return false, so subclasses override only the ones they need. attachChild() sets a
 * pointer handler to receive later events and makes this widget the owner's overlayHandler. While
 * that child is set, press, drag and gesture events go to it, and a release, move or hold reaches
 * it once and then detaches it.
 */
package unnamed;

public abstract class Widget implements KeyHandler, PointerHandler {

    public CanvasScreen owner;
    public int left;
    public int top;
    public int width;
    public int height;
    /**
     * 0 means shown and -1 hidden; isHidden() treats any negative value as hidden.
     */
    public int visibility;
    /**
     * Pointer handler that captures events after attachChild(); null when none is attached.
     */
    private PointerHandler child;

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

    public boolean onKeyPress(KeyEvent keyEvent) {
        return false;
    }

    public boolean onKeyAction(KeyEvent keyEvent) {
        return false;
    }

    public boolean onKeyRelease(KeyEvent keyEvent) {
        return false;
    }

    public boolean dispatchPress(PointerEvent position) {
        if (child != null) {
            return child.dispatchPress(position);
        }
        return false;
    }

    public boolean dispatchRelease(PointerEvent position) {
        PointerHandler storedChild;
        if (child != null) {
            storedChild = child;
            // Cleared before forwarding, so the release ends the capture even if the child throws,
            // while a child the handler attaches again stays set.
            child = null;
            return storedChild.dispatchRelease(position);
        }
        return false;
    }

    public boolean dispatchDrag(PointerEvent position) {
        if (child != null) {
            return child.dispatchDrag(position);
        }
        return false;
    }

    public boolean dispatchMove(PointerEvent position) {
        PointerHandler storedChild;
        if (child != null) {
            storedChild = child;
            child = null;
            return storedChild.dispatchMove(position);
        }
        return false;
    }

    public boolean dispatchGesture(PointerEvent start, PointerEvent end) {
        if (child != null) {
            return child.dispatchGesture(start, end);
        }
        return false;
    }

    public boolean dispatchHold(PointerEvent position) {
        PointerHandler storedChild;
        if (child != null) {
            storedChild = child;
            child = null;
            return storedChild.dispatchHold(position);
        }
        return false;
    }

    /**
     * The right and bottom edges are excluded: left 10 and width 20 accept x from 10 to 29.
     */
    public final boolean contains(PointerEvent position) {
        if ((position.x >= left) && (position.x < left + width) && (position.y >= top) && (position.y < top + height)) {
            return true;
        }
        return false;
    }

    /**
     * Returns a new event in this widget's coordinates, clamped inside it, and leaves the argument
     * unchanged. Example: left 10 and width 20 map x 5 to 0 and x 40 to 19.
     */
    public final PointerEvent toLocal(PointerEvent position) {
        position = new PointerEvent(position.x, position.y);
        position.x -= left;
        position.y -= top;
        if (position.x < 0) {
            position.x = 0;
        }
        if (position.y < 0) {
            position.y = 0;
        }
        if (position.x >= width) {
            position.x = width - 1;
        }
        if (position.y >= height) {
            position.y = height - 1;
        }
        return position;
    }

    public final void attachChild(PointerHandler child) {
        this.child = child;
        owner.overlayHandler = this;
    }
}
