/*
 * Keeps pressing key 50 until two attacks hit, then wins with two knockouts by key 55. It checks
 * the match figures: attempts at least equal to hits, two rounds, healthRemaining of twice the
 * player's maximum, a positive round score and an arcade streak of 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// A won match ends on the results table with the figures of the fight.
public class ResultsTest {
    @Test
    public void showsTheFiguresOfTheMatch() throws Exception {
        final PillowGameScreen game = Host.toMainMenu();
        Host.toFight();
        final int full = game.opponent.health;
        Host.waitFor("two hits", new Host.Condition() {
            public boolean holds() {
                try {
                    // The press sits inside the condition, so every poll throws another attack
                    // until the second hit lands.
                    Host.press(50);
                } catch (InterruptedException e) {
                    return false;
                }
                return game.attackHits >= 2;
            }
        });
        Host.knockOutTwice(55);
        assertEquals(0, PillowGameScreen.matchResult);
        assertTrue(game.attackAttempts >= game.attackHits);
        assertEquals(2, game.roundsPlayed);
        // Two rounds at full health each: with maxHealth 100, for example, the figure would be
        // 200.
        assertEquals(2 * game.player.maxHealth, game.healthRemaining);
        assertTrue(game.roundScore > 0);
        assertEquals(1, game.arcadeStreak);
    }
}
