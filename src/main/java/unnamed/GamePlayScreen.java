package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import J2ME.Screen;

import javax.microedition.lcdui.Graphics;

/**
 * The HQ (screens 7 and 10): the hero stands over the cloud background, the HQ story dialogues
 * play, the right soft key opens the management menu and the left soft key leaves for the world
 * map (8). Screen 10 (arrived true) is an arrival: music, then a save on the first update.
 */
public final class GamePlayScreen implements Screen {

    /**
     * The management menu is up. Config sets it at the end of dialog 74.
     */
    public boolean menuOpen;
    private boolean menuShown;
    /**
     * The menu entry whose panel shows (1 tasks, 2 status, 4 skills, 6 bag; 0 none), whether it is
     * sliding in or out, its slide offset, and whether key 0 turned the bag to the warehouse or the
     * task panel to Okahill's board of the side tasks 0 to 13, where page is the one shown.
     */
    private int panel;
    private boolean panelOpen;
    private int slide;
    private boolean stock;
    private int page;
    private boolean arrived;
    /**
     * Dialog lines that open a conversation held at the HQ; each runs to its closing line.
     */
    private int[] storyStarts = {44, 65, 75, 76, 77, 78, 79, 87, 95, 127, 139, 143, 167, 187, 210, 237, 259};
    /**
     * Closing lines of the conversations that hand out the story tasks 14 to 20 (chapters 1 to 7).
     */
    private int[] taskLines = {95, 142, 181, 194, 229, 243, 275};
    /**
     * Lines of the HQ conversations where the hero is promoted to 3rd, 2nd and 1st class.
     */
    private int[] rankLines = {129, 210, 262};

    public GamePlayScreen(boolean arrived) {
        this.arrived = arrived;
        GameController.instance.gameLogic.player.sprite.setFrame(1);
        if (arrived) {
            GameController.instance.musicPlayer.play(0);
        }
        // A hero who fell on a mission (confirm past line 44) is brought back and recovers here.
        Player p = GameController.instance.gameLogic.player;
        if (p.health <= 0) {
            p.health = p.maxHp;
            p.energy = p.maxEnergy;
        }
    }

    /**
     * Sends the player on to the next NPC (4 艾米丽, 5 杰拉德): the message box shows the matching
     * "请先去找" prompt (redirectLines row 0 or 5) until a confirm press dismisses it.
     */
    public final void showNpcAlert(int npc) {
        GameController.instance.gameLogic.message = GameController.instance.gameLogic.redirectLines[npc == 4 ? 0 : 5][0];
        GameController.instance.gameLogic.messageShown = true;
    }

    public final void onKey(int keyCode) {
        // While a dialog is open every key goes to it.
        if (GameController.instance.gameLogic.dialogOpen) {
            GameController.instance.gameLogic.onKeyPressed(keyCode);
            return;
        }
        if (panel != 0) {
            panelKey(keyCode);
            return;
        }
        if (menuShown) {
            switch (keyCode) {
                case -7:
                    if (GameController.instance.gameLogic.returnPromptShown) {
                        GameController.instance.gameLogic.returnPromptShown = false;
                    } else {
                        closeMenu();
                    }
                    return;
                case -6:
                case -5:
                case 53:
                    // Entries: 0 return, 3 help, 5 sound, 7 main menu (two presses), as in the
                    // mission's menu; help and sound come back here through nextScreen 1.
                    switch (GameController.instance.gameLogic.menuEntry) {
                        case 0:
                            closeMenu();
                            break;
                        case 1:
                        case 2:
                        case 4:
                        case 6:
                            // As in the mission's menu; the task panel looks its task up again.
                            GameController.instance.gameLogic.currentTask = null;
                            panel = GameController.instance.gameLogic.menuEntry;
                            panelOpen = true;
                            break;
                        case 3:
                            GameController.instance.nextScreen = 1;
                            GameController.instance.switchScreen(4);
                            break;
                        case 5:
                            GameController.instance.nextScreen = 1;
                            GameController.instance.switchScreen(6);
                            break;
                        case 7:
                            if (GameController.instance.gameLogic.returnPromptShown) {
                                GameController.instance.gameLogic.returnPromptShown = false;
                                GameController.instance.gameLogic.radialMenuOpen = false;
                                GameController.instance.gameLogic.player.reset();
                                GameController.instance.gameLogic.resetState();
                                GameController.instance.musicPlayer.stop();
                                GameController.instance.switchScreen(3);
                            } else {
                                GameController.instance.gameLogic.returnPromptShown = true;
                            }
                            break;
                    }
                    return;
                case -1:
                case 50:
                    GameController.instance.gameLogic.pendingMove = 0;
                    return;
                case -2:
                case 56:
                    GameController.instance.gameLogic.pendingMove = 1;
                    return;
                case -3:
                case 52:
                    GameController.instance.gameLogic.pendingMove = 2;
                    return;
                case -4:
                case 54:
                    GameController.instance.gameLogic.pendingMove = 3;
                    return;
            }
            return;
        }
        switch (keyCode) {
            case -5:
            case 53:
                // A confirm press first just dismisses an open message.
                if (GameController.instance.gameLogic.messageShown) {
                    GameController.instance.gameLogic.messageShown = false;
                }
                return;
            case -6:
                // Leaving saves, so the record holds what happened at the HQ.
                save();
                GameController.instance.musicPlayer.stop();
                GameController.instance.switchScreen(8);
                return;
            case -7:
                menuOpen = true;
                return;
        }
    }

