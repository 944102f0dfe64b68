/*
 * Holds the fight screen's shared state as static fields and does four jobs: drawing the battle
 * HUD and the scrolling stage backgrounds, drawing the menu-side panels, routing key input and
 * menu commands, and tracking career progress, unlocks and online score submission.
 * PillowGameScreen drives it: the screen state number picks a branch in handleInput and
 * drawScreen, and most handlers change that state with enterState or setState, so the next frame
 * reads keys and draws from another branch. Fields such as menuState, actionMode, boardIndex and
 * subState carry multi-step flows across calls. Geometry uses 8.8 fixed point and a sine scaled to
 * about 100. Stage art wraps every 240 pixels with the background scroll, and names persist in a
 * two-record store read by loadSettings and written by saveRecords.
 */
package unnamed;

import com.iplay.pillowfight.Pillowfight;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Almost everything is static. The one instance, made by startGame or prepareLeaderboard, is
 * passed as the listener to the online dialog calls, and its instance methods (showText,
 * showNotice, showList, showMenu, selectItem and the hide calls) forward the answers to static
 * helpers.
 */
public final class BattleHud {
    private static final int[] accentColors;
    public static final int[] secondStageTiles;
    public static final int[] thirdStageTiles;
    public static final int[] blueShades;
    public static final int[] yellowShades;
    public static final int[] greenShades;
    /**
     * Rows in the order pink, blue, yellow, green. The first three rows hold six shades but green
     * holds only three, so any code that indexes a row at 3 or above must not pick row 3.
     */
    public static final int[][] shadeSets;
    /**
     * One shared generator. randomInt reduces its output, so every random choice in the HUD,
     * effects and reward picking draws from the same sequence.
     */
    public static final Random random;
    public static final int[] stageRowCounts;
    public static final int fixedHalf;
    public static final int[] pinkShades;
    public static final int[] panelBounds;
    public static final int[] resultRowPercents;
    private static boolean screenDirty;
    private static boolean firstRun;
    private static int scrollOffset;
    private static int scrollTarget;
    private static int paddingX;
    private static int scrollSpeed;
    private static int paddingY;
    private static int pageIndex;
    private static boolean showHints;
    /**
     * Reward slots of the current survival tier: -1 means free and 1 means used. There are five
     * entries so tiers 1 to 3 fit, and tier 0 uses only the first three. The state 24 handler
     * marks, resets and scans them.
     */
    private static int[] slotIds;
    public static String noticeTitle;
    public static boolean soundOn;
    public static int highlightIndex;
    /**
     * Effect pool that the static effect helpers forward to. createEffects must run before any
     * start, end, paint or tick call, because each one dereferences it directly.
     */
    public static Entity effects;
    /**
     * Fallback labels for the language menu. getString reads them only while no text table is
     * loaded: entry 0 is the heading and entries 1 to 5 are the language names that items 1 to 5
     * ask for through text ids -2 to -6.
     */
    public static char[][] languageNames;
    public static String noticeText;
    public static boolean musicOn;
    public static int menuPage;
    /**
     * Edit buffer of the name-entry screen: 15 cells padded with spaces, shared by both fields.
     * When a field is stored, its text runs up to the first space, so a space typed in the middle
     * cuts the stored text there.
     */
    public static char[] nameBuffer;
    public static int marginBottom;
    public static boolean tutorialOn;
    public static int countdown;
    public static boolean autoSaveOn;
    public static int decorWidth;
    public static boolean skipRetry;
    public static int pendingLevel;
    public static int[] defaultHighScores;
    public static int animFrame;
    /**
     * Career level reached so far. setupLevelMenu opens the menu levels below it, and both
     * cheatAdvance and advanceLevel only ever raise it, rebuilding the level menu when they do.
     */
    public static int highestLevel;
    public static String rewardsTitle;
    public static boolean rewardsShown;
    /**
     * Board titles indexed by boardIndex: 0 is the global board and 1 the survival board, the same
     * names that commands 26 and 27 request. showResult sends the score with the title at
     * boardIndex.
     */
    public static String[] leaderboardNames;
    public static byte languageIndex;
    // Set when the JAD forces language 0.
    public static boolean forceDefaultLanguage;
    // The profile name, saved with a length byte.
    public static char[] profileName;
    public static char[] singleChar;
    // Multi-tap letters for the keys 2 to 9
    public static char[][] multitapKeys;
    /**
     * First level of each tier. restoreState maps levelTier back to a level through this table,
     * and the bounds 3, 8, 13 and 18 are the same ones tierFor tests, so the two must change
     * together.
     */
    public static byte[] tierThresholds;
    public static int[] fontGlyphHeights = {16, 11, 27};
    public static BattleHud instance;
    public static char[] promptText;
    public static boolean vibrationOn;
    public static int marginTop;
    public static boolean hintsOn;
    public static boolean entryConfirmed;
    public static int decorCount;
    public static boolean simpleNotice;
    public static int progressStage;
    public static int selectedRow;
    // Frame indices (offset by 43 in the frame table) of the sprites in the scrolling row
    public static int[] decorTypes;
    public static boolean scoreSubmitted;
    public static boolean entryActive;
    public static int selectedColumn;
    /**
     * Two-state bob flag per sprite, 0 or 1, toggled by animateDecor. drawScrollingSprites draws
     * entries holding 0 two pixels lower than entries holding 1.
     */
    public static int[] decorFlips;
    public static int pendingMode;
    /**
     * An option edit in progress. applyOption writes editValue and editExtra to the primary option
     * when editTarget is 0, and writes editValue alone to the secondary option otherwise; -1 marks
     * no edit.
     */
    public static int editTarget;
    public static int editValue;
    public static int editExtra;
    public static int noticeStep;
    /**
     * Which field the name entry is editing: 0 is the name, with up to 15 cells, and 1 is the
     * second field, with up to 10 cells. advanceCursor and the screen 77 drawing both branch on
     * it.
     */
    public static int entryMode;
    public static int entryLength;
    /**
     * Multi-tap state. cursorIndex is the cell being written, lastKey is the key whose letter is
     * still pending (-1000 for none), tapIndex is that letter's position in multitapKeys, and
     * keyTimer counts calls since the last tap so a pause can commit the letter.
     */
    public static int cursorIndex;
    public static int keyTimer;
    public static int tapIndex;
    public static int lastKey;
    /**
     * Colour rows (pink, blue, yellow, green), read by drawBox, drawColorBands, the damage meters,
     * the position-scale ticks and the hit effects.
     */
    // Colour table; row 2 colours the ticks of the position scale.
    public static final int[][] palette;
    private static boolean menuActive;
    private static int cycleCount;
    private static int frameDelay;
    private static boolean needsRedraw;
    public static String playerName;           // "" if not set
    /**
     * Title line that the status screens 79, 104, 106 and 108 draw at the top. Every dialog sets
     * it before entering its state, so a stale title shows if one is entered without setting it.
     */
    public static char[] statusText;
    public static boolean fullHudRedraw;
    /**
     * Online client, made on demand by prepareLeaderboard or startGame. It is replaced with a
     * fresh one when the user backs out of the waiting screen, state 71.
     */
    public static ChallengeRecord dialog;
    public static String currentTitle;
    public static boolean canContinue;
    public static PillowGameScreen game;
    public static boolean catalogRequested;
    public static boolean dialogOpen;
    public static int currentLevel;
    public static int levelTier;
    /**
     * Which follow-up flow the mode screens run: 1 replays in mode 5, 2 steps through modes 6 to
     * 8, and 3 starts mode 3. advanceLevel also sets it to the new tier, so tiers 1 to 3 pick the
     * matching messages in showModeScreen.
     */
    public static int lastSelection;
    /**
     * Pending submission kept by promptScoreSubmit for showResult: boardIndex indexes
     * leaderboardNames, boardScore is the plain score, and pendingValue is a tier value that is
     * sent instead of the score whenever it is nonzero.
     */
    public static int boardIndex;
    public static int boardScore;
    public static int pendingValue;
    /**
     * 0 makes showResult open the waiting screen, state 71, after submitting; any other value only
     * refreshes the current screen.
     */
    public static int continueMode;
    public static int auxValue;
    public static final int[] bandColors;
    // Rounding offset added to 8.8 fixed-point coordinates.
    public static final int halfScale;
    public static final int[] dashPattern;
    /**
     * Animation state kept between draw calls. blinkPhase and blinkGrowing drive drawBlinkArrows,
     * and the spin and bob values drive the position marker in drawBattleStatus.
     */
    private static int blinkPhase;
    private static boolean blinkGrowing;
    public static String label;
    public static int gaugeColorStep;
    private static boolean bobGrowing;
    private static int spinAngle;
    private static int spinTimer;
    private static int bobOffset;
    private static int bobPeriod;
    /**
     * Per-bar redraw requests that drawHealthBars honours without a full HUD redraw. It reads
     * these flags but does not clear them, so whoever sets them must also reset them.
     */
    public static boolean leftHealthDirty;
    public static boolean rightHealthDirty;
    public static int bobTimer;
    public static boolean gaugeDirty;
    public static int markerX;
    public static boolean leftPowerDirty;
    public static int spinPeriod;
    public static boolean rightPowerDirty;
    public static char[] nameLabel;
    /**
     * Board answer kept for state 79 to list. showEntryDialog clears it first and keeps the board
     * only when the answer carries results, so a null here makes state 79 draw the scrolling text
     * instead.
     */
    public static Entity highScores;
    public static boolean confirmed;
    public static boolean cngMode;
    public static int itemCount;
    public static int pendingReward;
    /**
     * 0 without the operator service, or 1 or 2 for the two community codes loadSettings
     * recognises. buildGameMenu builds a different operator submenu for each, and only type 2 has
     * the second name field.
     */
    public static int inputType;
    public static int operatorTextBase;
    /**
     * Survival tier, from 0 to 3. It rises when every slot of the current tier is used and never
     * passes 3; tier t hands out opponent indices from tierThresholds[t] up to the next threshold
     * minus 1.
     */
    private static int rewardTier;
    /**
     * Which online request the dialogs are answering: 1 the operator list (command 30), 2 a board,
     * 3 a rank, 4 the boards list, 5 a tier submit, 6 a score submit, 7 a detailed notice, 8 a
     * name save. States 71 and 79 branch on it when back is pressed.
     */
    public static int menuState;
    public static byte[] levelOffsets;
    public static boolean hasText;
    public static boolean upperCase;
    /**
     * Which stored score a submission answer clears: 0 the one in boardIndex, 1 the global score,
     * 2 the survival score, and 3 the tier, after which it steps to 1 and the global score.
     */
    public static int actionMode;
	private static boolean boardRequested;
	private static int scrollLimit;
	private static int totalingRound;
	private static boolean redrawNeeded;
	public static boolean busy;
	/**
	 * One bit per challenge level won in mode 5. checkAchievement adds bits and unlocks item 109
	 * when levels 0 to 17 are all present.
	 */
	public static int collectedMask;
	public static int gaugeValue;
	public static boolean gaugeActive;
	public static int totalingStep;
	public static String titleText;
	public static String[] menuLabels;
	public static char[][] textLines;
	public static byte[] saveData;
	public static char[] digitBuffer;
	public static boolean initialized;
	public static int currentTier;
	public static int viewX;
	public static int viewY;
	public static int viewWidth;
	public static int viewHeight;
	public static int lineCount;
	public static int lineOffset;

    static {
        // No language chosen yet; command 0 stores the menu selection here.
        languageIndex = -1;
        secondStageTiles = new int[]{286331153, 572662306, 858993459, 1145324612, 1431655765, 1717986918, 2004318071, -2004318072,
                -1717986919, -1431655766};
        thirdStageTiles = new int[]{286331153, 572662306, 858993459, 1145324612, 1431655765, 1717986918, 2004318071, -2004318072,
                -1717986919, -1431655766};
        stageRowCounts = new int[]{10, 10};
        pinkShades = new int[]{16762854, 16747945, 16732282, 16721758, 16732282, 16747945};
        blueShades = new int[]{14216447, 8438015, 821247, 224982, 821247, 8438015};
        yellowShades = new int[]{16775320, 16770360, 16297275, 15631909, 16297275, 16770360};
        greenShades = new int[]{1440686, 513168, 306042};
        shadeSets = new int[][]{pinkShades, blueShades, yellowShades, greenShades};
        // palette and shadeSets are the same array object, so a change made through one name shows
        // through the other.
        palette = shadeSets;
        // The power gauge's colours; the blinking arrows read entries 0 to 4.
        bandColors = yellowShades;
        panelBounds = new int[]{100, 65, 120, 81, 140, 97, 172, 123, 172, 190};
        // Eight row positions as percentages of the screen height, one per row of drawStatsPanel
        // in order: the survival wins and bonus, accuracy, attack hits, combo hits, special hits,
        // average, best and total. A row's y is its percentage times screenHeight over 100.
        resultRowPercents = new int[]{23, 34, 41, 48, 55, 66, 73, 84};
        random = new Random();
        soundOn = true;
        musicOn = true;
        vibrationOn = true;
        hintsOn = true;
        tutorialOn = true;
        autoSaveOn = true;
        screenDirty = false;
        // fixedDiv(256, 512) shifts 256 to 65536 and divides by 512, giving 128, which is one half
        // in 8.8. Adding it before a >> 8 rounds to the nearest pixel instead of truncating.
        fixedHalf = fixedDiv(256, 512);
        halfScale = fixedHalf;
        // Only the length is read: one stripe colour step per palette shade.
        dashPattern = new int[6];
        showHints = true;
        paddingX = 8;
        marginTop = 8;
        marginBottom = 8;
        paddingY = 8;
        firstRun = true;
        decorWidth = 0;
        decorTypes = new int[10];
        decorFlips = new int[10];
        decorCount = 0;
        tierThresholds = new byte[]{0, 3, 8, 13, 18};
        singleChar = new char[1];
        progressStage = -1;
        selectedRow = 0;
        selectedColumn = -1;
        pendingLevel = -1;
        pendingMode = -1;
        menuState = -1;
        leaderboardNames = new String[]{new String("GLOBAL"), new String("Survival")};
        rewardsTitle = "Rewards";
        editTarget = -1;
        noticeStep = 0;
        entryMode = 0;
        simpleNotice = true;
        noticeTitle = "";
        noticeText = "";
        // Each row ends with its own digit, so cycling past the letters on a key yields that
        // digit. The rows for keys 7 and 9 hold four letters and the others three.
        multitapKeys = new char[][]{
            {'A', 'B', 'C', '2'},
            {'D', 'E', 'F', '3'},
            {'G', 'H', 'I', '4'},
            {'J', 'K', 'L', '5'},
            {'M', 'N', 'O', '6'},
            {'P', 'Q', 'R', 'S', '7'},
            {'T', 'U', 'V', '8'},
            {'W', 'X', 'Y', 'Z', '9'}
        };
        lastKey = 0;
        promptText = null;
        languageNames = new char[][]{
            "Language".toCharArray(),
            "English".toCharArray(),
            "Fran\u00e7ais".toCharArray(),
            "Italiano".toCharArray(),
            "Deutsch".toCharArray(),
            "Espa\u00f1ol".toCharArray()
        };
        slotIds = new int[]{-1, -1, -1, -1, -1};
        pageIndex = 0;
        accentColors = new int[]{9451347, 11026786, 3218210, 4928551};
        defaultHighScores = new int[]{1, 85000, 2, 60000, 3, 50000, 4, 25000, 5, 10000};
    }

    /**
     * Builds screen 19 from a heading item and 27 topic items: ids 87 to 113, skipping 102, plus
     * 124. Their text ids rise by three from 175, the same grouping collectItem and
     * drawUnlockPanel read. Each topic is defined with a last argument of 1, as the locked level
     * items are in buildMainMenu, and applyFlags opens them with setItemState 0.
     */
    public static void buildTopicMenu(Entity topicMenu) {
        topicMenu.defineItem(0, 15, -2, -1);
        topicMenu.defineItem(87, 175, -1, 31, 1);
        topicMenu.defineItem(88, 178, -1, 31, 1);
        topicMenu.defineItem(89, 181, -1, 31, 1);
        topicMenu.defineItem(90, 184, -1, 31, 1);
        topicMenu.defineItem(91, 187, -1, 31, 1);
        topicMenu.defineItem(92, 190, -1, 31, 1);
        topicMenu.defineItem(93, 193, -1, 31, 1);
        topicMenu.defineItem(94, 196, -1, 31, 1);
        topicMenu.defineItem(95, 199, -1, 31, 1);
        topicMenu.defineItem(96, 202, -1, 31, 1);
        topicMenu.defineItem(97, 205, -1, 31, 1);
        topicMenu.defineItem(98, 208, -1, 31, 1);
        topicMenu.defineItem(99, 211, -1, 31, 1);
        topicMenu.defineItem(100, 214, -1, 31, 1);
        topicMenu.defineItem(101, 217, -1, 31, 1);
        topicMenu.defineItem(103, 220, -1, 31, 1);
        topicMenu.defineItem(104, 223, -1, 31, 1);
        topicMenu.defineItem(105, 226, -1, 31, 1);
        topicMenu.defineItem(106, 229, -1, 31, 1);
        topicMenu.defineItem(107, 232, -1, 31, 1);
        topicMenu.defineItem(108, 235, -1, 31, 1);
        topicMenu.defineItem(109, 238, -1, 31, 1);
        topicMenu.defineItem(110, 241, -1, 31, 1);
        topicMenu.defineItem(111, 244, -1, 31, 1);
        topicMenu.defineItem(112, 247, -1, 31, 1);
        topicMenu.defineItem(113, 250, -1, 31, 1);
        topicMenu.defineItem(124, 253, -1, 31, 1);
        topicMenu.defineScreen(19, 388);
        topicMenu.addItem(0);
        topicMenu.addItem(87);
        topicMenu.addItem(88);
        topicMenu.addItem(89);
        topicMenu.addItem(90);
        topicMenu.addItem(91);
        topicMenu.addItem(92);
        topicMenu.addItem(93);
        topicMenu.addItem(94);
        topicMenu.addItem(95);
        topicMenu.addItem(96);
        topicMenu.addItem(97);
        topicMenu.addItem(98);
        topicMenu.addItem(99);
        topicMenu.addItem(100);
        topicMenu.addItem(101);
        topicMenu.addItem(103);
        topicMenu.addItem(104);
        topicMenu.addItem(105);
        topicMenu.addItem(106);
        topicMenu.addItem(107);
        topicMenu.addItem(108);
        topicMenu.addItem(109);
        topicMenu.addItem(110);
        topicMenu.addItem(111);
        topicMenu.addItem(112);
        topicMenu.addItem(113);
        topicMenu.addItem(124);
    }

    public static int getLayoutMode() {
        return 2;
    }

    // The HUD draws in full from the first frame of a match.
    public static void prepareArena() {
        fullHudRedraw = true;
    }

    public static void collectGarbage() {
        System.gc();
    }

    /**
     * The stage -1 hint waits in state 17, whose confirm shows text 257 and begins stage 0. Power
     * gain is switched off (progressRate 0) and progressFull is cleared, so addProgress can
     * announce full power exactly once later. The opponent gets fixed blockChance and cooldown
     * values for the lesson.
     */
    public static void startTutorial() {
        PillowGameScreen.setFont(1, 2);
        showTutorialHint(-1, PillowGameScreen.textTable[256], 0);
        PillowGameScreen.instance.progressRate = 0;
        PillowGameScreen.instance.progressFull = false;
        PillowGameScreen.instance.opponent.blockChance = 10;
        PillowGameScreen.instance.opponent.cooldown = 100;
    }

