/*
 * Robolectric tests drive the mission select pages and the mission play screen: select pages
 * marking cleared missions, a timed mission that fails and then wins, and a move-limited mission
 * whose limit follows each board. Wins live as rows in table 4, which won checks by row count. To
 * finish boards without knowing their solutions, solveInOneTap rewrites the live finishColor array
 * so that one tap from the dealt board matches it, relying on the play screen comparing against
 * that same array after each tap.
 */
package daldenix.touchgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MissionTest {
	@Test
	public void selectPageShowsClearedMissionsPagesOpensAndGoesBack() {
		// Mission 25 is stored as won, so its select button takes the m25_1 background while
		// unplayed 26 keeps m26_0.
		DBadapter db = new DBadapter(RuntimeEnvironment.getApplication());
		db.open();
		db.insertTitle4(25, 1);
		db.close();
		Mission_DiffView select = Screens.open(Mission_DiffView.class, "page", 1, "music", R.raw.bgm);
		Screens.run(100);
		// Page 1 holds missions 21 to 40 with their buttons inside the screen, and 6001 sits off
		// screen.
		assertTrue(onPage(select, 6021));
		assertFalse(onPage(select, 6001));
		assertEquals(R.drawable.m25_1, Screens.bg(select.findViewById(6025)));
		assertEquals(R.drawable.m26_0, Screens.bg(select.findViewById(6026)));
		// 5020 turns to page 2 with 6041 in view; two 5010 clicks then bring the select screen
		// back to page 0 after the 400 ms slide.
		select.findViewById(5020).performClick();
		Screens.run(400);
		assertTrue(onPage(select, 6041));
		select.findViewById(5010).performClick();
		select.findViewById(5010).performClick();
		Screens.run(400);
		assertTrue(onPage(select, 6001));
		select.findViewById(6025).performClick();
		// The play intent carries lv 25 and passes the music extra on.
		Intent play = shadowOf(select).getNextStartedActivity();
		assertEquals(Mission_PlayView.class.getName(), play.getComponent().getClassName());
		assertEquals(25, play.getIntExtra("lv", 0));
		assertEquals(R.raw.bgm, play.getIntExtra("music", 0));

		select = Screens.open(Mission_DiffView.class, "page", 0, "music", R.raw.bgm);
		// A Back before a second of run time starts nothing; after it, Back opens the menu with
		// rate 0.
		select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(shadowOf(select).getNextStartedActivity());
		Screens.run(1000);
		select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent menu = shadowOf(select).getNextStartedActivity();
		assertEquals(MenuView.class.getName(), menu.getComponent().getClassName());
		assertEquals(0, menu.getIntExtra("rate", -1));
	}

	@Test
	public void timedMissionFailsWhenTimeRunsOutThenRetriedWinIsStoredAndShown() {
		// Mission 42: timed, 1 second, one board, on page 2.
		Mission_PlayView play = Screens.open(Mission_PlayView.class, "lv", 42, "music", R.raw.bgm);
		// At 500 ms the one-second clock has not run out and the result popup is not built yet; by
		// 1200 ms it shows the fail background and no win is stored.
		Screens.run(500);
		assertNull(play.mPopupWindow);
		Screens.run(700);
		assertTrue(play.mPopupWindow.isShowing());
		assertEquals(R.drawable.mission_play_popup_fail, Screens.bg(play.popupRl.getChildAt(0)));
		assertFalse(won(42));
		// Retry reopens the same mission in a new activity; a one-tap solve then shows complete
		// and stores the win, and Back returns to page 2 with m42_1.
		play.popupRl.findViewById(play.popupRetryId).performClick();
		play = (Mission_PlayView) Screens.follow(play);
		assertEquals(42, play.selectLv);
		solveInOneTap(play);
		assertTrue(play.mPopupWindow.isShowing());
		assertEquals(R.drawable.mission_play_popup_complete, Screens.bg(play.popupRl.getChildAt(0)));
		assertTrue(won(42));
		play.popupRl.findViewById(play.popupBackId).performClick();
		Mission_DiffView select = (Mission_DiffView) Screens.follow(play);
		Screens.run(100);
		assertTrue(onPage(select, 6041));
		assertEquals(R.drawable.m42_1, Screens.bg(select.findViewById(6042)));
	}

	@Test
	public void moveLimitFollowsEachBoardAndGoingOverItFails() {
		// Mission 37: move-limited, 20 boards, each drawn with 4 or 5 as its min step.
		Mission_PlayView play = Screens.open(Mission_PlayView.class, "lv", 37, "music", R.raw.bgm);
		TextView minLabel = play.findViewById(play.tableMinId);
		// Boards are solved until one draws a min step other than the first; before and after
		// that, the label and min must track lvStep.
		int first = play.lvStep;
		boolean changed = false;
		for (int board = 1; board < 20 && !changed; board++) {
			assertEquals(String.valueOf(play.lvStep), minLabel.getText().toString());
			assertEquals(play.lvStep, play.min);
			solveInOneTap(play);
			assertEquals(board, play.finished);
			changed = play.lvStep != first;
		}
		assertTrue("every board drew the same min step", changed);
		assertEquals(String.valueOf(play.lvStep), minLabel.getText().toString());
		assertEquals(play.lvStep, play.min);

		// Overwriting the target keeps the spent taps from finishing the board, so step can reach
		// min with no popup.
		for (int[] row : play.finishColor) Arrays.fill(row, 15);
		while (play.step < play.min) {
			int[] cell = changingCell(play);
			tap(play, cell[0], cell[1]);
		}
		assertFalse(play.mPopupWindow != null && play.mPopupWindow.isShowing());
		// A solve one tap past min fails instead of winning and stores nothing.
		solveInOneTap(play);
		assertTrue(play.mPopupWindow.isShowing());
		assertEquals(R.drawable.mission_play_popup_fail, Screens.bg(play.popupRl.getChildAt(0)));
		assertFalse(won(37));
	}

	static boolean onPage(Mission_DiffView select, int id) {
		int[] at = new int[2];
		select.findViewById(id).getLocationOnScreen(at);
		// A button counts as on the current page when its screen x lies from 0 up to, but not
		// including, _screenW.
		return at[0] >= 0 && at[0] < select._screenW;
	}

	static boolean won(int lv) {
		DBadapter db = new DBadapter(RuntimeEnvironment.getApplication());
		db.open();
		Cursor c = db.getTitle4(lv);
		// Any row for the mission means won; the stored value is never read.
		boolean won = c.getCount() > 0;
		c.close();
		db.close();
		return won;
	}

	/** A player's tap at the centre of cell (x, y) of the big grid. */
	static void tap(Mission_PlayView play, int x, int y) {
		View cell = play.findViewById(710000 + x * 100 + y);
		Screens.tap(cell, (play.colorX[x] + play.colorX[x + 1]) / 2, (play.colorY[y] + play.colorY[y + 1]) / 2);
	}

	/** A cell whose tap repaints at least one neighbour of the dealt board. */
	static int[] changingCell(Mission_PlayView play) {
		int[][] c = play.nowColor;
		for (int x = 0; x < c.length; x++)
			for (int y = 0; y < c.length; y++)
				for (int i = Math.max(0, x - 1); i <= Math.min(c.length - 1, x + 1); i++)
					for (int j = Math.max(0, y - 1); j <= Math.min(c.length - 1, y + 1); j++)
						if (c[x][y] != 0 && c[i][j] != 0 && c[i][j] != c[x][y]) return new int[] {x, y};
		throw new AssertionError("no move on the dealt board");
	}

	/** Makes the target what one tap gives from the dealt board, then taps there. */
	static void solveInOneTap(Mission_PlayView play) {
		int[] cell = changingCell(play);
		int[][] c = play.nowColor;
		for (int i = 0; i < c.length; i++)
			for (int j = 0; j < c.length; j++)
				play.finishColor[i][j] = c[i][j] != 0 && Math.abs(i - cell[0]) <= 1 && Math.abs(j - cell[1]) <= 1 ? c[cell[0]][cell[1]] : c[i][j];
		// The tap comes after the target is written, since the solve check reads finishColor as
		// the test has left it.
		tap(play, cell[0], cell[1]);
	}
}
