package daldenix.touchgrid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
}
