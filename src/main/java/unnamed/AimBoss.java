package unnamed;

import J2ME.Entity;

import javax.microedition.lcdui.Graphics;

public final class AimBoss extends Entity {
    private boolean visible;
    private int mode;
    public Sprite sprite;

    public AimBoss() {
        this.health = 300;
        this.maxHealth = 300;
        this.timer = 0;
    }

    /**
     * A true visible is latched and also sets gameLogic.ended. A false one never clears an earlier
     * true. The mode is always stored.
     */
    public final void activate(boolean visible, int mode) {
        if (visible) {
            this.visible = visible;
            Game.core.gameLogic.ended = true;
        }
        this.mode = mode;
    }

    @Override
    public final void idle() {

    }

    @Override
    public final void paint(Graphics g) {
        if (this.phase != 0) return;

        if (this.health > 0 && this.mainSprite.getX() > -40 && this.mainSprite.getX() < 216) {
            g.drawImage(Game.core.gameLogic.coinPos[13], mainSprite.getX(), mainSprite.getY() - 75, 33);
            g.setColor(255, 240, 0);
            // Multiplying before dividing keeps small ratios from flooring to zero. For example,
            // 150 of 300 health gives 150 * 49 / 300 = 24 px.
            g.fillRect(mainSprite.getX() - 24, mainSprite.getY() - 75 - 7, health * 49 / maxHealth, 3);
            GameCore.drawBar(g, mainSprite.getX() + 7, mainSprite.getY() - 75 - 19, maxHealth);
            GameCore.drawNumber(g, mainSprite.getX() - 2, mainSprite.getY() - 75 - 19, health);
            g.drawImage(GameCore.hudImages[10], mainSprite.getX() - 1, mainSprite.getY() - 75 - 19, 20);
        }
        this.mainSprite.paint(g);

        if (this.health <= 0) {
            this.sprite.drawAt(g, this.mainSprite.getX(), this.mainSprite.getY());
            this.sprite.nextFrame();

            this.timer++;
            // After 60 paints at zero health, phase becomes 1 and paint returns at the top. The
            // exp and 1500 score are therefore granted once.
            if (this.timer >= 60) {
                this.phase = 1;
                Game.core.stageScreen.isSaving = true;
                Game.core.stageScreen.gainedExp = 1500;
                Game.core.gameLogic.player.score += 1500;
            }
        }

        if (!Game.core.gameLogic.bossDefeated || Game.core.gameLogic.progress != 21) this.mainSprite.nextFrame();

        if (this.visible) {
            if (this.mainSprite.getX() < Game.core.gameLogic.player.midX)
                Game.core.gameLogic.drawClipped(g, this.mainSprite.getX(), this.mainSprite.getY() - 20, 1, this.mode, false);
            else
                Game.core.gameLogic.drawClipped(g, this.mainSprite.getX(), this.mainSprite.getY() - 20, 0, this.mode, false);
        }
    }
}
