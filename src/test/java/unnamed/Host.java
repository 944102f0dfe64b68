package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as MicroEmulator starts the MIDlet, with the JAD properties of the build, and
 * hands keys to it as the host does. Each test class runs in a JVM of its own.
 */
final class Host {
    /**
     * The host's codes for the arrows, fire and the soft keys; positive codes are the characters
     * of the keys, '0' being 48.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int FIRE = -5;
    static final int SELECT = -6;
    static final int BACK = -7;
    static PillowGameScreen game;
    /**
     * Set by any thread; waitFor fails with it on its next check.
     */
    static Throwable crash;

    private Host() {
    }

    interface Condition {
        boolean holds();
    }

    // Starts the MIDlet with the build's JAD and any extra "Key: value" lines, and waits for the
    // loading to end. The record stores are MicroEmulator's memory ones.
    static PillowGameScreen start(String... properties) throws Exception {
        return launch(new String[0], properties);
    }

    // Starts the MIDlet on MicroEmulator's file record stores, which are kept under user.home.
    static PillowGameScreen startOnFileStores() throws Exception {
        return launch(new String[]{"--rms", "file"}, new String[0]);
    }

    private static PillowGameScreen launch(String[] options, String[] properties) throws Exception {
        // An exception left uncaught in the game's threads ends up in crash rather than vanishing.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                crash = e;
            }
        });
        // The host prints what the game's paint throws; a runtime exception or error fails the test.
        System.setErr(new PrintStream(System.err, true) {
            public void println(Object line) {
                String text = String.valueOf(line);
                if (text.startsWith("java.lang.") && (text.contains("Exception") || text.contains("Error"))) {
                    crash = new AssertionError(text);
                }
                super.println(line);
            }
        });
        InputStream in = Host.class.getResourceAsStream("/game.jad");
        // The JAD is taken from one read of at most 4096 bytes, and the extra lines follow it.
        byte[] jad = new byte[4096];
        int length = in.read(jad);
        File file = File.createTempFile("game", ".jad");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(jad, 0, length);
        for (int i = 0; i < properties.length; i++) {
            out.write((properties[i] + "\n").getBytes("UTF-8"));
        }
        out.close();
        // A resizable 240×320 display, so a test can shrink it.
        String[] host = {"--usesystemclassloader", "--resizableDevice", "240", "320", "--propertiesjad", file.getPath(),
                "com.iplay.pillowfight.Pillowfight"};
        String[] args = new String[options.length + host.length];
        System.arraycopy(options, 0, args, 0, options.length);
        System.arraycopy(host, 0, args, options.length, host.length);
        Headless.main(args);
        waitFor("the loading", new Condition() {
            public boolean holds() {
                // Loading is over once the instance exists, loadStep is -1 and the state has left
                // 20.
                return PillowGameScreen.instance != null && PillowGameScreen.loadStep == -1 && PillowGameScreen.instance.currentState != 20;
            }
        });
        game = PillowGameScreen.instance;
        return game;
    }

    // Starts the game and goes through the language list (English), the sound prompt (off) and
    // the splash to the main menu.
    static PillowGameScreen toMainMenu(String... properties) throws Exception {
        start(properties);
        choose(1);
        choose(7);
        waitForState(3);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        waitForState(4);
        return game;
    }

    static void waitFor(String what, Condition condition) throws InterruptedException {
        // 600 checks 50 ms apart: about 30 seconds.
        for (int i = 0; i < 600; i++) {
            if (crash != null) {
                throw new AssertionError("the game crashed waiting for " + what, crash);
            }
            if (condition.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        // Before failing, a dump of every thread shows where the game is stuck.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            System.out.println("THREAD " + t.getKey().getName() + " " + java.util.Arrays.toString(t.getValue()));
        }
        throw new AssertionError("timed out waiting for " + what + " in state " + game.currentState);
    }

    static void waitForState(final int state) throws InterruptedException {
        waitFor("state " + state, new Condition() {
            public boolean holds() {
                return game.currentState == state;
            }
        });
    }

    // The press reaches the game between two steps: a step that starts while the host hands a
    // press in may drop it.
    static void keyDown(int key) throws InterruptedException {
        // Holding the lock keeps the loop from stepping until the press has been handed in; the
        // serial call queued after it runs only once the display has dealt with the press.
        synchronized (game.midlet) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            final boolean[] handed = {false};
            Display.getDisplay(game.midlet).callSerially(new Runnable() {
                public void run() {
                    synchronized (handed) {
                        handed[0] = true;
                        handed.notifyAll();
                    }
                }
            });
            synchronized (handed) {
                while (!handed[0]) {
                    // A timed wait, checked in a loop, so a notify that comes first is not missed.
                    handed.wait(5000);
                }
            }
        }
    }

    static void keyUp(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    // Holds the key until the game has read it, then lets it go between two steps: the loop holds
    // the MIDlet's lock while it steps.
    static void press(int key) throws InterruptedException {
        keyDown(key);
        waitFor("key " + key + " read", new Condition() {
            public boolean holds() {
                // keyRepeat rises from 0 once a step has read the key.
                return game.keyRepeat >= 1;
            }
        });
        // The release happens under the lock, so it falls between two steps.
        synchronized (game.midlet) {
            keyUp(key);
            waitFor("key " + key + " released", new Condition() {
                public boolean holds() {
                    return game.keyRepeat == 0;
                }
            });
        }
    }

    static void press(int... keys) throws InterruptedException {
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
    }

    // Moves the selection of the current page to the item and selects it.
    static void choose(int item) throws InterruptedException {
        // At most 40 downs, then the test fails, naming the page.
        for (int i = 0; i < 40 && game.menu.itemIndex(game.menu.phase, game.menu.selection) != item; i++) {
            press(DOWN);
        }
        if (game.menu.itemIndex(game.menu.phase, game.menu.selection) != item) {
            throw new AssertionError("item " + item + " is not on page " + game.menu.phase);
        }
        press(SELECT);
    }

    // From the main menu: a quick match against the first opponent, through the versus screen and
    // the round intro to the fight.
    static void toFight() throws InterruptedException {
        choose(8);
        choose(16);
        waitForState(5);
        press(SELECT);
        waitForState(110);
        press(FIRE);
        waitForState(60);
    }

    // Invincibility on, then the KO key in two rounds (7 knocks the opponent out, 9 the player),
    // to the results.
    static void knockOutTwice(int key) throws InterruptedException {
        if (!game.invincible) {
            cheat(55);
        }
        press(key);
        waitForState(7);
        waitForState(60);
        press(key);
        waitForState(15);
    }

    // Select past the results and any unlocks; a press acts on the next step, hence nextState.
    static void pastResults() throws InterruptedException {
        while (game.nextState == 15 || game.nextState == 18) {
            press(SELECT);
            // A step lets the press change nextState before it is checked again.
            steps(1);
        }
    }

    // From the career hub through the pre-fight screen and the round intro to the fight.
    static void toCareerFight() throws InterruptedException {
        choose(43);
        waitForState(14);
        press(SELECT);
        waitForState(110);
        press(FIRE);
        waitForState(60);
    }

    // '#', the code 2 0 0, then the command key.
    static void cheat(int command) throws InterruptedException {
        // 35 is '#', 50 is '2' and 48 is '0'.
        press(35, 50, 48, 48, command);
    }

    static void steps(int count) throws InterruptedException {
        // Twelve steps a second: each step takes about 83 ms, plus a 20 ms margin, so 12 steps
        // wait 1020 ms.
        Thread.sleep(count * 1000 / 12 + 20);
    }
}
