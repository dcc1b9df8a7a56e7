package daldenix.touchgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import java.lang.reflect.Constructor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The music and sound switches of SettingView, stored in rows 5 and 6 of table 2. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	int opened;

	int row(SettingView screen, int lv) {
		DBadapter db = new DBadapter(screen).open();
		Cursor c = db.getTitle2(lv);
		int step = c.getInt(1);
		c.close();
		db.close();
		return step;
	}

	/** Taps a view and returns how many sounds (MediaPlayers) the tap opened. */
	int tap(View v) {
		int before = opened;
		v.performClick();
		return opened - before;
	}

	/** An installed copy upgraded by a raised DATABASE_VERSION gets its five tables anew. */
	@Test
	public void upgradeMakesTheTablesAnew() throws Exception {
		DBadapter db = new DBadapter(RuntimeEnvironment.getApplication()).open();
		db.insertTitle2(5, 0);
		db.close();
		Constructor<?> helper = Class.forName("daldenix.touchgrid.DBadapter$DatabaseHelper").getDeclaredConstructor(Context.class);
		helper.setAccessible(true);
		SQLiteOpenHelper installed = (SQLiteOpenHelper) helper.newInstance(RuntimeEnvironment.getApplication());
		installed.onUpgrade(installed.getWritableDatabase(), 1, 2);
		installed.close();
		db.open();
		Cursor c = db.getTitle2(5);
		assertEquals(0, c.getCount());
		c.close();
		db.close();
	}

	@Test
	public void switchesStopAndStartAtOnceAndAreShownOnReopen() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			opened++;
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		Music.player = null;
		// A menu opened by a screen with other music starts the background music itself.
		MenuView menu = Screens.open(MenuView.class, "music", 0, "rate", 0);
		Screens.run(1000);
		menu.findViewById(menu.settingId).performClick();
		Screens.run(2000);
		SettingView setting = (SettingView) Screens.follow(menu);
		assertTrue(Music.player.isPlaying());
		assertEquals(R.drawable.setting_on, Screens.bg(setting.findViewById(setting.musicOnOffId)));
		assertEquals(R.drawable.setting_on, Screens.bg(setting.findViewById(setting.soundOnOffId)));

		assertEquals(1, tap(setting.findViewById(setting.musicId)));
		assertNull(Music.player);
		assertEquals(0, row(setting, 5));
		assertEquals(R.drawable.setting_off, Screens.bg(setting.findViewById(setting.musicOnOffId)));
		assertEquals(2, tap(setting.findViewById(setting.musicId)));
		assertTrue(Music.player.isPlaying());
		assertEquals(1, row(setting, 5));

		// Sound off: the switch's own click and later taps make no sound.
		assertEquals(0, tap(setting.findViewById(setting.soundId)));
		assertEquals(0, row(setting, 6));
		assertEquals(R.drawable.setting_off, Screens.bg(setting.findViewById(setting.soundOnOffId)));
		assertEquals(0, tap(setting.findViewById(setting.musicId)));
		assertNull(Music.player);

		// Reopened with music off, the screen plays none and shows both switches off.
		SettingView again = Screens.open(SettingView.class, "music", 0);
		assertNull(Music.player);
		assertEquals(R.drawable.setting_off, Screens.bg(again.findViewById(again.musicOnOffId)));
		assertEquals(R.drawable.setting_off, Screens.bg(again.findViewById(again.soundOnOffId)));
		assertEquals(1, tap(again.findViewById(again.musicId)));
		assertTrue(Music.player.isPlaying());
	}
}