    /**
     * Shared layout of states 72 and 76: a fixed banner with text 334 and line set 0 centred on
     * the half height. A rightKey of -1 hides the right soft key, as state 76 uses, because only
     * confirm acts there.
     */
    private static void drawTitleScreen(Graphics graphics, int rightKey) {
        PillowGameScreen.fillScreen(graphics, 10539263);
        game.drawBanner(graphics, 16, 15);
        PillowGameScreen.setFont(0, 8);
        PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[334], PillowGameScreen.halfWidth, 16, 17);
        game.drawWrappedLines(graphics, PillowGameScreen.halfHeight, 0, 17);
        PillowGameScreen.clipToScreen(graphics);
        PillowGameScreen.drawSoftKeys(graphics, 1, rightKey);
    }

    /**
     * Callback for a successful answer. id is used as the place appended to the text when one is
     * shown.
     */
    public final void showText(int id, String text) {
        showText(id, text, true);
    }

    /**
     * Stores the stage and success count before the text opens, so the key filter and hit counting
     * work under the new stage as soon as play resumes.
     */
    private static void showTutorialHint(int tutorialStage, char[] text, int stageSuccesses) {
        PillowGameScreen.instance.tutorialStage = tutorialStage;
        PillowGameScreen.instance.stageSuccesses = stageSuccesses;
        PillowGameScreen.instance.wrapText(text, PillowGameScreen.panelWidth);
        enterTextState();
    }

    /**
     * Returns the handle from the effect pool; endEffect takes it to stop that effect early.
     */
    public static final int startEffect(Entity target, int colour, int steps) {
        return effects.startEffect(target, colour, steps);
    }

    private static void startLargeEffect(Entity target, int colour, int steps) {
        effects.startLargeEffect(target, colour, steps);
    }

    /**
     * Approximates a pie slice with one triangle: the centre of the size-by-size box plus the two
     * points on its circle at angle and angle + sweep. sin and sinShifted return about ±100, so
     * offsets are radius times that value over 100. With size 20 and angle 0, sin(-90) is -100, so
     * the first point lands 10 px right of the centre; 90 degrees points up the screen.
     */
    private static void fillWedge(Graphics graphics, int x, int y, int size, int angle, int sweep) {
        int radius = size / 2;
        int startX = sinShifted(angle) * radius * -1;
        int startY = sin(angle) * radius * -1;
        int centerX = x + radius;
        int centerY = y + radius;
        graphics.fillTriangle(centerX, centerY, centerX + startX / 100, centerY + startY / 100,
                centerX + sinShifted(angle + sweep) * radius * -1 / 100,
                centerY + sin(angle + sweep) * radius * -1 / 100);
    }

    /**
     * Fills the box with palette row 0 stripes 30 px apart that move with scrollY. Passing
     * stepCounter as scrollY makes them drift one pixel per step and shift colour every 30 steps.
     */
    public static void drawDial(Graphics graphics, int x, int y, int width, int height, int scrollX, int scrollY) {
        drawColorBands(graphics, x, y, width, height, scrollX, scrollY, 30, 0, 0);
    }

    /**
     * Frames the box with accent row 0, then fills it one pixel narrower with the dial stripes so
     * the right frame line is not painted over.
     */
    public static void drawGauge(Graphics graphics, int x, int y, int width, int height, int scrollX, int scrollY) {
        drawBox(graphics, x, y, width, height, 0);
        drawDial(graphics, x, y, width - 1, height, scrollX, scrollY);
    }

    /**
     * Binds resource ids to the names shown, in two banks. Ids 70 and 3 share one name.
     */
    public static void registerResources() {
        Entity.selectBank(0);
        Entity.bindResource(1, "fg");
        Entity.bindResource(68, "fy");
        Entity.selectBank(2);
        Entity.bindResource(70, "sy");
        Entity.bindResource(3, "sy");
    }

    /**
     * Callback from the online dialog: shows the operator message for a 1-based index.
     * clearSelection passes -1 for the fallback text.
     */
    public final void selectItem(int index) {
        showMessageDialog(index);
    }

    public static final void stepArena(int speed) {
        Entity.stepArena(speed);
    }

    public final void clearSelection() {
        showMessageDialog(-1);
    }

    public static void createEffects() {
        effects = new Entity(false, false);
    }

    /**
     * Each of these opens one game-menu item: 10 for unlock bit 2, 11 for bit 0 and 12 for bit 1,
     * as applyFlags and updateMissions call them.
     */
    public static void unlockSurvival() {
        game.menu.setItemState(10, 0);
    }

    private static void unlockSpecialChallenge() {
        game.menu.setItemState(12, 0);
    }

    public static void unlockOpponentChallenge() {
        game.menu.setItemState(11, 0);
    }

    /**
     * Draws the soft keys for the menu pages shown inside the notice states: phases 14, 16, 17, 18
     * and 20 get both labels, phase 15 only the left one. It returns false for any other phase so
     * the caller can draw its own.
     */
    public static boolean drawPanelKeys(Graphics graphics) {
        switch (game.menu.phase) {
            case 14:
            case 16:
            case 17:
            case 18:
            case 20:
                game.drawSoftKeyLabels(graphics, 390, 389);
                return true;
            case 15:
                game.drawSoftKeyLabels(graphics, 390, -1);
                return true;
            default:
                return false;
        }
    }

    /**
     * Any stageIndex other than 0 to 2 leaves only the clip reset, with no background drawn.
     */
    public static void drawBackground(Graphics graphics) {
        PillowGameScreen.clipToScreen(graphics);
        if (PillowGameScreen.stageIndex == 0) {
            game.drawFirstStage(graphics);
        } else if (PillowGameScreen.stageIndex == 1) {
            PillowGameScreen.drawSecondStage(graphics);
        } else if (PillowGameScreen.stageIndex == 2) {
            PillowGameScreen.drawThirdStage(graphics);
        }
    }

    /**
     * The cursor stops on the last cell instead of running past the field, so once a field is full
     * each new letter overwrites its final cell.
     */
    private static void advanceCursor() {
        int limit;
        if (entryMode == 0) {
            limit = 15;
        } else {
            limit = 10;
        }

        ++cursorIndex;
        if (cursorIndex >= limit) {
            cursorIndex = limit - 1;
        }

    }

    // Returns the key code if it is allowed in the current tutorial stage, else -1000
    public static int filterKey(int key) {
        // Key codes 50 to 56 are the characters '2' to '8', matching the keypad number keys. '2'
        // and '6' are allowed whenever tutorialStage is 0 or more; '4' and '5' need 2, and '8' needs 3.
        // startTutorial sets tutorialStage to -1, which rejects every key.
        switch(key) {
            case 52:
                if (PillowGameScreen.instance.tutorialStage < 2) {
                    return -1000;
                }

                return key;
            case 50:
            case 54:
                if (PillowGameScreen.instance.tutorialStage < 0) {
                    return -1000;
                }

                return key;
            case 53:
                if (PillowGameScreen.instance.tutorialStage < 2) {
                    return -1000;
                }

                return key;
            case 56:
                if (PillowGameScreen.instance.tutorialStage < 3) {
                    return -1000;
                }

                return key;
            default:
                return -1000;
        }
    }

    /**
     * Reduces a random int by remainder against bound; bound must not be zero.
     */
    public static final int randomInt(int bound) {
        return Math.abs(random.nextInt()) % bound;
    }

    /**
     * sin(angle - 90) is minus the cosine, so fillWedge negates it to get the x offset of a point
     * on the circle.
     */
    public static final int sinShifted(int angle) {
        return sin(angle - 90);
    }

    public static final void paintEffects(Graphics graphics) {
        effects.paint(graphics);
    }

    public static final void endEffect(int handle) {
        effects.endEffect(handle);
    }

    // 8.8 fixed-point division
    private static int fixedDiv(int dividend, int divisor) {
        // Shifting the dividend first keeps 8 fraction bits: fixedDiv(256, 512) is 128, one half.
        // The dividend must fit in 23 bits so that the shift does not overflow.
        return (dividend << 8) / divisor;
    }

    // 8.8 fixed-point multiplication
    private static int fixedMul(int left, int right) {
        // fixedMul(512, 384) is 196608 >> 8 = 768, that is 2 times 1.5 = 3 in 8.8. The product
        // must fit in an int before the shift.
        return left * right >> 8;
    }

    public final void showList(Vector items) {
        showListDialog(items, true);
    }

    /**
     * Callback for a board answer; showEntryDialog lists target's results when it has any.
     */
    public final void showMenu(Entity target, String title, int unused) {
        showEntryDialog(target, true);
    }

    public final void hideMenu() {
        showEntryDialog(null, false);
    }

    public final void hideList() {
        showListDialog(null, false);
    }

    public final void hideText() {
        showText(0, null, false);
    }

    public static final void tickEffects() {
        effects.refresh();
    }

    public static void openMainMenu() {
        game.exitToMenu();
    }

    public static void returnToMainMenu() {
        game.exitToMenu();
    }

    public static void closeOverlay() {
        game.closeOverlay();
    }

    /**
     * Zeroes the session counters and saves at once. Because of the save, a caller that still
     * needs the old score must read it first, as the state 22 handler does with careerScore before
     * calling here.
     */
    private static void resetSessionStats() {
        game.careerScore = 0;
        game.combo = 0;
        game.hitCount = 0;
        game.careerStreak = 0;
        game.challengeId = 0;
        game.roundWins = 0;
        game.roundLosses = 0;
        game.roundDraws = 0;
        game.bestCombo = 0;
        game.bonusCount = 0;
        game.timeBonus = 0;
        game.streak = 0;
        game.penalty = 0;
        progressStage = -1;
        game.saveProfile();
    }

    /**
     * Clears the stats, rewinds stage, wave and level to 0, sets progressStage 0 and opens the
     * career hub through finishSession(false), which shows the level-start page and plays the
     * start music.
     */
    private static void resetSession() {
        resetSessionStats();
        game.stage = 0;
        game.wave = 0;
        game.level = 0;
        progressStage = 0;
        finishSession(false);
    }

    // A new career: the counters go back to zero, then the career hub opens at the first level.
    private static void finishSession(boolean resume) {
        currentLevel = 0;
        currentTier = 0;
        game.careerRetries = 0;
        game.lossesInARow = 0;
        game.careerLosses = 0;
        game.opponentIndex = 0;
        game.saveProfile();
        startLevel(resume);
    }

    private static void startStoryMode() {
        PillowGameScreen.introShown = true;
        resetSession();
    }

    // The name label is built again, so a notice shows the name just saved.
    private static void clearNameLabel() {
        nameLabel = null;
    }

    // A dialog that brings no text ends the pending submission.
    private static void resumeMenu() {
        PillowGameScreen.submissionUnderWay = false;
        dialogOpen = false;
    }

    private static void enterTextState() {
        PillowGameScreen.instance.nextState = PillowGameScreen.instance.currentState;
        PillowGameScreen.instance.enterState(17);
    }

    /**
     * Opens menu page 15 in state 74 under the given title. simpleNotice true makes
     * continueAfterNotice close the overlay instead of replaying a challenge.
     */
    public final void showNotice(String title) {
        noticeTitle = title;
        clearNameLabel();
        simpleNotice = true;
        PillowGameScreen.instance.menu.openPage(15, 0, true);
        PillowGameScreen.instance.enterState(74);
    }

    /**
     * The text goes into the scrolling view of state 79 with menuState 7. The prefix and suffix
     * are the same backslash markers prepareScrollText reads elsewhere. Back in state 79 with
     * menuState 7 rebuilds the game menu and exits to it.
     */
    public final void showDetailedNotice(String title, String text) {
        noticeTitle = title;
        clearNameLabel();
        simpleNotice = false;
        PillowGameScreen.prepareScrollText(new StringBuffer().append("\\s\\n\\n").append(text).append("\\n").toString().toCharArray(),
                PillowGameScreen.panelWidth);
        statusText = PillowGameScreen.textTable[359];
        game.enterState(79);
        menuState = 7;
    }

    /**
     * Three outcomes, checked in order. An unlocked challenge id, unless skipRetry is set, saves
     * and deactivates. A detailed notice with a challenge id replays it in retry mode 4 from step
     * 0. Anything else closes the overlay.
     */
    private static void continueAfterNotice() {
        if (!skipRetry && game.challengeId != 0 && PillowGameScreen.isUnlocked(game.challengeId)) {
            game.saveProfile();
            game.setActive(false);
            return;
        }
        if (!simpleNotice && game.challengeId != 0) {
            game.retryMode = 4;
            noticeStep = 0;
            startChallenge(0, game.challengeId, game.challengeParam);
            return;
        }
        game.closeOverlay();
    }

    // Plays the challenge again from the given step: the opponent of the given level, in mode 5.
    private static void startChallenge(int step, int id, int level) {
        noticeStep = step;
        game.challengeId = id;
        game.gameMode = 5;
        PillowGameScreen.selectedLevel = level;
        game.startMatch(1);
    }

    private static void applyOption() {
        if (editTarget == 0) {
            game.optionPrimary = editValue;
            game.optionExtra = editExtra;
        } else {
            game.optionSecondary = editValue;
        }
        game.saveProfile();
    }

    /**
     * Returns the length when there is no space, so a field with every cell filled is kept whole.
     * A leading space gives 0, which stores an empty string.
     */
    private static int indexOfSpace(char[] text) {
        for (int index = 0; index < text.length; index++) {
            if (text[index] == ' ') {
                return index;
            }
        }
        return text.length;
    }

    /**
     * Sets state 1 on the items applyFlags opens with 0: the three mode items 10 to 12 and the
     * character and outfit items 53 to 56 and 58 to 61. Items 52 and 57, the first of each list,
     * are left as they are.
     */
    public static void lockRewardItems(Entity target) {
        target.setItemState(12, 1);
        target.setItemState(10, 1);
        target.setItemState(11, 1);
        for (int index = 1; index < 5; index++) {
            target.setItemState(52 + index, 1);
        }
        for (int index = 1; index < 5; index++) {
            target.setItemState(57 + index, 1);
        }
    }

    // Locked levels get the placeholder text 363
    public static void setupLevelMenu(Entity target) {
        int index = 0;
        // Covers the 18 level items 16 to 33 that buildMainMenu defines, using the same 16 + index
        // mapping.
        while (index < 18) {
            int textId;
            int itemId;
            // Level 0 is always open, and every level is open once highestLevel equals
            // opponentLetters.length - 1. Otherwise levels from highestLevel on are locked.
            if (index >= highestLevel && index != 0 && game.opponentLetters.length - 1 != highestLevel) {
                textId = 363;
                itemId = 16 + index;
                target.setItemState(16 + index, 1);
            } else {
                target.setItemState(16 + index, 0);
                itemId = 16 + index;
                textId = 67 + index * 5;
            }
            index++;
            // With highestLevel 4, level 0 shows text 67, levels 1 to 3 show 72, 77 and 82, and
            // levels 4 to 17 show 363 and are locked.
            target.setItemText(itemId, textId);
        }
    }

    /**
     * Key -40 returns to menu page 14 in state 73 and resets simpleNotice; any other key continues
     * past the notice.
     */
    public final void onNoticeKey(int key) {
        if (key == -40) {
            game.menu.openPage(14, 0, true);
            game.enterState(73);
            simpleNotice = true;
            return;
        }
        continueAfterNotice();
    }

    public static void startMode(int mode) {
        switch (mode) {
            // Mode 0 skips the sounds that modes 2 to 4 start. Mode 1 and unknown modes do
            // nothing.
            case 0:
                game.enterState(105);
                game.subState = 0;
                PillowGameScreen.loadBase = 10;
                PillowGameScreen.loadTotal = 22;
                break;
            case 2:
                Entity.loadSound(1);
                Entity.playSound(1);
                Entity.playSound(21);
                game.enterState(14);
                game.subState = 0;
                return;
            case 3:
            case 4:
                Entity.loadSound(1);
                Entity.playSound(1);
                Entity.playSound(21);
                game.enterState(105);
                game.subState = 0;
                PillowGameScreen.loadBase = 10;
                PillowGameScreen.loadTotal = 22;
                return;
            default:
                break;
        }
    }

    /**
     * Spawns hit effects on the player, chosen by its animation. The colour and step counts go to
     * the effect pool unchanged. Animations 18 and 19 add a short large burst on a coin flip, and
     * other animations spawn nothing.
     */
    public static void spawnPlayerEffects(int animation) {
        switch (animation) {
            case 9:
                startEffect(game.player, 14, 6);
                break;
            case 16:
            case 17:
                startEffect(game.player, 14, 10);
                // Opponent animations 38 to 43 inclusive add a large burst (colour 14, 8 steps).
                if (game.opponent.animation >= 38 && game.opponent.animation <= 43) {
                    startLargeEffect(game.player, 14, 8);
                    return;
                }
                break;
            case 18:
                startEffect(game.player, 10, 5);
                if (randomInt(2) == 0) {
                    startLargeEffect(game.player, 10, 2);
                    return;
                }
                break;
            case 19:
                startEffect(game.player, 11, 5);
                if (randomInt(2) == 0) {
                    startLargeEffect(game.player, 11, 2);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Spawns effects on the opponent, chosen by its animation. Animations 54 and 55 share one
     * plain effect, and other animations spawn nothing.
     */
    public static void spawnOpponentEffects(int animation) {
        switch (animation) {
            case 54:
            case 55:
                startEffect(PillowGameScreen.instance.opponent, 32, 9);
                return;
            case 56:
                startEffect(PillowGameScreen.instance.opponent, 28, 4);
                // A special player animation adds a large burst of colour 28 for 8 steps;
                // otherwise a coin flip may add one for 2 steps.
                if (!Entity.isPlayerSpecial(game.player.animation)) {
                    if (randomInt(2) == 0) {
                        startLargeEffect(PillowGameScreen.instance.opponent, 28, 2);
                    }
                    break;
                }
                startLargeEffect(PillowGameScreen.instance.opponent, 28, 8);
                return;
            case 57:
                startEffect(PillowGameScreen.instance.opponent, 29, 4);
                // Half the time a large burst of colour 29 follows for 2 steps. Otherwise a special
                // player animation adds a large burst of colour 28 for 8 steps.
                if (randomInt(2) != 0) {
                    if (Entity.isPlayerSpecial(game.player.animation)) {
                        startLargeEffect(PillowGameScreen.instance.opponent, 28, 8);
                        return;
                    }
                    break;
                }
                startLargeEffect(PillowGameScreen.instance.opponent, 29, 2);
                return;
            default:
                break;
        }
    }

    /**
     * Maps a level to its tier: 0 to 2 give 0, 3 to 7 give 1, 8 to 12 give 2, 13 to 17 give 3, and
     * 18 or more give 99, the final marker that showModeScreen and updateMissions test. Negative
     * values give 0.
     */
    private static int tierFor(int value) {
        if (value >= 3) {
            if (value >= 8) {
                if (value >= 13) {
                    if (value < 18) {
                        return 3;
                    }
                    return 99;
                }
                return 2;
            }
            return 1;
        }
        return 0;
    }

    public static final int abs(int value) {
        if (value < 0) {
            return -value;
        }
        return value;
    }

    // Sine of an angle in degrees by a fixed-point parabola approximation
    public static final int sin(int angle) {
        // Folds the angle to -180..179 (for angles from -180 up) and converts degrees to radians
        // scaled by 25600, which is 100 in 8.8. For example, 90 becomes 40230.
        int radians = fixedMul((angle + 180) % 360 - 180 << 8, 447);
        // magnitude is the absolute radian value in plain 8.8, 402 for 90 degrees, and serves as
        // the |x| factor of the parabola's second term.
        int magnitude = fixedDiv(radians, 25600);
        if (magnitude < 0) {
            magnitude = -magnitude;
        }
        // Tracing 90 degrees gives 51230 - 25666 = 25564, and >> 8 leaves 99; -90 comes out as
        // -100. Results therefore sit on a scale of about 100, which is why callers divide by 100.
        return fixedMul(326, radians) + fixedMul(fixedMul(-104, radians), magnitude) >> 8;
    }

    /**
     * Writes one character and moves on. Unless replace is set, a filled cell under the cursor (a
     * pending multi-tap letter) is skipped first so that letter is kept: with 'A' pending at cell
     * 0, pressing '1' writes it to cell 1 and leaves the cursor on 2. Setting lastKey to -1000
     * ends any multi-tap sequence.
     */
    private static void putChar(char character, boolean replace) {
        if (nameBuffer[cursorIndex] != ' ' && !replace) {
            advanceCursor();
        }
        nameBuffer[cursorIndex] = character;
        advanceCursor();
        keyTimer = 0;
        lastKey = -1000;
    }

    /**
     * Blanks all 15 cells and rewinds the cursor. The buffer is allocated once and reused
     * afterwards, so both fields share the same array.
     */
    private static void resetEntry() {
        lastKey = -1000;
        tapIndex = 0;
        cursorIndex = 0;
        entryActive = true;
        keyTimer = 0;
        if (nameBuffer == null) {
            nameBuffer = new char[15];
        }
        for (int index = 0; index < 15; index++) {
            nameBuffer[index] = ' ';
        }
    }

    /**
     * On every tenth stepCounter value, every sprite's bob state flips together; the test does not
     * depend on index.
     */
    public static void animateDecor() {
        for (int index = 0; index < decorCount; index++) {
            if (game.stepCounter % 10 == 0) {
                decorFlips[index] = 1 - decorFlips[index];
            }
        }
    }

    // Fills the row with random decorations, never the same type twice in a row
    public static void generateDecor() {
        decorWidth = 0;
        decorCount = 0;
        int index = 0;
        int next = -1;
        int current = -1;
        while (true) {
            int previous = current;
            // The width is checked before each addition, so the row ends either with the first
            // sprite that takes it past screenWidth or at 10 sprites. In the first case it covers
            // the screen, which the wrap in drawScrollingSprites relies on.
            if (index >= decorTypes.length || decorWidth > PillowGameScreen.screenWidth) {
                return;
            }
            // Draws until the type differs from the previous one. On the first pass previous is
            // -1, so any draw is accepted; afterwards next holds the last type, so each pass must
            // draw again until it gets a different one.
            while (true) {
                current = next;
                if (current != previous) {
                    break;
                }
                next = randomInt(6);
            }
            next = current;
            decorTypes[index] = current;
            decorFlips[index] = randomInt(2);
            index++;
            decorCount++;
            decorWidth += PillowGameScreen.frameTable[current + 43][2];
        }
    }

    /**
     * Shows two digits, tens then units, 10 px apart just left of the centre: 7 shows as 07 and 42
     * as 4 then 2. Values 0 to 99 fit the digit strip.
     */
    private static void drawNumber(Graphics graphics, int value, int y) {
        long tens = 0L;
        if (value > 9) {
            tens = value / 10;
        }
        int units = value % 10;
        drawDigit(graphics, (int) tens, (PillowGameScreen.screenWidth >> 1) - 11 + 1, y);
        drawDigit(graphics, units, PillowGameScreen.screenWidth >> 1, y);
    }

    /**
     * The strip image holds the digits side by side, 11 px each. A clip of one cell plus the image
     * shifted left by 11 * digit leaves only that digit visible, so digit 3 draws the image 33 px
     * left of x. Nothing is drawn until image 61 is loaded.
     */
    private static void drawDigit(Graphics graphics, int digit, int x, int y) {
        Image digitStrip = Entity.images[61];
        if (digitStrip != null) {
            graphics.setClip(x, y, 11, 17);
            graphics.drawImage(digitStrip, x - 11 * digit, y, 20);
            graphics.setClip(0, 0, PillowGameScreen.screenWidth, PillowGameScreen.screenHeight);
        }
    }

    /**
     * Draws black columns every 10 px, each 2 * width wide. Width 0 draws nothing, and width 5 or
     * more covers the screen completely.
     */
    public static void drawFadeStripes(Graphics graphics, int width) {
        if (width < 0) {
            width = 0;
        }
        graphics.setColor(0);
        PillowGameScreen.clipToScreen(graphics);
        for (int x = 0; x < PillowGameScreen.screenWidth; x += 10) {
            graphics.fillRect(x, 0, width * 2, PillowGameScreen.screenHeight);
        }
    }

    /**
     * Picks one of four texts: 291 while subState is 0 with time left, 290 once the time has run
     * out, and, when subState is nonzero, 288 or 289 depending on whether roundWinner is nonzero.
     */
    public static void drawStatusLabel(Graphics graphics) {
        int textId = 291;
        PillowGameScreen.setFont(2, 2);
        if (PillowGameScreen.instance.subState != 0) {
            if (PillowGameScreen.roundWinner != 0) {
                textId = 288;
            } else {
                textId = 289;
            }
        } else if (PillowGameScreen.roundTimeLeft <= 0) {
            textId = 290;
        }
        PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[textId], PillowGameScreen.halfWidth, 37, 17);
    }

    /**
     * subState 0 draws nothing, 1 draws text 294 with the round digit one line below, 2 draws text
     * 293, and any higher value draws 292.
     */
    public static void drawModeLabel(Graphics graphics) {
        PillowGameScreen.setFont(2, 2);
        int centerX = PillowGameScreen.halfWidth;
        if (PillowGameScreen.instance.subState != 1) {
            if (PillowGameScreen.instance.subState > 1) {
                int textId = 292;
                if (PillowGameScreen.instance.subState == 2) {
                    textId = 293;
                }
                PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[textId], centerX, 37, 17);
            }
            return;
        }
        PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[294], centerX, 37, 17);
        int y = 37 + PillowGameScreen.lineHeight;
        // 49 is '1', so roundNumber 0 shows "1". A single character covers numbers 0 to 8.
        PillowGameScreen.drawChar(graphics, (char) (49 + PillowGameScreen.roundNumber), centerX, y, 17);
    }
    public static void drawSlowMotionBackground(Graphics graphics) {
        PillowGameScreen canvas = PillowGameScreen.instance;
        // elapsed rises as slowMotionTimer falls. The band is 20 px per step, capped at 80. For
        // the last 4 timer ticks it shrinks by 20 per tick: slowMotionTimer 43 gives 40, 30 gives
        // 80, 2 gives 40 and 0 gives 0.
        int elapsed = 45 - canvas.slowMotionTimer;
        int centerY = PillowGameScreen.halfHeight + 10;
        int width = elapsed * 20 > 80 ? 80 : elapsed * 20;
        if (canvas.slowMotionTimer < 4) {
            width -= (4 - canvas.slowMotionTimer) * 20;
        }
        // Needed once slowMotionTimer exceeds 45 and elapsed goes negative. slowMotionTimer 0
        // already lands exactly on 0.
        if (width < 0) {
            width = 0;
        }
        PillowGameScreen.fillScreen(graphics, 0);
        // Palette row 1 stripes in direction 3, moving 32 px along x per unit of elapsed. Half the
        // band height goes in as the y offset, so the stripes stay centred as the band grows and
        // shrinks.
        drawColorBands(graphics, 0, centerY - (width >> 1), PillowGameScreen.screenWidth,
            width, elapsed << 5, width >> 1, 60, 1, 3);
        fullHudRedraw = true;
    }

    /**
     * Places rows of stage sprites with drawSprite, which returns each sprite's width so x can
     * advance edge to edge; the width of frame 15 serves as the gap. Anchors 20 and 24 place by
     * top-left and top-right, and 36 and 40 by bottom-left and bottom-right, so the copies placed
     * at screenWidth hug the right edge.
     */
    public static void drawFirstStageSprites(Graphics graphics) {
        Image sheet = Entity.getImage(65);
        int gap = PillowGameScreen.frameTable[15][2];
        int x = gap + gap;

        x += gap + drawSprite(graphics, sheet, PillowGameScreen.frameTable[20], x, 48, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[19], x, 48, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[19], PillowGameScreen.screenWidth, 48, 24);

        x = drawSprite(graphics, sheet, PillowGameScreen.frameTable[18], 0, 68, 20);
        // Doubles x, so the next sprite starts at twice the width of frame 18.
        x += x;
        x += drawSprite(graphics, sheet, PillowGameScreen.frameTable[17], x, 68, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[19], x, 68, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[19], PillowGameScreen.screenWidth, 68, 24);

        x = gap;
        x += gap + drawSprite(graphics, sheet, PillowGameScreen.frameTable[11], x, 143, 36);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[11], x, 143, 36);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[12], PillowGameScreen.screenWidth, 143, 40);

        x = gap;
        x += gap + drawSprite(graphics, sheet, PillowGameScreen.frameTable[13], x, 158, 36);
        x += drawSprite(graphics, sheet, PillowGameScreen.frameTable[13], x, 158, 36);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[13], x, 158, 36);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[15], 0, 168, 36);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[16], PillowGameScreen.screenWidth * 5 / 6, 161, 36);
    }

    /**
     * Every sprite is anchored top-left at a fixed position; drawSprite shifts it by the scroll
     * and adds a wrapped copy wherever it crosses a screen edge.
     */
    public static void drawSecondStageSprites(Graphics graphics) {
        Image sheet = Entity.getImage(73);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[69], 0, 93, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[70], 158, 93, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[71], 0, 64, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[72], 166, 64, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[61], 49, 61, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[62], 74, 96, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[63], 106, 96, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[63], 58, 96, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[65], 37, 96, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[66], 134, 96, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[64], 122, 96, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[64], 52, 96, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[64], 128, 95, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[64], 46, 95, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[68], 35, 54, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[67], 28, 70, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[68], 114, 54, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[67], 107, 70, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[68], 77, 22, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[67], 70, 38, 20);
    }

    public static void drawThirdStageSprites(Graphics graphics) {
        Image sheet = Entity.getImage(64);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[29], 31, 49, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[29], 114, 49, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[21], 0, 122, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[22], 32, 131, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[23], 70, 130, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[21], 114, 122, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[22], 146, 131, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[23], 184, 130, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[24], 0, 148, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[24], 60, 148, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[24], 120, 148, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[24], 180, 148, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[32], 0, 115, 20);
        drawSprite(graphics, sheet, PillowGameScreen.frameTable[33], 2, 153, 20);

        PillowGameScreen.clipToScreen(graphics);
        // left panel
        drawScrollLine(graphics, 8, 119, 15);
        drawScrollLine(graphics, 8, 131, 15);
        drawScrollLine(graphics, 8, 143, 15);

        // right panel
        drawScrollLine(graphics, 224, 119, 15);
        drawScrollLine(graphics, 224, 131, 15);
        drawScrollLine(graphics, 224, 143, 15);

        drawScrollLine(graphics, 24, 120, 31);
        drawScrollLine(graphics, 24, 132, 31);
        drawScrollLine(graphics, 24, 144, 31);

        drawScrollLine(graphics, 56, 121, 31);
        drawScrollLine(graphics, 56, 133, 31);
        drawScrollLine(graphics, 56, 145, 31);

        drawScrollLine(graphics, 160, 121, 31);
        drawScrollLine(graphics, 160, 133, 31);
        drawScrollLine(graphics, 160, 145, 31);

        drawScrollLine(graphics, 192, 120, 31);
        drawScrollLine(graphics, 192, 132, 31);
        drawScrollLine(graphics, 192, 144, 31);

        drawScrollLine(graphics, 88, 122, 71);
        drawScrollLine(graphics, 88, 134, 71);
        drawScrollLine(graphics, 88, 146, 71);
    }

    /**
     * Opens (setItemState 0) the menu items of each unlock bit 0 to 26 that is set, or of all of
     * them when force is true: topics 87 to 124, and for bits 14 to 22 the characters and outfits
     * (items 53 to 56 and 58 to 61). Bits 0 to 2 also open items 11, 12 and 10.
     */
    public static void applyFlags(boolean force) {
        for (int i = 0; i < 27; i++) {
            // With force set every case runs, so all 27 groups open whatever the saved mask holds.
            if (PillowGameScreen.isUnlocked(1L << i) || force) {
                switch (i) {
                    case 0:
                        unlockOpponentChallenge();
                        game.menu.setItemState(87, 0);
                        break;
                    case 1:
                        unlockSpecialChallenge();
                        game.menu.setItemState(88, 0);
                        break;
                    case 2:
                        unlockSurvival();
                        game.menu.setItemState(89, 0);
                        break;
                    case 3:
                        game.menu.setItemState(90, 0);
                        break;
                    case 4:
                        game.menu.setItemState(91, 0);
                        break;
                    case 5:
                        game.menu.setItemState(92, 0);
                        break;
                    case 6:
                        game.menu.setItemState(93, 0);
                        break;
                    case 7:
                        game.menu.setItemState(94, 0);
                        break;
                    case 8:
                        game.menu.setItemState(95, 0);
                        break;
                    case 9:
                        game.menu.setItemState(96, 0);
                        break;
                    case 10:
                        game.menu.setItemState(97, 0);
                        break;
                    case 11:
                        game.menu.setItemState(98, 0);
                        break;
                    case 12:
                        game.menu.setItemState(99, 0);
                        break;
                    case 13:
                        game.menu.setItemState(100, 0);
                        break;
                    case 14:
                        game.menu.setItemState(58, 0);
                        game.menu.setItemState(101, 0);
                        break;
                    case 15:
                        game.menu.setItemState(55, 0);
                        game.menu.setItemState(103, 0);
                        break;
                    case 16:
                        game.menu.setItemState(53, 0);
                        game.menu.setItemState(104, 0);
                        break;
                    case 17:
                        game.menu.setItemState(54, 0);
                        game.menu.setItemState(105, 0);
                        break;
                    case 18:
                        game.menu.setItemState(59, 0);
                        game.menu.setItemState(106, 0);
                        break;
                    case 19:
                        game.menu.setItemState(60, 0);
                        game.menu.setItemState(107, 0);
                        break;
                    case 20:
                        game.menu.setItemState(61, 0);
                        game.menu.setItemState(108, 0);
                        break;
                    case 21:
                        game.menu.setItemState(109, 0);
                        break;
                    case 22:
                        game.menu.setItemState(56, 0);
                        game.menu.setItemState(110, 0);
                        break;
                    case 23:
                        game.menu.setItemState(111, 0);
                        break;
                    case 24:
                        game.menu.setItemState(112, 0);
                        break;
                    case 25:
                        game.menu.setItemState(113, 0);
                        break;
                    case 26:
                        game.menu.setItemState(124, 0);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // The cheat that moves the career on one level, opening the levels up to it.
    public static void cheatAdvance() {
        currentLevel++;
        if (currentLevel > highestLevel) {
            highestLevel = currentLevel;
            setupLevelMenu(game.menu);
        }
        game.saveProfile();
    }

    // The cheat that grants the first reward not yet won.
    public static void cheatReward() {
        // Tries bits 0 to 26 in order and stops at the first one that setFlag newly sets. In the
        // demo setFlag refuses every bit, so nothing changes there.
        for (int i = 0; i < 27; i++) {
            if (!PillowGameScreen.isUnlocked(1L << i) && setFlag(1L << i)) {
                applyFlags(false);
                return;
            }
        }
    }

    /**
     * A resume skips the level-start load and the music, and switches to state 11 without
     * resetting the step counter. Sounds stop and the cache is cleared before anything loads.
     * Sound 18 plays in both cases.
     */
    public static void startLevel(boolean resume) {
        Entity.stopSounds();
        Entity.releaseCache();
        if (!resume) {
            game.menu.openPage(9, 0, true);
        }
        game.switchState(11, !resume);
        game.inputLocked = false;
        PillowGameScreen.selectedLevel = currentLevel;
        // levelTier holds the tier of currentLevel. saveState stores it, and restoreState
        // rebuilds currentLevel from it.
        levelTier = tierFor(currentLevel);
        // Image 71 is the footer image drawCareerPanel draws. It is loaded only when missing,
        // because state 14's back path reloads it the same way after freeing other images.
        if (Entity.images[71] == null) {
            Entity.loadImage(71);
        }
        if (!resume) {
            Entity.loadSound(0);
            Entity.playSound(0);
        }
        Entity.playSound(18);
    }

    /**
     * Picks image variants from the outfit level. Opponent tier 2 with outfit level 3 gives "mo3"
     * for image 66 and "mb3" for image 69. A tier outside 0 to 4 adds no letter but still adds the
     * level part.
     */
    public static void loadOutfitImages() {
        String image66Name = "";
        String image69Name = "";

        if (game.player.outfitLevel > 0) {
            switch (PillowGameScreen.getOpponentTier()) {
                case 0:
                    image69Name = image69Name + "c";
                    image66Name += "c";
                    break;
                case 1:
                    image69Name = image69Name + "g";
                    image66Name += "g";
                    break;
                case 2:
                    image69Name = image69Name + "m";
                    image66Name += "m";
                    break;
                case 3:
                    image69Name = image69Name + "f";
                    image66Name += "f";
                    break;
                case 4:
                    image69Name = image69Name + "h";
                    image66Name += "h";
                    break;
            }
            image69Name = image69Name + "b" + game.player.outfitLevel;
            image66Name += "o" + game.player.outfitLevel;
        }

        // image69Name is non-empty exactly when outfitLevel > 0, because the level part is always
        // appended there. Otherwise the default images load.
        if (!image69Name.equals("")) {
            Entity.loadImageVariant(66, image66Name);
            Entity.loadImageVariant(69, image69Name);
        } else {
            Entity.loadImage(66);
            Entity.loadImage(69);
        }
    }

    /**
     * Cooldown only falls while a side is resting. When it drops below 0 it restarts at 12 and one
     * point of damage is recovered, so damage drains one point per 13 resting ticks and never goes
     * below 0.
     */
    public static void tickCooldowns() {
        if (Entity.isResting(game.opponent)) {
            game.opponent.cooldown--;
        }
        if (game.opponent.cooldown < 0) {
            game.opponent.cooldown = 3 * 4;
            if (game.opponent.damageTaken > 0) {
                game.opponent.damageTaken--;
                if (game.opponent.damageTaken < 0) {
                    game.opponent.damageTaken = 0;
                }
            }
        }
        if (Entity.isResting(game.player)) {
            game.player.cooldown--;
        }
        if (game.player.cooldown < 0) {
            game.player.cooldown = 3 * 4;
            if (game.player.damageTaken > 0) {
                game.player.damageTaken--;
                if (game.player.damageTaken < 0) {
                    game.player.damageTaken = 0;
                }
            }
        }
    }

    /**
     * Only modes 1 and 5 act here; any other mode returns without any effect.
     */
    public static void handleAttackTurn() {
        if (game.gameMode == 1) {
            game.playerHit = true;
            // The stamina cost is 10 plus twice the gap below 5. A bonus of 2 costs 16, a bonus of
            // 5 costs 10, and a bonus above 5 costs less than 10.
            game.player.stamina -= 10 + (5 - PillowGameScreen.dexterityBonus[game.player.characterIndex]) * 2;
            game.opponent.hitChain++;
            if (game.opponent.canCounter()) {
                // The player is forced into action 4 from the opponent's third hit on, only while
                // the opponent can counter and the player has health left.
                if (game.opponent.hitChain > 2 && game.player.health > 0) {
                    game.player.applyStatus(4);
                }
            }
            return;
        }
        if (game.gameMode == 5) {
            game.player.damageTaken += game.opponentDamage();
            Entity.playSound(25);
            // Damage below the limit just returns. Reaching or passing the limit clamps damage to
            // damageLimit, and only then triggers action 4.
            if (game.player.damageTaken < game.player.damageLimit) {
                return;
            } else {
                game.player.damageTaken = game.player.damageLimit;
            }
            game.player.applyStatus(4);
        }
    }

    public static void onDodge() {
        PillowGameScreen.instance.opponent.setAnimation(10);
        // In tutorial stage 2 each call adds to stageSuccesses. Text appears only at 1 and 3, and 3
        // also sets progressRate to 1. Both lessons are the tutorial's: in another fight, after a
        // tutorial left at stage 2, a dodge only makes the opponent stumble.
        if (game.gameMode == 1 && PillowGameScreen.instance.tutorialStage == 2) {
            PillowGameScreen.instance.stageSuccesses++;
            if (PillowGameScreen.instance.stageSuccesses == 1) {
                showTutorialHint(2, PillowGameScreen.textTable[262], PillowGameScreen.instance.stageSuccesses);
            } else if (PillowGameScreen.instance.stageSuccesses == 3) {
                showTutorialHint(3, PillowGameScreen.textTable[263], 0);
                PillowGameScreen.instance.progressRate = 1;
            }
        }
        // Apart from the stage checks, power past full in mode 1 shows text 265 as stage 4. State
        // 17 then ends the tutorial by adding up the round stats and leaving to the menu.
        if (game.gameMode == 1 && Entity.isPowerPastFull(PillowGameScreen.instance.player.power)) {
            showTutorialHint(4, PillowGameScreen.textTable[265], 0);
        }
    }

    public static void addProgress(int amount) {
        // After startTutorial, progressRate stays 0 until onDodge sets it to 1, so power does not
        // grow before then.
        PillowGameScreen.instance.player.power += PillowGameScreen.instance.progressRate * amount;
        // progressFull makes the message and enterTextState happen once, the first time power
        // reaches 100. Power keeps growing afterwards, scaled by progressRate.
        if (PillowGameScreen.instance.player.power >= 100 && !PillowGameScreen.instance.progressFull) {
            PillowGameScreen.instance.wrapText(PillowGameScreen.textTable[264], PillowGameScreen.panelWidth);
            enterTextState();
            PillowGameScreen.instance.progressFull = true;
        }
    }

    /**
     * resetEntry runs only when first is set. Later calls keep the input and only rebuild the
     * three lines and screen 77.
     */
    private static void openNameEntry(boolean first) {
        if (first) {
            resetEntry();
        }
        game.wrapTextInto(PillowGameScreen.textTable[312], PillowGameScreen.panelWidth, 0);
        game.wrapTextInto(PillowGameScreen.textTable[311], PillowGameScreen.panelWidth, 1);
        // Line set 2 is wrapped to panelRightX rather than panelWidth. Screen 77 draws the sets in
        // the order 1, 0, 2 from 80 percent of the height.
        game.wrapTextInto(PillowGameScreen.textTable[313], PillowGameScreen.panelRightX, 2);

        PillowGameScreen.instance.enterState(77);
        // noKeyMapping stays set while names are typed. Back and confirm in state 77 clear it
        // again.
        PillowGameScreen.noKeyMapping = true;
    }

    public static void collectItem(int index) {
        PillowGameScreen.newUnlocks |= 1L << index - 1;
        PillowGameScreen.setFont(1, 2);
        // The bit is set first, so the text rows are 175 + i*3 + 1 and + 2, where i is the lowest
        // set bit of newUnlocks. With no earlier unlocks, index 1 gives 176 and 177. A repeated
        // index leaves the bit, and so the text, unchanged.
        game.wrapText(
            PillowGameScreen.textTable[175 + PillowGameScreen.firstUnlockIndex() * 3 + 1],
            PillowGameScreen.screenWidth - PillowGameScreen.margin
        );
        game.wrapTextInto(
            PillowGameScreen.textTable[175 + PillowGameScreen.firstUnlockIndex() * 3 + 2],
            PillowGameScreen.screenWidth - PillowGameScreen.margin,
            1
        );
        game.enterState(18);
    }

    /**
     * Shows the catalog text in state 70. The platform request itself happens on the next input
     * there, and only when catalogRequested was set beforehand.
     */
    private static void openCatalog() {
        PillowGameScreen.setFont(0, 2);
        game.wrapText(PillowGameScreen.textTable[326], PillowGameScreen.panelWidth);
        game.setState(70, true, true);
        statusText = PillowGameScreen.textTable[325];
    }

    public static void showGameOver() {
        PillowGameScreen.setFont(0, 8);
        game.wrapText(PillowGameScreen.textTable[353], PillowGameScreen.panelWidth);
        game.enterState(72);
        // dialogOpen marks that a game-over dialog is showing; resumeMenu clears it again.
        dialogOpen = true;
    }

    /**
     * A nonzero isGameCompleted shows screen 76. With endGameText it shows that text and sets
     * dialogReturnState 77. Without it, it shows text 360, sets dialogReturnState 3 and marks the dialog
     * open. Zero goes to the game-over screen.
     */
    public final void showMessage(String endGameText, int isGameCompleted) {
        PillowGameScreen.setFont(0, 2);

        if (isGameCompleted != 0) {
            if (endGameText != null) {
                game.wrapText(endGameText.toCharArray(), PillowGameScreen.panelWidth);
                game.dialogReturnState = 77;
            } else {
                game.wrapText(PillowGameScreen.textTable[360], PillowGameScreen.panelWidth);
                game.dialogReturnState = 3;
                dialogOpen = true;
            }
            game.enterState(76);
            return;
        } else {
            showGameOver();
            dialogOpen = true;
        }
    }

    /**
     * currentTier 99 takes its own path: text 173 at seven eighths of the screen width (210 of 240)
     * on screen 22.
     */
    private static void showModeScreen() {
        if (currentTier != 99) {
            game.subState = 0;
            PillowGameScreen.setFont(0, 2);
            // lastSelection 1, 2 or 3 chooses the message for screen 101.
            if (lastSelection == 1) {
                game.wrapText(PillowGameScreen.textTable[268], PillowGameScreen.panelWidth);
            } else if (lastSelection == 3) {
                game.wrapText(PillowGameScreen.textTable[275], PillowGameScreen.panelWidth);
            } else if (lastSelection == 2) {
                game.wrapText(PillowGameScreen.textTable[280], PillowGameScreen.panelWidth);
            } else {
                // no screen to show: start the level right away
                startLevel(false);
                return;
            }
            game.enterState(101);
        } else {
            game.subState = 0;
            PillowGameScreen.setFont(0, 2);
            game.wrapText(
                PillowGameScreen.textTable[173],
                PillowGameScreen.screenWidth - (PillowGameScreen.screenWidth >> 3)
            );
            game.enterState(22);
        }
    }

    // The online client and the instance it answers, made when a board is asked for first.
    private static void prepareLeaderboard() {
        if (dialog == null) {
            dialog = new ChallengeRecord(game.midlet, Entity.languageCode(languageIndex));
        }
        if (instance == null) {
            instance = new BattleHud();
        }
    }

    /**
     * Unlike prepareLeaderboard, this always makes a new client and instance. With no name yet it
     * keeps nextState in savedState and waits in state 71 with menuState 8; otherwise it opens
     * menu page 15 in state 74. Both paths return true.
     */
    public static boolean startGame() {
        dialog = new ChallengeRecord(game.midlet, Entity.languageCode(languageIndex));
        instance = new BattleHud();

        if (playerName.length() == 0) {
            game.savedState = game.nextState;
            game.subState = 1;
            menuState = 8;
            game.setState(71, true, true);
            game.wrapText(PillowGameScreen.textTable[326], PillowGameScreen.panelWidth);
            dialog.attach(instance);
            return true;
        }
        dialogOpen = true;
        game.menu.openPage(15, 0, true);
        game.setState(74, true, true);

        return true;
    }

    /**
     * Stores the request for showResult. While submissionUnderWay is set, it submits at once
     * instead of showing screen 108. submissionUnderWay is cleared only after showResult, which
     * itself sets it for a pending value.
     */
    private static void promptScoreSubmit(int board, int score, int tierScore) {
        boardScore = score;
        boardIndex = board;
        pendingValue = tierScore;
        PillowGameScreen.setFont(0, 8);
        game.wrapText(PillowGameScreen.textTable[328], PillowGameScreen.panelWidth);

        statusText = PillowGameScreen.textTable[336];
        if (!PillowGameScreen.submissionUnderWay) {
            game.enterState(108);
            return;
        }
        showResult(true, false);
        PillowGameScreen.submissionUnderWay = false;
    }

    /**
     * Snapshots the career score, coins, continues and the tier of the current level so
     * restoreState can put them back, and zeroes roundScore first. gameOver true only saves; false
     * also starts the level.
     */
    private static void saveState(boolean gameOver) {
        game.savedLevelIndex = levelTier;
        game.roundScore = 0;
        game.scoreSnapshot = game.careerScore;
        game.savedCoins = game.coins;
        game.savedContinues = game.continues;

        PillowGameScreen.instance.saveProfile();
        if (!gameOver) {
            startLevel(false);
        }
    }

    /**
     * Rolls back to the snapshot and restarts at the first level of the saved tier; levelTier 2,
     * for example, restarts at level 8.
     */
    private static void restoreState(boolean gameOver) {
        game.careerScore = game.scoreSnapshot;
        game.coins = game.savedCoins;
        game.continues = game.savedContinues;
        // levelTier must be within tierThresholds.
        currentLevel = tierThresholds[levelTier];
        PillowGameScreen.instance.timeTicks = 0;
        PillowGameScreen.instance.roundScore = 0;

        if (!gameOver) {
            startLevel(false);
        } else {
            game.exitToMenu();
        }
        PillowGameScreen.instance.saveProfile();
    }

    private static void showResult(boolean show, boolean restore) {
        if (0 == 0) {
            if (show) {
                // leaderboardNames[boardIndex] is read even when pendingValue is set, so
                // boardIndex must be a valid index in both cases.
                String title = leaderboardNames[boardIndex];

                // A nonzero pendingValue takes priority over boardScore and is sent with
                // currentTitle in state 5. Otherwise boardScore goes with the board name in state 6.
                if (pendingValue != 0) {
                    PillowGameScreen.submissionUnderWay = true;
                    menuState = 5;

                    dialog.submit(pendingValue, currentTitle, null, instance);
                } else {
                    menuState = 6;
                    dialog.submit(boardScore, title, null, instance);
                }

                if (continueMode == 0) {
                    game.enterState(71);
                } else {
                    game.refresh();
                }
            }

            // restore comes from the back key in state 108. It saves the names to the record store
            // and then leaves, either to the menu or, for return state 109, to the mode screen.
            if (restore) {
                saveRecords();

                // dialogReturnState 109 leads to the mode screen instead of resuming.
                if (game.dialogReturnState != 109) {
                    game.exitToMenu();
                } else {
                    showModeScreen();
                }
            }
        }
    }

    public static boolean setFlag(long flag) {
        // The demo never records a flag and always returns false. Otherwise the result is true
        // when the mask changed or a listed value repeated, and newUnlocks collects the flag for
        // the unlock screens.
        if (!PillowGameScreen.demoVersion) {
            long before = PillowGameScreen.unlockMask;
            PillowGameScreen.unlockMask |= flag;
            if (before == PillowGameScreen.unlockMask) {
                // An already-set flag normally returns false with nothing saved. The values listed
                // here (single bits 8 through 4096, plus 1<<25 and 1<<26) still save and still OR
                // into newUnlocks when repeated.
                boolean isKnownFlag = flag == 16 || flag == 32 || flag == 64 || flag == 128 || flag == 256 || flag == 8 || flag == 512 || flag == 1024 || flag == 2048 || flag == 33554432 || flag == 67108864 || flag == 4096;
                if (!isKnownFlag) {
                    return false;
                }
            }
            game.saveProfile();
            PillowGameScreen.newUnlocks = PillowGameScreen.newUnlocks | flag;
            return true;
        }
        return false;
    }

    public static int tutorialOpponentMove(boolean executeAction, boolean inputEmpty) {
        int result;
        // opponentMoveWait counts down on every call, even while the opponent's stunTime blocks a
        // new move. A move starts only when opponentMoveWait has run out, stunTime is over and
        // executeAction is set. The reload (1, 3 or 2 calls) depends on the tutorial stage.
        if (--PillowGameScreen.instance.opponentMoveWait <= 0 && PillowGameScreen.instance.opponent.stunTime <= 0) {
            if (PillowGameScreen.instance.tutorialStage == 0 && executeAction) {
                result = -1;
                PillowGameScreen.instance.opponentMoveWait = 1;
                PillowGameScreen.instance.opponent.startMove(0);
            } else if (PillowGameScreen.instance.tutorialStage == 1 && executeAction) {
                PillowGameScreen.instance.opponentMoveWait = 3;
                PillowGameScreen.instance.playerHit = false;
                result = -1;
                PillowGameScreen.instance.opponent.startMove(1);
            } else if ((PillowGameScreen.instance.tutorialStage == 2 || PillowGameScreen.instance.tutorialStage == 3) && executeAction) {
                result = -1;
                PillowGameScreen.instance.opponentMoveWait = 2;
                PillowGameScreen.instance.opponent.startMove(0);
            } else {
                result = 0;
                PillowGameScreen.instance.opponentMoveWait = 1;
            }
        } else {
            result = -1;
        }

        // -1 is never returned. It marks that the opponent's current move is reported, whether it
        // just started or is still running.
        if (result == -1) {
            // inputEmpty resets the opponent's move timer to 10 whenever a move is reported.
            if (inputEmpty) {
                PillowGameScreen.instance.opponent.moveTimer = 10;
            }
            return PillowGameScreen.instance.opponent.currentMove();
        }
        return result;
    }

    /**
     * With hasCursor, length is the number of characters drawn and must not exceed text.length.
     * Otherwise the whole text is drawn. Glyphs are 7 px apart, starting at x+1, y+2.
     */
    private static void drawText(Graphics graphics, boolean hasCursor, int length, char[] text, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.setColor(16777215);
        graphics.fillRect(x, y, width, height);
        // outer border + inner border via helper
        drawBox(graphics, x, y, width, height, 0);
        PillowGameScreen.setFont(1, 2);
        int textY = y + 2;
        int textX = x + 1;
        int remaining = hasCursor ? length : text.length;
        int i = 0;
        while (i < remaining) {
            char character = text[i];
            if (hasCursor && i == cursorIndex) {
                // The character at cursorIndex becomes '|' on alternate pairs of frames:
                // stepCounter 0-1 shows the bar, 2-3 the character.
                if ((PillowGameScreen.instance.stepCounter / 2) % 2 == 0) {
                    character = '|';
                }
            }
            PillowGameScreen.drawChar(graphics, character, textX, textY, 0);
            i++;
            textX += 7;
        }
    }

    /**
     * Draws a white outer frame and a dark inner frame around the box, then accent lines from
     * palette row accent (shades 3 and 0) just inside the top and bottom. The row must hold at
     * least four shades, so accent 3 (three green shades) cannot be used. The interior is left as
     * it was.
     */
    public static void drawBox(Graphics graphics, int x, int y, int width, int height, int accent) {
        PillowGameScreen.clipToScreen(graphics);
        // outer border (white)
        graphics.setColor(16777215);
        graphics.drawRect(x - 2, y - 4, width + 3, height + 7);
        int accentY1 = y + height + 1;
        // inner border (dark blue)
        graphics.setColor(0, 37, 73);
        graphics.drawRect(x - 1, y - 3, width + 1, height + 5);
        // top and bottom accent edges
        graphics.setColor(palette[accent][3]);
        graphics.drawLine(x, y - 2, (x + width) - 2, y - 2);
        graphics.drawLine(x, accentY1, (x + width) - 1, accentY1);
        // edge lines
        graphics.setColor(palette[accent][0]);
        graphics.drawLine(x, y - 1, (x + width) - 1, y - 1);
        graphics.drawLine(x, y + height, (x + width) - 1, y + height);
    }
    /**
     * Draws a filled centre square and five petals 72 degrees apart, starting at angle. Each petal
     * is a 60 degree triangle from fillWedge whose tip sits on the circle of the given radius, and
     * the clip keeps everything inside the 2 * radius square around the centre.
     */
    public static void drawSpinner(Graphics g, int cx, int cy, int radius, int angle) {
        // lineWidth is half the radius (4 * r >> 3), so the centre square's side is radius / 2: a
        // radius of 60 gives 30.
        int lineWidth = 4 * radius >> 3;
        int innerRadius = radius - lineWidth;
        // Folds any angle, including negative ones, into 0..359: -20 becomes 340 and 380 becomes
        // 20.
        int startAngle = (angle % 360 + 360) % 360;
        g.setClip(cx - radius, cy - radius, radius * 2, radius * 2);
        g.fillRect(cx - innerRadius / 2, cy - innerRadius / 2, innerRadius, innerRadius);
        int petals = 0;
        int dotRadius = radius + (radius >> 4);

        while (petals < 5) {
            petals++;
            fillWedge(g, cx + radius * sinShifted(startAngle) / 100 - dotRadius, cy + radius * sin(startAngle) / 100 - dotRadius, dotRadius * 2, startAngle - 30, 60);
            startAngle += 72;
        }
    }

    /**
     * Draws a 14 px bar from x 0 to cx - 14 that ends in a triangle reaching cx. When hasRightBar
     * is set, a second bar runs from cx + 3 to the right edge with its own triangle. direction 0
     * points the first triangle at the lower corner (cx, cy + 14); any other value points it at
     * (cx, cy).
     */
    public static void drawHeaderBar(Graphics g, int cx, int cy, int direction, boolean hasRightBar) {
        int leftWidth = cx - 14;
        g.setColor(16747945);
        g.setClip(0, cy, PillowGameScreen.screenWidth, 14);
        g.fillRect(0, cy, leftWidth, 14);
        int offsetTop;
        int offsetBottom;
        if (direction == 0) {
            offsetTop = cy + 14;
            offsetBottom = cy + 14;
        } else {
            offsetTop = cy;
            offsetBottom = cy + 14;
        }

        fillTriangle(g, leftWidth, cy, leftWidth, offsetBottom, cx, offsetTop);
        if (hasRightBar) {
            g.setColor(17799);
            g.fillRect(cx + 3, cy, PillowGameScreen.screenWidth - cx + 3, 14);
            int startX;
            int tipY;
            int baseY;
            if (direction != 0) {
                startX = leftWidth;
                tipY = cy + 14;
                baseY = cy + 14;
            } else {
                startX = leftWidth + 3;
                leftWidth = cx + 3;
                baseY = cy + 14;
                cx += 3;
                tipY = cy;
            }

            fillTriangle(g, startX, cy, leftWidth, baseY, cx, tipY);
        }
    }

    /**
     * Pulses the arrows. On even ticks blinkPhase moves one step between 0 and 3, pushing the
     * arrows outward as it grows; it starts at 0 falling, so the first step reaches -1 and turns.
     * Each arrow is a larger backing triangle with a bandColors triangle over it, and 3 -
     * blinkPhase picks entries 0 to 3, or 4 on that first -1 step.
     */
    public static void drawBlinkArrows(Graphics g, int cx, int cy, int height, int tick, boolean up, boolean down) {
        int arrowSize = 5;
        if (tick % 2 == 0) {
            if (!blinkGrowing) {
                --blinkPhase;
                if (blinkPhase <= 0) {
                    blinkGrowing = !blinkGrowing;
                }
            } else {
                ++blinkPhase;
                if (blinkPhase >= 3) {
                    blinkGrowing = !blinkGrowing;
                }
            }
        }

        g.setColor(13179463);
        if (up) {
            int tipY = cy - arrowSize - arrowSize - blinkPhase - 1;
            int baseY = cy - arrowSize - blinkPhase + 1;
            fillTriangle(g, cx, tipY, cx - arrowSize - 2, baseY, cx + arrowSize + 2, baseY);
        }

        if (down) {
            int belowY = cy + height + arrowSize;
            int tipY = belowY + arrowSize + blinkPhase + 1;
            int baseY = belowY + blinkPhase - 1;
            fillTriangle(g, cx, tipY, cx - arrowSize - 2, baseY, cx + arrowSize + 2, baseY);
        }

        g.setColor(bandColors[3 - blinkPhase]);
        if (up) {
            fillTriangle(g, cx, cy - arrowSize - arrowSize - blinkPhase, cx - arrowSize, cy - arrowSize - blinkPhase, cx + arrowSize, cy - arrowSize - blinkPhase);
        }

        if (down) {
            int belowY = cy + height + arrowSize;
            fillTriangle(g, cx, belowY + arrowSize + blinkPhase, cx - arrowSize, belowY + blinkPhase, cx + arrowSize, belowY + blinkPhase);
        }
    }

    // Scanline fill of a triangle using 8.8 fixed-point edge slopes.
    private static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        int bottom = -1;
        int middle = -1;
        int top = -1;
        int[][] points = new int[3][];
        points[0] = new int[]{x1, y1};
        points[1] = new int[]{x2, y2};
        points[2] = new int[]{x3, y3};

        // Classifies the vertices by y: the first one that is lowest or tied becomes top, one that
        // is highest or tied becomes bottom, and the rest become middle.
        for (int i = 0; i < 3; i++) {
            int next = (i + 1) % 3;
            int other = (i + 2) % 3;
            if (points[i][1] <= points[next][1] && points[i][1] <= points[other][1] && top == -1) {
                top = i;
            } else if (points[i][1] >= points[next][1] && points[i][1] >= points[other][1] && bottom == -1) {
                bottom = i;
            } else {
                middle = i;
            }
        }

        PillowGameScreen.clipToScreen(g);
        // Slopes are the x change per row in 8.8. fixedDiv of two values both shifted by 8 reduces
        // to (dx << 8) / dy, so top (10, 0) and middle (20, 20) give -10 over -20 = 128, half a
        // pixel per row downward.
        int topToMiddle = points[top][1] - points[middle][1];
        int slopeUpper;
        if (topToMiddle != 0) {
            slopeUpper = fixedDiv(points[top][0] - points[middle][0] << 8, topToMiddle << 8);
        } else {
            slopeUpper = 0;
        }

        int topToBottom = points[top][1] - points[bottom][1];
        int slopeLong;
        if (topToBottom != 0) {
            slopeLong = fixedDiv(points[top][0] - points[bottom][0] << 8, topToBottom << 8);
        } else {
            slopeLong = 0;
        }

        int middleToBottom = points[middle][1] - points[bottom][1];
        int slopeLower;
        if (middleToBottom != 0) {
            slopeLower = fixedDiv(points[middle][0] - points[bottom][0] << 8, middleToBottom << 8);
        } else {
            slopeLower = 0;
        }

        // halfScale rounds the fixed-point start to the pixel centre. When slopeUpper is 0,
        // starting the right edge at the middle vertex covers a flat top; for a vertical edge both
        // starting points are the same.
        int leftX = (points[top][0] << 8) + halfScale;
        int rightX;
        if (slopeUpper == 0) {
            rightX = (points[middle][0] << 8) + halfScale;
        } else {
            rightX = leftX;
        }

        // Rows run from the top row up to, but not including, the bottom row. The right edge
        // switches to the lower slope once y reaches the middle row, and drawLine accepts either
        // end order, so it does not matter which edge lies on the left.
        for (int y = points[top][1]; y < points[bottom][1]; y++) {
            g.drawLine(leftX >> 8, y, rightX >> 8, y);
            leftX += slopeLong;
            rightX += y >= points[middle][1] ? slopeLower : slopeUpper;
        }
    }

    /**
     * Fills the clipped box with diagonal stripes drawn as large wedges, spacing px apart,
     * coloured in turn from palette row paletteRow. Directions 0 and 2 step the stripes along y
     * using scrollY, and 1 and 3 along x using scrollX; the other scroll value shifts the whole
     * set. The colour sequence advances one place per spacing units of scroll and cycles over
     * dashPattern.length, which is 6.
     */
    public static void drawColorBands(Graphics g, int x, int y, int width, int height, int scrollX, int scrollY, int spacing, int paletteRow, int direction) {
        int stripeSize = width * 2;
        int scroll;
        if (direction != 0 && direction != 2) {
            scroll = scrollX;
        } else {
            scroll = scrollY;
        }
        int shift = scroll / spacing % dashPattern.length;
        int count = 0;
        g.setClip(x, y, width + 1, height);
        switch (direction) {
            case 0: {
                // Starts one stripe below the box bottom, offset by scrollY % spacing, and steps
                // upward until the stripes have passed the top edge.
                int stripeX = x - stripeSize + scrollX;
                int stripeY = y + height + scrollY % spacing;
                while (stripeY + stripeSize > y) {
                    g.setColor(palette[paletteRow][(count + shift) % palette[paletteRow].length]);
                    fillWedge(g, stripeX, stripeY, stripeSize << 1, 45, 90);
                    stripeY -= spacing;
                    count++;
                }
                break;
            }
            case 1: {
                int stripeY = y - stripeSize + scrollY;
                int stripeX = x - stripeSize - stripeSize - scrollX % spacing;
                while (stripeX + stripeSize < x + width) {
                    g.setColor(palette[paletteRow][(count + shift) % palette[paletteRow].length]);
                    count++;
                    fillWedge(g, stripeX, stripeY, stripeSize << 1, -45, 90);
                    stripeX += spacing;
                }
                return;
            }
            case 2: {
                int stripeY = y - stripeSize - stripeSize - scrollY % spacing;
                int stripeX = x - stripeSize + scrollX;
                while (stripeY + stripeSize < y + height) {
                    g.setColor(palette[paletteRow][(count + shift) % palette[paletteRow].length]);
                    count++;
                    fillWedge(g, stripeX, stripeY, stripeSize << 1, -45, -90);
                    stripeY += spacing;
                }
                return;
            }
            case 3: {
                int stripeY = y - stripeSize + scrollY;
                int stripeX = x + width + scrollX % spacing;
                while (stripeX + stripeSize > x) {
                    g.setColor(palette[paletteRow][(count + shift) % palette[paletteRow].length]);
                    fillWedge(g, stripeX, stripeY, stripeSize << 1, 135, 90);
                    stripeX -= spacing;
                    count++;
                }
                return;
            }
            default:
                break;
        }
    }

    private static void drawSegmentGauge(Graphics g, Entity[] fighters) {
        int gaugeY = PillowGameScreen.screenHeight - 35;
        // fighters must be non-empty; power is a percentage of a 70 px bar, so 50 fills 35 px.
        int fillWidth = 70 * fighters[0].power / 100;
        // At 100 or more, colours rotate with stepCounter and spinners are drawn before and after
        // the segments.
        boolean animated = fighters[0].power >= 100;
        int bottomY = gaugeY + 6;
        g.setColor(16777215);
        int topY = gaugeY - 1;
        g.setClip(19, topY, 72, 8);
        g.drawLine(23, topY, 90, topY);
        g.drawLine(20, bottomY, 87, bottomY);
        g.drawLine(23, topY, 20, bottomY);
        g.drawLine(90, topY, 87, bottomY);
        int segmentX = 2;
        int colorIndex = 0;
        // bandColors holds six shades, so five segments 14 px apart (70 / 5) are drawn, from
        // segment 4 down to 0. When the gauge is animated, each takes colour (segment +
        // stepCounter) % 5, which rotates the colours one place per step.
        int segments = bandColors.length - 1;
        if (animated) {
            drawSpinner(g, 89, gaugeY + 3, 16, -20);
        }

        int segment = segments - 1;
        // The clip limits the coloured segments to fillWidth; this is how the power value becomes
        // the visible fill.
        g.setClip(20, gaugeY, fillWidth, 6);
        gaugeColorStep = PillowGameScreen.instance.stepCounter;
        while (segment >= 0) {
            if (animated) {
                colorIndex = (segment + gaugeColorStep) % segments;
            } else {
                colorIndex = segment;
            }
            g.setColor(bandColors[colorIndex]);
            fillWedge(g, segmentX + 1, bottomY - 18, 36, 0, 62);
            segment--;
            segmentX += 70 / segments;
        }

        // A black wedge caps the fill, placed at 18 px inside the fill edge, or at the end of the
        // segments if that comes first.
        int endX = 20 + fillWidth - 18;
        g.setColor(0);
        if (endX < segmentX) {
            segmentX = endX;
        }
        fillWedge(g, segmentX, gaugeY - 18, 36, 270, -27);
        g.setColor(bandColors[colorIndex]);
        if (animated) {
            drawSpinner(g, 89, gaugeY + 3, 14, -20);
        }
    }

    /**
     * Draws a slanted meter outline 12 px to one side of the centre and three coloured segments
     * that scale with percent: barLength is percent * 81 / 100, so 50 gives 40. At 66 or more it
     * uses palette row 0 and below that row 3; segment i takes shade i, so row 3's three shades
     * are enough.
     */
    private static void drawDamageMeter(Graphics g, boolean leftSide, int percent) {
        int startX = PillowGameScreen.halfWidth;
        int barLength = percent * 81 / 100;
        int paletteRow;
        if (percent >= 66) {
            paletteRow = 0;
        } else {
            paletteRow = 3;
        }

        int bottomEndX;
        int topEndX;
        if (!leftSide) {
            startX += 12;
            bottomEndX = startX + 83;
            topEndX = startX + 80;
        } else {
            startX -= 12;
            bottomEndX = startX - 83;
            topEndX = startX - 80;
        }

        PillowGameScreen.clipToScreen(g);
        g.setColor(16777215);
        g.drawLine(startX, 17, topEndX, 17);
        g.drawLine(startX, 25, bottomEndX, 25);
        g.drawLine(topEndX, 17, bottomEndX, 25);
        int step = 1;
        int segmentX = PillowGameScreen.halfWidth;
        if (leftSide) {
            step = -1;
        }

        // Segment lengths of 52, 33 and 34 are scaled by barLength / 100 and stack outward from
        // the centre. Line starts shift one pixel on every other row to follow the slant, and rows
        // 0 and 6 run 20 px longer.
        for (int segment = 0; segment < 3; segment++) {
            int segmentLength = 52;
            g.setColor(palette[paletteRow][segment]);
            switch (segment) {
                case 1:
                    segmentLength = 33;
                    break;
                case 2:
                    segmentLength = 34;
                    break;
                default:
                    break;
            }

            segmentX += step * segmentLength * barLength / 100;
            int lineX = segmentX;
            for (int lineY = 18; lineY < 25; lineY++) {
                if (lineY > 0 && lineY % 2 == 0) {
                    lineX += step;
                }

                int lineLength;
                switch (lineY - 18) {
                    case 0:
                    case 6:
                        lineLength = segmentLength + 20;
                        break;
                    default:
                        lineLength = segmentLength;
                        break;
                }

                g.drawLine(lineX, lineY, lineX - step * lineLength * barLength / 100, lineY);
            }
        }
    }

    // Draws the battle HUD: the header cells, the health and power bars, the timer, the round-win
    // markers, the power gauge and the soft keys.
    public static final void drawHealthBars(Graphics graphics, Entity[] fighters) {
        // Health becomes a percentage of maxHealth, which must not be zero, and then a length out
        // of 81 px; power is taken as a percentage and scaled to 84 px. Health 30 of 120 gives 25
        // percent and 20 px, and power 50 gives 42 px.
        int leftHealth = (100 * fighters[0].health) / fighters[0].maxHealth;
        int leftPower = fighters[0].power * 84;
        int rightPower = fighters[1].power * 84;
        int rightHealth = (100 * fighters[1].health) / fighters[1].maxHealth;
        int leftHealthLen = leftHealth * 81 / 100;
        int rightPowerLen = rightPower / 100;
        int leftPowerLen = leftPower / 100;
        int rightHealthLen = rightHealth * 81 / 100;
        // Any health above zero shows at least one pixel, so a fighter with very little health
        // left still has a visible sliver.
        if (leftHealthLen == 0 && leftHealth > 0)
            leftHealthLen = 1;
        if (rightHealthLen == 0 && rightHealth > 0)
            rightHealthLen = 1;
        // On a full redraw the two 26 x 36 header cells are cut from image 66: the left one from
        // the image's x 0, the right one from 26 * (tier + 1) px in, so opponent tier 0 shows the
        // second cell. The white outlines of both bar pairs follow.
        if (fullHudRedraw && Entity.images[66] != null) {
            graphics.setClip(0, 0, 26, 36);
            graphics.drawImage(Entity.images[66], 0, 0, 0);
            int tierX = 26 * (PillowGameScreen.getOpponentTier() + 1);
            graphics.setClip(PillowGameScreen.screenWidth - 26, 0, 26, 36);
            graphics.drawImage(Entity.images[66], PillowGameScreen.screenWidth - 26 - tierX, 0, 0);
            int center = PillowGameScreen.screenWidth >> 1;
            int rightX = (center + 12);
            int leftX = (center - 12);
            graphics.setColor(0xffffff);
            PillowGameScreen.clipToScreen(graphics);
            graphics.drawLine(leftX, 17, leftX - 80, 17);
            graphics.drawLine(leftX, 25, leftX - 83, 25);
            graphics.drawLine(leftX, 30, leftX - 85, 30);
            graphics.drawLine(leftX - 80, 17, leftX - 85, 30);
            graphics.drawLine(rightX, 17, rightX + 80, 17);
            graphics.drawLine(rightX, 25, rightX + 83, 25);
            graphics.drawLine(rightX, 30, rightX + 85, 30);
            graphics.drawLine(rightX + 80, 17, rightX + 85, 30);
            graphics.setColor(0);
            graphics.drawLine(rightX + 85, 31, leftX - 85, 31);
        }
        // Left health bar: black rows first, then four bands from lightest to darkest. Each band
        // starts 75, 43, 17 or 0 percent of the length in from the bar's outer end and runs toward
        // the centre, so later, darker bands overlap the lighter ones. Lines shift a pixel every
        // second row for the slant and stop at barEnd.
        if (fullHudRedraw || leftHealthDirty) {
            int barEnd = (PillowGameScreen.screenWidth >> 1) - 12;
            int barStart = barEnd - 83;
            int lineX = (barStart + 2);
            graphics.setClip(barStart + 2, 17, 82, 8);
            graphics.setColor(0);
            for (int row = 0; row < 7; row++) {
                if (row > 0 && row % 2 == 0)
                    lineX++;
                graphics.drawLine(lineX, 24 - row, barEnd, 24 - row);
            }

            for (int band = 0; band < 4; band++) {
                int color = 0xc91a47;
                int bandX = (barEnd - leftHealthLen);
                switch (band) {
                    default:
                        break;

                    case 0:
                        bandX += 75 * leftHealthLen / 100;
                        color = 0xff8da9;
                        break;

                    case 1:
                        bandX += 43 * leftHealthLen / 100;
                        color = 0xff507a;
                        break;

                    case 2:
                        bandX += 17 * leftHealthLen / 100;
                        color = 0xff275e;
                        break;

                    case 3:
                        break;
                }
                graphics.setColor(color);
                // A band whose start already lies past barEnd is skipped entirely; with zero
                // health each line starts one pixel later.
                if (bandX <= barEnd) {
                    for (int row = 0; row < 7; row++) {
                        if (row > 0 && row % 2 == 0)
                            bandX++;
                        if (bandX > barEnd)
                            break;
                        int len = 0;
                        switch (band) {
                            default:
                                break;

                            case 0:
                                len = 25;
                                break;

                            case 1:
                                len = row == 0 || row == 6 ? 57 * leftHealthLen / 100 : 32 * leftHealthLen / 100;
                                break;

                            case 2:
                                len = row == 0 || row == 6 ? 58 * leftHealthLen / 100 : 26 * leftHealthLen / 100;
                                break;

                            case 3:
                                len = row == 0 || row == 6 ? 43 * leftHealthLen / 100 : 17 * leftHealthLen / 100;
                                break;
                        }
                        graphics.drawLine(leftHealth > 0 ? bandX - 1 : bandX, 24 - row, bandX + len + 1, 24 - row);
                    }

                }
            }

        }
        // Mirror of the left bar: this bar grows rightward from center + 12, bands are measured
        // back from its outer end, and the lengths are negative so lines run toward the centre.
        if (fullHudRedraw || rightHealthDirty) {
            int center = PillowGameScreen.screenWidth >> 1;
            int barStart = (center + 12);
            graphics.setClip(barStart, 17, 82, 8);
            graphics.setColor(0);
            int lineX = (barStart + 83) - 2;
            for (int row = 0; row < 7; row++) {
                if (row > 0 && row % 2 == 0)
                    lineX--;
                graphics.drawLine(lineX, 24 - row, center - 12, 24 - row);
            }

            for (int band = 0; band < 4; band++) {
                int bandX = (barStart + rightHealthLen);
                switch (band) {
                    case 0:
                        bandX -= 75 * rightHealthLen / 100;
                        graphics.setColor(0xff8da9);
                        break;

                    case 1:
                        bandX -= 43 * rightHealthLen / 100;
                        graphics.setColor(0xff507a);
                        break;

                    case 2:
                        bandX -= 17 * rightHealthLen / 100;
                        graphics.setColor(0xff275e);
                        break;

                    case 3:
                        graphics.setColor(0xc91a47);
                        break;
                }
                if (bandX >= barStart) {
                    for (int row = 0; row < 7; row++) {
                        if (row > 0 && row % 2 == 0)
                            bandX--;
                        if (bandX < barStart)
                            break;
                        int len = 0;
                        switch (band) {
                            case 0:
                                len = -25;
                                break;

                            case 1:
                                len = row == 0 || row == 6 ? -(57 * rightHealthLen / 100) : -(32 * rightHealthLen / 100);
                                break;

                            case 2:
                                len = row == 0 || row == 6 ? -(58 * rightHealthLen / 100) : -(26 * rightHealthLen / 100);
                                break;

                            case 3:
                                len = row == 0 || row == 6 ? -(43 * rightHealthLen / 100) : -(17 * rightHealthLen / 100);
                                break;
                        }
                        graphics.drawLine(rightHealth > 0 ? bandX + 1 : bandX, 24 - row, bandX + len, 24 - row);
                    }

                }
            }

        }
        // Left power bar, four rows under the health bar, built the same way from four bands
        // starting 81, 50, 25 and 0 percent in. Rows 1 and 2 are shorter, and row 1 starts a pixel
        // earlier, to round the ends.
        if (fullHudRedraw || leftPowerDirty) {
            int barEnd = (PillowGameScreen.screenWidth >> 1) - 12;
            int barStart = barEnd - 85;
            int lineX = (barStart + 1);
            graphics.setClip(barStart + 1, 25, 85, 5);
            graphics.setColor(0);
            for (int row = 0; row < 4; row++) {
                if (row % 2 == 1)
                    lineX++;
                graphics.drawLine(lineX, 29 - row, barEnd, 29 - row);
            }

            for (int band = 0; band < 4; band++) {
                int bandX = (barEnd - leftPowerLen);
                switch (band) {
                    default:
                        break;

                    case 0:
                        bandX += 81 * leftPowerLen / 100;
                        graphics.setColor(0xfff898);
                        break;

                    case 1:
                        bandX += 50 * leftPowerLen / 100;
                        graphics.setColor(0xffe538);
                        break;

                    case 2:
                        bandX += 25 * leftPowerLen / 100;
                        graphics.setColor(0xf8ad3b);
                        break;

                    case 3:
                        graphics.setColor(0xee8625);
                        break;
                }
                if (bandX <= barEnd) {
                    for (int row = 0; row < 4; row++) {
                        if (row % 2 == 1)
                            bandX++;
                        if (bandX > barEnd)
                            break;
                        int startX = bandX;
                        int endX;
                        switch (band) {
                            default:
                                continue;

                            case 0:
                                endX = bandX + 19;
                                break;

                            case 1:
                                if (row == 0 || row == 3) {
                                    endX = bandX + 50 * leftPowerLen / 100 + 1;
                                } else if (row == 1) {
                                    startX = bandX - 1;
                                    endX = bandX + 31 * leftPowerLen / 100 - 1;
                                } else {
                                    endX = bandX + 31 * leftPowerLen / 100;
                                }
                                break;

                            case 2:
                                if (row == 0 || row == 3) {
                                    endX = bandX + 56 * leftPowerLen / 100;
                                } else if (row == 1) {
                                    startX = bandX - 1;
                                    endX = bandX + 25 * leftPowerLen / 100 - 1;
                                } else {
                                    endX = bandX + 25 * leftPowerLen / 100;
                                }
                                break;

                            case 3:
                                if (row == 0 || row == 3) {
                                    endX = bandX + 50 * leftPowerLen / 100;
                                } else if (row == 1) {
                                    startX = bandX - 1;
                                    endX = bandX + 25 * leftPowerLen / 100 - 1;
                                } else {
                                    endX = bandX + 25 * leftPowerLen / 100;
                                }
                                break;
                        }
                        graphics.drawLine(startX, 29 - row, endX, 29 - row);
                    }

                }
            }

        }
        // Mirror of the left power bar, growing rightward from center + 12, with every offset sign
        // reversed.
        if (fullHudRedraw || rightPowerDirty) {
            int center = PillowGameScreen.screenWidth >> 1;
            int barStart = (center + 12);
            graphics.setClip(barStart, 25, 85, 5);
            graphics.setColor(0);
            int lineX = (barStart + 85) - 1;
            for (int row = 0; row < 4; row++) {
                if (row % 2 == 1)
                    lineX--;
                graphics.drawLine(lineX, 29 - row, center - 12, 29 - row);
            }

            for (int band = 0; band < 4; band++) {
                int bandX = (barStart + rightPowerLen);
                switch (band) {
                    default:
                        break;

                    case 0:
                        graphics.setColor(0xfff898);
                        bandX -= 81 * rightPowerLen / 100;
                        break;

                    case 1:
                        graphics.setColor(0xffe538);
                        bandX -= 50 * rightPowerLen / 100;
                        break;

                    case 2:
                        graphics.setColor(0xf8ad3b);
                        bandX -= 25 * rightPowerLen / 100;
                        break;

                    case 3:
                        graphics.setColor(0xee8625);
                        break;
                }
                if (bandX >= barStart) {
                    for (int row = 0; row < 4; row++) {
                        if (row % 2 == 1)
                            bandX--;
                        if (bandX < barStart)
                            break;
                        int startX = bandX;
                        int endX;
                        switch (band) {
                            default:
                                continue;

                            case 0:
                                endX = bandX - 19;
                                break;

                            case 1:
                                if (row == 0 || row == 3) {
                                    endX = bandX - 50 * rightPowerLen / 100 - 1;
                                } else if (row == 1) {
                                    startX = bandX + 1;
                                    endX = bandX - 31 * rightPowerLen / 100 + 1;
                                } else {
                                    endX = bandX - 31 * rightPowerLen / 100;
                                }
                                break;

                            case 2:
                                if (row == 0 || row == 3) {
                                    endX = bandX - 56 * rightPowerLen / 100;
                                } else if (row == 1) {
                                    startX = bandX + 1;
                                    endX = bandX - 25 * rightPowerLen / 100 + 1;
                                } else {
                                    endX = bandX - 25 * rightPowerLen / 100;
                                }
                                break;

                            case 3:
                                if (row == 0 || row == 3) {
                                    endX = bandX - 50 * rightPowerLen / 100;
                                } else if (row == 1) {
                                    startX = bandX + 1;
                                    endX = bandX - 25 * rightPowerLen / 100 + 1;
                                } else {
                                    endX = bandX - 25 * rightPowerLen / 100;
                                }
                                break;
                        }
                        graphics.drawLine(startX, 29 - row, endX, 29 - row);
                    }

                }
            }

        }
        // Frame 36 of image 62 is the plate behind the timer digits. It is drawn by clipping to
        // the frame's width and height (entries 2 and 3) and offsetting the image by the frame's
        // origin (entries 0 and 1).
        int frameX = (PillowGameScreen.screenWidth >> 1) - (PillowGameScreen.frameTable[36][2] >> 1);
        graphics.setClip(frameX, 4, PillowGameScreen.frameTable[36][2], PillowGameScreen.frameTable[36][3]);
        graphics.drawImage(Entity.images[62], frameX - PillowGameScreen.frameTable[36][0], 4 - PillowGameScreen.frameTable[36][1], 0);
        // A roundTimeLeft of 600 shows 50. Modes 1 and 3, or a negative value, show 0.
        int timeLeft = PillowGameScreen.roundTimeLeft / 12;
        if (timeLeft < 0 || game.gameMode == 3 || game.gameMode == 1)
            timeLeft = 0;
        drawNumber(graphics, timeLeft, 13);
        // Frames 37 and 38 sit at the outer top ends of the bars and are placed so their bottoms
        // meet y 17.
        if (fullHudRedraw) {
            int center = PillowGameScreen.halfWidth;
            int spriteY = 17 - PillowGameScreen.frameTable[37][3];
            PillowGameScreen.drawFrame(graphics, Entity.images[62], center - 12 - 80, spriteY, PillowGameScreen.frameTable[37], 0);
            int rightSpriteX = center + 12 + 80 - PillowGameScreen.frameTable[38][2];
            spriteY = (17 - PillowGameScreen.frameTable[38][3]);
            PillowGameScreen.drawFrame(graphics, Entity.images[62], rightSpriteX, spriteY, PillowGameScreen.frameTable[38], 0);
        }
        // The gauge also redraws on every frame at full power, because its colours then rotate
        // with stepCounter.
        if (fullHudRedraw || gaugeDirty || fighters[0].power >= 100)
            drawSegmentGauge(graphics, fighters);
        if (fullHudRedraw && game.gameMode != 3) {
            int outerY = 17 - PillowGameScreen.frameTable[40][3];
            // The low nibble of roundWins counts the left side's wins and the high nibble the
            // right side's. One marker is drawn for 1, a second for 2 or more: 0x21 gives one left
            // marker and two right ones.
            if ((PillowGameScreen.roundWins & 0xf) > 0)
                PillowGameScreen.drawFrame(graphics, Entity.images[62], PillowGameScreen.halfWidth - 86, outerY, PillowGameScreen.frameTable[40], 20);
            if ((PillowGameScreen.roundWins & 0xf0) > 15)
                PillowGameScreen.drawFrame(graphics, Entity.images[62], PillowGameScreen.halfWidth + (86 - PillowGameScreen.frameTable[42][2]), outerY, PillowGameScreen.frameTable[42], 20);
            int innerY = 17 - PillowGameScreen.frameTable[39][3];
            if ((PillowGameScreen.roundWins & 0xf) > 1)
                PillowGameScreen.drawFrame(graphics, Entity.images[62], PillowGameScreen.halfWidth - 92, innerY, PillowGameScreen.frameTable[39], 20);
            if ((PillowGameScreen.roundWins & 0xf0) > 31)
                PillowGameScreen.drawFrame(graphics, Entity.images[62], PillowGameScreen.halfWidth + (92 - PillowGameScreen.frameTable[41][2]), innerY, PillowGameScreen.frameTable[41], 20);
        }
        if (fullHudRedraw && game.nextState != 17 && game.nextState != 7)
            PillowGameScreen.drawSoftKeys(graphics, -1, 0);
    }
    /**
     * Redraws the whole status band at once: both meters, the header cells, the timer, the
     * position scale and the gauge. damageLimit on each side must not be zero.
     */
    public static final void drawBattleStatus(Graphics graphics, Entity[] fighters) {
        // damageTaken as a percentage of damageLimit; 30 out of 60 gives 50.
        int leftDamage = (fighters[0].damageTaken * 100) / fighters[0].damageLimit;
        int rightDamage = (fighters[1].damageTaken * 100) / fighters[1].damageLimit;
        graphics.setColor(0);
        graphics.drawLine(PillowGameScreen.halfWidth + 12 + 85, 31, PillowGameScreen.halfWidth - 12 - 85, 31);
        // Clears the meter band 97 px to each side of the centre (194 px wide), because this path
        // redraws the whole band on every call.
        graphics.fillRect(PillowGameScreen.halfWidth - 12 - 85, 17, 194, 13);
        drawDamageMeter(graphics, true, leftDamage);
        drawDamageMeter(graphics, false, rightDamage);
        if (Entity.images[66] == null)
            Entity.loadImage(66);
        // Exceptions from drawing the header cells are swallowed, so a missing image 66 leaves the
        // cells blank instead of stopping the frame.
        try {
            graphics.setClip(0, 0, 26, 36);
            graphics.drawImage(Entity.images[66], 0, 0, 0);
            int tierX = 26 * (PillowGameScreen.getOpponentTier() + 1);
            graphics.setClip(PillowGameScreen.screenWidth - 26, 0, 26, 36);
            graphics.drawImage(Entity.images[66], PillowGameScreen.screenWidth - 26 - tierX, 0, 0);
        } catch (Exception exception) {
        }
        int frameX = (PillowGameScreen.screenWidth >> 1) - (PillowGameScreen.frameTable[36][2] >> 1);
        graphics.setClip(frameX, 4, PillowGameScreen.frameTable[36][2], PillowGameScreen.frameTable[36][3]);
        graphics.drawImage(Entity.images[62], frameX - PillowGameScreen.frameTable[36][0], 4 - PillowGameScreen.frameTable[36][1], 0);
        // Mode 1 shows no timer here, while drawHealthBars shows 0 for it.
        if (PillowGameScreen.instance.gameMode != 1) {
            int timeLeft = PillowGameScreen.roundTimeLeft / 12;
            if (timeLeft < 0)
                timeLeft = 0;
            drawNumber(graphics, timeLeft, 13);
        }
        int center = PillowGameScreen.halfWidth;
        int colorIndex = 2;
        // Two pairs of ticks on the position scale, 60 and 30 pixels from the centre
        for (int tickX = 90, tick = 0; tick < 2; tick++) {
            // Shades 2 then 1 of palette row 2: the outer pair of ticks (60 px out) gets shade 2
            // and the inner pair (30 px) shade 1. Each pass also draws the horizontal line between
            // its two ticks.
            graphics.setColor(palette[2][colorIndex--]);
            graphics.drawLine(center + (tickX -= 30), 38, center + tickX, 42);
            graphics.drawLine(center - tickX, 38, center - tickX, 42);
            graphics.drawLine(center - tickX, 40, center + tickX, 40);
        }

        graphics.setColor(0xffffff);
        // The white centre tick marks a damageBalance of 0.
        graphics.drawLine(center, 38, center, 42);
        // Each step of Entity.damageBalance moves the target 30 pixels: ±1 lands on the inner ticks, ±2
        // on the outer ones. The marker moves toward it by one pixel per call.
        int targetX = center + 30 * Entity.damageBalance;
        if (markerX < targetX)
            markerX++;
        else if (markerX > targetX)
            markerX--;
        graphics.setColor(0xff8da9);
        drawSpinner(graphics, markerX, 40, 5 + bobOffset, spinAngle);
        // spinAngle advances by 3, wrapping below 360, once every spinPeriod + 1 calls.
        if (--spinTimer < 0) {
            spinTimer = spinPeriod;
            spinAngle = (spinAngle + 3) % 360;
        }
        // Every bobPeriod + 1 calls bobOffset steps by one. It would turn at 0 and 3, but it starts
        // at 0 while falling, so it never meets 0 again: it keeps falling, and the drawn size
        // 5 + bobOffset shrinks by one per step.
        if (--bobTimer < 0) {
            bobTimer = bobPeriod;
            if (!bobGrowing) {
                if (--bobOffset == 0)
                    bobGrowing = true;
            } else if (++bobOffset == 3)
                bobGrowing = false;
        }
        drawSegmentGauge(graphics, fighters);
        if (game.nextState != 7)
            PillowGameScreen.drawSoftKeys(graphics, -1, 0);
    }
    /**
     * Draws the row of sprites that scrolls with backgroundScroll plus the player's scrollX, and
     * the dark strip below it. With stageIndex 2 an extra panel is drawn first.
     */
    public static void drawScrollingSprites(Graphics graphics) {
        PillowGameScreen.clipToScreen(graphics);
        if (PillowGameScreen.stageIndex == 2) {
            Image image = Entity.getImage(64);
            drawSprite(graphics, image, PillowGameScreen.frameTable[30], 81, 184, 20);
            drawSprite(graphics, image, PillowGameScreen.frameTable[31], 81, 215, 20);
            PillowGameScreen.clipToScreen(graphics);
            drawScrollBands(graphics, -3, 194, 41);
            drawScrollBands(graphics, -3, 219, 41);
            drawScrollBands(graphics, 39, 193, 41);
            drawScrollBands(graphics, 39, 218, 41);
            drawScrollBands(graphics, 95, 193, 41);
            drawScrollBands(graphics, 95, 218, 41);
            drawScrollBands(graphics, 137, 194, 41);
            drawScrollBands(graphics, 137, 219, 41);
            drawScrollBands(graphics, 179, 195, 57);
            drawScrollBands(graphics, 179, 220, 57);
        }
        Image image = Entity.getImage(60);
        // decorWidth must not be zero. Java's % keeps the sign, so the result is moved to the
        // range -decorWidth + 1 to 0 and the row always starts at or left of the screen edge.
        // For example, 130 with a period of 100 gives 30, then -70.
        int x = (PillowGameScreen.backgroundScroll + game.player.scrollX) % decorWidth;
        while (x > 0)
            x -= decorWidth;
        int index = 0;
        // Sprites are placed edge to edge by width, cycling through the first decorCount entries
        // of decorTypes. Every width must be positive, or this loop never ends. decorCount must be
        // at least 1 and no more than the array lengths.
        while (x < PillowGameScreen.screenWidth) {
            int itemId = decorTypes[index];
            short h = PillowGameScreen.frameTable[itemId + 43][3];
            short w = PillowGameScreen.frameTable[itemId + 43][2];
            // Sprites stand on a common line whatever their height: with decorFlips 1 a sprite's
            // bottom rests on the top of the dark strip at screenHeight - 65, and with 0 it sinks
            // 2 px. animateDecor's toggling makes them bob.
            int baseY = PillowGameScreen.screenHeight - h - 60;
            int flipOffset = (decorFlips[index] == 0) ? 2 : 0;
            PillowGameScreen.drawFrame(graphics, image, x, baseY + flipOffset - 5, PillowGameScreen.frameTable[itemId + 43], 0);
            x += w;
            index++;
            if (index >= decorCount)
                index = 0;
        }

        PillowGameScreen.clipToScreen(graphics);
        // The 15 px strip under the sprite row, from screenHeight - 65 down to screenHeight - 50.
        graphics.setColor(0x301a11);
        graphics.fillRect(0, PillowGameScreen.screenHeight - 65, PillowGameScreen.screenWidth, 15);
    }
    /**
     * Reads the deployment properties. For a deployed non-demo build with a recognised community
     * code, it sets inputType and loads the saved name and second field from the record store.
     * confirmed records whether the operator service is present; it gates menu item 131 and the
     * score submissions in advanceLevel.
     */
    public static void loadSettings(final Pillowfight midlet) {
    	String operatorCommunity = midlet.getAppProperty("OPERATORCOMMUNITY");
        midlet.getAppProperty("UNITYLANGUAGE");
        String unityDeployed = midlet.getAppProperty("UNITYDEPLOYED");
        
        // Any value other than "0" counts as deployed; a missing property counts as not deployed.
        final boolean deployed = unityDeployed != null && !unityDeployed.equals("0");

        inputType = 0;
        
        if (operatorCommunity != null && !PillowGameScreen.demoVersion && deployed)
        {
            if (operatorCommunity.equals("IPC"))
            {
            	inputType = 1;
            }
            else if (operatorCommunity.equals("CNG"))
            {
            	inputType = 2;
            	cngMode = true;
            }
        }
        
    	confirmed = (inputType != 0);

        // The names are reset and read only when the service is present; otherwise playerName and
        // label keep their earlier values.
        if (inputType != 0)
        {
            playerName = "";
            label = "";

            RecordStore recordStore = null;
            try
            {
                // Opening with false does not create the store, so before the first save this
                // throws RecordStoreNotFoundException and both names stay empty.
                recordStore = RecordStore.openRecordStore("UNITY", false);
                if (recordStore != null)
                {
                    // each char is stored as two bytes, low byte first
                    byte[] data = recordStore.getRecord(1);
                    if (data != null)
                    {
                        // Two bytes make one char, so an odd byte count drops the last byte.
                        char[] buffer = new char[data.length / 2];
                        for (int n = 0; n < buffer.length; n++)
                        {
                            buffer[n] = (char)((data[n * 2 + 0] & 0xFF) + ((data[n * 2 + 1] & 0xFF) << 8));
                        }
                        playerName = new String(buffer);
                    }
                    // Record 2 holds the second field, label, in the same encoding as record 1.
                    data = recordStore.getRecord(2);
                    if (data != null)
                    {
                        char[] buffer = new char[data.length / 2];
                        for (int n = 0; n < buffer.length; n++) {
                            buffer[n] = (char)((data[n * 2 + 0] & 0xFF) + ((data[n * 2 + 1] & 0xFF) << 8));
                        }
                        label = new String(buffer);
                    }
                }
            }
            catch (RecordStoreNotFoundException ex3)
            {
            }
            catch (RecordStoreException ex2)
            {
            }
            finally
            {
                try
                {
                    recordStore.closeRecordStore();
                }
                catch (Exception ex) { }
            }
        }
    }

    /**
     * Writes playerName to record 1 and label to record 2, two bytes per char with the low byte
     * first, matching what loadSettings reads. Once a full store has set saveFailed, every later
     * call does nothing.
     */
    private static void saveRecords()
    {
        if (!game.saveFailed)
        {
            RecordStore recordStore = null;
            try
            {
                recordStore = RecordStore.openRecordStore("UNITY", true);
                final char[] nick = playerName.toCharArray();
                final char[] loc = label.toCharArray();
                final byte[] nickData = new byte[nick.length * 2];
                final byte[] locData = new byte[loc.length * 2];
                
                for (int i = 0; i < nick.length; ++i)
                {
                    nickData[i * 2 + 0] = (byte)(nick[i] & 0xFF);
                    nickData[i * 2 + 1] = (byte)(nick[i] >> 8 & 0xFF);
                }
                for (int i = 0; i < loc.length; ++i)
                {
                    locData[i * 2 + 0] = (byte)(loc[i] & 0xFF);
                    locData[i * 2 + 1] = (byte)(loc[i] >> 8 & 0xFF);
                }
                // A fresh store gets the records added in order, so the first becomes id 1 and the
                // second id 2, the ids that setRecord and loadSettings use.
                if (recordStore.getNumRecords() < 1)
                {
                    recordStore.addRecord(nickData, 0, nickData.length);
                    recordStore.addRecord(locData, 0, locData.length);
                }
                else
                {
                    recordStore.setRecord(1, nickData, 0, nickData.length);
                    recordStore.setRecord(2, locData, 0, locData.length);
                }
            }
            catch (RecordStoreFullException ex2)
            {
                game.saveFailed = true;
            }
            catch (RecordStoreException ex3)
            {}
            finally
            {
                try
                {
                    recordStore.closeRecordStore();
                }
                catch (Exception ex) { }
            }
        }
    }

    /**
     * Defines the game-menu items and screens according to the demo flag, confirmed and inputType;
     * the demo forces type 0, so it gets no operator items. Item 86 is listed only when a catalog
     * address exists. itemCount and operatorTextBase are set here, before the loops below, command
     * 30 and showMessageDialog read them.
     */
    public static final void buildGameMenu(final Entity menu, final int inputType) {
        final int demo = PillowGameScreen.demoVersion ? 1 : 0;
        final int type = PillowGameScreen.demoVersion ? 0 : inputType;
        menu.defineItem(8, 18, 3, 2);
        menu.defineItem(11, 23, 3, 20, 1);
        menu.defineItem(9, 19, 8, 7, demo);
        menu.defineItem(10, 21, -1, 18, 1);
        menu.defineItem(12, 22, -1, 34, 1);
        menu.defineItem(62, 20, -1, 16);
        menu.defineItem(13, 25, 13, -1);
        menu.defineItem(14, 32, 19);
        menu.defineItem(65, 29, -1, 24);
        menu.defineItem(66, 28, -1, 25);
        menu.defineItem(15, 30, 4);
        menu.defineItem(86, 31, -1, 32);
        if (!BattleHud.confirmed && !PillowGameScreen.demoVersion) {
            menu.defineItem(131, 24, -1, 37);
        }
        // operatorItem is the submenu entry for the current type: 71 for type 2, 70 for type 1, or
        // -1 for none.
        int operatorItem = -1;
        if (type == 2) {
            operatorItem = 71;
            // Operator items run from 76 to 76 + itemCount - 1, with text ids operatorTextBase + i. For
            // type 1 that is items 76..80 with texts 320..324; for type 2, items 76..85 with texts
            // 373..382.
            BattleHud.itemCount = 10;
            BattleHud.operatorTextBase = 373;
            menu.defineItem(71, 333, 17);
            menu.defineItem(72, 327, 20);
            menu.defineItem(73, 329, -1, 28);
            menu.defineItem(74, 331, 18, 38);
            menu.defineItem(75, 330, -1, 29);
            menu.defineItem(126, 21, -1, 27);
            menu.defineItem(127, 19, -1, 26);
        }
        else if (type == 1) {
            operatorItem = 70;
            BattleHud.itemCount = 5;
            BattleHud.operatorTextBase = 320;
            menu.defineItem(70, 332, 16);
            menu.defineItem(72, 327, 20);
            menu.defineItem(74, 331, 18, -1);
            menu.defineItem(126, 21, -1, 27);
            menu.defineItem(127, 19, -1, 26);
        }
        menu.defineScreen(2, 9);
        menu.addItem(8);
        menu.addItem(9);
        menu.addItem(62);
        menu.addItem(11);
        menu.addItem(12);
        menu.addItem(10);
        if (BattleHud.game.catalogUrl != null) {
            menu.addItem(86);
        }
        if (!BattleHud.confirmed && !PillowGameScreen.demoVersion) {
            menu.addItem(131);
        }
        if (operatorItem != -1) {
            menu.addItem(operatorItem);
        }
        menu.addItem(13);
        menu.addItem(14);
        menu.addItem(65);
        menu.addItem(66);
        menu.addItem(15);
        // Screen 18 lists the operator items in reverse, so for type 1 its first row is item 80
        // and its last item 76. Screen 20 holds items 127 and 126.
        if (operatorItem != -1) {
            for (int i = 0; i < BattleHud.itemCount; ++i) {
                menu.defineItem(76 + i, BattleHud.operatorTextBase + i, -1, 30);
            }
            menu.defineScreen(18, 331);
            for (int i = 0; i < BattleHud.itemCount; ++i) {
                menu.addItem(76 + BattleHud.itemCount - i - 1);
            }
            menu.defineScreen(20, 327);
            menu.addItem(127);
            menu.addItem(126);
        }
        // Type 2's submenu, screen 17, has four items; type 1's, screen 16, has two.
        if (type == 2) {
            menu.defineScreen(17, 333);
            menu.addItem(72);
            menu.addItem(73);
            menu.addItem(74);
            menu.addItem(75);
        }
        else if (type == 1) {
            menu.defineScreen(16, 332);
            menu.addItem(72);
            menu.addItem(74);
        }
    }
    
    /**
     * Defines the main menu's items and screens. Items 1 to 5 use the negative ids -2 to -6 and
     * item 69 uses -99, the same ids getString maps to the language names and to the trimmed name
     * label.
     */
    public static final void buildMainMenu(final Entity menu) {
        menu.defineItem(128, 364, 21, 36, PillowGameScreen.demoVersion ? 1 : 0);
        menu.defineItem(129, 42, -1, 35);
        menu.defineItem(130, 43, -2);
        menu.defineItem(125, 0, 0, -1);
        menu.defineItem(0, 0, -2);
        menu.defineItem(1, -2, -1, 0);
        menu.defineItem(2, -3, -1, 0);
        menu.defineItem(3, -4, -1, 0);
        menu.defineItem(4, -5, -1, 0);
        menu.defineItem(5, -6, -1, 0);
        menu.defineItem(6, 16, -1, 1);
        menu.defineItem(7, 17, -1, 1);
        menu.defineItem(48, 42, -1, 14);
        menu.defineItem(49, 43, -2);
        // The demo defines only levels 0 to 2, with texts 67, 72 and 77, the same 67 + index * 5
        // that setupLevelMenu gives open levels. Outside the demo all 18 levels start with text
        // 363 and a last argument of 1, as locked items, until setupLevelMenu opens them.
        if (PillowGameScreen.demoVersion) {
            menu.defineItem(16, 67, -1, 3);
            menu.defineItem(17, 72, -1, 3);
            menu.defineItem(18, 77, -1, 3);
        }
        else {
            for (int i = 0; i < 18; ++i) {
                menu.defineItem(16 + i, 363, -1, 3, 1);
            }
        }
        menu.defineItem(36, 14, -1, 4);
        menu.defineItem(37, 8, 6, 15);
        menu.defineItem(38, 33, 7, -1);
        menu.defineItem(39, 16, -1, 5);
        menu.defineItem(40, 17, -1, 5);
        menu.defineItem(50, 44, -1, 6);
        menu.defineItem(51, 45, -2, -1);
        menu.defineItem(63, 44, -1, 17);
        menu.defineItem(64, 45, -1, 17);
        // Items 41 to 45, 47, 52 to 61 and 67 to 69, and screens 8..11, 14 and 15, exist only
        // outside the demo. The screens filled below under the same check rely on this.
        if (!PillowGameScreen.demoVersion) {
            menu.defineItem(41, 35, -1, 8);
            menu.defineItem(42, 36, -1, 9);
            menu.defineItem(43, 38, -1, 10);
            menu.defineItem(44, 39, 10, 11);
            menu.defineItem(45, 40, 11, 12);
            menu.defineItem(47, 33, -1, 13);
            for (int j = 0; j < 5; ++j) {
                menu.defineItem(52 + j, 53 + j, -1, 19, (j != 0) ? 1 : 0);
            }
            for (int j = 0; j < 5; ++j) {
                menu.defineItem(57 + j, 58 + j, -1, -1, (j != 0) ? 1 : 0);
            }
            // Item 67 gets a different text for input type 2.
            if (BattleHud.inputType != 2) {
                menu.defineItem(67, 308, -1, 21);
            }
            else {
                menu.defineItem(67, 309, -1, 21);
            }
            menu.defineItem(69, -99, -1, 23);
            menu.defineItem(68, 314, -1, 22);
            menu.defineScreen(14, 315);
            menu.addItem(67);
            menu.addItem(68);
            menu.defineScreen(15, 316);
            menu.addItem(69);
            menu.addItem(68);
        }
        menu.defineScreen(0, -1);
        menu.addItem(1);
        menu.addItem(2);
        menu.addItem(3);
        menu.addItem(4);
        menu.addItem(5);
        menu.defineScreen(1, 8);
        menu.addItem(6);
        menu.addItem(7);
        menu.defineScreen(4, 11);
        menu.addItem(48);
        menu.addItem(49);
        menu.defineScreen(21, 364);
        menu.addItem(129);
        menu.addItem(130);
        menu.defineScreen(3, 10);
        if (!PillowGameScreen.demoVersion) {
            for (int k = 0; k < 18; ++k) {
                menu.addItem(16 + k);
            }
        }
        else {
        	menu.addItem(16);
        	menu.addItem(17);
        	menu.addItem(18);
        }
        menu.defineScreen(5, 12);
        menu.addItem(36);
        menu.addItem(37);
        menu.addItem(38);
        menu.defineScreen(6, 8);
        menu.addItem(39);
        menu.addItem(40);
        menu.defineScreen(12, 13);
        menu.addItem(63);
        menu.addItem(64);
        if (!PillowGameScreen.demoVersion) {
            menu.defineScreen(8, 34);
            menu.addItem(41);
            menu.addItem(42);
            menu.defineScreen(9, 37);
            menu.addItem(43);
            menu.addItem(44);
            menu.addItem(45);
            menu.addItem(47);
            menu.defineScreen(10, 39);
            for (int k = 0; k < 5; ++k) {
                menu.addItem(52 + k);
            }
            menu.defineScreen(11, 40);
            for (int k = 0; k < 5; ++k) {
                menu.addItem(57 + k);
            }
        }
        menu.defineScreen(7, 300);
        menu.addItem(50);
        menu.addItem(51);
        menu.defineScreen(13, 25);
        menu.addItem(37);
        // Item 125 is left off this list in cngMode.
        if (!BattleHud.cngMode) {
            menu.addItem(125);
        }
        menu.addItem(128);
    }

    // Draws a two-pixel line on a strip that repeats every 240 pixels, splitting it at the screen edges.
    private static void drawScrollLine(final Graphics graphics, int x, final int y, final int length) {
        // With backgroundScroll + scrollX = 500 and screenWidth 240, scroll is 20. A segment x =
        // 210, length = 40 spans 230..270, so it is drawn there and again 240 pixels to the left
        // at -10..30.
        int scroll = (PillowGameScreen.backgroundScroll + BattleHud.game.player.scrollX) % 240;
        int endX = x + scroll + length;
        graphics.setColor(11880268);
        // The branches cover four cases. A segment entirely off the left edge moves right 240, and
        // one starting past the right edge moves left 240. One crossing the left edge is drawn and
        // then again 240 to the right, and one crossing the right edge is drawn and then again 240
        // to the left. The final drawLine draws the single copy or the second one.
        if (endX >= 0) {
            if (x + scroll >= 0) {
                if (x + scroll <= PillowGameScreen.screenWidth) {
                    if (endX > PillowGameScreen.screenWidth) {
                        graphics.drawLine(x + scroll, y, endX, y);
                        x -= 240;
                    }
                }
                else {
                    x -= 240;
                }
            }
            else {
                graphics.drawLine(x + scroll, y, endX, y);
                x += 240;
            }
        }
        else {
            x += 240;
        }
        graphics.drawLine(x + scroll, y, x + length + scroll, y);
        // The second pass draws the shadow row one pixel lower, starting from x as the first pass
        // left it. The same tests then produce the same two copies, as the example above shows.
        graphics.setColor(8204600);
        scroll = (PillowGameScreen.backgroundScroll + BattleHud.game.player.scrollX) % 240;
        endX = x + scroll + length;
        if (endX >= 0) {
            if (x + scroll >= 0) {
                if (x + scroll <= PillowGameScreen.screenWidth) {
                    if (endX > PillowGameScreen.screenWidth) {
                        graphics.drawLine(x + scroll, y + 1, endX, y + 1);
                        x -= 240;
                    }
                }
                else {
                    x -= 240;
                }
            }
            else {
                graphics.drawLine(x + scroll, y + 1, endX, y + 1);
                x += 240;
            }
        }
        else {
            x += 240;
        }
        graphics.drawLine(x + scroll, y + 1, x + length + scroll, y + 1);
    }

    /**
     * Same wrap as drawScrollLine, but each copy is as many rows deep as bandColors has entries,
     * one row per colour, drawn from the last entry up.
     */
    private static void drawScrollBands(final Graphics graphics, int x, final int y, final int length) {
        int scroll = (PillowGameScreen.backgroundScroll + BattleHud.game.player.scrollX) % 240;
        int endX = x + scroll + length;
        if (endX >= 0) {
            if (x + scroll >= 0) {
                if (x + scroll <= PillowGameScreen.screenWidth) {
                    if (endX > PillowGameScreen.screenWidth) {
                        for (int i = BattleHud.bandColors.length - 1; i >= 0; --i) {
                            graphics.setColor(BattleHud.bandColors[i]);
                            graphics.drawLine(x + scroll, y + i, endX, y + i);
                        }
                        x -= 240;
                    }
                }
                else {
                    x -= 240;
                }
            }
            else {
                for (int j = BattleHud.bandColors.length - 1; j >= 0; --j) {
                    graphics.setColor(BattleHud.bandColors[j]);
                    graphics.drawLine(x + scroll, y + j, endX, y + j);
                }
                x += 240;
            }
        }
        else {
            x += 240;
        }
        for (int k = BattleHud.bandColors.length - 1; k >= 0; --k) {
            graphics.setColor(BattleHud.bandColors[k]);
            graphics.drawLine(x + scroll, y + k, x + length + scroll, y + k);
        }
    }

    /**
     * Converts a MIDP anchor into a top-left position: bit 8 (RIGHT) subtracts the width, bit 1
     * (HCENTER) half of it, bit 32 (BOTTOM) the height and bit 2 (VCENTER) half of it. It then
     * draws with the same 240 px wrap as drawScrollLine, so 36 means bottom-left and 40
     * bottom-right.
     */
    private static int drawSprite(final Graphics graphics, final Image image, final short[] frame, int x, int y, final int anchor) {
        final short width = frame[2];
        if ((anchor & 0x8) != 0x8) {
            if ((anchor & 0x1) == 0x1) {
                x -= width / 2;
            }
        }
        else {
            x -= width;
        }
        if ((anchor & 0x20) != 0x20) {
            if ((anchor & 0x2) == 0x2) {
                y -= frame[3] / 2;
            }
        }
        else {
            y -= frame[3];
        }
        final int scroll = (PillowGameScreen.backgroundScroll + BattleHud.game.player.scrollX) % 240;
        if (x + scroll + frame[2] >= 0) {
            if (x + scroll >= 0) {
                if (x + scroll <= PillowGameScreen.screenWidth) {
                    if (x + scroll + frame[2] > PillowGameScreen.screenWidth) {
                        PillowGameScreen.drawFrame(graphics, image, x + scroll, y, frame, 0);
                        x -= 240;
                    }
                }
                else {
                    x -= 240;
                }
            }
            else {
                PillowGameScreen.drawFrame(graphics, image, x + scroll, y, frame, 0);
                x += 240;
            }
        }
        else {
            x += 240;
        }
        PillowGameScreen.drawFrame(graphics, image, x + scroll, y, frame, 0);
        // Returns the sprite width, frame[2], so callers can advance by it.
        return width;
    }

    public static void loadOpponent(final int gameMode) {
    	char letter;
        // Modes 6, 7 and 8 each load one fixed letter; every other mode except 3 uses the letter
        // at selectedLevel.
        switch (gameMode) {
            case 6: {
            	letter = 'x';
                break;
            }
            case 7: {
            	letter = 'y';
                break;
            }
            case 8: {
            	letter = 'z';
                break;
            }
            default: {
            	letter = BattleHud.game.opponentLetters[PillowGameScreen.selectedLevel];
                break;
            }
            // Mode 3 takes the letter by the pendingReward field.
            case 3: {
            	letter = BattleHud.game.opponentLetters[BattleHud.pendingReward];
                break;
            }
        }
        // The resource path is "/" followed by the single letter.
        BattleHud.game.opponent.loadResource("/" + letter);
    }
    
    /**
     * Shows the operator message in the scrolling view of state 79, wrapped between texts 350 and
     * 351, or text 349 when index is -1.
     */
    private static void showMessageDialog(final int index) {
        PillowGameScreen.setFont(1, 2);
        char[] text = null;
        // index is 1-based into the operator texts set up by buildGameMenu: index 1 reads
        // textTable[operatorTextBase].
        if (index != -1) {
            text = new String(PillowGameScreen.textTable[350]).concat(new String(PillowGameScreen.textTable[BattleHud.operatorTextBase + index - 1])).concat(new String(PillowGameScreen.textTable[351])).toCharArray();
        }
        else {
            text = PillowGameScreen.textTable[349];
        }
        PillowGameScreen.prepareScrollText(text, PillowGameScreen.panelWidth);
        BattleHud.statusText = PillowGameScreen.textTable[352];
        BattleHud.game.enterState(79);
    }

    /**
     * Builds the statistics text in the order high score, best rank, average, low score and last
     * play. Each key present adds its label and value, and a missing key just leaves its line out.
     * The result opens in state 79 under title 348.
     */
    public final void showScoreDialog(final Hashtable hashtable, final boolean b) {
        String s = null;
        PillowGameScreen.setFont(1, 2);
        // the flag is ignored; the statistics are always shown
        if (true) {
            // These are two-character backslash sequences read by prepareScrollText, not Java line
            // breaks.
            s = "\\c";
            PillowGameScreen.setFont(1, 2);
            final Object bestRank = hashtable.get("bestRank");
            final Object highScore = hashtable.get("highScore");
            final Object lowScore = hashtable.get("lowScore");
            final Object avgScore = hashtable.get("avgScore");
            final Object lastPlay = hashtable.get("lastPlay");
            if (highScore != null) {
                s = s.concat("\\n \\n ").concat(new String(PillowGameScreen.textTable[344])).concat(" ").concat(String.valueOf(highScore));
            }
            if (bestRank != null) {
                s = s.concat("\\n ").concat(new String(PillowGameScreen.textTable[343])).concat(" ").concat(String.valueOf(bestRank));
            }
            if (avgScore != null) {
                s = s.concat("\\n \\n ").concat(new String(PillowGameScreen.textTable[346])).concat(" ").concat(String.valueOf(avgScore));
            }
            if (lowScore != null) {
                s = s.concat("\\n \\n ").concat(new String(PillowGameScreen.textTable[345])).concat(" ").concat(String.valueOf(lowScore));
            }
            if (lastPlay != null) {
                s = s.concat("\\n \\n ").concat(new String(PillowGameScreen.textTable[347])).concat(" ").concat(String.valueOf(lastPlay));
            }
        }
        PillowGameScreen.prepareScrollText(s.toCharArray(), PillowGameScreen.panelWidth);
        BattleHud.statusText = PillowGameScreen.textTable[348];
        BattleHud.game.enterState(79);
    }

    /**
     * Joins the names with commas after text 341 and ends with a line-break marker; hasItems false
     * shows text 340 instead. A null vector leaves only the heading, and every element must be a
     * String for the cast.
     */
    private static void showListDialog(final Vector items, final boolean hasItems) {
        PillowGameScreen.setFont(1, 2);
        char[] array;
        if (hasItems) {
            String text = new String(PillowGameScreen.textTable[341]);
            if (items != null) {
                final int size = items.size();
                for (int i = 0; i < size; ++i) {
                    text = text.concat(String.valueOf((String)items.elementAt(i)));
                    if (i != size - 1) {
                        text = text.concat(",");
                    }
                }
                text = text.concat("\\n");
            }
            array = text.toCharArray();
        }
        else {
            array = PillowGameScreen.textTable[340];
        }
        PillowGameScreen.prepareScrollText(array, PillowGameScreen.panelWidth);
        BattleHud.statusText = PillowGameScreen.textTable[342];
        BattleHud.game.enterState(79);
    }

    /**
     * Handles three cases. No board shows text 337, and a board with no results shows text 338. A
     * board with results is kept in highScores for state 79 to list, and the rank line (text 385
     * with resultRank) or text 386 goes into line set 1, which state 79 draws below the list.
     */
    private static void showEntryDialog(final Entity board, final boolean hasBoard) {
        BattleHud.highScores = null;
        PillowGameScreen.setFont(1, 2);
        if (hasBoard) {
            if (board.resultCount != 0) {
                BattleHud.highScores = board;
                if (board.resultRank != 0) {
                    final String s = new String(PillowGameScreen.textTable[385]).concat(" ").concat(String.valueOf(board.resultRank));
                    BattleHud.game.wrapTextInto(s.toCharArray(), PillowGameScreen.panelWidth, 1);
                }
                else {
                    BattleHud.game.wrapTextInto(PillowGameScreen.textTable[386], PillowGameScreen.panelWidth, 1);
                }
            }
            else {
                PillowGameScreen.prepareScrollText(PillowGameScreen.textTable[338], PillowGameScreen.panelWidth);
            }
        }
        else {
            PillowGameScreen.prepareScrollText(PillowGameScreen.textTable[337], PillowGameScreen.panelWidth);
        }
        BattleHud.statusText = PillowGameScreen.textTable[339];
        BattleHud.game.enterState(79);
    }

    public static char[] getString(final int textId) {
        if (textId == -99) {
            // The label is built once and cached in nameLabel. A later change to playerName shows
            // only after nameLabel is reset to null.
            if (BattleHud.nameLabel == null) {
                final int ellipsisWidth = PillowGameScreen.measureText("...".toCharArray());
                String text = new String(PillowGameScreen.textTable[310]).concat(" ").concat(String.valueOf(BattleHud.playerName));
                int length = text.length();
                // shorten the label until it fits, leaving room for the ellipsis
                if (PillowGameScreen.measureTextRun(text.toCharArray(), length) > PillowGameScreen.panelRightX) {
                    final int maxWidth = PillowGameScreen.panelRightX - ellipsisWidth;
                    do {
                        --length;
                    } while (PillowGameScreen.measureTextRun(text.toCharArray(), length) > maxWidth);
                    text = text.substring(0, length).concat("...");
                }
                BattleHud.nameLabel = text.toCharArray();
            }
            return BattleHud.nameLabel;
        }
        // Negative ids map to -1 - textId: -2 reads index 1 and -6 reads index 5. languageNames is
        // used only while textTable is null.
        if (textId < 0) {
            if (PillowGameScreen.textTable != null) {
                return PillowGameScreen.textTable[-1 - textId];
            }
            return BattleHud.languageNames[-1 - textId];
        }
        else {
            return PillowGameScreen.textTable[textId];
        }
    }
    /**
     * Handles the service's answer for the current actionMode. In mode 0 with an answer, it clears
     * pendingGlobalScore and pendingTier for board 0, or pendingSurvivalScore otherwise, then saves
     * and shows the text with the place. Without an answer it resumes the menu and shows text 335.
     * In modes 1-3 only an answer acts.
     */
    private static void showText(int place, String text, boolean answered) {
        if(BattleHud.actionMode == 0) {
            PillowGameScreen.setFont(1, 2);
            if(answered) {
                if(BattleHud.boardIndex == 0) {
                    BattleHud.game.pendingGlobalScore = 0;
                    BattleHud.game.pendingTier = 0;
                } else {
                    BattleHud.game.pendingSurvivalScore = 0;
                }
                BattleHud.game.saveProfile();
                // The place follows a non-breaking space so it stays on the line with the text. It
                // is left off in menuState 5 or when the place is 0.
                if(BattleHud.menuState != 5 && place != 0) {
                    text = new StringBuffer().append(text).append(new String(PillowGameScreen.textTable[354])).append('\u00a0').append(place).toString();
                }
                PillowGameScreen.prepareScrollText(text.toCharArray(), PillowGameScreen.panelRightX);
                BattleHud.hasText = text.length() > 0;
            } else {
                BattleHud.resumeMenu();
                BattleHud.hasText = false;
                PillowGameScreen.prepareScrollText(PillowGameScreen.textTable[335], PillowGameScreen.panelWidth);
            }
            // An empty answer to a tier submission (menuState 5) falls back to submitting the
            // plain score for the same board, with pendingValue 0 so that showResult sends
            // boardScore.
            if(!BattleHud.hasText && BattleHud.menuState == 5) {
                BattleHud.actionMode = 0;
                promptScoreSubmit(BattleHud.boardIndex, BattleHud.boardScore, 0);
            } else {
                BattleHud.statusText = PillowGameScreen.textTable[336];
                BattleHud.game.enterState(79);
            }
        } else if(answered) {
            // Mode 3 steps to mode 1 and prompts for board 0, so getting back to mode 0 takes a
            // second answer.
            if(BattleHud.actionMode == 3) {
                BattleHud.game.pendingTier = 0;
                BattleHud.actionMode = 1;
                promptScoreSubmit(0, BattleHud.game.pendingGlobalScore, 0);
            } else {
                if(BattleHud.actionMode == 1) {
                    PillowGameScreen.submissionUnderWay = false;
                    BattleHud.actionMode = 0;
                    BattleHud.game.pendingGlobalScore = 0;
                } else if(BattleHud.actionMode == 2) {
                    BattleHud.actionMode = 0;
                    BattleHud.game.pendingSurvivalScore = 0;
                }
            }
            BattleHud.game.saveProfile();
        }
    }

    /**
     * Dispatches input by screen state. Most confirm actions require select on the first step of a
     * press (keyRepeat == 1).
     */
    public static void handleInput(int state, boolean select, boolean back, int keyCode, boolean resumed) {
        switch(state) {
        case 70:
            // Acts only after state 106 has set catalogRequested. After the platform request the MIDlet
            // exits. If the request throws, catalogRequested is cleared and state 4 is entered.
            if(BattleHud.catalogRequested && BattleHud.game.catalogUrl != null) {
                try {
                    BattleHud.game.midlet.platformRequest(BattleHud.game.catalogUrl);
                    BattleHud.game.midlet.exitMidlet();
                } catch(Exception e) {
                    BattleHud.catalogRequested = false;
                    BattleHud.game.enterState(4);
                }
                return;
            }
            break;
        case 24:
            {
                // The round transition runs only once subState reaches 3, and each earlier call
                // just counts up. It leaves the counter at -1, so the next transition waits
                // through four counting calls and runs on the fifth.
                if(BattleHud.game.subState < 3) {
                    BattleHud.game.subState++;
                    return;
                }
                Entity.releaseOpponentSprite();
                // bestBoutTime keeps the shortest bout: it takes slowMotionTicks when unset
                // (negative) or longer, before slowMotionTicks is cleared.
                if(BattleHud.game.bestBoutTime < 0 || BattleHud.game.bestBoutTime > BattleHud.game.slowMotionTicks) {
                    BattleHud.game.bestBoutTime = BattleHud.game.slowMotionTicks;
                }
                BattleHud.game.slowMotionTicks = 0;
                BattleHud.game.survivalWins++;
                // Each tier pays a fixed bonus (250, 500, 750 or 1000) and marks the slot of the
                // opponent just beaten; slot is pendingReward minus the tier's first index from
                // tierThresholds.
                int bonus = 0;
                int slot = BattleHud.pendingReward;
                switch(BattleHud.rewardTier) {
                    case 0:
                        bonus = 250;
                        break;

                    case 1:
                        slot -= 3;
                        bonus = 500;
                        break;

                    case 2:
                        bonus = 750;
                        slot -= 8;
                        break;

                    case 3:
                        bonus = 1000;
                        slot -= 13;
                        break;

                    default:
                        break;
                }
                BattleHud.slotIds[slot] = 1;
                // Tier 0 has three slots and the others five. When every slot of the tier is used,
                // the tier rises, at most to 3, and all slots are freed.
                int slotCount = BattleHud.rewardTier != 0 ? 5 : 3;
                for(int i = 0; i < slotCount; i++) {
                    if(BattleHud.slotIds[i] < 0) {
                        break;
                    }
                    if(i == slotCount - 1) {
                        if(BattleHud.rewardTier < 3) {
                            BattleHud.rewardTier++;
                        }
                        for(int j = 0; j < BattleHud.slotIds.length; j++) {
                            BattleHud.slotIds[j] = -1;
                        }
                    }
                }

                // pick a random unused slot of the current tier, wrapping around within the tier
                switch(BattleHud.rewardTier) {
                    case 0:
                        {
                            int start = BattleHud.randomInt(3);
                            pickSlot: while(true) {
                                BattleHud.pendingReward = start;
                                while(BattleHud.slotIds[BattleHud.pendingReward] >= 0) {
                                    BattleHud.pendingReward++;
                                    if(BattleHud.pendingReward >= 3) {
                                        start = 0;
                                        continue pickSlot;
                                    }
                                }
                                break;
                            }
                        }
                        break;

                    case 1:
                        {
                            int start = 3 + BattleHud.randomInt(5);
                            pickSlot: while(true) {
                                BattleHud.pendingReward = start;
                                while(BattleHud.slotIds[BattleHud.pendingReward - 3] >= 0) {
                                    BattleHud.pendingReward++;
                                    if(BattleHud.pendingReward >= 8) {
                                        start = 3;
                                        continue pickSlot;
                                    }
                                }
                                break;
                            }
                        }
                        break;

                    case 2:
                        {
                            int start = 8 + BattleHud.randomInt(5);
                            pickSlot: while(true) {
                                BattleHud.pendingReward = start;
                                while(BattleHud.slotIds[BattleHud.pendingReward - 8] >= 0) {
                                    BattleHud.pendingReward++;
                                    if(BattleHud.pendingReward >= 13) {
                                        start = 8;
                                        continue pickSlot;
                                    }
                                }
                                break;
                            }
                        }
                        break;

                    case 3:
                        {
                            int start = 13 + BattleHud.randomInt(5);
                            pickSlot: while(true) {
                                BattleHud.pendingReward = start;
                                while(BattleHud.slotIds[BattleHud.pendingReward - 13] >= 0) {
                                    BattleHud.pendingReward++;
                                    if(BattleHud.pendingReward >= 18) {
                                        start = 13;
                                        continue pickSlot;
                                    }
                                }
                                break;
                            }
                        }
                        break;

                    default:
                        break;
                }
                BattleHud.game.survivalBonus += bonus;
                // A single decrement moves an index equal to opponentLetters.length back to the last
                // letter.
                if(BattleHud.pendingReward >= BattleHud.game.opponentLetters.length) {
                    BattleHud.pendingReward--;
                }
                Entity.releaseOpponentSprite();
                BattleHud.game.opponent.loadResource(new StringBuffer().append("/").append(BattleHud.game.opponentLetters[BattleHud.pendingReward]).toString());
                // The sprite set name comes from the opponent file just loaded (resourceCode), so
                // this must follow loadResource.
                BattleHud.game.splash.loadSprites(new StringBuffer().append("/o").append(BattleHud.game.opponent.resourceCode[0]).toString(), BattleHud.game.opponent);
                BattleHud.game.opponent.reloadFrames(true);
                BattleHud.game.opponent.reloadFrames(false);
                // roundWins is cleared so the next bout's win markers start empty.
                PillowGameScreen.roundWins = 0;
                BattleHud.game.startRound();
                PillowGameScreen.setFont(0, 8);
                BattleHud.game.wrapText(PillowGameScreen.textTable[383], PillowGameScreen.panelWidth);
                BattleHud.game.enterState(110);
                BattleHud.game.subState = -1;
                return;
            }

            case 73:
                {
                    int item = BattleHud.game.menu.handleKey(keyCode, BattleHud.game.keyRepeat);
                    if(item != -1) {
                        game.handleMenuAction(item);
                    }
                }
                break;

            case 11:
                {
                    // resumed restarts music 0 before any key is read. Back opens the main menu,
                    // yet a selected item is still handled afterwards.
                    if(resumed) {
                        Entity.resumeMusic(0);
                    }
                    int repeat = BattleHud.game.keyRepeat;
                    int item = PillowGameScreen.instance.menu.handleKey(keyCode, repeat);
                    if(back) {
                        openMainMenu();
                    }
                    if(item != -1) {
                        PillowGameScreen.instance.handleMenuAction(item);
                    }
                }
                break;

            case 12:
            case 13:
                {
                    if(resumed) {
                        Entity.resumeMusic(0);
                    }
                    int repeat = BattleHud.game.keyRepeat;
                    int item = BattleHud.game.menu.handleKey(keyCode, repeat);
                    // Back closes the picker and resumes the level screen without reloading, as
                    // commands 19 and 33 do after a choice.
                    if(back) {
                        PillowGameScreen.instance.menu.goBack();
                        BattleHud.startLevel(true);
                    }
                    // Each menu item takes four entries in itemFlags, and the fourth (offset 3) is
                    // the selected item's locked flag.
                    short locked = BattleHud.game.menu.itemFlags[BattleHud.game.menu.itemIndex(BattleHud.game.menu.phase, BattleHud.game.menu.selection) * 4 + 3];
                    // Select on the first step of a press, on an item that is not locked, overrides
                    // the looked-up item. It sends command 19 while nextState is 12, otherwise
                    // command 33.
                    if(select && repeat == 1 && locked != 1) {
                        if(BattleHud.game.nextState == 12) {
                            item = 19;
                        } else {
                            item = 33;
                        }
                    }
                    if(item != -1) {
                        PillowGameScreen.instance.handleMenuAction(item);
                    }
                }
                break;

            case 14:
                // Back returns to state 11, drops image 69 to free memory, and reloads the footer
                // image 71 for the career panel if it is missing.
                if(back) {
                    PillowGameScreen.instance.enterState(11);
                    Entity.images[69] = null;
                    System.gc();
                    if(Entity.images[71] == null) {
                        Entity.loadImage(71);
                    }
                } else if(select) {
                    // Parsed text is cleared and memory collected before loading the fight; the
                    // loading bar restarts at step 0 of 12.
                    PillowGameScreen.prepareScrollText(null, 0);
                    System.gc();
                    Entity.stopSounds();
                    BattleHud.game.enterState(105);
                    PillowGameScreen.loadBase = 0;
                    PillowGameScreen.loadTotal = 12;
                }
                break;

            case 17:
                if(select && BattleHud.game.keyRepeat == 1) {
                    // A tutorialStage of -1 shows text 257 with the current stageSuccesses, 4 adds
                    // up the round stats and leaves, and any other value goes to state 60.
                    if(BattleHud.game.tutorialStage == -1) {
                        showTutorialHint(0, PillowGameScreen.textTable[257], BattleHud.game.stageSuccesses);
                    } else if(BattleHud.game.tutorialStage != 4) {
                        BattleHud.game.enterState(60);
                    } else {
                        BattleHud.game.accumulateRoundStats();
                        BattleHud.game.exitToMenu();
                    }
                }
                break;

            case 22:
                if(select && BattleHud.game.keyRepeat == 1) {
                    // currentLevel -1 makes command 7 start a new career the next time it runs.
                    BattleHud.currentLevel = -1;
                    BattleHud.game.cheatFlags = 0;
                    BattleHud.game.modeFlags = 0;
                    BattleHud.game.hitCount = 0;
                    // The score is read before resetSessionStats runs. It is offered as a high score
                    // only when nonzero and not already confirmed; otherwise the screen exits.
                    int score = BattleHud.game.careerScore;
                    BattleHud.resetSessionStats();
                    if(BattleHud.confirmed || score == 0 || !PillowGameScreen.insertHighScore(score)) {
                        BattleHud.game.exitToMenu();
                    } else {
                        BattleHud.game.saveProfile();
                        BattleHud.game.showHighScores(false);
                    }
                }
                break;

            case 28:
                // Confirm exits the MIDlet; back returns to state 72, whose back key led here.
                if(select && BattleHud.game.keyRepeat == 1) {
                    BattleHud.game.midlet.exitMidlet();
                } else if(back) {
                    BattleHud.game.enterState(72);
                }
                break;

            case 27:
                // Two-step confirm. The first confirm shows the prompt and sets subState to 1.
                // A second confirm calls restoreState(false) and back calls restoreState(true).
                // Back at step 0 does nothing.
                if(select && BattleHud.game.keyRepeat == 1 && BattleHud.game.subState == 0) {
                    BattleHud.game.wrapText(PillowGameScreen.textTable[302], PillowGameScreen.panelWidth);
                    BattleHud.game.subState = 1;
                } else if(select && BattleHud.game.keyRepeat == 1 && BattleHud.game.subState == 1) {
                    restoreState(false);
                } else if(back && BattleHud.game.subState == 1) {
                    restoreState(true);
                }
                break;

            case 72:
                // Confirm rebuilds the game menu without operator items (type 0) and leaves. Back
                // shows text 11 in state 28, where confirm exits.
                if(select && BattleHud.game.keyRepeat == 1) {
                    BattleHud.game.subState = 0;
                    BattleHud.buildGameMenu(BattleHud.game.menu, 0);
                    BattleHud.game.exitToMenu();
                } else if(back) {
                    PillowGameScreen.setFont(0, 8);
                    BattleHud.game.wrapTextInto(PillowGameScreen.textTable[11], PillowGameScreen.panelWidth, 1);
                    // Stores 72 as the return state that state 76 later reads from dialogReturnState.
                    BattleHud.game.dialogReturnState = 72;
                    BattleHud.game.enterState(28);
                }
                break;

            case 74:
                {
                    int item = BattleHud.game.menu.handleKey(keyCode, BattleHud.game.keyRepeat);
                    if(item != -1) {
                        game.handleMenuAction(item);
                    }
                }
                break;

            case 76:
                if(select && BattleHud.game.keyRepeat == 1) {
                    BattleHud.game.subState = 0;
                    // dialogReturnState holds the state to return to. 77 reopens the name entry, 3
                    // rebuilds the game menu with input type 0, and any other value is entered
                    // directly.
                    if(BattleHud.game.dialogReturnState == 77) {
                        BattleHud.openNameEntry(false);
                    } else if(BattleHud.game.dialogReturnState == 3) {
                        BattleHud.inputType = 0;
                        BattleHud.buildGameMenu(BattleHud.game.menu, BattleHud.inputType);
                        BattleHud.game.menu.openPage(2, 0, true);
                        BattleHud.game.exitToMenu();
                    } else {
                        BattleHud.game.enterState(BattleHud.game.dialogReturnState);
                    }
                }
                break;

            case 71:
                // Back abandons the request: the client is closed and replaced, and menuState
                // chooses where to go. After a submission (5 or 6) it is the menu, or the mode
                // screen for return state 109; after a notice or name save (7 or 8) the name
                // entry; otherwise state 4.
                if(back) {
                    BattleHud.dialog.close();
                    BattleHud.dialog = new ChallengeRecord(BattleHud.game.midlet, Entity.languageCode(BattleHud.languageIndex));
                    if(BattleHud.menuState == 5 || BattleHud.menuState == 6) {
                        if(BattleHud.game.dialogReturnState != 109) {
                            BattleHud.game.exitToMenu();
                        } else {
                            BattleHud.showModeScreen();
                        }
                    } else if(BattleHud.menuState == 7 || BattleHud.menuState == 8) {
                        BattleHud.openNameEntry(false);
                    } else {
                        BattleHud.game.enterState(4);
                    }
                }
                break;

            case 77:
                {
                    // multi-tap text entry for one or two fields
                    boolean confirm = select && BattleHud.game.keyRepeat == 1;
                    // Except on the first step of a press, the key becomes -1000, which matches
                    // none of the key checks below. Only the back exit and the pending-letter
                    // timeout still act.
                    if(BattleHud.game.keyRepeat != 1) {
                        keyCode = -1000;
                    }
                    // Key -3 blanks the cell under the cursor and moves left, stopping at 0. It
                    // also drops any pending multi-tap letter, so the next tap starts fresh.
                    if(keyCode == -3) {
                        BattleHud.nameBuffer[BattleHud.cursorIndex] = ' ';
                        BattleHud.lastKey = -1000;
                        if(--BattleHud.cursorIndex < 0) {
                            BattleHud.cursorIndex = 0;
                            break;
                        }
                        break;
                    }
                    if(back) {
                        BattleHud.game.menu.openPage(14, 0, true);
                        BattleHud.game.enterState(73);
                        PillowGameScreen.noKeyMapping = false;
                        break;
                    }
                    // Confirm first stores the field being edited: entryMode 1 means label and 0
                    // means playerName. The text runs up to the first space in nameBuffer.
                    if(confirm || keyCode == -5) {
                        if(BattleHud.entryMode == 1) {
                            int length = indexOfSpace(BattleHud.nameBuffer);
                            BattleHud.label = new String(BattleHud.nameBuffer, 0, length);
                        } else if(BattleHud.entryMode == 0) {
                            int length = indexOfSpace(BattleHud.nameBuffer);
                            BattleHud.playerName = new String(BattleHud.nameBuffer, 0, length);
                        }
                        // An empty second field is stored as "1", so it is never blank when saved.
                        if(BattleHud.label.length() < 1) {
                            BattleHud.label = "1";
                        }
                        BattleHud.game.savedState = BattleHud.game.nextState;
                        PillowGameScreen.noKeyMapping = false;
                        BattleHud.game.enterState(71);
                        BattleHud.menuState = 8;
                        String secondName = null;
                        if(BattleHud.inputType == 2) {
                            secondName = BattleHud.label;
                        }
                        // The second name is sent only for input type 2, the only type with a
                        // second field.
                        BattleHud.dialog.save(BattleHud.playerName, secondName, BattleHud.instance);
                        break;
                    }
                    // Key -2 moves from the name to the second field (input type 2 only), and -1
                    // moves back. Each switch stores the field being left, then loads the other
                    // into the cleared buffer with the cursor after its text, clamped to the
                    // field's last cell.
                    boolean onFirstField = BattleHud.entryMode == 0;
                    if(keyCode == -2 && onFirstField && BattleHud.inputType == 2) {
                        BattleHud.entryMode = 1;
                        BattleHud.playerName = new String(BattleHud.nameBuffer, 0, indexOfSpace(BattleHud.nameBuffer));
                        BattleHud.resetEntry();
                        System.arraycopy(BattleHud.label.toCharArray(), 0, BattleHud.nameBuffer, 0, BattleHud.label.length());
                        BattleHud.cursorIndex = BattleHud.label.length();
                        if(BattleHud.cursorIndex == 10) {
                            BattleHud.cursorIndex = 9;
                        }
                    }
                    if(keyCode == -1 && !onFirstField) {
                        BattleHud.entryMode = 0;
                        BattleHud.label = new String(BattleHud.nameBuffer, 0, BattleHud.indexOfSpace(BattleHud.nameBuffer));
                        BattleHud.resetEntry();
                        System.arraycopy(BattleHud.playerName.toCharArray(), 0, BattleHud.nameBuffer, 0, BattleHud.playerName.length());
                        BattleHud.cursorIndex = BattleHud.playerName.length();
                        if(BattleHud.cursorIndex == 15) {
                            BattleHud.cursorIndex = 14;
                        }
                    }
                    // a pending multi-tap letter is committed after a pause
                    if(++BattleHud.keyTimer > 20 && BattleHud.lastKey != -1000) {
                        BattleHud.advanceCursor();
                        BattleHud.lastKey = -1000;
                        BattleHud.keyTimer = 0;
                    }
                    if(keyCode != -1000) {
                        // entryMode 1 marks the second field, which takes no letters and no '#'.
                        boolean numericField = BattleHud.entryMode == 1;
                        // '0' and '1' are written directly. In the name field they first step past
                        // a pending letter, as putChar describes.
                        switch(keyCode) {
                            case 48: // '0'
                            case 49: // '1'
                                BattleHud.putChar((char)keyCode, numericField);
                                break;

                            case 35: // '#'
                                if(!numericField) {
                                    BattleHud.putChar('_', numericField);
                                }
                                break;

                            case 42: // '*'
                                // While upperCase is false, keypad letters are stored in lowercase.
                                BattleHud.upperCase = !BattleHud.upperCase;
                                break;

                            case 50: // '2'
                            case 51: // '3'
                            case 52: // '4'
                            case 53: // '5'
                            case 54: // '6'
                            case 55: // '7'
                            case 56: // '8'
                            case 57: // '9'
                                // In the second field, keys '2' to '9' write their own digit.
                                int keyIndex = keyCode - 50;
                                if(numericField) {
                                    BattleHud.putChar((char)(0x32 + keyIndex), numericField);
                                } else {
                                    // Repeating the pending key cycles through its letters and
                                    // wraps to the first; a different key first commits the
                                    // pending letter by moving the cursor. The letter is written
                                    // at the cursor without advancing it, so pressing '2' three
                                    // times shows A, B and then C in the same cell.
                                    if(keyCode == BattleHud.lastKey) {
                                        BattleHud.tapIndex++;
                                        if(BattleHud.tapIndex >= BattleHud.multitapKeys[keyIndex].length) {
                                            BattleHud.tapIndex = 0;
                                        }
                                    } else {
                                        if(BattleHud.lastKey != -1000) {
                                            BattleHud.advanceCursor();
                                        }
                                        BattleHud.tapIndex = 0;
                                    }
                                    char letter = BattleHud.multitapKeys[keyIndex][BattleHud.tapIndex];
                                    if(letter >= 'A' && letter <= 'Z' && !BattleHud.upperCase) {
                                        letter = (char)(97 + (letter - 65));
                                    }
                                    BattleHud.nameBuffer[BattleHud.cursorIndex] = letter;
                                    BattleHud.lastKey = keyCode;
                                    BattleHud.keyTimer = 0;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
                break;

            case 79:
                {
                    boolean confirm = select && BattleHud.game.keyRepeat == 1;
                    if(back) {
                        // Back leaves according to menuState. States 1, 3 and 4 return to state 4,
                        // and 2 also closes the menu page. A declined tier submission (5) falls
                        // back to the plain score, 6 continues as a finished submission does, and
                        // 7 rebuilds the game menu.
                        switch(BattleHud.menuState) {
                            case 1:
                            case 3:
                            case 4:
                                BattleHud.game.enterState(4);
                                break;

                            case 2:
                                BattleHud.game.menu.goBack();
                                BattleHud.game.enterState(4);
                                break;

                            case 5:
                                BattleHud.actionMode = 0;
                                promptScoreSubmit(BattleHud.boardIndex, BattleHud.boardScore, 0);
                                break;

                            case 6:
                                if(BattleHud.game.dialogReturnState != 109) {
                                    BattleHud.game.exitToMenu();
                                } else {
                                    BattleHud.showModeScreen();
                                }
                                break;

                            case 7:
                                BattleHud.buildGameMenu(BattleHud.game.menu, BattleHud.inputType);
                                BattleHud.game.menu.openPage(2, 0, true);
                                BattleHud.game.exitToMenu();
                                break;

                            default:
                                break;
                        }
                    }
                    // Confirm acts only in menuState 1; the other states respond to back alone.
                    if(confirm && BattleHud.menuState == 1) {
                        BattleHud.game.menu.goBack();
                        BattleHud.game.enterState(4);
                    }
                }
                break;

            case 101:
                if(select && BattleHud.game.keyRepeat == 1) {
                    // subState tracks the prompt step. Confirm at step 2 calls
                    // saveState(false), and at step 1 shows the next prompt and moves to step 2.
                    // Otherwise confirm enters state 102 with the text for lastSelection 1, 2
                    // or 3.
                    if(BattleHud.game.subState == 2) {
                        saveState(false);
                    } else if(BattleHud.game.subState == 1) {
                        BattleHud.game.wrapText(PillowGameScreen.textTable[361], PillowGameScreen.screenWidth - 4);
                        BattleHud.game.subState = 2;
                    } else {
                        PillowGameScreen.setFont(0, 2);
                        BattleHud.game.wrapText(PillowGameScreen.textTable[273], PillowGameScreen.screenWidth - 4);
                        BattleHud.game.subState = 0;
                        BattleHud.game.returnToCareer = true;
                        BattleHud.game.enterState(102);
                        if(BattleHud.lastSelection == 1) {
                            BattleHud.game.wrapText(PillowGameScreen.textTable[270], PillowGameScreen.screenWidth - 4);
                        } else if(BattleHud.lastSelection == 2) {
                            BattleHud.game.wrapText(PillowGameScreen.textTable[281], PillowGameScreen.screenWidth - 4);
                        } else if(BattleHud.lastSelection == 3) {
                            BattleHud.game.wrapText(PillowGameScreen.textTable[277], PillowGameScreen.screenWidth - 4);
                        }
                    }
                } else if(back) {
                    PillowGameScreen.setFont(0, 2);
                    if(BattleHud.game.subState == 0) {
                        BattleHud.game.wrapText(PillowGameScreen.textTable[274], PillowGameScreen.screenWidth - 4);
                        BattleHud.game.subState = 1;
                    } else if(BattleHud.game.subState == 1) {
                        PillowGameScreen.setFont(0, 2);
                        BattleHud.game.wrapText(PillowGameScreen.textTable[273], PillowGameScreen.screenWidth - 4);
                        BattleHud.game.subState = 0;
                        BattleHud.game.returnToCareer = true;
                        BattleHud.game.enterState(102);
                        if(BattleHud.lastSelection == 1) {
                            BattleHud.game.wrapText(PillowGameScreen.textTable[270], PillowGameScreen.screenWidth - 4);
                        } else if(BattleHud.lastSelection == 2) {
                            BattleHud.game.wrapText(PillowGameScreen.textTable[281], PillowGameScreen.screenWidth - 4);
                        } else if(BattleHud.lastSelection == 3) {
                            BattleHud.game.wrapText(PillowGameScreen.textTable[277], PillowGameScreen.screenWidth - 4);
                        }
                    }
                }
                break;

            case 102:
                if(back && BattleHud.game.keyRepeat == 1) {
                    // Back returns to the menu only in mode 8 with canContinue set, resetting the
                    // mode to 0 first.
                    if(BattleHud.canContinue && BattleHud.game.gameMode == 8) {
                        BattleHud.game.gameMode = 0;
                        BattleHud.game.returnToMenu(false);
                    }
                } else if(select && BattleHud.game.keyRepeat == 1) {
                    // Selections 1 and 3 need a second confirm; the first confirm only shows text
                    // and sets subState to 1. Selection 2 proceeds at once.
                    if(BattleHud.game.subState != 0 || BattleHud.lastSelection == 2) {
                        saveState(true);
                        if(BattleHud.lastSelection == 1) {
                            if(!BattleHud.canContinue) {
                                BattleHud.game.returnToCareer = true;
                                PillowGameScreen.selectedLevel = Entity.loadedLevel;
                                BattleHud.game.gameMode = 5;
                            } else {
                                BattleHud.canContinue = false;
                            }
                            Entity.stopSounds();
                            BattleHud.game.startMatch(1);
                        } else if(BattleHud.lastSelection == 3) {
                            if(!BattleHud.canContinue) {
                                BattleHud.game.gameMode = 3;
                                BattleHud.game.returnToCareer = true;
                                BattleHud.pendingReward = 0;
                            } else {
                                BattleHud.canContinue = false;
                            }
                            Entity.stopSounds();
                            BattleHud.game.startMatch(3);
                        } else if(BattleHud.lastSelection == 2) {
                            // Selection 2 rotates the mode 6 to 7 to 8 and back to 6 on each pass;
                            // any other mode starts at 6.
                            if(BattleHud.game.gameMode == 6) {
                                BattleHud.game.gameMode = 7;
                            } else if(BattleHud.game.gameMode == 7) {
                                BattleHud.game.gameMode = 8;
                            } else {
                                BattleHud.game.gameMode = 6;
                            }
                            Entity.stopSounds();
                            BattleHud.game.startMatch(4);
                        }
                    } else {
                        if(BattleHud.lastSelection == 1) {
                            BattleHud.game.wrapText(PillowGameScreen.textTable[271], PillowGameScreen.screenWidth - 4);
                        } else if(BattleHud.lastSelection == 3) {
                            BattleHud.game.wrapText(PillowGameScreen.textTable[278], PillowGameScreen.panelWidth);
                        }
                        BattleHud.game.subState = 1;
                    }
                }
                break;

            case 103:
                boolean proceed = false;
                if(select && BattleHud.game.keyRepeat == 1) {
                    // Modes 6 and 7 show a mode-specific text and set state 102 as pending when
                    // matchResult is 0 (the match was won); otherwise they proceed, as mode 8
                    // always does.
                    if(BattleHud.game.gameMode == 6 || BattleHud.game.gameMode == 7) {
                        if(PillowGameScreen.matchResult == 0) {
                            int textIndex = BattleHud.game.gameMode == 6 ? 282 : 283;
                            PillowGameScreen.setFont(0, 2);
                            BattleHud.game.wrapText(PillowGameScreen.textTable[textIndex], PillowGameScreen.panelRightX);
                            BattleHud.game.subState = 0;
                            BattleHud.game.setState(102, true, true);
                        } else {
                            proceed = true;
                        }
                    } else if(BattleHud.game.gameMode == 8) {
                        proceed = true;
                    }
                    if(proceed) {
                        if(BattleHud.game.returnToCareer) {
                            // For a finished game, a nonzero matchResult (a lost match) switches to
                            // mode 2.
                            // Otherwise it sets the flag, adds 5000 points and enters state 18.
                            if(PillowGameScreen.matchResult != 0) {
                                BattleHud.game.gameMode = 2;
                                BattleHud.startLevel(false);
                            } else {
                                BattleHud.setFlag(0x4000000L);
                                BattleHud.game.menu.setItemState(124, 0);
                                PillowGameScreen.setFont(1, 2);
                                BattleHud.game.wrapText(PillowGameScreen.textTable[254], PillowGameScreen.screenWidth - PillowGameScreen.margin);
                                BattleHud.game.wrapTextInto(PillowGameScreen.textTable[255], PillowGameScreen.screenWidth - PillowGameScreen.margin, 1);
                                BattleHud.game.careerScore += 5000;
                                BattleHud.game.enterState(18);
                            }
                        } else {
                            BattleHud.game.exitToMenu();
                        }
                    }
                }
                break;

            case 104:
                // Confirm clears noKeyMapping and starts a fresh career; back returns to state 4.
                if(select && BattleHud.game.keyRepeat == 1) {
                    PillowGameScreen.noKeyMapping = false;
                    resetSession();
                } else if(back) {
                    BattleHud.game.enterState(4);
                }
                break;

            case 106:
                if(select && BattleHud.game.keyRepeat == 1) {
                    // catalogRequested must be set before openCatalog so that state 70 makes the platform
                    // request.
                    BattleHud.catalogRequested = true;
                    openCatalog();
                } else if(back) {
                    BattleHud.game.enterState(4);
                }
                break;

            case 108:
                // Confirm submits and back saves the names and leaves, both through showResult.
                showResult(select && BattleHud.game.keyRepeat == 1, back);
                break;

            default:
                break;
        }
    }

	// Returns false when the command id is not handled here.
	public static boolean handleCommand(int id) {
		switch (id) {
			// Command 0 stores the chosen language. During the first start (nextState 1) it loads
			// the texts, tells an existing client the language, then calls prepareSoundPrompt, or
			// shows text 387 in state 122 if saving has failed. Later it goes back a page, reloads
			// the texts and always updates the client language.
			case 0:
				languageIndex = (byte) game.menu.selection;
				game.saveProfile();
				if (game.nextState == 1) {
					game.menu.openPage(1, 0, true);
					PillowGameScreen.loadTextTable();
					if (dialog != null) {
						ChallengeRecord.setLanguage(game.midlet, Entity.languageCode(languageIndex));
					}
					if (!game.saveFailed) {
						game.prepareSoundPrompt();
					} else {
						game.enterState(122);
						PillowGameScreen.setFont(0, 2);
						game.wrapText(PillowGameScreen.textTable[387], PillowGameScreen.panelWidth);
					}
					return true;
				} else {
					game.menu.goBack();
					PillowGameScreen.loadTextTable();
					ChallengeRecord.setLanguage(game.midlet, Entity.languageCode(languageIndex));
					return true;
				}
			case 7:
				// Sets mode 2. currentLevel -1, left behind by state 22, starts a new career from
				// the first stage; otherwise state 4 is entered.
				PillowGameScreen.instance.gameMode = 2;
				if (currentLevel == -1) {
					game.roundIndex = 0;
					game.stageIndex = 0;
					game.stageTime = 0;
					PillowGameScreen.introShown = false;
					startStoryMode();
					return true;
				}
				game.enterState(4);
				return true;
			case 8:
				startLevel(false);
				return true;
			case 9:
				// Shows text 299 in state 104, whose confirm resets the career.
				PillowGameScreen.setFont(0, 2);
				game.wrapText(PillowGameScreen.textTable[299],
						PillowGameScreen.screenWidth - 4);
				game.enterState(104);
				statusText = PillowGameScreen.textTable[362];
				return true;
			case 10:
				PillowGameScreen.selectedLevel = currentLevel;
				game.startMatch(2);
				return true;
			case 11:
				// States 12 and 13 are the pickers whose confirm sends command 19 (characterIndex)
				// and command 33 (outfitLevel).
				game.switchState(12, false);
				game.subState = 0;
				return true;
			case 12:
				game.switchState(13, false);
				game.subState = 0;
				return true;
			case 13:
				openMainMenu();
				return true;
			case 16:
				// Mode 1 is the one the tutorial hooks check; the match starts at level 0 with the
				// banner shown.
				PillowGameScreen.instance.gameMode = 1;
				PillowGameScreen.instance.skipBanner = false;
				PillowGameScreen.selectedLevel = 0;
				PillowGameScreen.instance.startMatch(0);
				return true;
			case 18:
				// Survival from the menu: mode 3 without a return to the career, the run counters
				// reset, lastSelection 3, and text 277 in state 102.
				game.gameMode = 3;
				game.returnToCareer = false;
				totalingStep = 0;
				totalingRound = 0;
				Entity.resetRunCounters();
				canContinue = true;
				lastSelection = 3;
				game.wrapText(PillowGameScreen.textTable[277], PillowGameScreen.screenWidth - 4);
				game.enterState(102);
				return true;
			case 19:
				game.player.characterIndex = game.menu.selection;
				game.menu.goBack();
				startLevel(true);
				return true;
			case 20:
				// Mode 5 from the menu with lastSelection 1, so that the prompts of state 102
				// match this flow.
				game.subState = 0;
				game.returnToCareer = false;
				game.gameMode = 5;
				PillowGameScreen.setFont(0, 8);
				game.wrapText(PillowGameScreen.textTable[270], PillowGameScreen.screenWidth - 4);
				canContinue = true;
				lastSelection = 1;
				game.enterState(9);
				return true;
			case 21:
				openNameEntry(true);
				return true;
			case 22:
				game.subState = 0;
				buildGameMenu(game.menu, 0);
				game.exitToMenu();
				return true;
			case 23:
				cngMode = false;
				game.subState = 0;
				buildGameMenu(game.menu, inputType);
				// Only the first nonzero of pendingTier, pendingGlobalScore and pendingSurvivalScore
				// is offered, in that order, with nextState kept in dialogReturnState before the
				// prompt opens; with none set it returns to the menu.
				if (game.pendingTier != 0) {
					game.dialogReturnState = game.nextState;
					actionMode = 3;
					promptScoreSubmit(0, 0, game.pendingTier);
				} else {
					if (game.pendingGlobalScore != 0) {
						game.dialogReturnState = game.nextState;
						actionMode = 1;
						promptScoreSubmit(0, game.pendingGlobalScore, 0);
					} else {
						if (game.pendingSurvivalScore != 0) {
							game.dialogReturnState = game.nextState;
							actionMode = 2;
							promptScoreSubmit(1, game.pendingSurvivalScore, 0);
						} else {
							game.exitToMenu();
						}
					}
				}
				return true;
			case 26:
			case 27:
			case 28:
			case 29:
				// dialog must be non-null for commands 26 to 30; prepareLeaderboard makes it.
				boardRequested = false;
				prepareLeaderboard();
				// savedState is set before switching to state 71.
				game.savedState = game.nextState;
				switch (id) {
					case 26:
						menuState = 2;
						dialog.showBoard("GLOBAL", 0, instance);
						break;
					case 27:
						menuState = 2;
						dialog.showBoard("Survival", 0, instance);
						break;
					case 28:
						menuState = 3;
						dialog.showRank("GLOBAL", instance);
						break;
					case 29:
						menuState = 4;
						dialog.showBoards(instance);
						break;
					default:
						break;
				}
				game.enterState(71);
				return true;
			case 30: {
				boardRequested = false;
				prepareLeaderboard();
				// Screen 18 lists the operator items in reverse, so selection 0, the first row,
				// gives an offset of itemCount; with itemCount 5 the rows give offsets 5 down to
				// 1.
				int selected = game.menu.selection;
				menuState = 1;
				int offset = itemCount - selected;
				dialog.showBoardFrom(offset, null, instance);
				game.enterState(71);
				return true;
			}
			case 31:
				game.enterState(26);
				return true;
			case 32:
				PillowGameScreen.setFont(0, 2);
				game.wrapText(PillowGameScreen.textTable[384], PillowGameScreen.panelWidth);
				game.enterState(106);
				statusText = PillowGameScreen.textTable[9];
				return true;
			case 33:
				game.player.outfitLevel = game.menu.selection;
				game.player.savedChoice = game.menu.selection;
				game.menu.goBack();
				startLevel(true);
				return true;
			case 34:
				game.returnToCareer = false;
				game.gameMode = 8;
				lastSelection = 2;
				game.wrapText(PillowGameScreen.textTable[281],
						PillowGameScreen.screenWidth - 4);
				canContinue = true;
				Entity.resetRunCounters();
				game.enterState(102);
				return true;
			case 38:
				game.menu.setSelection(5);
				return true;
		}
		return false;
	}

	public static boolean forfeitMatch() {
		// In mode 2 a quit counts like a lost match, and the counters rise before saveProfile so
		// the save holds them.
		if (game.gameMode == 2) {
			game.careerRetries++;
			game.lossesInARow++;
			game.careerLosses++;
		}
		// Returns true when a limit was reached and state 27 opened, and false when play goes on.
		game.saveProfile();
		// Play continues while lossesInARow is under 3 and careerLosses under 5; reaching either
		// limit resets careerStreak and moves to state 27.
		if (game.lossesInARow < 3
				&& game.careerLosses < 5) {
			return false;
		}
		game.careerStreak = 0;
		int msg = 297;
		// The careerLosses message takes precedence when both limits are reached.
		if (game.careerLosses >= 5) {
			msg = 298;
		}
		game.wrapText(PillowGameScreen.textTable[msg],
				PillowGameScreen.panelRightX);
		game.subState = 0;
		game.enterState(27);
		return true;
	}

	/**
	 * A won career match moves one level on, raising highestLevel and the level menu when it
	 * passes it. Entering a new tier offers the score and then the mode screen; within a tier the
	 * next level starts at once. A loss counts against the same limits as forfeitMatch and offers
	 * a retry below them.
	 */
	public static void advanceLevel() {
		if (game.gameMode == 2) {
			if (PillowGameScreen.matchResult == 0) {
				game.lossesInARow = 0;
				currentLevel++;
				PillowGameScreen.instance.opponentIndex++;
				if (currentLevel > highestLevel) {
					highestLevel = currentLevel;
					setupLevelMenu(game.menu);
				}
				int tier = tierFor(currentLevel);
				if (tier != currentTier) {
					currentTier = tier;
					lastSelection = currentTier;
					game.tierToSubmit = currentTier;
					// Without the operator's service, in cngMode or with no score nothing is offered
					// for submission and the mode screen follows at once.
					if (!confirmed || cngMode || game.careerScore == 0) {
						showModeScreen();
					} else {
						game.dialogReturnState = 109;
						actionMode = 0;
						promptScoreSubmit(0, game.careerScore, game.tierToSubmit);
					}
				} else {
					PillowGameScreen.instance.saveProfile();
					startLevel(false);
				}
			} else {
				// Same limits and messages as forfeitMatch.
				game.careerRetries++;
				game.lossesInARow++;
				game.careerLosses++;
				if (game.lossesInARow < 3
						&& game.careerLosses < 5) {
					PillowGameScreen.instance.saveProfile();
					PillowGameScreen.instance.openRetryPrompt();
				} else {
					int msg2 = 297;
					game.careerStreak = 0;
					if (game.careerLosses >= 5) {
						msg2 = 298;
					}
					game.wrapText(PillowGameScreen.textTable[msg2],
							PillowGameScreen.panelRightX);
					game.subState = 0;
					game.enterState(27);
				}
			}
		} else if (game.gameMode == 3 || game.gameMode == 6 || game.gameMode == 7 || game.gameMode == 8) {
			// With returnToCareer set, these modes go back to mode 2 first.
			if (game.returnToCareer) {
				game.gameMode = 2;
				startLevel(false);
			} else if (game.gameMode == 3) {
				// survivalScore is shown once and then cleared, so a later call goes straight to
				// exitToMenu. Without the operator's service it is not offered.
				if (!confirmed || cngMode || game.survivalScore == 0) {
					game.exitToMenu();
				} else {
					game.dialogReturnState = game.nextState;
					actionMode = 0;
					promptScoreSubmit(1, game.survivalScore, 0);
					game.survivalScore = 0;
				}
			}
		}
	}

	/**
	 * Counts hits per round. In the career, a lifetime count above 200 sets Entity.flagSurvival
	 * and opens item 111. In the tutorial, stage 0 counts every hit and stage 1 only hits that
	 * wasHitMidAttack confirms while playerHit is clear; text appears at the first and third
	 * success, and the third moves the stage on.
	 */
	public static void recordHit() {
		game.roundHits++;
		if (game.gameMode == 2) {
			game.lifetimeCounter++;
			if (game.lifetimeCounter > 200 && setFlag(Entity.flagSurvival)) {
				game.menu.setItemState(111, 0);
			}
		}
		// bestRoundHits keeps the highest roundHits reached.
		if (game.bestRoundHits < game.roundHits) {
			game.bestRoundHits = game.roundHits;
		}
		if (game.gameMode == 1) {
			if (PillowGameScreen.instance.tutorialStage == 0) {
				PillowGameScreen.instance.stageSuccesses++;
				if (PillowGameScreen.instance.stageSuccesses == 1) {
					showTutorialHint(0, PillowGameScreen.textTable[258],
							PillowGameScreen.instance.stageSuccesses);
				} else {
					if (PillowGameScreen.instance.stageSuccesses == 3) {
						showTutorialHint(1, PillowGameScreen.textTable[259], 0);
					}
				}
			} else if (PillowGameScreen.instance.tutorialStage == 1) {
				// tutorialOpponentMove clears playerHit when each stage 1 attack starts, and
				// handleAttackTurn sets it in mode 1, so only a counter made before that point
				// counts.
				boolean counterHit = PillowGameScreen.instance.opponent.wasHitMidAttack();
				if (!PillowGameScreen.instance.playerHit && counterHit) {
					PillowGameScreen.instance.stageSuccesses++;
					if (PillowGameScreen.instance.stageSuccesses == 1) {
						showTutorialHint(1, PillowGameScreen.textTable[260],
								PillowGameScreen.instance.stageSuccesses);
					} else {
						if (PillowGameScreen.instance.stageSuccesses == 3) {
							showTutorialHint(2, PillowGameScreen.textTable[261], 0);
						}
					}
				}
			}
		}
	}

	/**
	 * In the career, wins are counted per opponent tier. Reaching 2, 3, 3, 2 or 4 wins for tiers 0
	 * to 4 sets flag bits 16 to 20 (65536 to 1048576) and opens the same character or outfit item
	 * and topic that applyFlags opens for those bits. level is read only in mode 5.
	 */
	public static void checkAchievement(int level) {
		if (game.gameMode == 2) {
			switch (PillowGameScreen.getOpponentTier()) {
				case 0:
					game.winsVsOpponentA++;
					if (game.winsVsOpponentA >= 2 && setFlag(65536L)) {
						game.menu.setItemState(53, 0);
						game.menu.setItemState(104, 0);
					}
					break;
				case 1:
					game.winsVsOpponentB++;
					if (game.winsVsOpponentB >= 3 && setFlag(131072L)) {
						game.menu.setItemState(54, 0);
						game.menu.setItemState(105, 0);
					}
					break;
				case 2:
					game.winsVsOpponentC++;
					if (game.winsVsOpponentC >= 3 && setFlag(262144L)) {
						game.menu.setItemState(59, 0);
						game.menu.setItemState(106, 0);
					}
					break;
				case 3:
					game.winsVsOpponentD++;
					if (game.winsVsOpponentD >= 2 && setFlag(524288L)) {
						game.menu.setItemState(60, 0);
						game.menu.setItemState(107, 0);
					}
					break;
				case 4:
					game.winsVsOpponentE++;
					if (game.winsVsOpponentE >= 4 && setFlag(1048576L)) {
						game.menu.setItemState(61, 0);
						game.menu.setItemState(108, 0);
					}
					break;
			}
		} else if (game.gameMode == 5) {
			int bit = 1 << level;
			// The bit is added only when not yet set, so the addition acts as an OR and a repeated
			// level changes nothing.
			if ((bit & collectedMask) == 0) {
				collectedMask = collectedMask + bit;
				// 262143 is 2^18 - 1, so this fires only once levels 0 through 17 are all
				// collected; a level of 18 or more sets a higher bit that keeps the mask from ever
				// matching.
				if (collectedMask == 262143 && setFlag(2097152L)) {
					game.menu.setItemState(109, 0);
				}
			}
		}
	}

	public static void recordRoundLost() {
		game.careerKoStreak = 0;
		game.koStreak = 0;
		// healthRemaining and roundsPlayed feed the health part of the round score in updateScore.
		game.healthRemaining = game.healthRemaining + game.player.health;
		game.roundsPlayed++;
		// Time left is taken off timeTicks after a loss and added after a win; updateScore then
		// turns timeTicks into time points.
		game.timeTicks -= PillowGameScreen.roundTimeLeft;
		// timeTicks never drops below zero.
		if (game.timeTicks < 0) {
			game.timeTicks = 0;
		}
	}

	public static void recordRoundWon() {
		game.healthRemaining = game.healthRemaining + game.player.health;
		game.roundsPlayed++;
		game.timeTicks += PillowGameScreen.roundTimeLeft;
		// A win at full health counts as perfect in modes 2 and 0. A first-round win short of full
		// health clears perfectFirstRound, so the two-round bonus in updateScore needs full health
		// in both rounds.
		if (game.player.health >= game.player.maxHealth) {
			if (game.gameMode == 2 || game.gameMode == 0) {
				game.perfectRoundCount++;
				game.hadPerfectRound = true;
				if (PillowGameScreen.roundWins == 1) {
					game.perfectFirstRound = true;
				}
			}
		} else if (PillowGameScreen.roundWins == 1) {
			game.perfectFirstRound = false;
		}
		// Streaks reset whenever the opponent still has health; quickKnockout needs a KO with
		// roundTimeLeft of at least 720 in mode 2 or 0.
		if (game.opponent.health <= 0) {
			if (game.gameMode == 2) {
				game.careerKoStreak++;
			} else if (game.gameMode == 0) {
				game.koStreak++;
			}
			if (PillowGameScreen.roundTimeLeft >= 720 && (game.gameMode == 2 || game.gameMode == 0)) {
				game.quickKnockout = true;
			}
		} else {
			game.careerKoStreak = 0;
			game.koStreak = 0;
		}
	}

	public static void updateScore() {
		if (game.gameMode != 3) {
			// Multiplying by 100 before dividing keeps the percentage; player.maxHealth and
			// roundsPlayed must be nonzero. Example: healthRemaining 150, maxHealth 50,
			// roundsPlayed 2 gives 15000 / 100 = 150, then 1500.
			game.roundScore += (game.healthRemaining * 100) / (game.player.maxHealth * game.roundsPlayed) * 10;
		}
		// Hit points: 5 per attack or combo hit and 100 per special hit, added to roundScore, or
		// to survivalScore in mode 3.
		int attempts = game.attackAttempts + game.comboAttempts + game.specialAttempts;
		int accuracy = 0;
		if (attempts > 0) {
			if (game.gameMode != 3) {
				game.roundScore += (game.attackHits + game.comboHits) * 5;
				game.roundScore += game.specialHits * 100;
			} else {
				game.survivalScore += (game.attackHits + game.comboHits) * 5;
				game.survivalScore += game.specialHits * 100;
			}
			// accuracy is the percent of hits (attack, combo and special) against attempts; 5 hits
			// against 4 attempts give 125, which reaches the 100 threshold below.
			accuracy = ((game.attackHits + game.comboHits) + game.specialHits) * 100 / attempts;
		}
		if (game.gameMode == 2 || game.gameMode == 0) {
			game.roundScore += accuracy * 10;
			// Time left counts in whole seconds of 12 ticks: 30 ticks add 2 * 10 = 20.
			game.roundScore += (game.timeTicks / 12) * 10;
		} else {
			if (game.gameMode == 3) {
				game.survivalScore += accuracy * 10;
				game.survivalScore += game.survivalBonus;
			}
		}
		// These bonuses always add to bonusPoints but reach careerScore only in mode 2.
		if (accuracy >= 100
				&& (game.gameMode == 2 || game.gameMode == 0)) {
			setFlag(4096L);
			game.bonusPoints += 2000;
			if (game.gameMode == 2) {
				game.careerScore += 2000;
			}
			game.menu.setItemState(99, 0);
		}
		if (game.hadPerfectRound) {
			if (setFlag(512L)) {
				game.menu.setItemState(96, 0);
			}
			game.bonusPoints += 500;
			if (game.gameMode == 2) {
				game.careerScore += 500;
			}
		}
		if (game.quickKnockout) {
			setFlag(2048L);
			game.bonusPoints += 1000;
			if (game.gameMode == 2) {
				game.careerScore += 1000;
			}
			game.menu.setItemState(98, 0);
		}
		// recordRoundWon sets perfectFirstRound only when the player won the first round at full
		// health (roundWins 1), so this bonus needs a 2-0 win at full health in both rounds.
		if (game.player.health >= game.player.maxHealth
				&& game.perfectFirstRound
				&& PillowGameScreen.roundWins == 2
				&& (game.gameMode == 2 || game.gameMode == 0)) {
			setFlag(1024L);
			game.bonusPoints += 2000;
			if (game.gameMode == 2) {
				game.careerScore += 2000;
			}
			game.menu.setItemState(97, 0);
		}
		// Career streak: 5 to 9 wins in a row set Entity.flagLimit and open item 100, and 10 or
		// more set bit 14 (16384) and open items 58 and 101.
		if (game.gameMode == 2) {
			if (game.careerStreak < 0) {
				game.careerStreak = 0;
			}
			game.careerStreak++;
			if (game.careerStreak < 10) {
				if (game.careerStreak >= 5 && setFlag(Entity.flagLimit)) {
					game.menu.setItemState(100, 0);
				}
			} else if (setFlag(16384L)) {
				game.menu.setItemState(58, 0);
				game.menu.setItemState(101, 0);
			}
		} else if (game.gameMode == 0) {
			if (game.arcadeStreak < 0) {
				game.arcadeStreak = 0;
			}
			game.arcadeStreak++;
		}
		// bestCareerStreak keeps the highest careerStreak reached.
		if (game.careerStreak > game.bestCareerStreak) {
			game.bestCareerStreak = game.careerStreak;
		}
	}

	/**
	 * After a career win that enters a new tier, grants that tier's flag (bits 0 to 3) and, with
	 * comboStreak 0, a bonus flag (bits 4 to 7) with 5000 to 50000 points. The final tier also
	 * pays 30000 and rewards a career with no retries (bit 8, 100000). Then the next state is
	 * chosen.
	 */
	public static void updateMissions() {
		int next;
		if (game.gameMode == 2 && PillowGameScreen.matchResult == 0) {
			int tier = tierFor(currentLevel + 1);
			if (tier != currentTier) {
				switch (tier) {
					case 1:
						if (setFlag(1L)) {
							unlockOpponentChallenge();
							game.menu.setItemState(87, 0);
						}
						if (game.comboStreak == 0) {
							setFlag(16L);
							game.menu.setItemState(91, 0);
							game.careerScore = game.careerScore + 5000;
						}
						break;
					case 2:
						if (setFlag(2L)) {
							unlockSpecialChallenge();
							game.menu.setItemState(88, 0);
						}
						if (game.comboStreak == 0) {
							setFlag(32L);
							game.menu.setItemState(92, 0);
							game.careerScore = game.careerScore + 10000;
						}
						break;
					case 3:
						if (setFlag(4L)) {
							unlockSurvival();
							game.menu.setItemState(89, 0);
						}
						if (game.comboStreak == 0) {
							setFlag(64L);
							game.menu.setItemState(93, 0);
							game.careerScore = game.careerScore + 20000;
						}
						break;
					case 4:
					// tierFor gives 99 past the last tier; case 4 is never reached.
					case 99:
						if (setFlag(8L)) {
							game.menu.setItemState(90, 0);
							game.careerScore += 30000;
						}
						if (game.comboStreak == 0) {
							setFlag(128L);
							game.menu.setItemState(94, 0);
							game.careerScore += 50000;
						}
						if (game.careerRetries == 0) {
							setFlag(256L);
							game.menu.setItemState(95, 0);
							game.careerScore = game.careerScore + 100000;
						}
						break;
				}
			}
			// A career score above 50000 sets bit 15 (32768) and opens items 55 and 103, the same
			// pair applyFlags opens for that bit.
			if (game.careerScore > 50000 && setFlag(32768L)) {
				game.menu.setItemState(55, 0);
				game.menu.setItemState(103, 0);
			}
		}
		// Survival goes on to the next opponent (state 24) after a win. A loss with 10 or more
		// wins sets Entity.flagMaster first, and then goes to state 15.
		if (game.gameMode == 3) {
			if (PillowGameScreen.matchResult == 0) {
				next = 24;
			} else {
				if (game.survivalWins >= 10) {
					setFlag(Entity.flagMaster);
					game.menu.setItemState(112, 0);
				}
				next = 15;
			}
		} else if (game.gameMode == 6
				|| game.gameMode == 7) {
			next = 103;
			PillowGameScreen.setFont(0, 8);
			game.wrapText(PillowGameScreen.textTable[PillowGameScreen.matchResult == 0 ? 284 : 285], PillowGameScreen.panelWidth);
			game.subState = 0;
		} else if (game.gameMode == 8) {
			next = 103;
			PillowGameScreen.setFont(0, 8);
			game.wrapText(PillowGameScreen.textTable[286], PillowGameScreen.panelWidth);
			game.subState = 0;
		} else {
			next = 15;
			// A won mode 5 replay that returns to the career sets bit 25, opens topic 113 and adds
			// 2000 points.
			if (game.gameMode == 5 && game.returnToCareer && PillowGameScreen.matchResult == 0) {
				setFlag(33554432L);
				game.menu.setItemState(113, 0);
				game.careerScore += 2000;
			}
		}
		game.enterState(next);
	}

	/**
	 * Draws career hub page 0, 1 or 2. The background colour follows the selected level's tier,
	 * the banner and footer slide in, and the menu list is drawn. Page 1 adds fighter stats, and
	 * page 0 a two-line box with careerScore and the opponent and retry counters.
	 */
	private static void drawCareerPanel(Graphics g, int page) {
		int color;
		switch (tierFor(PillowGameScreen.selectedLevel)) {
			case 1:
				color = 16755136;
				break;
			case 3:
				color = 16775320;
				break;
			default:
				color = 10539263;
				break;
		}
		PillowGameScreen.fillScreen(g, color);
		// Title slides in from above and stops at y = 16
		int titleY = -30 + PillowGameScreen.instance.stepCounter * 8;
		if (titleY > 16) {
			titleY = 16;
		}
		game.drawBanner(g, titleY, 15);
		int textY = titleY + 1;
		PillowGameScreen.setFont(0, 8);
		if (page == 0) {
			game.drawTextById(g, 37, PillowGameScreen.halfWidth, textY, 17);
		} else if (page == 1) {
			game.drawTextById(g, 39, PillowGameScreen.halfWidth, textY, 17);
		} else if (page == 2) {
			game.drawTextById(g, 40, PillowGameScreen.halfWidth, textY, 17);
		}
		game.menu.drawList(g, PillowGameScreen.halfWidth + 40, page == 0 ? 80 : 60, 85, false);
		// Footer image slides in from the left and stops at x = 0
		int footerX = -60 + game.stepCounter * 8;
		if (footerX > 0) {
			footerX = 0;
		}
		PillowGameScreen.drawImageOrDot(g, Entity.images[71], footerX, 246, 36);
		if (page == 1) {
			game.drawFighterStats(g, game.menu.selection);
			return;
		}
		if (page == 0) {
			int rowHeight = PillowGameScreen.lineHeight * 2;
			int rowWidth = PillowGameScreen.screenWidth + 2;
			drawBox(g, -1, 250, rowWidth, rowHeight, 0);
			drawDial(g, -1, 250, rowWidth, rowHeight, rowWidth >> 1, PillowGameScreen.instance.stepCounter);
			PillowGameScreen.drawText(g, PillowGameScreen.textTable[169], 5, 250, 20);
			int scoreDigits = PillowGameScreen.countDigits(PillowGameScreen.instance.careerScore);
			// formatNumber fills game.scoreDigits from index 0 with scoreDigits digits, and the
			// run is right-anchored 5 px from the right edge.
			PillowGameScreen.formatNumber(game.scoreDigits, 0, game.careerScore, scoreDigits, true);
			game.drawTextRun(g, game.scoreDigits, scoreDigits, PillowGameScreen.screenWidth - 5, 250, 24);
			int rowY = 250 + PillowGameScreen.lineHeight;
			PillowGameScreen.drawText(g, PillowGameScreen.textTable[46 + currentTier], 5, rowY, 20);
			// "<opponent>-<retries>"
			int levelDigits = PillowGameScreen.countDigits(PillowGameScreen.instance.opponentIndex);
			PillowGameScreen.formatNumber(game.scoreDigits, 0, game.opponentIndex, levelDigits, true);
			game.scoreDigits[levelDigits] = '-';
			int retryDigits = PillowGameScreen.countDigits(game.careerRetries);
			int retryStart = levelDigits + 1;
			// For example, opponentIndex 12 and careerRetries 3 give "12-3", drawn as a run of
			// retryStart + retryDigits = 4 characters.
			PillowGameScreen.formatNumber(game.scoreDigits, retryStart, game.careerRetries, retryDigits, false);
			game.drawTextRun(g, game.scoreDigits, retryStart + retryDigits, PillowGameScreen.screenWidth - 5, rowY, 24);
		}
	}

/**
 * Results panel that animates in by stepCounter. The title slides down, then bands and rows appear
 * at staggered tick thresholds.
 */
public static void drawStatsPanel(Graphics graphics)
{
    PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
    graphics.setColor(0xd8ecff);
    drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, game.stepCounter);
    int titleY = -30 + game.stepCounter * 8;
    if(titleY > 16)
        titleY = 16;
    PillowGameScreen.clipToScreen(graphics);
    game.drawBanner(graphics, titleY, 15);
    PillowGameScreen.setFont(0, 8);
    // The title text depends on whether matchResult is nonzero, choosing entry 288 or 289.
    int titleIndex = PillowGameScreen.matchResult != 0 ? 288 : 289;
    int bandIndex = 0;
    PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[titleIndex], PillowGameScreen.halfWidth, titleY + 1, 17);
    PillowGameScreen.setFont(0, 2);
    // Draws one background band per resultRowPercents entry. Each entry is a percentage of screenHeight, so
    // the rows scale with the screen.
    for(int length = resultRowPercents.length; bandIndex < length; bandIndex++)
    {
        // Each band slides in from the left, 32 px per step and starting 64 px further back than
        // the one before, and stops at 81 percent of screenWidth. bandY is passed as
        // drawHeaderBar's cx, so it sets the horizontal end, while the row percentage sets cy.
        int bandY = -((bandIndex + 2) * 64) + game.stepCounter * 32;
        if(bandY > PillowGameScreen.screenWidth * 81 / 100)
            bandY = PillowGameScreen.screenWidth * 81 / 100;
		drawHeaderBar(graphics, bandY, resultRowPercents[bandIndex] * PillowGameScreen.screenHeight / 100, 0, true);
	}

    // Same accuracy percent as updateScore; its row shows the points as percent * 10.
    int totalActions = game.attackAttempts + game.comboAttempts + game.specialAttempts;
    int percent = 0;
    if(totalActions > 0)
    {
        percent = (game.attackHits + game.comboHits + game.specialHits) * 100 / totalActions;
    }
    // Rows appear in the order 0 (after step 16), 1 (18), 2 (20), 3 (22), then 4 and 5 together
    // (24), 6 (26) and 7 (28). Rows 5 and 6 are left out in mode 5.
    if(game.stepCounter > 18)
	game.drawThreeColumns(graphics, resultRowPercents[1] * PillowGameScreen.screenHeight / 100, PillowGameScreen.textTable[160], (new StringBuffer()).append("").append(percent).append("%").toString().toCharArray(), (new StringBuffer()).append("").append(percent * 10).toString().toCharArray());
    if(game.stepCounter > 20)
	game.drawThreeColumns(graphics, resultRowPercents[2] * PillowGameScreen.screenHeight / 100, PillowGameScreen.textTable[161], (new StringBuffer()).append("").append(game.attackHits).toString().toCharArray(), (new StringBuffer()).append("").append(game.attackHits * 5).toString().toCharArray());
    if(game.stepCounter > 22)
	game.drawThreeColumns(graphics, resultRowPercents[3] * PillowGameScreen.screenHeight / 100, PillowGameScreen.textTable[162], (new StringBuffer()).append("").append(game.comboHits).toString().toCharArray(), (new StringBuffer()).append("").append(game.comboHits * 5).toString().toCharArray());
    if(game.stepCounter > 24)
	game.drawThreeColumns(graphics, resultRowPercents[4] * PillowGameScreen.screenHeight / 100, PillowGameScreen.textTable[163], (new StringBuffer()).append("").append(game.specialHits).toString().toCharArray(), (new StringBuffer()).append("").append(game.specialHits * 100).toString().toCharArray());
    if(game.stepCounter > 16)
	game.drawThreeColumns(graphics, resultRowPercents[0] * PillowGameScreen.screenHeight / 100, PillowGameScreen.textTable[159], (new StringBuffer()).append("").append(game.survivalWins).toString().toCharArray(), (new StringBuffer()).append("").append(game.survivalBonus).toString().toCharArray());
    if(game.stepCounter > 24 && game.gameMode != 5)
    {
    	int averageSeconds = 0;
    	if(game.survivalWins > 0)
        {
    		// The divisor 12*(survivalWins+1) is at least 24 here. For example, slowMotionFrames 720
    		// with survivalWins 4 gives 720/60 = 12. The result stays 0 while survivalWins is 0.
    		averageSeconds = game.slowMotionFrames / (12 * (game.survivalWins + 1));
        }
    	game.drawThreeColumns(graphics, resultRowPercents[5] * PillowGameScreen.screenHeight / 100, PillowGameScreen.textTable[307], null, (new StringBuffer()).append("").append(averageSeconds).toString().toCharArray());
    }
    if(game.stepCounter > 26 && game.gameMode != 5)
    {
    	// Integer division, so a bestBoutTime below 12 shows 0.
    	int bestSeconds = game.bestBoutTime / 12;
	game.drawThreeColumns(graphics, resultRowPercents[6] * PillowGameScreen.screenHeight / 100, PillowGameScreen.textTable[306], null, (new StringBuffer()).append("").append(bestSeconds).toString().toCharArray());
    }
    if(game.stepCounter > 28)
	game.drawThreeColumns(graphics, resultRowPercents[7] * PillowGameScreen.screenHeight / 100, PillowGameScreen.textTable[168], null, (new StringBuffer()).append(" ").append(game.survivalScore).toString().toCharArray());
}

/**
 * The opening of drawStatsPanel on its own: background, spinner, sliding banner and title 288 or
 * 289 by matchResult, with no rows.
 */
public static void drawHeaderPanel(Graphics graphics)
{
    PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
    graphics.setColor(0xd8ecff);
    drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, game.stepCounter);
    int titleY = -30 + game.stepCounter * 8;
    if(titleY > 16)
        titleY = 16;
    PillowGameScreen.clipToScreen(graphics);
    game.drawBanner(graphics, titleY, 15);
    PillowGameScreen.setFont(0, 8);
    int titleIndex = PillowGameScreen.matchResult != 0 ? 288 : 289;
    PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[titleIndex], PillowGameScreen.halfWidth, titleY + 1, 17);
    PillowGameScreen.setFont(0, 2);
}

    /**
     * Unlock panel. Both blocks of wrapped lines reveal one line every 2 ticks.
     */
    public static void drawUnlockPanel(Graphics graphics)
    {
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        graphics.setColor(0xd8ecff);
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, game.stepCounter);
        int titleY = -30 + game.stepCounter * 8;
        if(titleY > 16)
        {
            titleY = 16;
        }
        PillowGameScreen.clipToScreen(graphics);
        game.drawBanner(graphics, titleY, 15);
        PillowGameScreen.setFont(0, 8);
        PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[170], PillowGameScreen.halfWidth, titleY + 1, 17);
        if(game.stepCounter > 12)
        {
            PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[171], PillowGameScreen.halfWidth, PillowGameScreen.screenHeight >> 2, 17);
        }
        if(game.stepCounter > 14)
        {
            // Text entries are grouped in threes per unlock index; index 2 selects entry 181.
            int rowIndex = 175 + PillowGameScreen.firstUnlockIndex() * 3;
            PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[rowIndex], PillowGameScreen.halfWidth, PillowGameScreen.halfHeight - (PillowGameScreen.halfHeight >> 2), 17);
        }
        // Text 174 appears one step after the last line of set 0, because its threshold grows with
        // lineCounts[0].
        if(game.stepCounter > 16 + game.lineCounts[0] * 2)
        {
            PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[174], PillowGameScreen.halfWidth, (PillowGameScreen.screenHeight >> 1) + (PillowGameScreen.screenHeight >> 2) - (PillowGameScreen.screenHeight >> 4), 17);
        }
        PillowGameScreen.setFont(1, 2);
        if(game.stepCounter > 16)
        {
            int i = 0;
            int lineY = (PillowGameScreen.screenHeight >> 1) - (PillowGameScreen.screenHeight >> 4);
            for(; i < game.lineCounts[0]; i++)
            {
                if(game.stepCounter > 16 + i * 2)
                {
                    PillowGameScreen.drawText(graphics, game.wrappedLines[0][i], PillowGameScreen.halfWidth, lineY, 17);
                }
                lineY += 11;
            }
        }
        // Set 1 starts at step 19 + 2 * lineCounts[0], two steps after text 174 and four after the
        // last line of set 0.
        if(game.stepCounter > 18 + game.lineCounts[0] * 2)
        {
            int lineY = (PillowGameScreen.screenHeight >> 1) + (PillowGameScreen.screenHeight >> 2);
            for(int i = 0; i < game.lineCounts[1]; i++)
            {
                if(game.stepCounter > 18 + game.lineCounts[0] * 2 + i * 2)
                {
                    PillowGameScreen.drawText(graphics, game.wrappedLines[1][i], PillowGameScreen.halfWidth, lineY, 17);
                }
                lineY += 11;
            }
        }
    }

