package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Attacks take health and give power, the special at full power slows time, and two KOs
// end the match.
public class FightTest {
    @Test
    public void attacksSpecialAndKnockouts() throws Exception {
        final PillowGameScreen game = Host.toMainMenu();
        Host.toFight();
        final int full = game.opponent.health;
        // Key 50 is pressed again on each check until a hit lands.
        Host.waitFor("a hit", new Host.Condition() {
            public boolean holds() {
                try {
                    Host.press(50);
                } catch (InterruptedException e) {
                    return false;
                }
                return game.opponent.health < full;
            }
        });
        assertTrue(game.player.power > 0);
        // The power key fills the power, then 5 is the special; a press while the player reels
        // from a hit is not read, so both are pressed again until the special runs.
        Host.cheat(57);
        Host.waitFor("the special", new Host.Condition() {
            public boolean holds() {
                try {
                    Host.press(49);
                    Host.press(53);
                } catch (InterruptedException e) {
                    return false;
                }
                return game.slowMotionTimer > 0;
            }
        });
        // The special spends the power.
        assertTrue(game.player.power < 100);
        // Invincibility on, then key 55 ('7') knocks the opponent out in each round.
        Host.cheat(55);
        Host.waitForState(60);
        Host.press(55);
        Host.waitForState(7);
        // The low four bits count the player's round wins.
        assertEquals(1, PillowGameScreen.roundWins & 0xf);
        Host.waitForState(60);
        Host.press(55);
        Host.waitForState(15);
        assertEquals(0, PillowGameScreen.matchResult);
    }
}
