package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.GameScreen;

// Battle scene: stage transitions, spawning of enemy groups, and updates for the turret and boss enemies.
public final class BattleScene implements GameScreen {

    public static boolean isActive;

    private Graphics g;
    // 屏幕滚动坐标、背景偏移坐标、场景的屏幕范围
    private int scrollX = 0;
    private int scrollY = 208;
    private int bgOffsetX;
    private int bgOffsetY;
    private int screenWidth = 176;

    private int frame;
    byte phase = 0;
    private byte phase2;
    boolean dirty;
    private byte progress;
    private byte menuChoice;
    byte eventStep = 0;
    byte difficulty;
    public static int bonus;
    private int attackType = 2;
    private int damageMul;
    private int bulletType;
    private int bulletCount2;
    private int ammo2;
    private int bombCount2;
    private int dragX;
    private int dragY;
    private int touchX;
    private int touchY;
    private int frameIndex;
    private int frameDelay;
    private int comboCount;
    private int animFrame;
    private int attackCooldown;
    private int cooldown;
    private int effectTimer;
    private int dropOffset;
    private int selectedItem;
    private int actionType;
    private int cursorRow;
    private int bulletTimer = 8;
    private int chargeLevel;
    private int bulletCount;
    private int bulletDelay;
    private int planeY;
    private int mapOffset;
    private int airParticleCount;
    private int bombEnemyCount;
    private int enemyCount3;
    private int cloneEnemyCount;
    private int bossHp2;
    private int hitFlash;
    private int cameraY;
    private int stripeWidth;
    int countdown;
    int attempts;
    int cellX;
    private AirParticle[] monsters;
    private BombEnemy[] items;
    private HomingMissile[] enemies;
    private CloneEnemy[] cloneEnemies;
    private Flyer[] enemies2;
    BossEnemy[] enemies3;
    FrontTurret frontTurret;
    FinalBoss finalBoss;
    private AimBoss aimBoss;
    private Sprite planeSprite;
    private Player player = Game.core.world.player;
    private int hitCooldown;
    private boolean isMoving;
    private boolean engaged;
    private boolean busy;
    private boolean attackHit;
    private boolean canInteract;
    private boolean bossDefeated;
    private boolean bossEntered;

    private Random random;
    boolean forceRetry;
    private Image iconImage;
    private Image fontImage;
    private Image colonImage;
    boolean bounceFlag;

