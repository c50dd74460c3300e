/*
 * Draws and drives the system tab of the in-game menu, using the shared GameState singleton for
 * save slots, music and the session, and the parent menu for arrows and the page-active flag. The
 * constructor fixes the row count from GameState's archive and save flags. init must run before
 * paint, because paint needs the images it loads. Each frame, handleInput changes cursors and
 * mode, and animate copies the chosen help text into visibleLines. paint then draws from that
 * state and writes back visibleCount and textBaseY, which the next handleInput uses as its bounds.
 * All menu artwork is eight equal strips stacked in one image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game menu's system tab and its four sub-pages. While inSubMenu is true, mode picks the
 * sub-page: 0 and 1 are save-slot lists, 2 is the music toggle and 3 is the help pages.
 * handleInput changes state, animate applies timed and derived changes, and paint draws.
 */
public final class MenuScreen2 {
    /**
     * Parent menu that supplies pageActive, cornerSheet1, frameLine, cursorFrame and paintArrows.
     */
    public MenuScreen menu;
    private byte mode;
    public boolean inSubMenu;
    /**
     * Number of top-level rows, 3 to 5, fixed in the constructor.
     */
    private byte itemCount;
    /**
     * Top-level row under the highlight, kept in 0..itemCount-1 without wrapping.
     */
    private byte cursor = 0;
    /**
     * Selected slot in mode 0; archiveCursor below plays the same role in mode 1.
     */
    private byte archiveIndex;
    private byte archiveCursor;
    /**
     * Written by paint (5 on the top level, 2 on a slot page). handleInput uses it as the slot
     * bound, so the bound comes from the last paint.
     */
    private byte visibleCount = 0;
    /**
     * Copied from menu.useSlicedImages. When true, the strips are cut into images once in
     * buildFrames; otherwise each paint cuts them from background with drawRegion.
     */
    private boolean hasFrames;
    /**
     * Row on the music page: 0 turns music on and 1 turns it off.
     */
    private byte soundCursor;
    /**
     * Help state: 0 shows the topic list, and 1 to 5 show help1Lines to help5Lines.
     */
    private byte subCursor;
    /**
     * Wrapped lines of the five help sections, filled once by loadResources.
     */
    private String[] help1Lines;
    private String[] help2Lines;
    private String[] help3Lines;
    private String[] help4Lines;
    private String[] help5Lines;
    /**
     * Lines of the help page being read. animate sets it from subCursor, and it stays null until
     * then; paint checks for null.
     */
    private String[] visibleLines;
    /**
     * Help topic list. scrollIndex is the chosen entry (0..topicCount-1), rowCursor is its
     * on-screen row (0..rowsPerPage-1), and scrollOffset is the first entry shown.
     */
    private byte scrollIndex = 0;
    private byte topicCount = 3;
    private byte rowsPerPage = 3;
    private byte scrollOffset;
    private byte rowCursor;
    /**
     * Vertical pixel shift of the help text. It starts at 0 and only moves in steps of 4 at or
     * below 0, so scrolling reveals later lines.
     */
    public int textOffset;
    /**
     * One image holding eight equal strips stacked vertically, each a row label or page title.
     */
    private Image background;
    private Image[] frames;
    private Image selectorImage;
    private Image arrowImage;
    public boolean saveInProgress;
    /**
     * Key state from the GameCanvas singleton, read only through isPressed with bit values.
     */
    private GameCanvas keys = GameCanvas.getInstance();
    /**
     * Help wrap width in glyph widths. With a 12-pixel glyph and the default 8, lines wrap at 96
     * pixels.
     */
    public int textScale = 8;
    public int animTick;
    /**
     * Set by paintHelpPage and read by handleInput to decide whether the help text may scroll
     * further.
     */
    private int textBaseY;

    /**
     * itemCount is 3 plus one row for hasArchive and one for hasSave. For example, an archive
     * without a save gives 4.
     */
    public MenuScreen2(MenuScreen menu) {
        this.menu = menu;
        this.hasFrames = menu.useSlicedImages;
        // cursor's initializer has already run, so this sets mode to 0.
        this.mode = this.cursor;
        if (GameState.getInstance().hasArchive) {
            if (GameState.getInstance().hasSave) {
                this.itemCount = 5;
            } else {
                this.itemCount = 4;
            }
        } else if (GameState.getInstance().hasSave) {
            this.itemCount = 4;
        } else {
            this.itemCount = 3;
        }
    }

    /**
     * Must run before the first paint. Frames are cut only when the sliced-image option is on.
     */
    public final void init() {
        this.loadResources();
        if (this.hasFrames) {
            this.buildFrames();
        }
    }

