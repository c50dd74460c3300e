/*
 * Runs a five-tab menu: enter builds each tab page once, loads the frame and icon sheets and the
 * two animations, and cuts the sheets into per-row images when useSlicedImages is set. updateInput
 * either moves the tab highlight or, once a tab is opened, hands every key to that tab's page.
 * updateFrame steps the current page, and paint draws the tab bar, the panel frame and then that
 * page below it. Each page receives this screen in its constructor, and the public images and the
 * drawing helpers paintArrows, paintSelectionBar and drawScrollingText draw from the shared
 * sheets. drawScrollingText keeps its progress in the scroll fields, which a tab change resets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screen with five tabs; each tab is driven by its own page object.
 */
public final class MenuScreen implements Screen {
    /**
     * Tab whose page is stepped and painted; it is copied from selectedTab at the end of each
     * updateInput call made while no page is open.
     */
    private byte currentTab;
    private FirstTabPage firstPage;
    private SecondTabPage secondPage;
    private ThirdTabPage thirdPage;
    private FourthTabPage fourthPage;
    private MenuScreen2 fifthPage;
    /**
     * When true, enter cuts the sheets into frame arrays and drops the sheets, and drawing reads
     * the arrays; when false, drawing cuts regions from the whole sheets each time. The
     * constructor starts it false.
     */
    public boolean useSlicedImages;
    public Image tenRowSheet;
    public Image[] tenRowFrames;
    public Image nmSheet;
    public Image nm1Sheet;
    public Image[] nmCells;
    public Image nm2Sheet;
    public Image[] nm2Cells;
    public Image[] nm1Cells;
    public Image cornerSheet1;
    public Image cornerSheet2;
    public Image menuSheet1;
    public Image menuSheet2;
    public Image[] menuFrames1;
    public Image[] menuFrames2;
    public Image frameLine;
    public Image attributeSheet;
    public Image[] attributeFrames;
    public Image arrow1;
    public Image arrow2;
    public Image hpSpFrame1;
    public Image hpSpFrame2;
    public Image[] animFrames;
    public Animation coinAnim;
    public Animation attributeBoxAnim;
    private String coinAnimPath;
    private String coinImageDir;
    private String attributeBoxAnimPath;
    private String attributeBoxImageDir;
    /**
     * Set by a confirm key in updateInput; while true, keys go to the current page instead of the
     * tab bar.
     */
    public boolean pageActive;
    /**
     * Highlighted tab, 0 to 4, wrapping at both ends.
     */
    public byte selectedTab;
    private GameCanvas input = GameCanvas.getInstance();
    private GameState gameState = GameState.getInstance();
    public int tabBarY;
    public int tabBarX;
    /**
     * Scroll state for drawScrollingText: first shown line, tick counter, pixel offset within the
     * line and whether the text is moving. Changing tab zeroes the line and the offset.
     */
    public byte scrollLine = 0;
    public int scrollTicks = 0;
    public byte scrollOffset = 0;
    public boolean scrolling = false;

    public MenuScreen() {
        useSlicedImages = false;
        currentTab = 0;
    }

    public final void enter() {
        // Pages are built only when null, so they survive repeated enter calls until pause drops
        // them.
        if (firstPage == null) {
            firstPage = new FirstTabPage(this);
            firstPage.initialize();
        } if (secondPage == null) {
            secondPage = new SecondTabPage(this);
            secondPage.initialize();
        } if (thirdPage == null) {
            thirdPage = new ThirdTabPage(this);
            thirdPage.initialize();
        } if (fourthPage == null) {
            fourthPage = new FourthTabPage(this);
            fourthPage.initialize();
        } if (fifthPage == null) {
            fifthPage = new MenuScreen2(this);
            fifthPage.init();
        }
        // Sheets are reloaded on every enter; slicing after them replaces each cut sheet with its
        // frame array.
        loadSheets();
        loadAnimFrames();
        if (useSlicedImages) {
            sliceShuxing();
        }
        System.gc();
        // Animations are made fresh on each enter, matching pause, which releases them.
        coinAnim = new Animation("/sys/menuElements/coin.ani", "/sys/menuElements/");
        attributeBoxAnim = new Animation("/sys/menuElements/shuxingkuang.ani", "/sys/menuElements/");
        input.ready = true;
    }

