package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleHud {
    public static final int[] lookupTable;
    public static final int[] bandColors;
    public static final int[][] palette;
    // Rounding offset added to 8.8 fixed-point coordinates.
    public static final int halfScale;
    public static final int[] dashPattern;
    private static boolean inMenu;
    private static int blinkPhase;
    private static boolean blinkGrowing;
    public static String label;
    public static int hintCount;

    public static void drawSpinner(Graphics g, int cx, int cy, int radius, int angle) {
        // Line width is half the radius; radius 16 gives width 8, inner radius 8 and an 8x8 centre
        // square.
        int lineWidth = 4 * radius >> 3;
        int innerRadius = radius - lineWidth;
        // Normalises into 0..359 even for negative angles; -20 becomes 340.
        int startAngle = (angle % 360 + 360) % 360;
        g.setClip(cx - radius, cy - radius, radius * 2, radius * 2);
        g.fillRect(cx - innerRadius / 2, cy - innerRadius / 2, innerRadius, innerRadius);
        int petals = 0;
        int dotRadius = radius + (radius >> 4);

        // Five wedges 72 degrees apart cover the full circle, each spanning 60 degrees centred on
        // its angle; the caller's current colour is used.
        while (petals < 5) {
            petals++;
            // Trig results are divided by 100, so they are treated as scaled by 100.
            fillWedge(g, cx + radius * cosApprox(startAngle) / 100 - dotRadius, cy + radius * sinApprox(startAngle) / 100 - dotRadius, dotRadius * 2, startAngle - 30, 60);
            startAngle += 72;
        }
    }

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

    public static void drawBlinkArrows(Graphics g, int cx, int cy, int width, int tick, boolean up, boolean down) {
        int arrowSize = 5;
        // The phase moves one step per even tick and reverses at 0 and 3; it is static, so several
        // calls in one frame advance it several times.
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
            int belowY = cy + width + arrowSize;
            int tipY = belowY + arrowSize + blinkPhase + 1;
            int baseY = belowY + blinkPhase - 1;
            fillTriangle(g, cx, tipY, cx - arrowSize - 2, baseY, cx + arrowSize + 2, baseY);
        }

        // The fill is drawn after the wider fixed-colour outline so the outline shows only as a
        // border; the index 3 - blinkPhase needs bandColors to cover every phase.
        g.setColor(bandColors[3 - blinkPhase]);
        if (up) {
            fillTriangle(g, cx, cy - arrowSize - arrowSize - blinkPhase, cx - arrowSize, cy - arrowSize - blinkPhase, cx + arrowSize, cy - arrowSize - blinkPhase);
        }

        if (down) {
            int belowY = cy + width + arrowSize;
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

        for (int i = 0; i < 3; i++) {
            int next = (i + 1) % 3;
            int other = (i + 2) % 3;
            // The top == -1 and bottom == -1 guards make tied rows pick distinct roles; with all
            // three y equal, vertex 0 becomes top, 1 bottom and 2 middle, and nothing is drawn.
            if (points[i][1] <= points[next][1] && points[i][1] <= points[other][1] && top == -1) {
                top = i;
            } else if (points[i][1] >= points[next][1] && points[i][1] >= points[other][1] && bottom == -1) {
                bottom = i;
            } else {
                middle = i;
            }
        }

        PillowGameScreen.clipToScreen(g);
        int topToMiddle = points[top][1] - points[middle][1];
        int slopeUpper;
        if (topToMiddle != 0) {
            // Both differences are scaled by 256 before dividing; the result is added once per
            // scanline to the 8.8 x positions below.
            slopeUpper = fixedDivide(points[top][0] - points[middle][0] << 8, topToMiddle << 8);
        } else {
            slopeUpper = 0;
        }

        int topToBottom = points[top][1] - points[bottom][1];
        int slopeLong;
        if (topToBottom != 0) {
            slopeLong = fixedDivide(points[top][0] - points[bottom][0] << 8, topToBottom << 8);
        } else {
            slopeLong = 0;
        }

        int middleToBottom = points[middle][1] - points[bottom][1];
        int slopeLower;
        if (middleToBottom != 0) {
            slopeLower = fixedDivide(points[middle][0] - points[bottom][0] << 8, middleToBottom << 8);
        } else {
            slopeLower = 0;
        }

        int leftX = (points[top][0] << 8) + halfScale;
        int rightX;
        // A zero upper slope covers a flat top, where top and middle share a row and the second
        // edge must start at the middle vertex instead of the top one.
        if (slopeUpper == 0) {
            rightX = (points[middle][0] << 8) + halfScale;
        } else {
            rightX = leftX;
        }

        // The bottom row is excluded, so a triangle of zero height draws nothing; edges switch to
        // the lower slope once y reaches the middle vertex's row.
        for (int y = points[top][1]; y < points[bottom][1]; y++) {
            g.drawLine(leftX >> 8, y, rightX >> 8, y);
            leftX += slopeLong;
            rightX += y >= points[middle][1] ? slopeLower : slopeUpper;
        }
    }

    public static void drawColorBands(Graphics g, int x, int y, int width, int height, int scrollX, int scrollY, int spacing, int paletteRow, int direction) {
        int stripeSize = width * 2;
        int scroll;
        // Directions 1 and 3 scroll horizontally, 0 and 2 vertically.
        if (direction != 0 && direction != 2) {
            scroll = scrollX;
        } else {
            scroll = scrollY;
        }
        // Whole spacings scrolled shift the colour sequence, so colours travel with the stripes
        // instead of resetting at each spacing; spacing must be nonzero.
        int shift = scroll / spacing % dashPattern.length;
        int count = 0;
        g.setClip(x, y, width + 1, height);
        switch (direction) {
            case 0: {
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

    private static void drawSegmentGauge(Graphics g, Menu[] items) {
        int gaugeY = PillowGameScreen.screenHeight - 35;
        // items must be non-empty; level is a percentage of a 70 px bar, so level 50 fills 35 px.
        int fillWidth = 70 * items[0].level / 100;
        // At 100 or more, colours rotate with stateTicks and spinners are drawn before and after
        // the segments.
        boolean animated = items[0].level >= 100;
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
        // The last band colour is left out of the segment cycle.
        int segments = bandColors.length - 1;
        if (animated) {
            drawSpinner(g, 89, gaugeY + 3, 16, -20);
        }

        int segment = segments - 1;
        g.setClip(20, gaugeY, fillWidth, 6);
        hintCount = PillowGameScreen.instance.stateTicks;
        while (segment >= 0) {
            if (animated) {
                colorIndex = (segment + hintCount) % segments;
            } else {
                colorIndex = segment;
            }
            g.setColor(bandColors[colorIndex]);
            fillWedge(g, segmentX + 1, bottomY - 18, 36, 0, 62);
            segment--;
            segmentX += 70 / segments;
        }

        // The black end wedge caps the fill, pulled back to the fill's edge when fewer segments
        // are visible.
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

    private static void drawDirectionIndicator(Graphics g, boolean leftSide, int percent) {
        int startX = PillowGameScreen.halfWidth;
        // percent 100 gives 81, which the segment loop again treats as a percentage of each
        // segment length.
        int barLength = percent * 81 / 100;
        int paletteRow;
        // Below 66 percent the bar uses palette row 3; each row needs at least three colours.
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
        // step mirrors all x offsets so the left bar grows leftward from the centre.
        if (leftSide) {
            step = -1;
        }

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
                // Shifting one pixel every two rows slants the fill to follow the outline's
                // slanted end.
                if (lineY > 0 && lineY % 2 == 0) {
                    lineX += step;
                }

                int lineLength;
                switch (lineY - 18) {
                    // The first and last rows extend 20 px further than the inner rows.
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
}
