/*
 * Runs the MIDlet lifecycle and holds the browser's shared state: device flags, icon images, load
 * and connection counters, and a stack of open screens that is also the tab list. startApp shows a
 * splash canvas. loadData probes image formats and loads the icons and stored settings, and
 * startMinuet pushes the first screens. Screens are pushed with showNewScreen, popped with
 * showLastScreenOrExit or showLastOrHomeScreen, and displayed by show. Commands, keys and pointer
 * events from a screen come back through the process methods to that screen's own handlers, and an
 * OutOfMemoryError there triggers a garbage collection.
 */
package Main;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.AppInfo;
import unnamed.CharsetUtil;
import unnamed.Config;
import unnamed.IdleChecker;
import unnamed.KeyActivationForm;
import unnamed.KeyEvent;
import unnamed.LanguageScreen;
import unnamed.LoadScreen;
import unnamed.PageLoader;
import unnamed.PageStore;
import unnamed.CategoryScreen;
import unnamed.PointerScheduler;
import unnamed.Resources;
import unnamed.Screen;
import unnamed.CanvasScreen;
import unnamed.CategoriesScreen;
import unnamed.SplashCanvas;
import unnamed.PointerEvent;
import unnamed.UrlScreen;

/**
 * The MIDlet. Everything the browser shares is static: the screen stack, which is also the list of
 * tabs, the device flags, the icons and the counters. Input that a screen receives comes back here
 * and is handed to the screen's own handlers.
 */
public final class Minuet extends MIDlet {

    public static String version = "1.1.2";
    public static String platform = System.getProperty("microedition.platform");
    public static SplashCanvas splash;
    public static boolean exiting = false;
    public static boolean paused = false;
    /**
     * True when the JSR-75 FileConnection version property is defined, whatever its value.
     */
    public static boolean supportFile = System.getProperty("microedition.io.file.FileConnection.version") != null;
    public static boolean supportsPen;
    public static boolean supportsColor = true;
    public static boolean supportsGif;
    public static boolean supportsJpeg;
    /**
     * getProperty may return null, so the platform is checked before indexOf.
     */
    public static boolean isPalmOS = platform != null && platform.indexOf("PalmOS") >= 0;
    public static boolean textInputMode = false;
    public static int numPagesLoading = 0;
    public static int totalConnOpened = 0;
    public static int totalConnClosed = 0;

    public static Image logo, logoSmallPurple, logoSmallRed, logoSmallOrange, logoSmallGreen, logoSmallBlue;
    public static Image lockIcon, frameIcon, imgIcon, brokenImgIcon, toFittedButton, toMaxSizeButton;
    public static Image folder, siteIcon, siteListIcon;
    public static Image checkboxSelectedButton, checkboxUnselectedButton, radioSelectedButton, radioUnselectedButton;

    /**
     * Set by loadData, so startMinuet must run after it to see the right value.
     */
    private static boolean firstRun;
    private static Minuet instance;
    private static Display display;
    /** The open screens, oldest first; the last one is the current screen. */
    private static final Vector screens = new Vector();
    /** The screen that got the last key press; only it gets the release. */
    private static CanvasScreen keyScreen;

    public Minuet() {
        // Kept so that the static exit can call notifyDestroyed on the running MIDlet.
        instance = this;
    }

    public static Minuet getInstance() {
        return instance;
    }

    protected void startApp() {
        paused = false;
        // startApp runs again after pauseApp; a set display means startup already happened, so
        // only the paused flag is cleared and no second splash is made.
        if (display != null) {
            return;
        }
        display = Display.getDisplay(this);
        // Replaces the default of true with the display's own answer.
        supportsColor = display.isColor();
        try {
            splash = new SplashCanvas();
            // Pointer support is read from the splash canvas, the first Canvas the MIDlet creates.
            supportsPen = splash.hasPointerEvents();
            display.setCurrent(splash);
        } catch (Exception e) {
            // Without a splash the MIDlet cannot go on, so it ends at once.
            notifyDestroyed();
        }
    }

    protected void pauseApp() {
        paused = true;
    }

    protected void destroyApp(boolean unconditional) {
        exiting = true;
    }

