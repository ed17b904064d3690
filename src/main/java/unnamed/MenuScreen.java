/*
 * Main menu: the constructor resets the shared player, loads the entry labels, the title image and
 * a highlight sprite, then starts music track 0. onKey moves selectedIndex with wrap-around or
 * closes the menu, and update steps the player sprite and a one-shot highlight animation. render
 * draws every element shifted by slideOffset and advances the bob, wobble and slide counters. Once
 * the menu is closed and Config.slideDone is set, render also runs the selected entry; in the save
 * layout the first entry restores a saved game from record 2. hasSave decides both the label set
 * and how selectedIndex maps to actions.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import J2ME.Screen;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Screen
{
    /**
     * Position in labelImages, kept within 0 to labelImages.length - 1 by the wrap in onKey;
     * render also uses it to choose the entry to run.
     */
    int selectedIndex;
    private Font font = FontCache.font;
    private Player player;
    private Graphics graphics;
    /**
     * True while the menu is shown or sliding in. A confirm key sets it false, so render slides
     * the panels out and, once Config.slideDone is also set, runs the entry, after which render
     * sets it true again.
     */
    private boolean menuOpen;
    private Sprite highlightSprite;
    /**
     * True from a selection change until the highlight sprite reaches frame 5; it also drives that
     * sprite's visibility.
     */
    private boolean animating;
    /**
     * Slide distance: 60 is fully off-screen and 0 fully in place. render moves it 10 per frame,
     * so a full slide takes 6 frames, and elements scale it by 1, 2 or 4 so they move at different
     * speeds.
     */
    private int slideOffset;
    /**
     * Vertical offsets added to the title, one per render; frameIndex cycles through all 12, so
     * the title dips 3 pixels and back every 12 renders.
     */
    private int[] yOffsets = { 0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1 };
    private int frameIndex;
    /**
     * 0 while bobOffset grows toward 4, 1 while it shrinks toward 0.
     */
    private int bobDirection;
    private int bobOffset;
    /**
     * Element 2 holds the title image, the only element this class loads or draws.
     */
    private Image[] titleImages;
    Image[] labelImages;
    /**
     * Result of GameController.loadSetting in loadLabels; true selects 6 labels and the dispatch
     * table whose first entry restores the save.
     */
    private boolean hasSave;

    public MenuScreen()
    {
        this.font.getHeight();
        this.menuOpen = true;
        // Starting at 60 makes the panels slide in from off-screen during the first 6 renders.
        this.slideOffset = 60;
        this.player = GameController.instance.gameLogic.player;
        this.player.reset();

        try
        {
            // loadLabels catches its own exceptions, so a missing label image leaves later
            // labelImages entries null instead of stopping this block.
            this.loadLabels();
            this.titleImages = new Image[3];
            this.titleImages[2] = Image.createImage("/menu/biaoti.png");
            this.highlightSprite = new Sprite("/sprite/caidanxiaoguo.sprite", "/sprite/caidanxiaoguo.png");
            this.highlightSprite.setPosition(84, 158);
        }
        catch (Exception e) {}

        GameController.instance.musicPlayer.play(0);
    }

    /**
     * Three key codes close the menu. Two groups step the selection forward or back, wrapping at
     * either end, and start the highlight. Any other code is ignored.
     */
    public final void onKey(int keyCode)
    {
        switch (keyCode)
        {
            // Closing the menu only starts the slide-out. The entry runs later in paint, when
            // Config.slideDone is also set.
            case -6:
            case -5:
            case 53:
                this.menuOpen = false;
                return;

            case -4:
            case 54:
                // Wrap example: with 6 labels, index 5 steps forward to 0, and stepping back from
                // 0 gives 5.
                if (this.selectedIndex < this.labelImages.length - 1)
                {
                    ++this.selectedIndex;
                }
                else
                {
                    this.selectedIndex = 0;
                }

                // A press while the highlight is already playing does not restart it; the
                // animation carries on from its current frame.
                if (!this.animating)
                {
                    this.animating = true;
                    this.highlightSprite.setVisible(this.animating);
                }

                return;

            case -3:
            case 52:
                if (this.selectedIndex > 0)
                {
                    --this.selectedIndex;
                }
                else
                {
                    this.selectedIndex = this.labelImages.length - 1;
                }

                if (!this.animating)
                {
                    this.animating = true;
                    this.highlightSprite.setVisible(this.animating);
                }

                return;

            default:
        }
    }

    /**
     * Runs once per tick. It holds the player on action 3 and advances its frame. It also plays
     * the highlight from its current frame up to frame 5, then rewinds it to 0 and hides it.
     */
    public final void update()
    {
        this.player.setAction(3);
        this.player.sprite.nextFrame();

        if (this.animating)
        {
            this.highlightSprite.nextFrame();

            if (this.highlightSprite.getFrame() >= 5)
            {
                this.animating = false;
                this.highlightSprite.setFrame(0);
                this.highlightSprite.setVisible(this.animating);
            }
        }
    }

    /**
     * Besides drawing, this advances the bob, title and slide counters and runs the chosen entry,
     * so all menu motion is paced by render calls.
     */
    public final void render(Graphics g)
    {
        this.graphics = g;
        GameController.instance.gameLogic.drawBackground(this.graphics);
        // Clips to the full 176 by 208 area used by every element below.
        this.graphics.setClip(0, 0, 176, 208);
        // With tileSize 0 the sprite sits at y 238, below the 208-pixel screen. Each step of
        // tileSize lifts it 4 pixels.
        this.player.sprite.setPosition(88, -4 * this.player.tileSize + 208 + 30);
        this.player.setAction(3);
        this.player.sprite.paint(this.graphics);
        // Side panels move outward by slideOffset: the left ones sit at x 18 when open and at -42
        // when slideOffset is 60, the right ones at 158 and 218.
        Config.drawSlidingPanel(g, 18 - this.slideOffset, 248, 57, 1);
        Config.drawSlidingPanel(g, 18 - this.slideOffset, 263, 57, 1);
        Config.drawSlidingPanel(g, 158 + this.slideOffset, 248, 56, 2);
        Config.drawSlidingPanel(g, 158 + this.slideOffset, 263, 56, 2);
        // The button image moves 4 pixels per unit of slideOffset: y 168 when open, 408 when fully
        // slid out.
        this.graphics.drawImage(GameController.instance.gameLogic.buttonImages[10], 88, 168 + (this.slideOffset << 2), 33);
        // Counter reading current over total: the total starts at x 92, the 1-based current index
        // is right-aligned to x 85, and the separator icon sits at x 85 between them.
        Config.drawNumber(this.graphics, 92, 159 + this.slideOffset, this.labelImages.length);
        Config.drawNumberRightAligned(this.graphics, 85, 159 + this.slideOffset, this.selectedIndex + 1);
        this.graphics.drawImage(Config.iconImages[10], 85, 159 + this.slideOffset, 20);
        this.graphics.drawImage(this.labelImages[this.selectedIndex], 88, 152 + this.slideOffset, 33);

        if (this.animating)
        {
            this.highlightSprite.paint(g);
        }

        // The two side icons are pushed apart by bobOffset and by twice slideOffset, so they pulse
        // while open and leave the screen on slide-out.
        GameController.instance.gameLogic.drawIcon(g, 1, 38 - this.bobOffset - (this.slideOffset << 1), 156);
        GameController.instance.gameLogic.drawIcon(g, 2, 137 + this.bobOffset + (this.slideOffset << 1), 156);

        // The drawn bobOffset runs 0, 1, 2, 3, 4, 4, 3, 2, 1, 0, 0, 1 and so on. The render that
        // flips bobDirection leaves the offset unchanged, so each end is held one extra frame.
        if (this.bobDirection == 0)
        {
            if (this.bobOffset < 4)
            {
                ++this.bobOffset;
            }
            else
            {
                this.bobDirection = 1;
            }
        }
        else if (this.bobDirection == 1)
        {
            if (this.bobOffset > 0)
            {
                --this.bobOffset;
            }
            else
            {
                this.bobDirection = 0;
            }
        }

        // Maps selectedIndex to the drawPanel argument so each action keeps one value in both
        // layouts. With a save, indexes 0 and 1 swap to 1 and 0 and the rest pass through; without
        // a save, 0 passes 0 and index n passes n + 1. The entry that switches to screen 9 gets 0
        // either way.
        if (this.hasSave)
        {
            if (this.selectedIndex == 0)
            {
                GameController.instance.gameLogic.drawPanel(this.graphics, this.menuOpen, 0, -1, 1);
            }
            else if (this.selectedIndex == 1)
            {
                GameController.instance.gameLogic.drawPanel(this.graphics, this.menuOpen, 0, -1, 0);
            }
            else
            {
                GameController.instance.gameLogic.drawPanel(this.graphics, this.menuOpen, 0, -1, this.selectedIndex);
            }
        }
        else if (this.selectedIndex == 0)
        {
            GameController.instance.gameLogic.drawPanel(this.graphics, this.menuOpen, 0, -1, this.selectedIndex);
        }
        else
        {
            GameController.instance.gameLogic.drawPanel(this.graphics, this.menuOpen, 0, -1, this.selectedIndex + 1);
        }

        // The title rises 4 pixels per unit of slideOffset and adds the current yOffsets entry, so
        // at rest its top sits between y 2 and y 5.
        this.graphics.drawImage(this.titleImages[2], 88, 2 - (this.slideOffset << 2) + this.yOffsets[this.frameIndex], 17);

        if (this.frameIndex < this.yOffsets.length - 1)
        {
            ++this.frameIndex;
        }
        else
        {
            this.frameIndex = 0;
        }

        // Steps of 10 from 60 land exactly on 0 and back on 60, so the bounds checks stop the
        // slide precisely.
        if (this.menuOpen)
        {
            if (this.slideOffset > 0)
            {
                this.slideOffset -= 10;
            }
        }
        else if (this.slideOffset < 60)
        {
            this.slideOffset += 10;
        }

        // Config.slideDone is not set in this class. The entry runs only on a render where it is
        // true and menuOpen is false, and resetting menuOpen afterwards makes it run once.
        if (Config.slideDone && !this.menuOpen)
        {
            if (this.hasSave)
            {
                // Save layout: entry 0 restores the saved game, and entries 1 to 5 match entries 0
                // to 4 of the no-save layout.
                switch (this.selectedIndex)
                {
                    case 0:
                        GameController.instance.musicPlayer.stop();
                        // The screen switch is requested before the record is read, so the restore
                        // below fills gameLogic and player after that call returns.
                        GameController.instance.switchScreen(10);

                        // Restore the saved game from record 2 unless it only holds "0"
                        try
                        {
                            // Record 2 holds big-endian ints in the order read below: dialogIndex,
                            // five fixed-size arrays, and a grid preceded by its row and column
                            // counts. After these come enemyTotal, seven count-prefixed lists and
                            // finally 22 player stats.
                            byte[] data = GameController.instance.recordStore.readRecord(2);

                            // A record whose text, decoded with the platform default charset, is
                            // exactly "0" counts as holding no game, and nothing is restored.
                            if (!new String(data, 0, data.length).equals("0"))
                            {
                                ByteArrayInputStream input = new ByteArrayInputStream(data);
                                DataInputStream stream = new DataInputStream(input);
                                GameController.instance.gameLogic.dialogIndex = stream.readInt();
                                int index = 0;

                                // These array lengths are not stored in the record. They come from
                                // the arrays already in gameLogic, so the writer must use the same
                                // sizes or every later field is misread.
                                while (index < GameController.instance.gameLogic.skillLearned.length)
                                {
                                    GameController.instance.gameLogic.skillLearned[index] = stream.readInt();
                                    ++index;
                                }

                                index = 0;

                                while (index < GameController.instance.gameLogic.skillHotkeys.length)
                                {
                                    GameController.instance.gameLogic.skillHotkeys[index] = stream.readInt();
                                    ++index;
                                }

                                index = 0;

                                while (index < GameController.instance.gameLogic.skillCosts.length)
                                {
                                    GameController.instance.gameLogic.skillCosts[index] = stream.readInt();
                                    ++index;
                                }

                                index = 0;

                                while (index < GameController.instance.gameLogic.shortcutKinds.length)
                                {
                                    GameController.instance.gameLogic.shortcutKinds[index] = stream.readInt();
                                    ++index;
                                }

                                index = 0;

                                while (index < GameController.instance.gameLogic.shortcutIcons.length)
                                {
                                    GameController.instance.gameLogic.shortcutIcons[index] = stream.readInt();
                                    ++index;
                                }

                                int rows = stream.readInt();
                                int columns = stream.readInt();
                                // grid is replaced by a new array sized from the record rather
                                // than filled in place.
                                GameController.instance.gameLogic.grid = new int[rows][columns];
                                index = 0;

                                while (index < rows)
                                {
                                    int column = 0;

                                    while (column < columns)
                                    {
                                        GameController.instance.gameLogic.grid[index][column] = stream.readInt();
                                        ++column;
                                    }

                                    ++index;
                                }

                                GameController.instance.gameLogic.enemyTotal = stream.readInt();

                                int inventorySize = stream.readInt();
                                index = 0;

                                while (index < inventorySize)
                                {
                                    int key = stream.readInt();
                                    // The key goes through decimal text to an Integer for the
                                    // itemTable lookup; a key absent from the table appends null.
                                    DataRecord record = (DataRecord)GameController.instance.gameLogic.itemTable.get(Integer.valueOf((new StringBuffer()).append("").append(key).toString()));
                                    // Items are appended to whatever inventory the player already
                                    // holds.
                                    this.player.inventory.addElement(record);
                                    ++index;
                                }

                                int countsSize = stream.readInt();
                                index = 0;

                                while (index < countsSize)
                                {
                                    int value = stream.readInt();
                                    // Counts are kept as decimal strings, so 12 is stored as "12".
                                    this.player.counts.addElement((new StringBuffer()).append("").append(value).toString());
                                    ++index;
                                }

                                int cellIndexCount = stream.readInt();
                                index = 0;

                                while (index < cellIndexCount)
                                {
                                    int value = stream.readInt();
                                    this.player.cellIndices.addElement((new StringBuffer()).append("").append(value).toString());
                                    ++index;
                                }

                                int stockItemCount = stream.readInt();
                                index = 0;

                                while (index < stockItemCount)
                                {
                                    int key = stream.readInt();
                                    DataRecord record = (DataRecord)GameController.instance.gameLogic.itemTable.get(Integer.valueOf((new StringBuffer()).append("").append(key).toString()));
                                    this.player.stockItems.addElement(record);
                                    ++index;
                                }

                                int stockCountsSize = stream.readInt();
                                index = 0;

                                while (index < stockCountsSize)
                                {
                                    int value = stream.readInt();
                                    this.player.stockCounts.addElement((new StringBuffer()).append("").append(value).toString());
                                    ++index;
                                }

                                int taskCount = stream.readInt();
                                index = 0;

                                while (index < taskCount)
                                {
                                    int key = stream.readInt();
                                    Action task = (Action)GameController.instance.gameLogic.taskTable.get(Integer.valueOf((new StringBuffer()).append("").append(key).toString()));
                                    this.player.actions.addElement(task);
                                    ++index;
                                }

                                int taskStateCount = stream.readInt();
                                index = 0;

                                while (index < taskStateCount)
                                {
                                    int value = stream.readInt();
                                    this.player.actionStates.addElement((new StringBuffer()).append("").append(value).toString());
                                    // Each state is also copied into taskStates at that task's id.
                                    // This needs at least as many loaded actions as states, since
                                    // elementAt past the end throws and ends the restore.
                                    GameController.instance.gameLogic.taskStates[((Action) this.player.actions.elementAt(index)).id] = value;
                                    ++index;
                                }

                                // The final 22 ints go straight into player fields, and their
                                // order must match the writer exactly.
                                this.player.gold = stream.readInt();
                                this.player.level = stream.readInt();
                                this.player.health = stream.readInt();
                                this.player.energy = stream.readInt();
                                this.player.maxHp = stream.readInt();
                                this.player.maxEnergy = stream.readInt();
                                this.player.critChance = stream.readInt();
                                this.player.baseDamage = stream.readInt();
                                this.player.exp = stream.readInt();
                                this.player.luck = stream.readInt();
                                this.player.maxExp = stream.readInt();
                                this.player.maxLevel = stream.readInt();
                                this.player.weaponIndex = stream.readInt();
                                this.player.ammo = stream.readInt();
                                this.player.maxAmmo = stream.readInt();
                                this.player.layoutIndex = stream.readInt();
                                this.player.rank = stream.readInt();
                                this.player.selectedEffect = stream.readInt();
                                this.player.bonusValue = stream.readInt();
                                this.player.charm = stream.readInt();
                                this.player.berserkTimer = stream.readInt();
                                this.player.invulnTimer = stream.readInt();
                            }
                        }
                        catch (Exception e) {}

                        break;

                    case 1:
                        // Sets player action 13, stops the music and sets gameLogic.active false
                        // before switching to screen 9.
                        this.player.setAction(13);
                        GameController.instance.musicPlayer.stop();
                        GameController.instance.gameLogic.active = false;
                        GameController.instance.switchScreen(9);
                        break;

                    case 2:
                        // nextScreen is set to 0 before the switch to screen 6 here and to screen
                        // 4 in the next case; screens 5 and 11 leave it unchanged.
                        GameController.instance.nextScreen = 0;
                        GameController.instance.switchScreen(6);
                        break;

                    case 3:
                        GameController.instance.nextScreen = 0;
                        GameController.instance.switchScreen(4);
                        break;

                    case 4:
                        GameController.instance.switchScreen(5);
                        break;

                    case 5:
                        GameController.instance.switchScreen(11);
                }
            }
            else
            {
                // No-save layout: the same actions as entries 1 to 5 of the save layout, shifted
                // down by one.
                switch (this.selectedIndex)
                {
                    case 0:
                        this.player.setAction(13);
                        GameController.instance.musicPlayer.stop();
                        GameController.instance.gameLogic.active = false;
                        GameController.instance.switchScreen(9);
                        break;

                    case 1:
                        GameController.instance.nextScreen = 0;
                        GameController.instance.switchScreen(6);
                        break;

                    case 2:
                        GameController.instance.nextScreen = 0;
                        GameController.instance.switchScreen(4);
                        break;

                    case 3:
                        GameController.instance.switchScreen(5);
                        break;

                    case 4:
                        GameController.instance.switchScreen(11);
                }
            }

            this.menuOpen = true;
        }
    }

    /**
     * Sets hasSave, then loads labels from numbered files: 0 to 5 with a save, 1 to 5 without. The
     * file 0 label therefore appears only with a save, and index i without a save uses file i + 1.
     */
    private void loadLabels()
    {
        try
        {
            this.hasSave = GameController.instance.loadSetting();

            if (this.hasSave)
            {
                this.labelImages = new Image[6];
                int index = 0;

                while (index < this.labelImages.length)
                {
                    this.labelImages[index] = Image.createImage((new StringBuffer()).append("/menu/wenzi").append(index).append(".png").toString());
                    ++index;
                }
            }
            else
            {
                this.labelImages = new Image[5];
                int index = 0;

                while (index < this.labelImages.length)
                {
                    this.labelImages[index] = Image.createImage((new StringBuffer()).append("/menu/wenzi").append(index + 1).append(".png").toString());
                    ++index;
                }
            }
        }
        catch (Exception e)
        {
            // On failure the array keeps the images loaded so far with the rest null, and hasSave
            // keeps the value already set.
            return;
        }
    }

    /**
     * This screen ignores pointer input and hiding.
     */
    public final void onPointerPressed(int x, int y) {}

    public final void onPointerReleased() {}

    public final void onHide() {}
}
