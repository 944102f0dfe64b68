package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Static drawing helpers for the full-screen panels. Every method reads the shared game instance,
 * so it must be set before any draw call.
 */
public final class BattleHud{

   public static final int[] layoutB;
   public static final int[] fadeColorsB;
   public static final int[][] palette;
   public static final int[] dashPattern;
   public static final int[] layoutJ;
   private static boolean inMenu;
   public static String playerName;
   public static char[] statusText;
   public static String label;
   public static char[] defaultName;
   public static int menuState;
   public static boolean canContinue;
   public static PillowGameScreen game;
   public static Menu highScores;
   public static int counter2;
   public static boolean cursorVisible;
   public static int holdTicks;
   public static int inputType;

/**
 * Results panel that animates in by stateTicks. The title slides down, then bands and rows appear
 * at staggered tick thresholds.
 */
public static void drawStatsPanel(Graphics graphics)
{
    PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
    graphics.setColor(0xd8ecff);
    drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, game.stateTicks);
    // The title slides in at 8 px per tick from -30 and stops at 16. Tick 5 gives 10; tick 6 would
    // give 18 and is clamped.
    int titleY = -30 + game.stateTicks * 8;
    if(titleY > 16)
        titleY = 16;
    PillowGameScreen.clipToScreen(graphics);
    game.drawSelectionBar(graphics, titleY, 15);
    PillowGameScreen.setFontSet(0, 8);
    char[][] texts = PillowGameScreen.textTable;
    // The title text depends on whether lastAction is nonzero, choosing entry 288 or 289.
    int titleIndex = PillowGameScreen.lastAction != 0 ? 288 : 289;
    int bandIndex = 0;
    PillowGameScreen.drawCenteredText(graphics, texts[titleIndex], PillowGameScreen.halfWidth, titleY + 1, 17);
    PillowGameScreen.setFontSet(0, 2);
    // Draws one background band per layoutJ entry. Each entry is a percentage of screenHeight, so
    // the rows scale with the screen.
    for(int length = layoutJ.length; bandIndex < length; bandIndex++)
    {
        // Each band starts 64 px higher than the one before and falls at 32 px per tick. Band 0
        // starts at -128 and reaches y=0 at tick 4.
        int bandY = -((bandIndex + 2) * 64) + game.stateTicks * 32;
        // The band position is capped at 81% of screenWidth, so bands stop falling there.
        if(bandY > PillowGameScreen.screenWidth * 81 / 100)
            bandY = PillowGameScreen.screenWidth * 81 / 100;
		drawHeaderBar(graphics, bandY, layoutJ[bandIndex] * PillowGameScreen.screenHeight / 100, 0, true);
	}

