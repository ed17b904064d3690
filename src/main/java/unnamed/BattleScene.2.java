package unnamed;

import J2ME.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen that routes key presses to the dialog, menu or play handling, depending on shared game
 * flags and this scene's phase.
 */
public final class BattleScene implements GameScreen {

    public static boolean isActive;
    public static int defaultState;
    public static int bonus;
    public static int spawnCount;
    private Graphics graphics;
    private Player player = GameController.instance.gameLogic.player;
    byte phase = 0;
    private int frame;
    boolean dirty;
    private byte menuChoice;
    public byte animFrame2 = -1;
    private int scrollX = 0;
    private int screenWidth = 176;
    private int effectTimer;
    private byte pendingStep;
    private byte blockedAhead;
    private byte climbState;
    byte eventStep = 0;
    byte difficulty;
    private byte actionState;
    private byte actionCode;
    private boolean bossDefeated;
    private boolean bossEntered;
    private boolean introDone;
    private byte progress;
    private boolean animating;
    private boolean ended;
    private boolean finished;
    private int bulletTimer;
    private int cooldown;
    private int animTimer;
    private int fadeTimer;
    /**
     * Three x positions 35 apart, repeated every 176 (the screenWidth value): 125 + 176 = 301, 160
     * + 176 = 336, and so on across four groups.
     */
    private int[] buildingX = {125, 160, 195, 301, 336, 371, 477, 512, 547, 653, 688, 723};
    boolean autoMode;
    private boolean attackHit;
    private boolean isMoving;
    private int bossSpeed;
    public boolean ammo;
    private Image bannerImage;
    private Image arrowImage;
    private Image bulletImage;
    private boolean hasBomb;
    boolean forceRetry;
    int cellX;
    int countdown;
    int attempts;
    private boolean busy2;
    private int gaugeValue;
    private byte[][] baseTiles;
    private HomingMissile[] enemies;
    private Flyer[] enemies2;
    BossEnemy[] enemies3;
    private int[] answerSlots;
    private Action action;
    private boolean dialogOpen;
    private Sprite effectSprite;
    private boolean canInteract;
    private boolean invincible;
    private byte swipeDir;
    private boolean busy;
    boolean fading;

