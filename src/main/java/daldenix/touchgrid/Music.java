package daldenix.touchgrid;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;

/**
 * Background music: one looping player for the whole app, so that it outlives the screen that
 * started it. It plays only while the music switch (row 5 of the Challenge table) is on.
 */
public class Music {
	static MediaPlayer player;
	static int playing;

	/**
	 * Loops the given track. The same track already playing is left as it is.
	 */
	public static void play(Context context, int rawId) {
		if (!isOn(context, 5)) return;
		if (player != null && playing == rawId && player.isPlaying()) return;
		stop(context);
		// MediaPlayer.create returns null when the sound can't be opened.
		player = MediaPlayer.create(context.getApplicationContext(), rawId);
		if (player == null) return;
		playing = rawId;
		player.setLooping(true);
		player.start();
	}

	public static void stop(Context context) {
		if (player == null) return;
		player.stop();
		player.release();
		player = null;
	}

	/**
	 * Reads a switch of SettingView from the Challenge table: 1 means on, anything else off, and
	 * no row means on.
	 */
	static boolean isOn(Context context, int row) {
		DBadapter db = new DBadapter(context);
		db.open();
		Cursor c = db.getTitle2(row);
		boolean on = c == null || !c.moveToFirst() || Integer.valueOf(c.getString(1)) == 1;
		if (c != null) c.close();
		db.close();
		return on;
	}
}
