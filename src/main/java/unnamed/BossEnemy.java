/*
 * Runs a boss enemy as a numbered state machine, with update advancing it by one tick per call.
 * The phase field picks the state: 0 waits and settles onto ground, 1 walks and picks an attack, 2
 * takes knockback and drains queued damage, 3 follows a knockout, 4 fires a projectile, 5 to 7 are
 * melee combos, and 8 to 10 form a dash. The attack states, onHit and paint share the BattleScene
 * hit flags and hurt the player through GameController. paint also moves the projectile and the
 * afterimage trail. moveTo walks the boss to a scripted spot and stops update by clearing active.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import J2ME.Entity;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossEnemy extends Entity {
   /**
    * update runs only while this is true, and the health bar also needs it; moveTo clears it.
    */
   public boolean active = true;
   /**
    * Set by moveTo while a scripted walk is unfinished, and update does nothing while it is set.
    */
   private boolean busy;
   private boolean showAttack;
   private int attackType;
   /**
    * Set by moveStep whenever the boss is lifted, cleared on landing in state 2; it keeps update
    * running for a boss at 0 health until it lands.
    */
   public boolean airborne;
   /**
    * Copy of update's last argument; state 2 holds falling and drift while it is true.
    */
   private boolean heroBusy;
   private Random random = new Random();
   private Image[] trailImages;
   /**
    * -1 means no projectile is in flight. State 4 launches one only while this is -1, and paint
    * clears it once the projectile leaves the -40..216 band.
    */
   private int projPhase = -1;
   /**
    * 0 flies left and 1 flies right, taken as facing minus 2 at launch.
    */
   private int projDir;
   private int projX;
   private int projY;
   /**
    * Stays true from the first hit until the next launch.
    */
   private boolean projHit;
   private boolean falling;
   /**
    * Afterimages drawn per frame, capped at 2 so indices stay within trailImages.
    */
   private int trailCount = 0;
   /**
    * Spacing of the afterimages, moved in steps of 5 between 0 and 25 and reset by the dash at
    * timer 8.
    */
   private int trailStep = 0;

   public BossEnemy() {
      this.maxHealth = 1500;
      this.health = this.maxHealth;
      this.trailImages = new Image[4];
      
      for(int i = 0; i < 4; ++i) {
         try {
            // A failed load leaves that slot null.
            this.trailImages[i] = Image.createImage("/sprite/yidonghuanying" + (i + 1) + ".png");
         } catch (IOException e) {
         }
      }

   }

   public final void update(int cameraX, int cameraY, boolean heroBusy) {
      // A boss at 0 health keeps updating only while airborne, so it can still land and reach
      // state 3.
      if (!this.busy && this.active && (this.health > 0 || this.airborne)) {
         this.heroBusy = heroBusy;
         switch(this.phase) {
         case 0:
            BattleScene.heroHit = false;

            // Drops up to 8 px per tick while tile reading 2 is 0, restarting the wait timer each
            // time so waiting starts after landing.
            for(int i = 0; i < 8; ++i) {
               if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0) {
                  ++this.posY;
                  this.timer = 0;
                  GameController.instance.stageScreen.startFall();
               } else {
                  this.phase = 0;
               }
            }

            // After 16 ticks on the ground the boss starts walking, but only while the player is
            // alive.
            if (this.timer < 15) {
               ++this.timer;
            } else {
               this.timer = 0;
               if (GameController.instance.gameLogic.player.health > 0) {
                  this.phase = 1;
               }
            }
            break;
         case 1:
            // Walking lasts at most 60 ticks and then returns to state 0.
            if (this.timer < 60) {
               ++this.timer;
            } else {
               this.phase = 0;
               this.timer = 0;
               return;
            }

            // Acts only inside -40..216 of the camera offset, the same band paint uses for the
            // health bar.
            if (this.posX - cameraX >= -40 && this.posX - cameraX <= 216) {
               if (GameController.instance.gameLogic.player.health <= 0) {
                  this.phase = 0;
                  this.timer = 0;
                  return;
               }

               int playerX = GameController.instance.gameLogic.player.sprite.getX();
               if (GameController.instance.gameLogic.player.sprite.getY() == this.sprite.getY()) {
                  BattleScene.hitEffectType = 0;
                  // Roughly a 1 in 10 roll, only when the player is 70 to 120 px away on the side
                  // the boss faces (facing 3 when the player is to the right, facing 2 when to the
                  // left). It then splits about evenly between the projectile (4) and the dash
                  // (8).
                  if (Math.abs(this.random.nextInt()) % 10 == 2 && (this.sprite.getX() > playerX - 120 && this.sprite.getX() < playerX - 70 || this.sprite.getX() > playerX + 70 && this.sprite.getX() < playerX + 120) && (this.sprite.getX() < playerX && this.facing == 3 || this.sprite.getX() > playerX && this.facing == 2)) {
                     if (Math.abs(this.random.nextInt()) % 10 < 5) {
                        this.phase = 4;
                     } else {
                        this.phase = 8;
                     }

                     this.timer = 0;
                     return;
                  }

                  if (this.sprite.getX() > playerX - 30 && this.sprite.getX() < playerX + 30 && (this.sprite.getX() < playerX && this.facing == 3 || this.sprite.getX() > playerX && this.facing == 2)) {
                     // Within 30 px and facing the player, one of the combos 5, 6 or 7 is picked.
                     this.phase = Math.abs(this.random.nextInt() % 3) + 5;
                     this.timer = 0;
                     return;
                  }
               }

               // Phase is 1 here, so the walk action is shown.
               this.sprite.setAction(this.phase);
               switch(this.facing) {
               case 2:
                  // During dialogIndex 109 to 122 the left limit is 1856 instead of 20; at the
                  // limit the boss turns around and stops for this tick.
                  if (GameController.instance.gameLogic.dialogIndex >= 109 && GameController.instance.gameLogic.dialogIndex <= 122) {
                     if (this.posX > 1856) {
                        this.posX -= 6;
                     } else {
                        this.setFacing(this.facing);
                        return;
                     }
                  } else if (this.posX > 20) {
                     this.posX -= 6;
                  } else {
                     this.setFacing(this.facing);
                     return;
                  }

                  // After the 6 px step, a tile reading on index 0 or no ground under the boss
                  // makes it turn around; setFacing also resets phase to 0.
                  if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[0] != 0) {
                     this.setFacing(this.facing);
                  } else if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0) {
                     this.setFacing(this.facing);
                  }
                  break;
               case 3:
                  // The right limit is 20 px short of the map width.
                  if (this.posX >= Config.mapWidth - 20) {
                     this.setFacing(this.facing);
                     return;
                  }

                  this.posX += 6;
                  if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[1] == 1) {
                     this.setFacing(this.facing);
                  } else if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0) {
                     this.setFacing(this.facing);
                  }
               // Falls through into the return, so case 3 ends the tick there.
               default:
                  return;
               }
            }
            break;
         case 2:
            // While the hero is busy the boss neither falls nor drifts, but queued damage is still applied
            // below.
            if (!this.heroBusy) {
               this.falling = false;
               // On landing, a boss with no health moves to state 3 and stops counting as
               // airborne; any other boss goes back to state 0.
               if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] != 0) {
                  if (this.health <= 0) {
                     this.phase = 3;
                     this.timer = 0;
                     this.airborne = false;
                  } else {
                     this.phase = 0;
                  }
               } else {
                  for(int i = 0; i < 8; ++i) {
                     if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0) {
                        ++this.posY;
                        // Set while falling. onHit ignores hits on a dead boss while this is
                        // set.
                        this.falling = true;
                     }
                  }

                  // While falling, drifts 2 px per tick against its facing (right when facing 2),
                  // within the same limits as walking.
                  if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[0] == 0 && GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[1] == 0) {
                     if (this.facing == 2) {
                        if (this.posX < Config.mapWidth - 20) {
                           this.posX += 2;
                        }
                     } else if (GameController.instance.gameLogic.dialogIndex >= 109 && GameController.instance.gameLogic.dialogIndex <= 122) {
                        if (this.posX > 1856) {
                           this.posX -= 2;
                        }
                     } else if (this.posX > 20) {
                        this.posX -= 2;
                     }
                  }
               }
            }

            // Damage is applied over ticks at up to 40 per tick: 55 pending costs 40 and then 15,
            // while 30 pending costs 20 and then 10.
            if (this.pendingDamage > 0) {
               // A hit that would take the health to 0 or below sets it to exactly 0, drops the
               // rest and gives the player 800 exp just once.
               if (this.health > 0 && this.health - this.pendingDamage <= 0) {
                  this.pendingDamage = 0;
                  this.health = 0;
                  GameController.instance.gameLogic.player.exp += 800;
               }

               if (this.pendingDamage < 20) {
                  this.health -= this.pendingDamage;
                  this.pendingDamage = 0;
                  return;
               }

               if (this.pendingDamage <= 40) {
                  this.pendingDamage -= 20;
                  this.health -= 20;
                  return;
               }

               this.pendingDamage -= 40;
               this.health -= 40;
               return;
            }
            break;
         case 4:
            // The first tick starts the blackout effect 50 px above the sprite.
            if (this.timer == 0) {
               GameController.instance.stageScreen.startBlackout(this.sprite.getX(), this.sprite.getY() - 50);
            }

            // Launches at tick 18 unless a projectile from an earlier cast is still in flight;
            // paint moves it from here on.
            if (this.timer >= 18 && this.projPhase == -1) {
               this.projPhase = 0;
               this.projHit = false;
               // Starts 15 px in front of the boss and 50 px above, with chargeSprite mirrored by
               // transform 2 when flying right.
               this.projDir = this.facing - 2;
               if (this.projDir == 0) {
                  GameController.instance.gameLogic.chargeSprite.setTransform(0);
                  this.projX = this.sprite.getX() - 15;
               } else {
                  GameController.instance.gameLogic.chargeSprite.setTransform(2);
                  this.projX = this.sprite.getX() + 15;
               }

               this.projY = this.sprite.getY() - 50;
            }

            ++this.timer;
            // The cast lasts 28 ticks no matter where the projectile is.
            if (this.timer > 27) {
               this.phase = 0;
               BattleScene.heroHit = false;
               this.timer = 0;
               return;
            }
            break;
         case 5:
            BattleScene.heroHit = true;
            // Two hits of 10, at ticks 2 and 8; a player whose action is 17 or higher takes no
            // damage.
            if (this.timer == 8 || this.timer == 2) {
               GameController.instance.gameLogic.heroHitShown = true;
               if (GameController.instance.gameLogic.player.sprite.getAction() < 17) {
                  GameController.instance.gameLogic.player.hurt(10);
               }
            }

            // hitEffectDir is 0 when the boss is at or left of the player.
            if (this.sprite.getX() <= GameController.instance.gameLogic.player.sprite.getX()) {
               BattleScene.hitEffectDir = 0;
            } else {
               BattleScene.hitEffectDir = 1;
            }

            ++this.timer;
            if (this.timer > 11) {
               this.phase = 0;
               BattleScene.heroHit = false;
               this.timer = 0;
               return;
            }
            break;
         case 6:
            // moveStep moves only when the passed offsets are positive. pushHero drags the
            // player along and turns them toward the boss.
            this.moveStep(cameraX, cameraY, this.facing, 2, 4);
            this.pushHero(2, 4);
            BattleScene.heroHit = true;
            if (this.timer == 8 || this.timer == 2) {
               GameController.instance.gameLogic.heroHitShown = true;
               if (GameController.instance.gameLogic.player.sprite.getAction() < 17) {
                  GameController.instance.gameLogic.player.hurt(10);
               }
            }

            if (this.sprite.getX() <= GameController.instance.gameLogic.player.sprite.getX()) {
               BattleScene.hitEffectDir = 0;
            } else {
               BattleScene.hitEffectDir = 1;
            }

            ++this.timer;
            if (this.timer > 11) {
               this.phase = 0;
               BattleScene.heroHit = false;
               this.timer = 0;
               return;
            }
            break;
         case 7:
            this.moveStep(cameraX, cameraY, this.facing, 2, 5);
            this.pushHero(2, 5);
            BattleScene.heroHit = true;
            // Four hits of 10, six ticks apart, over 24 ticks.
            if (this.timer == 3 || this.timer == 9 || this.timer == 15 || this.timer == 21) {
               GameController.instance.gameLogic.heroHitShown = true;
               if (GameController.instance.gameLogic.player.sprite.getAction() < 17) {
                  GameController.instance.gameLogic.player.hurt(10);
               }
            }

            if (this.sprite.getX() <= GameController.instance.gameLogic.player.sprite.getX()) {
               BattleScene.hitEffectDir = 0;
            } else {
               BattleScene.hitEffectDir = 1;
            }

            ++this.timer;
            if (this.timer > 23) {
               this.phase = 0;
               BattleScene.heroHit = false;
               this.timer = 0;
               return;
            }
            break;
         case 8:
         case 9:
         case 10:
            // Phase 8 is the windup, 9 the dash and 10 the hold on the player after contact.
            if (this.timer == 0) {
               GameController.instance.stageScreen.startBlackout(this.sprite.getX(), this.sprite.getY() - 50);
            }

            // From tick 9 to 27 the boss dashes 8 px per tick, and only when cameraX is positive,
            // because moveStep needs it above 0.
            if (this.timer < 28) {
               if (this.timer > 8) {
                  this.moveStep(cameraX, cameraY, this.facing, 8, 0);
                  // The boss box is 60 by 30 above its feet and the player box is 40 by 40 around
                  // the player; contact jumps to tick 28 and advances the phase.
                  if (this.overlapsRect(this.sprite.getX() - 30, this.sprite.getY() - 30, 60, 30, GameController.instance.gameLogic.player.sprite.getX() - 20, GameController.instance.gameLogic.player.sprite.getY() - 40, 40, 40)) {
                     this.timer = 28;
                     BattleScene.heroHit = true;
                     this.phase++;
                  }
               }

               // A dash that reaches tick 27 without contact goes back to state 0; the shared
               // increment below then leaves timer at 1.
               if (this.timer >= 27 && !BattleScene.heroHit) {
                  this.phase = 0;
                  this.timer = 0;
               }
            } else {
               // After contact the player takes 10 on ticks 29, 32, 35 and so on, unless their
               // action is 10. From tick 41 the boss also pushes them along.
               if (this.timer > 40) {
                  this.moveStep(cameraX, cameraY, this.facing, 2, 2);
                  this.pushHero(2, 2);
               }

               BattleScene.heroHit = true;
               if ((this.timer - 5) % 3 == 0) {
                  GameController.instance.gameLogic.heroHitShown = true;
                  if (GameController.instance.gameLogic.player.sprite.getAction() != 10) {
                     GameController.instance.gameLogic.player.hurt(10);
                  }
               }

               if (this.sprite.getX() <= GameController.instance.gameLogic.player.sprite.getX()) {
                  BattleScene.hitEffectDir = 0;
               } else {
                  BattleScene.hitEffectDir = 1;
               }
            }

            ++this.timer;
            // Tick 8 moves phase 8 to 9 and restarts the trail.
            if (this.timer == 8) {
               ++this.phase;
               this.trailCount = 0;
               this.trailStep = 0;
            }

            // The whole dash ends after tick 75.
            if (this.timer > 75) {
               this.phase = 0;
               BattleScene.heroHit = false;
               this.timer = 0;
            }
         }

      }
   }

   /**
    * A knocked-out boss ignores hits while falling or once in state 3. Any other hit pushes it 3
    * px toward where the player faces, and 3 px up when pushY is positive, then sends it to state
    * 2.
    */
   public final void onHit(int pushX, int pushY, boolean showAttack, int attackType) {
      // showAttack only turns the hit effect on. idle() turns it off in state 3.
      if (showAttack) {
         this.showAttack = showAttack;
         GameController.instance.gameLogic.effectActive = true;
      }

      this.attackType = attackType;
      if (this.health <= 0) {
         if (this.falling) {
            return;
         }

         if (this.phase == 3) {
            return;
         }
      }

      // Horizontal push follows the player's facing, not the boss's.
      this.moveStep(pushX, pushY, GameController.instance.gameLogic.player.facing, 3, 3);
      // Turns the boss to face the player: a player facing 3 needs the boss facing 2, and the
      // reverse. setFacing clears phase, but the line below sets state 2 anyway.
      if (GameController.instance.gameLogic.player.facing == 3) {
         if (this.facing != 2) {
            this.setFacing(this.facing);
         }
      } else if (this.facing != 3) {
         this.setFacing(this.facing);
      }

      this.phase = 2;
   }

   /**
    * Moves stepX px in direction (3 is right, anything else left) when pushX is positive, and
    * raises stepY px when pushY is positive. Sideways moves happen only where tile reading 2 is 0,
    * the same reading that makes states 0 and 2 drop the boss.
    */
   private void moveStep(int pushX, int pushY, int direction, int stepX, int stepY) {
      if (pushX > 0) {
         if (direction == 3) {
            // Going right needs reading 1 to be 0; going left needs reading 0 to be 0 and uses the
            // same left limits as walking.
            if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[1] == 0 && GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0 && this.posX < Config.mapWidth - 20) {
               this.posX += stepX;
            }
         } else if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[0] == 0 && GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0) {
            if (GameController.instance.gameLogic.dialogIndex >= 109 && GameController.instance.gameLogic.dialogIndex <= 122) {
               if (this.posX > 1856) {
                  this.posX -= stepX;
               }
            } else if (this.posX > 20) {
               this.posX -= stepX;
            }
         }
      }

      if (pushY > 0) {
         this.airborne = true;
         this.posY -= stepY;
      }

   }

   /**
    * Flips the passed facing rather than setting it: 2 becomes 3 with every sprite action mirrored
    * by transform 2, and anything else becomes 2 with transform 0. Callers pass this.facing to
    * turn around.
    */
   public final void setFacing(int currentFacing) {
      int i;
      if (currentFacing == 2) {
         this.facing = 3;

         for(i = 0; i < this.sprite.getActionCount(); ++i) {
            this.sprite.setAction(i);
            this.sprite.setTransform(2);
         }
      } else {
         this.facing = 2;

         for(i = 0; i < this.sprite.getActionCount(); ++i) {
            this.sprite.setAction(i);
            this.sprite.setTransform(0);
         }
      }

      // Each turn drops the boss back to state 0 with a fresh timer.
      this.phase = 0;
      this.timer = 0;
   }

   /**
    * Leaves state 2 alone; state 3 clears the hit effect.
    */
   public final void idle() {
      switch(this.phase) {
      case 2:
         return;
      case 3:
         this.showAttack = false;
         // Only on dialogIndex 114 does state 3 lead back to walking.
         if (GameController.instance.gameLogic.dialogIndex == 114) {
            this.phase = 1;
            this.timer = 0;
         }
         break;
      default:
         break;
      }

   }

   public final void paint(Graphics g) {
      if (this.dead == 0) {
         // The bar shows only while the sprite is within -40..216. Its width scales health to 86
         // px: 750 of 1500 fills 43 px.
         if (this.health > 0 && this.sprite.getX() > -40 && this.sprite.getX() < 216 && this.active) {
            g.drawImage(GameController.instance.gameLogic.buttonImages[18], 68, 69, 33);
            g.setColor(11184810);
            g.fillRect(25, 53, 86, 5);
            g.setColor(255, 240, 0);
            g.fillRect(25, 53, this.health * 86 / this.maxHealth, 5);
            Config.drawNumberRightAligned(g, 75, 40, this.maxHealth);
            Config.drawNumberRightAligned(g, 66, 40, this.health);
            g.drawImage(Config.iconImages[10], 67, 40, 20);
         }

         if (this.phase == 2) {
            BattleScene.heroHit = false;
         }

         // Drawn in every case except state 3 at 0 health on odd ticks, which makes a knocked-out
         // boss blink.
         if (this.phase != 3 || (this.timer % 2 == 0 && this.health <= 0 || this.health > 0) && this.phase == 3) {
            this.sprite.paint(g);
            // afterimage trail while the sprite shows action 9, shrinking back afterwards
            if (this.trailStep != 0 || this.sprite.getAction() == 9) {
               if (this.facing == 2) {
                  for(int i = 0; i < this.trailCount; ++i) {
                     g.drawImage(this.trailImages[i], this.sprite.getX() + this.trailStep * (i + 1), this.sprite.getY(), 33);
                  }
               } else {
                  for(int i = 0; i < this.trailCount; ++i) {
                     g.drawImage(this.trailImages[i + 2], this.sprite.getX() - this.trailStep * (i + 1), this.sprite.getY(), 33);
                  }
               }

               // The trail grows to 2 images and a 25 px step while action 9 shows. It then closes
               // by 5 px per frame until trailStep reaches 0 and drawing stops.
               if (this.trailCount < 2) {
                  ++this.trailCount;
               }

               if (this.sprite.getAction() == 9) {
                  if (this.trailStep < 25) {
                     this.trailStep += 5;
                  }
               } else {
                  this.trailStep -= 5;
               }
            }

            // Animation is held only while paused on dialogIndex 21.
            if (!GameController.instance.gameLogic.dialogOpen || GameController.instance.gameLogic.dialogIndex != 21) {
               this.sprite.nextFrame();
            }
         }

         if (this.showAttack) {
            // The effect direction is 1 when the boss is left of the player's screen position.
            if (this.sprite.getX() < GameController.instance.gameLogic.player.screenX) {
               GameController.instance.gameLogic.drawHitEffect(g, this.sprite.getX(), this.sprite.getY() - 20, 1, this.attackType, true);
            } else {
               GameController.instance.gameLogic.drawHitEffect(g, this.sprite.getX(), this.sprite.getY() - 20, 0, this.attackType, true);
            }
         }

         // The projectile moves 10 px per drawn frame. It hits at most once, because projHit
         // stays set until the next launch.
         if (this.projPhase >= 0) {
            GameController.instance.gameLogic.chargeSprite.paint(g, this.projX, this.projY);
            // The player box here sits 100 px above the player, higher than the one used for
            // contact in the dash.
            if (!this.projHit && this.overlapsRect(this.projX - 30, this.projY - 30, 60, 30, GameController.instance.gameLogic.player.sprite.getX() - 20, GameController.instance.gameLogic.player.sprite.getY() - 100, 40, 40)) {
               BattleScene.heroHit = true;
               this.projHit = true;
               GameController.instance.gameLogic.heroHitShown = true;
               if (GameController.instance.gameLogic.player.sprite.getAction() != 10) {
                  GameController.instance.gameLogic.player.hurt(20);
               }
            } else {
               // Any frame without a new projectile hit clears heroHit.
               BattleScene.heroHit = false;
            }

            // The projectile is cleared once it passes -40 going left or reaches 216 going right,
            // which frees state 4 to launch another.
            if (this.projDir == 0) {
               if (this.projX >= -40) {
                  this.projX -= 10;
               } else {
                  this.projPhase = -1;
               }
            } else if (this.projX < 216) {
               this.projX += 10;
            } else {
               this.projPhase = -1;
            }
         }

      }
   }

   /**
    * Steps 8 px toward targetX per call and returns true until it arrives. For example, from 100
    * toward 110 it goes to 108, then overshoots and snaps to 110 and returns false.
    */
   public final boolean moveTo(int targetX, int endFacing) {
      this.busy = this.posX != targetX;
      this.active = false;
      if (this.posX != targetX) {
         this.phase = 1;
         if (this.posX < targetX) {
            if (this.facing != 3) {
               // setFacing(2) turns the boss to face right (3), and setFacing(3) turns it to face
               // left (2).
               this.setFacing(2);
            }

            this.posX += 8;
            if (this.posX >= targetX) {
               this.phase = 0;
               this.busy = false;
               this.posX = targetX;
               // On arrival the boss turns once more if endFacing differs from the way it walked.
               if (endFacing == 2) {
                  this.setFacing(3);
               }
            }
         } else {
            if (this.facing != 2) {
               this.setFacing(3);
            }

            this.posX -= 8;
            if (this.posX <= targetX) {
               this.posX = targetX;
               this.phase = 0;
               this.busy = false;
               if (endFacing == 3) {
                  this.setFacing(2);
               }
            }
         }
      }

      // Shows the walk action (1) while moving and action 0 on arrival.
      this.sprite.setAction(this.phase);
      return this.busy;
   }

   /**
    * Only when the boss faces the player does this scroll the view and turn the player toward the
    * boss; lift is passed to scrollView.
    */
   private void pushHero(int step, int lift) {
      if (this.facing == 2) {
         if (this.sprite.getX() > GameController.instance.gameLogic.player.sprite.getX()) {
            GameController.instance.stageScreen.scrollView(this.facing, 2, lift);
            GameController.instance.gameLogic.player.facing = 3;
         }
      } else if (this.sprite.getX() < GameController.instance.gameLogic.player.sprite.getX()) {
         GameController.instance.stageScreen.scrollView(this.facing, 2, lift);
         GameController.instance.gameLogic.player.facing = 2;
      }

   }
}
