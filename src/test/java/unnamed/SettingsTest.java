/*
 * Drives the settings screens of the running browser through their menu commands and keys, and
 * saves each change. Each test then mimics a new start with restart: Config goes back to defaults
 * in memory, and Phone.restart reloads the saved record. The assertions therefore check what was
 * stored, not what was left in memory. Several tests then load a page from a local server, made by
 * Phone.serve or by serveHttps with a freshly generated certificate, and check the setting's
 * effect on the request or on the rows shown. The @Before method resets Config and shows a new
 * start screen before each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The settings list and the screens it opens: each change is saved, read back the way a new start
 * reads it (PageStore.load, which runs new Config(byte[]) on the saved record), and acts.
 */
@RunWith(PhoneRunner.class)
public class SettingsTest {

    /**
     * Every character is ASCII, so length() equals the byte count the info test expects: 43.
     */
    private static final String PAGE = "<html><body><p>Hello page</p></body></html>";

    /** The tests share one phone: each starts from defaults on the start screen. */
    @Before
    public void startScreen() {
        defaults();
        // A new start screen is shown each time, so a test begins there no matter where the last
        // one ended.
        Minuet.showNewScreen(new CategoryScreen(0));
    }

    private static void defaults() {
        // keyboardMode and locale are set after the reset, so every test starts with keyboard mode
        // 0 and an empty locale.
        Config.resetAllParameters();
        Config.keyboardMode = 0;
        Config.setLocale("");
    }

    /** What a new start after Exit keeps: the settings record, read by PageStore.load. */
    private static void restart() throws Exception {
        // Defaults are restored first, so a value still in memory cannot pass an assertion. Only
        // what PageStore.load reads back from the record can differ from the defaults.
        defaults();
        Phone.restart();
    }

    @Test
    public void theSettingsListOpensEachSettingsScreen() throws Exception {
        // entries[i] is expected to open a screen of class screens[i].
        String[] entries = {"General Settings", "Browser Settings", "Key Bindings",
            "Keyboard Settings", "Language", "About"};
        Class[] screens = {GeneralSettingsScreen.class, BrowserSettingsScreen.class, KeyBindingsScreen.class,
            KeyboardSettingsForm.class, LanguageScreen.class, AboutForm.class};
        Phone.choose((Displayable) Phone.current(), "Settings");
        SettingsListScreen list = (SettingsListScreen) Phone.waitForScreen(SettingsListScreen.class);
        // The list must show exactly these entries, in this order.
        assertEquals(Arrays.asList(entries), Phone.texts(list));
        for (int i = 0; i < entries.length; i++) {
            Phone.focus(list, entries[i]);
            Phone.press(list, Canvas.FIRE);
            assertTrue(entries[i], screens[i].isInstance(Phone.current()));
            // Back from each screen must return to the same list object.
            Phone.choose((Displayable) Phone.current(), "Back");
            assertTrue(Phone.current() == list);
        }
    }

    @Test
    public void generalSettingsSetTheFontSizeOfAPageAndTheColours() throws Exception {
        GeneralSettingsScreen general = (GeneralSettingsScreen) open("General Settings");
        // Large and Blue are checkbox rows, and fire checks them.
        Phone.focus(general, "Large");
        Phone.press(general, Canvas.FIRE);
        Phone.focus(general, "Blue");
        Phone.press(general, Canvas.FIRE);
        Phone.choose(general, "Save");
        restart();
        assertEquals(Font.SIZE_LARGE, Config.fontSize);
        // The Blue theme's highlight colour is expected after the restart.
        assertEquals(0x67a0b4, Constants.colorHighlight);
        HttpServer server = Phone.serve("/", page(PAGE, null));
        LoadScreen page = load(Phone.url(server, "/"));
        // focus returns the row that holds "Hello page", and its font must have the saved size.
        assertEquals(Font.SIZE_LARGE, Phone.focus(page, "Hello").font.getSize());
        server.stop(0);
    }

