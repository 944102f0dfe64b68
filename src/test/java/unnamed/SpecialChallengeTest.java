package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// The special challenges, once unlocked, run modes 6, 7 and 8 in turn, the first on a
// 45 s timer, each ending on the result screen.
public class SpecialChallengeTest {
    @Test
    public void runsTheThreeChallenges() throws Exception {
        PillowGameScreen game = Host.toMainMenu();
        Host.cheat(54);
        Host.cheat(55);
        Host.choose(12);
        for (int mode = 6; mode <= 8; mode++) {
            Host.waitForState(102);
            Host.press(Host.SELECT);
            Host.waitForState(110);
            assertEquals(mode, game.gameMode);
            // Round time counts 12 steps a second, so 45 s is 540 and 90 s is 1080.
            assertEquals(mode == 6 ? 45 * 12 : 90 * 12, PillowGameScreen.roundTimeLeft);
            Host.press(Host.FIRE);
            Host.waitForState(60);
            Host.press(55);
            // Key 55 wins, and state 103 is the result screen. Select there moves on to the next
            // challenge, and after mode 8 to the main menu.
            Host.waitForState(103);
            assertEquals(0, PillowGameScreen.matchResult);
            Host.press(Host.SELECT);
        }
        Host.waitForState(4);
    }
}
