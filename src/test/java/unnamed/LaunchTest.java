/*
 * Starts the MIDlet without pressing a key, then checks the state and page it settles on, a sample
 * of the loaded tables, and the PF_STATUS store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

// The MIDlet loads its menus, images, frames and text, writes the default profile and
// reaches state 1.
public class LaunchTest {
    @Test
    public void loadsToTheLanguageList() throws Exception {
        PillowGameScreen game = Host.start();
        assertEquals(1, game.currentState);
        assertEquals(0, game.menu.phase);
        assertTrue(PillowGameScreen.frameTable.length >= 73);
        assertNotNull(Entity.images[62]);
        assertNotNull(Entity.images[7]);
        RecordStore store = RecordStore.openRecordStore("PF_STATUS", false);
        assertEquals(1, store.getNumRecords());
        // LanguageTest sees this byte become 1 once a language is chosen, so -1 is the value it
        // holds before any choice.
        assertEquals(-1, store.getRecord(1)[0]);
        store.closeRecordStore();
        assertEquals(10, PillowGameScreen.highScores.length);
    }
}
