/*
 * Drives one quick match through the cheat commands in turn and checks each one on the game's own
 * fields: the timer, the fps flag and its painted text, the power, health against stamina and a
 * knockout by each key. It then quits through the pause menu to the main menu and checks the mode
 * that item 10 sets.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import com.iplay.pillowfight.Pillowfight;

// '#', 2 0 0, then a command key: unlock all, freeze the timer, show the fps, power keys
// (1 full, 3 empty), invincibility with its KO keys (7 the opponent, 9 the player).
public class CheatTest {
    @Test
    public void commandsTakeEffect() throws Exception {
        final PillowGameScreen game = Host.toMainMenu();
        Host.cheat(54);
        Host.toFight();
        Host.cheat(48);
        // Host.steps(12) sleeps 12 * 1000 / 12 + 20 = 1020 ms, so an equal value afterwards means
        // the timer stood still.
        int time = PillowGameScreen.roundTimeLeft;
        Host.steps(12);
        assertEquals(time, PillowGameScreen.roundTimeLeft);
        Host.cheat(53);
        // This is polled because the flag and the painted text only change on later steps and
        // paints.
        Host.waitFor("the fps shown", new Host.Condition() {
            public boolean holds() {
                return game.showFps && painted(game).endsWith(" " + Pillowfight.fps);
            }
        });
        Host.cheat(57);
        // 49 is the '1' key and fills the power; 51, the '3' key, then empties it.
        Host.press(49);
        assertTrue(game.player.power >= 100);
        Host.press(51);
        assertEquals(0, game.player.power);
        Host.cheat(55);
        Host.steps(12);
        int health = game.player.health;
        final int stamina = game.player.stamina;
        // The opponent keeps attacking, and a drop in stamina shows that a hit landed while health
        // stayed the same.
        Host.waitFor("a hit taken", new Host.Condition() {
            public boolean holds() {
                return game.player.stamina < stamina;
            }
        });
        assertEquals(health, game.player.health);
        // 55 ('7') knocks the opponent out and 57 ('9') knocks the player out; each waits for
        // state 7 and then for the next round at state 60.
        Host.press(55);
        Host.waitForState(7);
        assertEquals(0, game.opponent.health);
        Host.waitForState(60);
        Host.press(57);
        Host.waitForState(7);
        assertEquals(0, game.player.health);
        Host.waitForState(60);
        Host.press(Host.BACK);
        Host.waitForState(8);
        Host.choose(38);
        Host.choose(50);
        Host.waitForState(4);
        Host.choose(10);
        assertEquals(3, game.gameMode);
    }

    // The fps line as the last paint wrote it.
    private static String painted(PillowGameScreen game) {
        try {
            // fpsText is private, so it is read by reflection, and a failed lookup becomes a test
            // failure.
            Field field = PillowGameScreen.class.getDeclaredField("fpsText");
            field.setAccessible(true);
            return new String((char[]) field.get(game));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
