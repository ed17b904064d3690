package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared UI state: loaded images and sprites, the sliding dialog box, the task detail panel and
 * the item table. The command, arrow and icon image arrays are static, so every instance sees the
 * same ones.
 */
public final class Config {
    public static int bagCounter;
    public Player mainPlayer;
    private Image background;
    int cursor = -1;
    public int[][] gridSizes = {
            {4, 4}, {5, 5}, {6, 6}
    };
    /**
     * Sized from the first gridSizes entry, so the grid starts as 4 by 4.
     */
    int[][] grid = new int[gridSizes[0][0]][gridSizes[0][1]];
    Image[] boxImages;
    int offsetX = 0;
    int offsetY = 0;
    boolean wait;
    private Image[] boxIcons;
    int[] maxCells = {
            4, 4
    };
    int pageIndex;
    int pageIndex2;
    private Sprite cursorSprite;
    public boolean active;
    public int difficulty;
    public int level = 1;
    boolean battleFlag;
    private Sprite[] sprites;
    public boolean isMuted;
    int lineHeight;
    public String message;
    int cellSize;
    int poolSize;
    /**
     * These static arrays are replaced each time loadCommandImages runs.
     */
    private static Image[] commandIcons;
    private static Image[] arrowIcons;
    public static Image[] iconImages;
    public Image[] explosionImages;
    private Image[] bigNumbers;
    private Image[] hudImages;
    Image[] itemImages;
    Image[] levelIcons;
    private Image[] dialogImages;
    Image cursorImage;
    private Sprite[] bullets;
    public String[][] dialogTexts;
    public String[][] dialogLines;
    public boolean dialogOpen;
    public boolean closing;
    public int dialogIndex;
    public int currentPage;
    public int footerY;
    public int columns;
    public int arrowPhase;
    public int delay;
    public int menuIndex;
    public Vector eventLog;
    Image[] avatars;
    boolean isDirty;
    public boolean compactBar;
    public int displayWidth;
    Image avatar;
    Action currentTask;
    private String[] labels;
    public int[] itemCounts;
    private int cameraX;
    public Hashtable cache;
    public Hashtable itemMap;
    public int[] counters;
    private int backgroundTick;
    int lastDrawnIndex;
    private int bonus;
    public Sprite[] effectSprites;
    private Image[] cloudImages;
    public boolean eventFlag;
    private Sprite mainSprite;

    /**
     * Only slots 6 to 9 of explosionImages get this offset, so index 0 to 3 reaches them. Anchor
     * 33 is BOTTOM|HCENTER, so (x, y) is the image's bottom-centre point.
     */
    public final void drawIcon(Graphics graphics, int index, int x, int y) {
        graphics.drawImage(this.explosionImages[index + 6], x, y, 33);
    }

