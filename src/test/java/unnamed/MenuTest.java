/*
 * Opens the URL screen with Go To, then for each label in turn chooses it from the current
 * screen's menu and waits for its screen class. It then checks that a new screen opened and
 * chooses Back, which must return to the screen it came from.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The commands every screen's menu has open their screens, and Back returns. */
@RunWith(PhoneRunner.class)
public class MenuTest {

    @Test
    public void eachMenuCommandOpensItsScreenAndBackReturns() throws Exception {
        Phone.choose((CanvasScreen) Phone.current(), "Go To");
        Phone.waitForScreen(UrlScreen.class);
        // labels[i] pairs with screens[i]; QuickList opens a CategoryScreen.
        String[] labels = {"Tabs", "Categories", "Settings", "QuickList"};
        Class[] screens = {TabsScreen.class, CategoriesScreen.class, SettingsListScreen.class,
                CategoryScreen.class};
        for (int i = 0; i < labels.length; i++) {
            CanvasScreen from = (CanvasScreen) Phone.current();
            Phone.choose(from, labels[i]);
            CanvasScreen opened = (CanvasScreen) Phone.waitForScreen(screens[i]);
            assertTrue(opened != from);
            Phone.choose(opened, "Back");
            assertEquals(from, Phone.current());
        }
    }
}
