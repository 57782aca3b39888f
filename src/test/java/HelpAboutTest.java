/*
 * Opens the help and about screens from the main menu and checks their text through screen pixels
 * and BattleUi.scrollOffset. Help is three items down and its text is longer than the box. Holding
 * DOWN drives the offset negative, the offset stays put on release and at the text's end, and
 * holding UP brings it back to 0. About is reached by wrapping up two items and its text fits, so
 * DOWN leaves the offset at 0. In both cases the right soft key returns to the main menu with the
 * cursor on the item that was opened.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** 帮助 and 关于: text in the box at (27, 92), 174 x 173; DOWN held scrolls a text longer than it. */
public class HelpAboutTest {
    /**
     * Copies the box's pixels from the last frame painted into the phone's screen image.
     */
    private static int[] textBox(Phone p) {
        int[] pixels = new int[174 * 173];
        p.screen.getRGB(pixels, 0, 174, 27, 92, 174, 173);
        return pixels;
    }

    /** The text is drawn green (4258048), smoothed. */
    private static int greenPixels(int[] pixels) {
        int count = 0;
        for (int c : pixels) {
            // A loose test: strong green, weaker red and weak blue, so smoothed edge pixels of the
            // text still count.
            if ((c >> 8 & 0xFF) > 0x80 && (c >> 16 & 0xFF) < 0x80 && (c & 0xFF) < 0x40) {
                count++;
            }
        }
        return count;
    }

    private static int scroll(Phone p) throws Exception {
        return (Integer) p.get("BattleUi", "scrollOffset");
    }

    @Test
    public void helpTextScrollsWhileDownIsHeldAndBackReturns() throws Exception {
        Phone p = Phone.start().toMainMenu().press(Phone.DOWN).press(Phone.DOWN).press(Phone.DOWN).press(Phone.FIRE);
        assertEquals(5, p.get("BattleUi", "currentScreen"));
        int[] top = textBox(p);
        assertTrue(greenPixels(top) > 0);
        assertEquals(0, scroll(p));

        p.hold(Phone.DOWN, 10);
        int held = scroll(p);
        assertTrue(held < 0);
        p.frames(5);
        assertEquals(held, scroll(p)); // stops when released
        assertFalse(Arrays.equals(top, textBox(p)));

        p.hold(Phone.DOWN, 100);
        int bottom = scroll(p);
        p.hold(Phone.DOWN, 10);
        assertEquals(bottom, scroll(p)); // stops at the end of the text
        p.hold(Phone.UP, 100);
        assertEquals(0, scroll(p));

        p.press(Phone.RIGHT_SOFT);
        assertEquals(0, p.get("BattleUi", "currentScreen"));
        assertEquals(3, ((byte[]) p.get("BattleUi", "menuState"))[0]);
    }

    @Test
    public void aboutTextFitsSoDownDoesNotScrollAndBackReturns() throws Exception {
        Phone p = Phone.start().toMainMenu().press(Phone.UP).press(Phone.UP).press(Phone.FIRE);
        assertEquals(6, p.get("BattleUi", "currentScreen"));
        assertTrue(greenPixels(textBox(p)) > 0);
        p.hold(Phone.DOWN, 10);
        assertEquals(0, scroll(p));
        p.press(Phone.RIGHT_SOFT);
        assertEquals(0, p.get("BattleUi", "currentScreen"));
        assertEquals(4, ((byte[]) p.get("BattleUi", "menuState"))[0]);
    }
}
