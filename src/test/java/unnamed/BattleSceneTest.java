/*
 * Drives the mission scene through the real canvas keys, setting up and reading its private fields
 * by reflection. Most tests go through play, which resets the game, jumps the scene straight to
 * its loading phase, waits for loading to reach 100, confirms, and waits out the opening wipe. The
 * static g holds the controller from the latest reset, so the helpers work only after one has run.
 * Checks poll fields every 20 ms against a deadline, as the scene keeps running while the test
 * sleeps.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import J2ME.GameHarness;
import static J2ME.GameHarness.get;
import static J2ME.GameHarness.set;

/** The mission scene (screen 9) as GameController builds it, driven through the canvas. */
public class BattleSceneTest {
    private static GameController g;

    private static int num(String name) throws Exception {
        Object v = get(g.stageScreen, name);
        // A Boolean field reads as 1 or 0 and any Number as its intValue, so waitUntil can wait on
        // flags and counters alike.
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    private static Player hero() throws Exception {
        return (Player) get(g.stageScreen, "player");
    }

    private static boolean waitUntil(String name, int value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (num(name) != value && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The field is read again after the loop, so a value that arrives right at the deadline
        // still counts as reached.
        return num(name) == value;
    }

    /** Puts the hero at world column col on the floor row, the view as far right as it goes there. */
    private static void standAt(int col) throws Exception {
        // Example: column 27 gives world x 872 and, on a map wide enough, scroll 784 with the hero
        // 88 px from the left; column 1 gives x 40, the scroll clamps to 0, and the hero stands at
        // screen x 40.
        int x = (col << 5) + 8, scroll = Math.max(0, Math.min(x - 88, Config.mapWidth - 176));
        set(g.stageScreen, "scrollX", scroll);
        hero().screenX = x - scroll;
    }

    /** Walks with the key held until the named field reaches value (or 3 s pass); true if it did. */
    private static boolean walk(int key, String name, int value) throws Exception {
        GameHarness.down(key);
        boolean reached = waitUntil(name, value, 3000);
        // The key is let go only after the wait, so the hero keeps moving for up to 3 s.
        GameHarness.up();
        return reached;
    }

    /** One arrow key in the bomb game: the block slides until it stops. */
    private static void slide(int key) throws Exception {
        GameHarness.press(key);
        // A slide that never stops costs only the 2 s timeout here, not a failure.
        waitUntil("sliding", 0, 2000);
    }

    /** Waits until the hero stands idle (no action running, body in its still pose). */
    private static void idle() throws Exception {
        long end = System.currentTimeMillis() + 3000;
        // Gives up after 3 s without failing; a hero that never settles shows up in the caller's
        // next check.
        while (((Boolean) get(g.stageScreen, "busy") || hero().sprite.getAction() != 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** A fresh hero on mission (chapter mode, story step stage) as MapScreen opens it; play starts after loading. */
    private static void start() throws Exception {
        g = GameHarness.reset();
    }

    private static BattleScene play(int stage, int mode) throws Exception {
        return play(stage, mode, 0, null);
    }

    private static BattleScene play(int stage, int mode, int level, Action task) throws Exception {
        start();
        g.switchScreen(8);
        // The state is reset between screens 8 and 9, so the values written below are the only
        // changes the mission screen starts with.
        g.gameLogic.resetState();
        g.gameLogic.dialogIndex = stage;
        if (task != null) {
            g.gameLogic.player.actions.addElement(task);
            g.gameLogic.player.actionStates.addElement("0");
        }
        g.musicPlayer.stop();
        g.gameLogic.hudVisible = false;
        g.switchScreen(9);
        BattleScene s = g.stageScreen;
        // Phase 2 is loading: this skips the story (phase 0) and the fly-over (phase 1) that the
        // first test walks through.
        s.phase = 2;
        s.mapIndex = (byte) mode;
        s.sectionIndex = (byte) level;
        assertTrue("loading reaches 100", waitUntil("loadProgress", 100, 5000));
        GameHarness.press(-5);
        // press has already slept 100 ms, which must be enough for play, phase 3, to begin.
        assertEquals(3, s.phase);
        assertTrue("the opening wipe ends", waitUntil("wipeWidth", 0, 3000) && !(Boolean) get(s, "wipeActive"));
        return s;
    }

    @Test
    public void newGameStoryFlyOverLoadingThenAKeyStartsPlayWithMusic() throws Exception {
        start();
        g.switchScreen(3);
        g.gameLogic.resetState();
        g.musicPlayer.stop();
        g.gameLogic.active = false;
        g.switchScreen(9);
        BattleScene s = g.stageScreen;
        assertEquals(0, s.phase);
        GameHarness.frames(10);
        // frames(10) is a 400 ms sleep; by then the story text must have moved above 158.
        assertTrue("story text scrolls", num("storyTextY") < 158);
        GameHarness.press(-7);
        assertTrue("F2 skips the story", waitUntil("phase", 1, 3000));
        long end = System.currentTimeMillis() + 5000;
        // dialogOpen lives on gameLogic, not on the scene, so waitUntil cannot be used for it.
        while (!g.gameLogic.dialogOpen && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("the plane arrives and the radio talk starts", g.gameLogic.dialogOpen);
        g.gameLogic.dialogIndex = 5; // the talk's last line
        g.gameLogic.dialogOpen = false;
        assertTrue("the plane flies off into loading", waitUntil("phase", 2, 6000));
        assertTrue(waitUntil("loadProgress", 100, 4000));
        GameHarness.press(-5);
        assertEquals(3, s.phase);
        assertEquals("the tutorial goes on from its step", 5, g.gameLogic.dialogIndex);
        assertNotNull("music", get(g.musicPlayer, "playerInstance"));
    }

    @Test
    public void playWalkJumpComboGunAndSkill() throws Exception {
        BattleScene s = play(187, 3);
        Player p = hero();
        assertTrue("the view scrolls with the walk", walk(-4, "scrollX", 64));
        GameHarness.press(50);
        // Read 100 ms after the jump key, while the hero is still in the air; 432 is the view's
        // value on the floor.
        assertTrue("a jump lifts the view", num("scrollY") < 432);
        assertTrue("and lands", waitUntil("scrollY", 432, 2000) && waitUntil("moveState", 0, 1000));
        idle();
        GameHarness.press(-5);
        assertTrue("fire starts the combo", (Boolean) get(s, "busy") && p.sprite.getAction() >= 17);
        idle();
        p.weaponIndex = 0;
        p.ammo = 5;
        GameHarness.press(48);
        idle();
        assertTrue("the gun spends ammo", p.ammo < 5);
        // The energy check assumes the hero starts at 100 and pays skillCosts[0], the cost of
        // hotkey slot 0.
        g.gameLogic.skillHotkeys[0] = 10;
        GameHarness.press(55);
        assertEquals("skill 7 costs MP", 100 - g.gameLogic.skillCosts[0], p.energy);
    }

    @Test
    public void theFlameGunsFireUntilTheirAmmoRunsOutAndHitWhileTheyFire() throws Exception {
        // The index steps by 2, so only weapons 6 and 8 are run, each on a fresh scene with 3
        // rounds.
        for (int weapon = 6; weapon <= 8; weapon += 2) {
            BattleScene s = EnemiesTest.enter(2, 150, 15, 0);
            Player p = GameController.instance.gameLogic.player;
            p.weaponIndex = weapon;
            p.ammo = 3;
            // Advances one frame at a time, at most 60, until the wipe is over and the hero's
            // action equals the scene's stanceOffset.
            for (int i = 0; i < 60 && ((Boolean) get(s, "wipeActive") || p.sprite.getAction() != ((Number) get(s, "stanceOffset")).intValue()); i++) {
                EnemiesTest.frames(s, 1); // the opening wipe; the hero lands
            }
            s.onKey(48); // held: the gun fires on
            boolean hits = false;
            for (int i = 0; i < 100 && (Boolean) get(s, "busy"); i++) {
                EnemiesTest.frames(s, 1);
                // A hit only counts on a frame with ammo left, so hits from the empty gun cannot
                // make the test pass.
                hits |= p.ammo > 0 && (Boolean) get(s, "hitActive");
            }
            assertEquals("weapon " + weapon + " stops with its ammo spent", 0, p.ammo);
            assertFalse((Boolean) get(s, "busy"));
            assertTrue("its shots hit", hits);
            assertFalse("and the empty gun does not", (Boolean) get(s, "hitActive"));
        }
    }

    @Test
    public void rightSoftKeyOpensTheMenuHelpAndSettingsComeBackMainMenuLeaves() throws Exception {
        BattleScene s = play(187, 3);
        GameHarness.press(-7);
        assertTrue("the management menu is open", g.gameLogic.radialMenuOpen);
        g.gameLogic.menuEntry = 3; // help, as the menu's arrow keys pick it
        GameHarness.press(-5);
        assertNotNull(GameHarness.waitFor(HelpScreen.class, 2000));
        GameHarness.press(-7);
        // assertSame shows the very same scene object comes back, so the mission is resumed, not
        // rebuilt.
        assertSame("help returns to the mission", s, GameHarness.waitFor(BattleScene.class, 3000));
        g.gameLogic.menuEntry = 5; // settings
        GameHarness.press(-5);
        assertNotNull(GameHarness.waitFor(SettingsScreen.class, 2000));
        GameHarness.press(-7);
        assertSame("settings return to the mission", s, GameHarness.waitFor(BattleScene.class, 3000));
        g.gameLogic.menuEntry = 7; // main menu: the first press asks, the second leaves
        GameHarness.press(-5);
        assertTrue(GameHarness.screen() == s);
        GameHarness.press(-5);
        assertNotNull(GameHarness.waitFor(MenuScreen.class, 2000));
    }

    @Test
    public void theEvacuationItemUsedFromTheMissionBagFliesTheHeroBackToTheHq() throws Exception {
        play(187, 3);
        hero().addItem(g.gameLogic.itemTable.get(Integer.valueOf(6)), 1); // kind 5, into the warehouse
        g.gameLogic.stockIndex = 0;
        assertTrue("and into the bag", g.gameLogic.placeItem(15, 1));
        GameHarness.press(-7);
        g.gameLogic.menuEntry = 6; // the bag
        GameHarness.press(-5);
        GameHarness.press(-5); // the item's entries
        GameHarness.press(-5); // use
        GameHarness.press(-5); // the next key calls the plane
        // The 8 s wait covers the plane's flight before GamePlayScreen shows.
        assertNotNull("the plane takes the hero back to the HQ", GameHarness.waitFor(GamePlayScreen.class, 8000));
    }

    /** Takes the hero's health and waits (3 s at most) for the death hint; true once it shows. */
    private static boolean fall(Player p) throws Exception {
        p.health = 0;
        // Only gameLogic.messageShown tells that the death was handled, so the loop polls it for
        // up to 3 s.
        long end = System.currentTimeMillis() + 3000;
        while (!g.gameLogic.messageShown && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return g.gameLogic.messageShown;
    }

    @Test
    public void deathShowsTheHintAndConfirmRetriesFromTheCheckpoint() throws Exception {
        BattleScene s = play(40, 0, 1, null);
        Player p = hero();
        assertTrue("the hero falls and the death hint shows", fall(p) && s.hintIndex == 18);
        GameHarness.press(-5);
        assertTrue("confirm retries", waitUntil("wipeWidth", 16, 3000));
        long end = System.currentTimeMillis() + 3000;
        // Waits for health to come back above 0 before comparing it with maxHp.
        while (p.health <= 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("with full health", p.maxHp, p.health);
        assertEquals("at the sub-level's start", 48, p.screenX);
        g.gameLogic.dialogIndex = 101;
        fall(p);
        GameHarness.press(-5);
        assertNotNull("past line 44 confirm leads back to the HQ", GameHarness.waitFor(GamePlayScreen.class, 3000));
        assertEquals("where the hero recovers", p.maxHp, p.health);
    }

    @Test
    public void exitsLeadToTheNextAndPreviousSubLevelAndOutOfTheChapter() throws Exception {
        BattleScene s = play(43, 0, 0, null);
        standAt(27);
        assertTrue("code 20 leads on", walk(-4, "sectionIndex", 1));
        // num reads both flags as 0 or 1, so the new map counts as loaded once both are false.
        assertTrue("the next map loads", waitUntil("changingSection", 0, 3000) && waitUntil("wipeActive", 0, 3000));
        standAt(1);
        assertTrue("code 21 leads back", walk(-3, "sectionIndex", 0));
        play(182, 3);
        assertTrue("chapter 4 opens its first conversation after the wipe", g.gameLogic.dialogOpen);
        play(187, 3);
        standAt(37);
        // This walk ends when the wipe starts; the MapScreen wait below is the real check.
        walk(-4, "wipeActive", 1);
        assertNotNull("a chapter's exit opens the world map", GameHarness.waitFor(MapScreen.class, 3000));
        play(101, 0, 1, null);
        standAt(37);
        assertFalse("chapter 1's exit stays shut while its enemies are left", walk(-4, "wipeActive", 1));
        // The hero is put back at column 37 because the failed 3 s walk may have moved him.
        g.gameLogic.enemiesKilled = g.gameLogic.enemyTotal;
        standAt(37);
        walk(-4, "wipeActive", 1);
        assertNotNull("chapter 1's exit leads to the HQ", GameHarness.waitFor(GamePlayScreen.class, 3000));
    }

    @Test
    public void bombMiniGameArrowsSlideWallsBlockAndTheGoalDefuses() throws Exception {
        Action task = new Action();
        task.id = 2; // the defusal task
        BattleScene s = play(187, 3, 0, task);
        standAt(27);
        assertTrue(walk(-4, "eventTile", 33));
        GameHarness.press(-5);
        assertTrue("fire on the bomb opens the game", (Boolean) get(s, "dialogOpen"));
        GameHarness.press(-5); // dismisses the rules hint and starts the clock
        // Three frames, 120 ms, let the game start before the first arrow.
        GameHarness.frames(3);
        slide(-2);
        assertEquals("down slides to the wall", 48, num("blockY"));
        slide(-3);
        assertEquals("a wall next to it blocks", 16, num("blockX"));
        // The last three slides must leave the block on the goal, which clears bombPos.
        slide(-4);
        slide(-2);
        slide(-4);
        assertNull("the goal defuses the bomb", get(s, "bombPos"));
    }

    @Test
    public void trainingNodeStartsTheFieldWithAWave() throws Exception {
        BattleScene s = play(187, 12);
        assertEquals(112, num("scrollY"));
        assertEquals("a wave of five", 5, ((Object[]) get(s, "airParticles")).length);
    }

    @Test
    public void comboGoesOnOnlyForATapWithin400msOfTheLastStep() throws Exception {
        play(187, 3);
        GameHarness.press(-5);
        idle();
        GameHarness.press(-5);
        assertEquals("a quick tap continues the combo", 1, num("comboStep"));
        idle();
        // 600 ms is past the 400 ms window in the test's name, so this tap must start the combo
        // over.
        Thread.sleep(600);
        GameHarness.press(-5);
        assertEquals("a late tap starts over", 0, num("comboStep"));
    }

    @Test
    public void meleeHitsShowDamageNumbersAndCriticalsDoubleThem() throws Exception {
        BattleScene s = play(187, 3);
        Player p = hero();
        int[][] numbers = (int[][]) get(g.gameLogic, "damageNumbers");
        // Runs twice: crit 0 expects baseDamage with flag 0 at index 4, crit 100 twice that with
        // flag 1.
        for (int crit = 0; crit <= 100; crit += 100) {
            p.critChance = crit;
            int slot = ((Number) get(g.gameLogic, "nextDamageSlot")).intValue();
            // Clearing index 2 lets the loop tell when a hit writes a new number into this slot.
            numbers[slot][2] = 0;
            long end = System.currentTimeMillis() + 4000;
            while (numbers[slot][2] == 0 && System.currentTimeMillis() < end) {
                Bomber b = ((Bomber[]) get(s, "bombers"))[0];
                // Before each try the hero stands one column left of the first bomber, e.g. posX
                // 320 is column 10, so column 9; health is refilled so he survives the tries.
                standAt((b.posX >> 5) - 1);
                p.health = 100;
                GameHarness.press(-5);
            }
            assertEquals(crit == 0 ? p.baseDamage : 2 * p.baseDamage, numbers[slot][2]);
            assertEquals(crit == 0 ? 0 : 1, numbers[slot][4]);
            idle();
        }
    }

    @Test
    public void aClosedDoorBlocksUntilTheHintedKey5AtItsSwitchOpensIt() throws Exception {
        BattleScene s = play(43, 0, 0, null);
        standAt(7);
        assertTrue("the switch", walk(-4, "eventTile", 26));
        // Not checked: this walk only pushes against the closed door for up to 3 s.
        walk(-4, "eventTile", 99);
        // 10 << 5 is 320, the world x where column 10 starts; the hero's world x is scrollX plus
        // screenX.
        assertTrue("the closed door stops the walk", num("scrollX") + hero().screenX < 10 << 5);
        assertTrue(walk(-3, "eventTile", 26));
        g.gameLogic.hintShown = true; // the tutorial's hint "press 5 to open the door", as its last line sets it
        s.hintIndex = 3;
        // Three frames let the scene take up the hint before key 53 is pressed.
        GameHarness.frames(3);
        GameHarness.press(53);
        assertTrue("the hinted key opens the door", waitUntil("gateLift", 60, 2000));
        GameHarness.frames(2);
        walk(-4, "eventTile", 40);
        // 11 << 5 is 352, so the hero must now be past the start of column 11.
        assertTrue("and the way is free", num("scrollX") + hero().screenX > 11 << 5);
    }

    @Test
    public void aKeyHintShowsItsBoxAndTheSkillLessonEndsWhenAnEnemyIsHurt() throws Exception {
        BattleScene s = play(18, 0, 0, null);
        g.gameLogic.hintShown = true; // "press the right soft key", as line 17 sets it
        s.hintIndex = 0;
        // Three frames give the scene time to build the hint box's lines.
        GameHarness.frames(3);
        assertNotNull("the hint box is drawn", g.gameLogic.messageLines);
        GameHarness.press(-7);
        assertFalse(g.gameLogic.hintShown);
        play(21, 0, 0, null);
        Object[] m = (Object[]) get(g.stageScreen, "airParticles");
        // The enemies come back as MonsterSprite objects; hurting the first by 10 should open the
        // next talk within three frames.
        assertEquals("the lesson's nine enemies", 9, m.length);
        ((MonsterSprite) m[0]).health -= 10;
        GameHarness.frames(3);
        assertTrue("the next talk starts", g.gameLogic.dialogOpen);
    }
}
