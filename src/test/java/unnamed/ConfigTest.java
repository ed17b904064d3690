package unnamed;

import static org.junit.Assert.*;

import J2ME.GameHarness;
import static J2ME.GameHarness.get;
import static J2ME.GameHarness.set;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The logic object (Config): the mission's management menu and its panels, the bag grid, skill
 * binding, the story dialogue, the drawing the screens ask of it, and /all.map.
 */
public class ConfigTest {

    /** A new game as the main menu starts it, past the tips screen, at a story step after the tutorial. */
    static GameController enterMission() throws Exception {
        GameController game = GameHarness.reset();
        game.gameLogic.player.setAction(13);
        game.gameLogic.active = false;
        game.switchScreen(9);
        BattleScene scene = game.stageScreen;
        scene.phase = 2;
        for (int i = 0; i < 100 && ((Integer) get(scene, "loadProgress")).intValue() < 100; i++) {
            GameHarness.frames(1);
        }
        GameHarness.press(-5);
        assertEquals(3, scene.phase);
        set(scene, "wipeActive", Boolean.FALSE);
        set(scene, "wipePhase", new Byte((byte) 0));
        game.gameLogic.dialogIndex = 40;
        game.gameLogic.menuEntry = 0;
        game.gameLogic.pendingMove = -1;
        return game;
    }

    /** Opens the management menu and confirms the entry the keys lead to. */
    static void openPanel(int entry, int[] keys) throws Exception {
        GameHarness.press(-7);
        GameHarness.frames(10);
        for (int i = 0; i < keys.length; i++) {
            GameHarness.press(keys[i]);
            GameHarness.frames(10);
        }
        assertEquals(entry, GameController.instance.gameLogic.menuEntry);
        GameHarness.press(-5);
        GameHarness.frames(5);
    }

    @Test
    public void rightSoftKeyOpensTheManagementMenuWhichStaysOpenAndGivesItsPanels() throws Exception {
        GameController game = enterMission();
        BattleScene scene = game.stageScreen;
        GameHarness.press(-7);
        GameHarness.frames(15);
        assertEquals(1, ((Integer) get(scene, "menuOpen")).intValue());
        assertTrue(game.gameLogic.radialMenuOpen);
        GameHarness.press(-4);
        GameHarness.frames(10);
        GameHarness.press(-5);
        GameHarness.frames(5);
        assertTrue(scene.paused);
        assertEquals(1, ((Integer) get(scene, "menuPage")).intValue());
        // Back closes the task panel to the menu, and entry 0 leaves the menu.
        GameHarness.press(-7);
        GameHarness.frames(8);
        assertFalse(scene.paused);
        GameHarness.press(-3);
        GameHarness.frames(10);
        GameHarness.press(-5);
        GameHarness.frames(10);
        assertFalse(game.gameLogic.radialMenuOpen);
        assertEquals(0, ((Integer) get(scene, "menuOpen")).intValue());
    }

    @Test
    public void bagUsesEquipsAndMovesTheStartingItems() throws Exception {
        GameController game = enterMission();
        Config logic = game.gameLogic;
        Player hero = logic.player;
        // The mission hands out first aid (3, cell 0), a pistol (cell 1), energy (3, cell 8), ammo (2, cell 9).
        assertEquals(4, hero.inventory.size());
        hero.health = 10;
        openPanel(6, new int[] {-1});
        // Item 0, first entry of the item menu: use.
        GameHarness.press(-5);
        GameHarness.press(-5);
        assertEquals(60, hero.health);
        assertEquals("2", hero.counts.elementAt(0));
        // Item 1 (the pistol, rank 2 = weapon 0), second entry: equip.
        GameHarness.press(-4);
        GameHarness.press(-5);
        GameHarness.press(-2);
        GameHarness.press(-5);
        assertEquals(0, hero.weaponIndex);
        assertEquals(hero.weaponTable[0][1], hero.ammo);
        // Fire closes the "equipped" message; item 1 again, third entry: move it from cell 1 two
        // cells right and one row down, to cell 7.
        GameHarness.press(-5);
        GameHarness.press(-5);
        GameHarness.press(-2);
        GameHarness.press(-2);
        GameHarness.press(-5);
        assertTrue(logic.placing);
        assertEquals(0, logic.grid[0][1]);
        GameHarness.press(-4);
        GameHarness.press(-4);
        GameHarness.press(-2);
        GameHarness.press(-5);
        assertFalse(logic.placing);
        assertEquals(4, hero.inventory.size());
        assertEquals(32, ((DataRecord) hero.inventory.elementAt(3)).id);
        assertEquals("7", hero.cellIndices.elementAt(3));
        assertTrue(logic.grid[1][3] != 0);
        assertEquals(0, hero.stockItems.size());
    }

