package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, drawing through MIDP 2.0's drawRegion.
 * A manipulation turns the image counter-clockwise by 90, 180 or 270 degrees, then flips it.
 */
public final class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    private final Graphics g;

    /**
     * Nokia's DirectGraphics is an interface; this stub makes it a final class that only
     * DirectUtils creates.
     */
    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        boolean mirror = (manipulation & FLIP_HORIZONTAL) != 0;
        int rotation = manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL);
        if ((manipulation & FLIP_VERTICAL) != 0) {
            // a vertical flip is a horizontal flip after half a turn
            mirror = !mirror;
            rotation += ROTATE_180;
        }
        int transform;
        // turning counter-clockwise then flipping is flipping then turning clockwise
        switch (rotation % 360) {
            case ROTATE_90:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT270;
                break;
            case ROTATE_180:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
                break;
            case ROTATE_270:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT90;
                break;
            default:
                transform = mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
                break;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
