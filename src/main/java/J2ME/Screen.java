/*
 * Contract MainCanvas drives each frame: key and pointer input, a per-frame update, drawing, and a
 * hide notice.
 */
package J2ME;

import javax.microedition.lcdui.Graphics;

public interface Screen {
    public abstract void onKey(int keyCode);

    public abstract void onPointerPressed(int x, int y);

    public abstract void onPointerReleased();

    public abstract void update();

    public abstract void render(Graphics g);

    public abstract void onHide();
}