    /**
     * Any failed load is caught and printed. Every slot after the failing one stays null.
     */
    public final void loadCommandImages() {
        try {
            commandIcons = new Image[16];

            int i = 0;
            for (i = 0; i < commandIcons.length; ++i) {
                commandIcons[i] = Image.createImage("/app/command" + i + ".png");
            }

            arrowIcons = new Image[3];

            for (i = 0; i < arrowIcons.length; ++i) {
                arrowIcons[i] = Image.createImage("/app/jietou" + i + ".png");
            }

            iconImages = new Image[20];

            // Slots 0 to 10 come from files numbered 0 to 10, eleven images. Slots 11 to 19 are
            // named files.
            for (i = 0; i < 11; ++i) {
                iconImages[i] = Image.createImage("/statu/shuzi" + i + ".png");
            }

            iconImages[11] = Image.createImage("/statu/jinqiantubiao.png");
            iconImages[12] = Image.createImage("/statu/chenghao.png");
            iconImages[13] = Image.createImage("/statu/kuaijielan.png");
            iconImages[14] = Image.createImage("/statu/xinghao.png");
            iconImages[15] = Image.createImage("/statu/jinghao.png");
            iconImages[16] = Image.createImage("/statu/xiaojiantou.png");
            iconImages[17] = Image.createImage("/statu/xiaojiantou2.png");
            iconImages[18] = Image.createImage("/statu/kuaijiekuang1.png");
            iconImages[19] = Image.createImage("/statu/kuaijiekuang2.png");
            this.cursorImage = Image.createImage("/app/xyy.png");

            // Only slots 0 and 3 are filled; the other three stay null.
            this.effectSprites = new Sprite[5];
            this.effectSprites[0] = new Sprite("/skill/beijizhongxiaoguo.sprite", "/skill/beijizhongxiaoguo.png");
            this.effectSprites[0].setVisible(true);
            this.effectSprites[3] = new Sprite("/skill/xue.sprite", "/skill/xue.png");
            this.effectSprites[3].setVisible(true);
            this.cloudImages = new Image[10];

            for (i = 0; i < 10; ++i) {
                this.cloudImages[i] = Image.createImage("/xScore/shuzi" + i + ".png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void loadUiImages() {
        try {
            // Slots 15 and 19 are never loaded and stay null.
            this.explosionImages = new Image[24];
            this.explosionImages[0] = Image.createImage("/app/hundongwenzi.png");
            this.explosionImages[1] = Image.createImage("/app/juqingrenwu.png");
            this.explosionImages[2] = Image.createImage("/app/zhixianrenwu.png");
            this.explosionImages[3] = Image.createImage("/app/renwumingcheng.png");
            this.explosionImages[4] = Image.createImage("/app/renwujiangli.png");
            this.explosionImages[5] = Image.createImage("/app/xingxing.png");
            this.explosionImages[6] = Image.createImage("/app/daohang2.png");
            this.explosionImages[7] = Image.createImage("/app/daohang4.png");
            this.explosionImages[8] = Image.createImage("/app/daohang6.png");
            this.explosionImages[9] = Image.createImage("/app/daohang8.png");
            this.explosionImages[10] = Image.createImage("/menu/jiemian9.png");
            this.explosionImages[11] = Image.createImage("/app/wenzi45.png");
            this.explosionImages[12] = Image.createImage("/app/wenzi46.png");
            this.explosionImages[13] = Image.createImage("/app/xuetiao.png");
            this.explosionImages[14] = Image.createImage("/app/qiehuan.png");
            this.explosionImages[16] = Image.createImage("/app/fanhuicaidan.png");
            this.explosionImages[17] = Image.createImage("/app/lei0.png");
            this.explosionImages[18] = Image.createImage("/app/xuetiao1.png");
            this.explosionImages[20] = Image.createImage("/app/lei1.png");
            this.explosionImages[21] = Image.createImage("/app/lei2.png");
            this.explosionImages[22] = Image.createImage("/app/duihao.png");
            this.explosionImages[23] = Image.createImage("/app/hujia.png");
            this.itemImages = new Image[44];

            for (int i = 0; i < 44; ++i) {
                // These eight slots stay null. File names are 1-based, so slot i loads icon(i+1).
                if (i != 24 && i != 25 && i != 26 && i != 35 && i != 36 && i != 38 && i != 39 && i != 41) {
                    this.itemImages[i] = Image.createImage("/icon/icon" + (i + 1) + ".png");
                }
            }

            this.bigNumbers = new Image[11];

            for (int i = 0; i < 11; ++i) {
                this.bigNumbers[i] = Image.createImage("/game3/dashuzi/dashuzi" + i + ".png");
            }

            this.levelIcons = new Image[44];

            for (int i = 0; i < 44; ++i) {
                this.levelIcons[i] = Image.createImage("/wenzi/wenzi" + (i + 1) + ".png");
            }

            this.bullets = new Sprite[2];
            this.bullets[0] = new Sprite("/sprite/kuaijiekuang.sprite", "/sprite/kuaijiekuang.png");
            this.bullets[0].setVisible(true);
            this.bullets[0].setFrame(0);
            this.bullets[0].setPosition(36, 180);
            // The second box starts from the first and then gets its own frame and position.
            this.bullets[1] = new Sprite(this.bullets[0]);
            this.bullets[1].setVisible(true);
            this.bullets[1].setFrame(1);
            this.bullets[1].setPosition(147, 74);

            this.dialogImages = new Image[15];

            for (int i = 0; i < 15; ++i) {
                this.dialogImages[i] = Image.createImage("/popIcon/pi" + (i + 1) + ".png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws one frame of the dialog box while it is open. When it is closed and isDirty is false,
     * it releases the dialog resources instead.
     */
    public final void paintDialog(Graphics graphics) {
        if (this.dialogOpen) {
            // The label is drawn once per dialog line. onKeyPressed clears the flag after it
            // advances dialogIndex.
            if (!MessageBox.labelShown) {
                MessageBox.labelShown = true;
                MessageBox.drawLabel(136, 208 - (this.lineHeight << 1) - 10, 2, 1, this.dialogLines[this.dialogIndex][0]);
            }

            // The portrait is drawn only while the box is fully open and not closing.
            if (this.footerY <= 0 && !this.closing) {
                // Column 1 of a dialog line is a portrait number, and -1 means no portrait. Other
                // values must be 0 to 8, or the array index fails.
                if (Integer.parseInt(this.dialogLines[this.dialogIndex][1]) > -1 && (this.avatars == null || this.avatars[Integer.parseInt(this.dialogLines[this.dialogIndex][1])] == null)) {
                    // A new array drops any earlier portrait, so only the current one stays
                    // loaded.
                    this.avatars = new Image[9];

                    try {
                        // A missing image is ignored. Its slot stays null, so the load is tried
                        // again on later frames.
                        this.avatars[Integer.parseInt(this.dialogLines[this.dialogIndex][1])] = Image.createImage("/touxiang/touxiang" + Integer.parseInt(this.dialogLines[this.dialogIndex][1]) + ".png");
                    } catch (Exception ex) {
                    }
                }

                if (Integer.parseInt(this.dialogLines[this.dialogIndex][1]) > -1 && this.avatars[Integer.parseInt(this.dialogLines[this.dialogIndex][1])] != null) {
                    // portrait 0 stands on the left, all others on the right
                    if (Integer.parseInt(this.dialogLines[this.dialogIndex][1]) == 0) {
                        // Anchor 36 is BOTTOM|LEFT at x -20, so the portrait hangs off the left
                        // edge. It sits on top of the box.
                        graphics.drawImage(this.avatars[Integer.parseInt(this.dialogLines[this.dialogIndex][1])], -20, 208 - (this.lineHeight << 1) - 20, 36);
                    } else {
                        // Anchor 40 is BOTTOM|RIGHT at 196, which is 20 pixels past the right edge
                        // of the 176-wide screen.
                        graphics.drawImage(this.avatars[Integer.parseInt(this.dialogLines[this.dialogIndex][1])], 196, 208 - (this.lineHeight << 1) - 20, 40);
                    }
                }
            }

            graphics.setColor(45, 35, 52);
            // The top edge is 208 - 2*lineHeight - 20 + footerY and the height shrinks by
            // 2*footerY. The box therefore closes from both edges at once. With lineHeight 16 and
            // footerY 0, it spans y 156 to 208.
            graphics.fillRect(0, 208 - (this.lineHeight << 1) - 20 + this.footerY, 176, (this.lineHeight << 1) + 20 - (this.footerY << 1));
            graphics.setColor(16777215);
            graphics.drawRect(0, 208 - (this.lineHeight << 1) - 20 + this.footerY, 176, (this.lineHeight << 1) + 20 - (this.footerY << 1));
            // A second border, inset by one pixel.
            graphics.drawRect(1, 208 - (this.lineHeight << 1) - 20 + this.footerY + 1, 174, (this.lineHeight << 1) + 20 - (this.footerY << 1) - 2);
            // Frame counter for the arrow blink. It wraps to 0 at 10,000,000 so it never
            // overflows.
            if (this.columns < 10000000) {
                ++this.columns;
            } else {
                this.columns = 0;
            }

            // slide the box in, or out while closing
            if (this.footerY > 1 && !this.closing) {
                // Steps by 2 from any start above 1. If it lands on 1 it is snapped to 0, so odd
                // starts also end fully open.
                this.footerY -= 2;
                if (this.footerY == 1) {
                    this.footerY = 0;
                }
            } else if (this.closing) {
                // Grows by 2 a frame and may pass lineHeight + 3. Once it gets there, the dialog
                // closes and the closing flag is reset.
                if (this.footerY < this.lineHeight + 3) {
                    this.footerY += 2;
                } else {
                    this.dialogOpen = false;
                    this.closing = false;
                }
            }

            if (this.footerY <= 0) {
                if (MessageBox.state == 2) {
                    // Anchor 40 puts the arrow's bottom-right at x 173, and it rises by
                    // arrowPhase.
                    graphics.drawImage(this.cursorImage, 173, 198 - this.arrowPhase, 40);
                }

                // Every sixth frame, arrowPhase switches between 0 and 2, which moves the arrow up
                // and down by 2 pixels.
                if (this.columns % 6 == 0 && this.arrowPhase == 0) {
                    this.arrowPhase = 2;
                } else if (this.columns % 6 == 0) {
                    this.arrowPhase = 0;
                }

                // The clip covers the two text lines, so MessageBox draws only inside the box. The
                // full 176 by 208 screen is restored afterwards.
                graphics.setClip(0, 208 - (this.lineHeight << 1) - 10, 176, this.lineHeight << 1);
                MessageBox.draw(graphics);
                graphics.setClip(0, 0, 176, 208);
            }
        } else if (!this.isDirty) {
            // Dropping these lets the next dialog reload its label and portrait.
            this.eventLog = null;
            MessageBox.labelShown = false;
            this.avatars = null;
        }
    }

    /**
     * Keeps the selected page inside a window of maxCells[0] entries. With maxCells[0] = 4, page 5
     * gives pageIndex 2. Pages 0 to 3 leave pageIndex as it was.
     */
    public final void setPage(int page) {
        this.pageIndex2 = page;
        if (this.pageIndex2 > this.maxCells[0] - 1) {
            this.pageIndex = this.pageIndex2 - (this.maxCells[0] - 1);
        }
    }

    public final void onKeyPressed(int key) {
        switch (key) {
            case 53: // 5
            case -5: // OK
                // Input counts only once the box has fully slid in and is not already closing.
                if (this.footerY == 0 && !this.closing) {
                    MessageBox.setMode(1);

                    // Gives message a non-null default before the checks below.
                    if (this.message == null) {
                        this.message = "1";
                    }

                    if (this.dialogIndex == 131 && this.message != null && !this.message.equals("速射枪已放入背包中！")) {
                        this.isMuted = true;
                        this.message = "速射枪已放入背包中！";
                    }

                    // Dialog only advances when MessageBox.showHud is set.
                    if (MessageBox.showHud) {
                        switch (this.dialogIndex) {
                            case 4:
                            case 9:
                            case 10:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 28:
                            case 29:
                            case 32:
                            case 41:
                            case 64:
                            case 74:
                            case 75:
                            case 76:
                            case 77:
                            case 78:
                            case 86:
                            case 94:
                            case 95:
                            case 100:
                            case 105:
                            case 107:
                            case 108:
                            case 113:
                            case 115:
                            case 122:
                            case 123:
                            case 126:
                            case 138:
                            case 142:
                            case 144:
                            case 146:
                            case 158:
                            case 163:
                            case 166:
                            case 181:
                            case 184:
                            case 186:
                            case 194:
                            case 196:
                            case 204:
                            case 209:
                            case 229:
                            case 232:
                            case 233:
                            case 236:
                            case 243:
                            case 244:
                            case 252:
                            case 255:
                            case 258:
                            case 275:
                            case 278:
                            case 284:
                            case 287:
                                // Each listed index is the last line of a conversation. It starts
                                // the slide-out, and some of them also change game state below.
                                this.closing = true;
                                if (this.dialogIndex == 10) {
                                    this.eventFlag = true;
                                    Game.instance.battleScene.animFrame2 = 3;
                                }

                                if (this.dialogIndex == 20) {
                                    this.eventFlag = true;
                                    Game.instance.battleScene.animFrame2 = 4;
                                }

                                if (this.dialogIndex == 17 || this.dialogIndex == 28) {
                                    this.eventFlag = true;
                                    Game.instance.battleScene.animFrame2 = 0;
                                }

                                if (this.dialogIndex == 21) {
                                    this.mainPlayer.cameraY = 20;
                                    this.eventFlag = true;
                                    Game.instance.battleScene.autoMode = false;
                                    Game.instance.battleScene.animFrame2 = 5;
                                }

                                if (this.dialogIndex == 32) {
                                    this.compactBar = true;
                                }

                                if (this.dialogIndex == 41) {
                                    Game.instance.battleScene.forceRetry = true;
                                    Game.instance.battleScene.bounceFlag = true;
                                    this.dialogIndex = 43;
                                }

                                if (this.dialogIndex == 64) {
                                    Game.instance.gameScreen.showNpcAlert(4);
                                }

                                if (this.dialogIndex == 86 || this.dialogIndex == 94) {
                                    Game.instance.gameScreen.showNpcAlert(5);
                                }

                                if (this.dialogIndex == 74) {
                                    Game.instance.gameScreen.menuOpen = true;
                                }

                                if (this.dialogIndex == 108) {
                                    Game.instance.gaugeState.setValue(5);
                                }

                                if (this.dialogIndex == 126) {
                                    this.isMuted = true;
                                    Game.instance.battleScene.ammo = true;
                                    Game.instance.battleScene.animFrame2 = 15;
                                }

                                if (this.dialogIndex == 163) {
                                    Game.instance.battleScene.finalBoss.awake = true;
                                    Game.instance.battleScene.finalBoss.phase = 2;
                                    Game.instance.battleScene.finalBoss.stage = 1;
                                    Game.instance.battleScene.frontTurret.stopped = true;
                                }

                                if (this.dialogIndex == 204) {
                                    Game.instance.battleScene.enemies3[0].showAttack = true;
                                }

                                if (this.dialogIndex == 209) {
                                    Game.instance.battleScene.ammo = true;
                                    this.mainPlayer.stop();
                                    Game.instance.battleScene.bounceFlag = true;
                                    // hits must be set before the array is cleared on the next
                                    // line, because reading [0] of a null array would throw.
                                    Game.instance.battleScene.enemies3[0].hits = 1;
                                    Game.instance.battleScene.enemies3 = null;
                                }

                                if (this.dialogIndex == 232) {
                                    Game.instance.battleScene.forceRetry = true;
                                    Game.instance.battleScene.attempts = 10;
                                    Game.instance.battleScene.countdown = 0;
                                    Game.instance.battleScene.cellX = 0;
                                }

                                if (this.dialogIndex == 236) {
                                    Game.instance.battleScene.ammo = true;
                                    this.mainPlayer.stop();
                                    Game.instance.battleScene.bounceFlag = true;
                                }

                                if (this.dialogIndex == 252) {
                                    Game.instance.battleScene.finalBoss.awake = true;
                                    Game.instance.battleScene.finalBoss.phase = 2;
                                    Game.instance.battleScene.finalBoss.stage = 1;
                                }

                                if (this.dialogIndex == 255) {
                                    Game.instance.battleScene.boss.keyHeld = true;
                                    Game.instance.battleScene.boss.showAttack = true;
                                }

                                if (this.dialogIndex == 258) {
                                    Game.instance.battleScene.ammo = true;
                                    this.mainPlayer.stop();
                                    Game.instance.battleScene.bounceFlag = true;
                                }

                                if (this.dialogIndex == 278) {
                                    Game.instance.battleScene.fading = true;
                                }

                                if (this.dialogIndex == 284) {
                                    Game.instance.battleScene.finalBoss.awake = true;
                                }
                                break;
                            default:
                                break;
                        }

                        // Advances even when the box is closing, so the next dialog starts on the
                        // following line. The last line is never passed.
                        if (this.dialogIndex < this.dialogLines.length - 1) {
                            ++this.dialogIndex;
                            MessageBox.labelShown = false;
                        }

                        // Each new line starts from page 0 and menu entry 0, with delay 50.
                        this.currentPage = 0;
                        this.menuIndex = 0;
                        this.delay = 50;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * x is not used. Row i puts image 5 at 59 - 10*i and 117 + 10*i, on both the top and bottom
     * rows. For example, rows = 3 gives 59, 49, 39 and 117, 127, 137.
     */
    private static void drawCounter(Graphics graphics, int x, int y, int rows) {
        graphics.drawImage(Game.instance.config.explosionImages[3], 88, y, 17);
        for (int i = 0; i < rows; i++) {
            graphics.drawImage(Game.instance.config.explosionImages[5], 59 - i * 10, y + 3, 17);
            graphics.drawImage(Game.instance.config.explosionImages[5], 117 + i * 10, y + 3, 17);
            graphics.drawImage(Game.instance.config.explosionImages[5], 59 - i * 10, y + 43 + 3, 17);
            graphics.drawImage(Game.instance.config.explosionImages[5], 117 + i * 10, y + 43 + 3, 17);
        }
        graphics.drawImage(Game.instance.config.explosionImages[4], 88, y + 43, 17);
    }

    /**
     * Draws the task detail panel. mode picks the background, mode 1 from boxImages and any other
     * from explosionImages, and is also used as the title index into explosionImages. It must
     * therefore name a loaded slot.
     */
    public final void paintTaskDetail(Graphics graphics, int mode, String portrait, int offset, boolean highlight, int key, int taskId, int count, int panelIndex, int extra) {
        if (this.boxImages == null) {
            this.loadBoxImages();
        }

        if (this.hudImages == null) {
            Config config = this;

            try {
                // Files mc1 to mc21 fill slots 0 to 20. Slots 21 to 23 stay null.
                config.hudImages = new Image[24];

                for (int i = 1; i < 22; ++i) {
                    config.hudImages[i - 1] = Image.createImage("/app/mc" + i + ".png");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Loaded once. While avatar is non-null, later portrait values are ignored.
        if (this.avatar == null) {
            try {
                this.avatar = Image.createImage("/touxiang/touxiang" + portrait + ".png");
            } catch (IOException ex) {
            }
        }

        if (mode == 1) {
            graphics.drawImage(this.boxImages[11], 88, 3 - offset, 17);
        } else {
            graphics.drawImage(this.explosionImages[10], 88, 3 - offset, 17);
        }

        // taskId + 1 is right-aligned to end at x 86 and count starts at x 93, with iconImages[10]
        // between them. For taskId 2, the left number is 3.
        if (count > 0 && mode == 2) {
            drawNumber(graphics, 93, 30 - offset, count);
            drawNumberRightAligned(graphics, 86, 30 - offset, taskId + 1);
            graphics.drawImage(iconImages[10], 86, 30 - offset, 20);
        }

        graphics.drawImage(Game.instance.config.explosionImages[mode], 88, 10 - offset, 17);
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(31, 25, 42);
        graphics.fillRect(19, 95 - this.cameraX - offset * 3, 138, 67);
        graphics.fillRect(19, 95 - this.cameraX - 25 + 135 - offset * 3, 138, 67);
        graphics.setColor(31, 25, 42);
        graphics.fillRect(19, 160 - this.cameraX - offset * 3, 5, 64);
        graphics.fillRect(151, 160 - this.cameraX - offset * 3, 5, 64);
        graphics.setColor(197, 192, 202);
        graphics.fillRect(19, 117 - this.cameraX - offset * 3, 138, 1);
        graphics.fillRect(19, 137 - this.cameraX - offset * 3, 138, 1);
        graphics.fillRect(19, 232 - this.cameraX - 25 - offset * 3, 138, 1);
        graphics.fillRect(19, 252 - this.cameraX - 25 - offset * 3, 138, 1);
        this.drawFrame(graphics, 0, 95 - this.cameraX - offset * 3, 135, 150, 0);
        this.drawGrid(graphics, -38, 155 - this.cameraX - offset * 3, 2, 5, 0);
        Game.instance.config.drawPanel(graphics, highlight, panelIndex, 3, -1);
        if (count > 0) {
            // The task is looked up only while currentTask is null, so it has to be cleared before
            // a different taskId can show.
            if (this.currentTask == null) {
                this.currentTask = (Action) this.cache.get(Integer.valueOf(new StringBuffer().append("").append(taskId).toString()));
                // The task's args are comma-separated. Field 0 selects the reward case below, and
                // lastDrawnIndex restarts at -1.
                this.labels = StringUtil.split(this.currentTask.args, ",");
                this.lastDrawnIndex = -1;
            }

            graphics.setColor(16777215);
            graphics.drawImage(this.hudImages[this.currentTask.icon], 88, 120 - this.cameraX - offset * 3, 17);
            // reward kind: -1 none, 0 money, 1 item
            switch (Integer.parseInt(this.labels[0])) {
                case -1:
                    graphics.drawImage(this.explosionImages[11], 88, 215 - this.cameraX - 25 - offset * 3, 17);
                    break;
                case 0:
                    graphics.drawImage(iconImages[11], 88, 218 - this.cameraX - 25 - offset * 3, 24);
                    this.drawNumberWithIcon(graphics, Integer.parseInt(this.labels[1]), 88, 214 - this.cameraX - 25 - offset * 3);
                    break;
                case 1:
                    // Field 1 is the item id and field 2 the number drawn beside it. An id missing
                    // from itemMap makes item null.
                    Item item = (Item) this.itemMap.get(Integer.valueOf(this.labels[1]));
                    graphics.drawImage(this.itemImages[item.iconIndex], 26, 157 - this.cameraX - offset * 3, 20);
                    graphics.drawImage(this.levelIcons[item.textIndex], 150, 188 - this.cameraX - offset * 3, 24);
                    this.drawNumberWithIcon(graphics, Integer.parseInt(this.labels[2]), 40, 167 - this.cameraX - offset * 3);
                    break;
                default:
                    break;
            }

            // Status 0, 1 and 2 each draw a label at the same spot. Any other value draws nothing.
            switch (this.itemCounts[taskId]) {
                case 0:
                    graphics.setColor(16777215);
                    graphics.drawString("未领取", 88, 178 - offset * 3, 33);
                    break;
                case 1:
                    graphics.setColor(16777215);
                    graphics.drawString("未完成", 88, 178 - offset * 3, 33);
                    break;
                case 2:
                    graphics.setColor(16777215);
                    graphics.drawString("任务达成", 88, 178 - offset * 3, 33);
                    break;
                default:
                    break;
            }

            if (key == 65 || count == 1) {
                this.drawSlidingPanel(graphics, this.currentTask.textId, 50, 206 - offset * 3, 76);
            } else {
                this.drawSlidingPanel(graphics, this.currentTask.textId, 50, 206 - offset * 3, 76);
            }

            graphics.setClip(0, 0, 176, 208);
            // Drawn last, after the clip is reset, so the frame sits over the panel.
            drawCounter(graphics, 88, 99 - this.cameraX - offset * 3, this.currentTask.rows);
        }
    }

    /**
     * Reads /all.map. The first {...} block holds item rows and the second is passed to loadTable.
     * A non-numeric numeric field makes parseInt throw, and nothing here catches it.
     */
    public final void loadMap() {
        String path = "/all.map";
        path = StringUtil.loadText("/all.map");
        path = StringUtil.normalize(path);
        // The first section is the text between the first '{' and the next '}'.
        int begin = path.indexOf("{");
        int end = path.indexOf("}", begin);
        String section = path.substring(begin + 1, end);
        String entry = null;
        Config config = this;
        // Rows are separated by '#'.
        Tokenizer rows = new Tokenizer(section, "#");
        int ignored = 0;
        Hashtable table = new Hashtable();

        while (rows.hasNext()) {
            Tokenizer fields = null;
            entry = rows.next();
            // A blank row ends the item list, even if more rows follow.
            if (entry.trim().length() == 0) {
                break;
            }

            Item item = new Item();

            // Fields are separated by '|'. There are 11 of them, read in this fixed order.
            fields = new Tokenizer(entry, "|");
            item.id = Integer.parseInt(fields.next().trim());
            item.iconIndex = Integer.parseInt(fields.next().trim());
            item.textIndex = Integer.parseInt(fields.next().trim());
            item.name = fields.next().trim();
            // numeric column that is parsed but not kept
            ignored = Integer.parseInt(fields.next().trim());
            item.description = fields.next().trim();
            item.type = Integer.parseInt(fields.next().trim());
            ignored = Integer.parseInt(fields.next().trim());
            item.info = fields.next().trim();
            item.rank = Integer.parseInt(fields.next().trim());
            item.cost = Integer.parseInt(fields.next().trim());
            // Rows with the same id replace earlier ones, so the last one wins.
            table.put(new Integer(item.id), item);
        }

        // Replaced only after every row has parsed. If parsing throws, the old map stays.
        config.itemMap = table;
        // The second section is searched for only after the first closing brace.
        int begin2 = path.indexOf("{", end + 1);
        int end2 = path.indexOf("}", begin2 + 1);
        section = path.substring(begin2 + 1, end2);
        this.loadTable(section);
    }
}
