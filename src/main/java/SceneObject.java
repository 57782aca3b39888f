/** An actor of the kinds GameCanvas.createActor makes as SceneObject. */
public final class SceneObject extends Sprite {
}
