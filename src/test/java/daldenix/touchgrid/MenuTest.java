/*
 * Robolectric tests follow the app from the logo screen to the menu, then through the menu's exit,
 * tutorial and rate popups and the about screen. Music keeps its player in a static field and
 * reads its switch from the database, so setUp gives every media source a duration and clears that
 * field before each test. Row 7 of table 2 is the rate counter: row7 and setRow7 read and write
 * it, and menu(rate) opens the menu with the rate extra and waits out its fade-in. In these tests
 * a missing row 7 opens the tutorial, and a present one counts menu openings made with rate 1.
 */
package daldenix.touchgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Start, exit popup, tutorial, rate popup and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Before
	public void setUp() {
		// ShadowMediaPlayer needs media info for a source before a player can prepare; 1000 ms
		// with no preparation delay lets MediaPlayer.create and start succeed.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Music.player is static and would otherwise carry a player from an earlier test into this
		// test's player checks.
		Music.player = null;
	}

	/** Row 7 of table 2: the rate counter, null when missing. */
	static Integer row7() {
		DBadapter db = new DBadapter(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.getTitle2(7);
		// Column 1 holds the counter; null marks a missing row, which the tutorial test must tell
		// apart from any count.
		Integer n = c.moveToFirst() ? c.getInt(1) : null;
		c.close();
		db.close();
		return n;
	}

	static void setRow7(int n) {
		DBadapter db = new DBadapter(RuntimeEnvironment.getApplication()).open();
		// Works as an upsert: when updateTitle2 reports that no row changed, the row is inserted
		// instead.
		if (!db.updateTitle2(7, n)) db.insertTitle2(7, n);
		db.close();
	}

	/** A menu whose fade-in has ended. */
	static MenuView menu(int rate) {
		MenuView menu = Screens.open(MenuView.class, "music", R.raw.bgm, "rate", rate);
		// One second lets the fade-in end, so later clicks and Back reach the menu.
		Screens.run(1000);
		return menu;
	}

	@Test
	public void launcherLeadsThroughWelcomeToMenuWithMusic() {
		Activity logo = Screens.open(LogoView.class);
		// 1100 ms carries the logo screen past its hand-off to the welcome screen, which has
		// started the music by then.
		Screens.run(1100);
		Activity welcome = Screens.follow(logo);
		assertTrue(welcome instanceof WelcomeView);
		MediaPlayer music = Music.player;
		assertTrue(music.isPlaying());
		welcome.findViewById(2002).performClick();
		Screens.run(1000);
		// Pausing the welcome screen must not stop the music: the menu keeps the very same player,
		// since Music.play leaves the track that is already playing alone.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(welcome);
		Activity menu = Screens.follow(welcome);
		assertTrue(menu instanceof MenuView);
		assertEquals(R.raw.bgm, menu.getIntent().getIntExtra("music", 0));
		assertEquals(1, menu.getIntent().getIntExtra("rate", 0));
		assertSame(music, Music.player);
		assertTrue(Music.player.isPlaying());
	}

	/** Back opens and closes the exit popup, and "no" closes it. */
	static void checkExitPopup(Activity screen, PopupWindow popup, View no) {
		// Back opens the popup and a second Back shuts it; after a third Back reopens it, no
		// closes it, and a fourth Back opens it again.
		Screens.back(screen);
		assertTrue(popup.isShowing());
		Screens.back(screen);
		assertFalse(popup.isShowing());
		Screens.back(screen);
		no.performClick();
		assertFalse(popup.isShowing());
		Screens.back(screen);
		assertTrue(popup.isShowing());
	}

	@Test
	public void backTogglesExitPopupAndNoClosesIt() {
		WelcomeView welcome = Screens.open(WelcomeView.class);
		checkExitPopup(welcome, welcome.mPopupWindowBack, welcome.popupBackRl.findViewById(welcome.backPopupNoId));
		// A present row 7 keeps the tutorial from covering the menu, so Back reaches the exit
		// popup.
		setRow7(1);
		MenuView menu = menu(0);
		checkExitPopup(menu, menu.mPopupWindowBack, menu.popupBackRl.findViewById(menu.backPopupNoId));
	}

	@Test
	public void tutorialOpensOnFirstMenuAndPagesThrough() {
		MenuView menu = menu(1);
		// With no row 7 the tutorial shows, the rate popup is never built, and the counter is
		// created at 1.
		assertTrue(menu.mtutWindow.isShowing());
		assertNull(menu.mPopupRater);
		assertEquals(Integer.valueOf(1), row7());
		View next = menu.tutRl.findViewById(menu.tut_nextId);
		for (int page = 1; page <= 5; page++) {
			if (page > 1) next.performClick();
			// Only the current page's dot is lit, and the button reads PLAY on page 5 alone.
			for (int i = 0; i < 5; i++)
				assertEquals(i == page - 1 ? R.drawable.freemode_lv_dot1 : R.drawable.freemode_lv_dot0, Screens.bg(menu.tutDotIV[i]));
			assertEquals(menu.tutText[page - 1], menu.tutTV.getText().toString());
			assertEquals(page == 5 ? "PLAY" : "NEXT", ((Button) next).getText().toString());
		}
		// Back from page 5 leaves popupIndex 4 with NEXT showing; two NEXT clicks then reach PLAY
		// and close the tutorial.
		menu.tutRl.findViewById(menu.tut_backId).performClick();
		assertEquals(4, menu.popupIndex);
		assertEquals("NEXT", ((Button) next).getText().toString());
		next.performClick();
		next.performClick();
		assertFalse(menu.mtutWindow.isShowing());
		menu.findViewById(menu.tutorialId).performClick();
		assertTrue(menu.mtutWindow.isShowing());
		assertEquals(menu.tutText[0], menu.tutTV.getText().toString());
		menu.tutRl.findViewById(menu.tut_closeId).performClick();
		assertFalse(menu.mtutWindow.isShowing());
		menu.findViewById(menu.tutorialId).performClick();
		// Back while the tutorial shows only closes it, without opening the exit popup.
		Screens.back(menu);
		assertFalse(menu.mtutWindow.isShowing());
		assertFalse(menu.mPopupWindowBack.isShowing());
	}

	@Test
	public void ratePopupShowsOnCounts1And3And6And9() {
		setRow7(1);
		for (int n = 1; n <= 9; n++) {
			MenuView menu = menu(1);
			// The popup shows at counts 1, 3, 6 and 9, and each menu opened with rate 1 adds one
			// to the counter.
			boolean shown = n == 1 || n % 3 == 0;
			assertEquals("count " + n, shown, menu.mPopupRater != null && menu.mPopupRater.isShowing());
			assertEquals(Integer.valueOf(n + 1), row7());
			if (n == 1) {
				((ViewGroup) menu.mPopupRater.getContentView()).getChildAt(2).performClick();
				assertFalse(menu.mPopupRater.isShowing());
				Screens.back(menu);
				assertTrue(menu.mPopupWindowBack.isShowing());
			}
			if (n == 3) {
				// Back with the rate popup showing closes just that popup.
				Screens.back(menu);
				assertFalse(menu.mPopupRater.isShowing());
				assertFalse(menu.mPopupWindowBack.isShowing());
			}
			if (n == 9) {
				((ViewGroup) menu.mPopupRater.getContentView()).getChildAt(1).performClick();
				assertFalse(menu.mPopupRater.isShowing());
				assertEquals(Integer.valueOf(-1), row7());
				Intent store = shadowOf(menu).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, store.getAction());
				assertEquals("market://details?id=daldenix.touchgrid", store.getDataString());
			}
		}
		assertNull(menu(1).mPopupRater);
		assertNull(menu(0).mPopupRater);
		assertEquals(Integer.valueOf(-1), row7());
	}

	@Test
	public void aboutOpensBrowserLinksAndBackReturnsToMenu() {
		setRow7(1);
		MenuView menu = menu(0);
		// The about screen follows a two-second wait, and each of its two link buttons starts an
		// ACTION_VIEW intent.
		menu.findViewById(menu.aboutId).performClick();
		Screens.run(2000);
		AboutUsView about = (AboutUsView) Screens.follow(menu);
		for (int id : new int[] {about.facebookId, about.websiteId}) {
			about.findViewById(id).performClick();
			Intent link = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertTrue(link.getDataString().startsWith("http"));
		}
		// An early Back starts nothing; after a further second Back returns to the menu.
		Screens.back(about);
		assertNull(shadowOf(about).getNextStartedActivity());
		Screens.run(1000);
		Screens.back(about);
		assertTrue(Screens.follow(about) instanceof MenuView);
	}
}
