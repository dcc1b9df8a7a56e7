package daldenix.touchgrid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Drives the game as a player would under Robolectric: opens screens from the intents the game
 * starts and lets its clocks and animations run.
 */
public class Screens {
	/** Opens a screen with the given extras (name, int value pairs). */
	public static <T extends Activity> T open(Class<T> screen, Object... extras) {
		// The welcome screen pulses without end: frames must wait for the clock, or opening a
		// screen never idles.
		ShadowChoreographer.setPaused(true);
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that the given one started last, with the intent it was given. */
	public static Activity follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
		ShadowChoreographer.setPaused(true);
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the main looper's clock run for the given time, a frame at a time so animations move. */
	public static void run(long millis) {
		for (long t = 0; t < millis; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/** Sends a touch to a view at raw screen coordinates, which the game's hit tests read. */
	public static void touch(View v, int action, double x, double y) {
		MotionEvent ev = MotionEvent.obtain(0, 0, action, (float) x, (float) y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** A finger's tap on a view: down and up at one point. */
	public static void tap(View v, double x, double y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	public static void back(Activity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The resource a view's background was made from, 0 for none. */
	public static int bg(View v) {
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
