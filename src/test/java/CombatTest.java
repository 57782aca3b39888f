/*
 * Plays chapter 1's first battle and checks aiming, firing, hits, support calls and the player's
 * own destruction. Each test moves actors with place, changes values in the arrays returned by
 * stats and attrs, steps frames, and then reads counters such as gold and kills from GameCanvas.
 * The writes only take effect because those arrays are the game's own. Loops that poll one frame
 * at a time stop at the event they wait for, with a cap so a miss fails instead of hanging.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombatTest {
    /**
     * These are the ids passed to shots() to count the shells and machine-gun bullets currently in
     * flight.
     */
    static final int SHELL = 59, BULLET = 60;

    static Phone battle() throws Exception {
        return Phone.start().toMainMenu().toBattle();
    }

    // ---------------------------------------------------------------- aiming

    @Test
    public void theTurretTurnsToTheLockedEnemyInFrontAndZeroSwitchesTargets() throws Exception {
        Phone phone = battle();
        Object hero = phone.actor(0);
        phone.frames(10);
        // With no target in front, the marker's action is 66; once a target is locked it becomes
        // 67.
        assertEquals(66, phone.num("GameCanvas", "markerAction"));
        // two soldiers in front, out of the machine gun's reach: 15 degrees right and 7 left of straight ahead
        phone.place(phone.actor(5), 236, 530).place(phone.actor(6), 287, 530).frames(12);
        assertEquals(67, phone.num("GameCanvas", "markerAction"));
        // Soldier 6, 7 degrees off, is the one locked; it is nearer to straight ahead than soldier
        // 5 at 15 degrees.
        assertEquals(6, phone.get(hero, "nearTargetId"));
        assertEquals(7, ((short[]) phone.get(hero, "savedState"))[14]); // up and a little right
        phone.hold('0', 1).frames(6); // a tap: '0' switches on every frame it is held
        assertEquals(5, phone.get(hero, "nearTargetId"));
        assertEquals(8, ((short[]) phone.get(hero, "savedState"))[14]); // up
    }

    // ---------------------------------------------------------------- firing

    @Test
    public void fireShootsAShellOnceReloadedAndTheReloadBarRefills() throws Exception {
        // Twenty frames are enough for attackCounter to reach the reload value in stats[8], which
        // is the condition for a shot.
        Phone phone = battle().frames(20);
        Object hero = phone.actor(0);
        int reload = phone.stats(hero)[8];
        assertEquals(reload, phone.get(hero, "attackCounter"));
        phone.press(Phone.FIRE);
        assertEquals(1, phone.shots(SHELL));
        assertTrue((Integer) phone.get(hero, "attackCounter") < reload);
        // After a shot the counter is back to full after exactly reload frames.
        phone.frames(reload);
        assertEquals(reload, phone.get(hero, "attackCounter"));
        phone.frames(20);
        assertEquals(0, phone.shots(SHELL)); // the first one has burst
        // The '5' key fires just as FIRE does.
        phone.press('5');
        assertEquals(1, phone.shots(SHELL));
    }

    @Test
    public void noShotWhileReloading() throws Exception {
        // Holding FIRE for 10 frames gives exactly one shell, because the counter is below full
        // for the rest of the hold.
        Phone phone = battle().frames(20).hold(Phone.FIRE, 10);
        assertEquals(1, phone.shots(SHELL));
    }

    @Test
    public void theMachineGunFiresByItselfAtASoldierInFront() throws Exception {
        Phone phone = battle().frames(10);
        Object soldier = phone.actor(7);
        phone.place(soldier, 252, 590).place(phone.actor(10), 440, 700); // the friendly tank's shells left out
        int bullets = 0;
        for (int i = 0; i < 20; i++) {
            // Bullets appear and burst within a few frames, so the loop keeps the highest count
            // seen in any one frame rather than the count at the end.
            bullets = Math.max(bullets, phone.frames(1).shots(BULLET));
        }
        assertTrue(bullets > 0);
        assertTrue(phone.stats(soldier)[0] < 20);
        assertEquals(0, phone.shots(SHELL));
    }

    // ---------------------------------------------------------------- hits

    @Test
    public void aShellHitCostsHpKnocksBackAndAKillIsCountedWithItsMerit() throws Exception {
        Phone phone = battle().frames(20);
        Object tank = phone.actor(4);
        short[] at = phone.attrs(tank);
        phone.place(phone.actor(10), 440, 700); // the friendly tank out of the way: this is the player's kill
        // The enemy tank is placed straight ahead of the hero, which starts at (252, 660).
        phone.place(tank, 252, 540).frames(2).press(Phone.FIRE);
        int y = at[9];
        // The loop records y on the last frame before the hit lands, so the later check shows the
        // tank pushed back from where it stood. The hit takes 120 down to 95.
        for (int i = 0; i < 20 && phone.stats(tank)[0] == 120; i++) {
            y = at[9];
            phone.frames(1);
        }
        assertEquals(120 - 25, phone.stats(tank)[0]);
        assertEquals(3, at[3]); // knocked back
        phone.frames(2);
        assertTrue(at[9] < y);

        // With 10 HP left, the next shell kills. Gold is read on the frame before the explosion,
        // so the + 300 measures this kill's merit alone.
        phone.stats(tank)[0] = 10;
        phone.frames(20).press(Phone.FIRE);
        int gold = phone.num("GameCanvas", "gold");
        for (int i = 0; i < 20 && at[3] != 4; i++) {
            gold = phone.num("GameCanvas", "gold");
            phone.frames(1);
        }
        assertEquals(4, at[3]); // exploding
        assertEquals(1, phone.num("GameCanvas", "tanksDestroyed"));
        assertEquals(gold + 300, phone.num("GameCanvas", "gold"));
        phone.frames(30);
        assertFalse(phone.onMap(tank));
        // Bit 8 of attrs[2] is cleared once the tank is destroyed for good.
        assertTrue((at[2] & 8) == 0); // no life left: destroyed for good
    }

    @Test
    public void aHitOfPowerOver30OnThePlayerShakesTheScreen() throws Exception {
        Phone phone = battle();
        Object hero = phone.actor(0);
        Object tank = phone.actor(4);
        // A power of 35 is just over the threshold of 30 that this test checks.
        phone.stats(tank)[9] = 35;
        phone.stats(tank)[24] = 1000; // fires as soon as it can
        phone.place(tank, 252, 540);
        // The loop waits up to 300 frames for the hero's 1100 HP to change, so the asserts that
        // follow see the first hit only.
        for (int i = 0; i < 300 && phone.stats(hero)[0] == 1100; i++) {
            phone.frames(1);
        }
        assertEquals(1100 - 35, phone.stats(hero)[0]);
        assertTrue(phone.num("GameCanvas", "shakeTicks") > 0);
        // During the shake the camera sits 4 pixels off its resting y of 400, on either side.
        assertEquals(4, Math.abs(phone.num("GameCanvas", "cameraY") - 400));
    }

    @Test
    public void drivingOverASoldierCrushesIt() throws Exception {
        Phone phone = battle();
        Object soldier = phone.actor(7);
        phone.stats(soldier)[0] = 500; // more than the machine gun takes in the time
        // The soldier is 40 pixels ahead of the hero. A crush takes at least 1000 HP, so 500 must
        // drop to -500 or lower.
        phone.place(soldier, 252, 620).hold(Phone.UP, 14);
        assertTrue(phone.stats(soldier)[0] <= 500 - 1000);
        assertEquals(4, phone.attrs(soldier)[3]); // exploding
        assertTrue(phone.num("GameCanvas", "soldiersKilled") >= 1);
    }

    @Test
    public void onlyWhatStandsInAUnitsOwnCellIsCrushed() throws Exception {
        Phone phone = battle();
        Object soldier = phone.actor(7);
        phone.stats(soldier)[0] = 500; // the machine gun keeps firing at it, shots come and go
        // Soldier 7 sits 70 pixels ahead for 60 frames while the other soldiers are at least 190
        // pixels away. None of them may lose HP or be counted as killed.
        phone.place(soldier, 252, 590).frames(60);
        for (int id : new int[] { 5, 6, 8 }) { // 190 pixels and more from every unit of the player's side
            assertEquals("soldier " + id, 20, phone.stats(phone.actor(id))[0]);
        }
        assertEquals(0, phone.num("GameCanvas", "soldiersKilled"));
    }

    @Test
    public void crushingACivilianCountsACivilianAndCostsMerit() throws Exception {
        Phone phone = battle();
        Object civilian = phone.actor(12);
        // The hero is moved beside the civilian and driven up for 25 frames, long enough to reach
        // it. The merit starts at 10000, and the crush costs 100.
        phone.place(phone.actor(0), 60, 640).hold(Phone.UP, 25);
        assertFalse(phone.onMap(civilian));
        assertEquals(1, phone.num("GameCanvas", "civiliansKilled"));
        assertEquals(10000 - 100, phone.num("GameCanvas", "gold"));
    }

    @Test
    public void aFriendlyTankDestroyedIsCountedAsAFriendlyLoss() throws Exception {
        Phone phone = battle();
        Object friend = phone.actor(10);
        Object tank = phone.actor(4);
        phone.stats(friend)[0] = 10;
        phone.stats(tank)[24] = 1000;
        // Enemy tank 4 is placed where it can hit friend 10, which has 10 HP left. The kill goes
        // to friendlyLosses, and tanksDestroyed, which counts the player's kills, stays 0.
        phone.place(tank, 180, 520);
        for (int i = 0; i < 300 && phone.num("GameCanvas", "friendlyLosses") == 0; i++) {
            phone.frames(1);
        }
        assertEquals(1, phone.num("GameCanvas", "friendlyLosses"));
        assertEquals(0, phone.num("GameCanvas", "tanksDestroyed"));
    }

    @Test
    public void aFortressDestroyedIsCountedWithItsMerit() throws Exception {
        Phone phone = battle().frames(20);
        Object fortress = phone.actor(9);
        phone.stats(fortress)[0] = 10;
        // A fortress placed ahead with 10 HP dies from one shell within 15 frames and adds 1000
        // merit.
        phone.place(fortress, 252, 540).frames(2).press(Phone.FIRE).frames(15);
        assertEquals(1, phone.num("GameCanvas", "fortressesDestroyed"));
        assertEquals(10000 + 1000, phone.num("GameCanvas", "gold"));
    }

    // ---------------------------------------------------------------- support

    @Test
    public void starCallsSupportOnTheEnemiesInSightWhenTheChargeBarIsFull() throws Exception {
        // One hundred frames fill chargeTicks to 100, the full bar. A single STAR press spends one
        // of the three calls and restarts the charge.
        Phone phone = battle().frames(100);
        assertEquals(100, phone.num("Fighter", "chargeTicks"));
        assertEquals(3, phone.call("Specials", "remaining"));
        phone.press(Phone.STAR);
        assertEquals(2, phone.call("Specials", "remaining"));
        assertTrue(phone.num("Fighter", "chargeTicks") < 5);
        // STAR sends one shell per enemy in sight, four here, and all four soldiers are dead
        // within 20 frames.
        assertEquals(4, phone.shots(SHELL)); // one on each of the four soldiers in sight
        phone.frames(20);
        assertEquals(4, phone.num("GameCanvas", "soldiersKilled"));
    }

    @Test
    public void starDoesNothingBeforeTheChargeBarIsFull() throws Exception {
        // Fifty frames leave the bar half full, so STAR is ignored. The charge keeps counting past
        // 50 and no call is spent.
        Phone phone = battle().frames(50).press(Phone.STAR);
        assertEquals(3, phone.call("Specials", "remaining"));
        assertEquals(0, phone.shots(SHELL));
        assertTrue(phone.num("Fighter", "chargeTicks") > 50);
    }

    @Test
    public void supportIsUsedUpAfterThreeCalls() throws Exception {
        Phone phone = battle();
        // Three cycles of a full charge followed by STAR use up all three calls.
        for (int i = 0; i < 3; i++) {
            phone.frames(100).press(Phone.STAR);
        }
        assertEquals(0, phone.call("Specials", "remaining"));
        // Once the calls are used up the bar no longer charges, even after 120 frames, and STAR
        // fires nothing.
        phone.frames(120);
        assertEquals(0, phone.num("Fighter", "chargeTicks"));
        phone.press(Phone.STAR);
        assertEquals(0, phone.shots(SHELL));
    }

    // ---------------------------------------------------------------- the player's end

    @Test
    public void thePlayersTankAtNoHpExplodesAndLeavesTheMap() throws Exception {
        Phone phone = battle();
        Object hero = phone.actor(0);
        short[] at = phone.attrs(hero);
        Object tank = phone.actor(4);
        phone.stats(hero)[0] = 20;
        phone.stats(tank)[24] = 1000;
        phone.place(tank, 252, 540);
        boolean exploded = false;
        // The explosion state (4) lasts only some frames before the tank leaves the map, so the
        // loop ORs it into a flag on every frame instead of checking it once at the end.
        for (int i = 0; i < 400 && phone.onMap(hero); i++) {
            phone.frames(1);
            exploded |= at[3] == 4;
        }
        assertTrue(exploded);
        assertFalse(phone.onMap(hero));
        assertTrue((at[2] & 8) == 0); // no longer updated
    }
}
