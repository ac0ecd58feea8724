/*
 * Tests the trial period under PhoneRunner by driving screens through the Phone helpers and
 * setting Config.installTime, which decides the days left, the idle reminder and the registered
 * mark. Before each test the install time is saved. After each test it is restored and screens are
 * popped until the start CategoryScreen is current again, so no test depends on another's
 * leftovers. Helper methods wake the idle checker thread, open an activation form, find its key
 * field and collect the about text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The 10-day trial: days left, the idle reminder, the activation key screen, the about screen. */
@RunWith(PhoneRunner.class)
public class TrialTest {

    /**
     * One day in milliseconds (86,400,000), used to move the install time back by whole days.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private long installTime;

    @Before
    public void keepTheInstallTime() {
        installTime = Config.installTime;
    }

    @After
    public void backToTheStartScreen() {
        Config.installTime = installTime;
        // Pops screens with showLastScreenOrExit until the start screen is current; a form left
        // open by a failed or finished test would otherwise be the next test's starting screen.
        while (!(Phone.current() instanceof CategoryScreen)) {
            Minuet.showLastScreenOrExit();
        }
    }

    @Test
    public void aFirstStartShowsTheDaysLeft() throws Exception {
        CategoryScreen start = (CategoryScreen) Phone.current();
        // A fresh install time gives the full ten days, shown in the start screen's ticker.
        assertEquals("Trial: 10 days left", start.getTicker().getString());
    }

    @Test
    public void fiveIdleMinutesBringTheActivationScreenOnlyDuringTheTrial() throws Exception {
        Screen before = Phone.current();
        // First wake, while the trial runs: the checker shows KeyActivationForm, and Cancel
        // returns to the screen that was current before.
        Thread idle = wakeIdleChecker();
        Phone.waitForScreen(KeyActivationForm.class);
        Phone.choose((Form) Phone.current(), "Cancel");
        assertSame(before, Phone.current());
        Config.installTime = 0; // what a good activation key leaves (KeyActivationForm)
        // Second wake with installTime 0: the checker thread must end within five seconds and show
        // nothing, so the same screen stays current.
        wakeIdleChecker();
        idle.join(5000);
        assertFalse(idle.isAlive());
        assertSame(before, Phone.current());
    }

    @Test
    public void aKeyThatIsNoStampIsRefusedWithTheCodesMessage() throws Exception {
        KeyActivationForm form = activationScreen();
        try {
            keyField(form).setString("abc");
        } catch (IllegalArgumentException e) {
            // the key field takes digits only: "abc" cannot be typed, the key stays empty
        }
        Phone.choose(form, "OK");
        assertSame(form, Phone.current());
        // The form stays current and its second item quotes the empty key; a refused key leaves
        // Config.isInstalled true.
        assertEquals("The key \"\" is not a valid key.", ((StringItem) form.get(1)).getText());
        assertTrue(Config.isInstalled());
        // the phone still gives the key field its keys, so a second key can be typed
        Method hasFocus = javax.microedition.lcdui.Item.class.getDeclaredMethod("hasFocus");
        hasFocus.setAccessible(true);
        assertEquals(Boolean.TRUE, hasFocus.invoke(keyField(form)));
    }

    @Test
    public void anExpiredTrialStartsOnTheActivationFormWithNoWayBackAndNoHomePage() throws Exception {
        // A one-element array lets the anonymous handler raise the count of requests the local
        // server receives.
        final int[] requests = {0};
        HttpServer server = Phone.serve("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                requests[0]++;
                Phone.reply(exchange, 200, "application/octet-stream", new byte[1]);
            }
        });
        Config.startPage = 2; // start page: Home Page
        Config.homePage = Phone.url(server, "/home");
        // Eleven days back puts the install past the ten-day trial, so the form shows 0 days left.
        Config.installTime = System.currentTimeMillis() - 11 * DAY;
        Minuet.startMinuet();
        KeyActivationForm form = (KeyActivationForm) Phone.waitForScreen(KeyActivationForm.class);
        assertEquals("Trial: 0 days left", ((StringItem) form.get(0)).getText());
        assertTrue(Phone.command(form, "OK") != null && Phone.command(form, "Exit") != null);
        assertEquals(null, Phone.command(form, "Cancel"));
        // The one-second wait gives any home page load time to reach the server before it stops; a
        // count of zero shows none was made.
        Thread.sleep(1000);
        server.stop(0);
        assertTrue(Phone.current() == form && requests[0] == 0);
        Config.startPage = 0;
        // Removes the Home Page entry, second from the end of the tabs list, so later tests see
        // the tabs they had before.
        Minuet.removeScreen(Minuet.getTabsList().length - 2); // the Home Page, never shown
    }

    @Test
    public void aRenewalStampRenewsTheTrial() throws Exception {
        // Three days into the trial leaves 7 of the 10 days.
        Config.installTime = System.currentTimeMillis() - 3 * DAY;
        KeyActivationForm form = activationScreen();
        assertEquals("Trial: 7 days left", ((StringItem) form.get(0)).getText());
        // The key is four digits followed by the encoded current time; accepting it brings the
        // remaining days back to 10, and isInstalled stays true.
        keyField(form).setString("1234" + StampCodec.encodeStamp(System.currentTimeMillis()));
        Phone.choose(form, "OK");
        assertFalse(Phone.current() instanceof KeyActivationForm);
        assertEquals(10, Config.getRemainingDays());
        assertTrue(Config.isInstalled());
    }

    @Test
    public void theAboutScreenShowsWhetherRegistered() throws Exception {
        assertFalse(aboutText().indexOf("(registered)") >= 0);
        Config.installTime = 0;
        assertTrue(aboutText().indexOf("(registered)") >= 0);
    }

    /** Interrupts the idle checker's five-minute sleep, as if the five minutes had passed. */
    private static Thread wakeIdleChecker() {
        // The test holds no reference to the idle checker, so it scans every thread's stack for an
        // IdleChecker frame.
        Map threads = Thread.getAllStackTraces();
        for (Iterator i = threads.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            StackTraceElement[] stack = (StackTraceElement[]) entry.getValue();
            for (int j = 0; j < stack.length; j++) {
                if (stack[j].getClassName().equals(IdleChecker.class.getName())) {
                    ((Thread) entry.getKey()).interrupt();
                    return (Thread) entry.getKey();
                }
            }
        }
        throw new AssertionError("no idle checker thread");
    }

