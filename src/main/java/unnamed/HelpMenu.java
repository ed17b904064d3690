/*
 * Shows a two-page help screen. onKey() moves the page selection or toggles a detail panel.
 * render() draws the scrolling background, the selected title between bobbing arrows and, while
 * the panel is open, that page's text wrapped by TextWrapper. render() also advances every
 * animation counter, so animation speed follows the frame rate. The wrapped lines are cached
 * between frames and dropped when the panel closes, and onKey() ignores selection changes while it
 * is open.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;

public final class HelpMenu implements Screen {

    /**
     * Parallel arrays: helpTexts[i] is the body for helpTitles[i], and selectedIndex indexes both.
     */
    private String[] helpTitles;
    private String[] helpTexts;
    private int selectedIndex;
    /**
     * arrowOffset moves between 0 and 4 px; arrowPhase 0 moves it out and 1 moves it back.
     */
    private int arrowOffset;
    private int arrowPhase;
    private Image background;
    private Image arrowLeft;
    private Image arrowRight;
    private int lineHeight;
    private int panelHeight;
    private boolean showingDetail;
    private String currentText;
    private Vector wrappedLines;
    /**
     * One offset per background copy, each running from 0 down to -36 before snapping back.
     */
    private int[] scrollOffsets;

    public HelpMenu() {
        this.helpTitles = new String[]{"基本操作说明", "战斗操作说明"};
        this.helpTexts = new String[]{"通过使用2，4，6，8键进行上左右下的对应操作，左软键为确认，右软键为返回。", "在执行任务中，4与6键为左右移动，2键为跳跃，5键为攻击，连续按5键为连续攻击。0键为使用机枪，*或#键为使用技能。"};
        // Read once here, so a later change to FontCache.fontHeight does not reach this menu.
        this.lineHeight = FontCache.fontHeight;
        this.scrollOffsets = new int[10];

        // A failed image load is swallowed and leaves the image fields null.
        try {
            this.background = Image.createImage("/menu/beijing.png");
            this.arrowLeft = Image.createImage("/app/xiaojiantou.png");
            this.arrowRight = Image.createImage("/app/xiaojiantou2.png");
        } catch (Exception ex) {
        }
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onPointerReleased() {
    }

    public final void onKey(int key) {
        switch (key) {
            // While the detail panel is open, this key only closes it; otherwise it leaves the
            // menu.
            case -7: {
                if (this.showingDetail) {
                    this.showingDetail = false;
                } else {
                    // A positive nextScreen returns to screen 9, otherwise to screen 3. It is
                    // reset so the next opening defaults to 3.
                    if (GameController.instance.nextScreen > 0) {
                        GameController.instance.switchScreen(9);
                    } else {
                        GameController.instance.switchScreen(3);
                    }
                    GameController.instance.nextScreen = 0;
                }
                break;
            }
            // Steps to the next page, wrapping from the last to the first; 54 and 56 are the key
            // codes of digits 6 and 8, and the step is ignored while the panel is open.
            case -4:
            case -2:
            case 54:
            case 56: {
                if (!this.showingDetail) {
                    if (this.selectedIndex < this.helpTitles.length - 1) {
                        this.selectedIndex++;
                    } else {
                        this.selectedIndex = 0;
                    }
                }
                break;
            }
            // Steps to the previous page, wrapping to the last; 50 and 52 are digits 2 and 4.
            case -3:
            case -1:
            case 50:
            case 52: {
                if (!this.showingDetail) {
                    if (this.selectedIndex > 0) {
                        this.selectedIndex--;
                    } else {
                        this.selectedIndex = this.helpTitles.length - 1;
                    }
                }
                break;
            }
            // 53 is digit 5; these keys open or close the panel.
            case -6:
            case -5:
            case 53: {
                this.showingDetail = !this.showingDetail;
                break;
            }
            default: {
            }
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final void render(Graphics g) {
        g.setColor(43, 30, 49);
        g.fillRect(0, 0, 240, 320);
        int offset = 36;

        // Ten copies of the background 36 px apart move down 1 px per frame. After 36 px each
        // snaps back onto the spot where the next copy began, so the scroll loops without a jump;
        // copy 0 starts at y -36 to cover the top.
        for (int i = 0; i < this.scrollOffsets.length; ++i) {
            g.drawImage(this.background, 120, (i - 1) * offset
                    - this.scrollOffsets[i], 17);
            if (this.scrollOffsets[i] > -offset) {
                --this.scrollOffsets[i];
            } else {
                this.scrollOffsets[i] = 0;
            }
        }

        g.setColor(16777215);
        g.drawString(this.helpTitles[this.selectedIndex], 120, 160, 17);
        g.drawImage(this.arrowLeft, 10 + this.arrowOffset, 160, 24);
        g.drawImage(this.arrowRight, 230 - this.arrowOffset, 160, 20);

        // The arrows move 1 px per frame out to 4 and back.
        if (this.arrowPhase == 0) {
            if (this.arrowOffset < 4) {
                ++this.arrowOffset;
            } else {
                this.arrowPhase = 1;
            }
        } else if (this.arrowPhase == 1) {
            if (this.arrowOffset > 0) {
                --this.arrowOffset;
            } else {
                this.arrowPhase = 0;
            }
        }

        g.drawString("确定", 0, 320, 36);
        g.drawString("返回", 240, 320, 40);
        // The text is re-read every frame but wrapped only when the cache is empty.
        this.currentText = this.helpTexts[this.selectedIndex];
        int textWidth = 230;

        if (this.showingDetail) {
            // The first open frame only wraps and sizes the panel, which is drawn from the next
            // frame on. Three lines of 16 px give 58, centred on y 160 from 131 to 189.
            if (this.wrappedLines == null) {
                this.wrappedLines = TextWrapper.wrapText(this.currentText,
                        FontCache.font, textWidth, "~");
                this.panelHeight = this.wrappedLines.size() * this.lineHeight
                        + 10;
            } else {
                g.setColor(2892596);
                g.fillRect(0, 160 - this.panelHeight / 2, 240,
                        this.panelHeight);
                g.setColor(15263214);
                g.fillRect(1, 160 - this.panelHeight / 2 + 1, 238,
                        this.panelHeight - 2);
                g.setColor(2892596);
                g.fillRect(3, 160 - this.panelHeight / 2 + 3, 234,
                        this.panelHeight - 6);
                g.fillRect(6, 160 - this.panelHeight / 2 + 1, 2,
                        this.panelHeight - 2);
                g.fillRect(233, 160 - this.panelHeight / 2 + 1, 2,
                        this.panelHeight - 2);
                g.setColor(16777215);

                for (int i = 0; i < this.wrappedLines.size(); ++i) {
                    g.drawString((String) this.wrappedLines.elementAt(i), 5,
                            160 - this.panelHeight / 2 + i * this.lineHeight
                            + 5, 20);
                }
            }
        } else {
            // Dropping the cache while the panel is closed makes the next opening wrap the page
            // selected at that time.
            this.wrappedLines = null;
        }
    }

    @Override
    public final void onHide() {
    }
}