    @Test
    public void resetAllRestoresTheDefaults() throws Exception {
        // Non-default values are set in memory, so Reset has something to undo.
        Config.fontSize = Font.SIZE_LARGE;
        Config.themeIndex = 3;
        GeneralSettingsScreen general = (GeneralSettingsScreen) open("General Settings");
        Phone.focus(general, "Reset All Settings");
        Phone.press(general, Canvas.FIRE);
        // The dialog confirms the reset, and the values are checked once it shows.
        Phone.waitForScreen(MessageDialog.class);
        assertEquals(Font.getDefaultFont().getSize(), Config.fontSize);
        assertEquals(0, Config.themeIndex);
        // Theme 0's row, Standard, is checked again.
        assertTrue(((CheckboxItem) Phone.focus(general, "Standard")).checked);
    }

    @Test
    public void aTypedUserAgentIsTheOneAServerReceives() throws Exception {
        BrowserSettingsScreen browser = (BrowserSettingsScreen) open("Browser Settings");
        // The row showing "(Clear to Reset)" is the User-Agent field.
        Phone.focus(browser, "(Clear to Reset)");
        edit(browser, "SettingsTest/1.0");
        restart();
        // A one-element array lets the handler, which runs on the server's thread, hand the header
        // back. load waits for the page, so the value is set before the assertion.
        final String[] agent = new String[1];
        HttpServer server = Phone.serve("/", page(PAGE, agent));
        load(Phone.url(server, "/"));
        assertEquals("SettingsTest/1.0", agent[0]);
        server.stop(0);
    }

