package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite read from a .sprite file (big-endian) and a PNG sheet:
 * u16 frameCount, per frame s16 x, y, w, h (rectangle on the sheet);
 * u8 animationCount, per animation u8 stepCount, per step u16 frame, u8 ticks.
 * A frame is drawn with its bottom centre at the sprite position.
 */
public class Sprite {

    private short[][] frames;
    private short[][] stepFrames;
    private byte[][] stepTicks;
    private Image image;

    private int x;
    private int y;
    private boolean visible = true;
    private boolean looping;
    private int action;
    private int frame;
    private int tick;
    private int[] transforms;
    private int[] delays;

    public boolean finished;

    public Sprite(String dataPath, String pngPath) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(dataPath));
            frames = new short[in.readUnsignedShort()][4];
            for (int i = 0; i < frames.length; i++) {
                for (int j = 0; j < 4; j++) {
                    frames[i][j] = in.readShort();
                }
            }
            int count = in.readUnsignedByte();
            stepFrames = new short[count][];
            stepTicks = new byte[count][];
            for (int i = 0; i < count; i++) {
                int steps = in.readUnsignedByte();
                stepFrames[i] = new short[steps];
                stepTicks[i] = new byte[steps];
                for (int j = 0; j < steps; j++) {
                    stepFrames[i][j] = (short) in.readUnsignedShort();
                    stepTicks[i][j] = in.readByte();
                }
            }
            in.close();
            image = Image.createImage(pngPath);
        } catch (Exception e) {
        }
        transforms = new int[stepFrames == null ? 0 : stepFrames.length];
        delays = new int[transforms.length];
    }

    public Sprite(Sprite src) {
        frames = src.frames;
        stepFrames = src.stepFrames;
        stepTicks = src.stepTicks;
        image = src.image;
        x = src.x;
        y = src.y;
        visible = src.visible;
        looping = src.looping;
        action = src.action;
        transforms = new int[src.transforms.length];
        delays = new int[src.delays.length];
        System.arraycopy(src.transforms, 0, transforms, 0, transforms.length);
        System.arraycopy(src.delays, 0, delays, 0, delays.length);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** Selects an animation; the current one keeps running, another starts at its first step. */
    public void setAction(int action) {
        if (action == this.action) {
            return;
        }
        this.action = action;
        frame = 0;
        tick = 0;
        finished = false;
    }

    public int getAction() {
        return action;
    }

    public int getActionCount() {
        return stepFrames.length;
    }

    /** Mirroring of the current animation: 0 none, 2 mirrored (Sprite.TRANS_MIRROR). */
    public void setTransform(int transform) {
        transforms[action] = transform;
    }

    /** Extra ticks each step of the current animation lasts. */
    public void setDelay(int delay) {
        delays[action] = delay;
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
        tick = 0;
    }

    public int getFrameCount() {
        return stepFrames[action].length;
    }

    public int getFrameId() {
        return stepFrames[action][frame];
    }

    /**
     * One tick: moves to the next step when the step's time is up and starts over after the last.
     * finished is set at the last step; a sprite that is not looping keeps it until setAction.
     */
    public void nextFrame() {
        if (++tick < stepTicks[action][frame] + delays[action]) {
            return;
        }
        tick = 0;
        int last = stepFrames[action].length - 1;
        frame = frame < last ? frame + 1 : 0;
        finished = frame == last || finished && !looping;
    }

    public void paint(Graphics g) {
        paint(g, x, y);
    }

    public void paint(Graphics g, int x, int y) {
        if (!visible) {
            return;
        }
        short[] f = frames[stepFrames[action][frame]];
        g.drawRegion(image, f[0], f[1], f[2], f[3], transforms[action], x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
