/*
 * Runs a computer-controlled unit that has an 8-step body facing and, in variant 0, a separate
 * 16-step aim direction kept in savedState[14] and savedState[15]. On each update, even ticks
 * rescan three target lists (movement, gun and secondary). The aim point is refreshed on every
 * tick, and chooseAction turns the current targets into a state code 0–9. The handler for the
 * current action in attrs[3] then turns, speeds up, slows down or charges, and the gun and
 * secondary shots fire in that same tick once their flags are set. Each method other than the
 * constructor first compares one of four static values with Guard.values and does nothing on a
 * mismatch. init must run before update or draw, because it builds attrs, stats and savedState.
 */
import javax.microedition.lcdui.Graphics;

/** Unidade controlada por IA: escolhe alvos, gira, atira e anda pelo mapa. */
public final class EnemyUnit extends Sprite {

    /**
     * Speed given to the unit when a heavy type-1 hit knocks it back; takeHit sets it to 1, 3, 5
     * or 7 depending on the damage.
     */
    public short speedLevel;
    /**
     * Actor ids of opposing units seen by scanTargets, filled from the front and ended by the
     * first -1. With 30 slots, any further matches are dropped by addEnemyTarget.
     */
    public int[] enemyTargets;
    /**
     * Holds one slot, so only the first opposing actor found in the gun sector is kept on each
     * scan.
     */
    public int[] gunTargets;
    /**
     * Holds one slot, so only the first actor found in the secondary sector is kept on each scan.
     */
    public int[] secondaryTargets;

    /**
     * Slot in enemyTargets that chooseAction steers toward. -1 means no target and -2 means the
     * hero.
     */
    public int enemyTargetIndex;
    /**
     * Slot in gunTargets, not an actor id. -1 means none and -2 means the hero. isChargeReady
     * accepts any value other than -1.
     */
    public int gunTargetIndex;
    /**
     * Actor id, not a slot, that the secondary weapon fires at. -1 means none.
     */
    public int secondaryTargetId;

    /**
     * Set on the tick the secondary weapon fires. draw reads it before clearFlags resets it at the
     * start of the next update.
     */
    public boolean shooting;
    /**
     * Set by startCharge on the tick the gun fires. It is consumed by updateAimedShot later in the
     * same update, and draw uses it for the 2-pixel offset.
     */
    public boolean mirrored;

    /**
     * Frame table: 2 variants x 9 state rows x variable frame counts.
     */
    public static final short[][][] FRAME_TABLE = {
        { new short[] {0, 0, 0, 0, 0, 0, 0, 0}, new short[] {13, 14, 15, 16, 17, 18, 19, 20}, new short[] {}, new short[] {0, 0, 0, 0, 0, 0, 0, 0}, new short[] {21, 22, 23, 24, 21, 22, 23, 24}, new short[] {21, 22, 23, 24, 21, 22, 23, 24}, new short[] {13, 14, 15, 16, 17, 18, 19, 20}, new short[] {5, 6, 7, 8, 9, 10, 11, 12}, new short[] {} },
        { new short[] {0, 0, 0, 0, 0, 0, 0, 0}, new short[] {12, 13, 14, 15, 16, 17, 18, 19}, new short[] {}, new short[] {0, 0, 0, 0, 0, 0, 0, 0}, new short[] {20, 21, 22, 23, 20, 21, 22, 23}, new short[] {20, 21, 22, 23, 20, 21, 22, 23}, new short[] {12, 13, 14, 15, 16, 17, 18, 19}, new short[] {4, 5, 6, 7, 8, 9, 10, 11}, new short[] {} }
    };

    /** Valores comparados com Guard.values[14..17] antes de cada método executar. */
    public static int checksumA = 13048;
    public static int checksumB  = 40182;
    public static int checksumC = 51261;
    public static int checksumD = 17138;
    /**
     * Actor id, not a slot, that the aim follows. -2 means the hero and -1 means a point straight
     * ahead.
     */
    public int aimTargetIndex;
    /**
     * aimX and aimY are recomputed every tick by updateAimPoint and read by updateAnimFrame and
     * updateAimedShot.
     */
    public int aimX;
    public int aimY;
    /**
     * Ticks spent waiting between single steps of the 16-step aim direction; stats[17] sets how
     * many.
     */
    public int turnTimer;
    /**
     * Ticks spent waiting between single steps of the 8-step body facing; stats[18] sets how many.
     */
    public int moveTimer;
    /**
     * Counts up to stats[11] and is reset to zero each time the secondary weapon fires.
     */
    public int secondaryChargeTimer;
    /**
     * Counts up to stats[8] in updateAimedShot and is reset when the gun fires.
     */
    public int chargeTimer;
    /**
     * Copy of attrs taken by saveState. Entries 14 and 15 are then reused as the current and
     * wanted aim direction on a 16-step scale, and draw reads entry 14.
     */
    public short[] savedState;
    /**
     * Direction computed in takeHit that points from the attacker to the unit. The knockback and
     * exploding states keep setting it as the facing.
     */
    public int direction;
    /**
     * Only set for units where isAlly holds, when the hero lies in the gun sector. pickGunTarget
     * then lets the hero override other gun targets.
     */
    public boolean targetingPlayer;
    /**
     * True when the hero lies in the scan sector from stats[22] and stats[23]; recomputed on each
     * scanTargets.
     */
    public boolean playerInRange;
    /**
     * Movement target position. -1000 in both targetX and targetY means no target, and
     * chooseAction tests for that value.
     */
    public int targetX;
    public int targetY;
    /**
     * Plan code from chooseAction: 0–7 is a direction to move in, 8 means no new heading, and 9
     * means fire the gun.
     */
    private short state;

    /**
     * Starts every index at -1 and the target position at -1, and sets speedLevel to 3. attrs,
     * stats and savedState stay null until init runs.
     */
    public EnemyUnit() {
        int[][] extraFrames = {{32, 33, 34, 35, 32, 33, 34, 35}, {36, 37, 38, 39, 36, 37, 38, 39}};
        enemyTargets = new int[30];
        gunTargets = new int[1];
        secondaryTargets = new int[1];
        shooting = false;
        mirrored = false;
        playerInRange = false;
        targetingPlayer = false;
        targetX = -1;
        targetY = -1;
        aimX = 0;
        aimY = 0;
        direction = 0;
        speedLevel = 3;
        turnTimer = 0;
        moveTimer = 0;
        secondaryChargeTimer = 0;
        chargeTimer = 0;
        enemyTargetIndex = -1;
        gunTargetIndex = -1;
        aimTargetIndex = -1;
        secondaryTargetId = -1;
    }

    // set up dados da unidade e sincroniza a posição
    public final void init(short[] data) {
       
        if (checksumD != Guard.values[17]) {
            return;
        }
        // The first 16 values of data become attrs, so data must hold at least 16 entries.
        this.attrs = new short[16];
        for (int i = 0; i < this.attrs.length; i++) {
            this.attrs[i] = data[i];
        }
        // Forces action 0 (standing) whatever the data holds.
        this.attrs[3] = 0;
        // Runs after attrs is filled but before this call creates stats, so it works from attrs
        // only.
        GameCanvas.loadActorGraphics(this);
        this.homeX = this.attrs[8];
        this.homeY = this.attrs[9];
        // The values after the first 16 go into stats in order. stats has 28 entries, so data can
        // hold at most 44 values.
        this.stats = new short[28];
        for (int i = 0; i < data.length - 16; i++) {
            this.stats[i] = data[i+16];
        }
        // When stats[6] is 1 or 2, attrs[4] becomes 50; any other value gives 0.
        if (this.stats[6] == 1 || 
                        this.stats[6] == 2) {
            this.attrs[4] = 50;
        } else {
            this.attrs[4] = 0;
        }
        setAnimation(1);
        // Must run before update or draw, because those index savedState. It starts the aim
        // direction at the stored facing values.
        saveState();
        this.shooting = false;
        this.mirrored = false;
    }

    
    // não faz nada além da verificação de integridade
        public final void idle() {
       
        if (checksumC != Guard.values[16]) {
            return;
        }
    }


