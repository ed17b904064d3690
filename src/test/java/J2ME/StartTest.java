/*
 * Checks that the launched MIDlet leaves a built controller whose canvas is on the display, and
 * that screen 0 runs the logos on into the splash screen.
 */
package J2ME;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.GameController;
import unnamed.LogoScreen;
import unnamed.SplashScreen;

public class StartTest {
    @Test
    public void midletBuildsTheControllerAndShowsTheLogosThenTheSoundPrompt() throws Exception {
        GameController game = GameHarness.reset();
        assertNotNull(game);
        assertNotNull(game.gameLogic);
        assertSame(game.canvas, game.midlet.m_display.getCurrent());
        // Screen 0 is opened by hand, since reset leaves the main menu showing.
        game.switchScreen(0);
        assertTrue(GameHarness.screen() instanceof LogoScreen);
        assertNotNull(GameHarness.waitFor(SplashScreen.class, 8000));
    }
}
