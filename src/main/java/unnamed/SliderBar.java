package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical scrollbar item that either drags its thumb to scroll the container or pages the
 * container when pressed above or below the thumb.
 */
public final class SliderBar extends AbstractScrollBar {
    private boolean dragging;
    /**
     * Both bounds stay -1 whenever no thumb drag is in progress.
     */
    private int dragStart;      // thumb-drag-range min (item-local y)
    private int dragEnd;        // thumb-drag-range max (item-local y)
    private boolean pagingBack;
    private boolean thumbGrabbed;
    private boolean pagingForward;

    public SliderBar(ListPanel container, int x, int y, int width,
                     int height, int contentLength, int viewLength, int scrollPosition) {
        super(container);
        this.originX = x;
        this.originY = y;
        this.barWidth = width;
        this.barHeight = height;
        this.contentLength = contentLength;
        this.viewLength = viewLength;
        this.scrollPosition = scrollPosition;
        this.barThickness = width;

        this.dragging = false;
        this.dragStart = -1;
        this.dragEnd = -1;
        this.pagingBack = false;
        this.thumbGrabbed = false;
        this.pagingForward = false;
    }

    public final boolean paint(Graphics g) {
        // Bail when not visible
        if (!isScrollable()) return false;
        int x = originX, y = originY, width = barWidth, height = barHeight;
        int cachedWidth = barThickness;

        // Fill body background
        g.setColor(Constants.colorSecondary);
        // Inset by one pixel on each side so the raised border drawn last keeps its outer ring.
        g.fillRect(x + 1, y + 1, width - 2, height - 2);

        // Region-tint: above thumb solid black when at start, below thumb solid black when at end
        if (pagingBack) {
            g.setColor(0x000000);
            // Height equals thumbOffset(), so the tint ends exactly where the thumb begins.
            g.fillRect(x + 1, y + 1, cachedWidth - 2, thumbOffset());
        } else if (pagingForward) {
            g.setColor(0x000000);
            // Starts one pixel past the thumb's end and stops one pixel above the bottom border.
            g.fillRect(x + 1, y + thumbOffset() + thumbLength() + 1,
                    cachedWidth - 2,
                    height - thumbOffset() - thumbLength() - 2);
        }

        // Thumb — solid black with sunken edge when pressed, thumb colour + raised edge otherwise
        if (thumbGrabbed) {
            g.setColor(0x000000);
            g.fillRect(x + 2, y + thumbOffset() + 2,
                    cachedWidth - 4, thumbLength() - 2);
            Painter.drawSunkenBorder(g, x + 1, y + thumbOffset() + 1,
                    cachedWidth - 2, thumbLength());
        } else {
            g.setColor(Constants.colorTertiary);
            g.fillRect(x + 2, y + thumbOffset() + 2,
                    cachedWidth - 4, thumbLength() - 2);
            Painter.drawRaisedBorder(g, x + 1, y + thumbOffset() + 1,
                    cachedWidth - 2, thumbLength());
        }

        // Outer track border
        Painter.drawRaisedBorder(g, x, y, width, height);
        return true;
    }

    public final boolean dispatchPress(PointerEvent e) {
        // Claims drag ownership before any region test, so page presses are routed to this item as
        // well.
        host.attachChild(this);
        PointerEvent local = host.toLocal(e);
        int region = regionOf(local);
        if (region == 0) {
            // Press on thumb: begin drag with thumb visually pressed
            if (dragging || pagingBack || pagingForward) return false;
            thumbGrabbed = true;
            dragging = true;
            // dragStart is the pointer y that corresponds to thumb offset 0, keeping the grab point
            // fixed under the finger; for example, a press at y 40 with the thumb at 30 gives 10.
            dragStart = local.y - thumbOffset();
            // Continuing the example, a maxTravel() of 50 gives 60, so the pointer can move the
            // thumb through the whole span and no further.
            dragEnd = dragStart + maxTravel();
            return true;
        }
        // Page up / down
        if (region < 0) {
            // Only one page flag is set per press, which matches the if / else-if order in paint.
            pagingBack = true;
            host.pageUp();
        } else {
            pagingForward = true;
            host.pageDown();
        }
        return true;
    }

    public final boolean dispatchGesture(PointerEvent from, PointerEvent to) {
        host.attachChild(this);
        PointerEvent local = host.toLocal(to);
        // Ownership is claimed even when no drag started, so page presses still swallow their drag
        // events.
        if (!dragging) return false;
        int y = local.y;
        // Clamping keeps the value passed to applyPosition within 0..maxTravel().
        if (y < dragStart) y = dragStart;
        if (y > dragEnd) y = dragEnd;
        applyPosition(y - dragStart);
        return true;
    }

    /**
     * dispatchRelease, dispatchMove and dispatchHold all return the slider to the same idle state,
     * so any way a gesture ends clears the drag and both page tints.
     */
    public final boolean dispatchRelease(PointerEvent e) {
        dragging = false;
        dragStart = -1;
        dragEnd = -1;
        pagingBack = false;
        thumbGrabbed = false;
        pagingForward = false;
        return true;
    }

    public final boolean dispatchMove(PointerEvent e) {
        dragging = false;
        dragStart = -1;
        dragEnd = -1;
        pagingBack = false;
        thumbGrabbed = false;
        pagingForward = false;
        return true;
    }

    public final boolean dispatchHold(PointerEvent e) {
        dragging = false;
        dragStart = -1;
        dragEnd = -1;
        pagingBack = false;
        thumbGrabbed = false;
        pagingForward = false;
        return true;
    }

    private void applyPosition(int v) {
        // v is current thumb offset (0 .. maxTravel()); convert to scroll
        // scroll == v * contentRange() / maxTravel()
        host.scrollTo(v * contentRange() / maxTravel());
    }

    /**
     * Which thumb region did the press fall in?
     *
     * @return -1 above thumb (page up), 0 on thumb, +1 below thumb (page down).
     */
    private int regionOf(PointerEvent e) {
        int offset = thumbOffset();
        int len = thumbLength();
        // Boundaries are half-open: y equal to offset is on the thumb, and y equal to offset plus
        // len is below it.
        if (e.y < offset) return -1;
        if (e.y < offset + len) return 0;
        return 1;
    }
}
