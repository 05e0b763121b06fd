/*
 * Exercises SplashScreen under Robolectric: the first start, which loads the bundled recipes, a
 * later start, and which message the splash shows for each stored database state. Helpers reach
 * the app's shared preferences and provider, and build an old database file. The first test holds
 * a transaction on the provider's database to freeze the load. While the load is frozen, it checks
 * that the ten progress images follow the stored "update_progress" value. Every check that a start
 * happened waits through Wait.started, so the app's own threads can finish first.
 */
package hram.recipe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.*;
import android.os.Looper;
import android.widget.*;

import hram.recipe.database.DictionaryProvider;
import hram.recipe.ui.*;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

/** The first start with its load, a later start, and the splash's choice of message. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Full-text recipe table with the columns the app queries; oldDb creates it empty.
	 */
	static final String FTS = "CREATE VIRTUAL TABLE RecipeDictionary USING fts3 (recipe_id, icon, image, url, info, course, name, fav, sbs, ingredients)";

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
	}

	static int count(android.net.Uri uri) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		// A null cursor counts as zero rows, so a missing table or a refused query reads as empty.
		int n = c == null ? 0 : c.getCount();
		if (c != null)
			c.close();
		return n;
	}

	/** The database the running provider's helper holds. */
	static SQLiteDatabase helperDb() throws Exception {
		// Reflection path: the provider's mDictionary field, then that object's
		// mDatabaseOpenHelper field; renaming either field makes getDeclaredField throw
		// NoSuchFieldException.
		Object provider = DatabaseTest.provider();
		Field f = DictionaryProvider.class.getDeclaredField("mDictionary");
		f.setAccessible(true);
		Object dict = f.get(provider);
		Field h = dict.getClass().getDeclaredField("mDatabaseOpenHelper");
		h.setAccessible(true);
		// Returns the helper's own connection, so a transaction begun on it blocks the app's
		// loader, which writes through the same helper.
		return ((SQLiteOpenHelper) h.get(dict)).getWritableDatabase();
	}

	/** An empty recipe table at the path the app opens, at the given version. */
	static SQLiteDatabase oldDb(int version) {
		File file = RuntimeEnvironment.getApplication().getDatabasePath("Recipes");
		// The databases folder may not exist before the app has opened anything, and
		// openOrCreateDatabase needs it.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL(FTS);
		// Stored as the SQLite user version, which the app's open helper compares with its own;
		// the caller closes the returned database.
		db.setVersion(version);
		return db;
	}

	/** The progress images as '1' (ps_NN), '0' (grey ps_NNg) or '?'. */
	static String images(Activity a) {
		StringBuilder s = new StringBuilder();
		for (int i = 1; i <= 10; i++) {
			// Two-digit suffix, so i = 3 names image_ps03 and drawables ps_03 and ps_03g.
			String n = String.format("%02d", i);
			int res = BrowseTest.res(a.findViewById(id("image_ps" + n, "id")), 0);
			s.append(res == id("ps_" + n, "drawable") ? '1' : res == id("ps_" + n + "g", "drawable") ? '0' : '?');
		}
		return s.toString();
	}

	/** The images a progress value lights: 0..9 light the first one, 45 the first five. */
	static String lit(int progress) {
		// progress 45 gives n = 45 / 10 + 1 = 5, so "11111" + "00000"; 99 gives n = 10, all lit.
		// 100 or more would make n = 11 and substring would throw, which is why callers cap at 99.
		int n = progress / 10 + 1;
		return "1111111111".substring(0, n) + "0000000000".substring(n);
	}

	static int id(String name, String type) {
		// getIdentifier gives 0 for a name the app does not define.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, "hram.recipe");
	}

	static String text(Activity a) {
		return ((TextView) a.findViewById(R.id.textView1)).getText().toString();
	}

	static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("hram.recipe");
	}

	static void assertOpensHome(Activity a) {
		// Waits up to 30 seconds for the splash to start something and requires it to be
		// HomeActivity.
		assertEquals(HomeActivity.class.getName(), Wait.started(a).getComponent().getClassName());
	}

	@Test
	public void firstStartLoadsTheDatabaseAndALaterStartIsShort() throws Exception {
		// Only create() runs here, so the message checked next is already set before the activity
		// starts.
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class, launcher()).create();
		SplashScreen splash = controller.get();
		assertEquals(splash.getString(R.string.load_bd), text(splash));
		// holding the database stops the load at its next archive, so the progress stays put
		SQLiteDatabase db = helperDb();
		db.beginTransaction();
		try {
			controller.start().resume().visible();
			// Gives the loader time to store its progress before blocking on the held database.
			Thread.sleep(200); // the loader records its progress, then waits for the database
			// -1 means the loader stored nothing yet; lit(-1) still lights one image, since -1 /
			// 10 is 0 in Java.
			int progress = settings().getInt("update_progress", -1);
			Wait.until(() -> images(splash).equals(lit(progress)));
			// Only the stored value changes; the loader is still blocked, so the images can move
			// only if the splash follows the preference. For example, 30 becomes 50 and six images
			// light.
			settings().edit().putInt("update_progress", Math.min(progress + 20, 99)).commit();
			Wait.until(() -> images(splash).equals(lit(Math.min(progress + 20, 99))));
			// peek leaves the queue untouched, so the later assertOpensHome still sees the start.
			assertNull(shadowOf(splash).peekNextStartedActivity());
		} finally {
			// Ends without marking success, which releases the database so the blocked load can go
			// on and complete.
			db.endTransaction();
		}
		assertOpensHome(splash);
		// After the load: 84 rows in the recipe table and version 9 stored.
		assertEquals(84, count(DictionaryProvider.RECIPES));
		assertEquals(9, settings().getInt("currentDatabaseVersion", 0));

		// setup() runs the whole start; with the data already in, the shorter start message is
		// expected.
		SplashScreen later = Robolectric.buildActivity(SplashScreen.class, launcher()).setup().get();
		assertEquals(later.getString(R.string.start_programm), text(later));
		assertOpensHome(later);
		// Lets the posted image updates run before all ten are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1111111111", images(later));
	}

	@Test
	public void splashMessageFollowsTheDatabaseState() throws Exception {
		// Empty recipe table at version 9, closed so the app opens the file itself.
		oldDb(9).close();
		SplashScreen empty = Robolectric.buildActivity(SplashScreen.class, launcher()).setup().get();
		assertEquals(empty.getString(R.string.no_sd), text(empty));

		settings().edit().putBoolean("dBIsDownloading", true).commit();
		SplashScreen loading = Robolectric.buildActivity(SplashScreen.class, launcher()).setup().get();
		assertEquals(loading.getString(R.string.load_bd), text(loading));

		settings().edit().putBoolean("dBIsDownloading", false).putBoolean("dBIsUpdating", true).commit();
		SplashScreen updating = Robolectric.buildActivity(SplashScreen.class, launcher()).setup().get();
		assertEquals(updating.getString(R.string.update_bd), text(updating));
		// Waits past what a short start would take and checks that no start happens while the
		// update flag is set.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(updating).peekNextStartedActivity());

		// Clearing the flag releases both waiting splashes. The empty-table splash neither starts
		// anything nor finishes.
		settings().edit().putBoolean("dBIsUpdating", false).commit();
		assertOpensHome(updating);
		assertOpensHome(loading);
		assertNull(shadowOf(empty).peekNextStartedActivity());
		assertFalse(empty.isFinishing());
	}
}