    /** Runs on the splash thread: the device probes, the icons and the stored settings. */
    public static void loadData() throws java.io.IOException {
        // A format counts as supported when the small probe resource decodes; any failure leaves
        // the flag false.
        supportsGif = canDecode("/Res/probe.gif");
        supportsJpeg = canDecode("/Res/probe.jpg");
        // Each createImage throws IOException for a missing resource, which leaves loadData at
        // once, so icons after a missing one stay null.
        logo = Image.createImage("/Res/logo.png");
        logoSmallPurple = Image.createImage("/Res/logoSmallPurple.png");
        logoSmallRed = Image.createImage("/Res/logoSmallRed.png");
        logoSmallOrange = Image.createImage("/Res/logoSmallOrange.png");
        logoSmallGreen = Image.createImage("/Res/logoSmallGreen.png");
        logoSmallBlue = Image.createImage("/Res/logoSmallBlue.png");
        lockIcon = Image.createImage("/Res/lockIcon.png");
        frameIcon = Image.createImage("/Res/frameIcon.png");
        imgIcon = Image.createImage("/Res/imgIcon.png");
        brokenImgIcon = Image.createImage("/Res/brokenImgIcon.png");
        toFittedButton = Image.createImage("/Res/toFittedButton.png");
        toMaxSizeButton = Image.createImage("/Res/toMaxSizeButton.png");
        folder = Image.createImage("/Res/folder.png");
        siteIcon = Image.createImage("/Res/siteIcon.png");
        siteListIcon = Image.createImage("/Res/siteListIcon.png");
        checkboxSelectedButton = Image.createImage("/Res/checkboxSelectedButton.png");
        checkboxUnselectedButton = Image.createImage("/Res/checkboxUnselectedButton.png");
        radioSelectedButton = Image.createImage("/Res/radioSelectedButton.png");
        radioUnselectedButton = Image.createImage("/Res/radioUnselectedButton.png");
        CharsetUtil.initSoftKeyMode();
        // A first run is one where no "Settings" record store exists yet.
        firstRun = !hasStore("Settings");
        PageStore.load();
    }

