package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// The opponent challenge, once unlocked, fights the chosen opponent in one round on damage
// meters; beating them is recorded among the opponents beaten.
public class OpponentChallengeTest {
    @Test
    public void recordsTheBeatenOpponent() throws Exception {
        PillowGameScreen game = Host.toMainMenu();
        // These two cheats unlock the opponent challenge on the main menu.
        Host.cheat(54);
        Host.cheat(56);
        Host.choose(11);
        assertEquals(5, game.gameMode);
        assertEquals(3, game.menu.phase);
        // Item 18 picks the level 2 opponent, as checked below.
        Host.choose(18);
        Host.waitForState(102);
        Host.press(Host.SELECT);
        toFight(game);
        assertEquals(2, PillowGameScreen.selectedLevel);
        assertEquals(2, Entity.loadedLevel);
        // The cheat followed by key 55 wins the single round.
        Host.cheat(55);
        Host.press(55);
        Host.waitForState(15);
        assertEquals(0, PillowGameScreen.matchResult);
        // Beating level 2 sets bit 2: 1 << 2 = 4.
        assertEquals(1 << PillowGameScreen.selectedLevel, BattleHud.collectedMask);
        Host.press(Host.SELECT);
        // Select on the results returns to state 9, keeping the opponent page and mode 5.
        Host.waitForState(9);
        assertEquals(3, game.menu.phase);
        assertEquals(5, game.gameMode);
    }

    // The mode intro's second confirm starts the match; a select held on into the versus screen
    // passes it.
    private static void toFight(final PillowGameScreen game) throws InterruptedException {
        Host.press(Host.SELECT);
        Host.waitFor("the versus screen", new Host.Condition() {
            public boolean holds() {
                return game.currentState == 5 || game.currentState == 110;
            }
        });
        // The held select may already have passed the versus screen, so a second select is sent
        // only if state 5 still shows.
        if (game.currentState == 5) {
            Host.press(Host.SELECT);
        }
        Host.waitForState(110);
        Host.press(Host.FIRE);
        Host.waitForState(60);
    }
}
