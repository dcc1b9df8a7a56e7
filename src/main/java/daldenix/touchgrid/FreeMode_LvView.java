/*
 * Shows the free-mode level picker as eight pages of 30 numbered level buttons. The pages sit side
 * by side in one wide strip (folderRl), and one screen-width page is visible at a time. init lays
 * everything out in a 640-unit design height scaled to the screen, then marks finished levels with
 * a tick or a star read from the database. Dragging the strip in onTouch or pressing an arrow in
 * onClick changes folderIndex and calls folderAnim, which slides the strip to
 * folderAxis[folderIndex] and moves the highlighted dot. Releasing on a level button starts
 * FreeMode_PlayView with the absolute level number, and back returns to FreeMode_DiffView; both
 * set next so onPause leaves the music running. The starting intent must carry the int extras
 * "diff" (start page) and "music".
 */
package daldenix.touchgrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Serves as click listener for the back and arrow buttons and as touch listener for the strip and
 * its level buttons, so both input paths share the page and press fields below.
 */
public class FreeMode_LvView extends Activity implements OnClickListener,OnTouchListener{

	/**
	 * Id of the back button, matched by backId in onClick.
	 */
	static final int                 backId                      = 1                                               ;
	/**
	 * Page count: lvBtnImg and titleColor hold one entry per page, and the loops over pages, dots
	 * and folderAxis all run to this bound.
	 */
	int                              _maxLv                       = 8                                               ; 
	float                            _density                                                                      ;
	/**
	 * Set in initOther from the screen height, assuming a 9:16 design area 640 units high: on a
	 * 1200x1920 screen _scale is 3, _scaleW is 1080 and _addX is (1200-1080)/2 = 60, the left
	 * offset that centres that area.
	 */
	double                           _addX                                                                         ,
				                     _scaleW                                                                       ,
				                     _scaleH                                                                       ,
				                     _scale                                                                        ;
	/**
	 * Display size in pixels; each page of the strip is exactly _screenW wide.
	 */
	int                              _screenW                                                                      ,
			                         _screenH                                                                      ;    
	
	Handler                          handler                                                                       ;
	
	RelativeLayout                   rl                                                                            ,
	                                 bigFolder                                                                     ,
	                                 folderRl                                                                      ;
	
	DBadapter                        db                                                                            ;
	
	FreeMode_Play_Lv_MinStep         lvms                                                                          ;   
	 
	AnimationDrawable                leftArrowAnim                                                                 ,
						             rightArrowAnim   	                                                           ;
	
	Typeface                         tf                                                                            ;
	
	Animation                        clickAnim                                                                     ;
	
	/**
	 * lvGradeImg is indexed by grade, where 0 means no image, 1 the tick and 2 the star;
	 * folderAxis, filled in initOther, holds the strip's left edge that shows each page,
	 * -i*_screenW.
	 */
	int[]                            lvBtnImg                             = {                                     
				                                                                R.drawable.freemode_lv_lv1btn1      , 
				                                                                R.drawable.freemode_lv_lv2btn1      ,
				                                                                R.drawable.freemode_lv_lv3btn1      ,
				                                                                R.drawable.freemode_lv_lv4btn1      ,
				                                                                R.drawable.freemode_lv_lv5btn1      ,
				                                                                R.drawable.freemode_lv_lv6btn1      ,
				                                                                R.drawable.freemode_lv_lv7btn1      , 
				                                                                R.drawable.freemode_lv_lv8btn1      },
				                     lvGradeImg                              = {                                     
				                                                                0                                   ,
				                                                                R.drawable.freemode_lv_tick         ,
				                                                                R.drawable.freemode_lv_star          
				                                                                                                      },
				                     titleColor                              = {
				                                                                Color.rgb( 0   , 94 , 255 )          ,
				                                                                Color.rgb( 0   , 130, 153 )          ,
				                                                                Color.rgb( 0   , 215, 153 )          ,
				                                                                Color.rgb( 255 , 125, 0   )          ,
				                                                                Color.rgb( 237 , 28 , 36  )          ,
				                                                                Color.rgb( 255 , 129, 134 )          ,
				                                                                Color.rgb( 255 , 0  , 255 )          ,
				                                                                Color.rgb( 255 , 0  , 134 )           } ,
                                                                                
