package daldenix.touchgrid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Mission select screen with _maxPage horizontally scrolling pages of _lvPerPage mission buttons
 * each. Pages change by swiping or by the arrows, and tapping a button starts that mission in
 * Mission_PlayView.
 */
public class Mission_DiffView extends Activity implements OnClickListener,OnTouchListener{

	/**
	 * Id of the back button, matched by backId in onClick.
	 */
	static final int                 backId                      = 1                                               ;
	/**
	 * 3 pages of 20 cover the 60 missions of Mission_PlayView's tables.
	 */
	int                              _maxPage                     = 3                                               ,
			                         _lvPerPage                   = 20                                              ;
	double                           _addX                                                                         ,
				                     _scaleW                                                                       ,
				                     _scaleH                                                                       ,
				                     _scale                                                                        ;
	int                              _screenW                                                                      ,
			                         _screenH                                                                      ;    
	
	RelativeLayout                   rl                                                                            ,
	                                 folderRl                                                                      ;
	
	DBadapter                        db                                                                            ;
	 
	AnimationDrawable                leftArrowAnim                                                                 ,
						             rightArrowAnim   	                                                           ;
	
	Animation                        clickAnim                                                                     ;
	
	/**
	 * missionImg[N-1][0] is mission N's button before it is won, missionImg[N-1][1] after, and it
	 * needs _maxPage*_lvPerPage rows.
	 */
	int[][]                          missionImg                           = {
				                                                                { R.drawable.m1_0  , R.drawable.m1_1  },
				                                                                { R.drawable.m2_0  , R.drawable.m2_1  },
				                                                                { R.drawable.m3_0  , R.drawable.m3_1  },
				                                                                { R.drawable.m4_0  , R.drawable.m4_1  },
				                                                                { R.drawable.m5_0  , R.drawable.m5_1  },
				                                                                { R.drawable.m6_0  , R.drawable.m6_1  },
				                                                                { R.drawable.m7_0  , R.drawable.m7_1  },
				                                                                { R.drawable.m8_0  , R.drawable.m8_1  },
				                                                                { R.drawable.m9_0  , R.drawable.m9_1  },
				                                                                { R.drawable.m10_0 , R.drawable.m10_1 },
				                                                                { R.drawable.m11_0 , R.drawable.m11_1 },
				                                                                { R.drawable.m12_0 , R.drawable.m12_1 },
				                                                                { R.drawable.m13_0 , R.drawable.m13_1 },
				                                                                { R.drawable.m14_0 , R.drawable.m14_1 },
				                                                                { R.drawable.m15_0 , R.drawable.m15_1 },
				                                                                { R.drawable.m16_0 , R.drawable.m16_1 },
				                                                                { R.drawable.m17_0 , R.drawable.m17_1 },
				                                                                { R.drawable.m18_0 , R.drawable.m18_1 },
				                                                                { R.drawable.m19_0 , R.drawable.m19_1 },
				                                                                { R.drawable.m20_0 , R.drawable.m20_1 },
				                                                                { R.drawable.m21_0 , R.drawable.m21_1 },
				                                                                { R.drawable.m22_0 , R.drawable.m22_1 },
				                                                                { R.drawable.m23_0 , R.drawable.m23_1 },
				                                                                { R.drawable.m24_0 , R.drawable.m24_1 },
				                                                                { R.drawable.m25_0 , R.drawable.m25_1 },
				                                                                { R.drawable.m26_0 , R.drawable.m26_1 },
				                                                                { R.drawable.m27_0 , R.drawable.m27_1 },
				                                                                { R.drawable.m28_0 , R.drawable.m28_1 },
				                                                                { R.drawable.m29_0 , R.drawable.m29_1 },
				                                                                { R.drawable.m30_0 , R.drawable.m30_1 },
				                                                                { R.drawable.m31_0 , R.drawable.m31_1 },
				                                                                { R.drawable.m32_0 , R.drawable.m32_1 },
				                                                                { R.drawable.m33_0 , R.drawable.m33_1 },
				                                                                { R.drawable.m34_0 , R.drawable.m34_1 },
				                                                                { R.drawable.m35_0 , R.drawable.m35_1 },
				                                                                { R.drawable.m36_0 , R.drawable.m36_1 },
				                                                                { R.drawable.m37_0 , R.drawable.m37_1 },
				                                                                { R.drawable.m38_0 , R.drawable.m38_1 },
				                                                                { R.drawable.m39_0 , R.drawable.m39_1 },
				                                                                { R.drawable.m40_0 , R.drawable.m40_1 },
				                                                                { R.drawable.m41_0 , R.drawable.m41_1 },
				                                                                { R.drawable.m42_0 , R.drawable.m42_1 },
				                                                                { R.drawable.m43_0 , R.drawable.m43_1 },
				                                                                { R.drawable.m44_0 , R.drawable.m44_1 },
				                                                                { R.drawable.m45_0 , R.drawable.m45_1 },
				                                                                { R.drawable.m46_0 , R.drawable.m46_1 },
				                                                                { R.drawable.m47_0 , R.drawable.m47_1 },
				                                                                { R.drawable.m48_0 , R.drawable.m48_1 },
				                                                                { R.drawable.m49_0 , R.drawable.m49_1 },
				                                                                { R.drawable.m50_0 , R.drawable.m50_1 },
				                                                                { R.drawable.m51_0 , R.drawable.m51_1 },
				                                                                { R.drawable.m52_0 , R.drawable.m52_1 },
				                                                                { R.drawable.m53_0 , R.drawable.m53_1 },
				                                                                { R.drawable.m54_0 , R.drawable.m54_1 },
				                                                                { R.drawable.m55_0 , R.drawable.m55_1 },
				                                                                { R.drawable.m56_0 , R.drawable.m56_1 },
				                                                                { R.drawable.m57_0 , R.drawable.m57_1 },
				                                                                { R.drawable.m58_0 , R.drawable.m58_1 },
				                                                                { R.drawable.m59_0 , R.drawable.m59_1 },
				                                                                { R.drawable.m60_0 , R.drawable.m60_1 } 
				                                                                                                      };
	int[]                            folderAxis                                                                    ;
	int                              onClickId                                                                     ,
			                         folderIndex                                                                   ,
			                         folderSpeed                          = 300                                    ;
	float                            startX                               = 0                                      ;
	
