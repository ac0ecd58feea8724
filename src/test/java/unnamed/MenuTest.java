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
        Phone.choose((Screen2) Phone.current(), "Go To");
        Phone.waitForScreen(UrlScreen.class);
        String[] labels = {"Tabs", "Categories", "Settings", "QuickList"};
        Class[] screens = {TabsScreen.class, SiteListScreen.class, SettingsScreen3.class,
                ProfileSitesScreen.class};
        for (int i = 0; i < labels.length; i++) {
            Screen2 from = (Screen2) Phone.current();
            Phone.choose(from, labels[i]);
            Screen2 opened = (Screen2) Phone.waitForScreen(screens[i]);
            assertTrue(opened != from);
            Phone.choose(opened, "Back");
            assertEquals(from, Phone.current());
        }
    }
}