    private void loadAnimFrames() {
        // One image per GameState.imageEntries entry, loaded from GameState.imageDir plus that
        // entry's fileName, so each index matches its entry.
        animFrames = new Image[GameState.imageEntries.length];
        for (int i = 0; i < GameState.imageEntries.length; i++) {
            animFrames[i] = ImageUtil.loadImage(new StringBuffer().append(GameState.imageDir).append(GameState.imageEntries[i].fileName).toString());
        }
    }

    private void loadSheets() {
        cornerSheet1 = ImageUtil.loadImage("/sys/menuElements/coner1.ps");
        cornerSheet2 = ImageUtil.loadImage("/sys/menuElements/coner2.ps");
        ImageUtil.loadImage("/sys/menuElements/coner3.ps");
        frameLine = ImageUtil.loadImage("/sys/menuElements/frameline.ps");
        nmSheet = ImageUtil.loadImage("/sys/menuElements/nm.ps");
        nm1Sheet = ImageUtil.loadImage("/sys/menuElements/nm1.ps");
        nm2Sheet = ImageUtil.loadImage("/sys/menuElements/nm2.ps");
        menuSheet1 = ImageUtil.loadImage("/sys/menuElements/menv1.ps");
        menuSheet2 = ImageUtil.loadImage("/sys/menuElements/menv2.ps");
        ImageUtil.loadImage("/sys/menuElements/menv3.ps");
        attributeSheet = ImageUtil.loadImage("/sys/menuElements/shuxing.ps");
        arrow1 = ImageUtil.loadImage("/sys/menuElements/jiantou1.ps");
        arrow2 = ImageUtil.loadImage("/sys/menuElements/jiantou2.ps");
        hpSpFrame1 = ImageUtil.loadImage("/sys/menuElements/hpspkuang1.ps");
        hpSpFrame2 = ImageUtil.loadImage("/sys/menuElements/hpspkuang2.ps");
        coinAnimPath = "/sys/menuElements/coin.ani";
        coinImageDir = "/sys/menuElements/";
        attributeBoxAnimPath = "/sys/menuElements/shuxingkuang.ani";
        attributeBoxImageDir = "/sys/menuElements/";
    }

    private void sliceShuxing() {
        // A missing sheet prints a message and returns, which also skips sliceIcons and
        // sliceSideSheets.
        if (attributeSheet == null) {
            System.out.println(new StringBuffer().append("图片").append(attributeSheet).append("为空").toString());
            return;
        }
        // The sheet holds five rows stacked vertically; a 30x100 sheet, for example, gives five
        // 30x20 frames at y 0, 20, 40, 60 and 80.
        byte w = (byte) attributeSheet.getWidth();
        byte h = (byte) (attributeSheet.getHeight() / 5);
        attributeFrames = new Image[5];
        for (int i = 0; i < attributeFrames.length; i++) {
            attributeFrames[i] = Image.createImage(attributeSheet, 0, i * h, w, h, 0);
        }
        // From here on, drawing must use attributeFrames.
        attributeSheet = null;
        sliceIcons();
        sliceSideSheets();
    }

    private void sliceSideSheets() {
        // Each missing sheet prints a message and returns, leaving the later sheets uncut.
        if (menuSheet1 == null) {
            System.out.println(new StringBuffer().append("图片").append(menuSheet1).append("为空").toString());
            return;
        }
        byte h = (byte) (menuSheet1.getHeight() / 5);
        byte w = (byte) menuSheet1.getWidth();
        menuFrames1 = new Image[5];
        for (int i = 0; i < menuFrames1.length; i++) {
            menuFrames1[i] = Image.createImage(menuSheet1, 0, i * h, w, h, 0);
        }
        menuSheet1 = null;
        if (menuSheet2 == null) {
            System.out.println(new StringBuffer().append("图片").append(menuSheet2).append("为空").toString());
            return;
        }
        byte h2 = (byte) (menuSheet2.getHeight() / 5);
        byte w2 = (byte) menuSheet2.getWidth();
        menuFrames2 = new Image[5];
        for (int i = 0; i < menuFrames2.length; i++) {
            menuFrames2[i] = Image.createImage(menuSheet2, 0, i * h2, w2, h2, 0);
        }
        menuSheet2 = null;
        if (tenRowSheet == null) {
            System.out.println(new StringBuffer().append("图片").append(tenRowSheet).append("为空").toString());
            return;
        }
        byte w3 = (byte) tenRowSheet.getWidth();
        // This sheet is cut into ten rows instead of five; a height of 100 gives ten 10-pixel
        // rows.
        byte h3 = (byte) (tenRowSheet.getHeight() / 10);
        tenRowFrames = new Image[10];
        for (int i = 0; i < tenRowFrames.length; i++) {
            tenRowFrames[i] = Image.createImage(tenRowSheet, 0, i * h3, w3, h3, 0);
        }
        tenRowSheet = null;
    }

