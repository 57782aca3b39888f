/** An actor of the kinds GameCanvas.createActor makes as SpecialObject. */
public final class SpecialObject extends Sprite {
}
