package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing and flow helpers for the battle HUD and its screens. Nearly all state is static;
 * startGame creates the single instance handed to the dialog.
 */
public final class BattleHud {
    private static final int[] orderValues;
    public static final int[] baseValues;
    public static final int[] factorValues;
    public static final int[] gainValues;
    /**
     * Rows are chosen by drawBox's accent. Entries 0 and 3 are read.
     */
    public static final int[][] palette;
    public static final int[] effectValues;
    public static final int[] itemValues;
    public static final int[] jumpValues;
    private static boolean menuActive;
    private static int cycleCount;
    private static int frameDelay;
    private static boolean needsRedraw;
    public static String playerName;           // "" if not set
    public static char[] statusText;
    public static boolean animating;
    public static int state;
    public static ChallengeRecord dialog;
    public static String currentTitle;
    public static boolean canContinue;
    public static PillowGameScreen game;
    public static String[] labels;
    public static byte colorIndex;
    public static byte[] levelIds;
    public static BattleHud instance;
    public static boolean inMenu;
    public static boolean dialogOpen;
    public static int currentLevel;
    public static int levelIndex;
    public static int saveHintIndex;
    public static int labelIndex;
    public static int requestCode;
    public static int pendingValue;
    public static int continueMode;
    /**
     * Index in drawText's text where the blinking bar replaces the character.
     */
    public static int cursorPos;
    public static int auxValue;

    public static void drawMeter(Graphics graphics) {
        PillowGameScreen canvas = PillowGameScreen.instance;
        // flashRemaining rises as flashTimer falls. The band is 20 px per step, capped at 80. For
        // the last 4 timer ticks it shrinks by 20 per tick: flashTimer 43 gives 40, 30 gives 80, 2
        // gives 40 and 0 gives 0.
        int flashRemaining = 45 - canvas.flashTimer;
        int centerY = PillowGameScreen.halfHeight + 10;
        int width = flashRemaining * 20 > 80 ? 80 : flashRemaining * 20;
        if (canvas.flashTimer < 4) {
            width -= (4 - canvas.flashTimer) * 20;
        }
        // Needed once flashTimer exceeds 45 and flashRemaining goes negative. flashTimer 0 already
        // lands exactly on 0.
        if (width < 0) {
            width = 0;
        }
        PillowGameScreen.fillScreen(graphics, 0);
        drawColorBands(graphics, 0, centerY - (width >> 1), PillowGameScreen.screenWidth,
            width, flashRemaining << 5, width >> 1, 60, 1, 3);
        animating = true;
    }

