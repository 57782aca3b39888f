import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The frames of one kind of actor or effect, read from /bin/animation.bin:
 * byte image count, each image's name (UTF, a PNG of /bin); short module count, each module nine
 * shorts (image, source x, y, width, height, drawing offset x, y from the actor's point, part
 * point x, y such as a muzzle); short sequence count, each sequence a short frame count and two
 * shorts a frame: the tick count in bits 10..14 with the module below, then the transform of
 * GameCanvas.drawImageRegion.
 */
public final class FrameSet {
    public short actionCount;
    public short[] frameCounts;
    public short[] frameOffsets;
    public short[] frameData;
    private Image[] images;
    private short[] modules;

    static public final FrameSet load(DataInputStream dis) throws IOException {
        FrameSet frameSet = new FrameSet();
        frameSet.images = new Image[dis.readByte()];
        for (int i = 0; i < frameSet.images.length; i++) {
            frameSet.images[i] = Image.createImage("/bin/" + dis.readUTF() + ".png");
        }
        // Nine shorts per module.
        frameSet.modules = new short[dis.readShort() * 9];
        for (int i = 0; i < frameSet.modules.length; i++) {
            frameSet.modules[i] = dis.readShort();
        }
        frameSet.actionCount = dis.readShort();
        frameSet.frameCounts = new short[frameSet.actionCount];
        frameSet.frameOffsets = new short[frameSet.actionCount];
        // When full, the buffer grows to twice the size needed, e.g. at length 250 a 10-frame
        // sequence needs 270 and gets 540.
        short[] data = new short[256];
        int length = 0;
        for (int i = 0; i < frameSet.actionCount; i++) {
            frameSet.frameCounts[i] = dis.readShort();
            // Offsets count shorts, so frame f of sequence a starts at frameOffsets[a] + 2f.
            frameSet.frameOffsets[i] = (short) length;
            if (length + frameSet.frameCounts[i] * 2 > data.length) {
                short[] grown = new short[(length + frameSet.frameCounts[i] * 2) * 2];
                System.arraycopy(data, 0, grown, 0, length);
                data = grown;
            }
            for (int j = frameSet.frameCounts[i] * 2; j > 0; j--) {
                data[length++] = dis.readShort();
            }
        }
        // Trimmed to the exact length that was read.
        frameSet.frameData = new short[length];
        System.arraycopy(data, 0, frameSet.frameData, 0, length);
        return frameSet;
    }

    public final void release() {
        // Only the images are dropped; the sequences can still be stepped and tested.
        images = null;
    }

    /** Steps {frame, tick} of a sequence by one tick, back to the first frame after the last. */
    public final void nextFrame(short action, short[] animState) {
        // A frame whose tick count is 0 still lasts one tick, like a count of 1.
        if (++animState[1] >= ticks(action, animState[0])) {
            animState[1] = 0;
            if (++animState[0] >= frameCounts[action]) {
                animState[0] = 0;
            }
        }
    }

    /** Whether {frame, tick} stands at the last tick of the sequence's last frame. */
    public final boolean isLastTick(short action, short[] animState) {
        return animState[0] + 1 >= frameCounts[action]
                && animState[1] + 1 >= ticks(action, animState[0]);
    }

    private int ticks(int action, int frame) {
        // Bits 10..14 of the first short, e.g. 0x0C05 is 3 ticks of module 5.
        return (frameData[frameOffsets[action] + (frame << 1)] >> 10) & 0x1F;
    }

    /** Draws a frame of a sequence with the actor's point at (x, y), mirrored when flip. */
    public final void drawFrame(Graphics g, int action, int frame, int x, int y, boolean flip) {
        int entry = frameOffsets[action] + (frame << 1);
        // The low 10 bits give the module, 0..1023.
        int m = (frameData[entry] & 0x3FF) * 9;
        int transform = frameData[entry + 1];
        int offsetX = modules[m + 5];
        // flip replaces the frame's own transform with 4 and mirrors the region around the actor's
        // point, e.g. offset -5 and width 20 span -15..5 instead of -5..15.
        if (flip) {
            transform = 4;
            offsetX = -offsetX - modules[m + 3];
        }
        GameCanvas.drawImageRegion(g, images[modules[m]], modules[m + 1], modules[m + 2], modules[m + 3],
                modules[m + 4], x + offsetX, y + modules[m + 6], Graphics.LEFT | Graphics.TOP, transform);
    }

    /** The part point of a frame relative to the actor's point. */
    public final int[] partPoint(int action, int frame) {
        int m = (frameData[frameOffsets[action] + (frame << 1)] & 0x3FF) * 9;
        return new int[] { modules[m + 7], modules[m + 8] };
    }
}
