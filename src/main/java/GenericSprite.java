/** An actor of the kinds GameCanvas.createActor makes as GenericSprite. */
public final class GenericSprite extends Sprite {
}
