/*
 * Tests HTML forms against a local HTTP server that either returns the form or echoes each
 * submission as "METHOD,target,body". A test opens the form and changes controls by focus and
 * FIRE, by key events or through the text editor. submit() then fires a button and waits until the
 * result page's text equals the echo, so each assert compares exactly what the phone sent.
 * Config.keyboardMode sets how text fields take keys. The autofill tests also read the Autofills
 * record store and clear AutofillStore's cached instance. Each test adds its own query to /form,
 * and the autofill tests depend on those addresses to tell pages apart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Forms: each control takes input, GET and POST send what is shown, reset, autofill. */
@RunWith(PhoneRunner.class)
public class FormTest {

    /**
     * The server replaces METHOD with post or get. The password is marked required but left empty,
     * and submissions still send it as pw=.
     */
    private static final String FORM = "<html><head><title>Form</title></head><body>"
            + "<form action=\"/echo\" method=\"METHOD\">"
            + "<input type=\"text\" name=\"user\" value=\"bob\">"
            + "<input type=\"password\" name=\"pw\" required>"
            + "<textarea name=\"note\">hi</textarea>"
            + "<input type=\"radio\" name=\"size\" value=\"S\" checked><input type=\"radio\" name=\"size\" value=\"L\">"
            + "<input type=\"radio\" name=\"color\" value=\"red\"><input type=\"radio\" name=\"color\" value=\"blue\" checked>"
            + "<label for=\"news\">News</label><input type=\"checkbox\" name=\"news\" value=\"yes\">"
            + "<select name=\"fruit\"><option value=\"a\">Apple</option><option value=\"b\" selected>Banana</option></select>"
            + "<input type=\"hidden\" name=\"h\" value=\"x\">"
            + "<input type=\"submit\" name=\"go\" value=\"Send\"><input type=\"reset\">"
            + "<button name=\"b\" value=\"1\">Press</button>"
            + "</form></body></html>";

    /** What the form sends untouched: inputs, then selects, buttons and textareas. */
    private static final String SHOWN = "user=bob&pw=&size=S&color=blue&h=x&go=Send&fruit=b&note=hi";

    /**
     * Zero until the first open() starts the server; after that, the port every test reuses.
     */
    private static int port;

    /** The last request: "METHOD,path?query,body". */
    private static volatile String received;

    @Test
    public void getSendsTheValuesShownAndTheEchoIsTheResultPage() throws Exception {
        LoadScreen page = open("/form?get");
        // GET puts the fields in the query, so nothing follows the last comma.
        assertEquals("GET,/echo?" + SHOWN + ",", submit(page, "Send"));
    }

    @Test
    public void postSendsTheValuesShownInTheBody() throws Exception {
        LoadScreen page = open("/form?post");
        // POST sends the same string as the body and leaves the path without a query.
        assertEquals("POST,/echo," + SHOWN, submit(page, "Send"));
    }

    @Test
    public void textFieldIsTypedInPlaceByMultiTap() throws Exception {
        Config.keyboardMode = 2;
        LoadScreen page = open("/form?multitap");
        field(page, 0);
        type(page, new int[] {'#', '5', '5', '5'});
        // In multi-tap, # removes the last character and three presses of 5 cycle to l, so "bob"
        // becomes "bol".
        assertEquals("bol", field(page, 0).value);
        assertTrue(submit(page, "Send").startsWith("GET,/echo?user=bol&pw=&"));
    }

    @Test
    public void passwordIsTypedInPlaceByQwertyBackSpaceDeletesAndFireTypesNothing() throws Exception {
        // In this mode each key types its own character, so a, x, back space and b leave "ab" in
        // the empty password, and FIRE afterwards adds nothing.
        Config.keyboardMode = 1;
        LoadScreen page = open("/form?qwerty");
        field(page, 1);
        type(page, new int[] {'a', 'x', -8, 'b'}); // -8: the phone's BACK_SPACE key
        Phone.press(page, Canvas.FIRE);
        assertTrue(submit(page, "Send").startsWith("GET,/echo?user=bob&pw=ab&size"));
    }

