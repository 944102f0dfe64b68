package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 7: attacks take health and give power, the special at full power slows time, and two KOs
// end the match.
public class FightTest {
    @Test
    public void attacksSpecialAndKnockouts() throws Exception {
        final PillowGameScreen game = Host.toMainMenu();
        Host.toFight();
        final int full = game.opponent.health;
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
        Host.cheat(57);
        Host.press(49);
        assertEquals(100, game.player.power);
        Host.press(53);
        Host.waitFor("slow motion", new Host.Condition() {
            public boolean holds() {
                return game.slowMotionTimer > 0;
            }
        });
        assertEquals(0, game.player.power);
        Host.cheat(55);
        Host.waitForState(60);
        Host.press(55);
        Host.waitForState(7);
        assertEquals(1, PillowGameScreen.roundWins & 0xf);
        Host.waitForState(60);
        Host.press(55);
        Host.waitForState(15);
        assertEquals(0, PillowGameScreen.matchResult);
    }
}
