package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Exit, from any screen's menu, saves the settings and ends the MIDlet through the splash. */
@RunWith(PhoneRunner.class)
public class ExitTest {

    @Test
    public void exitSavesTheSettingsAndEndsTheMidlet() throws Exception {
        // Set just before Exit, so the record read below shows what Exit wrote.
        Config.fontSize = 16;
        Phone.choose((CanvasScreen) Phone.current(), "Exit");
        assertTrue(Minuet.exiting);
        // Gives the splash and the settings write time to finish.
        Thread.sleep(2000);
        RecordStore store = RecordStore.openRecordStore("Settings", false);
        // Record 1 of "Settings" holds the settings; building a Config from it reloads the static
        // fields.
        new Config(store.getRecord(1));
        store.closeRecordStore();
        assertEquals(16, Config.fontSize);
    }
}