    /**
     * Runs one frame of the screen wipe that plays while bossDefeated is set. The stripes start
     * every 16 px, so stripeWidth 16 gives 176 / 16 = 11 stripes that cover the screen exactly.
     * selectedItem grows by one per frame until it reaches stripeWidth, and then the branch acts
     * on the new state.
     */
    private void updateStageTransition() {
        if (!bossDefeated) {
            return;
        }
        g.setColor(0);
        // screen wipe: stripes close in while progress is 0 and open out while it is 1
        if (progress == 0) {
            int blocks = 176 / stripeWidth;
            for (int i = 0; i < blocks; i++) {
                g.fillRect(i << 4, 0, selectedItem, 208);
            }
            if (selectedItem < stripeWidth) {
                selectedItem++;
                return;
            }
            bossDefeated = false;
            selectedItem = 0;
            progress = 0;
            // After a full close with the player dead, phase 3 below stage 45 restores a
            // checkpoint from hitBoxes. It then sets progress 1 so that the next frames open the
            // wipe onto the restored scene. Any other death leaves the screen closed.
            if (player.hp <= 0) {
                if (phase == 3 && Game.core.world.stage < 45) {
                    Game.core.world.skipIntro = false;
                    player.posX = hitBoxes[eventStep][difficulty][0];
                    player.posY = hitBoxes[eventStep][difficulty][1];
                    scrollX = hitBoxes[eventStep][difficulty][2];
                    scrollY = hitBoxes[eventStep][difficulty][3];
                    bgOffsetY = scrollY;
                    bossDefeated = true;
                    progress = 1;
                    // Stage 44 resets the timer to 00:59:00 and sets forceRetry so drawTimer shows
                    // it. It keeps the player's level and money, unlike the full reset below.
                    if (Game.core.world.stage == 44) {
                        attempts = 0;
                        countdown = 59;
                        mapOffset = -224;
                        forceRetry = true;
                        scrollX = ammo2;
                        scrollY = bombCount2;
                        player.posX = cooldown;
                        player.posY = dragY;
                        changeState(0);
                        player.hp = player.maxHp;
                        player.mp = player.maxMp;
                        return;
                    }
                    // Sends each AirParticle back to its spawn column and resets the player's
                    // stats to their starting values.
                    for (int i = 0; i < airParticleCount; i++) {
                        monsters[i].state = 0;
                        monsters[i].posX = monsters[i].originX;
                    }
                    Game.core.world.bombCount = 0;
                    mapOffset = 0;
                    player.mode = 0;
                    player.money = 500;
                    player.maxHp = 100;
                    player.maxMp = 100;
                    player.hp = player.maxHp;
                    player.mp = player.maxMp;
                    player.level = 1;
                    return;
                }
                return;
            }
            if (phase == 1) {
                phase = 2;
                planeSprite = null;
                iconImage = null;
                fontImage = null;
                Game.core.gauge.reset();
                return;
            }
            if (isMoving) {
                Game.core.gauge.reset();
                Game.core.switchScreen(10);
                return;
            }
            if (eventStep == 0 && Game.core.world.stage > 100) {
                Game.core.gauge.reset();
                Game.core.switchScreen(10);
                return;
            }
            if (eventStep == 0 && Game.core.world.stage == 44) {
                phase = 0;
                menuChoice = 1;
                forceRetry = false;
                canInteract = true;
                resetTimer();
                Game.core.gauge.setGauge(1);
                return;
            }
            if ((eventStep == 1 && Game.core.world.stage > 126)
                    || eventStep == 2 || eventStep == 3
                    || eventStep == 4 || eventStep == 5
                    || eventStep == 6 || eventStep == 12) {
                Game.core.gauge.reset();
                Game.core.switchScreen(8);
                return;
            }
            return;
        }
        // Opening half of the wipe: each stripe shrinks from the left until selectedItem equals
        // stripeWidth. Every branch below fires at most once, because eventDone is only ever set
        // here, never cleared.
        if (progress == 1) {
            int blocks = 176 / stripeWidth;
            for (int i = 0; i < blocks; i++) {
                g.fillRect((i << 4) + selectedItem, 0, stripeWidth - selectedItem, 208);
            }
            if (selectedItem < stripeWidth) {
                selectedItem++;
                return;
            }
            bossDefeated = false;
            selectedItem = 0;
            progress = 0;
            if (eventStep == 2 && !Game.core.world.eventDone && Game.core.world.stage == 145) {
                Game.core.world.eventDone = true;
            }
            if (eventStep == 3 && !Game.core.world.eventDone && Game.core.world.stage == 182) {
                Game.core.world.eventDone = true;
            }
            if (eventStep == 4 && !Game.core.world.eventDone && Game.core.world.stage == 195) {
                Game.core.world.eventDone = true;
                // The stage 195 boss is switched off again after the wipe, so it stays out of play
                // even if something enabled it during the close.
                if (enemies3 != null) {
                    enemies3[0].active = false;
                }
            }
            if (eventStep == 5 && !Game.core.world.eventDone && Game.core.world.stage == 230) {
                Game.core.world.eventDone = true;
            }
        }
    }

