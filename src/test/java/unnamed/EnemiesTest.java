/*
 * Each test enters a mission scene directly: enter() resets the game, gives the hero one story
 * task, opens screen 9 and detaches the canvas, so the test itself calls update and render on an
 * off-screen 176x208 Graphics kept in the static G. The KINDS table maps each enemy field of
 * BattleScene to the map mode, story stage, task id and chapter whose map spawns it, and the first
 * test walks it checking spawn, movement, hits, damage numbers and death. The other tests use
 * clone soldiers, war machines, missiles, the final boss and a bare Enemy to check hit effects,
 * hit boxes, facing, damage drain, walking and kill counting.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import J2ME.Entity;
import J2ME.GameHarness;
import static J2ME.GameHarness.get;
import static J2ME.GameHarness.set;

/** The ten enemy kinds as the mission scene spawns them from a map's object layer and runs them. */
public class EnemiesTest {
    /**
     * Made anew by each enter(); frames() draws on it, so enter() must come first.
     */
    private static Graphics G;

    /** Enters chapter mode + 1 at story stage with task id (its chapter = chapter) as MapScreen does, loads the map and starts. */
    static BattleScene enter(int mode, int stage, int task, int chapter) throws Exception {
        GameController g = GameHarness.reset();
        g.gameLogic.dialogIndex = stage;
        Action t = new Action();
        t.id = task;
        t.chapter = chapter;
        // actions and actionStates are cleared and refilled together, so the one task and its
        // state "1" stay at the same index.
        g.gameLogic.player.actions.removeAllElements();
        g.gameLogic.player.actionStates.removeAllElements();
        g.gameLogic.player.actions.addElement(t);
        g.gameLogic.player.actionStates.addElement("1");
        g.stageScreen = null;
        g.switchScreen(9);
        g.canvas.setScreen(null); // the test drives the frames
        // Gives the screen switch 100 ms before stageScreen is read.
        Thread.sleep(100);
        BattleScene s = g.stageScreen;
        G = Image.createImage(176, 208).getGraphics();
        // Phase 2 is loading, and phase 3 the running mission.
        s.phase = 2;
        s.mapIndex = (byte) mode;
        s.sectionIndex = 0;
        for (int i = 0; i < 60; i++) {
            s.render(G); // loading screen: resources, then loadMap
        }
        s.phase = 3;
        return s;
    }

    static void frames(BattleScene s, int n) {
        for (int i = 0; i < n; i++) {
            s.update();
            s.render(G);
        }
    }

    /**
     * Each row is a BattleScene field name, then mode, story stage, task id and chapter; one row
     * can spawn several kinds, as 6, 250, 19, 0 does for clone enemies, mutants and the boss.
     */
    private static final Object[][] KINDS = {
        {"airParticles", 1, 115, 13, 1}, {"bombers", 1, 115, 13, 1}, {"missiles", 2, 150, 15, 0}, {"cloneEnemies", 6, 250, 19, 0},
        {"mutants", 6, 250, 19, 0}, {"bossEnemies", 1, 115, 13, 1}, {"finalBoss", 2, 150, 15, 0}, {"frontTurret", 2, 150, 15, 0},
        {"aimBoss", 5, 235, 18, 0}, {"boss", 6, 250, 19, 0}};

