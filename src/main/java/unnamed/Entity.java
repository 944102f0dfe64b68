package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One class in four roles, chosen by the constructor: the splash that also loads the fighters'
 * sprites, the menu, a fighter and the effect manager. The splash constructor also makes the
 * leaderboard pages of the online client. The statics load and hold the images, frames, text and
 * sounds, and tell the fighters' moves apart.
 */
public final class Entity {
    // Unlock bits whose menu items are 100, 111 and 112.
    public static final long flagLimit = 1L << 13;
    public static final long flagSurvival = 1L << 23;
    public static final long flagMaster = 1L << 24;
    /**
     * Item ids run 0 to 131, four itemFlags entries each; a page holds at most that many items.
     */
    private static final int ITEMS = 132;
    private static final int PAGES = 22;
    /**
     * Effect slots; a ninth effect at once is dropped.
     */
    private static final int EFFECTS = 8;
    /**
     * Indexed by image id, 0 to 73, and filled on first use by getImage.
     */
    public static Image[] images = new Image[74];
    public static boolean soundEnabled;
    public static long lastFrameTime;
    public static long arenaSteps;
    public static long frameDelta;
    // The fighter drawn first, under the other: 1 the opponent, 0 the player.
    public static int drawOrder = 1;
    // Where the opponent's damage stands against the player's in mode 5, from -2 to 2.
    public static int damageBalance;
    // The level of the opponent loaded last.
    public static int loadedLevel;
    /**
     * The bank that bindResource gives to the ids bound after selectBank.
     */
    private static int bank;
    private static int[] variantBank = new int[74];
    private static String[] variantName = new String[74];
    private static Player[] sounds = new Player[32];
    /**
     * The music last started, -1 before any; it is kept while the sound is off.
     */
    static int music = -1;

    // The splash role.
    public Image image;

    // The menu role. itemFlags holds four entries an item: text id, sub-page (-1 none, -2 back),
    // action and locked.
    public int phase;
    public int selection;
    public short[] itemFlags;
    private int[][] pageItems;
    private int[] pageSize;
    private int[] pageTitle;
    /**
     * Each entry packs page << 8 | selection, so a selection must stay below 256.
     */
    private int[] history;
    private int depth;
    private int building;
    private int top;

    // The leaderboard page that the online client fills.
    public int resultCount;
    public int resultRank;
    public int entryCount;
    public int[] scores;
    public String[] names;
    public int[] ranks;

    // The effect manager role.
    private int[] effectX;
    private int[] effectY;
    private int[] effectId;
    private int[] effectTime;
    private int[] effectSize;

    // The fighter role. phase counts the armour hits left.
    public Entity rival;
    public char[] resourceCode;
    public int animation;
    public int move;
    public int animSpeed;
    public int characterIndex;
    public int outfitLevel;
    public int savedChoice;
    public int health;
    public int maxHealth;
    public int stamina;
    public int staminaTimer;
    public int staminaCost;
    public int boostTimer;
    public boolean recovering;
    public int power;
    public int hitChain;
    public int staggerInterval;
    public int stunTime;
    public int dodgeTimer;
    public boolean dodging;
    public int queuedAction;
    public int[] actionQueue;
    public int queueIndex;
    public int queueMode;
    public boolean armored;
    public boolean armorBroken;
    public boolean hitRegistered;
    public int attackPower;
    public int damagePercent;
    public int damageTaken;
    public int damageLimit;
    public int swingDamage;
    public int thrustDamage;
    public int specialDamage;
    public int blockChance;
    public int cooldown;
    public int scrollX;
    public int moveTimer;
    private int side;
    private int frame;
    private int slowStep;
    private int attackTime;
    private int hitTime;
    private int reactTime;
    private int stunLength;
    private int thinkTime;
    private int thinkTimer;
    private int armor;
    private boolean counters;
    private int[] moves;
    private int queueLength;
    private int plannedMove;
    private boolean down;
    private boolean hitMidAttack;
    private String spriteName;
    private Image sprite;
    private short[][] poses;
    private int x;

    // The splash and sprite loader, and the leaderboard page the online client fills.
    public Entity(boolean unused) {
    }

    // The effect manager.
    public Entity(boolean unused, boolean unusedToo) {
        effectX = new int[EFFECTS];
        effectY = new int[EFFECTS];
        effectId = new int[EFFECTS];
        effectTime = new int[EFFECTS];
        effectSize = new int[EFFECTS];
    }

    // The menu.
    public Entity(boolean unused, boolean unusedToo, boolean unusedThree) {
        itemFlags = new short[ITEMS * 4];
        pageItems = new int[PAGES][ITEMS];
        pageSize = new int[PAGES];
        pageTitle = new int[PAGES];
        history = new int[16];
    }

    // A fighter: side 0 is the player, 1 the opponent.
    public Entity(int side) {
        this.side = side;
        actionQueue = new int[8];
        moves = new int[]{30};
        maxHealth = 100;
        health = 100;
        stamina = 100;
        attackTime = 6;
        hitTime = 3;
        reactTime = 5;
        stunLength = 24;
        thinkTime = 12;
        relayout();
    }