    public static void drawLeftButtons(Graphics graphics) {
        Image buttons = Menu.getImage(65);
        int gap = PillowGameScreen.frameTable[15][2];
        int x = gap + (0 + gap);

        // drawSprite's return value is added to x to place the next sprite. Anchors 20, 24, 36 and
        // 40 equal Graphics TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT. The sprites placed
        // at screenWidth use the RIGHT values.
        x += gap + drawSprite(graphics, buttons, PillowGameScreen.frameTable[20], x, 48, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[19], x, 48, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[19], PillowGameScreen.screenWidth, 48, 24);

        x = drawSprite(graphics, buttons, PillowGameScreen.frameTable[18], 0, 68, 20);
        x += x;
        x += drawSprite(graphics, buttons, PillowGameScreen.frameTable[17], x, 68, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[19], x, 68, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[19], PillowGameScreen.screenWidth, 68, 24);

        x = gap;
        x += gap + drawSprite(graphics, buttons, PillowGameScreen.frameTable[11], x, 143, 36);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[11], x, 143, 36);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[12], PillowGameScreen.screenWidth, 143, 40);

        x = gap;
        x += gap + drawSprite(graphics, buttons, PillowGameScreen.frameTable[13], x, 158, 36);
        x += drawSprite(graphics, buttons, PillowGameScreen.frameTable[13], x, 158, 36);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[13], x, 158, 36);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[15], 0, 168, 36);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[16], PillowGameScreen.screenWidth * 5 / 6, 161, 36);
    }

    public static void drawTopButtons(Graphics graphics) {
        Image buttons = Menu.getImage(73);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[69], 0, 93, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[70], 158, 93, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[71], 0, 64, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[72], 166, 64, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[61], 49, 61, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[62], 74, 96, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[63], 106, 96, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[63], 58, 96, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[65], 37, 96, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[66], 134, 96, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[64], 122, 96, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[64], 52, 96, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[64], 128, 95, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[64], 46, 95, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[68], 35, 54, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[67], 28, 70, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[68], 114, 54, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[67], 107, 70, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[68], 77, 22, 20);
        drawSprite(graphics, buttons, PillowGameScreen.frameTable[67], 70, 38, 20);
    }

    public static void drawPanelFrames(Graphics graphics) {
        Image panels = Menu.getImage(64);
        drawSprite(graphics, panels, PillowGameScreen.frameTable[29], 31, 49, 20);
        drawSprite(graphics, panels, PillowGameScreen.frameTable[29], 114, 49, 20);
        drawSprite(graphics, panels, PillowGameScreen.frameTable[21], 0, 122, 20);
        drawSprite(graphics, panels, PillowGameScreen.frameTable[22], 32, 131, 20);
        drawSprite(graphics, panels, PillowGameScreen.frameTable[23], 70, 130, 20);
        drawSprite(graphics, panels, PillowGameScreen.frameTable[21], 114, 122, 20);
        drawSprite(graphics, panels, PillowGameScreen.frameTable[22], 146, 131, 20);
        drawSprite(graphics, panels, PillowGameScreen.frameTable[23], 184, 130, 20);
        drawSprite(graphics, panels, PillowGameScreen.frameTable[24], 0, 148, 20);
        drawSprite(graphics, panels, PillowGameScreen.frameTable[24], 60, 148, 20);
        drawSprite(graphics, panels, PillowGameScreen.frameTable[24], 120, 148, 20);
        drawSprite(graphics, panels, PillowGameScreen.frameTable[24], 180, 148, 20);
        drawSprite(graphics, panels, PillowGameScreen.frameTable[32], 0, 115, 20);
        drawSprite(graphics, panels, PillowGameScreen.frameTable[33], 2, 153, 20);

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
     * Loads resources for each unlock bit 0 to 26 that is set, or for all of them when force is
     * true. Bits 0 to 2 also call openScores, openHelp and openSettings before loading.
     */
    public static void applyFlags(boolean force) {
        for (int i = 0; i < 27; i++) {
            if (PillowGameScreen.isUnlocked(1L << i) || force) {
                switch (i) {
                    case 0:
                        openScores();
                        game.hud.load(87, 0);
                        break;
                    case 1:
                        openHelp();
                        game.hud.load(88, 0);
                        break;
                    case 2:
                        openSettings();
                        game.hud.load(89, 0);
                        break;
                    case 3:
                        game.hud.load(90, 0);
                        break;
                    case 4:
                        game.hud.load(91, 0);
                        break;
                    case 5:
                        game.hud.load(92, 0);
                        break;
                    case 6:
                        game.hud.load(93, 0);
                        break;
                    case 7:
                        game.hud.load(94, 0);
                        break;
                    case 8:
                        game.hud.load(95, 0);
                        break;
                    case 9:
                        game.hud.load(96, 0);
                        break;
                    case 10:
                        game.hud.load(97, 0);
                        break;
                    case 11:
                        game.hud.load(98, 0);
                        break;
                    case 12:
                        game.hud.load(99, 0);
                        break;
                    case 13:
                        game.hud.load(100, 0);
                        break;
                    case 14:
                        game.hud.load(58, 0);
                        game.hud.load(101, 0);
                        break;
                    case 15:
                        game.hud.load(55, 0);
                        game.hud.load(103, 0);
                        break;
                    case 16:
                        game.hud.load(53, 0);
                        game.hud.load(104, 0);
                        break;
                    case 17:
                        game.hud.load(54, 0);
                        game.hud.load(105, 0);
                        break;
                    case 18:
                        game.hud.load(59, 0);
                        game.hud.load(106, 0);
                        break;
                    case 19:
                        game.hud.load(60, 0);
                        game.hud.load(107, 0);
                        break;
                    case 20:
                        game.hud.load(61, 0);
                        game.hud.load(108, 0);
                        break;
                    case 21:
                        game.hud.load(109, 0);
                        break;
                    case 22:
                        game.hud.load(56, 0);
                        game.hud.load(110, 0);
                        break;
                    case 23:
                        game.hud.load(111, 0);
                        break;
                    case 24:
                        game.hud.load(112, 0);
                        break;
                    case 25:
                        game.hud.load(113, 0);
                        break;
                    case 26:
                        game.hud.load(124, 0);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A resume skips the level-start load and the music, and passes !resume as setting 11. Sounds
     * stop and the cache is cleared before anything loads. Sound 18 plays in both cases.
     */
    public static void startLevel(boolean resume) {
        Menu.stopSounds();
        Menu.clearCache();
        if (!resume) {
            game.hud.loadNow(9, 0, true);
        }
        game.setSetting(11, !resume);
        game.inputLocked = false;
        PillowGameScreen.selectedLevel = currentLevel;
        // levelIndex follows currentLevel here. saveState stores it, and restoreState rebuilds
        // currentLevel from it.
        levelIndex = indexOfLevel(currentLevel);
        if (Menu.images[71] == null) {
            Menu.loadImage(71);
        }
        if (!resume) {
            Menu.playMusic(0);
            Menu.playSound(0);
        }
        Menu.playSound(18);
    }

    /**
     * Picks image variants from the outfit level. Stage type 2 with level 3 gives "mo3" for image
     * 66 and "mb3" for image 69. A stage type outside 0 to 4 adds no letter but still adds the
     * level part.
     */
    public static void updateStatusText() {
        String par_left = "";
        String textbox = "";

        if (game.player.outfitLevel > 0) {
            switch (PillowGameScreen.currentStageType()) {
                case 0:
                    textbox = textbox + "c";
                    par_left += "c";
                    break;
                case 1:
                    textbox = textbox + "g";
                    par_left += "g";
                    break;
                case 2:
                    textbox = textbox + "m";
                    par_left += "m";
                    break;
                case 3:
                    textbox = textbox + "f";
                    par_left += "f";
                    break;
                case 4:
                    textbox = textbox + "h";
                    par_left += "h";
                    break;
            }
            textbox = textbox + "b" + game.player.outfitLevel;
            par_left += "o" + game.player.outfitLevel;
        }

        // textbox is non-empty exactly when outfitLevel > 0, because the level part is always
        // appended there. Otherwise the default images load.
        if (!textbox.equals("")) {
            Menu.loadImageVariant(66, par_left);
            Menu.loadImageVariant(69, textbox);
        } else {
            Menu.loadImage(66);
            Menu.loadImage(69);
        }
    }

    /**
     * Cooldown only falls while a side is resting. When it drops below 0 it restarts at 12 and one
     * power point is lost, so power drains one point per 13 resting ticks and never goes below 0.
     */
    public static void tickCooldowns() {
        if (Menu.isResting(game.opponent)) {
            game.opponent.cooldown--;
        }
        // Checked even when not resting, so a negative cooldown set elsewhere is also reset here.
        if (game.opponent.cooldown < 0) {
            game.opponent.cooldown = 3 * 4;
            if (game.opponent.power > 0) {
                game.opponent.power--;
                if (game.opponent.power < 0) {
                    game.opponent.power = 0;
                }
            }
        }
        if (Menu.isResting(game.player)) {
            game.player.cooldown--;
        }
        if (game.player.cooldown < 0) {
            game.player.cooldown = 3 * 4;
            if (game.player.power > 0) {
                game.player.power--;
                if (game.player.power < 0) {
                    game.player.power = 0;
                }
            }
        }
    }

    public static void handleAttackTurn() {
        if (game.turnPhase == 1) {
            game.attackLanded = true;
            // Damage is 10 plus twice the gap below 5. A bonus of 2 takes 16, a bonus of 5 takes
            // 10, and a bonus above 5 takes less than 10.
            game.opponent.stamina -= 10 + (5 - PillowGameScreen.dexterityBonus[game.opponent.dexterityLevel]) * 2;
            game.player.hitCount++;
            if (game.player.isAttacking()) {
                // The opponent is forced into action 4 from the third hit on, only while the
                // player is still attacking and the opponent has lives left.
                if (game.player.hitCount > 2 && game.opponent.lives > 0) {
                    game.opponent.setAction(4);
                }
            }
            return;
        }
        if (game.turnPhase == 5) {
            game.opponent.power += game.rollPowerGain();
            Menu.playSound(25);
            // Power below the cap just returns. Reaching or passing the cap clamps power to
            // maxPower, and only then triggers action 4.
            if (game.opponent.power < game.opponent.maxPower) {
                return;
            } else {
                game.opponent.power = game.opponent.maxPower;
            }
            game.opponent.setAction(4);
        }
    }

    public static void handleBackKey() {
        PillowGameScreen.instance.player.setAnimation(10);
        // In aiMode 2 each call advances hintStep. Text appears only on steps 1 and 3, and step 3
        // also sets progressRate to 1. The goal-tile message is checked whatever the mode.
        if (PillowGameScreen.instance.aiMode == 2) {
            PillowGameScreen.instance.hintStep++;
            if (PillowGameScreen.instance.hintStep == 1) {
                typeText(2, PillowGameScreen.textTable[262], PillowGameScreen.instance.hintStep);
            } else if (PillowGameScreen.instance.hintStep == 3) {
                typeText(3, PillowGameScreen.textTable[263], 0);
                PillowGameScreen.instance.progressRate = 1;
            }
        }
        if (Menu.isGoalTile(PillowGameScreen.instance.opponent.tileIndex)) {
            typeText(4, PillowGameScreen.textTable[265], 0);
        }
    }

    public static void addProgress(int amount) {
        PillowGameScreen.instance.opponent.progress += PillowGameScreen.instance.progressRate * amount;
        // progressFull makes the message and commitInput happen once, the first time progress
        // reaches 100. Progress keeps growing afterwards, scaled by progressRate.
        if (PillowGameScreen.instance.opponent.progress >= 100 && !PillowGameScreen.instance.progressFull) {
            int panelWidth = PillowGameScreen.panelWidth;
            PillowGameScreen.instance.setMessage(PillowGameScreen.textTable[264], panelWidth);
            commitInput();
            PillowGameScreen.instance.progressFull = true;
        }
    }

    /**
     * resetInput runs only when first is set. Later calls keep the input and only rebuild the
     * three lines and screen 77.
     */
    private static void pushSaveData(boolean first) {
        if (first) {
            resetInput();
        }
        game.setMessageLine(PillowGameScreen.textTable[312], PillowGameScreen.panelWidth, 0);
        game.setMessageLine(PillowGameScreen.textTable[311], PillowGameScreen.panelWidth, 1);
        game.setMessageLine(PillowGameScreen.textTable[313], PillowGameScreen.panelRightX, 2);

        PillowGameScreen.instance.showScreen(77);
        PillowGameScreen.skipIntro = true;
    }

    public static void selectItem(int index) {
        // index is 1-based because the shift applies after the subtraction: index 1 sets bit 0 and
        // index 3 sets bit 2. An index of 0 would shift by -1, which a long shift masks to bit 63.
        PillowGameScreen.collectedItems |= 1L << index - 1;
        PillowGameScreen.setFontSet(1, 2);
        // The bit is set before counting, so the text rows are 175 + count*3 + 1 and + 2. The
        // first item gives 179 and 180. A repeated index leaves the count, and so the text,
        // unchanged.
        game.setMessage(
            PillowGameScreen.textTable[175 + PillowGameScreen.countCollectedBits() * 3 + 1],
            PillowGameScreen.screenWidth - PillowGameScreen.margin
        );
        game.setMessageLine(
            PillowGameScreen.textTable[175 + PillowGameScreen.countCollectedBits() * 3 + 2],
            PillowGameScreen.screenWidth - PillowGameScreen.margin,
            1
        );
        game.showScreen(18);
    }

    private static void saveScore() {
        PillowGameScreen.setFontSet(0, 2);
        game.setMessage(PillowGameScreen.textTable[326], PillowGameScreen.panelWidth);
        game.switchScreen(70, true, true);
        statusText = PillowGameScreen.textTable[325];
    }

    private static void showGameOver() {
        PillowGameScreen.setFontSet(0, 8);
        game.setMessage(PillowGameScreen.textTable[353], PillowGameScreen.panelWidth);
        game.showScreen(72);
        dialogOpen = true;
    }

    /**
     * A nonzero isGameCompleted shows screen 76. With endGameText it shows that text and sets
     * damageBuffer 77. Without it, it shows text 360, sets damageBuffer 3 and marks the dialog
     * open. Zero goes to the game-over screen.
     */
    public final void showMessage(String endGameText, int isGameCompleted) {
        PillowGameScreen.setFontSet(0, 2);

        if (isGameCompleted != 0) {
            if (endGameText != null) {
                int panelWidth1 = PillowGameScreen.panelWidth;

                game.setMessage(endGameText.toCharArray(), panelWidth1);
                game.damageBuffer = 77;
            } else {
                int panelWidth = PillowGameScreen.panelWidth;
                game.setMessage(PillowGameScreen.textTable[360], panelWidth);
                game.damageBuffer = 3;
                dialogOpen = true;
            }
            game.showScreen(76);
            return;
        } else {
            showGameOver();
            dialogOpen = true;
        }
    }

    /**
     * levelIndex 99 takes its own path: text 173 at seven eighths of the screen width (210 of 240)
     * on screen 22.
     */
    private static void showModeScreen() {
        if (levelIndex != 99) {
            game.stepCounter = 0;
            PillowGameScreen.setFontSet(0, 2);
            int panelWidth;
            // saveHintIndex 1, 2 or 3 chooses the message for screen 101.
            if (saveHintIndex == 1) {
                panelWidth = PillowGameScreen.panelWidth;
                game.setMessage(PillowGameScreen.textTable[268], panelWidth);
            } else if (saveHintIndex == 3) {
                panelWidth = PillowGameScreen.panelWidth;
                game.setMessage(PillowGameScreen.textTable[275], panelWidth);
            } else if (saveHintIndex == 2) {
                panelWidth = PillowGameScreen.panelWidth;
                game.setMessage(PillowGameScreen.textTable[280], panelWidth);
            } else {
                // no screen to show: start the level right away
                startLevel(false);
                return;
            }
            game.showScreen(101);
        } else {
            game.stepCounter = 0;
            PillowGameScreen.setFontSet(0, 2);
            game.setMessage(
                PillowGameScreen.textTable[173],
                PillowGameScreen.screenWidth - (PillowGameScreen.screenWidth >> 3)
            );
            game.showScreen(22);
        }
    }

    /**
     * playerName must be non-null. The dialog is built before the branch so both paths have it. An
     * empty name stores nextState, sets state 8 and opens screen 71 with the dialog attached.
     * Otherwise it goes to screen 74. Always returns true.
     */
    public static boolean startGame() {
        dialog = new ChallengeRecord(game.midlet, Menu.colorFor(colorIndex));
        instance = new BattleHud();

        if (playerName.length() == 0) {
            game.savedState = game.nextState;
            game.stepCounter = 1;
            state = 8;
            game.switchScreen(71, true, true);
            game.setMessage(PillowGameScreen.textTable[326], PillowGameScreen.panelWidth);
            dialog.attach(instance);
            return true;
        }
        dialogOpen = true;
        game.hud.loadNow(15, 0, true);
        game.switchScreen(74, true, true);

        return true;
    }

    /**
     * Stores the request for showResult. When paused, it submits at once instead of showing screen
     * 108. paused is cleared only after showResult, which itself sets paused for a pending value.
     */
    private static void showPage(int page, int choice, int index) {
        requestCode = choice;
        labelIndex = page;
        pendingValue = index;
        PillowGameScreen.setFontSet(0, 8);
        game.setMessage(PillowGameScreen.textTable[328], PillowGameScreen.panelWidth);

        statusText = PillowGameScreen.textTable[336];
        if (!PillowGameScreen.paused) {
            game.showScreen(108);
            return;
        }
        showResult(true, false);
        PillowGameScreen.paused = false;
    }

    /**
     * Snapshots score, coins and continues for restoreState, clears roundScore, and saves before
     * the level restarts. With gameOver set, nothing is started.
     */
    private static void saveState(boolean gameOver) {
        game.savedLevelIndex = levelIndex;
        game.roundScore = 0;
        game.savedScore = game.score;
        game.savedCoins = game.coins;
        game.savedContinues = game.continues;

        PillowGameScreen.instance.saveProgress();
        if (!gameOver) {
            startLevel(false);
        }
    }

    private static void restoreState(boolean gameOver) {
        game.score = game.savedScore;
        game.coins = game.savedCoins;
        game.continues = game.savedContinues;
        int temp = levelIndex;
        // levelIndex must be within levelIds.
        currentLevel = levelIds[temp];
        PillowGameScreen.instance.roundTime = 0;
        PillowGameScreen.instance.roundScore = 0;

        if (!gameOver) {
            startLevel(false);
        } else {
            game.resumeGame();
        }
        // Saved after the restart or resume, so stored progress holds the restored values.
        PillowGameScreen.instance.saveProgress();
    }

    private static void showResult(boolean show, boolean restore) {
        if (0 == 0) {
            if (show) {
                // labels[labelIndex] is read even when pendingValue is set, so labelIndex must be
                // a valid index in both cases.
                String title = labels[labelIndex];

                // A nonzero pendingValue takes priority over requestCode and is sent with
                // currentTitle in state 5. Otherwise requestCode goes with the label in state 6.
                if (pendingValue != 0) {
                    PillowGameScreen.paused = true;
                    int tempX = pendingValue;
                    state = 5;

                    dialog.submit(tempX, currentTitle, null, instance);
                } else {
                    state = 6;
                    dialog.submit(requestCode, title, null, instance);
                }

                if (continueMode == 0) {
                    game.showScreen(71);
                } else {
                    game.refreshScreen();
                }
            }

            if (restore) {
                saveSelection();

                // damageBuffer 109 leads to the mode screen instead of resuming.
                if (game.damageBuffer != 109) {
                    game.resumeGame();
                } else {
                    showModeScreen();
                }
            }
        }
    }

    /**
     * Returns false and changes nothing in the demo version. A flag of 0 leaves the mask unchanged
     * and is not listed, so it also returns false. Any new bit in a multi-bit flag counts as a
     * change.
     */
    public static boolean setFlag(long flag) {
        if (!PillowGameScreen.demoVersion) {
            long before = PillowGameScreen.unlockMask;
            PillowGameScreen.unlockMask |= flag;
            if (before == PillowGameScreen.unlockMask) {
                // An already-set flag normally returns false with nothing saved. The values listed
                // here (single bits 8 through 4096, plus 1<<25 and 1<<26) still save and still OR
                // into collectedItems when repeated.
                boolean isKnownFlag = flag == 16 || flag == 32 || flag == 64 || flag == 128 || flag == 256 || flag == 8 || flag == 512 || flag == 1024 || flag == 2048 || flag == 33554432 || flag == 67108864 || flag == 4096;
                if (!isKnownFlag) {
                    return false;
                }
            }
            game.saveProgress();
            PillowGameScreen.collectedItems = PillowGameScreen.collectedItems | flag;
            return true;
        }
        return false;
    }

    public static int updateTimer(boolean executeAction, boolean inputEmpty) {
        int result;
        // bRes counts down on every call, even while hitStun blocks a new move. A move starts only
        // when bRes has run out, hitStun is over and executeAction is set. The reload (1, 3 or 2
        // calls) depends on aiMode.
        if (--PillowGameScreen.instance.bRes <= 0 && PillowGameScreen.instance.player.hitStun <= 0) {
            if (PillowGameScreen.instance.aiMode == 0 && executeAction) {
                result = -1;
                PillowGameScreen.instance.bRes = 1;
                PillowGameScreen.instance.player.startMove(0);
            } else if (PillowGameScreen.instance.aiMode == 1 && executeAction) {
                PillowGameScreen.instance.bRes = 3;
                PillowGameScreen.instance.attackLanded = false;
                result = -1;
                PillowGameScreen.instance.player.startMove(1);
            } else if ((PillowGameScreen.instance.aiMode == 2 || PillowGameScreen.instance.aiMode == 3) && executeAction) {
                result = -1;
                PillowGameScreen.instance.bRes = 2;
                PillowGameScreen.instance.player.startMove(0);
            } else {
                result = 0;
                PillowGameScreen.instance.bRes = 1;
            }
        } else {
            result = -1;
        }

        // -1 is never returned. It marks that the player's current move is reported, whether it
        // just started or is still running.
        if (result == -1) {
            if (inputEmpty) {
                PillowGameScreen.instance.player.moveTimer = 10;
            }
            return PillowGameScreen.instance.player.currentMove();
        }
        return result;
    }

    /**
     * With hasCursor, frameId is the number of characters drawn and must not exceed text.length.
     * Otherwise the whole text is drawn. Glyphs are 7 px apart, starting at x+1, y+2.
     */
    private static void drawText(Graphics graphics, boolean hasCursor, int frameId, char[] text, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.setColor(16777215);
        graphics.fillRect(x, y, width, height);
        // outer border + inner border via helper
        drawBox(graphics, x, y, width, height, 0);
        // drawBox has reset the clip to the whole screen, so glyphs past the box width are not cut
        // off.
        PillowGameScreen.setFontSet(1, 2);
        int textY = y + 2;
        int textX = x + 1;
        int remaining = hasCursor ? frameId : text.length;
        int i = 0;
        while (i < remaining) {
            char char1 = text[i];
            if (hasCursor && i == cursorPos) {
                // The character at cursorPos becomes '|' on alternate pairs of frames: frameCount
                // 0-1 shows the bar, 2-3 the character.
                if ((PillowGameScreen.instance.frameCount / 2) % 2 == 0) {
                    char1 = '|';
                }
            }
            PillowGameScreen.drawGlyph(graphics, char1, textX, textY, 0);
            i++;
            textX += 7;
        }
    }

    /**
     * Draws around the area, not inside it. drawRect covers width+1 by height+1, so the white
     * frame spans x-2 to x+width+1 and y-4 to y+height+3. accent must index a palette row with at
     * least 4 entries.
     */
    public static void drawBox(Graphics graphics, int x, int y, int width, int height, int accent) {
        PillowGameScreen.clipToScreen(graphics);
        // outer border (white)
        graphics.setColor(16777215);
        graphics.drawRect(x - 2, y - 4, width + 3, height + 7);
        int accentY1 = y + height + 1;
        // inner border (dark blue)
        graphics.setColor(0, 37, 73);
        // Spans x-1 to x+width and y-3 to y+height+2, one pixel inside the white frame.
        graphics.drawRect(x - 1, y - 3, width + 1, height + 5);
        // top accent edge
        graphics.setColor(palette[accent][3]);
        graphics.drawLine(x, y - 2, (x + width) - 2, y - 2);
        graphics.drawLine(x, accentY1, (x + width) - 1, accentY1);
        // edge lines
        graphics.setColor(palette[accent][0]);
        graphics.drawLine(x, y - 1, (x + width) - 1, y - 1);
        graphics.drawLine(x, (y + height) - 0, (x + width) - 1, (y + height) - 0);
    }
}
