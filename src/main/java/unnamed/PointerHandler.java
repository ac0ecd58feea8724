package unnamed;

/**
 * Takes pointer events on widgets.
 *
 * <p>Implementations receive pointer input events from the user interface.</p>
 */

public interface PointerHandler {

    /**
     * Handles a press event at the given screen coordinates.
     * @param pointerEvent the pointer event.
     */
    boolean dispatchPress(PointerEvent pointerEvent);


    /**
     * Handles a release event at the given screen coordinates.
     * @param pointerEvent the pointer event.
     */
    boolean dispatchRelease(PointerEvent pointerEvent);


    /**
     * Handles a drag event at the given screen coordinates.
     * @param pointerEvent the pointer event.
     */
    boolean dispatchDrag(PointerEvent pointerEvent);


    /**
     * Handles a pointer move event.
     * @param pointerEvent the pointer event.
     */
    boolean dispatchMove(PointerEvent pointerEvent);

    /**
     * Handles a gesture between two pointer positions.
     *
     * @param from the start point of the gesture
     * @param to the end point of the gesture
     */

    boolean dispatchGesture(PointerEvent from, PointerEvent to);


    /**
     * Handles a long hold event at the given screen coordinates.
     * @param pointerEvent the pointer event.
     */
    boolean dispatchHold(PointerEvent pointerEvent);
}
