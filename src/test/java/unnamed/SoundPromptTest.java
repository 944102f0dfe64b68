/*
 * Chooses item 1 on the language list and leaves the sound page (phase 1) untouched. It times the
 * wait for state 3, requiring more than 8 s, under the 10 s countdown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// After loading, the sound question counts down 10 s and then answers by itself.
public class SoundPromptTest {
    @Test
    public void countdownAnswersByItself() throws Exception {
        PillowGameScreen game = Host.start();
        Host.choose(1);
        Host.waitForState(1);
        assertEquals(1, game.menu.phase);
        long start = System.currentTimeMillis();
        Host.waitForState(3);
        long waited = System.currentTimeMillis() - start;
        assertTrue("answered after " + waited + " ms", waited > 8000);
        // With no answer given, sound is left off.
        assertFalse(Entity.soundEnabled);
    }
}
