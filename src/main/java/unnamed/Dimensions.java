package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Geometry and scroll model for list-panels.
 */
public abstract class Dimensions implements PointerHandler {
    
    /** The container panel. */
    public ListPanel host;

    /** The containing screen. */
    public CanvasScreen screen;

    /** X-origin of the panel in absolute coords. */
    public int originX;

    /** Y-origin of the panel in absolute coords. */
    public int originY;

    /** Width of the viewport area. */
    public int viewWidth;

    /** Height of the viewport area. */
    public int viewHeight;

    /** Total number of items. */
    public int itemCount;

    /** Number of items visible at once. */
    public int visibleCount;

    /**
     * Length of the scrollable track.
     */
    public int trackLength;

    /** Minimum thumb size. */
    public int minThumbSize;


    /**
     * Constructs a Dimensions manager for a panel.
     *
     * @param listPanel the panel to manage
     */

    public Dimensions(final ListPanel listPanel) {
        host = listPanel;
        // The panel must also be a Widget; otherwise this cast throws ClassCastException.
        screen = ((Widget)listPanel).owner;
        originX = 0;
        originY = 0;
        viewWidth = 0;
        viewHeight = 0;
        itemCount = 0;
        trackLength = 0;
        visibleCount = 0;
        minThumbSize = 0;
    }


    /**
     * Sets the panel's origin position.
     *
     * @param xPos the x-coordinate
     * @param yPos the y-coordinate
     */

    public final void setOrigin(final int xPos, final int yPos) {
        originX = xPos;
        originY = yPos;
    }


    /**
     * Sets the viewport dimensions.
     *
     * @param width the width
     * @param height the height
     */

    public final void setViewSize(final int width, final int height) {
        viewWidth = width;
        viewHeight = height;
    }


    /**
     * Checks if this panel is scrollable.
     *
     * @return true if the panel is scrollable
     */

    public final boolean isScrollable() {
        // Scrolling is needed only when more items exist than fit. With 5 visible and exactly 5
        // items, this is false.
        if (itemCount > visibleCount) {
            return true;
        }
        return false;
    }


    /**
     * Gets the size of the scroll thumb.
     *
     * @return thumb size in pixels
     */

    public final int thumbLength() {
        int thumbSize;

        // The thumb is proportional to the visible share: 5 visible of 20 items gives 25 / 20 = 1
        // in integer math. An itemCount of 0 throws ArithmeticException, so call this only when
        // isScrollable() holds.
        thumbSize = visibleCount * visibleCount / itemCount;
        // Pointer devices get at least three times the minimum. With minThumbSize 4, the thumb is
        // at least 12 pixels there and at least 4 elsewhere.
        if (((Canvas)screen).hasPointerEvents()) {
            if (thumbSize < (minThumbSize * 3)) {
                thumbSize = minThumbSize * 3;
            }
        }
        else if (thumbSize < minThumbSize) {
            thumbSize = minThumbSize;
        }
        return thumbSize;
    }


    /**
     * Gets the scroll range.
     *
     * @return number of scrollable positions
     */

    public final int contentRange() {
        // Counts the possible first-visible positions: 20 items with 5 visible gives 16.
        return itemCount - visibleCount + 1;
    }


    /**
     * Gets the thumb travel distance.
     *
     * @return thumb travel in pixels
     */

    public final int maxTravel() {
        return (visibleCount - 2) - thumbLength() + 1;
    }


    /**
     * Gets the thumb offset from the track start.
     *
     * @return thumb offset in pixels
     */

    public final int thumbOffset() {
        // Integer division truncates, so the offset rounds toward zero.
        return (trackLength * maxTravel() / contentRange());
    }


    /** {@inheritDoc} */

    public boolean dispatchPress(final PointerEvent pointerEvent) {
        return false;
    }


    /** {@inheritDoc} */

    public boolean dispatchRelease(final PointerEvent pointerEvent) {
        return false;
    }


    /** {@inheritDoc} */

    public final boolean dispatchDrag(final PointerEvent pointerEvent) {
        return false;
    }


    /** {@inheritDoc} */

    public boolean dispatchMove(final PointerEvent pointerEvent) {
        return false;
    }


    /** {@inheritDoc} */

    public boolean dispatchGesture(final PointerEvent from, final PointerEvent to) {
        return false;
    }


    /** {@inheritDoc} */

    public boolean dispatchHold(final PointerEvent pointerEvent) {
        return false;
    }


    /**
     * Tests whether a pointer event lies within the panel's region while
     * the panel is scrollable.
     *
     * @param event the pointer event
     * @return true if the point is inside the region
     */
    public final boolean contains(final PointerEvent event) {
        // A panel that cannot scroll claims no pointer events, even ones inside its area.
        if (!isScrollable()) {
            return false;
        }

        // Left and top edges are inside; right and bottom edges are exclusive.
        if (event.x >= originX && event.y >= originY
                && event.x < (originX + viewWidth)
                && event.y < (originY + viewHeight)) {
            return true;
        }

        return false;
    }
}
