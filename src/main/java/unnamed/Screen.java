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
     * Returns whether this screen is one of the tabs (a page or the file browser): such a screen
     * may take the full screen, keeps a footer and is listed by the Tabs screen.
     *
     * @return true if the screen is a tab
     */
    boolean isModal();
}
