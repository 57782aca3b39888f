/*
 * Runs a 240x320 game on a full-screen canvas. A thread repaints about every 70 ms, and paint runs
 * the tick and draw pair for the current byte state, which only changeState switches, running exit
 * and enter handlers around each switch. Scene loading is spread over many frames by
 * updateLoading, which reads config.bin, scenes.bin, animation.bin and script.bin, frees and loads
 * frame sets from per-scene bit masks, and builds the actor table. When an actor's byte-coded
 * trigger script fires, runEvent interprets an event stream across ticks, pausing for moves,
 * waits, dialogue, camera chases and scene changes. Settings and progress go to RMS record stores,
 * and most methods first compare a guardKey field with Guard.values, returning a default on
 * mismatch.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;


/**
 * The constructor starts a thread on this instance, and its run method is the frame loop; all game
 * data lives in static fields shared by every method.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    // Keys compared against Guard.values on entry to each method
    public static int guardKey8 = 47931;
    public static int guardKey9 = 1970;
    public static int guardKey10 = 37799;
    public static int guardKey11 = 30138;
    public static int guardKey12 = 64121;
    public static int guardKey13 = 48983;
    /**
     * Milliseconds per frame that computeScore uses to turn elapsedTicks into play time;
     * resetActorFlags sets it to the scene's baseFrameDelay for a cutscene and endScene puts 70
     * back.
     */
    static public long frameDelay = 70;
    /**
     * Frame delay read from the loaded scene's header by loadScene.
     */
    static public long baseFrameDelay = 70;
    /**
     * Set by hideNotify while in the menu and cleared by showNotify; hideFlag below does the same
     * for play that was interrupted.
     */
    public boolean pausedFlag = false;
    public boolean hideFlag = false;
    static public byte sceneCount;
    /**
     * Byte offsets of each scene's record in scenes.bin, with one more entry than sceneCount;
     * loadScene skips to sceneOffsets[sceneId].
     */
    static public int[] sceneOffsets;
    static public byte animationCount;
    static public byte itemCount;
    /**
     * Two 64-bit masks per scene, at words 2*id and 2*id+1; frame set i is needed when bit 63-i of
     * the first word is set, or bit 63-(i-64) of the second when i is 64 or more.
     */
    static public long[] flagWords;
    /**
     * Per item type, read from config.bin: itemKinds gives a frame set index (it indexes
     * Sprite.frameSets and the masks), itemGroups the draw-order group that updateSprites sorts
     * by, and itemFlags bit 1 picks box-based proximity in checkActorDistance.
     */
    static public byte[] itemKinds;
    static public byte[] itemGroups;
    static public byte[] itemFlags;
    /**
     * Record count from the scene header; loadScene then adds 50 to it to size the actor table.
     */
    static private short sceneSize;
    /**
     * One hero slot; heroStats holds the hero's raw scene record from loadScene until resetTick
     * has used it to init the hero and nulls it.
     */
    static public Fighter[] heroes = new Fighter[1];
    static public short[][] heroStats = new short[heroes.length][];
    static public Fighter hero;
    /**
     * Record count of the loaded scene; findFreeActorSlot later overwrites it with the last
     * runtime slot it handed out.
     */
    static public short sceneLimit;
    /**
     * Actor table indexed by slot, which is also each actor's attrs[1]; slots 1 to sceneLimit-1
     * come from the scene file and the last 50 are kept for runtime clones.
     */
    static public Sprite[] actors;
    static public byte actorCount;
    /**
     * Slot ids of actors active near the camera, rebuilt each tick by tickVisibleActors;
     * actorCount is its length, and updateSprites stores indexes into this list, not slot ids.
     */
    static public byte[] visibleActorIds = new byte[100];
    static public byte visibleCount;
    /**
     * Slot ids of the active actors that also lie inside cameraBounds; visibleCount is its length.
     */
    static public byte[] drawQueue = new byte[100];
    /**
     * The scene's single Hud actor; tickActorsAndRefresh updates it apart from the other actors
     * and reads its result.
     */
    static public Sprite eventActor;
    /**
     * Frames spent in CS_DEMO or CS_SCRIPT, counted in paint.
     */
    static public int elapsedTicks;
    /**
     * Tallies filled by countActor and zeroed by resetCounters; computeScore weighs each of them.
     */
    static public int fortressesDestroyed;
    static public int tanksDestroyed;
    static public int soldiersKilled;
    static public int friendlyLosses;
    static public int civiliansKilled;
    /**
     * Five id lists that recordActor fills by flag: 32 or 64 goes to upper (64 also to lower), 128
     * or 256 to flat (256 also to rear), anything else to hidden; each stops growing at 100
     * entries.
     */
    static public byte upperActorCount;
    static public byte[] upperActorIds = new byte[100];
    static public byte lowerActorCount;
    static public byte[] lowerActorIds = new byte[100];
    static public byte flatActorCount;
    static public byte[] flatActorIds = new byte[100];
    static public byte rearActorCount;
    static public byte[] rearActorIds = new byte[100];
    static public byte hiddenActorCount;
    static public byte[] hiddenActorIds = new byte[100];
    /**
     * Cleared by exitGame, which ends the loop in run after the current pass.
     */
    static public boolean running;
    public static boolean vibrationEnabled;
    public static int difficulty;
    public static int selectedType;
    /**
     * Kept within 0..999999 by addGold; loadRecordStore and resetGame replace the starting value.
     */
    public static int gold = 100000;
    /**
     * Chooses what resetTick does after a load: 0 or 1 builds a new hero and enters CS_DEMO, 2
     * places the existing hero at the entry point stored by startBattle.
     */
    public static byte subState;
    /**
     * drawTitle shows entry 1 over the fading world.
     */
    public static final String[] titleTexts = { "\u6210\u529f\u95ef\u5173!!", "\u6b8b\u9177\u7684\u6218\u4e89!" };
    /**
     * One-element array returned by checkSavedGame, so every caller gets the same instance and
     * sees later updates.
     */
    public static boolean[] savedGameFound = new boolean[1];
    /**
     * Forty script variables: event opcode 16 writes them, condition opcode 7 reads them, and the
     * Hud result sets entries 8 and 9.
     */
    public static short[] itemVars = new short[40];

    /**
     * Adds count, which may be negative, and clamps the sum to 0..999999: 999000 + 5000 stores
     * 999999 and 300 - 500 stores 0. BattleUi.updateDigits gets the old value and the clamped new
     * one before gold itself changes.
     */
    public static final void addGold(int count) {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        int oldGold = gold;
        int newGold = gold + count;
        if (newGold > 999999) {
            newGold = 999999;
        } else
        if (newGold < 0) {
            newGold = 0;
        }
        BattleUi.updateDigits(oldGold, newGold);
        gold = newGold;
    }

    /**
     * prevState, state and nextState are written only by changeState; handlers it calls still see
     * the old value in state and the new one in nextState.
     */
    public static byte prevState;
    public static byte state;
    public static byte nextState;
    /**
     * Reset to 0 on every state change; tickLogo and tickMap count it up.
     */
    public static int stateTicks;
    /**
     * setNextScene moves sceneId into prevSceneId so the loader can compare the two scenes'
     * frame-set masks; -1 means no scene was loaded before.
     */
    public static int prevSceneId, sceneId;
    /**
     * Effect bits that drawGame and tickFade consume; setFade, addRenderFlag and startFade set
     * them, and resetTick clears them all.
     */
    public static int effectFlags;
    /**
     * Sets all three states to -1 so the first changeState runs no exit handler, reads config.bin,
     * enters CS_LOGO, and only then starts the frame thread, so the first paint already has a
     * state.
     */
    public GameCanvas() {
        running = true;
        nextState = -1;
        state = -1;
        prevState = -1;
        loadConfig();
        changeState(CS_LOGO);
        new Thread(this).start();
    }

    /**
     * Each pass polls input, repaints and waits for the paint to finish, then yields until 70 ms
     * have passed since the pass began; a pass that takes longer starts the next one at once with
     * no catch-up.
     */
    public final void run() {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        long before;
        while (running) {
            before = System.currentTimeMillis() + 70L;
            Input.onMainLoop();
            repaint();
            serviceRepaints();
            while (before > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
    }

    public static Image splashImage;

    /**
     * State ids for the dispatch in paint and changeState; CS_MOVIE has no tick, draw or enter
     * handler, so a frame spent in it paints nothing.
     */
    final static byte CS_LOGO = 0;
    final static byte CS_SPLASH = 1;
    final static byte CS_START = 2;
    final static byte CS_LOADING = 3;
    final static byte CS_DEMO = 4;
    final static byte CS_DEMO2BATTLE = 5;
    final static byte CS_BATTLE = 6;
    final static byte CS_END = 7;
    final static byte CS_SCRIPT = 8;
    final static byte CS_DIALOGUE = 9;
    final static byte CS_MOVIE = 10;
    final static byte CS_MOVIE2BATTLE = 11;
    /**
     * Runs one tick for the current state, then its draw. The draw is skipped on the frame where
     * the tick switched state, because the old state's exit handler may already have freed what
     * its draw uses; clearSplash, for example, nulls the image that drawLogo draws. Any exception
     * is printed and swallowed, so one bad frame does not stop the loop in run.
     */
    public void paint(Graphics graphics) {
        if (guardKey8 != Guard.values[8]) {
            return;
        }
        try {
            final Graphics g = graphics;
            g.setFont(Layout.font);
            // Only demo and script frames add to the play time that computeScore converts to
            // minutes.
            if (state == CS_DEMO || state == CS_SCRIPT) {
                ++elapsedTicks;
            }

            switch (state) {
                case CS_LOGO:
                    tickLogo();
                    if (CS_LOGO == state) {
                        drawLogo(g);
                    }
                    break;
                case CS_SPLASH:
                    tickPressAnyKey();
                    if (CS_SPLASH == state) {
                        drawPressAnyKey(g);
                    }
                    break;
                case CS_START:
                    tickMenu();
                    if (CS_START == state) {
                        drawMenu(g);
                    }
                    break;
                case CS_LOADING:
                    tickLoading();
                    if (CS_LOADING == state) {
                        drawLoading(g);
                    }
                    break;
                case CS_DEMO:
                    tickMap();
                    if (CS_DEMO == state) {
                        drawMap(g);
                    }
                    break;
                case CS_DEMO2BATTLE:
                    tickFade();
                    if (CS_DEMO2BATTLE == state) {
                        drawTitle(g);
                    }
                    break;
                case CS_BATTLE:
                    tickBattle();
                    if (CS_BATTLE == state) {
                        drawBattle(g);
                    }
                    break;
                case CS_END:
                    tickEnd();
                    if (CS_END == state) {
                        drawEnd(g);
                    }
                    break;
                case CS_SCRIPT:
                    tickScene();
                    if (CS_SCRIPT == state) {
                        drawStage(g);
                    }
                    break;
                case CS_DIALOGUE:
                    tickDialogue();
                    if (CS_DIALOGUE == state) {
                        drawDialogue(g);
                    }
                    break;
                case CS_MOVIE:
                    break;
                case CS_MOVIE2BATTLE:
                    tickChase();
                    if (CS_MOVIE2BATTLE == state) {
                        drawWorld(g);
                    }
                    break;
            }

            // Releasing virtual key 32768 during CS_DEMO flips two BattleUi flags; the key events
            // are then consumed so one release flips them once.
            if (state == CS_DEMO && Input.isVirtualKeyReleased(32768)) {
                BattleUi.shakeBottom = !BattleUi.shakeBottom;
                BattleUi.shakeRightFlag = !BattleUi.shakeRightFlag;
                Input.consumeKeyEvents();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the canvas is hidden, the menu only sets a flag, while CS_DEMO play jumps straight to
     * CS_END, which pushes UI screen 7.
     */
    public void hideNotify() {
        if (guardKey11 != Guard.values[11]) {
            return;
        }
        if (state == CS_START) {
            pausedFlag = true;
        } else if (state == CS_DEMO) {
            hideFlag = true;
            changeState(CS_END);
        }
    }

    /**
     * Clears whichever flag hideNotify set, checking pausedFlag first.
     */
    public void showNotify() {
        if (guardKey10 != Guard.values[10]) {
            return;
        }
        if (pausedFlag) {
            pausedFlag = false;
        } else if (hideFlag) {
            hideFlag = false;
        }
    }


    /**
     * Folds negative key codes to positive before translating, so both signs of a code give the
     * same virtual key bit, then ORs that bit into the held-key mask that keyReleased clears.
     */
    public void keyPressed(int keyCode) {
        if (guardKey12 != Guard.values[12]) {
            return;
        }
        keyCode = keyCode < 0 ? -keyCode : keyCode;

        int vKey = Input.translateKey(keyCode);

        Input.virtualPressedKeys |= vKey;
    }

    public void keyReleased(int keyCode) {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        keyCode = keyCode < 0 ? -keyCode : keyCode;

        int vKey = Input.translateKey(keyCode);
        Input.virtualPressedKeys &= ~vKey;
    }


    public void pointerPressed(int x, int y) {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
    }

    /**
     * A pointer release drops all pending key events.
     */
    public void pointerReleased(int x, int y) {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        Input.consumeKeyEvents();
    }

    /**
     * Starts a new campaign: gold is set to 10000, every unit level to -1 (collectUnlocks skips -1
     * entries), and the hero tables are reloaded from heroData.bin, which also resets unlock
     * column 23 to the file values.
     */
    public static final void resetGame() {
        if (guardKey12 != Guard.values[12]) {
            return;
        }
        gold = 10000;
        for (int i = 0; i < BattleUi.unitLevels.length; ++i) {
            for (int j = 0; j < BattleUi.unitLevels[i].length; ++j) {
                BattleUi.unitLevels[i][j] = -1;
            }
        }
        loadHeroData();
    }

    /**
     * Clears all forty script variables and sets subState 0, so resetTick builds a fresh hero once
     * the scene has loaded.
     */
    public static final void resetProgress(int sceneIndex) {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        for (int i = 0; i < 40; ++i) {
            itemVars[i] = 0;
        }
        subState = 0;
        setNextScene(sceneIndex);
    }

    /**
     * Stores where and how the hero enters the target scene and sets subState 2, so resetTick
     * keeps the current hero rather than building one. converges true makes resetTick enter
     * CS_SCRIPT after loading, so the running event resumes; false lands in CS_DEMO.
     */
    public static final void startBattle(int battleIndex, int entryX,
            int entryY, int facing, boolean converges) {
        if (guardKey8 != Guard.values[8]) {
            return;
        }
        fightX = entryX;
        fightY = entryY;
        fightSpeed = facing;
        fightLoop = converges;
        subState = 2;
        setNextScene(battleIndex);
    }

    /**
     * Called by tickLoading once loading reaches 100. Substates 0 and 1 build the hero from the
     * raw record that loadScene kept in heroStats[0]; subState 2 needs a hero from an earlier load
     * and only repositions it. Both paths then load UI images, zero the counters, effect bits and
     * shake, forget last frame's marked map cells, drop pending keys and centre the camera on the
     * hero.
     */
    public static final void resetTick() {
        if (guardKey10 != Guard.values[10]) {
            return;
        }
        switch (subState) {
            case 0:
            case 1:
                hero = null;
                for (int i = 0; i < 1; ++i) {
                    heroes[i] = null;
                    if (i == 0) {
                        heroes[0] = new Fighter();
                        // Field 6 of the hero record is replaced by the frame set that itemKinds
                        // gives for column 30 of the selected type's frameTables row.
                        heroStats[0][6] = itemKinds[Fighter.frameTables[selectedType][30]];

                        heroes[0].init(heroStats[0]);

                        // The raw record is freed after init, so this case depends on loadScene
                        // having refilled heroStats[0] since the last time it ran.
                        heroStats[0] = null;

                        hero = heroes[0];
                        // attrs[5] = -1 means loadActorGraphics assigns no trigger scripts to the
                        // hero.
                        hero.attrs[0] = Fighter.frameTables[selectedType][30];
                        hero.attrs[5] = -1;
                    }
                }
                changeState(CS_DEMO);
                break;
            case 2:
                hero.setPosition((short) fightX, (short) fightY);
                hero.setDirection((short) fightSpeed);
                if (fightLoop) {
                    changeState(CS_SCRIPT);
                } else {
                    changeState(CS_DEMO);
                }
                break;
        }
        // Runs after the state switch above; setting the focus before refreshCamera makes the
        // first frame start centred on the hero.
        BattleUi.loadImages(1);
        resetCounters();
        hero.setAction((short) 0);
        effectFlags = 0;
        shakeAmount = 0;
        shakeTicks = 0;
        Screen.markedCount = 0;
        Input.consumeKeyEvents();
        setCameraFocus(hero);
        refreshCamera();

    }

    /**
     * Records the current scene as the previous one before switching, so the loader can free and
     * load only the frame sets that differ.
     */
    private static void setNextScene(int sceneIndex) {
        if (guardKey11 != Guard.values[11]) {
            return;
        }
        prevSceneId = sceneId;
        sceneId = sceneIndex;
        changeState(CS_LOADING);
    }

    /**
     * Resets the clip to the whole 240x320 screen before filling, which undoes any narrower clip
     * left by earlier drawing.
     */
    private static final void clearScreen(Graphics g, int color) {
        if (guardKey12 != Guard.values[12]) {
            return;
        }
        g.setColor(color);

        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Height in pixels of each black bar, from 0 to 26 in steps of 2.
     */
    private static int letterboxBars;
    /**
     * Overlay alpha 0..255 and its change per frame; setFade sets both.
     */
    private static int fadeAlpha, fadeStep;
    /**
     * Vertical shake amplitude, frames left to shake, and the sign to use next; setShake sets the
     * first two.
     */
    private static int shakeAmount = 5;
    private static int shakeTicks = 0;
    private static boolean shakeDir = false;

    /**
     * Draws one world frame: clear, shake, map at the camera, then, in the four play states,
     * animation players and, only when no letterbox or fade is showing, the HUD background.
     * Letterbox and fade then advance and draw. Effects advance in this draw pass, so they move
     * once per painted frame and not per tick.
     */
    public static final void drawGame(Graphics g) {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        clearScreen(g, 0);

        // Shake moves cameraY itself, alternating +amount and -amount starting with +, so the
        // offsets cancel after an even count; amount 5 over 4 frames gives +5, -5, +5, -5.
        if (shakeTicks > 0) {
            cameraY += shakeDir ? -shakeAmount : shakeAmount;
            shakeDir = !shakeDir;
            --shakeTicks;
        }

        Screen.draw(g, cameraX, cameraY);
        if (state == CS_DEMO || state == CS_SCRIPT || state == CS_DIALOGUE
                || state == CS_MOVIE2BATTLE) {

            g.setClip(0, 0, 240, 320);
            // Animation players are drawn at the hero's target point in screen coordinates, on
            // layer 100.
            drawGraphics(g, hero.targetX - cameraX, hero.targetY - cameraY, 100);

        }
        if ((state == CS_DEMO || state == CS_SCRIPT || state == CS_DIALOGUE || state == CS_MOVIE2BATTLE)
                && (letterboxBars <= 0 && fadeAlpha <= 0)) {
            BattleUi.drawBackground(g, 0);
        }
        // Bit 2 slides the letterbox bars in, bit 4 slides them out
        if ((effectFlags & 2) != 0
                || (effectFlags & 4) != 0) {
            // From 0 the bars grow 2 pixels a frame and reach 26 after 13 frames, when bit 2 is
            // cleared; they then stay until bit 4 shrinks them at the same rate.
            if ((effectFlags & 2) != 0) {
                letterboxBars += 2;
                if (letterboxBars >= 26) {
                    effectFlags &= ~2;
                }
            } else {
                letterboxBars -= 2;
                if (letterboxBars <= 0) {
                    effectFlags &= ~4;
                }
            }
        }

        if (letterboxBars > 0) {
            g.setColor(0);
            g.fillRect(0, 0, 240, letterboxBars);
            g.fillRect(0, 320 - letterboxBars,
                    240, letterboxBars);
        }
        // Bit 8 fades to black, bit 0x10 fades back in
        if ((effectFlags & 8) != 0
                || (effectFlags & 0x10) != 0) {

            if ((effectFlags & 8) != 0) {
                // Under bit 8 the alpha rises by fadeStep each frame and is clamped to 255 once it
                // passes it. Bit 8 stays set afterwards, which is what tickFade waits for; a step
                // of 8 gets there after 32 frames.
                if (fadeAlpha < 255) {
                    fadeAlpha += fadeStep;
                    if (fadeAlpha >= 255) {
                        Geometry.fillAlphaRect(g, 0, 0, 240,
                                320, fadeAlpha << 24);
                        fadeAlpha = 255;
                    }
                }
            } else {

                // Fading back in can take the alpha below 0; bit 0x10 is cleared then, and the
                // overlay below is skipped because only a positive alpha is drawn.
                if (fadeAlpha > 0) {
                    fadeAlpha -= fadeStep;
                    if (fadeAlpha <= 0) {
                        effectFlags &= ~0x10;
                    }
                }
            }
        }
        // The alpha is shifted into the top byte of the colour passed to fillAlphaRect over the
        // whole screen.
        if (fadeAlpha > 0) {
            Geometry.fillAlphaRect(g, 0, 0, 240, 320,
                    fadeAlpha << 24);
        }
    }

    /**
     * Drops the hero, camera focus, map, every frame set, the actor table, both script and text
     * tiers, cutscene data, the Hud actor and the animation players, then asks for garbage
     * collection; enterStart and enterBattle call it before loading UI images.
     */
    private static void releaseResources() {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        if (heroes != null) {
            for (int i = 0; i < 1; ++i) {
                heroes[i] = null;
            }
        }

        cameraFocus = null;
        Screen.release();

        if (Sprite.frameSets != null) {
            for (int i = Sprite.frameSets.length - 1; i >= 0; --i) {
                if (Sprite.frameSets[i] != null) {
                    Sprite.frameSets[i].release();
                    Sprite.frameSets[i] = null;
                }
            }
        }
        if (actors != null) {
            for (int i = actors.length - 1; i >= 0; --i) {
                actors[i] = null;
            }
            actors = null;
        }

        sharedScripts = sharedScriptEvents = levelScripts = levelScriptEvents = null;
        sharedTexts = levelTexts = null;

        sceneIds = null;
        sceneFrameCounts = null;
        sceneFrames = null;
        sceneRecords = null;
        sceneTrigger = null;

        eventActor = null;

        clearGraphics();
        System.gc();
    }

    /**
     * Shuts down the map, clears running so run exits after its current pass, and asks the MIDlet
     * to be destroyed.
     */
    public static final void exitGame() {
        if (guardKey8 != Guard.values[8]) {
            return;
        }
        Screen.shutdown();
        running = false;

        CMIDlet.instance.notifyDestroyed();
    }

    /**
     * Runs the outgoing state's exit handler, collects garbage, runs the incoming state's enter
     * handler, then assigns state and zeroes stateTicks. Changing to the state already current
     * runs both handlers again. CS_SCRIPT and CS_MOVIE have no enter handler, so the caller must
     * have prepared them, as startEvent and tickChase do.
     */
    public static final void changeState(byte update) {
        if (guardKey8 != Guard.values[8]) {
            return;
        }
        prevState = state;
        switch (prevState) {
            case CS_LOGO:
                clearSplash();
                break;
            case CS_SPLASH:
                unloadSplash();
                break;
            case CS_DIALOGUE:
                exitDialogue();
                break;
        }

        System.gc();
        nextState = update;
        switch (nextState) {
            case CS_LOGO:
                loadLogo();
                break;
            case CS_SPLASH:
                loadSplash();
                break;
            case CS_START:
                enterStart();
                break;
            case CS_LOADING:
                resetLoading();
                break;
            case CS_DEMO:
                enterMap();
                break;
            case CS_DEMO2BATTLE:
                startFade();
                break;
            case CS_BATTLE:
                enterBattle();
                break;
            case CS_END:
                enterEnd();
                break;

            case CS_DIALOGUE:
                enterDialogue();
                break;
            case CS_MOVIE2BATTLE:
                setCameraTarget();
                break;
        }
        state = nextState;
        stateTicks = 0;
    }

    /**
     * Loads the logo and the settings record; when no settings record exists one is written from
     * the current defaults so that later loads find it. Hero tables are loaded here too.
     */
    private static void loadLogo() {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        splashImage = Geometry.loadImage("logo", false);
        if (!loadRecordStore("RMS_CONFIG_moto", 1)) {
            saveRecordStore("RMS_CONFIG_moto", 1);
        }
        loadHeroData();
    }

    private static void clearSplash() {
        if (guardKey8 != Guard.values[8]) {
            return;
        }
        splashImage = null;
    }

    /**
     * The post-increment test switches to CS_SPLASH on the 12th tick (counts 0 to 11), about 840
     * ms at 70 ms a frame.
     */
    private static void tickLogo() {
        if (guardKey10 != Guard.values[10]) {
            return;
        }
        if (stateTicks++ > 10) {
            changeState(CS_SPLASH);
        }
    }

    private static void drawLogo(Graphics g) {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        clearScreen(g, 16777215);
        g.drawImage(splashImage, 120, 160,
                Graphics.VCENTER | Graphics.HCENTER);
    }

    private static int splashTicks;

    /**
     * Loads the title image only when none is held; clearSplash, the CS_LOGO exit handler, has
     * just nulled the logo, so in the usual flow it loads.
     */
    private static void loadSplash() {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        splashTicks = 0;
        if (splashImage == null) {
            splashImage = Geometry.loadImage("fenmian", false);
        }
    }

    private static void unloadSplash() {
        if (guardKey11 != Guard.values[11]) {
            return;
        }
        splashImage = null;
    }

    /**
     * Keys are ignored until splashTicks, which drawPressAnyKey advances, passes 10, that is for
     * the title's first eleven drawn frames.
     */
    private static void tickPressAnyKey() {
        if (guardKey10 != Guard.values[10]) {
            return;
        }
        if (splashTicks > 10) {
            if (Input.anyKeyPressed()) {

                changeState(CS_START);

            }
        }
    }

    private static void drawPressAnyKey(Graphics g) {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        clearScreen(g, 0);
        g.drawImage(splashImage, 120,
                160, Graphics.VCENTER | Graphics.HCENTER);

        // The prompt stays hidden for the first 10 frames, then blinks by being skipped on every
        // frame whose count is a multiple of 9 (18, 27, 36 and so on).
        if (++splashTicks <= 10 || splashTicks % 9 == 0) {
            return;
        }
        g.setColor(16777215);
        g.drawString("\u4efb\u610f\u952e\u7ee7\u7eed", 120,
                160,
                Graphics.BASELINE | Graphics.HCENTER);
    }

    /**
     * Resets both scene ids to -1, which the loader reads as no previous scene, frees all game
     * resources and shows UI screen 0 on the BattleUi stack.
     */
    private static void enterStart() {
        if (guardKey12 != Guard.values[12]) {
            return;
        }
        sceneId = -1;
        prevSceneId = -1;

        Input.consumeKeyEvents();
        releaseResources();

        BattleUi.loadImages(0);
        BattleUi.pushScreen(0);
    }

    private static void tickMenu() {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        BattleUi.tickScreen();
    }

    private static void drawMenu(Graphics g) {
        if (guardKey8 != Guard.values[8]) {
            return;
        }
        clearScreen(g, 0);
        BattleUi.drawScreenStack(g);
    }

    private static int loadingProgress;

    private static void resetLoading() {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        loadingProgress = 0;
    }

    /**
     * The progress is sampled before updateLoading advances it, so resetTick runs one frame after
     * progress reaches 100 and the 100% screen is drawn once.
     */
    private static void tickLoading() {
        if (guardKey8 != Guard.values[8]) {
            return;
        }
        int progress = loadingProgress;
        updateLoading();
        if (progress >= 100) {

            resetTick();

        }
    }

    private static void drawLoading(Graphics g) {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        clearScreen(g, 0);
        drawLoadingScreen(g);
    }

    private static void drawLoadingScreen(Graphics g) {
        if (guardKey10 != Guard.values[10]) {
            return;
        }
        drawProgressBar(g);
    }

    /**
     * Draws a 20 by 5 grid of 6-pixel squares with 2-pixel gaps from (40, 140), one cell per
     * percent, plus a cross cursor and percentage text on the current cell.
     */
    private static void drawProgressBar(Graphics g) {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        int nW = 20;
        int nH = 5;
        int R = 6, G = 2;
        int startX = 40, startY = 140;
        int CX = 0, CY = 0;

        int p = loadingProgress;

        for (int j, i = 0; i < nH; ++i) {
            for (j = 0; j < nW; ++j) {
                g.setColor(690689);
                g.drawRect(startX + j * R + j * G, startY + i * R + i * G, R,
                        R);
                // Cells are numbered row by row from 0 to 99, and every cell up to p is filled, so
                // p = 100 fills them all.
                if ((i * nW + j) <= p) {
                    g.fillRect(startX + j * R + j * G + 1,
                            startY + i * R + i * G + 1, R - 2, R - 2);
                }
                // Only the cell numbered p gets the cursor, so p = 100 has none and its text goes
                // to the centre instead. For p = 25, row 1 and column 5 put the cell at (80, 148),
                // and the cross reaches 10 pixels each way from (87, 155).
                if (((i * nW + j) == p)) {
                    CX = startX + j * R + j * G;
                    CY = startY + i * R + i * G;
                    g.setColor(4980551);

                    // Cross cursor that grows with the column index
                    g.drawLine(CX + 1 + R - j * 2,
                            CY + 1 + R, CX + 1 + R + j * 2,
                            CY + 1 + R);
                    g.drawLine(CX + 1 + R, CY
                            + 1 + R - j * 2, CX + 1 + R, CY
                            + 1 + R + j * 2);
                }
            }
        }

        g.setColor(4980551);
        if (p == 100) {
            g.drawString("100%  \u51c6\u5907\u5b8c\u6bd5",
                    120,
                    160, Graphics.TOP
                            | Graphics.HCENTER);
            return;
        }
        // The text sits just below and right of the cursor cell; anchor 0 is treated as TOP |
        // LEFT.
        g.drawString(p + "%", CX + 5 + R, CY + 5 + R, 0);
    }

    private static void enterMap() {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        Input.consumeKeyEvents();
    }

    /**
     * One play tick: rebuild the active list, update actors, then either advance the running
     * cutscene or follow the camera focus, refresh the map and regroup sprites per cell. Releasing
     * key 65536 while no cutscene runs ends the level through CS_END. If an actor's script starts
     * an event, this tick still finishes its remaining steps.
     */
    private static void tickMap() {
        if (guardKey8 != Guard.values[8]) {
            return;
        }
        stateTicks++;

        tickVisibleActors();
        tickActorsAndRefresh();

        // activeScene of 0 or more means a cutscene is running; the map update then gets true
        // instead of false.
        if (activeScene >= 0) {
            stepScene();
            Screen.update(cameraX, cameraY, true);
        } else {
            refreshCamera();
            Screen.update(cameraX, cameraY, false);
        }
        updateSprites();

        if (activeScene == -1 && Input.isVirtualKeyReleased(65536)) {

            changeState(CS_END);

        }
    }

    private static void drawMap(Graphics g) {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        drawGame(g);
    }

    /**
     * Fades to black over 2000 ms: setFade computes a step of 255*70/2000 = 8 per frame, and bit
     * 0x20 is set alongside.
     */
    private static void startFade() {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        setFade(8, 2000);
        effectFlags |= 0x20;
    }

    /**
     * Waits until the fade under bit 8 is complete, then resets the alpha and clears the bit so
     * the menu starts unfaded. enterStart, run by the state change, pushes screen 0, which the pop
     * removes before screen 1 is pushed.
     */
    private static void tickFade() {
        if (guardKey12 != Guard.values[12]) {
            return;
        }
        if ((effectFlags & 8) == 8 && fadeAlpha == 0xFF) {
            fadeAlpha = 0;
            effectFlags &= ~8;

            changeState(CS_START);
            BattleUi.popScreen();
            BattleUi.pushScreen(1);

        }
    }

    /**
     * Draws the world with its fade, then entry 1 of titleTexts in white at the screen centre.
     */
    private static void drawTitle(Graphics g) {
        if (guardKey12 != Guard.values[12]) {
            return;
        }
        drawGame(g);
        g.setColor(16777215);
        g.drawString(titleTexts[1], 120,
                160,
                Graphics.BASELINE | Graphics.HCENTER);

    }

    /**
     * Drops pending keys and pushes UI screen 13 before freeing game resources and reloading UI
     * images.
     */
    private static void enterBattle() {
        if (guardKey8 != Guard.values[8]) {
            return;
        }
        Input.consumeKeyEvents();
        BattleUi.pushScreen(13);
        releaseResources();

        BattleUi.loadImages(0);
    }

    private static void tickBattle() {
        if (guardKey12 != Guard.values[12]) {
            return;
        }
        BattleUi.tickScreen();
    }

    private static void drawBattle(Graphics g) {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        BattleUi.drawScreenStack(g);
    }

    static public final void resetCounters() {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        elapsedTicks = 0;
        fortressesDestroyed = 0;
        tanksDestroyed = 0;
        soldiersKilled = 0;
        friendlyLosses = 0;
        civiliansKilled = 0;
    }

    /**
     * Credits the gold reward kept at a class-specific stats index (25 for Npc and EnemyUnit, 23
     * for Door, 17 for Monster), then adds the actor to one tally: flags 32 or 64 count as
     * friendly losses, flags 128 or 256 count by state 8, 16 or 4 in that order (none of those
     * counts nothing), and anything else counts as civilian.
     */
    static public final void countActor(Sprite actor) {
        if (guardKey10 != Guard.values[10]) {
            return;
        }

        if (actor instanceof Npc) {

            addGold(actor.stats[25]);

        } else if (actor instanceof Door) {

            addGold(actor.stats[23]);

        } else if (actor instanceof Monster) {

            addGold(actor.stats[17]);

        } else if (actor instanceof EnemyUnit) {

            addGold(actor.stats[25]);
        }

        if (actor.hasFlag(32) || actor.hasFlag(64)) {

            ++friendlyLosses;

            return;

        } else if (actor.hasFlag(128) || actor.hasFlag(256)) {

            if (Sprite.hasState(actor, 8)) {

                ++soldiersKilled;

            } else if (Sprite.hasState(actor, 16)) {

                ++fortressesDestroyed;

            } else
            if (Sprite.hasState(actor, 4)) {

                ++tanksDestroyed;

            }
            return;
        }
        ++civiliansKilled;
        return;
    }

    /**
     * Sums six capped parts: 10 minus play minutes, the hero's stats[0]*30/stats[1] (stats[1] must
     * not be 0), tanks plus fortresses plus a quarter of soldiers up to 40, 10 minus half the
     * friendly losses, 10 minus civilians, and 20 per difficulty level. Example: 6000 ticks at 70
     * ms is 7 minutes, giving 3; stats 80/100 gives 24; 5+3+20/4 gives 13; 4 losses give 8; 2
     * civilians give 8; difficulty 1 gives 20; total 76.
     */
    static public final int computeScore() {
        if (guardKey13 != Guard.values[13]) {
            return 0;
        }
        int score = 0;
        int i = 0;
        // elapsedTicks is multiplied by the long frameDelay, so the product is a long and large
        // tick counts cannot overflow before the division.
        int playMinutes = (int) ((elapsedTicks * frameDelay) / 60000L);
        int seconds = 10 - playMinutes;
        score += (seconds > 0 ? seconds : 0);
        int experience = hero.stats[0] * 30 / hero.stats[1];
        score += experience;
        i = tanksDestroyed + fortressesDestroyed;
        i += soldiersKilled / 4;
        score += i < 40 ? i : 40;
        i = 10 - friendlyLosses / 2;
        score += i > 0 ? i : 0;
        i = 10 - civiliansKilled;
        score += i > 0 ? i : 0;
        score += difficulty * 20;
        return score;
    }

    /**
     * Score 76 gives 1 + 3 = 4; 80 and above gives 5; anything under 20, negative scores included,
     * gives 1.
     */
    static public final int computeRank(int score) {
        if (guardKey13 != Guard.values[13]) {
            return 0;
        }
        int rank = 1 + score / 20;

        if (rank > 5) {

            return 5;

        }
        return rank > 0 ? rank : 1;
    }

    /**
     * Unlocks frameTables rows by setting column 23 to 1 and returns the indices as two lists,
     * units unlocked by location and heroes unlocked by level total, for the caller to report.
     */
    static public final byte[][] collectUnlocks() {
        if (guardKey10 != Guard.values[10]) {
            return null;
        }
        Vector unlockedUnits = new Vector(0);
        Vector unlockedHeroes = new Vector(0);
        int n, m;
        int levelCount = 0;
        // Position of the current scene on the unit map; rows whose columns 27 and 28 equal it
        // unlock by location.
        int[] coord = BattleUi.findUnitPosition(sceneId);
        for (n = 0; n < BattleUi.unitLevels.length; ++n) {
            for (m = 0; m < BattleUi.unitLevels[n].length; ++m) {
                if (BattleUi.unitLevels[n][m] != -1) {
                    levelCount += BattleUi.unitLevels[n][m];
                }
            }
        }
        for (n = 0; n < Fighter.frameTables.length; ++n) {

            if (Fighter.frameTables[n][27] != -1
                    && Fighter.frameTables[n][28] != -1) {
                if (coord[0] == Fighter.frameTables[n][27]
                        && coord[1] == Fighter.frameTables[n][28]
                                && Fighter.frameTables[n][23] == 0) {

                    Fighter.frameTables[n][23] = 1;
                    unlockedUnits.addElement(String.valueOf(n));
                }
            }
            // Rows with column 29 set unlock once the summed unit levels reach that value; a row
            // already unlocked just above now has column 23 = 1 and cannot be listed twice.
            if (Fighter.frameTables[n][29] != -1
                    && levelCount >= Fighter.frameTables[n][29]
                            && Fighter.frameTables[n][23] == 0) {

                Fighter.frameTables[n][23] = 1;
                unlockedHeroes.addElement(String.valueOf(n));
            }
        }
        // Both lists default to empty arrays, never null; indices pass through strings and
        // Byte.parseByte, so they must stay within 0..127.
        byte[][] unlocks = new byte[2][0];
        if (unlockedUnits.size() > 0) {
            unlocks[0] = new byte[unlockedUnits.size()];
            for (n = 0; n < unlockedUnits.size(); ++n) {
                unlocks[0][n] = Byte.parseByte((String) unlockedUnits
                        .elementAt(n));
            }
        }

        if (unlockedHeroes.size() > 0) {
            unlocks[1] = new byte[unlockedHeroes.size()];
            for (n = 0; n < unlockedHeroes.size(); ++n) {
                unlocks[1][n] = Byte.parseByte((String) unlockedHeroes
                        .elementAt(n));
            }
        }
        return unlocks;
    }

    private static void enterEnd() {
        if (guardKey8 != Guard.values[8]) {
            return;
        }
        Input.consumeKeyEvents();
        BattleUi.pushScreen(7);
    }

    private static void tickEnd() {
        if (guardKey12 != Guard.values[12]) {
            return;
        }
        BattleUi.tickScreen();
    }

    private static void drawEnd(Graphics g) {
        if (guardKey11 != Guard.values[11]) {
            return;
        }

        clearScreen(g, 0);
        BattleUi.drawScreenStack(g);

    }

    /**
     * Serialises a named record into dstream and returns the bytes collected so far. The game
     * store holds gold as an int, each unit-level row as raw bytes, then a short row count and one
     * short per frameTables row (column 23). The config store holds selectedType, vibrationEnabled
     * and difficulty. Any other name returns null.
     */
    private static byte[] writeRecord(String name, int recordId,
            ByteArrayOutputStream bstream, DataOutputStream dstream)
            throws Exception {
        if (guardKey13 != Guard.values[13]) {
            return null;
        }
        byte[] data = null;
        if (name.equals("RMS_GAME_moto")) {
            dstream.writeInt(gold);
            for (int i = 0; i < BattleUi.unitLevels.length; ++i) {
                dstream.write(BattleUi.unitLevels[i]);
            }
            dstream.writeShort(Fighter.frameTables.length);
            for (int i = 0; i < Fighter.frameTables.length; ++i) {
                dstream.writeShort(Fighter.frameTables[i][23]);
            }
            data = bstream.toByteArray();
        } else if (name.equals("RMS_CONFIG_moto")) {
            dstream.writeInt(selectedType);

            dstream.writeBoolean(vibrationEnabled);

            dstream.writeInt(difficulty);

            data = bstream.toByteArray();
        }
        return data;
    }

    /**
     * Reads the fields back in writeRecord's order. Unit-level rows must have the lengths they
     * were saved with, and the saved row count must not exceed the current frameTables, otherwise
     * the read throws after earlier fields have already been assigned.
     */
    private static boolean readRecord(String name, int recordId,
            DataInputStream dstream) throws Exception {
        if (guardKey10 != Guard.values[10]) {
            return false;
        }
        if (name.equals("RMS_GAME_moto")) {
            gold = dstream.readInt();
            for (int i = 0; i < BattleUi.unitLevels.length; ++i) {
                dstream.read(BattleUi.unitLevels[i]);
            }
            int l = dstream.readShort();
            for (int i = 0; i < l; ++i) {
                Fighter.frameTables[i][23] = dstream.readShort();
            }
        } else if (name.equals("RMS_CONFIG_moto")) {
            selectedType = dstream.readInt();

            vibrationEnabled = dstream.readBoolean();

            difficulty = dstream.readInt();

        }
        return true;
    }

    /**
     * Reports only whether record 1 of the game store exists; its contents are not parsed.
     */
    static public final boolean[] checkSavedGame() {
        if (guardKey12 != Guard.values[12]) {
            return null;
        }
        savedGameFound[0] = false;
        byte[] bytes = readRecordBytes("RMS_GAME_moto", 1);
        if (bytes != null) {
            savedGameFound[0] = true;
        }
        return savedGameFound;
    }

    /**
     * Serialises through writeRecord into memory and stores the bytes as record idx; any
     * exception, including the null buffer an unknown name produces, is printed and gives false.
     */
    static public final boolean saveRecordStore(String name, int idx) {
        if (guardKey12 != Guard.values[12]) {
            return false;
        }
        try {
            ByteArrayOutputStream bstream = new ByteArrayOutputStream();
            DataOutputStream dstream = new DataOutputStream(bstream);
            byte[] bytes = writeRecord(name, idx, bstream, dstream);
            boolean saved = writeRecordBytes(name, idx, bytes);
            bstream.close();


            return saved;
        } catch (Exception e) {


            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false when the record is missing or parsing throws; a parse that fails part way
     * leaves the fields it already read changed.
     */
    static public final boolean loadRecordStore(String name, int idx) {
        if (guardKey8 != Guard.values[8]) {
            return false;
        }
        try {
            byte[] bytes = readRecordBytes(name, idx);
            if (bytes == null) {

                return false;
            }
            DataInputStream dstream = new DataInputStream(
                    new ByteArrayInputStream(bytes));
            readRecord(name, idx, dstream);
            dstream.close();


            return true;
        } catch (Exception e) {


            e.printStackTrace();
            return false;
        }
    }

    /**
     * Errors, such as a store that does not exist, are ignored.
     */
    static public final void deleteRecordStore(String name) {
        if (guardKey12 != Guard.values[12]) {
            return;
        }
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    /**
     * Creates the store if needed and appends one-byte placeholder records until there are at
     * least idx records, so setRecord has an existing id to overwrite; on an empty store with idx
     * 1, one placeholder is added and then replaced.
     */
    static private boolean writeRecordBytes(String name, int idx, byte[] bytes) {
        if (guardKey10 != Guard.values[10]) {
            return false;
        }
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            if (rs == null) {

                return false;
            }
            while (rs.getNumRecords() < idx) {
                rs.addRecord(new byte[] { 0 }, 0, 1);
            }
            rs.setRecord(idx, bytes, 0, bytes.length);
            rs.closeRecordStore();


            return true;
        } catch (Exception e) {

            e.printStackTrace();
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        return false;
    }

    /**
     * Opens without creating, so a missing store throws inside the try and yields null; a store
     * with fewer than idx records also yields null.
     */
    static private byte[] readRecordBytes(String name, int idx) {
        if (guardKey8 != Guard.values[8]) {
            return null;
        }
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            if (rs == null || rs.getNumRecords() < idx) {

                return null;
            }
            byte[] bytes = rs.getRecord(idx);
            rs.closeRecordStore();

            return bytes;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Prepares dialogue text from the index set by event opcode 10. It strips [tag] markup into
     * dialogueText, records every tag's position in the stripped text with its code and parameter
     * in segmentData, and then picks the box frames for the current dialogueMode. Both the speaker
     * and the event actor are reset to action 0 first.
     */
    private static void enterDialogue() {
        if (guardKey8 != Guard.values[8]) {
            return;
        }
        eventHero.setAction((short) 0);
        hero.setAction((short) 0);
        StringBuffer buffer;
        String text;
        // The event actor's script set index decides the tier, the same split loadActorGraphics
        // uses: below sharedScriptCount the text comes from sharedTexts, otherwise from
        // levelTexts.
        if (eventHero.attrs[5] < sharedScriptCount) {
            text = sharedTexts[dialogueIndex];
        } else {

            text = levelTexts[dialogueIndex];

        }
        int tempStart = 0;
        int segStart = 0, segEnd = 0, startBracket = -1, endBracket = -1;
        buffer = new StringBuffer(text);
        Vector brackets = new Vector(0);
        // Strip [tag] markup, remembering where each tag was
        startBracket = text.lastIndexOf('[');
        endBracket = text.lastIndexOf(']');
        // Tags are paired from the end, last '[' with last ']', and deleted from the buffer back
        // to front, so the original indices of earlier tags stay valid in the buffer; the vector
        // ends up holding pairs in descending order.
        while (startBracket != -1 && endBracket != -1) {
            brackets.addElement(String.valueOf(startBracket));
            brackets.addElement(String.valueOf(endBracket));
            buffer.delete(startBracket, endBracket + 1);
            startBracket = text.lastIndexOf('[', startBracket - 1);
            endBracket = text.lastIndexOf(']', endBracket - 1);
        }
        // Each tag adds two entries to the vector, so half its size is the tag count.
        dialogueSegmentCount = brackets.size() >> 1;
        String seg;
        int seg1 = 0, seg2 = 0, tagIndex = 0, tagParm = 0;
        dialogueText = new String(buffer);
        // segmentData only grows; 45 ints hold 15 tags, and a 16th tag replaces it with an array
        // of 48.
        if (dialogueSegmentCount * 3 > segmentData.length) {
            segmentData = new int[dialogueSegmentCount * 3];
        }
        // Iterating pairs in reverse visits tags in text order, so slot 0 of segmentData is the
        // first tag in the text.
        for (int i = dialogueSegmentCount - 1; i >= 0; --i) {
            segStart = Integer.parseInt((String) brackets.elementAt(i << 1));
            segEnd = Integer
                    .parseInt((String) brackets.elementAt((i << 1) + 1));
            seg1 = (dialogueSegmentCount - i - 1) * 3;
            // A tag's position in the stripped text is its original index minus the length of all
            // earlier tags. In "Hi[color=ff0000]there[/n]x" the first tag lands at 2; tempStart
            // then grows by 14, so "/n" at index 21 lands at 7, the "x" in "Hitherex".
            segmentData[seg1 + 0] = segStart - tempStart;
            seg = text.substring(segStart + 1, segEnd);
            // Tags match case-insensitively by prefix, in array order, so "/n" is checked before
            // "smile".
            for (int j = 0; j < dialogueTags.length; ++j) {
                if (seg.toUpperCase().startsWith(
                        dialogueTags[j].toUpperCase())) {
                    tagIndex = j;
                    break;
                }
            }
            // Parameters by tag: left and right take "tag=speaker=slot", smile and font an integer
            // after '=', color a hexadecimal value with an optional 0x prefix; line, prompt and r1
            // take none.
            switch (tagIndex) {
                case TL_T_LEFT:
                case TL_T_RIGHT:
                    dialogueLeft = (tagIndex == TL_T_LEFT);
                    // Between the first and last '=' is the speaker selector, after the last is
                    // the portrait slot: "right=3=2" puts the speaker at actors[3], slot 2, on the
                    // right.
                    seg2 = seg.indexOf('=');
                    int e2 = seg.lastIndexOf('=');
                    tagParm = Integer.parseInt(seg.substring(seg2 + 1, e2));
                    speakerSlot = Integer.parseInt(seg.substring(e2 + 1));
                    // Selector -1 is the event's actor, 0 the hero, and any other value an actor
                    // slot.
                    switch (tagParm) {
                        case -1:
                            dialogueSpeaker = eventHero;
                            break;
                        case 0:
                            dialogueSpeaker = hero;
                            break;
                        default:
                            dialogueSpeaker = actors[tagParm];
                    }
                    break;
                case TL_T_LINE:
                    tagParm = 0 ;
                    break;
                case TL_T_SMILE:
                    seg2 = seg.indexOf("=");
                    tagParm = Integer.parseInt(seg.substring(seg2 + 1));
                    break;
                case TL_T_COLOR:
                    seg2 = seg.indexOf("=");
                    String color = seg.substring(seg2 + 1);
                    // "color=0xFF0000" and "color=ff0000" both parse to 16711680.
                    if (color.startsWith("0x") || color.startsWith("0X")) {
                        color = color.substring(2);
                    }
                    tagParm = Integer.parseInt(color, 16);
                    break;
                case TL_T_FONT:
                    seg2 = seg.indexOf("=");
                    tagParm = Integer.parseInt(seg.substring(seg2 + 1));
                    break;
                case TL_T_PROMPT:
                    tagParm = 0;
                    break;
                case TL_T_R1:
                    tagParm = 0;
                    break;
            }
            segmentData[seg1 + 1] = tagIndex;
            segmentData[seg1 + 2] = tagParm;
            tempStart += segEnd - segStart + 1;
        }
        textStart = 0;
        textEnd = dialogueText.length();
        textColor = 16777215;
        // Message mode uses frame set 524288 for a left speaker and 524289 for a right one.
        switch (dialogueMode) {
            case TL_DLG_MSG:
                boxRects = dialogueLeft ? BattleUi
                        .fetchFrames(524288)
                        : BattleUi.fetchFrames(524289);
                break;
            case TL_DLG_LAB:
                // Label mode whose first tag is prompt shows a wide box from frames 524291 with
                // its own text colour; otherwise it behaves as message mode.
                wideText = (segmentData[1] == TL_T_PROMPT);
                if (wideText) {
                    boxRects = BattleUi.fetchFrames(524291);
                    textColor = 7729884;
                } else {

                    boxRects = dialogueLeft ? BattleUi
                            .fetchFrames(524288)
                            : BattleUi.fetchFrames(524289);

                }
                break;
            case TL_DLG_SEL:
                // Each line or r1 tag starts a new option after the text that precedes it, so the
                // option count is one more than those tags, and the highlight starts at option 1.
                choiceIndex = 1;
                choiceCount = 1;
                for (int i = 0; i < dialogueSegmentCount; ++i) {
                    if (segmentData[i * 3 + 1] == TL_T_LINE
                            || segmentData[i * 3 + 1] == TL_T_R1) {
                        ++choiceCount;
                    }
                }
                // choiceStarts[0] stays 0 from allocation and the last entry is the text length,
                // so option i spans choiceStarts[i] to choiceStarts[i+1].
                choiceStarts = new int[choiceCount + 1];
                choiceStarts[choiceCount] = dialogueText.length();

                int k = 1;
                for (int i = 0; i < dialogueSegmentCount; ++i) {
                    if (segmentData[i * 3 + 1] == TL_T_LINE
                            || segmentData[i * 3 + 1] == TL_T_R1) {
                        choiceStarts[k++] = segmentData[i * 3 + 0];
                    }
                }
                // When the second tag is r1, option 0 (the text before the first break) is listed
                // as a choice as well.
                choiceFirstZero = segmentData[4] == TL_T_R1;
                int[][] tmp = BattleUi.fetchFrames(524288);
                // The fetched frames are copied deeply so the height change below does not alter
                // the shared frame data.
                boxRects = new int[tmp.length][];
                for (int i = 0; i < tmp.length; ++i) {
                    boxRects[i] = new int[tmp[i].length];
                    for (int j = 0; j < boxRects[i].length; ++j) {
                        boxRects[i][j] = tmp[i][j];
                    }
                }
                // The list box is moved up one STEP_H for each option beyond two, counting option
                // 0 only when it is listed; 4 options without option 0 move it up one step.
                if (choiceCount > 2) {
                    boxRects[1][2] = tmp[1][2]
                            - Layout.STEP_H
                            * (choiceCount - (choiceFirstZero ? 0 : 1) - 2);
                }
                break;
        }
    }

    /**
     * Called as the CS_DIALOGUE exit handler; frees the text and the speaker reference.
     */
    private static void exitDialogue() {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        dialogueText = null;
        if (dialogueSpeaker != null) {
            dialogueSpeaker = null;
        }
    }

    /**
     * Handles input for the dialogue on screen. Label boxes advance by themselves when idle,
     * choice lists move the highlight, and the advance key either shows the next page or returns
     * to CS_SCRIPT so runEvent continues.
     */
    private static void tickDialogue() {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        switch (dialogueMode) {
            case TL_DLG_LAB:
                // The wide prompt box never auto-advances and waits for the key.
                if (!wideText) {
                    if (Input.isVirtualKeyReleased(262144)) {
                        idleTextTicks = 0;
                    } else {
                        // Auto-advance after a short idle period
                        ++idleTextTicks;
                        // After 19 idle frames, about 1.3 s, bit 0x40000, which equals 262144, is
                        // set in the held-key mask, the same bit the page check below reads.
                        if (idleTextTicks > 18) {
                            idleTextTicks = 0;
                            Input.virtualPressedKeys |= 0x40000;
                        }
                    }
                }
                break;
            case TL_DLG_SEL:
                // Key bit 2 moves the highlight forward and wraps to option 1; key bit 1 moves it
                // back and wraps to the last option.
                if (Input.isVirtualKeyReleased(2)) {
                    if (++choiceIndex >= choiceCount) {
                        choiceIndex = 1;
                    }
                    Input.consumeKeyEvents();
                } else if (Input.isVirtualKeyReleased(1)) {
                    if (--choiceIndex <= 0) {
                        choiceIndex = choiceCount - 1;
                    }
                    Input.consumeKeyEvents();
                }
                break;
        }

        if (Input.isVirtualKeyReleased(262144)) {
            // When the page on screen ended at the last character, the dialogue closes; otherwise
            // the next page starts where drawTextBox stopped and takes back the colour in effect
            // at that point.
            if (textEnd == dialogueText.length()) {

                changeState(CS_SCRIPT);

            } else {
                textStart = textEnd;
                textEnd = dialogueText.length();
                textColor = savedTextColor;
            }
            Input.consumeKeyEvents();
        }
    }

    /**
     * Draws the world and then the box for the current mode; a wide label box is drawn by
     * BattleUi.drawLoading with the whole text.
     */
    private static void drawDialogue(Graphics g) {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        drawGame(g);
        switch (dialogueMode) {
            case TL_DLG_MSG:
                drawMessage(g, boxRects);
                break;
            case TL_DLG_LAB:
                if (TL_DLG_LAB == dialogueMode && wideText) {
                    BattleUi.drawLoading(g, dialogueText);
                } else {
                    drawMessage(g, boxRects);
                }
                break;
            case TL_DLG_SEL:
                drawChoice(g, boxRects);
                break;
        }
    }

    /**
     * Draws the panel for the speaker's side, then up to two lines of the current page into the
     * first box rect.
     */
    private static void drawMessage(Graphics g, int[][] tmp) {
        if (dialogueLeft) {
            BattleUi.drawUnitPanel(g, 524288);
        } else {
            BattleUi.drawUnitPanel(g, 524289);
        }
        drawTextBox(g, 2, -1, boxRects[0]);
    }

    /**
     * Draws the list panel, larger when there are more than two options, the speaker's portrait
     * centred in the first box rect, and one STEP_H row per option in the second rect,
     * highlighting choiceIndex.
     */
    private static void drawChoice(Graphics g, int[][] tmp) {
        int x = 0, y = 0, w, h;
        if (choiceCount <= 2) {
            BattleUi.drawUnitPanel(g, 524288);
        } else {
            BattleUi.drawUnitPanel(g, 524290);
        }
        w = boxRects[0][3];
        h = boxRects[0][4];
        x = boxRects[0][1] + w / 2;
        y = boxRects[0][2] + h / 2;
        drawImageRotatedSlot(g, speakerSlot, x, y);
        x = boxRects[1][1];
        y = boxRects[1][2];
        w = boxRects[1][3];

        for (int i = choiceFirstZero ? 0 : 1; i < choiceCount; ++i) {
            if (choiceIndex == i) {
                g.setColor(1920347);
                g.fillRect(x, y, w, Layout.STEP_H);
                // -1920348 is the bitwise complement of the highlight fill 1920347; the selected
                // option's text uses it.
                g.setColor(-1920348);
            } else {
                g.setColor(textColor);

            }
            String str = dialogueText.substring(choiceStarts[i],
                    choiceStarts[i + 1]);
            // Only the selected option scrolls when it is wider than the box; other options are
            // clipped to the box width.
            if (choiceIndex == i && Layout.font.stringWidth(str) >= w) {
                Geometry.drawScrollingString(g, str, x, y, w, Layout.STEP_H);
            } else {
                g.setClip(x, y, w, Layout.STEP_H);
                g.drawString(str, x, y, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, 240, 320);
            }
            y += Layout.STEP_H;
        }
    }

    /**
     * Draws the page from textStart to textEnd, wrapping at the right edge of rect and at line
     * tags, with each character outlined in black. When a further line would exceed lines, textEnd
     * is pulled back to the first character that did not fit, and tickDialogue starts the next
     * page there. A rowIndex above 0 highlights that row first.
     */
    private static void drawTextBox(Graphics g, int lines, int rowIndex,
            int[] rect) {
        if (guardKey8 != Guard.values[8]) {
            return;
        }
        int startX = rect[1], startY = rect[2], tagRet = 0, tmp = 0;
        int lineCount = 0;
        int i = 0;
        char letter;
        if (rowIndex > 0) {
            g.setColor(1920347);
            g.fillRect(startX, startY + rowIndex * Layout.STEP_H, rect[3],
                    Layout.STEP_H);
        }
        boolean lineMode;
        g.setColor(textColor);
        for (i = textStart; i < textEnd; ++i) {
            lineMode = false;
            // applyTextTag returns -1 when no tag changes layout, the sentinel 16777215 for a line
            // break, or half the font height change, which moves this character up.
            switch (tagRet = applyTextTag(g, i)) {
                case -1:
                    break;
                case 16777215:
                    lineMode = true;
                    break;
                default:
                    startY -= tagRet;
                    break;
            }
            letter = dialogueText.charAt(i);
            if (lineMode || (startX + g.getFont().charWidth(letter)) > rect[1] + rect[3]) {
                ++lineCount;
                startX = rect[1];
                startY += Layout.STEP_H;
                // Box is full: the rest is shown on the next page
                if (lineCount >= lines) {
                    // Lowering textEnd to i also ends the loop on its next test, leaving character
                    // i as the start of the next page.
                    textEnd = i;
                    continue;
                }
            }
            // The current colour is saved because the outline pass paints black, and a colour set
            // by a tag must carry on to later characters.
            tmp = g.getColor();

            // Black outline around each character
            g.setColor(0);
            g.drawChar(letter, startX - 1, startY, Graphics.TOP | Graphics.LEFT);
            g.drawChar(letter, startX + 1, startY, Graphics.TOP | Graphics.LEFT);
            g.drawChar(letter, startX, startY - 1, Graphics.TOP | Graphics.LEFT);
            g.drawChar(letter, startX, startY + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(tmp);
            g.drawChar(letter, startX, startY, Graphics.TOP | Graphics.LEFT);
            startX += g.getFont().charWidth(letter);

            // Reaching the last character marks the page as the end of the text, which
            // tickDialogue checks to close the dialogue.
            if (i == dialogueText.length() - 1) {
                textEnd = dialogueText.length();
            }

        }

        // The colour in effect when the page ends is kept so tickDialogue can restore it when the
        // next page starts.
        savedTextColor = g.getColor();

    }

    /**
     * Looks for a tag at stripped-text position idx and applies only the first one found. A colour
     * tag sets g's colour and returns -1. A font tag returns half the height change, so moving
     * from a 12-pixel to an 18-pixel font returns 3. A line tag returns 16777215, and anything
     * else -1.
     */
    private static int applyTextTag(Graphics g, int idx) {
        if (guardKey12 != Guard.values[12]) {
            return 0;
        }
        int i = 0, k = 0;

        for (i = 0, k = 0; i < dialogueSegmentCount; i++, k += 3) {
            if (idx != segmentData[k + 0]) {
                continue;
            }
            switch (segmentData[k + 1]) {
                case TL_T_LINE:
                    return 16777215;
                case TL_T_SMILE:
                    break;
                case TL_T_COLOR:
                    g.setColor(segmentData[k + 2]);
                    break;
                case TL_T_FONT:
                    int height = g.getFont().getHeight();
                    switch (segmentData[k + 2]) {
                        case 0:
                            g.setFont(Layout.font);
                            break;
                        case 1:
                            g.setFont(Layout.boldFont);
                            break;
                        case 2:
                            g.setFont(Layout.largeFont);
                            break;
                        case 3:
                            g.setFont(Font.getFont(Font.FACE_SYSTEM,
                                    Font.STYLE_ITALIC, Font.SIZE_SMALL));
                            break;
                        case 4:
                            g.setFont(Font.getFont(Font.FACE_SYSTEM,
                                    Font.STYLE_ITALIC, Font.SIZE_SMALL));
                            break;
                        case 5:
                            g.setFont(Font.getFont(Font.FACE_SYSTEM,
                                    Font.STYLE_ITALIC | Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
                            break;
                    }
                    height = g.getFont().getHeight() - height;

                    return height >> 1;
            }
            break;
        }
        return -1;
    }

    /**
     * Draws the current frame of action slot from the frame set itemKinds[71] at (ox, oy).
     * imageCache keeps each action's frame state between calls and is sized on first use by that
     * set's action count; slot -1 draws nothing.
     */
    public static final void drawImageRotatedSlot(Graphics g, int slot, int ox,
            int oy) {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        if (slot == -1) {
            return;
        }
        byte id = itemKinds[71];
        if (id >= 0 && id <= Sprite.frameSets.length) {
            FrameSet frameSet = Sprite.frameSets[id];
            if (frameSet == null) {
                return;
            }
            if (imageCache == null) {
                imageCache = new short[frameSet.actionCount][2];
            }
            frameSet.nextFrame((short) slot, imageCache[slot]);
            frameSet.drawFrame(g, slot, imageCache[slot][0], ox, oy, false);
        }
    }

    /**
     * Dialogue modes set by event opcode 10: plain message, label or prompt box, and choice list.
     */
    public final static byte TL_DLG_MSG = 0;
    public final static byte TL_DLG_LAB = 1;
    public final static byte TL_DLG_SEL = 2;
    /**
     * A tag's position in this array is its TL_T_ code.
     */
    final static private String[] dialogueTags = { "left", "right", "/n",
            "smile", "color", "font", "prompt", "r1" };
    private static short dialogueMode;
    private static short dialogueIndex;
    private static String dialogueText;
    private static int dialogueSegmentCount;
    /**
     * Three ints per tag: position in the stripped text, TL_T_ code and parameter.
     */
    private static int[] segmentData = new int[45];
    public static boolean dialogueLeft;
    public static Sprite dialogueSpeaker;
    /**
     * Portrait action slot taken from a left or right tag and drawn by drawChoice.
     */
    public static int speakerSlot;
    private static int textColor;
    private static int savedTextColor;
    /**
     * Span of the current page in dialogueText; drawTextBox shortens textEnd when the page
     * overflows.
     */
    private static int textStart;
    private static int textEnd;
    private static int[][] boxRects;
    /**
     * Entry position, facing and resume flag stored by startBattle for resetTick.
     */
    private static int fightX;
    private static int fightY;
    private static int fightSpeed;
    private static boolean fightLoop;
    /**
     * Frames since the advance key was last released in a label box.
     */
    private static int idleTextTicks;
    private static boolean wideText;
    /**
     * choiceIndex is the highlighted option, later compared by script condition opcode 8 and set
     * to -1 when that condition matches.
     */
    private static int choiceCount;
    private static int choiceIndex;
    private static int[] choiceStarts;
    private static boolean choiceFirstZero;
    static private final byte TL_T_LEFT = 0;
    static private final byte TL_T_RIGHT = 1;
    static private final byte TL_T_LINE = 2;
    static private final byte TL_T_SMILE = 3;
    static private final byte TL_T_COLOR = 4;
    static private final byte TL_T_FONT = 5;
    static private final byte TL_T_PROMPT = 6;
    static private final byte TL_T_R1 = 7;
    static private short[][] imageCache;
    /**
     * Camera chase: targetX/Y is the destination set by event opcode 3, and chaseX/Y the moving
     * camera centre that tickChase steps.
     */
    private static int targetX;
    private static int targetY;
    private static int chaseX;
    private static int chaseY;
    /**
     * CS_MOVIE2BATTLE enter handler: the chase starts from the current camera centre, the camera
     * origin plus half the 240x320 screen.
     */
    private static void setCameraTarget() {
        if (guardKey12 != Guard.values[12]) {
            return;
        }
        chaseX = cameraX + 120;
        chaseY = cameraY + 160;
    }
    /**
     * Each tick moves the chase point five one-pixel steps towards the target, centres the camera
     * on it and refreshes the map and sprites; on arrival it returns to CS_SCRIPT so the paused
     * event continues.
     */
    private static void tickChase() {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        tickVisibleActors();

        int adj;
        int[] paths = new int[8];
        // Step towards the target along the neighbour with the smallest distance
        for (int k = 4; k > -1; --k) {
            // Distances from the eight neighbours: 0 to 3 are left, right, up and down, 4 to 7 the
            // diagonals. From (100,100) towards (103,103), diagonal 6 scores 4 against 5 for a
            // straight step, so the point moves diagonally.
            paths[0] = Math.abs(targetX - (chaseX - 1)) + Math.abs(targetY - chaseY);
            paths[1] = Math.abs(targetX - (chaseX + 1)) + Math.abs(targetY - chaseY);
            paths[2] = Math.abs(targetX - chaseX) + Math.abs(targetY - (chaseY - 1));
            paths[3] = Math.abs(targetX - chaseX) + Math.abs(targetY - (chaseY + 1));
            paths[4] = Math.abs(targetX - (chaseX - 1)) + Math.abs(targetY - (chaseY - 1));
            paths[5] = Math.abs(targetX - (chaseX - 1)) + Math.abs(targetY - (chaseY + 1));
            paths[6] = Math.abs(targetX - (chaseX + 1)) + Math.abs(targetY - (chaseY + 1));
            paths[7] = Math.abs(targetX - (chaseX + 1)) + Math.abs(targetY - (chaseY - 1));
            adj = 0;
            // The comparison is strict and starts with index 0 as the candidate, so on a tie the
            // candidate already held is kept.
            for (int i = paths.length - 1; i >= 0; --i) {

                if (paths[i] < paths[adj]) {

                    adj = i;
                }
            }
            switch (adj) {
                case 0:
                    --chaseX;
                    break;
                case 1:
                    ++chaseX;
                    break;
                case 2:
                    --chaseY;
                    break;
                case 3:
                    ++chaseY;
                    break;
                case 4:
                    --chaseX;
                    --chaseY;
                    break;
                case 5:
                    --chaseX;
                    ++chaseY;
                    break;
                case 6:
                    ++chaseX;
                    ++chaseY;
                    break;
                case 7:
                    ++chaseX;
                    --chaseY;
                    break;
            }
        }
        centerCamera(chaseX, chaseY);
        Screen.update(cameraX, cameraY, true);
        updateSprites();
        // A sum below 1 means the point is exactly on the target; far targets take several ticks
        // at five steps each.
        if (Math.abs(chaseX - targetX) + Math.abs(chaseY - targetY) < 1) {

            changeState(CS_SCRIPT);

        }
    }
    private static void drawWorld(Graphics g) {
        if (guardKey11 != Guard.values[11]) {
            return;
        }
        drawGame(g);
    }
    /**
     * Used by event opcode 16 kinds 4 and 5 to start sliding the letterbox bars in or out.
     */
    private final static void addRenderFlag(int flag) {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        effectFlags |= flag;
    }
    /**
     * mode 8 fades to black from alpha 0, mode 16 fades back in from 255, each clearing the
     * opposite bit. The step is 255*70/duration per frame, so 2000 ms gives 8 and 500 ms gives 35;
     * duration must not be 0, since it is a divisor.
     */
    private static void setFade(int mode, int duration) {
        if (guardKey8 != Guard.values[8]) {
            return;
        }
        fadeStep = (255 * 70 / duration);
        fadeAlpha = mode == 8 ? 0 : 255;
        effectFlags &= ~(mode == 8 ? 16 : 8);
        effectFlags |= mode;
    }
    /**
     * A zero argument leaves that setting unchanged, so event kinds 2 and 3 can set the amplitude
     * and the length separately; a duration of 700 ms gives 10 frames.
     */
    final static public void setShake(int speed, int duration) {
        if (guardKey12 != Guard.values[12]) {
            return;
        }
        if (speed != 0) {
            shakeAmount = speed;
        }
        if (duration != 0) {
            shakeTicks = duration / 70;
        }
    }
    /**
     * Advances the running event. While Sprite.busyCount is positive the event waits, and only
     * actors and heroes with both flags 8 and 2048 keep updating while the camera follows its
     * focus. Otherwise a pending wait counts down one frame, or runEvent runs; when it reports the
     * end, the actor can fire scripts again and the state saved by startEvent, or set by opcode
     * 14, returns.
     */
    private static void tickScene() {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        if (Sprite.busyCount > 0) {
            tickVisibleActors();
            tickActors();
            refreshCamera();
            Screen.update(cameraX, cameraY, false);
            updateSprites();
            return;
        }
        if (waitTicks <= 0) {
            if (runEvent()) {
                eventHero.eventRunning = false;
                eventHero = null;
                eventBytes = null;
                changeState(savedState);
                return;
            }
        } else if (waitTicks > 0) {
            --waitTicks;
        }
    }
    private static void tickActors() {
        if (guardKey8 != Guard.values[8]) {
            return;
        }
        Sprite a;
        for (byte i = 0; i < actorCount; ++i) {
            if ((a = actors[visibleActorIds[i]]) != null) {
                if (a.hasFlag(8) && a.hasFlag(2048)) {
                    a.preUpdate();
                    a.update();
                }
            }
        }
        for (int i = 0; i < 1; ++i) {
            if (heroes[i] != null) {
                if (heroes[i].hasFlag(8) && heroes[i].hasFlag(2048)) {
                    heroes[i].preUpdate();
                    heroes[i].update();
                }
            }
        }
    }

    private static void drawStage(Graphics g) {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        drawGame(g);
    }
    /**
     * Gives an actor its trigger scripts and event streams from the tier that attrs[5] selects:
     * with sharedScriptCount 3, index 1 takes shared set 1 and index 5 takes level set 2; -1
     * assigns none.
     */
    final static public void loadActorGraphics(Sprite a) {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        if (a.attrs[5] > -1) {
            if (a.attrs[5] < sharedScriptCount) {
                a.scripts = sharedScripts[a.attrs[5]];
                a.scriptEvents = sharedScriptEvents[a.attrs[5]];
            } else {
                a.scripts = levelScripts[a.attrs[5] - sharedScriptCount];
                a.scriptEvents = levelScriptEvents[a.attrs[5] - sharedScriptCount];
            }
        }
    }
    /**
     * Scans the actor's trigger scripts from scriptIndex onwards. Byte 0 of a script is its
     * trigger: 0 needs the hero nearby, 1 needs that plus a release of key 262144, 2 needs the
     * current animation to have reached its end, and any other value needs no trigger. Conditions
     * follow from byte 1; the first script whose conditions all pass starts its event.
     */
    final static public void runActorScript(Sprite a) {
        if (guardKey12 != Guard.values[12]) {
            return;
        }
        for (int i = a.scriptIndex; i < a.scripts.length; ++i) {
            a.currentScript = a.scripts[i];
            switch (a.currentScript[0]) {
                case 0:
                    if (!checkActorDistance(a)) {
                        continue;
                    }
                    break;
                case 1:
                    if (!(Input.isVirtualKeyReleased(262144) && checkActorDistance(a))) {
                        continue;
                    }
                    break;
                case 2:
                    // Fires once the current animation has played to its last frame
                    if (a.hasFlag(1024) && !a.hasFlag(4096)) {
                        FrameSet frameSet = Sprite.frameSets[a.attrs[6]];
                        short seqIndex = a.attrs[7];
                        if ((a.animState[0] + 1) < frameSet.frameCounts[seqIndex]
                                || (a.animState[1] + 1) < ((frameSet.frameData[frameSet.frameOffsets[seqIndex]
                                        + (a.animState[0] << 1)] >> 10) & 0x1F)) {
                            continue;
                        }
                        a.setFlag(4096);
                        break;
                    }
                    continue;
            }
            a.scriptPos = 1;
            if (checkScriptCondition(a)) {
                // The next scan starts after the script that fired, so with 3 scripts and script 2
                // firing, the next call starts at 0.
                a.scriptIndex = (short) ((i + 1) % a.scripts.length);
                a.eventRunning = true;
                startEvent(a, a.scriptEvents[i]);
                return;
            }
        }
        // When nothing fires, the next call scans from the start; scripts before scriptIndex are
        // not checked in this call.
        a.scriptIndex = 0;
    }
    /**
     * Byte at scriptPos is the number of conditions, all of which must hold; evaluation stops at
     * the first false one. Opcode 5 compares a stats entry, 6 reads three arguments and ignores
     * them, 7 compares an itemVars entry, and 8 tests the dialogue choice. An actor without stats
     * fails opcode 5.
     */
    private static boolean checkScriptCondition(Sprite a) {
        if (guardKey8 != Guard.values[8]) {
            return false;
        }
        boolean rv = true;
        int k = 0, maxSegs = 0;
        byte op = 0;
        maxSegs = a.currentScript[a.scriptPos++];
        while (rv && k < maxSegs) {
            ++k;
            switch (op = a.currentScript[a.scriptPos++]) {
                case 5:
                    if (a.stats == null) {
                        rv = false;
                        break;
                    }
                    int index = readScriptArg(a, op, 0);
                    int cmpOp = readScriptArg(a, op, 1);
                    int cmp = readScriptArg(a, op, 2);
                    rv = compareValues(a.stats[index], cmpOp, cmp);
                    break;
                case 6:
                    readScriptArg(a, op, 0);
                    readScriptArg(a, op, 1);
                    readScriptArg(a, op, 2);
                    break;
                case 7:
                    int varID = readScriptArg(a, op, 0);
                    int relop = readScriptArg(a, op, 1);
                    int value = readScriptArg(a, op, 2);
                    rv = compareValues(itemVars[varID], relop, value);
                    break;
                case 8:
                    int sceneIndex = readScriptArg(a, op, 0);
                    // Opcode 8 matches when the highlighted choice equals the integer written as
                    // text in levelTexts[arg]; on a match choiceIndex becomes -1, so the same
                    // choice is not matched again.
                    int sceneOffset = Integer
                            .parseInt(levelTexts[sceneIndex].trim());
                    rv = choiceIndex == sceneOffset;
                    if (rv) {
                        choiceIndex = -1;
                    }
                    break;
            }
        }
        return rv;
    }
    /**
     * Reads one argument of the given byte width from the current script and advances scriptPos
     * past it; argCountTable gives the width per opcode and argument.
     */
    private static int readScriptArg(Sprite a, int op, int arg) {
        if (guardKey11 != Guard.values[11]) {
            return 0;
        }
        byte size = argCountTable[op][arg];
        int rv = Geometry.readValue(a.currentScript, a.scriptPos, size);
        a.scriptPos += size;
        return rv;
    }
    /**
     * Items whose itemFlags bit 1 is set need the hero's position inside the actor's bounds;
     * others need a Manhattan distance under three tile widths, which is 48 pixels for 16-pixel
     * tiles.
     */
    private static boolean checkActorDistance(Sprite a) {
        if (guardKey8 != Guard.values[8]) {
            return false;
        }
        Sprite EVENT_HERO_ATTRIBUTE = hero;
        if ((itemFlags[a.attrs[0]] & 1) == 1) {
            short[] rc = a.getBounds();
            return Geometry.contains(EVENT_HERO_ATTRIBUTE.attrs[8],
                    EVENT_HERO_ATTRIBUTE.attrs[9], rc[0], rc[1], rc[2], rc[3]);
        } else if (Math.abs(a.attrs[8] - EVENT_HERO_ATTRIBUTE.attrs[8])
                + Math.abs(a.attrs[9] - EVENT_HERO_ATTRIBUTE.attrs[9]) < (Screen.tileWidth * 3)) {
            return true;
        }
        return false;
    }
    final static public boolean compareValues(int lhs, int op, int rhs) {
        if (guardKey13 != Guard.values[13]) {
            return false;
        }
        switch (op) {
            case 0:
                return lhs > rhs;
            case 1:
                return lhs >= rhs;
            case 2:
                return lhs == rhs;
            case 3:
                return lhs <= rhs;
            case 4:
                return lhs < rhs;
            case 5:
                return lhs != rhs;
        }
        return false;
    }
    /**
     * Starts an event for actor: the current state is saved for tickScene to restore, byte 0 of
     * the stream is taken as the opcode count, and CS_SCRIPT is entered.
     */
    final static public void startEvent(Sprite actor, byte[] stream) {
        if (guardKey8 != Guard.values[8]) {
            return;
        }
        savedState = state;
        eventHero = actor;
        eventBytes = stream;
        eventPos = 0;
        eventReadPos = 0;
        eventLength = eventBytes[eventReadPos++];
        changeState(CS_SCRIPT);
    }
    private static byte savedState;
    private static Sprite eventHero;
    private static byte[] eventBytes;
    private static int eventPos;
    /**
     * eventPos counts opcodes run, against eventLength from the stream's first byte; eventReadPos
     * is the byte offset of the next opcode or argument.
     */
    private static int eventReadPos;
    private static int eventLength;
    /**
     * Frames left in an opcode 16 kind 1 wait, counted down by tickScene.
     */
    private static int waitTicks;
    // Runs event opcodes; returns true when the event has finished
    private static boolean runEvent() {
        if (guardKey8 != Guard.values[8]) {
            return false;
        }
        int op, arg1, arg2, arg3, arg4;
        Sprite actor;
        // Each pass reads one opcode and its arguments. Returning false pauses the event with both
        // positions already past that opcode, so the next tickScene call resumes with the
        // following one.
        while (eventPos < eventLength) {
            ++eventPos;
            // Opcodes without a case are passed over without reading any arguments.
            switch (op = eventBytes[eventReadPos++]) {
                default:
                    break;
                case 0:
                    // Opcode 0 sets the action of the hero when the first argument is 0, otherwise
                    // of the event's actor; the third argument is read and not used.
                    arg1 = readEventArg(op, 0);
                    arg2 = readEventArg(op, 1);
                    readEventArg(op, 2);
                    switch (arg1) {
                        case 0:
                            hero.setAction((short) arg2);
                            break;
                        default:
                            eventHero.setAction((short) arg2);
                            break;
                    }
                    break;
                case 1:
                    // Opcode 1 walks an actor to the centre of a tile: with 16-pixel tiles, tile
                    // (3, 5) is (56, 88).
                    int slotIndex = readEventArg(op, 0);
                    arg1 = readEventArg(op, 1);
                    arg2 = readEventArg(op, 2);
                    int direction = readEventArg(op, 3);
                    // Event directions 0 to 3 map to facing values 6, 2, 4 and 0; opcodes 2 and 3
                    // use the same mapping.
                    final short[] facingTable = { 6, 2, 4, 0 };
                    actor = getActor(slotIndex);
                    if (actor != null) {
                        actor.moveTo((short) (arg1 * Screen.tileWidth + (Screen.tileWidth >> 1)),
                                (short) (arg2 * Screen.tileHeight + (Screen.tileHeight >> 1)),
                                facingTable[direction], true);
                    }
                    // If the next opcode is another move, it is started in the same tick so
                    // several actors can move together; otherwise the event pauses here.
                    if (eventPos < eventLength && eventBytes[eventReadPos] == 1) {
                        break;
                    }
                    return false;
                case 2:
                    arg1 = readEventArg(op, 0);
                    arg2 = readEventArg(op, 1);
                    arg3 = readEventArg(op, 2);
                    short direction2 = (short) readEventArg(op, 3);
                    short dx;
                    short dy;
                    final short[] facingTable2 = { 6, 2, 4, 0 };
                    dx = (short) (arg2 * Screen.tileWidth + (Screen.tileWidth >> 1));
                    dy = (short) (arg3 * Screen.tileHeight + (Screen.tileHeight >> 1));
                    short sid = facingTable2[direction2];
                    // Opcode 2 moves the hero to a tile: within the current scene it is placed at
                    // once and the camera refreshed; another scene is loaded through startBattle
                    // with converges true, so after loading resetTick goes back to CS_SCRIPT.
                    if (arg1 == sceneId) {
                        getActor(0).setPosition(dx, dy);
                        getActor(0).setDirection(sid);
                        refreshCamera();
                        Screen.update(cameraX, cameraY, true);
                        break;
                    }
                    startBattle(arg1, dx, dy, sid, true);
                    return false;
                case 3:
                    arg1 = readEventArg(op, 0);
                    arg2 = readEventArg(op, 1);
                    arg3 = readEventArg(op, 2);
                    arg4 = readEventArg(op, 3);

                    actor = getActor(arg1);
                    // A Cursor whose attrs[7] is 0 is only marked triggered, unless it has flag
                    // 1024, and nothing else in this opcode applies.
                    if (actor instanceof Cursor && actor.attrs[7] == 0) {
                        if (!actor.hasFlag(1024)) {
                            ((Cursor) actor).triggered = true;
                        }
                        break;
                    }
                    // Positive tile coordinates place and show the actor at that tile's centre
                    // with flags 16 and 8, and make that point its home.
                    if (arg2 > 0 && arg3 > 0) {
                        int ax = arg2 * Screen.tileWidth + (Screen.tileWidth >> 1);
                        int ay = arg3 * Screen.tileHeight + (Screen.tileHeight >> 1);
                        if (actor != null) {
                            actor.setFlag(16);

                            actor.setFlag(8);

                            actor.setPosition((short) ax, (short) ay);
                            final short[] sidTable = { 6, 2, 4, 0 };
                            actor.setDirection(sidTable[arg4]);

                            actor.homeX = (short) ax;
                            actor.homeY = (short) ay;

                        }
                    } else if (arg2 < 0 && arg3 < 0) {
                        // Negative coordinates send the camera chasing to tile (-arg2, -arg3) and
                        // pause the event until tickChase arrives and returns to CS_SCRIPT.
                        targetX = -arg2 * Screen.tileWidth + (Screen.tileWidth >> 1);
                        targetY = -arg3 * Screen.tileHeight + (Screen.tileHeight >> 1);
                        changeState(CS_MOVIE2BATTLE);
                        return false;
                    } else if (arg2 == 0 && arg3 == -1) {
                        if (actor != null) {

                            // Coordinates (0, -1) chase to the actor's current position instead.
                            targetX = actor.attrs[8];
                            targetY = actor.attrs[9];
                            changeState(CS_MOVIE2BATTLE);
                            return false;
                        }
                    } else if (arg2 == 0 && arg3 == 0) {
                        // Coordinates (0, 0) stop the camera following anything; (-1, 0) make it
                        // follow this actor.
                        setCameraFocus(null);
                    } else if (arg2 == -1 && arg3 == 0) {
                        setCameraFocus(actor);
                    }
                    break;
                case 4:
                    // Opcode 4 clears flags 16 and 8, undoing opcode 3's placement.
                    int leaveSlot = readEventArg(op, 0);
                    if ((actor = getActor(leaveSlot)) != null) {
                        actor.clearFlag(16);
                        actor.clearFlag(8);
                    }
                    break;
                case 5:
                    // Opcode 5 passes a step value to the actor.
                    int stepSlot = readEventArg(op, 0);
                    int step = readEventArg(op, 1);
                    actor = getActor(stepSlot);
                    if (actor != null) {
                        actor.setStep((short) step);
                    }
                    break;
                case 6:
                    // Opcode 6 adds offset to stats[group] of the hero when id is 0, otherwise of
                    // the event's actor.
                    int group = readEventArg(op, 0);
                    int offset = readEventArg(op, 1);
                    int id = readEventArg(op, 2);
                    switch (id) {
                        case 0:
                            hero.stats[group] += offset;
                            break;

                        default:
                            eventHero.stats[group] += offset;
                            break;
                    }
                    break;
                case 10:
                    // Opcode 10 opens a dialogue and pauses; tickDialogue returns to CS_SCRIPT
                    // when the text is done.
                    dialogueMode = (short) readEventArg(op, 0);
                    dialogueIndex = (short) readEventArg(op, 1);
                    changeState(CS_DIALOGUE);
                    return false;
                case 14:
                    // Opcode 14 sets the state tickScene restores and ends the event at once,
                    // leaving any later opcodes unrun.
                    savedState = (byte) readEventArg(op, 0);
                    return true;
                case 16:
                    // Opcode 16 covers several effects: kind 1 waits, 2 and 3 set the shake, 4 and
                    // 5 the letterbox, 6 and 7 the fades, and other kinds write itemVars[kind], so
                    // kind must be below 40.
                    int kind = readEventArg(op, 0);
                    int param = readEventArg(op, 1);
                    switch (kind) {
                        case 0:
                            break;
                        case 1:
                            // A wait of param milliseconds becomes whole frames: 500 ms gives 7.
                            waitTicks = param / 70;
                            return false;
                        case 2:
                            setShake(param, 0);
                            break;
                        case 3:
                            setShake(0, param);
                            break;
                        case 4:
                            addRenderFlag(2);
                            break;
                        case 5:
                            addRenderFlag(4);
                            break;
                        case 6:
                            setFade(8, param);
                            break;
                        case 7:
                            setFade(16, param);
                            break;
                        case 8:
                        case 9:
                            itemVars[kind] = (short) param;
                            break;
                        default:
                            // Kinds above 30 add param to the variable, while kinds 10 to 30
                            // replace it.
                            if (kind > 30) {
                                itemVars[kind] += param;
                                break;
                            }
                            itemVars[kind] = (short) param;
                            break;
                    }
                    break;
            }
        }
        // Running past the last opcode ends the event.
        return true;
    }
    /**
     * Ids below heroes.length, only 0, return the hero, so actor slot 0 is never returned; higher
     * ids index actors directly, and negative ids give null.
     */
    public static final Sprite getActor(int actorID) {
        if (guardKey9 != Guard.values[9]) {
            return null;
        }
        if (actorID < 0) {
            return null;
        }
        Sprite rv = null;
        if (actorID >= 0 && actorID < heroes.length) {
            rv = heroes[actorID];
        } else {
            rv = actors[actorID];
        }
        return rv;
    }
    /**
     * Reads one event argument of the width argSizeTable gives for this opcode and argument
     * position, advancing eventReadPos past it.
     */
    private static int readEventArg(int op, int arg) {
        if (guardKey13 != Guard.values[13]) {
            return 0;
        }
        byte segs = argSizeTable[op][arg];
        int rv = Geometry.readValue(eventBytes, eventReadPos, segs);
        eventReadPos += segs;
        return rv;
    }
    // Byte widths of the arguments of each script condition opcode
    final static private byte[][] argCountTable = {
            { 0 },
            { 0 },
            { 0 },
            { 0 },
            { 2, 1, 2 },
            { 2, 1, 2 },
            { 2, 1, 2 },
            { 2, 1, 2 },
            { 2 }
    };
    // Byte widths of the arguments of each event opcode
    final static private byte[][] argSizeTable = {
            { 1, 1, 1 },
            { 2, 2, 2, 1 },
            { 1, 2, 2, 1 },
            { 2, 2, 2, 1 },
            { 2 },
            { 2, 1 },
            { 2, 2, 1 },
            { 1, 2, 2 },
            { 1, 2, 2 },
            { 1, 2, 2 },
            { 1, 2 },
            { 2, 2, 1, 2 },
            { 2, 2, 1 },
            { 2, 1 },
            { 1 },
            { 2, 2 },
            { 2, 2 },
            { 1 },
            { 1 },
            { 1 },
    };
    /**
     * Reads config.bin: a byte scene count, count+1 int scene offsets, a byte frame-set count that
     * sizes Sprite.frameSets, two long masks per scene, and three bytes per item. The counts are
     * signed bytes, so each must stay below 128.
     */
    private static void loadConfig() {
        if (guardKey10 != Guard.values[10]) {
            return;
        }
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(
                    "".getClass().getResourceAsStream("/bin/config.bin"));
            sceneCount = dis.readByte();
            sceneOffsets = new int[sceneCount + 1];
            for (int i = 0; i < sceneOffsets.length; ++i) {
                sceneOffsets[i] = dis.readInt();
            }
            animationCount = dis.readByte();
            Sprite.frameSets = new FrameSet[animationCount];
            // Two mask words per scene, as unloadMaskedActors and loadAnimationsMask index them.
            flagWords = new long[sceneCount << 1];
            for (int i = 0; i < flagWords.length; ++i) {
                flagWords[i] = dis.readLong();
            }
            itemCount = dis.readByte();
            itemKinds = new byte[itemCount];
            itemGroups = new byte[itemCount];
            itemFlags = new byte[itemCount];
            for (int i = 0; i < itemCount; ++i) {
                itemKinds[i] = dis.readByte();
                itemGroups[i] = dis.readByte();
                itemFlags[i] = dis.readByte();
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Loads a scene one stage per frame: frame 1 just advances, then frames free unneeded frame
     * sets, load the map, and load new frame sets. Progress then climbs one percent a frame from 4
     * to 99, and the last stage reads scripts and the scene itself, so a load takes 100 frames,
     * about 7 seconds at 70 ms.
     */
    private static int updateLoading() {
        if (guardKey11 != Guard.values[11]) {
            return 0;
        }
        if (loadingProgress < 1) {

            ++loadingProgress;

        } else if (loadingProgress < 2) {
            unloadMaskedActors(sceneId, prevSceneId);
            loadingProgress = 2;
        } else if (loadingProgress < 3) {
            Screen.load(sceneId);
            loadingProgress = 3;
        } else if (loadingProgress < 4) {
            loadAnimationsMask(sceneId, prevSceneId);
            loadingProgress = 4;
        } else if (loadingProgress < 99) {

            ++loadingProgress;


        } else if (loadingProgress < 100) {
            loadScript(sceneId);
            loadScene(sceneId);

            loadingProgress = 100;

        }
        return loadingProgress;

    }

    /**
     * Reads the scene at sceneOffsets[sceneId] in scenes.bin: a skipped short and int, the frame
     * delay, the record count, count+1 offsets, the records as shorts, then the cutscene data. It
     * then builds the actor table with 50 spare runtime slots and creates, inits and lists the
     * actors.
     */
    static private void loadScene(int sceneId) {
        if (guardKey10 != Guard.values[10]) {
            return;
        }
        short[][] spriteData = null;
        int[] offsets;
        DataInputStream dis = null;
        try {
            dis = new DataInputStream("".getClass().getResourceAsStream(
                    "/bin/scenes.bin"));
            dis.skipBytes(sceneOffsets[sceneId]);
            dis.readShort();
            dis.readInt();
            baseFrameDelay = dis.readShort();
            sceneSize = dis.readShort();
            offsets = new int[sceneSize + 1];
            for (int i = 0; i < offsets.length; ++i) {
                offsets[i] = dis.readInt();

            }
            spriteData = new short[sceneSize][];
            for (int i = 0; i < spriteData.length; ++i) {
                // Each record's byte length halved gives its number of shorts, so a 40-byte record
                // holds 20.
                spriteData[i] = new short[(offsets[i + 1] - offsets[i]) >> 1];
                for (int j = 0; j < spriteData[i].length; ++j) {
                    spriteData[i][j] = dis.readShort();
                }
            }
            readWorldData(dis);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // sceneLimit keeps the file's record count before the 50 runtime slots are added.
        sceneLimit = sceneSize;

        // 50 extra slots for actors spawned at runtime
        sceneSize += 50;
        actors = new Sprite[sceneSize];
        for (byte i = 0; i < 1; ++i) {
            // Record 0 is the hero's; resetTick turns it into the hero later.
            heroStats[i] = spriteData[i];
        }
        upperActorCount = 0;
        lowerActorCount = 0;
        flatActorCount = 0;
        rearActorCount = 0;
        hiddenActorCount = 0;
        eventActor = null;
        // Records with bit 2 of field 2 set become actors in the slot equal to their record index,
        // starting from 1.
        for (short i = 1; i < sceneSize - 50; ++i) {
            if ((spriteData[i][2] & 2) == 2) {
                // Records with bit 128 or 256 in field 2 have bits 32 and 64 cleared there before
                // init.
                if ((spriteData[i][2] & 0x80) == 128
                        || (spriteData[i][2] & 0x100) == 256) {
                    spriteData[i][2] &= ~0x20;
                    spriteData[i][2] &= ~0x40;
                }

                actors[i] = createActor(spriteData[i][0], i);

                // Only the first Hud becomes eventActor; createActor already returns null for
                // later type-68 records, and the null check then skips them.
                if (actors[i] instanceof Hud) {
                    if (eventActor == null) {
                        eventActor = actors[i];
                    } else {
                        continue;
                    }
                }

                if (actors[i] == null) {
                    continue;
                }
                actors[i].init(spriteData[i]);
                recordActor(actors[i]);
            }
        }
    }
    /**
     * Adds the actor's slot id to the group lists by flag; actors in state 1 are left out of all
     * of them.
     */
    static public final void recordActor(Sprite actor) {
        if (guardKey10 != Guard.values[10]) {
            return;
        }
        if (Sprite.hasState(actor, 1)) {
            return;
        }
        if (actor.hasFlag(32) || actor.hasFlag(64)) {
            if (upperActorCount < upperActorIds.length) {
                upperActorIds[upperActorCount++] = (byte) actor.attrs[1];
            }
            if (actor.hasFlag(64)) {
                if (lowerActorCount < lowerActorIds.length) {
                    lowerActorIds[lowerActorCount++] = (byte) actor.attrs[1];
                }
            }
        } else if (actor.hasFlag(128) || actor.hasFlag(256)) {
            if (flatActorCount < flatActorIds.length) {
                flatActorIds[flatActorCount++] = (byte) actor.attrs[1];
            }
            if (actor.hasFlag(256)) {
                if (rearActorCount < rearActorIds.length) {
                    rearActorIds[rearActorCount++] = (byte) actor.attrs[1];
                }
            }
        } else {
            if (hiddenActorCount < hiddenActorIds.length) {
                hiddenActorIds[hiddenActorCount++] = (byte) actor.attrs[1];
            }
        }
        return;
    }
    // Frees the frame sets used by the previous scene but not by the next one
    private static void unloadMaskedActors(int nowScene, int prevSceneId) {
        if (guardKey12 != Guard.values[12]) {
            return;
        }
        Effects.clear();
        Screen.release();
        // The mask of sets to free is prev XOR next AND prev, keeping only sets the previous scene
        // used and the next one does not. If set 3 was used before and not now, bit 60 survives
        // and it is freed; a set used by both cancels in the XOR and stays loaded. With no
        // previous scene nothing is freed by mask.
        long xor1 = (prevSceneId == -1 ? 0 : flagWords[prevSceneId << 1])
                ^ flagWords[nowScene << 1];
        long xor2 = (prevSceneId == -1 ? 0 : flagWords[(prevSceneId << 1) + 1])
                ^ flagWords[(nowScene << 1) + 1];
        long rset1 = xor1 & (prevSceneId == -1 ? 0 : flagWords[prevSceneId << 1]);
        long rset2 = xor2 & (prevSceneId == -1 ? 0 : flagWords[(prevSceneId << 1) + 1]);
        // The frame set of the selected hero type is always added to this free mask, and
        // loadAnimationsMask always adds it to the load mask, so it is reloaded on every scene
        // change.
        short weapon = itemKinds[Fighter.frameTables[selectedType][30]];
        if (weapon < 64) {
            rset1 |= 1L << 63 - weapon;
        } else {
            rset2 |= 1L << 63 - (weapon < 64 ? weapon : weapon - 64);
        }

        // Set i below 64 reads bit 63-i of the first mask, otherwise bit 63-(i-64) of the second,
        // so set 0 is the top bit.
        for (int i = 0; i < animationCount; ++i) {
            boolean isUnloaded = true;
            long dwHigh;
            if (i < 64) {
                dwHigh = rset1;
            } else {
                dwHigh = rset2;
            }
            if ((dwHigh & 1L << 63 - (i < 64 ? i : i - 64)) == 0) {
                isUnloaded = false;
            }

            if (isUnloaded == false) {
                continue;
            }

            if (Sprite.frameSets[i] == null) {
                continue;
            }
            Sprite.frameSets[i].release();
            Sprite.frameSets[i] = null;
        }

        // Scripts and texts are nulled, so readScriptBlock and readStrings read the shared block 0
        // again during this load.
        sharedScripts = sharedScriptEvents = levelScripts = levelScriptEvents = null;
        sharedTexts = levelTexts = null;

        // pendingIndex is reset so actor updates in the new scene start from index 0.
        pendingIndex = -1;
        clearGraphics();
        BattleUi.releaseImages();

        System.gc();
    }
    // Loads the frame sets the next scene needs that were not already loaded
    private static void loadAnimationsMask(int nowId, int prevSceneId) {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        // The load mask is prev XOR next AND next: sets the new scene needs that the previous one
        // did not use, so sets already held are not read again.
        long xor1 = (prevSceneId == -1 ? 0 : flagWords[prevSceneId << 1])
                ^ flagWords[nowId << 1];
        long xor2 = (prevSceneId == -1 ? 0 : flagWords[(prevSceneId << 1) + 1])
                ^ flagWords[(nowId << 1) + 1];
        long rset1 = xor1 & flagWords[nowId << 1];
        long rset2 = xor2
                & flagWords[(nowId << 1) + 1];
        short weapon = itemKinds[Fighter.frameTables[selectedType][30]];
        if (weapon < 64) {
            rset1 |= 1L << 63 - weapon;
        } else {
            rset2 |= 1L << 63 - (weapon < 64 ? weapon : weapon - 64);
        }

        if (rset1 == 0 && rset2 == 0) {
            return;
        }
        int[] offsets;
        DataInputStream dis = null;
        try {
            dis = new DataInputStream("".getClass().getResourceAsStream(
                    "/bin/animation.bin"));
            // animation.bin starts with a short count and count+1 int offsets; each set is then
            // read by FrameSet.load or skipped by its length, so FrameSet.load must consume
            // exactly its block for later sets to line up.
            short hex = dis.readShort();
            offsets = new int[hex + 1];
            for (int i = 0; i < offsets.length; ++i) {
                offsets[i] = dis.readInt();
            }
            for (int i = 0; i < animationCount; ++i) {
                long dwHigh;
                if (i < 64) {
                    dwHigh = rset1;
                } else {
                    dwHigh = rset2;
                }

                if ((dwHigh & 1L << 63 - (i < 64 ? i : i - 64)) != 0) {
                    Sprite.frameSets[i] = FrameSet.load(dis);
                } else {
                    dis.skipBytes((offsets[i + 1] - offsets[i]));
                }
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * script.bin has a trigger-script section followed by a text section, each with its own offset
     * table and one block per tier; both are read for the scene.
     */
    static public final void loadScript(int sceneId) {
        if (guardKey8 != Guard.values[8]) {
            return;
        }
        DataInputStream dis = null;
        try {
            dis = new DataInputStream("".getClass().getResourceAsStream(
                    "/bin/script.bin"));
            // Block 0 holds the shared tier, so scene n uses block n+1.
            sceneId += 1;
            readScriptBlock(dis, sceneId);
            readStrings(dis, sceneId);
            dis.close();
        } catch (Exception e) {

            e.printStackTrace();

        }
    }
    /**
     * Reads the text section: a short block count, count+1 offsets, then blocks of a short string
     * count and that many UTF strings.
     */
    static private void readStrings(DataInputStream dis, int sceneId)
            throws Exception {
        if (guardKey11 != Guard.values[11]) {
            return;
        }

        // Shared texts (block 0) are read only once
        boolean sharedLoaded = sharedTexts != null;
        int[] offsets;
        // Offsets are counted from the end of this table, so skipping offsets[sceneId] from here
        // reaches the block.
        offsets = new int[dis.readShort() + 1];
        for (int i = 0; i < offsets.length; ++i) {
            offsets[i] = dis.readInt();
        }
        if (sharedLoaded) {
            dis.skipBytes(offsets[sceneId]);
            levelTexts = new String[dis.readShort()];
            for (int i = 0; i < levelTexts.length; ++i) {
                String str = dis.readUTF();
                levelTexts[i] = str;
            }
        } else {
            sharedTexts = new String[dis.readShort()];
            for (int i = 0; i < sharedTexts.length; ++i) {
                String str = dis.readUTF();
                sharedTexts[i] = str;
            }
            // Block 0 has just been read, so the stream is at offsets[1]; skipping
            // offsets[sceneId] - offsets[1] reaches the scene's block, which for scene 2 means
            // skipping offsets[3] - offsets[1].
            dis.skipBytes((offsets[sceneId] - offsets[1]));
            levelTexts = new String[dis.readShort()];
            for (int i = 0; i < levelTexts.length; ++i) {
                String str = dis.readUTF();
                levelTexts[i] = str;
            }
        }
        // Skips what remains of the section so the stream ends just past it.
        dis.skipBytes((offsets[offsets.length - 1] - offsets[sceneId + 1]));
    }
    /**
     * Reads the trigger-script section laid out like the text section, filling the shared tier
     * from block 0 if it is empty and the level tier from the scene's block. The final skip leaves
     * the stream at the start of the text section, where readStrings expects it.
     */
    static private void readScriptBlock(DataInputStream dis, int sceneId)
            throws Exception {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        boolean sharedLoaded = sharedScripts != null;
        int[] offsets;
        offsets = new int[dis.readShort() + 1];
        for (int i = 0; i < offsets.length; ++i) {
            offsets[i] = dis.readInt();
        }
        if (sharedLoaded) {
            dis.skipBytes(offsets[sceneId]);
            readScripts(dis, sceneId, false);
        } else {
            readScripts(dis, 0, true);
            dis.skipBytes((offsets[sceneId] - offsets[1]));
            readScripts(dis, sceneId, false);
        }
        dis.skipBytes((offsets[offsets.length - 1] - offsets[sceneId + 1]));
    }
    /**
     * Scratch slots through which readScriptSet hands one set to readScripts, which stores it and
     * nulls them again.
     */
    public static byte[][] scripts;
    public static byte[][] scriptEvents;
    /**
     * Trigger scripts and texts come in two tiers: block 0 of script.bin fills the shared tier and
     * the scene's block the level tier; sharedScriptCount is the split point that attrs[5] is
     * compared with.
     */
    static private short sharedScriptCount;
    static private byte[][][] sharedScripts;
    static private byte[][][] sharedScriptEvents;
    static private byte[][][] levelScripts;
    static private byte[][][] levelScriptEvents;
    static private String[] sharedTexts;
    static private String[] levelTexts;
    /**
     * cameraX/Y is the top-left of the view; cameraRect is the 240x320 view, cameraLimit a wider
     * area where actors stay active, and cameraBounds the view grown by two tiles on each side for
     * drawing. centerCamera sets all of them.
     */
    public static int cameraX;
    public static int cameraY;
    public static short[] cameraRect = new short[4];
    public static short[] cameraLimit = new short[4];
    public static short[] cameraBounds = new short[4];
    public static Sprite cameraFocus;
    /**
     * Reads a short set count, then each set through readScriptSet; readBase chooses whether the
     * result becomes the shared tier, which also fixes sharedScriptCount, or the level tier.
     */
    static private void readScripts(DataInputStream dis, int sceneId,
            boolean readBase) throws Exception {
        if (guardKey11 != Guard.values[11]) {
            return;
        }
        byte[][][] scriptSets = new byte[dis.readShort()][][];
        byte[][][] eventSets = new byte[scriptSets.length][][];
        for (int i = 0; i < scriptSets.length; ++i) {
            readScriptSet(dis);
            scriptSets[i] = GameCanvas.scripts;
            eventSets[i] = GameCanvas.scriptEvents;
            GameCanvas.scripts = null;
            GameCanvas.scriptEvents = null;
        }
        if (readBase) {
            sharedScripts = scriptSets;
            sharedScriptEvents = eventSets;
            sharedScriptCount = (short) sharedScripts.length;
        } else {
            levelScripts = scriptSets;
            levelScriptEvents = eventSets;
        }
    }
    /**
     * Reads a short count, then that many trigger scripts followed by the same number of event
     * streams, so script i pairs with event stream i.
     */
    static private void readScriptSet(DataInputStream dis) throws Exception {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        scripts = new byte[dis.readShort()][];
        scriptEvents = new byte[scripts.length][];
        for (int i = 0; i < scripts.length; ++i) {
            scripts[i] = readBytesWithLength(dis);
        }
        for (int i = 0; i < scripts.length; ++i) {
            scriptEvents[i] = readBytes(dis);
        }
    }
    /**
     * Reads an int length and allocates, then fills, one byte more than it.
     */
    static private byte[] readBytes(DataInputStream dis) throws Exception {
        if (guardKey8 != Guard.values[8]) {
            return null;
        }
        byte[] bytes = new byte[dis.readInt() + 1];
        dis.readFully(bytes);
        return bytes;
    }
    /**
     * Reads an int length and allocates, then fills, two bytes more than it.
     */
    static private byte[] readBytesWithLength(DataInputStream dis)
            throws Exception {
        if (guardKey10 != Guard.values[10]) {
            return null;
        }
        byte[] buffer = new byte[dis.readInt() + 2];
        dis.readFully(buffer);
        return buffer;
    }

    /**
     * Without a focus the camera stays where it is.
     */
    private static void refreshCamera() {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        if (cameraFocus != null) {
            centerCamera(cameraFocus.attrs[8],
                    cameraFocus.attrs[9]);
        }
    }
    private static void setCameraFocus(Sprite focus) {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        cameraFocus = focus;
    }
    /**
     * Clamps the centre so the 240x320 view stays inside the map, then derives the camera origin
     * and the three rectangles. On a 480x640 map, centre (50, 600) becomes (120, 480), giving
     * cameraX 0 and cameraY 320.
     */
    private static void centerCamera(int centerX, int centerY) {
        if (guardKey11 != Guard.values[11]) {
            return;
        }
        if (centerY < 160) {
            centerY = 160;
        } else if (centerY > Screen.mapHeight - 160) {
            centerY = Screen.mapHeight - 160;
        }
        if (centerX < 120) {
            centerX = 120;
        } else if (centerX > Screen.mapWidth - 120) {
            centerX = Screen.mapWidth - 120;
        }

        // A map at most 120 pixels wide is centred horizontally, and one at most 120 high
        // vertically.
        if (Screen.mapWidth <= 120) {
            centerX = Screen.mapWidth >> 1;
        }
        if (Screen.mapHeight <= 120) {
            centerY = Screen.mapHeight >> 1;
        }

        cameraX = centerX - 120;
        cameraY = centerY - 160;

        cameraRect[0] = (short) (centerX - 120);
        cameraRect[1] = (short) (centerY - 160);
        cameraRect[2] = (short) (centerX + 120);
        cameraRect[3] = (short) (centerY + 160);
        int padding = 60;
        int panner = 80;

        // cameraLimit reaches 180 pixels left and right of the centre and 240 pixels above and
        // below it.
        cameraLimit[0] = (short) (centerX - 240 + padding);
        cameraLimit[1] = (short) (centerY - 320 + panner);
        cameraLimit[2] = (short) (centerX + 240 - padding);
        cameraLimit[3] = (short) (centerY + 320 - panner);

        cameraBounds[0] = (short) (cameraRect[0] - (Screen.tileWidth << 1));
        cameraBounds[1] = (short) (cameraRect[1] - (Screen.tileHeight << 1));
        cameraBounds[2] = (short) (cameraRect[2] + (Screen.tileWidth << 1));
        cameraBounds[3] = (short) (cameraRect[3] + (Screen.tileHeight << 1));
    }
    /**
     * Cutscene playback: activeScene is the running cutscene or -1, sceneStep its step counter (-1
     * before setup), and sceneTime grows by 3 per step; sceneIds[n] is the step count that ends
     * cutscene n.
     */
    static public int activeScene;
    static public int sceneStep;
    static public int sceneTime;
    static public int sceneTotal;
    static public short[] sceneIds;
    static public byte[] sceneFrameCounts;
    static public short[][] sceneFrames;
    static public byte[][][] sceneRecords;
    static public Sprite sceneTrigger;
    /**
     * Reads the scene's cutscenes: a byte count, then per cutscene a short for sceneIds, a byte
     * participant count, and per participant a short actor index and a byte count of 9-byte
     * records. It ends with no cutscene running.
     */
    static private void readWorldData(DataInputStream dis) throws IOException {
        if (guardKey11 != Guard.values[11]) {
            return;
        }
        sceneTotal = dis.readByte();
        sceneIds = new short[sceneTotal];
        sceneFrameCounts = new byte[sceneTotal];
        sceneFrames = new short[sceneTotal][];
        sceneRecords = new byte[sceneTotal][][];
        for (int i = 0; i < sceneTotal; ++i) {
            sceneIds[i] = dis.readShort();
            byte count = dis.readByte();
            sceneFrameCounts[i] = count;
            sceneFrames[i] = new short[count];
            sceneRecords[i] = new byte[count][];
            for (int j = 0; j < count; ++j) {
                sceneFrames[i][j] = dis.readShort();
                int segs = dis.readByte();
                segs *= 9;
                sceneRecords[i][j] = new byte[segs];
                dis.readFully(sceneRecords[i][j]);
                byte[] rec = sceneRecords[i][j];
                short now = -1, last = now;
                // Make consecutive record keys strictly distinct
                for (int k = 0; k < segs; k += 9) {
                    // Keys are big-endian shorts at the start of each record; a key equal to the
                    // previous stored key is raised by one, so 5, 5, 7 becomes 5, 6, 7.
                    now = bytesToShort(rec[k + 0], rec[k + 1]);
                    now = now == last ? ++now : now;
                    last = now;
                    rec[k + 0] = (byte) ((now >> 8) & 0xFF);
                    rec[k + 1] = (byte) (now & 0xFF);
                }
            }
        }
        activeScene = -1;
        sceneStep = -1;
        sceneTrigger = null;
    }
    /**
     * Returns the cutscene that lists the given actor index as a participant, or -1 when none
     * does.
     */
    final static public int findSceneIndex(int sceneId) {
        if (guardKey9 != Guard.values[9]) {
            return 0;
        }
        for (int i = 0; i < sceneTotal; ++i) {
            for (int j = 0; j < sceneFrameCounts[i]; ++j) {
                if (sceneFrames[i][j] == sceneId) {
                    return i;
                }
            }
        }
        return -1;
    }
    /**
     * Sets up a cutscene on its first step: applies the scene's frame delay, detaches every actor
     * and hero from any cutscene, then makes each participant active, gives it its slot number,
     * restarts it at frame 0 and plays that frame.
     */
    static private void resetActorFlags() {
        if (guardKey10 != Guard.values[10]) {
            return;
        }
        frameDelay = baseFrameDelay;
        Sprite a;
        for (short i = 0; i < actors.length; ++i) {
            if ((a = actors[i]) != null) {
                a.sceneSlot = -1;
            }
        }
        for (int i = 0; i < 1; ++i) {
            if (heroes[i] != null) {
                heroes[i].sceneSlot = -1;
            }
        }
        sceneStep = 0;
        sceneTime = 0;
        short heroIndex;
        for (int i = 0; i < sceneFrameCounts[activeScene]; ++i) {
            heroIndex = sceneFrames[activeScene][i];
            // Participant index 0 is the hero; other indices are actor slots.
            a = heroIndex < 1 ? heroes[heroIndex] : actors[heroIndex];
            if (a != null) {

                addVisible(a);
                a.sceneSlot = i;
                a.sceneFrame = 0;
                a.updateScene();

            }
        }
    }
    /**
     * Ends the cutscene: back to 70 ms frames, no cutscene running, and the triggering actor
     * marked done with flag 1024 and hidden by clearing flags 8 and 16; a hero that took part
     * returns to action 0.
     */
    private static void endScene() {
        if (guardKey11 != Guard.values[11]) {
            return;
        }
        frameDelay = 70L;
        activeScene = -1;
        sceneStep = -1;
        sceneTrigger.setFlag(1024);
        sceneTrigger.clearFlag(8);
        sceneTrigger.clearFlag(16);
        sceneTrigger = null;
        if (hero.sceneSlot >= 0) {
            hero.setAction((short) 0);
        }
    }
    /**
     * The first call after a cutscene starts only sets it up; each later call advances it one
     * step, ends it once the step count reaches sceneIds, and otherwise moves the camera as the
     * trigger's attrs[16] chooses, following the focus for 0 or centring on the trigger for 1.
     */
    private static void stepScene() {
        if (guardKey11 != Guard.values[11]) {
            return;
        }
        if (sceneStep < 0) {
            resetActorFlags();
            return;
        }
        sceneTime += 3;
        ++sceneStep;
        if (sceneStep >= sceneIds[activeScene]) {
            endScene();
            refreshCamera();
            return;
        }
        switch (sceneTrigger.attrs[16]) {
            case 0:
                refreshCamera();
                break;
            case 1:
                centerCamera(sceneTrigger.attrs[8],
                        sceneTrigger.attrs[9]);
                break;
        }
    }
    /**
     * value1 is the high byte; masking value2 stops its sign from filling the high byte, so (0x01,
     * (byte) 0xFF) gives 511.
     */
    final static public short bytesToShort(byte value1, byte value2) {
        if (guardKey8 != Guard.values[8]) {
            return 0;
        }
        return (short) ((value1 << 8) | (value2 & 0xFF));
    }
    /**
     * Rebuilds the active and draw lists from the actor table, last slot first and never slot 0.
     * Actors with flag 4 are always active, others only inside cameraLimit.
     */
    private static void tickVisibleActors() {
        if (guardKey10 != Guard.values[10]) {
            return;
        }
        actorCount = 0;
        visibleCount = 0;
        Sprite actor;
        for (int i = actors.length - 1; i >= 1; --i) {
            if ((actor = actors[i]) != null) {
                // Finished runtime-spawned actors are dropped
                if (actor.hasFlag(1024) && !actor.hasFlag(16)
                        && i >= actors.length - 50) {
                    actors[i] = null;
                } else if (actor.hasFlag(4)
                        || Geometry.contains(actor.attrs[8],
                        actor.attrs[9],
                        cameraLimit[0], cameraLimit[1], cameraLimit[2],
                        cameraLimit[3])) {
                    addVisible(actor);
                }
            }
        }
    }
    /**
     * Slot ids are stored as bytes, so they must stay within 0..127 to index actors; both lists
     * stop growing at 100 entries.
     */
    final static private void addVisible(Sprite actor) {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        if (actorCount < visibleActorIds.length) {
            visibleActorIds[actorCount++] = (byte) actor.attrs[1];
        }
        if (Geometry.contains(actor.attrs[8],
                actor.attrs[9], cameraBounds[0],
                cameraBounds[1], cameraBounds[2], cameraBounds[3])) {
            addDrawable(actor);
        }
    }
    final static private void addDrawable(Sprite actor) {
        if (guardKey9 != Guard.values[9]) {
            return;
        }
        if (visibleCount < drawQueue.length) {
            drawQueue[visibleCount++] = (byte) actor.attrs[1];
            return;
        }
    }
    // Index to resume actor updates at after a script interrupted the loop
    private static int pendingIndex = -1;
    /**
     * Updates effects, the active actors, the hero and the Hud. During a running cutscene its
     * participants play their scene frames instead of normal updates. If an actor's update starts
     * an event, the loop stops and records the index; the next call resumes at that same actor.
     */
    private static void tickActorsAndRefresh() {
        if (guardKey13 != Guard.values[13]) {
            return;
        }
        Effects.update();
        Sprite a;
        boolean moving = sceneStep >= 0 && activeScene >= 0;
        for (int i = pendingIndex >= 0 ? pendingIndex : 0; i < actorCount; ++i) {
            if ((a = actors[visibleActorIds[i]]) != null) {
                if (a.hasFlag(8)) {
                    if (!(a instanceof Hud)) {
                        a.preUpdate();
                        if (moving && a.sceneSlot >= 0) {
                            a.updateScene();
                        } else {
                            a.update();
                        }
                        // An update that switched to CS_SCRIPT started an event, so the remaining
                        // actors wait until the event has finished.
                        if (CS_SCRIPT == state) {
                            pendingIndex = i;
                            return;
                        }
                    }
                }
            }
        }
        pendingIndex = -1;
        // The hero slot is used without a null check, so a hero must exist whenever this runs.
        for (int i1 = 0; i1 < 1; ++i1) {
            if (heroes[i1].hasFlag(8)) {
                heroes[i1].preUpdate();
                if (moving) {
                    if (heroes[i1].sceneSlot >= 0) {
                        heroes[i1].updateScene();
                    }
                } else {
                    heroes[i1].update();
                }
            }
        }
        // The Hud result is turned into script variables 8 and 9 for conditions to test, then
        // reset so it is seen once.
        if (eventActor != null) {
            eventActor.update();
            if (Hud.result == 1) {
                itemVars[8] = 1;
                Hud.result = 0;
                return;
            }
            if (Hud.result == -1) {
                itemVars[9] = 1;
                Hud.result = 0;
            }
        }
    }

    /**
     * Groups actors that stand on the same map cell into small per-cell lists for drawing. A
     * layer-2 cell holds a marker naming the first actor registered there, and later actors on
     * that cell join its group of up to 5 nodes in Screen.layerNodes. Each group is then sorted by
     * itemGroups.
     */
    final static private void updateSprites() {
        if (guardKey11 != Guard.values[11]) {
            return;
        }
        int j;
        short k;
        byte cell;
        Sprite t, u;

        // Clears group sizes 0 to 100; index 100 is the hero's group.
        for (int i = 100; i >= 0; --i) {
            Screen.layerCounts[i] = 0;
        }
        // Cells marked last frame are restored to 0 first, so markers last a single frame.
        for (int i = Screen.markedCount - 1; i >= 0; --i) {
            Screen.restoreCell((byte) 2, Screen.markedCells[i],
                    (byte) 0);
        }
        Screen.markedCount = 0;
        // Register visible actors in the map cells they stand on
        for (byte i1 = 0; i1 < actorCount; ++i1) {
            if ((t = actors[visibleActorIds[i1]]) != null
                    && t.hasFlag(16) && !Sprite.hasState(t, 1)) {
                short cx = t.attrs[8];
                short cy = t.attrs[9];
                if (cx >= 0 && cy >= 0 && cx < Screen.mapWidth
                        && cy < Screen.mapHeight
                        && (cell = Screen.getCell((byte) 2, cx, cy)) <= 0) {
                    // A marker from -1 to -101 names the group already on this cell, and the actor
                    // joins it. Otherwise the cell gets this actor's marker -(i1+1): list index 3
                    // on an empty cell writes -4, and a later actor on that cell reads -4 and
                    // joins group 3.
                    if (-102 < cell && cell <= -1) {
                        j = -cell - 1;
                    } else {
                        Screen.markedCells[Screen.markedCount++] = Screen
                                .setCell((byte) 2,
                                cx, cy, (byte) (-i1 - 1));
                        j = i1;
                    }
                    // A group holds at most 5 nodes; further actors on that cell are not listed.
                    if (Screen.layerCounts[j] < 5) {
                        Screen.layerNodes[j * 5
                                + Screen.layerCounts[j]] = i1;
                        Screen.layerCounts[j]++;
                    }
                }
            }
        }
        if (heroes != null) {
            for (int i1 = 0; i1 < 1; ++i1) {
                if (heroes[i1] != null && heroes[i1].hasFlag(16)) {
                    // The hero's node id is 100 plus its index, which keeps it apart from list
                    // indexes below 100; its marker is -101.
                    byte tid = (byte) (100 + i1);
                    short cx = heroes[i1].attrs[8];
                    short cy = heroes[i1].attrs[9];
                    cell = Screen.getCell((byte) 2, cx, cy);
                    if (-102 < cell && cell <= -1) {
                        j = -cell - 1;
                    } else {
                        Screen.markedCells[Screen.markedCount++] = Screen
                                .setCell((byte) 2, cx, cy,
                                (byte) (-tid - 1));
                        j = tid;
                    }

                    if (Screen.layerCounts[j] < 5) {
                        Screen.layerNodes[(j * 5) + Screen.layerCounts[j]] = tid;
                        Screen.layerCounts[j]++;
                    }
                }
            }
        }
        // Order the nodes of each cell by draw group
        for (j = Screen.layerCounts.length - 1; j >= 0; --j) {
            // Insertion sort per group by itemGroups ascending; t is the left neighbour and u the
            // node being moved, and the strict comparison keeps equal groups in insertion order.
            int start = j * 5;
            int end = start + Screen.layerCounts[j];
            for (int i = start; i < end; ++i) {
                int iA = i;
                if (i > start) {
                    if ((k = Screen.layerNodes[iA - 1]) < 100) {
                        t = actors[visibleActorIds[k]];
                    } else {
                        t = heroes[k - 100];
                    }

                    if ((k = Screen.layerNodes[iA]) < 100) {
                        u = actors[visibleActorIds[k]];
                    } else {
                        u = heroes[k - 100];
                    }

                    for (; iA > start
                            && itemGroups[t.attrs[0]] > itemGroups[u.attrs[0]]; iA--) {
                        Geometry.swap(Screen.layerNodes, iA, iA - 1);
                        if (iA - 2 >= start) { // the node now left of the moving one
                            k = Screen.layerNodes[iA - 2];
                            t = k < 100 ? actors[visibleActorIds[k]] : heroes[k - 100];
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first empty slot among the last 50 and records it in sceneLimit, or -1 when all
     * are taken.
     */
    public static final int findFreeActorSlot() {
        if (guardKey11 != Guard.values[11]) {
            return 0;
        }
        for (short i = (short) (actors.length - 50); i < actors.length; i++) {
            if (actors[i] == null) {
                sceneLimit = i;
                return sceneLimit;
            }
        }
        return -1;
    }

    /**
     * Creates an actor of the same type in a free runtime slot, inits it from a copy of the source
     * attributes with attrs[1] set to the new slot, then copies the source stats over the new
     * actor's stats after init, so the copied values are the ones kept. Returns null when no slot
     * is free; the result is also null if createActor returns no actor.
     */
    public static final Sprite cloneActor(Sprite source) {
        if (guardKey10 != Guard.values[10]) {
            return null;
        }
        int slot;
        if ((slot = findFreeActorSlot()) == -1) {
            return null;
        }
        actors[slot] = createActor(source.attrs[0], slot);
        if (actors[slot] != null) {
            short[] attrs = new short[source.attrs.length];
            System.arraycopy(source.attrs, 0, attrs, 0, attrs.length);
            actors[slot].init(attrs);
            actors[slot].attrs[1] = (short) slot;
            System.arraycopy(source.stats, 0, actors[slot].stats, 0, source.stats.length);
        }
        return actors[slot];
    }

    /**
     * Maps a scene type code to its actor class; 68 returns a Hud only while none is registered as
     * eventActor, and codes not listed become GenericSprite.
     */
    public static final Sprite createActor(int type, int slot) {
        if (guardKey11 != Guard.values[11]) {
            return null;
        }
        switch (type) {
            case 0: case 1: case 2: case 3: case 4: case 5: case 6:
            case 7: case 8: case 9: case 10: case 11: case 12: case 13:
            case 14: case 15: case 16: case 17: case 18:
                return new EnemyUnit();
            case 19: case 31: case 32: case 33: case 34: case 35: case 36:
            case 37: case 38: case 39: case 40: case 41: case 42: case 43:
            case 44: case 45: case 46: case 47: case 48: case 49: case 50:
            case 51: case 52: case 53: case 54: case 55: case 56: case 57:
            case 58: case 65: case 66: case 67: case 69: case 70:
                return new Npc();
            case 20: case 21: case 22: case 23: case 24:
                return new Monster();
            case 25:
                return new Door();
            case 26: case 27: case 28:
                return new SceneObject();
            case 29:
                return new SpecialObject();
            case 68:
                // Only one HUD actor per scene
                if (eventActor == null) {
                    return new Hud();
                }
                return null;
            case 71:
                return new GenericSprite();
            case 72:
                return new Cursor();
            default:
                return new GenericSprite();
        }
    }

    /**
     * Draws the width x height region at (srcX, srcY) of image to (x, y) with one of eight
     * transforms. The whole image is drawn offset so the region lands on the clip: with no
     * transform, srcX 32 at x 10 draws the image at -22. Quarter turns swap width and height in
     * the clip. The offsets place the image's top-left corner, so they line up with anchor TOP |
     * LEFT. Unknown transforms draw nothing, and the clip is reset to the whole screen afterwards.
     */
    public static final void drawImageRegion(Graphics g, Image image, int srcX, int srcY, int width,
            int height, int x, int y, int anchor, int transform) {
        if (guardKey8 != Guard.values[8]) {
            return;
        }
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        switch (transform) {
            case 0:
                g.setClip(x, y, width, height);
                g.drawImage(image, x - srcX, y - srcY, anchor);
                break;
            case 1:
                g.setClip(x, y, height, width);
                directGraphics.drawImage(image, x - srcY, y - (image.getWidth() - srcX - width), anchor, DirectGraphics.ROTATE_90);
                break;
            case 2:
                g.setClip(x, y, width, height);
                directGraphics.drawImage(image, x - (image.getWidth() - srcX - width),
                        y - (image.getHeight() - srcY - height), anchor, DirectGraphics.ROTATE_180);
                break;
            case 3:
                g.setClip(x, y, height, width);
                directGraphics.drawImage(image, x - (image.getHeight() - srcY - height), y - srcX, anchor, DirectGraphics.ROTATE_270);
                break;
            case 4:
                g.setClip(x, y, width, height);
                directGraphics.drawImage(image, x - (image.getWidth() - srcX - width), y - srcY, anchor, DirectGraphics.FLIP_HORIZONTAL);
                break;
            case 5:
                g.setClip(x, y, width, height);
                directGraphics.drawImage(image, x - srcX, y - (image.getHeight() - srcY - height), anchor, DirectGraphics.FLIP_VERTICAL);
                break;
            case 6:
                g.setClip(x, y, height, width);
                directGraphics.drawImage(image, x - (image.getHeight() - srcY - height),
                        y - (image.getWidth() - srcX - width), anchor, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
                break;
            case 7:
                g.setClip(x, y, height, width);
                directGraphics.drawImage(image, x - srcY, y - srcX, anchor, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
                break;
            default:
                break;
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * One animation player slot; markerSlot and markerAction track the player started by
     * initMarker.
     */
    public static AnimPlayer[] animPlayers = new AnimPlayer[1];
    public static int markerSlot = -1;
    public static int markerAction = -1;

    /**
     * Puts a new player in the first empty slot and returns its index, or -1 when every slot is
     * taken.
     */
    public static final int addAnimPlayer(short frameSetId, short action, int x, int y, int dx, int dy,
            boolean loop, byte mode, int duration) {
        if (guardKey11 != Guard.values[11]) {
            return 0;
        }
        for (int i = 0; i < animPlayers.length; i++) {
            if (animPlayers[i] == null) {
                animPlayers[i] = new AnimPlayer(frameSetId, action, x, y, dx, dy, loop, mode, duration);
                return i;
            }
        }
        return -1;
    }

    /**
     * Empties every player slot from the last down.
     */
    public static final void clearGraphics() {
        if (guardKey11 != Guard.values[11]) {
            return;
        }
        int length = animPlayers.length;
        while (--length >= 0) {
            removeGraphic(length);
        }
    }

    public static final void removeGraphic(int slot) {
        if (guardKey11 != Guard.values[11]) {
            return;
        }
        if (animPlayers[slot] != null) {
            animPlayers[slot] = null;
        }
    }

    /**
     * Draws every player at the given offset and layer; a player whose draw returns true is
     * removed right away.
     */
    public static final void drawGraphics(Graphics g, int x, int y, int layer) {
        if (guardKey11 != Guard.values[11]) {
            return;
        }
        for (int i = 0; i < animPlayers.length; i++) {
            if (animPlayers[i] != null && animPlayers[i].draw(g, x, y, layer)) {
                removeGraphic(i);
            }
        }
    }

    /**
     * Starts the marker with action 66 of frame set itemKinds[71]; setMarkerAction needs this to
     * have found a free slot.
     */
    public static final void initMarker() {
        if (guardKey11 != Guard.values[11]) {
            return;
        }
        markerSlot = addAnimPlayer(itemKinds[71], (short) 66, 0, 0, 0, 0, false, (byte) -1, 100);
        markerAction = 66;
    }

    /**
     * Resets the marker only when the action differs, so calling it every frame with the same
     * action does not restart the animation.
     */
    public static final void setMarkerAction(short action) {
        if (guardKey10 != Guard.values[10]) {
            return;
        }
        if (markerAction != action) {
            animPlayers[markerSlot].reset(itemKinds[71], action, 0, 0, false, -1);
            markerAction = action;
        }
    }

    /**
     * Replaces Fighter.frameTables from heroData.bin: a short row count, then each row as an
     * unsigned byte length followed by that many shorts. This also resets column 23, the unlock
     * flag that the game save restores. Errors are ignored, leaving the tables as far as they were
     * read.
     */
    public static final void loadHeroData() {
        if (guardKey11 != Guard.values[11]) {
            return;
        }
        try {
            InputStream resourceAsStream = "".getClass().getResourceAsStream("/bin/heroData.bin");
            DataInputStream dis = new DataInputStream(resourceAsStream);
            Fighter.frameTables = new short[dis.readShort()][];
            for (int i = 0; i < Fighter.frameTables.length; i++) {
                // dis.read() returns the length unsigned, 0 to 255.
                Fighter.frameTables[i] = new short[dis.read()];
                for (int j = 0; j < Fighter.frameTables[i].length; j++) {
                    Fighter.frameTables[i][j] = dis.readShort();
                }
            }
            resourceAsStream.close();
        } catch (Exception e) {
        }
    }

}
