/*
 * Runs the timed challenge mode of a colour-grid puzzle as an Activity whose screen is built
 * entirely in code. Each round shows a target pattern in a small grid above the player's grid.
 * Tapping a coloured cell repaints its non-empty neighbours that differ with its colour; matching
 * the target scores points, adds time and deals a new puzzle, and the grid grows at fixed puzzle
 * counts. A Handler tick drains a progress bar that serves as the clock, and when it empties a
 * finish or best-score popup appears and the best score is stored through DBadapter. Cells are
 * found by view id, with the grid position packed into the id, and recorded moves write full
 * snapshots so undo and reset can restore earlier states. The round begins only after the start
 * popup is dismissed, and the stop, started and onClickBack flags coordinate pausing between back
 * presses, lifecycle callbacks and the timer.
 */
package daldenix.touchgrid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.millennialmedia.android.MMInterstitial;

import java.util.Random;

/**
 * Gets clicks from the tab and popup buttons through onClick and raw touches on the grid cells
 * through onTouch; the tabs and the grid stay inert until canPress is set.
 */
public class Challenge_PlayView extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Recurring clock tick posted on handler; start() replaces it after removing any pending copy,
	 * and onDestroy removes it.
	 */
	Runnable timerRunnable = null;
	ProgressBar timeBar;
	Challenge_Play_Lv _lv;
	/**
	 * Set while paused or in the background. The tick checks it only after taking its unit, so one
	 * extra unit is lost after pausing, and then the tick stops reposting itself.
	 */
	boolean stop = false;
	/**
	 * True while the pause popup is showing, so the next back() dismisses it and restarts the
	 * clock instead of showing it again.
	 */
	boolean onClickBack = false;
	/**
	 * Number of puzzles solved this run; finished + 1 is the level shown at the bottom and drives
	 * the score factor and the grid-size thresholds in checkFinish.
	 */
	int finished = 0;
	/**
	 * Move counter, cleared for each new puzzle and by resetLv.
	 */
	int step = 0;
	/**
	 * Index of the current snapshot in fakeColor and fakeSpecialColor; 0 holds the puzzle's
	 * starting grid and each recorded move advances it by one.
	 */
	int fakeStep = 0;
	/**
	 * Packed view id of the cell under a drag, with its decoded column and row below; all three
	 * move with the finger one cell at a time.
	 */
	int onTouchDragId = 0;
	int onTouchDragX = 0;
	int onTouchDragY = 0;
	/**
	 * Set on the first event of a gesture, when the drag origin is captured, and cleared when the
	 * gesture ends so the next touch captures a new origin.
	 */
	boolean initDrag = false;
	/**
	 * Set once a gesture starts on a special cell (codes 16 to 27), so later events of the same
	 * gesture keep taking the drag path.
	 */
	boolean onTouchDrag = false;
	int score = 0;
	/**
	 * Pixel boundaries of the big grid's cells, size + 1 values per axis, compared with raw touch
	 * coordinates; entry i is the left or top edge of cell i.
	 */
	double[] colorX;
	double[] colorY;
	/**
	 * Set just before opening another activity so onPause leaves the music playing.
	 */
	boolean next = false;
	/**
	 * Gates the tab buttons and grid touches; false for the first second after creation and while
	 * the start popup animates away.
	 */
	boolean canPress = false;
	/**
	 * Lets onResume skip restarting the music on the first resume only, when the launching
	 * activity passes the same track.
	 */
	boolean changeBgMusic = false;
	int bgMusic = R.raw.bgm;
	int btnSound = R.raw.menu_button;
	int colorSound = R.raw.touch_grid;
	int completeSound = R.raw.complete;
	int bestSound = R.raw.best_score;
	/**
	 * True while a round's clock runs; back() pauses in this state and otherwise leaves for the
	 * menu, and onTouch ignores the grid when it is false.
	 */
	boolean started = false;
	int _screenW, _screenH;
	/**
	 * The layout is designed on a 360 by 640 canvas scaled to the screen height; _addX shifts that
	 * canvas to the horizontal centre, see initOther.
	 */
	double _scale, _scaleW, _scaleH, _addX;
	DBadapter db;
	/**
	 * Font applied by the text helpers whenever a non-zero colour is passed.
	 */
	Typeface tf;
	/**
	 * Fixed view ids for the tabs, table values, grids and popup buttons; grid cells use the
	 * 710000, 720000 and 730000 ranges instead, so the two sets cannot collide.
	 */
	final int backId = 7001;
	final int retryId = 7002;
	final int stepId = 7003;
	final int tableScoreId = 7004;
	final int tableBestId = 7005;
	final int tableTimeId = 7006;
	final int smallGridId = 7011;
	final int bigGridId = 7012;
	final int bigBtnId = 7013;
	final int bottomLvId = 7014;
	final int popupMenuId = 7015;
	final int popupRetryId = 7016;
	final int popupBestScoreId = 7017;
	final int popupFinishScoreId = 7018;
	final int popupStartId = 7019;
	final int backPopupResumeId = 7020;
	final int backPopupRestartId = 7021;
	final int backPopupMenuId = 7023;
	/**
	 * Round length and bar maximum in seconds; the bar holds five units per second.
	 */
	int startTime = 20;
	int maxTime = 20;
	/**
	 * Difficulty tier, an index into every per-tier table below; checkFinish raises it from 0 up
	 * to 9 at nine fixed puzzle counts.
	 */
	int diffIndex = 0;
	/**
	 * Seconds added for each solved puzzle at each tier.
	 */
	int[] addTime = { 3, 4, 5, 6, 6, 7, 8, 8, 8, 8 };
	/**
	 * Each puzzle is scrambled with either the minimum or the maximum number of counted taps for
	 * its tier, chosen at random.
	 */
	int[] minStep = { 2, 2, 3, 4, 5, 6, 7, 7, 8, 9 };
	int[] maxStep = { 3, 3, 4, 5, 6, 7, 7, 8, 8, 12 };
	/**
	 * Each puzzle uses either the minimum or the maximum number of distinct colours for its tier,
	 * chosen at random.
	 */
	int[] minColor = { 2, 2, 3, 3, 3, 4, 4, 6, 7, 8 };
	int[] maxColor = { 3, 3, 3, 4, 4, 5, 6, 7, 8, 10 };
	/**
	 * Grid side length per tier, 4 to 11; the two grid-image tables below have eight entries
	 * indexed by size - 4.
	 */
	int[] size = { 4, 5, 6, 7, 8, 9, 10, 10, 11, 11 };
	/**
	 * Score multiplier per tier, applied in checkFinish.
	 */
	int[] scoreIndex = { 21, 52, 85, 120, 180, 250, 300, 400, 550, 800 };
	int[] smallGridImg = { R.drawable.smallgrid4_2, R.drawable.smallgrid5_2,
			R.drawable.smallgrid6_2, R.drawable.smallgrid7_2,
			R.drawable.smallgrid8_2, R.drawable.smallgrid9_2,
			R.drawable.smallgrid10_2, R.drawable.smallgrid11_2 };
	int[] bigGridImg = { R.drawable.biggrid4_2, R.drawable.biggrid5_2,
			R.drawable.biggrid6_2, R.drawable.biggrid7_2,
			R.drawable.biggrid8_2, R.drawable.biggrid9_2,
			R.drawable.biggrid10_2, R.drawable.biggrid11_2 };
	/**
	 * Indexed by colour code; code 0 is transparent for empty cells, and initStartColor picks
	 * codes from 1 to 14.
	 */
	int[] smallColorImg = { android.R.color.transparent, R.drawable.sc1,
			R.drawable.sc2, R.drawable.sc3, R.drawable.sc4, R.drawable.sc5,
			R.drawable.sc6, R.drawable.sc7, R.drawable.sc8, R.drawable.sc9,
			R.drawable.sc10, R.drawable.sc11, R.drawable.sc12,
			R.drawable.sc13, R.drawable.sc14, R.drawable.sc15 };
	int[] bigColorImg = { android.R.color.transparent, R.drawable.bc1,
			R.drawable.bc2, R.drawable.bc3, R.drawable.bc4, R.drawable.bc5,
			R.drawable.bc6, R.drawable.bc7, R.drawable.bc8, R.drawable.bc9,
			R.drawable.bc10, R.drawable.bc11, R.drawable.bc12,
			R.drawable.bc13, R.drawable.bc14, R.drawable.bc15 };
	/**
	 * Indexed by special code; codes 0 to 5 are transparent, and onTouch's drag logic moves codes
	 * between 16 and 27.
	 */
	int[] specialImg = { android.R.color.transparent,
			android.R.color.transparent, android.R.color.transparent,
			android.R.color.transparent, android.R.color.transparent,
			android.R.color.transparent, R.drawable.s6, R.drawable.s7,
			R.drawable.s8, R.drawable.s9, R.drawable.s10, R.drawable.s11,
			R.drawable.s12, R.drawable.s13, R.drawable.s14, R.drawable.s15,
			R.drawable.s16, R.drawable.s17, R.drawable.s18, R.drawable.s19,
			R.drawable.s20, R.drawable.s21, R.drawable.s22, R.drawable.s23,
			R.drawable.s24, R.drawable.s25, R.drawable.s26, R.drawable.s27 };

	/**
	 * Posts the clock tick; start() replaces it on each call.
	 */
	Handler handler;
	Intent goToNextActivity;
	/**
	 * The two result popups are created by initPopup only when time runs out, so they are null
	 * until then; the pause popup is built during init().
	 */
	PopupWindow mPopupWindow, mPopupWindowFinish, mPopupWindowBest,
			mPopupWindowBack;
	/**
	 * Player grid as [x][y] colour codes, 0 for an empty cell; finishColor holds the target with
	 * the same empty cells.
	 */
	int[][] nowColor;
	/**
	 * Special codes per cell, painted on the overlay buttons through specialImg; initStartColor
	 * sets every cell to 0.
	 */
	int[][] nowSpecialColor;
	int[][] finishColor;
	/**
	 * Undo history with one full grid per recorded move, indexed by fakeStep; initOther allocates
	 * 999 by 11 by 11, 11 being the largest grid side.
	 */
	int[][][] fakeColor;
	/**
	 * Cell masks from Challenge_Play_Lv; colorFontIndex selects one, and a non-zero entry marks a
	 * cell that takes a colour.
	 */
	int[][][] colorFont;
	int[][][] fakeSpecialColor;
	int colorFontIndex;

	RelativeLayout rl, tableRl, popupFinishRl, popupBestRl, popupRl,
			popupBackRl;
	LinearLayout popupBestScoreLl, popupFinishScoreLl, smallColorLl,
			bigColorLl, bigBtnLl, bottomLl;
	private MMInterstitial interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.rgb(30, 30, 30));
		setContentView(rl);
		init();
		randomColor();
		initStart();
		// Keeps the tab buttons and grid inert for one second after the screen appears.
		new CountDownTimer(1000, 250) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				canPress = true;
			}
		}.start();

		// Fetches an interstitial ad up front so one may be ready when a round ends.
		interstitial = new MMInterstitial(this);
		interstitial.setApid("YOUR_APID");
		adSetup();
	}

	/**
	 * Requests the next ad; showAd calls it again after showing an ad or when none is ready.
	 */
	public void adSetup() {
		interstitial.fetch();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (next == false) {
			Music.stop(this);
		}
		stop = true;
	}

	@Override
	protected void onResume() {
		next = false;
		super.onResume();
		// On the first resume the track passed in already matches this screen's, so it keeps
		// playing; later resumes restart it, because onPause stopped it.
		if (getIntent().getExtras().getInt("music") == bgMusic
				&& !changeBgMusic) {
			changeBgMusic = true;
		} else {
			Music.play(this, bgMusic);
		}
		// Returning from the background during a round toggles the pause popup through back(),
		// which sets stop itself.
		if (stop == true && started == true) {
			back();
		} else {
			stop = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timerRunnable != null) {
			handler.removeCallbacks(timerRunnable);
		}
		rl.removeAllViews();
		interstitial = null;
		timerRunnable = null;
		timeBar = null;
		db = null;
		_lv = null;
		tf = null;
		handler = null;
		// The finish popups exist only once a round has ended.
		if (mPopupWindowFinish != null) {
			mPopupWindowFinish.dismiss();
			mPopupWindowBest.dismiss();
		}
		// The pause popup is built in init(), so it exists once onCreate has completed.
		mPopupWindowBack.dismiss();
		mPopupWindowFinish = null;
		mPopupWindowBest = null;
		mPopupWindow = null;
		goToNextActivity = null;
		mPopupWindowBack = null;
		rl = null;
		tableRl = null;
		popupFinishRl = null;
		popupBestRl = null;
		popupRl = null;
		smallColorLl = null;
		bigColorLl = null;
		bigBtnLl = null;
		bottomLl = null;
		popupBestScoreLl = null;
		popupFinishScoreLl = null;
		System.gc();
	}

	/**
	 * Starts or restarts the clock during a round; called when the start popup finishes hiding and
	 * when back() resumes from pause.
	 */
	private void start() {
		if (started == true) {
			// Removes a tick still pending from the last start(), as onDestroy does.
			if (timerRunnable != null) {
				handler.removeCallbacks(timerRunnable);
			}
			// A new Handler on each call; the tick still pending on the old one was removed above.
			timeBar = (ProgressBar) findViewById(tableTimeId);
			handler = new Handler();
			timerRunnable = new Runnable() {
				// Each tick takes one unit, five per second at the 200 ms delay, and reposts
				// itself until paused or until the bar is empty.
				public void run() {
					updateTime(-1);
					if (!stop) {
						if (timeBar.getProgress() != 0) {
							handler.postDelayed(this, 200);
						} else {
							// Time is up: clearing started ends the round, so back() now leads to
							// the menu and onTouch ignores the grid.
							started = false;
							int bestScore = DBGet(1);
							// The result popups are built only now so they show the final score.
							initPopup();
							// A score of 0, or one below a stored non-zero best, gets the finish
							// popup; otherwise the best popup shows. checkFinish already wrote a
							// higher score, so a new record reads back equal here. Example: stored
							// 150 and score 120 gives the finish popup; stored 120 and score 120
							// gives the best popup.
							if ((bestScore != 0 && score < bestScore)
									|| (score == 0)) {
								Sound.play(Challenge_PlayView.this,
										completeSound);
								mPopupWindowFinish.showAtLocation(rl,
										Gravity.CENTER, 0, 0);
								showAd();
							} else {
								DBUpdateGrade(1, score);
								Sound.play(Challenge_PlayView.this, bestSound);
								mPopupWindowBest.showAtLocation(rl,
										Gravity.CENTER, 0, 0);
								showAd();
							}
						}
					}
				}
			};
			handler.postDelayed(timerRunnable, 200);
			// Baseline for checkFinish's elapsed time; resuming after a pause resets it to the
			// current progress.
			time = timeBar.getProgress();
		}
	}

	/**
	 * Bar progress when the current puzzle began or the clock last restarted; checkFinish turns
	 * the difference into elapsed seconds.
	 */
	int time;

	/**
	 * Deals a new puzzle: clears the move counters, builds the start and target grids, then paints
	 * both onto the cell views. The counters must be reset first because initStartColor writes the
	 * starting snapshot at fakeStep.
	 */
	public void randomColor() {
		step = 0;
		fakeStep = 0;
		initStartColor();
		initFinishColor();
		for (int x = 0; x < size[diffIndex]; x++) {
			for (int y = 0; y < size[diffIndex]; y++) {
				// 730000 ids are the small target grid and 720000 ids the big player grid; the
				// overlay buttons are not repainted here.
				findViewById(730000 + x * 100 + y).setBackgroundResource(
						smallColorImg[finishColor[x][y]]);
				findViewById(720000 + x * 100 + y).setBackgroundResource(
						bigColorImg[nowColor[x][y]]);
			}
		}
	}

	/**
	 * Rebuilds both grids for a new side length after diffIndex changes. The arrays and views are
	 * replaced together because every loop indexes both with size[diffIndex], and the old cells
	 * are removed first so the packed ids stay unique.
	 */
	public void resetGrid() {
		nowColor = new int[size[diffIndex]][size[diffIndex]];
		nowSpecialColor = new int[size[diffIndex]][size[diffIndex]];
		finishColor = new int[size[diffIndex]][size[diffIndex]];
		((ViewGroup) findViewById(smallGridId)).removeAllViews();
		((ViewGroup) findViewById(bigGridId)).removeAllViews();
		((ViewGroup) findViewById(bigBtnId)).removeAllViews();
		initSmallGrid();
		initBigGrid();
		// Grid images are indexed by side length minus 4, so side 11 maps to index 7.
		findViewById(smallGridId).setBackgroundResource(
				smallGridImg[size[diffIndex] - 4]);
		findViewById(bigGridId).setBackgroundResource(
				bigGridImg[size[diffIndex] - 4]);
	}

	/**
	 * Builds the starting grid. It picks one of ten masks for the current size and a random
	 * palette, gives each masked cell a random palette colour, and copies the result into
	 * finishColor and the snapshot at fakeStep. The whole deal repeats while every coloured cell
	 * shares one colour.
	 */
	public void initStartColor() {
		boolean same = false;
		do {
			_lv = new Challenge_Play_Lv();
			colorFont = _lv.colorFont;
			Random randomLv = new Random();
			// Ten masks per side length, in blocks: side 4 uses indices 0 to 9, side 5 uses 10 to
			// 19, and so on.
			colorFontIndex = randomLv.nextInt(10) + (size[diffIndex] - 4) * 10;

			int numOfColor;
			// Example: tier 0 has bounds 2 and 3, so about half its puzzles use two colours and
			// half use three.
			if (maxColor[diffIndex] != minColor[diffIndex]) {
				if (randomLv.nextInt(2) == 0) {
					numOfColor = minColor[diffIndex];
				} else {
					numOfColor = maxColor[diffIndex];
				}
			} else {
				numOfColor = maxColor[diffIndex];
			}
			// Draws distinct colours 1 to 14 by rejection: a drawn slot is zeroed, so later draws
			// retry until they land on an unused one.
			int[] ramColor = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };
			int[] color = new int[numOfColor];
			int index;
			for (int i = 0; i < numOfColor; i++) {
				do {
					index = randomLv.nextInt(14);
				} while (ramColor[index] == 0);
				color[i] = ramColor[index];
				ramColor[index] = 0;
			}

			for (int x = 0; x < size[diffIndex]; x++) {
				for (int y = 0; y < size[diffIndex]; y++) {
					// Masked cells draw from the palette independently, so a palette colour may
					// end up unused.
					if (colorFont[colorFontIndex][x][y] != 0) {
						colorFont[colorFontIndex][x][y] = color[randomLv
								.nextInt(numOfColor)];
						nowColor[x][y] = colorFont[colorFontIndex][x][y];
						nowSpecialColor[x][y] = 0;
						fakeColor[fakeStep][x][y] = nowColor[x][y];
						fakeSpecialColor[fakeStep][x][y] = nowSpecialColor[x][y];
						fakeColor[fakeStep][x][y] = nowColor[x][y];
						fakeSpecialColor[fakeStep][x][y] = nowSpecialColor[x][y];
						finishColor[x][y] = nowColor[x][y];
					} else {
						colorFont[colorFontIndex][x][y] = 0;
						nowColor[x][y] = 0;
						nowSpecialColor[x][y] = 0;
						fakeColor[fakeStep][x][y] = 0;
						fakeSpecialColor[fakeStep][x][y] = 0;
						fakeColor[fakeStep][x][y] = 0;
						fakeSpecialColor[fakeStep][x][y] = 0;
						finishColor[x][y] = 0;
					}
				}
			}

			// Finds the first coloured cell, scanning x then y; setting x and y to 100 leaves both
			// loops at once.
			int firstColor = 0;
			for (int x = 0; x < size[diffIndex]; x++) {
				for (int y = 0; y < size[diffIndex]; y++) {
					if (nowColor[x][y] != 0) {
						firstColor = nowColor[x][y];
						x = y = 100;
					}
				}
			}
			// same stays true only if every coloured cell matches firstColor. No tap can change a
			// single-colour grid, so such a grid is dealt again.
			for (int x = 0; x < size[diffIndex]; x++) {
				for (int y = 0; y < size[diffIndex]; y++) {
					if (nowColor[x][y] != 0) {
						if (nowColor[x][y] == firstColor) {
							same = true;
						} else {
							same = false;
							x = y = 100;
						}
					}
				}
			}
		} while (same == true);
	}

	/**
	 * Scrambles the target by applying random taps to finishColor under the same rule changeColor
	 * uses, so replaying those taps in order on the start grid reproduces the target. Each tap
	 * reads its colour from finishColor and paints every in-bounds neighbour that is non-empty.
	 */
	public void initFinishColor() {
		boolean differs = false;
		int lastX = -1, lastY = -1;
		do {
			int totalStep;
			Random randomFinish = new Random();
			// Example: tier 0 picks either 2 or 3 counted taps.
			if (randomFinish.nextInt(2) == 0) {
				totalStep = maxStep[diffIndex];
			} else {
				totalStep = minStep[diffIndex];
			}

			// only steps that actually change a neighbour are counted
			int i = 0;
			while (i < totalStep) {
				int x, y;
				do {
					x = randomFinish.nextInt(size[diffIndex]);
					y = randomFinish.nextInt(size[diffIndex]);
				} while (x == lastX && y == lastY);
				lastX = x;
				lastY = y;

				// A tap on an empty cell neither paints nor counts. A tap counts only when some
				// neighbour's colour in the starting grid differs from the tapped colour, and the
				// loop runs until totalStep taps have passed that test.
				int color = finishColor[x][y];
				// Index of the far edge, used to keep neighbour reads inside the grid.
				int lastIndex = size[diffIndex] - 1;
				if (color != 0) {
					boolean changed = false;
					// Neighbours are checked from up-left to down-right; writing only where
					// nowColor is non-empty keeps finishColor's empty cells identical to
					// nowColor's.
					if (x != 0 && y != 0 && nowColor[x - 1][y - 1] != 0) {

						if (changed != true
								&& nowColor[x - 1][y - 1] != color) {
							changed = true;
						}
						finishColor[x - 1][y - 1] = color;
					}
					if (y != 0 && nowColor[x][y - 1] != 0) {

						if (changed != true && nowColor[x][y - 1] != color) {
							changed = true;
						}
						finishColor[x][y - 1] = color;
					}
					if (x != lastIndex && y != 0 && nowColor[x + 1][y - 1] != 0) {

						if (changed != true
								&& nowColor[x + 1][y - 1] != color) {
							changed = true;
						}
						finishColor[x + 1][y - 1] = color;
					}

					if (x != 0 && nowColor[x - 1][y] != 0) {

						if (changed != true && nowColor[x - 1][y] != color) {
							changed = true;
						}
						finishColor[x - 1][y] = color;
					}
					if (x != lastIndex && nowColor[x + 1][y] != 0) {

						if (changed != true && nowColor[x + 1][y] != color) {
							changed = true;
						}
						finishColor[x + 1][y] = color;
					}

					if (x != 0 && y != lastIndex && nowColor[x - 1][y + 1] != 0) {

						if (changed != true
								&& nowColor[x - 1][y + 1] != color) {
							changed = true;
						}
						finishColor[x - 1][y + 1] = color;
					}
					if (y != lastIndex && nowColor[x][y + 1] != 0) {

						if (changed != true && nowColor[x][y + 1] != color) {
							changed = true;
						}
						finishColor[x][y + 1] = color;
					}

					if (x != lastIndex && y != lastIndex && nowColor[x + 1][y + 1] != 0) {

						if (changed != true
								&& nowColor[x + 1][y + 1] != color) {
							changed = true;
						}
						finishColor[x + 1][y + 1] = color;
					}
					if (changed) {
						i++;
					}
				}
			}

			// Retries, stacking more taps on the current target, until at least one cell differs
			// from the start grid; otherwise the puzzle would already be solved.
			for (int x = 0; x < size[diffIndex]; x++) {
				for (int y = 0; y < size[diffIndex]; y++) {
					if (nowColor[x][y] == finishColor[x][y]) {
						differs = false;
					} else {
						differs = true;
						x = y = 100;
					}
				}
			}
		} while (differs == false);
	}

	/**
	 * Order matters: initOther sets the scale, sizes and arrays that every later builder reads,
	 * and initRl creates the containers they fill.
	 */
	public void init() {
		initOther();
		initRl();
		initTab();
		initTable();
		initGrid();
		initBottom();
		initBackPopup();
	}

	/**
	 * Builds the finish and best-score popups showing the score at the time of the call; both
	 * reuse the retry and menu ids, so onClick handles them alike.
	 */
	public void initPopup() {
		popupFinishScoreLl.setGravity(Gravity.CENTER_HORIZONTAL);
		popupFinishRl.setBackgroundColor(Color.argb(200, 0, 0, 0));
		addIVToRL(R.drawable.challenge_play_popup_finish, 0, popupFinishRl,
				scale(80) + _addX, scale(196.625), scale(200), scale(246.750));
		addBtnToRL(R.drawable.freemode_play_popup_retry, popupRetryId, "0", 0,
				popupFinishRl, scale(99) + _addX, scale(347.225), scale(162),
				scale(34.250));
		addBtnToRL(R.drawable.challenge_play_popup_menu, popupMenuId, "0", 0,
				popupFinishRl, scale(99) + _addX, scale(392.441), scale(162),
				scale(34.250));
		addTVToLL(popupFinishScoreId, score + "", Color.rgb(120, 255, 255),
				popupFinishScoreLl);
		addLLToRL(popupFinishScoreLl, 0, 0, popupFinishRl, scale(79.966)
				+ _addX, scale(302.941), scale(199.913), scale(38.303));
		mPopupWindowFinish = new PopupWindow(popupFinishRl,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mPopupWindowFinish.setAnimationStyle(R.style.PopUpAnimation);

		popupBestScoreLl.setGravity(Gravity.CENTER_HORIZONTAL);
		popupBestRl.setBackgroundColor(Color.argb(200, 0, 0, 0));
		addIVToRL(R.drawable.challenge_play_popup_best, 0, popupBestRl,
				scale(80) + _addX, scale(196.625), scale(200), scale(246.750));
		addBtnToRL(R.drawable.freemode_play_popup_retry, popupRetryId, "0", 0,
				popupBestRl, scale(99) + _addX, scale(347.225), scale(162),
				scale(34.250));
		addBtnToRL(R.drawable.challenge_play_popup_menu, popupMenuId, "0", 0,
				popupBestRl, scale(99) + _addX, scale(392.441), scale(162),
				scale(34.250));
		addTVToLL(popupBestScoreId, score + "", Color.rgb(120, 255, 255),
				popupBestScoreLl);
		addLLToRL(popupBestScoreLl, 0, 0, popupBestRl, scale(79.966) + _addX,
				scale(302.941), scale(199.913), scale(38.303));
		mPopupWindowBest = new PopupWindow(popupBestRl,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mPopupWindowBest.setAnimationStyle(R.style.PopUpAnimation);
	}

	/**
	 * Stacks three layers: the small target grid, the big colour grid, and a transparent button
	 * grid with exactly the same bounds on top of it, which receives the touches.
	 */
	public void initGrid() {
		initSmallGrid();
		addLLToRL(smallColorLl, smallGridImg[size[diffIndex] - 4], smallGridId,
				rl, scale(11.25) + _addX, scale(71.25), scale(168.75),
				scale(168.75));

		initBigGrid();
		addLLToRL(bigColorLl, bigGridImg[size[diffIndex] - 4], bigGridId, rl,
				scale(11.25) + _addX, scale(252.5), scale(337.5), scale(337.5));

		addLLToRL(bigBtnLl, 0, bigBtnId, rl, scale(11.25) + _addX, scale(252.5),
				scale(337.5), scale(337.5));
	}

	/**
	 * Adds one row per y holding the cells for every x, each with weight 1, so all cells share the
	 * space evenly.
	 */
	public void initSmallGrid() {
		smallColorLl.setPadding((int) scale(12.250), (int) scale(12.250),
				(int) scale(12.250), (int) scale(12.250));
		smallColorLl.setOrientation(LinearLayout.VERTICAL);
		for (int y = 0; y < size[diffIndex]; y++) {
			LinearLayout colorLl = new LinearLayout(this);
			for (int x = 0; x < size[diffIndex]; x++) {
				addIVToLLWeight(0, 730000 + x * 100 + y, colorLl, 1f);
			}
			addLLToLLWeight(colorLl, 0, smallColorLl, 1f);
		}
	}

	/**
	 * Pause popup with resume, restart and menu buttons over a dimmed backdrop; back() shows and
	 * dismisses it.
	 */
	public void initBackPopup() {
		popupBackRl.setBackgroundColor(Color.argb(200, 0, 0, 0));
		addIVToRL(R.drawable.challenge_popupback_bg, 0, popupBackRl, scale(80)
				+ _addX, scale(241.656), scale(200), scale(156.689));
		addBtnToRL(R.drawable.freemode_play_popupback_resume,
				backPopupResumeId, "0", 0, popupBackRl, scale(99) + _addX,
				scale(257.931), scale(162), scale(34.250));
		addBtnToRL(R.drawable.freemode_play_popupback_restart,
				backPopupRestartId, "0", 0, popupBackRl, scale(99) + _addX,
				scale(303.148), scale(162), scale(34.250));
		addBtnToRL(R.drawable.freemode_play_popupback_menu, backPopupMenuId,
				"0", 0, popupBackRl, scale(99) + _addX, scale(348.181),
				scale(162), scale(34.250));
		// Unlike the result popups, sized to the screen in pixels.
		mPopupWindowBack = new PopupWindow(popupBackRl, _screenW, _screenH);
		mPopupWindowBack.setAnimationStyle(R.style.PopUpAnimation);
	}

	/**
	 * Computes the touch boundaries before laying out the cells. Example: on a 640-pixel-high
	 * screen scale is 1, so at side 4 each cell spans 315 / 4 = 78.75 px, colorX runs from 22.5 +
	 * _addX to 337.5 + _addX, and colorY runs from 263.75 to 578.75.
	 */
	public void initBigGrid() {
		colorX = new double[size[diffIndex] + 1];
		colorY = new double[size[diffIndex] + 1];
		for (int i = 0; i <= size[diffIndex]; i++) {
			colorX[i] = i * ((scale(337.5) - 2 * scale(11.25)) / size[diffIndex])
					+ scale(11.25) + scale(11.25) + _addX;
			colorY[i] = i * ((scale(337.5) - 2 * scale(11.25)) / size[diffIndex])
					+ scale(11.25) + scale(252.5);
		}
		bigColorLl.setPadding((int) scale(12.250), (int) scale(12.250),
				(int) scale(12.250), (int) scale(12.250));
		bigColorLl.setOrientation(LinearLayout.VERTICAL);
		bigBtnLl.setPadding((int) scale(12.250), (int) scale(12.250),
				(int) scale(12.250), (int) scale(12.250));
		bigBtnLl.setOrientation(LinearLayout.VERTICAL);
		// cell view ids encode the grid position as prefix + x * 100 + y
		for (int y = 0; y < size[diffIndex]; y++) {
			LinearLayout colorLl = new LinearLayout(this);
			LinearLayout btnLl = new LinearLayout(this);
			for (int x = 0; x < size[diffIndex]; x++) {
				// 710000 ids are the touch buttons; adding 10000 to one gives its colour cell, and
				// adding 20000 gives the matching target cell.
				addIVToLLWeight(0, 720000 + x * 100 + y, colorLl, 1f);
				addBtnToLLWeightOnTouch(specialImg[0], 710000 + x * 100 + y,
						btnLl, 1f);
			}
			addLLToLLWeight(colorLl, 0, bigColorLl, 1f);
			addLLToLLWeight(btnLl, 0, bigBtnLl, 1f);
		}
	}

	/**
	 * Builds the side panel in three bands for score, best and time, each with a dark label strip
	 * over a lighter value strip, then fills in the values.
	 */
	public void initTable() {
		addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0, 0,
				scale(157.500), scale(16.875));
		addIVToRLColor(Color.rgb(45, 45, 45), 0, tableRl, 0, scale(22.500),
				scale(157.500), scale(16.875));
		addTVToRL(0, "Score", Color.rgb(255, 180, 0), tableRl,
				scale(12.180), scale(0.246));

		addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0, scale(50.625),
				scale(157.50), scale(2.813));

		addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0, scale(64.688),
				scale(157.500), scale(16.875));
		addIVToRLColor(Color.rgb(45, 45, 45), 0, tableRl, 0, scale(87.188),
				scale(157.500), scale(16.875));
		addTVToRL(0, "Higher Score", Color.rgb(255, 180, 0), tableRl,
				scale(12.180), scale(64.743));

		addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0, scale(115.313),
				scale(157.500), scale(2.813));
		addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0, scale(129.375),
				scale(157.500), scale(16.875));
		addIVToRLColor(Color.rgb(45, 45, 45), 0, tableRl, 0, scale(151.875),
				scale(157.500), scale(16.875));
		addTVToRL(0, "Time", Color.rgb(255, 180, 0), tableRl,
				scale(12.180), scale(129.456));

		// Being non-zero, Color.WHITE also applies the font and size.
		addTVToRL(tableScoreId, "0", Color.WHITE, tableRl, scale(12.430),
				scale(22.081));
		addTVToRL(tableBestId, "0", Color.WHITE, tableRl, scale(12.430),
				scale(85.578));
		addBarToRl(tableTimeId, Color.rgb(55, 255, 204), tableRl, 0,
				scale(151.875), scale(157.500), scale(16.875));

		addRLToRL(tableRl, 0, 0, rl, scale(191.250) + _addX, scale(71.25),
				scale(157.500), scale(168.750));
		// Both look views up by id, so they must run after tableRl is attached to the content view
		// above.
		updateScore();
		updateBest();
	}

	/**
	 * Level strip along the bottom, starting at "1"; updateBottomLv later shows finished + 1.
	 */
	public void initBottom() {
		bottomLl.setGravity(Gravity.CENTER_HORIZONTAL);
		addTVToLLBottom(bottomLvId, "1", Color.rgb(30, 30, 30), bottomLl);
		addLLToRLColor(bottomLl, Color.rgb(120, 120, 120), 0, rl, 0,
				scale(603.418), _screenW, scale(22));
	}

	private void updateScore() {
		TextView tv = (TextView) findViewById(tableScoreId);
		tv.setText(score + "");
	}

	private void updateBottomLv() {
		TextView tv = (TextView) findViewById(bottomLvId);
		tv.setText((finished + 1) + "");
	}

	/**
	 * Shows the larger of the live score and the stored best, so a new record appears at once.
	 */
	private void updateBest() {
		TextView tv = (TextView) findViewById(tableBestId);
		int best = DBGet(1);
		if (score > best) {
			tv.setText(score + "");
		} else {
			tv.setText(best + "");
		}
	}

	/**
	 * Changes the bar by delta units and raises the maximum when the bar would overflow. Example:
	 * max 100 and progress 95 plus 30 units gives max 125 and a full bar.
	 */
	private void updateTime(int delta) {
		ProgressBar pb = (ProgressBar) findViewById(tableTimeId);
		if (delta != 0) {
			if (pb.getProgress() + delta > pb.getMax()) {
				pb.setMax(pb.getProgress() + delta);
			}
			pb.setProgress(pb.getProgress() + delta);
		} else {
			// A delta of 0 resets the bar. Example: 20 s gives max and progress of 100 units.
			pb.setMax(maxTime * 5);
			pb.setProgress(startTime * 5);
		}
	}

	/**
	 * Covers the whole screen with the start popup; it stays until the hide animation started in
	 * onClick ends and the popup is removed.
	 */
	public void initStart() {
		popupRl.setBackgroundColor(Color.argb(200, 0, 0, 0));
		addIVToRL(R.drawable.challenge_play_popup_startbg, 0, popupRl,
				scale(80) + _addX, scale(219.259), scale(200), scale(201.482));
		addBtnToRL(R.drawable.challenge_play_popup_start, popupStartId, "0", 0,
				popupRl, scale(99) + _addX, scale(258.503), scale(162),
				scale(101.105));
		addBtnToRL(R.drawable.challenge_play_popup_menu, popupMenuId, "0", 0,
				popupRl, scale(99) + _addX, scale(370.576), scale(162),
				scale(34.250));
		addRLToRL(popupRl, 0, 0, rl, 0, 0, _screenW, _screenH);
	}

	public void initTab() {
		// Centres a tab image scale(120) wide within each third of the width. Example: 800 by 1280
		// gives scale 2, 800 / 3 = 266 in integer division, and btnX = (266 - 240) / 2 = 13.
		double btnX = (_screenW / 3 - scale(120)) / 2;
		// The first two tabs are one pixel wider to cover the gap left by integer division.
		addBtnToRLColor(Color.BLACK, backId, "0", 0, rl, 0, 0,
				(_screenW / 3 + 1), scale(50));
		addBtnToRLColor(Color.rgb(10, 10, 10), retryId, "0", 0, rl,
				(_screenW / 3), 0, (_screenW / 3 + 1), scale(50));
		addBtnToRLColor(Color.rgb(20, 20, 20), stepId, "0", 0, rl,
				(_screenW * 2 / 3), 0, (_screenW / 3), scale(50));
		addIVToRL(R.drawable.freemode_play_tab1, 0, rl, btnX, 0, scale(120),
				scale(50));
		addIVToRL(R.drawable.freemode_play_tab2, 0, rl,
				(_screenW / 3 + btnX), 0, scale(120), scale(50));
		addIVToRL(R.drawable.freemode_play_tab3, 0, rl,
				(_screenW * 2 / 3 + btnX), 0, scale(120), scale(50));
	}

	/**
	 * Creates the containers that the builders fill and the popups wrap, so it must run before any
	 * of them.
	 */
	public void initRl() {
		tableRl = new RelativeLayout(this);
		popupFinishScoreLl = new LinearLayout(this);
		popupBestScoreLl = new LinearLayout(this);
		popupFinishRl = new RelativeLayout(this);
		popupBestRl = new RelativeLayout(this);
		popupRl = new RelativeLayout(this);
		smallColorLl = new LinearLayout(this);
		bigColorLl = new LinearLayout(this);
		bigBtnLl = new LinearLayout(this);
		bottomLl = new LinearLayout(this);
		popupBackRl = new RelativeLayout(this);
	}
	
	/**
	 * Shows a ready interstitial with a 1 in 5 chance, since nextInt(5) yields 0 to 4 and only 1
	 * matches, then requests the next one; when none is ready it requests one.
	 */
	private void showAd() {
		Random rand = new Random();
		if (rand.nextInt(5) == 1 && interstitial.isAdAvailable()) {
			interstitial.display();
			adSetup();
		} else if (!interstitial.isAdAvailable()) {
			adSetup();
		}
	}

	/**
	 * Reads the stored value for lv from column 1 of the first row of getTitle2, parsed from text,
	 * or returns 0 when there is no row; the database is opened and closed around each call.
	 */
	private int DBGet(int lv) {
		db.open();
		int ret = 0;
		Cursor c = db.getTitle2(lv);
		if (c.moveToFirst()) {
			ret = Integer.valueOf(c.getString(1));
		}
		c.close();
		db.close();
		return ret;
	}

	/**
	 * Updates the row for lv, and inserts one when updateTitle2 reports false.
	 */
	private void DBUpdateGrade(int lv, int step) {
		db.open();
		if (db.updateTitle2(lv, step) == false) {
			DBInsertGrade(lv, step);
		}
		db.close();
	}

	private void DBInsertGrade(int lv, int step) {
		db.open();
		db.insertTitle2(lv, step);
		db.close();
	}

	/**
	 * Converts a length on the 640-high design canvas to pixels; example: scale(50) on a
	 * 1280-pixel-high screen gives 100.
	 */
	public double scale(double x) {
		return _scale * x;
	}

	/**
	 * Derives the scale from height alone. Example: 800 by 1280 gives _scale 2, _scaleW 720 and
	 * _addX 40, centring the 720-wide canvas.
	 */
	public void initOther() {
		TextView tv2 = new TextView(this);
		tf = Typeface.createFromAsset(tv2.getContext().getAssets(),
				"fonts/CENTURY-GOTHIC_0.TTF");
		_screenW = this.getWindowManager().getDefaultDisplay().getWidth();
		_screenH = this.getWindowManager().getDefaultDisplay().getHeight();
		_scaleW = 360 * (_screenH / 640.0);
		_scaleH = _screenH;
		_scale = _scaleH / 640;
		_addX = (_screenW - _scaleW) / 2;
		db = new DBadapter(this);

		// Sized for the first tier; resetGrid replaces them when the side length grows.
		nowColor = new int[size[diffIndex]][size[diffIndex]];
		nowSpecialColor = new int[size[diffIndex]][size[diffIndex]];
		finishColor = new int[size[diffIndex]][size[diffIndex]];
		fakeColor = new int[999][11][11];
		fakeSpecialColor = new int[999][11][11];
	}

	/**
	 * The helpers below share one pattern: an id of 0 leaves the view without an id, and the pixel
	 * doubles x, y, w and h are truncated to int for the margins and size.
	 */
	public void addIVToRL(int img, int id, RelativeLayout rl, double x,
			double y, double w, double h) {
		ImageView iv = new ImageView(this);
		if (id != 0) {
			iv.setId(id);
		}
		iv.setBackgroundResource(img);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) (x);
		params.topMargin = (int) (y);
		rl.addView(iv, params);
	}

	/**
	 * Weighted grid cell with a scale(1) margin on every side, which leaves a thin gap between
	 * cells.
	 */
	public void addIVToLLWeight(int img, int id, LinearLayout ll, float weight) {
		ImageView iv = new ImageView(this);
		if (id != 0) {
			iv.setId(id);
		}
		if (img != 0) {
			iv.setBackgroundResource(img);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, weight);
		params.setMargins((int) scale(1), (int) scale(1), (int) scale(1),
				(int) scale(1));
		ll.addView(iv, params);
	}

	/**
	 * Touches go to onTouch, which decodes the cell position from this button's id.
	 */
	public void addBtnToLLWeightOnTouch(int bg, int id, LinearLayout ll,
			float weight) {
		Button btn = new Button(this);
		btn.setOnTouchListener(this);
		if (id != 0) {
			btn.setId(id);
		}
		if (bg != 0) {
			btn.setBackgroundResource(bg);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, weight);
		params.setMargins((int) scale(1), (int) scale(1), (int) scale(1),
				(int) scale(1));
		ll.addView(btn, params);
	}

	public void addLLToLLWeight(LinearLayout child, int id, LinearLayout parent,
			float weight) {
		if (id != 0) {
			child.setId(id);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, weight);
		parent.addView(child, params);
	}

	public void addBtnToRL(int bg, int id, String text, int color,
			RelativeLayout rl, double x, double y, double w, double h) {
		Button btn = new Button(this);
		btn.setOnClickListener(this);
		if (id != 0) {
			btn.setId(id);
		}
		if (bg != 0) {
			btn.setBackgroundResource(bg);
		}
		// != compares references, so only the interned literal "0" that callers pass skips the
		// text.
		if (text != "0") {
			btn.setText(text);
			btn.setTextColor(color);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) (x);
		params.topMargin = (int) (y);
		rl.addView(btn, params);
	}

	public void addTVToLLBottom(int id, String text, int color, LinearLayout ll) {
		TextView tv = new TextView(this);
		if (id != 0) {
			tv.setId(id);
		}
		tv.setText(text);
		// A colour of 0 leaves the default colour, font and size.
		if (color != 0) {
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(14));
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll.addView(tv, params);
	}

	public void addTVToLL(int id, String text, int color, LinearLayout ll) {
		TextView tv = new TextView(this);
		if (id != 0) {
			tv.setId(id);
		}
		tv.setText(text);
		if (color != 0) {
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(24));
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll.addView(tv, params);
	}

	public void addIVToRLColor(int color, int id, RelativeLayout rl, double x,
			double y, double w, double h) {
		ImageView iv = new ImageView(this);
		if (id != 0) {
			iv.setId(id);
		}
		iv.setBackgroundColor(color);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) (x);
		params.topMargin = (int) (y);
		rl.addView(iv, params);
	}

	public void addLLToRL(LinearLayout ll, int bg, int id, RelativeLayout rl,
			double x, double y, double w, double h) {
		if (id != 0) {
			ll.setId(id);
		}
		if (bg != 0) {
			ll.setBackgroundResource(bg);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) (x);
		params.topMargin = (int) (y);
		rl.addView(ll, params);
	}

	public void addLLToRLColor(LinearLayout ll, int bg, int id,
			RelativeLayout rl, double x, double y, double w, double h) {
		if (id != 0) {
			ll.setId(id);
		}
		if (bg != 0) {
			ll.setBackgroundColor(bg);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) (x);
		params.topMargin = (int) (y);
		rl.addView(ll, params);
	}

	public void addRLToRL(RelativeLayout child, int bg, int id,
			RelativeLayout parent, double x, double y, double w, double h) {
		if (id != 0) {
			child.setId(id);
		}
		if (bg != 0) {
			child.setBackgroundResource(bg);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) (x);
		params.topMargin = (int) (y);
		parent.addView(child, params);
	}

	public void addTVToRL(int id, String text, int color, RelativeLayout rl,
			double x, double y) {
		TextView tv = new TextView(this);
		if (id != 0) {
			tv.setId(id);
		}
		tv.setText(text);
		if (color != 0) {
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(13));
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) (x);
		params.topMargin = (int) (y);
		rl.addView(tv, params);
	}

	public void addBtnToRLColor(int bg, int id, String text, int color,
			RelativeLayout rl, double x, double y, double w, double h) {
		Button btn = new Button(this);
		btn.setOnClickListener(this);
		if (id != 0) {
			btn.setId(id);
		}
		if (bg != 0) {
			btn.setBackgroundColor(bg);
		}
		if (text != "0") {
			btn.setText(text);
			btn.setTextColor(color);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) (x);
		params.topMargin = (int) (y);
		rl.addView(btn, params);
	}

	/**
	 * Starts full at startTime * 5 units out of maxTime * 5, which is 100 of 100 for 20 seconds.
	 */
	public void addBarToRl(int id, int color, RelativeLayout rl, double x,
			double y, double w, double h) {
		ProgressBar pb = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		if (id != 0) {
			pb.setId(id);
		}
		pb.setMax(maxTime * 5);
		pb.setProgress(startTime * 5);
		pb.setProgressDrawable(getBaseContext().getResources().getDrawable(
				R.drawable.progressbar1));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) (x);
		params.topMargin = (int) (y);
		rl.addView(pb, params);
	}

	/**
	 * Undoes one recorded move by stepping fakeStep back and copying that snapshot into both grids
	 * and both cell layers; at fakeStep 0 it only plays the sound. Any drag in progress ends.
	 */
	private void stepBack() {
		Sound.play(this, btnSound);
		initDrag = false;
		onTouchDrag = false;
		if (fakeStep != 0) {
			fakeStep--;
			for (int y = 0; y < size[diffIndex]; y++) {
				for (int x = 0; x < size[diffIndex]; x++) {
					findViewById(720000 + x * 100 + y).setBackgroundResource(
							bigColorImg[fakeColor[fakeStep][x][y]]);
					findViewById(710000 + x * 100 + y).setBackgroundResource(
							specialImg[fakeSpecialColor[fakeStep][x][y]]);
					nowColor[x][y] = fakeColor[fakeStep][x][y];
					nowSpecialColor[x][y] = fakeSpecialColor[fakeStep][x][y];
				}
			}
		}
	}

	/**
	 * Restores the puzzle's starting grid by pointing fakeStep at 1 so that stepBack loads
	 * snapshot 0, then clears the counters; later snapshots stay in place until new moves
	 * overwrite them.
	 */
	public void resetLv() {
		initDrag = false;
		onTouchDrag = false;
		fakeStep = 1;
		stepBack();
		fakeStep = 0;
		step = 0;
	}

	/**
	 * The tab buttons need canPress; the popup buttons act at once.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case backId:
			if (canPress)
				back();
			break;
		case retryId:
			if (canPress)
				resetLv();
			break;
		case stepId:
			if (canPress)
				stepBack();
			break;
		// On the start and result popups started is false, so back() leaves for the menu.
		case popupMenuId:
			back();
			break;
		case backPopupMenuId:
			next = true;
			goToNextActivity = new Intent(getApplicationContext(),
					MenuView.class);
			goToNextActivity.putExtra("music", bgMusic);
			startActivity(goToNextActivity);
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case popupRetryId:
			// next keeps the music playing, and the "music" extra lets the new instance leave it
			// running on its first resume.
			next = true;
			goToNextActivity = new Intent(getApplicationContext(),
					Challenge_PlayView.class);
			goToNextActivity.putExtra("music", bgMusic);
			startActivity(goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			finish();
			break;
		case backPopupRestartId:
			// This button sits on the pause popup, so back() dismisses it and restarts the clock
			// before the activity is replaced.
			back();
			next = true;
			goToNextActivity = new Intent(getApplicationContext(),
					Challenge_PlayView.class);
			goToNextActivity.putExtra("music", bgMusic);
			startActivity(goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			finish();
			break;
		case backPopupResumeId:
			back();
			break;
		case popupStartId:
			// Ignores repeat taps once the round has started; canPress stays false until the hide
			// animation ends, and then the popup is removed and the clock starts.
			if (started == false) {
				canPress = false;
				started = true;
				Animation a = AnimationUtils.loadAnimation(this,
						R.anim.popup_hide);
				popupRl.startAnimation(a);
				a.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						started = true;
						canPress = true;
						started = true;
						rl.removeView(popupRl);
						start();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Compares every cell with the target. On a full match it scores the puzzle, may raise the
	 * tier, deals the next puzzle, adds time and stores a new best.
	 */
	private void checkFinish() {
		boolean finish = true;
		for (int x = 0; x < size[diffIndex]; x++) {
			for (int y = 0; y < size[diffIndex]; y++) {

				if (finish == true && nowColor[x][y] == finishColor[x][y]) {
					finish = true;
				} else {
					finish = false;
					x = y = 100;
				}
			}
		}

		if (finish == true) {
			// Elapsed seconds on this puzzle. Example: starting at 100 units and solving at 80
			// gives 20 units, then 4 seconds.
			time -= timeBar.getProgress();
			time /= 5;
			finished++;
			// Later puzzles and faster solves pay more. Example: the first solve (finished 1) in 4
			// s at tier 0 adds 2 / 5 * 21 = 8.4, and the compound assignment truncates, so score
			// goes from 0 to 8.
			score += (finished + 1) / (double) (time + 1)
					* scoreIndex[diffIndex];
			// The tier rises when level finished + 1 reaches each listed value, nine in all,
			// taking diffIndex from 0 up to 9; resetGrid must run before randomColor so the arrays
			// and views match the new side length.
			switch (finished + 1) {
			case 15:
			case 29:
			case 39:
			case 49:
			case 64:
			case 73:
			case 80:
			case 85:
			case 90:
				diffIndex++;
				resetGrid();
				break;
			}
			updateBottomLv();
			updateScore();
			randomColor();
			// The bonus uses the new tier's value and is added before time is re-read, so the next
			// puzzle's baseline includes it.
			updateTime(addTime[diffIndex] * 5);
			int best = DBGet(1);
			time = timeBar.getProgress();
			// A stored best of 0 is treated as no record.
			if (best == 0 || score > best) {
				DBUpdateGrade(1, score);
			}
			updateBest();
		}
	}

	/**
	 * Handles touches on the overlay buttons. The first event of a gesture fixes the drag origin.
	 * A gesture that starts on a special cell (codes 16 to 27) carries that cell's colour with the
	 * finger; any other gesture counts as a tap when released inside the cell it started on.
	 * Returns false so the button keeps its own touch handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (canPress && started == true) {
			int id = v.getId();
			int touchX = (int) event.getRawX();
			int touchY = (int) event.getRawY();
			// Decodes the cell from the packed id. Example: 710305 gives y = 5 and x = (305 - 5) /
			// 100 = 3.
			int y = (id % 100000 % 10000 % 1000) % 100;
			int x = (id % 100000 % 10000 - y) / 100;

			if (!initDrag) {
				onTouchDragId = id;
				onTouchDragY = (onTouchDragId % 100000 % 10000 % 1000) % 100;
				onTouchDragX = (onTouchDragId % 100000 % 10000 - onTouchDragY) / 100;
				initDrag = true;
			}
			if ((nowSpecialColor[onTouchDragX][onTouchDragY] >= 16 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 27)
					|| onTouchDrag) {
				onTouchDrag = true;
				switch (event.getAction()) {
				// Lifting the finger ends the drag and records the grid as one move.
				case MotionEvent.ACTION_UP:
					initDrag = false;
					onTouchDrag = false;
					step++;
					fakeStep++;
					for (int a = 0; a < size[diffIndex]; a++) {
						for (int b = 0; b < size[diffIndex]; b++) {
							fakeColor[fakeStep][a][b] = nowColor[a][b];
							fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
						}
					}
					checkFinish();
					break;
				case MotionEvent.ACTION_MOVE:
					// Crossing the current cell's left edge copies its colour into the left
					// neighbour and carries the special code along: 16 to 19 become 23, 20 to 23
					// become 27, and 24 to 27 clear, which ends the drag as a recorded move.
					if (touchX < colorX[onTouchDragX]) {
						if (onTouchDragX != 0) {
							// Adding 10000 to a button id gives its colour cell, and subtracting
							// 100 steps one column left.
							findViewById(onTouchDragId + 10000 - 100)
									.setBackgroundResource(
											bigColorImg[nowColor[onTouchDragX][onTouchDragY]]);
							nowColor[onTouchDragX - 1][onTouchDragY] = nowColor[onTouchDragX][onTouchDragY];
							if (nowSpecialColor[onTouchDragX][onTouchDragY] >= 16
									&& nowSpecialColor[onTouchDragX][onTouchDragY] <= 19) {
								findViewById(onTouchDragId - 100)
										.setBackgroundResource(specialImg[23]);
								nowSpecialColor[onTouchDragX - 1][onTouchDragY] = 23;
							} else if (nowSpecialColor[onTouchDragX][onTouchDragY] >= 20
									&& nowSpecialColor[onTouchDragX][onTouchDragY] <= 23) {
								findViewById(onTouchDragId - 100)
										.setBackgroundResource(specialImg[27]);
								nowSpecialColor[onTouchDragX - 1][onTouchDragY] = 27;
							} else if (nowSpecialColor[onTouchDragX][onTouchDragY] >= 24
									&& nowSpecialColor[onTouchDragX][onTouchDragY] <= 27) {
								findViewById(onTouchDragId - 100)
										.setBackgroundResource(specialImg[0]);
								nowSpecialColor[onTouchDragX - 1][onTouchDragY] = 0;
								initDrag = false;
								onTouchDrag = false;
								step++;
								fakeStep++;
								for (int a = 0; a < size[diffIndex]; a++) {
									for (int b = 0; b < size[diffIndex]; b++) {
										fakeColor[fakeStep][a][b] = nowColor[a][b];
										fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
									}
								}
								checkFinish();
							}

							// In this direction the origin is cleared and the drag point moved
							// after whichever case ran, and also when none did.
							findViewById(
									710000 + onTouchDragX * 100 + onTouchDragY)
									.setBackgroundResource(specialImg[0]);
							nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
							onTouchDragId -= 100;
							onTouchDragX--;
						}
					} else if (touchX > colorX[onTouchDragX + 1]) {
						if (onTouchDragX != size[diffIndex] - 1) {
							findViewById(onTouchDragId + 10000 + 100)
									.setBackgroundResource(
											bigColorImg[nowColor[onTouchDragX][onTouchDragY]]);
							nowColor[onTouchDragX + 1][onTouchDragY] = nowColor[onTouchDragX][onTouchDragY];

							if (nowSpecialColor[onTouchDragX][onTouchDragY] >= 16
									&& nowSpecialColor[onTouchDragX][onTouchDragY] <= 19) {
								findViewById(onTouchDragId + 100)
										.setBackgroundResource(specialImg[21]);
								nowSpecialColor[onTouchDragX + 1][onTouchDragY] = 21;
								findViewById(
										710000 + onTouchDragX * 100
												+ onTouchDragY)
										.setBackgroundResource(specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
								onTouchDragId += 100;
								onTouchDragX++;
							} else if (nowSpecialColor[onTouchDragX][onTouchDragY] >= 20
									&& nowSpecialColor[onTouchDragX][onTouchDragY] <= 23) {
								findViewById(onTouchDragId + 100)
										.setBackgroundResource(specialImg[25]);
								nowSpecialColor[onTouchDragX + 1][onTouchDragY] = 25;

								findViewById(
										710000 + onTouchDragX * 100
												+ onTouchDragY)
										.setBackgroundResource(specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
								onTouchDragId += 100;
								onTouchDragX++;
							} else if (nowSpecialColor[onTouchDragX][onTouchDragY] >= 24
									&& nowSpecialColor[onTouchDragX][onTouchDragY] <= 27) {
								findViewById(onTouchDragId + 100)
										.setBackgroundResource(specialImg[0]);
								nowSpecialColor[onTouchDragX + 1][onTouchDragY] = 0;

								findViewById(
										710000 + onTouchDragX * 100
												+ onTouchDragY)
										.setBackgroundResource(specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
								onTouchDragId += 100;
								onTouchDragX++;

								initDrag = false;
								onTouchDrag = false;
								step++;
								fakeStep++;
								for (int a = 0; a < size[diffIndex]; a++) {
									for (int b = 0; b < size[diffIndex]; b++) {
										fakeColor[fakeStep][a][b] = nowColor[a][b];
										fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
									}
								}
								checkFinish();
							}
						}
					} else if (touchY < colorY[onTouchDragY]) {
						if (onTouchDragY != 0) {
							findViewById(onTouchDragId + 10000 - 1)
									.setBackgroundResource(
											bigColorImg[nowColor[onTouchDragX][onTouchDragY]]);
							nowColor[onTouchDragX][onTouchDragY - 1] = nowColor[onTouchDragX][onTouchDragY];
							if (nowSpecialColor[onTouchDragX][onTouchDragY] >= 16
									&& nowSpecialColor[onTouchDragX][onTouchDragY] <= 19) {
								findViewById(onTouchDragId - 1)
										.setBackgroundResource(specialImg[20]);
								nowSpecialColor[onTouchDragX][onTouchDragY - 1] = 20;
								findViewById(
										710000 + onTouchDragX * 100
												+ onTouchDragY)
										.setBackgroundResource(specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
								onTouchDragId--;
								onTouchDragY--;
							} else if (nowSpecialColor[onTouchDragX][onTouchDragY] >= 20
									&& nowSpecialColor[onTouchDragX][onTouchDragY] <= 23) {
								findViewById(onTouchDragId - 1)
										.setBackgroundResource(specialImg[24]);
								nowSpecialColor[onTouchDragX][onTouchDragY - 1] = 24;
								findViewById(
										710000 + onTouchDragX * 100
												+ onTouchDragY)
										.setBackgroundResource(specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
								onTouchDragId--;
								onTouchDragY--;
							} else if (nowSpecialColor[onTouchDragX][onTouchDragY] >= 24
									&& nowSpecialColor[onTouchDragX][onTouchDragY] <= 27) {
								findViewById(onTouchDragId - 1)
										.setBackgroundResource(specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY - 1] = 0;

								findViewById(
										710000 + onTouchDragX * 100
												+ onTouchDragY)
										.setBackgroundResource(specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
								onTouchDragId--;
								onTouchDragY--;
								initDrag = false;
								onTouchDrag = false;
								step++;
								fakeStep++;
								for (int a = 0; a < size[diffIndex]; a++) {
									for (int b = 0; b < size[diffIndex]; b++) {
										fakeColor[fakeStep][a][b] = nowColor[a][b];
										fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
									}
								}
								checkFinish();
							}
						}
					} else if (touchY > colorY[onTouchDragY + 1]) {
						if (onTouchDragY != size[diffIndex] - 1) {
							findViewById(onTouchDragId + 10000 + 1)
									.setBackgroundResource(
											bigColorImg[nowColor[onTouchDragX][onTouchDragY]]);
							nowColor[onTouchDragX][onTouchDragY + 1] = nowColor[onTouchDragX][onTouchDragY];
							if (nowSpecialColor[onTouchDragX][onTouchDragY] >= 16
									&& nowSpecialColor[onTouchDragX][onTouchDragY] <= 19) {
								findViewById(onTouchDragId + 1)
										.setBackgroundResource(specialImg[22]);
								nowSpecialColor[onTouchDragX][onTouchDragY + 1] = 22;
								findViewById(
										710000 + onTouchDragX * 100
												+ onTouchDragY)
										.setBackgroundResource(specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
								onTouchDragId++;
								onTouchDragY++;
							} else if (nowSpecialColor[onTouchDragX][onTouchDragY] >= 20
									&& nowSpecialColor[onTouchDragX][onTouchDragY] <= 23) {
								findViewById(onTouchDragId + 1)
										.setBackgroundResource(specialImg[26]);
								nowSpecialColor[onTouchDragX][onTouchDragY + 1] = 26;
								findViewById(
										710000 + onTouchDragX * 100
												+ onTouchDragY)
										.setBackgroundResource(specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
								onTouchDragId++;
								onTouchDragY++;
							} else if (nowSpecialColor[onTouchDragX][onTouchDragY] >= 24
									&& nowSpecialColor[onTouchDragX][onTouchDragY] <= 27) {
								findViewById(onTouchDragId + 1)
										.setBackgroundResource(specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY + 1] = 0;

								findViewById(
										710000 + onTouchDragX * 100
												+ onTouchDragY)
										.setBackgroundResource(specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
								onTouchDragId++;
								onTouchDragY++;

								initDrag = false;
								onTouchDrag = false;
								step++;
								fakeStep++;
								for (int a = 0; a < size[diffIndex]; a++) {
									for (int b = 0; b < size[diffIndex]; b++) {
										fakeColor[fakeStep][a][b] = nowColor[a][b];
										fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
									}
								}
								checkFinish();
							}
						}
					}
					break;
				default:
					break;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// A tap counts only when the raw release point lies inside the bounds of the cell
				// the gesture started on, so sliding off the cell cancels it.
				if (touchX > colorX[x] && touchX < colorX[x + 1]
						&& touchY > colorY[y] && touchY < colorY[y + 1]) {
					onClickColor(id);
				}
				initDrag = false;
				onTouchDrag = false;
			}
		}
		return false;
	}

	public void onClickColor(int id) {
		changeColor(id);
	}

	/**
	 * Applies a tap: every in-bounds neighbour that is non-empty and differs from the tapped
	 * colour takes that colour, both in the model and on its view, and tapping an empty cell does
	 * nothing. Example: a tap in a corner checks only its three neighbours.
	 */
	private void changeColor(int id) {
		int y = (id % 100000 % 10000 % 1000) % 100;
		int x = (id % 100000 % 10000 - y) / 100;
		int color = nowColor[x][y];
		int lastIndex = size[diffIndex] - 1;
		if (color != 0) {
			boolean changed = false;
			if (x != 0 && y != 0 && nowColor[x - 1][y - 1] != 0
					&& nowColor[x - 1][y - 1] != color) {

				findViewById(id + 10000 - 100 - 1).setBackgroundResource(
						bigColorImg[color]);
				nowColor[x - 1][y - 1] = color;
				changed = true;
			}
			if (y != 0 && nowColor[x][y - 1] != 0 && nowColor[x][y - 1] != color) {

				findViewById(id + 10000 - 1).setBackgroundResource(
						bigColorImg[color]);
				nowColor[x][y - 1] = color;
				changed = true;
			}
			if (x != lastIndex && y != 0 && nowColor[x + 1][y - 1] != 0
					&& nowColor[x + 1][y - 1] != color) {

				findViewById(id + 10000 + 100 - 1).setBackgroundResource(
						bigColorImg[color]);
				nowColor[x + 1][y - 1] = color;
				changed = true;
			}

			if (x != 0 && nowColor[x - 1][y] != 0 && nowColor[x - 1][y] != color) {

				findViewById(id + 10000 - 100).setBackgroundResource(
						bigColorImg[color]);
				nowColor[x - 1][y] = color;
				changed = true;
			}
			if (x != lastIndex && nowColor[x + 1][y] != 0
					&& nowColor[x + 1][y] != color) {

				findViewById(id + 10000 + 100).setBackgroundResource(
						bigColorImg[color]);
				nowColor[x + 1][y] = color;
				changed = true;
			}

			if (x != 0 && y != lastIndex && nowColor[x - 1][y + 1] != 0
					&& nowColor[x - 1][y + 1] != color) {

				findViewById(id + 10000 - 100 + 1).setBackgroundResource(
						bigColorImg[color]);
				nowColor[x - 1][y + 1] = color;
				changed = true;
			}
			if (y != lastIndex && nowColor[x][y + 1] != 0
					&& nowColor[x][y + 1] != color) {

				findViewById(id + 10000 + 1).setBackgroundResource(
						bigColorImg[color]);
				nowColor[x][y + 1] = color;
				changed = true;
			}
			if (x != lastIndex && y != lastIndex && nowColor[x + 1][y + 1] != 0
					&& nowColor[x + 1][y + 1] != color) {

				findViewById(id + 10000 + 100 + 1).setBackgroundResource(
						bigColorImg[color]);
				nowColor[x + 1][y + 1] = color;
				changed = true;
			}
			// Only a tap that repainted something advances the history and plays the sound. The
			// snapshot below then goes to the new index; otherwise it rewrites the current one
			// unchanged.
			if (changed) {
				step++;
				fakeStep++;
				Sound.play(this, colorSound);
			}
			for (int a = 0; a < size[diffIndex]; a++) {
				for (int b = 0; b < size[diffIndex]; b++) {
					fakeColor[fakeStep][a][b] = nowColor[a][b];
					fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
				}
			}
			checkFinish();
		}
	}

	/**
	 * The back key pauses or resumes a round, or leaves for the menu outside one, through back().
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}

	/**
	 * During a round, toggles the pause popup: showing it sets stop so the tick stops reposting,
	 * and dismissing it clears stop and restarts the clock. Outside a round it opens the menu,
	 * passing the music track and a rate extra of 0.
	 */
	public void back() {
		if (started == true) {
			if (onClickBack) {
				stop = false;
				mPopupWindowBack.dismiss();
				onClickBack = false;
				start();
			} else {
				Sound.play(this, btnSound);
				stop = true;
				mPopupWindowBack.showAtLocation(rl, Gravity.CENTER, 0, 0);
				onClickBack = true;
			}
		} else {
			next = true;
			goToNextActivity = new Intent(getApplicationContext(),
					MenuView.class);
			goToNextActivity.putExtra("music", bgMusic);
			goToNextActivity.putExtra("rate", 0);
			startActivity(goToNextActivity);
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}
}
