/*
 * Tests Sprite animation by loading sprite and image resource pairs after the harness starts.
 * Action 1 takes three steps to reach its last frame, sets finished there even when looping, and
 * wraps to 0 on the next step. Choosing the current action again keeps its frame. A copy's action
 * change leaves the source on action 1.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import J2ME.GameHarness;

public class SpriteTest {
    @Test
    public void animationsStepEndLoopAndKeepTheirOwnStateInACopy() throws Exception {
        GameHarness.start();
        Sprite s = new Sprite("/sprite/didian.sprite", "/sprite/didian.png");
        assertEquals(3, s.getActionCount());
        s.setLooping(true);
        s.setAction(1);
        s.nextFrame();
        s.nextFrame();
        assertEquals(2, s.getFrame());
        s.setAction(1);
        assertEquals("the current animation is not restarted", 2, s.getFrame());
        s.nextFrame();
        assertTrue("finished at the last step even when looping", s.finished);
        s.nextFrame();
        assertEquals(0, s.getFrame());
        s.setTransform(2);
        Sprite copy = new Sprite(s);
        copy.setAction(2);
        assertEquals(1, s.getAction());
        assertEquals(0, copy.getFrame());
        assertFalse(copy.finished);
    }

    @Test
    public void heroHasEveryAnimationItsCallersSelect() throws Exception {
        GameHarness.start();
        Sprite hero = new Sprite("/sprite/zhujiao.sprite", "/sprite/zhujiao.png");
        assertTrue(hero.getActionCount() >= 27);
        hero.setAction(24);
        // Action 24 must have more than 48 steps.
        assertTrue("the thrust tables reach step 48", hero.getFrameCount() > 48);
    }
}
