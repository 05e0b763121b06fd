package hram.recipe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import hram.recipe.database.DictionaryProvider;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: the app's work runs on its own threads and posts back to the main thread. */
public final class Wait {
	private Wait() {}

	/** Runs the main thread's queue until the condition holds, for up to 30 seconds. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		boolean holds;
		// holds keeps the result of the last check, so a condition that turns true as time runs
		// out still passes.
		while (!(holds = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure rather than being ignored.
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", holds);
	}

	/** Opens the database as the first start does, and waits until the bundled recipes are in. */
	public static void forDatabase() {
		// Querying any recipe makes the provider open the database, which starts the first load.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				ContentUris.withAppendedId(DictionaryProvider.CONTENT_URI, 1), null, null, null, null);
		if (cursor != null)
			cursor.close();
		final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SETTINGS_NAME, 0);
		// The load is done only when neither flag is set.
		until(() -> !prefs.getBoolean(Constants.DB_IS_DOWNLOADING, false) && !prefs.getBoolean(Constants.DB_IS_UPDATING, false));
	}

	/** The activity the given one started last, waiting for it to be started. */
	public static Intent started(Activity activity) {
		final Intent[] next = new Intent[1];
		// The array keeps the intent from inside the lambda. getNextStartedActivity removes the
		// intent it returns, so a second call would not find it again.
		until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
