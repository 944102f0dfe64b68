package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Nickname entry by multi-tap (state 77), key by key: the MIDlet's loop is paused and the test
 * hands each key to the state as the game's update does, on the first step of its press.
 */
public class MultiTapRulesTest {
    static PillowGameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        game = Host.toMainMenu();
        // The paused loop no longer handles keys, so only this test's calls reach state 77. The
        // sleep lets a step that is already running finish.
        game.midlet.paused = true;
        Thread.sleep(300);
    }

    @Before
    public void emptyName() {
        // Command 21 empties the name, and the case is reset too, so each test starts with an
        // empty lower-case name.
        BattleHud.handleCommand(21);
        BattleHud.upperCase = false;
    }

    private static void key(int code) {
        // keyRepeat 1 makes the call act as the first step of a press.
        game.keyRepeat = 1;
        BattleHud.handleInput(77, false, false, code, false);
    }

    private static String typed() {
        return new String(BattleHud.nameBuffer).trim();
    }

    @Test
    public void tapsCycleAKeysLettersAndAnotherKeyMovesOn() {
        // Key '2' is tapped one more time than it has letters, which cycles past the last letter
        // back to 'a'.
        for (int i = 0; i <= BattleHud.multitapKeys[0].length; i++) {
            key(50);
        }
        assertEquals("a", typed());
        assertEquals(0, BattleHud.cursorIndex);
        key(51);
        assertEquals("ad", typed());
        assertEquals(1, BattleHud.cursorIndex);
    }

    @Test
    public void starChangesCaseAndLeftDeletes() {
        // '*' switches to upper case, and two taps of '2' then give 'B'.
        key(42);
        key(50);
        key(50);
        assertEquals("B", typed());
        // Key -3 deletes the letter and leaves the cursor at 0.
        key(-3);
        assertEquals("", typed());
        assertEquals(0, BattleHud.cursorIndex);
    }

    @Test
    public void aPauseCommitsTheLetter() {
        key(56);
        // These are 21 steps with no new key and a repeat count of 2. That is long enough for the
        // pause to commit the 't'.
        for (int i = 0; i <= 20; i++) {
            game.keyRepeat = 2;
            BattleHud.handleInput(77, false, false, -1000, false);
        }
        assertEquals(1, BattleHud.cursorIndex);
        key(56);
        assertEquals("tt", typed());
    }
}
