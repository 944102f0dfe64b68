package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * All state and methods are static and work on the shared screen in game, which must be set before
 * any method runs.
 */
public final class BattleHud {

	private static final int[] lookupTable;
	public static final int[] offsetTable;
	public static final int[] sizeTable;
	public static final int[] colorTable;
	public static final int[][] frameTable;
	public static final int[] speedTable;
	public static final int[] limitTable;
	public static final int[] stepTable;
	private static boolean boardRequested;
	private static int scrollOffset;
	private static int scrollLimit;
	private static int frameDelay;
	private static int totalingRound;
	private static boolean redrawNeeded;
	public static boolean busy;
	public static int collectedMask;
	public static char[] statusText;
	public static int cursorIndex;
	public static int gaugeValue;
	public static boolean gaugeActive;
	public static int itemCount;
	public static int boardMode;
	public static int totalingStep;
	public static Achievement achievePicker;
	public static int highestLevel;
	public static String titleText;
	public static boolean canContinue;
	public static PillowGameScreen game;
	public static String[] menuLabels;
	public static byte colorIndex;
	public static char[][] textLines;
	public static byte[] saveData;
	public static BattleHud instance;
	public static char[] digitBuffer;
	public static boolean initialized;
	public static boolean cngMode;
	public static int currentLevel;
	public static int currentTier;
	public static int shownTier;
	public static int viewX;
	public static int viewY;
	public static int viewWidth;
	public static int actionMode;
	public static int viewHeight;
	public static int inputType;
	public static int lineCount;
	public static int lineOffset;

