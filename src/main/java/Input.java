import javax.microedition.lcdui.Canvas;

/**
 * Virtual keys: 1 up, 2 down, 4 left, 8 right, 0x10..0x2000 the keys '0'..'9', 0x4000 '*',
 * 0x8000 '#', 0x10000 left soft key, 0x20000 right soft key, 0x40000 fire/select.
 * GameCanvas sets and clears the bits of virtualPressedKeys as keys go down and up; the main
 * loop takes a snapshot each frame, so a key counts as pressed in the first frame it is down.
 */
public final class Input {
    static public int virtualPressedKeys;
    static private int currentKeys;
    static private int previousKeys;

    static public final int translateKey(int keyCode) {
        switch (keyCode) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 4;
            case 4:
                return 8;
            case 5:
                return 0x40000;
            case 6:
                return 0x10000;
            case 7:
                return 0x20000;
            case Canvas.KEY_STAR:
                return 0x4000;
            case Canvas.KEY_POUND:
                return 0x8000;
        }
        // KEY_NUM0..KEY_NUM9 are consecutive, e.g. '3' gives 0x10 << 3 = 0x80.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return 0x10 << (keyCode - Canvas.KEY_NUM0);
        }
        return 0;
    }

    static public final void onMainLoop() {
        // The order matters: previous must take the old snapshot before current is replaced, or
        // isPressed would never see the key go down.
        previousKeys = currentKeys;
        currentKeys = virtualPressedKeys;
    }

    static public final void consumeKeyEvents() {
        // Clearing all three means a key held through the call counts again only after it goes
        // down anew.
        virtualPressedKeys = 0;
        currentKeys = 0;
        previousKeys = 0;
    }

    /** The key went down in this frame. */
    static public final boolean isPressed(int keys) {
        return (currentKeys & ~previousKeys & keys) != 0;
    }

    static public final boolean isHeld(int keys) {
        // Reads the live bits, not the snapshot taken this frame.
        return (virtualPressedKeys & keys) != 0;
    }

    /** The key went down since the last frame, including a bit the game sets itself this frame. */
    static public final boolean isVirtualKeyReleased(int keys) {
        // Compares the live bits with the snapshot of the previous frame.
        return (virtualPressedKeys & ~previousKeys & keys) != 0;
    }

    static public final boolean anyKeyPressed() {
        return (currentKeys & ~previousKeys) != 0;
    }
}
