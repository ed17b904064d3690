/*
 * Shows a paged help screen. The constructor loads twelve page images, and onKey flips pages in a
 * loop, toggles a hint box or closes. render draws the background, the player and a sliding title,
 * and once the panel has slid in it adds the page frame, counter, bobbing arrows and matching
 * text. Closing slides the panel out, and when Config.slideDone is set it switches to the screen
 * chosen by nextScreen and reopens itself for next time. helpTexts and helpPages hold twelve
 * entries each and share pageIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import J2ME.Screen;

public final class HelpScreen implements Screen {
	private Image[] helpPages;
	private String[] helpTexts = new String[]{"通过使用2，4，6，8键进行上左右下的对应操作，左软键为确认，右软键为返回。", 
			"在执行任务中，4与6键为左右移动，2键为跳跃，5键为攻击，连续按5键为连续攻击。1和3键为使用对应道具，7，*，9键为使用对应技能。",
			"在游戏中可以通过特殊素材进行稀有道具与武器改造的合成，而合成可在总部的艾米丽处进行。合成稀有道具与武器改造时需要有相关的素材才可以完成。",
			"角色升级需要指定的经验数量，获得经验可领取任务，在完成任务的过程中，击倒对手获得。经验值为满后角色自动进行升级。",
			"在快捷菜单中选择背包，选择武器进行装备，装备后按0键可使用武器，但需要有对应的子弹数。武器没有子弹后将会自动进行补充。",
			"在快捷菜单中选择技能装备，可将技能同时装备在7，*，9，三个快捷栏中对应使用。使用技能会消耗一定的技能值。技能值不足时，将无法释放。",
			"在游戏中，角色可以通过战斗获得经验进行角色升级，而每个技能需要有对应的角色等级才可以进行学习。到达指定等级后，可在总部中珍妮处购买技能书进行技能学习。",
			"在游戏中按右软件打开快捷菜单，在快捷菜单中选择背包，找到一个想要装备的道具并且按下确认键，此时可将道具装载到两个道具快捷栏中任意一个位置，按1和3键可对应使用，有些非使用道具不可装备。",
			"游戏中，玩家使用背包需要注意每个物品所占的空间量，当物品在背包中出现了红色格子，将不能放进背包，全绿格子状态才可以放进背包。",
			"仓库空间无限制。可以放无限个物品。放入到仓库时，将会将此物品全部放入。但取出物品时，将会进行物品的数量调整。按0键可以切换背包与仓库哦！",
			"在游戏中可以通过完成任务获得更多的稀有道具与提升自己的能力。而任务的领取与交付是在总部中的奥卡希尔处进行。领取了支线任务后，不可领取剧情任务。支线任务每次可选择一个进行。",
			"在游戏中剧情任务是推动游戏剧情发展的一个关键要素，领取剧情任务后将不可再领取支线任务。领取剧情任务可在总部中的杰拉德处获得。剧情任务不可选择，固定发放一个剧情任务。"};
	/**
	 * When false, render slides the panel out and then leaves the screen.
	 */
	private boolean open = true; // 帮助对话框开闭状态
	private int pageIndex; // 当前翻到的页
	/**
	 * Moves from 60 to 0 in steps of 10 while open, so sliding in takes six frames; page content
	 * is drawn only at 0.
	 */
	private byte slideOffset = 60; // 帮助对话框的滑动距离
	/**
	 * 0 pushes the arrows outward up to 4 px, 1 pulls them back to 0.
	 */
	private byte arrowDirection; // 箭头移动方向
	private byte arrowOffset; // 箭头移动偏移量
	private Image leftArrow;
	private Image rightArrow;
	private Image titleImage; // 标题图片


	/**
	 * Needs GameController.instance and its player to exist; sets the player to frame 1 before the
	 * images load.
	 */
	public HelpScreen () {
		GameController.instance.gameLogic.player.sprite.setFrame(1);
		loadImages();
	}

	public final void onKey(int keyCode) {
		switch (keyCode) {
		// The back key first dismisses an open hint and only then closes the screen.
		case -7:
			if (GameController.instance.gameLogic.hintShown) {
				GameController.instance.gameLogic.hintShown = false;
			} else {
				this.open = false;
			}
			break;
		// Confirm keys and key 5 (code 53) toggle the hint.
		case -6:
		case -5:
		case 53:
			GameController.instance.gameLogic.hintShown = !GameController.instance.gameLogic.hintShown;
			break;
		// Next-page keys are ignored while the hint is up; the last page wraps to the first.
		case 54:
		case 56:
		case -4:
		case -2:
			if (!GameController.instance.gameLogic.hintShown) {
				if (pageIndex < helpPages.length - 1) // 若不是最后一页，则翻到下一页，否则回到第一页。
				{
					pageIndex += 1;
				} else {
					pageIndex = 0;
				}
			}
			break;
		// Previous-page keys are ignored the same way; page 0 wraps to the last.
		case 50:
		case 52:
		case -3:
		case -1:
			if (!GameController.instance.gameLogic.hintShown) {
				if (this.pageIndex > 0) // 若不是第一页，则翻到前一页，
				// 否则跳到最大页数
				{
					this.pageIndex -= 1;
				} else {
					this.pageIndex = helpPages.length - 1;
				}
			}
		}
	}

	public final void update() {
		GameController.instance.gameLogic.player.sprite.nextFrame();
	}

	public final void render(Graphics g) {
		g.setFont(FontCache.font);
		// 绘制背景
		GameController.instance.gameLogic.drawBackground(g);
		// 绘制人物
		GameController.instance.gameLogic.player.sprite.setPosition(88, 208 - 4 * GameController.instance.gameLogic.player.tileSize + 30);
		GameController.instance.gameLogic.player.setAction(3);
		GameController.instance.gameLogic.player.sprite.paint(g);
		// 绘制帮助图片
		g.drawImage(GameController.instance.gameLogic.buttonImages[10], 88, 25 - this.slideOffset, 17);
		g.drawImage(this.titleImage, 88, 32 - this.slideOffset, 17);
		// 绘制对话框
		if (this.slideOffset == 0) {
			g.setColor(2892596);
	
			g.fillRect(38, 148, 100, 23);
			g.setColor(15263214);
	
			g.fillRect(39, 149, 98, 21);
			g.setColor(2892596);
	
			g.fillRect(41, 151, 94, 17);
	
			g.fillRect(43, 149, 2, 21);
			g.fillRect(131, 149, 2, 21);
			
			g.setColor(8946318);
	
			g.fillRect(45, 168, 86, 2);		
			// 绘制对话框中帮助图片
			g.drawImage(this.helpPages[this.pageIndex], 88, 153, 17);	
			// 绘制页数
			Config.drawNumber(g, 92, 52, this.helpPages.length);
			// The current page number ends at x 85, icon 10 starts there, and the total starts at
			// x 92.
			Config.drawNumberRightAligned(g, 85, 52, this.pageIndex + 1);
	
			g.drawImage(Config.iconImages[10], 85, 52, 20);		
			// 绘制箭头
			g.drawImage(this.leftArrow, 40 - this.arrowOffset, 150, 24);
			g.drawImage(this.rightArrow, 136 + this.arrowOffset, 150, 20);
	
			// The arrow offset bobs from 0 to 4 and back, 1 px per frame.
			if (this.arrowDirection == 0) {
				if (this.arrowOffset < 4) {
					this.arrowOffset += 1;
				} else
					this.arrowDirection = 1;
			} else if (this.arrowDirection == 1) {
				if (this.arrowOffset > 0) {
					this.arrowOffset -= 1;
				} else {
					this.arrowDirection = 0;
				}
	
			}
	
		}
	
		GameController.instance.gameLogic.drawPanel(g, this.open, 8, 3, -1);
	
		if (this.open) {
			if (this.slideOffset > 0) {
				this.slideOffset -= 10;
			}
		} else if (this.slideOffset < 60) {
			this.slideOffset += 10;
		}
	
		// Once closed and slideDone is set, nextScreen 1 goes to screen 7, other positive values
		// go to 9, and 0 or less goes to 3. nextScreen is then cleared and open restored, so the
		// next visit starts open.
		if (Config.slideDone && !open) {
			if (GameController.instance.nextScreen > 0) {
				if (GameController.instance.nextScreen == 1)
					GameController.instance.switchScreen(7);
				else
					GameController.instance.switchScreen(9);
			} else {
				GameController.instance.switchScreen(3);
			}
	
			GameController.instance.nextScreen = 0;
			this.open = true;
		}
	
		if (this.slideOffset == 0) {
			// The text box appears only when fully slid in, using the same index as the page
			// image.
			GameController.instance.gameLogic.message = this.helpTexts[this.pageIndex];
		GameController.instance.gameLogic.drawTextBox(g);
		}
	
	}

	public final void onPointerPressed(int x, int y) {
	}

	public final void onPointerReleased() {
	}

	public final void onHide() {

	}

	/**
	 * 加载图片
	 */
	private void loadImages() {
		try {
			// Page images are loaded by index 0 to 11 from /menu, matching the twelve help texts.
			helpPages = new Image[12];
	
			for (int i = 0; i < helpPages.length; i++) {
	
				helpPages[i] = Image.createImage("/menu/bangzhu" + i + ".png");
			}
	
			leftArrow = Image.createImage("/app/daohang4.png");
			rightArrow = Image.createImage("/app/daohang6.png");
	
			titleImage = Image.createImage("/menu/wenzi3.png");
		} catch (Exception e) {
		}
	}
}
