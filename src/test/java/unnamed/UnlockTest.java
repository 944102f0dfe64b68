/*
 * Plays a fight through the host, confirms the two unlock bits in the mask, steps through one
 * explanation screen per remaining bit until the mask empties, then opens the gallery entry for
 * bit 9 and returns to the gallery menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// A flawless quick win unlocks two bonuses, explained one at a time, and the gallery then
// shows the text of an unlocked one.
public class UnlockTest {
    @Test
    public void explainsUnlocksAndShowsThemInTheGallery() throws Exception {
        PillowGameScreen game = Host.toMainMenu();
        Host.toFight();
        Host.knockOutTwice(55);
        long unlocks = PillowGameScreen.newUnlocks;
        // The mask keeps other bits out of the check, so further unlocks may also be set.
        assertEquals((1L << 9) | (1L << 11), unlocks & ((1L << 9) | (1L << 11)));
        Host.press(Host.SELECT);
        Host.waitForState(18);
        while (PillowGameScreen.newUnlocks != 0) {
            // Each unlock owns three texts from 175; the body is the second, so index 9 gives 175
            // + 27 + 1 = 203.
            int body = 175 + PillowGameScreen.firstUnlockIndex() * 3 + 1;
            // Only the first wrapped line is on screen, so it is matched as a trimmed prefix of
            // the body.
            assertTrue(new String(PillowGameScreen.textTable[body]).startsWith(new String(game.wrappedLines[0][0]).trim()));
            // A snapshot, so the wait ends only once confirming changes the mask.
            final long shown = PillowGameScreen.newUnlocks;
            Host.press(Host.SELECT);
            Host.waitFor("the next unlock", new Host.Condition() {
                public boolean holds() {
                    return PillowGameScreen.newUnlocks != shown;
                }
            });
        }
        Host.waitForState(9);
        Host.press(Host.BACK);
        Host.waitForState(4);
        Host.choose(14);
        assertEquals(19, game.menu.phase);
        Host.choose(96);
        Host.waitForState(18);
        assertTrue(PillowGameScreen.isUnlocked(1L << 9));
        assertEquals(1L << 9, PillowGameScreen.newUnlocks);
        Host.press(Host.SELECT);
        Host.waitForState(4);
        assertEquals(19, game.menu.phase);
    }
}
