package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared UI state and drawing helpers for the character, skill, tip and upgrade screens. Images
 * are mostly loaded on first use, and failed loads are ignored.
 */
public final class Config {
   private Random random;
   int[] enemyCounts;
   public Sprite[] effectSprites;
   public Hashtable cache;
   int offsetX = 0;
   private int[][] damageNumbers;
   int[] defaults;
   private int flagAG;
   public Actor gameState;
   public int[][] gridSizes = {{4, 4}, {5, 5}, {6, 6}};
   private Image[] backgroundImages;
   public boolean flagP4;
   private int lastKey;
   private int keyRepeat;
   private int bossTimer;
   private String[] tipTexts;
   private int offsetY;
   private int arrowFrame;
   private int[] animationFrames;
   Image avatar;
   public int arrowPhase;
   private int shakeX;
   private int backgroundTick;
   private Vector pendingSounds;
   public boolean effectActive;
   Image[] itemImages;
   Image[] boxImages;
   private Image[] fireImages;
   private Image[] loadImages;
   private int fadeTimer;
   private Image background;
   public boolean dialogOpen;
   private Image[] cloudImages;
   public int difficulty;
   public boolean showHud;
   public static Image[] iconImages;
   public int countO;
   public boolean isMuted;
   private Image logoImage;
   public Image[] explosionImages;
   private int bobDirection;
   private int leftKeyCode;
   public int currentPage;
   Image[] levelIcons;
   private int combo;
   Sprite cursorSprite;
   public static int bagCounter;
   int lineHeight;
   public int pageIndex;
   public String message;
   int dirtyFlag = 0;
   private int bobOffset;
   private Image[] bigNumbers;
   Vector items;
   int cursor = -1;
   private Image[] dialogImages;
   int columns;
   private Image[] charInfoImages;
   private Sprite mainSprite;
   private Image[] boxIcons;
   int stage;
   int mode2;
   int lastDrawnIndex;

   /**
    * Parses records separated by "#" into Items keyed by id. Fields are separated by "|" in the
    * order id, name, description, code, a skipped field, cost, power, cooldown. Parsing stops at
    * the first blank record. A duplicate id replaces the earlier entry, and a non-numeric number
    * field throws NumberFormatException.
    */
   private void loadTable(String data) {
      Tokenizer lines = new Tokenizer(data, "#");
      Hashtable table = new Hashtable();
      String line;

      while (lines.hasMoreTokens() && (line = lines.nextToken()).trim().length() != 0) {
         Item item = new Item();
         Tokenizer fields;
         item.id = Integer.parseInt((fields = new Tokenizer(line, "|")).nextToken().trim());
         item.name = fields.nextToken().trim();
         item.description = fields.nextToken().trim();
         item.code = fields.nextToken().trim();
         // The fifth field is read only to step past it.
         fields.nextToken().trim();
         item.cost = Integer.parseInt(fields.nextToken().trim());
         item.power = Integer.parseInt(fields.nextToken().trim());
         item.cooldown = Integer.parseInt(fields.nextToken().trim());
         table.put(new Integer(item.id), item);
      }

      // The new table replaces the previous cache as a whole.
      this.cache = table;
   }

