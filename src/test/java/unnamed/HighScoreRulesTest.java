/*
 * Resets the table to the defaults, inserts a score between two ranks and then one equal to the
 * lowest score.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// A new score goes in at its rank and pushes the lower ones down; one below the table stays out.
public class HighScoreRulesTest {
    @Test
    public void insertsInRankOrder() {
        PillowGameScreen.highScores = new int[10];
        System.arraycopy(BattleHud.defaultHighScores, 0, PillowGameScreen.highScores, 0, 10);
        int[] before = PillowGameScreen.highScores.clone();
        // Scores sit at the odd indices, so before[3] and before[5] are ranks 1 and 2, and their
        // midpoint ranks 2.
        int between = (before[3] + before[5]) / 2;
        assertTrue(PillowGameScreen.insertHighScore(between));
        assertEquals(2, PillowGameScreen.highScoreRank);
        // Rank 2 takes the pair (0, score), the old ranks 2 and 3 move down one pair, and the last
        // pair drops off.
        assertArrayEquals(new int[]{before[0], before[1], before[2], before[3], 0, between, before[4], before[5], before[6], before[7]},
                PillowGameScreen.highScores);
        int[] after = PillowGameScreen.highScores.clone();
        // A score equal to the lowest one is not inserted.
        assertFalse(PillowGameScreen.insertHighScore(after[9]));
        assertArrayEquals(after, PillowGameScreen.highScores);
    }
}
