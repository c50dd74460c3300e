package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A picture page of the in-game menu. Page i shows GameState.imageEntries[i]: its picture, the
 * five attribute cells with the box on its cell, and its text scrolling in a box. The right soft
 * key closes the page.
 */
public class TabPage {
    private final MenuScreen menu;
    private final int index;
    private String[] lines;

    TabPage(MenuScreen menu, int index) {
        this.menu = menu;
        this.index = index;
    }

    public final void initialize() {
        this.lines = ImageUtil.wrapText(GameState.imageEntries[this.index].text, "\r\n", 150);
    }

    public final void update() {
        if (GameCanvas.getInstance().isPressed(262144)) {
            this.menu.pageActive = false;
        }
        GameCanvas.flushFrame();
    }

    public final void step() {
        this.menu.updateAnims();
    }

    public final void paint(Graphics g, int y) {
        ImageUtil.drawImage(g, this.menu.animFrames[this.index], 88, y, 17);
        this.menu.paintSelectionBar(g, GameState.imageEntries[this.index], 16, y + 66, 30, 20);
        this.menu.drawScrollingText(g, this.lines, 13, y + 100, 150, 20, 4, 16777215);
        if (Layout.flipped) {
            this.menu.paintArrows(g, true, false);
        } else {
            this.menu.paintArrows(g, false, true);
        }
    }
}
