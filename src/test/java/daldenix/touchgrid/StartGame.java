package daldenix.touchgrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start command (see README): launches the game's launcher activity, found through the
 * manifest, under Robolectric, and plays into the menu, printing each screen it reaches. Its
 * name keeps it out of the test command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ShadowChoreographer.setPaused(true);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		Screens.run(3000);
		screen = Screens.follow(screen);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " (tap anywhere)");
		screen.findViewById(2002).performClick();
		Screens.run(3000);
		screen = Screens.follow(screen);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		Screens.run(3000);
	}
}
