package unnamed;

import J2ME.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene implements GameScreen {
    public static boolean activeF;
    public static int renderSequence;
    public static int adjacencyCounter;
    public static int effectY;
    private Graphics graphics;
    private Player player = Game.core.gameLogic.hero;
    public byte currentAnimFrame = -1;
    private int viewX = 0;
    private int viewY = 208;
    private int viewW = 176;
    private int frameCounter;
    private byte stage;
    private byte tileType;
    private byte actionState;
    private byte pendingAction;
    private byte subState;
    private boolean specialUsed;
    private int cameraX;
    private int cameraY;
    private int targetX;
    private int targetY;
    /**
     * Three columns 35 apart, with each group repeated 176 further on, the value of viewW.
     */
    private int[] startX = {125, 160, 195, 301, 336, 371, 477, 512, 547, 653, 688, 723};
    boolean autoMode;
    private int cheatCooldownLimit;
    private boolean leaving;
    private int viewOffsetY;
    private byte elevatorDirection;
    public boolean ready;
    private boolean pauseNpcAnim;
    private Image tileBlue;
    private Image tileGreen;
    private Image spriteTank2;
    private boolean holdingBomb;
    int itemCount;
    private Projectile[] projectiles;
    private Animation elevatorSprite;
    private int[] bossOffset;
    private int[][] spawnPoints;
    private Animation effectSprite;
    private Animation weaponSprite;
    private Animation extraSprite;
    private boolean charging;
    private int spriteCache;
    private int weaponId;
    private long actionStartTime;
    private boolean interacting;
    private boolean attacking;
    private boolean canPerformAction;
    private boolean comboQueued;
    private int bossType;

    // Reacts to a key code; 1000 is an internal event that ends the attack state.
    private void handleKeyInput(int keyCode) {
        switch (keyCode) {
            case -7:
                // Available only after progress 17 and outside an interaction. It resets tickCount
                // and blocks saving.
                if (!interacting && bossType != 1 && Game.core.gameLogic.progress > 17 && !specialUsed) {
                    Game.core.gameLogic.bossStarted = true;
                    cheatCooldownLimit = 1;
                    Game.core.gameLogic.tickCount = 0;
                    holdingBomb = true;
                    Game.core.gameLogic.canSave = false;
                    return;
                }
                break;
            case -6:
                return;
            case -5:
            case 53:
                if (!leaving && !specialUsed) {
                    // The row test converts bossOffset[1] to screen space. With bossOffset[1] =
                    // 300, viewY = 208 and viewOffsetY = 0, player.y must be exactly 92; one pixel
                    // off skips this branch.
                    if (tileType == 31 && player.y != bossOffset[1] - viewY + viewOffsetY) {
                        leaving = true;
                        scheduleKey(1000);
                        actionState = 0;
                        pendingAction = 0;
                        elevatorSprite.play(1);
                        return;
                    }
                    // Falls into the ordinary-action branch unless the tile is 30 or 32, no
                    // special has been used and the player stands exactly on the row checked
                    // above. Only that combination reaches the elevator code after the break.
                    if (tileType != 30 && tileType != 32 || specialUsed || player.y != bossOffset[1] - viewY + viewOffsetY) {
                        if (tileType == 26) {
                            pauseNpcAnim = true;
                            return;
                        }
                        if (bossType <= 0 && Game.core.gameLogic.progress >= 12) {
                            if (interacting) {
                                comboQueued = true;
                            }
                            // A new action starts only from idle and when the body is not in
                            // action 6 or 10. A press during an interaction is only remembered in
                            // comboQueued.
                            if (actionState == 0 && player.body.currentAction() != 6 && player.body.currentAction() != 10) {
                                attacking = true;
                                interacting = true;
                                bossType = 0;
                                actionStartTime = System.currentTimeMillis();
                                return;
                            }
                        }
                        break;
                    }
                    specialUsed = true;
                    cameraY = 0;
                    BattleScene self = this;
                    // The window is 30 pixels either side of bossOffset[0] - viewX + 5. With
                    // bossOffset[0] = 400 and viewX = 0, that is 375 to 435, and inside it the
                    // player is moved to spawnPoints[0][0] - 50 in screen space.
                    if (elevatorSprite != null && self.player.body.getX() >= self.bossOffset[0] - self.viewX + 5 - 30
                            && self.player.body.getX() <= self.bossOffset[0] - self.viewX + 5 + 30) {
                        self.player.x = self.spawnPoints[0][0] - 50 - self.viewX;
                    }
                    // Queues the internal 1000 event, which clears attacking. Both state bytes are
                    // zeroed so a held direction does not resume after the move.
                    scheduleKey(1000);
                    actionState = 0;
                    pendingAction = 0;
                    if (tileType == 30) {
                        elevatorSprite.play(1);
                        // Tile 30 sets direction 1 and falls through to the break. Tile 32 sets
                        // direction 2, which blocks the up key below.
                        elevatorDirection = 1;
                    }
                    if (tileType == 32) {
                        elevatorSprite.play(1);
                        elevatorDirection = 2;
                        return;
                    }
                }
                break;
            case -4:
            case 54:
                // pendingAction is recorded even when actionState is busy. The facing switch
                // happens only from idle with no interaction running.
                if (canPerformAction && player.dy < 0 && player.grounded > 0 && bossType != 1 && !specialUsed) {
                    pendingAction = 4;
                    if (actionState == 0) {
                        actionState = 4;
                        if (!interacting) {
                            player.state = 3;
                            // Every body part gets its action switched and the direction set. Part
                            // 1 is switched once more after the loop.
                            for (int part = 0; part < player.body.partCount(); part++) {
                                switchAction(part);
                                player.body.setDirection(0);
                            }
                            if (weaponSprite != null) {
                                weaponSprite.setDirection(2);
                            }
                            if (extraSprite != null) {
                                extraSprite.setDirection(2);
                            }
                            switchAction(1);
                            return;
                        }
                    }
                }
                break;
            case -3:
            case 52:
                // This mirrors the key above with the directions swapped: body 2 and attachments 0
                // here, against body 0 and attachments 2 there.
                if (canPerformAction && player.dy < 0 && player.grounded > 0 && bossType != 1 && !specialUsed) {
                    pendingAction = 3;
                    if (actionState == 0) {
                        actionState = 3;
                        if (!interacting) {
                            player.state = 2;
                            for (int part = 0; part < player.body.partCount(); part++) {
                                switchAction(part);
                                player.body.setDirection(2);
                            }
                            if (weaponSprite != null) {
                                weaponSprite.setDirection(0);
                            }
                            if (extraSprite != null) {
                                extraSprite.setDirection(0);
                            }
                            switchAction(1);
                            return;
                        }
                    }
                }
                break;
            case -2:
            case 56:
                return;
            case -1:
            case 50:
                // Up is accepted from idle or from the direction states 3 and 4, but not while
                // state 1 or 2 is active.
                if (!interacting && player.dy < 0 && player.grounded > 0 && bossType != 1 && elevatorDirection != 2
                        && (actionState > 2 || actionState == 0)) {
                    actionState = 1;
                    cameraY = 0;
                    return;
                }
                break;
            case 42:
                // The three special keys share one gate: progress must be at least 22 or energy
                // full, and the body must be in action renderSequence. Keys 42, 55 and 57 read
                // ammoCounts[1], [0] and [2].
                if (player.dy < 0 && bossType != 1 && (Game.core.gameLogic.progress >= 22 || player.energy >= player.maxEnergy)
                        && actionState == 0 && !interacting
                        && Game.core.gameLogic.progress > 1 && player.body.currentAction() == 0 + renderSequence) {
                    if (Game.core.gameLogic.ammoCounts[1] > 0 && player.energy > 0) {
                        attacking = true;
                        interacting = true;
                        bossType = 2;
                        int x = player.x;
                        int y = player.y - 30;
                        int spawnX = x;
                        BattleScene self = this;
                        weaponId = 6;
                        // ammoCosts is indexed by the count minus 10, so the count must be at
                        // least 10. A count of 12 charges ammoCosts[2].
                        spriteCache = Game.core.gameLogic.ammoCounts[1] - 10;
                        player.energy -= Game.core.gameLogic.ammoCosts[spriteCache];
                        autoMode = true;
                        return;
                    }
                    // Message frame 7 means the count is empty; frame 8 means the count is left
                    // but energy is zero.
                    if (Game.core.gameLogic.ammoCounts[1] <= 0) {
                        Game.core.gameLogic.showMessage = true;
                        currentAnimFrame = 7;
                        return;
                    }
                    Game.core.gameLogic.showMessage = true;
                    currentAnimFrame = 8;
                    return;
                }
                break;
            case 48:
                // bossType 1, set here, blocks every other key whose check requires bossType != 1
                // until it changes.
                if (player.dy < 0 && bossType != 1 && actionState == 0 && Game.core.gameLogic.progress > 11) {
                    if (player.dx >= 0 && player.ammo > 0 && player.body.currentAction() == 0 + renderSequence) {
                        attacking = true;
                        interacting = true;
                        bossType = 1;
                        return;
                    }
                    if (player.dx < 0) {
                        currentAnimFrame = 19;
                        Game.core.gameLogic.showMessage = true;
                        return;
                    }
                    // If dx >= 0 and ammo > 0 but the body is not in action renderSequence, no
                    // branch matches and the key is ignored.
                    if (player.ammo <= 0) {
                        charging = false;
                        currentAnimFrame = 6;
                        Game.core.gameLogic.showMessage = true;
                        return;
                    }
                }
                break;
            case 49:
                // A negative cooldowns entry means the slot holds nothing to use. Only this slot
                // also waits for the interaction to end.
                if (player.dy < 0 && bossType != 1 && Game.core.gameLogic.cooldowns[0] >= 0 && !interacting) {
                    player.useItem(Game.core.gameLogic.cooldowns[0], true);
                    return;
                }
                break;
            case 51:
                if (player.dy < 0 && bossType != 1 && Game.core.gameLogic.cooldowns[1] >= 0) {
                    player.useItem(Game.core.gameLogic.cooldowns[1], true);
                }
                break;
            case 55:
                if (player.dy < 0 && bossType != 1 && (Game.core.gameLogic.progress >= 22 || player.energy >= player.maxEnergy)
                        && actionState == 0 && !interacting
                        && Game.core.gameLogic.progress > 1 && player.body.currentAction() == 0 + renderSequence) {
                    if (Game.core.gameLogic.ammoCounts[0] > 0 && player.energy > 0) {
                        attacking = true;
                        interacting = true;
                        bossType = 2;
                        int x = player.x;
                        int y = player.y - 30;
                        int spawnX = x;
                        BattleScene self = this;
                        weaponId = 6;
                        spriteCache = Game.core.gameLogic.ammoCounts[0] - 10;
                        player.energy -= Game.core.gameLogic.ammoCosts[spriteCache];
                        autoMode = true;
                        return;
                    }
                    if (Game.core.gameLogic.ammoCounts[0] <= 0) {
                        Game.core.gameLogic.showMessage = true;
                        currentAnimFrame = 7;
                        return;
                    }
                    Game.core.gameLogic.showMessage = true;
                    currentAnimFrame = 8;
                    return;
                }
                break;
            case 57:
                if (player.dy < 0 && bossType != 1 && (Game.core.gameLogic.progress >= 22 || player.energy >= player.maxEnergy)
                        && actionState == 0 && !interacting
                        && Game.core.gameLogic.progress > 1 && player.body.currentAction() == 0 + renderSequence) {
                    if (Game.core.gameLogic.ammoCounts[2] > 0 && player.energy > 0) {
                        attacking = true;
                        interacting = true;
                        bossType = 2;
                        int x = player.x;
                        int y = player.y - 30;
                        int spawnX = x;
                        BattleScene self = this;
                        weaponId = 6;
                        spriteCache = Game.core.gameLogic.ammoCounts[2] - 10;
                        player.energy -= Game.core.gameLogic.ammoCosts[spriteCache];
                        autoMode = true;
                        return;
                    }
                    if (Game.core.gameLogic.ammoCounts[2] <= 0) {
                        Game.core.gameLogic.showMessage = true;
                        currentAnimFrame = 7;
                        return;
                    }
                    Game.core.gameLogic.showMessage = true;
                    currentAnimFrame = 8;
                    return;
                }
                break;
            case 1000:
                attacking = false;
                return;
            default:
                break;
        }
    }
}
