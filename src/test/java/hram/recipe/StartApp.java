package hram.recipe;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays the host. It launches the app as the launcher does, lets the first
 * run load the database, follows every activity the app opens and prints the screen it lands on.
 * Not part of the test run (its name matches no test pattern); the README shows how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The launcher intent names the activity the manifest marks for the launcher, so the run
		// starts where a tap on the app icon would.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = follow(intent);
		System.out.println("Экран: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Runs the activity the intent names and then each one it starts, until one starts none and
	 * posts nothing to the main thread for two seconds.
	 */
	static Activity follow(Intent intent) throws Exception {
		Activity activity = null;
		while (intent != null) {
			// Only explicit intents can be followed, because the activity class is loaded by the
			// component's class name.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start, resume and visible, as the host
			// would.
			activity = Robolectric.buildActivity(type, intent).setup().get();
			intent = null;
			// The quiet timer restarts whenever the main looper has work queued. The loop
			// therefore ends two seconds after the last busy check, or as soon as a new activity
			// is started.
			long quiet = System.currentTimeMillis();
			while (intent == null && System.currentTimeMillis() - quiet < 2000) {
				Thread.sleep(100);
				if (!shadowOf(Looper.getMainLooper()).isIdle())
					quiet = System.currentTimeMillis();
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
		return activity;
	}

	private static void print(View view) {
		// A hidden view is skipped along with all of its children.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