    int totalActions = game.powerA + game.scoreG + game.scoreH;
    int percent = 0;
    // The guard keeps percent at 0 when no actions were counted, avoiding a divide by zero.
    // Integer division truncates: 3 of 12 gives 25.
    if(totalActions > 0)
    {
        percent = (game.penalties + game.misses + game.hitsTaken) * 100 / totalActions;
    }
    // Rows appear two ticks apart from tick 17 to 29. Row 0 uses the lowest threshold, 16, so it
    // shows first even though it is drawn after rows 1 to 4.
    if(game.stateTicks > 18)
	game.drawThreeLabels(graphics, layoutJ[1] * PillowGameScreen.screenHeight / 100, PillowGameScreen.textTable[160], (new StringBuffer()).append("").append(percent).append("%").toString().toCharArray(), (new StringBuffer()).append("").append(percent * 10).toString().toCharArray());
    if(game.stateTicks > 20)
	game.drawThreeLabels(graphics, layoutJ[2] * PillowGameScreen.screenHeight / 100, PillowGameScreen.textTable[161], (new StringBuffer()).append("").append(game.penalties).toString().toCharArray(), (new StringBuffer()).append("").append(game.penalties * 5).toString().toCharArray());
    if(game.stateTicks > 22)
	game.drawThreeLabels(graphics, layoutJ[3] * PillowGameScreen.screenHeight / 100, PillowGameScreen.textTable[162], (new StringBuffer()).append("").append(game.misses).toString().toCharArray(), (new StringBuffer()).append("").append(game.misses * 5).toString().toCharArray());
    if(game.stateTicks > 24)
	game.drawThreeLabels(graphics, layoutJ[4] * PillowGameScreen.screenHeight / 100, PillowGameScreen.textTable[163], (new StringBuffer()).append("").append(game.hitsTaken).toString().toCharArray(), (new StringBuffer()).append("").append(game.hitsTaken * 100).toString().toCharArray());
    if(game.stateTicks > 16)
	game.drawThreeLabels(graphics, layoutJ[0] * PillowGameScreen.screenHeight / 100, PillowGameScreen.textTable[159], (new StringBuffer()).append("").append(game.roundA).toString().toCharArray(), (new StringBuffer()).append("").append(game.roundB).toString().toCharArray());
    // Both round rows are hidden in gameMode 5.
    if(game.stateTicks > 24 && game.gameMode != 5)
    {
    	int roundsAverage = 0;
    	if(game.roundA > 0)
        {
    		// The divisor 12*(roundA+1) is at least 24 here. For example, roundD 720 with roundA 4
    		// gives 720/60 = 12. The result stays 0 while roundA is 0.
    		roundsAverage = game.roundD / (12 * (game.roundA + 1));
        }
    	game.drawThreeLabels(graphics, layoutJ[5] * PillowGameScreen.screenHeight / 100, PillowGameScreen.textTable[307], null, (new StringBuffer()).append("").append(roundsAverage).toString().toCharArray());
    }
    if(game.stateTicks > 26 && game.gameMode != 5)
    {
    	// Integer division, so a pendingAction below 12 shows 0.
    	int roundsTotal = game.pendingAction / 12;
	game.drawThreeLabels(graphics, layoutJ[6] * PillowGameScreen.screenHeight / 100, PillowGameScreen.textTable[306], null, (new StringBuffer()).append("").append(roundsTotal).toString().toCharArray());
    }
    // The leading space in this value is kept as part of the drawn text.
    if(game.stateTicks > 28)
	game.drawThreeLabels(graphics, layoutJ[7] * PillowGameScreen.screenHeight / 100, PillowGameScreen.textTable[168], null, (new StringBuffer()).append(" ").append(game.bonusF).toString().toCharArray());
}

/**
 * Draws only the animated background and sliding title used by drawStatsPanel, without any rows.
 */
