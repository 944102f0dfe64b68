package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The high-score table (state 107) shows the default scores until a career ends with a
// better score, which then takes its place in rank order and is still there from the menu.
public class HighScoresTest {
    @Test
    public void showsDefaultsThenInsertsACareerScore() throws Exception {
        PillowGameScreen game = Host.toMainMenu();
        Host.choose(131);
        Host.waitForState(107);
        assertArrayEquals(BattleHud.defaultHighScores, PillowGameScreen.highScores);
        Host.press(Host.BACK);
        Host.waitForState(4);
        // A career jumped to its last level, and one won fight completes it.
        Host.cheat(54);
        Host.choose(9);
        Host.waitForState(11);
        // Each '2' command raises the level by one, up to the last opponent.
        while (BattleHud.currentLevel < game.opponentLetters.length - 1) {
            Host.cheat(50);
        }
        Host.toCareerFight();
        Host.knockOutTwice(55);
        Host.pastResults();
        Host.waitForState(22);
        int score = game.careerScore;
        Host.press(Host.SELECT);
        Host.waitForState(107);
        int[] expected = new int[10];
        // The default pairs in order, the new pair at its rank with a 0 first entry; the last
        // default pair falls off.
        for (int i = 0, from = 0; i < 5; i++) {
            if (i == PillowGameScreen.highScoreRank) {
                expected[i * 2 + 1] = score;
            } else {
                expected[i * 2] = BattleHud.defaultHighScores[from * 2];
                expected[i * 2 + 1] = BattleHud.defaultHighScores[from * 2 + 1];
                from++;
            }
        }
        // Scores never rise down the table.
        for (int i = 1; i < 5; i++) {
            assertTrue(expected[i * 2 - 1] >= expected[i * 2 + 1]);
        }
        assertArrayEquals(expected, PillowGameScreen.highScores);
        Host.press(Host.BACK);
        Host.waitForState(4);
        // Reopened from the menu, the table still holds the new score.
        Host.choose(131);
        Host.waitForState(107);
        assertArrayEquals(expected, PillowGameScreen.highScores);
    }
}
