/*
 * Builds the main menu screen in code on a full-screen RelativeLayout, placing every element on a
 * 640-unit-tall design canvas that is scaled to the screen height and centred horizontally by
 * _addX. The menu buttons fade in one after another, and the end of the first fade reads a
 * database row that decides whether to open the five-page tutorial popup automatically or, when
 * the launching intent asks for it, to show a rating dialog; only then does canPress let taps
 * through. Tapping a mode button runs a strip animation under it and fades the menu out, and when
 * the last fade ends the chosen activity starts and this one finishes. The tutorial is driven by
 * popupIndex through popup and popupDot, while back() either closes the rating dialog, closes the
 * tutorial, or toggles an exit-confirmation popup.
 */
package daldenix.touchgrid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

/**
 * Every button it creates uses this activity as its click listener, so all taps arrive in onClick
 * and are filtered there by canPress.
 */
public class MenuView extends Activity implements View.OnClickListener {
	
	/**
	 * Root layout of the menu; it is also the anchor for both popups and the parent of the
	 * short-lived strip views with ids 1000 to 1006.
	 */
	RelativeLayout rl;
	/**
	 * Frame animation of the most recently added button strip; it is replaced on each tap.
	 */
	AnimationDrawable btnAd;
	
	/**
	 * Chosen destination, 0 to 5, set in onClick and read when the fade-out ends to pick the next
	 * activity; it also selects which strip view fades out with the buttons.
	 */
	int modeIndex;
	int btnIndex = 0;
	
	/**
	 * Pixels per design unit: screen height divided by 640.
	 */
	double _scale;
	double _scaleW;
	double _scaleH;
	/**
	 * Horizontal offset that centres the 9:16 canvas on the screen; it is negative on screens
	 * narrower than 9:16.
	 */
	double _addX;
	
	int _screenW;
	int _screenH;
	
	/**
	 * True while the exit-confirmation popup is showing; back() toggles it.
	 */
	boolean onClickBack = false;
	/**
	 * Set when the tutorial was opened automatically on first launch.
	 */
	boolean started = false;
	
	//Menu button ids
	final int freePlayId = 3001;
	/**
	 * The ids are matched in onClick's switch, so each must be distinct; strip views use 1000 to
	 * 1006 and tutorial dots 10000 to 10004, outside this range.
	 */
	final int challengeId = 3002;
	final int timeTrialId = 3003;
	final int missionId = 3004;
	final int settingId = 3005;
	final int aboutId = 3006;
	final int tutorialId = 3007;
	final int lineId = 3011;
	
	//Tutorial and popup view ids
	final int bigGridId = 3012;
	final int tut_backId = 3013;
	final int tut_nextId = 3014;
	final int tut_RedId = 3016;
	final int tut_YellowId = 3017;
	final int tut_ArrowId = 3018;
	final int tut_gridId = 3019;
	final int tut_closeId = 3020;
	/**
	 * Yes ends the process and No closes the popup through back().
	 */
	final int backPopupYesId = 3021;
	final int backPopupNoId = 3022;
	
	/**
	 * Fade length in ms: fade-ins use it as is, fade-outs add 200, and each button starts 100 ms
	 * after the one above it.
	 */
	final int animDuration = 800;
	
	/**
	 * True once the rating dialog has been requested, so that back() dismisses the dialog before
	 * doing anything else.
	 */
	boolean rating = false;
	/**
	 * Gate for all taps and for the back key: false until the opening fade ends, and cleared by
	 * most taps so that a second tap cannot start another transition.
	 */
	boolean canPress = false;
	/**
	 * Set just before leaving for another activity or exiting, so that onPause keeps the music
	 * playing across the switch.
	 */
	boolean next = false;
	/**
	 * Lets onResume skip restarting the music once when the previous screen was already playing
	 * the same track.
	 */
	boolean changeBgMusic = false;

	/**
	 * Track id passed on in the music extra so that the next screen can tell which track is
	 * already playing.
	 */
	int bgMusic = R.raw.bgm;
	int btnSound = R.raw.menu_button;
	
	Typeface tf;
	
	//BackPopup
	PopupWindow mPopupWindowBack;
	RelativeLayout popupBackRl;
	
	//Tutorial
	RelativeLayout tutRl;
	PopupWindow mtutWindow;
	PopupWindow mPopupRater;
	ImageView tutRed, tutYellow, tutArrow, tutGrid;
	Button tutNext;
	AnimationDrawable tutRedAd, tutYellowAd, tutArrowAd;
	LinearLayout dotLl;
	/**
	 * Five page-indicator dots; index i marks tutorial page i+1.
	 */
	ImageView[] tutDotIV;
	TextView tutTV;
	/**
	 * Current tutorial page: 0 means the tutorial is closed, 1 to 5 are pages, and popup treats 6
	 * like 0.
	 */
	int popupIndex = 0;
	/**
	 * Page captions; popupDot shows entry index-1 for page index.
	 */
	String[] tutText = {"Make the color of Playing Box the same as Complete Box.", 
			"When you click the yellow grid in Playing Box,",
			"The grids adjacent to yellow grid will turn yellow.",
			"When you click the red grid in Playing Box,",
			"The grids adjacent to the red grid will turn red. Level completed!"};
	
