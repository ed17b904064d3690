/*
 * Each test drives the screens around the game through GameHarness: it starts at the sound prompt
 * (screen 1), jumps to other screens by number (2 title, 3 menu, 4 help, 5 credits, 6 settings, 7
 * HQ, 11 exit), presses key codes and reads private fields by reflection. The sound choice and the
 * save live in the record store "WJSF", records 1 and 2, and MusicPlayer.volume is static, so
 * tests set what they depend on first and put record 2 back afterwards.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

import J2ME.GameHarness;
import static J2ME.GameHarness.get;
import static J2ME.GameHarness.set;

/** The screens around the game: sound prompt, title, menu, settings, help, credits and exit. */
public class CoreScreensTest {
    private GameController game;

    /** Each test starts at the sound prompt, which loads the later screens' images on its third paint. */
    @Before
    public void start() throws Exception {
        game = GameHarness.reset();
        game.switchScreen(1);
        // The 100-frame cap ends the wait if the prompt never reaches its third paint, instead of
        // looping forever.
        for (int i = 0; i < 100 && (Integer) get(GameHarness.screen(), "frameCount") < 3; i++) {
            GameHarness.frames(1);
        }
    }

    /**
     * Record 1 holds the sound choice as text, "1" for on and "0" for off, as the sound prompt
     * test checks.
     */
    private static String record(int id) throws Exception {
        // Not closed: the host hands out the program's own open store, and closing it would close that.
        return new String(RecordStore.openRecordStore("WJSF", false).getRecord(id));
    }

    /** Opens the main menu afresh, as the title screen does. */
    private MenuScreen menu() throws Exception {
        // Clearing mainMenu makes switchScreen(3) build a new MenuScreen, so its entry count
        // reflects whether record 2 is present right now: five entries without it, six with it.
        game.mainMenu = null;
        game.switchScreen(3);
        return (MenuScreen) GameHarness.waitFor(MenuScreen.class, 1000);
    }

    @Test
    public void soundPromptF1TurnsSoundOnAndF2OffBothSavedAndBothGoToTheTitle() throws Exception {
        // The volume is static and shared by every test, so it is set here; the F2 half later
        // expects it to fall to 0.
        MusicPlayer.volume = 60;
        GameHarness.press(-6);
        assertTrue(game.soundEnabled);
        assertNotNull("the music plays", get(game.musicPlayer, "playerInstance"));
        assertEquals("1", record(1));
        assertEquals("the store reads back the record asked for", "1", new String(game.recordStore.readRecord(1)));
        assertNotNull(GameHarness.waitFor(SplashScreen2.class, 500));

        // The music is stopped and the prompt shown again for three frames, so the F2 press meets
        // a prompt that has painted and loaded again.
        game.musicPlayer.stop();
        game.switchScreen(1);
        GameHarness.frames(3);
        GameHarness.press(-7);
        assertFalse(game.soundEnabled);
        assertEquals(0, MusicPlayer.volume);
        assertEquals("0", record(1));
        assertNotNull(GameHarness.waitFor(SplashScreen2.class, 500));
    }

    @Test
    public void titleGoesToTheMenuOnAnyKeyOnceLoaded() throws Exception {
        game.switchScreen(2);
        Object title = GameHarness.waitFor(SplashScreen2.class, 1000);
        // The title ignores keys until its state reads -1; the loop polls up to 100 frames for it.
        for (int i = 0; i < 100 && (Integer) get(title, "state") != -1; i++) {
            GameHarness.frames(1); // loading ends on the second paint
        }
        GameHarness.press(35);
        assertNotNull(GameHarness.waitFor(MenuScreen.class, 3000));
    }

    @Test
    public void menuCyclesFiveEntriesBothWaysAndFireChooses() throws Exception {
        MenuScreen m = menu();
        assertEquals(5, m.labelImages.length);
        for (int i = 0; i < 5; i++) {
            // Codes -4 and 54 both step right; five steps over five entries go 0 to 1, 2, 3, 4 and
            // back to 0.
            GameHarness.press(i % 2 == 0 ? -4 : 54);
        }
        assertEquals("right wraps from the last entry to the first", 0, m.selectedIndex);
        GameHarness.press(52);
        assertEquals("left wraps from the first entry to the last", 4, m.selectedIndex);
        // From entry 4, left gives 3, the fourth entry, which fire opens as the credits.
        GameHarness.press(-3);
        assertEquals(3, m.selectedIndex);
        GameHarness.press(-5);
        assertNotNull("entry 4 of 5 is the credits", GameHarness.waitFor(CreditsScreen.class, 3000));
    }

    @Test
    public void menuHasSixEntriesWhenASaveExists() throws Exception {
        byte[] save = "x".getBytes();
        // Any bytes in record 2 count as a save for the menu.
        game.recordStore.writeRecord(2, save, 0, save.length);
        try {
            MenuScreen m = menu();
            assertEquals(6, m.labelImages.length);
            // Left from entry 0 wraps to 5, the last of six, and 53 confirms it like fire.
            GameHarness.press(-3);
            assertEquals(5, m.selectedIndex);
            GameHarness.press(53);
            assertNotNull("entry 6 of 6 is exit", GameHarness.waitFor(ExitDialog.class, 3000));
        } finally {
            // Record 2 goes back to "0" so later tests that open the menu see five entries again.
            game.recordStore.writeRecord(2, "0".getBytes(), 0, 1);
        }
    }

