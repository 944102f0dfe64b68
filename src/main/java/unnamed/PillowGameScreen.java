/*
 * Runs a full-screen fighting game as a two-part state machine: update() advances one step for the
 * state held in currentState, and paint() draws the screen for that same state, so each state
 * number has a branch in both switches, with unknown numbers passed to BattleHud. Any state change
 * goes through setState, which writes nextState; update() copies it into currentState at the start
 * of the next step, and stepCounter counts the steps since the last reset. Static fields hold the
 * screen size, the active font tables chosen by setFont and the text table, and the shared text
 * helpers read them: wrapTextInto, drawTextRun and measureTextRun. The player's profile is written
 * by saveProfile and read back in loading state 20, with the same byte order in both. In fight
 * state 60, the two fighters' update results become animations, damage, stamina and power.
 */
package unnamed;

import com.hellomoto.fullscreen.FullCn;
import com.iplay.pillowfight.Pillowfight;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The canvas behind every screen of the game; the constructor that takes the midlet stores the
 * single instance in instance and BattleHud.game, so the static helpers and BattleHud can reach
 * its fields.
 */
public final class PillowGameScreen extends FullCn {
    /**
     * Key codes that must follow '#' (35) to arm a cheat; update() compares each key with
     * cheatCode[cheatProgress - 1], so progress 1 to 3 walks through the three entries and
     * progress 4 waits for a command key.
     */
    public static final int[] cheatCode;
    /**
     * Width tables for each font index; setFont copies the entry for the current font into
     * glyphWidths, which is then indexed [range][glyph].
     */
    public static byte[][][] glyphWidthTables;
    /**
     * Offset tables for each font index: the x position of each glyph inside the font image, used
     * to shift the image so that one glyph falls inside the clip.
     */
    public static short[][][] glyphOffsetTables;
    public static byte[][] glyphWidths;
    /**
     * The strip image for the current font and colour, picked by setFont; each character range
     * occupies a row glyphHeight tall, and drawChar and drawTextRun clip it to one glyph at a
     * time.
     */
    public static Image fontImage;
    /**
     * Rows of four shorts (sourceX, sourceY, width, height) that drawFrame passes to drawClipped;
     * state 20 loads them, and the drawing code refers to them by row number, such as 35 for
     * banner tiles and 55 for stat stars.
     */
    public static short[][] frameTable;
    /**
     * One style byte for each scroll line, built from prepareScrollText escapes and decoded by
     * styleFont, styleColor and styleAlign; 0 means the line keeps the previous line's style.
     */
    public static byte[] textStyles;
    /**
     * Unlock bits, stored in the profile as eight bytes with the lowest byte first; isUnlocked
     * tests it against a mask.
     */
    public static long unlockMask;
    /**
     * Compared with key codes in update(): a first press of this code is the back action, and
     * paint places the left soft-key frame at the bottom-left corner.
     */
    public static int leftSoftKey;
    public static boolean skipIntro = false;
    /**
     * The single screen, set by the constructor that takes the midlet; static methods such as
     * drawText and getOpponentTier read instance fields through it, so they must not run before
     * that constructor.
     */
    public static PillowGameScreen instance;
    /**
     * Localized lines indexed by text id, filled by loadTextTable from the language in
     * BattleHud.languageIndex.
     */
    public static char[][] textTable;
    public static short[][] glyphOffsets;
    public static char[] titleText;
    public static boolean demoVersion;
    public static int rightSoftKey;
    /**
     * Unlocks still to be announced; state 18 clears the lowest set bit on each confirm and shows
     * the next bit until the mask is 0.
     */
    public static long newUnlocks;
    public static char[][] extraTextTable;
    public static char[] charTable;
    /**
     * Display lines built by prepareScrollText for scroll state 23; a line that is too wide is
     * split into several entries, and only the first of them carries the escape's style byte.
     */
    public static char[][] scrollLines;
    public static int[] strengthBonus;
    public static char[][] fontCharSets;
    public static int[] dexterityBonus;
    public static int loadStep;
    public static int[] agilityBonus;
    /**
     * Five high-score rows of two ints each: [2r] is added to 367 to pick the name text, and [2r +
     * 1] is the score, kept in descending order by insertHighScore.
     */
    public static int[] highScores;
    public static boolean debugEnabled;
    /**
     * sizeChanged derives this and the following size fields; they stay 0 until paint state 0
     * calls it, and update state 0 waits for that.
     */
    public static int screenWidth;
    public static int halfWidth;
    public static boolean noKeyMapping;
    public static int panelWidth;
    public static boolean wasHidden;
    public static int panelRightX;
    public static int margin;
    public static int screenHeight;
    public static int halfHeight;
    /**
     * Fight steps left in the round: 1080, or 540 in mode 6. State 60 counts it down and ends the
     * round when it goes below 0.
     */
    public static int roundTimeLeft;
    public static boolean localized;
    public static int roundNumber;
    /**
     * The chosen level, taken from the menu selection; it indexes opponentLetters and the text ids
     * 67 + 5 * level through 71 + 5 * level that the versus screen shows.
     */
    public static int selectedLevel;
    public static int scrollColor;
    public static int scrollFont;
    public static int lineHeight;
    public static int lineSpacing;
    public static int glyphHeight;
    public static int fontIndex;
    /**
     * A stage that overrides the layout choice for the next startMatch only; -1 means none, and
     * startMatch clears it back to -1 after using it.
     */
    public static int forcedStage;
    public static int stageIndex;
    /**
     * Round wins packed into one int, the player's count in the low nibble and the opponent's from
     * bit 4; endRound adds to it, and state 7 ends the match once either count reaches 2.
     */
    public static int roundWins;
    /**
     * -1 while the match is open, 0 after the player wins it and 1 after the player loses it.
     */
    public static int matchResult;
    /**
     * 0 when the player took the last round, 1 when the opponent did.
     */
    public static int roundWinner;
    /**
     * Added to player.scrollX and reduced modulo 240, the width of an eight-tile stage strip, to
     * give the tile offset for the stage drawers.
     */
    public static int backgroundScroll;
    public static int musicTrack;
    /**
     * The high-score row to highlight in state 107, set by insertHighScore; -1 draws every row in
     * the same colour.
     */
    public static int highScoreRank;
    /**
     * The loading bar draws loadBase + progress steps out of loadTotal, and each step is
     * innerWidth / loadTotal pixels wide.
     */
    public static int loadBase;
    public static int loadTotal;
    public static int scrollLineCount;
    public static int scrollTop;
    public static int visibleLines;
    // True while a score submission is under way.
    public static boolean submissionUnderWay;
    public static boolean introShown;
    /**
     * Nine cells for the frames-per-second overlay: state 20 copies the six-character label into
     * cells 0 to 5, then paint writes four digits from cell 5 with formatNumber.
     */
    private char[] fpsText;
    /**
     * Set by KEYPRESSED and cleared by KEYRELEASED; update() replaces the key with -1000 (no key)
     * while this is false.
     */
    private boolean keyHeld;
    /**
     * The last raw key code, with -1000 meaning none; showNotify resets it so that a key held
     * while the screen was hidden is dropped.
     */
    private int lastKeyPressed;
    private int currentKey;
    public int roundHits;
    /**
     * Width of the fade stripes drawn over the fight; state 6 lowers it from 5 to 0, and state 7
     * raises it back to 5 after step 46.
     */
    public int fadeStripeWidth;
    /**
     * Handle of the effect started while the opponent plays animation 61; -1 means no effect is
     * running, so state 60 starts one and ends it at most once each.
     */
    public int effectHandle;
    public int firstSavedInt;
    public int careerScore;
    public int spareValueOne;
    public int totalLosses;
    public int sessionScore;
    public int roundScore;
    public int matchWins;
    public int matchLosses;
    public int spareValueTwo;
    public int careerStreak;
    public int arcadeStreak;
    public int spareValueThree;
    public int seventhSavedByte;
    public int sessionStat;
    public int spareValueFour;
    public int firstSavedShort;
    public int totalAttackAttempts;
    public int totalAttackHits;
    public int totalComboAttempts;
    public int totalComboHits;
    public int totalSpecialAttempts;
    public int totalSpecialHits;
    public int lifetimeCounter;
    /**
     * Index 0 is the player and 1 the opponent; drawGameScene draws fighters[Entity.drawOrder]
     * first, so the other fighter ends up on top.
     */
    public Entity[] fighters;
    public byte firstSavedByte;
    /**
     * Resource letters for opponents; in modes 0 and 5, state 21 loads "/" followed by
     * opponentLetters[selectedLevel].
     */
    public char[] opponentLetters;
    /**
     * Three wrap slots of up to 32 line references; wrapTextInto puts new arrays of exact length
     * into them, so the inner size of 30 only applies until a slot is first filled.
     */
    public char[][][] wrappedLines;
    public Entity menu;
    public String catalogUrl;
    public Pillowfight midlet;
    public Entity opponent;
    public byte secondSavedByte;
    public int[] lineCounts;
    /**
     * One 500-byte buffer shared by saveProfile and the profile load in state 20, so the two must
     * not run at the same time.
     */
    public byte[] saveBuffer;
    public Entity splash;
    public byte thirdSavedByte;
    public int[] lineWidths;
    public boolean returnToCareer;
    /**
     * Read by paint() and by update()'s switch; update() overwrites it with nextState at the start
     * of each step.
     */
    public int currentState;
    public Entity player;
    public char[] scoreDigits;
    public byte fourthSavedByte;
    public boolean showFps;
    public int nextState;
    public byte fifthSavedByte;
    public boolean invincible;
    /**
     * A sub-step whose meaning depends on the state: the countdown in state 1, the splash stage in
     * state 3, the round phase in states 6 and 7, and the loading progress in states 21 and 105,
     * where paint turns it into bar width.
     */
    public int subState;
    public byte sixthSavedByte;
    public boolean powerCheat;
    public boolean timerFrozen;
    public int spareValueFive;
    public int gameMode;
    public boolean spareFlag;
    /**
     * pauseGame stores the interrupted state and step here, and menu action 4 restores both when
     * the game resumes.
     */
    public int savedState;
    public boolean hadPerfectRound;
    public int savedStep;
    /**
     * Steps since the last reset; update() adds one at the end of each step, enterState sets it to
     * 0, and most timed transitions compare against it.
     */
    public int stepCounter;
    public boolean quickKnockout;
    /**
     * Animation speed shared by both fighters and the arena; setSpeed raises it for speedTimer
     * steps, and updateSpeed brings it back down to 1.
     */
    public int speedLevel;
    public int speedTimer;
    public boolean visible;
    /**
     * Consecutive steps with a key down, including the current one, so 1 means a fresh press; it
     * returns to 0 on a step with no key.
     */
    public int keyRepeat;
    public boolean needsResume;
    public boolean countdownPaused;
    public boolean playerActs;
    public boolean spareFlagTwo;
    public boolean playerHit;
    /**
     * 0 when idle, 1 after '#', 2 and 3 as the code keys match, and 4 when armed for one command
     * key.
     */
    public int cheatProgress;
    /**
     * Set after the record store reports it is full; from then on saveProfile returns at once, and
     * loading shows the storage message in state 122.
     */
    public boolean saveFailed;
    /**
     * Steps of slow motion left after a special move (45 when started); while it is positive the
     * round timer stops and the slow-motion background is drawn.
     */
    public int slowMotionTimer;
    public int scoreDigitCount;
    /**
     * The type passed to startMatch: 1 leads to the versus screen in state 5, and any other value
     * goes to BattleHud.startMode once loading ends.
     */
    public int matchType;
    public int spareValueSix;
    public int spareValueSeven;
    public int spareValueEight;
    public int spareValueNine;
    public int secondSavedInt;
    public int thirdSavedInt;
    public int fourthSavedInt;
    /**
     * Attempt and hit counts for the current match; accumulateRoundStats adds them to the lifetime
     * totals in mode 2 and then clears them.
     */
    public int attackAttempts;
    public int attackHits;
    public int comboAttempts;
    public int comboHits;
    public int specialAttempts;
    public int specialHits;
    /**
     * Together with roundsPlayed, gives the health percentage on the results screen:
     * healthRemaining * 100 / (maxHealth * roundsPlayed).
     */
    public int healthRemaining;
    public int timeTicks;
    public int roundsPlayed;
    public int eighthSavedByte;
    public int ninthSavedByte;
    public int tenthSavedByte;
    public int eleventhSavedByte;
    public int twelfthSavedByte;
    public int roundCounterOne;
    public int roundCounterTwo;
    public int slowMotionTicks;
    public int slowMotionFrames;
    public int bestBoutTime;
    public int playerAction;
    // BattleHud keeps these on the screen. The career: losses in all (shown as retries), in a row and
    // in all again for the limit of five, the opponents beaten, the tier to submit and the wins
    // against each opponent.
    public int careerRetries;
    public int lossesInARow;
    public int careerLosses;
    public int opponentIndex;
    public int tierToSubmit;
    public int bestCareerStreak;
    public int comboStreak;
    public int winsVsOpponentA;
    public int winsVsOpponentB;
    public int winsVsOpponentC;
    public int winsVsOpponentD;
    public int winsVsOpponentE;
    public int bonusPoints;
    public int perfectRoundCount;
    public int bestRoundHits;
    public int koStreak;
    public int careerKoStreak;
    public boolean perfectFirstRound;
    public int scoreSnapshot;
    public int savedLevelIndex;
    public int coins;
    public int continues;
    public int savedCoins;
    public int savedContinues;
    public int stage;
    public int wave;
    public int level;
    public int roundIndex;
    public int stageTime;
    public boolean inputLocked;
    // The session counters that a new career clears.
    public int hitCount;
    public int cheatFlags;
    public int modeFlags;
    public int combo;
    public int bestCombo;
    public int bonusCount;
    public int timeBonus;
    public int streak;
    public int penalty;
    public int roundLosses;
    public int roundDraws;
    // The tutorial: its stage, the counter within the stage, and the power it lets the player gain.
    public int tutorialStage;
    public int stageSuccesses;
    public int opponentMoveWait;
    public int progressRate;
    public boolean progressFull;
    public boolean skipBanner;
    // Survival: opponents beaten, their bonus points and the run's total.
    public int survivalWins;
    public int survivalBonus;
    public int survivalScore;
    // The state that a dialog returns to; 109 leads to the mode screen.
    public int dialogReturnState;
    // Online: the scores still to submit, and the challenge and option values.
    public int pendingGlobalScore;
    public int pendingSurvivalScore;
    public int pendingTier;
    public int challengeId;
    public int challengeParam;
    public int retryMode;
    public int optionPrimary;
    public int optionSecondary;
    public int optionExtra;

    static {
        // Soft keys are matched against these raw codes, and the number keys against the 48 to 57
        // codes defined by MIDP Canvas.
        leftSoftKey = -6;
        rightSoftKey = -7;
        cheatCode = new int[]{50, 48, 48};
        debugEnabled = false;
        noKeyMapping = false;
        wasHidden = false;
        lineHeight = 14;
        lineSpacing = 16;
        fontImage = null;
        glyphOffsets = null;
        glyphWidths = null;
        charTable = null;
        glyphHeight = 0;
        fontIndex = 0;
        // The first character of each range for each font; findCharRange picks the last start that
        // is not above the character. Font 2 has a single range.
        fontCharSets = new char[][]{{'!', 'F', 'l', '\u00cd'}, {'!', 'F', 'l', '\u00cd'}, {'!'}};
        forcedStage = -1;
        stageIndex = -1;
        roundWins = 0;
        matchResult = -1;
        roundWinner = -1;
        // Stat tables for the five characters, indexed by player.characterIndex. Strength above 2
        // adds 2 damage a point, and agility above 2 adds 5 power and 5 special damage a point.
        // Dexterity below 5 adds 2 to opponent damage and to stamina costs a point.
        strengthBonus = new int[]{2, 3, 1, 5, 4};
        dexterityBonus = new int[]{5, 2, 2, 1, 3};
        agilityBonus = new int[]{2, 4, 5, 1, 4};
        musicTrack = 2;
        localized = false;
        highScoreRank = -1;
    }

    public static void drawFrame(Graphics graphics, Image image, int x, int y, short[] frame, int anchor) {
        // The frame row supplies source x, source y, width and height, in that order.
        drawClipped(graphics, image, x, y, frame[0], frame[1], frame[2], frame[3], anchor);
    }

    public static void loadTextTable() {
        textTable = Entity.parseLines(Entity.loadText(BattleHud.languageIndex, false));
    }

    /**
     * Maps the first letter of the opponent's resource code, 'a' to 'e', to 0 to 4; any other
     * letter gives 0. drawVersusScreen uses it to pick frame 56 + tier.
     */
    public static int getOpponentTier() {
        if (instance.opponent.resourceCode[0] != 'a') {
            if (instance.opponent.resourceCode[0] == 'b') {
                return 1;
            }
            if (instance.opponent.resourceCode[0] == 'c') {
                return 2;
            }
            if (instance.opponent.resourceCode[0] == 'd') {
                return 3;
            }
            if (instance.opponent.resourceCode[0] == 'e') {
                return 4;
            }
        }
        return 0;
    }

    // Index of the lowest set bit among the first 27 bits of newUnlocks; 27 when none is set.
    public static int firstUnlockIndex() {
        long bit = 1L;
        int i = 0;
        // Example: newUnlocks 12 (bits 2 and 3) stops at i = 2, and states 15 and 18 then read the
        // unlock's title and text at 175 + 3 * 2 + 1 and + 2.
        while (i < 27 && (newUnlocks & bit) != bit) {
            bit <<= 1;
            i++;
        }
        return i;
    }

    /**
     * Moves x to the left edge of a run: anchor bit 1 (HCENTER) centres it and bit 8 (RIGHT)
     * right-aligns it. For example, width 40 at x = 100 gives 80 when centred and 60 when
     * right-aligned.
     */
    private static int alignX(int x, int width, int anchor) {
        if ((anchor & 1) != 1) {
            if ((anchor & 8) != 8) {
                return x;
            }
            return x - width;
        }
        return x - width / 2;
    }

