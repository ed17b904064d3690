/*
 * JUnit checks on the hero, each starting from a freshly reset game with the map loaded. Items are
 * looked up by id in the logic's item table and move from the warehouse lists (stockItems,
 * stockCounts) into bag cells through Config.placeItem, then back through clearCells and
 * removeItem. Counts and cell indices are kept as strings, so the asserts compare strings.
 */
package unnamed;

import static org.junit.Assert.*;

import J2ME.GameHarness;

import org.junit.Test;

/** The hero (gameLogic.player): damage and death, levelling up, the bag and the warehouse. */
public class PlayerTest {

    /** A new game's hero with /all.map loaded and an empty 4x4 bag. */
    private static Player hero() throws Exception {
        GameController game = GameHarness.reset();
        game.gameLogic.loadMap();
        return game.gameLogic.player;
    }

    /**
     * Reads the table through GameController.instance, so it is only called after hero() has reset
     * the game.
     */
    private static DataRecord item(int id) {
        return (DataRecord) GameController.instance.gameLogic.itemTable.get(new Integer(id));
    }

    @Test
    public void damageTakesHealthDownToZeroAndNoFurther() throws Exception {
        Player p = hero();
        // Health starts at 100, so 30 leaves 70, and the larger hit stops at 0 instead of going
        // negative.
        p.hurt(30);
        assertEquals(70, p.health);
        p.hurt(500);
        assertEquals(0, p.health);
    }

    @Test
    public void levelsUpOnlyWhenTheBarIsFullAndBelowTheCap() throws Exception {
        Player p = hero();
        p.health = 1;
        // One point short of maxExp keeps level 1; exactly maxExp raises the level, empties the
        // bar, sets maxExp to 600 and maxHp to 150, and refills health.
        p.exp = p.maxExp - 1;
        p.tick();
        assertEquals(1, p.level);
        p.exp = p.maxExp;
        p.tick();
        assertEquals(2, p.level);
        assertEquals(0, p.exp);
        assertEquals(600, p.maxExp);
        assertEquals(150, p.maxHp);
        assertEquals(150, p.health);
        assertEquals(0, p.animTick);
        // At maxLevel a full bar no longer raises the level.
        p.level = p.maxLevel;
        p.exp = p.maxExp;
        p.tick();
        assertEquals(p.maxLevel, p.level);
    }

    @Test
    public void itemsComeInThroughTheWarehouseAndGoBackToItFromTheBag() throws Exception {
        Player p = hero();
        Config logic = GameController.instance.gameLogic;
        p.addItem(item(21), 2);
        p.addItem(item(1), 3);
        // The newest entry comes first, where the scene places it from (stockIndex 0).
        assertSame(item(1), p.stockItems.elementAt(0));
        logic.stockIndex = 0;
        // Moving warehouse entry 0 into cell 5 with 3 units leaves one warehouse entry and records
        // the cell as "5".
        assertTrue(logic.placeItem(5, 3));
        assertEquals(1, p.stockItems.size());
        assertEquals("5", p.cellIndices.elementAt(0));
        logic.clearCells(0);
        // The bag entry goes back to the front of the warehouse and keeps its count of 3.
        p.removeItem(0);
        assertEquals(0, p.inventory.size());
        assertSame(item(1), p.stockItems.elementAt(0));
        assertEquals("3", p.stockCounts.elementAt(0));
    }

    @Test
    public void usingAnItemAppliesItsKindAndTheLastUnitLeavesTheBag() throws Exception {
        Player p = hero();
        Config logic = GameController.instance.gameLogic;
        p.addItem(item(1), 2);
        logic.stockIndex = 0;
        logic.placeItem(0, 2);
        p.health = 70;
        // One unit of item 1 adds 30 health (70 to 100) and drops the cell's count from 2 to "1".
        p.useItem(0, true);
        assertEquals(100, p.health);
        assertEquals("1", p.counts.elementAt(0));
        // Using the last unit empties the bag and sets grid cell [0][0] back to 0.
        p.useItem(0, true);
        assertEquals(0, p.inventory.size());
        assertEquals(0, p.stockItems.size());
        assertEquals(0, logic.grid[0][0]);
        // Ammunition refills the equipped weapon.
        p.addItem(item(21), 1);
        logic.placeItem(0, 1);
        p.maxAmmo = 20;
        p.useItem(7, false);
        // Ammunition fills ammo up to maxAmmo.
        assertEquals(20, p.ammo);
    }
}