/**
 * Cases that return draw their own soft keys. Cases that break fall through to drawSoftKeyLabels
 * with the leftTextId and rightTextId they set. An unlisted state draws nothing.
 */
public static void drawScreen(Graphics graphics, int state)
{
    int leftTextId;
    int rightTextId;
    switch(state)
    {
    default:
        return;

    // Text overlay over the running scene: a framed dial box sized from the width of the first
    // wrapped line and the line count, starting at half the screen height, with only the left soft
    // key.
    case 17:
        game.drawGameScene(graphics);
        int top = PillowGameScreen.screenHeight / 2;
        PillowGameScreen.setFont(1, 2);
        int width = PillowGameScreen.instance.lineWidths[0];
        int height = PillowGameScreen.instance.lineCounts[0] * PillowGameScreen.lineSpacing;
        int centerX = -1;
        if(centerX == -1)
            centerX = PillowGameScreen.halfWidth;
        if(top == -1)
            top = (PillowGameScreen.screenHeight - height) / 2;
        int left = centerX - width / 2;
        drawBox(graphics, left, top, width, height, 0);
        drawDial(graphics, left, top, width, height, width >> 1, PillowGameScreen.instance.stepCounter);
        int k = 0;
        for(; k < PillowGameScreen.instance.lineCounts[0]; top += PillowGameScreen.lineHeight)
        {
            PillowGameScreen.drawText(graphics, PillowGameScreen.instance.wrappedLines[0][k], centerX + 3, top, 17);
            k++;
        }

        PillowGameScreen.drawSoftKeys(graphics, 1, -1);
        return;

    case 11:
        drawCareerPanel(graphics, 0);
        // itemFlags holds 4 entries per item; the fourth is the locked flag, and a locked item
        // hides the left soft key, passed as -1.
        PillowGameScreen.drawSoftKeys(graphics, game.menu.itemFlags[game.menu.itemIndex(game.menu.phase, game.menu.selection) * 4 + 3] == 1 ? -1 : 1, 2);
        return;

    case 12:
        drawCareerPanel(graphics, 1);
        PillowGameScreen.drawSoftKeys(graphics, game.menu.itemFlags[game.menu.itemIndex(game.menu.phase, game.menu.selection) * 4 + 3] == 1 ? -1 : 1, 2);
        return;

    case 13:
        drawCareerPanel(graphics, 2);
        PillowGameScreen.drawSoftKeys(graphics, game.menu.itemFlags[game.menu.itemIndex(game.menu.phase, game.menu.selection) * 4 + 3] == 1 ? -1 : 1, 2);
        return;

    case 14:
        game.drawVersusScreen(graphics);
        PillowGameScreen.drawSoftKeys(graphics, 1, 2);
        return;

    // Final screen of a finished career, where showModeScreen wrapped text 173 for tier 99. Its
    // lines appear two steps apart and 14 px apart.
    case 22:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        graphics.setColor(0xd8ecff);
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, game.stepCounter);
        int titleY = -30 + game.stepCounter * 8;
        if(titleY > 16)
            titleY = 16;
        PillowGameScreen.clipToScreen(graphics);
        game.drawBanner(graphics, titleY, 15);
        PillowGameScreen.setFont(0, 8);
        PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[170], PillowGameScreen.halfWidth, titleY + 1, 17);
        if(game.stepCounter > 14)
        {
            int lineY = (PillowGameScreen.screenHeight >> 1) - (PillowGameScreen.screenHeight >> 4);
            for(int line = 0; line < game.lineCounts[0]; line++)
            {
                if(game.stepCounter > 16 + line * 2)
                    PillowGameScreen.drawText(graphics, game.wrappedLines[0][line], PillowGameScreen.halfWidth, lineY, 17);
                lineY += 14;
            }

        }
        PillowGameScreen.drawSoftKeys(graphics, 1, -1);
        return;

    case 28:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        PillowGameScreen.setFont(0, 8);
        game.drawWrappedLines(graphics, PillowGameScreen.halfHeight, 1, 17);
        PillowGameScreen.clipToScreen(graphics);
        PillowGameScreen.drawSoftKeys(graphics, 1, 2);
        return;

    // Three prompt screens share this layout, with statusText as their title; command 9, command
    // 32 and promptScoreSubmit set it before entering states 104, 106 and 108.
    case 104:
    case 106:
    case 108:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        graphics.setColor(0xd8ecff);
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, game.stepCounter);
        game.drawBanner(graphics, 16, 15);
        PillowGameScreen.setFont(0, 8);
        PillowGameScreen.drawText(graphics, statusText, PillowGameScreen.halfWidth, 16, 17);
        game.drawWrappedLines(graphics, PillowGameScreen.screenHeight / 3, 0, 17);
        PillowGameScreen.drawSoftKeys(graphics, 1, 2);
        return;

    case 72:
        drawTitleScreen(graphics, 2);
        return;

    case 76:
        drawTitleScreen(graphics, -1);
        return;

    // The notice menus draw the current menu page and offer the left key, text 390, with no right
    // key.
    case 73:
    case 74:
        rightTextId = -1;
        game.menu.drawMenu(graphics, 70, PillowGameScreen.panelRightX);
        leftTextId = 390;
        break;

    case 102:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        graphics.setColor(0xd8ecff);
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, game.stepCounter);
        game.drawBanner(graphics, 16, 15);
        PillowGameScreen.setFont(0, 8);
        PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[358], PillowGameScreen.halfWidth, 16, 17);
        if(game.stepCounter > 12)
            game.drawWrappedLines(graphics, 51, 0, 17);
        // The right soft key appears only where back in state 102 acts: mode 8 with canContinue
        // set.
        if(canContinue && game.gameMode == 8)
            PillowGameScreen.drawSoftKeys(graphics, 1, 2);
        else
            PillowGameScreen.drawSoftKeys(graphics, 1, -1);
        return;

    case 101:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        graphics.setColor(0xd8ecff);
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, game.stepCounter);
        int bannerY = -30 + game.stepCounter * 8;
        if(bannerY > 16)
            bannerY = 16;
        PillowGameScreen.clipToScreen(graphics);
        game.drawBanner(graphics, bannerY, 15);
        PillowGameScreen.setFont(0, 8);
        PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[170], PillowGameScreen.halfWidth, bannerY + 1, 17);
        if(game.stepCounter > 12)
            game.drawWrappedLines(graphics, bannerY + 15 + 15 + 5, 0, 17);
        // The right key is hidden at step 2, where back does nothing and only confirm acts.
        PillowGameScreen.drawSoftKeys(graphics, 1, game.subState != 2 ? 2 : -1);
        return;

    case 103:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        game.drawBanner(graphics, 16, 15);
        PillowGameScreen.setFont(0, 8);
        PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[279], PillowGameScreen.halfWidth, 16, 17);
        game.drawWrappedLines(graphics, PillowGameScreen.screenHeight / 3, 0, 17);
        PillowGameScreen.drawSoftKeys(graphics, 1, -1);
        return;

    // State 70 draws no soft keys; its input waits for catalogRequested to make the platform
    // request.
    case 70:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        game.drawBanner(graphics, 16, 15);
        PillowGameScreen.setFont(0, 2);
        PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[325], PillowGameScreen.halfWidth, 16, 17);
        graphics.setColor(0xd8ecff);
        // The spinner is frozen at a fixed phase of -20 instead of following stepCounter.
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, -20);
        PillowGameScreen.setFont(0, 8);
        game.drawWrappedLines(graphics, PillowGameScreen.screenHeight / 2 - 10, 0, 17);
        return;

    case 71:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        game.drawBanner(graphics, 16, 15);
        PillowGameScreen.setFont(0, 2);
        PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[325], PillowGameScreen.halfWidth, 16, 17);
        // Four spinners in alternating colours turn in opposite directions, two degrees per step,
        // while a request runs. Only right label 389 is shown, and back in state 71 abandons the
        // request.
        graphics.setColor(220080);
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, game.stepCounter << 1);
        graphics.setColor(17799);
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 50, -game.stepCounter << 1);
        graphics.setColor(220080);
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 40, game.stepCounter << 1);
        graphics.setColor(17799);
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 30, -game.stepCounter << 1);
        leftTextId = -1;
        rightTextId = 389;
        break;

    case 77:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        game.drawBanner(graphics, 16, 15);
        PillowGameScreen.setFont(0, 8);
        PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[317], PillowGameScreen.halfWidth, 16, 17);
        // With entryMode 0 (the name field being edited) nameBuffer is shown for the name and the
        // letter strip below is drawn.
        boolean onFirstField = entryMode == 0;
        PillowGameScreen.setFont(1, 2);
        PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[318], PillowGameScreen.halfWidth, 80, 17);
        char nameChars[] = onFirstField ? nameBuffer : playerName.toCharArray();
        // The name field shows 15 cells and takes the cursor only while it is being edited;
        // otherwise it shows the saved playerName in full.
        drawText(graphics, onFirstField, 15, nameChars, (PillowGameScreen.screenWidth - 120) / 2, 100, 120, PillowGameScreen.lineHeight);
        if(onFirstField)
        {
            int letterY = PillowGameScreen.screenHeight - 35;
            // Adding 32 turns 'A' to 'C' into 'a' to 'c', so the strip switches case as
            // upperCase toggles.
            int letterOffset = upperCase ? 0 : 32;
            int letterX = 2;
            for(int i = 0; i < 3; i++)
                letterX += PillowGameScreen.drawChar(graphics, (char)(65 + i + letterOffset), letterX, letterY, 0) + 2;

        }
        // The second field, 10 cells wide, exists only for input type 2.
        if(inputType == 2)
        {
            PillowGameScreen.setFont(1, 2);
            PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[319], PillowGameScreen.halfWidth, 120, 17);
            char labelChars[] = onFirstField ? label.toCharArray() : nameBuffer;
            drawText(graphics, !onFirstField, 10, labelChars, (PillowGameScreen.screenWidth - 80) / 2, 140, 80, PillowGameScreen.lineHeight);
        }
        PillowGameScreen.setFont(1, 2);
        int rowY = PillowGameScreen.screenHeight * 8 / 10;
        // Help lines stack from 80 percent of the height: set 1 for input type 2, then set 0, then
        // set 2.
        if(inputType == 2)
        {
            game.drawWrappedLines(graphics, rowY, 1, 17);
            rowY += game.lineCounts[1] * PillowGameScreen.lineHeight;
        }
        game.drawWrappedLines(graphics, rowY, 0, 17);
        rowY += game.lineCounts[0] * PillowGameScreen.lineHeight;
        game.drawWrappedLines(graphics, rowY, 2, 17);
        leftTextId = 390;
        rightTextId = 389;
        break;

    case 79:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        game.drawBanner(graphics, 16, 15);
        PillowGameScreen.setFont(0, 8);
        PillowGameScreen.drawText(graphics, statusText, PillowGameScreen.halfWidth, 16, 17);
        int y = 16 + PillowGameScreen.lineHeight * 3;
        PillowGameScreen.setFont(1, 2);
        if(menuState == 2 && highScores != null)
        {
            // Scores are left-anchored 5 px from the left edge, names are centred, and ranks are
            // right-anchored 5 px from the right edge.
            int x = PillowGameScreen.screenWidth - 5;
            int x2 = PillowGameScreen.halfWidth;
            int i = 0;
            while(i < highScores.entryCount && i < 5)
            {
                PillowGameScreen.drawText(graphics, (new StringBuffer()).append("").append(highScores.scores[i]).toString().toCharArray(), 5, y, 20);
                PillowGameScreen.drawText(graphics, highScores.names[i].toCharArray(), x2, y, 17);
                PillowGameScreen.drawText(graphics, (new StringBuffer()).append("").append(highScores.ranks[i]).toString().toCharArray(), x, y, 24);
                i++;
                y += PillowGameScreen.lineHeight;
            }
            game.drawWrappedLines(graphics, y, 1, 17);
        } else
        {
            int lineAnchor = 1;
            int lineX = PillowGameScreen.halfWidth;
            // Lines are drawn only when textStyles is set. A style's font and anchor stay in force
            // for the following lines until another nonzero style changes them.
            for(int i = 0; i < PillowGameScreen.scrollLineCount; i++)
            {
                if(PillowGameScreen.textStyles != null)
                {
                    // a non-zero style byte switches font and horizontal anchor for this line onwards
                    byte style = PillowGameScreen.textStyles[i];
                    if(style != 0)
                    {
                        int fontMode = PillowGameScreen.styleColor(style);
                        int font = PillowGameScreen.styleFont(style);
                        if(font != -1 || fontMode != -1)
                            PillowGameScreen.setFont(font, fontMode);
                        int anchor = PillowGameScreen.styleAlign(style);
                        if(anchor != -1)
                        {
                            lineAnchor = anchor;
                            lineX = PillowGameScreen.anchorX(anchor);
                        }
                    }
                    PillowGameScreen.drawText(graphics, PillowGameScreen.scrollLines[i], lineX, y, 16 | lineAnchor);
                    y += PillowGameScreen.lineHeight;
                }
            }
        }
        // The left key text 391 is used only when menuState is 1. Otherwise -1 is passed.
        leftTextId = menuState != 1 ? -1 : 391;
        rightTextId = 389;
        break;

    // Shows the limit message from forfeitMatch or advanceLevel. The right key appears at step 1,
    // where back calls restoreState(true).
    case 27:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        game.drawBanner(graphics, 16, 15);
        PillowGameScreen.drawText(graphics, PillowGameScreen.textTable[296], PillowGameScreen.halfWidth, 16, 17);
        game.drawWrappedLines(graphics, PillowGameScreen.screenHeight / 3, 0, 17);
        PillowGameScreen.drawSoftKeys(graphics, 1, game.subState == 1 ? 2 : -1);
        return;
    }
    game.drawSoftKeyLabels(graphics, leftTextId, rightTextId);
}

}
