package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameState;

/**
 * The MIDlet: shows the game canvas and starts the title screen.
 */
public final class Main extends MIDlet {
    private static Main instance;
    private GameCanvas canvas;

    public Main() {
        instance = this;
    }

    public static Main getInstance() {
        return instance;
    }

    /**
     * The canvas is made once; a later call after a pause only shows it again.
     */
    protected void startApp() {
        if (canvas == null) {
            canvas = GameCanvas.getInstance();
            Display.getDisplay(this).setCurrent(canvas);
            GameState.getInstance().setState((byte) 2);
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
