package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. GameCanvas calls enter when it becomes current and pause when it is
 * left; while current, updateInput, updateFrame and paint run once a frame.
 */
public interface Screen {
    void enter();

    void pause();

    void updateInput();

    void updateFrame();

    void paint(Graphics g);
}
