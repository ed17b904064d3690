/*
 * Volume settings screen drawn over the game background and the player sprite. Keys raise or lower
 * MusicPlayer.volume and start, update or stop the shared player together with soundEnabled, and
 * key -6 mutes at once. The header slides in from 60 px above, and the gauge and arrows appear
 * only once it is in place. Key -7 slides it out, and after Config.slideDone render moves to a
 * screen chosen by GameController.nextScreen.
 */
package unnamed;

import J2ME.Screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Settings screen. MusicPlayer.volume runs from 0 to 100 in steps of 20 and is drawn as up to five
 * rising bars.
 */
public final class SettingsScreen implements Screen {

    private Font font;
    private boolean open;
    private byte slideOffset;
    /**
     * 0 moves the arrows outward and 1 moves them back.
     */
    private byte arrowDirection;
    private byte arrowOffset;
    private int[] barColors;
    private Image[] labelImages;
    private Image leftArrow;
    private Image rightArrow;
    private Image titleImage;

    public SettingsScreen() {
        this.font = FontCache.font;
        font.getHeight();
        this.open = true;
        this.slideOffset = 60;
        // One fill color per bar, lowest bar first.
        this.barColors = new int[]{16332623, 16683264, 16759040, 16771328, 12189440};
        GameController.instance.gameLogic.player.sprite.setFrame(1);
        // If an image fails to load, it and every later entry stay null.
        try {
            this.labelImages = new Image[7];
            this.labelImages[0] = Image.createImage("/menu/guanbi.png");
            this.labelImages[1] = Image.createImage("/menu/shengyin.png");
            this.labelImages[2] = Image.createImage("/menu/shengyin2.png");
            this.labelImages[3] = Image.createImage("/menu/zhendong.png");
            this.labelImages[4] = Image.createImage("/menu/zhendong2.png");
            this.labelImages[5] = Image.createImage("/menu/kai.png");
            this.labelImages[6] = Image.createImage("/menu/guan.png");
            leftArrow = Image.createImage("/app/daohang4.png");
            rightArrow = Image.createImage("/app/daohang6.png");
            titleImage = Image.createImage("/menu/wenzi2.png");
        } catch (Exception e) {
        }
    }

    public final void update() {
        GameController.instance.gameLogic.player.sprite.nextFrame();
    }

    public final void render(Graphics g) {
        GameController.instance.gameLogic.drawBackground(g);
        GameController.instance.gameLogic.player.sprite.setPosition(88, 208 - 4 * GameController.instance.gameLogic.player.tileSize + 30);
        GameController.instance.gameLogic.player.setAction(3);
        GameController.instance.gameLogic.player.sprite.paint(g);
        g.drawImage(GameController.instance.gameLogic.buttonImages[10], 88, 5 - slideOffset, 17);
        g.drawImage(titleImage, 88, 12 - slideOffset, 17);
        // The gauge and arrows are drawn only when the header has fully slid in.
        if (slideOffset == 0) {
            // Anchor 24 (TOP|RIGHT) puts the left arrow's right edge at 48 - arrowOffset; the
            // right arrow uses 20 (TOP|LEFT), so its left edge is at 128 + arrowOffset.
            if (MusicPlayer.volume > 0) {
                // The left arrow shows only while the gauge can go down, and the right only while
                // it can go up. arrowOffset bounces between 0 and 4 to move them apart.
                g.drawImage(leftArrow, 48 - arrowOffset, 74, 24);
            }
            if (MusicPlayer.volume < 100) {
                g.drawImage(rightArrow, 128 + arrowOffset, 74, 20);
            }
            if (arrowDirection == 0) {
                if (arrowOffset < 4) {
                    arrowOffset++;
                } else {
                    arrowDirection = 1;
                }
            } else if (arrowDirection == 1) {
                if (arrowOffset > 0) {
                    arrowOffset--;
                } else {
                    arrowDirection = 0;
                }
            }
            if (MusicPlayer.volume == 0) {
                g.drawImage(labelImages[0], 88, 74, 17);
            } else {
                // One bar per 20 of volume. Bar i sits 10 px right of the previous bar and is 3 px
                // taller; its outline spans y 85 - 3i to 91 and its fill 86 - 3i to 90, so all
                // bars share a bottom edge. At volume 100, bar 4 is outlined at x 105, y 73, 8 x
                // 18.
                for (int i = 0; i < MusicPlayer.volume / 20; i++) {
                    g.setColor(0xffffff);
                    g.fillRect(65 + i * 10, 85 - i * 3, 8, 6 + i * 3);
                    g.setColor(barColors[i]);
                    g.fillRect(65 + i * 10 + 1, 86 - (i * 3), 6, 4 + i * 3);
                }
            }
        }
        GameController.instance.gameLogic.drawPanel(g, open, 2, 3, -1);
        if (open) {
            if (slideOffset > 0) {
                slideOffset = (byte)(slideOffset - 10);
            }
        } else if (slideOffset < 60) {
            slideOffset = (byte)(slideOffset + 10);
        }
        // nextScreen 1 leads to screen 7, any other positive value to screen 9, and 0 back to the
        // menu.
        if (Config.slideDone && !open) {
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
            open = true;
        }
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
            case -7:
                open = false;
                return;
            // Mutes in one press: volume 0, soundEnabled false and the player stopped.
            case -6:
                MusicPlayer.volume = 0;
                GameController.instance.soundEnabled = false;
                GameController.instance.musicPlayer.stop();
                return;
            // Raises the volume by 20, up to 100; 54 is the MIDP code for key 6.
            case -4:
            case 54:
                // Fetches the shared MusicPlayer again before changing the level.
                GameController.instance.musicPlayer = MusicPlayer.getInstance();
                if (MusicPlayer.volume < 100) {
                    MusicPlayer.volume += 20;
                    // Leaving 0 turns the setting on and calls play(RESUME_TRACK) instead of update.
                    if (MusicPlayer.volume == 20) {
                        GameController.instance.soundEnabled = true;
                        GameController.instance.musicPlayer.play(MusicPlayer.RESUME_TRACK);
                        return;
                    }
                    GameController.instance.musicPlayer.update();
                    return;
                }
                break;
            // Lowers the volume by 20, down to 0; 52 is the MIDP code for key 4. The player is
            // updated first, and reaching 0 also clears soundEnabled and stops it.
            case -3:
            case 52:
                if (MusicPlayer.volume > 0) {
                    MusicPlayer.volume -= 20;
                    GameController.instance.musicPlayer.update();
                    if (MusicPlayer.volume == 0) {
                        GameController.instance.soundEnabled = false;
                        GameController.instance.musicPlayer.stop();
                    }
                }
                break;
        }
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onPointerReleased() {
    }

    public final void onHide() {
    }
}
