/*
 * Walks the title's menu and each screen it opens, after the music question has been answered with
 * music on. Each test starts from Phone.title, which sets GameState to 2 and waits for a new
 * MainMenuScreen, so every test begins on a fresh menu in state 3. Title states seen here: 1 the
 * music question, 2 the title animation, 3 the menu, 5 loading, 6 music, 7 help and 8 about.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
        // The animation's frame must never step back and must end on the last frame, at which
        // point the title moves to state 3; the loop polls without sleeping so that it catches the
        // frames.
        Animation animation = (Animation) Phone.get(title, "animation");
        int last = animation.getFrameCount(0) - 1;
        int seen = -1;
        while (Phone.state(title) == 2) {
            int frame = animation.getFrame(0);
            assertTrue(frame >= seen && frame <= last);
            seen = frame;
        }
        assertEquals(last, seen);
        assertEquals(3, Phone.state(title));
    }

    @Test
    public void menuWrapsAtBothEndsAndTheTitleIsNotLoadedTwice() {
        MainMenuScreen title = Phone.title();
        assertEquals(3, Phone.state(title));
        // With the link entry present the menu holds all seven entries in order.
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6}, title.menuOrder);
        Phone.press(Phone.LEFT);
        assertEquals(6, Phone.get(title, "menuIndex"));
        Phone.press(Phone.RIGHT);
        assertEquals(0, Phone.get(title, "menuIndex"));
        // The digit keys act like arrows: '6' moves right and '4' moves left.
        Phone.press('6');
        assertEquals(1, Phone.get(title, "menuIndex"));
        Phone.press('4');
        assertEquals(0, Phone.get(title, "menuIndex"));
    }

    @Test
    public void entriesLeadToTheirScreensWithAndWithoutTheLinkEntry() throws Exception {
        MainMenuScreen title = Phone.title();
        // Entries 2, 4 and 5 open states 6, 7 and 8, and right soft goes back to 3 from each.
        assertOpens(title, 2, 6);
        assertOpens(title, 4, 7);
        assertOpens(title, 5, 8);
        // without an addMenu value the link entry is gone and the later entries move up one
        Phone.set(title, "hasAddMenu", Boolean.FALSE);
        // setMenuOrder is private and is called by reflection after hasAddMenu is cleared, so the
        // order is rebuilt with six entries.
        Method setMenuOrder = MainMenuScreen.class.getDeclaredMethod("setMenuOrder", int.class);
        setMenuOrder.setAccessible(true);
        setMenuOrder.invoke(title, 1);
        assertEquals(6, title.menuOrder.length);
        // The index was left on 5, now the last entry, so right wraps to 0 and left comes back to
        // 5.
        Phone.press(Phone.RIGHT);
        assertEquals(0, Phone.get(title, "menuIndex"));
        Phone.press(Phone.LEFT);
        assertEquals(5, Phone.get(title, "menuIndex"));
        assertOpens(title, 3, 7);
        assertOpens(title, 4, 8);
    }

    /**
     * Moves to the entry, opens it, checks the state, then backs out so the next call starts from
     * state 3.
     */
    private static void assertOpens(MainMenuScreen title, int index, int state) {
        Phone.menuEntry(title, index);
        Phone.press(Phone.SELECT);
        assertEquals(state, Phone.state(title));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.state(title));
    }

    @Test
    public void startShowsTheOpeningOnceThenANewGame() {
        MainMenuScreen title = Phone.title();
        // First start: playing turns on and the play screen takes keys, and right soft backs out
        // to the menu before the opening ends.
        Phone.press(Phone.SELECT);
        assertTrue(GameState.getInstance().playing);
        assertTrue(title.playScreen.keysEnabled);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(GameState.getInstance().playing);
        assertEquals(3, Phone.state(title));

        Phone.press(Phone.SELECT);
        PlayScreen opening = title.playScreen;
        String[] lines = (String[]) Phone.get(opening, "lines");
        assertTrue(lines.length > 5);
        // The opening has more than five lines, and one left soft press moves its first line to 5
        // without finishing.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(5, Phone.get(opening, "firstLine"));
        assertFalse(opening.finished);
        while (!opening.finished) {
            Phone.press(Phone.LEFT_SOFT);
        }
        Phone.waitUntil(() -> Phone.screen() instanceof GameScreen);
        // Once the opening finishes, playFinished is set and the field becomes the active screen
        // with a new session at level 1.
        assertTrue(GameState.getInstance().playFinished);
        assertSame(GameState.getInstance().activeScreen, Phone.screen());
        assertTrue(PlayerProfile.getInstance().sessionActive);
        assertEquals(1, PlayerProfile.getInstance().level);

        title = Phone.title();
        // With the opening already seen, start goes straight to the field and no play screen is
        // made.
        Phone.press(Phone.SELECT);
        Phone.waitUntil(() -> Phone.screen() instanceof GameScreen);
        assertNull(title.playScreen);
    }

    @Test
    public void loadShowsTheSlotsAndLoadsAUsedOne() {
        MainMenuScreen title = Phone.title();
        // Slot 0 is saved with a known name and level, then the profile singleton is nulled so
        // only the load can bring them back.
        PlayerProfile.getInstance().name = "阿青";
        PlayerProfile.getInstance().level = 7;
        GameState.getInstance().saveSlot(0);
        PlayerProfile.instance = null;
        Phone.menuEntry(title, 1);
        Phone.press(Phone.SELECT);
        assertEquals(5, Phone.state(title));
        GameState state = GameState.getInstance();
        assertTrue(state.showDetails);
        // Slot 0 is used and slot 1 empty. The slot's year equals the current calendar year.
        assertArrayEquals(new byte[] {1, 0}, state.slotUsed);
        assertEquals("阿青", state.slotNames[0]);
        assertEquals(7, state.slotLevels[0]);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), state.slotYears[0]);

        Phone.press(Phone.DOWN);
        assertEquals((byte) 1, title.slotCursor);
        // Select on the empty slot shows a message, puts the cursor back on slot 0 and stays on
        // the load screen.
        Phone.press(Phone.SELECT);
        assertEquals("没有存档", title.messageText);
        assertEquals((byte) 0, title.slotCursor);
        assertEquals(5, Phone.state(title));

        // Select on slot 0 loads it, and the field shows with the saved name and level.
        Phone.press(Phone.SELECT);
        Phone.waitUntil(() -> Phone.screen() instanceof GameScreen);
        assertEquals("阿青", PlayerProfile.getInstance().name);
        assertEquals(7, PlayerProfile.getInstance().level);
    }

    @Test
    public void musicScreenTurnsTheMusicOffAndOn() {
        MainMenuScreen title = Phone.title();
        Phone.menuEntry(title, 2);
        Phone.press(Phone.SELECT);
        // Down and select turn the music off and the canvas drops its file. Up and select turn it
        // back on with the title tune, while the screen stays in state 6.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertFalse(GameState.getInstance().musicOn);
        assertNull(Phone.get(GameCanvas.getInstance(), "musicFile"));
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        assertTrue(GameState.getInstance().musicOn);
        assertEquals("/music/piantou.mid", Phone.get(GameCanvas.getInstance(), "musicFile"));
        assertEquals(6, Phone.state(title));
    }

    @Test
    public void helpOpensATopicAndScrollsIt() {
        MainMenuScreen title = Phone.title();
        Phone.menuEntry(title, 4);
        Phone.press(Phone.SELECT);
        // Up from topic 0 wraps to 2 and down wraps back to 0. subState is the topic index plus
        // one, so topic 1 shows the second help page.
        Phone.press(Phone.UP);
        assertEquals((byte) 2, Phone.get(title, "topicIndex"));
        Phone.press(Phone.DOWN);
        assertEquals((byte) 0, Phone.get(title, "topicIndex"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals((byte) 2, Phone.get(title, "subState"));
        assertSame(Phone.get(title, "helpPageTwo"), Phone.get(title, "displayLines"));
        // Down scrolls by 4 and up stops at 0. Right soft returns to the topic list, subState 0,
        // then to the menu.
        Phone.press(Phone.DOWN);
        assertEquals(-4, title.scrollY);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(0, title.scrollY);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals((byte) 0, Phone.get(title, "subState"));
        assertEquals(7, Phone.state(title));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.state(title));
    }

    @Test
    public void aboutScrollsWithUpAndDown() {
        MainMenuScreen title = Phone.title();
        Phone.menuEntry(title, 5);
        Phone.press(Phone.SELECT);
        assertEquals(8, Phone.state(title));
        assertTrue(((String[]) Phone.get(title, "aboutLines")).length > 14);
        // Each down moves aboutScrollY by 4, and up stops at 0.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals((short) -8, Phone.get(title, "aboutScrollY"));
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals((short) 0, Phone.get(title, "aboutScrollY"));
        // top is 20 plus one font height plus 9: no text may be painted above it.
        int top = 20 + ImageUtil.font.getHeight() + 9;
        assertTextOnlyBetween(title, top);
        // the text stops once its last line stands in full above 208
        short y;
        // Down is pressed until a press leaves aboutScrollY unchanged, which is where the
        // scrolling stops.
        do {
            y = (Short) Phone.get(title, "aboutScrollY");
            Phone.press(Phone.DOWN);
        } while (y != (Short) Phone.get(title, "aboutScrollY"));
        // The text ends at top plus one font height per line plus the negative scroll. Since each
        // step is 4, a stop at the first point where the end is no lower than 208 lands in 205 to
        // 208.
        int bottom = top + ImageUtil.font.getHeight() * ((String[]) Phone.get(title, "aboutLines")).length + (Short) Phone.get(title, "aboutScrollY");
        assertTrue(bottom <= 208 && bottom > 204);
        assertTextOnlyBetween(title, top);
    }

    /** Paints the about page wider than the screen: its text stays within x 0..176 and y top..208. */
    private static void assertTextOnlyBetween(MainMenuScreen title, int top) {
        // At 200 by 220 the image is larger than the 176 by 208 screen, so text painted off the
        // screen would show in the margin.
        Image screen = Image.createImage(200, 220);
        Graphics g = screen.getGraphics();
        // The background is black, so any pixel whose RGB is not 0 after paint was drawn by the
        // page.
        g.setColor(0);
        g.fillRect(0, 0, 200, 220);
        title.paint(g);
        int[] pixels = new int[200 * 220];
        screen.getRGB(pixels, 0, 200, 0, 0, 200, 220);
        boolean drawn = false;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) != 0) {
                assertTrue("text at " + i % 200 + ", " + i / 200, i % 200 < 176 && i / 200 >= top && i / 200 < 208);
                drawn = true;
            }
        }
        // At least one pixel must be drawn, or the bounds check would pass on an empty page.
        assertTrue(drawn);
    }
}
