package unnamed;

/**
 * Tab 1 of the in-game menu: entry 0 of GameState.imageEntries.
 */
public final class FirstTabPage extends TabPage {
    public FirstTabPage(MenuScreen menu) {
        super(menu, 0);
    }
}
