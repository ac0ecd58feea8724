package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The MIDlet starts through the splash, asks the language on a first run, then shows QuickList. */
@RunWith(PhoneRunner.class)
public class StartTest {

    @Test
    public void startsThroughTheSplashToTheStartScreen() throws Exception {
        // By the time the test runs, Phone.start in the runner has already waited out the splash,
        // so the start screen must be current, shown, and hold at least one entry.
        assertTrue(Phone.current() instanceof CategoryScreen);
        assertTrue(((CategoryScreen) Phone.current()).isShown());
        assertTrue(Phone.texts((CategoryScreen) Phone.current()).size() > 0);
    }
}