    public final void handleKeyPress(int key) {
        // All input is ignored while any of these holds. The last test lets keys through only when
        // bossSpeed is exactly 0 or 32.
        if (ended || isMoving || fading || (!GameController.instance.gameLogic.bossDefeated && GameController.instance.gameLogic.progress == 159) || (bossSpeed != 32 && bossSpeed != 0)) {
            return;
        }
        // The first key after auto mode clears it and sets isMoving. The guard above then blocks
        // every later key until isMoving is cleared elsewhere, but this key is still processed.
        if (GameController.instance.gameLogic.autoMode) {
            isMoving = true;
            GameController.instance.gameLogic.autoMode = false;
            GameController.instance.gameLogic.keyLock = false;
        }
        if (busy2 && phase == 3) {
            return;
        }
        // A pending confirmation is only dismissed by the fire keys
        if (GameController.instance.gameLogic.pendingConfirm) {
            if (key == -5 || key == 53) {
                GameController.instance.gameLogic.pendingConfirm = false;
                // With no health left, a confirm leads past progress 44 to screen 10 with the
                // gauge reset. Otherwise it only sets the local bossDefeated field (not
                // gameLogic's) and zeroes progress.
                if (player.health <= 0) {
                    if (GameController.instance.gameLogic.progress > 44) {
                        GameController.instance.gaugeState.reset();
                        GameController.instance.switchScreen(10);
                    } else {
                        GameController.instance.gameLogic.pendingConfirm = false;
                        bossDefeated = true;
                        progress = 0;
                    }
                    GameController.instance.gameLogic.inputDone = false;
                } else if (animFrame2 == 14) {
                    forceRetry = true;
                }
            }
            return;
        }
        // The dialog can open only when answerSlots exists, no menu or dialog is up and
        // gameLogic's boss flag is clear. Progress 124 or an action of kind 2 is also required.
        if (climbState == 33 && !GameController.instance.gameLogic.menuOpen && !dialogOpen && answerSlots != null && !GameController.instance.gameLogic.bossDefeated) {
            if (GameController.instance.gameLogic.progress == 124 || action != null && action.kind == 2) {
                if (key == -5 || key == 53) {
                    dialogOpen = true;
                    canInteract = true;
                    GameController.instance.gameLogic.pendingConfirm = true;
                    animFrame2 = 14;
                    return;
                }
            }
        }
        // Closing the dialog restarts its counters (attempts 0, countdown 59, cellX 0) and raises
        // a confirmation tagged 16.
        if (dialogOpen && key == -7) {
            dialogOpen = false;
            forceRetry = false;
            attempts = 0;
            countdown = 59;
            cellX = 0;
            GameController.instance.gameLogic.pendingConfirm = true;
            animFrame2 = 16;
            return;
        }
        // Once gameLogic reports the boss defeated, every key goes to gameLogic and nothing below
        // runs.
        if (GameController.instance.gameLogic.bossDefeated) {
            GameController.instance.gameLogic.handleKey(key);
            return;
        }
        // When enemies3 is set, it must hold at least one element. A first entry without health
        // swallows all keys.
        if (enemies3 != null && enemies3[0].health <= 0) {
            return;
        }
        // While a hint is shown, only the key matching animFrame2 dismisses it, and any other key
        // is swallowed. A dismissing key then falls through and is handled normally.
        if (GameController.instance.gameLogic.hintShown) {
            if (animFrame2 == 3 && (key == -5 || key == 53)) {
                GameController.instance.gameLogic.hintShown = false;
            } else if (animFrame2 == 0 && key == -7) {
                GameController.instance.gameLogic.hintShown = false;
            } else if (animFrame2 == 4) {
                // Keys 7, * and 9 dismiss only if keyState slot 0, 1 or 2 respectively is not -1.
                if ((key == 55 && GameController.instance.gameLogic.keyState[0] != -1) || (key == 42 && GameController.instance.gameLogic.keyState[1] != -1) || (key == 57 && GameController.instance.gameLogic.keyState[2] != -1)) {
                    GameController.instance.gameLogic.hintShown = false;
                } else {
                    return;
                }
            } else if (animFrame2 == 5 && key == 48) {
                GameController.instance.gameLogic.hintShown = false;
            } else {
                return;
            }
        }
        // Reaching a gauge of exactly 100 in phase 2 moves to phase 3 on the next key. That key
        // then falls through to the remaining checks.
        if (phase == 2 && gaugeValue == 100) {
            phase = 3;
            bossDefeated = true;
            progress = 1;
            GameController.instance.gameLogic.resetState();
            advanceStage();
            // An even eventStep sets gauge 3 and an odd one gauge 4. For eventStep 12 the later
            // branch then sets gauge 4 again, so 4 wins.
            if (eventStep % 2 == 0) {
                GameController.instance.gaugeState.setGauge(3);
            } else {
                byte eventNow = eventStep;
                if (0 == 0) {
                    GameController.instance.gaugeState.setGauge(4);
                }
            }
            if (eventStep == 12) {
                if (GameController.instance.gameLogic.player.actions.size() > 0) {
                    action = (Action) player.actions.elementAt(0);
                    // The size check reads gameLogic.player, but elementAt reads the player field
                    // captured at construction, so the two must stay the same object. actionArgs
                    // must hold an element whenever actions does. Its first element is turned into
                    // text and parsed, so anything non-numeric throws NumberFormatException.
                    if ((action.kind < 2 || action.kind == 4 || action.kind == 7 || action.kind == 9) && Integer.parseInt(new StringBuffer().append("").append(GameController.instance.gameLogic.player.actionArgs.elementAt(0)).toString()) == 1) {
                        GameController.instance.gameLogic.animating = true;
                    }
                }
                GameController.instance.gaugeState.setGauge(4);
            } else if (eventStep == 3) {
                if (GameController.instance.gameLogic.player.actions.size() > 0 && Integer.parseInt(new StringBuffer().append("").append(GameController.instance.gameLogic.player.actionArgs.elementAt(0)).toString()) == 1) {
                    GameController.instance.gameLogic.animating = true;
                }
            } else if (eventStep == 5) {
                if (GameController.instance.gameLogic.player.actions.size() > 0) {
                    action = (Action) player.actions.elementAt(0);
                    if (action.kind < 13 && Integer.parseInt(new StringBuffer().append("").append(GameController.instance.gameLogic.player.actionArgs.elementAt(0)).toString()) == 1) {
                        GameController.instance.gameLogic.animating = true;
                    }
                }
            } else if (eventStep == 6 && GameController.instance.gameLogic.player.actions.size() > 0) {
                action = (Action) player.actions.elementAt(0);
                if (action.kind < 13 && Integer.parseInt(new StringBuffer().append("").append(GameController.instance.gameLogic.player.actionArgs.elementAt(0)).toString()) == 1) {
                    GameController.instance.gameLogic.animating = true;
                }
            }
        }
        // At progress 18 or 29 with the menu open, fire or left soft raises a confirmation unless
        // gameMode is already 4 or 6. Key -7 always raises it.
        if (GameController.instance.gameLogic.progress == 18 && GameController.instance.gameLogic.menuOpen) {
            GameCore core;
            if ((key == -5 || key == 53 || key == -6) && (core = GameController.instance.gameLogic).gameMode != 4) {
                GameController.instance.gameLogic.pendingConfirm = true;
                animFrame2 = 1;
                return;
            } else if (key == -7) {
                GameController.instance.gameLogic.pendingConfirm = true;
                animFrame2 = 1;
                return;
            }
        } else if (GameController.instance.gameLogic.progress == 29 && GameController.instance.gameLogic.menuOpen) {
            GameCore core;
            if ((key == -5 || key == 53 || key == -6) && (core = GameController.instance.gameLogic).gameMode != 6) {
                GameController.instance.gameLogic.pendingConfirm = true;
                animFrame2 = 2;
                return;
            } else if (key == -7) {
                GameController.instance.gameLogic.pendingConfirm = true;
                animFrame2 = 2;
                return;
            }
        }
        // At progress 21 outside the menu, only 7, 9, * and 1000 pass until busy is set.
        if (!busy && GameController.instance.gameLogic.progress == 21 && !GameController.instance.gameLogic.menuOpen && key != 55 && key != 57 && key != 42 && key != 1000) {
            return;
        }
        // At progress 22 only 0 passes. The first press sets animating and autoMode, after which
        // this filter no longer applies.
        if (!animating && GameController.instance.gameLogic.progress == 22 && !GameController.instance.gameLogic.menuOpen) {
            if (key != 48) {
                return;
            }
            if (key != 1000) {
                animating = true;
                autoMode = true;
            }
        }
        // At progress 5 with the boss defeated, 1000 only clears action states and stops here.
        if (key == 1000 && GameController.instance.gameLogic.progress == 5 && GameController.instance.gameLogic.bossDefeated) {
            if (actionState == 3 || actionState == 4 || player.state.getState() == 17) {
                actionState = 0;
            }
            actionCode = 0;
            return;
        }
        if (key == -7 && phase == 0) {
            canInteract = false;
        }
        // These local flags freeze normal input. resetState does not clear them.
        if (introDone || bossEntered || bossDefeated) {
            return;
        }
        // Movement and menu handling start only from phase 3 and beyond progress 9.
        if (phase <= 2 || GameController.instance.gameLogic.progress <= 9) {
            return;
        }
        // In the dialog, keypad 2/8/4/6 and the matching -1/-2/-3/-4 codes pick swipeDir 1/2/3/4.
        // The invincible latch keeps only the first swipe until it is cleared elsewhere.
        if (dialogOpen) {
            switch (key) {
                default:
                    break;
                case 52:
                case -3:
                    if (!invincible) {
                        invincible = true;
                        swipeDir = 3;
                        break;
                    }
                    break;
                case 56:
                case -2:
                    if (!invincible) {
                        invincible = true;
                        swipeDir = 2;
                        break;
                    }
                    break;
                case 50:
                case -1:
                    if (!invincible) {
                        invincible = true;
                        swipeDir = 1;
                        break;
                    }
                    break;
                case 54:
                case -4:
                    if (!invincible) {
                        invincible = true;
                        swipeDir = 4;
                        break;
                    }
                    break;
            }
        } else if (GameController.instance.gameLogic.menuOpen) {
            switch (key) {
                default:
                    break;
                // With dirty set, back in modes 1, 2, 6 and 4 drops hasBomb. Mode 6 at progress 30
                // with both slots empty (<= -1), and mode 4 with the boss defeated or progress <=
                // 19, ask for confirmation instead.
                case -7:
                    if (dirty) {
                        GameCore core2;
                        switch ((core2 = GameController.instance.gameLogic).gameMode) {
                            case 1:
                            case 2:
                                hasBomb = false;
                                break;
                            case 6:
                                if (GameController.instance.gameLogic.progress == 30) {
                                    if (GameController.instance.gameLogic.slots[0] <= -1 && GameController.instance.gameLogic.slots[1] <= -1) {
                                        GameController.instance.gameLogic.pendingConfirm = true;
                                        animFrame2 = 9;
                                        break;
                                    }
                                }
                                hasBomb = false;
                                break;
                            case 3:
                            default:
                                break;
                            case 4:
                                if (GameController.instance.gameLogic.bossDefeated || GameController.instance.gameLogic.progress <= 19) {
                                    GameController.instance.gameLogic.pendingConfirm = true;
                                    animFrame2 = 10;
                                    break;
                                } else {
                                    hasBomb = false;
                                    break;
                                }
                        }
                    } else if (GameController.instance.gameLogic.subMenu) {
                        GameController.instance.gameLogic.subMenu = false;
                    } else {
                        GameController.instance.gameLogic.menuOpen = false;
                        hasBomb = false;
                        // Leaving the menu at progress 20 or 30 before the boss flag is set sets
                        // it and resets the action state.
                        if (!GameController.instance.gameLogic.bossDefeated && (GameController.instance.gameLogic.progress == 20 || GameController.instance.gameLogic.progress == 30)) {
                            GameController.instance.gameLogic.bossDefeated = true;
                            resetState();
                        }
                    }
                    break;
                case -6:
                case 53:
                case -5:
                    // With dirty set, fire only acts in modes 4 and 6.
                    if (dirty) {
                        GameCore core3;
                        switch ((core3 = GameController.instance.gameLogic).gameMode) {
                            case 4:
                                GameController.instance.gameLogic.releaseBlock();
                                break;
                            case 6:
                                GameController.instance.gameLogic.pressBack();
                                break;
                        }
                    } else {
                        // Every fire press in a clean menu resets timerValue to 60 before the mode
                        // is handled.
                        GameController.instance.gameLogic.timerValue = 60;
                        GameCore core2;
                        switch ((core2 = GameController.instance.gameLogic).gameMode) {
                            case 0:
                                if (GameController.instance.gameLogic.menuOpen) {
                                    GameController.instance.gameLogic.menuOpen = false;
                                    hasBomb = false;
                                    if (!GameController.instance.gameLogic.bossDefeated && (GameController.instance.gameLogic.progress == 20 || GameController.instance.gameLogic.progress == 30)) {
                                        GameController.instance.gameLogic.bossDefeated = true;
                                        resetState();
                                    }
                                }
                                break;
                            default:
                                break;
                            case 7:
                                // Mode 7 needs two presses: the first opens the sub menu, the
                                // second resets player, logic and gauge and switches to screen 3.
                                if (GameController.instance.gameLogic.subMenu) {
                                    GameController.instance.gameLogic.menuOpen = false;
                                    hasBomb = false;
                                    GameController.instance.gameLogic.subMenu = false;
                                    player.reset();
                                    GameController.instance.gameLogic.reset();
                                    GameController.instance.gaugeState.reset();
                                    GameController.instance.switchScreen(3);
                                } else {
                                    GameController.instance.gameLogic.subMenu = true;
                                }
                                break;
                            case 5:
                                GameController.instance.nextScreen = 2;
                                GameController.instance.switchScreen(6);
                                break;
                            case 3:
                                GameController.instance.nextScreen = 2;
                                GameController.instance.switchScreen(4);
                                break;
                            // Mode 1 also drops levelData, which mode 2 keeps.
                            case 1:
                                GameController.instance.gameLogic.levelData = null;
                                dirty = true;
                                hasBomb = true;
                                break;
                            case 2:
                                dirty = true;
                                hasBomb = true;
                                break;
                            case 6:
                                dirty = true;
                                hasBomb = true;
                                GameController.instance.gameLogic.soundOn = false;
                                if (!GameController.instance.gameLogic.bossDefeated && GameController.instance.gameLogic.progress == 29) {
                                    GameController.instance.gameLogic.bossDefeated = true;
                                    resetState();
                                }
                                GameController.instance.gameLogic.keyLock = true;
                                break;
                            case 4:
                                dirty = true;
                                hasBomb = true;
                                GameController.instance.gameLogic.cursor = 0;
                                if (!GameController.instance.gameLogic.bossDefeated && GameController.instance.gameLogic.progress == 18) {
                                    GameController.instance.gameLogic.bossDefeated = true;
                                    resetState();
                                    break;
                                }
                                break;
                        }
                        GameCore core4;
                        // frame records the mode just handled, even when a screen switch happened
                        // above.
                        frame = (core4 = GameController.instance.gameLogic).gameMode;
                    }
                    break;
                case -4:
                case 54:
                    // With dirty set, right in mode 4 is pressDown plus moveRight, in mode 2
                    // scrollRight plus pressDown plus moveRight, in mode 6 moveRight only. Other
                    // modes ignore it. Without dirty it queues nextAction 3 (left 2, up 0, down
                    // 1).
                    if (!GameController.instance.gameLogic.subMenu) {
                        if (dirty) {
                            GameCore core2;
                            if ((core2 = GameController.instance.gameLogic).gameMode == 4) {
                                GameController.instance.gameLogic.pressDown();
                                GameController.instance.gameLogic.moveRight();
                            } else {
                                if (core2.gameMode == 2) {
                                    GameController.instance.gameLogic.scrollRight();
                                    GameController.instance.gameLogic.pressDown();
                                } else if (core2.gameMode != 6) {
                                    break;
                                }
                                GameController.instance.gameLogic.moveRight();
                            }
                        } else {
                            GameCore core3;
                            (core3 = GameController.instance.gameLogic).nextAction = 3;
                        }
                    }
                    break;
                case -3:
                case 52:
                    if (!GameController.instance.gameLogic.subMenu) {
                        if (dirty) {
                            GameCore core2;
                            if ((core2 = GameController.instance.gameLogic).gameMode == 4) {
                                GameController.instance.gameLogic.pressUp();
                                GameController.instance.gameLogic.moveLeft();
                            } else {
                                if (core2.gameMode == 2) {
                                    GameController.instance.gameLogic.scrollLeft();
                                    GameController.instance.gameLogic.pressUp();
                                } else if (core2.gameMode != 6) {
                                    break;
                                }
                                GameController.instance.gameLogic.moveLeft();
                            }
                        } else {
                            GameCore core3;
                            (core3 = GameController.instance.gameLogic).nextAction = 2;
                        }
                    }
                    break;
                case -1:
                case 50:
                    // Up and down have no effect with dirty set outside modes 4 and 6.
                    if (!GameController.instance.gameLogic.subMenu) {
                        if (dirty) {
                            GameCore core2;
                            if ((core2 = GameController.instance.gameLogic).gameMode == 4) {
                                GameController.instance.gameLogic.pressUp();
                            } else if (core2.gameMode == 6) {
                                GameController.instance.gameLogic.moveUp();
                            }
                        } else {
                            GameCore core3;
                            (core3 = GameController.instance.gameLogic).nextAction = 0;
                        }
                    }
                    break;
                case -2:
                case 56:
                    if (!GameController.instance.gameLogic.subMenu) {
                        if (dirty) {
                            GameCore core2;
                            if ((core2 = GameController.instance.gameLogic).gameMode == 4) {
                                GameController.instance.gameLogic.pressDown();
                            } else if (core2.gameMode == 6) {
                                GameController.instance.gameLogic.moveDown();
                            }
                        } else {
                            GameCore core3;
                            (core3 = GameController.instance.gameLogic).nextAction = 1;
                        }
                    }
                    break;
                case 42:
                case 35:
                    GameController.instance.gameLogic.pendingKey = 5;
                    break;
                case 1000:
                    GameController.instance.gameLogic.pendingKey = 2;
                    break;
            }
        } else {
            handleKey(key);
        }
        // Whatever branch ran, key 1000 ends attack states 3 and 4 and clears actionCode.
        switch (key) {
            default:
                return;
            case 1000:
                if (actionState == 3 || actionState == 4) {
                    actionState = 0;
                }
                actionCode = 0;
                return;
        }
    }

    /**
     * Clears action state and busy, then requests the player state given by defaultState.
     */
    private void resetState() {
        actionState = 0;
        actionCode = 0;
        busy = false;
        dispatchAction(0 + defaultState);
    }

    // Only applies while fallSpeed is negative; a player without health is forced into state 8
    private void dispatchAction(int code) {
        if (player.fallSpeed < 0) {
            if (player.health <= 0) {
                if (player.state.getState() != 8) {
                    player.state.setState(8);
                }
            } else {
                player.state.setState(code);
            }
        }
    }

}
