/*
 * Starts the game, chooses items 1 and 6, and waits for state 3, where sound is on and the splash
 * shows Entity.images[4]. Each fire press then moves the splash to images 5 and 6. After the third
 * press, state 4 opens menu page 2 with music track 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

// Sound on, then three splash images that a key skips, then the main menu with its music.
public class IntroTest {
    @Test
    public void splashesLeadToTheMainMenuWithMusic() throws Exception {
        PillowGameScreen game = Host.start();
        Host.choose(1);
        Host.choose(6);
        Host.waitForState(3);
        // Checked before any key press, so sound is already on when the first splash shows.
        assertEquals(true, Entity.soundEnabled);
        assertSame(Entity.images[4], game.splash.image);
        Host.press(Host.FIRE);
        assertNotNull(Entity.images[5]);
        assertSame(Entity.images[5], game.splash.image);
        Host.press(Host.FIRE);
        assertSame(Entity.images[6], game.splash.image);
        Host.press(Host.FIRE);
        Host.waitForState(4);
        assertEquals(2, game.menu.phase);
        assertEquals(0, Entity.music);
    }
}
