package unnamed;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Level scene: loads tile layers, spawns entities from tile codes and draws the panel overlay.
 */
public final class BattleScene implements J2ME.GameScreen {
	public static boolean isActive;

	public static int sharedState;

	public static int sharedCounter;

	public static int sharedParameter;

	private Graphics graphics;

	private Player player = Game.core.world.player;

	byte            step         = 0;

	private int                   storedValue;

	boolean                       dirtyAll;

	private byte                  subState;

	/**
	 * Declared after player on purpose: field initializers run in order, and this one reads
	 * player.gridUnit. Each entry, indexed [eventStep][level], holds {player x, player y,
	 * worldOffsetX, scrollY}.
	 */
	private int[][][]             altHitBoxes = {{{128, 208 - 2 * player.gridUnit, 15 * player.gridUnit - 176, 320}, {0, 0, 0, 0}}, new int[0][]};

	private int                   worldOffsetX = 0;

	private int     scrollY = 208;

	private int                   bgOffsetY;

	private int                   msgCount;

	private int                   worldWidth = 176;

	private int                   extraOffset;

	private byte                  pendingMode;

	private byte                  pendingStep;

	/** 剧情阶段序号（当前章节） */
	byte eventStep = 0;

	byte            level;

	private boolean               eventActive;

	private boolean               mapFlag;

	private byte                  eventPhase;

	private byte                  phase;

	private int                   auxX;

	private int                   auxY;

	private int                   frameTick;

	private int                   waitTick;

	private int                   delayTick;

	private int                   holdTick;

	private int                   pauseTick;

	private int[]                 hiddenItemPos;

	private int[]                 coinBasePos;

	private boolean               fixedStart;

	private byte[][]              baseTiles;
	private byte[][]              floorMap;
	private byte[][]              enemyMap;
	private byte[][]              coinGrid;
	private byte[][]              tileMap;

	private Monster[]             monsters;
	private Bomb[]                bombs;
	private Missile[]             missiles;
	private Mine[]                mines;
	private DefenseBomb[]         defenseBombs;
	Fighter[]                     fighters;
	Boss                          boss;
	FrontTurret                   frontTurret;
	ContainerBoss                 containerBoss;
	private AimBoss               aimBoss;

	private Sprite                itemSprite;
	private Sprite                shieldSprite;

	private int[]                 elevatorPos;
	private int[][]               shardPos;
	private int[]                 coinPos;

	private int                   monsterCount;
	private int                   bombCount;
	private int                   extraTileCount;
	private int                   missileCount;
	private int                   mineCount;
	private int                   defenseBombCount;
	private int                   fighterCount;
	private int                   bossCount;
	private int                   turretCount;
	private int                   finalBossCount;
	private int                   aimBossCount;

	private Action                action;

	private Image                 bgImage;
	private Image                 bgImage2;
	private Image                 trainingImage;

	private boolean               visible;

	private byte[][]              mapBottomLayer;

	private Sprite                effectSprite;
	private Sprite                directionMarker;
	private Sprite                glowSprite;

	private Image[]               cornerImages;
	private Image[]               edgeImages;

	private Image                 cursorImage;
	private Image                 backgroundTile;
	private Image                 coinImage;

	private int                   markerX;
	private int                   markerY;

	private boolean               panelOpen;
	private boolean               showContactHint;
	private boolean               exitActivated;

	private int                   slideOffset;

	private int                   extraTick;
	
