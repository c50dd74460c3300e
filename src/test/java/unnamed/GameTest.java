/*
 * Drives the running game by key presses: the field, the in-game menu and its tabs, the system
 * tab's save, load, music, help and leave rows, and the save-slot panel. The class starts the
 * program once and plays through to the field. Each test then calls field, which sets state 4
 * through GameState whenever another screen is showing, so no test depends on where the last one
 * stopped. The helpers build on each other: menu opens a tab, systemTab opens the fifth page and
 * systemRow picks a row on it. GameState flags and the profile are shared, so tests that change
 * flags put them back in finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
    @BeforeClass
    public static void startANewGame() {
        Phone.start();
        MainMenuScreen title = (MainMenuScreen) Phone.screen();
        // State 1 is the music question. Right soft answers it, the first select skips the title
        // animation, and the second starts the game from menu entry 0.
        Phone.waitUntil(() -> Phone.state(title) == 1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        // Each left soft press pages the opening's text until the play screen reports it has
        // finished; the field screen follows.
        while (!title.playScreen.finished) {
            Phone.press(Phone.LEFT_SOFT);
        }
        Phone.waitUntil(() -> Phone.screen() instanceof GameScreen);
    }

    private static GameScreen field() {
        // State 4 is set only when another screen shows. One frame is then waited so the field has
        // ticked at least once before keys arrive.
        if (!(Phone.screen() instanceof GameScreen)) {
            GameState.getInstance().setState((byte) 4);
            Phone.waitUntil(() -> Phone.screen() instanceof GameScreen);
        }
        Phone.frames(1);
        return (GameScreen) Phone.screen();
    }

    /** Opens the in-game menu on its tab bar: a page left open is closed first. */
    private static MenuScreen menu(int tab) {
        field();
        // Left soft on the field opens the menu. A page an earlier test left open is closed with
        // right soft, then right walks the wrapping tab bar to the wanted tab.
        Phone.press(Phone.LEFT_SOFT);
        MenuScreen menu = (MenuScreen) Phone.screen();
        while (menu.pageActive) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        while (menu.selectedTab != tab) {
            Phone.press(Phone.RIGHT);
        }
        return menu;
    }

    /** Opens the in-game menu's system tab. */
    private static MenuScreen2 systemTab() {
        MenuScreen menu = menu(4);
        Phone.press(Phone.SELECT);
        assertTrue(menu.pageActive);
        // The system tab's page is the MenuScreen2 kept in the menu's private fifthPage field,
        // read here by reflection.
        return (MenuScreen2) Phone.get(menu, "fifthPage");
    }

    private static MenuScreen2 systemRow(int row) {
        MenuScreen2 page = systemTab();
        // This assumes the page opens with its cursor on the first row; select then runs the row
        // reached.
        for (int i = 0; i < row; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
        return page;
    }

    private static int mode(MenuScreen2 page) {
        // mode names the action the chosen row runs; the flag test shows which rows give which
        // modes.
        return ((Number) Phone.get(page, "mode")).intValue();
    }

    @Test
    public void fieldShowsThePlayerAndOpensTheMenuAndThePanel() {
        GameScreen field = field();
        // The canvas is in mode 1 while the field shows and in mode 0 once the menu opens.
        assertEquals(1, GameCanvas.getInstance().mode);
        assertTrue(PlayerProfile.getInstance().sessionActive);
        assertSame(field.recordPage, menu(0));
        assertEquals(0, GameCanvas.getInstance().mode);
        // The first right soft press returns to the field, the second opens the slot panel and the
        // third hides it again.
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(field, Phone.screen());
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(GameState.getInstance().slotPanelVisible);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(GameState.getInstance().slotPanelVisible);
        assertSame(field, Phone.screen());
    }

    @Test
    public void menuTabsWrapAndOpenTheirPages() {
        MenuScreen menu = menu(0);
        // The tabs wrap: left from tab 0 lands on 4, and right from 4 goes back to 0.
        Phone.press(Phone.LEFT);
        assertEquals((byte) 4, menu.selectedTab);
        Phone.press(Phone.RIGHT);
        assertEquals((byte) 0, menu.selectedTab);
        Phone.press(Phone.RIGHT);
        // Down on tab 1 opens its page.
        Phone.press(Phone.DOWN);
        assertTrue(menu.pageActive);
        // an open page keeps the tab: left and right go to the page, not the bar
        Phone.press(Phone.RIGHT);
        assertEquals((byte) 1, menu.selectedTab);
        // Right soft closes the page but stays in the menu.
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(menu.pageActive);
        assertSame(menu, Phone.screen());
    }

    @Test
    public void picturePagesShowTheirEntryAndScrollItsText() {
        // Four entries, one per picture tab. Entry i carries slot i + 1, and the lines its page
        // splits must join back into the entry's text.
        Selection[] entries = GameState.imageEntries;
        assertEquals(4, entries.length);
        MenuScreen menu = menu(0);
        String[] pages = {"firstPage", "secondPage", "thirdPage", "fourthPage"};
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, entries[i].selectedSlot);
            assertTrue(menu.animFrames[i] != null);
            Phone.press(Phone.SELECT);
            TabPage page = (TabPage) Phone.get(menu, pages[i]);
            String[] lines = (String[]) Phone.get(page, "lines");
            assertEquals(entries[i].text, String.join("", lines));
            assertTrue(lines.length > 4);
            // With more than four lines the page scrolls by itself, so scrollLine or scrollOffset
            // moves without any key.
            Phone.waitUntil(() -> menu.scrollLine > 0 || menu.scrollOffset > 0);
            Phone.press(Phone.RIGHT_SOFT);
            assertFalse(menu.pageActive);
            // Right steps to the next tab for the next round of the loop.
            Phone.press(Phone.RIGHT);
        }
    }

    @Test
    public void slicedMenuPaintsItsPagesArrows() {
        MenuScreen menu = field().recordPage;
        // With sliced images on, menuSheet1 stays null and a direct paint with a page open must
        // still run through.
        menu.useSlicedImages = true;
        try {
            assertSame(menu, menu(0));
            Phone.press(Phone.SELECT);
            assertTrue(menu.pageActive);
            assertNull(menu.menuSheet1);
            menu.paint(Image.createImage(176, 208).getGraphics());
        } finally {
            // Back to the field with the usual images, whatever the outcome, so later tests see
            // the normal menu.
            field();
            menu.useSlicedImages = false;
        }
    }

    @Test
    public void systemTabRowsFollowTheSaveAndArchiveFlags() {
        GameState state = GameState.getInstance();
        boolean[][] flags = {{true, true}, {false, true}, {true, false}, {false, false}};
        // Each flag adds a row. With both set, the rows run modes 0 to 3; without hasSave, mode 0
        // is gone; without hasArchive, mode 2 is gone. So for {false, true}, row 0 runs mode 1.
        int[][] modes = {{0, 1, 2, 3}, {1, 2, 3}, {0, 1, 3}, {1, 3}};
        try {
            for (int f = 0; f < flags.length; f++) {
                state.hasSave = flags[f][0];
                state.hasArchive = flags[f][1];
                for (int row = 0; row < modes[f].length; row++) {
                    MenuScreen2 page = systemRow(row);
                    assertTrue(page.inSubMenu);
                    assertEquals(modes[f][row], mode(page));
                }
                // down stops at the last row, which leaves the game
                systemRow(modes[f].length + 2);
                // Leaving returns to the title, and the next round's systemRow comes back through
                // field's state 4.
                Phone.waitUntil(() -> Phone.screen() instanceof MainMenuScreen);
            }
        } finally {
            // Both flags go back to true so later tests find every row.
            state.hasSave = true;
            state.hasArchive = true;
        }
    }

    @Test
    public void systemTabSavesTheGameIntoASlot() throws Exception {
        field();
        // The name and level set here are what the slot must store and what the slot arrays show
        // afterwards.
        PlayerProfile.getInstance().name = "阿紫";
        PlayerProfile.getInstance().level = 3;
        MenuScreen2 page = systemRow(0);
        assertEquals(0, mode(page));
        // There are two slots: two downs stop at index 1 and two ups stop at 0.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals((byte) 1, Phone.get(page, "archiveIndex"));
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals((byte) 0, Phone.get(page, "archiveIndex"));
        Phone.press(Phone.SELECT);
        // The save has started by the time the press returns, and the loop clears the flag once it
        // ends.
        assertTrue(page.saveInProgress);
        Phone.waitUntil(() -> !page.saveInProgress);
        Phone.frames(1); // the slots are reread later in the frame that clears the flag
        GameState state = GameState.getInstance();
        assertEquals(1, state.slotUsed[0]);
        assertEquals("阿紫", state.slotNames[0]);
        assertEquals(3, state.slotLevels[0]);
        // The store for slot 0 holds a single record after the save.
        RecordStore store = RecordStore.openRecordStore("slot0", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void systemTabLoadsAUsedSlotAndNotAnEmptyOne() throws Exception {
        field();
        PlayerProfile.getInstance().name = "阿紫";
        PlayerProfile.getInstance().level = 9;
        // Slot 0 is saved directly. Opening slot1 with create set and then deleting it leaves no
        // store for slot 1, whether or not one existed before.
        GameState.getInstance().saveSlot(0);
        RecordStore.openRecordStore("slot1", true).closeRecordStore();
        RecordStore.deleteRecordStore("slot1");
        // A different name and level show whether the load below really brings back the saved
        // ones.
        PlayerProfile.getInstance().name = "别人";
        PlayerProfile.getInstance().level = 1;

        MenuScreen2 page = systemRow(1);
        assertEquals(1, mode(page));
        // Select on slot 1, which is empty, leaves the sub-menu instead of loading.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertFalse(page.inSubMenu);
        // The keys that follow end in a load of slot 0, after which the field shows with the saved
        // profile again.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        Phone.waitUntil(() -> Phone.screen() instanceof GameScreen);
        assertEquals("阿紫", PlayerProfile.getInstance().name);
        assertEquals(9, PlayerProfile.getInstance().level);
    }

    @Test
    public void systemTabMusicIsFollowedAtOnce() {
        // Music starts off. The first select turns it on and the canvas plays the title tune's
        // file; down and select turn it off and the canvas drops its file.
        GameState.getInstance().musicOn = false;
        systemRow(2);
        Phone.press(Phone.SELECT);
        assertTrue(GameState.getInstance().musicOn);
        assertEquals("/music/piantou.mid", Phone.get(GameCanvas.getInstance(), "musicFile"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertFalse(GameState.getInstance().musicOn);
        assertNull(Phone.get(GameCanvas.getInstance(), "musicFile"));
    }

    @Test
    public void systemTabHelpOpensATopicAndScrollsIt() {
        MenuScreen2 page = systemRow(3);
        assertEquals(3, mode(page));
        // Up from topic 0 wraps to 2, and down wraps back to 0. subCursor is the topic index plus
        // one, with 0 meaning the topic list.
        Phone.press(Phone.UP);
        assertEquals((byte) 2, Phone.get(page, "scrollIndex"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals((byte) 1, Phone.get(page, "subCursor"));
        assertSame(Phone.get(page, "help1Lines"), Phone.get(page, "visibleLines"));
        // Down scrolls the text by 4, and up stops at 0, so the second up changes nothing.
        Phone.press(Phone.DOWN);
        assertEquals(-4, page.textOffset);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(0, page.textOffset);
        // Right soft backs out one level at a time: first to the topic list, then out of the
        // sub-menu.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals((byte) 0, Phone.get(page, "subCursor"));
        assertTrue(page.inSubMenu);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(page.inSubMenu);
    }

    @Test
    public void systemTabLeaveEndsTheSession() {
        // The old profile is kept to show that leaving replaces the singleton.
        PlayerProfile player = PlayerProfile.getInstance();
        systemRow(4);
        Phone.waitUntil(() -> Phone.screen() instanceof MainMenuScreen);
        // State 3 is the title's menu. Leaving ends the session, clears the active screen and
        // makes getInstance hand out a new profile.
        assertEquals(3, Phone.state(Phone.screen()));
        assertFalse(player.sessionActive);
        assertNull(GameState.getInstance().activeScreen);
        assertTrue(PlayerProfile.getInstance() != player);
    }

    @Test
    public void savePanelMovesBetweenSlotsAndSaves() {
        GameScreen field = field();
        // Right soft on the field opens the panel. With two slots, up from 0 wraps to 1, down
        // wraps back, and the next down puts the cursor on slot 1 for the save.
        Phone.press(Phone.RIGHT_SOFT);
        SaveSlotPanel panel = (SaveSlotPanel) Phone.get(field, "slotPanel");
        Phone.press(Phone.UP);
        assertEquals((byte) 1, panel.selectedIndex);
        Phone.press(Phone.DOWN);
        assertEquals((byte) 0, panel.selectedIndex);
        Phone.press(Phone.DOWN);
        PlayerProfile.getInstance().name = "小石";
        // The key goes straight to the canvas because press would wait three frames, and the save
        // could start and finish before saving is first checked.
        GameCanvas.getInstance().keyPressed(Phone.SELECT);
        GameCanvas.getInstance().keyReleased(Phone.SELECT);
        Phone.waitUntil(() -> panel.saving);
        Phone.waitUntil(() -> !panel.saving);
        Phone.frames(1); // the slots are reread later in the frame that clears the flag
        assertEquals("小石", GameState.getInstance().slotNames[1]);
        assertEquals(1, GameState.getInstance().slotUsed[1]);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(GameState.getInstance().slotPanelVisible);
        assertSame(field, Phone.screen());
    }

    @Test
    public void savePanelLeftOutsideTheFieldReturnsToIt() {
        GameScreen field = field();
        GameState state = GameState.getInstance();
        Phone.press(Phone.RIGHT_SOFT);
        // With resumeOnBack set, right soft hides the panel and brings back the field directly,
        // even though the canvas was put into mode 0.
        state.resumeOnBack = true;
        GameCanvas.getInstance().mode = 0;
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(state.slotPanelVisible);
        assertSame(field, Phone.screen());

        // Without resumeOnBack, closing from mode 0 passes through ReturnScreen before the field
        // returns with the canvas in mode 1.
        state.resumeOnBack = false;
        Phone.press(Phone.RIGHT_SOFT);
        GameCanvas.getInstance().mode = 0;
        // keyPressed with no frame wait, so the short-lived ReturnScreen can still be caught by
        // waitUntil.
        GameCanvas.getInstance().keyPressed(Phone.RIGHT_SOFT);
        Phone.waitUntil(() -> Phone.screen() instanceof ReturnScreen);
        Phone.waitUntil(() -> Phone.screen() == field);
        assertFalse(state.slotPanelVisible);
        assertEquals(1, GameCanvas.getInstance().mode);
    }
}