    /**
     * Cuts background into eight strips of height/8. For example, a 120x240 image gives eight
     * 120x30 images. The byte casts keep the values correct only while the width and strip height
     * are at most 127.
     */
    private void buildFrames() {
        if (this.background == null) {
            // With no background the strips stay null and only a message is printed.
            System.out.println(new StringBuffer().append("图片").append(this.background).append("为空").toString());
        } else {
            byte frameW = (byte) this.background.getWidth();
            byte frameH = (byte) (this.background.getHeight() / 8);
            this.frames = new Image[8];

            for (int i = 0; i < this.frames.length; ++i) {
                // MIDP copies the region at y = i * frameH with transform 0, meaning no rotation
                // or mirroring.
                this.frames[i] = Image.createImage(this.background, 0, i * frameH, frameW, frameH, 0);
            }

        }
    }

    /**
     * Reads about.txt once and cuts five sections between matching start and end markers. Each
     * section is wrapped at "\r\n" breaks and at a pixel width, then the three menu images are
     * loaded.
     */
    private void loadResources() {
        String about = ImageUtil.readText("/sys/about.txt");
        String help1 = ImageUtil.extractSection(about, "help1:", "help1End");
        String help2 = ImageUtil.extractSection(about, "help2:", "help2End");
        String help3 = ImageUtil.extractSection(about, "help3:", "help3End");
        String help4 = ImageUtil.extractSection(about, "help4:", "help4End");
        String help5 = ImageUtil.extractSection(about, "help5:", "help5End");

        // Width is the width of one CJK glyph times textScale, so textScale must already be set.
        // Its field initializer runs before the constructor, so it is.
        this.help1Lines = ImageUtil.wrapText(help1, "\r\n", ImageUtil.font.stringWidth("哈") * this.textScale);
        this.help2Lines = ImageUtil.wrapText(help2, "\r\n", ImageUtil.font.stringWidth("哈") * this.textScale);
        this.help3Lines = ImageUtil.wrapText(help3, "\r\n", ImageUtil.font.stringWidth("哈") * this.textScale);
        this.help4Lines = ImageUtil.wrapText(help4, "\r\n", ImageUtil.font.stringWidth("哈") * this.textScale);
        this.help5Lines = ImageUtil.wrapText(help5, "\r\n", ImageUtil.font.stringWidth("哈") * this.textScale);

        this.background = ImageUtil.loadImage("/sys/menuElements/menv3.ps");
        this.selectorImage = ImageUtil.loadImage("/sys/menuElements/u5.ps");
        this.arrowImage = ImageUtil.loadImage("/sys/menuElements/jiantou2.ps");
    }

