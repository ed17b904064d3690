/*
 * Drives the game's menu and overlay screens and keeps their state: the shaped-item bag grid, the
 * warehouse list, the eight-entry management menu, the skill, character and task pages, the story
 * dialog box, message boxes, HUD bars and digits, floating damage numbers, the loading tip screen
 * and the level-up animation. Each draw method runs once per frame and advances its own slide or
 * bob counter as it draws, so calling it once per frame sets the animation speed. Key handlers
 * such as moveUp, confirmSelection and onKeyPressed only change fields, and the next draw shows
 * the result. The bag keeps a cell grid and three parallel player vectors (inventory, counts,
 * cellIndices) in step, and placeItem and clearCells are the only code here that writes grid
 * cells. Images load lazily or through the load methods, and loadCommandImages must run before any
 * digit drawing because iconImages is static and shared.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Several methods read cursorSprite, buttonImages, messageShown and drawPanel through
 * GameController.instance.gameLogic instead of this, so that state matches only when that
 * reference is this same object.
 */
public final class Config {

    /**
     * Static, so one width is shared by every Config instance.
     */
    public static int mapWidth;

    /**
     * Holds the bag level (layoutIndex), the bag and warehouse vectors, stats and weapon state
     * that almost every panel reads. loadSprites replaces it, so any earlier reference to the old
     * Player stops reflecting this Config.
     */
    public Player player;
    /**
     * HUD backing image drawn at (0, 0) by drawStatusBars. If loading fails it stays null.
     */
    private Image statusImage;
    /**
     * Panel pieces loaded on first use by drawPanel. Only indices 1, 4 and 5 are filled.
     */
    private Image[] rectImages;
    /**
     * Queued radial-menu move, -1 when none. 0 and 1 move a row up or down and 2 and 3 move one
     * entry left or right. drawRadialMenu applies it only after entryLean has returned to 0.
     */
    int pendingMove = -1;
    /**
     * Bag dimensions per bag level, indexed by player.layoutIndex - 1. Every entry is square,
     * which is why code indexes width with [0] in some places and [1] in others and gets the same
     * number.
     */
    public int[][] gridSizes = {{4, 4}, {5, 5}, {6, 6}};
    // sized from the first grid size entry
    int[][] grid = new int[gridSizes[0][0]][gridSizes[0][1]];
    /**
     * Side of one bag cell in pixels. With the 176 px screen width it sets the grid's left edge as
     * (176 - 4 * 25) / 2 = 38 on the 4x4 level.
     */
    private int cellSize = 25;
    /**
     * Top y of the bag grid when fully open. drawBag sets it to 60 in mode 0 and 50 otherwise, and
     * drawBagPanel always sets 60.
     */
    private int originY = 40;
    /**
     * Thirteen bag images from loadBoxImages: 0 and 1 headers, 2 to 7 frame edges and corners, 8
     * cell tile, 9 and 10 the free and blocked overlay for a shape, 11 large header, 12 switch
     * icon.
     */
    Image[] boxImages;
    /**
     * Index of the highlighted bag item, shared by inventory, counts and cellIndices. The move
     * methods wrap it at both ends.
     */
    int selectedItem;
    /**
     * Horizontal shift added to every x coordinate of the bag grid, its items and its frame.
     */
    int cursorX = 0;
    /**
     * Set to 1 by placeItem after a placement that was not a move. It is never cleared here.
     */
    int cursorY = 0;
    /**
     * True while the piece being placed came from the move action, so placeItem does not raise
     * cursorY for it.
     */
    boolean movingItem;
    /**
     * The five action-menu labels, loaded on first open. Label n is the action confirmSelection
     * runs for case n.
     */
    private Image[] boxIcons;
    /**
     * 0 or 1, set by drawBag from its mode. At 1 the first action label is hidden and actionStep
     * is shifted, so with four rows visible actionStep 0 runs case 1.
     */
    private int buttonOffset;
    /**
     * Visible rows and columns of the warehouse list: layoutSize[0] rows are shown at a time.
     */
    int[] layoutSize = {4, 4};
    /**
     * Height of one warehouse row and width of one tile, in pixels.
     */
    private int slotWidth = 24;
    /**
     * Slide distance of the bag and warehouse panels: 60 fully hidden, 0 fully shown. Contents
     * move three times this amount.
     */
    private int bagSlide = 60;
    /**
     * First warehouse row shown. setPage and placeItem keep stockIndex between stockTop and
     * stockTop + layoutSize[0] - 1.
     */
    int stockTop;
    /**
     * Selected warehouse entry. placeItem takes the item from this index of player.stockItems.
     */
    int stockIndex;
    /**
     * Placement mode: the arrow keys move anchorCell instead of the selection, and confirm calls
     * placeItem.
     */
    boolean placing;
    /**
     * Horizontal shift for the whole warehouse list, its frame and its cursor.
     */
    int scrollX = 0;
    int scrollY = 0;
    /**
     * Animated arrow beside the selected warehouse row, created by loadBoxImages.
     */
    private Sprite stockCursor;
    /**
     * Animated highlight drawn on the chosen shortcut or skill slot, created by loadBoxImages.
     */
    Sprite cursorSprite;
    /**
     * Frame counter for the bobbing header tiles, 0 to 11, advanced only by drawHeaderTile.
     */
    private int animTick;
    /**
     * Twelve bob offsets rising 0 to 3 and back, each held for two frames.
     */
    private int[] animFrames = {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1};
    /**
     * Must be true for an item of kind 5 to be used from the action menu.
     */
    public boolean canConfirm;
    public boolean active;
    /**
     * Flat cell number of the top-left of the shape being placed: row = anchorCell / width, column
     * = anchorCell % width.
     */
    public int anchorCell;
    /**
     * Count handed to placeItem by confirmSelection. It starts at 1.
     */
    public int placeQuantity = 1;
    /**
     * True while the bag's action menu is shown. While it is open, up and down move actionStep and
     * left and right do nothing.
     */
    private boolean actionMenuOpen;
    /**
     * This starts at -1, outside any valid index, in the same way as shortcutKinds.
     */
    private int actionStep = -1;
    /**
     * Pixel offset of an item's icon inside its top-left cell, indexed by the item record's slot
     * value. The table has 44 rows.
     */
    private int[][] pieceOffsets = {{7, 2}, {5, 5}, {7, 2}, {3, 5}, {6, 4}, {3, 2}, {5, 6}, {3, 2}, {3, 2}, {3, 2}, {1, 1},
            {1, 1}, {1, 1}, {1, 10}, {1, 1}, {1, 1}, {8, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {7, 1},
            {7, 1}, {7, 1}, {7, 1}, {6, 7}, {6, 7}, {12, 1}, {12, 1}, {1, 11}, {1, 11}, {3, 1}, {2, 1}, {2, 1}, {2, 1},
            {2, 2}, {2, 2}, {2, 2}, {2, 2}, {2, 6}, {6, 2}, {2, 6}};
    /**
     * Per bag level, subtracted by drawItemCells so its cell overlays line up with the grid's left
     * edge: 0, 13 and 26 match left edges of 38, 25 and 13.
     */
    private int[] rowOffsets = {0, 13, 26};
    /**
     * Horizontal part of the bottom panel slide, 0 to 20 in steps of 4. It also moves the soft-key
     * labels.
     */
    private int slideX;
    /**
     * Height the bottom bar has risen, 0 to 36 in steps of 7 and clamped at the ends.
     */
    private int slideY;
    /**
     * Static, so it reports only the most recent drawPanel call from any instance.
     */
    static boolean slideDone;
    private Sprite[] actors;
    /**
     * Help index passed to the previous drawPanel call, used to restart the ticker when the text
     * changes.
     */
    private int lastHelpIndex;
    /**
     * Three cloud copies start at 0, 160 and 320 and each wraps by +480 at -160, so they stay 160
     * px apart while scrolling.
     */
    private int cloudX1;
    /**
     * This is half of cloudX3's start (320 / 2 = 160), but it is written as its own literal. Changing
     * cloudX3 does not update it, so the two must be edited together.
     */
    private int cloudX2 = 160;
    private int cloudX3 = 320;
    /**
     * Both move left 4 px per frame and wrap by +352 once they reach -176, so each cycles over 352
     * px.
     */
    private int areaCols = 240;
    private int areaRows;
    /**
     * Only index 1, the scrolling cloud image, is loaded.
     */
    Image[] backImages;
    /**
     * While true, drawMessageBox draws message, and drawTextBox keeps its wrapped lines.
     */
    public boolean messageShown;
    /**
     * Wrapped lines of message. null means the next draw must wrap the text again, and
     * drawMessageBox and drawTextBox share it.
     */
    Vector messageLines;
    int lineHeight = FontCache.font.getHeight();  // 行高
    /**
     * Height of the message box: wrapped lines times lineHeight plus 10.
     */
    private int messageBoxHeight;
    public String message;
    /**
     * Sway of the arrow under the message box: direction 0 moves right and 1 moves left, with the
     * offset kept between -2 and 2.
     */
    private int messageArrowDir;
    private int messageArrowX;
    /**
     * True while the management menu is open. The entries slide in while it is set and out
     * otherwise.
     */
    boolean radialMenuOpen = false;
    /**
     * When set with menuEntry 7, drawRadialMenu shows the drop-down return prompt instead of the
     * entries.
     */
    boolean returnPromptShown;
    /**
     * Slide offset of the menu entries, 0 when in place and 60 when spread off screen.
     */
    int menuSlide = 60;
    /**
     * Sideways lean of the highlighted menu entry, up to +10 for left-column entries and -10 for
     * right-column ones.
     */
    private int entryLean;
    /**
     * helpTexts index shown for the highlighted menu entry.
     */
    private int menuHelpText = 14;
    /**
     * Highlighted management menu entry, 0 to 7, laid out as two columns of four rows: even
     * entries on the left.
     */
    int menuEntry;
    /**
     * Bounce of the page arrows: bobDir 0 grows bobOffset to 4 and then 1 shrinks it back to 0.
     */
    private int bobDir;
    private int bobOffset;
    /**
     * Drop-down step of the return prompt, 0 to 5, moving its box 20 px per step.
     */
    private int expandStep;
    private static Image[] commandImages;
    private static Image[] slidePanelImages;
    /**
     * Static and shared by all instances. Indices 0 to 10 come from the digit files read by
     * drawNumber, and 11 to 19 are HUD icons.
     */
    public static Image[] iconImages;
    /**
     * Loaded by the first drawRadialMenu call. drawCharacterPanel and drawSkillPanel also read it,
     * so the menu must have been drawn once before them.
     */
    private Image[] menuImages;
    /**
     * Filled by loadUiImages. Slots 15 and 19 are left null.
     */
    public Image[] buttonImages;
    /**
     * Digit images 0 to 9 for drawBigNumber and large damage numbers, plus image 10 drawn after
     * the progress number.
     */
    private Image[] bigDigitImages;
    private Image[] taskNameImages;
    /**
     * Item icons by record iconIndex. Some indices are left null by loadUiImages.
     */
    Image[] itemIcons;
    Image[] nameImages;
    /**
     * Fifteen small icons. Skill slots hold 10 + row and item shortcut slots hold an item's cost,
     * and both are used as indices here.
     */
    private Image[] popIcons;
    Image dialogArrowImage;
    private Sprite[] effectActors;
    /**
     * Same [text, portrait index] layout as dialogLines.
     */
    public String[][] redirectLines = {  
            {"奥卡希尔：请先去找艾米丽！", "1"},
            {"珍妮：请先去找艾米丽！", "8"},
            {"杰拉德：请先去找艾米丽！", "5"},
            {"奥卡希尔：请先去找杰拉德！", "1"},
            {"珍妮：请先去找杰拉德！", "8"},
            {"艾米丽：请先去找杰拉德！", "2"}};
    /**
     * Story script, one [text, portrait] pair per line. Text may carry [Color:r,g,b] tags for
     * ColorTextLayout. The portrait value is -1 for none, 0 for the left portrait and 1 to 8 for
     * the right one. onKeyPressed, confirmSelection and selectSkill act on fixed positions in this
     * array, so inserting or removing a line shifts every one of those triggers.
     */
    public String[][] dialogLines = {  
            {"奥卡希尔：[Color:0,255,0]克里斯[Color:255,255,255]！目标！清除所有[Color:0,255,0]恐怖份子[Color:255,255,255]。", "1"},
            {"克里斯：放心吧！小事一桩。", "0"},
            {"奥卡希尔：这可不是演习，是你的第一次实战！不要大意。", "1"},
            {"奥卡希尔：你的一举一动总部会关注的，好好表现吧！", "1"},
            {"克里斯：了解！", "0"},
            {"奥卡希尔（无线电联络）：克里斯！不要一直站那，快点执行任务！", "1"},
            {"克里斯（无线电联络）：啊？你在哪？", "0"},
            {"奥卡希尔（无线电联络）：我会一直盯着你。不要偷懒，为了你的人身安全，总部已经对你的雇佣兵权限开放到了最大化，你可以尽情施展拳脚了！好好表现吧！", "1"},
            {"克里斯（无线电联络）：放心吧！看我的。", "0"},
            {"[Color:255,255,0]系统提示：全技能权限开放，角色属性大幅度提升！4，6键为左右移动，2键为跳跃。5键为攻击，连续按5键为连续攻击。", "-1"},
            {"[Color:255,255,0]系统提示：按5键可开动开关。", "-1"},
            {"恐怖份子：谁？", "-1"},
            {"克里斯：四等级雇佣兵，[Color:0,255,0]克里斯[Color:255,255,255]是也！", "0"},
            {"恐怖份子：原来是雇佣兵，还是个四级的。", "-1"},
            {"克里斯：……", "0"},
            {"恐怖份子：看老子宰了你！", "-1"},
            {"？？？（无线电联络）：[Color:0,255,0]克里斯[Color:255,255,255]！！！让我来指导你如何使用[Color:0,255,0]技能[Color:255,255,255]吧！！！", "-1"},
            {"？？？（无线电联络）：[Color:0,255,0]克里斯[Color:255,255,255]！[Color:0,255,0]技能装备[Color:255,255,255]首先需要按[Color:0,255,0]右软键[Color:255,255,255]打开[Color:0,255,0]管理菜单[Color:255,255,255]，之后选择[Color:0,255,0]技能装备[Color:255,255,255]菜单。", "-1"},
            {"？？？（无线电联络）：那么，现在请选择一种[Color:0,255,0]技能装备到[Color:0,255,0]快捷栏[Color:255,255,255]中吧！", "-1"},
            {"？？？（无线电联络）：很好，[Color:0,255,0]克里斯[Color:255,255,255]！现在[Color:0,255,0]技能[Color:255,255,255]已经装备上。按下[Color:0,255,0]对应按键[Color:255,255,255]之后可以释放出来，每个[Color:0,255,0]技能[Color:255,255,255]都会对应消耗一定的[Color:0,255,0]技能[Color:255,255,255]值哦！", "-1"},
            {"？？？（无线电联络）：看来敌人已经有些按耐不住了！击倒他吧！！！", "-1"},
            {"？？？（无线电联络）：按住0键可使用武器！！！", "-1"},
            {"克里斯：绝对胜利！！！！", "0"},
            {"克里斯：不知道[Color:0,255,0]奥卡希尔[Color:255,255,255]他们有没有看到如此完美的表现。", "0"},
            {"？？？（无线电联络）：[Color:0,255,0]克里斯[Color:255,255,255]！不要太骄傲哦！", "-1"},
            {"克里斯（无线电联络）：你是谁？", "0"},
            {"？？？（无线电联络）：先别管我是谁，现在我来指导你如何[Color:0,255,0]使用道具[Color:255,255,255]吧！", "-1"},
            {"克里斯（无线电联络）：好啊！", "0"},
            {"？？？（无线电联络）：想要使用道具，需要在管理菜单中打开[Color:0,255,0]背包[Color:255,255,255]哦！那么现在请去管理菜单中选择背包吧！", "-1"},
            {"？？？（无线电联络）：在背包中可以装备道具，想要装备它的话请选择道具进行装备。道具将会自动装备到快捷栏中。如果想直接使用道具，可以选择使用哦！那么现在请装备一个道具到快捷栏中吧！", "-1"},
            {"[Color:0,255,0]克里斯[Color:255,255,255]：（她到底是谁啊？不过声音到是很好听………）", "0"},
            {"奥卡希尔（无线电联络）：[Color:0,255,0]克里斯[Color:255,255,255]！快点完成任务！！！", "1"},
            {"克里斯（无线电联络）：啊```啊？是！", "0"},
            {"奥卡希尔（无线电联络）：很好，[Color:0,255,0]目标完成[Color:255,255,255]。", "1"},
            {"克里斯（无线电联络）：这种表现总部应该会提升我吧！", "0"},
            {"奥卡希尔（无线电联络）：……", "1"},
            {"奥卡希尔（无线电联络）：收尾工作正在进行，你只有[Color:0,255,0]59[Color:255,255,255]秒的时间，快点按指示回到指定地点。", "1"},
            {"克里斯（无线电联络）：收尾工作？[Color:0,255,0]59[Color:255,255,255]秒？", "0"},
            {"奥卡希尔（无线电联络）：总部要将这里摧毁。还有[Color:0,255,0]59秒轰炸机就到了。", "1"},
            {"奥卡希尔（无线电联络）：哦不对，还有[Color:0,255,0]58[Color:255,255,255]秒````[Color:0,255,0]57[Color:255,255,255]```[Color:0,255,0]56[Color:255,255,255]````", "1"},
            {"克里斯（无线电联络）：啊！！！等等我！", "0"},
            {"[Color:255,255,0]系统提示：请在规定时间内按照指示到达指定地点。", "-1"},
            {"恐怖份子首领：哼！你小子，坏我大事，现在还想跑？", "-1"},
            {"克里斯：[Color:0,255,0]时间[Color:255,255,255]已经不多了！！！！！", "0"},
            {"克里斯：[Color:0,255,0]奥卡希尔[Color:255,255,255]，这次我的表现怎么样？总部是怎么和你说的，快告诉我！", "0"},
            {"奥卡希尔：你这次的任务表现总部表示满意，决定要授予你三等级雇佣兵。", "1"},
            {"克里斯：真的吗？太好了！哈哈哈！你怎么不替我高兴啊，总是绷着个脸，哈哈", "0"},
            {"奥卡希尔：先别高兴，虽然总部是这么决定的，但现在出了些意外。总部搁置了你的授衔安排，暂时不能执行。很抱歉````", "1"},
            {"克里斯：………", "0"},
            {"奥卡希尔：任务已经完成，你的雇佣兵权限总部也要收回。好好从头干起吧！", "1"},
            {"克里斯：太绝情了吧！！！！！", "0"},
            {"克里斯：怎么会这样？出了什么事？", "0"},
            {"奥卡希尔：[Color:0,255,0]贝尔格雷夫博士[Color:255,255,255]失踪了。", "1"},
            {"克里斯：[Color:0,255,0]贝尔格雷夫博士[Color:255,255,255]？", "0"},
            {"奥卡希尔：是的，[Color:0,255,0]贝尔格雷夫博士[Color:255,255,255]一直在替总部研究[Color:0,255,0]基因复制计划[Color:255,255,255]，到现在已经有8年了。", "1"},
            {"克里斯：[Color:0,255,0]基因复制计划[Color:255,255,255]？这是什么东西？", "0"},
            {"奥卡希尔：能够将1个[Color:0,255,0]克里斯[Color:255,255,255]复制为100个[Color:0,255,0]克里斯[Color:255,255,255]。减少每年在雇佣兵身上的开支。增强任务的执行力，更加确保城市的安全。", "1"},
            {"克里斯：哦？听起来还真有点吓人。", "0"},
            {"奥卡希尔：研究过半，[Color:0,255,0]贝尔格雷夫博士[Color:255,255,255]现在却神秘失踪，并且[Color:0,255,0]基因复制计划[Color:255,255,255]的资料，也一起消失。", "1"},
            {"克里斯：这还有什么说的，肯定是贝尔格雷夫博士拿走了！", "0"},
            {"奥卡希尔：现在还没有证据证明贝尔格雷夫博士带走了基因复制计划，还需要调查。", "1"},
            {"克里斯：难道还有其他可能么？", "0"},
            {"奥卡希尔：或许吧。", "1"},
            {"奥卡希尔：我需要再仔细的调查一下[Color:0,255,0]贝尔格雷夫博士[Color:255,255,255]失踪的事情。有什么事情你可以去找[Color:0,255,0]艾米丽[Color:255,255,255]谈谈。", "1"},
            {"克里斯：好的。", "0"},
            {"克里斯：你好！是[Color:0,255,0]艾米丽[Color:255,255,255]吧？", "0"},
            {"艾米丽：是呀，我是[Color:0,255,0]艾米丽[Color:255,255,255]，负责总部的后勤工作。", "2"},
            {"克里斯：哦？这声音好熟悉`````", "0"},
            {"克里斯：！！！", "0"},
            {"克里斯：想起来了！当时是你在指导我吧！", "0"},
            {"艾米丽：嘿嘿！是啊。", "2"},
            {"克里斯：多谢你的指导，我才能出色的完成任务！", "0"},
            {"艾米丽：你有什么想了解的吗？也许我可以帮你。", "2"},
            {"克里斯：谢谢，有需要的话我会来找你的！", "0"},
            {"艾米丽：不用客气啦！", "2"},
            {"艾米丽：道具物品可以在我这里进行购买或者变卖，但交易的基础是你要有[Color:0,255,0]足够的金钱[Color:255,255,255]哦！想获得更多的金钱，就需要在[Color:0,255,0]奥卡希尔[Color:255,255,255]主管处[Color:0,255,0]做任务。", "2"},
            {"艾米丽：武器是雇佣兵的专配装备，但你现在不是三等级雇佣兵，总部是无法[Color:0,255,0]配给你武器[Color:255,255,255]的哦！想要提升自己的雇佣兵等级，就得多做总部任务，总部任务可在[Color:0,255,0]杰拉德[Color:255,255,255]主管那获得到。", "2"},
            {"艾米丽：[Color:0,255,0]道具的制造[Color:255,255,255]或者[Color:0,255,0]武器的改装[Color:255,255,255]，都在我这里进行。但[Color:0,255,0]制造[Color:255,255,255]或[Color:0,255,0]改装[Color:255,255,255]的必须条件是你要满足必须条件哦！", "2"},
            {"艾米丽：贝尔格雷夫博士啊，他一直在研究[Color:0,255,0]基因复制计划[Color:255,255,255]，很孤僻的一个人，很少和我们说话哦！不过最近听总部说他失踪了。但大家都在流传说好象是和其他博士有些权斗，被挤兑下来，所以才失踪的。", "2"},
            {"艾米丽：有不明白的地方，可以随时来问我哦！", "2"},
            {"克里斯：呵呵！好的。", "0"},
            {"奥卡希尔：[Color:0,255,0]克里斯[Color:255,255,255]，杰拉德主管那边有任务。", "1"},
            {"克里斯：好！我马上过来", "0"},
            {"奥卡希尔：不要忘了，如果想要提高自身能力，以后可以在我这里领取一些简单的任务。", "1"},
            {"克里斯：知道啦！", "0"},
            {"克里斯：[Color:0,255,0]艾米丽[Color:255,255,255]，有任务，我得先走了。", "0"},
            {"艾米丽：好的！加油哦！", "2"},
            {"杰拉德：你就是克里斯？", "5"},
            {"克里斯：是的，杰拉德主管！", "0"},
            {"杰拉德：现在有一项任务需要拜托你去执行。", "5"},
            {"克里斯：杰拉德主管太客气了，是什么任务？", "0"},
            {"杰拉德：从雷达上的显示来看，正在运输燃料到总部的列车上，有[Color:0,255,0]恐怖份子[Color:255,255,255]控制了列车，并且安装了大量的[Color:0,255,0]炸弹[Color:255,255,255]。如果这躺列车返回总部，无疑会将总部炸的粉碎。你需要[Color:0,255,0]立刻夺回火车的控制权利[Color:255,255,255]，并且[Color:0,255,0]将炸弹排除，让[Color:0,255,0]列车安全回总部。", "5"},
            {"克里斯：怎么会发生这种事情？", "0"},
            {"杰拉德：暂时还不清楚是什么人，准备一下，好了来我这里[Color:0,255,0]领取任务[Color:255,255,255]！", "5"},
            {"克里斯：放心吧，全交给我。", "0"},
            {"杰拉德：克里斯！从左边电梯处可以出去。尽快完成任务吧！", "5"},
            {"艾米丽：[Color:0,255,0]克里斯[Color:255,255,255]！有[Color:0,255,0]新任务[Color:255,255,255]了吗？", "2"},
            {"克里斯：是的！总部的列车上发现了可疑现象，我需要去看看究竟！", "0"},
            {"艾米丽：好的，想要去[Color:0,255,0]目的地[Color:255,255,255]，可以在雷达上左右选择位置哦！自己试试吧。", "2"},
            {"克里斯：好的！", "0"},
            {"[Color:255,255,0]系统提示：请选择带有目的地的标志地点进入。", "-1"},
            {"克里斯（无线电联络）：[Color:0,255,0]杰拉德[Color:255,255,255]主管！听的到么？", "0"},
            {"杰拉德（无线电联络）：什么事情？", "5"},
            {"克里斯（无线电联络）：我已经成功登陆列车。", "0"},
            {"杰拉德（无线电联络）：很好。那么，调查一下究竟吧！", "5"},
            {"克里斯（无线电联络）：好的。", "0"},
            {"克里斯：轻松取胜！", "0"},
            {"克里斯：继续向前调查吧，[Color:0,255,0]炸弹[Color:255,255,255]应该就在附近！", "0"},
            {"克里斯：哦？原来[Color:0,255,0]炸弹[Color:255,255,255]在这里，赶紧拆除它吧！", "0"},
            {"迪夫：哼！是雇佣兵吧！", "7"},
            {"克里斯：你是谁？", "0"},
            {"迪夫：你消息挺灵通，知道我们的计划？", "7"},
            {"克里斯：你们的阴谋休想得逞！", "0"},
            {"迪夫：好吧！那么看是你先死还是我先死。", "7"},
            {"迪夫：可恶！！！！！你已经激怒了我！！！", "7"},
            {"迪夫：我要杀了你！！！！", "7"},
            {"格拉蒂丝：[Color:0,255,0]迪夫[Color:255,255,255]！撤退！！！！", "6"},
            {"迪夫：…………", "7"},
            {"迪夫：我要先宰了这小子！！！", "7"},
            {"格拉蒂丝：这是命令！列车就要进入执政党，就让这家伙和执政党们成为碎片吧，我们走！", "6"},
            {"迪夫：可恶！！！！", "7"},
            {"迪夫：不能死在我的手下，真没有福气！！！！", "7"},
            {"克里斯：…………", "0"},
            {"克里斯：时间已经不多了！需要赶紧拆除[Color:0,255,0]炸弹[Color:255,255,255]！！！", "0"},
            {"克里斯（无线电联络）：[Color:0,255,0]杰拉德[Color:255,255,255]！[Color:0,255,0]炸弹[Color:255,255,255]已经清除，列车安全！", "0"},
            {"杰拉德（无线电联络）：干的漂亮！立刻[Color:0,255,0]返回总部[Color:255,255,255]！", "5"},
            {"克里斯（无线电联络）：是！", "0"},
            {"杰拉德：这次的表现不错！总部已经安全了。", "5"},
            {"克里斯：还有？", "0"},
            {"杰拉德：呵呵！恭喜你，总部提升你为三等级雇佣兵！", "5"},
            {"克里斯：哈哈！终于成为三等级雇佣兵啦！", "0"},
            {"杰拉德：这是总部配给你的[Color:0,255,0]雇佣兵速射枪[Color:255,255,255]。", "5"},
            {"杰拉德：想要使用它，就在背包中选择速射枪[Color:0,255,0]装备[Color:255,255,255]它。[Color:0,255,0]子弹[Color:255,255,255]可以在[Color:0,255,0]珍妮[Color:255,255,255]那里进行配备。[Color:0,255,0]装备[Color:255,255,255]之后，可[Color:0,255,0]按0键[Color:255,255,255]进行[Color:0,255,0]武器[Color:255,255,255]的[Color:0,255,0]使用[Color:255,255,255]。", "5"},
            {"克里斯：十分感谢！！！！", "0"},
            {"杰拉德：现在已经掌握了大量的证据，经过分析，确认[Color:0,255,0]贝尔格雷夫[Color:255,255,255]私自携带基因复制计划逃走。现在需要把他找出来，拿回基因复制计划的机密文件。", "5"},
            {"克里斯：果然是他！！！", "0"},
            {"杰拉德：没错。目前我们所掌握的情况，发现在北面的秘密基地里，可能就是[Color:0,255,0]贝尔格雷夫[Color:255,255,255]的藏身之地，现在需要你前去调查一下。", "5"},
            {"杰拉德：快去准备准备，好了来这里找我。", "5"},
            {"克里斯：是！！！", "0"},
            {"杰拉德：因为目前旧工厂里的情况不是很清楚，所以这次行动你需要小心对待！", "5"},
            {"克里斯：放心吧！如果让我见到他，一定将他带回来。", "0"},
            {"克里斯：还有[Color:0,255,0]基因复制计划[Color:255,255,255]，也一起带回来。", "0"},
            {"杰拉德：呵呵！不愧是三等级雇佣兵啊，很自信嘛！", "5"},
            {"艾米丽：克里斯！需要[Color:0,255,0]制造物品[Color:255,255,255]或者[Color:0,255,0]改装武器[Color:255,255,255]，可以到我这里看看哦！", "2"},
            {"克里斯：好的！", "0"},
            {"克里斯：应该就是这里了！", "0"},
            {"克里斯：好吧！进去看看。", "0"},
            {"贝尔格雷夫：恩？雇佣兵？", "4"},
            {"克里斯：你是[Color:0,255,0]贝尔格雷夫[Color:255,255,255]？", "0"},
            {"贝尔格雷夫：看来你是执政党的走狗吧！想要来抓我？哈哈哈！！！", "4"},
            {"克里斯：你背弃总部，携带[Color:0,255,0]基因复制计划[Color:255,255,255]逃走。现在总部军队已经将这里包围，你跑不了的。快和我回去！", "0"},
            {"贝尔格雷夫：哦？军队？哈哈哈，恐怕就只是你一个人吧。", "4"},
            {"克里斯：………", "0"},
            {"贝尔格雷夫：哼！可恶的执政党，我花了多年的心血研究这个计划，最后却想将我抛弃出去。", "4"},
            {"贝尔格雷夫：既然执政党如此对我，那也就别怪我无情！我要建立起强大的军队，进行我的复仇计划！！！", "4"},
            {"克里斯：你这样做是在走向死亡，总部是绝对不会放过你的！", "0"},
            {"贝尔格雷夫：既然不会放过我，那么，就来吧！", "4"},
            {"克里斯：可恶！！！今天我一定要把你带回去！", "0"},
            {"贝尔格雷夫：你的梦做的还真不小。好吧，想要来抓我，就看看你有什么本事吧！", "4"},
            {"克里斯：啊？这是？", "0"},
            {"贝尔格雷夫：[Color:0,255,0]拉鲁夫[Color:255,255,255]，撕碎一切阻挡我复仇的人！", "4"},
            {"拉鲁夫：[Color:0,255,0]贝尔格雷夫[Color:255,255,255]大人，您放心走吧，这里交给我了。", "3"},
            {"克里斯：啊？", "0"},
            {"贝尔格雷夫：[Color:0,255,0]拉鲁夫[Color:255,255,255]，好好享受吧！哈哈哈！", "4"},
            {"拉鲁夫：啊！！！！！[Color:0,255,0]贝尔格雷夫[Color:255,255,255]大人`````", "3"},
            {"克里斯：糟糕，让[Color:0,255,0]贝尔格雷夫[Color:255,255,255]跑了！！！", "0"},
            {"克里斯：算了，先回总部再说。", "0"},
            {"杰拉德：看来他已经决心要开战了！", "5"},
            {"奥卡希尔：[Color:0,255,0]杰拉德[Color:255,255,255]主管！不好了！", "1"},
            {"杰拉德：什么事？", "5"},
            {"奥卡希尔：北面区域出现了[Color:0,255,0]复制人[Color:255,255,255]，现在是一片慌乱！", "1"},
            {"杰拉德：什么？？？？？", "5"},
            {"克里斯：啊？[Color:0,255,0]贝尔格雷夫[Color:255,255,255]他````", "0"},
            {"杰拉德：看来这场不是战争的战争已经要开始了。", "5"},
            {"艾米丽：[Color:0,255,0]杰拉德[Color:255,255,255]主管，南面区域也发生了骚动，看来也有不少的[Color:0,255,0]复制人[Color:255,255,255]在那里作乱！", "2"},
            {"奥卡希尔：[Color:0,255,0]杰拉德[Color:255,255,255]主管，您看如何应对！", "1"},
            {"杰拉德：………", "5"},
            {"杰拉德：[Color:0,255,0]奥卡希尔[Color:255,255,255]，你去阻止北面区域的进攻，不要让事态恶化。", "5"},
            {"奥卡希尔：是！", "1"},
            {"杰拉德：[Color:0,255,0]克里斯[Color:255,255,255]，这次任务十分艰巨，需要你去南面区域阻止[Color:0,255,0]复制人[Color:255,255,255]进攻。不要让事态恶化。", "5"},
            {"克里斯：是！", "0"},
            {"杰拉德：准备一下，来这里找我。", "5"},
            {"克里斯：到处都是[Color:0,255,0]复制人[Color:255,255,255]！！！！", "0"},
            {"杰拉德（无线电联络）：[Color:0,255,0]克里斯[Color:255,255,255]！快点阻止[Color:0,255,0]复制人[Color:255,255,255]的大规模破坏！干掉[Color:0,255,0]20个复制人吧[Color:255,255,255]！", "5"},
            {"克里斯（无线电联络）：是！交给我了！", "0"},
            {"克里斯（无线电联络）：报告总部！任务已完成。[Color:0,255,0]复制人[Color:255,255,255]已经全面撤退！", "0"},
            {"杰拉德（无线电联络）：很好，立刻回总部。", "5"},
            {"杰拉德：幸好有你在啊，[Color:0,255,0]克里斯[Color:255,255,255]。", "5"},
            {"艾米丽：报告杰拉德主管，目前发现一个可疑现象。", "2"},
            {"杰拉德：什么现象？", "5"},
            {"艾米丽：前次[Color:0,255,0]复制人[Color:255,255,255]的撤退，并不是我们所击退的。根据情况来看，撤退好象是他们接到的命令。目前大批的[Color:0,255,0]复制人[Color:255,255,255]都聚集在西边的[Color:0,255,0]仓库[Color:255,255,255]中，不知道这么一大批[Color:0,255,0]复制人[Color:255,255,255]聚集在那里想要做什么。", "2"},
            {"杰拉德：哦？竟然有这种事情？", "5"},
            {"克里斯：[Color:0,255,0]杰拉德[Color:255,255,255]主管，让我去查探一下吧。或许会有什么发现。", "0"},
            {"杰拉德：好吧，行动还需要小心一些。准备好了，就来找我。", "5"},
            {"克里斯：是！", "0"},
            {"克里斯：很安静啊！", "0"},
            {"克里斯：先看看周围情况吧！", "0"},
            {"克里斯：啊？", "0"},
            {"迪夫：哦？来看看啊，是谁来了。哈哈哈！", "7"},
            {"克里斯：又是你这家伙。", "0"},
            {"迪夫：我没去找你，你现在却送上门来！！！", "7"},
            {"克里斯：可恶！！你将[Color:0,255,0]复制人[Color:255,255,255]聚集在这里到底有什么目的？", "0"},
            {"迪夫：哼！这是[Color:0,255,0]贝尔格雷夫[Color:255,255,255]大人的周密计划。马上执政党将会看到我们的厉害！", "7"},
            {"克里斯：你们有什么阴谋！", "0"},
            {"迪夫：哼！上次算你走运，这次就让我送你一程吧！接招！！！", "7"},
            {"迪夫：啊``````[Color:0,255,0]贝尔```格雷```夫[Color:255,255,255]``大人````", "7"},
            {"克里斯：快说！！你们有什么阴谋！！！", "0"},
            {"迪夫：啊````啊```", "7"},
            {"克里斯：…………", "0"},
            {"克里斯：该死！还是快点回去报告[Color:0,255,0]杰拉德[Color:255,255,255]主管吧！", "0"},
            {"杰拉德：因为你的勇敢，现在总部正式提升你为[Color:0,255,0]二等级雇佣兵[Color:255,255,255]。", "5"},
            {"克里斯：恩，谢谢[Color:0,255,0]杰拉德[Color:255,255,255]主管。", "0"},
            {"杰拉德：到底是什么阴谋？", "5"},
            {"克里斯：…………", "0"},
            {"杰拉德：[Color:0,255,0]贝尔格雷夫[Color:255,255,255]究竟想干什么！", "5"},
            {"艾米丽：不好了，[Color:0,255,0]杰拉德[Color:255,255,255]主管！！！！", "2"},
            {"杰拉德：什么事？", "5"},
            {"艾米丽：看来[Color:0,255,0]贝尔格雷夫[Color:255,255,255]的计划已经很明显的表现出来了。[Color:0,255,0]复制人[Color:255,255,255]被聚集在仓库中，原来是在进行[Color:0,255,0]转化[Color:255,255,255]。", "2"},
            {"克里斯：[Color:0,255,0]转化[Color:255,255,255]？", "0"},
            {"艾米丽：[Color:0,255,0]基因复制计划[Color:255,255,255]已经被[Color:0,255,0]贝尔格雷夫[Color:255,255,255]进行了升级，也就是[Color:0,255,0]基因突变计划[Color:255,255,255]。他将[Color:0,255,0]复制人[Color:255,255,255]全部[Color:0,255,0]转化[Color:255,255,255]为[Color:0,255,0]基因突变者[Color:255,255,255]，被[Color:0,255,0]转化[Color:255,255,255]的战士将会有很强的战斗力，十分可怕！这将对总部是一种威胁。", "2"},
            {"杰拉德：………", "5"},
            {"克里斯：[Color:0,255,0]基因突变计划[Color:255,255,255]````", "0"},
            {"艾米丽：现在需要尽快[Color:0,255,0]摧毁基因突变的主脑[Color:255,255,255]，这样以来，我们就可以摧毁所有的[Color:0,255,0]基因突变者[Color:255,255,255]，否则的话，损失将会是巨大的，威胁也是巨大的。赶紧下令吧！[Color:0,255,0]杰拉德[Color:255,255,255]主管。", "2"},
            {"杰拉德：[Color:0,255,0]研究所[Color:255,255,255]一定会有严密的把守````````", "5"},
            {"艾米丽：是的，守卫非常的严密，需要立刻动用军队，大规模进行战斗。", "2"},
            {"杰拉德：好吧！军队可从正面进行进攻。[Color:0,255,0]克里斯[Color:255,255,255]！你趁双方交战时，趁乱混到[Color:0,255,0]研究所[Color:255,255,255]去。找出[Color:0,255,0]基因突变[Color:255,255,255]的[Color:0,255,0]主脑系统[Color:255,255,255]，破坏掉它！", "5"},
            {"克里斯：是！交给我吧，一定完成任务。", "0"},
            {"杰拉德：这次的任务对我们来说非常的重要，就看你的了，[Color:0,255,0]克里斯[Color:255,255,255]！", "5"},
            {"克里斯：是！", "0"},
            {"杰拉德：准备一下，好了来这里找我吧！", "5"},
            {"克里斯（无线电联络）：报告总部！我已经潜入到[Color:0,255,0]研究所[Color:255,255,255]中。", "0"},
            {"杰拉德（无线电联络）：很好！听着，[Color:0,255,0]克里斯[Color:255,255,255]！你只有10分钟的时间，你需要在这10分钟内找到[Color:0,255,0]基因突变[Color:255,255,255]的[Color:0,255,0]主脑[Color:255,255,255]，并且[Color:0,255,0]摧毁[Color:255,255,255]掉它！10分钟后，[Color:0,255,0]研究所[Color:255,255,255]的大门将会关闭！！！快点行动吧！", "5"},
            {"克里斯（无线电联络）：是！一定完成任务。", "0"},
            {"克里斯：终于找到你了！！！！进行[Color:0,255,0]摧毁[Color:255,255,255]吧！", "0"},
            {"克里斯（无线电联络）：[Color:0,255,0]杰拉德[Color:255,255,255]主管！[Color:0,255,0]基因突变[Color:255,255,255]的[Color:0,255,0]主脑[Color:255,255,255]已经[Color:0,255,0]摧毁[Color:255,255,255]！", "0"},
            {"杰拉德（无线电联络）：太好了！！！！所有的[Color:0,255,0]基因突变者[Color:255,255,255]都已经停止了运作。[Color:0,255,0]克里斯[Color:255,255,255]！你的时间不多了，快点回来吧，大门马上要关了。", "5"},
            {"克里斯（无线电联络）：是！", "0"},
            {"杰拉德：[Color:0,255,0]克里斯[Color:255,255,255]，这次任务你完成的十分出色！", "5"},
            {"克里斯：这一次真是好险啊，再慢一点也许你就见不到我了！", "0"},
            {"杰拉德：现在[Color:0,255,0]贝尔格雷夫[Color:255,255,255]的计划已经被摧毁，目前正是彻底打击[Color:0,255,0]反叛军[Color:255,255,255]的时候了。", "5"},
            {"艾米丽：[Color:0,255,0]杰拉德[Color:255,255,255]主管！我已经追踪到[Color:0,255,0]贝尔格雷夫[Color:255,255,255]的位置！他们目前乘坐列车想要逃跑！！！", "2"},
            {"杰拉德：干的很好！知道了他的位置就好办了！[Color:0,255,0]克里斯[Color:255,255,255]，这次由你亲自把他带回来吧。", "5"},
            {"克里斯：是！请等我的好消息吧！", "0"},
            {"杰拉德：很好！准备好了就来我这里吧！", "5"},
            {"克里斯：[Color:0,255,0]贝尔格雷夫[Color:255,255,255]，我来了！这次绝对不会让你跑掉！", "0"},
            {"克里斯：[Color:0,255,0]贝尔格雷夫[Color:255,255,255]！", "0"},
            {"贝尔格雷夫：又是你？哼！讨人厌的雇佣兵。", "4"},
            {"克里斯：你的计划已经破灭，现在回头还来得及，跟我回去吧！", "0"},
            {"贝尔格雷夫：不，你错了。", "4"},
            {"贝尔格雷夫：真正的较量还并没有开始，我的复仇计划绝不会失败！！！！", "4"},
            {"格拉蒂丝：[Color:0,255,0]贝尔格雷夫[Color:255,255,255]大人，让我来阻止他，您先走吧！", "6"},
            {"贝尔格雷夫：很好！[Color:0,255,0]格拉蒂丝[Color:255,255,255]，你代表着我[Color:0,255,0]贝尔格雷夫[Color:255,255,255]至高无上的荣誉，消灭他！", "4"},
            {"格拉蒂丝：雇佣兵，让你见识一下我的厉害！", "6"},
            {"克里斯：可恶！！！！看来想抓住[Color:0,255,0]贝尔格雷夫[Color:255,255,255]实在是不容易的事情！", "0"},
            {"格拉蒂丝：还等什么，让我看看你的实力！", "6"},
            {"克里斯：来吧！！！！", "0"},
            {"格拉蒂丝：[Color:0,255,0]贝尔格雷夫[Color:255,255,255]大人`````", "6"},
            {"克里斯：糟糕！又让他跑掉了！！！！", "0"},
            {"克里斯：还是先回总部吧！", "0"},
            {"杰拉德：这次侥幸让他逃脱。", "5"},
            {"克里斯：………", "0"},
            {"克里斯：是我的失职````", "0"},
            {"杰拉德：不，[Color:0,255,0]克里斯[Color:255,255,255]，你已经完成了你该做的事情。总部现在提升你为一等级雇佣兵。", "5"},
            {"克里斯：这````", "0"},
            {"克里斯：感谢总部！我会继续努力的。", "0"},
            {"杰拉德：这次虽然让他跑了，不过我相信他暂时也不会对总部有很大的威胁。", "5"},
            {"奥卡希尔：[Color:0,255,0]杰拉德[Color:255,255,255]主管！", "1"},
            {"杰拉德：[Color:0,255,0]奥卡希尔[Color:255,255,255]！有什么事吗？", "5"},
            {"奥卡希尔：发现了[Color:0,255,0]贝尔格雷夫[Color:255,255,255]，在空间站那里。", "1"},
            {"克里斯：[Color:0,255,0]杰拉德[Color:255,255,255]主管！再让我去面对[Color:0,255,0]贝尔格雷夫[Color:255,255,255]一次吧！", "0"},
            {"克里斯：已经让他从我手中跑掉了两次，这次绝不会再让他跑掉了！请相信我！", "0"},
            {"杰拉德：………", "5"},
            {"奥卡希尔：[Color:0,255,0]杰拉德[Color:255,255,255]主管！", "1"},
            {"杰拉德：好吧！[Color:0,255,0]克里斯[Color:255,255,255]，这次见到他，不要再手软！让一切都快点结束吧！", "5"},
            {"克里斯：是！[Color:0,255,0]杰拉德[Color:255,255,255]主管！", "0"},
            {"杰拉德：最后的决战将要来临，做足充分的准备，来这里找我吧！", "5"},
            {"克里斯：[Color:0,255,0]贝尔格雷夫[Color:255,255,255]！你已经无路可逃，让一切事情在这里做个了断吧！", "0"},
            {"贝尔格雷夫：哼！可怜的雇佣兵，很快就让你看到世界上最强大的战士！！", "4"},
            {"克里斯：？！", "0"},
            {"克里斯：啊？怪物！！！！", "0"},
            {"贝尔格雷夫：咳````咳````", "4"},
            {"贝尔格雷夫：没想到G型突变实验如此的强大，让我浑身充满了愤怒与力量！！！", "4"},
            {"克里斯：………", "0"},
            {"贝尔格雷夫：雇佣兵！我就拿你来祭奠我这次复仇计划的开始吧！！！！", "4"},
            {"克里斯：来吧！！！！！！", "0"},
            {"贝尔格雷夫：怎````怎么可能！！！！我的实验！！我伟大的计划！！！！", "4"},
            {"克里斯：贝尔格雷夫！让这一切都结束掉吧！！！！", "0"},
            {"贝尔格雷夫：哇！！！！！", "4"},
    };
    /**
     * True while the dialog box is drawn. It is cleared by paintDialog once the closing slide
     * ends.
     */
    public boolean dialogOpen;
    /**
     * Set by onKeyPressed at the end of a segment. paintDialog then widens dialogInset until the
     * box is gone.
     */
    public boolean dialogClosing;
    /**
     * Current line in dialogLines. Other code compares it with fixed values as a story-progress
     * marker.
     */
    public int dialogIndex = 0;
    public int level;
    /**
     * Vertical inset of the dialog box. It starts at lineHeight + 4 so the box begins closed, and
     * the box only takes input at 0.
     */
    public int dialogInset = FontCache.font.getHeight() + 4;
    /**
     * Frame counter for the dialog, used to toggle arrowPhase every six frames.
     */
    public int blinkCounter;
    /**
     * Vertical bob of the dialog's continue arrow, either 0 or 2.
     */
    public int arrowPhase;
    /**
     * Reset to 50, with combo and level reset to 0, each time the dialog advances.
     */
    public int bonus = 50;
    public int combo = 10;
    /**
     * Cleared when the dialog is closed and loaded is false.
     */
    public Vector messages;
    /**
     * Speaker portraits by dialog portrait value, loaded on demand.
     */
    Image[] portraitImages;
    /**
     * When true, paintDialog keeps its layout and portraits after the box has closed.
     */
    boolean loaded;
    byte state;
    public boolean enemiesLeftShown;
    public int targetY;
    Image avatarImage;
    /**
     * Task record cached by paintTaskDetail on first draw. While it is non-null, a different
     * taskId still shows this record.
     */
    Action currentTask;
    /**
     * Ten loading-screen tips. drawTipScreen picks one index from 0 to 9.
     */
    private String[] tipTexts = {"适度的游戏可开发您的智力，请勿长时间游戏，请保护您的视力！", "游戏中有很多很有趣的东西，而这些东西是留给那些愿意探索的人。", "在合成稀有物品与武器时，需要有合成物品的素材，这些素材可以通过完成任务获得到。", "在总部中会有很多任务可以选择，做任务不仅能够提升角色等级，还可以获得很多好东西哦！", "如果您想保存游戏，可在总部中记录板处进行选择。记得在退出游戏前要记录一下哦！", "在快捷菜单中选择技能装备，可将技能同时装备在7，*，9，三个快捷栏中对应使用。获得技能和等级相关。", "在快捷菜单中选择背包，可将部分道具装备在1，3，两个快捷栏中对应使用。", "在快捷菜单中选择背包，选择武器进行装备，装备后按0键可使用武器，但需要有对应的子弹数。", "游戏中一些特殊物品只要放在背包中，即可起到作用。例如雇佣兵背心，子弹，结晶等等。", "领取任务后，可在总部中间的升降梯处移动到小地图。"};
    /**
     * One entry per task id: paintTaskDetail shows 0 as not taken, 1 as unfinished and 2 as done.
     */
    public int[] taskStates = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Extra upward shift of the task detail body, in pixels.
     */
    private int taskBodyOffset = 50;
    /**
     * Task records keyed by Integer id, built by loadTable.
     */
    public Hashtable taskTable;
    /**
     * Item records keyed by Integer id, built by loadMap.
     */
    public Hashtable itemTable;
    private Image[] tipImages;
    /**
     * Extra upward shift of the character page body, in pixels.
     */
    private int characterBodyOffset = 53;
    /**
     * Highlighted skill row, 0 to 4.
     */
    private int skillRow;
    /**
     * 1 while the skill page is choosing which hotkey slot to bind, otherwise 0.
     */
    private int hotkeyPicking;
    /**
     * Scroll of the tip-screen background, 0 to 35, one per frame.
     */
    private int tipScroll;
    /**
     * Character page view: 0 stats, 1 effect. toggleMode and toggleView flip it.
     */
    int characterView;
    /**
     * Two name images per skill row, the not-learned one first, indexed by 2 * row +
     * skillLearned[row].
     */
    private Image[] skillNameImages;
    /**
     * This array has five entries, the same length as skillCosts.
     */
    int[] skillLearned = {1, 1, 0, 0, 0};
    /**
     * Three skill hotkey slots, drawn with the 7, * and 9 key images. -1 means empty, otherwise 10
     * + skill row.
     */
    int[] skillHotkeys = {-1, -1, -1};
    /**
     * There are five costs, rising by 5 per entry from 20 to 40.
     */
    int[] skillCosts = {20, 25, 30, 35, 40};
    /**
     * Item kind bound to each of the two item shortcut slots, drawn with the 1 and 3 key images.
     * -1 means empty.
     */
    public int[] shortcutKinds = {-1, -1};
    /**
     * This has the same length and the same -1 start as shortcutKinds. The two arrays are kept at two
     * entries each.
     */
    public int[] shortcutIcons = {-1, -1};
    /**
     * Item shortcut slot being chosen, 0 or 1.
     */
    private int shortcutSlot;
    /**
     * 1 while the bag is choosing a shortcut slot for the selected item. confirmSelection then
     * binds instead of opening the menu.
     */
    private int shortcutBinding;
    /**
     * Step through arrowBob, shared by the bag action menu and the skill page.
     */
    private int arrowBobStep;
    /**
     * Eight-frame sideways bob for selection arrows, peaking at 2 px.
     */
    private int[] arrowBob = {0, 0, 1, 1, 2, 2, 1, 1};
    /**
     * Extra upward shift of the skill page body, in pixels.
     */
    private int scrollOffset = 65;
    /**
     * Pixels the ticker text has scrolled since it last restarted.
     */
    private int tickerScroll;
    /**
     * Measured width of the ticker text. -1 makes the next drawScrollingText measure again and
     * restart.
     */
    private int tickerWidth = -1;
    /**
     * Start x of the current ticker pass: 88 on restart, 176 after wrapping.
     */
    int tickerX;
    /**
     * Pixels the ticker moves per frame.
     */
    int tickerStep = 2;
    private Image[] smallDigitImages;
    /**
     * Highlighted skill hotkey slot, 0 to 2.
     */
    private int hotkeySlot;
    /**
     * Help strings indexed by drawPanel's help index: menu entries use 2, 3, 14 to 18 and 21,
     * skill rows 22 to 31, and character effects 32 onwards.
     */
    private String[] helpTexts = {"开始一段新的故事，您将扮演一名执政党雇佣兵克里斯，一次次击败对手，最终成为特种兵的艰难旅程。", "进行上次的游戏进度，继续打击反叛军势力。", "对声音进行调整，可以将声音调整为开启与关闭状态，也可以对声音进行大小的调整。", "新手上路必读手册，可以帮助新手快速学习游戏基本功能。", "查看游戏开发商与客服详细信息！", "游戏时间不要太长哦！现在该休息啦！", "通过总部电梯，可以移动到大地图中，在大地图中可以选择想去的地点。", "在奥卡希尔教官处可以领取简单的支线任务，通过完成支线任务可以获得相应的奖励哦！", "在珍妮处可以进行道具的交易！交易的基本就是要有足够的金钱哦！", "可以随时来记忆游戏，以便日后继续体验。", "在这里可以存放您暂时不需要的物品，以及取出您需要的物品。", "左右移动可以选择想要去的地方，按5键可进入场景，如果您的身上有任务，在地图中将会有“目的地”的提示哦！", "在艾米丽处可以进行稀有道具的合成与武器的改造哦！进行合成时需要必须的素材哦！", "在杰拉德处可以进行剧情任务的领取，领取剧情任务可以推动整个游戏向下发展。也会获得相应的特殊奖励哦！", "直接返回到游戏状态。", "可以查看到角色当前的状态。", "可装备目前所拥有的所有技能，最大可同时装备三种技能，对应7，*，9键使用技能。", "可查看各种道具，或者移动道具，或者装备道具，道具装备上之后可使用快皆栏1，3键对应使用。", "可查看到当前领取的剧情任务或是支线任务。里面记载着详细的任务信息。", "新手上路必读手册，可以帮助新手快速学习游戏基本功能。", "对声音进行调整，可以将声音调整为开启与关闭状态，也可以对声音进行大小的调整。", "直接返回到主菜单界面。", "初级技能，5级可以学习。使用一套华丽的连续技击打单体敌人。", "初级技能，8级可以学习。打出一道杀气，让面前的所有敌人全部倒下。", "中级技能，12级可以学习。急速向前突击，瞬间疯狂击打对手，可造成严重伤害。", "高级技能，17级可以学习。蓄力释放出强大的电光波，打中一个敌人之后将会", "终级技能，22级可以学习。蕴涵宇宙之力，强力一击，让所有敌人瞬间飞灰湮灭。", "未学习！", "未学习！", "未学习！", "未学习！", "未学习！", "增加角色10%体力值。", "增加角色10%攻击力。", "增加角色5%暴击率。", "获得额外10%经验值。", "访问更多精彩游戏！"};
    /**
     * Wrapped lines of the chosen tip. It stays fixed until releaseResources clears it.
     */
    private Vector tipLines;
    private Random random;
    public Sprite[] effectSprites;
    public boolean heroHitShown;
    /**
     * Ten floating number slots, each [x, y, value, alive flag, type]. addDamageNumber fills them
     * in a ring.
     */
    private int[][] damageNumbers = new int[10][5];
    private Image[] characterImages;
    /**
     * Next slot addDamageNumber writes. It wraps from 9 back to 0 and overwrites the oldest entry.
     */
    private int nextDamageSlot;
    public Sprite target;
    /**
     * While set, drawTextBox shows message, and drawMessageBox keeps messageLines when
     * messageShown is clear.
     */
    public boolean hintShown;
    private Sprite upgradeSprite;
    private Image logoImage;
    /**
     * Comma-split reward fields of currentTask: field 0 is the reward kind and the rest its
     * values.
     */
    private String[] taskArgs;

    /**
     * While true, drawHitEffect plays the hit effect. It clears itself on the effect's last frame.
     */
    public boolean effectActive;

    // kill counter of the current mission: kills so far and the count that ends it
    public int enemiesKilled;
    public int enemyTotal;

    // mission flags set and read by the scene and the enemies
    public boolean inputDone;
    public boolean soundOn;
    public boolean canSave;
    public boolean dying;
    public boolean pending;
    public boolean retry;
    public boolean frozen;
    public boolean skipIntro;
    public boolean hudVisible;
    public boolean bossHit;
    public int pendingKey;
    public int tickCount;
    public Sprite chargeSprite;



    /**
     * Builds the player and the status image. All other images load through the load methods or
     * lazily on first draw.
     */
    public Config() {
        {
            int[][] table = {{51, 9}, {99, 9}, {145, 9}, {193, 9}, {9, 22},
                    {9, 44}, {9, 159}, {9, 184}, {237, 22}, {237, 44},
                    {237, 159}, {237, 184}};
        }

        // This runs only after every field initializer above, so lineHeight, dialogInset and the text
        // tables are already set when it is called.
        loadSprites();
    }


    /**
     * Replaces player with a new Player every call, so resetState starts from whatever a new
     * Player holds.
     */
    private void loadSprites() {
        player = new Player();
        player.sprite = new Sprite("/sprite/zhujiao.sprite", "/sprite/zhujiao.png");
        // Looping keeps the hero animation cycling instead of stopping on its last frame.
        player.sprite.setLooping(true);
        // Places the sprite at the screen position the new Player starts with.
        player.sprite.setPosition(player.screenX, player.screenY);
        // A missing image is ignored and leaves statusImage unchanged.
        try {
            statusImage = Image.createImage("/sprite/jiaosezhuangtai.png");
        } catch (IOException e) {
        }
    }


    public final void resetState() {
        // A new zero-filled array of the same length, so every task reads as not taken.
        taskStates = new int[taskStates.length];
        messageShown = false;
        active = false;
        radialMenuOpen = false;
        dialogOpen = false;
        enemyTotal = 0;
        dialogIndex = 0;
        // Drops any wrapped message so the next one is wrapped from scratch.
        messageLines = null;
        messages = null;
        // loadSprites must run first, because it creates player, which upgradeGrid reads for
        // the layout index.
        loadSprites();
        // true rebuilds an empty grid at the new player's level without touching any vectors.
        upgradeGrid(true);
        // New arrays rather than cleared ones, so code holding the old arrays no longer shares
        // them.
        skillLearned = new int[]{1, 1, 0, 0, 0};
        skillHotkeys = new int[]{-1, -1, -1};
        skillCosts = new int[]{20, 25, 30, 35, 40};
        shortcutKinds = new int[]{-1, -1};
        shortcutIcons = new int[]{-1, -1};
    }


    /**
     * Static confirm box 100 by 80 at (38, 64). The text is centred at x 88 (anchor 17,
     * TOP|HCENTER) and the two labels sit in the bottom corners with anchors BOTTOM|LEFT and
     * BOTTOM|RIGHT.
     */
    public static void drawDialog(Graphics g, String text) {
        g.setColor(0);
        g.fillRect(38, 64, 100, 80);
        g.setColor(0xFFFFFF);
        g.drawRect(38, 64, 100, 80);
        g.drawString(text, 88, 69, 17);
        g.setColor(0xFF0000);
        g.drawString("确定", 39, 143, 36);
        g.drawString("返回", 137, 143, 40);
    }


    /**
     * Flips characterView between 0 and 1. Any value other than 1 becomes 1.
     */
    public final void toggleMode() {
        if (characterView == 1) {
            characterView = 0;
        } else {
            characterView = 1;
        }
    }


    /**
     * Same flip as toggleMode: 1 becomes 0 and anything else becomes 1.
     */
    public final void toggleView() {
        if (characterView == 1) {
            characterView = 0;
        } else {
            characterView = 1;
        }
    }


    /**
     * With isReset it only rebuilds an empty grid for the current level. Otherwise it raises the
     * bag one level, up to level 3, keeps the old cells in the top-left of the larger grid and
     * renumbers every stored item position for the new row width.
     */
    public final void upgradeGrid(boolean isReset) {
        if (isReset) {
            grid = new int[gridSizes[player.layoutIndex - 1][0]][gridSizes[player.layoutIndex - 1][1]];
            return;
        }
        // player.layoutIndex is 1-based and selects a row of gridSizes, so it grows only up to
        // 3, the last size.
        if (player.layoutIndex < 3) {
            final int oldIndex = player.layoutIndex;
            player.layoutIndex++;
            int[][] oldGrid = grid;
            grid = new int[gridSizes[player.layoutIndex - 1][0]][gridSizes[player.layoutIndex - 1][1]];
            // The new grid is at least as large in both directions, so every old index fits.
            for (int y = 0; y < oldGrid.length; y++) {
                for (int x = 0; x < oldGrid[0].length; x++) {
                    grid[y][x] = oldGrid[y][x];
                }
            }
            // Re-map stored cell indices from the old row width to the new one
            int cellIndex;
            // Renumbers each stored position from the old width to the new one. From 4 to 5
            // columns, cell 6 (row 1, column 2) becomes 1 * 5 + 2 = 7. Row-0 positions satisfy
            // index / width == 0 and keep their number, since the row term is zero.
            for (int i = 0; i < player.cellIndices.size(); i++) {
                if ((cellIndex = Integer.parseInt(new StringBuffer().append("").append(player.cellIndices.elementAt(i)).toString())) / gridSizes[oldIndex - 1][1] > 0) {
                    player.cellIndices.setElementAt(new StringBuffer().append("").append(cellIndex / gridSizes[oldIndex - 1][1] * gridSizes[player.layoutIndex - 1][1] + cellIndex % gridSizes[oldIndex - 1][1]).toString(), i);
                }
            }
            // The upgrade notice goes through the shared game logic object, so it appears in the
            // next message box draw.
            GameController.instance.gameLogic.messageShown = true;
            GameController.instance.gameLogic.message = "背包等级提升！";
        }
    }


    /**
     * Draws one frame of the bag: panel, header, grid, items with count badges, the piece being
     * placed, the action menu, the description ticker and the shortcut slot picker. onClick true
     * slides the panel in and false slides it out.
     */
    public final void drawBag(Graphics g, int mode, boolean onClick) {
        if (boxImages == null) {
            loadBoxImages();
        }
        // Soft keys 5 and 3 with no help text. The bag draws its own ticker later.
        drawPanel(g, onClick, 5, 3, -1);
        g.drawImage(boxImages[11], 88, 5 - bagSlide, 17);
        g.drawImage(boxImages[0], 88, 12 - bagSlide, 17);
        if (mode == 0) {
            originY = 60;
            buttonOffset = 0;
            // The (animTick + 4) phase keeps this image bobbing out of step with the header tile,
            // which uses animTick directly.
            g.drawImage(boxImages[12], 88 + animFrames[(animTick + 4) % animFrames.length], originY - 19, 17);
        } else {
            buttonOffset = 1;
            originY = 50;
        }
        drawHeaderTile(g, 88, 165);
        // Clips to x 25 to 151 so the grid and frame are cut at the panel sides while sliding.
        g.setClip(25, 0, 126, 208);
        drawGrid(g, 0, originY - bagSlide * 3, gridSizes[player.layoutIndex - 1][0], gridSizes[player.layoutIndex - 1][1], cursorX);
        g.setClip(25, 0, 126, 208);
        drawFrame(g, 0, originY - bagSlide * 3, gridSizes[player.layoutIndex - 1][1] * cellSize, gridSizes[player.layoutIndex - 1][0] * cellSize, cursorX);

        // The panel slides 20 pixels per frame. bagSlide runs between 0 and 60 and contents are
        // drawn at originY - bagSlide * 3, so at 60 they sit 180 pixels above their resting
        // place and reach it after three frames.
        if (onClick) {
            if (bagSlide > 0) {
                bagSlide = bagSlide - 20;
            }
        } else if (bagSlide < 60) {
            bagSlide += 20;
        }
        // The selected item's cells are highlighted before its icon is drawn, so the icon sits on
        // top. No highlight is drawn while a piece is being placed.
        for (int i = 0; i < player.inventory.size(); i++) {
            if (selectedItem == i && !placing) {
                drawItemCells(player.inventory, player.cellIndices, g, i);
            }
            // An item's position is the grid's left edge plus column times cellSize, then the
            // piece's own offset from pieceOffsets. On the 4x4 grid the left edge is (176 - 100) /
            // 2 = 38, so cell 6 (row 1, column 2) starts at x = 38 + 50 plus offsetX.
            g.drawImage(itemIcons[((DataRecord) player.inventory.elementAt(i)).iconIndex], (176 - gridSizes[player.layoutIndex - 1][0] * cellSize) / 2 + cellSize * (Integer.parseInt(new StringBuffer().append("").append(player.cellIndices.elementAt(i)).toString()) % gridSizes[player.layoutIndex - 1][0]) + cursorX + pieceOffsets[((DataRecord) player.inventory.elementAt(i)).slot][0], originY - bagSlide * 3 + cellSize * (Integer.parseInt(new StringBuffer().append("").append(player.cellIndices.elementAt(i)).toString()) / gridSizes[player.layoutIndex - 1][0]) + pieceOffsets[((DataRecord) player.inventory.elementAt(i)).slot][1], 20);
            // The count badge is placed 10 px in from the icon's right and bottom edges, so it
            // overlaps the icon's lower-right corner.
            drawNumberWithIcon(g, Integer.parseInt(new StringBuffer().append("").append(player.counts.elementAt(i)).toString()), (176 - gridSizes[player.layoutIndex - 1][0] * cellSize) / 2 + cellSize * (Integer.parseInt(new StringBuffer().append("").append(player.cellIndices.elementAt(i)).toString()) % gridSizes[player.layoutIndex - 1][0]) + cursorX + pieceOffsets[((DataRecord) player.inventory.elementAt(i)).slot][0] + itemIcons[((DataRecord) player.inventory.elementAt(i)).iconIndex].getWidth() - 10, originY - bagSlide * 3 + cellSize * (Integer.parseInt(new StringBuffer().append("").append(player.cellIndices.elementAt(i)).toString()) / gridSizes[player.layoutIndex - 1][0]) + pieceOffsets[((DataRecord) player.inventory.elementAt(i)).slot][1] + itemIcons[((DataRecord) player.inventory.elementAt(i)).iconIndex].getHeight() - 10);
        }
        
        // The piece being placed is drawn last so it covers the items below it. Its cells show the
        // blocked overlay where they hit occupied cells.
        if (placing) {
            drawItemCells(player.stockItems, null, g, stockIndex);
            g.drawImage(itemIcons[((DataRecord) player.stockItems.elementAt(stockIndex)).iconIndex], (176 - gridSizes[player.layoutIndex - 1][0] * cellSize) / 2 + cellSize * (anchorCell % gridSizes[player.layoutIndex - 1][0]) + cursorX + cursorX + pieceOffsets[((DataRecord) player.stockItems.elementAt(stockIndex)).slot][0], originY - bagSlide * 3 + cellSize * (anchorCell / gridSizes[player.layoutIndex - 1][0]) + pieceOffsets[((DataRecord) player.stockItems.elementAt(stockIndex)).slot][1], 20);
        }
        // Action rows are 25 px apart starting at y 64. With buttonOffset 1 only four rows are
        // drawn, showing labels 1 to 4.
        if (actionMenuOpen) {
            if (boxIcons == null) {
                try {
                    boxIcons = new Image[5];
                    boxIcons[0] = Image.createImage("/box/fangru.png");
                    boxIcons[3] = Image.createImage("/box/yidong.png");
                    boxIcons[2] = Image.createImage("/box/zhuangbei.png");
                    boxIcons[1] = Image.createImage("/box/shiyong.png");
                    boxIcons[4] = Image.createImage("/box/quxiao.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            g.setColor(31, 25, 42);
            for (int i = 0; i < boxIcons.length - buttonOffset; i++) {
                g.fillRect(53, 64 + i * 25, 75, 18);
                drawFrame(g, 0, 64 + i * 25, 70, 16, 0);
                // Arrows bob only on the highlighted row. arrowBobStep advances once per frame,
                // wrapping after eight steps.
                if (actionStep == i) {
                    g.drawImage(iconImages[17], 58 - arrowBob[arrowBobStep], 64 + i * 25 + 3, 17);
                    g.drawImage(iconImages[16], 118 + arrowBob[arrowBobStep], 64 + i * 25 + 3, 17);
                    if (arrowBobStep < arrowBob.length - 1) {
                        arrowBobStep++;
                    } else {
                        arrowBobStep = 0;
                    }
                }
                g.drawImage(boxIcons[i + buttonOffset], 88, 64 + i * 25 + 3, 17);
            }
        }
        // Full-screen clip is restored before the ticker, which sets and resets its own clip.
        g.setClip(0, 0, 176, 208);
        // The range check keeps a stale index from reading past the inventory after an item has
        // been removed.
        if (player.inventory.size() > 0 && selectedItem < player.inventory.size()) {
            drawScrollingText(g, new StringBuffer().append(((DataRecord) player.inventory.elementAt(selectedItem)).name).append(":").append(((DataRecord) player.inventory.elementAt(selectedItem)).description).toString(), 50, 206, 76);
        }
        // Picker for the two item shortcut slots: boxes at x 90 and 114, each with its bound icon
        // and the key digit 1 or 3 below it.
        if (shortcutBinding == 1) {
            g.drawImage(iconImages[13], 90, 90, 20);

            if (shortcutSlot == 0) {
                GameController.instance.gameLogic.cursorSprite.paint(g, 102, 102);
                GameController.instance.gameLogic.cursorSprite.nextFrame();
            }
            if (shortcutIcons[0] >= 0) {
                g.drawImage(popIcons[shortcutIcons[0]], 94, 94, 20);
            }
            g.drawImage(iconImages[1], 105, 104, 20);

            g.drawImage(iconImages[13], 114, 90, 20);
            if (shortcutSlot == 1) {
                GameController.instance.gameLogic.cursorSprite.paint(g, 126, 102);
                GameController.instance.gameLogic.cursorSprite.nextFrame();
            }
            if (shortcutIcons[1] >= 0) {
                g.drawImage(popIcons[shortcutIcons[1]], 118, 94, 20);
            }
            g.drawImage(iconImages[3], 129, 104, 20);
        }

    }


    /**
     * Draws one frame of the warehouse list: header, "position / total" counter, the visible rows
     * with names and counts, the row cursor and the selected entry's description ticker.
     */
    public final void drawBagPanel(Graphics g, boolean onClick) {
        if (boxImages == null) {
            loadBoxImages();
        }
        drawPanel(g, onClick, 5, 3, -1);

        originY = 60;
        g.drawImage(buttonImages[10], 88, 5 - bagSlide, 17);
        g.drawImage(boxImages[1], 88, 12 - bagSlide, 17);
        g.drawImage(boxImages[12], 88 + animFrames[(animTick + 4) % animFrames.length], originY - 19, 17);
        drawHeaderTile(g, 88, 165);

        // With entry 3 of 7 selected, 3 is drawn right-aligned before x 85, then image 10, then 7
        // from x 92.
        drawNumber(g, 92, 32 - bagSlide, player.stockItems.size());
        drawNumberRightAligned(g, 85, 32 - bagSlide, stockIndex + 1);
        g.drawImage(iconImages[10], 85, 32 - bagSlide, 20);
        g.setColor(0xFFFFFF);

        g.setClip(25, 0, 126, 208);
        // Only layoutSize[0] rows are shown, starting at stockTop, and scrollX shifts the whole list
        // horizontally.
        for (int y = stockTop; y < stockTop + layoutSize[0]; y++) {
            for (int x = 0; x < layoutSize[1]; x++) {
                // Each tile gets a separator line from 3 px before its left edge to 6 px past its
                // right edge.
                g.drawImage(boxImages[8], (176 - layoutSize[1] * slotWidth) / 2 + slotWidth * x + scrollX, originY - bagSlide * 3 + slotWidth * (y - stockTop), 20);
                g.drawLine((176 - layoutSize[1] * slotWidth) / 2 - 3 + slotWidth * x + scrollX, originY - bagSlide * 3 + slotWidth * (y - stockTop), (176 - layoutSize[1] * slotWidth) / 2 + slotWidth * x + slotWidth + scrollX + 6, originY - bagSlide * 3 + slotWidth * (y - stockTop));
            }
            // Rows past the end of the list draw only their empty tiles.
            if (player.stockItems.size() > y) {
                g.drawImage(nameImages[((DataRecord) player.stockItems.elementAt(y)).iconIndex], 40 + scrollX, originY - bagSlide * 3 + slotWidth * (y - stockTop) + 5, 20);
                drawNumberWithIcon(g, Integer.parseInt(new StringBuffer().append(player.stockCounts.elementAt(y)).append("").toString()), 41 + scrollX + nameImages[((DataRecord) player.stockItems.elementAt(y)).iconIndex].getWidth(), originY - bagSlide * 3 + slotWidth * (y - stockTop) + 7);
            }
        }
        drawFrame(g, 0, originY - bagSlide * 3, layoutSize[1] * slotWidth + 6, layoutSize[0] * slotWidth, scrollX);
        // The cursor's y follows stockIndex - stockTop, so it stays on the selected row within the
        // window.
        stockCursor.paint(g, (176 - layoutSize[1] * slotWidth) / 2 + scrollX + 49, originY + 13 - bagSlide * 3 + slotWidth * (stockIndex - stockTop));
        stockCursor.nextFrame();
        // Same 20 px per frame slide as the bag panel.
        if (onClick) {
            if (bagSlide > 0) {
                bagSlide = bagSlide - 20;
            }
        } else if (bagSlide < 60) {
            bagSlide += 20;
        }
        g.setClip(0, 0, 176, 208);
        // With an empty warehouse nothing is read at stockIndex.
        if (player.stockItems.size() > 0) {
            drawScrollingText(g, new StringBuffer().append(((DataRecord) player.stockItems.elementAt(stockIndex)).name).append(":").append(((DataRecord) player.stockItems.elementAt(stockIndex)).description).toString(), 50, 206, 76);
        }
    }


    /**
     * x and y are not read. The tile is always drawn at (88, 165) with a bob from animFrames.
     */
    private void drawHeaderTile(Graphics g, int x, int y) {
        g.drawImage(buttonImages[0], 88 + animFrames[animTick], 165, 17);
        animTick++;
        // animTick cycles from 0 to 11, matching the 12 entries of animFrames.
        if (animTick > 11) {
            animTick = 0;
        }
    }


    /**
     * Draws a tiled border around a width by height box centred on the 176 px screen, moved by px
     * plus shift. A 100 px box starts its left edge tiles at (176 - 100) / 2 - 5 = 33.
     */
    public final void drawFrame(Graphics g, int px, int py, int width, int height, int shift) {
        if (boxImages == null) {
            loadBoxImages();
        }
        // Clips to the box height so the last 10 px side tile does not run past the bottom edge.
        g.setClip((176 - width) / 2 - 5 + px + shift, py - 5, width + 10, height + 5);
        for (int i = 0; i < height; i += 10) {
            g.drawImage(boxImages[2], (176 - width) / 2 - 5 + shift + px, py + i, 20);
            g.drawImage(boxImages[2], (176 - width) / 2 + width + 1 + shift + px, py + i, 20);
        }
        // Clips the top and bottom tiles to the box width for the same reason.
        g.setClip((176 - width) / 2 + px + shift, 0, width, 208);
        for (int i = 0; i < width; i += 10) {
            g.drawImage(boxImages[3], (176 - width) / 2 + i + shift + px, py - 5, 20);
            g.drawImage(boxImages[3], (176 - width) / 2 + i + shift + px, py + height + 1, 20);
        }
        // Resets the clip to the full screen. Callers that clipped earlier must set their clip
        // again afterwards, as drawBag does.
        g.setClip(0, 0, 176, 208);
        g.drawImage(boxImages[7], (176 - width) / 2 - 5 + shift + px, py - 5, 20);
        g.drawImage(boxImages[6], (176 - width) / 2 + width + shift + px, py - 5, 20);
        g.drawImage(boxImages[4], (176 - width) / 2 - 5 + shift + px, py + height, 20);
        g.drawImage(boxImages[5], (176 - width) / 2 + width + shift + px, py + height, 20);
    }


    /**
     * The left edge is centred using rows, not cols. All callers pass square sizes, except the 2
     * by 5 task grid, which passes a -38 shift to compensate.
     */
    public final void drawGrid(Graphics g, int px, int py, int rows, int cols, int dx) {
        g.setColor(197, 192, 202);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                g.drawImage(boxImages[8], (176 - rows * cellSize) / 2 + cellSize * x + dx + px, py + cellSize * y, 20);
                g.drawRect((176 - rows * cellSize) / 2 + cellSize * x + dx + px, py + cellSize * y, cellSize, cellSize);
            }
        }
    }


    /**
     * Three modes in order of priority: in placement it moves the anchor up one row unless already
     * in row 0, in the action menu it wraps from the first row to the last visible one, and
     * otherwise it wraps the item selection. With an empty inventory the wrap sets selectedItem to
     * -1.
     */
    public final void moveUp() {
        if (placing) {
            if (anchorCell >= gridSizes[player.layoutIndex - 1][0]) {
                anchorCell -= gridSizes[player.layoutIndex - 1][0];
            }
            return;
        }
        if (actionMenuOpen) {
            if (actionStep > 0) {
                actionStep--;
            } else {
                actionStep = 4 - buttonOffset;
            }
            return;
        }
        if (selectedItem > 0) {
            selectedItem--;
        } else {
            selectedItem = player.inventory.size() - 1;
        }
        // A new selection restarts the description ticker.
        tickerWidth = -1;
    }


    /**
     * Mirror of moveUp. The action menu wraps from its last visible row, 4 - buttonOffset, back to
     * 0.
     */
    public final void moveDown() {
        if (placing) {
            // In placement mode anchorCell is the anchor cell index. Moving down is allowed only
            // while the piece's rows still fit. On a 4-row grid, a 2-row piece at row 1 gives 1 +
            // 2 = 3 < 4, so it moves to row 2 and no further.
            if (anchorCell / gridSizes[player.layoutIndex - 1][0] + readSlotField(player.stockItems, stockIndex, 0) < gridSizes[player.layoutIndex - 1][0]) {
                anchorCell += gridSizes[player.layoutIndex - 1][0];
            }
            return;
        }
        if (actionMenuOpen) {
            if (actionStep < 4 - buttonOffset) {
                actionStep++;
            } else {
                actionStep = 0;
            }
            return;
        }
        if (selectedItem < player.inventory.size() - 1) {
            selectedItem++;
        } else {
            selectedItem = 0;
        }
        tickerWidth = -1;
    }


    /**
     * Left and right ignore the action menu. In the shortcut picker they toggle between slots 0
     * and 1.
     */
    public final void moveLeft() {
        if (actionMenuOpen) {
            return;
        }
        if (shortcutBinding == 1) {
            if (shortcutSlot > 0) {
                shortcutSlot--;
            } else {
                shortcutSlot = 1;
            }
            return;
        }
        if (placing) {
            // In placement the anchor stops at column 0. With width 4, anchorCell 8 (row 2, column
            // 0) stays put.
            if (anchorCell % gridSizes[player.layoutIndex - 1][1] != 0) {
                anchorCell--;
            }
            return;
        }
        if (selectedItem > 0) {
            selectedItem--;
        } else {
            selectedItem = player.inventory.size() - 1;
        }
        tickerWidth = -1;
    }


    /**
     * Mirror of moveLeft. The anchor moves right only while its column plus the shape's column
     * count stays under the width.
     */
    public final void moveRight() {
        if (actionMenuOpen) {
            return;
        }
        if (shortcutBinding == 1) {
            if (shortcutSlot < 1) {
                shortcutSlot++;
            } else {
                shortcutSlot = 0;
            }
            return;
        }
        if (placing) {
            // Width 4 and a 2-column piece at column 1: 1 + 2 = 3 < 4, so it moves to column 2 and
            // stops there.
            if (anchorCell % gridSizes[player.layoutIndex - 1][1] + readSlotField(player.stockItems, stockIndex, 1) < gridSizes[player.layoutIndex - 1][1]) {
                anchorCell++;
            }
            return;
        }
        if (selectedItem < player.inventory.size() - 1) {
            selectedItem++;
        } else {
            selectedItem = 0;
        }
        tickerWidth = -1;
    }


    /**
     * Tries to put warehouse entry stockIndex into the bag at cellIndex. On success it marks its
     * cells, appends it to the three bag vectors, takes quantity from the warehouse and returns
     * true. On failure it changes only shortcutBinding and returns false, so placement mode stays
     * on.
     */
    public final boolean placeItem(int cellIndex, int quantity) {
        boolean result = false;
        shortcutBinding = 0;
        // The fit test runs first, so no grid cell or vector is changed for a piece that would
        // overlap or leave the grid.
        if (fitsAt(player.stockItems, stockIndex, cellIndex)) {
            placing = false;
            // Mark the cells covered by the item's shape
            int cols = readSlotField(player.stockItems, stockIndex, 1);
            int rows = readSlotField(player.stockItems, stockIndex, 0);
            // Marks are slot + 1 so that 0 still means an empty cell.
            int mark = ((DataRecord) player.stockItems.elementAt(stockIndex)).slot + 1;
            // Set before appending, so it becomes the index of the new item.
            selectedItem = player.inventory.size();
            // Mask values follow the two size fields, row after row: cell (row, col) is field 2 +
            // row * cols + col.
            for (int col = 0; col < cols; col++) {
                for (int row = 0; row < rows; row++) {
                    if (readSlotField(player.stockItems, stockIndex, 2 + row * cols + col) != 0) {
                        grid[row + cellIndex / gridSizes[player.layoutIndex - 1][0]][col + cellIndex % gridSizes[player.layoutIndex - 1][0]] = mark;
                    }
                }
            }
            // Move the item from the stock into the bag
            if (player.stockItems.size() == 0) {
                DataRecord item = (DataRecord) GameController.instance.gameLogic.itemTable.get(Integer.valueOf(new StringBuffer().append("").append(stockIndex).toString()));
                player.inventory.addElement(item);
                player.counts.addElement(new StringBuffer().append("").append(quantity).toString());
                player.cellIndices.addElement(new StringBuffer().append("").append(cellIndex).toString());
            } else {
                // inventory, counts and cellIndices are parallel vectors and must grow together.
                // Counts and indices are stored as decimal strings.
                DataRecord item = (DataRecord) player.stockItems.elementAt(stockIndex);
                player.inventory.addElement(item);
                player.counts.addElement(new StringBuffer().append("").append(quantity).toString());
                player.cellIndices.addElement(new StringBuffer().append("").append(cellIndex).toString());
                int stock;
                // The stored count is parsed back from its string. Stock 3 with quantity 1 leaves
                // "2". Stock equal to or below quantity removes both warehouse entries.
                if ((stock = Integer.parseInt(new StringBuffer().append("").append(player.stockCounts.elementAt(stockIndex)).toString())) <= quantity) {
                    player.stockItems.removeElementAt(stockIndex);
                    player.stockCounts.removeElementAt(stockIndex);
                } else {
                    player.stockCounts.setElementAt(new StringBuffer().append("").append(stock - quantity).toString(), stockIndex);
                }
            }
            // cursorY is raised only when movingItem was clear, and movingItem is cleared afterwards
            // in either case.
            if (!movingItem) {
                cursorY = 1;
            }
            result = true;
            movingItem = false;
            // stockIndex and stockTop step back by one after every placement, whether or not the
            // entry was removed.
            if (stockIndex > 0) {
                stockIndex--;
                if (stockTop > 0) {
                    stockTop--;
                }
            }
        }
        return result;
    }



   /**
    * Confirm key for the bag. In the shortcut picker it binds the selected item to shortcutSlot.
    * In placement it tries placeItem. Otherwise it opens the action menu, or, with the menu open,
    * runs the highlighted action and closes the menu.
    */
   public final void confirmSelection() {
      if(this.shortcutBinding == 1) {
         int itemCost = ((DataRecord)this.player.inventory.elementAt(this.selectedItem)).cost;
         boolean alreadyBound = false;

         // shortcutIcons holds the item's cost value, which drawShortcutSlots also uses as a
         // popIcons index. An item already bound to another slot is refused, while rebinding
         // the same slot is allowed.
         for(int slot = 0; slot < this.shortcutIcons.length; ++slot) {
            if(slot != this.shortcutSlot && this.shortcutIcons[slot] == itemCost) {
               alreadyBound = true;
            }
         }

         if(alreadyBound) {
            this.messageShown = true;
            // The duplicate binding is refused with a fixed message and both slot arrays are left
            // unchanged.
            this.message = "\u8be5\u9053\u5177\u5df2\u5728\u5feb\u6377\u680f\uff01";
         } else {
            this.shortcutIcons[this.shortcutSlot] = itemCost;
            this.shortcutKinds[this.shortcutSlot] = ((DataRecord)this.player.inventory.elementAt(this.selectedItem)).kind;
         }

         // The picker closes whether or not the binding succeeded.
         this.shortcutBinding = 0;
      } else {
         int rank;
         // placeItem's result is ignored. A failed placement leaves placing set so the player can
         // move the piece and try again.
         if(this.placing) {
            this.placeItem(this.anchorCell, this.placeQuantity);
         } else if(!this.actionMenuOpen && this.player.cellIndices.size() > 0) {
            this.actionMenuOpen = true;
            this.actionStep = 0;
         } else if(this.actionMenuOpen) {
            // carry out the chosen menu entry for the selected item
            switch(this.actionStep + this.buttonOffset) {
            case 0:
               // While dialogIndex is 30 this action is refused and hint 9 is shown instead.
               if(this.dialogIndex == 30) {
                  this.messageShown = true;
                  GameController.instance.stageScreen.hintIndex = 9;
               } else {
                  // Cells must be cleared while the record still exists; after removeItem,
                  // selectedItem refers to a different item or none.
                  this.clearCells(this.selectedItem);
                  this.player.removeItem(this.selectedItem);
               }
               break;
            case 1:
               if(this.dialogIndex == 30) {
                  this.messageShown = true;
                  GameController.instance.stageScreen.hintIndex = 9;
               } else if(((DataRecord)this.player.inventory.elementAt(this.selectedItem)).kind == 5) {
                  if(this.canConfirm) {
                     this.active = true;
                     this.radialMenuOpen = false;
                     GameController.instance.stageScreen.paused = false;
                     this.player.useItem(((DataRecord)this.player.inventory.elementAt(this.selectedItem)).kind, true);
                  }
               } else {
                  this.player.useItem(((DataRecord)this.player.inventory.elementAt(this.selectedItem)).kind, true);
                  // The selection returns to the first item after a use.
                  this.selectedItem = 0;
               }
               break;
            case 2:
               // rank 1 opens the shortcut picker, rank 2 or higher equips weapon rank - 2, and 0
               // or below is refused with a fixed message. For example rank 4 selects weaponIndex
               // 2 and refills ammo to weaponTable[2][1].
               rank = ((DataRecord)this.player.inventory.elementAt(this.selectedItem)).rank;
               if(rank > 0) {
                  if(rank == 1) {
                     this.shortcutBinding = 1;
                  } else if(rank == this.player.weaponIndex + 2) {
                     this.messageShown = true;
                     if(this.dialogIndex < 33) {
                        GameController.instance.stageScreen.hintIndex = 13;
                     } else {
                        this.message = "\u8be5\u6b66\u5668\u5df2\u88c5\u5907\uff01";
                     }
                  } else {
                     this.messageShown = true;
                     this.player.weaponIndex = rank - 2;
                     this.player.maxAmmo = this.player.weaponTable[this.player.weaponIndex][1];
                     this.player.ammo = this.player.maxAmmo;
                     if(this.dialogIndex < 33) {
                        GameController.instance.stageScreen.hintIndex = 13;
                     } else {
                        this.message = "\u8be5\u6b66\u5668\u88c5\u5907\u6210\u529f";
                     }
                  }
               } else {
                  this.messageShown = true;
                  this.message = "\u8be5\u9053\u5177\u4e0d\u80fd\u88c5\u5907\u5728\u5feb\u6377\u680f\uff01";
               }
               break;
            case 3:
               if(this.dialogIndex == 30) {
                  this.messageShown = true;
                  GameController.instance.stageScreen.hintIndex = 9;
               } else {
                  // The placement position is read and the cells are cleared before removeItem,
                  // because both read the records at selectedItem. Setting placing makes the
                  // next confirm call placeItem with this position.
                  this.anchorCell = Integer.parseInt((new StringBuffer()).append("").append(this.player.cellIndices.elementAt(GameController.instance.gameLogic.selectedItem)).toString());
                  this.clearCells(this.selectedItem);
                  this.player.removeItem(this.selectedItem);
                  // removeItem put the item first in the warehouse, where placeItem takes it from.
                  this.stockIndex = this.stockTop = 0;
                  this.movingItem = true;
                  this.placing = true;
               }
               break;
            case 4:
               if(this.dialogIndex == 30) {
                  this.messageShown = true;
                  GameController.instance.stageScreen.hintIndex = 9;
               }
            }

            // The menu closes after every action, including case 4 and refused ones.
            this.actionMenuOpen = false;
         }
      }
   }


   /**
    * Returns true only when every occupied cell of the shape lands on an empty (0) cell of
    * grid. player.layoutIndex is 1-based and picks the grid width from gridSizes.
    */
   private boolean fitsAt(Vector itemIds, int itemIndex, int position) {
      // Shape size comes from the record's shape string: field 0 is rows and field 1 is columns.
      int cols = this.readSlotField(itemIds, itemIndex, 1);
      int rows = this.readSlotField(itemIds, itemIndex, 0);
      for(int c = 0; c < cols; ++c) {
         for(int r = 0; r < rows; ++r) {
            int cell = this.readSlotField(itemIds, itemIndex, 2 + r * cols + c);

            try {
               // A position is a flat cell number on the current level's grid: row = position /
               // width, column = position % width. For example, position 6 on a 4-wide grid puts
               // the shape's top-left cell at row 1, column 2. Any index outside grid throws
               // and counts as "does not fit".
               if(cell != 0 && this.grid[r + position / this.gridSizes[this.player.layoutIndex - 1][0]][c + position % this.gridSizes[this.player.layoutIndex - 1][0]] != 0) {
                  return false;
               }
            } catch (Exception ex) {
               return false;
            }
         }
      }
      return true;
   }


   /**
    * Zeroes the grid cells under inventory item itemIndex, using its shape mask and stored
    * position. It must run while that record is still in the vectors.
    */
   public final void clearCells(int itemIndex) {
      int cols = this.readSlotField(this.player.inventory, itemIndex, 1);
      int rows = this.readSlotField(this.player.inventory, itemIndex, 0);
      int position = Integer.parseInt((new StringBuffer()).append("").append(this.player.cellIndices.elementAt(itemIndex)).toString());
      for(int col = 0; col < cols; ++col) {
         for(int row = 0; row < rows; ++row) {
            if(this.readSlotField(this.player.inventory, itemIndex, 2 + row * cols + col) != 0) {
               try {
                  // Cells that fall outside grid are skipped silently, so clearing never
                  // throws on a shape hanging off the grid.
                  this.grid[row + position / this.gridSizes[this.player.layoutIndex - 1][0]][col + position % this.gridSizes[this.player.layoutIndex - 1][0]] = 0;
               } catch (Exception ex) {
               }
            }
         }
      }
   }


   // Reads one comma-separated number from the record's shape: 0 = rows, 1 = columns, then the cell mask.
   private int readSlotField(Vector slots, int slotIndex, int fieldIndex) {
      // For example a shape "2,3,1,1,0,0,1,1" has 2 rows and 3 columns, and its row-1 column-1
      // cell is field 2 + 1 * 3 + 1 = 6. The string is split again on every call.
      String data = ((DataRecord) slots.elementAt(slotIndex)).shape;
      return Integer.parseInt(ColorTextLayout.split(data, ",")[fieldIndex]);
   }


   /**
    * When itemIds is null, the shape is drawn at position anchorCell, which is the item being
    * placed. Otherwise it is drawn at that item's stored position.
    */
   private void drawItemCells(Vector inventory, Vector itemIds, Graphics graphics, int drawOrder) {
      // Draws one overlay image per occupied shape cell: boxImages[10] where the placed piece hits
      // an occupied cell, boxImages[9] elsewhere.
      int columnCount = this.readSlotField(inventory, drawOrder, 1);
      int rowCount = this.readSlotField(inventory, drawOrder, 0);
      int originCell = this.anchorCell;
      if(itemIds != null) {
         originCell = Integer.parseInt((new StringBuffer()).append("").append(itemIds.elementAt(drawOrder)).toString());
      }

      for(int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
         for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
            if(this.readSlotField(inventory, drawOrder, 2 + rowIndex * columnCount + columnIndex) != 0) {
               // The occupancy test takes anchorCell as the shape's origin, while the drawing
               // position below takes originCell. These differ only when itemIds is given.
               if(this.placing && this.grid[rowIndex + this.anchorCell / this.gridSizes[this.player.layoutIndex - 1][0]][columnIndex + this.anchorCell % this.gridSizes[this.player.layoutIndex - 1][0]] != 0) {
                  // The x start works out to the grid's left edge plus one cell minus 2. On level
                  // 1 it is (176 - 96 - 48) / 2 - 0 + 25 - 2 = 39 for column 0, against a left
                  // edge of 38.
                  graphics.drawImage(this.boxImages[10],
                          (176 - this.layoutSize[0] * this.slotWidth - (this.slotWidth << 1)) / 2 - this.rowOffsets[this.player.layoutIndex - 1]
                                  + this.cellSize * (originCell % this.gridSizes[this.player.layoutIndex - 1][0] + columnIndex + 1) - 2 + this.cursorX,
                          this.originY - this.bagSlide * 3 + this.cellSize * (originCell / this.gridSizes[this.player.layoutIndex - 1][0] + rowIndex),
                          20);
               } else {
                  graphics.drawImage(this.boxImages[9],
                          (176 - this.layoutSize[0] * this.slotWidth - (this.slotWidth << 1)) / 2 - this.rowOffsets[this.player.layoutIndex - 1]
                                  + this.cellSize * (originCell % this.gridSizes[this.player.layoutIndex - 1][0] + columnIndex + 1) - 2 + this.cursorX,
                          this.originY - this.bagSlide * 3 + this.cellSize * (originCell / this.gridSizes[this.player.layoutIndex - 1][0] + rowIndex),
                          20);
               }
            }
         }
      }

   }


   /**
    * Slides the bottom bar and its two side pieces in or out one step, then draws them with the
    * soft-key labels. Once fully out it also runs the help ticker for helpIndex (-1 for none).
    */
   public final void drawPanel(Graphics graphics, boolean expand, int leftIcon, int rightIcon, int helpIndex) {
      // A new help index resets tickerWidth to -1 so that the text starts over.
      if(this.lastHelpIndex != helpIndex) {
         this.lastHelpIndex = helpIndex;
         this.tickerWidth = -1;
      }

      // slideDone is cleared every call and set only on the single frame where slideY reaches
      // its bound. A panel already fully open or closed never reports done.
      slideDone = false;
      if(this.rectImages == null) {
         this.loadRectImages();
      }

      if(this.boxImages == null) {
         this.loadBoxImages();
      }

      // Opening takes five frames for slideX (4 px each) and six for slideY: 7, 14, 21, 28, 35,
      // then clamped to 36, the frame that sets slideDone.
      if(expand) {
         if(this.slideX < 20) {
            this.slideX += 4;
         } else {
            this.slideX = 20;
         }

         if(this.slideY < 36) {
            this.slideY += 7;
            if(this.slideY >= 36) {
               this.slideY = 36;
               slideDone = true;
            }
         }
      } else {
         if(this.slideX > 0) {
            this.slideX -= 4;
         } else {
            this.slideX = 0;
         }

         if(this.slideY > 0) {
            this.slideY -= 7;
            if(this.slideY <= 0) {
               this.slideY = 0;
               slideDone = true;
            }
         }
      }

      // The side pieces move 3 px per slideX step: the left one from x -70 to -10 and the right
      // one from 246 to 186.
      graphics.drawImage(this.rectImages[1], 88, 208 - this.slideY, 17);
      graphics.drawImage(this.rectImages[4], -70 + this.slideX * 3, 208, 36);
      graphics.drawImage(this.rectImages[5], 246 - this.slideX * 3, 208, 40);
      drawSoftKeys(graphics, leftIcon, rightIcon, this.slideX);
      // The ticker starts only once the panel is fully open, so it never runs over a moving bar.
      if(helpIndex >= 0 && this.slideX == 20) {
         drawScrollingText(graphics, this.helpTexts[helpIndex], 50, 206, 76);
      }

   }


   /**
    * HUD shortcut slots: the three skill slots run diagonally at the bottom left with key images
    * 7, * and 9, and the two item slots sit on the right with key digits 3 and 1. Bound icons are
    * centred with anchor 3 (VCENTER|HCENTER).
    */
   public final void drawShortcutSlots(Graphics graphics) {
      graphics.drawImage(iconImages[18], 0, 208, 36);
      graphics.drawImage(iconImages[19], 176, 41, 24);
      if(this.skillHotkeys[0] >= 0) {
         graphics.drawImage(this.popIcons[this.skillHotkeys[0]], 12, 166, 3);
      }

      graphics.drawImage(iconImages[7], 16, 168, 20);
      if(this.skillHotkeys[1] >= 0) {
         graphics.drawImage(this.popIcons[this.skillHotkeys[1]], 32, 181, 3);
      }

      graphics.drawImage(iconImages[14], 33, 183, 20);
      if(this.skillHotkeys[2] >= 0) {
         graphics.drawImage(this.popIcons[this.skillHotkeys[2]], 52, 196, 3);
      }

      graphics.drawImage(iconImages[9], 56, 198, 20);
      if(this.shortcutIcons[1] >= 0) {
         graphics.drawImage(this.popIcons[this.shortcutIcons[1]], 165, 72, 3);
      }

      graphics.drawImage(iconImages[3], 168, 74, 20);
      if(this.shortcutIcons[0] >= 0) {
         graphics.drawImage(this.popIcons[this.shortcutIcons[0]], 144, 57, 3);
      }

      graphics.drawImage(iconImages[1], 147, 58, 20);
   }


   /**
    * Any load failure is ignored and leaves backImages[1] null.
    */
   public final void loadBackground() {
      try {
         this.backImages = new Image[2];
         this.backImages[1] = Image.createImage("/back/menu.png");
      } catch (IOException ex) {
      }
   }


   /**
    * Scrolls three cloud copies 8 px per frame over a solid fill. cloudX1 goes from 0 to -160 in
    * 20 frames and then jumps to 320, behind the other two.
    */
   public final void drawBackground(Graphics graphics) {
      if(this.backImages == null) {
         this.loadBackground();
      }

      // Wraps are checked before the moves, so a value may reach -176 or -160 on screen for one
      // frame before it jumps.
      if(this.areaCols <= -176) {
         this.areaCols += 352;
      }

      if(this.areaRows <= -176) {
         this.areaRows += 352;
      }

      this.areaCols -= 4;
      this.areaRows -= 4;
      if(this.cloudX1 <= -160) {
         this.cloudX1 += 480;
      }

      if(this.cloudX2 <= -160) {
         this.cloudX2 += 480;
      }

      if(this.cloudX3 <= -160) {
         this.cloudX3 += 480;
      }

      this.cloudX1 -= 8;
      this.cloudX2 -= 8;
      this.cloudX3 -= 8;
      graphics.setColor(3215450);
      graphics.fillRect(0, 0, 176, 208);
      graphics.drawImage(this.backImages[1], this.cloudX1, 90, 20);
      graphics.drawImage(this.backImages[1], this.cloudX2, 90, 20);
      graphics.drawImage(this.backImages[1], this.cloudX3, 90, 20);
   }


   /**
    * Each bar is 40 px at full, scaled by current / max with integer division. 30 of 120 health
    * gives 40 * 30 / 120 = 10 px.
    */
   public final void drawStatusBars(Graphics graphics) {
      graphics.drawImage(this.statusImage, 0, 0, 20);
      graphics.setColor(0, 204, 255);
      graphics.fillRect(31, 17, 40 * this.player.health / this.player.maxHp, 3);
      graphics.setColor(255, 240, 0);
      graphics.fillRect(31, 27, 40 * this.player.energy / this.player.maxEnergy, 3);
      graphics.setColor(0, 255, 66);
      graphics.fillRect(31, 7, 40 * this.player.exp / this.player.maxExp, 3);
      // Weapon indices are grouped into four icons: 0 to 2, 3 to 5, 6 and 7, and 8 or higher.
      // maxAmmo is drawn right-aligned, then image 10, then ammo.
      if(this.player.weaponIndex >= 0) {
         if(this.player.weaponIndex != 0 && this.player.weaponIndex != 1 && this.player.weaponIndex != 2) {
            if(this.player.weaponIndex != 3 && this.player.weaponIndex != 4 && this.player.weaponIndex != 5) {
               if(this.player.weaponIndex != 6 && this.player.weaponIndex != 7) {
                  graphics.drawImage(this.itemIcons[43], 128, 20, 3);
               } else {
                  graphics.drawImage(this.itemIcons[42], 128, 20, 3);
               }
            } else {
               graphics.drawImage(this.itemIcons[40], 128, 20, 3);
            }
         } else {
            graphics.drawImage(this.itemIcons[37], 128, 20, 3);
         }

         drawNumberRightAligned(graphics, 151, 31, this.player.maxAmmo);
         graphics.drawImage(iconImages[10], 152, 31, 20);
         drawNumber(graphics, 159, 31, this.player.ammo);
      }

      drawNumber(graphics, 13, 24, this.player.gold);
      // The berserk gauge is 50 px at a timer of 200. A timer of 100 draws 25 px.
      if(this.player.berserkTimer > 0) {
         if(this.enemiesLeftShown) {
            graphics.drawImage(this.buttonImages[23], 0, 75, 20);
            graphics.setColor(0, 255, 66);
            // A berserkTimer of 200 fills the 50 px bar. enemiesLeftShown (the enemies-left panel is shown) moves the gauge 33 px lower.
            graphics.fillRect(25, 95, 50 * this.player.berserkTimer / 200, 3);
         } else {
            graphics.drawImage(this.buttonImages[23], 0, 42, 20);
            graphics.setColor(0, 255, 66);
            graphics.fillRect(25, 62, 50 * this.player.berserkTimer / 200, 3);
         }
      }

   }


   /**
    * insetX runs 0 to 20. The left label's x is 2 * insetX - 40 (-40 to 0) and the right label's
    * is 216 - 2 * insetX (216 to 176), so both slide in from off screen. A negative key draws
    * nothing.
    */
   public static void drawSoftKeys(Graphics graphics, int leftKey, int rightKey, int insetX) {
      if(leftKey >= 0) {
         graphics.drawImage(commandImages[leftKey], (insetX << 1) - 40, 206, 36);
      }

      if(rightKey >= 0) {
         graphics.drawImage(commandImages[rightKey], 216 - (insetX << 1), 206, 40);
      }

   }


   /**
    * Tiles an 18 px strip across width, with direction 1 growing right from x and 2 growing left,
    * then adds an end cap. width / 18 + 1 tiles always cover the width: 40 px takes 3 tiles (54
    * px) clipped to 40.
    */
   public static void drawSlidingPanel(Graphics graphics, int x, int y, int width, int direction) {
      if(direction == 1) {
         graphics.setClip(x, 0, width, 208);

         for(int step = 0; step < width / 18 + 1; ++step) {
            graphics.drawImage(slidePanelImages[0], x + step * 18, y, 20);
         }

         graphics.setClip(0, 0, 176, 208);
         graphics.drawImage(slidePanelImages[1], x + width, y - 3, 20);
      } else if(direction == 2) {
         graphics.setClip(x - width, 0, x, 208);

         for(int step = 0; step < width / 18 + 1; ++step) {
            graphics.drawImage(slidePanelImages[0], x - step * 18, y, 24);
         }

         graphics.setClip(0, 0, 176, 208);
         graphics.drawImage(slidePanelImages[2], x - width, y - 3, 24);
      }

   }


   /**
    * Files biankuang1 to 6 go to slots 2 to 7 and kuangzi1 to 3 to slots 8 to 10. A failure ends
    * loading and leaves later slots and sprites null, and the error is dropped.
    */
   public final void loadBoxImages() {
      try {
         this.boxImages = new Image[13];
         this.boxImages[0] = Image.createImage("/box/beibao.png");
         this.boxImages[1] = Image.createImage("/box/cangku.png");

         int index;
         for(index = 2; index < 8; ++index) {
            this.boxImages[index] = Image.createImage("/box/biankuang" + (index - 1) + ".png");
         }

         for(index = 8; index < 11; ++index) {
            this.boxImages[index] = Image.createImage("/box/kuangzi" + (index - 7) + ".png");
         }

         this.boxImages[11] = Image.createImage("/box/dakuangzi.png");
         this.boxImages[12] = Image.createImage("/box/qiehuan.png");
         this.stockCursor = new Sprite("/sprite/xuanze.sprite", "/sprite/xuanze.png");
         this.stockCursor.setLooping(true);
         this.cursorSprite = new Sprite("/sprite/xuanzekuang.sprite", "/sprite/xuanzekuang.png");
         this.cursorSprite.setLooping(true);
      } catch (Exception ex) {
      }
   }


   /**
    * Only panel pieces 1, 4 and 5 are loaded. The two sprites share one animation and start on
    * frames 1 and 0.
    */
   public final void loadRectImages() {
      try {
         this.rectImages = new Image[6];
         this.rectImages[1] = Image.createImage("/rect/jiemian1.png");
         this.rectImages[4] = Image.createImage("/rect/jiemian4.png");
         this.rectImages[5] = Image.createImage("/rect/jiemian5.png");
         this.actors = new Sprite[2];
         this.actors[0] = new Sprite("/sprite/shandeng.sprite", "/sprite/shandeng.png");
         this.actors[0].setLooping(true);
         this.actors[0].setFrame(1);
         this.actors[1] = new Sprite(this.actors[0]);
         this.actors[1].setLooping(true);
         this.actors[1].setFrame(0);
      } catch (Exception ex) {
      }
   }


   /**
    * Draws digits from the last one leftward, 5 px apart, each anchored TOP|RIGHT at x. 305 at x
    * 100 puts 5 at 100, 0 at 95 and 3 at 90. Negative numbers draw as 0.
    */
   public static void drawNumberRightAligned(Graphics graphics, int x, int y, int number) {
      if(number < 0) {
         number = 0;
      }

      int divisor = 1;
      int digits = new StringBuffer().append(number).append("").toString().length();

      while(digits > 0) {
         graphics.drawImage(iconImages[number / divisor % 10], x, y, 24);
         divisor *= 10;
         x -= 5;
         --digits;
      }

   }


   /**
    * Draws digits left to right from x, 5 px apart, anchored TOP|LEFT. Negative numbers draw as 0.
    */
   public static void drawNumber(Graphics graphics, int x, int y, int number) {
      if(number < 0) {
         number = 0;
      }

      String numberText = (new StringBuffer()).append(number).append("").toString();

      for (int index = 0; index < numberText.length(); ++index) {
         graphics.drawImage(iconImages[Integer.parseInt(numberText.substring(index, index + 1))], x, y, 20);
         x += 5;
      }

   }


   /**
    * The first frame after a message appears only wraps it to 136 px, splitting on "~", and sizes
    * the box, so the box shows from the next frame on.
    */
   public final void drawMessageBox(Graphics graphics) {
      if(this.messageShown) {
         if(this.messageLines == null) {
            this.messageLines = TextWrapper.wrapText(this.message, FontCache.font, 136, "~");
            this.messageBoxHeight = this.messageLines.size() * this.lineHeight + 10;
            return;
         }

         graphics.setColor(2892596);
         graphics.fillRect(15, 104 - this.messageBoxHeight / 2, 146, this.messageBoxHeight);
         graphics.setColor(15263214);
         graphics.fillRect(16, 104 - this.messageBoxHeight / 2 + 1, 144, this.messageBoxHeight - 2);
         graphics.setColor(2892596);
         graphics.fillRect(18, 104 - this.messageBoxHeight / 2 + 3, 140, this.messageBoxHeight - 6);
         graphics.fillRect(21, 104 - this.messageBoxHeight / 2 + 1, 2, this.messageBoxHeight - 2);
         graphics.fillRect(154, 104 - this.messageBoxHeight / 2 + 1, 2, this.messageBoxHeight - 2);
         graphics.setColor(16777215);
         graphics.drawImage(this.buttonImages[12], 88 + this.messageArrowX, 104 + this.messageBoxHeight / 2, 17);
         // The arrow sways one pixel per frame between -2 and +2.
         if(this.messageArrowDir == 0) {
            if(this.messageArrowX < 2) {
               ++this.messageArrowX;
            } else {
               this.messageArrowDir = 1;
            }
         } else if(this.messageArrowDir == 1) {
            if(this.messageArrowX > -2) {
               --this.messageArrowX;
            } else {
               this.messageArrowDir = 0;
            }
         }

         for(int index = 0; index < this.messageLines.size(); ++index) {
            graphics.drawString((String)this.messageLines.elementAt(index), 20, 104 - this.messageBoxHeight / 2 + index * this.lineHeight + 5, 20);
         }

         return;
      }

      // Once the message is hidden, the wrapped lines are dropped so that the next message is
      // re-wrapped. With hintShown set, the old lines are shown again even if message has
      // changed.
      if(!this.hintShown) {
         this.messageLines = null;
      }
   }


   /**
    * Draws the management menu: eight entries in two columns that slide in while radialMenuOpen is
    * set, the highlighted entry leaning outward, and the bottom panel with the entry's help.
    * Queued moves wait for the lean to settle.
    */
   public final void drawRadialMenu(Graphics graphics) {
      // menuEntry 0 to 7 picks which help text drawPanel shows for the highlighted entry.
      switch(this.menuEntry) {
      case 0:
         this.menuHelpText = 14;
         break;
      case 1:
         this.menuHelpText = 18;
         break;
      case 2:
         this.menuHelpText = 15;
         break;
      case 3:
         this.menuHelpText = 3;
         break;
      case 4:
         this.menuHelpText = 16;
         break;
      case 5:
         this.menuHelpText = 2;
         break;
      case 6:
         this.menuHelpText = 17;
         break;
      case 7:
         this.menuHelpText = 21;
      }

      // The first call only loads images and draws nothing, so the menu appears one frame late.
      if(menuImages == null) {
         menuImages = new Image[10];

         try {
            menuImages[0] = Image.createImage("/kuaijie/guanlicaidan_03.png");
            menuImages[1] = Image.createImage("/kuaijie/guanlicaidan_07.png");
            menuImages[2] = Image.createImage("/kuaijie/guanlicaidan_09.png");
            menuImages[3] = Image.createImage("/kuaijie/guanlicaidan_14.png");
            menuImages[4] = Image.createImage("/kuaijie/guanlicaidan_16.png");
            menuImages[5] = Image.createImage("/kuaijie/guanlicaidan_20.png");
            menuImages[6] = Image.createImage("/kuaijie/guanlicaidan_22.png");
            menuImages[7] = Image.createImage("/kuaijie/guanlicaidan_26.png");
            menuImages[8] = Image.createImage("/kuaijie/guanlicaidan_29.png");
            menuImages[9] = Image.createImage("/kuaijie/dakuangzi.png");
         } catch (Exception ex) {
         }
      } else if(this.menuEntry == 7 && this.returnPromptShown) {
         if(this.expandStep < 5) {
            ++this.expandStep;
         }

         graphics.setColor(31, 25, 42);
         graphics.fillRect(18, -35 + this.expandStep * 20, 144, 54);
         drawFrame(graphics, 0, -35 + this.expandStep * 20, 140, 50, 0);
         graphics.drawImage(this.buttonImages[16], 88, -10 + this.expandStep * 20, 3);
         drawPanel(graphics, this.radialMenuOpen, 0, 3, this.menuHelpText);
      } else {
         this.expandStep = 0;
         // a pending move waits until the highlighted entry has slid back before the selection changes
         if(this.pendingMove >= 0) {
            // A pending move waits while entryLean returns to 0 in 2 px steps, so the old entry
            // is back in place before the selection changes.
            if(this.entryLean != 0) {
               if(this.entryLean > 0) {
                  this.entryLean -= 2;
               } else {
                  this.entryLean += 2;
               }
            } else {
               // In the two-column layout, 0 and 1 step two entries (one row) and 2 and 3 step one
               // entry, all wrapping mod 8. Entry 1 moving up gives (1 - 2 + 8) % 8 = 7.
               switch(this.pendingMove) {
               case 0:
                  this.menuEntry = (this.menuEntry - 2 + 8) % 8;
                  break;
               case 1:
                  this.menuEntry = (this.menuEntry + 2) % 8;
                  break;
               case 2:
                  this.menuEntry = (this.menuEntry - 1 + 8) % 8;
                  break;
               case 3:
                  this.menuEntry = (this.menuEntry + 1 + 8) % 8;
               }

               this.pendingMove = -1;
            }
         }

         graphics.drawImage(menuImages[0], 88, 5 - this.menuSlide, 17);

         int index;
         for(index = 0; index < 8; ++index) {
            if(this.menuEntry != index) {
               // Column x is 43 or 133. ((index % 2 << 1) - 1) is -1 on the left and +1 on the
               // right, so the columns spread apart by 2 * menuSlide px each. At menuSlide 60 that is 120
               // px.
               graphics.drawImage(menuImages[9], 43 + index % 2 * 90 + (this.menuSlide * ((index % 2 << 1) - 1) << 1), 25 + index / 2 * 37, 17);
               graphics.drawImage(menuImages[index + 1], 43 + index % 2 * 90 + (this.menuSlide * ((index % 2 << 1) - 1) << 1), 32 + index / 2 * 37, 17);
            } else {
               graphics.drawImage(menuImages[9], 43 + this.entryLean + index % 2 * 90 + (this.menuSlide * ((index % 2 << 1) - 1) << 1), 25 + index / 2 * 37, 17);
               graphics.drawImage(menuImages[index + 1], 43 + this.entryLean + index % 2 * 90 + (this.menuSlide * ((index % 2 << 1) - 1) << 1), 32 + index / 2 * 37, 17);
            }
         }

         drawPanel(graphics, this.radialMenuOpen, 0, 3, this.menuHelpText);
         if(this.bobDir == 0) {
            if(this.bobOffset < 4) {
               ++this.bobOffset;
            } else {
               this.bobDir = 1;
            }
         } else if(this.bobDir == 1) {
            if(this.bobOffset > 0) {
               --this.bobOffset;
            } else {
               this.bobDir = 0;
            }
         }

         // menuSlide moves in steps of 10 between 0 and 60. The entries slide in while radialMenuOpen is
         // set and out otherwise.
         if(this.radialMenuOpen) {
            if(this.menuSlide > 0) {
               this.menuSlide -= 10;
            }
         } else if(this.menuSlide < 60) {
            this.menuSlide += 10;
         }

         // Leaning resumes only when no move is queued. Left-column entries lean right and
         // right-column entries lean left, 2 px per frame up to 10.
         if(this.pendingMove == -1) {
            if(this.menuEntry % 2 == 0) {
               if(this.entryLean < 10) {
                  this.entryLean += 2;
               }
            } else if(this.entryLean > -10) {
               this.entryLean -= 2;
            }
         }
      }
   }


    /**
     * Only slots 6 to 9 of buttonImages get this offset, so index 0 to 3 reaches them. Anchor
     * 33 is BOTTOM|HCENTER, so (x, y) is the image's bottom-centre point.
     */
    public final void drawIcon(Graphics graphics, int index, int x, int y) {
        graphics.drawImage(this.buttonImages[index + 6], x, y, 33);
    }


    /**
     * Loads the static soft-key, sliding panel and HUD images, plus the dialog arrow, hit effect
     * sprites and small digits. It must run before any digit or soft-key drawing. A failure stops
     * loading at that point and the error is printed.
     */
    public final void loadCommandImages() {
        try {
            commandImages = new Image[16];

            int i = 0;
            for (i = 0; i < commandImages.length; ++i) {
                commandImages[i] = Image.createImage("/app/command" + i + ".png");
            }

            slidePanelImages = new Image[3];

            for (i = 0; i < slidePanelImages.length; ++i) {
                slidePanelImages[i] = Image.createImage("/app/jietou" + i + ".png");
            }

            iconImages = new Image[20];

            for (i = 0; i < 11; ++i) {
                iconImages[i] = Image.createImage("/statu/shuzi" + i + ".png");
            }

            iconImages[11] = Image.createImage("/statu/jinqiantubiao.png");
            iconImages[12] = Image.createImage("/statu/chenghao.png");
            iconImages[13] = Image.createImage("/statu/kuaijielan.png");
            iconImages[14] = Image.createImage("/statu/xinghao.png");
            iconImages[15] = Image.createImage("/statu/jinghao.png");
            iconImages[16] = Image.createImage("/statu/xiaojiantou.png");
            iconImages[17] = Image.createImage("/statu/xiaojiantou2.png");
            iconImages[18] = Image.createImage("/statu/kuaijiekuang1.png");
            iconImages[19] = Image.createImage("/statu/kuaijiekuang2.png");
            this.dialogArrowImage = Image.createImage("/app/xyy.png");

            // Only slots 0 and 3 are filled. The hit effect methods read exactly these two.
            this.effectSprites = new Sprite[5];
            this.effectSprites[0] = new Sprite("/skill/beijizhongxiaoguo.sprite", "/skill/beijizhongxiaoguo.png");
            this.effectSprites[0].setVisible(true);
            this.effectSprites[3] = new Sprite("/skill/xue.sprite", "/skill/xue.png");
            this.effectSprites[3].setVisible(true);
            this.smallDigitImages = new Image[10];

            for (i = 0; i < 10; ++i) {
                this.smallDigitImages[i] = Image.createImage("/xScore/shuzi" + i + ".png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Loads the UI images, item icons and names, large digits, slot sprites and small icons. A
     * failure stops loading at that point and the error is printed.
     */
    public final void loadUiImages() {
        try {
            this.buttonImages = new Image[24];
            this.buttonImages[0] = Image.createImage("/app/hundongwenzi.png");
            this.buttonImages[1] = Image.createImage("/app/juqingrenwu.png");
            this.buttonImages[2] = Image.createImage("/app/zhixianrenwu.png");
            this.buttonImages[3] = Image.createImage("/app/renwumingcheng.png");
            this.buttonImages[4] = Image.createImage("/app/renwujiangli.png");
            this.buttonImages[5] = Image.createImage("/app/xingxing.png");
            this.buttonImages[6] = Image.createImage("/app/daohang2.png");
            this.buttonImages[7] = Image.createImage("/app/daohang4.png");
            this.buttonImages[8] = Image.createImage("/app/daohang6.png");
            this.buttonImages[9] = Image.createImage("/app/daohang8.png");
            this.buttonImages[10] = Image.createImage("/menu/jiemian9.png");
            this.buttonImages[11] = Image.createImage("/app/wenzi45.png");
            this.buttonImages[12] = Image.createImage("/app/wenzi46.png");
            this.buttonImages[13] = Image.createImage("/app/xuetiao.png");
            this.buttonImages[14] = Image.createImage("/app/qiehuan.png");
            this.buttonImages[16] = Image.createImage("/app/fanhuicaidan.png");
            this.buttonImages[17] = Image.createImage("/app/lei0.png");
            this.buttonImages[18] = Image.createImage("/app/xuetiao1.png");
            this.buttonImages[20] = Image.createImage("/app/lei1.png");
            this.buttonImages[21] = Image.createImage("/app/lei2.png");
            this.buttonImages[22] = Image.createImage("/app/duihao.png");
            this.buttonImages[23] = Image.createImage("/app/hujia.png");
            this.itemIcons = new Image[44];

            for (int i = 0; i < 44; ++i) {
                // Indices 24 to 26, 35, 36, 38, 39 and 41 are skipped and stay null. File numbers
                // are index + 1.
                if (i != 24 && i != 25 && i != 26 && i != 35 && i != 36 && i != 38 && i != 39 && i != 41) {
                    this.itemIcons[i] = Image.createImage("/icon/icon" + (i + 1) + ".png");
                }
            }

            this.bigDigitImages = new Image[11];

            for (int i = 0; i < 11; ++i) {
                this.bigDigitImages[i] = Image.createImage("/game3/dashuzi/dashuzi" + i + ".png");
            }

            this.nameImages = new Image[44];

            for (int i = 0; i < 44; ++i) {
                this.nameImages[i] = Image.createImage("/wenzi/wenzi" + (i + 1) + ".png");
            }

            this.effectActors = new Sprite[2];
            this.effectActors[0] = new Sprite("/sprite/kuaijiekuang.sprite", "/sprite/kuaijiekuang.png");
            this.effectActors[0].setVisible(true);
            this.effectActors[0].setFrame(0);
            this.effectActors[0].setPosition(36, 180);
            this.effectActors[1] = new Sprite(this.effectActors[0]);
            this.effectActors[1].setVisible(true);
            this.effectActors[1].setFrame(1);
            this.effectActors[1].setPosition(147, 74);

            this.popIcons = new Image[15];

            for (int i = 0; i < 15; ++i) {
                this.popIcons[i] = Image.createImage("/popIcon/pi" + (i + 1) + ".png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Draws one frame of the dialog box while it is open. When it is closed and loaded is false,
     * it releases the dialog resources instead.
     */
    public final void paintDialog(Graphics graphics) {
        if (this.dialogOpen) {
            // Lays out the current line once. onKeyPressed clears laidOut when it advances, so the
            // next line is laid out on the following frame.
            if (!ColorTextLayout.laidOut) {
                ColorTextLayout.laidOut = true;
                ColorTextLayout.layoutText(136, 208 - (this.lineHeight << 1) - 10, 2, 1, this.dialogLines[this.dialogIndex][0]);
            }

            if (this.dialogInset <= 0 && !this.dialogClosing) {
                // Portraits load only when the box is fully open. Each load replaces the whole
                // array, so only the most recently loaded portrait stays in memory.
                if (Integer.parseInt(this.dialogLines[this.dialogIndex][1]) > -1 && (this.portraitImages == null || this.portraitImages[Integer.parseInt(this.dialogLines[this.dialogIndex][1])] == null)) {
                    this.portraitImages = new Image[9];

                    try {
                        this.portraitImages[Integer.parseInt(this.dialogLines[this.dialogIndex][1])] = Image.createImage("/touxiang/touxiang" + Integer.parseInt(this.dialogLines[this.dialogIndex][1]) + ".png");
                    } catch (Exception ex) {
                    }
                }

                if (Integer.parseInt(this.dialogLines[this.dialogIndex][1]) > -1 && this.portraitImages[Integer.parseInt(this.dialogLines[this.dialogIndex][1])] != null) {
                    // portrait 0 stands on the left, all others on the right
                    if (Integer.parseInt(this.dialogLines[this.dialogIndex][1]) == 0) {
                        graphics.drawImage(this.portraitImages[Integer.parseInt(this.dialogLines[this.dialogIndex][1])], -20, 208 - (this.lineHeight << 1) - 20, 36);
                    } else {
                        graphics.drawImage(this.portraitImages[Integer.parseInt(this.dialogLines[this.dialogIndex][1])], 196, 208 - (this.lineHeight << 1) - 20, 40);
                    }
                }
            }

            graphics.setColor(45, 35, 52);
            // The top edge is 208 - 2*lineHeight - 20 + dialogInset and the height shrinks by
            // 2*dialogInset. The box therefore closes from both edges at once. With lineHeight 16 and
            // dialogInset 0, it spans y 156 to 208.
            graphics.fillRect(0, 208 - (this.lineHeight << 1) - 20 + this.dialogInset, 176, (this.lineHeight << 1) + 20 - (this.dialogInset << 1));
            graphics.setColor(16777215);
            graphics.drawRect(0, 208 - (this.lineHeight << 1) - 20 + this.dialogInset, 176, (this.lineHeight << 1) + 20 - (this.dialogInset << 1));
            graphics.drawRect(1, 208 - (this.lineHeight << 1) - 20 + this.dialogInset + 1, 174, (this.lineHeight << 1) + 20 - (this.dialogInset << 1) - 2);
            // The counter wraps at 10,000,000 and needs only its value mod 6.
            if (this.blinkCounter < 10000000) {
                ++this.blinkCounter;
            } else {
                this.blinkCounter = 0;
            }

            // slide the box in, or out while closing
            if (this.dialogInset > 1 && !this.dialogClosing) {
                this.dialogInset -= 2;
                if (this.dialogInset == 1) {
                    this.dialogInset = 0;
                }
            } else if (this.dialogClosing) {
                if (this.dialogInset < this.lineHeight + 3) {
                    this.dialogInset += 2;
                } else {
                    this.dialogOpen = false;
                    this.dialogClosing = false;
                }
            }

            // The text and arrow appear only when the box is fully open. The arrow shows when
            // ColorTextLayout reports animPhase 2 and bobs 2 px every six frames.
            if (this.dialogInset <= 0) {
                if (ColorTextLayout.animPhase == 2) {
                    graphics.drawImage(this.dialogArrowImage, 173, 198 - this.arrowPhase, 40);
                }

                if (this.blinkCounter % 6 == 0 && this.arrowPhase == 0) {
                    this.arrowPhase = 2;
                } else if (this.blinkCounter % 6 == 0) {
                    this.arrowPhase = 0;
                }

                // Clips the text to the two-line area so overflowing lines stay hidden.
                graphics.setClip(0, 208 - (this.lineHeight << 1) - 10, 176, this.lineHeight << 1);
                ColorTextLayout.paint(graphics);
                graphics.setClip(0, 0, 176, 208);
            }
        } else if (!this.loaded) {
            this.messages = null;
            ColorTextLayout.laidOut = false;
            this.portraitImages = null;
        }
    }


    /**
     * Keeps the selected page inside a window of layoutSize[0] entries. With layoutSize[0] = 4, page 5
     * gives stockTop 2. Pages 0 to 3 leave stockTop as it was.
     */
    public final void setPage(int page) {
        this.stockIndex = page;
        if (this.stockIndex > this.layoutSize[0] - 1) {
            this.stockTop = this.stockIndex - (this.layoutSize[0] - 1);
        }
    }


    /**
     * Only the 5 key (53) and the OK key (-5) are handled, and only while the dialog box is fully
     * open and not closing.
     */
    public final void onKeyPressed(int key) {
        switch (key) {
            case 53: // 5
            case -5: // OK
                if (this.dialogInset == 0 && !this.dialogClosing) {
                    ColorTextLayout.update(1);

                    if (this.message == null) {
                        this.message = "1";
                    }

                    if (this.dialogIndex == 131 && this.message != null && !this.message.equals("速射枪已放入背包中！")) {
                        this.messageShown = true;
                        this.message = "速射枪已放入背包中！";
                        // The gun goes through the warehouse into the first bag cell it fits.
                        this.player.addItem(this.itemTable.get(Integer.valueOf(33)), 1);
                        this.stockIndex = 0;
                        for (int cell = 0; cell < 36 && !this.placeItem(cell, 1); cell++) {
                        }
                    }

                    // Dialog only advances when ColorTextLayout.scrollEnd is set.
                    if (ColorTextLayout.scrollEnd) {
                        // The listed lines end a conversation segment: the box starts closing.
                        // Some of them also start a stage event, such as a hint, a timer, a boss
                        // or a task completion.
                        switch (this.dialogIndex) {
                            case 4:
                            case 9:
                            case 10:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 28:
                            case 29:
                            case 32:
                            case 41:
                            case 64:
                            case 74:
                            case 75:
                            case 76:
                            case 77:
                            case 78:
                            case 86:
                            case 94:
                            case 95:
                            case 100:
                            case 105:
                            case 107:
                            case 108:
                            case 113:
                            case 115:
                            case 122:
                            case 123:
                            case 126:
                            case 138:
                            case 142:
                            case 144:
                            case 146:
                            case 158:
                            case 163:
                            case 166:
                            case 181:
                            case 184:
                            case 186:
                            case 194:
                            case 196:
                            case 204:
                            case 209:
                            case 229:
                            case 232:
                            case 233:
                            case 236:
                            case 243:
                            case 244:
                            case 252:
                            case 255:
                            case 258:
                            case 275:
                            case 278:
                            case 284:
                            case 287:
                                this.dialogClosing = true;
                                if (this.dialogIndex == 10) {
                                    this.hintShown = true;
                                    GameController.instance.stageScreen.hintIndex = 3;
                                }

                                if (this.dialogIndex == 20) {
                                    this.hintShown = true;
                                    GameController.instance.stageScreen.hintIndex = 4;
                                }

                                if (this.dialogIndex == 17 || this.dialogIndex == 28) {
                                    this.hintShown = true;
                                    GameController.instance.stageScreen.hintIndex = 0;
                                }

                                if (this.dialogIndex == 21) {
                                    this.player.ammo = 20;
                                    this.hintShown = true;
                                    GameController.instance.stageScreen.autoMode = false;
                                    GameController.instance.stageScreen.hintIndex = 5;
                                }

                                if (this.dialogIndex == 32) {
                                    this.enemiesLeftShown = true;
                                }

                                if (this.dialogIndex == 41) {
                                    GameController.instance.stageScreen.timerOn = true;
                                    GameController.instance.stageScreen.showFlash = true;
                                    this.dialogIndex = 43;
                                }

                                if (this.dialogIndex == 64) {
                                    GameController.instance.gameScreen.showNpcAlert(4);
                                }

                                if (this.dialogIndex == 86 || this.dialogIndex == 94) {
                                    GameController.instance.gameScreen.showNpcAlert(5);
                                }

                                if (this.dialogIndex == 74) {
                                    GameController.instance.gameScreen.menuOpen = true;
                                }

                                if (this.dialogIndex == 108) {
                                    GameController.instance.musicPlayer.play(5);
                                }

                                if (this.dialogIndex == 126) {
                                    this.messageShown = true;
                                    GameController.instance.stageScreen.showArrows = true;
                                    GameController.instance.stageScreen.hintIndex = 15;
                                }

                                if (this.dialogIndex == 163) {
                                    GameController.instance.stageScreen.finalBoss.active = true;
                                    GameController.instance.stageScreen.finalBoss.phase = 2;
                                    GameController.instance.stageScreen.finalBoss.state = 1;
                                    GameController.instance.stageScreen.frontTurret.enabled = true;
                                }

                                if (this.dialogIndex == 204) {
                                    GameController.instance.stageScreen.bossEnemies[0].active = true;
                                }

                                if (this.dialogIndex == 209) {
                                    GameController.instance.stageScreen.showArrows = true;
                                    this.player.completeTask();
                                    GameController.instance.stageScreen.showFlash = true;
                                    GameController.instance.stageScreen.bossEnemies[0].dead = 1;
                                    GameController.instance.stageScreen.bossEnemies = null;
                                }

                                if (this.dialogIndex == 232) {
                                    GameController.instance.stageScreen.timerOn = true;
                                    GameController.instance.stageScreen.timerMinutes = 10;
                                    GameController.instance.stageScreen.timerSeconds = 0;
                                    GameController.instance.stageScreen.timerFrames = 0;
                                }

                                if (this.dialogIndex == 236) {
                                    GameController.instance.stageScreen.showArrows = true;
                                    this.player.completeTask();
                                    GameController.instance.stageScreen.showFlash = true;
                                }

                                if (this.dialogIndex == 252) {
                                    GameController.instance.stageScreen.finalBoss.active = true;
                                    GameController.instance.stageScreen.finalBoss.phase = 2;
                                    GameController.instance.stageScreen.finalBoss.state = 1;
                                }

                                if (this.dialogIndex == 255) {
                                    GameController.instance.stageScreen.boss.active = true;
                                    GameController.instance.stageScreen.boss.showAttack = true;
                                }

                                if (this.dialogIndex == 258) {
                                    GameController.instance.stageScreen.showArrows = true;
                                    this.player.completeTask();
                                    GameController.instance.stageScreen.showFlash = true;
                                }

                                if (this.dialogIndex == 278) {
                                    GameController.instance.stageScreen.fading = true;
                                }

                                if (this.dialogIndex == 284) {
                                    GameController.instance.stageScreen.finalBoss.active = true;
                                }
                                break;
                            default:
                                break;
                        }

                        // The index advances on every accepted press, including segment ends, but
                        // stops at the last line.
                        if (this.dialogIndex < this.dialogLines.length - 1) {
                            ++this.dialogIndex;
                            ColorTextLayout.laidOut = false;
                        }

                        this.level = 0;
                        this.combo = 0;
                        this.bonus = 50;
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * x is not used. Star i puts image 5 at 59 - 10*i and 117 + 10*i, on both the top and bottom
     * rows. For example, stars = 3 gives 59, 49, 39 and 117, 127, 137.
     */
    private static void drawStars(Graphics graphics, int x, int y, int stars) {
        graphics.drawImage(GameController.instance.gameLogic.buttonImages[3], 88, y, 17);
        for (int i = 0; i < stars; i++) {
            graphics.drawImage(GameController.instance.gameLogic.buttonImages[5], 59 - i * 10, y + 3, 17);
            graphics.drawImage(GameController.instance.gameLogic.buttonImages[5], 117 + i * 10, y + 3, 17);
            graphics.drawImage(GameController.instance.gameLogic.buttonImages[5], 59 - i * 10, y + 43 + 3, 17);
            graphics.drawImage(GameController.instance.gameLogic.buttonImages[5], 117 + i * 10, y + 43 + 3, 17);
        }
        graphics.drawImage(GameController.instance.gameLogic.buttonImages[4], 88, y + 43, 17);
    }


    /**
     * Draws the task detail panel. mode picks the background, mode 1 from boxImages and any other
     * from buttonImages, and is also used as the title index into buttonImages. It must
     * therefore name a loaded slot.
     */
    public final void paintTaskDetail(Graphics graphics, int mode, String portrait, int offset, boolean highlight, int key, int taskId, int count, int panelIndex, int extra) {
        // Draws the task detail page: header and title, an optional "taskId + 1 / count" counter
        // in mode 2, body boxes with a 2 by 5 reward grid, the task name, reward, state text,
        // description ticker and star rating.
        if (this.boxImages == null) {
            this.loadBoxImages();
        }

        if (this.taskNameImages == null) {
            try {
                this.taskNameImages = new Image[24];

                // Files mc1 to mc21 go to slots 0 to 20, and slots 21 to 23 stay null.
                for (int i = 1; i < 22; ++i) {
                    this.taskNameImages[i - 1] = Image.createImage("/app/mc" + i + ".png");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Loaded once. While avatarImage is non-null, later portrait values are ignored.
        if (this.avatarImage == null) {
            try {
                this.avatarImage = Image.createImage("/touxiang/touxiang" + portrait + ".png");
            } catch (IOException ex) {
            }
        }

        if (mode == 1) {
            graphics.drawImage(this.boxImages[11], 88, 3 - offset, 17);
        } else {
            graphics.drawImage(this.buttonImages[10], 88, 3 - offset, 17);
        }

        if (count > 0 && mode == 2) {
            drawNumber(graphics, 93, 30 - offset, count);
            drawNumberRightAligned(graphics, 86, 30 - offset, taskId + 1);
            graphics.drawImage(iconImages[10], 86, 30 - offset, 20);
        }

        graphics.drawImage(GameController.instance.gameLogic.buttonImages[mode], 88, 10 - offset, 17);
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(31, 25, 42);
        // The body moves three times as fast as the header (offset * 3) and sits taskBodyOffset px
        // higher.
        graphics.fillRect(19, 95 - this.taskBodyOffset - offset * 3, 138, 67);
        graphics.fillRect(19, 95 - this.taskBodyOffset - 25 + 135 - offset * 3, 138, 67);
        graphics.setColor(31, 25, 42);
        graphics.fillRect(19, 160 - this.taskBodyOffset - offset * 3, 5, 64);
        graphics.fillRect(151, 160 - this.taskBodyOffset - offset * 3, 5, 64);
        graphics.setColor(197, 192, 202);
        graphics.fillRect(19, 117 - this.taskBodyOffset - offset * 3, 138, 1);
        graphics.fillRect(19, 137 - this.taskBodyOffset - offset * 3, 138, 1);
        graphics.fillRect(19, 232 - this.taskBodyOffset - 25 - offset * 3, 138, 1);
        graphics.fillRect(19, 252 - this.taskBodyOffset - 25 - offset * 3, 138, 1);
        this.drawFrame(graphics, 0, 95 - this.taskBodyOffset - offset * 3, 135, 150, 0);
        this.drawGrid(graphics, -38, 155 - this.taskBodyOffset - offset * 3, 2, 5, 0);
        GameController.instance.gameLogic.drawPanel(graphics, highlight, panelIndex, 3, -1);
        // Task content is drawn only when count is positive.
        if (count > 0) {
            if (this.currentTask == null) {
                this.currentTask = (Action) this.taskTable.get(Integer.valueOf(new StringBuffer().append("").append(taskId).toString()));
                // The task's args are comma-separated. Field 0 selects the reward case below, and
                // tickerWidth restarts at -1.
                this.taskArgs = ColorTextLayout.split(this.currentTask.reward, ",");
                this.tickerWidth = -1;
            }

            graphics.setColor(16777215);
            graphics.drawImage(this.taskNameImages[this.currentTask.nameImage], 88, 120 - this.taskBodyOffset - offset * 3, 17);
            // reward kind: -1 none, 0 money, 1 item
            switch (Integer.parseInt(this.taskArgs[0])) {
                case -1:
                    graphics.drawImage(this.buttonImages[11], 88, 215 - this.taskBodyOffset - 25 - offset * 3, 17);
                    break;
                case 0:
                    graphics.drawImage(iconImages[11], 88, 218 - this.taskBodyOffset - 25 - offset * 3, 24);
                    this.drawNumberWithIcon(graphics, Integer.parseInt(this.taskArgs[1]), 88, 214 - this.taskBodyOffset - 25 - offset * 3);
                    break;
                case 1:
                    // Field 1 is the item id and field 2 the number drawn beside it. An id missing
                    // from itemTable makes item null.
                    DataRecord item = (DataRecord) this.itemTable.get(Integer.valueOf(this.taskArgs[1]));
                    graphics.drawImage(this.itemIcons[item.iconIndex], 26, 157 - this.taskBodyOffset - offset * 3, 20);
                    graphics.drawImage(this.nameImages[item.slot], 150, 188 - this.taskBodyOffset - offset * 3, 24);
                    this.drawNumberWithIcon(graphics, Integer.parseInt(this.taskArgs[2]), 40, 167 - this.taskBodyOffset - offset * 3);
                    break;
                default:
                    break;
            }

            switch (this.taskStates[taskId]) {
                case 0:
                    graphics.setColor(16777215);
                    graphics.drawString("未领取", 88, 178 - offset * 3, 33);
                    break;
                case 1:
                    graphics.setColor(16777215);
                    graphics.drawString("未完成", 88, 178 - offset * 3, 33);
                    break;
                case 2:
                    graphics.setColor(16777215);
                    graphics.drawString("任务达成", 88, 178 - offset * 3, 33);
                    break;
                default:
                    break;
            }

            if (key == 65 || count == 1) {
                this.drawScrollingText(graphics, this.currentTask.description, 50, 206 - offset * 3, 76);
            } else {
                this.drawScrollingText(graphics, this.currentTask.description, 50, 206 - offset * 3, 76);
            }

            graphics.setClip(0, 0, 176, 208);
            drawStars(graphics, 88, 99 - this.taskBodyOffset - offset * 3, this.currentTask.stars);
        }
    }


    /**
     * Reads the map file, which has two {...} sections. The first holds item records separated by
     * "#", each with "|"-separated fields: id, iconIndex, slot, name, a skipped number,
     * description, kind, a skipped number, shape, rank, cost. The second holds tasks and goes to
     * loadTable. A blank record ends the item list, and a duplicate id keeps the last one.
     */
    public final void loadMap() {
        String path = TextWrapper.loadText("/all.map");
        path = TextWrapper.normalize(path);
        int begin = path.indexOf("{");
        int end = path.indexOf("}", begin);
        String section = path.substring(begin + 1, end);
        String entry = null;
        Tokenizer rows = new Tokenizer(section, "#");
        int ignored = 0;
        Hashtable table = new Hashtable();

        while (rows.hasMoreTokens()) {
            Tokenizer fields = null;
            entry = rows.nextToken();
            if (entry.trim().length() == 0) {
                break;
            }

            DataRecord item = new DataRecord();

            fields = new Tokenizer(entry, "|");
            item.id = Integer.parseInt(fields.nextToken().trim());
            item.iconIndex = Integer.parseInt(fields.nextToken().trim());
            item.slot = Integer.parseInt(fields.nextToken().trim());
            item.name = fields.nextToken().trim();
            // numeric column that is parsed but not kept
            ignored = Integer.parseInt(fields.nextToken().trim());
            item.description = fields.nextToken().trim();
            item.kind = Integer.parseInt(fields.nextToken().trim());
            ignored = Integer.parseInt(fields.nextToken().trim());
            item.shape = fields.nextToken().trim();
            item.rank = Integer.parseInt(fields.nextToken().trim());
            item.cost = Integer.parseInt(fields.nextToken().trim());
            table.put(new Integer(item.id), item);
        }

        this.itemTable = table;
        // The task section is searched for after the end of the item section.
        int begin2 = path.indexOf("{", end + 1);
        int end2 = path.indexOf("}", begin2 + 1);
        section = path.substring(begin2 + 1, end2);
        this.loadTable(section);
    }


   /**
    * Parses records separated by "#" into Items keyed by id. Fields are separated by "|" in the
    * order id, name, description, reward, a skipped field, nameImage, stars, chapter. Parsing stops at
    * the first blank record. A duplicate id replaces the earlier entry, and a non-numeric number
    * field throws NumberFormatException.
    */
   private void loadTable(String data) {
      Tokenizer lines = new Tokenizer(data, "#");
      Hashtable table = new Hashtable();
      String line;

      while (lines.hasMoreTokens() && (line = lines.nextToken()).trim().length() != 0) {
         Action item = new Action();
         Tokenizer fields;
         item.id = Integer.parseInt((fields = new Tokenizer(line, "|")).nextToken().trim());
         item.name = fields.nextToken().trim();
         item.description = fields.nextToken().trim();
         item.reward = fields.nextToken().trim();
         fields.nextToken().trim();
         item.nameImage = Integer.parseInt(fields.nextToken().trim());
         item.stars = Integer.parseInt(fields.nextToken().trim());
         item.chapter = Integer.parseInt(fields.nextToken().trim());
         table.put(new Integer(item.id), item);
      }

      this.taskTable = table;
   }


   /**
    * Draws the character page. characterView selects the view: 0 shows the stats and skill, any other
    * value shows the selected effect. Body rows scroll three times as fast as the header (scroll *
    * 3) and are shifted further by characterBodyOffset.
    */
   public final void drawCharacterPanel(Graphics graphics, int scroll, boolean active) {
      // Needs menuImages, which drawRadialMenu loads, and the images from loadUiImages and
      // loadCommandImages.
      if (this.boxImages == null) {
         this.loadBoxImages();
      }

      if (this.characterImages == null) {
         this.characterImages = new Image[3];

         try {
            this.characterImages[0] = Image.createImage("/ui/jiaosexinxi.png");
            this.characterImages[1] = Image.createImage("/ui/jiaosexinxi2.png");
            this.characterImages[2] = Image.createImage("/ui/jiaosexinxi3.png");
         } catch (IOException e) {
         }
      }

      if (this.avatarImage == null) {
         try {
            this.avatarImage = Image.createImage("/touxiang/touxiang0.png");
         } catch (IOException e) {
         }
      }

      graphics.drawImage(this.buttonImages[10], 88, 0 - scroll, 17);
      graphics.drawImage(this.menuImages[3], 88, 7 - scroll, 17);
      // The two page arrows bob in opposite directions by bobOffset.
      drawIcon(graphics, 1, 40 - this.bobOffset, 25 - (scroll << 1));
      drawIcon(graphics, 2, 136 + this.bobOffset, 25 - (scroll << 1));
      // Page counter "characterView + 1 / 2".
      drawNumber(graphics, 93, 27 - scroll, 2);
      drawNumberRightAligned(graphics, 86, 27 - scroll, this.characterView + 1);
      graphics.drawImage(iconImages[10], 86, 27 - scroll, 20);
      if (this.bobDir == 0) {
         if (this.bobOffset < 4) {
            ++this.bobOffset;
         } else {
            this.bobDir = 1;
         }
      } else if (this.bobDir == 1) {
         if (this.bobOffset > 0) {
            --this.bobOffset;
         } else {
            this.bobDir = 0;
         }
      }

      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(31, 25, 42);
      graphics.fillRect(40, 95 - scroll * 3 - this.characterBodyOffset, 96, 90);
      graphics.fillRect(40, 185 - scroll * 3 - this.characterBodyOffset, 96, 84);
      graphics.setColor(197, 192, 202);
      graphics.fillRect(40, 169 - scroll * 3 - this.characterBodyOffset, 96, 1);
      drawFrame(graphics, 0, 95 - scroll * 3 - this.characterBodyOffset, 95, 133, 0);
      graphics.setColor(31, 25, 42);
      graphics.fillRect(15, 275 - scroll * 3 - this.characterBodyOffset, 68, 8);
      drawFrame(graphics, 0, 275 - scroll * 3 - this.characterBodyOffset, 50, 6, 0);
      graphics.drawImage(iconImages[11], 60, 274 - scroll * 3 - this.characterBodyOffset, 20);
      drawNumber(graphics, 72, 275 - scroll * 3 - this.characterBodyOffset, this.player.gold);
      // Stats view: health, experience, level, rank and a third pair, each drawn as current, image
      // 10, then max, followed by the equipped weapon group icon and the two values from its
      // weaponTable row.
      if (this.characterView == 0) {
         graphics.drawImage(this.characterImages[0], 43, 96 - scroll * 3 - this.characterBodyOffset, 20);
         graphics.drawImage(this.characterImages[1], 43, 200 - scroll * 3 - this.characterBodyOffset, 20);
         drawNumber(graphics, 112, 101 - scroll * 3 - this.characterBodyOffset, this.player.maxHp);
         drawNumberRightAligned(graphics, 105, 101 - scroll * 3 - this.characterBodyOffset, this.player.health);
         graphics.drawImage(iconImages[10], 105, 101 - scroll * 3 - this.characterBodyOffset, 20);
         drawNumber(graphics, 112, 114 - scroll * 3 - this.characterBodyOffset, this.player.maxExp);
         drawNumberRightAligned(graphics, 105, 114 - scroll * 3 - this.characterBodyOffset, this.player.exp);
         graphics.drawImage(iconImages[10], 105, 114 - scroll * 3 - this.characterBodyOffset, 20);
         drawNumberRightAligned(graphics, 115, 128 - scroll * 3 - this.characterBodyOffset, this.player.level);
         drawNumberRightAligned(graphics, 115, 142 - scroll * 3 - this.characterBodyOffset, this.player.rank);
         drawNumber(graphics, 112, 157 - scroll * 3 - this.characterBodyOffset, this.player.luck);
         drawNumberRightAligned(graphics, 105, 157 - scroll * 3 - this.characterBodyOffset, this.player.charm);
         graphics.drawImage(iconImages[10], 105, 157 - scroll * 3 - this.characterBodyOffset, 20);
         if (this.player.weaponIndex >= 0) {
            if (this.player.weaponIndex < 3) {
               graphics.drawImage(this.itemIcons[37], 88, 200 - scroll * 3 - this.characterBodyOffset, 33);
            } else if (this.player.weaponIndex < 6) {
               graphics.drawImage(this.itemIcons[40], 88, 200 - scroll * 3 - this.characterBodyOffset, 33);
            } else if (this.player.weaponIndex < 8) {
               graphics.drawImage(this.itemIcons[42], 88, 200 - scroll * 3 - this.characterBodyOffset, 33);
            } else {
               graphics.drawImage(this.itemIcons[43], 88, 200 - scroll * 3 - this.characterBodyOffset, 33);
            }

            drawNumberRightAligned(graphics, 110, 218 - scroll * 3 - this.characterBodyOffset, this.player.weaponTable[this.player.weaponIndex][1]);
            drawNumberRightAligned(graphics, 110, 204 - scroll * 3 - this.characterBodyOffset, this.player.weaponTable[this.player.weaponIndex][0]);
         }

         GameController.instance.gameLogic.drawPanel(graphics, active, -1, 3, -1);
      } else {
         graphics.drawImage(this.characterImages[2], 43, 175 - scroll * 3 - this.characterBodyOffset, 20);
         // An effect index n shows icon and name 23 + n and help text 32 + n. A negative index
         // shows only the background.
         if (this.player.selectedEffect >= 0) {
            graphics.drawImage(this.itemIcons[this.player.selectedEffect + 23], 88, 100 - scroll * 3 - this.characterBodyOffset, 17);
            graphics.drawImage(this.nameImages[this.player.selectedEffect + 23], 88, 150 - scroll * 3 - this.characterBodyOffset, 17);
            drawNumber(graphics, 112, 180 - scroll * 3 - this.characterBodyOffset, 3);
            drawNumberRightAligned(graphics, 105, 180 - scroll * 3 - this.characterBodyOffset, this.player.bonusValue);
            graphics.drawImage(iconImages[10], 105, 180 - scroll * 3 - this.characterBodyOffset, 20);
            drawNumber(graphics, 112, 194 - scroll * 3 - this.characterBodyOffset, this.player.maxHp);
            drawNumberRightAligned(graphics, 105, 194 - scroll * 3 - this.characterBodyOffset, this.player.health);
            graphics.drawImage(iconImages[10], 105, 194 - scroll * 3 - this.characterBodyOffset, 20);
            drawNumber(graphics, 112, 208 - scroll * 3 - this.characterBodyOffset, this.player.maxEnergy);
            drawNumberRightAligned(graphics, 105, 208 - scroll * 3 - this.characterBodyOffset, this.player.energy);
            graphics.drawImage(iconImages[10], 105, 208 - scroll * 3 - this.characterBodyOffset, 20);
         }

         if (this.player.selectedEffect >= 0) {
            GameController.instance.gameLogic.drawPanel(graphics, active, -1, 3, this.player.selectedEffect + 32);
            return;
         }

         GameController.instance.gameLogic.drawPanel(graphics, active, -1, 3, -1);
      }

   }


   /**
    * Both cursor moves wrap around. In hotkeyPicking 1 they cycle the three hotkey slots (hotkeySlot 0..2).
    * Otherwise they cycle the five skill rows (skillRow 0..4).
    */
   public final void moveCursorUp() {
      if (this.hotkeyPicking == 1) {
         if (this.hotkeySlot > 0) {
            --this.hotkeySlot;
            return;
         }

         this.hotkeySlot = 2;
      } else {
         if (this.skillRow > 0) {
            --this.skillRow;
            return;
         }

         this.skillRow = 4;
      }

   }


   public final void moveCursorDown() {
      if (this.hotkeyPicking == 1) {
         if (this.hotkeySlot < 2) {
            ++this.hotkeySlot;
            return;
         }

         this.hotkeySlot = 0;
      } else {
         if (this.skillRow < 4) {
            ++this.skillRow;
            return;
         }

         this.skillRow = 0;
      }

   }


   /**
    * The first press enters slot selection, but only on a row whose skillLearned entry is 1. The
    * second press binds that row to the chosen slot.
    */
   public final void selectSkill() {
      // A row whose skillLearned value is 0 ignores the first press. The second press works on any
      // row, since the check only applies when entering slot selection.
      if (this.hotkeyPicking == 0 && this.skillLearned[this.skillRow] == 1) {
         this.hotkeyPicking = 1;
      } else if (this.hotkeyPicking == 1) {
         // The stored value 10 + row is later used as an index into popIcons, so row 0 shows
         // image 10.
         this.skillHotkeys[this.hotkeySlot] = 10 + this.skillRow;
         this.hotkeyPicking = 0;
         if (!this.dialogOpen && this.dialogIndex == 19) {
            if (this.hotkeySlot == 0) {
               GameController.instance.stageScreen.hintTexts[4] = "请按下已装备的技能快捷键“7”";
            } else if (this.hotkeySlot == 1) {
               GameController.instance.stageScreen.hintTexts[4] = "请按下已装备的技能快捷键“*”";
            } else if (this.hotkeySlot == 2) {
               GameController.instance.stageScreen.hintTexts[4] = "请按下已装备的技能快捷键“9”";
            }

            this.dialogOpen = true;
         }
      }

   }


   /**
    * Draws the skill page: five skill rows with learned or unlearned names, arrows on the selected
    * row, the bottom panel with that row's help, and the slot picker while hotkeyPicking is 1.
    * Needs menuImages from drawRadialMenu.
    */
   public final void drawSkillPanel(Graphics graphics, int scroll, boolean active) {
      if (this.boxImages == null) {
         this.loadBoxImages();
      }

      if (this.skillNameImages == null) {
         try {
            this.skillNameImages = new Image[10];

            for (int index = 1; index < 11; ++index) {
               this.skillNameImages[index - 1] = Image.createImage("/skillName/jn" + index + ".png");
            }
         } catch (Exception e) {
         }
      }

      if (this.avatarImage == null) {
         try {
            this.avatarImage = Image.createImage("/touxiang/touxiang0.png");
         } catch (IOException e) {
         }
      }

      graphics.drawImage(this.boxImages[11], 88, 5 - scroll, 17);
      graphics.drawImage(this.menuImages[5], 88, 12 - scroll, 17);
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(31, 25, 42);
      graphics.fillRect(40, 125 - scroll * 3 - this.scrollOffset, 96, 115);
      graphics.setColor(197, 192, 202);

      int row;
      for (row = 0; row < 5; ++row) {
         // Each row has two images, and skillLearned[row] (0 or 1) picks between them. For example,
         // row 2 with skillLearned 1 uses index 5, which is jn6.
         graphics.drawImage(this.skillNameImages[(row << 1) + this.skillLearned[row]], 88, 129 + row * 22 - scroll * 3 - this.scrollOffset, 17);
         if (this.skillRow == row) {
            graphics.drawImage(iconImages[17], 55 - this.arrowBob[this.arrowBobStep], 131 + row * 22 - scroll * 3 - this.scrollOffset, 17);
            graphics.drawImage(iconImages[16], 121 + this.arrowBob[this.arrowBobStep], 131 + row * 22 - scroll * 3 - this.scrollOffset, 17);
         }
      }

      // The arrow offset steps through arrowBob and loops back to the start.
      if (this.arrowBobStep < this.arrowBob.length - 1) {
         ++this.arrowBobStep;
      } else {
         this.arrowBobStep = 0;
      }

      // Four separator lines fall between the five 22 px rows.
      for (row = 0; row < 4; ++row) {
         graphics.fillRect(40, 147 + row * 22 - scroll * 3 - this.scrollOffset, 96, 1);
      }

      drawFrame(graphics, 0, 125 - scroll * 3 - this.scrollOffset, 95, 110, 0);
      // The description panel id depends on the row's skillLearned value: rows with a nonzero value
      // use 22 + row, rows with 0 use 27 + row.
      if (this.skillLearned[this.skillRow] != 0) {
         this.drawPanel(graphics, active, 5, 3, 22 + this.skillRow);
      } else {
         this.drawPanel(graphics, active, 5, 3, 27 + this.skillRow);
      }

      // The three slot boxes sit 24 px apart. A slot whose skillHotkeys value is negative is drawn
      // empty.
      if (this.hotkeyPicking == 1) {
         graphics.drawImage(iconImages[13], 55, 90 - scroll * 3, 20);
         if (this.hotkeySlot == 0) {
            GameController.instance.gameLogic.cursorSprite.paint(graphics, 67, 102);
            GameController.instance.gameLogic.cursorSprite.nextFrame();
         }

         if (this.skillHotkeys[0] >= 0) {
            graphics.drawImage(this.popIcons[this.skillHotkeys[0]], 59, 94 - scroll * 3, 20);
         }

         graphics.drawImage(iconImages[7], 70, 104 - scroll * 3, 20);
         graphics.drawImage(iconImages[13], 79, 90 - scroll * 3, 20);
         if (this.hotkeySlot == 1) {
            GameController.instance.gameLogic.cursorSprite.paint(graphics, 91, 102);
            GameController.instance.gameLogic.cursorSprite.nextFrame();
         }

         if (this.skillHotkeys[1] >= 0) {
            graphics.drawImage(this.popIcons[this.skillHotkeys[1]], 83, 94 - scroll * 3, 20);
         }

         graphics.drawImage(iconImages[14], 94, 104 - scroll * 3, 20);
         graphics.drawImage(iconImages[13], 103, 90 - scroll * 3, 20);
         if (this.hotkeySlot == 2) {
            GameController.instance.gameLogic.cursorSprite.paint(graphics, 115, 102);
            GameController.instance.gameLogic.cursorSprite.nextFrame();
         }

         if (this.skillHotkeys[2] >= 0) {
            graphics.drawImage(this.popIcons[this.skillHotkeys[2]], 107, 94 - scroll * 3, 20);
         }

         graphics.drawImage(iconImages[9], 118, 104 - scroll * 3, 20);
      }

   }


   /**
    * Ticker that scrolls text leftward inside a 76 px window. Setting tickerWidth to -1 makes
    * the next call measure the text and restart it at x 88. Each frame the text moves left by
    * tickerStep pixels. Once its right edge passes x 0, it restarts from x 176, the right edge of the
    * screen.
    */
   public final void drawScrollingText(Graphics graphics, String text, int x, int y, int anchor) {
      // x and anchor are not read. The clip is fixed at x 50 to 126 and from y - 38 to y + 2.
      if (this.tickerWidth == -1) {
         this.tickerScroll = 0;
         this.tickerX = 88;
         this.tickerWidth = FontCache.font.stringWidth(text);
      }

      graphics.setColor(16777215);
      graphics.setFont(FontCache.font);
      graphics.setClip(50, y - 38, 76, 40);
      graphics.drawString(text, this.tickerX - this.tickerScroll, y, 36);
      // Text 100 px wide starting at 88 scrolls until 88 - scroll reaches -100, which is scroll
      // 188, or 94 frames at step 2, then restarts from the right edge.
      if (this.tickerX - this.tickerScroll > -this.tickerWidth) {
         this.tickerScroll += this.tickerStep;
      } else {
         this.tickerScroll = 0;
         this.tickerX = 176;
      }

      graphics.setClip(0, 0, 176, 208);
   }


   /**
    * Draws large digits right to left, 16 px apart, anchored TOP|RIGHT. Negative values draw as 0.
    */
   public final void drawBigNumber(Graphics graphics, int x, int y, int value) {
      if (value < 0) {
         value = 0;
      }

      int divisor = 1;

      for (int length = (new StringBuffer().append(value).append("").toString()).length(); length > 0; --length) {
         graphics.drawImage(this.bigDigitImages[value / divisor % 10], x, y, 24);
         divisor *= 10;
         x -= 16;
      }

   }


   /**
    * Draws image 12, then the value 5 px to its right and 2 px higher.
    */
   public final void drawNumberWithIcon(Graphics graphics, int value, int x, int y) {
      graphics.drawImage(iconImages[12], x, y + 6, 20);
      drawNumber(graphics, x + 5, y + 4, value);
   }


   /**
    * Draws the loading screen: background rows scrolling down 1 px per frame, one random tip, the
    * bottom panel, and either the progress number or, at 100, a prompt that blinks every 9 frames.
    */
   public final void drawTipScreen(Graphics graphics, int progress) {
      if (this.tipImages == null) {
         try {
            this.tipImages = new Image[3];
            this.tipImages[0] = Image.createImage("/load/xiaotishi.png");
            this.tipImages[1] = Image.createImage("/load/beijing.png");
            this.tipImages[2] = Image.createImage("/load/renyijian.png");
         } catch (Exception e) {
         }
      }

      for (int row = 0; row < 10; ++row) {
         graphics.drawImage(this.tipImages[1], 0, -36 + row * 36 + this.tipScroll, 20);
      }

      ++this.tipScroll;
      if (this.tipScroll >= 36) {
         this.tipScroll = 0;
      }

      graphics.drawImage(this.tipImages[0], 88, 3, 17);
      // The tip is picked once and kept until releaseResources clears tipLines. Math.abs of
      // (nextInt() % 10) is always in 0..9.
      if (this.tipLines == null) {
         this.random = new Random();
         this.tipLines = TextWrapper.wrapText(this.tipTexts[Math.abs(this.random.nextInt() % 10)], FontCache.font, 166, "");
      }

      graphics.setFont(FontCache.font);
      graphics.setColor(16777215);

      for (int line = 0; line < this.tipLines.size(); ++line) {
         graphics.drawString((String) this.tipLines.elementAt(line), 5, 35 + line * 18, 20);
      }

      this.drawPanel(graphics, true, -1, -1, -1);
      // Below 100 the number is right-aligned at x 93 with large image 10 after it.
      if (progress < 100) {
         this.drawBigNumber(graphics, 93, 190, progress);
         graphics.drawImage(this.bigDigitImages[10], 108, 190, 17);
      } else if (this.tipScroll % 18 < 9) {
         graphics.drawImage(this.tipImages[2], 88, 190, 17);
      }

   }


   /**
    * Drops the tip, its images and the cached avatar so they reload on next use.
    */
   public final void releaseResources() {
      this.tipLines = null;
      this.tipImages = null;
      this.random = null;
      this.avatarImage = null;
   }


   /**
    * Plays the side effect (sprite 3), flipped with transform 2 when direction is 1 and placed 20
    * px to that side, and, for a non-negative type, the hit effect (sprite 0). The hit effect's
    * last frame clears effectActive. The side effect is drawn only when showSide is set.
    */
   public final void drawHitEffect(Graphics graphics, int x, int y, int direction, int type, boolean showSide) {
      if (this.effectActive) {
         if (showSide) {
            if (direction == 1) {
               this.effectSprites[3].setTransform(2);
               this.effectSprites[3].paint(graphics, x - 20, y - 40);
            } else {
               this.effectSprites[3].setTransform(0);
               this.effectSprites[3].paint(graphics, x + 20, y - 40);
            }

            this.effectSprites[3].nextFrame();
         }

         if (type >= 0) {
            this.effectSprites[0].paint(graphics, x, y - 20);
            this.effectSprites[0].nextFrame();
            if (this.effectSprites[0].getFrame() == this.effectSprites[0].getFrameCount() - 1) {
               this.effectActive = false;
            }

         }
      }
   }


   /**
    * Same as drawHitEffect, but gated on heroHitShown and positive health. It clears heroHitShown when
    * the effect reaches its last frame.
    */
   public final void drawHeroHitEffect(Graphics graphics, int x, int y, int direction, int type) {
      if (this.heroHitShown && this.player.health > 0) {
         if (direction == 1) {
            this.effectSprites[3].setTransform(2);
            this.effectSprites[3].paint(graphics, x - 20, y - 40);
         } else {
            this.effectSprites[3].setTransform(0);
            this.effectSprites[3].paint(graphics, x + 20, y - 40);
         }

         this.effectSprites[3].nextFrame();
         if (type >= 0) {
            this.effectSprites[0].paint(graphics, x, y - 20);
            this.effectSprites[0].nextFrame();
            if (this.effectSprites[0].getFrame() == this.effectSprites[0].getFrameCount() - 1) {
               this.heroHitShown = false;
            }

         }
      }
   }


   /**
    * Fills the next ring slot. Successive slots jitter x by 0, -10 and +10 so close hits do not
    * overlap exactly, and type 1 starts 20 px higher.
    */
   public final void addDamageNumber(int x, int y, int value, int type) {
      if (this.nextDamageSlot % 3 == 0) {
         this.damageNumbers[this.nextDamageSlot][0] = x;
      } else if (this.nextDamageSlot % 3 == 1) {
         this.damageNumbers[this.nextDamageSlot][0] = x - 10;
      } else if (this.nextDamageSlot % 3 == 2) {
         this.damageNumbers[this.nextDamageSlot][0] = x + 10;
      }

      if (type == 1) {
         this.damageNumbers[this.nextDamageSlot][1] = y - 20;
      } else {
         this.damageNumbers[this.nextDamageSlot][1] = y;
      }

      this.damageNumbers[this.nextDamageSlot][2] = value;
      this.damageNumbers[this.nextDamageSlot][3] = 1;
      this.damageNumbers[this.nextDamageSlot][4] = type;
      ++this.nextDamageSlot;
      if (this.nextDamageSlot > this.damageNumbers.length - 1) {
         this.nextDamageSlot = 0;
      }

   }


   /**
    * Draws each live number in camera space: small digits 11 px apart for type 0 and large digits
    * 31 px apart otherwise. A small number rises 1 px per frame while its screen y is above 130. A
    * large one stays put while its fifth field counts from 1 to 30, 29 frames. Either one dies
    * once its screen y is 130 or less.
    */
   public final void drawDamageNumbers(Graphics graphics, int cameraX, int cameraY) {
      for (int index = 0; index < this.damageNumbers.length; ++index) {
         if (this.damageNumbers[index][3] == 1) {
            int drawX = this.damageNumbers[index][0] - cameraX;
            int drawY = this.damageNumbers[index][1] - cameraY;
            int value = this.damageNumbers[index][2];
            if (value < 0) {
               value = 0;
            }

            int divisor = 1;

            for (int length = (new StringBuffer().append(value).append("").toString()).length(); length > 0; --length) {
               if (this.damageNumbers[index][4] == 0) {
                  graphics.drawImage(this.smallDigitImages[value / divisor % 10], drawX, drawY, 24);
                  drawX -= 11;
               } else {
                  graphics.drawImage(this.bigDigitImages[value / divisor % 10], drawX, drawY, 24);
                  drawX -= 31;
               }

               divisor *= 10;
            }

            if (this.damageNumbers[index][1] - cameraY > 130) {
               if (this.damageNumbers[index][4] == 0) {
                  --this.damageNumbers[index][1];
               } else {
                  ++this.damageNumbers[index][4];
                  if (this.damageNumbers[index][4] >= 30) {
                     this.damageNumbers[index][3] = 0;
                  }
               }
            } else {
               this.damageNumbers[index][3] = 0;
            }
         }
      }

   }


   /**
    * The first frame with hintShown set only wraps and measures the message, and the box is drawn
    * from the next frame on. The box is centred on y 104 and is lines * lineHeight + 10 tall. For
    * example, 3 lines at 16 px give 58 px, spanning y 75..133.
    */
   public final void drawTextBox(Graphics graphics) {
      if (this.hintShown) {
         if (this.messageLines == null) {
            this.messageLines = TextWrapper.wrapText(this.message, FontCache.font, 136, "~");
            this.messageBoxHeight = this.messageLines.size() * this.lineHeight + 10;
         } else {
            graphics.setColor(2892596);
            graphics.fillRect(15, 104 - this.messageBoxHeight / 2, 146, this.messageBoxHeight);
            graphics.setColor(15263214);
            graphics.fillRect(16, 104 - this.messageBoxHeight / 2 + 1, 144, this.messageBoxHeight - 2);
            graphics.setColor(2892596);
            graphics.fillRect(18, 104 - this.messageBoxHeight / 2 + 3, 140, this.messageBoxHeight - 6);
            graphics.fillRect(21, 104 - this.messageBoxHeight / 2 + 1, 2, this.messageBoxHeight - 2);
            graphics.fillRect(154, 104 - this.messageBoxHeight / 2 + 1, 2, this.messageBoxHeight - 2);
            graphics.setColor(16777215);

            for (int line = 0; line < this.messageLines.size(); ++line) {
               graphics.drawString((String) this.messageLines.elementAt(line), 20, 104 - this.messageBoxHeight / 2 + line * this.lineHeight + 5, 20);
            }

         }
      } else {
         // When hidden, the wrapped lines are dropped unless messageShown is set. Dropping them makes
         // the next show re-wrap the current message.
         if (!this.messageShown) {
            this.messageLines = null;
         }

      }
   }


   /**
    * Plays the level-up screen for one frame and returns true on the last one. upgradeType 15, 24
    * or 25 picks the rising logo, drawn 3 px higher per frame. On finishing it frees the sprite
    * and logo and sets player.animTick to -1, so the next run starts at 0 and takes 15 frames.
    */
   public final boolean drawUpgradeAnimation(Graphics graphics) {
      boolean finished = false;
      if (this.upgradeSprite == null) {
         this.upgradeSprite = new Sprite("/sprite/shengji.sprite", "/sprite/shengji.png");
         this.upgradeSprite.setLooping(true);
         if (this.player.upgradeType == 15) {
            try {
               this.logoImage = Image.createImage("/app/shengji.png");
            } catch (IOException e) {
            }
         } else if (this.player.upgradeType == 24) {
            try {
               this.logoImage = Image.createImage("/app/kuangbao.png");
            } catch (IOException e) {
            }
         } else if (this.player.upgradeType == 25) {
            try {
               this.logoImage = Image.createImage("/app/qianghua.png");
            } catch (IOException e) {
            }
         }
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 208);
      this.upgradeSprite.paint(graphics, this.player.sprite.getX(), this.player.sprite.getY());
      this.upgradeSprite.nextFrame();
      this.player.animTick++;
      graphics.drawImage(this.logoImage, this.player.screenX, this.player.screenY - 20 - 50 - this.player.animTick * 3, 17);
      if (this.player.animTick >= 14) {
         this.player.animTick = -1;
         this.upgradeSprite = null;
         this.logoImage = null;
         finished = true;
      }

      return finished;
   }
}
