/*
 * Shows a panel of two save slots and saves the game into the chosen one. The constructor lays out
 * the slots, loads the frame images and reads the slot info from GameState. update moves the
 * highlight, handles the back and confirm keys, and after a confirm sets saving, which blocks
 * further input. saving stays set until tickWait has run three times, and then the slots are
 * reread. paint draws the frames, the highlight, the slot texts and, while saving, a waiting
 * message.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SaveSlotPanel {
    public GameState gameState;
    public Image sheetA;
    public Image sheetB;
    public Image frameLine;
    public byte slotCount;
    public byte selectedIndex;
    public static final GameCanvas input = GameCanvas.getInstance();
    /**
     * True from a confirm until tickWait clears it; update ignores all keys in the meantime.
     */
    public boolean saving;
    public int waitTicks;
    public int panelX = 0;
    public int panelY = 10;
    public int panelWidth = 176;
    public int panelHeight = 168;
    public int slotX;
    public int slotY;
    public int slotWidth;
    public int slotHeight;
    public int gap;

    public SaveSlotPanel() {
        gameState = GameState.getInstance();
        slotCount = 2;
        // With the default panel, the slots are 156 wide at x 10 and the first is at y 40; height
        // is (168 - 30) / 2 - 10 = 59, and with the gap of 10 the second starts at y 109.
        slotX = panelX + 10;
        slotY = panelY + 30;
        slotWidth = panelWidth - 20;
        slotHeight = (panelHeight - 30) / 2 - 10;
        gap = 10;
        loadImages();
    }

    private void loadImages() {
        sheetA = ImageUtil.loadImage("/sys/menuElements/coner1.ps");
        sheetB = ImageUtil.loadImage("/sys/menuElements/coner2.ps");
        ImageUtil.loadImage("/sys/menuElements/coner3.ps");
        frameLine = ImageUtil.loadImage("/sys/menuElements/frameline.ps");
        ImageUtil.loadImage("/sys/menuElements/menv3.ps");
        // readSaveSlots fills the slot data that paint shows.
        GameState.getInstance().readSaveSlots();
    }

    private void clearImages() {
        sheetA = null;
        sheetB = null;
        frameLine = null;
        // Also resets the highlight to the first slot.
        selectedIndex = 0;
    }

    public final void update() {
        if (saving) {
            // While a slot is being saved, input is ignored and keys are not reset.
            return;
        }
        if (input.isPressed(262144)) {
            // Back either just hides the panel, when the engine is in mode 1 or resumeOnBack is
            // set, or asks the engine to switch to a new ReturnScreen.
            if (this.gameState.engine.mode == 1 || this.gameState.resumeOnBack) {
                this.gameState.slotPanelVisible = false;
            } else {
                this.gameState.switching = true;
                this.gameState.engine.pendingScreen = new ReturnScreen();
            }
            // Images are dropped on both back paths.
            clearImages();
        }
        // Keys 4096 or 4 move to the previous slot, wrapping from 0 to slotCount - 1.
        if (input.isPressed(4096) || input.isPressed(4)) {
            if (this.selectedIndex > 0) {
                this.selectedIndex--;
            } else {
                this.selectedIndex = (byte) (this.slotCount - 1);
            }
        }
        // Keys 8192 or 256 move to the next slot, wrapping from the last slot back to 0.
        if (input.isPressed(8192) || input.isPressed(256)) {
            if (this.selectedIndex < this.slotCount - 1) {
                this.selectedIndex = (byte) (this.selectedIndex + 1);
            } else {
                this.selectedIndex = 0;
            }
        }
        if (input.isPressed(131072) || input.isPressed(65536) || input.isPressed(32)) {
            // selectSlot runs before saveSlot. saving then blocks input until tickWait clears it.
            this.gameState.selectSlot(selectedIndex);
            this.gameState.saveSlot(selectedIndex);
            this.saving = true;
        }
        GameCanvas.flushFrame();
    }

    // Waits a few ticks after a slot was chosen, then rereads the slot info
    public final void tickWait() {
        // The first two calls count up to 2. The third clears saving and rereads the slots.
        if (saving) {
            if (this.waitTicks < 2) {
                this.waitTicks++;
            } else {
                this.saving = false;
                this.waitTicks = 0;
                GameState.getInstance().readSaveSlots();
            }
        }
    }

    public final void paint(Graphics g) {
        // Draws the outer frame, then a title centred at x 88, half the 176-pixel width.
        GameState.drawFrame(g, sheetB, sheetB, frameLine, false, panelX, panelY, panelWidth, panelHeight, 1, 2, 8,
                411487, 34443);
        ImageUtil.drawText(g, "\u8bf7\u9009\u62e9\u8bb0\u5f55\u70b9",
                88, panelY + 10, 65535, 16777215, 17);
        g.setColor(65535);
        // The highlight sits one pixel outside the selected slot; with selectedIndex 1, its top is
        // 40 + 69 - 1 = 108.
        g.fillRoundRect(slotX - 1, slotY + selectedIndex * (slotHeight + gap) - 1,
                slotWidth + 2, slotHeight + 2, 6, 6);
        for (int i = 0; i < slotCount; i++) {
            GameState.drawFrame(g, sheetA, sheetA, frameLine, false, slotX,
                    slotY + i * (slotHeight + gap), slotWidth, slotHeight, 1, 1, 6,
                    411487, 34443);
            g.setColor(65535);
            // When showDetails is set, filled slots show the name and level, then the saved date
            // and time; otherwise, or for an empty slot, a label with the slot number counted from
            // 1 appears.
            if (GameState.getInstance().showDetails) {
                if (gameState.slotUsed[i] == 1) {
                    String line1 = new StringBuffer(String.valueOf(gameState.slotNames[i])).append(" \u7b49\u7ea7 ")
                            .append(gameState.slotLevels[i]).toString();
                    String line2 = new StringBuffer(String.valueOf(gameState.slotYears[i])).append("/")
                            .append(gameState.slotMonths[i]).append("/").append(gameState.slotDays[i]).append(" ")
                            .append(gameState.slotHours[i]).append(":").append(gameState.slotMinutes[i]).append(":")
                            .append(gameState.slotSeconds[i]).toString();
                    // Text is top-centred (anchor 17) at x 88, 10 pixels into the slot plus
                    // Layout.rowOffset; the second line sits one lineHeight lower.
                    g.drawString(line1, 88, slotY + i * (slotHeight + gap) + 10 + Layout.rowOffset,
                            17);
                    g.drawString(line2, 88, slotY + i * (slotHeight + gap) + 10 + ImageUtil.lineHeight + Layout.rowOffset,
                            17);
                } else {
                    g.drawString(new StringBuffer("\u5b58\u6863").append(i + 1).append(":").toString(),
                            88, slotY + i * (slotHeight + gap) + 10 + Layout.rowOffset,
                            17);
                }
            } else {
                g.drawString(new StringBuffer("\u5b58\u6863").append(i + 1).append(":").toString(),
                        88, slotY + i * (slotHeight + gap) + 10 + Layout.rowOffset,
                        17);
            }
        }
        // While saving, a red message is drawn bottom-centred (anchor 33) at y 205.
        if (saving) {
            g.setColor(16711680);
            g.drawString("\u8bf7\u7a0d\u7b49...", 88, 205, 33);
        }
    }
}
