/*
 * Collects the text of every message MicroEmulator shows, then starts on the main menu with a
 * catalog URL property. It chooses item 86 and confirms in state 106. It passes once the MIDlet
 * has no context left and a message names the URL.
 */
package unnamed;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

// With a catalog URL the main menu offers more games; choosing it asks the platform to
// open the URL, then the MIDlet is destroyed.
public class MoreGamesTest {
    @Test
    public void opensTheCatalogAndExits() throws Exception {
        // Vector is synchronized, so the listener may add texts from the emulator's threads while
        // the test polls contains.
        final Vector messages = new Vector();
        // The listener is registered before the MIDlet starts, so no message shown after launch is
        // missed.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
        final PillowGameScreen game = Host.toMainMenu("UNITYGAMECATALOGURL: http://games.example/catalog");
        Host.choose(86);
        Host.waitForState(106);
        Host.keyDown(Host.SELECT);
        Host.waitFor("the MIDlet destroyed", new Host.Condition() {
            public boolean holds() {
                // A null context means MicroEmulator has destroyed the MIDlet.
                return MIDletBridge.getMIDletContext(game.midlet) == null;
            }
        });
        Host.waitFor("the platform request", new Host.Condition() {
            public boolean holds() {
                return messages.contains("MIDlet requests that the device handle the following URL: http://games.example/catalog");
            }
        });
    }
}
