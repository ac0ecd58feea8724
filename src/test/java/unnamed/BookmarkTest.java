/*
 * Each test drives the MIDlet through the Phone helpers, choosing menu commands, focusing rows by
 * text, pressing FIRE and waiting for a given screen class. A local HTTP server answers any path
 * with a small page, started before each test and stopped after it. Phone.restart() is used to
 * check what survives a new start. The helpers are built in layers: home() reaches QuickList,
 * open() types an address into Go To and opens it, and loaded() waits for the page body. Records
 * written by one test stay in the store for the next, so a test that removes QuickList puts it
 * back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Saved links in QuickList and the categories, kept in the record store "Settings" (a new start
 * runs PageStore.load()); and the tabs.
 */
@RunWith(PhoneRunner.class)
public class BookmarkTest {

    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // The name is the path without its leading '/', so "/a" gives the title "Page a" and the
        // body "Text of a", which loaded() and the tabs test look for.
        server = Phone.serve("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String name = exchange.getRequestURI().getPath().substring(1);
                Phone.reply(exchange, 200, "text/html", ("<html><head><title>Page " + name
                        + "</title></head><body>Text of " + name + "</body></html>").getBytes());
            }
        });
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void thePageSavedIntoQuickListIsThereAfterANewStartAndOpens() throws Exception {
        home();
        LoadScreen page = open("a");
        Phone.choose(page, "Save");
        // Pressing OK with the default choice leads to the category list rather than the file
        // screen.
        Phone.choose((SaveChoiceScreen) Phone.waitForScreen(SaveChoiceScreen.class), "OK");
        // After the restart, the saved link is found by its address, which is its row text in
        // QuickList.
        fire((CanvasScreen) Phone.waitForScreen(SaveToCategoryScreen.class), "QuickList");
        Phone.restart();
        fire(home(), url("a"));
        loaded("a");
    }

    @Test
    public void theSaveChoiceShownAgainKeepsSaveToFile() throws Exception {
        home();
        Phone.choose(open("a"), "Save");
        SaveChoiceScreen choice = (SaveChoiceScreen) Phone.waitForScreen(SaveChoiceScreen.class);
        // Firing the row ticks its checkbox, which is checked again after another screen has been
        // shown over it.
        fire(choice, "Save to File");
        // The idle reminder, the activation form, comes over the choice and is cancelled.
        Minuet.showNewScreen(new KeyActivationForm(Resources.getString("L101"), AppInfo.getAboutText(), false));
        Phone.choose((Form) Phone.waitForScreen(KeyActivationForm.class), "Cancel");
        Phone.waitForScreen(SaveChoiceScreen.class);
        assertTrue(((CheckboxItem) Phone.focus(choice, "Save to File")).checked);
        Phone.choose(choice, "OK");
        // OK with "Save to File" ticked leads to SaveFileScreen.
        Phone.waitForScreen(SaveFileScreen.class);
    }

    @Test
    public void aTypedAddressSavedIntoANewCategoryIsThereAfterANewStartAndOpens() throws Exception {
        home();
        Phone.choose((CanvasScreen) Phone.current(), "Categories");
        Phone.choose((CanvasScreen) Phone.waitForScreen(CategoriesScreen.class), "Create");
        Form form = (Form) Phone.waitForScreen(NewCategoryForm.class);
        ((TextField) form.get(0)).setString("Work");
        Phone.choose(form, "Save");
        Phone.choose((CanvasScreen) Phone.waitForScreen(CategoriesScreen.class), "Go To");
        UrlScreen go = (UrlScreen) Phone.waitForScreen(UrlScreen.class);
        ((TextInputField) go.content.getItem(0)).trigger(url("b"));
        Phone.choose(go, "Save");
        fire((CanvasScreen) Phone.waitForScreen(SaveToCategoryScreen.class), "Work");
        Phone.restart();
        Phone.choose((CanvasScreen) Phone.current(), "Categories");
        fire((CanvasScreen) Phone.waitForScreen(CategoriesScreen.class), "Work");
        // The new category "Work" appears on the Categories screen after the restart and lists the
        // saved address.
        fire((CanvasScreen) Phone.waitForScreen(CategoryScreen.class), url("b"));
        loaded("b");
    }

    @Test
    public void anEditChangesTheLinksNameAndAddress() throws Exception {
        CategoryScreen quickList = home();
        // The test expects QuickList to hold a "CNN" link at the start.
        Phone.focus(quickList, "CNN");
        Phone.choose(quickList, "Edit");
        Form form = (Form) Phone.waitForScreen(EditLinkForm.class);
        ((TextField) form.get(0)).setString("Mine");
        ((TextField) form.get(1)).setString(url("c"));
        Phone.choose(form, "Save");
        Phone.restart();
        quickList = home();
        assertFalse(Phone.texts(quickList).contains("CNN"));
        fire(quickList, "Mine");
        loaded("c");
    }

    @Test
    public void aDeleteRemovesTheLink() throws Exception {
        CategoryScreen quickList = home();
        Phone.focus(quickList, "Yahoo Finance");
        Phone.choose(quickList, "Delete");
        fire((CanvasScreen) Phone.waitForScreen(MessageDialog.class), "Yes");
        Phone.restart();
        quickList = home();
        assertFalse(Phone.texts(quickList).contains("Yahoo Finance"));
        // Google is still there, so only the chosen link was removed.
        assertTrue(Phone.texts(quickList).contains("Google"));
    }

    @Test
    public void categoriesCanBeDeletedButQuickListCannot() throws Exception {
        home();
        Phone.choose((CanvasScreen) Phone.current(), "Categories");
        Phone.choose((CanvasScreen) Phone.waitForScreen(CategoriesScreen.class), "Create");
        // Saving with the name left empty creates a category that is listed as "Untitled".
        Phone.choose((Form) Phone.waitForScreen(NewCategoryForm.class), "Save");
        Phone.restart();
        home();
        Phone.choose((CanvasScreen) Phone.current(), "Categories");
        CategoriesScreen list = (CategoriesScreen) Phone.waitForScreen(CategoriesScreen.class);
        assertTrue(Phone.texts(list).contains("Untitled"));
        // QuickList is not listed on the Categories screen, even though it is the first stored
        // category.
        assertFalse(Phone.texts(list).contains("QuickList"));
        // Each Delete removes the first row after confirmation, until the first item is no longer
        // an EntryItem.
        while (list.content.getItem(0) instanceof EntryItem) {
            Phone.choose(list, "Delete");
            fire((CanvasScreen) Phone.waitForScreen(MessageDialog.class), "Yes");
            Phone.waitForScreen(CategoriesScreen.class);
        }
        // Once no deletable category is left, the screen offers no Delete command, and after a
        // restart only QuickList remains.
        assertNull(Phone.command(list, "Delete"));
        Phone.restart();
        assertEquals(1, PageStore.getCategories().size());
        assertEquals("QuickList", ((LinkCategory) PageStore.getCategories().elementAt(0)).name);
    }

    @Test
    public void aStoreWithoutQuickListStartsWithAnEmptyOne() throws Exception {
        LinkCategory kept = new LinkCategory("Kept");
        // A second category keeps the store from being empty once QuickList's record is deleted.
        PageStore.insertCategory(kept, 1);
        PageStore.saveCategory(kept);
        LinkCategory quickList = (LinkCategory) PageStore.getCategories().elementAt(0);
        RecordStore store = RecordStore.openRecordStore("Settings", false);
        store.deleteRecord(quickList.recordId);
        store.closeRecordStore();
        // PageStore's static quickList field is cleared by reflection, so the restart has to
        // rebuild it from the store.
        Field held = PageStore.class.getDeclaredField("quickList");
        held.setAccessible(true);
        held.set(null, null); // as on a new start
        Phone.restart();
        LinkCategory first = (LinkCategory) PageStore.getCategories().elementAt(0);
        quickList.recordId = -1; // the old QuickList is stored again for the other tests
        PageStore.saveCategory(quickList);
        Phone.restart();
        // The assertions come only after the old QuickList is stored again, so a failure here does
        // not leave the store without it for later tests.
        assertEquals("QuickList", first.name);
        assertTrue(first.links.isEmpty());
    }

    @Test
    public void tabsListTheOpenPagesAndSwitchAndClose() throws Exception {
        home();
        LoadScreen a = open("a");
        LoadScreen b = open("b");
        open("c");
        Phone.choose((CanvasScreen) Phone.current(), "Tabs");
        TabsScreen tabs = (TabsScreen) Phone.waitForScreen(TabsScreen.class);
        // The tabs list the open pages newest first.
        assertEquals(Arrays.asList(new String[] {"Page c", "Page b", "Page a"}),
                Phone.texts(tabs).subList(0, 3));
        fire(tabs, "Page a");
        // Firing a tab shows the same screen object that was opened, not a new one.
        assertTrue(Phone.current() == a);
        Phone.choose(a, "Tabs");
        tabs = (TabsScreen) Phone.waitForScreen(TabsScreen.class);
        Phone.focus(tabs, "Page b");
        Phone.choose(tabs, "Delete");
        assertEquals(Arrays.asList(new String[] {"Page a", "Page c"}),
                Phone.texts(tabs).subList(0, 2));
        // Deleting a tab removes it from the rows and from Minuet.getTabsList().
        assertFalse(Arrays.asList(Minuet.getTabsList()).contains(b));
    }

    /** QuickList, opened from the Categories screen, as after a new start. */
    private CategoryScreen home() throws Exception {
        // Categories is chosen only when the current screen is not already the Categories screen.
        if (!(Phone.current() instanceof CategoriesScreen)) {
            Phone.choose((CanvasScreen) Phone.current(), "Categories");
        }
        Phone.choose((CanvasScreen) Phone.waitForScreen(CategoriesScreen.class), "QuickList");
        return (CategoryScreen) Phone.waitForScreen(CategoryScreen.class);
    }

    private String url(String name) {
        return Phone.url(server, "/" + name);
    }

    /** Types the address on the Go To screen and opens it, as the user does. */
    private LoadScreen open(String name) throws Exception {
        Phone.choose((CanvasScreen) Phone.current(), "Go To");
        UrlScreen go = (UrlScreen) Phone.waitForScreen(UrlScreen.class);
        ((TextInputField) go.content.getItem(0)).trigger(url(name));
        Phone.choose(go, "Open");
        return loaded(name);
    }

    /** Waits until the current screen is the page of that name, loaded. */
    private LoadScreen loaded(final String name) throws Exception {
        Phone.waitFor(new Callable() {
            public Object call() {
                // The page counts as loaded only when the current screen is a LoadScreen and its
                // texts include the body that the server wrote for that name.
                return Boolean.valueOf(Phone.current() instanceof LoadScreen
                        && Phone.texts((CanvasScreen) Phone.current()).contains("Text of " + name));
            }
        });
        return (LoadScreen) Phone.current();
    }

    /** Moves to the row and presses fire. */
    private void fire(CanvasScreen screen, String row) {
        Phone.focus(screen, row);
        Phone.press(screen, Canvas.FIRE);
    }
}