    /**
     * Top level: the 4096/4 pair decrements cursor, the 8192/256 pair increments it, and 131072,
     * 65536 or 32 act on the row. Inside a sub-page, mode picks the handler.
     */
    public final void handleInput() {
        if (!this.inSubMenu) {
            // This key clears menu.pageActive, which hides the row highlight drawn in paint.
            if (this.keys.isPressed(262144)) {
                this.menu.pageActive = false;
            } else if (!this.keys.isPressed(131072) && !this.keys.isPressed(65536) && !this.keys.isPressed(32)) {
                if (this.keys.isPressed(4096) || this.keys.isPressed(4)) {
                    if (this.cursor > 0) {
                        --this.cursor;
                    }
                } else if ((this.keys.isPressed(8192) || this.keys.isPressed(256)) && this.cursor < this.itemCount - 1) {
                    ++this.cursor;
                }
            } else {
                // Row actions follow the same flag layout as the strips drawn in paint. For
                // example, with a save but no archive, rows 0-3 open modes 0, 1 and 3 and then
                // leave. Every path into mode 0 or 1 calls readSaveSlots first.
                this.inSubMenu = true;
                if (this.cursor == 0) {
                    GameState.getInstance().readSaveSlots();
                    if (GameState.getInstance().hasSave) {
                        this.mode = 0;
                    } else {
                        this.mode = 1;
                    }
                } else if (this.cursor == 1) {
                    if (GameState.getInstance().hasArchive) {
                        if (GameState.getInstance().hasSave) {
                            GameState.getInstance().readSaveSlots();
                            this.mode = 1;
                        } else {
                            this.mode = 2;
                        }
                    } else if (GameState.getInstance().hasSave) {
                        GameState.getInstance().readSaveSlots();
                        this.mode = 1;
                    } else {
                        this.mode = 3;
                    }
                } else if (this.cursor == 2) {
                    if (GameState.getInstance().hasArchive) {
                        if (GameState.getInstance().hasSave) {
                            this.mode = 2;
                        } else {
                            this.mode = 3;
                        }
                    } else if (GameState.getInstance().hasSave) {
                        this.mode = 3;
                    } else {
                        // The last row of each layout ends the session: it clears sessionActive,
                        // clears GameState's session, drops activeScreen, then calls setState(2).
                        // For example, with neither flag set and itemCount 3, row 2 does this.
                        PlayerProfile.getInstance().sessionActive = false;
                        GameState.getInstance().clearSession();
                        GameState.getInstance().activeScreen = null;
                        GameState.getInstance().setState((byte) 2);
                    }
                } else if (this.cursor == 3) {
                    if (GameState.getInstance().hasArchive) {
                        if (GameState.getInstance().hasSave) {
                            this.mode = 3;
                        } else {
                            PlayerProfile.getInstance().sessionActive = false;
                            GameState.getInstance().clearSession();
                            GameState.getInstance().activeScreen = null;
                            GameState.getInstance().setState((byte) 2);
                        }
                    } else {
                        PlayerProfile.getInstance().sessionActive = false;
                        GameState.getInstance().clearSession();
                        GameState.getInstance().activeScreen = null;
                        GameState.getInstance().setState((byte) 2);
                    }
                } else if (this.cursor == 4) {
                    PlayerProfile.getInstance().sessionActive = false;
                    GameState.getInstance().clearSession();
                    GameState.getInstance().activeScreen = null;
                    GameState.getInstance().setState((byte) 2);
                }
            }

            // The top level flushes the frame after every input call, handled or not.
            GameCanvas.flushFrame();
        } else {
            switch (this.mode) {
                case 0:
                    // Leaving a slot page resets the top-level cursor and both slot cursors, so
                    // the menu reopens on row 0.
                    if (this.keys.isPressed(262144)) {
                        this.inSubMenu = false;
                        this.cursor = 0;
                        this.archiveIndex = 0;
                        this.archiveCursor = 0;
                    } else if (this.keys.isPressed(4096) || this.keys.isPressed(4)) {
                        if (this.archiveIndex > 0) {
                            --this.archiveIndex;
                        }
                    } else if (this.keys.isPressed(8192) || this.keys.isPressed(256)) {
                        // visibleCount is 2 while a sub-page is painted, so the slot index stays 0
                        // or 1.
                        if (this.archiveIndex < this.visibleCount - 1) {
                            ++this.archiveIndex;
                        }
                    } else if (this.keys.isPressed(65536) || this.keys.isPressed(131072) || this.keys.isPressed(32)) {
                        // The slot is selected and then written with the same index. readSaveSlots
                        // runs on entry and again after the countdown below, so the displayed slot
                        // details are refreshed from storage.
                        GameState.getInstance().selectSlot(this.archiveIndex);
                        GameState.getInstance().saveSlot(this.archiveIndex);
                        // This starts the countdown in animate, which calls readSaveSlots on the sixth
                        // animate call after confirming.
                        this.saveInProgress = true;
                    }

                    GameCanvas.flushFrame();
                    break;
                case 1:
                    if (this.keys.isPressed(262144)) {
                        this.inSubMenu = false;
                        this.cursor = 0;
                        this.archiveIndex = 0;
                        this.archiveCursor = 0;
                    } else if (this.keys.isPressed(4096) || this.keys.isPressed(4)) {
                        if (this.archiveCursor > 0) {
                            --this.archiveCursor;
                        }
                    } else if (this.keys.isPressed(8192) || this.keys.isPressed(256)) {
                        if (this.archiveCursor < this.visibleCount - 1) {
                            ++this.archiveCursor;
                        }
                    } else if (this.keys.isPressed(65536) || this.keys.isPressed(131072) || this.keys.isPressed(32)) {
                        // A slotUsed value of 1 marks a filled slot. Loading sets pendingLoad,
                        // calls activeScreen.recordPage.cursorFrame(), selects the slot and
                        // switches state to 4. Confirming an empty slot just returns to the top
                        // level.
                        if (GameState.getInstance().slotUsed[this.archiveCursor] == 1) {
                            GameState.getInstance().pendingLoad = true;
                            GameState.getInstance().activeScreen.recordPage.cursorFrame();
                            GameState.getInstance().selectSlot(this.archiveCursor);
                            GameState.getInstance().setState((byte) 4);
                        } else {
                            this.inSubMenu = false;
                            this.cursor = 0;
                            this.archiveIndex = 0;
                            this.archiveCursor = 0;
                        }
                    }

                    GameCanvas.flushFrame();
                    break;
                case 2:
                    // Leaving the music page keeps soundCursor, so it reopens on the same row.
                    // Movement sets the row directly, and only a confirm changes musicOn.
                    if (this.keys.isPressed(262144)) {
                        this.inSubMenu = false;
                    } else if (!this.keys.isPressed(131072) && !this.keys.isPressed(65536) && !this.keys.isPressed(32)) {
                        if (this.keys.isPressed(4096) || this.keys.isPressed(4)) {
                            this.soundCursor = 0;
                        } else if (this.keys.isPressed(8192) || this.keys.isPressed(256)) {
                            this.soundCursor = 1;
                        }
                    } else if (this.soundCursor == 0) {
                        GameState.getInstance().musicOn = true;
                    } else if (this.soundCursor == 1) {
                        GameState.getInstance().musicOn = false;
                    }

                    GameCanvas.flushFrame();
                    break;
                case 3:
                    if (this.inSubMenu) {
                        if (!this.keys.isPressed(65536) && !this.keys.isPressed(32) && !this.keys.isPressed(131072)) {
                            if (this.keys.isPressed(262144)) {
                                // Cases fall through on purpose. From the topic list (0), the key
                                // leaves the page, resets the list and then clears subCursor and
                                // textOffset. While reading a topic (1-5), it goes back to the
                                // list at the same scrollIndex and clears the text scroll. For
                                // example, with subCursor 3 it becomes 0 and textOffset becomes 0.
                                switch (this.subCursor) {
                                    case 0:
                                        this.inSubMenu = false;
                                        this.scrollIndex = 0;
                                        this.scrollOffset = 0;
                                        this.rowCursor = 0;
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                        this.subCursor = 0;
                                    default:
                                        this.textOffset = 0;
                                        break;
                                }
                            } else if (!this.keys.isPressed(4096) && !this.keys.isPressed(4)) {
                                if (!this.keys.isPressed(8192) && !this.keys.isPressed(256)) {
                                    // Keys that are not handled return here without flushing the
                                    // frame, as do both text-scroll branches below.
                                    return;
                                }

                                if (this.subCursor == 0) {
                                    // Down wraps from the last entry to the first. Once the cursor
                                    // sits on the bottom row, the list scrolls instead. With
                                    // topicCount 5 and rowsPerPage 3, entry 3 keeps rowCursor at 2
                                    // and sets scrollOffset to 1. With the default 3 and 3,
                                    // scrollOffset stays 0.
                                    if (this.scrollIndex < this.topicCount - 1) {
                                        ++this.scrollIndex;
                                        if (this.rowCursor < this.rowsPerPage - 1) {
                                            ++this.rowCursor;
                                        } else {
                                            this.rowCursor = (byte) (this.rowsPerPage - 1);
                                            if (this.scrollIndex > this.rowsPerPage - 1 && this.scrollOffset < this.topicCount - this.rowsPerPage) {
                                                ++this.scrollOffset;
                                            }
                                        }
                                    } else {
                                        this.scrollIndex = 0;
                                        this.scrollOffset = 0;
                                        this.rowCursor = 0;
                                    }
                                } else {
                                    // scroll the help text up while its end is still below the visible area
                                    int lineHeight = ImageUtil.font.getHeight() + 3;
                                    int textTop = this.textBaseY + ImageUtil.font.getHeight() + 5;
                                    int textBottom = textTop + ImageUtil.font.getHeight() * this.visibleLines.length + this.textOffset;
                                    int limit = this.textBaseY + lineHeight + 9 + 20;
                                    if (textBottom > limit) {
                                        this.textOffset -= 4;
                                    }
                                    return;
                                }
                            } else if (this.subCursor == 0) {
                                if (this.scrollIndex > 0) {
                                    --this.scrollIndex;
                                    if (this.rowCursor > 0) {
                                        --this.rowCursor;
                                    } else {
                                        this.rowCursor = 0;
                                        if (this.scrollOffset > 0) {
                                            --this.scrollOffset;
                                        }
                                    }
                                } else {
                                    // Up from the first entry wraps to the last one, showing the
                                    // final page with the cursor on its bottom row. For example,
                                    // topicCount 5 and rowsPerPage 3 give scrollIndex 4,
                                    // scrollOffset 2 and rowCursor 2.
                                    this.scrollIndex = (byte) (this.topicCount - 1);
                                    this.scrollOffset = (byte) (this.topicCount - 1 - (this.rowsPerPage - 1));
                                    this.rowCursor = (byte) (this.rowsPerPage - 1);
                                }
                            } else {
                                // Scrolls back toward the start in steps of 4. Every step is 4 and
                                // the offset starts at 0, so it stops exactly at 0.
                                if (this.textOffset < 0) {
                                    this.textOffset += 4;
                                }
                                return;
                            }
                        } else {
                            // Confirm on the list opens topic scrollIndex + 1. animate then copies
                            // that topic's lines into visibleLines before the next paint. Only
                            // scrollIndex 0 to 4 maps to a topic.
                            if (this.subCursor == 0) {
                                if (this.scrollIndex == 0) {
                                    this.subCursor = 1;
                                } else if (this.scrollIndex == 1) {
                                    this.subCursor = 2;
                                } else if (this.scrollIndex == 2) {
                                    this.subCursor = 3;
                                } else if (this.scrollIndex == 3) {
                                    this.subCursor = 4;
                                } else if (this.scrollIndex == 4) {
                                    this.subCursor = 5;
                                }
                            }
                        }
                    } else if (this.keys.isPressed(262144)) {
                        this.menu.pageActive = false;
                        this.cursor = 0;
                        this.archiveIndex = 0;
                        this.archiveCursor = 0;
                    }

                    GameCanvas.flushFrame();
                    break;
                case 4:
                    GameCanvas.flushFrame();
            }

        }
    }