    /** The screen the idle reminder shows (its own test wakes it; after that test it is gone). */
    private static KeyActivationForm activationScreen() throws Exception {
        // waitForScreen returns the new form once showNewScreen has made it current.
        Minuet.showNewScreen(new KeyActivationForm(Resources.getString("L101"),
                AppInfo.getAboutText(), false));
        return (KeyActivationForm) Phone.waitForScreen(KeyActivationForm.class);
    }

    private static TextField keyField(Form form) {
        // The key field is the form's last item; the items before it hold the days-left text and
        // any message.
        return (TextField) form.get(form.size() - 1);
    }

    /** Settings, then the About entry, read, then Back. */
    private static String aboutText() throws Exception {
        // The cast relies on the start screen being current, which the After method restores
        // between tests.
        CanvasScreen from = (CanvasScreen) Phone.current();
        Phone.choose(from, "Settings");
        SettingsListScreen settings = (SettingsListScreen) Phone.waitForScreen(SettingsListScreen.class);
        Phone.focus(settings, "About");
        Phone.press(settings, Canvas.FIRE);
        AboutForm about = (AboutForm) Phone.waitForScreen(AboutForm.class);
        StringBuffer text = new StringBuffer();
        // Joins the text of every StringItem, so "(registered)" is found wherever the about form
        // places it.
        for (int i = 0; i < about.size(); i++) {
            if (about.get(i) instanceof StringItem) {
                text.append(((StringItem) about.get(i)).getText());
            }
        }
        // Back twice returns through the settings list to the screen the helper started from.
        Phone.choose(about, "Back");
        Phone.choose(settings, "Back");
        return text.toString();
    }
}
