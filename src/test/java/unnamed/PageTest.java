package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Opening an address and showing the page, with pages served from 127.0.0.1. */
@RunWith(PhoneRunner.class)
public class PageTest {

    /** path, then the content type (or a whole raw reply starting with HTTP), then the body. */
    private static final String[] PAGES = {
        "/a.html", "text/html", "<html><head><title>Page A</title><script>var x = 'hidden';</script>"
            + "<style>p { }</style></head><body><p>Hello <b>bold</b> &amp; more<br>"
            + "<a href=\"b.html\">Go to B</a></body></html>",
        "/b.html", "text/html", "<html><head><title>Page B</title></head><body><p>Second page</body></html>",
        "/dir/r", "HTTP/1.0 302 Found\r\nLocation: b2.html\r\n\r\n", "",
        "/dir/b2.html", "text/html", "<html><body>Redirected here</body></html>",
        "/dir/cl", "HTTP/1.0 200 OK\r\nContent-Type: text/html\r\nContent-Location: cl.en.html\r\n\r\n"
            + "<html><body>Negotiated</body></html>", "",
        "/m.html", "text/html", "<html><head><meta http-equiv=\"refresh\" content=\"1; url=b.html\">"
            + "</head><body>Wait</body></html>",
        "/m5.html", "text/html", "<html><head><meta http-equiv=\"refresh\" content=\"3; url=m6.html\">"
            + "</head><body>Five</body></html>",
        "/m6.html", "text/html", "<html><head><meta http-equiv=\"refresh\" content=\"3; url=b.html\">"
            + "</head><body>Six</body></html>",
        "/f.html", "text/html", "<html><frameset cols=\"50%,50%\"><frame name=\"Left\" src=\"a.html\">"
            + "<frame name=\"Right\" src=\"b.html\"></frameset></html>",
        "/t.txt", "HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\nline one\nline two", "",
        "/base.html", "text/html", "<html><head><base href=\"http://127.0.0.1:PORT/dir/x.html\"></head>"
            + "<body><a href=\"b2.html\">Relative</a></body></html>",
        "/slow", "HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n<html><body>Start", "",
        "/empty.html", "text/html", "<html><head><title>Empty</title></head><body></body></html>",
        "/late.html", "text/html", "<html><body>Before<br><img src=\"slow.png\"><br>"
            + "<a href=\"b.html\">After</a></body></html>",
        "/slow.png", "HTTP/1.0 200 OK\r\nContent-Type: image/png\r\n\r\n", ""};

    /**
     * Created by the first url call and kept for the rest of the class. Its port is written into
     * any page body that contains PORT.
     */
    private static ServerSocket server;
    /** The connection of the slow page or picture, held open. */
    private static volatile Socket slow;

    @Test
    public void typedAddressShowsTextAndTitleAndIsListedToPickAgain() throws Exception {
        LoadScreen page = open(url("/a.html"));
        // The assertion expects the script and style contents to be dropped, the bold text to be
        // its own row, &amp; to decode to &, and the link to be a row of its own, which gives four
        // rows in this order.
        assertEquals(Arrays.asList(new String[] {"Hello ", "bold", " & more", "Go to B"}),
                Phone.texts(page));
        // The header bar shows the page title.
        assertEquals("Page A", bar(page.header));
        Phone.choose(page, "Go To");
        UrlScreen typed = (UrlScreen) Phone.waitForScreen(UrlScreen.class);
        // The typed address is offered again as a row of the Go To screen, and focus takes the
        // first row containing it.
        Phone.focus(typed, url("/a.html"));
        // The tabs are noted before the press so that shown can tell the reopened page from the
        // page opened first.
        final List before = Arrays.asList(Minuet.getTabsList());
        Phone.press(typed, Canvas.FIRE);
        assertEquals("Page A", bar(loaded(shown(before)).header));
    }

