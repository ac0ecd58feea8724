/*
 * Drives the phone's file browser end to end against a real folder under the user's home
 * directory, which the phone lists as the root "try/". Before each test that folder is rebuilt
 * with one subfolder and two files, and every tab but the first is closed. Each test then reaches
 * the browser through the address screen's Go To and Files commands. Tests move between screens by
 * choosing commands or firing focused rows, and they check results by polling the listed rows and
 * the files on disk, because listings, page loads and saves finish on other threads. The saving
 * test serves its page and PNG from a local HTTP server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The file browser (address screen, Files) over MicroEmulator's file root "try/" made here. */
@RunWith(PhoneRunner.class)
public class FileTest {

    /**
     * The host folder behind the phone's /try/ path; tests compare the existence and lengths of
     * its files with what the browser lists and saves.
     */
    private File root;

    @Before
    public void makeRoot() throws Exception {
        // The folder is deleted and rebuilt before every test, so saved files, new folders and
        // deletions from one test never carry into the next.
        root = new File(System.getProperty("user.home"), ".microemulator/filesystem/try");
        delete(root);
        // mkdirs also creates root itself, so the two writes below have a folder to write into.
        new File(root, "sub").mkdirs();
        write("b.txt", "Hello text");
        write("my page.html", "<html><body><p>Spaced name</p></body></html>");
        // Leftover tabs are removed from the last one down, with the length read again each round,
        // so every index passed is valid; the first tab is kept and shown so browse() finds Go To
        // on the current screen.
        while (Minuet.getTabsList().length > 1) {
            Minuet.removeScreen(Minuet.getTabsList().length - 1);
        }
        Minuet.showScreen(0);
    }

    @Test
    public void listsRootsEntersAndLeavesFolders() throws Exception {
        // At "/" the roots view lists try/ as a folder row; entering it turns the bracketed path
        // row into [/try/].
        FileBrowser browser = browse("/");
        see(browser, "try/");
        open(browser, "try/");
        see(browser, "[/try/]");
        see(browser, "sub/");
        // File rows carry their size in parentheses, taken here from the file on disk so the
        // expectation follows whatever makeRoot wrote.
        see(browser, "my page.html (" + new File(root, "my page.html").length() + ")");
        open(browser, "sub/");
        see(browser, "[/try/sub/]");
        // Parent Dir climbs one level per FIRE, from /try/sub/ to /try/ and then to the roots
        // view, after which Config.currentPath is "/".
        open(browser, "(Parent Dir)");
        see(browser, "[/try/]");
        open(browser, "(Parent Dir)");
        see(browser, "try/");
        assertEquals("/", Config.currentPath);
    }

    @Test
    public void opensHtmlAndTextFilesAsPages() throws Exception {
        String[] names = {"my page.html", "b.txt"};
        String[] texts = {"Spaced name", "Hello text"};
        for (int i = 0; i < names.length; i++) {
            FileBrowser browser = browse("/try/");
            // Rows are matched by content, so the name followed by " (" finds the file row without
            // knowing its size.
            open(browser, names[i] + " (");
            LoadScreen page = (LoadScreen) Phone.waitForScreen(LoadScreen.class);
            seePart(page, texts[i]);
            // An .html and a .txt file both open as a LoadScreen; Refresh is waited for before
            // Back, so the page has finished loading before the next round opens a new browser.
            hasCommand(page, "Refresh");
            choose(page, "Back");
        }
    }

