package unnamed;

/**
 * Listener for pointer interaction events on widgets.
 *
 * <p>Implementations receive pointer input events from the user interface.</p>
 */

public interface ResourceListener {

    /**
     * Handles a press event at the given screen coordinates.
     * @param pointerEvent the pointer event.
     */
    boolean dispatchPress(TextRange pointerEvent);


    /**
     * Handles a release event at the given screen coordinates.
     * @param pointerEvent the pointer event.
     */
    boolean dispatchRelease(TextRange pointerEvent);


    /**
     * Handles a drag event at the given screen coordinates.
     * @param pointerEvent the pointer event.
     */
    boolean dispatchDrag(TextRange pointerEvent);


    /**
     * Handles a pointer move event.
     * @param pointerEvent the pointer event.
     */
    boolean dispatchMove(TextRange pointerEvent);

    /**
     * Handles a gesture between two pointer positions.
     *
     * @param from the start point of the gesture
     * @param to the end point of the gesture
     */

    boolean dispatchGesture(TextRange from, TextRange to);


    /**
     * Handles a long hold event at the given screen coordinates.
     * @param pointerEvent the pointer event.
     */
    boolean dispatchHold(TextRange pointerEvent);
}