public static void drawHeaderPanel(Graphics graphics)
{
    PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
    graphics.setColor(0xd8ecff);
    drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, game.stateTicks);
    int titleY = -30 + game.stateTicks * 8;
    if(titleY > 16)
        titleY = 16;
    PillowGameScreen.clipToScreen(graphics);
    game.drawSelectionBar(graphics, titleY, 15);
    PillowGameScreen.setFontSet(0, 8);
    char[][] texts = PillowGameScreen.textTable;
    int titleIndex = PillowGameScreen.lastAction != 0 ? 288 : 289;
    PillowGameScreen.drawCenteredText(graphics, texts[titleIndex], PillowGameScreen.halfWidth, titleY + 1, 17);
    PillowGameScreen.setFontSet(0, 2);
}

    /**
     * Ranking panel. Both blocks of wrapped lines reveal one line every 2 ticks.
     */
    public static void drawRankingPanel(Graphics graphics)
    {
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        graphics.setColor(0xd8ecff);
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, game.stateTicks);
        int titleY = -30 + game.stateTicks * 8;
        if(titleY > 16)
        {
            titleY = 16;
        }
        PillowGameScreen.clipToScreen(graphics);
        game.drawSelectionBar(graphics, titleY, 15);
        PillowGameScreen.setFontSet(0, 8);
        PillowGameScreen.drawCenteredText(graphics, PillowGameScreen.textTable[170], PillowGameScreen.halfWidth, titleY + 1, 17);
        if(game.stateTicks > 12)
        {
            PillowGameScreen.drawCenteredText(graphics, PillowGameScreen.textTable[171], PillowGameScreen.halfWidth, PillowGameScreen.screenHeight >> 2, 17);
        }
        if(game.stateTicks > 14)
        {
            // Text entries are grouped in threes per collected-bit count. A count of 2 selects
            // entry 181.
            int rowIndex = 175 + PillowGameScreen.countCollectedBits() * 3;
            PillowGameScreen.drawCenteredText(graphics, PillowGameScreen.textTable[rowIndex], PillowGameScreen.halfWidth, PillowGameScreen.halfHeight - (PillowGameScreen.halfHeight >> 2), 17);
        }
        // Entry 174 appears only after every line of block 0 has been revealed.
        if(game.stateTicks > 16 + game.lineCounts[0] * 2)
        {
            PillowGameScreen.drawCenteredText(graphics, PillowGameScreen.textTable[174], PillowGameScreen.halfWidth, (PillowGameScreen.screenHeight >> 1) + (PillowGameScreen.screenHeight >> 2) - (PillowGameScreen.screenHeight >> 4), 17);
        }
        PillowGameScreen.setFontSet(1, 2);
        if(game.stateTicks > 16)
        {
            int i = 0;
            int lineY = (PillowGameScreen.screenHeight >> 1) - (PillowGameScreen.screenHeight >> 4);
            // lineY advances even for lines not yet revealed, so every line keeps its final
            // position while the block fills in.
            for(; i < game.lineCounts[0]; i++)
            {
                if(game.stateTicks > 16 + i * 2)
                {
                    PillowGameScreen.drawCenteredText(graphics, game.wrappedLines[0][i], PillowGameScreen.halfWidth, lineY, 17);
                }
                lineY += 11;
            }
        }
        // Block 1 starts revealing only once block 0 is complete, continuing the same 2-tick
        // stagger.
        if(game.stateTicks > 18 + game.lineCounts[0] * 2)
        {
            int lineY = (PillowGameScreen.screenHeight >> 1) + (PillowGameScreen.screenHeight >> 2);
            for(int i = 0; i < game.lineCounts[1]; i++)
            {
                if(game.stateTicks > 18 + game.lineCounts[0] * 2 + i * 2)
                {
                    PillowGameScreen.drawCenteredText(graphics, game.wrappedLines[1][i], PillowGameScreen.halfWidth, lineY, 17);
                }
                lineY += 11;
            }
        }
    }

/**
 * Cases that return draw their own soft keys. Cases that break fall through to drawBottomKeys with
 * the screenState and screenArg they set. An unlisted state draws nothing.
 */
