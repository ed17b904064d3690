/*
 * Shows credits text as a scrollable list over the game background and the player sprite. The
 * constructor wraps the text at its "~" markers and at 146 px into lines. render draws a window of
 * visibleLines lines starting at scrollOffset, and onKey moves that window. Key -7 starts the
 * header sliding out, and render returns to screen 3 once Config.slideDone is set.
 */
package unnamed;

import java.util.Vector;

import J2ME.Screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CreditsScreen implements Screen {

    private String creditsText;
    private Vector lines;
    private Font font;
    private int lineHeight;
    private boolean open;
    private int lineCount;
    private int scrollOffset;
    private int visibleLines;
    /**
     * Upward shift of the header image in pixels: 60 is hidden and 0 is in place.
     */
    private byte slideOffset;

    public CreditsScreen() {
        this.creditsText = "游戏名称：~反恐2018之危机四伏~示例发行公司中国地区独家发行~服务提供：~示例发行公司~客服电话：~400-000-0000~邮箱：~support@publisher.example~更多详情请访问www.publisher.example~开发商：~示例开发公司";
        this.font = FontCache.font;
        this.lineHeight = font.getHeight();
        this.open = true;
        this.slideOffset = 60;
        lines = TextWrapper.wrapText(creditsText, font, 146, "~");
        lineCount = lines.size();
        // Example: with a 13 px font, 148 / 13 - 1 = 10 lines fit.
        visibleLines = 148 / lineHeight - 1;
    }

    public final void update() {
        GameController.instance.gameLogic.player.sprite.nextFrame();
    }

    public final void render(Graphics g) {
        GameController.instance.gameLogic.drawBackground(g);
        GameController.instance.gameLogic.player.sprite.setPosition(88, 208 - 4 * GameController.instance.gameLogic.player.tileSize + 30);
        GameController.instance.gameLogic.player.setAction(3);
        GameController.instance.gameLogic.player.sprite.paint(g);
        g.drawImage(GameController.instance.mainMenu.labelImages[GameController.instance.mainMenu.selectedIndex], 88, 2 - slideOffset, 17);
        // Row r is drawn at y = 35 + r * (lineHeight + 1), which leaves one pixel of spacing
        // between rows.
        for (int i = scrollOffset; i < visibleLines + scrollOffset; i++) {
            if (i < lineCount) {
                // Four white copies, offset one pixel left, right, up and down, followed by a
                // black copy on top, give each line a white outline.
                g.setColor(0xffffff);
                g.drawString((String) lines.elementAt(i), 14, 35 + (i - scrollOffset) * lineHeight + (i - scrollOffset), 20);
                g.drawString((String) lines.elementAt(i), 16, 35 + (i - scrollOffset) * lineHeight + (i - scrollOffset), 20);
                g.drawString((String) lines.elementAt(i), 15, 35 + (i - scrollOffset) * lineHeight + (i - scrollOffset) - 1, 20);
                g.drawString((String) lines.elementAt(i), 15, 35 + (i - scrollOffset) * lineHeight + (i - scrollOffset) + 1, 20);
                g.setColor(0);
                g.drawString((String) lines.elementAt(i), 15, 35 + (i - scrollOffset) * lineHeight + (i - scrollOffset), 20);
            }
        }
        GameController.instance.gameLogic.drawPanel(g, open, -1, 3, -1);
        // While open is true, the header slides in 10 px per frame (60 to 0 in 6 frames).
        // While false, it slides out.
        if (open) {
            if (slideOffset > 0) {
                slideOffset = (byte) (slideOffset - 10);
            }
        } else if (slideOffset < 60) {
            slideOffset = (byte) (slideOffset + 10);
        }
        // The screen is left only after key -7 has cleared open and Config.slideDone is set.
        if (Config.slideDone && !open) {
            // open is set back because GameController keeps and reuses this screen object.
            GameController.instance.switchScreen(3);
            open = true;
        }
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
            case -7:
                open = false;
                return;
            // 56 and 50 are the MIDP codes for keys 8 and 2.
            case -2:
            case 56:
                // Scrolling down stops once the last line is in view, so scrollOffset stays at
                // most lineCount - visibleLines.
                if (scrollOffset + visibleLines < lineCount) {
                    scrollOffset++;
                    return;
                }
                break;
            case -1:
            case 50:
                if (scrollOffset > 0) {
                    scrollOffset--;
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
