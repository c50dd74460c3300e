package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's state machine and its saves. setState(2) shows the title, 3 starts a new game in a
 * fresh game field, 4 returns to the game field. Each of the two save slots is a record store
 * holding the player's name, level and the time of the save.
 */
public final class GameState {
    private static GameState instance;
    public static String imageDir = "/sys/pics/";
    public static Selection[] imageEntries = readEntries(imageDir + "entries.txt");
    public GameCanvas engine = GameCanvas.getInstance();
    public GameScreen activeScreen;
    public boolean musicOn;
    public boolean musicPrompt;
    public String musicPath;
    public int musicId;
    public boolean playing;
    public boolean playFinished;
    /**
     * Both true: the system tab shows save, load, music, help and leave.
     */
    public boolean hasSave = true;
    public boolean hasArchive = true;
    public boolean slotPanelVisible;
    public boolean resumeOnBack;
    public boolean switching;
    public boolean pendingLoad;
    /**
     * Set once readSaveSlots has filled the slot headers.
     */
    public boolean showDetails;
    public byte[] slotUsed = new byte[2];
    public String[] slotNames = new String[2];
    public int[] slotLevels = new int[2];
    public int[] slotYears = new int[2];
    public int[] slotMonths = new int[2];
    public int[] slotDays = new int[2];
    public int[] slotHours = new int[2];
    public int[] slotMinutes = new int[2];
    public int[] slotSeconds = new int[2];
    private int selectedSlot;

    public static GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
        }
        return instance;
    }

    private static Selection[] readEntries(String path) {
        String[] records = ImageUtil.split(ImageUtil.readText(path), "\n");
        Selection[] entries = new Selection[records.length];
        for (int i = 0; i < records.length; i++) {
            entries[i] = new Selection(new DataReader(records[i]));
        }
        return entries;
    }

    /**
     * Queues the screen of the state. Entering the game field with pendingLoad set loads the
     * selected slot first.
     */
    public final void setState(byte state) {
        this.switching = true;
        if (state == 2) {
            this.engine.pendingScreen = new MainMenuScreen();
            return;
        }
        if (state == 3 || this.activeScreen == null) {
            this.activeScreen = new GameScreen();
        }
        if (state == 4 && this.pendingLoad) {
            this.pendingLoad = false;
            loadGame(this.selectedSlot);
        }
        this.engine.pendingScreen = this.activeScreen;
    }

    public final void selectSlot(int slot) {
        this.selectedSlot = slot;
    }

    /**
     * Writes the player's name, level and the time now into the slot.
     */
    public final void saveSlot(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            PlayerProfile player = PlayerProfile.getInstance();
            out.writeUTF(player.name);
            out.writeInt(player.level);
            out.writeLong(System.currentTimeMillis());
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("slot" + slot, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The slot's record, or null when the slot is empty.
     */
    private static DataInputStream openSlot(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore("slot" + slot, true);
            byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
            store.closeRecordStore();
            return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills slotUsed (1 for a used slot) and the headers of the used slots.
     */
    public final void readSaveSlots() {
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < this.slotUsed.length; i++) {
            this.slotUsed[i] = 0;
            DataInputStream in = openSlot(i);
            if (in == null) {
                continue;
            }
            try {
                this.slotNames[i] = in.readUTF();
                this.slotLevels[i] = in.readInt();
                calendar.setTime(new Date(in.readLong()));
                this.slotYears[i] = calendar.get(Calendar.YEAR);
                this.slotMonths[i] = calendar.get(Calendar.MONTH) + 1;
                this.slotDays[i] = calendar.get(Calendar.DAY_OF_MONTH);
                this.slotHours[i] = calendar.get(Calendar.HOUR_OF_DAY);
                this.slotMinutes[i] = calendar.get(Calendar.MINUTE);
                this.slotSeconds[i] = calendar.get(Calendar.SECOND);
                this.slotUsed[i] = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.showDetails = true;
    }

    /**
     * The player of the slot becomes the player of a running session.
     */
    private void loadGame(int slot) {
        DataInputStream in = openSlot(slot);
        if (in == null) {
            return;
        }
        PlayerProfile player = new PlayerProfile();
        try {
            player.name = in.readUTF();
            player.level = in.readInt();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        player.sessionActive = true;
        PlayerProfile.instance = player;
    }

    /**
     * Starts the player of a new game.
     */
    public final void finishPlay() {
        PlayerProfile.instance = new PlayerProfile();
        PlayerProfile.instance.sessionActive = true;
    }

    /**
     * Ends the running session: its player, field and save panel are dropped.
     */
    public final void clearSession() {
        PlayerProfile.instance = null;
        this.activeScreen = null;
        this.slotPanelVisible = false;
    }

    /**
     * Draws a box: the fill colour, an edge of lineWidth in edgeColour inset by inset, and unless
     * plain, the corner images (top, then bottom) with the line image along the top and bottom.
     */
    public static void drawFrame(Graphics g, Image topCorner, Image bottomCorner, Image line, boolean plain, int x, int y, int w, int h, int lineWidth, int inset, int arc, int fillColour, int edgeColour) {
        g.setColor(fillColour);
        g.fillRoundRect(x, y, w, h, arc, arc);
        g.setColor(edgeColour);
        for (int i = 0; i < lineWidth; i++) {
            g.drawRoundRect(x + inset + i, y + inset + i, w - 1 - 2 * (inset + i), h - 1 - 2 * (inset + i), arc, arc);
        }
        if (plain) {
            return;
        }
        for (int lx = x; line != null && lx < x + w; lx += line.getWidth()) {
            g.drawImage(line, lx, y, 20);
            g.drawImage(line, lx, y + h, 36);
        }
        ImageUtil.drawImage(g, topCorner, x, y, 20);
        ImageUtil.drawImage(g, bottomCorner, x, y + h, 36);
        if (topCorner != null && bottomCorner != null) {
            g.drawRegion(topCorner, 0, 0, topCorner.getWidth(), topCorner.getHeight(), 2, x + w, y, 24);
            g.drawRegion(bottomCorner, 0, 0, bottomCorner.getWidth(), bottomCorner.getHeight(), 2, x + w, y + h, 40);
        }
    }
}
