/**
 * The scene's mission actor (one a scene): result is 1 once the mission is won, -1 once it is
 * lost; GameCanvas reads and resets it. The mission timer shows while active.
 */
public final class Hud extends Sprite {
    static public int result;
    public boolean active;

    public final void init(short[] data) {
        super.init(data);
        active = true;
    }

    public final boolean update() {
        if (GameCanvas.hero.isDead()) {
            result = -1;
        }
        return true;
    }
}
