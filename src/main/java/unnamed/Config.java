package unnamed;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Final, so it cannot be subclassed. Fields without an initializer start as zero, false or null,
 * so every array, Vector and Hashtable here is null until assigned.
 */
public final class Config {

    /**
     * Static, so one count is shared by every Config instance.
     */
    public static int bagCounter;

    public PlayerState gameState;
    private Image background;
    private Image[] rectImages;
    int selectedIndex = -1;
    /**
     * Must stay declared above grid: instance initializers run in textual order, and grid reads
     * gridSizes[0], so a 4 by 4 grid results.
     */
    public int[][] gridSizes = {{4, 4}, {5, 5}, {6, 6}};
    // sized from the first grid size entry
    int[][] grid = new int[gridSizes[0][0]][gridSizes[0][1]];
    private int cellWidth = 25;
    private int cellHeight = 40;
    Image[] boxImages;
    int frameIndex;
    int cursorX = 0;
    int cursorY = 0;
    boolean moving;
    private Image[] boxIcons;
    private int iconCount;
    /**
     * A separate array that happens to equal gridSizes[0]; changing one does not change the other.
     */
    int[] layoutSize = {4, 4};
    private int slotWidth = 24;
    private int slotHeight = 60;
    int posX;
    int posY;
    boolean selecting;
    int scrollX = 0;
    int scrollY = 0;
    private Actor mainSprite;
    Actor cursorSprite;
    private int animTick;
    /**
     * Twelve entries, each frame listed twice. Indexed modulo 12 this plays 0,1,2,3,2,1 and wraps
     * back to 0, two ticks per frame, without doubling frame 0 or 3.
     */
    private int[] animFrames = {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1};
    public boolean canConfirm;
    public boolean active;
    public int difficulty;
    public int layoutIndex = 1;
    boolean paused;
    private int lastKey = -1;
    /**
     * 44 entries, and every entry holds exactly two values.
     */
    private int[][] tileSizes = {{7, 2}, {5, 5}, {7, 2}, {3, 5}, {6, 4}, {3, 2}, {5, 6}, {3, 2}, {3, 2}, {3, 2}, {1, 1},
            {1, 1}, {1, 1}, {1, 10}, {1, 1}, {1, 1}, {8, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {7, 1},
            {7, 1}, {7, 1}, {7, 1}, {6, 7}, {6, 7}, {12, 1}, {12, 1}, {1, 11}, {1, 11}, {3, 1}, {2, 1}, {2, 1}, {2, 1},
            {2, 2}, {2, 2}, {2, 2}, {2, 2}, {2, 6}, {6, 2}, {2, 6}};
    private int[] rowOffsets = {0, 13, 26};
    private int offsetX;
    private int offsetY;
    /**
     * Static, so once set it stays set for every later instance.
     */
    static boolean initialized;
    private Actor[] actors;
    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;
    private int areaCols;
    private int areaRows;
    Image[] tileImages;
    public boolean flagTD;
    Vector items;
    int itemCount;
    private int itemOffset;
    public String message;
    private int messageX;
    private int messageY;
    boolean showMessage;
    boolean showMenu;
    int menuIndex;
    private int menuX;
    private int menuY;
    int menuCount;
    private int timer;
    private int counter;
    private int delay;
    /**
     * Static image arrays are shared by all instances.
     */
    private static Image[] numberImages;
    private static Image[] letterImages;
    public static Image[] iconImages;
    private Image[] frameImages;
    public Image[] buttonImages;
    private Image[] arrowImages;
    private Image[] barImages;
    Image[] effectImages;
    Image[] faceImages;
    private Image[] cloudImages;
    Image panelImage;
    private Actor[] effectActors;
    public String[][] names;
    public String[][] descriptions;
    public boolean enabled;
    public boolean visible;
    public int stage;
    public int level;
    public int score;
    public int money;
    public int exp;
    public int bonus;
    public int combo;
    public Vector messages;
    Image[] starImages;
    boolean loaded;
    byte state;
    public boolean finished;
    public int targetX;
    public int targetY;
    Image titleImage;
    Popup popup;
    private String[] tipTexts;
    public int[] values;
    private int tipIndex;
    public Hashtable imageCache;
    public Hashtable dataCache;
    private Image[] loadedImages;
    private int progress;
    private int progressMax;
    private int progressX;
    private int progressY;
    int selection;
    private Image[] bgImages;
    int[] slotX;
    int[] slotY;
    int[] slotState;
    public int[] equipSlots;
    public int[] equipLevels;
    private int stepX;
    private int stepY;
    private int stepCount;
    private int[] equipThresholds;
    private int scrollOffset;
    private int scrollSpeed;
    private int scrollLimit;
    int viewX;
    int viewY;
    private Image[] numberSprites;
    private int helpIndex;
    private String[] helpTexts;
    private Vector pendingSounds;
    private Random random;
    public Actor[] enemies;
    public boolean showHud;
    public boolean drawEnabled;
    private int[][] positions;
    private Image[] shadowImages;
    private int blinkTick;
    public Actor target;
    public boolean locked;
    private Actor selectedActor;
    private Image logoImage;
    private String[] labels;
}
