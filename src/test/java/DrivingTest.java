/*
 * Drives the player's tank in a fresh battle and checks it through the actor's attrs array, where
 * index 8 is x, 9 is y and 14 is the hull direction. The tests cover the eight digit-key
 * directions, the hull turning in place before the tank moves, stops at a blocking cell and at the
 * map's left edge, and the camera following the tank. attrs returns the field's own array, so a
 * reference taken before frames run shows the updated values afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DrivingTest {
    @Test
    public void digitKeysDriveInEightDirections() throws Exception {
        Phone phone = Phone.start().toMainMenu().toBattle();
        short[] hero = phone.attrs(phone.actor(0));
        // key, hull direction, x sign, y sign: '2' up, '3' up-right, '6' right, '9' down-right, '8' down, ...
        int[][] drives = { { '2', 4, 0, -1 }, { '3', 3, 1, -1 }, { '6', 2, 1, 0 }, { '9', 1, 1, 1 },
                { '8', 0, 0, 1 }, { '7', 7, -1, 1 }, { '4', 6, -1, 0 }, { '1', 5, -1, -1 } };
        // Each drive starts where the previous one stopped. Only the sign of the change in x and y
        // is compared, so '6' passes with direction 2, a larger x and the same y, however far the
        // tank went.
        for (int[] drive : drives) {
            int x = hero[8], y = hero[9];
            phone.hold(drive[0], 12).frames(8);
            String key = "key " + (char) drive[0];
            assertEquals(key, drive[1], hero[14]);
            assertEquals(key, drive[2], Integer.signum(hero[8] - x));
            assertEquals(key, drive[3], Integer.signum(hero[9] - y));
        }
    }

    @Test
    public void theHullTurnsBeforeTheTankMoves() throws Exception {
        Phone phone = Phone.start().toMainMenu().toBattle();
        short[] hero = phone.attrs(phone.actor(0));
        phone.down(Phone.RIGHT);
        int turning = 0;
        for (int i = 0; i < 20; i++) {
            phone.frames(1);
            // While the hull is not yet facing right (2), the tank must still be at its start,
            // (252, 660).
            if (hero[14] != 2) {
                turning++;
                assertEquals(252, hero[8]);
                assertEquals(660, hero[9]);
            }
        }
        phone.up(Phone.RIGHT);
        // A count above zero shows that the tank did not start facing right, so a real turn was
        // tested.
        assertTrue(turning > 0);
        assertEquals(2, hero[14]);
        assertTrue(hero[8] > 252);
        assertEquals(660, hero[9]);
    }

    @Test
    public void theTankStopsAtABlockingCell() throws Exception {
        Phone phone = Phone.start().toMainMenu().toBattle();
        Object hero = phone.actor(0);
        phone.place(hero, 108, 640).hold(Phone.UP, 40); // the block at columns 3..5, rows 22..23 (y 528..575)
        short[] at = phone.attrs(hero);
        assertEquals(108, at[8]);
        // y must end in 588..591. That is 12 past the block's lower edge at 576, with up to 4
        // pixels of slack, so the tank stopped against the block, not short of it or inside it.
        assertTrue("y " + at[9], at[9] >= 576 + 12 && at[9] < 576 + 12 + 4);
    }

    @Test
    public void theTankStopsAtTheMapsEdge() throws Exception {
        Phone phone = Phone.start().toMainMenu().toBattle().hold(Phone.LEFT, 90);
        short[] hero = phone.attrs(phone.actor(0));
        assertTrue("x " + hero[8], hero[8] >= 12 && hero[8] < 12 + 4);
        assertEquals(660, hero[9]);
    }

    @Test
    public void theCameraFollowsTheTank() throws Exception {
        Phone phone = Phone.start().toMainMenu().toBattle();
        short[] hero = phone.attrs(phone.actor(0));
        assertEquals(132, phone.num("GameCanvas", "cameraX"));
        assertEquals(400, phone.num("GameCanvas", "cameraY")); // held at the map's bottom edge
        phone.hold(Phone.LEFT, 30).frames(8);
        assertTrue("x " + hero[8], hero[8] < 252 - 50);
        // Once the tank has driven left, cameraX is again x - 120, as at the start (252 - 120 =
        // 132).
        assertEquals(hero[8] - 120, phone.num("GameCanvas", "cameraX"));
        phone.hold(Phone.UP, 36).frames(8);
        assertTrue("y " + hero[9], hero[9] < 560);
        // Up from the bottom, cameraY follows as y - 160. At the start, y 660 would give 500,
        // which is why cameraY was held at 400.
        assertEquals(hero[9] - 160, phone.num("GameCanvas", "cameraY"));
    }
}
