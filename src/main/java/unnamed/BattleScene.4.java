package unnamed;

import J2ME.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * Screen that runs the player's action state machine each tick. Facing 2 moves toward lower x and
 * facing 3 toward higher x; scrollX/scrollY are the map offset and posX/posY the on-screen
 * position.
 */
public final class BattleScene implements GameScreen {

	public static boolean isActive;

	public static int idleAnimation;

	public static int bonus;

	public static int effectY;

	private Graphics graphics;
	
	private Player player = Game.core.level.player;	
	
	byte phase = 0;
	
	boolean dirty;



	private byte menuChoice;
	
	private int scrollX = 0;

	private int scrollY = 208;

	private int bgOffsetX;

	private int screenWidth = 176;

	private int effectTimer;

	private byte phase2;

//--------------------------------------------------------------------------
	
	private byte blockedAhead;

	private byte blockedLeft;

	private byte blockedRight;

	private byte jumpState;

	private byte crouchState;

	private byte climbState;

	private int attackCooldown;

	private int attackType = 2;

	byte eventStep = 0;

	byte difficulty;

	private byte actionState; // 0 - idle 1 - rising 2 - falling 3 - moving left 4 - moving right

	private byte actionCode;
	
	private boolean climbing;

	private boolean bossDefeated;

	private boolean bossEntered;

	private boolean introDone;

	private byte progress;

	private byte direction;	
	
	private boolean animating;

	private boolean finished;
	
		/**
		 * Read from the end backwards through bulletTimer, so a rise starting at index 10 climbs
		 * 15, 13, 11 … 1 pixels on successive ticks and then stops.
		 */
		private int jumpSteps[] = { 0, 0, 0, 1, 3, 5, 7, 9, 11, 13, 15 }; // jump
																	// steps

	private int bulletTimer;

	private int cameraY;
	
	private int pressTime;	
	
	private int frameDelay = 8;	
	
	
	private int ammo2; //tmp scroll x

	private int bombCount2; //tmp scroll y

	private int cooldown; //tmp
	
	private int dragY;

	boolean autoMode;

	private boolean attackHit;

	private int cloudOffset2;
	
	private int hitCooldown;

	private boolean confirmPending;

	private int mapOffset;	
	
	private byte[][] baseTiles;
	
	private AirParticle[] monsters; // monsters

	private Flyer[] enemies2;

	private Sprite effectSprite;

	private Sprite fireEffect;

	private Sprite bottomSprite;

	private boolean attacking;

	private int camShakeX;

	private int attackPhase;

	private int flameFrame;

	private int attackTimer;

	private int fadeStep;

	private int projectileX;

	private int projectileY;

	private boolean fireHeld;

	private int frameIndex;

	private long currentTime;

	private long lastTapTime;
	
	private boolean busy;

	private boolean attacking2;

	private boolean airborne;

	private boolean isBossLevel;

	private int actionType;

	private int[] frameTable;

	private boolean engaged;	

	private int damageMul;

	private int touchX;

	private int touchY;

	private int lastDirection;

	private int lastAction;

	private int dragX;


	private int animFrame;	
	
	
	

//------------------------------------------------------------------------------

