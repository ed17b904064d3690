/*
 * Sound choice screen: it draws two prompt images, an animated tip sprite and the soft key labels.
 * One key turns sound off and the other on; each saves the setting and switches to screen 2. The
 * third render also triggers the shared UI image load.
 */
package unnamed;

import J2ME.Screen;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Screen
{
    private Font font = FontCache.font;
    private Sprite tipSprite;
    private int frameCount;
    private Image[] soundImages;

    public SplashScreen()
    {
        this.font.getHeight();

        try
        {
            this.soundImages = new Image[3];
            this.soundImages[0] = Image.createImage("/sound/shengyin1.png");
            this.soundImages[1] = Image.createImage("/sound/shengyin2.png");
            this.soundImages[2] = Image.createImage("/sound/shengyin3.png");
            this.tipSprite = new Sprite("/sprite/tishixinxi.sprite", "/sprite/tishixinxi.png");
            this.tipSprite.setVisible(true);
        }
        catch (Exception e) {}
    }

    public final void onKey(int keyCode)
    {
        switch (keyCode)
        {
            // Turns the setting off and sets the static volume to 0. The save happens after
            // the shared music player is fetched.
            case -7:
                GameController.instance.soundEnabled = false;
                GameController.instance.musicPlayer = MusicPlayer.getInstance();
                MusicPlayer.volume = 0;
                GameController.instance.saveSetting();
                GameController.instance.switchScreen(2);
                return;

            // Turns the setting on and saves it before fetching the shared music player, then starts
            // track 0.
            case -6:
                GameController.instance.soundEnabled = true;
                GameController.instance.saveSetting();
                GameController.instance.musicPlayer = MusicPlayer.getInstance();
                GameController.instance.musicPlayer.play(0);
                GameController.instance.switchScreen(2);
                return;

            default:
        }
    }

    /**
     * Only the tip sprite animates; render sets its position each frame.
     */
    public final void update()
    {
        this.tipSprite.nextFrame();
    }

    public final void render(Graphics g)
    {
        // frameCount is 2 on the third render, so gameLogic.loadUiImages runs once, after the
        // screen has been drawn twice.
        if (this.frameCount == 2)
        {
            GameController.instance.gameLogic.loadUiImages();
        }

        g.setColor(43, 30, 49);
        // Fills the full 176 by 208 screen before drawing the prompt images, each anchored
        // top-centre at x 88.
        g.fillRect(0, 0, 176, 208);
        g.drawImage(this.soundImages[0], 88, 39, 17);
        g.drawImage(this.soundImages[1], 88, 89, 17);
        this.tipSprite.setPosition(86, 119);
        this.tipSprite.paint(g);
        Config.drawSoftKeys(g, 0, 1, 20);
        ++this.frameCount;
    }

    public final void onPointerPressed(int x, int y) {}

    public final void onPointerReleased() {}

    public final void onHide() {}
}
