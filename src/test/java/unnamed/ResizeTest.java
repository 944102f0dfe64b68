package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

// When the host's resizable display changes size, the game's layout takes the new width
// and height, in the menu and in a fight.
public class ResizeTest {
    @Test
    public void layoutFollowsTheNewSize() throws Exception {
        PillowGameScreen game = Host.toMainMenu();
        // This is the panel width at the start size, and it is compared after both resizes.
        int panel = PillowGameScreen.panelWidth;
        resize(320, 240);
        assertEquals(320, PillowGameScreen.screenWidth);
        assertEquals(240, PillowGameScreen.screenHeight);
        assertTrue(PillowGameScreen.panelWidth > panel);
        Host.toFight();
        resize(176, 208);
        assertEquals(176, PillowGameScreen.screenWidth);
        assertEquals(208, PillowGameScreen.screenHeight);
        // The panel is compared with its width at the start size, not with its width at 320.
        assertTrue(PillowGameScreen.panelWidth < panel);
        // After twelve steps at the new size, the fight is still running in state 60.
        Host.steps(12);
        assertEquals(60, game.currentState);
    }

    // As MicroEmulator's window does when its resizable device is resized: the display takes the
    // new rectangle and the current Displayable is told its size changed.
    private static void resize(int width, int height) {
        DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
        // The rectangle is set first so that sizeChanged reports the new size. repaint then draws
        // with it.
        display.setDisplayRectangle(new Rectangle(0, 0, width, height));
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
        MIDletBridge.getMIDletAccess().getDisplayAccess().repaint();
    }
}
