/*
 * Generates the game's binary data files and its art as PNGs under OUT, writing every number
 * big-endian through DataOutputStream. main creates the folder and runs one writer per file
 * family, and none of them reads what another writes. Set gathers one frame set's image names,
 * modules and sequences and serializes them. writeTable packs any list of blocks behind an offset
 * table, both for animation.bin and for the two halves of script.bin. scene builds one level's
 * actor rows and cut scene, which scenes writes twelve times and config indexes by multiples of
 * its length; when, then and op assemble the script bytes.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's data and placeholder art into src/main/resources/bin:
 * java tools/MakeData.java (from the project's root). The formats are the readers' own:
 * GameCanvas.loadConfig, loadHeroData, loadScene, loadScript; FrameSet.load; Screen.load.
 */
public class MakeData {
    /**
     * A relative path, so it resolves against the working directory; main's mkdirs creates it with
     * any missing parents.
     */
    static final File OUT = new File("src/main/resources/bin");
    /**
     * The level count: scenes.bin holds this many copies of the scene and config.bin one offset
     * for each. script.bin holds one script block and one text block for each, after shared block
     * 0.
     */
    static final int SCENES = 12;

    // item types
    static final int ENEMY_TANK = 0, ENEMY_SOLDIER = 1, FORTRESS = 2, FRIEND_TANK = 3, FRIEND_TRUCK = 4, CIVILIAN = 19, SCENE_TRIGGER = 26, ZONE = 63, CURSOR = 72;
    static final int SHELL = 59, BULLET = 60, HERO_TANK = 61, HERO_GUN = 62, HUD = 68, EFFECTS = 71;
    // frame sets
    static final int FS_HERO_TANK = 0, FS_HERO_GUN = 1, FS_ENEMY_TANK = 2, FS_SOLDIER = 3, FS_FORTRESS = 4,
            FS_EFFECTS = 5, FS_SHELL = 6, FS_FRIEND_TANK = 7, FS_TRUCK = 8, FRAME_SETS = 9;

    public static void main(String[] args) throws IOException {
        // Must run before the writers, since each of them opens files inside OUT.
        OUT.mkdirs();
        menuArt();
        config();
        heroData();
        animations();
        map();
        scenes();
        scripts();
    }

    // ---------------------------------------------------------------- menus

    static void menuArt() throws IOException {
        solid("logo", 120, 60, 0x2a5d9f);
        solid("fenmian", 240, 320, 0x2b3a2b);
        // the menus' frame sheets are see-through, so that what they frame shows
        solid("pintu", 176, 208, 0x6033404a);
        solid("biaoti", 156, 46, 0x806a3a22);
        solid("gameui", 117, 44, 0x603c4450);
        solid("tank", 140, 86, 0xa058683a);
        solid("tankAttribute_1", 60, 10, 0x40d040);
        solid("hp", 56, 8, 0x30d030);
        solid("hp1", 56, 8, 0xd03030);
        solid("zhuangdang", 43, 8, 0xe0c030);
        solid("planetime", 43, 8, 0x30a0e0);
        solid("black-star", 4, 4, 0x000000);
        solid("red-star", 4, 4, 0xff2020);
        digits("shizi01", 7, 10, 0xffffff);
        digits("shizi02", 7, 10, 0x40ff40);
        digits("shizi03", 7, 10, 0xffe040);
    }

