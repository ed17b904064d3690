package J2ME;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

import unnamed.GameController;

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
        while (GameController.instance == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return GameController.instance;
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
        Field f = MainCanvas.class.getDeclaredField("screen");
        f.setAccessible(true);
        return (Screen) f.get(GameController.instance.canvas);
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
