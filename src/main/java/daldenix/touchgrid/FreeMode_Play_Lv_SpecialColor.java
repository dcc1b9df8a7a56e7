package daldenix.touchgrid;

public class FreeMode_Play_Lv_SpecialColor
{
	// Special code of each cell of levels 1-240, read by FreeMode_PlayView as specialColor[lv-1][x][y],
	// 0 meaning none. Only the levels below carry a special, one each: the one that lets the target be
	// reached within MinStep moves where plain taps can't, found by an exhaustive search over the start,
	// target and MinStep tables.
	public int[][][] specialColor;
	
	public FreeMode_Play_Lv_SpecialColor()
	{
		specialColor = new int[240][11][11];
		// {level, x, y, code}
		int[][] placements = {
			{8, 1, 2, 6},
			{21, 1, 1, 6},
			{26, 2, 2, 6},
			{28, 1, 2, 7},
			{31, 0, 4, 13},
			{43, 2, 2, 7},
			{46, 2, 2, 9},
			{50, 0, 2, 13},
			{54, 2, 1, 7},
			{71, 2, 3, 7},
			{83, 2, 2, 7},
			{93, 3, 3, 6},
			{95, 3, 3, 7},
			{99, 3, 2, 12},
			{105, 3, 3, 12},
			{106, 3, 3, 7},
			{109, 3, 4, 12},
			{111, 3, 3, 6},
			{115, 3, 3, 7},
			{117, 3, 1, 7},
			{122, 2, 3, 7},
			{129, 3, 5, 6},
			{134, 1, 6, 7},
			{146, 5, 1, 6}
		};
		for(int[] p : placements)
		{
			specialColor[p[0]-1][p[1]][p[2]] = p[3];
		}
	}
}