	// Returns false when the command id is not handled here.
	public static boolean handleCommand(int id) {
		switch (id) {
			case 0:
				colorIndex = (byte) game.hud.selectedIndex;
				game.saveProgress();
				if (game.nextState == 1) {
					game.hud.showItem(1, 0, true);
					PillowGameScreen.loadTextTable();
					if (achievePicker != null) {
						Achievement.saveRecord(game.midlet, Menu.titleFor(colorIndex));
					}
					if (!game.saveFailed) {
						game.continueGame();
					} else {
						game.gotoStateDefault(122);
						PillowGameScreen.setFontSet(0, 2);
						game.wrapTextToWidth(PillowGameScreen.textTable[387], PillowGameScreen.panelWidth);
					}
					return true;
				} else {
					game.hud.reset();
					PillowGameScreen.loadTextTable();
					Achievement.saveRecord(game.midlet, Menu.titleFor(colorIndex));
					return true;
				}
			case 7:
				PillowGameScreen.instance.gameMode = 2;
				// A currentLevel of -1 resets round, stage and time and starts story mode instead
				// of entering state 4.
				if (currentLevel == -1) {
					game.roundIndex = 0;
					game.stageIndex = 0;
					game.stageTime = 0;
					PillowGameScreen.introShown = false;
					startStoryMode();
					return true;
				}
				game.gotoStateDefault(4);
				return true;
			case 8:
				setSoundFlag(false);
				return true;
			case 9:
				PillowGameScreen.setFontSet(0, 2);
				game.wrapTextToWidth(PillowGameScreen.textTable[299],
						PillowGameScreen.screenWidth - 4);
				game.gotoStateDefault(104);
				statusText = PillowGameScreen.textTable[362];
				return true;
			case 10:
				PillowGameScreen.selectedLevel = currentLevel;
				game.startMatch(2);
				return true;
			case 11:
				game.gotoState(12, false);
				game.stepCounter = 0;
				return true;
			case 12:
				game.gotoState(13, false);
				game.stepCounter = 0;
				return true;
			case 13:
				handleBackKey();
				return true;
			case 16:
				PillowGameScreen.instance.gameMode = 1;
				PillowGameScreen.instance.skipBanner = false;
				PillowGameScreen.selectedLevel = 0;
				PillowGameScreen.instance.startMatch(0);
				return true;
			case 18:
				game.gameMode = 3;
				game.isFinished = false;
				totalingStep = 0;
				totalingRound = 0;
				Menu.resetItems();
				canContinue = true;
				shownTier = 3;
				game.wrapTextToWidth(PillowGameScreen.textTable[277], PillowGameScreen.screenWidth - 4);
				game.gotoStateDefault(102);
				return true;
			case 19:
				game.player.lastPick = game.hud.selectedIndex;
				game.hud.reset();
				setSoundFlag(true);
				return true;
			case 20:
				game.stepCounter = 0;
				game.isFinished = false;
				game.gameMode = 5;
				PillowGameScreen.setFontSet(0, 8);
				game.wrapTextToWidth(PillowGameScreen.textTable[270], PillowGameScreen.screenWidth - 4);
				canContinue = true;
				shownTier = 1;
				game.gotoStateDefault(9);
				return true;
			case 21:
				pushSaveData(true);
				return true;
			case 22:
				game.stepCounter = 0;
				buildGameMenu(game.hud, 0);
				game.showResultScreen();
				return true;
			case 23:
				cngMode = false;
				game.stepCounter = 0;
				buildGameMenu(game.hud, inputType);
				// Only the first nonzero of saveC, saveA, saveB is shown, in that order, with
				// nextState kept in animating before the page opens; with none set the result
				// screen follows directly.
				if (game.saveC != 0) {
					game.animating = game.nextState;
					actionMode = 3;
					showPage(0, 0, game.saveC);
				} else {
					if (game.saveA != 0) {
						game.animating = game.nextState;
						actionMode = 1;
						showPage(0, game.saveA, 0);
					} else {
						if (game.saveB != 0) {
							game.animating = game.nextState;
							actionMode = 2;
							showPage(1, game.saveB, 0);
						} else {
							game.showResultScreen();
						}
					}
				}
				return true;
			case 26:
			case 27:
			case 28:
			case 29:
				// achievePicker must be non-null for commands 26 to 30.
				boardRequested = false;
				prepareLeaderboard();
				// returnState is saved before switching to state 71.
				game.returnState = game.nextState;
				switch (id) {
					case 26:
						boardMode = 2;
						achievePicker.showBoard("GLOBAL", 0, instance);
						break;
					case 27:
						boardMode = 2;
						achievePicker.showBoard("Survival", 0, instance);
						break;
					case 28:
						boardMode = 3;
						achievePicker.showRank("GLOBAL", instance);
						break;
					case 29:
						boardMode = 4;
						achievePicker.showBoards(instance);
						break;
					// Never taken: the outer cases admit only 26 to 29.
					default:
						break;
				}
				game.gotoStateDefault(71);
				return true;
			case 30: {
				boardRequested = false;
				prepareLeaderboard();
				int selected = game.hud.selectedIndex;
				boardMode = 1;
				// Counts from the end of the list: itemCount 10 with index 3 selected gives offset
				// 7.
				int offset = itemCount - selected;
				achievePicker.showBoardFrom(offset, null, instance);
				game.gotoStateDefault(71);
				return true;
			}
			case 31:
				game.gotoStateDefault(26);
				return true;
			case 32:
				PillowGameScreen.setFontSet(0, 2);
				game.wrapTextToWidth(PillowGameScreen.textTable[384], PillowGameScreen.panelWidth);
				game.gotoStateDefault(106);
				statusText = PillowGameScreen.textTable[9];
				return true;
			case 33:
				game.player.choice = game.hud.selectedIndex;
				game.player.savedChoice = game.hud.selectedIndex;
				game.hud.reset();
				setSoundFlag(true);
				return true;
			case 34:
				game.isFinished = false;
				game.gameMode = 8;
				shownTier = 2;
				game.wrapTextToWidth(PillowGameScreen.textTable[281],
						PillowGameScreen.screenWidth - 4);
				canContinue = true;
				Menu.resetItems();
				game.gotoStateDefault(102);
				return true;
			case 38:
				game.hud.showScreen(5);
				return true;
		}
		return false;
	}

	public static boolean checkStalled() {
		// In mode 2 a stall counts like a lost round, and the counters rise before saveProgress so
		// the save holds them.
		if (game.gameMode == 2) {
			game.difficultyLevel++;
			game.penaltyLevel++;
			game.rank++;
		}
		game.saveProgress();
		// Play continues while penaltyLevel is under 3 and rank under 5; reaching either limit
		// resets missCount and moves to state 27.
		if (game.penaltyLevel < 3
				&& game.rank < 5) {
			return false;
		}
		game.missCount = 0;
		int msg = 297;
		// The rank message takes precedence when both limits are reached.
		if (game.rank >= 5) {
			msg = 298;
		}
		game.wrapTextToWidth(PillowGameScreen.textTable[msg],
				PillowGameScreen.panelRightX);
		game.stepCounter = 0;
		game.gotoStateDefault(27);
		return true;
	}