    @Test
    public void textareaIsEditedInTheEditor() throws Exception {
        Config.keyboardMode = 0;
        LoadScreen page = open("/form?editor");
        field(page, 2);
        Phone.press(page, Canvas.FIRE);
        TextEditorScreen editor = (TextEditorScreen) Phone.waitForScreen(TextEditorScreen.class);
        // The editor holds a single text field; its value "two words" is sent form-encoded with +
        // for the space.
        assertEquals(1, editor.size());
        ((TextField) editor.get(0)).setString("two words");
        Phone.choose(editor, "Save");
        Phone.waitForScreen(LoadScreen.class);
        assertTrue(submit(page, "Send").endsWith("&note=two+words,"));
    }

    @Test
    public void afterTheEditorGivesAShorterTextAKeyTypesAtItsEnd() throws Exception {
        Config.keyboardMode = 0;
        LoadScreen page = open("/form?shorter");
        field(page, 0);
        Phone.press(page, Canvas.FIRE);
        TextEditorScreen editor = (TextEditorScreen) Phone.waitForScreen(TextEditorScreen.class);
        ((TextField) editor.get(0)).setString("x");
        Phone.choose(editor, "Save");
        Phone.waitForScreen(LoadScreen.class);
        Config.keyboardMode = 2; // Multi-tap chosen in Keyboard Settings, the page still open
        type(page, new int[] {'5'});
        // The editor shortened "bob" to "x", and the next multi-tap key still lands after its last
        // character, giving "xj".
        assertEquals("xj", field(page, 0).value);
    }

    @Test
    public void radiosAreChosenWithinTheirOwnGroup() throws Exception {
        LoadScreen page = open("/form?radio");
        // L and red belong to different radio groups, so choosing each changes only its own group,
        // and both size and color change.
        Phone.focus(page, "L");
        Phone.press(page, Canvas.FIRE);
        Phone.focus(page, "red");
        Phone.press(page, Canvas.FIRE);
        assertTrue(submit(page, "Send").indexOf("&size=L&color=red&") > 0);
    }

    @Test
    public void checkboxTakesItsLabelAndToggles() throws Exception {
        LoadScreen page = open("/form?checkbox");
        // The label's text News is what focuses the checkbox; once checked it sends news=yes
        // between color and h.
        Phone.focus(page, "News");
        Phone.press(page, Canvas.FIRE);
        assertTrue(submit(page, "Send").indexOf("&color=blue&news=yes&h=x&") > 0);
    }

    @Test
    public void selectPopupChoosesAnOption() throws Exception {
        LoadScreen page = open("/form?select");
        CheckboxList popup = popup(page);
        Phone.press(page, Canvas.FIRE);
        // One FIRE on the focused select leaves Apple checked and the preselected Banana
        // unchecked, so fruit=a is sent.
        assertTrue(popup.checked[0] && !popup.checked[1]);
        assertTrue(submit(page, "Send").indexOf("&fruit=a&") > 0);
    }

    @Test
    public void buttonElementSubmitsItsOwnValue() throws Exception {
        LoadScreen page = open("/form?button");
        // Pressing the button element sends b=1 in place of the submit input's go=Send, otherwise
        // matching SHOWN.
        assertEquals("GET,/echo?user=bob&pw=&size=S&color=blue&h=x&fruit=b&b=1&note=hi,", submit(page, "Press"));
    }

    @Test
    public void resetRestoresTheFirstValues() throws Exception {
        Config.keyboardMode = 2;
        LoadScreen page = open("/form?reset");
        field(page, 0);
        // Every kind of control is changed before Reset: three # presses empty the user field, L
        // and News are chosen, the select is fired and the textarea is edited.
        type(page, new int[] {'#', '#', '#'});
        Phone.focus(page, "L");
        Phone.press(page, Canvas.FIRE);
        Phone.focus(page, "News");
        Phone.press(page, Canvas.FIRE);
        CheckboxList popup = popup(page);
        Phone.press(page, Canvas.FIRE);
        field(page, 2);
        Phone.press(page, Canvas.FIRE);
        TextEditorScreen editor = (TextEditorScreen) Phone.waitForScreen(TextEditorScreen.class);
        ((TextField) editor.get(0)).setString("no");
        Phone.choose(editor, "Save");
        Phone.waitForScreen(LoadScreen.class);
        Phone.focus(page, "Reset");
        Phone.press(page, Canvas.FIRE);
        assertEquals("bob", field(page, 0).value);
        // Reset puts Banana back as the checked option, and the whole submission again equals
        // SHOWN.
        assertTrue(popup.checked[1] && !popup.checked[0]);
        assertEquals("GET,/echo?" + SHOWN + ",", submit(page, "Send"));
    }

