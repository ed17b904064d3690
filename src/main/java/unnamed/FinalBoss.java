/*
 * A 5000-health boss driven by a state machine in update. It drops onto ground, walks back and
 * forth, winds up whenever it turns, lunges with a shot, and on a killing blow sinks before being
 * marked dead. update runs the states and drains queued damage, onHit pushes the boss and turns it
 * against the player, and setFacing flips direction and picks the next state. paint draws a
 * fixed-position health bar, the sprite, the shot and either the death or the hit effect.
 */
package unnamed;

import J2ME.Entity;

import javax.microedition.lcdui.Graphics;

public final class FinalBoss extends Entity {
    /**
     * States: 0 settling, 1 walking, 2 plays action 1 until it finishes then dies, 3 wind-up, 4
     * lunge, 5 dying. update, setFacing and the damage step all write it.
     */
    public int state;
    public Sprite shotSprite;
    public Sprite deathSprite;
    public boolean forceVisible = false;
    /**
     * Gates update only; paint still draws the sprite while this is false.
     */
    public boolean active = false;

    private boolean showAttack;
    private int attackType;

    public FinalBoss() {
        this.health = 5000;
        this.maxHealth = 5000;
    }

    /**
     * Does nothing until active is set. States 0 and 1 fall up to 8 px per call while the tile
     * sample below is open, restarting the timer on each step.
     */
    public final void update(int cameraX, boolean busy) {
        if (!active) return;
        switch (this.state) {
            case 0 -> {
                this.sprite.setAction(0);
                for (int i = 0; i < 8; i++)
                    if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0) {
                        this.posY++;
                        this.timer = 0;
                    }
            }
            case 1 -> {
                for (int i = 0; i < 8; i++) {
                    if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0) {
                        this.posY++;
                        this.timer = 0;
                    }
                }

                // Walking only happens while the boss is within -40..216 of the camera; off screen
                // it only falls.
                if (this.posX - cameraX >= -40 && this.posX - cameraX <= 216)
                    switch (this.facing) {
                        // Facing 2 walks left. It turns at posX 20 or less, when the sprite is
                        // left of screen x 20, on a wall flag (index 0) or an open tile (index 2
                        // is 0) 10 px ahead, or when more than 120 px left of the player. Each
                        // turn goes through setFacing, which from state 1 starts the wind-up in
                        // state 3, so every turn leads to a lunge.
                        case 2 -> {
                            if (this.posX > 20) {
                                if (this.state == 1) this.posX -= 2;
                                else this.posX -= 10;

                                if (this.sprite.getX() < 20) {
                                    this.setFacing(this.facing);
                                    break;
                                }

                                if (GameController.instance.stageScreen.sampleTiles(this.posX - 10, this.posY)[0] == 1) {
                                    this.setFacing(this.facing);
                                    break;
                                }
                                if (GameController.instance.stageScreen.sampleTiles(this.posX - 10, this.posY)[2] == 0) {
                                    this.setFacing(this.facing);
                                    break;
                                }
                                if (this.sprite.getX() < GameController.instance.gameLogic.player.sprite.getX() - 120) {
                                    this.setFacing(this.facing);
                                    break;
                                }
                                break;
                            }
                            this.setFacing(this.facing);
                            break;
                        }
                        // Facing 3 mirrors this going right, with index 1 as the wall flag and
                        // mapWidth - 20 as the edge, but it has no screen-edge check.
                        case 3 -> {
                            if (this.posX < Config.mapWidth - 20) {
                                if (this.state == 1) this.posX += 2;
                                else this.posX += 10;

                                if (GameController.instance.stageScreen.sampleTiles(this.posX + 10, this.posY)[1] == 1) {
                                    this.setFacing(this.facing);
                                    break;
                                }
                                if (GameController.instance.stageScreen.sampleTiles(this.posX + 10, this.posY)[2] == 0) {
                                    this.setFacing(this.facing);
                                    break;
                                }
                                if (this.sprite.getX() > GameController.instance.gameLogic.player.sprite.getX() + 120) {
                                    this.setFacing(this.facing);
                                    break;
                                }
                                break;
                            }
                            this.setFacing(this.facing);
                        }
                    }
            }

