package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws the battle HUD: the health and power bars, the status line with the position scale
// and the scrolling sprite row.
public final class BattleHud {
    public static final int[] layoutB;

    // Colour table; row 2 colours the ticks of the position scale.
    public static final int[][] palette;

    private static boolean inMenu;

    private static boolean bobDirectionDown;

    private static int counter;

    private static int bonusScore;

    private static int bobOffset;

    private static int bobPeriod;

    public static boolean inputEnabled;

    public static boolean dirty;

    public static int bobTimer;

    public static boolean focused;

    public static int markerX;

    public static boolean animating;

    public static int scrollPeriod;

    public static PillowGameScreen game;

    public static boolean leftLagActive;

    public static int cellSize;

    public static boolean rightLagActive;

    public static int activeCount;

    // Frame indices (offset by 43 in the frame table) of the sprites in the scrolling row
    public static int[] chosenIds;

    public static int[] flipStates;

    public static final void drawHealthBars(Graphics graphics, Menu[] ds) {
        // Health becomes a percentage and then a length out of 81 pixels: 37 of 50 gives 74%, and
        // 74 * 81 / 100 is 59 pixels. maxHealth must not be zero or this throws
        // ArithmeticException.
        int leftHealth = (100 * ds[0].health) / ds[0].maxHealth;
        // Power is scaled to an 84-pixel bar: a power of 50 gives 4200, and 4200 / 100 is 42
        // pixels.
        int leftPower = ds[0].power * 84;
        int rightPower = ds[1].power * 84;
        int rightHealth = (100 * ds[1].health) / ds[1].maxHealth;
        int leftHealthLen = leftHealth * 81 / 100;
        int rightPowerLen = rightPower / 100;
        int leftPowerLen = leftPower / 100;
        int rightHealthLen = rightHealth * 81 / 100;
        // Any health above zero keeps at least one pixel: 1% gives 81 / 100, which is 0, so it is
        // raised to 1.
        if (leftHealthLen == 0 && leftHealth > 0)
            leftHealthLen = 1;
        if (rightHealthLen == 0 && rightHealth > 0)
            rightHealthLen = 1;
        if (animating && Menu.images[66] != null) {
            graphics.setClip(0, 0, 26, 36);
            graphics.drawImage(Menu.images[66], 0, 0, 0);
            // The image is a strip of 26-pixel cells. The left clip shows cell 0; shifting the
            // image left by 26 * (tier + 1) puts cell tier + 1 in the right clip.
            int tierX = 26 * (PillowGameScreen.getOpponentTier() + 1);
            graphics.setClip(PillowGameScreen.screenWidth - 26, 0, 26, 36);
            graphics.drawImage(Menu.images[66], PillowGameScreen.screenWidth - 26 - tierX, 0, 0);
            // Both bars start 12 pixels either side of the centre. The outlines slant so the far
            // ends meet the lower rows further out.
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
        // Left health bar. Only the clip region changes: x from barEnd - 81 to barEnd, y from 17
        // to 24.
        if (animating || inputEnabled) {
            int barEnd = (PillowGameScreen.screenWidth >> 1) - 12;
            int barStart = barEnd - 83;
            int lineX = (barStart + 2);
            graphics.setClip(barStart + 2, 17, 82, 8);
            graphics.setColor(0);
            // The background is cleared in black, row by row, from y 24 up to 18. The start moves
            // right by one pixel on rows 2, 4 and 6, giving the 3-pixel slant of the left end.
            for (int row = 0; row < 7; row++) {
                if (row > 0 && row % 2 == 0)
                    lineX++;
                graphics.drawLine(lineX, 24 - row, barEnd, 24 - row);
            }

            // Bands are drawn lightest first, each starting nearer the bar's left end, so later,
            // darker bands overwrite earlier ones. Band 0 is a fixed 25-pixel highlight starting
            // 75% along the filled length.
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
                if (bandX <= barEnd) {
                    for (int row = 0; row < 7; row++) {
                        // Each band shifts right on the same rows as the background so it follows
                        // the slant. A row whose start has passed barEnd ends the band.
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
                        // While health is above zero, each line also starts one pixel to the left.
                        // Anything past barEnd is cut off by the clip.
                        graphics.drawLine(leftHealth > 0 ? bandX - 1 : bandX, 24 - row, bandX + len + 1, 24 - row);
                    }

                }
            }

        }
        // Right health bar, a mirror of the left one: positions step leftwards and band lengths
        // are negative.
        if (animating || dirty) {
            int center = PillowGameScreen.screenWidth >> 1;
            int barStart = (center + 12);
            graphics.setClip(barStart, 17, 82, 8);
            graphics.setColor(0);
            int lineX = (barStart + 83) - 2;
            for (int row = 0; row < 7; row++) {
                if (row > 0 && row % 2 == 0)
                    lineX--;
                // This line runs from the right bar across to the left bar's end; the clip limits
                // it to the right bar.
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
        // Power bars use rows 29 up to 26 and a 5-pixel clip. The slant shifts one pixel on odd
        // rows.
        if (animating || leftLagActive) {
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
                                // Never reached, since band is 0 to 3. Without it, Java rejects
                                // the later use of endX as not definitely assigned.
                                continue;

                            case 0:
                                // Band 0 is a fixed 19-pixel highlight.
                                endX = bandX + 19;
                                break;

                            case 1:
                                if (row == 0 || row == 3) {
                                    endX = bandX + 50 * leftPowerLen / 100 + 1;
                                } else if (row == 1) {
                                    // On row 1 the line starts a pixel early and ends a pixel
                                    // short.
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
        if (animating || rightLagActive) {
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
        // frameTable rows hold the source x and y within the sheet, then width and height. The
        // timer frame is centred at y 4.
        int frameX = (PillowGameScreen.screenWidth >> 1) - (PillowGameScreen.frameTable[36][2] >> 1);
        graphics.setClip(frameX, 4, PillowGameScreen.frameTable[36][2], PillowGameScreen.frameTable[36][3]);
        graphics.drawImage(Menu.images[62], frameX - PillowGameScreen.frameTable[36][0], 4 - PillowGameScreen.frameTable[36][1], 0);
        // A timeLimit of 600 shows 50. Modes 1 and 3, or a negative value, show 0.
        int timeLeft = PillowGameScreen.timeLimit / 12;
        if (timeLeft < 0 || game.gameMode == 3 || game.gameMode == 1)
            timeLeft = 0;
        drawNumber(graphics, timeLeft, 13);
        if (animating) {
            int center = PillowGameScreen.halfWidth;
            int spriteY = 17 - PillowGameScreen.frameTable[37][3];
            PillowGameScreen.drawSpriteFromShorts(graphics, Menu.images[62], center - 12 - 80, spriteY, PillowGameScreen.frameTable[37], 0);
            int rightSpriteX = center + 12 + 80 - PillowGameScreen.frameTable[38][2];
            spriteY = (17 - PillowGameScreen.frameTable[38][3]);
            PillowGameScreen.drawSpriteFromShorts(graphics, Menu.images[62], rightSpriteX, spriteY, PillowGameScreen.frameTable[38], 0);
        }
        // The gauge is also drawn whenever the left side's charge is at least 100, even if no
        // other flag is set.
        if (animating || focused || ds[0].charge >= 100)
            drawSegmentGauge(graphics, ds);
        if (animating && game.gameMode != 3) {
            int outerY = 17 - PillowGameScreen.frameTable[40][3];
            // The low nibble of comboCount counts the left side's wins and the high nibble the
            // right side's. One marker is drawn for 1, a second for 2 or more: 0x21 gives one left
            // marker and two right ones.
            if ((PillowGameScreen.comboCount & 0xf) > 0)
                PillowGameScreen.drawSpriteFromShorts(graphics, Menu.images[62], PillowGameScreen.halfWidth - 86, outerY, PillowGameScreen.frameTable[40], 20);
            if ((PillowGameScreen.comboCount & 0xf0) > 15)
                PillowGameScreen.drawSpriteFromShorts(graphics, Menu.images[62], PillowGameScreen.halfWidth + (86 - PillowGameScreen.frameTable[42][2]), outerY, PillowGameScreen.frameTable[42], 20);
            int innerY = 17 - PillowGameScreen.frameTable[39][3];
            if ((PillowGameScreen.comboCount & 0xf) > 1)
                PillowGameScreen.drawSpriteFromShorts(graphics, Menu.images[62], PillowGameScreen.halfWidth - 92, innerY, PillowGameScreen.frameTable[39], 20);
            if ((PillowGameScreen.comboCount & 0xf0) > 31)
                PillowGameScreen.drawSpriteFromShorts(graphics, Menu.images[62], PillowGameScreen.halfWidth + (92 - PillowGameScreen.frameTable[41][2]), innerY, PillowGameScreen.frameTable[41], 20);
        }
        if (animating && game.nextState != 17 && game.nextState != 7)
            PillowGameScreen.drawSoftKeys(graphics, -1, 0);
    }
    /**
     * Redraws the whole status band at once: both meters, the header cells, the timer, the
     * position scale and the gauge. maxScore on each side must not be zero.
     */
    public static final void drawBattleStatus(Graphics graphics, Menu[] ds) {
        int leftScore = (ds[0].score * 100) / ds[0].maxScore;
        int rightScore = (ds[1].score * 100) / ds[1].maxScore;
        graphics.setColor(0);
        graphics.drawLine(PillowGameScreen.halfWidth + 12 + 85, 31, PillowGameScreen.halfWidth - 12 - 85, 31);
        // Blacks out both bars together, from halfWidth - 97 for 194 pixels.
        graphics.fillRect(PillowGameScreen.halfWidth - 12 - 85, 17, 194, 13);
        drawDirectionIndicator(graphics, true, leftScore);
        drawDirectionIndicator(graphics, false, rightScore);
        // Image 66 is loaded on first use. Any exception while drawing the header cells is dropped
        // so the rest of the status still draws.
        if (Menu.images[66] == null)
            Menu.loadImage(66);
        try {
            graphics.setClip(0, 0, 26, 36);
            graphics.drawImage(Menu.images[66], 0, 0, 0);
            int tierX = 26 * (PillowGameScreen.getOpponentTier() + 1);
            graphics.setClip(PillowGameScreen.screenWidth - 26, 0, 26, 36);
            graphics.drawImage(Menu.images[66], PillowGameScreen.screenWidth - 26 - tierX, 0, 0);
        } catch (Exception exception) {
        }
        int frameX = (PillowGameScreen.screenWidth >> 1) - (PillowGameScreen.frameTable[36][2] >> 1);
        graphics.setClip(frameX, 4, PillowGameScreen.frameTable[36][2], PillowGameScreen.frameTable[36][3]);
        graphics.drawImage(Menu.images[62], frameX - PillowGameScreen.frameTable[36][0], 4 - PillowGameScreen.frameTable[36][1], 0);
        if (PillowGameScreen.instance.gameMode != 1) {
            int timeLeft = PillowGameScreen.timeLimit / 12;
            if (timeLeft < 0)
                timeLeft = 0;
            drawNumber(graphics, timeLeft, 13);
        }
        int center = PillowGameScreen.halfWidth;
        int colorIndex = 2;
        // Two pairs of ticks on the position scale, 60 and 30 pixels from the centre
        for (int tickX = 90, tick = 0; tick < 2; tick++) {
            graphics.setColor(palette[2][colorIndex--]);
            graphics.drawLine(center + (tickX -= 30), 38, center + tickX, 42);
            graphics.drawLine(center - tickX, 38, center - tickX, 42);
            graphics.drawLine(center - tickX, 40, center + tickX, 40);
        }

        // The white centre tick goes last so it stays on top of the crossbars.
        graphics.setColor(0xffffff);
        graphics.drawLine(center, 38, center, 42);
        // Each step of Menu.collected moves the target 30 pixels: ±1 lands on the inner ticks, ±2
        // on the outer ones. The marker moves toward it by one pixel per call.
        int targetX = center + 30 * Menu.collected;
        if (markerX < targetX)
            markerX++;
        else if (markerX > targetX)
            markerX--;
        graphics.setColor(0xff8da9);
        drawDigit(graphics, markerX, 40, 5 + bobOffset, counter);
        // counter advances by 3, wrapping below 360, once every cellSize + 1 calls.
        if (--bonusScore < 0) {
            bonusScore = cellSize;
            counter = (counter + 3) % 360;
        }
        // Every bobPeriod + 1 calls bobOffset steps by one. It falls to 0, then rises to 3, then
        // falls again, so the drawn size moves between 5 and 8.
        if (--bobTimer < 0) {
            bobTimer = bobPeriod;
            if (!bobDirectionDown) {
                if (--bobOffset == 0)
                    bobDirectionDown = true;
            } else if (++bobOffset == 3)
                bobDirectionDown = false;
        }
        drawSegmentGauge(graphics, ds);
        if (game.nextState != 7)
            PillowGameScreen.drawSoftKeys(graphics, -1, 0);
    }
    /**
     * Draws the row of sprites that scrolls with scrollOffset plus the player's distance, and the
     * dark strip below it. With previousState 2 an extra panel is drawn first.
     */
    public static void drawScrollingSprites(Graphics graphics) {
        PillowGameScreen.clipToScreen(graphics);
        if (PillowGameScreen.previousState == 2) {
            Image image = Menu.getImage(64);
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
        Image image = Menu.getImage(60);
        // scrollPeriod must not be zero. Java's % keeps the sign, so the result is moved to the
        // range -scrollPeriod + 1 to 0 and the row always starts at or left of the screen edge.
        // For example, 130 with a period of 100 gives 30, then -70.
        int x = (PillowGameScreen.scrollOffset + game.player.distance) % scrollPeriod;
        while (x > 0)
            x -= scrollPeriod;
        int index = 0;
        // Sprites are placed edge to edge by width, cycling through the first activeCount entries
        // of chosenIds. Every width must be positive, or this loop never ends. activeCount must be
        // at least 1 and no more than the array lengths.
        while (x < PillowGameScreen.screenWidth) {
            int itemId = chosenIds[index];
            short h = PillowGameScreen.frameTable[itemId + 43][3];
            short w = PillowGameScreen.frameTable[itemId + 43][2];
            int baseY = PillowGameScreen.screenHeight - h - 60;
            // A flip state of 0 lowers the sprite by 2 pixels.
            int flipOffset = (flipStates[index] == 0) ? 2 : 0;
            PillowGameScreen.drawSpriteFromShorts(graphics, image, x, baseY + flipOffset - 5, PillowGameScreen.frameTable[itemId + 43], 0);
            x += w;
            index++;
            if (index >= activeCount)
                index = 0;
        }

        // The strip covers y from screenHeight - 65 to screenHeight - 50. Sprite bottoms sit at
        // screenHeight - 65, or 2 pixels lower when lowered, so drawing the strip after the
        // sprites hides those 2 rows.
        PillowGameScreen.clipToScreen(graphics);
        graphics.setColor(0x301a11);
        graphics.fillRect(0, PillowGameScreen.screenHeight - 65, PillowGameScreen.screenWidth, 15);
    }
}
