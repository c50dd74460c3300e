package unnamed;

/**
 * One cell of a map; MapData.cells holds them.
 */
public final class Tile {
}
