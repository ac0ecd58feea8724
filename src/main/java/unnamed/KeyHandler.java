package unnamed;

/**
 * Takes key events. A press goes to onKeyPress first and, when that did not use it, to
 * onKeyAction; each returns true when the event was used.
 */
public interface KeyHandler {

    /**
     * Return true to keep the press from going on to onKeyAction.
     */
    boolean onKeyPress(KeyEvent event);

    boolean onKeyAction(KeyEvent event);

    boolean onKeyRelease(KeyEvent event);
}