	/**
	 * Posting to these handlers moves the work to a later pass of the main message queue instead
	 * of running it inside the animation callback.
	 */
	Handler tutorialHandler;
	Handler tutPage1Handler;
	Handler raterHandler;
	
    /**
     * Builds the layout and starts the fade-in, and taps stay disabled until the first button has
     * faded in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	rl = new RelativeLayout(this);
    	
    	rl.setBackgroundColor(Color.rgb(30, 30, 30));
        setContentView(rl);
        // init must run before menuAnim(0), because menuAnim looks the buttons up by id.
        init();
        menuAnim(0);
    }
    
    public void showRater() {
    	// The returned popup is kept so that back() can dismiss it.
    	mPopupRater = AppRater.showRateDialog(this, _screenW, _screenH, _addX, _scale);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Music stops when the app leaves the foreground, but not when this screen hands over to
    	// another activity, because that path sets next first.
    	if (!next) Music.stop(this);
    }
    
    @Override
    protected void onResume() {
    	// Cleared so that a later pause stops the music again.
    	next = false;
    	super.onResume();
    	// The launching intent must carry extras, because getExtras() is used directly. On the
    	// first resume, if the previous screen was already playing bgMusic, playback is left alone
    	// and changeBgMusic is set, so every later resume calls Music.play.
    	if (getIntent().getExtras().getInt("music") == bgMusic && !changeBgMusic) {
    		changeBgMusic = true;
    	}
    	else Music.play(this, bgMusic);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Removes the menu views and drops the references to views, popups and animations held in
    	// fields.
    	rl.removeAllViews();
    	for (int i = 0; i < tutDotIV.length; i++) tutDotIV[i] = null;
    	btnAd = null;
    	rl = null;
    	dotLl = null;
    	mPopupWindowBack = null;
    	tutRl = null;
    	mtutWindow = null;
    	mPopupRater = null;
    	tutRed = null;
    	tutYellow = null;
    	tutorialHandler = null;
    	tutArrow = null;
    	tutGrid = null;
    	tutNext = null;
    	tutRedAd = null;
    	tutYellowAd = null;
    	tutArrowAd = null;
    	tutTV = null;
    	System.gc();
    }
    
    /**
     * Builds the logo, seven buttons with a divider line between mission and tutorial, and then
     * the hidden exit popup.
     */
    public void init() {
            
        // initOther must come first because it sets the scale factors and the dot array used
        // below.
        initOther();
        
        // Positions are in design units and x is shifted by _addX; with _scale 2 the logo sits at
        // y 120 and measures 364 by 374 pixels.
        addIVToRL(R.drawable.other_touchgrid, 0, rl, _addX + scale(89), scale(60.045), scale(182), scale(187));
        // The text "0" is the marker for no text, so the button's image carries its label.
        addBtnToRL(R.drawable.menu_freeplay, freePlayId, "0", 0, rl, _addX + scale(105), scale(263), scale(150), scale(50.852));
        addBtnToRL(R.drawable.menu_challenge, challengeId, "0", 0, rl, _addX + scale(105), scale(316.852), scale(150), scale(50.851));
        addBtnToRL(R.drawable.menu_timetrial, timeTrialId, "0", 0, rl, _addX + scale(105), scale(373.702), scale(150), scale(49.298));
        addBtnToRL(R.drawable.menu_mission, missionId, "0", 0, rl, _addX + scale(105), scale(427.556), scale(150), scale(38.848));            
        addIVToRL(R.drawable.menu_line, lineId, rl, _addX + scale(129.268), scale(464), scale(101.322), scale(1));
        addBtnToRL(R.drawable.menu_tutorial, tutorialId, "0", 0, rl, _addX + scale(105), scale(483.140), scale(150), scale(31.835));
        addBtnToRL(R.drawable.menu_setting, settingId, "0", 0, rl, _addX + scale(105), scale(524.140), scale(150), scale(31.835));
        addBtnToRL(R.drawable.menu_about, aboutId, "0", 0, rl, _addX + scale(105), scale(562.168), scale(150), scale(31.835));
        
        initBackPopup();
        
    }
    