    @Test
    public void emptyFieldIsSentEmptyAfterReset() throws Exception {
        Config.keyboardMode = 2;
        LoadScreen page = open("/form?empty");
        field(page, 1);
        type(page, new int[] {'2'});
        Phone.focus(page, "Reset");
        Phone.press(page, Canvas.FIRE);
        field(page, 1);
        // After Reset the password is empty again, and a # there keeps it empty, so pw= is still
        // sent without a value.
        type(page, new int[] {'#'});
        assertTrue(submit(page, "Send").startsWith("GET,/echo?user=bob&pw=&size"));
    }

    @Test
    public void tapBeforeTheTextThenTheSameKeyTypesANewCharacterThere() throws Exception {
        Config.keyboardMode = 2;
        LoadScreen page = open("/form?tap");
        TextInputField user = field(page, 0);
        type(page, new int[] {'5'});
        Phone.settle(); // painted: the field knows where its text is
        // The painted text position comes by reflection from the field's private textX and textY,
        // offset by the content's left and top to give a screen point.
        Field x = TextInputField.class.getDeclaredField("textX");
        Field y = TextInputField.class.getDeclaredField("textY");
        x.setAccessible(true);
        y.setAccessible(true);
        int px = page.content.left + x.getInt(user), py = page.content.top + y.getInt(user);
        // Tapping at the start of the text moves the cursor there: the first 5 had made "bobj",
        // and the next 5 types a new j before "bob", giving "jbobj".
        page.pointerPressed(px, py);
        page.pointerReleased(px, py);
        type(page, new int[] {'5'});
        assertEquals("jbobj", user.value);
    }

    @Test
    public void secondVisitOffersWhatWasTyped() throws Exception {
        Config.keyboardMode = 2;
        LoadScreen page = open("/form?autofill");
        field(page, 0);
        type(page, new int[] {'#', '5'});
        // Opening the same address again fills the field with what was typed last time: "bob",
        // then #, then 5, gives "boj".
        page = open("/form?autofill");
        assertEquals("boj", field(page, 0).value);
        // After flush, the record just before getNextRecordID is the newest, and it must end with
        // the typed value.
        AutofillStore.flush();
        RecordStore store = RecordStore.openRecordStore("Autofills", false);
        assertTrue(new String(store.getRecord(store.getNextRecordID() - 1), "UTF-8").endsWith("boj"));
        store.closeRecordStore();
    }

    @Test
    public void afterANewStartALowerLimitKeepsTheNewestEntry() throws Exception {
        Config.keyboardMode = 2;
        field(open("/form?older"), 0);
        type((CanvasScreen) Phone.current(), new int[] {'#', '5'});
        field(open("/form?newer"), 0);
        type((CanvasScreen) Phone.current(), new int[] {'#', '5'});
        AutofillStore.flush();
        Field instance = AutofillStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // the store is read again, as on a new start
        AutofillStore.trim(1); // what the settings screen does when the limit becomes 1
        // With the limit at 1, only the entry from ?newer survives, and ?older shows the page's
        // own value bob again.
        assertEquals("boj", field(open("/form?newer"), 0).value);
        assertEquals("bob", field(open("/form?older"), 0).value);
    }

    @Test
    public void autofillLimitOfZeroOffersNothing() throws Exception {
        // A limit of 0 stores nothing, so the second visit shows bob; finally sets the limit back
        // to 99 for later tests.
        Config.maxAutofillEntries = 0;
        Config.keyboardMode = 2;
        try {
            LoadScreen page = open("/form?nofill");
            field(page, 0);
            type(page, new int[] {'#'});
            page = open("/form?nofill");
            assertEquals("bob", field(page, 0).value);
        } finally {
            Config.maxAutofillEntries = 99;
        }
    }