	/**
	 * Builds the current level from its layer files. Layer 6 codes give object positions and
	 * counts, then entities are created and placed in a second pass.
	 */
	private void loadMap() {
		try {
			// Map 13 loads only layers 5 and 6. Layers 1 to 3 become all-zero grids of the same
			// size, and the return skips all entity counting and placement.
			if (eventStep == 12) {
				coinGrid    = loadMapData("/map/map" + (eventStep + 1) + "_" + (level + 1) + "_5.map");
				tileMap     = loadMapData("/map/map" + (eventStep + 1) + "_" + (level + 1) + "_6.map");
				baseTiles     = new byte[coinGrid.length][coinGrid[0].length];
				floorMap     = new byte[coinGrid.length][coinGrid[0].length];
				enemyMap     = new byte[coinGrid.length][coinGrid[0].length];
				trainingImage      = Image.createImage("/xunlianchang.png");
				bgImage      = Image.createImage("/dby/beijing2.png");
				bgImage2      = Image.createImage("/dby/guizi.png");

				msgCount    = 0;
				worldWidth = 176;
				worldOffsetX      = 0;
				scrollY      = 112;
				bgOffsetY     = scrollY;
				player.posX     = 32;
				player.posY    = 144;
				// Map width in pixels at 32 px per tile, e.g. 20 columns give 640.
				GameCore.mapWidth     = baseTiles[0].length << 5;
				return;
			}

			monsterCount = 0;
			bombCount = 0;
			extraTileCount = 0;
			missileCount = 0;
			mineCount = 0;
			defenseBombCount = 0;
			fighterCount = 0;
			bossCount = 0;
			turretCount = 0;
			finalBossCount = 0;
			resetTimer();

			baseTiles     = loadMapData("/map/map" + (eventStep + 1) + "_" + (level + 1) + "_1.map");
			
			floorMap     = loadMapData("/map/map" + (eventStep + 1) + "_" + (level + 1) + "_2.map");
			
			enemyMap     = loadMapData("/map/map" + (eventStep + 1) + "_" + (level + 1) + "_3.map");

			coinGrid    = loadMapData("/map/map" + (eventStep + 1) + "_" + (level + 1) + "_5.map");

			tileMap     = loadMapData("/map/map" + (eventStep + 1) + "_" + (level + 1) + "_6.map");

			GameCore.mapWidth = baseTiles[0].length << 5;

			int shardIndex = 0;
			hiddenItemPos      = new int[2];
			coinBasePos      = new int[2];
			elevatorPos     = new int[2];
			shardPos     = new int[2][2];
			// 统计各类地块并记录特殊地块坐标
			for (int row = 0; row < tileMap.length; row++) {
				for (int col = 0; col < tileMap[0].length; col++) {
					if (tileMap[row][col] == 30) {
						elevatorPos[0] = col << 5;
						elevatorPos[1] = row << 5;
						itemSprite = new Sprite("/sprite/dianti.sprite", "/sprite/dianti.png");
					}
					if (tileMap[row][col] == 31) {
						// shardPos has two slots, so a map may hold at most two code-31 tiles.
						shardPos[shardIndex][0] = col << 5;
						shardPos[shardIndex][1] = row << 5;
						shardIndex++;
					}
					// Checked before elementAt(0), which throws on an empty vector.
					if (tileMap[row][col] == 33 && player.actions.size() > 0) {
						action = (Action) player.actions.elementAt(0);
						if ((action.id > 12 && action.level == eventStep) || action.id == 2) {
							shieldSprite = new Sprite("/sprite/zhadan.sprite", "/sprite/zhadan.png");
							coinPos = new int[2];
							coinPos[0] = (col << 5) + 16;
							coinPos[1] = row << 5;
						}
					}
					if (tileMap[row][col] == 25) {
						coinBasePos[0] = col << 5;
						coinBasePos[1] = row << 5;
					}
					if (tileMap[row][col] == 26) {
						hiddenItemPos[0] = col << 5;
						hiddenItemPos[1] = row << 5;
					}
					if (tileMap[row][col] == 40) {
						monsterCount++;
					}
					if (tileMap[row][col] == 41) {
						bombCount++;
					}
					if (tileMap[row][col] == 42) {
						missileCount++;
					}
					if (tileMap[row][col] == 43) {
						mineCount++;
					}
					if (tileMap[row][col] == 44) {
						defenseBombCount++;
					}
					if (tileMap[row][col] == 34) {
						extraTileCount++;
					}
					if (tileMap[row][col] == 50 && player.actions.size() > 0) {
						action = (Action) player.actions.elementAt(0);
						if (action.id > 12 && action.level == eventStep) {
							fighterCount++;
							// Assignment, not increment: a matching fighter tile enables the boss
							// even with no code-54 tile. The boss is then created but never
							// placed.
							if (Game.core.world.progress < 116) {
								bossCount = 1;
							}
						}
					}
					if (tileMap[row][col] == 51) {
						action = (Action) player.actions.elementAt(0);
						if (((action.id == 15) || (action.id == 19) || (action.id == 20))
								&& Integer.parseInt("" + Game.core.world.player.flags.elementAt(0)) == 1
								&& (action.id != 15 || Game.core.world.progress <= 163)) {
							finalBossCount++;
						}
					}
					if (tileMap[row][col] == 52) {
						turretCount++;
					}
					
					if (tileMap[row][col] == 53) {
						aimBossCount++;
					}
					
					if (tileMap[row][col] == 54) {
						action = (Action) player.actions.elementAt(0);
						if (action.id > 14 && Integer.parseInt("" + Game.core.world.player.flags.elementAt(0)) == 1) {
							bossCount++;
						}
					}
				}
			}

			if (phase == 0) {
				player.posX  = hitBoxes[eventStep][level][0];
				player.posY = hitBoxes[eventStep][level][1];
				worldOffsetX      = hitBoxes[eventStep][level][2];
				scrollY      = hitBoxes[eventStep][level][3];
				// Early in progress the background starts at 320 rather than following scrollY.
				if (Game.core.world.progress < 10) {
					bgOffsetY     = 320;
				} else {
					bgOffsetY     = scrollY;
				}
			} else if (phase == 1) {
				player.posX  = altHitBoxes[eventStep][level][0];
				player.posY = altHitBoxes[eventStep][level][1];
				worldOffsetX      = altHitBoxes[eventStep][level][2];
				scrollY      = altHitBoxes[eventStep][level][3];
				bgOffsetY     = scrollY;
			}
			mapFlag = false;
			if (step == 3) {
				eventActive = true;
				eventPhase = 1;
			}
			// The camera sits 20 px below the player's start. The fixed starts below place it
			// directly on the player instead.
			player.camera.setPosition(player.posX, player.posY + 20);
			
			// Map 2 and map 7, first level, ignore the table start.
			if ((eventStep == 1 || eventStep == 6) && level == 0) {
				fixedStart = true;
				player.posX = 120;
				player.posY = 112;
				if (eventStep == 6) {
					player.posY = 120;
				}
				player.camera.setX(player.posX);
				player.camera.setY(player.posY);
			}
			J2ME.Entity entity;
			createAirParticles();
			createBombEnemies();
			createHomingMissiles();
			createCloneEnemies();
			createMutantEnemies();
			createBossEnemies();

			// Single-entity counts end as 0 when the entity exists and -1 when it doesn't, so the
			// placement pass uses the value both as an index and as an on/off switch.
			if (bossCount > 0) {
				boss = new Boss();
				boss.sprite = new Sprite("/sprite/boss2.sprite", "/sprite/boss2.png");
				boss.spellSprite = new Sprite("/skill/qigong.sprite", "/skill/qigong.png");
				((Boss) boss).stage = 2;
				bossCount = 0;
			} else {
				bossCount = -1;
			}

			if (turretCount > 0) {
				frontTurret = new FrontTurret();
				frontTurret.sprite = new Sprite("/sprite/zhanzhengjiqi.sprite", "/sprite/zhanzhengjiqi.png");
				((FrontTurret) frontTurret).stage = 2;
				frontTurret.deathSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
				frontTurret.deathSprite.setLooping(true);
				frontTurret.shotSprite = new Sprite("/skill/daodan.sprite", "/skill/daodan.png");
				frontTurret.shotSprite.setLooping(true);
				frontTurret.chargeSprite = new Sprite("/skill/dianguang.sprite", "/skill/dianguang.png");
				frontTurret.chargeSprite.setLooping(true);
				frontTurret.turn();
				frontTurret.enabled = false;
				turretCount = 0;
			} else {
				turretCount = -1;
			}

			if (finalBossCount > 0) {
				containerBoss = new ContainerBoss();
				containerBoss.sprite = new Sprite("/sprite/zuizhongboss.sprite", "/sprite/zuizhongboss.png");
				containerBoss.container = new Sprite("/sprite/chongjibo.sprite", "/sprite/chongjibo.png");
				containerBoss.close = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
				if (eventStep != 6 && eventStep != 7) {
					containerBoss.setPhase(2);
				} else {
					containerBoss.setPhase(3);
				}
				finalBossCount = 0;
				// At progress 285 the container boss starts in state 1, mode 2 instead of its
				// default.
				if (Game.core.world.progress == 285) {
					containerBoss.state = 1;
					containerBoss.mode = 2;
				}
			} else {
				finalBossCount = -1;
			}

			if (aimBossCount > 0) {
				aimBoss = new AimBoss();
				aimBoss.sprite = new Sprite("/sprite/zhunao.sprite", "/sprite/zhunao.png");
				aimBoss.explosionSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
				aimBoss.explosionSprite.setLooping(true);
				aimBossCount = 0;
			} else {
				aimBossCount = -1;
			}

			// 按地块摆放各类对象
			for (int row = 0; row < tileMap.length; row++) {
				// Second pass uses each count as the next array slot, so a count must be back at 0
				// when this loop starts to fill from slot 0. Counts of -1 skip that tile code
				// entirely.
				for (int col = 0; col < tileMap[0].length; col++) {
					if (monsterCount >= 0 && tileMap[row][col] == 40) {
						entity = monsters[monsterCount];
						entity.posX = col << 5;
						entity.posY = row << 5;
						monsterCount++;
					}
					if (bombCount >= 0 && tileMap[row][col] == 41) {
						entity = bombs[bombCount];
						entity.posX = col << 5;
						entity.posY = row << 5;
						bombCount++;
					}
					if (missileCount >= 0 && tileMap[row][col] == 42) {
						entity = missiles[missileCount];
						entity.posX = col << 5;
						// Missiles start three tiles (96 px) above their tile, e.g. row 10 gives y
						// 224.
						entity.posY = (row - 3) << 5;
						missileCount++;
					}
					if (mineCount >= 0 && tileMap[row][col] == 43) {
						entity = mines[mineCount];
						entity.posX = col << 5;
						entity.posY = row << 5;
						mineCount++;
					}
					if (defenseBombCount >= 0 && tileMap[row][col] == 44) {
						entity = defenseBombs[defenseBombCount];
						entity.posX = col << 5;
						entity.posY = row << 5;
						defenseBombCount++;
					}
					if (fighterCount >= 0 && tileMap[row][col] == 50) {
						entity = fighters[fighterCount];
						entity.posX = col << 5;
						entity.posY = row << 5;
						fighterCount++;
					}
					// Boss codes all point at one object, so with several such tiles the last one
					// in row-major order sets the position.
					if (finalBossCount >= 0 && tileMap[row][col] == 51) {
						entity = containerBoss;
						entity.posX = col << 5;
						entity.posY = row << 5;
						finalBossCount++;
					}
					if (turretCount >= 0 && tileMap[row][col] == 52) {
						entity = frontTurret;
						entity.posX = col << 5;
						entity.posY = row << 5;
						turretCount++;
					}
					if (aimBossCount >= 0 && tileMap[row][col] == 53) {
						entity = aimBoss;
						entity.posX = col << 5;
						entity.posY = row << 5;
						aimBossCount++;
					}
					if (bossCount >= 0 && tileMap[row][col] == 54) {
						entity = boss;
						entity.posX = col << 5;
						entity.posY = row << 5;
						bossCount++;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("game3 lodaMap Err!");
		}
	}

	/**
	 * Draws the panel overlay while visible, loading its assets on first use and sliding it in and
	 * out.
	 */
	private void render() {
		if (visible) {
			// 首次进入时加载小游戏资源
			if (backgroundTile == null) {
				try {
					mapBottomLayer = loadMapData("/map/map" + (eventStep + 1) + ".map");
					for (int row = 0; row < mapBottomLayer.length; row++) {
						for (int col = 0; col < mapBottomLayer[0].length; col++) {
							if (mapBottomLayer[row][col] == 1) {
								markerX   = col << 4;
								
								markerY = row << 4;
								
								// Leaves only the column loop, so the first code-1 cell of the
								// last row that has one sets the marker.
								break;
							}
						}
					}
					
					
					cursorImage      = Image.createImage("/xiaoyouxi/zuaiwu.png");
					effectSprite   = new Sprite("/sprite/chukou.sprite", "/sprite/chukou.png");
					directionMarker   = new Sprite("/sprite/kongzhiwu.sprite", "/sprite/kongzhiwu.png");
					glowSprite    = new Sprite("/sprite/guangmang.sprite", "/sprite/guangmang.png"); 
					cornerImages      = new Image[4];
					for (int index = 0; index < cornerImages.length; index++) {
						cornerImages[index] = Image.createImage("/xiaoyouxi/k" + index + ".png");
					}
		
					edgeImages    = new Image[4];
					for (int index = 0; index < edgeImages.length; index++) {
						edgeImages[index] = Image.createImage("/xiaoyouxi/a" + index + ".png");
					}
					backgroundTile      = Image.createImage("/xiaoyouxi/beijing.png");
					coinImage      = Image.createImage("/xiaoyouxi/zhadanjiechu.png");
				} catch (IOException ex) {
				}
			} else {
				// The world is drawn under the panel on every frame, including while it slides.
				Game.core.world.drawWorld(graphics, panelOpen, -1, 3, -1);
				// slideOffset moves in steps of 10 between 0 and 60. The panel opens over six
				// frames and is drawn only at 0. On closing, reaching 60 hides it, and the next
				// call frees the assets.
				if (panelOpen) {
					if (slideOffset > 0) {
						slideOffset -= 10;
					}
				} else if (slideOffset < 60) {
					slideOffset += 10;
				} else {
					visible = false;
				}
				if (slideOffset == 0) {
					int i;
					graphics.drawImage(backgroundTile, 16, 12, 20);
					graphics.drawImage(backgroundTile, 16, 28, 20);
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
					// Nine 16 px rows from y 55 cover the 144 px field height.
					for (i = 0; i < 9; i++) {
						graphics.drawImage(backgroundTile, 16, 55 + (i << 4), 20);
					}
					drawTimer(24);
					// Anchor 40 is BOTTOM|RIGHT, so this corner sits just outside the top-left of
					// the 144 x 144 field. 36, 24 and 20 place the other corners likewise.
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
					// Cell (col, row) is drawn at col-1 and row-1, so row 0 and column 0 fall
					// outside the field. Cell (3, 2) lands at (48, 71).
					for (int row = 0; row < mapBottomLayer.length; row++) {
						for (int col = 0; col < mapBottomLayer[row].length; col++) {
							if (mapBottomLayer[row][col] == 2) {
								graphics.drawImage(cursorImage, 16 + (col - 1 << 4), 55 + (row - 1 << 4), 20);
							} else if (mapBottomLayer[row][col] == 3) {
								if (!exitActivated) {
									// Sprites sit 8 px further right and down than the cell's
									// top-left corner.
									effectSprite.setX(24 + (col - 1 << 4));
									effectSprite.setY(63 + (row - 1 << 4));
									effectSprite.paint(graphics);
									effectSprite.nextFrame();
								} else {
									glowSprite.setX(24 + (col - 1 << 4));
									glowSprite.setY(63 + (row - 1 << 4));
									glowSprite.paint(graphics);
									glowSprite.nextFrame();
									// The glow plays once. On its last frame the panel closes, and
									// at progress 124 the boss is marked defeated.
									if (glowSprite.getFrame() == glowSprite.getFrameCount() - 1) {
										panelOpen = false;
										exitActivated = false;
										if (!Game.core.world.bossDefeated && Game.core.world.progress == 124) {
											Game.core.world.bossDefeated = true;
										}
									}
								}
							}
						}
					}
					if (!exitActivated && coinPos != null) {
						// Same placement as a grid cell: 24 + markerX - 16 equals 24 + (col - 1) *
						// 16.
						directionMarker.setX(24 + markerX - 16);
						directionMarker.setY(63 + markerY - 16);
						directionMarker.paint(graphics);
						directionMarker.nextFrame();
					}
					
				}
				if (showContactHint) {   
					// Anchor 17 is HCENTER|TOP, centring the image on x 88.
					graphics.drawImage(coinImage, 88, 60, 17);  
				}
			}
		} else {
			// Dropping these makes the next visible frame load them again through the null check
			// above.
			mapBottomLayer = null;
			directionMarker = null;
			effectSprite = null;
			edgeImages = null;
			cornerImages = null;
			backgroundTile = null;
			cursorImage = null;
		}
	}
}