	public static void advanceLevel() {
		if (game.gameMode == 2) {
			if (PillowGameScreen.lastAction == 0) {
				game.penaltyLevel = 0;
				currentLevel++;
				PillowGameScreen.instance.opponentIndex++;
				// highestLevel only grows, and is recorded each time it does.
				if (currentLevel > highestLevel) {
					highestLevel = currentLevel;
					recordHighestLevel(game.hud);
				}
				int tier = tierForScore(currentLevel);
				if (tier != currentTier) {
					currentTier = tier;
					shownTier = currentTier;
					game.bonusTimer = currentTier;
					// In cngMode or with no score the tier page is skipped.
					if (cngMode || game.totalScore == 0) {
						startNextTier();
					} else {
						game.animating = 109;
						actionMode = 0;
						showPage(0, game.totalScore, game.bonusTimer);
					}
				} else {
					PillowGameScreen.instance.saveProgress();
					setSoundFlag(false);
				}
			} else {
				// Same limits and messages as checkStalled.
				game.difficultyLevel++;
				game.penaltyLevel++;
				game.rank++;
				if (game.penaltyLevel < 3
						&& game.rank < 5) {
					PillowGameScreen.instance.saveProgress();
					PillowGameScreen.instance.advanceMenu();
				} else {
					int msg2 = 297;
					game.missCount = 0;
					if (game.rank >= 5) {
						msg2 = 298;
					}
					game.wrapTextToWidth(PillowGameScreen.textTable[msg2],
							PillowGameScreen.panelRightX);
					game.stepCounter = 0;
					game.gotoStateDefault(27);
				}
			}
		} else if (game.gameMode == 3 || game.gameMode == 6 || game.gameMode == 7 || game.gameMode == 8) {
			// isFinished returns these modes to mode 2 before anything else.
			if (game.isFinished) {
				game.gameMode = 2;
				setSoundFlag(false);
			} else if (game.gameMode == 3) {
				// bonusF is shown once and then cleared, so a later call goes straight to
				// exitScreen.
				if (cngMode || game.bonusF == 0) {
					game.exitScreen();
				} else {
					actionMode = 0;
					showPage(1, game.bonusF, 0);
					game.bonusF = 0;
				}
			}
		}
	}

	public static void updateSound() {
		game.fieldRow++;
		if (game.gameMode == 2) {
			game.hits++;
			if (game.hits > 200 && setFlag(Menu.flagSurvival)) {
				game.hud.playEffect(111, 0);
			}
		}
		// maxHealth keeps the highest fieldRow reached.
		if (game.maxHealth < game.fieldRow) {
			game.maxHealth = game.fieldRow;
		}
		if (game.gameMode == 1) {
			if (PillowGameScreen.instance.resultA == 0) {
				PillowGameScreen.instance.resultC++;
				if (PillowGameScreen.instance.resultC == 1) {
					typeText(0, PillowGameScreen.textTable[258],
							PillowGameScreen.instance.resultC);
				} else {
					if (PillowGameScreen.instance.resultC == 3) {
						typeText(1, PillowGameScreen.textTable[259], 0);
					}
				}
			} else if (PillowGameScreen.instance.resultA == 1) {
				boolean cpuSuicide = PillowGameScreen.instance.opponent.isTriggered();
				if (!PillowGameScreen.instance.playerRan && cpuSuicide) {
					PillowGameScreen.instance.resultC++;
					if (PillowGameScreen.instance.resultC == 1) {
						typeText(1, PillowGameScreen.textTable[260],
								PillowGameScreen.instance.resultC);
					} else {
						if (PillowGameScreen.instance.resultC == 3) {
							typeText(2, PillowGameScreen.textTable[261], 0);
						}
					}
				}
			}
		}
	}

