package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Config {
   public static int sharedIndex;
   public Actor gameState;
   private Image hudFrameImage;
   private Image[] rectImages;
   int cursor = -1;
   public int[][] gridSizes = new int[][]{{4, 4}, {5, 5}, {6, 6}};
   int[][] cellGrid = new int[this.gridSizes[0][0]][this.gridSizes[0][1]];
   private int cellSize = 25;
   private int originY = 40;
   Image[] boxImages;
   int selectedIndex;
   int offsetX = 0;
   int dirtyFlag = 0;
   boolean isPaused;
   private Image[] slotImages;
   private int buttonOffset;
   int[] maxCells = new int[]{4, 4};
   private int cellWidth = 24;
   private int cellHeight = 60;
   boolean gameOver;
   private Sprite cursorSprite2;
   Sprite cursorSprite;
   public boolean canConfirm;
   public boolean active;
   public int difficulty;
   public int layoutIndex = 1;
   boolean actionPending;
   private int actionStep = -1;
   private int[] levelIndent = new int[]{0, 13, 26};
   private int slideX;
   private int slideY;
   static boolean animationDone;
   private Sprite[] blinkSprites;
   private int mode2;
   private int cloudX0;
   private int cloudX1;
   private int cloudX2;
   private int bgScrollA;
   private int bgScrollB;
   Image[] backImages;
   public boolean isMuted;
   Vector items;
   int lineHeight;
   private int combo;
   public String message;
   private int arrowDirection;
   private int shakeOffset;
   boolean dialogueActive;
   boolean expanded;
   int tick;
   private int slideOffset;
   private int fontSize;
   int bonus;
   private int bobDirection;
   private int bobOffset;
   private int expandStep;
   private static Image[] commandIcons;
   private static Image[] arrowIcons;
   public static Image[] iconImages;
   private Image[] menuImages;
   public Image[] explosionImages;
   Image[] itemImages;
   private Image[] dialogImages;
   public int countO;
   public int currentPage;
   public boolean compactBar;
   public int displayWidth;
   int[] enemyCounts;
   public int[] equipSlots;
   public int[] equipIndex;
   private int editSlot;
   private int equipMode;
   private int fadeTimer;
   int lastDrawnIndex;
   public boolean retainMessage;
   private String[] helpTexts;


   public final void confirmSelection() {
      if(this.equipMode == 1) {
         int itemCost = ((DataRecord)this.gameState.inventory.elementAt(this.selectedIndex)).cost;
         boolean alreadyBound = false;

         // equipIndex holds the item's cost value, which drawShortcutSlots also uses as a
         // dialogImages index. An item already bound to another slot is refused, while rebinding
         // the same slot is allowed.
         for(int slot = 0; slot < this.equipIndex.length; ++slot) {
            if(slot != this.editSlot && this.equipIndex[slot] == itemCost) {
               alreadyBound = true;
            }
         }

         if(alreadyBound) {
            this.isMuted = true;
            this.message = "\u8be5\u9053\u5177\u5df2\u5728\u5feb\u6377\u680f\uff01";
         } else {
            this.equipIndex[this.editSlot] = itemCost;
            this.equipSlots[this.editSlot] = ((DataRecord)this.gameState.inventory.elementAt(this.selectedIndex)).kind;
         }

         // Binding mode always ends after one attempt, whether or not it succeeded.
         this.equipMode = 0;
      } else {
         int rank;
         if(this.gameOver) {
            this.placeItem(this.difficulty, this.layoutIndex);
         } else if(!this.actionPending && this.gameState.itemIds.size() > 0) {
            this.actionPending = true;
            this.actionStep = 0;
         } else if(this.actionPending) {
            // carry out the chosen menu entry for the selected item
            switch(this.actionStep + this.buttonOffset) {
            case 0:
               if(this.countO == 30) {
                  this.isMuted = true;
                  GameController.instance.stageScreen.sceneCode = 9;
               } else {
                  // Cells must be cleared while the record still exists; after removeItem,
                  // selectedIndex refers to a different item or none.
                  this.clearCells(this.selectedIndex);
                  this.gameState.removeItem(this.selectedIndex);
               }
               break;
            case 1:
               if(this.countO == 30) {
                  this.isMuted = true;
                  GameController.instance.stageScreen.sceneCode = 9;
               } else if(((DataRecord)this.gameState.inventory.elementAt(this.selectedIndex)).kind == 5) {
                  if(this.canConfirm) {
                     this.active = true;
                     this.dialogueActive = false;
                     GameController.instance.stageScreen.sceneDirty = false;
                     this.gameState.useItem(((DataRecord)this.gameState.inventory.elementAt(this.selectedIndex)).kind, true);
                  }
               } else {
                  this.gameState.useItem(((DataRecord)this.gameState.inventory.elementAt(this.selectedIndex)).kind, true);
                  this.selectedIndex = 0;
               }
               break;
            case 2:
               // Rank 0 cannot be bound, rank 1 opens shortcut binding, and rank 2 and above is a
               // weapon whose weaponIndex is rank - 2. For example, rank 5 selects weapon row 3.
               rank = ((DataRecord)this.gameState.inventory.elementAt(this.selectedIndex)).rank;
               if(rank > 0) {
                  if(rank == 1) {
                     this.equipMode = 1;
                  } else if(rank == this.gameState.weaponIndex + 2) {
                     this.isMuted = true;
                     if(this.countO < 33) {
                        GameController.instance.stageScreen.sceneCode = 13;
                     } else {
                        this.message = "\u8be5\u6b66\u5668\u5df2\u88c5\u5907\uff01";
                     }
                  } else {
                     this.isMuted = true;
                     this.gameState.weaponIndex = rank - 2;
                     // Weapon power is column 1 of the weapon's table row, and current power is
                     // refilled to that value on every change.
                     this.gameState.weaponPower = this.gameState.weaponTable[this.gameState.weaponIndex][1];
                     this.gameState.curPower = this.gameState.weaponPower;
                     if(this.countO < 33) {
                        GameController.instance.stageScreen.sceneCode = 13;
                     } else {
                        this.message = "\u8be5\u6b66\u5668\u88c5\u5907\u6210\u529f";
                     }
                  }
               } else {
                  this.isMuted = true;
                  this.message = "\u8be5\u9053\u5177\u4e0d\u80fd\u88c5\u5907\u5728\u5feb\u6377\u680f\uff01";
               }
               break;
            case 3:
               if(this.countO == 30) {
                  this.isMuted = true;
                  GameController.instance.stageScreen.sceneCode = 9;
               } else {
                  // The placement position is read and the cells are cleared before removeItem,
                  // because both read the records at selectedIndex. Setting gameOver makes the
                  // next confirm call placeItem with this position.
                  this.difficulty = Integer.parseInt((new StringBuffer()).append("").append(this.gameState.itemIds.elementAt(GameController.instance.gameLogic.selectedIndex)).toString());
                  this.clearCells(this.selectedIndex);
                  this.gameState.removeItem(this.selectedIndex);
                  this.isPaused = true;
                  this.gameOver = true;
               }
               break;
            case 4:
               if(this.countO == 30) {
                  this.isMuted = true;
                  GameController.instance.stageScreen.sceneCode = 9;
               }
            }

            // The menu closes after any entry, including one that did nothing.
            this.actionPending = false;
         }
      }
   }

   /**
    * Returns true only when every occupied cell of the shape lands on an empty (0) cell of
    * cellGrid. gameState.level is 1-based and picks the grid width from gridSizes.
    */
   private boolean fitsAt(Vector itemIds, int itemIndex, int position) {
      int cols = this.readSlotField(itemIds, itemIndex, 1);
      int rows = this.readSlotField(itemIds, itemIndex, 0);
      for(int c = 0; c < cols; ++c) {
         for(int r = 0; r < rows; ++r) {
            // The cell mask is stored row-major after the two size fields, so cell (r, c) is field
            // 2 + r * cols + c. Only non-zero mask cells occupy the grid.
            int cell = this.readSlotField(itemIds, itemIndex, 2 + r * cols + c);

            try {
               // A position is a flat cell number on the current level's grid: row = position /
               // width, column = position % width. For example, position 6 on a 4-wide grid puts
               // the shape's top-left cell at row 1, column 2. Any index outside cellGrid throws
               // and counts as "does not fit".
               if(cell != 0 && this.cellGrid[r + position / this.gridSizes[this.gameState.level - 1][0]][c + position % this.gridSizes[this.gameState.level - 1][0]] != 0) {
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
    * Zeroes the grid cells covered by this item's shape. It reads both inventory and itemIds at
    * itemIndex, so it must run before the item is removed.
    */
   public final void clearCells(int itemIndex) {
      int cols = this.readSlotField(this.gameState.inventory, itemIndex, 1);
      int rows = this.readSlotField(this.gameState.inventory, itemIndex, 0);
      int position = Integer.parseInt((new StringBuffer()).append("").append(this.gameState.itemIds.elementAt(itemIndex)).toString());
      for(int col = 0; col < cols; ++col) {
         for(int row = 0; row < rows; ++row) {
            if(this.readSlotField(this.gameState.inventory, itemIndex, 2 + row * cols + col) != 0) {
               try {
                  // Cells that fall outside cellGrid are skipped silently, so clearing never
                  // throws on a shape hanging off the grid.
                  this.cellGrid[row + position / this.gridSizes[this.gameState.level - 1][0]][col + position % this.gridSizes[this.gameState.level - 1][0]] = 0;
               } catch (Exception ex) {
               }
            }
         }
      }
   }

   // Reads one comma-separated number from the record's label: 0 = rows, 1 = columns, then the cell mask.
   private int readSlotField(Vector slots, int slotIndex, int fieldIndex) {
      String data = ((DataRecord) slots.elementAt(slotIndex)).label;
      String copy = data;
      String[] fields;
      return Integer.parseInt((fields = TextSplitter.split(data, ","))[fieldIndex]);
   }

   /**
    * When itemIds is null, the shape is drawn at position difficulty, which is the item being
    * placed. Otherwise it is drawn at that item's stored position.
    */
   private void drawItemCells(Vector inventory, Vector itemIds, Graphics graphics, int drawOrder) {
      int columnCount = this.readSlotField(inventory, drawOrder, 1);
      int rowCount = this.readSlotField(inventory, drawOrder, 0);
      int difficultyOffset = this.difficulty;
      if(itemIds != null) {
         difficultyOffset = Integer.parseInt((new StringBuffer()).append("").append(itemIds.elementAt(drawOrder)).toString());
      }

      for(int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
         for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
            if(this.readSlotField(inventory, drawOrder, 2 + rowIndex * columnCount + columnIndex) != 0) {
               // The occupancy test takes difficulty as the shape's origin, while the drawing
               // position below takes difficultyOffset. These differ only when itemIds is given.
               if(this.gameOver && this.cellGrid[rowIndex + this.difficulty / this.gridSizes[this.gameState.level - 1][0]][columnIndex + this.difficulty % this.gridSizes[this.gameState.level - 1][0]] != 0) {
                  graphics.drawImage(this.boxImages[10],
                          (176 - this.maxCells[0] * this.cellWidth - (this.cellWidth << 1)) / 2 - this.levelIndent[this.gameState.level - 1]
                                  + this.cellSize * (difficultyOffset % this.gridSizes[this.gameState.level - 1][0] + columnIndex + 1) - 2 + this.offsetX,
                          this.originY - this.cellHeight * 3 + this.cellSize * (difficultyOffset / this.gridSizes[this.gameState.level - 1][0] + rowIndex),
                          20);
               } else {
                  graphics.drawImage(this.boxImages[9],
                          (176 - this.maxCells[0] * this.cellWidth - (this.cellWidth << 1)) / 2 - this.levelIndent[this.gameState.level - 1]
                                  + this.cellSize * (difficultyOffset % this.gridSizes[this.gameState.level - 1][0] + columnIndex + 1) - 2 + this.offsetX,
                          this.originY - this.cellHeight * 3 + this.cellSize * (difficultyOffset / this.gridSizes[this.gameState.level - 1][0] + rowIndex),
                          20);
               }
            }
         }
      }

   }

   public final void drawPanel(Graphics graphics, boolean expand, int leftIcon, int rightIcon, int helpIndex) {
      // A new help index resets lastDrawnIndex to -1 so that the text starts over.
      if(this.mode2 != helpIndex) {
         this.mode2 = helpIndex;
         this.lastDrawnIndex = -1;
      }

      // animationDone is cleared every call and set only on the single frame where slideY reaches
      // its bound. A panel already fully open or closed never reports done.
      animationDone = false;
      if(this.rectImages == null) {
         this.loadRectImages();
      }

      if(this.boxImages == null) {
         this.loadBoxImages();
      }

      // slideX moves 4 px per frame to 20, so it takes 5 frames. slideY moves 7 px per frame to
      // 36: 0, 7, ..., 35, then it clamps to 36.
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
               animationDone = true;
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
               animationDone = true;
            }
         }
      }

      graphics.drawImage(this.rectImages[1], 88, 208 - this.slideY, 17);
      // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT. At slideX 20 the side pieces sit at x
      // -10 and 186.
      graphics.drawImage(this.rectImages[4], -70 + this.slideX * 3, 208, 36);
      graphics.drawImage(this.rectImages[5], 246 - this.slideX * 3, 208, 40);
      drawSideArrows(graphics, leftIcon, rightIcon, this.slideX);
      // The help text appears only once the panel is fully open.
      if(helpIndex >= 0 && this.slideX == 20) {
         drawScrollingText(graphics, this.helpTexts[helpIndex], 50, 206, 76);
      }

   }

   public final void drawShortcutSlots(Graphics graphics) {
      graphics.drawImage(iconImages[18], 0, 208, 36);
      graphics.drawImage(iconImages[19], 176, 41, 24);
      // Negative entries mark an empty slot, so only the icon is drawn there. The badge is drawn
      // first so that the icon sits on top.
      if(this.enemyCounts[0] >= 0) {
         graphics.drawImage(this.dialogImages[this.enemyCounts[0]], 12, 166, 3);
      }

      graphics.drawImage(iconImages[7], 16, 168, 20);
      if(this.enemyCounts[1] >= 0) {
         graphics.drawImage(this.dialogImages[this.enemyCounts[1]], 32, 181, 3);
      }

      graphics.drawImage(iconImages[14], 33, 183, 20);
      if(this.enemyCounts[2] >= 0) {
         graphics.drawImage(this.dialogImages[this.enemyCounts[2]], 52, 196, 3);
      }

      graphics.drawImage(iconImages[9], 56, 198, 20);
      if(this.equipIndex[1] >= 0) {
         graphics.drawImage(this.dialogImages[this.equipIndex[1]], 165, 72, 3);
      }

      graphics.drawImage(iconImages[3], 168, 74, 20);
      if(this.equipIndex[0] >= 0) {
         graphics.drawImage(this.dialogImages[this.equipIndex[0]], 144, 57, 3);
      }

      graphics.drawImage(iconImages[1], 147, 58, 20);
   }

   public final void loadBackground() {
      try {
         // Only slot 1 is filled, and the three clouds draw that image.
         this.backImages = new Image[2];
         this.backImages[1] = Image.createImage("/back/menu.png");
      } catch (IOException ex) {
      }
   }

   public final void drawBackground(Graphics graphics) {
      if(this.backImages == null) {
         this.loadBackground();
      }

      // Both scroll values wrap by 352, twice the 176 px screen width, before they are
      // decremented.
      if(this.bgScrollA <= -176) {
         this.bgScrollA += 352;
      }

      if(this.bgScrollB <= -176) {
         this.bgScrollB += 352;
      }

      this.bgScrollA -= 4;
      this.bgScrollB -= 4;
      // The three clouds reuse one image. Wrapping by 480 when a cloud is 160 px off the left edge
      // keeps the three copies 160 px apart in a repeating cycle.
      if(this.cloudX0 <= -160) {
         this.cloudX0 += 480;
      }

      if(this.cloudX1 <= -160) {
         this.cloudX1 += 480;
      }

      if(this.cloudX2 <= -160) {
         this.cloudX2 += 480;
      }

      this.cloudX0 -= 8;
      this.cloudX1 -= 8;
      this.cloudX2 -= 8;
      graphics.setColor(3215450);
      graphics.fillRect(0, 0, 176, 208);
      graphics.drawImage(this.backImages[1], this.cloudX0, 90, 20);
      graphics.drawImage(this.backImages[1], this.cloudX1, 90, 20);
      graphics.drawImage(this.backImages[1], this.cloudX2, 90, 20);
   }

   public final void drawStatusBars(Graphics graphics) {
      graphics.drawImage(this.hudFrameImage, 0, 0, 20);
      graphics.setColor(0, 204, 255);
      // Bars are 40 px at full value. A zero maxHp, maxEnergy or maxExp throws, and a value above
      // its maximum overdraws.
      graphics.fillRect(31, 17, 40 * this.gameState.hp / this.gameState.maxHp, 3);
      graphics.setColor(255, 240, 0);
      graphics.fillRect(31, 27, 40 * this.gameState.energy / this.gameState.maxEnergy, 3);
      graphics.setColor(0, 255, 66);
      graphics.fillRect(31, 7, 40 * this.gameState.exp / this.gameState.maxExp, 3);
      if(this.gameState.weaponIndex >= 0) {
         // Weapon indexes 0-2, 3-5 and 6-7 each share an icon, and every index from 8 up uses icon
         // 43.
         if(this.gameState.weaponIndex != 0 && this.gameState.weaponIndex != 1 && this.gameState.weaponIndex != 2) {
            if(this.gameState.weaponIndex != 3 && this.gameState.weaponIndex != 4 && this.gameState.weaponIndex != 5) {
               if(this.gameState.weaponIndex != 6 && this.gameState.weaponIndex != 7) {
                  graphics.drawImage(this.itemImages[43], 128, 20, 3);
               } else {
                  graphics.drawImage(this.itemImages[42], 128, 20, 3);
               }
            } else {
               graphics.drawImage(this.itemImages[40], 128, 20, 3);
            }
         } else {
            graphics.drawImage(this.itemImages[37], 128, 20, 3);
         }

         drawNumberRightAligned(graphics, 151, 31, this.gameState.weaponPower);
         graphics.drawImage(iconImages[10], 152, 31, 20);
         drawNumber(graphics, 159, 31, this.gameState.curPower);
      }

      drawNumber(graphics, 13, 24, this.gameState.coins);
      if(this.gameState.skillGauge > 0) {
         if(this.compactBar) {
            graphics.drawImage(this.explosionImages[23], 0, 75, 20);
            graphics.setColor(0, 255, 66);
            // A skillGauge of 200 fills the 50 px bar. compactBar moves the gauge 33 px lower.
            graphics.fillRect(25, 95, 50 * this.gameState.skillGauge / 200, 3);
         } else {
            graphics.drawImage(this.explosionImages[23], 0, 42, 20);
            graphics.setColor(0, 255, 66);
            graphics.fillRect(25, 62, 50 * this.gameState.skillGauge / 200, 3);
         }
      }

   }

   public static void drawSideArrows(Graphics graphics, int imageIndex, int offsetX, int insetX) {
      if(imageIndex >= 0) {
         // insetX runs from 0 to 20, moving the left icon's left edge from -40 to 0 and the right
         // icon's right edge from 216 to 176, which is the screen edge.
         graphics.drawImage(commandIcons[imageIndex], (insetX << 1) - 40, 206, 36);
      }

      if(offsetX >= 0) {
         graphics.drawImage(commandIcons[offsetX], 216 - (insetX << 1), 206, 40);
      }

   }

   public static void drawSlidingPanel(Graphics graphics, int x, int y, int width, int direction) {
      if(direction == 1) {
         graphics.setClip(x, 0, width, 208);

         // The panel is tiled with 18 px pieces, and width / 18 + 1 tiles covers any remainder.
         // The clip trims the overhang.
         for(int step = 0; step < width / 18 + 1; ++step) {
            graphics.drawImage(arrowIcons[0], x + step * 18, y, 20);
         }

         // The full-screen clip is restored before the end cap, which sits just past the clipped
         // area. Directions other than 1 and 2 draw nothing.
         graphics.setClip(0, 0, 176, 208);
         graphics.drawImage(arrowIcons[1], x + width, y - 3, 20);
      } else if(direction == 2) {
         graphics.setClip(x - width, 0, x, 208);

         for(int step = 0; step < width / 18 + 1; ++step) {
            graphics.drawImage(arrowIcons[0], x - step * 18, y, 24);
         }

         graphics.setClip(0, 0, 176, 208);
         graphics.drawImage(arrowIcons[2], x - width, y - 3, 24);
      }

   }

   public final void loadBoxImages() {
      try {
         // A failed load leaves the later entries null, and since the array is already non-null it
         // is not retried.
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
         this.cursorSprite2 = new Sprite("/sprite/xuanze.sprite", "/sprite/xuanze.png");
         this.cursorSprite2.setLoop(true);
         this.cursorSprite = new Sprite("/sprite/xuanzekuang.sprite", "/sprite/xuanzekuang.png");
         this.cursorSprite.setLoop(true);
      } catch (Exception ex) {
      }
   }

   public final void loadRectImages() {
      try {
         this.rectImages = new Image[6];
         this.rectImages[1] = Image.createImage("/rect/jiemian1.png");
         this.rectImages[4] = Image.createImage("/rect/jiemian4.png");
         this.rectImages[5] = Image.createImage("/rect/jiemian5.png");
         this.blinkSprites = new Sprite[2];
         this.blinkSprites[0] = new Sprite("/sprite/shandeng.sprite", "/sprite/shandeng.png");
         this.blinkSprites[0].setLoop(true);
         this.blinkSprites[0].setFrame(1);
         // The second light copies the first but starts on the other frame, so the two blink out
         // of step.
         this.blinkSprites[1] = new Sprite(this.blinkSprites[0]);
         this.blinkSprites[1].setLoop(true);
         this.blinkSprites[1].setFrame(0);
      } catch (Exception ex) {
      }
   }

   public static void drawNumberRightAligned(Graphics graphics, int x, int y, int number) {
      // Negative numbers are drawn as 0 because there is no minus glyph.
      if(number < 0) {
         number = 0;
      }

      int divisor = 1;
      String text;
      int digits = (text = (new StringBuffer()).append(number).append("").toString()).length();

      // Digits are drawn from the lowest upward, each 5 px left of the previous one and anchored
      // TOP|RIGHT. For example, 305 at x = 151 puts 5 at 151, 0 at 146 and 3 at 141. iconImages 0
      // to 9 are the digit glyphs.
      while(digits > 0) {
         graphics.drawImage(iconImages[number / divisor % 10], x, y, 24);
         divisor *= 10;
         x -= 5;
         --digits;
      }

   }

   public static void drawNumber(Graphics graphics, int x, int y, int number) {
      if(number < 0) {
         number = 0;
      }

      String numberText = (new StringBuffer()).append(number).append("").toString();

      // Left-to-right counterpart: the first digit's left edge is at x, and each later digit moves
      // 5 px right.
      for (int index = 0; index < numberText.length(); ++index) {
         graphics.drawImage(iconImages[Integer.parseInt(numberText.substring(index, index + 1))], x, y, 20);
         x += 5;
      }

   }

   public final void drawMessageBox(Graphics graphics) {
      if(this.isMuted) {
         // The first frame of a message only wraps the text and sizes the box, and draws nothing.
         // The height is lines * lineHeight + 10; for example, 3 lines of 14 px give 52.
         if(this.items == null) {
            this.items = TextSplitter.wrap(this.message, FontCache.font, 136, "~");
            this.combo = this.items.size() * this.lineHeight + 10;
            return;
         }

         graphics.setColor(2892596);
         // The box is centred on y = 104, half of the 208 px screen height.
         graphics.fillRect(15, 104 - this.combo / 2, 146, this.combo);
         graphics.setColor(15263214);
         graphics.fillRect(16, 104 - this.combo / 2 + 1, 144, this.combo - 2);
         graphics.setColor(2892596);
         graphics.fillRect(18, 104 - this.combo / 2 + 3, 140, this.combo - 6);
         graphics.fillRect(21, 104 - this.combo / 2 + 1, 2, this.combo - 2);
         graphics.fillRect(154, 104 - this.combo / 2 + 1, 2, this.combo - 2);
         graphics.setColor(16777215);
         graphics.drawImage(this.explosionImages[12], 88 + this.shakeOffset, 104 + this.combo / 2, 17);
         if(this.arrowDirection == 0) {
            if(this.shakeOffset < 2) {
               ++this.shakeOffset;
            } else {
               this.arrowDirection = 1;
            }
         } else if(this.arrowDirection == 1) {
            if(this.shakeOffset > -2) {
               --this.shakeOffset;
            } else {
               this.arrowDirection = 0;
            }
         }

         for(int index = 0; index < this.items.size(); ++index) {
            graphics.drawString((String)this.items.elementAt(index), 20, 104 - this.combo / 2 + index * this.lineHeight + 5, 20);
         }

         return;
      }

      // Once the message is hidden, the wrapped lines are dropped so that the next message is
      // re-wrapped. With retainMessage set, the old lines are shown again even if message has
      // changed.
      if(!this.retainMessage) {
         this.items = null;
      }
   }

   public final void drawRadialMenu(Graphics graphics) {
      // bonus 0 to 7 picks which help text drawPanel shows for the highlighted entry.
      switch(this.bonus) {
      case 0:
         this.fontSize = 14;
         break;
      case 1:
         this.fontSize = 18;
         break;
      case 2:
         this.fontSize = 15;
         break;
      case 3:
         this.fontSize = 3;
         break;
      case 4:
         this.fontSize = 16;
         break;
      case 5:
         this.fontSize = 2;
         break;
      case 6:
         this.fontSize = 17;
         break;
      case 7:
         this.fontSize = 21;
      }

      // The frame that loads the menu images draws nothing else.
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
      } else if(this.bonus == 7 && this.expanded) {
         // expandStep runs from 0 to 5, so the drop-down top moves from y -35 to 65 in 20 px
         // steps. It resets to 0 whenever the drop-down is not shown.
         if(this.expandStep < 5) {
            ++this.expandStep;
         }

         graphics.setColor(31, 25, 42);
         graphics.fillRect(18, -35 + this.expandStep * 20, 144, 54);
         drawFrame(graphics, 0, -35 + this.expandStep * 20, 140, 50, 0);
         graphics.drawImage(this.explosionImages[16], 88, -10 + this.expandStep * 20, 3);
         drawPanel(graphics, this.dialogueActive, 0, 3, this.fontSize);
      } else {
         this.expandStep = 0;
         Config self = this;
         // a pending move waits until the highlighted entry has slid back before the selection changes
         if(this.cursor >= 0) {
            // A pending move waits while slideOffset returns to 0 in 2 px steps, so the old entry
            // is back in place before the selection changes.
            if(self.slideOffset != 0) {
               if(self.slideOffset > 0) {
                  self.slideOffset -= 2;
               } else {
                  self.slideOffset += 2;
               }
            } else {
               switch(self.cursor) {
               case 0:
                  // Entries form 2 columns by 4 rows, so moving by 2 changes the row and moving by
                  // 1 changes the column. Adding 8 keeps the modulo non-negative; for example, (1
                  // - 2 + 8) % 8 = 7.
                  self.bonus = (self.bonus - 2 + 8) % 8;
                  break;
               case 1:
                  self.bonus = (self.bonus + 2) % 8;
                  break;
               case 2:
                  self.bonus = (self.bonus - 1 + 8) % 8;
                  break;
               case 3:
                  self.bonus = (self.bonus + 1 + 8) % 8;
               }

               self.cursor = -1;
            }
         }

         graphics.drawImage(menuImages[0], 88, 5 - this.tick, 17);

         int index;
         for(index = 0; index < 8; ++index) {
            if(this.bonus != index) {
               // Column x is 43 or 133. ((index % 2 << 1) - 1) is -1 on the left and +1 on the
               // right, so the columns spread apart by 2 * tick px each. At tick 60 that is 120
               // px.
               graphics.drawImage(menuImages[9], 43 + index % 2 * 90 + (this.tick * ((index % 2 << 1) - 1) << 1), 25 + index / 2 * 37, 17);
               graphics.drawImage(menuImages[index + 1], 43 + index % 2 * 90 + (this.tick * ((index % 2 << 1) - 1) << 1), 32 + index / 2 * 37, 17);
            } else {
               graphics.drawImage(menuImages[9], 43 + this.slideOffset + index % 2 * 90 + (this.tick * ((index % 2 << 1) - 1) << 1), 25 + index / 2 * 37, 17);
               graphics.drawImage(menuImages[index + 1], 43 + this.slideOffset + index % 2 * 90 + (this.tick * ((index % 2 << 1) - 1) << 1), 32 + index / 2 * 37, 17);
            }
         }

         drawPanel(graphics, this.dialogueActive, 0, 3, this.fontSize);
         if(this.bobDirection == 0) {
            if(this.bobOffset < 4) {
               ++this.bobOffset;
            } else {
               this.bobDirection = 1;
            }
         } else if(this.bobDirection == 1) {
            if(this.bobOffset > 0) {
               --this.bobOffset;
            } else {
               this.bobDirection = 0;
            }
         }

         // tick moves in steps of 10 between 0 and 60. The entries slide in while the dialogue is
         // active and out otherwise.
         if(this.dialogueActive) {
            if(this.tick > 0) {
               this.tick -= 10;
            }
         } else if(this.tick < 60) {
            this.tick += 10;
         }

         // With no move pending, the selected entry leans up to 10 px toward the centre: right for
         // the left column, left for the right one.
         if(this.cursor == -1) {
            if(this.bonus % 2 == 0) {
               if(this.slideOffset < 10) {
                  this.slideOffset += 2;
               }
            } else if(this.slideOffset > -10) {
               this.slideOffset -= 2;
            }
         }
      }
   }
}
