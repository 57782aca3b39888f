import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tile map of a battlefield and the drawing of everything on it. A scene's record in
 * /bin/scenes.bin starts with the number of its map, /bin/map<number>.bin: byte tile width,
 * byte tile height, short columns, short rows, the tile image's name (UTF; its tiles side by
 * side), then a byte a cell for the ground tile and a byte a cell that blocks (not 0).
 * Layer 2 is the game's own: each frame a cell holds -(node + 1) for the actors standing on it,
 * whose ids layerNodes keeps five to a node.
 */
public final class Screen {
    static public int tileWidth = 24;
    static public int tileHeight = 24;
    static public int mapWidth;
    static public int mapHeight;
    static public int width;
    static public int height;
    /**
     * Layer 2 holds -1..-101 for nodes 0..100, which is why draw skips any value of -102 or less.
     */
    static public int[] markedCells = new int[101];
    static public int markedCount;
    static public byte[] layerCounts = new byte[101];
    /**
     * Five ids per node.
     */
    static public short[] layerNodes = new short[101 * 5];
    static private int columns;
    static private int rows;
    static private byte[][] cells;
    static private Image tiles;

    static public final void load(int sceneId) {
        try {
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/bin/scenes.bin"));
            // sceneOffsets gives the byte offset of each scene's record.
            dis.skipBytes(GameCanvas.sceneOffsets[sceneId]);
            short map = dis.readShort();
            dis.close();
            dis = new DataInputStream("".getClass().getResourceAsStream("/bin/map" + map + ".bin"));
            tileWidth = dis.readByte();
            tileHeight = dis.readByte();
            columns = dis.readShort();
            rows = dis.readShort();
            tiles = Image.createImage("/bin/" + dis.readUTF() + ".png");
            // Layers 0 and 1 are read from the file; layer 2 starts empty.
            cells = new byte[3][columns * rows];
            dis.readFully(cells[0]);
            dis.readFully(cells[1]);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sizes in pixels, e.g. 40 columns of 24-px tiles are 960 px wide.
        mapWidth = width = columns * tileWidth;
        mapHeight = height = rows * tileHeight;
        markedCount = 0;
    }

    static public final void release() {
        cells = null;
        tiles = null;
    }

    static public final void shutdown() {
        release();
    }

    /** The map is drawn from its cells each frame, so a camera move needs nothing prepared. */
    static public final void update(int camX, int camY, boolean moved) {
    }

    static public final byte getCell(byte layer, short x, short y) {
        // The point must be on the map.
        return cells[layer][cellOf(x, y)];
    }

    static public final int setCell(byte layer, short x, short y, byte value) {
        int index = cellOf(x, y);
        cells[layer][index] = value;
        return index;
    }

    static public final void restoreCell(byte layer, int index, byte value) {
        cells[layer][index] = value;
    }

    static public final boolean isBlocked(int x, int y) {
        int cell = cellOf(x, y);
        // Any point off the map counts as blocked, so the map's edges stop movement.
        return cell < 0 || cells[1][cell] != 0;
    }

    /** The ids (0 the hero) of the visible actors on the map standing in the cell of (x, y), or null. */
    static public final short[] actorsAt(short x, short y) {
        int cell = cellOf(x, y);
        if (cell < 0) {
            return null;
        }
        // Room for every visible actor plus the hero.
        short[] ids = new short[GameCanvas.actorCount + 1];
        int count = 0;
        for (int i = 0; i < GameCanvas.actorCount; i++) {
            Sprite actor = GameCanvas.actors[GameCanvas.visibleActorIds[i]];
            if (actor != null && actor.hasFlag(16) && cellOf(actor.attrs[8], actor.attrs[9]) == cell) {
                ids[count++] = GameCanvas.visibleActorIds[i];
            }
        }
        if (GameCanvas.hero.hasFlag(16) && cellOf(GameCanvas.hero.attrs[8], GameCanvas.hero.attrs[9]) == cell) {
            ids[count++] = 0;
        }
        if (count == 0) {
            return null;
        }
        short[] found = new short[count];
        System.arraycopy(ids, 0, found, 0, count);
        return found;
    }

    static private int cellOf(int x, int y) {
        if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) {
            return -1;
        }
        // E.g. with 24-px tiles and 40 columns, (50, 30) is row 1, column 2, so cell 42.
        return y / tileHeight * columns + x / tileWidth;
    }

    /** Draws the map under the camera at (camX, camY), then each actor on it, row by row. */
    static public final void draw(Graphics g, int camX, int camY) {
        if (cells == null) {
            return;
        }
        // One extra tile past each screen edge, clamped to the map.
        int firstColumn = Math.max(camX / tileWidth - 1, 0);
        int lastColumn = Math.min((camX + 240) / tileWidth + 1, columns - 1);
        int firstRow = Math.max(camY / tileHeight - 1, 0);
        int lastRow = Math.min((camY + 320) / tileHeight + 1, rows - 1);
        g.setClip(0, 0, 240, 320);
        for (int r = firstRow; r <= lastRow; r++) {
            for (int c = firstColumn; c <= lastColumn; c++) {
                // Tile n of the image sits at x = n * tileWidth.
                g.drawRegion(tiles, cells[0][r * columns + c] * tileWidth, 0, tileWidth, tileHeight, 0,
                        c * tileWidth - camX, r * tileHeight - camY, Graphics.LEFT | Graphics.TOP);
            }
        }
        // A second pass, so that every actor is drawn over all of the ground. Rows further down
        // are drawn later and cover the rows above.
        for (int r = firstRow; r <= lastRow; r++) {
            for (int c = firstColumn; c <= lastColumn; c++) {
                byte cell = cells[2][r * columns + c];
                // 0 and above mean no actors; -102 and below fall outside the node table.
                if (cell > -1 || cell <= -102) {
                    continue;
                }
                int node = -cell - 1;
                for (int i = 0; i < layerCounts[node]; i++) {
                    short k = layerNodes[node * 5 + i];
                    // Ids below 100 index visibleActorIds; ids of 100 and above index heroes.
                    Sprite actor = k < 100 ? GameCanvas.actors[GameCanvas.visibleActorIds[k]] : GameCanvas.heroes[k - 100];
                    if (actor != null) {
                        actor.draw(g, actor.attrs[8] - camX, actor.attrs[9] - camY);
                        // An actor's draw may change the clip.
                        g.setClip(0, 0, 240, 320);
                    }
                }
            }
        }
    }
}
