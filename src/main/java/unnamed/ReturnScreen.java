package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Queued when the save panel is left outside the game field: on its first frame it goes back to
 * the field.
 */
public final class ReturnScreen implements Screen {
    public final void enter() {
    }

    public final void pause() {
    }

    public final void updateInput() {
    }

    public final void updateFrame() {
        GameState.getInstance().slotPanelVisible = false;
        GameState.getInstance().setState((byte) 4);
    }

    public final void paint(Graphics g) {
        GameCanvas.drawBackground(g, 0);
    }
}