    /**
     * Flies the plane in from the left to the player. It moves 2 px per frame: first along x until
     * it reaches player.posX, then along y toward posY - 10. Once it arrives, it starts a closing
     * wipe. The >= and <= tests stop it when it passes the target, so an odd gap does not make it
     * jump back and forth.
     */
    private void updatePlane() {
        if (!isMoving) {
            return;
        }
        // The sprite is loaded on first use. If loading throws, planeSprite stays null and the
        // load is tried again next frame. Starting hitCooldown at -120 puts the plane at x = -82,
        // off the left edge.
        if (planeSprite == null) {
            try {
                planeSprite = new Sprite("/sprite/feiji.sprite", "/sprite/feiji.png");
                hitCooldown = -120;
            } catch (Exception e) {
            }
            return;
        }
        planeSprite.setX(38 + hitCooldown);
        planeSprite.setY(100 + planeY);
        planeSprite.render(g);
        planeSprite.nextFrame();
        if (38 + hitCooldown < player.posX) {
            hitCooldown += 2;
            return;
        }
        if (bossEntered) {
            return;
        }
        if (100 + planeY < player.posY - 10) {
            planeY += 2;
            if (100 + planeY >= player.posY - 10) {
                bossEntered = true;
                bossDefeated = true;
                progress = 0;
            }
            return;
        }
        if (100 + planeY > player.posY - 10) {
            planeY -= 2;
            if (100 + planeY <= player.posY - 10) {
                bossEntered = true;
                bossDefeated = true;
                progress = 0;
            }
        }
    }

    /**
     * Draws three two-digit fields, each with a leading zero below 10, then counts down unless an
     * effect is playing or dirty is set. cellX drops by 3 from 60, so one step of countdown takes
     * about 20 frames. Each time countdown wraps, attempts goes down by one.
     */
    private void drawTimer(int y) {
        if (!forceRetry) {
            return;
        }
        Game.core.world.drawDigit(g, 148, y, cellX);
        if (cellX < 10) {
            Game.core.world.drawDigit(g, 132, y, 0);
        }
        Game.core.world.drawDigit(g, 102, y, countdown);
        if (countdown < 10) {
            Game.core.world.drawDigit(g, 86, y, 0);
        }
        Game.core.world.drawDigit(g, 54, y, attempts);
        if (attempts < 10) {
            Game.core.world.drawDigit(g, 42, y, 0);
        }
        g.drawImage(colonImage, 59, y + 1, 20);
        g.drawImage(colonImage, 105, y + 1, 20);
        if (Game.core.world.effectSprite || dirty) {
            return;
        }
        if (cellX > 2) {
            cellX -= 3;
        } else if (countdown > 0) {
            countdown--;
            cellX = 60;
        } else if (attempts > 0) {
            attempts--;
            countdown = 60;
        } else {
            countdown = 30;
            cellX = 0;
        }
    }

    private void resetTimer() {
        dropOffset = 0;
        attempts = 0;
        countdown = 59;
        cellX = 0;
    }

    /**
     * The count field works as a one-shot request: a positive value creates that many instances
     * and is then set to 0. A value of 0 or less becomes -1, so a second call never creates
     * anything. Only the first sprite is loaded from resources; the rest are copies of it. The
     * spawn x grows with level, e.g. level 3 gives 200 + 2 * 20 = 240.
     */
    private void createAirParticles() {
        if (airParticleCount <= 0) {
            airParticleCount = -1;
            return;
        }
        monsters = new AirParticle[airParticleCount];
        monsters[0] = new AirParticle();
        monsters[0].sprite = new Sprite("/sprite/kongbufenzi.sprite", "/sprite/kongbufenzi.png");
        monsters[0].kind = 2;
        monsters[0].posX = 200 + (player.level - 1) * 20;
        monsters[0].originX = 200 + (player.level - 1) * 20;
        for (int i = 1; i < airParticleCount; i++) {
            monsters[i] = new AirParticle();
            monsters[i].sprite = new Sprite(monsters[0].sprite);
            monsters[i].kind = 2;
            monsters[i].posX = 200 + (player.level - 1) * 20;
            monsters[i].originX = 200 + (player.level - 1) * 20;
        }
        airParticleCount = 0;
    }

    /**
     * Same one-shot rule as createAirParticles. Here the spawn x starts at 500 and grows by 30 per
     * level above 1.
     */
    private void createBombEnemies() {
        if (bombEnemyCount <= 0) {
            bombEnemyCount = -1;
            return;
        }
        items = new BombEnemy[bombEnemyCount];
        items[0] = new BombEnemy();
        items[0].sprite = new Sprite("/sprite/baopozhe.sprite", "/sprite/baopozhe.png");
        items[0].kind = 2;
        items[0].deathSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
        items[0].deathSprite.setLooping(true);
        items[0].posX = 500 + (player.level - 1) * 30;
        items[0].originX = 500 + (player.level - 1) * 30;
        for (int i = 1; i < bombEnemyCount; i++) {
            items[i] = new BombEnemy();
            items[i].sprite = new Sprite(items[0].sprite);
            items[i].kind = 2;
            items[i].deathSprite = new Sprite(items[0].deathSprite);
            items[i].deathSprite.setLooping(true);
            items[i].posX = 500 + (player.level - 1) * 30;
            items[i].originX = 500 + (player.level - 1) * 30;
        }
        bombEnemyCount = 0;
    }