    private void sliceIcons() {
        // Cells are cut only while the array is still null, so a later enter keeps the first
        // cells, and the sheet is dropped either way. nmCells are 6x6 cells at x 0, 6, up to 60;
        // the nm1 and nm2 cells are 8x6 at x 0, 8, up to 80.
        if (nmCells == null) {
            nmCells = new Image[11];
            for (int i = 0; i < 11; i++) {
                nmCells[i] = Image.createImage(nmSheet, 6 * i, 0, 6, 6, 0);
            }
        }
        nmSheet = null;
        if (nm1Cells == null) {
            nm1Cells = new Image[11];
            for (int i = 0; i < 11; i++) {
                nm1Cells[i] = Image.createImage(nm1Sheet, 8 * i, 0, 8, 6, 0);
            }
        }
        nm1Sheet = null;
        if (this.nm2Cells == null) {
            this.nm2Cells = new Image[11];
            for (int i = 0; i < 11; i++) {
                this.nm2Cells[i] = Image.createImage(nm2Sheet, 8 * i, 0, 8, 6, 0);
            }
        }
        nm2Sheet = null;
    }

    /**
     * Drops the pages and animations, so enter must run again before updateInput, updateFrame or paint.
     */
    public final void pause() {
        firstPage = null;
        secondPage = null;
        thirdPage = null;
        fourthPage = null;
        fifthPage = null;
        // The null checks let pause run twice or before enter.
        if (attributeBoxAnim != null) {
            attributeBoxAnim.release();
            attributeBoxAnim = null;
        }
        if (coinAnim != null) {
            coinAnim.release();
            coinAnim = null;
        }
    }

    public final void updateInput() {
        // While a tab is open, input goes to that tab's page
        if (pageActive) {
            switch (currentTab) {
                case 0:
                    firstPage.update();
                    break;
                case 1:
                    secondPage.update();
                    break;
                case 2:
                    thirdPage.update();
                    break;
                case 3:
                    fourthPage.update();
                    break;
                case 4:
                    fifthPage.handleInput();
                    break;
            }
            // Returning here leaves the tab highlight and currentTab unchanged while a page owns
            // input.
            return;
        }
        // Key 262144 asks GameState to switch to state 4.
        if (input.isPressed(262144)) {
            GameState.getInstance().setState((byte) 4);
        }
        if (input.isPressed(16384)) {
            // Moving tabs restarts any scrolling text from its first line; key 16384 steps left
            // and wraps from 0 to 4.
            scrollLine = 0;
            scrollOffset = 0;
            if (selectedTab > 0) {
                selectedTab--;
            } else {
                selectedTab = 4;
            }
        }
        // Either of these keys steps right, wrapping from 4 back to 0.
        if (input.isPressed(32768) || input.isPressed(128)) {
            scrollLine = 0;
            scrollOffset = 0;
            if (selectedTab < 4) {
                selectedTab++;
            } else {
                selectedTab = 0;
            }
        }
        // Any of these five keys opens the highlighted tab.
        if (input.isPressed(8192) || input.isPressed(65536) || input.isPressed(32) || input.isPressed(256) || input.isPressed(131072)) {
            pageActive = true;
        }
        // Because the copy comes last, a tab opened in this call is the one just moved to.
        currentTab = selectedTab;
        GameCanvas.flushFrame();
    }

    public final void updateFrame() {
        // The bar animation advances every frame, and the current page is stepped even while it is
        // not open.
        updateBarAnim();
        switch (currentTab) {
            case 0:
                firstPage.step();
                break;
            case 1:
                secondPage.step();
                break;
            case 2:
                thirdPage.step();
                break;
            case 3:
                fourthPage.step();
                break;
            case 4:
                fifthPage.animate();
                break;
        }
    }

