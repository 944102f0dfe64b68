package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

// The profile the game writes to PF_STATUS is read back when the MIDlet starts again, in
// a new JVM on the same MicroEmulator file record stores. Storage full (state 122) is not
// produced: MicroEmulator throws RecordStoreFullException only for a record larger than 1 MB
// (file stores) or than the free heap (memory stores), and a full disk gives a plain
// RecordStoreException.
public class SaveLoadTest {
    @Test
    public void profileIsReadBackOnTheNextStart() throws Exception {
        String home = Files.createTempDirectory("home").toString();
        // MicroEmulator's file stores live under user.home. A new temp directory starts them
        // empty, and the child JVM is pointed at the same directory.
        System.setProperty("user.home", home);
        PillowGameScreen game = Host.startOnFileStores();
        // These are the defaults as the first start read them, with the page it opened on, which
        // is the language list.
        String defaults = profile(game) + " menu " + game.menu.phase;
        Host.choose(2);
        Host.choose(6);
        Host.waitForState(3);
        Host.press(Host.FIRE, Host.FIRE, Host.FIRE);
        Host.toFight();
        Host.knockOutTwice(55);
        String saved = profile(game);
        assertNotEquals(0L, PillowGameScreen.unlockMask);
        // With a language saved, the next start opens on page 1, the sound prompt.
        assertEquals(saved + " menu 1", nextStart(home));
        // A store left empty, as by a save whose record could not be added, gives the defaults.
        RecordStore.deleteRecordStore("PF_STATUS");
        // The store is created again with no records.
        RecordStore.openRecordStore("PF_STATUS", true).closeRecordStore();
        assertEquals(defaults, nextStart(home));
    }

    private static String nextStart(String home) throws Exception {
        // The child uses the same java and classpath. Merging stderr into stdout means reading one
        // stream drains both.
        Process next = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Duser.home=" + home, "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), SaveLoadTest.class.getName())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(next.getInputStream(), "UTF-8"));
        String loaded = null;
        // Only the last line that starts with "profile " is kept. Any other output is skipped.
        for (String line; (line = out.readLine()) != null; ) {
            if (line.startsWith("profile ")) {
                loaded = line;
            }
        }
        // An exit code of 0 shows that main reached its own System.exit.
        assertEquals(0, next.waitFor());
        return loaded;
    }

    // The next start: loads, then prints what it read and the page it opened on.
    public static void main(String[] args) throws Exception {
        PillowGameScreen game = Host.startOnFileStores();
        System.out.println(profile(game) + " menu " + game.menu.phase);
        // System.exit ends the JVM even while the emulator's threads still run.
        System.exit(0);
    }

    private static String profile(PillowGameScreen game) {
        return "profile " + BattleHud.languageIndex + " " + Entity.soundEnabled + " " + PillowGameScreen.unlockMask
                + " " + game.careerScore + " " + game.careerStreak + " " + BattleHud.currentLevel + " "
                + BattleHud.highestLevel + " " + Arrays.toString(PillowGameScreen.highScores);
    }
}
