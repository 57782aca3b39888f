/*
 * Drives one key-controlled unit. It has a hull that turns among eight directions and a separately
 * aimed part that turns among sixteen, plus a charged special counted through Specials. Each tick,
 * update reads held keys through selectAction, rebuilds the near and ranged target lists from
 * GameCanvas.actors and sets the aim point. It then clears the one-tick attacking and special
 * flags and dispatches on attrs[3] to an act method that turns, changes speed or calls setAction.
 * Per-unit data lives in attrs, in stats (copied from frameTables by reset) and in savedState,
 * whose entries 14 and 15 hold the aimed part's current and wanted direction. init must run before
 * update or draw, because it fills attrs and calls reset, which builds stats and savedState.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class Fighter extends Sprite {

    /**
     * Copy of attrs made by saveState. draw, stepAnimation and the aiming methods reuse entries 14
     * and 15 as the aimed part's current and wanted direction on a 16-step circle, so the copy
     * must exist before any of them run.
     */
    public short[] savedState;
    /**
     * One-tick flags. clearFlags resets both before the state switch in update, so a value raised
     * by startAttack or startSpecial lasts through the rest of that tick and the following draw.
     */
    public boolean special = false;
    public boolean attacking = false;
    /**
     * Near target ids, filled from index 0 by addNearby, with -1 marking empty slots. selectTarget
     * relies on every filled slot coming before the first -1. It holds at most ten ids, and later
     * matches are dropped.
     */
    public int[] nearIds = new int[10];
    /**
     * Ranged target ids, kept in the same layout and filled by addRanged. Only entry 0 ever
     * becomes the ranged target.
     */
    public int[] rangedIds = new int[10];
    /**
     * Aim point in world coordinates, set each tick by findTarget and read by stepAnimation and
     * performAttack.
     */
    public int targetX = 0;
    public int targetY = 0;
    /**
     * stepCounter paces turns of the aimed part against stats[19]. moveCounter paces hull turns
     * against stats[20].
     */
    public int stepCounter = 0;
    public int moveCounter = 0;
    /**
     * Cooldowns: specialCounter counts up to stats[11] and attackCounter up to stats[8]. Each is
     * set back to zero on every tick its shot fires.
     */
    public int specialCounter = 0;
    public int attackCounter = 0;
    /**
     * nearIndex is the position of the current near target in nearIds. The two ids below index
     * GameCanvas.actors. All three are -1 when there is no target.
     */
    public int nearIndex = -1;
    public int nearTargetId = -1;
    public int rangedTargetId = -1;
    /**
     * Static, so every instance shares it. It counts up to 100 in tickCharge and is cleared by
     * reset.
     */
    public static int chargeTicks = 0;
    /**
     * Indexed by GameCanvas.selectedType. reset copies the chosen row into stats, so this must be
     * filled before reset runs.
     */
    public static short[][] frameTables;
    /**
     * Indexed as [stats[21]][attrs[3]][attrs[14]] by applyTileEffect. The two outer tables cover
     * the values 0 and 1 of stats[21]. Rows 2 and 8 are empty, so they have no direction entries.
     */
    public static final short[][][] animTable = {
        {
          {0, 0, 0, 0, 0, 0, 0, 0},
          {13, 14, 15, 16, 17, 18, 19, 20},
          {},
          {0, 0, 0, 0, 0, 0, 0, 0},
          {21, 22, 23, 24, 21, 22, 23, 24},
          {21, 22, 23, 24, 21, 22, 23, 24},
          {13, 14, 15, 16, 17, 18, 19, 20},
          {5, 6, 7, 8, 9, 10, 11, 12},
          {}
        },
        {
          {0, 0, 0, 0, 0, 0, 0, 0},
          {12, 13, 14, 15, 16, 17, 18, 19},
          {},
          {0, 0, 0, 0, 0, 0, 0, 0},
          {20, 21, 22, 23, 20, 21, 22, 23},
          {20, 21, 22, 23, 20, 21, 22, 23},
          {12, 13, 14, 15, 16, 17, 18, 19},
          {4, 5, 6, 7, 8, 9, 10, 11},
          {}
        }
    };
    /**
     * Command chosen from keys by selectAction: 0 to 7 is a direction, 8 means no key, 9 is attack
     * and 10 switches target. Every act method switches on it.
     */
    private short facing;
    /**
     * Knockback direction from directionOf with 8 sectors, computed from the vector between the
     * hit source and this unit. takeHit sets it, and setFacing applies it while knocked back or
     * exploding.
     */
    public int distance = 0;
    /**
     * Starting speed for a knockback, picked by takeHit from the hit power.
     */
    public short speedLevel = 3;
    // Each method runs only while these match the matching entries of Guard.values
    public static int guardSeedA = 0xB3C7;
    public static int guardSeedB = 0x2C36;

    public Fighter() {
        int[][] frames = {
          {
            32,
            33,
            34,
            35,
            32,
            33,
            34,
            35
          },
          {
            36,
            37,
            38,
            39,
            36,
            37,
            38,
            39
          }
        };
    }

    /**
     * Copies the first 16 values of the argument into a fresh attrs, so the argument must hold at
     * least 16. It then runs reset to build the rest of the state.
     */
    public final void init(short[] checksums) {
        if (guardSeedB != Guard.values[19]) { return; }
        attrs = new short[16];
        for (int i = 0; i < 16; i++) {
            attrs[i] = checksums[i];
        }
        reset();
    }

    /**
     * Rebuilds stats from the frameTables row for the selected type. It then scales entry 1 by
     * difficulty, sets entry 0 to match, snapshots attrs into savedState and clears targets and
     * flags.
     */
    public final void reset() {
        if (guardSeedA != Guard.values[18]) { return; }
        chargeTicks = 0;
        stats = new short[frameTables[GameCanvas.selectedType].length];
        for (int i = 0; i < stats.length; i++) {
            stats[i] = frameTables[GameCanvas.selectedType][i];
        }
        // Adds (2 - difficulty) times five copies of the value. With stats[1] = 40, difficulty 2
        // leaves 40, difficulty 1 gives 40 + 200 = 240 and difficulty 0 gives 40 + 400 = 440. The
        // sum is cast back to short.
        stats[1] = (short)(stats[1] + (2 - GameCanvas.difficulty) * (5 * stats[1]));
        // Entry 0 starts equal to the scaled entry 1, and takeHit later subtracts each hit's power
        // from entry 0.
        stats[0] = stats[1];
        setAnimation(1);
        // savedState is first created here, so draw, stepAnimation and targetAngle can read
        // entries 14 and 15 only after reset has run.
        saveState();
        GameCanvas.initMarker();
        special = false;
        attacking = false;
        nearIndex = -1;
        nearTargetId = -1;
        rangedTargetId = -1;
        addGraphic(GameCanvas.itemKinds[71], (short) 77, attrs[8], attrs[9], -3, -20, false, (byte) -1, 100);
    }

    /**
     * Replaces savedState with a fresh element-by-element copy of attrs, so later writes to one
     * array do not show in the other.
     */
    public final void saveState() {
        if (guardSeedB != Guard.values[19]) { return; }
        savedState = new short[attrs.length];
        for (int i = 0; i < savedState.length; i++) {
            savedState[i] = attrs[i];
        }
    }

    /**
     * Picks an animation from animTable using stats[21], the state in attrs[3] and the hull
     * direction in attrs[14]. In this class it is called from actDriving, which update reaches
     * with attrs[3] equal to 1, so the row used has eight entries, one per direction 0 to 7.
     */
    public final void applyTileEffect() {
        if (guardSeedB != Guard.values[19]) { return; }
        int tileMode = stats[21];
        int facing = attrs[3];
        int dir = attrs[14];
        super.setAnimation(animTable[tileMode][facing][dir]);
    }

    /**
     * Returns false when the guard fails or isDead reports true, and true otherwise. scanTargets
     * runs before findTarget so the aim point uses this tick's near target. clearFlags runs before
     * the state switch so flags raised there survive until draw.
     */
    public final boolean update() {
        if (guardSeedA != Guard.values[18]) { return false; }
        frameCount++;
        // Adds one charge tick every frame. selectAction, called next, may then try to fire the
        // charge in the same frame.
        tickCharge(false);
        selectAction();
        scanTargets();
        scanRanged();
        findTarget();
        clearFlags();
        if (isDead()) {
            return false;
        }
        // attrs[3] equal to 2, or any value without a case, does nothing here. In state 3,
        // performAttack only advances the cooldown, because attacking was just cleared and nothing
        // in that branch raises it.
        switch (attrs[3]) {
          case 0:
            actStanding();
            performAttack();
            performSpecial();
            hitNeighbors();
            break;
          case 1:
            actDriving();
            performAttack();
            performSpecial();
            hitNeighbors();
            break;
          case 4:
            actExploding();
            break;
          case 3:
            performAttack();
            actKnockedBack();
            break;
          case 5:
            actWrecked();
            break;
          case 6:
            actWalking();
            hitNeighbors();
            break;
          case 7:
            actAccelerating();
            performAttack();
            performSpecial();
            hitNeighbors();
            break;
        }
        return true;
    }

    /**
     * A direction command turns the hull toward it, and once the hull is aligned it calls
     * setAction(7) with speed stats[22]. With no key, the hull keeps turning toward the last
     * wanted direction. Command 9 may start a shot, and 10 cycles the near target.
     */
    public final void actStanding() {
        if (guardSeedB != Guard.values[19]) { return; }
        switch (facing) {
          case 0:
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
            // attrs[15] is the wanted hull direction that stepDirection turns attrs[14] toward.
            attrs[15] = facing;
            if (stepDirection()) {
                setAction((short) 7);
                setSpeed(stats[22]);
            }
            stepAnimation();
            break;
          case 8:
            stepDirection();
            stepAnimation();
            break;
          case 9:
            if (canAttack()) {
                startAttack();
            }
            stepDirection();
            break;
          case 10:
            selectTarget(true);
            break;
        }
    }

    /**
     * While the hull matches the wanted direction, it runs at speed stats[24]. While turning, it
     * drops to speed 2 and takes a turning animation from animTable. With no key, stats[2] falls
     * by one per tick and action 0 is set once it reaches zero.
     */
    public final void actDriving() {
        if (guardSeedA != Guard.values[18]) { return; }
        switch (facing) {
          case 0:
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
            attrs[15] = facing;
            if (stepDirection()) {
                setSpeed(stats[24]);
                setFacing(facing);
            }
            else {
                applyTileEffect();
                setSpeed((short) 2);
                setFacing(facing);
            }
            stepAnimation();
            break;
          case 8:
            stepDirection();
            stepAnimation();
            // Example: with stats[2] = 3, three ticks bring it to 0, and action 0 is set on the
            // fourth.
            if (stats[2] <= 0) {
                setAction((short) 0);
            }
            else {
                stats[2]--;
            }
            setFacing(attrs[14]);
            break;
          case 9:
            if (canAttack()) {
                startAttack();
            }
            stepDirection();
            break;
          case 10:
            selectTarget(true);
            break;
        }
    }

    /**
     * Lets Sprite.updateWalking run, then keeps turning the hull and the aimed part toward their
     * last wanted directions.
     */
    public final void actWalking() {
        if (guardSeedA != Guard.values[18]) { return; }
        super.updateWalking();
        stepDirection();
        stepAnimation();
    }

    /**
     * Each tick pushes along distance and spends one unit of stats[2]. After takeHit sets speed 3,
     * the ticks leave 2, 1, 0 and then -1, so action 0 is set on the fourth tick.
     */
    public final void actKnockedBack() {
        if (guardSeedB != Guard.values[19]) { return; }
        setFacing(distance);
        stats[2]--;
        if (stats[2] < 0) {
            setAction((short) 0);
        }
    }

    /**
     * Applies damage of the given power. Only type 1 with power over 20 knocks back, with speed
     * taken from the power band: 21 to 50 gives 1, 51 to 80 gives 3, 81 to 110 gives 5, and
     * anything higher gives 7. A type 1 hit of 60 thus sets speed 3 and, if the unit survives,
     * action 3. Once past the guard it always returns true.
     */
    public final boolean takeHit(int sourceX, int sourceY, int type, int power) {
        if (guardSeedB != Guard.values[19]) { return false; }
        if (type == 1 && power > 20) {
            // The lower bound repeats the outer test, so the first band in effect starts at 21.
            if (power >= 20 && power <= 50) {
                speedLevel = 1;
            }
            else if (power > 50 && power <= 80) {
                speedLevel = 3;
            }
            else if (power > 80 && power <= 110) {
                speedLevel = 5;
            }
            else {
                speedLevel = 7;
            }
            setSpeed(speedLevel);
            distance = directionOf(attrs[8] - sourceX, attrs[9] - sourceY, 8);
        }
        stats[0] -= power;
        if (power > 30) {
            // Only hits above 30 power shake the screen.
            GameCanvas.setShake(4, 300);
        }
        if (GameCanvas.vibrationEnabled) {
            // Display.vibrate takes a duration in milliseconds, so each hit asks for one second of
            // vibration while the setting is on.
            Display.getDisplay(CMIDlet.instance).vibrate(1000);
        }
        // At zero or below, it spawns graphic 57 or 58 depending on stats[25], reports the unit
        // through countActor and takes action 4. If this hit had a knockback, the push is kept.
        if (stats[0] <= 0) {
            addGraphic(GameCanvas.itemKinds[71], (short) (stats[25] == 0 ? 57 : 58), attrs[8], attrs[9], 0, 0, true, (byte) 1, 100);
            GameCanvas.countActor(this);
            setAction((short) 4);
            if (type == 1 && power > 20) {
                setFacing(distance);
            }
        }
        else if (type == 1 && power > 20) {
            setFacing(distance);
            setAction((short) 3);
        }
        return true;
    }

    /**
     * Once stats[4] is zero and the animation has finished, clears flags 8 and 16. Otherwise it
     * does nothing and is checked again next tick.
     */
    public final void actWrecked() {
        if (guardSeedA != Guard.values[18]) { return; }
        int USEITEM = 8;
        int HEALITEM = 16;
        if (stats[4] == 0 && isAnimDone()) {
            clearFlag(USEITEM);
            clearFlag(HEALITEM);
        }
    }

    /**
     * Keeps sliding along distance while stats[2] lasts. When the animation completes, it sets
     * flag 1024 and moves to action 5.
     */
    public final void actExploding() {
        if (guardSeedB != Guard.values[19]) { return; }
        if (stats[2] > 0) {
            stats[2]--;
            setFacing(distance);
        }
        if (isAnimDone()) {
            setFlag(1024);
            setAction((short) 5);
        }
    }

    /**
     * While the hull stays aligned, stats[2] rises by one on even frames until it reaches
     * stats[24], and then action 1 is set. Turning away from the wanted direction drops to action
     * 0. Example: starting at 2 with stats[24] = 6 takes four even frames, about eight ticks.
     */
    public final void actAccelerating() {
        if (guardSeedB != Guard.values[19]) { return; }
        switch (facing) {
          case 0:
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
            attrs[15] = facing;
            if (stepDirection()) {
                setFacing(facing);
                if (stats[2] < stats[24]) {
                    if (frameCount % 2 == 0) {
                        stats[2]++;
                    }
                }
                else {
                    setAction((short) 1);
                }
            }
            else {
                setAction((short) 0);
            }
            stepAnimation();
            break;
          case 8:
            stepDirection();
            stepAnimation();
            if (stats[2] <= 0) {
                setAction((short) 0);
            }
            else {
                stats[2]--;
            }
            setFacing(attrs[14]);
            break;
          case 9:
            if (canAttack()) {
                startAttack();
            }
            stepDirection();
            break;
          case 10:
            selectTarget(true);
            break;
        }
    }

    // Maps held keys to one of eight directions; 8 = none, 9 = attack, 10 = switch target
    public final void selectAction() {
        if (guardSeedB != Guard.values[19]) { return; }
        facing = 8;
        // The two-key diagonal tests come before the single keys so that a diagonal wins over
        // either key alone. Each diagonal also has its own single-key mask.
        if (Input.isHeld(260) && Input.isHeld(65) || Input.isHeld(32)) {
            facing = 5;
        }
        else if (Input.isHeld(1032) && Input.isHeld(65) || Input.isHeld(128)) {
            facing = 3;
        }
        else if (Input.isHeld(260) && Input.isHeld(4098) || Input.isHeld(2048)) {
            facing = 7;
        }
        else if (Input.isHeld(1032) && Input.isHeld(4098) || Input.isHeld(8192)) {
            facing = 1;
        }
        else if (Input.isHeld(65)) {
            facing = 4;
        }
        else if (Input.isHeld(4098)) {
            facing = 0;
        }
        else if (Input.isHeld(260)) {
            facing = 6;
        }
        else if (Input.isHeld(1032)) {
            facing = 2;
        }
        // Attack and target switch override any direction held with them. Command 10 is tested
        // last, so it wins when both are held.
        if (Input.isHeld(0x40200)) {
            facing = 9;
        }
        if (Input.isHeld(0x10)) {
            facing = 10;
        }
        // Tries to fire the charge. tickCharge(true) acts only when 100 ticks have built up.
        if (Input.isHeld(0x4000)) {
            tickCharge(true);
        }
    }

    /**
     * Without release, it counts chargeTicks up to a cap of 100. With release and a full count, it
     * spends one use through Specials.use and starts over. A release before 100 does nothing and
     * keeps the count, and with no uses left the count is held at zero.
     */
    public final void tickCharge(boolean release) {
        if (guardSeedB != Guard.values[19]) { return; }
        if (Specials.remaining() == 0) {
            chargeTicks = 0;
            return;
        }
        if (release) {
            if (chargeTicks >= 100) {
                Specials.use();
                chargeTicks = 0;
            }
        }
        else if (chargeTicks < 100) {
            chargeTicks++;
        }
    }

    /**
     * With stats[21] equal to 0, it draws a body frame first and then the aimed part over it at
     * savedState[14]. Otherwise it draws the frames chosen for the state. While attacking, the
     * drawn position shifts by a small offset.
     */
    public final void draw(Graphics g, int screenX, int screenY) {
        if (guardSeedA != Guard.values[18]) { return; }
        int dx = 0;
        int dy = 0;
        // Offset by aimed direction on the 16-step circle: 0 gives dy -2, 4 gives dx -2, 8 gives
        // dy 2 and 12 gives dx 2. Each group of three steps between them uses a one-pixel shift on
        // both axes.
        switch (savedState[14]) {
          case 0:
            dy = -2;
            break;
          case 1:
          case 2:
          case 3:
            dy = -1;
            dx = -1;
            break;
          case 4:
            dx = -2;
            break;
          case 5:
          case 6:
          case 7:
            dx = -1;
            dy = 1;
            break;
          case 8:
            dy = 2;
            break;
          case 9:
          case 10:
          case 11:
            dx = 1;
            dy = 1;
            break;
          case 12:
            dx = 2;
            break;
          case 13:
          case 14:
          case 15:
            dx = 1;
            dy = -1;
            break;
        }
        if (stats[21] == 0) {
            switch (attrs[3]) {
              case 0:
                short id0 = attrs[6];
                FrameSet f = frameSets[id0];
                if (special) {
                    f.drawFrame(g, 4, attrs[14], attacking ? screenX + dx : screenX, attacking ? screenY + dy : screenY, false);
                }
                else {
                    f.drawFrame(g, 1, attrs[14], attacking ? screenX + dx : screenX, attacking ? screenY + dy : screenY, false);
                }
                f = frameSets[id0];
                if (attacking) {
                    f.drawFrame(g, 2, savedState[14], attacking ? screenX + dx : screenX, attacking ? screenY + dy : screenY, false);
                }
                else {
                    f.drawFrame(g, 0, savedState[14], attacking ? screenX + dx : screenX, attacking ? screenY + dy : screenY, false);
                }
                break;
              case 1:
              case 6:
                short id1 = attrs[6];
                f = frameSets[id1];
                if (special) {
                    f.drawFrame(g, 4, attrs[14], attacking ? screenX + dx : screenX, attacking ? screenY + dy : screenY, false);
                }
                else {
                    f.drawFrame(g, attrs[7], animState[0], attacking ? screenX + dx : screenX, attacking ? screenY + dy : screenY, false);
                }
                f = frameSets[id1];
                if (attacking) {
                    f.drawFrame(g, 2, savedState[14], attacking ? screenX + dx : screenX, attacking ? screenY + dy : screenY, false);
                }
                else {
                    f.drawFrame(g, 0, savedState[14], attacking ? screenX + dx : screenX, attacking ? screenY + dy : screenY, false);
                }
                break;
              case 3:
                short id3 = attrs[6];
                f = frameSets[id3];
                f.drawFrame(g, 1, attrs[14], attacking ? screenX + dx : screenX, attacking ? screenY + dy : screenY, false);
                f = frameSets[id3];
                f.drawFrame(g, 0, savedState[14], attacking ? screenX + dx : screenX, attacking ? screenY + dy : screenY, false);
                break;
              case 4:
                short id4 = attrs[6];
                f = frameSets[id4];
                f.drawFrame(g, attrs[7], animState[0], screenX, screenY, false);
                break;
              case 5:
                short id5_0 = attrs[6];
                f = frameSets[id5_0];
                f.drawFrame(g, attrs[7], animState[0], screenX, screenY, false);
                break;
              case 7:
                short id7 = attrs[6];
                f = frameSets[id7];
                f.drawFrame(g, attrs[7], animState[0], attacking ? screenX + dx : screenX, attacking ? screenY + dy : screenY, false);
                f = frameSets[id7];
                if (attacking) {
                    f.drawFrame(g, 2, savedState[14], attacking ? screenX + dx : screenX, attacking ? screenY + dy : screenY, false);
                }
                else {
                    f.drawFrame(g, 0, savedState[14], attacking ? screenX + dx : screenX, attacking ? screenY + dy : screenY, false);
                }
                break;
            }
        }
        else {
            switch (attrs[3]) {
              case 0:
                short id0 = attrs[6];
                FrameSet f = frameSets[id0];
                if (attacking) {
                    f.drawFrame(g, 1, attrs[14], attacking ? screenX + dx : screenX, attacking ? screenY + dy : screenY, false);
                }
                else if (special) {
                    f.drawFrame(g, 3, attrs[14], screenX, screenY, false);
                }
                else {
                    f.drawFrame(g, 0, attrs[14], screenX, screenY, false);
                }
                break;
              case 1:
              case 6:
                short id1 = attrs[6];
                f = frameSets[id1];
                if (attacking) {
                    f.drawFrame(g, 1, attrs[14], attacking ? screenX + dx : screenX, attacking ? screenY + dy : screenY, false);
                }
                else if (special) {
                    f.drawFrame(g, 3, attrs[14], screenX, screenY, false);
                }
                else {
                    f.drawFrame(g, attrs[7], animState[0], screenX, screenY, false);
                }
                break;
              case 3:
                short id3 = attrs[6];
                f = frameSets[id3];
                f.drawFrame(g, 0, attrs[14], screenX, screenY, false);
                break;
              case 4:
                short id4 = attrs[6];
                f = frameSets[id4];
                f.drawFrame(g, attrs[7], animState[0], screenX, screenY, false);
                break;
              case 5:
                short id5_0 = attrs[6];
                f = frameSets[id5_0];
                f.drawFrame(g, attrs[7], animState[0], screenX, screenY, false);
                break;
              case 7:
                short id7 = attrs[6];
                f = frameSets[id7];
                f.drawFrame(g, attrs[7], animState[0], screenX, screenY, false);
                if (attacking) {
                    f.drawFrame(g, 1, attrs[14], attacking ? screenX + dx : screenX, attacking ? screenY + dy : screenY, false);
                }
                else if (special) {
                    f.drawFrame(g, 3, attrs[14], screenX, screenY, false);
                }
                else {
                    f.drawFrame(g, attrs[7], animState[0], screenX, screenY, false);
                }
                break;
            }
        }
        // The overlay is drawn last so it sits above the unit frames.
        drawOverlay(g, screenX, screenY, 100);
    }

    /**
     * stats[2] holds the current speed, which the act methods count up or down each tick.
     */
    public final void setSpeed(short speed) {
        if (guardSeedB != Guard.values[19]) { return; }
        stats[2] = speed;
    }

    /**
     * True only when stats[7] is not negative and attackCounter has reached the cooldown in
     * stats[8].
     */
    public final boolean canAttack() {
        if (guardSeedB != Guard.values[19]) { return false; }
        if (stats[7] >= 0) {
            if (attackCounter < stats[8]) {
                return false;
            }
            return true;
        }
        return false;
    }

    public final void startAttack() {
        if (guardSeedA != Guard.values[18]) { return; }
        attacking = true;
        attackCounter = 0;
    }

    /**
     * On a tick with attacking set, it spawns a graphic at a part position and launches an Effects
     * shot of kind stats[7] with value stats[9]. Otherwise it advances the cooldown up to
     * stats[8]. The part used depends on stats[21], and for values other than 0 and 1 hitPos keeps
     * its previous position.
     */
    public final void performAttack() {
        if (guardSeedA != Guard.values[18]) { return; }
        if (stats[7] >= 0) {
            if (attacking) {
                attackCounter = 0;
                if (stats[21] == 0) {
                    hitPos = partPosition(attrs[6], (short) 2, savedState[14], attrs[8], attrs[9]);
                    addGraphic(attrs[6], (short) 3, hitPos[0], hitPos[1], 0, 0, true, (byte) 1, 100);
                }
                else if (stats[21] == 1) {
                    hitPos = partPosition(attrs[6], (short) 1, savedState[14], attrs[8], attrs[9]);
                    addGraphic(attrs[6], (short) 2, hitPos[0], hitPos[1], 0, 0, true, (byte) 1, 100);
                }
                // With no near target, or with the aimed part already pointing at it, the shot
                // goes to targetX and targetY. While the part is still turning, the shot goes to a
                // point stats[15] away along its current angle.
                if (nearIndex == -1) {
                    Effects.launch(hitPos[0], hitPos[1], stats[7], targetX, targetY, 25, stats[9]);
                }
                else if (savedState[14] == savedState[15]) {
                    Effects.launch(hitPos[0], hitPos[1], stats[7], targetX, targetY, 25, stats[9]);
                }
                else {
                    short angle = targetAngle();
                    int x = attrs[8] + Geometry.offsetX(stats[15], angle);
                    int y = attrs[9] + Geometry.offsetY(stats[15], angle);
                    Effects.launch(hitPos[0], hitPos[1], stats[7], x, y, 25, stats[9]);
                }
            }
            else if (attackCounter < stats[8]) {
                attackCounter++;
            }
        }
    }

    /**
     * Needs stats[10] not negative, a ranged target, and specialCounter at least stats[11].
     */
    public final boolean canSpecial() {
        if (guardSeedB != Guard.values[19]) { return false; }
        if (stats[10] >= 0) {
            if (rangedTargetId != -1) {
                if (specialCounter < stats[11]) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    public final void startSpecial() {
        if (guardSeedA != Guard.values[18]) { return; }
        special = true;
        specialCounter = 0;
    }

    /**
     * Starts the special itself whenever canSpecial allows, then launches toward the ranged
     * target's position. In this class, special is raised only after canSpecial confirms a ranged
     * target, and clearFlags drops it each tick, so rangedTargetId is not -1 when the actor lookup
     * runs.
     */
    public final void performSpecial() {
        if (guardSeedB != Guard.values[19]) { return; }
        if (stats[10] >= 0) {
            if (canSpecial()) {
                startSpecial();
            }
            if (special) {
                specialCounter = 0;
                if (stats[21] == 0) {
                    hitPos = partPosition(attrs[6], (short) 4, attrs[14], attrs[8], attrs[9]);
                }
                else if (stats[21] == 1) {
                    hitPos = partPosition(attrs[6], (short) 3, attrs[14], attrs[8], attrs[9]);
                }
                Effects.launch(hitPos[0], hitPos[1], stats[10], GameCanvas.actors[rangedTargetId].attrs[8], GameCanvas.actors[rangedTargetId].attrs[9], 25, stats[12]);
            }
            else if (specialCounter < stats[11]) {
                specialCounter++;
            }
        }
    }

    /**
     * Turns attrs[14] one step toward attrs[15] around 8 directions by the shorter way, paced by
     * moveCounter against stats[20]. It returns true only when the two already match. Example: at
     * 7 wanting 1, the gap 6 exceeds 4, so it steps up to 8, wraps to 0 and then reaches 1.
     */
    public final boolean stepDirection() {
        if (guardSeedA != Guard.values[18]) { return false; }
        if (attrs[14] != attrs[15]) {
            // On an exact half turn, a gap of 4, it turns upward when the wanted value is higher
            // and downward when it is lower.
            if (attrs[15] > attrs[14] && attrs[15] - attrs[14] <= 4 || attrs[15] < attrs[14] && attrs[14] - attrs[15] > 4) {
                if (moveCounter >= stats[20]) {
                    attrs[14]++;
                    moveCounter = 0;
                }
                if (attrs[14] > 7) {
                    attrs[14] = 0;
                }
            }
            else {
                if (moveCounter >= stats[20]) {
                    attrs[14]--;
                    moveCounter = 0;
                }
                if (attrs[14] < 0) {
                    attrs[14] = 7;
                }
            }
            moveCounter++;
            return false;
        }
        else {
            moveCounter = 0;
            return true;
        }
    }

    /**
     * Uses the same stepping for the aimed part, on a 16-step circle in savedState. With no near
     * target, the wanted direction is double the hull's wanted direction, so hull 3 becomes 6;
     * otherwise it is the angle to targetX and targetY. When stats[21] is not 0, the part snaps to
     * the hull direction and reports aligned.
     */
    public final boolean stepAnimation() {
        if (guardSeedA != Guard.values[18]) { return false; }
        if (stats[21] == 0) {
            if (nearTargetId == -1) {
                savedState[15] = (short) (2 * attrs[15]);
            }
            else {
                savedState[15] = angleTo(targetX, targetY, 16);
            }
            if (savedState[14] != savedState[15]) {
                if (savedState[15] > savedState[14] && savedState[15] - savedState[14] <= 8 || savedState[15] < savedState[14] && savedState[14] - savedState[15] > 8) {
                    if (stepCounter >= stats[19]) {
                        savedState[14]++;
                        stepCounter = 0;
                    }
                    if (savedState[14] > 15) {
                        savedState[14] = 0;
                    }
                }
                else {
                    if (stepCounter >= stats[19]) {
                        savedState[14]--;
                        stepCounter = 0;
                    }
                    if (savedState[14] < 0) {
                        savedState[14] = 15;
                    }
                }
                stepCounter++;
                return false;
            }
            else {
                stepCounter = 0;
                return true;
            }
        }
        else {
            savedState[15] = attrs[14];
            savedState[14] = savedState[15];
            return true;
        }
    }

    /**
     * Without a near target, it aims at a point stats[15] ahead along the aimed angle and sets
     * marker action 66. With one, it aims at that actor's position and sets 67.
     */
    public final void findTarget() {
        if (guardSeedA != Guard.values[18]) { return; }
        if (nearTargetId == -1) {
            short angle = targetAngle();
            targetX = attrs[8] + Geometry.offsetX(stats[15], angle);
            targetY = attrs[9] + Geometry.offsetY(stats[15], angle);
            GameCanvas.setMarkerAction((short) 66);
        }
        else {
            targetX = GameCanvas.actors[nearTargetId].attrs[8];
            targetY = GameCanvas.actors[nearTargetId].attrs[9];
            GameCanvas.setMarkerAction((short) 67);
        }
    }

    /**
     * Rebuilds nearIds each tick from visible actors that are non-null, pass isAlly and isActive,
     * and lie in the sector around the aim angle given by stats[13] and stats[15]. It then keeps
     * or replaces the near target.
     */
    public final void scanTargets() {
        if (guardSeedB != Guard.values[19]) { return; }
        for (int i = 0; i < nearIds.length; i++) {
            nearIds[i] = -1;
        }
        nearIndex = -1;
        short angle = targetAngle();
        // Walks visibleActorIds up to actorCount and looks each id up in GameCanvas.actors.
        for (int i = 0; i < GameCanvas.actorCount; i++) {
            if (GameCanvas.actors[GameCanvas.visibleActorIds[i]] != null && GameCanvas.actors[GameCanvas.visibleActorIds[i]].isAlly() && GameCanvas.actors[GameCanvas.visibleActorIds[i]].isActive() && Geometry.inSector(angle, attrs[8], attrs[9], stats[13], stats[15], GameCanvas.actors[GameCanvas.visibleActorIds[i]].attrs[8], GameCanvas.actors[GameCanvas.visibleActorIds[i]].attrs[9])) {
                addNearby(GameCanvas.visibleActorIds[i]);
            }
        }
        selectTarget(false);
    }

    /**
     * Writes the id into the first empty slot, and silently drops it when all ten are taken.
     */
    public final void addNearby(int actorId) {
        if (guardSeedA != Guard.values[18]) { return; }
        for (int i = 0; i < nearIds.length; i++) {
            if (nearIds[i] == -1) {
                nearIds[i] = actorId;
                return;
            }
        }
    }

    /**
     * Automatic mode keeps the current target if it is still listed and updates its index.
     * Otherwise it takes the first entry, or clears both when the list is empty. Manual mode moves
     * to the next filled slot and wraps: with list 4, 9 and index 1, the index becomes 0 and the
     * target 4, and an index of -1 becomes 0.
     */
    public final void selectTarget(boolean manual) {
        if (guardSeedA != Guard.values[18]) { return; }
        if (!manual) {
            if (nearIds[0] == -1) {
                nearTargetId = -1;
                nearIndex = -1;
                return;
            }
            boolean found = false;
            for (int i = 0; i < nearIds.length && nearIds[i] != -1; i++) {
                if (nearIds[i] == nearTargetId) {
                    found = true;
                    nearIndex = i;
                    break;
                }
            }
            if (!found) {
                nearTargetId = nearIds[0];
                nearIndex = 0;
            }
            return;
        }
        int last = nearIds.length;
        for (int i = 0; i < nearIds.length; i++) {
            if (nearIds[i] == -1) {
                last = i;
                break;
            }
        }
        // In manual mode an empty list leaves the target unchanged.
        if (last > 0) {
            nearIndex++;
            if (nearIndex >= last) {
                nearIndex = 0;
            }
            nearTargetId = nearIds[nearIndex];
        }
    }

    /**
     * Converts savedState[14] to an angle using 16 sectors when stats[21] is 0 and 8 otherwise,
     * the same scale stepAnimation keeps it in.
     */
    public final short targetAngle() {
        if (guardSeedA != Guard.values[18]) { return 0; }
        int dim = 0;
        short angle;
        if (stats[21] == 0) {
            angle = toAngle(savedState[14], 16);
        }
        else {
            angle = toAngle(savedState[14], 8);
        }
        return angle;
    }

    /**
     * Uses the same scan for ranged targets: actors with flag 128 or 256, state 8 and active,
     * inside the sector around the hull angle set by stats[16] and stats[18].
     */
    public final void scanRanged() {
        if (guardSeedA != Guard.values[18]) { return; }
        for (int i = 0; i < rangedIds.length; i++) {
            rangedIds[i] = -1;
        }
        short angle = scanRangedAngle();
        for (int i = 0; i < GameCanvas.actorCount; i++) {
            if (GameCanvas.actors[GameCanvas.visibleActorIds[i]] != null && (GameCanvas.actors[GameCanvas.visibleActorIds[i]].hasFlag(128) || GameCanvas.actors[GameCanvas.visibleActorIds[i]].hasFlag(256)) && Sprite.hasState(GameCanvas.actors[GameCanvas.visibleActorIds[i]], 8) && GameCanvas.actors[GameCanvas.visibleActorIds[i]].isActive() && Geometry.inSector(angle, attrs[8], attrs[9], stats[16], stats[18], GameCanvas.actors[GameCanvas.visibleActorIds[i]].attrs[8], GameCanvas.actors[GameCanvas.visibleActorIds[i]].attrs[9])) {
                addRanged(GameCanvas.visibleActorIds[i]);
            }
        }
        selectRangedTarget();
    }

    public final void addRanged(int actorId) {
        if (guardSeedA != Guard.values[18]) { return; }
        for (int i = 0; i < rangedIds.length; i++) {
            if (rangedIds[i] == -1) {
                rangedIds[i] = actorId;
                return;
            }
        }
    }

    /**
     * Takes the first listed actor and does not try to keep the previous ranged target.
     */
    public final void selectRangedTarget() {
        if (guardSeedB != Guard.values[19]) { return; }
        if (rangedIds[0] == -1) {
            rangedTargetId = -1;
            return;
        }
        rangedTargetId = rangedIds[0];
    }

    /**
     * Ranged scans follow the hull direction attrs[14] on 8 sectors, not the aimed part.
     */
    public final short scanRangedAngle() {
        if (guardSeedA != Guard.values[18]) { return 0; }
        return toAngle(attrs[14], 8);
    }

    /**
     * Looks up the actors at this unit's position. Any other non-null actor that is not hostile,
     * is active and has state 2 takes a type 2 hit of power 1000, which Fighter.takeHit treats as
     * damage without knockback.
     */
    public final void hitNeighbors() {
        if (guardSeedA != Guard.values[18]) { return; }
        short[] nearby;
        // A null result from actorsAt means there is nothing to check.
        if ((nearby = Screen.actorsAt(attrs[8], attrs[9])) != null) {
            for (int i = 0; i < nearby.length; i++) {
                Sprite actor;
                if ((actor = GameCanvas.getActor(nearby[i])) != this && actor != null) {
                    if (!actor.isHostile() && actor.isActive() && hasState(actor, 2)) {
                        actor.takeHit(attrs[8] + hitBox[0], attrs[9] + hitBox[1], 2, 1000);
                    }
                    else if (!actor.isHostile() && actor.isActive() && hasState(actor, 2)) {
                        actor.takeHit(attrs[8] + hitBox[2], attrs[9] + hitBox[3], 2, 1000);
                    }
                    else if (!actor.isHostile() && actor.isActive() && hasState(actor, 2)) {
                        actor.takeHit(attrs[8] + hitBox[0], attrs[9] + hitBox[3], 2, 1000);
                    }
                    else if (!actor.isHostile() && actor.isActive() && hasState(actor, 2)) {
                        actor.takeHit(attrs[8] + hitBox[2], attrs[9] + hitBox[1], 2, 1000);
                    }
                    else if (!actor.isHostile() && actor.isActive() && hasState(actor, 2)) {
                        actor.takeHit(attrs[8], attrs[9], 2, 1000);
                    }
                }
            }
        }
    }

    /**
     * Returns directionOf of the vector from this unit to the point, split into the given number
     * of sectors. stepAnimation passes 16.
     */
    public final short angleTo(int targetX, int targetY, int id) {
        if (guardSeedA != Guard.values[18]) { return 0; }
        return directionOf(targetX - attrs[8], targetY - attrs[9], id);
    }

    /**
     * Ends the one-tick life of the attack and special flags.
     */
    public final void clearFlags() {
        if (guardSeedA != Guard.values[18]) { return; }
        special = false;
        attacking = false;
    }
}
