package unnamed;

/**
 * Tab 3 of the in-game menu: entry 2 of GameState.imageEntries.
 */
public final class ThirdTabPage extends TabPage {
    public ThirdTabPage(MenuScreen menu) {
        super(menu, 2);
    }
}