	int                              folderL                                                                       ,
			                         folderT                                                                       ,
			                         folderR                                                                       ,
			                         folderB                                                                       ;
	
	boolean                          pressedBtn                           = true                                   ,
						             folderPressed                        = false                                  ,
						             next                                 = false                                  ,
						             changeBgMusic                        = false                                  ;
	int                              bgMusic                              = R.raw.bgm                              ,
			                         btnSound                             = R.raw.menu_button                      ;
	boolean                          canPress                             = false                                  ;
	
	/**
	 * Mission N's button has id missionBtnId+N, 6001 to 6060. Dots are dotId+page.
	 */
	final int                        leftId                               = 5010                                   ,
			                         leftAnimId                           = 5011                                   ,
			                         rightId                              = 5020                                   ,
			                         rightAnimId                          = 5021                                   ,
			                         dotId                                = 1000                                   ,
	                                 missionBtnId                         = 6000                                   ;  
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		
		rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.rgb(30, 30, 30));
		setContentView(rl);
		init();
		// back() ignores presses until this timer ends, one second after creation. The ticks do
		// nothing.
		new CountDownTimer(1000,250){
			@Override
			public void onFinish() {
				canPress = true;
			}
			@Override
			public void onTick(long millisUntilFinished) {
			}
		}.start();
	}
    @Override
    protected void onPause(){
    	super.onPause();
    	// play and back set next before leaving, so music carries into the next screen and stops
    	// only when this screen is left any other way.
    	if(next == false){
    		Music.stop(this);
    	}
    }
    @Override
    protected void onResume(){
    	next = false;
    	super.onResume();
    	// Music restarts when the incoming track differs, or on any later resume. On the first
    	// resume with the same track it keeps playing and only the flag is set. The launching
    	// intent must carry extras; a missing key reads as 0.
    	if(this.getIntent().getExtras().getInt("music")!=bgMusic||changeBgMusic==true){
			Music.play(this, bgMusic);
		}else{
			changeBgMusic=true;
		}
    	
    	// The first resume moves the folder from page 0 to the page given by "page".
    	updateFolderLp();
    }
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	rl.removeAllViews();
    	clickAnim = null;
    	folderRl = null;
    	rl = null;
    	db = null;
    	leftArrowAnim = null;
    	rightArrowAnim = null;
    	System.gc();
    }
    public void initOther(){
    	_screenW = getWindowManager().getDefaultDisplay().getWidth();
    	_screenH = getWindowManager().getDefaultDisplay().getHeight();
    	_scaleW = _screenH*0.5625D;
    	_scaleH = _screenH;
    	// The layout is designed on a 360x640 frame. _scale maps design units to pixels by height,
    	// and _scaleW is the 9:16 width, centred by _addX. Example: a 480x800 screen gives _scale
    	// 1.25, _scaleW 450 and _addX 15.
    	_scale = ( _scaleH/640.0D);
    	_addX = ( (_screenW-_scaleW)/2.0D );
    	// "page" is 0 from MenuView and (lv-1)/20 from Mission_PlayView.
    	folderIndex = getIntent().getExtras().getInt("page");
    	folderAxis = new int[_maxPage];
    	for(int i = 0;i<_maxPage;i++){
    		// Left edge that brings page i into view, e.g. -2*_screenW for the third page.
    		folderAxis[i] = -i*_screenW;
    	}
    	clickAnim = AnimationUtils.loadAnimation(this,  R.anim.mission_btn);
    	
    }
	public void initTab(){
		addIVToRL( android.R.color.black, 0, rl,0,0, _screenW, scale(50) ) ;
		addBtnToRL( R.drawable.other_back , backId, "0", 0, rl, 0 , 0, scale( 128.571D), scale(50) );
	}
	public void initFolder(){
		folderRl = new RelativeLayout(this);
		folderRl.setOnTouchListener(this);
		double missionBtnSize = scale(60);
		// The grid is 4 columns by 5 rows of 60-unit buttons, 70 units apart across and 75 down,
		// giving 20 missions per page. It is centred across the 360-unit frame (45 to 315) and
		// down on the arrows.
		for(int l = 0;l<_maxPage;l++){
			for(int j = 0;j<5;j++)
				for(int i = 0;i<4;i++){
					// Mission n = page*20 + row*4 + column + 1, e.g. page 1, row 2, column 3 is
					// mission 20+8+3+1 = 32. Every button starts as not won; initDatabase swaps in
					// the won image.
					int n = l*_lvPerPage+j*4+i+1;
					addBtnToRLonTouch( missionImg[n-1][0], missionBtnId+n, "0", 0, folderRl, _addX + scale(45+70*i)+_screenW*l, scale(48+75*j), missionBtnSize, missionBtnSize);
				}
		}
		// The folder is _maxPage screens wide, and page l sits at x = l*_screenW. The negative
		// right margin of (_maxPage-1) screen widths lets it extend past the parent.
		addRLToRL(folderRl, 0, 0, rl,0,scale(100), -(_maxPage-1)*_screenW,_maxPage*_screenW, scale(425));
			
	}
	public void initLeftRightBtn(){
		addBtnToRL( R.drawable.freemode_lv_left, leftId, "0", 0 , rl,  _addX/2+scale(5),scale(267.68), scale(30), scale(120));
		addBtnToRL( R.drawable.freemode_lv_right,rightId, "0", 0 , rl,  _screenW - _addX/2-scale(30+5),scale(267.68), scale(30), scale(120));
		// Same pairing of animations and sides as FreeMode_LvView and TimeTrial_ScoreView.
		addIVToRL( R.anim.rightbtn_anim,leftAnimId,rl,_addX/2+scale(0),scale(267.68+52),scale(15),scale(15));
		addIVToRL( R.anim.leftbtn_anim ,rightAnimId,rl,_screenW - _addX/2-scale(15),scale(267.68+52),scale(15),scale(15));
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
    	super.onWindowFocusChanged(hasFocus);		
        // The arrow animations are started here, not in onCreate, because an AnimationDrawable
        // does not run before the window is shown. This runs on every focus change and restarts
        // them.
        leftArrowAnim = (AnimationDrawable) findViewById(leftAnimId).getBackground();
        leftArrowAnim.setOneShot(false);
        leftArrowAnim.start();
        rightArrowAnim = (AnimationDrawable) findViewById(rightAnimId).getBackground();
        rightArrowAnim.setOneShot(false);
        rightArrowAnim.start();
	}
	public void initDot(){
		LinearLayout ll = new LinearLayout(this);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		double dotMargin = scale(9.9065) ,dotSize = scale(5.062);
		// Dot ids are dotId+page. folderAnim recolours the dots so that the one for folderIndex is
		// highlighted.
		for(int i = 0;i<_maxPage;i++){
			if(i==folderIndex)
				addIVToLL(R.drawable.freemode_lv_dot1,dotId+i,ll,dotMargin, 0, dotMargin, dotSize, dotSize);
			else
				addIVToLL(R.drawable.freemode_lv_dot0,dotId+i,ll,dotMargin, 0, dotMargin, dotSize, dotSize);
		}
		addLLToRL(ll, 0, 0, rl, 0, scale(541.673), _screenW, dotSize );	
	}
	public void init(){
		// Order matters. initOther sets _scale (scale() returns 0 before it), the screen size and
		// folderIndex. initDatabase comes last because it looks up buttons made in initFolder.
		initOther();		
		initTab();
		initFolder();
		initLeftRightBtn();
		initDot();
		initDatabase();
	}
	public void initDatabase(){
		db = new DBadapter(this);
		updateAllMissionImg();
	}
	private void updateAllMissionImg() {
        db.open();
        Cursor c = db.getAllTitles4();
        // Mission_PlayView writes a row for mission N in table 4 when N is won, so any row counts
        // as won. Column 0 holds N, from 1 to 60.
        if (c.moveToFirst()) {
            do{
            	int n = c.getInt(0);
            	findViewById(missionBtnId+n).setBackgroundResource(missionImg[n-1][1]);
            }while (c.moveToNext());
        }
        c.close();
        db.close();
	}
	/**
	 * Puts the folder's margins on the current page. Dragging and folderAnim move the folder with
	 * layout() only, which the next layout pass replaces from the layout params.
	 */
	public void updateFolderLp(){
		RelativeLayout.LayoutParams newFolderLp = (RelativeLayout.LayoutParams)folderRl.getLayoutParams();
		newFolderLp.leftMargin = folderAxis[folderIndex];
		newFolderLp.rightMargin = -(_maxPage-1)*_screenW+folderAxis[folderIndex];
		folderRl.setLayoutParams(newFolderLp);
	}
	public void folderAnim(){
		// These locals shadow the fields of the same names and freeze the start position for the
		// timer callbacks.
		final int folderL = folderRl.getLeft();
		final int folderT = folderRl.getTop();
		final int folderB = folderRl.getBottom();
		for(int i = 0;i<_maxPage;i++)
			findViewById(dotId+i).setBackgroundResource(R.drawable.freemode_lv_dot0);
		findViewById(dotId+folderIndex).setBackgroundResource(R.drawable.freemode_lv_dot1);
		new CountDownTimer(folderSpeed,1){
    		@Override
    		public void onFinish() {
    			// Ticks may stop short of zero, so the last step sets the exact target position.
    			folderRl.layout(folderAxis[folderIndex],folderT,_maxPage*_screenW+folderAxis[folderIndex],folderB);
    		}
    		@Override
    		public void onTick(long millisUntilFinished) {		
    			// Linear slide from the folder's starting left edge toward
    			// folderAxis[folderIndex], with millisUntilFinished/folderSpeed falling from 1 to
    			// 0. Example: start -300, target -480, 150 ms left of 300 gives -480 + 180*150/300
    			// = -390.
    			int tickX = (int) ( folderAxis[folderIndex]+(folderL-folderAxis[folderIndex])*millisUntilFinished/folderSpeed );    			
    			folderRl.layout(tickX,folderT,_maxPage*_screenW+tickX,folderB);
    		}
    	}.start();
	}
	public void addIVToLL(int img,int id,LinearLayout ll,double x,double y,double r,double w,double h){
		ImageView iv = new ImageView(this);
		if(id != 0)
			iv.setId(id);
		iv.setBackgroundResource(img);
		LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams((int)w,(int)h,0);
		layout.leftMargin=(int)x;
		layout.topMargin=(int)y;
		layout.rightMargin = (int)r;
		ll.addView(iv,layout);	
	}
	/**
	 * An img or id of 0 leaves the background or id unset.
	 */
	public void addIVToRL(int img,int id,RelativeLayout rl,double x,double y,double w,double h){
		ImageView iv = new ImageView(this);
		if(id !=0)
			iv.setId(id);
		if(img!=0)
			iv.setBackgroundResource(img);
		RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams((int)w,(int)h);
		layout.leftMargin = (int)x;
		layout.topMargin = (int)y;
		rl.addView(iv,layout);
	}
	public Button addBtnToRL(int bg,int id,String text,int color,RelativeLayout rl,double x,double y,double w,double h){
        Button btn = new Button(this);
        btn.setOnClickListener(this);
        if(id != 0)
            btn.setId(id);
        if(bg != 0) 
            btn.setBackgroundResource( bg );
        if(text!="0")
        {
            btn.setText(text);
            btn.setTextColor( color );
        }
        RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams((int)w,(int)h);
        layout.leftMargin = (int) x ;
        layout.topMargin = (int) y ;
        rl.addView(btn,layout);
        return btn;
	}
	/**
	 * Like addBtnToRL, and the touch listener also sees the button's events first, so a drag that
	 * starts on a button can still scroll the folder. A tap reaches onClick.
	 */
	public void addBtnToRLonTouch(int bg,int id,String text,int color,RelativeLayout rl,double x,double y,double w,double h){
        addBtnToRL(bg, id, text, color, rl, x, y, w, h).setOnTouchListener(this);
	}
	public void addLLToRL(LinearLayout ll,int bg,int id,RelativeLayout rl,double x,double y,double w,double h){
	    	if(id != 0)
	    		ll.setId(id);
	    	if(bg != 0)
	    	{
	    		Resources res = getResources();
	    		Drawable drawable = res.getDrawable(bg);
	    		ll.setBackgroundDrawable(drawable);
	    	}
	    	RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams((int)w,(int)h);
	    	layout.leftMargin = (int)x;
	    	layout.topMargin = (int)y;
	    	rl.addView(ll,layout);
	    }
	public void addRLToRL(RelativeLayout rl1,int bg,int id,RelativeLayout rl2,double x,double y,double r,double w,double h){
    	if(id != 0)
    		rl1.setId(id);
    	if(bg != 0)
    	{
    		Resources res = getResources();
    		Drawable drawable = res.getDrawable(bg);
    		rl1.setBackgroundDrawable(drawable);
    	}
    	RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams((int)w,(int)h);
    	layout.leftMargin = (int)x;
    	layout.topMargin = (int)y;
    	layout.rightMargin = (int)r;
    	rl2.addView(rl1,layout);
    }
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// leftId and rightId are the arrows. Paging stops at 0 and at _maxPage-1. back() plays
		// its own sound, so the sound here is for the other buttons.
		switch(id){
			case backId:
				back();
				break;
			case leftId:
				Sound.play(this, btnSound);
				if(folderIndex==0)
					break;
				else{
					folderIndex--;
					folderAnim();
				}
				break;	
			case rightId:
				Sound.play(this, btnSound);
				if(folderIndex>=_maxPage-1)
					break;
				else{
					folderIndex++;
					folderAnim();
				}
				break;
			default:
				// Any other id is a mission button, missionBtnId+1 to
				// missionBtnId+_maxPage*_lvPerPage.
				Sound.play(this, btnSound);
				view.startAnimation(clickAnim);
				onClickId = id;
				play();
				break;
			}
	}
	public boolean onTouch(View view , MotionEvent event ){
		float nowX = event.getRawX();
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// Every gesture starts as a possible tap, and a drag is measured from where it went
			// down.
			startX = nowX;
			folderL = folderRl.getLeft();
			folderT = folderRl.getTop();
			folderR = folderRl.getRight();
			folderB = folderRl.getBottom();
			folderPressed = false;
			pressedBtn = true;
		}
		if(pressedBtn == true && view != folderRl){
			// While the touch stays on the mission button it went down on, the event is left
			// to the button, whose click on release runs onClick. The bounds are the button's
			// own, so they hold on every page.
			if( event.getX() >= 0 && event.getX() <= view.getWidth()
			&&  event.getY() >= 0 && event.getY() <= view.getHeight() ) {
				return false;
			}
			// Leaving the button turns the gesture into a drag. The button gets a CANCEL so it
			// drops its pressed state and does not click on release.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			view.onTouchEvent(cancel);
			cancel.recycle();
		}
		// From here on the folder owns the gesture.
		pressedBtn = false;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			folderPressed = true;
			break;
		case MotionEvent.ACTION_MOVE:
			folderPressed = true;
	    	folderRl.layout((int)(folderL + nowX - startX),folderT,(int)( folderR + nowX - startX ),folderB);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(folderPressed ==true){
				// A swipe counts once it passes 100 px or a quarter of the screen width,
				// whichever is smaller. The index stays within 0.._maxPage-1, and folderAnim
				// runs even when the index is unchanged, so a short drag snaps back.
				float moveX = nowX - startX;
				if((moveX > 100 || moveX > _screenW/4 )&&folderIndex!=0){
					folderIndex--;
				}
				else if(( moveX <-100 || moveX < -_screenW/4)&&folderIndex!=_maxPage-1){
					folderIndex++;
				}
				
				folderAnim();
			}
			folderPressed = false;
			pressedBtn = true;
			return false; 	
		}
		return true;
	}
	public void play(){
		Intent goToNextActivity = new Intent( getApplicationContext(), Mission_PlayView.class);
		// Button ids are missionBtnId plus the mission number, e.g. 6021 is mission 21, the first
		// on page 1.
		goToNextActivity.putExtra("lv",onClickId-missionBtnId);
		next = true;
		goToNextActivity.putExtra("music",bgMusic);
		startActivity(goToNextActivity);
		// finish() takes this screen off the back stack, and next = true above keeps onPause from
		// stopping the music.
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	/**
	 * Converts design units to pixels. It returns 0 until initOther sets _scale.
	 */
	public double scale( double d ) {
		return _scale*d;
	}
	public void back(){
		if(canPress){
			Sound.play(this, btnSound);
			Intent goToNextActivity = new Intent( getApplicationContext(), MenuView.class);
			next = true;
			goToNextActivity.putExtra("music", bgMusic);
			goToNextActivity.putExtra("rate", 0);
			startActivity(goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		}
	}
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			back();
		}
		return false;
	}

}
