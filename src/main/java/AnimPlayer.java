import javax.microedition.lcdui.Graphics;

/**
 * An effect playing one sequence of a frame set. With mode -1 it never ends and is drawn at the
 * point its owner draws it at, moved by (dx, dy): the crosshair marker, the player's pointer.
 * Otherwise it stands at the map point (x + dx, y + dy) and ends after playing mode times.
 * loop: an endless effect cycles through its frames, else it holds its last frame.
 */
public final class AnimPlayer {
    private short frameSetId;
    private short action;
    private int x;
    private int y;
    private int dx;
    private int dy;
    private boolean loop;
    private int mode;
    private int plays;
    private short[] animState = new short[2];

    public AnimPlayer(short frameSetId, short action, int x, int y, int dx, int dy, boolean loop, byte mode,
            int duration) {
        this.dx = dx;
        this.dy = dy;
        // reset also rewinds the frame, the tick and the pass count.
        reset(frameSetId, action, x, y, loop, mode);
    }

    public final void reset(short frameSetId, short action, int x, int y, boolean loop, int mode) {
        this.frameSetId = frameSetId;
        this.action = action;
        this.x = x;
        this.y = y;
        this.loop = loop;
        this.mode = mode;
        plays = 0;
        animState[0] = 0;
        animState[1] = 0;
    }

    /** Draws the current frame and steps it; true once the effect has ended. */
    public final boolean draw(Graphics g, int originX, int originY, int layer) {
        FrameSet frameSet = Sprite.frameSets[frameSetId];
        if (frameSet == null) {
            return true;
        }
        // An endless effect follows the point its owner passes in; any other effect stays fixed on
        // the map and is shifted by the camera.
        if (mode < 0) {
            frameSet.drawFrame(g, action, animState[0], originX + dx, originY + dy, false);
        } else {
            frameSet.drawFrame(g, action, animState[0], x + dx - GameCanvas.cameraX, y + dy - GameCanvas.cameraY, false);
        }
        // Restores the full 240x320 clip for whatever is drawn next.
        g.setClip(0, 0, 240, 320);
        boolean last = frameSet.isLastTick(action, animState);
        // An endless effect without loop stops stepping at its last tick, so it holds its last
        // frame and is never removed.
        if (last && mode < 0 && !loop) {
            return false;
        }
        frameSet.nextFrame(action, animState);
        // plays counts only finished passes, e.g. mode 2 ends after the second pass; mode 0 ends
        // after the first, like mode 1.
        return last && mode >= 0 && ++plays >= mode;
    }
}
