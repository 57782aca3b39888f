/*
 * Checks the battle HUD by reading pixel colours from the phone's screen and flags in BattleUi.
 * After 40 frames it expects the hp, reload and charge bars, white merit digits and the minimap
 * marks. Cutting hp to half and firing shortens the hp bar and empties the reload bar. POUND
 * slides the merit and the minimap out, leaving the bars, and a second POUND brings them back in.
 * The left soft key and hideNotify both open the battle menu (state 7) and freeze the tick count;
 * its entries resume or end the battle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HudTest {
    /**
     * The exact colours the HUD draws for the hp bar, the reload bar, the charge bar and the
     * player's minimap mark.
     */
    static final int HP = 0x30d030, RELOAD = 0xe0c030, CHARGE = 0x30a0e0, HERO_MARK = 0x2600ff;

    static Phone battle() throws Exception {
        return Phone.start().toMainMenu().toBattle();
    }

    /**
     * Counts white pixels in the merit number's area, x 204..239 and y 251..261.
     */
    static int meritPixels(Phone phone) {
        return phone.pixels(0xffffff, 204, 251, 240, 262); // white digits
    }

    @Test
    public void theHudShowsItsBarsTheMeritAndTheMinimapAndPoundSlidesThemOutAndBackIn() throws Exception {
        Phone phone = battle().frames(40);
        assertEquals(HP, phone.rgb(22, 6));          // full hp: 56 pixels from x 21
        assertEquals(HP, phone.rgb(75, 6));
        assertEquals(RELOAD, phone.rgb(62, 13));     // reloaded: 43 pixels from x 21
        assertEquals(CHARGE, phone.rgb(13, 21));     // charging: 41 of 100
        assertNotEquals(CHARGE, phone.rgb(53, 21));
        assertTrue(meritPixels(phone) > 0);
        assertEquals(HERO_MARK, phone.rgb(216, 40)); // the player at (252, 660) on the 50x42 minimap at (189, 1)
        assertEquals(0xff0000, phone.rgb(215, 14));  // the enemy tank at (252, 228)
        assertTrue(phone.pixels(0x00ff00, 189, 1, 239, 43) > 0); // the friendly tank

        // 550 of 1100 hp gives 56 * 550 / 1100 = 28 pixels, ending before x 49. So x 22 keeps the
        // bar colour and x 60 loses it.
        phone.stats(phone.actor(0))[0] = 550;
        // Firing starts a reload, which empties the reload bar at x 62.
        phone.press(Phone.FIRE);
        assertEquals(HP, phone.rgb(22, 6));
        assertNotEquals(HP, phone.rgb(60, 6));        // half the hp: 28 pixels
        assertNotEquals(RELOAD, phone.rgb(62, 13));   // reloading

        phone.press(Phone.POUND).frames(20);
        assertFalse((Boolean) phone.get("BattleUi", "shakeBottom"));
        assertFalse((Boolean) phone.get("BattleUi", "shakeRightFlag"));
        assertNotEquals(HERO_MARK, phone.rgb(216, 40));
        assertEquals(0, meritPixels(phone));
        assertEquals(HP, phone.rgb(22, 6));           // the bars stay

        phone.press(Phone.POUND).frames(20);
        assertTrue((Boolean) phone.get("BattleUi", "shakeBottom"));
        assertTrue((Boolean) phone.get("BattleUi", "shakeRightFlag"));
        assertEquals(HERO_MARK, phone.rgb(216, 40));
        assertTrue(meritPixels(phone) > 0);
    }

    @Test
    public void theLeftSoftKeyOpensTheBattleMenuAndContinueReturnsToTheBattle() throws Exception {
        Phone phone = battle().frames(10);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(7, phone.state());
        assertEquals(7, phone.get("BattleUi", "currentScreen"));
        int ticks = phone.num("GameCanvas", "elapsedTicks");
        phone.frames(10);
        // elapsedTicks stays still while the menu is open.
        assertEquals(ticks, phone.num("GameCanvas", "elapsedTicks")); // the battle waits
        phone.press(Phone.FIRE); // 继续战斗
        assertEquals(4, phone.state());
        short[] hero = phone.attrs(phone.actor(0));
        assertEquals(252, hero[8]);
        assertEquals(660, hero[9]);
    }

    @Test
    public void endBattleReturnsToTheChapterScreen() throws Exception {
        Phone phone = battle().press(Phone.LEFT_SOFT).press(Phone.DOWN).press(Phone.FIRE); // 结束战斗
        // Screen 1 is the chapter screen.
        assertEquals(1, phone.get("BattleUi", "currentScreen"));
    }

    @Test
    public void hidingTheMidletOpensTheBattleMenu() throws Exception {
        Phone phone = battle().frames(10);
        phone.hideNotify();
        // Two frames let the game act on hideNotify.
        phone.frames(2);
        assertEquals(7, phone.state());
        assertEquals(7, phone.get("BattleUi", "currentScreen"));
    }
}
