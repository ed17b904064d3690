/*
 * Start-up prompt asking whether sound should be on. Touches are turned into key codes and routed
 * through onKey, where only -21 and -22 act. Both store the choice through GameController and
 * switch to screen 2. render fills a 240x320 area, centres the prompt and puts the two answer
 * labels in the bottom corners.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import J2ME.Screen;

public final class SoundConfirmScreen implements Screen {
    private Font font;

    public SoundConfirmScreen() {
        font = FontCache.font;
        font.getHeight();
    }

    /**
     * Zones are tested in order, so the corners win over the bands. (20,300) gives -21, (220,300)
     * gives -22, and a central touch like (120,150) matches nothing.
     */
    public final void onPointerPressed(int x, int y) {
        if (x < 40 && y > 280) {
            onKey(-21);
        } else if (x > 200 && y > 280) {
            onKey(-22);
        } else if (y < 60) {
            onKey(-1);
        } else if (y > 260) {
            onKey(-2);
        } else if (x < 100) {
            onKey(-3);
        } else if (x > 140) {
            onKey(-4);
        }
    }

    public final void onPointerReleased() {
        onKey(1000);
    }

    /**
     * Both answers save the setting and go to screen 2. -21 turns sound on and starts playback,
     * while -22 turns it off with volume 0.
     */
    public final void onKey(int key) {
        switch (key) {
            case -21:
                GameController.instance.soundEnabled = true;
                GameController.instance.saveSetting();
                GameController.instance.musicPlayer = MusicPlayer.getInstance();
                GameController.instance.musicPlayer.play(0);
                GameController.instance.switchScreen(2);
                break;
            case -22:
                GameController.instance.soundEnabled = false;
                GameController.instance.musicPlayer = MusicPlayer.getInstance();
                MusicPlayer.volume = 0;
                GameController.instance.saveSetting();
                GameController.instance.switchScreen(2);
                break;
        }
    }

    public final void update() {
    }

    public final void render(Graphics graphics) {
        graphics.setColor(43, 30, 49);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.drawString("\u662F\u5426\u5F00\u542F\u58F0\u97F3", 120, 150, 17);
        // Anchor 17 is HCENTER|TOP, 36 is LEFT|BOTTOM and 40 is RIGHT|BOTTOM, so the labels hug
        // the bottom-left and bottom-right corners.
        graphics.drawString("\u662F", 0, 320, 36);
        graphics.drawString("\u5426", 240, 320, 40);
    }

    public final void onHide() {
    }
}
