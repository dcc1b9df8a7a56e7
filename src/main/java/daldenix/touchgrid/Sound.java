package daldenix.touchgrid;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Sound effects: each call starts the effect and returns, and its player is freed when it
 * completes. Effects play only while the sound switch (row 6 of the Challenge table) is on.
 */
public class Sound {
	public static void play(Context context, int rawId) {
		if (!Music.isOn(context, 6)) return;
		MediaPlayer mp = MediaPlayer.create(context, rawId);
		// MediaPlayer.create returns null when the sound can't be opened.
		if (mp == null) return;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer done) {
				done.release();
			}
		});
		mp.start();
	}
}
