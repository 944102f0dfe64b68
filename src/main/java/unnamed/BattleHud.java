package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleHud {
    private static final int[] accentColors;
    public static final int[] digitPatterns;
    public static final int[] digitPatternsBackup;
    public static final int[] blueShades;
    public static final int[] yellowShades;
    public static final int[] greenShades;
    public static final int[][] shadeSets;
    public static final Random random;
    public static final int[] gridSpacing;
    public static final int fixedHalf;
    public static final int[] pinkShades;
    public static final int[] panelBounds;
    public static final int[] columnOffsets;
    private static boolean screenDirty;
    private static boolean firstRun;
    private static int scrollOffset;
    private static int scrollTarget;
    private static int paddingX;
    private static int scrollSpeed;
    private static int paddingY;
    private static int pageIndex;
    private static boolean showHints;
    private static int[] slotIds;
    public static String noticeTitle;
    public static boolean soundOn;
    public static int highlightIndex;
    public static Menu menu;
    public static char[][] languageNames;
    public static char[] softKeyLabel;
    public static String noticeText;
    public static boolean musicOn;
    public static int menuPage;
    public static char[] nameBuffer;
    public static int marginBottom;
    public static boolean tutorialOn;
    public static int countdown;
    public static boolean autoSaveOn;
    public static int decorWidth;
    public static boolean skipRetry;
    public static int pendingLevel;
    public static int[] defaultHighScores;
    public static int pendingAction;
    public static int animFrame;
    public static Profile profile;
    public static int unlockedCount;
    public static String rewardsTitle;
    public static boolean rewardsShown;
    public static PillowGameScreen screen;
    public static String[] leaderboardNames;
    public static byte languageIndex;
    public static char[] singleChar;
    // Multi-tap letters for the keys 2 to 9
    public static char[][] multitapKeys;
    public static byte[] tierThresholds;
    public static Menu secondaryMenu;
    public static int[] iconIds = {16, 11, 27};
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
    public static int[] decorTypes;
    public static boolean scoreSubmitted;
    public static boolean entryActive;
    public static int selectedColumn;
    public static int[] decorFlips;
    public static int pendingMode;
    public static int editTarget;
    public static int editValue;
    public static int editExtra;
    public static int noticeStep;
    public static int entryMode;
    public static int entryLength;
    public static int cursorIndex;
    public static int keyTimer;
    public static int tapIndex;
    public static int lastKey;

    static {
        languageIndex = -1;
        digitPatterns = new int[]{286331153, 572662306, 858993459, 1145324612, 1431655765, 1717986918, 2004318071, -2004318072,
                -1717986919, -1431655766};
        digitPatternsBackup = new int[]{286331153, 572662306, 858993459, 1145324612, 1431655765, 1717986918, 2004318071, -2004318072,
                -1717986919, -1431655766};
        gridSpacing = new int[]{10, 10};
        pinkShades = new int[]{16762854, 16747945, 16732282, 16721758, 16732282, 16747945};
        blueShades = new int[]{14216447, 8438015, 821247, 224982, 821247, 8438015};
        yellowShades = new int[]{16775320, 16770360, 16297275, 15631909, 16297275, 16770360};
        greenShades = new int[]{1440686, 513168, 306042};
        // The order is pink, blue, yellow, green. The first three hold six shades, with entries 4
        // and 5 repeating entries 2 and 1. Green has only three, so shade indexes 3 to 5 fit only
        // the first three sets.
        shadeSets = new int[][]{pinkShades, blueShades, yellowShades, greenShades};
        panelBounds = new int[]{100, 65, 120, 81, 140, 97, 172, 123, 172, 190};
        columnOffsets = new int[]{23, 34, 41, 48, 55, 66, 73, 84};
        random = new Random();
        soundOn = true;
        musicOn = true;
        vibrationOn = true;
        hintsOn = true;
        tutorialOn = true;
        autoSaveOn = true;
        screenDirty = false;
        // (256 << 8) / 512 = 128, which is 0.5 in 8.8 form.
        fixedHalf = fixedDiv(256, 512);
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
        pendingAction = -1;
        leaderboardNames = new String[]{new String("GLOBAL"), new String("Survival")};
        rewardsTitle = "Rewards";
        editTarget = -1;
        noticeStep = 0;
        entryMode = 0;
        simpleNotice = true;
        noticeTitle = "";
        noticeText = "";
        // Each row ends with its own digit, and the rows for 7 and 9 have five entries, so cycling
        // must use the row length.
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
        // Entry 0 is the heading and languages are entries 1 to 5. languageIndex starts at -1,
        // which matches no entry.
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
        // Pairs of rank and score, highest score first.
        defaultHighScores = new int[]{1, 85000, 2, 60000, 3, 50000, 4, 25000, 5, 10000};
    }

    public static void buildTopicMenu(Menu topicMenu) {
        topicMenu.addHeader(0, 15, -2, -1);
        // Text ids step by 3 from 175. Item 102 is neither added nor activated, and 124 follows
        // 113.
        topicMenu.addEntry(87, 175, -1, 31, 1);
        topicMenu.addEntry(88, 178, -1, 31, 1);
        topicMenu.addEntry(89, 181, -1, 31, 1);
        topicMenu.addEntry(90, 184, -1, 31, 1);
        topicMenu.addEntry(91, 187, -1, 31, 1);
        topicMenu.addEntry(92, 190, -1, 31, 1);
        topicMenu.addEntry(93, 193, -1, 31, 1);
        topicMenu.addEntry(94, 196, -1, 31, 1);
        topicMenu.addEntry(95, 199, -1, 31, 1);
        topicMenu.addEntry(96, 202, -1, 31, 1);
        topicMenu.addEntry(97, 205, -1, 31, 1);
        topicMenu.addEntry(98, 208, -1, 31, 1);
        topicMenu.addEntry(99, 211, -1, 31, 1);
        topicMenu.addEntry(100, 214, -1, 31, 1);
        topicMenu.addEntry(101, 217, -1, 31, 1);
        topicMenu.addEntry(103, 220, -1, 31, 1);
        topicMenu.addEntry(104, 223, -1, 31, 1);
        topicMenu.addEntry(105, 226, -1, 31, 1);
        topicMenu.addEntry(106, 229, -1, 31, 1);
        topicMenu.addEntry(107, 232, -1, 31, 1);
        topicMenu.addEntry(108, 235, -1, 31, 1);
        topicMenu.addEntry(109, 238, -1, 31, 1);
        topicMenu.addEntry(110, 241, -1, 31, 1);
        topicMenu.addEntry(111, 244, -1, 31, 1);
        topicMenu.addEntry(112, 247, -1, 31, 1);
        topicMenu.addEntry(113, 250, -1, 31, 1);
        topicMenu.addEntry(124, 253, -1, 31, 1);
        topicMenu.setTitleText(19, 388);
        // Every id added above, plus header 0, is activated here, so keep both lists in step.
        topicMenu.activateItem(0);
        topicMenu.activateItem(87);
        topicMenu.activateItem(88);
        topicMenu.activateItem(89);
        topicMenu.activateItem(90);
        topicMenu.activateItem(91);
        topicMenu.activateItem(92);
        topicMenu.activateItem(93);
        topicMenu.activateItem(94);
        topicMenu.activateItem(95);
        topicMenu.activateItem(96);
        topicMenu.activateItem(97);
        topicMenu.activateItem(98);
        topicMenu.activateItem(99);
        topicMenu.activateItem(100);
        topicMenu.activateItem(101);
        topicMenu.activateItem(103);
        topicMenu.activateItem(104);
        topicMenu.activateItem(105);
        topicMenu.activateItem(106);
        topicMenu.activateItem(107);
        topicMenu.activateItem(108);
        topicMenu.activateItem(109);
        topicMenu.activateItem(110);
        topicMenu.activateItem(111);
        topicMenu.activateItem(112);
        topicMenu.activateItem(113);
        topicMenu.activateItem(124);
    }

    public static int getLayoutMode() {
        return 2;
    }

    public static void collectGarbage() {
        // System.gc is only a request to the VM.
        System.gc();
    }

    public static void showResultPanel() {
        PillowGameScreen.setFontSet(1, 2);
        openResultText(-1, PillowGameScreen.textTable[256], 0);
        PillowGameScreen.instance.resultD = 0;
        PillowGameScreen.instance.opponent.extraStrings = 10;
        PillowGameScreen.instance.opponent.modeFlags = 100;
    }

    private static void drawTitleScreen(Graphics graphics, int fade) {
        PillowGameScreen.fillScreen(graphics, 10539263);
        screen.drawSelectionBar(graphics, 16, 15);
        PillowGameScreen.setFontSet(0, 8);
        PillowGameScreen.drawImageOrDot(graphics, PillowGameScreen.textTable[334], PillowGameScreen.halfWidth, 16, 17);
        int centerY = PillowGameScreen.halfHeight;
        screen.drawGlyphRow(graphics, centerY, 0, 17);
        PillowGameScreen.clipToScreen(graphics);
        PillowGameScreen.drawSoftKeys(graphics, 1, fade);
    }

    public final void showText(int id, String text) {
        displayText(id, text, true);
    }

    private static void openResultText(int resultA, char[] text, int resultC) {
        int width = PillowGameScreen.panelWidth;
        PillowGameScreen.instance.resultA = resultA;
        PillowGameScreen.instance.resultC = resultC;
        PillowGameScreen.instance.wrapTextToWidth(text, width);
        enterTextState();
    }

    public static final int raiseStat(Menu target, int stat, int amount) {
        return menu.raiseStat(target, stat, amount);
    }

    private static void boostStat(Menu target, int stat, int amount) {
        menu.boostStat(target, stat, amount);
    }

    /**
     * Fills the triangle from the centre of the size-by-size box at x,y to the rim points at angle
     * and angle+sweep. The rim between those points is a straight edge, so the shape is close to a
     * wedge only for small sweeps.
     */
    private static void fillWedge(Graphics graphics, int x, int y, int size, int angle, int sweep) {
        int radius = size / 2;
        // sin results are scaled by 100, so each offset is multiplied by the radius first and
        // divided by 100 afterwards to keep precision. startX is cos(angle)*radius, and startY is
        // negated because screen y grows downward, so angles run counter-clockwise from the
        // positive x axis.
        int startX = sinShifted(angle) * radius * -1;
        int startY = sin(angle) * radius * -1;
        int centerX = x + radius;
        int centerY = y + radius;
        graphics.fillTriangle(centerX, centerY, centerX + startX / 100, centerY + startY / 100,
                centerX + sinShifted(angle + sweep) * radius * -1 / 100,
                centerY + sin(angle + sweep) * radius * -1 / 100);
    }

    public static void drawDial(Graphics graphics, int x, int y, int size, int angle, int sweep, int mode) {
        drawDialFull(graphics, x, y, size, angle, sweep, mode, 30, 0, 0);
    }

    public static void drawGauge(Graphics graphics, int x, int y, int size, int angle, int sweep, int mode) {
        drawGaugeBackground(graphics, x, y, size, angle, 0);
        drawDial(graphics, x, y, size - 1, angle, sweep, mode);
    }

    public static void registerResources() {
        Menu.selectBank(0);
        Menu.bindResource(1, "fg");
        Menu.bindResource(68, "fy");
        Menu.selectBank(2);
        Menu.bindResource(70, "sy");
        Menu.bindResource(3, "sy");
    }

    public final void selectItem(int index) {
        openItem(index);
    }

    public static final void prepareMenu(int id) {
        Menu.prepare(id);
    }

    public final void clearSelection() {
        openItem(-1);
    }

    public static void createMenu() {
        menu = new Menu(false, false);
    }

    public static void openOptionsPanel() {
        screen.hud.showPanel(10, 0);
    }

    private static void openHelpPanel() {
        screen.hud.showPanel(12, 0);
    }

    public static void openAboutPanel() {
        screen.hud.showPanel(11, 0);
    }

    public static boolean drawPanelKeys(Graphics graphics) {
        switch (screen.hud.panelId) {
            case 14:
            case 16:
            case 17:
            case 18:
            case 20:
                screen.drawBottomKeys(graphics, 390, 389);
                return true;
            case 15:
                screen.drawBottomKeys(graphics, 390, -1);
                return true;
            default:
                // Only panels 14 to 18 and 20 draw their own bottom keys here.
                return false;
        }
    }

    public static void drawBackground(Graphics graphics) {
        PillowGameScreen.clipToScreen(graphics);
        // Styles other than 0, 1 and 2 draw no background.
        if (PillowGameScreen.backgroundStyle == 0) {
            screen.drawBandPattern(graphics);
        } else if (PillowGameScreen.backgroundStyle == 1) {
            PillowGameScreen.drawStripes(graphics);
        } else if (PillowGameScreen.backgroundStyle == 2) {
            PillowGameScreen.drawShapeGrid(graphics);
        }
    }

    private static void advanceCursor() {
        int limit;
        if (entryMode == 0) {
            limit = 15;
        } else {
            limit = 10;
        }

        ++cursorIndex;
        // nameBuffer has 15 cells. Mode 0 uses all of them and other modes use 10. The cursor
        // stops on the last cell, so further input overwrites it.
        if (cursorIndex >= limit) {
            cursorIndex = limit - 1;
        }

    }

    // Returns the key code if it is allowed in the current result mode, else -1000
    public static int filterKey(int key) {
        // Key codes 50 to 56 are the characters '2' to '8', matching the keypad number keys. '4'
        // is allowed whenever resultA is 0 or more; '2', '5' and '6' need 2, and '8' needs 3.
        // showResultPanel sets resultA to -1, which rejects every key.
        switch(key) {
            case 50:
            case 54:
                if (PillowGameScreen.instance.resultA < 2) {
                    return -1000;
                }

                return key;
            case 52:
                if (PillowGameScreen.instance.resultA < 0) {
                    return -1000;
                }

                return key;
            case 53:
                if (PillowGameScreen.instance.resultA < 2) {
                    return -1000;
                }

                return key;
            case 56:
                if (PillowGameScreen.instance.resultA < 3) {
                    return -1000;
                }

                return key;
            default:
                return -1000;
        }
    }

    public static final int randomInt(int bound) {
        // A bound of 0 throws ArithmeticException from the remainder.
        return Math.abs(random.nextInt()) % bound;
    }

    public static final int sinShifted(int angle) {
        // Equals -cos(angle) times 100, so sinShifted(0) is about -100. The angle must be at least
        // -90 to stay inside the range sin wraps.
        return sin(angle - 90);
    }

    public static final void paintMenu(Graphics graphics) {
        menu.paint(graphics);
    }

    public static final void selectMenuItem(int index) {
        menu.setSelection(index);
    }

    // 8.8 fixed-point division
    private static int fixedDiv(int dividend, int divisor) {
        // The dividend is shifted left 8 bits first, so dividends past about 8 million overflow.
        // The quotient truncates toward zero.
        return (dividend << 8) / divisor;
    }

    // 8.8 fixed-point multiplication
    private static int fixedMul(int left, int right) {
        // The arithmetic shift rounds negative products toward minus infinity, so fixedMul(-a, b)
        // can differ by one from -fixedMul(a, b).
        return left * right >> 8;
    }

    public final void showList(Vector items) {
        displayList(items, true);
    }

    public final void showMenu(Menu target, String title, int unused) {
        displayMenu(target, true);
    }

    public final void hideMenu() {
        displayMenu((Menu) null, false);
    }

    public final void hideList() {
        displayList((Vector) null, false);
    }

    public final void hideText() {
        displayText(0, null, false);
    }

    public static final void refreshMenu() {
        menu.refresh();
    }

    public static void openMainMenu() {
        screen.showMainMenu();
    }

    public static void returnToMainMenu() {
        screen.showMainMenu();
    }

    public static void closeOverlay() {
        screen.closeOverlay();
    }

    private static void resetSessionStats() {
        screen.score = 0;
        screen.combo = 0;
        screen.hitCount = 0;
        screen.missCount = 0;
        screen.challengeId = 0;
        screen.roundWins = 0;
        screen.roundLosses = 0;
        screen.roundDraws = 0;
        screen.bestCombo = 0;
        screen.bonusCount = 0;
        screen.timeBonus = 0;
        screen.streak = 0;
        screen.penalty = 0;
        progressStage = -1;
        screen.saveProgress();
    }

    private static void resetSession() {
        // The save inside resetSessionStats runs before stage, wave and level are zeroed, while
        // progressStage is still -1.
        resetSessionStats();
        screen.stage = 0;
        screen.wave = 0;
        screen.level = 0;
        progressStage = 0;
        finishSession(false);
    }

    private static void enterTextState() {
        // Records the state being left before switching to text state 17.
        PillowGameScreen.instance.previousState = PillowGameScreen.instance.currentState;
        PillowGameScreen.instance.gotoStateDefault(17);
    }

    public final void showNotice(String title) {
        noticeTitle = title;
        prepareNotice();
        simpleNotice = true;
        PillowGameScreen.instance.hud.showPanelNow(15, 0, true);
        PillowGameScreen.instance.gotoStateDefault(74);
    }

    public final void showDetailedNotice(String title, String text) {
        noticeTitle = title;
        prepareNotice();
        simpleNotice = false;
        // The doubled backslashes put literal \s and \n markers into the text for the wrapper;
        // they are not Java escapes.
        PillowGameScreen.setWrappedText(new StringBuffer().append("\\s\\n\\n").append(text).append("\\n").toString().toCharArray(),
                PillowGameScreen.panelWidth);
        softKeyLabel = PillowGameScreen.textTable[359];
        screen.gotoStateDefault(79);
        pendingAction = 7;
    }

    private static void continueAfterNotice() {
        // Checked first: an unlocked challenge saves and deactivates the screen unless skipRetry
        // is set, even for a detailed notice.
        if (!skipRetry && screen.challengeId != 0 && PillowGameScreen.isUnlocked(screen.challengeId)) {
            screen.saveProgress();
            screen.setActive(false);
            return;
        }
        // Reached when skipRetry is set or the challenge is not unlocked. A detailed notice then
        // restarts the challenge in retry mode 4 from step 0.
        if (!simpleNotice && screen.challengeId != 0) {
            screen.retryMode = 4;
            noticeStep = 0;
            startChallenge(0, screen.challengeId, screen.challengeParam);
            return;
        }
        screen.closeOverlay();
    }

    private static void applyOption() {
        // editTarget 0 sets primary and extra; any other value sets secondary. Both paths save
        // straight after.
        if (editTarget == 0) {
            screen.optionPrimary = editValue;
            screen.optionExtra = editExtra;
        } else {
            screen.optionSecondary = editValue;
        }
        screen.saveProgress();
    }

    private static int indexOfSpace(char[] text) {
        for (int index = 0; index < text.length; index++) {
            if (text[index] == ' ') {
                return index;
            }
        }
        return text.length;
    }

    public static void setupPauseMenu(Menu target) {
        target.setItemState(12, 1);
        target.setItemState(10, 1);
        target.setItemState(11, 1);
        // Items 53 to 56 and 58 to 61 get state 1; 52 and 57 are left as they are.
        for (int index = 1; index < 5; index++) {
            target.setItemState(52 + index, 1);
        }
        for (int index = 1; index < 5; index++) {
            target.setItemState(57 + index, 1);
        }
    }

    // Locked levels get the placeholder text 363
    public static void setupLevelMenu(Menu target) {
        int index = 0;
        // Items 16 to 33 are the 18 level entries.
        while (index < 18) {
            int textId;
            int itemId;
            // Level 0 is always open, and every level is open once unlockedCount equals
            // levels.length - 1. Otherwise levels from unlockedCount on are locked.
            if (index >= unlockedCount && index != 0 && screen.levels.length - 1 != unlockedCount) {
                textId = 363;
                itemId = 16 + index;
                target.setItemState(16 + index, 1);
            } else {
                target.setItemState(16 + index, 0);
                itemId = 16 + index;
                // Level texts are 5 ids apart; level 0 uses 67 and level 2 uses 77.
                textId = 67 + index * 5;
            }
            index++;
            target.setItemText(itemId, textId);
        }
    }

    public final void onNoticeKey(int key) {
        // Key -40 opens panel 14 in state 73; any other key dismisses the notice.
        if (key == -40) {
            screen.hud.showPanelNow(14, 0, true);
            screen.gotoStateDefault(73);
            simpleNotice = true;
            return;
        }
        dismissNotice();
    }

    public static void startMode(int mode) {
        switch (mode) {
            // Mode 0 skips the layer and slot reset that modes 3 and 4 do. Mode 1 and unknown
            // modes do nothing.
            case 0:
                screen.gotoStateDefault(105);
                screen.stateCounter = 0;
                PillowGameScreen.scrollX = 10;
                PillowGameScreen.scrollY = 22;
                break;
            case 2:
                Menu.setLayer(1);
                Menu.clearSlot(1);
                Menu.clearSlot(21);
                screen.gotoStateDefault(14);
                screen.stateCounter = 0;
                return;
            case 3:
            case 4:
                Menu.setLayer(1);
                Menu.clearSlot(1);
                Menu.clearSlot(21);
                screen.gotoStateDefault(105);
                screen.stateCounter = 0;
                PillowGameScreen.scrollX = 10;
                PillowGameScreen.scrollY = 22;
                return;
            default:
                break;
        }
    }

    public static void applyPlayerReward(int event) {
        switch (event) {
            case 9:
                raiseStat(screen.player, 14, 6);
                break;
            case 16:
            case 17:
                raiseStat(screen.player, 14, 10);
                // Opponent types 38 to 43 inclusive add a further +8 to stat 14.
                if (screen.opponent.typeId >= 38 && screen.opponent.typeId <= 43) {
                    boostStat(screen.player, 14, 8);
                    return;
                }
                break;
            case 18:
                raiseStat(screen.player, 10, 5);
                if (randomInt(2) == 0) {
                    boostStat(screen.player, 10, 2);
                    return;
                }
                break;
            case 19:
                raiseStat(screen.player, 11, 5);
                if (randomInt(2) == 0) {
                    boostStat(screen.player, 11, 2);
                    return;
                }
                break;
            default:
                break;
        }
    }

    public static void applyOpponentReward(int event) {
        switch (event) {
            case 54:
            case 55:
                raiseStat(PillowGameScreen.instance.opponent, 32, 9);
                return;
            case 56:
                raiseStat(PillowGameScreen.instance.opponent, 28, 4);
                // A special player type gives the opponent +8 to stat 28; otherwise a coin flip
                // may add +2.
                if (!Menu.isSpecial(screen.player.typeId)) {
                    if (randomInt(2) == 0) {
                        boostStat(PillowGameScreen.instance.opponent, 28, 2);
                    }
                    break;
                }
                boostStat(PillowGameScreen.instance.opponent, 28, 8);
                return;
            case 57:
                raiseStat(PillowGameScreen.instance.opponent, 29, 4);
                // Half the time stat 29 gets +2. Otherwise a special player type adds +8 to stat
                // 28.
                if (randomInt(2) != 0) {
                    if (Menu.isSpecial(screen.player.typeId)) {
                        boostStat(PillowGameScreen.instance.opponent, 28, 8);
                        return;
                    }
                    break;
                }
                boostStat(PillowGameScreen.instance.opponent, 29, 2);
                return;
            default:
                break;
        }
    }

    private static int tierFor(int value) {
        // Uses the same bounds as tierThresholds: below 3 gives 0, 3..7 gives 1, 8..12 gives 2,
        // 13..17 gives 3, and 18 and up gives 99. Negatives give 0. The table is not read here, so
        // both must change together.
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
        // Wraps the angle into -180..179 and turns it into radians times 100 in 8.8 form; 447/256
        // is about pi/180 times 100. Java's % keeps the sign, so angles below -180 are not wrapped
        // and fall outside the curve.
        int radians = fixedMul((angle + 180) % 360 - 180 << 8, 447);
        // The same angle in plain 8.8 radians, with the times-100 factor divided out, used as |x|
        // so the curve stays odd.
        int magnitude = fixedDiv(radians, 25600);
        if (magnitude < 0) {
            magnitude = -magnitude;
        }
        // 326/256 and 104/256 are about 4/pi and 4/pi squared, so this is the parabola 4x/pi -
        // 4x|x|/pi^2 scaled by 100. For example, sin(90) gives 99 and sin(0) gives 0.
        return fixedMul(326, radians) + fixedMul(fixedMul(-104, radians), magnitude) >> 8;
    }

    private static void putChar(char character, boolean replace) {
        // A non-space cell counts as taken, so unless replace is set the cursor first steps past
        // it. At the last cell the clamp keeps the cursor in place.
        if (nameBuffer[cursorIndex] != ' ' && !replace) {
            advanceCursor();
        }
        nameBuffer[cursorIndex] = character;
        advanceCursor();
        keyTimer = 0;
        // Clearing the timer and last key makes the next press start a fresh multi-tap cycle.
        lastKey = -1000;
    }

    private static void resetEntry() {
        lastKey = -1000;
        tapIndex = 0;
        cursorIndex = 0;
        entryActive = true;
        keyTimer = 0;
        // The buffer is allocated once and reused. Filling it with spaces marks every cell empty,
        // which putChar relies on.
        if (nameBuffer == null) {
            nameBuffer = new char[15];
        }
        for (int index = 0; index < 15; index++) {
            nameBuffer[index] = ' ';
        }
    }

    public static void animateDecor() {
        for (int index = 0; index < decorCount; index++) {
            if (screen.frameCount % 10 == 0) {
                // The frame test is the same for every entry, so all decorations toggle together
                // on every tenth frame. Flips stay 0 or 1.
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
            // The width test runs before a decoration is added, so the row ends wider than the
            // screen unless all 10 slots fill first.
            if (index >= decorTypes.length || decorWidth > PillowGameScreen.screenWidth) {
                return;
            }
            // next holds the last type, so every pass draws at least once from 0..5 and repeats
            // until the type differs from the previous one.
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
            // Types 0..5 map to sprite frames 43..48; element 2 of the frame is added as its
            // width.
            decorWidth += PillowGameScreen.spriteFrames[current + 43][2];
        }
    }

    private static void drawNumber(Graphics graphics, int value, int y) {
        // Expects 0..99. Values under 10 draw a leading zero, so 7 draws "07". The tens cell
        // starts 10 pixels left of centre, so the two cells overlap by one pixel.
        long tens = 0L;
        if (value > 9) {
            tens = value / 10;
        }
        int units = value % 10;
        drawDigit(graphics, (int) tens, (PillowGameScreen.screenWidth >> 1) - 11 + 1, y);
        drawDigit(graphics, units, PillowGameScreen.screenWidth >> 1, y);
    }

    private static void drawDigit(Graphics graphics, int digit, int x, int y) {
        Image digitStrip = Menu.images[61];
        // Draws nothing while image 61 is not loaded.
        if (digitStrip != null) {
            graphics.setClip(x, y, 11, 17);
            // The strip holds the digits side by side in 11-pixel cells. The clip shows one
            // 17-pixel-high cell, and the image is shifted left by 11 pixels per digit. Anchor 20
            // is TOP|LEFT.
            graphics.drawImage(digitStrip, x - 11 * digit, y, 20);
            // Restores a full-screen clip, not whatever clip the caller had.
            graphics.setClip(0, 0, PillowGameScreen.screenWidth, PillowGameScreen.screenHeight);
        }
    }

    public static void drawFadeStripes(Graphics graphics, int width) {
        if (width < 0) {
            width = 0;
        }
        graphics.setColor(0);
        PillowGameScreen.clipToScreen(graphics);
        // Columns sit every 10 pixels and are width*2 wide, so width 5 or more covers the screen.
        // For example, width 2 blacks out 4 of every 10 pixels.
        for (int x = 0; x < PillowGameScreen.screenWidth; x += 10) {
            graphics.fillRect(x, 0, width * 2, PillowGameScreen.screenHeight);
        }
    }

    public static void drawStatusLabel(Graphics graphics) {
        int textId = 291;
        PillowGameScreen.setFontSet(2, 2);
        if (PillowGameScreen.instance.stateCounter != 0) {
            if (PillowGameScreen.resultFlag != 0) {
                textId = 288;
            } else {
                textId = 289;
            }
        } else if (PillowGameScreen.remaining <= 0) {
            textId = 290;
        }
        PillowGameScreen.drawImageOrDot(graphics, PillowGameScreen.textTable[textId], PillowGameScreen.halfWidth, 37, 17);
    }

    public static void drawModeLabel(Graphics graphics) {
        PillowGameScreen.setFontSet(2, 2);
        int centerX = PillowGameScreen.halfWidth;
        if (PillowGameScreen.instance.stateCounter != 1) {
            if (PillowGameScreen.instance.stateCounter > 1) {
                int textId = 292;
                if (PillowGameScreen.instance.stateCounter == 2) {
                    textId = 293;
                }
                PillowGameScreen.drawImageOrDot(graphics, PillowGameScreen.textTable[textId], centerX, 37, 17);
            }
            return;
        }
        PillowGameScreen.drawImageOrDot(graphics, PillowGameScreen.textTable[294], centerX, 37, 17);
        int y = 37 + PillowGameScreen.lineHeight;
        // 49 is '1', so selectedIndex 0 shows "1". A single character covers indexes 0 to 8.
        PillowGameScreen.drawChar(graphics, (char) (49 + PillowGameScreen.selectedIndex), centerX, y, 17);
    }
}