   /**
    * Draws the character page. shakeX selects the view: 0 shows the stats and skill, any other
    * value shows the selected effect. Body rows scroll three times as fast as the header (scroll *
    * 3) and are shifted further by offsetY.
    */
   public final void drawCharacterPanel(Graphics graphics, int scroll, boolean active) {
      if (this.boxImages == null) {
         this.loadBoxImages();
      }

      if (this.charInfoImages == null) {
         this.charInfoImages = new Image[3];

         try {
            this.charInfoImages[0] = Image.createImage("/ui/jiaosexinxi.png");
            this.charInfoImages[1] = Image.createImage("/ui/jiaosexinxi2.png");
            this.charInfoImages[2] = Image.createImage("/ui/jiaosexinxi3.png");
         } catch (IOException e) {
         }
      }

      if (this.avatar == null) {
         try {
            this.avatar = Image.createImage("/touxiang/touxiang0.png");
         } catch (IOException e) {
         }
      }

      graphics.drawImage(this.explosionImages[10], 88, 0 - scroll, 17);
      graphics.drawImage(this.backgroundImages[3], 88, 7 - scroll, 17);
      drawIcon(graphics, 1, 40 - this.bobOffset, 25 - (scroll << 1));
      drawIcon(graphics, 2, 136 + this.bobOffset, 25 - (scroll << 1));
      drawNumber(graphics, 93, 27 - scroll, 2);
      drawNumberRightAligned(graphics, 86, 27 - scroll, this.shakeX + 1);
      graphics.drawImage(iconImages[10], 86, 27 - scroll, 20);
      // The arrows bob back and forth by one pixel per frame, with bobOffset staying in 0..4.
      if (this.bobDirection == 0) {
         if (this.bobOffset < 4) {
            ++this.bobOffset;
         } else {
            this.bobDirection = 1;
         }
      } else if (this.bobDirection == 1) {
         if (this.bobOffset > 0) {
            --this.bobOffset;
         } else {
            this.bobDirection = 0;
         }
      }

      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(31, 25, 42);
      graphics.fillRect(40, 95 - scroll * 3 - this.offsetY, 96, 90);
      graphics.fillRect(40, 185 - scroll * 3 - this.offsetY, 96, 84);
      graphics.setColor(197, 192, 202);
      graphics.fillRect(40, 169 - scroll * 3 - this.offsetY, 96, 1);
      drawFrame(graphics, 0, 95 - scroll * 3 - this.offsetY, 95, 133, 0);
      graphics.setColor(31, 25, 42);
      graphics.fillRect(15, 275 - scroll * 3 - this.offsetY, 68, 8);
      drawFrame(graphics, 0, 275 - scroll * 3 - this.offsetY, 50, 6, 0);
      graphics.drawImage(iconImages[11], 60, 274 - scroll * 3 - this.offsetY, 20);
      drawNumber(graphics, 72, 275 - scroll * 3 - this.offsetY, this.gameState.gold);
      if (this.shakeX == 0) {
         graphics.drawImage(this.charInfoImages[0], 43, 96 - scroll * 3 - this.offsetY, 20);
         graphics.drawImage(this.charInfoImages[1], 43, 200 - scroll * 3 - this.offsetY, 20);
         drawNumber(graphics, 112, 101 - scroll * 3 - this.offsetY, this.gameState.strength);
         drawNumberRightAligned(graphics, 105, 101 - scroll * 3 - this.offsetY, this.gameState.agility);
         graphics.drawImage(iconImages[10], 105, 101 - scroll * 3 - this.offsetY, 20);
         drawNumber(graphics, 112, 114 - scroll * 3 - this.offsetY, this.gameState.intellect);
         drawNumberRightAligned(graphics, 105, 114 - scroll * 3 - this.offsetY, this.gameState.vitality);
         graphics.drawImage(iconImages[10], 105, 114 - scroll * 3 - this.offsetY, 20);
         drawNumberRightAligned(graphics, 115, 128 - scroll * 3 - this.offsetY, this.gameState.level);
         drawNumberRightAligned(graphics, 115, 142 - scroll * 3 - this.offsetY, this.gameState.rank);
         drawNumber(graphics, 112, 157 - scroll * 3 - this.offsetY, this.gameState.luck);
         drawNumberRightAligned(graphics, 105, 157 - scroll * 3 - this.offsetY, this.gameState.charm);
         graphics.drawImage(iconImages[10], 105, 157 - scroll * 3 - this.offsetY, 20);
         // Skill indices map to icons in bands: 0-2 use image 37, 3-5 use 40, 6-7 use 42, and 8 or
         // more use 43.
         if (this.gameState.selectedSkill >= 0) {
            if (this.gameState.selectedSkill < 3) {
               graphics.drawImage(this.itemImages[37], 88, 200 - scroll * 3 - this.offsetY, 33);
            } else if (this.gameState.selectedSkill < 6) {
               graphics.drawImage(this.itemImages[40], 88, 200 - scroll * 3 - this.offsetY, 33);
            } else if (this.gameState.selectedSkill < 8) {
               graphics.drawImage(this.itemImages[42], 88, 200 - scroll * 3 - this.offsetY, 33);
            } else {
               graphics.drawImage(this.itemImages[43], 88, 200 - scroll * 3 - this.offsetY, 33);
            }

            drawNumberRightAligned(graphics, 110, 218 - scroll * 3 - this.offsetY, this.gameState.skillValues[this.gameState.selectedSkill][1]);
            drawNumberRightAligned(graphics, 110, 204 - scroll * 3 - this.offsetY, this.gameState.skillValues[this.gameState.selectedSkill][0]);
         }

         GameController.instance.gameLogic.drawLayer(graphics, active, -1, 3, -1);
      } else {
         graphics.drawImage(this.charInfoImages[2], 43, 175 - scroll * 3 - this.offsetY, 20);
         if (this.gameState.selectedEffect >= 0) {
            graphics.drawImage(this.itemImages[this.gameState.selectedEffect + 23], 88, 100 - scroll * 3 - this.offsetY, 17);
            graphics.drawImage(this.levelIcons[this.gameState.selectedEffect + 23], 88, 150 - scroll * 3 - this.offsetY, 17);
            drawNumber(graphics, 112, 180 - scroll * 3 - this.offsetY, 3);
            drawNumberRightAligned(graphics, 105, 180 - scroll * 3 - this.offsetY, this.gameState.bonusValue);
            graphics.drawImage(iconImages[10], 105, 180 - scroll * 3 - this.offsetY, 20);
            drawNumber(graphics, 112, 194 - scroll * 3 - this.offsetY, this.gameState.strength);
            drawNumberRightAligned(graphics, 105, 194 - scroll * 3 - this.offsetY, this.gameState.agility);
            graphics.drawImage(iconImages[10], 105, 194 - scroll * 3 - this.offsetY, 20);
            drawNumber(graphics, 112, 208 - scroll * 3 - this.offsetY, this.gameState.hp);
            drawNumberRightAligned(graphics, 105, 208 - scroll * 3 - this.offsetY, this.gameState.mp);
            graphics.drawImage(iconImages[10], 105, 208 - scroll * 3 - this.offsetY, 20);
         }

         if (this.gameState.selectedEffect >= 0) {
            GameController.instance.gameLogic.drawLayer(graphics, active, -1, 3, this.gameState.selectedEffect + 32);
            return;
         }

         GameController.instance.gameLogic.drawLayer(graphics, active, -1, 3, -1);
      }

   }