    // ---- Resources ----

    private static InputStream open(String path) {
        InputStream in = Entity.class.getResourceAsStream(path);
        if (in == null) {
            throw new IllegalStateException("missing resource " + path);
        }
        return in;
    }

    private static String readText(String path) {
        InputStream in = open(path);
        try {
            byte[] buffer = new byte[1024];
            int length = 0;
            // Reads into the space after length. The buffer doubles as soon as it fills, so a read
            // is never asked for 0 bytes, which would end the loop early; a 1500-byte file reads
            // 1024, doubles to 2048, then reads 476.
            for (int n; (n = in.read(buffer, length, buffer.length - length)) > 0; ) {
                length += n;
                if (length == buffer.length) {
                    byte[] larger = new byte[length * 2];
                    System.arraycopy(buffer, 0, larger, 0, length);
                    buffer = larger;
                }
            }
            in.close();
            return new String(buffer, 0, length, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("unreadable resource " + path);
        }
    }

    private static Image readImage(String path) {
        try {
            return Image.createImage(open(path));
        } catch (IOException e) {
            throw new IllegalStateException("unreadable image " + path);
        }
    }

    public static Image getImage(int id) {
        if (images[id] == null) {
            loadImage(id);
        }
        return images[id];
    }

    // An image bound to a name is its bank's image in the colour that the named resource holds.
    public static void loadImage(int id) {
        if (variantName[id] == null) {
            images[id] = readImage("/i" + id + ".png");
            return;
        }
        // The bank image loads first if it isn't held.
        Image base = getImage(variantBank[id]);
        // The resource holds the colour as hex text; trim drops a line ending.
        int color = Integer.parseInt(readText("/" + variantName[id]).trim(), 16);
        int width = base.getWidth();
        int height = base.getHeight();
        int[] pixels = new int[width * height];
        base.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Fully transparent pixels stay as they are; the others keep their alpha and take the
            // colour, so 0x80123456 with ff0000 becomes 0x80ff0000.
            if ((pixels[i] & 0xff000000) != 0) {
                pixels[i] = pixels[i] & 0xff000000 | color;
            }
        }
        images[id] = Image.createRGBImage(pixels, width, height, true);
    }

    public static void loadImageVariant(int id, String name) {
        images[id] = readImage("/" + name + ".png");
    }

    public static Image loadSplash(int id) {
        loadImage(id);
        return images[id];
    }

    public static void selectBank(int id) {
        bank = id;
    }

    /**
     * Call selectBank first: the binding takes the bank current now. The cached image is dropped
     * so the next getImage builds the variant.
     */
    public static void bindResource(int id, String name) {
        variantBank[id] = bank;
        variantName[id] = name;
        images[id] = null;
    }

    // The colour variants are made again when they are next drawn.
    public static void releaseCache() {
        for (int i = 0; i < images.length; i++) {
            if (variantName[i] != null) {
                images[i] = null;
            }
        }
    }

    public static void releaseSprites() {
        PillowGameScreen screen = PillowGameScreen.instance;
        if (screen != null && screen.player != null) {
            screen.player.sprite = null;
            screen.opponent.sprite = null;
        }
    }

    // The text file of a language, one entry a line.
    public static String loadText(byte language, boolean extra) {
        return readText((extra ? "/x" : "/t") + language);
    }

