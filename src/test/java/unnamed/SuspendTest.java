package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

// When the phone hides the game (another screen takes the display) its sounds stop and a
// fight pauses; when the game is shown again the menu music plays again, and the fight takes keys
// and resumes with its music.
public class SuspendTest {
    @Test
    public void hidingPausesAndShowingResumes() throws Exception {
        // Menu choices 1 and 6 and three FIRE presses reach state 4, where sound 0 (the menu
        // music) plays.
        final PillowGameScreen game = Host.start();
        Host.choose(1);
        Host.choose(6);
        Host.waitForState(3);
        Host.press(Host.FIRE, Host.FIRE, Host.FIRE);
        Host.waitForState(4);
        assertTrue(playing(0));
        hide(game);
        // A few steps pass after hiding, so a sound that started again on a later step would be
        // caught.
        Host.steps(3);
        assertFalse(playing(0));
        show(game);
        Host.waitFor("the menu music", new Host.Condition() {
            public boolean holds() {
                return playing(0);
            }
        });
        Host.toFight();
        assertTrue(playing(PillowGameScreen.musicTrack));
        hide(game);
        // A fight hidden by another screen goes to state 8, and its clock must hold still there.
        Host.waitForState(8);
        int time = PillowGameScreen.roundTimeLeft;
        Host.steps(6);
        assertFalse(playing(PillowGameScreen.musicTrack));
        assertEquals(time, PillowGameScreen.roundTimeLeft);
        show(game);
        // Showing the game alone does not resume the fight; choice 36 does, back to state 60.
        Host.choose(36);
        Host.waitForState(60);
        assertTrue(playing(PillowGameScreen.musicTrack));
        Host.steps(6);
        // The clock running down shows that play resumed, not only the music.
        assertTrue(PillowGameScreen.roundTimeLeft < time);
    }

    // Another screen takes the display, as a phone's own screen does over the game.
    private static void hide(final PillowGameScreen game) throws InterruptedException {
        Display.getDisplay(game.midlet).setCurrent(new Form("Call"));
        Host.waitFor("the game hidden", new Host.Condition() {
            public boolean holds() {
                return !game.visible;
            }
        });
    }

    private static void show(final PillowGameScreen game) throws InterruptedException {
        Display.getDisplay(game.midlet).setCurrent(game);
        Host.waitFor("the game shown", new Host.Condition() {
            public boolean holds() {
                return game.visible;
            }
        });
    }

    // Whether the game's player for the sound is running.
    private static boolean playing(int id) {
        try {
            // The players sit in a private static array of Entity, indexed by sound id; an empty
            // slot counts as not playing.
            Field field = Entity.class.getDeclaredField("sounds");
            field.setAccessible(true);
            Player player = ((Player[]) field.get(null))[id];
            return player != null && player.getState() == Player.STARTED;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
