/*
 * A 300-health boss whose per-frame work all happens in paint. While alive and near the screen it
 * draws a health bar above itself. Once health reaches zero it plays a death animation, counting
 * paints until it marks itself dead and adds experience. activate stores the attack type and
 * latches the hit-effect flag, and paint then draws that effect on the side toward the player.
 */
package unnamed;

import J2ME.Entity;

import javax.microedition.lcdui.Graphics;

public final class AimBoss extends Entity {
    private boolean showAttack;
    private int attackType;
    public Sprite deathSprite;

    public AimBoss() {
        this.health = 300;
        this.maxHealth = 300;
        this.timer = 0;
    }

    /**
     * A true showAttack is latched and also sets gameLogic.effectActive (the hit spark). A false one
     * never clears an earlier true. The attackType is always stored.
     */
    public final void activate(boolean showAttack, int attackType) {
        if (showAttack) {
            this.showAttack = showAttack;
            GameController.instance.gameLogic.effectActive = true;
        }
        this.attackType = attackType;
    }

    @Override
    public final void idle() {

    }

    @Override
    public final void paint(Graphics g) {
        if (this.dead != 0) return;

        // The bar appears only while the sprite x is strictly between -40 and 216. Its fill scales
        // to 49 px, so 150 of 300 health gives 150*49/300 = 24 px.
        if (this.health > 0 && this.sprite.getX() > -40 && this.sprite.getX() < 216) {
            g.drawImage(GameController.instance.gameLogic.buttonImages[13], sprite.getX(), sprite.getY() - 75, 33);
            g.setColor(255, 240, 0);
            g.fillRect(sprite.getX() - 24, sprite.getY() - 75 - 7, health * 49 / maxHealth, 3);
            Config.drawNumberRightAligned(g, sprite.getX() + 7, sprite.getY() - 75 - 19, maxHealth);
            Config.drawNumberRightAligned(g, sprite.getX() - 2, sprite.getY() - 75 - 19, health);
            g.drawImage(Config.iconImages[10], sprite.getX() - 1, sprite.getY() - 75 - 19, 20);
        }
        this.sprite.paint(g);

        if (this.health <= 0) {
            this.deathSprite.paint(g, this.sprite.getX(), this.sprite.getY());
            this.deathSprite.nextFrame();

            this.timer++;
            // After 60 paints at zero health, dead becomes 1 and paint returns at the top. The
            // exp and 1500 score are therefore granted once.
            if (this.timer >= 60) {
                this.dead = 1;
                GameController.instance.stageScreen.showExpText = true;
                GameController.instance.stageScreen.gainedExp = 1500;
                GameController.instance.gameLogic.player.exp += 1500;
            }
        }

        // Body animation halts only while dialog 21 is open, but the death sprite above keeps
        // advancing regardless.
        if (!GameController.instance.gameLogic.dialogOpen || GameController.instance.gameLogic.dialogIndex != 21) this.sprite.nextFrame();

        if (this.showAttack) {
            // Direction 1 is used when the boss is left of the player's screen x, otherwise 0,
            // with the effect drawn 20 px above the sprite.
            if (this.sprite.getX() < GameController.instance.gameLogic.player.screenX)
                GameController.instance.gameLogic.drawHitEffect(g, this.sprite.getX(), this.sprite.getY() - 20, 1, this.attackType, false);
            else
                GameController.instance.gameLogic.drawHitEffect(g, this.sprite.getX(), this.sprite.getY() - 20, 0, this.attackType, false);
        }
    }
}