    /**
     * Runs the timed and derived part of each mode. In mode 0, after a save it counts animTick up
     * to 5, and on the following call it clears the flag and calls readSaveSlots.
     */
    public final void animate() {
        switch (this.mode) {
            case 0:
                if (this.saveInProgress) {
                    if (this.animTick < 5) {
                        ++this.animTick;
                    } else {
                        this.saveInProgress = false;
                        this.animTick = 0;
                        GameState.getInstance().readSaveSlots();
                    }
                }

                return;
            case 1:
                return;
            case 2:
                if (GameState.getInstance().musicOn) {
                    return;
                }
            default:
                return;
            // The help page shows nothing new until this runs after a confirm. On the topic list
            // (0), visibleLines keeps the last topic's lines.
            case 3:
                switch (this.subCursor) {
                    case 0:
                        return;
                    case 1:
                        this.visibleLines = this.help1Lines;
                        return;
                    case 2:
                        this.visibleLines = this.help2Lines;
                        return;
                    case 3:
                        this.visibleLines = this.help3Lines;
                        return;
                    case 4:
                        this.visibleLines = this.help4Lines;
                        return;
                    case 5:
                        this.visibleLines = this.help5Lines;
                        return;
                    default:
                }
        }
    }

    /**
     * Top-level rows are 30 pixels apart, starting at baseY + 15 + offsetY. The -15 lift for five
     * rows keeps them in the area. For example, with itemCount 5 and cursor 2, the highlight
     * starts at baseY + 58.
     */
    public final void paint(Graphics graphics, int baseY) {
        int offsetY = 0;
        if (this.itemCount == 5) {
            offsetY = -15;
        }

        if (!this.inSubMenu) {
            // handleInput uses this value on its next call as the slot bound.
            this.visibleCount = 5;
            // The highlight is drawn before the row labels so they appear over it, and only while
            // menu.pageActive is set.
            graphics.setColor(65535);
            if (this.menu.pageActive) {
                // Two round rects centred on x 88 make the highlight: an outer rect 2 pixels
                // larger than the selector image in the first color, and an inner fill 1 pixel
                // inset in the second color.
                graphics.fillRoundRect(88 - this.selectorImage.getWidth() - 2, baseY + 15 + offsetY + this.cursor * 30 - 2, this.selectorImage.getWidth() * 2 + 4, this.selectorImage.getHeight() + 4, 8, 8);
                graphics.setColor(411487);
                graphics.fillRoundRect(88 - this.selectorImage.getWidth() + 1, baseY + 15 + offsetY + this.cursor * 30 + 1, this.selectorImage.getWidth() * 2 - 2, this.selectorImage.getHeight() - 2, 8, 8);
            }

            // Strip index equals the mode the row opens, and strip 4 is the leave row. With both
            // flags, rows 0-4 use strips 0-4. With an archive only, they use strips 1-4. With a
            // save only, they use 0, 1, 3 and 4. With neither, they use 1, 3 and 4. Anchor 17 is
            // HCENTER|TOP.
            for (int frameIdx = 0; frameIdx < this.itemCount; ++frameIdx) {
                if (this.hasFrames) {
                    if (GameState.getInstance().hasArchive) {
                        if (GameState.getInstance().hasSave) {
                            ImageUtil.drawImage(graphics, this.frames[frameIdx], 88, baseY + 15 + offsetY + frameIdx * 30 + 7, 17);
                        } else {
                            ImageUtil.drawImage(graphics, this.frames[frameIdx + 1], 88, baseY + 15 + offsetY + frameIdx * 30 + 7, 17);
                        }
                    } else if (GameState.getInstance().hasSave) {
                        int shift = 0;
                        if (frameIdx > 1) {
                            shift = 1;
                        }

                        ImageUtil.drawImage(graphics, this.frames[frameIdx + shift], 88, baseY + 15 + offsetY + frameIdx * 30 + 7, 17);
                    } else {
                        int shift = 0;
                        if (frameIdx != 0) {
                            shift = 1;
                        }

                        ImageUtil.drawImage(graphics, this.frames[frameIdx + 1 + shift], 88, baseY + 15 + offsetY + frameIdx * 30 + 7, 17);
                    }
                } else {
                    // Same strip choice without cut images: the strip's top is its index times
                    // frameH inside background.
                    byte frameW = (byte) this.background.getWidth();
                    byte frameH = (byte) (this.background.getHeight() / 8);
                    if (GameState.getInstance().hasArchive) {
                        if (GameState.getInstance().hasSave) {
                            ImageUtil.drawRegion(graphics, this.background, 0, frameIdx * frameH, frameW, frameH, 0, 88, baseY + 15 + offsetY + frameIdx * 30 + 7, 17);
                        } else {
                            ImageUtil.drawRegion(graphics, this.background, 0, (frameIdx + 1) * frameH, frameW, frameH, 0, 88, baseY + 15 + offsetY + frameIdx * 30 + 7, 17);
                        }
                    } else if (GameState.getInstance().hasSave) {
                        int shift = 0;
                        if (frameIdx > 1) {
                            shift = 1;
                        }

                        ImageUtil.drawRegion(graphics, this.background, 0, (frameIdx + shift) * frameH, frameW, frameH, 0, 88, baseY + 15 + offsetY + frameIdx * 30 + 7, 17);
                    } else {
                        int shift = 0;
                        if (frameIdx != 0) {
                            shift = 1;
                        }

                        ImageUtil.drawRegion(graphics, this.background, 0, (frameIdx + 1 + shift) * frameH, frameW, frameH, 0, 88, baseY + 15 + offsetY + frameIdx * 30 + 7, 17);
                    }
                }
            }

            this.menu.paintArrows(graphics, true, true);
        } else {
            this.visibleCount = 2;
            switch (this.mode) {
                case 0:
                    if (this.hasFrames) {
                        // The page title is strip 0, the same strip as the row that opened it.
                        ImageUtil.drawImage(graphics, this.frames[0], 88, baseY + 5, 17);
                    } else {
                        byte frameW = (byte) this.background.getWidth();
                        byte frameH = (byte) (this.background.getHeight() / 8);
                        ImageUtil.drawRegion(graphics, this.background, 0, 0 * frameH, frameW, frameH, 0, 88, baseY + 5, 17);
                    }

                    graphics.setColor(65535);
                    // Slot boxes are 136x60 at x 20, 70 pixels apart. For example, slot 1's box
                    // starts at baseY + 95, and the highlight sits 1 pixel above the box at
                    // archiveIndex.
                    graphics.fillRoundRect(20, baseY + 15 + 10 + this.archiveIndex * 70 - 1, 136, 60, 8, 8);

                    for (int slot = 0; slot < this.visibleCount; ++slot) {
                        GameState.drawFrame(graphics, this.menu.cornerSheet1, this.menu.cornerSheet1, this.menu.frameLine, false, 20, baseY + 15 + 10 + slot * 70, 136, 60, 1, 2, 8, 411487, 34443);
                        graphics.setColor(65535);
                        // A filled slot shows its name and level plus a date-time line when
                        // showDetails is set. Otherwise the slot shows its 1-based number label.
                        if (GameState.getInstance().showDetails) {
                            if (GameState.getInstance().slotUsed[slot] == 1) {
                                String title = new StringBuffer().append(GameState.getInstance().slotNames[slot]).append(" 等级 ").append(GameState.getInstance().slotLevels[slot]).toString();
                                String time = new StringBuffer().append(GameState.getInstance().slotYears[slot]).append("/").append(GameState.getInstance().slotMonths[slot]).append("/").append(GameState.getInstance().slotDays[slot]).append(" ").append(GameState.getInstance().slotHours[slot]).append(":").append(GameState.getInstance().slotMinutes[slot]).append(":").append(GameState.getInstance().slotSeconds[slot]).toString();
                                graphics.drawString(title, 88, baseY + 15 + 20 + slot * 70 + Layout.rowOffset, 17);
                                graphics.drawString(time, 88, baseY + 15 + 20 + slot * 70 + ImageUtil.lineHeight + Layout.rowOffset, 17);
                            } else {
                                graphics.drawString(new StringBuffer().append("存档").append(slot + 1).append(":").toString(), 88, baseY + 15 + 20 + slot * 70 + Layout.rowOffset, 17);
                            }
                        } else {
                            graphics.drawString(new StringBuffer().append("存档").append(slot + 1).append(":").toString(), 88, baseY + 15 + 20 + slot * 70 + Layout.rowOffset, 17);
                        }
                    }

                    return;
                case 1:
                    // Same layout as mode 0, with title strip 1 and the highlight following
                    // archiveCursor.
                    if (this.hasFrames) {
                        ImageUtil.drawImage(graphics, this.frames[1], 88, baseY + 5, 17);
                    } else {
                        byte frameW = (byte) this.background.getWidth();
                        byte frameH = (byte) (this.background.getHeight() / 8);
                        ImageUtil.drawRegion(graphics, this.background, 0, 1 * frameH, frameW, frameH, 0, 88, baseY + 5, 17);
                    }

                    graphics.setColor(65535);
                    graphics.fillRoundRect(20, baseY + 15 + 10 + this.archiveCursor * 70 - 1, 136, 60, 8, 8);

                    for (int slot = 0; slot < this.visibleCount; ++slot) {
                        GameState.drawFrame(graphics, this.menu.cornerSheet1, this.menu.cornerSheet1, this.menu.frameLine, false, 20, baseY + 15 + 10 + slot * 70, 136, 60, 1, 2, 8, 411487, 34443);
                        graphics.setColor(65535);
                        if (GameState.getInstance().showDetails) {
                            if (GameState.getInstance().slotUsed[slot] == 1) {
                                String title = new StringBuffer().append(GameState.getInstance().slotNames[slot]).append(" 等级 ").append(GameState.getInstance().slotLevels[slot]).toString();
                                String time = new StringBuffer().append(GameState.getInstance().slotYears[slot]).append("/").append(GameState.getInstance().slotMonths[slot]).append("/").append(GameState.getInstance().slotDays[slot]).append(" ").append(GameState.getInstance().slotHours[slot]).append(":").append(GameState.getInstance().slotMinutes[slot]).append(":").append(GameState.getInstance().slotSeconds[slot]).toString();
                                graphics.drawString(title, 88, baseY + 15 + 20 + slot * 70 + Layout.rowOffset, 17);
                                graphics.drawString(time, 88, baseY + 15 + 20 + slot * 70 + ImageUtil.lineHeight + Layout.rowOffset, 17);
                            } else {
                                graphics.drawString(new StringBuffer().append("存档").append(slot + 1).append(":").toString(), 88, baseY + 15 + 20 + slot * 70 + Layout.rowOffset, 17);
                            }
                        } else {
                            graphics.drawString(new StringBuffer().append("存档").append(slot + 1).append(":").toString(), 88, baseY + 15 + 20 + slot * 70 + Layout.rowOffset, 17);
                        }
                    }

                    return;
                case 2:
                    this.paintMusicPage(graphics, baseY);
                    return;
                case 3:
                    this.paintHelpPage(graphics, baseY);
                default:
            }
        }
    }