    @Test
    public void savesAPageAndAnImage() throws Exception {
        // A black 600 by 30 PNG encoded in memory; its byte count is the length the saved image
        // file must reach.
        final byte[] png = picture(600, 30);
        String page = "<html><body><p>Saved page</p><img src=\"wide.png\"></body></html>";
        HttpServer server = serve(page, png);
        try {
            // The file names are later looked up in root, so the current folder is set to /try/
            // before the page is opened and saved.
            Config.currentPath = "/try/";
            choose((CanvasScreen) Phone.current(), "Go To");
            UrlScreen url = (UrlScreen) Phone.waitForScreen(UrlScreen.class);
            type(url, Phone.url(server, "/site.html"));
            choose(url, "Open");
            final LoadScreen shown = (LoadScreen) Phone.waitForScreen(LoadScreen.class);
            seePart(shown, "Saved page");

            // The first Save writes the page; the test waits to be back on the LoadScreen before
            // it touches the image.
            choose(saveScreen(shown), "Save");
            Phone.waitForScreen(LoadScreen.class);

            // Row 1 is the img element; it is focused only once it is an ImageItem that has
            // finished loading, and FIRE on it then opens ImageOptionsScreen.
            Phone.waitFor(new Callable() {
                public Object call() {
                    return Boolean.valueOf(shown.content.getItem(1) instanceof ImageItem
                        && ((ImageItem) shown.content.getItem(1)).loaded);
                }
            });
            shown.content.setFocus(1);
            Phone.press(shown, Canvas.FIRE);
            ImageOptionsScreen image = (ImageOptionsScreen) Phone.waitForScreen(ImageOptionsScreen.class);
            open(image, "Save to File");
            choose(image, "OK");
            choose((SaveFileScreen) Phone.waitForScreen(SaveFileScreen.class), "Save");
            // Both files are polled by length because the saves finish off the test thread; the
            // page's string length equals its byte length because the page is ASCII.
            saved("site.html", page.length());
            saved("wide.png", png.length);
            seePart(shown, "Saved page");
            hasCommand(shown, "Refresh");
        } finally {
            // The server is stopped even when a wait fails, so a failed test does not leave it
            // running.
            server.stop(0);
        }
        // The listing is checked after the server is gone, since both files are already on disk.
        FileBrowser browser = browse("/try/");
        seePart(browser, "site.html (");
        seePart(browser, "wide.png (");
    }

    @Test
    public void savesAPageOpenedFromAFile() throws Exception {
        open(browse("/try/"), "b.txt (");
        SaveFileScreen save = saveScreen((LoadScreen) Phone.waitForScreen(LoadScreen.class));
        // The name field is overwritten with copy.txt, and the copy must reach the 10 bytes of
        // "Hello text".
        type(save, "copy.txt");
        choose(save, "Save");
        saved("copy.txt", "Hello text".length());
    }

    @Test
    public void theRootsViewTakesNoSavedFileNorNewFolder() throws Exception {
        open(browse("/try/"), "b.txt (");
        LoadScreen page = (LoadScreen) Phone.waitForScreen(LoadScreen.class);
        Config.currentPath = "/"; // the roots view, where a new phone starts
        // The page still holds b.txt, but with the current path at the roots view the save is
        // refused with a MessageDialog that names the file.
        SaveFileScreen save = saveScreen(page);
        choose(save, "Save");
        MessageDialog refused = (MessageDialog) Phone.waitForScreen(MessageDialog.class);
        seePart(refused, "Save to File \"b.txt\"");
        // The dialog's Cancel is a row that is fired, while the save screen's Cancel is a command.
        open(refused, "Cancel");
        choose(save, "Cancel");
        // Creating a folder at the roots view fails too, with the same "Could not create the"
        // message that an empty name gives below.
        NewFolderScreen picker = (NewFolderScreen) choose(browse("/"), "New Folder", NewFolderScreen.class);
        type(picker, "top");
        choose(picker, "Create");
        seePart((MessageDialog) Phone.waitForScreen(MessageDialog.class), "Could not create the");
    }

    @Test
    public void makesAFolderAndRefusesAnEmptyName() throws Exception {
        FileBrowser browser = browse("/try/");
        seePart(browser, "sub/");
        NewFolderScreen picker = (NewFolderScreen) choose(browser, "New Folder", NewFolderScreen.class);
        // Create with the name left empty is refused with an Error dialog.
        choose(picker, "Create");
        MessageDialog refused = (MessageDialog) Phone.waitForScreen(MessageDialog.class);
        assertEquals("Error", refused.getTitle());
        seePart(refused, "Could not create the");
        open(refused, "Cancel");

        // After Cancel the very same picker is current again, so typing continues in it rather
        // than in a new one.
        assertTrue(Phone.current() == picker);
        type(picker, "new");
        choose(picker, "Create");
        // A successful Create enters the new folder, so the path row becomes [/try/new/], and the
        // folder exists on disk.
        see(browser, "[/try/new/]");
        assertTrue(new File(root, "new").isDirectory());
        open(browser, "(Parent Dir)");
        see(browser, "new/");
    }

