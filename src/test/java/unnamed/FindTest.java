/*
 * Tests find-in-page on a fixed HTML page served by a local HTTP server, which is started once and
 * shared by all tests. Each test opens the page through Go To and waits for its Find command. It
 * then fills FindScreen through the text editor and two checkboxes. It checks the results by
 * reading the page's items directly: which rows carry highlights, their widths and the selected
 * row, plus the find settings kept in Config.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Find in page: the find command, FindScreen, highlights, next/previous, done, the kept search. */
@RunWith(PhoneRunner.class)
public class FindTest {

    /** "grey whale" three times, the second across the wrapped line of a link, and two near misses. */
    private static final String PAGE = "<html><head><title>Sea</title></head><body>"
            + "<p>A grey whale swims by.</p><p>Waves roll.</p>"
            + "<p><a href=\"/sea\">Out in the sea a lone grey whale sang</a></p>"
            + "<p>The last grey whale.</p>"
            + "<p>Grey Whale or grey whaler.</p></body></html>";

    /**
     * Started by the first openPage and kept, so later tests open a new page from the same
     * address.
     */
    private static HttpServer server;

    @Test
    public void findHighlightsEachMatchAndNextAndPreviousVisitThem() throws Exception {
        LoadScreen page = openPage();
        // With both options on, only the three lowercase whole-word "grey whale" matches count;
        // the second wraps, so its match spans two rows.
        find(page, "grey whale", true, true);
        assertTrue(page.content.findMode);
        List rows = matchRows(page);
        assertEquals(4, rows.size()); // three matches, one of them on two rows
        Item grey = page.content.getItem(((Integer) rows.get(1)).intValue());
        Item whale = page.content.getItem(((Integer) rows.get(2)).intValue());
        // The wrapped match: the first row ends in "grey" and the linked next item starts with
        // "whale ", each with one highlight exactly as wide as its own word in that row's font.
        assertSame(grey.next, whale);
        assertTrue(grey.text.endsWith("grey") && whale.text.startsWith("whale "));
        assertEquals(grey.font.stringWidth("grey"), width(grey));
        assertEquals(whale.font.stringWidth("whale"), width(whale));
        // Find selects the first match row; Next then steps through every highlighted row and
        // Previous walks back to the first, the split match counting as two steps.
        assertEquals(rows.get(0), Integer.valueOf(page.content.selected));
        for (int i = 1; i < rows.size(); i++) {
            Phone.choose(page, "Next");
            assertEquals(rows.get(i), Integer.valueOf(page.content.selected));
        }
        for (int i = rows.size() - 2; i >= 0; i--) {
            Phone.choose(page, "Previous");
            assertEquals(rows.get(i), Integer.valueOf(page.content.selected));
        }
    }

    @Test
    public void doneLeavesFindMode() throws Exception {
        LoadScreen page = openPage();
        find(page, "grey whale", false, false);
        Phone.choose(page, "Done");
        assertFalse(page.content.findMode);
        // Done removes Next and puts Find back.
        assertNull(Phone.command(page, "Next"));
        assertNotNull(Phone.command(page, "Find"));
    }

    @Test
    public void matchCaseAndWholeWordChangeWhatIsFound() throws Exception {
        LoadScreen page = openPage();
        Item bay = Phone.focus(page, "Grey Whale or");
        // The focused row reads "Grey Whale or grey whaler.": with neither option both "Grey
        // Whale" and the start of "grey whaler" match (2); Match Case keeps only the latter (1);
        // Whole Word keeps only the former (1); both options keep none.
        find(page, "grey whale", false, false);
        assertEquals(2, bay.highlights.size());
        find(page, "grey whale", true, false);
        assertEquals(1, bay.highlights.size());
        find(page, "grey whale", false, true);
        assertEquals(1, bay.highlights.size());
        find(page, "grey whale", true, true);
        // With no match on the row, highlights is null rather than empty.
        assertNull(bay.highlights);
    }

    @Test
    public void aWordNotInThePageIsNotFound() throws Exception {
        LoadScreen page = openPage();
        find(page, "dolphin", false, false);
        assertTrue(page.content.findMode);
        // Nothing is highlighted, yet find mode stays on, and Next leaves the selection where it
        // was.
        assertEquals(0, matchRows(page).size());
        int selected = page.content.selected;
        Phone.choose(page, "Next");
        assertEquals(selected, page.content.selected);
    }

