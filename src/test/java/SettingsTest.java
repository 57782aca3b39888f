/*
 * Tests the settings screen, screen 4, reached from the main menu with two DOWN presses and FIRE;
 * the cursors are read from BattleUi byte arrays and the applied values from GameCanvas. LEFT and
 * RIGHT change only the row under settingsCursor. LEFT_SOFT applies the choices and keeps them
 * across a restart, and RIGHT_SOFT leaves without applying them.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 设置: vibration (开/关) and difficulty (新兵/一般/专家), kept in RMS_CONFIG_moto. */
public class SettingsTest {
    private static Phone openSettings(Phone p) throws Exception {
        p.press(Phone.DOWN).press(Phone.DOWN).press(Phone.FIRE);
        assertEquals(4, p.get("BattleUi", "currentScreen"));
        return p;
    }

    private static int cursor(Phone p, String name) throws Exception {
        // Each cursor is element 0 of a byte array.
        return ((byte[]) p.get("BattleUi", name))[0];
    }

    @Test
    public void confirmSavesVibrationAndDifficultyForTheNextStart() throws Exception {
        Phone p = openSettings(Phone.start().toMainMenu());
        assertEquals(1, cursor(p, "vibrateCursor")); // 关: a new phone starts without vibration
        assertEquals(0, cursor(p, "difficultyCursor"));
        // LEFT on the vibration row moves its cursor from 1 to 0, which LEFT_SOFT later applies as
        // vibration on.
        p.press(Phone.LEFT);
        assertEquals(0, cursor(p, "vibrateCursor"));
        assertEquals(0, cursor(p, "difficultyCursor")); // left/right change only the selected row
        p.press(Phone.DOWN);
        assertEquals(1, cursor(p, "settingsCursor"));
        // Two RIGHT presses take the difficulty cursor from 0 through 1 to 2.
        p.press(Phone.RIGHT).press(Phone.RIGHT);
        assertEquals(2, cursor(p, "difficultyCursor"));
        assertEquals(0, cursor(p, "vibrateCursor"));
        p.press(Phone.LEFT_SOFT);
        assertEquals(0, p.get("BattleUi", "currentScreen"));
        assertEquals(true, p.get("GameCanvas", "vibrationEnabled"));
        assertEquals(2, p.get("GameCanvas", "difficulty"));

        // A restarted phone reads both values back, and reopening settings shows the cursors at
        // them.
        Phone again = p.restart().toMainMenu();
        assertEquals(true, again.get("GameCanvas", "vibrationEnabled"));
        assertEquals(2, again.get("GameCanvas", "difficulty"));
        openSettings(again);
        assertEquals(0, cursor(again, "vibrateCursor"));
        assertEquals(2, cursor(again, "difficultyCursor"));
    }

    @Test
    public void backLeavesTheSettingsUnchanged() throws Exception {
        Phone p = openSettings(Phone.start().toMainMenu());
        p.press(Phone.LEFT).press(Phone.DOWN).press(Phone.RIGHT).press(Phone.RIGHT_SOFT);
        assertEquals(0, p.get("BattleUi", "currentScreen"));
        assertEquals(false, p.get("GameCanvas", "vibrationEnabled"));
        assertEquals(0, p.get("GameCanvas", "difficulty"));
        p.press(Phone.FIRE); // the cursor stayed on 设置
        assertEquals(4, p.get("BattleUi", "currentScreen"));
        // Reopening shows the cursors at the applied values, not at the choices left unconfirmed.
        assertEquals(1, cursor(p, "vibrateCursor"));
        assertEquals(0, cursor(p, "difficultyCursor"));

        Phone again = p.restart().toMainMenu();
        assertEquals(false, again.get("GameCanvas", "vibrationEnabled"));
        assertEquals(0, again.get("GameCanvas", "difficulty"));
    }
}
