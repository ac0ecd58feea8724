package unnamed;

/**
 * Geometry, thumb arithmetic and pointer defaults shared by the scroll bars.
 */
public abstract class AbstractScrollBar implements PointerHandler {
    
    /** The list panel the bar belongs to. */
    public ListPanel host;

    /** The containing screen. */
    public CanvasScreen screen;

    /** X-origin of the bar in absolute coords. */
    public int originX;

    /** Y-origin of the bar in absolute coords. */
    public int originY;

    /** Width of the bar. */
    public int barWidth;

    /** Height of the bar. */
    public int barHeight;

    /** Length of the whole content along the bar. */
    public int contentLength;

    /** Length of the content shown at once. */
    public int viewLength;

    /**
     * How far the content is scrolled.
     */
    public int scrollPosition;

    /** Thickness of the bar, also the thumb's least length. */
    public int barThickness;


    /**
     * Constructs a scroll bar for a panel.
     *
     * @param listPanel the panel the bar belongs to
     */

    public AbstractScrollBar(final ListPanel listPanel) {
        // The screen is read from the panel once, at construction.
        host = listPanel;
        screen = listPanel.owner;
        // Everything starts at zero, so isScrollable() is false and contains() claims nothing
        // until contentLength exceeds viewLength.
        originX = 0;
        originY = 0;
        barWidth = 0;
        barHeight = 0;
        contentLength = 0;
        scrollPosition = 0;
        viewLength = 0;
        barThickness = 0;
    }


    /**
     * Sets the bar's origin position.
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

    public final void setBarSize(final int width, final int height) {
        // Only the drawn area changes here. contentLength and viewLength are set separately.
        barWidth = width;
        barHeight = height;
    }


    /**
     * Checks if the content can scroll.
     *
     * @return true if the content can scroll
     */

    public final boolean isScrollable() {
        // Scrolling is needed only when the content is longer than the view. With 5 visible and a
        // content of exactly 5, this is false.
        if (contentLength > viewLength) {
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

        // The thumb is proportional to the visible share: 5 visible of 20 gives 25 / 20 = 1
        // in integer math. A contentLength of 0 throws ArithmeticException, so call this only when
        // isScrollable() holds.
        thumbSize = viewLength * viewLength / contentLength;
        // Pointer devices get at least three times the minimum. With barThickness 4, the thumb is
        // at least 12 pixels there and at least 4 elsewhere.
        if (screen.hasPointerEvents()) {
            if (thumbSize < (barThickness * 3)) {
                thumbSize = barThickness * 3;
            }
        }
        else if (thumbSize < barThickness) {
            thumbSize = barThickness;
        }
        return thumbSize;
    }


    /**
     * Gets the scroll range.
     *
     * @return number of scrollable positions
     */

    public final int contentRange() {
        // Counts the possible first-visible positions: a content of 20 with 5 visible gives 16.
        return contentLength - viewLength + 1;
    }


    /**
     * Gets the thumb travel distance.
     *
     * @return thumb travel in pixels
     */

    public final int maxTravel() {
        // The track is viewLength - 2, less the thumb, plus one. With viewLength 100 and
        // contentLength 400, the thumb is 100 * 100 / 400 = 25, so the travel is 98 - 25 + 1 = 74.
        // At the last position, 300, thumbOffset() is 300 * 74 / 301 = 73.
        return (viewLength - 2) - thumbLength() + 1;
    }


    /**
     * Gets the thumb offset from the track start.
     *
     * @return thumb offset in pixels
     */

    public final int thumbOffset() {
        // Integer division truncates, so the offset rounds toward zero.
        return (scrollPosition * maxTravel() / contentRange());
    }


    /** {@inheritDoc} */

    public boolean dispatchPress(final PointerEvent pointerEvent) {
        // Returning false means the event is not consumed. Subclasses may override every handler
        // except dispatchDrag.
        return false;
    }


    /** {@inheritDoc} */

    public boolean dispatchRelease(final PointerEvent pointerEvent) {
        return false;
    }


    /** {@inheritDoc} */

    public final boolean dispatchDrag(final PointerEvent pointerEvent) {
        // Final, so no scroll bar ever consumes a drag.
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
     * Tests whether a pointer event lies within the bar while the content
     * can scroll.
     *
     * @param event the pointer event
     * @return true if the point is inside the region
     */
    public final boolean contains(final PointerEvent event) {
        // A bar whose content cannot scroll claims no pointer events, even ones inside its area.
        if (!isScrollable()) {
            return false;
        }

        // Left and top edges are inside; right and bottom edges are exclusive.
        if (event.x >= originX && event.y >= originY
                && event.x < (originX + barWidth)
                && event.y < (originY + barHeight)) {
            return true;
        }

        return false;
    }
}