public static void drawScreen(Graphics graphics, int state)
{
    PillowGameScreen screen;
    int screenState;
    int screenArg;
    switch(state)
    {
    default:
        return;

    case 17:
        game.drawGameScene(graphics);
        int top = PillowGameScreen.screenHeight / 2;
        PillowGameScreen.setFontSet(1, 2);
        int width = PillowGameScreen.instance.lineWidths[0];
        int height = PillowGameScreen.instance.lineCounts[0] * PillowGameScreen.lineSpacing;
        // centerX is always replaced by halfWidth on the next line.
        int centerX = -1;
        if(centerX == -1)
            centerX = PillowGameScreen.halfWidth;
        if(top == -1)
            top = (PillowGameScreen.screenHeight - height) / 2;
        int left = centerX - width / 2;
        drawBox(graphics, left, top, width, height, 0);
        drawSpinnerArc(graphics, left, top, width, height, width >> 1, PillowGameScreen.instance.stateTicks);
        int k = 0;
        // top advances by lineHeight per line, while the box height above is computed from
        // lineSpacing.
        for(; k < PillowGameScreen.instance.lineCounts[0]; top += PillowGameScreen.lineHeight)
        {
            PillowGameScreen.drawCenteredText(graphics, PillowGameScreen.instance.wrappedLines[0][k], centerX + 3, top, 17);
            k++;
        }

        PillowGameScreen.drawSoftKeys(graphics, 1, -1);
        return;

    case 11:
        paintHud(graphics, 0);
        // slotFlags holds 4 entries per slot, and the fourth is checked here. A value of 1 hides
        // the left soft key, passed as -1.
        PillowGameScreen.drawSoftKeys(graphics, game.hud.slotFlags[game.hud.findSlot(game.hud.focused, game.hud.mode) * 4 + 3] == 1 ? -1 : 1, 2);
        return;

    case 12:
        paintHud(graphics, 1);
        PillowGameScreen.drawSoftKeys(graphics, game.hud.slotFlags[game.hud.findSlot(game.hud.focused, game.hud.mode) * 4 + 3] == 1 ? -1 : 1, 2);
        return;

    case 13:
        paintHud(graphics, 2);
        PillowGameScreen.drawSoftKeys(graphics, game.hud.slotFlags[game.hud.findSlot(game.hud.focused, game.hud.mode) * 4 + 3] == 1 ? -1 : 1, 2);
        return;

    case 14:
        game.drawResultsPanel(graphics);
        PillowGameScreen.drawSoftKeys(graphics, 1, 2);
        return;

    case 22:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        graphics.setColor(0xd8ecff);
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, game.stateTicks);
        int titleY = -30 + game.stateTicks * 8;
        if(titleY > 16)
            titleY = 16;
        PillowGameScreen.clipToScreen(graphics);
        game.drawSelectionBar(graphics, titleY, 15);
        PillowGameScreen.setFontSet(0, 8);
        PillowGameScreen.drawCenteredText(graphics, PillowGameScreen.textTable[170], PillowGameScreen.halfWidth, titleY + 1, 17);
        if(game.stateTicks > 14)
        {
            int startY = (PillowGameScreen.screenHeight >> 1) - (PillowGameScreen.screenHeight >> 4);
            for(int startIndex = 0; startIndex < game.lineCounts[0]; startIndex++)
            {
                if(game.stateTicks > 16 + startIndex * 2)
                    PillowGameScreen.drawCenteredText(graphics, game.wrappedLines[0][startIndex], PillowGameScreen.halfWidth, startY, 17);
                startY += 14;
            }

        }
        PillowGameScreen.drawSoftKeys(graphics, 1, -1);
        return;

    case 28:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        PillowGameScreen.setFontSet(0, 8);
        game.drawGlyphRow(graphics, PillowGameScreen.halfHeight, 1, 17);
        PillowGameScreen.clipToScreen(graphics);
        // An anchor of 17 is Graphics.TOP|HCENTER, so text hangs below y and is centred on x. 20
        // is TOP|LEFT and 24 is TOP|RIGHT.
        PillowGameScreen.drawSoftKeys(graphics, 1, 2);
        return;

    case 104:
    case 106:
    case 108:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        graphics.setColor(0xd8ecff);
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, game.stateTicks);
        game.drawSelectionBar(graphics, 16, 15);
        PillowGameScreen.setFontSet(0, 8);
        PillowGameScreen.drawCenteredText(graphics, statusText, PillowGameScreen.halfWidth, 16, 17);
        game.drawGlyphRow(graphics, 1 * PillowGameScreen.screenHeight / 3, 0, 17);
        PillowGameScreen.drawSoftKeys(graphics, 1, 2);
        return;

    case 72:
        drawStatusBar(graphics, 2);
        return;

    case 76:
        drawStatusBar(graphics, -1);
        return;

    case 73:
    case 74:
        screenArg = -1;
        game.hud.drawPanelLabel(graphics, 70, PillowGameScreen.panelRightX);
        screen = game;
        screenState = 390;
        break;

    case 102:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        graphics.setColor(0xd8ecff);
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, game.stateTicks);
        game.drawSelectionBar(graphics, 16, 15);
        PillowGameScreen.setFontSet(0, 8);
        PillowGameScreen.drawCenteredText(graphics, PillowGameScreen.textTable[358], PillowGameScreen.halfWidth, 16, 17);
        if(game.stateTicks > 12)
            game.drawGlyphRow(graphics, 51, 0, 17);
        // The right soft key is offered only when canContinue is set in gameMode 8.
        if(canContinue && game.gameMode == 8)
            PillowGameScreen.drawSoftKeys(graphics, 1, 2);
        else
            PillowGameScreen.drawSoftKeys(graphics, 1, -1);
        return;

    case 101:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        graphics.setColor(0xd8ecff);
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, game.stateTicks);
        int j = -30 + game.stateTicks * 8;
        if(j > 16)
            j = 16;
        PillowGameScreen.clipToScreen(graphics);
        game.drawSelectionBar(graphics, j, 15);
        PillowGameScreen.setFontSet(0, 8);
        PillowGameScreen.drawCenteredText(graphics, PillowGameScreen.textTable[170], PillowGameScreen.halfWidth, j + 1, 17);
        if(game.stateTicks > 12)
            game.drawGlyphRow(graphics, j + 15 + 15 + 5, 0, 17);
        PillowGameScreen.drawSoftKeys(graphics, 1, game.stepCounter != 2 ? 2 : -1);
        return;

    case 103:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        game.drawSelectionBar(graphics, 16, 15);
        PillowGameScreen.setFontSet(0, 8);
        PillowGameScreen.drawCenteredText(graphics, PillowGameScreen.textTable[279], PillowGameScreen.halfWidth, 16, 17);
        game.drawGlyphRow(graphics, 1 * PillowGameScreen.screenHeight / 3, 0, 17);
        PillowGameScreen.drawSoftKeys(graphics, 1, -1);
        return;

    case 70:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        game.drawSelectionBar(graphics, 16, 15);
        PillowGameScreen.setFontSet(0, 2);
        PillowGameScreen.drawCenteredText(graphics, PillowGameScreen.textTable[325], PillowGameScreen.halfWidth, 16, 17);
        graphics.setColor(0xd8ecff);
        // The spinner is frozen at a fixed phase of -20 instead of following stateTicks.
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, -20);
        PillowGameScreen.setFontSet(0, 8);
        game.drawGlyphRow(graphics, PillowGameScreen.screenHeight / 2 - 10, 0, 17);
        return;

    case 71:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        game.drawSelectionBar(graphics, 16, 15);
        PillowGameScreen.setFontSet(0, 2);
        PillowGameScreen.drawCenteredText(graphics, PillowGameScreen.textTable[325], PillowGameScreen.halfWidth, 16, 17);
        graphics.setColor(220080);
        // Four concentric spinners at radii 60, 50, 40 and 30 alternate colour and direction. The
        // negated values rotate the opposite way at the same 2 units per tick.
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 60, game.stateTicks << 1);
        graphics.setColor(17799);
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 50, -game.stateTicks << 1);
        graphics.setColor(220080);
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 40, game.stateTicks << 1);
        graphics.setColor(17799);
        drawSpinner(graphics, PillowGameScreen.halfWidth, PillowGameScreen.halfHeight, 30, -game.stateTicks << 1);
        screen = game;
        screenState = -1;
        screenArg = 389;
        break;

    case 77:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        game.drawSelectionBar(graphics, 16, 15);
        PillowGameScreen.setFontSet(0, 8);
        PillowGameScreen.drawCenteredText(graphics, PillowGameScreen.textTable[317], PillowGameScreen.halfWidth, 16, 17);
        // With holdTicks at 0 the default name is shown and the letter strip below is drawn.
        boolean useDefault = holdTicks == 0;
        PillowGameScreen.setFontSet(1, 2);
        PillowGameScreen.drawCenteredText(graphics, PillowGameScreen.textTable[318], PillowGameScreen.halfWidth, 80, 17);
        char nameChars[] = useDefault ? defaultName : playerName.toCharArray();
        drawText(graphics, useDefault, 15, nameChars, (PillowGameScreen.screenWidth - 120) / 2, 100, 120, PillowGameScreen.lineHeight);
        if(useDefault)
        {
            int letterY = PillowGameScreen.screenHeight - 35;
            // Adding 32 turns 'A' to 'C' into 'a' to 'c', so the strip switches case as
            // cursorVisible toggles.
            int letterOffset = cursorVisible ? 0 : 32;
            int letterX = 2;
            for(int i = 0; i < 3; i++)
                letterX += PillowGameScreen.drawGlyph(graphics, (char)(65 + i + letterOffset), letterX, letterY, 0) + 2;

        }
        if(inputType == 2)
        {
            PillowGameScreen.setFontSet(1, 2);
            PillowGameScreen.drawCenteredText(graphics, PillowGameScreen.textTable[319], PillowGameScreen.halfWidth, 120, 17);
            char labelChars[] = useDefault ? label.toCharArray() : defaultName;
            // The second field uses the opposite highlight flag to the name field, so exactly one
            // of the two is marked.
            drawText(graphics, !useDefault, 10, labelChars, (PillowGameScreen.screenWidth - 80) / 2, 140, 80, PillowGameScreen.lineHeight);
        }
        PillowGameScreen.setFontSet(1, 2);
        int rowY = PillowGameScreen.screenHeight * 8 / 10;
        // The extra glyph row is stacked first only for inputType 2. rowY then moves down by the
        // rendered line count of each row so the rows do not overlap.
        if(inputType == 2)
        {
            game.drawGlyphRow(graphics, rowY, 1, 17);
            rowY += game.lineCounts[1] * PillowGameScreen.lineHeight;
        }
        game.drawGlyphRow(graphics, rowY, 0, 17);
        rowY += game.lineCounts[0] * PillowGameScreen.lineHeight;
        game.drawGlyphRow(graphics, rowY, 2, 17);
        screen = game;
        screenState = 390;
        screenArg = 389;
        break;

    case 79:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        game.drawSelectionBar(graphics, 16, 15);
        PillowGameScreen.setFontSet(0, 8);
        PillowGameScreen.drawCenteredText(graphics, statusText, PillowGameScreen.halfWidth, 16, 17);
        int y = 16 + PillowGameScreen.lineHeight * 3;
        PillowGameScreen.setFontSet(1, 2);
        // The table shows at most 5 entries even if entryCount is larger.
        if(menuState == 2 && highScores != null)
        {
            // Scores are left-anchored 5 px from the left edge, names are centred, and extras are
            // right-anchored 5 px from the right edge.
            int x = PillowGameScreen.screenWidth - 5;
            int x2 = PillowGameScreen.halfWidth;
            int i = 0;
            while(i < highScores.entryCount && i < 5)
            {
                PillowGameScreen.drawCenteredText(graphics, (new StringBuffer()).append("").append(highScores.scores[i]).toString().toCharArray(), 5, y, 20);
                PillowGameScreen.drawCenteredText(graphics, highScores.names[i].toCharArray(), x2, y, 17);
                PillowGameScreen.drawCenteredText(graphics, (new StringBuffer()).append("").append(highScores.extras[i]).toString().toCharArray(), x, y, 24);
                i++;
                y += PillowGameScreen.lineHeight;
            }
            game.drawGlyphRow(graphics, y, 1, 17);
        } else
        {
            int statusState = 1;
            int x2 = PillowGameScreen.halfWidth;
            for(int i = 0; i < PillowGameScreen.textLineTotal; i++)
            {
                // When textStyles is null, no lines are drawn and y does not advance.
                if(PillowGameScreen.textStyles != null)
                {
                    // a non-zero style byte switches font and horizontal anchor for this line onwards
                    byte style = PillowGameScreen.textStyles[i];
                    if(style != 0)
                    {
                        int fontMode = PillowGameScreen.getStyleFontMode(style);
                        int font = PillowGameScreen.getStyleFont(style);
                        if(font != -1 || fontMode != -1)
                            PillowGameScreen.setFontSet(font, fontMode);
                        int anchor = PillowGameScreen.getStyleAnchor(style);
                        if(anchor != -1)
                        {
                            // The anchor and font chosen by a style byte persist for all following
                            // lines until another nonzero style changes them.
                            statusState = anchor;
                            x2 = PillowGameScreen.getLimitForMode(anchor);
                        }
                    }
                    // The TOP flag (16) is combined with the current horizontal anchor.
                    PillowGameScreen.drawCenteredText(graphics, PillowGameScreen.menuLabels[i], x2, y, 16 | statusState);
                    y += PillowGameScreen.lineHeight;
                }
            }
        }
        screen = game;
        // The bottom-key state 391 is used only when menuState is 1. Otherwise -1 is passed.
        screenState = menuState != 1 ? -1 : 391;
        screenArg = 389;
        break;

    case 27:
        PillowGameScreen.fillScreen(graphics, 0xa0d0ff);
        game.drawSelectionBar(graphics, 16, 15);
        PillowGameScreen.drawCenteredText(graphics, PillowGameScreen.textTable[296], PillowGameScreen.halfWidth, 16, 17);
        game.drawGlyphRow(graphics, 1 * PillowGameScreen.screenHeight / 3, 0, 17);
        PillowGameScreen.drawSoftKeys(graphics, 1, game.stepCounter == 1 ? 2 : -1);
        return;
    }
    screen.drawBottomKeys(graphics, screenState, screenArg);
}

}
