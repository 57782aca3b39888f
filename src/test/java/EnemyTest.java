/*
 * Checks the AI of the other actors in a fresh battle. An enemy tank turns toward the player,
 * drives at him and fires. The friendly tank (actor 10) shoots an enemy. The unarmed truck (actor
 * 11) follows the player. An enemy with a life left returns to its home spot, but only once that
 * spot is clear. Hits are seen as hp in stats[0] dropping by 25, from 1100 for the player or from
 * 120 for an enemy.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyTest {
    static Phone battle() throws Exception {
        return Phone.start().toMainMenu().toBattle();
    }

    /**
     * Straight-line distance between two actors' positions, truncated to an int.
     */
    static int distance(Phone phone, Object a, Object b) throws Exception {
        short[] p = phone.attrs(a), q = phone.attrs(b);
        return (int) Math.hypot(p[8] - q[8], p[9] - q[9]);
    }

    @Test
    public void anEnemyTankSpotsThePlayerTurnsDrivesTowardHimAndFires() throws Exception {
        Phone phone = battle();
        Object hero = phone.actor(0);
        Object tank = phone.actor(4);
        short[] at = phone.attrs(tank);
        phone.place(phone.actor(10), 440, 700); // the friendly tank out of the way
        phone.stats(tank)[24] = 1000; // fires as soon as it can
        phone.place(tank, 80, 660); // 172 pixels left of the player, facing down
        boolean turned = false;
        // The loop stops on the first frame the player's hp leaves 1100, so exactly one hit is
        // counted. turned records any frame in which the enemy faced right (2), toward the player.
        for (int i = 0; i < 200 && phone.stats(hero)[0] == 1100; i++) {
            phone.frames(1);
            turned |= at[14] == 2;
        }
        assertTrue(turned);
        // The tank is more than 20 pixels right at an unchanged y, so it drove straight at the
        // player along its row.
        assertTrue(at[8] > 80 + 20);
        assertEquals(660, at[9]);
        assertEquals(1100 - 25, phone.stats(hero)[0]);
    }

    @Test
    public void theFriendlyTankFightsTheEnemies() throws Exception {
        Phone phone = battle();
        Object tank = phone.actor(4);
        phone.stats(phone.actor(10))[24] = 1000;
        phone.place(tank, 180, 480); // 156 pixels from the friendly tank, out of the player's sight
        // Runs until the enemy's hp first leaves 120, at most 200 frames, so a single 25-point hit
        // is expected.
        for (int i = 0; i < 200 && phone.stats(tank)[0] == 120; i++) {
            phone.frames(1);
        }
        assertEquals(120 - 25, phone.stats(tank)[0]);
    }

    @Test
    public void theUnarmedTruckFollowsThePlayer() throws Exception {
        Phone phone = battle();
        Object hero = phone.actor(0);
        Object truck = phone.actor(11);
        // Driving left for 40 frames opens a gap of over 100 pixels. After 60 idle frames the
        // truck must be within 62 pixels and must itself have moved left.
        phone.hold(Phone.LEFT, 40);
        assertTrue(distance(phone, hero, truck) > 100);
        phone.frames(60);
        assertTrue(distance(phone, hero, truck) <= 62);
        assertTrue(phone.attrs(truck)[8] < 324 - 100);
    }

    @Test
    public void anEnemyWithALifeLeftComesBackAtItsHomePosition() throws Exception {
        Phone phone = battle();
        Object tank = phone.actor(2); // home (108, 108), two lives
        short[] at = phone.attrs(tank);
        phone.place(phone.actor(0), 108, 320).place(tank, 108, 200);
        phone.stats(tank)[0] = 10;
        // After 20 frames to settle, the player fires from 120 pixels below at the tank, which has
        // 10 hp.
        phone.frames(20).press(Phone.FIRE);
        boolean left = false;
        // Waits for the tank to leave the map (flag 16 cleared) and then come back, at most 100
        // frames. On its return it must be home with full hp of 120.
        for (int i = 0; i < 100 && !(left && phone.onMap(tank)); i++) {
            phone.frames(1);
            left |= !phone.onMap(tank);
        }
        assertTrue(left);
        assertTrue(phone.onMap(tank));
        assertEquals(108, at[8]);
        assertEquals(108, at[9]);
        assertEquals(120, phone.stats(tank)[0]);
        assertEquals(0, at[3]);
    }

    @Test
    public void anEnemyComesBackOnlyOnceItsHomeSpotIsClear() throws Exception {
        Phone phone = battle();
        Object tank = phone.actor(2);
        phone.place(phone.actor(0), 108, 108).place(tank, 108, 24); // the player on its home spot
        phone.stats(tank)[0] = 10;
        phone.frames(20).press(Phone.FIRE);
        for (int i = 0; i < 60 && phone.onMap(tank); i++) {
            phone.frames(1);
        }
        // Twenty frames after it is removed, the tank is still off the map, because the player
        // holds its home spot.
        phone.frames(20);
        assertFalse(phone.onMap(tank));
        phone.down(Phone.DOWN); // the player drives off the spot
        for (int i = 0; i < 40 && !phone.onMap(tank); i++) {
            phone.frames(1);
        }
        phone.up(Phone.DOWN);
        assertTrue(phone.onMap(tank));
        assertEquals(108, phone.attrs(tank)[8]);
        assertEquals(108, phone.attrs(tank)[9]);
        // The player is at least 24 pixels below the home spot when the tank reappears, so the
        // return waited for the spot to clear.
        assertTrue(phone.attrs(phone.actor(0))[9] >= 108 + 24); // only once the player has left the spot
    }
}
