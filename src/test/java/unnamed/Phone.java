package unnamed;

import Main.Minuet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Test helper, loaded in the phone with the test (see PhoneRunner): drives screens the way a user
 * does (menu commands, keys) and serves pages from 127.0.0.1.
 */
public final class Phone {

    private Phone() {
    }

    /** Waits for the start screen, answering the first-run language question with OK. */
    public static void start() throws Exception {
        waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(Minuet.getCurrScreen() instanceof LanguageScreen);
            }
        });
        // The language question is shown on the first run.
        choose((LanguageScreen) Minuet.getCurrScreen(), "OK");
        waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(!(Minuet.getCurrScreen() instanceof LanguageScreen));
            }
        });
    }

    public static Screen current() {
        return Minuet.getCurrScreen();
    }

    /** Waits up to ten seconds for the condition to answer true. */
    public static void waitFor(Callable condition) throws Exception {
        // The condition is polled every 50 ms and fails after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        // A null answer counts as false.
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    /** Waits until the current screen is of the given class and returns it. */
    public static Screen waitForScreen(final Class type) throws Exception {
        waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(type.isInstance(Minuet.getCurrScreen()));
            }
        });
        return Minuet.getCurrScreen();
    }

    /**
     * What a new start reads (PageStore.load, from Minuet.loadData), once the phone has shown the
     * screen it was given: a screen still being shown may read the store while it reloads.
     */
    public static void restart() throws Exception {
        settle();
        PageStore.load();
    }

    /** Chooses the menu command with this label on the screen, as the user does. */
    public static void choose(Displayable screen, String label) throws Exception {
        Command command = command(screen, label);
        if (command == null) {
            // A missing command fails the test with its label and screen, instead of doing
            // nothing.
            throw new AssertionError("no command " + label + " on " + screen);
        }
        ((CommandListener) screen).commandAction(command, screen);
    }

    /** The screen's command with this label, read from the host's list of its commands. */
    public static Command command(Displayable screen, String label) throws Exception {
        List commands = commands(screen);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.get(i);
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    /** The labels of all the screen's commands, sorted. */
    public static List labels(Displayable screen) throws Exception {
        List labels = new ArrayList();
        List commands = commands(screen);
        for (int i = 0; i < commands.size(); i++) {
            labels.add(((Command) commands.get(i)).getLabel());
        }
        Collections.sort(labels);
        return labels;
    }

    private static List commands(Displayable screen) throws Exception {
        // Events still queued may add or remove commands, so they are run first.
        settle();
        // The commands are read from the host's ui object, so only those it lists at this moment
        // count.
        Field field = Displayable.class.getDeclaredField("ui");
        field.setAccessible(true);
        Vector shown = (Vector) call(field.get(screen), "getCommandsUI");
        List commands = new ArrayList();
        for (int i = 0; i < shown.size(); i++) {
            commands.add(call(shown.elementAt(i), "getCommand"));
        }
        return commands;
    }

    /** Waits until the host's event thread has run what the program handed it so far. */
    public static void settle() throws Exception {
        final Object done = new Object();
        // The lock is taken before queuing so the notify can't come before the wait starts.
        synchronized (done) {
            // callSerially runs after the events queued before it, so the notify means those have
            // all run.
            Display.getDisplay(Minuet.getInstance()).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            // After 10 seconds this returns without an error.
            done.wait(10000);
        }
    }

    private static Object call(Object target, String method) throws Exception {
        Method m = target.getClass().getMethod(method, new Class[0]);
        // The host object's class may not be public, so access is opened.
        m.setAccessible(true);
        return m.invoke(target, new Object[0]);
    }

    /**
     * Presses and releases the key of a game action (Canvas.FIRE, UP, DOWN, ...); as on the phone,
     * the release goes to the screen shown by then.
     */
    public static void press(CanvasScreen screen, int gameAction) {
        int code = screen.getKeyCode(gameAction);
        screen.keyPressed(code);
        // The release goes to whatever screen is current now; if that is not a CanvasScreen, no
        // release is sent.
        if (current() instanceof CanvasScreen) {
            ((CanvasScreen) current()).keyReleased(code);
        }
    }

    /** The texts of the rows the screen shows. */
    public static List texts(CanvasScreen screen) {
        List list = new ArrayList();
        // getItem answers null past the last row, which ends the loop.
        for (int i = 0; screen.content.getItem(i) != null; i++) {
            list.add(screen.content.getItem(i).text);
        }
        return list;
    }

    /** Moves the focus to the first row whose text contains the given text. */
    public static Item focus(CanvasScreen screen, String text) {
        for (int i = 0; screen.content.getItem(i) != null; i++) {
            Item item = screen.content.getItem(i);
            // Rows with no text are skipped, and the first match wins.
            if (item.text != null && item.text.indexOf(text) >= 0) {
                screen.content.setFocus(i);
                return item;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(screen));
    }

    /** A web server on 127.0.0.1 with any free port; stop it with server.stop(0). */
    public static HttpServer serve(String path, HttpHandler handler) throws IOException {
        // Port 0 takes any free port; a backlog of 0 leaves the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, handler);
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Answers a request with a status, a content type and a body. */
    public static void reply(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // With HttpServer an empty body gives length 0, which means chunked encoding rather than
        // an empty fixed length.
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        // Closing the body ends the exchange.
        out.close();
    }
}
