/*
 * Builds the Android screen where a player picks a time trial's time limit, board size and
 * difficulty, then starts the game, opens its scores or goes back to the menu. onCreate builds the
 * whole view tree in code, sized from the screen height against a 640-unit reference layout. Each
 * setting is a horizontal strip of fixed-width labels inside a narrow window, and arrow buttons
 * slide the strip one label at a time while the matching index in time, size or diff changes. The
 * starting indices come from the launching intent and are passed on to the next screen. The next
 * flag tells onPause whether to keep the music running.
 */
package daldenix.touchgrid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

public class TimeTrial_DiffView extends Activity implements OnClickListener{

	// Activity Setting
	RelativeLayout rl;
	/**
	 * Indexed by time; the array length also sets the right arrow's limit and the width of the
	 * time strip.
	 */
	String[] timeText = {"1 : 00", "2 : 00", "3 : 00", "4 : 00", "5 : 00"};
	String[] sizeText = {"4 X 4", "5 X 5", "6 X 6", "7 X 7", "8 X 8",
						 "9 X 9", "10 X 10", "11 X 11"};
	String[] diffText = {"Easy", "Middem", "Difficult"};
	/**
	 * One color per entry of diffText, in the same order; it must be nonzero, because addTVToRL
	 * leaves a label blank when given color 0.
	 */
	int[] diffColor = {Color.rgb(0, 199, 255), 
			           Color.rgb(255, 134, 76), Color.rgb(255, 0, 0)};
	
	// Other Setting
	final int backId = 8001;
	/**
	 * These ids are both view ids and onClick switch cases, so they must be distinct and nonzero;
	 * the helpers skip setId for 0.
	 */
	final int timeLeftId = 8002;
	final int timeRightId = 8003;
	final int sizeLeftId = 8004;				
	final int sizeRightId = 8005;
	final int diffLeftId = 8006;					
	final int diffRightId = 8007;
	final int startId = 8008;		
	final int scoreId = 8009;
	/**
	 * Set just before starting another screen of the app, so that onPause leaves the music
	 * playing.
	 */
	boolean next = false;
	/**
	 * Stays false until the first onResume that finds the incoming music id equal to bgMusic;
	 * later resumes then call Music.play again.
	 */
	boolean changeBgMusic = false;
	int bgMusic = R.raw.bgm;
	int btnSound = R.raw.menu_button;
	Typeface tf;	
	/**
	 * Currently shown index of each strip; it starts as the incoming _time, _size and _diff and
	 * changes with every arrow press.
	 */
	int time=0, size=0, diff=0;
	RelativeLayout settingRl, timeRl, sizeRl, diffRl;
	/**
	 * Pixels per reference unit, the screen height divided by 640; a 1280 px high screen gives
	 * 2.0, so one label cell, scale(129.75), is 259.5 px.
	 */
	double _scale;
	double _scaleW;
	double _scaleH;
	int _screenW;
	int _screenH;
	int _time, _size, _diff;
	boolean canPress = false;
	/**
	 * Left offset that centers the 360-unit-wide reference column on the real screen width.
	 */
	double _addX;
	
