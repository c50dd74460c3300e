package unnamed;

/**
 * Screen layout settings: flipped swaps the two soft keys, rowOffset moves text rows down.
 */
public final class Layout {
    public static boolean flipped = false;
    public static int rowOffset = 0;
}
