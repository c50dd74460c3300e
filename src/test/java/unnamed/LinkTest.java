/*
 * Selects the title menu's entry at index 3 and checks that the emulator reports a request to open
 * a link, after which the program ends. The message listener is added before the phone starts, so
 * no message is missed.
 */
package unnamed;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class LinkTest {
    @Test
    public void linkEntryAsksThePhoneToOpenTheLinkThenEnds() {
        Vector<String> messages = new Vector<>();
        Message.addListener((level, title, text, error) -> messages.add(text));
        Phone.start();
        MainMenuScreen title = (MainMenuScreen) Phone.screen();
        Phone.waitUntil(() -> Phone.state(title) == 1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.SELECT);
        Phone.menuEntry(title, 3);
        GameCanvas.getInstance().keyPressed(Phone.SELECT);
        Phone.waitUntil(() -> messages.contains("MIDlet requests that the device handle the following URL: http://localhost/"));
        Phone.assertEnded();
    }
}
