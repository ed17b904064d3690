/*
 * Shows a world map of ten nodes, lets left and right keys step round them with a scrolling
 * camera, and on confirm enters the stage for the mission node or shows a message. The constructor
 * picks missionLevel from the player's first action and its state. onKey only records a move in
 * fromLevel, toLevel and nextLevel and sets setupPending. update then sizes per-tick steps, pans
 * offsetX and offsetY, adds the remainder on arrival and commits currentPos once Config.slideDone
 * is set. render draws nodes, crosshair, info panel and arrows from those same fields.
 */
package unnamed;

import J2ME.Screen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 全局地图与选关界面。负责展示大世界节点、路径移动与关卡选择。
 */
public final class MapScreen implements Screen
{
	private Image mapImages[];
	private Image panelImage;
	/**
	 * Map coordinates of nodes 0 to 9; a node appears on screen at its coordinate minus the
	 * offsets, so node 0 starts at 248-128 = 120, 248-75 = 173.
	 */
	private int nodePositions[][] = { // 各地点在地图上的坐标
 		{ 248,248},{ 296,271},{ 305,236},{ 314,172},{ 251,172},{ 161,173},
    	{ 197,271},{ 179,325},{ 251,343},{ 287,307}
    };	
    /**
     * Used only to name the mission node in the prompt messages.
     */
    private String levelNames[] = { // 名称对应地点编号
        "总部", "废墟工厂", "运输列车", "秘密基地", "军事基地",		
        "仓库","研究所",  "急速列车", "空间站","训练场"		
    };
	/**
	 * Camera position in map coordinates, moved by update during a pan.
	 */
	private int offsetX = 128;
	private int offsetY = 75;
	/**
	 * Node whose panel is shown and which confirm acts on; it changes only in update, after the
	 * pan.
	 */
	private int currentPos;
	private int missionLevel = 0; // 当前任务所在的地点
	/**
	 * Nodes wrap: stepping right from 9 goes to 0, and left from 0 goes to 9.
	 */
	private int maxLevel = 9; // 最大地点编号
	
	private Sprite nodeSprites[];// 地图上的地点标记
	private Sprite cursorSprite;// 光标
	private Sprite targetSprite;// 任务目的地标记

	private boolean entryPrompt;// true:显示进入确认
	private int travelX;// 本次移动已走过的位移
	private int travelY;
	private int arrowDirection;
	private int arrowOffset;// 左右箭头的浮动偏移
	/**
	 * 0 shows the panel fully; 60 hides it, lifting the top images by 120 px and the number row by
	 * 60 px.
	 */
	private int slideOffset = 60;// 信息面板的收起偏移
	private int bounceIndex;
	/**
	 * 16-frame sideways wobble applied to the mission node's name image.
	 */
	private int bounceOffsets[] = {0, 0, -1, -1, -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 1, 1};
	/**
	 * Set to -1 once update has copied it into currentPos.
	 */
	private int nextLevel;// 待切换到的地点
	private boolean isIdle = true;// true:未在切换地点
	private boolean moving;// true:地图正在平移
	/**
	 * Step in px per tick along the shorter axis; it becomes 5 when that axis is under 2 px and
	 * the move runs along the other axis alone, and goes back to 2 on arrival.
	 */
	private int stepSize = 2;
	private int deltaX;
	private int deltaY;
	/**
	 * Per-tick camera movement: the shorter axis moves by stepSize and the longer by its delta
	 * divided by stepsLeft.
	 */
	private int stepX;
	private int stepY;
	private int stepsLeft;// 剩余步数
	private int fromLevel;// 移动的起始地点
	private int toLevel;// 移动的目标地点
	private boolean setupPending;// true:需要计算移动参数
	private int stepCount;// 移动的总步数

