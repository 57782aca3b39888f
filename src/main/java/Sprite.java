import javax.microedition.lcdui.Graphics;

/**
 * Base class of every actor. attrs: [0] item type, [1] actor id, [2] flags, [3] action state,
 * [5] script id, [6] frame set, [7] sequence, [8] x, [9] y, [10]/[11] half width/height of the
 * box (0: half a cell), [14] direction 0..7, [15] wanted direction, [16] camera mode of a cut
 * scene. stats: the numbers of the actor's type, [0] hp, [1] max hp, [2] speed.
 * Flags: 2 created with the scene, 4 updated off screen, 8 updated, 16 on the map, 32/64 the
 * player's side, 128/256 the enemy's side, 1024 finished, 2048 moves while an event waits.
 * Direction indexes: 0 down, 1 down-right, 2 right, 3 up-right, 4 up, 5 up-left, 6 left,
 * 7 down-left; 16-step indexes are twice these.
 */
public class Sprite {
    static public FrameSet[] frameSets;
    /** Actors walking to a moveTo target that an event waits for. */
    static public int busyCount;

    public short[] attrs;
    public short[] stats;
    /** {frame in sequence, tick in frame} */
    public short[] animState = new short[2];
    /** {left, top, right, bottom} on the map */
    public short[] hitBox = new short[4];
    /** The muzzle point of the last shot. */
    public int[] hitPos = new int[2];
    public short homeX;
    public short homeY;
    public int hurtTimer;
    public int frameCount;
    public int actionTick;
    public byte[][] scripts;
    public byte[][] scriptEvents;
    public short scriptIndex;
    public byte[] currentScript;
    public int scriptPos;
    public boolean eventRunning;
    public int sceneSlot = -1;
    public int sceneFrame;
    private AnimPlayer[] graphics = new AnimPlayer[4];
    private short walkX;
    private short walkY;
    private short walkDirection;
    private boolean walkWaits;

    public void init(short[] data) {
        attrs = new short[17];
        // Shorts beyond the first 17 become stats, e.g. 20 shorts give 3 stats. Shorter data
        // leaves the rest of attrs at 0 and no stats.
        System.arraycopy(data, 0, attrs, 0, Math.min(data.length, attrs.length));
        stats = new short[Math.max(data.length - attrs.length, 0)];
        System.arraycopy(data, attrs.length, stats, 0, stats.length);
        homeX = attrs[8];
        homeY = attrs[9];
        setPosition(attrs[8], attrs[9]);
        // Graphics are loaded only after the position is set.
        GameCanvas.loadActorGraphics(this);
    }

    /** Steps the animation and starts the actor's script when one of its conditions holds. */
    public void preUpdate() {
        FrameSet frameSet = frameSets[attrs[6]];
        // A sequence outside the frame set is not stepped.
        if (frameSet != null && attrs[7] < frameSet.actionCount) {
            frameSet.nextFrame(attrs[7], animState);
        }
        // The box is refreshed every update, so a new size or tile size takes effect.
        updateBox();
        // A script does not start while an event runs or while the canvas is in the script state.
        if (scripts != null && !eventRunning && GameCanvas.state != GameCanvas.CS_SCRIPT) {
            GameCanvas.runActorScript(this);
        }
    }

    public boolean update() {
        if (attrs[3] == 6) {
            updateWalking();
        }
        return true;
    }

    /** One step of a cut scene: the actor takes the position and direction its record gives. */
    public void updateScene() {
        byte[] records = GameCanvas.sceneRecords[GameCanvas.activeScene][sceneSlot];
        // Each record is 9 bytes: short step, short x, short y, byte direction, action and
        // sequence. Every record due up to sceneStep is applied, so skipped steps catch up and the
        // last one wins. A record cut short at the end is never read.
        while (sceneFrame + 9 <= records.length
                && GameCanvas.bytesToShort(records[sceneFrame], records[sceneFrame + 1]) <= GameCanvas.sceneStep) {
            setPosition(GameCanvas.bytesToShort(records[sceneFrame + 2], records[sceneFrame + 3]),
                    GameCanvas.bytesToShort(records[sceneFrame + 4], records[sceneFrame + 5]));
            setDirection(records[sceneFrame + 6]);
            setAction(records[sceneFrame + 7]);
            setAnimation(records[sceneFrame + 8]);
            sceneFrame += 9;
        }
    }

    public final boolean hasFlag(int flag) {
        return (attrs[2] & flag) != 0;
    }

    public final void setFlag(int flag) {
        attrs[2] |= flag;
    }

    public final void clearFlag(int flag) {
        attrs[2] &= ~flag;
    }

    /** On the map and neither dying nor dead. */
    public final boolean isActive() {
        // Action states 4 and 5 are dying and dead.
        return hasFlag(16) && attrs[3] != 4 && attrs[3] != 5;
    }

