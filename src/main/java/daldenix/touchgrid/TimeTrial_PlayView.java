/*
 * Runs one timed session of a colour-grid puzzle. The player taps cells of a large grid, each tap
 * spreading that cell's colour onto its non-empty neighbours, until the large grid matches the
 * smaller target grid; then a new puzzle is dealt and the solved count rises. onCreate builds
 * every view with numeric ids, deals the first puzzle through randomColor, and starts a Handler
 * chain that drains a progress bar every 200 ms. Touches reach onTouch, which decodes the cell
 * from the view id and calls changeColor; checkFinish then compares nowColor with finishColor. The
 * pause popup and the lifecycle callbacks share the stop and started flags to halt and resume the
 * timer. When the bar empties, a result popup shows the count, which is stored as a best score
 * keyed by time, difficulty and size.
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
 * One instance serves as click listener for the tab and popup buttons and as touch listener for
 * every grid cell button, so both callbacks tell views apart only by id.
 */
public class TimeTrial_PlayView extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * rl is the content root: every screen view is added to it, and both popups are shown anchored
	 * to it.
	 */
	RelativeLayout rl;
	RelativeLayout tableRl;
	RelativeLayout popupRl;
	RelativeLayout popupBackRl;
	LinearLayout smallColorLl;
	LinearLayout bigColorLl;
	LinearLayout bigBtnLl;
	LinearLayout bottomLl;
	LinearLayout popupTimeLl;
	LinearLayout popupSizeLl;
	LinearLayout popupDiffLl;
	LinearLayout popupScoreLl;
	
	/**
	 * mPopupWindow is the result popup and is built only when time runs out; mPopupWindowBack is
	 * the pause popup and is built once during init.
	 */
	PopupWindow mPopupWindow;
	PopupWindow mPopupWindowBack;

	/**
	 * A new handler and runnable pair is created on every start(); the runnable reposts itself
	 * through that handler.
	 */
	Handler handler;
	Runnable timerRunnable;
	
	Intent goToNextActivity;
	
	Typeface tf;
	
	/**
	 * Supplies the colorFont pattern table; a fresh instance is taken on each deal attempt in
	 * initStartColor.
	 */
	Challenge_Play_Lv _lv;
	
	ProgressBar timeBar;
	
	DBadapter db;
	
	/**
	 * _scale turns the 640-unit design height into pixels; _scaleW is the design width in pixels
	 * (9/16 of the height); _addX is the left offset that centres that width on wider screens.
	 */
	double _scale;
	double _scaleW;
	double _scaleH;
	/**
	 * side+1 cell boundaries of the big grid in screen pixels, compared directly with raw touch
	 * coordinates in onTouch.
	 */
	double[] colorX;
	double[] colorY;
	double _addX;
	
	/**
	 * Undo history: one side×side snapshot per fakeStep value, 999 slots; slot 0 holds the dealt
	 * start position that resetLv returns to.
	 */
	int[][][] fakeColor;
	int[][][] fakeSpecialColor;
	/**
	 * Cell coding shared by these arrays: 0 means outside the shape, 1..14 is a colour index into
	 * bigColorImg and smallColorImg; nowSpecialColor holds an index into specialImg, 0 meaning no
	 * marker.
	 */
	int[][]	nowColor;
	int[][] finishColor;
	int[][] nowSpecialColor;
	/**
	 * Pattern table indexed [pattern][x][y]; non-zero cells form the playable shape, and
	 * colorFontIndex picks the pattern for the current deal.
	 */
	int colorFont[][][];
	int colorFontIndex;
	/**
	 * _size indexes size[] and tSize, _time indexes time[] and tTime, and _diff (0..2) picks the
	 * row of the step and colour tables and of tDiff.
	 */
	int _screenW;
	int _screenH;
	int _size;
	int _time;
	int _diff;
	/**
	 * Puzzles solved this session; this is the score shown and stored.
	 */
	int finished = 0;
	
	/**
	 * True while the pause popup is showing; back() uses it to toggle between opening and closing
	 * that popup.
	 */
	boolean onClickBack = false;
	
	/**
	 * step counts moves made; fakeStep is the history index, which stepBack lowers while step is
	 * left as it is.
	 */
	int step = 0;
	int fakeStep = 0;
	
	/**
	 * Drag state: the id and decoded cell where the current drag sits, moved along as the finger
	 * crosses cells. initDrag means the gesture's first cell has been recorded; onTouchDrag means
	 * the gesture is being handled as a drag.
	 */
	int onTouchDragId = 0;
	int onTouchDragX = 0;
	int onTouchDragY = 0;
	boolean initDrag = false;
	boolean onTouchDrag = false;
	
	/**
	 * next is set just before another screen of the app is started, so onPause leaves the music
	 * playing; changeBgMusic records that the first resume already accepted the track passed in.
	 */
	boolean next = false;
	boolean changeBgMusic = false;
	
	int bgMusic = R.raw.bgm;
	int btnSound = R.raw.menu_button;
	int colorSound = R.raw.touch_grid;
	int completeSound = R.raw.complete;
	/**
	 * Becomes true one second after onCreate, through the CountDownTimer there.
	 */
	boolean canPress = false;
	
	/**
	 * stop keeps the timer runnable from reposting; started is true from onCreate until time runs
	 * out, after which back() leaves the screen instead of pausing.
	 */
	boolean stop = false;
	boolean started = false;
	
	private MMInterstitial interstitial;
	
	/**
	 * Fixed view ids start at 7001, apart from the grid ids 710000, 720000 and 730000 plus x*100 +
	 * y.
	 */
	final int backId = 7000+1;
	final int retryId = 7000+2;
	final int stepId = 7000+3;
	final int tableDiffId = 7000+4;
	final int tableBestId = 7000+5;
	final int tableTimeId = 7000+6;
	final int smallGridId = 7000+11;
	final int bigGridId = 7000+12;
	final int bigBtnId = 7000+13;
	final int bottomLvId = 7000+14;
	final int popupMenuId = 7000+15;
	final int popupRetryId = 7000+16;
	final int popupTimeId = 7000+17;
	final int popupSizeId = 7000+18;
	final int popupDiffId = 7000+19;
	final int popupScoreId = 7000+20;
	final int backPopupResumeId = 7000+21;
	final int backPopupRestartId = 7000+22;
	final int backPopupBackId = 7000+23;
	final int backPopupMenuId = 7000+24;
	
	/**
	 * Seconds on the clock; both are overwritten from time[_time] in initOther, and the progress
	 * bar holds five units per second.
	 */
	int startTime = 50;
	int maxTime = 50;
	/**
	 * Overwritten from the size extra in initOther before any grid code reads it.
	 */
	int sizeIndex = 3;
	
	/**
	 * Indexed by _time, in step with the labels in tTime.
	 */
	int[] time = { //每關時間 (秒)
			60, 
			120,
			180,
			240,
			300
	};

	/**
	 * Rows are _diff and columns sizeIndex; initFinishColor uses either the min or the max entry
	 * as the number of counted scrambling moves, e.g. Difficult on side 11 gives 20 or 25.
	 */
	int[][] minStep = { //每關最少步驟次數
			{ 1, 2, 3, 3, 4, 5, 5, 6 },
			{ 2, 2, 3, 5, 5, 6, 8, 12 },
			{ 2, 3, 4, 6, 7, 8, 10, 20 }
	};

	int[][] maxStep = { //每關最多步驟次數
			{ 2, 2, 3, 4, 5, 5, 6, 7 },
			{ 3, 3, 4, 6, 6, 7, 10, 15 },
			{ 3, 4, 5, 7, 8, 9, 13, 25 }
	};

	/**
	 * Same indexing as the step tables; initStartColor uses either the min or the max entry as the
	 * number of distinct colours, e.g. Middem on side 4 gives 3 whichever is chosen.
	 */
	int[][] minColor = { //加入隨機色彩顏色數
			{ 2, 3, 4, 5, 6, 6, 7, 8 },
			{ 3, 3, 4, 5, 6, 7, 8, 10 },
			{ 3, 4, 5, 6, 7, 8, 9, 11 } 
	};

	int[][] maxColor = { //加入隨機色彩顏色數
			{ 3, 3, 4, 6, 7, 8, 8, 9 },
			{ 3, 4, 5, 6, 6, 7, 9, 11 },
			{ 4, 4, 5, 7, 8, 9, 10, 12 } 
	};

	/**
	 * Side lengths by sizeIndex; the grid frame images below are indexed by side - 4, which
	 * matches sizeIndex.
	 */
	int[] size = { 4, 5, 6, 7, 8, 9, 10, 11 };

	int[] smallGridImg = { R.drawable.smallgrid4_3, R.drawable.smallgrid5_3,
			R.drawable.smallgrid6_3, R.drawable.smallgrid7_3,
			R.drawable.smallgrid8_3, R.drawable.smallgrid9_3,
			R.drawable.smallgrid10_3, R.drawable.smallgrid11_3 };

	int[] bigGridImg = { R.drawable.biggrid4_3, R.drawable.biggrid5_3,
			R.drawable.biggrid6_3, R.drawable.biggrid7_3,
			R.drawable.biggrid8_3, R.drawable.biggrid9_3,
			R.drawable.biggrid10_3, R.drawable.biggrid11_3, };

	/**
	 * Index 0 is transparent so that a cell coded 0 shows nothing; the colour codes 1..14 from
	 * initStartColor index the images after it.
	 */
	int[] smallColorImg = { android.R.color.transparent, R.drawable.sc1,
			R.drawable.sc2, R.drawable.sc3, R.drawable.sc4, R.drawable.sc5,
			R.drawable.sc6, R.drawable.sc7, R.drawable.sc8, R.drawable.sc9,
			R.drawable.sc10, R.drawable.sc11, R.drawable.sc12, R.drawable.sc13,
			R.drawable.sc14, R.drawable.sc15 };

	int[] bigColorImg = { android.R.color.transparent, R.drawable.bc1,
			R.drawable.bc2, R.drawable.bc3, R.drawable.bc4, R.drawable.bc5,
			R.drawable.bc6, R.drawable.bc7, R.drawable.bc8, R.drawable.bc9,
			R.drawable.bc10, R.drawable.bc11, R.drawable.bc12, R.drawable.bc13,
			R.drawable.bc14, R.drawable.bc15 };

	/**
	 * Indices 0..5 are transparent; the drag code in onTouch sets and tests markers 16..27 and
	 * clears them with index 0.
	 */
	int[] specialImg = { android.R.color.transparent, android.R.color.transparent, 
			android.R.color.transparent, android.R.color.transparent, android.R.color.transparent, 
			android.R.color.transparent,			
			R.drawable.s6, R.drawable.s7, R.drawable.s8, R.drawable.s9,
			R.drawable.s10, R.drawable.s11, R.drawable.s12, R.drawable.s13,
			R.drawable.s14, R.drawable.s15, R.drawable.s16, R.drawable.s17,
			R.drawable.s18, R.drawable.s19, R.drawable.s20, R.drawable.s21,
			R.drawable.s22, R.drawable.s23, R.drawable.s24, R.drawable.s25,
			R.drawable.s26, R.drawable.s27
                    };

	String[] tTime = { "1 : 00", "2 : 00", "3 : 00", "4 : 00", "5 : 00" };

	String[] tSize = { "4", "5", "6", "7", "8", "9", "10", "11" };

	/**
	 * Labels by _diff for the result popup; initTable writes the same words itself with its own
	 * colours.
	 */
	String[] tDiff = { "Easy", "Middem", "Difficult" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.rgb(30, 30, 30));
		setContentView(rl);
		
		// init must come first, since randomColor and start look up views by the ids init assigns;
		// randomColor then fills them before the timer begins.
		init();
		randomColor();
		start();
		
		// Only onFinish matters: canPress is set once the one-second countdown ends.
		CountDownTimer cdt = new CountDownTimer(1000, 250) {
			@Override
			public void onTick(long millisUntilFinished) {
				
			}
			@Override
			public void onFinish() {
				canPress = true;
			}
		};
		
		cdt.start();
		
		// Set after start(), so from here back() pauses the game instead of leaving the screen.
		started = true;
		
		// The interstitial is created here and its first ad is requested at once through adSetup.
		interstitial = new MMInterstitial(this);
        interstitial.setApid("YOUR_APID");
        adSetup();
		
	}

	/**
	 * Requests the next interstitial; showAd calls it again after each display and whenever none
	 * is ready.
	 */
	public void adSetup(){
        interstitial.fetch();
	}

	// app離開此畫面
	protected void onPause() {
		// Music stops only when leaving the app, not when this screen started another app screen
		// (next set).
		super.onPause();
		if (!next) {
			Music.stop(TimeTrial_PlayView.this);
		}
		// The next timer tick sees stop and does not repost, so the countdown halts until start()
		// runs again.
		stop = true;
	}
	
	// app進入此畫面
	protected void onResume() {
		// Cleared so that a later pause without navigation stops the music again.
		next = false;
		super.onResume();
		
		// On the first resume, if the previous screen passed the same track in "music", it is left
		// playing and changeBgMusic is set; every later resume, or a different track, plays
		// bgMusic.
		if (getIntent().getExtras().getInt("music") == bgMusic
				&& changeBgMusic == false) {
			changeBgMusic = true;
		} else {
			Music.play(TimeTrial_PlayView.this, bgMusic);
		}
		
		// Coming back mid-game goes through back(). That opens the pause popup, or, if the popup
		// was already open, closes it and restarts the timer; either way back() sets stop.
		if (stop && started) {
			back();
		} else {
			stop = false;
		}
	}

	// 刪除所有物件
	protected void onDestroy() {
		super.onDestroy();
		// Callbacks are removed before timerRunnable is cleared, so no posted tick runs after the
		// views are released.
		handler.removeCallbacks(timerRunnable);
		rl.removeAllViews();
		interstitial = null;
		timerRunnable = null;
		// The result popup exists only once time has run out.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		// No null check is needed here, because initBackPopup always builds this popup during
		// onCreate.
		mPopupWindowBack.dismiss();
		mPopupWindow = null;
		mPopupWindowBack = null;
		timeBar = null;
		db = null;
		tf = null;
		_lv = null;
		handler = null;
		rl = null;
		tableRl = null;
		popupRl = null;
		goToNextActivity = null;
		smallColorLl = null;
		bigColorLl = null;
		bigBtnLl = null;
		bottomLl = null;
		popupTimeLl = null;
		popupSizeLl = null;
		popupDiffLl = null;
		popupScoreLl = null;
		System.gc();
	}

	/**
	 * Starts a fresh countdown chain; back() calls it again to resume after a pause.
	 */
	private void start() {
		// Removes a tick still pending from the last start(), as onDestroy does.
		if (timerRunnable != null) {
			handler.removeCallbacks(timerRunnable);
		}
		// Looked up by id, so initTable must already have added the bar.
		timeBar = (ProgressBar) findViewById(tableTimeId);
		handler = new Handler();
		timerRunnable = new Runnable() {
			@Override
			public void run() {
				// The tick subtracts one unit even when stop is set and only the repost is
				// skipped, so each pause takes one more 200 ms unit.
				updateTime(-1);
				if (!stop) {
					// Five units per second at 200 ms each: a 60-second trial starts at 300 units
					// and empties after about 300 ticks.
					if (timeBar.getProgress() > 0) {
						handler.postDelayed(this, 200);
					} else {
						// Clearing started makes the back key and the popup menu button leave the
						// screen instead of opening the pause popup.
						started = false;
						int best = DBGet(_time*1000 + _diff*100 + _size);
						initPopup();
						Sound.play(TimeTrial_PlayView.this, completeSound);
						mPopupWindow.showAtLocation(rl, Gravity.CENTER, 0, 0);
						showAd();
						// A stored 0 or a missing row counts as no record; e.g. stored 5 and
						// finished 7 saves 7, while finished 5 leaves it unchanged.
						if (best == 0 || finished > best) {
							DBUpdateGrade(_time*1000 + _diff*100 + _size, finished);
						}
					}
				}
			}
		};
		handler.postDelayed(timerRunnable, 200);
	}

	/**
	 * Deals a new puzzle: the start grid must come before the target, because initFinishColor
	 * derives the target from nowColor. It then paints the small grid (730000 ids) from the target
	 * and the big grid (720000 ids) from the start.
	 */
	public void randomColor() {
		step = 0;
		fakeStep = 0;
		initStartColor();
		initFinishColor();
		for (int x = 0; x < size[sizeIndex]; x++) {
			for (int y = 0; y < size[sizeIndex]; y++) {
				findViewById(730000 + x * 100 + y)
						.setBackgroundResource(
								smallColorImg[finishColor[x][y]]);
				findViewById(720000 + x * 100 + y)
						.setBackgroundResource(bigColorImg[nowColor[x][y]]);
			}
		}
	}

	public void resetGrid() {
		// Reallocates the grids for the current sizeIndex and rebuilds the cell views; the new
		// views have no colour image until randomColor paints them.
		nowColor = new int[size[sizeIndex]][size[sizeIndex]];
		nowSpecialColor = new int[size[sizeIndex]][size[sizeIndex]];
		finishColor = new int[size[sizeIndex]][size[sizeIndex]];
		((ViewGroup) findViewById(smallGridId)).removeAllViews();
		((ViewGroup) findViewById(bigGridId)).removeAllViews();
		((ViewGroup) findViewById(bigBtnId)).removeAllViews();
		initSmallGrid();
		initBigGrid();
		findViewById(smallGridId).setBackgroundResource(
				smallGridImg[size[sizeIndex] - 4]);
		findViewById(bigGridId).setBackgroundResource(
				bigGridImg[size[sizeIndex] - 4]);
	}

	private void showAd() {
		// nextInt(5) == 1 is a 1-in-5 draw; a ready ad that loses the draw is kept for a later
		// call, and a fetch is issued only when none is ready.
		if (new Random().nextInt(5) == 1 && interstitial.isAdAvailable()){
    	     interstitial.display();
    	     adSetup();
    	}else if(!interstitial.isAdAvailable()){
    		adSetup();
    	}
	}
	
	/**
	 * Deals the start grid: picks a pattern, picks a set of distinct colours, and colours each
	 * cell of the shape at random, repeating until at least two colours appear.
	 */
	public void initStartColor() {
		boolean same = false;
		do{
			_lv = new Challenge_Play_Lv();
			colorFont = _lv.colorFont;
			Random r = new Random();
			// Each side has ten patterns in consecutive slots: side 7 (sizeIndex 3) draws index
			// 30..39.
			colorFontIndex = r.nextInt(10) + (size[sizeIndex]-4)*10;
			int numOfColor;
			// When the two table entries differ, each has an even chance; otherwise the single
			// value is used.
			if (maxColor[_diff][sizeIndex] != minColor[_diff][sizeIndex]) {
				switch (r.nextInt(2)) {
				case 0:
					numOfColor = minColor[_diff][sizeIndex];
					break;
				case 1:
					numOfColor = maxColor[_diff][sizeIndex];
					break;
				default:
					numOfColor = 0;
					break;
				}
			} else {
				numOfColor = maxColor[_diff][sizeIndex];
			}
			// Draws colours without replacement: a taken entry is zeroed and a draw landing on 0
			// is repeated. At most 12 of the 14 are requested, so the draw loop ends.
			int[] ramColor = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };
			int[] color = new int[numOfColor];
			int index;
			for (int i = 0; i < numOfColor; i++) {
				do {
					index = r.nextInt(14);
				} while (ramColor[index] == 0);
				color[i] = ramColor[index];
				ramColor[index] = 0;
			}
			for (int x = 0; x < size[sizeIndex]; x++) {
				for (int y = 0; y < size[sizeIndex]; y++) {
					// The chosen colour is also written back into the pattern table itself. Start,
					// target and history slot 0 all receive the same value, because randomColor
					// reset fakeStep to 0 first.
					if (colorFont[colorFontIndex][x][y] != 0) {
						colorFont[colorFontIndex][x][y] = color[r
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
			// Finds the first coloured cell scanning x, then y; setting both counters to 100
			// leaves both loops at once.
			int firstColor = 0;
			for (int x=0; x<size[sizeIndex]; x++) {
				for (int y=0; y<size[sizeIndex]; y++) {
					if (nowColor[x][y] != 0) {
						firstColor = nowColor[x][y];
						x = 100;
						y = 100;
					} 
				}
			}
			// same stays true only if every coloured cell equals firstColor; a one-colour deal is
			// redrawn, because no tap could change it.
			for (int x=0; x<size[sizeIndex]; x++) {
				for (int y=0; y<size[sizeIndex]; y++) {
					if (nowColor[x][y] != 0) {
						if (nowColor[x][y] == firstColor)
							same = true;
						else {
							same = false;
							x = 100;
							y = 100;
						}
					}
				}
			}
		}while(same);
	}

	/**
	 * Builds the target by simulating taps on finishColor, which starts as a copy of nowColor, so
	 * every target can be reached from the start.
	 */
	public void initFinishColor() {
		boolean differs = false;
		int lastX = -1;
		int lastY = -1;
		do{
			Random r = new Random();
			int totalStep;
			// An even chance of the larger or smaller move count from the step tables.
			if (r.nextInt(2) == 0) {
				totalStep = maxStep[_diff][sizeIndex];
			} else {
				totalStep = minStep[_diff][sizeIndex];
			}
			// This local step hides the field of the same name; only the local counter is used
			// here.
			int step = 0;
			while (step < totalStep) {
				int x, y;
				// Rerolls when the pick equals the previous one; lastX and lastY persist across
				// the outer rounds as well.
				do {
					x = r.nextInt(size[sizeIndex]);
					y = r.nextInt(size[sizeIndex]);
				} while (x == lastX && y == lastY);
				lastX = x;
				lastY = y;
				// The spread colour comes from the scrambled target, while shape membership and
				// the change test read nowColor; cells outside the shape are skipped without
				// counting.
				int color = finishColor[x][y];
				int lastIndex = size[sizeIndex] - 1;
				if (color != 0) {
					boolean changed = false;
					// Each neighbour inside the grid and inside the shape is painted; changed is
					// set when its start colour differs from the spread colour.
					if (x != 0 && y != 0 && nowColor[x - 1][y - 1] != 0) {
						if (changed == false && nowColor[x - 1][y - 1] != color) {
							changed = true;
						}
						finishColor[x - 1][y - 1] = color;
					}
					if (y != 0 && nowColor[x][y - 1] != 0) {
						if (changed == false && nowColor[x][y - 1] != color) {
							changed = true;
						}
						finishColor[x][y - 1] = color;
					}
					if (x != lastIndex && y != 0 && nowColor[x + 1][y - 1] != 0) {
						if (changed == false && nowColor[x + 1][y - 1] != color) {
							changed = true;
						}
						finishColor[x + 1][y - 1] = color;
					}
					if (x != 0 && nowColor[x - 1][y] != 0) {
						if (changed == false && nowColor[x - 1][y] != color) {
							changed = true;
						}
						finishColor[x - 1][y] = color;
					}
					if (x != lastIndex && nowColor[x + 1][y] != 0) {
						if (changed == false && nowColor[x + 1][y] != color) {
							changed = true;
						}
						finishColor[x + 1][y] = color;
					}
					if (x != 0 && y != lastIndex && nowColor[x - 1][y + 1] != 0) {
						if (changed == false && nowColor[x - 1][y + 1] != color) {
							changed = true;
						}
						finishColor[x - 1][y + 1] = color;
					}
					if (y != lastIndex && nowColor[x][y + 1] != 0) {
						if (changed == false && nowColor[x][y + 1] != color) {
							changed = true;
						}
						finishColor[x][y + 1] = color;
					}
					if (x != lastIndex && y != lastIndex && nowColor[x + 1][y + 1] != 0) {
						if (changed == false && nowColor[x + 1][y + 1] != color) {
							changed = true;
						}
						finishColor[x + 1][y + 1] = color;
					}
					// Only picks that differ from the start colours count toward totalStep; e.g.
					// totalStep 3 needs three such picks, however many others fall in between.
					if (changed) {
						step++;
					}
				}
			}
			// The loop repeats until at least one target cell differs from the start, so a puzzle
			// is never dealt already solved. finishColor is not reset between rounds, so later
			// rounds add to the earlier moves.
			for (int x=0; x<size[sizeIndex]; x++) {
				for (int y=0; y<size[sizeIndex]; y++) {
					if (nowColor[x][y] == finishColor[x][y])
						differs = false;
					else {
						differs = true;
						x = 100;
						y = 100;
					}
				}
			}
		}while (!differs);
	}

	// 設定結束介面
	public void initPopup() {
		// Builds the result popup content into popupRl; the timer runs it once, when time runs
		// out.
		popupTimeLl.setGravity(Gravity.CENTER_HORIZONTAL);
		popupSizeLl.setGravity(Gravity.CENTER_HORIZONTAL);
		popupDiffLl.setGravity(Gravity.CENTER_HORIZONTAL);
		popupScoreLl.setGravity(Gravity.CENTER_HORIZONTAL);

		// 背景
		popupRl.setBackgroundColor(Color.argb(200, 0, 0, 0));
		// Positions are design units passed through scale(), shifted by _addX like the main
		// screen.
		addIVToRL(R.drawable.timetrial_play_popup_finish, 0, popupRl,
				scale(80) + _addX, scale(129.541), scale(200), scale(380.918));
		addBtnToRL(R.drawable.freemode_play_popup_retry, popupRetryId, "0", 0,
				popupRl, scale(99) + _addX, scale(414.677), scale(162),
				scale(34.25));
		addBtnToRL(R.drawable.challenge_play_popup_menu, popupMenuId, "0", 0,
				popupRl, scale(99) + _addX, scale(459.895), scale(162),
				scale(34.25));
		// 新增字體
		addTVToLL(popupTimeId, tTime[_time], Color.rgb(0, 130, 153),
				popupTimeLl);
		addLLToRL(popupTimeLl, 0, 0, popupRl, scale(79.943) + _addX,
				scale(233.584), scale(199.862), scale(27.472));
		addTVToLL(popupSizeId, tSize[_size], Color.rgb(0, 130, 153),
				popupSizeLl);
		addLLToRL(popupSizeLl, 0, 0, popupRl, scale(79.943) + _addX,
				scale(278.114), scale(199.862), scale(27.472));
		addTVToLL(popupDiffId, tDiff[_diff], Color.rgb(0, 130, 153),
				popupDiffLl);
		addLLToRL(popupDiffLl, 0, 0, popupRl, scale(79.943) + _addX,
				scale(318.154), scale(199.862), scale(27.472));
		// This colour also makes addTVToLL use the larger 25-unit text for the score.
		addTVToLL(popupScoreId, finished + "", Color.rgb(120, 255, 255),
				popupScoreLl);
		addLLToRL(popupScoreLl, 0, 0, popupRl, scale(79.943) + _addX,
				scale(364.727), scale(199.862), scale(33.297));

		// The popup fills its parent, so the translucent black background covers the whole screen.
		mPopupWindow = new PopupWindow(popupRl, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mPopupWindow.setAnimationStyle(R.style.PopUpAnimation);
	}

	/**
	 * Order matters: initOther computes the scale, indices and arrays every later step reads;
	 * initRl creates the containers that initTable and initGrid place; initTable creates the time
	 * bar that start() looks up.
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
	
	public void initBottom() {
		//新增字體
		bottomLl.setGravity(Gravity.CENTER_HORIZONTAL);
		addTVToLLBottom(bottomLvId, "1", Color.rgb(30,30,30), bottomLl);
		addLLToRLColor(bottomLl, Color.rgb(120,120,120), 0, rl, 0.0, scale(603.418), _screenW, scale(22));
	}
	
	/**
	 * The small target grid sits at design (11.25, 71.25), 168.75 square. The big colour grid and
	 * the button layer share the square at y 252.5; the button layer is added last, so it lies on
	 * top and receives the touches.
	 */
	public void initGrid() {
		
		// 小圖
		initSmallGrid();
		addLLToRL(smallColorLl, smallGridImg[size[sizeIndex] - 4], smallGridId,
				rl, _addX + scale(11.25), scale(71.25), scale(168.75), scale(168.75));
        
        // 大圖
		initBigGrid();
		addLLToRL(bigColorLl, bigGridImg[size[sizeIndex] - 4], bigGridId, rl,
				_addX + scale(11.25), scale(252.5), scale(337.5), scale(337.5));
		
		// 大按鈕
		addLLToRL(bigBtnLl, 0, bigBtnId, rl, _addX + scale(11.25),
				scale(252.5), scale(337.5), scale(337.5));

	}

	/**
	 * Rows are y and columns x; each cell image gets id 730000 + x*100 + y, and weight 1 splits
	 * each row and column evenly.
	 */
	public void initSmallGrid() {
		smallColorLl.setPadding((int) scale(12.25), (int) scale(12.25),
				(int) scale(12.25), (int) scale(12.25));
		smallColorLl.setOrientation(LinearLayout.VERTICAL);
		for (int y = 0; y < size[sizeIndex]; y++) {
			LinearLayout colorLl = new LinearLayout(this);
			for (int x = 0; x < size[sizeIndex]; x++) {
				addIVToLLWeight(0, 730000 + x * 100 + y, colorLl,
						1.0f);
			}
			addLLToLLWeight(colorLl, 0, smallColorLl, 1.0f);
		}
	}
	
	/**
	 * Builds the pause popup: a background plate and four buttons (resume, restart, back, menu)
	 * spaced about 45 design units apart, in a screen-sized window.
	 */
	public void initBackPopup() {
		// 背景
		popupBackRl.setBackgroundColor(Color.argb(200, 0, 0, 0));
		addIVToRL(R.drawable.freemode_play_popupback_bg, 0, popupBackRl,
				scale(80) + _addX, scale(219.126), scale(200), scale(201.730));
		addBtnToRL(R.drawable.freemode_play_popupback_resume,
				backPopupResumeId, "0", 0, popupBackRl,
				scale(99) + _addX, scale(235.310), scale(162), scale(34.25));
		addBtnToRL(R.drawable.freemode_play_popupback_restart,
				backPopupRestartId, "0", 0, popupBackRl,
				scale(99) + _addX, scale(280.527), scale(162), scale(34.25));
		addBtnToRL(R.drawable.freemode_play_popupback_back,
				backPopupBackId, "0", 0, popupBackRl,
				scale(99) + _addX, scale(325.560), scale(162), scale(34.25));
		addBtnToRL(R.drawable.freemode_play_popupback_menu,
				backPopupMenuId, "0", 0, popupBackRl,
				scale(99) + _addX, scale(370.777), scale(162), scale(34.25));
		
		mPopupWindowBack = new PopupWindow(popupBackRl, _screenW, _screenH);
		mPopupWindowBack.setAnimationStyle(R.style.PopUpAnimation);
	}
	
	public void initBigGrid() {
		// Boundary i is the inner width scale(315) divided by the side, times i, plus a 22.5-unit
		// margin and _addX. With _scale 3, side 7 and _addX 0: cells are 135 px, colorX[0] = 67.5,
		// colorX[1] = 202.5, colorY[0] = 791.25.
		colorX = new double[size[sizeIndex] + 1];
		colorY = new double[size[sizeIndex] + 1];
		for (int i = 0; i <= size[sizeIndex]; i++) {
			colorX[i] = (scale(337.5) - scale(11.25) * 2) / size[sizeIndex] * i
					+ scale(11.25) + scale(11.25) + _addX;
			colorY[i] = (scale(337.5) - scale(11.25) * 2) / size[sizeIndex] * i
					+ scale(11.25) + scale(252.5);
		}
		bigColorLl.setPadding((int) scale(12.25), (int) scale(12.25),
				(int) scale(12.25), (int) scale(12.25));
		bigColorLl.setOrientation(LinearLayout.VERTICAL);
		bigBtnLl.setPadding((int) scale(12.25), (int) scale(12.25),
				(int) scale(12.25), (int) scale(12.25));
		bigBtnLl.setOrientation(LinearLayout.VERTICAL);
		for (int y = 0; y < size[sizeIndex]; y++) {
			LinearLayout colorLl = new LinearLayout(this);
			LinearLayout btnLl = new LinearLayout(this);
			for (int x = 0; x < size[sizeIndex]; x++) {
				addIVToLLWeight(0, 720000 + x * 100 + y, colorLl,
						1.0f);
				// Each transparent button gets id 710000 + x*100 + y; adding 10000 gives the
				// colour image of the same cell, which changeColor and onTouch rely on.
				addBtnToLLWeightOnTouch(specialImg[0], 710000 + x * 100
						+ y, btnLl, 1.0f);
			}
			addLLToLLWeight(colorLl, 0, bigColorLl, 1.0f);
			addLLToLLWeight(btnLl, 0, bigBtnLl, 1.0f);
		}
	}

	/**
	 * Builds the info panel (difficulty, best score, time bar) as striped rows in a 157.5 × 168.75
	 * box placed to the right of the small grid.
	 */
	public void initTable() {
		addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0.0, 0.0,
				scale(157.5), scale(16.875));
		addIVToRLColor(Color.rgb(45, 45, 45), 0, tableRl, 0.0, scale(22.5),
				scale(157.5), scale(16.875));
		addTVToRL(0, "Difficulty", Color.rgb(255, 180, 0), tableRl,
				scale(12.18), scale(0.246));
		addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0.0,
				scale(22.5 + 28.125), scale(157.5), scale(2.813));
		addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0.0,
				scale(22.5 + 28.125 + 14.063), scale(157.5), scale(16.875));
		addIVToRLColor(Color.rgb(45, 45, 45), 0, tableRl, 0.0,
				scale(22.5 + 28.125 + 14.063 + 22.5), scale(157.5),
				scale(16.875));
		addTVToRL(0, "Best", Color.rgb(255, 180, 0), tableRl, scale(12.18),
				scale(64.743));
		addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0.0,
				scale(22.5 + 28.125 + 14.063 + 22.5 + 28.125), scale(157.5),
				scale(2.813));
		addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0.0,
				scale(129.375),
				scale(157.5), scale(16.875));
		addIVToRLColor(Color.rgb(45, 45, 45), 0, tableRl, 0.0,
				scale(151.875),
				scale(157.5), scale(16.875));
		addTVToRL(0, "Time", Color.rgb(255, 180, 0), tableRl, scale(12.18),
				scale(129.456));
		// The difficulty word and its colour follow _diff; any value other than 0 or 1 is shown as
		// Difficult.
		if (_diff == 0) {
			addTVToRL(tableDiffId, "Easy", Color.CYAN, tableRl, scale(12.43),
					scale(22.5 - 0.419));
		} else if (_diff == 1) {
			addTVToRL(tableDiffId, "Middem", Color.rgb(255, 134, 76), tableRl,
					scale(12.43), scale(22.5 - 0.419));
		} else {
			addTVToRL(tableDiffId, "Difficult", Color.RED, tableRl, scale(12.43),
					scale(22.5 - 0.419));
		}
		// Placeholder; updateBest at the end of this method replaces it with the stored or session
		// value.
		addTVToRL(tableBestId, "0", Color.WHITE, tableRl, scale(12.43),
				scale(85.578));
		// The bar takes the last stripe and is later found by tableTimeId in start() and
		// updateTime().
		addBarToRl(tableTimeId, Color.rgb(55, 255, 204), tableRl, 0.0, scale(151.875), scale(157.5), scale(16.875));
		addRLToRL(tableRl, 0, 0, rl, _addX + scale(191.25), scale(71.25),
				scale(157.5),
				scale(168.75));
		updateBest();
	}

	private void updateBest() {
		// Shows the larger of the session count and the stored record; the stored value is read a
		// second time when the session count is not larger.
		TextView tv = (TextView) findViewById(tableBestId);
		if(finished>DBGet(_time*1000 + _diff*100 + _size)){
			tv.setText(finished+"");
		}else{
			tv.setText(DBGet(_time*1000 + _diff*100 + _size)+"");
		}
	}
	
	private void updateBottomLv() {
		TextView tv = (TextView) findViewById(bottomLvId);
		// Called after finished is incremented, so it shows the number of the puzzle now being
		// played.
		tv.setText((finished + 1 ) +"");
	}
	
	private void updateTime(int delta) {
		ProgressBar pb = (ProgressBar) findViewById(tableTimeId);
		// A delta of 0 resets the bar to full; any other value is added to the progress.
		if (delta != 0) {
			pb.setProgress(pb.getProgress() + delta);
		} else {
			// Restores the same full state the bar was created with in addBarToRl.
			pb.setMax(maxTime * 5);
			pb.setProgress(startTime * 5);
		}
	}
	
	public void initTab() {
		// The three tab buttons each span a third of the screen; the first two are one pixel wider
		// so neighbours overlap rather than leave a gap. btnX centres the 120-unit image in its
		// third, e.g. 1200 px wide at _scale 3 gives (400 - 360) / 2 = 20.
		double btnX = (_screenW / 3 - scale(120)) / 2;
		addBtnToRLColor(Color.BLACK, backId, "0", 0, rl, 0.0, 0.0,
				_screenW / 3 + 1, scale(50));
		addBtnToRLColor(Color.rgb(10, 10, 10), retryId, "0", 0, rl,
				_screenW / 3, 0, _screenW / 3 + 1, scale(50));
		addBtnToRLColor(Color.rgb(20, 20, 20), stepId, "0", 0, rl,
				_screenW * 2 / 3, 0, _screenW / 3, scale(50));
		addIVToRL(R.drawable.freemode_play_tab1, 0, rl, btnX, 0.0, scale(120),
				scale(50));
		addIVToRL(R.drawable.freemode_play_tab2, 0, rl, _screenW / 3 + btnX,
				0.0, scale(120), scale(50));
		addIVToRL(R.drawable.freemode_play_tab3, 0, rl,
				_screenW * 2 / 3 + btnX, 0.0, scale(120), scale(50));
	}

	public void initRl() {
		// All containers must exist before the init steps that fill and place them.
		tableRl = new RelativeLayout(this);
		popupRl = new RelativeLayout(this);
		smallColorLl = new LinearLayout(this);
		bigColorLl = new LinearLayout(this);
		bigBtnLl = new LinearLayout(this);
		bottomLl = new LinearLayout(this);
		popupTimeLl = new LinearLayout(this);
		popupSizeLl = new LinearLayout(this);
		popupDiffLl = new LinearLayout(this);
		popupScoreLl = new LinearLayout(this);
		popupBackRl = new RelativeLayout(this);
	}

	// 讀資料
	private int DBGet(int lv) {
		// Reads the record stored under key lv: column 1 parsed as an integer, or 0 when there is
		// no row. Keys are _time*1000 + _diff*100 + _size, e.g. 2103 for time 2, Middem, size
		// index 3.
		int i = 0;
		db.open();
		Cursor c = db.getTitle3(lv);
		if (c.moveToFirst()) {
			i = Integer.valueOf(c.getString(1));
		}
		c.close();
		db.close();
		return i;
	}

	// 更新資料
	private void DBUpdateGrade(int lv,int step) {
		// Tries an update first and inserts a new row only when the update reports false.
		db.open();
		if(!db.updateTitle3(lv,step)){
			DBInsertGrade(lv,step);
		};
		db.close();
	}

	// 新增資料
	private void DBInsertGrade(int lv,int step) {
		db.open();
		db.insertTitle3(lv,step);
		db.close();
	}

	public double scale(double d){
		// Converts a design unit to pixels; at 1920 px height, scale(337.5) is 1012.5.
		return _scale*d;
	}
	
	public void initOther() {
		// The font is loaded once here and shared by the text helpers through the tf field.
		tf = Typeface.createFromAsset(getAssets(), "fonts/CENTURY-GOTHIC_0.TTF");
		Bundle bundle = getIntent().getExtras();
		_time = bundle.getInt("time");
		_size = bundle.getInt("size");
		_diff = bundle.getInt("diff");
		// The size extra is an index into size[], so sizeIndex picks the grid side 4..11. It is
		// also the column used in the step and colour tables.
		sizeIndex = _size;
		startTime = time[_time];
		maxTime = time[_time];
		// Example: 1080 × 1920 gives _scaleW 1080, _scale 3 and _addX 0; 1200 × 1920 gives _addX
		// 60.
		_screenW = this.getWindowManager().getDefaultDisplay().getWidth();
		_screenH = this.getWindowManager().getDefaultDisplay().getHeight();
		_scaleW = (double)(9*_screenH)/16;
		_scaleH = _screenH;
		_scale = _scaleH/640;
		_addX = (_screenW-_scaleW)/2;
		db = new DBadapter(TimeTrial_PlayView.this);
		nowColor = new int[size[sizeIndex]][size[sizeIndex]];
		nowSpecialColor = new int[size[sizeIndex]][size[sizeIndex]];
		finishColor = new int[size[sizeIndex]][size[sizeIndex]];
		// 999 history slots are reserved, each the full grid size.
		fakeColor = new int[999][size[sizeIndex]][size[sizeIndex]];
		fakeSpecialColor = new int[999][size[sizeIndex]][size[sizeIndex]];
	}

	// 新增圖片
	public void addIVToRL(int img, int id, RelativeLayout rl, double x,
			double y, double w, double h) {
		// Places an image at design-derived pixel offsets in a RelativeLayout; an id of 0 means no
		// id is set.
		ImageView iv = new ImageView(this);
		if (id != 0)
			iv.setId(id);
		iv.setBackgroundResource(img);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl.addView(iv, params);
	}

	public void addIVToLLWeight(int img, int id, LinearLayout ll, float weight) {
		// Equal-weight cell with a one-unit margin on every side, which leaves the thin gaps
		// between cells; img 0 means no background.
		ImageView iv = new ImageView(this);
		if (id != 0)
			iv.setId(id);
		if (img != 0)
			iv.setBackgroundResource(img);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, weight);
		params.setMargins((int) scale(1),
				(int) scale(1), (int) scale(1), (int) scale(1));
		ll.addView(iv, params);
	}

	public TextView addTVToRL(int id, String text, int color, RelativeLayout rl,
			double x, double y, double w) {
		// Width-limited text view that is returned to the caller; colour 0 skips styling and
		// leaves the default look.
		TextView tv = new TextView(this);
		if (id != 0)
			tv.setId(id);
		tv.setText(text);
		if (color != 0) {
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(18.0));
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl.addView(tv, params);
		return tv;
	}

	// 新增有顏色的圖片
	public void addIVToRLColor(int color, int id, RelativeLayout rl, double x,
			double y, double w, double h) {
		// Solid colour block, used for the table stripes.
		ImageView iv = new ImageView(this);
		if (id != 0)
			iv.setId(id);
		iv.setBackgroundColor(color);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl.addView(iv, params);
	}

	// 新增有圖片的按鈕 + weight
	public void addBtnToLLWeightOnTouch(int bg, int id, LinearLayout ll, float weight) {
		// Grid cell button: registers the touch listener, not the click listener, so cell input
		// arrives only through onTouch.
		Button btn = new Button(this);
		btn.setOnTouchListener(this);
		if (id != 0)
			btn.setId(id);
		if (bg != 0)
			btn.setBackgroundResource(bg);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, weight);
		params.setMargins((int) scale(1),
				(int) scale(1), (int) scale(1), (int) scale(1));
		ll.addView(btn, params);
	}

	public void addLLToLLWeight(LinearLayout ll1, int id, LinearLayout ll2, float weight) {
		// Adds a row or column container sharing space equally with its siblings.
		if (id != 0)
			ll1.setId(id);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, weight);
		ll2.addView(ll1, params);
	}
	
	// 新增有圖片的按鈕
	public void addBtnToRL(int bg, int id, String text, int color,
			RelativeLayout rl, double x, double y, double w, double h) {
		// Image button wired to onClick; callers pass the literal "0" as text to mean no label.
		Button btn = new Button(this);
		btn.setOnClickListener(this);
		if (id != 0)
			btn.setId(id);
		if (bg != 0) {
			btn.setBackgroundResource(bg);
		}
		if (text != "0") {
			btn.setText(text);
			btn.setTextColor(color);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl.addView(btn, params);
	}

	// 新增LL
	public void addLLToRL(LinearLayout ll, int bg, int id, RelativeLayout rl,
			double x, double y, double w, double h) {
		// Places an existing LinearLayout at a pixel rectangle; bg 0 means no background image.
		if (id != 0)
			ll.setId(id);
		if (bg != 0)
			ll.setBackgroundResource(bg);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl.addView(ll, params);
	}

	// 新增圖片 (LL)
	public ImageView addIVToLL(int img, int id, LinearLayout ll, double x,
			double y, double rightMargin, double w, double h) {
		// Fixed-size image in a LinearLayout with left, top and right margins, returned to the
		// caller.
		ImageView iv = new ImageView(this);
		if (id != 0)
			iv.setId(id);
		iv.setBackgroundResource(img);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) w, (int) h, 0.0f);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		params.rightMargin = (int) rightMargin;
		ll.addView(iv, params);
		return iv;
	}

	// 新增LL 有顏色 (RL)
	public void addLLToRLColor(LinearLayout ll, int bg, int id,
			RelativeLayout rl, double x, double y, double w, double h) {
		// Like addLLToRL but with a solid colour background; used for the footer strip.
		if (id != 0)
			ll.setId(id);
		if (bg != 0)
			ll.setBackgroundColor(bg);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl.addView(ll, params);
	}

	// 新增有顏色的按鈕
	public void addBtnToRLColor(int bg, int id, String text, int color,
			RelativeLayout rl, double x, double y, double w, double h) {
		// Colour-filled button wired to onClick; used for the three top tabs.
		Button btn = new Button(this);
		btn.setOnClickListener(this);
		if (id != 0)
			btn.setId(id);
		if (bg != 0)
			btn.setBackgroundColor(bg);
		if (text != "0") {
			btn.setText(text);
			btn.setTextColor(color);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl.addView(btn, params);
	}

	public ImageView addIVToRLre(int img, int id, RelativeLayout rl, double x,
			double y, double w, double h) {
		// Same as addIVToRL, but returns the created view.
		ImageView iv = new ImageView(this);
		if (id != 0)
			iv.setId(id);
		iv.setBackgroundResource(img);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl.addView(iv, params);
		return iv;
	}

	public Button addBtnToRLColorRe(int bg, int id, String text, int color,
			RelativeLayout rl, double x, double y, double w, double h) {
		// Colour button with zero padding; when given a label, it loads its own typeface from
		// assets and uses 23-unit text.
		Button btn = new Button(this);
		btn.setOnClickListener(this);
		btn.setPadding(0, 0, 0, 0);
		if (id != 0)
			btn.setId(id);
		if (bg != 0)
			btn.setBackgroundColor(bg);
		if (text != "0") {
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"fonts/PERSICOR.TTF");
			btn.setTextColor(color);
			btn.setText(text);
			btn.setTypeface(tf);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(23));
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl.addView(btn, params);
		return btn;
	}

	// 新增RL
	public void addRLToRL(RelativeLayout rl1, int bg, int id,
			RelativeLayout rl2, double x, double y, double w, double h) {
		// Nests one RelativeLayout in another at a pixel rectangle; used for the info table.
		if (id != 0)
			rl1.setId(id);
		if (bg != 0)
			rl1.setBackgroundResource(bg);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl2.addView(rl1, params);
	}

	// 新增字體
	public void addTVToRL(int id, String text, int color, RelativeLayout rl,
			double x, double y) {
		// Wrap-content label in 13-unit text; used for the table headings and values.
		TextView tv = new TextView(this);
		if (id != 0)
			tv.setId(id);
		tv.setText(text);
		if (color != 0) {
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(13));
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl.addView(tv, params);
	}
	
	// 新增字體
	public void addTVToLLBottom(int id, String text, int color, LinearLayout ll) {
		// Footer label in 14-unit text, centred by the gravity set on its LinearLayout.
		TextView tv = new TextView(this);
		if (id != 0)
			tv.setId(id);
		tv.setText(text);
		if (color != 0) {
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(14));
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ll.addView(tv, params);
	}

	// 新增字體 (LL)
	public void addTVToLL(int id, String text, int color, LinearLayout ll) {
		// The score colour chooses 25-unit text; every other colour gets 15-unit text.
		TextView tv = new TextView(this);
		if (id != 0)
			tv.setId(id);
		tv.setText(text);
		if (color == Color.rgb(120, 255, 255)){
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(25));
		} else {
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(15));
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ll.addView(tv, params);
	}
	
	// 新增進度條
	public void addBarToRl(int id, int color, RelativeLayout rl, double x, double y, double w, double h) {
		// Horizontal bar whose maximum and start are five units per second of maxTime and
		// startTime, matching the 200 ms tick in start().
		ProgressBar pb = new ProgressBar(TimeTrial_PlayView.this, null,
				android.R.attr.progressBarStyleHorizontal);
		if (id != 0)
			pb.setId(id);
		pb.setMax(maxTime * 5);
		pb.setProgress(startTime * 5);
		pb.setProgressDrawable(getBaseContext().getResources().getDrawable(
				R.drawable.progressbar1));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl.addView(pb, params);
	}
	
	// 回上一步
	private void stepBack() {
		// Undo: steps fakeStep back one slot and restores both grids from it, redrawing colour
		// images and markers. At slot 0 only the sound plays, and step is not reduced.
		Sound.play(TimeTrial_PlayView.this, btnSound);
		initDrag = false;
		onTouchDrag = false;
		if(fakeStep != 0){
			fakeStep--;
			for (int y = 0; y < size[sizeIndex]; y++) {
				for (int x = 0; x < size[sizeIndex]; x++) {
					findViewById(720000 + x * 100 + y)
							.setBackgroundResource(
									bigColorImg[fakeColor[fakeStep][x][y]]);
					findViewById(710000 + x * 100 + y)
							.setBackgroundResource(
									specialImg[fakeSpecialColor[fakeStep][x][y]]);
					nowColor[x][y] = fakeColor[fakeStep][x][y];
					nowSpecialColor[x][y] = fakeSpecialColor[fakeStep][x][y];
				}
			}
		}
	}

	public void onClick(View v) {
		// Dispatches on view id; the grid cell buttons have no click listener, so only tabs and
		// popup buttons arrive here.
		int id = v.getId();
			switch (id) {
			case backId:
				back();
				break;
			case retryId:
				resetLv(); //重設此關
				break;
			case stepId:
				stepBack();
				break;
			// This button exists only on the result popup, where started is false, so back()
			// leaves for the difficulty screen.
			case popupMenuId:
				back();
				break;
			case popupRetryId:
				// Restarts this screen with the same settings; the music extra matches bgMusic, so
				// the new instance's first resume keeps the track, and next keeps onPause from
				// stopping it.
				goToNextActivity = new Intent(
						getApplicationContext(), TimeTrial_PlayView.class);
				goToNextActivity.putExtra("time", _time);
				goToNextActivity.putExtra("size", _size);
				goToNextActivity.putExtra("diff", _diff);
				next = true;
				goToNextActivity.putExtra("music", bgMusic);

				startActivity(goToNextActivity);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();
				break;
			case backPopupResumeId:
				// With the pause popup open, back() closes it and restarts the timer.
				back();
				break;
			case backPopupRestartId:
				goToNextActivity = new Intent(getApplicationContext(),
						TimeTrial_PlayView.class);
				goToNextActivity.putExtra("time", _time);
				goToNextActivity.putExtra("size", _size);
				goToNextActivity.putExtra("diff", _diff);
				next = true;
				goToNextActivity.putExtra("music", bgMusic);
				
				startActivity(goToNextActivity);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();
				break;
			case backPopupBackId:
				// Returns to the difficulty screen, passing the current settings back.
				next = true;
				goToNextActivity = new Intent(getApplicationContext(),
						TimeTrial_DiffView.class);
				goToNextActivity.putExtra("music", bgMusic);
				goToNextActivity.putExtra("time", _time);
				goToNextActivity.putExtra("size", _size);
				goToNextActivity.putExtra("diff", _diff);
				
				startActivity(goToNextActivity);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();
				break;
			case backPopupMenuId:
				// Goes to the main menu, passing only the music track.
				next = true;
				goToNextActivity = new Intent(getApplicationContext(),
						MenuView.class);
				goToNextActivity.putExtra("music", bgMusic);
				
				startActivity(goToNextActivity);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();
				break;
			}
	}

	private void checkFinish(){
		// finish turns false at the first mismatching cell and stays false; cells outside the
		// shape are 0 in both grids and always match.
		boolean finish = true;
		for(int x = 0; x < size[sizeIndex]; x++){
			for(int y = 0; y < size[sizeIndex]; y++){
				if(finish && nowColor[x][y] == finishColor[x][y]){
					finish = true;
				}else{
					finish = false;
				}
			}
		}
		// A solve deals the next puzzle at once, and the record is saved after each solve, so it
		// stands even if the session ends before time runs out.
		if(finish){
			finished++;
			updateBest();
			randomColor();
			updateBottomLv();
			int best = DBGet(_time*1000 + _diff*100 + _size);
			if(best == 0||finished > best){
				DBUpdateGrade(_time*1000 + _diff*100 + _size, finished);
			}
		}
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// Raw coordinates are screen pixels, the same space as colorX and colorY.
		int id = v.getId();
		int touchX = (int) event.getRawX();
		int touchY = (int) event.getRawY();
		// Decodes the cell from the button id: 710305 gives y = 305 % 100 = 5 and x = (305 - 5) /
		// 100 = 3.
		int y = id % 100000 % 10000 % 1000 % 100;
		int x = (id % 100000 % 10000 - y) / 100;
		// The first event of a gesture records its starting cell; later events keep it until a
		// release or a finished drag clears initDrag.
		if (initDrag == false) {
			onTouchDragId = id;
			onTouchDragY = onTouchDragId % 100000 % 10000 % 1000 % 100;
			onTouchDragX = (onTouchDragId % 100000 % 10000 - onTouchDragY) / 100;
			initDrag = true;
		}
		// The drag branch is taken when the starting cell holds a marker in 16..27, or once a drag
		// is already under way.
		if ((nowSpecialColor[onTouchDragX][onTouchDragY] >= 16 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 27) || (onTouchDrag == true)) {
			onTouchDrag = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				// Releasing a drag counts as one move: the history advances, the grid is stored,
				// and the puzzle is checked.
				initDrag = false;
				onTouchDrag = false;
				step++;
				fakeStep++;
				for(int a=0; a<size[sizeIndex]; a++){
					for(int b=0; b<size[sizeIndex]; b++){
						fakeColor[fakeStep][a][b] = nowColor[a][b];
						fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
					}
				}
				checkFinish();
				break;
			case MotionEvent.ACTION_MOVE:
				// Crossing a cell boundary copies the current colour into the neighbour in that
				// direction. Markers 16..19 pass on as the direction's marker from 20..23, and
				// 20..23 as one from 24..27; a marker in 24..27 clears and ends the drag as a
				// completed move.
				if (touchX < colorX[onTouchDragX]) {
					if (onTouchDragX != 0) {
						findViewById(onTouchDragId + 10000 - 100)
								.setBackgroundResource(
										bigColorImg[nowColor[onTouchDragX][onTouchDragY]]);
						nowColor[onTouchDragX - 1][onTouchDragY] = nowColor[onTouchDragX][onTouchDragY];
						if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 16 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 19 ){
							findViewById(onTouchDragId - 100)
									.setBackgroundResource(
											specialImg[23]);
									nowSpecialColor[onTouchDragX-1][onTouchDragY] = 23;
						}else if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 20 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 23){
							findViewById(onTouchDragId - 100)
										.setBackgroundResource(
												specialImg[27]);
							nowSpecialColor[onTouchDragX-1][onTouchDragY] = 27;
						}else if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 24 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 27){
							findViewById(onTouchDragId - 100)
									.setBackgroundResource(
											specialImg[0]);
									nowSpecialColor[onTouchDragX-1][onTouchDragY] = 0;
									initDrag = false;
									onTouchDrag = false;
									step++;
									fakeStep++;
									for(int a=0; a<size[sizeIndex]; a++){
										for(int b=0; b<size[sizeIndex]; b++){
											fakeColor[fakeStep][a][b] = nowColor[a][b];
											fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
										}
									}
									checkFinish();
						}
						// For leftward moves, clearing the old cell and stepping the position left
						// run after every marker case, including the one that ended the drag.
						findViewById(710000 + onTouchDragX * 100
								+ onTouchDragY).setBackgroundResource(
								specialImg[0]);
						nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
						onTouchDragId -= 100;
						onTouchDragX--;
					}
				} else if (touchX > colorX[onTouchDragX + 1]) {
					// Moving right is limited to the last column; the new markers are 21 and then
					// 25.
					if (onTouchDragX != size[sizeIndex] - 1) {
						findViewById(onTouchDragId + 10000 + 100)
								.setBackgroundResource(
										bigColorImg[nowColor[onTouchDragX][onTouchDragY]]);
						nowColor[onTouchDragX + 1][onTouchDragY] = nowColor[onTouchDragX][onTouchDragY];
						if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 16 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 19 ){
							findViewById(onTouchDragId + 100)
									.setBackgroundResource(
											specialImg[21]);
									nowSpecialColor[onTouchDragX+1][onTouchDragY] = 21;
									findViewById(710000 + onTouchDragX * 100
											+ onTouchDragY).setBackgroundResource(
											specialImg[0]);
									nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
									onTouchDragId += 100;
									onTouchDragX++;
						}else if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 20 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 23){
							findViewById(onTouchDragId + 100)
								.setBackgroundResource(
										specialImg[25]);
								nowSpecialColor[onTouchDragX+1][onTouchDragY] = 25;
								findViewById(710000 + onTouchDragX * 100
										+ onTouchDragY).setBackgroundResource(
										specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
								onTouchDragId += 100;
								onTouchDragX++;
						}else if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 24 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 27){
							findViewById(onTouchDragId + 100)
								.setBackgroundResource(
										specialImg[0]);
								nowSpecialColor[onTouchDragX+1][onTouchDragY] = 0;
								findViewById(710000 + onTouchDragX * 100
										+ onTouchDragY).setBackgroundResource(
										specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
								onTouchDragId += 100;
								onTouchDragX++;
								initDrag = false;
								onTouchDrag = false;
								step++;
								fakeStep++;
								for(int a=0; a<size[sizeIndex]; a++){
									for(int b=0; b<size[sizeIndex]; b++){
										fakeColor[fakeStep][a][b] = nowColor[a][b];
										fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
									}
								}
								checkFinish();
						}
					}
				} else if (touchY < colorY[onTouchDragY]) {
					// Moving up is limited to the first row; the new markers are 20 and then 24.
					if (onTouchDragY != 0) {
						findViewById(onTouchDragId + 10000 - 1)
								.setBackgroundResource(
										bigColorImg[nowColor[onTouchDragX][onTouchDragY]]);
						nowColor[onTouchDragX][onTouchDragY - 1] = nowColor[onTouchDragX][onTouchDragY];
						if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 16 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 19 ){
							findViewById(onTouchDragId - 1)
									.setBackgroundResource(
											specialImg[20]);
									nowSpecialColor[onTouchDragX][onTouchDragY-1] = 20;
						findViewById(710000 + onTouchDragX * 100
								+ onTouchDragY).setBackgroundResource(
								specialImg[0]);
						nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
						onTouchDragId -= 1;
						onTouchDragY--;
						}else if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 20 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 23){
							findViewById(onTouchDragId - 1)
								.setBackgroundResource(
										specialImg[24]);
								nowSpecialColor[onTouchDragX][onTouchDragY-1] = 24;
								findViewById(710000 + onTouchDragX * 100
										+ onTouchDragY).setBackgroundResource(
										specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
								onTouchDragId -= 1;
								onTouchDragY--;
						}else if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 24 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 27){
							findViewById(onTouchDragId - 1)
								.setBackgroundResource(
										specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY-1] = 0;
								findViewById(710000 + onTouchDragX * 100
										+ onTouchDragY).setBackgroundResource(
										specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
								onTouchDragId -= 1;
								onTouchDragY--;
								initDrag = false;
								onTouchDrag = false;
								step++;
								fakeStep++;
								for(int a=0; a<size[sizeIndex]; a++){
									for(int b=0; b<size[sizeIndex]; b++){
										fakeColor[fakeStep][a][b] = nowColor[a][b];
										fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
									}
								}
								checkFinish();
						}
					}
				} else if (touchY > colorY[onTouchDragY + 1]) {
					// Moving down is limited to the last row; the new markers are 22 and then 26.
					if (onTouchDragY != size[sizeIndex] - 1) {
						findViewById(onTouchDragId + 10000 + 1)
								.setBackgroundResource(
										bigColorImg[nowColor[onTouchDragX][onTouchDragY]]);
						nowColor[onTouchDragX][onTouchDragY + 1] = nowColor[onTouchDragX][onTouchDragY];
						if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 16 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 19 ){
							findViewById(onTouchDragId + 1)
									.setBackgroundResource(
											specialImg[22]);
									nowSpecialColor[onTouchDragX][onTouchDragY+1] = 22;
									findViewById(710000 + onTouchDragX * 100
											+ onTouchDragY).setBackgroundResource(
											specialImg[0]);
									nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
									onTouchDragId += 1;
									onTouchDragY++;
						}else if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 20 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 23){
							findViewById(onTouchDragId + 1)
								.setBackgroundResource(
										specialImg[26]);
								nowSpecialColor[onTouchDragX][onTouchDragY+1] = 26;
								findViewById(710000 + onTouchDragX * 100
										+ onTouchDragY).setBackgroundResource(
										specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
								onTouchDragId += 1;
								onTouchDragY++;
						}else if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 24 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 27){
							findViewById(onTouchDragId + 1)
								.setBackgroundResource(
										specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY+1] = 0;
								findViewById(710000 + onTouchDragX * 100
										+ onTouchDragY).setBackgroundResource(
										specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
								onTouchDragId += 1;
								onTouchDragY++;
								initDrag = false;
								onTouchDrag = false;
								step++;
								fakeStep++;
								for(int a=0; a<size[sizeIndex]; a++){
									for(int b=0; b<size[sizeIndex]; b++){
										fakeColor[fakeStep][a][b] = nowColor[a][b];
										fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
									}
								}
								checkFinish();
						}
					}
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A plain release counts as a tap only if it lies strictly inside the touched cell's
			// bounds, so sliding off a cell before lifting cancels the tap.
			if (touchX > colorX[x] && touchX < colorX[x + 1]
					&& touchY > colorY[y] && touchY < colorY[y + 1])
				onClickColor(id);
			initDrag = false;
			onTouchDrag = false;
		}
		// Returning false leaves the event unconsumed, so the button's own handling still runs.
		return false;
	}

	// 重做此關
	public void resetLv() {
		// Setting fakeStep to 1 makes stepBack drop to slot 0, the dealt start position; later
		// slots stay in the array and are overwritten by new moves.
		initDrag = false;
		onTouchDrag = false;
		fakeStep = 1;
		stepBack();
		fakeStep = 0;
		step = 0;
	}

	// 點方格時換顏色
	public void onClickColor(int id) {
		// Taps only reach changeColor through this method.
		changeColor(id);
	}

	/**
	 * A tap paints every non-empty cell among the eight neighbours with the tapped cell's colour.
	 * Tapping an empty cell does nothing except run the finish check. The bounds tests use
	 * lastIndex, side - 1.
	 */
	private void changeColor(int id) {
			// Decodes x and y from the button id as onTouch does; adding 10000 to a button id,
			// plus or minus 100 per column and 1 per row, gives a neighbour's colour image, e.g.
			// 710305 up-left gives 720204.
			int y = id % 100000 % 10000 % 1000 % 100;
			int x = (id % 100000 % 10000 - y) / 100;
			int color = nowColor[x][y];
			int lastIndex = size[sizeIndex] - 1;
			if (color != 0) {
				boolean changed = false;
				if (x != 0 && y != 0 && nowColor[x - 1][y - 1] != 0) {
					if (nowColor[x - 1][y - 1] != color) {
						findViewById(id + 10000 - 100 - 1)
								.setBackgroundResource(bigColorImg[color]);
						nowColor[x - 1][y - 1] = color;
						changed = true;
					}
				}
				if (y != 0 && nowColor[x][y - 1] != 0) {
					if (nowColor[x][y - 1] != color) {
						findViewById(id + 10000 - 1).setBackgroundResource(
								bigColorImg[color]);
						nowColor[x][y - 1] = color;
						changed = true;
					}
				}
				if (x != lastIndex && y != 0 && nowColor[x + 1][y - 1] != 0) {
					if (nowColor[x + 1][y - 1] != color) {
						findViewById(id + 10000 + 100 - 1)
								.setBackgroundResource(bigColorImg[color]);
						nowColor[x + 1][y - 1] = color;
						changed = true;
					}
				}
				if (x != 0 && nowColor[x - 1][y] != 0) {
					if (nowColor[x - 1][y] != color) {
						findViewById(id + 10000 - 100).setBackgroundResource(
								bigColorImg[color]);
						nowColor[x - 1][y] = color;
						changed = true;
					}
				}
				if (x != lastIndex && nowColor[x + 1][y] != 0) {
					if (nowColor[x + 1][y] != color) {
						findViewById(id + 10000 + 100).setBackgroundResource(
								bigColorImg[color]);
						nowColor[x + 1][y] = color;
						changed = true;
					}
				}
				if (x != 0 && y != lastIndex && nowColor[x - 1][y + 1] != 0) {
					if (nowColor[x - 1][y + 1] != color) {
						findViewById(id + 10000 - 100 + 1)
								.setBackgroundResource(bigColorImg[color]);
						nowColor[x - 1][y + 1] = color;
						changed = true;
					}
				}
				if (y != lastIndex && nowColor[x][y + 1] != 0) {
					if (nowColor[x][y + 1] != color) {
						findViewById(id + 10000 + 1).setBackgroundResource(
								bigColorImg[color]);
						nowColor[x][y + 1] = color;
						changed = true;
					}
				}
				if (x != lastIndex && y != lastIndex && nowColor[x + 1][y + 1] != 0) {
					if (nowColor[x + 1][y + 1] != color) {
						findViewById(id + 10000 + 100 + 1)
								.setBackgroundResource(bigColorImg[color]);
						nowColor[x + 1][y + 1] = color;
						changed = true;
					}
				}
				// The move counter, the history index and the sound advance only when at least one
				// neighbour was repainted.
				if(changed){
					step++;
					fakeStep++;
					Sound.play(TimeTrial_PlayView.this, colorSound);
				}
				// Still inside the coloured-cell branch: the snapshot and the finish check run
				// only when the tapped cell holds a colour, and a tap with no effect rewrites the
				// current slot with the same grid.
				for(int a=0; a<size[sizeIndex]; a++){
					for(int b=0; b<size[sizeIndex]; b++){
						fakeColor[fakeStep][a][b] = nowColor[a][b];
						fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
					}
				}
			checkFinish();
		}
	}

	// 按下手機返回鍵
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through back(), the same path as the back tab; false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}
	
	public void back() {
		// While playing, back toggles the pause popup and the timer; once time has run out, it
		// leaves for the difficulty screen with the current settings.
		if(started){
			if (onClickBack) {
				stop = false;
				mPopupWindowBack.dismiss();
				onClickBack = false;
				start();
			} else {
				Sound.play(TimeTrial_PlayView.this, btnSound);
				stop = true;
				mPopupWindowBack.showAtLocation(rl, Gravity.CENTER, 0, 0);
				onClickBack = true;
			}
		}else{
			next = true;
			goToNextActivity = new Intent(getApplicationContext(), TimeTrial_DiffView.class);
			goToNextActivity.putExtra("music", bgMusic);
			goToNextActivity.putExtra("time", _time);
			goToNextActivity.putExtra("size", _size);
			goToNextActivity.putExtra("diff", _diff);
			startActivity(goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		}
	}
}