    public final void paint(Graphics g) {
        // Tabs are 34x20 frames spaced 35 pixels apart from (1,1); the highlight is a 36x22
        // rounded rectangle one pixel outside, so tab 2 gets its highlight at x 70.
        tabBarX = 1;
        tabBarY = 1;
        g.setColor(0xffff);
        g.fillRoundRect(tabBarX + selectedTab * 35 - 1, tabBarY - 1, 36, 22, 8, 8);
        for (int i = 0; i < 5; i++) {
            GameState.drawFrame(g, cornerSheet1, cornerSheet1, frameLine, true, tabBarX + i * 35, tabBarY, 34, 20, 1, 1, 1, 411487, 34443);
            if (this.useSlicedImages) {
                // Icons are top-centred (anchor 17), 17 pixels in and 3 down; unsliced mode takes
                // row i of menuSheet2, each row a fifth of the sheet's height.
                ImageUtil.drawImage(g, menuFrames2[i], tabBarX + i * 35 + 17, tabBarY + 3, 17);
            } else {
                int w = menuSheet2.getWidth();
                int h = menuSheet2.getHeight() / 5;
                ImageUtil.drawRegion(g, menuSheet2, 0, i * h, w, h, 0, tabBarX + i * 35 + 17, tabBarY + 3, 17);
            }
        }
        // The content panel starts just under the bar, at y 22 with height 186 on the 208-pixel
        // screen. Tabs 0 and 2 get content from y 24, the others from y 32.
        int panelY = tabBarY + 20 + 1;
        int panelHeight = 208 - panelY;
        GameState.drawFrame(g, cornerSheet2, cornerSheet1, frameLine, false, 0, panelY, 176, panelHeight, 1, 2, 8,
                411487, 34443);
        // The page follows currentTab while the highlight follows selectedTab; updateInput copies
        // selectedTab into currentTab whenever no page is open.
        switch (currentTab) {
            case 0:
                firstPage.paint(g, panelY + 2);
                break;
            case 1:
                secondPage.paint(g, panelY + 10);
                break;
            case 2:
                thirdPage.paint(g, panelY + 2);
                break;
            case 3:
                fourthPage.paint(g, panelY + 10);
                break;
            case 4:
                fifthPage.paint(g, panelY + 10);
                break;
        }
    }

    public final int cursorFrame() {
        // While a page is open, this returns 3 on even ticks and 0 on odd ones, giving a blinking
        // frame index; otherwise it returns 0.
        if (pageActive) {
            if (GameCanvas.getInstance().tick % 2 == 0) {
                return 3;
            }
            return 0;
        }
        return 0;
    }

    public final void paintArrows(Graphics g, boolean showLeft, boolean showRight) {
        int w;
        int h;
        // Arrow size comes from row 0 of the side sheet, either the sliced frame or a fifth of the
        // sheet height; the right arrow is placed at 164 - w so that it ends at x 164.
        if (this.useSlicedImages) {
            w = menuFrames1[0].getWidth();
            h = menuFrames1[0].getHeight();
        } else {
            w = menuSheet1.getWidth();
            h = menuSheet1.getHeight() / 5;
        }
        // Layout.flipped swaps which of rows 2 and 3 is drawn on the left. Arrows are
        // bottom-anchored (36 is BOTTOM|LEFT) at y 206, at x 12 and 164 - w.
        if (Layout.flipped) {
            if (showLeft) {
                if (this.useSlicedImages) {
                    ImageUtil.drawImage(g, menuFrames1[3], 12, 206, 36);
                } else {
                    ImageUtil.drawRegion(g, menuSheet1, 0, 3 * h, w, h, 0, 12, 206, 36);
                }
            } if (showRight) {
                if (this.useSlicedImages) {
                    ImageUtil.drawImage(g, menuFrames1[2], 164 - w, 206, 36);
                } else {
                    ImageUtil.drawRegion(g, menuSheet1, 0, 2 * h, w, h, 0, 164 - w, 206, 36);
                }
            }
        } else {
            if (showLeft) {
                if (this.useSlicedImages) {
                    ImageUtil.drawImage(g, menuFrames1[2], 12, 206, 36);
                } else {
                    ImageUtil.drawRegion(g, menuSheet1, 0, 2 * h, w, h, 0, 12, 206, 36);
                }
            } if (showRight) {
                if (this.useSlicedImages) {
                    ImageUtil.drawImage(g, menuFrames1[3], 164 - w, 206, 36);
                } else {
                    ImageUtil.drawRegion(g, menuSheet1, 0, 3 * h, w, h, 0, 164 - w, 206, 36);
                }
            }
        }
    }

