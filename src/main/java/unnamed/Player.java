package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The hero (gameLogic.player). Config.loadSprites creates it and gives it the zhujiao sprite.
 * Lists of counts, cell positions and task states hold decimal strings, parallel to their record
 * lists.
 */
public final class Player {

    public Sprite sprite;
    public int screenX;
    public int screenY;
    public int facing = 3;
    public int tileSize = 32;

    public int health;
    public int maxHp;
    public int energy;
    public int maxEnergy;
    public int exp;
    public int maxExp;
    public int level;
    public int maxLevel;
    public int rank;
    public int gold;
    public int baseDamage;
    public int critChance;

    // {damage, ammo capacity} for weapons 0-8.
    public int[][] weaponTable = {
        {2, 15}, {4, 20}, {6, 25},
        {3, 7}, {6, 15}, {9, 20},
        {5, 100}, {10, 200}, {15, 300}
    };
    public int weaponIndex;
    public int maxAmmo;
    public int ammo;

    // Level-up or effect animation: -1 when none runs, which frees input.
    public int animTick;
    public int upgradeType;
    public int berserkTimer;
    public int invulnTimer;
    public int selectedEffect;
    public int bonusValue;
    public int charm;
    public int luck;
    public int tilt;
    public int vertSpeed;

    public int layoutIndex;
    public Vector inventory = new Vector();
    public Vector counts = new Vector();
    public Vector cellIndices = new Vector();
    public Vector stockItems = new Vector();
    public Vector stockCounts = new Vector();
    public Vector actions = new Vector();
    public Vector actionStates = new Vector();

    public Player() {
        reset();
    }

    /** Starting state of a new game; the seven lists are emptied. */
    public final void reset() {
        this.gold = 500;
        this.level = 1;
        this.maxLevel = 52;
        this.rank = 4;
        this.maxHp = 100;
        this.health = this.maxHp;
        this.maxEnergy = 100;
        this.energy = this.maxEnergy;
        this.exp = 0;
        this.maxExp = 500;
        this.baseDamage = 20;
        this.critChance = 20;
        // The hero starts armed: stage 21 fills the 20 rounds of weapon 1 and stage 22 accepts only key 0.
        this.weaponIndex = 1;
        this.maxAmmo = this.weaponTable[1][1];
        this.ammo = 0;
        this.animTick = -1;
        this.berserkTimer = 0;
        this.invulnTimer = 0;
        this.selectedEffect = -1;
        this.layoutIndex = 1;
        this.inventory.removeAllElements();
        this.counts.removeAllElements();
        this.cellIndices.removeAllElements();
        this.stockItems.removeAllElements();
        this.stockCounts.removeAllElements();
        this.actions.removeAllElements();
        this.actionStates.removeAllElements();
    }

    public final void setAction(int action) {
        this.sprite.setAction(action);
    }

    public final void draw(Graphics g, int x, int y) {
        this.sprite.paint(g, x, y);
    }

    /** Levels up once the bar is full: stats grow, HP and MP refill and the animation starts. */
    public final void tick() {
        if (this.level < this.maxLevel && this.exp >= this.maxExp) {
            this.exp = 0;
            ++this.level;
            this.maxExp += 100;
            this.maxHp += 50;
            this.maxEnergy += 50;
            this.baseDamage += 5;
            this.critChance += 2;
            this.health = this.maxHp;
            this.energy = this.maxEnergy;
            this.upgradeType = 15;
            this.animTick = 0;
        }
    }

    public final void hurt(int damage) {
        this.health -= damage;
        if (this.health < 0) {
            this.health = 0;
        }
    }

    /** Marks the first task done, for its reward and for the task panel (values: 2 达成). */
    public final void completeTask() {
        if (this.actionStates.size() > 0) {
            this.actionStates.setElementAt("2", 0);
            GameController.instance.gameLogic.taskStates[((Action) this.actions.elementAt(0)).id] = 2;
        }
    }

    /** Puts qty of the record first in the warehouse, where callers pick it with posY = 0. */
    public final void addItem(Object record, int qty) {
        this.stockItems.insertElementAt(record, 0);
        this.stockCounts.insertElementAt("" + qty, 0);
    }

    /** Takes bag entry index out of the bag and back into the warehouse (put, and the first step of move). */
    public final void removeItem(int index) {
        this.addItem(this.inventory.elementAt(index), Integer.parseInt("" + this.counts.elementAt(index)));
        this.inventory.removeElementAt(index);
        this.counts.removeElementAt(index);
        this.cellIndices.removeElementAt(index);
    }

    /**
     * Uses the first bag item of this kind. Kinds 0 and 1 restore 50 HP or MP, the ammunition kinds
     * 7-9 and 19-21 refill the weapon, 24 (berserk) raises attack by a quarter for 200 ticks, 25
     * (strengthen) keeps the hero from being stunned for 200 ticks. The last unit leaves the bag.
     */
    public final void useItem(int kind, boolean consume) {
        for (int i = 0; i < this.inventory.size(); i++) {
            if (((DataRecord) this.inventory.elementAt(i)).kind != kind) {
                continue;
            }
            switch (kind) {
                case 0:
                    this.health = Math.min(this.health + 50, this.maxHp);
                    break;
                case 1:
                    this.energy = Math.min(this.energy + 50, this.maxEnergy);
                    break;
                case 7:
                case 8:
                case 9:
                case 19:
                case 20:
                case 21:
                    this.ammo = this.maxAmmo;
                    break;
                case 24:
                    this.baseDamage = this.baseDamage * 125 / 100;
                    this.berserkTimer = 200;
                    this.upgradeType = 24;
                    this.animTick = 0;
                    break;
                case 25:
                    this.invulnTimer = 200;
                    this.upgradeType = 25;
                    this.animTick = 0;
                    break;
            }
            if (consume) {
                int left = Integer.parseInt("" + this.counts.elementAt(i)) - 1;
                if (left > 0) {
                    this.counts.setElementAt("" + left, i);
                } else {
                    GameController.instance.gameLogic.clearCells(i);
                    this.inventory.removeElementAt(i);
                    this.counts.removeElementAt(i);
                    this.cellIndices.removeElementAt(i);
                }
            }
            return;
        }
    }
}
