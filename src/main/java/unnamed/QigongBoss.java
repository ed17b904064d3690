/*
 * Runs the qigong boss one frame at a time: the scene calls update, which steps the state machine
 * (stand, walk, thrown, cast, die) and then drains queued damage, and paint, which draws the
 * health bar, the body and any blast in flight. The two share the shot fields inherited from
 * Entity: state 4 launches a blast by setting shotPhase to 0, and only paint's call to paintShot
 * moves it, checks it against the hero and ends it. setFacing both mirrors every animation and
 * sends the boss back to standing, so a turn always restarts the stand-then-walk cycle.
 */
package unnamed;

import J2ME.Entity;

import javax.microedition.lcdui.Graphics;

/**
 * Boss 2 (map code 54) with the qigong blast. state: 0 stands, 1 walks, 2 is thrown by a hit (set
 * by the scene), 4 casts the blast, 5 dies. phase is the animation: 0 stand, 1 walk, 2 fall,
 * 3 dying, 4 cast, 7 hit, 9 down. dead becomes 1 once the boss is down.
 */
public final class QigongBoss extends Entity {
    public int state;
    /**
     * Drawn by paintShot for the blast; a cast mirrors it with transform 2 when the blast travels
     * right.
     */
    public Sprite spellSprite;
    /** Set while a thrown boss is still falling; a beaten boss takes no more pushes meanwhile. */
    public boolean falling;
    /** Set by the story (progress 255) as the fight begins. */
    public boolean active;
    public boolean showAttack;


    /**
     * Both start at 2000, so the bar begins full and the drain below has 2000 to work through.
     */
    public QigongBoss() {
        this.health = 2000;
        this.maxHealth = 2000;
    }

