/*
 * Owns the MIDlet's canvas, display, music player, record store and shared Config, and switches
 * between screens by numeric id. The constructor starts the canvas thread, shows the logo screen,
 * publishes itself in the static instance that screens use to reach it, and makes sure the "WJSF"
 * store exists with two records. switchScreen creates or reuses the requested screen, drops
 * references to screens it no longer needs and hands the result to the canvas. The sound setting
 * is stored as "0" or "1" text.
 */
package unnamed;

import J2ME.MainCanvas;
import J2ME.MyMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameController {

    /**
     * Assigned at the end of the constructor; screens call back through it.
     */
    public static GameController instance = null;
    private LogoScreen logoScreen;
    private SplashScreen soundScreen;
    private SplashScreen2 titleScreen;
    MenuScreen mainMenu;
    private SettingsScreen settingsScreen;
    HelpScreen helpScreen;
    CreditsScreen creditsScreen;
    public GamePlayScreen gameScreen;
    private MapScreen mapScreen;
    public BattleScene stageScreen;
    private ExitDialog exitScreen;
    public MainCanvas canvas;
    private Display display;
    public MyMIDlet midlet;
    public boolean soundEnabled;
    public MusicPlayer musicPlayer;
    public RecordStorage recordStore;
    public Config gameLogic;
    /**
     * Read by SettingsScreen when it closes: 1 leads to screen 7 and other positive values to
     * screen 9, after which it is reset to 0.
     */
    public int nextScreen;
    public PlayerStats playerStats;
    public GameCanvas gameCanvas;
    public javax.microedition.lcdui.Image[] shotImages;

    public GameController(MyMIDlet midlet) {
        this.midlet = midlet;
        this.musicPlayer = MusicPlayer.getInstance();
        if (display == null) {
            this.display = midlet.m_display;
        }
        if (canvas == null) {
            this.canvas = new MainCanvas();
            display.setCurrent(canvas);
            new Thread(canvas).start();
        }
        this.gameLogic = new Config();
        this.gameLogic.loadCommandImages();
        // instance is still null while screen 0 is built here; it is assigned on the next line.
        switchScreen(0);
        instance = this;
        // A new store gets two records holding "0", which RecordStore numbers 1 and 2.
        if (!recordStoreExists("WJSF")) {
            try {
                RecordStore.deleteRecordStore("WJSF");
            } catch (RecordStoreException rse) {
            }
            this.recordStore = new RecordStorage("WJSF");
            byte[] record1 = "0".getBytes();
            recordStore.addRecord(record1, 0, record1.length);
            byte[] record2 = "0".getBytes();
            recordStore.addRecord(record2, 0, record2.length);
        } else {
            this.recordStore = new RecordStorage("WJSF");
        }
    }

    /**
     * Unknown ids change nothing. Ids 3, 4, 5, 7, 9 and 10 reuse an existing screen object when
     * one is kept, while the others always build a new one; fields for screens being left are set
     * to null so they can be collected.
     */
    public final void switchScreen(int screenId) {
        switch (screenId) {
            case 0:
                // Screen 0 resets the shared Config and loads the map before the logo appears.
                gameLogic.resetState();
                gameLogic.loadMap();
                logoScreen = new LogoScreen();
                canvas.setScreen(logoScreen);
                return;

            case 1:
                soundScreen = new SplashScreen();
                canvas.setScreen(soundScreen);
                return;

            case 2:
                logoScreen = null;
                soundScreen = null;
                titleScreen = new SplashScreen2();
                canvas.setScreen(titleScreen);
                return;

            case 3:
                titleScreen = null;
                gameScreen = null;
                settingsScreen = null;
                gameScreen = null;
                mapScreen = null;
                stageScreen = null;
                // A MenuScreen already built by the title screen is reused here.
                if (mainMenu == null) {
                    mainMenu = new MenuScreen();
                }
                canvas.setScreen(mainMenu);
                return;

            case 4:
                if (helpScreen == null) {
                    helpScreen = new HelpScreen();
                }
                canvas.setScreen(helpScreen);
                return;

            case 5:
                if (creditsScreen == null) {
                    creditsScreen = new CreditsScreen();
                }
                canvas.setScreen(creditsScreen);
                return;

            case 6:
                settingsScreen = new SettingsScreen();
                canvas.setScreen(settingsScreen);
                return;

            case 7:
            case 10:
                settingsScreen = null;
                helpScreen = null;
                creditsScreen = null;
                stageScreen = null;
                helpScreen = null;
                settingsScreen = null;
                mainMenu = null;
                // The menu and its background images are dropped before play. An existing game
                // screen object is reused rather than rebuilt.
                instance.gameLogic.backImages = null;
                if (gameScreen == null) {
                    if (screenId == 10) {
                        gameScreen = new GamePlayScreen(true);
                    } else {
                        gameScreen = new GamePlayScreen(false);
                    }
                }
                canvas.setScreen(gameScreen);
                return;

            case 8:
                settingsScreen = null;
                helpScreen = null;
                creditsScreen = null;
                gameScreen = null;
                stageScreen = null;
                mapScreen = new MapScreen();
                canvas.setScreen(mapScreen);
                return;

            case 9:
                settingsScreen = null;
                helpScreen = null;
                creditsScreen = null;
                gameScreen = null;
                mapScreen = null;
                helpScreen = null;
                settingsScreen = null;
                mainMenu = null;
                instance.gameLogic.backImages = null;
                if (stageScreen == null) {
                    stageScreen = new BattleScene();
                }
                canvas.setScreen(stageScreen);
                return;

            case 11:
                exitScreen = new ExitDialog();
                canvas.setScreen(exitScreen);
                return;
        }
    }

    // Only a missing store counts as absent; other open errors are treated as existing
    private static boolean recordStoreExists(String storeName) {
        RecordStore rs = null;
        boolean exists = true;
        try {
            rs = RecordStore.openRecordStore(storeName, false);
        } catch (RecordStoreNotFoundException rnfe) {
            exists = false;
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
            return exists;
        } catch (Exception e) {
            try {
                rs.closeRecordStore();
            } catch (Exception ec) {
            }
            return exists;
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return exists;
    }

    public final void saveSetting() {
        String value;
        if (soundEnabled) {
            value = "1";
        } else {
            value = "0";
        }
        byte[] data = value.getBytes();
        // Record 1 holds soundEnabled as "1" or "0".
        recordStore.writeRecord(1, data, 0, data.length);
    }

    /**
     * Reads record 2 and returns false only when it holds exactly "0"; any other content gives
     * true, and a new store holds "0" there.
     */
    public final boolean loadSetting() {
        byte[] record = recordStore.readRecord(2);
        if (new String(record, 0, record.length).equals("0")) return false;
        return true;
    }
}
