/*
 * Decides from a launch counter stored in the database whether to show a rating prompt. When it
 * does, it builds the prompt as a full-screen dimmed PopupWindow with a background image and two
 * buttons. The counter lives in row 7 of the table reached through getTitle2, updateTitle2 and
 * insertTitle2. Rate Now sets it to -1 so the prompt never returns, while Later only closes the
 * popup.
 */
package daldenix.touchgrid;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class AppRater {
    private final static String APP_PNAME = "daldenix.touchgrid";

    /**
     * Returns the shown popup, or null when no prompt was shown, so callers must null-check before
     * dismissing. Positions use the screens' design units: pixel = units × _scale, plus _addX for
     * x.
     */
    public static PopupWindow showRateDialog(Context context, int _screenW, int _screenH, double _addX, double _scale) {
        final Context mContext= context;
        DBadapter db= new DBadapter(mContext);
        db.open();
        Cursor c = db.getTitle2(7);
        boolean canRate= false;
        if (c!= null) {
            if(c.moveToFirst()){
                // Column 1 is the step column; it is read as text and parsed, so a non-numeric
                // value would throw here.
                int num= Integer.valueOf(c.getString(1));
                if(num!=-1){
                    // A value of -1 means the user already chose Rate Now. Otherwise the prompt
                    // shows at 1 and at multiples of 3: counts 1, 3, 6 and 9 show it, and 2, 4 and
                    // 5 don't. The counter then advances by one either way.
                    if(num%3==0 || num==1) canRate=true;
                    db.updateTitle2(7, num+1);
                }
            }
            c.close();
        }
        else db.insertTitle2(7, 1);
        db.close();

        final PopupWindow mPopupWindow;
        if(canRate){
            RelativeLayout rl= new RelativeLayout(mContext);
            rl.setBackgroundColor(Color.argb(200, 0, 0, 0));
            mPopupWindow = new PopupWindow(rl, _screenW, _screenH);
            mPopupWindow.setAnimationStyle(R.style.PopUpAnimation);

            ImageView iv= new ImageView(mContext);
            iv.setBackgroundResource(R.drawable.rate_bg);
            RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams((int) (200*_scale), (int) (200*_scale));
            params.leftMargin= (int) (80.5*_scale+_addX);
            params.topMargin= (int) (219.751*_scale);
            rl.addView(iv, params);

            Button rateNowBtn= new Button(mContext);
            rateNowBtn.setOnClickListener(new Button.OnClickListener(){
                @Override
                public void onClick(View v) {
                    DBadapter db= new DBadapter(mContext);
                    db.open();
                    // Storing -1 turns off all later prompts.
                    db.updateTitle2(7, -1);
                    db.close();

                    Sound.play(mContext, R.raw.menu_button);
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                    mPopupWindow.dismiss();
                }
            });
            rateNowBtn.setBackgroundResource(R.drawable.rate_now);
            RelativeLayout.LayoutParams rateNowParams= new RelativeLayout.LayoutParams((int) (156.666*_scale), (int) (35.013*_scale));
            rateNowParams.leftMargin= (int) (102.167*_scale+_addX);
            rateNowParams.topMargin= (int) (326.192*_scale);
            rl.addView(rateNowBtn, rateNowParams);

            Button laterBtn= new Button(mContext);
            laterBtn.setOnClickListener(new Button.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Sound.play(mContext, R.raw.menu_button);
                    mPopupWindow.dismiss();
                }
            });
            laterBtn.setBackgroundResource(R.drawable.rate_later);
            RelativeLayout.LayoutParams laterParams= new RelativeLayout.LayoutParams((int) (156.666*_scale), (int) (35.013*_scale));
            laterParams.leftMargin= (int) (102.167*_scale+_addX);
            laterParams.topMargin= (int) (370.258*_scale);
            rl.addView(laterBtn, laterParams);

            // Anchored at the center with the popup sized to the whole screen, so the dim overlay
            // fills the display.
            mPopupWindow.showAtLocation(rl, Gravity.CENTER, 0, 0);
        }
        else mPopupWindow= null;

        return mPopupWindow;
    }
}
