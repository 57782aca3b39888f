import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The level's mission text (dialogue mode 1) and the truck's talk: when the player is within
 * three cells of the truck (actor 11) and presses fire, a message box (text 1) and a choice
 * (text 2: 需要 or 不需要); the truck's later scripts read the answer.
 */
public class DialogueTest {
    /** Chapter 1's first level, its mission text closed: the battle goes on (state 4). */
    static Phone battle() throws Exception {
        // Waits up to 20 frames for the mission text (state 9), then FIRE closes it.
        return Phone.start().toMainMenu().startLevel().until(9, 20).press(Phone.FIRE);
    }

    /** The player's tank a cell left of the truck, as near as its script asks. */
    static Phone nearTruck(Phone p) throws Exception {
        short[] truck = p.attrs(11);
        // 24 px is one cell.
        return p.place(0, truck[8] - 24, truck[9]);
    }

    static Object get(Phone p, String field) throws Exception {
        return p.get("GameCanvas", field);
    }

    /** The text a frame shows in the dialogue box. */
    static String boxText(Phone p) throws Exception {
        List<String> texts = p.texts();
        // The dialogue box is the last text drawn in the frame.
        return texts.get(texts.size() - 1);
    }

    @Test
    public void theLevelOpensWithItsScrollingMissionTextThatGoesOnAtFire() throws Exception {
        Phone p = Phone.start().toMainMenu().startLevel().until(9, 20);
        assertEquals(9, p.state());
        assertEquals((short) 1, get(p, "dialogueMode"));
        List<String> texts = p.texts();
        assertTrue(texts.contains("任务说明"));
        assertTrue(texts.toString().contains("任务1：穿过墙上的缺口"));
        int scroll = (Integer) p.get("BattleUi", "scrollOffset");
        p.frames(40);
        assertNotEquals(scroll, p.get("BattleUi", "scrollOffset"));
        assertEquals(9, p.state()); // the mission text waits for the player
        p.press(Phone.FIRE);
        assertEquals(4, p.state());
        assertFalse(p.texts().contains("任务说明"));
    }

    @Test
    public void nearTheTruckFireOpensItsPagedMessageThenAChoiceWhoseAnswerALaterScriptReads() throws Exception {
        Phone p = battle();
        String[] texts = (String[]) get(p, "levelTexts");
        // The text is doubled without its leading tag, so it needs two boxes.
        texts[1] = texts[1] + texts[1].substring("[left=-1=1]".length()); // two boxes long
        nearTruck(p).press(Phone.FIRE);
        assertEquals(9, p.state());
        assertEquals((short) 0, get(p, "dialogueMode"));
        assertEquals(true, get(p, "dialogueLeft"));
        assertSame(p.actor(11), get(p, "dialogueSpeaker"));
        String whole = (String) get(p, "dialogueText");
        String page1 = boxText(p);
        // The first box shows only a prefix of the whole text.
        assertTrue(whole.startsWith(page1) && page1.length() < whole.length());
        p.press(Phone.FIRE);
        assertEquals(9, p.state());
        // The second FIRE shows the rest; the two pages joined give the whole text.
        assertEquals(whole, page1 + boxText(p));

        p.press(Phone.FIRE);
        assertEquals((short) 2, get(p, "dialogueMode"));
        assertTrue(p.texts().containsAll(Arrays.asList("需要维修吗？", "需要", "不需要")));
        // Answers are numbered from 1, and the cursor starts on the first (需要).
        assertEquals(1, get(p, "choiceIndex"));
        p.press(Phone.DOWN);
        assertEquals(2, get(p, "choiceIndex"));
        p.press(Phone.DOWN);
        assertEquals(1, get(p, "choiceIndex")); // wraps to the first answer
        p.press(Phone.UP);
        assertEquals(2, get(p, "choiceIndex"));
        p.press(Phone.UP);
        assertEquals(1, get(p, "choiceIndex"));
        int hp = p.stats(0)[0];
        // FIRE picks 需要, so the truck's script 1 runs.
        p.press(Phone.FIRE).until(9, 10);
        // 需要: script 1 answers at the right, in the player's name, then repairs
        assertEquals((short) 0, get(p, "dialogueMode"));
        assertEquals(false, get(p, "dialogueLeft"));
        assertSame(p.actor(0), get(p, "dialogueSpeaker"));
        assertEquals("维修完毕！", boxText(p));
        p.press(Phone.FIRE).until(4, 10);
        assertEquals(4, p.state());
        // The repair adds 300 HP.
        assertEquals(hp + 300, p.stats(0)[0]);
    }

    @Test
    public void theTruckTalksOnlyWithinThreeCellsAndAtFire() throws Exception {
        Phone p = battle();
        short[] truck = p.attrs(11);
        // 72 px is three cells, too far even with FIRE.
        p.place(0, truck[8] - 72, truck[9]).press(Phone.FIRE);
        assertEquals(4, p.state());
        truck = p.attrs(11);
        // At 48 px, being near without pressing FIRE opens nothing.
        p.place(0, truck[8] - 48, truck[9]).frames(5);
        assertEquals(4, p.state());
        nearTruck(p).press(Phone.FIRE);
        assertEquals(9, p.state());
    }

    @Test
    public void declinedRepairIsAnsweredWithoutRepairAndTheTruckDoesNotAskAgain() throws Exception {
        Phone p = battle();
        nearTruck(p).press(Phone.FIRE);
        // textEnd equals the text's length: the message fits one box, so one FIRE reaches the
        // choice.
        assertEquals(((String) get(p, "dialogueText")).length(), get(p, "textEnd")); // one box
        // FIRE opens the choice and DOWN moves to 不需要.
        p.press(Phone.FIRE).press(Phone.DOWN);
        int hp = p.stats(0)[0];
        p.press(Phone.FIRE).until(9, 10);
        assertEquals("明白，祝你好运！", boxText(p));
        p.press(Phone.FIRE).until(4, 10);
        assertEquals(hp, p.stats(0)[0]);
        // After a refusal, FIRE near the truck opens nothing.
        nearTruck(p).press(Phone.FIRE).frames(3);
        assertEquals(4, p.state());
    }
}
