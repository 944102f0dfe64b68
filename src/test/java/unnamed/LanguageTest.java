package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

// With no saved language the game opens on the language list; the choice loads that
// language's text and is saved.
public class LanguageTest {
    @Test
    public void choosesFrenchOnFirstRun() throws Exception {
        PillowGameScreen game = Host.start();
        assertEquals(0, game.menu.phase);
        Host.choose(2);
        // Choosing a language leaves the game in state 1 on page 1, the sound prompt, so the test
        // waits for the page rather than a state.
        Host.waitFor("the sound prompt", new Host.Condition() {
            public boolean holds() {
                return Host.game.menu.phase == 1;
            }
        });
        assertEquals(1, BattleHud.languageIndex);
        assertEquals("Menu principal", new String(PillowGameScreen.textTable[9]));
        RecordStore store = RecordStore.openRecordStore("PF_STATUS", false);
        // Byte 0 of the profile record holds the language index; the second entry in the list
        // saves 1.
        assertEquals(1, store.getRecord(1)[0]);
        store.closeRecordStore();
    }
}