	public static void checkAchievement(int slot) {
		Menu menu;
		int effect;
		if (game.gameMode == 2) {
			switch (PillowGameScreen.getOpponentTier()) {
				case 0:
					game.bonusA++;
					if (game.bonusA >= 2 && setFlag(65536L)) {
						game.hud.playEffect(53, 0);
						menu = game.hud;
						effect = 104;
						menu.playEffect(effect, 0);
					}
					break;
				case 1:
					game.bonusB++;
					if (game.bonusB >= 3 && setFlag(131072L)) {
						game.hud.playEffect(54, 0);
						menu = game.hud;
						effect = 105;
						menu.playEffect(effect, 0);
					}
					break;
				case 2:
					game.bonusC++;
					if (game.bonusC >= 3 && setFlag(262144L)) {
						game.hud.playEffect(59, 0);
						menu = game.hud;
						effect = 106;
						menu.playEffect(effect, 0);
					}
					break;
				case 3:
					game.bonusD++;
					if (game.bonusD >= 2 && setFlag(524288L)) {
						game.hud.playEffect(60, 0);
						menu = game.hud;
						effect = 107;
						menu.playEffect(effect, 0);
					}
					break;
				case 4:
					game.bonusE++;
					if (game.bonusE >= 4 && setFlag(1048576L)) {
						game.hud.playEffect(61, 0);
						menu = game.hud;
						effect = 108;
						menu.playEffect(effect, 0);
					}
					break;
			}
		} else if (game.gameMode == 5) {
			int bit = 1 << slot;
			// The bit is added only when not yet set, so the addition acts as an OR and a repeated
			// slot changes nothing.
			if ((bit & collectedMask) == 0) {
				collectedMask = collectedMask + bit;
				// 262143 is 2^18 - 1, so this fires only once slots 0 through 17 are all
				// collected; a slot of 18 or more sets a higher bit that keeps the mask from ever
				// matching.
				if (collectedMask == 262143 && setFlag(2097152L)) {
					game.hud.playEffect(109, 0);
				}
			}
		}
	}

	public static void resetCombo() {
		game.shieldLevel = 0;
		game.koStreak = 0;
		game.damageTotal = game.damageTotal + game.player.progress;
		game.roundCount++;
		game.distance -= PillowGameScreen.timeLimit;
		// Distance never drops below zero.
		if (game.distance < 0) {
			game.distance = 0;
		}
	}

	public static void updateMotion() {
		game.damageTotal = game.damageTotal + game.player.progress;
		game.roundCount++;
		game.distance += PillowGameScreen.timeLimit;
		if (game.player.progress >= game.player.target) {
			if (game.gameMode == 2 || game.gameMode == 0) {
				game.pressCount++;
				game.actionTaken = true;
				if (PillowGameScreen.comboCount == 1) {
					game.firstRun = true;
				}
			}
		} else if (PillowGameScreen.comboCount == 1) {
			game.firstRun = false;
		}
		// Streaks reset whenever the opponent still has health; turnOver needs a KO with timeLimit
		// of at least 720 in mode 2 or 0.
		if (game.opponent.health <= 0) {
			if (game.gameMode == 2) {
				game.shieldLevel++;
			} else if (game.gameMode == 0) {
				game.koStreak++;
			}
			if (PillowGameScreen.timeLimit >= 720 && (game.gameMode == 2 || game.gameMode == 0)) {
				game.turnOver = true;
			}
		} else {
			game.shieldLevel = 0;
			game.koStreak = 0;
		}
	}

