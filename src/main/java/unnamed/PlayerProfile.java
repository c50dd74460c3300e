package unnamed;

/**
 * The player of the running game. A save records its name and level.
 */
public final class PlayerProfile {
    static PlayerProfile instance;
    public boolean sessionActive;
    public String name = "\u4e3b\u89d2";
    public int level = 1;

    public static PlayerProfile getInstance() {
        if (instance == null) {
            instance = new PlayerProfile();
        }
        return instance;
    }
}
