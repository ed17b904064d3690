package unnamed;

public final class PlayerStats {
	public int facing = 5;
	public int hp = 100;
	public int maxHp = 100;

	public int mp = 100;
	public int maxMp = 100;

	public int exp = 0;
	public int level = 1;

	public int maxLevel = 52;

	public int expToNext = 500;
	public int attackPower = 2;

	public int critChance = 20;

	public int buffTurns = 0;
	public int powerUpTurns = 0;

	private int shield = 0;
	public Sprite sprite;

	public int screenX = 20;
	public int screenY = 281;
	public int weaponIndex = 8;

	public int ammo = 300;
	public int itemCost = 300;

	public int[][] weaponTable = {
          {2, 15}, {4, 20}, {6, 25},
          {3, 7}, {6, 15}, {9, 20},
          {5, 100}, {10, 200}, {15, 300}
      };

    public int levelUpTick = -1;

	/**
	 * reset overrides several initializers: ammo, itemCost and attackPower (2 becomes 20).
	 */
	public PlayerStats() {
		int[] buffCounts = {0, 0, 0, 0, 0, 0};
		reset();
	}

	public final void reset() {
		this.weaponIndex = 8;
		this.ammo = 100;
		this.itemCost = 100;
		this.attackPower = 20;
		this.buffTurns = 0;
		this.powerUpTurns = 0;
		this.shield = 0;
		this.mp = 100;
		this.maxMp = 100;
		this.level = 1;
		// hp and maxHp start equal to mp and maxMp, both 100.
		this.hp = this.mp;
		this.maxHp = this.maxMp;
		this.exp = 0;
	}

	/**
	 * shield absorbs damage first, and any overflow comes off hp. Example: with 15 stored, a
	 * 20 hit leaves hp 5 lower. hp never goes below 0.
	 */
	public final void takeDamage(int damage) {
		if (this.shield > 0) {
			this.shield -= damage;
			if (this.shield < 0) {
				this.hp += this.shield;
			}
		} else {
			this.hp -= damage;
		}
		if (this.hp < 0) {
			this.hp = 0;
		}
	}
}
