/** A marker that an event triggers instead of moving it. */
public final class Cursor extends Sprite {
    public boolean triggered;
}