	////Override Functions
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.rgb(30, 30, 30));
		this.setContentView(rl);
		// init reads the incoming indices and creates the strips. The zero-duration animations
		// below then jump each strip to its index: time 2 moves timeRl by -2*scale(129.75), and
		// fillAfter keeps it there.
		init();
		
		// Roll the option at the beginning
		if(time != 0)
			tranAnim(timeRl, 0, (float)(-time*scale(129.75)), 0);
		if(size != 0)
			tranAnim(sizeRl, 0, (float)(-size*scale(129.75)), 0);
		if(diff != 0)
			tranAnim(diffRl, 0, (float)(-diff*scale(129.75)), 0);
		
		// Go Back Key setting
		new CountDownTimer(1000, 250){
			@Override
			public void onFinish() {
				// back() does nothing until this runs about one second after creation; the ticks
				// are unused.
				canPress = true;
			}
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
		}.start();
	}
	
	protected void onPause(){
		super.onPause();
		// Leaving for another screen of the app sets next, so only other pauses stop the music.
		if(!next)
			Music.stop(this);
	}
	
	protected void onResume(){
		next = false;
		super.onResume();
		// Relies on the launching intent carrying extras. If the sender's music is already
		// bgMusic, the first resume only sets the flag and skips Music.play.
		if(getIntent().getExtras().getInt("music") == bgMusic && !changeBgMusic)
			changeBgMusic = true;
		else
			Music.play(this, bgMusic);
	}		
	private void init(){
		initOther();
		settingRl = new RelativeLayout(this);
		initTab();
		initTitle();
		initTime();
		initSize();
		initDiff();
		initStart();
		initScore();
		
		// Places the settings window 129.75 units wide; the strips inside sit at tops 0, 90 and
		// 180.
		addRLToRL(settingRl, 0, 0, rl,
				  _addX + scale(115.5), scale(174.952), scale(129.75), scale(213.048));
	}
	
	protected void onDestroy(){
		super.onDestroy();
		rl.removeAllViews();
		rl = null;
		settingRl = null;
		timeRl = null;
		sizeRl = null;
		diffRl = null;
		System.gc();		
	}
	/**
	 * Slides only horizontally, from offset x1 to x2 in 500 ms. Because fillAfter holds the end
	 * offset, each call's x1 must equal the strip's current offset, or the strip would jump.
	 */
	public void tranAnim(RelativeLayout rl, float x1, float x2){
		Animation a = new TranslateAnimation(x1, x2, 0, 0);
		a.setFillAfter(true);
		a.setDuration(500);
		a.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
		rl.startAnimation(a);		
	}
	/**
	 * Same as the 500 ms version but with a caller-chosen duration; onCreate passes 0 to place a
	 * strip without visible motion.
	 */
	public void tranAnim(RelativeLayout rl, float x1, float x2, int duration){
		Animation a = new TranslateAnimation(x1, x2, 0, 0);
		a.setFillAfter(true);
		a.setDuration(duration);
		a.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
		rl.startAnimation(a);		
	}
	public void initStart(){
		// The color argument 0 has no effect, since addBtnToRLColor sets its own text color.
		addBtnToRLColor(Color.WHITE, startId, "START", 0, rl,
						0, scale(422.529), _screenW, scale(75));
	}
	public void initScore(){
		// The height runs from the button's top to the bottom of the screen, so the score bar
		// fills whatever the screen has left.
		addBtnToRLColor(Color.rgb(0, 130, 153), scoreId, "0", 0, rl,
						 0, scale(497.529), _screenW, _screenH-scale(497.595));
		addIVToRL(R.drawable.timetrial_diff_score, 0, rl,
				  _addX + scale(161.635), scale(536.619), scale(43.878), scale(59.520));
	}
	// Set Time Layout
	public void initTime(){
		// Create a setting for Time
		timeRl = new RelativeLayout(this);
		// Set arrow
		addBtnToRL(R.drawable.timetrial_diff_left, timeLeftId, "0", 0, rl,
				   _addX + scale(78.749), scale(157.309), scale(34.585), scale(66.334));
		// The arrows go into rl, not into the strip, so they stay in place while the strip slides.
		addBtnToRL(R.drawable.timetrial_diff_right, timeRightId, "0", 0, rl,
				   _addX + scale(246.812), scale(157.309), scale(34.585), scale(66.334));

		// Set options of time
		for(int time = 0 ; time < timeText.length ; time++)
			addTVToRL(0, timeText[time], Color.WHITE, timeRl,
					  scale(129.75)*time, scale(0), scale(129.75), scale(31.048));
		// Cell i sits at x = i cells, so index i shows in the window at offset -i cells. The
		// strip's width of n cells plus its right margin of -(n-1) cells adds up to one cell, the
		// window's width.
		addRLToRL(timeRl, 0, 0, settingRl,
				  0, 0, -scale(129.75)*(timeText.length-1), scale(129.75)*timeText.length, scale(31.048));
	}
	// Set Size Layout
	public void initSize(){
		// Create a setting for Size
		sizeRl = new RelativeLayout(this);
		// Set arrow
		addBtnToRL(R.drawable.timetrial_diff_left, sizeLeftId, "0", 0, rl,
				   _addX + scale(78.749), scale(250.793), scale(34.585), scale(66.334));
		addBtnToRL(R.drawable.timetrial_diff_right, sizeRightId, "0", 0, rl,
				   _addX + scale(246.812), scale(250.793), scale(34.585), scale(66.334));
		// Set options of size
		for(int size = 0 ; size < sizeText.length ; size++)
			addTVToRL(0, sizeText[size], Color.WHITE, sizeRl,
					  scale(129.75)*size, scale(0), scale(129.75), scale(31.048));
		// Eight sizes, so the size strip is 8 cells wide; size 7 shows at offset -7*scale(129.75).
		addRLToRL(sizeRl, 0, 0, settingRl,
				  0, scale(90), -scale(129.75)*(sizeText.length-1), 
				  scale(129.75)*sizeText.length, 
				  scale(31.048));
	}
	// Set Difficulty Layout
	public void initDiff(){
		// Create a setting for Difficulty
		diffRl = new RelativeLayout(this);
		// Set arrow
		addBtnToRL(R.drawable.timetrial_diff_left, diffLeftId, "0", 0, rl,
				   _addX + scale(78.749), scale(337.545), scale(34.585), scale(66.334));
		addBtnToRL(R.drawable.timetrial_diff_right, diffRightId, "0", 0, rl,
				   _addX + scale(246.812), scale(337.545), scale(34.585), scale(66.334));
		// Set options of difficulty
		for(int diff = 0 ; diff < diffText.length ; diff++){
			// Each difficulty label takes its own color from diffColor.
			addTVToRL(0, diffText[diff], diffColor[diff], diffRl,
					  scale(129.75)*diff, scale(0), scale(129.75), scale(31.048));
		}
		// Same layout as the time strip, with 3 cells and a top of 180 units.
		addRLToRL(diffRl, 0, 0, settingRl,
				  0, scale(180), -scale(129.75)*(diffText.length-1), 
				  scale(129.75)*diffText.length, 
				  scale(31.048));
	}
	// Set Title
	public void initTitle(){
		// Set splite line
		addIVToRLColor(Color.rgb(160, 160, 160), 0, rl,
					   _addX + scale(43.715), scale(139.792), scale(272.72), scale(2.446));
		// Set title
		addTVToRL(0, "Time Trial", Color.WHITE, rl, 
				  _addX+scale(45.456), scale(102.481));
	}
	// Set Task Bary
	public void initTab(){
		// Set color of Task
		addIVToRL(android.R.color.black, 0, rl, 0, 0, _screenW, scale(50));
		// Set Back Button
		addBtnToRL(R.drawable.other_back, backId, "0", 0, rl, 
				   0, 0, scale(128.571), scale(50));
	}

	// Other Function
	public void addBtnToRL(int bg, int id, String text, int color, RelativeLayout rl,
					   	   double x, double y, double w, double h){
		Button btn = new Button(this);
		
		btn.setOnClickListener(this);
		// A view given id 0 keeps no id, so onClick's switch never matches it.
		if(id != 0) btn.setId(id);
		if(bg != 0) btn.setBackgroundResource(bg);
		// "0" is the marker for no text; every caller in this file passes it as a literal.
		if(text != "0"){
			btn.setText(text);
			btn.setTextColor(color);
		}
		
		// Sizes and margins are truncated to whole pixels and measured from the parent's top-left
		// corner.
		LayoutParams params = new LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(btn, params);
	}
	public void addTVToRL(int id, String text, int color, RelativeLayout rl,
			  			  double x, double y){
		// This overload wraps its content and loads its own typeface from assets on each call;
		// color 0 leaves the view empty.
		TextView tv = new TextView(this);
		if(id != 0) tv.setId(id);

		if(color != 0){
			Typeface tf = Typeface.createFromAsset(tv.getContext().getAssets(),"fonts/PERSICOR.TTF");
			tv.setTextColor(color);
			tv.setText(text);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)scale(23));
		}

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
											   LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(tv,params);
	}
	public void addTVToRL(int id, String text, int color, RelativeLayout rl,
			  			  double x, double y, double w, double h){
		// Uses the field tf, so initOther must run before any call; the text is centered in a
		// fixed w by h box.
		TextView tv = new TextView(this);
		tv.setPadding(0, 0, 0, 0);
		tv.setGravity(Gravity.CENTER);
		if(id != 0) tv.setId(id);

		if(color != 0){
			tv.setTextColor(color);
			tv.setText(text);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)scale(22));
		}

		LayoutParams params = new LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(tv, params);
	}
	public void addBtnToRLColor(int bg, int id, String text, int color, RelativeLayout rl,
			   					double x, double y, double w, double h){
		// Here bg is a color, not a resource, and the text color is fixed to one blue whatever the
		// color argument is.
		Button btn = new Button(this);
		
		btn.setOnClickListener(this);
		if(id != 0) btn.setId(id);
		if(bg != 0) btn.setBackgroundColor(bg);
		if(text != "0"){
			Typeface tf = Typeface.createFromAsset(this.getAssets(),"fonts/PERSICOR.TTF");
			btn.setText(text);
			btn.setTextColor(Color.rgb(0, 94, 255));
			btn.setTypeface(tf);
			btn.setGravity(Gravity.CENTER);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)scale(30));
		}			

		LayoutParams params = new LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(btn, params);
	}
	/**
	 * The image is set as a background, so it stretches to fill w by h.
	 */
	public void addIVToRL(int img, int id, RelativeLayout rl,
					  	  double x, double y, double w, double h){
		ImageView iv = new ImageView(this);
		if(id != 0) iv.setId(id);
		iv.setBackgroundResource(img);

		LayoutParams params = new LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(iv, params);
	}
	public void addIVToRLColor(int color, int id, RelativeLayout rl,
							   double x, double y, double w, double h){
		ImageView iv = new ImageView(this);
		if(id != 0) iv.setId(id);
		iv.setBackgroundColor(color);
		
		LayoutParams params = new LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(iv, params);
	}
	public void addRLToRL(RelativeLayout rl1, int bg, int id, RelativeLayout rl2,
			  double x, double y, double w, double h){
		if(id != 0) rl1.setId(id);
		if(bg != 0){
			Resources res = this.getResources(); 
			Drawable drawable = res.getDrawable(bg);
			rl1.setBackgroundDrawable(drawable);
		}
		
		LayoutParams params = new LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl2.addView(rl1, params);
	}
	public void addRLToRL(RelativeLayout rl1, int bg, int id, RelativeLayout rl2, 
						  double x, double y, double r, double w, double h){
		// The 9-argument overload adds a right margin; the strips pass a negative one.
		if(id != 0) rl1.setId(id);
		if(bg != 0){
			Resources res = this.getResources(); 
			Drawable drawable = res.getDrawable(bg);
			rl1.setBackgroundDrawable(drawable);
		}
		LayoutParams params = new LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		params.rightMargin = (int)r;
		rl2.addView(rl1, params);
	}


	public double scale(double c){
		// Converts reference units to pixels; every position and size in this class goes through
		// here.
		return c*_scale;
	}
	public void initOther(){
		// Must run before any layout call, since scale() uses _scale. A missing key reads as 0
		// under Bundle.getInt.
		Bundle bundle = getIntent().getExtras();
		_time = bundle.getInt("time");
		_size = bundle.getInt("size");
		_diff = bundle.getInt("diff");
		
		time = _time;
		size = _size;
		diff = _diff;

		_screenW = getWindowManager().getDefaultDisplay().getWidth();
		_screenH = getWindowManager().getDefaultDisplay().getHeight();
		// Width of the reference column at this height. A 1280 px high screen gives 720, and a
		// 1080 px wide screen then gives _addX = 180.
		_scaleW = 360.0/640.0*_screenH;
		_scaleH = _screenH;
		_scale = _scaleH/640.0;
		_addX = (_screenW-_scaleW)/2.0;
		tf = Typeface.createFromAsset(this.getAssets(), "fonts/CENTURY-GOTHIC_0.TTF");
	}
	public void back(){
		// Ignored during the first second after creation; the rate extra is always 0 from this
		// screen.
		if(canPress){
			Sound.play(this, btnSound);
			Intent goToNextActivity = new Intent(getApplicationContext(), MenuView.class);
			next = true;
			goToNextActivity.putExtra("music", bgMusic);
			goToNextActivity.putExtra("rate", 0);
			startActivity(goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
		}
		// Back runs back(); every key, back included, returns false.
		return false;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The click sound plays for every button, including an arrow already at its end, but Back,
		// whose back() plays its own.
		if(id != backId) Sound.play(this, btnSound);
		switch(id){
		case backId:
			back();
			break;
		case timeLeftId: // Set arrow to left
			// The left arrow stops at index 0. From time 2 it slides the strip from -2 cells to -1
			// cell, then decrements, so the next press starts from the new offset.
			if(time > 0){
				tranAnim(timeRl, (float)(-time*scale(129.75)), 
								 (float)(-(time-1)*scale(129.75)));
				time--;
			}
			break;
		case timeRightId: // Set arrow to right
			// The right arrow stops at the last index, length-1.
			if(time < timeText.length-1){
				tranAnim(timeRl, (float)(-time*scale(129.75)), 
							     (float)(-(time+1)*scale(129.75)));
				time++;
			}
			break;
		case sizeLeftId:
			if(size > 0){
				tranAnim(sizeRl, (float)(-size*scale(129.75)), 
					  	 		 (float)(-(size-1)*scale(129.75)));
				size--;
			}
			break;
		case sizeRightId:
			if(size < sizeText.length-1){
				tranAnim(sizeRl, (float)(-size*scale(129.75)), 
			  			 		 (float)(-(size+1)*scale(129.75)));
				size++;
			}
			break;
		case diffLeftId:
			if(diff > 0){
				tranAnim(diffRl, (float)(-diff*scale(129.75)), 
						 		 (float)(-(diff-1)*scale(129.75)));
				diff--;
			}
			break;
		case diffRightId:
			if(diff < diffText.length-1){
				tranAnim(diffRl, (float)(-diff*scale(129.75)), 
						 		 (float)(-(diff+1)*scale(129.75)));
				diff++;
			}
			break;
		case startId:	
			// Sends the chosen indices and music id to the play screen, then finishes this one so
			// it does not stay on the back stack.
			Intent goToNextActivity = new Intent(getApplicationContext(), TimeTrial_PlayView.class);
			goToNextActivity.putExtra("time", time);
			goToNextActivity.putExtra("size", size);
			goToNextActivity.putExtra("diff", diff);
			next = true;
			goToNextActivity.putExtra("music", bgMusic);
			startActivity(goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
			break;
		case scoreId:	
			// The score screen gets the same three indices, so it can show results for the current
			// selection.
			Intent goToNextActivity2 = new Intent(getApplicationContext(), TimeTrial_ScoreView.class);
			goToNextActivity2.putExtra("time", time);
			goToNextActivity2.putExtra("size", size);
			goToNextActivity2.putExtra("diff", diff);
			next = true;
			goToNextActivity2.putExtra("music", bgMusic);
			startActivity(goToNextActivity2);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
			break;
		}
	}
}
