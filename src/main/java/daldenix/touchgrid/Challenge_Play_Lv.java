package daldenix.touchgrid;

/**
 * Board layouts of challenge, time trial and missions: ten per size from 4 to 11, layout
 * (size-4)*10+k being the shape of free mode level (size-4)*30+k+1, read as [layout][x][y]. A
 * 0 is a hole and any other value a playable cell; callers overwrite the values with colours.
 */
public class Challenge_Play_Lv {
	public int[][][] colorFont = new int[80][][];

	// The free-mode tables are built anew here, so each instance has its own arrays.
	public Challenge_Play_Lv() {
		int[][][] startColor1 = new FreeMode_Play_Lv_StartColor1().startColor;
		int[][][] startColor2 = new FreeMode_Play_Lv_StartColor2().startColor;
		for (int i = 0; i < 80; i++) {
			int lv = (i / 10) * 30 + i % 10;
			colorFont[i] = lv < 150 ? startColor1[lv] : startColor2[lv - 150];
		}
	}
}
