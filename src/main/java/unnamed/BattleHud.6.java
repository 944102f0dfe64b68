package unnamed;
import javax.microedition.midlet.MIDlet;

public final class BattleHud {
    private static final int[] indexTable;
    public static final int[] layoutB;
    public static final int[] bandColors;
    public static final int[] bonusTable;
    public static final int[][] palette;
    public static final int[] dashPattern;
    public static final int[] indices;
    /**
     * Set by state 106; state 70 makes the platform request only while this is true.
     */
    private static boolean inMenu;
    private static int counter;
    private static int bonusScore;
    private static int bobPeriod;
    /**
     * Current reward tier, 0 to 3; state 24 raises it only while it is below 3.
     */
    private static int borderRight;
    /**
     * Slot marks for the current tier: negative means unused, 1 means used. Indexed relative to
     * the tier's first reward.
     */
    private static int[] slotIds;
    public static String playerName;
    public static boolean inputEnabled;
    public static Menu menu;
    public static char[] statusText;
    public static String label;
    public static boolean dirty;
    public static int hintCount;
    public static char[] defaultName;
    public static int bobTimer;
    public static boolean focused;
    public static boolean animating;
    public static boolean confirmed;
    public static int menuState;
    public static int pendingReward;
    public static ChallengeRecord dialog;
    public static int highestLevel;
    public static String currentTitle;
    public static boolean canContinue;
    public static PillowGameScreen game;
    public static byte colorIndex;
    public static char[][] keypadLetters;
    public static byte[] levelOffsets;
    public static BattleHud instance;
    public static boolean cngMode;
    public static int currentLevel;
    public static int counter2;
    public static boolean hasText;
    public static boolean cursorVisible;
    public static int lastSelection;
    public static int focusIndex;
    public static int animTick;
    public static int actionMode;
    /**
     * Selects the field edited in state 77: 0 for playerName, 1 for label.
     */
    public static int holdTicks;
    public static int inputType;
    public static int cursorPos;
    public static int charCount;
    public static int inputOffset;
    /**
     * Key code of the pending multi-tap letter, or -1000 when none is pending.
     */
    public static int errorCode;

    /**
     * Handles a result text for the current actionMode. In mode 0 with input, it clears resultA
     * and resultC for focus 0 or resultB otherwise, saves and shows the text. Without input it
     * resumes the menu and shows a fixed text. In modes 1-3 only input acts.
     */
    private static void showText(int count, String text, boolean hasInput) {
        if(BattleHud.actionMode == 0) {
            PillowGameScreen.setFontSet(1, 2);
            if(hasInput) {
                if(BattleHud.focusIndex == 0) {
                    BattleHud.game.resultA = 0;
                    BattleHud.game.resultC = 0;
                } else {
                    BattleHud.game.resultB = 0;
                }
                BattleHud.game.saveProgress();
                // The count follows a non-breaking space so it stays on the line with the text. It
                // is left off in menuState 5 or when the count is 0.
                if(BattleHud.menuState != 5 && count != 0) {
                    text = new StringBuffer().append(text).append(new String(PillowGameScreen.textTable[354])).append('\u00a0').append(count).toString();
                }
                PillowGameScreen.parseTextMarkup(text.toCharArray(), PillowGameScreen.panelRightX);
                BattleHud.hasText = text.length() > 0;
            } else {
                BattleHud.resumeMenu();
                BattleHud.hasText = false;
                PillowGameScreen.parseTextMarkup(PillowGameScreen.textTable[335], PillowGameScreen.panelWidth);
            }
            // With no text in menuState 5, the page is redrawn directly instead of entering state
            // 79.
            if(!BattleHud.hasText && BattleHud.menuState == 5) {
                BattleHud.actionMode = 0;
                showPage(BattleHud.focusIndex, BattleHud.animTick, 0);
            } else {
                BattleHud.statusText = PillowGameScreen.textTable[336];
                BattleHud.game.gotoStateDefault(79);
            }
        } else if(hasInput) {
            // Mode 3 steps to mode 1 and redisplays page 0, so getting back to mode 0 takes a
            // second input.
            if(BattleHud.actionMode == 3) {
                BattleHud.game.resultC = 0;
                BattleHud.actionMode = 1;
                showPage(0, BattleHud.game.resultA, 0);
            } else {
                if(BattleHud.actionMode == 1) {
                    PillowGameScreen.paused = false;
                    BattleHud.actionMode = 0;
                    BattleHud.game.resultA = 0;
                } else if(BattleHud.actionMode == 2) {
                    BattleHud.actionMode = 0;
                    BattleHud.game.resultB = 0;
                }
            }
            BattleHud.game.saveProgress();
        }
    }

