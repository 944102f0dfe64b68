package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// In the operator build the player picks a nickname by multi-tap, a career tier and a
// survival run submit their scores, and the online menu shows the GLOBAL and Survival boards and
// the player's rank as those scores give them.
public class OnlineTest {
    @Test
    public void submitsScoresAndShowsTheBoards() throws Exception {
        // No nickname yet: the service asks for one; '5', then '6' three times, spell "jo".
        Host.start("OPERATORCOMMUNITY: CNG", "UNITYDEPLOYED: 1");
        Host.choose(1);
        Host.choose(7);
        Host.waitForState(73);
        Host.choose(67);
        Host.waitForState(77);
        Host.press(53, 54, 54, 54);
        Host.press(Host.SELECT);
        Host.waitForState(74);
        Host.choose(69);
        Host.waitForState(4);

        // A career won up to its fourth tier (level 13: twelve cheat advances, then a win) submits
        // the career score to GLOBAL.
        Host.choose(9);
        Host.waitForState(11);
        for (int i = 0; i < 12; i++) {
            Host.cheat(50);
        }
        Host.choose(43);
        fight();
        Host.knockOutTwice(55);
        int global = submit();
        // shown() joins the trimmed lines with no separator, and the rank text uses a non-breaking
        // space.
        assertTrue(shown().endsWith("Rank\u00a01"));
        Host.press(Host.BACK);
        // The survival run the tier offers (and unlocks): lost, it returns to the career hub.
        Host.waitForState(101);
        Host.steps(4);
        Host.press(Host.SELECT);
        Host.waitForState(102);
        // The mode intro takes two confirms before the match starts.
        Host.press(Host.SELECT, Host.SELECT);
        fight();
        // Key 57 loses the bout.
        Host.press(57);
        Host.waitForState(15);
        pass(15);
        Host.waitForState(11);
        Host.press(Host.BACK);
        Host.waitForState(4);

        // A survival run lost after a hit submits its bonus to the Survival board.
        Host.choose(10);
        Host.waitForState(102);
        Host.press(Host.SELECT, Host.SELECT);
        fight();
        // Each check presses '2' again until one attack lands, because the run has to have a hit
        // before it is lost.
        Host.waitFor("a hit", new Host.Condition() {
            public boolean holds() {
                try {
                    Host.press(50);
                } catch (InterruptedException e) {
                    return false;
                }
                return Host.game.attackHits > 0;
            }
        });
        Host.press(57);
        int survival = submit();
        Host.press(Host.BACK);
        Host.waitForState(4);

        // The boards, the player's rank and the list of boards, as the submitted scores give them.
        Host.choose(71);
        Host.choose(72);
        // Item 72 opens the list of boards. Item 127 chooses GLOBAL and item 126 chooses Survival.
        Host.choose(127);
        assertBoard(global);
        Host.choose(72);
        Host.choose(126);
        assertBoard(survival);
        Host.choose(73);
        Host.waitForState(79);
        // The lines are joined without a separator, so the score runs straight into "Best rank".
        assertTrue(shown().contains("High score: " + global + "Best rank: 1"));
        Host.press(Host.BACK);
        Host.waitForState(4);
        Host.choose(75);
        Host.waitForState(79);
        assertEquals("GLOBAL,Survival", shown());
    }

    // From the versus screen or the intro to the fight.
    private static void fight() throws InterruptedException {
        Host.waitFor("the fight", new Host.Condition() {
            public boolean holds() {
                // The state a key has led to shows in nextState before the next step runs.
                int state = Host.game.nextState;
                try {
                    // States 14 and 5, the intro and versus screens, take select. The round intro
                    // in state 110 takes FIRE.
                    if (state == 14 || state == 5) {
                        Host.press(Host.SELECT);
                    } else if (state == 110) {
                        Host.press(Host.FIRE);
                    }
                } catch (InterruptedException e) {
                    return false;
                }
                return Host.game.currentState == 60;
            }
        });
    }

    // Selects through the screens of the given state and the unlocks after it until another one
    // shows.
    private static void pass(final int state) throws InterruptedException {
        Host.waitFor("the end of state " + state, new Host.Condition() {
            public boolean holds() {
                int shown = Host.game.nextState;
                try {
                    // State 18 is an unlock screen, which can follow the results one or more
                    // times.
                    if (shown == state || shown == 18) {
                        Host.press(Host.SELECT);
                    }
                } catch (InterruptedException e) {
                    return false;
                }
                return Host.game.nextState != state && Host.game.nextState != 18;
            }
        });
    }

    // From the results through the submit prompt (state 108) to the service's answer with the
    // rank; a career tier first submits the tier, whose answer is passed. Returns the score the
    // prompt submitted.
    private static int submit() throws InterruptedException {
        Host.waitForState(15);
        pass(15);
        Host.waitForState(108);
        int score = BattleHud.boardScore;
        Host.press(Host.SELECT);
        Host.waitFor("the answer to the submitted score", new Host.Condition() {
            public boolean holds() {
                try {
                    // Menu state 5 is the tier's answer. Back passes it so that the answer to the
                    // score, with its rank, can follow.
                    if (Host.game.currentState == 79 && BattleHud.menuState == 5) {
                        Host.press(Host.BACK);
                    }
                } catch (InterruptedException e) {
                    return false;
                }
                return Host.game.currentState == 79 && shown().indexOf("Rank") >= 0;
            }
        });
        return score;
    }

    // The board shown (state 79) lists the player's score first and ranks the player first; back
    // returns to the online menu.
    private static void assertBoard(int score) throws InterruptedException {
        Host.waitForState(79);
        // The first entry is the top of the board.
        assertEquals(score, BattleHud.highScores.scores[0]);
        assertEquals("jo", BattleHud.highScores.names[0]);
        assertEquals(1, BattleHud.highScores.ranks[0]);
        assertEquals("Your rank: 1", new String(Host.game.wrappedLines[1][0]).trim());
        Host.press(Host.BACK);
        Host.waitForState(4);
    }

    private static String shown() {
        StringBuffer text = new StringBuffer();
        // Only the first scrollLineCount rows are read, and trim drops the spaces and zero chars
        // that pad each row.
        for (int i = 0; i < PillowGameScreen.scrollLineCount; i++) {
            text.append(new String(PillowGameScreen.scrollLines[i]).trim());
        }
        return text.toString();
    }
}
