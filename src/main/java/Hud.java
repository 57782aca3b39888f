/**
 * The scene's mission actor (one a scene): it runs the mission's script, and decides the mission:
 * result is -1 once the hero is destroyed, 1 once no enemy marked 256 (a fortress) is left;
 * GameCanvas reads and resets it. The mission timer shows while active.
 */
public final class Hud extends Sprite {
    static public int result;
    public boolean active;

    public final void init(short[] data) {
        super.init(data);
        active = true;
    }

    public final boolean update() {
        preUpdate();
        // Once the mission is decided it stays inactive; result keeps its value until GameCanvas
        // resets it.
        if (!active) {
            return true;
        }
        // The hero's loss is checked first, so when both happen in the same frame the result is
        // -1.
        if (GameCanvas.hero.isDead()) {
            result = -1;
            active = false;
        } else if (!isTargetLeft()) {
            result = 1;
            active = false;
        }
        return true;
    }

    private boolean isTargetLeft() {
        // Slot 0 is not scanned.
        for (int i = GameCanvas.actors.length - 1; i > 0; i--) {
            Sprite actor = GameCanvas.actors[i];
            if (actor != null && actor.hasFlag(256) && !actor.isDead()) {
                return true;
            }
        }
        return false;
    }
}
