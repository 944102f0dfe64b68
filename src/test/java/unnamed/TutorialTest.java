package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The tutorial is a fight whose hint boxes (state 17) answer the keys of each lesson:
// hits, hits while the opponent attacks, dodges, then power full and a dodge at full power,
// after which it goes back to the menu; a second tutorial starts its lessons afresh.
public class TutorialTest {
    /**
     * Kept across calls and across both tutorials, so a box still open after SELECT is not taken
     * for the next hint.
     */
    private static String shown = "";

    @Test
    public void hintsFollowTheLessons() throws Exception {
        PillowGameScreen game = Host.toMainMenu();
        Host.choose(62);
        int power = follow(game, 256, 257, 258);
        follow(game, 259, 260, 261, 262, 263, 264, 265);
        Host.waitForState(4);
        assertEquals(2, game.menu.phase);
        Host.choose(62);
        assertEquals(power, follow(game, 256, 257, 258));
    }

    // Plays until each hint box shows, checks its text and confirms it; returns the power at the
    // last one.
    private static int follow(PillowGameScreen game, int... hints) throws InterruptedException {
        int power = 0;
        for (int i = 0; i < hints.length; i++) {
            long start = System.currentTimeMillis();
            // Waits for a hint box whose text differs from the last one confirmed.
            while (game.currentState != 17 || hint(game).equals(shown)) {
                assertTrue("hint " + hints[i] + " in time", System.currentTimeMillis() - start < 60000);
                play(game);
            }
            shown = hint(game);
            // Spaces are dropped on both sides because wrapping may lose them at line breaks.
            assertEquals(new String(PillowGameScreen.textTable[hints[i]]).replace(" ", ""), shown);
            power = game.player.power;
            Host.press(Host.SELECT);
        }
        return power;
    }

    // One move of the lesson the tutorial is at.
    private static void play(PillowGameScreen game) throws InterruptedException {
        if (game.currentState != 60) {
            Thread.sleep(20);
        } else if (game.tutorialStage == 0 || game.tutorialStage == 3 && game.player.power < 90) {
            Host.press(50);
        } else if (game.tutorialStage == 1) {
            // The opponent rests 14 steps between attacks; a hit started two steps before the next
            // one lands while it attacks.
            waitForOpponent(game, false);
            waitForOpponent(game, true);
            int rest = game.stepCounter;
            // With a rest starting at step 100, the hit goes at step 112, two steps before the
            // attack at 114.
            while (game.currentState == 60 && game.stepCounter < rest + 12) {
                Thread.sleep(5);
            }
            Host.press(50);
        } else {
            // A dodge holds key 52 for five steps once the opponent attacks.
            waitForOpponent(game, false);
            Host.keyDown(52);
            Host.steps(5);
            Host.keyUp(52);
            Host.steps(1);
        }
    }

    private static void waitForOpponent(PillowGameScreen game, boolean resting) throws InterruptedException {
        // Returns when the opponent's animation being 0 matches the argument.
        while (game.currentState == 60 && (game.opponent.animation == 0) != resting) {
            Thread.sleep(5);
        }
    }

    private static String hint(PillowGameScreen game) {
        String text = "";
        for (int i = 0; i < game.lineCounts[0]; i++) {
            text += new String(game.wrappedLines[0][i]);
        }
        return text.replace(" ", "");
    }
}
