/*
 * Opens the options page (13) from the main menu and changes settings. After each change it reads
 * back record 1 of PF_STATUS: byte 0 holds the language and byte 1 the sound setting. Cheats 52
 * and 50 set byte 2 to 1, set byte 33 to 0 and clear a flag of item 11. The reset confirmed on
 * page 21 sets bytes 1, 2 and 33 back but keeps the chosen language in byte 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

// Options turns the sound on and changes the language, each saved, and a confirmed reset
// writes the default profile.
public class OptionsTest {
    @Test
    public void togglesSoundChangesLanguageAndResets() throws Exception {
        PillowGameScreen game = Host.toMainMenu();
        Host.choose(13);
        Host.choose(37);
        Host.choose(39);
        assertTrue(Entity.soundEnabled);
        assertEquals(1, savedProfile()[1]);
        assertEquals(13, game.menu.phase);
        Host.choose(125);
        Host.choose(2);
        assertEquals(13, game.menu.phase);
        assertEquals("Menu principal", new String(PillowGameScreen.textTable[9]));
        assertEquals(1, savedProfile()[0]);
        Host.cheat(52);
        Host.cheat(50);
        // itemFlags holds four entries per item, and index 11 * 4 + 3 is the last entry of item
        // 11.
        assertEquals(0, game.menu.itemFlags[11 * 4 + 3]);
        assertEquals(1, savedProfile()[2]);
        assertEquals(0, savedProfile()[33]);
        Host.choose(128);
        assertEquals(21, game.menu.phase);
        Host.choose(129);
        // One game step lets the confirmed reset take effect before state 4 and the main menu are
        // checked.
        Host.steps(1);
        assertEquals(4, game.currentState);
        assertEquals(2, game.menu.phase);
        assertFalse(Entity.soundEnabled);
        assertEquals(1, game.menu.itemFlags[11 * 4 + 3]);
        byte[] profile = savedProfile();
        assertEquals(1, profile[0]);
        assertEquals(0, profile[1]);
        assertEquals(0, profile[2]);
        assertEquals(-1, profile[33]);
    }

    /**
     * Opens the existing store without creating it and closes it before returning, so each call
     * sees the bytes saved so far.
     */
    private static byte[] savedProfile() throws Exception {
        RecordStore store = RecordStore.openRecordStore("PF_STATUS", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }
}
