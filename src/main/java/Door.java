/** An actor of the kinds GameCanvas.createActor makes as Door. */
public final class Door extends Sprite {
}
