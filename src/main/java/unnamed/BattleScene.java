/*
 * Runs one battle screen of a side-scrolling action game on a 176×208 display. render draws by
 * phase: 0 scrolls story text, 1 plays the plane intro, 2 loads tiles and sprites step by step
 * through loadProgress (loadMap runs at 70), and 3 draws the level through drawScene, which also
 * moves enemies and resolves hits. update advances the hero, the scripted boss scenes, waves and
 * task completion once per tick. Keys pass through a long chain of gates in handleKeyPress before
 * handleKeyInput turns them into moveState, busy and actionType, which updateHero then consumes.
 * Story progress, dialogs and messages live in the shared GameController.instance.gameLogic, and
 * its dialogIndex decides which scripted event fires.
 */
package unnamed;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.io.IOException;
import java.io.DataInputStream;
import java.io.InputStream;

public final class BattleScene implements J2ME.Screen {
   /**
    * Set from outside this class and only read here. While it is true, update skips updateHero for
    * the tick. If the hero is below action 17 and invulnTimer is 0, it also sends the release
    * event and switches the hero into hit action 10 with walking disabled.
    */
   public static boolean heroHit = false;
   /**
    * Shared static action number for the idle stance, either 0 or 16. drawScene resets it to 0
    * every frame and raises it to 16 when a monster is on screen and within 50 px vertically. Keys
    * and idle logic that compare against it during update therefore see the previous frame's
    * value.
    */
   public static int stanceOffset;
   /**
    * Passed with hitEffectDir to gameLogic.drawHeroHitEffect every frame, and again inside skill
    * 2's flurry; this class only reads both.
    */
   public static int hitEffectType;
   public static int hitEffectDir;
   private Graphics graphics;
   /**
    * Must stay above entryPoints and backEntryPoints. Their initializers read player.tileSize, and field
    * initializers run in declaration order, so moving this lower would leave player null there.
    */
   private Player player = GameController.instance.gameLogic.player;
   /**
    * Phase of the screen: 0 story text, 1 plane intro, 2 loading, 3 play. render switches on it,
    * handleKeyPress drops game keys below 3, and update runs most hero logic only in 3.
    */
   byte phase = 0;
   /**
    * Copy of gameLogic.menuEntry taken when fire is pressed in an unpaused menu. While paused,
    * render uses it to pick which panel (1, 2, 4 or 6) to draw and slide.
    */
   private int menuPage = 0;
   /**
    * Set when a sub-panel of the radial menu opens. It stops the countdown in drawTimer and enemy
    * updates through isInputEnabled, and changes what direction and fire keys do in the menu.
    * render clears it only after the panel has slid back out to offset 60.
    */
   boolean paused;
   private Vector storyLines;
   /**
    * Picks the entry of storyTexts shown in phase 0. Entry 0 leads on to phase 1 and the intro, 1
    * switches to screen 10 and 2 to screen 3, once the text has scrolled away or the panel is
    * confirmed.
    */
   private byte storyIndex;
   private String[] storyTexts = new String[]{"据总部了解，在南边的一个山区工厂内有恶势力在进行军火交易，走私的军火数量相当庞大。一旦这批军火交易成功，对a c m e.example城市治安将受到严重的威胁。你需要去阻止他们的交易，将走私的军火全部销毁...", "克里斯，执政党中一名三等级雇佣兵。以保护城市安全，消除危险因素为主要职责。克里斯第一次实战任务告终，出色的表现令总部非常满意，正当考虑要授予克里斯三等级雇佣兵荣誉时，却发生了意外事件...", "贝尔格雷夫事件终于平息，一切不安因素的实验也都被瓦解。城市又恢复了平静的气息，好象什么事情都没有发生过一样。但事情终究是发生了，在这个事件中，我们的主人公克里斯无疑是最大的英雄。他也是执政党的英雄！他将继续捍卫这座城市，继续将正义主持到底！！！"};
   /**
    * Indexed by hintIndex. render copies the chosen entry into gameLogic.message every frame while
    * hintIndex is 0 or more, and drawMessageBox shows it.
    */
   String[] hintTexts = new String[]{"请按右软件打开管理菜单", "请选择技能装备菜单", "请选择背包菜单", "请按“5”键开门", "请按下已装备的技能快捷键，“7”“*”“9”", "请按下“0”键使用机枪", "子弹已用完,请到商店购买补充！", "未装备技能！", "技力值不足！", "请装备道具到快捷栏", "请装备技能到快捷栏", "该武器已装备！", "该武器装备成功", "请选择大型体力药剂或大型技力药剂装备到快捷栏！", "拆除炸弹小游戏:方向键控制方块移动，进入指定位置后炸弹拆除完成。", "请按指示返回总部！", "必须解除炸弹才能完成任务", "任务完成！", "主角死亡！", "未装备任何武器！"};
   /**
    * -1 means no hint. Key paths set it together with messageShown or hintShown; handleKeyPress
    * reads 14 back to start the puzzle timer and 0, 3, 4 and 5 to decide which key dismisses a
    * hint.
    */
   public byte hintIndex = -1;
   /**
    * Start positions indexed [mapIndex][sectionIndex] as {player screenX, player screenY, scrollX,
    * scrollY}. loadMap reads them on forward entry and the death wipe reads them to restore a
    * checkpoint. Map 0 has two sections and maps 1 to 7 one each. With a tileSize of 32, for
    * example, 208 - 2 × 32 places the hero at screen y 144.
    */
   private int[][][] entryPoints = new int[][][]{{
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
    * Same layout as entryPoints, but used when a section is entered backwards, which happens
    * through event tile 21 (entryDirection 1). Only map 0, section 0 holds an entry; the second
    * map row is an empty array.
    */
   private int[][][] backEntryPoints = new int[][][]{{{128, 208 - (2 * player.tileSize), 15 * player.tileSize - 176, 320}, {0, 0, 0, 0}}, new int[0][]};
   /**
    * Camera position in world pixels. The hero's world position is scrollX + player.screenX and
    * scrollY + player.screenY; updateTiles probes there, and every enemy draw subtracts the camera
    * from its world coordinates.
    */
   private int scrollX = 0;
   private int scrollY = 208;
   /**
    * Vertical anchor for the rails on maps 1 and 6 and the backdrop on the training map. loadMap
    * sets it to the entry scrollY, or to 320 before progress 10.
    */
   private int bgOffsetY = 0;
   /**
    * x of the first background copy; bgCopyX is the second one, starting 176 to its right. Both
    * wrap by 352 px so the pair keeps covering the screen as the camera scrolls.
    */
   private int bgOffsetX = 0;
   private int bgCopyX = 176;
   /**
    * While nonzero, updateHero moves the camera 10 px per tick toward zero and moves
    * player.screenX the opposite way, so the hero keeps its world position while the view shifts.
    */
   private int effectTimer = 0;
   /**
    * Terrain probe results refreshed by updateTiles: groundTile under the feet, blockedAbove 44 px
    * up, blockedLeft and blockedRight 8 px to each side at 24 px up, and
    * blockedUpperLeft/blockedUpperRight at 64 px up. eventTile comes from eventMap instead.
    */
   private byte groundTile = 0;
   private byte blockedAbove = 0;
   private byte blockedLeft = 0;
   private byte blockedRight = 0;
   private byte blockedUpperLeft = 0;
   private byte blockedUpperRight = 0;
   private byte eventTile = 0;
   /**
    * Frames of screen shake left. While it runs, shakeOffset alternates between plus and minus
    * shakeStrength, and drawScene adds it to the view's y and to the training map's images.
    */
   private int shakeTimer = 0;
   private int shakeOffset = 0;
   private int shakeStrength = 2;
   /**
    * Map number used in every resource path as mapIndex + 1 and to choose tile sets, fill colours
    * and scripted events. 12 is the training map, which loadMap builds from only two layers.
    */
   byte mapIndex = 0;
   byte sectionIndex = 0;
   /**
    * 0 idle, 1 rising, 2 falling, 3 walking left, 4 walking right. update also sets -1 during the
    * scripted walk after the map-1 enemy falls; updateHero treats that like no movement and sets
    * stepX to 0.
    */
   private byte moveState;
   /**
    * Last walk direction requested (3 or 4, 0 for none). When the hero returns to idle, updateHero
    * restarts that walk, so a direction pressed during an attack or landing takes effect
    * afterwards. Scripted scenes zero it together with moveState.
    */
   private byte heldMove;
   /**
    * Marks a jump or launch. Exit tiles 20 to 22 are ignored while it is set, and the fall branch
    * uses it to keep drifting 4 px per tick in the facing direction.
    */
   private boolean jumping = false;
   /**
    * True while the stripe wipe of updateStageTransition runs; handleKeyPress drops game keys and
    * update skips the progress-5 ending meanwhile.
    */
   private boolean wipeActive = false;
   /**
    * Set once a map exit has started, from exit tile 22 or the evacuation plane, so only one wipe
    * begins.
    */
   private boolean leavingMap = false;
   /**
    * Set when tile 20 or 21 starts a section change. render then draws nothing in phase 3 and
    * calls loadMap once the closing wipe has finished; loadMap clears it.
    */
   private boolean changingSection = false;
   /**
    * 0 closes the wipe stripes over the scene, 1 opens them onto the new scene.
    */
   private byte wipePhase = 0;
   /**
    * 0 enters the next section at entryPoints, 1 enters the previous one at backEntryPoints;
    * updateHero sets it from the tile that caused the change.
    */
   private byte entryDirection = 0;
   /**
    * True while update walks the camera toward a boss at progress 147, 197, 245 or 276. At
    * progress 22 pressing key 48 also sets it, and that lets later keys pass the stage-22 gate.
    */
   private boolean animating = false;
   private boolean ended = false;
   /**
    * True from the fire press on elevator tile 30 or 32 until the car has arrived and slid back.
    * Walking, jumping and the menu key are blocked meanwhile, and falling or rising moves
    * elevatorOffset with the hero.
    */
   private boolean ridingElevator = false;
   /**
    * Pixels risen per jump tick, read from the end backward. A fresh jump rises 15, 13, 11, 9, 7,
    * 5, 3 and 1 px, 64 px or two tiles in total, then has two ticks of 0 before index 0 turns it
    * into a fall.
    */
   private int[] jumpSteps = new int[]{0, 0, 0, 1, 3, 5, 7, 9, 11, 13, 15};
   private int jumpStepIndex = 0;
   /**
    * Pixels to move this tick on each axis. The loop at the end of updateHero spends them one
    * pixel at a time, so every pixel is checked against terrain and event tiles.
    */
   private int stepX;
   private int stepY;
   /**
    * Horizontal pixels per tick while walking. drawTrail raises it to 12 while dash action 25
    * plays or the trail shrinks, then puts it back to 8.
    */
   private int walkSpeed = 8;
   /**
    * Camera and hero position captured when the progress-33 fight is cleared. At progress 44 the
    * death wipe restores them instead of a map entry point.
    */
   private int savedScrollX = 0;
   private int savedScrollY = 0;
   private int savedPlayerX = 0;
   private int savedPlayerY;
   /**
    * Frame counter shared by the map-1 and map-6 intros and the progress-5 ending; each waits for
    * it to reach 10 or 20.
    */
   private int animTimer = 0;
   boolean showFlash = false;
   /**
    * Frames the flash image has been shown; drawFlash hides it after 50 and frees the image.
    */
   private int flashTimer;
   private Image flashImage = null;
   /**
    * x positions of the seven rail pieces drawn on maps 1 and 6, created on first use in
    * drawScene.
    */
   private int[] railX;
   /**
    * Four groups of three, 35 apart inside a group. The groups start 176 apart (125, 301, 477,
    * 653), the screen width.
    */
   private int[] buildingX = new int[]{125, 160, 195, 301, 336, 371, 477, 512, 547, 653, 688, 723};
   /**
    * Gate for the airParticles monsters: they update only while it is true. The constructor leaves
    * it false before progress 22, the skill keys and the stage-22 gun key turn it on, and progress
    * 21 turns it off again when its nine targets are done.
    */
   boolean autoMode;
   /**
    * Set when an attack box touches an enemy on a frame without an active hit. Dash skills 0 and 2
    * read it to cut the run short by jumping skillTimer to 120.
    */
   private boolean attackHit = false;
   /**
    * x of the QigongBoss on map 1. It closes in 2 px per frame toward bossEnemies[0] and moves
    * away 2 px per frame at progress 123.
    */
   private int bossX;
   /**
    * 1 while the radial menu or one of its panels is up; it also disables enemy updates through
    * isInputEnabled. render clears it once Config.slideDone is true and gameLogic has closed the
    * menu.
    */
   private int menuOpen;
   private int stripeWidth;
   private int wipeWidth = 0;
   /**
    * y of the first story line; phase 0 lowers it 1 px per frame so the text scrolls up.
    */
   private int storyTextY;
   /**
    * One {r, g, b} per wrapped story line. Each channel moves by 5 per frame so a line fades in
    * inside the 81..148 band and out above it.
    */
   private int[][] lineColors;
   private Sprite planeSprite;
   private Image moonImage;
   private Image introBackground;
   /**
    * x offsets of the two cloud copies in the phase-1 intro. Each moves 3 px per frame from 240
    * down to -240 and then jumps back to 240.
    */
   private int cloudOffset;
   private int cloudCopyOffset;
   private int planeX;
   private int planeY;
   /**
    * Set by the first key after gameLogic.active. It starts updatePlane, and the first gate of
    * handleKeyPress then blocks every later key; the exit wipe leads to screen 10.
    */
   private boolean evacuating;
   /**
    * Pixels of the scripted camera pan at progress 109. Keys pass only at 32 (not started) or 0
    * (finished), so input is frozen during the pan.
    */
   private int panRemaining;
   private boolean elevatorArrived = false;
   private boolean callingElevator = false;
   /**
    * How far the elevator car, and the hero riding it, is slid out sideways and down. It moves by
    * 2 per frame between 0 and 36.
    */
   private int elevatorSlideX;
   private int elevatorSlideY;
   /**
    * Vertical offset of the elevator car from its map tile in pixels, negative when the car is
    * above it. Map 2 starts at -288 and map 5 at -384. While riding, each pixel down raises it by
    * one and each pixel up lowers it by one.
    */
   private int elevatorOffset;
   /**
    * 1 sends a boarded elevator up (tile 30), 2 down (tile 32), 0 when idle. Jumping is refused
    * while it is 2.
    */
   private byte elevatorDirection;
   private Sprite arrowSprite;
   public boolean showArrows = false;
   private Sprite switchSprite;
   /**
    * Set by fire on tile 26; drawScene then lifts the gate 5 px per frame and finally opens the
    * terrain.
    */
   private boolean gateRising;
   /**
    * World pixel position of the gate switch (event code 26); gatePos below holds the gate (code
    * 25). Both are filled by loadMap.
    */
   private int[] gateSwitchPos;
   private int[] gatePos;
   /**
    * Gate lift in pixels, from 0 (closed) to 60 (open). The lower gate half and the guide arrows
    * are drawn only while it is 0.
    */
   private int gateLift;
   private Image bannerImage;
   private Image gateImage;
   private Image gateRightImage;
   private Sprite markSprite;
   private Image hintUp;
   private Image hintLeft;
   private Image hintRight;
   /**
    * Direction and distance of the guide arrows' bob; drawScene moves hintBob between 0 and 3.
    */
   private byte hintBobDir;
   private byte hintBob;
   /**
    * True while a menu panel should be slid in; clearing it starts the slide out, after which
    * render clears paused.
    */
   private boolean menuShown;
   /**
    * Slide position of the paused panel, 0 fully in and 60 out, moved by 20 per frame.
    */
   private int menuOffset;
   /**
    * Shows and runs the countdown in drawTimer. Confirming the puzzle hint and the stage-44
    * checkpoint turn it on; leaving the puzzle and reaching its exit turn it off. It also shows
    * the guide arrows.
    */
   boolean timerOn;
   int timerFrames = 0;
   int timerSeconds;
   int timerMinutes;
   /**
    * True while the map-1 or map-6 intro plays. The hero is not drawn, and in phase 3 keys stop at
    * the intro gate.
    */
   private boolean introRunning = false;
   private int introX;
   /**
    * Loading counter for phase 2, 0 to 100 in steps of 2. The values 30 to 70 each load one batch
    * of resources, and 100 lets the next key start phase 3.
    */
   private int loadProgress;
   /**
    * Drawing layers read by drawTiles, drawn bottom to top: base, floor, then top.
    */
   private byte[][] baseTiles;
   private byte[][] floorMap;
   private byte[][] topTiles;
   /**
    * Collision codes read through terrainAt: 0 open; 1 and 5 are landable ground; 1, 5 and 25
    * block sideways; 5 above and ahead starts climb action 7. Opening the gate clears its 25
    * tiles.
    */
   private byte[][] terrainMap;
   /**
    * Event codes per 32 px cell: 16 to 19 arrows, 20 to 22 exits, 25 and 26 the gate, 30 to 32 the
    * elevator, 33 the bomb, 34 counted into ammoReserve, 40 to 44 and 50 to 54 enemy spawns.
    */
   private byte[][] eventMap;
   /**
    * Tile images indexed by the byte stored in the map. Slot 0 is never loaded, and drawTiles
    * skips values of 0 or less.
    */
   private Image[] tileImages;
   private Image colonImage;
   private Image railImage;
   private Image shortcutImage;
   private Sprite carSprite;
   private AirParticle[] airParticles;
   private Bomber[] bombers;
   private ChaseLevel[] missiles;
   private MonsterSprite[] cloneEnemies;
   private Flyer[] mutants;
   BossEnemy[] bossEnemies;
   QigongBoss boss;
   FrontTurret frontTurret;
   FinalBoss finalBoss;
   private AimBoss aimBoss;
   private Sprite elevatorSprite;
   private Sprite bombSprite;
   /**
    * World pixel position of the elevator's code-30 tile, filled by loadMap.
    */
   private int[] elevatorPos;
   /**
    * Positions of up to two code-31 tiles. switchPos[0][0] also gives the x the hero is moved to
    * when boarding the car.
    */
   private int[][] switchPos;
   /**
    * World position of the bomb, set by loadMap only when the current action calls for it;
    * slideBlock clears it when the bomb is defused.
    */
   private int[] bombPos;
   /**
    * Each spawn count works in three steps in loadMap: the first scan counts spawn tiles, the
    * create method allocates that many and resets the count to 0 (or to -1 for none), and the
    * placement scan uses it as the next index, ending back at the array length. -1 makes the
    * placement scan skip that kind.
    */
   private int airParticleCount;
   private int bombEnemyCount;
   private int ammoReserve;
   private int missileCount;
   private int cloneEnemyCount;
   private int mutantCount;
   private int bossEnemyCount;
   private int qigongBossCount;
   private int frontTurretCount;
   private int finalBossCount;
   private int aimBossCount;
   /**
    * First entry of player.actions, refreshed by loadMap, spawnNextWave and the key that starts
    * phase 3. Map events compare its id and chapter.
    */
   private Action action;
   private Image bgImage;
   private Image buildingImage;
   private Image backdropImage;
   /**
    * True while the bomb puzzle panel is open. This is the class's own flag, separate from
    * gameLogic.dialogOpen; update slides the block and render hides the timer while it is set.
    */
   private boolean dialogOpen;
   /**
    * Puzzle grid of 16 px cells: 1 start, 2 wall, 3 exit, 4 next puzzle map.
    */
   private byte[][] puzzleMap;
   private Sprite exitSprite;
   private Sprite controlSprite;
   private Sprite lightSprite;
   private Image[] cornerImages;
   private Image[] edgeImages;
   private Image obstacleImage;
   private Image puzzleBackground;
   private Image defusedImage;
   /**
    * Pixel position of the moving block inside the puzzle grid; slideBlock moves it and drawPuzzle
    * draws controlSprite there.
    */
   private int blockX;
   private int blockY;
   /**
    * Drives gameLogic.drawPanel both in phase 0 and in the puzzle. Clearing it starts the panel
    * sliding out, which ends the story screen or the puzzle.
    */
   private boolean panelOpen;
   private boolean defusedShown;
   private boolean exitReached;
   /**
    * Puzzle panel slide, 0 shown and 60 hidden, moved 10 per frame.
    */
   private int panelSlide;
   private boolean sliding;
   /**
    * 1 up, 2 down, 3 left, 4 right, 0 none.
    */
   private byte swipeDir;
   private int slideSteps;
   private Image enemiesLeftImage;
   private Sprite pistolFlash;
   private Sprite shotgunFlash;
   /**
    * Enables drawMuzzleFlash. The pistol and shotgun groups set it and an empty magazine or the
    * finished gun attack clears it.
    */
   private boolean attacking;
   /**
    * 0 draws pistolFlash, 1 draws shotgunFlash.
    */
   private int flashKind;
   /**
    * Skill being cast, equal to the hotkey value minus 10, or -1 for none; updateHero and
    * updateSkill switch on it.
    */
   private int skillIndex;
   /**
    * Reach counter for gun hits. It cycles 0..12 each tick, so hitX sweeps forward 10 px per step
    * up to 120 px and snaps back.
    */
   private int flameReach;
   /**
    * Tick counter inside a skill; each skill reads its own ranges of it in updateHero and
    * updateSkill, and resetSkillState zeroes it.
    */
   private int skillTimer;
   /**
    * Skill start delay. The skill keys set 6, drawScene paints one black frame and raises it to 7,
    * and only then does updateHero run the skill. It starts at -1, so nothing is blacked out
    * before the first skill.
    */
   private int blackoutStep;
   private Sprite[] skillSprites;
   private Image[] trailImages;
   private int projectileX;
   private int projectileY;
   /**
    * Gates the status bars, shortcut slots and other HUD in drawScene. Skills clear it while they
    * paint full-screen effects, and resetSkillState sets it again.
    */
   private boolean fireHeld;
   private Random random;
   /**
    * Set to 2 by a skill hit. updateSkill paints one white frame when it is exactly 2 and lowers
    * it to 1.
    */
   private int whiteFlash;
   /**
    * Twelve fireballs for skill 4 as {x, y, impact frames}. The first six fly right and down, the
    * last six left and down; updateSkill rebuilds the array when the skill ends so the next cast
    * starts fresh.
    */
   private int[][] fireballs;
   /**
    * Melee combo position 0..6. updateHero plays action comboStep + 17, and at 6 or more every hit
    * is critical.
    */
   private int comboStep;
   /**
    * Time of the last melee press; comboEndTime below is the end of the last combo. updateHero
    * compares them for the 400 ms chain window.
    */
   private long attackPressTime;
   private long comboEndTime;
   /**
    * True while an attack or skill is in progress. It blocks the menu key, turning and item key 1,
    * and overlapsRect reports no contact while it is false.
    */
   private boolean busy;
   /**
    * Set by a gun, melee or skill press and cleared only by the release event 1000. updateHero
    * reads it to continue combos and to end the gun attack.
    */
   private boolean attackPressed;
   /**
    * Cleared during melee, some skills, death and hit reactions; the walking keys need it set.
    */
   private boolean canWalk;
   /**
    * Set when fire is pressed during a busy melee. It advances the combo by one step when the
    * current animation finishes and is cleared then.
    */
   private boolean comboQueued;
   /**
    * 0 melee, 1 gun, 2 skill. Most keys are ignored while it is 1, and hitTarget only works for 1.
    */
   private int actionType;
   /**
    * Frame number per comboStep on which the melee hitbox turns on.
    */
   private int[] comboHitFrames;
   /**
    * Frame ids during action 24 that count as hits for skill 0.
    */
   private int[] skillHitFrameIds;
   /**
    * True on frames where the attack deals damage. Every onHit receives it, and damage is queued
    * only when it is set.
    */
   private boolean hitActive;
   /**
    * Damage multiplier: 1 during melee ticks, 2 during skills and after a critical roll.
    */
   private int damageMul;
   /**
    * Centre of the attack box in screen pixels, set by setTarget and by the gun code.
    */
   private int hitX;
   private int hitY;
   /**
    * 0 normal and 1 critical, passed to addDamageNumber.
    */
   private int damageKind;
   private int critTimer;
   /**
    * Number of trail images (up to 2) and their spacing in pixels (0..25), both managed by
    * drawTrail.
    */
   private int trailCount;
   private int trailStep;
   /**
    * Push applied to enemies this tick by scrollView and passed to every onHit; the map-6 boss is
    * moved by it directly.
    */
   private int pushX;
   private int pushY;
   /**
    * While set, render draws a white band that grows from the centre, wakes the final boss at full
    * width and shrinks back, then opens the dialog.
    */
   boolean fading;
   private int fadePhase;
   private int fadeWidth;
   /**
    * Set from outside together with gainedExp; drawExpText shows the message and clears it.
    */
   public boolean showExpText = false;
   private int expTextFrames;
   private int expTextWidth;
   public int gainedExp = 0;
   /**
    * Forces drawScene to refill every visible tile into the back buffer once, on the first frame.
    */
   private boolean redrawAll;
   /**
    * Ring buffer of pre-drawn tiles, 7 × 8 tiles of 32 px. drawScene redraws only newly visible
    * columns or rows and copies the 176×208 window out of it.
    */
   private Image backBuffer;
   private Graphics backGraphics;
   /**
    * Tile bounds already held in backBuffer, compared with the new view to find what needs
    * drawing.
    */
   private int cachedLeft;
   private int cachedRight;
   private int cachedTop;
   private int cachedBottom;
   private int bufferWidth;
   private int bufferHeight;
   private int selectedWeapon;
   /**
    * Cell size used by drawTiles to place tiles in the ring buffer.
    */
   private int tileWidth;
   private int tileHeight;

   /**
    * Sets up a new battle: it resets per-battle counters in gameLogic, picks the starting phase
    * from dialogIndex, hands out the starting items in phase 0 and creates the back buffer. The
    * map itself is loaded later, during render's phase 2.
    */
   public BattleScene() {
      int[] startPositions = {54, 300, 540, 780};
      this.autoMode = true;
      this.bossX = 0;
      this.menuOpen = 0;
      this.stripeWidth = 16;
      this.storyTextY = 158;
      this.cloudCopyOffset = 240;
      this.planeX = -120;
      this.panRemaining = 32;
      this.timerSeconds = 30;
      this.timerMinutes = 0;
      this.introX = -70;
      this.airParticleCount = 0;
      this.bombEnemyCount = 0;
      this.ammoReserve = 0;
      this.missileCount = 0;
      this.cloneEnemyCount = 0;
      this.mutantCount = 0;
      this.bossEnemyCount = 0;
      this.qigongBossCount = 0;
      this.frontTurretCount = 0;
      this.finalBossCount = 0;
      this.aimBossCount = 0;
      this.panelOpen = true;
      this.panelSlide = 60;
      this.slideSteps = 8;
      this.skillIndex = -1;
      this.blackoutStep = -1;
      this.fireHeld = true;
      this.random = new Random();
      this.fireballs = new int[][]{{-20, 10, 0}, {10, 10, 0}, {30, 10, 0}, {-60, -50, 0}, {-30, -30, 0}, {0, 0, 0},
            {220, -20, 0}, {230, 10, 0}, {260, 20, 0}, {280, -60, 0}, {270, -30, 0}, {310, -20, 0}};
      this.comboStep = 0;
      this.canWalk = true;
      this.comboHitFrames = new int[]{2, 7, 7, 5, 3, 5, 1};
      this.skillHitFrameIds = new int[]{1, 3, 7, 10, 14, 18, 22, 26, 30, 35, 40, 45, 48};
      this.damageMul = 1;
      this.trailCount = 0;
      this.trailStep = 0;
      this.selectedWeapon = 0;
      this.tileWidth = 32;
      this.tileHeight = 32;
      // The shared game data outlives this scene, so the counter and the hero's hit effect are
      // cleared for every new battle.
      GameController.instance.gameLogic.enemiesKilled = 0;
      GameController.instance.gameLogic.heroHitShown = false;
      // heroHit is static and shared by all instances, so each new scene resets it.
      heroHit = false;
      // facing 3 plus handleKeyInput(-4) runs the walk-right path, which, when the hero can walk,
      // gives every sprite action the right-facing transform; the next two lines cancel the walk
      // it started.
      this.player.facing = 3;
      handleKeyInput(-4);
      moveState = 0;
      heldMove = 0;
      // Stages above 10 start in phase 2 with stanceOffset 16, so the phase-0 starting kit below is
      // handed out only for stages 10 and under.
      if (GameController.instance.gameLogic.dialogIndex > 10) {
         this.phase = 2;
         // mapIndex is still 0 while the constructor runs, so every stage above 10 starts in
         // section 1 here.
         if (this.mapIndex == 0) {
            this.sectionIndex = 1;
            stanceOffset = 16;
         }
      }

      // autoMode stays true only from dialogIndex 22 upward.
      if (GameController.instance.gameLogic.dialogIndex < 22) {
         this.autoMode = false;
      }

      // first phase: hand out the starting items and place them on the shortcut bar
      if (this.phase == 0) {
         GameController.instance.musicPlayer.play(1);
         BaseRecord basedata = (BaseRecord)GameController.instance.gameLogic.itemTable.get(Integer.valueOf("1"));
         GameController.instance.gameLogic.player.addItem(basedata, 3);
         // posY is zeroed before every placeItem call. The second argument repeats the
         // quantity just added: 3, 1, 3 and 2.
         GameController.instance.gameLogic.stockIndex = 0;
         GameController.instance.gameLogic.placeItem(0, 3);
         basedata = (BaseRecord)GameController.instance.gameLogic.itemTable.get(Integer.valueOf("32"));
         GameController.instance.gameLogic.player.addItem(basedata, 1);
         GameController.instance.gameLogic.stockIndex = 0;
         GameController.instance.gameLogic.placeItem(1, 1);
         basedata = (BaseRecord)GameController.instance.gameLogic.itemTable.get(Integer.valueOf("3"));
         GameController.instance.gameLogic.player.addItem(basedata, 3);
         GameController.instance.gameLogic.stockIndex = 0;
         GameController.instance.gameLogic.placeItem(8, 3);
         basedata = (BaseRecord)GameController.instance.gameLogic.itemTable.get(Integer.valueOf("21"));
         GameController.instance.gameLogic.player.addItem(basedata, 2);
         GameController.instance.gameLogic.stockIndex = 0;
         GameController.instance.gameLogic.placeItem(9, 2);
         GameController.instance.gameLogic.selectedItem = 0;
      }

      // off-screen buffer
      this.bufferWidth = 224;
      this.bufferHeight = 256;
      // A mutable image created this way starts filled with white. At 224 wide it is 48 pixels
      // wider than the screen.
      this.backBuffer = Image.createImage(this.bufferWidth, this.bufferHeight);
      this.backGraphics = this.backBuffer.getGraphics();
      // The first drawScene therefore fills every visible cell before copying anything to the
      // screen.
      this.redrawAll = true;
   }


    /**
     * Forwards every key to handleKeyPress; the pointer callbacks below do nothing.
     */
    public final void onKey(int key) {
        handleKeyPress(key);
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onPointerReleased() {
    }

    /**
     * Filters one key through gates in this order: blocked states, pending messages, the bomb
     * dialog, script dialogs, hints, the phase-3 start, tutorial stages, transitions, and finally
     * the puzzle, the radial menu or handleKeyInput. Key 1000 is an internal release event that
     * other methods send through this same path to stop walking and attacking.
     */
    public final void handleKeyPress(int key) {
        // All input is ignored while any of these holds. The last test lets keys through only when
        // panRemaining is exactly 0 or 32.
        if (ended || evacuating || fading || (!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 159) || (panRemaining != 32 && panRemaining != 0)) {
            return;
        }
        // The first key after the evacuation item (active) clears it and sets evacuating: the plane
        // flies in. The guard above then blocks every later key, but this key is still processed.
        if (GameController.instance.gameLogic.active) {
            evacuating = true;
            GameController.instance.gameLogic.active = false;
            GameController.instance.gameLogic.canConfirm = false;
        }
        // While the map-1 or map-6 intro plays, keys go no further.
        if (introRunning && phase == 3) {
            return;
        }
        // A pending confirmation is only dismissed by the fire keys
        if (GameController.instance.gameLogic.messageShown) {
            if (key == -5 || key == 53) {
                GameController.instance.gameLogic.messageShown = false;
                // With no health left, a confirm leads past progress 44 to screen 10 with the
                // gauge reset. Otherwise it only sets the local wipeActive field (not
                // gameLogic.enabled) and zeroes wipePhase.
                if (player.health <= 0) {
                    if (GameController.instance.gameLogic.dialogIndex > 44) {
                        GameController.instance.musicPlayer.stop();
                        GameController.instance.switchScreen(10);
                    } else {
                        GameController.instance.gameLogic.messageShown = false;
                        wipeActive = true;
                        wipePhase = 0;
                    }
                    GameController.instance.gameLogic.inputDone = false;
                } else if (hintIndex == 14) {
                    timerOn = true;
                }
            }
            return;
        }
        // The dialog can open only when bombPos exists, no menu or dialog is up and
        // gameLogic's boss flag is clear. Progress 124 or an action of kind 2 is also required.
        if (eventTile == 33 && !GameController.instance.gameLogic.radialMenuOpen && !dialogOpen && bombPos != null && !GameController.instance.gameLogic.dialogOpen) {
            if (GameController.instance.gameLogic.dialogIndex == 124 || action != null && action.id == 2) {
                if (key == -5 || key == 53) {
                    dialogOpen = true;
                    panelOpen = true;
                    GameController.instance.gameLogic.messageShown = true;
                    hintIndex = 14;
                    return;
                }
            }
        }
        // Closing the dialog restarts its counters (timerMinutes 0, timerSeconds 59, timerFrames 0) and raises
        // a confirmation tagged 16.
        if (dialogOpen && key == -7) {
            dialogOpen = false;
            timerOn = false;
            timerMinutes = 0;
            timerSeconds = 59;
            timerFrames = 0;
            GameController.instance.gameLogic.messageShown = true;
            hintIndex = 16;
            return;
        }
        // An open script dialog takes every key, so none of the gates below see it.
        if (GameController.instance.gameLogic.dialogOpen) {
            GameController.instance.gameLogic.onKeyPressed(key);
            return;
        }
        // When bossEnemies is set, it must hold at least one element. A first entry without health
        // swallows all keys.
        if (bossEnemies != null && bossEnemies[0].health <= 0) {
            return;
        }
        // While a hint is shown, only the key matching hintIndex dismisses it, and any other key
        // is swallowed. A dismissing key then falls through and is handled normally.
        if (GameController.instance.gameLogic.hintShown) {
            if (hintIndex == 3 && (key == -5 || key == 53)) {
                GameController.instance.gameLogic.hintShown = false;
            } else if (hintIndex == 0 && key == -7) {
                GameController.instance.gameLogic.hintShown = false;
            } else if (hintIndex == 4) {
                // Keys 7, * and 9 dismiss only if skillHotkeys entry 0, 1 or 2 respectively is not -1.
                if ((key == 55 && GameController.instance.gameLogic.skillHotkeys[0] != -1) || (key == 42 && GameController.instance.gameLogic.skillHotkeys[1] != -1) || (key == 57 && GameController.instance.gameLogic.skillHotkeys[2] != -1)) {
                    GameController.instance.gameLogic.hintShown = false;
                } else {
                    return;
                }
            } else if (hintIndex == 5 && key == 48) {
                GameController.instance.gameLogic.hintShown = false;
            } else {
                return;
            }
        }
        // Reaching a loadProgress of exactly 100 in phase 2 moves to phase 3 on the next key. That key
        // then falls through to the remaining checks.
        if (phase == 2 && loadProgress == 100) {
            phase = 3;
            wipeActive = true;
            wipePhase = 1;
            GameController.instance.gameLogic.releaseResources();
            spawnNextWave();
            // An even mapIndex sets gauge 3 and an odd one gauge 4. For mapIndex 12 the later
            // branch then sets gauge 4 again, so 4 wins.
            if (mapIndex % 2 == 0) {
                GameController.instance.musicPlayer.play(3);
            } else {
                GameController.instance.musicPlayer.play(4);
            }
            if (mapIndex == 12) {
                if (GameController.instance.gameLogic.player.actions.size() > 0) {
                    action = (Action) player.actions.elementAt(0);
                    // The size check reads gameLogic.player, but elementAt reads the player field
                    // captured at construction, so the two must stay the same object. actionStates
                    // must hold an element whenever actions does. Its first element is turned into
                    // text and parsed, so anything non-numeric throws NumberFormatException.
                    if ((action.id < 2 || action.id == 4 || action.id == 7 || action.id == 9) && Integer.parseInt("" + GameController.instance.gameLogic.player.actionStates.elementAt(0)) == 1) {
                        GameController.instance.gameLogic.enemiesLeftShown = true;
                    }
                }
                GameController.instance.musicPlayer.play(4);
            } else if (mapIndex == 3) {
                if (GameController.instance.gameLogic.player.actions.size() > 0 && Integer.parseInt("" + GameController.instance.gameLogic.player.actionStates.elementAt(0)) == 1) {
                    GameController.instance.gameLogic.enemiesLeftShown = true;
                }
            } else if (mapIndex == 5) {
                if (GameController.instance.gameLogic.player.actions.size() > 0) {
                    action = (Action) player.actions.elementAt(0);
                    if (action.id < 13 && Integer.parseInt("" + GameController.instance.gameLogic.player.actionStates.elementAt(0)) == 1) {
                        GameController.instance.gameLogic.enemiesLeftShown = true;
                    }
                }
            } else if (mapIndex == 6 && GameController.instance.gameLogic.player.actions.size() > 0) {
                action = (Action) player.actions.elementAt(0);
                if (action.id < 13 && Integer.parseInt("" + GameController.instance.gameLogic.player.actionStates.elementAt(0)) == 1) {
                    GameController.instance.gameLogic.enemiesLeftShown = true;
                }
            }
        }
        // At progress 18 or 29 with the menu open, fire or left soft raises a confirmation unless
        // mapIndex is already 4 or 6. Key -7 always raises it.
        if (GameController.instance.gameLogic.dialogIndex == 18 && GameController.instance.gameLogic.radialMenuOpen) {
            if ((key == -5 || key == 53 || key == -6) && GameController.instance.gameLogic.menuEntry != 4) {
                GameController.instance.gameLogic.messageShown = true;
                hintIndex = 1;
                return;
            } else if (key == -7) {
                GameController.instance.gameLogic.messageShown = true;
                hintIndex = 1;
                return;
            }
        } else if (GameController.instance.gameLogic.dialogIndex == 29 && GameController.instance.gameLogic.radialMenuOpen) {
            if ((key == -5 || key == 53 || key == -6) && GameController.instance.gameLogic.menuEntry != 6) {
                GameController.instance.gameLogic.messageShown = true;
                hintIndex = 2;
                return;
            } else if (key == -7) {
                GameController.instance.gameLogic.messageShown = true;
                hintIndex = 2;
                return;
            }
        }
        // At progress 21, outside an attack, only the skill keys 7, * and 9 and the internal 1000
        // pass.
        if (!busy && GameController.instance.gameLogic.dialogIndex == 21 && !GameController.instance.gameLogic.radialMenuOpen && key != 55 && key != 57 && key != 42 && key != 1000) {
            return;
        }
        // At progress 22 only the gun key 48 passes. It sets animating and autoMode, which lets
        // later keys past this gate.
        if (!animating && GameController.instance.gameLogic.dialogIndex == 22 && !GameController.instance.gameLogic.radialMenuOpen) {
            if (key != 48) {
                return;
            }
            if (key != 1000) {
                animating = true;
                autoMode = true;
            }
        }
        if (key == 1000 && GameController.instance.gameLogic.dialogIndex == 5 && GameController.instance.gameLogic.dialogOpen) {
            if (moveState == 3 || moveState == 4 || player.sprite.getAction() == 17) {
                moveState = 0;
            }
            heldMove = 0;
            return;
        }
        // In phase 0 this clears panelOpen, which render reads to end the story screen; the phase
        // check below then stops the key.
        if (key == -7 && phase == 0) {
            panelOpen = false;
        }
        // Section changes, map exits and wipes drop input until they finish.
        if (changingSection || leavingMap || wipeActive) {
            return;
        }
        // Game keys need phase 3 and progress above 9.
        if (phase <= 2 || GameController.instance.gameLogic.dialogIndex <= 9) {
            return;
        }
        // In the dialog, keypad 2/8/4/6 and the matching -1/-2/-3/-4 codes pick swipeDir 1/2/3/4.
        // The sliding latch keeps only the first swipe until it is cleared elsewhere.
        if (dialogOpen) {
            switch (key) {
                default:
                    break;
                case 52:
                case -3:
                    if (!sliding) {
                        sliding = true;
                        swipeDir = 3;
                        break;
                    }
                    break;
                case 56:
                case -2:
                    if (!sliding) {
                        sliding = true;
                        swipeDir = 2;
                        break;
                    }
                    break;
                case 50:
                case -1:
                    if (!sliding) {
                        sliding = true;
                        swipeDir = 1;
                        break;
                    }
                    break;
                case 54:
                case -4:
                    if (!sliding) {
                        sliding = true;
                        swipeDir = 4;
                        break;
                    }
                    break;
            }
        } else if (GameController.instance.gameLogic.radialMenuOpen) {
            switch (key) {
                default:
                    break;
                // With paused set, back in modes 1, 2, 6 and 4 drops menuShown. Mode 6 at progress 30
                // with both slots empty (<= -1), and mode 4 with the boss defeated or progress <=
                // 19, ask for confirmation instead.
                case -7:
                    if (paused) {
                        switch (GameController.instance.gameLogic.menuEntry) {
                            case 1:
                            case 2:
                                menuShown = false;
                                break;
                            case 6:
                                if (GameController.instance.gameLogic.dialogIndex == 30) {
                                    if (GameController.instance.gameLogic.shortcutIcons[0] <= -1 && GameController.instance.gameLogic.shortcutIcons[1] <= -1) {
                                        GameController.instance.gameLogic.messageShown = true;
                                        hintIndex = 9;
                                        break;
                                    }
                                }
                                menuShown = false;
                                break;
                            case 3:
                            default:
                                break;
                            case 4:
                                if (GameController.instance.gameLogic.dialogOpen || GameController.instance.gameLogic.dialogIndex <= 19) {
                                    GameController.instance.gameLogic.messageShown = true;
                                    hintIndex = 10;
                                    break;
                                } else {
                                    menuShown = false;
                                    break;
                                }
                        }
                    } else if (GameController.instance.gameLogic.returnPromptShown) {
                        GameController.instance.gameLogic.returnPromptShown = false;
                    } else {
                        GameController.instance.gameLogic.radialMenuOpen = false;
                        menuShown = false;
                        // Closing the menu at progress 20 or 30 opens the waiting tutorial dialog
                        // and returns the hero to its stance.
                        if (!GameController.instance.gameLogic.dialogOpen && (GameController.instance.gameLogic.dialogIndex == 20 || GameController.instance.gameLogic.dialogIndex == 30)) {
                            GameController.instance.gameLogic.dialogOpen = true;
                            resetState();
                        }
                    }
                    break;
                case -6:
                case 53:
                case -5:
                    // With paused set, fire only acts in modes 4 and 6.
                    if (paused) {
                        switch (GameController.instance.gameLogic.menuEntry) {
                            case 4:
                                GameController.instance.gameLogic.selectSkill();
                                break;
                            case 6:
                                GameController.instance.gameLogic.confirmSelection();
                                break;
                        }
                    } else {
                        // Every fire press in a clean menu resets menuSlide to 60 before the mode
                        // is handled.
                        GameController.instance.gameLogic.menuSlide = 60;
                        switch (GameController.instance.gameLogic.menuEntry) {
                            case 0:
                                if (GameController.instance.gameLogic.radialMenuOpen) {
                                    GameController.instance.gameLogic.radialMenuOpen = false;
                                    menuShown = false;
                                    if (!GameController.instance.gameLogic.dialogOpen && (GameController.instance.gameLogic.dialogIndex == 20 || GameController.instance.gameLogic.dialogIndex == 30)) {
                                        GameController.instance.gameLogic.dialogOpen = true;
                                        resetState();
                                    }
                                }
                                break;
                            default:
                                break;
                            case 7:
                                // The return option asks first: the first press sets
                                // returnPromptShown, the second resets the player and gameLogic,
                                // stops the music and switches to screen 3.
                                if (GameController.instance.gameLogic.returnPromptShown) {
                                    GameController.instance.gameLogic.radialMenuOpen = false;
                                    menuShown = false;
                                    GameController.instance.gameLogic.returnPromptShown = false;
                                    player.reset();
                                    GameController.instance.gameLogic.resetState();
                                    GameController.instance.musicPlayer.stop();
                                    GameController.instance.switchScreen(3);
                                } else {
                                    GameController.instance.gameLogic.returnPromptShown = true;
                                }
                                break;
                            // Both entries set nextScreen to 2 before switching to screen 6 or 4.
                            case 5:
                                GameController.instance.nextScreen = 2;
                                GameController.instance.switchScreen(6);
                                break;
                            case 3:
                                GameController.instance.nextScreen = 2;
                                GameController.instance.switchScreen(4);
                                break;
                            // Mode 1 also drops popup, which mode 2 keeps.
                            case 1:
                                GameController.instance.gameLogic.currentTask = null;
                                paused = true;
                                menuShown = true;
                                break;
                            case 2:
                                paused = true;
                                menuShown = true;
                                break;
                            case 6:
                                paused = true;
                                menuShown = true;
                                GameController.instance.gameLogic.soundOn = false;
                                if (!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 29) {
                                    GameController.instance.gameLogic.dialogOpen = true;
                                    resetState();
                                }
                                GameController.instance.gameLogic.canConfirm = true;
                                break;
                            case 4:
                                paused = true;
                                menuShown = true;
                                GameController.instance.gameLogic.pendingMove = 0;
                                // At progress 18, opening the skill panel also opens the tutorial
                                // dialog.
                                if (!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 18) {
                                    GameController.instance.gameLogic.dialogOpen = true;
                                    resetState();
                                    break;
                                }
                                break;
                        }
                        // menuPage records the mode just handled, even when a screen switch happened
                        // above.
                        menuPage = GameController.instance.gameLogic.menuEntry;
                    }
                    break;
                case -4:
                case 54:
                    // With paused set, right in mode 4 is moveCursorDown plus moveRight, in mode 2
                    // toggleView plus moveCursorDown plus moveRight, in mode 6 moveRight only. Other
                    // modes ignore it. Without paused it sets pendingMove 3 (left 2, up 0, down
                    // 1).
                    if (!GameController.instance.gameLogic.returnPromptShown) {
                        if (paused) {
                            if (GameController.instance.gameLogic.menuEntry == 4) {
                                GameController.instance.gameLogic.moveCursorDown();
                                GameController.instance.gameLogic.moveRight();
                            } else {
                                if (GameController.instance.gameLogic.menuEntry == 2) {
                                    GameController.instance.gameLogic.toggleView();
                                    GameController.instance.gameLogic.moveCursorDown();
                                } else if (GameController.instance.gameLogic.menuEntry != 6) {
                                    break;
                                }
                                GameController.instance.gameLogic.moveRight();
                            }
                        } else {
                            GameController.instance.gameLogic.pendingMove = 3;
                        }
                    }
                    break;
                case -3:
                case 52:
                    if (!GameController.instance.gameLogic.returnPromptShown) {
                        if (paused) {
                            if (GameController.instance.gameLogic.menuEntry == 4) {
                                GameController.instance.gameLogic.moveCursorUp();
                                GameController.instance.gameLogic.moveLeft();
                            } else {
                                if (GameController.instance.gameLogic.menuEntry == 2) {
                                    GameController.instance.gameLogic.toggleMode();
                                    GameController.instance.gameLogic.moveCursorUp();
                                } else if (GameController.instance.gameLogic.menuEntry != 6) {
                                    break;
                                }
                                GameController.instance.gameLogic.moveLeft();
                            }
                        } else {
                            GameController.instance.gameLogic.pendingMove = 2;
                        }
                    }
                    break;
                case -1:
                case 50:
                    if (!GameController.instance.gameLogic.returnPromptShown) {
                        if (paused) {
                            if (GameController.instance.gameLogic.menuEntry == 4) {
                                GameController.instance.gameLogic.moveCursorUp();
                            } else if (GameController.instance.gameLogic.menuEntry == 6) {
                                GameController.instance.gameLogic.moveUp();
                            }
                        } else {
                            GameController.instance.gameLogic.pendingMove = 0;
                        }
                    }
                    break;
                case -2:
                case 56:
                    if (!GameController.instance.gameLogic.returnPromptShown) {
                        if (paused) {
                            if (GameController.instance.gameLogic.menuEntry == 4) {
                                GameController.instance.gameLogic.moveCursorDown();
                            } else if (GameController.instance.gameLogic.menuEntry == 6) {
                                GameController.instance.gameLogic.moveDown();
                            }
                        } else {
                            GameController.instance.gameLogic.pendingMove = 1;
                        }
                    }
                    break;
                // Keys * and # set pendingKey 5 and the release event sets 2, for gameLogic to
                // read while the menu is up.
                case 42:
                case 35:
                    GameController.instance.gameLogic.pendingKey = 5;
                    break;
                case 1000:
                    GameController.instance.gameLogic.pendingKey = 2;
                    break;
            }
        } else {
            // Outside the puzzle and the menu, keys become hero actions.
            handleKeyInput(key);
        }
        // Whatever branch ran, key 1000 ends walk states 3 and 4 and clears heldMove.
        switch (key) {
            default:
                return;
            case 1000:
                if (moveState == 3 || moveState == 4) {
                    moveState = 0;
                }
                heldMove = 0;
                return;
        }
    }

    /**
     * Clears action state and busy, then requests the player state given by stanceOffset.
     */
    private void resetState() {
        moveState = 0;
        heldMove = 0;
        busy = false;
        dispatchAction(stanceOffset);
    }

    // Only applies while animTick is negative; a player without health is forced into state 8
    private void dispatchAction(int code) {
        // animTick of 0 or more means gameLogic.drawUpgradeAnimation is running (see drawScene),
        // and then the sprite's action is left unchanged.
        if (player.animTick < 0) {
            if (player.health <= 0) {
                if (player.sprite.getAction() != 8) {
                    player.sprite.setAction(8);
                }
            } else {
                player.sprite.setAction(code);
            }
        }
    }


    // Reacts to a key code; 1000 is an internal event that ends the attack state.
    private void handleKeyInput(int keyCode) {
        switch (keyCode) {
            case -7:
                // The menu opens only outside attacks and the gun, after progress 17 and not on
                // the elevator. gameLogic's tickCount and canSave are reset as it opens.
                if (!busy && actionType != 1 && GameController.instance.gameLogic.dialogIndex > 17 && !ridingElevator) {
                    GameController.instance.gameLogic.radialMenuOpen = true;
                    menuOpen = 1;
                    GameController.instance.gameLogic.tickCount = 0;
                    menuShown = true;
                    GameController.instance.gameLogic.canSave = false;
                    return;
                }
                break;
            case -6:
                return;
            case -5:
            case 53:
                // Fire is handled in priority order: calling the car from tile 31, boarding it on
                // tile 30 or 32, the gate switch on tile 26, and otherwise a melee attack.
                if (!callingElevator && !ridingElevator) {
                    // The row test converts elevatorPos[1] to screen space. With elevatorPos[1] =
                    // 300, scrollY = 208 and elevatorOffset = 0, player.y must be exactly 92; one pixel
                    // off skips this branch.
                    if (eventTile == 31 && player.screenY != elevatorPos[1] - scrollY + elevatorOffset) {
                        callingElevator = true;
                        // Sends the release event through the whole filter, which clears
                        // attackPressed and any walk state before the car is called.
                        handleKeyPress(1000);
                        moveState = 0;
                        heldMove = 0;
                        elevatorSprite.setAction(1);
                        return;
                    }
                    // Falls into the ordinary-action branch unless the tile is 30 or 32, no
                    // ride is under way and the player stands exactly on the row checked
                    // above. Only that combination reaches the elevator code after the break.
                    if (eventTile != 30 && eventTile != 32 || ridingElevator || player.screenY != elevatorPos[1] - scrollY + elevatorOffset) {
                        if (eventTile == 26) {
                            gateRising = true;
                            return;
                        }
                        // Melee needs progress 12 or more and no gun or skill running. A press
                        // during a running melee only queues one more combo step.
                        if (actionType <= 0 && GameController.instance.gameLogic.dialogIndex >= 12) {
                            if (busy) {
                                comboQueued = true;
                            }
                            // A new attack starts only from idle and not during landing action 6
                            // or hit action 10.
                            if (moveState == 0 && player.sprite.getAction() != 6 && player.sprite.getAction() != 10) {
                                attackPressed = true;
                                busy = true;
                                actionType = 0;
                                attackPressTime = System.currentTimeMillis();
                                return;
                            }
                        }
                        break;
                    }
                    ridingElevator = true;
                    stepX = 0;
                    // The window is 30 pixels either side of elevatorPos[0] - scrollX + 5. With
                    // elevatorPos[0] = 400 and scrollX = 0, that is 375 to 435, and inside it the
                    // player is moved to switchPos[0][0] - 50 in screen space.
                    if (elevatorSprite != null && player.sprite.getX() >= elevatorPos[0] - scrollX + 5 - 30
                            && player.sprite.getX() <= elevatorPos[0] - scrollX + 5 + 30) {
                        player.screenX = switchPos[0][0] - 50 - scrollX;
                    }
                    // Queues the internal 1000 event, which clears attackPressed. Both state bytes are
                    // zeroed so a held direction does not resume after the move.
                    handleKeyPress(1000);
                    moveState = 0;
                    heldMove = 0;
                    if (eventTile == 30) {
                        elevatorSprite.setAction(1);
                        elevatorDirection = 1;
                    }
                    if (eventTile == 32) {
                        elevatorSprite.setAction(1);
                        elevatorDirection = 2;
                        return;
                    }
                }
                break;
            case -4:
            case 54:
                // heldMove is recorded even when moveState is busy. The facing switch
                // happens only from idle with no interaction running.
                if (canWalk && player.animTick < 0 && player.health > 0 && actionType != 1 && !ridingElevator) {
                    heldMove = 4;
                    if (moveState == 0) {
                        moveState = 4;
                        if (!busy) {
                            player.facing = 3;
                            // dispatchAction selects each action in turn so the transform reaches
                            // all of them, then walk action 1 is set. Transform 0 faces right; the
                            // muzzle flash sprites get the opposite transform, 2.
                            for (int part = 0; part < player.sprite.getActionCount(); part++) {
                                dispatchAction(part);
                                player.sprite.setTransform(0);
                            }
                            if (pistolFlash != null) {
                                pistolFlash.setTransform(2);
                            }
                            if (shotgunFlash != null) {
                                shotgunFlash.setTransform(2);
                            }
                            dispatchAction(1);
                            return;
                        }
                    }
                }
                break;
            case -3:
            case 52:
                if (canWalk && player.animTick < 0 && player.health > 0 && actionType != 1 && !ridingElevator) {
                    heldMove = 3;
                    if (moveState == 0) {
                        moveState = 3;
                        if (!busy) {
                            player.facing = 2;
                            for (int part = 0; part < player.sprite.getActionCount(); part++) {
                                dispatchAction(part);
                                player.sprite.setTransform(2);
                            }
                            if (pistolFlash != null) {
                                pistolFlash.setTransform(0);
                            }
                            if (shotgunFlash != null) {
                                shotgunFlash.setTransform(0);
                            }
                            dispatchAction(1);
                            return;
                        }
                    }
                }
                break;
            case -2:
            case 56:
                return;
            case -1:
            case 50:
                // A jump starts from idle or walking but not while rising or falling, and not
                // while a downward elevator ride is set.
                if (!busy && player.animTick < 0 && player.health > 0 && actionType != 1 && elevatorDirection != 2
                        && (moveState > 2 || moveState == 0)) {
                    moveState = 1;
                    stepX = 0;
                    return;
                }
                break;
            case 42:
                // The three special keys share one gate: progress must be at least 22 or energy
                // full, and the body must be in action stanceOffset. Keys 42, 55 and 57 read
                // skillHotkeys[1], [0] and [2].
                if (player.animTick < 0 && actionType != 1 && (GameController.instance.gameLogic.dialogIndex >= 22 || player.energy >= player.maxEnergy)
                        && moveState == 0 && !busy
                        && GameController.instance.gameLogic.dialogIndex > 1 && player.sprite.getAction() == stanceOffset) {
                    if (GameController.instance.gameLogic.skillHotkeys[1] > 0 && player.energy > 0) {
                        attackPressed = true;
                        busy = true;
                        actionType = 2;
                        blackoutStep = 6;
                        // skillCosts is indexed by the count minus 10, so the count must be at
                        // least 10. A count of 12 charges skillCosts[2].
                        skillIndex = GameController.instance.gameLogic.skillHotkeys[1] - 10;
                        player.energy -= GameController.instance.gameLogic.skillCosts[skillIndex];
                        autoMode = true;
                        return;
                    }
                    if (GameController.instance.gameLogic.skillHotkeys[1] <= 0) {
                        GameController.instance.gameLogic.messageShown = true;
                        hintIndex = 7;
                        return;
                    }
                    GameController.instance.gameLogic.messageShown = true;
                    hintIndex = 8;
                    return;
                }
                break;
            case 48:
                // actionType 1, set here, blocks every other key whose check requires actionType != 1
                // until it changes.
                if (player.animTick < 0 && actionType != 1 && moveState == 0 && GameController.instance.gameLogic.dialogIndex > 11) {
                    if (player.weaponIndex >= 0 && player.ammo > 0 && player.sprite.getAction() == stanceOffset) {
                        attackPressed = true;
                        busy = true;
                        actionType = 1;
                        return;
                    }
                    if (player.weaponIndex < 0) {
                        hintIndex = 19;
                        GameController.instance.gameLogic.messageShown = true;
                        return;
                    }
                    // If weaponIndex >= 0 and ammo > 0 but the body is not in action stanceOffset, no
                    // branch matches and the key is ignored.
                    if (player.ammo <= 0) {
                        attacking = false;
                        hintIndex = 6;
                        GameController.instance.gameLogic.messageShown = true;
                        return;
                    }
                }
                break;
            // Keys 1 and 3 use the items in the two shortcut slots; only key 1 also waits until no
            // attack is running.
            case 49:
                if (player.animTick < 0 && actionType != 1 && GameController.instance.gameLogic.shortcutKinds[0] >= 0 && !busy) {
                    player.useItem(GameController.instance.gameLogic.shortcutKinds[0], true);
                    return;
                }
                break;
            case 51:
                if (player.animTick < 0 && actionType != 1 && GameController.instance.gameLogic.shortcutKinds[1] >= 0) {
                    player.useItem(GameController.instance.gameLogic.shortcutKinds[1], true);
                }
                break;
            case 55:
                if (player.animTick < 0 && actionType != 1 && (GameController.instance.gameLogic.dialogIndex >= 22 || player.energy >= player.maxEnergy)
                        && moveState == 0 && !busy
                        && GameController.instance.gameLogic.dialogIndex > 1 && player.sprite.getAction() == stanceOffset) {
                    if (GameController.instance.gameLogic.skillHotkeys[0] > 0 && player.energy > 0) {
                        attackPressed = true;
                        busy = true;
                        actionType = 2;
                        blackoutStep = 6;
                        skillIndex = GameController.instance.gameLogic.skillHotkeys[0] - 10;
                        player.energy -= GameController.instance.gameLogic.skillCosts[skillIndex];
                        autoMode = true;
                        return;
                    }
                    if (GameController.instance.gameLogic.skillHotkeys[0] <= 0) {
                        GameController.instance.gameLogic.messageShown = true;
                        hintIndex = 7;
                        return;
                    }
                    GameController.instance.gameLogic.messageShown = true;
                    hintIndex = 8;
                    return;
                }
                break;
            case 57:
                if (player.animTick < 0 && actionType != 1 && (GameController.instance.gameLogic.dialogIndex >= 22 || player.energy >= player.maxEnergy)
                        && moveState == 0 && !busy
                        && GameController.instance.gameLogic.dialogIndex > 1 && player.sprite.getAction() == stanceOffset) {
                    if (GameController.instance.gameLogic.skillHotkeys[2] > 0 && player.energy > 0) {
                        attackPressed = true;
                        busy = true;
                        actionType = 2;
                        blackoutStep = 6;
                        skillIndex = GameController.instance.gameLogic.skillHotkeys[2] - 10;
                        player.energy -= GameController.instance.gameLogic.skillCosts[skillIndex];
                        autoMode = true;
                        return;
                    }
                    if (GameController.instance.gameLogic.skillHotkeys[2] <= 0) {
                        GameController.instance.gameLogic.messageShown = true;
                        hintIndex = 7;
                        return;
                    }
                    GameController.instance.gameLogic.messageShown = true;
                    hintIndex = 8;
                    return;
                }
                break;
            // Here the release event only clears attackPressed; handleKeyPress then ends walking
            // states 3 and 4.
            case 1000:
                attackPressed = false;
                return;
            default:
                break;
        }
    }
	
	
	
	

//------------------------------------------------------------------------------

	private void updateHero() {
		int dy, dx;

		if (busy) {

			// With no attack key held and the animation finished, a gun attack ends here.
			if (!attackPressed) {
				if (player.sprite.finished) {					if (actionType == 1) {
						resetSkillState();
						busy = false;
						attacking = false;
					}

				}
			}

			switch (actionType) {
			case 0: // tap combo
				// Every melee tick resets the multiplier to 1 and holds walking; a critical roll
				// in drawScene can raise the multiplier again for that frame.
				damageMul = 1;
				canWalk = false;
				// A tap within 400 ms of the last combo end advances the combo frame, wrapping
				// after 6; a later tap restarts at 0. Clearing comboEndTime makes each tap count
				// once.
				if (comboEndTime > 0) {
					if (attackPressTime - comboEndTime < 400) {
						if (++comboStep > 6) {
							comboStep = 0;
						}
					} else {
						comboStep = 0; // tap too late
					}
					comboEndTime = 0;
				}

				// Start hitbox if frame matches
				if (comboHitFrames[comboStep] == player.sprite.getFrame()) {
					hitActive = true;
				} else {
					hitActive = false;
				}

				// Animate
				dispatchAction(comboStep + 17);

				// check for collision
				if ((dx = player.sprite.getFrameId()) > 62 && dx < 76) {
					scrollView(player.facing, 3, 2);
				} else {
					pushX = 0;
					pushY = 0;
				}

				// set target position
				if (player.facing == 2) {
					setTarget(player.sprite.getX() - 20, player.sprite.getY() - 20);
				} else {
					setTarget(player.sprite.getX() + 20, player.sprite.getY() - 20);
				}

				// Advance to next frame when animation completes
				if (player.sprite.finished) {

					// While attackPressed or comboQueued is set, the end of the current animation
					// moves on to the next combo step.
					if (attackPressed || comboQueued) {
						comboStep++;
					}

					// Reset after attack sequence is complete
					if (!comboQueued && !attackPressed || comboStep > 6) {
						comboEndTime = System.currentTimeMillis();
						busy = false;
						resetSkillState();
						if (comboStep > 6) { // end combo
							attackPressed = false;
						}
						if (comboStep > 2) { // end combo
							comboStep = 0;
							moveState = 2;
							jumping = true;

						}
					}
					// Cleared on every finished animation, so comboQueued grants at most one extra
					// frame step.
					comboQueued = false;
				}

				break;

			case 1: // shooting
				// Weapon index picks the gun group: 0 to 2 fire in action 12 and spend a round on
				// frame 6, 3 to 5 in action 13 on frame 14, 6 and 7 in action 14 on every even
				// frame, and 8 in action 15 on every even frame. Each group shakes the screen for
				// 6 frames.
				switch (player.weaponIndex) {
				case 0:
				case 1:
				case 2:
					attacking = true;
					flashKind = 0;
					// An empty gun ends the attack at once, before the firing action is
					// dispatched.
					if (player.ammo <= 0) {
						resetSkillState();
						busy = false;
						break;
					}
					shakeStrength = 2;
					shakeTimer = 6;
					if (pistolFlash == null) {
						pistolFlash = new Sprite("/sprite/shouqianghuohua.sprite",
								"/sprite/shouqianghuohua.png");
						pistolFlash.setLooping(true);
					}

					// The firing action is requested again each tick, and the frame check below
					// decides when a round is spent.
					dispatchAction(12);

					if (player.sprite.getFrame() == 6) {
						player.ammo--;
						hitActive = true; // Start hitbox at this frame
					}

					if (player.facing == 2) {
						// flameReach cycles 0..12, so the hit point sweeps up to 120 px ahead of
						// the sprite in the facing direction.
						hitX = player.sprite.getX() - 10 * flameReach;
					} else {
						hitX = player.sprite.getX() + 10 * flameReach;
					}
					if (flameReach < 12) {
						flameReach++;
					} else {
						flameReach = 0;
					}

					hitY = player.sprite.getY();
					break;

				case 3:
				case 4:
				case 5:
					shakeStrength = 2;
					shakeTimer = 6;
					attacking = true;
					flashKind = 1;
					if (shotgunFlash == null) {
						shotgunFlash = new Sprite("/sprite/sandanqianghuohua.sprite",
								"/sprite/sandanqianghuohua.png");
						shotgunFlash.setLooping(true);
					}
					if (player.ammo <= 0) {
						resetSkillState();
						busy = false;
						break;
					}
					dispatchAction(13);
					if (player.sprite.getFrame() == 14) {
						player.ammo--;
						hitActive = true; // Start hitbox
					}

					if (player.facing == 2) {
						hitX = player.sprite.getX() - 10 * flameReach;
					} else {
						hitX = player.sprite.getX() + 10 * flameReach;
					}
					if (flameReach < 12) {
						flameReach++;
					} else {
						flameReach = 0;
					}

					hitY = player.sprite.getY();
					break;

				case 6:
				case 7:
					shakeStrength = 2;
					shakeTimer = 6;
					if (player.ammo <= 0) {
						resetSkillState();
						busy = false;
						break;
					}

					dispatchAction(14);
					if (player.sprite.getFrame() % 2 == 0) {
						player.ammo--;
						hitActive = true; // Start hitbox
					}

					// Direction handling
					if (player.facing == 2) {
						hitX = player.sprite.getX() - 10 * flameReach;
					} else {
						hitX = player.sprite.getX() + 10 * flameReach;
					}
					if (flameReach < 12) {
						flameReach++;
					} else {
						flameReach = 0;
					}

					hitY = player.sprite.getY();
					break;

				case 8:
					shakeStrength = 2;
					shakeTimer = 6;

					if (player.ammo <= 0) {
						resetSkillState();
						busy = false;
						break;
					}
					dispatchAction(15);
					if (player.sprite.getFrame() % 2 == 0) {
						player.ammo--;
						hitActive = true; // Start hitbox
					}
					if (player.facing == 2) {
						hitX = player.sprite.getX() - 10 * flameReach;
					} else {
						hitX = player.sprite.getX() + 10 * flameReach;
					}
					if (flameReach < 12) {
						flameReach++;
					} else {
						flameReach = 0;
					}

					hitY = player.sprite.getY();
					break;
				}

				break;
			// Skills start only once the blackout frame has passed and blackoutStep has reached 7.
			case 2:
				// Below blackoutStep 7 the skill is held inactive and its charge state is cleared each
				// tick.
				if (blackoutStep < 7) {
					fireHeld = false;
					trailCount = 0;
					trailStep = 0;
					skillTimer = 0;

					break;
				}
				damageMul = 2;
				fireHeld = true;

				switch (skillIndex) {
				// Skill 0 dashes: skillTimer rises by 8 per tick up to 120, which is 15 ticks,
				// while walk keys are fed so the hero runs in action 25. Touching an enemy jumps
				// skillTimer to 120 at once.
				case 0:

					// set target position
					if (player.facing == 2) {
						setTarget(player.sprite.getX() - 20, player.sprite.getY() - 20);
					} else {
						setTarget(player.sprite.getX() + 20, player.sprite.getY() - 20);
					}
					if (skillTimer < 120 && attackHit) {

						skillTimer = 120;
					}
					if (skillTimer < 120) {

						skillTimer += 8; // advance attack timer
						canWalk = true;
						if (player.facing == 2) {
							handleKeyPress(-3);
						} else {
							handleKeyPress(-4);
						}

						dispatchAction(25);
						break;
					}

					// skillTimer stays 120 after the dash, so this branch runs every later tick:
					// with no contact the skill ends, otherwise action 24 plays until it finishes
					// and the hero falls.
					walkSpeed = 8;
					if (skillTimer < 128) {
						if (!attackHit) {
							busy = false;
							resetSkillState();
							handleKeyPress(1000);
							break;
						}
						handleKeyPress(1000);
						dispatchAction(24);

					}

				    if ((dx = player.sprite.getFrameId()) > 62 && dx < 76) {
						scrollView(player.facing, 3, 2);
					} else {
						pushX = 0;
						pushY = 0;
					}

					if (player.sprite.getAction() == 24 && player.sprite.finished) {
						busy = false;	
						resetSkillState();
						moveState = 2;
						
					}

					break;

				// Skill 1 charges for 10 ticks in action 18, fixing the projectile 40 px ahead and
				// 20 px above the hero on the first tick. After that every fourth tick deals
				// damage while updateSkill moves the projectile.
				case 1:
					canWalk = false;
					if (skillTimer < 10) {
						dispatchAction(18);
						skillTimer++;
						if (skillTimer == 1) { // set the projectile position once
							if (player.facing == 3) {
								projectileX = player.screenX + 40;
							} else {
								projectileX = player.screenX - 40;
							}
							projectileY = player.screenY - 20;
						}
					} else {
						skillTimer++;
						hitActive = false;

						if (skillTimer % 4 == 0)
							hitActive = true; // Start damage
						dispatchAction(stanceOffset);
					}
					break;

				// Skill 2 dashes like skill 0; its hit flurry runs in updateSkill while skillTimer
				// goes from 120 to 200.
				case 2:

					// set target position
					if (player.facing == 2) {
						setTarget(player.sprite.getX() - 20, player.sprite.getY() - 20);
					} else {
						setTarget(player.sprite.getX() + 20, player.sprite.getY() - 20);
					}
					if (skillTimer < 120 && attackHit) {

						skillTimer = 120;
					}
					if (skillTimer < 120) {

						skillTimer += 8; // advance attack timer
						canWalk = true;
						if (player.facing == 2) {
							handleKeyPress(-3);
						} else {
							handleKeyPress(-4);
						}

						dispatchAction(25);
						break;
					}
					dispatchAction(stanceOffset);
					handleKeyPress(1000);

					break;

				// Skill 3 keeps the projectile 40 px ahead of the hero for 11 ticks in action 18,
				// then plays action 19 up to tick 21, with damage on every fourth tick.
				case 3:

					canWalk = false;
					if (skillTimer < 11) {
						skillTimer++;
						dispatchAction(18);
						if (player.facing == 3) { 
							projectileX = player.screenX + 40;
						} else { 
							projectileX = player.screenX - 40;
						}
						projectileY = player.screenY - 20;

						break;
					} else {
						if (skillTimer < 21) {
							skillTimer++;
							dispatchAction(19);
						} else {
							dispatchAction(stanceOffset); 
						}
						hitActive = false;

						if (skillTimer % 4 == 0)
							hitActive = true; // Start damage
					}

					break;

				// Skill 4 charges for 10 ticks in action 26, sets the projectile under the hero,
				// and leaves the fireball rain to updateSkill.
				case 4:

					canWalk = false;
					if (skillTimer < 10) {
						skillTimer++;
						dispatchAction(26); 
						if (skillTimer == 10) {
							projectileX = player.screenX;
							projectileY = player.screenY + 20; 
							dispatchAction(stanceOffset); 
						}

					}
					break;

				}
				break;

			}
		}
		// Idle handling: scripted checks that open dialogs, easing of tilt and vertSpeed, the
		// stance action, and finally a restart of any remembered walk.
		if (moveState == 0 && !busy) {
			// At progress 22 and 106 the first kill opens the next dialog.
			if (GameController.instance.gameLogic.dialogIndex == 22 || GameController.instance.gameLogic.dialogIndex == 106) {
				if (!GameController.instance.gameLogic.dying && !GameController.instance.gameLogic.pending) {
					if (GameController.instance.gameLogic.enemiesKilled == 1) {
						GameController.instance.gameLogic.dialogOpen = true;
						busy = false;
					}
				}
			}
			if (!GameController.instance.gameLogic.dialogOpen) {
				// At progress 33, once enemiesLeftShown is on and every enemy is killed, the
				// camera and hero positions are saved for the progress-44 checkpoint.
				if (GameController.instance.gameLogic.dialogIndex == 33) {
					if (GameController.instance.gameLogic.enemiesLeftShown) {
						dx = GameController.instance.gameLogic.enemyTotal - GameController.instance.gameLogic.enemiesKilled;
						if (dx == 0) {
							GameController.instance.gameLogic.dialogOpen = true;
							GameController.instance.gameLogic.enemiesLeftShown = false;
							busy = false;
							savedScrollX = scrollX;
							savedScrollY = scrollY;
							savedPlayerX = player.screenX;
							savedPlayerY = player.screenY;
						}
					}
				}
			}
			if (GameController.instance.gameLogic.dialogIndex == 21) {
				if (!busy) {
					if (!GameController.instance.gameLogic.dying && !GameController.instance.gameLogic.pending) {
						boolean stayOpen = false;
						// stayOpen becomes true only if all nine monsters sit at their target, so
						// airParticles needs at least nine entries.
						for (dx = 0; dx < 9; dx++) {
							if (airParticles[dx].health != airParticles[dx].maxHealth) {
								stayOpen = false;
								break;
							} else {
								stayOpen = true;
							}
						}
						// This second loop looks only at index 8: a knocked-up ninth monster, or
						// one still taking damage, keeps the dialog closed.
						for (dx = 8; dx < 9; dx++) {
							if (airParticles[dx].knockedUp || airParticles[dx].pendingDamage != 0) {
								stayOpen = true;
								break;
							}
						}
						if (!stayOpen) {
							GameController.instance.gameLogic.dialogOpen = true;
							autoMode = false;
						}
					}
				}
			}
			// tilt eases toward 25 when facing left and -25 when facing right, 5 per tick.
			// Example: from 60 it goes 55, 50 … 25 in seven ticks.
			if (player.facing == 2) {
				if (player.tilt < 25) {
					player.tilt += 5;
					if (player.tilt > 25) {
						player.tilt = 25;}

				} else if (player.tilt > 25) {
					player.tilt -= 5;
					if (player.tilt < 25) {
						player.tilt = 25;
					}
				}
				
				
			} else if (player.facing == 3) {
				if (player.tilt > -25) {
					player.tilt -= 5;
					if (player.tilt < -25) {
						player.tilt = -25;}
				} else if (player.tilt < -25) {
					player.tilt += 5;
					if (player.tilt > -25) {
						player.tilt = -25;
					}
					
				}
				
			}
			// vertSpeed eases back to 0 by 5 per tick.
			if (player.vertSpeed < 0) {
				player.vertSpeed += 5;
				if (player.vertSpeed > 0) {
					player.vertSpeed = 0;
				}
			
			} else if (player.vertSpeed > 0) {
				player.vertSpeed -= 5;
				if (player.vertSpeed < 0) {
					player.vertSpeed = 0;
				}
				
			}
			stepY = 0;
			stepX = 0;
			stepX = 0;
			jumping = false;
			if (player.sprite.getAction() != stanceOffset && player.health > 0) {
				dispatchAction(stanceOffset);
			}
			// A remembered direction restarts the walk: each action is reselected with a fixed
			// start frame, then walk action 1 is set.
			if (heldMove == 3) {
				moveState = heldMove;
				player.facing = 2;
				for (dx = 0; dx < player.sprite.getActionCount(); dx++) {
					dispatchAction(dx);
					player.sprite.setFrame(2);
				}
				dispatchAction(1);
			} else if (heldMove == 4) {
				moveState = heldMove;
				player.facing = 3;
				for (dx = 0; dx < player.sprite.getActionCount(); dx++) {
					dispatchAction(dx);
					player.sprite.setFrame(0);
				}
				dispatchAction(1);
			}
		} else if (moveState == 1) {

			// Negative stepY drives the per-pixel loop upward, 4 px per tick.
			if (ridingElevator) {
				stepY = -4;
			} else if (player.sprite.getAction() < 2 || player.sprite.getAction() == stanceOffset) {
				jumpStepIndex = jumpSteps.length - 1;
				jumping = true;
			}

			if (jumping) {
				dy = 0;
				// leaving this block skips the rising steps but still applies the camera and speed below
				rise: {
					// Action 7 is entered further down when code-5 terrain lies above and ahead at
					// a tile boundary. Its frame 15 restarts the rise one entry lower, and four
					// frames before its end the hero switches to falling.
					if (player.sprite.getAction() == 7) {
						if (player.sprite.getFrame() == 15) {
							jumpStepIndex = jumpSteps.length - 2;
						}
						if (player.sprite.getFrame() == player.sprite.getFrameCount() - 4) {
							moveState = 2;
							break rise;
						}
					}
					if (jumpStepIndex > 0 || player.sprite.getAction() == 7) {
						if (jumpStepIndex > 0) {
							if (jumpStepIndex == jumpSteps.length - 1) {
								dispatchAction(2);
							} else if (player.sprite.getAction() != 7 && jumpStepIndex > 0) {

								dispatchAction(3);
							} else if (player.sprite.getAction() != 7) {
								dispatchAction(4);
							}
							dy = jumpSteps[jumpStepIndex--];
						}
						for ( int d = 0; d < dy; ++d) {
							// While the hero is lower on screen than y 128 it moves up on screen;
							// from 128 upward the camera scrolls instead. Action 7 moves 2 px per
							// step and also drifts 1 px forward while tilting.
							if (player.screenY > 128) {
								if (player.sprite.getAction() == 7) {
									player.screenY -= 2;
								player.vertSpeed += 2;

									if (player.facing == 3) {
											scrollX++;
											player.tilt--;
									} else {
										scrollX--;
										player.tilt++;
									}
								} else {
									--player.screenY;
								}
							} else if (player.sprite.getAction() == 7) {
								scrollY -= 2;
								player.vertSpeed += 2;
								if (player.facing == 3) {
									scrollX++;
									player.tilt--;
								} else {
									scrollX--;
									player.tilt++;
								}
							} else {
								--scrollY;
							}
							updateTiles();
							// Terrain above the head ends the rise at once and starts the fall.
							if (blockedAbove == 1) {
								moveState = 2;
								dispatchAction(4);
								break;
							}
							// Every 32 px of height the code-5 check above and ahead can turn the
							// rise into action 7.
							if ((player.screenY + scrollY) % 32 == 0 && player.sprite.getAction() != 7) {
								if (player.facing == 2) {
									if (blockedUpperLeft == 5) {
										dispatchAction(7);
										jumping = true;
										jumpStepIndex = 0;
										resetSkillState();
										break;
									}
								} else if (player.facing == 3) {
									if (blockedUpperRight == 5) {
										dispatchAction(7);
										jumping = true;
										resetSkillState();
										jumpStepIndex = 0;

										break;
									}
								}
							}
						}
					} else {
						// When the rise steps run out the hero falls in action 4.
						moveState = 2;

						dispatchAction(4);
					}
				}
				if (player.facing == 2) {
					stepX = -4;
				} else if (player.facing == 3) {
					stepX = 4;
				}
				if (player.sprite.getAction() != 7 && player.vertSpeed < 50) {
					// jumpStepIndex was already decremented, so this adds the step for the next
					// tick.
					player.vertSpeed += jumpSteps[jumpStepIndex];
				}
			}

		} else if (moveState == 2) {

			// Falling moves 10 px per tick (4 on the elevator) and drifts 4 px forward when
			// launched by a jump; vertSpeed drops by 15 while above -40.
			if (ridingElevator) {
				stepY = 4;
			} else {
				if (player.sprite.getAction() != 7 && player.health > 0) {
					dispatchAction(5);
				} else {
					// Frame id 28 of action 7 shifts the camera 16 px forward in one step.
					if (player.sprite.getFrameId() == 28) {
						if (player.facing == 3) {
							scrollX += 16;
						} else {
							scrollX -= 16;
						}
					}
				}
				stepY = 10;
				if (jumping) {
					if (player.facing == 2) {
						stepX = -4;
					} else if (player.facing == 3) {
						stepX = 4;
					}
				}
				if (player.vertSpeed > -40) {
					player.vertSpeed -= 15;
				}
			}
		} else if (moveState == 3) {
			// Walking moves walkSpeed px per tick and leans tilt up to 60 (left) or down to -60
			// (right), 5 per tick.
			stepX = -walkSpeed;
			if (player.sprite.getAction() != 7 && player.tilt < 60) {
				player.tilt += 5;
			}
		} else if (moveState == 4) {
			stepX = walkSpeed;
			if (player.sprite.getAction() != 7 && player.tilt > -60) {
				player.tilt -= 5;
			}
		} else {
			stepX = 0;
		}
		if (effectTimer > 0) {
			effectTimer -= 10;
			scrollX += 10;
			player.screenX -= 10;
		} else if (effectTimer < 0) {
			effectTimer += 10;
			scrollX -= 10;
			player.screenX += 10;
		}

		// One pixel of movement per pass. Passes run until both the horizontal (stepX) and
		// vertical (stepY) counts are used up.
		dx = Math.abs(stepX);
		dy = Math.abs(stepY);
		// offX counts camera pixels scrolled in this call; the background copies move on every
		// second one, so they scroll at half speed. Example: an 8 px scroll moves them 4 px.
		int offX = 0;
		while (dx > 0 || dy > 0) {
			updateTiles();

			// Exit tiles only act while not jumping. Tile 20 goes to the next section and 21 to
			// the previous one; the break skips the rest of this tick's movement.
			if (!jumping) {
				if (eventTile == 20) {
					handleKeyPress(1000);
					if (!changingSection) {
						changingSection = true;
						entryDirection = 0;
						wipeActive = true;
						wipePhase = 0;
						sectionIndex += 1;
						break;
					}
					return;

				} else if (eventTile == 21) {
					handleKeyPress(1000);
					if (!changingSection) {
						changingSection = true;
						entryDirection = 1;
						wipeActive = true;
						wipePhase = 0;
						sectionIndex -= 1;
						break;
					}
					return;

				} else if (eventTile == 22) {
					// Tile 22 leaves the map once its condition holds: on map 0 every enemy
					// killed, on maps 1 to 6 progress past 126, 166, 186, 209, 236 or 258, and on
					// map 12 a first action state of 0 or 2.
					if (!leavingMap) {
						if (mapIndex == 0) {
							if (GameController.instance.gameLogic.enemyTotal - GameController.instance.gameLogic.enemiesKilled == 0) {
								handleKeyPress(1000);
								leavingMap = true;
								wipeActive = true;
								wipePhase = 0;
								break;
							}
						} else if (mapIndex == 1) {
							if (GameController.instance.gameLogic.dialogIndex > 126) {
								handleKeyPress(1000);
								leavingMap = true;
								wipeActive = true;
								wipePhase = 0;
								break;
							}
						} else if (mapIndex == 2) {
							if (GameController.instance.gameLogic.dialogIndex > 166) {
								handleKeyPress(1000);
								leavingMap = true;
								wipeActive = true;
								wipePhase = 0;

								break;
							}
						} else if (mapIndex == 3) {
							if (GameController.instance.gameLogic.dialogIndex > 186) {
								handleKeyPress(1000);
								leavingMap = true;
								wipeActive = true;
								wipePhase = 0;
								break;
							}
						} else if (mapIndex == 4) {
							if (GameController.instance.gameLogic.dialogIndex > 209) {
								handleKeyPress(1000);
								leavingMap = true;
								wipeActive = true;
								wipePhase = 0;

								break;
							}
						} else if (mapIndex == 5) {
							if (GameController.instance.gameLogic.dialogIndex > 236) {
								handleKeyPress(1000);
								leavingMap = true;
								wipeActive = true;
								wipePhase = 0;

								break;
							}
						} else if (mapIndex == 6) {
							if (GameController.instance.gameLogic.dialogIndex > 258) {
								handleKeyPress(1000);
								leavingMap = true;
								wipeActive = true;
								wipePhase = 0;

								break;
							}
						
						} else if (mapIndex == 12) {
							if (Integer.parseInt("" + GameController.instance.gameLogic.player.actionStates.elementAt(0)) == 2 || Integer.parseInt("" + GameController.instance.gameLogic.player.actionStates.elementAt(0)) == 0) {
								handleKeyPress(1000);
								leavingMap = true;
								wipeActive = true;
								wipePhase = 0;
								break;
							}
						}
					}
				}
			}
			if (stepY > 0) {
				if (ridingElevator) {
					// A descending car stops at a tile boundary on tile 30 or 32 once
					// elevatorOffset is back to 0.
					if ((player.screenY + scrollY) % 32 == 0) {
						if (eventTile == 30 || eventTile == 32) {
							if (elevatorOffset == 0) {
								moveState = 0;
								elevatorArrived = true;
								busy = false;
								break;
							}
						}
					}
				} else {
					// Landing needs a tile boundary with ground code 1 or 5 under the feet. It
					// plays landing action 6, ends any attack and opens the dialog at progress 101
					// on map 1 and 244 on map 6.
					if ((scrollY + player.screenY) % 32 == 0 && (groundTile == 1 || groundTile == 5)) {

						dispatchAction(6);
						moveState = 0;
						busy = false;
						resetSkillState();
						if (mapIndex == 1) {
							if (GameController.instance.gameLogic.dialogIndex == 101) {
								GameController.instance.gameLogic.dialogOpen = true;
							}
						}
						if (mapIndex == 6) {
							if (GameController.instance.gameLogic.dialogIndex == 244) {
								GameController.instance.gameLogic.dialogOpen = true;
								break;
							}
						}
						break;
					} else if ((player.screenY + scrollY) % 32 == 0 && player.sprite.getAction() != 7 && !busy) {
						if (player.facing == 2) {
							if (blockedUpperLeft == 5) {
								dispatchAction(7);
								jumping = true;
								resetSkillState();
								moveState = 1;
								stepY = 0;
								break;
							}
						} else if (player.facing == 3 && blockedUpperRight == 5) {
							dispatchAction(7);
							jumping = true;
							resetSkillState();
							moveState = 1;
							stepY = 0;
							break;
						}
					}
				}
				// Going down, the hero moves on screen until y 80, then the camera scrolls until
				// the map bottom (rows × 32 - 208), then the hero moves on down to 208. Example: a
				// 20-row map stops the camera at 640 - 208 = 432.
				if (player.screenY < 80) {
					++player.screenY;
				} else if (scrollY < (baseTiles.length << 5) - 208) {
					++scrollY;
				} else if (player.screenY < 208) {
					++player.screenY;
				}

				if (ridingElevator) {
					++elevatorOffset;
				}
			} else if (stepY < 0) {
				// Rising past tiles 30 or 32 stops only when elevatorOffset is nonzero; falling stops
				// only when it is zero.
				if ((player.screenY + scrollY) % 32 == 0) {
					if (eventTile == 30 || eventTile == 32) {
						if (elevatorOffset != 0) {
							moveState = 0;
							elevatorArrived = true;
							busy = false;
							break;
						}
					}
				}
				if (player.screenY > 128) {
					--player.screenY;
				} else {
					--scrollY;
				}

				// stepY is negative only while riding, so every rising pixel moves the car up with
				// the hero.
				--elevatorOffset;
			}
			if (dy > 0) {
				--dy;
			}
			if (stepX < 0 && dx > 0) {
				// With groundTile at 0, a walking state switches to falling and horizontal movement
				// stops for this tick.
				if (groundTile == 0 && moveState > 2) {
					moveState = 2;
					if (busy) {
						busy = false;
						heldMove = 0;
					}
					dx = stepX = 0;
				}
				// Wall codes 1, 5 and 25 beside the hero stop horizontal movement for the rest of
				// the tick.
				if (blockedLeft == 1 || blockedLeft == 5 || blockedLeft == 25) {
					dx = stepX = 0;
				}
				if (dx != 0) {
					// Moving left, the hero moves on screen while right of x 128; at x 128 the
					// camera scrolls instead, except during progress 109 to 122 and 256 to 258.
					// The last branch lets the hero walk on toward screen x 7 when the camera
					// cannot scroll.
					if (player.screenX > 128) {
						--player.screenX;
					} else if (player.screenX < 128 && scrollX > 0
							&& (GameController.instance.gameLogic.dialogIndex < 109 || GameController.instance.gameLogic.dialogIndex > 122)
							&& (GameController.instance.gameLogic.dialogIndex < 256 || GameController.instance.gameLogic.dialogIndex > 258)) {
						// Background copies wrap by 352 px, two screen widths, before shifting,
						// which keeps each one inside -176..176.
						if (bgOffsetX >= 176) {
							bgOffsetX -= 352;
						}
						if (bgCopyX >= 176) {
							bgCopyX -= 352;
						}
						offX++;
						if (offX % 2 == 0) {
							++bgOffsetX;
							++bgCopyX;
						}
						--scrollX;
						++player.screenX;
					} else if (scrollX > 0 && (GameController.instance.gameLogic.dialogIndex < 109 || GameController.instance.gameLogic.dialogIndex > 122)
							&& (GameController.instance.gameLogic.dialogIndex < 256 || GameController.instance.gameLogic.dialogIndex > 258)) {
						if (bgOffsetX >= 176) {
							bgOffsetX -= 352;
						}
						if (bgCopyX >= 176) {
							bgCopyX -= 352;
						}
						offX++;
						if (offX % 2 == 0) {
							++bgOffsetX;
							++bgCopyX;
						}
						--scrollX;
					} else if (scrollX > (baseTiles[0].length - 13) << 5) {
						if (bgOffsetX >= 176) {
							bgOffsetX -= 352;
						}
						if (bgCopyX >= 176) {
							bgCopyX -= 352;
						}
						offX++;
						if (offX % 2 == 0) {
							++bgOffsetX;
							++bgCopyX;
						}
						--scrollX;
					} else if (player.screenX > 7) {
						--player.screenX;
					}
				}
			} else if (stepX > 0 && dx > 0) {
				if (groundTile == 0 && moveState > 2) {
					moveState = 2;
					if (busy) {
						busy = false;
						heldMove = 0;
					}
					dx = stepX = 0;
				}
				if (blockedRight == 1 || blockedRight == 5 || blockedRight == 25) {
					dx = stepX = 0;
				}
				if (dx != 0) {
					// Moving right mirrors this with screen x 48 as the pivot and a camera limit
					// of the map width minus 176. At progress 164 with elevatorOffset 0 the limit
					// is six columns earlier. Example: a 40-column map allows scrollX up to 1104,
					// or 912 at that stage.
					if (player.screenX < 48) {
						++player.screenX;
					} else if (player.screenX > 48 && scrollX < (baseTiles[0].length << 5) - 176
							&& (GameController.instance.gameLogic.dialogIndex != 164 || elevatorOffset != 0)) {
						if (bgOffsetX <= -176) {
							bgOffsetX += 352;
						}
						if (bgCopyX <= -176) {
							bgCopyX += 352;
						}
						offX++;
						if (offX % 2 == 0) {
							--bgOffsetX;
							--bgCopyX;
						}
						++scrollX;
						--player.screenX;
					} else if (scrollX < (baseTiles[0].length << 5) - 176
							&& (GameController.instance.gameLogic.dialogIndex != 164 || elevatorOffset != 0)) {
						if (bgOffsetX <= -176) {
							bgOffsetX += 352;
						}
						if (bgCopyX <= -176) {
							bgCopyX += 352;
						}
						offX++;
						if (offX % 2 == 0) {
							--bgOffsetX;
							--bgCopyX;
						}
						++scrollX;
					} else if (scrollX < (baseTiles[0].length - 6 << 5) - 176 && GameController.instance.gameLogic.dialogIndex == 164) {
						if (bgOffsetX <= -176) {
							bgOffsetX += 352;
						}
						if (bgCopyX <= -176) {
							bgCopyX += 352;
						}
						offX++;
						if (offX % 2 == 0) {
							--bgOffsetX;
							--bgCopyX;
						}
						++scrollX;
					} else if (player.screenX < 169) {
						++player.screenX;
					}
				}
			}
			if (dx > 0) {
				--dx;
			}

		}

	}


// Shows the flash image for a short while after a shot, then releases it.
private void drawFlash() {
  if(this.showFlash) {
    if(this.flashImage == null) {
      try {
        this.flashImage = Image.createImage("/app/dc.png");
      }catch(Exception e) {
        ;
      }
    }

      // Anchor 17 centres the image horizontally on x 88, the middle of the 176 px screen, with
      // its top at y 100.
      this.graphics.drawImage(this.flashImage, 88, 100, 17);
      ++this.flashTimer;
      if(this.flashTimer > 50) {
        this.flashTimer = 0;
        this.showFlash = false;
        this.flashImage = null;
      }
    }

  }

/**
 * Runs the per-tick game logic: it uses an item when the gun is empty, cancels attacks under a
 * dialog, runs the scripted boss scenes of maps 1, 2, 4, 6 and 7, handles death, timers and hit
 * reactions, calls updateHero, then runs the shake, player.tick, wave spawning and task
 * completion.
 */
public final void update() {
byte currentAnim;
// Only runs when weaponIndex is non-negative and ammo is not positive. weaponIndex picks an item kind in groups of three:
// 0, 3 and 6 give 7, 8 and 9; 1–2, 4–5 and 7–8 give 19, 20 and 21. Any other weaponIndex keeps 0.
if(this.player.weaponIndex >= 0 && this.player.ammo <= 0) {
  currentAnim = 0;
  switch(this.player.weaponIndex) {
  case 0:
    currentAnim = 7;
    break;
  case 1:
  case 2:
    currentAnim = 19;
    break;
  case 3:
    currentAnim = 8;
    break;
  case 4:
  case 5:
    currentAnim = 20;
    break;
  case 6:
    currentAnim = 9;
    break;
  case 7:
  case 8:
    currentAnim = 21;
  }

  this.player.useItem(currentAnim, true);
}

// An open dialog ends any attack so the hero stands still under it.
if(GameController.instance.gameLogic.dialogOpen) {
  this.resetSkillState();
  this.busy = false;
}



switch(this.mapIndex) {
case 1:
  if(this.bossEnemies != null) {
    BossEnemy enemy = this.bossEnemies[0];
    // The music switches to track 5 once the enemy's x is between 10 and 166, which is 10 pixels
    // in from each edge of the 176-wide screen. Checking GameController.instance.musicPlayer.markedTrack first stops play(5)
    // from being called again every frame.
    if(enemy.posX >= 10 && enemy.posX <= 166 && GameController.instance.musicPlayer.markedTrack != 5) {
      GameController.instance.musicPlayer.play(5);
      GameController.instance.musicPlayer.markedTrack = 5;
    }
  }
  break;
case 2:
  if(this.frontTurret != null){
    FrontTurret turret = this.frontTurret;
    if(turret.posX >= 10 && turret.posX <= 166 && GameController.instance.musicPlayer.markedTrack != 5) {
      GameController.instance.musicPlayer.play(5);
      GameController.instance.musicPlayer.markedTrack = 5;
    }
  }
  break;


}

// Once the enemy is down and has landed, the hero's screenX moves toward 40 in steps of 8 per frame and is
// clamped at 40. For example, 56 goes to 48 and then 40, and 24 goes to 32 and then 40. Only when
// screenX is exactly 40 at progress 114 does the enemy walk off. gameLogic.enabled is set once moveTo
// returns false.
if(this.bossEnemies != null && this.mapIndex == 1 && this.bossEnemies[0].health <= 0 && !this.bossEnemies[0].airborne) {
  this.bossEnemies[0].active = false;
  this.resetSkillState();
  this.busy = false;
  if(this.player.screenX > 40) {
    player.screenX -= 8;
    if(this.player.facing == 3) {
      this.player.facing = 2;
      // Turning left for the walk sets delay 2 on each action; arriving at 40 sets delay 0 again.
      for(int index = 0; index < this.player.sprite.getActionCount(); ++index) {
        this.player.sprite.setAction(index);
        this.player.sprite.setDelay(2);
      }
    }

    // moveState -1 keeps updateHero from moving the hero while this walk changes screenX directly.
    if(this.player.sprite.getAction() != 1) {
      this.moveState = -1;
      this.player.sprite.setAction(1);
    }

    if(this.player.screenX <= 40) {
      this.player.screenX = 40;
      this.busy = false;

      for(currentAnim = 0; currentAnim < this.player.sprite.getActionCount(); ++currentAnim) {
        this.player.sprite.setAction(currentAnim);
        this.player.sprite.setDelay(0);
      }

      this.player.sprite.setAction(0);
    }
  } else if(this.player.screenX < 40) {
    player.screenX += 8;
    if(this.player.facing == 2) {
      this.player.facing = 3;
      for(int index = 0; index < this.player.sprite.getActionCount(); ++index) {
        this.player.sprite.setAction(index);
        this.player.sprite.setDelay(0);
      }
    }

    if(this.player.sprite.getAction() != 1) {
      this.moveState = -1;
      this.player.sprite.setAction(1);
    }

    if(this.player.screenX >= 40) {
      this.player.screenX = 40;
      this.busy = false;
    }
  } else if( GameController.instance.gameLogic.dialogIndex == 114 &&  !this.bossEnemies[0].moveTo(150 + this.scrollX, 2)) {
    GameController.instance.gameLogic.dialogOpen = true;
    this.elevatorOffset = this.bossEnemies[0].posX + 50;
  }
}

// Map 2 in play holds two scripted scenes: the approach to the final boss at progress 147, and the
// front turret at 159 and 164.
if(this.mapIndex == 2 && this.phase == 3) { 
  // The final boss is compared in screen space (x minus scrollX). The hero's screenX must fall in the
  // 100-pixel window to the right of that point, and screenY must match exactly.
  if(this.finalBoss != null && this.player.screenX > this.finalBoss.posX - this.scrollX && this.player.screenX <= this.finalBoss.posX - this.scrollX + 100 && this.player.screenY == this.finalBoss.posY - this.scrollY) {
    if(!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 147) {
      this.moveState = 0;
      this.heldMove = 0;
      if(GameController.instance.musicPlayer.markedTrack != 5) {
        GameController.instance.musicPlayer.play(5);
        GameController.instance.musicPlayer.markedTrack = 5;
      }

      // scrollX and screenX move one step per frame in opposite directions until screenX
      // reaches 128. Starting from 100, that takes 28 frames.
      if(this.player.screenX < 128) {
        --this.scrollX;
        ++this.player.screenX;
        this.animating = true;
      } else {
        GameController.instance.gameLogic.dialogOpen = true;
        this.animating = false;
      }
    } else if(!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 159) {
      // At progress 159 the turret runs until its screen x is 0 or more, then stops and opens the
      // dialog.
      this.frontTurret.enabled = true;
      if(this.frontTurret.posX - this.scrollX >= 0) {
        this.frontTurret.enabled = false;
        GameController.instance.gameLogic.dialogOpen = true;
      }
    }
  }

  // For actions 3 and 5 in state 1, the turret wakes when the hero is within 140 px to its right
  // on the same row, and its defeat completes the task once the hero is in action 0.
  if((this.action.id == 5 || this.action.id == 3) && Integer.parseInt("" + GameController.instance.gameLogic.player.actionStates.elementAt(0)) == 1) {
    if(this.player.screenX > this.frontTurret.posX - this.scrollX && this.player.screenX <= this.frontTurret.posX - this.scrollX + 140 && this.player.screenY == this.frontTurret.posY - this.scrollY) {
      this.frontTurret.enabled = true;
    }

    if(this.frontTurret.state == FrontTurret.MODE_DEFEAT && this.player.sprite.getAction() == 0) {
      this.player.completeTask();
      this.showFlash = true;
    }
  }

  if(this.frontTurret.state == FrontTurret.MODE_DEFEAT && this.player.sprite.getAction() == 0 && !GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 164) {
    GameController.instance.gameLogic.dialogOpen = true;
    this.showArrows = true;
    this.player.completeTask();
    this.showFlash = true;
  }

  // savedPlayerX is still 0 when no checkpoint was saved; at progress 164 that wakes the turret
  // and starts music track 5.
  if(this.savedPlayerX == 0 && GameController.instance.gameLogic.dialogIndex == 164) {
    this.frontTurret.enabled = true;
    if(GameController.instance.musicPlayer.markedTrack != 5) {
      GameController.instance.musicPlayer.play(5);
      GameController.instance.musicPlayer.markedTrack = 5;
    }
  }
}

// Map 4 repeats the approach scene of map 2 at progress 197, using a 140 px window.
if(this.mapIndex == 4 && this.phase == 3 && this.bossEnemies != null) {
  if(this.player.screenX > this.bossEnemies[0].posX - this.scrollX && this.player.screenX <= this.bossEnemies[0].posX - this.scrollX + 140 && this.player.screenY == this.bossEnemies[0].posY - this.scrollY) {

    if(!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 197) {
      this.moveState = 0;
      this.heldMove = 0;
      if(GameController.instance.musicPlayer.markedTrack != 5) {
        GameController.instance.musicPlayer.play(5);
        GameController.instance.musicPlayer.markedTrack = 5;
      }

      if(this.player.screenX < 128) {
        --this.scrollX;
        ++this.player.screenX;
        this.animating = true;
      } else {
        GameController.instance.gameLogic.dialogOpen = true;
        this.animating = false;
      }
    }
    
  }

  // At progress 205 the defeated boss opens the dialog once it has reached phase 3 and the hero
  // stands in its stance.
  if(!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 205 && this.bossEnemies[0].health <= 0 && this.player.sprite.getAction() == stanceOffset) {
    if(this.bossEnemies[0].phase == 3) {
    GameController.instance.gameLogic.dialogOpen = true;
    }
  }
  
}

// Map 6 starts its approach when the hero is less than 100 px left of the final boss and standing
// or attacking, walking the camera until screen x 64.
if(this.mapIndex == 6 && this.phase == 3) {

    if(this.finalBoss != null && this.player.screenX > this.finalBoss.posX - this.scrollX - 100 && (this.player.sprite.getAction() < 2 ||
       this.busy)) {
    if(!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 245) {
      this.moveState = 0;
      this.heldMove = 0;
      if(GameController.instance.musicPlayer.markedTrack != 5) {
        GameController.instance.musicPlayer.play(5);
        GameController.instance.musicPlayer.markedTrack = 5;
      }

      // This walk runs the other way: scrollX rises and screenX falls until it reaches 64.
      if(this.player.screenX > 64) {
        ++this.scrollX;
        --this.player.screenX;
        this.animating = true;
      } else {
        GameController.instance.gameLogic.dialogOpen = true;
        this.animating = false;
      }
    } else if(!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 253 && this.finalBoss.dead == 1) {
      GameController.instance.gameLogic.dialogOpen = true;
    }
    }

    if(this.boss != null && this.boss.dead == 1 && !GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 256) {
      GameController.instance.gameLogic.dialogOpen = true;
    }
}

// Map 7 wakes the final boss at progress 285 and runs the same approach at 276.
if(this.mapIndex == 7 && this.phase == 3 && this.finalBoss != null) {
    
  if(this.player.screenX > this.finalBoss.posX - this.scrollX - 100) {
    if(GameController.instance.gameLogic.dialogIndex ==285) {

      this.finalBoss.active = true;
      this.finalBoss.forceVisible = true;
      
    }

    if(!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 276) {
      this.moveState = 0;
      this.heldMove = 0;
      if(GameController.instance.musicPlayer.markedTrack != 5) {
        GameController.instance.musicPlayer.play(5);
        GameController.instance.musicPlayer.markedTrack = 5;
      }

      if(this.player.screenX > 64) {
        ++this.scrollX;
        --this.player.screenX;
        this.animating = true;
      } else {
        GameController.instance.gameLogic.dialogOpen = true;

        this.animating = false;
      }
    }
    
  }
  if(this.finalBoss.dead == 1 && GameController.instance.gameLogic.dialogIndex < 286 && !GameController.instance.gameLogic.dialogOpen) {
    GameController.instance.gameLogic.dialogOpen = true;
  }
}

// Progress 287 with the dialog closed ends play: phase 0 shows story text 2, which leads to screen
// 3.
if(!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 287 && this.phase == 3) {
  this.phase = 0;
  this.storyIndex = 2;
  this.autoMode = true;
  this.resetTimer();
      GameController.instance.musicPlayer.play(1);

}

  

    
    // While the bomb puzzle is open the block slides instead of the hero moving.
    if(this.dialogOpen) {
      this.slideBlock();
    } else if(this.phase == 3 && this.player.animTick < 0) {
      // A dead hero first falls until it has ground under it; then the death sequence plays.
      if(this.player.health <= 0) {
        if(this.groundTile == 0) {
          this.moveState = 2;
        } else {
          this.player.health = 0;
          this.canWalk = false;
          this.resetSkillState();
          this.busy = false;
          if(!GameController.instance.gameLogic.messageShown) {
            // The defeat sequence first dispatches action 8. When the animator is ready on track 8
            // or 9, it holds on track 9 and sets hintIndex to 18.
            if(this.player.sprite.getAction() != 8 && this.player.sprite.getAction() != 9) {
              this.handleKeyPress(1000);
              this.dispatchAction(8);
            } else if(this.player.sprite.finished) {
              this.player.sprite.setAction(9);
              if(!this.wipeActive) {
                GameController.instance.gameLogic.messageShown = true;
              }

              this.hintIndex = 18;
            }
          }
        }
      } else {
        // invulnTimer and berserkTimer count down one per tick while the hero lives.
        if(this.player.invulnTimer > 0) {
          --this.player.invulnTimer;
        }

        if(this.player.berserkTimer > 0) {
          --this.player.berserkTimer;
          if(this.player.berserkTimer == 0) {
            // When the berserk timer reaches zero, attack is cut to 80% using integer
            // division. For example, 10 becomes 8 and 3 becomes 2.
            this.player.baseDamage = this.player.baseDamage * 80 / 100;
          }
        }

        if(heroHit) {
          if(this.player.sprite.getAction() < 17 && this.player.invulnTimer == 0) {
            this.handleKeyPress(1000);
            this.dispatchAction(10);
            this.canWalk = false;
          }
        } else {
          if(this.player.sprite.getAction() == 10) {
            this.dispatchAction(stanceOffset);
          }

          this.canWalk = true;
        }
      }

        // A hit reaction skips all hero movement for the tick.
        if(!heroHit) {
            this.updateHero();
        }

    }

    if(this.phase == 3 && !this.wipeActive) {
        // At progress 5 the view scrolls down one pixel per frame from 208 to 432, which takes 224
        // frames. Then key -4 is fed until screenX reaches 40, and 20 more frames pass before
        // the stage ends.
        if(GameController.instance.gameLogic.dialogIndex == 5 && this.scrollY < 432) {
            ++this.scrollY;
        } else if(GameController.instance.gameLogic.dialogIndex == 5 && this.player.screenX < 40) {
            this.handleKeyInput(-4);
        } else if(GameController.instance.gameLogic.dialogIndex == 5 && this.player.screenX >= 40) {
            if(this.animTimer < 20) {
                ++this.animTimer;
                this.moveState = 0;
                this.heldMove = 0;
                this.handleKeyPress(1000);
            } else {
                GameController.instance.gameLogic.dialogOpen = true;
                this.resetState();
            }
        }
    }
    
     // Screen shake: flip the offset each frame until the cooldown runs out.
     if(this.shakeTimer > 0) {
         // Example: strength 2 and timer 6 give offsets -2, 2, -2, 2, -2 over five frames and 0 on
         // the sixth.
         --this.shakeTimer;
         if(this.shakeOffset >= 0) {
            this.shakeOffset = -this.shakeStrength;
         } else {
         this.shakeOffset = this.shakeStrength;
         }

        if(this.shakeTimer == 0) {
            this.shakeOffset = 0;
        }
     }

    // player.tick runs after the hero has moved; spawnNextWave refills the training map.
    this.player.tick();
    this.spawnNextWave();
    // With no enemy left and state 1, actions 0, 1, 4 and 6 to 9 complete their task and show the
    // flash.
    if(GameController.instance.gameLogic.enemyTotal - GameController.instance.gameLogic.enemiesKilled == 0) {
      if(GameController.instance.gameLogic.player.actions.size() > 0 ) {
        Action nextAction = (Action)this.player.actions.elementAt(0);

        if((nextAction.id < 2 || nextAction.id == 4 || nextAction.id == 6 || nextAction.id == 7 || nextAction.id == 8 || nextAction.id == 9) && Integer.parseInt("" + this.player.actionStates.elementAt(0)) == 1) {
            this.player.completeTask();
            this.showFlash = true;
       }

        // Action 16 completes at progress 185 with the hero in action 0, opening the dialog and
        // the guide arrows.
        if(nextAction.id == 16 && this.player.sprite.getAction() == 0  && !GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 185) {
                GameController.instance.gameLogic.dialogOpen = true;
                GameController.instance.gameLogic.retry = false;
                this.showArrows = true;
                this.player.completeTask();
                this.showFlash = true;
            }
      }



    }

}


	/**
	 * Draws one play frame and does most of the frame's game work in this order: background fill,
	 * tiles copied from the ring buffer, rails and intro vehicles, the bomb and its events, guide
	 * arrows, elevator and switches, the gate, every enemy group (moved, drawn and hit-tested),
	 * the bosses, the hero and its effects, the HUD, damage numbers, the puzzle and the skill
	 * effects.
	 */
	private void drawScene() {
		// 背景底色
			if(mapIndex==0||mapIndex==4){
				graphics.setColor(3215450);
			}else if(mapIndex==1||mapIndex==6){
				graphics.setColor(16299128);
			}else if(mapIndex==2||mapIndex==3){
				graphics.setColor(6330616);
			}else if(mapIndex==5||mapIndex==7){
				graphics.setColor(0);
			}
			// The fill shows through wherever tiles leave gaps; 176×208 is the whole screen.
			graphics.fillRect(0, 0, 176, 208);
			if (mapIndex!=12) { 
		// 按滚动位置更新地图缓存并绘制
		int viewX = scrollX;
		int viewY = scrollY+shakeOffset;
		// Tiles are 32 px, so 176 px needs columns left..left+6 and 208 px rows top..top+7 when
		// the view is not aligned. Example: viewX 40 keeps columns 1 to 7.
		int left = viewX/32;
		int right = viewX/32+5+1;
		int top = viewY/32;
		int bottom = viewY/32+6+1;
		if(redrawAll)
		{
			redrawAll= false;
			drawTiles(left,top,right,bottom);
			cachedLeft=left;
			cachedTop=top;
			cachedRight=right;
			cachedBottom=bottom;
		}
		// Only the tile columns that scrolled into view are redrawn into the buffer; the rest is
		// reused. Moving right redraws from one past the old right edge up to right, moving left from
		// left up to one before the old left edge.
		if(cachedLeft!=left)
		{
			int fromCol;
			int toCol;
			if(cachedLeft<left)
			{
				fromCol=cachedRight+1;
				toCol=right;
			} else
			{
				fromCol=left;
				toCol=cachedLeft-1;
			}
			drawTiles(fromCol,top,toCol,bottom);
			cachedLeft=left;
			cachedRight=right;
		}
		// Rows are refreshed the same way, using the updated left and right.
		if(cachedTop!=top)
		{
			int fromRow;
			int toRow;
			if(cachedTop<top)
			{
				fromRow=cachedBottom+1;
				toRow=bottom;
			} else
			{
				fromRow=top;
				toRow=cachedTop-1;
			}
			drawTiles(left,fromRow,right,toRow);
			cachedTop=top;
			cachedBottom=bottom;
		}
		// The map buffer is a ring of bufferWidth × bufferHeight pixels, so the 176×208 view may
		// wrap on either axis and is copied in one, two or four pieces. With a 224-wide buffer and
		// scrollX 200, for instance, left is 200 and right is 376 % 224 = 152: a 24-wide strip comes
		// from x 200 and a 152-wide strip from x 0, drawn at screen x 24.
		left=viewX%bufferWidth;
		top=viewY%bufferHeight;
		right=(viewX+176)%bufferWidth;
		bottom=(viewY+208)%bufferHeight;
		if(right>left)
		{
			if(bottom>top)
			{
				drawClipped(left,top,176,208,0,0);
			} else
			{
				drawClipped(left,top,176,208-bottom,0,0);
				drawClipped(left,0,176,bottom,0,208-bottom);
			}
		} else
		{
			if(bottom>top)
			{
				drawClipped(left,top,176-right,208,0,0);
				drawClipped(0,top,right,208,176-right,0);
			} else
			{
				drawClipped(left,top,176-right,208-bottom,0,0);
				drawClipped(left,0,176-right,bottom,0,208-bottom);
				drawClipped(0,top,right,208-bottom,176-right,0);
				drawClipped(0,0,right,bottom,176-right,208-bottom);
			}
		}
		// Maps 1 and 6 scroll their background 2 px per frame and their rail pieces 8 px per frame
		// on their own, without any input.
		if(mapIndex==1||mapIndex==6){
			if(railX==null){
				railX=new int[7];
				// Seven rail pieces start 32 px apart (0, 32 … 192). Each moves 8 px per frame and
				// reappears at 176 once it is at -32 or less.
				for(int i=0;i<railX.length;i++)railX[i]=i<<5;
			}
			if(bgOffsetX<=-176)bgOffsetX+=352;
			// bgCopyX is the x of the second background copy, which starts 176 to
			// the right of bgOffsetX. Each copy jumps 352 (two screens) ahead once it is fully off
			// the left edge.
			if(bgCopyX<=-176)bgCopyX+=352;
			bgOffsetX-=2;
			bgCopyX-=2;
			for(int i = 0; i<railX.length;i++){
			// Anchor 36 puts each rail piece's bottom-left corner at the point, 3 px below the
			// line derived from bgOffsetY and the camera.
			graphics.drawImage(railImage,railX[i],bgOffsetY+208-scrollY+3,36);
            if(railX[i]<=-32)railX[i]=176;
            else railX[i]-=8;
			}
			
		}
		// The map-1 intro drives the car from introX -70 while the camera pans 32 px, waits 10
		// frames and then launches the hero into a jump.
		if(introRunning){
		if(mapIndex==1){
			carSprite.setX(introX);
			carSprite.setY(128);
			carSprite.paint(graphics);
			carSprite.nextFrame();
			// The intro pans 2 px per frame until scrollX reaches 32 (16 frames), waits 10 more
			// frames, then starts a jump.
			if(scrollX<32){
				if(introX<88)introX+=2;
                scrollX+=2;
			 }else{
			 if(animTimer<10){
      		 animTimer++;
			}else{
				moveState = 1;
				jumping = true;
			    introRunning=false;
			}
            }
		}
    }else{
    	// After the map-6 intro, introX runs on to 226; then the plane is dropped and introX parks
    	// at 2000 so this runs once.
    	if(mapIndex==6){
	        if(introX<226)introX+=5;
	        else if(introX<1000){planeSprite = null;introX=2000;}
		}

	}
		 if(mapIndex==6 && introX<226){
		if(planeSprite==null)planeSprite=new Sprite("/sprite/feiji.sprite","/sprite/feiji.png");
		        planeSprite.setX(introX);
				planeSprite.setY(100);
				planeSprite.paint(graphics);
				planeSprite.nextFrame();
	     if(scrollX<32){
				if(introX<88)introX+=2;
	            scrollX+=2;
				 }else{
				 if(animTimer<10){
	             animTimer++;
			    }else{
				if(introRunning){
					  moveState=2;
				      introRunning=false;
				   }
			 	}
	         }
       }

	}
	 else if(mapIndex==12){
		// The training map draws two background copies, six backdrop panels 176 px apart and the
		// twelve building images, all shifted by the camera and the shake.
		graphics.drawImage(bgImage,bgOffsetX,shakeOffset,20);
		graphics.drawImage(bgImage,bgCopyX,shakeOffset,20);
		for(int i = 0; i<6;i++)graphics.drawImage(backdropImage,i*176-scrollX,bgOffsetY-scrollY+shakeOffset, 20);
for(int i = 0; i<buildingX.length;i++)graphics.drawImage(buildingImage,buildingX[i]-scrollX,202-scrollY+shakeOffset,20); 

	 }

		// drawClipped left a smaller clip; this restores the full screen for the sprites.
		graphics.setClip(0,0,176,208);
		if(bombPos!=null){
		// The bomb is drawn at its tile in screen space, 70 px lower.
		bombSprite.setX(bombPos[0]-scrollX);
		bombSprite.setY(bombPos[1]-scrollY+70);
		bombSprite.paint(graphics);
		bombSprite.nextFrame();
         if(eventTile==33||player.screenX>bombPos[0]-scrollX) {
		     if(eventTile==33 && ((GameController.instance.gameLogic.dialogIndex==124&&!dialogOpen)||(action!=null&&action.id==2))){
		     markSprite.setX(player.screenX);
		     markSprite.setY(player.screenY-65);
		     markSprite.paint(graphics);
		     markSprite.nextFrame();
		    }  
  
           // Each progress stage fires only while gameLogic.enabled is false. Setting it to true stops
           // the stage from repeating every frame.
           if(!GameController.instance.gameLogic.dialogOpen&&GameController.instance.gameLogic.dialogIndex<108){
		     	GameController.instance.gameLogic.dialogIndex=108;
			    if(!jumping){
	                ColorTextLayout.laidOut=false;
			        GameController.instance.gameLogic.dialogOpen=true;
			        moveState=0;
			        heldMove=0; 
				   } 
				   }else if(!GameController.instance.gameLogic.dialogOpen&&GameController.instance.gameLogic.dialogIndex==108 ){
				    if(!jumping){
				    	GameController.instance.gameLogic.dialogOpen=true;
				        moveState=0;
				        heldMove=0;
			        }
			        }else if(!GameController.instance.gameLogic.dialogOpen&&GameController.instance.gameLogic.dialogIndex==109&&panRemaining>0){
				    	// Each frame panRemaining drops by 2 while the camera pans 2 px right and the
				    	// player's screen x moves 2 px left, so the player stays put in the world.
				    	// panRemaining has to be even to land exactly on 0 and set gameLogic.enabled.
				    	panRemaining-=2;
				    	scrollX+=2;
				    	player.screenX-=2;
				        moveState=0;
			            heldMove=0; 
			            if(panRemaining==0)GameController.instance.gameLogic.dialogOpen=true;
				    }
    
                }
 		}


		// Arrows show while the countdown runs (on map 5 only after progress 236) or when
		// showArrows is set. Codes 16 to 19 pick arrow actions 0 to 3.
		if ((timerOn && (mapIndex!=5||GameController.instance.gameLogic.dialogIndex>236))||showArrows) {
			// The scan covers one extra tile on each side of the view. The bounds checks keep it
			// inside eventMap at the map's edges.
			for (int row = (scrollY / 32 - 1); row < (scrollY / 32 + 6 + 2);row++) {
				for (int col = (scrollX / 32 - 1); col < (scrollX / 32 + 5 + 2);col++) {
					if (row > -1 && col > -1) {
						if (row < eventMap.length&& col < eventMap[row].length) {
							if (eventMap[row][col] == 16) {
								if (arrowSprite.getAction() != 0)
									arrowSprite.setAction(0);
								arrowSprite.setX((col << 5) - scrollX);
								arrowSprite.setY((row << 5) - scrollY);
								arrowSprite.paint(graphics);
								arrowSprite.nextFrame();
							}
							if (eventMap[row][col] == 17) {
								if (arrowSprite.getAction() != 1)
									arrowSprite.setAction(1);
								arrowSprite.setX((col << 5) - scrollX);
								arrowSprite.setY((row << 5) - scrollY);
								arrowSprite.paint(graphics);
								arrowSprite.nextFrame();
							}
							if (eventMap[row][col] == 18) {
								if (arrowSprite.getAction() != 2)
									arrowSprite.setAction(2);
								arrowSprite.setX((col << 5) - scrollX);
								arrowSprite.setY((row << 5) - scrollY);
								arrowSprite.paint(graphics);
								arrowSprite.nextFrame();
							}
							if (eventMap[row][col] == 19) {
								if (arrowSprite.getAction() != 3)
									arrowSprite.setAction(3);
								arrowSprite.setX((col << 5) - scrollX);
								arrowSprite.setY((row << 5) - scrollY);
								arrowSprite.paint(graphics);
								arrowSprite.nextFrame();
							}
						}
					}
				}
			}
		}
if (elevatorSprite!=null){
		   // On tile 31 a mark appears over the hero when the car is above and the hero below it,
		   // or when the car is home and the hero above it.
		   if(eventTile==31&&elevatorOffset<0&&player.screenY>elevatorPos[1] -scrollY+elevatorOffset){
           markSprite.setX(player.screenX);
		   markSprite.setY(player.screenY-65);
		   markSprite.paint(graphics);
		   markSprite.nextFrame();
		   }
		   if(eventTile==31&&elevatorOffset==0&&player.screenY<elevatorPos[1] -scrollY+elevatorOffset){
           markSprite.setX(player.screenX);
		   markSprite.setY(player.screenY-65);
		   markSprite.paint(graphics);
		   markSprite.nextFrame();
		   }
           // Calling the car slides it out 2 px per frame to 36 (18 frames), moves it 4 px per
           // frame toward offset 0, then slides it back. Example: from -288 the move takes 72
           // frames.
           if(callingElevator){
           	if(elevatorOffset<0){
           		if(elevatorSlideX<36){
           			elevatorSlideX+=2;
           			elevatorSlideY+=2;
           		}else elevatorOffset +=4;
           	}else if(elevatorOffset==0){
	       			if(elevatorSlideX>0){
	       			elevatorSlideX-=2;
           			elevatorSlideY-=2;
           			}else {
           				callingElevator=false;
	           			elevatorSprite.setAction(0);
	           		}
	       	}
	       	// When elevatorOffset is 0, this block and the one above both run. The slide back then
	       	// moves elevatorSlideX by 4 per frame, and whichever block reaches 0 clears callingElevator.
	       	if(elevatorOffset>0){
           		if(elevatorSlideX<36){
           			elevatorSlideX+=2;
           			elevatorSlideY+=2;
           		}else elevatorOffset -=4;
           	}else if(elevatorOffset==0){
               	if(elevatorSlideX>0){
           			elevatorSlideX-=2;
           			elevatorSlideY-=2;
           			}else {
           				callingElevator=false;
	           			elevatorSprite.setAction(0);
	           		}
	       	}
	    }else if(eventTile==30&&!ridingElevator){
           		if(player.screenY==elevatorPos[1] -scrollY+elevatorOffset){
           		markSprite.setX(player.screenX);
		        markSprite.setY(player.screenY-65);
		        markSprite.paint(graphics);
		        markSprite.nextFrame();
           	    }
           }else if(eventTile==32&&!ridingElevator){
           		if(player.screenY==elevatorPos[1] -scrollY+elevatorOffset){
           		markSprite.setX(player.screenX);
		        markSprite.setY(player.screenY-65);
		        markSprite.paint(graphics);
		        markSprite.nextFrame();
           	    }
           }
           // The elevator slides out 2 px per frame to 36. While it stays at 36, elevatorDirection 1 calls
           // handleKeyPress(-1) and elevatorDirection 2 sets moveState to 2 on every frame.
           if(ridingElevator&&!elevatorArrived){
           	if(elevatorSlideX<36){
           		elevatorSlideX+=2;
           		elevatorSlideY+=2;
           	}else {if(elevatorDirection==1)handleKeyPress(-1);
			else if(elevatorDirection==2)moveState=2; 
			} 
	        // stanceOffset is reset and recomputed further down this method, so this check uses
	        // the value from the previous frame.
	        if(player.sprite.getAction()!=stanceOffset) {
	        	dispatchAction(stanceOffset); 
				}
           }
           // On arrival the elevator slides back to 0, then clears ridingElevator and elevatorDirection, which
           // lets the slide-out above start again.
           if(elevatorArrived){
           		if(elevatorSlideX>0){
           			elevatorSlideX-=2;
           			elevatorSlideY-=2;
           		}else {
					 		ridingElevator=false;
					 		elevatorArrived=false;
					 		elevatorDirection=0;
					 		elevatorSprite.setAction(0);
	           	}
           }
          // The car is drawn 5 px right of its tile and 22 px lower, shifted by its offset and its
          // slide.
          elevatorSprite.setX(elevatorPos[0]-scrollX+5-elevatorSlideX);
          elevatorSprite.setY(elevatorPos[1]-scrollY+22+elevatorOffset+elevatorSlideY);
          elevatorSprite.paint(graphics);
          elevatorSprite.nextFrame();
          for(int i = 0; i <switchPos.length;i++){
          switchSprite.setX(switchPos[i][0]+5-scrollX);
          switchSprite.setY(switchPos[i][1]-scrollY+10);
          switchSprite.paint(graphics);
    }
          // nextFrame is called once after the loop, so every switch marker shows the same frame.
          switchSprite.nextFrame();
}
		// The gate exists only in map 0, section 0.
		if(mapIndex==0&&sectionIndex==0&&gateSwitchPos!=null ){
		     switchSprite.setX(gateSwitchPos[0]+10-scrollX);
             switchSprite.setY(gateSwitchPos[1]+10 -scrollY);
             switchSprite.paint(graphics);
		     switchSprite.nextFrame();
		     graphics.drawImage(gateImage,gatePos[0]-scrollX,gatePos[1]-32 -scrollY-gateLift,20);
		     if(gateLift==0)graphics.drawImage(gateRightImage,gatePos[0]+8 -scrollX,gatePos[1]+34 -scrollY,20);
             if(mapIndex==0&&sectionIndex==0) graphics.drawImage(bannerImage,gatePos[0]-20 -scrollX,gatePos[1]-32 -scrollY,36);
		if(gateRising){
		 // The gate rises 5 px per frame up to 60 (12 frames). It then clears every tile 25 from
		 // terrainMap, rebuilding the tiles. Each row is assumed to be as long as row 0.
		 if(gateLift<60)gateLift+=5;
		 else {	
		 	for(int i = 0; i<terrainMap.length;i++){
		 		for(int j = 0; j<terrainMap[0].length;j++){
		 		if(terrainMap[i][j]==25)terrainMap[i][j]=0;
		 		}
		 	}
		gateRising=false;
		switchSprite.setAction(1);
		updateTiles();
	   }
      }
  }
  if(eventTile==26&&gateLift==0){
     // This fires once, at progress 10, and setting gameLogic.enabled blocks any repeat.
     if(!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex==10){
		handleKeyPress(1000);
		GameController.instance.gameLogic.dialogOpen=true;
		resetState();
		}
	}
  else if(gateLift==0&&mapIndex==0&&sectionIndex==0&&GameController.instance.gameLogic.dialogIndex>9){
    // Anchor 33 centres each arrow horizontally with its bottom on the point; hintBob pushes them
    // 0 to 3 px outward.
    graphics.drawImage(hintUp,player.screenX,player.screenY-50-hintBob,33);
    graphics.drawImage(hintLeft,player.screenX -40-hintBob,player.screenY,33);
    graphics.drawImage(hintRight,player.screenX+40+hintBob,player.screenY,33);
    // The hint arrows bob: hintBob counts 0..3 and back, and hintBobDir holds the direction.
    if(hintBobDir==0){
	 if(hintBob<3)hintBob++;
	 else hintBobDir=1;
    }else if(hintBobDir==1){
	 if(hintBob>0)hintBob--;
	 else hintBobDir=0;
    }
  }
        // 黑屏过渡
        if(blackoutStep>=0&&blackoutStep<7){
		// Only the tiles are blacked out; enemies, the hero and the HUD are drawn over the black
		// afterwards.
		graphics.setColor(0);
		graphics.fillRect(0,0,176,208);
		blackoutStep++;
		}

    // 怪物
    stanceOffset=0;
	damageKind = 0;
	// Only monsters still alive and within -50 to 226 px of the screen's left edge are updated,
	// drawn and hit-tested.
	if (airParticles != null) {
		for (int i = 0; i < airParticles.length; i++)
			if (airParticles[i].posX - scrollX > -50
					&& airParticles[i].posX - scrollX < 226 && airParticles[i].dead==0) {
				// At progress 11 the first monster within 80 px and on the hero's row opens the
				// tutorial dialog and stops the hero.
				if (GameController.instance.gameLogic.dialogIndex==11&&player.screenX > airParticles[i].posX - scrollX - 80
						&& player.screenX < airParticles[i].posX - scrollX + 80
						&& player.screenY ==airParticles[i].posY - scrollY&& !GameController.instance.gameLogic.dialogOpen) {
					airParticles[i].setCamera(scrollX,-20+scrollY);
					GameController.instance.gameLogic.dialogOpen=true;
                    handleKeyPress(1000);
                    moveState=0;
                    heldMove=0;
				}
                
				// Monsters freeze while an event holds gameLogic.enabled, the session is frozen,
				// enemies are inactive or the elevator is returning.
				if(!GameController.instance.gameLogic.dialogOpen&&!GameController.instance.gameLogic.frozen && autoMode&&!callingElevator){
					if(isInputEnabled())airParticles[i].update(scrollX,busy);
					airParticles[i].setCamera(scrollX,-20+scrollY);
					}
                // With autoMode off the monster does not move, and its sprite is pinned to its map
                // position, 20 px lower.
                if(!autoMode)airParticles[i].sprite.setPosition(airParticles[i].posX - scrollX,airParticles[i].posY-scrollY+20);
				airParticles[i].paint(graphics);
				// stanceOffset becomes 16 when any on-screen monster's body is within 50 px of the
				// player vertically. It shifts the player's action number.
				if(airParticles[i].sprite.getX()>0&&airParticles[i].sprite.getX()<176&&(airParticles[i].sprite.getY()>player.screenY-50&&airParticles[i].sprite.getY()<player.screenY+50))stanceOffset=16;
				// The touch box is 40×60 centred on hitX/hitY. The target box is 20×40 with
				// its bottom at the body's y.
				if (overlapsRect(hitX - 20, hitY - 30, 40, 60,
						airParticles[i].sprite.getX() - 10, airParticles[i].sprite.getY() - 40,
						20, 40) || hitTarget(airParticles[i].sprite.getX(), airParticles[i].sprite.getY())) {
					// onHit always receives the push, so a lunge moves touched enemies even on
					// frames without damage.
					airParticles[i].onHit(pushX, pushY,hitActive, actionType);
					if (hitActive) {
						if (actionType == 1) {
					        // A gun hit adds the weapon's table damage, and the number appears 10
					        // px right of and 60 px above the sprite, in world coordinates.
					        airParticles[i].pendingDamage += player.weaponTable[player.weaponIndex][0];
							GameController.instance.gameLogic.addDamageNumber(airParticles[i].sprite.getX() + 10 + scrollX, airParticles[i].sprite.getY() - 60 + scrollY, player.weaponTable[player.weaponIndex][0], 0);
							
						} else {
							// A hit crits when comboStep is 6 or more, or when the roll 0..99 is
							// below critChance. With critChance 20, rolls 0..19 crit, which is 20% of
							// hits.
							if (comboStep  < 6  && Math.abs(random.nextInt()) % 100 >= player.critChance) {
								shakeStrength = 2;
								shakeTimer = 6;
							} else {
								damageMul = 2;
								damageKind = 1;
								shakeStrength = 4;
								shakeTimer = 6;
								critTimer = 5;
							}
							if (actionType == 2)
								whiteFlash = 2;
 
 					        // Melee and skills add baseDamage × damageMul. Example: baseDamage 10
 					        // gives 10 on a normal hit and 20 on a critical one.
 					        airParticles[i].pendingDamage += player.baseDamage * damageMul;
							GameController.instance.gameLogic.addDamageNumber(airParticles[i].sprite.getX() + 10 + scrollX, airParticles[i].sprite.getY() - 60 + scrollY, player.baseDamage * damageMul, damageKind);
						}
					} else {
						attackHit = true;
					}
				}
			}
	}
	// 炸弹

	if (bombEnemyCount > 0) {
		// The loop runs to bombEnemyCount, not bombers.length, so the count must not exceed the
		// array size.
		for (int i = 0; i < bombEnemyCount; i++)
			if (bombers[i].posX - scrollX > -50
					&& bombers[i].posX - scrollX < 226 && bombers[i].dead==0) {
								// Bombers, missiles, clones and mutants follow the same pattern as
								// the monsters, but their update does not wait for autoMode,
								// frozen or the elevator.
								bombers[i].setCamera(scrollX,-20+scrollY);
				if(isInputEnabled())bombers[i].update(scrollX, scrollY,busy);
				bombers[i].paint(graphics);
				if (overlapsRect(hitX - 20, hitY - 30, 40, 60,
						bombers[i].sprite.getX() - 10, bombers[i].sprite.getY() - 40, 20,
						40) || hitTarget(bombers[i].sprite.getX(), bombers[i].sprite.getY())) {
					bombers[i].onHit(pushX, pushY,hitActive,actionType);
					if (hitActive) {
						if (actionType == 1) {
							bombers[i].pendingDamage += player.weaponTable[this.player.weaponIndex][0];
							GameController.instance.gameLogic.addDamageNumber(bombers[i].sprite.getX() + 10 + scrollX, bombers[i].sprite.getY() - 60 + scrollY, player.weaponTable[this.player.weaponIndex][0], 0);
							
						} else {
							if (this.comboStep< 6  && Math.abs(random.nextInt()) % 100 >= this.player.critChance) {
								shakeStrength = 2;
								shakeTimer = 6;
							} else {
								damageMul = 2;
								damageKind = 1;
								critTimer = 5;
								shakeStrength = 4;
								shakeTimer = 6;
							}
								if(actionType == 2) whiteFlash = 2;
 					        bombers[i].pendingDamage += this.player.baseDamage*this.damageMul;
					  GameController.instance.gameLogic.addDamageNumber(bombers[i].sprite.getX() + 10 + scrollX, bombers[i].sprite.getY() - 60 + scrollY,this.player.baseDamage*this.damageMul,damageKind);
						}
					} else { 
						attackHit = true;
					}
				} 
			}
	}

	if (missileCount > 0) {
		for (int i = 0; i < missileCount; i++)
			if (missiles[i].posX - scrollX > -50
					&& missiles[i].posX - scrollX < 226 && missiles[i].dead==0) {
								missiles[i].setCamera(scrollX,-20+scrollY);
				if(isInputEnabled())missiles[i].update(scrollX, scrollY,busy);
				missiles[i].paint(graphics);
				if (overlapsRect(hitX - 20, hitY - 30, 40, 60,
						missiles[i].sprite.getX() - 10, missiles[i].sprite.getY() - 40, 20,
						40) || hitTarget(missiles[i].sprite.getX(), missiles[i].sprite.getY())) {
					missiles[i].onHit(pushX, pushY,hitActive,actionType);
					if (hitActive) {
						if (actionType == 1) {
							missiles[i].pendingDamage += player.weaponTable[player.weaponIndex][0];
							GameController.instance.gameLogic.addDamageNumber(missiles[i].sprite.getX() + 10 + scrollX, missiles[i].sprite.getY() - 60 + scrollY, player.weaponTable[player.weaponIndex][0], 0);
						} else {
							if (comboStep < 6  && Math.abs(random.nextInt()) % 100 >= this.player.critChance) {
								shakeStrength = 2;
								shakeTimer = 6;
							} else {
								damageMul = 2;
								damageKind = 1;
								critTimer = 5;
								shakeStrength = 4;
								shakeTimer = 6;
							}
								if(actionType == 2) whiteFlash = 2;
 					            missiles[i].pendingDamage += this.player.baseDamage * this.damageMul;
					            GameController.instance.gameLogic.addDamageNumber(missiles[i].sprite.getX() + 10 + scrollX, missiles[i].sprite.getY() - 60 + scrollY,this.player.baseDamage * this.damageMul,damageKind);
						}
					} else {
						attackHit = true;
					}
				}
			}
	}

	// 克隆

	if (cloneEnemyCount > 0) {
		for (int i = 0; i < cloneEnemyCount; i++)
			if (cloneEnemies[i].posX - scrollX > -50
					&& cloneEnemies[i].posX - scrollX < 226 && cloneEnemies[i].dead==0) {
						cloneEnemies[i].setCamera(scrollX,-20+scrollY);
				if(isInputEnabled())cloneEnemies[i].update(scrollX,busy);
				cloneEnemies[i].paint(graphics);
				if (overlapsRect(hitX - 20, hitY - 30, 40, 60,
						cloneEnemies[i].sprite.getX() - 10, cloneEnemies[i].sprite.getY() - 40, 20,
						40) || hitTarget(cloneEnemies[i].sprite.getX(), cloneEnemies[i].sprite.getY())){
					cloneEnemies[i].onHit(pushX, pushY,hitActive,actionType);
					if (hitActive) {
						if (actionType == 1) {
							cloneEnemies[i].pendingDamage += player.weaponTable[player.weaponIndex][0];
							GameController.instance.gameLogic.addDamageNumber(cloneEnemies[i].sprite.getX() + 10 + scrollX, cloneEnemies[i].sprite.getY() - 60 + scrollY, player.weaponTable[player.weaponIndex][0], 0);
						} else {
							if (comboStep < 6  && Math.abs(random.nextInt()) % 100 >= this.player.critChance) {
								shakeStrength = 2;
								shakeTimer = 6;
							} else {
								damageMul = 2;
								damageKind = 1;
								critTimer = 5;
								shakeStrength = 4;
								shakeTimer = 6;
							}
								if(actionType == 2) whiteFlash = 2;
 
 					        cloneEnemies[i].pendingDamage += player.baseDamage * damageMul;
					GameController.instance.gameLogic.addDamageNumber(cloneEnemies[i].sprite.getX() + 10 + scrollX, cloneEnemies[i].sprite.getY() - 60 + scrollY,player.baseDamage * damageMul,damageKind);
						}
					} else {
						attackHit = true;
					}

				}
			}
	}

	// mutantCount serves as the number of entries of mutants to process.
	if (mutantCount > 0) {
		for (int i = 0; i < mutantCount; i++)
			if (mutants[i].posX - scrollX > -50
					&& mutants[i].posX - scrollX < 226 && mutants[i].dead==0) {
						mutants[i].setCamera(scrollX,-20+scrollY);
				if(isInputEnabled())mutants[i].update(scrollX,busy);
				mutants[i].paint(graphics);
				if (overlapsRect(hitX - 20, hitY - 30, 40, 60,
						mutants[i].sprite.getX() - 10, mutants[i].sprite.getY() - 40, 20,
						40) || hitTarget(mutants[i].sprite.getX(), mutants[i].sprite.getY())) {
					mutants[i].onHit(pushX, pushY,hitActive,actionType);
					if (hitActive) {
						if (actionType == 1) {
							mutants[i].pendingDamage += player.weaponTable[player.weaponIndex][0];
							GameController.instance.gameLogic.addDamageNumber(mutants[i].sprite.getX() + 10 + scrollX, mutants[i].sprite.getY() - 60 + scrollY, player.weaponTable[player.weaponIndex][0], 0);
						} else {
							if (comboStep < 6  && Math.abs(random.nextInt()) % 100 >= this.player.critChance) {
								shakeStrength = 2;
								shakeTimer = 6;
							} else {
								damageMul = 2;
								damageKind = 1;
 								critTimer = 5;
								shakeStrength = 4;
								shakeTimer = 6;
							}
							if(actionType == 2) whiteFlash = 2;
							mutants[i].pendingDamage += player.baseDamage * this.damageMul;
					GameController.instance.gameLogic.addDamageNumber(mutants[i].sprite.getX() + 10 + scrollX, mutants[i].sprite.getY() - 60 + scrollY, player.baseDamage * damageMul, damageKind);
							
						}
					} else {
						attackHit = true;
					}
				}
			}
	}

    // bossEnemyCount serves as the number of entries of bossEnemies to process.
    if (bossEnemies!= null && bossEnemyCount > 0) {
		// Boss enemies skip the on-screen range test, so they are drawn wherever they are.
		for (int i = 0; i < bossEnemyCount; i++) {
			if (bossEnemies[i].dead==0) {
				bossEnemies[i].setCamera(scrollX,-20+scrollY);
				// These enemies act only past progress 113, never at 116, and not while an event
				// holds gameLogic.enabled.
				if(!GameController.instance.gameLogic.dialogOpen&&GameController.instance.gameLogic.dialogIndex>113&&GameController.instance.gameLogic.dialogIndex!=116&&isInputEnabled())bossEnemies[i].update(scrollX, scrollY,busy);
				bossEnemies[i].paint(graphics);
				if (overlapsRect(hitX - 20, hitY - 30, 40, 60,
						bossEnemies[i].sprite.getX() - 10, bossEnemies[i].sprite.getY() - 40,
						20, 40)
						|| hitTarget(bossEnemies[i].sprite.getX(), bossEnemies[i].sprite.getY())) {
					bossEnemies[i].onHit(pushX, pushY,hitActive,actionType);
					if (hitActive) {
						if(actionType == 1) {
							bossEnemies[i].pendingDamage += player.weaponTable[player.weaponIndex][0];
							GameController.instance.gameLogic.addDamageNumber(bossEnemies[i].sprite.getX() + 10 + scrollX, bossEnemies[i].sprite.getY() - 60 + scrollY, player.weaponTable[player.weaponIndex][0], 0);
						}else {
							if (comboStep < 6  && Math.abs(random.nextInt()) % 100 >= this.player.critChance) {
								shakeStrength = 2;
								shakeTimer = 6;
							} else {
								damageMul = 2;
								damageKind = 1;
								critTimer = 5;
								shakeStrength = 4;
								shakeTimer = 6;
							}
							if(actionType == 2) whiteFlash = 2;
 					        bossEnemies[i].pendingDamage += this.player.baseDamage * this.damageMul;
					GameController.instance.gameLogic.addDamageNumber(bossEnemies[i].sprite.getX() + 10 + scrollX, bossEnemies[i].sprite.getY() - 60 + scrollY, this.player.baseDamage * damageMul, damageKind);
						}
					} else {
						attackHit = true;
					}
				}
 			}   
		}
	}
	// Bosses with their own methods run after the groups, so they are drawn over them.
	updatePlane();
	       updateQigongBoss();
	       updateFrontTurret();
           updateFinalBoss();
           updateAimBoss();
    // The player is drawn after every enemy so it appears on top. It rides the elevator by the
    // same elevatorSlideX/elevatorSlideY offset, except while the elevator is returning.
    if(!introRunning){
    	if(!callingElevator){
	         player.sprite.setX(player.screenX-elevatorSlideX);
	         player.sprite.setY(player.screenY+20+elevatorSlideY);
    	     player.draw(graphics,player.screenX-elevatorSlideX,player.screenY+20+elevatorSlideY);
		}else{
	         player.sprite.setX(player.screenX);
	         player.sprite.setY(player.screenY+20);
        	 player.draw(graphics,player.screenX,player.screenY+20);
		 }
          // While the upgrade animation runs, its return value decides whether the HUD below is
          // drawn.
          if(player.animTick>=0)fireHeld=GameController.instance.gameLogic.drawUpgradeAnimation(graphics);
		  // The trail goes under the hero sprite and the muzzle flash over it.
		  drawTrail(graphics);
		  player.sprite.paint(graphics);
		  drawMuzzleFlash(graphics);
		  // The hero's animation advances only while input is enabled, so menus and dialogs freeze
		  // it.
		  if(player.animTick<0&&isInputEnabled())player.sprite.nextFrame();
    }

	// The HUD is drawn only in play and while no skill effect has hidden it.
	if (phase == 3 && fireHeld ) {

          GameController.instance.gameLogic.drawStatusBars(graphics);
          GameController.instance.gameLogic.drawShortcutSlots(graphics);
	   if(GameController.instance.gameLogic.enemiesLeftShown){
	   	// The image is loaded on first use. If loading fails, the exception is ignored and
	   	// enemiesLeftImage stays null.
	   	if(enemiesLeftImage==null){
	   		try{
	   			enemiesLeftImage=Image.createImage("/game3/shengyudiren.png");
	   	          }catch(Exception e){
		        }
		    }
		graphics.drawImage(enemiesLeftImage,0,37,20);
		// The remaining-enemy count is drawn beside the label image.
		Config.drawNumber(graphics,70,49,GameController.instance.gameLogic.enemyTotal-GameController.instance.gameLogic.enemiesKilled);
	}
	drawExpText();
	drawFlash();
 }
     // Damage numbers and the hero's hit effect go on top of the scene and HUD.
     GameController.instance.gameLogic.drawDamageNumbers(graphics,scrollX,scrollY);
	GameController.instance.gameLogic.drawHeroHitEffect(graphics,player.screenX,player.screenY,hitEffectDir,hitEffectType);
	// The puzzle panel and then the skill effects paint over everything else.
	drawPuzzle();
	updateSkill(); 
}

    
    /**
     * Handles the QigongBoss: on map 1 it is a scripted figure walking with bossEnemies[0]; on map
     * 6 it is an enemy that is updated, pushed back and damaged. The reference is dropped once it
     * is dead.
     */
    private void updateQigongBoss()
    {
    	if(boss!=null){
    		if(boss.dead!=0){
    			boss = null;
    			return;
    		}
    		// Map 1 needs bossEnemies to be set, because bossX tracks its first entry.
    		if(mapIndex==1)
    		{
    			if(GameController.instance.gameLogic.dialogIndex>115){
    				// bossX is used as the boss's x. It closes in 2 px per frame until it is
    				// within 20 px of bossEnemies[0].x.
    				if(bossX>bossEnemies[0].posX+20){
    	    			bossX-=2;
    	    			boss.phase = 1;
        	    	}
        			else{
        				if(!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex==116){
        					boss.phase = 0;
        					GameController.instance.gameLogic.dialogOpen = true;
        				}
        			}
    	    		boss.posX = bossX;
    	    		boss.posY = bossEnemies[0].posY ;
    	    		boss.paint(graphics);
    				boss.setCamera(scrollX,scrollY-20);
    	    		if(GameController.instance.gameLogic.dialogIndex==123 && !GameController.instance.gameLogic.dialogOpen){
    	    			bossX+=2;
    	    			if(boss.facing != 3)
    	    			{
    	    				boss.setFacing(2);
    	    			}
    	    			boss.state = 1;
    	    			boss.sprite.setAction(1);
    	    			boss.timer = 0;
    	    			// Teardown runs only on the frame when moveTo returns false. Clearing
    	    			// bossEnemies here is safe because boss is cleared with it, and the
    	    			// boss!=null guard keeps bossEnemies[0] from being read again.
    	    			if(bossEnemies[0].moveTo(220+scrollX, 3))
    	    			{
    	    				return;
    	    			}
    	    			GameController.instance.musicPlayer.play(4);
    	    			GameController.instance.gameLogic.dialogOpen = true;
    	    			boss = null;
    	    			bossEnemyCount = 0;
    	    			bossEnemies=null;
    	    		}
    			}
    		}else if(mapIndex==6){
    			boss.setCamera(scrollX,scrollY-20);
    			if(isInputEnabled()){
    				boss.update(scrollX,busy);
    			}
    			boss.paint(graphics);
    			
    			if(overlapsRect(hitX-20,hitY-30,40,60,boss.sprite.getX()-10,boss.sprite.getY()-40,20,40) || hitTarget(boss.sprite.getX(), boss.sprite.getY()))
    			{
    				// A damaging hit also tells gameLogic through bossHit.
    				if(hitActive)
    				{
    					GameController.instance.gameLogic.bossHit = true;
    				}
    				//被击退时推动boss
    				if(boss.health>0 || !(boss.falling || boss.phase==3))
    				{
    					int direction = GameController.instance.gameLogic.player.facing;
    					// The boss is pushed only while pushX is positive. Direction 3 pushes
    					// right, up to 20 px short of the map width. Any other direction pushes
    					// left, stopping at 1856 during script steps 109 to 122 and at 20
    					// otherwise. The sampleTiles entries gate each side.
    					if(pushX>0)
    					{
    						if (direction == 3)
    						{
    							if(sampleTiles(boss.posX, boss.posY)[1]==0 && sampleTiles(boss.posX, boss.posY)[2]==0
    									&& boss.posX<Config.mapWidth-20){
    								boss.posX+=pushX;
    							}
    						}
    						else if(sampleTiles(boss.posX, boss.posY)[0]==0 && sampleTiles(boss.posX, boss.posY)[2]==0){
    							if(GameController.instance.gameLogic.dialogIndex>=109 && GameController.instance.gameLogic.dialogIndex<=122){
    								if(boss.posX>1856){
    									boss.posX-=pushX;
    								}
    	                    	}
    							else{
    		                    	if(boss.posX>20){
    		                    		boss.posX-=pushX;
    		                    	}
    	                    	}
    						}
    					}
    					if(pushY>0)
                        {
                        	boss.posY-=pushY;
                        }
    					if(GameController.instance.gameLogic.player.facing==3)
    					{
    						if(boss.facing!=2)boss.setFacing(boss.facing);
    					}else
    					{
    						if(boss.facing!=3)boss.setFacing(boss.facing);
    					}
    					boss.state = 2;
    					boss.phase = 7;
    				}
    				// Damage is added only when hitTarget has set hitActive. A plain box overlap
    				// only sets attackHit.
    				if(hitActive)
                    {
                        if(actionType==1){
                        	boss.pendingDamage=boss.pendingDamage+ player.weaponTable[player.weaponIndex][0];
                        	GameController.instance.gameLogic.addDamageNumber(boss.sprite.getX()+ 10+scrollX,boss.sprite.getY()- 60+scrollY,player.weaponTable[player.weaponIndex][0],0);
                        }
                        else{
                        	
                        	// Math.abs(Integer.MIN_VALUE) stays negative, so that one draw gives a
                        	// negative remainder and falls into the critical branch. Once
                        	// comboStep reaches 6, every hit is critical.
                        	if(comboStep < 6 && Math.abs(random.nextInt())%100 >= player.critChance){
                        		shakeStrength =2;
                        		shakeTimer = 6;
                        	}else{//暴击
                        		damageMul =2;
                        		damageKind = 1;
                        		critTimer =5;
                        		shakeStrength =4;
                        		shakeTimer = 6;
                        	}
                        	if(actionType==2){
                        		whiteFlash = 2;
                        	}
                        	boss.pendingDamage=boss.pendingDamage+ player.baseDamage*damageMul;
                        	GameController.instance.gameLogic.addDamageNumber(boss.sprite.getX()+ 10+scrollX,boss.sprite.getY()- 60+scrollY,player.baseDamage*damageMul,damageKind);
                        }
                    }
                    else
                    {
                    	attackHit =true;
                    }
    			}
    		}	
    	}
    }
    
    /**
     * Only actionType 1 can hit. It rejects x outside -40..216, which is the 176 px screen plus a
     * 40 px margin. It needs the player's sprite Y to equal y exactly, and direction 2 counts
     * targets to the player's left. A hit sets hitActive as a side effect.
     */
    private boolean hitTarget(int x, int y) //boss打击判定
    {
    	if(actionType==1)
        {
            if(x < -40 || x > 216){
            	return false;
            }
            // Facing 2 counts targets whose x is smaller than the sprite's, any other facing
            // counts larger x. Example: sprite x 80 facing right hits a target at x 120 on the
            // same y.
            if(player.facing==2){
            	if(player.sprite.getX()>x&& player.sprite.getY()==y){
            		hitActive = true;
            		return true;
            	}
            	return false;
            }
            if(player.sprite.getX()<x&& player.sprite.getY()==y){
        		hitActive = true;
        		return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Tests the attack box against a target using fixed sizes: w, h, w2 and h2 are not read, so
     * the boxes are 40×60 and 20×40. It reports nothing while no attack runs. Example: box at
     * (100, 50) and target at (120, 10): 10 + 40 = 50 is not below 50, so they touch.
     */
    private boolean overlapsRect(int x, int y, int w, int h, int x2, int y2, int w2, int h2)//检测碰撞，按固定尺寸计算
    {
        if(!busy)
        {
            return false;
        }
        if(y2 + 40 < y || y2 > y + 60 || x2 + 20 < x || x2 > x + 40)
        {
            return false;
        }
        return true;
    }
    
    /**
     * Entry point for each frame. It keeps the Graphics for the other draw methods, draws the
     * current phase, then layers on the timer, menus, dialog, stage wipe, hint message, message
     * and text boxes, and the white fade.
     */
    public final void render(Graphics graphics)
    {
        this.graphics = graphics;
        
        graphics.setFont(FontCache.font);
        switch(phase)
        {
            // Phase 0 scrolls the story text over black while the panel from gameLogic waits for
            // confirmation.
            case 0:
            	 //绘制背景图
            	this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 176, 208);
            	if(storyLines==null){//获取背景介绍文字
            		// On the first frame the text is only wrapped to 116 px lines; drawing starts
            		// on the next frame.
            		storyLines= TextWrapper.wrapText(storyTexts[storyIndex],FontCache.font,116,"~");
                    lineColors= new int[storyLines.size()][3] ;
            	}else {//将背景介绍文字，逐行显示到屏幕上
            		for(int lineIndex=0;lineIndex<storyLines.size();lineIndex++){
            			// Lines between y 81 and 148 brighten by 5 per frame up to 250, which
            			// takes 50 frames from black; lines that have moved above 80 darken again.
            			if(storyTextY+lineIndex*GameController.instance.gameLogic.lineHeight<=148 && storyTextY+lineIndex*GameController.instance.gameLogic.lineHeight>80){
            				if(lineColors[lineIndex][0]<250)
            				{
	            				lineColors[lineIndex][0]+=5;
	            				lineColors[lineIndex][1]+=5;
	            				lineColors[lineIndex][2]+=5;
            				}
            			}else if(storyTextY+lineIndex*GameController.instance.gameLogic.lineHeight<=80 && lineColors[lineIndex][0]>0){
            				lineColors[lineIndex][0]-=5;
            				lineColors[lineIndex][1]-=5;
            				lineColors[lineIndex][2]-=5;
            			}
        				this.graphics.setColor(lineColors[lineIndex][0], lineColors[lineIndex][1], lineColors[lineIndex][2]);
            			this.graphics.drawString((String)storyLines.elementAt(lineIndex),30, storyTextY+lineIndex*GameController.instance.gameLogic.lineHeight,20);
            		}
            		// storyTextY drops 1 px per frame until the whole text has scrolled off, which
            		// is past minus the line count times lineHeight.
            		if(storyTextY>-(storyLines.size()*GameController.instance.gameLogic.lineHeight)){
            			storyTextY--;
            		}else{
            			if(storyIndex==0){
            				// panelOpen false is what lets the confirm key through below.
            				panelOpen=false;
            			}
            			else if(storyIndex==1){
            				GameController.instance.switchScreen(10);
            				GameController.instance.musicPlayer.stop();
            			}
            			else if(storyIndex==2){
            				GameController.instance.switchScreen(3);
            				GameController.instance.musicPlayer.stop();
            			}
            		}
            	}
            	
            	// The panel is drawn over the text each frame; its slide finishing with panelOpen
            	// false acts as the confirm below.
            	GameController.instance.gameLogic.drawPanel(this.graphics, panelOpen,-1 , 6, -1);
                if(Config.slideDone&&!panelOpen){
                	//玩家提交
                	if(storyIndex==1){
        				GameController.instance.musicPlayer.stop();
        				GameController.instance.switchScreen(10);
        			}else if(storyIndex==2){
        				GameController.instance.gameLogic.resetState();
        				GameController.instance.musicPlayer.stop();
        				GameController.instance.switchScreen(3);
        			} else{
        				// storyLines and lineColors are cleared so phase 0 re-splits the text on its
        				// next visit. Setting storyTextY to 158 restarts the scroll.
        				storyTextY=158;
        				phase=1;
        				storyLines=null;
        				lineColors=null;
        				GameController.instance.musicPlayer.play(2);
        			}
                }
                break;
            // The first frame only loads the images; later frames draw the moon, two cloud copies
            // and the plane.
            case 1:
            	if(planeSprite==null){
                    try
                    {
                    	moonImage=Image.createImage("/game3/yueliang.png");
                    	introBackground=Image.createImage("/game3/beijing.png");
                    	planeSprite = new Sprite("/sprite/feiji.sprite", "/sprite/feiji.png");
                    }
                    catch(Exception err)
                    {
                    	err.printStackTrace();
                    }
            	}else{
            		graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 208);
                	graphics.drawImage(moonImage,88,44, 3);
                	graphics.drawImage(introBackground,120+ cloudOffset,44 - 3, 3);
                	graphics.drawImage(introBackground,120+ cloudCopyOffset,44-3, 3);
                	planeSprite.setX(88+planeX);
                	planeSprite.setY(44);
                	planeSprite.paint(graphics);
                	planeSprite.nextFrame();
                	// At progress 0 the plane flies in 2 px per frame from -120 to 0 (60 frames)
                	// and then opens the dialog. At progress 5 it flies on 4 px per frame to 156
                	// (39 frames) and starts the wipe into phase 2.
                	if(GameController.instance.gameLogic.dialogIndex==0 && planeX<0){
                		planeX+=2;
                	}
                	else if(!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex==0  && planeX==0){
                		GameController.instance.gameLogic.dialogOpen = true;
                		resetState();   		
                	}
                	else if(!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex==5  && planeX<156){
                		planeX+=4;
                	}
                	else if(planeX>=156){
                		wipeActive = true;
                		wipePhase = 0;
                	}
                	// 240 to -240 is 480 px, a multiple of 3, so the offset lands on -240 exactly
                	// before jumping back. The copy starting at 240 trails the one at 0 by 240 px.
                	if(cloudOffset>-240){
						cloudOffset-=3;
						if(cloudOffset==-240){
							cloudOffset=240;
						}
					}
                	if(cloudCopyOffset>-240){
                		cloudCopyOffset-=3;
						if(cloudCopyOffset==-240){
							cloudCopyOffset=240;
						}
					}
            	}
            	break;
       
            case 2:
            	// The tip screen shows the current percentage while each step loads more.
            	GameController.instance.gameLogic.drawTipScreen(this.graphics, loadProgress);
           	 	try
                {
            		 if(loadProgress<100){
	                 	loadProgress+=2;
                    }
                    // The cases match only exact values. loadProgress starts at 0 and rises by 2, so
                    // 30, 40, 50, 60 and 70 are each hit exactly once.
                    switch(loadProgress)
                    {
                    case 30:
                    	if(mapIndex==0 || mapIndex==4){
                    		// Each tile set array is one longer than its image count; slot 0 stays
                    		// null.
                    		tileImages=new Image[72];
                    		for(int i=1;i<tileImages.length;i++)
            				{
                                tileImages[i]=Image.createImage("/guanka1/guanka_"+i+".png");
            				}
                    	}else if(mapIndex==1||mapIndex==6)
                    	{
                    		tileImages=new Image[37];
                    		for(int i=1;i<tileImages.length;i++)
            				{
                                tileImages[i]=Image.createImage("/guanka2/guanka_"+i+".png");
            				}
                    		railImage = Image.createImage("/guanka2/guidao.png");
                    		carSprite = new Sprite("/sprite/motuoche.sprite", "/sprite/motuoche.png");
                    	}else if(mapIndex==2||mapIndex==3)
                    	{
                    		tileImages=new Image[41];
                    		for(int i=1;i<tileImages.length;i++)
            				{
                                tileImages[i]=Image.createImage("/guanka3/guanka_"+i+".png");
            				}
                    		if(mapIndex==2){
                    			// Maps 2 and 5 start their car 288 px (9 tiles) and 384 px (12
                    			// tiles) above its tile.
                    			elevatorOffset=-288;
                    		}
                    	}else if(mapIndex==5||mapIndex==7 )
                    	{
                    		tileImages=new Image[19];
                    		for(int i=1;i<tileImages.length;i++)
            				{
                                tileImages[i]=Image.createImage("/guanka4/guanka_"+i+".png");
            				}
                    		if(mapIndex==5){
                    			elevatorOffset=-384;
                    		}
                    	}
                        break;
                    case 40:
                    	if(mapIndex==0 && sectionIndex==0){
                    		bannerImage = Image.createImage("/game3/guankou.png");
                    		gateImage = Image.createImage("/game3/men0.png");
                    		gateRightImage = Image.createImage("/game3/men1.png");
                    	}
                    	switchSprite = new Sprite("/sprite/menjiguan.sprite", "/sprite/menjiguan.png");
                    	arrowSprite = new Sprite("/sprite/jiantou.sprite", "/sprite/jiantou.png");
                        break;
                    case 50:
                    	markSprite = new Sprite("/sprite/daohang5.sprite","/sprite/daohang5.png");
                    	hintUp = Image.createImage("/app/daohang2.png");
                    	hintLeft = Image.createImage("/app/daohang4.png");
                    	hintRight = Image.createImage("/app/daohang6.png");
                    	colonImage = Image.createImage("/game3/dashuzi/maohao.png");
                    	shortcutImage = Image.createImage("/app/kuaijie.png");
                        break;
                    case 60:
                    	if(trailImages == null)
                    	{
                    	   trailImages = new Image[2];
                    	   trailImages[0] = Image.createImage("/skill/huanying2.png");
                   		   trailImages[1] = Image.createImage("/skill/huanying4.png");
                    	}
                
                    	break;
                    case 70:
                    	loadMap();
                        break;
                    }
                    
                     
                }
                catch(Exception err)
                {
                	// A failed load prints a message and loading keeps counting toward 100.
                	System.out.println("game3 lodaImage Err!");
                }
            	break;
            case 3:
            	// During a section change nothing is drawn; once the closing wipe is done, loadMap
            	// builds the next section and starts the opening wipe.
            	if(changingSection)
            	{
            		if(!wipeActive){
            			loadMap();
            		}
            	}
            	else
            	{
            		drawScene();
            	}
            	break;
            
        }
        
        // The timer is drawn at y 60 here unless the puzzle is open, which draws it at y 24
        // itself.
        if(!dialogOpen)
        {
        	drawTimer(60);
        }
        
        // While the menu is up, the radial menu or the chosen panel is drawn, and the panel offset
        // slides by 20 per frame.
        if(menuOpen==1)
        {
        	if(!paused)
        	{
        		GameController.instance.gameLogic.drawRadialMenu(this.graphics);
        	}
        	else
        	{
            	switch (menuPage)
    			{
    			case 1:
    			    if(player.actions.size() == 0){
    			    	GameController.instance.gameLogic.paintTaskDetail(this.graphics,1,Integer.toString(0),menuOffset, menuShown,40,0,0,-1,3);
    			    }else{
    			    	GameController.instance.gameLogic.paintTaskDetail(this.graphics,1,Integer.toString(0),menuOffset,menuShown,40,((Action)player.actions.elementAt(0)).id,player.actions.size(),-1,3);
    			    }
    				// The panel slides in steps of 20 between 0 and 60. menuShown slides it in toward
    				// 0. Otherwise it slides out to 60 and then clears paused, so the next frames draw
    				// drawRadialMenu instead.
    				if(menuShown){
    	        		if(menuOffset>0){
    	        			menuOffset-=20;
    	        		}
    	        	}else{
    	        		if(menuOffset<60){
    	        			menuOffset+=20;
    	        		}else{
    	        			paused = false;
    	        		}
    	        	}
    				break;
    			case 2:
    				GameController.instance.gameLogic.drawCharacterPanel(this.graphics,menuOffset,menuShown);
    				if(menuShown){
    	        		if(menuOffset>0){
    	        			menuOffset-=20;
    	        		}
    	        	}else{
    	        		if(menuOffset<60){
    	        			menuOffset+=20;
    	        		}else{
    	        			paused = false;
    	        		}
    	        	}
    				break;
    			case 4:
    				GameController.instance.gameLogic.drawSkillPanel(this.graphics, menuOffset,menuShown);
    				if(menuShown){
    	        		if(menuOffset>0){
    	        			menuOffset-=20;
    	        		}
    	        	}else{
    	        		if(menuOffset<60){
    	        			menuOffset+=20;
    	        		}else{
    	        			paused = false;
    	        		}
    	        	}
    				break;
    			case 6:
    				GameController.instance.gameLogic.drawBag(this.graphics, 1,menuShown);
    				if(menuShown){
    	        		if(menuOffset>0){
    	        			menuOffset-=20;
    	        		}
    	        	}else{
    	        		if(menuOffset<60){
    	        			menuOffset+=20;
    	        		}else{
    	        			paused = false;
    	        		}
    	        	}
    			 break;
    			}
        	}
        	
        	if(Config.slideDone&&!GameController.instance.gameLogic.radialMenuOpen){
        		menuOpen=0;
        	}
        }else if(phase==3&&!dialogOpen&&(mapIndex>0||sectionIndex>0))
        {
        	// Anchor 40 is RIGHT|BOTTOM, so the shortcut image sits in the bottom-right corner.
        	this.graphics.drawImage(shortcutImage,176,208,40);
        }
        if(GameController.instance.gameLogic.dialogOpen)
        {
        	// While a script runs, the action for stanceOffset is dispatched every frame, and the
        	// pending action code and state are cleared.
        	dispatchAction(stanceOffset);
        	moveState =0;
        	heldMove  =0;
        	GameController.instance.gameLogic.paintDialog(this.graphics);
        }else{
        	GameController.instance.gameLogic.messages = null;
        }
        // The wipe is drawn after the dialog so it covers the whole screen.
        updateStageTransition();
        if(hintIndex>=0)
        {
            GameController.instance.gameLogic.message = hintTexts[hintIndex];
        }
        // The hint index is dropped once neither messageShown nor hintShown is set, so an old index is
        // not applied again.
        if(!GameController.instance.gameLogic.messageShown && !GameController.instance.gameLogic.hintShown)
        {
            hintIndex = -1;
        }
        
        GameController.instance.gameLogic.drawMessageBox(this.graphics);
        GameController.instance.gameLogic.drawTextBox(this.graphics);
        
        // critTimer counts down one per frame. A critical hit sets it to 5.
        if(this.critTimer > 0)
        {
           this.critTimer--;
            
        }
        if(fading)
		{
			this.graphics.setColor(0xffffff);
			// The band is 2 × fadeWidth wide around x 88; at 108 it is 216 px, wider than the
			// screen. At 4 px per frame it takes 27 frames each way.
			this.graphics.fillRect(88-fadeWidth, 0, fadeWidth<<1, 208);
			if(fadePhase==0)
			{
				if(fadeWidth<108)
				{
					fadeWidth+=4;
				}
				else
				{
					fadePhase = 1;
					// At full width, hidden behind the white, the final boss wakes in state 1,
					// phase 2.
					finalBoss.active = true;
					finalBoss.state = 1;
					finalBoss.phase = 2;
				}					
			}
			else if(fadePhase==1)
			{
				if(fadeWidth>0)
				{
					fadeWidth-=4;
					if(fadeWidth<=0)
					{
						GameController.instance.gameLogic.dialogOpen = true;
						fading = false;
					}
				}
			}
		}
    }
      

    /**
     * Stops the music when the screen is hidden.
     */
    public final void onHide()
    {
        GameController.instance.musicPlayer.stop();
    }
    
    /**
     * Returns the terrainMap code at a world pixel, or 0 (open) outside the map. Columns are
     * bounded by row 0, so all rows are taken to be equally long.
     */
    private byte terrainAt(int x, int y)
    {
        byte tile = 0;
        int row = y / 32;//计算行（每行32像素）
        int col = x / 32;//计算列（每列32像素）
        if(row >= 0 && row < terrainMap.length && col >= 0 && col < terrainMap[0].length)
        {
            tile = terrainMap[row][col];//读取该位置的tile值
        }
        return tile;
    }
    
    /**
     * Example: a hero at world (100, 300) stands in row 9, column 3; the head probe at y 256 and
     * the side probes at y 276 read row 8, columns 3, 2 and 3, and the upper probes at y 236 read
     * row 7.
     */
    private void updateTiles()
    {
      byte tile = 0;
      // Player map position plus scroll gives world pixels, at 32 px per tile. eventTile reads
      // eventMap, and every other probe reads terrainMap through terrainAt.
      int row = (scrollY+player.screenY) / 32;
      int col = (scrollX+player.screenX) / 32;
      if(row >= 0 && row < eventMap.length && col >= 0 && col < eventMap[0].length)
      {
          tile = eventMap[row][col];
      }
      eventTile = tile;
      groundTile = terrainAt(scrollX+player.screenX, scrollY+player.screenY);
      blockedAbove = terrainAt(scrollX+player.screenX, scrollY+player.screenY - 44);//判断头顶是否有障碍
      blockedLeft = terrainAt(scrollX+player.screenX - 8, scrollY+player.screenY - 24);//判断左侧是否有障碍
      blockedRight = terrainAt(scrollX+player.screenX + 8, scrollY+player.screenY - 24);//判断右侧是否有障碍
      blockedUpperLeft = terrainAt(scrollX+player.screenX - 8, scrollY+player.screenY - 64);//判断左侧高处是否有障碍
      blockedUpperRight = terrainAt(scrollX+player.screenX + 8, scrollY+player.screenY - 64);//判断右侧高处是否有障碍
    }


    /**
     * Runs one frame of the screen wipe that plays while wipeActive is set. The stripes start
     * every 16 px, so stripeWidth 16 gives 176 / 16 = 11 stripes that cover the screen exactly.
     * wipeWidth grows by one per frame until it reaches stripeWidth, and then the branch acts
     * on the new state.
     */
    private void updateStageTransition() {
        if (!wipeActive) {
            return;
        }
        graphics.setColor(0);
        // screen wipe: stripes close in while wipePhase is 0 and open out while it is 1
        if (wipePhase == 0) {
            // The shift places stripes at i × 16, so stripeWidth has to stay 16 for them to line
            // up.
            int blocks = 176 / stripeWidth;
            for (int i = 0; i < blocks; i++) {
                graphics.fillRect(i << 4, 0, wipeWidth, 208);
            }
            if (wipeWidth < stripeWidth) {
                wipeWidth++;
                return;
            }
            wipeActive = false;
            wipeWidth = 0;
            wipePhase = 0;
            // After a full close with the player dead, phase 3 below stage 45 restores a
            // checkpoint from entryPoints. It then sets wipePhase 1 so that the next frames open the
            // wipe onto the restored scene. Any other death leaves the screen closed.
            if (player.health <= 0) {
                if (phase == 3 && GameController.instance.gameLogic.dialogIndex < 45) {
                    GameController.instance.gameLogic.skipIntro = false;
                    player.screenX = entryPoints[mapIndex][sectionIndex][0];
                    player.screenY = entryPoints[mapIndex][sectionIndex][1];
                    scrollX = entryPoints[mapIndex][sectionIndex][2];
                    scrollY = entryPoints[mapIndex][sectionIndex][3];
                    bgOffsetY = scrollY;
                    wipeActive = true;
                    wipePhase = 1;
                    // Stage 44 resets the timer to 00:59:00 and sets timerOn so drawTimer shows
                    // it. It keeps the player's level and money, unlike the full reset below.
                    if (GameController.instance.gameLogic.dialogIndex == 44) {
                        timerMinutes = 0;
                        timerSeconds = 59;
                        elevatorOffset = -224;
                        timerOn = true;
                        scrollX = savedScrollX;
                        scrollY = savedScrollY;
                        player.screenX = savedPlayerX;
                        player.screenY = savedPlayerY;
                        dispatchAction(0);
                        player.health = player.maxHp;
                        player.energy = player.maxEnergy;
                        return;
                    }
                    // Monsters respawn at originX, their creation x, not at their placed map
                    // position.
                    for (int i = 0; i < airParticleCount; i++) {
                        airParticles[i].dead = 0;
                        airParticles[i].posX = airParticles[i].originX;
                    }
                    GameController.instance.gameLogic.enemiesKilled = 0;
                    elevatorOffset = 0;
                    player.exp = 0;
                    player.gold = 500;
                    player.maxHp = 100;
                    player.maxEnergy = 100;
                    player.health = player.maxHp;
                    player.energy = player.maxEnergy;
                    player.level = 1;
                    return;
                }
                return;
            }
            // A wipe closing over the phase-1 intro moves on to loading in phase 2 and frees the
            // intro images.
            if (phase == 1) {
                phase = 2;
                planeSprite = null;
                moonImage = null;
                introBackground = null;
                GameController.instance.musicPlayer.stop();
                return;
            }
            if (evacuating) {
                GameController.instance.musicPlayer.stop();
                GameController.instance.switchScreen(10);
                return;
            }
            if (mapIndex == 0 && GameController.instance.gameLogic.dialogIndex > 100) {
                GameController.instance.musicPlayer.stop();
                GameController.instance.switchScreen(10);
                return;
            }
            if (mapIndex == 0 && GameController.instance.gameLogic.dialogIndex == 44) {
                phase = 0;
                storyIndex = 1;
                timerOn = false;
                panelOpen = true;
                resetTimer();
                GameController.instance.musicPlayer.play(1);
                return;
            }
            // These map exits go to screen 8 once the wipe has closed.
            if ((mapIndex == 1 && GameController.instance.gameLogic.dialogIndex > 126)
                    || mapIndex == 2 || mapIndex == 3
                    || mapIndex == 4 || mapIndex == 5
                    || mapIndex == 6 || mapIndex == 12) {
                GameController.instance.musicPlayer.stop();
                GameController.instance.switchScreen(8);
                return;
            }
            return;
        }
        // Opening half of the wipe: each stripe shrinks from the left until wipeWidth equals
        // stripeWidth. Then chapters 3 to 6 open their first conversation (lines 145, 182, 195, 230)
        // unless one is already open.
        if (wipePhase == 1) {
            int blocks = 176 / stripeWidth;
            for (int i = 0; i < blocks; i++) {
                graphics.fillRect((i << 4) + wipeWidth, 0, stripeWidth - wipeWidth, 208);
            }
            if (wipeWidth < stripeWidth) {
                wipeWidth++;
                return;
            }
            wipeActive = false;
            wipeWidth = 0;
            wipePhase = 0;
            if (mapIndex == 2 && !GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 145) {
                GameController.instance.gameLogic.dialogOpen = true;
            }
            if (mapIndex == 3 && !GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 182) {
                GameController.instance.gameLogic.dialogOpen = true;
            }
            if (mapIndex == 4 && !GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 195) {
                GameController.instance.gameLogic.dialogOpen = true;
                if (bossEnemies != null) {
                    bossEnemies[0].active = false;
                }
            }
            if (mapIndex == 5 && !GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 230) {
                GameController.instance.gameLogic.dialogOpen = true;
            }
        }
    }

    /**
     * Evacuation: the plane flies in from the left and lines up with the hero, and reaching the
     * hero's height starts the exit wipe.
     */
    private void updatePlane() {
        if (!evacuating) {
            return;
        }
        // The sprite is loaded on first use. If loading throws, planeSprite stays null and the
        // load is tried again next frame. Starting planeX at -120 puts the plane at x = -82,
        // off the left edge.
        if (planeSprite == null) {
            try {
                planeSprite = new Sprite("/sprite/feiji.sprite", "/sprite/feiji.png");
                planeX = -120;
            } catch (Exception e) {
            }
            return;
        }
        planeSprite.setX(38 + planeX);
        planeSprite.setY(100 + planeY);
        planeSprite.paint(graphics);
        planeSprite.nextFrame();
        // The plane flies right 2 px per frame until its x reaches the hero's, then moves 2 px per
        // frame toward 10 px above the hero. Example: a hero at screen y 144 with planeY 0 needs
        // 17 frames (100 + 34 = 134).
        if (38 + planeX < player.screenX) {
            planeX += 2;
            return;
        }
        if (leavingMap) {
            return;
        }
        if (100 + planeY < player.screenY - 10) {
            planeY += 2;
            if (100 + planeY >= player.screenY - 10) {
                leavingMap = true;
                wipeActive = true;
                wipePhase = 0;
            }
            return;
        }
        if (100 + planeY > player.screenY - 10) {
            planeY -= 2;
            if (100 + planeY <= player.screenY - 10) {
                leavingMap = true;
                wipeActive = true;
                wipePhase = 0;
            }
        }
    }

    /**
     * Draws three two-digit fields, each with a leading zero below 10, then counts down unless an
     * effect is playing or paused is set. timerFrames drops by 3 from 60, so one step of timerSeconds takes
     * about 20 frames. Each time timerSeconds wraps, timerMinutes goes down by one.
     */
    private void drawTimer(int y) {
        if (!timerOn) {
            return;
        }
        // Fields are drawn right to left at x 148, 102 and 54, each with a leading 0 placed 16 or
        // 12 px to its left when below 10.
        GameController.instance.gameLogic.drawBigNumber(graphics, 148, y, timerFrames);
        if (timerFrames < 10) {
            GameController.instance.gameLogic.drawBigNumber(graphics, 132, y, 0);
        }
        GameController.instance.gameLogic.drawBigNumber(graphics, 102, y, timerSeconds);
        if (timerSeconds < 10) {
            GameController.instance.gameLogic.drawBigNumber(graphics, 86, y, 0);
        }
        GameController.instance.gameLogic.drawBigNumber(graphics, 54, y, timerMinutes);
        if (timerMinutes < 10) {
            GameController.instance.gameLogic.drawBigNumber(graphics, 42, y, 0);
        }
        graphics.drawImage(colonImage, 59, y + 1, 20);
        graphics.drawImage(colonImage, 105, y + 1, 20);
        if (GameController.instance.gameLogic.radialMenuOpen || paused) {
            return;
        }
        if (timerFrames > 2) {
            timerFrames -= 3;
        } else if (timerSeconds > 0) {
            timerSeconds--;
            timerFrames = 60;
        } else if (timerMinutes > 0) {
            timerMinutes--;
            timerSeconds = 60;
        } else {
            timerSeconds = 30;
            timerFrames = 0;
        }
    }

    /**
     * Puts the countdown back to 00:59:00 and also drops the gate to closed.
     */
    private void resetTimer() {
        gateLift = 0;
        timerMinutes = 0;
        timerSeconds = 59;
        timerFrames = 0;
    }

    /**
     * One-shot builder: a count of 0 or less becomes -1 so loadMap skips placing this kind;
     * otherwise it allocates the array, loads the sprite once, copies it for the rest and resets
     * the count to 0 for placement. Start x grows 20 px per level above 1, for example 240 at
     * level 3, and is kept in originX for respawns.
     */
    private void createAirParticles() {
        if (airParticleCount <= 0) {
            airParticleCount = -1;
            return;
        }
        airParticles = new AirParticle[airParticleCount];
        airParticles[0] = new AirParticle();
        airParticles[0].sprite = new Sprite("/sprite/kongbufenzi.sprite", "/sprite/kongbufenzi.png");
        airParticles[0].facing = 2;
        airParticles[0].posX = 200 + (player.level - 1) * 20;
        airParticles[0].originX = 200 + (player.level - 1) * 20;
        for (int i = 1; i < airParticleCount; i++) {
            airParticles[i] = new AirParticle();
            airParticles[i].sprite = new Sprite(airParticles[0].sprite);
            airParticles[i].facing = 2;
            airParticles[i].posX = 200 + (player.level - 1) * 20;
            airParticles[i].originX = 200 + (player.level - 1) * 20;
        }
        airParticleCount = 0;
    }

    /**
     * Same builder for bombers, each with its own looping explosion sprite; start x is 500 plus 30
     * per level above 1.
     */
    private void createBombEnemies() {
        if (bombEnemyCount <= 0) {
            bombEnemyCount = -1;
            return;
        }
        bombers = new Bomber[bombEnemyCount];
        bombers[0] = new Bomber();
        bombers[0].sprite = new Sprite("/sprite/baopozhe.sprite", "/sprite/baopozhe.png");
        bombers[0].facing = 2;
        bombers[0].deathSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
        bombers[0].deathSprite.setLooping(true);
        bombers[0].posX = 500 + (player.level - 1) * 30;
        bombers[0].originX = 500 + (player.level - 1) * 30;
        for (int i = 1; i < bombEnemyCount; i++) {
            bombers[i] = new Bomber();
            bombers[i].sprite = new Sprite(bombers[0].sprite);
            bombers[i].facing = 2;
            bombers[i].deathSprite = new Sprite(bombers[0].deathSprite);
            bombers[i].deathSprite.setLooping(true);
            bombers[i].posX = 500 + (player.level - 1) * 30;
            bombers[i].originX = 500 + (player.level - 1) * 30;
        }
        bombEnemyCount = 0;
    }

    /**
     * Same builder for missiles; start x is 200 plus 10 per level above 1.
     */
    private void createHomingMissiles() {
        if (missileCount <= 0) {
            missileCount = -1;
            return;
        }
        missiles = new ChaseLevel[missileCount];
        missiles[0] = new ChaseLevel();
        missiles[0].sprite = new Sprite("/sprite/zhuizongqi.sprite", "/sprite/zhuizongqi.png");
        missiles[0].deathSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
        missiles[0].deathSprite.setLooping(true);
        missiles[0].posX = 200 + (player.level - 1) * 10;
        missiles[0].originX = 200 + (player.level - 1) * 10;
        missiles[0].facing = 2;
        for (int i = 1; i < missileCount; i++) {
            missiles[i] = new ChaseLevel();
            missiles[i].sprite = new Sprite(missiles[0].sprite);
            missiles[i].facing = 2;
            missiles[i].deathSprite = new Sprite(missiles[0].deathSprite);
            missiles[i].deathSprite.setLooping(true);
            missiles[i].posX = 200 + (player.level - 1) * 10;
            missiles[i].originX = 200 + (player.level - 1) * 10;
        }
        missileCount = 0;
    }

    /**
     * Same builder for clones; start x is 800 plus 40 per level above 1.
     */
    private void createCloneEnemies() {
        if (cloneEnemyCount <= 0) {
            cloneEnemyCount = -1;
            return;
        }
        cloneEnemies = new MonsterSprite[cloneEnemyCount];
        cloneEnemies[0] = new MonsterSprite();
        cloneEnemies[0].sprite = new Sprite("/sprite/fuzhiren.sprite", "/sprite/fuzhiren.png");
        cloneEnemies[0].posX = 800 + (player.level - 1) * 40;
        cloneEnemies[0].originX = 800 + (player.level - 1) * 40;
        cloneEnemies[0].facing = 2;
        for (int i = 1; i < cloneEnemyCount; i++) {
            cloneEnemies[i] = new MonsterSprite();
            cloneEnemies[i].sprite = new Sprite(cloneEnemies[0].sprite);
            cloneEnemies[i].facing = 2;
            cloneEnemies[i].posX = 800 + (player.level - 1) * 40;
            cloneEnemies[i].originX = 800 + (player.level - 1) * 40;
        }
        cloneEnemyCount = 0;
    }

    /**
     * Same builder for mutants, which face 3 and start at 1200 plus 50 per level above 1;
     * applyFacing runs after each facing is set.
     */
    private void createMutantEnemies() {
        if (mutantCount <= 0) {
            mutantCount = -1;
            return;
        }
        mutants = new Flyer[mutantCount];
        mutants[0] = new Flyer();
        mutants[0].sprite = new Sprite("/sprite/tubianzhe.sprite", "/sprite/tubianzhe.png");
        mutants[0].facing = 3;
        mutants[0].posX = 1200 + (player.level - 1) * 50;
        mutants[0].originX = 1200 + (player.level - 1) * 50;
        mutants[0].applyFacing();
        for (int i = 1; i < mutantCount; i++) {
            mutants[i] = new Flyer();
            mutants[i].sprite = new Sprite(mutants[0].sprite);
            mutants[i].facing = 3;
            mutants[i].posX = 1200 + (player.level - 1) * 50;
            mutants[i].originX = 1200 + (player.level - 1) * 50;
            mutants[i].applyFacing();
        }
        mutantCount = 0;
    }

    /**
     * Same one-shot rule. At mapIndex 4 the first boss starts in phase 2 and inactive.
     * chargeSprite is replaced whenever at least one boss is created.
     */
    private void createBossEnemies() {
        if (bossEnemyCount <= 0) {
            bossEnemyCount = -1;
            return;
        }
        bossEnemies = new BossEnemy[bossEnemyCount];
        bossEnemies[0] = new BossEnemy();
        bossEnemies[0].sprite = new Sprite("/sprite/boss1.sprite", "/sprite/boss1.png");
        bossEnemies[0].facing = 2;
        if (mapIndex == 4) {
            bossEnemies[0].setFacing(2);
            bossEnemies[0].active = false;
        }
        // A new charge sprite is given to gameLogic whenever bosses are built.
        GameController.instance.gameLogic.chargeSprite = new Sprite("/skill/chongjibo.sprite", "/skill/chongjibo.png");
        for (int i = 1; i < bossEnemyCount; i++) {
            bossEnemies[i] = new BossEnemy();
            bossEnemies[i].sprite = new Sprite(bossEnemies[0].sprite);
            bossEnemies[i].facing = 2;
        }
        bossEnemyCount = 0;
    }

    /**
     * Runs only while frontTurretCount is positive and the turret is in state 0. Aiming is limited to
     * stages above 113 other than 116, before the stage event and while input is enabled.
     */
    private void updateFrontTurret() {
        // After loadMap frontTurretCount holds the number of placed turrets, or -1 when the map
        // has none.
        if (frontTurretCount <= 0 || frontTurret.dead != 0) {
            return;
        }
        frontTurret.setCamera(scrollX, scrollY - 20);
        if (!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex > 113 && GameController.instance.gameLogic.dialogIndex != 116 && isInputEnabled()) {
            frontTurret.update(scrollX, scrollY, busy);
        }
        frontTurret.paint(graphics);
        if (overlapsRect(hitX - 20, hitY - 30, 40, 60,
                frontTurret.sprite.getX() - 10, frontTurret.sprite.getY() - 40, 20, 40)
                || hitTarget(frontTurret.sprite.getX(), frontTurret.sprite.getY())) {
            // The turret gets activate instead of onHit, so it is not pushed.
            frontTurret.activate(hitActive, actionType);
            if (hitActive) {
                // actionType 1 deals the weapon's table damage as bullet type 0. Other attacks are
                // a normal hit only when comboStep is below 6 and the roll is at least
                // critChance. Otherwise they are a critical hit: damage x2, bullet type 1.
                if (actionType == 1) {
                    frontTurret.pendingDamage += player.weaponTable[player.weaponIndex][0];
                    GameController.instance.gameLogic.addDamageNumber(frontTurret.sprite.getX() + 10 + scrollX, frontTurret.sprite.getY() - 60 + scrollY, player.weaponTable[player.weaponIndex][0], 0);
                    return;
                }
                if (comboStep < 6 && Math.abs(random.nextInt()) % 100 >= player.critChance) {
                    shakeStrength = 2;
                    shakeTimer = 6;
                } else {
                    damageMul = 2;
                    damageKind = 1;
                    critTimer = 5;
                    shakeStrength = 4;
                    shakeTimer = 6;
                }
                if (actionType == 2) {
                    whiteFlash = 2;
                }
                frontTurret.pendingDamage += player.baseDamage * damageMul;
                GameController.instance.gameLogic.addDamageNumber(frontTurret.sprite.getX() + 10 + scrollX, frontTurret.sprite.getY() - 60 + scrollY, player.baseDamage * damageMul, damageKind);
                return;
            }
            attackHit = true;
        }
    }

    /**
     * Same flow as updateFrontTurret, but aim takes no y offset, and onHit also receives pushX
     * and pushY.
     */
    private void updateFinalBoss() {
        if (finalBossCount <= 0 || finalBoss.dead != 0) {
            return;
        }
        finalBoss.setCamera(scrollX, scrollY - 20);
        if (!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex > 113 && GameController.instance.gameLogic.dialogIndex != 116 && isInputEnabled()) {
            finalBoss.update(scrollX, busy);
        }
        finalBoss.paint(graphics);
        if (overlapsRect(hitX - 20, hitY - 30, 40, 60,
                finalBoss.sprite.getX() - 10, finalBoss.sprite.getY() - 40, 20, 40)
                || hitTarget(finalBoss.sprite.getX(), finalBoss.sprite.getY())) {
            finalBoss.onHit(pushX, pushY, hitActive, actionType);
            if (hitActive) {
                if (actionType == 1) {
                    finalBoss.pendingDamage += player.weaponTable[player.weaponIndex][0];
                    GameController.instance.gameLogic.addDamageNumber(finalBoss.sprite.getX() + 10 + scrollX, finalBoss.sprite.getY() - 60 + scrollY, player.weaponTable[player.weaponIndex][0], 0);
                    return;
                }
                if (comboStep < 6 && Math.abs(random.nextInt()) % 100 >= player.critChance) {
                    shakeStrength = 2;
                    shakeTimer = 6;
                } else {
                    damageMul = 2;
                    damageKind = 1;
                    critTimer = 5;
                    shakeStrength = 4;
                    shakeTimer = 6;
                }
                if (actionType == 2) {
                    whiteFlash = 2;
                }
                finalBoss.pendingDamage += player.baseDamage * damageMul;
                GameController.instance.gameLogic.addDamageNumber(finalBoss.sprite.getX() + 10 + scrollX, finalBoss.sprite.getY() - 60 + scrollY, player.baseDamage * damageMul, damageKind);
                return;
            }
            attackHit = true;
        }
    }

    /**
     * Runs the AimBoss: after its death it waits to finish the stage-234 task; while alive it
     * applies queued damage, draws, resolves hits and opens the stage-233 dialog when the hero
     * comes close.
     */
    private void updateAimBoss() {
        if (aimBossCount <= 0) {
            return;
        }
        // Once this boss is down, stage 234 opens the conversation as soon as the player sprite is
        // at status 0 and marks the task done; the open conversation keeps this from repeating.
        if (aimBoss.dead != 0) {
            if (player.sprite.getAction() == 0 && !GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 234) {
                handleKeyPress(1000);
                GameController.instance.gameLogic.dialogOpen = true;
                player.completeTask();
                showFlash = true;
            }
            return;
        }
        aimBoss.setCamera(scrollX, scrollY - 20);
        if (!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex > 113 && GameController.instance.gameLogic.dialogIndex != 116 && isInputEnabled()) {
            // work off the accumulated charge in steps of at most 40
            AimBoss boss = aimBoss;
            // Example: 100 queued is applied as 40, 40 and 20 over three ticks. Damage that would
            // kill is applied at once, leaving health 0.
            if (boss.pendingDamage > 0) {
                if (boss.health > 0 && boss.health - boss.pendingDamage <= 0) {
                    boss.pendingDamage = 0;
                    boss.health = 0;
                }
                if (boss.pendingDamage < 20) {
                    boss.health -= boss.pendingDamage;
                    boss.pendingDamage = 0;
                } else if (boss.pendingDamage > 40) {
                    boss.pendingDamage -= 40;
                    boss.health -= 40;
                } else {
                    boss.pendingDamage -= 20;
                    boss.health -= 20;
                }
            }
        }
        aimBoss.paint(graphics);
        if (overlapsRect(hitX - 20, hitY - 30, 40, 60,
                aimBoss.sprite.getX() - 10, aimBoss.sprite.getY() - 40, 20, 40)
                || hitTarget(aimBoss.sprite.getX(), aimBoss.sprite.getY())) {
            aimBoss.activate(hitActive, actionType);
            if (hitActive) {
                if (actionType == 1) {
                    aimBoss.pendingDamage += player.weaponTable[player.weaponIndex][0];
                    GameController.instance.gameLogic.addDamageNumber(aimBoss.sprite.getX() + 10 + scrollX, aimBoss.sprite.getY() - 60 + scrollY, player.weaponTable[player.weaponIndex][0], 0);
                } else {
                    if (comboStep < 6 && Math.abs(random.nextInt()) % 100 >= player.critChance) {
                        shakeStrength = 2;
                        shakeTimer = 6;
                    } else {
                        damageMul = 2;
                        damageKind = 1;
                        critTimer = 5;
                        shakeStrength = 4;
                        shakeTimer = 6;
                    }
                    if (actionType == 2) {
                        whiteFlash = 2;
                    }
                    aimBoss.pendingDamage += player.baseDamage * damageMul;
                    GameController.instance.gameLogic.addDamageNumber(aimBoss.sprite.getX() + 10 + scrollX, aimBoss.sprite.getY() - 60 + scrollY, player.baseDamage * damageMul, damageKind);
                }
            } else {
                attackHit = true;
            }
        }
        // Any hero x up to 80 px right of the boss on the same row counts as close.
        if (player.sprite.getX() <= aimBoss.sprite.getX() + 80 && player.sprite.getY() == aimBoss.sprite.getY()
                && !GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 233) {
            handleKeyPress(1000);
            GameController.instance.gameLogic.dialogOpen = true;
        }
    }

	
	/**
	 * Loads the current section: it reads the layers from
	 * /map/map<mapIndex+1>_<sectionIndex+1>_<k>.map, scans eventMap once to count spawns and note
	 * special tiles, places the hero and camera, builds each enemy kind and scans again to place
	 * them. Any exception is printed and leaves whatever was loaded so far.
	 */
	private void loadMap() {
		try {
			// The training map has only terrain and events; its three drawing layers are empty
			// arrays, and drawScene draws images instead.
			if (mapIndex == 12) {
				terrainMap    = loadMapData("/map/map" + (mapIndex + 1) + "_" + (sectionIndex + 1) + "_5.map");
				eventMap     = loadMapData("/map/map" + (mapIndex + 1) + "_" + (sectionIndex + 1) + "_6.map");
				baseTiles     = new byte[terrainMap.length][terrainMap[0].length];
				floorMap     = new byte[terrainMap.length][terrainMap[0].length];
				topTiles     = new byte[terrainMap.length][terrainMap[0].length];
				backdropImage      = Image.createImage("/xunlianchang.png");
				bgImage      = Image.createImage("/dby/beijing2.png");
				buildingImage      = Image.createImage("/dby/guizi.png");

				bgOffsetX    = 0;
				bgCopyX = 176;
				scrollX      = 0;
				scrollY      = 112;
				bgOffsetY     = scrollY;
				player.screenX     = 32;
				player.screenY    = 144;
				Config.mapWidth     = baseTiles[0].length << 5;
				return;
			}

			airParticleCount = 0;
			bombEnemyCount = 0;
			ammoReserve = 0;
			missileCount = 0;
			cloneEnemyCount = 0;
			mutantCount = 0;
			bossEnemyCount = 0;
			qigongBossCount = 0;
			frontTurretCount = 0;
			finalBossCount = 0;
			resetTimer();

			// Example: map 0, section 0 reads map1_1_1.map for the base layer.
			baseTiles     = loadMapData("/map/map" + (mapIndex + 1) + "_" + (sectionIndex + 1) + "_1.map");
			
			floorMap     = loadMapData("/map/map" + (mapIndex + 1) + "_" + (sectionIndex + 1) + "_2.map");
			
			topTiles     = loadMapData("/map/map" + (mapIndex + 1) + "_" + (sectionIndex + 1) + "_3.map");

			terrainMap    = loadMapData("/map/map" + (mapIndex + 1) + "_" + (sectionIndex + 1) + "_5.map");

			eventMap     = loadMapData("/map/map" + (mapIndex + 1) + "_" + (sectionIndex + 1) + "_6.map");

			Config.mapWidth = baseTiles[0].length << 5;

			// switchIndex counts code-31 tiles into switchPos.
			int switchIndex = 0;
			gateSwitchPos      = new int[2];
			gatePos      = new int[2];
			elevatorPos     = new int[2];
			switchPos     = new int[2][2];
			// 统计各类地块并记录特殊地块坐标
			for (int row = 0; row < eventMap.length; row++) {
				for (int col = 0; col < eventMap[0].length; col++) {
					if (eventMap[row][col] == 30) {
						elevatorPos[0] = col << 5;
						elevatorPos[1] = row << 5;
						// A new elevator sprite is created for each code-30 tile, so the last one
						// found is kept.
						elevatorSprite = new Sprite("/sprite/dianti.sprite", "/sprite/dianti.png");
					}
					if (eventMap[row][col] == 31) {
						// switchPos has two slots, so a map may hold at most two code-31 tiles.
						switchPos[switchIndex][0] = col << 5;
						switchPos[switchIndex][1] = row << 5;
						switchIndex++;
					}
					// The bomb appears only when the first action is past id 12 in this chapter,
					// or is id 2.
					if (eventMap[row][col] == 33 && player.actions.size() > 0) {
						action = (Action) player.actions.elementAt(0);
						if ((action.id > 12 && action.chapter == mapIndex) || action.id == 2) {
							bombSprite = new Sprite("/sprite/zhadan.sprite", "/sprite/zhadan.png");
							bombPos = new int[2];
							bombPos[0] = (col << 5) + 16;
							bombPos[1] = row << 5;
						}
					}
					if (eventMap[row][col] == 25) {
						gatePos[0] = col << 5;
						gatePos[1] = row << 5;
					}
					if (eventMap[row][col] == 26) {
						gateSwitchPos[0] = col << 5;
						gateSwitchPos[1] = row << 5;
					}
					if (eventMap[row][col] == 40) {
						airParticleCount++;
					}
					if (eventMap[row][col] == 41) {
						bombEnemyCount++;
					}
					if (eventMap[row][col] == 42) {
						missileCount++;
					}
					if (eventMap[row][col] == 43) {
						cloneEnemyCount++;
					}
					if (eventMap[row][col] == 44) {
						mutantCount++;
					}
					if (eventMap[row][col] == 34) {
						ammoReserve++;
					}
					// Boss tiles count only for an action past id 12 in this chapter; before
					// progress 116 they also bring the QigongBoss.
					if (eventMap[row][col] == 50 && player.actions.size() > 0) {
						action = (Action) player.actions.elementAt(0);
						if (action.id > 12 && action.chapter == mapIndex) {
							bossEnemyCount++;
							if (GameController.instance.gameLogic.dialogIndex < 116) {
								qigongBossCount = 1;
							}
						}
					}
					// Code 51 places the final boss for actions 15, 19 and 20 in state 1, and for
					// action 15 only up to progress 163.
					if (eventMap[row][col] == 51) {
						action = (Action) player.actions.elementAt(0);
						if (((action.id == 15) || (action.id == 19) || (action.id == 20))
								&& Integer.parseInt("" + GameController.instance.gameLogic.player.actionStates.elementAt(0)) == 1
								&& (action.id != 15 || GameController.instance.gameLogic.dialogIndex <= 163)) {
							finalBossCount++;
						}
					}
					if (eventMap[row][col] == 52) {
						frontTurretCount++;
					}
					
					if (eventMap[row][col] == 53) {
						aimBossCount++;
					}
					
					if (eventMap[row][col] == 54) {
						action = (Action) player.actions.elementAt(0);
						if (action.id > 14 && Integer.parseInt("" + GameController.instance.gameLogic.player.actionStates.elementAt(0)) == 1) {
							qigongBossCount++;
						}
					}
				}
			}

			// Forward entry uses entryPoints; before progress 10 bgOffsetY starts at 320 instead
			// of the camera y.
			if (entryDirection == 0) {
				player.screenX  = entryPoints[mapIndex][sectionIndex][0];
				player.screenY = entryPoints[mapIndex][sectionIndex][1];
				scrollX      = entryPoints[mapIndex][sectionIndex][2];
				scrollY      = entryPoints[mapIndex][sectionIndex][3];
				if (GameController.instance.gameLogic.dialogIndex < 10) {
					bgOffsetY     = 320;
				} else {
					bgOffsetY     = scrollY;
				}
			} else if (entryDirection == 1) {
				player.screenX  = backEntryPoints[mapIndex][sectionIndex][0];
				player.screenY = backEntryPoints[mapIndex][sectionIndex][1];
				scrollX      = backEntryPoints[mapIndex][sectionIndex][2];
				scrollY      = backEntryPoints[mapIndex][sectionIndex][3];
				bgOffsetY     = scrollY;
			}
			changingSection = false;
			// In play the new section opens with the wipe.
			if (phase == 3) {
				wipeActive = true;
				wipePhase = 1;
			}
			player.sprite.setPosition(player.screenX, player.screenY + 20);
			
			// Section 0 of maps 1 and 6 starts the vehicle intro from a fixed hero position.
			if ((mapIndex == 1 || mapIndex == 6) && sectionIndex == 0) {
				introRunning = true;
				player.screenX = 120;
				player.screenY = 112;
				if (mapIndex == 6) {
					player.screenY = 120;
				}
				player.sprite.setX(player.screenX);
				player.sprite.setY(player.screenY);
			}
			// The map's enemies of codes 40 to 44 are the kills that clear it.
			GameController.instance.gameLogic.enemyTotal = airParticleCount + bombEnemyCount + missileCount + cloneEnemyCount + mutantCount;
			// Only kinds 40 to 44 count toward enemyTotal, and the kill counter restarts with each
			// section.
			GameController.instance.gameLogic.enemiesKilled = 0;
			J2ME.Entity entity;
			createAirParticles();
			createBombEnemies();
			createHomingMissiles();
			createCloneEnemies();
			createMutantEnemies();
			createBossEnemies();

			// The single bosses use the same 0-or--1 rule as the groups, so each placement scan
			// below counts up from 0.
			if (qigongBossCount > 0) {
				boss = new QigongBoss();
				boss.sprite = new Sprite("/sprite/boss2.sprite", "/sprite/boss2.png");
				boss.spellSprite = new Sprite("/skill/qigong.sprite", "/skill/qigong.png");
				boss.facing = 2;
				qigongBossCount = 0;
			} else {
				qigongBossCount = -1;
			}

			if (frontTurretCount > 0) {
				frontTurret = new FrontTurret();
				frontTurret.sprite = new Sprite("/sprite/zhanzhengjiqi.sprite", "/sprite/zhanzhengjiqi.png");
				frontTurret.facing = 2;
				frontTurret.deathSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
				frontTurret.deathSprite.setLooping(true);
				frontTurret.shotSprite = new Sprite("/skill/daodan.sprite", "/skill/daodan.png");
				frontTurret.shotSprite.setLooping(true);
				frontTurret.chargeSprite = new Sprite("/skill/dianguang.sprite", "/skill/dianguang.png");
				frontTurret.chargeSprite.setLooping(true);
				frontTurret.turn();
				frontTurret.enabled = false;
				frontTurretCount = 0;
			} else {
				frontTurretCount = -1;
			}

			if (finalBossCount > 0) {
				finalBoss = new FinalBoss();
				finalBoss.sprite = new Sprite("/sprite/zuizhongboss.sprite", "/sprite/zuizhongboss.png");
				finalBoss.shotSprite = new Sprite("/sprite/chongjibo.sprite", "/sprite/chongjibo.png");
				finalBoss.deathSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
				if (mapIndex != 6 && mapIndex != 7) {
					finalBoss.setFacing(2);
				} else {
					finalBoss.setFacing(3);
				}
				finalBossCount = 0;
				// At progress 285 the boss starts already in state 1, phase 2.
				if (GameController.instance.gameLogic.dialogIndex == 285) {
					finalBoss.state = 1;
					finalBoss.phase = 2;
				}
			} else {
				finalBossCount = -1;
			}

			if (aimBossCount > 0) {
				aimBoss = new AimBoss();
				aimBoss.sprite = new Sprite("/sprite/zhunao.sprite", "/sprite/zhunao.png");
				aimBoss.deathSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
				aimBoss.deathSprite.setLooping(true);
				aimBossCount = 0;
			} else {
				aimBossCount = -1;
			}

			// 按地块摆放各类对象
			for (int row = 0; row < eventMap.length; row++) {
				for (int col = 0; col < eventMap[0].length; col++) {
					if (airParticleCount >= 0 && eventMap[row][col] == 40) {
						entity = airParticles[airParticleCount];
						entity.posX = col << 5;
						entity.posY = row << 5;
						airParticleCount++;
					}
					if (bombEnemyCount >= 0 && eventMap[row][col] == 41) {
						entity = bombers[bombEnemyCount];
						entity.posX = col << 5;
						entity.posY = row << 5;
						bombEnemyCount++;
					}
					if (missileCount >= 0 && eventMap[row][col] == 42) {
						entity = missiles[missileCount];
						entity.posX = col << 5;
						// Missiles are placed three rows (96 px) above their tile.
						entity.posY = (row - 3) << 5;
						missileCount++;
					}
					if (cloneEnemyCount >= 0 && eventMap[row][col] == 43) {
						entity = cloneEnemies[cloneEnemyCount];
						entity.posX = col << 5;
						entity.posY = row << 5;
						cloneEnemyCount++;
					}
					if (mutantCount >= 0 && eventMap[row][col] == 44) {
						entity = mutants[mutantCount];
						entity.posX = col << 5;
						entity.posY = row << 5;
						mutantCount++;
					}
					if (bossEnemyCount >= 0 && eventMap[row][col] == 50) {
						entity = bossEnemies[bossEnemyCount];
						entity.posX = col << 5;
						entity.posY = row << 5;
						bossEnemyCount++;
					}
					if (finalBossCount >= 0 && eventMap[row][col] == 51) {
						entity = finalBoss;
						entity.posX = col << 5;
						entity.posY = row << 5;
						finalBossCount++;
					}
					if (frontTurretCount >= 0 && eventMap[row][col] == 52) {
						entity = frontTurret;
						entity.posX = col << 5;
						entity.posY = row << 5;
						frontTurretCount++;
					}
					if (aimBossCount >= 0 && eventMap[row][col] == 53) {
						entity = aimBoss;
						entity.posX = col << 5;
						entity.posY = row << 5;
						aimBossCount++;
					}
					if (qigongBossCount >= 0 && eventMap[row][col] == 54) {
						entity = boss;
						entity.posX = col << 5;
						entity.posY = row << 5;
						qigongBossCount++;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("game3 lodaMap Err!");
		}
	}

	/**
	 * Runs the bomb puzzle panel: the first call after opening loads the grid and images, later
	 * calls slide the panel and draw the board, walls, exit, block and timer, and once the puzzle
	 * is closed the assets are freed.
	 */
	private void drawPuzzle() {
		if (dialogOpen) {
			// 首次进入时加载小游戏资源
			if (puzzleBackground == null) {
				try {
					puzzleMap = loadMapData("/map/map" + (mapIndex + 1) + ".map");
					// Start tile 1 sets the block's pixel position; a later row holding tile 1
					// would replace it.
					for (int row = 0; row < puzzleMap.length; row++) {
						for (int col = 0; col < puzzleMap[0].length; col++) {
							if (puzzleMap[row][col] == 1) {
								blockX   = col << 4;
								
								blockY = row << 4;
								
								break;
							}
						}
					}
					
					
					obstacleImage      = Image.createImage("/xiaoyouxi/zuaiwu.png");
					exitSprite   = new Sprite("/sprite/chukou.sprite", "/sprite/chukou.png");
					controlSprite   = new Sprite("/sprite/kongzhiwu.sprite", "/sprite/kongzhiwu.png");
					lightSprite    = new Sprite("/sprite/guangmang.sprite", "/sprite/guangmang.png"); 
					cornerImages      = new Image[4];
					for (int index = 0; index < cornerImages.length; index++) {
						cornerImages[index] = Image.createImage("/xiaoyouxi/k" + index + ".png");
					}
		
					edgeImages    = new Image[4];
					for (int index = 0; index < edgeImages.length; index++) {
						edgeImages[index] = Image.createImage("/xiaoyouxi/a" + index + ".png");
					}
					puzzleBackground      = Image.createImage("/xiaoyouxi/beijing.png");
					defusedImage      = Image.createImage("/xiaoyouxi/zhadanjiechu.png");
				} catch (IOException ex) {
				}
			} else {
				GameController.instance.gameLogic.drawPanel(graphics, panelOpen, -1, 3, -1);
				// panelSlide moves in steps of 10 between 0 and 60. The panel opens over six
				// frames and is drawn only at 0. On closing, reaching 60 hides it, and the next
				// call frees the assets.
				if (panelOpen) {
					if (panelSlide > 0) {
						panelSlide -= 10;
					}
				} else if (panelSlide < 60) {
					panelSlide += 10;
				} else {
					dialogOpen = false;
				}
				if (panelSlide == 0) {
					int i;
					graphics.drawImage(puzzleBackground, 16, 12, 20);
					graphics.drawImage(puzzleBackground, 16, 28, 20);
					graphics.drawImage(cornerImages[0], 14, 10, 20);
					graphics.drawImage(cornerImages[1], 162, 10, 24);
					graphics.setColor(3551557);
					graphics.fillRect(25, 10, 126, 1);
					graphics.fillRect(14, 21, 1, 23);
					graphics.fillRect(161, 21, 1, 23);
					graphics.setColor(15131880);
					graphics.fillRect(25, 11, 126, 5);
					graphics.fillRect(15, 21, 5, 23);
					graphics.fillRect(156, 21, 5, 23);
					graphics.setColor(9077649);
					graphics.fillRect(25, 16, 126, 4);
					graphics.setColor(12104381);
					graphics.fillRect(20, 21, 4, 23);
					graphics.fillRect(152, 21, 4, 23);
					graphics.drawImage(edgeImages[0], 27, 10, 20);
					graphics.drawImage(edgeImages[0], 39, 10, 20);
					graphics.drawImage(edgeImages[0], 149, 10, 24);
					graphics.drawImage(edgeImages[0], 137, 10, 24);
					graphics.drawImage(edgeImages[2], 14, 24, 20);
					graphics.drawImage(edgeImages[3], 162, 24, 24);
					graphics.setColor(3551557);
					graphics.fillRect(16, 44, 144, 166);
					graphics.fillRect(5, 55, 166, 144);
					graphics.setColor(15131880);
					graphics.fillRect(16, 45, 144, 5);
					graphics.fillRect(16, 204, 144, 5);
					graphics.fillRect(6, 55, 5, 144);
					graphics.fillRect(165, 55, 5, 144);
					graphics.setColor(9077649);
					graphics.fillRect(16, 50, 144, 4);
					graphics.fillRect(16, 200, 144, 4);
					graphics.setColor(12104381);
					graphics.fillRect(11, 55, 4, 144);
					graphics.fillRect(161, 55, 4, 144);
					graphics.setColor(2104354);
					graphics.fillRect(15, 54, 146, 146);
					graphics.setColor(3551557);
					graphics.fillRect(16, 55, 144, 144);
					for (i = 0; i < 9; i++) {
						graphics.drawImage(puzzleBackground, 16, 55 + (i << 4), 20);
					}
					// The puzzle shows the countdown at y 24, above the board.
					drawTimer(24);
					graphics.drawImage(cornerImages[0], 16, 55, 40);
					graphics.drawImage(cornerImages[1], 160, 55, 36);
					graphics.drawImage(cornerImages[2], 16, 199, 24);
					graphics.drawImage(cornerImages[3], 160, 199, 20);
					graphics.drawImage(edgeImages[0], 18, 44, 20);
					graphics.drawImage(edgeImages[0], 30, 44, 20);
					graphics.drawImage(edgeImages[0], 158, 44, 24);
					graphics.drawImage(edgeImages[0], 146, 44, 24);
					graphics.drawImage(edgeImages[1], 18, 199, 20);
					graphics.drawImage(edgeImages[1], 30, 199, 20);
					graphics.drawImage(edgeImages[1], 158, 199, 24);
					graphics.drawImage(edgeImages[1], 146, 199, 24);
					graphics.drawImage(edgeImages[2], 5, 57, 20);
					graphics.drawImage(edgeImages[2], 5, 69, 20);
					graphics.drawImage(edgeImages[2], 5, 175, 20);
					graphics.drawImage(edgeImages[2], 5, 187, 20);
					graphics.drawImage(edgeImages[3], 171, 57, 24);
					graphics.drawImage(edgeImages[3], 171, 69, 24);
					graphics.drawImage(edgeImages[3], 171, 175, 24);
					graphics.drawImage(edgeImages[3], 171, 187, 24);
					for (int row = 0; row < puzzleMap.length; row++) {
						for (int col = 0; col < puzzleMap[row].length; col++) {
							if (puzzleMap[row][col] == 2) {
								// Grid column 0 and row 0 are the border, so cell (col, row) is
								// drawn at 16 + (col - 1) × 16, 55 + (row - 1) × 16. Example:
								// column 3 lands at x 48.
								graphics.drawImage(obstacleImage, 16 + (col - 1 << 4), 55 + (row - 1 << 4), 20);
							} else if (puzzleMap[row][col] == 3) {
								if (!exitReached) {
									exitSprite.setX(24 + (col - 1 << 4));
									exitSprite.setY(63 + (row - 1 << 4));
									exitSprite.paint(graphics);
									exitSprite.nextFrame();
								} else {
									lightSprite.setX(24 + (col - 1 << 4));
									lightSprite.setY(63 + (row - 1 << 4));
									lightSprite.paint(graphics);
									lightSprite.nextFrame();
									// When the light animation reaches its last frame the panel
									// closes, and at progress 124 the next dialog opens.
									if (lightSprite.getFrame() == lightSprite.getFrameCount() - 1) {
										panelOpen = false;
										exitReached = false;
										if (!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 124) {
											GameController.instance.gameLogic.dialogOpen = true;
										}
									}
								}
							}
						}
					}
					if (!exitReached && bombPos != null) {
						// Same placement as a grid cell: 24 + blockX - 16 equals 24 + (col - 1) *
						// 16.
						controlSprite.setX(24 + blockX - 16);
						controlSprite.setY(63 + blockY - 16);
						controlSprite.paint(graphics);
						controlSprite.nextFrame();
					}
					
				}
				if (defusedShown) {   
					graphics.drawImage(defusedImage, 88, 60, 17);  
				}
			}
		} else {
			// With puzzleBackground cleared, the next opening loads everything again.
			puzzleMap = null;
			controlSprite = null;
			exitSprite = null;
			edgeImages = null;
			cornerImages = null;
			puzzleBackground = null;
			obstacleImage = null;
		}
	}


    // Moves the player up to 8 pixels in swipeDir, reacting to the map tile ahead.
    private void slideBlock() {
        // Runs only while sliding is set. One call moves at most 8 pixels, one pixel per pass,
        // and stops early on tile 2, 3 or 4.
        if (!this.sliding) return;
        // One call moves the block up to 8 px.
        this.slideSteps = 8;
        byte tile = 0;
        while (this.slideSteps > 0) {
            switch (this.swipeDir) {
                case 1: {
                    // Each direction probes one pixel beyond the block's edge at its middle, so a
                    // 16 px block stops flush against a wall.
                    tile = this.tileAt(this.blockX + 8, this.blockY - 1);
                    break;
                }
                case 2: {
                    tile = this.tileAt(this.blockX + 8, this.blockY + 16);
                    break;
                }
                case 3: {
                    tile = this.tileAt(this.blockX - 1, this.blockY + 8);
                    break;
                }
                case 4: {
                    tile = this.tileAt(this.blockX + 16, this.blockY + 8);
                    break;
                }
            }
            // A wall ends the slide without moving.
            if (tile == 2) {
                this.sliding = false;
                this.swipeDir = 0;
                this.slideSteps = 0;
                return;
            }
            // Tile 3 ends the map. The player leaves slide mode, and bombPos and the bomb
            // sprite are dropped.
            if (tile == 3) {
                this.exitReached = true;
                this.defusedShown = true;
                this.sliding = false;
                this.timerOn = false;
                this.swipeDir = 0;
                this.slideSteps = 0;
                for (int row = 0; row < this.eventMap.length; ++row) {
                    for (int col = 0; col < this.eventMap[0].length; ++col) {
                        // The break leaves only the column loop. So the first 33 in every row is
                        // cleared, with one fire() each, not just one for the whole map.
                        if (this.eventMap[row][col] != 33) continue;
                        this.eventMap[row][col] = 0;
                        GameController.instance.gameLogic.player.completeTask();
                        break;
                    }
                }
                this.bombPos = null;
                this.bombSprite = null;
                return;
            }
            // Tile 4 loads the next map file, numbered mapIndex + 1. Because swipeDir is now 0,
            // the move below does nothing. slideSteps then drops to -1 and the loop ends.
            if (tile == 4) {
                this.sliding = false;
                this.swipeDir = 0;
                this.slideSteps = 0;
                this.puzzleMap = this.loadMapData("/map/map" + (this.mapIndex + 1) + ".map");
                // Place the player on the map's start tile
                for (int row = 0; row < this.puzzleMap.length; ++row) {
                    for (int col = 0; col < this.puzzleMap[0].length; ++col) {
                        if (this.puzzleMap[row][col] != 1) continue;
                        this.blockX = col << 4;
                        this.blockY = row << 4;
                        break;
                    }
                }
                // A new map resets timerMinutes and restarts timerSeconds at 59.
                this.timerMinutes = 0;
                this.timerSeconds = 59;
            }
            switch (this.swipeDir) {
                case 1: {
                    --this.blockY;
                    break;
                }
                case 2: {
                    ++this.blockY;
                    break;
                }
                case 3: {
                    --this.blockX;
                    break;
                }
                case 4: {
                    ++this.blockX;
                    break;
                }
            }
            --this.slideSteps;
        }
    }

    /**
     * Reads puzzleMap in 16 px cells, returning 0 outside the grid.
     */
    private byte tileAt(int x, int y) {
        byte tile = 0;
        int row = y / 16;
        int col = x / 16;
        if (row >= 0 && row < this.puzzleMap.length && col >= 0 && col < this.puzzleMap[0].length) {
            tile = this.puzzleMap[row][col];
        }
        return tile;
    }

    /**
     * Reads a map as a row-count byte, then for each row a length byte and that many tile bytes.
     * The counts are signed bytes, so a map holds at most 127 rows of at most 127 cells. A missing
     * resource or read error returns null or the rows read so far.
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

    /**
     * The pistol flash shows only on frame id 39, 35 px ahead; the shotgun flash on frame ids
     * above 43, 45 px ahead; both 50 px above the anchor.
     */
    private void drawMuzzleFlash(Graphics graphics) {
        if (this.attacking) {
            if (this.flashKind == 0) {
                if (this.player.sprite.getFrameId() == 39) {
                    if (this.player.facing == 2) {
                        this.pistolFlash.paint(graphics, this.player.sprite.getX() - 35, this.player.sprite.getY() - 50);
                    } else {
                        this.pistolFlash.paint(graphics, this.player.sprite.getX() + 35, this.player.sprite.getY() - 50);
                    }
                    this.pistolFlash.nextFrame();
                }
            } else if (this.player.sprite.getFrameId() > 43) {
                if (this.player.facing == 2) {
                    this.shotgunFlash.paint(graphics, this.player.sprite.getX() - 45, this.player.sprite.getY() - 50);
                } else {
                    this.shotgunFlash.paint(graphics, this.player.sprite.getX() + 45, this.player.sprite.getY() - 50);
                }
                this.shotgunFlash.nextFrame();
            }
        }
    }

    /**
     * Ends any attack or skill: clears timers, hit flags, push and actionType, restores walking
     * and the HUD, and drops the skill sprites so the next cast reloads them.
     */
    private void resetSkillState() {
        this.skillTimer = 0;
        this.busy = false;
        this.canWalk = true;
        this.fireHeld = true;
        this.skillIndex = -1;
        this.hitActive = false;
        this.attackHit = false;
        this.pushX = 0;
        this.pushY = 0;
        this.actionType = 0;
        this.skillSprites = null;
    }

    public final void startBlackout(int x, int y) {
        // Sets blackoutStep to 6. That is inside the 0..6 window in which updateSkill keeps
        // skillTimer at 0.
        this.blackoutStep = 6;
    }

    private void updateSkill() {
        // While blackoutStep is between 0 and 6, skillTimer is held at 0, so no timed phase below can
        // advance.
        if (this.blackoutStep >= 0 && this.blackoutStep < 7) {
            this.skillTimer = 0;
        } else if (this.whiteFlash == 2) {
            --this.whiteFlash;
            this.graphics.setColor(0xFFFFFF);
            this.graphics.fillRect(0, 0, 176, 208);
        }
        switch (this.skillIndex) {
            case 0: {
                // Phase 0 marks a hit only during action 24, when the current frame id is one of
                // the first 13 skillHitFrameIds.
                if (this.player.sprite.getAction() != 24) return;
                this.hitActive = false;
                for (int i = 0; i < 13; ++i) {
                    if (this.player.sprite.getFrameId() != this.skillHitFrameIds[i]) continue;
                    this.hitActive = true;
                    break;
                }
                return;
            }
            case 1: {
                if (this.skillTimer <= 6) return;
                // Sprites are built lazily. resetSkillState sets skillSprites to null, so the next cast
                // loads them again.
                if (this.skillSprites == null) {
                    this.skillSprites = new Sprite[1];
                    this.skillSprites[0] = new Sprite("/skill/qigong.sprite", "/skill/qigong.png");
                }
                this.skillSprites[0].paint(this.graphics, this.projectileX, this.projectileY);
                this.skillSprites[0].nextFrame();
                // The attack box follows the projectile, so enemies along its path are hit.
                this.setTarget(this.projectileX, this.projectileY);
                if (this.player.facing == 3) {
                    this.skillSprites[0].setTransform(0);
                    // The projectile flies 10 px per frame until it is 60 px past either screen
                    // edge (236 or -60), then the skill ends.
                    if (this.projectileX < 236) {
                        this.projectileX += 10;
                        return;
                    }
                    this.busy = false;
                    this.resetSkillState();
                    return;
                }
                this.skillSprites[0].setTransform(2);
                if (this.projectileX > -60) {
                    this.projectileX -= 10;
                    return;
                }
                this.busy = false;
                this.resetSkillState();
                return;
            }
            case 2: {
                // skillTimer is advanced here only between 120 and 199. Below 120 something else
                // has to raise it. The phase ends at 200.
                if (this.skillTimer >= 120 && this.skillTimer < 200) {
                    ++this.skillTimer;
                    this.fireHeld = false;
                    this.graphics.setColor(0);
                    if (this.skillSprites == null) {
                        this.skillSprites = new Sprite[1];
                        this.skillSprites[0] = new Sprite("/skill/beijizhongxiaoguo.sprite", "/skill/beijizhongxiaoguo.png");
                    }
                    this.graphics.fillRect(0, 0, 176, 208);
                    // Each of three copies lands at x 45 + 50k with k in 0..3 and y 50 + 50k with
                    // k in 0..4, chosen at random each frame.
                    this.skillSprites[0].paint(this.graphics, 45 + Math.abs(this.random.nextInt() % 4) * 50, 50 + Math.abs(this.random.nextInt() % 5) * 50);
                    this.skillSprites[0].paint(this.graphics, 45 + Math.abs(this.random.nextInt() % 4) * 50, 50 + Math.abs(this.random.nextInt() % 5) * 50);
                    this.skillSprites[0].paint(this.graphics, 45 + Math.abs(this.random.nextInt() % 4) * 50, 50 + Math.abs(this.random.nextInt() % 5) * 50);
                    this.skillSprites[0].nextFrame();
                    if (this.skillTimer % 4 == 0) {
                        this.hitActive = true;
                    }
                    GameController.instance.gameLogic.drawDamageNumbers(this.graphics, this.scrollX, this.scrollY);
                    GameController.instance.gameLogic.drawHeroHitEffect(this.graphics, this.player.screenX, this.player.screenY, hitEffectDir, hitEffectType);
                }
                if (this.skillTimer >= 200) {
                    this.busy = false;
                    this.skillTimer = 0;
                    this.resetSkillState();
                    return;
                }
                return;
            }
            case 3: {
                if (this.skillTimer <= 8) return;
                if (this.skillSprites == null) {
                    this.skillSprites = new Sprite[1];
                    this.skillSprites[0] = new Sprite("/skill/dianqiu.sprite", "/skill/dianqiu.png");
                }
                this.skillSprites[0].paint(this.graphics, this.projectileX, this.projectileY);
                this.skillSprites[0].nextFrame();
                // The ball shows from tick 9 but starts moving only after tick 15.
                if (this.skillTimer <= 15) return;
                this.setTarget(this.projectileX, this.projectileY);
                if (this.player.facing == 3) {
                    this.skillSprites[0].setTransform(0);
                    if (this.projectileX < 236) {
                        this.projectileX += 10;
                        return;
                    }
                    this.busy = false;
                    this.resetSkillState();
                    return;
                }
                this.skillSprites[0].setTransform(2);
                if (this.projectileX > -60) {
                    this.projectileX -= 10;
                    return;
                }
                this.busy = false;
                this.resetSkillState();
                return;
            }
            case 4: {
                // Once skillTimer reaches 10, this phase advances it by itself. Fireballs fall
                // from frame 23, and the phase ends at 65.
                if (this.skillTimer < 10) return;
                this.hitActive = false;
                ++this.skillTimer;
                if (this.skillTimer < 23) return;
                if (this.skillTimer >= 65) {
                    this.busy = false;
                    this.resetSkillState();
                    // Start positions of the fireballs: {x, y, hit frame counter}
                    this.fireballs = new int[][]{{-20, 10, 0}, {10, 10, 0}, {30, 10, 0}, {-60, -50, 0}, {-30, -30, 0},
                            {0, 0, 0}, {220, -20, 0}, {230, 10, 0}, {260, 20, 0}, {280, -60, 0}, {270, -30, 0},
                            {310, -20, 0}};
                    return;
                }
                if (this.skillSprites == null) {
                    this.skillSprites = new Sprite[3];
                    this.skillSprites[0] = new Sprite("/skill/huoqiu.sprite", "/skill/huoqiu.png");
                    this.skillSprites[0].setLooping(true);
                    this.skillSprites[1] = new Sprite(this.skillSprites[0]);
                    this.skillSprites[1].setLooping(true);
                    // skillSprites[1] is a mirrored copy of the fireball sprite, used for the half that
                    // flies right. It keeps its own frame counter.
                    this.skillSprites[1].setTransform(2);
                    this.skillSprites[2] = new Sprite("/skill/beijizhongxiaoguo.sprite", "/skill/beijizhongxiaoguo.png");
                    this.skillSprites[2].setLooping(true);
                }
                // The first six fly right and down by 7 and 10 px per frame; reaching the hero's
                // screen y marks a hit there and switches to 10 frames of impact. Example: from y
                // 10 with the hero at 144 that takes 14 frames.
                for (int i = 0; i < this.fireballs.length / 2; ++i) {
                    if (this.fireballs[i][2] == 0) {
                        this.skillSprites[1].paint(this.graphics, this.fireballs[i][0], this.fireballs[i][1]);
                        this.fireballs[i][0] += 7;
                        this.fireballs[i][1] += 10;
                        if (this.fireballs[i][1] < this.player.screenY) continue;
                        this.hitActive = true;
                        this.setTarget(this.fireballs[i][0], this.fireballs[i][1]);
                        this.fireballs[i][2] = 1;
                        continue;
                    }
                    if (this.fireballs[i][2] > 10) continue;
                    this.fireballs[i][2]++;
                    this.skillSprites[2].paint(this.graphics, this.fireballs[i][0], this.fireballs[i][1]);
                    this.skillSprites[2].nextFrame();
                }
                // nextFrame runs once per group, so every fireball in a group shows the same
                // frame.
                this.skillSprites[1].nextFrame();
                for (int i = this.fireballs.length / 2; i < this.fireballs.length; ++i) {
                    if (this.fireballs[i][2] == 0) {
                        this.skillSprites[0].paint(this.graphics, this.fireballs[i][0], this.fireballs[i][1]);
                        this.fireballs[i][0] -= 7;
                        this.fireballs[i][1] += 10;
                        if (this.fireballs[i][1] < this.player.screenY) continue;
                        this.hitActive = true;
                        this.setTarget(this.fireballs[i][0], this.fireballs[i][1]);
                        this.fireballs[i][2] = 1;
                        continue;
                    }
                    if (this.fireballs[i][2] > 10) continue;
                    this.fireballs[i][2]++;
                    this.skillSprites[2].paint(this.graphics, this.fireballs[i][0], this.fireballs[i][1]);
                    this.skillSprites[2].nextFrame();
                }
                this.skillSprites[0].nextFrame();
                return;
            }
        }
    }

    /**
     * Moves the centre of the attack box used by overlapsRect.
     */
    private void setTarget(int x, int y) {
        this.hitX = x;
        this.hitY = y;
    }

    /**
     * Public entry that drops the hero into a fall and ends any attack.
     */
    public final void startFall() {
        this.moveState = 2;
        this.jumping = true;
        this.busy = false;
        this.resetSkillState();
    }

    private void drawTrail(Graphics graphics) {
        // The guide trail stays on screen until trailStep falls back to 0. Steps of 5 keep it a
        // multiple of 5, so it lands exactly on 0.
        if (this.trailStep != 0 || this.player.sprite.getAction() == 25) {
            this.walkSpeed = 12;
            if (this.player.facing == 2) {
                for (int i = 0; i < this.trailCount; ++i) {
                    // Anchor 33 is HCENTER | BOTTOM. Each image sits trailStep pixels further out
                    // than the one before, with at most 2 images.
                    graphics.drawImage(this.trailImages[1], this.player.sprite.getX() + this.trailStep * (i + 1), this.player.sprite.getY(), 33);
                }
            } else {
                for (int i = 0; i < this.trailCount; ++i) {
                    graphics.drawImage(this.trailImages[0], this.player.sprite.getX() - this.trailStep * (i + 1), this.player.sprite.getY(), 33);
                }
            }
            if (this.trailCount < 2) {
                ++this.trailCount;
            }
            // Holding action 25 stretches the spacing up to 25 pixels. Releasing it shrinks the
            // spacing by 5 each frame and restores walkSpeed 8.
            if (this.player.sprite.getAction() == 25) {
                if (this.trailStep < 25) {
                    this.trailStep += 5;
                }
            } else {
                this.walkSpeed = 8;
                this.trailStep -= 5;
            }
        }
    }

    /**
     * Pushes the hero during lunges: it scrolls the camera deltaX forward (or moves the hero when
     * the camera is at its limit) and deltaY up, and records pushX and pushY for enemies. If a
     * wall is then beside the hero, the horizontal scroll is undone and the attack ends.
     */
    public final void scrollView(int direction, int deltaX, int deltaY) {
        this.canWalk = true;
        if (direction == 3) {
            // The right limit stops 3 px before the map end, so one more push of 3 cannot pass it.
            if (this.scrollX < (this.baseTiles[0].length << 5) - 176 - 3) {
                this.scrollX += deltaX;
            } else if (this.player.screenX < 166) {
                this.player.screenX += deltaX;
            }
            this.pushX = deltaX;
        } else {
            // Scrolling left is held back at x 2 and during progress 109 to 122; the hero moves on
            // screen instead, down to x 10.
            if (this.scrollX > 2 && (GameController.instance.gameLogic.dialogIndex < 109 || GameController.instance.gameLogic.dialogIndex > 122)) {
                this.scrollX -= deltaX;
            } else if (this.player.screenX > 10) {
                this.player.screenX -= deltaX;
            }
            this.pushX = deltaX;
        }
        // The push goes up through the camera while scrollY is above 1, otherwise through the
        // hero's screen y.
        if (this.scrollY > 1) {
            this.scrollY -= deltaY;
            this.pushY = deltaY;
        } else {
            this.player.screenY -= deltaY;
            this.pushY = deltaY;
        }
        this.updateTiles();
        // A combo past step 2 or a skill that hits a wall also drops the hero into a fall.
        if (direction == 3 && this.blockedRight != 0 || this.blockedLeft != 0 && direction == 2) {
            this.busy = false;
            this.resetSkillState();
            if (this.comboStep > 2 || this.actionType == 2) {
                this.comboStep = 0;
                this.jumping = true;
                this.moveState = 2;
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
     * Terrain around a point: [0] 32 px left and 24 up, [1] 32 px right and 24 up, [2] at the
     * point. The map-6 boss is pushed only where its side and its point are open.
     */
    public final byte[] sampleTiles(int x, int y) {
        byte[] tiles = new byte[3];
        tiles[0] = this.terrainAt(x - 32, y - 24);
        tiles[1] = this.terrainAt(x + 32, y - 24);
        tiles[2] = this.terrainAt(x, y);
        return tiles;
    }

    /**
     * Builds a wave of monsters on the training map: the first two behind the camera, the rest
     * from the right edge on, all at y 256. Example: scrollX 100 gives 68 and 36 for the first two
     * and 276, 308 … for the rest; with scrollX 64 or less the first two go to 160 and 288.
     */
    private void layoutAirParticles(int count) {
        this.airParticleCount = count;
        this.createAirParticles();
        // The create call reset the count to 0, so it is set back to the wave size for the loops
        // that follow.
        this.airParticleCount = count;
        for (int i = 0; i < 2; ++i) {
            if (this.scrollX > 64) {
                this.airParticles[i].posX = this.scrollX - 32 - i * 32;
            } else {
                this.airParticles[i].posX = 5 + (i << 2) << 5;
            }
            this.airParticles[i].posY = 256;
        }
        for (int i = 2; i < this.airParticleCount; ++i) {
            if (this.scrollX + 176 < 896) {
                this.airParticles[i].posX = this.scrollX + 176 + 32 * (i - 2);
            } else {
                // Near the map end (right screen edge at 896 or more) the rest spread every 96 px
                // from x 192.
                this.airParticles[i].posX = i * 3 << 5;
            }
            this.airParticles[i].posY = 256;
        }
    }

    private void layoutBombers(int count) {
        this.bombEnemyCount = count;
        this.createBombEnemies();
        this.bombEnemyCount = count;
        for (int i = 0; i < this.bombEnemyCount; ++i) {
            // (i + 3) * 5 << 5 places bombers at 480, 640 and 800.
            this.bombers[i].posX = (i + 3) * 5 << 5;
            this.bombers[i].posY = 0;
        }
    }

    private void spawnNextWave() {
        // New waves are built only at mapIndex 12.
        if (this.mapIndex == 12) {
            // The next wave starts only once every enemy has a non-zero state
            boolean cleared = true;
            for (int i = 0; i < this.airParticleCount; ++i) {
                if (this.airParticles[i].dead != 0) continue;
                cleared = false;
                break;
            }
            if (cleared) {
                for (int i = 0; i < this.bombEnemyCount; ++i) {
                    if (this.bombers[i].dead != 0) continue;
                    cleared = false;
                    break;
                }
            }
            if (cleared) {
                for (int i = 0; i < this.mutantCount; ++i) {
                    if (this.mutants[i].dead != 0) continue;
                    cleared = false;
                    break;
                }
            }
            if (!cleared) return;
            // The first action picks the wave: id 0 five monsters, 1 three monsters and three
            // bombers, 4 three and two, 7 two and three, 9 one mutant with 5000 health. With no
            // action, five monsters come.
            if (this.player.actions.size() > 0) {
                this.action = (Action)this.player.actions.elementAt(0);
                if (this.action.id == 0) {
                    this.layoutAirParticles(5);
                    return;
                }
                if (this.action.id == 1) {
                    this.layoutAirParticles(3);
                    this.layoutBombers(3);
                    return;
                }
                if (this.action.id == 4) {
                    this.layoutAirParticles(3);
                    this.layoutBombers(2);
                    return;
                }
                if (this.action.id == 7) {
                    this.layoutAirParticles(2);
                    this.layoutBombers(3);
                    return;
                }
                if (this.action.id != 9) return;
                this.mutantCount = 1;
                this.createMutantEnemies();
                this.mutantCount = 1;
                for (int i = 0; i < this.mutantCount; ++i) {
                    this.mutants[i].posX = (i + 3) * 5 << 5;
                    this.mutants[i].posY = 256;
                    this.mutants[i].health = 5000;
                    this.mutants[i].maxHealth = 5000;
                }
                return;
            }
            this.layoutAirParticles(5);
            return;
        }
    }

    private boolean isInputEnabled() {
        // Input is off while menuOpen is 1, a dialog or menu is open, or paused is set.
        if (this.menuOpen != 1 && !GameController.instance.gameLogic.dialogOpen && !this.paused && !GameController.instance.gameLogic.radialMenuOpen) {
            return true;
        }
        return false;
    }

    /**
     * The box widens 10 px per frame until it fits the label plus gainedExp with 4 px to spare,
     * then the text shows for 40 frames before everything resets.
     */
    private void drawExpText() {
        if (this.showExpText) {
            this.graphics.setColor(0xFFFFFF);
            this.graphics.fillRect(0, 66, this.expTextWidth, FontCache.fontHeight + 2);
            this.graphics.setColor(0);
            this.graphics.fillRect(1, 67, this.expTextWidth - 2, FontCache.fontHeight);
            if (this.expTextWidth < FontCache.font.stringWidth(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c\u503c").append(this.gainedExp).toString()) + 2) {
                this.expTextWidth += 10;
                if (this.expTextWidth > FontCache.font.stringWidth(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c\u503c").append(this.gainedExp).toString()) + 4) {
                    this.expTextWidth = FontCache.font.stringWidth(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c\u503c").append(this.gainedExp).toString()) + 4;
                }
            } else {
                this.graphics.setColor(0xFFFFFF);
                this.graphics.drawString(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c\u503c").append(this.gainedExp).toString(), 1, 67, 20);
                ++this.expTextFrames;
                if (this.expTextFrames >= 40) {
                    this.expTextFrames = 0;
                    this.expTextWidth = 0;
                    this.showExpText = false;
                }
            }
        }
    }

    /**
     * Copies a width × height piece of backBuffer starting at (offsetX, offsetY) to the screen at
     * (clipX, clipY) by drawing the whole buffer shifted under a clip.
     */
    private void drawClipped(int offsetX, int offsetY, int width, int height, int clipX, int clipY) {
        this.graphics.setClip(clipX, clipY, width, height);
        this.graphics.clipRect(clipX, clipY, width, height);
        this.graphics.drawImage(this.backBuffer, clipX - offsetX, clipY - offsetY, 20);
    }

    private void drawTiles(int startCol, int startRow, int endCol, int endRow) {
        // Both end bounds are inclusive. Cells outside baseTiles, or any call before tileImages is
        // loaded, are skipped.
        for (int row = startRow; row < endRow + 1; ++row) {
            for (int col = startCol; col < endCol + 1; ++col) {
                if (this.tileImages == null || row < 0 || row >= this.baseTiles.length || col < 0 || col >= this.baseTiles[0].length) continue;
                // Fill colour per mapIndex. Other maps keep whatever colour backGraphics
                // already had.
                if (this.mapIndex == 0 || this.mapIndex == 4) {
                    this.backGraphics.setColor(3215450);
                } else if (this.mapIndex == 1 || this.mapIndex == 6) {
                    this.backGraphics.setColor(16299128);
                } else if (this.mapIndex == 2 || this.mapIndex == 3) {
                    this.backGraphics.setColor(6330616);
                } else if (this.mapIndex == 5 || this.mapIndex == 7) {
                    this.backGraphics.setColor(0);
                }
                // Each cell goes to its ring slot: column modulo 7 and row modulo 8, times 32.
                // Example: column 9 lands at x 64, the slot column 2 used.
                this.backGraphics.fillRect(col % (this.bufferWidth / this.tileWidth) * this.tileWidth, row % (this.bufferHeight / this.tileHeight) * this.tileHeight, this.tileWidth, this.tileHeight);
                // Three layers are drawn back to front: base, floor, then top. A value of 0 or
                // below leaves that layer empty.
                byte tile = this.baseTiles[row % this.baseTiles.length][col % this.baseTiles[0].length];
                if (tile > 0) {
                    this.backGraphics.drawImage(this.tileImages[tile], col % (this.bufferWidth / this.tileWidth) * this.tileWidth, row % (this.bufferHeight / this.tileHeight) * this.tileHeight, 20);
                }
                if ((tile = this.floorMap[row % this.floorMap.length][col % this.floorMap[0].length]) > 0) {
                    this.backGraphics.drawImage(this.tileImages[tile], col % (this.bufferWidth / this.tileWidth) * this.tileWidth, row % (this.bufferHeight / this.tileHeight) * this.tileHeight, 20);
                }
                if ((tile = this.topTiles[row % this.topTiles.length][col % this.topTiles[0].length]) <= 0) continue;
                this.backGraphics.drawImage(this.tileImages[tile], col % (this.bufferWidth / this.tileWidth) * this.tileWidth, row % (this.bufferHeight / this.tileHeight) * this.tileHeight, 20);
            }
        }
    }

}
