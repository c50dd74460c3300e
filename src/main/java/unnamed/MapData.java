/*
 * Holds one map's dimensions, tile and layer arrays, images and keyed short records. Two lookups
 * search these arrays linearly, and clear drops the array references so the map data can be
 * released.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MapData {
    public short mapWidth;
    public short mapHeight;

    /**
     * 一个地图块的宽高
     */
    public byte tileWidth;
    public byte tileHeight;
    public byte[] tileIndices;
    public byte[] imageIds;
    public String[] labels;
    public Image[] images;
    public short[][] entries;
    public short[] offsets;
    public short[][] heights;
    public Tile[][] cells;
    public byte[][] layerData;

    /**
     * Scans imageIds for id and returns the image at the same position, so imageIds and images
     * must be parallel arrays. A missing id returns images[0], which needs images to be non-empty.
     */
    public final Image getImageById(int id) {
        int index = 0;
        int count = this.imageIds.length;

        // falls back to the first image when the id is not found
        for (int i = 0; i < count; ++i) {
            if (this.imageIds[i] == id) {
                index = i;
                break;
            }
        }

        return this.images[index];
    }

    /**
     * Compares the first element of each row with key and returns the matching row array itself,
     * so changes to it change the map. With duplicate keys the earliest row wins; with no match
     * the result is null.
     */
    public final short[] findEntry(int key) {
        int i = 0;

        for (int count = this.entries.length; i < count; ++i) {
            if (this.entries[i][0] == key) {
                return this.entries[i];
            }
        }

        return null;
    }

    /**
     * Nulls each element of the outer arrays before dropping them. Arrays that are already null
     * are skipped, so a second call does no harm.
     */
    public final void clear() {
        int i;
        if (this.layerData != null) {
            for (i = 0; i < this.layerData.length; ++i) {
                this.layerData[i] = null;
            }
        }

        this.layerData = null;
        this.tileIndices = null;
        this.heights = null;
        if (this.images != null) {
            for (i = 0; i < this.images.length; ++i) {
                this.images[i] = null;
            }
        }

        this.images = null;
        if (this.labels != null) {
            for (i = 0; i < this.labels.length; ++i) {
                this.labels[i] = null;
            }
        }

        this.labels = null;
        this.entries = null;
        if (this.cells != null) {
            for (i = 0; i < this.cells.length; ++i) {
                this.cells[i] = null;
            }
        }

        this.cells = null;
    }
}
