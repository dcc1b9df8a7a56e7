/*
 * Shows the logo centered in a 9:16 column on a white background, plays R.anim.logo_anim on the
 * whole layout, and then opens WelcomeView and finishes itself. The scaling matches the menu
 * screens: 640 units map to the screen height, and the column is centered horizontally. Key
 * presses are not handled while the animation runs.
 */
package daldenix.touchgrid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LogoView extends Activity {
	int _screenW, _screenH;
	double _scaleW, _scaleH, _scale, _addX;
	RelativeLayout rl;
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.WHITE);
		setContentView(rl);
		
		init();
		// Runs after init so that the logo is already in the layout when the animation starts.
		logoAnim();
    }
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	rl.removeAllViews();
		rl=null;
		System.gc();
    }
    @Override
	protected void onResume() {
    	super.onResume();
    	
	}
    @Override
	protected void onPause() {
		super.onPause();
	}
    public void init(){
    	initOther();
    	addIVToRL(R.drawable.logo,1,rl,_addX+scale(124.297),scale(232.963),scale(126.458),scale(174.073));
    }
    public void logoAnim(){

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.logo_anim);
		// The animation targets the root layout, so the background and the logo move together.
		rl.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {	
			}
			public void onAnimationRepeat(Animation animation) {}

			// Leaving starts only when the animation ends, so the logo stays on screen for the
			// animation's full length.
			public void onAnimationEnd(Animation animation) {		
					//跳到下個畫面
				Intent goToNextActivity = new Intent(getApplicationContext(), WelcomeView.class);
				startActivity(goToNextActivity);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		});
    	
    	
    }
    public void addIVToRL(int img,int id,RelativeLayout rl,double x,double y,double w,double h)
	{
		ImageView iv = new ImageView(this);
		if(id != 0) iv.setId(id);
		// An image of 0 adds a sized view with no background.
		if(img != 0) iv.setBackgroundResource(img);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(  (int)w,
                (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(iv,params);
	}

	public double scale(double d){
		return _scale*d;
	}
	public void initOther(){
    	_screenW=getWindowManager().getDefaultDisplay().getWidth();
    	_screenH=getWindowManager().getDefaultDisplay().getHeight();
    	// With a 1080x1920 screen, _scaleW is 1080, _scale is 3 and _addX is 0.
    	_scaleW = _screenH*((double)9/16);
    	_scaleH = _screenH;
    	_scale = _scaleH/640;
    	_addX = (_screenW-_scaleW)/2;
	}
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returns false for every key, so no key event is handled here.
    	return false ;
    }
}
