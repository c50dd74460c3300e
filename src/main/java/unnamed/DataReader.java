package unnamed;

/**
 * Reads the fields of one plain text record. Fields are separated by '|' and counted from 0.
 */
public final class DataReader {
    private final String record;

    public DataReader(String record) {
        this.record = record;
    }

    /**
     * A field past the end of the record reads as an empty string.
     */
    public final String readString(int i) {
        int from = 0;
        while (i-- > 0) {
            from = this.record.indexOf('|', from) + 1;
            if (from == 0) {
                return "";
            }
        }
        int to = this.record.indexOf('|', from);
        return this.record.substring(from, to < 0 ? this.record.length() : to);
    }

    public final int readInt(int i) {
        return Integer.parseInt(readString(i).trim());
    }
}