	public static void updateScore() {
		if (game.gameMode != 3) {
			// Multiplying by 100 before dividing keeps the percentage; target and roundCount must
			// be nonzero. Example: damageTotal 150, target 50, roundCount 2 gives 15000 / 100 =
			// 150, then 1500.
			game.tickDelta += (game.damageTotal * 100) / (game.player.target * game.roundCount) * 10;
		}
		int ability = game.powerA + game.scoreG + game.scoreH;
		int actions = 0;
		if (ability > 0) {
			if (game.gameMode != 3) {
				game.tickDelta += (game.penalties + game.misses) * 5;
				game.tickDelta += game.hitsTaken * 100;
			} else {
				game.bonusF += (game.penalties + game.misses) * 5;
				game.bonusF += game.hitsTaken * 100;
			}
			// actions is the percent of penalties, misses and hitsTaken against ability; 5 against
			// an ability of 4 gives 125, which reaches the 100 threshold below.
			actions = ((game.penalties + game.misses) + game.hitsTaken) * 100 / ability;
		}
		if (game.gameMode == 2 || game.gameMode == 0) {
			game.tickDelta += actions * 10;
			// Distance counts in steps of 12: a distance of 30 adds 2 * 10 = 20.
			game.tickDelta += (game.distance / 12) * 10;
		} else {
			if (game.gameMode == 3) {
				game.bonusF += actions * 10;
				game.bonusF += game.roundB;
			}
		}
		// These bonuses always add to elapsedTicks but reach totalScore only in mode 2.
		if (actions >= 100
				&& (game.gameMode == 2 || game.gameMode == 0)) {
			setFlag(4096L);
			game.elapsedTicks += 2000;
			if (game.gameMode == 2) {
				game.totalScore += 2000;
			}
			game.hud.playEffect(99, 0);
		}
		if (game.actionTaken) {
			if (setFlag(512L)) {
				game.hud.playEffect(96, 0);
			}
			game.elapsedTicks += 500;
			if (game.gameMode == 2) {
				game.totalScore += 500;
			}
		}
		if (game.turnOver) {
			setFlag(2048L);
			game.elapsedTicks += 1000;
			if (game.gameMode == 2) {
				game.totalScore += 1000;
			}
			game.hud.playEffect(98, 0);
		}
		// updateMotion sets firstRun only when the target was reached at comboCount 1, so this
		// bonus needs the target reached on both the first and second combo.
		if (game.player.progress >= game.player.target
				&& game.firstRun
				&& PillowGameScreen.comboCount == 2
				&& (game.gameMode == 2 || game.gameMode == 0)) {
			setFlag(1024L);
			game.elapsedTicks += 2000;
			if (game.gameMode == 2) {
				game.totalScore += 2000;
			}
			game.hud.playEffect(97, 0);
		}
		if (game.gameMode == 2) {
			// A negative count is treated as zero before counting this one; a count of 5 to 9
			// awards flagLimit, 10 or more awards flag 16384.
			if (game.missCount < 0) {
				game.missCount = 0;
			}
			game.missCount++;
			if (game.missCount < 10) {
				if (game.missCount >= 5 && setFlag(Menu.flagLimit)) {
					game.hud.playEffect(100, 0);
				}
			} else if (setFlag(16384L)) {
				game.hud.playEffect(58, 0);
				game.hud.playEffect(101, 0);
			}
		} else if (game.gameMode == 0) {
			if (game.missStreak < 0) {
				game.missStreak = 0;
			}
			game.missStreak++;
		}
		// hintIndex keeps the highest missCount reached.
		if (game.missCount > game.hintIndex) {
			game.hintIndex = game.missCount;
		}
	}

	public static void updateMissions() {
		int next;
		if (game.gameMode == 2 && PillowGameScreen.lastAction == 0) {
			// Looks one level ahead, matching the tier advanceLevel computes after it increments
			// currentLevel, so this must run before advanceLevel for the same round.
			int tier = tierForScore(currentLevel + 1);
			if (tier != currentTier) {
				switch (tier) {
					case 1:
						if (setFlag(1L)) {
							resetLevel();
							game.hud.playEffect(87, 0);
						}
						if (game.comboStreak == 0) {
							setFlag(16L);
							game.hud.playEffect(91, 0);
							game.totalScore = game.totalScore + 5000;
						}
						break;
					case 2:
						if (setFlag(2L)) {
							openHelp();
							game.hud.playEffect(88, 0);
						}
						if (game.comboStreak == 0) {
							setFlag(32L);
							game.hud.playEffect(92, 0);
							game.totalScore = game.totalScore + 10000;
						}
						break;
					case 3:
						if (setFlag(4L)) {
							openSettings();
							game.hud.playEffect(89, 0);
						}
						if (game.comboStreak == 0) {
							setFlag(64L);
							game.hud.playEffect(93, 0);
							game.totalScore = game.totalScore + 20000;
						}
						break;
					case 4:
					// Tier 99 gets the same rewards as tier 4.
					case 99:
						if (setFlag(8L)) {
							game.hud.playEffect(90, 0);
							game.totalScore += 30000;
						}
						if (game.comboStreak == 0) {
							setFlag(128L);
							game.hud.playEffect(94, 0);
							game.totalScore += 50000;
						}
						if (game.difficultyLevel == 0) {
							setFlag(256L);
							game.hud.playEffect(95, 0);
							game.totalScore = game.totalScore + 100000;
						}
						break;
				}
			}
			if (game.totalScore > 50000 && setFlag(32768L)) {
				game.hud.playEffect(55, 0);
				game.hud.playEffect(103, 0);
			}
		}
		if (game.gameMode == 3) {
			if (PillowGameScreen.lastAction == 0) {
				next = 24;
			} else {
				if (game.roundA >= 10) {
					setFlag(Menu.flagMaster);
					game.hud.playEffect(112, 0);
				}
				next = 15;
			}
		} else if (game.gameMode == 6
				|| game.gameMode == 7) {
			next = 103;
			PillowGameScreen.setFontSet(0, 8);
			game.wrapTextToWidth(PillowGameScreen.textTable[PillowGameScreen.lastAction == 0 ? 284 : 285], PillowGameScreen.panelWidth);
			game.stepCounter = 0;
		} else if (game.gameMode == 8) {
			next = 103;
			PillowGameScreen.setFontSet(0, 8);
			game.wrapTextToWidth(PillowGameScreen.textTable[286], PillowGameScreen.panelWidth);
			game.stepCounter = 0;
		} else {
			next = 15;
			if (game.gameMode == 5 && game.isFinished && PillowGameScreen.lastDirection == 0) {
				setFlag(33554432L);
				game.hud.playEffect(113, 0);
				game.totalScore += 2000;
			}
		}
		game.gotoStateDefault(next);
	}

