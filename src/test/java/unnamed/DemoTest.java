/*
 * Starts the game with demo mode and the operator properties added to the JAD, and checks that the
 * main menu lacks items 70 and 71 and that item 9 leaves it on the same page and state. It then
 * plays one quick match and follows its end screens to the MIDlet's destruction.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

// The demo build (even with the operator properties) offers three levels, keeps career
// shut and shows no operator items; a finished match ends on the demo end screen, which exits.
public class DemoTest {
    @Test
    public void offersThreeLevelsAndExitsAfterAMatch() throws Exception {
        final PillowGameScreen game = Host.toMainMenu("UNITYDEMOMODE: Y", "OPERATORCOMMUNITY: IPC", "UNITYDEPLOYED: 1");
        for (int i = 0; i < 12; i++) {
            // Page 2 is the main menu; each of its twelve slots is checked.
            int item = game.menu.itemIndex(2, i);
            assertFalse(item == 70 || item == 71);
        }
        Host.choose(9);
        assertEquals(2, game.menu.phase);
        assertEquals(4, game.currentState);
        Host.choose(8);
        Host.press(Host.DOWN, Host.DOWN);
        assertEquals(18, game.menu.itemIndex(3, game.menu.selection));
        Host.press(Host.DOWN);
        assertEquals(16, game.menu.itemIndex(3, game.menu.selection));
        Host.press(Host.SELECT);
        Host.waitForState(5);
        Host.press(Host.SELECT);
        Host.waitForState(110);
        Host.press(Host.FIRE);
        Host.waitForState(60);
        // Select after the results leads to state 72 rather than the menu, and back from there
        // leads to 28.
        Host.knockOutTwice(55);
        Host.press(Host.SELECT);
        Host.waitForState(72);
        Host.press(Host.BACK);
        Host.waitForState(28);
        // The key is only put down, because press() waits for keyRepeat, which a destroyed MIDlet
        // no longer updates.
        Host.keyDown(Host.SELECT);
        Host.waitFor("the MIDlet destroyed", new Host.Condition() {
            public boolean holds() {
                return MIDletBridge.getMIDletContext(game.midlet) == null;
            }
        });
    }
}