            // Phase 1 is pushed to the sprite once, on entry; the boss is then marked dead as soon
            // as that action reports finished.
            case 2 -> {
                if (this.phase != 1) {
                    this.phase = 1;
                    this.sprite.setAction(this.phase);
                }
                if (this.sprite.finished) this.dead = 1;
            }

            // The wind-up lasts 6 calls: setFacing zeroed the timer, it counts to 6, and the lunge
            // state begins on the sixth call.
            case 3 -> {
                this.timer++;
                if (this.timer > 5) {
                    this.state = 4;
                    this.phase = 4;
                    this.timer = 0;
                }
            }

            // A lunge starts on the first call of state 4 and only when none is in flight.
            // shotDir 0 (facing 2) spawns it 45 px to the left, shotDir 1 spawns it 45 px to the
            // right. Both are 50 px above the sprite. After 6 calls the boss returns to walking in
            // state 1.
            case 4 -> {
                this.timer++;
                if (this.timer == 1 && this.shotPhase == -1) {
                    this.shotPhase = 0;
                    this.shotHit = false;
                    this.shotDir = this.facing - 2;
                    if (this.shotDir == 0) {
                        this.shotSprite.setTransform(2);
                        this.shotX = this.sprite.getX() - 45;
                    } else {
                        this.shotSprite.setTransform(0);
                        this.shotX = this.sprite.getX() + 45;
                    }
                    this.shotY = this.sprite.getY() - 50;
                }

                if (this.timer > 5) {
                    this.state = 1;
                    this.phase = 2;
                    this.timer = 0;
                }
            }

