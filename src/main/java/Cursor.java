/** A marker on the map; an event triggers it instead of moving it, and then it is gone. */
public final class Cursor extends Sprite {
    public boolean triggered;

    public final boolean update() {
        // Once triggered, the marker is marked finished and taken off the map.
        if (triggered) {
            setFlag(1024);
            clearFlag(16);
        }
        return true;
    }
}
