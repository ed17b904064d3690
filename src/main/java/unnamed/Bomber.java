/*
 * Runs one enemy as a state machine. update is called each tick with the camera position and a
 * busy flag; it moves the enemy, drains queued damage and launches a thrown rock. paint draws the
 * body, health bar, death blasts and the rock, and it also advances the rock's flight. The usual
 * cycle is wait (0), rise into view (5), patrol (1), drop and face the hero (6), throw (2), then
 * wait again, and the damage check at the end of update sends any state to dying (4) once health
 * reaches zero. The rock fields are set by update but moved only by paint, so both must run every
 * frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import J2ME.Entity;

public final class Bomber extends Entity{
	private int state;				// 当前状态
	private boolean heroBusy;
	/**
	 * Set by onHit when the hit asks for an effect; paint then passes direction 1 when the enemy
	 * is left of the player's screenX, else 0.
	 */
	private boolean showAttack;			
	private int cameraX;
	private int cameraY;
	private int attackType;
	/**
	 * Shared by the death blast and the rock's explosion, so both advance the same frame counter.
	 */
	public Sprite deathSprite; 			// 死亡及爆炸动画
	private boolean knockedUp;
	private int fallX;				// 落石所在的x坐标
	private int fallY;				// 落石所在的y坐标
	/**
	 * Besides counting, the value picks the direction: below 11 moves the rock left, 11 and up
	 * moves it right.
	 */
	private int driftCount;			// 水平移动计数
	/**
	 * Runs 0 to 3 while the rock is still bouncing, then counts frames; above 30 the rock
	 * explodes.
	 */
	private int bounceCount;		// 反弹数目
	/**
	 * Indexed by bounceCount after it is raised, so only entries 1 to 4 are read, one per bounce.
	 */
	private int[] bounceOffsets;	// 反弹位移
	private boolean rockActive;
	
	public Bomber (){
		// Timer starts at 30 so the first update in state 0 ends the wait at once and starts
		// rising.
		this.bounceOffsets = new int[]{0, -8, -4, 0, -4};
		this.health = 300;
		this.maxHealth = 300;
		this.timer = 30;
	}

	/**
	 * camX and camY are kept for paint to place the rock; busy only halts state 3.
	 */
	public final void update(int camX, int camY, boolean busy) {
		this.cameraX = camX;
		this.cameraY = camY;
		this.heroBusy = busy;
		// 判断当前状态
		switch (this.state) {
		case 0:
			// 闲置状态
			sprite.setFrame(0);
			// Waits 30 ticks, then switches to rising (state 5).
			if (this.timer < 30) {
				this.timer++;
	
				break;
			}
	
			this.timer = 0;
			this.state = 5;
			this.phase = 1;
	
			break;
		case 1:
			// 巡逻状态
			if (this.timer < 60) {
				this.timer++;
				// 若屏幕上可见
				if (this.posX - camX < -20 || this.posX - camX > 196) {
					break;
				}
	
				switch (this.facing) {
				case 2:
					// Facing 2 walks left, 2 px per tick in phase 1 and 6 px otherwise, reversing
					// 20 px from the map edge or when tile sample index 0 is nonzero after the
					// step.
					if (this.posX <= 20) {
						turnAround();
						break;
					}
	
					if (this.phase == 1) {
						this.posX -= 2;
					} else {
						this.posX -= 6;
					}
	
					if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[0] == 0) {
						break;
					}
					turnAround();
	
					break;
				case 3:
					// Facing 3 walks right the same way, reversing 20 px before mapWidth or when
					// tile sample index 1 equals 1.
					if (this.posX >= Config.mapWidth - 20) {
						turnAround();
						break;
					}
	
					if (this.phase == 1) {
						this.posX += 2;
					} else {
						this.posX += 6;
					}
	
					if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[1] == 1) {
						turnAround();
					}

				}
	
				break;
			}
	
			// After 60 patrol ticks it starts dropping (state 6).
			this.state = 6;
	
			// turnAround also resets the timer, so every reversal restarts the 60-tick patrol
			// count.
			turnAround();
	
			this.timer = 0;
	
			break;
		case 2:
			// 投掷状态
			this.timer++;	
			
			// The rock spawns only on tick 5, 40 px above the enemy; tick 6 returns to waiting, so
			// a throw lasts six ticks.
			if (this.timer == 5) {
				rockActive = true;
				bounceCount = 0;
				fallX = this.posX;
				fallY = this.posY - 40;
				// Facing 2 gives 10 and paint moves the rock left 8 px per frame down to 0, 80 px
				// in all. Facing 3 gives 20, moving it right 8 px per frame until 11, 72 px in all.
				driftCount = (this.facing - 2) * 10 + 10;
			}
	
			if (this.timer > 5) {
				this.state = 0;
				this.timer = 0;
				this.phase = 1;
			}
			
			break;
		case 3:
			// 移动状态
			if (this.heroBusy) {
				break;
			}
	
			if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] != 0) {
				if ((knockedUp) || (this.health <= 0)) {
					this.phase = 4;
	
					this.timer = 0;
	
					this.knockedUp = false;
				} else {
					this.phase = 0;
				}
			} else {
				for (int i = 0; i < 8; i++) {
					if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] != 0) {
						continue;
					}
					this.posY += 1;
				}
	
				// Sideways drift needs tile sample indexes 0 and 1 both zero; it moves 2 px per
				// tick opposite to the patrol direction for the current facing, and stops 20 px
				// from the map edges.
				if ((GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[0] != 0)
						|| (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[1] != 0)) {
					break;
				}
	
				if (this.facing == 2) {
					if (this.posX >= Config.mapWidth - 20) {
						break;
					}
					this.posX += 2;
				} else {
					if (this.posX <= 20) {
						break;
					}
					this.posX -= 2;
				}
			}
			break;
		case 4:
			// 死亡状态
			if (this.timer == 0) {
				// Counted once, on the first death tick, and capped at enemyTotal.
				if (GameController.instance.gameLogic.enemiesKilled < GameController.instance.gameLogic.enemyTotal) {
					GameController.instance.gameLogic.enemiesKilled++;
				}
			}
	
			this.timer++;
			// The death state lasts 43 ticks, after which dead is set and the stage shows a 150
			// exp gain.
			if (this.timer > 42) {
				this.dead = 1;
				GameController.instance.stageScreen.showExpText = true;
				GameController.instance.stageScreen.gainedExp = 150;
			}
			break;
		case 5:
			// 　出现状态
			// 上升到位后进行状态切换
			for (int i = 0; i < 4; i++) {
				// Rises up to 4 px per tick until it is no more than 80 px below camY, then
				// patrols in phase 1.
				if (this.posY - camY > 80) {
					this.posY -= 1;
				} else {
					this.state = 1;
					this.phase = 1;
				}
			}
			break;
		case 6:
			// 下落状态，落地后转向英雄
			for (int i = 0; i < 4; i++) {
				// Falls up to 4 px per tick while tile sample index 2 is zero; on contact it faces
				// the hero and starts the throw.
				if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0) {
					this.posY += 1;
				} else {
					// Turns to facing 3 when the hero is at or right of it, otherwise to facing 2.
					if (sprite.getX() <= GameController.instance.gameLogic.player.sprite.getX()) {
						if (this.facing == 2) {
							turnAround();
						}
					} else if (this.facing == 3) {
						turnAround();
					}
	
					this.state = 2;
					this.phase = 2;
					this.timer = 0;
				}
			}
		}
	
		// Queued damage is moved into health a chunk per tick rather than all at once.
		if (this.pendingDamage <= 0) {
		
			return;
		}
	
		// A hit that would empty health zeroes both health and the queue and pays the player 150
		// exp at once; the empty queue then makes the drain below a no-op.
		if ((this.health > 0) && (this.health - this.pendingDamage <= 0)) {
			this.pendingDamage = 0;
			this.health = 0;
	
			GameController.instance.gameLogic.player.exp += 150;
		}
	
		// Drain step: under 10 goes all at once, over 20 goes in 20s, anything else in 10s. For 35
		// queued that is 20, then 10 (5 left), then 5, over three ticks.
		if (this.pendingDamage < 10) {
			this.health -= this.pendingDamage;
			this.pendingDamage = 0;
		} else if (this.pendingDamage > 20) {
			this.pendingDamage -= 20;
			this.health -= 20;
		} else {
			this.pendingDamage -= 10;
			this.health -= 10;
		}
	
		// The timer resets only when state 4 is not already set, so the death count runs
		// undisturbed.
		if ((this.health > 0) || (this.state == 4))
			return;
		this.timer = 0;
		this.state = 4;
	}

	/**
	 * Turns the enemy to the facing opposite the player's (player facing 3 gives 2, any other
	 * gives 3). A positive pushX shoves it 3 px in the player's facing direction when the tile
	 * samples and the 20 px map margins allow. A positive pushY lifts it 3 px and marks knockedUp.
	 * Phase becomes 3 unless it is mid-throw.
	 */
	public final void onHit(int pushX, int pushY, boolean showAttack, int attackType) {
		if (showAttack) {
			this.showAttack = showAttack;
			GameController.instance.gameLogic.effectActive = true;
		}
		this.attackType = attackType;
	
		if (GameController.instance.gameLogic.player.facing == 3) {
			if (this.facing != 2)
				turnAround();
		} else if (this.facing != 3) {
			turnAround();
		}
	
		// 水平位移
		if (pushX > 0) {
			if (GameController.instance.gameLogic.player.facing == 3) {
				if ((GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[1] == 0) &&
						(GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0) &&
						(this.posX < Config.mapWidth - 20)) {
					this.posX += 3;
				}
			}
			else if ((GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[0] == 0) &&
					(GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0) &&
					(this.posX > 20)) {
				this.posX -= 3;
			}
		}
		// 垂直位移
		if (pushY  > 0) {
			knockedUp = true;
			this.posY -= 3;
		}
		if (this.state != 2) {
			this.phase = 3;
		}
	}

	/**
	 * 切换朝向
	 */
	private void turnAround() {	
		// Switches facing between 2 and 3 and applies transform 2 for facing 3 or 0 for facing 2
		// to every action, so the flip holds whichever action is shown later; any facing other
		// than 2 becomes 2. Zeroing timer restarts the current state's count, so a hit during a
		// throw restarts the throw.
		if (this.facing == 2) {
			this.facing = 3;
			for (int i = 0; i < this.sprite.getActionCount(); i++) {
				this.sprite.setAction(i);
				this.sprite.setTransform(2);
			}
		} else {
			this.facing = 2;
			for (int i = 0; i < this.sprite.getActionCount(); i++) {
				this.sprite.setAction(i);
				this.sprite.setTransform(0);
			}
		}	
		this.timer = 0;
	}

	public final void idle() {

	}

	/**
	 * Paints only while dead is 0. It also moves state: a dying enemy sinks 3 px per frame and the
	 * rock advances, so skipped frames stall both.
	 */
	public final void paint(Graphics g) {
		// 判断是否已死亡
		if (this.dead == 0) {
			// 存活，则绘制血条
			if (health > 0) {
				// 绘制血条
				g.drawImage(GameController.instance.gameLogic.buttonImages[13], sprite.getX(), sprite.getY() - 65, 33);
	
				g.setColor(255, 240, 0);
				// Bar width is health * 49 / maxHealth; for example 150 of 300 gives 24 px.
				g.fillRect(sprite.getX() - 24, sprite.getY() - 65 - 7, this.health * 49 / this.maxHealth, 3);
	
				Config.drawNumberRightAligned(g, sprite.getX() + 7, sprite.getY() - 65 - 19, this.maxHealth);
				Config.drawNumberRightAligned(g, sprite.getX() - 2, sprite.getY() - 65 - 19, this.health);
	
				g.drawImage(Config.iconImages[10], sprite.getX() - 1, sprite.getY() - 65 - 19, 20);
			}
			// 绘制本体
			sprite.paint(g);
			sprite.nextFrame();
			// 绘制死亡动画
			if (this.state == 4) {
				this.posY += 3;
				// The blast shifts with the death count: centred 20 px up through timer 14, 10 px
				// right after 14, 10 px left after 28.
				if (this.timer > 28)
					this.deathSprite.paint(g, sprite.getX() - 10, sprite.getY() - 15);
				else if (this.timer > 14) {
					this.deathSprite.paint(g, sprite.getX() + 10, sprite.getY() - 15);
				} else {
					this.deathSprite.paint(g, sprite.getX(), sprite.getY() - 20);
				}
	
				this.deathSprite.nextFrame();

			}
			else if ((this.showAttack) &&  
				 (sprite.getX() < GameController.instance.gameLogic.player.screenX)) {
				GameController.instance.gameLogic.drawHitEffect(g, sprite.getX(), sprite.getY() - 20, 1, this.attackType, false);
			}
			else if ((this.showAttack) && 
					 (sprite.getX() >= GameController.instance.gameLogic.player.screenX)) 
				GameController.instance.gameLogic.drawHitEffect(g, sprite.getX(), sprite.getY() - 20, 0, this.attackType, false);
			
			
			// 落石动画绘制

			if (this.rockActive) {
				// Past 30 the rock explodes using deathSprite and is cleared on its last frame.
				if (this.bounceCount > 30) {
					this.deathSprite.paint(g, this.fallX - this.cameraX, this.fallY - this.cameraY + 20);

					this.deathSprite.nextFrame();
	
					if (this.deathSprite.getFrame() >= this.deathSprite.getFrameCount() - 1) {
						this.rockActive = false;
					}
	
					// Damage is checked only on explosion frame 1, using a 60 by 30 box reaching
					// 30 px either side of and 30 px above fallX, fallY against a 40 by 40 box
					// above the player's sprite point.
					if (this.deathSprite.getFrame() == 1) {
						if (overlapsRect(this.fallX - this.cameraX - 30, this.fallY - this.cameraY - 30, 60, 30, GameController.instance.gameLogic.player.sprite.getX() - 20, GameController.instance.gameLogic.player.sprite.getY() - 40, 40, 40)) {
							BattleScene.hitEffectType = 1;
							BattleScene.heroHit = true;
							GameController.instance.gameLogic.heroHitShown = true;
	
							// Player action 10 takes no damage, though the hit flags are still
							// set.
							if (GameController.instance.gameLogic.player.sprite.getAction() != 10) {
								GameController.instance.gameLogic.player.hurt(10);
							}
	
						} else {
							BattleScene.heroHit = false;
						}
	
					} else {
						BattleScene.heroHit =  false;
					}
				} else if (this.bounceCount < 4) {
					// The first four bounces draw image 17. After that the image alternates
					// between 21 and 20 every 3 counts; counts 6 to 8 show 20 and 9 to 11 show 21.
					g.drawImage(GameController.instance.gameLogic.buttonImages[17], this.fallX - this.cameraX, this.fallY - this.cameraY + 20, 33);
				} else {
					g.drawImage(GameController.instance.gameLogic.buttonImages[(20 + (this.bounceCount % 6 < 3 ? 0 : 1))], this.fallX - this.cameraX, this.fallY - this.cameraY + 20, 33);
				}
	
				// 水平移动
				if (this.driftCount > 0) {
					if (this.driftCount < 11) {
						this.fallX -= 8;
						this.driftCount -= 1;
						if (this.driftCount == 0) {
							this.driftCount = 0;
						}
					} else {
						this.fallX += 8;
						this.driftCount -= 1;
						if (this.driftCount == 11) {
							this.driftCount = 0;
						}
	
					}
	
				}
	
				// The rock falls 4 px per frame until tile sample index 2 is nonzero; each contact
				// then adds the next bounce offset, up to four.
				if (GameController.instance.stageScreen.sampleTiles(this.fallX, this.fallY)[2] == 0) {
					this.fallY += 4;
				} else if (this.bounceCount < 4) {
					this.bounceCount += 1;

					this.fallY += this.bounceOffsets[this.bounceCount];
				}
	
				// After the fourth bounce the count rises every frame, so the explosion starts 27
				// frames later, at 31.
				if (this.bounceCount > 3) {
					this.bounceCount += 1;
				}
			}
		}
	}
}