    /** Types the address on the Go To screen and waits for the form. */
    private static LoadScreen open(String path) throws Exception {
        if (port == 0) {
            port = serve();
        }
        Phone.choose((Displayable) Phone.current(), "Go To");
        UrlScreen go = (UrlScreen) Phone.waitForScreen(UrlScreen.class);
        ((TextInputField) go.content.getItem(0)).trigger("http://127.0.0.1:" + port + path);
        Phone.choose(go, "Open");
        Phone.waitFor(new Callable() {
            public Object call() {
                // The form is taken as loaded once its Press button's row is shown.
                return Boolean.valueOf(Phone.current() instanceof LoadScreen
                        && Phone.texts((LoadScreen) Phone.current()).contains("Press"));
            }
        });
        return (LoadScreen) Phone.current();
    }

    /** Presses the button and returns the result page's text, checking it is the server's echo. */
    private static String submit(LoadScreen page, String button) throws Exception {
        // Cleared first so the wait cannot pass on an earlier echo; the server's thread sets it,
        // and the field is volatile so this thread sees the write.
        received = null;
        Phone.focus(page, button);
        Phone.press(page, Canvas.FIRE);
        Phone.waitFor(new Callable() {
            public Object call() {
                // The result page must show exactly the echoed text, which proves the phone
                // rendered the server's reply to this submission.
                return Boolean.valueOf(received != null && Phone.current() instanceof LoadScreen
                        && text((LoadScreen) Phone.current()).equals(received));
            }
        });
        return received;
    }

    private static String text(CanvasScreen screen) {
        StringBuffer text = new StringBuffer();
        // Joins every item's text with no separator until getItem returns null.
        for (int i = 0; screen.content.getItem(i) != null; i++) {
            text.append(screen.content.getItem(i).text);
        }
        return text.toString();
    }

    /** Focuses the n-th text box (0 text, 1 password, 2 textarea). */
    private static TextInputField field(CanvasScreen screen, int n) {
        for (int i = 0; screen.content.getItem(i) != null; i++) {
            // n counts down only on text boxes and is compared before the decrement: for n = 1 the
            // first box leaves n at 0, and the second box matches.
            if (screen.content.getItem(i) instanceof TextInputField && n-- == 0) {
                screen.content.setFocus(i);
                return (TextInputField) screen.content.getItem(i);
            }
        }
        throw new AssertionError("no text box");
    }

    private static CheckboxList popup(CanvasScreen screen) {
        for (int i = 0; screen.content.getItem(i) != null; i++) {
            if (screen.content.getItem(i) instanceof CheckboxList) {
                screen.content.setFocus(i);
                return (CheckboxList) screen.content.getItem(i);
            }
        }
        throw new AssertionError("no select");
    }

    private static void type(CanvasScreen screen, int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            // Each key gets a press and then a release, so every key is a complete stroke.
            screen.keyPressed(keys[i]);
            screen.keyReleased(keys[i]);
        }
    }

    /**
     * A web server on 127.0.0.1: /form?post is the form sent by POST, /form?... by GET; anything
     * else is answered with "METHOD,path?query,body", with no content type.
     */
    private static int serve() throws IOException {
        return Phone.serve("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The raw URI keeps its query, so the echo shows GET fields and the /form variants
                // carry through.
                String target = exchange.getRequestURI().toString();
                String page;
                if (target.startsWith("/form")) {
                    exchange.getResponseHeaders().set("Content-Type", "text/html");
                    // Only a target ending in post gets a POST form; every other /form address
                    // gets GET.
                    page = FORM.replaceAll("METHOD", target.endsWith("post") ? "post" : "get");
                } else {
                    // The body is read to its end; a GET has none, which leaves the echo ending in
                    // a comma.
                    byte[] body = HtmlUtil.readBytes(exchange.getRequestBody(), -1);
                    received = exchange.getRequestMethod() + "," + target + "," + new String(body, "UTF-8");
                    // & is escaped, so the page shows the echo as written and submit() can compare
                    // its text with received.
                    page = "<html><body><p>" + received.replaceAll("&", "&amp;") + "</p></body></html>";
                }
                byte[] bytes = page.getBytes("UTF-8");
                // The length is sent first; the body is then written and the exchange closed to
                // complete the reply.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        }).getAddress().getPort();
    }
}
