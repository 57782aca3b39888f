/*
 * Drives a level to its end and checks the report, the records and the saves. Helpers reach into
 * BattleUi.unitLevels, which holds the star records per chapter and level, and destroy an actor by
 * calling its takeHit with its own hp. A win gives a star count, report texts, a save, and unlocks
 * the next level and new units, and all of these survive a restart. Replaying with fewer stars
 * keeps the old record. A loss ends on the chapter screen with no save. Winning 4-3 opens the
 * bonus levels and rolls the scrolling closing story before the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The end of a level: won once the fortress (actor 9) is destroyed, then the report (state 6,
 * screen 13); lost once the player's tank is destroyed, then "残酷的战争!" fades out (state 5).
 */
public class LevelEndTest {
    static byte[][] levels(Phone p) throws Exception {
        return (byte[][]) p.get("BattleUi", "unitLevels");
    }

    /**
     * Calls the actor's own takeHit with only the last of its four ints set. The tests pass the
     * actor's current hp, so one hit destroys it.
     */
    static void hit(Phone p, int actor, int power) throws Exception {
        Phone.invoke(p.actor(actor), "takeHit", new Class[] { int.class, int.class, int.class, int.class }, 0, 0, 0, power);
    }

    /** The player's tank beside the fortress, which a hit destroys; frames until the report. */
    static Phone win(Phone p) throws Exception {
        p.place(0, 252, 12);
        hit(p, 9, p.stats(9)[0]);
        // Allows up to 100 frames for state 6, the report.
        p.until(6, 100);
        assertEquals(13, p.get("BattleUi", "currentScreen"));
        return p;
    }

    @SuppressWarnings("unchecked")
    static List<String> reportLines(Phone p) throws Exception {
        // Copies the lines into a new list, so later frames cannot change what the caller holds.
        return new ArrayList<String>((List<String>) p.get("BattleUi", "reportLines"));
    }

    static boolean saved(Phone p) throws Exception {
        // Element 0 of the array that checkSavedGame returns. The tests expect it false before the
        // report is confirmed and true once the report has saved.
        return ((boolean[]) p.call("GameCanvas", "checkSavedGame"))[0];
    }

    @Test
    public void destroyingTheFortressWinsAReportThatSavesAndOpensTheNextLevel() throws Exception {
        Phone p = win(DialogueTest.battle());
        // under a minute 10, full hp 30, one fortress 1, no friend lost 10, no civilian 10: 1 + 61 / 20
        assertEquals(4, p.get("BattleUi", "earnedStars"));
        assertEquals(1, p.get("GameCanvas", "fortressesDestroyed"));
        p.press(Phone.FIRE); // the counters stop counting up
        // Rounds the ticks up to whole seconds at 70 ms each. For example, 300 ticks is 21000 ms,
        // shown as " 00:21".
        int seconds = ((Integer) p.get("GameCanvas", "elapsedTicks") * 70 + 999) / 1000;
        List<String> texts = p.texts();
        assertTrue(texts.containsAll(Arrays.asList("任务用时:", "生命奖励:", "摧毁要塞:", "等级:",
                String.format(" %02d:%02d", seconds / 60, seconds % 60), "100%", "1")));
        // Four stars, each drawn five times, give twenty "*" strings.
        assertEquals(4 * 5, Collections.frequency(texts, "*")); // four stars, each with its outline
        assertEquals(false, saved(p));

        p.press(Phone.FIRE);
        assertEquals(Arrays.asList("1-2关卡已经可以进行", "后方送来了新型251装甲车", "缴获了虎式坦克已经可以使用", "游戏已保存"),
                reportLines(p));
        // 1-1's record now holds the 4 stars earned.
        assertEquals(4, levels(p)[0][0]);
        assertEquals(true, saved(p));
        // Each line must be on screen before the FIRE that moves on to the next.
        for (String line : reportLines(p)) {
            assertTrue(String.join("", p.texts()).contains(line));
            p.press(Phone.FIRE);
        }
        assertEquals(1, p.get("BattleUi", "currentScreen"));
        assertEquals(0, ((byte[]) p.get("BattleUi", "chapterState"))[0]);
        assertEquals(1, ((byte[][]) p.get("BattleUi", "chapterCursors"))[0][0]); // 1-2

        // restart keeps the record stores, so the saved stars and units must load back in the new
        // run.
        p = p.restart().toMainMenu().press(Phone.DOWN).press(Phone.FIRE);
        assertEquals(1, p.get("BattleUi", "currentScreen"));
        assertEquals(4, levels(p)[0][0]);
        short[][] tanks = (short[][]) p.get("Fighter", "frameTables");
        assertEquals(1, tanks[3][23]); // 251, for sale
        assertEquals(1, tanks[6][23]); // 虎式
        p.press(Phone.DOWN).press(Phone.FIRE);
        assertEquals(2, p.get("BattleUi", "currentScreen")); // 1-2 is open: its armory
    }