    /**
     * Two buttons 40 pixels apart start at baseY + 50. Each is built from the selector image drawn
     * right-aligned at x 88 (anchor 24), plus a mirrored copy left-aligned (transform 2, anchor
     * 20), giving a shape centred on 88.
     */
    private void paintMusicPage(Graphics graphics, int baseY) {
        int top = baseY + 50;
        if (this.hasFrames) {
            ImageUtil.drawImage(graphics, this.frames[2], 88, baseY + 10, 17);
        } else {
            byte frameW = (byte) this.background.getWidth();
            byte frameH = (byte) (this.background.getHeight() / 8);
            ImageUtil.drawRegion(graphics, this.background, 0, 2 * frameH, frameW, frameH, 0, 88, baseY + 10, 17);
        }

        graphics.setColor(65535);
        graphics.fillRoundRect(88 - this.selectorImage.getWidth() - 1, top + this.soundCursor * 40 - 1, this.selectorImage.getWidth() * 2 + 2, this.selectorImage.getHeight() + 3, 8, 8);

        for (int i = 0; i < 2; ++i) {
            ImageUtil.drawImage(graphics, this.selectorImage, 88, top + i * 40, 24);
            ImageUtil.drawRegion(graphics, this.selectorImage, 0, 0, this.selectorImage.getWidth(), this.selectorImage.getHeight(), 2, 88, top + i * 40, 20);
        }

        // The label matching the current musicOn value uses the first color and moves 1 pixel
        // right and down. The other uses the second color. This is separate from soundCursor,
        // which only moves the highlight.
        int onShift = 0;
        if (GameState.getInstance().musicOn) {
            graphics.setColor(65535);
            onShift = 1;
        } else {
            graphics.setColor(16777215);
            onShift = 0;
        }

        graphics.drawString("开启音乐", 88 + onShift, top + 0 + 6 + onShift, 17);
        int offShift = 0;
        if (!GameState.getInstance().musicOn) {
            graphics.setColor(65535);
            offShift = 1;
        } else {
            graphics.setColor(16777215);
            offShift = 0;
        }

        graphics.drawString("关闭音乐", 88 + offShift, top + 40 + 6 + offShift, 17);
        this.menu.paintArrows(graphics, true, true);
    }