    /**
     * There is one line more than there are newlines, less one when the text ends on a newline:
     * "a\r\nb\n" gives "a" and "b", and empty text gives one empty line.
     */
    public static char[][] parseLines(String text) {
        int count = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        if (text.endsWith("\n")) {
            count--;
        }
        char[][] lines = new char[count][];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            // Lines ended by \r\n lose the \r too.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            lines[i] = line.toCharArray();
            start = end + 1;
        }
        return lines;
    }

    /**
     * Any character other than a digit or '-' ends a number, so "12, x 7" gives 12 and 7. A '-'
     * read since the last number ended makes the next one negative.
     */
    private static int[] numbers(String text) {
        int count = 0;
        // Each number takes a digit and a separator, so at most length / 2 + 1 numbers fit.
        int[] values = new int[text.length() / 2 + 1];
        int value = 0;
        boolean inNumber = false;
        boolean negative = false;
        for (int i = 0; i <= text.length(); i++) {
            // A space past the end closes a number that the text ends on.
            char ch = i < text.length() ? text.charAt(i) : ' ';
            if (ch >= '0' && ch <= '9') {
                value = value * 10 + ch - '0';
                inNumber = true;
            } else if (ch == '-') {
                negative = true;
            } else if (inNumber) {
                values[count++] = negative ? -value : value;
                value = 0;
                inNumber = false;
                negative = false;
            }
        }
        int[] result = new int[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }

    // Each line of the resource is one row of the given number of values.
    public static short[][] loadFrames(String name, int columns) {
        char[][] lines = parseLines(readText(name));
        short[][] rows = new short[lines.length][columns];
        for (int i = 0; i < lines.length; i++) {
            int[] values = numbers(new String(lines[i]));
            for (int j = 0; j < columns && j < values.length; j++) {
                rows[i][j] = (short) values[j];
            }
        }
        return rows;
    }

    // Each line of /fonts is a font, a range, then the width of each glyph of that range. The
    // glyphs of a range stand side by side, so each offset is the sum of the widths before it.
    public static void loadCommon() {
        char[][] lines = parseLines(readText("/fonts"));
        byte[][][] widths = new byte[3][4][];
        short[][][] offsets = new short[3][4][];
        for (int i = 0; i < lines.length; i++) {
            int[] values = numbers(new String(lines[i]));
            // Each line needs at least two numbers, with font 0 to 2 and range 0 to 3, so /fonts
            // may hold no blank line.
            int font = values[0];
            int range = values[1];
            widths[font][range] = new byte[values.length - 2];
            offsets[font][range] = new short[values.length - 2];
            int x = 0;
            for (int j = 2; j < values.length; j++) {
                widths[font][range][j - 2] = (byte) values[j];
                // Widths 5, 3 and 6 give offsets 0, 5 and 8.
                offsets[font][range][j - 2] = (short) x;
                x += values[j];
            }
        }
        PillowGameScreen.glyphWidthTables = widths;
        PillowGameScreen.glyphOffsetTables = offsets;
        loadImage(0);
    }

    // The language codes of the five languages, in the order of the language menu.
    public static String languageCode(byte language) {
        String[] codes = {"en", "fr", "it", "de", "es"};
        // Any other value falls back to English.
        return language >= 0 && language < codes.length ? codes[language] : codes[0];
    }

    // ---- Sound ----

    public static void loadSound(int id) {
        // A player is made and realized once and then kept; after a failure the slot stays null
        // and the next call tries again.
        if (sounds[id] == null) {
            try {
                Player player = Manager.createPlayer(open("/s" + id + ".mid"), "audio/midi");
                player.realize();
                sounds[id] = player;
            } catch (Throwable e) {
                // A device that can't play must not stop the game.
            }
        }
    }

    // Sounds below 6 are music and loop; only one plays at a time.
    public static void playSound(int id) {
        if (!soundEnabled) {
            return;
        }
        loadSound(id);
        Player player = sounds[id];
        if (player == null) {
            return;
        }
        try {
            // Stopped and rewound, so a sound that is already playing starts over.
            player.stop();
            player.setMediaTime(0);
            if (id < 6) {
                // A different track stops every sound, effects too; the same track is only
                // restarted.
                if (music != id) {
                    stopSounds();
                }
                music = id;
                player.setLoopCount(-1);
            }
            player.start();
        } catch (Throwable e) {
            // As in loadSound.
        }
    }

    public static void stopSounds() {
        for (int i = 0; i < sounds.length; i++) {
            if (sounds[i] != null) {
                try {
                    sounds[i].stop();
                } catch (Throwable e) {
                    // As in loadSound.
                }
            }
        }
    }

    public static void resumeMusic(int id) {
        // Starts the track from the beginning, since playSound rewinds first.
        playSound(id);
    }

    // Turning the sound on plays again the music last started while it was on, unless the game
    // is paused.
    public static void configureSound(boolean on, boolean vibrate, boolean paused) {
        soundEnabled = on;
        if (!on) {
            stopSounds();
        } else if (!paused && music >= 0) {
            playSound(music);
        }
    }

    // Each stage has its own fight music, 2 to 4.
    public static int pickMusic() {
        // A negative stage index plays track 2.
        return 2 + (PillowGameScreen.stageIndex < 0 ? 0 : PillowGameScreen.stageIndex);
    }

    // ---- Arena ----

    // One step of the arena: knocked-back fighters walk back one pixel every speed steps.
    public static void stepArena(int speed) {
        arenaSteps++;
        PillowGameScreen screen = PillowGameScreen.instance;
        // A speed of 0 or less never walks back. With speed 3, a 4-pixel knock-back is undone in
        // 12 steps.
        if (speed > 0 && arenaSteps % speed == 0) {
            for (int i = 0; i < 2; i++) {
                Entity fighter = screen.fighters[i];
                // One pixel toward 0, never past it.
                fighter.scrollX -= fighter.scrollX > 0 ? 1 : fighter.scrollX < 0 ? -1 : 0;
            }
        }
    }

    // The old opponent's sprites go before the next one loads.
    public static void releaseOpponentSprite() {
        PillowGameScreen.instance.opponent.sprite = null;
        System.gc();
    }

    // A new survival or special run starts its counters from zero.
    public static void resetRunCounters() {
        PillowGameScreen screen = PillowGameScreen.instance;
        screen.survivalWins = 0;
        screen.survivalBonus = 0;
        screen.survivalScore = 0;
    }

    // A dodge made at full power takes it past 100 until update caps it; the dodge that fills it
    // only reaches 100, so its "power full" hint is not replaced at once.
    public static boolean isPowerPastFull(int power) {
        return power > 100;
    }

    // The effects move with the screen width.
    public static void shiftLayout(int dx) {
        Entity effects = BattleHud.effects;
        // Idle slots move too; startEffect sets x afresh.
        for (int i = 0; i < EFFECTS; i++) {
            effects.effectX[i] += dx;
        }
    }

    // ---- Moves ----
    // The player's moves are 1 to 4 (swings), 5 to 8 (thrusts) and 10 (the special). The
    // opponent's are 18 and 30 to 33 (swings), 34 to 37 (thrusts) and 38 to 43 (specials).

    public static boolean isPlayerSwing(int animation) {
        return animation >= 1 && animation <= 4;
    }

    public static boolean isPlayerThrust(int animation) {
        return animation >= 5 && animation <= 8;
    }

    public static boolean isPlayerSpecial(int animation) {
        return animation == 10;
    }

    public static boolean isEnemySwing(int animation) {
        return animation == 18 || animation >= 30 && animation <= 33;
    }

    public static boolean isEnemyThrust(int animation) {
        return animation >= 34 && animation <= 37;
    }

    public static boolean isEnemySpecial(int animation) {
        return animation >= 38 && animation <= 43;
    }

    // A hit during a special costs the opponent no stamina.
    public static boolean ignoresStamina(int animation) {
        return isEnemySpecial(animation);
    }

    public static boolean isResting(Entity fighter) {
        return fighter.animation == 0;
    }

    public static boolean isBusy(Entity fighter) {
        return fighter.isAttack(fighter.animation);
    }

    private boolean isAttack(int a) {
        if (side == 0) {
            return isPlayerSwing(a) || isPlayerThrust(a) || isPlayerSpecial(a);
        }
        return isEnemySwing(a) || isEnemyThrust(a) || isEnemySpecial(a);
    }

    private boolean isSpecial(int a) {
        return side == 0 ? isPlayerSpecial(a) : isEnemySpecial(a);
    }

    // Hit and block reactions, the stumble after a dodged attack and armour breaks.
    private boolean isReaction(int a) {
        // The numbers mean different things per side: 10 is the player's special but an opponent
        // reaction.
        if (side == 0) {
            return a >= 16 && a <= 19 || a == 24;
        }
        return a >= 54 && a <= 57 || a == 10 || a == 65;
    }

    // ---- Fighter ----

    // A definition is key=value lines; the same reader takes the sprite keys.
    private void read(String path) {
        char[][] lines = parseLines(readText(path));
        for (int i = 0; i < lines.length; i++) {
            String line = new String(lines[i]);
            int equals = line.indexOf('=');
            // Lines without '=' are skipped and unknown keys are ignored. Keys a file leaves out
            // keep their values, so a second file read over a first changes only what it names.
            if (equals < 0) {
                continue;
            }
            String key = line.substring(0, equals).trim();
            String value = line.substring(equals + 1).trim();
            int[] n = numbers(value);
            // The first number of the value, or 0 when it has none; moves keeps them all.
            int number = n.length > 0 ? n[0] : 0;
            if (key.equals("code")) {
                resourceCode = value.toCharArray();
            } else if (key.equals("health")) {
                maxHealth = number;
            } else if (key.equals("swing")) {
                swingDamage = number;
            } else if (key.equals("thrust")) {
                thrustDamage = number;
            } else if (key.equals("special")) {
                specialDamage = number;
            } else if (key.equals("cost")) {
                staminaCost = number;
            } else if (key.equals("stagger")) {
                staggerInterval = number;
            } else if (key.equals("block")) {
                blockChance = number;
            } else if (key.equals("percent")) {
                damagePercent = number;
            } else if (key.equals("attack")) {
                attackPower = number;
            } else if (key.equals("limit")) {
                damageLimit = number;
            } else if (key.equals("armor")) {
                armor = number;
                // armor sets the hit count and the armoured flag together; 0 means no armour.
                armored = number > 0;
            } else if (key.equals("counter")) {
                counters = number != 0;
            } else if (key.equals("think")) {
                thinkTime = number;
            } else if (key.equals("moves")) {
                moves = n;
            } else if (key.equals("time")) {
                attackTime = number;
            } else if (key.equals("hit")) {
                hitTime = number;
            } else if (key.equals("react")) {
                reactTime = number;
            } else if (key.equals("stun")) {
                stunLength = number;
            } else if (key.equals("image")) {
                spriteName = value;
            } else if (key.equals("poses")) {
                // Four numbers a pose; a short group at the end is dropped.
                poses = new short[n.length / 4][4];
                for (int j = 0; j < n.length / 4 * 4; j++) {
                    poses[j / 4][j % 4] = (short) n[j];
                }
            }
        }
    }

    public void loadResource(String path) {
        read(path);
        // A last letter from 'a' to 'r' sets level 0 to 17, so 'c' gives 2; other endings leave
        // the level as it was.
        char letter = path.charAt(path.length() - 1);
        if (letter >= 'a' && letter <= 'r') {
            loadedLevel = letter - 'a';
        }
        // resetRound comes after read, so health takes the new maxHealth.
        resetRound();
    }

    // The splash loads the sprite set that owner draws with; it may hold the owner's values too.
    public void loadSprites(String path, Entity owner) {
        // The values land on owner, not on this splash; dropping the sprite makes
        // reloadFrames(true) read the new image.
        owner.read(path);
        owner.sprite = null;
    }

    // First the sprite image is made, then the fighter takes its place and stance.
    public void reloadFrames(boolean makeSprite) {
        if (makeSprite) {
            if (sprite == null && spriteName != null) {
                // Read only when no sprite is held; releasing it is what makes a new one load.
                sprite = readImage("/" + spriteName + ".png");
            }
            return;
        }
        relayout();
        scrollX = 0;
        setAnimation(0);
    }

    public void relayout() {
        // A third and two thirds across: 80 and 160 on a 240-pixel screen.
        x = side == 0 ? PillowGameScreen.screenWidth / 3 : PillowGameScreen.screenWidth * 2 / 3;
    }

    public void resetRound() {
        health = maxHealth;
        stamina = 100;
        staminaTimer = 6;
        boostTimer = 0;
        recovering = false;
        power = 0;
        hitChain = 0;
        stunTime = 0;
        dodgeTimer = 0;
        dodging = false;
        queuedAction = 0;
        queueIndex = 0;
        queueLength = 0;
        queueMode = 0;
        armorBroken = false;
        // The armour hits come back each round.
        phase = armor;
        damageTaken = 0;
        moveTimer = 0;
        thinkTimer = thinkTime;
        down = false;
        scrollX = 0;
        if (side == 0 && rival != null) {
            // The player's hits that get through a guard this round come from the rival's values,
            // which must be loaded first: 50 percent of 5 gives 2.
            attackPower = rival.damagePercent * rival.attackPower / 100;
        }
        setAnimation(0);
    }

    // The player's attacks are counted for the accuracy on the result screen.
    public void setAnimation(int a) {
        animation = a;
        frame = 0;
        move = isAttack(a) ? a : 0;
        // Each start of a player attack counts once, whether it lands or not; hitRegistered is
        // cleared for the new attack.
        if (isAttack(a)) {
            hitRegistered = false;
            if (side == 0) {
                PillowGameScreen screen = PillowGameScreen.instance;
                if (isPlayerSwing(a)) {
                    screen.attackAttempts++;
                } else if (isPlayerThrust(a)) {
                    screen.comboAttempts++;
                } else {
                    screen.specialAttempts++;
                }
            }
        }
        // These reactions knock the fighter 4 pixels back, the player left and the opponent right;
        // stepArena walks it back.
        if (side == 0 && (a == 18 || a == 19) || side == 1 && (a == 56 || a == 57)) {
            scrollX += side == 0 ? -4 : 4;
        }
    }

    /**
     * Steps the fighter once. 0: nothing to report, input may act; 1: a move has finished; 2: the
     * hit frame of an attack; 3: out of stamina; 4: back on its feet; 5: the round is lost; 6:
     * the opponent may choose its next moves.
     */
    public int update() {
        // With animSpeed 3 only every third call steps; the others return 0 before any other
        // check.
        if (animSpeed > 1 && ++slowStep % animSpeed != 0) {
            return 0;
        }
        frame++;
        if (moveTimer > 0) {
            moveTimer--;
        }
        // Power stops at full and stamina at empty.
        if (power > 100) {
            power = 100;
        }
        if (stamina < 0) {
            stamina = 0;
        }
        boolean lost = health <= 0 || PillowGameScreen.instance.gameMode == 5 && damageLimit > 0 && damageTaken >= damageLimit;
        // Reported once, since down stays set until resetRound. A running stun ends first.
        if (lost && !down && stunTime <= 0) {
            down = true;
            return 5;
        }
        if (stunTime > 0) {
            // A stun that ends after the loss does not stand the fighter up.
            if (--stunTime == 0 && !lost) {
                setAnimation(0);
                return 4;
            }
            return 0;
        }
        // The idle opponent regains one point every 6 frames, so going from 0 to 100 takes 600.
        if (side == 1 && animation == 0 && stamina < 100 && frame % 6 == 0) {
            stamina++;
        }
        // The mode-5 scale leans one step for each 25 points by which one side's share of its
        // damage limit passes the other's, two steps at most.
        if (side == 1 && damageLimit > 0 && rival.damageLimit > 0) {
            // Opponent at 60 of 100 and player at 10 of 50 gives (60 - 20) / 25 = 1; the division
            // truncates toward zero, so -30 gives -1.
            damageBalance = (damageTaken * 100 / damageLimit - rival.damageTaken * 100 / rival.damageLimit) / 25;
            damageBalance = damageBalance > 2 ? 2 : damageBalance < -2 ? -2 : damageBalance;
        }
        if (isAttack(animation)) {
            // With the defaults 6 and 3, an attack hits on frame 3 and ends on frame 6; a special
            // hits on 6 and ends on 12. The hit is reported only on that frame, and not once
            // hitRegistered is set.
            int length = isSpecial(animation) ? attackTime * 2 : attackTime;
            if (frame == (isSpecial(animation) ? attackTime : hitTime) && !hitRegistered) {
                return 2;
            }
            return frame >= length ? 1 : 0;
        }
        if (animation == 14) {
            // The dodge ends when dodgeTimer drops below zero, not on a frame count.
            if (dodgeTimer < 0) {
                dodging = false;
                return 1;
            }
            return 0;
        }
        if (isReaction(animation)) {
            return frame >= reactTime ? 1 : 0;
        }
        if (animation == 22) {
            // Waits until stamina is back to 20.
            return stamina >= 20 ? 4 : 0;
        }
        // Reported on every step that the idle player stands at 0.
        if (side == 0 && stamina == 0) {
            return 3;
        }
        // The timer runs only while the opponent stands idle; by default it decides every 12
        // steps.
        if (side == 1 && animation == 0 && --thinkTimer <= 0) {
            thinkTimer = thinkTime;
            return 6;
        }
        return 0;
    }

    public boolean canAct() {
        // Animation 25 is what applyStatus gives the player past the mode-5 damage limit.
        return stunTime <= 0 && health > 0 && !isReaction(animation) && animation != 25;
    }

    // Status 4 stuns; in mode 5 it knocks out once the damage limit is reached.
    public void applyStatus(int status) {
        if (status != 4) {
            return;
        }
        stunTime = stunLength;
        // Emptying the queue drops the rest of a planned string.
        queueIndex = queueLength;
        if (PillowGameScreen.instance.gameMode == 5 && damageLimit > 0 && damageTaken >= damageLimit) {
            setAnimation(side == 0 ? 25 : 67);
        } else {
            setAnimation(side == 0 ? 24 : 58);
        }
    }

    public void stagger(int kind) {
        // Kind 0 stuns for twice reactTime and kind 1 for three times: 10 and 15 steps at the
        // default 5.
        stunTime = reactTime * (2 + kind);
        queueIndex = queueLength;
    }

    public void onHit() {
        hitMidAttack = isAttack(animation);
        queueIndex = queueLength;
        if (armored && !armorBroken) {
            phase--;
        }
    }

    public boolean wasHitMidAttack() {
        return hitMidAttack;
    }

    // The attacker's attackPower counts the hits that get through before this fighter guards.
    public boolean isHitBy(int attack) {
        // A fighter that is attacking, reeling, stunned or in animation 22 takes every hit.
        if (stunTime > 0 || isAttack(animation) || isReaction(animation) || animation == 22) {
            return true;
        }
        if (rival.attackPower > 0) {
            // Spends one of the attacker's free hits, on the rival's own field.
            rival.attackPower--;
            return true;
        }
        return false;
    }

    public boolean blocks() {
        return stunTime <= 0 && !isAttack(animation) && health > 0;
    }

    public boolean canCounter() {
        return counters && stamina > 0;
    }

    public void aiReact() {
        plan(3, 4);
    }

    // Survival opponents plan longer strings and reach for their specials more often.
    public void survivalReact() {
        plan(4, 2);
    }

    private void plan(int longest, int specialOdds) {
        queueIndex = 0;
        // queueLength must stay within the 8 entries of actionQueue.
        queueLength = 1 + BattleHud.randomInt(longest);
        for (int i = 0; i < queueLength; i++) {
            int next = moves[BattleHud.randomInt(moves.length)];
            // A special that is drawn is kept only when randomInt(specialOdds) gives 0; otherwise
            // another move is drawn.
            while (isEnemySpecial(next) && BattleHud.randomInt(specialOdds) != 0) {
                next = moves[BattleHud.randomInt(moves.length)];
            }
            actionQueue[i] = next;
        }
        // Mode 1 means a plan is running.
        queueMode = 1;
    }

    // The next planned move, or 0 to stand and think again; a counter waits at queueIndex.
    public int nextQueuedMove() {
        // In mode 2, a counter stored at queueIndex is made reachable by stretching the length to
        // it.
        if (queueMode == 2 && queueLength <= queueIndex) {
            queueLength = queueIndex + 1;
        }
        if (queueIndex < queueLength && stamina > 0) {
            queueMode = 1;
            return actionQueue[queueIndex++];
        }
        // With no stamina or no moves left, the plan is dropped and thinking starts over.
        queueMode = 0;
        thinkTimer = thinkTime;
        return 0;
    }

    // The tutorial opponent: 0 plans a swing, 1 a thrust.
    public void startMove(int kind) {
        // Falls back to the first move, or to 30 when there is none.
        plannedMove = moves.length > 0 ? moves[0] : 30;
        for (int i = 0; i < moves.length; i++) {
            if (kind == 0 ? isEnemySwing(moves[i]) : isEnemyThrust(moves[i])) {
                plannedMove = moves[i];
                break;
            }
        }
        // currentMove reports the move for attackTime steps, as update counts moveTimer down.
        moveTimer = attackTime;
    }

    public int currentMove() {
        return moveTimer > 0 ? plannedMove : 0;
    }

    public void draw(Graphics graphics) {
        if (sprite == null || poses == null) {
            return;
        }
        // Pose rows: 0 standing, 1 attacking, 2 reeling or stunned, 3 for 14 and 15, 4 for 21, 25,
        // 60 and 67.
        int pose = 0;
        if (isAttack(animation)) {
            pose = 1;
        } else if (isReaction(animation) || stunTime > 0) {
            pose = 2;
        } else if (animation == 15 || animation == 14) {
            pose = 3;
        } else if (animation == 21 || animation == 60 || animation == 25 || animation == 67) {
            pose = 4;
        }
        // A pose the file doesn't define is drawn as row 0.
        short[] row = poses[pose < poses.length ? pose : 0];
        // Attacks lean 8 pixels toward the rival.
        int lunge = pose == 1 ? (side == 0 ? 8 : -8) : 0;
        // The third pose value centres the sprite on x; the fourth stands it on a floor 70 pixels
        // above the bottom.
        int left = x + scrollX + lunge - row[2] / 2;
        int bottom = PillowGameScreen.screenHeight - 70;
        PillowGameScreen.drawClipped(graphics, sprite, left, bottom - row[3], row[0], row[1], row[2], row[3], 0);
        PillowGameScreen.clipToScreen(graphics);
    }

    // ---- Menu ----

    public void defineItem(int id, int textId, int subPage) {
        // Action -1 makes select report nothing, as handleKey does for other keys.
        defineItem(id, textId, subPage, -1, 0);
    }

    public void defineItem(int id, int textId, int subPage, int action) {
        defineItem(id, textId, subPage, action, 0);
    }

    public void defineItem(int id, int textId, int subPage, int action, int locked) {
        itemFlags[id * 4] = (short) textId;
        itemFlags[id * 4 + 1] = (short) subPage;
        itemFlags[id * 4 + 2] = (short) action;
        itemFlags[id * 4 + 3] = (short) locked;
    }

    // Starts the page again; addItem appends to it.
    public void defineScreen(int page, int titleId) {
        building = page;
        pageTitle[page] = titleId;
        pageSize[page] = 0;
    }

    public void addItem(int id) {
        // Appends to the page of the last defineScreen; a page holds at most 132 ids.
        pageItems[building][pageSize[building]++] = id;
    }

    // 0 opens an item, 1 locks it.
    public void setItemState(int id, int state) {
        itemFlags[id * 4 + 3] = (short) state;
    }

    public void setItemText(int id, int textId) {
        itemFlags[id * 4] = (short) textId;
    }

    public void setSelection(int index) {
        selection = index;
    }

    public int itemIndex(int page, int index) {
        return pageItems[page][index];
    }

    // A root page forgets the pages that led to it; otherwise back returns to the current one.
    public void openPage(int page, int index, boolean root) {
        if (root) {
            depth = 0;
        } else if (depth < history.length) {
            history[depth++] = phase << 8 | selection;
        }
        phase = page;
        selection = index;
        top = 0;
    }

    public void openSubPage(int page) {
        openPage(page, 0, false);
    }

    public void goBack() {
        // At the root, back does nothing.
        if (depth > 0) {
            int entry = history[--depth];
            phase = entry >> 8;
            selection = entry & 0xff;
            top = 0;
        }
    }

    /**
     * Up (50) and down (56) move the selection, and repeat while held. Select (53 or the left
     * soft key) on an open item opens its sub-page, or goes back, and returns its action. Anything
     * else returns -1.
     */
    public int handleKey(int key, int repeat) {
        int count = pageSize[phase];
        if (count == 0) {
            return -1;
        }
        // A press steps once; while held, it steps again at repeat 9, 12, 15 and on.
        boolean step = repeat == 1 || repeat > 6 && repeat % 3 == 0;
        if (key == 50 && step) {
            // Wraps around: up from the first item goes to the last.
            selection = (selection + count - 1) % count;
        } else if (key == 56 && step) {
            selection = (selection + 1) % count;
        } else if ((key == 53 || key == PillowGameScreen.leftSoftKey) && repeat == 1) {
            int id = pageItems[phase][selection];
            // A locked item does nothing and returns -1.
            if (itemFlags[id * 4 + 3] == 1) {
                return -1;
            }
            int subPage = itemFlags[id * 4 + 1];
            if (subPage >= 0) {
                openPage(subPage, 0, false);
            } else if (subPage == -2) {
                goBack();
            }
            // The action comes back after the page has changed, for back items too.
            return itemFlags[id * 4 + 2];
        }
        return -1;
    }

    /**
     * Scrolls just enough to keep the selection in view: with 5 rows and selection 7, top becomes
     * 3. Returns the rows that fit, at least 1.
     */
    private int drawItems(Graphics graphics, int x, int y, int bottom, int anchor) {
        int rows = (bottom - y) / PillowGameScreen.lineSpacing;
        if (rows < 1) {
            rows = 1;
        }
        if (selection < top) {
            top = selection;
        } else if (selection >= top + rows) {
            top = selection - rows + 1;
        }
        for (int i = top; i < pageSize[phase] && i < top + rows; i++) {
            int id = pageItems[phase][i];
            PillowGameScreen.setFont(0, i == selection ? 8 : itemFlags[id * 4 + 3] == 1 ? 4 : 2);
            PillowGameScreen.drawText(graphics, BattleHud.getString(itemFlags[id * 4]), x, y, anchor);
            y += PillowGameScreen.lineSpacing;
        }
        return rows;
    }

    // The page title on its banner, then the items from y; with rightX, arrows show more items.
    public void drawMenu(Graphics graphics, int y, int rightX) {
        PillowGameScreen.fillScreen(graphics, 10539263);
        PillowGameScreen.instance.drawBanner(graphics, 16, 15);
        PillowGameScreen.setFont(0, 8);
        PillowGameScreen.drawText(graphics, BattleHud.getString(pageTitle[phase]), PillowGameScreen.halfWidth, 16, 17);
        int bottom = PillowGameScreen.screenHeight - 30;
        int rows = drawItems(graphics, PillowGameScreen.halfWidth, y, bottom, 17);
        // -1 draws no arrows; otherwise they show when items lie above or below.
        if (rightX != -1) {
            BattleHud.drawBlinkArrows(graphics, rightX, y, bottom - y - 20, PillowGameScreen.instance.stepCounter, top > 0,
                    top + rows < pageSize[phase]);
        }
        PillowGameScreen.clipToScreen(graphics);
    }

    // The page in a box over the fight, its title first.
    public void drawPopup(Graphics graphics, int x, int y) {
        // One row for the title and one per item, so every item fits and nothing scrolls.
        int height = (pageSize[phase] + 1) * PillowGameScreen.lineSpacing;
        int width = PillowGameScreen.panelWidth;
        graphics.setColor(10539263);
        graphics.fillRect(x - width / 2, y, width, height);
        BattleHud.drawBox(graphics, x - width / 2, y, width, height, 0);
        PillowGameScreen.setFont(0, 8);
        PillowGameScreen.drawText(graphics, BattleHud.getString(pageTitle[phase]), x, y, 17);
        drawItems(graphics, x, y + PillowGameScreen.lineSpacing, y + height, 17);
        PillowGameScreen.clipToScreen(graphics);
    }

    // The items in a column of the given width centred on x, the title first if asked.
    public void drawList(Graphics graphics, int x, int y, int width, boolean withTitle) {
        if (withTitle) {
            PillowGameScreen.setFont(0, 8);
            PillowGameScreen.drawText(graphics, BattleHud.getString(pageTitle[phase]), x, y, 17);
            y += PillowGameScreen.lineSpacing;
        }
        // The selection box is drawn first, under the items, at the row of the selection.
        int row = y + (selection - top) * PillowGameScreen.lineSpacing;
        BattleHud.drawBox(graphics, x - width / 2, row, width, PillowGameScreen.lineHeight, 0);
        drawItems(graphics, x, y, PillowGameScreen.screenHeight - 80, 17);
        PillowGameScreen.clipToScreen(graphics);
    }

    // ---- Effects ----

    // A burst on the target that lasts duration steps; the handle, or -1 when all are in use.
    public int startEffect(Entity target, int id, int duration) {
        for (int i = 0; i < EFFECTS; i++) {
            // Takes the first free slot. The place is the target's at the start, knock-back
            // included, and does not follow it.
            if (effectTime[i] <= 0) {
                effectX[i] = target.x + target.scrollX;
                effectY[i] = PillowGameScreen.screenHeight - 110;
                effectId[i] = id;
                effectTime[i] = duration;
                effectSize[i] = 1;
                return i;
            }
        }
        return -1;
    }

    public void startLargeEffect(Entity target, int id, int duration) {
        int slot = startEffect(target, id, duration);
        if (slot != -1) {
            effectSize[slot] = 2;
        }
    }

    public void endEffect(int handle) {
        // The handle must be a slot, not the -1 of a full manager.
        effectTime[handle] = 0;
    }

    public void refresh() {
        for (int i = 0; i < EFFECTS; i++) {
            if (effectTime[i] > 0) {
                effectTime[i]--;
            }
        }
    }

    public void paint(Graphics graphics) {
        PillowGameScreen.clipToScreen(graphics);
        for (int i = 0; i < EFFECTS; i++) {
            if (effectTime[i] > 0) {
                int[] shades = BattleHud.palette[effectId[i] % BattleHud.palette.length];
                graphics.setColor(shades[effectTime[i] % shades.length]);
                // The radius cycles from 4 to 9 with the time left and doubles for large effects:
                // 7 steps left gives 5, or 10.
                int radius = (4 + effectTime[i] % 6) * effectSize[i];
                graphics.fillArc(effectX[i] - radius, effectY[i] - radius, radius * 2, radius * 2, 0, 360);
            }
        }
    }
}
