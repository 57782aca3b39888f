import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the game's MIDlet in MicroEmulator with no window, as the host loads it, then stops the
 * game's own loop thread and runs its frames one at a time: each frame is what one turn of
 * GameCanvas.run does (Input.onMainLoop, then paint). Key codes are MicroEmulator's.
 */
public final class Phone {
    /**
     * MicroEmulator's codes: negative for the arrows, FIRE and the soft keys; the Canvas constants
     * for * and #.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7,
            STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND;

    private final Canvas canvas;
    private final ClassLoader loader;
    private final RecordStoreManager records;
    public final Image screen;

    private Phone(RecordStoreManager keep) throws Exception {
        // A headless emulator context: nothing is shown, and the screen is read from the
        // off-screen image instead.
        Common common = new Common(new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources are loaded through the current MIDlet's class, so they come from the
                // game's class path.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            // Platform requests are refused.
            public boolean platformRequest(String url) {
                return false;
            }
        });
        // Record stores are kept in memory, classes come from target/classes, and CMIDlet is the
        // MIDlet to start.
        List<String> args = new ArrayList<String>();
        args.add("--rms");
        args.add("memory");
        args.add("--appclasspath");
        args.add("target/classes");
        args.add("CMIDlet");
        common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // On a restart the previous stores are reused, so saves survive it.
        if (keep != null) {
            common.setRecordStoreManager(keep);
        }
        records = common.getRecordStoreManager();
        common.initMIDlet(true);
        Canvas current = null;
        for (int i = 0; i < 100 && current == null; i++) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof Canvas) {
                current = (Canvas) Display.getDisplay(midlet).getCurrent();
            } else {
                Thread.sleep(50);
            }
        }
        canvas = current;
        // The game's classes live in the canvas's class loader, not the test's, so every lookup by
        // name goes through this loader.
        loader = canvas.getClass().getClassLoader();
        set("GameCanvas", "running", Boolean.FALSE);
        Thread.sleep(300);
        // Every frame paints into this 240 x 320 image, and rgb and texts read it back.
        screen = Image.createImage(240, 320);
    }

    /** A new phone with empty record stores. */
    public static Phone start() throws Exception {
        return new Phone(null);
    }

    /** The game started again on the same phone: its record stores stay. */
    public Phone restart() throws Exception {
        return new Phone(records);
    }

    /** From a start or a restart: the logo, the splash, any key, and the main menu shows. */
    public Phone toMainMenu() throws Exception {
        // Twelve frames each for the logo and the splash, then STAR as the "any key".
        return frames(12).frames(12).press(STAR);
    }

    /** From the main menu: the first level as startLevel() opens it, then FIRE past the mission text. */
    public Phone toBattle() throws Exception {
        // Runs until state 9, the mission text; FIRE then waits for state 4.
        startLevel().until(9, 10);
        return press(FIRE).until(4, 10);
    }

    /** From the main menu: 新游戏, then chapter 1's first level as play() opens it. */
    public Phone startLevel() throws Exception {
        return press(FIRE).play();
    }

    /** From the chapter screen: the selected level, the first tank, its screen, then the battlefield once loaded. */
    public Phone play() throws Exception {
        press(FIRE).press(FIRE).press(FIRE);
        // Runs frames while the state is 3, up to 300 of them.
        for (int i = 0; i < 300 && state() == 3; i++) {
            frames(1);
        }
        return this;
    }

