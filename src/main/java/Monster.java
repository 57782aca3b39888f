/** An actor of the kinds GameCanvas.createActor makes as Monster. */
public final class Monster extends Sprite {
}
