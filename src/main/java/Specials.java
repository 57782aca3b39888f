/**
 * Support the player calls in with '*' once the charge bar is full: a barrage of shells on every
 * enemy in sight, three times a battle.
 */
public final class Specials {
    static private final int CALLS = 3;
    static private final int SHELL = 59;
    static private final int POWER = 60;
    static private Fighter battleHero;
    static private int used;

    static public final int remaining() {
        // A new hero object gets three fresh calls.
        if (battleHero != GameCanvas.hero) {
            battleHero = GameCanvas.hero;
            used = 0;
        }
        return CALLS - used;
    }

    static public final void use() {
        // Does nothing once the calls are used up.
        if (remaining() <= 0) {
            return;
        }
        ++used;
        for (int i = 0; i < GameCanvas.actorCount; i++) {
            Sprite actor = GameCanvas.actors[GameCanvas.visibleActorIds[i]];
            if (actor != null && actor.isAlly() && actor.isActive()) {
                // Each shell starts 160 px above its target and falls onto it as a shot of side
                // 25.
                Effects.launch(actor.attrs[8], actor.attrs[9] - 160, SHELL, actor.attrs[8], actor.attrs[9], 25, POWER);
            }
        }
    }
}
