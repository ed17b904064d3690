package unnamed;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene implements J2ME.GameScreen {
   public static boolean isActive = false;
   public static int startLevel;
   public static int bonus;
   public static int effectY;
   private Graphics graphics;
   /**
    * Must stay above hitBoxes and altHitBoxes. Their initializers read player.tileSize, and field
    * initializers run in declaration order, so moving this lower would leave player null there.
    */
   private Player player = GameMain.instance.gameData.player;
   byte phase = 0;
   private int frame = 0;
   boolean paused;
   private Vector messages;
   private byte menuChoice;
   private String[] storyTexts = new String[]{"据总部了解，在南边的一个山区工厂内有恶势力在进行军火交易，走私的军火数量相当庞大。一旦这批军火交易成功，对a c m e.example城市治安将受到严重的威胁。你需要去阻止他们的交易，将走私的军火全部销毁...", "克里斯，执政党中一名三等级雇佣兵。以保护城市安全，消除危险因素为主要职责。克里斯第一次实战任务告终，出色的表现令总部非常满意，正当考虑要授予克里斯三等级雇佣兵荣誉时，却发生了意外事件...", "贝尔格雷夫事件终于平息，一切不安因素的实验也都被瓦解。城市又恢复了平静的气息，好象什么事情都没有发生过一样。但事情终究是发生了，在这个事件中，我们的主人公克里斯无疑是最大的英雄。他也是执政党的英雄！他将继续捍卫这座城市，继续将正义主持到底！！！"};
   /**
    * Hints are picked by their position in the array, so inserting or removing one shifts every
    * later hint.
    */
   String[] hintTexts = new String[]{"请按右软件打开管理菜单", "请选择技能装备菜单", "请选择背包菜单", "请按“5”键开门", "请按下已装备的技能快捷键，“7”“*”“9”", "请按下“0”键使用机枪", "子弹已用完,请到商店购买补充！", "未装备技能！", "技力值不足！", "请装备道具到快捷栏", "请装备技能到快捷栏", "该武器已装备！", "该武器装备成功", "请选择大型体力药剂或大型技力药剂装备到快捷栏！", "拆除炸弹小游戏:方向键控制方块移动，进入指定位置后炸弹拆除完成。", "请按指示返回总部！", "必须解除炸弹才能完成任务", "任务完成！", "主角死亡！", "未装备任何武器！"};
   public byte animFrame2 = -1;
   /**
    * Each row's second value is 208 minus a whole number of tiles, the same 208 that scrollY
    * starts at. For a tileSize of 16, 2 tiles gives 176 and 6 tiles gives 112.
    */
   private int[][][] hitBoxes = new int[][][]{{
            {-32, 208 - (2 * player.tileSize), 32, 320},
            {48, 208 - (3 * player.tileSize), 0, 432}
                  },
                  {{0, 208 - (2 * player.tileSize), -180, 432}},
                  {{32, 208 - (2 * player.tileSize), 0, 432}},
                  {{32, 208 - (3 * player.tileSize), 0, 432}},
                  {{32, 208 - (3 * player.tileSize), 0, 432}},
                  {{32, 208 - (3 * player.tileSize), 0, 336}},
                  {{0, 208 - (2 * player.tileSize), -180, 432}},
                  {{32, 208 - (6 * player.tileSize), 0, 432
                  
               }}};
   /**
    * 15 * tileSize - 176 subtracts the 176-pixel screen width. For a tileSize of 16 that gives 240
    * - 176 = 64. The second table is empty.
    */
   private int[][][] altHitBoxes = new int[][][]{{{128, 208 - (2 * player.tileSize), 15 * player.tileSize - 176, 320}, {0, 0, 0, 0}}, new int[0][]};
   private int scrollX = 0;
   private int scrollY = 208;
   private int bgOffsetY = 0;
   private int bgOffsetX = 0;
   private int screenWidth = 176;
   private int effectTimer = 0;
   private byte phase2 = 0;
   private byte blockedAhead = 0;
   private byte blockedLeft = 0;
   private byte blockedRight = 0;
   private byte jumpState = 0;
   private byte crouchState = 0;
   private byte climbState = 0;
   private int attackCooldown = 0;
   private int shakeOffset = 0;
   private int attackType = 2;
   byte gameMode = 0;
   byte difficulty = 0;
   private byte menuRow;
   private byte menuColumn;
   private boolean climbing = false;
   private boolean bossDefeated = false;
   private boolean bossEntered = false;
   private boolean introDone = false;
   private byte progress = 0;
   private byte direction = 0;
   private boolean animating = false;
   private boolean ended = false;
   private boolean finished = false;
   /**
    * The first three steps are 0, then the steps rise by 2 from 1 to 15. The whole table sums to
    * 64.
    */
   private int[] jumpSteps = new int[]{0, 0, 0, 1, 3, 5, 7, 9, 11, 13, 15};
   private int bulletTimer = 0;
   private int cameraY;
   private int pressTime;
   private int frameDelay = 8;
   private int ammo2 = 0;
   private int bombCount2 = 0;
   private int cooldown = 0;
   private int dragY;
   private int animTimer = 0;
   boolean bounceFlag = false;
   private int fadeTimer;
   private Image flashImage = null;
   private int[] cloudX;
   /**
    * Four groups of three, 35 apart inside a group. The groups start 176 apart (125, 301, 477,
    * 653), which equals screenWidth.
    */
   private int[] buildingX = new int[]{125, 160, 195, 301, 336, 371, 477, 512, 547, 653, 688, 723};
   boolean autoMode;
   private boolean attackHit = false;
   private int bossHp;
   private int bossTimer;
   private int cursorRow;
   private int selectedItem = 0;
   private int itemCount;
   private int[][] lineColors;
   private Sprite planeSprite;
   private Image iconImage;
   private Image fontImage;
   private int cloudOffset1;
   private int cloudOffset2;
   private int hitCooldown;
   private int planeY;
   private boolean isMoving;
   private int bossSpeed;
   private boolean confirmPending = false;
   private boolean cancelPending = false;
   private int shakeX;
   private int shakeY;
   private int mapOffset;
   private byte phaseMode;
   private Sprite arrowSprite;
   public boolean ammo = false;
   private Sprite arrowSprite2;
   private boolean dropping;
   private int[] coinPos;
   private int[] dropPos;
   private int dropOffset;
   private Image bannerImage;
   private Image backgroundImage;
   private Image gateRightImage;
   private Sprite markSprite;
   private Image arrowImage;
   private Image hintLeft;
   private Image bulletImage;
   private byte dirX;
   private byte dirY;
   private boolean hasBomb;
   private int bombCount;
   boolean forceRetry;
   int cellX = 0;
   int countdown;
   int attempts;
   private boolean busy2 = false;
   private int introX;
   private int introY;
   private byte[][] baseTiles;
   private byte[][] floorMap;
   private byte[][] enemyMap;
   private byte[][] coinGrid;
   private byte[][] tileMap;
   private Image[] frames;
   private Image colonImage;
   private Image cloudImage;
   private Image shortcutImage;
   private Sprite carSprite;
   private AirParticle[] monsters;
   private BombEnemy[] items;
   private HomingMissile[] enemies;
   private CloneEnemy[] cloneEnemies;
   private Flyer[] enemies2;
   BossEnemy[] enemies3;
   QigongBoss boss;
   FrontTurret frontTurret;
   FinalBoss finalBoss;
   private AimBoss aimBoss;
   private Sprite animator;
   private Sprite bombSprite;
   private int[] elevatorPos;
   private int[][] hitboxes;
   private int[] answerSlots;
   private int airParticleCount;
   private int bombEnemyCount;
   private int ammoReserve;
   private int enemyCount3;
   private int cloneEnemyCount;
   private int bossHp2;
   private int hitFlash;
   private int spawnTimer;
   private int bulletCount;
   private int bulletDelay;
   private int chargeLevel;
   private Action action;
   private Image bgImage;
   private Image bgImage2;
   private Image bgImage3;
   private boolean dialogOpen;
   private byte[][] mapData;
   private Sprite effectSprite;
   private Sprite controlSprite;
   private Sprite lightSprite;
   private Image[] keyImages;
   private Image[] arrowImages;
   private Image cursorImage;
   private Image arrowImage2;
   private Image coinImage;
   private int playerX;
   private int playerY;
   private boolean canInteract;
   private boolean explodeShown;
   private boolean exitReached;
   private int fpsLimit;
   private boolean invincible;
   private byte swipeDir;
   private int respawnTimer;
   private Image shadowImage;
   private Sprite fireEffect;
   private Sprite bottomSprite;
   private boolean attacking;
   private int camShakeX;
   private int attackPhase;
   private int flameFrame;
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
   private long currentTime;
   private long lastTapTime;
   private boolean busy;
   private boolean attacking2;
   private boolean airborne;
   private boolean isBossLevel;
   private int actionType;
   private int[] frameTable;
   private int[] skillIds;
   private boolean engaged;
   private int damageMul;
   private int touchX;
   private int touchY;
   private int bulletType;
   private int bulletCount2;
   private int lastDirection;
   private int lastAction;
   private int dragX;
   private int animFrame;
   boolean fading;
   private int fadePhase;
   private int fadeWidth;
   public boolean isSaving = false;
   private int expTextFrames;
   private int expTextWidth;
   public int gainedExp = 0;
   private boolean isInitialized;
   private Image backBuffer;
   private Graphics backGraphics;
   private int cacheX1;
   private int cacheX2;
   private int cacheY1;
   private int cacheY2;
   private int bufferWidth;
   private int bufferHeight;
   private int selectedWeapon;
   private int iconSize;
   private int iconPadding;

   public BattleScene() {
      int[] startPositions = {54, 300, 540, 780};
      this.autoMode = true;
      this.bossHp = 0;
      this.bossTimer = 0;
      this.cursorRow = 16;
      this.itemCount = 158;
      this.cloudOffset2 = 240;
      this.hitCooldown = -120;
      this.bossSpeed = 32;
      this.countdown = 30;
      this.attempts = 0;
      this.introX = -70;
      this.airParticleCount = 0;
      this.bombEnemyCount = 0;
      this.ammoReserve = 0;
      this.enemyCount3 = 0;
      this.cloneEnemyCount = 0;
      this.bossHp2 = 0;
      this.hitFlash = 0;
      this.spawnTimer = 0;
      this.bulletCount = 0;
      this.bulletDelay = 0;
      this.chargeLevel = 0;
      this.canInteract = true;
      this.fpsLimit = 60;
      this.respawnTimer = 8;
      this.attackPhase = -1;
      this.fadeStep = -1;
      this.fireHeld = true;
      this.random = new Random();
      // Twelve x, y, 0 triples. The first six lie between x -60 and 30, the last six between 220
      // and 310.
      this.fireballs = new int[][]{{-20, 10, 0}, {10, 10, 0}, {30, 10, 0}, {-60, -50, 0}, {-30, -30, 0}, {0, 0, 0},
            {220, -20, 0}, {230, 10, 0}, {260, 20, 0}, {280, -60, 0}, {270, -30, 0}, {310, -20, 0}};
      this.frameIndex = 0;
      this.airborne = true;
      // Seven entries summing to 30.
      this.frameTable = new int[]{2, 7, 7, 5, 3, 5, 1};
      // Thirteen ids in strictly ascending order.
      this.skillIds = new int[]{1, 3, 7, 10, 14, 18, 22, 26, 30, 35, 40, 45, 48};
      this.damageMul = 1;
      this.lastDirection = 0;
      this.lastAction = 0;
      this.selectedWeapon = 0;
      this.iconSize = 32;
      this.iconPadding = 32;
      // The shared game data outlives this scene, so the counter and battleOver flag are cleared
      // for every new battle.
      GameMain.instance.gameData.counter = 0;
      GameMain.instance.gameData.battleOver = false;
      // isActive is static and shared by all instances, so each new scene resets it.
      isActive = false;
      this.player.state = 3;
      switchState(-4);
      menuRow = 0;
      menuColumn = 0;
      // Stages above 10 start in phase 2 with startLevel 16, so the phase-0 starting kit below is
      // handed out only for stages 10 and under.
      if (GameMain.instance.gameData.stage > 10) {
         this.phase = 2;
         if (this.gameMode == 0) {
            this.difficulty = 1;
            startLevel = 16;
         }
      }

      // autoMode stays true only from stage 22 upward.
      if (GameMain.instance.gameData.stage < 22) {
         this.autoMode = false;
      }

      // first phase: hand out the starting items and place them on the shortcut bar
      if (this.phase == 0) {
         GameMain.instance.audio.play(1);
         // Item records are keyed by Integer, so the string ids are converted before the lookup.
         BaseRecord basedata = (BaseRecord)GameMain.instance.gameData.itemTable.get(Integer.valueOf("1"));
         GameMain.instance.gameData.player.addItem(basedata, 3);
         // itemCursor is zeroed before every equipShortcut call. The second argument repeats the
         // quantity just added: 3, 1, 3 and 2.
         GameMain.instance.gameData.itemCursor = 0;
         GameMain.instance.gameData.equipShortcut(0, 3);
         basedata = (BaseRecord)GameMain.instance.gameData.itemTable.get(Integer.valueOf("32"));
         GameMain.instance.gameData.player.addItem(basedata, 1);
         GameMain.instance.gameData.itemCursor = 0;
         GameMain.instance.gameData.equipShortcut(1, 1);
         basedata = (BaseRecord)GameMain.instance.gameData.itemTable.get(Integer.valueOf("3"));
         GameMain.instance.gameData.player.addItem(basedata, 3);
         GameMain.instance.gameData.itemCursor = 0;
         // The shortcut slots used are 0, 1, 8 and 9, not consecutive ones.
         GameMain.instance.gameData.equipShortcut(8, 3);
         basedata = (BaseRecord)GameMain.instance.gameData.itemTable.get(Integer.valueOf("21"));
         GameMain.instance.gameData.player.addItem(basedata, 2);
         GameMain.instance.gameData.itemCursor = 0;
         GameMain.instance.gameData.equipShortcut(9, 2);
         GameMain.instance.gameData.menuCursor = 0;
      }

      // off-screen buffer
      this.bufferWidth = 224;
      this.bufferHeight = 256;
      // A mutable image created this way starts filled with white. At 224 wide it is 48 pixels
      // wider than screenWidth.
      this.backBuffer = Image.createImage(this.bufferWidth, this.bufferHeight);
      // getGraphics works only on mutable images such as the one just created.
      this.backGraphics = this.backBuffer.getGraphics();
      // Set last, so the flag is true only once the back buffer and its Graphics exist.
      this.isInitialized = true;
   }
}