    /**
     * Draws three rows of stars (strength, dexterity, agility) in a box just above soft-key frame
     * 1. With screenHeight 320, frame height 20 and lineHeight 14, the box spans y 258 to 300.
     */
    public final void drawFighterStats(Graphics graphics, int fighter) {
        // Font 0 sets lineHeight to 14, so this call must come before the box top is derived from
        // lineHeight.
        setFont(0, 2);
        int top = screenHeight - frameTable[1][3] - 3 * lineHeight;
        int height = 3 * lineHeight;
        int width = screenWidth + 2;
        BattleHud.drawBox(graphics, -1, top, width, height, 0);
        BattleHud.drawDial(graphics, -1, top, width, height, width >> 1, stepCounter);
        drawStatStars(graphics, 50, strengthBonus[fighter], 10, top);
        drawStatStars(graphics, 51, dexterityBonus[fighter], 10, top + lineHeight);
        drawStatStars(graphics, 52, agilityBonus[fighter], 10, top + lineHeight * 2);
    }

    public static void clipToScreen(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    public final void KEYRELEASED(int keyCode) {
        // Clearing keyRepeat makes the next press count as a fresh press, with keyRepeat 1.
        keyHeld = false;
        keyRepeat = 0;
    }

    /**
     * Clears the round and match bookkeeping for a new match; fighter state is reset separately by
     * resetFighters.
     */
    private void resetMatch() {
        roundNumber = 0;
        subState = 0;
        backgroundScroll = 0;
        roundWins = 0;
        matchResult = -1;
        roundWinner = 0;
        slowMotionTimer = 0;
    }

    /**
     * Paints at once instead of waiting for the next frame, so that loading states can show the
     * bar advancing while update() is still busy in the same step.
     */
    public final void refresh() {
        repaint();
        serviceRepaints();
    }

    /**
     * Wraps the continue prompt into slot 0 for the splash screen, then starts the three-image
     * splash sequence of state 3 at its first step.
     */
    public final void showIntro() {
        setFont(0, 8);
        wrapText(textTable[383], panelWidth);
        enterState(3);
    }

    public final void openRetryPrompt() {
        menu.openPage(12, 0, true);
        enterState(16);
    }

    public final void exitToMenu() {
        returnToMenu(true);
    }

    // Leaves a notice or dialog state for the main menu.
    public final void closeOverlay() {
        // Page 2 of the menu is the main menu, and state 4 is where update() and paint() handle
        // it.
        menu.openPage(2, 0, true);
        enterState(4);
    }

    public final void setActive(boolean active) {
        if (!active) {
            closeOverlay();
        }
    }

    public PillowGameScreen() {
        setFullScreenMode(true);
    }

    public final void hideNotify() {
        // visible makes this run once for each hide; showNotify sets it again and resumes only
        // after needsResume is set here.
        if (visible) {
            needsResume = true;
            visible = false;
            pauseGame();
        }
    }

    /**
     * While speedTimer is above 0, it only counts down. After that, outside state 7 the speed
     * drops to 1 at once, and in state 7 it falls by one each step. For example, endRound's
     * setSpeed(6, 18) holds 6 for 18 steps, then takes five more steps to reach 1.
     */
    private void updateSpeed() {
        if (speedTimer <= 0) {
            if (currentState != 7) {
                speedLevel = 1;
                player.animSpeed = 0;
                opponent.animSpeed = 0;
            } else {
                speedLevel--;
            }
        } else {
            speedTimer--;
        }
        // The floor of 1 also resets both fighters' animSpeed to 0, so they go back to normal
        // speed as the game does.
        if (speedLevel < 1) {
            speedLevel = 1;
            player.animSpeed = 0;
            opponent.animSpeed = 0;
        }
    }

    public final void setSpeed(int speed, int duration) {
        // A speed of 0 or less is raised to 1, so the fighters' animSpeed is never 0 or negative
        // after this call.
        if (speed <= 0) {
            speed = 1;
        }
        speedLevel = speed;
        speedTimer = duration;
        player.animSpeed = speedLevel;
        opponent.animSpeed = speedLevel;
    }

    /**
     * The new state takes effect at the start of the next update() unless immediate is true, in
     * which case paint sees it before then. resetSteps restarts stepCounter.
     */
    public final void setState(int state, boolean resetSteps, boolean immediate) {
        nextState = state;
        if (immediate) {
            currentState = state;
        }
        if (resetSteps) {
            stepCounter = 0;
        }
    }

    public final void showHighScores(boolean fromMenu) {
        // subState tells state 107 whether the list was opened from the menu (1) or not (0).
        subState = fromMenu ? 1 : 0;
        enterState(107);
    }

    public final void resetFighters() {
        for (int i = 0; i < 2; i++) {
            fighters[i].resetRound();
        }
        // Clearing the player's hit chain restarts the count that triggers opponent staggers every
        // staggerInterval hits.
        player.hitChain = 0;
    }

    /**
     * Power gain is skipped during the player's own special move. Agility adds (agility - 2) * 5
     * to it, so a gain of 5 becomes 20 at agility 5. Mode 1 routes the gain to the tutorial.
     */
    private void addPower(int amount) {
        if (!Entity.isPlayerSpecial(player.animation)) {
            if (gameMode != 1) {
                player.power += amount + (agilityBonus[player.characterIndex] - 2) * 5;
                return;
            }
            BattleHud.addProgress(amount);
        }
    }

    /**
     * Damage of the player's current move. A special adds 5 per agility point above 2; a swing or
     * thrust adds 2 per strength point above 2, and gives 0 in mode 8. Example: swingDamage 10 at
     * strength 5 gives 10 + 3 * 2 = 16. Any other move gives 0.
     */
    private int playerDamage() {
        if (!Entity.isPlayerSpecial(player.move)) {
            if (gameMode != 8) {
                if (Entity.isPlayerSwing(player.move)) {
                    return player.swingDamage + (strengthBonus[player.characterIndex] - 2) * 2;
                }
                if (Entity.isPlayerThrust(player.move)) {
                    return player.thrustDamage + (strengthBonus[player.characterIndex] - 2) * 2;
                }
            }
            return 0;
        }
        return player.specialDamage + (agilityBonus[player.characterIndex] - 2) * 5;
    }

    /**
     * Damage the opponent's current move deals to the player, raised by 2 for each dexterity point
     * the player lacks below 5, and doubled in mode 5 below level 3. Example: swingDamage 8
     * against dexterity 2 gives 8 + 6 = 14, or 28 when doubled. The invincible cheat makes it 0.
     */
    public final int opponentDamage() {
        if (!invincible) {
            int multiplier;
            if (gameMode == 5 && selectedLevel < 3) {
                multiplier = 2;
            } else {
                multiplier = 1;
            }
            if (Entity.isEnemySwing(opponent.move)) {
                return multiplier * (opponent.swingDamage + (5 - dexterityBonus[player.characterIndex]) * 2);
            }
            if (Entity.isEnemyThrust(opponent.move)) {
                return multiplier * (opponent.thrustDamage + (5 - dexterityBonus[player.characterIndex]) * 2);
            }
            if (Entity.isEnemySpecial(opponent.move)) {
                return multiplier * (opponent.specialDamage + (5 - dexterityBonus[player.characterIndex]) * 2);
            }
        }
        return 0;
    }

    public static boolean isUnlocked(long itemMask) {
        // Every bit of itemMask must be set; a mask of 0 is therefore always reported as unlocked.
        if ((unlockMask & itemMask) != itemMask) {
            return false;
        }
        return true;
    }

    public final int wrapText(char[] text, int maxWidth) {
        // Slot 0 is the slot that drawWrappedLines callers and drawVersusScreen read by default.
        return wrapTextInto(text, maxWidth, 0);
    }

    public final void switchState(int state, boolean resetSteps) {
        // Unlike enterState, this may keep stepCounter running, which startRound uses to go
        // straight from a later round into state 6.
        setState(state, resetSteps, false);
    }

    public final void enterState(int state) {
        setState(state, true, false);
    }

    public final void returnToMenu(boolean openMain) {
        unloadToMenu(openMain, true);
    }

    public static int measureText(char[] text) {
        // The width of the whole array, measured the same way as drawTextRun advances its cursor.
        return measureTextRun(text, text.length);
    }

    public static int drawText(Graphics graphics, char[] text, int x, int y, int anchor) {
        // Returns the measured width of the text, which callers use to place the next column or
        // decoration.
        return instance.drawTextRun(graphics, text, text.length, x, y, anchor);
    }

    public final int drawTextById(Graphics graphics, int textId, int x, int y, int anchor) {
        return drawText(graphics, textTable[textId], x, y, anchor);
    }

    /**
     * Draws the label, then count star frames (frame 55 of image 7), 10 pixels apart, starting 90
     * pixels to the right of x.
     */
    private void drawStatStars(Graphics graphics, int labelId, int count, int x, int y) {
        drawText(graphics, textTable[labelId], x, y, 0);
        Image image = Entity.images[7];
        if (55 <= frameTable.length) {
            for (int i = 0; i < count; i++) {
                drawFrame(graphics, image, x + 90 + i * 10, y, frameTable[55], 20);
            }
        }
    }

    /**
     * Draws soft-key icon frames; -1 skips a side. Anchor 36 is BOTTOM|LEFT at the bottom-left
     * corner, and 40 is BOTTOM|RIGHT at the bottom-right corner.
     */
    public static void drawSoftKeys(Graphics graphics, int left, int right) {
        if (left != -1) {
            drawFrame(graphics, Entity.images[7], 0, screenHeight, frameTable[left], 36);
        }
        if (right != -1) {
            drawFrame(graphics, Entity.images[7], screenWidth, screenHeight, frameTable[right], 40);
        }
    }

    public final void drawSoftKeyLabels(Graphics graphics, int left, int right) {
        // The font is set only when at least one label will be drawn, so a call with both -1
        // leaves the current font unchanged.
        if (left != -1 || right != -1) {
            setFont(0, 2);
        }
        if (left != -1) {
            drawTextById(graphics, left, 0, screenHeight, 36);
        }
        if (right != -1) {
            drawTextById(graphics, right, screenWidth, screenHeight, 40);
        }
    }

    public final void drawGameScene(Graphics graphics) {
        // The screen is cleared first because the background drawers may leave parts of the screen
        // uncovered.
        fillScreen(graphics, 0);
        if (slowMotionTimer > 0) {
            BattleHud.drawSlowMotionBackground(graphics);
        } else {
            BattleHud.drawBackground(graphics);
        }
        // The fighter at drawOrder is drawn first, and the other is drawn on top of it; state 60
        // sets drawOrder each step.
        int order = Entity.drawOrder;
        for (int i = 0; i < 2; i++) {
            fighters[order].draw(graphics);
            order = 1 - order;
        }
        BattleHud.paintEffects(graphics);
        BattleHud.drawScrollingSprites(graphics);
        // Mode 5 shows its own status panel instead of the health bars.
        if (gameMode == 5) {
            BattleHud.drawBattleStatus(graphics, fighters);
            return;
        }
        BattleHud.drawHealthBars(graphics, fighters);
    }

    /**
     * Inserts a score into the five-row table if it beats a row. Scanning from row 4 up to row 0
     * leaves rank at the highest row whose score is lower, and equal scores stay above the new
     * one. Example: 500, 400, 300, 200, 100 with 350 gives rank 2; rows 2 and 3 move down and row
     * 4 drops out.
     */
    public static boolean insertHighScore(int score) {
        int rank = -1;
        for (int i = 4; i >= 0; i--) {
            if (score > highScores[i * 2 + 1]) {
                rank = i;
            }
        }
        if (rank != -1) {
            int i = 3;
            highScoreRank = rank;
            for (; i >= rank; i--) {
                int from = i * 2;
                int to = (i + 1) * 2;
                highScores[to + 0] = highScores[from + 0];
                highScores[to + 1] = highScores[from + 1];
            }
            // The new row's name index is 0, so state 107 shows text 367 for it.
            highScores[rank * 2 + 0] = 0;
            highScores[rank * 2 + 1] = score;
            return true;
        }
        return false;
    }

    /**
     * Returns the last range whose start is not above ch. With font 0's starts '!', 'F', 'l', 'Í',
     * 'G' gives range 1. A character below every start, such as a space, gives range 0, and
     * glyphIndex then returns a negative value.
     */
    public static int findCharRange(char ch) {
        int i;
        for (i = charTable.length - 1; i >= 0 && ch < charTable[i]; i--) {
        }
        if (i >= 0) {
            return i;
        }
        return 0;
    }

    /**
     * Counts decimal digits of the magnitude, at least 1 and at most 10: 0 gives 1, 12345 gives 5
     * and -42 gives 2. No place is counted for the sign.
     */
    public static final int countDigits(int value) {
        if (value < 0) {
            value = -value;
        }
        int digits = 0;
        for (; ++digits < 10 && value >= 10; value /= 10) {
        }
        return digits;
    }

    /**
     * Turns an alignment from styleAlign into the x position drawText anchors to: the right edge
     * for 8, the centre for 1, and 0 otherwise.
     */
    public static int anchorX(int align) {
        if (align != 8) {
            if (align != 1) {
                return 0;
            }
            return halfWidth;
        }
        return screenWidth;
    }

    /**
     * The style bits set by prepareScrollText's escapes: 1 ('b') selects font 0 and 2 ('s')
     * selects font 1. -1 means the line keeps the current font.
     */
    public static int styleFont(int style) {
        if ((style & 1) != 1) {
            if ((style & 2) != 2) {
                return -1;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Bit 4 ('y') selects colour 8 and bit 8 ('u') selects colour 2; these are setFont colour
     * arguments. -1 keeps the current colour.
     */
    public static int styleColor(int style) {
        if ((style & 4) != 4) {
            if ((style & 8) != 8) {
                return -1;
            }
            return 2;
        }
        return 8;
    }

    /**
     * Bits 16 ('l'), 32 ('r') and 64 ('c') select the LEFT (4), RIGHT (8) and HCENTER (1) anchors.
     * Where several are set, the earlier test wins.
     */
    public static int styleAlign(int style) {
        if ((style & 0x10) != 16) {
            if ((style & 0x20) != 32) {
                if ((style & 0x40) != 64) {
                    return -1;
                }
                return 1;
            }
            return 8;
        }
        return 4;
    }

    // -1 marks a fixed-width gap, -256 a zero-width break character.
    private static int glyphIndex(char ch, int range) {
        if (ch != '\u201c') {
            if (ch != '\u201e') {
                if (ch != '\u20ac') {
                    if (ch == '\u00a0') {
                        return -1;
                    }
                    if (ch == '\u0082' || ch == '\u200b') {
                        return -256;
                    }
                } else {
                    ch = '\u00ff';
                }
            } else {
                ch = '\u00fe';
            }
        } else {
            ch = '\u00fd';
        }
        return ch - charTable[range];
    }

    private static int alignY(int y, int anchor) {
        // VCENTER (2) moves up half a line and BOTTOM (32) a full line; for any other anchor, y is
        // the top of the line.
        if ((anchor & 2) == 2) {
            return y - lineHeight / 2;
        }
        if ((anchor & 0x20) != 32) {
            return y;
        }
        return y - lineHeight;
    }

    /**
     * Draws every line of a wrap slot centred on the screen when the anchor has HCENTER, and
     * returns the y below the last line. With VCENTER the block is centred as a whole: 3 lines of
     * 14 around y = 160 start at 139, and each line then centres itself on its own y.
     */
    public final int drawWrappedLines(Graphics graphics, int y, int slot, int anchor) {
        if ((anchor & 2) == 2) {
            y -= lineCounts[slot] * lineHeight / 2;
        }
        int line = 0;
        while (line < lineCounts[slot]) {
            drawText(graphics, wrappedLines[slot][line], halfWidth, y, anchor);
            line++;
            y += lineHeight;
        }
        return y;
    }

    /**
     * Splits text into lines no wider than maxWidth and stores them in wrappedLines[slot].
     * wordWidth covers the current word since wordStart, and lineWidth covers the finished words
     * of the current line, including their break characters. If each character adds 5, "ab cd"
     * with width 20 gives "ab " and "cd".
     */
    public final int wrapTextInto(char[] text, int maxWidth, int slot) {
        int lineWidth = 0;
        int wordWidth = 0;
        int wordStart = 0;
        int lineStart = 0;
        lineWidths[slot] = maxWidth;
        int length = text.length;
        int lines = 0;
        for (int i = 0; i < length; i++) {
            char ch = text[i];
            int range = findCharRange(ch);
            int glyph = glyphIndex(ch, range);
            int charWidth;
            // Zero-width breaks add nothing, and gaps and characters outside a range add 5. Other
            // glyphs add their width plus one pixel of spacing, matching measureTextRun. A glyph
            // index beyond the width table counts as 0.
            if (glyph != -256) {
                if (glyph < 0) {
                    charWidth = 5;
                } else {
                    try {
                        charWidth = 1 + glyphWidths[range][glyph];
                    } catch (Exception e) {
                        charWidth = 0;
                    }
                }
            } else {
                charWidth = 0;
            }
            boolean isBreak = ch == ' ' || ch == '\u0082' || ch == '\u200b';
            wordWidth += charWidth;
            if (ch != '\u00a0') {
                // A single word wider than the whole line: the text before it is flushed without
                // its trailing break character, then the word up to the current character becomes
                // a line of its own, and the current character starts the next line.
                if (wordWidth > maxWidth) {
                    if (lineStart != wordStart) {
                        int size = wordStart - lineStart - 1;
                        char[] line = new char[size];
                        System.arraycopy(text, lineStart, line, 0, size);
                        wrappedLines[slot][lines] = line;
                        lines++;
                    }
                    int size = i - wordStart;
                    char[] line = new char[size];
                    System.arraycopy(text, wordStart, line, 0, size);
                    wrappedLines[slot][lines] = line;
                    lines++;
                    wordWidth = charWidth;
                    lineStart = i;
                    wordStart = i;
                } else if (wordWidth + lineWidth > maxWidth) {
                    int size = wordStart - lineStart;
                    char[] line = new char[size];
                    System.arraycopy(text, lineStart, line, 0, size);
                    wrappedLines[slot][lines] = line;
                    lines++;
                    lineWidth = 0;
                    lineStart = wordStart;
                } else if (isBreak) {
                    // A break character completes the word; its width is added to the line, and
                    // the next word starts after it.
                    lineWidth += wordWidth;
                    wordStart = i + 1;
                    wordWidth = 0;
                }
            }
            // The last character always flushes whatever is left from lineStart, even when a flush
            // just happened at this step.
            if (i == length - 1) {
                int size = i - lineStart + 1;
                char[] line = new char[size];
                System.arraycopy(text, lineStart, line, 0, size);
                wrappedLines[slot][lines] = line;
                lines++;
            }
        }
        lineCounts[slot] = lines;
        return lines;
    }

    /**
     * Writes value right-aligned into buffer[offset .. offset + count - 1], lowest digit last, and
     * fills the places left with spaces. The first digit is written even for 0. Example: 42 with
     * offset 5 and count 4 writes ' ', ' ', '4', '2' into cells 5 to 8. Digits beyond count are
     * lost.
     */
    public static final void formatNumber(char[] buffer, int offset, int value, int count, boolean clear) {
        int length = buffer.length;
        if (length != 0) {
            if (clear) {
                for (int i = 0; i < buffer.length; i++) {
                    buffer[i] = ' ';
                }
            }
            // A run that would pass the end of the buffer is shortened to end at the last cell.
            if (offset + count > length) {
                count = length - offset;
            }
            int pos = offset + count - 1;
            boolean done = false;
            for (int i = 0; i < count; i++) {
                if (!done) {
                    buffer[pos] = (char) (value % 10 + 48);
                    value /= 10;
                } else {
                    buffer[pos] = ' ';
                }
                pos--;
                if (value == 0) {
                    done = true;
                }
            }
        }
    }

    /**
     * delta is the change in width. The fighters are placed again for the new width, and the
     * effects are shifted by delta.
     * The panel takes 4/5 of the width and the margin 1/16.
     */
    public final void sizeChanged(int width, int height) {
        // delta must be taken before screenWidth is replaced; on the first call from paint state
        // 0, screenWidth is still 0, so delta is the whole width.
        int delta = width - screenWidth;
        screenWidth = width;
        screenHeight = height;
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;
        panelWidth = screenWidth * 4 / 5;
        // Example: width 240 gives halfWidth 120, panelWidth 192, panelRightX 228 and margin 15.
        panelRightX = screenWidth * 19 / 20;
        margin = screenWidth >> 4;
        if (player != null) {
            player.relayout();
        }
        if (opponent != null) {
            opponent.relayout();
        }
        if (BattleHud.effects != null) {
            Entity.shiftLayout(delta);
        }
    }

    /**
     * Adds the match's counters to the lifetime totals (mode 2 only) and to sessionScore (every
     * mode), then clears all per-match counters for the next match. Callers run it once when
     * leaving the results or pause screens.
     */
    public final void accumulateRoundStats() {
        if (gameMode == 2) {
            totalAttackAttempts += attackAttempts;
            totalComboAttempts += comboAttempts;
            totalSpecialAttempts += specialAttempts;
            totalAttackHits += attackHits;
            totalComboHits += comboHits;
            totalSpecialHits += specialHits;
            // Once lifetime special hits pass 50 and BattleHud.setFlag accepts flag bit 22, two
            // menu items get item state 0.
            if (totalSpecialHits > 50 && BattleHud.setFlag(4194304L)) {
                menu.setItemState(56, 0);
                menu.setItemState(110, 0);
            }
            careerScore += roundScore;
        }
        sessionScore += roundScore;
        attackAttempts = 0;
        comboAttempts = 0;
        specialAttempts = 0;
        attackHits = 0;
        comboHits = 0;
        specialHits = 0;
        timeTicks = 0;
        roundsPlayed = 0;
        healthRemaining = 0;
        roundHits = 0;
        roundScore = 0;
        hadPerfectRound = false;
        quickKnockout = false;
        slowMotionTicks = 0;
        roundCounterTwo = 0;
        roundCounterOne = 0;
        bestBoutTime = 0;
        slowMotionFrames = 0;
    }

    /**
     * Prepares the three texts of the sound prompt in state 1: slot 0 above the countdown, slot 1
     * below it, and slot 2 shown instead of both while the countdown is paused. The menu selection
     * starts on the current sound setting.
     */
    public final void prepareSoundPrompt() {
        menu.setSelection(Entity.soundEnabled ? 0 : 1);
        stepCounter = 0;
        setFont(0, 2);
        wrapTextInto(textTable[6], panelWidth, 0);
        wrapTextInto(textTable[7], panelWidth, 1);
        wrapTextInto(textTable[383], panelWidth, 2);
    }

    private void pauseGame() {
        // Only the fight and round states can be paused; their state and step are kept so that
        // menu action 4 resumes exactly where they stopped. Sounds stop in every case.
        if (currentState == 6 || currentState == 60 || currentState == 17 || currentState == 7) {
            savedState = currentState;
            savedStep = stepCounter;
            menu.openPage(5, 0, true);
            enterState(8);
        }
        Entity.stopSounds();
    }

    /**
     * After a match outside a level sequence: a career bout run through mode 5 returns to mode 2
     * and restarts the level, a win returns to the level menu in state 9, and a loss opens the
     * retry prompt.
     */
    public final void leaveMatch() {
        if (returnToCareer && gameMode == 5) {
            gameMode = 2;
            BattleHud.startLevel(false);
            return;
        }
        if (matchResult == 0) {
            returnToMenu(true);
            menu.openPage(3, 0, false);
            enterState(9);
            if (gameMode == 5) {
                BattleHud.handleCommand(20);
                return;
            }
        } else {
            openRetryPrompt();
        }
    }

    /**
     * Draws a results row: the label left-aligned at x 2, the value right-aligned 14 pixels before
     * 81% of the width, and the points right-aligned at the screen edge. Example: width 240 puts
     * the value's right edge at 180. A null column is skipped, along with its font change.
     */
    public final void drawThreeColumns(Graphics graphics, int y, char[] label, char[] value, char[] points) {
        if (label != null) {
            setFont(0, 8);
            drawText(graphics, label, 2, y, 20);
        }
        if (value != null) {
            setFont(0, 2);
            drawText(graphics, value, screenWidth * 81 / 100 - 14, y, 24);
        }
        if (points != null) {
            setFont(0, 8);
            drawText(graphics, points, screenWidth, y, 24);
        }
    }

    /**
     * The value starts right after the label's measured width; with no label it starts at x 2.
     */
    private void drawTwoColumns(Graphics graphics, int y, char[] label, char[] value) {
        int labelWidth = 0;
        if (label != null) {
            setFont(0, 8);
            labelWidth = drawText(graphics, label, 2, y, 20);
        }
        if (value != null) {
            setFont(0, 2);
            drawText(graphics, value, 2 + labelWidth, y, 20);
        }
    }

    public static void drawImageOrDot(Graphics graphics, Image image, int x, int y, int anchor) {
        // The clip is reset first because drawClipped and the text routines leave a small clip
        // behind.
        clipToScreen(graphics);
        if (image == null) {
            graphics.fillRect(x, y, 1, 1);
            return;
        }
        graphics.drawImage(image, x, y, anchor);
    }

    /**
     * Cuts a width by height cell out of a sprite sheet: the anchor moves the top-left corner, the
     * clip is set to the cell, and the whole image is drawn shifted so that (sourceX, sourceY)
     * lands on that corner. Example: frame {30, 0, 30, 30} at x 100 with RIGHT gives a clip from
     * 70 to 100 and the image drawn at x 40.
     */
    public static void drawClipped(Graphics graphics, Image image, int x, int y, int sourceX, int sourceY, int width, int height, int anchor) {
        if ((anchor & 8) != 8) {
            if ((anchor & 1) == 1) {
                x -= width >> 1;
            }
        } else {
            x -= width;
        }
        if ((anchor & 0x20) != 32) {
            if ((anchor & 2) == 2) {
                y -= height >> 1;
            }
        } else {
            y -= height;
        }
        graphics.setClip(x, y, width, height);
        if (image != null) {
            graphics.drawImage(image, x - sourceX, y - sourceY, 0);
        }
    }

    /**
     * Draws one character and returns its glyph width without the one-pixel spacing that
     * drawTextRun adds; gaps and zero-width breaks draw nothing and return 0.
     */
    public static int drawChar(Graphics graphics, char ch, int x, int y, int anchor) {
        int range = findCharRange(ch);
        int glyph = glyphIndex(ch, range);
        if (glyph != -1 && glyph != -256) {
            byte width = glyphWidths[range][glyph];
            int top = alignY(y, anchor);
            int left = alignX(x, width, anchor);
            // Each range is a row of the font image glyphHeight tall; the extra pixel matches the
            // clip that starts one pixel above top.
            int sourceY = top - 1 - range * glyphHeight;
            int sourceX = left - glyphOffsets[range][glyph];
            graphics.setClip(left, top - 1, glyphWidths[range][glyph], glyphHeight);
            graphics.drawImage(fontImage, sourceX, sourceY, 0);
            return width;
        }
        return 0;
    }

    /**
     * Measures the first count characters so the run can be aligned, then draws glyph by glyph,
     * advancing by width + 1 and by 5 for gaps, the same amounts measureTextRun adds. Returns the
     * measured width, not the cursor advance.
     */
    public final int drawTextRun(Graphics graphics, char[] text, int count, int x, int y, int anchor) {
        if (count >= text.length) {
            count = text.length;
        }
        int width = measureTextRun(text, count);
        int cursor = alignX(x, width, anchor);
        int top = alignY(y, anchor);
        for (int i = 0; i < count; i++) {
            char ch = text[i];
            int range = findCharRange(ch);
            int glyph = glyphIndex(ch, range);
            if (glyph != -256) {
                if (glyph >= 0) {
                    int sourceX = cursor - glyphOffsets[range][glyph];
                    byte glyphWidth = glyphWidths[range][glyph];
                    int sourceY = top - 1 - range * glyphHeight;
                    graphics.setClip(cursor, top - 1, glyphWidth, glyphHeight);
                    graphics.drawImage(fontImage, sourceX, sourceY, 0);
                    cursor += glyphWidth + 1;
                } else {
                    cursor += 5;
                }
            }
        }
        return width;
    }

    /**
     * Sums the width that drawTextRun will use: glyph width + 1 for each glyph, 5 for each gap and
     * 0 for zero-width breaks. Example: glyphs 4 and 6 wide give 12. A character whose lookup
     * fails adds nothing.
     */
    public static int measureTextRun(char[] text, int count) {
        int total = 0;
        for (int i = count - 1; i >= 0; i--) {
            char ch = text[i];
            try {
                int range = findCharRange(ch);
                int glyph = glyphIndex(ch, range);
                if (glyph != -256) {
                    if (glyph >= 0) {
                        total += 1 + glyphWidths[range][glyph];
                    } else {
                        total += 5;
                    }
                }
            } catch (Exception e) {
            }
        }
        return total;
    }

    /**
     * Makes font (or the current font, when -1 is passed) active: it points the glyph tables at
     * that font and sets the line metrics. It then picks the image: font 0 uses image 0, font 1
     * image 2 and font 2 image 67; colour 4 adds 1 and colour 8 adds 68. Example: setFont(1, 8)
     * loads image 70 with lineHeight 11.
     */
    public static void setFont(int font, int color) {
        if (font != -1) {
            fontIndex = font;
        }
        int imageId = 0;
        glyphOffsets = glyphOffsetTables[fontIndex];
        glyphWidths = glyphWidthTables[fontIndex];
        charTable = fontCharSets[fontIndex];
        glyphHeight = BattleHud.fontGlyphHeights[fontIndex];
        if (fontIndex != 1) {
            if (fontIndex != 0) {
                if (fontIndex == 2) {
                    lineHeight = 27;
                    lineSpacing = 29;
                    imageId = 67;
                }
            } else {
                lineHeight = 14;
                lineSpacing = 16;
                imageId = 0;
            }
        } else {
            imageId = 2;
            lineHeight = 11;
            lineSpacing = 12;
        }
        if (color != 4) {
            if (color == 8) {
                imageId += 68;
            }
        } else {
            imageId++;
        }
        fontImage = Entity.getImage(imageId);
    }

    public PillowGameScreen(Pillowfight midlet) {
        this();
        // The fighters are not created here; state 20 creates them, so methods that read player or
        // opponent must wait until loading is done.
        speedLevel = 1;
        cheatProgress = 0;
        fpsText = new char[9];
        opponentLetters = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r'};
        effectHandle = -1;
        bestBoutTime = -1;
        visible = true;
        needsResume = true;
        countdownPaused = false;
        // Three wrap slots: 0 for general text, and 1 and 2 for the second and third texts of
        // screens such as the sound prompt and the unlock panel.
        wrappedLines = new char[3][32][30];
        lineCounts = new int[3];
        lineWidths = new int[3];
        scoreDigitCount = 10;
        scoreDigits = new char[scoreDigitCount];
        playerHit = false;
        saveBuffer = new byte[500];
        secondSavedInt = 0;
        thirdSavedInt = 0;
        fourthSavedInt = 0;
        this.midlet = midlet;
        instance = this;
        BattleHud.game = this;
        selectedLevel = -1;
        // -1000 is the no-key value that update() tests throughout.
        lastKeyPressed = -1000;
        currentKey = -1000;
        Entity.lastFrameTime = 0L;
        Entity.arenaSteps = 0L;
        Entity.frameDelta = 0L;
    }

    public final void showNotify() {
        // needsResume keeps this to one resume for each hide; the key state is cleared so that a
        // key held before the hide does not act.
        if (needsResume) {
            needsResume = false;
            visible = true;
            wasHidden = true;
            midlet.paused = false;
            lastKeyPressed = -1000;
            currentKey = lastKeyPressed;
            keyHeld = false;
            // In the sound prompt's countdown (or while loading towards it), coming back from
            // hidden pauses the count until a key is pressed.
            if (currentState == 20 || currentState == 1 && menu.phase == 1) {
                countdownPaused = true;
            }
            // The round start screen (110) and the post-versus loader (105) restart the fight
            // music; the other states resume music in update() through the resumed flag.
            if (currentState == 110 || currentState == 105) {
                Entity.playSound(musicTrack);
            }
        }
    }

    /**
     * Records the key for update() and, when the power or invincible cheat is on, acts on some
     * keys at once. With the power cheat, KEY_NUM1 fills power to 100 and KEY_NUM3 empties it.
     * With the invincible cheat, KEY_NUM7 finishes the opponent and KEY_NUM9 the player: in mode 5
     * through the damage limit and status 4, otherwise by setting health to 0.
     */
    public final void KEYPRESSED(int keyCode) {
        lastKeyPressed = keyCode;
        currentKey = lastKeyPressed;
        keyHeld = true;
        if (keyCode == 49 && powerCheat) {
            player.power = 100;
            return;
        }
        if (keyCode != 51 || !powerCheat) {
            Entity target;
            if (keyCode == 55 && invincible) {
                if (gameMode == 5) {
                    opponent.damageTaken = opponent.damageLimit;
                    opponent.setAnimation(67);
                    opponent.applyStatus(4);
                    return;
                }
                target = opponent;
            } else {
                if (keyCode != 57 || !invincible) {
                    return;
                }
                if (gameMode == 5) {
                    player.damageTaken = player.damageLimit;
                    player.setAnimation(25);
                    player.applyStatus(4);
                    return;
                }
                target = player;
            }
            target.health = 0;
            return;
        }
        player.power = 0;
    }

    /**
     * Frees the fight's stage and effect images, the scroll text and the sprite caches, then
     * returns to state 4. restartMusic reloads and plays the menu sound, and openMain also opens
     * the main menu page.
     */
    private void unloadToMenu(boolean openMain, boolean restartMusic) {
        Entity.releaseSprites();
        Entity.releaseCache();
        Entity.images[59] = null;
        Entity.images[72] = null;
        Entity.images[58] = null;
        Entity.images[64] = null;
        Entity.images[65] = null;
        Entity.images[61] = null;
        Entity.images[60] = null;
        Entity.images[66] = null;
        scrollLines = null;
        textStyles = null;
        BattleHud.collectGarbage();
        if (restartMusic) {
            Entity.loadSound(0);
            Entity.playSound(0);
            Entity.playSound(18);
        }
        enterState(4);
        if (openMain) {
            menu.openPage(2, 0, true);
        }
    }

    /**
     * Chooses the stage (a one-shot forcedStage or the layout mode), frees the previous sprites,
     * picks music and starts loading state 21 on the next step. Types 1 and 2 show a 10-step bar,
     * the others a 22-step bar.
     */
    public final void startMatch(int type) {
        if (forcedStage == -1) {
            stageIndex = BattleHud.getLayoutMode();
        } else {
            stageIndex = forcedStage;
            forcedStage = -1;
        }
        matchType = type;
        Entity.releaseSprites();
        Entity.releaseCache();
        Entity.images[61] = null;
        Entity.images[59] = null;
        BattleHud.collectGarbage();
        musicTrack = Entity.pickMusic();
        if (type != 2 && type != 1) {
            loadBase = 0;
            loadTotal = 22;
        } else {
            loadBase = 0;
            loadTotal = 10;
        }
        enterState(21);
        subState = 0;
    }

    // Wins are counted in the low nibble for the player and from bit 4 for the opponent.
    private void endRound(int winner) {
        roundWinner = winner;
        if (roundWinner != 0) {
            if (roundWinner == 1) {
                roundWins += 16;
                if (instance.gameMode == 5 || instance.gameMode == 3 || instance.gameMode == 6 || instance.gameMode == 7 || instance.gameMode == 8) {
                    roundWins += 16;
                }
            }
        } else {
            roundWins++;
            if (instance.gameMode == 5 || instance.gameMode == 3 || instance.gameMode == 6 || instance.gameMode == 7 || instance.gameMode == 8) {
                roundWins += 1;
            }
        }
        instance.subState = 0;
        setSpeed(6, 18);
        enterState(7);
    }

    /**
     * Starts a round with the round music and a full timer, and sets the fade stripes to full
     * width. The first round waits on start screen 110 for a key; a later round goes straight to
     * intro state 6 and keeps stepCounter running. The tutorial starts alongside the round in mode
     * 1.
     */
    public final void startRound() {
        Entity.playSound(22);
        Entity.stopSounds();
        Entity.playSound(musicTrack);
        roundTimeLeft = gameMode != 6 ? 1080 : 540;
        subState = 0;
        fadeStripeWidth = 5;
        setSpeed(1, 1);
        if (roundNumber == 0) {
            setFont(0, 8);
            wrapText(textTable[383], panelWidth);
            enterState(110);
            subState = -1;
        } else {
            switchState(6, false);
        }
        if (gameMode == 1) {
            BattleHud.startTutorial();
        }
    }

    /**
     * Resets every saved value to its default, unlocks nothing, resets menu items 87 to 124,
     * copies the default high scores and saves at once. A demo starts with highest level 3.
     */
    private void resetProfile() {
        Entity.soundEnabled = false;
        unlockMask = 0L;
        firstSavedByte = 0;
        secondSavedByte = 0;
        thirdSavedByte = 0;
        fourthSavedByte = 0;
        firstSavedInt = 0;
        secondSavedInt = 0;
        thirdSavedInt = 0;
        fourthSavedInt = 0;
        careerStreak = 0;
        arcadeStreak = 0;
        fifthSavedByte = 0;
        sixthSavedByte = 0;
        BattleHud.currentLevel = -1;
        BattleHud.highestLevel = 0;
        if (demoVersion) {
            BattleHud.highestLevel = 3;
        }
        careerScore = 0;
        firstSavedShort = 0;
        lifetimeCounter = 0;
        totalSpecialHits = 0;
        seventhSavedByte = 0;
        sessionStat = 0;
        totalLosses = 0;
        eighthSavedByte = 0;
        ninthSavedByte = 0;
        tenthSavedByte = 0;
        eleventhSavedByte = 0;
        twelfthSavedByte = 0;
        BattleHud.profileName = new char[1];
        BattleHud.profileName[0] = '\0';
        int item = 87;
        BattleHud.collectedMask = 0;
        for (; item <= 124; item++) {
            menu.setItemState(item, 1);
        }
        BattleHud.setupLevelMenu(menu);
        if (highScores != null) {
            highScores = null;
        }
        highScores = new int[10];
        System.arraycopy(BattleHud.defaultHighScores, 0, highScores, 0, 10);
        saveProfile();
    }

    /**
     * Writes the profile as record 1 of "PF_STATUS". Layout: 0 language, 1 sound, 2 to 9
     * unlockMask (low byte first), 10 to 13 four bytes, 14 to 29 four big-endian ints, 30 to 34
     * streak and levels, 35 to 74 the ten high-score ints, 75 to 82 careerScore and collectedMask,
     * 83 to 86 two shorts, 87 to 93 single bytes, 94 name length, then the name.
     */
    public final void saveProfile() {
        if (!saveFailed) {
            try {
                RecordStore store;
                try {
                    store = RecordStore.openRecordStore("PF_STATUS", true);
                } catch (RecordStoreFullException e) {
                    saveFailed = true;
                    return;
                }
                try {
                    // A new store gets its first record through addRecord and a name length of 0;
                    // an existing store has record 1 replaced.
                    boolean isNew = store.getNumRecords() == 0;
                    int pos = 0;
                    saveBuffer[pos++] = BattleHud.languageIndex;
                    saveBuffer[pos++] = (byte) (Entity.soundEnabled ? 1 : 0);
                    for (int i = 0; i < 8; i++) {
                        saveBuffer[pos++] = (byte) (unlockMask >> i * 8 & 255);
                    }
                    saveBuffer[pos++] = firstSavedByte;
                    saveBuffer[pos++] = secondSavedByte;
                    saveBuffer[pos++] = thirdSavedByte;
                    saveBuffer[pos++] = fourthSavedByte;
                    saveBuffer[pos++] = (byte) (firstSavedInt >> 24 & 0xff);
                    saveBuffer[pos++] = (byte) (firstSavedInt >> 16 & 0xff);
                    saveBuffer[pos++] = (byte) (firstSavedInt >> 8 & 0xff);
                    saveBuffer[pos++] = (byte) (firstSavedInt >> 0 & 0xff);
                    saveBuffer[pos++] = (byte) (secondSavedInt >> 24 & 0xff);
                    saveBuffer[pos++] = (byte) (secondSavedInt >> 16 & 0xff);
                    saveBuffer[pos++] = (byte) (secondSavedInt >> 8 & 0xff);
                    saveBuffer[pos++] = (byte) (secondSavedInt >> 0 & 0xff);
                    saveBuffer[pos++] = (byte) (thirdSavedInt >> 24 & 0xff);
                    saveBuffer[pos++] = (byte) (thirdSavedInt >> 16 & 0xff);
                    saveBuffer[pos++] = (byte) (thirdSavedInt >> 8 & 0xff);
                    saveBuffer[pos++] = (byte) (thirdSavedInt >> 0 & 0xff);
                    saveBuffer[pos++] = (byte) (fourthSavedInt >> 24 & 0xff);
                    saveBuffer[pos++] = (byte) (fourthSavedInt >> 16 & 0xff);
                    saveBuffer[pos++] = (byte) (fourthSavedInt >> 8 & 0xff);
                    saveBuffer[pos++] = (byte) (fourthSavedInt >> 0 & 0xff);
                    saveBuffer[pos++] = (byte) careerStreak;
                    saveBuffer[pos++] = fifthSavedByte;
                    saveBuffer[pos++] = sixthSavedByte;
                    saveBuffer[pos++] = (byte) BattleHud.currentLevel;
                    saveBuffer[pos++] = (byte) BattleHud.highestLevel;
                    for (int i = 0; i < 10; i++) {
                        saveBuffer[pos++] = (byte) (highScores[i] >> 24 & 0xff);
                        saveBuffer[pos++] = (byte) (highScores[i] >> 16 & 0xff);
                        saveBuffer[pos++] = (byte) (highScores[i] >> 8 & 0xff);
                        saveBuffer[pos++] = (byte) (highScores[i] >> 0 & 0xff);
                    }
                    saveBuffer[pos++] = (byte) (careerScore >> 24 & 0xff);
                    saveBuffer[pos++] = (byte) (careerScore >> 16 & 0xff);
                    saveBuffer[pos++] = (byte) (careerScore >> 8 & 0xff);
                    saveBuffer[pos++] = (byte) (careerScore >> 0 & 0xff);
                    saveBuffer[pos++] = (byte) (BattleHud.collectedMask >> 24 & 0xff);
                    saveBuffer[pos++] = (byte) (BattleHud.collectedMask >> 16 & 0xff);
                    saveBuffer[pos++] = (byte) (BattleHud.collectedMask >> 8 & 0xff);
                    saveBuffer[pos++] = (byte) (BattleHud.collectedMask >> 0 & 0xff);
                    saveBuffer[pos++] = (byte) (firstSavedShort >> 8 & 0xff);
                    saveBuffer[pos++] = (byte) (firstSavedShort >> 0 & 0xff);
                    saveBuffer[pos++] = (byte) (totalSpecialHits >> 8 & 0xff);
                    saveBuffer[pos++] = (byte) (totalSpecialHits >> 0 & 0xff);
                    saveBuffer[pos++] = (byte) seventhSavedByte;
                    saveBuffer[pos++] = (byte) totalLosses;
                    saveBuffer[pos++] = (byte) eighthSavedByte;
                    saveBuffer[pos++] = (byte) ninthSavedByte;
                    saveBuffer[pos++] = (byte) tenthSavedByte;
                    saveBuffer[pos++] = (byte) eleventhSavedByte;
                    saveBuffer[pos++] = (byte) twelfthSavedByte;
                    if (!isNew) {
                        saveBuffer[pos++] = (byte) BattleHud.profileName.length;
                        // Each name character is stored as one byte, so only its low eight bits
                        // survive.
                        for (int i = 0; i < BattleHud.profileName.length; i++) {
                            saveBuffer[pos++] = (byte) BattleHud.profileName[i];
                        }
                    } else {
                        saveBuffer[pos++] = 0;
                    }
                    if (isNew) {
                        store.addRecord(saveBuffer, 0, pos);
                    } else {
                        store.setRecord(1, saveBuffer, 0, pos);
                    }
                    return;
                } catch (RecordStoreFullException e) {
                } finally {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                return;
            }
            // Storage is full: stop trying to save.
            saveFailed = true;
        }
    }

    public final void update() {
        // The state chosen in the previous step takes effect here, unless setState was called with
        // immediate.
        currentState = nextState;
        // A key that was pressed and released between two steps is seen here as no key.
        if (!keyHeld) {
            this.currentKey = -1000;
        }
        int key = this.currentKey;
        // Map the navigation keys onto the numeric keypad.
        if (!noKeyMapping) {
            // After this mapping the fight and menu code only needs the number codes: 50 and 56
            // for up and down, 52 and 54 for left and right, and 53 for fire.
            switch (key) {
                case -5:
                    key = 53;
                    break;
                case -4:
                    key = 54;
                    break;
                case -3:
                    key = 52;
                    break;
                case -2:
                    key = 56;
                    break;
                case -1:
                    key = 50;
                    break;
                default:
                    break;
            }
        }
        // Cheat input: '#' followed by the cheat code, then one command key.
        if (key != -1000 && keyRepeat == 0) {
            // keyRepeat 0 means only the first step of a press counts, so a held key enters one
            // symbol. '#' restarts the sequence from any point; a wrong key during steps 1 to 3
            // leaves progress where it was, and an unlisted key leaves the cheat armed.
            if (key != 35) {
                if (cheatProgress >= 1 && cheatProgress < 4) {
                    if (key == cheatCode[cheatProgress - 1]) {
                        cheatProgress = cheatProgress + 1;
                    }
                } else if (cheatProgress == 4) {
                    switch (key) {
                        case 48:
                            timerFrozen = !timerFrozen;
                            cheatProgress = 0;
                            break;
                        case 49:
                            roundTimeLeft = 0;
                            cheatProgress = 0;
                            break;
                        case 50:
                            BattleHud.cheatAdvance();
                            cheatProgress = 0;
                            break;
                        case 52:
                            BattleHud.cheatReward();
                            cheatProgress = 0;
                            break;
                        case 53:
                            showFps = !showFps;
                            cheatProgress = 0;
                            break;
                        case 54:
                            BattleHud.applyFlags(true);
                            cheatProgress = 0;
                            break;
                        case 55:
                            invincible = !invincible;
                            cheatProgress = 0;
                            break;
                        case 56:
                            // Gives the 18 menu items 16 to 33 the text ids 67 + 5i, the same ids
                            // the versus screen shows for level i, and sets their item state to 0.
                            for (int i = 0; i < 18; i++) {
                                menu.setItemText(16 + i, 67 + i * 5);
                                menu.setItemState(16 + i, 0);
                            }
                            cheatProgress = 0;
                            break;
                        case 57:
                            powerCheat = !powerCheat;
                            cheatProgress = 0;
                            break;
                        case 42:
                            debugEnabled = !debugEnabled;
                            cheatProgress = 0;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                cheatProgress = 1;
            }
        }
        // Any held key, even a different one, keeps the count rising; it only restarts after a
        // step with no key.
        if (key == -1000) {
            keyRepeat = 0;
        } else {
            keyRepeat = keyRepeat + 1;
        }
        // resumed is true for one step after showNotify, so each state can restart its music once.
        boolean resumed = wasHidden;
        wasHidden = false;
        // back fires only on the first step of a press; select stays true for every step the key
        // is held, which is why some states also test keyRepeat == 1. anyKey ignores key code -11.
        boolean back = key == rightSoftKey && keyRepeat == 1;
        boolean select = key == leftSoftKey || key == 53 && !noKeyMapping;
        boolean anyKey = keyRepeat == 1 && key != -1000 && key != -11;
        switch (currentState) {
            case 0:
                // Waits until paint state 0 has called sizeChanged, because the loading screen
                // derives its bar from the screen size.
                if (screenHeight != 0 && screenWidth != 0) {
                    enterState(20);
                    loadStep = 0;
                    loadTotal = 22;
                }
                break;
            case 1: {
                // In the sound prompt, subState counts steps up to 120; once it reaches 120 a fire
                // press is simulated, which accepts the highlighted choice. While paused, the
                // first key only resumes the count and is not passed to the menu.
                if (menu.phase == 1) {
                    if (!countdownPaused) {
                        subState++;
                    } else if (anyKey) {
                        countdownPaused = false;
                        break;
                    }
                }
                if (menu.phase == 1 && subState >= 120) {
                    key = 53;
                    keyRepeat = 1;
                }
                int action = menu.handleKey(key, keyRepeat);
                if (back && menu.phase == 1) {
                    menu.openSubPage(4);
                    break;
                }
                if (back && menu.phase == 4) {
                    menu.goBack();
                }
                if (action != -1) {
                    handleMenuAction(action);
                }
                break;
            }
            case 3: {
                // Three splash stages end either at a step mark (20, 40, 160) or on a fresh key in
                // the matching subState. On a key press, stepCounter jumps to the mark, so the
                // next stage's timing starts from there. Each image is freed before the next one
                // loads, so only one splash is held at a time.
                boolean pressed = keyRepeat == 1 && key != -1000;
                if (stepCounter != 20 && (subState != 0 || !pressed)) {
                    if (stepCounter != 40 && (subState != 1 || !pressed)) {
                        if (stepCounter != 160 && (subState != 2 || !pressed)) {
                            break;
                        }
                        splash.image = null;
                        BattleHud.collectGarbage();
                        BattleHud.applyFlags(false);
                        returnToMenu(true);
                        break;
                    }
                    stepCounter = 40;
                    splash.image = null;
                    BattleHud.collectGarbage();
                    splash.image = Entity.loadSplash(6);
                    subState = 2;
                    break;
                }
                stepCounter = 20;
                subState = 1;
                splash.image = null;
                BattleHud.collectGarbage();
                splash.image = Entity.loadSplash(5);
                break;
            }
            case 4: {
                // Main menu: on back, a top-level page (phase 2) opens sub-page 4, and any other
                // page goes back one level.
                if (resumed) {
                    Entity.resumeMusic(0);
                }
                int action = menu.handleKey(key, keyRepeat);
                if (action != -1) {
                    handleMenuAction(action);
                }
                if (back) {
                    if (menu.phase != 2) {
                        menu.goBack();
                        break;
                    }
                    menu.openSubPage(4);
                }
                break;
            }
            case 5:
                // Versus screen: back leaves for the level menu unless the bout was started from a
                // career level; fire (held or pressed) starts the 12-step loader in state 105.
                if (back && !returnToCareer) {
                    returnToMenu(true);
                    menu.openPage(3, 0, false);
                    enterState(9);
                    if (gameMode == 5) {
                        BattleHud.handleCommand(20);
                    }
                }
                if (select) {
                    enterState(105);
                    loadBase = 0;
                    loadTotal = 12;
                }
                break;
            case 6:
                if (resumed) {
                    Entity.resumeMusic(musicTrack);
                }
                // Fight intro: stripes fade for five steps. On entry, subState 0 only sets up the
                // phase and restarts the steps. The phases then change at steps 24 and 42, and the
                // fight (60) begins at step 54. In the tutorial the fight begins at once.
                if (fadeStripeWidth > 0) {
                    fadeStripeWidth--;
                }
                if (back) {
                    pauseGame();
                    return;
                }
                if (subState != 0) {
                    if (stepCounter <= 1) {
                        player.setAnimation(0);
                        opponent.setAnimation(0);
                    }
                    player.update();
                    opponent.update();
                    BattleHud.stepArena(speedLevel);
                    updateSpeed();
                    if (gameMode != 1) {
                        if (stepCounter >= 24) {
                            if (stepCounter >= 42) {
                                if (stepCounter >= 54) {
                                    enterState(60);
                                    break;
                                }
                                subState = 3;
                                break;
                            }
                            subState = 2;
                            break;
                        }
                        subState = 1;
                        break;
                    }
                    enterState(60);
                    break;
                }
                subState = 1;
                stepCounter = 0;
                break;
            case 7: {
                // Round end. When time ran out, every mark is 6 steps later. At step 1 the winner
                // plays a victory animation (21 for the player, 60 for the opponent), or idles
                // after a timeout; from step 36 both play their closing animations. The phases
                // change at steps 12, 30 and 46, and step 51 settles the round.
                int step = stepCounter;
                if (roundTimeLeft <= 0) {
                    step -= 6;
                }
                if (step == 1) {
                    Entity target;
                    int animation;
                    if (roundWinner == 0) {
                        player.setAnimation(0);
                        if (roundTimeLeft > 0) {
                            animation = 60;
                            target = opponent;
                        } else {
                            target = opponent;
                            animation = 0;
                        }
                    } else {
                        opponent.setAnimation(0);
                        if (roundTimeLeft > 0) {
                            target = player;
                            animation = 21;
                        } else {
                            target = player;
                            animation = 0;
                        }
                    }
                    target.setAnimation(animation);
                }
                if (step >= 36) {
                    if (roundWinner != 0) {
                        if (opponent.animation != 59) {
                            if (roundTimeLeft <= 0) {
                                player.setAnimation(22);
                            }
                            opponent.setAnimation(59);
                        }
                    } else if (player.animation != 20) {
                        player.setAnimation(20);
                        if (roundTimeLeft <= 0) {
                            opponent.setAnimation(61);
                        }
                    }
                }
                player.update();
                opponent.update();
                BattleHud.stepArena(speedLevel);
                updateSpeed();
                if (stepCounter >= 12) {
                    if (stepCounter >= 30) {
                        if (stepCounter >= 46) {
                            if (stepCounter >= 51) {
                                slowMotionTimer = 0;
                                if (gameMode != 3) {
                                    Entity.stopSounds();
                                }
                                subState = 0;
                                if (roundWinner != 0) {
                                    if (roundWinner == 1) {
                                        BattleHud.recordRoundLost();
                                    }
                                } else {
                                    BattleHud.recordRoundWon();
                                }
                                // Two round wins on either side end the match.
                                if ((roundWins & 0x22) != 0) {
                                    if ((roundWins & 0x20) != 0) {
                                        matchResult = 1;
                                        if (gameMode != 3) {
                                            if (gameMode != 2) {
                                                if (gameMode == 0) {
                                                    roundScore = 0;
                                                    // Example: a careerStreak of 3 followed by a loss
                                                    // becomes 0 and then -1, and a second loss makes it
                                                    // -2, so a negative value counts losses in a row.
                                                    // The arcade streak works the same way.
                                                    if (arcadeStreak > 0) {
                                                        arcadeStreak = 0;
                                                    }
                                                    arcadeStreak--;
                                                }
                                            } else {
                                                matchLosses++;
                                                totalLosses++;
                                                roundScore = 0;
                                                if (careerStreak > 0) {
                                                    careerStreak = 0;
                                                }
                                                careerStreak--;
                                            }
                                        } else {
                                            BattleHud.updateScore();
                                        }
                                    } else {
                                        matchResult = 0;
                                        matchWins++;
                                        if (gameMode != 3) {
                                            BattleHud.updateScore();
                                        }
                                        BattleHud.checkAchievement(selectedLevel);
                                    }
                                    // Sound 6 follows a loss and 7 a win; in mode 3 a win plays no
                                    // match sound. The profile is saved after every decided match.
                                    int sound;
                                    if (matchResult != 1) {
                                        sound = 7;
                                    } else {
                                        sound = 6;
                                    }
                                    if (sound == 6 || gameMode != 3) {
                                        Entity.loadSound(sound);
                                        Entity.playSound(sound);
                                    }
                                    saveProfile();
                                    Entity.playSound(matchResult != 1 ? 19 : 20);
                                    BattleHud.updateMissions();
                                    break;
                                }
                                // No side has two wins yet, so new decor is made, the fighters are
                                // reset and the next round begins.
                                BattleHud.generateDecor();
                                resetFighters();
                                roundNumber++;
                                startRound();
                                break;
                            }
                            if (fadeStripeWidth < 5) {
                                fadeStripeWidth++;
                            }
                            break;
                        }
                        subState = 2;
                        break;
                    }
                    subState = 1;
                    break;
                }
                subState = 0;
                break;
            }
            case 8: {
                // Pause menu: on pause page 5, back acts like choosing resume (action 4); on a
                // sub-page it goes back one level. The repaint runs before the action so the page
                // change shows at once.
                int action = menu.handleKey(key, keyRepeat);
                if (back) {
                    if (menu.phase != 5) {
                        menu.goBack();
                    } else {
                        action = 4;
                    }
                    repaint();
                    serviceRepaints();
                }
                if (action != -1) {
                    handleMenuAction(action);
                }
                break;
            }
            case 9: {
                if (resumed) {
                    Entity.resumeMusic(0);
                }
                if (back) {
                    unloadToMenu(true, false);
                }
                int action = menu.handleKey(key, keyRepeat);
                if (action != -1) {
                    handleMenuAction(action);
                }
                break;
            }
            case 15:
                // Results screen: the first fire press adds the match to the totals. Outside the
                // demo, it then announces any new unlocks, or moves on: the next level in level
                // modes, leaveMatch in modes 0 and 5. The demo ends with the game-over screen.
                if (select && keyRepeat == 1) {
                    accumulateRoundStats();
                    if (!demoVersion) {
                        if (newUnlocks != 0L) {
                            int width = screenWidth - margin;
                            int textId = 175 + firstUnlockIndex() * 3;
                            setFont(1, 2);
                            wrapText(textTable[textId + 1], width);
                            wrapTextInto(textTable[textId + 2], width, 1);
                            enterState(18);
                            break;
                        }
                        if (gameMode != 0 && gameMode != 5) {
                            BattleHud.advanceLevel();
                            break;
                        }
                        leaveMatch();
                        break;
                    }
                    BattleHud.showGameOver();
                }
                break;
            case 16: {
                int action = menu.handleKey(key, keyRepeat);
                if (action != -1) {
                    handleMenuAction(action);
                }
                break;
            }
            case 18:
                if (resumed) {
                    Entity.resumeMusic(0);
                }
                if (select && keyRepeat == 1) {
                    // Clears the lowest pending unlock, the one just shown, then shows the next
                    // one, or leaves as the results screen would when none remain.
                    long bit = 1L;
                    for (int i = 0; i < 27; i++) {
                        if ((newUnlocks & bit) == bit) {
                            newUnlocks -= bit;
                            break;
                        }
                        bit <<= 1;
                    }
                    if (newUnlocks != 0L) {
                        setFont(1, 2);
                        wrapText(textTable[175 + firstUnlockIndex() * 3 + 1], screenWidth - margin);
                        wrapTextInto(textTable[175 + firstUnlockIndex() * 3 + 2], screenWidth - margin, 1);
                        enterState(18);
                    } else {
                        if (menu.phase != 19) {
                            if (gameMode != 0 && gameMode != 5) {
                                BattleHud.advanceLevel();
                                break;
                            }
                            leaveMatch();
                            break;
                        }
                        enterState(4);
                    }
                }
                break;
            case 20: {
                // Loading: each block below advances loadStep and repaints, so the bar grows while
                // this single step does all the work. The order matters: the menu needs the frame
                // table, and the text and profile must exist before the sound prompt.
                System.arraycopy("fps :     ".toCharArray(), 0, fpsText, 0, 6);
                loadStep++;
                refresh();
                String language = midlet.getAppProperty("language");
                // A two-letter language property sets the default language, and languageIndex is
                // forced to 0 later, after the profile load.
                if (language != null && language.length() == 2) {
                    localized = true;
                }
                if (localized) {
                    BattleHud.forceDefaultLanguage = true;
                }
                BattleHud.loadSettings(midlet);
                loadStep++;
                refresh();
                String demoMode = midlet.getAppProperty("UNITYDEMOMODE");
                if (demoMode != null && demoMode.equals("Y")) {
                    demoVersion = true;
                }
                loadStep++;
                refresh();
                String platform = System.getProperty("microedition.platform");
                boolean showCatalog = true;
                // On a platform whose microedition.platform value starts with one particular
                // prefix, the catalog URL is not read.
                if (platform != null && platform.startsWith("Nokia6600/3")) {
                    showCatalog = false;
                }
                if (showCatalog) {
                    catalogUrl = midlet.getAppProperty("UNITYGAMECATALOGURL");
                }
                loadStep++;
                refresh();
                splash = new Entity(false);
                loadStep++;
                refresh();
                menu = new Entity(false, false, false);
                loadStep++;
                refresh();
                BattleHud.buildMainMenu(menu);
                loadStep++;
                refresh();
                BattleHud.buildTopicMenu(menu);
                loadStep++;
                refresh();
                frameTable = Entity.loadFrames("/co", 4);
                loadStep++;
                refresh();
                BattleHud.registerResources();
                loadStep++;
                refresh();
                Entity.loadCommon();
                loadStep++;
                refresh();
                Entity.loadImage(62);
                loadStep++;
                refresh();
                Entity.loadImage(7);
                loadStep++;
                refresh();
                boolean loaded = false;
                RecordStore store = null;
                try {
                    store = RecordStore.openRecordStore("PF_STATUS", false);
                } catch (RecordStoreNotFoundException e) {
                } catch (Exception e) {
                }
                if (store != null) {
                    try {
                        // Reads the profile back in the order saveProfile wrote it, starting after
                        // the language and sound bytes; unlockMask is rebuilt low byte first, and
                        // the ints high byte first.
                        int pos = 2;
                        store.getRecord(1, saveBuffer, 0);
                        BattleHud.languageIndex = saveBuffer[0];
                        long mask = 0L;
                        Entity.soundEnabled = saveBuffer[1] != 0;
                        for (int i = 0; i < 8; i++) {
                            mask += (long) (saveBuffer[pos++] & 0xff) << i * 8;
                        }
                        unlockMask = mask;
                        firstSavedByte = saveBuffer[pos++];
                        secondSavedByte = saveBuffer[pos++];
                        thirdSavedByte = saveBuffer[pos++];
                        fourthSavedByte = saveBuffer[pos++];
                        firstSavedInt = (saveBuffer[pos++] & 0xff) << 24;
                        firstSavedInt += (saveBuffer[pos++] & 0xff) << 16;
                        firstSavedInt += (saveBuffer[pos++] & 0xff) << 8;
                        firstSavedInt += (saveBuffer[pos++] & 0xff) << 0;
                        secondSavedInt = (saveBuffer[pos++] & 0xff) << 24;
                        secondSavedInt += (saveBuffer[pos++] & 0xff) << 16;
                        secondSavedInt += (saveBuffer[pos++] & 0xff) << 8;
                        secondSavedInt += (saveBuffer[pos++] & 0xff) << 0;
                        thirdSavedInt = (saveBuffer[pos++] & 0xff) << 24;
                        thirdSavedInt += (saveBuffer[pos++] & 0xff) << 16;
                        thirdSavedInt += (saveBuffer[pos++] & 0xff) << 8;
                        thirdSavedInt += (saveBuffer[pos++] & 0xff) << 0;
                        fourthSavedInt = (saveBuffer[pos++] & 0xff) << 24;
                        fourthSavedInt += (saveBuffer[pos++] & 0xff) << 16;
                        fourthSavedInt += (saveBuffer[pos++] & 0xff) << 8;
                        fourthSavedInt += (saveBuffer[pos++] & 0xff) << 0;
                        careerStreak = saveBuffer[pos++];
                        fifthSavedByte = saveBuffer[pos++];
                        sixthSavedByte = saveBuffer[pos++];
                        BattleHud.currentLevel = saveBuffer[pos++];
                        BattleHud.highestLevel = saveBuffer[pos++];
                        if (highScores == null) {
                            highScores = new int[10];
                        }
                        for (int i = 0; i < 10; i++) {
                            highScores[i] = (saveBuffer[pos++] & 0xff) << 24;
                            highScores[i] += (saveBuffer[pos++] & 0xff) << 16;
                            highScores[i] += (saveBuffer[pos++] & 0xff) << 8;
                            highScores[i] += (saveBuffer[pos++] & 0xff) << 0;
                        }
                        careerScore = (saveBuffer[pos++] & 0xff) << 24;
                        careerScore += (saveBuffer[pos++] & 0xff) << 16;
                        careerScore += (saveBuffer[pos++] & 0xff) << 8;
                        careerScore += (saveBuffer[pos++] & 0xff) << 0;
                        BattleHud.collectedMask = (saveBuffer[pos++] & 0xff) << 24;
                        BattleHud.collectedMask += (saveBuffer[pos++] & 0xff) << 16;
                        BattleHud.collectedMask += (saveBuffer[pos++] & 0xff) << 8;
                        BattleHud.collectedMask += (saveBuffer[pos++] & 0xff) << 0;
                        firstSavedShort = (saveBuffer[pos++] & 0xff) << 8;
                        firstSavedShort += saveBuffer[pos++] & 0xff;
                        totalSpecialHits = (saveBuffer[pos++] & 0xff) << 8;
                        totalSpecialHits += saveBuffer[pos++] & 0xff;
                        seventhSavedByte = saveBuffer[pos++];
                        // This value is not kept in the record. It restarts at 0 each launch.
                        sessionStat = 0;
                        totalLosses = saveBuffer[pos++];
                        eighthSavedByte = saveBuffer[pos++];
                        ninthSavedByte = saveBuffer[pos++];
                        tenthSavedByte = saveBuffer[pos++];
                        eleventhSavedByte = saveBuffer[pos++];
                        twelfthSavedByte = saveBuffer[pos++];
                        byte nameLength = saveBuffer[pos++];
                        // An empty stored name is read as one character, which is the 0 byte
                        // written in its place.
                        if (nameLength == 0) {
                            nameLength = 1;
                        }
                        BattleHud.profileName = new char[nameLength];
                        for (int i = 0; i < nameLength; i++) {
                            BattleHud.profileName[i] = (char) saveBuffer[pos++];
                        }
                        loaded = true;
                    } catch (Exception e) {
                    } finally {
                        try {
                            store.closeRecordStore();
                        } catch (Exception e) {
                        }
                    }
                }
                // The profile is reset, and saved with defaults, when the store could not be
                // opened or its record could not be read.
                if (!loaded) {
                    resetProfile();
                }
                loadStep++;
                refresh();
                if (!demoVersion) {
                    BattleHud.setupLevelMenu(menu);
                }
                loadStep++;
                refresh();
                BattleHud.createEffects();
                loadStep++;
                refresh();
                player = new Entity(0);
                loadStep++;
                refresh();
                opponent = new Entity(1);
                loadStep++;
                refresh();
                // Each fighter is linked to the other as its rival.
                fighters = new Entity[2];
                fighters[0] = player;
                fighters[1] = opponent;
                player.rival = opponent;
                opponent.rival = player;
                setFont(0, 4);
                enterState(1);
                if (BattleHud.forceDefaultLanguage) {
                    BattleHud.languageIndex = 0;
                }
                // With a known language the text is loaded and the sound prompt prepared. A
                // profile that could not be saved skips the prompt here and shows the storage
                // message in state 122 just below.
                if (BattleHud.languageIndex != -1) {
                    menu.openPage(1, 0, true);
                    loadStep++;
                    refresh();
                    loadTextTable();
                    loadStep++;
                    refresh();
                    if (!saveFailed) {
                        prepareSoundPrompt();
                    }
                    loadStep++;
                    refresh();
                }
                // -1 tells paint to draw the bar full.
                loadStep = -1;
                refresh();
                // If saving failed and a language is known, the storage message replaces the sound
                // prompt.
                if (saveFailed && BattleHud.languageIndex != -1) {
                    enterState(122);
                    setFont(0, 2);
                    wrapText(textTable[387], panelWidth);
                }
                break;
            }
            case 21: {
                Entity.stopSounds();
                // Match loading: each subState increment before a refresh is one step of the bar.
                // Images of all stages are freed first, then the two images of the chosen stage
                // are loaded: 65 and 59 for stage 0, 72 and 73 for stage 1, 64 and 58 for stage 2.
                resetMatch();
                subState++;
                refresh();
                subState++;
                refresh();
                Entity.images[59] = null;
                Entity.images[72] = null;
                Entity.images[58] = null;
                Entity.images[64] = null;
                Entity.images[65] = null;
                Entity.images[61] = null;
                Entity.images[60] = null;
                Entity.images[66] = null;
                Entity.images[71] = null;
                BattleHud.collectGarbage();
                if (stageIndex != 0) {
                    if (stageIndex != 1) {
                        if (stageIndex == 2) {
                            Entity.loadImage(64);
                            subState++;
                            refresh();
                            Entity.loadImage(58);
                            subState++;
                            refresh();
                        }
                    } else {
                        subState++;
                        refresh();
                        Entity.loadImage(72);
                        Entity.loadImage(73);
                        subState++;
                        refresh();
                    }
                } else {
                    Entity.loadImage(65);
                    subState++;
                    refresh();
                    Entity.loadImage(59);
                    subState++;
                    refresh();
                }
                Entity.loadImage(61);
                subState++;
                refresh();
                Entity.loadImage(60);
                subState++;
                refresh();
                Entity.loadImage(67);
                subState++;
                refresh();
                BattleHud.generateDecor();
                subState++;
                refresh();
                splash.image = null;
                Entity.images[5] = null;
                Entity.images[6] = null;
                Entity.images[4] = null;
                Entity.images[71] = null;
                BattleHud.collectGarbage();
                // The player's sprites are loaded before the opponent resource, because the
                // opponent's sprite path uses the first letter of the resource code that
                // loadResource sets.
                splash.loadSprites("/pl", player);
                if (gameMode != 0 && gameMode != 5) {
                    BattleHud.loadOpponent(gameMode);
                } else {
                    opponent.loadResource("/" + opponentLetters[selectedLevel]);
                }
                splash.loadSprites("/o" + opponent.resourceCode[0], opponent);
                BattleHud.prepareArena();
                BattleHud.loadOutfitImages();
                setFont(1, 2);
                // The level text is wrapped into slot 0 at 60% of the width for the versus screen,
                // which reveals its lines one by one.
                int width = screenWidth * 6 / 10;
                wrapText(textTable[71 + selectedLevel * 5], width);
                subState++;
                refresh();
                resetFighters();
                subState++;
                refresh();
                subState = 0;
                switch (matchType) {
                    case 1:
                        Entity.loadSound(1);
                        Entity.playSound(1);
                        Entity.playSound(21);
                        enterState(5);
                        // The return skips the stepCounter++ at the end of update(), so this
                        // increment takes its place and the new state starts at step 1.
                        stepCounter++;
                        return;
                    default:
                        BattleHud.startMode(matchType);
                        stepCounter++;
                        return;
                }
            }
            case 23:
                if (resumed) {
                    Entity.resumeMusic(0);
                }
                if (!back) {
                    // Text view: key 50 scrolls up and 56 down, once for each step the key is
                    // held, and scrollTop stays between 0 and scrollLineCount - visibleLines. When
                    // the text is shorter than the view, that maximum is negative and the top
                    // stays at 0.
                    if (key != 50) {
                        if (key != 56 || ++scrollTop <= scrollLineCount - visibleLines) {
                            break;
                        }
                        scrollTop = scrollLineCount - visibleLines;
                        if (scrollTop >= 0) {
                            break;
                        }
                    } else if (--scrollTop >= 0) {
                        break;
                    }
                    scrollTop = 0;
                    break;
                }
                if (extraTextTable != null) {
                    extraTextTable = null;
                    BattleHud.collectGarbage();
                }
                unloadToMenu(true, false);
                // Switching at once lets this step's paint show the menu instead of the text
                // screen that was just freed.
                currentState = nextState;
                break;
            case 60: {
                if (resumed) {
                    Entity.resumeMusic(musicTrack);
                }
                if (back) {
                    pauseGame();
                    return;
                }
                // Survival (mode 3) counts slow-motion steps for its own statistics.
                if (gameMode == 3 && slowMotionTimer > 0) {
                    slowMotionTicks++;
                    slowMotionFrames++;
                }
                if (gameMode != 1 && gameMode != 3 && !timerFrozen && slowMotionTimer <= 0 && --roundTimeLeft < 0) {
                    int winner;
                    // On a timeout the round goes to the player with the higher health percentage;
                    // a tie goes to the opponent, and so does any timeout in mode 6. Example:
                    // player 30/100 (30%) against opponent 40/200 (20%) gives the player the
                    // round.
                    if (player.health * 100 / player.maxHealth > opponent.health * 100 / opponent.maxHealth && gameMode != 6) {
                        winner = 0;
                    } else {
                        winner = 1;
                    }
                    endRound(winner);
                }
                BattleHud.stepArena(speedLevel);
                BattleHud.tickEffects();
                // During the dodge animation, holding key 52 lets dodgeTimer count down from 4;
                // releasing it drops the timer below 0 at once.
                if (player.animation == 14) {
                    if (key != 52) {
                        player.dodgeTimer = 0;
                    }
                    player.dodgeTimer--;
                }
                int playerResult = player.update();
                playerActs = false;
                playerAction = 0;
                int opponentResult = 0;
                // The opponent does not update while the player's move is a special.
                if (!Entity.isPlayerSpecial(player.move)) {
                    opponentResult = opponent.update();
                }
                boolean opponentActs = false;
                int opponentAnimation = 0;
                // An update result of 5 from either fighter ends the round, except in the
                // tutorial; when the player returned it, the player loses and their health is set
                // to 0.
                if (gameMode != 1 && (playerResult == 5 || opponentResult == 5)) {
                    int winner;
                    if (playerResult == 5) {
                        winner = 1;
                        player.health = 0;
                    } else {
                        winner = 0;
                    }
                    endRound(winner);
                }
                if (playerResult != 1) {
                    if (playerResult != 3) {
                        if (playerResult != 4) {
                            if (playerResult == 0) {
                                if (gameMode != 5) {
                                    // Stamina comes back while resting, dodging, in animation 22,
                                    // boosted or recovering: one point every 6 steps, plus 2 a
                                    // step while recovering, until the cap of 100 ends recovery.
                                    // Example: recovering from 40 takes about 28 steps to reach
                                    // 100.
                                    if (Entity.isResting(player) || player.animation == 22 || player.animation == 14 || player.boostTimer > 0
                                            || player.recovering) {
                                        player.staminaTimer--;
                                        // When the boost that follows a result of 3 runs out,
                                        // recovery starts.
                                        if (player.boostTimer > 0) {
                                            player.boostTimer--;
                                            if (player.boostTimer == 0) {
                                                player.recovering = true;
                                            }
                                        }
                                        if (player.staminaTimer <= 0) {
                                            player.stamina++;
                                            player.staminaTimer = 6;
                                            if (player.stamina > 100) {
                                                player.stamina = 100;
                                            }
                                        }
                                        if (player.recovering) {
                                            player.stamina += 2;
                                            if (player.stamina > 100) {
                                                player.stamina = 100;
                                                player.recovering = false;
                                            }
                                        }
                                    }
                                } else {
                                    BattleHud.tickCooldowns();
                                }
                                if (gameMode == 1) {
                                    key = BattleHud.filterKey(key);
                                }
                                if (player.canAct()) {
                                    // Only a fresh press attacks, and only with stamina and
                                    // outside animation 22. Keys 50 and 54 pick one of two
                                    // animations at random (1 or 3, 5 or 7); while the player is
                                    // busy they queue a follow-up instead (2 or 4, 6 or 8).
                                    switch (key) {
                                        case 50:
                                            if (keyRepeat == 1 && player.stamina > 0 && player.animation != 22) {
                                                if (Entity.isBusy(player)) {
                                                    if (BattleHud.randomInt(100) < 50) {
                                                        player.queuedAction = 2;
                                                        break;
                                                    }
                                                    player.queuedAction = 4;
                                                    break;
                                                }
                                                playerActs = true;
                                                if (BattleHud.randomInt(100) < 50) {
                                                    playerAction = 1;
                                                } else {
                                                    playerAction = 3;
                                                }
                                            }
                                            break;
                                        case 52:
                                            if (keyRepeat == 1) {
                                                playerActs = true;
                                                playerAction = 14;
                                                player.dodgeTimer = 4;
                                                player.dodging = true;
                                            }
                                            break;
                                        case 53:
                                            // The special needs full power, so pressing key 53
                                            // spends all of it; it is also refused in animations
                                            // 22, 24 and 25 and while the player is armoured.
                                            if (keyRepeat == 1 && player.power >= 100 && player.animation != 22
                                                    && player.animation != 24 && player.animation != 25 && !player.armored) {
                                                playerActs = true;
                                                playerAction = 10;
                                                player.power = 0;
                                            }
                                            break;
                                        case 54:
                                            if (keyRepeat == 1 && player.stamina > 0 && player.animation != 22) {
                                                if (Entity.isBusy(player)) {
                                                    if (BattleHud.randomInt(100) >= 50) {
                                                        player.queuedAction = 8;
                                                        break;
                                                    }
                                                    player.queuedAction = 6;
                                                    break;
                                                }
                                                playerActs = true;
                                                if (BattleHud.randomInt(100) < 50) {
                                                    playerAction = 5;
                                                } else {
                                                    playerAction = 7;
                                                }
                                            }
                                            break;
                                        case 56:
                                            // Key 56 sets animation 15 on every step it is held.
                                            playerActs = true;
                                            playerAction = 15;
                                            break;
                                        default:
                                            // With no attack key, a player who is boosted or
                                            // recovering, has under 20 stamina and is not already
                                            // in animation 22 drops into animation 22. Otherwise
                                            // the player returns to idle (0) unless resting, in
                                            // animation 22 or busy.
                                            if (!player.recovering && player.boostTimer <= 0 || player.animation == 22
                                                    || player.stamina >= 20) {
                                                if (!Entity.isResting(player) && player.animation != 22 && !Entity.isBusy(player)) {
                                                    playerActs = true;
                                                    playerAction = 0;
                                                }
                                                break;
                                            }
                                            playerActs = true;
                                            playerAction = 22;
                                            break;
                                    }
                                } else if (opponent.animation == 65) {
                                    player.queuedAction = 0;
                                }
                            }
                        } else {
                            playerActs = true;
                            playerAction = 0;
                        }
                    } else {
                        // Result 3 forces animation 22 for 36 boost steps and drops any queued
                        // follow-up.
                        player.queuedAction = 0;
                        playerActs = true;
                        playerAction = 22;
                        player.boostTimer = 36;
                    }
                } else {
                    playerActs = true;
                    // Animation 10 is the one key 53 starts; hitRegistered is cleared after
                    // counting, so each landed special counts once.
                    if (player.animation == 10 && player.hitRegistered) {
                        specialHits++;
                        player.hitRegistered = false;
                    }
                    // A special that finishes outside mode 5 empties the opponent's stamina and
                    // applies status 4, unless the opponent is in a blocking animation (54 or 55)
                    // or already down. In mode 5 the same happens only once the damage limit is
                    // reached, with 5 power added.
                    if (Entity.isPlayerSpecial(player.animation) && opponent.animation != 54 && opponent.animation != 55 && gameMode != 5 && opponent.health > 0) {
                        opponent.stamina = 0;
                        opponent.applyStatus(4);
                    } else if (Entity.isPlayerSpecial(player.animation) && opponent.animation != 54 && opponent.animation != 55 && gameMode == 5
                            && opponent.damageTaken >= opponent.damageLimit) {
                        opponent.damageTaken = opponent.damageLimit;
                        opponent.applyStatus(4);
                        addPower(5);
                    }
                    // After an animation ends, a queued follow-up runs next. A player coming out
                    // of a block animation (16 or 17) returns to 15; any other player goes back to
                    // idle, or to animation 22 when worn out.
                    if (player.queuedAction > 0) {
                        playerAction = player.queuedAction;
                        player.queuedAction = 0;
                    } else if (player.animation != 17 && player.animation != 16) {
                        if (!player.recovering && player.boostTimer <= 0 || player.stamina >= 20) {
                            playerAction = 0;
                        } else {
                            playerAction = 22;
                        }
                    } else {
                        playerAction = 15;
                    }
                }
                if (opponentResult != 1) {
                    // Result 6 lets the opponent choose a new move, through aiReact, survivalReact
                    // in mode 3, or the tutorial script. The player's attackPower becomes the
                    // opponent's damagePercent share of its attack power, at least 1: 60% of 5
                    // gives 3.
                    if (opponentResult == 6 && player.animation != 24) {
                        player.hitChain = 0;
                        if (gameMode != 1) {
                            if (gameMode != 3) {
                                opponent.aiReact();
                            } else {
                                opponent.survivalReact();
                            }
                            opponentActs = true;
                            opponentAnimation = opponent.nextQueuedMove();
                            player.attackPower = opponent.damagePercent * opponent.attackPower / 100;
                            if (player.attackPower < 1) {
                                player.attackPower = 1;
                            }
                        } else {
                            opponentAnimation = BattleHud.tutorialOpponentMove(true, true);
                            opponentActs = true;
                        }
                    }
                } else {
                    opponentActs = true;
                    if (gameMode == 1) {
                        opponentAnimation = BattleHud.tutorialOpponentMove(false, true);
                    } else {
                        opponentAnimation = opponent.nextQueuedMove();
                    }
                }
                // Both fighters hit in the same step. Each takes damage, and roundHits (the run of
                // hits that BattleHud.recordHit counts) restarts.
                if (playerResult == 2 || opponentResult == 2) {
                    // Opponent animation 57 answers a thrust and 56 anything else; the player
                    // plays 18 against a swing and 19 against anything else. Damage goes to
                    // damageTaken in mode 5 and to health elsewhere; the tutorial only marks the
                    // player as hit.
                    if (playerResult == 2 && opponentResult == 2) {
                        playerActs = true;
                        opponentActs = true;
                        if (!Entity.isPlayerSwing(player.move)) {
                            if (!Entity.isPlayerThrust(player.move)) {
                                player.hitRegistered = true;
                                opponentAnimation = 56;
                            } else {
                                opponentAnimation = 57;
                                comboHits++;
                            }
                        } else {
                            opponentAnimation = 56;
                            attackHits++;
                        }
                        if (Entity.isEnemySwing(opponent.move)) {
                            playerAction = 18;
                        } else {
                            playerAction = 19;
                        }
                        opponent.hitRegistered = false;
                        opponent.onHit();
                        Entity.playSound(25);
                        if (gameMode != 1) {
                            if (gameMode == 5) {
                                player.damageTaken += opponentDamage();
                            } else {
                                player.health -= opponentDamage();
                                player.stamina -= 10;
                            }
                        } else {
                            playerHit = true;
                            player.stamina -= 10;
                        }
                        int damage = playerDamage();
                        addPower(5);
                        if (gameMode != 1) {
                            if (gameMode == 5) {
                                if (opponent.damageTaken + damage >= opponent.damageLimit) {
                                    opponent.damageTaken = opponent.damageLimit;
                                } else {
                                    opponent.damageTaken = opponent.damageTaken + damage;
                                }
                            } else {
                                opponent.health -= damage;
                            }
                            Entity.playSound(24);
                        } else if (damage != 0) {
                            BattleHud.recordHit();
                            Entity.playSound(24);
                        }
                        roundHits = 0;
                    } else if (playerResult == 2) {
                        // A clean hit lengthens the player's hit chain, and every
                        // staggerInterval-th hit staggers the opponent. Example: with interval 3,
                        // hits 3 and 6 stagger: thrusts with stagger(0), swings with stagger(1). A
                        // landed hit adds 10 power.
                        if (opponent.isHitBy(player.move)) {
                            opponentActs = true;
                            opponent.onHit();
                            player.hitChain++;
                            if (!Entity.isPlayerSwing(player.move)) {
                                if (Entity.isPlayerThrust(player.move)) {
                                    opponentAnimation = 57;
                                    if (player.hitChain > 0 && opponent.staggerInterval > 0 && player.hitChain % opponent.staggerInterval == 0) {
                                        opponent.stagger(0);
                                    }
                                    comboHits++;
                                } else {
                                    player.hitRegistered = true;
                                    opponentAnimation = 56;
                                }
                            } else {
                                opponentAnimation = 56;
                                if (player.hitChain > 0 && opponent.staggerInterval > 0 && player.hitChain % opponent.staggerInterval == 0) {
                                    opponent.stagger(1);
                                }
                                attackHits++;
                            }
                            int damage = playerDamage();
                            if (gameMode == 5) {
                                if (opponent.damageTaken + damage >= opponent.damageLimit) {
                                    opponent.damageTaken = opponent.damageLimit;
                                } else {
                                    opponent.damageTaken = opponent.damageTaken + damage;
                                }
                                Entity.playSound(24);
                            } else if (gameMode == 1) {
                                if (damage != 0) {
                                    Entity.playSound(24);
                                    BattleHud.recordHit();
                                }
                            } else {
                                opponent.health -= damage;
                                Entity.playSound(24);
                            }
                            addPower(10);
                            if (gameMode != 5) {
                                // Outside mode 5 each hit costs the opponent staminaCost, unless
                                // its move ignores stamina or it is resting; once stamina reaches
                                // 0, a live opponent that is not already stunned gets status 4 and
                                // the player gains 5 power.
                                if (!Entity.ignoresStamina(opponent.move) && !Entity.isResting(opponent)) {
                                    opponent.stamina -= opponent.staminaCost;
                                }
                                if (opponent.stamina <= 0 && opponent.stunTime <= 0 && !Entity.isPlayerSpecial(player.move) && opponent.health > 0) {
                                    opponent.stamina = 0;
                                    opponent.applyStatus(4);
                                    addPower(5);
                                }
                            } else if (opponent.damageTaken >= opponent.damageLimit && !Entity.isPlayerSpecial(player.animation)) {
                                opponent.damageTaken = opponent.damageLimit;
                                opponent.applyStatus(4);
                                addPower(5);
                            }
                        } else if (opponent.blocks()) {
                            Entity.playSound(26);
                            opponentActs = true;
                            if (Entity.isPlayerThrust(player.move)) {
                                opponentAnimation = 55;
                            } else {
                                opponentAnimation = 54;
                            }
                            player.hitChain = 0;
                            if (gameMode != 5) {
                                player.stamina -= 10 + (5 - dexterityBonus[player.characterIndex]) * 2;
                                if (Entity.isPlayerSpecial(player.animation) && gameMode != 1) {
                                    opponent.health -= playerDamage() / 4;
                                }
                            }
                            if (BattleHud.randomInt(100) <= opponent.blockChance && opponent.cooldown <= 0) {
                                if (opponent.queueIndex > 0) {
                                    opponent.queueIndex--;
                                }
                                opponent.actionQueue[opponent.queueIndex] = 18;
                                opponent.queueMode = 2;
                            }
                        }
                    } else if (player.animation != 14 && player.animation != 15 || player.animation == 14 && opponent.animation >= 39) {
                        playerActs = true;
                        if (!Entity.isEnemyThrust(opponent.move)) {
                            playerAction = 18;
                        } else {
                            playerAction = 19;
                        }
                        opponent.hitRegistered = false;
                        Entity.playSound(25);
                        if (gameMode != 1 && gameMode != 5) {
                            player.health -= opponentDamage();
                            player.stamina -= 10 + (5 - dexterityBonus[player.characterIndex]) * 2;
                            opponent.hitChain++;
                            if (opponent.canCounter() && opponent.hitChain > 2 && player.health > 0) {
                                player.queuedAction = 0;
                                player.applyStatus(4);
                            }
                        } else {
                            BattleHud.handleAttackTurn();
                        }
                    } else if (player.animation != 14) {
                        Entity.playSound(26);
                        playerActs = true;
                        if (!Entity.isEnemyThrust(opponent.move)) {
                            playerAction = 17;
                        } else {
                            playerAction = 16;
                        }
                        opponent.hitRegistered = false;
                        opponent.hitChain++;
                        if (gameMode != 1) {
                            player.health -= opponentDamage() >> 1;
                        } else {
                            playerHit = true;
                        }
                        if (gameMode != 5) {
                            player.stamina -= 5 + (5 - dexterityBonus[player.characterIndex]) * 2;
                        }
                    } else {
                        // A dodge that beats the hit lowers the player's attackPower by one, gives
                        // 5 power and marks the opponent's hit as used.
                        player.attackPower--;
                        opponent.hitRegistered = true;
                        addPower(5);
                        BattleHud.onDodge();
                    }
                }
                // Armour breaks once, when a fighter's phase falls to 0; the player is checked
                // first, so both cannot break in the same step.
                if (player.armored && !player.armorBroken && player.phase <= 0) {
                    player.phase = 0;
                    player.armorBroken = true;
                    playerActs = true;
                    playerAction = 24;
                } else if (opponent.armored && !opponent.armorBroken && opponent.phase <= 0) {
                    opponent.phase = 0;
                    opponentAnimation = 65;
                    opponent.armorBroken = true;
                    opponentActs = true;
                }
                if (playerActs) {
                    player.setAnimation(playerAction);
                    BattleHud.spawnPlayerEffects(playerAction);
                }
                if (opponentActs) {
                    opponent.setAnimation(opponentAnimation);
                    BattleHud.spawnOpponentEffects(opponentAnimation);
                }
                if (opponent.animation == 61 && effectHandle == -1) {
                    effectHandle = BattleHud.startEffect(opponent, 28, 34);
                }
                if (opponent.animation != 61 && effectHandle != -1) {
                    BattleHud.endEffect(effectHandle);
                    effectHandle = -1;
                }
                // A special starts 45 steps of slow motion and 16 steps at speed 4.
                if (playerActs && Entity.isPlayerSpecial(playerAction)) {
                    Entity.playSound(23);
                    slowMotionTimer = 45;
                    setSpeed(4, 16);
                }
                if (slowMotionTimer > 0) {
                    slowMotionTimer--;
                }
                updateSpeed();
                int animation = opponent.animation;
                // The player is drawn on top unless the opponent is attacking. In that case the
                // opponent is drawn last.
                Entity.drawOrder = 1;
                if (!Entity.isEnemySwing(animation) && !Entity.isEnemyThrust(animation) && !Entity.isEnemySpecial(animation)) {
                    break;
                }
                Entity.drawOrder = 0;
                break;
            }
            case 105:
                Entity.stopSounds();
                // Reload after the versus screen: the opponent's queue restarts, frames are
                // reloaded in both modes for each fighter, and the round begins.
                opponent.queueIndex = 0;
                Entity.images[71] = null;
                Entity.images[69] = null;
                BattleHud.collectGarbage();
                subState++;
                refresh();
                player.reloadFrames(true);
                opponent.reloadFrames(true);
                player.reloadFrames(false);
                opponent.reloadFrames(false);
                startRound();
                subState++;
                refresh();
                break;
            case 107:
                if (resumed) {
                    Entity.resumeMusic(0);
                }
                if (back) {
                    BattleHud.returnToMainMenu();
                }
                break;
            case 110:
                if (resumed) {
                    Entity.resumeMusic(musicTrack);
                }
                // The first round's start screen waits for any fresh key before the intro.
                if (anyKey) {
                    enterState(6);
                }
                break;
            case 122:
                // Storage message: a fire press goes on to the sound prompt.
                if (select && keyRepeat == 1) {
                    prepareSoundPrompt();
                    enterState(1);
                }
                break;
            default:
                // Every state not listed here is handled by BattleHud.
                BattleHud.handleInput(currentState, select, back, key, resumed);
                break;
        }
        // States that return early (back in the fight states, the end of match loading) skip this
        // increment for that step.
        stepCounter++;
    }

    /**
     * Carries out a menu action code returned by the menu and reports whether it was handled;
     * codes not listed here go to BattleHud.handleCommand.
     */
    public final boolean handleMenuAction(int action) {
        switch (action) {
            case 1: {
                stepCounter = 0;
                // The sound prompt's answer: selection 0 turns sound on. The game then shows the
                // splash intro, unless BattleHud.startGame takes over, which only happens when
                // inputType is not 0 and the game is not the demo.
                Entity.configureSound(menu.selection == 0, false, false);
                subState = 0;
                splash.image = Entity.loadSplash(4);
                if (BattleHud.inputType != 0 && !demoVersion) {
                    if (!BattleHud.startGame()) {
                        BattleHud.buildGameMenu(menu, 0);
                        showIntro();
                        return true;
                    }
                    break;
                }
                BattleHud.buildGameMenu(menu, 0);
                showIntro();
                return true;
            }
            case 2:
                gameMode = 0;
                enterState(9);
                return true;
            case 3:
                selectedLevel = menu.selection;
                Entity.stopSounds();
                // Survival and mode 5 go through state 102 before a match starts; other modes
                // start the match with the versus screen.
                if (gameMode != 5 && instance.gameMode != 3) {
                    startMatch(1);
                    return true;
                }
                enterState(102);
                return true;
            case 4:
                // Resume from pause: the stored state and step return on the next update(), and
                // the fight font and music are restored.
                nextState = savedState;
                stepCounter = savedStep;
                setFont(1, 2);
                Entity.resumeMusic(musicTrack);
                return true;
            case 5: {
                // The sound toggle passes whether the game is paused, then saves the profile.
                Entity.configureSound(menu.selection == 0, false, currentState == 8);
                saveProfile();
                menu.goBack();
                break;
            }
            case 6:
                // Quitting a match from the pause menu still adds its statistics. Outside a career
                // the game returns to the menu; in a career the level restarts unless
                // BattleHud.forfeitMatch handles the quit.
                accumulateRoundStats();
                if (gameMode != 2 && !returnToCareer) {
                    returnToMenu(true);
                    return true;
                }
                if (!BattleHud.forfeitMatch()) {
                    if (returnToCareer) {
                        gameMode = 2;
                    }
                    returnToCareer = false;
                    BattleHud.startLevel(false);
                    return true;
                }
                break;
            case 14:
                midlet.exitMidlet();
                return true;
            case 15: {
                menu.setSelection(Entity.soundEnabled ? 0 : 1);
                return true;
            }
            case 17: {
                // Retry prompt: choice 0 replays the match from round 0 in the same arena. Any
                // other choice returns to the menu, or restarts the level in a career.
                if (menu.selection == 0) {
                    resetMatch();
                    BattleHud.generateDecor();
                    resetFighters();
                    startRound();
                    return true;
                }
                if (gameMode != 2) {
                    returnToMenu(true);
                    return true;
                }
                BattleHud.startLevel(false);
                return true;
            }
            case 24:
            case 25: {
                boolean isAbout;
                if (action == 24) {
                    isAbout = true;
                } else {
                    isAbout = false;
                }
                setFont(1, 8);
                int textId;
                if (isAbout) {
                    textId = 267;
                } else {
                    textId = 266;
                }
                char[][] source;
                if (textId == -1) {
                    if (extraTextTable != null) {
                        extraTextTable = null;
                        BattleHud.collectGarbage();
                    }
                    extraTextTable = Entity.parseLines(Entity.loadText(BattleHud.languageIndex, true));
                    source = extraTextTable;
                    if (isAbout) {
                        textId = 1;
                    } else {
                        textId = 0;
                    }
                } else {
                    source = textTable;
                }
                prepareScrollText(source[textId], screenWidth - 12 - 16);
                titleText = textTable[isAbout ? 29 : 28];
                enterState(23);
                subState = isAbout ? 1 : 0;
                scrollTop = 0;
                return true;
            }
            case 31: {
                int topic = menu.selection;
                // The topics skip 14, 24 and 25: selections up to 13 are used as they are, 14 to 22
                // open 15 to 23, and 23 and above are shifted by three (selection 23 opens topic 26).
                if (topic > 13) {
                    topic++;
                }
                if (topic > 23) {
                    topic++;
                }
                if (topic > 24) {
                    topic++;
                }
                BattleHud.collectItem(topic);
                return true;
            }
            case 35:
                // Resets the profile, locks the reward items, turns sound off and returns to the
                // main menu.
                resetProfile();
                BattleHud.lockRewardItems(menu);
                Entity.configureSound(false, false, false);
                enterState(4);
                menu.openPage(2, 0, true);
                return true;
            case 36: {
                setFont(1, 8);
                // Wraps text 365 into slot 0, 14 pixels narrower than the screen.
                wrapText(textTable[365], screenWidth - 6 - 5 - 3);
                return true;
            }
            case 37:
                // Clearing the rank means no row is highlighted when the scores are opened from
                // the menu.
                highScoreRank = -1;
                showHighScores(false);
                return true;
            default:
                return BattleHud.handleCommand(action);
        }
        return true;
    }

    // Splits text into display lines; a backslash escape sets a line style or inserts a JAD property.
    public static void prepareScrollText(char[] text, int width) {
        // The fonts set here and by the 'b' and 's' escapes decide the widths used for wrapping;
        // 'b' passes -1 and so keeps the current colour.
        setFont(1, 2);
        scrollTop = 0;
        if (scrollLines != null) {
            scrollLines = null;
            textStyles = null;
            BattleHud.collectGarbage();
        }
        if (text != null) {
            // Up to 120 display lines fit, the size of both arrays.
            scrollLines = new char[120][];
            textStyles = new byte[120];
            scrollLineCount = 0;
            int pos = 0;
            int length = text.length;
            scrollLineCount = 0;
            StringBuffer buffer = new StringBuffer();
            while (pos < length) {
                char ch = text[pos];
                int next = pos + 1;
                boolean endLine;
                if (next != length) {
                    endLine = false;
                } else {
                    endLine = true;
                }
                if (ch == '\\') {
                    pos = next + 1;
                    // Escapes: 'b', 's', 'y', 'u', 'l', 'r' and 'c' add their bit to the current
                    // line's style. 'n' ends the line. 'e', 't' and 'v' insert the MIDlet vendor,
                    // name or version as a line of their own.
                    switch (text[next]) {
                        case 'b':
                            setFont(0, -1);
                            textStyles[scrollLineCount]++;
                            break;
                        case 'c':
                            textStyles[scrollLineCount] += 64;
                            break;
                        case 'e': {
                            char[] value = instance.midlet.getAppProperty("MIDlet-Vendor").toCharArray();
                            scrollLines[scrollLineCount] = new char[value.length];
                            System.arraycopy(value, 0, scrollLines[scrollLineCount], 0, value.length);
                            scrollLineCount++;
                            break;
                        }
                        case 'l':
                            textStyles[scrollLineCount] += 16;
                            break;
                        case 'n':
                            endLine = true;
                            break;
                        case 'r':
                            textStyles[scrollLineCount] += 32;
                            break;
                        case 's':
                            setFont(1, -1);
                            textStyles[scrollLineCount] += 2;
                            break;
                        case 't': {
                            char[] value = instance.midlet.getAppProperty("MIDlet-Name").toCharArray();
                            scrollLines[scrollLineCount] = new char[value.length];
                            System.arraycopy(value, 0, scrollLines[scrollLineCount], 0, value.length);
                            scrollLineCount++;
                            break;
                        }
                        case 'u':
                            textStyles[scrollLineCount] += 8;
                            break;
                        case 'v': {
                            char[] value = instance.midlet.getAppProperty("MIDlet-Version").toCharArray();
                            scrollLines[scrollLineCount] = new char[value.length];
                            System.arraycopy(value, 0, scrollLines[scrollLineCount], 0, value.length);
                            scrollLineCount++;
                            break;
                        }
                        case 'y':
                            textStyles[scrollLineCount] += 4;
                            break;
                        default:
                            break;
                    }
                } else {
                    pos = next;
                    buffer.append(ch);
                }
                // A finished line is wrapped into slot 0; if it needs several lines, each becomes
                // its own entry, and the style byte stays on the first of them.
                if (endLine) {
                    scrollLines[scrollLineCount] = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), scrollLines[scrollLineCount], 0);
                    buffer.delete(0, buffer.length());
                    int lines = instance.wrapTextInto(scrollLines[scrollLineCount], width, 0);
                    if (lines > 1) {
                        int i = 0;
                        scrollLines[scrollLineCount] = null;
                        for (; i < lines; i++) {
                            scrollLines[scrollLineCount] = new char[instance.wrappedLines[0][i].length];
                            System.arraycopy(instance.wrappedLines[0][i], 0, scrollLines[scrollLineCount], 0, instance.wrappedLines[0][i].length);
                            scrollLineCount++;
                        }
                        continue;
                    }
                    scrollLineCount++;
                }
            }
            // Lines that fit between y 51 and the bottom margin. Example: screenHeight 320 with
            // lineHeight 11 gives (320 - 21 - 51) / 11 = 22.
            visibleLines = (screenHeight - (10 + lineHeight) - 51) / lineHeight;
        }
    }

    /**
     * Draws the gauge band and a row of frame 35 tiles every 13 pixels, from 14 pixels above y to
     * 6 pixels below the band.
     */
    public final void drawBanner(Graphics graphics, int y, int height) {
        clipToScreen(graphics);
        int x = 0;
        BattleHud.drawGauge(graphics, -1, y, screenWidth + 3, height, halfWidth, stepCounter);
        int bottom = y + height + 6;
        int top = y - 15 + 1;
        Image image = Entity.getImage(62);
        if (35 <= frameTable.length) {
            for (; x < screenWidth; x += 13) {
                drawFrame(graphics, image, x, top, frameTable[35], 0);
                drawFrame(graphics, image, x, bottom, frameTable[35], 0);
            }
        }
    }

    /**
     * Draws the versus screen, with each part entering over the first steps. The spinner slides
     * left 8 pixels a step from 60 past the right edge, and the banner drops 8 a step to y 16.
     * Each bar enters 32 pixels a step, starting 64 pixels further left than the bar before it.
     * The text rows appear from step 17, two steps apart.
     */
    public final void drawVersusScreen(Graphics graphics) {
        fillScreen(graphics, 10539263);
        int spotX = screenWidth;
        int slide = spotX + 60 - stepCounter * 8;
        if (slide >= spotX) {
            spotX = slide;
        }
        graphics.setColor(14216447);
        BattleHud.drawSpinner(graphics, spotX - 30, halfHeight, 60, stepCounter);
        int bannerY = -30 + stepCounter * 8;
        if (bannerY > 16) {
            bannerY = 16;
        }
        int row = 0;
        drawBanner(graphics, bannerY, 30);
        setFont(0, 2);
        drawText(graphics, textTable[67 + selectedLevel * 5], halfWidth - 3, bannerY + (30 - glyphHeight + 1 >> 1), 17);
        int rows = BattleHud.panelBounds.length >> 1;
        while (row < rows) {
            int index = row << 1;
            // Example: row 0 starts at -128 and moves right 32 pixels a step until it reaches its
            // x in panelBounds, so it arrives after about 4 steps plus that x / 32.
            int barX = -(row + 2 << 6) + (stepCounter << 5);
            if (barX > BattleHud.panelBounds[index]) {
                barX = BattleHud.panelBounds[index];
            }
            int barY = BattleHud.panelBounds[index + 1];
            int style;
            if (row >= 4) {
                style = 2;
            } else {
                style = 0;
            }
            row++;
            BattleHud.drawHeaderBar(graphics, barX, barY, style, false);
        }
        if (stepCounter > 16) {
            drawTwoColumns(graphics, BattleHud.panelBounds[1], textTable[63], textTable[68 + selectedLevel * 5]);
        }
        if (stepCounter > 18) {
            drawTwoColumns(graphics, BattleHud.panelBounds[3], textTable[64], textTable[69 + selectedLevel * 5]);
        }
        if (stepCounter > 20) {
            drawTwoColumns(graphics, BattleHud.panelBounds[5], textTable[65], null);
        }
        if (stepCounter > 22) {
            drawTwoColumns(graphics, BattleHud.panelBounds[5] + 14, null, textTable[70 + selectedLevel * 5]);
        }
        if (stepCounter > 24) {
            drawTwoColumns(graphics, BattleHud.panelBounds[7], textTable[66], null);
        }
        int tier = getOpponentTier();
        if (56 + tier <= frameTable.length) {
            // The opponent's tier frame is drawn with BOTTOM|RIGHT at the sliding spinner x and y
            // 300.
            drawFrame(graphics, Entity.images[69], spotX, 300, frameTable[56 + tier], 40);
        }
        setFont(1, 2);
        int lineY = BattleHud.panelBounds[7] + 14;
        for (int i = 0; i < lineCounts[0]; i++) {
            // The lines of the wrapped level text appear one every two steps from step 27, 10
            // pixels apart.
            if (stepCounter > 26 + (i << 1)) {
                drawText(graphics, wrappedLines[0][i], 2, lineY, 0);
            }
            lineY += 10;
        }
    }

    public final void paint(Graphics graphics) {
        switch (currentState) {
            case -28:
            case 26:
                break;
            case 0:
                // The first paint only measures the screen; update() state 0 waits for the size
                // this sets.
                graphics.setClip(0, 0, 1, 1);
                graphics.drawLine(2, 2, 2, 3);
                sizeChanged(getWidth(), getHeight());
                break;
            case 1:
                menu.drawMenu(graphics, 90, -1);
                drawSoftKeys(graphics, 1, -1);
                if (menu.phase == 1) {
                    drawSoftKeys(graphics, -1, 2);
                    setFont(0, 8);
                    int y = screenHeight - (lineHeight << 2);
                    if (!countdownPaused) {
                        drawWrappedLines(graphics, y, 0, 17);
                        int countdownY = y + lineCounts[0] * lineHeight;
                        // The seconds shown are derived from the 120-step countdown: subState 60
                        // gives 1 + 60 / 12 = 6. Values outside 1 to 10 are shown as 1.
                        int seconds = 1 + (120 - subState) / 12;
                        if (seconds > 10 || seconds < 1) {
                            seconds = 1;
                        }
                        drawText(graphics, ("" + seconds).toCharArray(), halfWidth, countdownY, 17);
                        drawWrappedLines(graphics, countdownY + lineHeight, 1, 17);
                        break;
                    }
                    drawWrappedLines(graphics, y, 2, 17);
                    break;
                }
                if (menu.phase == 4) {
                    drawSoftKeys(graphics, -1, 2);
                }
                break;
            case 3: {
                fillScreen(graphics, 16777215);
                if (subState == 2) {
                    BattleHud.drawColorBands(graphics, 0, 0, screenWidth, screenHeight, halfWidth, 0, 60, 1, 0);
                }
                drawImageOrDot(graphics, splash.image, halfWidth, halfHeight, 3);
                setFont(0, 8);
                drawWrappedLines(graphics, screenHeight - (lineCounts[0] + 1) * lineHeight, 0, 17);
                break;
            }
            case 4:
            case 9: {
                int right;
                // Menu pages in phases 16, 17 and 19 have their right edge stopped at the margin.
                if (menu.phase != 19 && menu.phase != 17 && menu.phase != 16) {
                    right = -1;
                } else {
                    right = screenWidth - margin;
                }
                menu.drawMenu(graphics, 70, right);
                if (menu.phase == 21) {
                    setFont(1, 2);
                    drawWrappedLines(graphics, screenHeight - (lineHeight * lineCounts[0] + frameTable[1][2]), 0, 17);
                }
                if (!BattleHud.drawPanelKeys(graphics)) {
                    int left;
                    // The left soft key is hidden when the selected item's fourth flag is 1.
                    if (menu.itemFlags[menu.itemIndex(menu.phase, menu.selection) * 4 + 3] == 1) {
                        left = -1;
                    } else {
                        left = 1;
                    }
                    drawSoftKeys(graphics, left, 2);
                }
                break;
            }
            case 5: {
                drawVersusScreen(graphics);
                int right;
                if (returnToCareer) {
                    right = -1;
                } else {
                    right = 2;
                }
                drawSoftKeys(graphics, 1, right);
                break;
            }
            case 6:
                drawGameScene(graphics);
                BattleHud.drawModeLabel(graphics);
                BattleHud.drawFadeStripes(graphics, fadeStripeWidth);
                break;
            case 7:
                drawGameScene(graphics);
                BattleHud.drawStatusLabel(graphics);
                BattleHud.drawFadeStripes(graphics, fadeStripeWidth);
                break;
            case 8:
                drawGameScene(graphics);
                menu.drawPopup(graphics, halfWidth, 50);
                drawSoftKeys(graphics, 1, 2);
                if (nextState == 60) {
                    setFont(1, 2);
                }
                break;
            case 15:
                // Mode 3 and mode 5 draw their own panels; modes 0 and 2 draw the animated results
                // table below.
                if (gameMode != 0 && gameMode != 2) {
                    if (gameMode != 3) {
                        if (gameMode == 5) {
                            BattleHud.drawHeaderPanel(graphics);
                        }
                    } else {
                        BattleHud.drawStatsPanel(graphics);
                    }
                } else {
                    fillScreen(graphics, 10539263);
                    graphics.setColor(14216447);
                    BattleHud.drawSpinner(graphics, halfWidth, halfHeight, 60, stepCounter);
                    int bannerY = -30 + stepCounter * 8;
                    if (bannerY > 16) {
                        bannerY = 16;
                    }
                    clipToScreen(graphics);
                    drawBanner(graphics, bannerY, 15);
                    setFont(0, 8);
                    int row = 0;
                    drawText(graphics, textTable[matchResult == 0 ? 289 : 288], halfWidth, bannerY + 1, 17);
                    setFont(0, 2);
                    int rows = BattleHud.resultRowPercents.length;
                    for (; row < rows; row++) {
                        int barX = -(row + 2 << 6) + (stepCounter << 5);
                        if (barX > screenWidth * 81 / 100) {
                            barX = screenWidth * 81 / 100;
                        }
                        BattleHud.drawHeaderBar(graphics, barX, BattleHud.resultRowPercents[row] * screenHeight / 100, 0, true);
                    }
                    if (stepCounter > 16 && gameMode != 5) {
                        char suffix = ' ';
                        int streak = 0;
                        if (gameMode != 2) {
                            if (gameMode == 0 || gameMode == 3) {
                                streak = arcadeStreak;
                            }
                        } else {
                            streak = careerStreak;
                        }
                        // A positive streak gets the win suffix (first character of text 356); a
                        // negative one is shown as a positive count with the loss suffix (text
                        // 357).
                        if (streak <= 0) {
                            if (streak < 0) {
                                streak *= -1;
                                suffix = textTable[357][0];
                            }
                        } else {
                            suffix = textTable[356][0];
                        }
                        drawThreeColumns(graphics, BattleHud.resultRowPercents[0] * screenHeight / 100, textTable[305], null,
                                (" " + streak + "" + suffix).toCharArray());
                    }
                    // Each row's points use a multiplier of 0 when roundScore is 0, so a scoreless
                    // match shows zero points. Accuracy: 6 hits in 8 attempts gives 75%, shown as
                    // 750 points.
                    int attempts = attackAttempts + comboAttempts + specialAttempts;
                    int accuracy = 0;
                    if (attempts > 0) {
                        accuracy = (attackHits + comboHits + specialHits) * 100 / attempts;
                    }
                    if (stepCounter > 18) {
                        int multiplier;
                        if (roundScore == 0) {
                            multiplier = 0;
                        } else {
                            multiplier = 10;
                        }
                        drawThreeColumns(graphics, BattleHud.resultRowPercents[1] * screenHeight / 100, textTable[160],
                                ("" + accuracy + "%").toCharArray(), ("" + accuracy * multiplier).toCharArray());
                    }
                    if (stepCounter > 20) {
                        int multiplier;
                        if (roundScore == 0) {
                            multiplier = 0;
                        } else {
                            multiplier = 5;
                        }
                        drawThreeColumns(graphics, BattleHud.resultRowPercents[2] * screenHeight / 100, textTable[161],
                                ("" + attackHits).toCharArray(), ("" + attackHits * multiplier).toCharArray());
                    }
                    if (stepCounter > 22) {
                        int multiplier;
                        if (roundScore == 0) {
                            multiplier = 0;
                        } else {
                            multiplier = 5;
                        }
                        drawThreeColumns(graphics, BattleHud.resultRowPercents[3] * screenHeight / 100, textTable[162],
                                ("" + comboHits).toCharArray(), ("" + comboHits * multiplier).toCharArray());
                    }
                    if (stepCounter > 24) {
                        int multiplier;
                        if (roundScore == 0) {
                            multiplier = 0;
                        } else {
                            multiplier = 100;
                        }
                        drawThreeColumns(graphics, BattleHud.resultRowPercents[4] * screenHeight / 100, textTable[163],
                                ("" + specialHits).toCharArray(), ("" + specialHits * multiplier).toCharArray());
                    }
                    if (stepCounter > 24 && gameMode != 5) {
                        // The health row shows the remaining health as a percentage of full health
                        // over every round played, scored at 10 points per percent.
                        int healthPercent = healthRemaining * 100 / (player.maxHealth * roundsPlayed);
                        int multiplier;
                        if (roundScore != 0) {
                            multiplier = 10;
                        } else {
                            multiplier = 0;
                        }
                        drawThreeColumns(graphics, BattleHud.resultRowPercents[5] * screenHeight / 100, textTable[164],
                                ("" + healthPercent).toCharArray(), ("" + healthPercent * multiplier).toCharArray());
                    }
                    if (stepCounter > 26 && gameMode != 5) {
                        int time = timeTicks / 12;
                        int multiplier;
                        if (roundScore == 0) {
                            multiplier = 0;
                        } else {
                            multiplier = 10;
                        }
                        drawThreeColumns(graphics, BattleHud.resultRowPercents[6] * screenHeight / 100, textTable[166],
                                ("" + time).toCharArray(), ("" + time * multiplier).toCharArray());
                    }
                    if (stepCounter > 28) {
                        drawThreeColumns(graphics, BattleHud.resultRowPercents[7] * screenHeight / 100, textTable[168], null,
                                (" " + roundScore).toCharArray());
                    }
                }
                drawSoftKeys(graphics, 1, -1);
                break;
            case 16:
                fillScreen(graphics, 0);
                menu.drawMenu(graphics, 70, -1);
                drawSoftKeys(graphics, 1, -1);
                break;
            case 18:
                BattleHud.drawUnlockPanel(graphics);
                drawSoftKeys(graphics, 1, -1);
                break;
            case 20: {
                fillScreen(graphics, 10539263);
                int barY = screenHeight * 19 / 20;
                int innerY = barY + 1;
                int width = panelWidth;
                int barHeight = screenHeight / 25;
                int barX = screenWidth - width >> 1;
                int innerX = barX + 1;
                int innerHeight = barHeight - 2;
                int innerWidth = width - 2 - 2;
                graphics.setColor(15631909);
                graphics.fillRect(barX, barY, width, barHeight);
                // Example: panelWidth 192 gives an inner width of 188; with loadTotal 22 each step
                // is 8 pixels, so loadStep 5 fills 40. When loading is done (-1), the bar keeps
                // its full inner width.
                int stepWidth = innerWidth / loadTotal;
                int base = loadBase * stepWidth;
                if (loadStep != -1) {
                    innerWidth = base + loadStep * stepWidth;
                }
                graphics.setColor(16770360);
                graphics.fillRect(innerX, innerY, innerWidth, innerHeight);
                break;
            }
            case 21:
            case 24:
            case 105:
            // Match loading, the reload after versus and the round start screen share this screen.
            // In state 110 (or when subState is -1) the bar is drawn full, and only state 110
            // shows the start prompt under it.
            case 110: {
                fillScreen(graphics, 10539263);
                int bannerY = screenHeight - 30 >> 1;
                drawBanner(graphics, bannerY, 30);
                setFont(0, 2);
                int textWidth = drawText(graphics, textTable[355], halfWidth, bannerY, 17);
                Image image = Entity.images[62];
                if (image != null) {
                    int left = halfWidth - (textWidth >> 1);
                    int right = halfWidth + (textWidth >> 1);
                    drawFrame(graphics, image, left, bannerY, frameTable[37], 24);
                    drawFrame(graphics, image, right, bannerY, frameTable[38], 20);
                }
                clipToScreen(graphics);
                int width = panelWidth;
                int barHeight = screenHeight / 25;
                int barX = screenWidth - width >> 1;
                int innerX = barX + 1;
                graphics.setColor(238, 134, 37);
                int barY = bannerY + 15;
                int innerY = barY + 1;
                graphics.fillRect(barX, barY, width, barHeight);
                int innerWidth = width - 2 - 2;
                int stepWidth = innerWidth / loadTotal;
                int progress = loadBase * stepWidth + subState * stepWidth;
                barHeight -= 2;
                if (progress <= innerWidth && subState != -1 && currentState != 110) {
                    innerWidth = progress;
                }
                graphics.setColor(255, 229, 56);
                graphics.fillRect(innerX, innerY, innerWidth, barHeight);
                if (currentState == 110) {
                    setFont(0, 8);
                    drawWrappedLines(graphics, screenHeight - (lineCounts[0] + 1) * lineHeight, 0, 17);
                }
                break;
            }
            case 23: {
                fillScreen(graphics, 10539263);
                drawBanner(graphics, 16, 15);
                setFont(0, 2);
                drawText(graphics, titleText, halfWidth, 16, 17);
                int line = scrollTop;
                scrollColor = 2;
                int x = 9;
                int y = 51;
                int i = 0;
                scrollFont = 1;
                setFont(1, 8);
                int align = 4;
                // Replay the styles of the lines scrolled out of view.
                for (; i < scrollTop; i++) {
                    byte style = textStyles[i];
                    int newAlign = styleAlign(style);
                    if (newAlign != -1) {
                        align = newAlign;
                        x = anchorX(newAlign);
                    }
                    int font = styleFont(style);
                    if (font != -1) {
                        scrollFont = font;
                    }
                    int color = styleColor(style);
                    if (color != -1) {
                        scrollColor = color;
                    }
                }
                setFont(scrollFont, scrollColor);
                for (; y < screenHeight - (10 + lineHeight) && line < scrollLineCount; line++, y += lineHeight) {
                    // A style byte of 0 keeps the current style; setFont is given -1 for a part
                    // that is not set, so only that part changes.
                    if (textStyles[line] != 0) {
                        int color = styleColor(textStyles[line]);
                        int font = styleFont(textStyles[line]);
                        if (font != -1 || color != -1) {
                            setFont(font, color);
                        }
                        int newAlign = styleAlign(textStyles[line]);
                        if (newAlign != -1) {
                            x = anchorX(newAlign);
                            align = newAlign;
                        }
                    }
                    drawText(graphics, scrollLines[line], x, y, 0x10 | align);
                }
                boolean canScrollUp;
                if (scrollTop > 0) {
                    canScrollUp = true;
                } else {
                    canScrollUp = false;
                }
                boolean canScrollDown;
                if (scrollTop < scrollLineCount - visibleLines) {
                    canScrollDown = true;
                } else {
                    canScrollDown = false;
                }
                BattleHud.drawBlinkArrows(graphics, screenWidth - 5 - 3, 66, screenHeight * 8 / 10 - 51 - 7, stepCounter, canScrollUp, canScrollDown);
                drawSoftKeys(graphics, -1, 2);
                break;
            }
            case 60:
                drawGameScene(graphics);
                drawSoftKeys(graphics, -1, 0);
                break;
            case 107: {
                boolean highlighted = false;
                fillScreen(graphics, 10539263);
                drawBanner(graphics, 16, 15);
                setFont(0, 2);
                drawText(graphics, textTable[24], halfWidth, 16, 17);
                int y = 60;
                int color;
                // When a new score was just entered, the other rows use colour 8, and the new row
                // is highlighted in colour 2.
                if (highScoreRank != -1) {
                    color = 8;
                } else {
                    color = 2;
                }
                setFont(1, color);
                int rank = 0;
                while (rank < 5) {
                    if (rank != highScoreRank) {
                        if (highlighted) {
                            highlighted = false;
                            setFont(1, color);
                        }
                    } else {
                        highlighted = true;
                        setFont(1, 2);
                    }
                    // The rank number is drawn as the characters '1' to '5'.
                    drawChar(graphics, (char) (49 + rank), 5, y, 20);
                    drawText(graphics, textTable[367 + highScores[rank * 2 + 0]], halfWidth, y, 17);
                    int score = highScores[rank * 2 + 1];
                    rank++;
                    int digits = countDigits(score);
                    // The score digits are written into scoreDigits and drawn right-aligned 5
                    // pixels from the right edge.
                    formatNumber(scoreDigits, 0, score, digits, true);
                    drawTextRun(graphics, scoreDigits, digits, screenWidth - 5, y, 24);
                    y += lineHeight;
                }
                drawSoftKeys(graphics, -1, 2);
                break;
            }
            case 122: {
                fillScreen(graphics, 10539263);
                setFont(0, 2);
                drawWrappedLines(graphics, halfHeight, 0, 17);
                drawSoftKeys(graphics, 1, -1);
                break;
            }
            default:
                BattleHud.drawScreen(graphics, currentState);
                break;
        }
        if (showFps) {
            // Digits go into cells 5 to 8 of fpsText, which is drawn in the bottom-right corner.
            formatNumber(fpsText, 5, Pillowfight.fps, 4, false);
            setFont(1, 2);
            drawText(graphics, fpsText, screenWidth, screenHeight, 40);
        }
        if (debugEnabled) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0, 0, 0);
            graphics.drawString("deleteRMS", 5, 5, 20);
        }
    }

    // Each int packs eight 4-bit tile columns.
    public final void drawFirstStage(Graphics graphics) {
        graphics.setColor(2758681);
        graphics.fillRect(0, 0, screenWidth, 8);
        graphics.setColor(3152401);
        graphics.fillRect(0, screenHeight - 8 - 20, screenWidth, screenHeight - 8 - 20);
        graphics.setColor(6368808);
        int y = 8;
        graphics.fillRect(0, 188, screenWidth, screenHeight - 188 - 8 - 20);
        Image image = Entity.getImage(59);
        int layer = 0;
        // Draws the three tile rows of the first stage; each row's nibble minus 1, times 30, gives
        // the source x in image 59. The third row sits 60 pixels lower than the other two.
        while (layer < BattleHud.stageRowCounts[0]) {
            int x = 0;
            int tiles = 7763574;
            if (layer != 0) {
                if (layer != 1) {
                    if (layer == 2) {
                        y += 60;
                        tiles = 4539476;
                    }
                } else {
                    tiles = 2302514;
                }
            } else {
                tiles = 1577345;
            }
            // One strip is eight 30-pixel tiles, 240 pixels wide; when the offset is negative,
            // drawing starts 240 pixels to the right, so the strip still begins on the screen.
            int scroll = (backgroundScroll + player.scrollX) % 240;
            boolean wrapped = false;
            if (scroll < 0) {
                x = 240;
            }
            for (int i = 0; i < 8; i++) {
                drawClipped(graphics, image, x + scroll, y, ((tiles >> (i << 2) & 0xf) - 1) * 30, 0, 30, 30, 0);
                x += 30;
                // Once the strip passes the right edge, x falls by 270 (one tile advance plus one
                // strip) and i steps back. The tile just drawn is drawn again one strip further
                // left, filling the gap at the left edge. Example: offset 10 draws tile 7 again
                // from -20 to 10.
                if (x + scroll > screenWidth && !wrapped) {
                    wrapped = true;
                    x -= 270;
                    i--;
                }
            }
            layer++;
            y += 30;
        }
        clipToScreen(graphics);
        graphics.setColor(7224379);
        graphics.fillRect(0, 68, screenWidth, 60);
        graphics.setColor(5846071);
        graphics.fillRect(0, 68, screenWidth, 4);
        BattleHud.drawFirstStageSprites(graphics);
    }

    /**
     * Draws the third stage: each row's nibbles index 30-pixel tiles of image 58 directly, and the
     * rows are laid out and wrapped as in drawFirstStage.
     */
    public static void drawThirdStage(Graphics graphics) {
        int row = 0;
        Image image = Entity.getImage(58);
        int y = 0;
        while (row < BattleHud.stageRowCounts[1]) {
            int x = 0;
            int scroll = (backgroundScroll + instance.player.scrollX) % 240;
            boolean wrapped = false;
            if (scroll < 0) {
                x = 240;
            }
            int tiles = BattleHud.thirdStageTiles[row];
            for (int i = 0; i < 8; i++) {
                drawClipped(graphics, image, x + scroll, y, (tiles >> (i << 2) & 0xf) * 30, 0, 30, 30, 20);
                x += 30;
                if (x + scroll > screenWidth && !wrapped) {
                    i--;
                    x -= 270;
                    wrapped = true;
                }
            }
            row++;
            y += 30;
        }
        BattleHud.drawThirdStageSprites(graphics);
    }

    /**
     * Draws the second stage from image 72 in the same way, starting 5 pixels above the top of the
     * screen and reading BattleHud.secondStageTiles.
     */
    public static void drawSecondStage(Graphics graphics) {
        Image image = Entity.getImage(72);
        int y = -5;
        int row = 0;
        while (row < BattleHud.stageRowCounts[1]) {
            int x = 0;
            boolean wrapped = false;
            int scroll = (backgroundScroll + instance.player.scrollX) % 240;
            if (scroll < 0) {
                x = 240;
            }
            int tiles = BattleHud.secondStageTiles[row];
            for (int i = 0; i < 8; i++) {
                drawClipped(graphics, image, x + scroll, y, (tiles >> (i << 2) & 0xf) * 30, 0, 30, 30, 0);
                x += 30;
                if (x + scroll > screenWidth && !wrapped) {
                    x -= 270;
                    wrapped = true;
                    i--;
                }
            }
            y += 30;
            row++;
        }
        BattleHud.drawSecondStageSprites(graphics);
    }
}
