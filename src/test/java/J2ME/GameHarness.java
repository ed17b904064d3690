package J2ME;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

import unnamed.GameController;
import unnamed.MusicPlayer;

/**
 * Starts J2ME.MyMIDlet once in headless MicroEmulator and drives its canvas as the host does.
 */
public final class GameHarness {
    private static boolean started;

    public static synchronized GameController start() throws Exception {
        if (!started) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "J2ME.MyMIDlet"});
            started = true;
        }
        long end = System.currentTimeMillis() + 10000;
        while ((GameController.instance == null || GameController.instance.recordStore == null) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return GameController.instance;
    }

    /** What each test starts from, whatever ran before: sound on at its first level, a new game, the main menu. */
    public static GameController reset() throws Exception {
        GameController g = start();
        g.canvas.setScreen(null); // no frame runs while the state is put back: wait out the one under way
        Field frameStart = MainCanvas.class.getDeclaredField("frameStart");
        frameStart.setAccessible(true);
        long frame = frameStart.getLong(null), end = System.currentTimeMillis() + 5000;
        while (frameStart.getLong(null) == frame && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        MusicPlayer.volume = 60;
        g.soundEnabled = true;
        g.musicPlayer.stop();
        g.gameLogic.loadUiImages(); // as the splash screen does
        g.gameLogic.resetState();
        g.gameLogic.hintShown = false;
        g.switchScreen(3);
        return g;
    }

    public static void press(int key) throws Exception {
        MainCanvas canvas = GameController.instance.canvas;
        synchronized (canvas) {
            canvas.keyPressed(key);
            canvas.keyReleased(key);
        }
        Thread.sleep(100);
    }

    /** Holds a key down (keyPressed only); up() lets it go. */
    public static void down(int key) throws Exception {
        MainCanvas canvas = GameController.instance.canvas;
        synchronized (canvas) {
            canvas.keyPressed(key);
        }
    }

    public static void up() throws Exception {
        MainCanvas canvas = GameController.instance.canvas;
        synchronized (canvas) {
            canvas.keyReleased(0);
        }
    }

    public static Screen screen() throws Exception {
        return (Screen) get(GameController.instance.canvas, "screen");
    }

    /** Reads a field declared by the object's own class, private or not. */
    public static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Waits until the canvas shows a screen of the given class; returns it, or null on timeout. */
    public static Screen waitFor(Class type, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Screen s = screen();
            if (s != null && type.isInstance(s)) {
                return s;
            }
            Thread.sleep(20);
        }
        return null;
    }

    public static void frames(int n) throws Exception {
        Thread.sleep(40L * n);
    }
}
