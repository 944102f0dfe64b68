package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// A career from the main menu. The hub picks a character and an outfit; a won fight
// advances the level, a lost or quit one counts; too many losses end the career, which
// starts its tier again; the last level completes it and offers the score to the high scores.
public class CareerTest {
    @Test
    public void playsACareerToItsEnd() throws Exception {
        PillowGameScreen game = Host.toMainMenu();
        // The '6' command: unlock all.
        Host.cheat(54);
        Host.choose(9);
        Host.waitForState(11);
        assertEquals(0, BattleHud.currentLevel);
        Host.choose(44);
        Host.choose(53);
        Host.waitForState(11);
        assertEquals(1, game.player.characterIndex);
        Host.choose(45);
        Host.choose(58);
        Host.waitForState(11);
        assertEquals(1, game.player.outfitLevel);
        Host.toCareerFight();
        // Key 55 is the '7' key, which knocks the opponent out in both rounds, so the fight is won
        // and the level goes up.
        Host.knockOutTwice(55);
        Host.pastResults();
        Host.waitForState(11);
        assertEquals(1, BattleHud.currentLevel);
        Host.toCareerFight();
        // Key 57 is the '9' key, which knocks the player out, so the fight is lost: the level
        // stays and the loss counts.
        Host.knockOutTwice(57);
        Host.pastResults();
        Host.waitForState(16);
        assertEquals(1, BattleHud.currentLevel);
        assertEquals(1, game.lossesInARow);
        Host.choose(63);
        Host.waitForState(110);
        Host.press(Host.FIRE);
        Host.waitForState(60);
        // A quit counts as a loss as well, taking lossesInARow from 1 to 2.
        quit();
        Host.waitForState(11);
        assertEquals(2, game.lossesInARow);
        Host.toCareerFight();
        // The third loss in a row ends the career; two selects lead back to the hub at level 0.
        quit();
        Host.waitForState(27);
        Host.press(Host.SELECT, Host.SELECT);
        Host.waitForState(11);
        assertEquals(0, BattleHud.currentLevel);
        // Seventeen '2' commands raise the level from 0 to where one more won fight completes the
        // career.
        for (int i = 0; i < 17; i++) {
            Host.cheat(50);
        }
        Host.toCareerFight();
        Host.knockOutTwice(55);
        Host.pastResults();
        Host.waitForState(22);
        int score = game.careerScore;
        Host.press(Host.SELECT);
        Host.waitForState(107);
        // The table holds pairs; the score is the second entry of the pair at the new rank.
        assertEquals(score, PillowGameScreen.highScores[PillowGameScreen.highScoreRank * 2 + 1]);
    }

    // Pause, quit, yes.
    private static void quit() throws InterruptedException {
        Host.press(Host.BACK);
        Host.waitForState(8);
        Host.choose(38);
        Host.choose(50);
    }
}
