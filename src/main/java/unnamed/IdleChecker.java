package unnamed;

import Main.Minuet;

public final class IdleChecker implements Runnable {
    // Only created by start().
    private IdleChecker() {
    }

    /**
     * Start the idle checker.
     */
    public static void start() {
        // Only the first call starts a thread; later calls do nothing.
        if (instance == null) {
            instance = new IdleChecker();
            Thread idleThread = new Thread(instance);
            idleThread.start();
        }
    }

    /**
     * Wait until it is time to go to idle mode.
     */
    public final void run() {
        try {
            // Runs until Config.isEnabled() turns false or the application is exiting.
            while (Config.isEnabled() && !Minuet.exiting) {
                // Sampled before sleeping so the decision after waking reflects activity at the
                // start of the period.
                int initNumLoading = Minuet.numPagesLoading;

                // Sleep briefly while pages are loading, longer otherwise.
                try {
                    if (initNumLoading > 0) {
                        // 10 s while pages load, 5 min otherwise.
                        Thread.sleep(10000);
                    } else {
                        Thread.sleep(300000);
                    }
                } catch (InterruptedException e) {
                }

                // Stop once no longer enabled.
                if (!Config.isEnabled()) {
                    return;
                }

                // If nothing was loading, take over the UI.
                if (initNumLoading <= 0
                        && aboutScreen != Minuet.getCurrScreen()
                        && !Minuet.paused) {
                    aboutScreen =
                            new KeyActivationForm(Resources.getString("L101"),
                                    AppInfo.getAboutText(), false);
                    Minuet.showNewScreen(aboutScreen);
                }
            }
        } catch (Error e) {
            // On an Error the loop ends, and since instance stays set, start() will not restart
            // the thread.
            AppInfo.collectGarbage();
        } catch (Exception e) {
        }
    }

    /** Single instance. */
    private static IdleChecker instance = null;

    /** The sleep screen. */
    private static KeyActivationForm aboutScreen = null;
}