    /** No longer updated: destroyed for good. */
    public final boolean isDead() {
        // takeHit clears flag 8 when hp runs out.
        return !hasFlag(8);
    }

    public final boolean isHostile() {
        return hasFlag(32) || hasFlag(64);
    }

    public final boolean isAlly() {
        return hasFlag(128) || hasFlag(256);
    }

    public void setAction(short action) {
        if (action != 6 && walkWaits) { // the walk an event waits for ends, reached or not
            walkWaits = false;
            --busyCount;
        }
        attrs[3] = action;
        // Runs after attrs[3] changes, so it sees the new state.
        applyTileEffect();
    }

    /** Picks the animation sequence for the action state and direction; a kind with such sequences overrides it. */
    public void applyTileEffect() {
    }

    /** Takes power damage from (sourceX, sourceY); at no hp the actor is counted and leaves the map. */
    public boolean takeHit(int sourceX, int sourceY, int type, int power) {
        // Actors without stats, such as shots, and inactive actors take no damage and report
        // false.
        if (stats.length == 0 || !isActive()) {
            return false;
        }
        // hp can go below 0.
        stats[0] -= power;
        if (stats[0] <= 0) {
            // The actor is counted before its flags change.
            GameCanvas.countActor(this);
            // Going through setAction also releases any walk an event waits for.
            setAction((short) 4);
            setFlag(1024);
            clearFlag(16);
            clearFlag(8);
        }
        return true;
    }

    public void setAnimation(int sequence) {
        // Setting the current sequence again does not restart it.
        if (attrs[7] != sequence) {
            attrs[7] = (short) sequence;
            animState[0] = 0;
            animState[1] = 0;
        }
    }

    /** The current sequence has reached the last tick of its last frame. */
    public final boolean isAnimDone() {
        // The actor's frame set must be loaded.
        return frameSets[attrs[6]].isLastTick(attrs[7], animState);
    }

    /** One step of movement in direction dir at speed stats[2]; the map's blocking cells and edges stop it. */
    public final void setFacing(int dir) {
        applyTileEffect();
        // The actor needs at least three stats. With speed 0 or less it does not move, but
        // applyTileEffect has already run.
        int speed = stats[2];
        if (speed <= 0) {
            return;
        }
        // E.g. -1 becomes 7 and 9 becomes 1.
        short angle = toAngle(normalizeDir(dir), 8);
        int x = attrs[8] + Geometry.offsetX(speed, angle);
        int y = attrs[9] + Geometry.offsetY(speed, angle);
        // The point half a cell further on is also tested, so the front of the actor does not
        // enter a blocked cell.
        int aheadX = x + Geometry.offsetX(Screen.tileWidth >> 1, angle);
        int aheadY = y + Geometry.offsetY(Screen.tileHeight >> 1, angle);
        // When either point is blocked the actor does not move at all; it never slides along the
        // wall.
        if (Screen.isBlocked(x, y) || Screen.isBlocked(aheadX, aheadY)) {
            return;
        }
        setPosition((short) x, (short) y);
    }

    public final void setDirection(short dir) {
        // Sets both the current and the wanted direction.
        attrs[14] = dir;
        attrs[15] = dir;
    }

    public final void setPosition(short x, short y) {
        attrs[8] = x;
        attrs[9] = y;
        updateBox();
    }

    private void updateBox() {
        // A half size of 0 means half a cell, e.g. 12 px with 24-px tiles.
        int halfW = attrs[10] > 0 ? attrs[10] : Screen.tileWidth >> 1;
        int halfH = attrs[11] > 0 ? attrs[11] : Screen.tileHeight >> 1;
        hitBox[0] = (short) (attrs[8] - halfW);
        hitBox[1] = (short) (attrs[9] - halfH);
        hitBox[2] = (short) (attrs[8] + halfW);
        hitBox[3] = (short) (attrs[9] + halfH);
    }

    public final short[] getBounds() {
        return hitBox;
    }

    /** Walks to (x, y) in action state 6, then faces dir; an event that waits counts it busy. */
    public final void moveTo(short x, short y, short dir, boolean wait) {
        walkX = x;
        walkY = y;
        walkDirection = dir;
        // A second waiting moveTo does not count twice, because setAction takes one away only
        // once.
        if (wait && !walkWaits) {
            walkWaits = true;
            ++busyCount;
        }
        setFlag(2048);
        setAction((short) 6);
    }

