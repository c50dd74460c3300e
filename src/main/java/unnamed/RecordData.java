/*
 * Holds one record's fields, filled by load from DataReader columns 0 to 4 and 6; load leaves
 * index and slot untouched, and slot starts at -1.
 */
package unnamed;

public final class RecordData {
    public int index;
    public String title;
    public int level;
    public int score;
    public int steps;
    public int time;
    public String note;
    public int slot = -1;

    public final void load(DataReader dataReader) {
        title = dataReader.readString(0);
        level = dataReader.readInt(1);
        score = dataReader.readInt(2);
        steps = dataReader.readInt(3);
        time = dataReader.readInt(4);
        note = dataReader.readString(6);
    }
}
