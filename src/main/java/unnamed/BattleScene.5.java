package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene implements J2ME.GameScreen {
  byte phase = 0;
  byte eventStep = 0;
  public boolean ammo;
  boolean bounceFlag;
  public byte animFrame2 = -1;
  private byte actionCode;
  private byte progress;
  byte actionState;
  private byte menuChoice;

  BossEnemy[] enemies3;
  QigongBoss boss;
  FrontTurret frontTurret;
  FinalBoss finalBoss;
  public static boolean isActive;

  private boolean airborne;
  private boolean bossDefeated;
  private boolean animating;
  private boolean autoMode;
  private boolean shaking;
  private boolean dialogOpen;
  boolean canInteract;
  private boolean busy;


  private Player player = GameApp.core.gameLogic.player;

  private byte phase2;
  private byte stage1Flag;
  private byte blockedAhead;

  private int scrollX = 0;
  private int scrollY = 208;
  private int bgOffsetX;
  private int WIDTH = 176;
  private int bgOffsetY;
  private int shakeOffset;
  private int shakeIntensity = 2;
  private int attackCooldown;

  private int maxHp;
  private int bossHp;
  private int animTimer2;
  private int ammo2;
  private int cameraY;
  private int bossTimer;
  private int fadeTimer;
  private int mapOffset;
  private int bulletTimer;
  private int cooldown;
  private int animTimer;
  private int dragY;

  private HomingMissile[] enemies;
  private Flyer[] enemies2;
  private Action action;
  private Image flashImage;
  private Image arrowImage;
  private Graphics graphics;

  
  public static int animOffset;
  
  
public static int bonus;
public static int effectY;

// Shows the flash image for a short while after a shot, then releases it.
private void drawFlash() {
  if(this.bounceFlag) {
    if(this.flashImage == null) {
      try {
        this.flashImage = Image.createImage("/app/dc.png");
      }catch(Exception e) {
        ;
      }
    }

      // Anchor 17 is HCENTER plus TOP, so x 88 centers the image on the 176-wide screen. The image
      // is drawn for 51 frames before the timer resets.
      this.graphics.drawImage(this.flashImage, 88, 100, 17);
      ++this.fadeTimer;
      if(this.fadeTimer > 50) {
        this.fadeTimer = 0;
        this.bounceFlag = false;
        this.flashImage = null;
      }
    }

  }

public final void update() {
byte currentAnim;
// Only runs when v is non-negative and w is not positive. v picks an animation in groups of three:
// 0, 3 and 6 give 7, 8 and 9; 1–2, 4–5 and 7–8 give 19, 20 and 21. Any other v keeps 0.
if(this.player.v >= 0 && this.player.w <= 0) {
  currentAnim = 0;
  switch(this.player.v) {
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

  this.player.playAnim(currentAnim, true);
}

if(GameApp.core.gameLogic.bossDefeated) {
  this.resetSkillState();
  this.busy = false;
}



switch(this.eventStep) {
case 1:
  if(this.enemies3 != null) {
    BossEnemy e = this.enemies3[0];
    // The gauge switches to state 5 once the enemy's x is between 10 and 166, which is 10 pixels
    // in from each edge of the 176-wide screen. Checking Phase.current first stops setState(5)
    // from being called again every frame.
    if(e.x >= 10 && e.x <= 166 && Phase.current != 5) {
      GameApp.core.gaugeState.setState(5);
      Phase.current = 5;
    }
  }
  break;
case 2:
  if(this.frontTurret != null){
    FrontTurret e = this.frontTurret;
    if(e.x >= 10 && e.x <= 166 && Phase.current != 5) {
      GameApp.core.gaugeState.setState(5);
      Phase.current = 5;
    }
  }
  break;


}

// Once the enemy is down and has landed, the gauge moves toward 40 in steps of 8 per frame and is
// clamped at 40. For example, 56 goes to 48 and then 40, and 24 goes to 32 and then 40. Only when
// the gauge is exactly 40 at progress 114 does the enemy walk off. bossDefeated is set once moveTo
// returns false.
if(this.enemies3 != null && this.eventStep == 1 && this.enemies3[0].hp <= 0 && !this.enemies3[0].airborne) {
  this.enemies3[0].active = false;
  this.resetSkillState();
  this.busy = false;
  if(this.player.gauge > 40) {
    player.gauge -= 8;
    if(this.player.state == 3) {
      this.player.state = 2;
      // The loop changes the speed of every animator track by selecting each one in turn. It
      // leaves the last track selected, so track 1 is selected again below.
      for(int index = 0; index < this.player.animator.count(); ++index) {
        this.player.animator.select(index);
        this.player.animator.setSpeed(2);
      }
    }

    if(this.player.animator.current() != 1) {
      this.progress = -1;
      this.player.animator.select(1);
    }

    if(this.player.gauge <= 40) {
      this.player.gauge = 40;
      this.busy = false;

      for(currentAnim = 0; currentAnim < this.player.animator.count(); ++currentAnim) {
        this.player.animator.select(currentAnim);
        this.player.animator.setSpeed(0);
      }

      this.player.animator.select(0);
    }
  } else if(this.player.gauge < 40) {
    player.gauge += 8;
    if(this.player.state == 2) {
      this.player.state = 3;
      for(int index = 0; index < this.player.animator.count(); ++index) {
        this.player.animator.select(index);
        this.player.animator.setSpeed(0);
      }
    }

    if(this.player.animator.current() != 1) {
      this.progress = -1;
      this.player.animator.select(1);
    }

    if(this.player.gauge >= 40) {
      this.player.gauge = 40;
      this.busy = false;
    }
  } else if( GameApp.core.gameLogic.progress == 114 &&  !this.enemies3[0].moveTo(150 + this.scrollX, 2)) {
    GameApp.core.gameLogic.bossDefeated = true;
    this.mapOffset = this.enemies3[0].x + 50;
  }
}

if(this.eventStep == 2 && this.phase == 3) { 
  // The final boss is compared in screen space (x minus scrollX). The gauge must fall in the
  // 100-pixel window to the right of that point, and yPos must match exactly.
  if(this.finalBoss != null && this.player.gauge > this.finalBoss.x - this.scrollX && this.player.gauge <= this.finalBoss.x - this.scrollX + 100 && this.player.yPos == this.finalBoss.y - this.scrollY) {
    if(!GameApp.core.gameLogic.bossDefeated && GameApp.core.gameLogic.progress == 147) {
      this.progress = 0;
      this.actionCode = 0;
      if(Phase.current != 5) {
        GameApp.core.gaugeState.setState(5);
        Phase.current = 5;
      }

      // scrollX and the gauge move one step per frame in opposite directions until the gauge
      // reaches 128. Starting from 100, that takes 28 frames.
      if(this.player.gauge < 128) {
        --this.scrollX;
        ++this.player.gauge;
        this.animating = true;
      } else {
        GameApp.core.gameLogic.bossDefeated = true;
        this.animating = false;
      }
    } else if(!GameApp.core.gameLogic.bossDefeated && GameApp.core.gameLogic.progress == 159) {
      this.frontTurret.engaged = true;
      if(this.frontTurret.x - this.scrollX >= 0) {
        this.frontTurret.engaged = false;
        GameApp.core.gameLogic.bossDefeated = true;
      }
    }
  }

  // The first entry in keys is turned into a string and parsed. A non-numeric entry throws
  // NumberFormatException.
  if((this.action.actionId == 5 || this.action.actionId == 3) && Integer.parseInt("" + GameApp.core.gameLogic.player.keys.elementAt(0)) == 1) {
    if(this.player.gauge > this.frontTurret.x - this.scrollX && this.player.gauge <= this.frontTurret.x - this.scrollX + 140 && this.player.yPos == this.frontTurret.y - this.scrollY) {
      this.frontTurret.engaged = true;
    }

    if(this.frontTurret.mode == this.frontTurret.MODE_DEFEAT && this.player.animator.current() == 0) {
      this.player.fire();
      this.bounceFlag = true;
    }
  }

  if(this.frontTurret.mode == this.frontTurret.MODE_DEFEAT && this.player.animator.current() == 0 && !GameApp.core.gameLogic.bossDefeated && GameApp.core.gameLogic.progress == 164) {
    GameApp.core.gameLogic.bossDefeated = true;
    this.ammo = true;
    this.player.fire();
    this.bounceFlag = true;
  }

  if(this.cooldown == 0 && GameApp.core.gameLogic.progress == 164) {
    this.frontTurret.engaged = true;
    if(Phase.current != 5) {
      GameApp.core.gaugeState.setState(5);
      Phase.current = 5;
    }
  }
}

if(this.eventStep == 4 && this.phase == 3 && this.enemies3 != null) {
  if(this.player.gauge > this.enemies3[0].x - this.scrollX && this.player.gauge <= this.enemies3[0].x - this.scrollX + 140 && this.player.yPos == this.enemies3[0].y - this.scrollY) {

    if(!GameApp.core.gameLogic.bossDefeated && GameApp.core.gameLogic.progress == 197) {
      this.progress = 0;
      this.actionCode = 0;
      if(Phase.current != 5) {
        GameApp.core.gaugeState.setState(5);
        Phase.current = 5;
      }

      if(this.player.gauge < 128) {
        --this.scrollX;
        ++this.player.gauge;
        this.animating = true;
      } else {
        GameApp.core.gameLogic.bossDefeated = true;
        this.animating = false;
      }
    }
    
  }

  if(!GameApp.core.gameLogic.bossDefeated && GameApp.core.gameLogic.progress == 205 && this.enemies3[0].hp <= 0 && this.player.animator.current() == 0 + animOffset) {
    if(this.enemies3[0].type == 3) {
    GameApp.core.gameLogic.bossDefeated = true;
    }
  }
  
}

if(this.eventStep == 6 && this.phase == 3) {

    if(this.finalBoss != null && this.player.gauge > this.finalBoss.x - this.scrollX - 100 && (this.player.animator.current() < 2 ||
       this.busy)) {
    if(!GameApp.core.gameLogic.bossDefeated && GameApp.core.gameLogic.progress == 245) {
      this.progress = 0;
      this.actionCode = 0;
      if(Phase.current != 5) {
        GameApp.core.gaugeState.setState(5);
        Phase.current = 5;
      }

      // This walk runs the other way: scrollX rises and the gauge falls until it reaches 64.
      if(this.player.gauge > 64) {
        ++this.scrollX;
        --this.player.gauge;
        this.animating = true;
      } else {
        GameApp.core.gameLogic.bossDefeated = true;
        this.animating = false;
      }
    } else if(!GameApp.core.gameLogic.bossDefeated && GameApp.core.gameLogic.progress == 253 && this.finalBoss.done == 1) {
      GameApp.core.gameLogic.bossDefeated = true;
    }
    }

    if(this.boss != null && this.boss.done == 1 && !GameApp.core.gameLogic.bossDefeated && GameApp.core.gameLogic.progress == 256) {
      GameApp.core.gameLogic.bossDefeated = true;
    }
}

if(this.eventStep == 7 && this.phase == 3 && this.finalBoss != null) {
    
  if(this.player.gauge > this.finalBoss.x - this.scrollX - 100) {
    if(GameApp.core.gameLogic.progress ==285) {

      this.finalBoss.lockedOn = true;
      this.finalBoss.hitReady = true;
      
    }

    if(!GameApp.core.gameLogic.bossDefeated && GameApp.core.gameLogic.progress == 276) {
      this.progress = 0;
      this.actionCode = 0;
      if(Phase.current != 5) {
        GameApp.core.gaugeState.setState(5);
        Phase.current = 5;
      }

      if(this.player.gauge > 64) {
        ++this.scrollX;
        --this.player.gauge;
        this.animating = true;
      } else {
        GameApp.core.gameLogic.bossDefeated = true;

        this.animating = false;
      }
    }
    
  }
  // When the final boss reports done at any progress below 286, the event ends.
  if(this.finalBoss.done == 1 && GameApp.core.gameLogic.progress < 286 && !GameApp.core.gameLogic.bossDefeated) {
    GameApp.core.gameLogic.bossDefeated = true;
  }
}

// At progress 287 the battle phase ends: the phase goes back to 0, auto mode turns on, and the
// gauge state returns to 1.
if(!GameApp.core.gameLogic.bossDefeated && GameApp.core.gameLogic.progress == 287 && this.phase == 3) {
  this.phase = 0;
  this.menuChoice = 2;
  this.autoMode = true;
  this.resetTimer();
      GameApp.core.gaugeState.setState(1);

}

  

    
    if(this.dialogOpen) {
      this.autoWalk();
    } else if(this.phase == 3 && this.player.hitCooldown < 0) {
      if(this.player.stunTimer <= 0) {
        if(this.phase2 == 0) {
          this.progress = 2;
        } else {
          this.player.stunTimer = 0;
          this.airborne = false;
          this.resetSkillState();
          this.busy = false;
          if(!GameApp.core.gameLogic.defeatFlag) {
            // The defeat sequence first dispatches action 8. When the animator is ready on track 8
            // or 9, it holds on track 9 and sets animFrame2 to 18.
            if(this.player.animator.current() != 8 && this.player.animator.current() != 9) {
              this.handleKeyPress(1000);
              this.dispatchAction(8);
            } else if(this.player.animator.ready) {
              this.player.animator.select(9);
              if(!this.bossDefeated) {
                GameApp.core.gameLogic.defeatFlag = true;
              }

              this.animFrame2 = 18;
            }
          }
        }
      } else {
        if(this.player.invulnTimer > 0) {
          --this.player.invulnTimer;
        }

        if(this.player.recoilTimer > 0) {
          --this.player.recoilTimer;
          if(this.player.recoilTimer == 0) {
            // When the recoil timer reaches zero, recoil speed is cut to 80% using integer
            // division. For example, 10 becomes 8 and 3 becomes 2.
            this.player.recoilSpeed = this.player.recoilSpeed * 80 / 100;
          }
        }

        if(isActive) {
          if(this.player.animator.current() < 17 && this.player.invulnTimer == 0) {
            this.handleKeyPress(1000);
            this.dispatchAction(10);
            this.airborne = false;
          }
        } else {
          if(this.player.animator.current() == 10) {
            this.dispatchAction(0 + animOffset);
          }

          this.airborne = true;
        }
      }

        if(!isActive) {
            this.update2();
        }

    }

    if(this.phase == 3 && !this.bossDefeated) {
        // At progress 5 the view scrolls down one pixel per frame from 208 to 432, which takes 224
        // frames. Then key -4 is fed until the gauge reaches 40, and 20 more frames pass before
        // the stage ends.
        if(GameApp.core.gameLogic.progress == 5 && this.scrollY < 432) {
            ++this.scrollY;
        } else if(GameApp.core.gameLogic.progress == 5 && this.player.gauge < 40) {
            this.handleKey(-4);
        } else if(GameApp.core.gameLogic.progress == 5 && this.player.gauge >= 40) {
            if(this.animTimer < 20) {
                ++this.animTimer;
                this.progress = 0;
                this.actionCode = 0;
                this.handleKeyPress(1000);
            } else {
                GameApp.core.gameLogic.bossDefeated = true;
                this.resetState();
            }
        }
    }
    
     // Screen shake: flip the offset each frame until the cooldown runs out.
     if(this.attackCooldown > 0) {
         --this.attackCooldown;
         if(this.shakeOffset >= 0) {
            this.shakeOffset = -this.shakeIntensity;
         } else {
         this.shakeOffset = this.shakeIntensity;
         }

        if(this.attackCooldown == 0) {
            this.shakeOffset = 0;
        }
     }

    this.player.tick();
    this.advanceStage();
    // Queued actions are examined only after every spawn has finished. Only the first queued item
    // is checked.
    if(GameApp.core.gameLogic.spawnCount - GameApp.core.gameLogic.spawnDone == 0) {
      if(GameApp.core.gameLogic.player.items.size() > 0 ) {
        Action nextAction = (Action)this.player.items.elementAt(0);

        if((nextAction.actionId < 2 || nextAction.actionId == 4 || nextAction.actionId == 6 || nextAction.actionId == 7 || nextAction.actionId == 8 || nextAction.actionId == 9) && Integer.parseInt("" + this.player.keys.elementAt(0)) == 1) {
            this.player.fire();
            this.bounceFlag = true;
       }

        if(nextAction.actionId == 16 && this.player.animator.current() == 0  && !GameApp.core.gameLogic.bossDefeated && GameApp.core.gameLogic.progress == 185) {
                GameApp.core.gameLogic.bossDefeated = true;
                GameApp.core.gameLogic.retry = false;
                this.ammo = true;
                this.player.fire();
                this.bounceFlag = true;
            }
      }



    }

}

  

 
}
