/*
 * Drives the chapter screen and checks its state through BattleUi fields: chapterState[0] is the
 * selected chapter, and each chapter keeps its own level cursor in chapterCursors[c][0]. The tests
 * cover wrapping in both directions, the locked-level message shown through pendingBattle, and a
 * chapter opening after the previous chapter's last level is given stars in unitLevels and the
 * game is saved and restarted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The chapter screen: four chapters of three levels; a level opens when the one before it has stars. */
public class ChapterTest {
    private static Phone newGame() throws Exception {
        return Phone.start().toMainMenu().press(Phone.FIRE);
    }

    private static int chapter(Phone p) throws Exception {
        return ((byte[]) p.get("BattleUi", "chapterState"))[0];
    }

    private static int level(Phone p, int chapter) throws Exception {
        // Each chapter has its own row, so moving the cursor in one chapter leaves the other
        // chapters' cursors as they were.
        return ((byte[][]) p.get("BattleUi", "chapterCursors"))[chapter][0];
    }

    @Test
    public void leftRightChangeTheChapterUpDownTheLevelAndBackReturnsToTheMenu() throws Exception {
        Phone p = newGame();
        assertEquals(1, p.get("BattleUi", "currentScreen"));
        assertTrue(p.pixels(0xFFE040, 150, 0, 240, 30) > 0); // the merit counter's yellow digits, top right
        assertEquals(0, chapter(p));
        p.press(Phone.RIGHT);
        assertEquals(1, chapter(p));
        // Starting from chapter 1, two LEFT presses give 1 → 0 → 3, wrapping to the last of the
        // four chapters.
        p.press(Phone.LEFT).press(Phone.LEFT);
        assertEquals(3, chapter(p));
        p.press(Phone.DOWN);
        assertEquals(1, level(p, 3));
        // From level 1, two UP presses give 1 → 0 → 2, wrapping within the chapter's three levels.
        p.press(Phone.UP).press(Phone.UP);
        assertEquals(2, level(p, 3));
        assertEquals(0, level(p, 0));
        p.press(Phone.RIGHT_SOFT);
        assertEquals(0, p.get("BattleUi", "currentScreen"));
    }

    @Test
    public void confirmingTheOpenFirstLevelOpensTheArmory() throws Exception {
        Phone p = newGame().press(Phone.FIRE);
        assertEquals(2, p.get("BattleUi", "currentScreen"));
    }

    @Test
    public void aLockedLevelShowsTaskNotActive() throws Exception {
        // DOWN selects the second level, which stays locked because the first has no stars. FIRE
        // then sets pendingBattle for the message while the screen stays 1, and RIGHT_SOFT clears
        // it.
        Phone p = newGame().press(Phone.DOWN).press(Phone.FIRE);
        assertEquals(true, p.get("BattleUi", "pendingBattle"));
        assertEquals(1, p.get("BattleUi", "currentScreen"));
        p.press(Phone.RIGHT_SOFT);
        assertEquals(false, p.get("BattleUi", "pendingBattle"));
        assertEquals(1, p.get("BattleUi", "currentScreen"));
    }

    @Test
    public void starsOnAChaptersLastLevelOpenTheNextChapter() throws Exception {
        Phone p = Phone.start();
        byte[][] levels = (byte[][]) p.get("BattleUi", "unitLevels");
        // The stars are set before saving, so the restarted game reads them back. Chapter 0's last
        // level, levels[0][2] = 1, is what opens chapter 1.
        levels[0][0] = 1;
        levels[0][1] = 2;
        levels[0][2] = 1;
        p = SaveTest.saveAndRestart(p).press(Phone.DOWN).press(Phone.FIRE);
        assertEquals(1, p.get("BattleUi", "currentScreen"));
        // Here FIRE on chapter 1's first level opens the armory (screen 2) with no locked message,
        // because of the stars on chapter 0's last level.
        p.press(Phone.RIGHT).press(Phone.FIRE);
        assertEquals(false, p.get("BattleUi", "pendingBattle"));
        assertEquals(2, p.get("BattleUi", "currentScreen"));
    }
}
