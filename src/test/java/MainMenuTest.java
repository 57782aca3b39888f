/*
 * Exercises the main menu through BattleUi: the cursor in menuState[0] and the current screen. The
 * six items wrap both ways. 退出, reached by UP from the first item, asks for confirmation first.
 * The left soft key then clears GameCanvas.running and ends the MIDlet. The right soft key
 * cancels, leaving the cursor on 退出 and the game in state 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu: 新游戏 继续 设置 帮助 关于 退出. */
public class MainMenuTest {
    private static int cursor(Phone p) throws Exception {
        return ((byte[]) p.get("BattleUi", "menuState"))[0];
    }

    @Test
    public void upAndDownMoveOverTheSixItemsAndWrap() throws Exception {
        Phone p = Phone.start().toMainMenu();
        assertEquals(0, p.get("BattleUi", "currentScreen"));
        assertEquals(0, cursor(p));
        p.press(Phone.DOWN);
        assertEquals(1, cursor(p));
        // Four more presses from 1 reach 5, the last item. One more wraps to 0, and UP from 0
        // wraps back to 5.
        p.press(Phone.DOWN).press(Phone.DOWN).press(Phone.DOWN).press(Phone.DOWN);
        assertEquals(5, cursor(p));
        p.press(Phone.DOWN);
        assertEquals(0, cursor(p));
        p.press(Phone.UP);
        assertEquals(5, cursor(p));
        assertEquals(0, p.get("BattleUi", "currentScreen"));
    }

    @Test
    public void exitAsksFirstThenConfirmEndsTheMidlet() throws Exception {
        Phone p = Phone.start().toMainMenu();
        // the harness stopped the game's loop by clearing this flag; raise it as on a phone
        p.set("GameCanvas", "running", Boolean.TRUE);
        Object midlet = p.get("CMIDlet", "instance");
        p.press(Phone.UP).press(Phone.FIRE);
        assertEquals(true, p.get("BattleUi", "confirmExit"));
        assertEquals(true, p.get("GameCanvas", "running"));
        // While the question is up, running stays true and the same MIDlet stays current.
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        p.press(Phone.LEFT_SOFT);
        assertEquals(false, p.get("GameCanvas", "running"));
        // After confirming, MIDletBridge no longer reports this MIDlet as current.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void cancellingExitReturnsToTheMenu() throws Exception {
        Phone p = Phone.start().toMainMenu();
        p.press(Phone.UP).press(Phone.FIRE).press(Phone.RIGHT_SOFT);
        assertFalse((Boolean) p.get("BattleUi", "confirmExit"));
        assertEquals(0, p.get("BattleUi", "currentScreen"));
        assertSame(p.get("CMIDlet", "instance"), MIDletBridge.getCurrentMIDlet());
        p.press(Phone.DOWN);
        // DOWN wrapping to 0 shows that the cursor stayed on item 5 through the cancel.
        assertEquals(0, cursor(p));
        assertEquals(2, p.state());
    }
}