    public final void paintSelectionBar(Graphics g, Selection s, int x, int y, int dx, int anchor) {
        if (this.useSlicedImages) {
            // Five attribute strips are laid out dx apart, starting at x.
            for (int i = 0; i < 5; i++) {
                ImageUtil.drawImage(g, attributeFrames[i], x + i * dx, y, anchor);
            }
        } else {
            byte w = (byte) attributeSheet.getWidth();
            byte h = (byte) (attributeSheet.getHeight() / 5);
            for (int i = 0; i < 5; i++) {
                ImageUtil.drawRegion(g, attributeSheet, 0, i * h, w, h, 0, x + i * dx, y, anchor);
            }
            // selectedSlot -1 means no box; otherwise slot n puts the box over strip n - 1, offset
            // by half the sheet width. For example, slot 2 with dx 30 and width 20 lands at x +
            // 40.
            if (s.selectedSlot != -1) {
                attributeBoxAnim.draw(g, 0, x + (s.selectedSlot - 1) * dx + (attributeSheet.getWidth() >> 1), y, false);
            }
        }
    }

    // Draws the lines clipped to the box; when they don't all fit, they scroll up
    // one pixel every third tick after the delay has passed.
    public final void drawScrollingText(Graphics g, String[] text, int x, int y, int w, int delay, int limit, int color) {
        // The clip shows exactly limit lines, and text that fits within limit lines never scrolls.
        g.setClip(x, y, w, limit * ImageUtil.lineHeight);
        if (limit < text.length) {
            this.scrollTicks++;
            if (!this.scrolling) {
                // First wait: the counter must reach delay before any movement starts.
                if (this.scrollTicks >= delay) {
                    this.scrolling = true;
                }
            } else {
                // The text moves one pixel every third tick, so with a lineHeight of 12 a line
                // takes about 36 ticks to scroll off.
                if (this.scrollTicks % 3 == 0) {
                    this.scrollOffset++;
                }
                // After a full line, the text pauses for delay again; after the last line it wraps
                // to the first.
                if (this.scrollOffset >= ImageUtil.lineHeight) {
                    this.scrolling = false;
                    this.scrollLine++;
                    this.scrollOffset = 0;
                    this.scrollTicks = 0;
                    if (this.scrollLine == text.length) {
                        this.scrollLine = 0;
                    }
                }
            }
        }
        g.setColor(color);
        // Lines are drawn top-left (anchor 20) from scrollLine, shifted up by scrollOffset; the
        // clip hides any that fall outside the box.
        for (int i = this.scrollLine; i < text.length; i++) {
            g.drawString(text[i], x, y + ImageUtil.lineHeight * (i - this.scrollLine) - this.scrollOffset, 20);
        }
        // Colour and clip are reset to white and the full 176x208 screen for the next caller.
        g.setColor(0xffffff);
        g.setClip(0, 0, 176, 208);
    }

    public final void updateAnims() {
        int tick = GameCanvas.getInstance().tick;
        // Once the coin animation's action 0 finishes, it restarts at frame 1 only on ticks
        // divisible by 50, and until then it advances on every call. The attribute box does the
        // same every 20 ticks.
        if (coinAnim.isActionDone(0)) {
            if (tick % 50 == 0) {
                coinAnim.setFrame(0, 1);
            }
        } else {
            coinAnim.nextFrame(0);
        }
        if (attributeBoxAnim.isActionDone(0)) {
            if (tick % 20 == 0) {
                attributeBoxAnim.setFrame(0, 1);
            }
        } else {
            attributeBoxAnim.nextFrame(0);
        }
    }

    private void updateBarAnim() {
        int tick = GameCanvas.getInstance().tick;
        // While the action runs, the box advances on every call; after it finishes, nextFrame is
        // still called, but only on even ticks.
        if (attributeBoxAnim.isActionDone(0)) {
            if (tick % 2 == 0) {
                attributeBoxAnim.nextFrame(0);
            }
        } else {
            attributeBoxAnim.nextFrame(0);
        }
    }

}
