import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The cut scene: SceneObject 14 at (252, 276) starts it once the player's tank is within three
 * cells; for 30 steps enemy tank 4 drives down 2 px a step from (252, 228) while the camera
 * follows actor 14 along its own records; then play resumes.
 */
public class CutSceneTest {
    static int value(Phone p, String field) throws Exception {
        return ((Number) p.get("GameCanvas", field)).intValue();
    }

    /** The battle with the player's tank 64 px below the trigger, and the scene's first step. */
    static Phone started() throws Exception {
        // The tank is 64 px below the trigger at (252, 276), inside three cells. After two frames
        // the scene is running (activeScene 0).
        Phone p = DialogueTest.battle().place(0, 252, 340).frames(2);
        assertEquals(0, value(p, "activeScene"));
        return p;
    }

    @Test
    public void theCutScenePlaysItsRecordsWithTheCameraThenPlayResumes() throws Exception {
        Phone p = started();
        for (int step = 1; step < 30; step++) {
            p.frames(1);
            assertEquals(step, value(p, "sceneStep"));
            assertEquals(252, p.attrs(4)[8]);
            // Step n puts tank 4 at 228 + 2 * (n - 1): step 1 at 228, step 29 at 284.
            assertEquals(228 + 2 * (step - 1), p.attrs(4)[9]);
            // The camera keeps actor 14 160 px below its top, and never scrolls above 0.
            assertEquals(Math.max(0, p.attrs(14)[9] - 160), value(p, "cameraY"));
        }
        p.frames(1);
        assertEquals(-1, value(p, "activeScene"));
        assertEquals(4, p.state());
        assertEquals(228 + 2 * 29, p.attrs(4)[9]); // its last record
        assertTrue((p.attrs(14)[2] & 16) == 0); // the trigger is gone
        // 340 - 160 = 180, back on the player's tank.
        assertEquals(340 - 160, value(p, "cameraY")); // back on the player's tank
        p.hold(Phone.DOWN, 20);
        assertTrue(p.attrs(0)[9] > 340);
    }

    @Test
    public void theTankStaysDuringTheSceneWhichPlaysOnlyOnce() throws Exception {
        // While the scene plays, held keys do not move the player's tank.
        Phone p = started().hold(Phone.LEFT, 20);
        assertEquals(252, p.attrs(0)[8]);
        assertEquals(340, p.attrs(0)[9]);
        // At y 300 the tank is 24 px from the trigger, well within three cells, yet the scene does
        // not start again.
        p.until(() -> value(p, "activeScene") == -1, 20).place(0, 252, 300).frames(5);
        assertEquals(-1, value(p, "activeScene"));
    }
}
