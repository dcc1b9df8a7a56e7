/*
 * Runs one level of a grid colour puzzle. Each board deals a random pattern of colours and builds
 * its target by replaying random taps on a copy. The level then counts solved boards until the
 * quota in complete[] is reached. A tap copies the tapped cell's colour into its non-empty
 * neighbours, and each counted move stores a snapshot that the step tab can restore. After each
 * move, checkFinish compares nowColor with finishColor and either deals the next board or ends the
 * level. Type 1 levels race a progress bar drained by a Handler, while other levels show a move
 * count checked against the scramble's counted taps.
 */
package daldenix.touchgrid;

import android.app.Activity;
import android.content.Intent;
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
 * Serves as the click listener for the tabs and popup buttons and as the touch listener for the
 * transparent buttons laid over the big grid; both callbacks tell the views apart by the fixed ids
 * given when the views are built.
 */
public class Mission_PlayView extends Activity implements View.OnClickListener, View.OnTouchListener {
	int _screenW;
	int _screenH;
	Challenge_Play_Lv _lv;
	
	private MMInterstitial interstitial;
	
	RelativeLayout rl;
	PopupWindow mPopupWindow;
	
	Handler handler;
	Runnable timeRunnable;
	
	/**
	 * Number of boards solved so far in this level; checkFinish raises it and compares it with
	 * complete[selectLv-1] to decide whether the level is over.
	 */
	int finished = 0;
	
	/**
	 * While true, the timer runnable stops posting itself; onPause and the pause popup set it, and
	 * back() clears it again before restarting the timer.
	 */
	boolean stop = false;
	boolean canPress = false;
	
	/**
	 * step counts the moves the player has made on the current board and is tested against min.
	 * fakeStep is the index of the latest snapshot in fakeColor, where slot 0 holds the board as
	 * dealt.
	 */
	int step = 0; 
	int fakeStep = 0; 
	/**
	 * Drag state for special cells: the id and grid position of the cell being dragged, whether a
	 * gesture has recorded its starting cell (initDrag), and whether it is in drag mode
	 * (onTouchDrag).
	 */
	int onTouchDragId = 0;
	int onTouchDragX = 0;
	int onTouchDragY = 0;
	boolean initDrag = false;
	boolean onTouchDrag = false;
	/**
	 * True while the pause popup is on screen, so the next back() closes it instead of opening it
	 * again.
	 */
	boolean onClickBack = false;
	PopupWindow mPopupWindowBack;
	
	int popupIndex = 0;
	
	/**
	 * Set just before starting another screen of this game, so onPause leaves the music playing.
	 */
	boolean next = false;
	
	DBadapter db;
	double _scale;
	double _scaleW;
	double _scaleH;
	/**
	 * Move limit for the current board, copied from lvStep by updateMin; checkFinish fails a type
	 * 2 level once step exceeds it.
	 */
	int min;
	/**
	 * Number of scrambling taps that counted as changes when the current target was built.
	 */
	int lvStep;
	
	ProgressBar timeBar;
	
	int selectLv;
	/**
	 * Set on the first resume when the launching intent already names bgMusic, so that resume
	 * skips Music.play; every later resume calls it.
	 */
	boolean changeBgMusic = false;
	int bgMusic = R.raw.bgm;
	int btnSound = R.raw.menu_button;
	int colorSound =  R.raw.touch_grid;
	int completeSound =  R.raw.complete;
	int failSound =  R.raw.fail;
	RelativeLayout tableRl;
	RelativeLayout popupRl;
	RelativeLayout popupBackRl;
	
	LinearLayout smallColorLl;
	LinearLayout bigColorLl;
	LinearLayout bigBtnLl;
	/**
	 * Cell boundaries of the big grid in screen pixels: n cells need n+1 edges, so colorX[i] and
	 * colorX[i+1] bound column i, and colorY does the same for rows.
	 */
	double [] colorX;
	double [] colorY;
	LinearLayout bottomLl;
	/**
	 * Boards indexed [x][y] with colour codes 1..14 and 0 for an empty cell: nowColor is what the
	 * player sees, finishColor is the target shown in the small grid, and nowSpecialColor holds
	 * the drag codes that index specialImg.
	 */
	int[][] nowColor;
	int[][] nowSpecialColor;
	int[][] finishColor;
	/**
	 * colorFont is taken from Challenge_Play_Lv and indexed [colorFontIndex][x][y]. A zero entry
	 * marks a cell that stays empty on the board.
	 */
	int[][][] colorFont;
	/**
	 * Undo history: fakeColor[k] and fakeSpecialColor[k] hold full copies of the two boards after
	 * the k-th counted move, with 999 slots allocated in initOther.
	 */
	int[][][] fakeColor;
	int[][][] fakeSpecialColor;
	/**
	 * Horizontal offset that centres the fixed-ratio layout column on wider screens; every x
	 * position built in code adds it.
	 */
	double _addX;
	Typeface tf;
	int colorFontIndex;
	boolean started = false;
	Intent goToNextActivity;
	
	/**
	 * Ids for the views built in code; they lie in the 7000s, away from the grid cell ids 71xxxx
	 * to 73xxxx.
	 */
	final int backId = 7001;
	final int retryId = 7002;
	final int stepId = 7003;
	final int tableDiffId = 7004;
	final int tableMoveId = 7005;
	final int tableTimeId = 7006;
	final int smallGridId = 7011;
	final int bigGridId = 7012;
	final int bigBtnId = 7013;
	final int bottomLvId = 7014;
	final int popupMenuId = 7015;
	final int popupRetryId = 7016;
	final int popupTimeId = 7017;
	final int popupSizeId = 7018;
	final int popupDiffId = 7019;
	final int popupScoreId = 7020;
	final int popupBackId = 7021;
	final int tableMinId = 7022;
	final int backPopupResumeId = 7023;
	final int backPopupRestartId = 7024;
	final int backPopupBackId = 7025;
	final int backPopupMenuId = 7026;
	
	/**
	 * Per-level tables, all read at index selectLv-1. type picks timed (1) or move-limited (2)
	 * play, complete is the number of boards to solve, diff picks the difficulty label, and the
	 * min/max pairs are the two choices for scrambling taps and colours per board.
	 */
	int[] type = {1,1,1,1,1,2,1,1,1,2,1,1,2,1,1,1,1,1,1,2,2,1,1,1,2,1,2,1,1,1,1,2,1,1,1,1,2,1,2,1,1,1,2,1,1,1,1,2,1,1,2,1,1,1,1,1,2,1,1,1};
	int[] complete = {8,8,1,60,8,1,15,15,60,3,4,1,3,10,9,8,20,40,1,5,3,7,1,35,5,10,1,5,15,100,10,5,5,10,30,1,20,10,5,10,20,1,5,5,50,1,30,3,5,3,15,1,222,15,10,20,15,99,555,5};
	int[] diff = {0,1,2,1,2,1,1,2,2,1,1,2,1,0,1,2,2,1,0,2,0,0,2,1,0,2,0,1,2,0,2,2,1,0,0,2,1,2,0,1,2,2,0,2,1,0,2,2,1,2,2,2,2,2,2,2,2,2,2,2};
	/**
	 * Seconds allowed on a type 1 level: the progress bar gets time*5 units and loses one every
	 * 200 ms, so 30 gives 150 units and 30 seconds.
	 */
	int[] time = {30,30,2,150,30,0,60,60,170,0,30,3,0,60,60,60,120,50,2,0,0,60,2,150,0,80,0,70,250,180,140,0,100,200,240,7,0,90,0,180,50,1,0,80,130,7,380,0,90,250,0,2,888,45,150,120,0,222,1000,500};
	int[] minStep = {1,2,3,1,3,3,2,2,1,3,8,4,4,3,5,6,4,1,2,6,6,4,2,2,6,6,6,5,7,1,6,8,30,6,2,6,4,6,7,8,2,1,5,8,1,5,6,9,6,40,3,2,2,6,3,6,6,1,1,35};
	int[] maxStep = {2,3,3,2,4,4,2,2,2,4,9,5,5,4,6,7,5,1,2,7,7,5,2,2,7,7,7,6,8,1,8,9,35,8,3,7,5,7,8,9,2,1,6,9,1,6,7,12,7,45,4,2,3,7,5,7,7,1,3,40};
	int[] minColor = {3,3,3,2,3,3,3,2,3,3,8,5,5,4,5,6,5,10,2,6,6,6,6,2,6,6,6,2,6,6,10,8,2,8,2,4,2,6,8,6,10,2,8,3,2,4,12,7,3,10,10,2,6,10,2,2,8,2,4,10};
	int[] maxColor = {3,4,3,3,4,4,4,2,4,4,9,6,6,5,6,7,6,11,2,7,7,7,7,8,7,7,7,8,7,7,12,9,2,9,2,4,9,7,10,7,11,2,10,3,10,4,12,10,4,12,11,2,7,11,2,3,9,12,5,11};
	/**
	 * Board edge length: a value of 6 gives a 6 by 6 grid, and size-4 indexes the two grid image
	 * arrays below, which cover sizes 4 to 11.
	 */
	int[] size = {4,4,4,4,4,5,5,5,5,5,5,5,6,6,6,6,6,6,6,6,7,7,7,7,7,7,8,8,8,8,8,8,8,9,9,9,9,9,10,10,10,10,10,10,11,11,11,11,11,11,5,8,6,4,10,5,7,8,4,11};
	