	private void update2() {
		int dx, dy;

		if (busy) {

			if (!attacking2) {
				if (player.sprite.finished) {					if (actionType == 1) {
						resetSkillState();
						busy = false;
						attacking = false;
					}

				}
			}

			switch (actionType) {
			case 0: // tap combo
				damageMul = 1;
				airborne = false;
				// A tap within 400 ms of the last combo end advances the combo frame, wrapping
				// after 6; a later tap restarts at 0. Clearing lastTapTime makes each tap count
				// once.
				if (lastTapTime > 0) {
					if (currentTime - lastTapTime < 400) {
						if (++frameIndex > 6) {
							frameIndex = 0;
						}
					} else {
						frameIndex = 0; // tap too late
					}
					lastTapTime = 0;
				}

				// Start hitbox if frame matches
				if (frameTable[frameIndex] == player.sprite.getFrame()) {
					engaged = true;
				} else {
					engaged = false;
				}

				// Animate
				dispatchAction(frameIndex + 17);

				// check for collision
				if ((dy = player.sprite.getCollision()) > 62 && dy < 76) {
					scrollView(player.facing, 3, 2);
				} else {
					dragX = 0;
					animFrame = 0;
				}

				// set target position
				if (player.facing == 2) {
					setTarget(player.sprite.getX() - 20, player.sprite.getY() - 20);
				} else {
					setTarget(player.sprite.getX() + 20, player.sprite.getY() - 20);
				}

				// Advance to next frame when animation completes
				if (player.sprite.finished) {

					if (attacking2 || isBossLevel) {
						frameIndex++;
					}

					// Reset after attack sequence is complete
					if (!isBossLevel && !attacking2 || frameIndex > 6) {
						// Starts the 400 ms window in which the next tap continues the combo
						// instead of restarting it.
						lastTapTime = System.currentTimeMillis();
						busy = false;
						resetSkillState();
						if (frameIndex > 2) { // end combo
							frameIndex = 0;
							actionState = 2;
							climbing = true;

						}
						if (frameIndex > 6) { // end combo
							attacking2 = false;
						}
					}
					// Cleared on every finished animation, so isBossLevel grants at most one extra
					// frame step.
					isBossLevel = false;
				}

				break;

			case 1: // shooting
				switch (player.weapon) {
				case 0:
				case 1:
				case 2:
					attacking = true;
					camShakeX = 0;
					if (player.ammo <= 0) {
						resetSkillState();
						busy = false;
						break;
					}
					attackType = 2;
					attackCooldown = 6;
					if (fireEffect == null) {
						fireEffect = new Sprite("/sprite/shouqianghuohua.sprite",
								"/sprite/shouqianghuohua.png");
						fireEffect.setLooping(true);
					}

					dispatchAction(12);

					// Ammo is taken on the tick the animation shows frame 6.
					if (player.sprite.getFrame() == 6) {
						player.ammo--;
						engaged = true; // Start hitbox at this frame
					}

					if (player.facing == 2) {
						// flameFrame cycles 0..12, so the hit point sweeps up to 120 px ahead of
						// the sprite in the facing direction.
						touchX = player.sprite.getX() - 10 * flameFrame;
					} else {
						touchX = player.sprite.getX() + 10 * flameFrame;
					}
					if (flameFrame < 12) {
						flameFrame++;
					} else {
						flameFrame = 0;
					}

					touchY = player.sprite.getY();
					break;

				case 3:
				case 4:
				case 5:
					attackType = 2;
					attackCooldown = 6;
					attacking = true;
					camShakeX = 1;
					if (bottomSprite == null) {
						bottomSprite = new Sprite("/sprite/sandanqianghuohua.sprite",
								"/sprite/sandanqianghuohua.png");
						bottomSprite.setLooping(true);
					}
					if (player.ammo <= 0) {
						resetSkillState();
						busy = false;
						break;
					}
					dispatchAction(13);
					if (player.sprite.getFrame() == 14) {
						player.ammo--;
						engaged = true; // Start hitbox
					}

					if (player.facing == 2) {
						touchX = player.sprite.getX() - 10 * flameFrame;
					} else {
						touchX = player.sprite.getX() + 10 * flameFrame;
					}
					if (flameFrame < 12) {
						flameFrame++;
					} else {
						flameFrame = 0;
					}

					touchY = player.sprite.getY();
					break;

				case 6:
				case 7:
					attackType = 2;
					attackCooldown = 6;

					dispatchAction(14);
					// Ammo is taken on every even animation frame.
					if (player.sprite.getFrame() % 2 == 0) {
						player.ammo--;
						engaged = true; // Start hitbox
					}

					// Direction handling
					if (player.facing == 2) {
						touchX = player.sprite.getX() - 10 * flameFrame;
					} else {
						touchX = player.sprite.getX() + 10 * flameFrame;
					}
					if (flameFrame < 12) {
						flameFrame++;
					} else {
						flameFrame = 0;
					}

					touchY = player.sprite.getY();
					break;

				case 8:
					attackType = 2;
					attackCooldown = 6;

					if (player.ammo <= 0) {
						resetSkillState();
						busy = false;
						engaged = true;
						break;
					}
					dispatchAction(15);
					if (player.sprite.getFrame() % 2 == 0) {
						player.ammo--;
					}
					if (player.facing == 2) {
						touchX = player.sprite.getX() - 10 * flameFrame;
					} else {
						touchX = player.sprite.getX() + 10 * flameFrame;
					}
					if (flameFrame < 12) {
						flameFrame++;
					} else {
						flameFrame = 0;
					}

					touchY = player.sprite.getY();
					break;
				}

				break;
			case 2:
				// Below fadeStep 7 the skill is held inactive and its charge state is cleared each
				// tick.
				if (fadeStep < 7) {
					fireHeld = false;
					lastDirection = 0;
					lastAction = 0;
					attackTimer = 0;

					break;
				}
				damageMul = 2;
				fireHeld = true;

				switch (attackPhase) {
				case 0:

					// set target position
					if (player.facing == 2) {
						setTarget(player.sprite.getX() - 20, player.sprite.getY() - 20);
					} else {
						setTarget(player.sprite.getX() + 20, player.sprite.getY() - 20);
					}
					// A hit jumps the timer to 120 and ends the dash early. Without one, the +8
					// steps reach 120 after 15 ticks.
					if (attackTimer < 120 && attackHit) {

						attackTimer = 120;
					}
					if (attackTimer < 120) {

						attackTimer += 8; // advance attack timer
						airborne = true;
						if (player.facing == 2) {
							handleKeyPress(-3);
						} else {
							handleKeyPress(-4);
						}

						dispatchAction(25);
						break;
					}

					frameDelay = 8;
					// Only the first tick after the dash has a timer of 120..127. Without a hit
					// the skill ends there.
					if (attackTimer < 128) {
						if (!attackHit) {
							busy = false;
							resetSkillState();
							handleKeyPress(1000);
							break;
						}
						handleKeyPress(1000);
						dispatchAction(24);

					}

				    if ((dy = player.sprite.getCollision()) > 62 && dy < 76) {
						scrollView(player.facing, 3, 2);
					} else {
						dragX = 0;
						animFrame = 0;
					}

					if (player.sprite.getAnimation() == 24 && player.sprite.finished) {
						busy = false;	
						resetSkillState();
						actionState = 2;
						
					}

					break;

				case 1:
					airborne = false;
					if (attackTimer < 10) {
						dispatchAction(18);
						attackTimer++;
						// Projectile start is fixed once, 40 px ahead and 20 px up.
						if (attackTimer == 1) { // set the projectile position once
							if (player.facing == 3) {
								projectileX = player.posX + 40;
							} else {
								projectileX = player.posX - 40;
							}
							projectileY = player.posY - 20;
						}
					} else {
						attackTimer++;
						engaged = false;

						// Damage is applied on every fourth tick only.
						if (attackTimer % 4 == 0)
							engaged = true; // Start damage
						dispatchAction(0 +idleAnimation);
					}
					break;

				case 2:

					// set target position
					if (player.facing == 2) {
						setTarget(player.sprite.getX() - 20, player.sprite.getY() - 20);
					} else {
						setTarget(player.sprite.getX() + 20, player.sprite.getY() - 20);
					}
					if (attackTimer < 120 && attackHit) {

						attackTimer = 120;
					}
					if (attackTimer < 120) {

						attackTimer += 8; // advance attack timer
						airborne = true;
						if (player.facing == 2) {
							handleKeyPress(-3);
						} else {
							handleKeyPress(-4);
						}

						dispatchAction(25);
						break;
					}
					dispatchAction(0+idleAnimation);
					handleKeyPress(1000);

					break;

				case 3:

					airborne = false;
					// Unlike case 1, the projectile start follows the player during all 11 wind-up
					// ticks.
					if (attackTimer < 11) {
						attackTimer++;
						dispatchAction(18);
						if (player.facing == 3) { 
							projectileX = player.posX + 40;
						} else { 
							projectileX = player.posX - 40;
						}
						projectileY = player.posY - 20;

						break;
					} else {
						if (attackTimer < 21) {
							attackTimer++;
							dispatchAction(19);
						} else {
							dispatchAction(0+idleAnimation); 
						}
						engaged = false;

						if (attackTimer % 4 == 0)
							engaged = true; // Start damage
					}

					break;

				case 4:

					airborne = false;
					if (attackTimer < 10) {
						attackTimer++;
						dispatchAction(26); 
						// Projectile drops to 20 px below the player on the tenth tick.
						if (attackTimer == 10) {
							projectileX = player.posX;
							projectileY = player.posY + 20; 
							dispatchAction(0+idleAnimation); 
						}

					}
					break;

				}
				break;

			}
		}
		if (actionState == 0 && !busy) {
			if (Game.core.level.progress == 22 || Game.core.level.progress == 106) {
				if (!Game.core.level.dying && !Game.core.level.pending) {
					if (Game.core.level.enemiesLeft == 1) {
						Game.core.level.levelDone = true;
						busy = false;
					}
				}
			}
			if (!Game.core.level.levelDone) {
				if (Game.core.level.progress == 33) {
					if (Game.core.level.triggered) {
						dy = Game.core.level.totalEnemies - Game.core.level.enemiesLeft;
						if (dy == 0) {
							Game.core.level.levelDone = true;
							Game.core.level.triggered = false;
							busy = false;
							ammo2 = scrollX;
							bombCount2 = scrollY;
							cooldown = player.posX;
							dragY = player.posY;
						}
					}
				}
			}
			if (Game.core.level.progress == 21) {
				if (!busy) {
					if (!Game.core.level.dying && !Game.core.level.pending) {
						boolean missle = false;
						// missle becomes true only if all nine monsters sit at their target, so
						// monsters needs at least nine entries.
						for (dy = 0; dy < 9; dy++) {
							if (monsters[dy].current != monsters[dy].target) {
								missle = false;
								break;
							} else {
								missle = true;
							}
						}
						// Only index 8 is checked: while it is spawned or still delayed, the level
						// stays open.
						for (dy = 8; dy < 9; dy++) {
							if (monsters[dy].spawned || monsters[dy].delay != 0) {
								missle = true;
								break;
							}
						}
						if (!missle) {
							Game.core.level.levelDone = true;
							autoMode = false;
						}
					}
				}
			}
			// Tilt eases back toward 25 (or -25) in steps of 5 and is clamped. For example, 12
			// becomes 17, 22, 25.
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
			// Vertical speed decays by 5 per idle tick and never crosses zero.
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
			pressTime = 0;
			cameraY = 0;
			cameraY = 0;
			climbing = false;
			if (player.sprite.getAnimation() != 0 +idleAnimation && player.lives > 0) {
				dispatchAction(0 +idleAnimation);
			}
			// Action codes 3 and 4 start walking; every sprite part is reset to that direction's
			// frame first.
			if (actionCode == 3) {
				actionState = actionCode;
				player.facing = 2;
				for (dy = 0; dy < player.sprite.getPartCount(); dy++) {
					dispatchAction(dy);
					player.sprite.setFrame(2);
				}
				dispatchAction(1);
			} else if (actionCode == 4) {
				actionState = actionCode;
				player.facing = 3;
				for (dy = 0; dy < player.sprite.getPartCount(); dy++) {
					dispatchAction(dy);
					player.sprite.setFrame(0);
				}
				dispatchAction(1);
			}
		} else if (actionState == 1) {

			// Negative pressTime drives the per-pixel loop upward, 4 px per tick.
			if (finished) {
				pressTime = -4;
			} else if (player.sprite.getAnimation() < 2 || player.sprite.getAnimation() == 0 +idleAnimation) {
				// A fresh rise starts from the last, largest jump step.
				bulletTimer = jumpSteps.length - 1;
				climbing = true;
			}

			if (climbing) {
				dy = 0;
				// leaving this block skips the rising steps but still applies the camera and speed below
				rise: {
					if (player.sprite.getAnimation() == 7) {
						if (player.sprite.getFrame() == 15) {
							bulletTimer = jumpSteps.length - 2;
						}
						if (player.sprite.getFrame() == player.sprite.getFrameCount() - 4) {
							actionState = 2;
							break rise;
						}
					}
					if (bulletTimer > 0 || player.sprite.getAnimation() == 7) {
						if (bulletTimer > 0) {
							if (bulletTimer == jumpSteps.length - 1) {
								dispatchAction(2);
							} else if (player.sprite.getAnimation() != 7 && bulletTimer > 0) {

								dispatchAction(3);
							} else if (player.sprite.getAnimation() != 7) {
								dispatchAction(4);
							}
							// Post-decrement: the next tick reads the next smaller step.
							dy = jumpSteps[bulletTimer--];
						}
						for ( int d = 0; d < dy; ++d) {
							// The player moves on screen until y 128, then the map scrolls
							// instead.
							if (player.posY > 128) {
								if (player.sprite.getAnimation() == 7) {
									player.posY -= 2;
								player.vertSpeed += 2;

									if (player.facing == 3) {
											scrollX++;
											player.tilt--;
									} else {
										scrollX--;
										player.tilt++;
									}
								} else {
									--player.posY;
								}
							} else if (player.sprite.getAnimation() == 7) {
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
							if (blockedAhead == 1) {
								actionState = 2;
								dispatchAction(4);
								break;
							}
							// Ledge grabs are tested only on 32-pixel tile boundaries.
							if ((player.posY + scrollY) % 32 == 0 && player.sprite.getAnimation() != 7) {
								if (player.facing == 2) {
									if (jumpState == 5) {
										dispatchAction(7);
										climbing = true;
										bulletTimer = 0;
										resetSkillState();
										break;
									}
								} else if (player.facing == 3) {
									if (crouchState == 5) {
										dispatchAction(7);
										climbing = true;
										resetSkillState();
										bulletTimer = 0;

										break;
									}
								}
							}
						}
					} else {
						actionState = 2;

						dispatchAction(4);
					}
				}
				if (player.facing == 2) {
					cameraY = -4;
				} else if (player.facing == 3) {
					cameraY = 4;
				}
				if (player.sprite.getAnimation() != 7 && player.vertSpeed < 50) {
					// bulletTimer was already decremented, so this adds the step for the next
					// tick.
					player.vertSpeed += jumpSteps[bulletTimer];
				}
			}

		} else if (actionState == 2) {

			if (finished) {
				pressTime = 4;
			} else {
				if (player.sprite.getAnimation() != 7 && player.lives > 0) {
					dispatchAction(5);
				} else {
					if (player.sprite.getCollision() == 28) {
						if (player.facing == 3) {
							scrollX += 16;
						} else {
							scrollX -= 16;
						}
					}
				}
				pressTime = 10;
				if (climbing) {
					if (player.facing == 2) {
						cameraY = -4;
					} else if (player.facing == 3) {
						cameraY = 4;
					}
				}
				// Starting above -40 and subtracting 15 leaves at most -54.
				if (player.vertSpeed > -40) {
					player.vertSpeed -= 15;
				}
			}
		} else if (actionState == 3) {
			cameraY = -frameDelay;
			if (player.sprite.getAnimation() != 7 && player.tilt < 60) {
				player.tilt += 5;
			}
		} else if (actionState == 4) {
			cameraY = frameDelay;
			if (player.sprite.getAnimation() != 7 && player.tilt > -60) {
				player.tilt -= 5;
			}
		} else {
			cameraY = 0;
		}
		// scrollX and posX move by opposite amounts, so the world position stays the same while
		// the view shifts 10 px per tick.
		if (effectTimer > 0) {
			effectTimer -= 10;
			scrollX += 10;
			player.posX -= 10;
		} else if (effectTimer < 0) {
			effectTimer += 10;
			scrollX -= 10;
			player.posX += 10;
		}

		// One pixel of movement per pass. Passes run until both the horizontal (cameraY) and
		// vertical (pressTime) counts are used up.
		dy = Math.abs(cameraY);
		dx = Math.abs(pressTime);
		int offX = 0;
		while (dy > 0 || dx > 0) {
			updateTiles();

			// The first trigger of tiles 20 or 21 sets the event flags and leaves the loop. Later
			// passes over the same tile end the whole update.
			if (!climbing) {
				if (climbState == 20) {
					handleKeyPress(1000);
					if (!introDone) {
						introDone = true;
						direction = 0;
						bossDefeated = true;
						progress = 0;
						difficulty += 1;
						break;
					}
					return;

				} else if (climbState == 21) {
					handleKeyPress(1000);
					if (!introDone) {
						introDone = true;
						direction = 1;
						bossDefeated = true;
						progress = 0;
						difficulty -= 1;
						break;
					}
					return;

				} else if (climbState == 22) {
					if (!bossEntered) {
						if (eventStep == 0) {
							if (Game.core.level.totalEnemies - Game.core.level.enemiesLeft == 0) {
								handleKeyPress(1000);
								bossEntered = true;
								bossDefeated = true;
								progress = 0;
								break;
							}
						} else if (eventStep == 1) {
							if (Game.core.level.progress > 126) {
								handleKeyPress(1000);
								bossEntered = true;
								bossDefeated = true;
								progress = 0;
								break;
							}
						} else if (eventStep == 2) {
							if (Game.core.level.progress > 166) {
								handleKeyPress(1000);
								bossEntered = true;
								bossDefeated = true;
								progress = 0;

								break;
							}
						} else if (eventStep == 3) {
							if (Game.core.level.progress > 186) {
								handleKeyPress(1000);
								bossEntered = true;
								bossDefeated = true;
								progress = 0;
								break;
							}
						} else if (eventStep == 4) {
							if (Game.core.level.progress > 209) {
								handleKeyPress(1000);
								bossEntered = true;
								bossDefeated = true;
								progress = 0;

								break;
							}
						} else if (eventStep == 5) {
							if (Game.core.level.progress > 236) {
								handleKeyPress(1000);
								bossEntered = true;
								bossDefeated = true;
								progress = 0;

								break;
							}
						} else if (eventStep == 6) {
							if (Game.core.level.progress > 258) {
								handleKeyPress(1000);
								bossEntered = true;
								bossDefeated = true;
								progress = 0;

								break;
							}
						
						} else if (eventStep == 12) {
							// The first inventory element must parse as an integer. An empty
							// inventory makes elementAt throw.
							if (Integer.parseInt("" + Game.core.level.player.inventory.elementAt(0)) == 2 || Integer.parseInt("" + Game.core.level.player.inventory.elementAt(0)) == 0) {
								handleKeyPress(1000);
								bossEntered = true;
								bossDefeated = true;
								progress = 0;
								break;
							}
						}
					}
				}
			}
			if (pressTime > 0) {
				if (finished) {
					if ((player.posY + scrollY) % 32 == 0) {
						if (climbState == 30 || climbState == 32) {
							if (mapOffset == 0) {
								actionState = 0;
								confirmPending = true;
								busy = false;
								break;
							}
						}
					}
				} else {
					// Landing is tested only on a 32-pixel tile boundary.
					if ((scrollY + player.posY) % 32 == 0 && (phase2 == 1 || phase2 == 5)) {

						dispatchAction(6);
						actionState = 0;
						busy = false;
						resetSkillState();
						if (eventStep == 1) {
							if (Game.core.level.progress == 101) {
								Game.core.level.levelDone = true;
							}
						}
						if (eventStep == 6) {
							if (Game.core.level.progress == 244) {
								Game.core.level.levelDone = true;
								break;
							}
						}
						break;
					} else if ((player.posY + scrollY) % 32 == 0 && player.sprite.getAnimation() != 7 && !busy) {
						if (player.facing == 2) {
							if (jumpState == 5) {
								dispatchAction(7);
								climbing = true;
								resetSkillState();
								actionState = 1;
								pressTime = 0;
								break;
							}
						} else if (player.facing == 3 && crouchState == 5) {
							dispatchAction(7);
							climbing = true;
							resetSkillState();
							actionState = 1;
							pressTime = 0;
							break;
						}
					}
				}
				// Falling moves the player on screen down to y 80, then scrolls to the map bottom,
				// then moves the player down to y 208. With 20 rows the scroll limit is 640 - 208
				// = 432.
				if (player.posY < 80) {
					++player.posY;
				} else if (scrollY < (baseTiles.length << 5) - 208) {
					++scrollY;
				} else if (player.posY < 208) {
					++player.posY;
				}

				if (finished) {
					++mapOffset;
				}
			} else if (pressTime < 0) {
				// Rising past tiles 30 or 32 stops only when mapOffset is nonzero; falling stops
				// only when it is zero.
				if ((player.posY + scrollY) % 32 == 0) {
					if (climbState == 30 || climbState == 32) {
						if (mapOffset != 0) {
							actionState = 0;
							confirmPending = true;
							busy = false;
							break;
						}
					}
				}
				if (player.posY > 128) {
					--player.posY;
				} else {
					--scrollY;
				}

				--mapOffset;
			}
			if (dx > 0) {
				--dx;
			}
			if (cameraY < 0 && dy > 0) {
				// With phase2 at 0, a walking state switches to falling and horizontal movement
				// stops for this tick.
				if (phase2 == 0 && actionState > 2) {
					actionState = 2;
					if (busy) {
						busy = false;
						actionCode = 0;
					}
					dy = cameraY = 0;
				}
				if (blockedLeft == 1 || blockedLeft == 5 || blockedLeft == 25) {
					dy = cameraY = 0;
				}
				if (dy != 0) {
					if (player.posX > 128) {
						--player.posX;
					} else if (player.posX < 128 && scrollX > 0
							&& (Game.core.level.progress < 109 || Game.core.level.progress > 122)
							&& (Game.core.level.progress < 256 || Game.core.level.progress > 258)) {
						// Background offsets wrap within a 352-px span. The offX parity moves them
						// one pixel per two pixels scrolled.
						if (bgOffsetX >= 176) {
							bgOffsetX -= 352;
						}
						if (screenWidth >= 176) {
							screenWidth -= 352;
						}
						offX++;
						if (offX % 2 == 0) {
							++bgOffsetX;
							++screenWidth;
						}
						--scrollX;
						++player.posX;
					} else if (scrollX > 0 && (Game.core.level.progress < 109 || Game.core.level.progress > 122)
							&& (Game.core.level.progress < 256 || Game.core.level.progress > 258)) {
						if (bgOffsetX >= 176) {
							bgOffsetX -= 352;
						}
						if (screenWidth >= 176) {
							screenWidth -= 352;
						}
						offX++;
						if (offX % 2 == 0) {
							++bgOffsetX;
							++screenWidth;
						}
						--scrollX;
					} else if (scrollX > (baseTiles[0].length - 13) << 5) {
						if (bgOffsetX >= 176) {
							bgOffsetX -= 352;
						}
						if (screenWidth >= 176) {
							screenWidth -= 352;
						}
						offX++;
						if (offX % 2 == 0) {
							++bgOffsetX;
							++screenWidth;
						}
						--scrollX;
					} else if (player.posX > 7) {
						--player.posX;
					}
				}
			} else if (cameraY > 0 && dy > 0) {
				if (phase2 == 0 && actionState > 2) {
					actionState = 2;
					if (busy) {
						busy = false;
						actionCode = 0;
					}
					dy = cameraY = 0;
				}
				if (blockedRight == 1 || blockedRight == 5 || blockedRight == 25) {
					dy = cameraY = 0;
				}
				if (dy != 0) {
					// Moving toward higher x, the player walks on screen up to x 48 before the map
					// scrolls. The scroll stops at columns * 32 - 176.
					if (player.posX < 48) {
						++player.posX;
					} else if (player.posX > 48 && scrollX < (baseTiles[0].length << 5) - 176
							&& (Game.core.level.progress != 164 || mapOffset != 0)) {
						if (bgOffsetX <= -176) {
							bgOffsetX += 352;
						}
						if (screenWidth <= -176) {
							screenWidth += 352;
						}
						offX++;
						if (offX % 2 == 0) {
							--bgOffsetX;
							--screenWidth;
						}
						++scrollX;
						--player.posX;
					} else if (scrollX < (baseTiles[0].length << 5) - 176
							&& (Game.core.level.progress != 164 || mapOffset != 0)) {
						if (bgOffsetX <= -176) {
							bgOffsetX += 352;
						}
						if (screenWidth <= -176) {
							screenWidth += 352;
						}
						offX++;
						if (offX % 2 == 0) {
							--bgOffsetX;
							--screenWidth;
						}
						++scrollX;
					} else if (scrollX < (baseTiles[0].length - 6 << 5) - 176 && Game.core.level.progress == 164) {
						if (bgOffsetX <= -176) {
							bgOffsetX += 352;
						}
						if (screenWidth <= -176) {
							screenWidth += 352;
						}
						offX++;
						if (offX % 2 == 0) {
							--bgOffsetX;
							--screenWidth;
						}
						++scrollX;
					} else if (player.posX < 169) {
						++player.posX;
					}
				}
			}
			if (dy > 0) {
				--dy;
			}

		}

	}

}