    /**
     * Dispatches input by screen state. Most confirm actions require pressed together with
     * softKeyId 1.
     */
    public static void handleInput(int state, boolean pressed, boolean released, int keyCode, boolean clearSound) {
        switch(state) {
        case 70: // 'F'
            // Acts only after state 106 has set inMenu. After the platform request the MIDlet
            // exits. If the request throws, inMenu is cleared and state 4 is entered.
            if(BattleHud.inMenu && BattleHud.game.catalogUrl != null) {
                try {
                    ((MIDlet) BattleHud.game.midlet).platformRequest(BattleHud.game.catalogUrl);
                    BattleHud.game.midlet.exitMidlet();
                } catch(Exception e) {
                    BattleHud.inMenu = false;
                    BattleHud.game.gotoStateDefault(4);
                }
                return;
            }
            break;
        case 24: // '\030'
            {
                // The round transition runs only once stepCounter reaches 3, and each earlier call
                // just counts up. It leaves the counter at -1, so the next transition waits
                // through four counting calls and runs on the fifth.
                if(BattleHud.game.stepCounter < 3) {
                    BattleHud.game.stepCounter++;
                    return;
                }
                Menu.prepareScreen();
                // pendingAction is kept within 0..roundC, falling back to roundC when out of
                // range, before roundC is cleared.
                if(BattleHud.game.pendingAction < 0 || BattleHud.game.pendingAction > BattleHud.game.roundC) {
                    BattleHud.game.pendingAction = BattleHud.game.roundC;
                }
                BattleHud.game.roundC = 0;
                BattleHud.game.roundA++;
                int bonus = 0;
                int slot = BattleHud.pendingReward;
                // Maps pendingReward to a position inside the current tier and picks that tier's
                // bonus. Tier 0 covers rewards 0-2, tier 1 covers 3-7, tier 2 covers 8-12 and tier
                // 3 covers 13-17. For example, tier 1 with pendingReward 5 gives slot 2 and 500
                // points.
                switch(BattleHud.borderRight) {
                    case 0: // '\0'
                        slot += 0;
                        bonus = 250;
                        break;

                    case 1: // '\001'
                        slot -= 3;
                        bonus = 500;
                        break;

                    case 2: // '\002'
                        bonus = 750;
                        slot -= 8;
                        break;

                    case 3: // '\003'
                        bonus = 1000;
                        slot -= 13;
                        break;

                    default:
                        break;
                }
                BattleHud.slotIds[slot] = 1;
                int slotCount = BattleHud.borderRight != 0 ? 5 : 3;
                // A tier is complete only when all slotCount entries are non-negative; the first
                // negative entry stops the scan. On completion the tier advances, staying at 3
                // once reached, and all slots return to -1 so the next tier starts empty.
                for(int i = 0; i < slotCount; i++) {
                    if(BattleHud.slotIds[i] < 0) {
                        break;
                    }
                    if(i == slotCount - 1) {
                        if(BattleHud.borderRight < 3) {
                            BattleHud.borderRight++;
                        }
                        for(int j = 0; j < BattleHud.slotIds.length; j++) {
                            BattleHud.slotIds[j] = -1;
                        }
                    }
                }

                // pick a random unused slot of the current tier, wrapping around within the tier
                switch(BattleHud.borderRight) {
                    case 0: // '\0'
                        {
                            // These scans end only on a negative entry. They rely on the tier
                            // having at least one unused slot, which the completion check above
                            // ensures by resetting every slot to -1 once the tier is full.
                            int start = BattleHud.randomInt(3);
                            pickSlot: while(true) {
                                BattleHud.pendingReward = start;
                                while(BattleHud.slotIds[BattleHud.pendingReward - 0] >= 0) {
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

                    case 1: // '\001'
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

                    case 2: // '\002'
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

                    case 3: // '\003'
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
                BattleHud.game.bonusPoints += bonus;
                // A single decrement moves an index equal to levelFiles.length back to the last
                // file.
                if(BattleHud.pendingReward >= BattleHud.game.levelFiles.length) {
                    BattleHud.pendingReward--;
                }
                Menu.prepareScreen();
                BattleHud.game.levelMap.load(new StringBuffer().append("/").append(BattleHud.game.levelFiles[BattleHud.pendingReward]).toString());
                // The overlay name comes from the map just loaded, so this must follow the map
                // load.
                BattleHud.game.levelOverlay.load(new StringBuffer().append("/o").append(BattleHud.game.levelMap.resourceIds[0]).toString(), BattleHud.game.levelMap);
                BattleHud.game.levelMap.prepare(true);
                BattleHud.game.levelMap.prepare(false);
                PillowGameScreen.levelTimer = 0;
                BattleHud.game.startLevel();
                PillowGameScreen.setFontSet(0, 8);
                BattleHud.game.wrapTextToWidth(PillowGameScreen.textTable[383], PillowGameScreen.panelWidth);
                BattleHud.game.gotoStateDefault(110);
                // -1 restarts the step count checked at the top of this state.
                BattleHud.game.stepCounter = -1;
                return;
            }

            case 73: // 'I'
                {
                    int item = BattleHud.game.hud.findItem(keyCode, BattleHud.game.softKeyId);
                    if(item != -1) {
                        game.handleMenuCommand(item);
                    }
                }
                break;

            case 11: // '\013'
                {
                    if(clearSound) {
                        Menu.setSoundState(0);
                    }
                    int softKey = BattleHud.game.softKeyId;
                    int item = PillowGameScreen.menuView.hud.findItem(keyCode, softKey);
                    // The back key is handled first, but a found item is still dispatched
                    // afterwards.
                    if(released) {
                        handleBackKey();
                    }
                    if(item != -1) {
                        PillowGameScreen.menuView.handleMenuCommand(item);
                    }
                }
                break;

            case 12: // '\f'
            case 13: // '\r'
                {
                    if(clearSound) {
                        Menu.setSoundState(0);
                    }
                    int softKey = BattleHud.game.softKeyId;
                    int item = BattleHud.game.hud.findItem(keyCode, softKey);
                    if(released) {
                        PillowGameScreen.menuView.hud.clear();
                        BattleHud.setSoundFlag(true);
                    }
                    // Each hud item takes four entries in itemData, and the fourth (offset 3) is
                    // read as the selected cell's type.
                    short cellType = BattleHud.game.hud.itemData[BattleHud.game.hud.indexOf(BattleHud.game.hud.selectedRow, BattleHud.game.hud.selectedColumn) * 4 + 3];
                    // Soft key 1 on a cell whose type is not 1 overrides the looked-up item. It
                    // sends command 19 when the previous state was 12, otherwise command 33.
                    if(pressed && softKey == 1 && cellType != 1) {
                        if(BattleHud.game.previousState == 12) {
                            item = 19;
                        } else {
                            item = 33;
                        }
                    }
                    if(item != -1) {
                        PillowGameScreen.menuView.handleMenuCommand(item);
                    }
                }
                break;

            case 14: // '\016'
                if(released) {
                    PillowGameScreen.menuView.gotoStateDefault(11);
                    // Image 69 is dropped and collected before image 71 is loaded, so the two are
                    // not held at once.
                    Menu.images[69] = null;
                    System.gc();
                    if(Menu.images[71] == null) {
                        Menu.loadImage(71);
                    }
                } else if(pressed) {
                    // Parsed text is cleared and memory collected before the session reset; the
                    // fade restarts from step 0 toward 12.
                    PillowGameScreen.parseTextMarkup(null, 0);
                    System.gc();
                    Menu.resetSession();
                    BattleHud.game.gotoStateDefault(105);
                    PillowGameScreen.fadeStep = 0;
                    PillowGameScreen.fadeTarget = 12;
                }
                break;

            case 17: // '\021'
                if(pressed && BattleHud.game.softKeyId == 1) {
                    // A challengeResult of -1 shows a message with the score, 4 commits the turn
                    // and leaves, and any other value goes to state 60.
                    if(BattleHud.game.challengeResult == -1) {
                        BattleHud.showMessage(0, PillowGameScreen.textTable[257], BattleHud.game.challengeScore);
                    } else if(BattleHud.game.challengeResult != 4) {
                        BattleHud.game.gotoStateDefault(60);
                    } else {
                        BattleHud.game.commitTurn();
                        BattleHud.game.exitScreen();
                    }
                }
                break;

            case 22: // '\026'
                if(pressed && BattleHud.game.softKeyId == 1) {
                    BattleHud.currentLevel = -1;
                    BattleHud.game.cheatFlags = 0;
                    BattleHud.game.modeFlags = 0;
                    BattleHud.game.hitCount = 0;
                    // The score is read before clearGameFields runs. It is offered as a high score
                    // only when nonzero and not already confirmed; otherwise the screen exits.
                    int score = BattleHud.game.totalScore;
                    BattleHud.clearGameFields();
                    if(BattleHud.confirmed || score == 0 || !PillowGameScreen.recordHighScore(score)) {
                        BattleHud.game.exitScreen();
                    } else {
                        BattleHud.game.saveProgress();
                        BattleHud.game.setSoundFlag(false);
                    }
                }
                break;

            case 28: // '\034'
                if(pressed && BattleHud.game.softKeyId == 1) {
                    BattleHud.game.midlet.exitMidlet();
                } else if(released) {
                    BattleHud.game.gotoStateDefault(72);
                }
                break;

            case 27: // '\033'
                // Two-step confirm. The first confirm shows the prompt and sets stepCounter to 1.
                // A second confirm calls confirmReset(false) and back calls confirmReset(true).
                // Back at step 0 does nothing.
                if(pressed && BattleHud.game.softKeyId == 1 && BattleHud.game.stepCounter == 0) {
                    BattleHud.game.wrapTextToWidth(PillowGameScreen.textTable[302], PillowGameScreen.panelWidth);
                    BattleHud.game.stepCounter = 1;
                } else if(pressed && BattleHud.game.softKeyId == 1 && BattleHud.game.stepCounter == 1) {
                    confirmReset(false);
                } else if(released && BattleHud.game.stepCounter == 1) {
                    confirmReset(true);
                }
                break;

            case 72: // 'H'
                if(pressed && BattleHud.game.softKeyId == 1) {
                    BattleHud.game.stepCounter = 0;
                    BattleHud.buildGameMenu(BattleHud.game.hud, 0);
                    BattleHud.game.showResultScreen();
                } else if(released) {
                    PillowGameScreen.setFontSet(0, 8);
                    BattleHud.game.wrapLines(PillowGameScreen.textTable[11], PillowGameScreen.panelWidth, 1);
                    // Stores 72 as the return state that state 76 later reads from damageBuffer.
                    BattleHud.game.damageBuffer = 72;
                    BattleHud.game.gotoStateDefault(28);
                }
                break;

            case 74: // 'J'
                {
                    int item = BattleHud.game.hud.findItem(keyCode, BattleHud.game.softKeyId);
                    if(item != -1) {
                        game.handleMenuCommand(item);
                    }
                }
                break;

            case 76: // 'L'
                if(pressed && BattleHud.game.softKeyId == 1) {
                    BattleHud.game.stepCounter = 0;
                    // damageBuffer holds the state to return to. 77 pushes save data, 3 rebuilds
                    // the game menu with input type 0, and any other value is entered directly.
                    if(BattleHud.game.damageBuffer == 77) {
                        BattleHud.pushSaveData(false);
                    } else if(BattleHud.game.damageBuffer == 3) {
                        BattleHud.inputType = 0;
                        BattleHud.buildGameMenu(BattleHud.game.hud, BattleHud.inputType);
                        BattleHud.game.hud.setOption(2, 0, true);
                        BattleHud.game.showResultScreen();
                    } else {
                        BattleHud.game.gotoStateDefault(BattleHud.game.damageBuffer);
                    }
                }
                break;

            case 71: // 'G'
                if(released) {
                    // The old record is closed and replaced with a fresh one before routing by
                    // menuState.
                    BattleHud.dialog.close();
                    BattleHud.dialog = new ChallengeRecord(BattleHud.game.midlet, Menu.getText(BattleHud.colorIndex));
                    if(BattleHud.menuState == 5 || BattleHud.menuState == 6) {
                        if(BattleHud.game.damageBuffer != 109) {
                            BattleHud.game.exitScreen();
                        } else {
                            BattleHud.showModeScreen();
                        }
                    } else if(BattleHud.menuState == 7 || BattleHud.menuState == 8) {
                        BattleHud.returnToEntry();
                    } else {
                        BattleHud.game.gotoStateDefault(4);
                    }
                }
                break;

            case 77: // 'M'
                {
                    // multi-tap text entry for one or two fields
                    boolean confirm = pressed && BattleHud.game.softKeyId == 1;
                    // Unless the event carries soft key 1, the key becomes -1000, which matches
                    // none of the key checks below. Only the release exit and the pending-letter
                    // timeout still act.
                    if(BattleHud.game.softKeyId != 1) {
                        keyCode = -1000;
                    }
                    // -3 deletes. It blanks the current cell, drops any pending multi-tap letter
                    // and steps the cursor back, never below 0.
                    if(keyCode == -3) {
                        BattleHud.defaultName[BattleHud.cursorPos] = ' ';
                        BattleHud.errorCode = -1000;
                        if(--BattleHud.cursorPos < 0) {
                            BattleHud.cursorPos = 0;
                            break;
                        }
                        break;
                    }
                    if(released) {
                        BattleHud.game.hud.setOption(14, 0, true);
                        BattleHud.game.gotoStateDefault(73);
                        PillowGameScreen.skipIntro = false;
                        break;
                    }
                    // Confirm first stores the field being edited: holdTicks 1 means label and 0
                    // means playerName. The text runs up to the first space in defaultName.
                    if(confirm || keyCode == -5) {
                        if(BattleHud.holdTicks == 1) {
                            int length = indexOfSpace(BattleHud.defaultName);
                            BattleHud.label = new String(BattleHud.defaultName, 0, length);
                        } else if(BattleHud.holdTicks == 0) {
                            int length = indexOfSpace(BattleHud.defaultName);
                            BattleHud.playerName = new String(BattleHud.defaultName, 0, length);
                        }
                        if(BattleHud.label.length() < 1) {
                            BattleHud.label = "1";
                        }
                        BattleHud.game.savedState = BattleHud.game.previousState;
                        PillowGameScreen.skipIntro = false;
                        BattleHud.game.gotoStateDefault(71);
                        BattleHud.menuState = 8;
                        ChallengeRecord record = BattleHud.dialog;
                        String name = BattleHud.playerName;
                        String secondName = null;
                        // The second name is passed only for input type 2; otherwise null is
                        // passed.
                        if(BattleHud.inputType == 2) {
                            secondName = BattleHud.label;
                        }
                        record.save(name, secondName, BattleHud.instance);
                        break;
                    }
                    boolean onFirstField = BattleHud.holdTicks == 0;
                    // -2 moves from the first field to the second, and only when inputType is 2.
                    // It stores the first field, reloads the buffer with label and puts the cursor
                    // after that text. The cursor stays at 9 when label fills 10 characters.
                    if(keyCode == -2 && onFirstField && BattleHud.inputType == 2) {
                        BattleHud.holdTicks = 1;
                        BattleHud.playerName = new String(BattleHud.defaultName, 0, indexOfSpace(BattleHud.defaultName));
                        BattleHud.resetInput();
                        System.arraycopy(BattleHud.label.toCharArray(), 0, BattleHud.defaultName, 0, BattleHud.label.length());
                        BattleHud.cursorPos = BattleHud.label.length();
                        if(BattleHud.cursorPos == 10) {
                            BattleHud.cursorPos = 9;
                        }
                    }
                    // -1 moves back to the first field. It stores label, reloads playerName and
                    // leaves the cursor on index 14 when the name fills 15 characters.
                    if(keyCode == -1 && !onFirstField) {
                        BattleHud.holdTicks = 0;
                        BattleHud.label = new String(BattleHud.defaultName, 0, BattleHud.indexOfSpace(BattleHud.defaultName));
                        BattleHud.resetInput();
                        System.arraycopy(BattleHud.playerName.toCharArray(), 0, BattleHud.defaultName, 0, BattleHud.playerName.length());
                        BattleHud.cursorPos = BattleHud.playerName.length();
                        if(BattleHud.cursorPos == 15) {
                            BattleHud.cursorPos = 14;
                        }
                    }
                    // a pending multi-tap letter is committed after a pause
                    if(++BattleHud.charCount > 20 && BattleHud.errorCode != -1000) {
                        BattleHud.advanceCursor();
                        BattleHud.errorCode = -1000;
                        BattleHud.charCount = 0;
                    }
                    if(keyCode != -1000) {
                        // holdTicks 1 marks the second field, which takes no letters and no '#'.
                        boolean numericField = BattleHud.holdTicks == 1;
                        switch(keyCode) {
                            case 48: // '0'
                            case 49: // '1'
                                // keyCode - 48 + 48 yields the key's own character, '0' or '1'.
                                BattleHud.appendChar((char)(keyCode - 48 + 48), numericField);
                                break;

                            case 35: // '#'
                                if(!numericField) {
                                    BattleHud.appendChar('_', numericField);
                                }
                                break;

                            case 42: // '*'
                                // cursorVisible also acts as the letter case: while it is false,
                                // uppercase keypad letters are stored in lowercase.
                                BattleHud.cursorVisible = !BattleHud.cursorVisible;
                                break;

                            case 50: // '2'
                            case 51: // '3'
                            case 52: // '4'
                            case 53: // '5'
                            case 54: // '6'
                            case 55: // '7'
                            case 56: // '8'
                            case 57: // '9'
                                int keyIndex = keyCode - 50;
                                if(numericField) {
                                    // In the numeric field a digit key appends its own digit. Key
                                    // '5' gives index 3, and 0x32 + 3 is '5'.
                                    BattleHud.appendChar((char)(0x32 + keyIndex), numericField);
                                } else {
                                    // Tapping the same key again cycles through that key's
                                    // letters, wrapping to the first. A different key first
                                    // commits the pending letter and starts at offset 0.
                                    if(keyCode == BattleHud.errorCode) {
                                        BattleHud.inputOffset++;
                                        if(BattleHud.inputOffset >= BattleHud.keypadLetters[keyIndex].length) {
                                            BattleHud.inputOffset = 0;
                                        }
                                    } else {
                                        if(BattleHud.errorCode != -1000) {
                                            BattleHud.advanceCursor();
                                        }
                                        BattleHud.inputOffset = 0;
                                    }
                                    char letter = BattleHud.keypadLetters[keyIndex][BattleHud.inputOffset];
                                    if(letter >= 'A' && letter <= 'Z' && !BattleHud.cursorVisible) {
                                        // For example, 'C' (67) becomes 97 + 2, which is 'c'.
                                        letter = (char)(97 + (letter - 65));
                                    }
                                    // The letter replaces the cell under the cursor without
                                    // advancing it, so further taps of the same key overwrite it
                                    // until a commit.
                                    BattleHud.defaultName[BattleHud.cursorPos] = letter;
                                    BattleHud.errorCode = keyCode;
                                    BattleHud.charCount = 0;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
                break;

            case 79: // 'O'
                {
                    boolean confirm = pressed && BattleHud.game.softKeyId == 1;
                    if(released) {
                        switch(BattleHud.menuState) {
                            case 1: // '\001'
                            case 3: // '\003'
                            case 4: // '\004'
                                BattleHud.game.gotoStateDefault(4);
                                break;

                            case 2: // '\002'
                                BattleHud.game.hud.clear();
                                BattleHud.game.gotoStateDefault(4);
                                break;

                            case 5: // '\005'
                                BattleHud.actionMode = 0;
                                showPage(BattleHud.focusIndex, BattleHud.animTick, 0);
                                break;

                            case 6: // '\006'
                                if(BattleHud.game.damageBuffer != 109) {
                                    BattleHud.game.exitScreen();
                                } else {
                                    BattleHud.showModeScreen();
                                }
                                break;

                            case 7: // '\007'
                                BattleHud.buildGameMenu(BattleHud.game.hud, BattleHud.inputType);
                                BattleHud.game.hud.setOption(2, 0, true);
                                BattleHud.game.showResultScreen();
                                break;

                            default:
                                break;
                        }
                    }
                    // Confirm acts only in menuState 1; the other states respond to release alone.
                    if(confirm && BattleHud.menuState == 1) {
                        BattleHud.game.hud.clear();
                        BattleHud.game.gotoStateDefault(4);
                    }
                }
                break;

            case 101: // 'e'
                if(pressed && BattleHud.game.softKeyId == 1) {
                    // stepCounter tracks the prompt step. Confirm at step 2 calls
                    // saveState(false), and at step 1 shows the next prompt and moves to step 2.
                    // Otherwise confirm takes the selection from counter2 and enters state 102
                    // with text for selection 1, 2 or 3.
                    if(BattleHud.game.stepCounter == 2) {
                        saveState(false);
                    } else if(BattleHud.game.stepCounter == 1) {
                        BattleHud.game.wrapTextToWidth(PillowGameScreen.textTable[361], PillowGameScreen.screenWidth - 4);
                        BattleHud.game.stepCounter = 2;
                    } else {
                        BattleHud.lastSelection = BattleHud.counter2;
                        PillowGameScreen.setFontSet(0, 2);
                        BattleHud.game.wrapTextToWidth(PillowGameScreen.textTable[273], PillowGameScreen.screenWidth - 4);
                        BattleHud.game.stepCounter = 0;
                        BattleHud.game.isFinished = true;
                        BattleHud.game.gotoStateDefault(102);
                        if(BattleHud.lastSelection == 1) {
                            BattleHud.game.wrapTextToWidth(PillowGameScreen.textTable[270], PillowGameScreen.screenWidth - 4);
                        } else if(BattleHud.lastSelection == 2) {
                            BattleHud.game.wrapTextToWidth(PillowGameScreen.textTable[281], PillowGameScreen.screenWidth - 4);
                        } else if(BattleHud.lastSelection == 3) {
                            BattleHud.game.wrapTextToWidth(PillowGameScreen.textTable[277], PillowGameScreen.screenWidth - 4);
                        }
                    }
                } else if(released) {
                    PillowGameScreen.setFontSet(0, 2);
                    if(BattleHud.game.stepCounter == 0) {
                        BattleHud.game.wrapTextToWidth(PillowGameScreen.textTable[274], PillowGameScreen.screenWidth - 4);
                        BattleHud.game.stepCounter = 1;
                    } else if(BattleHud.game.stepCounter == 1) {
                        BattleHud.lastSelection = BattleHud.counter2;
                        PillowGameScreen.setFontSet(0, 2);
                        BattleHud.game.wrapTextToWidth(PillowGameScreen.textTable[273], PillowGameScreen.screenWidth - 4);
                        BattleHud.game.stepCounter = 0;
                        BattleHud.game.isFinished = true;
                        BattleHud.game.gotoStateDefault(102);
                        if(BattleHud.lastSelection == 1) {
                            BattleHud.game.wrapTextToWidth(PillowGameScreen.textTable[270], PillowGameScreen.screenWidth - 4);
                        } else if(BattleHud.lastSelection == 2) {
                            BattleHud.game.wrapTextToWidth(PillowGameScreen.textTable[281], PillowGameScreen.screenWidth - 4);
                        } else if(BattleHud.lastSelection == 3) {
                            BattleHud.game.wrapTextToWidth(PillowGameScreen.textTable[277], PillowGameScreen.screenWidth - 4);
                        }
                    }
                }
                break;

            case 102: // 'f'
                if(released && BattleHud.game.softKeyId == 1) {
                    // Soft key 1 back leaves the game only in mode 8 with canContinue set,
                    // resetting the mode to 0 first.
                    if(BattleHud.canContinue && BattleHud.game.gameMode == 8) {
                        BattleHud.game.gameMode = 0;
                        BattleHud.game.exitGame(false);
                    }
                } else if(pressed && BattleHud.game.softKeyId == 1) {
                    // Selections 1 and 3 need a second confirm; the first confirm only shows text
                    // and sets stepCounter to 1. Selection 2 proceeds at once.
                    if(BattleHud.game.stepCounter != 0 || BattleHud.lastSelection == 2) {
                        saveState(true);
                        if(BattleHud.lastSelection == 1) {
                            // A set canContinue is consumed here instead of resetting the mode and
                            // level.
                            if(!BattleHud.canContinue) {
                                BattleHud.game.isFinished = true;
                                PillowGameScreen.selectedLevel = Menu.defaultLevel;
                                BattleHud.game.gameMode = 5;
                            } else {
                                BattleHud.canContinue = false;
                            }
                            Menu.resetSession();
                            BattleHud.game.startMatch(1);
                        } else if(BattleHud.lastSelection == 3) {
                            if(!BattleHud.canContinue) {
                                BattleHud.game.gameMode = 3;
                                BattleHud.game.isFinished = true;
                                BattleHud.pendingReward = 0;
                            } else {
                                BattleHud.canContinue = false;
                            }
                            Menu.resetSession();
                            BattleHud.game.startMatch(3);
                        } else if(BattleHud.lastSelection == 2) {
                            // Selection 2 cycles gameMode through 6, 7 and 8 and back to 6; any
                            // other mode starts at 6.
                            if(BattleHud.game.gameMode == 6) {
                                BattleHud.game.gameMode = 7;
                            } else if(BattleHud.game.gameMode == 7) {
                                BattleHud.game.gameMode = 8;
                            } else {
                                BattleHud.game.gameMode = 6;
                            }
                            Menu.resetSession();
                            BattleHud.game.startMatch(4);
                        }
                    } else {
                        if(BattleHud.lastSelection == 1) {
                            BattleHud.game.wrapTextToWidth(PillowGameScreen.textTable[271], PillowGameScreen.screenWidth - 4);
                        } else if(BattleHud.lastSelection == 3) {
                            BattleHud.game.wrapTextToWidth(PillowGameScreen.textTable[278], PillowGameScreen.panelWidth);
                        }
                        BattleHud.game.stepCounter = 1;
                    }
                }
                break;

            case 103: // 'g'
                boolean proceed = false;
                if(pressed && BattleHud.game.softKeyId == 1) {
                    // Modes 6 and 7 show a mode-specific text and set state 102 as pending when
                    // lastAction is 0; otherwise they proceed, as mode 8 always does.
                    if(BattleHud.game.gameMode == 6 || BattleHud.game.gameMode == 7) {
                        if(PillowGameScreen.lastAction == 0) {
                            int textIndex = BattleHud.game.gameMode == 6 ? 282 : 283;
                            PillowGameScreen.setFontSet(0, 2);
                            BattleHud.game.wrapTextToWidth(PillowGameScreen.textTable[textIndex], PillowGameScreen.panelRightX);
                            BattleHud.game.stepCounter = 0;
                            BattleHud.game.setPendingState(102, true, true);
                        } else {
                            proceed = true;
                        }
                    } else if(BattleHud.game.gameMode == 8) {
                        proceed = true;
                    }
                    if(proceed) {
                        if(BattleHud.game.isFinished) {
                            // For a finished game, a nonzero lastDirection switches to mode 2.
                            // Otherwise it sets the flag, adds 5000 points and enters state 18.
                            if(PillowGameScreen.lastDirection != 0) {
                                BattleHud.game.gameMode = 2;
                                BattleHud.setSoundFlag(false);
                            } else {
                                BattleHud.setFlag(0x4000000L);
                                BattleHud.game.hud.setOption(124, 0);
                                PillowGameScreen.setFontSet(1, 2);
                                BattleHud.game.wrapTextToWidth(PillowGameScreen.textTable[254], PillowGameScreen.screenWidth - PillowGameScreen.margin);
                                BattleHud.game.wrapLines(PillowGameScreen.textTable[255], PillowGameScreen.screenWidth - PillowGameScreen.margin, 1);
                                BattleHud.game.totalScore += 5000;
                                BattleHud.game.gotoStateDefault(18);
                            }
                        } else {
                            BattleHud.game.exitScreen();
                        }
                    }
                }
                break;

            case 104: // 'h'
                if(pressed && BattleHud.game.softKeyId == 1) {
                    PillowGameScreen.skipIntro = false;
                    confirmOnlineAction();
                } else if(released) {
                    BattleHud.game.gotoStateDefault(4);
                }
                break;

            case 106: // 'j'
                if(pressed && BattleHud.game.softKeyId == 1) {
                    // inMenu must be set before openCatalog so that state 70 makes the platform
                    // request.
                    BattleHud.inMenu = true;
                    openCatalog();
                } else if(released) {
                    BattleHud.game.gotoStateDefault(4);
                }
                break;

            case 108: // 'l'
                boolean confirmResult = pressed && BattleHud.game.softKeyId == 1;
                showResult(confirmResult, released);
                break;

            default:
                break;
        }
    }

}
