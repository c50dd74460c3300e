package unnamed;

/**
 * Tab 2 of the in-game menu: entry 1 of GameState.imageEntries.
 */
public final class SecondTabPage extends TabPage {
    public SecondTabPage(MenuScreen menu) {
        super(menu, 1);
    }
}
