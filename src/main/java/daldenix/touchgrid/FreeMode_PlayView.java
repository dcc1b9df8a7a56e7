/*
 * Runs one level of a colour-spreading grid puzzle. Tapping a cell of the big grid paints its
 * neighbours with that cell's colour, and play continues until the big grid matches a small target
 * grid, with special tiles that paint fixed patterns or can be dragged. init builds every view by
 * absolute placement in a 360×640 design area scaled to the screen height, and gives each grid
 * cell an id from which its column and row are decoded. Grid input goes from onTouch to
 * onClickColor, changeColor, changeSpecialColor or the drag code, which edit nowColor and
 * nowSpecialColor and mirror them on the views. Moves are counted, stored as snapshots for
 * stepBack and checked by checkFinish, which shows a result popup and records the best run in the
 * database; tabs and popup buttons go through onClick to reset, stepBack, back and level
 * navigation.
 */
package daldenix.touchgrid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.millennialmedia.android.MMInterstitial;

import java.util.Random;

/**
 * Acts both as the click listener for the tabs and popup buttons and as the touch listener for the
 * big grid's overlay buttons.
 */
public class FreeMode_PlayView extends Activity implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Interstitial ad requested in onCreate and shown at random on a finish; it is requested again
	 * when Next is pressed and none is ready.
	 */
	private MMInterstitial interstitial;
	/**
	 * Font loaded in initOther and applied by the text helpers whenever they are given a non-zero
	 * colour.
	 */
	Typeface tf;
	/**
	 * rl is the content view that holds everything else; the other layouts are created in initRl
	 * and filled by the later init methods.
	 */
	RelativeLayout rl, tableRl, popupCompleteRl, popupperfectRl, popupBackRl;
	LinearLayout smallColorLl, bigColorLl, bigBtnLl, bottomLl;
	PopupWindow mPopupWindowperfect, mPopupWindowComplete, mPopupWindowBack;
	/**
	 * Database helper, opened and closed around each read or write in the DB methods at the end of
	 * the class.
	 */
	DBadapter db;
	
	Intent goToNextActivity;
	
	/**
	 * Screen size in pixels, read from the default display in initOther.
	 */
	int _screenW, _screenH;
	/**
	 * _scale converts design units to pixels; _addX is the left offset that centres the
	 * 360-unit-wide design area on a wider screen.
	 */
	double _scaleW, _scaleH, _scale, _addX;
	
	/**
	 * View ids of the three top tabs. Values in the 5000s stay clear of the grid cell ids, which
	 * start at 510000.
	 */
	final int backId = 5001;
	final int retryId = 5002;
	final int stepId = 5003;
	
	/**
	 * Ids of the Moves, Best and Min Step value labels that the update methods look up.
	 */
	final int tableMoveId =  5004;
	final int tableBestId = 5005;
	final int tableMinId = 5006;
	
	/**
	 * Id of the bottom level label that updatePlayLv rewrites.
	 */
	final int bottomLvId = 5007;
	
	/**
	 * Ids shared by the Next and Retry buttons of both result popups, so onClick treats them
	 * alike.
	 */
	final int popupNextId = 5008;
	final int popupRetryId = 5009;
	final int popupGridId = 5010;
	
	/**
	 * Ids of the target grid, colour grid and button overlay containers, which reset uses to clear
	 * and repaint them.
	 */
	final int smallGridId = 5011;
	final int bigGridId = 5012;
	final int bigBtnId = 5013;
	
	/**
	 * Ids of the four pause popup buttons.
	 */
	final int backPopupResumeId = 5014;
	final int backPopupRestartId = 5015;
	final int backPopupBackId = 5016;
	final int backPopupMenuId = 5017;
	
	/**
	 * Level data holders created in initTable. The start and finish tables are split into levels
	 * 1–150 and 151–240; the special and minimum-step tables cover every level.
	 */
	FreeMode_Play_Lv_StartColor1 _lvsc1;
	FreeMode_Play_Lv_StartColor2 _lvsc2;
	FreeMode_Play_Lv_SpecialColor _lvs;
	FreeMode_Play_Lv_MinStep _lvms;
	FreeMode_Play_Lv_FinishColor1 _lvfc1;
	FreeMode_Play_Lv_FinishColor2 _lvfc2;
	
	/**
	 * Current level, 1 to 240, read from the intent and raised by Next.
	 */
	int lv;
	/**
	 * Minimum move count per level, indexed lv-1; a finish at or under it is perfect.
	 */
	int[] minStep;
	/**
	 * Level tables are indexed [level][x][y] with x the column and y the row. fakeColor and
	 * fakeSpecialColor instead hold one grid snapshot per move, 999 slots of 11×11, with slot 0
	 * the start position.
	 */
	int[][][] startColor1, startColor2, finishColor1, finishColor2, fakeColor, specialColor, fakeSpecialColor;
	/**
	 * nowColor is the live colour of each cell, where 0 marks a hole that is never painted;
	 * nowSpecialColor is the live special code of each cell, 0 for none.
	 */
	int[][] nowColor, nowSpecialColor, smallBtnSize = {{13, 75}};
	
	/**
	 * next is set before this screen opens another of the app's screens so onPause leaves the
	 * music running; changeBgMusic is used by onResume.
	 */
	boolean next = false, changeBgMusic = false;
	/**
	 * Resource ids of the background track and the sound effects.
	 */
	int bgMusic = R.raw.bgm, btnSound = R.raw.menu_button, colorSound = R.raw.touch_grid, specialSound = R.raw.special_icon, completeSound = R.raw.complete, bestSound = R.raw.perfect;
	
	/**
	 * started is true while a level is in play and false after a finish, which changes what back
	 * does; canRetry enables the retry tab once checkFinish has run; dragChange marks a drag that
	 * has painted cells but is not yet counted; onClickBack tracks whether the pause popup is
	 * shown.
	 */
	boolean canPress = false, onClickBack = false, started = false, canRetry = false, dragChange = false;
	
	/**
	 * Cell pictures indexed by colour code, target and play size; code 0, a hole, is transparent.
	 */
	int[] smallColorImg = {android.R.color.transparent, R.drawable.sc1, R.drawable.sc2, R.drawable.sc3, R.drawable.sc4, R.drawable.sc5, R.drawable.sc6, R.drawable.sc7, R.drawable.sc8, R.drawable.sc9, R.drawable.sc10, R.drawable.sc11, R.drawable.sc12, R.drawable.sc13, R.drawable.sc14, R.drawable.sc15};
	int[] bigColorImg = {android.R.color.transparent, R.drawable.bc1, R.drawable.bc2, R.drawable.bc3, R.drawable.bc4, R.drawable.bc5, R.drawable.bc6, R.drawable.bc7, R.drawable.bc8, R.drawable.bc9, R.drawable.bc10, R.drawable.bc11, R.drawable.bc12, R.drawable.bc13, R.drawable.bc14, R.drawable.bc15};
	/**
	 * Grid frame pictures indexed by diff, one for each grid size from 4 to 11.
	 */
	int[] bigGridImg = {R.drawable.biggrid4_1, R.drawable.biggrid5_1, R.drawable.biggrid6_1, R.drawable.biggrid7_1, R.drawable.biggrid8_1, R.drawable.biggrid9_1, R.drawable.biggrid10_1, R.drawable.biggrid11_1};
	int[] smallGridImg = {R.drawable.smallgrid4_1, R.drawable.smallgrid5_1, R.drawable.smallgrid6_1, R.drawable.smallgrid7_1, R.drawable.smallgrid8_1, R.drawable.smallgrid9_1, R.drawable.smallgrid10_1, R.drawable.smallgrid11_1};
	/**
	 * Special pictures indexed by special code 0 to 27; codes below 6 have no picture of their
	 * own.
	 */
	int[] specialImg = {android.R.color.transparent, android.R.color.transparent, android.R.color.transparent, android.R.color.transparent, android.R.color.transparent, android.R.color.transparent, R.drawable.s6, R.drawable.s7, R.drawable.s8, R.drawable.s9, R.drawable.s10, R.drawable.s11, R.drawable.s12, R.drawable.s13, R.drawable.s14, R.drawable.s15, R.drawable.s16, R.drawable.s17, R.drawable.s18, R.drawable.s19, R.drawable.s20, R.drawable.s21, R.drawable.s22, R.drawable.s23, R.drawable.s24, R.drawable.s25, R.drawable.s26, R.drawable.s27};
	/**
	 * Picture set used while a code 1 or 2 special waits for its second tap.
	 */
	int[] specialTouchImg = {android.R.color.transparent, android.R.color.transparent, android.R.color.transparent, android.R.color.transparent, android.R.color.transparent, android.R.color.transparent, R.drawable.s6, R.drawable.s7, R.drawable.s8, R.drawable.s9, R.drawable.s10, R.drawable.s11, R.drawable.s12, R.drawable.s13, R.drawable.s14, R.drawable.s15, R.drawable.s16, R.drawable.s17, R.drawable.s18, R.drawable.s19, R.drawable.s20, R.drawable.s21, R.drawable.s22, R.drawable.s23, R.drawable.s24, R.drawable.s25, R.drawable.s26, R.drawable.s27};
	
	/**
	 * Grid side length indexed by diff = (lv-1)/30: levels 1–30 give 4 and levels 211–240 give 11.
	 */
	int[] gridSize = {4, 5, 6, 7, 8, 9, 10, 11};
	/**
	 * btnState is 0 normally, or 1 or 2 while a select special waits for a second tap; lastClickX
	 * and lastClickY hold the previously tapped cell; onTouchDragId, onTouchDragX and onTouchDragY
	 * hold the cell the dragged special sits on now.
	 */
	int diff, lastDiff, step = 0, fakeStep = 0, btnState = 0, lastClickX = 0, lastClickY = 0, lastClickId = 0, onTouchDragId = 0, onTouchDragX = 0, onTouchDragY = 0;
	
	/**
	 * initDrag means the start cell of the current gesture has been captured; onTouchDrag means
	 * the gesture is moving a special.
	 */
	boolean initDrag = false, onTouchDrag = false;
	/**
	 * gridSize+1 cell edges in screen pixels, set in initBigGrid and used to hit-test raw touch
	 * coordinates.
	 */
	double colorX[], colorY[];
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    
        rl = new RelativeLayout(this);
        rl.setBackgroundColor(Color.rgb(30, 30, 30));
    
        // The root layout becomes the content view before init, because the update methods find
        // labels with findViewById, which searches the content view.
        setContentView(rl);
        
        init();
        
        // Lets back open the pause popup instead of leaving the level.
        started = true;
        
        interstitial = new MMInterstitial(this);
        interstitial.setApid("YOUR_APID");
        
        adSetup();
    }    

    /**
     * Requests an interstitial; called at start and again when Next finds none ready.
     */
    public void adSetup()
    {
        interstitial.fetch();
    }
    
	@Override
	protected void onPause()
	{
		super.onPause();
		// Music stops when the screen is left, except when next shows that this screen is opening
		// another of the app's screens.
		if (!next)
        {
			Music.stop(this);
        }
	}
	
	@Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }
	
	@Override
	protected void onResume()
	{
		// next is cleared here so that a later pause caused by leaving the app does stop the
		// music.
		next = false;
		super.onResume();
		// The first resume after arriving with the same track leaves it playing and sets
		// changeBgMusic; every later resume, or an arrival with another track, calls Music.play.
		// The intent must carry extras, since getExtras is dereferenced.
		if(getIntent().getExtras().getInt("music") == bgMusic && !changeBgMusic)
		{
			changeBgMusic = true;
		}
		else
		{
			Music.play(this, bgMusic);
		}
	}
	
	/**
	 * Order matters: initOther sets _scale, tf and db used by all layout, initRl creates the
	 * containers, initTable creates the level tables that initGrid reads, and the popups need the
	 * screen size.
	 */
	public void init()
	{
		// lv must be 1 to 240: it indexes the tables at lv-1 and gives the grid size through
		// (lv-1)/30.
		lv = getIntent().getExtras().getInt("lv");
		
		initOther();
		initRl();
		initTab();
		initTable();
		initGrid();
		initBottom();
		initPopup();
		initBackPopup();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases views, level tables and popups; the popup fields are dereferenced below, so
		// init must have completed.
		rl.removeAllViews();
		// mobile-ad
		interstitial = null;
		
		tf = null;
		
		db = null;
		
		_lvsc1 = null;
		_lvsc2 = null;
		_lvs = null;
		_lvms = null;
		_lvfc1 = null;
		_lvfc2 = null;
		
		rl = null;
		tableRl = null;
		popupCompleteRl = null;
		popupperfectRl = null;
		smallColorLl = null;
		bigColorLl = null;
		bigBtnLl = null;
		bottomLl = null;
		
		mPopupWindowperfect.dismiss();
		mPopupWindowComplete.dismiss();
		mPopupWindowBack.dismiss();
		mPopupWindowperfect = null;
		mPopupWindowComplete = null;
		mPopupWindowBack = null;
		
		goToNextActivity = null;
		
		System.gc();
		
	}
	
	/**
	 * Builds the complete and perfect popups, each a translucent full-screen layer with a picture
	 * and Next and Retry buttons. Both reuse popupNextId and popupRetryId, so onClick dismisses
	 * both whichever one is shown.
	 */
	public void initPopup()
	{
		popupCompleteRl.setBackgroundColor(Color.argb(200, 0, 0, 0));
		addIVToRL(R.drawable.freemode_play_popup_complete, 0, popupCompleteRl, scale(80)+_addX, scale(219.135), scale(400/2.0), scale(201.73));
		addBtnToRL(R.drawable.freemode_play_popup_next, popupNextId, "0", 0, popupCompleteRl, scale(198/2.0)+_addX, scale(325.235), scale(648/4.0), scale(137/4.0));
		addBtnToRL(R.drawable.freemode_play_popup_retry, popupRetryId, "0", 0, popupCompleteRl, scale(198/2.0)+_addX, scale(371.349), scale(648/4.0), scale(137/4.0));
		
		// Sized to the whole screen so the dark layer covers the game while the popup is up.
		mPopupWindowComplete = new PopupWindow(popupCompleteRl, _screenW, _screenH);
		mPopupWindowComplete.setAnimationStyle(R.style.PopUpAnimation);
		
		popupperfectRl.setBackgroundColor(Color.argb(200, 0, 0, 0));
		addIVToRL(R.drawable.freemode_play_popup_perfect, 0, popupperfectRl, scale(80)+_addX, scale(219.135), scale(400/2.0), scale(201.73));
		addBtnToRL(R.drawable.freemode_play_popup_next, popupNextId, "0", 0, popupperfectRl, scale(198/2.0)+_addX, scale(325.235), scale(648/4.0), scale(137/4.0));
		addBtnToRL(R.drawable.freemode_play_popup_retry, popupRetryId, "0", 0, popupperfectRl, scale(198/2.0)+_addX, scale(370.452), scale(648/4.0), scale(137/4.0));
		
		mPopupWindowperfect = new PopupWindow(popupperfectRl, _screenW, _screenH);
		mPopupWindowperfect.setAnimationStyle(R.style.PopUpAnimation);
		
	}
	
	/**
	 * diff picks the grid size from the level: lv 45 gives diff 1, a 5×5 grid. lastDiff records
	 * the size whose views exist, so reset rebuilds the views only when Next crosses into another
	 * size.
	 */
	public void initGrid()
	{
		diff = (lv-1)/30;
		lastDiff = diff;
		finishColor1 = _lvfc1.finishColor;
		finishColor2 = _lvfc2.finishColor;
		startColor1 = _lvsc1.startColor;
		startColor2 = _lvsc2.startColor;
		specialColor = _lvs.specialColor;
		
		// The target grid goes at the top left and the colour grid below it; the overlay has the
		// same position and size and is added last, so its buttons sit on top and receive touches.
		initSmallGrid();
		addLLToRL(smallColorLl, smallGridImg[diff], smallGridId, rl, _addX+scale(45/4.0), scale(285/4.0), scale(675/4.0), scale(675/4.0));
		
		initBigGrid();
		addLLToRL(bigColorLl, bigGridImg[diff], bigGridId, rl, _addX+scale(45/4.0), scale(1010/4.0), scale(1350/4.0), scale(1350/4.0));
		addLLToRL(bigBtnLl, 0, bigBtnId, rl, _addX+scale(45/4.0), scale(1010/4.0), scale(1350/4.0), scale(1350/4.0));
		
		// Live arrays match the grid; snapshot arrays are 11×11 so they fit any level.
		nowColor = new int[gridSize[diff]][gridSize[diff]];
		nowSpecialColor = new int[gridSize[diff]][gridSize[diff]];
		fakeColor = new int[999][11][11];
		fakeSpecialColor = new int[999][11][11];
		
		for(int x=0; x<gridSize[diff]; x++)
		{
			for(int y=0; y<gridSize[diff]; y++)
			{
				// Levels above 150 read the second table at lv-151, so lv 151 uses index 0; the
				// special table uses lv-1 for every level.
				if (lv<=150)
				{
					nowColor[x][y] = startColor1[lv-1][x][y];
				}
				else
				{
					nowColor[x][y] = startColor2[lv-150-1][x][y];
				}
				nowSpecialColor[x][y] = specialColor[lv-1][x][y];
				// fakeStep is 0 here, so the start position becomes snapshot 0, the point below
				// which stepBack does not go.
				fakeColor[fakeStep][x][y] = nowColor[x][y];
				fakeSpecialColor[fakeStep][x][y] = nowSpecialColor[x][y];
			}
		}
	}
	
	/**
	 * Fills smallColorLl with one horizontal row per y and one equally weighted image per x
	 * showing the finish colours. Each image gets id 530000+x*100+y, so column 3, row 5 gives
	 * 530305.
	 */
	public void initSmallGrid()
	{
		smallColorLl.setPadding((int)scale(49/4.0), (int)scale(49/4.0), (int)scale(49/4.0), (int)scale(49/4.0));
		smallColorLl.setOrientation(LinearLayout.VERTICAL);
		for(int y=0; y<gridSize[diff]; y++)
		{
			LinearLayout colorLl = new LinearLayout(this);
			for(int x=0; x<gridSize[diff]; x++)
			{
				if (lv<=150)
				{
					addIVToLLWeight(smallColorImg[finishColor1[lv-1][x][y]], ((x*100)+530000+y), colorLl, 1.0f);
				}
				else
				{
					addIVToLLWeight(smallColorImg[finishColor2[lv-150-1][x][y]], ((x*100)+530000+y), colorLl, 1.0f);
				}
			}
			addLLToLLWeight(colorLl, 0, smallColorLl, 1.0f);
		}
	}
	
	/**
	 * colorX[i] and colorY[i] are the left and top edges of column and row i, found by spreading
	 * scale(315) evenly over the cells. With _scale 3, _addX 0 and a 4×4 grid, colorX is 67.5,
	 * 303.75, 540, 776.25 and 1012.5.
	 */
	public void initBigGrid()
	{
		colorX = new double[gridSize[diff]+1];
		colorY = new double[gridSize[diff]+1];
		for(int i=0; i<=gridSize[diff]; i++)
		{
			colorX[i] = (scale(1350/4.0)-scale(45/4.0)*2.0)/gridSize[diff]*i+scale(45/4.0)+scale(45/4.0)+_addX;
			colorY[i] = (scale(1350/4.0)-scale(45/4.0)*2.0)/gridSize[diff]*i+scale(45/4.0)+scale(1010/4.0);
		}
		
		bigColorLl.setPadding((int)scale(49/4.0), (int)scale(49/4.0), (int)scale(49/4.0), (int)scale(49/4.0));
		bigColorLl.setOrientation(LinearLayout.VERTICAL);
		
		bigBtnLl.setPadding((int)scale(49/4.0), (int)scale(49/4.0), (int)scale(49/4.0), (int)scale(49/4.0));
		bigBtnLl.setOrientation(LinearLayout.VERTICAL);
		
		// Builds the colour images (520000+x*100+y) and, in a matching layout, the touch buttons
		// (510000+x*100+y) that show each cell's special. Because the ids match, adding 10000 to a
		// button id gives its colour cell.
		for(int y=0; y<gridSize[diff]; y++)
		{
			LinearLayout colorLl = new LinearLayout(this);
			LinearLayout btnLl = new LinearLayout(this);
			for(int x=0; x<gridSize[diff]; x++)
			{
				if (lv<=150)
				{
					addIVToLLWeight(bigColorImg[startColor1[lv-1][x][y]], ((x*100)+520000+y), colorLl, 1.0f);
				}
				else
				{
					addIVToLLWeight(bigColorImg[startColor2[lv-150-1][x][y]], ((x*100)+520000+y), colorLl, 1.0f);
				}
				// Grid buttons get the touch listener, not the click listener, so every grid input
				// goes through onTouch.
				addBtnToLLWeightOnTouch(specialImg[specialColor[lv-1][x][y]], ((x*100)+510000+y), btnLl, 1.0f);
			}
			addLLToLLWeight(colorLl, 0, bigColorLl, 1.0f);
			addLLToLLWeight(btnLl, 0, bigBtnLl, 1.0f);
		}
	}
	
	/**
	 * Draws the stats panel with Moves, Best and Min Step captions and value labels, attaches it
	 * to rl, then creates the level tables that initGrid reads.
	 */
	public void initTable()
	{
		addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0, 0, scale(630/4.0), scale(16.875));
		addIVToRLColor(Color.rgb(45, 45, 45), 0, tableRl, 0, scale(90/4.0), scale(630/4.0), scale(16.875));
		addTVToRL(0, "Moves", Color.rgb(255, 180, 0), tableRl, scale(12.18), scale(0.984/4.0));
		addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0, scale(202.5/4.0), scale(630/4.0), scale(2.813));
		addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0, scale(64.688), scale(630/4.0), scale(16.875));
		addIVToRLColor(Color.rgb(45, 45, 45), 0, tableRl, 0, scale(87.188), scale(630/4.0), scale(16.875));
		addTVToRL(0, "Best", Color.rgb(255, 180, 0), tableRl, scale(12.18), scale(258.972/4.0));
		addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0, scale(115.313), scale(630/4.0), scale(2.813));
		addIVToRLColor(Color.rgb(35, 35, 35), 0, tableRl, 0, scale(517.5/4.0), scale(630/4.0), scale(16.875));
		addIVToRLColor(Color.rgb(45, 45, 45), 0, tableRl, 0, scale(607.5/4.0), scale(630/4.0), scale(16.875));
		addTVToRL(0, "Min Step", Color.rgb(255, 180, 0), tableRl, scale(12.18), scale(517.824/4.0));
		
		// Value labels pass Color.WHITE because a colour of 0 would skip the font and size styling
		// in addTVToRL.
		addTVToRL(tableMoveId, "0", Color.WHITE, tableRl, scale(12.43), scale(88.324/4.0));
		addTVToRL(tableBestId, "0", Color.WHITE, tableRl, scale(12.43), scale(342.312/4.0));
		addTVToRL(tableMinId, "0", Color.WHITE, tableRl, scale(12.43), scale(601.796/4.0));
		
		// The panel is attached before the update calls below, since they find its labels through
		// findViewById on the content view.
		addRLToRL(tableRl, 0, 0, rl, _addX+scale(765.0/4.0), scale(285.0/4.0), scale(630/4.0), scale(675/4.0));
		
		_lvsc1 = new FreeMode_Play_Lv_StartColor1();
		_lvsc2 = new FreeMode_Play_Lv_StartColor2();
		_lvs = new FreeMode_Play_Lv_SpecialColor();
		_lvfc1 = new FreeMode_Play_Lv_FinishColor1();
        _lvfc2 = new FreeMode_Play_Lv_FinishColor2();
		_lvms = new FreeMode_Play_Lv_MinStep();
		minStep = _lvms.minStep;
		
		updatePlayMove();
		updatePlayBest();
		updatePlayMin();
	}
	
	/**
	 * Builds the pause popup with resume, restart, level list and menu buttons; back shows or
	 * hides it while a level is in play.
	 */
	public void initBackPopup()
	{
		popupBackRl.setBackgroundColor(Color.argb(200, 0, 0, 0));
		addIVToRL(R.drawable.freemode_play_popupback_bg, 0, popupBackRl, scale(80)+_addX, scale(219.126), scale(400/2.0), scale(201.73));
		
		addBtnToRL(R.drawable.freemode_play_popupback_resume, backPopupResumeId, "0", 0, popupBackRl, scale(198/2.0)+_addX, scale(235.31), scale(648/4.0), scale(137/4.0));
		addBtnToRL(R.drawable.freemode_play_popupback_restart, backPopupRestartId, "0", 0, popupBackRl, scale(198/2.0)+_addX, scale(280.527), scale(648/4.0), scale(137/4.0));
		addBtnToRL(R.drawable.freemode_play_popupback_back, backPopupBackId, "0", 0, popupBackRl, scale(198/2.0)+_addX, scale(325.56), scale(648/4.0), scale(137/4.0));
		addBtnToRL(R.drawable.freemode_play_popupback_menu, backPopupMenuId, "0", 0, popupBackRl, scale(198/2.0)+_addX, scale(370.777), scale(648/4.0), scale(137/4.0));
		
		mPopupWindowBack = new PopupWindow(popupBackRl, _screenW, _screenH);
		mPopupWindowBack.setAnimationStyle(R.style.PopUpAnimation);
	}
	
	/**
	 * The bottom label shows difficulty and position within it: lv 45 gives "2 - 15".
	 */
	public void initBottom()
	{
		bottomLl.setGravity(Gravity.CENTER_HORIZONTAL);
		addTVToLL(bottomLvId, ""+(diff+1)+" - "+(((lv-1)%30)+1)+"", Color.rgb(30, 30, 30), bottomLl);
		// The bar spans the full screen width, not only the centred design area.
		addLLToRLColor(bottomLl, Color.rgb(120, 120, 120), 0, rl, 0, scale(603.418), _screenW, scale(88/4.0));
		
		updatePlayLv();
	}
	
	/**
	 * Three tabs share the top edge, each a third of the screen wide: back, retry and step back.
	 * btnX centres each scale(120)-wide picture in its third; a width of 1200 with _scale 3 gives
	 * (400-360)/2 = 20.
	 */
	public void initTab()
	{
		double btnX = (_screenW/3-scale(480/4.0))/2.0;
		
		addBtnToRLColor(Color.BLACK, backId, "0", 0, rl, 0, 0, _screenW/3+1, scale(200/4.0));
		addBtnToRLColor(Color.rgb(10, 10, 10), retryId, "0", 0, rl, _screenW/3, 0, _screenW/3+1, scale(200/4.0));
		addBtnToRLColor(Color.rgb(20, 20, 20), stepId, "0", 0, rl, _screenW*2/3, 0, _screenW/3, scale(200/4.0));
		
		// Pictures are added after the buttons and are drawn over them; as ImageViews without
		// listeners they leave taps to the buttons beneath.
		addIVToRL(R.drawable.freemode_play_tab1, 0, rl, btnX, 0, scale(480/4.0), scale(200/4.0));
		addIVToRL(R.drawable.freemode_play_tab2, 0, rl, _screenW/3+btnX, 0, scale(480/4.0), scale(200/4.0));
		addIVToRL(R.drawable.freemode_play_tab3, 0, rl, _screenW*2/3+btnX, 0, scale(480/4.0), scale(200/4.0));
	}
	
	/**
	 * Containers are created here first, because the later init methods fill them and attach them
	 * to rl.
	 */
	public void initRl()
	{
		tableRl = new RelativeLayout(this);
		popupperfectRl = new RelativeLayout(this);
		popupCompleteRl = new RelativeLayout(this);
		smallColorLl = new LinearLayout(this);
		bigColorLl = new LinearLayout(this);
		bigBtnLl = new LinearLayout(this);
		bottomLl = new LinearLayout(this);
		popupBackRl = new RelativeLayout(this);
	}
	
	/**
	 * Called from initBottom and from reset, where Next may have changed lv.
	 */
	private void updatePlayLv()
	{
		TextView tv = (TextView)findViewById(bottomLvId);
		tv.setText(""+(diff+1)+" - "+(((lv-1)%30)+1)+"");
	}
	
	private void updatePlayMove()
	{
		TextView tv = (TextView)findViewById(tableMoveId);
		tv.setText(String.valueOf(step));
	}
	
	/**
	 * A stored best may carry an extra 100 when specials were left, so %100 shows only the move
	 * count: a stored 105 shows 5, and no record shows 0.
	 */
	private void updatePlayBest()
	{
		TextView tv = (TextView)findViewById(tableBestId);
		tv.setText(String.valueOf(DBGet(lv)%100));
	}
	
	/**
	 * Shows the minimum move count for the current level.
	 */
	private void updatePlayMin()
	{
		TextView tv = (TextView)findViewById(tableMinId);
		tv.setText(String.valueOf(minStep[lv-1]));
	}
	
	/**
	 * Adds an image that fills its weighted share of a row or column with a scale(1) margin on
	 * each side; equal weights give equal cells.
	 */
	public void addIVToLLWeight(int img, int id, LinearLayout ll, float weight)
	{
		ImageView iv = new ImageView(this);
		if(id!=0) {iv.setId(id);}
		iv.setBackgroundResource(img);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, weight);
		params.setMargins((int)scale(4/4.0), (int)scale(4/4.0), (int)scale(4/4.0), (int)scale(4/4.0));
		ll.addView(iv, params);
	}
	
	/**
	 * Same layout as the image helper, but adds a button that reports touches to onTouch, with the
	 * given picture as background.
	 */
	public void addBtnToLLWeightOnTouch(int bg, int id, LinearLayout ll, float weight)
	{
		Button btn = new Button(this);
		btn.setOnTouchListener(this);
		if(id!=0) {btn.setId(id);}
		if(bg!=0) {btn.setBackgroundResource(bg);}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, weight);
		params.setMargins((int)scale(4/4.0), (int)scale(4/4.0), (int)scale(4/4.0), (int)scale(4/4.0));
		ll.addView(btn, params);
	}
	
	/**
	 * Adds a row or column to a weighted parent so that the rows share its height equally.
	 */
	public void addLLToLLWeight(LinearLayout ll1, int id, LinearLayout ll2, float weight)
	{
		if(id!=0) {ll1.setId(id);}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, weight);
		ll2.addView(ll1, params);
	}
	
	/**
	 * The RelativeLayout helpers place a view through its left and top margins at (x, y) with size
	 * w×h, all already in pixels; an id or background of 0 is left unset.
	 */
	public void addRLToRL(RelativeLayout rl1, int bg, int id, RelativeLayout rl2, double x, double y, double w, double h)
	{
		if(id!=0) {rl1.setId(id);}
		if(bg!=0) {rl1.setBackgroundResource(bg);}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl2.addView(rl1, params);
	}
	
	/**
	 * Same as addIVToRL but returns the image.
	 */
	public ImageView addIVToRLre(int img, int id, RelativeLayout rl, double x, double y, double w, double h)
	{
		ImageView iv = new ImageView(this);
		if(id!=0) {iv.setId(id);}
		iv.setBackgroundResource(img);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(iv, params);
		return iv;
	}
	
	public void addLLToRL(LinearLayout ll, int bg, int id, RelativeLayout rl, double x, double y, double w, double h)
	{
		if(id!=0) {ll.setId(id);}
		if(bg!=0) {ll.setBackgroundResource(bg);}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(ll, params);
	}
	
	public void addIVToRL(int img, int id, RelativeLayout rl, double x, double y, double w, double h)
	{
		ImageView iv = new ImageView(this);
		if(id!=0) {iv.setId(id);}
		iv.setBackgroundResource(img);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(iv, params);
	}
	
	/**
	 * Same as the six-argument addTVToRL but with a fixed width and larger text, scale(18).
	 */
	public TextView addTVToRL(int id, String text, int color, RelativeLayout rl, double x, double y, double w)
	{
		TextView tv = new TextView(this);
		if(id!=0) {tv.setId(id);}
		tv.setText(text);
		if(color!=0)
		{
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)scale(72/4.0));
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(tv, params);
		return tv;
	}
	
	public void addIVToRLColor(int color, int id, RelativeLayout rl, double x, double y, double w, double h)
	{
		ImageView iv = new ImageView(this);
		if(id!=0) {iv.setId(id);}
		iv.setBackgroundColor(color);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(iv, params);
	}
	
	/**
	 * Adds a fixed-size image to a LinearLayout with left, top and right margins and returns it.
	 */
	public ImageView addIVToLL(int img, int id, LinearLayout ll, double x, double y, double r, double w, double h)
	{
		ImageView iv = new ImageView(this);
		if(id!=0) {iv.setId(id);}
		iv.setBackgroundResource(img);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)w, (int)h, 0);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		params.rightMargin = (int)r;
		ll.addView(iv, params);
		return iv;
	}
	
	/**
	 * Colour-background button with zero padding; when text is not the literal "0" it gets a font
	 * from assets and text size scale(11.7).
	 */
	public Button addBtnToRLColorRe(int bg,int id, String text, int color, RelativeLayout rl, double x, double y, double w, double h)
	{
		Button btn = new Button(this);
		btn.setOnClickListener(this);
		btn.setPadding(0, 0, 0, 0);
		if(id!=0) {btn.setId(id);}
		if(bg!=0) {btn.setBackgroundColor(bg);}
		if(text!="0")
		{
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/PERSICOR.TTF");
			btn.setTextColor(color);
			btn.setText(text);
			btn.setTypeface(tf);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)scale(11.7));
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(btn, params);
		return btn;
	}
	
	public void addLLToRLColor(LinearLayout ll, int bg, int id, RelativeLayout rl, double x, double y, double w, double h)
	{
		if(id!=0) {ll.setId(id);}
		if(bg!=0) {ll.setBackgroundColor(bg);}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(ll, params);
	}
	
	/**
	 * Button with a drawable background, routed to onClick.
	 */
	public void addBtnToRL(int bg,int id, String text, int color, RelativeLayout rl, double x, double y, double w, double h)
	{
		Button btn = new Button(this);
		btn.setOnClickListener(this);
		if(id!=0) {btn.setId(id);}
		if(bg!=0) {btn.setBackgroundResource(bg);}
		if(text!="0")
		{
			btn.setText(text);
			btn.setTextColor(color);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(btn, params);
	}
	
	/**
	 * Button with a plain colour background, routed to onClick; used for the top tabs.
	 */
	public void addBtnToRLColor(int bg,int id, String text, int color, RelativeLayout rl, double x, double y, double w, double h)
	{
		Button btn = new Button(this);
		btn.setOnClickListener(this);
		if(id!=0) {btn.setId(id);}
		if(bg!=0) {btn.setBackgroundColor(bg);}
		if(text!="0")
		{
			btn.setText(text);
			btn.setTextColor(color);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(btn, params);
	}
	
	/**
	 * Wrap-sized label; a non-zero colour also applies tf and text size scale(13).
	 */
	public void addTVToRL(int id, String text, int color, RelativeLayout rl, double x, double y)
	{
		TextView tv = new TextView(this);
		if(id!=0) {tv.setId(id);}
		tv.setText(text);
		if(color!=0)
		{
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)scale(52/4.0));
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(tv, params);
	}
	
	/**
	 * Label added to a LinearLayout; a non-zero colour also applies tf and text size scale(14).
	 */
	public void addTVToLL(int id, String text, int color, LinearLayout ll)
	{
		TextView tv = new TextView(this);
		if(id!=0) {tv.setId(id);}
		tv.setText(text);
		if(color!=0)
		{
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)scale(56/4.0));
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll.addView(tv, params);
	}
	
	/**
	 * Converts units of the 640-high design to pixels: a 1920-pixel-high screen gives _scale 3, so
	 * scale(45/4.0) is 33.75. Callers cast to int, which drops the fraction.
	 */
	public double scale(double d)
	{
		return d*_scale;
	}
	
	public void initOther()
	{
		tf = Typeface.createFromAsset(getAssets(), "fonts/CENTURY-GOTHIC_0.TTF");
		_screenW = getWindowManager().getDefaultDisplay().getWidth();
		_screenH = getWindowManager().getDefaultDisplay().getHeight();
		// _scaleW is the width of a 9:16 area as tall as the screen and _addX centres it:
		// 1200×1920 gives _scaleW 1080 and _addX 60.
		_scaleW = 0.5625*_screenH;
		_scaleH = _screenH;
		_scale = _scaleH/640.0;
		_addX = (_screenW-_scaleW)/2.0;
		db = new DBadapter(this);
	}
	
	/**
	 * Applies the special with the given code at cell id, painting with that cell's own colour. One
	 * move is counted and snapshotted whatever the code, and holes are never painted. Codes
	 * outside 6–15 change no cells and leave the special in place.
	 */
	private void changeSpecialColor(int id, int code)
	{

		Sound.play(this, specialSound);
		int x, y, color;
		// Button id 510305 gives y = 5 and x = (305-5)/100 = 3; the modulo chain keeps the last
		// four digits and splits them into column and row.
		y = id%100000%10000%1000%100;
		x = (id%100000%10000-y)/100;
		color = nowColor[x][y];
		int lastIndex = gridSize[diff]-1;
		step++;
		fakeStep++;
		updatePlayMove();
		
		switch(code)
		{
		// 6 paints the four side neighbours, 7 the four diagonal ones, 8 the three cells of the
		// row above, 9 those of the column to the right, 10 those of the row below and 11 those of
		// the column to the left; edge checks skip cells outside the grid.
		case 6: case 7: case 8: case 9: case 10: case 11:
			if(x!=0&&y!=0 && (nowSpecialColor[x][y]==8 || nowSpecialColor[x][y]==11 || nowSpecialColor[x][y]==7) && nowColor[x-1][y-1]!=0)
			{
				// Adding 10000 turns the button id into the colour image id; ±100 moves one column
				// and ±1 one row.
				findViewById(id+10000-100-1).setBackgroundResource(bigColorImg[color]);
				nowColor[x-1][y-1] = color;
			}
			if(y!=0 && (nowSpecialColor[x][y]==8 || nowSpecialColor[x][y]==6) && nowColor[x][y-1]!=0)
			{
				findViewById(id+10000-1).setBackgroundResource(bigColorImg[color]);
				nowColor[x][y-1] = color;
			}
			if(x!=lastIndex&&y!=0 && (nowSpecialColor[x][y]==8 || nowSpecialColor[x][y]==9 || nowSpecialColor[x][y]==7) && nowColor[x+1][y-1]!=0)
			{
				findViewById(id+10000+100-1).setBackgroundResource(bigColorImg[color]);
				nowColor[x+1][y-1] = color;
			}
			if(x!=lastIndex && (nowSpecialColor[x][y]==9 || nowSpecialColor[x][y]==6) && nowColor[x+1][y]!=0)
			{
				findViewById(id+10000+100).setBackgroundResource(bigColorImg[color]);
				nowColor[x+1][y] = color;
			}
			if(x!=lastIndex&&y!=lastIndex && (nowSpecialColor[x][y]==9 || nowSpecialColor[x][y]==10 || nowSpecialColor[x][y]==7) && nowColor[x+1][y+1]!=0)
			{
				findViewById(id+10000+100+1).setBackgroundResource(bigColorImg[color]);
				nowColor[x+1][y+1] = color;
			}
			if(y!=lastIndex && nowColor[x][y+1]!=0 && (nowSpecialColor[x][y]==10 || nowSpecialColor[x][y]==6))
			{
				findViewById(id+10000+1).setBackgroundResource(bigColorImg[color]);
				nowColor[x][y+1] = color;
			}
			if(x!=0&&y!=lastIndex && (nowSpecialColor[x][y]==10 || nowSpecialColor[x][y]==11 || nowSpecialColor[x][y]==7) && nowColor[x-1][y+1]!=0)
			{
				findViewById(id+10000-100+1).setBackgroundResource(bigColorImg[color]);
				nowColor[x-1][y+1] = color;
			}
			if(x!=0 && (nowSpecialColor[x][y]==11 || nowSpecialColor[x][y]==6) && nowColor[x-1][y]!=0)
			{
				findViewById(id+10000-100).setBackgroundResource(bigColorImg[color]);
				nowColor[x-1][y] = color;
			}
			// The special is used up and stays cleared until stepBack or reset restores it.
			nowSpecialColor[x][y]=0;
			break;
			
		// 12 paints upward from this cell to row 0, skipping holes without stopping at them; 13
		// paints right, 14 down and 15 left in the same way.
		case 12:
			for(int i=y;i>=0;i--)
			{
				if(nowColor[x][i]!=0)
				{
					findViewById(id+10000-(y-i)*1).setBackgroundResource(bigColorImg[color]);
					nowColor[x][i] = color;
				}
			}
			nowSpecialColor[x][y]=0;
			break;
			
		case 13:
			for(int i=0;i<=lastIndex-x;i++)
			{
				if(nowColor[i+x][y]!=0)
				{
					findViewById(id+10000+i*100).setBackgroundResource(bigColorImg[color]);
					nowColor[i+x][y] = color;
				}
			}
			nowSpecialColor[x][y]=0;
			break;
			
		case 14:
			for(int i=0;i<=lastIndex-y;i++)
			{
				if(nowColor[x][i+y]!=0)
				{
					findViewById(id+10000+i*1).setBackgroundResource(bigColorImg[color]);
					nowColor[x][i+y] = color;
				}
			}
			nowSpecialColor[x][y]=0;
			break;
			
		case 15:
			for(int i=x;i>=0;i--)
			{
				if(nowColor[i][y]!=0)
				{
					findViewById(id+10000-(x-i)*100).setBackgroundResource(bigColorImg[color]);
					nowColor[i][y] = color;
				}
			}
			nowSpecialColor[x][y]=0;
			break;
			
		default:
			break;
		}
		
		// The new state goes into snapshot fakeStep so stepBack can return to it.
		for(int row=0; row<gridSize[diff]; row++)
		{
			for(int col=0; col<gridSize[diff]; col++)
			{
				fakeColor[fakeStep][row][col] = nowColor[row][col];
				fakeSpecialColor[fakeStep][row][col] = nowSpecialColor[row][col];
			}
		}
		
		checkFinish();
	}
	
	/**
	 * Paints every existing, non-hole cell of the tapped cell's eight neighbours with the tapped
	 * cell's colour. The move counts only if at least one neighbour had another colour; otherwise
	 * nothing is counted, stored or checked. A tapped hole does nothing.
	 */
	private void changeColor(int id)
	{
		int x, y, size;
		y = id%100000%10000%1000%100;
		x = (id%100000%10000-y)/100;
		int color = nowColor[x][y];
		size = gridSize[diff]-1;
		if(color!=0)
		{
			boolean changed = false;
			if(x!=0&&y!=0 && nowColor[x-1][y-1]!=0)
			{
				// changed only needs to become true once; later neighbours are painted either way.
				if(!changed)
				{
					if(nowColor[x-1][y-1]!=color)
					{
						changed = true;
					}
				}
				findViewById(id+10000-100-1).setBackgroundResource(bigColorImg[color]);
				nowColor[x-1][y-1] = color;
			}
			if(y!=0 && nowColor[x][y-1]!=0)
			{
				if(!changed)
				{
					if(nowColor[x][y-1]!=color)
					{
						changed = true;
					}
				}
				findViewById(id+10000-1).setBackgroundResource(bigColorImg[color]);
				nowColor[x][y-1] = color;
			}
			if(x!=size&&y!=0 && nowColor[x+1][y-1]!=0)
			{
				if(!changed)
				{
					if(nowColor[x+1][y-1]!=color)
					{
						changed = true;
					}
				}
				findViewById(id+10000+100-1).setBackgroundResource(bigColorImg[color]);
				nowColor[x+1][y-1] = color;
			}
			if(x!=0 && nowColor[x-1][y]!=0)
			{
				if(!changed)
				{
					if(nowColor[x-1][y]!=color)
					{
						changed = true;
					}
				}
				findViewById(id+10000-100).setBackgroundResource(bigColorImg[color]);
				nowColor[x-1][y] = color;
			}
			
			if(x!=size && nowColor[x+1][y]!=0)
			{
				if(!changed)
				{
					if(nowColor[x+1][y]!=color)
					{
						changed = true;
					}
				}
				findViewById(id+10000+100).setBackgroundResource(bigColorImg[color]);
				nowColor[x+1][y] = color;
			}
			if(x!=0&&y!=size && nowColor[x-1][y+1]!=0)
			{
				if(!changed)
				{
					if(nowColor[x-1][y+1]!=color)
					{
						changed = true;
					}
				}
				findViewById(id+10000-100+1).setBackgroundResource(bigColorImg[color]);
				nowColor[x-1][y+1] = color;
			}
			if(y!=size && nowColor[x][y+1]!=0)
			{
				if(!changed)
				{
					if(nowColor[x][y+1]!=color)
					{
						changed = true;
					}
				}
				findViewById(id+10000+1).setBackgroundResource(bigColorImg[color]);
				nowColor[x][y+1] = color;
			}
			if(x!=size&&y!=size && nowColor[x+1][y+1]!=0)
			{
				if(!changed)
				{
					if(nowColor[x+1][y+1]!=color)
					{
						changed = true;
					}
				}
				findViewById(id+10000+100+1).setBackgroundResource(bigColorImg[color]);
				nowColor[x+1][y+1] = color;
			}
			
			// Only a real change costs a move, plays the sound and adds a snapshot, so tapping an
			// already uniform block is free.
			if(changed)
			{
				Sound.play(this, colorSound);
				step++;
				fakeStep++;
				
				for(int row=0; row<gridSize[diff]; row++)
				{
					for(int col=0; col<gridSize[diff]; col++)
					{
						fakeColor[fakeStep][row][col] = nowColor[row][col];
						fakeSpecialColor[fakeStep][row][col] = nowSpecialColor[row][col];
					}
				}
				
				updatePlayMove();
				checkFinish();
			}
		}
	}
	
	/**
	 * Sets canRetry, refreshes the move label and compares nowColor with the level's finish table
	 * cell by cell. On a match it ends play, shows the perfect or complete popup and stores the
	 * run in the database if it beats the record.
	 */
	private void checkFinish()
	{
		canRetry = true;
		updatePlayMove();
		boolean noSpecial = true;
		boolean finish = true;
		for(int x=0; x<gridSize[diff]; x++)
		{
			for(int y=0; y<gridSize[diff]; y++)
			{
				if(nowSpecialColor[x][y]!=0)
				{
					noSpecial = false;
				}
				if(lv<=150)
				{
					if(finish && nowColor[x][y]==finishColor1[lv-1][x][y])
					{
						finish = true;
					}
					else
					{
						// Setting x and y to 100 ends both loops at the first mismatch, so
						// noSpecial may miss later cells; it is read only when finish holds, and
						// then every cell was scanned.
						finish = false;
						x=100;
						y=100;
					}
				}
				else
				{
					if(finish && nowColor[x][y]==finishColor2[lv-150-1][x][y])
					{
						finish = true;
					}
					else
					{
						finish = false;
						x=100;
						y=100;
					}
				}
			}
		}
		if(finish)
		{
			// With started false, back leaves for the level list instead of opening the pause
			// popup.
			started = false;
			// A finish in at most minStep moves shows the perfect popup, otherwise the complete
			// popup; in both cases showAd may show an interstitial.
			if(step<=minStep[lv-1])
			{
				Sound.play(this, bestSound);
				mPopupWindowperfect.showAtLocation(rl, Gravity.CENTER, 0, 0);
				// mobile-ad
				showAd();
			}
			else
			{
				Sound.play(this, completeSound);
				mPopupWindowComplete.showAtLocation(rl, Gravity.CENTER, 0, 0);
				// mobile-ad
				showAd();
			}
			int best = DBGet(lv);
			// A stored 0 means no record. The value that would be stored, including any +100, is
			// compared with the stored one, so a stored 105 (5 moves, specials left) is replaced by
			// a 10-move run that uses every special, or by a 4-move run that leaves specials.
			if(best==0 || step+(noSpecial?0:100)<best)
			{
				if(noSpecial)
				{
					DBUpdateGrade(lv, step);
				}
				else
				{
					DBUpdateGrade(lv, step+100);
				}
			}
		}
	}
	
	/**
	 * With btnState 0, a tap is dispatched by the cell's special: none paints the neighbours, 1 or
	 * 2 highlights the cell and waits, and 3 to 27 clear the picture and call changeSpecialColor.
	 * While waiting, tapping a cell with the same code, the waiting cell included, cancels and
	 * restores its picture; a cell with any other code has the waiting special applied with itself
	 * as the colour source.
	 */
	public void onClickColor(int id)
	{
		int x, y;
		y = id%100000%10000%1000%100;
		x = (id%100000%10000-y)/100;
		if(btnState==0)
		{
			switch(nowSpecialColor[x][y]){
			case 0:
				changeColor(id);
				break;
			case 1:
				findViewById(x*100+510000+y).setBackgroundResource(specialTouchImg[specialColor[lv-1][x][y]]);
				btnState = 1;
				break;
			case 2:
				findViewById(x*100+510000+y).setBackgroundResource(specialTouchImg[specialColor[lv-1][x][y]]);
				btnState = 2;
				break;
			default:
				if(nowSpecialColor[x][y]>=3&&nowSpecialColor[x][y]<=27)
				{
					findViewById(x*100+510000+y).setBackgroundResource(specialImg[0]);
					changeSpecialColor(id, nowSpecialColor[x][y]);
				}
				break;
			}
		}
		else if(btnState==1)
		{
			btnState = 0;
			switch(nowSpecialColor[x][y])
			{
			case 1:
				findViewById(lastClickX*100+510000+lastClickY).setBackgroundResource(specialImg[specialColor[lv-1][lastClickX][lastClickY]]);
				break;
			default:
				findViewById(lastClickX*100+510000+lastClickY).setBackgroundResource(specialImg[0]);
				changeSpecialColor(id, nowSpecialColor[lastClickX][lastClickY]);
				break;
			}
		}
		else if(btnState==2)
		{
			btnState = 0;
			switch(nowSpecialColor[x][y])
			{
			case 2:
				findViewById(lastClickX*100+510000+lastClickY).setBackgroundResource(specialImg[specialColor[lv-1][lastClickX][lastClickY]]);
				break;
			default:
				findViewById(lastClickX*100+510000+lastClickY).setBackgroundResource(specialImg[0]);
				changeSpecialColor(id, nowSpecialColor[lastClickX][lastClickY]);
				break;
			}
		}
		// Every tap is recorded so that a waiting select special knows which cell it came from.
		lastClickX = x;
		lastClickY = y;
		lastClickId = id;
	}
	
	/**
	 * Restarts the current lv: clears counters and drag state, loads the start grid into the live
	 * arrays and snapshot 0, rebuilds the grid views if the size changed, then repaints every
	 * cell. Retry, restart and Next use it; Next raises lv first.
	 */
	public void reset()
	{
		initDrag = false;
		onTouchDrag = false;
		started = true;
		step = 0;
		fakeStep = 0;
		diff = (lv-1)/30;
		btnState = 0;
		updatePlayLv();
		updatePlayMove();
		updatePlayBest();
		updatePlayMin();
		
		Log.d("FreeMode_PlayView", "1");
		
		nowColor = new int[gridSize[diff]][gridSize[diff]];
		nowSpecialColor = new int[gridSize[diff]][gridSize[diff]];
		
		Log.d("FreeMode_PlayView", "2");
		
		for(int x=0; x<gridSize[diff]; x++)
		{
			Log.d("FreeMode_PlayView", "3");
			for(int y=0; y<gridSize[diff]; y++)
			{
				Log.d("FreeMode_PlayView", "4");
				if (lv<=150)
				{
					nowColor[x][y] = startColor1[lv-1][x][y];
				}
				else
				{
					nowColor[x][y] = startColor2[lv-150-1][x][y];
				}
				nowSpecialColor[x][y] = specialColor[lv-1][x][y];
				fakeColor[fakeStep][x][y] = nowColor[x][y];
				fakeSpecialColor[fakeStep][x][y] = nowSpecialColor[x][y];
				Log.d("FreeMode_PlayView", "5");
			}
		}
		Log.d("FreeMode_PlayView", "6");
		// Once Next crosses a multiple of 30 the old cells no longer match the grid size, so the
		// three containers are emptied and refilled; initBigGrid also recomputes colorX and colorY
		// for the new size.
		if(lastDiff!=diff)
		{
			((ViewGroup)findViewById(smallGridId)).removeAllViews();
			((ViewGroup)findViewById(bigGridId)).removeAllViews();
			((ViewGroup)findViewById(bigBtnId)).removeAllViews();
			initSmallGrid();
			initBigGrid();
			lastDiff = diff;
		}
		// Every cell is repainted because, when the size stays the same, the views still show the
		// previous level or position.
		for(int y=0; y<gridSize[diff]; y++)
		{
			for(int x=0; x<gridSize[diff]; x++)
			{
				if (lv<=150)
				{
					findViewById(530000+(x*100)+y).setBackgroundResource(smallColorImg[finishColor1[lv-1][x][y]]);
				}
				else
				{
					findViewById(530000+(x*100)+y).setBackgroundResource(smallColorImg[finishColor2[lv-150-1][x][y]]);
				}
				if (lv<=150)
				{
					findViewById((x*100)+520000+y).setBackgroundResource(bigColorImg[startColor1[lv-1][x][y]]);
				}
				else
				{
					findViewById((x*100)+520000+y).setBackgroundResource(bigColorImg[startColor2[lv-150-1][x][y]]);	
				}
				findViewById(510000+(x*100)+y).setBackgroundResource(specialImg[specialColor[lv-1][x][y]]);
			}
		}
		// Frame pictures for the current grid size.
		findViewById(smallGridId).setBackgroundResource(smallGridImg[diff]);
		findViewById(bigGridId).setBackgroundResource(bigGridImg[diff]);
	}
	
	/**
	 * Routes clicks on tabs and popup buttons by view id.
	 */
	@Override
	public void onClick(View v)
    {
		int id = v.getId();
		switch(id)
        {
    	case retryId:
			// canRetry is set each time checkFinish runs and cleared here, so the retry tab works
			// again only after another move or drag.
			if(canRetry)
            {
				Sound.play(this, btnSound);
				reset();
				canRetry = false;
			}
			break;
		case backId:
			back();
			break;
		case stepId:
			stepBack();
			break;
		case popupNextId:
			// Levels run from 1 to 240. Past 240 the increment is undone and the toast shows.
			lv++;
			if(lv<241)
			{
				reset();
				mPopupWindowComplete.dismiss();
				mPopupWindowperfect.dismiss();
				// mobile-ad
				if (!interstitial.isAdAvailable())
                {
					 adSetup();
                }
			}
			else
			{
				lv--;
				Toast.makeText(getApplicationContext(), "COMING SOON!", Toast.LENGTH_SHORT).show();
			}
			break;
		case popupRetryId:
			reset();
			mPopupWindowComplete.dismiss();
			mPopupWindowperfect.dismiss();
			break;
		// The popup is open, so back closes it and play continues.
		case backPopupResumeId:
			back();
			break;
		case backPopupRestartId:
			// back closes the popup, then the level starts again.
			back();
			reset();
			break;
		case backPopupBackId:
			// next keeps the music playing across the switch; the level list receives the track
			// and the current diff.
			next=true;
			goToNextActivity = new Intent(getApplicationContext(), FreeMode_LvView.class);
			goToNextActivity.putExtra("music", bgMusic);
			goToNextActivity.putExtra("diff", diff);
			startActivity(goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
			break;
		case backPopupMenuId:
			next=true;
			goToNextActivity = new Intent(getApplicationContext(), MenuView.class);
			goToNextActivity.putExtra("music", bgMusic);
			startActivity(goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
			break;
        }
    }

	/**
	 * Handles every event on the overlay buttons. A gesture that starts on a drag special, code 16
	 * to 27, moves it cell by cell; any other gesture counts as a tap only if it is released
	 * inside the cell where it began. Returns false, so the button still handles the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int id = v.getId();
		int touchX = (int)event.getRawX();
		int touchY = (int)event.getRawY();
		int x, y;
		y = id%100000%10000%1000%100;
		x = (id%100000%10000-y)/100;
		
		// The start cell is captured once per gesture; later events keep arriving with the same
		// view, so the special's current cell is tracked in onTouchDragX, onTouchDragY and
		// onTouchDragId instead of v.
		if(initDrag==false)
		{
			onTouchDragId = id;
			onTouchDragY = onTouchDragId%100000%10000%1000%100;
			onTouchDragX = (onTouchDragId%100000%10000-onTouchDragY)/100;
			initDrag = true;
		}
		
		// onTouchDrag keeps the gesture in drag mode after the special has left its start cell.
		if((nowSpecialColor[onTouchDragX][onTouchDragY]>=16&&nowSpecialColor[onTouchDragX][onTouchDragY]<=27)||onTouchDrag)
		{
			onTouchDrag = true;
			switch(event.getAction())
			{
			case MotionEvent.ACTION_UP:
				initDrag = false;
				onTouchDrag = false;
				// A drag that painted cells without reaching its last stage counts as one move
				// here; a drag that reached its last stage was already counted.
				if(dragChange)
				{
					step++;
					fakeStep++;
					dragChange = false;
				}
				
				for(int row=0; row<gridSize[diff]; row++)
				{
					for(int col=0; col<gridSize[diff]; col++)
					{
						fakeColor[fakeStep][row][col] = nowColor[row][col];
						fakeSpecialColor[fakeStep][row][col] = nowSpecialColor[row][col];
					}
				}
				
				checkFinish();
				break;
				
			// Horizontal moves are tested first and at most one cell is taken per event. The
			// finger must cross an edge of the current cell, and the next cell must be in the
			// grid, not a hole and free of specials.
			case MotionEvent.ACTION_MOVE:
				if(touchX<colorX[onTouchDragX])
				{
					if(onTouchDragX!=0 && nowColor[onTouchDragX-1][onTouchDragY]!=0 && nowSpecialColor[onTouchDragX-1][onTouchDragY]==0)
					{
						Sound.play(this, specialSound);
						findViewById(onTouchDragId+10000-100).setBackgroundResource(bigColorImg[nowColor[onTouchDragX][onTouchDragY]]);
						nowColor[onTouchDragX-1][onTouchDragY]=nowColor[onTouchDragX][onTouchDragY];
						// The neighbour takes the dragged cell's colour. The code moves through
						// three stages: 16–19 become 20–23, 20–23 become 24–27, and 24–27 paint
						// one last cell and vanish. The offset within a stage records the
						// direction, up 0, right 1, down 2, left 3, so a 17 dragged left becomes
						// 23.
						if(nowSpecialColor[onTouchDragX][onTouchDragY]>=16&&nowSpecialColor[onTouchDragX][onTouchDragY]<=19)
						{
							dragChange = true;
							findViewById(onTouchDragId-100).setBackgroundResource(specialImg[23]);
							nowSpecialColor[onTouchDragX-1][onTouchDragY]=23;
						}
						else if(nowSpecialColor[onTouchDragX][onTouchDragY]>=20&&nowSpecialColor[onTouchDragX][onTouchDragY]<=23)
						{
							dragChange = true;
							findViewById(onTouchDragId-100).setBackgroundResource(specialImg[27]);
							nowSpecialColor[onTouchDragX-1][onTouchDragY]=27;
						}
						else if(nowSpecialColor[onTouchDragX][onTouchDragY]>=24&&nowSpecialColor[onTouchDragX][onTouchDragY]<=27)
						{
							// Last stage: both cells lose the special, the gesture ends, and the
							// drag is counted here as one move, so painting three cells costs one
							// move.
							dragChange = false;
							findViewById(onTouchDragId-100).setBackgroundResource(specialImg[0]);
							nowSpecialColor[onTouchDragX-1][onTouchDragY]=0;
							findViewById(510000+onTouchDragX*100+onTouchDragY).setBackgroundResource(specialImg[0]);
							nowSpecialColor[onTouchDragX][onTouchDragY]=0;
							initDrag = false;
							onTouchDrag = false;
							step++;
							fakeStep++;
							
							for(int row=0; row<gridSize[diff]; row++)
							{
								for(int col=0; col<gridSize[diff]; col++)
								{
									fakeColor[fakeStep][row][col] = nowColor[row][col];
									fakeSpecialColor[fakeStep][row][col] = nowSpecialColor[row][col];
								}
							}
							
							checkFinish();
						}
						// For leftward moves the old cell is cleared and the tracked position
						// moves after any stage; the other directions do this inside each stage.
						findViewById(510000+onTouchDragX*100+onTouchDragY).setBackgroundResource(specialImg[0]);
						nowSpecialColor[onTouchDragX][onTouchDragY]=0;
						onTouchDragId-=100;
						onTouchDragX--;
					}
				}
				else if(touchX>colorX[onTouchDragX+1])
				{
					// Rightward: 16–19 become 21 and 20–23 become 25.
					if(onTouchDragX!=gridSize[diff]-1&&nowColor[onTouchDragX+1][onTouchDragY]!=0&&nowSpecialColor[onTouchDragX+1][onTouchDragY]==0)
					{
						Sound.play(this, specialSound);
						findViewById(onTouchDragId+10000+100).setBackgroundResource(bigColorImg[nowColor[onTouchDragX][onTouchDragY]]);
						nowColor[onTouchDragX+1][onTouchDragY]=nowColor[onTouchDragX][onTouchDragY];
						if(nowSpecialColor[onTouchDragX][onTouchDragY]>=16&&nowSpecialColor[onTouchDragX][onTouchDragY]<=19)
						{
							dragChange = true;
							findViewById(onTouchDragId+100).setBackgroundResource(specialImg[21]);
							nowSpecialColor[onTouchDragX+1][onTouchDragY]=21;
							findViewById(510000+onTouchDragX*100+onTouchDragY).setBackgroundResource(specialImg[0]);
							nowSpecialColor[onTouchDragX][onTouchDragY]=0;
							onTouchDragId+=100;
							onTouchDragX++;
						}
						else if(nowSpecialColor[onTouchDragX][onTouchDragY]>=20&&nowSpecialColor[onTouchDragX][onTouchDragY]<=23)
						{
							dragChange = true;
							findViewById(onTouchDragId+100).setBackgroundResource(specialImg[25]);
							nowSpecialColor[onTouchDragX+1][onTouchDragY]=25;
							findViewById(510000+onTouchDragX*100+onTouchDragY).setBackgroundResource(specialImg[0]);
							nowSpecialColor[onTouchDragX][onTouchDragY]=0;
							onTouchDragId+=100;
							onTouchDragX++;
						}
						else if(nowSpecialColor[onTouchDragX][onTouchDragY]>=24&&nowSpecialColor[onTouchDragX][onTouchDragY]<=27)
						{
							dragChange = false;
							findViewById(onTouchDragId+100).setBackgroundResource(specialImg[0]);
							nowSpecialColor[onTouchDragX+1][onTouchDragY]=0;
							findViewById(510000+onTouchDragX*100+onTouchDragY).setBackgroundResource(specialImg[0]);
							nowSpecialColor[onTouchDragX][onTouchDragY]=0;
							onTouchDragId+=100;
							onTouchDragX++;
							initDrag = false;
							onTouchDrag = false;
							step++;
							fakeStep++;
							
							for(int row=0; row<gridSize[diff]; row++)
							{
								for(int col=0; col<gridSize[diff]; col++)
								{
									fakeColor[fakeStep][row][col] = nowColor[row][col];
									fakeSpecialColor[fakeStep][row][col] = nowSpecialColor[row][col];
								}
							}
							
							checkFinish();
						}
					}
				}
				else if(touchY<colorY[onTouchDragY])
				{
					// Upward: 16–19 become 20 and 20–23 become 24.
					if(onTouchDragY!=0&&nowColor[onTouchDragX][onTouchDragY-1]!=0&&nowSpecialColor[onTouchDragX][onTouchDragY-1]==0)
					{
						if(onTouchDragY!=0)
						{
							Sound.play(this, specialSound);
							findViewById(onTouchDragId+10000-1).setBackgroundResource(bigColorImg[nowColor[onTouchDragX][onTouchDragY]]);
							nowColor[onTouchDragX][onTouchDragY-1]=nowColor[onTouchDragX][onTouchDragY];
							if(nowSpecialColor[onTouchDragX][onTouchDragY]>=16&&nowSpecialColor[onTouchDragX][onTouchDragY]<=19)
							{
								dragChange = true;
								findViewById(onTouchDragId-1).setBackgroundResource(specialImg[20]);
								nowSpecialColor[onTouchDragX][onTouchDragY-1]=20;
								findViewById(510000+onTouchDragX*100+onTouchDragY).setBackgroundResource(specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY]=0;
								onTouchDragId--;
								onTouchDragY--;
							}
							else if(nowSpecialColor[onTouchDragX][onTouchDragY]>=20&&nowSpecialColor[onTouchDragX][onTouchDragY]<=23)
							{
								dragChange = true;
								findViewById(onTouchDragId-1).setBackgroundResource(specialImg[24]);
								nowSpecialColor[onTouchDragX][onTouchDragY-1]=24;
								findViewById(510000+onTouchDragX*100+onTouchDragY).setBackgroundResource(specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY]=0;
								onTouchDragId--;
								onTouchDragY--;
							}
							else if(nowSpecialColor[onTouchDragX][onTouchDragY]>=24&&nowSpecialColor[onTouchDragX][onTouchDragY]<=27)
							{
								dragChange = false;
								findViewById(onTouchDragId-1).setBackgroundResource(specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY-1]=0;
								findViewById(510000+onTouchDragX*100+onTouchDragY).setBackgroundResource(specialImg[0]);
								nowSpecialColor[onTouchDragX][onTouchDragY]=0;
								onTouchDragId--;
								onTouchDragY--;
								initDrag = false;
								onTouchDrag = false;
								step++;
								fakeStep++;
								
								for(int row=0; row<gridSize[diff]; row++)
								{
									for(int col=0; col<gridSize[diff]; col++)
									{
										fakeColor[fakeStep][row][col] = nowColor[row][col];
										fakeSpecialColor[fakeStep][row][col] = nowSpecialColor[row][col];
									}
								}
								
								checkFinish();
							}
						}
					}
				}
				else if(touchY>colorY[onTouchDragY+1])
				{
					// Downward: 16–19 become 22 and 20–23 become 26.
					if(onTouchDragY!=gridSize[diff]-1&&nowColor[onTouchDragX][onTouchDragY+1]!=0&&nowSpecialColor[onTouchDragX][onTouchDragY+1]==0)
					{
						Sound.play(this, specialSound);
						findViewById(onTouchDragId+10000+1).setBackgroundResource(bigColorImg[nowColor[onTouchDragX][onTouchDragY]]);
						nowColor[onTouchDragX][onTouchDragY+1]=nowColor[onTouchDragX][onTouchDragY];
						if(nowSpecialColor[onTouchDragX][onTouchDragY]>=16&&nowSpecialColor[onTouchDragX][onTouchDragY]<=19)
						{
							dragChange = true;
							findViewById(onTouchDragId+1).setBackgroundResource(specialImg[22]);
							nowSpecialColor[onTouchDragX][onTouchDragY+1]=22;
							findViewById(510000+onTouchDragX*100+onTouchDragY).setBackgroundResource(specialImg[0]);
							nowSpecialColor[onTouchDragX][onTouchDragY]=0;
							onTouchDragId++;
							onTouchDragY++;
						}
						else if(nowSpecialColor[onTouchDragX][onTouchDragY]>=20&&nowSpecialColor[onTouchDragX][onTouchDragY]<=23)
						{
							dragChange = true;
							findViewById(onTouchDragId+1).setBackgroundResource(specialImg[26]);
							nowSpecialColor[onTouchDragX][onTouchDragY+1]=26;
							findViewById(510000+onTouchDragX*100+onTouchDragY).setBackgroundResource(specialImg[0]);
							nowSpecialColor[onTouchDragX][onTouchDragY]=0;
							onTouchDragId++;
							onTouchDragY++;
						}
						else if(nowSpecialColor[onTouchDragX][onTouchDragY]>=24&&nowSpecialColor[onTouchDragX][onTouchDragY]<=27)
						{
							dragChange = false;
							findViewById(onTouchDragId+1).setBackgroundResource(specialImg[0]);
							nowSpecialColor[onTouchDragX][onTouchDragY+1]=0;
							findViewById(510000+onTouchDragX*100+onTouchDragY).setBackgroundResource(specialImg[0]);
							nowSpecialColor[onTouchDragX][onTouchDragY]=0;
							onTouchDragId++;
							onTouchDragY++;
							initDrag = false;
							onTouchDrag = false;
							step++;
							fakeStep++;
							Sound.play(this, specialSound);
							
							for(int row=0; row<gridSize[diff]; row++)
							{
								for(int col=0; col<gridSize[diff]; col++)
								{
									fakeColor[fakeStep][row][col] = nowColor[row][col];
									fakeSpecialColor[fakeStep][row][col] = nowSpecialColor[row][col];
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
		}
		else
		{
			// Only the release counts, and only inside the start cell's edges, so sliding off a
			// cell cancels the tap; the flags are cleared so the next gesture captures its own
			// start cell.
			if(event.getAction()==MotionEvent.ACTION_UP)
			{
				if(touchX>colorX[x]&&touchX<colorX[x+1]&&touchY>colorY[y]&&touchY<colorY[y+1])
				{
					onClickColor(id);
				}
				initDrag = false;
				onTouchDrag = false;
			}
		}
		return false;
	}
	
	/**
	 * Undoes one move by loading snapshot fakeStep-1 into the live arrays and the colour and
	 * special views, so used specials come back. Any drag in progress is dropped first. The target
	 * grid is left alone, since nothing changes it during a level.
	 */
	private void stepBack()
	{
		int x, y;
		if(initDrag)
		{
			initDrag = false;
		}
		if(onTouchDrag)
		{
			onTouchDrag = false;
		}
		// At snapshot 0, the start position, there is nothing to undo.
		if(fakeStep!=0)
		{
			Sound.play(this, btnSound);
			fakeStep--;
			step--;
			updatePlayMove();
			
			for(y=0; y<gridSize[diff]; y++)
			{
				for(x=0; x<gridSize[diff]; x++)
				{
					findViewById(520000+x*100+y).setBackgroundResource(bigColorImg[fakeColor[fakeStep][x][y]]);
					findViewById(510000+x*100+y).setBackgroundResource(specialImg[fakeSpecialColor[fakeStep][x][y]]);
					nowColor[x][y] = fakeColor[fakeStep][x][y];
					nowSpecialColor[x][y] = fakeSpecialColor[fakeStep][x][y];
				}
			}
		}
	}
	
	/**
	 * While a level is in play, shows or hides the pause popup, with onClickBack tracking which;
	 * after a finish it leaves for the level list, passing the track and diff.
	 */
	public void back()
	{
		if(started)
		{
			if(onClickBack)
			{
				mPopupWindowBack.dismiss();
				onClickBack = false;
			}
			else
			{
				Sound.play(this, btnSound);
				mPopupWindowBack.showAtLocation(rl, Gravity.CENTER, 0, 0);
				onClickBack = true;
			}
		}
		else
		{
			next=true;
			goToNextActivity = new Intent(getApplicationContext(), FreeMode_LvView.class);
			goToNextActivity.putExtra("music", bgMusic);
			goToNextActivity.putExtra("diff", diff);
			startActivity(goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		}
	}
	
	/**
	 * The back key goes through back(); other keys do nothing here. Returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		return false;
	}
	
	private void showAd()
	{
		// nextInt(10)==1 holds about one time in ten, and the ad is shown only if one has been
		// fetched.
		Random rand = new Random();
		if (rand.nextInt(10)==1)
		{
			if (interstitial.isAdAvailable())
			{
				interstitial.display();
			}
		}
	}
	
	/**
	 * Inserts a new best row for the level.
	 */
	private void DBInsertGrade(int lv, int step)
	{
		db.open();
		db.insertTitle1(lv, step);
		db.close();
	}
	
	/**
	 * Writes the level's best; when updateTitle1 returns false, a new row is inserted instead.
	 */
	private void DBUpdateGrade(int lv, int step)
	{
		db.open();
		if(db.updateTitle1(lv,step)==false)
		{
			DBInsertGrade(lv,step);
		}
		db.close();
	}
	
	/**
	 * Parses column 1 of the level's first row; with no row it returns 0, which checkFinish and
	 * the Best label treat as no record.
	 */
	private int DBGet(int lv)
	{
		int best;
		db.open();
		Cursor c = db.getTitle1(lv);
		if(c.moveToFirst())
		{
			best = Integer.valueOf(c.getString(1));
		}
		else
		{
			best = 0;
		}
		c.close();
		db.close();
		return best;
	}
}