   /**
    * Both cursor moves wrap around. In mode2 1 they cycle the three hotkey slots (keyRepeat 0..2).
    * Otherwise they cycle the five skill rows (lastKey 0..4).
    */
   public final void moveCursorUp() {
      if (this.mode2 == 1) {
         if (this.keyRepeat > 0) {
            --this.keyRepeat;
            return;
         }

         this.keyRepeat = 2;
      } else {
         if (this.lastKey > 0) {
            --this.lastKey;
            return;
         }

         this.lastKey = 4;
      }

   }

   public final void moveCursorDown() {
      if (this.mode2 == 1) {
         if (this.keyRepeat < 2) {
            ++this.keyRepeat;
            return;
         }

         this.keyRepeat = 0;
      } else {
         if (this.lastKey < 4) {
            ++this.lastKey;
            return;
         }

         this.lastKey = 0;
      }

   }

   /**
    * The first press enters slot selection, but only on a row whose defaults entry is 1. The
    * second press binds that row to the chosen slot.
    */
   public final void selectSkill() {
      if (this.mode2 == 0 && this.defaults[this.lastKey] == 1) {
         this.mode2 = 1;
      } else if (this.mode2 == 1) {
         // The stored value 10 + row is later used as an index into dialogImages, so row 0 shows
         // image 10.
         this.enemyCounts[this.keyRepeat] = 10 + this.lastKey;
         this.mode2 = 0;
         // The hint is shown once, at tutorial step 19. dialogOpen stops it from being set again.
         // The message names the key for the slot: slot 0 is "7", slot 1 is "*", slot 2 is "9".
         if (!this.dialogOpen && this.countO == 19) {
            if (this.keyRepeat == 0) {
               GameController.instance.stageScreen.messages[4] = "请按下已装备的技能快捷键“7”";
            } else if (this.keyRepeat == 1) {
               GameController.instance.stageScreen.messages[4] = "请按下已装备的技能快捷键“*”";
            } else if (this.keyRepeat == 2) {
               GameController.instance.stageScreen.messages[4] = "请按下已装备的技能快捷键“9”";
            }

            this.dialogOpen = true;
         }
      }

   }