    static void solid(String name, int w, int h, int argb) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // A colour whose top byte is zero is taken as plain RGB and made opaque, so 0x2a5d9f is
        // drawn as 0xff2a5d9f. Any other top byte is kept as the alpha, e.g. 0x60 in 0x6033404a
        // gives about 38 percent opacity. A fully transparent fill therefore cannot be asked for.
        g.setColor(new Color((argb >>> 24) == 0 ? argb | 0xFF000000 : argb, true));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ImageIO.write(image, "png", new File(OUT, name + ".png"));
    }

    /** The digits 0..9 and ':' side by side, as BattleUi.drawDigits cuts them. */
    static void digits(String name, int w, int h, int rgb) throws IOException {
        // Eleven cells of w pixels: for shizi01's 7 by 10 that is a 77 by 10 strip, glyph i
        // starting at x = 7i.
        BufferedImage image = new BufferedImage(w * 11, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 11));
        for (int i = 0; i < 11; i++) {
            // Drawn on baseline h - 1 so each glyph sits on the strip's bottom row; index 10 is
            // the colon.
            g.drawString(i < 10 ? String.valueOf(i) : ":", i * w, h - 1);
        }
        g.dispose();
        ImageIO.write(image, "png", new File(OUT, name + ".png"));
    }

    // ---------------------------------------------------------------- config

    static void config() throws IOException {
        // Layout: scene count byte; an int offset per scene into scenes.bin plus the end offset;
        // frame set count byte; two longs per scene; item count byte; then kind, group and flags
        // bytes per item.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(SCENES);
        // scenes.bin is the same scene repeated, so scene i starts at i times its length: for a
        // scene of L bytes the offsets run 0, L, ..., 11L and the end is 12L. This holds only
        // while scenes writes identical copies.
        int sceneLength = scene().length;
        for (int i = 0; i < SCENES; i++) {
            out.writeInt(i * sceneLength);
        }
        out.writeInt(SCENES * sceneLength);
        out.writeByte(FRAME_SETS);
        long all = 0;
        for (int i = 0; i < FRAME_SETS; i++) {
            // Shift binds looser than minus, so this is 1L << (63 - i). The nine frame sets set
            // bits 63 down to 55, giving 0xFF80000000000000, one bit per frame set counted from
            // the top.
            all |= 1L << 63 - i;
        }
        for (int i = 0; i < SCENES; i++) {
            out.writeLong(all);
            // The second long of each scene is written as zero.
            out.writeLong(0);
        }
        // Items 0 through 72, so CURSOR, the highest type, is the last entry.
        int items = 73;
        out.writeByte(items);
        for (int i = 0; i < items; i++) {
            // Any type without a case keeps these: the effects frame set, group 2, no flags.
            int kind = FS_EFFECTS, group = 2, flags = 0;
            switch (i) {
                case ENEMY_TANK: kind = FS_ENEMY_TANK; group = 1; flags = 4 | 32; break;
                case ENEMY_SOLDIER: kind = FS_SOLDIER; group = 0; flags = 2 | 8; break;
                case FORTRESS: kind = FS_FORTRESS; group = 1; flags = 16 | 32; break;
                case FRIEND_TANK: kind = FS_FRIEND_TANK; group = 1; flags = 4 | 32; break;
                case FRIEND_TRUCK: kind = FS_TRUCK; group = 1; flags = 4 | 32; break;
                case CIVILIAN: kind = FS_SOLDIER; group = 0; flags = 2; break;
                case ZONE: flags = 1; break;
                // Both projectiles share the shell frame set and group 3 and keep zero flags.
                case SHELL: case BULLET: kind = FS_SHELL; group = 3; break;
                case HERO_TANK: kind = FS_HERO_TANK; group = 1; flags = 4 | 32; break;
                case HERO_GUN: kind = FS_HERO_GUN; group = 1; flags = 4 | 32; break;
            }
            out.writeByte(kind);
            out.writeByte(group);
            out.writeByte(flags);
        }
        write("config.bin", bytes.toByteArray());
    }

    // ---------------------------------------------------------------- tanks

    static final String[] TANKS = { "T34/76A", "T34/76B", "T34/76C", "251", "StuG III", "Pz IV G", "Tiger",
            "SU85", "StuG IV", "T34/85", "Panther", "IS-2", "Elefant", "Sturmtiger", "King Tiger", "Jagdtiger" };
    static final boolean[] TURRETLESS = { false, false, false, true, true, false, false, true, true, false,
            false, false, true, true, false, true };

    /**
     * Layout: a short tank count, then for each tank its row length as a byte and that many
     * shorts; slots the code does not set stay zero.
     */
    static void heroData() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(TANKS.length);
        for (int i = 0; i < TANKS.length; i++) {
            short[] row = new short[31];
            // 100 for tank 0, rising by 12 a tank to 280 for tank 15.
            row[1] = (short) (100 + i * 12);           // armour (max hp)
            row[7] = SHELL;                            // gun
            row[8] = (short) (14 + i);                 // reload ticks
            row[9] = (short) (25 + i * 3);             // firepower
            row[10] = BULLET;
            row[11] = 4;                               // machine gun reload
            row[12] = 4;                               // machine gun power
            row[13] = 70;                              // gun sector (degrees)
            row[15] = 150;                             // gun range
            row[16] = 50;                              // machine gun sector
            row[18] = 90;                              // machine gun range
            row[19] = 1;                               // turret turn delay
            row[20] = 2;                               // hull turn delay
            row[21] = (short) (TURRETLESS[i] ? 1 : 0);
            row[22] = 1;                               // speed when starting
            // Status: 2 for tank 0, 1 for tanks 1, 2 and 5, and 0 for the rest. The tests read 2
            // as owned and 1 as for sale, so a new game owns only tank 0.
            row[23] = (short) (i == 0 ? 2 : i <= 2 || i == 5 ? 1 : 0);
            // Integer division: tanks 0 to 5 get 4, 6 to 11 get 3, 12 to 15 get 2.
            row[24] = (short) (4 - i / 6);             // top speed
            row[25] = (short) (i % 2);                 // explosion
            // Tank 1 costs 3500 and tank 2 costs 5000; tank 5 gets 15000 instead of the 9500 the
            // formula gives, above a new game's 10000 merit.
            row[26] = (short) (i == 5 ? 15000 : 2000 + i * 1500); // price
            // Slots 27 to 29 default to -1; the branches below overwrite at most two of them.
            row[27] = -1;
            row[28] = -1;
            row[29] = -1;
            if (i == 3 || i == 4) {                    // sent after chapter 1's levels
                row[27] = 0;
                // Tank 3 gets 0 and tank 4 gets 1 here.
                row[28] = (short) (i - 3);
            } else if (i > 5) {                        // captured after enough stars
                // Tank 6 gets 3, rising by 3 a tank to 30 for tank 15.
                row[29] = (short) ((i - 5) * 3);
            }
            row[30] = (short) (TURRETLESS[i] ? HERO_GUN : HERO_TANK);
            // Each row is preceded by its length, 31, as one byte.
            out.writeByte(row.length);
            for (short v : row) {
                out.writeShort(v);
            }
        }
        write("heroData.bin", bytes.toByteArray());
    }

    // ---------------------------------------------------------------- frame sets

    /** Modules (nine shorts each) and sequences of one frame set. */
    static class Set {
        /**
         * Image names in order; a module's first short is an index into this list.
         */
        List<String> images = new ArrayList<>();
        List<short[]> modules = new ArrayList<>();
        List<int[]> sequences = new ArrayList<>();  // {ticks, module, ticks, module, ...}

        /**
         * Adds a module and returns its index. Its shorts are image, source x, y, w, h, then minus
         * half of w and h (-12, -12 for a 24-pixel cell), then partX and partY.
         */
        int module(int image, int x, int y, int w, int h, int partX, int partY) {
            modules.add(new short[] { (short) image, (short) x, (short) y, (short) w, (short) h,
                    (short) (-w / 2), (short) (-h / 2), (short) partX, (short) partY });
            return modules.size() - 1;
        }

        /**
         * All frames of one sequence share one tick count, which the array interleaves with each
         * module index.
         */
        void sequence(int ticks, int... modules) {
            int[] seq = new int[modules.length * 2];
            for (int i = 0; i < modules.length; i++) {
                seq[i * 2] = ticks;
                seq[i * 2 + 1] = modules[i];
            }
            sequences.add(seq);
        }

        byte[] bytes() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The image count is one byte, and each name a modified UTF-8 string behind its
            // two-byte length.
            out.writeByte(images.size());
            for (String name : images) {
                out.writeUTF(name);
            }
            out.writeShort(modules.size());
            for (short[] m : modules) {
                for (short v : m) {
                    out.writeShort(v);
                }
            }
            out.writeShort(sequences.size());
            for (int[] seq : sequences) {
                // A sequence is written as its frame count, then two shorts per frame.
                out.writeShort(seq.length / 2);
                for (int i = 0; i < seq.length; i += 2) {
                    // Ticks and module share one short as ticks × 1024 + module: 2 ticks on module
                    // 5 gives 2053. A module index must stay below 1024 or it runs into the tick
                    // bits.
                    out.writeShort(seq[i] << 10 | seq[i + 1]);
                    // Each frame's second short is written as zero.
                    out.writeShort(0);
                }
            }
            return bytes.toByteArray();
        }
    }

    /**
     * The size in pixels of one art cell and one map tile; actors are placed at column × CELL +
     * CELL / 2, a tile's centre.
     */
    static final int CELL = 24;

    /** A hull (or body) drawn in eight directions: 0 down, 2 right, 4 up, 6 left. */
    static void bodies(String name, int length, int width, int rgb) throws IOException {
        // A strip of eight 24-pixel cells, with direction d in cell d.
        BufferedImage image = new BufferedImage(CELL * 8, CELL, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setColor(new Color(rgb));
        for (int d = 0; d < 8; d++) {
            Graphics2D c = (Graphics2D) g.create();
            c.translate(d * CELL + CELL / 2, CELL / 2);
            // In image coordinates y points down, so a negative angle turns counter-clockwise on
            // screen. The +length/2 end points down for d = 0 and right at d = 2, 90 degrees on.
            c.rotate(-Math.toRadians(d * 45));
            c.fillRect(-width / 2, -length / 2, width, length);
            // clearRect fills with the graphics' background rather than the hull colour: a 2-pixel
            // strip ending 1 pixel inside the hull's +length/2 end, 2 pixels in from each side.
            c.clearRect(-width / 2 + 2, length / 2 - 3, width - 4, 2); // the front
            c.dispose();
        }
        g.dispose();
        ImageIO.write(image, "png", new File(OUT, name + ".png"));
    }

    /** A turret and barrel drawn in sixteen directions. */
    static void turrets(String name, int rgb) throws IOException {
        // Sixteen cells of 24 pixels, each a 10-pixel disc with an 11-pixel barrel, 3 pixels
        // thick, at d × 22.5 degrees.
        BufferedImage image = new BufferedImage(CELL * 16, CELL, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.setStroke(new BasicStroke(3));
        for (int d = 0; d < 16; d++) {
            int cx = d * CELL + CELL / 2, cy = CELL / 2;
            g.fillOval(cx - 5, cy - 5, 10, 10);
            double a = Math.toRadians(d * 22.5);
            // Sine for x and cosine for y put direction 0 straight down and direction 4 to the
            // right. That is the same turn as bodies, with two turret steps per hull step.
            g.drawLine(cx, cy, cx + (int) Math.round(11 * Math.sin(a)), cy + (int) Math.round(11 * Math.cos(a)));
        }
        g.dispose();
        ImageIO.write(image, "png", new File(OUT, name + ".png"));
    }

    /**
     * The point r pixels out along direction d of steps, with the art's down-is-zero convention:
     * tip(2, 8, 12) is (12, 0) and tip(4, 8, 12) is (0, -12).
     */
    static int[] tip(int d, int steps, int r) {
        double a = Math.toRadians(d * 360.0 / steps);
        return new int[] { (int) Math.round(r * Math.sin(a)), (int) Math.round(r * Math.cos(a)) };
    }

    /** A tank frame set: turret (variant 0) or turretless (variant 1), the layout Fighter and EnemyUnit draw. */
    static Set tank(String name, int hullRgb, int turretRgb, boolean turret, int length, int width) throws IOException {
        // The order of the images fixes the module image indices: 0 body strip, 1 effects, 2
        // wreck, 3 the turret strip, present only with a turret.
        Set set = new Set();
        bodies(name + "_body", length, width, hullRgb);
        set.images.add(name + "_body");
        set.images.add("effects");
        set.images.add("wreck");
        int[] body = new int[8];
        for (int d = 0; d < 8; d++) {
            // The part point lies 2 pixels beyond half the hull length: 12 pixels for the 20-long
            // hero tank, so direction 2 gets (12, 0).
            int[] p = tip(d, 8, length / 2 + 2);
            body[d] = set.module(0, d * CELL, 0, CELL, CELL, p[0], p[1]);
        }
        // 8 by 8 from the effects sheet's corner, where effects draws its orange disc; the wreck
        // module below takes the whole 16 by 16 wreck image.
        int flash = set.module(1, 0, 0, 8, 8, 0, 0);
        int wreck = set.module(2, 0, 0, 16, 16, 0, 0);
        if (turret) {
            turrets(name + "_turret", turretRgb);
            set.images.add(name + "_turret");
            int[] top = new int[16];
            for (int d = 0; d < 16; d++) {
                // The turret's part point 13 pixels out: direction 4 gets (13, 0).
                int[] p = tip(d, 16, 13);
                top[d] = set.module(3, d * CELL, 0, CELL, CELL, p[0], p[1]);
            }
            // Sequence indices follow the order of adding. The turret layout's five leading
            // sequences therefore put every later group one higher than the turretless layout's
            // four.
            set.sequence(1, top);          // 0 turret
            set.sequence(1, body);         // 1 hull
            set.sequence(1, top);          // 2 turret firing
            set.sequence(2, flash, flash); // 3 muzzle flash
            set.sequence(1, body);         // 4 hull, machine gun firing
        } else {
            set.sequence(1, body);         // 0 body
            set.sequence(1, body);         // 1 body firing
            set.sequence(2, flash, flash); // 2 muzzle flash
            set.sequence(1, body);         // 3 body, machine gun firing
        }
        // Eight accelerating, then eight moving sequences, one per hull direction, each that
        // direction's cell twice for 2 ticks. In the turret layout, moving in direction d is
        // sequence 13 + d.
        for (int d = 0; d < 8; d++) {
            set.sequence(2, body[d], body[d]); // accelerating
        }
        for (int d = 0; d < 8; d++) {
            set.sequence(2, body[d], body[d]); // moving
        }
        for (int i = 0; i < 4; i++) {
            // Four dying sequences, each the wreck three times for 4 ticks; a turret set ends with
            // 25 sequences, a turretless one with 24.
            set.sequence(4, wreck, wreck, wreck); // dying
        }
        return set;
    }

    /** The effects: a pointer 0, portraits 1..3, explosions 57 and 58, a shell's burst 59, crosshair 66 free and 67 locked, pointer 77. */
    static Set effects() throws IOException {
        // One 192 by 24 strip of eight cells: cell 0 has an 8-pixel disc at its corner, cells 1 to
        // 3 growing discs, 4 and 5 crosshairs, 6 a triangle and 7 a grey square.
        BufferedImage image = new BufferedImage(CELL * 8, CELL, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xffa020));
        g.fillOval(0, 0, 8, 8);                          // flash / burst 0,0
        for (int i = 0; i < 3; i++) {                    // explosion frames at 24..96
            // Radii 6, 9 and 12, each centred in its cell; the last spans the whole 24 pixels.
            int r = 6 + i * 3;
            g.fillOval(CELL * (1 + i) + CELL / 2 - r, CELL / 2 - r, r * 2, r * 2);
        }
        g.setColor(new Color(0x40ff40));
        g.setStroke(new BasicStroke(2));
        g.drawOval(CELL * 4 + 3, 3, 18, 18);             // crosshair free
        g.drawLine(CELL * 4 + 12, 0, CELL * 4 + 12, 23);
        g.drawLine(CELL * 4, 12, CELL * 4 + 23, 12);
        g.setColor(new Color(0xff3030));
        g.drawOval(CELL * 5 + 3, 3, 18, 18);             // crosshair locked
        g.drawLine(CELL * 5 + 12, 0, CELL * 5 + 12, 23);
        g.drawLine(CELL * 5, 12, CELL * 5 + 23, 12);
        g.setColor(new Color(0xffff40));
        g.fillPolygon(new int[] { CELL * 6 + 4, CELL * 6 + 20, CELL * 6 + 12 }, new int[] { 4, 4, 16 }, 3); // pointer
        g.setColor(new Color(0xc0c0c0));
        g.fillRect(CELL * 7, 0, CELL, CELL);             // portrait
        g.dispose();
        ImageIO.write(image, "png", new File(OUT, "effects.png"));
        // Written here beside the effects art, though every tank set names it as its image 2.
        solid("wreck", 16, 16, 0x202020);

        Set set = new Set();
        set.images.add("effects");
        int burst = set.module(0, 0, 0, 8, 8, 0, 0);
        int[] blast = new int[3];
        for (int i = 0; i < 3; i++) {
            blast[i] = set.module(0, CELL * (1 + i), 0, CELL, CELL, 0, 0);
        }
        int free = set.module(0, CELL * 4, 0, CELL, CELL, 0, 0);
        int locked = set.module(0, CELL * 5, 0, CELL, CELL, 0, 0);
        int pointer = set.module(0, CELL * 6, 0, CELL, CELL, 0, 0);
        int portrait = set.module(0, CELL * 7, 0, CELL, CELL, 0, 0);
        // 78 sequences, so that each index the doc comment names lands at its own number. Every
        // other index still needs an entry to keep that numbering; case 0 is taken first, so the
        // default's i < 4 covers only 1 to 3, which get the portrait, and the rest get the burst.
        for (int i = 0; i < 78; i++) {
            switch (i) {
                case 57: set.sequence(3, blast[0], blast[1], blast[2], blast[1]); break;
                case 58: set.sequence(3, blast[1], blast[2], blast[2], blast[0]); break;
                case 59: set.sequence(2, burst, blast[0], burst); break;
                case 66: set.sequence(1, free); break;
                case 67: set.sequence(1, locked); break;
                case 0: case 77: set.sequence(1, pointer); break;
                default: set.sequence(1, i < 4 ? portrait : burst); break;
            }
        }
        return set;
    }

    static Set shell() throws IOException {
        solid("shell", 4, 4, 0xffff60);
        Set set = new Set();
        set.images.add("shell");
        // One 4 by 4 module in one sequence.
        set.sequence(1, set.module(0, 0, 0, 4, 4, 0, 0));
        return set;
    }

    static void animations() throws IOException {
        // Indexed by the FS_ constants, so a set's place in animation.bin is its number; all nine
        // slots are filled before serializing.
        Set[] sets = new Set[FRAME_SETS];
        sets[FS_EFFECTS] = effects();
        sets[FS_HERO_TANK] = tank("hero_tank", 0x3f9f2f, 0x1f5f17, true, 20, 14);
        sets[FS_HERO_GUN] = tank("hero_gun", 0x3f9f2f, 0, false, 22, 14);
        sets[FS_ENEMY_TANK] = tank("enemy_tank", 0x8a8a8a, 0x505050, true, 20, 14);
        // Soldiers, the truck and the hero's turretless tank use the turretless layout and share
        // its numbering.
        sets[FS_SOLDIER] = tank("soldier", 0x5a4a3a, 0, false, 6, 6);
        sets[FS_FORTRESS] = tank("fortress", 0x7a5a3a, 0x3a2a1a, true, 22, 22);
        sets[FS_SHELL] = shell();
        sets[FS_FRIEND_TANK] = tank("friend_tank", 0x3f6fbf, 0x1f3f7f, true, 20, 14);
        sets[FS_TRUCK] = tank("truck", 0x6f8fcf, 0, false, 18, 10);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[][] blobs = new byte[sets.length][];
        for (int i = 0; i < sets.length; i++) {
            blobs[i] = sets[i].bytes();
        }
        writeTable(out, blobs);
        write("animation.bin", bytes.toByteArray());
    }

    // ---------------------------------------------------------------- the battlefield

    static final int COLUMNS = 20, ROWS = 30;

    /**
     * tiles.png holds two tiles: 0 green, 1 brown.
     */
    static void map() throws IOException {
        BufferedImage image = new BufferedImage(CELL * 2, CELL, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x6b7b3b));
        g.fillRect(0, 0, CELL, CELL);
        g.setColor(new Color(0x4a3a2a));
        g.fillRect(CELL, 0, CELL, CELL);
        g.dispose();
        ImageIO.write(image, "png", new File(OUT, "tiles.png"));

        // Two 20 × 30 layers of 600 bytes each, row-major.
        byte[] ground = new byte[COLUMNS * ROWS];
        byte[] block = new byte[COLUMNS * ROWS];
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLUMNS; c++) {
                // a wall across the middle with a gap, and two blocks
                boolean wall = r == 15 && (c < 7 || c > 12) || (r >= 22 && r <= 23 && c >= 3 && c <= 5)
                        || (r >= 6 && r <= 7 && c >= 14 && c <= 16);
                // Tile (r, c) sits at r × 20 + c, e.g. row 15, column 3 at 303. Row 15 is 1 except
                // columns 7 to 12, a six-tile gap, and the blocks cover rows 22–23 by columns 3–5
                // and rows 6–7 by columns 14–16. Both layers get the same ones.
                ground[r * COLUMNS + c] = (byte) (wall ? 1 : 0);
                block[r * COLUMNS + c] = (byte) (wall ? 1 : 0);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header: tile width and height as bytes, then column and row counts as shorts, then the
        // tile image's name, then both layers. The map spans 480 by 720 pixels.
        out.writeByte(CELL);
        out.writeByte(CELL);
        out.writeShort(COLUMNS);
        out.writeShort(ROWS);
        out.writeUTF("tiles");
        out.write(ground);
        out.write(block);
        write("map0.bin", bytes.toByteArray());
    }

    /**
     * A 16-short actor header: type, id, flags, -1 in slot 5, frame set, 1 in slot 7, the pixel
     * centre of the tile, and the direction twice. Column 10, row 27 gives (252, 660), and the
     * other slots stay zero.
     */
    static short[] attrs(int type, int id, int flags, int frameSet, int column, int row, int dir) {
        short[] a = new short[16];
        a[0] = (short) type;
        a[1] = (short) id;
        a[2] = (short) flags;
        a[5] = -1;
        a[6] = (short) frameSet;
        a[7] = 1;
        a[8] = (short) (column * CELL + CELL / 2);
        a[9] = (short) (row * CELL + CELL / 2);
        a[14] = (short) dir;
        a[15] = (short) dir;
        return a;
    }

    /** An EnemyUnit's row: 16 attrs, then its 28 stats. */
    static short[] unit(short[] attrs, int hp, int weapon, int reload, int power, int gun, int range, int variant,
            int topSpeed, int fireChance, int gold, int lives) {
        // Stats follow the 16 header shorts, and hp fills both of the first two stat slots.
        short[] s = new short[28];
        s[0] = (short) hp;
        s[1] = (short) hp;
        s[7] = (short) weapon;
        s[8] = (short) reload;
        s[9] = (short) power;
        s[10] = (short) gun;
        s[11] = 6;
        s[12] = 3;
        s[13] = 60;
        s[14] = (short) range;
        s[15] = 60;
        s[16] = 80;
        s[17] = 2;
        s[18] = 3;
        s[19] = (short) variant;
        // 1 for any top speed of 1 or more, and 0 for the fortress's 0.
        s[20] = (short) Math.min(1, topSpeed);
        s[21] = (short) topSpeed;
        s[22] = 360;
        // Always 60 past the range: 130 becomes 190, and the truck's 940 becomes 1000.
        s[23] = (short) (range + 60);
        s[24] = (short) fireChance;
        s[25] = (short) gold;
        s[27] = (short) lives;
        short[] row = new short[44];
        System.arraycopy(attrs, 0, row, 0, 16);
        System.arraycopy(s, 0, row, 16, 28);
        return row;
    }

    static byte[] scene() throws IOException {
        // Each row's id is rows.size() before it is added, so ids equal indices: 0 hero, 1 Hud, 2
        // to 4 enemy tanks, 5 to 8 soldiers, 9 fortress, 10 friendly tank, 11 truck, 12 civilian,
        // then 13 to 16 as noted. The cut scene refers to rows 4 and 14 by these indices.
        List<short[]> rows = new ArrayList<>();
        rows.add(attrs(HERO_TANK, 0, 4 | 8 | 16 | 32, FS_HERO_TANK, 10, 27, 4));
        // 17 shorts, with id 1 set by hand to match its index and slot 5 at 0 where attrs would
        // give -1.
        short[] hud = new short[17];
        hud[0] = HUD;
        hud[1] = 1;
        hud[2] = 2 | 8;
        hud[5] = 0;
        hud[6] = FS_EFFECTS;
        rows.add(hud);
        // The two flag sets differ only in 128 against 32; the fortress has 256 in that place.
        int enemy = 2 | 8 | 16 | 128;
        int friend = 2 | 8 | 16 | 32;
        // lives: the deaths an actor takes; one with two comes back once at its home position
        rows.add(unit(attrs(ENEMY_TANK, rows.size(), enemy, FS_ENEMY_TANK, 4, 4, 0), 120, SHELL, 30, 25, -1, 130, 0, 2, 150, 300, 2));
        rows.add(unit(attrs(ENEMY_TANK, rows.size(), enemy, FS_ENEMY_TANK, 15, 3, 0), 120, SHELL, 30, 25, -1, 130, 0, 2, 150, 300, 1));
        rows.add(unit(attrs(ENEMY_TANK, rows.size(), enemy, FS_ENEMY_TANK, 10, 9, 0), 120, SHELL, 30, 25, -1, 130, 0, 2, 150, 300, 1));
        for (int i = 0; i < 4; i++) {
            // Four soldiers at columns 6, 8, 10 and 12 of row 18, three rows below the wall's row
            // 15.
            rows.add(unit(attrs(ENEMY_SOLDIER, rows.size(), enemy, FS_SOLDIER, 6 + i * 2, 18, 0), 20, BULLET, 20, 2, -1, 90, 1, 1, 150, 50, 1));
        }
        rows.add(unit(attrs(FORTRESS, rows.size(), 2 | 8 | 16 | 256, FS_FORTRESS, 10, 2, 0), 400, SHELL, 40, 40, -1, 150, 0, 0, 150, 1000, 1));
        rows.add(unit(attrs(FRIEND_TANK, rows.size(), friend, FS_FRIEND_TANK, 7, 26, 4), 200, SHELL, 30, 25, -1, 130, 0, 2, 150, 0, 1));
        short[] truck = attrs(FRIEND_TRUCK, rows.size(), friend | 64, FS_TRUCK, 13, 28, 4);
        // Slot 5 is 0 for the Hud, 1 for the truck and 2 for the zone, the order in which
        // levelScripts returns their scripts; attrs leaves -1 for every other row.
        truck[5] = 1;
        rows.add(unit(truck, 80, -1, 0, 0, -1, 940, 1, 2, 0, 0, 1)); // sees the player across the map
        // 43 shorts, with the stats starting at slot 17; slot 42 is the last.
        short[] civilian = new short[17 + 26];
        System.arraycopy(attrs(CIVILIAN, rows.size(), 2 | 8 | 16, FS_SOLDIER, 2, 24, 2), 0, civilian, 0, 16);
        civilian[7] = 12;      // standing, facing down
        civilian[17] = 10;     // hp
        civilian[18] = 10;
        civilian[17 + 25] = -100; // merit lost
        rows.add(civilian);
        short[] zone = new short[17];                 // 13: the wall's gap, where an event starts
        System.arraycopy(attrs(ZONE, rows.size(), 2 | 8, FS_EFFECTS, 10, 15, 0), 0, zone, 0, 16);
        zone[5] = 2;
        // Slots 10 and 11 get 72 and 12; the zone sits at column 10, row 15, inside the gap.
        zone[10] = 3 * CELL;
        zone[11] = CELL / 2;
        rows.add(zone);
        short[] trigger = new short[17];              // 14: starts the cut scene, its camera follows it
        System.arraycopy(attrs(SCENE_TRIGGER, rows.size(), 2 | 8, FS_EFFECTS, 10, 11, 0), 0, trigger, 0, 16);
        trigger[16] = 1;
        rows.add(trigger);
        short[] cursor = new short[17];               // 15: marks the gap until the event there triggers it
        System.arraycopy(attrs(CURSOR, rows.size(), 2 | 8 | 16, FS_EFFECTS, 10, 16, 0), 0, cursor, 0, 16);
        // Slot 7 is 0 here, where attrs gives 1 and the civilians set 12.
        cursor[7] = 0;
        rows.add(cursor);
        short[] walker = new short[17 + 26];          // 16: appears in the event, walks, leaves
        System.arraycopy(attrs(CIVILIAN, rows.size(), 2, FS_SOLDIER, 9, 17, 2), 0, walker, 0, 16);
        walker[7] = 12;
        walker[17] = 10;
        walker[18] = 10;
        // The walker sets slot 19 to 2, which the standing civilian leaves at 0.
        walker[19] = 2;
        rows.add(walker);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header: map index 0, an int 0, the frame delay, the row count, then a byte offset for
        // each row plus the end, then the rows themselves.
        out.writeShort(0);       // the map
        out.writeInt(0);
        out.writeShort(70);      // frame delay
        out.writeShort(rows.size());
        int offset = 0;
        for (short[] row : rows) {
            out.writeInt(offset);
            // Offsets are in bytes, two per short: the 16-short hero row ends at 32, the 17-short
            // Hud at 66 and the first 44-short enemy tank at 154.
            offset += row.length * 2;
        }
        out.writeInt(offset);
        for (short[] row : rows) {
            for (short v : row) {
                out.writeShort(v);
            }
        }
        // one cut scene of 30 steps: enemy tank 4 drives down while the camera, on trigger 14,
        // rises to the fortress and comes back; each record: step, x, y, direction, action, sequence
        out.writeByte(1);
        // One cut scene of 30 steps with two tracks; each track is an actor index as a short, a
        // record count byte, then its records.
        out.writeShort(30);
        out.writeByte(2);
        // Track 1 moves row 14, the trigger.
        out.writeShort(14);
        out.writeByte(30);
        for (int k = 0; k < 30; k++) {
            // Rows 11, 11, 11, 10, ... reach 7 at step 14 (11 - k / 3), then 6 at step 15, back to
            // 12 at step 29 (6 + (k - 15) × 6 / 14), always at column 10, x 252.
            int row = k < 15 ? 11 - k / 3 : 6 + (k - 15) * 6 / 14;
            record(out, k, 10 * CELL + CELL / 2, row * CELL + CELL / 2, 0, 0, 0);
        }
        // Track 2 moves row 4, the enemy tank placed at column 10, row 9.
        out.writeShort(4);
        out.writeByte(30);
        for (int k = 0; k < 30; k++) {
            // y starts at 228 and grows 2 pixels a step to 286. Action 1 uses sequence 13, which
            // in the turret layout is moving in direction 0, downward, the way y grows.
            record(out, k, 10 * CELL + CELL / 2, 9 * CELL + CELL / 2 + k * 2, 0, 1, 13);
        }
        return bytes.toByteArray();
    }

    static void scenes() throws IOException {
        // The same bytes each time, which config.bin's offsets rely on.
        byte[] scene = scene();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < SCENES; i++) {
            bytes.write(scene);
        }
        write("scenes.bin", bytes.toByteArray());
    }

    static void record(DataOutputStream out, int step, int x, int y, int dir, int action, int seq) throws IOException {
        // Nine bytes a record: step, x and y as shorts, then direction, action and sequence as
        // bytes; 30 records fill 270 bytes.
        out.writeShort(step);
        out.writeShort(x);
        out.writeShort(y);
        out.writeByte(dir);
        out.writeByte(action);
        out.writeByte(seq);
    }

    /** A script's trigger and conditions: kind (0 near, 1 near and fire, 3 always), then each condition. */
    static byte[] when(int kind, byte[]... conditions) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so kind and count are
        // single bytes and must stay below 256.
        bytes.write(kind);
        bytes.write(conditions.length);
        for (byte[] c : conditions) {
            bytes.write(c);
        }
        return bytes.toByteArray();
    }

    /** An event: its operations, each an opcode and its arguments (widths of GameCanvas.argSizeTable). */
    static byte[] then(byte[]... ops) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // One count byte, which scripts leaves out of the stored length with its - 1.
        bytes.write(ops.length);
        for (byte[] op : ops) {
            bytes.write(op);
        }
        return bytes.toByteArray();
    }

    /** Values written big-endian, each with its width: {value, width, value, width, ...} after the opcode. */
    static byte[] op(int code, int... valueWidths) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(code);
        for (int i = 0; i < valueWidths.length; i += 2) {
            // Width 2 writes the high byte first, and any other width only the low byte. varIs(10,
            // 0) gives 07 00 0A 02 00 00, and -10 at width 2 becomes FF F6.
            if (valueWidths[i + 1] == 2) {
                bytes.write(valueWidths[i] >> 8);
            }
            bytes.write(valueWidths[i]);
        }
        return bytes.toByteArray();
    }

    /** Condition: itemVars[var] == value. */
    static byte[] varIs(int var, int value) {
        return op(7, var, 2, 2, 1, value, 2);
    }

    static byte[] dialogue(int mode, int text) {
        // text is an index into the level's text block, 0 to 6 for levelTexts.
        return op(10, mode, 1, text, 2);
    }

    static byte[] effect(int kind, int param) {
        return op(16, kind, 2, param, 2);
    }

    /** The scripts of a level: the mission's (Hud, 0), the truck's (1), the wall gap's (2). */
    static byte[][][] levelScripts(int level) throws IOException {
        // Each set alternates a when and its then, so element 2k is script k's trigger and 2k + 1
        // its events; the Hud and the truck have three scripts each, the gap one.
        byte[][] hud = {
                when(3, varIs(10, 0)), then(dialogue(1, 0), effect(10, 1)),
                when(3, varIs(8, 1)), then(effect(8, 0), op(14, 6, 1)),
                when(3, varIs(9, 1)), then(effect(9, 0), op(14, 5, 1)) };
        byte[][] truck = {
                when(1, varIs(11, 0)), then(dialogue(0, 1), dialogue(2, 2), effect(11, 1)),
                when(3, op(8, 3, 2)), then(dialogue(0, 4), op(6, 0, 2, 300, 2, 0, 1)),
                when(3, op(8, 5, 2)), then(dialogue(0, 6)) };
        // The gap's last operation carries the level as a byte, the only part of these scripts
        // that changes between levels.
        byte[][] gap = {
                when(0, varIs(12, 0)), then(effect(12, 1), op(3, 15, 2, 0, 2, 0, 2, 0, 1), effect(4, 0),
                        op(3, 16, 2, 9, 2, 17, 2, 0, 1), op(1, 16, 2, 12, 2, 17, 2, 1, 1),
                        op(3, 0, 2, -10, 2, -5, 2, 0, 1), effect(1, 700), op(3, 0, 2, 0, 2, -1, 2, 0, 1),
                        effect(2, 4), effect(3, 700), effect(6, 500), effect(1, 600), effect(7, 500),
                        op(6, 0, 2, 100, 2, 0, 1), effect(13, 5), op(4, 16, 2), effect(5, 0),
                        op(2, level, 1, 10, 2, 20, 2, 2, 1)) };
        // The order the scene rows' slot 5 values 0, 1 and 2 follow.
        return new byte[][][] { hud, truck, gap };
    }

    static String[] levelTexts(int level) {
        // Seven entries, addressed by the dialogue operations' text indices; only the first
        // changes with the level, carrying level + 1.
        return new String[] {
                "[prompt]\u4efb\u52a1" + (level + 1) + "\uff1a\u7a7f\u8fc7\u5899\u4e0a\u7684\u7f3a\u53e3\uff0c"
                        + "\u6467\u6bc1\u5317\u9762\u7684\u654c\u519b\u8981\u585e\u3002\u654c\u519b\u5766\u514b"
                        + "\u548c\u6b65\u5175\u5b88\u536b\u7740\u5b83\uff0c\u53cb\u519b\u5766\u514b\u548c"
                        + "\u8865\u7ed9\u8f66\u4f1a\u8ddf\u968f\u4f60\u3002\u6309\u5c04\u51fb\u952e\u5f00\u59cb\u3002",
                "[left=-1=1]\u8865\u7ed9\u8f66\uff1a\u957f\u5b98\uff0c\u524d\u9762\u7684\u5899\u540e\u6709"
                        + "\u654c\u519b\u7684\u5766\u514b\u548c\u8981\u585e\uff0c\u5c0f\u5fc3\u5730\u96f7\uff0c"
                        + "\u6211\u4eec\u4f1a\u4e00\u76f4\u8ddf\u5728\u4f60\u540e\u9762\u3002",
                "[left=-1=1]\u9700\u8981\u7ef4\u4fee\u5417\uff1f[r1]\u9700\u8981[/n]\u4e0d\u9700\u8981",
                "1",
                "[right=0=2]\u7ef4\u4fee\u5b8c\u6bd5\uff01",
                "2",
                "[right=0=2]\u660e\u767d\uff0c\u795d\u4f60\u597d\u8fd0\uff01" };
    }

    /**
     * Blocks 0 (shared, empty here) and 1..12 (one a level) of scripts, then of texts. A block of
     * scripts: short set count, each set a short script count, its conditions (int length - 2,
     * bytes) and its events (int length - 1, bytes). A block of texts: short count, UTF strings.
     */
    static void scripts() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[][] scriptBlocks = new byte[SCENES + 1][];
        byte[][] textBlocks = new byte[SCENES + 1][];
        for (int b = 0; b <= SCENES; b++) {
            ByteArrayOutputStream block = new ByteArrayOutputStream();
            DataOutputStream blockOut = new DataOutputStream(block);
            // Block 0 has no script sets and no texts, so each of its halves is just a zero short.
            byte[][][] sets = b == 0 ? new byte[0][][] : levelScripts(b - 1);
            blockOut.writeShort(sets.length);
            for (byte[][] set : sets) {
                // A set's script count is half its array, since the array alternates condition and
                // event entries.
                blockOut.writeShort(set.length / 2);
                for (int i = 0; i < set.length; i += 2) {
                    // All of a set's conditions come before all its events. The stored length
                    // leaves out when's kind and count bytes (hence - 2), while the bytes written
                    // still include them.
                    blockOut.writeInt(set[i].length - 2);
                    blockOut.write(set[i]);
                }
                for (int i = 1; i < set.length; i += 2) {
                    // Likewise - 1 leaves out then's count byte.
                    blockOut.writeInt(set[i].length - 1);
                    blockOut.write(set[i]);
                }
            }
            scriptBlocks[b] = block.toByteArray();
            block = new ByteArrayOutputStream();
            blockOut = new DataOutputStream(block);
            String[] texts = b == 0 ? new String[0] : levelTexts(b - 1);
            blockOut.writeShort(texts.length);
            for (String text : texts) {
                blockOut.writeUTF(text);
            }
            textBlocks[b] = block.toByteArray();
        }
        // The script table comes first and the text table right after it, in the same file.
        writeTable(out, scriptBlocks);
        writeTable(out, textBlocks);
        write("script.bin", bytes.toByteArray());
    }

    /** A short count, an int offset of each block and the end offset, then the blocks. */
    static void writeTable(DataOutputStream out, byte[][] blocks) throws IOException {
        // Offsets count from the first block, not from the start of the file: blocks of 5 and 7
        // bytes give count 2, offsets 0 and 5, end 12.
        out.writeShort(blocks.length);
        int offset = 0;
        for (byte[] block : blocks) {
            out.writeInt(offset);
            offset += block.length;
        }
        out.writeInt(offset);
        for (byte[] block : blocks) {
            out.write(block);
        }
    }

    static void write(String name, byte[] data) throws IOException {
        // try-with-resources closes the stream even when write throws; an existing file is
        // replaced.
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name))) {
            out.write(data);
        }
    }
}
