package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The full screen canvas. One thread runs the game: it switches to pendingScreen when one is set,
 * then runs the current Screen's input and frame, moves tick on and paints. Keys are kept as bits
 * until flushFrame: digit n is 1 << n, '*' 1024, '#' 2048, up 4096, down 8192, left 16384,
 * right 32768, fire 65536, the left soft key 131072 and the right one 262144.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static GameCanvas instance;
    public boolean menuLoaded;
    public boolean inMenu;
    public boolean ready;
    /**
     * 1 while the game field runs.
     */
    public byte mode;
    public Screen pendingScreen;
    public int tick;
    private Screen screen;
    private boolean running = true;
    private int keys;
    private int released;
    private int frameKeys;
    private Player player;
    private String musicFile;

    private GameCanvas() {
        setFullScreenMode(true);
        new Thread(this).start();
    }

    public static GameCanvas getInstance() {
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    public void run() {
        while (this.running) {
            long start = System.currentTimeMillis();
            if (this.pendingScreen != null) {
                if (this.screen != null) {
                    this.screen.pause();
                }
                this.screen = this.pendingScreen;
                this.pendingScreen = null;
                this.screen.enter();
                GameState.getInstance().switching = false;
            }
            if (this.screen != null) {
                // A frame reads the keys held when it began; one let go is dropped once a frame
                // has seen it.
                int seen;
                synchronized (this) {
                    seen = this.frameKeys = this.keys;
                }
                this.screen.updateInput();
                this.screen.updateFrame();
                synchronized (this) {
                    this.keys &= ~(this.released & seen);
                    this.released &= ~seen;
                }
                this.tick++;
                followMusic();
                repaint();
                serviceRepaints();
            }
            long rest = 60 - (System.currentTimeMillis() - start);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Music plays while GameState.musicOn is set, and stops when it is cleared.
     */
    private void followMusic() {
        GameState state = GameState.getInstance();
        if (state.musicOn && this.musicFile == null && state.musicPath != null) {
            playMusic(state.musicPath, state.musicId);
        } else if (!state.musicOn && this.musicFile != null) {
            stopMusic();
        }
    }

    protected void paint(Graphics g) {
        if (this.screen != null) {
            g.setFont(ImageUtil.font);
            this.screen.paint(g);
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        this.keys |= keyBit(keyCode);
    }

    protected synchronized void keyReleased(int keyCode) {
        this.released |= keyBit(keyCode);
    }

    private int keyBit(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            return 1 << (keyCode - '0');
        }
        if (keyCode == '*') {
            return 1024;
        }
        if (keyCode == '#') {
            return 2048;
        }
        if (keyCode == -6) {
            return Layout.flipped ? 262144 : 131072;
        }
        if (keyCode == -7) {
            return Layout.flipped ? 131072 : 262144;
        }
        try {
            switch (getGameAction(keyCode)) {
                case UP:
                    return 4096;
                case DOWN:
                    return 8192;
                case LEFT:
                    return 16384;
                case RIGHT:
                    return 32768;
                case FIRE:
                    return 65536;
            }
        } catch (IllegalArgumentException e) {
        }
        return 0;
    }

    public final boolean isPressed(int key) {
        return (this.frameKeys & key) != 0;
    }

    /**
     * Forgets the keys of this frame, so one press is not read again on the next frame.
     */
    public static void flushFrame() {
        synchronized (instance) {
            instance.keys &= ~instance.frameKeys;
            instance.frameKeys = 0;
        }
    }

    /**
     * Plays a MIDI resource; loops is the player's loop count, -1 for ever.
     */
    public final void playMusic(String path, int loops) {
        stopMusic();
        this.musicFile = path;
        try {
            this.player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            this.player.setLoopCount(loops);
            this.player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stopMusic() {
        this.musicFile = null;
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }

    /**
     * Ends the program: the loop stops after this frame and the MIDlet is destroyed.
     */
    public final void quit() {
        this.running = false;
        stopMusic();
        main.Main.getInstance().notifyDestroyed();
    }

    public static void drawBackground(Graphics g, int colour) {
        g.setColor(colour);
        g.fillRect(0, 0, 176, 208);
    }
}
