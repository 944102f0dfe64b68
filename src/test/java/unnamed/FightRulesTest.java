package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules of a fight, stepped one game step at a time: the MIDlet's loop is paused and the test
 * calls update() with the keys held as KEYPRESSED hands them in. The methods run in name order
 * and share one match.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightRulesTest {
    static PillowGameScreen game;

    @BeforeClass
    public static void fight() throws Exception {
        game = Host.toMainMenu();
        Host.toFight();
        // The paused flag stops the MIDlet's loop, so only step() moves the game; the sleep lets a
        // step already under way finish.
        game.midlet.paused = true;
        Thread.sleep(300);
    }

    /**
     * -1000 stands for no key held.
     */
    private static int held = -1000;

    // One game step; a key other than the one held is a new press.
    private static void step(int key) {
        if (key != held) {
            game.KEYRELEASED(held);
            held = key;
            if (key != -1000) {
                game.KEYPRESSED(key);
            }
        }
        // Stepping under the MIDlet's lock, as the loop does, keeps the host's key handling out of
        // the middle of a step.
        synchronized (game.midlet) {
            game.update();
        }
    }

    // Steps with the key held until the player's health changes; the health lost.
    private static int struckBy(int attack, int key) {
        game.player.resetRound();
        game.opponent.resetRound();
        game.opponent.setAnimation(attack);
        int before = game.player.health;
        // At most 20 steps; the result is 0 if the attack never lands.
        for (int i = 0; i < 20 && game.player.health == before; i++) {
            step(key);
        }
        return before - game.player.health;
    }

    private static int dexterityCost(int base) {
        // Each point of dexterity below 5 adds 2 to the cost: with a bonus of 3, a base of 10
        // costs 14.
        return base + (5 - PillowGameScreen.dexterityBonus[game.player.characterIndex]) * 2;
    }

    @Test
    public void aGuardHalvesTheDamage() {
        game.opponent.setAnimation(30);
        int damage = game.opponentDamage();
        // Unguarded, the player takes the full damage and pays the dexterity cost of 10.
        assertEquals(damage, struckBy(30, -1000));
        assertEquals(100 - dexterityCost(10), game.player.stamina);
        // Holding key 56 ('8') guards: the damage is halved by the shift (9 becomes 4), the guard
        // animation 17 plays, and the base cost is 5.
        assertEquals(damage >> 1, struckBy(30, 56));
        assertEquals(17, game.player.animation);
        assertEquals(100 - dexterityCost(5), game.player.stamina);
    }

    @Test
    public void aHitOnEmptyStaminaStuns() {
        game.player.resetRound();
        game.opponent.resetRound();
        // With stamina at exactly one attack's cost, the next hit empties it and stuns.
        game.opponent.stamina = game.opponent.staminaCost;
        game.player.attackPower = 3;
        int health = game.opponent.health;
        // Key 50 ('2') attacks, with the attack power set to 3.
        step(50);
        // A resting opponent loses no stamina: it is still reeling from a hit.
        game.opponent.setAnimation(56);
        for (int i = 0; i < 12 && game.opponent.health == health; i++) {
            step(-1000);
        }
        assertTrue(game.opponent.health < health);
        assertEquals(0, game.opponent.stamina);
        assertTrue(game.opponent.stunTime > 0);
        assertTrue(game.player.power >= 10);
    }

    @Test
    public void roundsEndOnKnockoutAndTimeOutAndTwoWinTheMatch() {
        game.player.resetRound();
        game.opponent.resetRound();
        game.opponent.health = 1;
        game.player.attackPower = 3;
        step(50);
        // Up to 12 steps while the next state is still the fight (60).
        for (int i = 0; i < 12 && game.nextState == 60; i++) {
            step(-1000);
        }
        assertEquals(7, game.nextState);
        assertEquals(1, PillowGameScreen.roundWins);
        nextRound();
        // A tie on time goes to the opponent.
        PillowGameScreen.roundTimeLeft = 1;
        step(-1000);
        step(-1000);
        assertEquals(7, game.nextState);
        assertEquals(1, PillowGameScreen.roundWinner);
        nextRound();
        // With the opponent at half health, the time-out goes to the player, and two rounds won
        // end the match with matchResult 0 and state 15.
        game.opponent.health = game.opponent.maxHealth / 2;
        PillowGameScreen.roundTimeLeft = 1;
        step(-1000);
        step(-1000);
        assertEquals(0, PillowGameScreen.roundWinner);
        for (int i = 0; i < 80 && game.nextState != 15; i++) {
            step(-1000);
        }
        assertEquals(0, PillowGameScreen.matchResult);
        assertEquals(15, game.nextState);
    }

    private static void nextRound() {
        // One step to leave the round's end, then up to 200 more until the fight state 60 comes
        // back.
        step(-1000);
        for (int i = 0; i < 200 && game.currentState != 60; i++) {
            step(-1000);
        }
        assertEquals(60, game.currentState);
    }
}
