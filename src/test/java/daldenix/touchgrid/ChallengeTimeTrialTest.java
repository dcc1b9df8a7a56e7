package daldenix.touchgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Challenge, time trial setup, round and ranking. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTimeTrialTest {
	static final int MUSIC = R.raw.bgm;

	/** Challenge: start popup, painting taps, a solved board's score, time-up best or finish popup. */
	@Test
	public void challengeRoundScoresAndEndsWithBestOrFinishPopup() {
		Challenge_PlayView c = Screens.open(Challenge_PlayView.class, "music", MUSIC);
		int[] cell = paintingCell(c.nowColor, c.finishColor);
		int x = cell[0], y = cell[1], colour = c.nowColor[x][y];
		int[][] dealt = copy(c.nowColor);
		Screens.run(1000);
		tap(c, c.colorX, c.colorY, x, y);
		assertTrue("no play before the start popup", Arrays.deepEquals(dealt, c.nowColor));

		c.popupRl.findViewById(c.popupStartId).performClick();
		Screens.run(500);
		assertNull(c.popupRl.getParent());
		tap(c, c.colorX, c.colorY, x, y);
		int[][] painted = copy(c.nowColor);
		c.findViewById(c.stepId).performClick();
		assertTrue("undo", Arrays.deepEquals(dealt, c.nowColor));
		for (int i = Math.max(x - 1, 0); i <= Math.min(x + 1, dealt.length - 1); i++)
			for (int j = Math.max(y - 1, 0); j <= Math.min(y + 1, dealt.length - 1); j++)
				assertEquals(dealt[i][j] == 0 ? 0 : colour, painted[i][j]);

		solve(c, c.colorX, c.colorY, c.nowColor, c.finishColor);
		assertEquals(1, c.finished);
		// solved at once: (finished + 1) / (0 s + 1) * 21
		assertEquals(42, c.score);
		assertEquals("42", ((TextView) c.findViewById(c.tableScoreId)).getText().toString());
		clock(25000);
		assertTrue(c.mPopupWindowBest.isShowing());
		assertFalse(c.mPopupWindowFinish.isShowing());
		assertEquals(42, stored(2, 1));

		// Retry: a slower solve scores below the stored best, so the plain finish popup shows.
		c.popupBestRl.findViewById(c.popupRetryId).performClick();
		c = (Challenge_PlayView) Screens.follow(c);
		c.popupRl.findViewById(c.popupStartId).performClick();
		Screens.run(3000);
		solve(c, c.colorX, c.colorY, c.nowColor, c.finishColor);
		assertTrue(c.score > 0 && c.score < 42);
		clock(25000);
		assertTrue(c.mPopupWindowFinish.isShowing());
		assertFalse(c.mPopupWindowBest.isShowing());
		assertEquals(42, stored(2, 1));
		c.popupFinishRl.findViewById(c.popupMenuId).performClick();
		assertEquals(MenuView.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A pause and resume within one clock tick leave one clock: normal rate, one time-up. In a
	 * challenge round, a time trial round and a timed mission.
	 */
	@Test
	public void quickPauseAndResumeKeepsOneClock() {
		Challenge_PlayView c = Screens.open(Challenge_PlayView.class, "music", MUSIC);
		c.popupRl.findViewById(c.popupStartId).performClick();
		Screens.run(1000);
		Screens.back(c);
		assertTrue(c.mPopupWindowBack.isShowing());
		pauseAndResumeAtOnce(c, c.tableTimeId);
		clock(25000);
		assertTrue(c.mPopupWindowFinish.isShowing());

		TimeTrial_DiffView d = Screens.open(TimeTrial_DiffView.class, "music", MUSIC);
		click(d, d.startId);
		TimeTrial_PlayView t = (TimeTrial_PlayView) Screens.follow(d);
		Screens.back(t);
		pauseAndResumeAtOnce(t, t.tableTimeId);
		clock(60000);
		assertTrue(t.mPopupWindow.isShowing());

		// Mission 1: timed, 30 seconds.
		Mission_PlayView m = Screens.open(Mission_PlayView.class, "lv", 1, "music", MUSIC);
		Screens.back(m);
		pauseAndResumeAtOnce(m, m.tableTimeId);
		clock(30000);
		assertTrue(m.mPopupWindow.isShowing());
	}

	/** The second Back of a pause and resume, then two seconds: the bar loses 10 ticks. */
	static void pauseAndResumeAtOnce(Activity a, int barId) {
		ProgressBar bar = (ProgressBar) a.findViewById(barId);
		Screens.back(a);
		int left = bar.getProgress();
		clock(2000);
		assertEquals(left - 10, bar.getProgress());
	}

	@Test
	public void timeTrialSetupPicksOptionsForRoundAndRanking() {
		TimeTrial_DiffView d = Screens.open(TimeTrial_DiffView.class, "music", MUSIC);
		click(d, d.timeRightId, d.timeRightId, d.timeRightId, d.timeLeftId);
		click(d, d.sizeLeftId, d.sizeRightId);
		click(d, d.diffRightId, d.diffRightId, d.diffRightId);
		// The option window is one option wide.
		assertEquals(d.timeRl.getChildAt(0).getLayoutParams().width, d.settingRl.getLayoutParams().width);
		click(d, d.startId);
		Intent round = shadowOf(d).getNextStartedActivity();
		assertEquals(TimeTrial_PlayView.class.getName(), round.getComponent().getClassName());
		assertEquals(2, round.getIntExtra("time", -1));
		assertEquals(1, round.getIntExtra("size", -1));
		assertEquals(2, round.getIntExtra("diff", -1));

		d = Screens.open(TimeTrial_DiffView.class, "music", MUSIC, "time", 2, "size", 1, "diff", 2);
		click(d, d.scoreId);
		TimeTrial_ScoreView s = (TimeTrial_ScoreView) Screens.follow(d);
		assertEquals(1, s.folderIndex);
	}

	@Test
	public void timeTrialRoundStoresSolvedCountAndEndsWithFinishPopup() {
		TimeTrial_DiffView d = Screens.open(TimeTrial_DiffView.class, "music", MUSIC);
		click(d, d.timeRightId, d.sizeRightId, d.diffRightId, d.startId);
		TimeTrial_PlayView t = (TimeTrial_PlayView) Screens.follow(d);
		assertEquals(5, t.nowColor.length);
		solve(t, t.colorX, t.colorY, t.nowColor, t.finishColor);
		assertEquals(1, t.finished);
		clock(121000);
		assertTrue(t.mPopupWindow.isShowing());
		assertEquals("1", ((TextView) t.popupRl.findViewById(t.popupScoreId)).getText().toString());
		// key time*1000 + diff*100 + size
		assertEquals(1, stored(3, 1101));
		t.popupRl.findViewById(t.popupMenuId).performClick();
		d = (TimeTrial_DiffView) Screens.follow(t);
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(d.time, d.size, d.diff));
	}

	/** Bests show under their own difficulty (Easy and Difficult were once swapped) and the pages turn. */
	@Test
	public void rankingShowsBestsUnderTheirDifficultyAndPages() {
		DBadapter db = new DBadapter(RuntimeEnvironment.getApplication()).open();
		db.insertTitle3(3 * 1000 + 0 + 2, 7);
		db.insertTitle3(3 * 1000 + 100 + 2, 8);
		db.insertTitle3(3 * 1000 + 200 + 2, 9);
		db.close();
		TimeTrial_ScoreView s = Screens.open(TimeTrial_ScoreView.class, "music", MUSIC, "time", 1, "size", 2, "diff", 0);
		// Page 2, row "4 : 00" (j = 1): title, then Difficult, Middem, Easy blocks of label/score pairs.
		int row = 31 * 2 + 1 + 2 * 1;
		assertEquals("6 X 6", text(s, 31 * 2));
		assertEquals("4 : 00", text(s, row + 20));
		assertEquals("9", text(s, row + 1));
		assertEquals("8", text(s, row + 11));
		assertEquals("7", text(s, row + 21));
		assertEquals("-", text(s, row + 3));

		click(s, s.rightId);
		assertEquals(3, s.folderIndex);
		click(s, s.leftId, s.leftId, s.leftId, s.leftId);
		assertEquals(0, s.folderIndex);
		for (int i = 0; i < 9; i++) click(s, s.rightId);
		assertEquals(7, s.folderIndex);
		swipe(s.folderRl, 200);
		assertEquals(6, s.folderIndex);
		swipe(s.folderRl, -200);
		swipe(s.folderRl, -200);
		assertEquals(7, s.folderIndex);
		Screens.run(1000);
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TimeTrial_DiffView d = (TimeTrial_DiffView) Screens.follow(s);
		assertEquals(1, d.time);
		assertEquals(2, d.size);
	}

	/** Lets the 200 ms game clocks run, a tick at a time. */
	static void clock(long millis) {
		for (long t = 0; t < millis; t += 200) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	static String text(TimeTrial_ScoreView s, int child) {
		return ((TextView) s.folderRl.getChildAt(child)).getText().toString();
	}

	static void click(Activity a, int... ids) {
		for (int id : ids) a.findViewById(id).performClick();
		Screens.run(600);
	}

	static void swipe(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
		Screens.run(400);
	}

	static int stored(int table, int key) {
		DBadapter db = new DBadapter(RuntimeEnvironment.getApplication()).open();
		Cursor c = table == 2 ? db.getTitle2(key) : db.getTitle3(key);
		int value = c.moveToFirst() ? Integer.parseInt(c.getString(1)) : 0;
		db.close();
		return value;
	}

	/** Taps a big-grid cell at its centre, in the raw coordinates the screen hit-tests. */
	static void tap(Activity a, double[] colorX, double[] colorY, int x, int y) {
		Screens.tap(a.findViewById(710000 + x * 100 + y), (colorX[x] + colorX[x + 1]) / 2, (colorY[y] + colorY[y + 1]) / 2);
	}

	/**
	 * Solves the dealt board with one tap: the target's last painted cell has its whole
	 * neighbourhood in one colour, so the board is brought to the target but for one neighbour of
	 * that cell in another of the dealt colours, as a player a tap away from the end has it.
	 */
	static void solve(Activity a, double[] colorX, double[] colorY, int[][] now, int[][] target) {
		int n = now.length, other = 0;
		for (int x = 0; x < n; x++)
			for (int y = 0; y < n; y++) {
				int c = target[x][y];
				if (c == 0 || !Arrays.deepEquals(paint(target, x, y), target)) continue;
				for (int[] row : now)
					for (int v : row)
						if (v != 0 && v != c) other = v;
				for (int i = Math.max(x - 1, 0); i <= Math.min(x + 1, n - 1); i++)
					for (int j = Math.max(y - 1, 0); j <= Math.min(y + 1, n - 1); j++)
						if ((i != x || j != y) && target[i][j] != 0 && other != 0) {
							for (int k = 0; k < n; k++) now[k] = target[k].clone();
							now[i][j] = other;
							tap(a, colorX, colorY, x, y);
							return;
						}
			}
		throw new AssertionError("no cell to finish with");
	}

	/** A cell whose tap changes the board without solving it (exists when two colours touch). */
	static int[] paintingCell(int[][] now, int[][] target) {
		for (int x = 0; x < now.length; x++)
			for (int y = 0; y < now.length; y++) {
				int[][] b = paint(now, x, y);
				if (!Arrays.deepEquals(b, now) && !Arrays.deepEquals(b, target)) return new int[] { x, y };
			}
		throw new AssertionError("no cell to paint");
	}

	/** The game's rule: a tap paints the non-empty 8 neighbours with the cell's colour. */
	static int[][] paint(int[][] board, int x, int y) {
		int[][] b = copy(board);
		for (int i = Math.max(x - 1, 0); i <= Math.min(x + 1, b.length - 1); i++)
			for (int j = Math.max(y - 1, 0); j <= Math.min(y + 1, b.length - 1); j++)
				if (b[i][j] != 0 && b[x][y] != 0) b[i][j] = b[x][y];
		return b;
	}

	static int[][] copy(int[][] board) {
		int[][] b = new int[board.length][];
		for (int i = 0; i < b.length; i++) b[i] = board[i].clone();
		return b;
	}
}