	public MapScreen()
	{
		load();
		missionLevel = 2;
        // With no items the mission is node 0; otherwise dialogIndex 127 or a first count of 2 also
        // give node 0, else node 2 stays unless changed below.
        if(GameController.instance.gameLogic.player.actions.size() > 0 )  {
	        // The first state is read by turning the element into a string and parsing it, so a
	        // non-numeric element throws NumberFormatException.
	        if(GameController.instance.gameLogic.dialogIndex == 127 || Integer.parseInt(GameController.instance.gameLogic.player.actionStates.elementAt(0)+"")== 2){
		                missionLevel = 0;
		        }
	    } else {
	        missionLevel=0;
	    }
        Action task;
	    // A state of 1 on the first action overrides the choice by its id: 3, 5 or 15 give node 3,
	    // 6 or 16 node 4, 17 node 5, 8 or 18 node 6, 10 or 19 node 7, 11 or 20 node 8, and ids
	    // below 2 or equal to 4, 7 or 9 give node 9; other ids leave it unchanged.
	    if(GameController.instance.gameLogic.player.actions.size() > 0){
			task = (Action)GameController.instance.gameLogic.player.actions.elementAt(0);
			if(task.id >= 2 && task.id != 4 && task.id != 7 && task.id != 9	)
			{
				if((task.id == 15 || task.id == 5 || task.id == 3)
				&& Integer.parseInt(GameController.instance.gameLogic.player.actionStates.elementAt(0)+"") == 1){
		            missionLevel = 3;
		        } else if ((task.id == 16 || task.id == 6) && Integer.parseInt(GameController.instance.gameLogic.player.actionStates.elementAt(0)+"") == 1){
			        missionLevel = 4;
		        }else if (task.id == 17 && Integer.parseInt(GameController.instance.gameLogic.player.actionStates.elementAt(0)+"") == 1){
					missionLevel = 5;
			    }else if ((task.id == 18 || task.id == 8) && Integer.parseInt(GameController.instance.gameLogic.player.actionStates.elementAt(0)+"") == 1){
					missionLevel = 6;
				}else if ((task.id == 19 || task.id == 10) && Integer.parseInt(GameController.instance.gameLogic.player.actionStates.elementAt(0)+"") == 1){
					missionLevel = 7;
				}else if ((task.id == 20 || task.id == 11) && Integer.parseInt(GameController.instance.gameLogic.player.actionStates.elementAt(0)+"") == 1){
					missionLevel = 8;
				}
			}else if(Integer.parseInt(GameController.instance.gameLogic.player.actionStates.elementAt(0)+"") == 1){
	            missionLevel = 9;
	        }
	    }
	    // Starts map music track 2; onHide and every stage entry stop it.
	    GameController.instance.musicPlayer.play(2);
	}

