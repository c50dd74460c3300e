package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TitleTest {
    @BeforeClass
    public static void answerTheMusicQuestion() {
        Phone.start();
        MainMenuScreen title = (MainMenuScreen) Phone.screen();
        Phone.waitUntil(() -> Phone.state(title) == 1);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(GameState.getInstance().musicOn);
        assertEquals("/music/piantou.mid", Phone.get(GameCanvas.getInstance(), "musicFile"));
        assertEquals(2, Phone.state(title));
        Phone.waitUntil(() -> Phone.state(title) == 3);
    }

    @Test
    public void titleAnimationPlaysThroughOnce() {
        MainMenuScreen title = (MainMenuScreen) Phone.screen();
        Animation animation = (Animation) Phone.get(title, "animation");
        assertEquals(animation.getFrameCount(0) - 1, animation.getFrame(0));
    }
}