    private void createHomingMissiles() {
        if (enemyCount3 <= 0) {
            enemyCount3 = -1;
            return;
        }
        enemies = new HomingMissile[enemyCount3];
        enemies[0] = new HomingMissile();
        enemies[0].sprite = new Sprite("/sprite/zhuizongqi.sprite", "/sprite/zhuizongqi.png");
        enemies[0].deathSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
        enemies[0].deathSprite.setLooping(true);
        enemies[0].posX = 200 + (player.level - 1) * 10;
        enemies[0].originX = 200 + (player.level - 1) * 10;
        enemies[0].kind = 2;
        for (int i = 1; i < enemyCount3; i++) {
            enemies[i] = new HomingMissile();
            enemies[i].sprite = new Sprite(enemies[0].sprite);
            enemies[i].kind = 2;
            enemies[i].deathSprite = new Sprite(enemies[0].deathSprite);
            enemies[i].deathSprite.setLooping(true);
            enemies[i].posX = 200 + (player.level - 1) * 10;
            enemies[i].originX = 200 + (player.level - 1) * 10;
        }
        enemyCount3 = 0;
    }

    private void createCloneEnemies() {
        if (cloneEnemyCount <= 0) {
            cloneEnemyCount = -1;
            return;
        }
        cloneEnemies = new CloneEnemy[cloneEnemyCount];
        cloneEnemies[0] = new CloneEnemy();
        cloneEnemies[0].sprite = new Sprite("/sprite/fuzhiren.sprite", "/sprite/fuzhiren.png");
        cloneEnemies[0].posX = 800 + (player.level - 1) * 40;
        cloneEnemies[0].originX = 800 + (player.level - 1) * 40;
        cloneEnemies[0].kind = 2;
        for (int i = 1; i < cloneEnemyCount; i++) {
            cloneEnemies[i] = new CloneEnemy();
            cloneEnemies[i].sprite = new Sprite(cloneEnemies[0].sprite);
            cloneEnemies[i].kind = 2;
            cloneEnemies[i].posX = 800 + (player.level - 1) * 40;
            cloneEnemies[i].originX = 800 + (player.level - 1) * 40;
        }
        cloneEnemyCount = 0;
    }

    /**
     * Same one-shot rule. Each Flyer is launched as soon as it is created.
     */
    private void createMutantEnemies() {
        if (bossHp2 <= 0) {
            bossHp2 = -1;
            return;
        }
        enemies2 = new Flyer[bossHp2];
        enemies2[0] = new Flyer();
        enemies2[0].sprite = new Sprite("/sprite/tubianzhe.sprite", "/sprite/tubianzhe.png");
        enemies2[0].kind = 3;
        enemies2[0].posX = 1200 + (player.level - 1) * 50;
        enemies2[0].originX = 1200 + (player.level - 1) * 50;
        enemies2[0].launch();
        for (int i = 1; i < bossHp2; i++) {
            enemies2[i] = new Flyer();
            enemies2[i].sprite = new Sprite(enemies2[0].sprite);
            enemies2[i].kind = 3;
            enemies2[i].posX = 1200 + (player.level - 1) * 50;
            enemies2[i].originX = 1200 + (player.level - 1) * 50;
            enemies2[i].launch();
        }
        bossHp2 = 0;
    }

