package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

// Help opens the scroll text (state 23), 8 and 2 scroll it on a screen too short for it,
// back returns to the menu; About shows the MIDlet's name, version and vendor from the JAD.
public class HelpAboutTest {
    @Test
    public void scrollsHelpAndShowsTheJadInAbout() throws Exception {
        PillowGameScreen game = Host.toMainMenu();
        // At 240×120 the help text has more lines than fit, so it can scroll.
        resize(240, 120);
        Host.choose(66);
        Host.waitForState(23);
        assertTrue(PillowGameScreen.scrollLineCount > PillowGameScreen.visibleLines);
        // Key 56 ('8') scrolls down and key 50 ('2') scrolls back up.
        Host.press(56);
        int top = PillowGameScreen.scrollTop;
        assertTrue(top > 0);
        Host.press(50);
        assertTrue(PillowGameScreen.scrollTop < top);
        Host.press(Host.BACK);
        Host.waitForState(4);
        assertEquals(2, game.menu.phase);
        Host.choose(65);
        Host.waitForState(23);
        // Lines are joined by newlines so that each JAD value must match a whole line.
        String text = "";
        for (int i = 0; i < PillowGameScreen.scrollLineCount; i++) {
            text += new String(PillowGameScreen.scrollLines[i]) + "\n";
        }
        String[] keys = {"MIDlet-Name", "MIDlet-Version", "MIDlet-Vendor"};
        for (int i = 0; i < keys.length; i++) {
            assertTrue(text.contains("\n" + game.midlet.getAppProperty(keys[i]) + "\n"));
        }
    }

    // The display shrinks as the host's resize does it.
    private static void resize(int width, int height) {
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
        // sizeChanged tells the game the new size, as the host does after a resize.
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
    }
}
