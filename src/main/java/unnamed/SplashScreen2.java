/*
 * Title screen that loads the main menu, credits, help and Config images on its second render,
 * then blinks a press-key prompt. At state -2 keys are ignored, and at -1 the prompt blinks 5
 * frames on and 5 off. Any key except 1000 sets state 0; from there state climbs once per render,
 * the prompt shows on even states, and state 0 flashes white. At state 20 it switches to the menu,
 * which reuses the MenuScreen built here.
 */
package unnamed;

import J2ME.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen2 implements Screen {

    private Image splashImage;
    private Image pressKeyImage;
    private int frameCount;
    private int state;

    public SplashScreen2() {
        this.frameCount = 0;
        this.state = -2;
        try {
            this.splashImage = Image.createImage("/start.png");
            pressKeyImage = Image.createImage("/app/renyijian.png");
        } catch (Exception e) {
        }
    }

    public final void update() {
    }

    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(splashImage, 0, 0, 20);
        // The first render only draws the splash image; loading happens on the second, and only
        // after that are keys accepted.
        if (frameCount == 1) {
            GameController.instance.mainMenu = new MenuScreen();
            GameController.instance.creditsScreen = new CreditsScreen();
            GameController.instance.helpScreen = new HelpScreen();
            GameController.instance.gameLogic.loadBackground();
            GameController.instance.gameLogic.loadRectImages();
            GameController.instance.gameLogic.loadBoxImages();
            state = -1;
        }
        frameCount++;
        if (state < -1) return;
        if (state < 0) {
            if (frameCount % 10 < 5) {
                g.drawImage(pressKeyImage, 88, 191, 17);
            }
        } else if (state % 2 == 0) {
            if (state < 2) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, 176, 208);
            }
            g.drawImage(pressKeyImage, 88, 191, 17);
            if (state >= 20) {
                GameController.instance.switchScreen(3);
            }
        }
        if (state > -1) {
            state++;
        }
    }

    public final void onKey(int keyCode) {
        if (keyCode == 1000) return;
        if (state == -1) {
            state = 0;
        }
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onPointerReleased() {
    }

    public final void onHide() {
    }
}