            // Dying lasts 81 calls. The 1500 experience was already added by the damage step, so
            // only the on-screen gain text is set here.
            case 5 -> {
                this.timer++;
                if (this.timer > 80) {
                    this.dead = 1;
                    GameController.instance.stageScreen.showExpText = true;
                    GameController.instance.stageScreen.gainedExp = 1500;
                }
            }

        }

        // Queued damage drains gradually: below 20 it all lands at once, above 40 it lands 40 per
        // call, otherwise 20. For example, 100 pending lands as 40, 40, then 20 over three calls.
        if (this.pendingDamage > 0) {
            // An amount that would bring health to 0 or below is applied whole: health is clamped
            // to 0, the rest is discarded and dying starts. The 1500 experience is added once,
            // because health is no longer above 0 on later calls.
            if (this.health > 0 && this.health - this.pendingDamage <= 0) {
                this.pendingDamage = 0;
                this.health = 0;
                this.state = 5;
                this.phase = 4;
                this.timer = 0;
                GameController.instance.gameLogic.player.exp += 1500;
            }
            if (this.pendingDamage < 20) {
                this.health -= this.pendingDamage;
                this.pendingDamage = 0;
            } else if (this.pendingDamage > 40) {
                this.pendingDamage -= 40;
                this.health -= 40;
            } else {
                this.pendingDamage -= 20;
                this.health -= 20;
            }
        }
    }

    /**
     * A true showAttack is latched and sets gameLogic.effectActive (the hit spark). A false one never clears it.
     */
    public final void onHit(int pushX, int pushY, boolean showAttack, int attackType) {
        if (showAttack) {
            this.showAttack = showAttack;
            GameController.instance.gameLogic.effectActive = true;
        }
        this.attackType = attackType;

        // Once dying, hits still latch the effect above but no longer push or turn the boss.
        if (this.health <= 0 && this.state == 5) return;

        int targetFacing = GameController.instance.gameLogic.player.facing;
        // The push follows the player's facing. Facing 3 pushes right if tile flags 1 and 2 are
        // both 0 and the boss is short of mapWidth - 20. Otherwise it pushes left if flags 0 and 2
        // are 0 and posX is above 20, or above 1856 while dialogIndex is 109 to 122.
        if (pushX > 0) {
            if (targetFacing == 3) {
                if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[1] == 0 &&
                        GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0 &&
                        this.posX < Config.mapWidth - 20)
                    this.posX += pushX;
            } else {
                if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[0] == 0 &&
                        GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0) {
                    if (GameController.instance.gameLogic.dialogIndex >= 109 && GameController.instance.gameLogic.dialogIndex <= 122) {
                        if (this.posX > 1856) this.posX -= pushX;
                    } else if (this.posX > 20) this.posX -= pushX;
                }
            }
        }
        if (pushY > 0) this.posY -= pushY;

        // setFacing toggles the facing it is given, so passing the current one flips it. A player
        // facing 3 always leaves the boss facing 2. Any other player facing turns a boss facing 2
        // to 3. Each flip also resets state and timer, so a hit can cut a walk into a wind-up.
        if (GameController.instance.gameLogic.player.facing == 3) {
            if (this.facing != 2) {
                this.setFacing(this.facing);
            }
        } else if (this.facing != 3) {
            this.setFacing(this.facing);
        }
    }

    /**
     * Sets facing to 3 when passed 2 and to 2 for any other value, applying transform 2 or 0 to
     * every sprite action. States 1, 3 and 4 restart the wind-up in state 3; every other state
     * drops to 0. The timer always resets.
     */
    public final void setFacing(int facing) {
        if (facing == 2) {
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

        if (this.state == 1 || this.state == 3 || this.state == 4) {
            this.state = 3;
            this.phase = 3;
        } else {
            this.state = 0;
            this.phase = 0;
        }
        this.timer = 0;
    }

    @Override
    public final void idle() {

    }

    @Override
    public final void paint(Graphics g) {
        if (this.dead != 0) return;
        // && binds tighter than ||, so forceVisible alone shows the bar, regardless of position or
        // active. For example, 2500 of 5000 gives a 43 px fill out of 86.
        if (this.health > 0 && (this.sprite.getX() > -40 && this.sprite.getX() < 216 && this.active || this.forceVisible)) {
            // The bar sits at fixed screen coordinates rather than following the sprite: a grey 86
            // px track with the yellow fill drawn over it.
            g.drawImage(GameController.instance.gameLogic.buttonImages[18], 68, 69, 33);
            g.setColor(0xAAAAAA);
            g.fillRect(25, 53, 86, 5);
            g.setColor(255, 240, 0);
            g.fillRect(25, 53, this.health * 86 / this.maxHealth, 5);
            Config.drawNumberRightAligned(g, 75, 40, this.maxHealth);
            Config.drawNumberRightAligned(g, 66, 40, this.health);
            g.drawImage(Config.iconImages[10], 67, 40, 20);
        }
        this.sprite.paint(g);

        // Animation freezes only when both dialogOpen is set and dialogIndex is 21.
        if (!GameController.instance.gameLogic.dialogOpen || GameController.instance.gameLogic.dialogIndex != 21) this.sprite.nextFrame();

        this.paintShot(g, this.shotSprite);

        // While dying, the boss sinks 2 px per paint. The effect shifts with the timer: centered
        // up to 14, then 10 px right, and past 28, 10 px left. The early return skips the hit effect
        // overlay.
        if (this.state == 5) {
            this.posY += 2;
            if (this.timer > 28)
                this.deathSprite.paint(g, this.sprite.getX() - 10, this.sprite.getY() - 15);
            else if (this.timer > 14)
                this.deathSprite.paint(g, this.sprite.getX() + 10, this.sprite.getY() - 15);
            else this.deathSprite.paint(g, this.sprite.getX(), this.sprite.getY() - 20);
            this.deathSprite.nextFrame();
            return;
        }

        // The overlay passes true as its last argument and uses direction 1 when the boss is left
        // of the player's screen x.
        if (this.showAttack) {
            if (this.sprite.getX() < GameController.instance.gameLogic.player.screenX)
                GameController.instance.gameLogic.drawHitEffect(g, this.sprite.getX(), this.sprite.getY() - 20, 1, this.attackType, true);
            else
                GameController.instance.gameLogic.drawHitEffect(g, this.sprite.getX(), this.sprite.getY() - 20, 0, this.attackType, true);
        }
    }
}
