import javax.microedition.lcdui.Font;

/** Fonts and text metrics shared by the menus and the dialogue boxes. */
public final class Layout {
    static public final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static public final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    static public final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    static public final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /** Height of one line of text. */
    static public final int STEP_H = font.getHeight();
    /** Gap between two pieces of text on one line. */
    static public final int spacing = 4;
    /** Baseline offset that centres a line vertically on a point. */
    static public final int centerOffsetY = font.getBaselinePosition() - (font.getHeight() >> 1);
}