    @Test
    public void deletesAFile() throws Exception {
        FileBrowser browser = browse("/try/");
        seePart(browser, "my page.html (");
        // Delete acts on the focused row, so the file's row is focused before the command is
        // chosen.
        focus(browser, "my page.html (");
        MessageDialog confirm = (MessageDialog) choose(browser, "Delete", MessageDialog.class);
        seePart(confirm, "\"my page.html\"?");
        confirm.keyReleased(confirm.getKeyCode(Canvas.FIRE)); // the release of a FIRE that chose Delete
        // After the release settles, the dialog must still be current and the file must still
        // exist, so a release alone never confirms.
        Phone.settle();
        assertTrue(Phone.current() == confirm && new File(root, "my page.html").exists());
        // Only FIRE on Yes deletes. The wait also requires b.txt to be listed, so an empty string
        // from rows() while the listing is replaced does not pass as "my page.html gone".
        open(confirm, "Yes");
        final FileBrowser shown = (FileBrowser) Phone.waitForScreen(FileBrowser.class);
        Phone.waitFor(new Callable() {
            public Object call() {
                String rows = rows(shown);
                return Boolean.valueOf(rows.indexOf("b.txt (") >= 0 && rows.indexOf("my page.html") < 0);
            }
        });
        assertFalse(new File(root, "my page.html").exists());
    }

    @Test
    public void theFilesScreenAndItsDialogOfferOnlyTheirOwnCommands() throws Exception {
        FileBrowser browser = browse("/try/");
        focus(browser, "b.txt (");
        // The labels are compared in full, so any extra or missing command on the browser fails
        // the test.
        assertEquals(Arrays.asList(new String[] {"Cancel", "Delete", "Go To", "New Folder"}),
                Phone.labels(browser));
        MessageDialog confirm = (MessageDialog) choose(browser, "Delete", MessageDialog.class);
        // The confirmation carries only Back and Exit as commands; its Yes and Cancel are rows.
        assertEquals(Arrays.asList(new String[] {"Back", "Exit"}), Phone.labels(confirm));
        // Back leaves the dialog without deleting, the browser's Cancel leads to CategoryScreen,
        // and b.txt is still on disk.
        Phone.choose(confirm, "Back");
        Phone.waitForScreen(FileBrowser.class);
        choose(browser, "Cancel", CategoryScreen.class);
        assertTrue(new File(root, "b.txt").exists());
    }

    /** The page's Save, then Save to File: the screen that asks for the file name. */
    private static SaveFileScreen saveScreen(LoadScreen page) throws Exception {
        choose(page, "Save");
        SaveChoiceScreen choice = (SaveChoiceScreen) Phone.waitForScreen(SaveChoiceScreen.class);
        // Save to File is a row of the choice screen; it is focused and fired, then OK confirms
        // it.
        open(choice, "Save to File");
        choose(choice, "OK");
        return (SaveFileScreen) Phone.waitForScreen(SaveFileScreen.class);
    }

