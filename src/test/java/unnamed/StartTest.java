/*
 * Method names carry letter prefixes, so NAME_ASCENDING runs them in order, each picking up the
 * title where the previous one stopped. State 0 is only seen on a fresh start: where another class
 * has already started the program in the same JVM, Phone.start returns the running one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The program's first start, in order: the load bar, the music question, the title, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @Test
    public void a_titleLoadsThenAsksAboutMusic() {
        Phone.start();
        Screen title = Phone.screen();
        assertTrue(title instanceof MainMenuScreen);
        assertEquals(0, Phone.state(title));
        Phone.waitUntil(() -> Phone.state(title) == 1);
        // Three more frames show that the music question waits for a key rather than moving on.
        Phone.frames(3);
        assertEquals(1, Phone.state(title));
    }

    @Test
    public void b_rightSoftKeyLeavesMusicOffAndSelectSkipsTheAnimation() {
        MainMenuScreen title = (MainMenuScreen) Phone.screen();
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(GameState.getInstance().musicOn);
        assertEquals(null, Phone.get(GameCanvas.getInstance(), "musicFile"));
        assertEquals(2, Phone.state(title));
        Phone.press(Phone.SELECT);
        assertEquals(3, Phone.state(title));
        // animTimer below 6 shows that select cut the title animation short.
        assertTrue(((Number) Phone.get(title, "animTimer")).intValue() < 6);
    }

    @Test
    public void c_exitEndsTheProgram() {
        MainMenuScreen title = (MainMenuScreen) Phone.screen();
        // Left from entry 0 wraps to the last entry, 6, which exits.
        Phone.press(Phone.LEFT);
        assertEquals(6, Phone.get(title, "menuIndex"));
        // keyPressed alone: once the program ends the loop stops, and press's frame wait would
        // time out.
        GameCanvas.getInstance().keyPressed(Phone.SELECT);
        Phone.assertEnded();
    }
}
