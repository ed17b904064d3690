/*
 * Shows three logo images in turn, centred on the 176 x 208 screen, then switches to screen 1.
 * update adds 60 to elapsed on each call and moves to the next image once it reaches 1000, so each
 * image stays for 17 updates. The first two images sit on a white fill and the third on another
 * color.
 */
package unnamed;

import J2ME.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen implements Screen {

    private Image[] logoImages;
    private long elapsed;
    private int frameIndex;

    public LogoScreen() {
        this.frameIndex = 0;
        try {
            this.logoImages = new Image[3];
            this.logoImages[0] = Image.createImage("/logo0.png");
            this.logoImages[1] = Image.createImage("/logo1.png");
            this.logoImages[2] = Image.createImage("/logo2.png");
        } catch (Exception e) {
        }
    }

    public final void update() {
        elapsed = elapsed + 60;
        if (elapsed >= 1000) {
            elapsed = 0;
            frameIndex++;
            // After the third image the array is released and screen 1 takes over.
            if (frameIndex == logoImages.length) {
                logoImages = null;
                GameController.instance.switchScreen(1);
            }
        }
    }

    public final void render(Graphics g) {
        if (frameIndex < 2) {
            g.setColor(0xffffff);
        } else {
            g.setColor(4338481);
        }
        g.fillRect(0, 0, 176, 208);
        g.drawImage(logoImages[frameIndex], 88, 104, 3);
    }

    public final void onKey(int keyCode) {
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onPointerReleased() {
    }

    public final void onHide() {
    }
}
