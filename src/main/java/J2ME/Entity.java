package J2ME;

import javax.microedition.lcdui.Graphics;

import unnamed.BattleScene;
import unnamed.GameController;
import unnamed.Sprite;

/**
 * Base of every enemy. posX/posY are world coordinates; setCamera places the body sprite on screen
 * and shows animation phase, and calls idle() once that animation has reached its end. dead is 0
 * while the enemy is in play and non-zero once it is removed.
 */
public class Entity {
    public int posX;
    public int posY;
    public int health;
    public int maxHealth;
    public int pendingDamage;
    public int timer;
    public int facing;
    public int phase;
    public int dead;
    public Sprite sprite;
    public int originX;
    /**
     * A shot in flight (FinalBoss's lunge, QigongBoss's qigong blast): shotPhase is -1 while none
     * is out; shotDir 0 travels left, 1 right; shotHit once it has hit the hero.
     */
    protected int shotPhase = -1;
    protected int shotDir;
    protected int shotX;
    protected int shotY;
    protected boolean shotHit;

    /** True when the rectangles (x, y, w, h) and (x2, y2, w2, h2) overlap; touching edges count. */
    public boolean overlapsRect(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
        if (y2 + h2 < y || y2 > y + h) {
            return false;
        }
        if (x2 + w2 < x || x2 > x + w) {
            return false;
        }
        return true;
    }

    public void setCamera(int camX, int camY) {
        this.sprite.setPosition(this.posX - camX, this.posY - camY);
        this.sprite.setAction(this.phase);
        if (this.sprite.finished) {
            idle();
        }
    }

    public void idle() {
    }

    public void paint(Graphics g) {
    }

    /**
     * Paints the shot in flight with s. It hits the hero once (20, unless he is stunned, action
     * 10); every frame without a hit clears BattleScene.heroHit, including the frames after the
     * hit. It travels 10 px per paint and ends once past -40 on the left or at 216 on the right.
     */
    protected void paintShot(Graphics g, Sprite s) {
        if (this.shotPhase < 0) {
            return;
        }
        s.paint(g, this.shotX, this.shotY);
        s.nextFrame();
        if (!this.shotHit && this.overlapsRect(this.shotX - 30, this.shotY - 30, 60, 30,
                GameController.instance.gameLogic.player.sprite.getX() - 20, GameController.instance.gameLogic.player.sprite.getY() - 100, 40, 40)) {
            BattleScene.heroHit = true;
            this.shotHit = true;
            GameController.instance.gameLogic.heroHitShown = true;
            if (GameController.instance.gameLogic.player.sprite.getAction() != 10) GameController.instance.gameLogic.player.hurt(20);
        } else {
            BattleScene.heroHit = false;
        }
        if (this.shotDir == 0) {
            if (this.shotX >= -40) this.shotX -= 10;
            else this.shotPhase = -1;
        } else {
            if (this.shotX < 216) this.shotX += 10;
            else this.shotPhase = -1;
        }
    }
}
