package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

// Main menu > exit > yes destroys the MIDlet; the host drops it and goes back to its
// launcher.
public class ExitTest {
    @Test
    public void exitDestroysTheMidlet() throws Exception {
        final PillowGameScreen game = Host.toMainMenu();
        Host.choose(15);
        assertEquals(4, game.menu.phase);
        // Down until item 48 is selected.
        while (game.menu.itemIndex(game.menu.phase, game.menu.selection) != 48) {
            Host.press(Host.DOWN);
        }
        // The game stops reading keys once it is gone, so the key is not waited on.
        Host.keyDown(Host.SELECT);
        Host.waitFor("the launcher", new Host.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() instanceof Launcher;
            }
        });
        assertNull(MIDletBridge.getMIDletContext(game.midlet));
        // An unchanged stepCounter after six steps shows that the loop has stopped.
        int step = game.stepCounter;
        Host.steps(6);
        assertEquals(step, game.stepCounter);
    }
}