    /**
     * Same one-shot rule. At eventStep 4 the first boss starts in phase 2 and inactive.
     * chargeSprite is replaced whenever at least one boss is created.
     */
    private void createBossEnemies() {
        if (hitFlash <= 0) {
            hitFlash = -1;
            return;
        }
        enemies3 = new BossEnemy[hitFlash];
        enemies3[0] = new BossEnemy();
        enemies3[0].sprite = new Sprite("/sprite/boss1.sprite", "/sprite/boss1.png");
        enemies3[0].kind = 2;
        if (eventStep == 4) {
            enemies3[0].setPhase(2);
            enemies3[0].active = false;
        }
        Game.core.world.chargeSprite = new Sprite("/skill/chongjibo.sprite", "/skill/chongjibo.png");
        for (int i = 1; i < hitFlash; i++) {
            enemies3[i] = new BossEnemy();
            enemies3[i].sprite = new Sprite(enemies3[0].sprite);
            enemies3[i].kind = 2;
        }
        hitFlash = 0;
    }

    /**
     * Runs only while bulletCount is positive and the turret is in state 0. Aiming is limited to
     * stages above 113 other than 116, before the stage event and while input is enabled.
     */
    private void updateFrontTurret() {
        if (bulletCount <= 0 || frontTurret.state != 0) {
            return;
        }
        frontTurret.setOffset(scrollX, scrollY - 20);
        if (!Game.core.world.eventDone && Game.core.world.stage > 113 && Game.core.world.stage != 116 && isInputEnabled()) {
            frontTurret.aim(scrollX, scrollY, busy);
        }
        frontTurret.render(g);
        // A hit is a 40x60 box centred on the touch point overlapping a 20x40 box above the
        // sprite's anchor, or a hit reported by hitTarget.
        if (overlapsRect(touchX - 20, touchY - 30, 40, 60,
                frontTurret.sprite.getX() - 10, frontTurret.sprite.getY() - 40, 20, 40)
                || hitTarget(frontTurret.sprite.getX(), frontTurret.sprite.getY())) {
            frontTurret.activate(engaged, actionType);
            if (engaged) {
                // actionType 1 deals the weapon's table damage as bullet type 0. Other attacks are
                // a normal hit only when frameIndex is below 6 and the roll is at least
                // critChance. Otherwise they are a critical hit: damage x2, bullet type 1.
                if (actionType == 1) {
                    frontTurret.charge += player.damageTable[player.weapon][0];
                    Game.core.world.spawnBullet(frontTurret.sprite.getX() + 10 + scrollX, frontTurret.sprite.getY() - 60 + scrollY, player.damageTable[player.weapon][0], 0);
                    return;
                }
                if (frameIndex < 6 && Math.abs(random.nextInt()) % 100 >= player.critChance) {
                    attackType = 2;
                    attackCooldown = 6;
                } else {
                    damageMul = 2;
                    bulletType = 1;
                    bulletCount2 = 5;
                    attackType = 4;
                    attackCooldown = 6;
                }
                if (actionType == 2) {
                    comboCount = 2;
                }
                frontTurret.charge += player.baseDamage * damageMul;
                Game.core.world.spawnBullet(frontTurret.sprite.getX() + 10 + scrollX, frontTurret.sprite.getY() - 60 + scrollY, player.baseDamage * damageMul, bulletType);
                return;
            }
            // Contact without engaging is recorded in attackHit instead.
            attackHit = true;
        }
    }

