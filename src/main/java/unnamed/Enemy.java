/*
 * Runs one melee enemy per tick. update() moves it through idle, patrol, attack and knockback by
 * state, then drains pendingDamage into health. idle() walks phase through the hurt and death
 * stages that update() enters as state 5. The two calls share timer, and state 5 ends either with
 * idle() resetting state to 0 after a short hurt or with the entity marked dead. update() reads
 * the player's sprite and tile data through GameController.instance and writes
 * GameCanvas.playerStunned and the player's exp, while idle() updates the kill count and the exp
 * display.
 */
package unnamed;

import java.util.Random;

import J2ME.Entity;

/**
 * Melee enemy driven by two counters. state picks the behaviour in update(): 0 idle, 1 patrol, 2
 * attack, 4 knockback fall, 5 hurt or dying. phase is advanced separately by idle().
 */
public final class Enemy extends Entity {

    /**
     * Set to 2 by the attack check and to 5 on a hard landing or lethal damage, and reset to 0 by
     * idle() after a hurt stage; no code in this class sets it to 4.
     */
    public int state;
    private boolean playerActing;
    /**
     * Read when a knockback lands on a floor: if true, the enemy goes to the hurt stage even with
     * health left, and the flag is cleared there.
     */
    public boolean launched;
    /**
     * True during a knockback tick that moved the enemy down at least one pixel; cleared at the
     * start of each knockback tick in which the player is not acting.
     */
    public boolean falling;
    private boolean active;

    public Enemy() {
        new Random();
        this.active = true;
        super.health = super.maxHealth = 300;
        // Starting timer at 30 makes the first idle tick push it to 31, so a new enemy starts
        // patrolling on its first update instead of waiting.
        super.timer = 30;
    }

    /**
     * cameraX is subtracted from posX and the result is tested against a -100..340 window.
     * playerActing is kept in the field of that name, and state 4 only acts while it is false.
     */
    public final void update(int cameraX, boolean playerActing) {
        if (!this.active) {
            return;
        }
        this.playerActing = playerActing;

        switch (state) {
            // Idle counts timer up to 31 and then starts a patrol with timer reset, so every
            // patrol is followed by a 31-tick pause.
            case 0: {
                super.phase = 0;
                ++super.timer;

                if (super.timer > 30) {
                    super.timer = 0;
                    state = 1;
                    super.phase = 1;
                }
                break;
            }
            case 1: {
                // A patrol lasts 60 ticks of timer, which keeps counting while the enemy is
                // outside the camera window; turnAround() zeroes timer, so each turn starts a
                // fresh 60-tick patrol.
                if (super.timer < 60) {
                    ++super.timer;

                    // Movement and the attack check happen only inside this window, so an enemy
                    // far from the camera stays in place while its patrol timer runs.
                    if (super.posX - cameraX >= -100
                            && super.posX - cameraX <= 340) {
                        final int playerX = GameController.instance.playerStats.sprite.getX();

                        // Player on the same row, close by and in front: attack
                        if (GameController.instance.playerStats.sprite.getY() == super.sprite.getY()
                                && super.sprite.getX() > playerX - 30
                                && super.sprite.getX() < playerX + 30
                                && ((super.sprite.getX() < playerX && super.facing == 3)
                                || (super.sprite.getX() > playerX && super.facing == 2))) {
                            // Entering the attack skips this tick's movement, and timer 0 makes
                            // the attack's ticks count from 1.
                            state = 2;
                            super.phase = 2;
                            super.timer = 0;
                            break;
                        }

                        // Facing 2 walks toward lower posX and facing 3 toward higher, 2 px per
                        // tick; within 20 px of a map edge it turns instead of moving.
                        switch (super.facing) {
                            case 2: {
                                if (super.posX > 20) {
                                    super.posX -= 2;

                                    // Probes the tile 16 px ahead of the new position: a nonzero
                                    // entry 0 turns it back, and so does a zero entry 2, which
                                    // keeps it from walking off a ledge.
                                    if (GameController.instance.gameCanvas.tileNeighborhood(super.posX - 16, super.posY)[0]
                                            != 0) {
                                        this.turnAround();
                                        break;
                                    }

                                    if (GameController.instance.gameCanvas.tileNeighborhood(super.posX - 16,
                                            super.posY)[2]
                                            == 0) {
                                        this.turnAround();
                                    }
                                    break;
                                }
                                this.turnAround();
                                break;
                            }
                            case 3: {
                                if (super.posX < GameCanvas.mapWidth - 20) {
                                    super.posX += 2;

                                    // The same probe on the other side, except that the wall test
                                    // is entry 1 equal to 1.
                                    if (GameController.instance.gameCanvas.tileNeighborhood(super.posX + 16, super.posY)[1]
                                            == 1) {
                                        this.turnAround();
                                        break;
                                    }

                                    if (GameController.instance.gameCanvas.tileNeighborhood(super.posX + 16,
                                            super.posY)[2]
                                            == 0) {
                                        this.turnAround();
                                    }
                                    break;
                                }
                                this.turnAround();
                                break;
                            }
                        }
                    }
                    break;
                }
                // Patrol time is used up, so it returns to idle with timer 0.
                state = 0;
                super.timer = 0;
                break;
            }
            case 2: {
                ++super.timer;
                // Cleared on every attack tick, so the stun holds only on a tick where a hit
                // lands.
                GameCanvas.playerStunned = false;

                // A hit needs sprite frame 3 and an overlap between a 60 by 30 area above the
                // enemy's anchor and a 40 by 40 area above the player's; an enemy at x 100 covers
                // x 70 to 130.
                if (super.sprite.getFrame() == 3
                        && overlapsRect(super.sprite.getX() - 30,
                        super.sprite.getY() - 30,
                        60, 30, GameController.instance.playerStats.sprite.getX() - 20,
                        GameController.instance.playerStats.sprite.getY() - 40, 40, 40)) {
                    GameCanvas.playerStunned = true;

                    // Damage is skipped while the player's sprite action is 10, but the stun still
                    // applies.
                    if (GameController.instance.playerStats.sprite.getAction() != 10) {
                        GameController.instance.playerStats.takeDamage(10);
                    }
                }

                // The attack lasts four ticks (timer 1..4), then the enemy returns to idle with
                // playerStunned cleared.
                if (super.timer > 3) {
                    state = 0;
                    GameCanvas.playerStunned = false;
                    super.timer = 0;
                    super.phase = 0;
                    break;
                }
                break;
            }
            case 4: {
                // Knockback pauses entirely while playerActing is true.
                if (!this.playerActing) {
                    this.falling = false;

                    // Once a floor is under it, the enemy leaves knockback. It enters the hurt
                    // stage if it was launched or has no health left, and goes back to idle
                    // otherwise.
                    if (GameController.instance.gameCanvas.tileNeighborhood(super.posX, super.posY)[2]
                            != 0) {
                        if (this.launched || super.health <= 0) {
                            state = 5;
                            super.phase = 4;
                            super.timer = 0;
                            this.launched = false;
                            break;
                        }
                        super.timer = 0;
                        state = 0;
                        super.phase = 0;
                        break;
                    }

                    // Falls up to 8 px per tick, checking for a floor before each pixel, so it
                    // stops on the first position that reports one.
                    for (int i = 0; i < 8; ++i) {
                        if (GameController.instance.gameCanvas.tileNeighborhood(super.posX, super.posY)[2]
                                == 0) {
                            this.falling = true;
                            ++super.posY;
                        }
                    }

                    // Slides 2 px per tick opposite to its facing, only when both side entries at
                    // its position are 0 and it is more than 20 px from the map edge.
                    if (GameController.instance.gameCanvas.tileNeighborhood(super.posX, super.posY)[0]
                            == 0
                            && GameController.instance.gameCanvas.tileNeighborhood(super.posX, super.posY)[1]
                            == 0) {
                        if (super.facing == 2) {
                            if (super.posX < GameCanvas.mapWidth - 20) {
                                super.posX += 2;
                            }
                        } else if (super.posX > 20) {
                            super.posX -= 2;
                        }
                    }
                    break;
                }
                break;
            }
        }

        // Damage is drained in chunks: under 10 all at once, 10 to 20 as 10 per tick, over 20 as
        // 20 per tick. With 35 pending, health goes from 300 to 280, 270, then 265 over three
        // ticks.
        if (super.pendingDamage > 0) {
            // If the remaining pending amount would kill, the kill is settled at once: health set
            // to 0, pending dropped and 200 exp granted. The health > 0 test keeps this from
            // repeating on later hits.
            if (super.health > 0 && super.health - super.pendingDamage <= 0) {
                super.pendingDamage = 0;
                super.health = 0;
                super.timer = 0; // idle() counts the kill on timer 0, also when it was already hurt
                GameController.instance.playerStats.exp += 200;
            }
            if (super.pendingDamage < 10) {
                super.health -= super.pendingDamage;
                super.pendingDamage = 0;
            } else if (super.pendingDamage > 20) {
                super.pendingDamage -= 20;
                super.health -= 20;
            } else {
                super.pendingDamage -= 10;
                super.health -= 10;
            }
            // A tick that ends at 0 health or less sends it to the hurt stage with phase 4, unless
            // it is already there, so idle() takes its death path.
            if (super.health <= 0 && this.state != 5) {
                super.timer = 0;
                this.state = 5;
                super.phase = 4;
            }
        }
    }

