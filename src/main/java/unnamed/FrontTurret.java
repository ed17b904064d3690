/*
 * A 2500-health turret boss that, once enabled, loops through a fixed cycle. It waits, rises to a
 * set screen height, patrols for a while, drops back to ground, then uses one of three randomly
 * chosen attacks before waiting again. update runs the state machine, records the camera offset
 * and drains queued damage. paint draws the health bar and sprite, moves and hit-tests the single
 * projectile using that stored offset, and runs the sinking defeat sequence.
 */
package unnamed;

import J2ME.Entity;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class FrontTurret extends Entity {
    public Sprite deathSprite;
    public Sprite shotSprite;
    public Sprite chargeSprite;
    /**
     * States: 0 wait, 1 patrol, 2 close attack, 3 shot, 4 charge shot, 6 defeat, 7 rise, 8 drop
     * and choose. update has no case for 6, so a defeated turret only sinks in paint.
     */
    public int state;
    /** The dying state: the scene waits for it before the task completes. */
    public static final int MODE_DEFEAT = 6;

    private int patrolDistance = 0;
    private Random rng = new Random();
    private boolean showAttack;
    /**
     * Last camera offset passed to update; paint subtracts it from the projectile's world
     * coordinates to place and hit-test it.
     */
    private int cameraX;
    private int cameraY;
    private int attackType;

    public boolean enabled = false;

    /**
     * One projectile at a time, in world coordinates: projDir 0 moves left and 1 right, projSpeed
     * ramps up in paint, and projKind 0 is the shot, 1 the charge.
     */
    private int projX;
    private int projY;
    private int projDir;
    private int projSpeed;
    private int projKind;
    private boolean projActive;

    public FrontTurret() {
        this.health = 2500;
        this.maxHealth = 2500;
        // Starting the timer at 30 makes the first state-0 call skip its wait and go straight to
        // rising.
        this.timer = 30;
    }

    public final void update(int camX, int camY, boolean busy) {
        if (!this.enabled) return;
        this.cameraX = camX;
        this.cameraY = camY;

        switch (this.state) {
            case 0 -> {
                this.sprite.setAction(0);
                // Later waits last 11 calls: the timer counts from 0 to 10, then the next call
                // starts the rise.
                if (this.timer < 10)
                    this.timer++;
                else {
                    this.timer = 0;
                    this.state = 7;
                    this.phase = 0;
                }
            }
            // Patrol lasts 60 calls, then state 8. Every turn resets the timer, so each turn
            // restarts the 60-call count. patrolDistance tracks the distance walked right, from 0 to 120,
            // moving 2 px per call each way. Reaching either end turns the turret.
            case 1 -> {
                if (this.timer < 60) {
                    this.timer++;
                    if (this.posX - camX >= -100 && this.posX - camX <= 276) {
                        switch (this.facing) {
                            case 2 -> {
                                if (this.posX > 20 && this.patrolDistance > 0) {
                                    this.posX -= 2;
                                    this.patrolDistance -= 2;
                                    if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[0] != 0) {
                                        this.turn();
                                        break;
                                    }
                                    break;
                                }
                                this.patrolDistance = 0;
                                this.turn();
                                break;
                            }
                            case 3 -> {
                                if (this.posX < Config.mapWidth - 20 && this.patrolDistance < 120) {
                                    this.patrolDistance += 2;
                                    this.posX += 2;
                                    if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[1] == 1) {
                                        this.turn();
                                    }
                                } else {
                                    this.patrolDistance = 120;
                                    this.turn();
                                }
                            }
                        }
                    }
                } else {
                    this.state = 8;
                    this.timer = 0;
                }
            }

            // The close attack runs 11 calls, clearing heroHit on each. While the turret is on
            // screen (-80..256), it compares posX minus camX with the player's sprite x plus 100,
            // by facing. A match hurts the player by 8 unless the player's action is 10, so one
            // attack can hit on several calls.
            case 2 -> {
                this.timer++;
                BattleScene.heroHit = false;
                if (this.posX - camX > -80 && this.posX - camX < 256) {
                    int playerX = GameController.instance.gameLogic.player.sprite.getX();
                    if (this.posX - camX > playerX + 100 && this.facing == 2 ||
                            this.posX - camX < playerX + 100 && this.facing == 3) {
                        BattleScene.heroHit = true;
                        BattleScene.hitEffectType = 1;
                        GameController.instance.gameLogic.heroHitShown = true;
                        if (GameController.instance.gameLogic.player.sprite.getAction() != 10) GameController.instance.gameLogic.player.hurt(8);
                    }
                }
                if (this.timer > 10) {
                    this.state = 0;
                    this.timer = 0;
                    this.phase = 0;
                }
            }

            // On the second call the shot spawns 80 px ahead and 50 px up from the sprite,
            // converted to world coordinates with the camera offset. The state ends after 41 calls
            // while the projectile flies on in paint.
            case 3 -> {
                this.timer++;
                if (this.timer == 2) {
                    if (this.facing == 2) this.projX = this.sprite.getX() + camX - 80;
                    else this.projX = this.sprite.getX() + camX + 80;
                    this.projY = this.sprite.getY() + camY - 50;
                    this.projDir = this.facing - 2;
                    this.projSpeed = 0;
                    this.projActive = true;
                    this.projKind = 0;
                }
                if (this.timer > 40) {
                    this.state = 0;
                    this.timer = 0;
                    this.phase = 0;
                }
            }

            // Same timing as state 3, but the charge spawns 15 px ahead and 65 px up and uses kind
            // 1.
            case 4 -> {
                this.timer++;
                if (this.timer == 2) {
                    if (this.facing == 2) this.projX = this.sprite.getX() + camX - 15;
                    else this.projX = this.sprite.getX() + camX + 15;
                    this.projY = this.sprite.getY() + camY - 65;
                    this.projDir = this.facing - 2;
                    this.projSpeed = 0;
                    this.projActive = true;
                    this.projKind = 1;
                }
                if (this.timer > 40) {
                    this.state = 0;
                    this.timer = 0;
                    this.phase = 0;
                }
            }

            case 7 -> {
                // Rises up to 4 px per call until within 150 px of the camera's y, then patrols.
                // Later passes in the same call just set state 1 again.
                for (int i = 0; i < 4; i++)
                    if (this.posY - camY > 150) this.posY--;
                    else {
                        this.state = 1;
                        this.phase = 0;
                    }
            }

            case 8 -> {
                // Falls up to 4 px per call while the sample's index 2 is 0. On ground it turns
                // toward the player and rolls attack 0, 1 or 2 into state 2, 3 or 4 with phase 1
                // to 3. Each grounded pass rolls again, so the last pass of the call decides.
                for (int i = 0; i < 4; i++) {
                    if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0) {
                        this.posY++;
                    } else {
                        if (this.sprite.getX() <= GameController.instance.gameLogic.player.sprite.getX()) {
                            if (this.facing == 2) this.turn();
                        } else if (this.facing == 3) this.turn();
                        int choice = Math.abs(this.rng.nextInt()) % 3;
                        this.phase = choice + 1;
                        switch (choice) {
                            case 0 -> this.state = 2;
                            case 1 -> this.state = 3;
                            case 2 -> this.state = 4;
                        }
                        this.timer = 0;
                    }
                }
            }

        }

        // Queued damage lands whole below 10, 20 per call above 20, otherwise 10 per call. For
        // example, 35 pending lands as 20, 10, then 5.
        if (this.pendingDamage > 0) {
            // A killing amount clamps health to 0, drops the rest and adds 1200 experience. Later
            // calls skip this because health is no longer above 0.
            if (this.health > 0 && this.health - this.pendingDamage <= 0) {
                this.pendingDamage = 0;
                this.health = 0;
                GameController.instance.gameLogic.player.exp += 1200;
            }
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
            if (this.health <= 0 && this.state != MODE_DEFEAT) {
                this.timer = 0;
                this.state = MODE_DEFEAT;
            }
        }
    }

    /**
     * A true showAttack is latched and also sets gameLogic.effectActive (the hit spark). A false one never clears it.
     */
    public final void activate(boolean showAttack, int attackType) {
        if (showAttack) {
            this.showAttack = showAttack;
            GameController.instance.gameLogic.effectActive = true;
        }
        this.attackType = attackType;
    }

    /**
     * Facing 2 becomes 3 and anything else becomes 2. Every body action and the shot sprite get
     * transform 2 or 0 to match, and the timer resets.
     */
    public final void turn() {
        if (this.facing == 2) {
            this.facing = 3;
            for (int i = 0; i < this.sprite.getActionCount(); i++) {
                this.sprite.setAction(i);
                this.sprite.setTransform(2);
            }
            this.shotSprite.setTransform(2);
        } else {
            this.facing = 2;
            for (int i = 0; i < this.sprite.getActionCount(); i++) {
                this.sprite.setAction(i);
                this.sprite.setTransform(0);
            }
            this.shotSprite.setTransform(0);
        }
        this.timer = 0;
    }

    @Override
    public final void idle() {

    }

    @Override
    public final void paint(Graphics g) {
        if (this.dead != 0) return;
        // The bar sits at fixed screen coordinates and shows only while enabled and alive. Its
        // fill scales to 86 px, so 1250 of 2500 health gives 43 px.
        if (this.health > 0 && this.enabled) {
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
        this.sprite.nextFrame();

        if (this.projActive) {
            // Kind 0 draws the shot twice, the second copy 25 px behind it along its travel and 25
            // px lower.
            if (this.projKind == 0) {
                this.shotSprite.paint(g, this.projX - this.cameraX, this.projY - this.cameraY);
                if (this.projDir == 0) {
                    this.shotSprite.paint(g, this.projX - this.cameraX + 25, this.projY - this.cameraY + 25);
                } else {
                    this.shotSprite.paint(g, this.projX - this.cameraX - 25, this.projY - this.cameraY + 25);
                }
                this.shotSprite.nextFrame();
            } else {
                this.chargeSprite.paint(g, this.projX - this.cameraX, this.projY - this.cameraY);
                this.chargeSprite.nextFrame();
            }

            // Speed rises by 1 per paint up to 8, so the projectile moves 1, 2, ... 8 px per
            // paint, and it is tested for a hit only at full speed. The test passes overlapsRect a
            // 60x60 box around the projectile and a 40x40 box above the player's sprite point.
            // Each paint that matches hurts by 20 unless the player's action is 10.
            if (this.projSpeed < 8) this.projSpeed++;
            else {
                BattleScene.heroHit = false;
                if (this.overlapsRect(this.projX - this.cameraX - 20, this.projY - this.cameraY - 30, 60, 60,
                        GameController.instance.gameLogic.player.sprite.getX() - 20, GameController.instance.gameLogic.player.sprite.getY() - 40, 40, 40)) {
                    BattleScene.heroHit = true;
                    BattleScene.hitEffectType = 1;
                    GameController.instance.gameLogic.heroHitShown = true;
                    if (GameController.instance.gameLogic.player.sprite.getAction() != 10) GameController.instance.gameLogic.player.hurt(20);
                }
            }
            // The projectile is dropped once its screen x passes -30 going left or 206 going
            // right.
            if (this.projDir == 0) {
                if (this.projX - this.cameraX > -30) this.projX -= this.projSpeed;
                else this.projActive = false;
            } else {
                if (this.projX - this.cameraX < 206) this.projX += this.projSpeed;
                else this.projActive = false;
            }
        }

        // Defeat sinks the sprite 1 px per paint until its y reaches 408, then marks it dead and
        // shows the 1200 experience gain. The hit-effect overlay is skipped throughout.
        if (this.state == MODE_DEFEAT) {
            this.deathSprite.paint(g, this.sprite.getX(), this.sprite.getY() - 25);
            this.deathSprite.nextFrame();

            if (this.sprite.getY() < 408) {
                this.posY++;
                return;
            }
            this.dead = 1;
            GameController.instance.stageScreen.showExpText = true;
            GameController.instance.stageScreen.gainedExp = 1200;
            return;
        }
        // Direction 1 is used when the turret is left of the player's screen x, otherwise 0.
        if (this.showAttack) {
            if (this.sprite.getX() < GameController.instance.gameLogic.player.screenX)
                GameController.instance.gameLogic.drawHitEffect(g, this.sprite.getX(), this.sprite.getY() - 20, 1, this.attackType, false);
            else
                GameController.instance.gameLogic.drawHitEffect(g, this.sprite.getX(), this.sprite.getY() - 20, 0, this.attackType, false);
        }
    }
}