    @Test
    public void settingsStepTheLevelBy20MuteOnF1AndGoBackOnF2() throws Exception {
        MusicPlayer.volume = 60;
        game.soundEnabled = true;
        // nextScreen 0 sends back to the main menu; the HQ test sets 1 instead.
        game.nextScreen = 0;
        game.switchScreen(6);
        // Each step is 20: right takes 60 to 80, then 52 and -3 both step down, 80 to 60 to 40.
        GameHarness.press(-4);
        assertEquals(80, MusicPlayer.volume);
        GameHarness.press(52);
        GameHarness.press(-3);
        assertEquals(40, MusicPlayer.volume);
        GameHarness.press(-6);
        assertEquals(0, MusicPlayer.volume);
        assertFalse(game.soundEnabled);
        GameHarness.press(-7);
        assertNotNull(GameHarness.waitFor(MenuScreen.class, 3000));
    }

    @Test
    public void settingsStayWithin0And100AndTheMusicFollowsTheEnds() throws Exception {
        MusicPlayer.volume = 80;
        game.switchScreen(6);
        for (int i = 0; i < 3; i++) {
            // One press reaches 100 from 80; the other two show the cap.
            GameHarness.press(54);
        }
        assertEquals(100, MusicPlayer.volume);
        for (int i = 0; i < 6; i++) {
            // Five presses reach 0 from 100; the sixth shows the floor, and reaching 0 also turns
            // sound off.
            GameHarness.press(-3);
        }
        assertEquals(0, MusicPlayer.volume);
        assertFalse(game.soundEnabled);
        assertNull("reaching 0 stops the music", get(game.musicPlayer, "playerInstance"));
        GameHarness.press(-4);
        assertEquals(20, MusicPlayer.volume);
        assertTrue(game.soundEnabled);
        assertNotNull("leaving 0 plays the music again", get(game.musicPlayer, "playerInstance"));
    }

    @Test
    public void helpPagesBothWaysWithWrapAndF2ReturnsToTheMenu() throws Exception {
        // A null helpScreen forces a new help screen on its first page; pages are told apart by
        // the text in gameLogic.message.
        game.helpScreen = null;
        game.nextScreen = 0;
        game.switchScreen(4);
        GameHarness.frames(15);
        String first = game.gameLogic.message;
        GameHarness.press(-4);
        String second = game.gameLogic.message;
        assertNotEquals(first, second);
        GameHarness.press(52);
        assertEquals(first, game.gameLogic.message);
        GameHarness.press(50);
        // Up from the first page must land on a page other than the second, the last one.
        assertNotEquals("up from the first page wraps to the last", second, game.gameLogic.message);
        // Down from the last page wraps to the first.
        GameHarness.press(56);
        assertEquals(first, game.gameLogic.message);
        GameHarness.press(-7);
        assertNotNull(GameHarness.waitFor(MenuScreen.class, 3000));
    }

    @Test
    public void helpOpenedFromTheHqReturnsToTheHq() throws Exception {
        game.switchScreen(7);
        GamePlayScreen hq = game.gameScreen;
        // nextScreen 1 makes back return to the same HQ screen object, and leaving help sets
        // nextScreen back to 0.
        game.nextScreen = 1;
        game.switchScreen(4);
        GameHarness.frames(8);
        GameHarness.press(-7);
        assertSame(hq, GameHarness.waitFor(GamePlayScreen.class, 3000));
        assertEquals(0, game.nextScreen);
    }

    @Test
    public void creditsScrollWithinTheTextAndF2ReturnsToTheMenu() throws Exception {
        menu();
        game.creditsScreen = null;
        game.switchScreen(5);
        CreditsScreen c = game.creditsScreen;
        // last is the highest scroll offset: the line count minus the lines that fit on screen.
        int last = (Integer) get(c, "lineCount") - (Integer) get(c, "visibleLines");
        assertTrue(last > 0);
        GameHarness.press(50);
        assertEquals(0, get(c, "scrollOffset"));
        // One press more than needed, alternating -2 and 56, shows the offset stops at last.
        for (int i = 0; i <= last; i++) {
            GameHarness.press(i % 2 == 0 ? -2 : 56);
        }
        assertEquals("scrolling stops at the last line", last, get(c, "scrollOffset"));
        GameHarness.press(-1);
        assertEquals(last - 1, get(c, "scrollOffset"));
        GameHarness.press(-7);
        assertNotNull(GameHarness.waitFor(MenuScreen.class, 3000));
    }

    @Test
    public void exitF1QuitsTheMidletAndF2ReturnsToTheMenu() throws Exception {
        menu();
        game.switchScreen(11);
        // The host is asked to destroy the MIDlet; the shared emulator is put back afterwards.
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletContext context = MIDletBridge.getMIDletContext(game.midlet);
        final boolean[] quit = new boolean[1];
        // The proxy swallows notifyDestroyed and destroyMIDletContext and forwards every other
        // call to the real host, so the shared emulator survives the quit while quit[0] records
        // that it was asked for.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, (p, method, args) -> {
                    String name = method.getName();
                    quit[0] |= name.equals("notifyDestroyed");
                    return name.equals("notifyDestroyed") || name.equals("destroyMIDletContext") ? null : method.invoke(host, args);
                }));
        try {
            GameHarness.press(-6);
        } finally {
            // Restoring the host and re-registering the MIDlet context lets the F2 press and later
            // tests run on the same emulator.
            MIDletBridge.setMicroEmulator(host);
            MIDletBridge.registerMIDletContext(context);
        }
        assertTrue(quit[0]);
        GameHarness.press(-7);
        assertNotNull(GameHarness.waitFor(MenuScreen.class, 1000));
    }
}
