/*
 * Checks the data classes directly on objects the test builds. It covers MapData's image and entry
 * lookups and its clear, RecordData reading a bar-separated line through DataReader, DataReader's
 * numbered fields, and the frame sharing between Animations that load one file. The phone is
 * started once before the class runs, and the checks rely on its lcdui images and resource files.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataTest {
    @BeforeClass
    public static void startThePhone() {
        // start only launches the program when no Main instance exists yet, so in a shared JVM it
        // returns the one already running.
        Phone.start();
    }

    @Test
    public void mapImagesFallBackToTheFirstAndEntriesMatchTheirKey() {
        MapData map = new MapData();
        Image first = Image.createImage(1, 1);
        Image second = Image.createImage(1, 1);
        // imageIds and images run in parallel: id 44 sits at index 1 and gives second, while 7
        // matches no id and falls back to index 0.
        map.imageIds = new byte[] {5, 44};
        map.images = new Image[] {first, second};
        assertSame(second, map.getImageById(44));
        assertSame(first, map.getImageById(7));
        // compared as bytes: 300 is not 44
        assertSame(first, map.getImageById(300));

        // findEntry matches on the first value of each row and returns the first row that matches.
        // Two rows start with 8 and the one at index 1 wins; no row starts with 2, so the result
        // is null.
        map.entries = new short[][] {{3, 1}, {8, 2}, {8, 3}};
        assertSame(map.entries[1], map.findEntry(8));
        assertNull(map.findEntry(2));
    }

    @Test
    public void mapClearEmptiesSharedArraysAndCanRunTwice() {
        MapData map = new MapData();
        byte[][] layers = {{1}, {2}};
        Image[] images = {Image.createImage(1, 1)};
        String[] labels = {"a"};
        Tile[][] cells = {{new Tile()}};
        map.layerData = layers;
        map.images = images;
        map.labels = labels;
        map.cells = cells;
        map.tileIndices = new byte[] {1};
        map.entries = new short[][] {{1}};
        // clear empties the arrays it holds before dropping them, so the test keeps its own
        // references to see the nulled elements afterwards.
        map.clear();
        assertNull(layers[1]);
        assertNull(images[0]);
        assertNull(labels[0]);
        assertNull(cells[0]);
        assertNull(map.layerData);
        assertNull(map.tileIndices);
        assertNull(map.entries);
        // A second clear finds its fields already null and must still run through.
        map.clear();
        assertNull(map.images);
    }

    @Test
    public void recordReadsItsFieldsAndSkipsTheSixth() {
        RecordData record = new RecordData();
        // index is set before load and must come through unchanged, while slot reads -1
        // afterwards.
        record.index = 4;
        // Fields in order: title, level, score, steps, time, a sixth that load ignores, then note.
        record.load(new DataReader("勇者|12|3400|560|78|skipped|寒冬"));
        assertEquals("勇者", record.title);
        assertEquals(12, record.level);
        assertEquals(3400, record.score);
        assertEquals(560, record.steps);
        assertEquals(78, record.time);
        assertEquals("寒冬", record.note);
        assertEquals(4, record.index);
        assertEquals(-1, record.slot);
    }

    @Test
    public void readerGivesEmptyFieldsAndNumbersWithSpaces() {
        // Fields count from 0, so field 1 is the empty one between two bars. "-3 " still reads as
        // -3, and field 4, past the end, gives an empty string.
        DataReader reader = new DataReader("a||-3 |x");
        assertEquals("", reader.readString(1));
        assertEquals(-3, reader.readInt(2));
        assertEquals("x", reader.readString(3));
        assertEquals("", reader.readString(4));
    }

    @Test
    public void animationsOfOneFileShareItsFramesUntilTheLastRelease() {
        String path = "/sys/menuElements/coin.ani";
        Animation first = new Animation(path, "/sys/menuElements/");
        Animation second = new Animation(path, "/sys/menuElements/");
        // Both animations hold the very same frames object, loaded once for the path.
        Object frames = Phone.get(first, "frames");
        assertSame(frames, Phone.get(second, "frames"));
        assertEquals(4, first.getFrameCount(0));

        // Releasing null or a path never loaded changes nothing. The frames outlive first's
        // release because second and third still hold them, and only after the last holder lets go
        // does fourth load new ones.
        ResourceCache.release(null);
        ResourceCache.release("/unknown.ani");
        first.release();
        Animation third = new Animation(path, "/sys/menuElements/");
        assertSame(frames, Phone.get(third, "frames"));
        second.release();
        third.release();
        Animation fourth = new Animation(path, "/sys/menuElements/");
        assertNotSame(frames, Phone.get(fourth, "frames"));
        fourth.release();
    }
}