    /**
     * Flips facing between 2 and 3 and sets the matching transform on every sprite action, 2 for
     * facing 3 and 0 for facing 2.
     */
    public final void turnAround() {
        if (super.facing == 2) {
            super.facing = 3;
            for (int i = 0; i < super.sprite.getActionCount(); ++i) {
                super.sprite.setAction(i);
                super.sprite.setTransform(2);
            }
        } else {
            super.facing = 2;
            for (int j = 0; j < super.sprite.getActionCount(); ++j) {
                super.sprite.setAction(j);
                super.sprite.setTransform(0);
            }
        }
        // Zeroing timer restarts the patrol count when this is called during a patrol.
        super.timer = 0;
    }

    /**
     * Called separately from update(), it branches on phase rather than state.
     */
    public final void idle() {
        switch (super.phase) {
            // Phase 4 lasts one call and only resets timer, so the phase 5 count starts at 0.
            case 4: {
                super.phase = 5;
                super.timer = 0;
                return;
            }
            case 5: {
                // With no health left, the call at timer 0 counts the kill once, capped at
                // enemyTotal; on the sixth call timer passes 5 and the enemy is marked dead with
                // 200 shown as exp.
                if (super.health <= 0) {
                    if (super.timer == 0 && GameCanvas.killCount < GameCanvas.enemyTotal) {
                        ++GameCanvas.killCount;
                    }
                    ++super.timer;

                    if (super.timer > 5) {
                        super.dead = 1;
                        GameController.instance.gameCanvas.showingExp = true;
                        GameController.instance.gameCanvas.expGained = 200;
                    }
                    break;
                }
                // With health left this is a hurt reaction: on the fourth call it returns to idle
                // with state, phase and timer all 0.
                ++super.timer;

                if (super.timer >= 4) {
                    super.timer = 0;
                    super.phase = 0;
                    this.state = 0;
                    break;
                }
                break;
            }
        }
    }
}
