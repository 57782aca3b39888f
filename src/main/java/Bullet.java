/**
 * A shot flying to its target point. It hits the first active actor of the other side whose box
 * it enters (the hero too, for the enemy's shots), else explodes at the target point.
 */
public final class Bullet extends Sprite {
    /** Pixels a tick. */
    static private final int SPEED = 12;
    private int originX;
    private int originY;
    private int targetX;
    private int targetY;
    private int side;
    private int power;
    private boolean exploding;

    /**
     * Takes the shot's current point, which must already be set by init, as its origin; the origin
     * becomes the source point handed to takeHit.
     */
    public final void aim(int x, int y, int side, int power) {
        originX = attrs[8];
        originY = attrs[9];
        targetX = x;
        targetY = y;
        this.side = side;
        this.power = power;
    }

    public final void fly() {
        if (hasFlag(1024)) {
            return;
        }
        // While exploding, the shot plays its sequence and stops at its last tick: flag 1024 marks
        // it finished, and clearing 16 takes it off the map.
        if (exploding) {
            preUpdate();
            if (isAnimDone()) {
                setFlag(1024);
                clearFlag(16);
            }
            return;
        }
        int dx = targetX - attrs[8];
        int dy = targetY - attrs[9];
        int distance = Geometry.sqrt(dx * dx + dy * dy);
        // Within one step it lands on the target, which also keeps distance 0 out of the division
        // below; otherwise it moves SPEED along the line, truncated: dx 30, dy 40, distance 50
        // moves 7 and 9.
        if (distance <= SPEED) {
            setPosition((short) targetX, (short) targetY);
        } else {
            setPosition((short) (attrs[8] + dx * SPEED / distance), (short) (attrs[9] + dy * SPEED / distance));
        }
        Sprite hit = findTarget();
        if (hit != null) {
            hit.takeHit(originX, originY, 1, power);
        }
        // Both a hit and reaching the target switch it to the explosion frames.
        if (hit != null || distance <= SPEED) {
            exploding = true;
            attrs[6] = GameCanvas.itemKinds[71];
            setAnimation(59);
        }
    }

    private Sprite findTarget() {
        Sprite[] actors = GameCanvas.actors;
        if (side == 21 && isHit(GameCanvas.hero)) {
            return GameCanvas.hero;
        }
        // Slot 0 and the last 50 runtime slots are skipped; side 25 matches isAlly actors, any
        // other side isHostile ones.
        for (int i = actors.length - 51; i > 0; i--) {
            Sprite actor = actors[i];
            if (actor != null && (side == 25 ? actor.isAlly() : actor.isHostile()) && isHit(actor)) {
                return actor;
            }
        }
        return null;
    }

    /**
     * Edges count: the point may lie on the box's border.
     */
    private boolean isHit(Sprite actor) {
        return actor.isActive() && Geometry.contains(attrs[8], attrs[9], actor.hitBox[0], actor.hitBox[1],
                actor.hitBox[2], actor.hitBox[3]);
    }
}
