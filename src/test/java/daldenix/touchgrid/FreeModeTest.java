/*
 * Robolectric tests drive free mode through its difficulty list, its pages of level buttons and
 * its play screen. Each test seeds best-step records in table 1 of DBadapter, opens a screen with
 * Screens.open, acts through clicks and taps, then checks backgrounds, labels, popups and the
 * stored record. Taps go through Screens.tap with raw coordinates at cell centres, so they land
 * where the screen hit-tests position and not just on a view id. Expected boards come from the two
 * start-colour tables, split at level 150, so any change to those tables changes what these tests
 * expect.
 */
package daldenix.touchgrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Free mode: difficulty list, level pages and play. */
@RunWith(RobolectricTestRunner.class)
public class FreeModeTest {
	/**
	 * Takes level and step values as flat pairs, so store(1, 1, 2, 105) records level 1 at 1 and
	 * level 2 at 105; an odd count makes the last lvSteps[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	static void store(int... lvSteps) {
		DBadapter db = new DBadapter(RuntimeEnvironment.getApplication());
		db.open();
		for (int i = 0; i < lvSteps.length; i += 2) db.insertTitle1(lvSteps[i], lvSteps[i + 1]);
		db.close();
	}

	/**
	 * Reads the stored value for a level from column 1 as text and gives 0 when the level has no
	 * row, the same 0 the play screen's best label shows for an unplayed level.
	 */
	static int best(Activity a, int lv) {
		DBadapter db = new DBadapter(a);
		db.open();
		Cursor c = db.getTitle1(lv);
		int step = c.moveToFirst() ? Integer.valueOf(c.getString(1)) : 0;
		c.close();
		db.close();
		return step;
	}

