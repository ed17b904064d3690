/*
 * Enemy that patrols, strikes the player at close range, is pushed by hits and dies. Each tick,
 * update runs a state machine (idle, walk, attack, pushed) and then drains pendingDamage in
 * chunks. onHit, called from outside, turns the enemy toward the player, moves it and switches it
 * to the pushed state; idle advances the phase through the dying sequence. paint draws the health
 * bar, sprite and hit effect and advances the sprite frame. It reads the player from
 * GameController.instance.gameLogic and terrain from stageScreen.sampleTiles, and reports hits
 * through the static BattleScene.heroHit.
 */
package unnamed;

import java.util.Random;

import J2ME.Entity;
import javax.microedition.lcdui.Graphics;

/**
 * Patrolling enemy. Its states are 0 idle, 1 walk, 2 attack, 4 pushed or airborne and 5 dying.
 * phase selects the animation, and idle() finishes the dying sequence.
 */
public class MonsterSprite extends Entity
{
    private int state;
    /**
     * Copy of the busy flag from the latest update; while it is true a pushed enemy hangs in
     * place.
     */
    private boolean heroBusy;
    private boolean showAttack;
    private int attackType;
    /**
     * When false, update returns before any state or damage processing.
     */
    private boolean active;
    /**
     * Set by an upward push. It makes the next landing enter state 5 even with health left, and is
     * cleared there.
     */
    public boolean knockedUp;
    /**
     * True on ticks where the pushed enemy dropped; a dead enemy that is falling ignores further
     * hits.
     */
    private boolean falling;

    /**
     * timer starts at 30, so the first idle tick counts it to 31, past the limit, and the enemy
     * starts walking at once.
     */
    public MonsterSprite()
    {
        new Random();
        this.active = true;
        this.health = 300;
        this.maxHealth = 300;
        this.timer = 30;
    }

    /**
     * cameraX limits walking and attacking to a band around the view; busy is stored in heroBusy
     * for the pushed state.
     */
    public final void update(int cameraX, boolean busy)
    {
        if (!this.active)
        {
            return;
        }

        this.heroBusy = busy;

        switch (this.state)
        {
            case 0:
                // After a reset to 0 the enemy idles for 31 ticks before walking.
                this.phase = 0;

                if (++this.timer > 30)
                {
                    this.timer = 0;
                    this.state = 1;
                    this.phase = 1;
                }

                break;

            case 1:
                // A walk lasts 60 ticks, then the enemy idles. The counter advances even out of
                // range, but moving and attacking happen only while posX lies between 100 pixels
                // left of cameraX and 276 pixels right of it.
                if (this.timer < 60)
                {
                    ++this.timer;

                    if (this.posX - cameraX >= -100 && this.posX - cameraX <= 276)
                    {
                        int playerX = GameController.instance.gameLogic.player.sprite.getX();

                        // Attacks only on exactly the same y, within 30 pixels horizontally, and
                        // while facing the player: facing 3 with the player to the right, or
                        // facing 2 with the player to the left.
                        if (GameController.instance.gameLogic.player.sprite.getY() == this.sprite.getY() && this.sprite.getX() > playerX - 30 && this.sprite.getX() < playerX + 30 && (this.sprite.getX() < playerX && this.facing == 3 || this.sprite.getX() > playerX && this.facing == 2))
                        {
                            this.state = 2;
                            this.phase = 2;
                            this.timer = 0;
                        }
                        else
                        {
                            // Facing 2 walks left and facing 3 walks right, 2 pixels per tick,
                            // staying 20 pixels from each map edge and probing the tile 16 pixels
                            // ahead.
                            switch (this.facing)
                            {
                                case 2:
                                    if (this.posX > 20)
                                    {
                                        this.posX -= 2;

                                        // Turns back when the probe reports element 0 nonzero or
                                        // element 2 zero; the right-hand case tests element 1
                                        // equal to 1 instead of element 0.
                                        if (GameController.instance.stageScreen.sampleTiles(this.posX - 16, this.posY)[0] != 0)
                                        {
                                            // turnAround resets timer, so each turn restarts the
                                            // 60-tick walk.
                                            this.turnAround();
                                            break;
                                        }

                                        if (GameController.instance.stageScreen.sampleTiles(this.posX - 16, this.posY)[2] == 0)
                                        {
                                            this.turnAround();
                                        }
                                        break;
                                    }
                                    else
                                    {
                                        this.turnAround();
                                    }
                                    break;

                                case 3:
                                    if (this.posX < Config.mapWidth - 20)
                                    {
                                        this.posX += 2;

                                        if (GameController.instance.stageScreen.sampleTiles(this.posX + 16, this.posY)[1] == 1)
                                        {
                                            this.turnAround();
                                            break;
                                        }

                                        if (GameController.instance.stageScreen.sampleTiles(this.posX + 16, this.posY)[2] == 0)
                                        {
                                            this.turnAround();
                                        }
                                        break;
                                    }
                                    else
                                    {
                                        this.turnAround();
                                    }
                            }
                        }
                    }

                    break;
                }
                else
                {
                    this.state = 0;
                    this.timer = 0;
                    break;
                }

            // BattleScene.heroHit is true only on a tick where frame 3 overlaps the player. The
            // 60 by 30 box above the enemy is tested against a 40 by 40 box above the player. The
            // attack ends after 4 ticks.
            case 2:
                ++this.timer;
                // Cleared on each attack tick so a hit is reported only on the tick it lands.
                BattleScene.heroHit = false;

                if (this.sprite.getFrame() == 3 && this.overlapsRect(this.sprite.getX() - 30, this.sprite.getY() - 30, 60, 30, GameController.instance.gameLogic.player.sprite.getX() - 20, GameController.instance.gameLogic.player.sprite.getY() - 40, 40, 40))
                {
                    BattleScene.heroHit = true;
                    BattleScene.hitEffectType = 0;
                    GameController.instance.gameLogic.heroHitShown = true;

                    // The 10 damage is skipped while the player sprite is on action 10, though the
                    // hit is still flagged.
                    if (GameController.instance.gameLogic.player.sprite.getAction() != 10)
                    {
                        GameController.instance.gameLogic.player.hurt(10);
                    }
                }

                if (this.timer > 3)
                {
                    this.state = 0;
                    BattleScene.heroHit = false;
                    this.timer = 0;
                    this.phase = 0;
                }

                break;

            // While the hero is busy the enemy just hangs. Once he is not, it lands in one of
            // two ways. If it is alive and not knocked up, it goes back to idle. Otherwise (dead, or
            // after a push up) it enters state 5.
            case 4:
                if (!this.heroBusy)
                {
                    this.falling = false;

                    // Element 2 nonzero at the current position counts as landed and ends the
                    // pushed state.
                    if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] != 0)
                    {
                        if (!this.knockedUp && this.health > 0)
                        {
                            this.timer = 0;
                            this.state = 0;
                            this.phase = 0;
                            break;
                        }

                        this.state = 5;
                        this.phase = 4;
                        this.timer = 0;
                        this.knockedUp = false;
                        break;
                    }

                    // Drops up to 8 pixels per tick, rechecking at each step so it stops on the
                    // pixel where element 2 turns nonzero.
                    for (int step = 0; step < 8; ++step)
                    {
                        if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0)
                        {
                            ++this.posY;
                            this.falling = true;
                        }
                    }

