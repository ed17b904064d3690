/*
 * Volume screen that steps MusicPlayer.volume by 20 between 0 and 100 and shows it as up to five
 * rising bars. Touches are mapped to key codes and handled in onKey like real keys. -4 or 54
 * raises, -3 or 52 lowers, -21 mutes in place and -22 leaves. Volume is static on MusicPlayer and
 * soundEnabled lives on GameController, so changes made here outlast the screen. render also
 * advances two animations on each paint: ten background rows scrolling down, and two arrows
 * swaying toward the centre and back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;

public final class VolumeScreen implements Screen {
    /**
     * One fill colour per bar; bar i uses entry i, so five entries cover volumes 20 to 100.
     */
    private int[] levelColors = {
            16332623, 16683264, 16759040, 16771328, 12189440
    };
    /**
     * 0 means arrowOffset is growing and 1 means it is shrinking.
     */
    private int direction;
    private int arrowOffset;
    private Image leftArrow;
    private Image rightArrow;
    private Image backgroundImage;
    /**
     * Per-row scroll state counting from 0 down to -36, then wrapping to 0.
     */
    private int[] scrollOffsets;

    public VolumeScreen() {
        scrollOffsets = new int[10];
        // If a load throws, the images after it are left unset.
        try {
            backgroundImage = Image.createImage("/menu/beijing.png");
            leftArrow = Image.createImage("/app/xiaojiantou.png");
            rightArrow = Image.createImage("/app/xiaojiantou2.png");
        } catch (Exception e) {
        }
    }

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

    public final void onKey(int key) {
        switch (key) {
            case -22:
                // A nextScreen above 0 returns to screen 9, otherwise to screen 3. nextScreen is
                // cleared in both cases.
                if (GameController.instance.nextScreen > 0) {
                    GameController.instance.switchScreen(9);
                } else {
                    GameController.instance.switchScreen(3);
                }
                GameController.instance.nextScreen = 0;
                break;
            case -21:
                // Mutes without leaving the screen: level 0, sound flag off, playback stopped.
                MusicPlayer.volume = 0;
                GameController.instance.soundEnabled = false;
                GameController.instance.musicPlayer.stop();
                break;
            case -4:
            case 54:
                GameController.instance.musicPlayer = MusicPlayer.getInstance();
                // Example: 0 goes to 20, which turns sound on and starts track 0. 40 goes to 60
                // and only calls update. At 100 nothing changes.
                if (MusicPlayer.volume < 100) {
                    MusicPlayer.volume += 20;
                    if (MusicPlayer.volume == 20) {
                        GameController.instance.soundEnabled = true;
                        GameController.instance.musicPlayer.play(0);
                    } else {
                        GameController.instance.musicPlayer.update();
                    }
                }
                break;
            case 52:
            case -3:
                // Example: 40 goes to 20 and only updates. 20 goes to 0, updates, then turns sound
                // off and stops. At 0 nothing changes.
                if (MusicPlayer.volume > 0) {
                    // update runs before the zero check, so reaching 0 applies the level first and
                    // then stops playback.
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

    public final void update() {
    }

    public final void render(Graphics graphics) {
        graphics.setColor(43, 30, 49);
        graphics.fillRect(0, 0, 240, 320);
        for (int i = 0; i < this.scrollOffsets.length; i++) {
            // Row i is drawn at (i-1)*36 minus its offset, so it moves down one pixel per paint.
            // At offset -36 it sits exactly where the next row starts at offset 0, which makes the
            // wrap seamless.
            graphics.drawImage(this.backgroundImage, 120, (i - 1) * 36 - this.scrollOffsets[i], 17);
            if (this.scrollOffsets[i] > -36) {
                this.scrollOffsets[i]--;
            } else {
                this.scrollOffsets[i] = 0;
            }
        }

        // volume/20 bars are drawn, e.g. 60 gives three. Each bar is 10 px further right and 3 px
        // taller. The white outline spans 131-3i to 137 and the coloured inside spans 132-3i to
        // 136, so all bottoms line up.
        for (int i = 0; i < MusicPlayer.volume / 20; i++) {
            graphics.setColor(16777215);
            graphics.fillRect(97 + i * 10, 131 - i * 3, 8, 6 + i * 3);
            graphics.setColor(levelColors[i]);
            graphics.fillRect(97 + i * 10 + 1, 132 - i * 3, 6, 4 + i * 3);
        }

        // Anchor 24 is RIGHT|TOP and 20 is LEFT|TOP, so a larger offset moves both arrows inward
        // by the same amount.
        graphics.drawImage(leftArrow, 15 + arrowOffset, 140, 24);
        graphics.drawImage(rightArrow, 225 - arrowOffset, 140, 20);
        // Offset ping-pongs between 0 and 4. The pass that flips direction leaves the offset
        // unchanged, so each end is held for one extra paint.
        if (direction == 0) {
            if (arrowOffset < 4) {
                arrowOffset++;
            } else {
                direction = 1;
            }
        } else if (direction == 1) {
            if (arrowOffset > 0) {
                arrowOffset--;
            } else {
                direction = 0;
            }
        }
        graphics.setColor(16777215);
        graphics.drawString("\u5DE6\u53F3\u952E\u8C03\u8282\u58F0\u97F3", 120, 160, 17);
        graphics.drawString("\u5173\u95ED", 0, 320, 36);
        graphics.drawString("\u8FD4\u56DE", 240, 320, 40);
    }

    public final void onHide() {
    }
}
