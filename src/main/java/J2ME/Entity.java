package J2ME;

import javax.microedition.lcdui.Graphics;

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
}