    @Test
    public void everyKindSpawnsFromItsMapActsTakesHitsWithNumbersAndDies() throws Exception {
        for (int k = 0; k < KINDS.length; k++) {
            Object[] c = KINDS[k];
            String kind = (String) c[0];
            BattleScene s = enter(((Integer) c[1]).intValue(), ((Integer) c[2]).intValue(), ((Integer) c[3]).intValue(), ((Integer) c[4]).intValue());
            Object o = get(s, kind);
            assertNotNull(kind + " spawned", o);
            // The field holds either an array of enemies or one enemy; the first element is
            // tested.
            Entity e = (Entity) (o instanceof Entity[] ? ((Entity[]) o)[0] : o);
            // A positive multiple of 32 shows the enemy was put on a map tile.
            assertTrue(kind + " placed on its tile", e.posX > 0 && e.posX % 32 == 0);
            if (s.finalBoss != null) {
                s.finalBoss.active = true; // as the dialogue before each fight ends (Config.onKeyPressed)
                s.finalBoss.state = 1;
                s.finalBoss.phase = 2;
            }
            if (s.frontTurret != null) {
                s.frontTurret.enabled = true;
            }
            if (s.boss != null) {
                // A full-health hit queued and five frames run must leave health unchanged while
                // the boss is asleep; the queue is then emptied and the boss woken.
                s.boss.pendingDamage = s.boss.health;
                frames(s, 5);
                assertEquals("the qigong boss cannot be beaten before line 255 wakes it", s.boss.maxHealth, s.boss.health);
                s.boss.pendingDamage = 0;
                s.boss.active = true;
            }
            set(s, "scrollX", e.posX - 120);
            int x = e.posX, y = e.posY, phase = e.phase;
            frames(s, 40);
            // AimBoss passes without moving, as it may hold still while acting.
            assertTrue(kind + " acts", e.posX != x || e.posY != y || e.phase != phase || e instanceof AimBoss);
            Player hero = GameController.instance.gameLogic.player;
            // The hero stands 25 pixels left of the enemy's sprite, facing 3, the way a
            // right-facing tracker flies, so his attacks reach it.
            hero.screenX = e.sprite.getX() - 25;
            hero.facing = 3;
            hero.health = 1000; // lives through the fight to watch the death
            // nextDamageSlot changes whenever a damage number is added, so comparing it after the
            // attacks shows numbers appeared.
            int numbers = ((Integer) get(GameController.instance.gameLogic, "nextDamageSlot")).intValue();
            int hp = e.health;
            // Eight rounds alternate fire with key code 1000, three frames after each.
            for (int i = 0; i < 8; i++) {
                s.onKey(-5);
                frames(s, 3);
                s.onKey(1000);
                frames(s, 3);
            }
            assertTrue(kind + " takes hits", e.health < hp || e.pendingDamage > 0);
            assertTrue(kind + " shows damage numbers", ((Integer) get(GameController.instance.gameLogic, "nextDamageSlot")).intValue() != numbers);
            // Adding the whole health to the queue makes the next drain lethal; up to 300 frames
            // are then run until the dead flag is set.
            e.pendingDamage += e.health;
            set(s, "scrollX", e.posX - 120);
            for (int i = 0; i < 300 && e.dead == 0; i++) {
                frames(s, 1); // the war machine sinks out of sight first
            }
            // A BossEnemy counts as beaten at phase 3 even before its dead flag is set.
            assertTrue(kind + " dies", e.health <= 0 && (e.dead != 0 || e instanceof BossEnemy && e.phase == 3));
        }
    }

    /** Runs one frame; true when it raised the flag. */
    private static boolean raises(BattleScene s, java.util.function.BooleanSupplier flag) throws Exception {
        // Counts only a rise: false before the frame and true after, so an effect still running
        // from an earlier blow is not counted again.
        boolean before = flag.getAsBoolean();
        frames(s, 1);
        return !before && flag.getAsBoolean();
    }

    @Test
    public void anEnemysBlowFlashesOnTheHeroAndAMeleeHitSparksOnTheEnemy() throws Exception {
        BattleScene s = enter(6, 250, 19, 0);
        MonsterSprite m = ((MonsterSprite[]) get(s, "cloneEnemies"))[0];
        Config logic = GameController.instance.gameLogic;
        set(s, "scrollX", m.posX - 120);
        logic.player.screenX = m.sprite.getX() - 25;
        logic.player.health = 1000;
        int flashes = 0, sparks = 0;
        // Up to 400 frames are run, waiting for two separate blows on the hero.
        for (int i = 0; i < 400 && flashes < 2; i++) {
            if (raises(s, () -> logic.heroHitShown)) flashes++;
        }
        assertEquals("each of two blows starts the hit effect on the hero", 2, flashes);
        frames(s, 1);
        assertTrue("and the second one plays on", logic.heroHitShown);
        for (int i = 0; i < 60 && sparks < 2; i++) {
            // The soldier moves, so the hero is put back beside it and turned toward it before
            // every key.
            logic.player.screenX = m.sprite.getX() - 25;
            logic.player.facing = 3;
            s.onKey(i % 2 == 0 ? -5 : 1000);
            for (int j = 0; j < 3 && sparks < 2; j++) {
                if (raises(s, () -> logic.effectActive)) sparks++;
            }
        }
        assertEquals("each of two melee hits starts the spark on the soldier", 2, sparks);
        frames(s, 1);
        assertTrue("and the second one plays on", logic.effectActive);
    }

