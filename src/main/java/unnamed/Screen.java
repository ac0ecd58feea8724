package unnamed;

import javax.microedition.lcdui.Command;

/**
 * application screen.
 */

public interface Screen {

    /**
     * Returns the title of the screen.
     *
     * @return screen name
     */

    String getTitle();


    /**
     * Builds the user interface.
     *
     * @return the built screen
     */

    Screen build();


    /**
     * Called when this screen is shown.
     */
    void onShow();


    /**
     * Called when this screen is hidden.
     */
    void onHide();


    /**
     * Handles a user command.
     *
     * @param command command to process
     */
    void handleCommand(Command command);


    /**
     * Returns whether this screen is used as a dialog.
     *
     * @return true if the screen is modal
     */
    boolean isModal();
}
