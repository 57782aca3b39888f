import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The wall gap's event: zone actor 13 (x 180..324, y 360..384) starts script 2 of the level
 * when the player's tank enters it, once (itemVars[12]).
 */
public class EventTest {
    /**
     * Reads any numeric GameCanvas field as an int, whatever its declared width.
     */
    static int value(Phone p, String field) throws Exception {
        return ((Number) p.get("GameCanvas", field)).intValue();
    }

    /**
     * Tests a bit of attrs[2]. Bit 16 is the one Phone.onMap reads as "on the map".
     */
    static boolean has(Phone p, int actor, int flag) throws Exception {
        return (p.attrs(actor)[2] & flag) != 0;
    }

    static int busy(Phone p) throws Exception {
        return (Integer) p.get("Sprite", "busyCount");
    }

    /** The player's tank driven down into the gap from north of it. */
    static Phone intoTheGap(Phone p) throws Exception {
        // Starting at y 350, 10 pixels above the zone's top edge at 360, twenty frames of DOWN
        // carry the tank into it.
        p.place(0, 252, 350).hold(Phone.DOWN, 20);
        assertEquals(8, p.state());
        return p;
    }

    @Test
    public void enteringTheWallGapRunsItsEvent() throws Exception {
        Phone p = DialogueTest.battle();
        int hp = p.stats(0)[0];
        intoTheGap(p);
        assertEquals(0, p.attrs(0)[14]); // facing down, as it drove in
        assertEquals(true, p.get(p.actor(15), "triggered"));
        assertTrue(has(p, 16, 16)); // actor 16 appears at cell (9, 17) and walks right
        assertEquals(420, p.attrs(16)[9]);
        assertEquals(1, busy(p));
        int cameraY = value(p, "cameraY");
        // Waits at most 60 frames for Sprite.busyCount to reach 0.
        p.until(() -> busy(p) == 0, 60);
        assertEquals(8, p.state()); // the event waited for the walk
        assertEquals(cameraY, value(p, "cameraY"));
        assertEquals(300, p.attrs(16)[8]); // cell (12, 17)
        assertEquals(2, p.attrs(16)[14]); // facing right
        assertEquals(26, value(p, "letterboxBars"));

        // the camera pans to cell (10, 5), up to the map's top edge, then back to the tank
        p.frames(2);
        assertEquals(11, p.state());
        p.until(() -> value(p, "cameraY") == 0, 60);
        assertEquals(0, value(p, "cameraY"));
        // Checks both conditions, so the camera passing its old y while it is still panning does
        // not end the wait early.
        p.until(() -> value(p, "cameraY") == cameraY && p.state() == 8, 100);
        assertEquals(8, p.state());
        assertEquals(cameraY, value(p, "cameraY"));
        p.frames(1);
        assertTrue(value(p, "shakeTicks") > 0);
        // The shake moves the camera off its resting place.
        assertNotEquals(cameraY, value(p, "cameraY"));
        p.until(() -> value(p, "fadeAlpha") == 255, 20);
        assertEquals(8, p.state());

        p.until(4, 20);
        assertEquals(4, p.state());
        assertEquals(hp + 100, p.stats(0)[0]);
        assertEquals(5, ((short[]) p.get("GameCanvas", "itemVars"))[13]);
        assertFalse(has(p, 16, 16)); // actor 16 left
        assertEquals(252, p.attrs(0)[8]); // moved to cell (10, 20), facing up
        assertEquals(492, p.attrs(0)[9]);
        assertEquals(4, p.attrs(0)[14]);
        p.frames(20); // the screen fades in and the bars slide out as play goes on
        assertTrue(value(p, "fadeAlpha") <= 0);
        assertEquals(0, value(p, "letterboxBars"));
        assertEquals(0, value(p, "effectFlags") & (2 | 4 | 8 | 16));
        assertTrue(has(p, 15, 1024) && !has(p, 15, 16)); // the cursor is gone
    }

    @Test
    public void theGapEventRunsOnlyOnce() throws Exception {
        // until(4, 300) lets the whole event finish before the second entry is tried.
        Phone p = intoTheGap(DialogueTest.battle()).until(4, 300);
        int hp = p.stats(0)[0];
        // y 372 lies inside the zone's 360..384.
        p.place(0, 252, 372).frames(5);
        assertEquals(4, p.state());
        assertEquals(hp, p.stats(0)[0]);
        assertFalse(has(p, 16, 16));
    }
}
