import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared arithmetic and drawing helpers. Angles are degrees: 0 points down the screen, 90 right,
 * 180 up and 270 left, as the direction indexes of Sprite.toAngle turn.
 */
public final class Geometry {
    static private final Random random = new Random();
    static private int scrollTicks;

    static public final void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
        // argb >>> 24 is the alpha; with alpha 0 or an empty box nothing is drawn.
        if ((argb >>> 24) == 0 || w <= 0 || h <= 0) {
            return;
        }
        // One int for each pixel of the box.
        int[] row = new int[w * h];
        for (int i = row.length - 1; i >= 0; --i) {
            row[i] = argb;
        }
        // The last argument true makes drawRGB blend by the alpha.
        g.drawRGB(row, 0, w, x, y, w, h, true);
    }

    static public final boolean contains(int x, int y, int left, int top, int right, int bottom) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /** A signed big-endian value of byteCount bytes. */
    static public final int readValue(byte[] data, int pos, int byteCount) {
        // The first byte keeps its sign, e.g. {0xFF, 0x10} over 2 bytes is -240.
        int value = data[pos];
        for (int i = 1; i < byteCount; ++i) {
            value = (value << 8) | (data[pos + i] & 0xFF);
        }
        return value;
    }

    static public final int offsetX(int distance, int angle) {
        // sin for x and cos for y make angle 0 point down, e.g. offsetX(10, 90) is 10. The cast
        // truncates toward zero.
        return (int) (distance * Math.sin(Math.toRadians(angle)));
    }

    static public final int offsetY(int distance, int angle) {
        return (int) (distance * Math.cos(Math.toRadians(angle)));
    }

    /** Whether (tx, ty) lies within range of (x, y), inside the sector degrees wide around angle. */
    static public final boolean inSector(int angle, int x, int y, int sector, int range, int tx, int ty) {
        int dx = tx - x;
        int dy = ty - y;
        // Squares are taken in double so they cannot overflow an int.
        double distance = Math.sqrt((double) dx * dx + (double) dy * dy);
        if (distance > range) {
            return false;
        }
        // A target on the point itself has no direction and counts as inside.
        if (sector >= 360 || distance == 0) {
            return true;
        }
        double a = Math.toRadians(angle);
        // Inside when the angle between the offset and the direction is at most half the sector,
        // e.g. 45 degrees for a sector of 90.
        return dx * Math.sin(a) + dy * Math.cos(a) >= distance * Math.cos(Math.toRadians(sector) / 2);
    }

    static public final Image loadImage(String name, boolean cache) {
        try {
            return Image.createImage("/bin/" + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static public final void swap(short[] values, int i, int j) {
        short value = values[i];
        values[i] = values[j];
        values[j] = value;
    }

    /** Draws a string too wide for its box, sliding through it from right to left. */
    static public final void drawScrollingString(Graphics g, String s, int x, int y, int w, int h) {
        int width = g.getFont().stringWidth(s);
        // The offset moves 2 px per call through 0..width + w - 1, so the text enters at the right
        // edge and leaves fully at the left.
        int offset = (scrollTicks++ * 2) % (width + w);
        g.setClip(x, y, w, h);
        g.drawString(s, x + w - offset, y, Graphics.LEFT | Graphics.TOP);
        // Restores the full-screen clip.
        g.setClip(0, 0, 240, 320);
    }

    static public final int sqrt(int value) {
        return (int) Math.sqrt(value);
    }

    /** Whether two boxes {left, top, right, bottom} overlap. */
    static public final boolean overlaps(short[] a, short[] b) {
        // The comparisons are strict, so boxes that only share an edge do not overlap.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    /** True chance times out of outOf. */
    static public final boolean roll(int chance, int outOf) {
        // The mask clears the sign bit, so the remainder is never negative; outOf must be above 0.
        // E.g. roll(1, 4) is true about a quarter of the time.
        return (random.nextInt() & 0x7FFFFFFF) % outOf < chance;
    }
}
