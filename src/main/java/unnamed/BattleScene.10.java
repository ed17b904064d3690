package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.GameScreen;

/**
 * Battle and map screen. The map probes use 16-pixel cells in mapData, while the scrolled backdrop
 * uses 32-pixel columns in baseTiles. Skills, waves and the experience banner are all advanced
 * from here.
 */
public final class BattleScene
implements GameScreen {
    private Graphics graphics;
    private Player player = GameCore.instance.world.player;
    byte phase = 0;
    private int frame;
    boolean dirty;
    private byte menuChoice;
    private int scrollX = 0;
    private int scrollY = 208;
    private int screenWidth = 176;
    private int screenHeight;
    private byte phase2;
    private byte blockedLeft;
    private byte blockedRight;
    byte eventStep = 0;
    byte difficulty;
    private byte actionState;
    private boolean climbing;
    private int frameDelay = 8;
    private int attackFrame;
    private int cooldown;
    private int dragY;
    private int animTimer;
    private boolean attackHit;
    private int bossHp;
    private int bossTimer;
    boolean forceRetry;
    int countdown;
    int attempts;
    private byte[][] baseTiles;
    private byte[][] floorMap;
    private byte[][] enemyMap;
    private byte[][] tileMap;
    private Image[] frames;
    private AirParticle[] monsters;
    private BombEnemy[] items;
    private Flyer[] enemies2;
    private Sprite bombSprite;
    private int[] answerSlots;
    private int airParticleCount;
    private int bombEnemyCount;
    private int bossHp2;
    private Action action;
    private byte[][] mapData;
    private int playerX;
    private int playerY;
    private boolean explodeShown;
    private boolean exitReached;
    private boolean invincible;
    private byte swipeDir;
    private int respawnTimer;
    private Sprite fireEffect;
    private Sprite bottomSprite;
    private boolean attacking;
    private int effectVariant;
    private int attackPhase;
    private int attackTimer;
    private int fadeStep;
    private Sprite[] layers;
    private Image[] guideImages;
    private int projectileX;
    private int projectileY;
    private boolean fireHeld;
    private Random random;
    private int comboCount;
    private int[][] fireballs;
    private int frameIndex;
    private boolean busy;
    private boolean airborne;
    public static boolean isActive;
    private int actionType;
    private int[] skillIds;
    private boolean engaged;
    private int touchX;
    private int touchY;
    private int lastDirection;
    private int lastAction;
    private int dragX;
    private int animFrame;
    public boolean isSaving;
    private int expTextFrames;
    private int expTextWidth;
    public int gainedExp;
    public static int skillId;
    public static int bonus;
    public static int effectY;
    private Image backBuffer;
    private Graphics backGraphics;
    private int bufferWidth;
    private int bufferHeight;
    private int iconSize;
    private int iconPadding;

    // Moves the player up to 8 pixels in swipeDir, reacting to the map tile ahead.
    private void autoWalk() {
        // Runs only while invincible is set. One call moves at most 8 pixels, one pixel per pass,
        // and stops early on tile 2, 3 or 4.
        if (!this.invincible) return;
        this.respawnTimer = 8;
        byte tile = 0;
        while (this.respawnTimer > 0) {
            switch (this.swipeDir) {
                case 1: {
                    // Each probe is one pixel past the edge of the 16x16 player box, on the side
                    // it is moving toward. For up, it is the middle of the row just above.
                    tile = this.tileAt(this.playerX + 8, this.playerY - 1);
                    break;
                }
                case 2: {
                    tile = this.tileAt(this.playerX + 8, this.playerY + 16);
                    break;
                }
                case 3: {
                    tile = this.tileAt(this.playerX - 1, this.playerY + 8);
                    break;
                }
                case 4: {
                    tile = this.tileAt(this.playerX + 16, this.playerY + 8);
                    break;
                }
            }
            // Tile 2 blocks the way. The slide stops before this pass moves the player.
            if (tile == 2) {
                this.invincible = false;
                this.swipeDir = 0;
                this.respawnTimer = 0;
                return;
            }
            // Tile 3 ends the map. The player leaves slide mode, and the answer slots and bomb
            // sprite are dropped.
            if (tile == 3) {
                this.exitReached = true;
                this.explodeShown = true;
                this.invincible = false;
                this.forceRetry = false;
                this.swipeDir = 0;
                this.respawnTimer = 0;
                for (int row = 0; row < this.tileMap.length; ++row) {
                    for (int col = 0; col < this.tileMap[0].length; ++col) {
                        // The break leaves only the column loop. So the first 33 in every row is
                        // cleared, with one pickUp each, not just one for the whole map.
                        if (this.tileMap[row][col] != 33) continue;
                        this.tileMap[row][col] = 0;
                        GameCore.instance.world.player.pickUp();
                        break;
                    }
                }
                this.answerSlots = null;
                this.bombSprite = null;
                return;
            }
            // Tile 4 loads the next map file, numbered eventStep + 1. Because swipeDir is now 0,
            // the move below does nothing. respawnTimer then drops to -1 and the loop ends.
            if (tile == 4) {
                this.invincible = false;
                this.swipeDir = 0;
                this.respawnTimer = 0;
                this.mapData = this.loadMapData("/map/map" + (this.eventStep + 1) + ".map");
                // Place the player on the map's start tile
                for (int row = 0; row < this.mapData.length; ++row) {
                    for (int col = 0; col < this.mapData[0].length; ++col) {
                        // The break only leaves the inner loop. If several rows hold a 1, the
                        // lowest such row sets the start position.
                        if (this.mapData[row][col] != 1) continue;
                        // Cell to pixel: column 3 gives x = 48.
                        this.playerX = col << 4;
                        this.playerY = row << 4;
                        break;
                    }
                }
                // A new map resets attempts and restarts countdown at 59.
                this.attempts = 0;
                this.countdown = 59;
            }
            switch (this.swipeDir) {
                case 1: {
                    --this.playerY;
                    break;
                }
                case 2: {
                    ++this.playerY;
                    break;
                }
                case 3: {
                    --this.playerX;
                    break;
                }
                case 4: {
                    ++this.playerX;
                    break;
                }
            }
            --this.respawnTimer;
        }
    }

    /**
     * Converts a pixel position to a 16-pixel cell and returns 0 outside the map. Java division
     * truncates toward zero, so x or y from -15 to -1 still maps to cell 0. Every row is bounded
     * by the length of row 0.
     */
    private byte tileAt(int x, int y) {
        byte tile = 0;
        int row = y / 16;
        int col = x / 16;
        if (row >= 0 && row < this.mapData.length && col >= 0 && col < this.mapData[0].length) {
            tile = this.mapData[row][col];
        }
        return tile;
    }

    /**
     * File layout: one byte for the row count, then for each row a length byte followed by that
     * many tile bytes. Rows may differ in length. readByte is signed, so a count above 127 cannot
     * be stored.
     */
    private byte[][] loadMapData(String path) {
        byte[][] map = null;
        InputStream resourceAsStream = this.getClass().getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(resourceAsStream);
        try {
            map = new byte[stream.readByte()][];
            for (int row = 0; row < map.length; ++row) {
                map[row] = new byte[stream.readByte()];
                for (int col = 0; col < map[row].length; ++col) {
                    map[row][col] = stream.readByte();
                }
            }
        }
        catch (Exception e) {
        }
        try {
            resourceAsStream.close();
            stream.close();
        }
        catch (Exception e) {
        }
        return map;
    }

    private void drawSkillEffect(Graphics graphics) {
        if (this.attacking) {
            // Variant 0 draws the fire effect only on actor frame 39. Other variants draw from
            // frame 44 on. Facing 2 puts the effect on the left side.
            if (this.effectVariant == 0) {
                if (this.player.actor.getFrameIndex() == 39) {
                    if (this.player.facing == 2) {
                        this.fireEffect.draw(graphics, this.player.actor.getX() - 35, this.player.actor.getY() - 50);
                    } else {
                        this.fireEffect.draw(graphics, this.player.actor.getX() + 35, this.player.actor.getY() - 50);
                    }
                    this.fireEffect.nextFrame();
                }
            } else if (this.player.actor.getFrameIndex() > 43) {
                if (this.player.facing == 2) {
                    this.bottomSprite.draw(graphics, this.player.actor.getX() - 45, this.player.actor.getY() - 50);
                } else {
                    this.bottomSprite.draw(graphics, this.player.actor.getX() + 45, this.player.actor.getY() - 50);
                }
                this.bottomSprite.nextFrame();
            }
        }
    }

    private void resetSkillState() {
        this.attackTimer = 0;
        this.busy = false;
        this.airborne = true;
        this.fireHeld = true;
        this.attackPhase = -1;
        this.engaged = false;
        this.attackHit = false;
        this.dragX = 0;
        this.animFrame = 0;
        this.actionType = 0;
        this.layers = null;
    }

    public final void shake(int frames, int intensity) {
        // Sets fadeStep to 6. That is inside the 0..6 window in which updateSkill keeps
        // attackTimer at 0.
        this.fadeStep = 6;
    }

    private void updateSkill() {
        // While fadeStep is between 0 and 6, attackTimer is held at 0, so no timed phase below can
        // advance.
        if (this.fadeStep >= 0 && this.fadeStep < 7) {
            this.attackTimer = 0;
        } else if (this.comboCount == 2) {
            --this.comboCount;
            this.graphics.setColor(0xFFFFFF);
            this.graphics.fillRect(0, 0, 176, 208);
        }
        switch (this.attackPhase) {
            case 0: {
                // Phase 0 marks a hit only during action 24, when the current frame id is one of
                // the first 13 skillIds.
                if (this.player.actor.getAction() != 24) return;
                this.engaged = false;
                for (int i = 0; i < 13; ++i) {
                    if (this.player.actor.getFrameId() != this.skillIds[i]) continue;
                    this.engaged = true;
                    break;
                }
                return;
            }
            case 1: {
                if (this.attackTimer <= 6) return;
                // Sprites are built lazily. resetSkillState sets layers to null, so the next cast
                // loads them again.
                if (this.layers == null) {
                    this.layers = new Sprite[1];
                    this.layers[0] = new Sprite("/skill/qigong.sprite", "/skill/qigong.png");
                }
                this.layers[0].draw(this.graphics, this.projectileX, this.projectileY);
                this.layers[0].nextFrame();
                this.setTarget(this.projectileX, this.projectileY);
                if (this.player.facing == 3) {
                    this.layers[0].setTransform(0);
                    // The projectile moves 10 pixels a frame until it is fully off the 176-pixel
                    // screen: past 236 going right, or past -60 going left. Then the skill ends.
                    if (this.projectileX < 236) {
                        this.projectileX += 10;
                        return;
                    }
                    this.busy = false;
                    this.resetSkillState();
                    return;
                }
                this.layers[0].setTransform(2);
                if (this.projectileX > -60) {
                    this.projectileX -= 10;
                    return;
                }
                this.busy = false;
                this.resetSkillState();
                return;
            }
            case 2: {
                // attackTimer is advanced here only between 120 and 199. Below 120 something else
                // has to raise it. The phase ends at 200.
                if (this.attackTimer >= 120 && this.attackTimer < 200) {
                    ++this.attackTimer;
                    this.fireHeld = false;
                    this.graphics.setColor(0);
                    if (this.layers == null) {
                        this.layers = new Sprite[1];
                        this.layers[0] = new Sprite("/skill/beijizhongxiaoguo.sprite", "/skill/beijizhongxiaoguo.png");
                    }
                    this.graphics.fillRect(0, 0, 176, 208);
                    // Abs of a remainder by 4 gives 0..3, so x is one of 45, 95, 145 or 195. y is
                    // 50 plus 0..4 steps of 50.
                    this.layers[0].draw(this.graphics, 45 + Math.abs(this.random.nextInt() % 4) * 50, 50 + Math.abs(this.random.nextInt() % 5) * 50);
                    this.layers[0].draw(this.graphics, 45 + Math.abs(this.random.nextInt() % 4) * 50, 50 + Math.abs(this.random.nextInt() % 5) * 50);
                    this.layers[0].draw(this.graphics, 45 + Math.abs(this.random.nextInt() % 4) * 50, 50 + Math.abs(this.random.nextInt() % 5) * 50);
                    this.layers[0].nextFrame();
                    // A hit registers on every fourth frame of the barrage, not every frame.
                    if (this.attackTimer % 4 == 0) {
                        this.engaged = true;
                    }
                    GameCore.instance.world.drawBackground(this.graphics, this.scrollX, this.scrollY);
                    GameCore.instance.world.drawPlayer(this.graphics, this.player.screenX, this.player.screenY, effectY, bonus);
                }
                if (this.attackTimer >= 200) {
                    this.busy = false;
                    this.attackTimer = 0;
                    this.resetSkillState();
                    return;
                }
                return;
            }
            case 3: {
                // The ball sprite appears after frame 8 but only starts moving and targeting after
                // frame 15.
                if (this.attackTimer <= 8) return;
                if (this.layers == null) {
                    this.layers = new Sprite[1];
                    this.layers[0] = new Sprite("/skill/dianqiu.sprite", "/skill/dianqiu.png");
                }
                this.layers[0].draw(this.graphics, this.projectileX, this.projectileY);
                this.layers[0].nextFrame();
                if (this.attackTimer <= 15) return;
                this.setTarget(this.projectileX, this.projectileY);
                if (this.player.facing == 3) {
                    this.layers[0].setTransform(0);
                    if (this.projectileX < 236) {
                        this.projectileX += 10;
                        return;
                    }
                    this.busy = false;
                    this.resetSkillState();
                    return;
                }
                this.layers[0].setTransform(2);
                if (this.projectileX > -60) {
                    this.projectileX -= 10;
                    return;
                }
                this.busy = false;
                this.resetSkillState();
                return;
            }
            case 4: {
                // Once attackTimer reaches 10, this phase advances it by itself. Fireballs fall
                // from frame 23, and the phase ends at 65.
                if (this.attackTimer < 10) return;
                this.engaged = false;
                ++this.attackTimer;
                if (this.attackTimer < 23) return;
                if (this.attackTimer >= 65) {
                    this.busy = false;
                    this.resetSkillState();
                    // Start positions of the fireballs: {x, y, hit frame counter}
                    this.fireballs = new int[][]{{-20, 10, 0}, {10, 10, 0}, {30, 10, 0}, {-60, -50, 0}, {-30, -30, 0},
                            {0, 0, 0}, {220, -20, 0}, {230, 10, 0}, {260, 20, 0}, {280, -60, 0}, {270, -30, 0},
                            {310, -20, 0}};
                    return;
                }
                if (this.layers == null) {
                    this.layers = new Sprite[3];
                    this.layers[0] = new Sprite("/skill/huoqiu.sprite", "/skill/huoqiu.png");
                    this.layers[0].setLoop(true);
                    this.layers[1] = new Sprite(this.layers[0]);
                    this.layers[1].setLoop(true);
                    // layers[1] is a mirrored copy of the fireball sprite, used for the half that
                    // flies right. It keeps its own frame counter.
                    this.layers[1].setTransform(2);
                    this.layers[2] = new Sprite("/skill/beijizhongxiaoguo.sprite", "/skill/beijizhongxiaoguo.png");
                    this.layers[2].setLoop(true);
                }
                // With 12 entries, the first 6 move right and the last 6 move left. Each moves 7
                // pixels across and 10 down per frame.
                for (int i = 0; i < this.fireballs.length / 2; ++i) {
                    if (this.fireballs[i][2] == 0) {
                        this.layers[1].draw(this.graphics, this.fireballs[i][0], this.fireballs[i][1]);
                        this.fireballs[i][0] += 7;
                        this.fireballs[i][1] += 10;
                        // A ball counts as landed once its y reaches the player's screenY. That
                        // sets the hit, its target and hit counter 1.
                        if (this.fireballs[i][1] < this.player.screenY) continue;
                        this.engaged = true;
                        this.setTarget(this.fireballs[i][0], this.fireballs[i][1]);
                        this.fireballs[i][2] = 1;
                        continue;
                    }
                    // Counter values 1..10 each draw one frame of the impact, so an impact shows
                    // for 10 frames and then nothing.
                    if (this.fireballs[i][2] > 10) continue;
                    this.fireballs[i][2]++;
                    this.layers[2].draw(this.graphics, this.fireballs[i][0], this.fireballs[i][1]);
                    this.layers[2].nextFrame();
                }
                this.layers[1].nextFrame();
                for (int i = this.fireballs.length / 2; i < this.fireballs.length; ++i) {
                    if (this.fireballs[i][2] == 0) {
                        this.layers[0].draw(this.graphics, this.fireballs[i][0], this.fireballs[i][1]);
                        this.fireballs[i][0] -= 7;
                        this.fireballs[i][1] += 10;
                        if (this.fireballs[i][1] < this.player.screenY) continue;
                        this.engaged = true;
                        this.setTarget(this.fireballs[i][0], this.fireballs[i][1]);
                        this.fireballs[i][2] = 1;
                        continue;
                    }
                    if (this.fireballs[i][2] > 10) continue;
                    this.fireballs[i][2]++;
                    this.layers[2].draw(this.graphics, this.fireballs[i][0], this.fireballs[i][1]);
                    this.layers[2].nextFrame();
                }
                this.layers[0].nextFrame();
                return;
            }
        }
    }

    private void setTarget(int x, int y) {
        this.touchX = x;
        this.touchY = y;
    }

    public final void startBattle() {
        this.actionState = 2;
        this.climbing = true;
        this.busy = false;
        this.resetSkillState();
    }

    private void drawProjectile(Graphics graphics) {
        // The guide trail stays on screen until lastAction falls back to 0. Steps of 5 keep it a
        // multiple of 5, so it lands exactly on 0.
        if (this.lastAction != 0 || this.player.actor.getAction() == 25) {
            this.frameDelay = 12;
            if (this.player.facing == 2) {
                for (int i = 0; i < this.lastDirection; ++i) {
                    // Anchor 33 is HCENTER | BOTTOM. Each image sits lastAction pixels further out
                    // than the one before, with at most 2 images.
                    graphics.drawImage(this.guideImages[1], this.player.actor.getX() + this.lastAction * (i + 1), this.player.actor.getY(), 33);
                }
            } else {
                for (int i = 0; i < this.lastDirection; ++i) {
                    graphics.drawImage(this.guideImages[0], this.player.actor.getX() - this.lastAction * (i + 1), this.player.actor.getY(), 33);
                }
            }
            if (this.lastDirection < 2) {
                ++this.lastDirection;
            }
            // Holding action 25 stretches the spacing up to 25 pixels. Releasing it shrinks the
            // spacing by 5 each frame and restores frameDelay 8.
            if (this.player.actor.getAction() == 25) {
                if (this.lastAction < 25) {
                    this.lastAction += 5;
                }
            } else {
                this.frameDelay = 8;
                this.lastAction -= 5;
            }
        }
    }

    public final void scrollView(int direction, int deltaX, int deltaY) {
        this.airborne = true;
        if (direction == 3) {
            // Map width in pixels is columns << 5. The view scrolls until it is within 3 pixels of
            // the right edge. After that the player sprite moves instead, up to x 166.
            if (this.scrollX < (this.baseTiles[0].length << 5) - 176 - 3) {
                this.scrollX += deltaX;
            } else if (this.player.screenX < 166) {
                this.player.screenX += deltaX;
            }
            this.dragX = deltaX;
        } else {
            // Position codes 109..122 lock the view against scrolling left, so only the sprite
            // moves, down to x 10.
            if (this.scrollX > 2 && (GameCore.instance.world.positionCode < 109 || GameCore.instance.world.positionCode > 122)) {
                this.scrollX -= deltaX;
            } else if (this.player.screenX > 10) {
                this.player.screenX -= deltaX;
            }
            this.dragX = deltaX;
        }
        // Vertical movement scrolls until scrollY is 1 or less, then moves the player sprite
        // instead.
        if (this.scrollY > 1) {
            this.scrollY -= deltaY;
            this.animFrame = deltaY;
        } else {
            this.player.screenY -= deltaY;
            this.animFrame = deltaY;
        }
        this.updateTiles();
        // The blocked flags are read after updateTiles has recomputed them for the new position.
        // Any direction other than 3 is treated as left here, but blocking only applies to
        // direction 2.
        if (direction == 3 && this.blockedRight != 0 || this.blockedLeft != 0 && direction == 2) {
            this.busy = false;
            this.resetSkillState();
            if (this.frameIndex > 2 || this.actionType == 2) {
                this.frameIndex = 0;
                this.climbing = true;
                this.actionState = 2;
            }
            // Undo the scroll when the way is blocked
            if (direction == 3) {
                this.scrollX -= deltaX;
            } else {
                this.scrollX += deltaX;
            }
        }
    }

    /**
     * Three probes: 32 pixels left and 24 up, 32 right and 24 up, and the point itself.
     */
    public final byte[] sampleTiles(int x, int y) {
        byte[] tiles = new byte[3];
        tiles[0] = this.terrainAt(x - 32, y - 24);
        tiles[1] = this.terrainAt(x + 32, y - 24);
        tiles[2] = this.terrainAt(x, y);
        return tiles;
    }

    private void layoutMonsters(int count) {
        this.airParticleCount = count;
        this.createMonsters();
        this.airParticleCount = count;
        // Needs at least 2 monsters, since slots 0 and 1 are always placed. They start just left
        // of the view. Near the left edge they go to fixed spots: (5 + 0) << 5 = 160 and (5 + 4)
        // << 5 = 288.
        for (int i = 0; i < 2; ++i) {
            if (this.scrollX > 64) {
                this.monsters[i].x = this.scrollX - 32 - i * 32;
            } else {
                this.monsters[i].x = 5 + (i << 2) << 5;
            }
            this.monsters[i].y = 256;
        }
        for (int i = 2; i < this.airParticleCount; ++i) {
            // The rest enter 32 pixels apart beyond the right edge. Once that would pass x 896
            // they use i * 96, giving 192, 288 and 384 for slots 2 to 4.
            if (this.scrollX + 176 < 896) {
                this.monsters[i].x = this.scrollX + 176 + 32 * (i - 2);
            } else {
                this.monsters[i].x = i * 3 << 5;
            }
            this.monsters[i].y = 256;
        }
    }

    private void layoutItems(int count) {
        this.bombEnemyCount = count;
        this.createItems();
        this.bombEnemyCount = count;
        for (int i = 0; i < this.bombEnemyCount; ++i) {
            // (i + 3) * 5 << 5 places items at 480, 640 and 800.
            this.items[i].x = (i + 3) * 5 << 5;
            this.items[i].y = 0;
        }
    }

    private void advanceStage() {
        // New waves are built only at event step 12.
        if (this.eventStep == 12) {
            // The next wave starts only once every enemy has a non-zero state
            boolean cleared = true;
            for (int i = 0; i < this.airParticleCount; ++i) {
                if (this.monsters[i].state != 0) continue;
                cleared = false;
                break;
            }
            if (cleared) {
                for (int i = 0; i < this.bombEnemyCount; ++i) {
                    if (this.items[i].state != 0) continue;
                    cleared = false;
                    break;
                }
            }
            if (cleared) {
                for (int i = 0; i < this.bossHp2; ++i) {
                    if (this.enemies2[i].state != 0) continue;
                    cleared = false;
                    break;
                }
            }
            if (!cleared) return;
            // The head of the action queue picks the wave mix. It is read here but not removed.
            // Types other than 0, 1, 4, 7 and 9 add nothing. An empty queue gives 5 monsters.
            if (this.player.actionQueue.size() > 0) {
                this.action = (Action)this.player.actionQueue.elementAt(0);
                if (this.action.type == 0) {
                    this.layoutMonsters(5);
                    return;
                }
                if (this.action.type == 1) {
                    this.layoutMonsters(3);
                    this.layoutItems(3);
                    return;
                }
                if (this.action.type == 4) {
                    this.layoutMonsters(3);
                    this.layoutItems(2);
                    return;
                }
                if (this.action.type == 7) {
                    this.layoutMonsters(2);
                    this.layoutItems(3);
                    return;
                }
                if (this.action.type != 9) return;
                // Type 9 is a single enemy at x 480 with 5000 hp.
                this.bossHp2 = 1;
                this.createMutantEnemies();
                this.bossHp2 = 1;
                for (int i = 0; i < this.bossHp2; ++i) {
                    this.enemies2[i].x = (i + 3) * 5 << 5;
                    this.enemies2[i].y = 256;
                    this.enemies2[i].hp = 5000;
                    this.enemies2[i].maxHp = 5000;
                }
                return;
            }
            this.layoutMonsters(5);
            return;
        }
    }

    private boolean isInputEnabled() {
        // Input is off while bossTimer is 1, a dialog or menu is open, or the screen is dirty.
        if (this.bossTimer != 1 && !GameCore.instance.world.dialogOpen && !this.dirty && !GameCore.instance.world.menuOpen) {
            return true;
        }
        return false;
    }

    private void drawExpText() {
        if (this.isSaving) {
            this.graphics.setColor(0xFFFFFF);
            // A white box with a 1-pixel border and a black inside. It widens 10 pixels a frame
            // and is capped at the text width + 4.
            this.graphics.fillRect(0, 66, this.expTextWidth, Fonts.lineHeight + 2);
            this.graphics.setColor(0);
            this.graphics.fillRect(1, 67, this.expTextWidth - 2, Fonts.lineHeight);
            if (this.expTextWidth < Fonts.font.stringWidth(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c\u503c").append(this.gainedExp).toString()) + 2) {
                this.expTextWidth += 10;
                if (this.expTextWidth > Fonts.font.stringWidth(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c\u503c").append(this.gainedExp).toString()) + 4) {
                    this.expTextWidth = Fonts.font.stringWidth(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c\u503c").append(this.gainedExp).toString()) + 4;
                }
            } else {
                this.graphics.setColor(0xFFFFFF);
                this.graphics.drawString(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c\u503c").append(this.gainedExp).toString(), 1, 67, 20);
                ++this.expTextFrames;
                if (this.expTextFrames >= 40) {
                    this.expTextFrames = 0;
                    this.expTextWidth = 0;
                    this.isSaving = false;
                }
            }
        }
    }

    private void drawClipped(int offsetX, int offsetY, int width, int height, int clipX, int clipY) {
        this.graphics.setClip(clipX, clipY, width, height);
        this.graphics.clipRect(clipX, clipY, width, height);
        // Draws the back buffer so that its point (offsetX, offsetY) lands at (clipX, clipY),
        // shown only inside the clip.
        this.graphics.drawImage(this.backBuffer, clipX - offsetX, clipY - offsetY, 20);
    }

    private void drawTiles(int startCol, int startRow, int endCol, int endRow) {
        // Both end bounds are inclusive. Cells outside baseTiles, or any call before frames is
        // loaded, are skipped.
        for (int row = startRow; row < endRow + 1; ++row) {
            for (int col = startCol; col < endCol + 1; ++col) {
                if (this.frames == null || row < 0 || row >= this.baseTiles.length || col < 0 || col >= this.baseTiles[0].length) continue;
                // Fill colour per event step. Other steps keep whatever colour backGraphics
                // already had.
                if (this.eventStep == 0 || this.eventStep == 4) {
                    this.backGraphics.setColor(3215450);
                } else if (this.eventStep == 1 || this.eventStep == 6) {
                    this.backGraphics.setColor(16299128);
                } else if (this.eventStep == 2 || this.eventStep == 3) {
                    this.backGraphics.setColor(6330616);
                } else if (this.eventStep == 5 || this.eventStep == 7) {
                    this.backGraphics.setColor(0);
                }
                // The back buffer wraps like a ring. With room for 8 cells across, column 9 lands
                // in slot 1, so only changed cells need redrawing.
                this.backGraphics.fillRect(col % (this.bufferWidth / this.iconSize) * this.iconSize, row % (this.bufferHeight / this.iconPadding) * this.iconPadding, this.iconSize, this.iconPadding);
                // Three layers are drawn back to front: base, floor, then enemy. A value of 0 or
                // below leaves that layer empty.
                byte baseTile = this.baseTiles[row % this.baseTiles.length][col % this.baseTiles[0].length];
                if (baseTile > 0) {
                    this.backGraphics.drawImage(this.frames[baseTile], col % (this.bufferWidth / this.iconSize) * this.iconSize, row % (this.bufferHeight / this.iconPadding) * this.iconPadding, 20);
                }
                if ((baseTile = this.floorMap[row % this.floorMap.length][col % this.floorMap[0].length]) > 0) {
                    this.backGraphics.drawImage(this.frames[baseTile], col % (this.bufferWidth / this.iconSize) * this.iconSize, row % (this.bufferHeight / this.iconPadding) * this.iconPadding, 20);
                }
                if ((baseTile = this.enemyMap[row % this.enemyMap.length][col % this.enemyMap[0].length]) <= 0) continue;
                this.backGraphics.drawImage(this.frames[baseTile], col % (this.bufferWidth / this.iconSize) * this.iconSize, row % (this.bufferHeight / this.iconPadding) * this.iconPadding, 20);
            }
        }
    }
}