				                     folderAxis                                                                    ;
	    /**
	     * Hit boxes in screen pixels as [column or row][0 = start, 1 = end] for whichever page is
	     * on screen; the row values include the strip's scale(100) top offset so onTouch can test
	     * raw touch coordinates against them.
	     */
	    double[][]                   lvBtnPositionX                                                                ,
                                     lvBtnPositionY                                                                ;
	    /**
	     * Star image positions for page 0; the Y values lack the scale(100) offset because the
	     * stars are children of the strip itself.
	     */
	    double[]                     starBtnPositionX                                                              ,
			                         starBtnPositionY                                                              ;
	/**
	 * onClickId keeps the id (6001..6030) of the released level button for play(); folderIndex is
	 * the visible page, 0 to _maxLv-1; folderSpeed is folderAnim's slide time in milliseconds.
	 */
	int                              onClickId                                                                     ,
			                         popupIndex                           = 0                                      ,
			                         folderIndex                                                                   ,
			                         scrollSpeed                          = 300                                    ,
			                         folderSpeed                          = 300                                    ;
	float                            startX                               = 0                                      ,
			                         scrollX                              = 0                                      ,
			                         lastAnimPosition                     =-1                                      ;
	
	/**
	 * folderL to folderB record the strip's edges when a drag starts; each later move offsets left
	 * and right by the finger's travel from startX.
	 */
	int                              start                                = 0                                      ,
			                         folderL                                                                       ,
			                         folderT                                                                       ,
			                         folderR                                                                       ,
			                         folderB                                                                       ;
	
	/**
	 * pressedBtn stays true while the current touch can still count as a level tap and is cleared
	 * once a drag starts; folderPressed marks a drag in progress; next is set just before moving
	 * to another screen so onPause keeps the music.
	 */
	boolean                          pressedBtn                           = true                                   ,
						             folderPressed                        = false                                  ,
						             next                                 = false                                  ,
						             changeBgMusic                        = false                                  ;
	int                              bgMusic                              = R.raw.bgm                              ,
			                         btnSound                             = R.raw.menu_button                      ;
	/**
	 * Turns true one second after onCreate; back() ignores presses until then.
	 */
	boolean                          canPress                             = false                                  ;
	Handler                          mHandler                                                                      ;
	