   public final void drawSkillPanel(Graphics graphics, int scroll, boolean active) {
      if (this.boxImages == null) {
         this.loadBoxImages();
      }

      // If a load fails partway, the earlier entries stay filled and the rest stay null.
      if (this.fireImages == null) {
         try {
            this.fireImages = new Image[10];

            // Files jn1..jn10 fill indices 0..9.
            for (int index = 1; index < 11; ++index) {
               this.fireImages[index - 1] = Image.createImage("/skillName/jn" + index + ".png");
            }
         } catch (Exception e) {
         }
      }

      if (this.avatar == null) {
         try {
            this.avatar = Image.createImage("/touxiang/touxiang0.png");
         } catch (IOException e) {
         }
      }

      graphics.drawImage(this.boxImages[11], 88, 5 - scroll, 17);
      graphics.drawImage(this.backgroundImages[5], 88, 12 - scroll, 17);
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(31, 25, 42);
      graphics.fillRect(40, 125 - scroll * 3 - this.leftKeyCode, 96, 115);
      graphics.setColor(197, 192, 202);

      int row;
      for (row = 0; row < 5; ++row) {
         // Each row has two images, and defaults[row] (0 or 1) picks between them. For example,
         // row 2 with defaults 1 uses index 5, which is jn6.
         graphics.drawImage(this.fireImages[(row << 1) + this.defaults[row]], 88, 129 + row * 22 - scroll * 3 - this.leftKeyCode, 17);
         if (this.lastKey == row) {
            graphics.drawImage(iconImages[17], 55 - this.animationFrames[this.arrowFrame], 131 + row * 22 - scroll * 3 - this.leftKeyCode, 17);
            graphics.drawImage(iconImages[16], 121 + this.animationFrames[this.arrowFrame], 131 + row * 22 - scroll * 3 - this.leftKeyCode, 17);
         }
      }

      // The arrow offset steps through animationFrames and loops back to the start.
      if (this.arrowFrame < this.animationFrames.length - 1) {
         ++this.arrowFrame;
      } else {
         this.arrowFrame = 0;
      }

      for (row = 0; row < 4; ++row) {
         graphics.fillRect(40, 147 + row * 22 - scroll * 3 - this.leftKeyCode, 96, 1);
      }

      drawFrame(graphics, 0, 125 - scroll * 3 - this.leftKeyCode, 95, 110, 0);
      // The description panel id depends on the row's defaults value: rows with a nonzero value
      // use 22 + row, rows with 0 use 27 + row.
      if (this.defaults[this.lastKey] != 0) {
         this.drawPanel(graphics, active, 5, 3, 22 + this.lastKey);
      } else {
         this.drawPanel(graphics, active, 5, 3, 27 + this.lastKey);
      }

      // The three slot boxes sit 24 px apart. A slot whose enemyCounts value is negative is drawn
      // empty.
      if (this.mode2 == 1) {
         graphics.drawImage(iconImages[13], 55, 90 - scroll * 3, 20);
         if (this.keyRepeat == 0) {
            GameController.instance.gameLogic.pointer.draw(graphics, 67, 102);
            GameController.instance.gameLogic.pointer.update();
         }

         if (this.enemyCounts[0] >= 0) {
            graphics.drawImage(this.dialogImages[this.enemyCounts[0]], 59, 94 - scroll * 3, 20);
         }

         graphics.drawImage(iconImages[7], 70, 104 - scroll * 3, 20);
         graphics.drawImage(iconImages[13], 79, 90 - scroll * 3, 20);
         if (this.keyRepeat == 1) {
            GameController.instance.gameLogic.pointer.draw(graphics, 91, 102);
            GameController.instance.gameLogic.pointer.update();
         }

         if (this.enemyCounts[1] >= 0) {
            graphics.drawImage(this.dialogImages[this.enemyCounts[1]], 83, 94 - scroll * 3, 20);
         }

         graphics.drawImage(iconImages[14], 94, 104 - scroll * 3, 20);
         graphics.drawImage(iconImages[13], 103, 90 - scroll * 3, 20);
         if (this.keyRepeat == 2) {
            GameController.instance.gameLogic.pointer.draw(graphics, 115, 102);
            GameController.instance.gameLogic.pointer.update();
         }

         if (this.enemyCounts[2] >= 0) {
            graphics.drawImage(this.dialogImages[this.enemyCounts[2]], 107, 94 - scroll * 3, 20);
         }

         graphics.drawImage(iconImages[9], 118, 104 - scroll * 3, 20);
      }

   }

