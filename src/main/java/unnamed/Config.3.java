package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Config {
    public Player gameState;
    private Image background;
    int cursor = -1;
    public int[][] gridSizes = {{4, 4}, {5, 5}, {6, 6}};
    int[][] cellGrid = new int[gridSizes[0][0]][gridSizes[0][1]];
    private int cellSize = 25;
    private int originY = 40;
    Image[] boxImages;
    int cursorIndex;
    int offsetX = 0;
    int dirtyFlag = 0;
    boolean isPaused;
    private Image[] boxIcons;
    private int buttonOffset;
    int[] maxCells = {4, 4};
    private int cellWidth = 24;
    private int cellHeight = 60;
    int pageIndex;
    int pageIndex2;
    boolean gameOver;
    int score = 0;
    private Sprite cursorSprite2;
    Sprite cursorSprite;
    private int animFrame;
    private int[] animFrames = {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1};
    public int difficulty;
    public int layoutIndex = 1;
    boolean actionPending;
    private int actionStep = -1;
    public boolean isMuted;
    Vector items;
    boolean dialogueActive;
    public static Image[] iconImages;
    public Image[] explosionImages;
    Image[] itemImages;
    Image[] levelIcons;
    private Image[] dialogImages;
    public boolean dialogOpen;
    public int counter;
    public int currentPage;
    public int stepCount;
    public Vector eventLog;
    public int displayWidth;
    public Hashtable itemMap;
    public boolean active;

    private void loadSprites() {
        gameState = new Player();
        gameState.sprite = new Sprite("/sprite/zhujiao.sprite", "/sprite/zhujiao.png");
        gameState.sprite.setLooping(true);
        gameState.sprite.setPosition(gameState.spriteX, gameState.spriteY);
        // A missing image is ignored and leaves background unchanged.
        try {
            background = Image.createImage("/sprite/jiaosezhuangtai.png");
        } catch (IOException e) {
        }
    }

    public final void resetState() {
        isMuted = false;
        active = false;
        dialogueActive = false;
        dialogOpen = false;
        displayWidth = 0;
        counter = 0;
        items = null;
        eventLog = null;
        // loadSprites must run first, because it creates gameState, which upgradeGrid reads for
        // the layout index.
        loadSprites();
        upgradeGrid(true);
        defaults = new int[]{1, 1, 0, 0, 0};
        enemyCounts = new int[]{-1, -1, -1};
        levelThresholds = new int[]{20, 25, 30, 35, 40};
        equipSlots = new int[]{-1, -1};
        equipIndex = new int[]{-1, -1};
    }

    /**
     * Draws a box on the 176 x 208 screen. The text is anchored HCENTER | TOP (17) at the box's
     * middle, and the two labels sit at its bottom-left (LEFT | BOTTOM, 36) and bottom-right
     * (RIGHT | BOTTOM, 40) corners.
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

    private int shakeX;
    int[] defaults;
    int[] enemyCounts;
    int[] levelThresholds;
    public int[] equipSlots, equipIndex;
    private int editSlot, equipMode, arrowFrame;
    private int[] animationFrames;
    private int subIndex;
    private int subCount;
    int lastDrawnIndex;

    public final void toggleMode() {
        // Any value other than 1 becomes 1.
        if (shakeX == 1) {
            shakeX = 0;
        } else {
            shakeX = 1;
        }
    }

    public final void toggleView() {
        if (shakeX == 1) {
            shakeX = 0;
        } else {
            shakeX = 1;
        }
    }

    public final void upgradeGrid(boolean isReset) {
        if (isReset) {
            cellGrid = new int[gridSizes[gameState.layoutIndex - 1][0]][gridSizes[gameState.layoutIndex - 1][1]];
            return;
        }
        // gameState.layoutIndex is 1-based and selects a row of gridSizes, so it grows only up to
        // 3, the last size.
        if (gameState.layoutIndex < 3) {
            final int oldIndex = gameState.layoutIndex;
            gameState.layoutIndex++;
            int[][] oldGrid = cellGrid;
            cellGrid = new int[gridSizes[gameState.layoutIndex - 1][0]][gridSizes[gameState.layoutIndex - 1][1]];
            // The old grid is no larger than the new one in either direction, so each mark is
            // copied to the same row and column.
            for (int y = 0; y < oldGrid.length; y++) {
                for (int x = 0; x < oldGrid[0].length; x++) {
                    cellGrid[y][x] = oldGrid[y][x];
                }
            }
            // Re-map stored cell indices from the old row width to the new one
            int cellIndex;
            for (int i = 0; i < gameState.cellIndices.size(); i++) {
                // Only indices past the first row change, because row 0 keeps its position. Going
                // from width 4 to 5, index 9 (row 2, column 1) becomes 2 * 5 + 1 = 11.
                if ((cellIndex = Integer.parseInt(new StringBuffer().append("").append(gameState.cellIndices.elementAt(i)).toString())) / gridSizes[oldIndex - 1][1] > 0) {
                    gameState.cellIndices.setElementAt(new StringBuffer().append("").append(cellIndex / gridSizes[oldIndex - 1][1] * gridSizes[gameState.layoutIndex - 1][1] + cellIndex % gridSizes[oldIndex - 1][1]).toString(), i);
                }
            }
            Game.core.gameLogic.isMuted = true;
            Game.core.gameLogic.message = "背包等级提升！";
        }
    }

    public final void drawBag(Graphics g, int mode, boolean onClick) {
        if (boxImages == null) {
            loadBoxImages();
        }
        drawPanel(g, onClick, 5, 3, -1);
        g.drawImage(boxImages[11], 88, 5 - cellHeight, 17);
        g.drawImage(boxImages[0], 88, 12 - cellHeight, 17);
        if (mode == 0) {
            originY = 60;
            buttonOffset = 0;
            // The (animFrame + 4) phase keeps this image bobbing out of step with the header tile,
            // which uses animFrame directly.
            g.drawImage(boxImages[12], 88 + animFrames[(animFrame + 4) % animFrames.length], originY - 19, 17);
        } else {
            buttonOffset = 1;
            originY = 50;
        }
        drawHeaderTile(g, 88, 165);
        g.setClip(25, 0, 126, 208);
        drawGrid(g, 0, originY - cellHeight * 3, gridSizes[gameState.layoutIndex - 1][0], gridSizes[gameState.layoutIndex - 1][1], offsetX);
        g.setClip(25, 0, 126, 208);
        drawFrame(g, 0, originY - cellHeight * 3, gridSizes[gameState.layoutIndex - 1][1] * cellSize, gridSizes[gameState.layoutIndex - 1][0] * cellSize, offsetX);

        // The panel slides 20 pixels per frame. cellHeight runs between 0 and 60 and contents are
        // drawn at originY - cellHeight * 3, so at 60 they sit 180 pixels above their resting
        // place and reach it after three frames.
        if (onClick) {
            if (cellHeight > 0) {
                cellHeight = cellHeight - 20;
            }
        } else if (cellHeight < 60) {
            cellHeight += 20;
        }
        for (int i = 0; i < gameState.slotItems.size(); i++) {
            if (cursorIndex == i && !gameOver) {
                drawItemCells(gameState.slotItems, gameState.cellIndices, g, i);
            }
            // An item's position is the grid's left edge plus column times cellSize, then the
            // piece's own offset from pieceLayout. On the 4x4 grid the left edge is (176 - 100) /
            // 2 = 38, so cell 6 (row 1, column 2) starts at x = 38 + 50 plus offsetX.
            g.drawImage(itemImages[((Item) gameState.slotItems.elementAt(i)).imageIndex], (176 - gridSizes[gameState.layoutIndex - 1][0] * cellSize) / 2 + cellSize * (Integer.parseInt(new StringBuffer().append("").append(gameState.cellIndices.elementAt(i)).toString()) % gridSizes[gameState.layoutIndex - 1][0]) + offsetX + pieceLayout[((Item) gameState.slotItems.elementAt(i)).pieceIndex][0], originY - cellHeight * 3 + cellSize * (Integer.parseInt(new StringBuffer().append("").append(gameState.cellIndices.elementAt(i)).toString()) / gridSizes[gameState.layoutIndex - 1][0]) + pieceLayout[((Item) gameState.slotItems.elementAt(i)).pieceIndex][1], 20);
            // The count is drawn 10 pixels in from the bottom-right corner of the item image.
            drawNumberWithIcon(g, Integer.parseInt(new StringBuffer().append("").append(gameState.counts.elementAt(i)).toString()), (176 - gridSizes[gameState.layoutIndex - 1][0] * cellSize) / 2 + cellSize * (Integer.parseInt(new StringBuffer().append("").append(gameState.cellIndices.elementAt(i)).toString()) % gridSizes[gameState.layoutIndex - 1][0]) + offsetX + pieceLayout[((Item) gameState.slotItems.elementAt(i)).pieceIndex][0] + itemImages[((Item) gameState.slotItems.elementAt(i)).imageIndex].getWidth() - 10, originY - cellHeight * 3 + cellSize * (Integer.parseInt(new StringBuffer().append("").append(gameState.cellIndices.elementAt(i)).toString()) / gridSizes[gameState.layoutIndex - 1][0]) + pieceLayout[((Item) gameState.slotItems.elementAt(i)).pieceIndex][1] + itemImages[((Item) gameState.slotItems.elementAt(i)).imageIndex].getHeight() - 10);
        }
        
        if (gameOver) {
            drawItemCells(gameState.stockItems, null, g, pageIndex2);
            g.drawImage(itemImages[((Item) gameState.stockItems.elementAt(pageIndex2)).imageIndex], (176 - gridSizes[gameState.layoutIndex - 1][0] * cellSize) / 2 + cellSize * (difficulty % gridSizes[gameState.layoutIndex - 1][0]) + offsetX + offsetX + pieceLayout[((Item) gameState.stockItems.elementAt(pageIndex2)).pieceIndex][0], originY - cellHeight * 3 + cellSize * (difficulty / gridSizes[gameState.layoutIndex - 1][0]) + pieceLayout[((Item) gameState.stockItems.elementAt(pageIndex2)).pieceIndex][1], 20);
        }
        if (actionPending) {
            // A failed load leaves the later entries null, and because the array is already
            // non-null it is not loaded again.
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
            // With buttonOffset 1 the first icon is skipped and the remaining four move up to fill
            // its place.
            for (int i = 0; i < boxIcons.length - buttonOffset; i++) {
                g.fillRect(53, 64 + i * 25, 75, 18);
                drawFrame(g, 0, 64 + i * 25, 70, 16, 0);
                if (actionStep == i) {
                    g.drawImage(iconImages[17], 58 - animationFrames[arrowFrame], 64 + i * 25 + 3, 17);
                    g.drawImage(iconImages[16], 118 + animationFrames[arrowFrame], 64 + i * 25 + 3, 17);
                    if (arrowFrame < animationFrames.length - 1) {
                        arrowFrame++;
                    } else {
                        arrowFrame = 0;
                    }
                }
                g.drawImage(boxIcons[i + buttonOffset], 88, 64 + i * 25 + 3, 17);
            }
        }
        g.setClip(0, 0, 176, 208);
        if (gameState.slotItems.size() > 0 && cursorIndex < gameState.slotItems.size()) {
            drawScrollingText(g, new StringBuffer().append(((Item) gameState.slotItems.elementAt(cursorIndex)).name).append(":").append(((Item) gameState.slotItems.elementAt(cursorIndex)).detail).toString(), 50, 206, 76);
        }
        if (equipMode == 1) {
            g.drawImage(iconImages[13], 90, 90, 20);

            if (editSlot == 0) {
                Game.core.gameLogic.cursorSprite.paint(g, 102, 102);
                Game.core.gameLogic.cursorSprite.update();
            }
            if (equipIndex[0] >= 0) {
                g.drawImage(dialogImages[equipIndex[0]], 94, 94, 20);
            }
            g.drawImage(iconImages[1], 105, 104, 20);

            g.drawImage(iconImages[13], 114, 90, 20);
            if (editSlot == 1) {
                Game.core.gameLogic.cursorSprite.paint(g, 126, 102);
                Game.core.gameLogic.cursorSprite.update();
            }
            if (equipIndex[1] >= 0) {
                g.drawImage(dialogImages[equipIndex[1]], 118, 94, 20);
            }
            g.drawImage(iconImages[3], 129, 104, 20);
        }

    }

    public final void drawBagPanel(Graphics g, boolean onClick) {
        if (boxImages == null) {
            loadBoxImages();
        }
        drawPanel(g, onClick, 5, 3, -1);

        originY = 60;
        g.drawImage(explosionImages[10], 88, 5 - cellHeight, 17);
        g.drawImage(boxImages[1], 88, 12 - cellHeight, 17);
        g.drawImage(boxImages[12], 88 + animFrames[(animFrame + 4) % animFrames.length], originY - 19, 17);
        drawHeaderTile(g, 88, 165);

        // The page counter shows the selected position plus one and the total, on either side of
        // the icon at x 85.
        drawNumberRightAligned(g, 92, 32 - cellHeight, gameState.stockItems.size());
        drawNumber(g, 85, 32 - cellHeight, pageIndex2 + 1);
        g.drawImage(iconImages[10], 85, 32 - cellHeight, 20);
        g.setColor(0xFFFFFF);

        g.setClip(25, 0, 126, 208);
        // Only maxCells[0] rows are shown, starting at pageIndex, and score shifts the whole list
        // horizontally.
        for (int y = pageIndex; y < pageIndex + maxCells[0]; y++) {
            for (int x = 0; x < maxCells[1]; x++) {
                g.drawImage(boxImages[8], (176 - maxCells[1] * cellWidth) / 2 + cellWidth * x + score, originY - cellHeight * 3 + cellWidth * (y - pageIndex), 20);
                g.drawLine((176 - maxCells[1] * cellWidth) / 2 - 3 + cellWidth * x + score, originY - cellHeight * 3 + cellWidth * (y - pageIndex), (176 - maxCells[1] * cellWidth) / 2 + cellWidth * x + cellWidth + score + 6, originY - cellHeight * 3 + cellWidth * (y - pageIndex));
            }
            if (gameState.stockItems.size() > y) {
                g.drawImage(levelIcons[((Item) gameState.stockItems.elementAt(y)).imageIndex], 40 + score, originY - cellHeight * 3 + cellWidth * (y - pageIndex) + 5, 20);
                drawNumberWithIcon(g, Integer.parseInt(new StringBuffer().append(gameState.stockCounts.elementAt(y)).append("").toString()), 41 + score + levelIcons[((Item) gameState.stockItems.elementAt(y)).imageIndex].getWidth(), originY - cellHeight * 3 + cellWidth * (y - pageIndex) + 7);
            }
        }
        drawFrame(g, 0, originY - cellHeight * 3, maxCells[1] * cellWidth + 6, maxCells[0] * cellWidth, score);
        // The cursor sits on the selected stock row, counted from the first visible row.
        cursorSprite2.paint(g, (176 - maxCells[1] * cellWidth) / 2 + score + 49, originY + 13 - cellHeight * 3 + cellWidth * (pageIndex2 - pageIndex));
        cursorSprite2.update();
        if (onClick) {
            if (cellHeight > 0) {
                cellHeight = cellHeight - 20;
            }
        } else if (cellHeight < 60) {
            cellHeight += 20;
        }
        g.setClip(0, 0, 176, 208);
        if (gameState.stockItems.size() > 0) {
            drawScrollingText(g, new StringBuffer().append(((Item) gameState.stockItems.elementAt(pageIndex2)).name).append(":").append(((Item) gameState.stockItems.elementAt(pageIndex2)).detail).toString(), 50, 206, 76);
        }
    }

    private void drawHeaderTile(Graphics g, int x, int y) {
        g.drawImage(explosionImages[0], 88 + animFrames[animFrame], 165, 17);
        animFrame++;
        // animFrame cycles from 0 to 11, matching the 12 entries of animFrames.
        if (animFrame > 11) {
            animFrame = 0;
        }
    }

    public final void drawFrame(Graphics g, int px, int py, int width, int height, int shift) {
        if (boxImages == null) {
            loadBoxImages();
        }
        // Side borders are tiled in 10-pixel steps, so the clip trims the last tile to the frame
        // height.
        g.setClip((176 - width) / 2 - 5 + px + shift, py - 5, width + 10, height + 5);
        for (int i = 0; i < height; i += 10) {
            g.drawImage(boxImages[2], (176 - width) / 2 - 5 + shift + px, py + i, 20);
            g.drawImage(boxImages[2], (176 - width) / 2 + width + 1 + shift + px, py + i, 20);
        }
        // Top and bottom tiles are clipped to the frame width for the same reason.
        g.setClip((176 - width) / 2 + px + shift, 0, width, 208);
        for (int i = 0; i < width; i += 10) {
            g.drawImage(boxImages[3], (176 - width) / 2 + i + shift + px, py - 5, 20);
            g.drawImage(boxImages[3], (176 - width) / 2 + i + shift + px, py + height + 1, 20);
        }
        // Corners are drawn after the clip is reset to the full 176 x 208 screen so they are not
        // cut off.
        g.setClip(0, 0, 176, 208);
        g.drawImage(boxImages[7], (176 - width) / 2 - 5 + shift + px, py - 5, 20);
        g.drawImage(boxImages[6], (176 - width) / 2 + width + shift + px, py - 5, 20);
        g.drawImage(boxImages[4], (176 - width) / 2 - 5 + shift + px, py + height, 20);
        g.drawImage(boxImages[5], (176 - width) / 2 + width + shift + px, py + height, 20);
    }

    public final void drawGrid(Graphics g, int px, int py, int rows, int cols, int dx) {
        g.setColor(197, 192, 202);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                // The grid is centered horizontally on the 176-pixel screen.
                g.drawImage(boxImages[8], (176 - rows * cellSize) / 2 + cellSize * x + dx + px, py + cellSize * y, 20);
                g.drawRect((176 - rows * cellSize) / 2 + cellSize * x + dx + px, py + cellSize * y, cellSize, cellSize);
            }
        }
    }

    public final void moveUp() {
        if (gameOver) {
            // Going up subtracts one row width, and an anchor already in row 0 stays put.
            if (difficulty >= gridSizes[gameState.layoutIndex - 1][0]) {
                difficulty -= gridSizes[gameState.layoutIndex - 1][0];
            }
            return;
        }
        if (actionPending) {
            if (actionStep > 0) {
                actionStep--;
            } else {
                // The action menu shows 5 buttons, or 4 when buttonOffset is 1, so actionStep
                // wraps within 0 to 4 - buttonOffset.
                actionStep = 4 - buttonOffset;
            }
            return;
        }
        if (cursorIndex > 0) {
            cursorIndex--;
        } else {
            cursorIndex = gameState.slotItems.size() - 1;
        }
        lastDrawnIndex = -1;
    }

    public final void moveDown() {
        if (gameOver) {
            // In placement mode difficulty is the anchor cell index. Moving down is allowed only
            // while the piece's rows still fit. On a 4-row grid, a 2-row piece at row 1 gives 1 +
            // 2 = 3 < 4, so it moves to row 2 and no further.
            if (difficulty / gridSizes[gameState.layoutIndex - 1][0] + readSlotField(gameState.stockItems, pageIndex2, 0) < gridSizes[gameState.layoutIndex - 1][0]) {
                difficulty += gridSizes[gameState.layoutIndex - 1][0];
            }
            return;
        }
        if (actionPending) {
            if (actionStep < 4 - buttonOffset) {
                actionStep++;
            } else {
                actionStep = 0;
            }
            return;
        }
        if (cursorIndex < gameState.slotItems.size() - 1) {
            cursorIndex++;
        } else {
            cursorIndex = 0;
        }
        lastDrawnIndex = -1;
    }

    public final void moveLeft() {
        if (actionPending) {
            return;
        }
        if (equipMode == 1) {
            if (editSlot > 0) {
                editSlot--;
            } else {
                editSlot = 1;
            }
            return;
        }
        if (gameOver) {
            // Column 0 is the left edge, so the anchor never wraps into the previous row.
            if (difficulty % gridSizes[gameState.layoutIndex - 1][1] != 0) {
                difficulty--;
            }
            return;
        }
        if (cursorIndex > 0) {
            cursorIndex--;
        } else {
            cursorIndex = gameState.slotItems.size() - 1;
        }
        lastDrawnIndex = -1;
    }

    public final void moveRight() {
        if (actionPending) {
            return;
        }
        if (equipMode == 1) {
            if (editSlot < 1) {
                editSlot++;
            } else {
                editSlot = 0;
            }
            return;
        }
        if (gameOver) {
            // Same bound for columns: the anchor column plus the piece width must stay below the
            // grid width.
            if (difficulty % gridSizes[gameState.layoutIndex - 1][1] + readSlotField(gameState.stockItems, pageIndex2, 1) < gridSizes[gameState.layoutIndex - 1][1]) {
                difficulty++;
            }
            return;
        }
        if (cursorIndex < gameState.slotItems.size() - 1) {
            cursorIndex++;
        } else {
            cursorIndex = 0;
        }
        lastDrawnIndex = -1;
    }

    public final boolean placeItem(int cellIndex, int quantity) {
        boolean result = false;
        equipMode = 0;
        if (fitsAt(gameState.stockItems, pageIndex2, cellIndex)) {
            gameOver = false;
            // Mark the cells covered by the item's shape
            int cols = readSlotField(gameState.stockItems, pageIndex2, 1);
            int rows = readSlotField(gameState.stockItems, pageIndex2, 0);
            // Marks are pieceIndex + 1 so that 0 still means an empty cell.
            int mark = ((Item) gameState.stockItems.elementAt(pageIndex2)).pieceIndex + 1;
            // Set before the add, this points the bag cursor at the item about to be appended.
            cursorIndex = gameState.slotItems.size();
            for (int col = 0; col < cols; col++) {
                for (int row = 0; row < rows; row++) {
                    // The shape is a row-major mask after two size fields. Field 0 is the row
                    // count, field 1 the column count, and field 2 + row * cols + col is nonzero
                    // where the piece covers a cell.
                    if (readSlotField(gameState.stockItems, pageIndex2, 2 + row * cols + col) != 0) {
                        // Keep every entry of gridSizes square. Cell indices are split into row
                        // and column with [0] here and in drawBag, but with [1] in upgradeGrid and
                        // moveRight.
                        cellGrid[row + cellIndex / gridSizes[gameState.layoutIndex - 1][0]][col + cellIndex % gridSizes[gameState.layoutIndex - 1][0]] = mark;
                    }
                }
            }
            // Move the item from the stock into the bag
            if (gameState.stockItems.size() == 0) {
                BagItem item = (BagItem) Game.core.gameLogic.itemMap.get(Integer.valueOf(new StringBuffer().append("").append(pageIndex2).toString()));
                gameState.slotItems.addElement(item);
                gameState.counts.addElement(new StringBuffer().append("").append(quantity).toString());
                gameState.cellIndices.addElement(new StringBuffer().append("").append(cellIndex).toString());
            } else {
                // slotItems, counts and cellIndices are parallel vectors and must grow together.
                // Counts and indices are stored as decimal strings.
                BagItem item = (BagItem) gameState.stockItems.elementAt(pageIndex2);
                gameState.slotItems.addElement(item);
                gameState.counts.addElement(new StringBuffer().append("").append(quantity).toString());
                gameState.cellIndices.addElement(new StringBuffer().append("").append(cellIndex).toString());
                int stock;
                // A placed quantity at or above the stock count removes the entry from both
                // parallel stock vectors. Otherwise only the remaining count is written back.
                if ((stock = Integer.parseInt(new StringBuffer().append("").append(gameState.stockCounts.elementAt(pageIndex2)).toString())) <= quantity) {
                    gameState.stockItems.removeElementAt(pageIndex2);
                    gameState.stockCounts.removeElementAt(pageIndex2);
                } else {
                    gameState.stockCounts.setElementAt(new StringBuffer().append("").append(stock - quantity).toString(), pageIndex2);
                }
            }
            // dirtyFlag is raised only when isPaused was clear, and isPaused is cleared afterwards
            // in either case.
            if (!isPaused) {
                dirtyFlag = 1;
            }
            result = true;
            isPaused = false;
            // Stepping back keeps the selection and the list start inside the stock list when an
            // entry was removed from its end.
            if (pageIndex2 > 0) {
                pageIndex2--;
                if (pageIndex > 0) {
                    pageIndex--;
                }
            }
        }
        return result;
    }

    public static int bagCounter;
}
