package daldenix.touchgrid;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Fills one row of the free mode difficulty list from a FreeMode_DiffList: text1 as the heading,
 * text2 in the row's color and text as the "N / 30" count, sized through the screen's scale.
 */
public class FreeMode_DiffListAdapter extends ArrayAdapter<FreeMode_DiffList> {
	Activity context;
	int layoutResourceId;
	FreeMode_DiffList[] data;
	double _scale;

	public FreeMode_DiffListAdapter(Activity context, int layoutResourceId, FreeMode_DiffList[] data, double scale) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
		this._scale = scale;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
		FreeMode_DiffList item = data[position];
		setTV((TextView) row.findViewById(R.id.text1), item.text1, Color.WHITE, item.tf1, 23);
		setTV((TextView) row.findViewById(R.id.text2), item.text2, item.color, item.tf2, 18);
		setTV((TextView) row.findViewById(R.id.text), item.text, Color.WHITE, item.tf2, 18);
		return row;
	}

	public void setTV(TextView tv, String text, int color, Typeface tf, double size) {
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTypeface(tf);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scale(size));
	}

	public double scale(double d) {
		return _scale * d;
	}
}
