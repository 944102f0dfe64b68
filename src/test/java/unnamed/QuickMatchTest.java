/*
 * Chooses item 8 and then item 16 from the main menu, then follows states 5, 110, 6 and 60 through
 * a select press and a fire press. On arriving, it checks level 0's opponent and that the player's
 * health is full.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Quick match, an opponent, the versus screen, the loading, the round intro, the fight.
public class QuickMatchTest {
    @Test
    public void reachesTheFight() throws Exception {
        PillowGameScreen game = Host.toMainMenu();
        Host.choose(8);
        assertEquals(3, game.menu.phase);
        assertEquals(0, game.gameMode);
        Host.choose(16);
        Host.waitForState(5);
        assertEquals(0, PillowGameScreen.selectedLevel);
        // The opponent for level 0 has a resource code beginning with 'a'.
        assertEquals('a', game.opponent.resourceCode[0]);
        Host.press(Host.SELECT);
        Host.waitForState(110);
        Host.press(Host.FIRE);
        Host.waitForState(6);
        Host.waitForState(60);
        assertEquals(game.player.maxHealth, game.player.health);
    }
}
