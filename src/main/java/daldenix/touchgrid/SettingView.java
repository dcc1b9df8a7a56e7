/*
 * A settings screen built entirely in code. onCreate fills a dark RelativeLayout, then init reads
 * the music and sound flags (keys 5 and 6) from the database and draws matching on/off images
 * under two buttons. onClick flips a flag, stores it through DBUpdateSetting, swaps the image and,
 * for music, starts or stops playback. back ignores presses until a one-second timer sets
 * canPress. The next flag, set only in back, keeps onPause from stopping the music while moving to
 * MenuView.
 */
package daldenix.touchgrid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingView extends Activity implements View.OnClickListener{
	/**
	 * _scale maps a 640-unit design height to screen pixels, and _addX shifts the 360-unit-wide
	 * design column so it sits centred horizontally.
	 */
	int _screenW; int _screenH; double _scale; double _scaleW; 
	double _scaleH; double _addX;
	RelativeLayout rl; DBadapter db;
	/**
	 * These ids serve both as view ids and as onClick switch cases; they are nonzero because the
	 * add helpers treat 0 as "set no id".
	 */
	final int backId = 1001; final int musicId = 1002; 
	final int soundId = 1003; final int musicOnOffId = 1004;
	final int soundOnOffId = 1005;
	/**
	 * Initial values only; init overwrites music and sound from the stored settings.
	 */
	boolean music = true; boolean sound = true;
	boolean next = false;
	boolean changeBgMusic = false;
	int bgMusic = R.raw.bgm; 
	boolean canPress = false;
	int btnSound = R.raw.menu_button;
	
	@Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
		
		//-------------------------------------------------------------------------
		rl = new RelativeLayout(this); 
		rl.setBackgroundColor(Color.rgb(30, 30, 30)); //背景填色
		setContentView(rl); //將rl畫面佈置於主畫面
		init();
		// Fires onFinish once after 1000 ms, enabling back(); ticks every 250 ms do nothing.
		new CountDownTimer(1000, 250){
			@Override public void onTick(long millisUntilFinished) { }
			@Override public void onFinish() { canPress = true; }
		}.start();
		//-------------------------------------------------------------------------
	}
	protected void onPause() {
		super.onPause();
		// Music keeps playing only when back() is moving to MenuView, so the music carries over
		// between the two screens.
		if(next == false)
			Music.stop(this);
	};
	protected void onResume() {
		next = false;	
		super.onResume();
		// The launching intent must carry extras with an int "music". On the first resume, if it
		// matches bgMusic, playback is not restarted and changeBgMusic is set; every later resume
		// calls Music.play.
		if(this.getIntent().getExtras().getInt("music") == bgMusic && changeBgMusic==false)
			changeBgMusic = true;
		else
			Music.play(this, bgMusic);
	};
	protected void onDestroy() {
		super.onDestroy();
		rl.removeAllViews(); rl = null; db = null; System.gc();
	}
	public void init() { initOther();
	
		initTab();
		//背景
		addIVToRLColor(Color.rgb(160, 160, 160), 0, rl, 
				scale(43.715)+_addX, scale(139.792), 
				scale(272.720), scale(2.446));
		addTVToRL(0, "Setting", Color.WHITE, rl, scale(45.456)+_addX, 
				scale(102.481));
		//Music
		addBtnToRL(R.drawable.music, musicId, "0", 0, rl, 
				scale(45.322)+_addX, scale(198.070), 
				scale(271.250), scale(75.000));
		//Sound
		addBtnToRL(R.drawable.sound, soundId, "0", 0, rl, 
				scale(45.322)+_addX, scale(340.715), 
				scale(271.250), scale(75.000));
		// DBGet returns 1 when no row exists, so a missing setting shows as on.
		if(DBGet(5)==1) {
			music = true;
			addIVToRL(R.drawable.setting_on, musicOnOffId, rl, 
					scale(132.722)+_addX, scale(287.364), scale(93.314), 
					scale(13.322));
		}
		else{
			music = false;
			addIVToRL(R.drawable.setting_off, musicOnOffId, rl, 
					scale(132.722)+_addX, scale(287.364), scale(93.314), 
					scale(13.322));
		}
		if(DBGet(6)==1) {
			sound = true;
			addIVToRL(R.drawable.setting_on, soundOnOffId, rl, 
					scale(132.722)+_addX, scale(432.746), scale(93.314), 
					scale(13.322));
		}
		else{
			sound = false;
			addIVToRL(R.drawable.setting_off, soundOnOffId, rl, 
					scale(132.722)+_addX, scale(432.746), scale(93.314), 
					scale(13.322));
		}
	}
	public void initTab() {
		addIVToRL(android.R.color.black, 0, rl, 0, 0, 
				_screenW, scale(50));
		addBtnToRL(R.drawable.other_back, backId, "0", 0, rl, 0, 0, 
				scale(128.571), scale(50.000));
	}
	//縮放, 座標(單位:像素px)
	public double scale(double num) { 
		return _scale * num;
	}
	public void initOther() {
		_screenW = this.getWindowManager().getDefaultDisplay().getWidth();
		_screenH = this.getWindowManager().getDefaultDisplay().getHeight();
		// Example: on a 1200x1920 screen, _scaleW = 0.5625*1920 = 1080, _scale = 3, and _addX =
		// (1200-1080)/2 = 60.
		_scaleW = (360.0/640.0) * _screenH; _scaleH = _screenH;
		_scale = _scaleH / 640; _addX = (_screenW - _scaleW) / 2;
	}
	public void addIVToRL(int img, int id, RelativeLayout rl, 
			double x, double y, double w, double h) {
		ImageView iv = new ImageView(this); 
		// Only the setId call is guarded by the if; the background is always set.
		if(id != 0) iv.setId(id); iv.setBackgroundResource(img);
		RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams((int)w,(int)h);
		params.leftMargin = (int) x; params.topMargin = (int) y; 
		rl.addView(iv, params); 
	}
	public void addBtnToRL(int bg, int id, String text, int color, 
			RelativeLayout rl, double x, double y, double w, double h) {
		Button btn = new Button(this); btn.setOnClickListener(this);	
		if(id != 0) btn.setId(id); if(bg != 0) btn.setBackgroundResource(bg); 
		// This is a reference comparison; the "0" literal passed by callers is the same interned
		// string, so their buttons get no text.
		if(text != "0") {
			btn.setText(text); btn.setTextColor(color); 
		}
		RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams((int)w,(int)h);
		params.leftMargin = (int) x; params.topMargin = (int) y; 
		rl.addView(btn, params); 
	}
	public void addTVToRL(int id, String text, int color, 
			RelativeLayout rl, double x, double y) {
		TextView tv = new TextView(this);
		if(id != 0) tv.setId(id);
		// With color 0 the view gets no text, font or size, only its position.
		if(color != 0) {
			Typeface tf = Typeface.createFromAsset(
					tv.getContext().getAssets(), "fonts/PERSICOR.TTF");
			tv.setTextColor(color); tv.setText(text); tv.setTypeface(tf);
			// The size is in raw pixels, so text scales with the screen like the other elements:
			// 23 units times _scale.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(23));
		}
		RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) x; params.topMargin = (int) y; 
		rl.addView(tv, params); 
	}
	public void addIVToRLColor(int color, int id, RelativeLayout rl, 
			double x, double y, double w, double h) {
		ImageView iv = new ImageView(this); 
		if(id != 0) iv.setId(id); iv.setBackgroundColor(color);
		RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams((int)w,(int)h);
		params.leftMargin = (int) x; params.topMargin = (int) y; 
		rl.addView(iv, params); 
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id)
		{
			//回上頁
			case backId:
				back();
			break;
			case musicId:
				// XOR with true flips the flag in place.
				music ^= true; //開關音樂
				if(music) { //記錄拿資料
					DBUpdateSetting(5, 1);
					// Playback restarts with the screen's bgMusic regardless of what MenuView was
					// playing.
					Music.play(this, bgMusic); //開音樂
					findViewById(musicOnOffId).setBackgroundResource(
							R.drawable.setting_on);
				}
				else {
					DBUpdateSetting(5, 0);
					Music.stop(this); //關音樂
					findViewById(musicOnOffId).setBackgroundResource(
							R.drawable.setting_off);
				}
			break;
			case soundId:
				sound ^= true; //開關音效
				if(sound) {
					DBUpdateSetting(6, 1);
					findViewById(soundOnOffId).setBackgroundResource(
							R.drawable.setting_on);
				}
				else {
					DBUpdateSetting(6, 0);
					findViewById(soundOnOffId).setBackgroundResource(
							R.drawable.setting_off);
				}
			break;
		}
		//音效---------------------------------------------------------------
		// back() plays its own sound.
		if(id != backId) Sound.play(this, btnSound);
	}
	//加入成績
	private void DBUpdateSetting(int lv, int step) {
		// Falls back to inserting a row when updateTitle2 reports false, so the first change of a
		// setting creates its row.
		db.open(); //開啟資料庫
		if(!db.updateTitle2(lv, step)) //找尋排序,不行 
		{
			DBInsertSetting(lv, step); //塞資料
		}
		db.close(); //關閉資料庫
	}
	//加入資料
	private void DBInsertSetting(int lv, int step) {
		db.open(); //開啟資料庫
		db.insertTitle2(lv, step); //塞資料
		db.close(); //關閉資料庫
	}
	public void back() { 
		if(canPress) {
			//音效-----------------------------------------------------------
			Sound.play(this, btnSound);
			
			Intent goToNextActivity = 
					new Intent(getApplicationContext(), MenuView.class);
			// Must be set before finish() so that onPause leaves the music running.
			next=true;
			goToNextActivity.putExtra("music", bgMusic);
			// A "rate" of 0 is passed alongside the music id for MenuView.
			goToNextActivity.putExtra("rate", 0);
			startActivity(goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in, 
					android.R.anim.fade_out);
			finish(); 
		}
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, including after back() has handled the back key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) { back(); } return false;
	}
	/**
	 * This also creates db, which DBUpdateSetting needs. init calls it before any click can happen.
	 */
	private int DBGet(int lv) {
		//-------------------------------------------------------------------------------
		db = new DBadapter(this);//初始化DB變數
		// Default when the cursor has no rows: setting treated as on.
		int ret = 1;
		db.open(); //開啟資料庫
		Cursor c = db.getTitle2(lv); //找尋排序1
		//讀取資料
		if(c.moveToFirst()) { ret = Integer.valueOf(c.getString(1)); }
		c.close();
		db.close(); //關閉資料庫
		return ret;
		//-------------------------------------------------------------------------------
	}
}
