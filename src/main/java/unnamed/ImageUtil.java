package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images, text files and text drawing.
 */
public final class ImageUtil {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static int lineHeight = font.getHeight();

    /**
     * Returns null when the image cannot be read.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("图片").append(path).append("为空").toString());
            return null;
        }
    }

    /**
     * Reads a UTF-8 text resource; a missing one reads as an empty string.
     */
    public static String readText(String path) {
        InputStream in = ImageUtil.class.getResourceAsStream(path);
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The text between the first start marker and the next end marker, without the white space
     * at its ends. A missing start gives an empty string; a missing end runs to the end of text.
     */
    public static String extractSection(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        int to = text.indexOf(end, from);
        return text.substring(from, to < 0 ? text.length() : to).trim();
    }

    /**
     * The value of the line "key=value" in text, or null when no line has that key.
     */
    public static String readValue(String text, String key) {
        String[] lines = split(text, "\n");
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0 && lines[i].substring(0, eq).trim().equals(key)) {
                return lines[i].substring(eq + 1).trim();
            }
        }
        return null;
    }

    /**
     * Cuts text at each separator; a separator at the very end adds no empty part.
     */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int from = 0;
        while (from < text.length()) {
            int to = text.indexOf(separator, from);
            if (to < 0) {
                to = text.length();
            }
            parts.addElement(text.substring(from, to));
            from = to + separator.length();
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Splits text into lines at each separator, then breaks every line that is wider than width
     * pixels in font.
     */
    public static String[] wrapText(String text, String separator, int width) {
        String[] parts = split(text, separator);
        Vector lines = new Vector();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            int start = 0;
            for (int end = start + 1; end <= part.length(); end++) {
                if (end - 1 > start && font.substringWidth(part, start, end - start) > width) {
                    lines.addElement(part.substring(start, end - 1));
                    start = end - 1;
                }
            }
            lines.addElement(part.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }

    public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        if (image != null) {
            g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
        }
    }

    /**
     * Draws s in colour over a one pixel outline in the outline colour.
     */
    public static void drawText(Graphics g, String s, int x, int y, int colour, int outline, int anchor) {
        g.setColor(outline);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(colour);
        g.drawString(s, x, y, anchor);
    }
}
