/*
 * Builds a welcome screen with a logo and a start prompt that fades back and forth, and plays
 * background music. Sizes and positions come from a 640-unit-high design canvas, scaled to the
 * screen height and centered horizontally. A full-screen transparent button catches the first tap,
 * slides the logo up and, when that animation ends, opens MenuView and finishes this activity. The
 * back key toggles a dimmed popup with yes and no buttons. The canPress and onClickBack flags
 * decide whether a tap starts the transition or goes to the popup buttons, and next tells onPause
 * whether to keep the music playing.
 */
package daldenix.touchgrid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class WelcomeView extends Activity implements View.OnClickListener {
	DBadapter db;

	RelativeLayout rl;
	RelativeLayout startRl;
	RelativeLayout popupBackRl;

	PopupWindow mPopupWindowBack;
	Animation startIn, startOut;

	/**
	 * View ids assigned in code so that findViewById and onClick can find these views again; the
	 * popup ids are final so they can be used as switch case labels.
	 */
	int touchGridId = 2001;
	int btnId = 2002;
	int startId = 2003;
	final int backPopupYesId = 2004;
	final int backPopupNoId = 2005;

	int _screenW, _screenH;
	double _scaleW, _scaleH, _scale, _addX;
	/**
	 * Cleared on the first tap so the transition runs once and back presses are ignored during it;
	 * it also stops the start-prompt loop from chaining again.
	 */
	boolean canPress = true;
	/**
	 * Set just before leaving for MenuView so onPause leaves the music running; onResume clears it
	 * again.
	 */
	boolean next = false;
	/**
	 * True while the back popup is showing, which sends taps to the popup's buttons.
	 */
	boolean onClickBack = false;

	int bgMusic = R.raw.bgm;// 背景音樂ID
	int btnSound = R.raw.menu_button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.rgb(30, 30, 30));
		setContentView(rl);
		init();
		startIn = AnimationUtils.loadAnimation(this, R.anim.welcome_start_anim1);
		startIn.setFillAfter(true);
		startOut = AnimationUtils.loadAnimation(this, R.anim.welcome_start_anim2);
		startOut.setFillAfter(true);
		// Starts with the fade-out half; each half's end listener starts the other one, so the
		// prompt keeps pulsing.
		startAnim(2);
		Music.play(this, R.raw.bgm);
	}

	/**
	 * Ping-pongs between the two loaded animations: 1 plays startIn then calls 2, and 2 plays
	 * startOut then calls 1. Once canPress is false the next call does nothing, which ends the
	 * loop.
	 */
	public void startAnim(int index) {
		if (canPress)
			switch (index) {
			case 1:
				findViewById(startId).startAnimation(startIn);
				startIn.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						startAnim(2);
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});
				break;
			case 2:
				findViewById(startId).startAnimation(startOut);
				startOut.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						startAnim(1);
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});
				break;
			}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		rl.removeAllViews();
		rl = null;
		startRl = null;
		popupBackRl = null;
		mPopupWindowBack.dismiss();
		mPopupWindowBack = null;
		System.gc();
	}

	protected void onResume() {
		super.onResume();
		next = false;
		Music.play(this, R.raw.bgm);
	}

	protected void onPause() {
		super.onPause();
		// Music is stopped only when the pause is not caused by the move to MenuView.
		if (!next) {
			Music.stop(this);
		}
	}

	/**
	 * initOther must run first, because every scale() call and _addX use the values it computes.
	 */
	public void init() {
		initOther();
		startRl = new RelativeLayout(this);
		addIVToRL(R.drawable.other_touchgrid, touchGridId, rl, _addX + scale(89), scale(166), scale(182), scale(187));
		addIVToRL(R.drawable.welcome_start, startId, startRl, 0, 0, scale(138), scale(23.001));
		addRLToRL(startRl, 0, 0, rl, _addX + scale(111), scale(455), scale(138), scale(23.001));

		// A button the size of the whole screen on top of the layout, so a tap anywhere reaches
		// onClick.
		addBtnToRL(android.R.color.transparent, btnId, "0", 0, rl, 0, 0, _screenW, _screenH);

		initBackPopup();
	}

	public void touchGridAnim() {
		// Moves the logo up by 105.955 design units, and fillAfter keeps it there; the overshoot
		// interpolator lets it go slightly past the end point before settling.
		Animation anim = new TranslateAnimation(0, 0, 0, (float) scale(-105.955));
		anim.setDuration(800);
		anim.setFillAfter(true);
		anim.setInterpolator(new OvershootInterpolator());
		findViewById(touchGridId).startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				next = true;
				Intent goToNextActivity = new Intent(getApplicationContext(), MenuView.class);
				goToNextActivity.putExtra("music", bgMusic);
				goToNextActivity.putExtra("rate", 1);
				startActivity(goToNextActivity);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * x, y, w and h are in pixels and are truncated to int; an id of 0 means no id is set.
	 */
	public void addIVToRL(int img, int id, RelativeLayout rl, double x, double y, double w, double h) {
		final ImageView iv = new ImageView(this);
		if (id != 0)
			iv.setId(id);
		iv.setBackgroundResource(img);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl.addView(iv, params);
	}

	/**
	 * Puts rl1 inside rl2 at the given margins; a bg of 0 skips the background and an id of 0
	 * skips setId.
	 */
	public void addRLToRL(RelativeLayout rl1, int bg, int id, RelativeLayout rl2, double x, double y, double w, double h) {
		if (id != 0)
			rl1.setId(id);
		if (bg != 0) {
			Resources res = getResources();
			Drawable drawable = res.getDrawable(bg);
			rl1.setBackgroundDrawable(drawable);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl2.addView(rl1, params);
	}

	/**
	 * Every button made here reports to this activity's onClick.
	 */
	public void addBtnToRL(int bg, int id, String text, int color, RelativeLayout rl, double x, double y, double w, double h) {
		Button btn = new Button(this);
		btn.setOnClickListener(this);
		if (id != 0)
			btn.setId(id);
		if (bg != 0)
			btn.setBackgroundResource(bg);
		if (text != "0") {
			btn.setText(text);
			btn.setTextColor(color);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		rl.addView(btn, params);
	}

	/**
	 * Converts design units to pixels: with a 1280-pixel-high screen _scale is 2, so scale(138)
	 * gives 276.
	 */
	public double scale(double a) {
		return (_scale * a);
	}

	public void initBackPopup() {
		popupBackRl = new RelativeLayout(this);
		// Alpha 200 of 255 dims the screen behind the popup's image and buttons.
		popupBackRl.setBackgroundColor(Color.argb(200, 0, 0, 0));
		addIVToRL(R.drawable.menu_popupback_bg, 0, popupBackRl, scale(80) + _addX, scale(219.126), scale(200), scale(201.748));
		addBtnToRL(R.drawable.menu_popupback_yes, backPopupYesId, "0", 0, popupBackRl, scale(99) + _addX, scale(325.56), scale(162), scale(34.250));
		addBtnToRL(R.drawable.menu_popupback_no, backPopupNoId, "0", 0, popupBackRl, scale(99) + _addX, scale(370.776), scale(162), scale(34.250));
		mPopupWindowBack = new PopupWindow(popupBackRl, _screenW, _screenH);
		mPopupWindowBack.setAnimationStyle(R.style.PopUpAnimation);
	}

	public void initOther() {
		_screenW = this.getWindowManager().getDefaultDisplay().getWidth();
		_screenH = this.getWindowManager().getDefaultDisplay().getHeight();
		// The design area keeps a 9:16 ratio of the screen height, so a 640-unit canvas is 360
		// units wide.
		_scaleW = 0.5625 * _screenH;
		_scaleH = _screenH;
		_scale = _scaleH / 640;
		// Horizontal offset that centers the design area: on an 800x1280 screen _scaleW is 720, so
		// _addX is 40.
		_addX = (_screenW - _scaleW) / 2;
	}

	public void onClick(View v) {
		// The first tap with no popup showing starts the transition; any later tap on the
		// full-screen button matches no case below and is ignored.
		if (canPress && !onClickBack) {
			canPress = false;
			touchGridAnim();
			Sound.play(this, btnSound);
		} else {
			switch (v.getId()) {
			case backPopupYesId:
				next = true;
				System.exit(0);
				Sound.play(this, btnSound);
				break;
			case backPopupNoId:
				back();
				Sound.play(this, btnSound);
				break;
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is ignored once the transition has started.
			if (canPress)
				back();
			break;
		}
		return false;
	}

	/**
	 * Toggles the popup. Closing it also sets canPress back to true, so the full-screen tap works
	 * again.
	 */
	public void back() {
		if (onClickBack) {
			mPopupWindowBack.dismiss();
			onClickBack = false;
			canPress = true;
		} else {
			Sound.play(this, btnSound);
			mPopupWindowBack.showAtLocation(rl, Gravity.CENTER, 0, 0);
			onClickBack = true;
		}
	}
}
