/*
 * Plain data holder for one list entry: three strings, a color and two typefaces, with an empty
 * constructor and one that sets all six fields.
 */
package daldenix.touchgrid;

import android.graphics.Typeface;

public class FreeMode_DiffList {
	public String text1;
	public String text2;
	public String text;
	public int color;
	Typeface tf1;
	Typeface tf2;
	
	public FreeMode_DiffList() {}
	
	public FreeMode_DiffList(String text1, String text2, String text, int color, Typeface tf1, Typeface tf2) {
		this.text1 = text1;
		this.text2 = text2;
		this.text = text;
		this.color= color;
		this.tf1 = tf1;
		this.tf2 = tf2;
	}
}
