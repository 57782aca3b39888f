/*
 * Drives the main menu's 新游戏 and 继续 through the Phone harness, which presses keys and reads, sets
 * or calls the game's members by class and member name. withSave stores a game with 4321 merit,
 * three stars on the first level and tank 1 owned, then restarts to the main menu. The other tests
 * start on a fresh phone with no record. Each test follows a key path and checks the screen, the
 * dialogue flags, the merit and the restored arrays.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 新游戏 and 继续 with and without the save, record store RMS_GAME_moto. */
public class SaveTest {
    /** Saves the game as it stands on the phone, starts the phone again and shows the main menu. */
    static Phone saveAndRestart(Phone p) throws Exception {
        // The store is written while the phone still holds the changed values; the restarted phone
        // is then brought to the main menu, where every test's key presses begin.
        p.call("GameCanvas", "saveRecordStore", "RMS_GAME_moto", 1);
        return p.restart().toMainMenu();
    }

    /** A save with 4321 merit, 3 stars on chapter 1's first level and tank 1 owned. */
    private static Phone withSave() throws Exception {
        Phone p = Phone.start();
        p.set("GameCanvas", "gold", 4321);
        // Row 0, column 0 is chapter 1's first level; a fresh phone reads -1 there.
        levels(p)[0][0] = 3;
        // Column 23 of a tank's row is its status: these tests read 1 as for sale and 2 as owned.
        tanks(p)[1][23] = 2;
        return saveAndRestart(p);
    }

    private static byte[][] levels(Phone p) throws Exception {
        return (byte[][]) p.get("BattleUi", "unitLevels");
    }

    private static short[][] tanks(Phone p) throws Exception {
        return (short[][]) p.get("Fighter", "frameTables");
    }

    private static boolean saved(Phone p) throws Exception {
        return ((boolean[]) p.call("GameCanvas", "checkSavedGame"))[0];
    }

    @Test
    public void newGameWithoutASaveOpensTheChapterScreen() throws Exception {
        Phone p = Phone.start().toMainMenu().press(Phone.FIRE);
        assertEquals(false, p.get("BattleUi", "confirmNewGame"));
        assertEquals(1, p.get("BattleUi", "currentScreen"));
        assertEquals(10000, p.get("GameCanvas", "gold"));
    }

    @Test
    public void newGameOverASaveWarnsThenConfirmDeletesItAndStartsOver() throws Exception {
        // continue the saved game, go back, then choose a new game
        Phone p = withSave().press(Phone.DOWN).press(Phone.FIRE).press(Phone.RIGHT_SOFT);
        // RIGHT_SOFT leaves the chapter screen for the main menu and keeps the loaded merit.
        assertEquals(0, p.get("BattleUi", "currentScreen"));
        assertEquals(4321, p.get("GameCanvas", "gold"));
        // UP returns the cursor to 新游戏; with a save present, FIRE only raises the warning and
        // stays on screen 0.
        p.press(Phone.UP).press(Phone.FIRE);
        assertEquals(true, p.get("BattleUi", "confirmNewGame"));
        assertEquals(0, p.get("BattleUi", "currentScreen"));
        // LEFT_SOFT confirms: the defaults return (10000 merit, -1 stars, tank 1 for sale) and the
        // record is gone.
        p.press(Phone.LEFT_SOFT);
        assertEquals(false, p.get("BattleUi", "confirmNewGame"));
        assertEquals(1, p.get("BattleUi", "currentScreen"));
        assertEquals(10000, p.get("GameCanvas", "gold"));
        assertEquals(-1, levels(p)[0][0]);
        assertEquals(1, tanks(p)[1][23]);
        assertEquals(false, saved(p));
    }

    @Test
    public void cancellingTheNewGameWarningKeepsTheSave() throws Exception {
        Phone p = withSave().press(Phone.FIRE).press(Phone.RIGHT_SOFT);
        assertEquals(false, p.get("BattleUi", "confirmNewGame"));
        assertEquals(0, p.get("BattleUi", "currentScreen"));
        assertEquals(true, saved(p));
        p.press(Phone.DOWN).press(Phone.FIRE);
        assertEquals(4321, p.get("GameCanvas", "gold"));
    }

    @Test
    public void continueRestoresMeritStarsAndTanksAndOpensTheChapterScreen() throws Exception {
        Phone p = withSave();
        // After the restart the arrays hold fresh values until 继续 loads the record.
        assertEquals(-1, levels(p)[0][0]);
        assertEquals(1, tanks(p)[1][23]);
        p.press(Phone.DOWN).press(Phone.FIRE);
        assertEquals(1, p.get("BattleUi", "currentScreen"));
        assertEquals(4321, p.get("GameCanvas", "gold"));
        assertEquals(3, levels(p)[0][0]);
        // Only the first level was given stars, so the next stays at -1, as tank 2 stays at 1.
        assertEquals(-1, levels(p)[0][1]);
        assertEquals(2, tanks(p)[1][23]);
        assertEquals(1, tanks(p)[2][23]);
    }

    @Test
    public void continueWithoutASaveShowsNoRecordAlert() throws Exception {
        Phone p = Phone.start().toMainMenu().press(Phone.DOWN).press(Phone.FIRE);
        // With no record, 继续 raises an alert on screen 0, and FIRE dismisses it.
        assertEquals(true, p.get("BattleUi", "confirmLoad"));
        assertEquals(0, p.get("BattleUi", "currentScreen"));
        p.press(Phone.FIRE);
        assertEquals(false, p.get("BattleUi", "confirmLoad"));
        assertEquals(0, p.get("BattleUi", "currentScreen"));
    }
}