    /**
     * Same flow as updateFrontTurret, but aim takes no y offset, and takeHit also receives dragX
     * and animFrame.
     */
    private void updateRearTurret() {
        if (bulletDelay <= 0 || finalBoss.state != 0) {
            return;
        }
        finalBoss.setOffset(scrollX, scrollY - 20);
        if (!Game.core.world.eventDone && Game.core.world.stage > 113 && Game.core.world.stage != 116 && isInputEnabled()) {
            finalBoss.aim(scrollX, busy);
        }
        finalBoss.render(g);
        if (overlapsRect(touchX - 20, touchY - 30, 40, 60,
                finalBoss.sprite.getX() - 10, finalBoss.sprite.getY() - 40, 20, 40)
                || hitTarget(finalBoss.sprite.getX(), finalBoss.sprite.getY())) {
            finalBoss.takeHit(dragX, animFrame, engaged, actionType);
            if (engaged) {
                if (actionType == 1) {
                    finalBoss.charge += player.damageTable[player.weapon][0];
                    Game.core.world.spawnBullet(finalBoss.sprite.getX() + 10 + scrollX, finalBoss.sprite.getY() - 60 + scrollY, player.damageTable[player.weapon][0], 0);
                    return;
                }
                if (frameIndex < 6 && Math.abs(random.nextInt()) % 100 >= player.critChance) {
                    attackType = 2;
                    attackCooldown = 6;
                } else {
                    damageMul = 2;
                    bulletType = 1;
                    bulletCount2 = 5;
                    attackType = 4;
                    attackCooldown = 6;
                }
                if (actionType == 2) {
                    comboCount = 2;
                }
                finalBoss.charge += player.baseDamage * damageMul;
                Game.core.world.spawnBullet(finalBoss.sprite.getX() + 10 + scrollX, finalBoss.sprite.getY() - 60 + scrollY, player.baseDamage * damageMul, bulletType);
                return;
            }
            attackHit = true;
        }
    }

    private void updateSideTurret() {
        if (chargeLevel <= 0) {
            return;
        }
        // Once this boss has left state 0, stage 234 kills the player once, while the player
        // sprite is at status 0. eventDone keeps this from repeating.
        if (aimBoss.state != 0) {
            if (player.sprite.getStatus() == 0 && !Game.core.world.eventDone && Game.core.world.stage == 234) {
                handleKeyPress(1000);
                Game.core.world.eventDone = true;
                player.die();
                bounceFlag = true;
            }
            return;
        }
        aimBoss.setOffset(scrollX, scrollY - 20);
        if (!Game.core.world.eventDone && Game.core.world.stage > 113 && Game.core.world.stage != 116 && isInputEnabled()) {
            // work off the accumulated charge in steps of at most 40
            AimBoss boss = aimBoss;
            if (boss.charge > 0) {
                if (boss.posX > 0 && boss.posX - boss.charge <= 0) {
                    boss.charge = 0;
                    boss.posX = 0;
                }
                if (boss.charge < 20) {
                    boss.posX -= boss.charge;
                    boss.charge = 0;
                } else if (boss.charge > 40) {
                    boss.charge -= 40;
                    boss.posX -= 40;
                } else {
                    boss.charge -= 20;
                    boss.posX -= 20;
                }
            }
        }
        aimBoss.render(g);
        if (overlapsRect(touchX - 20, touchY - 30, 40, 60,
                aimBoss.sprite.getX() - 10, aimBoss.sprite.getY() - 40, 20, 40)
                || hitTarget(aimBoss.sprite.getX(), aimBoss.sprite.getY())) {
            aimBoss.activate(engaged, actionType);
            if (engaged) {
                if (actionType == 1) {
                    aimBoss.charge += player.damageTable[player.weapon][0];
                    Game.core.world.spawnBullet(aimBoss.sprite.getX() + 10 + scrollX, aimBoss.sprite.getY() - 60 + scrollY, player.damageTable[player.weapon][0], 0);
                } else {
                    if (frameIndex < 6 && Math.abs(random.nextInt()) % 100 >= player.critChance) {
                        attackType = 2;
                        attackCooldown = 6;
                    } else {
                        damageMul = 2;
                        bulletType = 1;
                        bulletCount2 = 5;
                        attackType = 4;
                        attackCooldown = 6;
                    }
                    if (actionType == 2) {
                        comboCount = 2;
                    }
                    aimBoss.charge += player.baseDamage * damageMul;
                    Game.core.world.spawnBullet(aimBoss.sprite.getX() + 10 + scrollX, aimBoss.sprite.getY() - 60 + scrollY, player.baseDamage * damageMul, bulletType);
                }
            } else {
                attackHit = true;
            }
        }
        // Stage 233 fires once, when the player is on the boss's row and no more than 80 px to its
        // right.
        if (player.sprite.getX() <= aimBoss.sprite.getX() + 80 && player.sprite.getY() == aimBoss.sprite.getY()
                && !Game.core.world.eventDone && Game.core.world.stage == 233) {
            handleKeyPress(1000);
            Game.core.world.eventDone = true;
        }
    }

}
