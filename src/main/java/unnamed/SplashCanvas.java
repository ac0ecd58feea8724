/*
 * Paints a splash image centred on a white screen, while a background thread started by the
 * constructor does the slow work. When the thread runs, Minuet.exiting chooses between two paths:
 * load data and start the browser, or save the settings, cookies and autofill data and then end
 * the MIDlet. The image is loaded as the object is created, which is why the constructor can throw
 * IOException.
 */
package unnamed;

import Main.Minuet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {

    // Variables declare for splash screen
    private Image splashImage = Image.createImage("/Res/splash.png");

    /**
     * The thread starts right away, so loading or shutdown can begin before the canvas is first
     * painted.
     */
    public SplashCanvas() throws IOException {
        // loads stuff in the other thread
        new Thread(this).start();
    }

    public final void paint(final Graphics g) {
        try {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, super.getWidth(), getHeight());
            int center_x = getWidth() / 2;
            int center_y = getHeight() / 2;
            g.drawImage(splashImage, center_x, center_y, Graphics.VCENTER | Graphics.HCENTER);
        } catch (Error error) {
            AppInfo.collectGarbage();
        } catch (Exception exception) {
        }
    }

    // the other thread
    public final void run() {
        if (!Minuet.exiting) {
            loadAndStart();
        } else {
            shutdown();
        }
    }

    private static void loadAndStart() {
        // do the time consuming stuff
        try {
            Minuet.loadData();
            Minuet.startMinuet();
        } catch (Error e) {
            AppInfo.collectGarbage();
        } catch (Exception e) {
        }

    }

    private void shutdown() {
        try {
            // The title changes between steps to show progress while the stores are saved.
            this.setTitle(Resources.getString("L4"));
            PageStore.saveConfig();
            this.setTitle(Resources.getString("L3"));
            CookieStore.flush();
            // closing the AutofillStore
            AutofillStore.flush();
            this.setTitle(Resources.getString("L2") + "!");
            // The pause keeps the last title visible for a second before the MIDlet closes.
            Thread.sleep(1000);
        } catch (Error e) {
            AppInfo.collectGarbage();
        } catch (Exception e) {
        } finally {
            // This runs even when saving throws, so the MIDlet is always destroyed.
            Minuet.getInstance().notifyDestroyed();
        }
    }

}