    /** Waits until the file is written with this length. */
    private void saved(String name, final int length) throws Exception {
        final File file = new File(root, name);
        // The wait needs an exact length match; a file that does not exist yet has length 0, so
        // the wait keeps going until the write is done.
        Phone.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(file.length() == length);
            }
        });
    }

    /** Opens the file browser from the address screen's Files command, in the given folder. */
    private static FileBrowser browse(String path) throws Exception {
        // The browser opens in Config.currentPath, so the path is set before Files is chosen; the
        // bracketed path row confirms that the listing reached that folder.
        Config.currentPath = path;
        choose((CanvasScreen) Phone.current(), "Go To");
        choose((UrlScreen) Phone.waitForScreen(UrlScreen.class), "Files");
        FileBrowser browser = (FileBrowser) Phone.waitForScreen(FileBrowser.class);
        see(browser, "[" + path + "]");
        return browser;
    }

    private static void open(CanvasScreen screen, String row) throws Exception {
        // Works alike for folder, file and dialog rows, since each is found by the text it
        // contains and then fired.
        focus(screen, row);
        Phone.press(screen, Canvas.FIRE);
    }

    private static void focus(CanvasScreen screen, String row) throws Exception {
        // Waits for the row to be listed first, so focusing never runs against a listing that is
        // still being filled.
        seePart(screen, row);
        Phone.focus(screen, row);
    }

    /** Types the text into the screen's first row, a text field. */
    private static void type(CanvasScreen screen, String text) {
        // Skips key input by setting the value directly and handing the field to the screen's
        // listener; row 0 must be a TextInputField and the screen must implement Listener.
        TextInputField field = (TextInputField) screen.content.getItem(0);
        field.value = text;
        ((Listener) screen).trigger(field);
    }

    /** Waits for the command with this label, then chooses it. */
    private static void choose(CanvasScreen screen, String label) throws Exception {
        hasCommand(screen, label);
        Phone.choose(screen, label);
    }

    /** Waits until the screen has the command with this label (a page has it once loaded). */
    private static void hasCommand(final CanvasScreen screen, final String label) throws Exception {
        Phone.waitFor(new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(Phone.command(screen, label) != null);
            }
        });
    }

    /** Chooses the command until the screen it opens shows (a listing may renew the commands). */
    private static Screen choose(CanvasScreen screen, String label, Class next) throws Exception {
        // At most 50 rounds of 100 ms, about five seconds, calling commandAction directly. The
        // final waitForScreen still fails if the screen never appears.
        for (int i = 0; i < 50 && !next.isInstance(Phone.current()); i++) {
            Command command = Phone.command(screen, label); // missing while the listing renews it
            if (command != null) {
                ((CommandListener) screen).commandAction(command, screen);
            }
            Thread.sleep(100);
        }
        return Phone.waitForScreen(next);
    }

    /** Waits until the screen shows a row with this text. */
    private static void see(final CanvasScreen screen, final String row) throws Exception {
        try {
            Phone.waitFor(new Callable() {
                public Object call() {
                    // The row is matched between ", " and ",", so "try/" matches only a row that
                    // is exactly try/, not one that merely contains it; rows() frames the first
                    // and last rows the same way.
                    return Boolean.valueOf(rows(screen).indexOf(", " + row + ",") >= 0);
                }
            });
        } catch (AssertionError e) {
            // A failed wait is rethrown with the rows as they are now, showing what was listed
            // instead.
            throw new AssertionError("no row " + row + " in " + rows(screen));
        }
    }

    /** Waits until the screen shows a row that contains this text. */
    private static void seePart(final CanvasScreen screen, final String text) throws Exception {
        try {
            Phone.waitFor(new Callable() {
                public Object call() {
                    return Boolean.valueOf(rows(screen).indexOf(text) >= 0);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + rows(screen));
        }
    }

    /** The rows as ", row1, row2, ... ," or "" while a listing thread is replacing them. */
    private static String rows(CanvasScreen screen) {
        try {
            StringBuffer rows = new StringBuffer(", ");
            for (Object row : Phone.texts(screen)) {
                rows.append(row).append(", ");
            }
            // trim drops the trailing space, so rows a and b give ", a, b,".
            return rows.toString().trim();
        } catch (RuntimeException e) {
            // If Phone.texts throws while a listing thread replaces the rows, the empty result
            // lets the caller's wait try again.
            return "";
        }
    }

    private static byte[] picture(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new INT_RGB image is all zero pixels, so the PNG is black.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A web server on 127.0.0.1 answering .png addresses with the picture, others with the page. */
    private static HttpServer serve(final String page, final byte[] png) throws IOException {
        return Phone.serve("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Paths ending in .png get the picture; every other path, /site.html included,
                // gets the page as UTF-8.
                boolean image = exchange.getRequestURI().getPath().endsWith(".png");
                Phone.reply(exchange, 200, image ? "image/png" : "text/html",
                        image ? png : page.getBytes("UTF-8"));
            }
        });
    }

    private void write(String name, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(root, name));
        // UTF-8 keeps each ASCII character to one byte, so the file lengths equal the string
        // lengths that the tests compare.
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        // Depth first, so each folder is empty before its own delete; for a plain file or a
        // missing path listFiles gives null, and only the final delete runs.
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }
}
