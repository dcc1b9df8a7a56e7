/*
 * Shows the free-mode difficulty menu: eight level rows, each with a count of cleared stages out
 * of 30, plus a back button. Layout sizes come from a 9:16 column scaled to the screen height.
 * initOther must run before anything calls scale(), and initDatabase must run before initList
 * because the rows read diffLvString. Choosing a row starts FreeMode_LvView with that row's index.
 * The back button or back key returns to MenuView, but only once a one-second timer has set
 * canPress. The next flag tells onPause whether to keep the music running.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FreeMode_DiffView extends Activity implements View.OnClickListener{
	/**
	 * View id given to the back button and matched in onClick.
	 */
	final int backId = 4001;
	/**
	 * Number of difficulty levels; it must match the eight rows and the length of diffLvString.
	 */
	int _maxLv = 8;
	int _screenW, _screenH;
	double _scaleW, _scaleH, _scale, _addX;
	/**
	 * Set just before starting another screen of the game, so that onPause leaves the music
	 * playing.
	 */
	boolean next = false;
	/**
	 * Lets onResume skip restarting the music on the first resume only, when the caller passed the
	 * same track.
	 */
	boolean changeBgMusic = false;
	DBadapter db;
	int bgMusic = R.raw.bgm;
	int btnSound = R.raw.menu_button;
	/**
	 * Placeholder texts, all overwritten by initDatabase before the list is built.
	 */
	String[] diffLvString = {" 1 / 30"," 2 / 30"," 3 / 30"," 0 / 30"," 0 / 30"," 0 / 30"," 0 / 30"," 0 / 30"};
	/**
	 * Stays false for the first second, so back() does nothing until then.
	 */
	boolean canPress=false;
	ListView lv;
	Typeface tf1, tf2;

	RelativeLayout rl;
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.rgb(30,30,30));
		setContentView(rl);
		
		init();
		
		// One-shot 1000 ms timer; only onFinish matters, and it enables back().
		new CountDownTimer(1000,250){
			@Override
			public void onFinish(){
				canPress=true;
			}
			@Override
			public void onTick(long millisUntilFinished) {
			}
		}.start();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Clears the views and drops the references, then asks the runtime to collect garbage.
		rl.removeAllViews();
		rl = null;
		lv = null;
		db = null;
		System.gc();
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(!next){
			Music.stop(this);
		}
	}
	@Override
	protected void onResume() {
		next = false;
		super.onResume();
		// Restarts the track when the caller's "music" extra differs from bgMusic or on later
		// resumes; otherwise the track already playing continues.
		if(getIntent().getExtras().getInt("music")!=bgMusic||changeBgMusic==true){
			Music.play(this,bgMusic);

		}
		else{
			changeBgMusic=true;
		}
	}
	public void init(){	
		// Order matters: scale values first, then the counts read by initList.
		initOther();
		initDatabase();
		initTab();
		initTitle();
		initList();
	}
	public void initDatabase(){
		db = new DBadapter(this);
		for(int i = 0 ;i<_maxLv;i++){
			int finished = getFinishLV(i);

			// Single-digit counts get a leading space so they line up with two-digit counts, e.g.
			// 7 becomes " 7  /  30" and 12 becomes "12  /  30".
			if(finished>=0&&finished<=9){
				diffLvString[i] = " "+finished+"  /  30";
			}
			else{
				diffLvString[i] = finished+"  /  30";
			}
		}
	}
	private int getFinishLV(int diff) {
		int finished=0;
		db.open();
		// Stages of difficulty diff use ids diff*30+1 through diff*30+30; for diff 2 that is 61 to
		// 90.
		for(int i = 1; i<31;i++){
			Cursor c = db.getTitle1(diff*30+i);
			if(c.moveToFirst()){

				// A stage counts as cleared when column 1 of its row parses to 1 or more; a stage
				// with no row is not counted.
				if(Integer.valueOf(c.getString(1))>=1){
					finished++;
				}
			}
			c.close();
		}
		db.close();
		return finished;
	}
	public void initTitle(){
		addIVToRLColor(Color.rgb(160,160,160),0,rl,_addX+scale(43.715),scale(139.792),scale(272.72),scale(2.446));
		addTVToRL(0,"Ranking",Color.WHITE,rl,_addX+scale(45.456),scale(102.481));
	}
	public void initList(){
		lv = new ListView(this);
		lv.setCacheColorHint(Color.argb(0,0,0,0));
		lv.setBackgroundColor(Color.argb(0,0,0,0));
		lv.setSelector(android.R.color.transparent);
		lv.setDivider(null);
		lv.setClickable(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onClickDiffBtn(position);
			}
			
		});
		tf1 = Typeface.createFromAsset(getAssets(), "fonts/PERSICOR.TTF");
		tf2 = Typeface.createFromAsset(getAssets(), "fonts/CENTURY-GOTHIC_0.TTF");
		// 設定listdata
		final FreeMode_DiffList[] diffList_Data = new FreeMode_DiffList[]{
				new FreeMode_DiffList( "Level 1" ,"( 4 x 4 )"   ,diffLvString[0],Color.rgb(  0,94 ,255)	,tf1,tf2 ),
				new FreeMode_DiffList( "Level 2",  "( 5 x 5 )"  ,diffLvString[1],Color.rgb(0,130,153)	,tf1,tf2 ),
				new FreeMode_DiffList( "Level 3",  "( 6 x 6 )"  ,diffLvString[2],Color.rgb(0,215,153)	,tf1,tf2 ),
				new FreeMode_DiffList( "Level 4",  "( 7 x 7 )"  ,diffLvString[3],Color.rgb(255,125,0)	,tf1,tf2 ),
				new FreeMode_DiffList( "Level 5", "( 8 x 8 )"  ,diffLvString[4],Color.rgb(237,28,36)   ,tf1,tf2 ),
				new FreeMode_DiffList( "Level 6", "( 9 x 9 )"  ,diffLvString[5],Color.rgb(255,129,134) ,tf1,tf2 ),
				new FreeMode_DiffList( "Level 7", "( 10 x 10 )",diffLvString[6],Color.rgb(255,0,255)   ,tf1,tf2 ),
				new FreeMode_DiffList( "Level 8", "( 11 x 11 )",diffLvString[7],Color.rgb(255,0,134)   ,tf1,tf2 ),};
		// Rows are given in level order, so a clicked position 0 to 7 equals the diff index used
		// by getFinishLV.
		FreeMode_DiffListAdapter adapter = new FreeMode_DiffListAdapter(this, R.layout.freemode_difflist, diffList_Data,_scale);		// 丟入adapter
		lv.setAdapter(adapter);	 
		// 不隱藏右側滾動軸
		lv.setScrollbarFadingEnabled(false);
		// 把列表放到rl上
		addListToRL(lv,rl,_addX+scale(44),scale(154),scale(272),scale(372.372));
	}
	public void initTab(){
		addIVToRL(android.R.color.black,0,rl,0,0,_screenW,scale(50));
		
		// The word "0" leaves the button without text, showing only its drawable.
		addBtnToRL(R.drawable.other_back ,backId,"0",0,rl,0,0,scale(128.571),scale(50));
	}
	public void onClickDiffBtn(int index){
		// 播放音效
		Sound.play(this,btnSound);
		// 前往下一個畫面
		Intent goToNextActivity = new Intent(getApplicationContext(), FreeMode_LvView.class);
		// The chosen difficulty is passed as "diff", from 0 to 7.
		goToNextActivity.putExtra("diff",index);	// 傳遞diff數值
		next = true;
		goToNextActivity.putExtra("music",bgMusic);
		startActivity(goToNextActivity);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// Finishing removes this menu from the back stack, so returning goes through the next
		// screen's own navigation.
		finish();
	}
	// 新增textview
	public void addTVToRL(int id,String word,int color,RelativeLayout rl,double x, double y){
		TextView tv = new TextView(this);
		if(id != 0)tv.setId(id);
		// With a color of 0 the text, font and size are not set, and an empty TextView is still
		// added.
		if(color != 0){
       		Typeface tf = Typeface.createFromAsset(tv.getContext().getAssets(), "fonts/PERSICOR.TTF");
       		tv.setTextColor(color);
       		tv.setText(word);
       		tv.setTypeface(tf);
       		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)scale(23));
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(  RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(tv,params);
	}
	// 新增imageview
	public void addIVToRL(int img,int id,RelativeLayout rl,double x,double y,double w,double h)
	{
		ImageView iv = new ImageView(this);
		if(id != 0) iv.setId(id);
		iv.setBackgroundResource(img);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(  (int)w,
                (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(iv,params);
	}
	public void addIVToRLColor(int color,int id,RelativeLayout rl,double x,double y,double w,double h)
	{
		ImageView iv = new ImageView(this);
		if(id != 0) iv.setId(id);
		iv.setBackgroundColor(color);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(  (int)w,
                (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(iv,params);
	}
	// 新增listview
	public void addListToRL(ListView lv,RelativeLayout rl,double x,double y,double w,double h)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(  (int)w,
                (int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(lv,params);
	}
	// 新增button
	public void addBtnToRL(int bg,int id,String word,int color,RelativeLayout rl,double x,double y,double w,double h)
	{
		Button btn = new Button(this);
		btn.setOnClickListener(this);
		if(id != 0) btn.setId(id);
		if(bg!= 0) btn.setBackgroundResource(bg);
		// Only a word other than "0" gets text and a text color.
		if(word != "0"){
			btn.setText(word);
			btn.setTextColor(color);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(  (int)w,
				(int)h);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		rl.addView(btn,params);
	}
	public double scale(double d){
		return _scale*d;
	}
	public void initOther(){
    	_screenW=getWindowManager().getDefaultDisplay().getWidth();
    	_screenH=getWindowManager().getDefaultDisplay().getHeight();

    	// The design column is 9:16 of the screen height, and 640 units map to the full height. On
    	// 1200x1920 the column is 1080 wide, _scale is 3 and _addX is 60.
    	_scaleW = _screenH*((double)9/16);
    	_scaleH = _screenH;
    	_scale = _scaleH/640;
    	// Horizontal offset that centers the column; it is negative on screens narrower than 9:16.
    	_addX = (_screenW-_scaleW)/2;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// back() plays its own sound.
		if(id != backId) Sound.play(this,btnSound);
		switch(id){
		case backId:
			back();
			break;
		}
	}
	public void back(){
		// Presses before the one-second timer finishes are ignored.
		if(canPress){
		// 播放音效
		Sound.play(this,btnSound);
		// 前往下一個畫面
		Intent goToNextActivity = new Intent(getApplicationContext(), MenuView.class);
		next = true;
		goToNextActivity.putExtra("music",bgMusic);
		goToNextActivity.putExtra("rate",0);
		startActivity(goToNextActivity);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode){
	    case KeyEvent.KEYCODE_BACK:
	    	back();
	        break;
	    }
	    // Every key is reported as unhandled, the back key included, after back() has run.
	    return false;
	}
}
