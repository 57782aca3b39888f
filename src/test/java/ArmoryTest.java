import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The armory: the sixteen tanks, four to a page; tank 0 owned, 1, 2 and 5 for sale, the rest locked. */
public class ArmoryTest {
    /** A new game, chapter 1's first level, the armory. */
    static Phone armory() throws Exception {
        // The first FIRE opens the chapter screen (screen 1). The second confirms chapter 1's
        // first level, which is always open, and so opens the armory (screen 2).
        Phone p = Phone.start().toMainMenu().press(Phone.FIRE).press(Phone.FIRE);
        assertEquals(2, p.get("BattleUi", "currentScreen"));
        return p;
    }

    /** The tank under the cursor: page * per page + row. */
    private static int cursor(Phone p) throws Exception {
        byte[] slots = (byte[]) p.get("BattleUi", "tankSlots");
        // Example: page 1, four per page, row 2 gives tank 1 * 4 + 2 = 6.
        return slots[1] * slots[3] + slots[0];
    }

    @Test
    public void listsTheSixteenTanksWithTheirFourStats() throws Exception {
        Phone p = armory();
        int[][] stats = (int[][]) p.get("BattleUi", "tankStats");
        assertEquals(16, stats.length);
        // 火力 装甲 移动 装弹 from heroData.bin's firepower, armour, top speed and reload columns
        assertArrayEquals(new int[] { 15, 18, 29, 23 }, stats[0]);
        assertArrayEquals(new int[] { 44, 51, 14, 49 }, stats[15]);
        assertEquals(4, ((byte[]) p.get("BattleUi", "tankSlots"))[2]);
        // Four DOWNs from tank 0 cross from page 0's last row to page 1's first, tank 4.
        p.press(Phone.DOWN).press(Phone.DOWN).press(Phone.DOWN).press(Phone.DOWN);
        assertEquals(4, cursor(p));
        // Five UPs from tank 4 pass tank 0 and wrap to tank 15, so the list wraps at both ends.
        p.press(Phone.UP).press(Phone.UP).press(Phone.UP).press(Phone.UP).press(Phone.UP);
        assertEquals(15, cursor(p));
    }

    @Test
    public void aLockedTankShowsTankNotActive() throws Exception {
        // Three DOWNs reach tank 3, which is locked. FIRE there only raises the notice; the armory
        // stays open.
        Phone p = armory().press(Phone.DOWN).press(Phone.DOWN).press(Phone.DOWN).press(Phone.FIRE);
        assertEquals(true, p.get("BattleUi", "tankLocked"));
        assertEquals(2, p.get("BattleUi", "currentScreen"));
        // RIGHT_SOFT closes the notice, not the armory.
        p.press(Phone.RIGHT_SOFT);
        assertEquals(false, p.get("BattleUi", "tankLocked"));
        assertEquals(2, p.get("BattleUi", "currentScreen"));
    }

    @Test
    public void confirmingATankOpensItsScreen() throws Exception {
        Phone p = armory().press(Phone.FIRE);
        assertEquals(3, p.get("BattleUi", "currentScreen"));
        assertEquals(0, p.get("BattleUi", "tankIndex"));
        p.press(Phone.RIGHT_SOFT);
        assertEquals(2, p.get("BattleUi", "currentScreen"));
    }

    @Test
    public void backReturnsToTheChapterScreen() throws Exception {
        Phone p = armory().press(Phone.RIGHT_SOFT);
        assertEquals(1, p.get("BattleUi", "currentScreen"));
    }
}