    /**
     * subCursor 0 draws the topic list. Any other value draws the chosen topic's title strip and
     * its scrollable text.
     */
    private void paintHelpPage(Graphics graphics, int baseY) {
        int top = baseY + 20;
        int lineHeight = ImageUtil.font.getHeight() + 3;
        int i;
        if (this.subCursor == 0) {
            graphics.setColor(65535);
            // The highlight follows rowCursor, the on-screen row, not scrollIndex.
            graphics.fillRoundRect(88 - this.selectorImage.getWidth() - 1, top + this.rowCursor * 40 - 1, this.selectorImage.getWidth() * 2 + 2, this.selectorImage.getHeight() + 3, 8, 8);

            for (i = 0; i < this.rowsPerPage; ++i) {
                ImageUtil.drawImage(graphics, this.selectorImage, 88, top + i * 40, 24);
                ImageUtil.drawRegion(graphics, this.selectorImage, 0, 0, this.selectorImage.getWidth(), this.selectorImage.getHeight(), 2, 88, top + i * 40, 20);
            }

            i = this.scrollOffset;

            // Walks entries from scrollOffset to the end of the list but draws at most rowsPerPage
            // of them. Entry i uses strip 5 + i, so topicCount must stay at most 3 to stay within
            // the eight strips.
            for (int row = 0; i < this.topicCount; ++row) {
                if (i < this.scrollOffset + this.rowsPerPage && row < this.rowsPerPage) {
                    if (this.hasFrames) {
                        ImageUtil.drawImage(graphics, this.frames[5 + i], 88, top + 7 + this.scrollOffset + row * 40, 17);
                    } else {
                        byte frameW = (byte) this.background.getWidth();
                        byte frameH = (byte) (this.background.getHeight() / 8);
                        ImageUtil.drawRegion(graphics, this.background, 0, 5 * frameH + i * frameH, frameW, frameH, 0, 88, top + 7 + this.scrollOffset + row * 40, 17);
                    }
                }

                ++i;
            }

            this.menu.paintArrows(graphics, true, true);
        } else {
            if (this.hasFrames) {
                // The title is strip scrollIndex + 5, the same strip the topic used in the list.
                ImageUtil.drawImage(graphics, this.frames[this.scrollIndex + 5], 88, top + 4 - 15, 17);
            } else {
                ImageUtil.drawRegion(graphics, this.background, 0, this.background.getHeight() / 8 * (this.scrollIndex + 5), this.background.getWidth(), this.background.getHeight() / 8, 0, 88, top + 4 - 15, 17);
            }

            // Stored so that handleInput can measure the scroll limit from the same base.
            this.textBaseY = top - 10;
            // The upper arrow is anchored HCENTER|BOTTOM (33), and the lower one is rotated 180
            // degrees (transform 3). They move in opposite directions by menu.cursorFrame().
            ImageUtil.drawImage(graphics, this.arrowImage, 88, this.textBaseY + lineHeight + 9 - this.menu.cursorFrame(), 33);
            ImageUtil.drawRegion(graphics, this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 3, 88, this.textBaseY + 130 + this.menu.cursorFrame(), 17);
            // Clips to the text window so scrolled lines outside it are hidden. With lineHeight
            // 15, the window is 106 pixels tall. The full 176x208 clip is restored after the text
            // is drawn.
            graphics.setClip(0, this.textBaseY + lineHeight + 9, 176, 130 - lineHeight - 9);
            graphics.setColor(16777215);

            for (i = 0; this.visibleLines != null && i < this.visibleLines.length; ++i) {
                // Lines are left-aligned at 88 minus half the wrap width, which centres the wrap
                // width on x 88. With a 12-pixel glyph, text runs from x 40 to 136. Line i sits i
                // * lineHeight below the window top, plus textOffset.
                graphics.drawString(this.visibleLines[i], 88 - ImageUtil.font.stringWidth("哈") * (this.textScale >> 1), this.textBaseY + lineHeight + 9 + lineHeight * i + this.textOffset, 20);
            }

            graphics.setClip(0, 0, 176, 208);
            // Layout.flipped selects which pair of flags paintArrows receives.
            if (Layout.flipped) {
                this.menu.paintArrows(graphics, true, false);
            } else {
                this.menu.paintArrows(graphics, false, true);
            }

        }
    }
}
