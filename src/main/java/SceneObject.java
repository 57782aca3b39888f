/** Starts its cut scene (the one of GameCanvas's world data that names it) once the hero comes within three cells. */
public final class SceneObject extends Sprite {
    public final boolean update() {
        Sprite hero = GameCanvas.hero;
        // Only while no scene runs: the Manhattan distance must be under three tile widths, e.g.
        // 72 px with 24-px tiles.
        if (GameCanvas.activeScene == -1
                && Math.abs(attrs[8] - hero.attrs[8]) + Math.abs(attrs[9] - hero.attrs[9]) < Screen.tileWidth * 3) {
            GameCanvas.sceneTrigger = this;
            GameCanvas.activeScene = GameCanvas.findSceneIndex(attrs[1]);
        }
        return true;
    }
}
