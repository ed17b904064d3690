/*
 * Full-screen canvas that runs a fixed-rate game loop and passes painting and input to whichever
 * Screen is set. run() loops until running is cleared. While not paused and shown, each pass
 * updates the active screen, repaints and waits for the paint to finish, then sleeps out the rest
 * of a 40 ms frame. setScreen, paint, the key handlers and the loop all share screen and
 * screenActive. hideNotify pauses the loop and tells the screen, and showNotify resumes it and
 * restarts music when sound is on.
 */
package J2ME;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.FontCache;
import unnamed.GameController;
import unnamed.MusicPlayer;

public final class MainCanvas extends Canvas implements Runnable {
    private boolean running = true;
    private boolean paused = false;
    /**
     * Target frame length in milliseconds; 40 ms caps the loop at 25 frames per second.
     */
    private static long frameDelay = 40;
    private static long frameStart;
    private Screen screen;
    private boolean screenActive;
    private static long elapsed;

    public MainCanvas() {
        setFullScreenMode(true);
    }

    /**
     * A null argument keeps the old screen reference but marks it inactive, so paint, the key
     * handlers and the loop skip it until a new screen is set.
     */
    public final synchronized void setScreen(Screen screen) {
        if (screen != null) {
            this.screen = screen;
            screenActive = true;
        } else {
            screenActive = false;
        }
    }

    protected final void paint(Graphics graphics) {
        if (screenActive) {
            graphics.setFont(FontCache.font);
            screen.render(graphics);
        }
    }

    public final void pointerPressed(int x, int y) {
        screen.onPointerPressed(x, y);
    }

    public final void pointerReleased(int x, int y) {
        screen.onPointerReleased();
    }

    protected final void keyPressed(int keyCode) {
        if (screenActive) {
            screen.onKey(keyCode);
        }
    }

    protected final void keyReleased(int keyCode) {
        if (screenActive) {
            // A release is sent as key code 1000 whatever key was let go, the same code screens
            // send themselves on pointer release.
            screen.onKey(1000);
        }
    }

    public final void run() {
        while (running) {
            if (!paused) {
                frameStart = System.currentTimeMillis();
                if (isShown()) {
                    if (screenActive) {
                        screen.update();
                    }
                    repaint();
                    // serviceRepaints blocks until paint has run, so the measured frame time
                    // includes drawing.
                    serviceRepaints();
                }
                try {
                    elapsed = System.currentTimeMillis() - frameStart;
                    // Example: a frame that took 15 ms sleeps 25 ms. A frame of 40 ms or more, or
                    // a negative difference if the clock stepped back, does not sleep.
                    if (elapsed >= 0 && elapsed < frameDelay) {
                        Thread.sleep(frameDelay - elapsed);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    protected final void hideNotify() {
        paused = true;
        if (screenActive) {
            screen.onHide();
        }
    }

    protected final void showNotify() {
        paused = false;
        // On resume, the track is restarted only if a screen is active and sound is enabled.
        if (screenActive && GameController.instance.soundEnabled) {
            GameController.instance.musicPlayer.play(MusicPlayer.RESUME_TRACK);
        }
    }
}