    /** The base step of action state 6: towards the moveTo target. */
    public void updateWalking() {
        int dx = walkX - attrs[8];
        int dy = walkY - attrs[9];
        // Without a speed in stats the actor walks 2 px a tick.
        int speed = stats != null && stats.length > 2 && stats[2] > 0 ? stats[2] : 2;
        // Within one step on both axes the actor snaps to the target. setAction(0) ends any wait.
        if (Math.abs(dx) <= speed && Math.abs(dy) <= speed) {
            setPosition(walkX, walkY);
            setDirection(walkDirection);
            setAction((short) 0);
            clearFlag(2048);
            return;
        }
        // Only 8 directions are used and each step is truncated, e.g. speed 4 on a diagonal moves
        // (2, 2).
        short dir = directionOf(dx, dy, 8);
        attrs[15] = dir;
        short angle = toAngle(dir, 8);
        setPosition((short) (attrs[8] + Geometry.offsetX(speed, angle)), (short) (attrs[9] + Geometry.offsetY(speed, angle)));
    }

    /** Jumps the actor's script to the given step. */
    public final void setStep(short step) {
        scriptIndex = step;
    }

    public final void addGraphic(short frameSetId, short action, int x, int y, int dx, int dy,
            boolean loop, byte mode, int duration) {
        // Four effects at most; a fifth is dropped.
        for (int i = 0; i < graphics.length; i++) {
            if (graphics[i] == null) {
                graphics[i] = new AnimPlayer(frameSetId, action, x, y, dx, dy, loop, mode, duration);
                return;
            }
        }
    }

    /** Draws this actor's own effects, the actor standing at screen point (x, y). */
    public final void drawOverlay(Graphics g, int x, int y, int layer) {
        for (int i = 0; i < graphics.length; i++) {
            // A slot whose effect has ended is emptied for reuse.
            if (graphics[i] != null && graphics[i].draw(g, x, y, layer)) {
                graphics[i] = null;
            }
        }
    }

    public void draw(Graphics g, int x, int y) {
        FrameSet frameSet = frameSets[attrs[6]];
        if (frameSet != null) {
            frameSet.drawFrame(g, attrs[7], animState[0], x, y, false);
        }
        drawOverlay(g, x, y, 100);
    }

    public final void drawShadow(Graphics g, int x, int y) {
        g.setColor(0x202020);
        g.drawArc(x - (Screen.tileWidth >> 1), y + (Screen.tileHeight >> 2), Screen.tileWidth, Screen.tileHeight >> 2, 0, 360);
    }

    /** The hp bar above a damaged actor. */
    public final void drawBars(Graphics g, int x, int y) {
        // The bar is hidden at full hp and at 0 hp.
        if (stats[0] <= 0 || stats[0] >= stats[1]) {
            return;
        }
        int w = Screen.tileWidth;
        int top = y - (Screen.tileHeight >> 1) - 6;
        g.setColor(0);
        g.fillRect(x - (w >> 1), top, w, 3);
        // Red below a third, e.g. 30 of 100.
        g.setColor(stats[0] * 3 < stats[1] ? 0xFF0000 : 0x00FF00);
        // E.g. a 24-px bar at 50 of 100 hp fills 12 px.
        g.fillRect(x - (w >> 1), top, w * stats[0] / stats[1], 3);
    }

    /** Whether the actor's item type has one of the bits of GameCanvas.itemFlags: 1 zone,
     *  2 crushable, 4 tank, 8 soldier, 16 fortress, 32 solid. */
    static public final boolean hasState(Sprite actor, int flag) {
        return (GameCanvas.itemFlags[actor.attrs[0]] & flag) != 0;
    }

    /** The direction index, in steps (8 or 16), nearest to the vector (dx, dy). */
    static public final short directionOf(int dx, int dy, int steps) {
        short best = 0;
        // The strict test keeps the lowest index on ties, so (0, 0) gives 0.
        double bestDot = -Double.MAX_VALUE;
        for (short i = 0; i < steps; i++) {
            double angle = Math.toRadians(toAngle(i, steps));
            double dot = dx * Math.sin(angle) + dy * Math.cos(angle);
            if (dot > bestDot) {
                bestDot = dot;
                best = i;
            }
        }
        return best;
    }

    /** The angle in degrees of a direction index out of steps. */
    static public final short toAngle(int index, int steps) {
        // E.g. index 3 gives 135 out of 8 steps and 67 out of 16 (the result is truncated).
        return (short) (index * 360 / steps);
    }

    /** The point of a frame set part (the muzzle of a sequence's frame) for an actor at (x, y). */
    static public final int[] partPosition(short frameSetId, short action, short frame, short x, short y) {
        int[] point = frameSets[frameSetId].partPoint(action, frame);
        return new int[] { x + point[0], y + point[1] };
    }

    static public final int normalizeDir(int dir) {
        // The second modulo keeps negative directions in 0..7.
        return ((dir % 8) + 8) % 8;
    }
}