    @Test
    public void skillsPanelBindsALearnedSkillToTheStarKeyButNotAnUnlearnedOne() throws Exception {
        GameController game = enterMission();
        Config logic = game.gameLogic;
        openPanel(4, new int[] {-2, -2});
        // Row 0 (learned), slot 1 ('*').
        GameHarness.press(-5);
        GameHarness.press(-2);
        GameHarness.press(-5);
        assertEquals(10, logic.skillHotkeys[1]);
        // Row 2 is not learned: fire does not open slot selection.
        GameHarness.press(-2);
        GameHarness.press(-2);
        GameHarness.press(-5);
        GameHarness.press(-5);
        assertArrayEquals(new int[] {-1, 10, -1}, logic.skillHotkeys);
    }

    @Test
    public void storyDialogueShowsItsPortraitAndAdvancesOnFire() throws Exception {
        GameController game = GameHarness.reset();
        game.canvas.setScreen(null);
        Config logic = game.gameLogic;
        logic.dialogOpen = true;
        Graphics g = Image.createImage(176, 208).getGraphics();
        for (int i = 0; i < 20; i++) {
            logic.paintDialog(g);
        }
        // Line 0 is spoken by portrait 1 and carries colour tags.
        assertNotNull(logic.portraitImages[1]);
        logic.onKeyPressed(-5);
        for (int i = 0; i < 20 && logic.dialogIndex == 0; i++) {
            logic.paintDialog(g);
            logic.onKeyPressed(-5);
        }
        assertEquals(1, logic.dialogIndex);
    }

    @Test
    public void panelsBarsTipsMenuBackgroundAndDamageNumbersDraw() throws Exception {
        GameController game = GameHarness.reset();
        game.canvas.setScreen(null);
        Config logic = game.gameLogic;
        Graphics g = Image.createImage(176, 208).getGraphics();
        logic.player.weaponIndex = 4;
        logic.player.berserkTimer = 100;
        logic.skillHotkeys[0] = 10;
        logic.addDamageNumber(80, 150, 123, 0);
        logic.addDamageNumber(80, 150, 45, 1);
        for (int i = 0; i < 3; i++) {
            logic.drawBackground(g);
            logic.drawPanel(g, true, -1, 6, 3);
            logic.drawRadialMenu(g);
            logic.paintTaskDetail(g, 1, "0", 0, false, 40, 0, 0, -1, 3);
            logic.drawCharacterPanel(g, 0, false);
            logic.drawSkillPanel(g, 0, false);
            logic.drawBag(g, 1, false);
            logic.drawStatusBars(g);
            logic.drawShortcutSlots(g);
            logic.drawTipScreen(g, 50);
            logic.drawTipScreen(g, 100);
            logic.drawDamageNumbers(g, 0, 0);
        }
    }

    @Test
    public void bagGridPlacesShapesOnlyOnFreeCellsAndGrowsTo5x5And6x6() throws Exception {
        GameController game = GameHarness.reset();
        Config logic = game.gameLogic;
        Player hero = logic.player;
        DataRecord block = new DataRecord();
        block.shape = "2,2,1,1,0,1";
        hero.addItem(block, 1);
        logic.stockIndex = 0;
        assertTrue(logic.placeItem(2, 1));
        assertTrue(logic.grid[0][2] != 0 && logic.grid[0][3] != 0 && logic.grid[1][3] != 0);
        assertEquals(0, logic.grid[1][2]);
        hero.addItem(block, 1);
        logic.stockIndex = 0;
        // Overlapping the first piece, and hanging off the right edge, both fail.
        assertFalse(logic.placeItem(3, 1));
        assertFalse(logic.placeItem(7, 1));
        // The empty corner of the first piece takes another piece's empty corner.
        assertTrue(logic.placeItem(5, 1));
        logic.upgradeGrid(false);
        assertEquals(5, logic.grid.length);
        assertTrue(logic.grid[1][3] != 0);
        // Cell 5 (row 1 of 4) is cell 6 on the 5-wide grid.
        assertEquals("6", hero.cellIndices.elementAt(1));
        logic.upgradeGrid(false);
        logic.upgradeGrid(false);
        assertEquals(6, logic.grid.length);
        assertEquals(3, hero.layoutIndex);
    }

    @Test
    public void allMapGivesTheItemRecordsAndTheTaskTable() throws Exception {
        GameController game = GameHarness.reset();
        game.gameLogic.loadMap();
        DataRecord aid = (DataRecord) game.gameLogic.itemTable.get(new Integer(1));
        assertEquals(0, aid.kind);
        assertEquals("1,1,1", aid.shape);
        assertEquals(2, ((DataRecord) game.gameLogic.itemTable.get(new Integer(32))).rank);
        Action task = (Action) game.gameLogic.taskTable.get(new Integer(23));
        assertEquals(23, task.id);
        assertEquals("0,100", task.reward);
        assertEquals(24, game.gameLogic.taskTable.size());
    }
}
