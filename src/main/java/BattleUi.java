/*
 * Implements the game's menu screens and in-battle HUD for a 240x320 MIDP canvas, all held in
 * static state. Screens are numbered and kept on a small stack: pushScreen and popScreen change
 * it, tickScreen sends key input only to the top screen through runKeyAction, and drawScreenStack
 * clears the display and paints every stacked screen from bottom to top through drawScreen. Layout
 * comes from the sprite and frame tables: drawFrame paints a frame's image pieces around a slot's
 * centre, while buildFrameCache turns each frame's non-drawn placeholder pieces into screen
 * rectangles that getFrames hands back as slots. Selection state lives in small byte arrays,
 * either simple cursors or multi-page pagers, which each screen's key handler changes and its draw
 * method reads. Every method first compares one guardKey field with the matching Guard.values
 * entry and returns early, with 0, null or false where a value is due, when they differ.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//类作用：游戏中的所有页面，如主页面、选关页面等
public final class BattleUi {

	/**
	 * Header rows for paged lists: a pager whose byte [5] is 0 or more uses that row, drawing
	 * label 0 at the left, label 1 at the far right and label 2 just left of label 1.
	 */
	private static String[][]			itemLabels;
	/**
	 * Minimum width kept beside the far-right header label, and the amount drawChapterRow pulls a
	 * third text cell in from the right edge; three times Layout.spacing.
	 */
	private static final int			labelGap;
	/**
	 * Reused [tag, x, y, width, height] rectangle, the layout every slot in this class follows; it
	 * holds the list area inside drawPagerList and drawTankCard so no array is allocated per
	 * frame.
	 */
	private static int[]				scratchRectA;
	/**
	 * Reused row rectangle whose y is advanced by one row height for each entry while a page of
	 * rows is drawn.
	 */
	private static int[]				scratchRectB;
	/**
	 * Reused thumb rectangle that drawScrollBar fills before drawing the thumb frame centred in
	 * it.
	 */
	private static final int[]			scratchRectC;
	/**
	 * Per-row text cells, cleared and rebuilt for each row: [0] is drawn at the row's left, [1] at
	 * its right, [2] right-aligned labelGap pixels further in, and a null cell is skipped.
	 * drawTankRow only tests [0] and [1] for null to decide which parts to draw.
	 */
	private static String[]				textLines;
	/**
	 * Per-row integers for drawTankRow: [0] the tank's icon frame id, [3] and [4] the overlay
	 * frame ids used for status 0 and status 1, and [5] the tank's status value.
	 */
	private static int[]				scratchInts;
	/**
	 * Reused rectangle for header labels and a row's third text cell; drawPagerList, drawTankCard
	 * and drawChapterRow all overwrite it, so its contents are only good until the next of those
	 * calls.
	 */
	private static int[]				scratchRectD;
	/**
	 * Sprite rows. A drawable row is {index into images, source x, source y, width, height,
	 * optional transform}; a row whose first value is negative is a layout placeholder that
	 * drawFrame skips and buildFrameCache reads, with its width and height at indices 4 and 5.
	 */
	private static final short[][]		sprite;
	/**
	 * Frames indexed [module][action][frame]; each frame is a flat run of {sprite row, dx, dy}
	 * triples, the offsets measured from the centre of the slot the frame is drawn in.
	 */
	private static final short[][][][]	frame;
	/**
	 * Maps the decimal string of module<<16 | action<<8 | frame to that frame's placeholder
	 * rectangles, an int[][] of [tag, x, y, width, height] rows in screen coordinates; filled once
	 * by buildFrameCache.
	 */
	private static Hashtable			frameCache;
	private static final int[]			frameOffsets;
	/**
	 * Shared vertical text offset for whichever screen scrolls text; pushScreen zeroes it, and
	 * each scrolling draw method moves it every frame and passes it to drawWrappedText as the line
	 * offset.
	 */
	public static int					scrollOffset;
	/**
	 * Image slots. A drawable sprite row's first value indexes this array, and the HUD,
	 * digit-strip and stat-bar code index it directly; loadImages fills one group of slots and
	 * releaseImages clears all 25.
	 */
	public static Image[]				images;
	/**
	 * Screen directly below the current one, or -1; settings and help read it to decide where back
	 * leads and which rows to show.
	 */
	private static int					previousScreen;
	/**
	 * Top screen id, the only screen that receives keys; -1 when the stack is empty.
	 */
	private static int					currentScreen;
	/**
	 * Screen ids from bottom to top; entries above stackTop are stale and ignored.
	 */
	private static int[]				screenStack;
	/**
	 * Index of the top stack entry; -1 means the stack is empty.
	 */
	private static int					stackTop;
	private static final int[]			itemIds;
	/**
	 * Ticks since the current screen was pushed; drives the report's count-up numbers, flashing
	 * stat text, arrow blinking and the chapter fade.
	 */
	public static int					tickCount;
	private static final String[]		placeholderItems;
	private static byte[]				placeholderCursor;
	/**
	 * While set, the main menu shows a warning dialog and only waits for confirm, which wipes the
	 * saved game and starts over, or back, which closes it.
	 */
	private static boolean				confirmNewGame;
	/**
	 * While set, the exit dialog is shown; confirm pops the menu and calls GameCanvas.exitGame,
	 * back closes it.
	 */
	private static boolean				confirmExit;
	/**
	 * While set, the no-save dialog is shown; either confirm or back just closes it.
	 */
	private static boolean				confirmLoad;
	/**
	 * Vertical cursor over the six main-menu items; [0] is the selected item and also picks which
	 * button slot is highlighted.
	 */
	private static byte[]				menuState;
	private static final String[]		mainMenuItems;
	private static final String[]		alertTexts;
	private static final String[]		exitTexts;
	private static final String[]		okBackTexts;
	private static final String[]		okCancelTexts;
	/**
	 * Rating per unit, laid out like unitIndexes: -1 means not yet rated, 0 or more is the stored
	 * rating. Rows 0 to 3 hold three units each and row 4 holds eight.
	 */
	public static byte[][]				unitLevels;
	/**
	 * Unit ids by [chapter][position]; findUnitPosition performs the reverse lookup.
	 */
	public static final byte[][]		unitIndexes;
	/**
	 * While set, the chapter screen shows a locked-unit warning and the next confirm or back only
	 * closes it.
	 */
	private static boolean				pendingBattle;
	private static final String[][]		chapterOptions;
	private static final String[]		chapterTitles;
	private static final String[]		statusMessages;
	private static final String[]		blankLines;
	/**
	 * Horizontal cursor over the four chapters; [0] is the chapter whose title is drawn and whose
	 * pager takes keys.
	 */
	private static byte[]				chapterState;
	/**
	 * One 7-byte pager per chapter in initPager's layout; a pager's item index is the unit's
	 * position within that chapter.
	 */
	private static byte[][]				chapterCursors;
	/**
	 * Copy of chapterState[0] refreshed on each key tick of the chapter screen; the draw code
	 * reads the pager and the unit ids through it.
	 */
	private static int					selectedChapter;
	/**
	 * Set by advanceUnitCursor when the next unit lies in another chapter; drawChapterScreen then
	 * draws a fading mask for the first 20 ticks.
	 */
	private static boolean				levelChanged;
	/**
	 * When direction is not 0, updateDigits counts from this value instead of the value it is
	 * passed.
	 */
	public static int					cachedValue;
	/**
	 * Sign of the last comparison in updateDigits: 1 while below the target, -1 above it, 0 when
	 * equal.
	 */
	public static byte					direction;
	/**
	 * Six counters, least significant digit first; updateDigits writes each decimal digit into [0]
	 * of its counter.
	 */
	public static int[][]				digitCounters;
	/**
	 * While set, the armory shows a dialog for a tank whose status column is 0; confirm or back
	 * clears it.
	 */
	private static boolean				tankLocked;
	/**
	 * Bar lengths per Fighter.frameTables row; [0] to [3] are scaled from columns 9, 1, 24 and 8,
	 * in the order of statNames.
	 */
	private static int[][]				tankStats;
	private static final String[]		statNames;
	/**
	 * Unit id chosen on the chapter screen, handed to GameCanvas.resetProgress when a tank is
	 * taken into battle.
	 */
	private static int					selectedUnitId;
	/**
	 * Fighter.frameTables row of the tank shown on the buy screen; it also indexes itemIds,
	 * tankNames and tankDescriptions.
	 */
	private static int					tankIndex;
	/**
	 * Pager over the sixteen tanks, four per page; the array is sized to the tank count, though
	 * only its first seven bytes form the pager.
	 */
	private static byte[]				tankSlots;
	/**
	 * Purchase prompt open; confirm buys the tank if gold covers the price, otherwise switches to
	 * the failure dialog.
	 */
	private static boolean				buyConfirm;
	/**
	 * Failure dialog open; confirm or back closes it.
	 */
	private static boolean				buyFailed;
	/**
	 * Success dialog open; confirm or back closes it.
	 */
	private static boolean				buySucceeded;
	private static final String[]		buyTexts;
	private static final String[]		buyPrompts;
	private static final String[]		tankDescriptions;
	private static final String[]		tankNames;
	/**
	 * Set when the selected tank's status is 1, so confirm on the buy screen opens the purchase
	 * prompt instead of starting the battle.
	 */
	private static boolean				tankForSale;
	private static final String[]		settingNames;
	private static final String[]		onOffNames;
	private static final String[]		difficultyNames;
	/**
	 * Vertical cursor over setting rows; its count [1] is set to 2 when entered from the main menu
	 * and to 1 from screen 7.
	 */
	private static byte[]				settingsCursor;
	/**
	 * Horizontal cursor: index 0 when GameCanvas.vibrationEnabled is true, 1 when false.
	 */
	private static byte[]				vibrateCursor;
	/**
	 * Horizontal cursor whose index is stored straight into GameCanvas.difficulty.
	 */
	private static byte[]				difficultyCursor;
	private static final String[]		helpTexts;
	private static final String[]		aboutTexts;
	private static final String[]		endBattleTexts;
	/**
	 * Vertical cursor over the two end-of-battle options.
	 */
	private static byte[]				endCursor;
	/**
	 * Set once the result has been recorded; the report then pages through reportLines, one
	 * message per key press.
	 */
	private static boolean				reportPending;
	private static final String[]		reportTypes;
	private static final String[]		reportTitles;
	/**
	 * Rating computed by startReport; drawn as that many '*' marks and stored if it beats the
	 * unit's saved rating.
	 */
	private static int					earnedStars;
	/**
	 * Messages built after the result is recorded and shown one at a time in a dialog.
	 */
	private static Vector				reportLines;
	/**
	 * True while the report's numbers count up with tickCount; the first key press sets it false
	 * to show the final values at once.
	 */
	private static boolean				scoreReady;
	/**
	 * Index of the reportLines message now shown.
	 */
	public static int					reportIndex;
	public static boolean[]				shakeFlags;
	/**
	 * While true the top HUD panel slides in by 3 px per frame; while false it slides out until
	 * its offset reaches 80 and is then hidden.
	 */
	public static boolean				shakeTop;
	private static byte					shakeTopOffset;
	/**
	 * Same for the minimap marker panel, hidden at offset 50.
	 */
	public static boolean				shakeBottom;
	private static byte					shakeBottomOffset;
	/**
	 * Same for the stage panel, hidden at offset 36; drawHud sets it when Fighter.chargeTicks
	 * reaches 100 and clears it below that.
	 */
	public static boolean				shakeLeftFlag;
	private static byte					shakeLeftOffset;
	/**
	 * Same for the right-hand bars panel, hidden at offset 45.
	 */
	public static boolean				shakeRightFlag;
	private static byte					shakeRightOffset;

	// 完整性校验值，每个方法入口处与 Guard.values 比对，不一致则不执行
	public static int					guardKey0	= 11318;
	public static int					guardKey1	= 43833;
	public static int					guardKey2	= 15583;
	public static int					guardKey3	= 11318;
	public static int					guardKey4	= 52198;
	public static int					guardKey5	= 14086;
	public static int					guardKey6	= 2218;
	public static int					guardKey7	= 20083;

	static {
		labelGap = 3 * Layout.spacing;
		scratchRectA = new int[5];
		scratchRectB = new int[5];
		scratchRectC = new int[5];
		textLines = new String[4];
		scratchInts = new int[6];
		scratchRectD = new int[5];
		// Example rows: row 13, {6, 75, 0, 10, 25}, cuts a 10x25 region at (75, 0) out of
		// images[6]; row 118, {-1, 0, 0, 0, 100, 22}, is a placeholder that only gives a 100x22
		// size.
		sprite = new short[][]{{6, 18, 27, 47, 55}, {6, 0, 27, 65, 55}, {6, 0, 27, 65, 55, 4}, {7, 0, 0, 142, 46},
				{7, 143, 0, 13, 17}, {6, 0, 175, 120, 24}, {6, 9, 166, 157, 6, 1}, {6, 9, 166, 157, 6, 3},
				{6, 0, 175, 120, 24, 4}, {6, 0, 0, 83, 25}, {6, 0, 167, 120, 8}, {6, 0, 167, 120, 8, 4},
				{6, 73, 0, 102, 25}, {6, 75, 0, 10, 25}, {6, 0, 104, 47, 22}, {6, 29, 104, 53, 22}, {6, 129, 46, 9, 9},
				{6, 129, 46, 9, 9, 4}, {6, 0, 146, 34, 16}, {6, 0, 146, 34, 16, 2}, {6, 66, 71, 41, 11},
				{6, 66, 71, 41, 11, 4}, {6, 68, 71, 39, 11, 4}, {6, 129, 27, 10, 18}, {6, 6, 83, 43, 20},
				{6, 0, 83, 43, 20}, {6, 0, 83, 43, 20, 2}, {6, 6, 83, 43, 20, 2}, {6, 35, 145, 88, 18},
				{6, 56, 127, 64, 8}, {6, 62, 136, 52, 5}, {6, 111, 27, 9, 40}, {6, 111, 29, 9, 40}, {6, 111, 54, 9, 18},
				{6, 121, 27, 6, 13}, {6, 121, 27, 6, 13, 5}, {6, 133, 56, 6, 13}, {6, 133, 56, 6, 13, 5},
				{6, 160, 76, 13, 9}, {6, 0, 164, 120, 14}, {6, 0, 186, 120, 12}, {6, 121, 55, 11, 15, 2},
				{6, 0, 186, 120, 12, 4}, {6, 0, 164, 120, 14, 4}, {6, 91, 85, 19, 24}, {6, 144, 87, 14, 13},
				{6, 23, 169, 47, 3, 1}, {6, 22, 169, 138, 3}, {6, 91, 85, 19, 24, 4}, {6, 0, 127, 6, 6},
				{6, 0, 127, 6, 6, 4}, {6, 144, 87, 14, 13, 4}, {6, 23, 169, 50, 3, 3}, {6, 0, 139, 6, 6, 4},
				{6, 21, 169, 138, 3, 5}, {6, 0, 139, 6, 6}, {6, 91, 85, 17, 24}, {6, 159, 87, 14, 13, 2},
				{6, 91, 85, 17, 24, 4}, {6, 159, 87, 14, 13}, {6, 0, 166, 120, 23}, {6, 0, 175, 120, 14},
				{6, 121, 55, 11, 15}, {6, 0, 175, 120, 14, 4}, {6, 0, 166, 120, 23, 4}, {6, 121, 55, 11, 15, 4},
				{6, 111, 27, 9, 45, 5}, {6, 83, 109, 40, 16}, {6, 50, 82, 40, 17}, {6, 124, 110, 34, 28},
				{6, 135, 110, 24, 28}, {6, 135, 110, 24, 28, 4}, {6, 138, 110, 34, 28}, {6, 131, 137, 41, 22},
				{6, 132, 137, 32, 22, 4}, {6, 133, 137, 31, 22}, {6, 124, 137, 40, 22}, {6, 124, 137, 40, 15},
				{6, 131, 137, 32, 15}, {6, 132, 137, 40, 15}, {6, 35, 127, 10, 16}, {6, 46, 127, 7, 6},
				{6, 46, 127, 7, 6, 4}, {6, 35, 127, 10, 16, 5}, {6, 23, 169, 139, 3}, {6, 23, 169, 22, 3, 3},
				{6, 23, 169, 22, 3, 1}, {6, 23, 169, 139, 3, 5}, {6, 0, 165, 120, 24}, {6, 0, 165, 120, 24, 4},
				{6, 0, 127, 29, 18}, {6, 0, 127, 29, 18, 4}, {6, 5, 127, 6, 18}, {6, 111, 73, 32, 36},
				{6, 0, 167, 120, 21}, {6, 0, 167, 120, 21, 4}, {6, 111, 41, 9, 31}, {6, 111, 27, 9, 31},
				{6, 13, 174, 68, 9, 4}, {6, 0, 175, 176, 33}, {6, 0, 164, 176, 24}, {6, 9, 166, 90, 6, 1},
				{6, 9, 165, 90, 7, 3}, {6, 121, 41, 7, 13}, {3, 91, 20, 17, 13}, {3, 110, 23, 5, 5},
				{4, 100, 41, 40, 17}, {4, 41, 0, 41, 18}, {4, 83, 0, 41, 19}, {4, 52, 64, 41, 19}, {4, 0, 64, 51, 22},
				{4, 0, 22, 50, 19}, {4, 0, 1, 41, 20}, {4, 51, 20, 51, 20}, {4, 57, 42, 43, 19}, {4, 102, 20, 33, 21},
				{4, 0, 42, 56, 21}, {4, 93, 61, 47, 23}, {-1, 0, 0, 0, 100, 22}, {-1, 2, 0, 0, 60, 20, 5},
				{-1, 0, 0, 0, 34, 16}, {-1, 0, 0, 0, 34, 16, 4}, {-1, 0, 0, 0, 11, 15}, {-1, 2, 0, 0, 88, 16},
				{6, 72, 0, 13, 25}, {-1, 2, 0, 0, 72, 10, 2}, {-1, 2, 0, 0, 60, 20}, {-1, 2, 0, 0, 174, 173},
				{-1, 1, 0, 0, 9, 128}, {-1, 0, 0, 0, 9, 90}, {-1, 2, 0, 0, 6, 13}, {-1, 2, 0, 0, 72, 18, 2},
				{-1, 2, 0, 0, 80, 20}, {-1, 0, 0, 0, 20, 20}, {-1, 2, 0, 0, 81, 11}, {-1, 0, 0, 0, 20, 20, 4},
				{-1, 2, 0, 0, 121, 11}, {-1, 0, 0, 0, 40, 20}, {-1, 0, 0, 0, 10, 18, 2}, {-1, 2, 0, 0, 176, 18, 2},
				{-1, 0, 0, 0, 44, 8, 2}, {-1, 0, 0, 0, 176, 68}, {-1, 1, 0, 0, 142, 54}, {-1, 2, 93, 24, 19, 24, 2},
				{-1, 2, 0, 0, 176, 76, 2}, {-1, 1, 0, 0, 156, 60}, {-1, 0, 0, 0, 9, 45}, {-1, 1, 0, 0, 6, 13},
				{-1, 1, 0, 0, 6, 13, 5}, {-1, 2, 0, 0, 225, 26, 2}, {-1, 2, 0, 0, 6, 17}, {-1, 1, 0, 0, 147, 100},
				{-1, 0, 0, 0, 170, 48}, {-1, 0, 0, 0, 9, 102}, {-1, 2, 0, 0, 176, 26, 2}, {-1, 0, 0, 0, 176, 72},
				{-1, 0, 0, 0, 61, 35}, {-1, 2, 0, 0, 64, 16}, {-1, 2, 0, 0, 20, 50}, {-1, 0, 0, 0, 52, 50},
				{-1, 2, 0, 0, 240, 80}, {-1, 0, 0, 0, 137, 56}, {-1, 0, 0, 0, 9, 63}, {-1, 1, 0, 0, 7, 40},
				{-1, 2, 0, 0, 6, 13, 5}, {-1, 2, 0, 0, 60, 17}, {-1, 2, 0, 0, 80, 15}, {-1, 2, 0, 0, 50, 15},
				{-1, 1, 0, 0, 50, 15}, {-1, 1, 0, 0, 80, 15}, {-1, 2, 0, 0, 32, 17}, {-1, 2, 0, 0, 234, 48},
				{-1, 0, 0, 0, 50, 50}, {3, 21, 0, 55, 3}, {3, 21, 0, 55, 3, 1}, {-1, 0, 0, 0, 176, 60},
				{-1, 2, 0, 0, 167, 53}, {6, 0, 175, 176, 14}, {6, 0, 175, 176, 23}, {-1, 0, 0, 0, 176, 102},
				{-1, 2, 0, 0, 135, 40}, {-1, 2, 0, 0, 163, 139}, {3, 21, 0, 56, 3}, {-1, 0, 0, 0, 165, 112},
				{-1, 0, 0, 0, 169, 20}, {3, 21, 0, 56, 3, 1}, {3, 0, 0, 80, 24}, {-1, 1, 0, 0, 56, 5},
				{-1, 1, 0, 0, 43, 4}, {-1, 0, 0, 0, 80, 24}, {-1, 0, 0, 0, 5, 10}, {3, 81, 0, 36, 20},
				{-1, 0, 0, 0, 19, 15}, {-1, 0, 0, 0, 50, 42}, {3, 91, 38, 6, 6, 3}, {3, 0, 41, 46, 2},
				{3, 91, 38, 6, 6}, {3, 0, 41, 38, 2, 1}, {3, 0, 25, 38, 15}, {-1, 0, 0, 0, 26, 5}, {3, 39, 25, 45, 15},
				{-1, 0, 0, 0, 36, 5}};
		// Module 0 action 0 holds reusable widgets addressed by small frame ids such as 2, 3 and
		// 4; module 0 action 1 holds sixteen tank icons; modules 1 to 9 mostly hold screen layouts
		// made of placeholder rows, read back through getFrames.
		frame = new short[][][][]{{{{0, 32, -133, 0, -7, -133, 1, -88, -133, 2, 87, -133, 0, -32, -133, 3, -5, -133, 4, 65,
				-117},
				{5, -60, 148, 6, -42, -18, 7, 192, -18, 8, 60, 148, 7, 192, -157, 6, -42, -156, 9, -79, -148, 10, -60,
				-131, 11, 60, -131, 12, 68, -148, 13, -32, -148, 13, -22, -148, 13, -14, -148, 13, -5, -148, 13, 5,
				-148, 13, 15, -148}, {14, -27, 0, 15, 23, 0}, {14, -27, 0, 15, 23, 0, 16, 37, -1, 17, -39, -1},
				{18, 0, 0}, {19, 1, 1}, {20, -21, 0, 21, 20, 0}, {21, 40, 0, 20, -40, 0, 22, 0, 0}, {23, 0, 0},
				{24, 20, 0, 25, -22, 0}, {26, 22, 1, 27, -21, 1}, {28, 0, 0},
				{29, 0, -22, 29, 0, -7, 29, 0, 8, 29, 0, 23}, {30, 0, 0},
				{31, 0, -44, 32, 0, -4, 32, 0, 36, 33, 0, 55, 34, 0, -58, 35, 0, 57}, {36, 0, 0}, {37, 0, -1},
				{38, 0, 0}, {39, -59, -5, 40, -59, 6, 41, -62, 9, 42, 59, 6, 43, 59, -5, 41, 62, 9},
				{44, -80, 1, 45, -80, 0, 46, -50, -23, 47, 0, -29, 48, 80, 1, 49, -70, -27, 50, 70, -27, 51, 80, 0, 52,
				95, -24, 53, 70, 26, 54, 0, 27, 55, -70, 26}, {56, -1, 0, 57, -1, -1}, {58, 0, 0, 59, 0, -1},
				{60, -60, -26, 61, -60, -7, 61, -60, 7, 5, -60, 26, 62, -62, -35, 8, 60, 26, 63, 60, 7, 63, 60, -7, 64,
				60, -26, 65, 62, -35}, {66, 0, 0, 35, 0, 16, 34, 0, -16}, {37, 0, -1}, {36, 0, 0}, {38, 0, 0},
				{67, 0, 0}, {68, 0, 0},
				{69, -71, -33, 70, -42, -33, 70, -18, -33, 70, 6, -33, 71, 30, -33, 71, 54, -33, 72, 71, -33, 73, 67,
				37, 74, -1, 37, 74, 31, 37, 75, -33, 37, 76, -68, 37, 77, -68, -12, 78, -32, -12, 78, 0, -12, 78, 32,
				-12, 79, 68, -12, 79, 68, 3, 78, 32, 3, 78, 0, 3, 78, -32, 3, 77, -68, 3, 77, -68, 18, 78, -32, 18, 78,
				0, 18, 78, 32, 18, 79, 68, 18, 80, -70, 7, 81, 55, -10, 82, 30, 17, 81, -50, 16, 83, 57, 10},
				{76, -68, 65, 74, 31, 65, 73, 67, 65, 77, -68, 46, 78, 32, 31, 79, 68, 46, 79, 68, 31, 79, 68, 1, 81,
				-41, 40, 82, 31, 35, 78, 32, 46, 78, 0, 46, 78, -32, 46, 77, -68, 31, 78, -32, 31, 78, 0, 31, 79, 68,
				-40, 78, 32, -40, 78, 0, -40, 78, -32, -40, 77, -68, -40, 75, -33, 65, 74, -1, 65, 72, 71, -61, 71, 54,
				-61, 71, 30, -61, 70, 6, -61, 70, -18, -61, 70, -42, -61, 69, -71, -61, 77, -68, 16, 78, -32, 16, 78, 0,
				16, 78, 32, 16, 79, 68, 16, 77, -68, 1, 78, -32, 1, 78, 0, 1, 78, 32, 1, 77, -68, -14, 78, -32, -14, 78,
				0, -14, 78, 32, -14, 79, 68, -14, 77, -68, -25, 78, -32, -25, 78, 0, -25, 78, 32, -25, 79, 68, -25, 81,
				65, -15, 83, 55, 20, 80, -65, 20},
				{50, 96, -20, 49, -90, -20, 84, -19, -22, 85, 107, -5, 86, -82, -5, 87, -19, 20, 55, -90, 19, 53, 96,
				19, 87, 23, 20, 84, 23, -22, 86, -82, -16, 85, 107, -16},
				{5, -60, 26, 88, -60, -26, 61, -60, 7, 61, -60, -7, 63, 60, -7, 63, 60, 7, 89, 60, -26, 8, 60, 26},
				{90, -18, 0, 91, 17, 0, 92, 0, 0},
				{93, 98, -21, 5, -60, 31, 94, -60, -34, 61, -60, -2, 61, -60, 12, 61, -60, -16, 63, 60, -16, 63, 60, 12,
				63, 60, -2, 95, 60, -34, 8, 60, 31}, {96, 0, 15, 97, 0, -16, 34, 0, -25, 35, 0, 24}, {98, 0, 0},
				{62, 0, 4}, {99, 0, 56, 100, 0, -62, 101, -43, -47, 102, 126, -47}, {103, 0, 0}, {104, -1, -1},
				{105, 0, 0}},
				{{106, 20, -1}, {106, 20, -1}, {106, 20, -1}, {107, 20, 0}, {108, 20, 0}, {109, 20, -1}, {110, 25, 0},
				{111, 25, 0}, {108, 20, 0}, {112, 20, 0}, {109, 20, 0}, {113, 25, 0}, {114, 21, -1}, {115, 16, -1},
				{116, 28, -1}, {117, 23, -1}}},
				{{{118, 0, -31, 118, 0, -8, 118, 0, 15, 118, 0, 38, 118, 0, 61, 118, 0, 84, 119, 0, -28, 119, 0, -5,
				119, 0, 18, 119, 0, 41, 119, 0, 64, 119, 0, 87, 120, -91, 140, 121, 91, 140, 122, -38, -40, 122, 37,
				-40, 123, 0, 140, 124, 11, -148, 124, 7, -148, 124, -5, -148, 124, -18, -148, 124, -31, -148, 12, 68,
				-148, 11, 60, -131, 10, -60, -131, 9, -79, -148, 6, -42, -156, 8, 60, 148, 6, -42, -18, 5, -60, 148}}},
				{{{125, 83, -145, 126, 0, -97, 127, -6, 18, 123, 0, 138, 120, -90, 138, 121, 90, 138, 128, 107, 9, 129,
				107, 7, 130, 107, -49, 130, 107, 67, 124, 11, -148, 124, 7, -148, 124, -5, -148, 124, -18, -148, 124,
				-31, -148, 12, 68, -148, 11, 60, -131, 10, -60, -131, 9, -79, -148, 6, -42, -156, 8, 60, 148, 6, -42,
				-18, 5, -60, 148}}},
				{{{131, 82, -146, 132, -61, -197, 133, -83, -177, 134, -24, -178, 135, 37, -177, 132, -35, -54, 133,
				-56, -34, 134, 2, -35, 135, 64, -34, 132, -35, 13, 136, 3, 32, 137, -39, 51, 137, 3, 51, 137, 45, 51,
				123, 0, 138, 120, -90, 138, 121, 90, 138, 138, -57, -177, 138, 10, -177, 138, -31, -34, 138, 36, -34,
				138, -43, 33, 138, 3, 33, 138, 50, 33, 124, 11, -148, 124, 7, -148, 124, -5, -148, 124, -18, -148, 124,
				-31, -148, 12, 68, -148, 11, 60, -131, 10, -60, -131, 9, -79, -148, 6, -42, -156, 8, 60, 148, 6, -42,
				-18, 5, -60, 148}}},
				{{{131, 81, -146, 139, 0, -71, 140, -45, -71, 140, 0, -71, 140, 45, -71, 141, 0, -27, 142, -1, -28, 143,
				-81, -26, 143, 81, -26, 144, 0, 41, 145, -3, 41, 146, 107, 40, 147, 107, 24, 148, 107, 56, 149, 0, 140,
				123, 0, 138, 120, -90, 138, 121, 90, 138, 150, 107, 40, 124, 11, -148, 124, 7, -148, 124, -5, -148, 124,
				-18, -148, 124, -31, -148, 12, 68, -148, 11, 60, -131, 10, -60, -131, 9, -79, -148, 6, -42, -156, 8, 60,
				148, 6, -42, -18, 5, -60, 148}}},
				{{{131, 79, -146, 151, -3, -34, 152, 1, -64, 128, 111, 6, 153, 110, 7, 130, 111, -52, 130, 111, 64, 154,
				0, 140, 123, 0, 138, 120, -90, 138, 121, 90, 138, 124, 11, -148, 124, 7, -148, 124, -5, -148, 124, -18,
				-148, 124, -31, -148, 12, 69, -148, 11, 60, -131, 10, -60, -131, 9, -79, -148, 6, -42, -156, 8, 60, 148,
				6, -42, 0, 5, -60, 148}}},
				{{{131, 79, -146, 155, 0, -38, 156, -44, -45, 157, -44, -18, 158, 10, -36, 159, 59, -36, 160, 0, 41,
				161, -11, 42, 162, 107, 40, 163, 107, 42, 130, 107, 15, 164, 107, 65, 154, 0, 140, 123, 0, 138, 120,
				-90, 138, 121, 90, 138, 124, 11, -148, 124, 7, -148, 124, -5, -148, 124, -18, -148, 124, -31, -148, 12,
				68, -148, 11, 60, -131, 10, -60, -131, 9, -79, -148, 6, -42, -156, 8, 60, 148, 6, -42, -9, 5, -60, 148}}},
				{{{165, 0, -104, 166, -27, -46, 166, -27, -30, 166, -27, -14, 166, -27, 2, 166, -27, 18, 166, -27, 34,
				166, -27, 50, 167, -42, 66, 168, 42, -46, 168, 42, -30, 168, 42, -14, 168, 42, 2, 168, 42, 18, 168, 42,
				34, 168, 42, 50, 169, 27, 66, 170, 0, 124, 120, -90, 138, 121, 90, 138, 123, 0, 137, 124, 11, -148, 124,
				7, -148, 124, -5, -148, 124, -18, -148, 124, -31, -148, 12, 68, -148, 11, 60, -131, 10, -60, -131, 9,
				-79, -148, 6, -42, -156, 7, 192, -157, 8, 60, 148, 7, 192, -18, 6, -42, -18, 5, -60, 148}}},
				{{{171, 0, 133, 172, -95, 81, 172, 95, 81, 173, -93, 158, 173, -38, 158, 173, 72, 158, 173, 17, 158,
				174, -93, 107, 173, 92, 158, 173, -93, 107, 173, -38, 107, 173, 17, 107, 173, 72, 107, 173, 92, 107,
				174, 144, 108}, {175, 0, 74, 172, 63, 18, 176, -1, 74, 177, 0, 74, 100, 0, 55, 178, 0, 92},
				{179, 0, 0, 165, 0, -29, 180, 0, 3, 170, -62, 30, 170, 61, 30, 165, 0, 30},
				{181, -1, 2, 182, -54, 71, 183, -2, 15, 184, 0, -55, 182, 0, -69, 182, 53, -69, 185, -57, -69, 185, -57,
				-14, 185, -57, 19, 185, 108, -69, 185, 108, -14, 185, 108, 19, 182, 0, 71, 182, 53, 71, 182, -56, -69}}},
				{{{186, -80, -146, 187, -71, -153, 188, -78, -146, 188, -87, -138, 189, -80, -146},
				{190, -89, -109, 191, -102, -109, 192, -102, -109},
				{193, 94, -138, 194, 70, -118, 195, 96, -116, 196, 70, -157, 195, 96, -159, 197, 86, -155},
				{198, 101, 75, 199, 107, 75}, {200, 97, 93, 201, 102, 93}}}};
		// A full-screen slot of 240x320 whose centre is (120, 160); a frame drawn in it is
		// positioned relative to the screen centre, the same origin buildFrameCache adds to
		// placeholder offsets.
		frameOffsets = new int[]{0, 0, 0, 240, 320};
		scrollOffset = 0;
		images = new Image[25];
		// Room for 15 stacked screens; pushScreen does not check this bound.
		screenStack = new int[15];
		stackTop = -1;
		currentScreen = -1;
		previousScreen = -1;
		// 初始化屏幕栈
		for (int i = screenStack.length - 1; i >= 0; i--) {
			screenStack[i] = -1;
		}
		// Must run after sprite and frame are assigned above, because it reads both tables to fill
		// frameCache.
		buildFrameCache();
		itemLabels = new String[][]{{"\u540d\u79f0", "\u4ef7\u683c", "\u6570\u91cf"},
				{"\u540d\u79f0", "\u719f\u7ec3\u5ea6", "\u6d88\u8017MP"}};
		// Frame ids 256 to 271 are 1<<8 plus 0 to 15, that is module 0, action 1, frames 0 to 15:
		// one icon per tank index.
		itemIds = new int[]{256, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266, 267, 268, 269, 270, 271};
		placeholderItems = new String[]{"xx", "yy"};
		placeholderCursor = new byte[3];
		initCursor(placeholderCursor, placeholderItems.length, 0);
		mainMenuItems = new String[]{"\u65b0\u6e38\u620f", "\u7ee7\u7eed", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u5173\u4e8e",
				"\u9000\u51fa"};
		alertTexts = new String[]{"\u8b66\u544a\uff01",
				"\u5f00\u59cb\u65b0\u6e38\u620f\u4f1a\u5220\u9664\u6240\u6709\u6e38\u620f\u5185\u5bb9\uff1f",
				"\u5f53\u524d\u6ca1\u6709\u5b58\u50a8\u8bb0\u5f55\uff01"};
		exitTexts = new String[]{"\u9000\u51fa\uff01", "\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\u5417\uff1f"};
		okBackTexts = new String[]{"\u786e\u5b9a", "\u8fd4\u56de"};
		okCancelTexts = new String[]{"\u786e\u5b9a", "\u53d6\u6d88"};
		menuState = new byte[3];
		initCursor(menuState, mainMenuItems.length, 1);
		// Every unit starts unrated at -1; isUnlockedUnit still opens unit 0, and any rating of 0
		// or more opens that unit and its successor.
		unitLevels = new byte[][]{{-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1}};
		// Ids run 0 to 19 in chapter order, so unit n's predecessor is n - 1 even across a chapter
		// boundary, which isUnlockedUnit relies on.
		unitIndexes = new byte[][]{{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {9, 10, 11}, {12, 13, 14, 15, 16, 17, 18, 19}};
		chapterOptions = new String[][]{{"1:\u5c0f\u8bd5\u725b\u5200", "2:\u4e2d\u90e8\u4f1a\u6218", "3:\u652f\u63f4\u76df\u56fd"},
				{"1:\u7c89\u788e\u9634\u8c0b", "2:\u575a\u5b88\u9635\u5730", "3:\u53cd\u51fb\u65f6\u523b"},
				{"1:\u9632\u5b88\u53cd\u51fb", "2:\u8fdb\u653b\u5f00\u59cb", "3:\u653b\u514b\u8981\u585e"},
				{"1:\u5207\u65ad\u652f\u63f4", "2:\u81f4\u547d\u4e00\u51fb", "3:\u80dc\u5229\u53f7\u89d2"}};
		chapterTitles = new String[]{"\u7b2c\u4e00\u7ae0 \u9632\u5b88\u53cd\u51fb", "\u7b2c\u4e8c\u7ae0 \u7edd\u5730\u53cd\u653b",
				"\u7b2c\u4e09\u7ae0 \u6700\u7ec8\u53cd\u653b", "\u7b2c\u56db\u7ae0 \u80dc\u5229\u65d7\u5e1c"};
		statusMessages = new String[]{"\u6218\u5f79\u5df2\u6fc0\u6d3b\uff01", "\u4efb\u52a1\u672a\u6fc0\u6d3b\uff01"};
		// Twelve empty strings indexed by unit id in drawChapterScreen; chapters 0 to 3 hold ids 0
		// to 11, so twelve entries cover every reachable id.
		blankLines = new String[]{"", "", "", "", "", "", "", "", "", "", "", ""};
		chapterState = new byte[3];
		initCursor(chapterState, chapterTitles.length, 0);
		// Each chapter pager starts with zero items and zero pages; resetAllPagers later sizes it
		// to three items.
		chapterCursors = new byte[chapterTitles.length][];
		for (int i = 0; i < chapterTitles.length; i++) {
			chapterCursors[i] = new byte[7];
			initPager(chapterCursors[i], 0, 4, (byte) -1, (byte) 2);
		}
		digitCounters = new int[6][2];
		statNames = new String[]{"\u706b\u529b", "\u88c5\u7532", "\u79fb\u52a8", "\u88c5\u5f39"};
		// resetTankSlots later gives this pager 16 items in pages of 4.
		tankSlots = new byte[itemIds.length];
		initPager(tankSlots, 0, 4, (byte) -1, (byte) 2);
		buyTexts = new String[]{"\u529f\u52cb\u4e0d\u8db3\uff01", "\u662f\u5426\u8d2d\u4e70\uff01",
				"\u8d2d\u4e70\u6210\u529f\uff01"};
		buyPrompts = new String[]{"\u9700\u8981", "\u529f\u52cb\uff0c\u662f\u5426\u8d2d\u4e70\uff1f"};
		// Each '&' in these texts forces a line break in drawWrappedText.
		tankDescriptions = new String[]{"T34/76A\u5766\u514b&\u6240\u5c5e\u56fd\u5bb6:\u82cf\u8054&\u88c5\u5907\u65f6\u95f4:1941\u5e74&\u516c\u8def\u901f\u5ea6:54\u516c\u91cc/\u5c0f\u65f6&\u5168\u91cd:26.3\u5428&\u4e3b\u6b66\u5668:11\u500d\u53e3\u5f84\u8eab\u7ba1/76.2\u6beb\u7c73\u5766\u514b\u70ae&\u6700\u5927\u88c5\u7532\u539a\u5ea6:50\u6beb\u7c73&T-34/76A\u578b\uff0c\u662f\u5404\u578bT-34\u5766\u514b\u7684\u539f\u578b\uff0c\u79d1\u4ec0\u91d1\u7684\u60ca\u4e16\u4e4b\u4f5c\uff0c\u662f\u82cf\u5fb7\u6218\u4e89\u521d\u671f\u5236\u9020\u201cT-34\u5371\u673a\u201d\u7684\u4e3b\u8981\u529f\u81e3\u3002T-34/76A\u5728\u5766\u514b\u53d1\u5c55\u53f2\u4e0a\u5177\u6709\u91cd\u8981\u5730\u4f4d\uff0c\u4e3a\u73b0\u4ee3\u5766\u514b\u7684\u8bbe\u8ba1\u601d\u60f3\u6253\u4e0b\u4e86\u57fa\u7840\u3002 ",
				"T34/76B\u5766\u514b&\u6240\u5c5e\u56fd\u5bb6:\u82cf\u8054&\u88c5\u5907\u65f6\u95f4:1942\u5e74&\u516c\u8def\u901f\u5ea6:54\u516c\u91cc/\u5c0f\u65f6&\u5168\u91cd:26.5\u5428&\u4e3b\u6b66\u5668:\t42\u500d\u53e3\u5f84\u8eab\u7ba1/76.2\u6beb\u7c73\u5766\u514b\u70ae&\u6700\u5927\u88c5\u7532\u539a\u5ea6:70\u6beb\u7c73&T-34/76B\u578b\u51fa\u73b0\u4e8e\u82cf\u5fb7\u6218\u4e89\u7206\u53d1\u540e\uff0c\u4e3b\u8981\u6839\u636e\u6218\u573a\u7ecf\u9a8c\uff0c\u5bf9A\u578b\u52a0\u957f\u70ae\u7ba1\u4ee5\u589e\u5f3a\u7a7f\u7532\u80fd\u529b\uff0c\u589e\u52a0\u4e86\u70ae\u5854\u88c5\u7532\u539a\u5ea6\uff0c\u4e3b\u8981\u4e8e1941\u5e74\u20141942\u5e74\u95f4\u751f\u4ea7\u3002 ",
				"T34/76C\u5766\u514b&\u6240\u5c5e\u56fd\u5bb6:\u82cf\u8054&\u88c5\u5907\u65f6\u95f4:1943\u5e74&\u516c\u8def\u901f\u5ea6:54\u516c\u91cc/\u5c0f\u65f6&\u5168\u91cd:30.9\u5428&\u4e3b\u6b66\u5668:42\u500d\u53e3\u5f84\u8eab\u7ba1/76.2\u6beb\u7c73\u5766\u514b\u70ae&\u6700\u5927\u88c5\u7532\u539a\u5ea6:110\u6beb\u7c73&T-34/76C\u578b\u662fT-34/76\u7cfb\u5217\u7684\u540e\u671f\u578b\u53f7\uff0c\u70ae\u5854\u7684\u8bbe\u8ba1\u6709\u6240\u6539\u8fdb\uff0c\u8f66\u4f53\u548c\u70ae\u5854\u90fd\u589e\u52a0\u4e86\u9632\u62a4\uff0c\u56e0\u6b64\u8f66\u91cd\u589e\u52a0\u4e0d\u5c11\u3002T-34/76C\u6700\u5927\u7684\u7279\u5f81\u662f\u70ae\u5854\u524d\u90e8\u670930\u00b0\u7684\u503e\u89d2\u3002T-34/76C\u662f\u5e93\u5c14\u65af\u514b\u6218\u5f79\u7684\u4e3b\u6218\u529b\u91cf\uff0c\u5728\u6218\u5f79\u4e2d\u548cT-34/76B\u3001KV-1\u3001T-70\u7b49\u4e00\u8d77\u5bf9\u6297\u5fb7\u56fd\u7684\u2162\u53f7\u3001\u2163\u53f7\u3001\u4ee5\u53ca\u6700\u65b0\u5f0f\u7684\u864e\u5f0f\u548c\u9ed1\u8c79\u5f0f\u5766\u514b\u3002\u4f46\u8fd9\u573a\u6218\u5f79\u4e5f\u8bf4\u660e\u4e86T-34/76\u548cKV-1\u7684\u6027\u80fd\u5df2\u7ecf\u4e0d\u53ca\u5fb7\u56fd\u65b0\u5f0f\u5766\u514b\uff0c\u6218\u573a\u7684\u9700\u8981\u5bfc\u81f4\u4e86T-34/85\u548cJS\u7cfb\u5217\u7684\u51fa\u73b0\u3002 ",
				"251\u88c5\u7532\u8f66&\u6240\u5c5e\u56fd\u5bb6:\u5fb7\u56fd&\u88c5\u5907\u65f6\u95f4:1939\u5e74&\u516c\u8def\u901f\u5ea6:55\u516c\u91cc/\u5c0f\u65f6&\u5168\u91cd:8.5\u5428&\u4e3b\u6b66\u5668:7\uff0e92\u6beb\u7c73\u673a\u67aa&\u6700\u5927\u88c5\u7532\u539a\u5ea6:12\u6beb\u7c73&251\u4e2d\u578b\u534a\u5c65\u5e26\u5f0f\u88c5\u7532\u8f93\u9001\u8f66\u5305\u62ec\u5404\u79cd\u53d8\u578b\u8f66\u5728\u5185\uff0c\u5176\u751f\u4ea7\u91cf\u51711.6\u4e07\u8f86\u3002\u5728\u7b2c\u4e8c\u6b21\u4e16\u754c\u5927\u6218\u4e2d\uff0c\u5b83\u51e0\u4e4e\u53c2\u52a0\u4e86\u5fb7\u519b\u7684\u6bcf\u4e00\u6b21\u519b\u4e8b\u884c\u52a8\u3002 ",
				"3\u53f7\u7a81\u51fb\u70ae&\u6240\u5c5e\u56fd\u5bb6:\u5fb7\u56fd&\u88c5\u5907\u65f6\u95f4:1941\u5e74&\u516c\u8def\u901f\u5ea6:40 \u516c\u91cc/\u5c0f\u65f6&\u5168\u91cd:20\u5428&\u4e3b\u6b66\u5668:75\u6beb\u7c73\u5766\u514b\u70ae&\u6700\u5927\u88c5\u7532\u539a\u5ea6:50\u6beb\u7c73&\u8be5\u79cd\u7a81\u51fb\u70ae\u7ed3\u6784\u7b80\u5355\uff0c\u673a\u52a8\u6027\u8f83\u597d\uff0c\u6709\u4e00\u5b9a\u9632\u62a4\u529b\uff0c\u81ea\u8eab\u8f66\u8eab\u4f4e\u77ee\u4e0d\u6613\u88ab\u51fb\u4e2d\uff0c\u662f\u5fb7\u519b\u88c5\u5907\u7684\u4e00\u79cd\u76f8\u5f53\u4f18\u79c0\u7684\u81ea\u884c\u7a81\u51fb\u70ae\u3002",
				"4\u53f7\u5766\u514bG\u578b&\u6240\u5c5e\u56fd\u5bb6:\u5fb7\u56fd&\u88c5\u5907\u65f6\u95f4:1942\u5e74&\u516c\u8def\u901f\u5ea6:40 \u516c\u91cc/\u5c0f\u65f6&\u5168\u91cd:23.5\u5428&\u4e3b\u6b66\u5668:75\u6beb\u7c73\u5766\u514b\u70ae&\u6700\u5927\u88c5\u7532\u539a\u5ea6:60\u6beb\u7c73&\u4e3a\u4e8c\u6218\u5fb7\u519b\u88c5\u7532\u90e8\u961f\u7684\u4e3b\u529b\u6b66\u5668\u4e4b\u4e00\uff0c\u662f\u6218\u4e89\u671f\u95f4\u552f\u4e00\u4fdd\u6301\u8fde\u7eed\u751f\u4ea7\u7684\u5766\u514b\u300242\u5e74G\u578b\u6295\u4ea7\uff0c\u589e\u5f3a\u4e86\u88c5\u7532\uff0c\u706b\u529b\u4e5f\u5927\u4e3a\u52a0\u5f3a\u3002",
				"\u864e\u5f0f\u5766\u514b&\u6240\u5c5e\u56fd\u5bb6:\u5fb7\u56fd&\u88c5\u5907\u65f6\u95f4:1942\u5e74&\u516c\u8def\u901f\u5ea6:37 \u516c\u91cc/\u5c0f\u65f6&\u5168\u91cd:56 \u5428&\u4e3b\u6b66\u5668:88\u6beb\u7c73\u5766\u514b\u70ae&\u6700\u5927\u88c5\u7532\u539a\u5ea6:110\u6beb\u7c73&\u5f3a\u5927\u7684\u706b\u529b\uff0c\u575a\u5b9e\u7684\u88c5\u7532\uff0c\u5a01\u6b66\u7684\u5916\u578b\u4f7f\u864e\u5f0f\u6210\u4e3a\u4e8c\u6218\u6700\u5177\u76db\u540d\u7684\u5766\u514b\u3002\u4e0d\u8fc7\u673a\u52a8\u6027\u548c\u5236\u9020\u6210\u672c\u51b3\u5b9a\u4e86\u5b83\u53ea\u80fd\u88c5\u5907\u4e8e\u7cbe\u9510\u90e8\u961f\u3002",
				"SU85\u6b7c\u51fb\u8f66&\u6240\u5c5e\u56fd\u5bb6:\u82cf\u8054&\u88c5\u5907\u65f6\u95f4:1943\u5e74&\u516c\u8def\u901f\u5ea6:50\u516c\u91cc/\u5c0f\u65f6&\u5168\u91cd:30\u5428&\u4e3b\u6b66\u5668:85\u6beb\u7c73\u5766\u514b\u70ae&\u6700\u5927\u88c5\u7532\u539a\u5ea6:45\u6beb\u7c73&\u82cf\u8054\u8bbe\u8ba1\u5e08\u501f\u9274\u4e86T-34\u7684\u5b8c\u7f8e\u7ecf\u9a8c\uff0c\u4f7f\u7528\u5f88\u591a\u901a\u7528\u90e8\u4ef6\uff0c\u591a\u5feb\u597d\u7701\u5730\u751f\u4ea7\u51faSU-85\u81ea\u884c\u706b\u70ae\u3002\u5b83\u673a\u52a8\u6027\u826f\u597d\uff0c\u706b\u529b\u5a01\u731b\uff0c\u5b8c\u5168\u80fd\u9002\u5e94\u5f53\u65f6\u53cd\u5766\u514b\u4f5c\u6218\u7684\u4efb\u52a1\uff0c\u88ab\u8a89\u4e3a\u82cf\u8054\u81ea\u884c\u706b\u70ae\u53f2\u4e0a\u7684\u6770\u4f5c\u3002",
				"4\u53f7\u7a81\u51fb\u70ae&\u6240\u5c5e\u56fd\u5bb6:\u5fb7\u56fd&\u88c5\u5907\u65f6\u95f4:1943\u5e74&\u516c\u8def\u901f\u5ea6:40\u516c\u91cc/\u5c0f\u65f6&\u5168\u91cd:23.5\u5428&\u4e3b\u6b66\u5668:75\u6beb\u7c73\u5766\u514b\u70ae&\u6700\u5927\u88c5\u7532\u539a\u5ea6:60\u6beb\u7c73&4\u5f0f\u81ea\u884c\u53cd\u5766\u514b\u70ae\u662f\u57283\u5f0f\u7a81\u51fb\u70ae\u7684\u57fa\u7840\u4e0a\u8fdb\u884c\u6539\u8fdb\u548c\u66f4\u65b0\u7684\u4e00\u4e2a\u4ea7\u54c1\u3002\u4ece1943\u5e741\u6708\u52301945\u5e743\u6708\uff0c\u4e00\u5171\u751f\u4ea7\u4e86\u5927\u7ea62000\u8f864\u5f0f\u81ea\u884c\u53cd\u5766\u514b\u70ae\uff0c\u88c5\u5907\u4e86\u8bb8\u591a\u88c5\u7532\u90e8\u961f\u3002",
				"T34/85\u5766\u514b&\u6240\u5c5e\u56fd\u5bb6:\u82cf\u8054&\u88c5\u5907\u65f6\u95f4:1943\u5e74&\u516c\u8def\u901f\u5ea6:55\u516c\u91cc/\u5c0f\u65f6&\u5168\u91cd:32\u5428&\u4e3b\u6b66\u5668:85\u6beb\u7c73\u5766\u514b\u70ae&\u6700\u5927\u88c5\u7532\u539a\u5ea6:110\u6beb\u7c73&\u7ecf\u5386\u4e862\u5e74\u5b9e\u6218\u7cbe\u70bc\u800c\u6539\u8fdb\u51fa\u7684T34/85\u662f\u82cf\u8054\u4eba\u6700\u503c\u5f97\u9a84\u50b2\u7684\u4e2d\u578b\u5766\u514b,\u5b83\u706b\u529b\u5f3a\u5927,\u673a\u52a8\u6027\u80fd\u826f\u597d,\u8010\u7528\u6027\u662f\u5fb7\u519b\u5766\u514b\u6240\u8fbe\u4e0d\u5230\u7684\u3002",
				"\u8c79\u5f0f\u5766\u514b&\u6240\u5c5e\u56fd\u5bb6:\u5fb7\u56fd&\u88c5\u5907\u65f6\u95f4:1943\u5e74&\u516c\u8def\u901f\u5ea6:46\u516c\u91cc/\u5c0f\u65f6&\u5168\u91cd:44\u5428&\u4e3b\u6b66\u5668:75\u6beb\u7c73\u957f\u7ba1\u70ae&\u6700\u5927\u88c5\u7532\u539a\u5ea6:90\u6beb\u7c73&\u4e0d\u900a\u4e8e\u864e\u5f0f\u7684\u653b\u51fb\u548c\u9632\u5fa1\uff0c\u5927\u5927\u52a0\u5f3a\u7684\u673a\u52a8\u6027\u80fd\uff0c\u53ea\u6709\u864e\u5f0f\u4e00\u534a\u7684\u9020\u4ef7\u4f7f\u5b83\u6210\u4e3a\u4e8c\u6218\u5fb7\u56fd\u6700\u4f18\u79c0\u7684\u5766\u514b\u3002",
				"\u65af\u5927\u67972\u578b\u5766\u514b&\u6240\u5c5e\u56fd\u5bb6:\u82cf\u8054&\u88c5\u5907\u65f6\u95f4:1944\u5e74&\u516c\u8def\u901f\u5ea6:37\u516c\u91cc/\u5c0f\u65f6&\u5168\u91cd:45\u5428&\u4e3b\u6b66\u5668:122\u6beb\u7c73\u5766\u514b\u70ae&\u6700\u5927\u88c5\u7532\u539a\u5ea6:160\u6beb\u7c73&\u4e8c\u6218\u540e\u671f\u5fb7\u56fd\u4eba\u7684\u6076\u68a6\u3002\u65af\u5927\u67972\u578b\u5766\u514b\u53ef\u4ee5\u5728\u4e00\u516c\u91cc\u8ddd\u79bb\u6467\u6bc1\u4efb\u4f55\u7eb3\u7cb9\u88c5\u7532\u3002",
				"\u8c61\u5f0f\u6b7c\u51fb\u8f66&\u6240\u5c5e\u56fd\u5bb6:\u5fb7\u56fd&\u88c5\u5907\u65f6\u95f4:1943\u5e74&\u516c\u8def\u901f\u5ea6:30\u516c\u91cc/\u5c0f\u65f6&\u5168\u91cd:65\u5428&\u4e3b\u6b66\u5668:88\u6beb\u7c73\u957f\u7ba1\u70ae&\u6700\u5927\u88c5\u7532\u539a\u5ea6:200\u6beb\u7c73&\u8c61\u201d\u5f0f\u5766\u514b\u6b7c\u51fb\u8f66\u706b\u529b\u5f3a\u5927\uff0c\u9632\u62a4\u6027\u80fd\u8d85\u7fa4\uff0c\u8f66\u4f53\u524d\u90e8\u88c5\u7532\u7531\uff12\u5757\uff11\uff10\uff10\u6beb\u7c73\u539a\u94a2\u677f\u91cd\u53e0\u800c\u8fbe\u5230\uff12\uff10\uff10\u6beb\u7c73\uff0c\u4f46\u662f\u673a\u52a8\u6027\u5374\u8f83\u5dee\uff0c\u4e0d\u80fd\u8fdb\u884c\u957f\u65f6\u95f4\u548c\u8fd1\u8ddd\u79bb\u4f5c\u6218\u3002",
				"\u7a81\u51fb\u864e\u653b\u57ce\u70ae&\u6240\u5c5e\u56fd\u5bb6:\u5fb7\u56fd&\u88c5\u5907\u65f6\u95f4:1944\u5e74&\u516c\u8def\u901f\u5ea6:30\u516c\u91cc/\u5c0f\u65f6&\u5168\u91cd:65\u5428&\u4e3b\u6b66\u5668:380\u6beb\u7c73\u81fc\u70ae&\u6700\u5927\u88c5\u7532\u539a\u5ea6:150\u6beb\u7c73&\u5728\u65af\u5927\u6797\u683c\u52d2\uff0c\u5fb7\u519b\u9677\u5165\u8270\u82e6\u7684\u5df7\u6218\u300243\u5e74\u4e3a\u4e86\u653b\u575a\u8bbe\u8ba1\u7684\u7a81\u51fb\u864e\u81ea\u884c\u706b\u70ae\u88ab\u8bbe\u8ba1\u4f7f\u7528\u3002\u5b83\u4e00\u70ae\u53ef\u4ee5\u6467\u6bc1\u4e00\u680b\u5927\u697c\u3002\u867d\u7136\u5a01\u529b\u5f3a\u5927\uff0c\u4f46\u51fa\u73b0\u65f6\u95f4\u8fc7\u665a\u5df2\u65e0\u6cd5\u5f71\u54cd\u6218\u4e89\u5386\u7a0b\uff0c\u5728\u6574\u4e2a\u4e8c\u6218\u4e2d\u4e00\u5171\u751f\u4ea7\u4e8618\u8f86\u3002 ",
				"\u864e\u738b\u5766\u514b&\u6240\u5c5e\u56fd\u5bb6:\u5fb7\u56fd&\u88c5\u5907\u65f6\u95f4:1944\u5e74&\u516c\u8def\u901f\u5ea6:41 \u516c\u91cc/\u5c0f\u65f6&\u5168\u91cd:70\u5428&\u4e3b\u6b66\u5668:88\u6beb\u7c73\u957f\u7ba1\u70ae&\u6700\u5927\u88c5\u7532\u539a\u5ea6:180\u6beb\u7c73&\u5fb7\u56fd\u540e\u671f\u7684\u738b\u724c\u5766\u514b\u300271\u500d\u8eab\u7ba1\u52a0\u519c\u70ae\uff0c1,000\u7c73\u7684\u8ddd\u79bb\u4e0a\u53ef\u4ee5\u51fb\u7a7f215\u6beb\u7c73\u7684\u88c5\u7532\uff0c\u53ef\u8c13\u6240\u5411\u65e0\u654c\u3002\u4e0d\u8fc7\u5947\u4f4e\u7684\u8d8a\u91ce\u673a\u52a8\u9650\u5236\u4e86\u5b83\u7684\u80fd\u529b\u3002",
				"\u730e\u864e\u6b7c\u51fb\u8f66&\u6240\u5c5e\u56fd\u5bb6:\u5fb7\u56fd&\u88c5\u5907\u65f6\u95f4:1945\u5e74&\u516c\u8def\u901f\u5ea6:38\u516c\u91cc/\u5c0f\u65f6&\u5168\u91cd:71.7\u5428&\u4e3b\u6b66\u5668:128\u6beb\u7c73\u957f\u7ba1\u70ae&\u6700\u5927\u88c5\u7532\u539a\u5ea6:250\u6beb\u7c73&\u730e\u864e\u5766\u514b\u6b7c\u51fb\u8f66\u57fa\u4e8e\u864e\u738b\u5766\u514b\u7684\u5e95\u76d8\u4ee5\u53ca\u90e8\u4ef6\uff0c\u88c5\u5907\u4e86\u4e8c\u6218\u4e2d\u5a01\u529b\u6700\u5f3a\u5927\u7684\u53cd\u5766\u514b\u70ae\u3002\u6b63\u9762\u88c5\u7532\u6700\u539a\u5904\u751a\u81f3\u8d85\u8fc7\u4e86\u9f20\u5f0f\uff0c\u6210\u4e3a\u4e8c\u6218\u671f\u95f4\u6700\u539a\u7684\u88c5\u7532\u3002\u4f46\u751f\u4ea7\u6570\u91cf\u53ea\u670985\u8f86\uff0c\u4e1c\u7ebf\u6218\u573a\u4ec5\u5728\u5fb7\u519b\u5411\u672c\u571f\u9000\u5374\u7684\u6218\u6597\u4e2d\u53d1\u6325\u4e86\u4f5c\u7528\u3002"};
		// Names by the same index as tankDescriptions and itemIds; the report builds its unlock
		// messages from them.
		tankNames = new String[]{"T34/76A\u5766\u514b", "T34/76B\u5766\u514b", "T34/76C\u5766\u514b", "251\u88c5\u7532\u8f66",
				"3\u53f7\u7a81\u51fb\u70ae", "4\u53f7\u5766\u514bG\u578b", "\u864e\u5f0f\u5766\u514b",
				"SU85\u6b7c\u51fb\u8f66", "4\u53f7\u7a81\u51fb\u70ae", "T34/85\u5766\u514b", "\u8c79\u5f0f\u5766\u514b",
				"\u65af\u5927\u67972\u578b\u5766\u514b", "\u8c61\u5f0f\u6b7c\u51fb\u8f66",
				"\u7a81\u51fb\u864e\u653b\u57ce\u70ae", "\u864e\u738b\u5766\u514b", "\u730e\u864e\u6b7c\u51fb\u8f66"};
		settingNames = new String[]{"\u9707\u52a8\u8bbe\u7f6e", "\u96be\u5ea6\u8bbe\u7f6e"};
		onOffNames = new String[]{"\u5f00", "\u5173"};
		difficultyNames = new String[]{"\u65b0\u5175", "\u4e00\u822c", "\u4e13\u5bb6"};
		settingsCursor = new byte[3];
		initCursor(settingsCursor, settingNames.length, 1);
		vibrateCursor = new byte[3];
		initCursor(vibrateCursor, onOffNames.length, 0);
		difficultyCursor = new byte[3];
		initCursor(difficultyCursor, difficultyNames.length, 0);
		// [0] is the title drawn at the top of the help screen, [1] the body with '&' line breaks.
		helpTexts = new String[]{"\u5e2e\u52a9",
				"\u3000\u3000\u3000\u4e3b\u83dc\u5355\u64cd\u4f5c&\u65b9\u5411\u952e\uff1a\u79fb\u52a8\u9009\u9879&\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a&\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de&\u3000\u3000\u3000\u6218\u6597\u83dc\u5355\u64cd\u4f5c&\u65b9\u5411\u952e\uff1a\u79fb\u52a8\u9009\u9879&\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a&\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de&\u3000\u3000\u3000\u6e38\u620f\u64cd\u4f5c&2,4,6,8,1,3,7,9\u952e\u53ca\u65b9\u5411\u952e\uff1a\u516b\u65b9\u5411\u79fb\u52a8&5\u952e\u53ca\u4e2d\u95f4\u952e\uff1a\u653b\u51fb&0\u952e:\u5207\u6362\u9501\u5b9a\u7684\u654c\u4eba&#\u952e:\u5173\u95ed\u6253\u5f00\u5feb\u6377\u9762\u677f\u4e0e\u5c0f\u5730\u56fe&*\u952e:\u547c\u53eb\u63a7\u5236\u652f\u63f4&\u5de6\u8f6f\u952e\uff1a\u8c03\u51fa\u6e38\u620f\u83dc\u5355\u3000\u3000\u3000&\u5c06\u5766\u514b\u6b63\u5bf9\u6b65\u5175\u4f1a\u81ea\u52a8\u4f7f\u7528\u673a\u67aa\u626b\u5c04\uff1b\u53d6\u5f97\u8f83\u9ad8\u7684\u6218\u7ee9\u53ef\u80fd\u7f34\u83b7\u654c\u4eba\u7684\u5766\u514b\uff1b\u9009\u62e9\u66f4\u9ad8\u7684\u96be\u5ea6\u53ef\u4ee5\u83b7\u5f97\u66f4\u9ad8\u7684\u6218\u7ee9\uff1b\u6ce8\u610f\u8eb2\u907f\u5730\u96f7\uff0c\u53ef\u4ee5\u7528\u70ae\u706b\u7834\u574f\u5730\u96f7\u3002"};
		// [0] title and [1] body, laid out the same way as helpTexts.
		aboutTexts = new String[]{"\u5173\u4e8e",
				"\u6e38\u620f\u516c\u53f8-\u4e2d\u56fd\u5730\u533a\u53d1\u884c\u5546&000-00000000-000&www.publisher.example&support@publisher.example"};
		endBattleTexts = new String[]{"\u7ee7\u7eed\u6218\u6597", "\u7ed3\u675f\u6218\u6597"};
		endCursor = new byte[3];
		initCursor(endCursor, endBattleTexts.length, 1);
		reportTypes = new String[]{"\u4efb\u52a1\u7528\u65f6:", "\u751f\u547d\u5956\u52b1:", "\u6b7c\u654c\u58eb\u5175:",
				"\u6467\u6bc1\u5766\u514b:", "\u6467\u6bc1\u8981\u585e:", "\u53cb\u519b\u635f\u5931:",
				"\u5e02\u6c11\u6b7b\u4ea1:", "\u7b49\u7ea7:"};
		reportTitles = new String[]{"\u8ba1\u5206", "\u6fc0\u6d3b\u65b0\u5185\u5bb9"};
		reportLines = new Vector();
		scoreReady = true;
		reportIndex = 0;
		// Panel visibility by index: [0] top HUD, [1] minimap markers, [2] right-hand bars, [3]
		// stage panel; drawBackground sets and clears them.
		shakeFlags = new boolean[]{false, false, false, false};
		// Top, bottom and right panels start requested on but fully offset, so they slide in over
		// the first frames; the left panel starts off and hidden.
		shakeTop = true;
		shakeTopOffset = 80;
		shakeBottom = true;
		shakeBottomOffset = 50;
		shakeLeftFlag = false;
		shakeLeftOffset = 36;
		shakeRightFlag = true;
		shakeRightOffset = 45;
	}

	/************************************************** 多页面选择(上下左右)动作 **************************************************/

	/** 初始化选择页面信息 */
	private static void initPager(byte[] mPointerInfo, int item_sum, int item_each_page, byte title_index, byte draw_title) {
		if (guardKey0 != Guard.values[0]) {
			return;
		}
		mPointerInfo[0] = 0; /* 当前页的指针所在位置 */
		mPointerInfo[1] = 0; /* 当前显示的页数 */
		// Ceiling division: 10 items at 4 per page give 2 pages plus 1 for the remainder, 3 in
		// all.
		byte total_page = (byte) (item_sum / item_each_page); /* 总页数 */
		if (item_sum % item_each_page != 0) {
			total_page++;
		}
		mPointerInfo[2] = total_page;
		mPointerInfo[3] = (byte) item_each_page; /* 每页的选项数 */
		byte item_last_page = (byte) (item_sum % item_each_page); /* 最后一页的选项数 */
		// An exact multiple keeps a full last page instead of 0: 8 items at 4 per page give 4 on
		// the last page, while 0 items leave it at 0.
		if (item_sum != 0 && item_sum % item_each_page == 0) {
			item_last_page = mPointerInfo[3];
		}
		mPointerInfo[4] = item_last_page;
		mPointerInfo[5] = title_index;
		mPointerInfo[6] = draw_title;
	}

	/**
	 * Re-sizes a pager to newsum items while keeping the cursor near its place. Example from an
	 * empty chapter pager: newsum 3 at 4 per page gives 1 page with 3 rows, and the cursor stays
	 * at item 0.
	 */
	private static void resetPager(byte[] mPointerInfo, int newsum) {
		if (guardKey1 != Guard.values[1]) {
			return;
		}
		// An empty list clears cursor, page and counts but keeps rows per page and the header
		// bytes, so the pager can grow again later.
		if (newsum == 0) {
			mPointerInfo[0] = 0;
			mPointerInfo[1] = 0;
			mPointerInfo[2] = 0;
			mPointerInfo[4] = 0;
			return;
		}
		byte total_page = mPointerInfo[2];
		// If the cursor sits on the last item of the last page and the list has shrunk, step it up
		// one row; from row 0 it goes to the page's bottom row index instead.
		if (mPointerInfo[1] == mPointerInfo[2] - 1 && newsum < (mPointerInfo[2] - 1) * mPointerInfo[3] + mPointerInfo[4]
				&& mPointerInfo[0] == mPointerInfo[4] - 1) {
			mPointerInfo[0]--;
			mPointerInfo[0] = mPointerInfo[0] < 0 ? (byte) (mPointerInfo[3] - 1) : mPointerInfo[0];
		}
		byte new_pages = (byte) (newsum / mPointerInfo[3]);
		if (newsum % mPointerInfo[3] != 0) {
			new_pages++;
		}
		mPointerInfo[2] = new_pages;
		// When pages were lost and the list is shorter than before, step back one page, never
		// below page 0.
		if (new_pages < total_page && newsum < (total_page - 1) * mPointerInfo[3] + mPointerInfo[4]) {
			mPointerInfo[1]--;
			mPointerInfo[1] = mPointerInfo[1] < 0 ? 0 : mPointerInfo[1];
		}
		byte item_last_page = (byte) (newsum % mPointerInfo[3]);
		if (newsum % mPointerInfo[3] == 0) {
			item_last_page = mPointerInfo[3];
		}
		mPointerInfo[4] = item_last_page;
		// If the cursor's item index still lies beyond newsum, start over with initPager, putting
		// the cursor on item 0.
		if (pagerPosition(mPointerInfo) > (mPointerInfo[2] - 1) * mPointerInfo[3] + mPointerInfo[4]) {
			initPager(mPointerInfo, newsum, mPointerInfo[3], mPointerInfo[5], mPointerInfo[6]);
		}
	}

	/** 上下移动分页选择指针；确认返回 -1，返回键返回 -2 */
	private static int movePager(byte[] pi) {
		if (guardKey6 != Guard.values[6]) {
			return 0;
		}
		// Down: past the page's last row the row wraps to 0 on the next page, and past the last
		// page it wraps to page 0; with 16 items at 4 per page, item 15 moves to item 0. An empty
		// pager ignores the key.
		if (Input.isPressed(2)) {
			if (pi[2] <= 0) {
				return 0;
			}
			pi[0]++;
			if (pi[0] > pageCapacity(pi) - 1) {
				pi[0] = 0;
				pi[1]++;
				if (pi[1] > pi[2] - 1) {
					pi[1] = 0;
				}
			}
		} else if (Input.isPressed(1)) {
			if (pi[2] <= 0) {
				return 0;
			}
			pi[0]--;
			if (pi[0] < 0) {
				pi[1]--;
				if (pi[1] < 0) {
					pi[1] = (byte) (pi[2] - 1);
					pi[0] = (byte) (pi[4] - 1);
				} else {
					pi[0] = (byte) (pi[3] - 1);
				}
			}
		} else {
			// Confirm and back are only checked when neither direction key was pressed in this
			// tick.
			if (Input.isPressed(327680)) {
				return -1;
			}
			if (Input.isPressed(131072)) {
				return -2;
			}
		}
		return 0;
	}

	/** 当前页的选项数 */
	private static byte pageCapacity(byte[] pi) {
		if (guardKey4 != Guard.values[4]) {
			return 0;
		}
		// An empty pager (page 0, page count 0) is not treated as its last page, so it reports
		// pi[3].
		if (pi[1] == pi[2] - 1) {
			return pi[4];
		}
		return pi[3];
	}

	/** 指针对应的选项下标 */
	private static byte pagerPosition(byte[] pi) {
		if (guardKey3 != Guard.values[3]) {
			return 0;
		}
		// Absolute item index: page 2, row 1 at 4 per page gives 9. The result is cast to byte.
		return (byte) (pi[1] * pi[3] + pi[0]);
	}

	/**
	 * Draws one page of a chapter pager inside slot: an optional header row, then one
	 * Layout.STEP_H-high row per item through drawChapterRow, the row equal to pi[0] drawn
	 * selected. The caller's colour is restored at the end.
	 */
	private static void drawPagerList(Graphics g, byte[] pi, int[] slot) {
		if (guardKey5 != Guard.values[5]) {
			return;
		}
		int color = g.getColor();
		// Inset the slot by 2 px on every side.
		scratchRectA[0] = slot[0];
		scratchRectA[1] = slot[1] + 2;
		scratchRectA[2] = slot[2] + 2;
		scratchRectA[3] = slot[3] - 4;
		scratchRectA[4] = slot[4] - 4;
		if (pi[5] >= 0) {
			if (itemLabels != null) {
				String[] info = itemLabels[pi[5]];
				scratchRectD[0] = scratchRectA[0];
				scratchRectD[1] = scratchRectA[1];
				scratchRectD[2] = scratchRectA[2];
				// Header labels stop 11 px (8 + 3) short of the right edge.
				scratchRectD[3] = scratchRectA[3] - 8 - 3;
				scratchRectD[4] = scratchRectA[4];
				g.setColor(16777215);
				drawAnchoredText(g, info[0], scratchRectD, 20);
				drawAnchoredText(g, info[1], scratchRectD, 24);
				// Move the right edge in past the label's own width plus Layout.spacing, or by
				// labelGap when the label is narrower than that.
				scratchRectD[3] -= Layout.smallFont.stringWidth(info[2]) > labelGap
						? Layout.smallFont.stringWidth(info[2]) + Layout.spacing : labelGap;
				drawAnchoredText(g, info[2], scratchRectD, 24);
			}
			// A header row pushes the list down one row height.
			scratchRectA[2] += Layout.STEP_H;
			scratchRectA[4] -= Layout.STEP_H;
		}
		// With no pages a single marker text is drawn centred (anchor 65) instead of rows.
		if (pi[2] <= 0) {
			g.setColor(16777215);
			drawAnchoredText(g, "\u7a7a", scratchRectA, 65);
		} else {
			scratchRectB[1] = scratchRectA[1];
			scratchRectB[2] = scratchRectA[2];
			scratchRectB[3] = scratchRectA[3] - 8 - 3;
			scratchRectB[4] = Layout.STEP_H;
			// Rows cover items first_item to first_item + pageCapacity - 1; i counts rows on the
			// page, so the selected one is where i equals pi[0].
			int first_item = pi[1] * pi[3];
			int last_item = first_item + pageCapacity(pi) - 1;
			for (int i = 0, j = first_item; j <= last_item; i++, j++) {
				drawChapterRow(g, pi, scratchRectB, j, pi[0] == i);
				scratchRectB[2] += Layout.STEP_H;
			}
		}
		g.setColor(color);
	}

	/**
	 * Draws a scroll thumb in the barWidth-wide strip at the right edge of box, sized by the
	 * pager's item count and placed by pagerPosition.
	 */
	private static final void drawScrollBar(Graphics g, int frameId, int[] box, byte[] pi, int barWidth) {
		if (guardKey1 != Guard.values[1]) {
			return;
		}
		int x = box[1] + box[3] - barWidth;
		int y = box[2];
		int h = box[4];
		int total;
		if (pi[2] <= 0) {
			total = 1;
		} else {
			total = (pi[2] - 1) * pi[3] + pi[4];
		}
		scratchRectC[1] = x;
		scratchRectC[2] = y;
		scratchRectC[3] = barWidth;
		scratchRectC[4] = h;
		// Worked example: a 100 px bar with 3 items gives thumb (100 - 2) / 3 = 32 and step (98 -
		// 32) / 2 = 33, so item 2 starts 66 px down and ends at 98, the inner bottom.
		int thumbHeight = (box[4] - 2) / total;
		int step;
		if (total > 1) {
			step = (box[4] - 2 - thumbHeight) / (total - 1);
		} else {
			step = thumbHeight;
		}
		// Shift 2 px right and 1 px down into the bar; the thumb is barWidth - 4 wide.
		x += 2;
		y++;
		int offset = pagerPosition(pi) * step;
		int innerWidth = barWidth - 2;
		scratchRectC[1] = x;
		scratchRectC[2] = y;
		scratchRectC[3] = innerWidth - 2;
		// An empty pager gets a fixed 10 px thumb at the top.
		if (pi[2] <= 0) {
			scratchRectC[3] = innerWidth - 2;
			scratchRectC[4] = 10;
		} else {
			scratchRectC[2] += offset;
			scratchRectC[4] = thumbHeight;
		}
		// drawFrame only uses the rectangle's centre, so the thumb frame is placed at its middle.
		drawFrame(g, frameId, scratchRectC);
	}

	/**
	 * Draws one chapter row for item ind: selection background and colour from the cursor and lock
	 * state, the unit text at the left and its rating at the right.
	 */
	private static final void drawChapterRow(Graphics g, byte[] pi, int[] box, int ind, boolean drawCursor) {
		if (guardKey7 != Guard.values[7]) {
			return;
		}
		for (int i = textLines.length - 1; i >= 0; i--) {
			textLines[i] = null;
		}
		// The row's unit comes from the current chapter and the row's item index.
		byte chapter = chapterState[0];
		int unitId = getUnitId(chapter, ind);
		// Selected rows get a rounded background 5 px wider than the row; locked units keep the
		// dimmer text colour either way.
		if (drawCursor) {
			if (isUnlockedUnit(unitId)) {
				g.setColor(1920347);
				g.fillRoundRect(box[1], box[2], box[3] + 5, box[4], 8, 8);
				g.setColor(4258048);
			} else {
				g.setColor(1920347);
				g.fillRoundRect(box[1], box[2], box[3] + 5, box[4], 8, 8);
				g.setColor(8947848);
			}
		} else if (isUnlockedUnit(unitId)) {
			g.setColor(16777215);
		} else {
			g.setColor(8947848);
		}
		// The loop only checks that pi is this chapter's own pager and runs its body at most once;
		// for any other array all cells stay null and the row draws only its background.
		for (int i = 0; i < chapterCursors[chapter].length; i++) {
			if (pi != chapterCursors[chapter]) {
				continue;
			}
			textLines[0] = chapterOptions[chapter][ind];
			// Keeps the text after the first space; with no space, indexOf gives -1 and
			// substring(0) keeps the whole string.
			textLines[0] = textLines[0].substring(textLines[0].indexOf(' ') + 1);
			// An unrated unit (-1) shows a zero count; otherwise the stored level is shown with
			// the same suffix.
			if (unitLevels[chapterState[0]][ind] < 0) {
				textLines[1] = "0 \u661f";
			} else {
				textLines[1] = unitLevels[chapter][ind] + " \u661f";
			}
			break;
		}
		if (textLines[0] != null) {
			drawAnchoredText(g, textLines[0], box, 20);
		}
		if (textLines[1] != null) {
			drawAnchoredText(g, textLines[1], box, 24);
		}
		if (textLines[2] != null) {
			scratchRectD[0] = box[0];
			scratchRectD[1] = box[1];
			scratchRectD[2] = box[2];
			scratchRectD[3] = box[3] - labelGap;
			scratchRectD[4] = box[4];
			drawAnchoredText(g, textLines[2], scratchRectD, 24);
		}
	}

	/** 简单选择指针：[0] 当前选项，[1] 选项数，[2] 方向（0 左右，1 上下） */
	private static void initCursor(byte[] cursor, int count, int orientation) {
		if (guardKey2 != Guard.values[2]) {
			return;
		}
		cursor[0] = 0;
		cursor[1] = (byte) count;
		cursor[2] = (byte) orientation;
	}

	/**
	 * Moves and wraps the cursor: with 6 items, back from 0 gives 5 and forward from 5 gives 0.
	 * Returns -1 for confirm, -2 for back, else 0, also after a move; confirm wins when both are
	 * pressed.
	 */
	private static int pollCursor(byte[] cursor) {
		if (guardKey7 != Guard.values[7]) {
			return 0;
		}
		int res = 0;
		// Orientation 0 reads keys 4 and 8, orientation 1 reads keys 1 and 2; both checks run, so
		// two keys in one tick can cancel out.
		if (cursor[2] == 0 && Input.isPressed(4) || cursor[2] == 1 && Input.isPressed(1)) {
			cursor[0]--;
			cursor[0] = cursor[0] < 0 ? (byte) (cursor[1] - 1) : cursor[0];
		}
		if (cursor[2] == 0 && Input.isPressed(8) || cursor[2] == 1 && Input.isPressed(2)) {
			cursor[0]++;
			cursor[0] = cursor[0] > cursor[1] - 1 ? 0 : cursor[0];
		}
		if (Input.isPressed(327680)) {
			res = -1;
		} else if (Input.isPressed(131072)) {
			res = -2;
		}
		return res;
	}

	/**
	 * Clears every slot first, so images from the other group are dropped. Group 0 loads the menu
	 * images, group 1 the battle HUD images, including both digit strips and the marker images;
	 * any other value leaves all slots null.
	 */
	public static final void loadImages(int group) {
		if (guardKey5 != Guard.values[5]) {
			return;
		}
		try {
			releaseImages();
			if (group == 0) {
				images[4] = Image.createImage("/bin/tank.png");
				images[6] = Image.createImage("/bin/pintu.png");
				images[7] = Image.createImage("/bin/biaoti.png");
				images[10] = Image.createImage("/bin/tankAttribute_1.png");
				images[21] = Image.createImage("/bin/shizi03.png");
			} else if (group == 1) {
				images[3] = Image.createImage("/bin/gameui.png");
				images[6] = Image.createImage("/bin/pintu.png");
				images[15] = Image.createImage("/bin/hp.png");//生命值
				images[16] = Image.createImage("/bin/hp1.png");//生命值危急
				images[17] = Image.createImage("/bin/zhuangdang.png");//装弹
				images[18] = Image.createImage("/bin/planetime.png");//蓄力
				images[19] = Image.createImage("/bin/shizi01.png");
				images[20] = Image.createImage("/bin/shizi02.png");
				images[22] = Image.createImage("/bin/black-star.png");
				images[23] = Image.createImage("/bin/red-star.png");
			}
		} catch (Exception e) {
			System.out.println("GameUI:loadImages():ERROR!");
		}
	}

	/**
	 * 释放游戏主界面的所有Image资源
	 */
	public static final void releaseImages() {
		if (guardKey4 != Guard.values[4]) {
			return;
		}
		for (int i = 0; i < images.length; i++) {
			images[i] = null;
		}
		// Only a hint to the VM to reclaim the dropped images.
		System.gc();
	}

	public static final int[][] getFrames(int key) {
		if (guardKey7 != Guard.values[7]) {
			return null;
		}
		// Keys are the decimal string of module<<16 | action<<8 | frame; 524290 is module 8, frame
		// 2, the dialog layout used across the menus. A frame without placeholders has no entry,
		// giving null.
		return (int[][]) frameCache.get(String.valueOf(key));
	}

	/** 把帧中的占位块（图像号为负）换算成屏幕矩形，按 模块<<16|动作<<8|帧 缓存 */
	private static void buildFrameCache() {
		if (guardKey0 != Guard.values[0]) {
			return;
		}
		frameCache = new Hashtable();
		Hashtable spriteList = new Hashtable();
		for (int i = 0; i < sprite.length; i++) {
			if (sprite[i][0] < 0) {
				spriteList.put(String.valueOf(i), sprite[i]);
			}
		}
		// With no placeholder rows nothing is cached and every getFrames call returns null.
		if (spriteList.size() == 0) {
			return;
		}
		for (int p = 0; p < frame.length; p++) {
			for (int a = 0; a < frame[p].length; a++) {
				for (int f = 0; f < frame[p][a].length; f++) {
					Vector rects = new Vector();
					// Each piece takes three shorts, so the count is length / 3.
					int spritesCnt = frame[p][a][f].length / 3;
					if (spritesCnt == 0) {
						spritesCnt = 1;
					}
					for (int i = 0; i < spritesCnt; i++) {
						String key = String.valueOf(frame[p][a][f][i * 3]);
						if (spriteList.containsKey(key)) {
							short[] ent = (short[]) spriteList.get(key);
							short subImgID = ent[0];
							short w = ent[4];
							short h = ent[5];
							short x = frame[p][a][f][i * 3 + 1];
							short y = frame[p][a][f][i * 3 + 2];
							// Worked example: module 1 frame 0 starts with row 118 (100x22) at (0,
							// -31), giving {-1, 0 - 50 + 120, -31 - 11 + 160, 100, 22} = {-1, 70,
							// 118, 100, 22}, the first main-menu button slot.
							rects.addElement(new int[]{subImgID, x - (w >> 1) + 120, y - (h >> 1) + 160, w, h});
						}
					}
					// Frames without placeholders get no entry, and the slot order matches the
					// order of placeholders in the frame.
					if (rects.size() != 0) {
						int[][] rect = new int[rects.size()][5];
						for (int m = 0, n = 0; m < rect.length; m++, n++) {
							rect[m] = (int[]) rects.elementAt(n);
						}
						frameCache.put(String.valueOf(p << 16 | a << 8 | f), rect);
					}
				}
			}
		}
	}

	/**
	 * Decodes the three 8-bit fields of frameId, then draws every drawable piece of that frame
	 * centred on the slot's centre plus the piece's offset.
	 */
	private static void drawFrame(Graphics g, int frameId, int[] slot) {
		if (guardKey5 != Guard.values[5]) {
			return;
		}
		// For example 259 = 1<<8 | 3 gives module 0, action 1, frame 3.
		int id = frameId >> 16 & 0xff;
		int state = frameId >> 8 & 0xff;
		int frameID = frameId >> 0 & 0xff;
		int cx = slot[1] + (slot[3] >> 1);
		int cy = slot[2] + (slot[4] >> 1);
		short[] f = frame[id][state][frameID];
		int cnt = f.length;
		int v = 0;
		while (v < cnt) {
			short subImgID = f[v++];
			short[] spr = sprite[subImgID];
			// Placeholder rows only define layout; skip them together with their two offset
			// values.
			if (spr[0] < 0) {
				v++;
				v++;
				continue;
			}
			short transform;
			// Rows with a sixth value carry a transform; others are drawn untransformed.
			if (spr.length > 5) {
				transform = spr[5];
			} else {
				transform = 0;
			}
			short dx = f[v++];
			short dy = f[v++];
			// A missing image is reported on the console with the frame's ids.
			if (images[spr[0]] == null) {
				System.out.println("UI image=null! subImgID=" + subImgID);
				System.out.println("\tid=" + id + "  state=" + state + "  frameID=" + frameID);
			}
			// Worked example: row 13 (10x25) at offset (-32, -148) in the full-screen slot is
			// drawn from (120 - 32 - 5, 160 - 148 - 12) = (83, 0).
			GameCanvas.drawImageRegion(g, images[spr[0]], spr[1], spr[2], spr[3], spr[4],
					cx + dx - (spr[3] >> 1), cy + dy - (spr[4] >> 1), 20, transform);
		}
	}

	private static void drawFrameGroup(Graphics g, int groupId) {
		if (guardKey7 != Guard.values[7]) {
			return;
		}
		// Draws a frame centred on the whole screen through frameOffsets.
		drawFrame(g, groupId, frameOffsets);
	}

	/**
	 * Returns the point a MIDP anchor refers to in a slot: 20 (TOP|LEFT) the top-left corner, 17
	 * (TOP|HCENTER) the top centre, 24 the top right, 33, 36 and 40 the bottom ones, 3, 6 and 10
	 * the vertical middle. 65 (BASELINE|HCENTER) uses the middle plus Layout.centerOffsetY; any
	 * other anchor yields (0, 0).
	 */
	private static int[] anchorPoint(int[] slot, int anchor) {
		if (guardKey2 != Guard.values[2]) {
			return null;
		}
		int[] conds = new int[2];
		switch (anchor) {
		case 3:
			conds[0] = slot[1] + (slot[3] >> 1);
			conds[1] = slot[2] + (slot[4] >> 1);
			break;
		case 6:
			conds[0] = slot[1];
			conds[1] = slot[2] + (slot[4] >> 1);
			break;
		case 10:
			conds[0] = slot[1] + slot[3];
			conds[1] = slot[2] + (slot[4] >> 1);
			break;
		case 17:
			conds[0] = slot[1] + (slot[3] >> 1);
			conds[1] = slot[2];
			break;
		case 20:
			conds[0] = slot[1];
			conds[1] = slot[2];
			break;
		case 24:
			conds[0] = slot[1] + slot[3];
			conds[1] = slot[2];
			break;
		case 33:
			conds[0] = slot[1] + (slot[3] >> 1);
			conds[1] = slot[2] + slot[4];
			break;
		case 36:
			conds[0] = slot[1];
			conds[1] = slot[2] + slot[4];
			break;
		case 40:
			conds[0] = slot[1] + slot[3];
			conds[1] = slot[2] + slot[4];
			break;
		case 65:
			conds[0] = slot[1] + (slot[3] >> 1);
			conds[1] = slot[2] + (slot[4] >> 1) + Layout.centerOffsetY;
			break;
		default:
			break;
		}
		return conds;
	}

	public static final void drawAnchoredText(Graphics g, String text, int[] slot, int anchor) {
		if (guardKey2 != Guard.values[2]) {
			return;
		}
		// Null text draws nothing; the caller's current colour is used.
		if (text != null) {
			int[] conds = anchorPoint(slot, anchor);
			g.drawString(text, conds[0], conds[1], anchor);
		}
	}

	/**
	 * Draws four copies shifted 1 px left, right, up and down in outlineColor, then the text
	 * itself; leaves textColor as the current colour.
	 */
	public static final void drawOutlinedText(Graphics g, String text, int[] slot, int outlineColor, int textColor,
			int anchor) {
		if (guardKey4 != Guard.values[4]) {
			return;
		}
		int[] conds = anchorPoint(slot, anchor);
		g.setColor(outlineColor);
		g.drawString(text, conds[0] - 1, conds[1], anchor);
		g.drawString(text, conds[0] + 1, conds[1], anchor);
		g.drawString(text, conds[0], conds[1] - 1, anchor);
		g.drawString(text, conds[0], conds[1] + 1, anchor);
		g.setColor(textColor);
		g.drawString(text, conds[0], conds[1], anchor);
	}

	/**
	 * 自动折行的文本绘制，'&' 强制换行
	 * 
	 * @param g
	 *            绘图
	 * @param text
	 *            文本内容
	 * @param lineGap
	 *            纵向偏移
	 * @param slot
	 *            坐标
	 * @param anchor
	 *            对齐
	 * @param outline
	 *            非 0 时描边绘制
	 * @return 最后一行之后的纵坐标
	 */
	public static final int drawWrappedText(Graphics g, String text, int lineGap, int[] slot, int anchor, int outline) {
		if (guardKey3 != Guard.values[3]) {
			return 0;
		}
		int line_w = 0; /** 行宽 */
		String line = null; /** 当前行段落 */
		int x = slot[1]; /** 起始横坐标 */
		int y = slot[2]; /** 起始纵坐标 */
		int w = slot[3]; /** 可折行宽度 */
		int y_last = 0;
		int index = 0;
		// Widths add up per character; a line is emitted at '&', at the character that overflows
		// w, or at the last character.
		for (int c = 0; c < text.length(); c++) {
			line_w += g.getFont().charWidth(text.charAt(c));
			// The '&' ends the line and is left out of it.
			if (text.charAt(c) == '&') {
				line = text.substring(index, c - 1 + 1);
				index = c + 1;
				line_w = 0;
			} else if (line_w > w) {
				c--;
				line = text.substring(index, c + 1);
				line_w = 0;
				index = c + 1;
			} else if (c == text.length() - 1) {
				line = text.substring(index, c + 1);
				line_w = 0;
			}
			if (line != null) {
				// Each line is clipped to the slot, so scrolled lines outside it are hidden.
				g.setClip(slot[1], slot[2], slot[3], slot[4]);
				// 17 centres each line horizontally in the slot, 20 starts it at the slot's left;
				// other anchors draw nothing but still advance y.
				switch (anchor) {
				case 17:
					x = slot[1] + slot[3] / 2;
					if (outline == 0) {
						g.drawString(line, x, y + lineGap, anchor);
						break;
					}
					// Outlined lines use outline colour 0 and fill colour 16777215.
					drawOutlinedText(g, line, new int[]{0, x, y + lineGap, 0, 0}, 0, 16777215, anchor);
					break;
				case 20:
					if (outline == 0) {
						g.drawString(line, x, y + lineGap, anchor);
						break;
					}
					drawOutlinedText(g, line, new int[]{0, x, y + lineGap, 0, 0}, 0, 16777215, anchor);
					break;
				default:
					break;
				}
				// Lines are Layout.STEP_H + 2 apart.
				y += Layout.STEP_H + 2;
				y_last = y;
				line = null;
				// Restores the full-screen clip after each line.
				g.setClip(0, 0, 240, 320);
			}
		}
		// Returns the y after the last line, not counting lineGap; empty text returns 0.
		return y_last;
	}

	private static int pollNavigation() {
		if (guardKey4 != Guard.values[4]) {
			return 0;
		}
		// Confirm gives -1, back -2, otherwise 0; no cursor is moved.
		if (Input.isPressed(327680)) {
			return -1;
		}
		if (Input.isPressed(131072)) {
			return -2;
		}
		return 0;
	}

	public static final void drawTimeText(Graphics g, int totalTime, int[] slot, boolean useDigits) {
		if (guardKey0 != Guard.values[0]) {
			return;
		}
		// Each tick counts as 70 ms and seconds round up: 1000 ticks give 70000 ms, 70 s, shown as
		// " 01:10"; 15 ticks give 1050 ms, shown as 2 s.
		int millis = totalTime * 70;
		int sec = millis / 1000 + (millis % 1000 > 0 ? 1 : 0);
		int min = sec / 60;
		String minutes = "" + min;
		if (min < 10) {
			minutes = "0" + min;
		}
		int restSec = sec % 60;
		String seconds = "" + restSec;
		if (restSec < 10) {
			seconds = "0" + restSec;
		}
		if (useDigits) {
			// The digit-strip path draws with images[20], right-aligned at the slot's right edge.
			drawDigits(g, images[20], " " + minutes + ":" + seconds, slot, 4, 0);
			return;
		}
		drawOutlinedText(g, " " + minutes + ":" + seconds, slot, 0, 4258048, 17);
	}

	/**
	 * 用数字图像绘制数字串（图像横向排列 0-9 与 ':'）
	 */
	public static final void drawDigits(Graphics g, Image number, String digit, int[] box, int pos, int gap) {
		if (guardKey2 != Guard.values[2]) {
			return;
		}
		// The strip holds eleven equal glyphs, 0 to 9 then ':', so each glyph is a tenth of 110 px
		// in a 110 px strip, 10 px.
		int numberW = number.getWidth() / 11;
		int numberH = number.getHeight();
		int startX = 0, startY = 0;
		// Every mode starts at the box's right edge and works leftwards; 1 aligns to the box
		// bottom, 2 and 5 add 5 px, and an unlisted mode starts at (0, 0).
		switch (pos) {
		case 0:
			startX = box[1] + box[3];
			startY = box[2];
			break;
		case 1:
			startX = box[1] + box[3];
			startY = box[2] + box[4] - numberH;
			break;
		case 2:
			startX = box[1] + box[3];
			startY = box[2] + 5;
			break;
		case 4:
			startX = box[1] + box[3];
			startY = box[2];
			break;
		case 5:
			startX = box[1] + box[3] + 5;
			startY = box[2] + 5;
			break;
		default:
			break;
		}
		// Characters are placed from the last one backwards; a space is skipped but still holds
		// its place.
		for (int i = digit.length() - 1; i >= 0; i--) {
			int n = 0;
			switch (digit.charAt(i)) {
			case ' ':
				continue;
			case ':':
				n = 10;
				break;
			default:
				n = digit.charAt(i) - '0';
				break;
			}
			// Worked example: "12" with 10 px glyphs, gap 0 and right edge 200: '2' goes at 190
			// and '1' at 180; the strip is drawn n glyphs further left so only glyph n shows
			// through the clip.
			int pieceX = startX - (digit.length() - i) * (numberW + gap);
			g.setClip(pieceX, startY, numberW, numberH);
			g.drawImage(number, pieceX - n * numberW, startY, 20);
		}
		// Restores the full-screen clip for later drawing.
		g.setClip(0, 0, 240, 320);
	}

	public static final void tickScreen() {
		if (guardKey3 != Guard.values[3]) {
			return;
		}
		// Only the top screen handles keys; tickCount then counts this tick for it.
		runKeyAction(currentScreen);
		tickCount++;
	}

	public static final void drawScreenStack(Graphics g) {
		if (guardKey3 != Guard.values[3]) {
			return;
		}
		// Clears to black, then paints every stacked screen from bottom to top, so a screen drawn
		// without a background appears over the ones below it.
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		for (int i = 0; i <= stackTop; i++) {
			drawScreen(g, screenStack[i]);
		}
	}

	public static final void pushScreen(int screen) {
		if (guardKey3 != Guard.values[3]) {
			return;
		}
		// Each push restarts scrolling and tickCount, even when returning to a screen already on
		// the stack.
		scrollOffset = 0;
		tickCount = 0;
		boolean found = false;
		// A screen already on the stack is not added again: the stack is cut back to it. With [0,
		// 4], pushing 0 leaves [0], current 0, previous -1.
		for (int i = 0; i <= stackTop; i++) {
			if (screenStack[i] != screen) {
				continue;
			}
			found = true;
			stackTop = i;
			currentScreen = screenStack[stackTop];
			if (stackTop > 0) {
				previousScreen = screenStack[stackTop - 1];
			} else {
				previousScreen = -1;
			}
			break;
		}
		// A new screen goes on top and the old top becomes previousScreen.
		if (!found) {
			previousScreen = currentScreen;
			currentScreen = screen;
			stackTop++;
			screenStack[stackTop] = currentScreen;
		}
		// Runs the screen's entry hook in both cases.
		runUpdateAction(currentScreen);
	}

	public static final void popScreen() {
		if (guardKey7 != Guard.values[7]) {
			return;
		}
		// Drops the top entry and makes the one below current, with previousScreen the entry below
		// that or -1.
		stackTop--;
		if (stackTop >= 0) {
			currentScreen = screenStack[stackTop];
			if (stackTop > 0) {
				previousScreen = screenStack[stackTop - 1];
				return;
			}
			previousScreen = -1;
			return;
		}
		// 堆栈已空
		currentScreen = -1;
		// Popping an empty stack keeps stackTop at -1.
		if (stackTop < -1) {
			stackTop = -1;
		}
	}

	/**
	 * Key handling for the main menu: an open dialog takes the keys first; otherwise the cursor
	 * moves and confirm acts on the selected item.
	 */
	private static final void handleMainMenuKeys() {
		if (guardKey1 != Guard.values[1]) {
			return;
		}
		if (confirmLoad) {
			if (Input.isPressed(327680)) {
				confirmLoad = false;
				return;
			}
			if (Input.isPressed(131072)) {
				confirmLoad = false;
				return;
			}
		} else {
			if (confirmNewGame) {
				// Confirm wipes the saved record store, resets the game and chapter state,
				// replaces this menu with the chapter screen (1) and sizes the chapter pagers;
				// resetChapterState has to come first because it creates the pagers that
				// resetAllPagers resizes.
				if (Input.isPressed(327680)) {
					GameCanvas.deleteRecordStore("RMS_GAME_moto");
					GameCanvas.resetGame();
					resetChapterState();
					popScreen();
					levelChanged = false;
					resetAllPagers();
					pushScreen(1);
					confirmNewGame = false;
					return;
				}
				if (Input.isPressed(131072)) {
					confirmNewGame = false;
				}
				return;
			}
			if (confirmExit) {
				if (Input.isPressed(327680)) {
					popScreen();
					GameCanvas.exitGame();
					return;
				}
				if (Input.isPressed(131072)) {
					confirmExit = false;
				}
				return;
			}
			// A vertical cursor; only confirm (-1) acts, and back does nothing here.
			int res = pollCursor(menuState);
			switch (res) {
			case -1:
				switch (menuState[0]) {
				case 0:
					// Item 0 asks before overwriting when a saved game exists, otherwise starts a
					// fresh game directly.
					if (GameCanvas.checkSavedGame()[0]) {
						confirmNewGame = true;
						return;
					}
					GameCanvas.resetGame();
					resetChapterState();
					popScreen();
					levelChanged = false;
					resetAllPagers();
					pushScreen(1);
					return;
				case 1:
					// Item 1 loads the saved game and goes to the chapter screen, or opens the
					// no-save dialog.
					if (GameCanvas.checkSavedGame()[0]) {
						GameCanvas.loadRecordStore("RMS_GAME_moto", 1);
						resetChapterState();
						popScreen();
						levelChanged = false;
						resetAllPagers();
						pushScreen(1);
						return;
					}
					confirmLoad = true;
					return;
				case 2:
					// Settings and help are pushed on top of the menu, so their previousScreen is
					// 0.
					pushScreen(4);
					return;
				case 3:
					pushScreen(5);
					return;
				case 4:
					// The about screen replaces the menu; its back key pushes the menu again.
					popScreen();
					pushScreen(6);
					return;
				case 5:
					confirmExit = true;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	private static final void drawMainMenu(Graphics g) {
		if (guardKey4 != Guard.values[4]) {
			return;
		}
		// Module 1 layout: slots 0 to 5 are the button positions, slots 6 to 11 the matching label
		// positions.
		int[][] slots = getFrames(65536);
		drawFrameGroup(g, 0);
		for (int i = 0; i < 6; i++) {
			drawFrame(g, 2, slots[i]);
			g.setColor(16777215);
			drawAnchoredText(g, mainMenuItems[i], slots[6 + i], 17);
		}
		// Frame 3 and a second label colour mark the selected item.
		drawFrame(g, 3, slots[menuState[0]]);
		g.setColor(4258048);
		drawAnchoredText(g, mainMenuItems[menuState[0]], slots[6 + menuState[0]], 17);
		// Dialog layout 524290: slot 0 panel, 1 title, 2 message, 3 and 4 the two buttons; only
		// the first open dialog is drawn.
		if (confirmNewGame) {
			int[][] cSlots = getFrames(524290);
			drawFrame(g, 29, cSlots[0]);
			drawFrame(g, 4, cSlots[3]);
			drawOutlinedText(g, okCancelTexts[0], cSlots[3], 0, 10657143, 17);
			drawFrame(g, 4, cSlots[4]);
			drawOutlinedText(g, okCancelTexts[1], cSlots[4], 0, 10657143, 17);
			g.setColor(16711680);
			drawAnchoredText(g, alertTexts[0], cSlots[1], 17);
			g.setColor(4258048);
			drawWrappedText(g, alertTexts[1], 0, cSlots[2], 20, 0);
			return;
		}
		if (confirmExit) {
			int[][] cSlots = getFrames(524290);
			drawFrame(g, 29, cSlots[0]);
			drawFrame(g, 4, cSlots[3]);
			drawOutlinedText(g, okCancelTexts[0], cSlots[3], 0, 10657143, 17);
			drawFrame(g, 4, cSlots[4]);
			drawOutlinedText(g, okCancelTexts[1], cSlots[4], 0, 10657143, 17);
			g.setColor(16711680);
			drawAnchoredText(g, exitTexts[0], cSlots[1], 17);
			g.setColor(4258048);
			drawAnchoredText(g, exitTexts[1], cSlots[2], 17);
			return;
		}
		if (confirmLoad) {
			int[][] cSlots = getFrames(524290);
			drawFrame(g, 29, cSlots[0]);
			drawFrame(g, 4, cSlots[3]);
			drawOutlinedText(g, okBackTexts[0], cSlots[3], 0, 10657143, 17);
			drawFrame(g, 4, cSlots[4]);
			drawOutlinedText(g, okBackTexts[1], cSlots[4], 0, 10657143, 17);
			g.setColor(16711680);
			drawAnchoredText(g, alertTexts[0], cSlots[1], 17);
			g.setColor(4258048);
			drawAnchoredText(g, alertTexts[2], cSlots[2], 17);
		}
	}

	public static final int getUnitLevel(int chapter, int index) {
		if (guardKey2 != Guard.values[2]) {
			return 0;
		}
		// -1 means unrated.
		return unitLevels[chapter][index];
	}

	public static final int getUnitLevelById(int unitId) {
		if (guardKey1 != Guard.values[1]) {
			return 0;
		}
		// Position comes from the reverse lookup of unitIndexes.
		int[] pos = findUnitPosition(unitId);
		return getUnitLevel(pos[0], pos[1]);
	}

	public static final int getUnitId(int chapter, int index) {
		if (guardKey2 != Guard.values[2]) {
			return 0;
		}
		return unitIndexes[chapter][index];
	}

	public static final int[] findUnitPosition(int unitId) {
		if (guardKey1 != Guard.values[1]) {
			return null;
		}
		// Linear search returning {chapter, position}, or null when the id is in no row.
		for (int i = 0; i < unitIndexes.length; i++) {
			for (int j = 0; j < unitIndexes[i].length; j++) {
				if (unitIndexes[i][j] == unitId) {
					return new int[]{i, j};
				}
			}
		}
		return null;
	}

	/** 第一关总是开放；已评级或前一关已评级的关卡开放 */
	public static final boolean isUnlockedUnit(int unitId) {
		if (guardKey6 != Guard.values[6]) {
			return false;
		}
		// Example: unit 3, first of chapter 1, opens once unit 2 has any rating of 0 or more, even
		// while unit 3 itself is unrated.
		if (unitId == unitIndexes[0][0]) {
			return true;
		}
		int level = getUnitLevelById(unitId);
		if (level > -1) {
			return true;
		}
		int prevLevel = getUnitLevelById(unitId - 1);
		if (prevLevel > -1 && level == -1) {
			return true;
		}
		return false;
	}

	private static final void resetChapterState() {
		if (guardKey2 != Guard.values[2]) {
			return;
		}
		// Fresh cursors and empty pagers for every chapter and for the tank list; callers follow
		// with resetAllPagers to give the chapter pagers their items.
		chapterState = new byte[3];
		initCursor(chapterState, chapterTitles.length, 0);
		chapterCursors = new byte[chapterTitles.length][];
		for (int i = 0; i < chapterTitles.length; i++) {
			chapterCursors[i] = new byte[7];
			initPager(chapterCursors[i], 0, 4, (byte) -1, (byte) 2);
		}
		tankSlots = new byte[itemIds.length];
		initPager(tankSlots, 0, 4, (byte) -1, (byte) 2);
	}

	private static final void resetScrollOffset() {
		if (guardKey3 != Guard.values[3]) {
			return;
		}
		// Starts the chapter description at the top of slot 5 of the chapter layout (module 4).
		int[][] slots = getFrames(262144);
		scrollOffset = slots[5][2];
	}

	/** 过关后把选择指针移到下一关，跨章时切换章节 */
	private static final void advanceUnitCursor() {
		if (guardKey0 != Guard.values[0]) {
			return;
		}
		levelChanged = false;
		// Only scene ids below 12 advance the cursor; the scene id is used as a unit id.
		if (GameCanvas.sceneId < 12) {
			int[] beforeEnter = findUnitPosition(GameCanvas.sceneId);
			int[] afterEnter = findUnitPosition(GameCanvas.sceneId + 1);
			// Example: scene 2 (chapter 0, position 2) is followed by unit 3 (chapter 1, position
			// 0), so the chapter cursor moves to chapter 1 and its pager row to 0.
			if (beforeEnter[0] != afterEnter[0]) {
				levelChanged = true;
				chapterState[0] = (byte) afterEnter[0];
				chapterCursors[chapterState[0]][0] = 0;
				return;
			}
			byte[] chapterCursor = chapterCursors[chapterState[0]];
			// Within a chapter the row moves down one as in movePager, wrapping at the page and
			// list ends; an empty pager is left alone.
			if (chapterCursor[2] <= 0) {
				return;
			}
			chapterCursor[0]++;
			if (chapterCursor[0] > pageCapacity(chapterCursor) - 1) {
				chapterCursor[0] = 0;
				chapterCursor[1]++;
				if (chapterCursor[1] > chapterCursor[2] - 1) {
					chapterCursor[1] = 0;
				}
			}
		}
	}

	private static final void resetAllPagers() {
		if (guardKey0 != Guard.values[0]) {
			return;
		}
		// Gives each chapter pager as many items as the chapter has options.
		resetPager(chapterCursors[0], chapterOptions[0].length);
		resetPager(chapterCursors[1], chapterOptions[1].length);
		resetPager(chapterCursors[2], chapterOptions[2].length);
		resetPager(chapterCursors[3], chapterOptions[3].length);
	}

	/**
	 * Key handling for the chapter screen: left and right pick the chapter, up and down pick a
	 * unit in it, confirm opens the armory for an unlocked unit and back returns to the main menu.
	 */
	private static final void handleChapterKeys() {
		if (guardKey2 != Guard.values[2]) {
			return;
		}
		if (pendingBattle) {
			if (Input.isPressed(327680)) {
				pendingBattle = false;
				return;
			}
			if (Input.isPressed(131072)) {
				pendingBattle = false;
				return;
			}
		} else {
			// The pager of the chapter chosen in this same tick then takes up, down, confirm and
			// back.
			pollCursor(chapterState);
			selectedChapter = chapterState[0];
			int res = movePager(chapterCursors[selectedChapter]);
			switch (res) {
			case -2:
				popScreen();
				pushScreen(0);
				break;
			case -1: {
				byte pager = pagerPosition(chapterCursors[selectedChapter]);
				int mappedPageUnitIndex = getUnitId(selectedChapter, pager);
				// An unlocked unit is remembered and the armory (2) replaces this screen; a locked
				// one opens the warning dialog.
				if (isUnlockedUnit(mappedPageUnitIndex)) {
					selectedUnitId = mappedPageUnitIndex;
					popScreen();
					pushScreen(2);
					break;
				}
				pendingBattle = true;
				break;
			}
			default:
				break;
			}
			// Any direction key restarts the description scroll from the bottom of slot 5 by
			// setting the offset to its height.
			if (Input.isPressed(4) || Input.isPressed(1) || Input.isPressed(8) || Input.isPressed(2)) {
				int[][] slots = getFrames(262144);
				scrollOffset = slots[5][4];
			}
		}
	}

	/**
	 * Draws the chapter screen: background, lock and fade masks, scrolling description, title,
	 * unit list with scroll bar, buttons, arrows, currency bar and the locked-unit dialog on top.
	 */
	private static final void drawChapterScreen(Graphics g) {
		if (guardKey2 != Guard.values[2]) {
			return;
		}
		int[][] slots = getFrames(262144);
		drawFrameGroup(g, 1);
		byte pager = pagerPosition(chapterCursors[selectedChapter]);
		// A chapter whose first unit is locked is dimmed behind its content.
		if (!isUnlockedUnit(getUnitId(selectedChapter, 0))) {
			Geometry.fillAlphaRect(g, slots[6][1], slots[6][2], slots[6][3], slots[6][4], -1157627904);
		}
		if (levelChanged && tickCount < 20) {
			// 新章节开放时的淡出遮罩
			int alpha = 187 - tickCount * 5;
			int color = alpha << 24 & ~0xffffff;
			Geometry.fillAlphaRect(g, slots[6][1], slots[6][2], slots[6][3], slots[6][4], color);
		}
		drawFrame(g, 19, slots[5]);
		int h = drawWrappedText(g, blankLines[getUnitId(selectedChapter, pager)], scrollOffset,
				new int[]{slots[5][0], slots[5][1] + 20, slots[5][2] + 10, slots[5][3] - 40, slots[5][4] - 20}, 17, 1);
		// Scrolls up 5 px per frame; once the offset drops below the box height minus the returned
		// bottom it restarts at the box height, and with an empty string, whose bottom is 0, that
		// happens every frame.
		scrollOffset -= 5;
		if (scrollOffset < -h + slots[5][4]) {
			scrollOffset = slots[5][4];
		}
		// The side arrows blink, drawn on every tenth tick, and a held direction draws its pressed
		// arrow below.
		if (tickCount % 10 == 0) {
			drawFrame(g, 20, new int[]{slots[7][0], slots[7][1], slots[7][2], slots[7][3], slots[7][4]});
			drawFrame(g, 21, new int[]{slots[8][0], slots[8][1], slots[8][2], slots[8][3], slots[8][4]});
		}
		drawFrame(g, 18, slots[1]);
		drawOutlinedText(g, chapterTitles[chapterState[0]], slots[3], 0, 16777215, 17);
		drawFrame(g, 22, slots[9]);
		drawPagerList(g, chapterCursors[selectedChapter], slots[10]);
		drawFrame(g, 23, slots[11]);
		drawFrame(g, 4, slots[16]);
		drawOutlinedText(g, okBackTexts[0], slots[16], 0, 10657143, 17);
		drawFrame(g, 4, slots[17]);
		drawOutlinedText(g, okBackTexts[1], slots[17], 0, 10657143, 17);
		drawFrame(g, 36, slots[14]);
		drawFrame(g, 11, slots[15]);
		if (Input.isHeld(4)) {
			drawFrame(g, 20, slots[7]);
		} else if (Input.isHeld(8)) {
			drawFrame(g, 21, slots[8]);
		} else if (Input.isHeld(1)) {
			drawFrame(g, 25, slots[12]);
		} else if (Input.isHeld(2)) {
			drawFrame(g, 24, slots[13]);
		}
		drawScrollBar(g, 26, slots[18], chapterCursors[selectedChapter], 8);
		drawCurrencyBar(g);
		if (pendingBattle) {
			int[][] cSlots = getFrames(524290);
			drawFrameGroup(g, 29);
			g.setColor(16711680);
			drawAnchoredText(g, alertTexts[0], cSlots[1], 17);
			g.setColor(4258048);
			drawAnchoredText(g, statusMessages[1], cSlots[2], 17);
			drawFrame(g, 4, cSlots[3]);
			drawFrame(g, 4, cSlots[4]);
			drawOutlinedText(g, okBackTexts[0], cSlots[3], 0, 10657143, 17);
			drawOutlinedText(g, okBackTexts[1], cSlots[4], 0, 10657143, 17);
		}
	}

	private static void drawCurrencyBar(Graphics g) {
		if (guardKey4 != Guard.values[4]) {
			return;
		}
		int[][] slots = getFrames(262144);
		// Left-pads gold with zeros to six digits: 1234 becomes "001234"; six or more digits get
		// no padding.
		String[] digits = {"0", "0", "0", "0", "0", "0"};
		String appendDigit = "";
		for (int i = 0; i < digits.length - ("" + GameCanvas.gold).length(); i++) {
			appendDigit = appendDigit + digits[i];
		}
		drawDigits(g, images[21], appendDigit + GameCanvas.gold, slots[0], 5, 7);
	}

	public static final void updateDigits(int current, int max) {
		if (guardKey0 != Guard.values[0]) {
			return;
		}
		// While counting is under way the stored cachedValue replaces the passed value.
		if (direction != 0) {
			current = cachedValue;
		}
		direction = (byte) (current < max ? 1 : current > max ? -1 : 0);
		if (direction == 0) {
			return;
		}
		// Splits the value into decimal digits, least significant first; 305 fills the counters
		// with 5, 0, 3, 0, 0, 0.
		String number = String.valueOf(current);
		for (int i = 0; i < 6; i++) {
			if (i < number.length()) {
				setCounterDigit(digitCounters[i],
						Integer.parseInt("" + number.charAt(number.length() - 1 - i)));
			} else {
				setCounterDigit(digitCounters[i], 0);
			}
		}
	}

	public static final void setCounterDigit(int[] counter, int d) {
		if (guardKey7 != Guard.values[7]) {
			return;
		}
		counter[0] = d;
	}

	private static final void initTankStats() {
		if (guardKey2 != Guard.values[2]) {
			return;
		}
		// Runs when the armory is entered: sizes the tank pager, then scales four
		// Fighter.frameTables columns into bar lengths.
		resetTankSlots();
		tankStats = new int[Fighter.frameTables.length][4];
		for (int i = 0; i < tankStats.length; i++) {
			// Each column is scaled so its stated divisor maps to 51: a column-9 value of 80 gives
			// 80 * 51 / 80 = 51.
			tankStats[i][0] = Fighter.frameTables[i][9] * 51 / 80;//火力
			tankStats[i][1] = Fighter.frameTables[i][1] * 51 / 280;//装甲
			tankStats[i][2] = Fighter.frameTables[i][24] * 51 / 7;//移动
			tankStats[i][3] = Fighter.frameTables[i][8] * 51 / 30;//装弹
		}
	}

	private static final void resetTankSlots() {
		if (guardKey7 != Guard.values[7]) {
			return;
		}
		resetPager(tankSlots, itemIds.length);
	}

	private static final void handleArmoryKeys() {
		if (guardKey4 != Guard.values[4]) {
			return;
		}
		// The pager is polled before the dialog check, so up and down move the cursor even while
		// the dialog is open.
		int res = movePager(tankSlots);
		if (tankLocked) {
			if (Input.isPressed(327680)) {
				tankLocked = false;
			}
			if (Input.isPressed(131072)) {
				tankLocked = false;
				return;
			}
		} else {
			switch (res) {
			case -2:
				popScreen();
				levelChanged = false;
				resetAllPagers();
				pushScreen(1);
				break;
			case -1: {
				byte pager = pagerPosition(tankSlots);
				// Column 23 is the tank's status: 0 opens the dialog, 1 marks it for sale, 2 lets
				// it go straight to the buy screen, and other values are ignored.
				short status = Fighter.frameTables[pager][23];
				if (status == 0) {
					tankLocked = true;
					return;
				}
				if (status != 1 && status != 2) {
					break;
				}
				tankForSale = false;
				if (status == 1) {
					tankForSale = true;
				}
				tankIndex = pager;
				popScreen();
				pushScreen(3);
				return;
			}
			default:
				break;
			}
		}
	}

	private static final void drawArmory(Graphics g) {
		if (guardKey0 != Guard.values[0]) {
			return;
		}
		// Module 5 layout: four row backgrounds stacked one slot height apart, the tank list,
		// scroll bar, buttons and arrows.
		int[][] slots = getFrames(327680);
		drawFrameGroup(g, 1);
		drawFrame(g, 14, slots[3]);
		drawScrollBar(g, 17, slots[4], tankSlots, 8);
		for (int i = 0; i < 4; i++) {
			drawFrame(g, 31, new int[]{0, slots[2][1], slots[2][2] + i * slots[2][4], slots[2][3], slots[2][4]});
		}
		drawTankCard(g, tankSlots, slots[2]);
		drawFrame(g, 4, slots[9]);
		drawOutlinedText(g, okBackTexts[0], slots[9], 0, 10657143, 17);
		drawFrame(g, 4, slots[10]);
		drawOutlinedText(g, okBackTexts[1], slots[10], 0, 10657143, 17);
		drawFrame(g, 11, slots[8]);
		drawFrame(g, 36, slots[7]);
		if (Input.isHeld(1)) {
			drawFrame(g, 25, slots[5]);
		} else if (Input.isHeld(2)) {
			drawFrame(g, 24, slots[6]);
		}
		if (tankLocked) {
			int[][] cSlots = getFrames(524290);
			drawFrameGroup(g, 29);
			drawFrame(g, 4, cSlots[3]);
			drawFrame(g, 4, cSlots[4]);
			drawOutlinedText(g, okBackTexts[0], cSlots[3], 0, 10657143, 17);
			drawOutlinedText(g, okBackTexts[1], cSlots[4], 0, 10657143, 17);
			g.setColor(16711680);
			drawAnchoredText(g, alertTexts[0], cSlots[1], 17);
			g.setColor(4258048);
			drawAnchoredText(g, "\u5766\u514b\u672a\u6fc0\u6d3b\uff01", cSlots[2], 17);
		}
		drawCurrencyBar(g);
	}

	/**
	 * Same header and empty handling as drawPagerList, but without the inset, and each row is as
	 * tall as the whole slot.
	 */
	private static final void drawTankCard(Graphics g, byte[] pi, int[] slot) {
		if (guardKey6 != Guard.values[6]) {
			return;
		}
		g.getColor();
		scratchRectA[0] = slot[0];
		scratchRectA[1] = slot[1];
		scratchRectA[2] = slot[2];
		scratchRectA[3] = slot[3];
		scratchRectA[4] = slot[4];
		if (pi[5] >= 0) {
			if (itemLabels != null) {
				String[] info = itemLabels[pi[5]];
				scratchRectD[0] = scratchRectA[0];
				scratchRectD[1] = scratchRectA[1];
				scratchRectD[2] = scratchRectA[2];
				scratchRectD[3] = scratchRectA[3] - 8 - 3;
				scratchRectD[4] = scratchRectA[4];
				g.setColor(16777215);
				drawAnchoredText(g, info[0], scratchRectD, 20);
				drawAnchoredText(g, info[1], scratchRectD, 24);
				scratchRectD[3] -= Layout.smallFont.stringWidth(info[2]) > labelGap
						? Layout.smallFont.stringWidth(info[2]) + Layout.spacing : labelGap;
				drawAnchoredText(g, info[2], scratchRectD, 24);
			}
			scratchRectA[2] += Layout.STEP_H;
			scratchRectA[4] -= Layout.STEP_H;
		}
		if (pi[2] <= 0) {
			g.setColor(16777215);
			drawAnchoredText(g, "\u7a7a", scratchRectA, 65);
			return;
		}
		scratchRectB[1] = scratchRectA[1];
		scratchRectB[2] = scratchRectA[2];
		scratchRectB[3] = scratchRectA[3];
		scratchRectB[4] = scratchRectA[4];
		int first_item = pi[1] * pi[3];
		int last_item = first_item + pageCapacity(pi) - 1;
		for (int i = 0, j = first_item; j <= last_item; i++, j++) {
			drawTankRow(g, pi, scratchRectB, j, pi[0] == i);
			// Rows are placed one slot height apart, matching the four backgrounds drawArmory
			// draws.
			scratchRectB[2] += scratchRectB[4];
		}
	}

	private static final void drawTankRow(Graphics g, byte[] pi, int[] box, int ind, boolean drawCursor) {
		if (guardKey6 != Guard.values[6]) {
			return;
		}
		for (int i = scratchInts.length - 1; i >= 0; i--) {
			scratchInts[i] = 0;
		}
		for (int i = textLines.length - 1; i >= 0; i--) {
			textLines[i] = null;
		}
		// As in drawChapterRow, the loop only checks that pi is the tank pager and runs its body
		// at most once.
		for (int i = 0; i < tankSlots.length; i++) {
			if (pi != tankSlots) {
				continue;
			}
			textLines[0] = "\u5766\u514b";
			scratchInts[0] = itemIds[ind];
			textLines[1] = "\u5c5e\u6027\u6761";
			textLines[2] = "\u5c5e\u6027\u8fb9\u6846";
			scratchInts[3] = 27;
			scratchInts[4] = 28;
			scratchInts[5] = Fighter.frameTables[ind][23];
			break;
		}
		if (textLines[0] != null) {
			// The icon frame is centred in a box a quarter of the row's width, shifted 10 px left;
			// status 0 and 1 add their overlay frame in a box half the row's width.
			drawFrame(g, scratchInts[0], new int[]{box[0], box[1] - 10, box[2], box[3] >> 2, box[4]});
			if (scratchInts[5] == 0) {
				drawFrame(g, scratchInts[3], new int[]{box[0], box[1] - 10, box[2], box[3] / 2, box[4]});
			}
			if (scratchInts[5] == 1) {
				drawFrame(g, scratchInts[4], new int[]{box[0], box[1] - 10, box[2], box[3] / 2, box[4]});
			}
		}
		if (textLines[1] != null) {
			// Four stats in a 2x2 grid: x picks the column, 60 px apart, and y the row, 15 px
			// apart, giving stat index x + y * 2.
			for (int x = 0; x < 2; x++) {
				for (int y = 0; y < 2; y++) {
					g.setColor(4258048);
					// Stats above 52 flash in the alternate colour on even ticks.
					if (tankStats[ind][x + y * 2] > 52 && tickCount % 2 == 0) {
						g.setColor(16711680);
					}
					// Shows stat * 10 / 52 + 1, e.g. 51 gives 10; when stat * 10 / 52 exceeds 11,
					// meaning a stat of 63 or more, '?' is shown.
					drawAnchoredText(g,
							statNames[x + y * 2] + (tankStats[ind][x + y * 2] * 10 / 52 > 11 ? "?"
									: "" + (tankStats[ind][x + y * 2] * 10 / 52 + 1)),
							new int[]{box[0], box[1] + box[3] / 2 - 20 + x * 60, box[2] + 5 + y * 15, box[3], box[4]}, 20);
				}
			}
		}
		if (drawCursor) {
			g.setColor(16776960);
			g.drawRect(box[1] + 2, box[2] + 2, box[3] - 4, box[4] - 4);
		}
	}

	private static boolean canAffordTank() {
		if (guardKey4 != Guard.values[4]) {
			return false;
		}
		// Column 26 of the tank's row is its price, paid from GameCanvas.gold.
		if (Fighter.frameTables[tankIndex][26] <= GameCanvas.gold) {
			return true;
		}
		return false;
	}

	private static final void handleBuyKeys() {
		if (guardKey7 != Guard.values[7]) {
			return;
		}
		// Open dialogs take the keys first: the prompt, then the success dialog, then the failure
		// dialog.
		if (buyConfirm) {
			if (Input.isPressed(327680)) {
				if (canAffordTank()) {//只用功勋买坦克
					// A purchase takes the price from gold and sets the status column to 2, so the
					// tank is no longer for sale.
					GameCanvas.gold -= Fighter.frameTables[tankIndex][26];
					Fighter.frameTables[tankIndex][23] = 2;
					tankForSale = false;
					buyConfirm = false;
					buySucceeded = true;
					return;
				}
				buyConfirm = false;
				buyFailed = true;
				return;
			}
			if (Input.isPressed(131072)) {
				buyConfirm = false;
				return;
			}
		} else if (buySucceeded) {
			if (Input.isPressed(327680)) {
				buySucceeded = false;
				return;
			}
			if (Input.isPressed(131072)) {
				buySucceeded = false;
				return;
			}
		} else if (buyFailed) {
			if (Input.isPressed(327680)) {
				buyFailed = false;
				return;
			}
			if (Input.isPressed(131072)) {
				buyFailed = false;
				return;
			}
		} else {
			int res = pollNavigation();
			switch (res) {
			case -2:
				popScreen();
				pushScreen(2);
				break;
			// Confirm on a tank already owned clears both scene ids, sets the chosen tank type,
			// pops this screen and calls GameCanvas.resetProgress with the chosen unit.
			case -1:
				if (tankForSale) {
					buyConfirm = true;
					return;
				}
				GameCanvas.prevSceneId = -1;
				GameCanvas.sceneId = -1;
				GameCanvas.selectedType = tankIndex;
				popScreen();
				GameCanvas.resetProgress(selectedUnitId);
				return;
			default:
				break;
			}
		}
	}

	private static final void drawBuyScreen(Graphics g) {
		if (guardKey7 != Guard.values[7]) {
			return;
		}
		// Module 6 layout: tank icon, price, stat bars, scrolling description with thumb, buttons,
		// arrows and any open dialog.
		int[][] slots = getFrames(393216);
		drawFrameGroup(g, 1);
		drawFrame(g, 32, slots[1]);
		drawFrame(g, itemIds[tankIndex], new int[]{slots[2][0], slots[2][1] - slots[2][3] / 2, slots[2][2],
				slots[2][3], slots[2][4]});
		drawFrame(g, 33, slots[3]);
		g.setColor(4258048);
		drawAnchoredText(g, "\u529f\u52cb " + Fighter.frameTables[tankIndex][26], slots[3], 17);
		drawFrame(g, 36, slots[12]);
		for (int i = 0; i < statNames.length; i++) {
			g.setClip(slots[5][1], slots[5][2], slots[5][3], slots[5][4]);
			// Each stat bar, 15 px below the previous one, draws images[10] shifted left by the
			// slot width less the stat clamped to 52, so a larger stat reveals more of the image
			// inside the clip.
			g.drawImage(images[10], slots[5][1] - slots[5][3]
					+ (tankStats[tankIndex][i] > 52 ? 52 : tankStats[tankIndex][i]) + 1, slots[5][2] - 1 + i * 15, 20);
			g.setClip(0, 0, 240, 320);
			drawOutlinedText(g, statNames[i], new int[]{0, slots[4][1] - 5, slots[4][2] - slots[4][4] / 2 + i * 16,
					slots[4][3], slots[4][4]}, 0, 4258048, 65);
		}
		drawFrame(g, 12, slots[5]);
		g.setColor(4258048);
		int h = drawWrappedText(g, tankDescriptions[tankIndex], scrollOffset, slots[7], 20, 0);
		// How far the unscrolled text's bottom passes the slot's bottom; holding down scrolls 5 px
		// per frame until the offset reaches minus this value, and up scrolls back to 0.
		int bottomedOffset = h - (slots[7][2] + slots[7][4]);
		if (Input.isHeld(2)) {
			if (scrollOffset > -bottomedOffset) {
				scrollOffset -= 5;
			}
		} else if (Input.isHeld(1) && scrollOffset < 0) {
			scrollOffset += 5;
		}
		drawFrame(g, 34, slots[6]);
		drawFrame(g, 4, slots[14]);
		drawOutlinedText(g, okBackTexts[0], slots[14], 0, 10657143, 17);
		drawFrame(g, 4, slots[15]);
		drawOutlinedText(g, okBackTexts[1], slots[15], 0, 10657143, 17);
		drawFrame(g, 11, slots[13]);
		drawFrame(g, 36, slots[12]);
		drawFrame(g, 35, slots[8]);
		if (Input.isHeld(1)) {
			drawFrame(g, 25, slots[10]);
		} else if (Input.isHeld(2)) {
			drawFrame(g, 24, slots[11]);
		}
		drawCurrencyBar(g);
		// The thumb's centre sits at the slot y minus offset * height / bottomedOffset, travelling
		// from the top edge at offset 0 to the bottom edge at full scroll.
		drawFrame(g, 17, new int[]{0, slots[9][1],
				slots[9][2] - slots[9][4] / 2 - scrollOffset * slots[9][4] / bottomedOffset, slots[9][3], slots[9][4]});
		if (buyConfirm) {
			int[][] cSlots = getFrames(524290);
			drawFrameGroup(g, 29);
			drawFrame(g, 4, cSlots[3]);
			drawFrame(g, 4, cSlots[4]);
			drawOutlinedText(g, okCancelTexts[0], cSlots[3], 0, 10657143, 17);
			drawOutlinedText(g, okCancelTexts[1], cSlots[4], 0, 10657143, 17);
			g.setColor(16711680);
			drawAnchoredText(g, alertTexts[0], cSlots[1], 17);
			g.setColor(4258048);
			drawAnchoredText(g, buyPrompts[0] + Fighter.frameTables[tankIndex][26] + buyPrompts[1], cSlots[2], 17);
			return;
		}
		if (buyFailed) {
			int[][] cSlots = getFrames(524290);
			drawFrameGroup(g, 29);
			drawFrame(g, 4, cSlots[3]);
			drawFrame(g, 4, cSlots[4]);
			drawOutlinedText(g, okBackTexts[0], cSlots[3], 0, 10657143, 17);
			drawOutlinedText(g, okBackTexts[1], cSlots[4], 0, 10657143, 17);
			g.setColor(16711680);
			drawAnchoredText(g, alertTexts[0], cSlots[1], 17);
			g.setColor(4258048);
			drawAnchoredText(g, buyTexts[0], cSlots[2], 17);
			return;
		}
		if (buySucceeded) {
			int[][] cSlots = getFrames(524290);
			drawFrameGroup(g, 29);
			drawFrame(g, 4, cSlots[3]);
			drawFrame(g, 4, cSlots[4]);
			drawOutlinedText(g, okBackTexts[0], cSlots[3], 0, 10657143, 17);
			drawOutlinedText(g, okBackTexts[1], cSlots[4], 0, 10657143, 17);
			g.setColor(16711680);
			drawAnchoredText(g, alertTexts[0], cSlots[1], 17);
			g.setColor(4258048);
			drawAnchoredText(g, buyTexts[2], cSlots[2], 17);
		}
	}

	private static final void prepareSettings() {
		if (guardKey6 != Guard.values[6]) {
			return;
		}
		// Copies the live settings into the cursors when the settings screen is entered.
		vibrateCursor[0] = GameCanvas.vibrationEnabled ? (byte) 0 : (byte) 1;
		difficultyCursor[0] = (byte) GameCanvas.difficulty;
		// 从战斗菜单进入时只能设置震动
		if (previousScreen == 7) {
			settingsCursor[1] = 1;
			return;
		}
		settingsCursor[1] = 2;
	}

	private static final void handleSettingsKeys() {
		if (guardKey0 != Guard.values[0]) {
			return;
		}
		// The row cursor moves first, then the selected row's option cursor; the second poll's
		// result decides confirm or back, and both read the same keys.
		int res = pollCursor(settingsCursor);
		switch (settingsCursor[0]) {
		case 0:
			res = pollCursor(vibrateCursor);
			break;
		case 1:
			res = pollCursor(difficultyCursor);
			break;
		default:
			break;
		}
		switch (res) {
		case -2:
			// Back returns to the main menu when it lies below, otherwise replaces this screen
			// with screen 7.
			if (previousScreen == 0) {
				popScreen();
				pushScreen(0);
				return;
			}
			popScreen();
			pushScreen(7);
			break;
		case -1:
			// Confirm vibrates the device for 1000 ms when vibration is chosen, stores both
			// settings and saves the config record store before returning.
			switch (vibrateCursor[0]) {
			case 0:
				Display.getDisplay(CMIDlet.instance).vibrate(1000);
				GameCanvas.vibrationEnabled = true;
				break;
			case 1:
				GameCanvas.vibrationEnabled = false;
				break;
			default:
				break;
			}
			GameCanvas.vibrationEnabled = vibrateCursor[0] == 0;
			GameCanvas.difficulty = difficultyCursor[0];
			GameCanvas.saveRecordStore("RMS_CONFIG_moto", 1);
			if (previousScreen == 0) {
				popScreen();
				pushScreen(0);
				return;
			}
			popScreen();
			pushScreen(7);
			return;
		default:
			break;
		}
	}

	private static final void drawSettings(Graphics g) {
		if (guardKey0 != Guard.values[0]) {
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		drawFrameGroup(g, 1);
		int[][] slots = getFrames(196608);
		// Row labels sit at slots 5 and 9, option labels at slots 6 and 8; selected ones use the
		// highlight colour.
		for (int i = 0; i < settingsCursor[1]; i++) {
			if (i == settingsCursor[0]) {
				drawOutlinedText(g, settingNames[i], slots[5 + i * 4], 0, 4258048, 17);
			} else {
				drawOutlinedText(g, settingNames[i], slots[5 + i * 4], 0, 10657143, 17);
			}
		}
		for (int i = 0; i < onOffNames.length; i++) {
			drawOutlinedText(g, onOffNames[i], slots[6 + i * 2], 0, 10657143, 17);
		}
		drawFrame(g, 6, slots[7]);
		// The marker frame moves between slots 19 and 20 for vibration and 21 to 23 for
		// difficulty.
		drawFrame(g, 8, slots[19 + vibrateCursor[0]]);
		drawOutlinedText(g, onOffNames[vibrateCursor[0]], slots[6 + vibrateCursor[0] * 2], 0, 4258048, 17);
		// The difficulty row is only drawn when the screen was entered from the main menu.
		if (previousScreen == 0) {
			for (int i = 0; i < difficultyNames.length; i++) {
				drawOutlinedText(g, difficultyNames[i], slots[11 + i], 0, 10657143, 17);
			}
			drawFrame(g, 7, slots[10]);
			drawFrame(g, 8, slots[21 + difficultyCursor[0]]);
			drawOutlinedText(g, difficultyNames[difficultyCursor[0]], slots[11 + difficultyCursor[0]], 0, 4258048, 17);
		}
		drawFrame(g, 4, slots[15]);
		drawFrame(g, 4, slots[16]);
		drawOutlinedText(g, okBackTexts[0], slots[15], 0, 10657143, 17);
		drawOutlinedText(g, okBackTexts[1], slots[16], 0, 10657143, 17);
		drawFrame(g, 11, slots[14]);
		if (previousScreen == 7) {
			drawCurrencyBar(g);
		}
	}

	private static final void handleHelpKeys() {
		if (guardKey3 != Guard.values[3]) {
			return;
		}
		// Only back acts, returning to the main menu or to screen 7 depending on what lies below.
		int action = pollNavigation();
		switch (action) {
		case -2:
			if (previousScreen == 0) {
				popScreen();
				pushScreen(0);
				return;
			}
			popScreen();
			pushScreen(7);
			break;
		default:
			break;
		}
	}

	private static final void drawHelp(Graphics g) {
		if (guardKey1 != Guard.values[1]) {
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		// Module 2 layout shared with the about screen: title, back button, scrolling body and
		// thumb, with the same scroll rules as the buy screen.
		int[][] slots = getFrames(131072);
		drawFrameGroup(g, 1);
		drawOutlinedText(g, helpTexts[0], slots[1], 0, 4258048, 17);
		drawFrame(g, 4, slots[5]);
		drawOutlinedText(g, okBackTexts[1], slots[5], 0, 10657143, 17);
		drawFrame(g, 14, slots[6]);
		if (Input.isHeld(1)) {
			drawFrame(g, 15, slots[8]);
		} else if (Input.isHeld(2)) {
			drawFrame(g, 16, slots[9]);
		}
		g.setColor(4258048);
		int h = drawWrappedText(g, helpTexts[1], scrollOffset, slots[2], 20, 0);
		int bottomedOffset = h - (slots[2][2] + slots[2][4]);
		if (Input.isHeld(2)) {
			if (scrollOffset > -bottomedOffset) {
				scrollOffset -= 5;
			}
		} else if (Input.isHeld(1) && scrollOffset < 0) {
			scrollOffset += 5;
		}
		drawFrame(g, 17, new int[]{0, slots[7][1],
				slots[7][2] - slots[7][4] / 2 - scrollOffset * slots[7][4] / bottomedOffset, slots[7][3], slots[7][4]});
		if (previousScreen == 7) {
			drawCurrencyBar(g);
		}
	}

	private static final void handleAboutKeys() {
		if (guardKey2 != Guard.values[2]) {
			return;
		}
		// Back pushes the main menu again after popping, since the about screen replaced it.
		int action = pollNavigation();
		switch (action) {
		case -2:
			popScreen();
			pushScreen(0);
			break;
		default:
			break;
		}
	}

	private static final void drawAbout(Graphics g) {
		if (guardKey4 != Guard.values[4]) {
			return;
		}
		int[][] slots = getFrames(131072);
		drawFrameGroup(g, 1);
		drawOutlinedText(g, aboutTexts[0], slots[1], 0, 4258048, 17);
		drawFrame(g, 4, slots[5]);
		drawOutlinedText(g, okBackTexts[1], slots[5], 0, 10657143, 17);
		drawFrame(g, 14, slots[6]);
		if (Input.isHeld(1)) {
			drawFrame(g, 15, slots[8]);
		} else if (Input.isHeld(2)) {
			drawFrame(g, 16, slots[9]);
		}
		g.setColor(4258048);
		int h = drawWrappedText(g, aboutTexts[1], scrollOffset, slots[2], 20, 0);
		int bottomedOffset = h - (slots[2][2] + slots[2][4]);
		if (Input.isHeld(2)) {
			if (scrollOffset > -bottomedOffset) {
				scrollOffset -= 5;
			}
		} else if (Input.isHeld(1) && scrollOffset < 0) {
			scrollOffset += 5;
		}
		drawFrame(g, 17, new int[]{0, slots[7][1],
				slots[7][2] - slots[7][4] / 2 - scrollOffset * slots[7][4] / bottomedOffset, slots[7][3], slots[7][4]});
	}

	private static final void handleEndKeys() {
		if (guardKey6 != Guard.values[6]) {
			return;
		}
		// Back and option 0 both pop this screen and switch GameCanvas to CS_DEMO; option 1
		// reloads the menu images and goes to the chapter screen.
		int cmd = pollCursor(endCursor);
		switch (cmd) {
		case -2:
			popScreen();
			GameCanvas.changeState(GameCanvas.CS_DEMO);
			break;
		case -1:
			switch (endCursor[0]) {
			case 0:
				popScreen();
				GameCanvas.changeState(GameCanvas.CS_DEMO);
				break;
			case 1:
				popScreen();
				loadImages(0);
				levelChanged = false;
				resetAllPagers();
				pushScreen(1);
				break;
			default:
				break;
			}
			return;
		default:
			break;
		}
	}

	private static final void drawEndOptions(Graphics g) {
		if (guardKey1 != Guard.values[1]) {
			return;
		}
		// Reuses the main-menu label slots 6 and 7 and draws no background, so the screens below
		// stay visible.
		int[][] slots = getFrames(65536);
		for (int i = 0; i < endBattleTexts.length; i++) {
			g.setColor(16777215);
			drawAnchoredText(g, endBattleTexts[i], slots[6 + i], 17);
		}
		g.setColor(4258048);
		drawAnchoredText(g, endBattleTexts[endCursor[0]], slots[6 + endCursor[0]], 17);
	}

	private static final void startReport() {
		if (guardKey3 != Guard.values[3]) {
			return;
		}
		reportIndex = 0;
		// Rates the battle through GameCanvas and starts the count-up display.
		earnedStars = GameCanvas.computeRank(GameCanvas.computeScore());
		scoreReady = true;
	}

	private static final void handleReportKeys() {
		if (guardKey3 != Guard.values[3]) {
			return;
		}
		// Message phase: each key press shows the next message; after the last one, scene 11 goes
		// to the story screen (15) and any other scene moves the chapter cursor to the next unit
		// and returns to the chapter screen.
		if (reportPending) {
			if (Input.anyKeyPressed()) {
				reportIndex++;
				if (reportIndex == reportLines.size()) {
					reportPending = false;
					if (GameCanvas.sceneId == 11) {
						popScreen();
						pushScreen(15);
						return;
					}
					resetAllPagers();
					advanceUnitCursor();
					popScreen();
					pushScreen(1);
				}
			}
			return;
		}
		if (Input.anyKeyPressed()) {
			// First key press ends the count-up; the second records the result.
			if (scoreReady) {
				scoreReady = false;
				return;
			}
			if (!scoreReady) {
				int[] mapped = findUnitPosition(GameCanvas.sceneId);
				// A better rating is stored; finishing scene 11 also sets every unit in row 4 to
				// 0, which opens them.
				if (unitLevels[mapped[0]][mapped[1]] < earnedStars) {
					if (GameCanvas.sceneId == 11) {
						for (int i = 0; i < unitLevels[4].length; i++) {
							unitLevels[4][i] = 0;
						}
					}
					unitLevels[mapped[0]][mapped[1]] = (byte) earnedStars;
				}
				reportLines.removeAllElements();
				byte[][] unlocked = GameCanvas.collectUnlocks();
				if (GameCanvas.sceneId < 11) {
					int[] next = findUnitPosition(GameCanvas.sceneId + 1);
					// Position is shown 1-based: after scene 4, unit 5 at chapter 1, position 2
					// gives "2-3".
					reportLines.addElement("" + (next[0] + 1) + "-" + (next[1] + 1)
							+ "\u5173\u5361\u5df2\u7ecf\u53ef\u4ee5\u8fdb\u884c");
				} else {
					reportLines.addElement("\u613f\u4e16\u754c\u518d\u4e5f\u6ca1\u6709\u6218\u4e89");
				}
				// Unlocked tanks from both lists are added from last to first, then the save
				// notice, after which the game record store is saved.
				int i = unlocked[0].length;
				while (--i >= 0) {
					reportLines.addElement("\u540e\u65b9\u9001\u6765\u4e86\u65b0\u578b" + tankNames[unlocked[0][i]]);
				}
				int j = unlocked[1].length;
				while (--j >= 0) {
					reportLines.addElement("\u7f34\u83b7\u4e86" + tankNames[unlocked[1][j]]
							+ "\u5df2\u7ecf\u53ef\u4ee5\u4f7f\u7528");
				}
				reportLines.addElement("\u6e38\u620f\u5df2\u4fdd\u5b58");
				GameCanvas.saveRecordStore("RMS_GAME_moto", 1);
				scoreReady = true;
				reportPending = true;
			}
		}
	}

	private static final int computeHpPercent() {
		if (guardKey4 != Guard.values[4]) {
			return 0;
		}
		// Current hp over maximum as a percent: 45 of 60 gives 75.
		return GameCanvas.hero.stats[0] * 100 / GameCanvas.hero.stats[1];
	}

	private static final void drawReport(Graphics g) {
		if (guardKey5 != Guard.values[5]) {
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		int counter = tickCount;
		int[][] slots = getFrames(458752);
		drawFrameGroup(g, 1);
		drawOutlinedText(g, reportTitles[0], slots[0], 0, 4258048, 17);
		for (int i = 0; i < reportTypes.length; i++) {
			drawOutlinedText(g, reportTypes[i], slots[1 + i], 0, 4258048, 17);
		}
		drawTimeText(g, GameCanvas.elapsedTicks, slots[9], false);
		// While counting, each number shows the smaller of tickCount and its final value, so it
		// climbs by one per tick from 0 after the screen was pushed.
		if (scoreReady) {
			// 数值随计时递增到最终结果
			drawOutlinedText(g, "" + (counter > computeHpPercent() ? computeHpPercent() : counter) + "%",
					slots[10], 0, 4258048, 17);
			drawOutlinedText(g, "" + (counter > GameCanvas.soldiersKilled ? GameCanvas.soldiersKilled : counter), slots[11],
					0, 4258048, 17);
			drawOutlinedText(g, "" + (counter > GameCanvas.tanksDestroyed ? GameCanvas.tanksDestroyed : counter), slots[12], 0,
					4258048, 17);
			drawOutlinedText(g, "" + (counter > GameCanvas.fortressesDestroyed ? GameCanvas.fortressesDestroyed : counter), slots[13], 0,
					4258048, 17);
			drawOutlinedText(g, "" + (counter > GameCanvas.friendlyLosses ? GameCanvas.friendlyLosses : counter), slots[14], 0,
					4258048, 17);
			drawOutlinedText(g, "" + (counter > GameCanvas.civiliansKilled ? GameCanvas.civiliansKilled : counter), slots[15], 0,
					4258048, 17);
		} else {
			drawOutlinedText(g, "" + computeHpPercent() + "%", slots[10], 0, 4258048, 17);
			drawOutlinedText(g, "" + GameCanvas.soldiersKilled, slots[11], 0, 4258048, 17);
			drawOutlinedText(g, "" + GameCanvas.tanksDestroyed, slots[12], 0, 4258048, 17);
			drawOutlinedText(g, "" + GameCanvas.fortressesDestroyed, slots[13], 0, 4258048, 17);
			drawOutlinedText(g, "" + GameCanvas.friendlyLosses, slots[14], 0, 4258048, 17);
			drawOutlinedText(g, "" + GameCanvas.civiliansKilled, slots[15], 0, 4258048, 17);
		}
		for (int i = 0; i < earnedStars; i++) {
			// The rating is shown as '*' marks 20 px apart, starting half the slot width left of
			// its x.
			drawOutlinedText(g, "*", new int[]{slots[16][0], slots[16][1] - slots[16][3] / 2 + i * 20, slots[16][2],
					slots[16][3], slots[16][4]}, 0, 4258048, 17);
		}
		drawFrame(g, 9, slots[17]);
		drawOutlinedText(g, "\u6309\u4efb\u610f\u952e\u786e\u8ba4", slots[17], 0, 10657143, 17);
		// The message dialog shows the current entry of reportLines over the report.
		if (reportPending) {
			int[][] cSlots = getFrames(524290);
			drawFrameGroup(g, 29);
			g.setColor(16711680);
			drawAnchoredText(g, reportTitles[1], cSlots[1], 17);
			g.setColor(4258048);
			drawWrappedText(g, (String) reportLines.elementAt(reportIndex), 0, cSlots[2], 17, 0);
			drawFrame(g, 9, cSlots[5]);
			drawOutlinedText(g, "\u6309\u4efb\u610f\u952e\u786e\u8ba4", cSlots[5], 0, 10657143, 17);
		}
		drawCurrencyBar(g);
	}

	private static final void resetScrollToBottom() {
		if (guardKey5 != Guard.values[5]) {
			return;
		}
		// 280 is the height of the story box, so the first line starts at its bottom edge, y 300.
		scrollOffset = 280;
	}

	private static final void drawStory(Graphics g) {
		if (guardKey6 != Guard.values[6]) {
			return;
		}
		int h = drawWrappedText(g,
				"1945\u5e744\u670830\u65e521\u65f650\u5206\uff0c\u82cf\u519b\u53f6\u6208\u7f57\u592b\u4e2d\u58eb\u548c\u574e\u5854\u91cc\u4e9a\u4e0b\u58eb\u5728\u5fb7\u56fd\u9996\u90fd\u67cf\u6797\u56fd\u4f1a\u5927\u53a6\u7684\u5706\u5f62\u62f1\u9876\u4e0a\u5347\u8d77\u4e86\u82cf\u8054\u56fd\u65d7\u3002\u67cf\u6797\u88ab\u653b\u514b\u516d\u5929\u4e4b\u540e\uff0c\u5fb7\u56fd\u6b63\u5f0f\u5411\u82cf\u3001\u7f8e\u3001\u82f1\u3001\u6cd5\u56db\u56fd\u6295\u964d\uff0c\u7b2c\u4e8c\u6b21\u4e16\u754c\u5927\u6218\u7ec8\u4e8e\u4ee5\u76df\u519b\u7684\u80dc\u5229\u800c\u7ed3\u675f\u3002&\u4ece1941\u5e746\u670822\u65e5\u5fb7\u519b\u5165\u4fb5\u82cf\u8054\uff0c\u52301945\u5e745\u67089\u65e5\u5fb7\u56fd\u6295\u964d\uff0c\u5728\u82cf\u5fb7\u6218\u4e89\u76841418\u4e2a\u663c\u591c\u91cc\uff0c\u67091320\u4e2a\u663c\u591c\u53cc\u65b9\u8fdb\u884c\u4e86\u6fc0\u6218\u3002\u8fd9\u573a\u6218\u4e89\uff0c\u5c31\u5176\u6301\u7eed\u65f6\u95f4\u3001\u6fc0\u70c8\u7a0b\u5ea6\u3001\u89c4\u6a21\u3001\u8270\u82e6\u6027\u548c\u51b3\u5b9a\u6027\u5f71\u54cd\u800c\u8a00\uff0c\u5728\u7b2c\u4e8c\u6b21\u4e16\u754c\u5927\u6218\u4e2d\u90fd\u662f\u7a7a\u524d\u7684\u3002\u5728\u957f\u8fbe4\u5e74\u7684\u65f6\u95f4\u91cc\uff0c\u5fb7\u519b190\uff0d270\u4e2a\u6218\u6597\u529b\u6700\u5f3a\u7684\u5e08\u540c\u65f6\u5bf9\u82cf\u519b\u4f5c\u6218\uff0c\u5360\u5176\u603b\u5175\u529b\u7684\u56db\u5206\u4e4b\u4e09\u3002\u82cf\u5fb7\u6218\u573a\u5bf9\u4e16\u754c\u53cd\u6cd5\u897f\u65af\u6218\u4e89\u7684\u6700\u7ec8\u80dc\u5229\u8d77\u4e86\u51b3\u5b9a\u6027\u4f5c\u7528\uff0c\u800c\u82cf\u8054\u4eba\u6c11\u4e5f\u4e3a\u6b64\u4ed8\u51fa\u4e862660\u4e07\u6761\u751f\u547d\u7684\u4ee3\u4ef7\u613f\u4e16\u754c\u518d\u4e5f\u6ca1\u6709\u6218\u4e89",
				scrollOffset, new int[]{0, 20, 20, 200, 280}, 17, 1);
		// Scrolls up 4 px per frame; once the offset passes the text's returned bottom by 10 px,
		// the menu images are reloaded and the main menu replaces the story.
		scrollOffset -= 4;
		if (scrollOffset < -h - 10) {
			loadImages(0);
			popScreen();
			pushScreen(0);
		}
	}

	/**
	 * 画战斗界面的各个面板，面板开关时滑入滑出
	 * @param g                 画笔
	 * @param secFrameCounter	未使用
	 */
	public static final void drawBackground(Graphics g, int secFrameCounter) {
		if (guardKey2 != Guard.values[2]) {
			return;
		}
		// Each panel's offset moves 3 px per frame towards 0 when requested and towards its
		// maximum when not; reaching the maximum hides it. From 80, the top panel needs 27 frames
		// to reach 0.
		if (shakeTop) {
			shakeFlags[0] = true;
			if (shakeTopOffset > 0) {
				shakeTopOffset -= 3;
				if (shakeTopOffset < 0) {
					shakeTopOffset = 0;
				}
			}
		} else if (shakeTopOffset < 80) {
			shakeTopOffset += 3;
			if (shakeTopOffset >= 80) {
				shakeFlags[0] = false;
			}
		}
		if (shakeBottom) {
			shakeFlags[1] = true;
			if (shakeBottomOffset > 0) {
				shakeBottomOffset -= 3;
				if (shakeBottomOffset < 0) {
					shakeBottomOffset = 0;
				}
			}
		} else if (shakeBottomOffset < 50) {
			shakeBottomOffset += 3;
			if (shakeBottomOffset >= 50) {
				shakeFlags[1] = false;
			}
		}
		if (shakeLeftFlag) {
			shakeFlags[3] = true;
			if (shakeLeftOffset > 0) {
				shakeLeftOffset -= 3;
				if (shakeLeftOffset < 0) {
					shakeLeftOffset = 0;
				}
			}
		} else if (shakeLeftOffset < 36) {
			shakeLeftOffset += 3;
			if (shakeLeftOffset >= 36) {
				shakeFlags[3] = false;
			}
		}
		if (shakeRightFlag) {
			shakeFlags[2] = true;
			if (shakeRightOffset > 0) {
				shakeRightOffset -= 3;
				if (shakeRightOffset < 0) {
					shakeRightOffset = 0;
				}
			}
		} else if (shakeRightOffset < 45) {
			shakeRightOffset += 3;
			if (shakeRightOffset >= 45) {
				shakeFlags[2] = false;
			}
		}
		// The minimap slides along the diagonal up and right, the stage panel left, the bars panel
		// right and the top HUD up and left; each translation is undone straight after drawing.
		if (shakeFlags[1]) {
			g.translate(shakeBottomOffset, -shakeBottomOffset);
			drawMarkers(g);
			g.translate(-shakeBottomOffset, shakeBottomOffset);
		}
		if (shakeFlags[3]) {
			g.translate(-shakeLeftOffset, 0);
			drawStage(g);
			g.translate(shakeLeftOffset, 0);
		}
		if (shakeFlags[2]) {
			g.translate(shakeRightOffset, 0);
			drawHudBars(g);
			if (GameCanvas.eventActor != null && ((Hud) GameCanvas.eventActor).active) {
				drawPanelOverlay(g);
			}
			g.translate(-shakeRightOffset, 0);
		}
		// The top HUD is drawn last, so it lies over the other panels.
		if (shakeFlags[0]) {
			g.translate(-shakeTopOffset, -shakeTopOffset);
			drawHud(g);
			g.translate(shakeTopOffset, shakeTopOffset);
		}
	}

	public static final void drawHud(Graphics g) {
		if (guardKey2 != Guard.values[2]) {
			return;
		}
		int[][] slots = getFrames(589824);
		drawFrameGroup(g, 589824);
		// 生命值
		int hpWidth = GameCanvas.hero.stats[0] * 56 / GameCanvas.hero.stats[1];
		g.setClip(slots[0][1], slots[0][2], hpWidth, slots[0][4]);
		if (hpWidth <= 15) {
			if (GameCanvas.elapsedTicks % 2 == 0) {
				g.drawImage(images[16], slots[0][1], slots[0][2], 20);
			} else {
				g.drawImage(images[15], slots[0][1], slots[0][2], 20);
			}
		} else {
			g.drawImage(images[15], slots[0][1], slots[0][2], 20);
		}
		g.setClip(0, 0, 240, 320);
		// 子弹
		int reloadWidth = GameCanvas.hero.attackCounter * 43 / GameCanvas.hero.stats[8];
		g.setClip(slots[1][1], slots[1][2], reloadWidth, slots[1][4]);
		g.drawImage(images[17], slots[1][1], slots[1][2], 0);
		g.setClip(0, 0, 240, 320);
		// 蓄力
		int chargeWidth = Fighter.chargeTicks * 43 / 100;
		g.setClip(slots[2][1], slots[2][2], chargeWidth, slots[2][4]);
		g.drawImage(images[18], slots[2][1], slots[2][2], 0);
		// A full charge requests the stage panel; any lower charge withdraws it, and values above
		// 100 leave it as it was.
		if (Fighter.chargeTicks == 100) {
			shakeLeftFlag = true;
		} else if (Fighter.chargeTicks < 100) {
			shakeLeftFlag = false;
		}
		g.setClip(0, 0, 240, 320);
	}

	private static void drawStage(Graphics g) {
		if (guardKey1 != Guard.values[1]) {
			return;
		}
		getFrames(589825);
		drawFrameGroup(g, 589825);
	}

	/** 小地图上的单位标记 */
	private static void drawMarkers(Graphics g) {
		if (guardKey1 != Guard.values[1]) {
			return;
		}
		// Ring size starts from elapsedTicks % 3 and grows by one after each ring drawn this
		// frame, wrapping past 8 back to 1.
		int bullet2Size = GameCanvas.elapsedTicks % 3;
		int[] mapBox = getFrames(589826)[0];
		for (int i = 0; i < GameCanvas.actors.length; i++) {
			Sprite sp;
			// Only flagged non-bullet actors get a marker; flag 64 is checked first, then 256, 32
			// and 128, so one actor gets one marker.
			if ((sp = GameCanvas.actors[i]) != null && sp.hasFlag(16)
					&& (sp.hasFlag(32) || sp.hasFlag(64) || sp.hasFlag(128) || sp.hasFlag(256))
					&& !(sp instanceof Bullet)) {
				// World position is scaled into the map box: an x of half Screen.width lands at
				// the box's horizontal centre.
				int _x = mapBox[1] + sp.attrs[8] * mapBox[3] / Screen.width;
				int _y = mapBox[2] + sp.attrs[9] * mapBox[4] / Screen.height;
				if (sp.hasFlag(64)) {
					g.drawImage(images[23], _x, _y, 20);
					if (sp.hurtTimer > 0) {
						g.setColor(16711680);
						g.drawArc(_x - bullet2Size, _y - bullet2Size, 4 + 2 * bullet2Size, 4 + 2 * bullet2Size, 0, 360);
						if (++bullet2Size > 8) {
							bullet2Size = 1;
						}
					}
				} else if (sp.hasFlag(256)) {
					g.drawImage(images[22], _x, _y, 20);
					if (sp.hurtTimer > 0) {
						g.setColor(16711680);
						g.drawArc(_x - bullet2Size, _y - bullet2Size, 4 + 2 * bullet2Size, 4 + 2 * bullet2Size, 0, 360);
						if (++bullet2Size > 8) {
							bullet2Size = 1;
						}
					}
				} else if (sp.hasFlag(32)) {
					g.setColor(65280);
					g.fillRect(_x, _y, 2, 2);
				} else if (sp.hasFlag(128)) {
					g.setColor(16711680);
					g.fillRect(_x, _y, 2, 2);
				}
			}
		}
		// Heroes are marked with 3x3 squares after the other actors, and the map frame is drawn on
		// top of all markers.
		for (int i = 0; i < GameCanvas.heroes.length; i++) {
			if (GameCanvas.heroes[i].hasFlag(16)) {
				int _x = mapBox[1] + GameCanvas.heroes[i].attrs[8] * mapBox[3] / Screen.width;
				int _y = mapBox[2] + GameCanvas.heroes[i].attrs[9] * mapBox[4] / Screen.height;
				g.setColor(2490623);
				g.fillRect(_x, _y, 3, 3);
			}
		}
		drawFrameGroup(g, 589826);
	}

	// 功勋
	private static void drawHudBars(Graphics g) {
		if (guardKey4 != Guard.values[4]) {
			return;
		}
		int[][] slots = getFrames(589828);
		drawFrameGroup(g, 589828);
		// Gold is drawn with the images[19] digit strip, right-aligned in slot 0.
		drawDigits(g, images[19], "" + GameCanvas.gold, slots[0], 4, 0);
	}

	private static void drawPanelOverlay(Graphics g) {
		if (guardKey4 != Guard.values[4]) {
			return;
		}
		int[][] slots = getFrames(589827);
		drawFrameGroup(g, 589827);
		// Elapsed battle time through the images[20] digit strip.
		drawTimeText(g, GameCanvas.elapsedTicks, slots[0], true);
	}

	public static final void drawUnitPanel(Graphics g, int scrId) {
		if (guardKey5 != Guard.values[5]) {
			return;
		}
		// Dims slot 0 of the given layout with a translucent rectangle clipped to it, then draws
		// the layout's frame over it.
		int[][] slots = fetchFrames(scrId);
		int[] box = slots[0];
		g.setClip(box[1], box[2], box[3], box[4]);
		g.setColor(0);
		Geometry.fillAlphaRect(g, box[1], box[2], box[3], box[4], 1431534086);
		g.setClip(0, 0, 240, 320);
		drawFrameGroup(g, scrId);
	}

	public static final void drawLoading(Graphics g, String s) {
		if (guardKey6 != Guard.values[6]) {
			return;
		}
		// Module 8 frame 3 layout: translucent panel, title in the large font, then the text in
		// the small font, which stays set afterwards.
		int[][] slots = fetchFrames(524291);
		g.setColor(0);
		Geometry.fillAlphaRect(g, slots[0][1], slots[0][2], slots[0][3], slots[0][4], 1431534086);
		g.setColor(4258048);
		g.setFont(Layout.largeFont);
		drawOutlinedText(g, "\u4efb\u52a1\u8bf4\u660e", slots[2], 0, 4258048, 17);
		g.setColor(16777215);
		g.setFont(Layout.smallFont);
		int h = drawWrappedText(g, s, scrollOffset, slots[1], 17, 1);
		// Scrolls up 3 px per frame and restarts at half the text height once it has moved its
		// full height.
		scrollOffset -= 3;
		if (scrollOffset < -h) {
			scrollOffset = h >> 1;
		}
		drawFrameGroup(g, 524291);
	}

	public static final int[][] fetchFrames(int key) {
		if (guardKey6 != Guard.values[6]) {
			return null;
		}
		return getFrames(key);
	}

	/**
	 * 进入画面时的初始化
	 */
	private static void runUpdateAction(int code) {
		if (guardKey4 != Guard.values[4]) {
			return;
		}
		// Entry hooks: chapter screen resets the scroll, armory builds the tank stats, settings
		// copy live values, report computes the rating, story starts at the bottom; other screens
		// need nothing.
		switch (code) {
		case 0:
			return;
		case 1:
			resetScrollOffset();
			return;
		case 2:
			initTankStats();
			return;
		case 3:
			return;
		case 4:
			prepareSettings();
			return;
		case 5:
			return;
		case 6:
			return;
		case 7:
			return;
		case 13:
			startReport();
			return;
		case 15:
			resetScrollToBottom();
			break;
		default:
			break;
		}
	}

	/**
	 * 当前画面的按键处理
	 */
	private static void runKeyAction(int code) {
		if (guardKey1 != Guard.values[1]) {
			return;
		}
		// Dispatches keys to the handler of screen 0 to 7 or 13; screen 15 and unknown ids take no
		// keys.
		switch (code) {
		case 0:
			handleMainMenuKeys();
			return;
		case 1:
			handleChapterKeys();
			return;
		case 2:
			handleArmoryKeys();
			return;
		case 3:
			handleBuyKeys();
			return;
		case 4:
			handleSettingsKeys();
			return;
		case 5:
			handleHelpKeys();
			return;
		case 6:
			handleAboutKeys();
			return;
		case 7:
			handleEndKeys();
			return;
		case 13:
			handleReportKeys();
			break;
		default:
			break;
		}
	}

	/*****************************************************************************
	 * 画指定画面
	 ****************************************************************************/
	private static void drawScreen(Graphics g, int screen) {
		if (guardKey6 != Guard.values[6]) {
			return;
		}
		// Same numbering as runKeyAction, plus 15 for the story; unknown ids draw nothing.
		switch (screen) {
		case 0:
			drawMainMenu(g);
			return;
		case 1:
			drawChapterScreen(g);
			return;
		case 2:
			drawArmory(g);
			return;
		case 3:
			drawBuyScreen(g);
			return;
		case 4:
			drawSettings(g);
			return;
		case 5:
			drawHelp(g);
			return;
		case 6:
			drawAbout(g);
			return;
		case 7:
			drawEndOptions(g);
			return;
		case 13:
			drawReport(g);
			return;
		case 15:
			drawStory(g);
			break;
		default:
			break;
		}
	}
}
