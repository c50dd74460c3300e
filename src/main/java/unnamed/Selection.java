package unnamed;

/**
 * One entry of GameState.imageEntries, read from a record of fileName|selectedSlot|text.
 * selectedSlot is the attribute cell it marks, 1 to 5, or -1 for none.
 */
public final class Selection {
    public String fileName;
    public int selectedSlot;
    public String text;

    public Selection(DataReader reader) {
        fileName = reader.readString(0);
        selectedSlot = reader.readInt(1);
        text = reader.readString(2);
    }
}
