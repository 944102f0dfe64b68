package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Pages open and close, a locked item stays shut, back goes up, and back on the main menu
// asks whether to exit.
public class MenuTest {
    @Test
    public void navigatesPagesAndAsksBeforeExit() throws Exception {
        PillowGameScreen game = Host.toMainMenu();
        // Item 13 opens the options on page 13, and item 37 opens page 6 from there.
        Host.choose(13);
        assertEquals(13, game.menu.phase);
        Host.choose(37);
        assertEquals(6, game.menu.phase);
        Host.press(Host.BACK);
        assertEquals(13, game.menu.phase);
        Host.press(Host.BACK);
        assertEquals(2, game.menu.phase);
        // Item 10 is locked on a fresh profile, so choosing it changes neither the page nor the
        // mode.
        Host.choose(10);
        assertEquals(2, game.menu.phase);
        assertEquals(0, game.gameMode);
        // Back on the main menu opens the exit question on page 4. Back again cancels it.
        Host.press(Host.BACK);
        assertEquals(4, game.menu.phase);
        Host.press(Host.BACK);
        assertEquals(2, game.menu.phase);
    }
}
