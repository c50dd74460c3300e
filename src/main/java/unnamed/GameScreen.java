package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game field. It shows the player's name and level; the left soft key opens the in-game menu
 * (recordPage) and the right soft key shows the save panel, which then takes the keys until it is
 * hidden.
 */
public final class GameScreen implements Screen {
    public MenuScreen recordPage = new MenuScreen();
    private SaveSlotPanel slotPanel;
    private GameState state = GameState.getInstance();
    private GameCanvas engine = GameCanvas.getInstance();

    public final void enter() {
        this.engine.mode = 1;
        PlayerProfile.getInstance().sessionActive = true;
    }

    public final void pause() {
        this.engine.mode = 0;
    }

    public final void updateInput() {
        if (this.state.slotPanelVisible) {
            this.slotPanel.update();
            return;
        }
        if (this.engine.isPressed(131072)) {
            this.state.switching = true;
            this.engine.pendingScreen = this.recordPage;
        } else if (this.engine.isPressed(262144)) {
            this.slotPanel = new SaveSlotPanel();
            this.state.slotPanelVisible = true;
        }
        GameCanvas.flushFrame();
    }

    public final void updateFrame() {
        if (this.state.slotPanelVisible) {
            this.slotPanel.tickWait();
        }
    }

    public final void paint(Graphics g) {
        GameCanvas.drawBackground(g, 0);
        PlayerProfile player = PlayerProfile.getInstance();
        g.setColor(16777215);
        g.drawString(new StringBuffer().append(player.name).append(" \u7b49\u7ea7 ").append(player.level).toString(), 88, 90, 17);
        if (this.state.slotPanelVisible) {
            this.slotPanel.paint(g);
        } else {
            g.setColor(65535);
            g.drawString("\u83dc\u5355", 2, 206, 36);
            g.drawString("\u5b58\u6863", 174, 206, 40);
        }
    }
}