    /**
     * Keys on an open panel, as the mission's menu passes them on; the bag (drawn with its "put"
     * entry here) switches to the warehouse on 0, where fire takes the chosen entry out to be placed.
     */
    private void panelKey(int keyCode) {
        Config logic = GameController.instance.gameLogic;
        switch (keyCode) {
            case -7:
                panelOpen = false;
                break;
            case -6:
            case -5:
            case 53:
                if (panel == 4) {
                    logic.selectSkill();
                } else if (panel == 1 && stock) {
                    board(logic.player);
                } else if (panel == 6 && !stock) {
                    logic.confirmSelection();
                } else if (panel == 6 && logic.player.stockItems.size() > 0) {
                    logic.anchorCell = 0;
                    logic.placing = true;
                    stock = false;
                }
                break;
            case 48:
                stock = (panel == 6 && !logic.placing || panel == 1) && !stock;
                logic.currentTask = null;
                break;
            case -1:
            case 50:
                if (panel == 4) {
                    logic.moveCursorUp();
                } else if (stock && logic.stockIndex > 0) {
                    logic.setPage(logic.stockIndex - 1);
                    logic.stockTop = Math.min(logic.stockTop, logic.stockIndex);
                } else if (panel == 6 && !stock) {
                    logic.moveUp();
                }
                break;
            case -2:
            case 56:
                if (panel == 4) {
                    logic.moveCursorDown();
                } else if (stock && logic.stockIndex < logic.player.stockItems.size() - 1) {
                    logic.setPage(logic.stockIndex + 1);
                } else if (panel == 6 && !stock) {
                    logic.moveDown();
                }
                break;
            case -3:
            case 52:
                if (panel == 2) {
                    logic.toggleMode();
                } else if (panel == 1 && stock) {
                    page = (page + 13) % 14;
                    logic.currentTask = null;
                } else if (panel == 6 && !stock) {
                    logic.moveLeft();
                }
                break;
            case -4:
            case 54:
                if (panel == 2) {
                    logic.toggleView();
                } else if (panel == 1 && stock) {
                    page = (page + 1) % 14;
                    logic.currentTask = null;
                } else if (panel == 6 && !stock) {
                    logic.moveRight();
                }
                break;
        }
    }

