package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void titleLoadsThenAsksAboutMusic() {
        Phone.start();
        Screen title = Phone.screen();
        assertTrue(title instanceof MainMenuScreen);
        Phone.waitUntil(() -> Phone.state(title) == 1);
        Phone.frames(3);
        assertEquals(1, Phone.state(title));
    }
}
