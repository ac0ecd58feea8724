/*
 * Tests the browser's HTTP handling end to end against a small socket server on 127.0.0.1. Each
 * test first calls serve with a Site that builds the raw reply from the path and the request
 * headers. It then drives the phone UI through goTo and open to load pages. The server thread
 * records each request's headers in seen in arrival order, so assertions read seen(i) to check
 * what the client sent on its i-th request. stop closes the server socket after each test, which
 * ends that thread through its IOException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Cookies, gzip, basic authentication and charsets against a server on 127.0.0.1. */
@RunWith(PhoneRunner.class)
public class HttpTest {

    /** What the test's server answers: the response (status line, headers, body) to a request. */
    private interface Site {
        /**
         * Gets the target from the request line and the header lines rejoined with CRLF, without
         * the request line or body; the returned bytes are written to the socket unchanged, then
         * the connection is closed.
         */
        byte[] reply(String path, String head) throws IOException;
    }

    /**
     * Null until serve runs, which is why stop checks it.
     */
    private ServerSocket server;
    /** The request headers the server saw, one entry per request. */
    private final List seen = new ArrayList();

    @After
    public void stop() throws IOException {
        // Closing the socket makes the blocked accept throw, ending the server loop.
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void aCookieSetByOnePageIsSentWithTheNextAndAfterANewStart() throws Exception {
        serve(new Site() {
            public byte[] reply(String path, String head) throws IOException {
                // Only /set sets the cookie; Max-Age=3600 makes it outlive the simulated restart
                // below.
                String cookie = path.equals("/set") ? "Set-Cookie: id=42; Path=/; Max-Age=3600\r\n" : "";
                return response("200 OK", cookie + "Content-Type: text/html\r\n", "<p>ok</p>".getBytes());
            }
        });
        open("/set");
        open("/next");
        // seen(0) is /set and seen(1) is /next, the first request that could carry the cookie.
        assertTrue(seen(1), seen(1).contains("id=42"));
        // Exit saves the cookies (SplashCanvas.shutdown); a new start has none in memory and reads
        // them back from the record store "Cookies" on first use.
        CookieStore.flush();
        // Nulling the private static field drops the in-memory store, so the cookie in seen(2) can
        // only come from what flush wrote.
        Field instance = CookieStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        open("/again");
        assertTrue(seen(2), seen(2).contains("id=42"));
    }

    @Test
    public void withCookiesOffInTheSettingsNoCookieIsKeptOrSent() throws Exception {
        serve(new Site() {
            public byte[] reply(String path, String head) throws IOException {
                String cookie = path.equals("/set") ? "Set-Cookie: off=1; Path=/\r\n" : "";
                return response("200 OK", cookie + "Content-Type: text/html\r\n", "<p>ok</p>".getBytes());
            }
        });
        // Menu Settings, then General Settings, then the Off choice and Save; the finally block
        // restores Config.cookiesEnabled, the static flag this choice is expected to clear.
        Phone.choose((CanvasScreen) Phone.current(), "Settings");
        final SettingsListScreen list = (SettingsListScreen) Phone.waitForScreen(SettingsListScreen.class);
        Phone.focus(list, "General Settings");
        Phone.press(list, Canvas.FIRE);
        final GeneralSettingsScreen general = (GeneralSettingsScreen) Phone.waitForScreen(GeneralSettingsScreen.class);
        Phone.focus(general, "Off");
        Phone.press(general, Canvas.FIRE);
        Phone.choose(general, "Save");
        try {
            open("/set");
            open("/next");
            assertTrue(seen(1), seen(1).indexOf("off=1") < 0);
        } finally {
            // Config is static and shared by every test, so leaving cookies off would change later
            // tests.
            Config.cookiesEnabled = true;
        }
    }

    @Test
    public void maxAgeZeroDeletesTheCookie() throws Exception {
        serve(new Site() {
            public byte[] reply(String path, String head) throws IOException {
                // /set sends a session cookie, /delete sends the same name and path with
                // Max-Age=0, and any other path sends none.
                String cookie = path.equals("/set") ? "Set-Cookie: gone=1; Path=/\r\n"
                        : path.equals("/delete") ? "Set-Cookie: gone=1; Path=/; Max-Age=0\r\n" : "";
                return response("200 OK", cookie + "Content-Type: text/html\r\n", "<p>ok</p>".getBytes());
            }
        });
        open("/set");
        open("/delete");
        open("/next");
        // seen(1) is /delete, sent while the cookie still exists; seen(2) is /next, sent after the
        // deletion.
        assertTrue(seen(1), seen(1).contains("gone=1"));
        assertTrue(seen(2), seen(2).indexOf("gone=1") < 0);
    }

    /**
     * "<p>a run of lengths</p>" in one dynamic block whose run of zero code lengths goes on from the
     * literal lengths into the distance lengths, as deflate allows (zlib never writes one).
     */
    private static final byte[] RUN_ACROSS = {
            31, -117, 8, 0, 0, 0, 0, 0, 0, 3, -19, -35, -79, 9, 0, 32, 0, 0, -96, 87, -6, -96, 7,
            34, -88, 79, -86, -86, -86, -86, -86, 42, -22, -6, -18, 82, 84, 49, 3, 125, 101, 80, 52,
            -120, 42, -101, 105, 7, -126, 21, 127, 95, -75, -15, 94, 23, 0, 0, 0};

    @Test
    public void aGzipPageShowsItsText() throws Exception {
        serve(new Site() {
            public byte[] reply(String path, String head) throws IOException {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(bytes);
                gzip.write("<p>packed text</p>".getBytes());
                gzip.close();
                // /run gets the fixed RUN_ACROSS stream, and every other path gets what the JDK's
                // GZIPOutputStream produced.
                return response("200 OK", "Content-Type: text/html\r\nContent-Encoding: gzip\r\n",
                        path.equals("/run") ? RUN_ACROSS : bytes.toByteArray());
            }
        });
        assertTrue(open("/").contains("packed text"));
        assertTrue(open("/run").contains("a run of lengths"));
    }

    @Test
    public void aGzipErrorLoadsThePageAgainWithoutGzip() throws Exception {
        serve(new Site() {
            public byte[] reply(String path, String head) throws IOException {
                // Any request whose headers mention gzip gets bytes labelled gzip that are not
                // gzip data; only a request without gzip gets the plain page.
                if (head.indexOf("gzip") >= 0) {
                    return response("200 OK", "Content-Type: text/html\r\nContent-Encoding: gzip\r\n",
                            "not gzip at all".getBytes());
                }
                return response("200 OK", "Content-Type: text/html\r\n", "<p>plain text</p>".getBytes());
            }
        });
        assertTrue(open("/").contains("plain text"));
        // One request advertising gzip, then one retry without it; a third would mean the fallback
        // repeated.
        assertEquals(2, seen.size());
    }

    @Test
    public void aPageCutOffWhileReadingIsLoadedAgainWithoutGzip() throws Exception {
        serve(new Site() {
            public byte[] reply(String path, String head) throws IOException {
                // serve adds to seen before calling reply, so a size of 1 means the first request;
                // its chunk header promises 0x400 = 1024 bytes but only six arrive before the
                // close.
                if (seen.size() == 1) {
                    // the connection closes inside a chunk: the parser's read fails
                    return ("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nTransfer-Encoding: chunked\r\n"
                            + "\r\n400\r\n<p>cut").getBytes();
                }
                return response("200 OK", "Content-Type: text/html\r\n", "<p>whole text</p>".getBytes());
            }
        });
        List texts = open("/");
        assertTrue(texts.toString(), texts.contains("whole text"));
        // The retry, seen(1), must not ask for gzip again.
        assertTrue(seen(1), seen(1).indexOf("gzip") < 0);
    }

    @Test
    public void aPageBehindBasicAuthAsksForUserAndPasswordAndAsksAgainOnWrongOnes() throws Exception {
        // a password long enough that its Base64 would be wrapped at 72 characters
        final String password = "a-password-of-fifty-six-characters-to-pass-the-wrap-line";
        serve(new Site() {
            public byte[] reply(String path, String head) throws IOException {
                // The exact header the client must send: "ann:" plus the 56-character password is
                // 60 bytes, which Base64 encodes to 80 characters with no line break, so a value
                // wrapped at 72 characters would not match.
                String right = "Authorization: Basic " + Base64.getEncoder().encodeToString(
                        ("ann:" + password).getBytes("ISO-8859-1")) + "\r\n";
                if (head.indexOf(right) >= 0) {
                    return response("200 OK", "Content-Type: text/html\r\n", "<p>inside</p>".getBytes());
                }
                // Everything else, including a request without Authorization, gets 401 with realm
                // club, which login checks on the prompt.
                return response("401 Unauthorized", "WWW-Authenticate: Basic realm=\"club\"\r\n"
                        + "Content-Type: text/html\r\n", "<p>no</p>".getBytes());
            }
        });
        // Three requests are expected: none with credentials, then the wrong password, then the
        // right one.
        goTo("/secret");
        login("ann", "wrong");
        login("ann", password);
        final LoadScreen screen = (LoadScreen) Phone.waitForScreen(LoadScreen.class);
        // The load has ended once the screen is not busy and no longer offers Cancel.
        Phone.waitFor(new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(!screen.busy && Phone.command(screen, "Cancel") == null);
            }
        });
        assertTrue(Phone.texts(screen).toString(), Phone.texts(screen).contains("inside"));
        assertEquals(3, seen.size());
    }

    /** Waits for the password prompt, types user and password and chooses OK. */
    private static void login(String user, String password) throws Exception {
        // Waits for three items: the realm text at 0, the user field at 1 and the password field
        // at 2.
        final LoginScreen prompt = (LoginScreen) Phone.waitForScreen(LoginScreen.class);
        Phone.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(prompt.size() == 3);
            }
        });
        assertTrue(((StringItem) prompt.get(0)).getText().indexOf("club") >= 0);
        ((TextField) prompt.get(1)).setString(user);
        ((TextField) prompt.get(2)).setString(password);
        Phone.choose(prompt, "OK");
        // Waits for the prompt to go, so the next login call cannot find this same prompt again.
        Phone.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(Phone.current() != prompt);
            }
        });
    }

    @Test
    public void aPageInTheServersCharsetShowsItsAccentedLetters() throws Exception {
        serve(new Site() {
            public byte[] reply(String path, String head) throws IOException {
                // The charset is given in its ISO_8859-1 alias form; é and è are one byte each
                // here, so decoding as UTF-8 would not yield them.
                return response("200 OK", "Content-Type: text/html; charset=ISO_8859-1\r\n",
                        "<p>caf\u00e9 cr\u00e8me</p>".getBytes("ISO-8859-1"));
            }
        });
        List texts = open("/");
        assertTrue(texts.toString(), texts.contains("caf\u00e9 cr\u00e8me"));
    }

    @Test
    public void aPageInTheCharsetOfItsMetaTagShowsItsAccentedLetters() throws Exception {
        serve(new Site() {
            public byte[] reply(String path, String head) throws IOException {
                // The HTTP header names no charset, so only the meta tag says the ISO-8859-1 bytes
                // for ü, ß and à are not UTF-8.
                return response("200 OK", "Content-Type: text/html\r\n", ("<html><head><meta "
                        + "http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\"></head>"
                        + "<body><p>gr\u00fc\u00dfe \u00e0 vous</p></body></html>").getBytes("ISO-8859-1"));
            }
        });
        List texts = open("/");
        assertTrue(texts.toString(), texts.contains("gr\u00fc\u00dfe \u00e0 vous"));
    }

    @Test
    public void aPostReplyWithoutContentTypeShowsItsText() throws Exception {
        serve(new Site() {
            public byte[] reply(String path, String head) throws IOException {
                // /form holds a POST form with one submit button; any other path, /post included,
                // gets a reply with no Content-Type header.
                if (path.equals("/form")) {
                    return response("200 OK", "Content-Type: text/html\r\n", ("<form action=\"/post\" "
                            + "method=\"post\"><input type=\"submit\" name=\"go\" value=\"Send\"></form>").getBytes());
                }
                return response("200 OK", "", "<p>posted</p>".getBytes());
            }
        });
        open("/form");
        final LoadScreen form = (LoadScreen) Phone.current();
        Phone.focus(form, "Send");
        Phone.press(form, Canvas.FIRE);
        // Waits for a LoadScreen other than the form that is idle, after the POST has reached the
        // server as the second request.
        Phone.waitFor(new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(Phone.current() instanceof LoadScreen && Phone.current() != form
                        && !((LoadScreen) Phone.current()).busy && seen.size() == 2
                        && Phone.command((LoadScreen) Phone.current(), "Cancel") == null);
            }
        });
        // seen(1) is the POST, whose headers must declare the form encoding.
        assertTrue(seen(1), seen(1).indexOf("Content-Type: application/x-www-form-urlencoded") >= 0);
        assertTrue(Phone.texts((LoadScreen) Phone.current()).contains("posted"));
    }

    /**
     * Headers of the i-th request, counting from 0.
     */
    private String seen(int i) {
        return (String) seen.get(i);
    }

    /** Starts the test's web server on 127.0.0.1: a plain socket, one request per connection. */
    private void serve(final Site site) throws IOException {
        // Port 0 lets the system pick a free port, read back in goTo through getLocalPort.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread() {
            public void run() {
                try {
                    // Serves connections one at a time on this thread until a socket call throws.
                    while (true) {
                        Socket socket = server.accept();
                        DataInputStream in = new DataInputStream(socket.getInputStream());
                        String line = in.readLine();
                        if (line == null) {
                            continue; // a connection closed before it asked for anything
                        }
                        // The second space-separated token, such as /set from a line like GET /set
                        // HTTP/1.1.
                        String path = line.split(" ")[1];
                        StringBuffer head = new StringBuffer();
                        int length = 0;
                        // Reads header lines up to the blank line; readLine drops the line end, so
                        // each line is rejoined with CRLF.
                        for (String h; (h = in.readLine()) != null && h.length() > 0;) {
                            head.append(h).append("\r\n");
                            if (h.toLowerCase().startsWith("content-length:")) {
                                // 15 is the length of "content-length:"; without that header the
                                // length stays 0 and no body is read.
                                length = Integer.parseInt(h.substring(15).trim());
                            }
                        }
                        // Consumes and discards the body, such as a POST's form data, before
                        // replying.
                        in.readFully(new byte[length]);
                        // The test thread reads seen while polling; the entry is added before
                        // reply, so a Site can tell which request it is answering from
                        // seen.size().
                        synchronized (seen) {
                            seen.add(head.toString());
                        }
                        OutputStream out = socket.getOutputStream();
                        out.write(site.reply(path, head.toString()));
                        socket.close();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        };
        // A daemon thread cannot keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
    }

    private static byte[] response(String status, String headers, byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An HTTP/1.0 reply with Content-Length and Connection: close tells the client where the
        // body ends; each header passed in must already end with CRLF.
        out.write(("HTTP/1.0 " + status + "\r\n" + headers + "Content-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(body);
        return out.toByteArray();
    }

    /** Types the address into Go To and chooses Open, as the user does. */
    private void goTo(String path) throws Exception {
        // Fills the URL screen's first field directly once it is a TextInputField, then chooses
        // Open.
        Phone.choose((CanvasScreen) Phone.current(), "Go To");
        final UrlScreen url = (UrlScreen) Phone.waitForScreen(UrlScreen.class);
        Phone.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(url.content.getItem(0) instanceof TextInputField);
            }
        });
        TextInputField field = (TextInputField) url.content.getItem(0);
        field.value = "http://127.0.0.1:" + server.getLocalPort() + path;
        url.trigger(field);
        Phone.choose(url, "Open");
    }

    /** Opens the address with Go To as the user does; returns the texts of the loaded page. */
    private List open(String path) throws Exception {
        // before makes the wait below need at least one new request; previous tells the new
        // LoadScreen from one already shown.
        final int before = seen.size();
        final Screen previous = Phone.current();
        goTo(path);
        Phone.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(Phone.current() instanceof LoadScreen && Phone.current() != previous);
            }
        });
        final LoadScreen screen = (LoadScreen) Phone.current();
        Phone.waitFor(new Callable() {
            public Object call() throws Exception {
                // Loaded means a new request has reached the server, the screen is not busy and it
                // no longer offers Cancel.
                return Boolean.valueOf(seen.size() > before && !screen.busy
                        && Phone.command(screen, "Cancel") == null);
            }
        });
        return Phone.texts(screen);
    }
}