    private static boolean hasStore(String name) {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when the MIDlet owns no record store, which the loop guard
        // turns into false.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean canDecode(String resource) {
        try {
            return Image.createImage(resource) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The first screen, as the start page setting says; the language is asked on a first run, and
     * an expired trial shows the activation form (Activate and Exit only) over it, and the Home Page
     * loads only once the form is gone.
     */
    public static void startMinuet() {
        IdleChecker.start();
        boolean expired = Config.isTrialExpired();
        // Start page 0 opens category 0, 1 the category list, 2 the home page and any other value
        // the address screen. Later pushes sit above this one. For example, a first run with an
        // expired trial and start page 2 leaves the stack as home, language screen, activation
        // form, with the form on top.
        switch (Config.startPage) {
            case 0:
                showNewScreen(new CategoryScreen(0));
                break;
            case 1:
                showNewScreen(new CategoriesScreen());
                break;
            case 2:
                // The home page address is passed as both arguments of the PageLoader.
                LoadScreen home = new LoadScreen(new PageLoader(Config.homePage, Config.homePage));
                if (expired) {
                    // Not shown, so it loads nothing before the activation form lets a key through.
                    screens.addElement(home);
                } else {
                    showNewScreen(home);
                }
                break;
            default:
                showNewScreen(new UrlScreen(true));
        }
        if (firstRun) {
            showNewScreen(new LanguageScreen(true));
        }
        if (expired) {
            showNewScreen(new KeyActivationForm(Resources.getString("L101"), AppInfo.getAboutText(), true));
        }
    }

    /** The splash, shown again, saves everything and ends the MIDlet. */
    public static void exit() {
        // Other threads, such as the pointer worker, watch this flag to stop their loops.
        exiting = true;
        try {
            splash = new SplashCanvas();
            display.setCurrent(splash);
        } catch (Exception e) {
            instance.notifyDestroyed();
        }
    }

    public static void showNewScreen(Screen screen) {
        synchronized (screens) {
            // Removing first means a screen that is already open moves to the top instead of
            // appearing twice. For example, with A, B, C open, showNewScreen(A) leaves B, C, A.
            screens.removeElement(screen);
            screens.addElement(screen);
        }
        show(screen);
    }

    private static void show(Screen screen) {
        // A key pressed on the old screen must not have its release delivered after the switch, so
        // the release target is cleared.
        keyScreen = null;
        Screen current = getCurrScreen();
        if (current != null && current != screen) {
            current.onHide();
        }
        // build is called on every show, so each screen rebuilds its contents and commands here.
        display.setCurrent((Displayable) screen.build());
        screen.onShow();
    }

    public static void showLastScreenOrExit() {
        // When the dropped screen was the last one, the browser exits.
        Screen last = dropCurrent();
        if (last == null) {
            exit();
        } else {
            show(last);
        }
    }

    public static void showLastOrHomeScreen() {
        Screen last = dropCurrent();
        if (last == null) {
            // With no screen left, a new address screen is shown instead of exiting.
            showNewScreen(new UrlScreen(true));
        } else {
            show(last);
        }
    }

    /** Removes the current screen and returns the one under it, or null when none is left. */
    private static Screen dropCurrent() {
        synchronized (screens) {
            // On an empty stack nothing is removed and the result is null.
            if (!screens.isEmpty()) {
                screens.removeElementAt(screens.size() - 1);
            }
            return getCurrScreen();
        }
    }

    public static Screen[] getTabsList() {
        synchronized (screens) {
            // Callers get a copy, so they can walk the tabs without holding the lock.
            Screen[] list = new Screen[screens.size()];
            screens.copyInto(list);
            return list;
        }
    }

    public static void showScreen(int index) {
        // The index refers to the order from getTabsList, and the chosen tab moves to the top.
        showNewScreen((Screen) screens.elementAt(index));
    }

    public static void removeScreen(int index) {
        screens.removeElementAt(index);
    }

    public static boolean inTabsList(CanvasScreen screen) {
        return screens.contains(screen);
    }

    public static boolean isCurrentScreen(Screen screen) {
        return screen != null && screen == getCurrScreen();
    }

    public static Screen getCurrScreen() {
        synchronized (screens) {
            return screens.isEmpty() ? null : (Screen) screens.lastElement();
        }
    }

    /** Drops the oldest screen to free memory; true if one was dropped. */
    public static boolean freeBottomScreen() {
        synchronized (screens) {
            // The current screen is never dropped. For example, with A and B open, only A is
            // removed and B stays current.
            if (screens.size() < 2) {
                return false;
            }
            screens.removeElementAt(0);
        }
        AppInfo.collectGarbage();
        return true;
    }

    /**
     * Synchronized on the Minuet class, so two threads adjusting the count at once do not lose a
     * change.
     */
    public static synchronized void updateNumPagesLoading(int change) {
        numPagesLoading += change;
    }

    public static void processCommandAction(Command command, Displayable displayable, Screen screen) {
        try {
            screen.handleCommand(command);
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the command is dropped and memory is reclaimed instead of ending
            // the MIDlet.
            AppInfo.collectGarbage();
        }
    }

    public static void processRedraw(CanvasScreen screen) {
        // A screen that is not on the display is not updated or repainted.
        if (screen.isShown()) {
            screen.update();
            screen.repaint();
        }
    }

    public static void processKeyPressed(KeyEvent event, CanvasScreen screen) {
        // The screen is recorded before its handlers run, so the matching release reaches this
        // screen even if a handler fails.
        keyScreen = screen;
        try {
            // onKeyAction runs only when onKeyPress returned false.
            if (!screen.onKeyPress(event)) {
                screen.onKeyAction(event);
            }
        } catch (OutOfMemoryError e) {
            AppInfo.collectGarbage();
        }
    }

    public static void processKeyReleased(KeyEvent event, CanvasScreen screen) {
        // Releases for any other screen, or after a screen change cleared the target, are ignored.
        if (screen == keyScreen) {
            screen.onKeyRelease(event);
        }
    }

    /** A press is scheduled so that holding it becomes a long press; a drag and a release end it. */
    public static void processPointerPressed(PointerEvent point, CanvasScreen screen) {
        PointerScheduler.press(point, screen);
    }

    public static void processPointerReleased(PointerEvent point, CanvasScreen screen) {
        PointerScheduler.release(point, screen);
    }

    public static void processPointerDragged(PointerEvent point, CanvasScreen screen) {
        PointerScheduler.drag(point, screen);
    }
}
