/*
 * Horizontal scroll bar for an ImageItem that turns pointer input into owner.scrollX. A press on
 * the thumb starts a drag. A press on either side of it pages back or forward and shows that side
 * darkened. Drags then move the thumb within its travel, and a release, move or hold clears all of
 * this state. Each thumb position is scaled onto the content range by moveThumb.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar extends AbstractScrollBar {
    private ImageItem owner;

    private boolean dragging;

    private int dragStart;

    private int dragEnd;

    private boolean pagingBack;

    private boolean thumbGrabbed;

    private boolean pagingForward;

    public ScrollBar(ImageItem owner, int x, int y, int width,
            int height, int contentLength, int viewLength, int scrollPosition) {
        super(owner.screen.content);
        this.owner = owner;
        this.originX = x;
        this.originY = y;
        this.barWidth = width;
        this.barHeight = height;
        this.contentLength = contentLength;
        this.viewLength = viewLength;
        this.scrollPosition = scrollPosition;
        // The thumb spans the full bar height.
        barThickness = height;
        dragging = false;
        dragStart = -1;
        dragEnd = -1;
        pagingBack = false;
        thumbGrabbed = false;
        pagingForward = false;
    }

    public final boolean paint(Graphics g) {
        // Nothing is drawn, and false is returned, when the content does not need scrolling.
        if (!isScrollable())
            return false;
        int x = originX, y = originY, width = barWidth, height = barHeight;
        int thickness = barThickness;
        g.setColor(Constants.colorSecondary);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        if (pagingBack) {
            g.setColor(0);
            g.fillRect(x + 1, y + 1, thumbOffset(), thickness - 2);
        } else if (pagingForward) {
            g.setColor(0);
            g
                    .fillRect(x + thumbOffset() + thumbLength() + 1, y + 1, width
                            - thumbOffset() - thumbLength() - 2, thickness - 2);
        }

        if (thumbGrabbed) {
            g.setColor(0);
            g
                    .fillRect(x + thumbOffset() + 2, y + 2, thumbLength() - 2,
                            thickness - 4);
            Painter.drawSunkenBorder(g, x + thumbOffset() + 1, y + 1, thumbLength(),
                    thickness - 2);
        } else {
            g.setColor(Constants.colorTertiary);
            g
                    .fillRect(x + thumbOffset() + 2, y + 2, thumbLength() - 2,
                            thickness - 4);
            Painter.drawRaisedBorder(g, x + thumbOffset() + 1, y + 1, thumbLength(),
                    thickness - 2);
        }
        Painter.drawRaisedBorder(g, x, y, width, height);
        return true;
    }

    public final boolean dispatchPress(PointerEvent pointer) {
        int target;
        host.attachChild(this);
        PointerEvent local = host.toLocal(pointer);
        // The pointer is taken through host.toLocal before hit testing, so the thumb offsets and
        // pointer x are compared in the same coordinates.
        if (hitTest(local) == 0) {
            // A press that comes while a drag or page is already active is refused.
            if (!dragging && !pagingBack && !(pagingForward)) {
                thumbGrabbed = true;
                dragging = true;
                // dragStart is the pointer x at which the thumb would sit at offset 0, which keeps
                // the grab point under the finger. With the thumb at 20, a press at 25 and
                // maxTravel 80, dragStart is 5 and dragEnd 85, so moving to 50 calls
                // moveThumb(45).
                dragStart = local.x - thumbOffset();
                dragEnd = dragStart + maxTravel();
                return true;
            } else {
                return false;
            }
        } else if (hitTest(local) < 0) {
            pagingBack = true;
            // Paging steps back by viewLength from the current thumb offset, stopping at 0.
            target = (thumbOffset() - viewLength);
            if ((target < 0)) {
                target = 0;
            }
            moveThumb(target);
            return true;
        } else {
            pagingForward = true;
            target = thumbOffset() + viewLength;
            if ((target > maxTravel())) {
                target = maxTravel();
            }
            moveThumb(target);
            return true;
        }
    }

    public final boolean dispatchGesture(PointerEvent from, PointerEvent to) {
        host.attachChild(this);
        PointerEvent local = host.toLocal(to);
        if (dragging) {

            int pos = local.x;
            // Pointer x is clamped to the drag range, so the offset passed on stays between 0 and
            // maxTravel.
            if (pos < dragStart) {
                pos = dragStart;
            }
            if (pos > dragEnd) {
                pos = dragEnd;
            }
            moveThumb(pos - dragStart);
            return true;
        }
        return false;
    }

    public final boolean dispatchRelease(PointerEvent pointer) {
        dragging = false;
        dragStart = -1;
        dragEnd = -1;
        pagingBack = false;
        thumbGrabbed = false;
        pagingForward = false;
        return true;
    }

    public final boolean dispatchMove(PointerEvent pointer) {
        dragging = false;
        dragStart = -1;
        dragEnd = -1;
        pagingBack = false;
        thumbGrabbed = false;
        pagingForward = false;
        return true;
    }

    public final boolean dispatchHold(PointerEvent pointer) {
        dragging = false;
        dragStart = -1;
        dragEnd = -1;
        pagingBack = false;
        thumbGrabbed = false;
        pagingForward = false;
        return true;
    }

    /**
     * Returns -1 left of the thumb, 0 on it and 1 to its right.
     */
    private int hitTest(PointerEvent pointer) {
        int offset = thumbOffset();
        int length = thumbLength();
        if (pointer.x < offset)
            return -1;
        if (pointer.x < offset + length)
            return 0;
        return 1;
    }

    private void moveThumb(int offset) {

        // Multiplying before dividing keeps the precision: offset 40, contentRange 300 and
        // maxTravel 80 give scrollX -150. Offset 0 gives 0, and full travel gives -contentRange.
        owner.scrollX = -(offset * contentRange() / maxTravel());
    }
}
