package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Survival, once unlocked, chains one-round fights; a won bout adds the tier's bonus and
// brings the next opponent, a lost one ends the run on the results with the score.
public class SurvivalTest {
    @Test
    public void chainsBoutsAndScoresTheRun() throws Exception {
        PillowGameScreen game = Host.toMainMenu();
        Host.cheat(54);
        Host.choose(10);
        Host.waitForState(102);
        assertEquals(3, game.gameMode);
        Host.press(Host.SELECT);
        Host.press(Host.SELECT);
        Host.waitForState(110);
        Host.press(Host.FIRE);
        Host.waitForState(60);
        int first = Entity.loadedLevel;
        // The cheat followed by key 55 wins the bout.
        Host.cheat(55);
        Host.press(55);
        // State 24 comes between bouts, and then the next opponent's round intro, state 110.
        Host.waitForState(24);
        Host.waitForState(110);
        assertEquals(1, game.survivalWins);
        assertTrue(game.survivalBonus > 0);
        assertTrue(Entity.loadedLevel != first);
        // The next opponent is the level held in pendingReward.
        assertEquals(BattleHud.pendingReward, Entity.loadedLevel);
        assertEquals(game.opponent.maxHealth, game.opponent.health);
        Host.press(Host.FIRE);
        Host.waitForState(60);
        Host.press(57);
        Host.waitForState(15);
        assertEquals(1, PillowGameScreen.matchResult);
        // The score of the run includes at least the bonus of the bout that was won.
        assertTrue(game.survivalScore >= game.survivalBonus);
    }
}
