package unnamed;

/**
 * Tab 4 of the in-game menu: entry 3 of GameState.imageEntries.
 */
public final class FourthTabPage extends TabPage {
    public FourthTabPage(MenuScreen menu) {
        super(menu, 3);
    }
}