   /**
    * Ticker that scrolls text leftward inside a 76 px window. Setting lastDrawnIndex to -1 makes
    * the next call measure the text and restart it at x 88. Each frame the text moves left by
    * stage pixels. Once its right edge passes x 0, it restarts from x 176, the right edge of the
    * screen.
    */
   public final void drawScrollingText(Graphics graphics, String text, int x, int y, int anchor) {
      if (this.lastDrawnIndex == -1) {
         this.flagAG = 0;
         this.fadeTimer = 88;
         this.lastDrawnIndex = FontCache.font.stringWidth(text);
      }

      graphics.setColor(16777215);
      graphics.setFont(FontCache.font);
      graphics.setClip(50, y - 38, 76, 40);
      graphics.drawString(text, this.fadeTimer - this.flagAG, y, 36);
      if (this.fadeTimer - this.flagAG > -this.lastDrawnIndex) {
         this.flagAG += this.stage;
      } else {
         this.flagAG = 0;
         this.fadeTimer = 176;
      }

      graphics.setClip(0, 0, 176, 208);
   }

   /**
    * Draws digits right-anchored, starting with the lowest digit and moving 16 px left for each
    * one. For example, 123 puts 3 at x, 2 at x-16 and 1 at x-32. Negative values are drawn as 0.
    */
   public final void drawNumber2(Graphics graphics, int x, int y, int value) {
      if (value < 0) {
         value = 0;
      }

      int divisor = 1;

      for (int length = (new StringBuffer().append(value).append("").toString()).length(); length > 0; --length) {
         graphics.drawImage(this.bigNumbers[value / divisor % 10], x, y, 24);
         divisor *= 10;
         x -= 16;
      }

   }

   public final void drawNumberWithIcon(Graphics graphics, int value, int x, int y) {
      graphics.drawImage(iconImages[12], x, y + 6, 20);
      drawNumber(graphics, x + 5, y + 4, value);
   }

   public final void drawTipScreen(Graphics graphics, int progress) {
      if (this.loadImages == null) {
         try {
            this.loadImages = new Image[3];
            this.loadImages[0] = Image.createImage("/load/xiaotishi.png");
            this.loadImages[1] = Image.createImage("/load/beijing.png");
            this.loadImages[2] = Image.createImage("/load/renyijian.png");
         } catch (Exception e) {
         }
      }

      // A 36 px tile drawn ten times covers the 208 px screen while it scrolls down one pixel per
      // frame and wraps at 36.
      for (int row = 0; row < 10; ++row) {
         graphics.drawImage(this.loadImages[1], 0, -36 + row * 36 + this.backgroundTick, 20);
      }

      ++this.backgroundTick;
      if (this.backgroundTick >= 36) {
         this.backgroundTick = 0;
      }

      graphics.drawImage(this.loadImages[0], 88, 3, 17);
      // The tip is picked once and kept until releaseResources clears pendingSounds. Math.abs of
      // (nextInt() % 10) is always in 0..9.
      if (this.pendingSounds == null) {
         this.random = new Random();
         this.pendingSounds = TextSplitter.wrap(this.tipTexts[Math.abs(this.random.nextInt() % 10)], FontCache.font, 166, "");
      }

      graphics.setFont(FontCache.font);
      graphics.setColor(16777215);

      for (int line = 0; line < this.pendingSounds.size(); ++line) {
         graphics.drawString((String) this.pendingSounds.elementAt(line), 5, 35 + line * 18, 20);
      }

      this.drawPanel(graphics, true, -1, -1, -1);
      // Below 100 the screen shows the percentage. At 100 the prompt blinks, showing for 9 frames
      // and hiding for 9.
      if (progress < 100) {
         this.drawNumber2(graphics, 93, 190, progress);
         graphics.drawImage(this.bigNumbers[10], 108, 190, 17);
      } else if (this.backgroundTick % 18 < 9) {
         graphics.drawImage(this.loadImages[2], 88, 190, 17);
      }

   }

