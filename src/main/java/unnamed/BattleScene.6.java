package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene implements J2ME.GameScreen {
	public static boolean active;
	public static int actionOffset;
	public static int bonus;
	public static int effectY;
	private Graphics graphics;
	private Player player = Game.GameCore.session.player;
	byte phase = 0;
	private int frame;
	boolean dirty;
	private byte menuChoice;
	private int scrollX = 0;
	private int scrollY = 208;
	private int bgOffsetY;
	private int bgOffsetX;
	private int screenWidth = 176;
	private int bossSpeed;
	private byte comboCount;
	private byte climbState;
	private int attackCooldown;
	private int shakeOffset;
	private int attackType = 2;
	byte eventStep = 0;
	byte difficulty;
	private byte actionState;
	private byte actionCode;
	private boolean climbing;
	private boolean bossDefeated;
	private byte progress;
	private boolean animating;
	private boolean finished;
	private int arrowX;
	private int arrowY;
	private int frameDelay = 8;
	private int eventTimer;
	private int bossTimer;
	private int animTimer;
	private int[] cloudX;
	private int[] buildingX = {125, 160, 195, 301, 336, 371, 477, 512, 547, 653, 688, 723};
	boolean enemiesActive;
	private boolean attackHit;
	private int phase2;
	private int effectTimer;
	private Sprite planeSprite;
	private int bossHp;
	private boolean confirmPending;
	private boolean cancelPending;
	private int shakeX;
	private int shakeY;
	private int mapOffset;
	private byte phaseMode;
	private Sprite arrowSprite;
	public boolean ammo;
	private Sprite arrowSprite2;
	private boolean dropping;
	private int[] coinPos;
	private int[] dropPos;
	private int dropOffset;
	private Image bannerImage;
	private Image backgroundImage;
	private Image gateRightImage;
	private Sprite markSprite;
	private Image arrowImage;
	private Image hintLeft;
	private Image bulletImage;
	private byte dirX;
	private byte dirY;
	boolean forceRetry;
	private boolean busy2;
	private int introX;
	private byte[][] coinGrid;
	private byte[][] tileMap;
	private Image cloudImage;
	private Sprite carSprite;
	private AirParticle[] monsters;
	private BombEnemy[] items;
	private HomingMissile[] enemies;
	private CloneEnemy[] cloneEnemies;
	private Flyer[] enemies2;
	BossEnemy[] enemies3;
	private Sprite animator;
	private Sprite bombSprite;
	private int[] elevatorPos;
	private int[][] hitboxes;
	private int[] answerSlots;
	private int bombEnemyCount;
	private int enemyCount3;
	private int cloneEnemyCount;
	private int bossHp2;
	private int hitFlash;
	private Action action;
	private Image bgImage;
	private Image bgImage2;
	private Image bgImage3;
	private boolean dialogOpen;
	private Sprite effectSprite;
	private Image shadowImage;
	private int camShakeX;
	private int fadeStep;
	private boolean fireHeld;
	private Random random;
	private int knockback;
	private int frameIndex;
	private boolean busy;
	private int attackMode;
	private boolean engaged;
	private int damageMul;
	private int touchX;
	private int touchY;
	private int bulletType;
	private int bulletCount;
	private int dragX;
	private int dragY;
	private boolean isInitialized;
	private int cacheX1;
	private int cacheX2;
	private int cacheY1;
	private int cacheY2;
	private int bufferWidth;
	private int bufferHeight;

	private void drawScene() {
		// 背景底色
			if(eventStep==0||eventStep==4){
				graphics.setColor(3215450);
			}else if(eventStep==1||eventStep==6){
				graphics.setColor(16299128);
			}else if(eventStep==2||eventStep==3){
				graphics.setColor(6330616);
			}else if(eventStep==5||eventStep==7){
				graphics.setColor(0);
			}
			graphics.fillRect(0, 0, 176, 208);
			if (eventStep!=12) { 
		// 按滚动位置更新地图缓存并绘制
		int j = scrollX;
		int i = scrollY+shakeOffset;
		// The view covers scrollX/32 to scrollX/32+6 in columns (176 px is 5.5 tiles, plus one for
		// a partial tile) and scrollY/32 to scrollY/32+7 in rows (208 px is 6.5 tiles).
		int l = j/32;
		int i1 = j/32+5+1;
		int k1 = i/32;
		int k = i/32+6+1;
		if(isInitialized)
		{
			isInitialized= false;
			drawTiles(l,k1,i1,k);
			cacheX1=l;
			cacheY1=k1;
			cacheX2=i1;
			cacheY2=k;
		}
		// Only the tile columns that scrolled into view are redrawn into the buffer; the rest is
		// reused. Moving right redraws from one past the old right edge up to i1, moving left from
		// l up to one before the old left edge.
		if(cacheX1!=l)
		{
			int j1;
			int k2;
			if(cacheX1<l)
			{
				j1=cacheX2+1;
				k2=i1;
			} else
			{
				j1=l;
				k2=cacheX1-1;
			}
			drawTiles(j1,k1,k2,k);
			cacheX1=l;
			cacheX2=i1;
		}
		if(cacheY1!=k1)
		{
			int k3;
			int i2;
			if(cacheY1<k1)
			{
				k3=cacheY2+1;
				i2=k;
			} else
			{
				k3=k1;
				i2=cacheY1-1;
			}
			drawTiles(l,k3,i1,i2);
			cacheY1=k1;
			cacheY2=k;
		}
		// The map buffer is a ring of bufferWidth × bufferHeight pixels, so the 176×208 view may
		// wrap on either axis and is copied in one, two or four pieces. With a 224-wide buffer and
		// scrollX 200, for instance, l is 200 and i1 is 376 % 224 = 152: a 24-wide strip comes
		// from x 200 and a 152-wide strip from x 0, drawn at screen x 24.
		l=j%bufferWidth;
		k1=i%bufferHeight;
		i1=(j+176)%bufferWidth;
		k=(i+208)%bufferHeight;
		if(i1>l)
		{
			if(k>k1)
			{
				drawClipped(l,k1,176,208,0,0);
			} else
			{
				drawClipped(l,k1,176,208-k,0,0);
				drawClipped(l,0,176,k,0,208-k);
			}
		} else
		{
			if(k>k1)
			{
				drawClipped(l,k1,176-i1,208,0,0);
				drawClipped(0,k1,i1,208,176-i1,0);
			} else
			{
				drawClipped(l,k1,176-i1,208-k,0,0);
				drawClipped(l,0,176-i1,k,0,208-k);
				drawClipped(0,k1,i1,208-k,176-i1,0);
				drawClipped(0,0,i1,k,176-i1,208-k);
			}
		}
		if(eventStep==1||eventStep==6){
			if(cloudX==null){
				cloudX=new int[7];
				// Seven clouds start 32 px apart (0, 32 … 192). Each moves 8 px per frame and
				// reappears at 176 once it is at -32 or less.
				for(int i2=0;i2<cloudX.length;i2++)cloudX[i2]=i2<<5;
			}
			if(bgOffsetX<=-176)bgOffsetX+=352;
			// screenWidth is used here as the x of the second background copy, which starts 176 to
			// the right of bgOffsetX. Each copy jumps 352 (two screens) ahead once it is fully off
			// the left edge.
			if(screenWidth<=-176)screenWidth+=352;
			bgOffsetX-=2;
			screenWidth-=2;
			for(int i3 = 0; i3<cloudX.length;i3++){
			// Anchor 36 is BOTTOM|LEFT. 20 (line 285) is TOP|LEFT and 33 (line 495) is
			// BOTTOM|HCENTER.
			graphics.drawImage(cloudImage,cloudX[i3],bgOffsetY+208-scrollY+3,36);
            if(cloudX[i3]<=-32)cloudX[i3]=176;
            else cloudX[i3]-=8;
			}
			
		}
		if(busy2){
		if(eventStep==1){
			carSprite.setX(introX);
			carSprite.setY(128);
			carSprite.paint(graphics);
			carSprite.nextFrame();
			// The intro pans 2 px per frame until scrollX reaches 32 (16 frames), waits 10 more
			// frames, then gives control to the climb.
			if(scrollX<32){
				if(introX<88)introX+=2;
                scrollX+=2;
			 }else{
			 if(animTimer<10){
      		 animTimer++;
			}else{
				actionState = 1;
				climbing = true;
			    busy2=false;
			}
            }
		}
    }else{
    	if(eventStep==6){
	        // The plane leaves at 226, 50 px past the right edge. introX is then set to 2000 so
	        // the sprite is released only once and neither branch runs again.
	        if(introX<226)introX+=5;
	        else if(introX<1000){planeSprite = null;introX=2000;}
		}

	}
		 if(eventStep==6 && introX<226){
		if(planeSprite==null)planeSprite=new Sprite("/sprite/feiji.sprite","/sprite/feiji.png");
		        planeSprite.setX(introX);
				planeSprite.setY(100);
				planeSprite.paint(graphics);
				planeSprite.nextFrame();
	     if(scrollX<32){
				if(introX<88)introX+=2;
	            scrollX+=2;
				 }else{
				 if(animTimer<10){
	             animTimer++;
			    }else{
				if(busy2==true){
					  actionState=2;
				      busy2=false;
				   }
			 	}
	         }
       }

	}
	 else if(eventStep==12){
		graphics.drawImage(bgImage,bgOffsetX,0+shakeOffset,20);
		graphics.drawImage(bgImage,screenWidth,0+shakeOffset,20);
		for(int i2 = 0; i2<6;i2++)graphics.drawImage(bgImage3,i2*176-scrollX,bgOffsetY-scrollY+shakeOffset, 20);
for(int i2 = 0; i2<buildingX.length;i2++)graphics.drawImage(bgImage2,buildingX[i2]-scrollX,202-scrollY+shakeOffset,20); 

	 }

		// The clip is reset to the full 176×208 screen before sprites are drawn.
		graphics.setClip(0,0,176,208);
		if(answerSlots!=null){
		bombSprite.setX(answerSlots[0]-scrollX);
		bombSprite.setY(answerSlots[1]-scrollY+70);
		bombSprite.paint(graphics);
		bombSprite.nextFrame();
         if(climbState==33||player.x>answerSlots[0]-scrollX) {
		     if(climbState==33 && ((Game.GameCore.session.progress==124&&!dialogOpen)||(action!=null&&action.state==2))){
		     markSprite.setX(player.x);
		     markSprite.setY(player.y-65);
		     markSprite.paint(graphics);
		     markSprite.nextFrame();
		    }  
  
           // Each progress stage fires only while bossDefeated is false. Setting it to true stops
           // the stage from repeating every frame.
           if(!Game.GameCore.session.bossDefeated&&Game.GameCore.session.progress<108){
		     	Game.GameCore.session.progress=108;
			    if(!climbing){
	                Controls.enabled=false;
			        Game.GameCore.session.bossDefeated=true;
			        actionState=0;
			        actionCode=0; 
				   } 
				   }else if(!Game.GameCore.session.bossDefeated&&Game.GameCore.session.progress==108 ){
				    if(!climbing){
				    	Game.GameCore.session.bossDefeated=true;
				        actionState=0;
				        actionCode=0;
			        }
			        }else if(!Game.GameCore.session.bossDefeated&&Game.GameCore.session.progress==109&&bossHp>0){
				    	// Each frame bossHp drops by 2 while the camera pans 2 px right and the
				    	// player's screen x moves 2 px left, so the player stays put in the world.
				    	// bossHp has to be even to land exactly on 0 and set bossDefeated.
				    	bossHp-=2;
				    	scrollX+=2;
				    	player.x-=2;
				        actionState=0;
			            actionCode=0; 
			            if(bossHp==0)Game.GameCore.session.bossDefeated=true;
				    }
    
                }
 		}


		if ((forceRetry && (eventStep!=5||Game.GameCore.session.progress>236))||ammo) {
			// The scan covers one extra tile on each side of the view. The bounds checks keep it
			// inside tileMap at the map's edges.
			for (int i2 = (scrollY / 32 - 1); i2 < (scrollY / 32 + 6 + 1);i2++) {
				for (int i1 = (scrollX / 32 - 1); i1 < (scrollX / 32 + 5 + 2);i1++) {
					if (i2 > -1 && i1 > -1) {
						if (i2 < tileMap.length&& i1 < tileMap[i2].length) {
							if (tileMap[i2][i1] == 16) {
								// One sprite serves all arrow tiles 16..19 as actions 0..3, so its
								// action is set for each tile before painting. nextFrame runs once
								// per painted tile, so with several arrow tiles on screen the
								// animation advances several frames per frame.
								if (arrowSprite.getAction() != 0)
									arrowSprite.setAction(0);
								arrowSprite.setX((i1 << 5) - scrollX);
								arrowSprite.setY((i2 << 5) - scrollY);
								arrowSprite.paint(graphics);
								arrowSprite.nextFrame();
							}
							if (tileMap[i2][i1] == 17) {
								if (arrowSprite.getAction() != 1)
									arrowSprite.setAction(1);
								arrowSprite.setX((i1 << 5) - scrollX);
								arrowSprite.setY((i2 << 5) - scrollY);
								arrowSprite.paint(graphics);
								arrowSprite.nextFrame();
							}
							if (tileMap[i2][i1] == 18) {
								if (arrowSprite.getAction() != 2)
									arrowSprite.setAction(2);
								arrowSprite.setX((i1 << 5) - scrollX);
								arrowSprite.setY((i2 << 5) - scrollY);
								arrowSprite.paint(graphics);
								arrowSprite.nextFrame();
							}
							if (tileMap[i2][i1] == 19) {
								if (arrowSprite.getAction() != 3)
									arrowSprite.setAction(3);
								arrowSprite.setX((i1 << 5) - scrollX);
								arrowSprite.setY((i2 << 5) - scrollY);
								arrowSprite.paint(graphics);
								arrowSprite.nextFrame();
							}
						}
					}
				}
			}
		}
if (animator!=null){
		   if(climbState==31&&mapOffset<0&&player.y>elevatorPos[1] -scrollY+mapOffset){
           markSprite.setX(player.x);
		   markSprite.setY(player.y-65);
		   markSprite.paint(graphics);
		   markSprite.nextFrame();
		   }
		   if(climbState==31&&mapOffset==0&&player.y<elevatorPos[1] -scrollY+mapOffset){
           markSprite.setX(player.x);
		   markSprite.setY(player.y-65);
		   markSprite.paint(graphics);
		   markSprite.nextFrame();
		   }
           if(cancelPending){
           	if(mapOffset<0){
           		if(shakeX<36){
           			shakeX+=2;
           			shakeY+=2;
           		}else mapOffset +=4;
           	}else if(mapOffset==0){
	       			if(shakeX>0){
	       			shakeX-=2;
           			shakeY-=2;
           			}else {
           				cancelPending=false;
	           			animator.setAction(0);
	           		}
	       	}
	       	// When mapOffset is 0, this block and the one above both run. The slide back then
	       	// moves shakeX by 4 per frame, and whichever block reaches 0 clears cancelPending.
	       	if(mapOffset>0){
           		if(shakeX<36){
           			shakeX+=2;
           			shakeY+=2;
           		}else mapOffset -=4;
           	}else if(mapOffset==0){
               	if(shakeX>0){
           			shakeX-=2;
           			shakeY-=2;
           			}else {
           				cancelPending=false;
	           			animator.setAction(0);
	           		}
	       	}
	    }else if(climbState==30&&!finished){
           		if(player.y==elevatorPos[1] -scrollY+mapOffset){
           		markSprite.setX(player.x);
		        markSprite.setY(player.y-65);
		        markSprite.paint(graphics);
		        markSprite.nextFrame();
           	    }
           }else if(climbState==32&&!finished){
           		if(player.y==elevatorPos[1] -scrollY+mapOffset){
           		markSprite.setX(player.x);
		        markSprite.setY(player.y-65);
		        markSprite.paint(graphics);
		        markSprite.nextFrame();
           	    }
           }
           // The elevator slides out 2 px per frame to 36. While it stays at 36, phaseMode 1 calls
           // handleKeyPress(-1) and phaseMode 2 sets actionState to 2 on every frame.
           if(finished&&!confirmPending){
           	if(shakeX<36){
           		shakeX+=2;
           		shakeY+=2;
           	}else {if(phaseMode==1)handleKeyPress(-1);
			else if(phaseMode==2)actionState=2; 
			} 
	        // actionOffset is reset and recomputed further down this method, so this check uses
	        // the value from the previous frame.
	        if(player.graphics.getAction()!=0+actionOffset) {
	        	dispatchAction(0+actionOffset); 
				}
           }
           // Confirming slides the elevator back to 0, then clears finished and phaseMode, which
           // lets the slide-out above start again.
           if(confirmPending){
           		if(shakeX>0){
           			shakeX-=2;
           			shakeY-=2;
           		}else {
					 		finished=false;
					 		confirmPending=false;
					 		phaseMode=0;
					 		animator.setAction(0);
	           	}
           }
          animator.setX(elevatorPos[0]-scrollX+5-shakeX);
          animator.setY(elevatorPos[1]-scrollY+22+mapOffset+shakeY);
          animator.paint(graphics);
          animator.nextFrame();
          for(int i2 = 0; i2 <hitboxes.length;i2++){
          arrowSprite2.setX(hitboxes[i2][0]+5-scrollX);
          arrowSprite2.setY(hitboxes[i2][1]-scrollY+10);
          arrowSprite2.paint(graphics);
    }
          // nextFrame is called once after the loop, so every hitbox marker shows the same frame.
          arrowSprite2.nextFrame();
}
		if(eventStep==0&&difficulty==0&&coinPos!=null ){
		     arrowSprite2.setX(coinPos[0]+10-scrollX);
             arrowSprite2.setY(coinPos[1]+10 -scrollY);
             arrowSprite2.paint(graphics);
		     arrowSprite2.nextFrame();
		     graphics.drawImage(backgroundImage,dropPos[0]-scrollX,dropPos[1]-32 -scrollY-dropOffset,20);
		     if(dropOffset==0)graphics.drawImage(gateRightImage,dropPos[0]+8 -scrollX,dropPos[1]+34 -scrollY,20);
             if(eventStep==0&&difficulty==0) graphics.drawImage(bannerImage,dropPos[0]-20 -scrollX,dropPos[1]-32 -scrollY,36);
		if(dropping){
		 // The gate rises 5 px per frame up to 60 (12 frames). It then clears every tile 25 from
		 // coinGrid, rebuilding the tiles. Each row is assumed to be as long as row 0.
		 if(dropOffset<60)dropOffset+=5;
		 else {	
		 	for(int i = 0; i<coinGrid.length;i++){
		 		for(int j = 0; j<coinGrid[0].length;j++){
		 		if(coinGrid[i][j]==25)coinGrid[i][j]=0;
		 		}
		 	}
		dropping=false;
		arrowSprite2.setAction(1);
		updateTiles();
	   }
      }
  }
  if(climbState==26&&dropOffset==0){
     // This fires once, at progress 10, and setting bossDefeated blocks any repeat.
     if(!Game.GameCore.session.bossDefeated && Game.GameCore.session.progress==10){
		handleKeyPress(1000);
		Game.GameCore.session.bossDefeated=true;
		resetState();
		}
	}
  else if(dropOffset==0&&eventStep==0&&difficulty==0&&Game.GameCore.session.progress>9){
    graphics.drawImage(arrowImage,player.x,player.y-50-dirY,33);
    graphics.drawImage(hintLeft,player.x -40-dirY,player.y,33);
    graphics.drawImage(bulletImage,player.x+40+dirY,player.y,33);
    // The hint arrows bob: dirY counts 0..3 and back, and dirX holds the direction.
    if(dirX==0){
	 if(dirY<3)dirY++;
	 else dirX=1;
    }else if(dirX==1){
	 if(dirY>0)dirY--;
	 else dirX=0;
    }
  }
        // 黑屏过渡
        if(fadeStep>=0&&fadeStep<7){
		graphics.setColor(0);
		graphics.fillRect(0,0,176,208);
		fadeStep++;
		}

    // 怪物
    actionOffset=0;
	bulletType = 0;
	if (monsters != null) {
		for (int l2 = 0; l2 < monsters.length; l2++)
			if (monsters[l2].x - scrollX > -50
					&& monsters[l2].x - scrollX < 226 && monsters[l2].state==0) {
				// At progress 11 the player triggers the event by being on the monster's row and
				// within 80 px horizontally.
				if (Game.GameCore.session.progress==11&&player.x > monsters[l2].x - scrollX - 80
						&& player.x < monsters[l2].x - scrollX + 80
						&& player.y ==monsters[l2].y - scrollY&& !Game.GameCore.session.bossDefeated) {
					monsters[l2].update(scrollX,-20+scrollY);
					Game.GameCore.session.bossDefeated=true;
                    handleKeyPress(1000);
                    actionState=0;
                    actionCode=0;
				}
                
				// Monsters freeze while an event holds bossDefeated, the session is frozen,
				// enemies are inactive or the elevator is returning.
				if(!Game.GameCore.session.bossDefeated&&!Game.GameCore.session.frozen && enemiesActive&&!cancelPending){
					if(isInputEnabled())monsters[l2].think(scrollX,busy);
					monsters[l2].update(scrollX,-20+scrollY);
					}
                // While inactive, a monster's body is pinned to its world position, 20 px below y.
                if(!enemiesActive)monsters[l2].body.setPosition(monsters[l2].x - scrollX,monsters[l2].y-scrollY+20);
				monsters[l2].paint(graphics);
				// actionOffset becomes 16 when any on-screen monster's body is within 50 px of the
				// player vertically. It shifts the player's action number.
				if(monsters[l2].body.getX()>0&&monsters[l2].body.getX()<176&&(monsters[l2].body.getY()>player.y-50&&monsters[l2].body.getY()<player.y+50))actionOffset=16;
				// The touch box is 40×60 centred on touchX/touchY. The target box is 20×40 with
				// its bottom at the body's y.
				if (overlapsRect(touchX - 20, touchY - 30, 40, 60,
						monsters[l2].body.getX() - 10, monsters[l2].body.getY() - 40,
						20, 40) || hitTarget(monsters[l2].body.getX(), monsters[l2].body.getY())) {
					monsters[l2].onHit(dragX, dragY,engaged, attackMode);
					if (engaged) {
						if (attackMode == 1) {
					        monsters[l2].damageTaken += player.skillDamage[player.skillLevel][0];
							// Damage numbers are placed in world coordinates: screen position plus
							// scroll, 10 px right of and 60 px above the body.
							Game.GameCore.session.showDamage(monsters[l2].body.getX() + 10 + scrollX, monsters[l2].body.getY() - 60 + scrollY, player.skillDamage[player.skillLevel][0], 0);
							
						} else {
							// A hit crits when frameIndex is 6 or more, or when the roll 0..99 is
							// below critRate. With critRate 20, rolls 0..19 crit, which is 20% of
							// hits.
							if (frameIndex  < 6  && Math.abs(random.nextInt()) % 100 >= player.critRate) {
								attackType = 2;
								attackCooldown = 6;
							} else {
								damageMul = 2;
								bulletType = 1;
								attackType = 4;
								attackCooldown = 6;
								bulletCount = 5;
							}
							if (attackMode == 2)
								knockback = 2;
 
 					        monsters[l2].damageTaken += player.attack * damageMul;
							Game.GameCore.session.showDamage(monsters[l2].body.getX() + 10 + scrollX, monsters[l2].body.getY() - 60 + scrollY, player.attack * damageMul, bulletType);
						}
					} else {
						attackHit = true;
					}
				}
			}
	}
	// 炸弹

	if (bombEnemyCount > 0) {
		// The loop runs to bombEnemyCount, not items.length, so the count must not exceed the
		// array size.
		for (int i3 = 0; i3 < bombEnemyCount; i3++)
			if (items[i3].x - scrollX > -50
					&& items[i3].x - scrollX < 226 && items[i3].state==0) {
								items[i3].update(scrollX,-20+scrollY);
				if(isInputEnabled())items[i3].think(scrollX, scrollY,busy);
				items[i3].paint(graphics);
				if (overlapsRect(touchX - 20, touchY - 30, 40, 60,
						items[i3].body.getX() - 10, items[i3].body.getY() - 40, 20,
						40) || hitTarget(items[i3].body.getX(), items[i3].body.getY())) {
					items[i3].onHit(dragX, dragY,engaged,attackMode);
					if (engaged) {
						if (attackMode == 1) {
							items[i3].damageTaken += player.skillDamage[this.player.skillLevel][0];
							Game.GameCore.session.showDamage(items[i3].body.getX() + 10 + scrollX, items[i3].body.getY() - 60 + scrollY, player.skillDamage[this.player.skillLevel][0], 0);
							
						} else {
							if (this.frameIndex< 6  && Math.abs(random.nextInt()) % 100 >= this.player.critRate) {
								attackType = 2;
								attackCooldown = 6;
							} else {
								damageMul = 2;
								bulletType = 1;
								bulletCount = 5;
								attackType = 4;
								attackCooldown = 6;
							}
								if(attackMode == 2) knockback = 2;
 					        items[i3].damageTaken += this.player.attack*this.damageMul;
					  Game.GameCore.session.showDamage(items[i3].body.getX() + 10 + scrollX, items[i3].body.getY() - 60 + scrollY,this.player.attack*this.damageMul,bulletType);
						}
					} else { 
						attackHit = true;
					}
				} 
			}
	}

	if (enemyCount3 > 0) {
		for (int j3 = 0; j3 < enemyCount3; j3++)
			if (enemies[j3].x - scrollX > -50
					&& enemies[j3].x - scrollX < 226 && enemies[j3].state==0) {
								enemies[j3].update(scrollX,-20+scrollY);
				if(isInputEnabled())enemies[j3].think(scrollX, scrollY,busy);
				enemies[j3].paint(graphics);
				if (overlapsRect(touchX - 20, touchY - 30, 40, 60,
						enemies[j3].body.getX() - 10, enemies[j3].body.getY() - 40, 20,
						40) || hitTarget(enemies[j3].body.getX(), enemies[j3].body.getY())) {
					enemies[j3].onHit(dragX, dragY,engaged,attackMode);
					if (engaged) {
						if (attackMode == 1) {
							enemies[j3].damageTaken += player.skillDamage[player.skillLevel][0];
							Game.GameCore.session.showDamage(enemies[j3].body.getX() + 10 + scrollX, enemies[j3].body.getY() - 60 + scrollY, player.skillDamage[player.skillLevel][0], 0);
						} else {
							if (frameIndex < 6  && Math.abs(random.nextInt()) % 100 >= this.player.critRate) {
								attackType = 2;
								attackCooldown = 6;
							} else {
								damageMul = 2;
								bulletType = 1;
								bulletCount = 5;
								attackType = 4;
								attackCooldown = 6;
							}
								if(attackMode == 2) knockback = 2;
 					            enemies[j3].damageTaken += this.player.attack * this.damageMul;
					            Game.GameCore.session.showDamage(enemies[j3].body.getX() + 10 + scrollX, enemies[j3].body.getY() - 60 + scrollY,this.player.attack * this.damageMul,bulletType);
						}
					} else {
						attackHit = true;
					}
				}
			}
	}

	// 克隆

	if (cloneEnemyCount > 0) {
		for (int k3 = 0; k3 < cloneEnemyCount; k3++)
			if (cloneEnemies[k3].x - scrollX > -50
					&& cloneEnemies[k3].x - scrollX < 226 && cloneEnemies[k3].state==0) {
						cloneEnemies[k3].update(scrollX,-20+scrollY);
				if(isInputEnabled())cloneEnemies[k3].think(scrollX,busy);
				cloneEnemies[k3].paint(graphics);
				if (overlapsRect(touchX - 20, touchY - 30, 40, 60,
						cloneEnemies[k3].body.getX() - 10, cloneEnemies[k3].body.getY() - 40, 20,
						40) || hitTarget(cloneEnemies[k3].body.getX(), cloneEnemies[k3].body.getY())){
					cloneEnemies[k3].onHit(dragX, dragY,engaged,attackMode);
					if (engaged) {
						if (attackMode == 1) {
							cloneEnemies[k3].damageTaken += player.skillDamage[player.skillLevel][0];
							Game.GameCore.session.showDamage(cloneEnemies[k3].body.getX() + 10 + scrollX, cloneEnemies[k3].body.getY() - 60 + scrollY, player.skillDamage[player.skillLevel][0], 0);
						} else {
							if (frameIndex < 6  && Math.abs(random.nextInt()) % 100 >= this.player.critRate) {
								attackType = 2;
								attackCooldown = 6;
							} else {
								damageMul = 2;
								bulletType = 1;
								bulletCount = 5;
								attackType = 4;
								attackCooldown = 6;
							}
								if(attackMode == 2) knockback = 2;
 
 					        cloneEnemies[k3].damageTaken += player.attack * damageMul;
					Game.GameCore.session.showDamage(cloneEnemies[k3].body.getX() + 10 + scrollX, cloneEnemies[k3].body.getY() - 60 + scrollY,player.attack * damageMul,bulletType);
						}
					} else {
						attackHit = true;
					}

				}
			}
	}

	// bossHp2 serves as the number of entries of enemies2 to process.
	if (bossHp2 > 0) {
		for (int l3 = 0; l3 < bossHp2; l3++)
			if (enemies2[l3].x - scrollX > -50
					&& enemies2[l3].x - scrollX < 226 && enemies2[l3].state==0) {
						enemies2[l3].update(scrollX,-20+scrollY);
				if(isInputEnabled())enemies2[l3].think(scrollX,busy);
				enemies2[l3].paint(graphics);
				if (overlapsRect(touchX - 20, touchY - 30, 40, 60,
						enemies2[l3].body.getX() - 10, enemies2[l3].body.getY() - 40, 20,
						40) || hitTarget(enemies2[l3].body.getX(), enemies2[l3].body.getY())) {
					enemies2[l3].onHit(dragX, dragY,engaged,attackMode);
					if (engaged) {
						if (attackMode == 1) {
							enemies2[l3].damageTaken += player.skillDamage[player.skillLevel][0];
							Game.GameCore.session.showDamage(enemies2[l3].body.getX() + 10 + scrollX, enemies2[l3].body.getY() - 60 + scrollY, player.skillDamage[player.skillLevel][0], 0);
						} else {
							if (frameIndex < 6  && Math.abs(random.nextInt()) % 100 >= this.player.critRate) {
								attackType = 2;
								attackCooldown = 6;
							} else {
								damageMul = 2;
								bulletType = 1;
 								bulletCount = 5;
								attackType = 4;
								attackCooldown = 6;
							}
							if(attackMode == 2) knockback = 2;
							enemies2[l3].damageTaken += player.attack * this.damageMul;
					Game.GameCore.session.showDamage(enemies2[l3].body.getX() + 10 + scrollX, enemies2[l3].body.getY() - 60 + scrollY, player.attack * damageMul, bulletType);
							
						}
					} else {
						attackHit = true;
					}
				}
			}
	}

    // hitFlash serves as the number of entries of enemies3 to process.
    if (enemies3!= null && hitFlash > 0) {
		for (int k1 = 0; k1 < hitFlash; k1++) {
			if (enemies3[k1].state==0) {
				enemies3[k1].update(scrollX,-20+scrollY);
				// These enemies act only past progress 113, never at 116, and not while an event
				// holds bossDefeated.
				if(!Game.GameCore.session.bossDefeated&&Game.GameCore.session.progress>113&&Game.GameCore.session.progress!=116&&isInputEnabled())enemies3[k1].think(scrollX, scrollY,busy);
				enemies3[k1].paint(graphics);
				if (overlapsRect(touchX - 20, touchY - 30, 40, 60,
						enemies3[k1].body.getX() - 10, enemies3[k1].body.getY() - 40,
						20, 40)
						|| hitTarget(enemies3[k1].body.getX(), enemies3[k1].body.getY())) {
					enemies3[k1].onHit(dragX, dragY,engaged,attackMode);
					if (engaged) {
						if(attackMode == 1) {
							enemies3[k1].damageTaken += player.skillDamage[player.skillLevel][0];
							Game.GameCore.session.showDamage(enemies3[k1].body.getX() + 10 + scrollX, enemies3[k1].body.getY() - 60 + scrollY, player.skillDamage[player.skillLevel][0], 0);
						}else {
							if (frameIndex < 6  && Math.abs(random.nextInt()) % 100 >= this.player.critRate) {
								attackType = 2;
								attackCooldown = 6;
							} else {
								damageMul = 2;
								bulletType = 1;
								bulletCount = 5;
								attackType = 4;
								attackCooldown = 6;
							}
							if(attackMode == 2) knockback = 2;
 					        enemies3[k1].damageTaken += this.player.attack * this.damageMul;
					Game.GameCore.session.showDamage(enemies3[k1].body.getX() + 10 + scrollX, enemies3[k1].body.getY() - 60 + scrollY, this.player.attack * damageMul, bulletType);
						}
					} else {
						attackHit = true;
					}
				}
 			}   
		}
	}
	updateTimer();
	       updateBattle();
	       updateFrontTurret();
           updateRearTurret();
           updateSideTurret();
    // The player is drawn after every enemy so it appears on top. It rides the elevator by the
    // same shakeX/shakeY offset, except while the elevator is returning.
    if(!busy2){
    	if(!cancelPending){
	         player.graphics.setX(player.x-shakeX);
	         player.graphics.setY(player.y+20+shakeY);
    	     player.draw(graphics,player.x-shakeX,player.y+20+shakeY);
		}else{
	         player.graphics.setX(player.x);
	         player.graphics.setY(player.y+20);
        	 player.draw(graphics,player.x,player.y+20);
		 }
          if(player.castTimer>=0)fireHeld=Game.GameCore.session.drawSkillCharge(graphics);
		  drawProjectile(graphics);
		  player.graphics.paint(graphics);
		  drawSkillEffect(graphics);
		  // The player animation advances only when no skill is charging and input is enabled.
		  if(player.castTimer<0&&isInputEnabled())player.graphics.nextFrame();
    }

	if (phase == 3 && fireHeld ) {

          Game.GameCore.session.drawBackLayer(graphics);
          Game.GameCore.session.drawFrontLayer(graphics);
	   if(Game.GameCore.session.animating){
	   	// The image is loaded on first use. If loading fails, the exception is ignored and
	   	// shadowImage stays null.
	   	if(shadowImage==null){
	   		try{
	   			shadowImage=Image.createImage("/game3/shengyudiren.png");
	   	          }catch(Exception e){
		        }
		    }
		graphics.drawImage(shadowImage,0,37,20);
		// This shows the number of enemies still left: enemyTotal minus enemiesKilled.
		NumberFont.drawNumber(graphics,70,49,Game.GameCore.session.enemyTotal-Game.GameCore.session.enemiesKilled);
	}
	drawExpText();
	drawFlash();
 }
     // Effects, status and stage are drawn last so they sit over the scene.
     Game.GameCore.session.drawEffects(graphics,scrollX,scrollY);
	Game.GameCore.session.drawPlayerStatus(graphics,player.x,player.y,effectY,bonus);
	drawStage();
	updateSkill(); 
}
}
