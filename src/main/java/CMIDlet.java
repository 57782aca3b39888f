/*
 * A MIDlet that keeps itself in instance, creates one GameCanvas on the first startApp and shows
 * it again on each later start; destroyApp only clears GameCanvas.running.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: creates the game canvas and shows it. */
public final class CMIDlet extends MIDlet {
    static public CMIDlet instance;
    private GameCanvas canvas;

    public CMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.running = false;
    }
}
