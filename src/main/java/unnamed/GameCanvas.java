/*
 * Runs the side-scrolling play screen: a scrolling story page, a loading page that reads stage
 * resources at fixed progress values, and a play phase that moves the player, drives enemies and
 * settles hits. onKey sends each key either to the pause menu or to handleKey, which only sets
 * action flags. update reads those flags once per frame to apply levelling, melee chains, weapon
 * fire, the dash skill, rising, falling and walking, moving one pixel at a time against the
 * collision layer sampled by updateTiles. render then draws the tiles through a wrapping
 * back-buffer cache, updates and paints enemies, and turns any overlap with the hitbox into queued
 * pendingDamage and floating numbers. It then draws the HUD, menu, fades and hint boxes. The
 * static fields mapWidth, killCount, enemyTotal and playerStunned are shared with the enemy
 * classes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main play screen, driven by state: story scroll (0), a one-frame hand-off (1), loading (2) and
 * play (3). The player is placed on screen at (player.screenX, player.screenY), and its world
 * position adds the camera offset.
 */
public final class GameCanvas implements J2ME.Screen {
    /**
     * Held here only at false, by the constructor; update reads it every play frame to pin the
     * player in the stun animation.
     */
    public static boolean playerStunned;
    /**
     * Map width in pixels (columns × 32), set by loadLevel; pushed enemies are kept at least 20 px
     * inside this right edge.
     */
    public static int mapWidth;
    /**
     * Reset to 0 by loadLevel and drawStageClear and never raised here; stages 0 and 3 end when
     * enemyTotal − killCount reaches 0.
     */
    public static int killCount;
    /**
     * Set to 10 by loadLevel on the kill-count stages (0 and 3); the HUD shows enemyTotal −
     * killCount.
     */
    public static int enemyTotal;
    private Graphics graphics;
    private PlayerStats player;
    /**
     * Screen phase 0 to 3, checked by onKey, update and render; update runs game logic only in
     * phase 3.
     */
    byte state;
    public boolean menuOpen;
    private Vector textLines;
    /**
     * Index into storyTexts for the next story page; drawStageClear raises it together with stage,
     * and saveGame stores both.
     */
    byte level;
    private String[] storyTexts;
    private String[] hints;
    /**
     * Index into hints for the message box, or −1 for none; render copies the chosen hint into
     * currentMessage and drops the index back to −1 once the box closes.
     */
    private byte messageIndex;
    /**
     * World pixel x of the screen's left edge; the player's world x is cameraX + player.screenX.
     */
    private int cameraX;
    /**
     * World pixel y of the screen's top edge; render adds shakeOffset to it before drawing tiles.
     */
    private int cameraY;
    /**
     * Four background offsets that start 77 px apart (0, 77, 154, 231) and wrap by 308 = 4 × 77
     * when they leave their range. Horizontal scrolling shifts them by 1 px on every second camera
     * step.
     */
    private int parallaxA;
    private int parallaxB;
    private int parallaxC;
    private int parallaxD;
    private int pendingPan;
    /**
     * Collision code under the feet, filled in by updateTiles; 0 is empty, 1 and 5 stop a fall, 1
     * also stops a rise.
     */
    private byte tileBelow;
    /**
     * Collision code 64 px above the feet (head height); code 1 ends a rise early.
     */
    private byte tileAbove;
    /**
     * Body-height codes 8 px left and right of the feet; 1, 5 and 25 block walking into that side.
     */
    private byte tileLeftBelow;
    private byte tileRightBelow;
    /**
     * Head-height codes 8 px left and right; code 5 on the facing side starts ledge climbing
     * (animation 7).
     */
    private byte tileLeftAbove;
    private byte tileRightAbove;
    /**
     * Frames of camera shake left; each frame flips shakeOffset between −shakeAmplitude and
     * +shakeAmplitude, and it ends at 0.
     */
    private int shakeTimer;
    private int shakeOffset;
    private int shakeAmplitude;
    /**
     * Zero-based stage number; loadLevel reads map (stage + 1), even stages use the first tile set
     * and background colour. Stages 0 and 3 are cleared by kill count and the rest by bosses, and
     * stage 6 only shows the closing story.
     */
    byte stage;
    /**
     * Movement phase: 0 idle, 1 rising, 2 falling, 3 walking left, 4 walking right. Only update
     * turns it into motion.
     */
    private byte actionState;
    /**
     * Walk direction (3 left, 4 right) remembered from a key pressed while busy; when the player
     * is idle again, update resumes that walk. Key release (1000) clears it.
     */
    private byte pendingAction;
    /**
     * In the rising phase, true while a rise or climb is in progress; in the falling phase, it
     * adds a 4 px sideways drift toward the facing side.
     */
    private boolean needsStep;
    /**
     * While true, onKey ignores every key; updateFade clears it once the stripe wipe completes.
     */
    private boolean fading;
    /**
     * 0 wipes the screen to black (after death this leads to screen 3); 1 uncovers the stage after
     * loading.
     */
    private byte fadeType;
    /**
     * Highlighted pause-menu row, 0 to 4, wrapping at both ends.
     */
    private byte menuSelection;
    private int menuY;
    private String[] menuItems;
    /**
     * Rise per frame, read backward from the last entry: 15, 13, 11, 9, 7, 5, 3, 1, 0, 0. A full
     * jump therefore climbs 64 px over ten frames unless a ceiling stops it first.
     */
    private int[] stepSizes;
    private int stepIndex;
    /**
     * Pixels to move this frame on each axis; the pixel loop in update takes one step at a time so
     * collisions are checked at every pixel.
     */
    private int velocityX;
    private int velocityY;
    /**
     * Walking speed in px per frame, used for both walk directions.
     */
    private int maxSpeed;
    /**
     * Set by update when the stage goal is met; drawStageClear then shows the banner and advances
     * the stage.
     */
    private boolean showingClear;
    private int clearTimer;
    private Image clearImage;
    /**
     * Set when a melee or skill hitbox touches an enemy on a frame that deals no damage; the dash
     * uses it to stop and thrust.
     */
    private boolean targetTouched;
    private int textOffset;
    /**
     * Width of one fade stripe; the screen is split into 240 / 16 = 15 stripes, and fadeCounter
     * grows from 0 to 16, one pixel per frame.
     */
    private int fadeStep;
    private int fadeCounter;
    /**
     * Screen y of the first story line; it starts at 310, just below the visible text area, and
     * moves up 1 px per frame.
     */
    private int textY;
    /**
     * Per-line grey levels (all three channels move together) in steps of 5 from 0 up to 250.
     */
    private int[][] textColors;
    /**
     * Shows the remaining-enemy count at the bottom left; set on kill-count stages and cleared
     * when the stage is won.
     */
    private boolean showEnemyCount;
    public boolean showBossHint;
    /**
     * Loading counter from 0 to 100 in steps of 2; onKey starts play only when it equals 100.
     */
    private int loadProgress;
    /**
     * Tile-image index for each map cell; row count × 32 and column count × 32 give the map size
     * in pixels.
     */
    private byte[][] mapTiles;
    /**
     * Collision code per 32 px cell, read through tileAt.
     */
    private byte[][] collisionMap;
    /**
     * Spawn markers per cell: 41 bomber, 43 soldier, 50 boss, 52 final boss.
     */
    private byte[][] spawnMap;
    /**
     * Tile images indexed by map value; slot 0 is never loaded, since a map value of 0 draws
     * nothing.
     */
    private Image[] tileImages;
    private Image skipImage;
    private Image hudImage;
    private Gunner[] bombers;
    private Enemy[] soldiers;
    private Burrower[] bosses;
    private QigongBoss finalBoss;
    /**
     * Counts of each enemy kind: loadLevel first counts markers into them, then the spawn methods
     * set them to 0 (or −1 when none) and the placement pass counts them back up to the number
     * placed.
     */
    private int bomberCount;
    private int soldierCount;
    private int bossCount;
    private int finalBossCount;
    private Image[] digitImages;
    /**
     * Weapon sweep position 0 to 12, advanced each frame; the hitbox sits 10 px × sweepStep in
     * front, so its reach cycles from 0 to 120 px.
     */
    private int sweepStep;
    /**
     * Dash progress in px, up to 120 in steps of 8; checkAttackState keeps it at 0 while the skill
     * effect plays.
     */
    private int dashDistance;
    /**
     * Frame of the skill effect, 0 to 7, or −1 before any skill; during frames 0 to 6 the skill
     * keeps the player hidden.
     */
    private int skillEffectTimer;
    private int skillX;
    private int skillY;
    private Sprite skillSprite;
    private boolean playerVisible;
    private Random random;
    /**
     * Set to 2 when a skill hit lands; checkAttackState turns that into a single white frame after
     * the effect finishes.
     */
    private int skillFlash;
    /**
     * −1 when no skill runs; 0 selects the dash-and-thrust skill in update.
     */
    private int attackType;
    /**
     * Melee chain step 0 to 6; step n plays animation n + 17 and hits on frame comboFrames[n].
     */
    private int comboIndex;
    /**
     * Time in milliseconds of the last melee press and of the last chain end; update compares them
     * to decide whether a new press continues the chain.
     */
    private long lastPressTime;
    private long lastReleaseTime;
    /**
     * True while an action of the kind in actionMode runs; walking, jumping, the skill and the
     * menu are refused while it is set.
     */
    private boolean actionActive;
    /**
     * True while the action key is still held; key release (1000) clears it, which lets weapon
     * fire end and stops melee chains from continuing.
     */
    private boolean keyHeld;
    /**
     * When false, the walk keys do nothing; stun and death clear it, and resetAction and move set
     * it again.
     */
    private boolean canMove;
    /**
     * A melee press that arrived during a chain step; it carries the chain to the next step when
     * the current animation ends.
     */
    private boolean pendingFire;
    /**
     * Kind of action: 0 melee chain, 1 weapon fire, 2 skill.
     */
    private int actionMode;
    /**
     * Frame of each chain step's animation on which that step deals damage; for example step 0
     * hits on frame 2.
     */
    private int[] comboFrames;
    /**
     * Frames of thrust animation 24 that deal damage; checkAttackState scans all 13 entries.
     */
    private int[] thrustFrames;
    /**
     * True on frames where an overlapping enemy takes damage; a touch on other frames only sets
     * targetTouched.
     */
    private boolean enemyHit;
    /**
     * 1 for normal hits, 2 for critical hits and the whole skill; multiplies player.attackPower.
     */
    private int damageMultiplier;
    /**
     * Centre of the melee hitbox in screen pixels; hitTestRect accepts targets within 30 px left
     * or right of hitboxX and from 30 px above to 70 px below hitboxY.
     */
    private int hitboxX;
    private int hitboxY;
    /**
     * Reset to 0 each play frame and set to 1 by a doubled hit; passed on as the damage number's
     * type.
     */
    private int knockback;
    /**
     * Last forward and upward step of move, in px; render pushes a touched enemy only when they
     * are above 0.
     */
    private int lastDx;
    private int lastDy;
    /**
     * True while the experience-gained box is showing; its width grows by expBarWidth and it stays
     * for 40 frames counted by expTimer.
     */
    public boolean showingExp;
    private int expTimer;
    private int expBarWidth;
    public int expGained;
    private boolean showMessage;
    private Vector messageLines;
    private int lineHeight;
    private int messageHeight;
    private String currentMessage;
    /**
     * Ten floating damage numbers, each holding world x, world y, amount, active flag (1 or 0),
     * and type; the type of a doubled hit also serves as its lifetime counter.
     */
    private int[][] damageNumbers;
    /**
     * Next slot to overwrite; it wraps to 0 after slot 9, so an eleventh number replaces the
     * oldest.
     */
    private int damageNumberIndex;
    private Image levelUpImage;
    /**
     * Forces drawTiles to refill the whole visible tile range on the next play frame; set at
     * construction and on every frame of the uncovering fade.
     */
    private boolean needsRedraw;
    /**
     * Tile cache of 288 × 384 px, that is 9 × 12 tiles, enough for the 9 columns and 12 rows that
     * render can need for a 240 × 320 view.
     */
    private Image backBuffer;
    private Graphics backGraphics;
    /**
     * Tile column and row range (inclusive) last drawn into the cache; render compares them with
     * the new range to draw only what scrolled in.
     */
    private int lastTileX;
    private int lastTileW;
    private int lastTileY;
    private int lastTileH;
    private int bufferWidth;
    private int bufferHeight;
    private int tileOffsetX;
    private int tileSizeX;
    private int tileSizeY;

