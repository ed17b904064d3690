/*
 * Exit confirmation screen: render draws a scrolling background and a prompt with yes/no labels in
 * the bottom corners, and onKey either quits the MIDlet or switches back to screen 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;

public final class ExitDialog implements Screen {
	private Image background;
	private int[] slideOffsets = new int[10];

	public ExitDialog() {
		try {
			this.background = Image.createImage("/menu/beijing.png");
		} catch (Exception e) {
		}
	}

	public final void onKey(int keyCode) {
		switch (keyCode) {
			// Key code -6 confirms; the music is stopped before notifyDestroyed ends the app.
			case -6 : {
				GameController.instance.musicPlayer.stop();
				GameController.instance.midlet.notifyDestroyed();
				return;
			}
			case -7: {
				GameController.instance.switchScreen(3);
				return;
			}
		}
	}

	public final void onShow() {
	}

	public final void update() {
	}

	public final void onPointerPressed(int x, int y) {
	}

	public final void onPointerReleased() {
	}

	public final void render(Graphics g) {
		g.setColor(43, 30, 49);
		g.fillRect(0, 0, 176, 208);
		for (int i = 0; i < this.slideOffsets.length; i++) {
			// Ten 36-px rows starting at y -36 cover the 208-px screen. Each offset drops 1 per
			// frame and wraps at -36, so the rows scroll down seamlessly.
			g.drawImage(this.background, 88, (i - 1) * 36 - this.slideOffsets[i], 17);
			if (this.slideOffsets[i] > -36) {
				this.slideOffsets[i] -= 1;
			} else {
				this.slideOffsets[i] = 0;
			}
		}
		g.setColor(16777215);
		// Anchor 17 centres the prompt horizontally at x 88, with its top at y 97.
		g.drawString("是否退出游戏", 88, 97, 17);
		// Anchor 36 is bottom-left and 40 is bottom-right, pinning the labels to the corners of
		// the 176x208 screen.
		g.drawString("是", 0, 208, 36);
		g.drawString("否", 176, 208, 40);
	}

	public final void onHide() {
	}
}
