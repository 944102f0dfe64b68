package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the handset maker's full-screen canvas adapter, which can't be had. It is a plain
 * MIDP Canvas that hands the host's key presses and releases on to KEYPRESSED and KEYRELEASED.
 * The host already gives the codes the game reads: digits 48-57, '*' 42, '#' 35, up -1, down -2,
 * left -3, right -4, fire -5 and the soft keys -6 and -7.
 */
public abstract class FullCn extends Canvas {

    protected FullCn() {
    }

    public abstract void KEYPRESSED(int keyCode);

    public abstract void KEYRELEASED(int keyCode);

    protected void keyPressed(int keyCode) {
        KEYPRESSED(keyCode);
    }

    protected void keyReleased(int keyCode) {
        KEYRELEASED(keyCode);
    }
}