    // salva o estado no array de saved state
    public final void saveState() {
       
        if (checksumB != Guard.values[15]) {
            return;
        }
        this.savedState = new short[this.attrs.length];
        for (int i = 0; i < this.savedState.length; i++) {
            this.savedState[i] = this.attrs[i];
        }
    }


        /**
         * Sets the animation from FRAME_TABLE by variant (stats[19]), action (attrs[3]) and body
         * facing (attrs[14]). For example, variant 0, action 1 and facing 3 give 16, while variant
         * 1 gives 15. Rows 2 and 8 are empty, so this must not run with action 2 or 8.
         */
        public final void applyTileEffect() {
       
        if (checksumB != Guard.values[15]) {
            return;
        }
        super.setAnimation(FRAME_TABLE[this.stats[19]][this.attrs[3]][this.attrs[14]]);
    }


    // avança o ciclo de atualização da inimiga por tick,
    // atualiza timers/flags, decide alvos e executa ações
    public final boolean update() {
       
        if (checksumB != Guard.values[15]) {
            return false;
        }
        // actionTick drives the every-other-tick scans below, and frameCount paces acceleration in
        // updateAccelerating.
        this.actionTick++;
        if (this.hurtTimer > 0) {
            this.hurtTimer--;
        }
        this.frameCount++;
        // Units in action 4 (exploding), 5 (wrecked) or 6 (walking) skip all targeting and
        // planning.
        if (this.attrs[3] != 4) {
            if (this.attrs[3] != 5) {
                if (this.attrs[3] != 6) {
                    // The movement scan runs only on even ticks, but updateTargetPos runs right
                    // after it so the target position matches the newly chosen slot.
                    if ((this.actionTick & 0x1) == 0) {
                        scanTargets();
                        updateTargetPos();
                    }
                    if ((this.actionTick & 0x1) == 0) {
                        scanGunTargets();
                    }
                    // Runs every tick so the aim point follows a moving target between the
                    // even-tick scans.
                    updateAimPoint();
                    if ((this.actionTick & 0x1) == 0) {
                        scanSecondaryTargets();
                    }
                    // Runs every tick and rewrites state, which the action handlers below act on.
                    chooseAction();
                }
            }
        }
        // Clears last tick's fire flags before the handlers can set new ones. Flags set this tick
        // therefore last through draw until the next update.
        clearFlags();
        // The unit stops here before any action handler when isDead reports true, and update
        // returns false.
        if (isDead()) {
            return false;
        }
        // The order inside each case matters: the movement handler may call startCharge, and the
        // updateAimedShot call after it fires in the same tick. Action 2 and any other unlisted
        // code do nothing here.
        switch (this.attrs[3]) {
            case 0:
                updateStanding();
                updateAimedShot();
                updateSecondaryShot();
                attackNeighbours();
                break;
            case 1:
                updateDriving();
                updateAimedShot();
                updateSecondaryShot();
                attackNeighbours();
                break;
            case 3:
                updateKnockedBack();
                break;
            case 4:
                updateExploding();
                break;
            case 5:
                updateWrecked();
                break;
            case 6:
                updateWalking();
                attackNeighbours();
                break;
            case 7:
                updateAccelerating();
                updateAimedShot();
                updateSecondaryShot();
                attackNeighbours();
                break;
        }
        return true;
    }

    
    // processa o estado standing em passos do state machine
    public final void updateStanding() {
       
        if (checksumA != Guard.values[14]) {
            return;
        }
        // Standing: turn toward the planned direction, then switch to accelerating once aligned.
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // Stores the planned direction as the wanted body facing that stepFacing turns
                // toward.
                this.attrs[15] = this.state;
                // stepFacing returns true only once the facing already matches. The unit then
                // switches to action 7 and starts from the speed in stats[20].
                if (stepFacing()) {
                    setAction((short) 7);
                    setSpeed(this.stats[20]);
                }
                updateAnimFrame();
                break;
            case 8:
                stepFacing();
                updateAnimFrame();
                break;
            case 9:
                // isChargeReady rolls its chance again here, so the gun fires only if the roll
                // passes both in chooseAction and in this call.
                if (isChargeReady()) {
                    startCharge();
                }
                stepFacing();
                break;
        }
    }

    
    // processa o estado driving em passos do state machine
    public final void updateDriving() {
       
        if (checksumC != Guard.values[16]) {
            return;
        }
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                this.attrs[15] = this.state;
                // While aligned the unit keeps the cruise speed in stats[21]. While turning it
                // drops to speed 2 and its animation is reset from FRAME_TABLE.
                if (stepFacing()) {
                    setSpeed(this.stats[21]);
                    setFacing(this.state);
                } else {
                    applyTileEffect();
                    setSpeed((short) 2);
                    setFacing(this.state);
                }
                updateAnimFrame();
                break;
            // With no heading, speed drops by one per tick. Once it reaches 0 the unit returns to
            // standing.
            case 8:
                stepFacing();
                updateAnimFrame();
                if (this.stats[2] <= 0) {
                    setAction((short) 0);
                } else {
                    this.stats[2]--;
                }
                setFacing(this.attrs[14]);
                break;
            case 9:
                if (isChargeReady()) {
                    startCharge();
                }
                stepFacing();
                break;
        }
    }

    
    // processa o estado walking em passos do state machine
    public final void updateWalking() {
       
        if (checksumC != Guard.values[16]) {
            return;
        }
        // The base class walking step runs first; then the body facing and aim direction keep
        // turning.
        super.updateWalking();
        stepFacing();
        updateAnimFrame();
    }

    
    // processa o estado knocked back em passos do state machine
    public final void updateKnockedBack() {
       
        if (checksumC != Guard.values[16]) {
            return;
        }
        // Slides in the direction set by takeHit while speed drops one per tick. Starting at 5,
        // speed passes through 4…0, reaches -1 on the sixth tick, and the unit then stands.
        setFacing(this.direction);
        this.stats[2]--;
        if (this.stats[2] < 0) {
            setAction((short) 0);
        }
    }

    
    // aplica dano e efeitos no acerto da unidade
    public final boolean takeHit(int attackerX, int attackerY, int damageType, int damage) {
       
        if (checksumD != Guard.values[17]) {
            return false;
        }
        // Flags 64 or 256 set a 30-tick hurt timer, which update counts down.
        if (hasFlag(64) || hasFlag(256)) {
            this.hurtTimer = 30;
        }
        // Only type-1 hits above 20 damage trigger knockback. Other hits change only hit points.
        if (damageType != 1 || damage <= 20) {
        } else {
            // Damage in the range 21–50 reaches the else branch and sets speed 1; 51–80 sets 3,
            // 81–110 sets 5, and anything above 110 sets 7. For example, 95 damage gives speed 5.
            if (damage < 20 || damage > 50) {
                if (damage > 50 && damage <= 80) {
                    this.speedLevel = 3;
                } else {
                    if (damage > 80 && damage <= 110) {
                        this.speedLevel = 5;
                    } else {
                        this.speedLevel = 7;
                    }
                }
            } else {
                this.speedLevel = 1;
            }
            setSpeed(this.speedLevel);
            // Subtracting the attacker from the unit makes the direction point away from the
            // attacker, on the 8-step scale.
            this.direction = Sprite.directionOf(this.attrs[8] - attackerX, this.attrs[9] - attackerY, 8);
        }
        this.stats[0] -= damage;
        // At zero or fewer hit points the unit spawns a graphic chosen by stats[26], shakes the
        // screen, is counted, and switches to exploding. A heavy type-1 hit also turns it away
        // from the attacker.
        if (this.stats[0] <= 0) {
            addGraphic(GameCanvas.itemKinds[71], this.stats[26] == 0 ? (short) 57 : (short) 58, this.attrs[8], this.attrs[9], 0, 0, false, (byte) 1, 100);
            GameCanvas.setShake(2, 200);
            GameCanvas.countActor(this);
            setAction((short) 4);
            if (damageType == 1 && damage > 20) {
                setFacing(this.direction);
            }
        } else if (damageType == 1 && damage > 20) {
            setFacing(this.direction);
            setAction((short) 3);
        }
        return true;
    }

    
    // processa o estado wrecked em passos do state machine
    public final void updateWrecked() {
       
        if (checksumD != Guard.values[17]) {
            return;
        }
        // Without flag 16, a unit with lives left in stats[27] gets full hit points from stats[1],
        // goes back to its home point and resets its animation.
        if (!hasFlag(16)) {
            if (this.stats[27] > 0) {
                this.stats[0] = this.stats[1];
                setPosition(this.homeX, this.homeY);
                setAnimation(1);
                // The unit leaves the wreck only if no flagged actor overlaps its home spot;
                // otherwise it retries on the next tick.
                if (!hasAllyNearby()) {
                    this.attrs[3] = 0;
                    setFlag(16);
                    clearFlag(1024);
                    return;
                }
            } else {
                // With no lives left, only flag 8 is cleared and the unit stays wrecked.
                clearFlag(8);
            }
            return;
        }
        // While flag 16 is still set, the wreck waits for stats[4] to reach 0 and the animation to
        // end. It then clears the flag so the respawn branch can run on a later tick.
        if (this.stats[4] == 0 && isAnimDone()) {
            clearFlag(16);
        }
    }

    
    // processa o estado exploding em passos do state machine
    public final void updateExploding() {
       
        if (checksumA != Guard.values[14]) {
            return;
        }
        // Any speed left from a knockback keeps the unit sliding and slowing while it explodes.
        if (this.stats[2] > 0) {
            this.stats[2]--;
            setFacing(this.direction);
        }
        // At the end of the explosion animation the unit uses up one life from stats[27], sets
        // flag 1024 and becomes a wreck.
        if (isAnimDone()) {
            this.stats[27]--;
            setFlag(1024);
            setAction((short) 5);
        }
    }

    
    // processa o estado accelerating em passos do state machine
    public final void updateAccelerating() {
       
        if (checksumD != Guard.values[17]) {
            return;
        }
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                this.attrs[15] = this.state;
                // Accelerating: while the body stays aligned, speed rises by one on every even
                // frameCount until it reaches stats[21], and then the unit switches to driving
                // (1). For example, going from 2 to 6 takes four increments over about eight
                // ticks. Losing alignment drops the unit back to standing.
                if (stepFacing()) {
                    setFacing(this.state);
                    if (this.stats[2] < this.stats[21]) {
                        if (this.frameCount % 2 == 0) {
                            this.stats[2]++;
                        }
                    } else {
                        setAction((short) 1);
                    }
                } else {
                    setAction((short) 0);
                }
                updateAnimFrame();
                break;
            // Same slowdown as in driving: speed falls one per tick to 0, then the unit stands.
            case 8:
                stepFacing();
                updateAnimFrame();
                if (this.stats[2] <= 0) {
                    setAction((short) 0);
                } else {
                    this.stats[2]--;
                }
                setFacing(this.attrs[14]);
                break;
            // A fire plan checks readiness again before starting the gun charge, while still
            // turning the body.
            case 9:
                if (isChargeReady()) {
                    startCharge();
                }
                stepFacing();
                break;
        }
    }

    
    // seleciona ações (ataque/perseguição) com base no estado de combate
    public final void chooseAction() {
       
        if (checksumA != Guard.values[14]) {
            return;
        }
        // The default plan is 8 (no new heading). It stays 8 when none of the branches below picks
        // a direction.
        this.state = 8;
        // Units with neither a gun (stats[7]) nor a secondary weapon (stats[10]) take this branch
        // and return before the fire check.
        if (this.stats[7] == -1 && this.stats[10] == -1) {
            int dist;
            // A unit where isAlly holds always starts driving and heads for the target position.
            if (isAlly()) {
                setAction((short) 1);
                this.state = directionTo(this.targetX, this.targetY, 8);
                this.state = (short) Sprite.normalizeDir(this.state);
            } else if (isHostile()) {
                if (this.enemyTargetIndex == -2) {
                    // A unit where isHostile holds and that is chasing the hero stops planning a
                    // heading within 60 units of the hero.
                    if ((dist = Geometry.sqrt(Math.abs((this.attrs[8] - this.targetX) * (this.attrs[8] - this.targetX) + (this.attrs[9] - this.targetY) * (this.attrs[9] - this.targetY)))) <= 60) {
                        return;
                    }
                    this.state = directionTo(this.targetX, this.targetY, 8);
                    return;
                }
                this.state = directionTo(this.targetX, this.targetY, 8);
                this.state = (short) Sprite.normalizeDir(this.state);
            }
            return;
        } else if (this.targetX != -1000 && this.targetY != -1000) {
            int dist;
            // The unit closes to half the gun reach in stats[14]. For example, with a reach of 120
            // it keeps driving while farther than 60 and stands once within it. Variant 1 still
            // plans a heading while standing.
            if ((dist = Geometry.sqrt(Math.abs((this.attrs[8] - this.targetX) * (this.attrs[8] - this.targetX) + (this.attrs[9] - this.targetY) * (this.attrs[9] - this.targetY)))) > this.stats[14] / 2) {
                this.state = directionTo(this.targetX, this.targetY, 8);
            } else {
                setAction((short) 0);
                if (this.stats[19] == 1) {
                    this.state = directionTo(this.targetX, this.targetY, 8);
                }
            }
        }
        // Any ready gun overrides the movement plan with 9, which the action handlers turn into
        // startCharge.
        if (isChargeReady()) {
            this.state = 9;
        }
    }

    /** Renderiza a unidade e efeitos auxiliares. */
    public final void draw(Graphics g, int centerX, int centerY) {
       
        if (checksumD != Guard.values[17]) {
            return;
        }
        // j and k shift the drawing by up to 2 pixels depending on the aim direction in
        // savedState[14], and the shift is used only on ticks the gun fired. For example, an aim
        // direction of 4 gives j = -2 and k = 0.
        int j = 0;
        int k = 0;
        switch (this.savedState[14]) {
            case 0: 
                k = -2;
                break;
            case 1:
            case 2:
            case 3:
                j = -1;
                k = -1;
                break;
            case 4: 
                j = -2;
                break;
            case 5:
            case 6:
            case 7:
                j = -1;
                k = 1;
                break;
            case 8: 
                k = 2;
                break;
            case 9:
            case 10:
            case 11:
                j = 1;
                k = 1;
                break;
            case 12: 
                j = 2;
                break;
            case 13:
            case 14:
            case 15:
                j = 1;
                k = -1;
                break;
        }
        // Variant 0 draws two layers: the body first, then the aim layer on top, using frame
        // savedState[14]. The aim layer uses row 2 on a gun tick and row 0 otherwise.
        if (this.stats[19] == 0) {
            switch (this.attrs[3]) {
                case 0: {
                    short sprite = this.attrs[6];
                    FrameSet seq;
                    seq = Sprite.frameSets[sprite];
                    // The body uses row 4 on a secondary-fire tick and row 1 otherwise, at body
                    // facing attrs[14].
                    if (this.shooting) {
                        seq.drawFrame(g, 4, this.attrs[14], this.mirrored ? centerX + j : centerX, this.mirrored ? centerY + k : centerY, false);
                    } else {
                        seq.drawFrame(g, 1, this.attrs[14], this.mirrored ? centerX + j : centerX, this.mirrored ? centerY + k : centerY, false);
                    }
                    seq = Sprite.frameSets[sprite];
                    if (this.mirrored) {
                        seq.drawFrame(g, 2, this.savedState[14], this.mirrored ? centerX + j : centerX, this.mirrored ? centerY + k : centerY, false);
                    } else {
                        seq.drawFrame(g, 0, this.savedState[14], this.mirrored ? centerX + j : centerX, this.mirrored ? centerY + k : centerY, false);
                    }
                    break;
                }
                case 1:
                case 6: {
                    short sprite = this.attrs[6];
                    FrameSet seq;
                    seq = Sprite.frameSets[sprite];
                    if (this.shooting) {
                        seq.drawFrame(g, 4, this.attrs[14], this.mirrored ? centerX + j : centerX, this.mirrored ? centerY + k : centerY, false);
                    } else {
                        // While moving or walking, the body plays its current animation row
                        // attrs[7] and frame animState[0], unless the secondary weapon fired.
                        seq.drawFrame(g, this.attrs[7], this.animState[0], this.mirrored ? centerX + j : centerX, this.mirrored ? centerY + k : centerY, false);
                    }
                    seq = Sprite.frameSets[sprite];
                    if (this.mirrored) {
                        seq.drawFrame(g, 2, this.savedState[14], this.mirrored ? centerX + j : centerX, this.mirrored ? centerY + k : centerY, false);
                    } else {
                        seq.drawFrame(g, 0, this.savedState[14], this.mirrored ? centerX + j : centerX, this.mirrored ? centerY + k : centerY, false);
                    }
                    break;
                }
                case 3: {
                    short sprite = this.attrs[6];
                    FrameSet seq;
                    seq = Sprite.frameSets[sprite];
                    seq.drawFrame(g, 1, this.attrs[14], this.mirrored ? centerX + j : centerX, this.mirrored ? centerY + k : centerY, false);
                    seq = Sprite.frameSets[sprite];
                    seq.drawFrame(g, 0, this.savedState[14], this.mirrored ? centerX + j : centerX, this.mirrored ? centerY + k : centerY, false);
                    break;
                }
                case 4: {
                    short sprite = this.attrs[6];
                    FrameSet seq;
                    seq = Sprite.frameSets[sprite];
                    // Explosion and wreck frames are drawn from the running animation without any
                    // offset.
                    seq.drawFrame(g, this.attrs[7], this.animState[0], centerX, centerY, false);
                    break;
                }
                case 5: {
                    short sprite = this.attrs[6];
                    FrameSet seq;
                    seq = Sprite.frameSets[sprite];
                    seq.drawFrame(g, this.attrs[7], this.animState[0], centerX, centerY, false);
                    break;
                }
                case 7: {
                    short sprite = this.attrs[6];
                    FrameSet seq;
                    seq = Sprite.frameSets[sprite];
                    seq.drawFrame(g, this.attrs[7], this.animState[0], centerX, centerY, false);
                    seq = Sprite.frameSets[sprite];
                    if (this.mirrored) {
                        seq.drawFrame(g, 2, this.savedState[14], this.mirrored ? centerX + j : centerX, this.mirrored ? centerY + k : centerY, false);
                    } else {
                        seq.drawFrame(g, 0, this.savedState[14], this.mirrored ? centerX + j : centerX, this.mirrored ? centerY + k : centerY, false);
                    }
                    break;
                }
            }
        } else {
            // Variant 1 draws a single layer. Row 1 with the offset is used on a gun tick, row 3
            // on a secondary tick, and otherwise row 0 or the running animation.
            switch (this.attrs[3]) {
                case 0: {
                    short sprite = this.attrs[6];
                    FrameSet seq;
                    seq = Sprite.frameSets[sprite];
                    if (this.mirrored) {
                        seq.drawFrame(g, 1, this.attrs[14], this.mirrored ? centerX + j : centerX, this.mirrored ? centerY + k : centerY, false);
                    } else if (this.shooting) {
                        seq.drawFrame(g, 3, this.attrs[14], centerX, centerY, false);
                    } else {
                        seq.drawFrame(g, 0, this.attrs[14], centerX, centerY, false);
                    }
                    break;
                }
                case 1:
                case 6: {
                    short sprite = this.attrs[6];
                    FrameSet seq;
                    seq = Sprite.frameSets[sprite];
                    if (this.mirrored) {
                        seq.drawFrame(g, 1, this.attrs[14], this.mirrored ? centerX + j : centerX, this.mirrored ? centerY + k : centerY, false);
                    } else if (this.shooting) {
                        seq.drawFrame(g, 3, this.attrs[14], centerX, centerY, false);
                    } else {
                        seq.drawFrame(g, this.attrs[7], this.animState[0], centerX, centerY, false);
                    }
                    break;
                }
                case 3: {
                    short sprite = this.attrs[6];
                    FrameSet seq;
                    seq = Sprite.frameSets[sprite];
                    seq.drawFrame(g, 0, this.attrs[14], centerX, centerY, false);
                    break;
                }
                case 4: {
                    short sprite = this.attrs[6];
                    FrameSet seq;
                    seq = Sprite.frameSets[sprite];
                    seq.drawFrame(g, this.attrs[7], this.animState[0], centerX, centerY, false);
                    break;
                }
                case 5: {
                    short sprite = this.attrs[6];
                    FrameSet seq;
                    seq = Sprite.frameSets[sprite];
                    seq.drawFrame(g, this.attrs[7], this.animState[0], centerX, centerY, false);
                    break;
                }
                case 7: {
                    short sprite = this.attrs[6];
                    FrameSet seq;
                    seq = Sprite.frameSets[sprite];
                    seq.drawFrame(g, this.attrs[7], this.animState[0], centerX, centerY, false);
                    if (this.mirrored) {
                        seq.drawFrame(g, 1, this.attrs[14], this.mirrored ? centerX + j : centerX, this.mirrored ? centerY + k : centerY, false);
                    } else if (this.shooting) {
                        seq.drawFrame(g, 3, this.attrs[14], centerX, centerY, false);
                    } else {
                        seq.drawFrame(g, this.attrs[7], this.animState[0], centerX, centerY, false);
                    }
                    break;
                }
            }
        }
        // The shadow is drawn only while isActive holds. The overlay and bars follow in every
        // case.
        if (isActive()) {
            drawShadow(g, centerX, centerY);
            }
        drawOverlay(g, centerX, centerY, 100);
        drawBars(g, centerX, centerY);
    }

    // comandos para ações
    // define a velocidade (stats[2])
    public final void setSpeed(short speed) {
        
        if (checksumB != Guard.values[15]) {
            return;
        }
        this.stats[2] = speed;
    }

    
    // verifica se a carga está pronta para executar uma ação
    public final boolean isChargeReady() {
       
        if (checksumC != Guard.values[16]) {
            return false;
        }
        int i = 0;
        // Every condition must hold: a gun is present, a gun target exists (the hero counts), the
        // body facing matches its wanted facing, and a random roll passes with chance stats[24]
        // out of 1000. The charge timer check below comes last, so the roll is drawn even when the
        // charge is still short.
        if (this.stats[7] >= 0 && this.gunTargetIndex != -1 && this.attrs[15] == this.attrs[14] && Geometry.roll(this.stats[24], 1000)) {
            if (this.chargeTimer >= this.stats[8]) {
                i = 1;
            }
        }
        return i != 0;
    }

    
    // inicia a fase de charge antes de executar um ataque
    public final void startCharge() {
       
        if (checksumB != Guard.values[15]) {
            return;
        }
        // Only sets the flag. The shot itself leaves from updateAimedShot later in the same
        // update.
        this.mirrored = true;
        this.chargeTimer = 0;
    }

    
    // executa o disparo direcionado com efeitos e dano
    public final void updateAimedShot() {
       
        if (checksumA != Guard.values[14]) {
            return;
        }
        // Units without a gun (stats[7] < 0) neither fire nor charge.
        if (this.stats[7] >= 0) {
            if (this.mirrored) {
                this.chargeTimer = 0;
                // The muzzle point comes from sprite part 2 in variant 0 and part 1 in variant 1,
                // taken at the current aim direction. A muzzle flash graphic is added there.
                if (this.stats[19] == 0) {
                    this.hitPos = Sprite.partPosition(this.attrs[6], (short) 2, this.savedState[14], this.attrs[8], this.attrs[9]);
                    addGraphic(this.attrs[6], (short) 3, this.hitPos[0], this.hitPos[1], 0, 0, true, (byte) 1, 100);
                } else if (this.stats[19] == 1) {
                    this.hitPos = Sprite.partPosition(this.attrs[6], (short) 1, this.savedState[14], this.attrs[8], this.attrs[9]);
                    addGraphic(this.attrs[6], (short) 2, this.hitPos[0], this.hitPos[1], 0, 0, true, (byte) 1, 100);
                }
                // With no gun target, the shot goes to the aim point, which updateAimPoint placed
                // straight ahead at range stats[14]. Shots from units where isHostile holds carry
                // code 25; the others carry 21.
                if (this.gunTargetIndex == -1) {
                    int weaponId = this.stats[7];
                    Effects.launch(this.hitPos[0], this.hitPos[1], weaponId, this.aimX, this.aimY, isHostile() ? 25 : 21, this.stats[9]);
                } else if (this.savedState[14] == this.savedState[15]) {
                    int weaponId = this.stats[7];
                    Effects.launch(this.hitPos[0], this.hitPos[1], weaponId, this.aimX, this.aimY, isHostile() ? 25 : 21, this.stats[9]);
                } else {
                    // While the aim is still turning, the shot goes to a point stats[14] ahead
                    // along the current aim angle, not at the target.
                    short stateAngle = computeAimDir();
                    // calcula a coordenada para onde mirar dist do actor para saber a direção
                    int influenceX = this.attrs[8] + Geometry.offsetX(this.stats[14], stateAngle);
                    int influenceY = this.attrs[9] + Geometry.offsetY(this.stats[14], stateAngle);
                    int weaponId = this.stats[7];
                    Effects.launch(this.hitPos[0], this.hitPos[1], weaponId, influenceX, influenceY, isHostile() ? 25 : 21, this.stats[9]);
                }
            } else if (this.chargeTimer < this.stats[8]) {
                this.chargeTimer++;
            }
        }
    }

    
    // verifica se o ataque secundário está pronto
    public final boolean isSecondaryReady() {
       
        if (checksumB != Guard.values[15]) {
            return false;
        }
        // Needs a secondary weapon, a target actor, and a timer that has reached stats[11].
        if (this.stats[10] < 0 || this.secondaryTargetId == -1) {
            return false;
        }
        return this.secondaryChargeTimer >= this.stats[11];
    }


    // inicia o charge do ataque secundário
    public final void startSecondaryCharge() {
       
        if (checksumD != Guard.values[17]) {
            return;
        }
        // Sets the flag that updateSecondaryShot acts on right away and that draw shows until the
        // next update.
        this.shooting = true;
        this.secondaryChargeTimer = 0;
    }


    // executa o ataque secundário quando a carga está pronta
    public final void updateSecondaryShot() {
       
        if (checksumD != Guard.values[17]) {
            return;
        }
        if (this.stats[10] < 0) {
            return;
        }
        // Unlike the gun, the secondary weapon has no random roll and no facing requirement; it
        // fires as soon as its timer is full and a target exists.
        if (isSecondaryReady()) {
            startSecondaryCharge();
        }
        if (this.shooting) {
            this.secondaryChargeTimer = 0;
            if (this.stats[19] == 0) {
                this.hitPos = Sprite.partPosition(this.attrs[6], (short) 4, this.attrs[14], this.attrs[8], this.attrs[9]);
            } else if (this.stats[19] == 1) {
                this.hitPos = Sprite.partPosition(this.attrs[6], (short) 3, this.attrs[14], this.attrs[8], this.attrs[9]);
            }
            // Fires from sprite part 4 (variant 0) or part 3 (variant 1) at the body facing,
            // straight at the target actor's current position. The last value passed is stats[12].
            Effects.launch(this.hitPos[0], this.hitPos[1], this.stats[10], GameCanvas.actors[this.secondaryTargetId].attrs[8], GameCanvas.actors[this.secondaryTargetId].attrs[9], isHostile() ? 25 : 21, this.stats[12]);
        } else if (this.secondaryChargeTimer < this.stats[11]) {
            this.secondaryChargeTimer++;
        }
    }

    // orientação
    // ajusta a direção da entidade aos poucos até alinhar
    public final boolean stepFacing() {
       
        if (checksumA != Guard.values[14]) {
            return false;
        }
        // Turns attrs[14] one step toward attrs[15] on an 8-step ring, and returns true only when
        // they already match.
        if (this.attrs[14] != this.attrs[15]) {
            // Picks the shorter way round the ring, with wrap-around. For example, going from 6 to
            // 1 increments 6→7→0→1. A gap of exactly 4 increments when the wanted value is larger
            // and decrements when it is smaller.
            if ((this.attrs[15] > this.attrs[14] && this.attrs[15] - this.attrs[14] <= 4) || (this.attrs[15] < this.attrs[14] && this.attrs[14] - this.attrs[15] > 4)) {
                // With stats[18] equal to 2, the first step comes on the third call and each later
                // step every second call. With 0, the facing steps on every call.
                if (this.moveTimer >= this.stats[18]) {
                    this.attrs[14]++;
                    this.moveTimer = 0;
                }
                if (this.attrs[14] > 7) {
                    this.attrs[14] = 0;
                }
            } else {
                if (this.moveTimer >= this.stats[18]) {
                    this.attrs[14]--;
                    this.moveTimer = 0;
                }
                if (this.attrs[14] < 0) {
                    this.attrs[14] = 7;
                }
            }
            this.moveTimer++;
            return false;
        }
        // Resetting the timer makes the delay start fresh on the next turn.
        this.moveTimer = 0;
        return true;
    }


    // gira aos poucos a direção de mira (16 passos) até o alvo; na variante 1 segue a direção do corpo
    public final boolean updateAnimFrame() {
       
        if (checksumD != Guard.values[17]) {
            return false;
        }
        // Variant 1 has no separate aim layer. Its aim direction simply copies the body facing
        // (8-step scale) and always reports aligned.
        if (this.stats[19] != 0) {
            this.savedState[15] = this.attrs[14];
            this.savedState[14] = this.savedState[15];
            return true;
        }
        if (this.aimTargetIndex == -1) {
            // With no aim target, the aim turns toward the wanted body facing, doubled to the
            // 16-step scale; for example, facing 3 gives 6.
            this.savedState[15] = (short)(2 * this.attrs[15]);
        } else {
            this.savedState[15] = directionTo(this.aimX, this.aimY, 16);
        }
        if (this.savedState[14] != this.savedState[15]) {
            // Same shortest-way rule as stepFacing on a 16-step ring: a gap of at most 8 upward
            // turns clockwise, and wrap-around goes from 15 to 0 and from 0 to 15. stats[17] sets
            // the wait between steps.
            if ((this.savedState[15] > this.savedState[14] && this.savedState[15] - this.savedState[14] <= 8) || (this.savedState[15] < this.savedState[14] && this.savedState[14] - this.savedState[15] > 8)) {
                if (this.turnTimer >= this.stats[17]) {
                    this.savedState[14]++;
                    this.turnTimer = 0;
                }
                if (this.savedState[14] > 15) {
                    this.savedState[14] = 0;
                }
            } else {
                if (this.turnTimer >= this.stats[17]) {
                    this.savedState[14]--;
                    this.turnTimer = 0;
                }
                if (this.savedState[14] < 0) {
                    this.savedState[14] = 15;
                }
            }
            this.turnTimer++;
            return false;
        }
        this.turnTimer = 0;
        return true;
    }


    // atualiza o ponto de mira conforme o índice do alvo selecionado
    public final void updateAimPoint() {
       
        if (checksumD != Guard.values[17]) {
            return;
        }
        // The -1 case places the aim point stats[14] ahead along the current aim angle, so the gun
        // fires forward when it has no target.
        if (this.aimTargetIndex == -2) {
            this.aimX = GameCanvas.hero.attrs[8];
            this.aimY = GameCanvas.hero.attrs[9];
        } else if (this.aimTargetIndex == -1) {
            short stateAngle = computeAimDir();
            this.aimX = this.attrs[8] + Geometry.offsetX(this.stats[14], stateAngle);
            this.aimY = this.attrs[9] + Geometry.offsetY(this.stats[14], stateAngle);
        } else {
            this.aimX = GameCanvas.actors[this.aimTargetIndex].attrs[8];
            this.aimY = GameCanvas.actors[this.aimTargetIndex].attrs[9];
        }
    }

    /** Atualiza as coordenadas do alvo de movimento. */
    public final void updateTargetPos() {
       
        if (checksumB != Guard.values[15]) {
            return;
        }
        // enemyTargetIndex is a slot into enemyTargets. The slot's actor id is looked up to read
        // that actor's position.
        if (this.enemyTargetIndex == -1) {
            this.targetX = -1000;
            this.targetY = -1000;
        } else if (this.enemyTargetIndex == -2) {
            this.targetX = GameCanvas.hero.attrs[8];
            this.targetY = GameCanvas.hero.attrs[9];
        } else {
            this.targetX = GameCanvas.actors[this.enemyTargets[this.enemyTargetIndex]].attrs[8];
            this.targetY = GameCanvas.actors[this.enemyTargets[this.enemyTargetIndex]].attrs[9];
        }
    }


    // varre a lista de alvos disponíveis e escolhe um baseado em regras simples
    public final void scanTargets() {
       
        if (checksumB != Guard.values[15]) {
            return;
        }
        // The list is cleared first, so a target that left the sector is dropped on this scan.
        for (int i = 0; i < this.enemyTargets.length; i++) {
            this.enemyTargets[i] = -1;
        }
        this.enemyTargetIndex = -1;
        // A unit where isAlly holds searches the upper actor list for units where isHostile holds.
        // A unit where isHostile holds searches the flat list for units where isAlly holds. Every
        // match must also be active and lie in the sector given by stats[22] and stats[23], at
        // angle 0.
        if (isAlly()) {
            for (int i = 0; i < GameCanvas.upperActorCount; i++) {
                if (GameCanvas.actors[GameCanvas.upperActorIds[i]] != null && GameCanvas.actors[GameCanvas.upperActorIds[i]].isHostile() && GameCanvas.actors[GameCanvas.upperActorIds[i]].isActive() && Geometry.inSector(0, this.attrs[8], this.attrs[9], this.stats[22], this.stats[23], GameCanvas.actors[GameCanvas.upperActorIds[i]].attrs[8], GameCanvas.actors[GameCanvas.upperActorIds[i]].attrs[9])) {
                    addEnemyTarget(GameCanvas.upperActorIds[i]);
                }
            }
        } else if (isHostile()) {
            for (int i = 0; i < GameCanvas.flatActorCount; i++) {
                if (GameCanvas.actors[GameCanvas.flatActorIds[i]] != null && GameCanvas.actors[GameCanvas.flatActorIds[i]].isAlly() && GameCanvas.actors[GameCanvas.flatActorIds[i]].isActive() && Geometry.inSector(0, this.attrs[8], this.attrs[9], this.stats[22], this.stats[23], GameCanvas.actors[GameCanvas.flatActorIds[i]].attrs[8], GameCanvas.actors[GameCanvas.flatActorIds[i]].attrs[9])) {
                    addEnemyTarget(GameCanvas.flatActorIds[i]);
                }
            }
        }
        // The hero check runs for every unit, whichever list was searched.
        this.playerInRange = Geometry.inSector(0, this.attrs[8], this.attrs[9], this.stats[22], this.stats[23], GameCanvas.hero.attrs[8], GameCanvas.hero.attrs[9]);
        pickTarget(false);
    }


    // registra um alvo inimigo em slots disponíveis
    public final void addEnemyTarget(int actorId) {
       
        if (checksumB != Guard.values[15]) {
            return;
        }
        for (int i = 0; i < this.enemyTargets.length; i++) {
            if (this.enemyTargets[i] == -1) {
                this.enemyTargets[i] = actorId;
                return;
            }
        }
    }


    // escolhe o melhor alvo inimigo com base em distância/condições
    public final void pickTarget(boolean random) {
       
        if (checksumC != Guard.values[16]) {
            return;
        }
        if (random) {
            return;
        }
        // With no actor targets, the hero becomes the target (-2) if in range; otherwise there is
        // none (-1).
        if (this.enemyTargets[0] == -1) {
            this.enemyTargetIndex = -1;
            if (this.playerInRange) {
                this.enemyTargetIndex = -2;
                return;
            }
            return;
        }
        // Keeps the nearest listed actor. The starting distance of 100000 means any actor found
        // beats it.
        int bestDist = 100000;
        this.enemyTargetIndex = -1;
        for (int i = 0; i < this.enemyTargets.length; i++) {
            if (this.enemyTargets[i] == -1) {
                break;
            }
            int d;
            if ((d = Geometry.sqrt(Math.abs((this.attrs[8] - GameCanvas.actors[this.enemyTargets[i]].attrs[8]) * (this.attrs[8] - GameCanvas.actors[this.enemyTargets[i]].attrs[8]) + (this.attrs[9] - GameCanvas.actors[this.enemyTargets[i]].attrs[9]) * (this.attrs[9] - GameCanvas.actors[this.enemyTargets[i]].attrs[9])))) < bestDist) {
                bestDist = d;
                this.enemyTargetIndex = i;
            }
        }
        // A unit where isAlly holds switches to the hero only if the hero is strictly closer. An
        // unarmed unit where isHostile holds always prefers the hero when in range.
        if (this.playerInRange) {
            int d = Geometry.sqrt(Math.abs((this.attrs[8] - GameCanvas.hero.attrs[8]) * (this.attrs[8] - GameCanvas.hero.attrs[8]) + (this.attrs[9] - GameCanvas.hero.attrs[9]) * (this.attrs[9] - GameCanvas.hero.attrs[9])));
            if (isAlly()) {
                if (d < bestDist) {
                    this.enemyTargetIndex = -2;
                }
            } else if (isHostile() && this.stats[7] == -1 && this.stats[10] == -1) {
                this.enemyTargetIndex = -2;
            }
        }
    }


    // varre a lista de alvos do canhão para o frame atual
    public final void scanGunTargets() {
       
        if (checksumA != Guard.values[14]) {
            return;
        }
        // Units without a gun skip the scan, so their gun target values stay as they were.
        if (this.stats[7] == -1) {
            return;
        }
        for (int i = 0; i < this.gunTargets.length; i++) {
            this.gunTargets[i] = -1;
        }
        this.gunTargetIndex = -1;
        // The gun sector (stats[13], stats[14]) is centred on the current aim angle, not on the
        // body facing.
        short stateAngle = computeAimDir();
        if (isHostile()) {
            for (int i = 0; i < GameCanvas.flatActorCount; i++) {
                if (GameCanvas.actors[GameCanvas.flatActorIds[i]] != null && GameCanvas.actors[GameCanvas.flatActorIds[i]].isAlly() && GameCanvas.actors[GameCanvas.flatActorIds[i]].isActive() && Geometry.inSector(stateAngle, this.attrs[8], this.attrs[9], this.stats[13], this.stats[14], GameCanvas.actors[GameCanvas.flatActorIds[i]].attrs[8], GameCanvas.actors[GameCanvas.flatActorIds[i]].attrs[9])) {
                    addGunTarget(GameCanvas.flatActorIds[i]);
                }
            }
        } else if (isAlly()) {
            for (int i = 0; i < GameCanvas.upperActorCount; i++) {
                if (GameCanvas.actors[GameCanvas.upperActorIds[i]] != null && GameCanvas.actors[GameCanvas.upperActorIds[i]].isHostile() && GameCanvas.actors[GameCanvas.upperActorIds[i]].isActive() && Geometry.inSector(stateAngle, this.attrs[8], this.attrs[9], this.stats[13], this.stats[14], GameCanvas.actors[GameCanvas.upperActorIds[i]].attrs[8], GameCanvas.actors[GameCanvas.upperActorIds[i]].attrs[9])) {
                    addGunTarget(GameCanvas.upperActorIds[i]);
                }
            }
        }
        // Only units where isAlly holds check whether the hero is in the gun sector; for every
        // other unit targetingPlayer is false.
        if (isAlly()) {
            this.targetingPlayer = Geometry.inSector(stateAngle, this.attrs[8], this.attrs[9], this.stats[13], this.stats[14], GameCanvas.hero.attrs[8], GameCanvas.hero.attrs[9]);
        } else {
            this.targetingPlayer = false;
        }
        pickGunTarget(false);
    }


    // registra um alvo para o canhão se ainda houver slot disponível
    public final void addGunTarget(int actorId) {
       
        if (checksumA != Guard.values[14]) {
            return;
        }
        for (int i = 0; i < this.gunTargets.length; i++) {
            if (this.gunTargets[i] == -1) {
                this.gunTargets[i] = actorId;
                return;
            }
        }
    }


    // seleciona o melhor alvo para disparar o canhão
    public final void pickGunTarget(boolean random) {
       
        if (checksumC != Guard.values[16]) {
            return;
        }
        if (random) {
            return;
        }
        // An empty list clears both indexes, unless the hero is in the gun sector, in which case
        // both become -2.
        if (this.gunTargets[0] == -1) {
            this.aimTargetIndex = -1;
            this.gunTargetIndex = -1;
            if (this.targetingPlayer) {
                this.aimTargetIndex = -2;
                this.gunTargetIndex = -2;
            }
            return;
        }
        boolean found = false;
        // The current aim target is kept if it is still listed, so the aim does not jump between
        // targets.
        for (int i = 0; i < this.gunTargets.length; i++) {
            if (this.gunTargets[i] == -1) {
                break;
            }
            if (this.gunTargets[i] == this.aimTargetIndex) {
                found = true;
                this.gunTargetIndex = i;
                break;
            }
        }
        // If the old target is gone, the first listed actor becomes the aim target (its id) and
        // slot 0 becomes the gun target.
        if (!found) {
            this.aimTargetIndex = this.gunTargets[0];
            this.gunTargetIndex = 0;
        }
        // When the hero is in the gun sector, it overrides any actor found.
        if (this.targetingPlayer) {
            this.aimTargetIndex = -2;
            this.gunTargetIndex = -2;
        }
    }


    // calcula a direção de mira atual com base no estado atual
    public final short computeAimDir() {
       
        if (checksumB != Guard.values[15]) {
            return 0;
        }
        short stateAngle;
        // Converts the aim direction to an angle using a 16-step ring in variant 0 and an 8-step
        // ring otherwise, matching how updateAnimFrame fills savedState[14].
        if (this.stats[19] == 0) {
            stateAngle = Sprite.toAngle(this.savedState[14], 16);
        } else {
            stateAngle = Sprite.toAngle(this.savedState[14], 8);
        }
        return stateAngle;
    }


    // varre a lista de alvos do ataque secundário para o frame atual
    public final void scanSecondaryTargets() {
       
        if (checksumB != Guard.values[15]) {
            return;
        }
        if (this.stats[10] == -1) {
            return;
        }
        for (int i = 0; i < this.secondaryTargets.length; i++) {
            this.secondaryTargets[i] = -1;
        }
        // The secondary sector (stats[15], stats[16]) follows the body facing, not the aim
        // direction.
        short stateAngle = computeFacingDir();
        if (isHostile()) {
            for (int i = 0; i < GameCanvas.flatActorCount; i++) {
                // Besides team, active state and sector, a candidate must also pass
                // Sprite.hasState with 8.
                if (GameCanvas.actors[GameCanvas.flatActorIds[i]] != null && GameCanvas.actors[GameCanvas.flatActorIds[i]].isAlly() && GameCanvas.actors[GameCanvas.flatActorIds[i]].isActive() && Sprite.hasState(GameCanvas.actors[GameCanvas.flatActorIds[i]], 8) && Geometry.inSector(stateAngle, this.attrs[8], this.attrs[9], this.stats[15], this.stats[16], GameCanvas.actors[GameCanvas.flatActorIds[i]].attrs[8], GameCanvas.actors[GameCanvas.flatActorIds[i]].attrs[9])) {
                    addSecondaryTarget(GameCanvas.flatActorIds[i]);
                }
            }
        } else if (isAlly()) {
            for (int i = 0; i < GameCanvas.upperActorCount; i++) {
                if (GameCanvas.actors[GameCanvas.upperActorIds[i]] != null && GameCanvas.actors[GameCanvas.upperActorIds[i]].isHostile() && GameCanvas.actors[GameCanvas.upperActorIds[i]].isActive() && Sprite.hasState(GameCanvas.actors[GameCanvas.upperActorIds[i]], 8) && Geometry.inSector(stateAngle, this.attrs[8], this.attrs[9], this.stats[15], this.stats[16], GameCanvas.actors[GameCanvas.upperActorIds[i]].attrs[8], GameCanvas.actors[GameCanvas.upperActorIds[i]].attrs[9])) {
                    addSecondaryTarget(GameCanvas.upperActorIds[i]);
                }
            }
        }
        // Without a match, the list stays at -1, so pickSecondaryTarget clears secondaryTargetId.
        pickSecondaryTarget();
    }


    // registra um alvo do ataque secundário se houver slot livre
    public final void addSecondaryTarget(int actorId) {
       
        if (checksumA != Guard.values[14]) {
            return;
        }
        for (int i = 0; i < this.secondaryTargets.length; i++) {
            if (this.secondaryTargets[i] == -1) {
                this.secondaryTargets[i] = actorId;
                return;
            }
        }
    }


    // usa o primeiro alvo encontrado para o ataque secundário
    public final void pickSecondaryTarget() {
       
        if (checksumC != Guard.values[16]) {
            return;
        }
        if (this.secondaryTargets[0] == -1) {
            this.secondaryTargetId = -1;
            return;
        }
        this.secondaryTargetId = this.secondaryTargets[0];
    }


    // calcula a direção para a qual o ator está olhando (8 passos)
    public final short computeFacingDir() {
       
        if (checksumA != Guard.values[14]) {
            return 0;
        }
        // Converts the 8-step body facing to an angle for the secondary sector.
        return Sprite.toAngle(this.attrs[14], 8);
    }

    // vizinhos
    // tenta aplicar dano/efeito de ataque corpo a corpo nos vizinhos na posição atual
    public final void attackNeighbours() {
       
        if (checksumD != Guard.values[17]) {
            return;
        }
        short[] ids;
        // Checks the actors that Screen.actorsAt reports at this unit's position, skipping the
        // unit itself and null entries.
        if ((ids = Screen.actorsAt(this.attrs[8], this.attrs[9])) != null) {
            for (int i = 0; i < ids.length; i++) {
                Sprite other;
                if ((other = GameCanvas.getActor(ids[i])) != this && other != null) {
                    if (isHostile()) {
                        // An opposing actor that is active and passes Sprite.hasState with 2 gets
                        // takeHit with type 2 and 1000 damage. The origin passed is this unit's
                        // position plus hitBox offsets.
                        if (!other.isHostile() && other.isActive() && Sprite.hasState(other, 2)) {
                            other.takeHit(this.attrs[8] + this.hitBox[0], this.attrs[9] + this.hitBox[1], 2, 1000);
                        } else if (!other.isHostile() && other.isActive() && Sprite.hasState(other, 2)) {
                            other.takeHit(this.attrs[8] + this.hitBox[2], this.attrs[9] + this.hitBox[3], 2, 1000);
                        } else if (!other.isHostile() && other.isActive() && Sprite.hasState(other, 2)) {
                            other.takeHit(this.attrs[8] + this.hitBox[0], this.attrs[9] + this.hitBox[3], 2, 1000);
                        } else if (!other.isHostile() && other.isActive() && Sprite.hasState(other, 2)) {
                            other.takeHit(this.attrs[8] + this.hitBox[2], this.attrs[9] + this.hitBox[1], 2, 1000);
                        } else if (!other.isHostile() && other.isActive() && Sprite.hasState(other, 2)) {
                            other.takeHit(this.attrs[8], this.attrs[9], 2, 1000);
                        }
                    } else if (isAlly()) {
                        if (!other.isAlly() && other.isActive() && Sprite.hasState(other, 2)) {
                            other.takeHit(this.attrs[8] + this.hitBox[0], this.attrs[9] + this.hitBox[1], 2, 1000);
                        } else if (!other.isAlly() && other.isActive() && Sprite.hasState(other, 2)) {
                            other.takeHit(this.attrs[8] + this.hitBox[2], this.attrs[9] + this.hitBox[3], 2, 1000);
                        } else if (!other.isAlly() && other.isActive() && Sprite.hasState(other, 2)) {
                            other.takeHit(this.attrs[8] + this.hitBox[0], this.attrs[9] + this.hitBox[3], 2, 1000);
                        } else if (!other.isAlly() && other.isActive() && Sprite.hasState(other, 2)) {
                            other.takeHit(this.attrs[8] + this.hitBox[2], this.attrs[9] + this.hitBox[1], 2, 1000);
                        } else if (!other.isAlly() && other.isActive() && Sprite.hasState(other, 2)) {
                            other.takeHit(this.attrs[8], this.attrs[9], 2, 1000);
                        }
                    }
                }
            }
        }
    }

    // helpers gerais
    // calcula o ângulo até um ponto a partir da posição atual
    public final short directionTo(int targetX, int targetY, int steps) {
       
        if (checksumD != Guard.values[17]) {
            return 0;
        }
        // Measures from this unit to the point on a ring of the given number of steps. This is the
        // opposite sense from the direction used in takeHit.
        return Sprite.directionOf(targetX - this.attrs[8], targetY - this.attrs[9], steps);
    }

    // limpa flags temporárias de movimento/combate do frame
    public final void clearFlags() {
        
        if (checksumA != Guard.values[14]) {
            return;
        }
        // Resets both fire flags that the shot handlers and draw read.
        this.shooting = false;
        this.mirrored = false;
    }


    // verifica se outro ator com a flag 16 sobrepõe a hitbox desta unidade
    public final boolean hasAllyNearby() {
        
        if (checksumA != Guard.values[14]) {
            return false;
        }
        Sprite other = null;
        // A blocker must be another actor with flag 16 that passes Sprite.hasState with 32 and
        // whose hitBox overlaps this unit's.
        if ((other = GameCanvas.hero) != null && other != this && other.hasFlag(16) && Sprite.hasState(other, 32) && Geometry.overlaps(this.hitBox, other.hitBox)) {
            return true;
        }
        // Counts down from the last index and stops before index 0, so actors[0] is not checked
        // here.
        for (int i = GameCanvas.actors.length; --i > 0; ) {
            if ((other = GameCanvas.actors[i]) != null && other != this && other.hasFlag(16) && Sprite.hasState(other, 32) && Geometry.overlaps(this.hitBox, other.hitBox)) {
                return true;
            }
        }
        return false;
    }
}