    /**
     * Runs one frame and returns the strings it drew, and last, if any, the characters it drew
     * one at a time in a colour other than black (the dialogue box's text without its outline).
     */
    public List<String> texts() throws Exception {
        J2SEDisplayGraphics base = (J2SEDisplayGraphics) screen.getGraphics();
        final List<String> strings = new ArrayList<String>();
        final StringBuilder chars = new StringBuilder();
        // Records drawn text while painting into the same image as frames() does.
        Graphics g = new J2SEDisplayGraphics(base.getGraphics(), base.getImage()) {
            private boolean inChar;

            public void drawString(String s, int x, int y, int anchor) {
                // inChar keeps a drawString made from inside drawChar from being counted a second
                // time.
                if (!inChar) {
                    strings.add(s);
                }
                super.drawString(s, x, y, anchor);
            }

            public void drawChar(char c, int x, int y, int anchor) {
                // Black characters are skipped, which leaves the outline out.
                if ((getColor() & 0xFFFFFF) != 0) {
                    chars.append(c);
                }
                inChar = true;
                super.drawChar(c, x, y, anchor);
                inChar = false;
            }
        };
        // One frame, the same as frames(1), but painted through the recording Graphics.
        call("Input", "onMainLoop");
        invoke(canvas, "paint", new Class[] { Graphics.class }, g);
        if (chars.length() > 0) {
            strings.add(chars.toString());
        }
        return strings;
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Runs frames until the check holds, at most limit of them. */
    public Phone until(Check check, int limit) throws Exception {
        // The check runs before each frame, so nothing runs if it already holds. Reaching the
        // limit does not fail; the caller asserts.
        for (int i = 0; i < limit && !check.holds(); i++) {
            frames(1);
        }
        return this;
    }


    public Phone frames(int count) throws Exception {
        Graphics g = screen.getGraphics();
        for (int i = 0; i < count; i++) {
            call("Input", "onMainLoop");
            invoke(canvas, "paint", new Class[] { Graphics.class }, g);
        }
        return this;
    }

    /** A key held for two frames, then released. */
    public Phone press(int keyCode) throws Exception {
        // Down for two frames, then released, then one more frame so the release is handled.
        invoke(canvas, "keyPressed", new Class[] { int.class }, keyCode);
        frames(2);
        invoke(canvas, "keyReleased", new Class[] { int.class }, keyCode);
        return frames(1);
    }

    public Phone hold(int keyCode, int frames) throws Exception {
        invoke(canvas, "keyPressed", new Class[] { int.class }, keyCode);
        frames(frames);
        invoke(canvas, "keyReleased", new Class[] { int.class }, keyCode);
        return frames(1);
    }

    /** A key goes down (and stays down until up). */
    public Phone down(int keyCode) throws Exception {
        invoke(canvas, "keyPressed", new Class[] { int.class }, keyCode);
        return this;
    }

    public Phone up(int keyCode) throws Exception {
        invoke(canvas, "keyReleased", new Class[] { int.class }, keyCode);
        return this;
    }

    public void hideNotify() throws Exception {
        invoke(canvas, "hideNotify", new Class[0]);
    }

    /** Runs frames until the game reaches the state, at most limit of them. */
    public Phone until(int state, int limit) throws Exception {
        // Checks the state before each frame. Reaching the limit does not fail; the caller
        // asserts.
        for (int i = 0; i < limit && ((Number) get("GameCanvas", "state")).intValue() != state; i++) {
            frames(1);
        }
        return this;
    }

    public int state() throws Exception {
        return ((Number) get("GameCanvas", "state")).intValue();
    }

    public Class<?> type(String name) throws Exception {
        // Loads and initialises the class through the game's loader.
        return Class.forName(name, true, loader);
    }

    public Object get(String type, String field) throws Exception {
        // A null receiver, so only static fields can be read this way.
        return field(type(type), field).get(null);
    }

    public Object get(Object object, String field) throws Exception {
        return field(object.getClass(), field).get(object);
    }

    public void set(String type, String field, Object value) throws Exception {
        field(type(type), field).set(null, value);
    }

    public Object call(String type, String method, Object... args) throws Exception {
        // Takes the first static method with this name and argument count. Overloads with the same
        // count are not told apart.
        for (Method m : type(type).getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(type + "." + method);
    }

    /** GameCanvas.actors[id] (0: the hero). */
    public Object actor(int id) throws Exception {
        // Id 0 reads the hero field, not actors[0].
        return id == 0 ? get("GameCanvas", "hero") : ((Object[]) get("GameCanvas", "actors"))[id];
    }

    public short[] attrs(int id) throws Exception {
        return attrs(actor(id));
    }

    public short[] stats(int id) throws Exception {
        return stats(actor(id));
    }

    public Phone place(int id, int x, int y) throws Exception {
        return place(actor(id), x, y);
    }

    public short[] attrs(Object actor) throws Exception {
        return (short[]) get(actor, "attrs");
    }

    public short[] stats(Object actor) throws Exception {
        return (short[]) get(actor, "stats");
    }

    public boolean onMap(Object actor) throws Exception {
        return (attrs(actor)[2] & 16) != 0;
    }

    /** Moves an actor with its own setPosition. */
    public Phone place(Object actor, int x, int y) throws Exception {
        // Goes through setPosition rather than writing attrs, so the game's own bookkeeping for
        // the move runs.
        invoke(actor, "setPosition", new Class[] { short.class, short.class }, (short) x, (short) y);
        return this;
    }

    /** The shots of item type weapon (59 shell, 60 machine-gun bullet) in the actors' last 50 slots. */
    public int shots(int weapon) throws Exception {
        Object[] actors = (Object[]) get("GameCanvas", "actors");
        int count = 0;
        // Only the last 50 slots are scanned, and only actors whose class is named Bullet count.
        for (int i = actors.length - 50; i < actors.length; i++) {
            if (actors[i] != null && actors[i].getClass().getName().equals("Bullet") && attrs(actors[i])[0] == weapon) {
                count++;
            }
        }
        return count;
    }

    public int num(String type, String field) throws Exception {
        return ((Number) get(type, field)).intValue();
    }

    public int rgb(int x, int y) {
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off, so callers compare plain 0xRRGGBB values.
        return pixel[0] & 0xFFFFFF;
    }

    /** How many pixels of the box, right and bottom left out, have the colour rgb. */
    public int pixels(int rgb, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                count += rgb(x, y) == rgb ? 1 : 0;
            }
        }
        return count;
    }

    static Field field(Class<?> type, String name) throws Exception {
        // Walks up the superclasses, because getDeclaredField only sees the class's own fields.
        // setAccessible opens private ones.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object invoke(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        // The parameter types must match exactly: a primitive needs int.class or short.class, not
        // its wrapper.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }
}