    /**
     * Starts in the story phase, using the player stats held by GameController and the ten digit
     * images for counters.
     */
    public GameCanvas() {
        state = 0;
        storyTexts = new String[]{"据总部了解，在南边的一个山区工厂内有恶势力在进行军火交易，走私的军火数量相当庞大。一旦这批军火交易成功，对城市治安将受到严重的威胁。你需要去阻止他们的交易，将走私的军火全部销毁。", "现在已经掌握了大量的证据，经过分析，确认贝尔格雷夫私自携带基因复制计划逃走。现在需要把他找出来，拿回基因复制计划的机密文件。目前我们所掌握的情况，发现在北面的秘密基地里，可能就是game.example贝尔格雷夫的藏身之地，现在需要你前去调查一下。", "已发现南北面区域有复制人的出现，目前是一片恐慌。北面已有人阻止复制人进攻，但是南面还需要你的帮助，快去阻止复制人的进攻，减少人员伤亡，将事态控制住。", "根据情况来看，目前大批的复制人都聚集在西边的仓库中，不知道这么一大批复制人聚集在那里想要做什么？你最好前去看看吧。", "基因复制计划已经被贝尔格雷夫进行了升级，也就是基因突变计划。他将复制人全部转化为基因突变者，被转化的战士将会有很强的战斗力，十分可怕！这将对总部是一种威胁。现在正是需要你的时候！", "最终之战终于来临，贝尔格雷夫已经像条丧家之犬。再次给他最后的打击吧！事情也该结束了，去捍卫你的荣誉与正义吧！", "贝尔格雷夫事件终于平息，一切不安因素的实验也都被瓦解。城市又恢复了平静的气息，好象什么事情都没有发生过一样。但事情终究是发生了，在这个事件中，我们的主人公克里斯无疑是最大的英雄。他也是执政党的英雄！他将继续捍卫这座城市，继续将正义主持到底！！！"};
        hints = new String[]{"请按右软件打开管理菜单", "请选择技能装备菜单", "请选择背包菜单", "示例平台分享", "请按下已装备的技能快捷键，“7”“*”“9”", "请按下“0”键使用机枪", "子弹已用完", "未装备技能！", "技力值不足！", "请装备道具到快捷栏", "请装备技能到快捷栏", "该武器已装备！", "该武器装备成功", "请选择大型体力药剂或大型技力药剂装备到快捷栏！", "拆除炸弹小游戏:方向键控制方块移动，进入指定位置后炸弹拆除完成。", "请按指示返回总部！", "必须解除炸弹才能完成任务", "任务完成！", "主角死亡！", "未装备任何武器！"};
        messageIndex = -1;
        cameraX = 0;
        // Overwritten by loadLevel, which places the camera near the bottom of the map.
        cameraY = 320;
        shakeAmplitude = 2;
        stage = 0;
        menuItems = new String[]{"继续游戏", "设置", "帮助", "保存", "返回主菜单"};
        // Only the last eight entries move the player; see the rise trace at the step setup in
        // update.
        stepSizes = new int[]{0, 0, 0, 1, 3, 5, 7, 9, 11, 13, 15};
        maxSpeed = 8;
        textOffset = 0;
        fadeStep = 16;
        textY = 310;
        skillEffectTimer = -1;
        playerVisible = true;
        random = new Random();
        attackType = -1;
        comboIndex = 0;
        canMove = true;
        // One entry per chain step 0 to 6.
        comboFrames = new int[]{2, 7, 7, 5, 3, 5, 1};
        thrustFrames = new int[]{1, 3, 7, 10, 14, 18, 22, 26, 30, 35, 40, 45, 48};
        damageMultiplier = 1;
        lineHeight = FontCache.fontHeight;
        damageNumbers = new int[10][5];
        tileOffsetX = 0;
        tileSizeX = 32;
        tileSizeY = 32;
        playerStunned = false;
        player = GameController.instance.playerStats;
        this.player.facing = 3;
        // Replays the right key so each player animation gets transform 0 and facing 3; when the
        // player can act this also leaves walking state 4 and a pending walk, which the next two
        // lines clear.
        handleKey(-4);
        actionState = 0;
        pendingAction = 0;
        try {
            digitImages = new Image[10];
            for (int i = 0; i < digitImages.length; i++) {
                // Digit images are named by digit, so index i shows digit i for drawNumber.
                this.digitImages[i] = Image.createImage("/xScore/shuzi" + i + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Width 9 × 32 and height 12 × 32; drawTiles wraps tile coordinates modulo these tile
        // counts.
        bufferWidth = 288;
        bufferHeight = 384;
        backBuffer = Image.createImage(bufferWidth, bufferHeight);
        backGraphics = backBuffer.getGraphics();
        needsRedraw = true;
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onPointerReleased() {
    }

    /**
     * Checked in order: a running fade swallows every key, an open hint box takes only the select
     * keys, a finished load starts play, then the story skip, then menu or game keys. Key 1000 is
     * the release signal that update also sends itself.
     */
    public final void onKey(int key) {
        if (fading) {
            return;
        }
        // Only 53 (key 5) or −5 close the hint box; if the player is dead, closing it starts the
        // black wipe whose end leaves for screen 3.
        if (showMessage) {
            if (key != -5 && key != 53) {
                return;
            }
            showMessage = false;
            if (player.hp <= 0) {
                fading = true;
                fadeType = 0;
            }
            return;
        }
        // Any key once loading reaches 100 starts play with the uncovering fade and music track 0;
        // loadProgress goes back to 0 for the next stage.
        if (state == 2 && loadProgress == 100) {
            state = 3;
            fading = true;
            fadeType = 1;
            loadProgress = 0;
            GameController.instance.musicPlayer.play(0);
            return;
        }
        // Key −7 skips the story only before stage 6, so the closing story always plays through;
        // state 1 moves to loading on the next render.
        if (key == -7 && state == 0 && stage < 6) {
            state = 1;
            textY = 310;
            textLines = null;
            textColors = null;
        }
        if (state > 2) {
            if (menuOpen) {
                // Keys 56 (8) and −2 move down, 50 (2) and −1 move up, wrapping between rows 0 and
                // 4; −7 closes the menu and −6, −5 or 53 confirm the row.
                switch (key) {
                    case 56:
                    case -2: {
                        menuSelection = (menuSelection < 4) ? ((byte) (menuSelection + 1)) : 0;
                        break;
                    }
                    case 50:
                    case -1: {
                        menuSelection = (menuSelection > 0) ? ((byte) (menuSelection - 1)) : 4;
                        break;
                    }
                    case -7: {
                        menuOpen = false;
                        break;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        switch (menuSelection) {
                            case 0: {
                                menuOpen = false;
                                break;
                            }
                            // Rows 1 and 2 set nextScreen to 1 before switching to screens 6 and
                            // 4.
                            case 1: {
                                GameController.instance.nextScreen = 1;
                                GameController.instance.switchScreen(6);
                                break;
                            }
                            case 2: {
                                GameController.instance.nextScreen = 1;
                                GameController.instance.switchScreen(4);
                                break;
                            }
                            // Row 4 resets the player stats before switching to screen 3.
                            case 4: {
                                player.reset();
                                GameController.instance.switchScreen(3);
                                break;
                            }
                            // Row 3 stores progress, then shows hint 3 in the message box.
                            case 3: {
                                saveGame();
                                showMessage = true;
                                messageIndex = 3;
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            else {
                handleKey(key);
            }
            // A release also cancels walking (states 3 and 4) and any pending walk direction;
            // handleKey has already cleared keyHeld if the menu was closed.
            switch (key) {
                case 1000: {
                    if (actionState == 3 || actionState == 4) {
                        actionState = 0;
                    }
                    pendingAction = 0;
                    break;
                }
            }
        }
    }

    private void drawMenu() {
        if (menuOpen) {
            // Box height is five rows of fontHeight + 1 plus 7 px of border, centred in 320 px;
            // for example fontHeight 16 gives a box 87 px tall at y 116.
            menuY = (320 - (FontCache.fontHeight * 5 + 7)) / 2;
            graphics.setColor(16777215);
            graphics.fillRect(0, menuY, 240, FontCache.fontHeight * 5 + 7);
            graphics.setColor(0);
            graphics.fillRect(1, menuY + 1, 238, FontCache.fontHeight * 5 + 5);
            for (int i = 0; i < 5; i++) {
                if (menuSelection == i) {
                    graphics.setColor(16776960);
                    // Anchor 17 is HCENTER | TOP, so each entry is centred on x 120.
                    graphics.drawString(menuItems[i], 120, menuY + 1 + i * FontCache.fontHeight + i, 17);
                }
                else {
                    graphics.setColor(16777215);
                    graphics.drawString(menuItems[i], 120, menuY + 1 + i * FontCache.fontHeight + i, 17);
                }
            }
            // Kept at 1 while the menu shows, the value the settings and help rows also set before
            // switching.
            GameController.instance.nextScreen = 1;
        }
        else {
            // Anchor 40 is RIGHT | BOTTOM, pinning the image to the screen's bottom-right corner.
            graphics.drawImage(skipImage, 240, 320, 40);
        }
    }

    /**
     * Animation changes are ignored while the level-up animation runs (levelUpTick of 0 or more).
     * A dead player is always given death animation 8, set only when not already playing.
     */
    private void setPlayerAnim(final int anim) {
        if (player.levelUpTick < 0) {
            if (player.hp <= 0) {
                if (this.player.sprite.getAction() != 8) {
                    this.player.sprite.setAction(8);
                }
            }
            else {
                this.player.sprite.setAction(anim);
            }
        }
    }

    private void handleKey(final int key) {
        switch (key) {
            case 35:
            case 42: {
                // The skill (keys 35 "#" or 42 "*") needs a standing idle player, no running
                // action and no weapon fire, and costs 25 MP; with less MP, hint 8 is shown
                // instead.
                if (player.levelUpTick >= 0 || actionMode == 1 || actionState != 0 || actionActive || player.sprite.getAction() != 0) {
                    break;
                }
                if (player.mp < 25) {
                    showMessage = true;
                    messageIndex = 8;
                    break;
                }
                keyHeld = true;
                actionActive = true;
                actionMode = 2;
                attackType = 0;
                // The skill effect is drawn 30 px above the player's screen position.
                triggerSkill(player.screenX, player.screenY - 30);
                player.mp -= 25;
                break;
            }
            case 48: {
                if (player.levelUpTick >= 0 || actionState != 0) {
                    break;
                }
                // Key 0 fires only when a weapon is selected (weaponIndex 0 or more), ammo
                // remains, and the player is idle. Otherwise hint 19 or hint 6 is shown, depending
                // on which condition is missing.
                if (player.weaponIndex >= 0 && player.ammo > 0 && player.sprite.getAction() == 0) {
                    keyHeld = true;
                    actionActive = true;
                    // Weapon mode 1 then blocks walking, jumping, melee, the skill and the menu
                    // until update ends it.
                    actionMode = 1;
                    break;
                }
                if (player.weaponIndex < 0) {
                    messageIndex = 19;
                    showMessage = true;
                    break;
                }
                if (player.ammo <= 0) {
                    messageIndex = 6;
                    showMessage = true;
                    break;
                }
                break;
            }
            case 54:
            // Right walk (6 or −4). The direction is always remembered in pendingAction, but only
            // an idle player starts walking; during an action the state changes while facing and
            // animation stay as they are.
            case -4: {
                if (!canMove || player.levelUpTick >= 0 || player.hp <= 0 || actionMode == 1) {
                    break;
                }
                pendingAction = 4;
                if (actionState != 0) {
                    break;
                }
                actionState = 4;
                if (actionActive) {
                    break;
                }
                player.facing = 3;
                // Sets each animation of the player sprite in turn and applies transform 0 after
                // it, so every animation faces right; then walk animation 1 is chosen.
                for (int i = 0; i < player.sprite.getActionCount(); i++) {
                    setPlayerAnim(i);
                    player.sprite.setTransform(0);
                }
                setPlayerAnim(1);
                break;
            }
            case 56:
            // Down keys have no action during play.
            case -2: {
                break;
            }
            case 1000: {
                keyHeld = false;
                break;
            }
            case 50:
            case -1: {
                // A jump starts only from idle or walking (actionState 0, 3 or 4), never mid-air
                // or during an action; sideways speed is set later from facing.
                if (actionActive || player.levelUpTick >= 0 || player.hp <= 0 || actionMode == 1 || (actionState <= 2 && actionState != 0)) {
                    break;
                }
                actionState = 1;
                velocityX = 0;
                break;
            }
            case 52:
            // Left walk (4 or −3); same rules as the right walk, with facing 2 and transform 2.
            case -3: {
                if (!canMove || player.levelUpTick >= 0 || player.hp <= 0 || actionMode == 1) {
                    break;
                }
                pendingAction = 3;
                if (actionState != 0) {
                    break;
                }
                actionState = 3;
                if (actionActive) {
                    break;
                }
                player.facing = 2;
                for (int i = 0; i < player.sprite.getActionCount(); i++) {
                    setPlayerAnim(i);
                    player.sprite.setTransform(2);
                }
                setPlayerAnim(1);
                break;
            }
            case 53:
            // Melee (5 or −5). A press during a running chain is queued as pendingFire; a new
            // chain starts only from idle, not during landing (animation 6) or stun (animation
            // 10).
            case -5: {
                if (fading || actionMode > 0) {
                    break;
                }
                if (actionActive) {
                    pendingFire = true;
                }
                if (actionState != 0 || player.sprite.getAction() == 6 || player.sprite.getAction() == 10) {
                    break;
                }
                keyHeld = true;
                actionActive = true;
                actionMode = 0;
                // The press time is compared in update with the last chain end to decide whether
                // the chain continues.
                lastPressTime = System.currentTimeMillis();
                break;
            }
            case -6: {
                break;
            }
            case -7: {
                // The menu cannot open while any action runs.
                if (actionActive || actionMode == 1) {
                    break;
                }
                menuOpen = true;
                break;
            }
        }
    }

    public final void update() {
        // Level up while player.level is below player.maxLevel and enough experience is banked.
        // Setting levelUpTick to 0 starts the level-up animation, which blocks input and game
        // logic until drawLevelUp sets it back to −1. Example: expToNext 200 becomes 300 and maxHp
        // 500 becomes 550, and HP and MP refill.
        if (player.level < player.maxLevel && player.exp >= player.expToNext) {
            player.exp = 0;
            player.levelUpTick = 0;
            ++player.level;
            player.expToNext += 100;
            player.maxHp += 50;
            player.maxMp += 50;
            player.attackPower += 5;
            player.critChance += 2;
            player.hp = player.maxHp;
            player.mp = player.maxMp;
        }
        // Play logic runs only in state 3 and not during the level-up animation.
        if (state == 3 && player.levelUpTick < 0) {
            if (player.hp <= 0) {
                // A dead player first falls while there is no floor below; once grounded it stops,
                // plays death animation 8, then holds animation 9 and shows hint 18. Closing that
                // hint starts the black wipe.
                if (tileBelow == 0) {
                    actionState = 2;
                }
                else {
                    player.hp = 0;
                    canMove = false;
                    resetAction();
                    actionActive = false;
                    if (!showMessage) {
                        if (player.sprite.getAction() != 8 && player.sprite.getAction() != 9) {
                            // Sends the release key so walking and the pending walk are cleared
                            // before the death animation starts.
                            onKey(1000);
                            setPlayerAnim(8);
                        } else if (player.sprite.finished) {
                            player.sprite.setAction(9);
                            if (!fading) {
                                showMessage = true;
                            }
                            messageIndex = 18;
                        }
                    }
                }
            }
            else {
                if (player.buffTurns > 0) {
                    --player.buffTurns;
                }
                if (player.powerUpTurns > 0) {
                    --player.powerUpTurns;
                    // When the power-up runs out, attack drops to 80 percent, rounded down; for
                    // example 105 becomes 84.
                    if (player.powerUpTurns == 0) {
                        player.attackPower = player.attackPower * 80 / 100;
                    }
                }
                // playerStunned is static so it can be set from outside this class. It holds the
                // player in animation 10 unless a chain animation (17 and up) is running or
                // buffTurns is still counting down.
                if (playerStunned) {
                    if (player.sprite.getAction() < 17 && player.buffTurns == 0) {
                        onKey(1000);
                        setPlayerAnim(10);
                        canMove = false;
                    }
                }
                else {
                    if (player.sprite.getAction() == 10) {
                        setPlayerAnim(0);
                    }
                    canMove = true;
                }
            }
            if (!playerStunned) {
                if (actionActive) {
                    // Weapon fire stops only after the key is released and the current animation
                    // has finished.
                    if (!keyHeld && player.sprite.finished && actionMode == 1) {
                        resetAction();
                        actionActive = false;
                    }
                    switch (actionMode) {
                        case 0: {
                            damageMultiplier = 1;
                            canMove = false;
                            // A chain that ended less than 400 ms before this press goes on to the
                            // next step; otherwise it restarts at step 0. For example, ending at
                            // step 2 and pressing 300 ms later starts step 3. lastReleaseTime is
                            // zeroed so this runs once per press.
                            if (lastReleaseTime > 0L) {
                                if (lastPressTime - lastReleaseTime < 400L) {
                                    ++comboIndex;
                                    if (comboIndex > 6) {
                                        comboIndex = 0;
                                    }
                                }
                                else {
                                    comboIndex = 0;
                                }
                                lastReleaseTime = 0L;
                            }
                            // Damage is dealt only on the single frame listed for this step.
                            if (comboFrames[comboIndex] == player.sprite.getFrame()) {
                                enemyHit = true;
                            }
                            else {
                                enemyHit = false;
                            }
                            setPlayerAnim(comboIndex + 17);
                            final int frame = player.sprite.getFrameId();
                            // Frame ids 63 to 75 carry the player 3 px forward and 2 px up through
                            // move, which also records the push given to touched enemies.
                            if (frame > 62 && frame < 76) {
                                move(player.facing, 3, 2);
                            }
                            else {
                                lastDx = 0;
                                lastDy = 0;
                            }
                            // player.facing is 2 after the left keys and 3 after the right keys,
                            // and every directional branch reads it. The hitbox sits 20 px to the
                            // facing side and 20 px up.
                            if (player.facing == 2) {
                                setHitbox(player.sprite.getX() - 20, player.sprite.getY() - 20);
                            }
                            else {
                                setHitbox(player.sprite.getX() + 20, player.sprite.getY() - 20);
                            }
                            // At the end of a step the chain goes on if the key is held or a press
                            // was queued. It ends when neither is true or after step 6; past step
                            // 2 it ends in the falling state so the player drops back.
                            if (player.sprite.finished) {
                                if (keyHeld || pendingFire) {
                                    ++comboIndex;
                                }
                                if (!pendingFire && !keyHeld || comboIndex > 6) {
                                    lastReleaseTime = System.currentTimeMillis();
                                    actionActive = false;
                                    resetAction();
                                    if (comboIndex > 6) {
                                        keyHeld = false;
                                    }
                                    if (comboIndex > 2) {
                                        comboIndex = 0;
                                        actionState = 2;
                                        needsStep = true;
                                    }
                                }
                                pendingFire = false;
                            }
                            break;
                        }
                        case 1: {
                            // player.weaponIndex selects the weapon row of weaponTable; only 6, 7 and
                            // 8 act here. Each even animation frame spends one unit of ammo,
                            // the number shown at the top right of the HUD.
                            switch (player.weaponIndex) {
                                case 6:
                                case 7: {
                                    shakeAmplitude = 2;
                                    shakeTimer = 6;
                                    setPlayerAnim(14);
                                    if (player.sprite.getFrame() % 2 == 0) {
                                        --player.ammo;
                                        enemyHit = true;
                                    }
                                    if (player.facing == 2) {
                                        hitboxX = player.sprite.getX() - 10 * sweepStep;
                                    }
                                    else {
                                        hitboxX = player.sprite.getX() + 10 * sweepStep;
                                    }
                                    if (sweepStep < 12) {
                                        ++sweepStep;
                                    }
                                    else {
                                        sweepStep = 0;
                                    }
                                    // The sweep stays at the sprite's height; hitTestPoint also
                                    // needs the target at exactly the same sprite y.
                                    hitboxY = player.sprite.getY();
                                    break;
                                }
                                case 8: {
                                    shakeAmplitude = 2;
                                    shakeTimer = 6;
                                    // Weapon 8 ends the action by itself once ammo is used
                                    // up.
                                    if (player.ammo <= 0) {
                                        resetAction();
                                        actionActive = false;
                                        enemyHit = true;
                                        break;
                                    }
                                    setPlayerAnim(15);
                                    if (player.sprite.getFrame() % 2 == 0) {
                                        --player.ammo;
                                    }
                                    if (player.facing == 2) {
                                        hitboxX = player.sprite.getX() - 10 * sweepStep;
                                    }
                                    else {
                                        hitboxX = player.sprite.getX() + 10 * sweepStep;
                                    }
                                    if (sweepStep < 12) {
                                        ++sweepStep;
                                    }
                                    else {
                                        sweepStep = 0;
                                    }
                                    hitboxY = player.sprite.getY();
                                    break;
                                }
                            }
                            break;
                        }
                        case 2: {
                            // For the first seven frames of the skill effect the player is hidden
                            // and the dash stays at its start.
                            if (skillEffectTimer < 7) {
                                playerVisible = false;
                                dashDistance = 0;
                                break;
                            }
                            // Every skill hit counts double.
                            damageMultiplier = 2;
                            playerVisible = true;
                            switch (attackType) {
                                case 0: {
                                    if (player.facing == 2) {
                                        setHitbox(player.sprite.getX() - 20, player.sprite.getY() - 20);
                                    }
                                    else {
                                        setHitbox(player.sprite.getX() + 20, player.sprite.getY() - 20);
                                    }
                                    // The dash ends early on the first contact that dealt no
                                    // damage (targetTouched).
                                    if (dashDistance < 120 && targetTouched) {
                                        dashDistance = 120;
                                    }
                                    // dash forward until something is hit or the distance runs out
                                    if (dashDistance < 120) {
                                        // dashDistance counts dash distance in steps of 8 up to
                                        // 120, so the dash lasts at most 15 frames. canMove is set
                                        // first because the walking keys replayed through onKey
                                        // are ignored while it is false.
                                        dashDistance += 8;
                                        canMove = true;
                                        if (player.facing == 2) {
                                            onKey(-3);
                                        }
                                        else {
                                            onKey(-4);
                                        }
                                        setPlayerAnim(25);
                                        break;
                                    }
                                    // Restores the walking speed after the dash, which walked
                                    // using the replayed keys.
                                    maxSpeed = 8;
                                    // After the dash: with nothing touched the skill ends at once;
                                    // otherwise the player stops walking and plays thrust
                                    // animation 24, whose damage frames checkAttackState selects.
                                    if (dashDistance < 128) {
                                        if (!targetTouched) {
                                            actionActive = false;
                                            resetAction();
                                            onKey(1000);
                                            break;
                                        }
                                        onKey(1000);
                                        setPlayerAnim(24);
                                    }
                                    final int frame = player.sprite.getFrameId();
                                    if (frame > 62 && frame < 76) {
                                        move(player.facing, 3, 2);
                                    }
                                    else {
                                        lastDx = 0;
                                        lastDy = 0;
                                    }
                                    // The skill ends when the thrust animation finishes, falling
                                    // so the player lands.
                                    if (player.sprite.getAction() == 24 && player.sprite.finished) {
                                        actionActive = false;
                                        resetAction();
                                        actionState = 2;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
                // Idle: velocities clear and, if a walk key was pressed during the last action,
                // that walk resumes with the matching facing and transform.
                if (actionState == 0 && !actionActive) {
                    velocityY = 0;
                    velocityX = 0;
                    needsStep = false;
                    if (player.sprite.getAction() != 0 && player.hp > 0) {
                        setPlayerAnim(0);
                    }
                    if (pendingAction == 3) {
                        actionState = pendingAction;
                        player.facing = 2;
                        for (int i = 0; i < player.sprite.getActionCount(); i++) {
                            setPlayerAnim(i);
                            player.sprite.setTransform(2);
                        }
                        setPlayerAnim(1);
                    }
                    else if (pendingAction == 4) {
                        actionState = pendingAction;
                        player.facing = 3;
                        for (int i = 0; i < player.sprite.getActionCount(); i++) {
                            setPlayerAnim(i);
                            player.sprite.setTransform(0);
                        }
                        setPlayerAnim(1);
                    }
                }
                else if (actionState == 1) {
                    // On the first rising frame (animation 0 or 1) the rise restarts from the last
                    // stepSizes entry.
                    if (player.sprite.getAction() < 2 || player.sprite.getAction() == 0) {
                        stepIndex = stepSizes.length - 1;
                        needsStep = true;
                    }
                    if (needsStep) {
                        int steps = 0;
                        jump: {
                            // Animation 7 is the ledge climb: at frame 15 the rise restarts from
                            // the second-to-last size (13), and four frames before its end the
                            // player switches to falling.
                            if (player.sprite.getAction() == 7) {
                                if (player.sprite.getFrame() == 15) {
                                    stepIndex = stepSizes.length - 2;
                                }
                                if (player.sprite.getFrame() == player.sprite.getFrameCount() - 4) {
                                    actionState = 2;
                                    break jump;
                                }
                            }
                            if (stepIndex > 0 || player.sprite.getAction() == 7) {
                                if (stepIndex > 0) {
                                    // The first rising frame plays animation 2 and later frames
                                    // play 3; during the climb animation 7 stays on.
                                    if (stepIndex == stepSizes.length - 1) {
                                        setPlayerAnim(2);
                                    }
                                    else if (player.sprite.getAction() != 7 && stepIndex > 0) {
                                        setPlayerAnim(3);
                                    }
                                    else if (player.sprite.getAction() != 7) {
                                        setPlayerAnim(4);
                                    }
                                    steps = stepSizes[stepIndex--];
                                }
                                for (int i = 0; i < steps; ++i) {
                                    // Rising moves the player's screen y (player.screenY) up
                                    // to 64, and past that it scrolls the camera instead. Under
                                    // animation 7, each step goes 2 px up and 1 px toward the
                                    // facing side.
                                    if (player.screenY > 64) {
                                        if (player.sprite.getAction() == 7) {
                                            player.screenY -= 2;
                                            if (player.facing == 3) {
                                                ++cameraX;
                                            }
                                            else {
                                                --cameraX;
                                            }
                                        }
                                        else {
                                            --player.screenY;
                                        }
                                    }
                                    else if (player.sprite.getAction() == 7) {
                                        cameraY -= 2;
                                        if (player.facing == 3) {
                                            ++cameraX;
                                        }
                                        else {
                                            --cameraX;
                                        }
                                    }
                                    else {
                                        --cameraY;
                                    }
                                    updateTiles();
                                    // A solid tile (code 1) at head height ends the rise at once.
                                    if (tileAbove == 1) {
                                        actionState = 2;
                                        setPlayerAnim(4);
                                        break;
                                    }
                                    // At each tile boundary, a code-5 tile at head height on the
                                    // facing side starts the climb animation and stops this
                                    // frame's rise.
                                    if ((player.screenY + cameraY) % 32 == 0 && player.sprite.getAction() != 7) {
                                        if (player.facing == 2) {
                                            if (tileLeftAbove == 5) {
                                                setPlayerAnim(7);
                                                needsStep = true;
                                                stepIndex = 0;
                                                resetAction();
                                                break;
                                            }
                                        }
                                        else if (player.facing == 3 && tileRightAbove == 5) {
                                            setPlayerAnim(7);
                                            needsStep = true;
                                            resetAction();
                                            stepIndex = 0;
                                            break;
                                        }
                                    }
                                }
                            }
                            else {
                                actionState = 2;
                                setPlayerAnim(4);
                            }
                        }
                        // A rise also drifts 4 px per frame toward the facing side.
                        if (player.facing == 2) {
                            velocityX = -4;
                        }
                        else if (player.facing == 3) {
                            velocityX = 4;
                        }
                    }
                }
                else if (actionState == 2) {
                    // Falling plays animation 5, except during the climb, whose frame id 28 shifts
                    // the camera 16 px toward the facing side.
                    if (player.sprite.getAction() != 7 && player.hp > 0) {
                        setPlayerAnim(5);
                    }
                    else if (player.sprite.getFrameId() == 28) {
                        if (player.facing == 3) {
                            cameraX += 16;
                        }
                        else {
                            cameraX -= 16;
                        }
                    }
                    // Falls are a constant 10 px per frame; the pixel loop stops them on the first
                    // floor it meets.
                    velocityY = 10;
                    if (needsStep) {
                        if (player.facing == 2) {
                            velocityX = -4;
                        }
                        else if (player.facing == 3) {
                            velocityX = 4;
                        }
                    }
                }
                else if (actionState == 3) {
                    velocityX = -maxSpeed;
                }
                else if (actionState == 4) {
                    velocityX = maxSpeed;
                }
                else {
                    velocityX = 0;
                }
                // pendingPan pans the camera 10 px per frame and moves the player's screen x the
                // opposite way, so the player keeps its world position. The value must be a
                // multiple of 10: 25 would go 15, 5, −5, 5, −5 and never settle.
                if (pendingPan > 0) {
                    pendingPan -= 10;
                    cameraX += 10;
                    player.screenX -= 10;
                }
                else if (pendingPan < 0) {
                    pendingPan += 10;
                    cameraX -= 10;
                    player.screenX += 10;
                }
                // Each loop pass moves at most one pixel on each axis, re-sampling tiles first,
                // until both counts run out or a landing breaks the loop.
                int stepsX = Math.abs(velocityX);
                int stepsY = Math.abs(velocityY);
                int cameraSteps = 0;
                // move one pixel at a time so tile collisions are checked at every step
                while (stepsX > 0 || stepsY > 0) {
                    updateTiles();
                    // A downward move also tests for a ledge to grab; this runs only while no
                    // action is active.
                    if (velocityY > 0) {
                        // Land only when the feet sit exactly on a tile boundary ((cameraY +
                        // screenY) % 32 == 0) above collision code 1 or 5. Landing between
                        // boundaries would leave the player sunk into the tile.
                        if ((cameraY + player.screenY) % 32 == 0 && (tileBelow == 1 || tileBelow == 5)) {
                            setPlayerAnim(6);
                            actionState = 0;
                            actionActive = false;
                            resetAction();
                            break;
                        }
                        if ((player.screenY + cameraY) % 32 == 0 && player.sprite.getAction() != 7 && !actionActive) {
                            if (player.facing == 2) {
                                if (tileLeftAbove == 5) {
                                    setPlayerAnim(7);
                                    needsStep = true;
                                    resetAction();
                                    actionState = 1;
                                    velocityY = 0;
                                    break;
                                }
                            }
                            else if (player.facing == 3 && tileRightAbove == 5) {
                                setPlayerAnim(7);
                                needsStep = true;
                                resetAction();
                                actionState = 1;
                                velocityY = 0;
                                break;
                            }
                        }
                        // Going down, the player moves on screen to y 272, then the camera scrolls
                        // until it reaches the map bottom (rows × 32 − 320), then the player moves
                        // on to y 320. A 15-row map gives a lowest camera y of 160.
                        if (player.screenY < 272) {
                            ++player.screenY;
                        }
                        else if (cameraY < (mapTiles.length << 5) - 320) {
                            ++cameraY;
                        }
                        else if (player.screenY < 320) {
                            ++player.screenY;
                        }
                    }
                    if (stepsY > 0) {
                        --stepsY;
                    }
                    if (velocityX < 0 && stepsX > 0) {
                        // Walking off an edge (no floor, walking state) turns into a fall and
                        // cancels any action and pending walk.
                        if (tileBelow == 0 && actionState > 2) {
                            actionState = 2;
                            if (actionActive) {
                                actionActive = false;
                                pendingAction = 0;
                            }
                            velocityX = 0;
                            stepsX = 0;
                        }
                        // Codes 1, 5 and 25 at body height stop sideways movement.
                        if (tileLeftBelow == 1 || tileLeftBelow == 5 || tileLeftBelow == 25) {
                            velocityX = 0;
                            stepsX = 0;
                        }
                        if (stepsX != 0) {
                            // Horizontal scrolling uses a dead band. The player's screen x
                            // (player.screenX) moves freely between 96 and 144, and the camera
                            // scrolls only when the player pushes past the band. At a map edge the
                            // player walks on, down to 7 on the left or up to 233 on the right.
                            if (player.screenX > 96) {
                                --player.screenX;
                            }
                            else if (cameraX > 0) {
                                // Layers at 240 or more wrap back by 308; moving them only on
                                // every second camera step gives them half the scroll speed.
                                if (parallaxA >= 240) {
                                    parallaxA -= 308;
                                }
                                if (parallaxB >= 240) {
                                    parallaxB -= 308;
                                }
                                if (parallaxC >= 240) {
                                    parallaxC -= 308;
                                }
                                if (parallaxD >= 240) {
                                    parallaxD -= 308;
                                }
                                if (++cameraSteps % 2 == 0) {
                                    ++parallaxA;
                                    ++parallaxB;
                                    ++parallaxC;
                                    ++parallaxD;
                                }
                                --cameraX;
                            }
                            else if (player.screenX > 7) {
                                --player.screenX;
                            }
                        }
                    }
                    else if (velocityX > 0 && stepsX > 0) {
                        if (tileBelow == 0 && actionState > 2) {
                            actionState = 2;
                            if (actionActive) {
                                actionActive = false;
                                pendingAction = 0;
                            }
                            velocityX = 0;
                            stepsX = 0;
                        }
                        if (tileRightBelow == 1 || tileRightBelow == 5 || tileRightBelow == 25) {
                            velocityX = 0;
                            stepsX = 0;
                        }
                        if (stepsX != 0) {
                            if (player.screenX < 144) {
                                ++player.screenX;
                            }
                            else if (cameraX < (mapTiles[0].length << 5) - 240) {
                                // Scrolling right wraps layers at −77 or less forward by 308.
                                if (parallaxA <= -77) {
                                    parallaxA += 308;
                                }
                                if (parallaxB <= -77) {
                                    parallaxB += 308;
                                }
                                if (parallaxC <= -77) {
                                    parallaxC += 308;
                                }
                                if (parallaxD <= -77) {
                                    parallaxD += 308;
                                }
                                if (++cameraSteps % 2 == 0) {
                                    --parallaxA;
                                    --parallaxB;
                                    --parallaxC;
                                    --parallaxD;
                                }
                                ++cameraX;
                            }
                            else if (player.screenX < 233) {
                                ++player.screenX;
                            }
                        }
                    }
                    if (stepsX > 0) {
                        --stepsX;
                    }
                }
            }
        }
        // With amplitude 2 and six frames the offset goes −2, 2, −2, 2, −2, then 0 on the last
        // frame.
        if (shakeTimer > 0) {
            --shakeTimer;
            if (shakeOffset >= 0) {
                shakeOffset = -shakeAmplitude;
            }
            else {
                shakeOffset = shakeAmplitude;
            }
            if (shakeTimer == 0) {
                shakeOffset = 0;
            }
        }
        if (state != 3) {
            return;
        }
        // Boss stages are won when the first burrower reaches phase 3 or, without burrowers, when
        // the final boss reaches phase 9; kill-count stages are won when the counter reaches 0.
        if (stage != 0 && stage != 3) {
            if (bosses != null) {
                if (bosses[0].phase == 3) {
                    showingClear = true;
                    showBossHint = false;
                }
            }
            else if (finalBoss != null && finalBoss.phase == 9) {
                showingClear = true;
                showBossHint = false;
            }
        }
        else if (enemyTotal - killCount == 0) {
            showingClear = true;
            showEnemyCount = false;
        }
    }

    /**
     * The banner stays for 51 frames, then play returns to the story phase for the next stage. HP,
     * MP and ammo (100) are refilled and the action state, boss references and sprite transforms
     * are reset.
     */
    private void drawStageClear() {
        if (showingClear) {
            if (clearImage == null) {
                try {
                    // Loaded when the banner first shows and dropped afterwards, so each clear
                    // loads it again.
                    clearImage = Image.createImage("/app/dc.png");
                }
                catch (Exception ex) {}
            }
            graphics.drawImage(clearImage, 120, 160, 17);
            ++clearTimer;
            if (clearTimer > 50) {
                clearTimer = 0;
                showingClear = false;
                clearImage = null;
                state = 0;
                // Stage and level stop at 6, the closing story, which after scrolling resets the
                // player and leaves for screen 3.
                if (stage < 6) {
                    ++stage;
                    ++level;
                }
                setPlayerAnim(0);
                GameController.instance.musicPlayer.stop();
                bosses = null;
                finalBoss = null;
                resetAction();
                actionState = 0;
                pendingAction = 0;
                expTimer = 0;
                expBarWidth = 0;
                killCount = 0;
                player.hp = player.maxHp;
                player.mp = player.maxMp;
                menuOpen = false;
                player.ammo = 100;
                showingExp = false;
                for (int i = 0; i < player.sprite.getActionCount(); i++) {
                    setPlayerAnim(i);
                    player.sprite.setTransform(0);
                }
                setPlayerAnim(0);
            }
        }
    }

    /**
     * Weapon mode only: a target whose x is between −40 and 280 is hit when it is in front of the
     * player and its sprite y is exactly the player's. For example, a left-facing player at x 120
     * hits a target at x 60 with the same y, which also sets enemyHit.
     */
    private boolean hitTestPoint(final int ax, final int ay) {
        if (actionMode == 1) {
            if (ax >= -40 && ax <= 280) {
                if (player.facing == 2) {
                    if (player.sprite.getX() > ax && player.sprite.getY() == ay) {
                        enemyHit = true;
                        return true;
                    }
                    return false;
                }
                else {
                    if (player.sprite.getX() < ax && player.sprite.getY() == ay) {
                        enemyHit = true;
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Only while an action is active. With the callers' offsets, a target is inside when its
     * sprite x is within 30 px of hitboxX and its sprite y is between 30 px above and 70 px below
     * hitboxY.
     */
    private boolean hitTestRect(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        if (!actionActive) {
            return false;
        }
        if (by + 40 < ay || by > ay + 60) {
            return false;
        }
        if (bx + 20 < ax || bx > ax + 40) {
            return false;
        }
        return true;
    }

    public final void render(final Graphics graphics) {
        this.graphics = graphics;
        this.graphics.setFont(FontCache.font);
        // Story phase: the first frame only wraps the text to 230 px and sets every line's colour
        // to black; later frames draw, fade and scroll the lines.
        if (state == 0) {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 240, 320);
            if (textLines == null) {
                textLines = TextWrapper.wrapText(storyTexts[level], FontCache.font, 230, "~");
                textColors = new int[textLines.size()][3];
            }
            else {
                for (int i = 0; i < textLines.size(); i++) {
                    // fade lines in while they scroll through the screen, out near the top
                    if (textY + i * lineHeight <= 300 && textY + i * lineHeight > 20) {
                        if (textColors[i][0] < 250) {
                            textColors[i][0] += 5;
                            textColors[i][1] += 5;
                            textColors[i][2] += 5;
                        }
                    }
                    else if (textY + i * lineHeight <= 20 && textColors[i][0] > 0) {
                        textColors[i][0] -= 5;
                        textColors[i][1] -= 5;
                        textColors[i][2] -= 5;
                    }
                    this.graphics.setColor(textColors[i][0], textColors[i][1], textColors[i][2]);
                    this.graphics.drawString((String) textLines.elementAt(i), 5, textY + i * lineHeight, 20);
                }
                // Scrolling continues until the last line has passed y 0; for example 10 lines of
                // 16 px scroll from 310 to −160, 470 frames.
                if (textY > -textLines.size() * lineHeight) {
                    textY--;
                }
                else if (stage > 5) {
                    player.reset();
                    GameController.instance.switchScreen(3);
                }
                else {
                    state = 1;
                    textY = 310;
                    textLines = null;
                    textColors = null;
                }
                if (stage < 6) {
                    this.graphics.setColor(16777215);
                    // Anchor 40 places this label at the bottom-right corner, shown only while
                    // onKey accepts the skip.
                    this.graphics.drawString("\u8df3\u8fc7", 240, 320, 40);
                }
            }
        }
        else if (state == 1) {
            // Shows one empty frame before loading starts.
            state = 2;
        }
        else if (state == 2) {
            try {
                // loadProgress moves in steps of 2 from 0 to 100, taking 50 frames. Each resource
                // loads on one exact even value (30, 40, 50, 70), so a step size that skips those
                // values would skip the load.
                if (loadProgress < 100) {
                    loadProgress += 2;
                }
                // Even stages load 14 tile images from one folder and odd stages 10 from the
                // other, into slots 1 and up.
                if (loadProgress == 30) {
                    if (stage % 2 == 0) {
                        tileImages = new Image[15];
                        for (int i = 1; i < tileImages.length; ++i) {
                            tileImages[i] = Image.createImage("/guanka1/guanka_" + i + ".png");
                        }
                    }
                    else {
                        tileImages = new Image[11];
                        for (int i = 1; i < tileImages.length; ++i) {
                            tileImages[i] = Image.createImage("/guanka2/guanka_" + i + ".png");
                        }
                    }
                }
                if (loadProgress == 40) {
                    hudImage = Image.createImage("/game3/zhuangtaitiao.png");
                }
                if (loadProgress == 50) {
                    skipImage = Image.createImage("/app/kuaijie.png");
                }
                if (loadProgress == 70) {
                    // The map and enemies load after the images, so drawTiles has images when play
                    // starts.
                    loadLevel();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("game3 lodaImage Err!");
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            if (loadProgress < 100) {
                // The progress number is drawn near the bottom-right; at 100 a centred prompt is
                // drawn instead with anchor 33 (HCENTER | BOTTOM).
                drawNumber(graphics, 228, 309, loadProgress);
            }
            else {
                graphics.setColor(16777215);
                graphics.drawString("\u8bf7\u6309\u4efb\u610f\u952e\u8fdb\u5165", 120, 320, 33);
            }
        }
        else if (state == 3) {
            // Background colour by stage parity, matching the fill drawTiles uses behind each
            // tile.
            if (stage % 2 == 0) {
                graphics.setColor(3215450);
            }
            else {
                graphics.setColor(6330616);
            }
            graphics.fillRect(0, 0, 240, 320);
            final int cx = cameraX;
            // The shake offset moves only the vertical view of the map.
            final int cy = cameraY + shakeOffset;
            // The visible range is 9 tile columns (tx to tx + 8) and 12 rows (ty to ty + 11),
            // inclusive; a partly scrolled view can touch all of them.
            final int tx = cx / 32;
            final int tw = tx + 7 + 1;
            final int ty = cy / 32;
            final int th = ty + 10 + 1;
            // the back buffer is a wrapping tile cache; only newly visible tile rows/columns are redrawn
            if (needsRedraw) {
                needsRedraw = false;
                drawTiles(tx, ty, tw, th);
                lastTileX = tx;
                lastTileY = ty;
                lastTileW = tw;
                lastTileH = th;
            }
            else {
                // Only the columns or rows that entered the view are drawn. Moving the camera from
                // x 31 to 32 changes tx from 0 to 1 and draws column 9 alone, which lands in cache
                // slot 9 mod 9 = 0 over column 0, now out of view.
                if (lastTileX != tx) {
                    int fromX;
                    int toX;
                    if (lastTileX < tx) {
                        fromX = lastTileW + 1;
                        toX = tw;
                    }
                    else {
                        fromX = tx;
                        toX = lastTileX - 1;
                    }
                    drawTiles(fromX, ty, toX, th);
                    lastTileX = tx;
                    lastTileW = tw;
                }
                if (lastTileY != ty) {
                    int fromY;
                    int toY;
                    if (lastTileY < ty) {
                        fromY = lastTileH + 1;
                        toY = th;
                    }
                    else {
                        fromY = ty;
                        toY = lastTileY - 1;
                    }
                    drawTiles(tx, fromY, tw, toY);
                    lastTileY = ty;
                    lastTileH = th;
                }
            }
            // Cache coordinates of the view corners; where the end is not past the start, the view
            // wraps around the cache edge and is copied in two or four pieces. For example, cx 200
            // gives sx 200 and endX 152, so 88 px come from the cache's right end and 152 px from
            // its left.
            final int sx = cx % bufferWidth;
            final int sy = cy % bufferHeight;
            final int endX = (cx + 240) % bufferWidth;
            final int endY = (cy + 320) % bufferHeight;
            if (endX > sx) {
                if (endY > sy) {
                    drawClipped(sx, sy, 240, 320, 0, 0);
                }
                else {
                    drawClipped(sx, sy, 240, 320 - endY, 0, 0);
                    drawClipped(sx, 0, 240, endY, 0, 320 - endY);
                }
            }
            else if (endY > sy) {
                drawClipped(sx, sy, 240 - endX, 320, 0, 0);
                drawClipped(0, sy, endX, 320, 240 - endX, 0);
            }
            else {
                drawClipped(sx, sy, 240 - endX, 320 - endY, 0, 0);
                drawClipped(sx, 0, 240 - endX, endY, 0, 320 - endY);
                drawClipped(0, sy, endX, 320 - endY, 240 - endX, 0);
                drawClipped(0, 0, endX, endY, 240 - endX, 320 - endY);
            }
            // Restores the full-screen clip that drawClipped narrowed.
            this.graphics.setClip(0, 0, 240, 320);
            knockback = 0;
            if (bomberCount > 0) {
                for (int i = 0; i < bomberCount; ++i) {
                    // Bombers more than 50 px beyond either screen edge, or dead, are neither
                    // updated nor drawn, so they wait off screen.
                    if (bombers[i].posX - cameraX > -50 && bombers[i].posX - cameraX < 290 && bombers[i].dead == 0) {
                        bombers[i].setCamera(cameraX, cameraY - 20);
                        // An open menu freezes enemy logic while enemies stay drawn.
                        if (isInputEnabled()) {
                            bombers[i].update(cameraX, cameraY, actionActive);
                        }
                        bombers[i].paint(this.graphics);
                        // A target counts as touched if it overlaps the melee hitbox during an
                        // action, or, in weapon mode, if it stands on the player's line in front.
                        // A touch without enemyHit only sets targetTouched.
                        if (hitTestRect(hitboxX - 20, hitboxY - 30, 40, 60, bombers[i].sprite.getX() - 10, bombers[i].sprite.getY() - 40, 20, 40) || hitTestPoint(bombers[i].sprite.getX(), bombers[i].sprite.getY())) {
                            final Gunner gunner = bombers[i];
                            final int dx = lastDx;
                            final int dy = lastDy;
                            // A touched enemy turns to face the player (the opposite facing).
                            if (GameController.instance.playerStats.facing == 3) {
                                if (gunner.facing != 2) {
                                    gunner.turnAround();
                                }
                            }
                            else if (gunner.facing != 3) {
                                gunner.turnAround();
                            }
                            // A forward push moves the enemy 3 px away when the neighbourhood
                            // tiles on that side and at its feet are empty (0) and it stays 20 px
                            // inside the map.
                            if (dx > 0) {
                                if (GameController.instance.playerStats.facing == 3) {
                                    if (GameController.instance.gameCanvas.tileNeighborhood(gunner.posX, gunner.posY)[1] == 0 && GameController.instance.gameCanvas.tileNeighborhood(gunner.posX, gunner.posY)[2] == 0 && gunner.posX < mapWidth - 20) {
                                        gunner.posX += 3;
                                    }
                                }
                                else if (GameController.instance.gameCanvas.tileNeighborhood(gunner.posX, gunner.posY)[0] == 0 && GameController.instance.gameCanvas.tileNeighborhood(gunner.posX, gunner.posY)[2] == 0 && gunner.posX > 20) {
                                    gunner.posX -= 3;
                                }
                            }
                            if (dy > 0) {
                                gunner.launched = true;
                                gunner.posY -= 3;
                            }
                            if (gunner.state != 2) {
                                gunner.phase = 3;
                            }
                            // Damage is only added to pendingDamage here; the numbers are stored
                            // in world coordinates so they stay over the spot where the hit
                            // landed.
                            if (enemyHit) {
                                if (actionMode == 1) {
                                    bombers[i].pendingDamage += player.weaponTable[player.weaponIndex][0];
                                    addDamageNumber(bombers[i].sprite.getX() + 10 + cameraX, bombers[i].sprite.getY() - 60 + cameraY, player.weaponTable[player.weaponIndex][0], 0);
                                }
                                else {
                                    // About player.critChance percent of hits, and every hit at chain
                                    // step 6, deal double damage with knockback and a stronger
                                    // shake. For example, critChance 15 doubles roughly three hits in
                                    // twenty. Weapon hits (actionMode 1) use weaponTable instead
                                    // and are never doubled.
                                    if (comboIndex < 6 && Math.abs(random.nextInt()) % 100 >= player.critChance) {
                                        shakeAmplitude = 2;
                                        shakeTimer = 6;
                                    }
                                    else {
                                        damageMultiplier = 2;
                                        knockback = 1;
                                        shakeAmplitude = 4;
                                        shakeTimer = 6;
                                    }
                                    if (actionMode == 2) {
                                        skillFlash = 2;
                                    }
                                    // For example attackPower 50 deals 50, or 100 when doubled.
                                    bombers[i].pendingDamage += player.attackPower * damageMultiplier;
                                    addDamageNumber(bombers[i].sprite.getX() + 10 + cameraX, bombers[i].sprite.getY() - 60 + cameraY, player.attackPower * damageMultiplier, knockback);
                                }
                            }
                            else {
                                targetTouched = true;
                            }
                        }
                    }
                }
            }
            if (soldierCount > 0) {
                for (int i = 0; i < soldierCount; ++i) {
                    if (soldiers[i].posX - cameraX > -50 && soldiers[i].posX - cameraX < 290 && soldiers[i].dead == 0) {
                        soldiers[i].setCamera(cameraX, cameraY - 20);
                        if (isInputEnabled()) {
                            soldiers[i].update(cameraX, actionActive);
                        }
                        final Enemy soldier = soldiers[i];
                        if (soldier.dead == 0) {
                            // The health bar sits 81 px above the sprite: an 11 px border and a 3
                            // px yellow fill of health × 49 / maxHealth px, so 290 of 580 draws 24
                            // px.
                            if (soldier.health > 0) {
                                this.graphics.setColor(2892596);
                                this.graphics.fillRect(soldier.sprite.getX() - 28, soldier.sprite.getY() - 70 - 11, 57, 11);
                                this.graphics.setColor(15263214);
                                this.graphics.fillRect(soldier.sprite.getX() - 27, soldier.sprite.getY() - 70 - 10, 55, 9);
                                this.graphics.setColor(2892596);
                                this.graphics.fillRect(soldier.sprite.getX() - 25, soldier.sprite.getY() - 70 - 8, 51, 5);
                                this.graphics.setColor(255, 240, 0);
                                this.graphics.fillRect(soldier.sprite.getX() - 24, soldier.sprite.getY() - 70 - 7, soldier.health * 49 / soldier.maxHealth, 3);
                            }
                            soldier.sprite.paint(this.graphics);
                            // This loop also advances soldier animation, paused while the menu is
                            // open.
                            if (!GameController.instance.gameCanvas.menuOpen) {
                                soldier.sprite.nextFrame();
                            }
                        }
                        if (hitTestRect(hitboxX - 20, hitboxY - 30, 40, 60, soldiers[i].sprite.getX() - 10, soldiers[i].sprite.getY() - 40, 20, 40) || hitTestPoint(soldiers[i].sprite.getX(), soldiers[i].sprite.getY())) {
                            final Enemy enemy = soldiers[i];
                            final int dx = lastDx;
                            final int dy = lastDy;
                            // Soldiers in state 5 are not pushed or turned; other soldiers react
                            // while they have health, or while not falling and at phase 3 or
                            // lower.
                            if (enemy.state != 5 && (enemy.health > 0 || !enemy.falling && enemy.phase <= 3)) {
                                if (GameController.instance.playerStats.facing == 3) {
                                    if (enemy.facing != 2) {
                                        enemy.turnAround();
                                    }
                                }
                                else if (enemy.facing != 3) {
                                    enemy.turnAround();
                                }
                                if (dx > 0) {
                                    if (GameController.instance.playerStats.facing == 3) {
                                        // The push checks body-height and head-height tiles 16 px
                                        // ahead of the soldier on the push side, and its feet.
                                        if (GameController.instance.gameCanvas.tileNeighborhood(enemy.posX + 16, enemy.posY - 20)[1] == 0 && GameController.instance.gameCanvas.tileNeighborhood(enemy.posX + 16, enemy.posY)[2] == 0 && GameController.instance.gameCanvas.tileNeighborhood(enemy.posX + 16, enemy.posY - 20)[3] == 0 && enemy.posX < mapWidth - 20) {
                                            enemy.posX += 3;
                                        }
                                    }
                                    else if (GameController.instance.gameCanvas.tileNeighborhood(enemy.posX - 16, enemy.posY - 20)[0] == 0 && GameController.instance.gameCanvas.tileNeighborhood(enemy.posX - 16, enemy.posY)[2] == 0 && GameController.instance.gameCanvas.tileNeighborhood(enemy.posX - 16, enemy.posY)[3] == 0 && enemy.posX > 20) {
                                        enemy.posX -= 3;
                                    }
                                }
                                if (dy > 0) {
                                    enemy.launched = true;
                                    enemy.posY -= 3;
                                }
                                if (enemy.state != 2) {
                                    enemy.state = 4;
                                    enemy.phase = 3;
                                }
                            }
                            if (enemyHit) {
                                if (actionMode == 1) {
                                    soldiers[i].pendingDamage += player.weaponTable[player.weaponIndex][0];
                                    addDamageNumber(soldiers[i].sprite.getX() + 10 + cameraX, soldiers[i].sprite.getY() - 60 + cameraY, player.weaponTable[player.weaponIndex][0], 0);
                                }
                                else {
                                    if (comboIndex < 6 && Math.abs(random.nextInt()) % 100 >= player.critChance) {
                                        shakeAmplitude = 2;
                                        shakeTimer = 6;
                                    }
                                    else {
                                        damageMultiplier = 2;
                                        knockback = 1;
                                        shakeAmplitude = 4;
                                        shakeTimer = 6;
                                    }
                                    if (actionMode == 2) {
                                        skillFlash = 2;
                                    }
                                    soldiers[i].pendingDamage += player.attackPower * damageMultiplier;
                                    addDamageNumber(soldiers[i].sprite.getX() + 10 + cameraX, soldiers[i].sprite.getY() - 60 + cameraY, player.attackPower * damageMultiplier, knockback);
                                }
                            }
                            else {
                                targetTouched = true;
                            }
                        }
                    }
                }
            }
            if (bosses != null && bossCount > 0) {
                for (int i = 0; i < bossCount; ++i) {
                    // Bosses are updated and drawn at any distance, unlike the ordinary enemies.
                    if (bosses[i].dead == 0) {
                        bosses[i].setCamera(cameraX, cameraY - 20);
                        if (isInputEnabled()) {
                            bosses[i].update(cameraX, cameraY, actionActive);
                        }
                        bosses[i].paint(this.graphics);
                        if (hitTestRect(hitboxX - 20, hitboxY - 30, 40, 60, bosses[i].sprite.getX() - 10, bosses[i].sprite.getY() - 40, 20, 40) || hitTestPoint(bosses[i].sprite.getX(), bosses[i].sprite.getY())) {
                            final Burrower burrower = bosses[i];
                            final int dx = lastDx;
                            final int dy = lastDy;
                            if (burrower.health > 0 || !burrower.falling && burrower.phase != 3) {
                                // Bosses move by the recorded push through their own stepMove,
                                // with speeds 3 and 3.
                                burrower.stepMove(dx, dy, GameController.instance.playerStats.facing, 3, 3);
                                if (GameController.instance.playerStats.facing == 3) {
                                    if (burrower.facing != 2) {
                                        burrower.turnAround(burrower.facing);
                                    }
                                }
                                else if (burrower.facing != 3) {
                                    burrower.turnAround(burrower.facing);
                                }
                                burrower.phase = 2;
                            }
                            if (enemyHit) {
                                if (actionMode == 1) {
                                    bosses[i].pendingDamage += player.weaponTable[player.weaponIndex][0];
                                    addDamageNumber(bosses[i].sprite.getX() + 10 + cameraX, bosses[i].sprite.getY() - 60 + cameraY, player.weaponTable[player.weaponIndex][0], 0);
                                }
                                else {
                                    if (comboIndex < 6 && Math.abs(random.nextInt()) % 100 >= player.critChance) {
                                        shakeAmplitude = 2;
                                        shakeTimer = 6;
                                    }
                                    else {
                                        damageMultiplier = 2;
                                        knockback = 1;
                                        shakeAmplitude = 4;
                                        shakeTimer = 6;
                                    }
                                    if (actionMode == 2) {
                                        skillFlash = 2;
                                    }
                                    bosses[i].pendingDamage += player.attackPower * damageMultiplier;
                                    addDamageNumber(bosses[i].sprite.getX() + 10 + cameraX, bosses[i].sprite.getY() - 60 + cameraY, player.attackPower * damageMultiplier, knockback);
                                }
                            }
                            else {
                                targetTouched = true;
                            }
                        }
                    }
                }
            }
            if (finalBossCount > 0 && finalBoss.dead == 0) {
                finalBoss.setCamera(cameraX, cameraY - 20);
                if (isInputEnabled()) {
                    finalBoss.update(cameraX, actionActive);
                }
                finalBoss.paint(this.graphics);
                if (hitTestRect(hitboxX - 20, hitboxY - 30, 40, 60, finalBoss.sprite.getX() - 10, finalBoss.sprite.getY() - 40, 20, 40) || hitTestPoint(finalBoss.sprite.getX(), finalBoss.sprite.getY())) {
                    final QigongBoss boss = this.finalBoss;
                    final int dx = lastDx;
                    final int dy = lastDy;
                    if (boss.health > 0 || !boss.falling && boss.phase != 3) {
                        if (dx > 0) {
                            if (GameController.instance.playerStats.facing == 3) {
                                if (GameController.instance.gameCanvas.tileNeighborhood(boss.posX, boss.posY)[1] == 0 && GameController.instance.gameCanvas.tileNeighborhood(boss.posX, boss.posY)[2] == 0 && boss.posX < mapWidth - 20) {
                                    // The final boss is pushed by the full recorded step instead
                                    // of 3 px, and is never pushed left of world x 1856.
                                    boss.posX += dx;
                                }
                            }
                            else if (GameController.instance.gameCanvas.tileNeighborhood(boss.posX, boss.posY)[0] == 0 && GameController.instance.gameCanvas.tileNeighborhood(boss.posX, boss.posY)[2] == 0 && boss.posX > 1856) {
                                boss.posX -= dx;
                            }
                        }
                        if (dy > 0) {
                            boss.posY -= dy;
                        }
                        if (GameController.instance.playerStats.facing == 3) {
                            if (boss.facing != 2) {
                                boss.setFacing(boss.facing);
                            }
                        }
                        else if (boss.facing != 3) {
                            boss.setFacing(boss.facing);
                        }
                        boss.state = 2;
                        boss.phase = 7;
                    }
                    if (enemyHit) {
                        if (actionMode == 1) {
                            this.finalBoss.pendingDamage += player.weaponTable[player.weaponIndex][0];
                            addDamageNumber(this.finalBoss.sprite.getX() + 10 + cameraX, this.finalBoss.sprite.getY() - 60 + cameraY, player.weaponTable[player.weaponIndex][0], 0);
                        }
                        else {
                            if (comboIndex < 6 && Math.abs(random.nextInt()) % 100 >= player.critChance) {
                                shakeAmplitude = 2;
                                shakeTimer = 6;
                            }
                            else {
                                damageMultiplier = 2;
                                knockback = 1;
                                shakeAmplitude = 4;
                                shakeTimer = 6;
                            }
                            if (actionMode == 2) {
                                skillFlash = 2;
                            }
                            this.finalBoss.pendingDamage += player.attackPower * damageMultiplier;
                            addDamageNumber(this.finalBoss.sprite.getX() + 10 + cameraX, this.finalBoss.sprite.getY() - 60 + cameraY, player.attackPower * damageMultiplier, knockback);
                        }
                    }
                    else {
                        targetTouched = true;
                    }
                }
            }
            // The sprite's y sits 20 px below player.screenY.
            player.sprite.setX(player.screenX);
            player.sprite.setY(player.screenY + 20);
            // While player.levelUpTick is 0 or more, the level-up animation is running.
            if (player.levelUpTick >= 0) {
                // The level-up animation blanks the whole screen; playerVisible stays false until
                // its last frame, hiding the experience box and stage banner meanwhile.
                playerVisible = drawLevelUp(this.graphics);
            }
            player.sprite.paint(this.graphics);
            // The skill effect runs for seven frames after triggerSkill; its sprite is loaded
            // once, on first use.
            if (skillEffectTimer >= 0 && skillEffectTimer < 7) {
                ++skillEffectTimer;
                if (skillSprite == null) {
                    skillSprite = new Sprite("/skill/chufajineng.sprite", "/skill/chufajineng.png");
                }
                skillSprite.paint(this.graphics, skillX, skillY);
                skillSprite.nextFrame();
            }
            // Player animation pauses during the level-up and while the menu is open.
            if (player.levelUpTick < 0 && isInputEnabled()) {
                player.sprite.nextFrame();
            }
            if (state == 3 && playerVisible) {
                if (showingExp) {
                    this.graphics.setColor(16777215);
                    this.graphics.fillRect(0, 25, expBarWidth, FontCache.fontHeight + 2);
                    this.graphics.setColor(0);
                    this.graphics.fillRect(1, 26, expBarWidth - 2, FontCache.fontHeight);
                    // The box widens 10 px per frame until it passes the text width + 2, is
                    // clamped to text width + 4, then shows the text for 40 frames. With 100 px of
                    // text it grows 10, 20, …, 100, then 104.
                    if (expBarWidth < FontCache.font.stringWidth("\u83b7\u5f97\u7ecf\u9a8c\u503c" + expGained) + 2) {
                        expBarWidth += 10;
                        if (expBarWidth > FontCache.font.stringWidth("\u83b7\u5f97\u7ecf\u9a8c\u503c" + expGained) + 4) {
                            expBarWidth = FontCache.font.stringWidth("\u83b7\u5f97\u7ecf\u9a8c\u503c" + expGained) + 4;
                        }
                    }
                    else {
                        this.graphics.setColor(16777215);
                        this.graphics.drawString("\u83b7\u5f97\u7ecf\u9a8c\u503c" + expGained, 1, 26, 20);
                        if (++expTimer >= 40) {
                            expTimer = 0;
                            expBarWidth = 0;
                            showingExp = false;
                        }
                    }
                }
                drawStageClear();
            }
            // The three bars are 141 px when full; for example 250 of 500 HP draws 70 px. The
            // level and the ammo count use digit images.
            this.graphics.drawImage(hudImage, 0, 0, 20);
            this.graphics.setColor(65346);
            this.graphics.fillRect(31, 3, player.hp * 141 / player.maxHp, 3);
            this.graphics.setColor(52479);
            this.graphics.fillRect(31, 11, player.mp * 141 / player.maxMp, 3);
            this.graphics.setColor(16773120);
            this.graphics.fillRect(31, 19, player.exp * 141 / player.expToNext, 3);
            drawNumber(this.graphics, 13, 15, player.level);
            drawNumber(this.graphics, 225, 13, player.ammo);

            if (showEnemyCount) {
                this.graphics.setColor(16777215);
                // Anchor 36 (LEFT | BOTTOM) puts the label at the bottom-left and the count right
                // after its width.
                this.graphics.drawString("\u5269\u4f59\u654c\u4eba:", 0, 320, 36);
                this.graphics.drawString(new StringBuffer().append(enemyTotal - killCount).append("").toString(), FontCache.font.stringWidth("\u5269\u4f59\u654c\u4eba:"), 320, 36);
            }
            else if (showBossHint) {
                this.graphics.setColor(16777215);
                this.graphics.drawString("\u51fb\u6740\u9996\u9886", 0, 320, 36);
            }
            // Runs after enemy hits have been settled so the skill flash covers the finished
            // frame; the menu and damage numbers are then drawn above it.
            checkAttackState();
            drawMenu();
            drawDamageNumbers(graphics, cameraX, cameraY);
        }
        // Fades and hint boxes are drawn in every phase, over everything else.
        updateFade();
        if (messageIndex >= 0) {
            currentMessage = hints[messageIndex];
        }
        if (!showMessage) {
            messageIndex = -1;
        }
        drawMessage();
    }

    /**
     * Stops the music and opens the pause menu, so play stays frozen when the screen returns.
     */
    public final void onHide() {
        GameController.instance.musicPlayer.stop();
        menuOpen = true;
    }

    /**
     * Turns a world pixel position into the collision code of its 32 px cell; positions outside
     * the map read as 0 (empty). Integer division truncates toward zero, so x from −31 to −1 still
     * reads column 0.
     */
    private byte tileAt(final int worldX, final int worldY) {
        final int row = worldY / 32;
        final int col = worldX / 32;
        if (row < 0 || row >= collisionMap.length || col < 0 || col >= collisionMap[0].length) {
            return 0;
        }
        return collisionMap[row][col];
    }

    /**
     * Samples six cells around the player's world feet point: below, 64 px up, and 8 px to each
     * side at 24 px and 64 px up. It must run before each pixel step, since every collision test
     * reads these fields.
     */
    private void updateTiles() {
        tileBelow = tileAt(cameraX + player.screenX, cameraY + player.screenY);
        tileAbove = tileAt(cameraX + player.screenX, cameraY + player.screenY - 64);
        tileLeftBelow = tileAt(cameraX + player.screenX - 8, cameraY + player.screenY - 24);
        tileRightBelow = tileAt(cameraX + player.screenX + 8, cameraY + player.screenY - 24);
        tileLeftAbove = tileAt(cameraX + player.screenX - 8, cameraY + player.screenY - 64);
        tileRightAbove = tileAt(cameraX + player.screenX + 8, cameraY + player.screenY - 64);
    }

    /**
     * Type 0 grows 15 black stripes (i × 16, the same as fadeStep) by 1 px a frame until they
     * cover the screen after 16 frames. Type 1 shrinks them from their left edges to uncover the
     * stage.
     */
    private void updateFade() {
        if (fading) {
            graphics.setColor(0);
            if (fadeType == 0) {
                for (int i = 0; i < 240 / fadeStep; ++i) {
                    graphics.fillRect(i << 4, 0, fadeCounter, 320);
                }
                if (fadeCounter < fadeStep) {
                    ++fadeCounter;
                }
                else {
                    fading = false;
                    fadeCounter = 0;
                    fadeType = 0;
                    // A finished black wipe after death resets the sprite's transforms, goes to
                    // screen 3 and resets the player stats.
                    if (player.hp <= 0) {
                        player.facing = 3;
                        for (int i = 0; i < player.sprite.getActionCount(); i++) {
                            setPlayerAnim(i);
                            player.sprite.setTransform(0);
                        }
                        setPlayerAnim(0);
                        GameController.instance.switchScreen(3);
                        GameController.instance.playerStats.reset();
                        GameController.instance.playerStats.sprite.setPosition(player.screenX, player.screenY);
                        return;
                    }
                }
            }
            else if (fadeType == 1) {
                // Rebuilding the whole tile cache on each uncovering frame makes sure the new
                // stage's tiles replace the old ones.
                needsRedraw = true;
                for (int i = 0; i < 240 / fadeStep; ++i) {
                    graphics.fillRect((i << 4) + fadeCounter, 0, fadeStep - fadeCounter, 320);
                }
                if (fadeCounter < fadeStep) {
                    ++fadeCounter;
                }
                else {
                    fading = false;
                    fadeCounter = 0;
                    fadeType = 0;
                    player.facing = 3;
                }
            }
        }
    }

    /**
     * The first bomber gets 600 HP plus 30 per level above 1, and the others 500 plus
     * 30; level 3 gives 660 and 560. Later bombers are built from the first one's sprites.
     */
    private void spawnBombers() {
        // The first Gunner gets its own sprites; the rest are built from them.
        if (bomberCount > 0) {
            bombers = new Gunner[bomberCount];
            bombers[0] = new Gunner();
            bombers[0].sprite = new Sprite("/sprite/baopozhe.sprite", "/sprite/baopozhe.png");
            bombers[0].facing = 2;
            bombers[0].deathSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
            bombers[0].deathSprite.setLooping(true);
            bombers[0].health = 600 + (player.level - 1) * 30;
            bombers[0].maxHealth = 600 + (player.level - 1) * 30;
            for (int i = 1; i < bomberCount; ++i) {
                bombers[i] = new Gunner();
                bombers[i].sprite = new Sprite(bombers[0].sprite);
                bombers[i].facing = 2;
                bombers[i].deathSprite = new Sprite(bombers[0].deathSprite);
                bombers[i].deathSprite.setLooping(true);
                bombers[i].health = 500 + (player.level - 1) * 30;
                bombers[i].maxHealth = 500 + (player.level - 1) * 30;
            }
            // From here the count is a cursor for the placement pass in loadLevel; −1 means none
            // and makes that pass skip this kind.
            bomberCount = 0;
        }
        else {
            bomberCount = -1;
        }
    }

    /**
     * The first soldier gets 500 HP plus 40 per level above 1, and the others 800 plus
     * 40; level 3 gives 580 and 880.
     */
    private void spawnSoldiers() {
        // The first Enemy loads the sprite and the others are built from it; all start facing 2.
        if (soldierCount > 0) {
            soldiers = new Enemy[soldierCount];
            soldiers[0] = new Enemy();
            soldiers[0].sprite = new Sprite("/sprite/fuzhiren.sprite", "/sprite/fuzhiren.png");
            soldiers[0].health = 500 + (player.level - 1) * 40;
            soldiers[0].maxHealth = 500 + (player.level - 1) * 40;
            soldiers[0].facing = 2;
            for (int i = 1; i < soldierCount; ++i) {
                soldiers[i] = new Enemy();
                soldiers[i].sprite = new Sprite(soldiers[0].sprite);
                soldiers[i].facing = 2;
                soldiers[i].health = 800 + (player.level - 1) * 40;
                soldiers[i].maxHealth = 800 + (player.level - 1) * 40;
            }
            // Becomes the placement cursor, as for bombers; −1 means none.
            soldierCount = 0;
        }
        else {
            soldierCount = -1;
        }
    }

    /**
     * Builds the Burrower bosses with a shared sprite; their health is whatever Burrower sets,
     * unlike the level-scaled enemies.
     */
    private void spawnBosses() {
        if (bossCount > 0) {
            bosses = new Burrower[bossCount];
            bosses[0] = new Burrower();
            bosses[0].sprite = new Sprite("/sprite/boss1.sprite", "/sprite/boss1.png");
            bosses[0].facing = 2;
            for (int i = 1; i < bossCount; ++i) {
                bosses[i] = new Burrower();
                bosses[i].sprite = new Sprite(bosses[0].sprite);
                bosses[i].facing = 2;
            }
            bossCount = 0;
        }
        else {
            bossCount = -1;
        }
    }

    /**
     * Clears the previous stage's enemies, reads three layers of map stage + 1 (layers 1, 5 and
     * 6), counts spawn markers, then builds and places each kind. Any failure is printed and
     * leaves whatever was loaded so far.
     */
    private void loadLevel() {
        try {
            bombers = null;
            soldiers = null;
            bosses = null;
            finalBoss = null;
            bomberCount = 0;
            soldierCount = 0;
            bossCount = 0;
            finalBossCount = 0;
            mapTiles = loadMap("/map/map" + (stage + 1) + "_" + 1 + "_1.map");
            collisionMap = loadMap("/map/map" + (stage + 1) + "_" + 1 + "_5.map");
            spawnMap = loadMap("/map/map" + (stage + 1) + "_" + 1 + "_6.map");
            mapWidth = mapTiles[0].length << 5;
            for (int i = 0; i < spawnMap.length; i++) {
                for (int j = 0; j < spawnMap[0].length; j++) {
                    if (spawnMap[i][j] == 41) {
                        bomberCount++;
                    }
                    if (spawnMap[i][j] == 43) {
                        soldierCount++;
                    }
                    if (spawnMap[i][j] == 50) {
                        bossCount++;
                    }
                    if (spawnMap[i][j] == 52) {
                        finalBossCount++;
                    }
                }
            }
            // The player starts 32 px from the left and 272 px down the screen; the camera starts
            // 16 px above the map bottom, so a 15-row map gives cameraY 480 − 336 = 144.
            player.screenX = 32;
            player.screenY = 272;
            cameraX = 0;
            cameraY = (mapTiles.length << 5) - 320 - 16;
            parallaxA = 0;
            parallaxB = 77;
            parallaxC = 154;
            parallaxD = 231;
            // Called during loading (state 2), this does not start a fade; the key that ends
            // loading starts it.
            if (state == 3) {
                fading = true;
                fadeType = 1;
            }
            player.sprite.setPosition(player.screenX, player.screenY + 20);
            spawnBombers();
            spawnSoldiers();
            spawnBosses();
            if (finalBossCount > 0) {
                finalBoss = new QigongBoss();
                finalBoss.sprite = new Sprite("/sprite/boss2.sprite", "/sprite/boss2.png");
                finalBoss.spellSprite = new Sprite("/skill/qigong.sprite", "/skill/qigong.png");
                finalBoss.facing = 2;
                finalBoss.phase = 2;
                finalBossCount = 0;
            }
            else {
                finalBossCount = -1;
            }
            // second pass: place each spawned entity at its marker tile
            for (int i = 0; i < spawnMap.length; i++) {
                for (int j = 0; j < spawnMap[0].length; j++) {
                    if (bomberCount >= 0 && spawnMap[i][j] == 41) {
                        bombers[bomberCount].posX = j << 5;
                        bombers[bomberCount].posY = i << 5;
                        bomberCount++;
                    }
                    if (soldierCount >= 0 && spawnMap[i][j] == 43) {
                        soldiers[soldierCount].posX = j << 5;
                        soldiers[soldierCount].posY = i << 5;
                        soldierCount++;
                    }
                    if (bossCount >= 0 && spawnMap[i][j] == 50) {
                        bosses[bossCount].posX = j << 5;
                        bosses[bossCount].posY = i << 5;
                        bossCount++;
                    }
                    if (finalBossCount >= 0 && spawnMap[i][j] == 52) {
                        finalBoss.posX = j << 5;
                        finalBoss.posY = i << 5;
                        finalBossCount++;
                    }
                }
            }
            // Stages 0 and 3 ask for 10 kills; the others show the boss hint instead.
            if (stage == 0 || stage == 3) {
                enemyTotal = 10;
                killCount = 0;
                showEnemyCount = true;
                showBossHint = false;
            }
            else {
                showEnemyCount = false;
                showBossHint = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("game3 lodaMap Err!");
        }
    }

    /**
     * Reads a byte row count, then for each row a byte length followed by that many cells. Any
     * read error is ignored and returns null or a partly filled map, and every other reader uses
     * row 0's length for all rows.
     */
    private byte[][] loadMap(final String filename) {
        byte[][] map = null;
        final InputStream inputStream = getClass().getResourceAsStream(filename);
        final DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            map = new byte[dataInputStream.readByte()][];
            for (int i = 0; i < map.length; i++) {
                map[i] = new byte[dataInputStream.readByte()];
                for (int j = 0; j < map[i].length; j++) {
                    map[i][j] = dataInputStream.readByte();
                }
            }
        }
        catch (Exception ex) {}
        try {
            inputStream.close();
            dataInputStream.close();
        }
        catch (Exception ex2) {}
        return map;
    }

    /**
     * Draws a number with one digit image per digit, 5 px apart, from the top-left at x; negatives
     * show as 0. For example 305 draws digits 3, 0 and 5 at x, x + 5 and x + 10.
     */
    private void drawNumber(final Graphics graphics, int x, final int y, int number) {
        if (number < 0) {
            number = 0;
        }
        final String digits = number + "";
        for (int i = 0; i < digits.length(); i++) {
            graphics.drawImage(digitImages[Integer.parseInt(digits.substring(i, i + 1))], x, y, 20);
            x += 5;
        }
    }

    /**
     * Ends the current action and clears its hit state, but leaves actionState, comboIndex,
     * keyHeld and pendingAction for the callers to set.
     */
    private void resetAction() {
        dashDistance = 0;
        actionActive = false;
        canMove = true;
        playerVisible = true;
        enemyHit = false;
        targetTouched = false;
        lastDx = 0;
        lastDy = 0;
        actionMode = 0;
        attackType = -1;
    }

    /**
     * Starts the seven-frame skill effect at a screen position; render draws and advances it.
     */
    public final void triggerSkill(final int x, final int y) {
        skillX = x;
        skillY = y;
        skillEffectTimer = 0;
    }

    private void checkAttackState() {
        if (skillEffectTimer < 0 || skillEffectTimer >= 7) {
            // Once the skill effect has finished, a hit made during the skill (skillFlash 2)
            // flashes the screen white for one frame.
            if (skillFlash == 2) {
                --skillFlash;
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 320);
            }
        }
        else {
            dashDistance = 0;
        }
        // During thrust animation 24 of the skill, enemyHit is true only on the frames listed in
        // thrustFrames.
        if (attackType >= 0 && player.sprite.getAction() == 24) {
            enemyHit = false;
            for (int i = 0; i < 13; i++) {
                if (player.sprite.getFrame() == thrustFrames[i]) {
                    enemyHit = true;
                    return;
                }
            }
        }
    }

    private void setHitbox(final int x, final int y) {
        hitboxX = x;
        hitboxY = y;
    }

    /**
     * Drops the player into a fall with sideways drift and ends any action.
     */
    public final void knockOut() {
        actionState = 2;
        needsStep = true;
        actionActive = false;
        resetAction();
    }

    /**
     * Shifts the player by speed px toward direction (3 is right) and lift px up, scrolling
     * the camera where possible. lastDx and lastDy record the step so that touched enemies are
     * pushed along with it.
     */
    public final void move(final int direction, final int speed, final int lift) {
        // Right moves scroll the camera while at least 3 px of map remain, otherwise move the
        // player on screen up to x 230. Left moves scroll the camera only while cameraX is above
        // 2. Lift raises the camera while cameraY is above 1, otherwise the player.
        canMove = true;
        if (direction == 3) {
            if (cameraX < (mapTiles[0].length << 5) - 240 - 3) {
                cameraX += speed;
            }
            else if (player.screenX < 230) {
                player.screenX += speed;
            }
            lastDx = speed;
        }
        else {
            if (cameraX > 2) {
                cameraX -= speed;
            }
            lastDx = speed;
        }
        if (cameraY > 1) {
            cameraY -= lift;
            lastDy = lift;
        }
        else {
            player.screenY -= lift;
            lastDy = lift;
        }
        updateTiles();
        // Hitting a tile ahead or overhead ends the action and takes back the horizontal camera
        // step; a chain past step 2 or the skill also drops into a fall.
        if ((direction == 3 && tileRightBelow != 0) || (direction == 2 && tileLeftBelow != 0) || tileAbove != 0) {
            actionActive = false;
            resetAction();
            if (comboIndex > 2 || actionMode == 2) {
                comboIndex = 0;
                needsStep = true;
                actionState = 2;
            }
            if (direction == 3) {
                cameraX -= speed;
            }
            else {
                cameraX += speed;
            }
        }
    }

    /**
     * Returns collision codes around a world point: 32 px left and 32 px right at 24 px up, at the
     * point itself, and 64 px up. render checks these before pushing enemies.
     */
    public final byte[] tileNeighborhood(final int px, final int py) {
        return new byte[] { tileAt(px - 32, py - 24), tileAt(px + 32, py - 24), tileAt(px, py), tileAt(px, py - 64) };
    }

    private boolean isInputEnabled() {
        return !menuOpen;
    }

    /**
     * The first frame wraps the hint to 210 px and draws nothing; later frames draw a box centred
     * on y 160. Two lines of 16 px give a 42 px box from y 139.
     */
    private void drawMessage() {
        if (showMessage) {
            if (messageLines == null) {
                messageLines = TextWrapper.wrapText(currentMessage, FontCache.font, 210, "~");
                messageHeight = messageLines.size() * lineHeight + 10;
            }
            else {
                graphics.setColor(2892596);
                graphics.fillRect(5, 160 - messageHeight / 2, 230, messageHeight);
                graphics.setColor(15263214);
                graphics.fillRect(6, 160 - messageHeight / 2 + 1, 228, messageHeight - 2);
                graphics.setColor(2892596);
                graphics.fillRect(8, 160 - messageHeight / 2 + 3, 224, messageHeight - 6);
                graphics.fillRect(11, 160 - messageHeight / 2 + 1, 2, messageHeight - 2);
                graphics.fillRect(228, 160 - messageHeight / 2 + 1, 2, messageHeight - 2);
                graphics.setColor(16777215);
                for (int i = 0; i < messageLines.size(); i++) {
                    graphics.drawString((String) messageLines.elementAt(i), 15, 160 - messageHeight / 2 + i * lineHeight + 5, 20);
                }
            }
        }
        else {
            messageLines = null;
        }
    }

    /**
     * Writes record 2 as two bytes (stage, level) and eleven ints, 46 bytes in all; any reader
     * must use this same order.
     */
    private void saveGame() {
        try {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            final DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeByte(stage);
            dataStream.writeByte(level);
            dataStream.writeInt(player.hp);
            dataStream.writeInt(player.mp);
            dataStream.writeInt(player.maxHp);
            dataStream.writeInt(player.maxMp);
            dataStream.writeInt(player.exp);
            dataStream.writeInt(player.level);
            dataStream.writeInt(player.expToNext);
            dataStream.writeInt(player.attackPower);
            dataStream.writeInt(player.critChance);
            dataStream.writeInt(player.ammo);
            dataStream.writeInt(player.itemCost);
            final byte[] data = byteStream.toByteArray();
            GameController.instance.recordStore.writeRecord(2, data, 0, data.length);
            dataStream.close();
            byteStream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addDamageNumber(final int x, final int y, final int amount, final int type) {
        // The slot index mod 3 spreads numbers 30, 40 or 20 px left of the given x so quick hits
        // don't overlap; doubled hits (type 1) sit 20 px higher than normal ones.
        if (damageNumberIndex % 3 == 0) {
            damageNumbers[damageNumberIndex][0] = x - 30;
        }
        else if (damageNumberIndex % 3 == 1) {
            damageNumbers[damageNumberIndex][0] = x - 10 - 30;
        }
        else if (damageNumberIndex % 3 == 2) {
            damageNumbers[damageNumberIndex][0] = x + 10 - 30;
        }
        if (type == 1) {
            damageNumbers[damageNumberIndex][1] = y;
        }
        else {
            damageNumbers[damageNumberIndex][1] = y + 20;
        }
        damageNumbers[damageNumberIndex][2] = amount;
        damageNumbers[damageNumberIndex][3] = 1;
        damageNumbers[damageNumberIndex][4] = type;
        damageNumberIndex++;
        if (damageNumberIndex > damageNumbers.length - 1) {
            damageNumberIndex = 0;
        }
    }

    /**
     * Normal numbers (type 0) rise 1 px a frame until they reach 25 px from the top. Doubled ones
     * stay in place while their type counts from 1 to 30, showing for 29 frames, then clear.
     */
    private void drawDamageNumbers(final Graphics graphics, final int cx, final int cy) {
        for (int i = 0; i < damageNumbers.length; i++) {
            if (damageNumbers[i][3] == 1) {
                drawNumber(graphics, damageNumbers[i][0] - cx, damageNumbers[i][1] - cy, damageNumbers[i][2]);
                if (damageNumbers[i][1] - cy > 25) {
                    if (damageNumbers[i][4] == 0) {
                        damageNumbers[i][1]--;
                        continue;
                    }
                    damageNumbers[i][4]++;
                    if (damageNumbers[i][4] < 30) {
                        continue;
                    }
                }
                damageNumbers[i][3] = 0;
            }
        }
    }

    /**
     * Blanks the screen and raises the level-up image 3 px per frame above the player; after 14
     * frames it ends the animation (levelUpTick −1) and returns true.
     */
    private boolean drawLevelUp(final Graphics graphics) {
        boolean done = false;
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (levelUpImage == null) {
            try {
                levelUpImage = Image.createImage("/app/shengji.png");
            }
            catch (IOException ex) {}
        }
        player.levelUpTick++;
        graphics.drawImage(levelUpImage, player.screenX, player.screenY - 20 - 50 - player.levelUpTick * 3, 17);
        if (player.levelUpTick >= 14) {
            player.levelUpTick = -1;
            done = true;
        }
        return done;
    }

    /**
     * Clips to the destination rectangle and offsets the cache so cache point (srcX, srcY) lands
     * on screen point (dstX, dstY).
     */
    private void drawClipped(final int srcX, final int srcY, final int clipW, final int clipH, final int dstX, final int dstY) {
        graphics.setClip(dstX, dstY, clipW, clipH);
        graphics.clipRect(dstX, dstY, clipW, clipH);
        graphics.drawImage(backBuffer, dstX - srcX, dstY - srcY, 20);
    }

    /**
     * Ranges are inclusive. Each tile goes to cache slot (x mod 9, y mod 12) over a background
     * fill, so transparent tiles leave no old pixels; cells outside the map are skipped and keep
     * their previous contents.
     */
    private void drawTiles(final int startX, final int startY, final int endX, final int endY) {
        for (int y = startY; y < endY + 1; ++y) {
            for (int x = startX; x < endX + 1; ++x) {
                if (tileImages != null && y >= 0 && y < mapTiles.length && x >= 0 && x < mapTiles[0].length) {
                    if (stage % 2 == 0) {
                        backGraphics.setColor(3215450);
                    }
                    else {
                        backGraphics.setColor(6330616);
                    }
                    backGraphics.fillRect(x % (bufferWidth / tileSizeX) * tileSizeX, y % (bufferHeight / tileSizeY) * tileSizeY, tileSizeX, tileSizeY);
                    final byte tileIdx = mapTiles[y % mapTiles.length][x % mapTiles[0].length];
                    if (tileIdx > 0) {
                        backGraphics.drawImage(tileImages[tileIdx], x % (bufferWidth / tileSizeX) * tileSizeX, y % (bufferHeight / tileSizeY) * tileSizeY, 20);
                    }
                }
            }
        }
    }
}