    @Test
    public void hitBoxesFacingAndDamageDrainFollowTheRules() throws Exception {
        BattleScene s = enter(6, 250, 19, 0);
        MonsterSprite m = ((MonsterSprite[]) get(s, "cloneEnemies"))[0];
        // Rectangles are given as x, y, width, height; a box at 10,10 touches the first box's
        // corner and counts, while one starting at x 11 lies past its right edge.
        assertTrue("touching edges overlap", m.overlapsRect(0, 0, 10, 10, 10, 10, 5, 5));
        assertFalse(m.overlapsRect(0, 0, 10, 10, 11, 0, 5, 5));
        GameController.instance.gameLogic.player.facing = 2;
        // With the hero facing 2, a hit turns the soldier to 3.
        m.onHit(0, 0, false, 0);
        assertEquals("a hit turns it to face the hero", 3, m.facing);
        m.health = 100;
        m.pendingDamage = 45;
        // One tick drains at most 20: health 100 becomes 80 and the queue 45 becomes 25.
        m.update(0, true);
        assertEquals("drains 20 a tick", 80, m.health);
        assertEquals(25, m.pendingDamage);
        m.pendingDamage = 500;
        // 500 queued exceeds the 80 left, so health goes straight to 0 and phase 4 starts.
        m.update(0, true);
        assertEquals("lethal damage empties hp at once", 0, m.health);
        assertEquals("and starts dying", 4, m.phase);
    }

    @Test
    public void walkersGoBothWaysAndStopOnTheirMark() throws Exception {
        BattleScene s = enter(1, 115, 13, 1);
        BossEnemy b = ((BossEnemy[]) get(s, "bossEnemies"))[0];
        assertFalse("a war machine already on its mark has arrived", b.moveTo(b.posX, 2));
        if (b.facing != 3) {
            b.setFacing(2); // facing right
        }
        // The mark lies 40 pixels left; the empty loop keeps calling moveTo, at most ten times,
        // while it reports it is still walking.
        int mark = b.posX - 40;
        b.moveTo(mark, 2);
        assertEquals("walking left it turns left", 2, b.facing);
        for (int i = 0; i < 10 && b.moveTo(mark, 2); i++) {
        }
        assertEquals(mark, b.posX);
        assertEquals("and ends facing as told", 2, b.facing);
        s = enter(2, 150, 15, 0);
        ChaseLevel c = ((ChaseLevel[]) get(s, "missiles"))[0];
        set(c, "state", 0);
        c.timer = 0;
        c.facing = 3;
        int x = c.posX;
        // With state 0, timer 0 and facing 3, one update moves the missile 2 pixels right.
        c.update(x - 88, 0, true);
        assertEquals("a tracker turned right flies right", x + 2, c.posX);
    }

    @Test
    public void aKillIsCountedAndABossRetiredWhateverStageOfBeingHitItCameIn() throws Exception {
        BattleScene s = enter(2, 150, 15, 0);
        FinalBoss f = s.finalBoss;
        f.active = true;
        // A full-health queue and one update bring the boss down before the hero's hit arrives.
        f.pendingDamage = f.health;
        f.update(0, false);
        GameController.instance.gameLogic.player.facing = f.facing; // the hero turns about
        f.onHit(0, 0, false, 0);
        // 81 further updates give the fallen boss time to be retired.
        for (int i = 0; i < 81; i++) {
            f.update(0, false);
        }
        assertEquals("the fallen boss is retired", 1, f.dead);
        Enemy e = new Enemy(); // the 240x320 soldier, hurt while guarding and then killed
        e.state = 5;
        e.phase = 5;
        e.timer = 2;
        e.health = 10;
        e.pendingDamage = 50;
        // The static counters start at one enemy and no kills, so the count after the update can
        // only come from this soldier.
        GameCanvas.enemyTotal = 1;
        GameCanvas.killCount = 0;
        // A PlayerStats object is present only for this update and idle, then cleared again so
        // other tests see null.
        GameController.instance.playerStats = new PlayerStats();
        e.update(0, false);
        e.idle();
        GameController.instance.playerStats = null;
        assertEquals("its kill counts", 1, GameCanvas.killCount);
    }
}
