/** The shots in flight: each a Bullet in one of GameCanvas.actors' runtime slots. */
public final class Effects {
    /**
     * Fires a shot of item type weapon from (x, y) at (targetX, targetY). side 25 is a shot of the
     * player's side, 21 one of the enemy's; power is the damage it does.
     */
    static public final void launch(int x, int y, int weapon, int targetX, int targetY, int side, int power) {
        // With no free slot the shot is dropped.
        int slot = GameCanvas.findFreeActorSlot();
        if (slot < 0) {
            return;
        }
        Bullet bullet = new Bullet();
        // Seventeen shorts fill attrs exactly, so the shot has no stats and takeHit ignores it.
        short[] data = new short[17];
        data[0] = (short) weapon;
        data[1] = (short) slot;
        // Flag 16: on the map.
        data[2] = 16;
        data[5] = -1;
        data[6] = GameCanvas.itemKinds[weapon];
        data[8] = (short) x;
        data[9] = (short) y;
        bullet.init(data);
        bullet.aim(targetX, targetY, side, power);
        GameCanvas.actors[slot] = bullet;
    }

    /** Moves every shot one step. */
    static public final void update() {
        Sprite[] actors = GameCanvas.actors;
        // Shots live only in the last 50 slots of actors.
        for (int i = actors.length - 50; i < actors.length; i++) {
            if (actors[i] instanceof Bullet) {
                ((Bullet) actors[i]).fly();
            }
        }
    }

    /** Takes every shot off the battlefield. */
    static public final void clear() {
        Sprite[] actors = GameCanvas.actors;
        // With no actor table there is nothing to clear.
        if (actors == null) {
            return;
        }
        for (int i = actors.length - 50; i < actors.length; i++) {
            if (actors[i] instanceof Bullet) {
                actors[i] = null;
            }
        }
    }
}