    /** The report's 生命奖励 as a frame shows it. */
    static String hpShown(Phone p) throws Exception {
        for (String text : p.texts()) {
            if (text.endsWith("%")) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void aReplayWithFewerStarsKeepsTheBetterRecord() throws Exception {
        Phone p = DialogueTest.battle();
        // A record of 5 stars beats the 4 this win earns, so the report must leave it in place.
        levels(p)[0][0] = 5;
        win(p).press(Phone.FIRE).press(Phone.FIRE);
        assertEquals(4, p.get("BattleUi", "earnedStars"));
        assertEquals(5, levels(p)[0][0]);
    }

    @Test
    public void losingThePlayersTankFadesOutOnCruelWarThenShowsTheChapterScreen() throws Exception {
        Phone p = DialogueTest.battle();
        // A hit equal to the player's own hp destroys the tank.
        hit(p, 0, p.stats(0)[0]);
        p.until(5, 100);
        assertEquals(5, p.state());
        assertTrue(p.texts().contains("残酷的战争!"));
        int fade = (Integer) p.get("GameCanvas", "fadeAlpha");
        p.frames(5);
        // fadeAlpha keeps rising over the next frames as the screen fades out.
        assertTrue((Integer) p.get("GameCanvas", "fadeAlpha") > fade);
        p.until(2, 100);
        assertEquals(2, p.state());
        assertEquals(1, p.get("BattleUi", "currentScreen"));
        assertEquals(-1, levels(p)[0][0]);
        assertEquals(false, saved(p));
    }

    @Test
    public void winningTheLastLevelTellsTheClosingStoryThenShowsTheMainMenu() throws Exception {
        Phone p = Phone.start().toMainMenu().press(Phone.FIRE);
        levels(p)[3][1] = 1; // 4-2 has a star: 4-3 is open
        // Three RIGHT presses and one UP pick 4-3. play loads it, and FIRE passes the mission text
        // once state 9 shows.
        p.press(Phone.RIGHT).press(Phone.RIGHT).press(Phone.RIGHT).press(Phone.UP).play().until(9, 20).press(Phone.FIRE);
        assertEquals(11, p.get("GameCanvas", "sceneId"));
        win(p).press(Phone.FIRE).press(Phone.FIRE);
        List<String> lines = reportLines(p);
        assertEquals("愿世界再也没有战争", lines.get(0));
        // Eight zero records in chapter row 4 mean the bonus levels are open.
        assertArrayEquals(new byte[8], levels(p)[4]); // the bonus levels open
        // One FIRE per report line.
        for (int i = 0; i < lines.size(); i++) {
            p.press(Phone.FIRE);
        }
        assertEquals(15, p.get("BattleUi", "currentScreen"));
        assertTrue(p.texts().toString().contains("1945年4月30日"));
        // The closing story scrolls, so scrollOffset must fall within 10 frames. It then has up to
        // 3000 frames to leave screen 15 for the main menu.
        int scroll = (Integer) p.get("BattleUi", "scrollOffset");
        p.frames(10);
        assertTrue((Integer) p.get("BattleUi", "scrollOffset") < scroll);
        p.until(() -> ((Integer) p.get("BattleUi", "currentScreen")) != 15, 3000);
        assertEquals(0, p.get("BattleUi", "currentScreen"));
    }
}
