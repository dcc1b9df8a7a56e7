package daldenix.touchgrid;

public class FreeMode_Play_Lv_SpecialColor
{
	// Special code of each cell of levels 1-240, read by FreeMode_PlayView as specialColor[lv-1][x][y],
	// 0 meaning none. Only the levels below carry specials: those whose target plain taps can't reach
	// within MinStep moves, or at all, each with the specials found for it by a search over the start,
	// target and MinStep tables. Most carry one; some carry two to six, and a few of those still need
	// more than MinStep moves.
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
			{67, 0, 3, 7},
			{67, 3, 3, 7},
			{71, 2, 3, 7},
			{81, 3, 2, 10},
			{81, 2, 2, 6},
			{83, 2, 2, 7},
			{89, 0, 4, 12},
			{89, 5, 0, 14},
			{92, 4, 4, 7},
			{92, 2, 2, 6},
			{93, 3, 3, 6},
			{94, 3, 2, 7},
			{94, 0, 1, 9},
			{95, 3, 3, 7},
			{97, 0, 5, 7},
			{97, 1, 6, 8},
			{98, 3, 5, 8},
			{98, 3, 1, 10},
			{99, 3, 2, 12},
			{100, 5, 3, 7},
			{100, 6, 6, 11},
			{104, 2, 4, 8},
			{104, 3, 4, 8},
			{105, 3, 3, 12},
			{106, 3, 3, 7},
			{108, 0, 6, 13},
			{109, 3, 4, 12},
			{110, 0, 2, 10},
			{110, 2, 4, 7},
			{110, 5, 4, 7},
			{111, 3, 3, 6},
			{112, 0, 4, 13},
			{114, 2, 2, 7},
			{114, 5, 4, 7},
			{115, 3, 3, 7},
			{117, 3, 1, 7},
			{118, 0, 2, 8},
			{118, 6, 4, 8},
			{120, 5, 2, 11},
			{120, 3, 4, 6},
			{120, 2, 4, 7},
			{120, 1, 4, 9},
			{122, 2, 3, 7},
			{126, 2, 4, 15},
			{126, 6, 3, 7},
			{126, 3, 3, 7},
			{126, 0, 3, 13},
			{129, 3, 5, 6},
			{130, 7, 4, 15},
			{130, 4, 4, 9},
			{130, 0, 3, 13},
			{134, 1, 6, 7},
			{136, 3, 5, 11},
			{136, 4, 2, 9},
			{138, 0, 5, 13},
			{138, 1, 4, 13},
			{142, 5, 6, 11},
			{142, 7, 5, 14},
			{142, 6, 6, 8},
			{142, 2, 1, 14},
			{142, 3, 6, 7},
			{142, 2, 3, 10},
			{144, 3, 3, 7},
			{144, 4, 1, 6},
			{145, 0, 3, 13},
			{145, 7, 3, 15},
			{146, 5, 1, 6},
			{150, 3, 4, 12},
			{150, 3, 3, 11},
			{150, 2, 6, 9},
			{150, 3, 6, 9}
		};
		for(int[] p : placements)
		{
			specialColor[p[0]-1][p[1]][p[2]] = p[3];
		}
	}
}