    /**
     * Builds a new tutorial overlay on every call, with new dots and animation views, and wraps it
     * in a new full-screen popup; callers show it afterwards with showAtLocation on rl.
     */
    public void initTutorial() {
    	
    	tutRl = new RelativeLayout(this);
    	tutRl.setBackgroundColor(Color.argb(250, 0, 0, 0));
    	
    	addIVToRL(R.drawable.tutorial_bg, 0, tutRl, _addX + scale(30), scale(38), scale(300), scale(485));

    	tutGrid = addIVToRLre(R.drawable.tutorial_grid1, tut_gridId, tutRl, _addX + scale(60.446), scale(242.780), scale(156.453), scale(156.454));
    	
    	// BACK and NEXT sit side by side below the card, each 150 units wide, together covering
    	// the card's span from x 30 to x 330.
    	addBtnToRLColor(Color.rgb(180, 180, 180), tut_backId, "BACK", Color.rgb(20, 20, 20), tutRl, _addX + scale(30), scale(522.958), scale(150), scale(50));
    	addBtnToRL(R.drawable.tutorial_close, tut_closeId, "0", 0, tutRl, _addX + scale(234.617), scale(60), scale(65), scale(36));
    	tutNext = addBtnToRLColor(Color.WHITE, tut_nextId, "NEXT", Color.rgb(0, 94, 255), tutRl, _addX + scale(180), scale(522.958), scale(150), scale(50));
    	
    	// The animated views are added after the grid image, so they draw on top of it.
    	tutRed = addIVToRLre(R.anim.tut_red_anim, tut_RedId, tutRl, _addX + scale(157), scale(221.9), scale(80), scale(80));
    	// The background must be an AnimationDrawable for this cast; setOneShot(false) makes it
    	// loop until popup stops it.
    	tutRedAd = (AnimationDrawable)tutRed.getBackground();
    	tutRedAd.setOneShot(false);
    	
    	tutYellow = addIVToRLre(R.anim.tut_yellow_anim, tut_YellowId, tutRl, _addX + scale(99), scale(280.9), scale(80), scale(80));
    	tutYellowAd = (AnimationDrawable)tutYellow.getBackground();
    	tutYellowAd.setOneShot(false);

    	tutArrow = addIVToRLre(R.anim.tut_arrow_anim, tut_ArrowId, tutRl, _addX + scale(148.979), scale(152.949), scale(148.868), scale(169.553));
    	tutArrowAd = (AnimationDrawable)tutArrow.getBackground();
    	tutArrowAd.setOneShot(false);
    	
    	// Starts with the first caption, and popupDot changes it on each page move. The non-zero
    	// color also applies the font and the scaled text size.
    	tutTV = addTVToRL(0, tutText[0], Color.WHITE, tutRl, _addX + scale(63.112), scale(454.946), scale(234.388));

    	// Dots sit in a full-width row, so the five dots are centred as a group.
    	dotLl = new LinearLayout(this);
    	dotLl.setGravity(Gravity.CENTER_HORIZONTAL);
    	// With _scale 2 each dot is 10 px wide, with about 19 px of margin on each side.
    	double dotMargin = scale(9.9065);
    	double dotSize = scale(5.062);
    	for (int i = 0; i < 5; i++) {
    		// Dot 0 starts with the selected image, matching page 1.
    		if (i == 0) tutDotIV[i] = addIVToLL(R.drawable.freemode_lv_dot1, i + 10000, dotLl, dotMargin, 0, dotMargin, dotSize, dotSize);
    		else tutDotIV[i] = addIVToLL(R.drawable.freemode_lv_dot0, i + 10000, dotLl, dotMargin, 0, dotMargin, dotSize, dotSize);
    	}
    	// The row spans the full screen width from x 0, without _addX, so the centring of the dots
    	// does not depend on the canvas offset.
    	addLLToRL(dotLl, 0, 0, tutRl, 0, scale(594.305), _screenW, dotSize);
    	
    	mtutWindow = new PopupWindow(tutRl, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    	mtutWindow.setAnimationStyle(R.style.PopUpAnimation);
    	
    }
    
    /**
     * Index 0 runs the staggered fade-in of the menu, index 1 runs the staggered fade-out and the
     * hand-off to the next activity, and any other value does nothing.
     */
    public void menuAnim(int index) {
    	switch(index) {
    	case 0:
    		// Each button gets its own AlphaAnimation whose start offset is 100 ms later than the
    		// one above, so the menu appears from top to bottom; the logo has no animation.
    		Animation freePlayFadeIn = new AlphaAnimation(0, 1);
            freePlayFadeIn.setInterpolator(new LinearInterpolator());
            freePlayFadeIn.setDuration(animDuration);
            freePlayFadeIn.setStartOffset(100);
            findViewById(freePlayId).startAnimation(freePlayFadeIn);
            // The adapter is created here for the listener, which opens it only when the fade
            // ends.
            final DBadapter db = new DBadapter(this);
            freePlayFadeIn.setAnimationListener(new Animation.AnimationListener() {
                // Runs when the first button has faded in, about 900 ms after the start (100 ms
                // offset plus 800 ms).
                public void onAnimationEnd(Animation animation) {
                	db.open();
                	Cursor c = db.getTitle2(7);
                	// No row 7 in the table means first launch: the tutorial opens through
                	// tutorialHandler and the row is written so it is not shown automatically again.
                	if (!c.moveToFirst()) {
                		started = true;
                		tutorialHandler.sendEmptyMessage(0);
                		db.insertTitle2(7, 1);
                	}
                	else {
                		// Only when row 7 exists: a rate extra of 1 in the launching intent queues
                		// the rating dialog through raterHandler.
                		if (getIntent().getExtras().getInt("rate") == 1) {
                    		raterHandler = new Handler() {
                    			public void handleMessage(Message msg) {
                    				showRater();
                    			}
                    		};
                    		rating = true;
                    		raterHandler.sendEmptyMessage(0);
                    	}
                		// Taps are enabled here; on the first-launch branch tutorialHandler
                		// enables them instead.
                		canPress = true;
                	}
            		c.close();
            		db.close();
                }
                public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationStart(Animation animation) {}
            });
            Animation challengeFadeIn = new AlphaAnimation(0, 1);
            challengeFadeIn.setInterpolator(new LinearInterpolator());
            challengeFadeIn.setDuration(animDuration);
            challengeFadeIn.setStartOffset(200);
            findViewById(challengeId).startAnimation(challengeFadeIn);
            Animation timeTrialFadeIn = new AlphaAnimation(0, 1);
            timeTrialFadeIn.setInterpolator(new LinearInterpolator());
            timeTrialFadeIn.setDuration(animDuration);
            timeTrialFadeIn.setStartOffset(300);
            findViewById(timeTrialId).startAnimation(timeTrialFadeIn);
            Animation missionFadeIn = new AlphaAnimation(0, 1);
            missionFadeIn.setInterpolator(new LinearInterpolator());
            missionFadeIn.setDuration(animDuration);
            missionFadeIn.setStartOffset(400);
            findViewById(missionId).startAnimation(missionFadeIn);
            Animation lineFadeIn = new AlphaAnimation(0, 1);
            lineFadeIn.setInterpolator(new LinearInterpolator());
            lineFadeIn.setDuration(animDuration);
            lineFadeIn.setStartOffset(500);
            findViewById(lineId).startAnimation(lineFadeIn);
            Animation tutorialFadeIn = new AlphaAnimation(0, 1);
            tutorialFadeIn.setInterpolator(new LinearInterpolator());
            tutorialFadeIn.setDuration(animDuration);
            tutorialFadeIn.setStartOffset(600);
            findViewById(tutorialId).startAnimation(tutorialFadeIn);
            Animation settingFadeIn = new AlphaAnimation(0, 1);
            settingFadeIn.setInterpolator(new LinearInterpolator());
            settingFadeIn.setDuration(animDuration);
            settingFadeIn.setStartOffset(700);
            findViewById(settingId).startAnimation(settingFadeIn);
            Animation aboutFadeIn = new AlphaAnimation(0, 1);
            aboutFadeIn.setInterpolator(new LinearInterpolator());
            aboutFadeIn.setDuration(animDuration);
            aboutFadeIn.setStartOffset(800);
            findViewById(aboutId).startAnimation(aboutFadeIn);
    		break;
    	// Fade-outs last 1000 ms and keep their end state through setFillAfter, so the buttons
    	// stay hidden until the activity finishes.
    	case 1:
    		Animation freePlayFadeOut = new AlphaAnimation(1, 0);
            freePlayFadeOut.setInterpolator(new LinearInterpolator());
            freePlayFadeOut.setDuration(animDuration+200);
            freePlayFadeOut.setStartOffset(100);
            freePlayFadeOut.setFillAfter(true);
            findViewById(freePlayId).startAnimation(freePlayFadeOut);
            // The strip under the tapped button, with id 1000 plus modeIndex, shares its button's
            // Animation object and fades with it.
            if (modeIndex == 0) findViewById(1000).startAnimation(freePlayFadeOut);
            
            Animation challengeFadeOut = new AlphaAnimation(1, 0);
            challengeFadeOut.setInterpolator(new LinearInterpolator());
            challengeFadeOut.setDuration(animDuration+200);
            challengeFadeOut.setStartOffset(200);
            challengeFadeOut.setFillAfter(true);
            findViewById(challengeId).startAnimation(challengeFadeOut);
            if (modeIndex == 1) findViewById(1001).startAnimation(challengeFadeOut);

            Animation timeTrialFadeOut = new AlphaAnimation(1, 0);
            timeTrialFadeOut.setInterpolator(new LinearInterpolator());
            timeTrialFadeOut.setDuration(animDuration+200);
            timeTrialFadeOut.setStartOffset(300);
            timeTrialFadeOut.setFillAfter(true);
            findViewById(timeTrialId).startAnimation(timeTrialFadeOut);
            if (modeIndex == 2) findViewById(1002).startAnimation(timeTrialFadeOut);
            
            Animation missionFadeOut = new AlphaAnimation(1, 0);
            missionFadeOut.setInterpolator(new LinearInterpolator());
            missionFadeOut.setDuration(animDuration+200);
            missionFadeOut.setStartOffset(400);
            missionFadeOut.setFillAfter(true);
            findViewById(missionId).startAnimation(missionFadeOut);
            if (modeIndex == 3) findViewById(1003).startAnimation(missionFadeOut);
            
            Animation lineFadeOut = new AlphaAnimation(1, 0);
            lineFadeOut.setInterpolator(new LinearInterpolator());
            lineFadeOut.setDuration(animDuration+200);
            lineFadeOut.setStartOffset(500);
            lineFadeOut.setFillAfter(true);
            findViewById(lineId).startAnimation(lineFadeOut);
            
            Animation tutorialFadeOut = new AlphaAnimation(1, 0);
            tutorialFadeOut.setInterpolator(new LinearInterpolator());
            tutorialFadeOut.setDuration(animDuration+200);
            tutorialFadeOut.setStartOffset(600);
            tutorialFadeOut.setFillAfter(true);
            findViewById(tutorialId).startAnimation(tutorialFadeOut);
            if (modeIndex == 4) findViewById(1004).startAnimation(tutorialFadeOut);
            
            Animation settingFadeOut = new AlphaAnimation(1, 0);
            settingFadeOut.setInterpolator(new LinearInterpolator());
            settingFadeOut.setDuration(animDuration+200);
            settingFadeOut.setStartOffset(700);
            settingFadeOut.setFillAfter(true);
            findViewById(settingId).startAnimation(settingFadeOut);
            if (modeIndex == 4) findViewById(1004).startAnimation(settingFadeOut);
            
            Animation aboutFadeOut = new AlphaAnimation(1, 0);
            aboutFadeOut.setInterpolator(new LinearInterpolator());
            aboutFadeOut.setDuration(animDuration+200);
            aboutFadeOut.setStartOffset(800);
            aboutFadeOut.setFillAfter(true);
            findViewById(aboutId).startAnimation(aboutFadeOut);
            if (modeIndex == 5) findViewById(1005).startAnimation(aboutFadeOut);
            // The about fade starts last, at 800 ms, and ends at 1800 ms, so its end marks the end
            // of the whole fade-out.
            aboutFadeOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                	// modeIndex is 0 to 5 here, because menuAnim(1) is only called from the six
                	// mode-button cases, each of which sets modeIndex first.
                	Intent goToNextActivity = null;
            		switch (modeIndex) {
            		case 0:
        		        goToNextActivity = new Intent(getApplicationContext(), FreeMode_DiffView.class);
        		        break;
            		case 1:
            			goToNextActivity = new Intent(getApplicationContext(), Challenge_PlayView.class);
            			break;
            		case 2:
            			goToNextActivity = new Intent(getApplicationContext(), TimeTrial_DiffView.class);
            			// The time-trial and mission screens receive their starting values as
            			// extras.
            			goToNextActivity.putExtra("time", 0);
            			goToNextActivity.putExtra("size", 0);
            			goToNextActivity.putExtra("diff", 0);
            			break;
            		case 3:
            			goToNextActivity = new Intent(getApplicationContext(), Mission_DiffView.class);
            			goToNextActivity.putExtra("page", 0);
            			goToNextActivity.putExtra("lv", 1);
            			break;
            		case 4:
            			goToNextActivity = new Intent(getApplicationContext(), SettingView.class);
            			break;
            		case 5:
            			goToNextActivity = new Intent(getApplicationContext(), AboutUsView.class);
            			break;
            		}
            		// next is set before startActivity so that the coming onPause leaves the music
            		// on.
            		next = true;
            		goToNextActivity.putExtra("music", bgMusic);
            		startActivity(goToNextActivity);	
            		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            		finish();
                }
                public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {}
            });
            break;
    	}
    }
    
    /**
     * Adds an image whose background is the given resource: x and y become left and top margins in
     * the RelativeLayout, the double sizes are truncated to whole pixels, and an id of 0 leaves
     * the view without an id. It returns the view, unlike addIVToRL.
     */
    public ImageView addIVToRLre(int img, int id, RelativeLayout rl, double x, double y, double w, double h) {
    	ImageView iv = new ImageView(this);
    	if (id != 0) iv.setId(id);
        iv.setBackgroundResource(img);
        LayoutParams params = new LayoutParams((int)w, (int)h);
        params.leftMargin = (int)x;
        params.topMargin = (int)y;
        rl.addView(iv, params);
        return iv;
    }
    
    public void addIVToRL(int img, int id, RelativeLayout rl, double x, double y, double w, double h) {
    	ImageView iv = new ImageView(this);
    	if (id != 0) iv.setId(id);
        iv.setBackgroundResource(img);
        LayoutParams params = new LayoutParams((int)w, (int)h);
        params.leftMargin = (int)x;
        params.topMargin = (int)y;
        rl.addView(iv, params);
    }
    
    /**
     * Nests rl1 inside rl2 at the given position; a bg or id of 0 is skipped.
     */
    public void addRLToRL(RelativeLayout rl1, int bg, int id, RelativeLayout rl2, double x, double y, double w, double h) {
    	if (id != 0) rl1.setId(id);
    	if (bg != 0) {
    		Resources res = getResources();
    		Drawable drawable = res.getDrawable(bg);
    		rl1.setBackgroundDrawable(drawable);
    	}
        LayoutParams params = new LayoutParams((int)w, (int)h);
        params.leftMargin = (int)x;
        params.topMargin = (int)y;
        rl2.addView(rl1, params);
    }
    
    /**
     * Same as addBtnToRL except that it returns the button.
     */
    public Button addBtnToRLre(int bg, int id, String text, int color, RelativeLayout rl, double x, double y, double w, double h) {
    	Button btn = new Button(this);
    	btn.setOnClickListener(this);
    	if (id != 0) btn.setId(id);
    	if (bg != 0) btn.setBackgroundResource(bg);
    	if (text != "0") {
    		btn.setText(text);
    		btn.setTextColor(color);
    	}
    	LayoutParams params = new LayoutParams((int)w, (int)h);
        params.leftMargin = (int)x;
        params.topMargin = (int)y;
        rl.addView(btn, params);
        return btn;
    }
    
    /**
     * Creates a button that reports to this activity's onClick, so its id must match a case there
     * for a tap to do anything.
     */
    public void addBtnToRL(int bg, int id, String text, int color, RelativeLayout rl, double x, double y, double w, double h) {
    	Button btn = new Button(this);
    	btn.setOnClickListener(this);
    	if (id != 0) btn.setId(id);
    	if (bg != 0) btn.setBackgroundResource(bg);
    	if (text != "0") {
    		btn.setText(text);
    		btn.setTextColor(color);
    	}
    	LayoutParams params = new LayoutParams((int)w, (int)h);
        params.leftMargin = (int)x;
        params.topMargin = (int)y;
        rl.addView(btn, params);
    }
    
    /**
     * x and rightMargin set the space on both sides of each view, and a weight of 0 keeps the
     * given size.
     */
    public ImageView addIVToLL(int img, int id, LinearLayout ll, double x, double y, double rightMargin, double w, double h) {
    	ImageView iv = new ImageView(this);
    	if (id != 0) iv.setId(id);
        iv.setBackgroundResource(img);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)w, (int)h, 0);
        params.leftMargin = (int)x;
        params.topMargin = (int)y;
        params.rightMargin = (int)rightMargin;
        ll.addView(iv, params);
        return iv;
    }
    
    /**
     * Places a LinearLayout inside a RelativeLayout at absolute margins; a bg or id of 0 is
     * skipped.
     */
    public void addLLToRL(LinearLayout ll, int bg, int id, RelativeLayout rl, double x, double y, double w, double h) {
    	if (id != 0) ll.setId(id);
    	if (bg != 0) {
	    	Resources res = getResources();
	        Drawable drawable = res.getDrawable(bg);
	        ll.setBackgroundDrawable(drawable);
    	}
        LayoutParams params = new LayoutParams((int)w, (int)h);
        params.leftMargin = (int)x;
        params.topMargin = (int)y;
        rl.addView(ll, params);
    }
    
    /**
     * Width is fixed and height wraps the text, so long captions wrap onto extra lines. A color of
     * 0 keeps the default style; any other color also sets the font and an 18-unit size, which is
     * 36 px at _scale 2.
     */
    public TextView addTVToRL(int id, String text, int color, RelativeLayout rl, double x, double y, double w) {
    	TextView tv = new TextView(this);
    	if (id != 0) tv.setId(id);
    	tv.setText(text);
    	if (color != 0) {
    		tv.setTextColor(color);
    		tv.setTypeface(tf);
    		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)scale(18));
    	}
    	LayoutParams params = new LayoutParams((int)w, LayoutParams.WRAP_CONTENT);
    	params.leftMargin = (int)x;
    	params.topMargin = (int)y;
    	rl.addView(tv, params);
    	return tv;
    }
    
    /**
     * Here bg is a color value rather than a resource id; text other than "0" gets the font,
     * loaded again on each call, and a 20-unit pixel size, and padding is cleared.
     */
    public Button addBtnToRLColor(int bg, int id, String text, int color, RelativeLayout rl, double x, double y, double w, double h) {
    	Button btn = new Button(this);
    	btn.setOnClickListener(this);
    	btn.setPadding(0, 0, 0, 0);
    	if (id != 0) btn.setId(id);
    	if (bg != 0) btn.setBackgroundColor(bg);
    	if (text != "0") {
    		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/PERSICOR.TTF");
    		btn.setTextColor(color);
    		btn.setText(text);
    		btn.setTypeface(tf);
    		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)scale(20));
    	}
    	LayoutParams params = new LayoutParams((int)w, (int)h);
        params.leftMargin = (int)x;
        params.topMargin = (int)y;
        rl.addView(btn, params);
        return btn;
    }

    /**
     * Converts design units to pixels; values are only truncated where the layout helpers cast
     * them to int.
     */
    public double scale(double value) {
    	return _scale*value;
    }
    
    /**
     * Builds the exit-confirmation overlay once as a full-screen popup that dims the menu; back()
     * shows and dismisses it.
     */
    public void initBackPopup() {
    	popupBackRl = new RelativeLayout(this);
        popupBackRl.setBackgroundColor(Color.argb(200, 0, 0, 0));
        
        addIVToRL(R.drawable.menu_popupback_bg, 0, popupBackRl, scale(80)+_addX, scale(219.126), scale(200), scale(201.748));
        addBtnToRL(R.drawable.menu_popupback_yes, backPopupYesId, "0", 0, popupBackRl, scale(99)+_addX, scale(325.56), scale(162), scale(34.25));
        addBtnToRL(R.drawable.menu_popupback_no, backPopupNoId, "0", 0, popupBackRl, scale(99)+_addX, scale(370.776), scale(162), scale(34.25));

    	mPopupWindowBack = new PopupWindow(popupBackRl, _screenW, _screenH);
        mPopupWindowBack.setAnimationStyle(R.style.PopUpAnimation);
    }
    
    public void initOther() {
    	// Created here so that the array exists when onDestroy loops over it, even if the tutorial
    	// was never opened.
    	tutDotIV = new ImageView[5];
    	tf = Typeface.createFromAsset(getAssets(), "fonts/PERSICOR.TTF");
    	_screenW = getWindowManager().getDefaultDisplay().getWidth();
        _screenH = getWindowManager().getDefaultDisplay().getHeight();
        // The canvas is 9:16 and as tall as the screen: on 1080x1920 it is 1080 wide with _scale 3
        // and _addX 0, and on 1200x1920 _addX is 60.
        _scaleW = 0.5625*_screenH;
        _scaleH = _screenH;
        _scale = _scaleH/640.0;
        _addX = (_screenW-_scaleW)/2.0;
        
        // Opens the tutorial at page 1 and then enables taps.
        tutorialHandler = new Handler() {
			public void handleMessage(Message msg) {
				initTutorial();
				popupIndex = 1;
				mtutWindow.showAtLocation(rl, Gravity.CENTER, 0, 0);
				popup(popupIndex);
				canPress = true;
			}
		};
    }
    
	@Override
	public void onClick(View v) {
		// Taps are ignored while canPress is false, for example during the opening fade or after a
		// mode button has started the transition.
		if (canPress) {
			Sound.play(this, btnSound);
			int id = v.getId();
			// The tutorial button and the tutorial's back and next buttons keep taps enabled;
			// every other button disables them until something sets canPress again.
			if (id != tutorialId && id != tut_nextId && id != tut_backId) canPress = false;
			
			switch(id) {
			// Each mode button adds a one-shot strip animation under itself with id 1000 plus
			// modeIndex and starts the fade-out; the activity switch itself happens in menuAnim's
			// listener.
			case freePlayId:
				modeIndex = 0;
				addIVToRL(R.anim.menu_btn_anim, 1000, rl, _addX + scale(112), scale(283.5), scale(140), scale(2));
				btnAd = (AnimationDrawable)findViewById(1000).getBackground();
				btnAd.setOneShot(true);
				btnAd.start();
				menuAnim(1);
				break;
			case challengeId:
				modeIndex = 1;
				addIVToRL(R.anim.menu_btn_anim, 1001, rl, _addX + scale(112), scale(338.3), scale(140), scale(2));
				btnAd = (AnimationDrawable)findViewById(1001).getBackground();
				btnAd.setOneShot(true);
				btnAd.start();
				menuAnim(1);
				break;
			case timeTrialId:
				modeIndex = 2;
				addIVToRL(R.anim.menu_btn_anim, 1002, rl, _addX + scale(112), scale(397), scale(140), scale(2));
				btnAd = (AnimationDrawable)findViewById(1002).getBackground();
				btnAd.setOneShot(true);
				btnAd.start();
				menuAnim(1);
				break;
			case missionId:
				modeIndex = 3;
				addIVToRL(R.anim.menu_btn_anim, 1003, rl, _addX + scale(112), scale(446.3), scale(140), scale(2));
				btnAd = (AnimationDrawable)findViewById(1003).getBackground();
				btnAd.setOneShot(true);
				btnAd.start();
				menuAnim(1);
				break;
			case settingId:
				modeIndex = 4;
				addIVToRL(R.anim.menu_btn_anim, 1004, rl, _addX + scale(112), scale(537.5), scale(140), scale(2));
				btnAd = (AnimationDrawable)findViewById(1004).getBackground();
				btnAd.setOneShot(true);
				btnAd.start();
				menuAnim(1);
				break;
			case aboutId:
				modeIndex = 5;
				addIVToRL(R.anim.menu_btn_anim, 1005, rl, _addX + scale(112), scale(577.403), scale(140), scale(2));
				btnAd = (AnimationDrawable)findViewById(1005).getBackground();
				btnAd.setOneShot(true);
				btnAd.start();
				menuAnim(1);
				break;
			// Builds a new overlay and opens it at page 1; the new dots and caption already show
			// page 1, so popupDot is not needed. The strip view 1006 is removed when popup closes
			// the tutorial.
			case tutorialId:
				addIVToRL(R.anim.menu_btn_anim, 1006, rl, _addX + scale(112), scale(498), scale(140), scale(2));
				btnAd = (AnimationDrawable)findViewById(1006).getBackground();
				btnAd.setOneShot(true);
				btnAd.start();
				initTutorial();
				popupIndex = 1;
				mtutWindow.showAtLocation(rl, Gravity.CENTER, 0, 0);
				popup(popupIndex);
				break;
			case tut_backId:
				// Back on page 1 closes the tutorial; on any other page it steps one page back and
				// updates the dots and caption.
				if (popupIndex == 0 || popupIndex == 1) back();
				else {
					popupIndex--;
					popup(popupIndex);
					popupDot(popupIndex);
				}
				break;
			case tut_nextId:
				// Next on page 5, which is labelled PLAY, closes the tutorial.
				if (popupIndex == 5) back();
				else {
					popupIndex++;
					popup(popupIndex);
					popupDot(popupIndex);
				}
				break;
			case tut_closeId:
				// canPress was cleared above, and popup(0) sets it again.
				popupIndex = 0;
				popup(popupIndex);
				break;
			case backPopupYesId:
				// Sets next and then ends the whole process.
				next = true;
				System.exit(0);
				break;
			case backPopupNoId:
				// back() dismisses the exit popup when no rating dialog is showing and the
				// tutorial is closed.
				back();
				break;
			}
		}
	}
	
	/**
	 * Moves the tutorial to page index by starting and stopping the looping animations and
	 * swapping the grid image; 0 and 6 close it.
	 */
	public void popup(int index) {
		switch(index) {
		case 0:
		case 6:
			popupIndex = 0;
			// Closing also removes the tutorial button's strip view 1006 and re-enables taps.
			mtutWindow.dismiss();
			canPress = true;
			rl.removeView(findViewById(1006));
			break;
		case 1:
			if (tutYellowAd.isRunning()) {
				tutYellowAd.stop();
				tutYellow.setVisibility(View.INVISIBLE);
			}
			// Page 1 restores the grid and arrow through tutPage1Handler, which posts the work to
			// the message queue instead of running it at once.
			tutPage1Handler = new Handler() {
				public void handleMessage(Message msg) {
					tutGrid.setBackgroundResource(R.drawable.tutorial_grid1);
					tutArrowAd.start();
					tutArrow.setVisibility(View.VISIBLE);
				}
			};
			tutPage1Handler.sendEmptyMessage(0);
			// Pages 1 and 4 reset the next button from the PLAY look that page 5 sets, since they
			// are the pages reached when leaving page 5 or opening a new overlay.
			popupNext();
			break;
		case 2:
			// Page 2 shows the yellow tap on the first grid: coming from page 1 it stops the
			// arrow, and coming from page 3 it swaps the grid back.
			if (tutArrowAd.isRunning()) {
				tutArrowAd.stop();
				tutArrow.setVisibility(View.INVISIBLE);
			}
			tutGrid.setBackgroundResource(R.drawable.tutorial_grid1);
			tutYellowAd.start();
			tutYellow.setVisibility(View.VISIBLE);
			break;
		case 3:
			// Page 3 can be reached from page 2 or page 4, so it stops whichever animation is
			// running.
			if (tutYellowAd.isRunning()) {
				tutYellowAd.stop();
				tutYellow.setVisibility(View.INVISIBLE);
			}
			if (tutRedAd.isRunning()) {
				tutRedAd.stop();
				tutRed.setVisibility(View.INVISIBLE);
			}
			tutGrid.setBackgroundResource(R.drawable.tutorial_grid2);
			break;
		case 4:
			tutGrid.setBackgroundResource(R.drawable.tutorial_grid2);
			tutRedAd.start();
			tutRed.setVisibility(View.VISIBLE);
			popupNext();
			break;
		case 5:
			if (tutRedAd.isRunning()) {
				tutRedAd.stop();
				tutRed.setVisibility(View.INVISIBLE);
			}
			tutGrid.setBackgroundResource(R.drawable.tutorial_grid3);
			popupPlay();
			break;
		}
	}
	
	/**
	 * index must be 1 to 5, as both callers guarantee: page 3, for example, highlights the third
	 * dot and shows the third caption.
	 */
	public void popupDot(int index) {
    	for (int i = 0; i < 5; i++) tutDotIV[i].setBackgroundResource(R.drawable.freemode_lv_dot0);
    	tutDotIV[index-1].setBackgroundResource(R.drawable.freemode_lv_dot1);
    	tutTV.setText(tutText[index-1]);
	}
	
	public void popupNext() {
		tutNext.setText("NEXT");
		tutNext.setTextColor(Color.rgb(0, 94, 255));
		tutNext.setBackgroundColor(Color.rgb(255, 255, 255));
	}
	
	public void popupPlay() {
		tutNext.setText("PLAY");
		tutNext.setTextColor(Color.rgb(255, 255, 255));
		tutNext.setBackgroundColor(Color.rgb(255, 196, 0));
	}
	
	/**
	 * Returns false for every key without calling super; the back key only acts, through back(),
	 * when canPress is true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && canPress) back();
        
        return false;
	}
	
	/**
	 * Handles back in order of priority: an open rating dialog first; then, with the tutorial
	 * closed, it toggles the exit popup; otherwise it closes the tutorial.
	 */
	public void back() {
		if (rating && mPopupRater != null && mPopupRater.isShowing()) {
			rating = false;
			mPopupRater.dismiss();
			Log.d("MenuView", "1");
		}
		else if (popupIndex == 0) {
			// Opening the popup leaves canPress unchanged so that Yes and No stay tappable;
			// closing it sets canPress true because the No tap cleared it.
			if (onClickBack) {
				mPopupWindowBack.dismiss();
				onClickBack = false;
				canPress = true;
				Log.d("MenuView", "2");
			}
			else {
				Sound.play(this, btnSound);
				mPopupWindowBack.showAtLocation(rl, Gravity.CENTER, 0, 0);
				onClickBack = true;
				Log.d("MenuView", "3");
			}
		}
		else {
			Log.d("MenuView", "4");
			popupIndex = 0;
			popup(popupIndex);
			canPress = true;
		}
	}

}
