package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Plays the actions of a .ani file. The frames are shared through ResourceCache, so every
 * Animation of one file uses one CachedResource; each keeps its own current frame per action.
 */
public final class Animation {
    private String path;
    private CachedResource frames;
    private int[] current;

    public Animation(String path, String dir) {
        this.path = path;
        this.frames = ResourceCache.acquire(path, dir);
        this.current = new int[this.frames.images.length];
    }

    public final void release() {
        ResourceCache.release(this.path);
    }

    public final int getFrame(int action) {
        return this.current[action];
    }

    public final int getFrameCount(int action) {
        return this.frames.images[action].length;
    }

    public final void setFrame(int action, int frame) {
        this.current[action] = frame;
    }

    /**
     * Moves one frame on, holding at the last.
     */
    public final void nextFrame(int action) {
        if (this.current[action] < getFrameCount(action) - 1) {
            this.current[action]++;
        }
    }

    public final boolean isActionDone(int action) {
        return this.current[action] >= getFrameCount(action) - 1;
    }

    /**
     * Draws the current frame of action at x, y, mirrored left to right when asked, then moves
     * one frame on, so an animation that is drawn every frame plays through once.
     */
    public final void draw(Graphics g, int action, int x, int y, boolean mirror) {
        int frame = this.current[action];
        Image image = this.frames.images[action][frame];
        if (image != null) {
            int dx = this.frames.offsetX[action][frame];
            int dy = this.frames.offsetY[action][frame];
            if (mirror) {
                ImageUtil.drawRegion(g, image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x - dx - image.getWidth(), y + dy, 20);
            } else {
                ImageUtil.drawImage(g, image, x + dx, y + dy, 20);
            }
        }
        nextFrame(action);
    }
}
