package unnamed;
import java.util.Random;
import java.util.Vector;

import J2ME.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene implements GameScreen
{
    public static boolean isActive;
    public static int actionBase;
    public static int bonus = 0;
    public static int effectY; 
    
    private Graphics graphics;
    /**
     * Reads the stage's player at construction, so GameCore.instance.stage must exist before this
     * scene is built.
     */
    private Player player = GameCore.instance.stage.player;//记录角色数据
    byte phase = 0;
    private int frame;
    boolean dirty;
    
    private Vector messages;//背景文字字符数组
    private byte menuChoice;
    public byte animFrame2 = -1;
    private int scrollX = 0;
    private int scrollY = 208;
    private int bgOffsetX;
    private int bgOffsetY;
    private int screenWidth = 176;
    private byte phase2;
    private byte blockedAhead, blockedLeft, blockedRight, jumpState, crouchState;
    private byte climbState;
    private int attackCooldown;
    private int attackType = 2;
    byte eventStep = 0;
    byte difficulty;
    private byte actionCode;
    private byte actionState;
    private boolean bossDefeated;
    private boolean introDone;
    private byte progress;
    private int [] jumpSteps = new int[]{0,0,0,1,3,5,7,9,11,13,15};
    private int camShakeX;
    private int cameraY;
    private int dashWidth;
    private int bulletCount;
    private boolean attackHit;
    private int bossHp;
    private int bossTimer;
    private int itemCount;
    
    private int[][] lineColors;
    
    private Sprite planeSprite;
    private Image iconImage;//月亮
    private Image fontImage;
    
    private int cloudOffset1;//图片1、2的偏移量
    private int cloudOffset2;
    private int hitCooldown;
    private int mapOffset;
    
    private Sprite arrowSprite; //箭头
    private Sprite arrowSprite2;
    private Image bannerImage;
    private Image backgroundImage;
    private Image gateRightImage;
    private Sprite markSprite;
    private Image arrowImage;
    private Image hintLeft;
    private Image bulletImage;
    
    private boolean hasBomb;
    private int bombCount;
    private int loadStep;//加载进度
    private byte[][] coinGrid;
    private byte[][] tileMap;
    private Image frames[];
    private Image colonImage;
    private Image cloudImage;
    private Image shortcutImage;
    private Sprite carSprite;
    private HomingMissile[] missileList;
    private Flyer[] flyerList;
    Enemy[] enemyList;
    Boss boss;
    FinalBoss finalBoss;
    private Sprite bombSprite;
    private int hitFlash;
    private int bulletDelay;
    private int spawnTimer;
    private boolean dialogOpen;
    private Sprite effectSprite;
    private boolean canInteract;
    private int comboHitCount;
    private Image[] guideImages;
    private Random random;
    private int comboCount;
    private int frameIndex;
    private boolean busy;
    private int actionType;
    private boolean engaged;
    private int damageMul;
    private int touchX;
    private int touchY;
    private int bulletType;
    private int bulletCount2;
    private int dragX;
    private int animFrame;
    boolean fading;
    private int fadePhase, fadeWidth;
    
    private void updateBattle()
    {
    	if(boss!=null){
    		if(boss.status!=0){
    			// A boss with a nonzero status is dropped at once and is not drawn again.
    			boss = null;
    			return;
    		}
    		if(eventStep==1)
    		{
    			if(GameCore.instance.stage.scriptStep>115){
    				// bossHp is used as the boss's x. It closes in 2 px per frame until it is
    				// within 20 px of enemyList[0].x.
    				if(bossHp>enemyList[0].x+20){
    	    			bossHp-=2;
    	    			boss.state = 1;
        	    	}
        			else{
        				if(!GameCore.instance.stage.scriptRunning && GameCore.instance.stage.scriptStep==116){
        					boss.state = 0;
        					GameCore.instance.stage.scriptRunning = true;
        				}
        			}
    	    		boss.x = bossHp;
    	    		boss.y = enemyList[0].y ;
    	    		boss.paint(graphics);
    				boss.update(scrollX,scrollY-20);
    	    		if(GameCore.instance.stage.scriptStep==123 && !GameCore.instance.stage.scriptRunning){
    	    			bossHp+=2;
    	    			if(boss.facing != 3)
    	    			{
    	    				boss.setFacing(2);
    	    			}
    	    			boss.mode = 1;
    	    			boss.sprite.setAction(1);
    	    			boss.tick = 0;
    	    			// Teardown runs only on the frame when walkTo returns false. Clearing
    	    			// enemyList here is safe because boss is cleared with it, and the
    	    			// boss!=null guard keeps enemyList[0] from being read again.
    	    			if(enemyList[0].walkTo(220+scrollX, 3))
    	    			{
    	    				return;
    	    			}
    	    			GameCore.instance.sound.play(4);
    	    			GameCore.instance.stage.scriptRunning = true;
    	    			boss = null;
    	    			hitFlash = 0;
    	    			enemyList=null;
    	    		}
    			}
    		}else if(eventStep==6){
    			boss.update(scrollX,scrollY-20);
    			if(isInputEnabled()){
    				boss.control(scrollX,busy);
    			}
    			boss.paint(graphics);
    			
    			if(overlapsRect(touchX-20,touchY-30,40,60,boss.sprite.getX()-10,boss.sprite.getY()-40,20,40) || hitTarget(boss.sprite.getX(), boss.sprite.getY()))
    			{
    				if(engaged)
    				{
    					GameCore.instance.stage.bossHit = true;
    				}
    				//被击退时推动boss
    				if(boss.knockback>0 || !(boss.anchored || boss.state==3))
    				{
    					int direction = GameCore.instance.stage.player.direction;
    					// The boss is pushed only while dragX is positive. Direction 3 pushes
    					// right, up to 20 px short of the map width. Any other direction pushes
    					// left, stopping at 1856 during script steps 109 to 122 and at 20
    					// otherwise. The tileFlags entries gate each side.
    					if(dragX>0)
    					{
    						if (direction == 3)
    						{
    							if(GameCore.instance.map.tileFlags(boss.x, boss.y)[1]==0 && GameCore.instance.map.tileFlags(boss.x, boss.y)[2]==0
    									&& boss.x<WINDOWLISTENER.mapWidth-20){
    								boss.x+=dragX;
    							}
    						}
    						else if(GameCore.instance.map.tileFlags(boss.x, boss.y)[0]==0 && GameCore.instance.map.tileFlags(boss.x, boss.y)[2]==0){
    							if(GameCore.instance.stage.scriptStep>=109 && GameCore.instance.stage.scriptStep<=122){
    								if(boss.x>1856){
    									boss.x-=dragX;
    								}
    	                    	}
    							else{
    		                    	if(boss.x>20){
    		                    		boss.x-=dragX;
    		                    	}
    	                    	}
    						}
    					}
    					if(animFrame>0)
                        {
                        	boss.y-=animFrame;
                        }
    					if(GameCore.instance.stage.player.direction==3)
    					{
    						if(boss.facing!=2)boss.setFacing(boss.facing);
    					}else
    					{
    						if(boss.facing!=3)boss.setFacing(boss.facing);
    					}
    					boss.mode = 2;
    					boss.state = 7;
    				}
    				// Damage is added only when hitTarget has set engaged. A plain box overlap
    				// only sets attackHit.
    				if(engaged)
                    {
                        if(actionType==1){
                        	boss.damage=boss.damage+ player.skillDamage[player.skillLevel][0];
                        	GameCore.instance.stage.showDamage(boss.sprite.getX()+ 10+scrollX,boss.sprite.getY()- 60+scrollY,player.skillDamage[player.skillLevel][0],0);
                        }
                        else{
                        	
                        	// Math.abs(Integer.MIN_VALUE) stays negative, so that one draw gives a
                        	// negative remainder and falls into the critical branch. Once
                        	// frameIndex reaches 6, every hit is critical.
                        	if(frameIndex < 6 && Math.abs(random.nextInt())%100 >= player.critRate){
                        		attackType =2;
                        		attackCooldown = 6;
                        	}else{//暴击
                        		damageMul =2;
                        		bulletType = 1;
                        		bulletCount2 =5;
                        		attackType =4;
                        		attackCooldown = 6;
                        	}
                        	if(actionType==2){
                        		comboCount = 2;
                        	}
                        	boss.damage=boss.damage+ player.attack*damageMul;
                        	GameCore.instance.stage.showDamage(boss.sprite.getX()+ 10+scrollX,boss.sprite.getY()- 60+scrollY,player.attack*damageMul,bulletType);
                        }
                    }
                    else
                    {
                    	attackHit =true;
                    }
    			}
    		}	
    	}
    }
    
    /**
     * Only actionType 1 can hit. It rejects x outside -40..216, which is the 176 px screen plus a
     * 40 px margin. It needs the player's sprite Y to equal y exactly, and direction 2 counts
     * targets to the player's left. A hit sets engaged as a side effect.
     */
    private boolean hitTarget(int x, int y) //boss打击判定
    {
    	if(actionType==1)
        {
            if(x < -40 || x > 216){
            	return false;
            }
            if(player.direction==2){
            	if(player.sprite.getX()>x&& player.sprite.getY()==y){
            		engaged = true;
            		return true;
            	}
            	return false;
            }
            if(player.sprite.getX()<x&& player.sprite.getY()==y){
        		engaged = true;
        		return true;
            }
            return false;
        }
        return false;
    }

    private boolean overlapsRect(int x, int y, int w, int h, int x2, int y2, int w2, int h2)//检测碰撞，按固定尺寸计算
    {
        // Nothing counts as overlapping unless busy is set. The test uses fixed 40x60 and 20x40
        // boxes, and touching edges count as overlap.
        if(!busy)
        {
            return false;
        }
        if(y2 + 40 < y || y2 > y + 60 || x2 + 20 < x || x2 > x + 40)
        {
            return false;
        }
        return true;
    }
    
    public final void paint(Graphics graphics)
    {
        this.graphics = graphics;
        
        graphics.setFont(Fonts.normal);
        switch(phase)
        {
            case 0:
            	 //绘制背景图
            	this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 176, 208);
            	if(messages==null){//获取背景介绍文字
            		messages= (TextSplitter.split(storyTexts[menuChoice],Fonts.normal,116,"~"));
                    lineColors= new int[messages.size()][3] ;
            	}else {//将背景介绍文字，逐行显示到屏幕上
            		for(int lineIndex=0;lineIndex<messages.size();lineIndex++){
            			// Lines brighten by 5 per channel per frame between y 80 and 148, and dim
            			// at or above y 80. The <250 check caps the grey at 250, reached after 50
            			// steps.
            			if(itemCount+lineIndex*GameCore.instance.stage.lineHeight<=148 && itemCount+lineIndex*GameCore.instance.stage.lineHeight>80){
            				if(lineColors[lineIndex][0]<250)
            				{
	            				lineColors[lineIndex][0]+=5;
	            				lineColors[lineIndex][1]+=5;
	            				lineColors[lineIndex][2]+=5;
            				}
            			}else if(itemCount+lineIndex*GameCore.instance.stage.lineHeight<=80 && lineColors[lineIndex][0]>0){
            				lineColors[lineIndex][0]-=5;
            				lineColors[lineIndex][1]-=5;
            				lineColors[lineIndex][2]-=5;
            			}
        				this.graphics.setColor(lineColors[lineIndex][0], lineColors[lineIndex][1], lineColors[lineIndex][2]);
            			this.graphics.drawString((String)messages.elementAt(lineIndex),30, itemCount+lineIndex*GameCore.instance.stage.lineHeight,20);
            		}
            		// itemCount drops 1 px per frame until the whole text has scrolled off, which
            		// is past minus the line count times lineHeight.
            		if(itemCount>-(messages.size()*GameCore.instance.stage.lineHeight)){
            			itemCount--;
            		}else{
            			if(menuChoice==0){
            				// canInteract false is what lets the confirm key through below.
            				canInteract=false;
            			}
            			else if(menuChoice==1){
            				GameCore.instance.setState(10);
            				GameCore.instance.sound.stop();
            			}
            			else if(menuChoice==2){
            				GameCore.instance.setState(3);
            				GameCore.instance.sound.stop();
            			}
            		}
            	}
            	
            	GameCore.instance.stage.drawSoftKeys(this.graphics, canInteract,-1 , 6, -1);
                if(WINDOWLISTENER.confirmPressed&&!canInteract){
                	//玩家提交
                	if(menuChoice==1){
        				GameCore.instance.sound.stop();
        				GameCore.instance.setState(10);
        			}else if(menuChoice==2){
        				GameCore.instance.stage.reset();
        				GameCore.instance.sound.stop();
        				GameCore.instance.setState(3);
        			} else{
        				// messages and lineColors are cleared so phase 0 re-splits the text on its
        				// next visit. Setting itemCount to 158 restarts the scroll.
        				itemCount=158;
        				phase=1;
        				messages=null;
        				lineColors=null;
        				GameCore.instance.sound.play(2);
        			}
                }
                break;
            case 1:
            	// Resources load on the first frame and drawing starts on the next. If a load
            	// throws, planeSprite stays null and the load is retried every frame.
            	if(planeSprite==null){
                    try
                    {
                    	iconImage=Image.createImage("/game3/yueliang.png");
                    	fontImage=Image.createImage("/game3/beijing.png");
                    	planeSprite = new Sprite("/sprite/feiji.sprite", "/sprite/feiji.png");
                    }
                    catch(Exception err)
                    {
                    	err.printStackTrace();
                    }
            	}else{
            		graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 208);
                	graphics.drawImage(iconImage,88,44, 3);
                	graphics.drawImage(fontImage,120+ cloudOffset1,44 - 3, 3);
                	graphics.drawImage(fontImage,120+ cloudOffset2,44-3, 3);
                	planeSprite.setX(88+hitCooldown);
                	planeSprite.setY(44);
                	planeSprite.paint(graphics);
                	planeSprite.nextFrame();
                	if(GameCore.instance.stage.scriptStep==0 && hitCooldown<0){
                		hitCooldown+=2;
                	}
                	else if(!GameCore.instance.stage.scriptRunning && GameCore.instance.stage.scriptStep==0  && hitCooldown==0){
                		GameCore.instance.stage.scriptRunning = true;
                		resetState();   		
                	}
                	else if(!GameCore.instance.stage.scriptRunning && GameCore.instance.stage.scriptStep==5  && hitCooldown<156){
                		// Adding 4 px per frame from 0 lands exactly on 156 after 39 frames, which
                		// ends the fly-by below.
                		hitCooldown+=4;
                	}
                	else if(hitCooldown>=156){
                		bossDefeated = true;
                		progress = 0;
                	}
                	if(cloudOffset1>-240){
						cloudOffset1-=3;
						// The wrap needs the offset to land exactly on -240. Stepping by 3 from 0
						// or from 240 does this, taking 80 steps from 0. A start that is not a
						// multiple of 3 would pass -240, stop moving, and never reset.
						if(cloudOffset1==-240){
							cloudOffset1=240;
						}
					}
                	if(cloudOffset2>-240){
                		cloudOffset2-=3;
						if(cloudOffset2==-240){
							cloudOffset2=240;
						}
					}
            	}
            	break;
       
            case 2:
            	GameCore.instance.stage.drawLoading(this.graphics, loadStep);
           	 	try
                {
            		 if(loadStep<100){
	                 	loadStep+=2;
                    }
                    // The cases match only exact values. loadStep starts at 0 and rises by 2, so
                    // 30, 40, 50, 60 and 70 are each hit exactly once.
                    switch(loadStep)
                    {
                    case 30:
                    	if(eventStep==0 || eventStep==4){
                    		frames=new Image[72];
                    		// Index 0 is left null. An array of 72 holds guanka_1 to guanka_71.
                    		for(int i=1;i<frames.length;i++)
            				{
                                frames[i]=Image.createImage("/guanka1/guanka_"+i+".png");
            				}
                    	}else if(eventStep==1||eventStep==6)
                    	{
                    		frames=new Image[37];
                    		for(int i=1;i<frames.length;i++)
            				{
                                frames[i]=Image.createImage("/guanka2/guanka_"+i+".png");
            				}
                    		cloudImage = Image.createImage("/guanka2/guidao.png");
                    		carSprite = new Sprite("/sprite/motuoche.sprite", "/sprite/motuoche.png");
                    	}else if(eventStep==2||eventStep==3)
                    	{
                    		frames=new Image[41];
                    		for(int i=1;i<frames.length;i++)
            				{
                                frames[i]=Image.createImage("/guanka3/guanka_"+i+".png");
            				}
                    		if(eventStep==2){
                    			mapOffset=-288;
                    		}
                    	}else if(eventStep==5||eventStep==7 )
                    	{
                    		frames=new Image[19];
                    		for(int i=1;i<frames.length;i++)
            				{
                                frames[i]=Image.createImage("/guanka4/guanka_"+i+".png");
            				}
                    		if(eventStep==5){
                    			mapOffset=-384;
                    		}
                    	}
                        break;
                    case 40:
                    	if(eventStep==0 && difficulty==0){
                    		bannerImage = Image.createImage("/game3/guankou.png");
                    		backgroundImage = Image.createImage("/game3/men0.png");
                    		gateRightImage = Image.createImage("/game3/men1.png");
                    	}
                    	arrowSprite2 = new Sprite("/sprite/menjiguan.sprite", "/sprite/menjiguan.png");
                    	arrowSprite = new Sprite("/sprite/jiantou.sprite", "/sprite/jiantou.png");
                        break;
                    case 50:
                    	markSprite = new Sprite("/sprite/daohang5.sprite","/sprite/daohang5.png");
                    	arrowImage = Image.createImage("/app/daohang2.png");
                    	hintLeft = Image.createImage("/app/daohang4.png");
                    	bulletImage = Image.createImage("/app/daohang6.png");
                    	colonImage = Image.createImage("/game3/dashuzi/maohao.png");
                    	shortcutImage = Image.createImage("/app/kuaijie.png");
                        break;
                    case 60:
                    	if(guideImages == null)
                    	{
                    	   guideImages = new Image[2];
                    	   guideImages[0] = Image.createImage("/skill/huanying2.png");
                   		   guideImages[1] = Image.createImage("/skill/huanying4.png");
                    	}
                
                    	break;
                    case 70:
                    	loadMap();
                        break;
                    }
                    
                     
                }
                catch(Exception err)
                {
                	System.out.println("game3 lodaImage Err!");
                }
            	break;
            case 3:
            	if(introDone)
            	{
            		if(!bossDefeated){
            			loadMap();
            		}
            	}
            	else
            	{
            		drawScene();
            	}
            	break;
            
        }
        
        if(!dialogOpen)
        {
        	drawTimer(60);
        }
        
        if(bossTimer==1)
        {
        	if(!dirty)
        	{
        		GameCore.instance.stage.drawMenu(this.graphics);
        	}
        	else
        	{
            	switch (frame)
    			{
    			case 1:
    			    if(player.actions.size() == 0){
    			    	GameCore.instance.stage.drawItemPanel(this.graphics,1,Integer.toString(0),bombCount, hasBomb,40,0,0,-1,3);
    			    }else{
    			    	GameCore.instance.stage.drawItemPanel(this.graphics,1,Integer.toString(0),bombCount,hasBomb,40,((Action)player.actions.elementAt(0)).id,player.actions.size(),-1,3);
    			    }
    				// The panel slides in steps of 20 between 0 and 60. hasBomb closes it toward
    				// 0. Otherwise it opens to 60 and then clears dirty, so the next frames draw
    				// drawMenu instead.
    				if(hasBomb){
    	        		if(bombCount>0){
    	        			bombCount-=20;
    	        		}
    	        	}else{
    	        		if(bombCount<60){
    	        			bombCount+=20;
    	        		}else{
    	        			dirty = false;
    	        		}
    	        	}
    				break;
    			case 2:
    				GameCore.instance.stage.drawSkillPanel(this.graphics,bombCount,hasBomb);
    				if(hasBomb){
    	        		if(bombCount>0){
    	        			bombCount-=20;
    	        		}
    	        	}else{
    	        		if(bombCount<60){
    	        			bombCount+=20;
    	        		}else{
    	        			dirty = false;
    	        		}
    	        	}
    				break;
    			case 4:
    				GameCore.instance.stage.drawEquipPanel(this.graphics, bombCount,hasBomb);
    				if(hasBomb){
    	        		if(bombCount>0){
    	        			bombCount-=20;
    	        		}
    	        	}else{
    	        		if(bombCount<60){
    	        			bombCount+=20;
    	        		}else{
    	        			dirty = false;
    	        		}
    	        	}
    				break;
    			case 6:
    				GameCore.instance.stage.drawStatusPanel(this.graphics, 1,hasBomb);
    				if(hasBomb){
    	        		if(bombCount>0){
    	        			bombCount-=20;
    	        		}
    	        	}else{
    	        		if(bombCount<60){
    	        			bombCount+=20;
    	        		}else{
    	        			dirty = false;
    	        		}
    	        	}
    			 break;
    			}
        	}
        	
        	// Confirm closes the panel only when the stage panel is not busy.
        	if(WINDOWLISTENER.confirmPressed&&!GameCore.instance.stage.panelBusy){
        		bossTimer=0;
        	}
        }else if(phase==3&&!dialogOpen&&(eventStep>0||difficulty>0))
        {
        	this.graphics.drawImage(shortcutImage,176,208,40);
        }
        if(GameCore.instance.stage.scriptRunning)
        {
        	// While a script runs, the action for actionBase is dispatched every frame, and the
        	// pending action code and state are cleared.
        	dispatchAction(0+actionBase);
        	actionCode =0;
        	actionState  =0;
        	GameCore.instance.stage.drawDialog(this.graphics);
        }else{
        	GameCore.instance.stage.dialog = null;
        }
        updateStageTransition();
        if(animFrame2>=0)
        {
            GameCore.instance.stage.hintText = hintTexts[animFrame2];
        }
        // The hint index is dropped once the hint is neither shown nor locked, so an old index is
        // not applied again.
        if(!GameCore.instance.stage.hintShown && !GameCore.instance.stage.hintLocked)
        {
            animFrame2 = -1;
        }
        
        GameCore.instance.stage.drawHint(this.graphics);
        GameCore.instance.stage.drawEffects(this.graphics);
        
        // bulletCount2 counts down one per frame. A critical hit sets it to 5.
        if(this.bulletCount2 > 0)
        {
           this.bulletCount2--;
            
        }
        if(fading)
		{
			this.graphics.setColor(0xffffff);
			// The white band is centred on x 88 and is 2*fadeWidth wide. At 108 it is 216 px,
			// wider than the 176 px screen, after 27 frames of +4.
			this.graphics.fillRect(88-fadeWidth, 0, fadeWidth<<1, 208);
			if(fadePhase==0)
			{
				if(fadeWidth<108)
				{
					fadeWidth+=4;
				}
				else
				{
					// The final boss is switched on while the screen is fully white. finalBoss
					// must already exist whenever fading is set.
					fadePhase = 1;
					finalBoss.active = true;
					finalBoss.mode = 1;
					finalBoss.state = 2;
				}					
			}
			else if(fadePhase==1)
			{
				if(fadeWidth>0)
				{
					fadeWidth-=4;
					// 108 is a multiple of 4, so the band closes to exactly 0 and hands control
					// back to the script.
					if(fadeWidth<=0)
					{
						GameCore.instance.stage.scriptRunning = true;
						fading = false;
					}
				}
			}
		}
    }
      

    public final void onHide()
    {
        GameCore.instance.sound.stop();
    }
    
    private byte terrainAt(int x, int y)
    {
        byte tile = 0;
        int row = y / 32;//计算行（每行32像素）
        int col = x / 32;//计算列（每列32像素）
        // Java division truncates toward zero, so an x or y from -31 to -1 still maps to row or
        // column 0 and reads a real tile. Only -32 and below fall outside. Anything out of range
        // reads as 0.
        if(row >= 0 && row < coinGrid.length && col >= 0 && col < coinGrid[0].length)
        {
            tile = coinGrid[row][col];//读取该位置的tile值
        }
        return tile;
    }
    
    private void updateTiles()
    {
      byte tile = 0;
      // Player map position plus scroll gives world pixels, at 32 px per tile. climbState reads
      // tileMap, and every other probe reads coinGrid through terrainAt.
      int row = (scrollY+player.mapY) / 32;
      int col = (scrollX+player.mapX) / 32;
      if(row >= 0 && row < tileMap.length && col >= 0 && col < tileMap[0].length)
      {
          tile = tileMap[row][col];
      }
      climbState = tile;
      phase2 = terrainAt(scrollX+player.mapX, scrollY+player.mapY);
      blockedAhead = terrainAt(scrollX+player.mapX, scrollY+player.mapY - 44);//判断头顶是否有障碍
      blockedLeft = terrainAt(scrollX+player.mapX - 8, scrollY+player.mapY - 24);//判断左侧是否有障碍
      blockedRight = terrainAt(scrollX+player.mapX + 8, scrollY+player.mapY - 24);//判断右侧是否有障碍
      jumpState = terrainAt(scrollX+player.mapX - 8, scrollY+player.mapY - 64);//判断左侧高处是否有障碍
      crouchState = terrainAt(scrollX+player.mapX + 8, scrollY+player.mapY - 64);//判断右侧高处是否有障碍
    }
}