    private void closeMenu() {
        GameController.instance.gameLogic.radialMenuOpen = false;
        menuOpen = false;
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onPointerReleased() {
    }

    public final void update() {
        if (arrived) {
            // The first update runs after MenuScreen's restore, so the save holds the restored game.
            arrived = false;
            save();
        }
        // Once the conversation that closes on a task line is over, its story task is taken; up to
        // the next task line a hero who does not hold it (a side task took him away) is handed it.
        for (int i = 0; i < taskLines.length; i++) {
            if (!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex > taskLines[i]
                    && (i == taskLines.length - 1 || GameController.instance.gameLogic.dialogIndex <= taskLines[i + 1])
                    && (GameController.instance.gameLogic.player.actions.size() == 0 || ((Action) GameController.instance.gameLogic.player.actions.elementAt(0)).id != 14 + i)) {
                takeTask(14 + i);
            }
        }
        for (int i = 0; i < rankLines.length; i++) {
            if (GameController.instance.gameLogic.dialogIndex == rankLines[i]) {
                GameController.instance.gameLogic.player.rank = 3 - i;
            }
        }
        // A conversation held at the HQ opens by itself when the story reaches it, once an open
        // message (an NPC alert) has been dismissed.
        if (!GameController.instance.gameLogic.dialogOpen && !GameController.instance.gameLogic.messageShown && !menuShown) {
            for (int i = 0; i < storyStarts.length; i++) {
                if (GameController.instance.gameLogic.dialogIndex == storyStarts[i]) {
                    GameController.instance.gameLogic.dialogOpen = true;
                }
            }
        }
        // Opening is asked for through menuOpen (the right soft key, or Config at dialog 74).
        if (menuOpen && !menuShown) {
            menuShown = true;
            GameController.instance.gameLogic.radialMenuOpen = true;
            GameController.instance.gameLogic.menuEntry = 0;
        }
        GameController.instance.gameLogic.player.sprite.nextFrame();
    }

    public final void render(Graphics g) {
        GameController.instance.gameLogic.drawBackground(g);
        GameController.instance.gameLogic.player.sprite.setPosition(88, 208 - 4 * GameController.instance.gameLogic.player.tileSize + 30);
        GameController.instance.gameLogic.player.setAction(3);
        GameController.instance.gameLogic.player.sprite.paint(g);
        if (panel != 0) {
            drawPanel(g);
        } else if (menuShown) {
            GameController.instance.gameLogic.drawRadialMenu(g);
            // The menu is dropped once its bar has slid out.
            if (Config.slideDone && !GameController.instance.gameLogic.radialMenuOpen) {
                menuShown = false;
            }
        } else {
            GameController.instance.gameLogic.drawMessageBox(g);
            GameController.instance.gameLogic.drawPanel(g, !GameController.instance.gameLogic.dialogOpen, 5, -1, -1);
        }
        GameController.instance.gameLogic.paintDialog(g);
    }

    /**
     * The open panel, drawn as the mission draws it; it slides 20 px a frame and is dropped, back
     * to the menu, once it has slid out.
     */
    private void drawPanel(Graphics g) {
        Config logic = GameController.instance.gameLogic;
        Player p = logic.player;
        if (panel == 1 && stock) {
            logic.paintTaskDetail(g, 2, "0", slide, panelOpen, 40, page, 14, -1, 3);
        } else if (panel == 1) {
            logic.paintTaskDetail(g, 1, "0", slide, panelOpen, 40, p.actions.size() == 0 ? 0 : ((Action) p.actions.elementAt(0)).id, p.actions.size(), -1, 3);
        } else if (panel == 2) {
            logic.drawCharacterPanel(g, slide, panelOpen);
        } else if (panel == 4) {
            logic.drawSkillPanel(g, slide, panelOpen);
        } else if (stock) {
            logic.drawBagPanel(g, panelOpen);
        } else {
            logic.drawBag(g, 0, panelOpen);
        }
        if (panelOpen) {
            slide = Math.max(slide - 20, 0);
        } else if (slide < 60) {
            slide += 20;
        } else {
            panel = 0;
            stock = false;
        }
    }

    public final void onHide() {
        GameController.instance.musicPlayer.stop();
    }

    /**
     * Task id is taken, state 1. A task held is handed in first: the story's task lines hand out
     * theirs whatever the hero holds.
     */
    private void takeTask(int id) {
        Player p = GameController.instance.gameLogic.player;
        if (p.actions.size() > 0) {
            handIn(p);
        }
        p.actions.insertElementAt(GameController.instance.gameLogic.taskTable.get(Integer.valueOf("" + id)), 0);
        p.actionStates.insertElementAt("1", 0);
        GameController.instance.gameLogic.taskStates[id] = 1;
    }

    /**
     * Fire on Okahill's board: the side task shown is taken while the hero holds no task (one task
     * at a time, a side task or a story task), or handed in once it is done.
     */
    private void board(Player p) {
        if (p.actions.size() == 0) {
            takeTask(page);
            // The kill target (saved with the game): 10, as the 240x320 version fixes its kill
            // stages at 10. The training field keeps it; a chapter's map counts its own on loading.
            GameController.instance.gameLogic.enemyTotal = 10;
        } else if (((Action) p.actions.elementAt(0)).id == page && GameController.instance.gameLogic.taskStates[page] == 2) {
            handIn(p);
        }
    }

    /**
     * The first task leaves; done, its reward "kind,id,count" is paid (0 money, 1 items into the
     * warehouse). Its state is 0 (not taken) again.
     */
    private static void handIn(Player p) {
        Action task = (Action) p.actions.elementAt(0);
        String[] reward = ColorTextLayout.split(task.reward, ",");
        if (Integer.parseInt(p.actionStates.elementAt(0) + "") == 2 && Integer.parseInt(reward[0]) == 0) {
            p.gold += Integer.parseInt(reward[1]);
        } else if (Integer.parseInt(p.actionStates.elementAt(0) + "") == 2 && Integer.parseInt(reward[0]) == 1) {
            p.addItem(GameController.instance.gameLogic.itemTable.get(Integer.valueOf(reward[1])), Integer.parseInt(reward[2]));
        }
        p.actions.removeElementAt(0);
        p.actionStates.removeElementAt(0);
        GameController.instance.gameLogic.taskStates[task.id] = 0;
    }

    /**
     * Writes record 2 of "WJSF" in the order MenuScreen's restore reads it: the story step, the
     * five arrays, the bag grid with its size, enemyTotal, the seven count-prefixed lists (bag and
     * warehouse records and tasks by their table id, the rest as ints) and the 22 stats.
     */
    private void save() {
        try {
            Config logic = GameController.instance.gameLogic;
            Player p = logic.player;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(logic.dialogIndex);
            for (int i = 0; i < logic.skillLearned.length; i++) {
                out.writeInt(logic.skillLearned[i]);
            }
            for (int i = 0; i < logic.skillHotkeys.length; i++) {
                out.writeInt(logic.skillHotkeys[i]);
            }
            for (int i = 0; i < logic.skillCosts.length; i++) {
                out.writeInt(logic.skillCosts[i]);
            }
            for (int i = 0; i < logic.shortcutKinds.length; i++) {
                out.writeInt(logic.shortcutKinds[i]);
            }
            for (int i = 0; i < logic.shortcutIcons.length; i++) {
                out.writeInt(logic.shortcutIcons[i]);
            }
            out.writeInt(logic.grid.length);
            out.writeInt(logic.grid[0].length);
            for (int row = 0; row < logic.grid.length; row++) {
                for (int column = 0; column < logic.grid[0].length; column++) {
                    out.writeInt(logic.grid[row][column]);
                }
            }
            out.writeInt(logic.enemyTotal);
            out.writeInt(p.inventory.size());
            for (int i = 0; i < p.inventory.size(); i++) {
                out.writeInt(((DataRecord) p.inventory.elementAt(i)).id);
            }
            writeInts(out, p.counts);
            writeInts(out, p.cellIndices);
            out.writeInt(p.stockItems.size());
            for (int i = 0; i < p.stockItems.size(); i++) {
                out.writeInt(((DataRecord) p.stockItems.elementAt(i)).id);
            }
            writeInts(out, p.stockCounts);
            out.writeInt(p.actions.size());
            for (int i = 0; i < p.actions.size(); i++) {
                out.writeInt(((Action) p.actions.elementAt(i)).id);
            }
            writeInts(out, p.actionStates);
            out.writeInt(p.gold);
            out.writeInt(p.level);
            out.writeInt(p.health);
            out.writeInt(p.energy);
            out.writeInt(p.maxHp);
            out.writeInt(p.maxEnergy);
            out.writeInt(p.critChance);
            out.writeInt(p.baseDamage);
            out.writeInt(p.exp);
            out.writeInt(p.luck);
            out.writeInt(p.maxExp);
            out.writeInt(p.maxLevel);
            out.writeInt(p.weaponIndex);
            out.writeInt(p.ammo);
            out.writeInt(p.maxAmmo);
            out.writeInt(p.layoutIndex);
            out.writeInt(p.rank);
            out.writeInt(p.selectedEffect);
            out.writeInt(p.bonusValue);
            out.writeInt(p.charm);
            out.writeInt(p.berserkTimer);
            out.writeInt(p.invulnTimer);
            byte[] data = bytes.toByteArray();
            GameController.instance.recordStore.writeRecord(2, data, 0, data.length);
        } catch (Exception e) {
        }
    }

    /**
     * A list kept as decimal strings goes out as its count and then each value as an int.
     */
    private static void writeInts(DataOutputStream out, java.util.Vector list) throws java.io.IOException {
        out.writeInt(list.size());
        for (int i = 0; i < list.size(); i++) {
            out.writeInt(Integer.parseInt(list.elementAt(i) + ""));
        }
    }
}
