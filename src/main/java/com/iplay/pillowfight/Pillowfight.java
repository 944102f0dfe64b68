package com.iplay.pillowfight;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.PillowGameScreen;

/**
 * The MIDlet: it shows the game screen and runs the game loop off the UI thread, 12 steps a
 * second, each step an update and a repaint, while not paused.
 */
public class Pillowfight extends MIDlet implements Runnable {
    // The game runs 12 steps a second.
    private static final int STEP_MILLIS = 1000 / 12;

    /**
     * Steps run in the last whole second; steps skipped while paused are not counted.
     */
    public static int fps;

    public boolean paused;

    private PillowGameScreen screen;

    private Thread loop;

    private volatile boolean running;

    protected void startApp() {
        if (screen == null) {
            screen = new PillowGameScreen(this);
        }
        paused = false;
        Display.getDisplay(this).setCurrent(screen);
        // startApp runs again after every pause, but the thread is made only once, so a resume
        // only clears paused.
        if (loop == null) {
            running = true;
            loop = new Thread(this);
            loop.start();
        }
    }

    protected void pauseApp() {
        paused = true;
    }

    protected void destroyApp(boolean unconditional) {
        // The loop finishes its current step and then stops; nothing waits for it.
        running = false;
    }

    public void exitMidlet() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void run() {
        long second = System.currentTimeMillis();
        int steps = 0;
        while (running) {
            long start = System.currentTimeMillis();
            if (!paused) {
                // The online client answers on its own thread, under the same lock.
                synchronized (this) {
                    screen.update();
                }
                screen.refresh();
                steps++;
            }
            if (start - second >= 1000) {
                fps = steps;
                steps = 0;
                second = start;
            }
            // What is left of the 83 ms step: a step taking 30 ms sleeps 53. An overrun still
            // sleeps 1 ms so the thread yields.
            long wait = STEP_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