	int[] smallGridImg = {R.drawable.smallgrid4_4, R.drawable.smallgrid5_4, R.drawable.smallgrid6_4, R.drawable.smallgrid7_4,
			R.drawable.smallgrid8_4, R.drawable.smallgrid9_4, R.drawable.smallgrid10_4, R.drawable.smallgrid11_4};
	int[] bigGridImg = {R.drawable.biggrid4_4, R.drawable.biggrid5_4, R.drawable.biggrid6_4, R.drawable.biggrid7_4,
			R.drawable.biggrid8_4, R.drawable.biggrid9_4, R.drawable.biggrid10_4, R.drawable.biggrid11_4};
	/**
	 * Index 0 is transparent so an empty cell shows nothing; initStartColor draws colours only
	 * from 1 to 14.
	 */
	int[] smallColorImg = {android.R.color.transparent,
			R.drawable.sc1,R.drawable.sc2,R.drawable.sc3,R.drawable.sc4,R.drawable.sc5,R.drawable.sc6,R.drawable.sc7,
			R.drawable.sc8,R.drawable.sc9,R.drawable.sc10,R.drawable.sc11,R.drawable.sc12,R.drawable.sc13,R.drawable.sc14,R.drawable.sc15};
	int[] bigColorImg = {android.R.color.transparent,
			R.drawable.bc1,R.drawable.bc2,R.drawable.bc3,R.drawable.bc4,R.drawable.bc5,R.drawable.bc6,R.drawable.bc7,
			R.drawable.bc8,R.drawable.bc9,R.drawable.bc10,R.drawable.bc11,R.drawable.bc12,R.drawable.bc13,R.drawable.bc14,R.drawable.bc15};
	/**
	 * Drag codes from the touch handler index this array; codes 16 to 27 are the ones onTouch
	 * treats as draggable, and 0 clears the overlay.
	 */
	int[] specialImg = {android.R.color.transparent,android.R.color.transparent,
			android.R.color.transparent,android.R.color.transparent,android.R.color.transparent,android.R.color.transparent,
			R.drawable.s6,R.drawable.s7,R.drawable.s8,R.drawable.s9,R.drawable.s10,R.drawable.s11,R.drawable.s12,
			R.drawable.s13,R.drawable.s14,R.drawable.s15,R.drawable.s16,R.drawable.s17,R.drawable.s18,R.drawable.s19,
			R.drawable.s20,R.drawable.s21,R.drawable.s22,R.drawable.s23,R.drawable.s24,R.drawable.s25,R.drawable.s26,
			R.drawable.s27};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//build the root layout
		rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.rgb(30, 30, 30));
		setContentView(rl);
		
		// Views must exist before randomColor, because it looks up every grid cell by id to paint
		// the dealt board and the target.
		init(); //初始化 create table, grid
		randomColor(); //初始化顏色
		
		// Timed levels start draining the bar now; other levels instead show the move limit that
		// randomColor has just computed into lvStep.
		if(type[selectLv-1] == 1){
			start(); //start countdown
		}else{
			updateMin();
		}
		
		//prevent quick clicks
		new CountDownTimer(1000, 250) {
		    public void onTick(long millisUntilFinished) {;}
		    public void onFinish() { 
		    	canPress = true;
		    }
		}.start();
		started = true; 
		
		// The ad is fetched here so that showAd can find one ready when the level ends.
		interstitial = new MMInterstitial(this);
		interstitial.setApid("YOUR_APID");
		adSetup();
	}
	
	public void adSetup(){
		interstitial.fetch();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();

        // Only timed levels created handler and timeRunnable, so only they have a pending tick to
        // remove.
        if(type[selectLv-1] == 1){
        	handler.removeCallbacks(timeRunnable);
        }
        rl.removeAllViews();
        interstitial = null;
        goToNextActivity = null;
        // The result popup exists only once the level has ended.
        if(mPopupWindow != null){
        	mPopupWindow.dismiss();
        }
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
        smallColorLl = null;
        bigColorLl = null;
        bigBtnLl = null;
        bottomLl = null;
        timeRunnable = null;
        System.gc();
    }
	
	
	//activities
	@Override
	protected void onPause(){
		super.onPause();
		// next is true only when this screen launched another screen of the game, which then keeps
		// the music; any other pause stops it.
		if(!next){
			Music.stop(this);
		}
		stop = true;
	}
	@Override
	protected void onResume(){
		next = false;
		super.onResume();
        // getInt yields 0 when the extra is absent, so a launch without "music" always reaches
        // Music.play. A launch from a screen that passed bgMusic skips the call only once.
        if(this.getIntent().getExtras().getInt("music") == bgMusic && !changeBgMusic){
            changeBgMusic = true;
        }else{
        	Music.play(this, bgMusic);
        }
        
		// Returning to a running timed level opens the pause popup instead of resuming the clock.
		// stop is only true after a pause, so the first resume after onCreate skips this.
		// back() sets stop itself.
		if(type[selectLv-1] == 1 && stop && started){ //show the pause popup after resuming
        	// back() shows the pause popup and sets stop; the timer then resumes only through the
        	// popup's resume button, which calls start().
        	back();
        }else{
        	stop = false;
        }
	}
	
	/**
	 * Posts a tick every 200 ms that takes one unit off the bar. The tick reposts itself until the
	 * bar is empty or the quota is met, and then shows the fail popup. While stop is true, a
	 * pending tick still takes its unit but does not repost, which freezes the clock until start()
	 * runs again.
	 */
	private void start(){
        // Removes a tick still pending from the last start(), as onDestroy does.
        if(timeRunnable != null){
        	handler.removeCallbacks(timeRunnable);
        }
		// Each call makes a new Handler and runnable, so a restart after pausing replaces the ones
		// removed above.
		timeBar = ((ProgressBar)findViewById(tableTimeId));
        handler = new Handler();
        timeRunnable = new Runnable(){
        	public void run(){
        		updateTime(-1); 
        		if(!stop){
       				// Reaching zero from 150 units takes 150 ticks, which is 30 seconds. started
       				// is cleared so that back() leaves for the level list instead of pausing.
       				if(timeBar.getProgress() == 0 || finished == complete[selectLv-1]){
       					started = false;
       	            	initPopup(0);
       	            	Sound.play(Mission_PlayView.this,failSound);
       	            	mPopupWindow.showAtLocation(rl, Gravity.CENTER, 0, 0);
       	            	showAd();
       	            }else{
       	            	handler.postDelayed(this, 200);
       	            }
       			}
        	}
        };
        handler.postDelayed(timeRunnable,200); //per sec *5
	}
	
	//初始化
	public void randomColor(){
		// Deals one board: both counters return to zero, the start pattern and target are
		// generated, and every cell view is repainted; checkFinish calls it again for each new
		// board.
		step = 0; //步數歸零
    	fakeStep = 0;
    	// Only move-limited levels have the move TextView; on timed levels findViewById would find
    	// no view with that id.
    	if(type[selectLv-1] == 2){
    		updateStep(); //初始化step table
    	}
		initStartColor(); //定色初始
		initFinishColor(); //等於完成
		
		//初始化grid (ids: 73xxxx small colors, 72xxxx big colors, 71xxxx buttons)
		for(int x = 0; x < size[selectLv-1]; x++){
   			for(int y = 0; y < size[selectLv-1]; y++){
   				// Cell ids encode position as base + x*100 + y, with 73xxxx for the small target
   				// grid and 72xxxx for the big grid, so x=3, y=5 gives 730305 and 720305.
   				findViewById(730000 + x * 100 + y).setBackgroundResource(smallColorImg[finishColor[x][y]]);
   				findViewById(720000 + x * 100 + y).setBackgroundResource(bigColorImg[nowColor[x][y]]);
   			}
   		}
	}
	/**
	 * Reallocates the boards and rebuilds all three grids of cells for the current size, then sets
	 * the matching grid images; fakeColor and fakeSpecialColor keep their size from initOther.
	 */
	public void resetGrid(){
		nowColor = new int[size[selectLv-1]][size[selectLv-1]];
        nowSpecialColor = new int[size[selectLv-1]][size[selectLv-1]];
        finishColor = new int[size[selectLv-1]][size[selectLv-1]];
        ((ViewGroup)findViewById(smallGridId)).removeAllViews();
   		((ViewGroup)findViewById(bigGridId)).removeAllViews();
   		((ViewGroup)findViewById(bigBtnId)).removeAllViews();
        initSmallGrid(); //create 方形grid
        initBigGrid(); //create 主要color grid
        // Images are indexed by size-4, so a size 9 board uses the sixth image.
        findViewById(smallGridId).setBackgroundResource(smallGridImg[size[selectLv-1]-4]);
        findViewById(bigGridId).setBackgroundResource(bigGridImg[size[selectLv-1]-4]);
	}
	/**
	 * Repeats until the board uses at least two colours. Each pass picks a pattern, draws
	 * numOfColor distinct colours, and gives each filled cell of the pattern one of them at
	 * random. The dealt board is written to nowColor, to undo slot fakeStep and to finishColor,
	 * which initFinishColor then scrambles.
	 */
	public void initStartColor(){
		int numOfColor;
		boolean same = false;
		do{
			// A new Challenge_Play_Lv is made on every pass, and random colours are written into
			// its colorFont entries.
			_lv = new Challenge_Play_Lv();
			colorFont = _lv.colorFont;
			Random random = new Random();
			// Picks one of ten consecutive patterns for this board size: size 6 gives an index
			// from 20 to 29.
			colorFontIndex = random.nextInt(10) + (size[selectLv-1]-4)*10;
			
			// When the two counts differ, the choice is one or the other with equal odds, never a
			// value in between.
			if(maxColor[selectLv-1] != minColor[selectLv-1]){
				if(random.nextInt(2) == 0){
					numOfColor = minColor[selectLv-1];
				}else{
					numOfColor = maxColor[selectLv-1];
				}
			}else{
				numOfColor = maxColor[selectLv-1];
			}
			// Draws without repeats: a used slot is set to 0 and drawn again, so numOfColor must
			// not exceed 14 or the inner loop never ends.
			int[] ramColor = {1,2,3,4,5,6,7,8,9,10,11,12,13,14};
	        int[] color = new int[numOfColor];
	        
			for(int i = 0; i < numOfColor; i++){
				 int index;
				 do{
					index = random.nextInt(14);
				 }while(ramColor[index] == 0);
				 color[i] = ramColor[index];
				 ramColor[index] = 0;
			}
			
			for(int x = 0; x < size[selectLv-1]; x++){
	   			for(int y = 0; y < size[selectLv-1]; y++){
	   				// A non-zero pattern entry becomes a filled cell with a random drawn colour; a
	   				// zero entry stays empty in every board copy.
	   				if(colorFont[colorFontIndex][x][y] != 0){
		   				colorFont[colorFontIndex][x][y] = color[random.nextInt(numOfColor)];
			   			nowColor[x][y] = colorFont[colorFontIndex][x][y]; 
			   			nowSpecialColor[x][y] = 0; 
			   			fakeColor[fakeStep][x][y] = nowColor[x][y];
			   			fakeSpecialColor[fakeStep][x][y] = nowSpecialColor[x][y];
			   			fakeColor[fakeStep][x][y] = nowColor[x][y];
			   			fakeSpecialColor[fakeStep][x][y] = nowSpecialColor[x][y];
			   			finishColor[x][y] = nowColor[x][y]; 
	   				}else{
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
			// Setting x and y to 100 leaves both loops. firstColor becomes the color of the first
			// non-empty cell.
			int firstColor = 0;
			for(int x = 0; x < size[selectLv-1]; x++){
	   			for(int y = 0; y < size[selectLv-1]; y++){
	   				if(nowColor[x][y] != 0){
	   					firstColor = nowColor[x][y];
	   					x=100;
	   					y=100;
	   				}
	   			}
	   		}
			// same stays true when every non-empty cell has firstColor. Such a board is already
			// solved in one color, so it is dealt again.
			for(int x = 0; x < size[selectLv-1]; x++){
	   			for(int y = 0; y < size[selectLv-1]; y++){
	   				if(nowColor[x][y] != 0){
	   					if(nowColor[x][y] == firstColor){
	   						same = true;
	   					}else{
	   						same = false;
	   						x=100;
		   					y=100;
	   					}
	   				}
	   			}
	   		}
		}while(same);
		
	}
	/**
	 * Builds the target by copying each random tap's colour into the non-empty neighbours within
	 * finishColor. totalStep is max or min from the level tables, and only taps that count as
	 * changes advance i. Whether a tap counts is judged against nowColor, the board as dealt. The
	 * whole attempt repeats until finishColor differs from nowColor in at least one cell, and a
	 * repeat starts from the finishColor the previous pass left.
	 */
	public void initFinishColor(){
		boolean differs = false;
		int lastX = -1;
		int lastY = -1;
		do{
			Random random = new Random();
			int totalStep;
			// lvStep keeps the count actually used, because it later becomes the player's move
			// limit.
			if(random.nextInt(2) == 0){
				totalStep = maxStep[selectLv-1];
			}else{
				totalStep = minStep[selectLv-1];
			}
			int i = 0;
			lvStep = totalStep;
			while(i < totalStep){
				int x,y;
				// The same cell is never tapped twice in a row; lastX and lastY carry across the
				// retries of the outer loop as well.
				do{
					x = random.nextInt(size[selectLv-1]);
					y = random.nextInt(size[selectLv-1]);
				}while(x == lastX && y == lastY);
				lastX = x;
				lastY = y;
				
				// An empty cell gives colour 0, so the tap is skipped and i does not advance, and
				// the while loop draws another cell.
				int color = finishColor[x][y];
				int lastIndex = size[selectLv-1]-1;
					if(color != 0){
							boolean changed = false;
				   			
							//left up
				   			if(x != 0 && y != 0){
				   				// Each of the eight neighbour checks skips cells off the board
				   				// edge and empty cells. changed becomes true on the first
				   				// neighbour whose starting colour differs from the tap's colour.
				   				if(nowColor[x-1][y-1] != 0){
				   					if(changed == false){
				   						if(nowColor[x-1][y-1] != color){
					   						changed = true;
				   						}
				   					}
					   				finishColor[x-1][y-1] = color;
				   				}
				   			}
				   			
				   			//up
				   			if(y != 0){
				   				if(nowColor[x][y-1] != 0){
				   					if(changed == false){
				   						if(nowColor[x][y-1] != color){
					   						changed = true;
				   						}
				   					}
					   				finishColor[x][y-1] = color;
				   				}
				   			}
				   			
				   			//right up
				   			if(x != lastIndex && y != 0){
				   				if(nowColor[x+1][y-1] != 0){
				   					if(changed == false){
				   						if(nowColor[x+1][y-1] != color){
					   						changed = true;
				   						}
				   					}
					   				finishColor[x+1][y-1] = color;
				   				}
				   			}
				   			
				   			//left
				   			if(x != 0){
				   				if(nowColor[x-1][y] != 0){
				   					if(changed == false){
				   						if(nowColor[x-1][y] != color){
					   						changed = true;
				   						}
				   					}
					   				finishColor[x-1][y] = color;
				   				}
				   			}
				   			
				   			//right
				   			if(x != lastIndex){
				   				if(nowColor[x+1][y] != 0){
				   					if(changed == false){
				   						if(nowColor[x+1][y] != color){
					   						changed = true;
				   						}
				   					}
					   				finishColor[x+1][y] = color;
					   			}
				   			}
				   			
				   			//left down
				   			if(x != 0 && y != lastIndex){
				   				if(nowColor[x-1][y+1] != 0){
				   					if(changed == false){
				   						if(nowColor[x-1][y+1] != color){
					   						changed = true;
				   						}
				   					}
					   				finishColor[x-1][y+1] = color;
				   				}
				   			}
				   			
				   			//down
				   			if(y != lastIndex){
				   				if(nowColor[x][y+1] != 0){
				   					if(changed == false){
				   						if(nowColor[x][y+1] != color){
					   						changed = true;
				   						}
				   					}
					   				finishColor[x][y+1] = color;
				   				}
				   			}
				   			
				   			//right down 
				   			if(x != lastIndex && y != lastIndex){
				   				if(nowColor[x+1][y+1] != 0){
				   					if(changed == false){
				   						if(nowColor[x+1][y+1] != color){
					   						changed = true;
				   						}
				   					}
					   				finishColor[x+1][y+1] = color;
				   				}
				   			}

				   			// A tap that changes nothing on the starting board is not counted, so
				   			// lvStep counts only taps that made a difference.
				   			if(changed){
				   				i++;
				   			}
					}
			}
			
			// The scan stops at the first mismatch, so differs ends true if any cell differs and
			// false if the target equals the start.
			for(int x = 0; x < size[selectLv-1]; x++){
	   			for(int y = 0; y < size[selectLv-1]; y++){
	   				if(nowColor[x][y] == finishColor[x][y]){
	   					differs = false;
	   				}else{
	   					differs = true;
	   					x=100;
	   					y=100;
	   				}
	   			}
	   		}
		}while(!differs);
        
	}
	
	//result popup
	public void initPopup(int num){
		// Adds the result image and two buttons to popupRl and wraps it in a new PopupWindow. num
		// 1 shows the complete image and any other value the fail image. Callers clear started
		// first, which keeps this from running twice in one level.
		popupRl.setBackgroundColor(Color.argb(200,0,0,0)); //透明灰底
		
		// The retry button restarts this screen and the menu button calls back(). Since started is
		// already false, back() goes to the level list.
		if(num == 1){
			addIVToRL(R.drawable.mission_play_popup_complete, 0, popupRl, scale(80)+_addX, scale(219.135), scale(200), scale(201.73));
		}else{
			addIVToRL(R.drawable.mission_play_popup_fail, 0, popupRl, scale(80)+_addX, scale(219.135), scale(200), scale(201.73));
		}
		addBtnToRL(R.drawable.freemode_play_popup_retry, popupRetryId, "0", 0, popupRl, scale(99)+_addX, scale(325.234), scale(162), scale(34.25));
		addBtnToRL(R.drawable.challenge_play_popup_menu, popupBackId, "0", 0, popupRl, scale(99)+_addX, scale(370.451), scale(162), scale(34.25));
        
        mPopupWindow = new PopupWindow(popupRl, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mPopupWindow.setAnimationStyle(R.style.PopUpAnimation);
	}

	//初始化
	public void init(){
		// Order matters: initOther reads the level and sizes the boards, initRl creates the
		// layouts that the later builders fill, and initTable must come before start() looks up
		// the progress bar.
		initOther(); //載入其他變數
        initRl(); //初始化RL
        initTab(); //初始化tab
        initTable(); //初始化table
        initGrid(); //初始化grid
        initBottom(); //初始化等級條
        initBackPopup();
	}
	
	/**
	 * Strip near the bottom of the layout showing "solved / quota"; updateBottomLv rewrites it by
	 * its id.
	 */
	public void initBottom(){
		addLLToRLColor(bottomLl, Color.rgb(120, 120, 120), 0, rl, 0, scale(603.418), _screenW, scale(22));
        bottomLl.setGravity(Gravity.CENTER_HORIZONTAL);
        addTVToLLBottom(bottomLvId, "0 / " + (complete[selectLv-1]), Color.rgb(30, 30, 30), bottomLl);
	}
	
	/**
	 * Both grids share one position and size. bigColorLl shows the colours, and bigBtnLl lies on
	 * top with one transparent button per cell to receive touches.
	 */
	public void initGrid(){
		initSmallGrid();
		addLLToRL(smallColorLl, smallGridImg[size[selectLv-1]-4], smallGridId, rl, _addX+scale(11.25), scale(71.25), scale(168.75), scale(168.75));
		initBigGrid();
		addLLToRL(bigColorLl, bigGridImg[size[selectLv-1]-4], bigGridId, rl, _addX+scale(11.25), scale(252.5), scale(337.5), scale(337.5));
		// bg 0 leaves the button layer without a background, so the colours below show through.
		addLLToRL(bigBtnLl, 0, bigBtnId, rl, _addX+scale(11.25), scale(252.5), scale(337.5), scale(337.5));
	}

	/**
	 * Builds the pause popup once with resume, restart, back and menu buttons; back() shows and
	 * dismisses the same window.
	 */
	public void initBackPopup() {
		popupBackRl.setBackgroundColor(Color.argb(200,0,0,0));
		addIVToRL(R.drawable.freemode_play_popupback_bg, 0, popupBackRl, scale(80)+_addX, scale(219.126), scale(200), scale(201.73));
		addBtnToRL(R.drawable.freemode_play_popupback_resume, backPopupResumeId, "0", 0, popupBackRl, scale(99)+_addX, scale(235.31), scale(162), scale(34.25));
		addBtnToRL(R.drawable.freemode_play_popupback_restart, backPopupRestartId, "0", 0, popupBackRl, scale(99)+_addX, scale(280.527), scale(162), scale(34.25));
		addBtnToRL(R.drawable.freemode_play_popupback_back, backPopupBackId, "0", 0, popupBackRl, scale(99)+_addX, scale(325.56), scale(162), scale(34.25));
		addBtnToRL(R.drawable.freemode_play_popupback_menu, backPopupMenuId, "0", 0, popupBackRl, scale(99)+_addX, scale(370.777), scale(162), scale(34.25));
		
		mPopupWindowBack = new PopupWindow(popupBackRl, _screenW, _screenH);
		mPopupWindowBack.setAnimationStyle(R.style.PopUpAnimation);
	}
	
	/**
	 * One horizontal LinearLayout per row y holds one weighted image per column x, so every cell
	 * gets an equal share of the grid.
	 */
	public void initSmallGrid(){
		smallColorLl.setPadding((int)scale(12.25), (int)scale(12.25), (int)scale(12.25), (int)scale(12.25));
        smallColorLl.setOrientation(android.widget.LinearLayout.VERTICAL);
        
        for(int y = 0; y < size[selectLv-1]; y++){
 	       LinearLayout colorLl = new LinearLayout(this);
 	       for(int x = 0; x < size[selectLv-1]; x++){
 	    	   addIVToLLWeight(0, 730000 + x * 100 + y, colorLl, 1);
 	       }
 	       addLLToLLWeight(colorLl, 0, smallColorLl, 1);
 		}
	}
	/**
	 * Builds the colour cells and the touch buttons in parallel. Button 71xxxx sits over cell
	 * 72xxxx, so adding 10000 to a button id gives its colour cell.
	 */
	public void initBigGrid(){
		colorX = new double[size[selectLv-1]+1];
        colorY = new double[size[selectLv-1]+1];
        for(int i = 0; i <= size[selectLv-1]; i++){
     	   // The grid rectangle minus an 11.25-unit border on each side is split into equal cells.
     	   // With _scale 1 and size 4, each cell is 78.75 wide and colorX runs from 22.5+_addX to
     	   // 337.5+_addX.
     	   colorX[i] = (scale(337.5) - scale(11.25)*2)/size[selectLv-1]*i + scale(11.25) + scale(11.25) + _addX;
     	   colorY[i] = (scale(337.5) - scale(11.25)*2)/size[selectLv-1]*i + scale(11.25) + scale(252.5);
        }
        
        // The 12.25-unit padding is close to the 11.25-unit border used for colorX and colorY, so
        // touch bounds and drawn cells nearly match.
        bigColorLl.setPadding((int)scale(12.25), (int)scale(12.25), (int)scale(12.25), (int)scale(12.25));
        bigColorLl.setOrientation(android.widget.LinearLayout.VERTICAL);
        bigBtnLl.setPadding((int)scale(12.25), (int)scale(12.25), (int)scale(12.25), (int)scale(12.25));
        bigBtnLl.setOrientation(android.widget.LinearLayout.VERTICAL);
        
        for(int y = 0; y < size[selectLv-1]; y++){
 	       LinearLayout colorLl = new LinearLayout(this); 
 	       LinearLayout btnLl = new LinearLayout(this);
  	       for(int x = 0; x < size[selectLv-1]; x++){
  	    	 addIVToLLWeight(0, 720000 + x * 100 + y, colorLl, 1);
  	    	 addBtnToLLWeightOnTouch(specialImg[0], 710000 + x * 100 + y, btnLl, 1);
  	       }
  	       addLLToLLWeight(colorLl, 0, bigColorLl, 1);
  	       addLLToLLWeight(btnLl, 0, bigBtnLl, 1);
  		}
	}
	
	/**
	 * Draws the striped info panel, then labels and values: difficulty always, and either the time
	 * bar or the move and min-step counts, depending on the level type.
	 */
	public void initTable(){
		addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0, 0, scale(157.5), scale(16.875));
        addIVToRLColor(Color.rgb(45, 45, 45), 0, tableRl, 0, scale(22.5), scale(157.5), scale(16.875));
        addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0, scale(50.625), scale(157.5), scale(2.813));
        addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0, scale(64.688), scale(157.5), scale(16.875));
        addIVToRLColor(Color.rgb(45, 45, 45), 0, tableRl, 0, scale(87.188), scale(157.5), scale(16.875));
        addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0, scale(115.313), scale(157.5), scale(2.813));
        addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0, scale(129.375), scale(157.5), scale(16.875));
        addIVToRLColor(Color.rgb(45, 45, 45), 0, tableRl, 0, scale(151.875), scale(157.5), scale(16.875));
        
        addTVToRL(0, "Difficulty", Color.rgb(255, 180, 0), tableRl, scale(12.18), scale(0.246));
        	
        // Only type 1 levels get the bar with id tableTimeId; only other levels get tableMoveId
        // and tableMinId, which updateStep and updateMin look up.
        if(type[selectLv-1] == 1){
        	addTVToRL(0, "Time", Color.rgb(255, 180, 0), tableRl, scale(12.18), scale(129.456));
        	addBarToRl(tableTimeId, Color.rgb(55, 255, 204), tableRl, 0, scale(151.875), scale(157.5), scale(16.875));
        }else{
        	addTVToRL(0, "Move", Color.rgb(255, 180, 0), tableRl, scale(12.18), scale(64.743));
    		addTVToRL(0, "Min Step", Color.rgb(255, 180, 0), tableRl, scale(12.18), scale(129.456));
    		addTVToRL(tableMinId, "0", Color.WHITE, tableRl, scale(12.43), scale(150.449));
        	addTVToRL(tableMoveId, "0", Color.WHITE, tableRl, scale(12.43), scale(85.578));
        }
        // diff 0 and 1 have their own labels; any other value shows the third label.
        if(diff[selectLv-1] == 0){
        	addTVToRL(tableDiffId, "Easy", Color.CYAN, tableRl, scale(12.43), scale(22.081));
        }else if(diff[selectLv-1] == 1){
        	addTVToRL(tableDiffId, "Middem", Color.rgb(255, 134, 76), tableRl, scale(12.43), scale(22.081));
        }else{
        	addTVToRL(tableDiffId, "Difficult", Color.RED, tableRl, scale(12.43), scale(22.081));
        }
        
        addRLToRL(tableRl, 0, 0, rl, _addX+scale(191.25), scale(71.25), scale(157.5), scale(168.75));
	}
	/**
	 * Shows step in the move field; only valid on levels whose table built that field.
	 */
	private void updateStep(){
		TextView tv = (TextView)findViewById(tableMoveId);
		tv.setText(String.valueOf(step));
	}
    /**
     * Shows and stores the move limit for the board just dealt, so checkFinish compares step with
     * this board's scramble count.
     */
    private void updateMin(){
		TextView tv = (TextView)findViewById(tableMinId);
		tv.setText(String.valueOf(lvStep));
		min = lvStep;
	}
	private void updateBottomLv(){
		TextView tv = (TextView)findViewById(bottomLvId);
		tv.setText(String.valueOf(finished) + " / " + String.valueOf((complete[selectLv-1])));
	}
	/**
	 * Adds addTime units to the bar, and a delta of 0 leaves it as is. The start() tick passes -1.
	 */
	private void updateTime(int addTime){
		ProgressBar pb = (ProgressBar)findViewById(tableTimeId);
        if(addTime != 0){
			pb.setProgress(pb.getProgress() + addTime);
        }
	}
	
	public void initTab(){
		// Centres a 120-unit icon in each third of the width: with a width of 1080 and _scale 3,
		// this gives (360 - 360) / 2 = 0.
		double btnX = ((_screenW/3) - scale(120))/2;
		addBtnToRLColor(Color.BLACK, backId, "0", 0, rl, 0, 0, _screenW/3 + 1, scale(50));
		addBtnToRLColor(Color.rgb(10, 10, 10), retryId, "0", 0, rl, _screenW/3, 0, _screenW/3 + 1, scale(50));
		addBtnToRLColor(Color.rgb(20, 20, 20), stepId, "0", 0, rl, _screenW*2/3, 0, _screenW/3, scale(50));
		addIVToRL(R.drawable.freemode_play_tab1, 0, rl, btnX, 0, scale(120), scale(50));
		addIVToRL(R.drawable.freemode_play_tab2, 0, rl, _screenW/3 + btnX, 0, scale(120), scale(50));
		addIVToRL(R.drawable.freemode_play_tab3, 0, rl, _screenW*2/3 + btnX, 0, scale(120), scale(50));
	}
	/**
	 * Creates the container layouts that the later init methods fill and position; none is
	 * attached here.
	 */
	public void initRl(){
		tableRl = new RelativeLayout(this);
		popupRl = new RelativeLayout(this);
        smallColorLl = new LinearLayout(this);
        bigColorLl = new LinearLayout(this);
        bigBtnLl = new LinearLayout(this);
        bottomLl = new LinearLayout(this);
        popupBackRl = new RelativeLayout(this);
	}
	/**
	 * Tries updateTitle4 first and falls back to an insert when it returns false.
	 */
	private void DBUpdateGrade(int lv, int grade){
		db.open();
    	if(!db.updateTitle4(lv, grade)){
    		DBInsertGrade(lv, grade);
    	}
    	db.close();
	}
	private void DBInsertGrade(int lv, int grade){
		db.open();
    	db.insertTitle4(lv, grade);
    	db.close();
	}
	
	//scale
	public double scale(double px){
		// Converts a length in layout units to pixels; a layout unit equals _screenH/640 pixels.
		return px*_scale;
	}
	
	//initOther
	public void initOther() {
		tf = Typeface.createFromAsset(getAssets(), "fonts/CENTURY-GOTHIC_0.TTF");
		// Level numbers are 1-based, so every table lookup subtracts one.
		selectLv = this.getIntent().getExtras().getInt("lv");
		_screenW = getWindowManager().getDefaultDisplay().getWidth();
		_screenH = getWindowManager().getDefaultDisplay().getHeight();
		// The layout is a column with a 9:16 width to height ratio. On a 1080 by 1920 screen,
		// _scale is 3, _scaleW is 1080 and _addX is 0, while a 1200-pixel-wide screen gives _addX
		// = 60.
		_scaleW = _screenH*0.5625;
		_scaleH = _screenH;
		_scale = _scaleH/640;
		_addX = (_screenW-_scaleW)/2;
		db = new DBadapter(this);
		nowColor = new int[size[selectLv-1]][size[selectLv-1]];
		nowSpecialColor = new int[size[selectLv-1]][size[selectLv-1]];
        finishColor = new int[size[selectLv-1]][size[selectLv-1]];
        // 999 undo slots per board: slot 0 is the dealt board, and each counted move uses the next
        // slot.
        fakeColor = new int[999][size[selectLv-1]][size[selectLv-1]];
        fakeSpecialColor = new int[999][size[selectLv-1]][size[selectLv-1]];
	}
	
	//addView Method
	public TextView addTVToRL(int id, String text, int color, RelativeLayout rl, double x, double y, double width){
		// Id 0 leaves the view without an id. Colour 0 keeps the default text style, and any other
		// colour also sets the shared font and an 18-unit size.
		TextView tv = new TextView(this);
		if(id!=0){
			tv.setId(id);
		}
		tv.setText(text);
		if(color!=0){
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(18));
		}
	
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int)x;
        params.topMargin = (int)y;
        rl.addView(tv,params);
        return tv;
	}
	
	/**
	 * Places an image at absolute scaled pixel margins inside a RelativeLayout; id 0 sets no id.
	 */
	public void addIVToRL(int resource, int id, RelativeLayout rl, double x, double y, double width, double height){
		ImageView iv = new ImageView(this);
		if(id != 0){
			iv.setId(id);
		}
		iv.setBackgroundResource(resource);
		
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)width,(int)height);
        params.leftMargin=(int)x;
        params.topMargin=(int)y;
        rl.addView(iv,params);
	}
	
	/**
	 * Sizes the image by weight inside a row, with a 1-unit margin so a gap shows between cells.
	 */
	public void addIVToLLWeight(int resource, int id, LinearLayout ll, float weight){
		ImageView iv = new ImageView(Mission_PlayView.this);
		if(id!=0){
			iv.setId(id);
		}
		if(resource!=0){
			iv.setBackgroundResource(resource);
		}
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT, weight);
        params.setMargins((int)scale(1),(int)scale(1),(int)scale(1),(int)scale(1));
        ll.addView(iv,params);
	}
	
	/**
	 * Same as addIVToRL but filled with a plain colour; initTable builds its stripes with it.
	 */
	public void addIVToRLColor(int color, int id, RelativeLayout rl, double x, double y, double width, double height){
		ImageView iv = new ImageView(this);
		if(id!=0){
			iv.setId(id);
		}
		iv.setBackgroundColor(color);
		
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)width,(int)height);
        params.leftMargin=(int)x;
        params.topMargin=(int)y;
        rl.addView(iv,params);
	}
	
	/**
	 * Like addBtnToRLColor but with zero padding, and it returns the button. A text other than "0"
	 * loads a second font for that button and sizes it to 11.7 units.
	 */
	public Button addBtnToRLColorRe(int bg, int id, String text, int color, RelativeLayout rl, double x, double y, double width, double height){
        Button btn = new Button(this);
        btn.setOnClickListener(this);
        btn.setPadding(0, 0, 0, 0);
        if(id!=0){
        	btn.setId(id);
        }
        if(bg!=0){
            btn.setBackgroundColor(bg);
        }
        if(text!="0"){
        	Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/PERSICOR.TTF");
            btn.setTextColor(color);
	        btn.setText(text);
	        btn.setTypeface(tf);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(11.7));
        }
        
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)width, (int)height);
        params.leftMargin=(int)x;
        params.topMargin=(int)y;
        rl.addView(btn,params);
        return btn;
	}
	
	/**
	 * Grid buttons get the touch listener instead of a click listener, because onTouch needs raw
	 * coordinates to check the release point and follow drags.
	 */
	public void addBtnToLLWeightOnTouch(int resource, int id, LinearLayout ll, float weight){
        Button btn = new Button(this);
        btn.setOnTouchListener(this);
        if(id!=0){
        	btn.setId(id);
        }
        if(resource!=0){
            btn.setBackgroundResource(resource);
        }
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT, weight);
        params.setMargins((int)scale(1),(int)scale(1),(int)scale(1),(int)scale(1));
        ll.addView(btn,params);
	}
	
	/**
	 * Attaches an existing LinearLayout at scaled margins, giving it a colour background when bg
	 * is non-zero.
	 */
	public void addLLToRLColor(LinearLayout ll, int bg, int id, RelativeLayout rl, double x, double y, double width, double height){
		if(id!=0){
			ll.setId(id);
		}
		if(bg!=0){
			ll.setBackgroundColor(bg);
		}
		
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)width, (int)height);
        params.leftMargin=(int)x;
        params.topMargin=(int)y;
        rl.addView(ll,params);
	}
	
	/**
	 * Callers pass "0" as the text for an image-free tab button, which skips the text block; the
	 * icon is drawn as a separate image on top.
	 */
	public void addBtnToRLColor(int bg, int id, String text, int color, RelativeLayout rl, double x, double y, double width, double height){
		Button btn = new Button(this);
        btn.setOnClickListener(this);
        if(id!=0){
        	btn.setId(id);
        }
        if(bg!=0){
            btn.setBackgroundColor(bg);
        }
        if(text!="0"){
	        btn.setText(text);
	        btn.setTextColor(color);
        }
        
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)width, (int)height);
        params.leftMargin=(int)x;
        params.topMargin=(int)y;
        rl.addView(btn,params);
	}
	
	/**
	 * Nests a row into a column with the given weight, so equal weights give equal row heights.
	 */
	public void addLLToLLWeight(LinearLayout ll1, int id, LinearLayout ll2, float weight){
		if(id!=0){
			ll1.setId(id);
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		LinearLayout.LayoutParams.FILL_PARENT, weight);
		ll2.addView(ll1, params);
	}
	
	/**
	 * The same as addBtnToRLColor, but bg is a drawable resource instead of a colour.
	 */
	public void addBtnToRL(int bg, int id, String text, int color, RelativeLayout rl, double x, double y, double width, double height){
		Button btn = new Button(this);
        btn.setOnClickListener(this);
        if(id!=0){
        	btn.setId(id);
        }
        if(bg!=0){
            btn.setBackgroundResource(bg);
        }
        if(text!="0"){
	        btn.setText(text);
	        btn.setTextColor(color);
        }
        
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)width, (int)height);
        params.leftMargin=(int)x;
        params.topMargin=(int)y;
        rl.addView(btn,params);
	}
	
	/**
	 * Attaches a grid layout at scaled margins with a drawable background when bg is non-zero.
	 */
	public void addLLToRL(LinearLayout ll, int bg, int id, RelativeLayout rl, double x, double y, double width, double height){
		if(id!=0){
			ll.setId(id);
		}
		if(bg!=0){
			ll.setBackgroundResource(bg);
		}
		
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)width, (int)height);
        params.leftMargin=(int)x;
        params.topMargin=(int)y;
        rl.addView(ll,params);
	}
	
	/**
	 * Gives the image a fixed size with no weight, placed by the left, top and right margins.
	 */
	public ImageView addIVToLL(int resource, int id, LinearLayout ll, double left, double top, double right, double width, double height){
		ImageView iv = new ImageView(this);
		if(id!=0){
			iv.setId(id);
		}
		iv.setBackgroundResource(resource);
		
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int)width,(int)height, 0);
		params.leftMargin=(int)left;
        params.topMargin=(int)top;
        params.rightMargin=(int)right;
        ll.addView(iv,params);
        return iv;
	}
	
	/**
	 * The same as addIVToRL, but it returns the image so the caller can change it later.
	 */
	public ImageView addIVToRLre(int resource, int id, RelativeLayout rl, double x, double y, double width, double height){
		ImageView iv = new ImageView(this);
		if(id!=0){
			iv.setId(id);
		}
		iv.setBackgroundResource(resource);
		
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)width,(int)height);
        params.leftMargin=(int)x;
        params.topMargin=(int)y;
        rl.addView(iv,params);
        return iv;
	}
	
	/**
	 * Attaches a whole RelativeLayout, such as the info table, at scaled margins.
	 */
	public void addRLToRL(RelativeLayout targetRl, int bg, int id, RelativeLayout rl, double x, double y, double width, double height){
		if(id!=0){
			targetRl.setId(id);
		}
		if(bg!=0){
			targetRl.setBackgroundResource(bg);
		}
		
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)width,(int)height);
        params.leftMargin=(int)x;
        params.topMargin=(int)y;
        rl.addView(targetRl, params);
	}
	
	/**
	 * Wraps its width to the text and uses a 13-unit size when a colour is given.
	 */
	public void addTVToRL(int id, String text, int color, RelativeLayout rl, double x, double y){
		TextView tv = new TextView(this);
		if(id!=0){
			tv.setId(id);
		}
		tv.setText(text);
		if(color!=0){
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(13));
		}
	
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin=(int)x;
        params.topMargin=(int)y;
        rl.addView(tv,params);
	}
	
	/**
	 * Used for the bottom level strip: 14-unit text that the strip's horizontal gravity centres.
	 */
	public void addTVToLLBottom(int id, String text, int color, LinearLayout ll){
		TextView tv = new TextView(this);
		if(id!=0){
			tv.setId(id);
		}
		tv.setText(text);
		if(color!=0){
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(14));
		}
	
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.addView(tv,params);
	}
	
	/**
	 * Blue text gets a 16-unit size and any other colour a 20-unit size; both set the shared font.
	 */
	public void addTVToLL(int id, String text, int color, LinearLayout ll){
		TextView tv = new TextView(this);
		if(id!=0){
			tv.setId(id);
		}
		tv.setText(text);
		
		if(color == Color.BLUE){
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(16));
		}else{
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(20));
		}
	
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.addView(tv,params);
	}
	
	/**
	 * Starts the bar full at time*5 units, so each 200 ms tick of start() removes one fifth of a
	 * second.
	 */
	public void addBarToRl(int id, int color, RelativeLayout rl, double x, double y, double width, double height){
		ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        if(id!=0){
        	pb.setId(id);
        }
        pb.setMax(time[selectLv-1]*5);
        pb.setProgress(time[selectLv-1]*5);
        pb.setProgressDrawable(getBaseContext().getResources().getDrawable(R.drawable.progressbar1));
        
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)width, (int)height);
        params.leftMargin=(int)x;
        params.topMargin=(int)y;
        rl.addView(pb,params);
	}
	
	
	//onclick, onTouch
    private void stepBack(){
    	// Steps fakeStep back one slot and copies that snapshot into both boards and every
    	// big-grid view; at slot 0 nothing changes. step is not lowered, so an undone move still
    	// counts against the limit.
    	Sound.play(this,btnSound);
		initDrag = false;
		onTouchDrag = false;
    	// Ending any drag first means an undo in the middle of a gesture does not leave onTouch
    	// following a cell that was restored.
    	if(fakeStep != 0){
    		fakeStep--;
    		for(int y = 0; y < size[selectLv-1]; y++){
 	   			for(int x = 0; x < size[selectLv-1]; x++){
 	   				findViewById(720000 + x * 100 + y).setBackgroundResource(bigColorImg[fakeColor[fakeStep][x][y]]);
 	   				findViewById(710000 + x * 100 + y).setBackgroundResource(specialImg[fakeSpecialColor[fakeStep][x][y]]);
 	   				nowColor[x][y] = fakeColor[fakeStep][x][y];
 	   				nowSpecialColor[x][y] = fakeSpecialColor[fakeStep][x][y];
 	   			}
 	   		}
    	}
	    
    }
    			
    /**
     * Dispatches on the fixed view ids. Tabs pause, reset or undo; the result popup and pause
     * popup either toggle the pause or start another screen after setting next so the music keeps
     * playing.
     */
    public void onClick(View v) {
		int checkId = v.getId();
    	switch(checkId){
    	case backId:
    		back();
    		break;
    	case retryId:
    		resetLv();
    		break;
    	case stepId:
    		stepBack();
    		break;
    	// Restarts this level as a new activity and passes bgMusic, so the new instance's first
    	// resume skips Music.play.
    	case popupRetryId:
    		next = true;
    		this.goToNextActivity = new Intent(getApplicationContext(),Mission_PlayView.class);
        	this.goToNextActivity.putExtra("lv", selectLv);
        	this.goToNextActivity.putExtra("music", bgMusic);
			startActivity(this.goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        	finish();
    		break;
    	case popupBackId:
    		back();
    		break;
    	// The level list opens on the page that holds this level, 20 levels to a page: level 45
    	// opens page 2.
    	case backPopupBackId: {
    		next = true;
        	Intent goToNextActivity = new Intent(getApplicationContext(), Mission_DiffView.class);
		    goToNextActivity.putExtra("page", (selectLv-1)/20);
		    goToNextActivity.putExtra("music",bgMusic);
		    goToNextActivity.putExtra("lv",selectLv);
		    startActivity(goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		    finish();
    		break;
    	}
    	case backPopupResumeId:
    		back();
    		break;
    	case backPopupMenuId: {
    		next = true;
	    	Intent goToNextActivity = new Intent(getApplicationContext(), MenuView.class);
	    	goToNextActivity.putExtra("music",bgMusic);
			startActivity(goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
    		break;
    	}
    	// back() first dismisses the open pause popup and clears its flag, then the activity
    	// restarts like the retry button.
    	case backPopupRestartId:
    		back();
    		next = true;
	    	this.goToNextActivity = new Intent(getApplicationContext(),Mission_PlayView.class);
	    	this.goToNextActivity.putExtra("lv", selectLv);
	    	this.goToNextActivity.putExtra("music", bgMusic);
			startActivity(this.goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
    		break;
    	}
	}

    /**
     * Shows an available ad with a one-in-six chance and fetches the next ad right after showing
     * one; when none is ready, it starts another fetch.
     */
    private void showAd(){
    	Random ran = new Random();
    	if(ran.nextInt(6) == 1 && interstitial.isAdAvailable()){
			interstitial.display();
			adSetup();
		}else{
			if(!interstitial.isAdAvailable()){
				adSetup();
			}
		}
    }
    /**
     * Runs after each counted move. A full match with the target adds one to finished. Meeting the
     * quota wins, except on a move-limited level solved in more than min moves. Short of the
     * quota, a timed level deals a new board, while a move-limited level fails if step exceeded
     * min and otherwise deals a new board with a fresh limit.
     */
    private void checkFinish(){
    	boolean finish = true;
		for(int x = 0; x < size[selectLv-1]; x++){
				for(int y = 0; y < size[selectLv-1]; y++){
					// Once a mismatch sets finish to false it stays false; empty cells are 0 on
					// both boards and always match.
					if(finish == true){
						if(nowColor[x][y] == finishColor[x][y]){
							finish = true;
						}else{
							finish = false;
						}
					}
				}
		}
		// started is cleared on every ending below, so back() then leaves for the level list
		// instead of pausing.
		if(finish == true){
			finished++;
   			updateBottomLv();
	 		if(finished == complete[selectLv-1]){
	 			started = false;
	 			if(type[selectLv-1] == 1){
		 			DBUpdateGrade(selectLv, 1);
		 			handler.removeCallbacks(timeRunnable);
		            initPopup(1);
		            Sound.play(this,completeSound);
		            mPopupWindow.showAtLocation(rl, Gravity.CENTER, 0, 0);
		            showAd();
	 			}else{
	 				// The last board must be solved within its scramble count: if min is 4,
	 				// solving it in 4 moves wins and 5 fails.
	 				if(step <= min){
	 					DBUpdateGrade(selectLv, 1);
		 	 			initPopup(1);
		 	 			Sound.play(this,completeSound);
		 	 			mPopupWindow.showAtLocation(rl, Gravity.CENTER, 0, 0);
		 	 			showAd();
	 				}else{
	 					initPopup(0);
	 	            	Sound.play(this,failSound);
	 	            	mPopupWindow.showAtLocation(rl, Gravity.CENTER, 0, 0);
	 	            	showAd();
	 				}
	 			}
 			}else{
 				// On move-limited levels, a board solved with too many moves ends the level even
 				// before the quota is met.
 				if(type[selectLv-1] == 2){
 					if(step > min){
 						started = false;
 						initPopup(0);
 		            	Sound.play(this,failSound);
 		            	mPopupWindow.showAtLocation(rl, Gravity.CENTER, 0, 0);
 		            	showAd();
 					}else{
 						randomColor();
 						updateMin();
 					}
 				}else{
 					randomColor();
 				}
 			}
		}
    }
	/**
	 * Grid touches follow two paths. If the gesture starts on a cell with a drag code from 16 to
	 * 27, it enters drag mode, and moves carry that cell's colour one cell at a time. Otherwise a
	 * release inside the same cell counts as a tap and goes to onClickColor.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int checkId = v.getId();
    	int eventX = (int)event.getRawX();
    	int eventY = (int)event.getRawY();
    	
    	// Decodes a button id: 710305 % 10000 is 305, so y = 305 % 100 = 5 and x = (305 - 5) / 100
    	// = 3.
    	int y = checkId%10000%1000%100;
		int x = (checkId%10000 - y)/100;
		
    	// The first event of a gesture fixes the starting cell; later events of the same gesture
    	// keep it until initDrag is cleared.
    	if(initDrag == false){
    		onTouchDragId = checkId;
        	onTouchDragY = onTouchDragId%10000%1000%100;
        	onTouchDragX = (onTouchDragId%10000 - onTouchDragY)/100;
        	initDrag = true;
    	}
    	
    	// Once onTouchDrag is set, the gesture stays in drag mode even after the moved cell's code
    	// has been cleared.
    	if((nowSpecialColor[onTouchDragX][onTouchDragY] >= 16 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 27) || onTouchDrag){
    		onTouchDrag = true;
    		switch(event.getAction()){
    			// Releasing ends the drag and stores a snapshot as one counted move. checkFinish
    			// then runs, but the move field is not refreshed.
    			case MotionEvent.ACTION_UP:
    				initDrag = false;
    				onTouchDrag = false;
    				step++;
    				fakeStep++;
    				// Snapshot k+1 copies both boards, so stepBack can restore the drag cells as
    				// well as the colours.
    				for(int a = 0; a < size[selectLv-1]; a++){
	   	   				for(int b = 0; b < size[selectLv-1]; b++){
	   	   					fakeColor[fakeStep][a][b] = nowColor[a][b];
	   	   					fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
	   	   				}
	   	   			}
    				checkFinish();
    				break;
    			// A finger past one edge of the current cell moves the drag one cell that way.
    			// Only one direction is handled per event, tested in the order left, right, up,
    			// down.
    			case MotionEvent.ACTION_MOVE:
    				// colorX holds screen coordinates and is compared with getRawX, so the test
    				// works wherever the grid is drawn.
    				if(eventX < colorX[onTouchDragX]){ //move left
    					if(onTouchDragX != 0){
    						// Adding 10000 turns the button id into its colour cell id, and
    						// subtracting 100 moves to the column on the left; the dragged colour
    						// is painted there and copied into nowColor.
    						findViewById(onTouchDragId + 10000 - 100).setBackgroundResource(bigColorImg[nowColor[onTouchDragX][onTouchDragY]]);
        					nowColor[(onTouchDragX-1)][onTouchDragY] = nowColor[onTouchDragX][onTouchDragY];
        					// Codes advance in groups of four by how far the cell has moved. The
        					// first group moves into the second, the second into the third, and
        					// the third clears and ends the move; within a group, the code leaving
        					// to the left is the group's last value, such as 23 or 27.
        					if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 16 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 19){
        						findViewById(onTouchDragId-100).setBackgroundResource(specialImg[23]);
        						nowSpecialColor[onTouchDragX-1][onTouchDragY] = 23;
        					}else if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 20 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 23){
        						findViewById(onTouchDragId-100).setBackgroundResource(specialImg[27]);
        						nowSpecialColor[onTouchDragX-1][onTouchDragY] = 27;
        					}else if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 24 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 27){
        						findViewById(onTouchDragId-100).setBackgroundResource(specialImg[0]);
        						nowSpecialColor[onTouchDragX-1][onTouchDragY] = 0;
        						initDrag = false;
        	    				onTouchDrag = false;
        	    				step++;
        	    				fakeStep++;
        	    				for(int a = 0; a < size[selectLv-1]; a++){
        		   	   				for(int b = 0; b < size[selectLv-1]; b++){
        		   	   					fakeColor[fakeStep][a][b] = nowColor[a][b];
        		   	   					fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
        		   	   				}
        		   	   			}
        	    				checkFinish();
        					}
        					// For a left move, the old cell is cleared and the drag position moves
        					// after whichever code branch ran, including the branch that ended the
        					// move.
        					findViewById(710000 + onTouchDragX*100 + onTouchDragY).setBackgroundResource(specialImg[0]);
        					nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
        					onTouchDragId = onTouchDragId-100;
        					onTouchDragX = onTouchDragX - 1;
    					}
    				}else if(eventX > colorX[onTouchDragX+1]){ //move right
    					if(onTouchDragX != size[selectLv-1]-1){
    						findViewById(onTouchDragId + 10000 + 100).setBackgroundResource(bigColorImg[nowColor[onTouchDragX][onTouchDragY]]);
        					nowColor[(onTouchDragX+1)][onTouchDragY] = nowColor[onTouchDragX][onTouchDragY];
        					if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 16 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 19){
        						findViewById(onTouchDragId+100).setBackgroundResource(specialImg[21]);
        						nowSpecialColor[onTouchDragX+1][onTouchDragY] = 21;
        						findViewById(710000 + onTouchDragX*100 + onTouchDragY).setBackgroundResource(specialImg[0]);
            					nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
            					
            					onTouchDragId = onTouchDragId+100;
            					onTouchDragX = onTouchDragX + 1;
        					}else if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 20 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 23){
        						findViewById(onTouchDragId+100).setBackgroundResource(specialImg[25]);
        						nowSpecialColor[onTouchDragX+1][onTouchDragY] = 25;
        						findViewById(710000 + onTouchDragX*100 + onTouchDragY).setBackgroundResource(specialImg[0]);
            					nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
            					
            					onTouchDragId = onTouchDragId+100;
            					onTouchDragX = onTouchDragX + 1;
        					}else if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 24 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 27){
        						findViewById(onTouchDragId+100).setBackgroundResource(specialImg[0]);
        						nowSpecialColor[onTouchDragX+1][onTouchDragY] = 0;
        						findViewById(710000 + onTouchDragX*100 + onTouchDragY).setBackgroundResource(specialImg[0]);
            					nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
            					
            					onTouchDragId = onTouchDragId+100;
            					onTouchDragX = onTouchDragX + 1;
            					initDrag = false;
        	    				onTouchDrag = false;
        	    				step++;
        	    				fakeStep++;
        	    				for(int a = 0; a < size[selectLv-1]; a++){
        		   	   				for(int b = 0; b < size[selectLv-1]; b++){
        		   	   					fakeColor[fakeStep][a][b] = nowColor[a][b];
        		   	   					fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
        		   	   				}
        		   	   			}
        	    				checkFinish();
        					}
    					}
    				}else if(eventY < colorY[onTouchDragY]){ //move up
    					if(onTouchDragY != 0){
    						findViewById(onTouchDragId + 10000 - 1).setBackgroundResource(bigColorImg[nowColor[onTouchDragX][onTouchDragY]]);
        					nowColor[onTouchDragX][onTouchDragY-1] = nowColor[onTouchDragX][onTouchDragY];
        					if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 16 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 19){
        						findViewById(onTouchDragId-1).setBackgroundResource(specialImg[20]);
        						nowSpecialColor[onTouchDragX][onTouchDragY-1] = 20;
        						findViewById(710000 + onTouchDragX*100 + onTouchDragY).setBackgroundResource(specialImg[0]);
            					nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
            					
            					onTouchDragId = onTouchDragId-1;
            					onTouchDragY = onTouchDragY - 1;
        					}else if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 20 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 23){
        						findViewById(onTouchDragId-1).setBackgroundResource(specialImg[24]);
        						nowSpecialColor[onTouchDragX][onTouchDragY-1] = 24;
        						findViewById(710000 + onTouchDragX*100 + onTouchDragY).setBackgroundResource(specialImg[0]);
            					nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
            					
            					onTouchDragId = onTouchDragId-1;
            					onTouchDragY = onTouchDragY - 1;
        					}else if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 24 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 27){
        						findViewById(onTouchDragId-1).setBackgroundResource(specialImg[0]);
        						nowSpecialColor[onTouchDragX][onTouchDragY-1] = 0;
        						findViewById(710000 + onTouchDragX*100 + onTouchDragY).setBackgroundResource(specialImg[0]);
            					nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
            					
            					onTouchDragId = onTouchDragId-1;
            					onTouchDragY = onTouchDragY - 1;
            					initDrag = false;
        	    				onTouchDrag = false;
        	    				step++;
        	    				fakeStep++;
        	    				for(int a = 0; a < size[selectLv-1]; a++){
        		   	   				for(int b = 0; b < size[selectLv-1]; b++){
        		   	   					fakeColor[fakeStep][a][b] = nowColor[a][b];
        		   	   					fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
        		   	   				}
        		   	   			}
        	    				checkFinish();
        					}
        					
    					}
    				}else if(eventY > colorY[(onTouchDragY+1)]){ //move down
    					if(onTouchDragY != size[selectLv-1]-1){
    						findViewById(onTouchDragId + 10000 + 1).setBackgroundResource(bigColorImg[nowColor[onTouchDragX][onTouchDragY]]);
        					nowColor[onTouchDragX][onTouchDragY+1] = nowColor[onTouchDragX][onTouchDragY];
        					if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 16 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 19){
        						findViewById(onTouchDragId+1).setBackgroundResource(specialImg[22]);
        						nowSpecialColor[onTouchDragX][onTouchDragY+1] = 22;
        						findViewById(710000 + onTouchDragX*100 + onTouchDragY).setBackgroundResource(specialImg[0]);
            					nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
            					
            					onTouchDragId = onTouchDragId+1;
            					onTouchDragY = onTouchDragY + 1;
        					}else if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 20 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 23){
        						findViewById(onTouchDragId+1).setBackgroundResource(specialImg[26]);
        						nowSpecialColor[onTouchDragX][onTouchDragY+1] = 26;
        						findViewById(710000 + onTouchDragX*100 + onTouchDragY).setBackgroundResource(specialImg[0]);
            					nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
            					
            					onTouchDragId = onTouchDragId+1;
            					onTouchDragY = onTouchDragY + 1;
        					}else if(nowSpecialColor[onTouchDragX][onTouchDragY] >= 24 && nowSpecialColor[onTouchDragX][onTouchDragY] <= 27){
        						findViewById(onTouchDragId+1).setBackgroundResource(specialImg[0]);
        						nowSpecialColor[onTouchDragX][onTouchDragY+1] = 0;
        						findViewById(710000 + onTouchDragX*100 + onTouchDragY).setBackgroundResource(specialImg[0]);
            					nowSpecialColor[onTouchDragX][onTouchDragY] = 0;
            					
            					onTouchDragId = onTouchDragId+1;
            					onTouchDragY = onTouchDragY + 1;
            					initDrag = false;
        	    				onTouchDrag = false;
        	    				step++;
        	    				fakeStep++;
        	    				for(int a = 0; a < size[selectLv-1]; a++){
        		   	   				for(int b = 0; b < size[selectLv-1]; b++){
        		   	   					fakeColor[fakeStep][a][b] = nowColor[a][b];
        		   	   					fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
        		   	   				}
        		   	   			}
        	    				checkFinish();
        					}
    					}
    				}
    				break;
    		}
    	}else{
    		// Outside drag mode, only the release matters. The press and moves just keep the
    		// starting cell recorded by initDrag.
    		if(event.getAction() == MotionEvent.ACTION_UP){
        		// The release must fall strictly inside the cell where the press began. A finger
        		// slid to another cell, or lifted exactly on an edge, does nothing.
        		if(eventX > colorX[x] && eventX < colorX[x+1] && eventY > colorY[y] && eventY < colorY[y+1]){
    				onClickColor(checkId);
    			}
    			initDrag = false;
	    		onTouchDrag = false;
        	}
    	}
    	
		// Returning false leaves the Button's own touch handling in place; because the button is
		// clickable, it keeps the MOVE and UP events of the gesture coming here.
		return false;
	}
    /**
     * Setting fakeStep to 1 makes stepBack fall to slot 0 and restore the board as dealt. Both
     * counters then start over for the same board and target.
     */
    public void resetLv(){
    	initDrag = false;
    	onTouchDrag = false;
    	fakeStep = 1;
    	stepBack();
    	fakeStep = 0;
    	step = 0;
    	if(type[selectLv-1] == 2){
    		updateStep();
    	}
    }
	public void onClickColor(int checkId){
		changeColor(checkId);
	}
	
	//onTouch use this method
    private void changeColor(int checkId){
    	// The tapped cell's colour is copied into each of its eight neighbours that is non-empty
    	// and on the board. The move counts only if one of them had a different colour. A counted
    	// move plays the sound, stores the next snapshot and refreshes the move field on
    	// move-limited levels before checkFinish. A tap on an empty cell, or one whose neighbours
    	// already match, changes nothing and costs no move.
    	int y = checkId%10000%1000%100;
		int x = (checkId%10000 - y)/100;
		int color = nowColor[x][y];
		int lastIndex = size[selectLv-1]-1;
   			// Each neighbour check skips off-board positions using lastIndex, then repaints the
   			// view, with id arithmetic checkId + 10000 ± 100 for x and ± 1 for y.
   			if(color != 0){
   				boolean changed = false;
	   			
	   			
	   			//left up
	   			if(x != 0 && y != 0){
	   				if(nowColor[x-1][y-1] != 0){
	   					if(changed == false){
	   						if(nowColor[x-1][y-1] != color){
		   						changed = true;
	   						}
	   					}
	   					findViewById(checkId + 10000 - 100 - 1).setBackgroundResource(bigColorImg[color]);
	   					nowColor[x-1][y-1] = color;
	   				}
	   			}
	   			
	   			//up
	   			if(y != 0){
	   				if(nowColor[x][y-1] != 0){
	   					if(changed == false){
	   						if(nowColor[x][y-1] != color){
		   						changed = true;
	   						}
	   					}
	   					findViewById(checkId + 10000 - 1).setBackgroundResource(bigColorImg[color]);
	   					nowColor[x][y-1] = color;
	   				}
	   			}
	   			
	   			//right up
	   			if(x != lastIndex && y != 0){
	   				if(nowColor[x+1][y-1] != 0){
	   					if(changed == false){
	   						if(nowColor[x+1][y-1] != color){
		   						changed = true;
	   						}
	   					}
	   					findViewById(checkId + 10000 + 100 - 1).setBackgroundResource(bigColorImg[color]);
	   					nowColor[x+1][y-1] = color;
	   				}
	   			}
	   			
	   			//left
	   			if(x != 0){
	   				if(nowColor[x-1][y] != 0){
	   					if(changed == false){
	   						if(nowColor[x-1][y] != color){
		   						changed = true;
	   						}
	   					}
	   					findViewById(checkId + 10000 - 100).setBackgroundResource(bigColorImg[color]);
	   					nowColor[x-1][y] = color;
	   				}
	   			}
	   			
	   			//right
	   			if(x != lastIndex){
	   				if(nowColor[x+1][y] != 0){
	   					if(changed == false){
	   						if(nowColor[x+1][y] != color){
		   						changed = true;
	   						}
	   					}
	   					findViewById(checkId + 10000 + 100).setBackgroundResource(bigColorImg[color]);
	   					nowColor[x+1][y] = color;
	   				}
	   			}
	   			
	   			//left down
	   			if(x != 0 && y != lastIndex){
	   				if(nowColor[x-1][y+1] != 0){
	   					if(changed == false){
	   						if(nowColor[x-1][y+1] != color){
		   						changed = true;
	   						}
	   					}
	   					findViewById(checkId + 10000 - 100 + 1).setBackgroundResource(bigColorImg[color]);
	   					nowColor[x-1][y+1] = color;
	   				}
	   			}
	   			
	   			//down
	   			if(y != lastIndex){
	   				if(nowColor[x][y+1] != 0){
	   					if(changed == false){
	   						if(nowColor[x][y+1] != color){
		   						changed = true;
	   						}
	   					}
	   					findViewById(checkId + 10000 + 1).setBackgroundResource(bigColorImg[color]);
	   					nowColor[x][y+1] = color;
	   				}
	   			}
	   			
	   			//right down 
	   			if(x != lastIndex && y != lastIndex){
	   				if(nowColor[x+1][y+1] != 0){
	   					if(changed == false){
	   						if(nowColor[x+1][y+1] != color){
		   						changed = true;
	   						}
	   					}
	   					findViewById(checkId + 10000 + 100 + 1).setBackgroundResource(bigColorImg[color]);
	   					nowColor[x+1][y+1] = color;
	   				}
	   			}
	  
	   			// changed is set once and never reset, so one differing neighbour is enough for
	   			// the whole tap to count.
	   			if(changed){
		   			Sound.play(this, colorSound);
		   			
		   			step++;
					fakeStep++;
					for(int a = 0; a < size[selectLv-1]; a++){
	   	   				for(int b = 0; b < size[selectLv-1]; b++){
	   	   					fakeColor[fakeStep][a][b] = nowColor[a][b];
	   	   					fakeSpecialColor[fakeStep][a][b] = nowSpecialColor[a][b];
	   	   				}
	   	   			}
			    	if(type[selectLv-1] == 2){
			    		updateStep();
			    	}
		   			checkFinish();
	   			}
	   		}
    }
    
    //back key
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key acts like the back tab: it pauses during play and leaves for the level list
        // after the level has ended.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	back();
        }
            return false;
    }
    /**
     * While started, it toggles the pause popup. Opening the popup sets stop, which halts the
     * timer after its next tick, and closing it clears stop and, on timed levels, restarts the
     * timer through start(). Once started is false, it goes to the level list page that holds this
     * level, with next set so the music keeps playing.
     */
    public void back(){
    	if(started){
	    	if(onClickBack){
				stop = false;
	            mPopupWindowBack.dismiss();
	            onClickBack =false;
	            if(type[selectLv-1] == 1){
	            	start();
	            }
			}else{
				Sound.play(this, btnSound);
				stop = true;
				mPopupWindowBack.showAtLocation(rl, Gravity.CENTER, 0, 0);
	            onClickBack = true;
			}
    	}else{
    		next = true;
	    	Intent goToNextActivity = new Intent(getApplicationContext(),Mission_DiffView.class);
		    goToNextActivity.putExtra("page", (selectLv-1)/20);
		    goToNextActivity.putExtra("music", bgMusic);
		    goToNextActivity.putExtra("lv", selectLv);
		    startActivity(goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		    finish();
    	}
    }
}
