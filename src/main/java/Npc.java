/** An actor of the kinds GameCanvas.createActor makes as Npc. */
public final class Npc extends Sprite {
}