    @Test
    public void imagesOnDemandAreNotLoadedWithThePage() throws Exception {
        BrowserSettingsScreen browser = (BrowserSettingsScreen) open("Browser Settings");
        Phone.focus(browser, "On Demand");
        Phone.press(browser, Canvas.FIRE);
        Phone.choose(browser, "Save");
        restart();
        final int[] requests = new int[1];
        // The page holds only an image with alt text x.
        HttpServer server = Phone.serve("/", page("<img src=\"/i.png\" alt=\"x\">", null));
        // HttpServer picks the most specific context, so requests for /i.png come here and are
        // counted.
        server.createContext("/i.png", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                requests[0]++;
                Phone.reply(exchange, 404, "text/plain", new byte[0]);
            }
        });
        LoadScreen page = load(Phone.url(server, "/"));
        // An image that is not loaded is shown as a placeholder row with its alt text, and focus
        // fails if there is none.
        Phone.focus(page, "(Image:\"x\")");
        assertEquals(0, requests[0]);
        server.stop(0);
    }

    @Test
    public void aBoundKeyActs() throws Exception {
        KeyBindingsScreen keys = (KeyBindingsScreen) open("Key Bindings");
        Phone.focus(keys, "Settings");
        // Fire on the Settings row waits for a key. The next press and release of 9 bind that key.
        Phone.press(keys, Canvas.FIRE);
        keys.keyPressed(Canvas.KEY_NUM9);
        keys.keyReleased(Canvas.KEY_NUM9);
        // The test leaves the screen with its Reset command. The assertion after restart expects
        // the binding in the saved record.
        Phone.choose(keys, "Reset");
        restart();
        assertEquals(Canvas.KEY_NUM9, Config.keySettings);
        CategoryScreen start = new CategoryScreen(0);
        Minuet.showNewScreen(start);
        // On a new start screen, the bound key 9 alone opens the settings list.
        start.keyPressed(Canvas.KEY_NUM9);
        assertTrue(Phone.current() instanceof SettingsListScreen);
    }

    @Test
    public void theKeyboardLayoutTypesIntoATextField() throws Exception {
        KeyboardSettingsForm keyboard = (KeyboardSettingsForm) open("Keyboard Settings");
        ((ChoiceGroup) keyboard.get(0)).setSelectedIndex(1, true);
        Phone.choose(keyboard, "OK");
        restart();
        assertEquals(1, Config.keyboardMode);
        Phone.choose((Displayable) Phone.current(), "Go To");
        UrlScreen address = (UrlScreen) Phone.waitForScreen(UrlScreen.class);
        TextInputField field = (TextInputField) Phone.focus(address, "Address");
        String before = field.value;
        // In keyboard mode 1, a character key code types that character directly into the focused
        // field.
        address.keyPressed('w');
        assertEquals(before + "w", field.value);
        assertTrue(Phone.current() == address);
    }

    @Test
    public void theKeyboardFormShownAgainHasOneLayoutList() throws Exception {
        KeyboardSettingsForm keyboard = (KeyboardSettingsForm) open("Keyboard Settings");
        // The idle reminder, the activation form, comes over the form and is cancelled.
        Minuet.showNewScreen(new KeyActivationForm(Resources.getString("L101"), AppInfo.getAboutText(), false));
        Phone.choose((Form) Phone.waitForScreen(KeyActivationForm.class), "Cancel");
        Phone.waitForScreen(KeyboardSettingsForm.class);
        // Shown again, the form must still hold one item: the layout list, not added a second
        // time.
        assertEquals(1, keyboard.size());
    }

    @Test
    public void aNumberFieldRefusesLetters() throws Exception {
        // This keyboard mode is set in memory only, so that letters such as 'a' reach the number
        // field as typed characters.
        Config.keyboardMode = 1;
        GeneralSettingsScreen general = (GeneralSettingsScreen) open("General Settings");
        Phone.focus(general, "History Size");
        // The editable field is the row after the History Size label.
        general.content.setFocus(general.content.selected + 1);
        general.keyPressed('a');
        general.keyPressed(Canvas.KEY_NUM5);
        // The letter is refused and 5 is added, giving a field that reads 85.
        assertEquals("85", ((TextInputField) general.content.getItem(general.content.selected)).value);
        Phone.choose(general, "Save");
        restart();
        assertEquals(85, Config.maxTypedUrls);
    }

    @Test
    public void aNegativeHistorySizeIsSaved() throws Exception {
        GeneralSettingsScreen general = (GeneralSettingsScreen) open("General Settings");
        Phone.focus(general, "History Size");
        general.content.setFocus(general.content.selected + 1);
        // edit saves both the editor and the screen, so -1 is written as typed. The restart reads
        // it back unchanged.
        edit(general, "-1");
        restart();
        assertEquals(-1, Config.maxTypedUrls);
    }

    @Test
    public void theChosenLanguageIsSavedAndSentToServers() throws Exception {
        LanguageScreen language = (LanguageScreen) open("Language");
        ((ChoiceGroup) language.get(0)).setSelectedIndex(2, true);
        Phone.choose(language, "OK");
        restart();
        assertEquals("zh-CN", Config.locale);
        final String[] header = new String[1];
        HttpServer server = Phone.serve("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The server records the Accept-Language header it receives.
                header[0] = exchange.getRequestHeaders().getFirst("Accept-Language");
                Phone.reply(exchange, 200, "text/html", PAGE.getBytes());
            }
        });
        load(Phone.url(server, "/"));
        assertEquals("zh-CN", header[0]);
        server.stop(0);
    }

    @Test
    public void theInfoScreenCountsTheBytesOfAPageAndClearsCookies() throws Exception {
        // Bytes counted but not yet added to receivedBytes are included, so before is the full
        // total so far.
        long before = Config.receivedBytes + Config.getPendingBytes();
        HttpServer server = Phone.serve("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The one cookie that the info screen is expected to count.
                exchange.getResponseHeaders().set("Set-Cookie", "visit=1; path=/");
                Phone.reply(exchange, 200, "text/html", PAGE.getBytes());
            }
        });
        load(Phone.url(server, "/"));
        server.stop(0);
        AboutForm about = (AboutForm) open("About");
        Phone.choose(about, "Details");
        InfoScreen info = (InfoScreen) Phone.waitForScreen(InfoScreen.class);
        // Only the body is expected to be counted: before plus 43 bytes.
        assertTrue(Phone.texts(info).contains("Rx Bytes Count: " + (before + PAGE.length())));
        assertTrue(Phone.texts(info).contains("Cookies: 1"));
        Phone.choose(info, "Clear Cookies");
        assertTrue(Phone.texts(info).contains("Cookies: 0"));
        // Both commands act on the info screen shown, without leaving it.
        Phone.choose(info, "Reset Rx Bytes Count");
        assertTrue(Phone.texts(info).contains("Rx Bytes Count: 0"));
    }

    @Test
    public void theCertificateOfAnHttpsPageShowsItsProtocolAndCertificate() throws Exception {
        // The page is loaded over https from the server that serveHttps starts.
        HttpsServer server = serveHttps(page(PAGE, null));
        LoadScreen page = load("https://127.0.0.1:" + server.getAddress().getPort() + "/");
        Phone.choose(page, "Certificate");
        SecurityInfoScreen certificate = (SecurityInfoScreen) Phone.waitForScreen(SecurityInfoScreen.class);
        assertTrue(Phone.texts(certificate).contains("Protocol Name: SSL"));
        // focus fails if no row shows this subject, so it works as the assertion.
        Phone.focus(certificate, "Subject: CN=127.0.0.1");
        server.stop(0);
    }

    /** Types the value into the focused row's editor, then saves the editor and the screen. */
    private static void edit(CanvasScreen screen, String value) throws Exception {
        // Fire opens the editor for the focused row. Its first item is the text field.
        Phone.press(screen, Canvas.FIRE);
        Form editor = (Form) Phone.waitForScreen(TextEditorScreen.class);
        ((TextField) editor.get(0)).setString(value);
        Phone.choose(editor, "Save");
        // Save on the editor returns to the screen, and Save on the screen stores the settings.
        Phone.choose(screen, "Save");
    }

    /** Chooses Settings on the current screen, then the entry of the settings list. */
    private static Screen open(String entry) throws Exception {
        // Settings is chosen on whatever screen is current, which is the start screen after
        // @Before.
        Phone.choose((Displayable) Phone.current(), "Settings");
        SettingsListScreen list = (SettingsListScreen) Phone.waitForScreen(SettingsListScreen.class);
        Phone.focus(list, entry);
        Phone.press(list, Canvas.FIRE);
        // The caller casts the result to the screen class it expects the entry to open.
        return Phone.current();
    }

    /** Opens the address in a page screen, as the home page start does, and waits for it. */
    private static LoadScreen load(String url) throws Exception {
        // The page screen is built directly from a PageLoader for the address, without going
        // through Go To.
        final LoadScreen page = new LoadScreen(new PageLoader(url, url));
        Minuet.showNewScreen(page);
        Phone.waitFor(new Callable() {
            public Object call() throws Exception {
                // The Refresh command shows that loading has ended.
                return Boolean.valueOf(Phone.command(page, "Refresh") != null);
            }
        });
        return page;
    }

    /** Answers with the html; keeps the User-Agent it was sent in agent[0] if given. */
    private static HttpHandler page(final String html, final String[] agent) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                if (agent != null) {
                    agent[0] = exchange.getRequestHeaders().getFirst("User-Agent");
                }
                // The body is encoded with the platform's default charset.
                Phone.reply(exchange, 200, "text/html", html.getBytes());
            }
        };
    }

    /**
     * An https server on 127.0.0.1 with a self-signed certificate made now by keytool; the phone's
     * https (Java's HttpsURLConnection underneath MicroEmulator) is given it as trusted, as a phone
     * with the certificate installed.
     */
    private static HttpsServer serveHttps(HttpHandler handler) throws Exception {
        // Only the unique name is kept: the empty file is deleted, and keytool creates the
        // keystore at that path.
        File file = File.createTempFile("site", ".p12");
        file.delete();
        file.deleteOnExit();
        char[] password = "secret".toCharArray();
        Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "site", "-keyalg",
                "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "secret").start();
        // A non-zero exit means no keystore was made, so the test stops here.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(file), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        // The same keystore is the trust store, so the server's own self-signed certificate is
        // trusted.
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        // The default socket factory is set for the whole JVM, so later HttpsURLConnection use,
        // including the phone's, gets it.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server uses the same TLS context and key.
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", handler);
        server.start();
        return server;
    }
}