   /**
    * Clears the tip screen's state, so the next tip screen picks a new tip and reloads its images.
    */
   public final void releaseResources() {
      this.pendingSounds = null;
      this.loadImages = null;
      this.random = null;
      this.avatar = null;
   }

   /**
    * Plays effectSprites[0] once and clears effectActive on its last frame. The side sprite only
    * runs while the main effect is active.
    */
   public final void drawUpgradeEffect(Graphics graphics, int x, int y, int direction, int type, boolean showSide) {
      if (this.effectActive) {
         if (showSide) {
            if (direction == 1) {
               this.effectSprites[3].setDirection(2);
               this.effectSprites[3].draw(graphics, x - 20, y - 40);
            } else {
               this.effectSprites[3].setDirection(0);
               this.effectSprites[3].draw(graphics, x + 20, y - 40);
            }

            this.effectSprites[3].nextFrame();
         }

         if (type >= 0) {
            this.effectSprites[0].draw(graphics, x, y - 20);
            this.effectSprites[0].nextFrame();
            if (this.effectSprites[0].getFrame() == this.effectSprites[0].getFrameCount() - 1) {
               this.effectActive = false;
            }

         }
      }
   }

   /**
    * Same as drawUpgradeEffect, but gated on showHud and positive agility. It clears showHud when
    * the effect reaches its last frame.
    */
   public final void drawSkillEffect(Graphics graphics, int x, int y, int direction, int type) {
      if (this.showHud && this.gameState.agility > 0) {
         if (direction == 1) {
            this.effectSprites[3].setDirection(2);
            this.effectSprites[3].draw(graphics, x - 20, y - 40);
         } else {
            this.effectSprites[3].setDirection(0);
            this.effectSprites[3].draw(graphics, x + 20, y - 40);
         }

         this.effectSprites[3].nextFrame();
         if (type >= 0) {
            this.effectSprites[0].draw(graphics, x, y - 20);
            this.effectSprites[0].nextFrame();
            if (this.effectSprites[0].getFrame() == this.effectSprites[0].getFrameCount() - 1) {
               this.showHud = false;
            }

         }
      }
   }

   /**
    * Ring buffer of damage numbers. When it is full, the oldest entry is overwritten. Consecutive
    * entries are staggered 0, -10 and +10 px in x by slot index so they do not stack. Type 1
    * starts 20 px higher. Entry layout: x, y, value, active flag, type.
    */
   public final void addDamageNumber(int x, int y, int value, int type) {
      if (this.bossTimer % 3 == 0) {
         this.damageNumbers[this.bossTimer][0] = x;
      } else if (this.bossTimer % 3 == 1) {
         this.damageNumbers[this.bossTimer][0] = x - 10;
      } else if (this.bossTimer % 3 == 2) {
         this.damageNumbers[this.bossTimer][0] = x + 10;
      }

      if (type == 1) {
         this.damageNumbers[this.bossTimer][1] = y - 20;
      } else {
         this.damageNumbers[this.bossTimer][1] = y;
      }

      this.damageNumbers[this.bossTimer][2] = value;
      this.damageNumbers[this.bossTimer][3] = 1;
      this.damageNumbers[this.bossTimer][4] = type;
      ++this.bossTimer;
      if (this.bossTimer > this.damageNumbers.length - 1) {
         this.bossTimer = 0;
      }

   }

