/*
 * Runs a boss enemy as a per-tick state machine on the inherited phase and timer fields. Phase 0
 * drops it to the ground and waits, phase 1 patrols toward the player, phases 5 to 10 are attacks
 * that stun, drag and damage the player, and phase 2 handles falling and pending damage. update
 * advances one tick, while paint draws the sprite, a health bar and a dash trail, and also
 * advances the sprite frame and trail values. Both read and write state on GameController.instance
 * and the static GameCanvas.playerStunned flag.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Entity;

public final class Burrower extends Entity {
	/**
	 * Copy of update's actionActive; phase 2 only falls, drifts and lands while it is false.
	 */
	private boolean playerActing;
	/**
	 * Four trail images: entries 0-1 are drawn when facing 2 and entries 2-3 when facing 3. A
	 * failed load leaves that entry null.
	 */
	private Image[] trailFrames;
	private Random random = new Random();
	/**
	 * Set by stepMove's lift, it lets update keep running at zero health until phase 2 lands and
	 * clears it.
	 */
	private boolean launched;
	public boolean falling;
	private boolean alive = true;
	/**
	 * Number of trail images drawn, grown by one per paint up to 2.
	 */
	private int trailCount = 0;
	/**
	 * Spacing in px between trail images; it steps by 5 up to 25 while action 9 shows, then back
	 * down to 0.
	 */
	private int trailOffset = 0;

	public Burrower() {
		maxHealth = health = 1500;
		trailFrames = new Image[4];
		for(int i = 0; i < 4; i += 1) {
			try {
				trailFrames[i] = Image.createImage("/sprite/yidonghuanying" + (i + 1) +  ".png");
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Runs one tick of the phase machine. The camera coordinates hide the patrol when it is
	 * off-screen, and in the attacks they are passed to stepMove as on/off flags.
	 */
	public final void update(int cameraX, int cameraY, boolean actionActive) {
		// Once health is 0, updates stop unless stepMove has set launched.
		if (alive == false || (health <= 0 && launched == false)) {
        return;
      }
      playerActing = actionActive;
      switch (phase) {
        case 0: {
					GameCanvas.playerStunned = false;
					// Drops up to 8 px per tick while the tile below is empty, and resets the
					// timer on each pixel so the 15-tick wait counts from landing.
					for (int i = 0; i < 8; i++) {
						if (GameController.instance.gameCanvas.tileNeighborhood(posX , this.posY)[2] == 0) {
							this.posY ++;
							timer = 0;
							GameController.instance.gameCanvas.knockOut();
						} else {
							phase = 0;
						}
					}
          if (timer < 15) {
            timer ++;
            return;
          }
          timer = 0;
          // After 15 ticks on the ground it patrols only while the player has hp.
          if (GameController.instance.playerStats.hp > 0) {
            phase = 1;
            return;
          }
          break;
        }
        case 1: {
					if(timer < 60) {
						timer += 1;
						// Outside -40..280 px of the camera it stands still, but the 60-tick
						// patrol time keeps running out.
						if (posX - cameraX < -40 || posX - cameraX > 280) {
							return;
						}
						if (GameController.instance.playerStats.hp <= 0) {
							phase = 0;
							timer = 0;
							return;
						}
						int playerX = GameController.instance.playerStats.sprite.getX();
						// Attacks when on the same sprite row, within 30 px, and facing the player
						// (3 when the player is to the right, 2 when left).
						if (GameController.instance.playerStats.sprite.getY() == this.sprite.getY() && this.sprite.getX() > playerX - 30 && this.sprite.getX() < playerX + 30) {
							if ((this.sprite.getX() < playerX && this.facing == 3) || (this.sprite.getX() > playerX && this.facing == 2)) {
								// nextInt()%3 lies in -2..2, so the absolute value picks phase 5,
								// 6 or 7; for example -7 % 3 = -1 gives phase 6.
								phase = 5 + Math.abs(random.nextInt() % 3);
								timer = 0;
								return;
							}
						}
						sprite.setAction(phase);
						switch (facing) {
							case 2:
								// Walks 6 px per tick and turns around at the 20-px margin, at a
								// wall tile ahead (index 0 left, 1 right), or where the tile below
								// ahead is empty, so it does not walk off a ledge.
								if(posX > 20) {
									posX -= 6;
									if (GameController.instance.gameCanvas.tileNeighborhood(this.posX - 16, this.posY)[0] != 0) {
										turnAround(facing);
										return;
									}
									if (GameController.instance.gameCanvas.tileNeighborhood(this.posX - 16, this.posY)[2] == 0) {
										turnAround(facing);
										return;
									}
								} else {
									turnAround(facing);
									return;
								}
								break;
							case 3: {
								if(posX < GameCanvas.mapWidth - 20) {
									posX += 6;
									if (GameController.instance.gameCanvas.tileNeighborhood(this.posX + 16, this.posY)[1] != 0) {
										turnAround(facing);
										return;
									}
									if (GameController.instance.gameCanvas.tileNeighborhood(this.posX + 16, this.posY)[2] == 0) {
										turnAround(facing);
										return;
									}
								} else {
									turnAround(facing);
									return;
								}
								break;
							}
						}
						return;
					}
					phase = 0;
					timer = 0;
          return;
        }
        case 2: {
					if (playerActing == false) {
						falling = false;
						// On ground it leaves phase 2: dead goes to phase 3 with launched cleared
						// so update stops; otherwise it returns to phase 0.
						if (GameController.instance.gameCanvas.tileNeighborhood(this.posX , this.posY)[2] != 0) {
							if (this.health <= 0) {
								phase = 3;
								this.timer = 0;
								launched = false;
              } else {
								phase = 0;
							}
            }else {
							for (int i = 0; i < 8; i++) {
								if (GameController.instance.gameCanvas.tileNeighborhood(this.posX , this.posY)[2] == 0) {
									this.posY ++;
									falling = true;
								}
							}
							// While falling with no side wall it drifts 2 px away from the facing
							// side, staying 20 px inside the map.
							if (GameController.instance.gameCanvas.tileNeighborhood(this.posX , this.posY)[0] == 0 && GameController.instance.gameCanvas.tileNeighborhood(this.posX , this.posY)[1] == 0) {
								if(facing == 2) {
									if(this.posX < GameCanvas.mapWidth - 20) this.posX += 2;
								} else {
								 	if(this.posX > 20) this.posX -= 2;
								}
							}
						}
					}
				// Applies pending damage at most 40 per tick. A hit that would reach 0 sets health
				// to exactly 0 and grants 800 exp once. Example: 55 pending takes 40 now and 15
				// next tick; 30 takes 20 then 10.
				if (this.pendingDamage > 0) {
          if (this.health > 0 && this.health - pendingDamage <= 0) {
            pendingDamage = 0;
            this.health = 0;
            GameController.instance.playerStats.exp += 800;
          }
          if(pendingDamage < 20) {
            this.health -= pendingDamage;
            pendingDamage = 0;
            return;
          }
          if(pendingDamage > 40) {
            pendingDamage -= 40;
            this.health -= 40;
            return;
          }
          pendingDamage -= 20;
          this.health -= 20;
        }
        return;
			}
				case 5: {
					// Player is stunned for 12 ticks and takes 10 at ticks 2 and 8 unless their
					// sprite action is 17 or higher.
					GameCanvas.playerStunned = true;
					if (this.timer == 8 || this.timer == 2 ) {
		          if (GameController.instance.playerStats.sprite.getAction() < 17) GameController.instance.playerStats.takeDamage(10);
		        }
          timer += 1;
          if (timer > 11) {
            phase = 0;
            GameCanvas.playerStunned = false;
            timer = 0;
            return;
          }
        break;
      } case 6: {
        // Same timing as phase 5, but it also steps 2 px and lifts 4 px when the camera flags are
        // positive, and drags the player each tick.
        stepMove(cameraX, cameraY, facing, 2, 4);
        dragPlayer(2, 4);
        GameCanvas.playerStunned = true;
        if (this.timer == 8 || this.timer == 2) {
          if (GameController.instance.playerStats.sprite.getAction() < 17) GameController.instance.playerStats.takeDamage(10);
        }
      	timer += 1;
        if (timer > 11) {
          phase = 0;
          GameCanvas.playerStunned = false;
          timer = 0;
          return;
        }
        break;
      } case 7: {
        // Longer variant: 24 ticks, lift 5, with damage every 6 ticks at 3, 9, 15 and 21.
        stepMove(cameraX, cameraY, facing, 2, 5);
        dragPlayer(2, 5);
        GameCanvas.playerStunned = true;
        if (this.timer == 3 || this.timer == 9 || this.timer == 15 || this.timer == 21) {
          if (GameController.instance.playerStats.sprite.getAction() < 17) GameController.instance.playerStats.takeDamage(10);
        }
       timer += 1;
        if (timer > 23) {
          phase = 0;
          GameCanvas.playerStunned = false;
          timer = 0;
          return;
        }
        break;
      } case 8:
        case 9:
        case 10: {
					// On the first tick a skill effect spawns 50 px above the sprite. At timer 8
					// the phase goes up one and the trail resets.
					if(timer == 0)  {
						GameController.instance.gameCanvas.triggerSkill(sprite.getX(), sprite.getY() - 50);
					}
					if(timer < 28) {
						if(timer > 8) {
							// From tick 9 to 27 it charges 8 px per tick. Touching the player
							// jumps the timer to 28, stuns them and moves the phase up once more.
							stepMove(cameraX, cameraY, facing, 8, 0);
							if (overlapsRect(sprite.getX() - 30, sprite.getY() - 30, 60, 30, GameController.instance.playerStats.sprite.getX() - 20, GameController.instance.playerStats.sprite.getY() - 40, 40, 40)) {
								timer = 28;
								GameCanvas.playerStunned = true;
								phase ++;
							}
						}
						// A charge that has not stunned the player by tick 27 ends the attack.
						if(timer >= 27 && !GameCanvas.playerStunned) {
							phase = 0;
							timer = 0;
						}
					} else {
						// After a hit, damage lands every 3 ticks from timer 29 unless the
						// player's action is 10. After tick 40 it also pushes and drags the player
						// until the attack ends past tick 75.
						if(timer > 40) {
	        		stepMove(cameraX, cameraY, facing, 2, 2);
	        		dragPlayer(2, 2);
	        	}
		        GameCanvas.playerStunned = true;
		        if ((this.timer - 5) % 3 == 0 && GameController.instance.playerStats.sprite.getAction() != 10) {
		            GameController.instance.playerStats.takeDamage(10);
		        }
					}

	        timer += 1;

	        if(timer == 8) {
						phase ++;
						trailCount = 0;
						trailOffset = 0;
	        }
	        if (timer > 75) {
	        	phase = 0;
	        	GameCanvas.playerStunned = false;
	        	timer = 0;
	        	return;
	        }
	        break;
       }
      }
		return;
	}

	/**
	 * The first two arguments act only as on/off flags. A positive first flag moves step px if
	 * both sampled tiles are 0 and it is inside the stage. A positive second flag lifts by
	 * lift and sets launched.
	 */
	public final void stepMove(int dx, int dy, int direction, int step, int lift) {
    if (dx > 0) {
			if (direction == 3) {
				if (GameController.instance.gameCanvas.tileNeighborhood(this.posX + 16, this.posY)[1] == 0 && GameController.instance.gameCanvas.tileNeighborhood(this.posX + 16, this.posY)[2] == 0 && this.posX < GameCanvas.mapWidth - 20) {
					this.posX += step;
				}
			} else if (GameController.instance.gameCanvas.tileNeighborhood(this.posX - 16, this.posY)[0] == 0 && GameController.instance.gameCanvas.tileNeighborhood(this.posX - 16, this.posY)[2] == 0 && this.posX > 20) {
				this.posX -= step;
			}
    }
    if (dy > 0) {
      launched = true;
      this.posY -= lift;
    }
  }

	public final void idle() {
		return;
	}


	/**
	 * Sets the opposite facing and applies transform 2 (facing 3) or 0 (facing 2) to every sprite
	 * action, leaving the last action selected. It then restarts phase 0, so it waits 15 ticks
	 * before walking again.
	 */
	public final void turnAround(int dir) { //翻转
		if (dir == 2) {
			facing = 3;
			for (int i = 0; i < sprite.getActionCount(); i ++) {
				sprite.setAction(i);
				sprite.setTransform(2);
			}
		} else {
			facing = 2;
			for (int i = 0; i < sprite.getActionCount(); i ++) {
				sprite.setAction(i);
				sprite.setTransform(0);
			}
		}
		phase = 0;
		timer = 0;
	}

	public final void paint(Graphics g) {
		// Nothing is drawn unless the inherited dead field is 0.
		if (dead == 0) {
			// Bar shows while alive and on screen; fill width is 202*health/maxHealth, so 750 of
			// 1500 gives 101 px.
			if (health > 0 && sprite.getX() > -40 && sprite.getX() < 280 && alive) {
				GameController.instance.gameCanvas.showBossHint = false;
				g.setColor(2892596);
				g.fillRect(15, 305, 210, 15);
				g.setColor(15263214);
				g.fillRect(16, 306, 208, 13);
				g.setColor(2892596);
				g.fillRect(18, 308, 204, 9);
				g.setColor(255, 240, 0);
				g.fillRect(19, 309, 202 * health / maxHealth, 7);
			}
			// Phase 2 releases the player's stun on every paint.
			if (phase == 2) GameCanvas.playerStunned = false;
			// Hides the sprite on odd timer values, but only in phase 3 at zero health.
			if (phase != 3 || (timer % 2 == 0 && health <= 0 || health > 0) && phase == 3) {
				sprite.paint(g);
				// Trail shows while action 9 plays and keeps fading after it ends, until
				// trailOffset returns to 0. Images sit behind the facing side, anchored at bottom
				// centre.
				if (trailOffset != 0 || sprite.getAction() == 9) {
					if (facing == 2) {
						for (int i = 0; i < this.trailCount; i++) {
							g.drawImage(this.trailFrames[i], this.sprite.getX() + this.trailOffset * (i + 1), this.sprite.getY(), 33);
						}
					} else {
						for (int i = 0; i < this.trailCount; i++) {
							g.drawImage(this.trailFrames[i + 2], this.sprite.getX() - this.trailOffset * (i + 1), this.sprite.getY(), 33);
						}
					}
					if (this.trailCount < 2) {
						this.trailCount ++;
					}
					if (sprite.getAction() == 9) {
						if (this.trailOffset < 25) {
							this.trailOffset += 5;
						}
					} else {
						this.trailOffset -= 5;
					}
				}
				// Frames advance only while the menu is closed, so the animation pauses with it.
				if (!GameController.instance.gameCanvas.menuOpen) {
					sprite.nextFrame();
				}
			}
		}
	}

	/**
	 * Only when the player is behind the facing side, the player is knocked back and their facing
	 * field is set.
	 */
	private void dragPlayer(int fireFlag, int lift) {
		if (facing == 2) {
			if (sprite.getX() > GameController.instance.playerStats.sprite.getX()) {
				// Moves the player with move(facing, 2, lift) and turns them to face the burrower.
				GameController.instance.gameCanvas.move(facing, 2, lift);
				GameController.instance.playerStats.facing = 3;
			}
		} else {
			if (sprite.getX() < GameController.instance.playerStats.sprite.getX()) {
				GameController.instance.gameCanvas.move(facing, 2, lift);
				GameController.instance.playerStats.facing = 2;
			}
		}
	}
}
