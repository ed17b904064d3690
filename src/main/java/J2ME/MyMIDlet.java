package J2ME;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameController;

/**
 * The class the host starts. The first start builds the controller; a resume after pauseApp keeps it.
 */
public final class MyMIDlet extends MIDlet {
    public Display m_display;
    private GameController controller;

    protected void startApp() {
        m_display = Display.getDisplay(this);
        if (controller == null) {
            controller = new GameController(this);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
