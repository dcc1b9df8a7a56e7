/*
 * Shows best time-trial scores as eight horizontally paged boards, one per grid size, each listing
 * five time limits under three difficulty headers, with values read from a database. onCreate
 * builds everything through init(). initOther must run first because it measures the screen,
 * derives the 9:16 layout scale and centering offset, creates the paging container and reads the
 * intent extras that the other builders use. Paging slides one wide RelativeLayout sideways by
 * whole screen widths, driven by the arrow buttons or a swipe and eased by folderAnim. back()
 * returns to TimeTrial_DiffView, passing back the same extras plus the music id.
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
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TimeTrial_ScoreView extends Activity implements OnClickListener, OnTouchListener{

	RelativeLayout rl,folderRl;
	/**
	 * _scaleH is the screen height and _scaleW is the width of a 9:16 area of that height; every
	 * layout number is written for a 640-tall design and converted through scale().
	 */
	double _scaleW, _scaleH, _scale;
	int _screenW, _screenH;
	/**
	 * Left offset that centers the 9:16 area: on an 800x1280 screen _scaleW is 720 and _addX is
	 * 40.
	 */
	double _addX;
	int _time, _size, _diff;

	final int backId = 1001;
	final int leftId = 1002;
	final int rightId = 1003;
	
	AnimationDrawable rightBtnAnim, leftBtnAnim;

	// font
	Typeface tf;
	
	DBadapter db;
	
	int [] titleColor = {
			Color.rgb(0, 94, 255), Color.rgb(0, 130, 153), Color.rgb(0, 215, 153), 
			Color.rgb(255, 125, 0), Color.rgb(237, 28, 36), Color.rgb(255, 129, 134), 
			Color.rgb(255, 0, 255), Color.rgb(255, 0, 134) };
	String [] titleText = { "4 X 4", "5 X 5", "6 X 6", "7 X 7", "8 X 8", "9 X 9", "10 X 10", "11 X 11" };
	int _maxPage = 8;
	/**
	 * folderAxis[i] is the left edge the paging strip needs in order to show page i, which is
	 * -i*_screenW.
	 */
	int [] folderAxis;
	/**
	 * Index of the visible page; onCreate sets it to the size extra, which must lie in
	 * 0.._maxPage-1 because it indexes folderAxis.
	 */
	int folderIndex = 0;
	int folderSpeed = 300;
	
	/**
	 * Strip bounds captured on ACTION_DOWN so that ACTION_MOVE can offset from where the drag
	 * began.
	 */
	int folderL;
	int folderT;
	int folderR;
	int folderB;
	float startX = 0;

	/**
	 * Set by back() so that onPause keeps the music playing across the screen change.
	 */
	boolean next = false;
	/**
	 * Lets onResume skip restarting the music only on the first resume, when the previous screen
	 * already played the same track.
	 */
	boolean changeBgMusic = false;
	int bgMusic = R.raw.bgm;
	int btnSound = R.raw.menu_button;
	/**
	 * Stays false for the first second after onCreate, so back() ignores early presses.
	 */
	boolean canPress = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.rgb(30, 30, 30));
		setContentView(rl);
		init();

		// Set after init(), so the starting page only takes effect when onResume positions the
		// strip.
		folderIndex = _size;
		// One-second timer; the ticks do nothing and only onFinish matters.
		new CountDownTimer(1000, 250){
			public void onTick(long millisUntilFinished){}
			public void onFinish(){ canPress = true; }
		}.start();
	}
	
	@Override 
	protected void onPause(){
		super.onPause();
		if(!next)
			Music.stop(this);
		
	}
	
	@Override
	protected void onResume(){
		next = false;
		super.onResume();
		// On the first resume, a matching music extra means the track is still playing, so it is
		// left alone. Later resumes follow a pause that stopped it, so they start it again.
		if(getIntent().getExtras().getInt("music") == bgMusic && !changeBgMusic)
			changeBgMusic = true;
		else
			Music.play(this, bgMusic);

		// Restores the strip to the current page through its layout params, because folderAnim and
		// dragging move it only with layout(), which a later layout pass can override.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) folderRl.getLayoutParams();
		params.leftMargin = folderAxis[folderIndex];
		params.rightMargin = -_maxPage*_screenW + folderAxis[folderIndex];
		folderRl.setLayoutParams(params);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		rl.removeAllViews();
		rl = null;
		folderRl = null;
		tf = null;
		db = null;
		rightBtnAnim = leftBtnAnim = null;
		System.gc();
	}
	
	public void init(){
		// Order matters: initOther creates folderRl, the font and the screen metrics that the
		// other builders read.
		initOther();
		initTab();
		initFolder();
		initLeftRightBtn();// 좌우 버튼 아이디값 1002, 1003
	}

	public void initFolder(){
		// The headers and divider lines go straight onto rl and stay fixed while paging; only the
		// contents of folderRl slide.
		addIVToRLColor(Color.rgb(160, 160, 160), 0, rl, _addX+scale(43.715), scale(136.792), scale(272.72), scale(2.446));
		addTVToRL(0, "Ranking", Color.WHITE, rl, _addX+scale(45.456), scale(102.481));
		addTVToRL(0, "Difficult", Color.rgb(255, 0, 0), rl, _addX+scale(46.516), scale(163.341));
		addIVToRL(R.drawable.timetrial_score_line, 0, rl, _addX+scale(43.64), scale(189.511), scale(272.72), scale(1));
		
		addIVToRLColor(Color.rgb(160, 160, 160), 0, rl, _addX+scale(43.715), scale(311.954), scale(272.72), scale(2.446));
		addTVToRL(0, "Middem", Color.rgb(255, 134, 76), rl, _addX+scale(46.516), scale(314.015));
		addIVToRL(R.drawable.timetrial_score_line, 0, rl, _addX+scale(43.64), scale(341.974), scale(272.72), scale(1));
		
		addIVToRLColor(Color.rgb(160, 160, 160), 0, rl, _addX+scale(43.715), scale(462.565), scale(272.72), scale(2.446));
		addTVToRL(0, "Easy", Color.rgb(0, 199, 255), rl, _addX+scale(46.516), scale(464.688));
		addIVToRL(R.drawable.timetrial_score_line, 0, rl, _addX+scale(43.64), scale(492.511), scale(272.72), scale(1));
		
		
		folderRl.setOnTouchListener(this);
		db = new DBadapter(this);
		
		// Page i sits _screenW*i to the right inside folderRl, so shifting the strip left by i
		// screen widths brings it into view.
		for(int i=0; i<_maxPage; i++){
			addTVToRLColor(0, titleText[i], Color.WHITE, titleColor[i], folderRl, _addX+scale(43.578) + _screenW*i, 0, scale(272.844), scale(22.332));
			
			String [] timeLabels = { "5 : 00", "4 : 00", "3 : 00", "2 : 00", "1 : 00" };
			
			// Difficult
			for(int j=0; j<5; j++){
				addTVToRL(0, timeLabels[j], Color.WHITE, folderRl, scale(46.579)+_addX +_screenW*i, scale(50.870+j*22.7));
				String s = "-";
				// Score key is (4-j)*1000 + difficulty offset + page: Easy adds 0, Middem
				// 100, Difficult 200. For example "5 : 00" (j=0) on Middem, page 2 gives 4102.
				int n = DBGet((4-j)*1000 + 200 +i);
				if(n!=0) s = n+"";
				addTVToRLRight(0,s,Color.WHITE,folderRl,_addX +_screenW*i,scale(50.870+j*22.7));
			}
			
			// Middem
			for(int j=0; j<5; j++){
				addTVToRL(0, timeLabels[j], Color.WHITE, folderRl, scale(46.579)+_addX +_screenW*i, scale(202.292+j*22.7));
				String s = "-";
				int n = DBGet((4-j)*1000 + 100 +i);
				if(n!=0) s = n+"";
				addTVToRLRight(0,s,Color.WHITE,folderRl,_addX +_screenW*i,scale(202.292+j*22.7));
			}
			
			// Easy
			for(int j=0; j<5; j++){
				addTVToRL(0, timeLabels[j], Color.WHITE, folderRl, scale(46.579)+_addX +_screenW*i, scale(354.216+j*22.7));
				String s = "-";
				int n = DBGet((4-j)*1000 + 0 +i);
				if(n!=0) s = n+"";
				addTVToRLRight(0,s,Color.WHITE,folderRl,_addX +_screenW*i,scale(354.216+j*22.7));
			}
			
		}
	// Added last, so it draws above the fixed headers; it is _maxPage screen widths wide and sits
	// at page 0 until onResume moves it.
	addRLToRL(folderRl, 0, 0, rl, 0, scale(139.418), -(_maxPage -1)*_screenW, _maxPage*_screenW, scale(500.660));
	
	}

	public void initLeftRightBtn(){
		addBtnToRL(R.drawable.freemode_lv_left, leftId, "0", 0, rl, _addX/2, scale(267.680), scale(30), scale(120));
		addBtnToRL(R.drawable.freemode_lv_right, rightId, "0", 0, rl, _screenW-_addX/2-scale(30), scale(267.680), scale(30), scale(120));

		// Ids 5011 and 5021 are looked up again in onWindowFocusChanged to start these looping
		// arrow animations.
		addIVToRL(R.anim.rightbtn_anim, 5011, rl, _addX/2 + scale(0), scale(319.680), scale(15), scale(15));
		addIVToRL(R.anim.leftbtn_anim, 5021, rl, _screenW-_addX/2-scale(15), scale(319.680), scale(15), scale(15));
	}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, whether focus is gained or lost, and restarts both
		// animations each time.
		rightBtnAnim = (AnimationDrawable) findViewById(5011).getBackground();
		rightBtnAnim.setOneShot(false);
		rightBtnAnim.start();
		leftBtnAnim = (AnimationDrawable) findViewById(5021).getBackground();
		leftBtnAnim.setOneShot(false);
		leftBtnAnim.start();
	}
	
	public void initTab(){
		// Full-width black bar across the top, with the back button laid over its left end.
		addIVToRL(android.R.color.black, 0, rl, 0, 0, _screenW, scale(50));
		addBtnToRL(R.drawable.other_back, backId, "0", 0, rl, 0,0, scale(128.571), scale(50));
	}

	/**
	 * Converts a 640-tall design value to pixels: on a 1280-pixel-tall screen, scale(50) is 100.
	 */
	public double scale(double d){
		return d * (_scaleH / 640.0);
	}

	public void initOther(){
		folderRl = new RelativeLayout(this);
		// 폰트 설정
		TextView tv = new TextView(this);
		tf = Typeface.createFromAsset(tv.getContext().getAssets(), "fonts/CENTURY-GOTHIC_0.TTF");
		
		// 화면 크기 설정
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		_screenW = d.getWidth();
		_screenH = d.getHeight();
		_scaleW = _screenH * (9.0/16);
		_scaleH = _screenH;
		_scale = _scaleH / 640;
		_addX = (_screenW - _scaleW) / 2;
		folderAxis = new int[_maxPage];
		for(int i=0; i<_maxPage; i++){
			// Example: with _screenW 720, page 2 sits at left -1440.
			folderAxis[i] = -i*_screenW;
		}
		
		Bundle extras = getIntent().getExtras();
		_time = extras.getInt("time");
		_size = extras.getInt("size");
		_diff = extras.getInt("diff");
	}

	//////////////////////////
	// 수정이 용이하게 한 Util //
	//////////////////////////

	public void addIVToRL(int img, int id, RelativeLayout rl, double x, double y, double w, double h) {
		ImageView iv = new ImageView(this);
		if (id != 0) iv.setId(id);
		if (img != 0) iv.setBackgroundResource(img);
		// Sizes are truncated from doubles to whole pixels, and position comes only from the left
		// and top margins, as in the other helpers here.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl.addView(iv, params);
	}

	public void addTVToRL(int id, String text, int color, RelativeLayout rl, double x, double y) {
		TextView tv = new TextView(this);
		if (id != 0)	tv.setId(id);
		tv.setText(text);
		// A color of 0 leaves the default color, font and size; any other color also applies the
		// loaded font and a scaled size of 18.
		if (color != 0) {
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(18));
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl.addView(tv, params);
	}
	
	public void addTVToRLRight(int id, String text, int color, RelativeLayout rl, double x, double y) {
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.RIGHT);
		if (id != 0)	tv.setId(id);
		tv.setText(text);
		if (color != 0) {
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(18));
		}
		// The fixed width with right gravity makes the score text end at x + scale(316.369), so
		// the numbers line up on the right opposite the time labels.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)scale(316.369), LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		params.addRule(RelativeLayout.ALIGN_TOP);
		rl.addView(tv, params);
	}
	
	public void addTVToRLColor(int id, String text, int color, int bg, RelativeLayout rl, double x, double y, double w, double h) {
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 0, 0, 0);
		if (id != 0) tv.setId(id);
		tv.setText(text);
		if (color != 0) {
			tv.setTextColor(color);
			tv.setTypeface(tf);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(15));
		}
		tv.setBackgroundColor(bg);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		params.addRule(RelativeLayout.ALIGN_TOP);
		rl.addView(tv, params);
	}

	public void addBtnToRL(int bg, int id, String text, int color, RelativeLayout rl, double x, double y, double w, double h) {
		Button btn = new Button(this);
		// Every button reports to onClick, which dispatches on the id set here.
		btn.setOnClickListener(this);
		if (id != 0) btn.setId(id);
		if (bg != 0) btn.setBackgroundResource(bg);
		if (text != "0") {btn.setText(text);btn.setTextColor(color);}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl.addView(btn, params);

	}

	/**
	 * Opens and closes the database on each lookup, and initFolder calls it 120 times (8 pages x 3
	 * difficulties x 5 limits). It returns the second column of the first matching row parsed as
	 * an int, or 0 when there is no row, which initFolder shows as "-". A non-numeric value throws
	 * NumberFormatException.
	 */
	private int DBGet(int lv) {
		int score = 0;
		db.open();
		Cursor c = db.getTitle3(lv);
		if (c.moveToFirst()) {
			score = Integer.valueOf(c.getString(1));
	    } 
		c.close();
		db.close();
		return score;
	}

	public void addRLToRL(RelativeLayout rl1, int bg, int id, RelativeLayout rl2, double x, double y, double r, double w, double h) {
		if (id != 0)
			rl1.setId(id);
		if (bg != 0) {
			Resources res = getResources();
			Drawable drawable = res.getDrawable(bg);
			rl1.setBackgroundDrawable(drawable);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams ((int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		// The right margin is passed through unchanged; for the strip, initFolder and onResume
		// give it a negative value tied to the strip width.
		params.rightMargin = (int) r;
		rl2.addView(rl1, params);
	}

	public void addIVToRLColor(int color, int id, RelativeLayout rl, double x, double y, double w, double h) {
		ImageView iv = new ImageView(this);
		if (id != 0) iv.setId(id);
		iv.setBackgroundColor(color);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl.addView(iv, params);
	}

	//////////////////////////

	//Folder Animation
	public void folderAnim(){
		// Starts from where the strip currently sits, which may be mid-drag, rather than from a
		// page position.
		final int finalL = folderRl.getLeft();
		final int finalT = folderRl.getTop();
		final int finalB = folderRl.getBottom();
		new CountDownTimer(folderSpeed, 1){
			@Override
			public void onTick(long millisUntilFinished){
				// Linear ease from finalL to the target page as millisUntilFinished falls from
				// folderSpeed to 0: with finalL -720, target -1440 and 150 ms left, x = -1440 +
				// 720*150/300 = -1080.
				int x = (int) (folderAxis[folderIndex] + (finalL - folderAxis[folderIndex]) * millisUntilFinished / folderSpeed);
				folderRl.layout(x, finalT, x + _screenW * _maxPage, finalB);
			}

			@Override
			public void onFinish(){
				// Snaps exactly to the target, because the last tick may not land at zero
				// remaining time.
				folderRl.layout(folderAxis[folderIndex], finalT, _screenW * _maxPage + folderAxis[folderIndex], finalB);
			}
		}.start();
	}

	@Override
	public void onClick(View v){
		// back() plays its own sound.
		if(v.getId() != backId) Sound.play(this, btnSound);
		switch(v.getId()){
		case backId:
			back();
			break;
		case leftId:
			// Arrow presses at either end leave the page unchanged and start no animation.
			if(folderIndex != 0){
				folderIndex--;
				folderAnim();
			}
			break;
		case rightId:
			if(folderIndex < _maxPage - 1){
				folderIndex++;
				folderAnim();
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float nowX = event.getRawX();
		float nowY = event.getRawY();
		int id = v.getId();
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			startX = nowX;
			folderL = folderRl.getLeft();
			folderT = folderRl.getTop();
			folderR = folderRl.getRight();
			folderB = folderRl.getBottom();
			break;
		case MotionEvent.ACTION_MOVE:
			float moveX = nowX - startX;
			// The strip follows the finger by the raw horizontal offset from the touch-down point;
			// vertical motion is ignored.
			folderRl.layout((int) (folderL + (nowX - startX)), folderT, (int) (folderR + (nowX - startX)), folderB);
			break;
		case MotionEvent.ACTION_UP:
			moveX = nowX - startX;
			// Passing either test is enough, so the effective threshold is the smaller of 100
			// pixels and a quarter of the screen width; on a 720-wide screen, a 150-pixel drag to
			// the right moves back one page.
			if(moveX > 100 || moveX > _screenW / 4){
				if(folderIndex != 0){
					folderIndex--;
				}
			}
			else if(moveX < -100 || moveX < -_screenW / 4){
				if(folderIndex != _maxPage - 1){
					folderIndex++;
				}
			}
			// Always animates, so a short drag, or a drag past the first or last page, slides the
			// strip back to the current page.
			folderAnim();
			// Returning true for down and move keeps the gesture coming to this listener; up
			// returns false.
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		return false;
	}
	
	public void back(){
		// Presses within the first second after onCreate do nothing.
		if(canPress){
		Sound.play(this, btnSound);
		Intent i;
		i = new Intent(getApplicationContext(),
				TimeTrial_DiffView.class);
		i.putExtra("music", bgMusic);
		// Set before startActivity so that the onPause that follows leaves the music playing.
		next = true;
		i.putExtra("time", _time);
		i.putExtra("size", _size);
		i.putExtra("diff", _diff);
		startActivity(i);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		finish();
		}
	}
}
