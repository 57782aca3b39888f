/*
 * Tests the tank screen, screen 3, opened from ArmoryTest.armory by pressing DOWN once per tank
 * index and then FIRE. FIRE on an owned tank starts the level, state 3. On a tank for sale it
 * raises buyConfirm, where FIRE buys if the merit covers the price and otherwise sets buyFailed,
 * and RIGHT_SOFT cancels or dismisses. status reads column 23 of the tank's row: 1 for sale, 2
 * owned.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The tank screen: tank 1 for sale at 3500 merit, tank 2 at 5000, tank 5 at 15000; a new game has 10000. */
public class TankScreenTest {
    private static Phone tankScreen(int tank) throws Exception {
        Phone p = ArmoryTest.armory();
        for (int i = 0; i < tank; i++) {
            p.press(Phone.DOWN);
        }
        p.press(Phone.FIRE);
        assertEquals(3, p.get("BattleUi", "currentScreen"));
        assertEquals(tank, p.get("BattleUi", "tankIndex"));
        return p;
    }

    private static int status(Phone p, int tank) throws Exception {
        return ((short[][]) p.get("Fighter", "frameTables"))[tank][23];
    }

    @Test
    public void descriptionScrollsAndAnOwnedTankStartsTheLevel() throws Exception {
        Phone p = tankScreen(0);
        p.hold(Phone.DOWN, 10);
        assertTrue((Integer) p.get("BattleUi", "scrollOffset") < 0);
        // Holding UP long enough brings the description back to offset 0 and no further.
        p.hold(Phone.UP, 100);
        assertEquals(0, p.get("BattleUi", "scrollOffset"));
        // Tank 0 is owned on a new game, so FIRE starts the level with sceneId 0 and selectedType
        // 0, with no purchase dialogue.
        p.press(Phone.FIRE);
        assertEquals(false, p.get("BattleUi", "buyConfirm"));
        assertEquals(3, p.state());
        assertEquals(-1, p.get("BattleUi", "currentScreen"));
        assertEquals(0, p.get("GameCanvas", "sceneId"));
        assertEquals(0, p.get("GameCanvas", "selectedType"));
    }

    @Test
    public void aTankForSaleIsBoughtWithEnoughMerit() throws Exception {
        Phone p = tankScreen(1).press(Phone.FIRE);
        assertEquals(true, p.get("BattleUi", "buyConfirm"));
        assertEquals(10000, p.get("GameCanvas", "gold"));
        p.press(Phone.FIRE);
        assertEquals(true, p.get("BattleUi", "buySucceeded"));
        // 10000 merit less tank 1's price of 3500 leaves 6500, and the tank's status turns to
        // owned.
        assertEquals(6500, p.get("GameCanvas", "gold"));
        assertEquals(2, status(p, 1));
        p.press(Phone.FIRE);
        assertEquals(false, p.get("BattleUi", "buySucceeded"));
        assertEquals(3, p.get("BattleUi", "currentScreen"));
        p.press(Phone.FIRE); // now owned: into the level with it
        assertEquals(3, p.state());
        assertEquals(1, p.get("GameCanvas", "selectedType"));
    }

    @Test
    public void withoutEnoughMeritTheBuyFails() throws Exception {
        // Tank 5 costs 15000, more than a new game's 10000, so the second FIRE fails and nothing
        // changes.
        Phone p = tankScreen(5).press(Phone.FIRE).press(Phone.FIRE);
        assertEquals(true, p.get("BattleUi", "buyFailed"));
        assertEquals(10000, p.get("GameCanvas", "gold"));
        assertEquals(1, status(p, 5));
        p.press(Phone.RIGHT_SOFT);
        assertEquals(false, p.get("BattleUi", "buyFailed"));
        assertEquals(3, p.get("BattleUi", "currentScreen"));
        assertEquals(2, p.state());
    }

    @Test
    public void cancellingTheBuyKeepsTheMeritAndTheTankForSale() throws Exception {
        // Tank 2 costs 5000; cancelling leaves it at status 1, so FIRE offers it again.
        Phone p = tankScreen(2).press(Phone.FIRE).press(Phone.RIGHT_SOFT);
        assertEquals(false, p.get("BattleUi", "buyConfirm"));
        assertEquals(10000, p.get("GameCanvas", "gold"));
        assertEquals(1, status(p, 2));
        assertEquals(3, p.get("BattleUi", "currentScreen"));
        p.press(Phone.FIRE);
        assertEquals(true, p.get("BattleUi", "buyConfirm"));
    }
}