    @Test
    public void anEmptySearchIsRefused() throws Exception {
        LoadScreen page = openPage();
        find(page, "grey whale", false, false);
        // The previous search had found rows; after the empty search no row is highlighted.
        find(page, "", false, false);
        assertEquals(0, matchRows(page).size());
    }

    @Test
    public void theLastSearchIsKeptAfterANewStart() throws Exception {
        LoadScreen page = openPage();
        find(page, "Grey Whale", true, false);
        // The live settings are cleared before the restart, so the asserts pass only if the search
        // was stored where a restart reads it back.
        Config.findText = "";
        Config.findMatchCase = false;
        Phone.restart();
        assertEquals("Grey Whale", Config.findText);
        assertTrue(Config.findMatchCase);
        assertFalse(Config.findWholeWord);
    }

    /** Go To, the page's address typed, Open; waits until the page has loaded. */
    private static LoadScreen openPage() throws Exception {
        if (server == null) {
            server = Phone.serve("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    Phone.reply(exchange, 200, "text/html", PAGE.getBytes("UTF-8"));
                }
            });
        }
        Phone.choose((CanvasScreen) Phone.current(), "Go To");
        UrlScreen url = (UrlScreen) Phone.waitForScreen(UrlScreen.class);
        type(url, "Address", Phone.url(server, "/"));
        Phone.choose(url, "Open");
        final LoadScreen page = (LoadScreen) Phone.waitForScreen(LoadScreen.class);
        // Find appears once the page has loaded, so waiting for it means the content is ready to
        // search.
        Phone.waitFor(new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(Phone.command(page, "Find") != null);
            }
        });
        return page;
    }

    /** The find command, the text typed, the two boxes set, OK. */
    private static void find(LoadScreen page, String text, boolean matchCase, boolean wholeWord)
            throws Exception {
        Phone.choose(page, "Find");
        FindScreen find = (FindScreen) Phone.waitForScreen(FindScreen.class);
        type(find, "Text", text);
        tick(find, "Match Case", matchCase);
        tick(find, "Whole Word", wholeWord);
        Phone.choose(find, "OK");
        // OK must lead straight back to the same page object, not a new screen.
        assertSame(page, Phone.current());
    }

    /** Fire on the field opens the editor; the text is entered there and saved. */
    private static void type(CanvasScreen screen, String label, String text) throws Exception {
        Phone.focus(screen, label);
        // FIRE on the labelled row opens TextEditorScreen; after Save the wait ends once any other
        // screen is current.
        Phone.press(screen, Canvas.FIRE);
        TextEditorScreen editor = (TextEditorScreen) Phone.waitForScreen(TextEditorScreen.class);
        ((TextField) editor.get(0)).setString(text);
        Phone.choose(editor, "Save");
        Phone.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(!(Phone.current() instanceof TextEditorScreen));
            }
        });
    }

    private static void tick(FindScreen find, String label, boolean checked) {
        CheckboxItem box = (CheckboxItem) Phone.focus(find, label);
        // FIRE toggles the box, so it is pressed only when the box differs from the wanted state;
        // the assert then confirms the toggle took.
        if (box.checked != checked) {
            Phone.press(find, Canvas.FIRE);
        }
        assertEquals(Boolean.valueOf(checked), Boolean.valueOf(box.checked));
    }

    /** The indexes of the rows that hold a highlight. */
    private static List matchRows(LoadScreen page) {
        List rows = new ArrayList();
        // Items are indexed from 0 until getItem returns null, which marks the end of the page.
        for (int i = 0; page.content.getItem(i) != null; i++) {
            if (page.content.getItem(i).hasHighlights()) {
                rows.add(Integer.valueOf(i));
            }
        }
        return rows;
    }

    private static int width(Item item) {
        // Requires exactly one highlight, so the width read is that of the row's only match.
        assertEquals(1, item.highlights.size());
        return ((Item.Highlight) item.highlights.elementAt(0)).width;
    }
}
