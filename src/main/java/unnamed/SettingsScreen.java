package unnamed;

import J2ME.GameScreen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Settings screen. GaugeState.gauge runs from 0 to 100 in steps of 20 and is drawn as up to five
 * rising bars.
 */
public final class SettingsScreen implements GameScreen {

    private Font font;
    private boolean finished;
    private byte overlayY;
    private byte arrowDir;
    private byte arrowAnim;
    private int[] lightData;
    private Image[] barImages;
    private Image redBar;
    private Image longBar;
    private Image popup;

    public SettingsScreen() {
        this.font = FontCache.font;
        font.getHeight();
        this.finished = true;
        this.overlayY = 60;
        // One colour per bar. Bar i uses index i, reaching 4 at a gauge of 100.
        this.lightData = new int[]{16332623, 16683264, 16759040, 16771328, 12189440};
        GameController.instance.gameLogic.gameWorld.scene.setLevel(1);
        try {
            this.barImages = new Image[7];
            this.barImages[0] = Image.createImage("/menu/guanbi.png");
            this.barImages[1] = Image.createImage("/menu/shengyin.png");
            this.barImages[2] = Image.createImage("/menu/shengyin2.png");
            this.barImages[3] = Image.createImage("/menu/zhendong.png");
            this.barImages[4] = Image.createImage("/menu/zhendong2.png");
            this.barImages[5] = Image.createImage("/menu/kai.png");
            this.barImages[6] = Image.createImage("/menu/guan.png");
            redBar = Image.createImage("/app/daohang4.png");
            longBar = Image.createImage("/app/daohang6.png");
            popup = Image.createImage("/menu/wenzi2.png");
        } catch (Exception e) {
        }
    }

    public final void update() {
        GameController.instance.gameLogic.gameWorld.scene.stop();
    }

    public final void paint(Graphics g) {
        GameController.instance.gameLogic.renderBackground(g);
        GameController.instance.gameLogic.gameWorld.scene.moveTo(88, 208 - 4 * GameController.instance.gameLogic.gameWorld.groundY + 30);
        GameController.instance.gameLogic.gameWorld.setMode(3);
        GameController.instance.gameLogic.gameWorld.scene.render(g);
        g.drawImage(GameController.instance.gameLogic.icons[10], 88, 5 - overlayY, 17);
        g.drawImage(popup, 88, 12 - overlayY, 17);
        // The controls appear only once the header has slid fully in.
        if (overlayY == 0) {
            if (GaugeState.gauge > 0) {
                // The left arrow shows only while the gauge can go down, and the right only while
                // it can go up. arrowAnim bounces between 0 and 4 to move them apart.
                g.drawImage(redBar, 48 - arrowAnim, 74, 24);
            }
            if (GaugeState.gauge < 100) {
                g.drawImage(longBar, 128 + arrowAnim, 74, 20);
            }
            if (arrowDir == 0) {
                if (arrowAnim < 4) {
                    arrowAnim++;
                } else {
                    arrowDir = 1;
                }
            } else if (arrowDir == 1) {
                if (arrowAnim > 0) {
                    arrowAnim--;
                } else {
                    arrowDir = 0;
                }
            }
            if (GaugeState.gauge == 0) {
                g.drawImage(barImages[0], 88, 74, 17);
            } else {
                // Bar i sits at x = 65 + 10i and grows 3 px per step. A gauge of 60 draws three
                // bars, the last at x 85 and 12 px tall.
                for (int i = 0; i < GaugeState.gauge / 20; i++) {
                    g.setColor(0xffffff);
                    g.fillRect(65 + i * 10, 85 - i * 3, 8, 6 + i * 3);
                    g.setColor(lightData[i]);
                    g.fillRect(65 + i * 10 + 1, 86 - (i * 3), 6, 4 + i * 3);
                }
            }
        }
        GameController.instance.gameLogic.drawOverlay(g, finished, 2, 3, -1);
        if (finished) {
            if (overlayY > 0) {
                overlayY = (byte)(overlayY - 10);
            }
        } else if (overlayY < 60) {
            overlayY = (byte)(overlayY + 10);
        }
        if (Config.okPressed && !finished) {
            // nextScreen picks where to return: 1 goes to the game (7), any other positive value
            // to battle (9), and 0 to the menu (3). It is cleared afterwards.
            if (GameController.instance.nextScreen > 0) {
                if (GameController.instance.nextScreen == 1) {
                    GameController.instance.switchScreen(7);
                } else {
                    GameController.instance.switchScreen(9);
                }
            } else {
                GameController.instance.switchScreen(3);
            }
            GameController.instance.nextScreen = 0;
            finished = true;
        }
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -7:
                finished = false;
                return;
            // Key -6 sets the gauge straight to 0 and turns the setting off.
            case -6:
                GaugeState.gauge = 0;
                GameController.instance.settingOn = false;
                GameController.instance.gaugeState.reset();
                return;
            case -4:
            // 54 and 52 are the digit keys 6 and 4.
            case 54:
                // Fetches the shared GaugeState again before changing the level.
                GameController.instance.gaugeState = GaugeState.current();
                if (GaugeState.gauge < 100) {
                    GaugeState.gauge += 20;
                    // Leaving 0 turns the setting on and calls setLevel(FULL) instead of update.
                    if (GaugeState.gauge == 20) {
                        GameController.instance.settingOn = true;
                        GameController.instance.gaugeState.setLevel(GaugeState.FULL);
                        return;
                    }
                    GameController.instance.gaugeState.update();
                    return;
                }
                break;
            case -3:
            case 52:
                if (GaugeState.gauge > 0) {
                    GaugeState.gauge -= 20;
                    GameController.instance.gaugeState.update();
                    // Reaching 0 turns the setting off and resets the state.
                    if (GaugeState.gauge == 0) {
                        GameController.instance.settingOn = false;
                        GameController.instance.gaugeState.reset();
                    }
                }
                break;
        }
    }

    public final void hide() {
    }
}
