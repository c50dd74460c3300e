package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The opening shown before the first new game: the story section of /sys/about.txt, a page of
 * lines at a time. The left soft key turns the page and past the last one sets finished; the
 * right soft key sets exitRequested.
 */
public final class PlayScreen {
    public boolean keysEnabled;
    public boolean finished;
    public boolean exitRequested;
    private String[] lines;
    private int linesPerPage;
    private int firstLine;

    public final void start(int linesPerPage) {
        this.lines = ImageUtil.wrapText(ImageUtil.extractSection(ImageUtil.readText("/sys/about.txt"), "story:", "storyEnd"), "\r\n", 160);
        this.linesPerPage = linesPerPage;
        this.firstLine = 0;
        this.keysEnabled = true;
    }

    public final void handleKey(int key) {
        if (key == 131072) {
            this.firstLine += this.linesPerPage;
            if (this.firstLine >= this.lines.length) {
                this.finished = true;
            }
        } else if (key == 262144) {
            this.exitRequested = true;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(16777215);
        for (int i = this.firstLine; i < this.lines.length && i < this.firstLine + this.linesPerPage; i++) {
            g.drawString(this.lines[i], 8, 40 + (i - this.firstLine) * (ImageUtil.lineHeight + 4), 20);
        }
        g.setColor(65535);
        g.drawString("\u7ee7\u7eed", 2, 206, 36);
        g.drawString("\u8fd4\u56de", 174, 206, 40);
    }
}
