package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Back in a fight pauses it; resume goes on, quit (confirmed) leaves for the main menu.
public class PauseTest {
    @Test
    public void pausesResumesAndQuits() throws Exception {
        PillowGameScreen game = Host.toMainMenu();
        Host.toFight();
        Host.press(Host.BACK);
        // State 8 is the pause, on page 5.
        Host.waitForState(8);
        assertEquals(5, game.menu.phase);
        int time = PillowGameScreen.roundTimeLeft;
        Host.steps(6);
        // The round timer stands still while the game is paused.
        assertEquals(time, PillowGameScreen.roundTimeLeft);
        Host.choose(36);
        Host.waitForState(60);
        Host.press(Host.BACK);
        Host.waitForState(8);
        Host.choose(38);
        // Quit asks for confirmation on page 7, and item 50 confirms it.
        assertEquals(7, game.menu.phase);
        Host.choose(50);
        Host.waitForState(4);
        assertEquals(2, game.menu.phase);
    }
}