                    if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[0] == 0 && GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[1] == 0)
                    {
                        // Drifts 2 pixels against its facing direction, which onHit has pointed at
                        // the player, so it is knocked back.
                        if (this.facing == 2)
                        {
                            if (this.posX < Config.mapWidth - 20)
                            {
                                this.posX += 2;
                            }
                        }
                        else if (this.posX > 20)
                        {
                            this.posX -= 2;
                        }
                    }
                }
        }

        // Damage is applied in chunks: more than 20 pending takes 20 per tick, 10 to 20 takes 10,
        // and less than 10 goes all at once. Example: health 300 with 35 pending goes to 280, 270,
        // then 265 over three ticks.
        if (this.pendingDamage > 0)
        {
            // If the whole pending amount would be lethal, health drops to 0 at once and 200 exp
            // is granted; the health > 0 test grants it only once. Example: health 15 with 30
            // pending goes straight to 0.
            if (this.health > 0 && this.health - this.pendingDamage <= 0)
            {
                this.pendingDamage = 0;
                this.health = 0;
                GameController.instance.gameLogic.player.exp += 200;
            }

            if (this.pendingDamage < 10)
            {
                this.health -= this.pendingDamage;
                this.pendingDamage = 0;
            }
            else if (this.pendingDamage > 20)
            {
                this.pendingDamage -= 20;
                this.health -= 20;
            }
            else
            {
                this.pendingDamage -= 10;
                this.health -= 10;
            }

            // Entering state 5 with phase 4 hands the death over to idle().
            if (this.health <= 0 && this.state != 5)
            {
                this.timer = 0;
                this.state = 5;
                this.phase = 4;
            }
        }
    }

    /**
     * A push from the player. showAttack is latched here and only cleared in idle().
     * attackType is updated even when the push itself is ignored.
     */
    public final void onHit(int pushX, int pushY, boolean showAttack, int attackType)
    {
        if (showAttack)
        {
            this.showAttack = showAttack;
            GameController.instance.gameLogic.effectActive = true;
        }

        this.attackType = attackType;

        // A dying enemy ignores the push, but showAttack and attackType set above still take
        // effect.
        if (this.state == 5)
        {
            return;
        }

        // A dead enemy that is dropping, or already in phase 4 or 5, is also left alone.
        if (this.health <= 0 && (this.falling || this.phase > 3))
        {
            return;
        }

        // Turns to face the player: a player facing 3 leaves this enemy facing 2, otherwise it
        // faces 3.
        if (GameController.instance.gameLogic.player.facing == 3)
        {
            if (this.facing != 2)
            {
                this.turnAround();
            }
        }
        else if (this.facing != 3)
        {
            this.turnAround();
        }

        // A horizontal push moves 3 pixels in the player's facing direction. It happens only when
        // the tile elements at the enemy's position allow it and the enemy stays 20 pixels inside
        // the map.
        if (pushX > 0)
        {
            if (GameController.instance.gameLogic.player.facing == 3)
            {
                if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[1] == 0 && GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0 && this.posX < Config.mapWidth - 20)
                {
                    this.posX += 3;
                }
            }
            else if (GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[0] == 0 && GameController.instance.stageScreen.sampleTiles(this.posX, this.posY)[2] == 0 && this.posX > 20)
            {
                this.posX -= 3;
            }
        }

        if (pushY > 0)
        {
            this.knockedUp = true;
            this.posY -= 3;
        }

        // An enemy in the middle of its attack still moves but keeps attacking; otherwise it
        // becomes pushed with animation phase 3.
        if (this.state != 2)
        {
            this.state = 4;
            this.phase = 3;
        }
    }

    // Flips the facing direction and mirrors every frame accordingly
    private void turnAround()
    {
        // Facing 3 uses transform 2 and facing 2 uses transform 0; the loop applies it to each
        // action in turn and leaves the sprite on the last action index.
        if (this.facing == 2)
        {
            this.facing = 3;
            int index = 0;

            while (index < this.sprite.getActionCount())
            {
                this.sprite.setAction(index);
                this.sprite.setTransform(2);
                ++index;
            }
        }
        else
        {
            this.facing = 2;
            int index = 0;

            while (index < this.sprite.getActionCount())
            {
                this.sprite.setAction(index);
                this.sprite.setTransform(0);
                ++index;
            }
        }

        // Resetting timer restarts whichever state counter is running.
        this.timer = 0;
    }

    /**
     * Called separately from update. Phase 4 becomes 5 and clears showAttack. In phase 5 a dead
     * enemy is marked dead after more than 5 calls, counting toward enemiesKilled up to enemyTotal
     * and showing 200 exp. A living one, for example a knocked-up enemy that landed, idles again 5
     * calls after entering phase 4.
     */
    public final void idle()
    {
        switch (this.phase)
        {
            case 4:
                this.showAttack = false;
                this.phase = 5;
                this.timer = 0;
                return;

            case 5:
                if (this.health <= 0)
                {
                    if (++this.timer > 5)
                    {
                        this.dead = 1;

                        if (GameController.instance.gameLogic.enemiesKilled < GameController.instance.gameLogic.enemyTotal)
                        {
                            ++GameController.instance.gameLogic.enemiesKilled;
                        }

                        GameController.instance.stageScreen.showExpText = true;
                        GameController.instance.stageScreen.gainedExp = 200;
                    }
                }
                else
                {
                    ++this.timer;

                    if (this.timer >= 4)
                    {
                        this.timer = 0;
                        this.phase = 0;
                        this.state = 0;
                    }
                }
        }
    }

    /**
     * Drawn only while dead is 0. The bar is 49 pixels at full health and is scaled by integer
     * division, so 150 of 300 gives 7350 / 300 = 24 pixels.
     */
    public final void paint(Graphics g)
    {
        if (this.dead == 0)
        {
            if (this.health > 0)
            {
                g.drawImage(GameController.instance.gameLogic.buttonImages[13], this.sprite.getX(), this.sprite.getY() - 65, 33);
                g.setColor(255, 240, 0);
                g.fillRect(this.sprite.getX() - 24, this.sprite.getY() - 65 - 7, this.health * 49 / this.maxHealth, 3);
                Config.drawNumberRightAligned(g, this.sprite.getX() + 7, this.sprite.getY() - 65 - 19, this.maxHealth);
                Config.drawNumberRightAligned(g, this.sprite.getX() - 2, this.sprite.getY() - 65 - 19, this.health);
                g.drawImage(Config.iconImages[10], this.sprite.getX() - 1, this.sprite.getY() - 65 - 19, 20);
            }

            this.sprite.paint(g);
            // The frame advances here, so the animation is paced by paint calls.
            this.sprite.nextFrame();

            if (this.showAttack)
            {
                // The effect's direction argument is 1 when the enemy is left of the player's
                // screenX, and 0 otherwise.
                if (this.sprite.getX() < GameController.instance.gameLogic.player.screenX)
                {
                    GameController.instance.gameLogic.drawHitEffect(g, this.sprite.getX(), this.sprite.getY() - 20, 1, this.attackType, true);
                }
                else
                {
                    GameController.instance.gameLogic.drawHitEffect(g, this.sprite.getX(), this.sprite.getY() - 20, 0, this.attackType, true);
                }
            }
        }
    }
}
