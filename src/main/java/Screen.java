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
    static public int[] markedCells = new int[101];
    static public int markedCount;
    static public byte[] layerCounts = new byte[101];
    static public short[] layerNodes = new short[101 * 5];
    static private int columns;
    static private int rows;
    static private byte[][] cells;
    static private Image tiles;

    static public final void load(int sceneId) {
        try {
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/bin/scenes.bin"));
            dis.skip(GameCanvas.sceneOffsets[sceneId]);
            short map = dis.readShort();
            dis.close();
            dis = new DataInputStream("".getClass().getResourceAsStream("/bin/map" + map + ".bin"));
            tileWidth = dis.readByte();
            tileHeight = dis.readByte();
            columns = dis.readShort();
            rows = dis.readShort();
            tiles = Image.createImage("/bin/" + dis.readUTF() + ".png");
            cells = new byte[3][columns * rows];
            dis.readFully(cells[0]);
            dis.readFully(cells[1]);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        return cells[layer][y / tileHeight * columns + x / tileWidth];
    }

    static public final int setCell(byte layer, short x, short y, byte value) {
        int index = y / tileHeight * columns + x / tileWidth;
        cells[layer][index] = value;
        return index;
    }

    static public final void restoreCell(byte layer, int index, byte value) {
        cells[layer][index] = value;
    }

    static public final boolean isBlocked(int x, int y) {
        return x < 0 || y < 0 || x >= mapWidth || y >= mapHeight || getCell((byte) 1, (short) x, (short) y) != 0;
    }

    /** The ids (0 the hero) of the actors standing in the cell of (x, y), or null. */
    static public final short[] actorsAt(short x, short y) {
        if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) {
            return null;
        }
        byte cell = getCell((byte) 2, x, y);
        if (cell > -1 || cell <= -102) {
            return null;
        }
        int node = -cell - 1;
        short[] ids = new short[layerCounts[node]];
        for (int i = 0; i < ids.length; i++) {
            short k = layerNodes[node * 5 + i];
            ids[i] = k < 100 ? GameCanvas.visibleActorIds[k] : (short) (k - 100);
        }
        return ids;
    }

    /** Draws the map under the camera at (camX, camY), then each actor on it, row by row. */
    static public final void draw(Graphics g, int camX, int camY) {
        if (cells == null) {
            return;
        }
        int firstColumn = Math.max(camX / tileWidth - 1, 0);
        int lastColumn = Math.min((camX + 240) / tileWidth + 1, columns - 1);
        int firstRow = Math.max(camY / tileHeight - 1, 0);
        int lastRow = Math.min((camY + 320) / tileHeight + 1, rows - 1);
        g.setClip(0, 0, 240, 320);
        for (int r = firstRow; r <= lastRow; r++) {
            for (int c = firstColumn; c <= lastColumn; c++) {
                g.drawRegion(tiles, cells[0][r * columns + c] * tileWidth, 0, tileWidth, tileHeight, 0,
                        c * tileWidth - camX, r * tileHeight - camY, Graphics.LEFT | Graphics.TOP);
            }
        }
        for (int r = firstRow; r <= lastRow; r++) {
            for (int c = firstColumn; c <= lastColumn; c++) {
                byte cell = cells[2][r * columns + c];
                if (cell > -1 || cell <= -102) {
                    continue;
                }
                int node = -cell - 1;
                for (int i = 0; i < layerCounts[node]; i++) {
                    short k = layerNodes[node * 5 + i];
                    Sprite actor = k < 100 ? GameCanvas.actors[GameCanvas.visibleActorIds[k]] : GameCanvas.heroes[k - 100];
                    if (actor != null) {
                        actor.draw(g, actor.attrs[8] - camX, actor.attrs[9] - camY);
                        g.setClip(0, 0, 240, 320);
                    }
                }
            }
        }
    }
}