    @Test
    public void linkOpensItsPageAndBackReturns() throws Exception {
        LoadScreen a = open(url("/a.html"));
        LoadScreen b = fire(a, "Go to B");
        assertTrue(Phone.texts(b).contains("Second page"));
        Phone.choose(b, "Back");
        // waitText also requires a to be the current screen again, so this waits for Back to
        // finish.
        waitText(a, "Go to B");
        // Only a release, with no press, reaches the restored page. The row "Go to B" is still
        // focused, and the check that a stays current shows that the lone release does not open
        // that link.
        a.keyReleased(a.getKeyCode(Canvas.FIRE));
        Phone.settle();
        assertTrue(Phone.current() == a);
    }

    @Test
    public void relativeRedirectOrContentLocationGivesTheRightAddress() throws Exception {
        // /dir/r answers 302 with the relative Location b2.html, which must resolve against /dir/
        // to /dir/b2.html.
        LoadScreen page = open(url("/dir/r"));
        assertTrue(Phone.texts(page).contains("Redirected here"));
        // The footer bar shows the final address after the redirect.
        assertEquals(url("/dir/b2.html"), bar(page.footer));
        assertEquals(url("/dir/cl.en.html"), bar(open(url("/dir/cl")).footer));
    }

    @Test
    public void cancelStopsASlowPage() throws Exception {
        // start is used here instead of open, because this page never finishes: the server sends
        // only the beginning and holds the socket in slow.
        final LoadScreen page = start(url("/slow"));
        Phone.waitFor(new Callable() { // Cancel once the server has answered and the page reads
            public Object call() throws Exception {
                return Boolean.valueOf(slow != null && Phone.command(page, "Cancel") != null);
            }
        });
        Phone.choose(page, "Cancel");
        // After Cancel, no page may still count as loading, and the Refresh command must come
        // back.
        Phone.waitFor(new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(Minuet.numPagesLoading == 0 && Phone.command(page, "Refresh") != null);
            }
        });
    }

    @Test
    public void metaRefreshMovesOn() throws Exception {
        // m.html refreshes to b.html after one second, well within the ten seconds waitText
        // allows.
        LoadScreen page = open(url("/m.html"));
        waitText(page, "Second page");
    }

    @Test
    public void refreshDuringAMetaRefreshLeavesTheNewPageItsWholeDelay() throws Exception {
        // m5.html refreshes to m6.html after 3 s, and m6.html refreshes to b.html after another 3
        // s.
        LoadScreen page = open(url("/m5.html"));
        Phone.choose(page, "Refresh"); // the replaced thread's countdown wakes within a second
        waitText(page, "Six");
        // If m5's countdown carried over to m6, m6 would move on early. Still showing "Six" 1.5 s
        // after it appeared shows that m6 starts its own 3 s.
        Thread.sleep(1500);
        assertTrue(Phone.texts(page).contains("Six"));
        waitText(page, "Second page");
    }

    @Test
    public void framesetListsItsFramesAndEachOpens() throws Exception {
        LoadScreen frames = open(url("/f.html"));
        // A frameset is shown as a "Frames:" heading row followed by one row per frame name, in
        // document order.
        assertEquals(Arrays.asList(new String[] {"Frames:", "Left", "Right"}), Phone.texts(frames));
        // Left opens a.html in a new page screen, and Back returns to the frames list.
        Phone.choose(fire(frames, "Left"), "Back");
        waitText(frames, "Right");
        assertTrue(Phone.texts(fire(frames, "Right")).contains("Second page"));
    }

    @Test
    public void textPageWithoutLengthIsShownLineByLine() throws Exception {
        // The raw reply has no Content-Length, so the body ends when the server closes the socket.
        // Each newline then starts a new row.
        assertEquals(Arrays.asList(new String[] {"line one", "line two"}), Phone.texts(open(url("/t.txt"))));
    }

    @Test
    public void baseHrefResolvesLinks() throws Exception {
        // The base href, with PORT replaced by the server's port, points into /dir/, so the
        // relative b2.html must become /dir/b2.html, whose page reads "Redirected here".
        assertTrue(Phone.texts(fire(open(url("/base.html")), "Relative")).contains("Redirected here"));
    }

    @Test
    public void missingServerShowsTheErrorPageAndEmptyAddressStays() throws Exception {
        // The test expects no server at this address, so loading fails and the error page is shown
        // instead.
        LoadScreen page = open("http://127.0.0.1:1/x");
        assertEquals("Error", bar(page.header));
        assertTrue(Phone.texts(page).contains("Could not load"));
        Phone.choose(page, "Go To");
        UrlScreen typing = (UrlScreen) Phone.waitForScreen(UrlScreen.class);
        // An empty address is typed. Choosing Open must then leave Go To as the current screen.
        type(typing, "");
        Phone.choose(typing, "Open");
        assertTrue(Phone.current() == typing);
    }

    @Test
    public void goToLeftAloneOpensThePageAndBackReturnsToGoTo() throws Exception {
        // Every tab is closed, so the Go To screen shown next is the only screen.
        while (Minuet.getTabsList().length > 0) {
            Minuet.removeScreen(0);
        }
        Minuet.showNewScreen(new UrlScreen(true)); // a start on Go To
        LoadScreen page = open(url("/b.html"));
        assertTrue(Phone.texts(page).contains("Second page"));
        // With no earlier page to return to, Back returns to the Go To screen.
        Phone.choose(page, "Back");
        Phone.waitForScreen(UrlScreen.class);
    }

    @Test
    public void fireOnATabShowsItsPageWithoutOpeningTheFocusedLink() throws Exception {
        LoadScreen a = open(url("/a.html"));
        open(url("/b.html"));
        // The focus is set on a's link while b is still the current screen.
        Phone.focus(a, "Go to B");
        Phone.choose((CanvasScreen) Phone.current(), "Tabs");
        TabsScreen tabs = (TabsScreen) Phone.waitForScreen(TabsScreen.class);
        Phone.focus(tabs, "Page A");
        // press sends the release to whatever screen is current by then, which is a. The test
        // checks that this release does not fire a's focused link.
        Phone.press(tabs, Canvas.FIRE);
        Phone.settle();
        assertTrue(Phone.current() == a);
    }

    @Test
    public void theBottomKeyAndDragsKeepAShortPageAtItsTopAndOnItsRows() throws Exception {
        LoadScreen page = open(url("/a.html"));
        ListPanel list = page.content;
        // The binding lives only in memory, and finally puts back Integer.MIN_VALUE so later tests
        // see no Bottom key.
        Config.keyBottom = Canvas.KEY_POUND; // bound to Bottom in Settings > Key Bindings
        try {
            page.keyPressed(Canvas.KEY_POUND);
        } finally {
            Config.keyBottom = Integer.MIN_VALUE;
        }
        // Page a has four rows, indices 0 to 3. All of them fit, so Bottom selects row 3 while the
        // top stays at row 0.
        assertEquals(0, list.topIndex);
        assertEquals(3, list.selected);
        // Drags run down the middle of the list. Each y is the centre of a row; with a row height
        // of 20, row 3's centre is top + 70.
        int x = list.left + list.width / 2;
        int row = Constants.rowHeight;
        // A drag that starts on the last row and ends two rows below the end keeps row 3 selected.
        drag(page, x, list.top + row * 3 + row / 2, list.top + row * 5 + row / 2); // down from the last row
        assertEquals(3, list.selected);
        // A drag from row 1 up to row 0 selects row 0 and cannot scroll above the top.
        drag(page, x, list.top + row + row / 2, list.top + row / 2); // up from the second row
        assertEquals(0, list.topIndex);
        assertEquals(0, list.selected);
    }

    @Test
    public void aTapAndKeysOnAnEmptyPageAreTakenQuietly() throws Exception {
        LoadScreen page = open(url("/empty.html"));
        assertEquals(0, Phone.texts(page).size());
        // A tap near the top-left corner of an empty list finds no row.
        page.pointerPressed(page.content.left + 5, page.content.top + 5);
        page.pointerReleased(page.content.left + 5, page.content.top + 5);
        Phone.press(page, Canvas.LEFT); // a page up
        Phone.press(page, Canvas.DOWN);
        // A selection of -1 means no row is focused.
        assertEquals(-1, page.content.selected);
        assertTrue(Phone.current() == page);
    }

    @Test
    public void theLinkAfterAnImageStaysFocusedWhenTheImageComesInTallerThanARow() throws Exception {
        // slow is cleared so that the wait below only sees the picture's own connection.
        slow = null;
        // late.html loads without waiting for slow.png, whose connection the server holds after
        // sending only the headers.
        final LoadScreen page = open(url("/late.html"));
        Phone.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(slow != null);
            }
        });
        Phone.focus(page, "After");
        // A 20 by 60 PNG is written into the held connection. Closing the socket ends the body,
        // because the reply has no Content-Length.
        ImageIO.write(new BufferedImage(20, 60, BufferedImage.TYPE_INT_RGB), "png", slow.getOutputStream());
        slow.close();
        slow = null;
        Phone.waitFor(new Callable() { // the picture's rows are laid out
            public Object call() {
                // Item 0 is "Before", so item 1 is the picture.
                return Boolean.valueOf(page.content.getItem(1).rowCount > 2);
            }
        });
        // The focus stays on the same link even though the rows above it grew.
        assertEquals("After", page.content.getSelectedItem().text);
    }

    /** Presses at y, drags to y2 and lets go there. */
    private static void drag(LoadScreen page, int x, int y, int y2) {
        // The press, drag and release all use the same x, so only the vertical movement counts.
        page.pointerPressed(x, y);
        page.pointerDragged(x, y2);
        page.pointerReleased(x, y2);
    }

    /** Types the address in Go To's field through the text editor and opens it. */
    private static LoadScreen start(String address) throws Exception {
        // Go To is chosen only when the current screen is not already Go To, as after the Go To
        // start screen.
        if (!(Phone.current() instanceof UrlScreen)) {
            Phone.choose((CanvasScreen) Phone.current(), "Go To");
        }
        UrlScreen typing = (UrlScreen) Phone.waitForScreen(UrlScreen.class);
        type(typing, address);
        // The focus is set back on the Address row before Open.
        Phone.focus(typing, "Address");
        final List before = Arrays.asList(Minuet.getTabsList());
        Phone.choose(typing, "Open");
        return shown(before);
    }

    /** Waits for a page screen that is none of the screens open before. */
    private static LoadScreen shown(final List before) throws Exception {
        // The new page is recognised as the current LoadScreen that is not in the list of tabs
        // taken before the action.
        Phone.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(Phone.current() instanceof LoadScreen && !before.contains(Phone.current()));
            }
        });
        return (LoadScreen) Phone.current();
    }

    private static void type(UrlScreen typing, String address) throws Exception {
        // Fire on the Address row opens the text editor. Its first item is the field, and Save
        // returns to Go To.
        Phone.focus(typing, "Address");
        Phone.press(typing, Canvas.FIRE);
        TextEditorScreen editor = (TextEditorScreen) Phone.waitForScreen(TextEditorScreen.class);
        ((TextField) editor.get(0)).setString(address);
        Phone.choose(editor, "Save");
        Phone.waitForScreen(UrlScreen.class);
    }

    private static LoadScreen open(String address) throws Exception {
        // Waits first for the page screen to appear, then for it to finish loading.
        return loaded(start(address));
    }

    /** Chooses the row with this text and presses fire on it; returns the page it opens, loaded. */
    private static LoadScreen fire(LoadScreen page, String row) throws Exception {
        Phone.focus(page, row);
        // The snapshot is taken before the press, because the press itself may show the new page.
        List before = Arrays.asList(Minuet.getTabsList());
        Phone.press(page, Canvas.FIRE);
        return loaded(shown(before));
    }

    private static LoadScreen loaded(final LoadScreen page) throws Exception {
        Phone.waitFor(new Callable() {
            public Object call() throws Exception {
                // The Refresh command is the sign that loading has ended. After a Cancel it also
                // appears.
                return Boolean.valueOf(Phone.command(page, "Refresh") != null);
            }
        });
        return page;
    }

    /** Waits until the page is the current screen, loaded, with a row holding this text. */
    private static void waitText(final LoadScreen page, final String text) throws Exception {
        Phone.waitFor(new Callable() {
            public Object call() throws Exception {
                // All three conditions are needed, because a page can show the row before it has
                // finished loading, or while another screen is on top.
                return Boolean.valueOf(Phone.current() == page && Phone.texts(page).contains(text)
                        && Phone.command(page, "Refresh") != null);
            }
        });
    }

    /** The text a header or status bar shows. */
    private static String bar(Object bar) throws Exception {
        // The bar's private text field is read by reflection. getDeclaredField looks only in the
        // bar's exact class.
        Field f = bar.getClass().getDeclaredField("text");
        f.setAccessible(true);
        return (String) f.get(bar);
    }

    private static String url(String path) throws Exception {
        if (server == null) {
            serve();
        }
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    /** A small web server on 127.0.0.1 for PAGES; "/slow" and "/slow.png" send their start and are held. */
    private static void serve() throws Exception {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // One thread answers connections one after another. The slow replies do not block it,
        // because their sockets are stored and left open.
        new Thread() {
            public void run() {
                while (true) {
                    try {
                        Socket s = server.accept();
                        // The timeout makes a connection that sends no request end in
                        // SocketTimeoutException within 5 s, instead of stalling the loop.
                        s.setSoTimeout(5000);
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        String line = in.readLine();
                        if (line == null) {
                            continue; // a connection closed before it asked for anything
                        }
                        // The path is the second word of the request line; "GET /a.html HTTP/1.1"
                        // gives "/a.html".
                        String path = line.split(" ")[1];
                        // The request headers are read and dropped up to the blank line.
                        while (in.readLine().length() > 0) {
                        }
                        // Any path not in PAGES gets a 404 with no body.
                        String reply = "HTTP/1.0 404 Not Found\r\n\r\n";
                        for (int i = 0; i < PAGES.length; i += 3) {
                            if (PAGES[i].equals(path)) {
                                String body = PAGES[i + 2].replaceAll("PORT", "" + server.getLocalPort());
                                // An entry whose second string starts with HTTP is sent exactly as
                                // written, body included. Any other entry gets a 200 whose
                                // Content-Length is the body's UTF-8 byte count.
                                reply = PAGES[i + 1].startsWith("HTTP") ? PAGES[i + 1] : "HTTP/1.0 200 OK\r\n"
                                        + "Content-Type: " + PAGES[i + 1] + "\r\nContent-Length: "
                                        + body.getBytes("UTF-8").length + "\r\n\r\n" + body;
                            }
                        }
                        OutputStream out = s.getOutputStream();
                        out.write(reply.getBytes("UTF-8"));
                        out.flush();
                        // Both /slow and /slow.png start with /slow and are kept open. A later one
                        // replaces the earlier one in slow.
                        if (path.startsWith("/slow")) {
                            slow = s;
                        } else {
                            s.close();
                        }
                    } catch (SocketTimeoutException e) {
                        continue; // a connection that asked for nothing in time is left
                    } catch (Exception e) {
                        // Any other exception ends the server thread.
                        return;
                    }
                }
            }
        }.start();
    }
}
