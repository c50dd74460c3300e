package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The frames of one .ani file, shared through ResourceCache. The file is plain text with one line
 * per action. A line lists its frames as image|dx|dy|image|dx|dy..., where image is a file in the
 * folder given to load, and dx, dy place its top-left corner from the point the animation is
 * drawn at.
 */
public final class CachedResource {
    public Image[][] images;
    public int[][] offsetX;
    public int[][] offsetY;

    public static CachedResource load(String key, String path) {
        String[] actions = ImageUtil.split(ImageUtil.readText(key), "\n");
        CachedResource resource = new CachedResource();
        resource.images = new Image[actions.length][];
        resource.offsetX = new int[actions.length][];
        resource.offsetY = new int[actions.length][];
        for (int a = 0; a < actions.length; a++) {
            int frames = ImageUtil.split(actions[a], "|").length / 3;
            DataReader reader = new DataReader(actions[a]);
            resource.images[a] = new Image[frames];
            resource.offsetX[a] = new int[frames];
            resource.offsetY[a] = new int[frames];
            for (int f = 0; f < frames; f++) {
                resource.images[a][f] = ImageUtil.loadImage(new StringBuffer().append(path).append(reader.readString(3 * f)).toString());
                resource.offsetX[a][f] = reader.readInt(3 * f + 1);
                resource.offsetY[a][f] = reader.readInt(3 * f + 2);
            }
        }
        return resource;
    }
}