   /**
    * Type 0 uses small digits 11 px apart and rises one pixel per frame until its screen y reaches
    * 130 or less. Any other type uses large digits 31 px apart and stays still. Its entry [4]
    * doubles as a frame counter, so it disappears once the counter reaches 30, which is 29 frames
    * from type 1. It is also removed at once if it is at or above screen y 130.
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
                  graphics.drawImage(this.cloudImages[value / divisor % 10], drawX, drawY, 24);
                  drawX -= 11;
               } else {
                  graphics.drawImage(this.bigNumbers[value / divisor % 10], drawX, drawY, 24);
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
    * The first frame with flagP4 set only wraps and measures the message, and the box is drawn
    * from the next frame on. The box is centred on y 104 and is lines * lineHeight + 10 tall. For
    * example, 3 lines at 16 px give 58 px, spanning y 75..133.
    */
   public final void drawTextBox(Graphics graphics) {
      if (this.flagP4) {
         if (this.items == null) {
            this.items = TextSplitter.wrap(this.message, FontCache.font, 136, "~");
            this.combo = this.items.size() * this.lineHeight + 10;
         } else {
            // The layered fills draw a dark outer edge, a light one-pixel border, a dark body and
            // two dark side bars.
            graphics.setColor(2892596);
            graphics.fillRect(15, 104 - this.combo / 2, 146, this.combo);
            graphics.setColor(15263214);
            graphics.fillRect(16, 104 - this.combo / 2 + 1, 144, this.combo - 2);
            graphics.setColor(2892596);
            graphics.fillRect(18, 104 - this.combo / 2 + 3, 140, this.combo - 6);
            graphics.fillRect(21, 104 - this.combo / 2 + 1, 2, this.combo - 2);
            graphics.fillRect(154, 104 - this.combo / 2 + 1, 2, this.combo - 2);
            graphics.setColor(16777215);

            for (int line = 0; line < this.items.size(); ++line) {
               graphics.drawString((String) this.items.elementAt(line), 20, 104 - this.combo / 2 + line * this.lineHeight + 5, 20);
            }

         }
      } else {
         // When hidden, the wrapped lines are dropped unless isMuted is set. Dropping them makes
         // the next show re-wrap the current message.
         if (!this.isMuted) {
            this.items = null;
         }

      }
   }

   /**
    * Returns true on the frame the animation ends. The sprite and logo load on the first call. The
    * logo is chosen by upgradeType: 15, 24 and 25 each have their own image.
    */
   public final boolean drawUpgradeAnimation(Graphics graphics) {
      boolean finished = false;
      if (this.mainSprite == null) {
         this.mainSprite = new Sprite("/sprite/shengji.sprite", "/sprite/shengji.png");
         this.mainSprite.setLooping(true);
         if (this.gameState.upgradeType == 15) {
            try {
               this.logoImage = Image.createImage("/app/shengji.png");
            } catch (IOException e) {
            }
         } else if (this.gameState.upgradeType == 24) {
            try {
               this.logoImage = Image.createImage("/app/kuangbao.png");
            } catch (IOException e) {
            }
         } else if (this.gameState.upgradeType == 25) {
            try {
               this.logoImage = Image.createImage("/app/qianghua.png");
            } catch (IOException e) {
            }
         }
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 208);
      this.mainSprite.draw(graphics, this.gameState.heroSprite.getX(), this.gameState.heroSprite.getY());
      this.mainSprite.nextFrame();
      // The tick increments before drawing, so the logo rises 3 px per frame.
      this.gameState.animTick++;
      graphics.drawImage(this.logoImage, this.gameState.posX, this.gameState.posY - 20 - 50 - this.gameState.animTick * 3, 17);
      if (this.gameState.animTick >= 14) {
         // Resetting to -1 makes the next run's first frame draw at tick 0. Nulling the sprite and
         // logo makes the next call reload them for the new upgradeType.
         this.gameState.animTick = -1;
         this.mainSprite = null;
         this.logoImage = null;
         finished = true;
      }

      return finished;
   }
}
