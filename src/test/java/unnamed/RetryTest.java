/*
 * Loses by two knockouts from key 57, which gives a matchResult of 1, and confirms. On page 12 of
 * state 16 it chooses item 63. The match restarts at level 0 with no round wins and the player at
 * full health.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// A lost match offers a retry against the same opponent.
public class RetryTest {
    @Test
    public void retriesTheSameOpponent() throws Exception {
        PillowGameScreen game = Host.toMainMenu();
        Host.toFight();
        Host.knockOutTwice(57);
        assertEquals(1, PillowGameScreen.matchResult);
        Host.press(Host.SELECT);
        Host.waitForState(16);
        assertEquals(12, game.menu.phase);
        Host.choose(63);
        Host.waitForState(110);
        assertEquals(0, PillowGameScreen.selectedLevel);
        assertEquals(0, PillowGameScreen.roundWins);
        assertEquals(game.player.maxHealth, game.player.health);
    }
}