	private static void drawResultPanel(Graphics g, int page) {
		int color;
		// Tiers other than 1 and 3 use the default color.
		switch (tierForScore(PillowGameScreen.selectedLevel)) {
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
		int titleY = -30 + PillowGameScreen.instance.stageTicks * 8;
		if (titleY > 16) {
			titleY = 16;
		}
		game.drawTitleBar(g, titleY, 15);
		int textY = titleY + 1;
		PillowGameScreen.setFontSet(0, 8);
		if (page == 0) {
			game.drawTextAt(g, 37, PillowGameScreen.centerX, textY, 17);
		} else if (page == 1) {
			game.drawTextAt(g, 39, PillowGameScreen.centerX, textY, 17);
		} else if (page == 2) {
			game.drawTextAt(g, 40, PillowGameScreen.centerX, textY, 17);
		}
		game.hud.drawList(g, PillowGameScreen.centerX + 40, page == 0 ? 80 : 60, 85, false);
		// Footer image slides in from the left and stops at x = 0
		int footerX = -60 + game.stageTicks * 8;
		if (footerX > 0) {
			footerX = 0;
		}
		PillowGameScreen.drawImageOrDot(g, Menu.images[71], footerX, 246, 36);
		// Page 1 ends with the item details; page 2 ends here too, since only page 0 draws the
		// score and tier rows.
		if (page == 1) {
			game.drawItemDetails(g, game.hud.selectedIndex);
			return;
		}
		if (page == 0) {
			int rowHeight = PillowGameScreen.lineHeight * 2;
			int rowWidth = PillowGameScreen.screenWidth + 2;
			fillPanel(g, -1, 250, rowWidth, rowHeight, 0);
			drawLevelGauge(g, -1, 250, rowWidth, rowHeight, rowWidth >> 1, PillowGameScreen.instance.stageTicks);
			PillowGameScreen.drawText(g, PillowGameScreen.textTable[169], 5, 250, 20);
			int scoreDigits = PillowGameScreen.countDigits(PillowGameScreen.instance.totalScore);
			PillowGameScreen.formatNumber(game.nameBuffer, 0, game.totalScore, scoreDigits, true);
			game.drawChars(g, game.nameBuffer, scoreDigits, PillowGameScreen.screenWidth - 5, 250, 24);
			int rowY = 250 + PillowGameScreen.lineHeight;
			PillowGameScreen.drawText(g, PillowGameScreen.textTable[46 + currentTier], 5, rowY, 20);
			// "<opponent>-<retries>"
			int levelDigits = PillowGameScreen.countDigits(PillowGameScreen.instance.opponentIndex);
			PillowGameScreen.formatNumber(game.nameBuffer, 0, game.opponentIndex, levelDigits, true);
			// The buffer holds the opponent digits, a '-', then the retry digits, so the length
			// drawn is levelDigits + 1 + retryDigits; opponent 12 with 3 retries gives "12-3", 4
			// chars.
			game.nameBuffer[levelDigits] = '-';
			int retryDigits = PillowGameScreen.countDigits(game.difficultyLevel);
			char[] buffer = game.nameBuffer;
			int retryStart = levelDigits + 1;
			PillowGameScreen.formatNumber(buffer, retryStart, game.difficultyLevel, retryDigits, false);
			game.drawChars(g, game.nameBuffer, retryStart + retryDigits, PillowGameScreen.screenWidth - 5, rowY, 24);
		}
	}

}
