/*
 * Runs a ranged enemy that cycles wait, rise, glide, descend and shoot. update() advances state
 * once per tick, while paint() both draws it and moves its single shot, so the shot's motion
 * follows the render rate rather than update ticks. update() stores the camera offsets that
 * paint() later uses to place the shot on screen, and sets shooting, shotX, shotY and driftSteps
 * at the moment of firing. Damage drains from pendingDamage the same way as for the melee enemy,
 * and a killing blow switches to state 4, whose sinking and burst effects paint() also drives.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import J2ME.Entity;

public final class Gunner extends Entity {

    /**
     * 0 waits, 5 rises, 1 glides, 6 descends, 2 shoots, 3 is knockback and 4 is dying; no code in
     * this class sets it to 3.
     */
    public int state;
    private boolean playerActing;
    public boolean launched;
    /**
     * Drawn both as the dying effect in state 4 and as the shot's burst, so the two share one
     * frame counter.
     */
    public Sprite deathSprite;
    /**
     * Saved by each update() for paint(), which converts the shot's world position to the screen
     * with them.
     */
    private int cameraX;
    private int cameraY;
    /**
     * World position of the one live shot; shotY starts 40 px above the gunner when it fires.
     */
    private int shotX;
    private int shotY;
    private int driftSteps;
    /**
     * 0 while the shot is airborne, 1 to 4 during its bounce, then one more per painted frame;
     * above 30 the shot bursts.
     */
    private int fallFrames;
    private int[] bounceOffsets;
    /**
     * True from firing until the burst reaches its last frame; firing again restarts the single
     * shot.
     */
    private boolean shooting;

    public Gunner() {
        this.bounceOffsets = new int[]{0, -8, -4, 0, -4};
        super.health = super.maxHealth = 300;
        // Timer 30 makes the first wait tick finish at once, so a new gunner starts rising on its
        // first update.
        super.timer = 30;
    }

    public final void update(int cameraX, int cameraY, boolean playerActing) {
        this.cameraX = cameraX;
        this.cameraY = cameraY;
        this.playerActing = playerActing;

        switch (state) {
            // Waits until timer reaches 30 and then starts rising with phase 1; after a shot,
            // timer starts from 0 and the wait lasts 31 ticks.
            case 0: {
                super.sprite.setAction(0);

                if (super.timer < 30) {
                    ++super.timer;
                    break;
                }
                super.timer = 0;
                state = 5;
                super.phase = 1;
                break;
            }
            case 1: {
                // The glide lasts 60 ticks, counting even outside the -20 to 260 camera window
                // where it does not move; speed is 2 px in phase 1 and 6 px otherwise.
                if (super.timer < 60) {
                    ++super.timer;

                    if (super.posX - cameraX >= -20
                            && super.posX - cameraX <= 260) {
                        switch (super.facing) {
                            case 2: {
                                if (super.posX > 20) {

                                    if (super.phase == 1) {
                                        super.posX -= 2;
                                    } else {
                                        super.posX -= 6;
                                    }

                                    // Turns back when the tile at its new position reports a
                                    // nonzero entry 0; the glide makes no ledge check.
                                    if (GameController.instance.gameCanvas.tileNeighborhood(super.posX, super.posY)[0]
                                            != 0) {
                                        this.turnAround();
                                    }
                                    break;
                                }
                                this.turnAround();
                                break;
                            }
                            case 3: {
                                if (super.posX < GameCanvas.mapWidth - 20) {
                                    if (super.phase == 1) {
                                        super.posX += 2;
                                    } else {
                                        super.posX += 6;
                                    }

                                    // Moving toward higher posX, the wall test is entry 1 equal to
                                    // 1.
                                    if (GameController.instance.gameCanvas.tileNeighborhood(super.posX, super.posY)[1]
                                            == 1) {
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
                // When the glide ends, turnAround() reverses facing and zeroes timer, and the
                // descent begins.
                state = 6;
                this.turnAround();
                super.timer = 0;
                break;
            }
            // Fires on the fifth tick and returns to waiting on the sixth.
            case 2: {
                ++super.timer;

                // Launch the shot in the facing direction
                if (super.timer == 5) {
                    this.shooting = true;
                    this.fallFrames = 0;
                    this.shotX = super.posX;
                    this.shotY = super.posY - 40;
                    // driftSteps selects the shot's drift. Direction 2 gives 10: 10 steps of -8, 80 px
                    // left. Direction 3 gives 20: 9 steps of +8 until it reaches 11, 72 px right.
                    this.driftSteps = 10 + (super.facing - 2) * 10;
                }

                if (super.timer > 5) {
                    state = 0;
                    super.timer = 0;
                    super.phase = 1;
                }
                break;
            }
            case 3: {
                // Uses the same fall and slide as the melee knockback, but a landing only changes
                // phase and leaves state at 3.
                if (!this.playerActing) {
                    if (GameController.instance.gameCanvas.tileNeighborhood(super.posX, super.posY)[2]
                            != 0) {
                        if (this.launched || super.health <= 0) {
                            super.phase = 4;
                            super.timer = 0;
                            this.launched = false;
                            break;
                        }
                        super.phase = 0;
                        break;
                    }

                    // Falls up to 8 px per tick, checking for a floor before each pixel.
                    for (int i = 0; i < 8; ++i) {
                        if (GameController.instance.gameCanvas.tileNeighborhood(super.posX, super.posY)[2]
                                == 0) {
                            ++super.posY;
                        }
                    }

                    // Slides 2 px away from its facing while both side entries are 0 and it is
                    // more than 20 px from the map edge.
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
            case 4: {
                // The kill is counted once, at timer 0 and capped at enemyTotal; after 43 ticks
                // the gunner is marked dead and 150 is shown as exp, while paint() sinks the body
                // meanwhile.
                if (super.timer == 0 && GameCanvas.killCount < GameCanvas.enemyTotal) {
                    ++GameCanvas.killCount;
                }

                ++super.timer;

                if (super.timer > 42) {
                    super.dead = 1;
                    GameController.instance.gameCanvas.showingExp = true;
                    GameController.instance.gameCanvas.expGained = 150;
                    break;
                }
                break;
            }
            case 5: {
                // Rises up to 4 px per tick until posY is within 10 px of cameraY, then switches
                // to the glide; the remaining loop passes repeat that check without moving.
                for (int i = 0; i < 4; ++i) {
                    if (super.posY - cameraY > 10) {
                        --super.posY;
                    } else {
                        state = 1;
                        super.phase = 1;
                    }
                }
                break;
            }
            case 6: {
                // Descends up to 4 px per tick; on reaching a floor it turns toward the player's
                // sprite and starts shooting with timer 0.
                for (int i = 0; i < 4; ++i) {
                    if (GameController.instance.gameCanvas.tileNeighborhood(super.posX, super.posY)[2]
                            == 0) {
                        ++super.posY;
                    } else {
                        if (super.sprite.getX() <= GameController.instance.playerStats.sprite.getX()) {
                            if (super.facing == 2) {
                                this.turnAround();
                            }
                        } else if (super.facing == 3) {
                            this.turnAround();
                        }
                        state = 2;
                        super.phase = 2;
                        super.timer = 0;
                    }
                }
                break;
            }
        }

        // Drained like the melee enemy's damage: a lethal remainder is settled at once with 150
        // exp, otherwise 20, 10 or the whole pending amount goes per tick.
        if (super.pendingDamage > 0) {
            if (super.health > 0 && super.health - super.pendingDamage <= 0) {
                super.pendingDamage = 0;
                super.health = 0;
                GameController.instance.playerStats.exp += 150;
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
            // A tick ending at 0 health or less starts the dying state with timer 0, which is the
            // tick on which the kill gets counted.
            if (super.health <= 0 && this.state != 4) {
                super.timer = 0;
                this.state = 4;
            }
        }
    }

    /**
     * Flips facing between 2 and 3, sets transform 2 or 0 on every sprite action, and zeroes
     * timer.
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
        super.timer = 0;
    }

    /**
     * Empty: the gunner's whole cycle runs from update() and paint().
     */
    public final void idle() {
    }

    /**
     * Once dead is set, nothing is drawn or moved. Otherwise it draws the health bar, the sprite,
     * the dying effect and the shot, and advances their animations and positions.
     */
    public final void paint(Graphics g) {
        if (super.dead == 0) {
            if (super.health > 0) {
                g.setColor(2892596);
                // The bar is built from layered rectangles 57, 55 and 51 px wide; the yellow fill
                // is health * 49 / maxHealth, so 150 of 300 gives 24 px.
                g.fillRect(super.sprite.getX() - 28, super.sprite.getY() - 60 - 11, 57, 11);
                g.setColor(15263214);
                g.fillRect(super.sprite.getX() - 27, super.sprite.getY() - 60 - 10, 55, 9);
                g.setColor(2892596);
                g.fillRect(super.sprite.getX() - 25, super.sprite.getY() - 60 - 8, 51, 5);
                g.setColor(255, 240, 0);
                g.fillRect(super.sprite.getX() - 24, super.sprite.getY() - 60 - 7, super.health * 49 / super.maxHealth,
                        3);
            }

            super.sprite.paint(g);
            // Sprite animation stops while the game menu is open, but the dying sink and the
            // shot's motion below still run.
            if (!GameController.instance.gameCanvas.menuOpen) {
                super.sprite.nextFrame();
            }

            if (this.state == 4) {
                // While dying, the body sinks 3 px per rendered frame. deathSprite is shown at three
                // offsets, switching at timer 14 and 28.
                super.posY += 3;


                if (super.timer > 28) {
                    this.deathSprite.paint(g, super.sprite.getX() - 10,
                            super.sprite.getY() - 15);
                } else if (super.timer > 14) {
                    this.deathSprite.paint(g, super.sprite.getX() + 10,
                            super.sprite.getY() - 15);
                } else {
                    this.deathSprite.paint(g, super.sprite.getX(), super.sprite.getY() - 20);
                }
                this.deathSprite.nextFrame();
            }

            // Render projectile/bullet visuals
            if (this.shooting) {
                // After 30 landed frames the burst is drawn at the shot's screen position,
                // computed with the camera offsets from the last update().
                if (this.fallFrames > 30) {
                    this.deathSprite.paint(g, this.shotX - this.cameraX,
                            this.shotY - this.cameraY + 20);
                    this.deathSprite.nextFrame();
                    // The shot ends when the burst reaches its last frame, though the rest of this
                    // frame's code still runs.
                    if (this.deathSprite.getFrame() >= this.deathSprite.getFrameCount() - 1) {
                        this.shooting = false;
                    }


                    // The player can be hit only on burst frame 1. playerStunned is cleared on every
                    // other burst frame.
                    if (this.deathSprite.getFrame() == 1) {
                        // Uses the same 60 by 30 against 40 by 40 test as a melee strike, centred
                        // on the shot; damage is skipped while the player's action is 10.
                        if (overlapsRect(this.shotX - this.cameraX - 30,
                                this.shotY - this.cameraY - 30,
                                60, 30, GameController.instance.playerStats.sprite.getX() - 20,
                                GameController.instance.playerStats.sprite.getY() - 40, 40, 40)) {
                            GameCanvas.playerStunned = true;

                            if (GameController.instance.playerStats.sprite.getAction() != 10) {
                                GameController.instance.playerStats.takeDamage(10);
                            }
                        } else {
                            GameCanvas.playerStunned = false;
                        }
                    } else {
                        GameCanvas.playerStunned = false;
                    }
                } else if (this.fallFrames < 4) {
                    g.drawImage(GameController.instance.shotImages[0], this.shotX - this.cameraX,
                            this.shotY - this.cameraY + 20, 33);
                } else {
                    g.drawImage(
                            GameController.instance.shotImages[1 + (this.fallFrames % 6 < 3 ? 0 : 1)], this.shotX - this.cameraX, this.shotY - this.cameraY + 20, 33);
                }

                // Drift moves one step per painted frame, alongside the fall.
                if (this.driftSteps > 0) {
                    if (this.driftSteps < 11) {
                        this.shotX -= 8;
                        --this.driftSteps;
                        if (this.driftSteps == 0) {
                            this.driftSteps = 0;
                        }
                    } else {
                        this.shotX += 8;
                        --this.driftSteps;
                        if (this.driftSteps == 11) {
                            this.driftSteps = 0;
                        }
                    }
                }
                // The shot falls 4 px per frame until it meets a floor. Its first contacts add
                // bounceOffsets[1..4] (-8, -4, 0, -4) as a bounce; index 0 is never read.
                if (GameController.instance.gameCanvas.tileNeighborhood(this.shotX, this.shotY)[2]
                        == 0) {
                    this.shotY += 4;
                } else if (this.fallFrames < 4) {
                    ++this.fallFrames;
                    this.shotY += this.bounceOffsets[this.fallFrames];
                }
                // After the bounce reaches fallFrames 4, the counter rises every painted frame
                // until it passes 30, whether or not the shot is on a floor.
                if (this.fallFrames > 3) {
                    ++this.fallFrames;
                }
            }
        }
    }
}