	public final void onKey(int keyCode)
	{
		// While a dialog is open, every key goes to gameLogic and the map ignores it.
		if(GameController.instance.gameLogic.dialogOpen)
        {
            GameController.instance.gameLogic.onKeyPressed(keyCode);
            return;
        }
		switch(keyCode){
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				// A shown message swallows the first confirm press, which only hides it.
				if (GameController.instance.gameLogic.messageShown) 
					{ GameController.instance.gameLogic.messageShown = false;return; }
				switch (currentPos)
				{                   
				case 0: // 总部
						// Node 0 opens screen 10 without checking the mission node.
						GameController.instance.musicPlayer.stop();
						GameController.instance.switchScreen(10);
					break;
	            case 1:
					// Entering requires the cursor to be on the mission node; otherwise a message
					// names the node to choose. Node 1 sets entryPrompt after switching screens
					// and sets no stage fields.
					if (missionLevel==currentPos){
						GameController.instance.musicPlayer.stop();
						GameController.instance.gameLogic.hudVisible = false;
						GameController.instance.switchScreen(9);
	                       entryPrompt = true;
					}else{
						GameController.instance.gameLogic.message = "请选择"+levelNames[missionLevel]+"场景进行任务！";
		    	        GameController.instance.gameLogic.messageShown = true;
		        	}
					break;
	            case 2:
	                if (missionLevel==currentPos){
						GameController.instance.musicPlayer.stop();
						GameController.instance.gameLogic.hudVisible = false;
						GameController.instance.switchScreen(9);
	                     // Nodes 2 to 8 use mapIndex (the chapter) equal to the node minus one; node 9 uses 12
	                     // and node 1 sets none.
	                     GameController.instance.stageScreen.phase = 2;
                         GameController.instance.stageScreen.mapIndex = 1;
                         GameController.instance.stageScreen.sectionIndex = 0;
					}else{
						GameController.instance.gameLogic.message = "请选择"+levelNames[missionLevel]+"场景进行任务！";
		    	        GameController.instance.gameLogic.messageShown = true;
		        	}
					break;
	            case 3:
					if (missionLevel == currentPos){
						GameController.instance.musicPlayer.stop();
						GameController.instance.gameLogic.hudVisible = false;
						GameController.instance.switchScreen(9);
	                     GameController.instance.stageScreen.phase = 2;
                         GameController.instance.stageScreen.mapIndex = 2;
                         GameController.instance.stageScreen.sectionIndex = 0;
					}else{
						GameController.instance.gameLogic.message = "请选择"+levelNames[missionLevel]+"场景进行任务！";
		    	        GameController.instance.gameLogic.messageShown = true;
		        	}
					break;
	            case 4:
					if (missionLevel == currentPos){
						GameController.instance.musicPlayer.stop();
						GameController.instance.gameLogic.hudVisible = false;
						GameController.instance.switchScreen(9);
	                     GameController.instance.stageScreen.phase = 2;
                         GameController.instance.stageScreen.mapIndex = 3;
                         GameController.instance.stageScreen.sectionIndex = 0;
					}else{
						GameController.instance.gameLogic.message = "请选择"+levelNames[missionLevel]+"场景进行任务！";
		    	        GameController.instance.gameLogic.messageShown = true;
		        	}
					break;
	            case 5: // 仓库
					if (missionLevel  == currentPos){
						GameController.instance.musicPlayer.stop();
						GameController.instance.gameLogic.hudVisible = false;
						GameController.instance.switchScreen(9);
	                     GameController.instance.stageScreen.phase = 2;
                         GameController.instance.stageScreen.mapIndex = 4;
                         GameController.instance.stageScreen.sectionIndex = 0;
					}else{
						GameController.instance.gameLogic.message = "请选择"+levelNames[missionLevel]+"场景进行任务！";
		    	        GameController.instance.gameLogic.messageShown = true;
		        	}
					break;
	            case 6:
					if ( missionLevel == currentPos){
						GameController.instance.musicPlayer.stop();
						GameController.instance.gameLogic.hudVisible = false;
						GameController.instance.switchScreen(9);
	                     GameController.instance.stageScreen.phase = 2;
                         GameController.instance.stageScreen.mapIndex = 5;
                         GameController.instance.stageScreen.sectionIndex = 0;
					}else{
						GameController.instance.gameLogic.message = "请选择"+levelNames[missionLevel]+"场景进行任务！";
		    	        GameController.instance.gameLogic.messageShown = true;
		        	}
					break;
	            case 7:
	                if ( missionLevel == currentPos){
						GameController.instance.musicPlayer.stop();
						GameController.instance.gameLogic.hudVisible = false;
						GameController.instance.switchScreen(9);
	                     GameController.instance.stageScreen.phase = 2;
                         GameController.instance.stageScreen.mapIndex = 6;
                         GameController.instance.stageScreen.sectionIndex = 0;
					}else{
						GameController.instance.gameLogic.message = "请选择"+levelNames[missionLevel]+"场景进行任务！";
		    	        GameController.instance.gameLogic.messageShown = true;
		        	}
					break;
	            case 8:
					if (missionLevel == currentPos){
						GameController.instance.musicPlayer.stop();
						GameController.instance.gameLogic.hudVisible = false;
						GameController.instance.switchScreen(9);
	                     GameController.instance.stageScreen.phase = 2;
                         GameController.instance.stageScreen.mapIndex = 7;
                         GameController.instance.stageScreen.sectionIndex = 0;
					}else{
						GameController.instance.gameLogic.message = "请选择"+levelNames[missionLevel]+"场景进行任务！";
		    	        GameController.instance.gameLogic.messageShown = true;
		        	}
					break;
	            case 9: // 训练场
					if (missionLevel == currentPos){
						GameController.instance.musicPlayer.stop();
						GameController.instance.gameLogic.hudVisible = false;
						GameController.instance.switchScreen(9);
	                     GameController.instance.stageScreen.phase = 2;
                         GameController.instance.stageScreen.mapIndex = 12;
                         GameController.instance.stageScreen.sectionIndex = 0;
					}else{
						GameController.instance.gameLogic.message = "请选择"+levelNames[missionLevel]+"进行任务！";
		    	        GameController.instance.gameLogic.messageShown = true;
					}
					break;
	            // Reached only if currentPos is outside 0 to 9.
	            default:
		    	    GameController.instance.gameLogic.messageShown = true;
		    	    GameController.instance.gameLogic.message = "任务场景未开放！";
                    break;
				}
			break;
			case -4:
			case Canvas.KEY_NUM6:			
				// A move is accepted only when no pan is running, the last target has been
				// committed and no setup is waiting, so presses during a move are dropped.
				if(!moving && isIdle && !setupPending)
				{
					if(currentPos >= maxLevel)
						nextLevel = 0;
					else
						nextLevel = currentPos + 1;
						// fromLevel and toLevel are set after either branch above; update reads
						// them to size the pan.
						fromLevel = currentPos;
						toLevel = nextLevel;
	
					// setupPending makes the next update compute the steps, and isIdle false
					// slides the panel out and allows the later commit of nextLevel.
					setupPending = true;
					moving = true;
					isIdle = false;
				}
			break;
			case -3:
			case Canvas.KEY_NUM4:
				if(!moving && isIdle && !setupPending)
				{
					// Mirrors the right key, wrapping 0 round to maxLevel.
					if(currentPos > 0)
						nextLevel = currentPos - 1;
					else
						nextLevel = maxLevel;
					fromLevel = currentPos;
					toLevel = nextLevel;
	
					setupPending = true;
					moving = true;
					isIdle = false;
				}
			break;
			case -7:
				if(entryPrompt){entryPrompt = false;return;}
				break;
			default:
		}
	}
	public final void update() {
		// Dialog 96 opens itself while the map is shown.
		if(!GameController.instance.gameLogic.dialogOpen && GameController.instance.gameLogic.dialogIndex == 96)
        {
                GameController.instance.gameLogic.dialogOpen = true;
        }
		// The cursor node changes only once Config.slideDone is set; nextLevel -1 keeps the commit
		// from repeating.
		if(Config.slideDone && !this.isIdle && this.nextLevel >= 0) {
			this.currentPos = this.nextLevel;
			this.nextLevel = -1;
			this.isIdle = true;
		}
		if(this.moving){
			// Setup runs once per move, on the tick after the key press.
			if(this.setupPending) {
				this.setupPending = false;
				// Node 0 (248,248) to node 1 (296,271) gives deltaX 48 and deltaY 23, so the last
				// branch runs with stepsLeft 23/2 = 11, stepY 2 and stepX 48/11 = 4.
				this.deltaX = this.nodePositions[this.toLevel][0] - this.nodePositions[this.fromLevel][0];
				this.deltaY = this.nodePositions[this.toLevel][1] - this.nodePositions[this.fromLevel][1];
				
				// 沿位移较小的轴按固定步长移动，另一轴按比例移动
				if(Math.abs(this.deltaX) < Math.abs(this.deltaY)){
					// A near-vertical move, under 2 px sideways, switches to 5 px steps along y
					// with no x motion.
					if(Math.abs(this.deltaX) < this.stepSize){
						this.stepSize = 5;
						this.stepsLeft = Math.abs(this.deltaY / this.stepSize);
						this.stepY = (this.deltaY < 0) ? -this.stepSize : this.stepSize;
						this.stepX = 0;
					}else{
						this.stepsLeft = Math.abs(this.deltaX / this.stepSize);
						this.stepY = this.deltaY / this.stepsLeft;
						this.stepX = (this.deltaX < 0) ? -this.stepSize : this.stepSize;
					}
				}else if(Math.abs(this.deltaY) < this.stepSize){
					// A near-horizontal move uses 5 px x steps: node 3 to node 4 has deltaX -63,
					// giving 12 steps of -5 and a final -3.
					this.stepSize = 5;
					this.stepsLeft = Math.abs(this.deltaX / this.stepSize);
					this.stepX = (this.deltaX < 0)?-this.stepSize:this.stepSize;
					this.stepY = 0;
				}else{
					this.stepsLeft = Math.abs(this.deltaY / this.stepSize);
					this.stepX = this.deltaX / this.stepsLeft;
					this.stepY = (this.deltaY < 0)?-this.stepSize:this.stepSize;
				}
				this.stepCount = this.stepsLeft;
			}
			if(this.stepsLeft > 0) {
				this.offsetX += this.stepX;
				this.offsetY += this.stepY;
				this.stepsLeft--;
				this.travelX += this.stepX;
				this.travelY += this.stepY;
				// On the last step, travel is cleared and the truncation remainder is added, so
				// the camera ends exactly deltaX and deltaY from its start; in the node 0 to 1
				// pan, 11 steps cover 44 and 22 and the end adds 4 and 1.
				if(this.stepsLeft == 0) {
					this.travelX = 0;
					this.travelY = 0;
					// 补齐整除产生的余差
					this.offsetX += this.deltaX - this.stepCount * this.stepX;
					this.offsetY += this.deltaY - this.stepCount * this.stepY;
					this.moving = false;
					this.stepSize = 2;
				}
			}
		}
		// Marker and cursor sprites animate every tick, whether or not a pan is running.
		this.nodeSprites[0].nextFrame();
		this.nodeSprites[1].nextFrame();
		this.nodeSprites[2].nextFrame();
		this.cursorSprite.nextFrame();
		this.targetSprite.nextFrame();
    }
	public final void render(final Graphics graphics) {
		graphics.setColor(96,43,0);
		// Clears the full 176x208 screen to a fixed colour before drawing.
		graphics.fillRect(0, 0, 176,208);
		//下层地图
		for (int i=0;i<=this.maxLevel;i++){
			// One sprite object is moved and painted for every node: nodeSprites[0] for the
			// mission node and nodeSprites[1] for the rest.
			if (i == this.missionLevel){
				this.nodeSprites[0].setPosition(-this.offsetX + this.nodePositions[i][0], -this.offsetY +this.nodePositions[i][1]);
                this.nodeSprites[0].paint(graphics);
			}else{

				this.nodeSprites[1].setPosition(-this.offsetX + this.nodePositions[i][0], -this.offsetY +this.nodePositions[i][1]);
				this.nodeSprites[1].paint(graphics);
			}
		}
		// 十字线
		graphics.setColor(16776960);
		if (this.moving){
			// During a move the crosshair follows travelX/travelY from the start node; afterwards
			// it sits on toLevel.
			graphics.fillRect(0, -this.offsetY + this.nodePositions[this.fromLevel][1] - 4 + this.travelY, 176, 1);
			// offsetX and travelX grow by the same steps, so the crosshair keeps one screen spot
			// while the map scrolls beneath it.
			graphics.fillRect(-this.offsetX + this.nodePositions[this.fromLevel][0] - 1 + this.travelX, 0, 1, 208);
		}else{
			graphics.fillRect(0, -this.offsetY + this.nodePositions[this.toLevel][1] - 4, 176, 1);
			graphics.fillRect(-this.offsetX + this.nodePositions[this.toLevel][0] - 1, 0, 1, 208);
		}
		// Cursor and target marker sit 5 px above the mission node, not the cursor node.
		this.cursorSprite.setPosition(-this.offsetX + this.nodePositions[this.missionLevel][0], -this.offsetY + this.nodePositions[this.missionLevel][1] - 5);
		this.targetSprite.setPosition(-this.offsetX + this.nodePositions[this.missionLevel][0], -this.offsetY + this.nodePositions[this.missionLevel][1] - 5);
		this.cursorSprite.paint(graphics);
		this.targetSprite.paint(graphics);

		// mapImages 1 to 10 hold node pictures and 12 to 21 node names, so currentPos+1 and
		// currentPos+12 cover nodes 0 to 9.
		graphics.drawImage(mapImages[this.currentPos + 1], 91, 30-(this.slideOffset<<1), 0x10 | 1);
		graphics.drawImage(panelImage, 88, 5-(this.slideOffset<<1), 0x10 | 1);
		if (currentPos == missionLevel){
			// Only the mission node's name wobbles; bounceIndex advances once per frame and wraps
			// after 16.
			graphics.drawImage(mapImages[this.currentPos + 12], 88 + bounceOffsets[bounceIndex], 5-(this.slideOffset<<1)+8, 0x10 | 1);
			if (bounceIndex < bounceOffsets.length - 1)
				bounceIndex ++;
			else bounceIndex = 0;
		}else{
			graphics.drawImage(mapImages[this.currentPos + 12], 88, 5-(this.slideOffset<<1)+8, 0x10 | 1);
		}
	    	// The fixed 10 and currentPos+1 are drawn on either side of icon 10.
	    	Config.drawNumber(graphics,91,32-this.slideOffset,10);
	    	Config.drawNumberRightAligned(graphics,84,32-this.slideOffset,currentPos + 1);
	    	graphics.drawImage(Config.iconImages[10],84,32-this.slideOffset,20);
		//Draw screen corner lines
	    	GameController.instance.gameLogic.drawIcon(graphics, 1, 15 - arrowOffset, 75 -(this.slideOffset<<1));
	        GameController.instance.gameLogic.drawIcon(graphics, 2, 161 + arrowOffset, 75 -(this.slideOffset<<1));

		// 信息面板滑入/滑出
	        if(this.isIdle){
	            // At 10 px per frame, the panel takes 6 frames to slide fully in or out.
	            if(this.slideOffset > 0)
	                this.slideOffset -=10;
	        } else{
	            if(this.slideOffset < 60)
	                this.slideOffset +=10;
	        }
	        
	    	// arrowOffset runs 0 to 4 and back, holding one extra frame at each end while the
	    	// direction flips.
	    	if (arrowDirection == 0){
	    	    	if (arrowOffset < 4)
	    		arrowOffset ++;
	    	    	else arrowDirection = 1;
	    	}else if (arrowDirection == 1){
	    		if (arrowOffset > 0)
	    		arrowOffset --;
	    	    	else arrowDirection = 0;
		}
	    	if (entryPrompt){
            Config.drawDialog(graphics, "是否进入？");
	    	}
		GameController.instance.gameLogic.drawMessageBox(graphics);
        // drawPanel gets 3 in place of -1 while the entry prompt is open.
        if(!entryPrompt)     	GameController.instance.gameLogic.drawPanel(graphics, isIdle, 5, -1, 11);
        else       	   	GameController.instance.gameLogic.drawPanel(graphics, isIdle, 5, 3, 11);
		GameController.instance.gameLogic.drawStatusBars(graphics);
		GameController.instance.gameLogic.paintDialog(graphics);
	}