    /**
     * Does nothing until the story sets active, as FinalBoss waits for active. While busy a thrown
     * boss neither falls nor lands; queued damage is still applied.
     */
    public final void update(int cameraX, boolean busy) {
        if (!this.active) return;
        switch (this.state) {
            case 0:
                // Each call falls up to 8 px while the tile sample has no floor. Falling resets
                // timer, so the 15-tick wait only counts calls spent on the ground.
                for (int i = 0; i < 8; i++) {
                    if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0) {
                        this.posY++;
                        this.timer = 0;
                    } else {
                        this.phase = 0;
                    }
                }
                // After 15 increments the next call starts the walk: 16 grounded calls in all. The
                // walk starts only while the hero is alive.
                if (this.timer < 15) {
                    this.timer++;
                } else {
                    this.timer = 0;
                    if (GameController.instance.gameLogic.player.health > 0) {
                        this.state = 1;
                        this.phase = 1;
                    }
                }
                break;
            case 1:
                // The walk lasts 60 ticks and then the boss stands again; the timer still counts
                // while the boss is off screen.
                if (this.timer < 60) {
                    this.timer++;
                } else {
                    this.state = 0;
                    this.phase = 0;
                    this.timer = 0;
                    break;
                }
                // While its screen x is outside -40 to 216 the boss neither casts nor moves.
                if (this.posX - cameraX < -40 || this.posX - cameraX > 216) {
                    break;
                }
                int playerX = GameController.instance.gameLogic.player.sprite.getX();
                // Casts when the hero stands on its row 50 to 120 px ahead of it.
                if (GameController.instance.gameLogic.player.sprite.getY() == this.sprite.getY()
                        && (this.facing == 2 && this.sprite.getX() > playerX + 50 && this.sprite.getX() < playerX + 120
                        || this.facing == 3 && this.sprite.getX() < playerX - 50 && this.sprite.getX() > playerX - 120)) {
                    this.state = 4;
                    this.phase = 4;
                    this.timer = 0;
                    break;
                }
                // Facing 2 walks left 3 px a call. Reaching x 20, a wall sample or a gap with no
                // floor turns it through setFacing, which also resets it to standing.
                if (this.facing == 2) {
                    this.posX -= 3;
                    if (this.posX <= 20 || GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[0] != 0
                            || GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0) {
                        this.setFacing(this.facing);
                    }
                } else {
                    this.posX += 3;
                    if (this.posX >= Config.mapWidth - 20 || GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[1] != 0
                            || GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0) {
                        this.setFacing(this.facing);
                    }
                }
                break;
            case 2:
                // A busy scene freezes the throw. Otherwise the boss lands on floor, dying if its
                // health is gone, or keeps falling up to 8 px a call.
                if (!busy) {
                    this.falling = false;
                    if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] != 0) {
                        if (this.health <= 0) {
                            this.state = 5;
                            this.phase = 3;
                        } else {
                            this.state = 0;
                            this.phase = 0;
                        }
                        this.timer = 0;
                    } else {
                        for (int i = 0; i < 8; i++) {
                            if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0) {
                                this.posY++;
                                this.falling = true;
                            }
                        }
                    }
                }
                break;
            case 4:
                // The blast leaves at tick 10, 15 px ahead and 50 px up, mirrored to the facing.
                if (this.timer == 10 && this.shotPhase == -1) {
                    this.shotPhase = 0;
                    this.shotHit = false;
                    // Facing 2 gives shotDir 0 (left) and facing 3 gives 1 (right), the values
                    // paintShot steers by. No new blast leaves while one is still in flight.
                    this.shotDir = this.facing - 2;
                    if (this.shotDir == 0) {
                        this.spellSprite.setTransform(0);
                        this.shotX = this.sprite.getX() - 15;
                    } else {
                        this.spellSprite.setTransform(2);
                        this.shotX = this.sprite.getX() + 15;
                    }
                    this.shotY = this.sprite.getY() - 50;
                }
                // The cast takes 21 calls: timer 0 through 20, then stand.
                if (++this.timer > 20) {
                    this.state = 0;
                    this.phase = 0;
                    this.timer = 0;
                }
                break;
            case 5:
                // After 41 calls of the dying animation the boss is down: paint stops and the
                // scene is asked to show 1000 exp.
                if (++this.timer > 40) {
                    this.phase = 9;
                    this.dead = 1;
                    GameController.instance.stageScreen.showExpText = true;
                    GameController.instance.stageScreen.gainedExp = 1000;
                }
                break;
        }

        // Queued damage drains at most 40 per call, as for the other bosses.
        if (this.pendingDamage > 0) {
            // A hit that would empty the health ends the fight at once: health 0, the queue
            // cleared and 1000 exp to the hero. This branch runs at most once, because health must
            // still be above 0. Example: health 30 and 50 queued.
            if (this.health > 0 && this.health - this.pendingDamage <= 0) {
                this.pendingDamage = 0;
                this.health = 0;
                GameController.instance.gameLogic.player.exp += 1000;
            }
            // Otherwise the queue drains in steps. Example: 100 queued takes 40, 40 and then 20
            // over three calls; 15 queued goes in one call.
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
            // A thrown boss dies on landing in case 2 instead; a dying one is not restarted.
            if (this.health <= 0 && this.state != 2 && this.state != 5) {
                this.state = 5;
                this.phase = 3;
                this.timer = 0;
            }
        }
    }

    /** The argument is flipped: 2 becomes 3, anything else 2. The boss then stands. */
    public final void setFacing(int facing) {
        // Facing 3 (right) mirrors every action with transform 2, and facing 2 shows them
        // unmirrored.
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
        this.state = 0;
        this.timer = 0;
    }

    public final void paint(Graphics g) {
        if (this.dead != 0) return;
        // The bar is 86 px wide and filled in proportion: 1000 of 2000 health fills 43 px. Current
        // health is drawn right-aligned beside the maximum.
        if (this.health > 0 && this.sprite.getX() > -40 && this.sprite.getX() < 216) {
            g.drawImage(GameController.instance.gameLogic.buttonImages[18], 68, 69, 33);
            g.setColor(0xAAAAAA);
            g.fillRect(25, 53, 86, 5);
            g.setColor(255, 240, 0);
            g.fillRect(25, 53, this.health * 86 / this.maxHealth, 5);
            Config.drawNumber(g, 75, 40, this.maxHealth);
            Config.drawNumberRightAligned(g, 66, 40, this.health);
            g.drawImage(Config.iconImages[10], 67, 40, 20);
        }
        // The body is painted and advanced before the blast, so paintShot checks its hit against
        // this frame's hero position.
        this.sprite.paint(g);
        this.sprite.nextFrame();

        this.paintShot(g, this.spellSprite);
    }
}
