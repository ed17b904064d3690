package unnamed;

import static org.junit.Assert.*;

import J2ME.GameHarness;

import org.junit.Test;

/**
 * The HQ (GamePlayScreen, screens 7 and 10): reaching it, its menu, leaving, the save Continue
 * restores, and the story task handed out there.
 */
public class HqTest {

    /** A fresh game at the given story step, standing in the HQ (reached from world map node 0). */
    private static GameController enterHq(int stage) throws Exception {
        GameController game = GameHarness.reset();
        game.gameLogic.dialogIndex = stage;
        game.switchScreen(8);
        assertNotNull(GameHarness.waitFor(MapScreen.class, 2000));
        GameHarness.press(-5);
        assertNotNull(GameHarness.waitFor(GamePlayScreen.class, 2000));
        return game;
    }

    /** Moves the open HQ menu by the given keys and confirms the entry. */
    private static void menuEntry(int entry, int[] keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            GameHarness.press(keys[i]);
            GameHarness.frames(5);
        }
        assertEquals(entry, GameController.instance.gameLogic.menuEntry);
        GameHarness.press(-5);
    }

    @Test
    public void hqFromNode0OpensHelpAndSettingsFromItsMenuAndLeavesForTheMap() throws Exception {
        GameController game = enterHq(145);
        assertNull(game.stageScreen);
        GameHarness.press(-7);
        GameHarness.frames(10);
        menuEntry(3, new int[] {-2, -4});
        assertNotNull(GameHarness.waitFor(HelpScreen.class, 2000));
        GameHarness.frames(10);
        GameHarness.press(-7);
        assertNotNull(GameHarness.waitFor(GamePlayScreen.class, 3000));
        GameHarness.frames(10);
        // Help and settings come back to the menu still open, on their entry.
        menuEntry(5, new int[] {-2});
        assertNotNull(GameHarness.waitFor(SettingsScreen.class, 2000));
        GameHarness.frames(10);
        GameHarness.press(-7);
        assertNotNull(GameHarness.waitFor(GamePlayScreen.class, 3000));
        GameHarness.frames(10);
        GameHarness.press(-7);
        GameHarness.frames(10);
        GameHarness.press(-6);
        assertNotNull(GameHarness.waitFor(MapScreen.class, 2000));
    }

    /** The 22 stats of record 2, in the order they are written. */
    private static final String[] STATS = {"gold", "level", "health", "energy", "maxHp", "maxEnergy", "critChance",
        "baseDamage", "exp", "luck", "maxExp", "maxLevel", "weaponIndex", "ammo", "maxAmmo", "layoutIndex", "rank",
        "selectedEffect", "bonusValue", "charm", "berserkTimer", "invulnTimer"};

    /** Every field of the layout, as text, so a saved game and a restored one can be compared. */
    private static String layout(Config logic) throws Exception {
        Player p = logic.player;
        StringBuffer s = new StringBuffer().append(logic.dialogIndex).append(logic.enemyTotal).append(java.util.Arrays.toString(logic.taskStates));
        int[][] arrays = {logic.skillLearned, logic.skillHotkeys, logic.skillCosts, logic.shortcutKinds, logic.shortcutIcons};
        for (int i = 0; i < arrays.length; i++) {
            s.append(java.util.Arrays.toString(arrays[i]));
        }
        s.append(java.util.Arrays.deepToString(logic.grid));
        java.util.Vector[] lists = {p.inventory, p.counts, p.cellIndices, p.stockItems, p.stockCounts, p.actions, p.actionStates};
        for (int i = 0; i < lists.length; i++) {
            s.append(lists[i]);
        }
        for (int i = 0; i < STATS.length; i++) {
            s.append(',').append(Player.class.getField(STATS[i]).getInt(p));
        }
        return s.toString();
    }

    @Test
    public void continueRestoresEveryFieldOfTheSaveAndEntersTheHq() throws Exception {
        GameController game = enterHq(145);
        Config logic = game.gameLogic;
        Player p = logic.player;
        logic.dialogIndex = 150;
        logic.enemyTotal = 7;
        logic.skillLearned = new int[] {1, 1, 1, 0, 1};
        logic.skillHotkeys = new int[] {2, -1, 0};
        logic.skillCosts = new int[] {21, 26, 31, 36, 41};
        logic.shortcutKinds = new int[] {0, 1};
        logic.shortcutIcons = new int[] {3, 4};
        logic.grid = new int[5][5];
        logic.grid[4][3] = 9;
        p.inventory.addElement(logic.itemTable.get(Integer.valueOf(1)));
        p.counts.addElement("3");
        p.cellIndices.addElement("6");
        p.addItem(logic.itemTable.get(Integer.valueOf(32)), 2);
        p.actions.addElement(logic.taskTable.get(Integer.valueOf(15)));
        p.actionStates.addElement("2");
        logic.taskStates[15] = 2; // as completeTask() marks it: the task panel reads it as done
        for (int i = 0; i < STATS.length; i++) {
            Player.class.getField(STATS[i]).setInt(p, 1000 + i);
        }
        String saved = layout(logic);
        // Leaving saves; coming back through node 0 and quitting from the menu's entry 7.
        GameHarness.press(-6);
        assertNotNull(GameHarness.waitFor(MapScreen.class, 2000));
        GameHarness.press(-5);
        assertNotNull(GameHarness.waitFor(GamePlayScreen.class, 2000));
        GameHarness.frames(5);
        GameHarness.press(-7);
        GameHarness.frames(10);
        menuEntry(7, new int[] {-2, -2, -2, -4});
        GameHarness.press(-5);
        MenuScreen menu = (MenuScreen) GameHarness.waitFor(MenuScreen.class, 2000);
        assertNotEquals(saved, layout(logic));
        java.lang.reflect.Field labels = MenuScreen.class.getDeclaredField("labelImages");
        labels.setAccessible(true);
        assertEquals(6, ((Object[]) labels.get(menu)).length);
        GameHarness.frames(10);
        GameHarness.press(-5);
        assertNotNull(GameHarness.waitFor(GamePlayScreen.class, 2000));
        assertEquals(saved, layout(logic));
    }

    @Test
    public void aHeroBackWithoutTheStoryTaskBetweenItsLinesIsHandedItAgain() throws Exception {
        GameController game = enterHq(114); // a side task took him into chapter 2's story
        GameHarness.frames(5);
        assertEquals(14, ((Action) game.gameLogic.player.actions.elementAt(0)).id);
    }

    @Test
    public void storyTaskIsTakenWhenItsHqConversationEnds() throws Exception {
        GameController game = enterHq(95);
        Player p = game.gameLogic.player;
        for (int i = 0; i < 60 && p.actions.size() == 0; i++) {
            GameHarness.press(-5);
            GameHarness.frames(3);
        }
        assertEquals(96, game.gameLogic.dialogIndex);
        assertEquals(14, ((Action) p.actions.elementAt(0)).id);
        assertEquals("1", p.actionStates.elementAt(0));
        // On the world map Emily's lines 96-100 show and advance, then node 0 leads back.
        GameHarness.press(-6);
        assertNotNull(GameHarness.waitFor(MapScreen.class, 2000));
        for (int i = 0; i < 60 && game.gameLogic.dialogIndex < 101; i++) {
            GameHarness.press(-5);
            GameHarness.frames(3);
        }
        assertEquals(101, game.gameLogic.dialogIndex);
        GameHarness.frames(10);
        GameHarness.press(-5);
        assertNotNull(GameHarness.waitFor(GamePlayScreen.class, 2000));
        // Chapter 1 done: the next task comes after 139-142, and the finished one is handed in.
        p.completeTask();
        assertEquals("the task panel reads it as done", 2, game.gameLogic.taskStates[14]);
        int gold = p.gold;
        game.gameLogic.dialogIndex = 139;
        for (int i = 0; i < 100 && ((Action) p.actions.elementAt(0)).id == 14; i++) {
            GameHarness.press(-5);
            GameHarness.frames(3);
        }
        assertEquals(1, p.actions.size());
        assertEquals(15, ((Action) p.actions.elementAt(0)).id);
        assertEquals("1", p.actionStates.elementAt(0));
        assertEquals(gold + 100, p.gold);
    }

    @Test
    public void hqBagSwitchesToTheWarehouseOn0AndTakesOutAndMovesTheChosenItem() throws Exception {
        GameController game = enterHq(145);
        Config logic = game.gameLogic;
        Player p = logic.player;
        p.addItem(logic.itemTable.get(Integer.valueOf(32)), 1);
        p.addItem(logic.itemTable.get(Integer.valueOf(3)), 2);
        p.addItem(logic.itemTable.get(Integer.valueOf(1)), 3);
        GameHarness.press(-7);
        GameHarness.frames(10);
        menuEntry(6, new int[] {-1});
        GameHarness.frames(5);
        // Warehouse entry 2 (the pistol) out into the bag's cell 0.
        int[] keys = {48, -2, -2, -5, -5};
        for (int i = 0; i < keys.length; i++) {
            GameHarness.press(keys[i]);
        }
        assertEquals(32, ((DataRecord) p.inventory.elementAt(0)).id);
        assertEquals(2, p.stockItems.size());
        // The warehouse cursor left on entry 1, the bag's move (item menu entry 3) re-places the pistol.
        keys = new int[] {48, 48, -5, -2, -2, -2, -5, -5};
        for (int i = 0; i < keys.length; i++) {
            GameHarness.press(keys[i]);
        }
        assertEquals(32, ((DataRecord) p.inventory.elementAt(0)).id);
        assertEquals(2, p.stockItems.size());
        // Back slides the panel out to the menu.
        GameHarness.press(-7);
        GameHarness.frames(10);
        assertEquals(0, ((Integer) GameHarness.get(GameHarness.screen(), "panel")).intValue());
        assertTrue(logic.radialMenuOpen);
    }

    @Test
    public void hqConversationPromotesTheHeroOnItsPromotionLineAndPutsTheGunInTheBag() throws Exception {
        GameController game = enterHq(127);
        assertEquals(4, game.gameLogic.player.rank);
        for (int i = 0; i < 60 && game.gameLogic.dialogIndex < 132; i++) {
            GameHarness.press(-5);
            GameHarness.frames(3);
        }
        assertEquals(3, game.gameLogic.player.rank);
        assertTrue("line 131: the rapid-fire gun is in the bag", game.gameLogic.player.inventory.contains(game.gameLogic.itemTable.get(Integer.valueOf(33))));
    }

    @Test
    public void okahillsBoardTakesOneTaskAtATimeAndPaysItOnceHandedIn() throws Exception {
        GameController game = enterHq(94); // a new hero, holding no task, before the story's first task
        Config logic = game.gameLogic;
        Player p = logic.player;
        GameHarness.press(-7);
        GameHarness.frames(10);
        menuEntry(1, new int[] {-4});
        GameHarness.frames(5);
        GameHarness.press(48); // the board, on side task 1 / 14
        GameHarness.press(-5);
        assertEquals("taken", 0, ((Action) p.actions.elementAt(0)).id);
        assertEquals(1, logic.taskStates[0]);
        GameHarness.press(-4);
        GameHarness.press(-5);
        assertEquals("one task at a time", 1, p.actions.size());
        p.completeTask(); // the training field's kills
        GameHarness.press(-3);
        GameHarness.press(-5);
        assertEquals("handed in", 0, p.actions.size());
        assertEquals("and takeable again", 0, logic.taskStates[0]);
        assertEquals("its reward is in the warehouse", 6, ((DataRecord) p.stockItems.elementAt(0)).id);
        GameHarness.press(-4);
        GameHarness.press(-5);
        assertEquals("a second side task", 1, ((Action) p.actions.elementAt(0)).id);
    }
}