	public final void onPointerPressed(int x, int y) {
	}

	public final void onPointerReleased() {
	}

	public final void onHide() {
		GameController.instance.musicPlayer.stop();
	}

	private void load() {
		try{
			// 22 slots: 0 and 11 stay empty, 1 holds zongbu.png, 2 to 10 hold guanka1 to guanka9,
			// and 12 to 21 hold name1 to name10.
			mapImages = new Image[22];
			mapImages[1] = Image.createImage("/smallMap/zongbu.png");
			for(int i = 1; i < 10; i++)
				mapImages[i+1] = Image.createImage("/smallMap/guanka"+ i +".png");
			for (int i = 1; i<11;i++){
				mapImages[i+11] = Image.createImage("/smallMap/name"+ i +".png");
			}
			//地点标记：任务、普通、第三种 3种状态
			nodeSprites = new Sprite[3];
			// The other two markers are built from this one and then given their own action and
			// delay; action 1 marks the mission node and action 0 the others.
			nodeSprites[0] = new Sprite("/sprite/didian.sprite", "/sprite/didian.png");
			nodeSprites[0].setLooping(true);
			nodeSprites[0].setAction(1);
			nodeSprites[1] = new Sprite(nodeSprites[0]);
			nodeSprites[1].setLooping(true);
			nodeSprites[1].setDelay(2);
			nodeSprites[1].setAction(0);
			nodeSprites[2] = new Sprite(nodeSprites[0]);
			nodeSprites[2].setLooping(true);
			nodeSprites[2].setAction(2);
			nodeSprites[2].setDelay(4);
			
			cursorSprite = new Sprite("/sprite/guangbiao.sprite", "/sprite/guangbiao.png");
			cursorSprite.setLooping(true);
			targetSprite = new Sprite("/sprite/mudidi.sprite", "/sprite/mudidi.png");
	        
			targetSprite.setLooping(true);

			Image.createImage("/touxiang/touxiang2.png");
			panelImage = Image.createImage("/menu/jiemian9.png");
		}catch(Exception e){}
	}
}