	final int                        popupMenuId                          = 7015                                   ,
			                         popupRetryId                         = 7016                                   ,
			                         popupBestScoreId                     = 7017                                   ,
			                         popupFinishScoreId                   = 7018                                   ,
	                                 popupStartId                         = 7019                                    ;  
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		
		rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.rgb(30, 30, 30));
		setContentView(rl);
		init();
		// Only onFinish matters here; the 250 ms ticks do nothing.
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
    	// play() and back() set next before leaving, so music continues into the next screen; any
    	// other pause stops it.
    	if(next == false){
    		Music.stop(this);
    	}
    }
    @Override
    protected void onResume(){
    	// Cleared so that a later pause which does not leave the screen stops the music again.
    	next = false;
    	super.onResume();
    	// The caller passes the track it is playing as "music". If that is already bgMusic, the
    	// first resume leaves it running and only sets changeBgMusic, so each later resume
    	// restarts the music that onPause stopped.
    	if(this.getIntent().getExtras().getInt("music")!=bgMusic||changeBgMusic==true){
			Music.play(this, bgMusic);
		}else{
			changeBgMusic=true;
		}
    	
    	// folderAnim and onTouch move the strip with layout() and leave its layout params
    	// unchanged; these margins are what place it on page folderIndex whenever the layout is
    	// computed again.
    	RelativeLayout.LayoutParams newFolderLp = (RelativeLayout.LayoutParams)folderRl.getLayoutParams();
		newFolderLp.leftMargin = folderAxis[folderIndex];
		newFolderLp.rightMargin = -_maxLv*_screenW+folderAxis[folderIndex];
		folderRl.setLayoutParams(newFolderLp);
    	
    }
    @Override
    protected void onDestroy(){
    	// Removes all child views and drops this activity's references to views, drawables, the
    	// adapter and handlers.
    	super.onDestroy();
    	rl.removeAllViews();
    	clickAnim = null;
    	folderRl = null;
    	mHandler = null;
    	bigFolder = null;
    	handler = null;
    	rl = null;
    	db = null;
    	lvms = null;
    	tf = null;
    	leftArrowAnim = null;
    	rightArrowAnim = null;
    	System.gc();
    }
    /**
     * Must run first in init: every scale() call and the font used by the text helpers depend on
     * the values set here.
     */
    public void initOther(){
    	Button thisButton = new Button(this);
		// The Button only supplies a Context; the font loaded here is shared by the level numbers
		// and page subtitles.
		tf =Typeface.createFromAsset(thisButton.getContext().getAssets(), "fonts/CENTURY-GOTHIC_0.TTF");
    	_screenW = getWindowManager().getDefaultDisplay().getWidth();
    	_screenH = getWindowManager().getDefaultDisplay().getHeight();
    	_scaleW = _screenH*0.5625D;
    	_scaleH = _screenH;
    	_scale = ( _scaleH/640.0D);
    	_addX = ( (_screenW-_scaleW)/2.0D );
    	// The start page must lie in 0 to _maxLv-1, since it indexes folderAxis directly.
    	folderIndex = getIntent().getExtras().getInt("diff");
    	folderAxis = new int[_maxLv];
    	for(int i = 0;i<_maxLv;i++){
    		folderAxis[i] = -i*_screenW;
    	}
    	clickAnim = AnimationUtils.loadAnimation(this,  R.anim.mission_btn);
    	
    }
	public void initTab(){
		// Black bar 50 design units high across the full width, with the back button over its left
		// end.
		addIVToRL( android.R.color.black, 0, rl,0,0, _screenW, scale(50) ) ;
		addBtnToRL( R.drawable.other_back , backId, "0", 0, rl, 0 , 0, scale( 128.571D), scale(50) );
	}
	public void initFolder(){
		folderRl = new RelativeLayout(this);
		folderRl.setOnTouchListener(this);
		double lvbtnSize = scale(45);
		double starW = scale(23.866),starH = scale(20.470);
		lvBtnPositionX = new double[5][2];
		lvBtnPositionY = new double[6][2];
		starBtnPositionX = new double [5];
		starBtnPositionY = new double[6];
		// Columns start 57.5 design units apart; with _scale 3 and _addX 60, column 1 spans
		// 60+3*99.926 = 359.8 to 359.8+135 = 494.8 pixels.
		for(int i = 0;i<5;i++){
			lvBtnPositionX[i][0] = _addX + scale(42.426+57.5*i);
			lvBtnPositionX[i][1] = lvBtnPositionX[i][0] + lvbtnSize;
			starBtnPositionX[i] = _addX + scale(70.083+57.5*i);
		}
		for(int i = 0;i<6;i++){
			// The added scale(100) is the strip's top offset in rl, which turns these into screen
			// coordinates; the button placement below subtracts it again to position buttons
			// inside the strip.
			lvBtnPositionY[i][0] = scale(64.350+57.5*i )+scale(100);
			lvBtnPositionY[i][1] = lvBtnPositionY[i][0] + lvbtnSize;
			starBtnPositionY[i] = scale(95.392 + 57.5* i);
		}
		addIVToRLColor( Color.rgb(160, 160, 160), 0, rl, _addX + scale(43.715),scale(139.792) , scale(272.72), scale(2.446));
		// Page l sits at x offset l*_screenW in the strip and is titled for a (4+l)x(4+l) grid;
		// for example, page 3 reads "Level 4" and "( 7 X 7 )".
		for(int l = 0;l<_maxLv;l++){
			addTVToRL(0, "Level "+(1+l), Color.WHITE, folderRl, _addX + scale(45.456)+_screenW*l, scale(0));
			if( l == 0) 
			addTVToRLnum(0, "( "+(4+l)+" X "+(4+l)+" )", titleColor[l], folderRl, _addX + scale(102.456) + l*_screenW, scale(0+2));
			else
			addTVToRLnum(0, "( "+(4+l)+" X "+(4+l)+" )", titleColor[l], folderRl, _addX + scale(109) + l*_screenW, scale(0+2));
			for(int j = 0;j<6;j++)
				for(int i = 0;i<5;i++){			
					// Button ids 6001..6030 and labels 1..30 repeat on every page, so the id gives
					// the slot and folderIndex supplies the page. Star ids 7001+l*30+j*5+i are
					// unique, making 7000+n the star of absolute level n; for page 1, row 2,
					// column 3 that is 7001+30+10+3 = 7044, which is level 44.
					addBtnToRLonTouch( lvBtnImg[l], 6001+j*5+i,Integer.toString(i+1+j*5),Color.WHITE,folderRl, lvBtnPositionX[i][0]+_screenW*l ,lvBtnPositionY[j][0]-scale(100), lvbtnSize, lvbtnSize);
					addIVToRL( 0, 7001+l*30+j*5+i, folderRl, starBtnPositionX[i]+_screenW*l , starBtnPositionY[j], starW , starH);
				}
		}
		// The strip is _maxLv screens wide, starts showing page 0 and sits scale(100) below the
		// top; its right margin of minus (_maxLv-1) screens offsets the width beyond the parent.
		addRLToRL(folderRl, 0, 0, rl,0,scale(100), -(_maxLv-1)*_screenW,_maxLv*_screenW, scale(425));
			
	}
	public void initLeftRightBtn(){
		// Button 5010 goes to the previous page and 5020 to the next; both sit halfway into the
		// side margins, while 5011 and 5021 hold the animated arrows started in
		// onWindowFocusChanged.
		addBtnToRL( R.drawable.freemode_lv_left, 5010, "0", 0 , rl,  _addX/2+scale(5),scale(267.68), scale(30), scale(120));
		addBtnToRL( R.drawable.freemode_lv_right,5020, "0", 0 , rl,  _screenW - _addX/2-scale(30+5),scale(267.68), scale(30), scale(120));
		addIVToRL( R.anim.rightbtn_anim,5011,rl,_addX/2+scale(0),scale(267.68+52),scale(15),scale(15));
		addIVToRL( R.anim.leftbtn_anim ,5021,rl,_screenW - _addX/2-scale(15),scale(267.68+52),scale(15),scale(15));
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
    	super.onWindowFocusChanged(hasFocus);		
        // Runs on every focus change and restarts both loops; the backgrounds of 5011 and 5021
        // must be AnimationDrawables or these casts throw.
        leftArrowAnim = (AnimationDrawable) findViewById(5011).getBackground();
        leftArrowAnim.setOneShot(false);
        leftArrowAnim.start();
        rightArrowAnim = (AnimationDrawable) findViewById(5021).getBackground();
        rightArrowAnim.setOneShot(false);
        rightArrowAnim.start();
	}
	public void initDot(){
		LinearLayout ll = new LinearLayout(this);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		double dotMargin = scale(9.9065) ,dotSize = scale(5.062);
		// Dot ids 1000+i match the pages; the dot for folderIndex gets the filled image, which
		// folderAnim later moves.
		for(int i = 0;i<_maxLv;i++){
			if(i==folderIndex)
				addIVToLL(R.drawable.freemode_lv_dot1,1000+i,ll,dotMargin, 0, dotMargin, dotSize, dotSize);
			else
				addIVToLL(R.drawable.freemode_lv_dot0,1000+i,ll,dotMargin, 0, dotMargin, dotSize, dotSize);
		}
		addLLToRL(ll, 0, 0, rl, 0, scale(541.673), _screenW, dotSize );	
	}
	/**
	 * Order matters: initOther sets the scale and font, rl draws its children in the order they
	 * are added, and initDatabase comes last because it looks up star views created by initFolder.
	 */
	public void init(){
		initOther();		
		initTab();
		initFolder();
		initLeftRightBtn();
		initDot();
		initDatabase();
	}
	public void initDatabase(){
		db = new DBadapter(this);
		updatelvAllGradeImg();
	}
	/**
	 * Cursor column 0 is read as the absolute level number. Column 1 is a value whose last two
	 * decimal digits are compared with lvms.minStep for that level: at or under it shows the star,
	 * otherwise the tick. For example, level 12 stored with 307 and minStep[11] of 8 gives 7 ≤ 8,
	 * so a star.
	 */
	private void updatelvAllGradeImg() {
		lvms = new FreeMode_Play_Lv_MinStep();
		int minStep[] = lvms.minStep;
        db.open();
        Cursor c = db.getAllTitles1();
        int grade;
        
            // Rows are read from the first until the end or until a row whose level number is 1000
            // or more; an empty cursor changes nothing.
            if (c.moveToFirst() && Integer.valueOf(c.getString(0))<1000 ) {
                do{
                	if(Integer.valueOf(c.getString(1))%100 <=minStep[Integer.valueOf(c.getString(0))-1])
                        grade = 2;
                    else 
                    	grade = 1;
                    if (grade != 0)
                    {
                        // 7000+level is the star image id assigned in initFolder.
                        findViewById(Integer.valueOf(c.getString(0))+7000).setBackgroundResource(lvGradeImg[grade]);
                    }                    	
                }while (c.moveToNext() && Integer.valueOf(c.getString(0))<1000 ) ;
            }
        c.close();
        db.close();
	}
	public void folderAnim(){
		// These locals capture where the strip is now, after a drag or at rest, and shadow the
		// drag fields of the same names.
		final int folderL = folderRl.getLeft();
		final int folderT = folderRl.getTop();
		final int folderB = folderRl.getBottom();
		for(int i = 0;i<_maxLv;i++)
			findViewById(1000+i).setBackgroundResource(R.drawable.freemode_lv_dot0);
		findViewById(1000+folderIndex).setBackgroundResource(R.drawable.freemode_lv_dot1);
		// Each tick places the strip by linear interpolation from the captured left edge to
		// folderAxis[folderIndex]; onFinish snaps it exactly onto the target.
		new CountDownTimer(folderSpeed,1){
    		@Override
    		public void onFinish() {
    			folderRl.layout(folderAxis[folderIndex],folderT,_maxLv*_screenW+folderAxis[folderIndex],folderB);
    		}
    		@Override
    		public void onTick(long millisUntilFinished) {		
    			// Example: after a drag to -1300 with target -1080 and 150 of 300 ms left, -1080 +
    			// (-220)*150/300 = -1190; the product is computed as a long because
    			// millisUntilFinished is long.
    			int tickX = (int) ( folderAxis[folderIndex]+(folderL-folderAxis[folderIndex])*millisUntilFinished/folderSpeed );    			
    			folderRl.layout(tickX,folderT,_maxLv*_screenW+tickX,folderB);
    		}
    	}.start();
	}
	/**
	 * Adds an ImageView with a fixed pixel size, weight 0 and left, top and right margins; x and r
	 * set the gap between the dots.
	 */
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
	 * A zero id or image skips that setting; sizes and margins are truncated to whole pixels.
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
	/**
	 * Sets the text always, but applies color, the shared font and the 18-unit size only when
	 * color is nonzero.
	 */
	public TextView addTVToRL(int id,String text,int color,RelativeLayout rl,double x,double y,double w){
	    	TextView tv = new TextView(this);
	    	if(id != 0)
	    		tv.setId(id);
	    	tv.setText(text);
	    	if(color != 0)
	    	{
	    		tv.setTextColor(color);
	    		tv.setTypeface(tf);
	    		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(18));
	    	}
   	    	RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams((int) w,LayoutParams.WRAP_CONTENT);
	    	layout.leftMargin = (int)x;
	    	layout.topMargin = (int)y;
	    	rl.addView(tv,layout);
	    	return tv;
	}
	public void addBtnToRL(int bg,int id,String text,int color,RelativeLayout rl,double x,double y,double w,double h){
        Button btn = new Button(this);
        btn.setOnClickListener(this);
        if(id != 0)
            btn.setId(id);
        if(bg != 0) 
            btn.setBackgroundResource( bg );
        // != compares references: callers pass the literal "0", the same interned string, to mean
        // no text.
        if(text!="0")
        {
            btn.setText(text);
            btn.setTextColor( color );
        }
        RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams((int)w,(int)h);
        layout.leftMargin = (int) x ;
        layout.topMargin = (int) y ;
        rl.addView(btn,layout);
	}
	/**
	 * Same as addBtnToRL, except bg is a color value rather than a drawable resource.
	 */
	public void addBtnToRLColor(int bg,int id,String text,int color,RelativeLayout rl,double x,double y,double w,double h){
        Button btn = new Button(this);
        btn.setOnClickListener(this);
        if(id != 0)
            btn.setId(id);
        if(bg != 0) 
            btn.setBackgroundColor( bg );
        if( text !="0" )
        {
            btn.setText(text);
            btn.setTextColor( color );
        }
        RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams((int)w,(int)h);
        layout.leftMargin = (int) x ;
        layout.topMargin = (int) y ;
        rl.addView(btn,layout);
	}
	/**
	 * Returns the button, uses zero padding and sets the PERSICOR font at 11.7 units, loading that
	 * font again on each call.
	 */
	public Button addBtnToRLColorRe(int bg,int id,String text,int color,RelativeLayout rl,double x,double y,double w,double h){
        Button btn = new Button(this);
        btn.setOnClickListener(this);
        btn.setPadding(0, 0, 0, 0);
        if(id != 0)
            btn.setId(id);
        if(bg != 0) 
            btn.setBackgroundColor( bg );
        if(text!="0")
        {
        	Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/PERSICOR.TTF");
        	btn.setTextColor( color );                                                                                
            btn.setText(text);
            btn.setTypeface(tf);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(11.7));
        }
        RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams((int)w,(int)h);
        layout.leftMargin = (int) x ;
        layout.topMargin = (int) y ;
        rl.addView(btn,layout);
        return btn;
	}
	public ImageView addIVToRLre(int img,int id,RelativeLayout rl,double x,double y,double w,double h){
		ImageView iv = new ImageView(this);
		if(id !=0)
			iv.setId(id);
		iv.setBackgroundResource(img);
		RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams((int)w,(int)h);
		layout.leftMargin = (int)x;
		layout.topMargin = (int)y;
		rl.addView(iv,layout);
		return iv;
	}
	/**
	 * Unlike the 7-argument overload, text is set only when color is nonzero, so color 0 leaves
	 * the view empty; used for the "Level n" titles at 23 units.
	 */
	public void addTVToRL(int id,String text,int color,RelativeLayout rl,double x,double y){
    	TextView tv = new TextView(this);
    	if(id != 0)
    		tv.setId(id);
    	if(color != 0)
    	{
	    	Typeface tf = Typeface.createFromAsset(tv.getContext().getAssets(), "fonts/PERSICOR.TTF");
    		tv.setTextColor(color);
    		tv.setText(text);
    		tv.setTypeface(tf);
    		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(23));
    	}
    	RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	layout.leftMargin = (int)x;
    	layout.topMargin = (int)y;
    	rl.addView(tv,layout);
    }
	/**
	 * Subtitle helper: same as above but with the shared font at 18 units.
	 */
	public void addTVToRLnum(int id,String text,int color,RelativeLayout rl,double x,double y){
    	TextView tv = new TextView(this);
    	if(id != 0)
    		tv.setId(id);
    	if(color != 0)
    	{
    		tv.setTextColor(color);
    		tv.setText(text);
    		tv.setTypeface(tf);
    		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(18));
    	}
    	RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	layout.leftMargin = (int)x;
    	layout.topMargin = (int)y;
    	rl.addView(tv,layout);
    }
	public void addIVToRLColor(int color,int id,RelativeLayout rl,double x,double y,double w,double h){
		ImageView iv = new ImageView(this);
		if(id !=0)
			iv.setId(id);
		iv.setBackgroundColor(color);
		RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams((int)w,(int)h);
		layout.leftMargin = (int)x;
		layout.topMargin = (int)y;
		rl.addView(iv,layout);	
	}
	public ImageView addIVToLLre(int img,int id,LinearLayout ll,double x,double y,double r,double w,double h){
		ImageView iv = new ImageView(this);
		if(id != 0)
			iv.setId(id);
		iv.setBackgroundResource(img);
		LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams((int)w,(int)h,0);
		layout.leftMargin=(int) x;
		layout.topMargin=(int) y;
		layout.rightMargin = (int)r;
		ll.addView(iv,layout);	
		return iv;
	}
	/**
	 * Level buttons get only the touch listener, so they never reach onClick; onTouch recognises a
	 * tap on release.
	 */
	public void addBtnToRLonTouch(int bg,int id,String text,int color,RelativeLayout rl,double x,double y,double w,double h){
        Button btn = new Button(this);
        btn.setOnTouchListener(this);
        if(id != 0)
            btn.setId(id);
        if(bg != 0) 
            btn.setBackgroundResource( bg );
        if(text!="0")
        {
            btn.setText(text);
            btn.setTextColor( color );
            btn.setTypeface(tf);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(16));
            btn.setGravity(Gravity.CENTER);
            btn.setPadding(0, 0, 0, 0);
        }
        RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams((int)w,(int)h);
        layout.leftMargin = (int) x ;
        layout.topMargin = (int) y ;
        rl.addView(btn,layout);
	}    
	/**
	 * Adds rl1 to rl2 with the given size and top-left margins; bg is a drawable resource, with 0
	 * for none.
	 */
	public void addRLToRL(RelativeLayout rl1,int bg,int id,RelativeLayout rl2,double x,double y,double w,double h){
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
	    	rl2.addView(rl1,layout);   	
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
	/**
	 * Same, plus a right margin, which initFolder sets negative for the wide strip.
	 */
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
		// back() plays its own sound.
		if(view.getId() != backId) Sound.play(this, btnSound);
		int id = view.getId();
		switch(id){
			case backId:
				back();
				break;
			// At either end of the page range the arrow press only plays the sound.
			case 5010:
				if(folderIndex==0)
					break;
				else{
					folderIndex--;
					folderAnim();
				}
				break;	
			case 5020:
				if(folderIndex>=_maxLv-1)
					break;
				else{
					folderIndex++;
					folderAnim();
				}
				break;
			default:
				break;
			}
	}
	public boolean onTouch(View view , MotionEvent event ){
		float nowX,nowY;
		nowX = event.getRawX();
		nowY = event.getRawY();
		// The column test compares page-0 bounds with raw screen X, which matches the buttons of
		// whichever page is snapped into view.
		int id = view.getId();
		// a still-pressed level button only reacts on release
		if( nowX >= lvBtnPositionX[0][0] && nowX <=lvBtnPositionX[0][1]
		||  nowX >= lvBtnPositionX[1][0] && nowX <=lvBtnPositionX[1][1]
		||  nowX >= lvBtnPositionX[2][0] && nowX <=lvBtnPositionX[2][1]
		||  nowX >= lvBtnPositionX[3][0] && nowX <=lvBtnPositionX[3][1]
		||  nowX >= lvBtnPositionX[4][0] && nowX <=lvBtnPositionX[4][1]
		) {
			if( nowY >= lvBtnPositionY[0][0] && nowY <=lvBtnPositionY[0][1]
			||  nowY >= lvBtnPositionY[1][0] && nowY <=lvBtnPositionY[1][1]
			||	nowY >= lvBtnPositionY[2][0] && nowY <=lvBtnPositionY[2][1]
			||	nowY >= lvBtnPositionY[3][0] && nowY <=lvBtnPositionY[3][1]
			||	nowY >= lvBtnPositionY[4][0] && nowY <=lvBtnPositionY[4][1]
			||	nowY >= lvBtnPositionY[5][0] && nowY <=lvBtnPositionY[5][1]
			) {
				// Inside a button cell with no drag begun, every event but UP returns false before
				// the switch, leaving it to the button; UP falls through to the tap branch below.
				if(pressedBtn == true){
					if(event.getAction() == MotionEvent.ACTION_UP){
				
					}
				else {
					return false;
				}
			}
		}
          }
		// Any DOWN or MOVE that gets here, outside a cell or after a drag began, rules out a tap
		// for this gesture until UP re-arms pressedBtn.
		if(event.getAction() != MotionEvent.ACTION_UP)
			pressedBtn = false;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(folderPressed == false){
				startX = nowX;
				folderL = folderRl.getLeft();
				folderT = folderRl.getTop();
				folderR = folderRl.getRight();
				folderB = folderRl.getBottom();
				folderPressed = true;
				pressedBtn = false;
			}
			break;
		// A MOVE can start the drag when the gesture began on a button, because that DOWN returned
		// early; the first MOVE outside the cell records the start.
		case MotionEvent.ACTION_MOVE:
	    	if(folderPressed == false){
				startX = nowX;
				folderL = folderRl.getLeft();
				folderT = folderRl.getTop();
				folderR = folderRl.getRight();
				folderB = folderRl.getBottom();
				folderPressed = true;
				pressedBtn = false;
			}
	    	else if( folderPressed ){
	    		// Left and right edges move by the same amount, keeping the strip _maxLv screens
	    		// wide.
	    		folderRl.layout((int)(folderL + nowX - startX),folderT,(int)( folderR + nowX - startX ),folderB);
	    	}
				break;
			case MotionEvent.ACTION_UP:
				if(pressedBtn ==true){
					Sound.play(this, btnSound);
					view.startAnimation(clickAnim);
					onClickId = id;
					play();
				}
				else if(folderPressed ==true){
					float moveX = nowX - startX;
					// The swipe threshold is the smaller of 100 pixels and a quarter screen, so on
					// a 1080-wide screen a 150-pixel swipe right goes back one page; folderAnim
					// runs either way, so a short swipe slides the strip back into place.
					if((moveX > 100 || moveX > _screenW/4 )&&folderIndex!=0){
						folderIndex--;
					}
					else if(( moveX <-100 || moveX < -_screenW/4)&&folderIndex!=_maxLv-1){
						folderIndex++;
					}
					
					folderAnim();
				}
				// UP always ends the gesture and re-arms tap detection for the next one.
				folderPressed = false;
				pressedBtn = true;
				return false; 	
		}
		return true;
	}
	public void play(){
		Intent goToNextActivity = new Intent( getApplicationContext(), FreeMode_PlayView.class);
		// Absolute level = page*30 + slot; for example, page 2 with button 6009 gives 69.
		goToNextActivity.putExtra("lv",folderIndex*30+onClickId-6000);
		// Set before startActivity so the onPause that follows keeps the music playing.
		next = true;
		goToNextActivity.putExtra("music",bgMusic);
		startActivity(goToNextActivity);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	public double scale( double d ) {
		return _scale*d;
	}
	public void back(){
		// With popupIndex at 0 this goes to FreeMode_DiffView, but only once canPress is set;
		// earlier presses do nothing, not even a sound.
		if(popupIndex == 0){
			if(canPress){
				Sound.play(this, btnSound);
				Intent goToNextActivity = new Intent( getApplicationContext(), FreeMode_DiffView.class);
				next = true;
				goToNextActivity.putExtra("music", bgMusic);
				startActivity(goToNextActivity);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		}else{
			play();
		}
	}
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// The back key routes to back(); every key, including it, is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			back();
		}
		return false;
	}
    public static Bitmap readBitMap(Context context, int resId){
    	  // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4; decodeStream returns null
    	  // if the data can't be decoded, and a failure to close the stream is ignored.
    	  BitmapFactory.Options opt = new BitmapFactory.Options();
    	  opt.inPreferredConfig = Bitmap.Config.RGB_565;
    	  opt.inPurgeable = true;
    	  opt.inInputShareable = true;
    	 //获取资源图片
    	  InputStream is = context.getResources().openRawResource(resId);
    	  Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
    	  try { is.close(); } catch (IOException e) {}
    	  return bitmap;
    }

}