	/** Taps cells (x, y pairs) of the big grid at their centres, as a finger would. */
	static void tap(FreeMode_PlayView p, int... xy) {
		// Each x, y pair is one tap, taken in order, so one call can replay a whole solution.
		for (int i = 0; i < xy.length; i += 2) {
			int x = xy[i], y = xy[i + 1];
			// Cell ids follow x * 100 + 510000 + y, so cell (1, 2) is 510102, the id the
			// special-cell test looks up.
			View cell = p.findViewById(x * 100 + 510000 + y);
			// colorX and colorY hold cell edges, one more entry than there are cells, so cell x
			// spans colorX[x] to colorX[x + 1] and the tap lands midway between them.
			double cx = (p.colorX[x] + p.colorX[x + 1]) / 2, cy = (p.colorY[y] + p.colorY[y + 1]) / 2;
			Screens.tap(cell, cx, cy);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int[][] start(int lv) {
		// Level 150 is index 149 of the first table and level 151 is index 0 of the second; a
		// level of 0 or below would give a negative index and throw.
		return lv <= 150 ? new FreeMode_Play_Lv_StartColor1().startColor[lv - 1] : new FreeMode_Play_Lv_StartColor2().startColor[lv - 151];
	}

	static FreeMode_PlayView play(int lv) {
		return Screens.open(FreeMode_PlayView.class, "music", R.raw.bgm, "lv", lv);
	}

	@Test
	public void diffListCountsClearedLevelsAndOpensLevelPages() {
		// Levels 1 and 2 fall in the first difficulty and 61 to 72 in the third, thirty levels to
		// a difficulty, so those rows read 2 and 12 cleared, each count padded to two characters.
		store(1, 1, 2, 105);
		for (int lv = 61; lv <= 72; lv++) store(lv, 3);
		FreeMode_DiffView d = Screens.open(FreeMode_DiffView.class, "music", R.raw.bgm);
		ListAdapter adapter = d.lv.getAdapter();
		assertEquals(8, adapter.getCount());
		String[] counts = {" 2  /  30", " 0  /  30", "12  /  30", " 0  /  30", " 0  /  30", " 0  /  30", " 0  /  30", " 0  /  30"};
		for (int i = 0; i < 8; i++) {
			// Row i names Level i + 1 with a grid i + 4 cells a side, so the eighth row shows 11 x
			// 11.
			View row = adapter.getView(i, null, d.lv);
			assertEquals("Level " + (i + 1), ((TextView) row.findViewById(R.id.text1)).getText().toString());
			assertEquals("( " + (i + 4) + " x " + (i + 4) + " )", ((TextView) row.findViewById(R.id.text2)).getText().toString());
			assertEquals(counts[i], ((TextView) row.findViewById(R.id.text)).getText().toString());
		}
		// Clicking the third row opens the level pages at folderIndex 2 and finishes the list
		// screen.
		d.lv.performItemClick(adapter.getView(2, null, d.lv), 2, adapter.getItemId(2));
		FreeMode_LvView pages = (FreeMode_LvView) Screens.follow(d);
		assertEquals(2, pages.folderIndex);
		assertTrue(d.isFinishing());
	}

	@Test
	public void levelPagesTurnMarkClearedLevelsAndOpenALevel() {
		// level 1 in its min step 1, level 3 in 5 (min 2), level 4 in 2 with specials left (102)
		store(1, 1, 3, 5, 4, 102);
		FreeMode_LvView p = Screens.open(FreeMode_LvView.class, "music", R.raw.bgm, "diff", 0);
		// The mark id is 7000 plus the level: a star for a clear at min step, even with the
		// specials-left 100 added, a tick for a clear above it, and no background for an unplayed
		// level.
		assertEquals(R.drawable.freemode_lv_star, Screens.bg(p.findViewById(7001)));
		assertEquals(0, Screens.bg(p.findViewById(7002)));
		assertEquals(R.drawable.freemode_lv_tick, Screens.bg(p.findViewById(7003)));
		assertEquals(R.drawable.freemode_lv_star, Screens.bg(p.findViewById(7004)));

		// On the first page 5010 leaves folderIndex at 0; 5020 turns forward, and after the 400 ms
		// slide the folder sits one screen width to the left with page dot 1001 lit.
		p.findViewById(5010).performClick();
		assertEquals(0, p.folderIndex);
		p.findViewById(5020).performClick();
		Screens.run(400);
		assertEquals(1, p.folderIndex);
		assertEquals(-p._screenW, p.folderRl.getLeft());
		assertEquals(R.drawable.freemode_lv_dot1, Screens.bg(p.findViewById(1001)));
		assertEquals(R.drawable.freemode_lv_dot0, Screens.bg(p.findViewById(1000)));
		// swipe left over the page title, off the buttons: next page; a short drag snaps back
		double y = p.scale(120), x = p._screenW / 2.0;
		// A 150 px drag turns the page, while a 20 px press and release leaves it and restores the
		// offset of two screen widths; each 400 ms run lets the slide finish before the checks.
		Screens.touch(p.folderRl, MotionEvent.ACTION_DOWN, x, y);
		Screens.touch(p.folderRl, MotionEvent.ACTION_MOVE, x - 150, y);
		Screens.touch(p.folderRl, MotionEvent.ACTION_UP, x - 150, y);
		Screens.run(400);
		assertEquals(2, p.folderIndex);
		Screens.touch(p.folderRl, MotionEvent.ACTION_DOWN, x, y);
		Screens.touch(p.folderRl, MotionEvent.ACTION_UP, x + 20, y);
		Screens.run(400);
		assertEquals(2, p.folderIndex);
		assertEquals(-2 * p._screenW, p.folderRl.getLeft());
		Screens.touch(p.folderRl, MotionEvent.ACTION_DOWN, x, y);
		Screens.touch(p.folderRl, MotionEvent.ACTION_MOVE, x + 150, y);
		Screens.touch(p.folderRl, MotionEvent.ACTION_UP, x + 150, y);
		Screens.run(400);
		assertEquals(1, p.folderIndex);

		// the third button of the second row on page 2 is level 30+5+3
		double bx = (p.lvBtnPositionX[2][0] + p.lvBtnPositionX[2][1]) / 2, by = (p.lvBtnPositionY[1][0] + p.lvBtnPositionY[1][1]) / 2;
		// Button 6008 is tapped at the centre of its grid slot, column 2 and row 1 of
		// lvBtnPositionX and lvBtnPositionY, and opens level 38, labelled as difficulty 2, level
		// 8.
		View btn = p.findViewById(6008);
		Screens.tap(btn, bx, by);
		FreeMode_PlayView level = (FreeMode_PlayView) Screens.follow(p);
		assertEquals(38, level.lv);
		assertEquals("2 - 8", text(level, level.bottomLvId));
	}

	@Test
	public void levelOneUndoRetryBestAndNext() {
		// Level 1 has min step 1: tapping (1, 1) paints (2, 2) and counts a move, while undo and
		// retry each bring back the dealt board and a zero move count.
		FreeMode_PlayView p = play(1);
		assertEquals("1", text(p, p.tableMinId));
		tap(p, 1, 1);
		assertEquals("1", text(p, p.tableMoveId));
		assertEquals(1, p.nowColor[2][2]);
		p.findViewById(p.stepId).performClick();
		assertEquals("0", text(p, p.tableMoveId));
		assertArrayEquals(start(1), p.nowColor);
		tap(p, 1, 1);
		p.findViewById(p.retryId).performClick();
		assertEquals("0", text(p, p.tableMoveId));
		assertArrayEquals(start(1), p.nowColor);

		// Tapping (2, 2) solves in one move, equal to min, so the perfect popup shows rather than
		// complete, and 1 is stored.
		tap(p, 2, 2);
		assertTrue(p.mPopupWindowperfect.isShowing());
		assertFalse(p.mPopupWindowComplete.isShowing());
		assertEquals(1, best(p, 1));
		// Retry from the popup redeals level 1, and the best label now reads the stored 1.
		p.popupperfectRl.findViewById(p.popupRetryId).performClick();
		assertFalse(p.mPopupWindowperfect.isShowing());
		assertArrayEquals(start(1), p.nowColor);
		assertEquals("1", text(p, p.tableBestId));

		tap(p, 2, 2);
		// Next loads level 2 in the same activity: lv, the bottom label and the board change, and
		// best reads 0 because level 2 has no record.
		p.popupperfectRl.findViewById(p.popupNextId).performClick();
		assertFalse(p.mPopupWindowperfect.isShowing());
		assertEquals(2, p.lv);
		assertEquals("1 - 2", text(p, p.bottomLvId));
		assertEquals("0", text(p, p.tableBestId));
		assertArrayEquals(start(2), p.nowColor);
	}

	@Test
	public void specialAndSecondTableLevelsReachTheirTargets() {
		FreeMode_PlayView p = play(8);
		// Cell (1, 2) of level 8 starts with the s6 special; tapping it clears the special and its
		// background, and colour 3 spreads to neighbours (0, 2) and (1, 1).
		View special = p.findViewById(510102);
		assertEquals(R.drawable.s6, Screens.bg(special));
		tap(p, 1, 2);
		assertEquals(0, p.nowSpecialColor[1][2]);
		assertEquals(android.R.color.transparent, Screens.bg(special));
		assertEquals(3, p.nowColor[0][2]);
		assertEquals(3, p.nowColor[1][1]);
		tap(p, 1, 1);
		assertTrue(p.mPopupWindowperfect.isShowing());
		assertEquals(2, best(p, 8));

		// Level 151 is the first board of the second start table; this eight-tap sequence meets
		// min step and stores 8.
		p = play(151);
		tap(p, 0, 2, 1, 2, 3, 6, 8, 7, 0, 8, 1, 8, 3, 7, 7, 2);
		assertEquals("8", text(p, p.tableMoveId));
		assertTrue(p.mPopupWindowperfect.isShowing());
		assertEquals(8, best(p, 151));
	}

	/** Level 104 carries two specials; using both reaches its target within Min Step. */
	@Test
	public void twoSpecialLevelIsPerfectWhenBothAreUsed() {
		FreeMode_PlayView p = play(104);
		// Four taps with both specials used store a plain 4, with no specials-left 100 added.
		tap(p, 3, 4, 6, 3, 2, 4, 1, 2);
		assertTrue(p.mPopupWindowperfect.isShowing());
		assertEquals(4, best(p, 104));
	}

	/** A clear that leaves the special does not replace a stored one of fewer moves that left it too. */
	@Test
	public void clearLeavingSpecialKeepsBetterRecordThatLeftItToo() {
		// By the pattern of 102 in the level-pages test, 109 is nine moves with the special left;
		// this ten-move clear also leaves it, shows complete, and the stored 109 stays.
		store(26, 109);
		FreeMode_PlayView p = play(26);
		tap(p, 1, 3, 2, 3, 2, 1, 1, 2, 0, 0, 1, 1, 0, 2, 3, 1, 2, 1, 0, 0);
		assertEquals("10", text(p, p.tableMoveId));
		assertTrue(p.mPopupWindowComplete.isShowing());
		assertEquals(109, best(p, 26));
	}

	@Test
	public void nextAfterLevel240StaysAndRetryStillWorks() {
		// Level 240 is the last, labelled 8 - 30: Next raises a COMING SOON! toast, keeps the
		// level and the popup and starts no activity, while Retry still redeals.
		FreeMode_PlayView p = play(240);
		tap(p, 5, 4, 1, 0, 3, 6, 3, 3, 2, 5, 2, 3, 10, 0, 6, 5);
		assertTrue(p.mPopupWindowperfect.isShowing());
		p.popupperfectRl.findViewById(p.popupNextId).performClick();
		assertEquals("COMING SOON!", ShadowToast.getTextOfLatestToast());
		assertEquals(240, p.lv);
		assertTrue(p.mPopupWindowperfect.isShowing());
		p.popupperfectRl.findViewById(p.popupRetryId).performClick();
		assertFalse(p.mPopupWindowperfect.isShowing());
		assertArrayEquals(start(240), p.nowColor);
		assertEquals("8 - 30", text(p, p.bottomLvId));
		assertNull(shadowOf(p).getNextStartedActivity());
	}
}
