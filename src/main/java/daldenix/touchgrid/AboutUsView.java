/*
 * Builds an About screen entirely in code. onCreate makes a dark RelativeLayout, and init places a
 * top bar, a divider, a title, a logo, two link buttons and two credit lines on it. Every position
 * is in a 360-by-640 design space scaled to the screen height and centered horizontally. onClick
 * opens a browser view for the two link buttons, or calls back() to return to MenuView. The next
 * flag tells onPause whether to stop the music, and back() is ignored until a one-second timer
 * sets canPress.
 */
package daldenix.touchgrid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutUsView extends Activity implements View.OnClickListener{

	/**
	 * Screen size in pixels and the derived layout scale; initOther fills these, and it must run
	 * before any scale() call.
	 */
	int _screenW;
	int _screenH;
	double _scaleW;
	double _scaleH;
	double _scale;
	
	/**
	 * Left offset that centers the 9:16 design area horizontally; every x position in init adds
	 * it.
	 */
	double _addX;

	RelativeLayout rl;
	
	/**
	 * Stays false for the first second after onCreate, so back() does nothing until the timer
	 * below finishes.
	 */
	boolean canPress= false;
	
	/**
	 * View ids for the three clickable buttons; onClick switches on them, so they must stay
	 * distinct compile-time constants.
	 */
	final int backId= 1001;
	final int facebookId= 1002;
	final int websiteId= 1003;
	
	Intent browserIntent;
	
	/**
	 * Set when leaving for another screen so that onPause skips its Music.stop call; onResume
	 * clears it again.
	 */
	boolean next= false;
	boolean changeBgMusic= false;
	
	int bgMusic= R.raw.bgm;
	int btnSound= R.raw.menu_button;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		rl= new RelativeLayout(this);
		rl.setBackgroundColor(Color.rgb(30, 30, 30));
		setContentView(rl);
		init();
		// One-shot 1000 ms timer; the 250 ms ticks do nothing and only onFinish matters.
		new CountDownTimer(1000, 250) {
		     public void onTick(long millisUntilFinished) {}
		     public void onFinish() {
		    	 canPress= true;
		     }
		}.start();	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(!next) Music.stop(this);
	}
	
	@Override
	protected void onResume() {
		next= false;
		super.onResume();
		// The launching intent must carry extras, since getExtras() is dereferenced directly. On
		// the first resume whose "music" extra equals bgMusic, only the flag is set and Music.play
		// is skipped. Every later resume, and any resume with a different extra, calls Music.play.
		if(getIntent().getExtras().getInt("music")==bgMusic && !changeBgMusic){
			changeBgMusic= true;
		}
		else Music.play(this, bgMusic);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the layout's children and the held intent before requesting a garbage
		// collection.
		rl.removeAllViews();
		rl= null;
		browserIntent= null;
		System.gc();
	}
	
	public void init(){

		initOther();
		initTab();

		// Grey divider under the title, 272.72 by 2.446 design units.
		addIVToRLColor(Color.rgb(160, 160, 160), 0, rl, _addX+scale(43.715), scale(139.792), scale(272.720), scale(2.446));  //line
		
		addTVToRL(0, "About Us", Color.WHITE, rl, _addX+scale(45.456), scale(102.481));
		
		addIVToRL(R.drawable.logo, 0, rl, _addX+scale(116.771), scale(179.801), scale(126.459), scale(174.073));


		// Both link buttons share size and x, and only y differs, which stacks them about 81.3
		// units apart.
		addBtnToRL(R.drawable.facebook, facebookId, "0", 0, rl, _addX+scale(45.321), scale(382.619), scale(271.249), scale(75.007));
		addBtnToRL(R.drawable.website, websiteId, "0", 0, rl, _addX+scale(45.321), scale(463.924), scale(271.249), scale(75.007));
		
		// Id 0 selects the 17-unit text size in addTVToRLE, and id 1 the 13-unit size.
		addTVToRLE(0, "E- mail : info@studio.example", Color.rgb(191, 191, 191), rl, _addX+scale(96.187), scale(557.796));
		addTVToRLE(1, "BGM : example composer", Color.rgb(191, 191, 191), rl, _addX+scale(129), scale(583.013));
		
		
	}
	
	/**
	 * Converts design units to pixels. On a 1920-pixel-tall screen _scale is 3, so scale(50) gives
	 * 150.
	 */
	public double scale(double a){
		return (_scale*a);
	}

	public void initOther(){
		_screenW=getWindowManager().getDefaultDisplay().getWidth();
		_screenH=getWindowManager().getDefaultDisplay().getHeight();
		// Width of a 9:16 area at full height. On 1200x1920: _scaleW = 1080, _scale = 3, _addX =
		// (1200-1080)/2 = 60. Since 1440/2560*640 = 360, design x runs from 0 to 360.
		_scaleW= 1440.0/2560.0*_screenH;
		_scaleH= _screenH;
		_scale= _scaleH/640;
		_addX= (_screenW-_scaleW)/2;
	}

	public void initTab(){
		// Full-width black bar 50 units tall; the back button covers its left 720/5.6 ≈ 128.6
		// units.
		addIVToRL(android.R.color.black, 0, rl, 0, 0, _screenW, scale(50));
		addBtnToRL(R.drawable.other_back, backId, "0", 0, rl, 0, 0, scale(720.0/5.6), scale(50));
	}


	public void addIVToRL(int img, int id, RelativeLayout rl, double x, double y, double w, double h){

		ImageView iv= new ImageView(this);
		// An id of 0 leaves the view's id unset, and the other add helpers follow the same rule.
		if(id!=0){
			iv.setId(id);
		}
		iv.setBackgroundResource(img);
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams((int) w, (int) h);
		params.leftMargin= (int) x;
		params.topMargin= (int) y;
		rl.addView(iv, params);	
	}

	public void addTVToRLE(int id, String text, int color, RelativeLayout rl, double x, double y){
		TextView tv= new TextView(this);
		if(id!=0){
			tv.setId(id);
		}
		// A color of 0 skips text, color, font and size, so an empty TextView is still added at
		// the position.
		if(color==0) {}
		else{
			Typeface tf= Typeface.createFromAsset(tv.getContext().getAssets() ,"fonts/PERSICOR.TTF");
			tv.setTextColor(color);
			tv.setText(text);
			tv.setTypeface(tf);
			// Id 0 gets 17 design units and any other id gets 13. Sizes are raw pixels, so they
			// follow _scale and not the system font scale.
			if(id==0)tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(17));
			else tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(13));
		}
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin= (int) x;
		params.topMargin= (int) y;
		rl.addView(tv, params);	
	}

	public void addTVToRL(int id, String text, int color, RelativeLayout rl, double x, double y){

		TextView tv= new TextView(this);
		if(id!=0){
			tv.setId(id);
		}
		if(color==0) {}
		else{
			Typeface tf= Typeface.createFromAsset(tv.getContext().getAssets() ,"fonts/PERSICOR.TTF");
			tv.setTextColor(color);
			tv.setText(text);
			tv.setTypeface(tf);
			// Fixed 23-unit size, used here for the heading.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(23));
		}
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin= (int) x;
		params.topMargin= (int) y;
		rl.addView(tv, params);	
	}

	public void addIVToRLColor(int color, int id, RelativeLayout rl, double x, double y, double w, double h){

		ImageView iv= new ImageView(this);
		if(id!=0){
			iv.setId(id);
		}
		iv.setBackgroundColor(color);
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams((int) w, (int) h);
		params.leftMargin= (int) x;
		params.topMargin= (int) y;
		rl.addView(iv, params);	
	}

	public void addBtnToRL(int bg, int id, String text, int color, RelativeLayout rl, double x, double y, double w, double h){

		Button btn= new Button(this);
		btn.setOnClickListener(this);
		if(id!=0){
			btn.setId(id);
		}
		// A bg of 0 keeps the default button background.
		if(bg!=0){
			btn.setBackgroundResource(bg);
		}
		// The string "0" marks a button without text, so color is applied only when text is set.
		if(text!="0"){
			btn.setText(text);
			btn.setTextColor(color);
		}

		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams((int)w, (int)h);
		params.leftMargin= (int) x;
		params.topMargin= (int) y;
		rl.addView(btn, params);

	}
	
	@Override
	public void onClick(View v) {
		// back() plays its own sound.
		if(v.getId() != backId) Sound.play(this, btnSound);
		int id = v.getId();
		switch(id)
		{ 
			case backId:
				back();
				break;
			case facebookId:
				// Because next is set first, the onPause that follows leaving this screen skips
				// its own Music.stop.
				next= true;
				Music.stop(this);
				browserIntent= new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.example/studio"));
				startActivity(browserIntent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case websiteId:
				next= true;
				Music.stop(this);
				browserIntent= new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example/"));
				startActivity(browserIntent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
		}	
	}
	
	public void back(){
		// Before the timer fires, both the back button and the Back key are ignored, and no sound
		// plays.
		if(canPress){
			Sound.play(this, btnSound);
			next= true;
			Intent goToNextActivity = new Intent(getApplicationContext(), MenuView.class);
			// Hands the current track id and a rate of 0 to MenuView, and finish() removes this
			// screen from the back stack.
			goToNextActivity.putExtra("music", bgMusic);
			goToNextActivity.putExtra("rate", 0);
	        startActivity(goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	        finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returns false for every key, so the event is not reported as consumed, whatever back()
		// did.
		if (keyCode == KeyEvent.KEYCODE_BACK)	back();
		return false;
	}
	
	
}
