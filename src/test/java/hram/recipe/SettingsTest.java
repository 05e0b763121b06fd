/*
 * Checks, under Robolectric, three things: where the recipe database file is created depending on
 * the SD-card preference, that the options menu opens the preferences screen, and how the trial
 * period limits sync, ingredient search and adding to the basket. Every test reads and writes the
 * app's own settings preferences. The trial is driven by the "firstRunTime" long kept there, which
 * tests move into the past to end it. Wait is used to block until the database is ready or until
 * an activity has been started.
 */
package hram.recipe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import hram.recipe.ui.AddToBasketActivity;
import hram.recipe.ui.GoByProActivity;
import hram.recipe.ui.Preferences;
import hram.recipe.ui.SearchByIngridientsActivity;
import hram.recipe.ui.SyncActivity;
import hram.recipe.util.IngridientsMap;
import hram.recipe.util.Utils;
import hram.recipe.ui.SplashScreen;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Where the database lives, the settings screen, and the trial. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Expected database path when the copy is kept in the app's external files directory.
	 */
	static File external() {
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Recipes");
	}

	/**
	 * Expected database path under the app's data directory, in the databases folder that Android
	 * uses for SQLite files by default.
	 */
	static File internal() {
		return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "databases/Recipes");
	}

	@Test
	public void databaseOnExternalByDefaultAndMenuOpensSettings() {
		// The files are checked only after Wait.forDatabase returns; with the default setting the
		// file must exist externally and nothing may exist internally.
		Wait.forDatabase();
		assertTrue(external().isFile());
		assertFalse(internal().exists());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The shadow delivers the menu item to the activity's item handler, and
		// getNextStartedActivity then takes the intent that the handler started.
		shadowOf(splash).clickMenuItem(R.id.itemOptions);
		assertEquals(Preferences.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		Wait.started(splash); // lets the splash finish its run to the home screen
	}

	@Test
	public void databaseInternalWhenSettingOff() {
		// The SD-card checkbox starts checked, so the default is external storage.
		PreferenceActivity prefs = Robolectric.buildActivity(Preferences.class).setup().get();
		CheckBoxPreference box = (CheckBoxPreference) prefs.findPreference(prefs.getString(R.string.pr_db_on_sd));
		assertTrue(box.isChecked());
		ListView list = prefs.getListView();
		// The checkbox is the first row of the preference list, so clicking row 0 toggles it off.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertFalse(box.isChecked());
		Wait.forDatabase();
		assertTrue(internal().isFile());
		assertFalse(external().exists());
	}

	/**
	 * The same preferences file the app uses; mode 0 is private.
	 */
	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SETTINGS_NAME, 0);
	}

	/**
	 * Reads the text of the custom action bar title view.
	 */
	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString();
	}

	@Test
	public void trialShowsDaysThenSendsToPro() {
		Wait.forDatabase();
		// A stored login keeps SyncActivity from sending the user to the login screen.
		settings().edit().putString(Constants.USER_LOGIN, "cook").commit();
		Intent basket = new Intent(Constants.ADD_TO_BASKET).putExtra(Constants.RECIPE_ID, 5);
		Activity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
		SearchByIngridientsActivity byIngr = Robolectric.buildActivity(SearchByIngridientsActivity.class).setup().get();
		Activity toBasket = Robolectric.buildActivity(AddToBasketActivity.class, basket).setup().get();
		Button add = toBasket.findViewById(R.id.btAddToBasket);
		// On a fresh trial all three screens end their title or button text with the
		// remaining-days suffix carrying 30.
		assertTrue(title(sync), title(sync).endsWith("(осталось дней: 30)"));
		assertTrue(title(byIngr), title(byIngr).endsWith("(осталось дней: 30)"));
		assertTrue(add.getText().toString(), add.getText().toString().endsWith("(осталось дней: 30)"));
		// While the trial runs, one ingredient row is added, the basket save shows its OK toast,
		// and nothing else is started.
		pickIngredient(byIngr);
		assertEquals(1, ((ViewGroup) byIngr.findViewById(R.id.layoutIngridients)).getChildCount());
		add.performClick();
		assertEquals(toBasket.getString(R.string.saveToBasketOK), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(toBasket).getNextStartedActivity());

		// Moving the start 31 days back ends the trial; trialDayCountAtItsEdges shows the count is
		// already 0 at exactly 30 days.
		settings().edit().putLong("firstRunTime", System.currentTimeMillis() - 31 * Constants.ONE_DAY).commit();
		sync.findViewById(R.id.btStartSync).performClick();
		byIngr = Robolectric.buildActivity(SearchByIngridientsActivity.class).setup().get();
		pickIngredient(byIngr);
		add.performClick();
		Intent pro = null;
		// Each of the three screens must now have started GoByProActivity; pro keeps the intent
		// from the last one, toBasket.
		for (Activity a : new Activity[] { sync, byIngr, toBasket }) {
			pro = shadowOf(a).getNextStartedActivity();
			assertEquals(a.toString(), GoByProActivity.class.getName(), pro.getComponent().getClassName());
		}
		// The buy button sends an ACTION_VIEW intent to the store URI of the pro package.
		Activity goBy = Robolectric.buildActivity(GoByProActivity.class, pro).setup().get();
		goBy.findViewById(R.id.btGoBy).performClick();
		Intent market = shadowOf(goBy).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=hram.recipe.pro", market.getDataString());
	}

	/** Types an ingredient, picks it from the suggestions and presses the add button. */
	static void pickIngredient(SearchByIngridientsActivity screen) {
		// Uses the first name from IngridientsMap and calls the item listener directly for
		// position 0 with null views, so the listener must not need its view arguments.
		AutoCompleteTextView field = screen.findViewById(R.id.autocomplete_ingridient);
		field.setText(IngridientsMap.getInstance().GetIngridients()[0]);
		field.getOnItemClickListener().onItemClick(null, null, 0, 0);
		screen.findViewById(R.id.btAddIngridient).performClick();
	}

	@Test
	public void trialDayCountAtItsEdges() {
		Context app = RuntimeEnvironment.getApplication();
		// With no stored start, the first call records the current time and reports 30 days.
		assertFalse(settings().contains("firstRunTime"));
		assertEquals(30, Utils.GetDaysToExpiredDate(app));
		long start = settings().getLong("firstRunTime", -1);
		assertTrue(Math.abs(System.currentTimeMillis() - start) < 60000);
		// A second call must keep the recorded start rather than reset it.
		assertEquals(30, Utils.GetDaysToExpiredDate(app));
		assertEquals(start, settings().getLong("firstRunTime", -1));
		// Each pair is the time elapsed and the days expected: 29 days plus one minute leaves 23 h
		// 59 min, which still counts as 1; 30 days gives 0, and 45 days gives 0, not a negative
		// count.
		long[][] cases = { { 29 * Constants.ONE_DAY + 60000, 1 }, { 30 * Constants.ONE_DAY, 0 }, { 45 * Constants.ONE_DAY, 0 } };
		for (long[] c : cases) {
			settings().edit().putLong("firstRunTime", System.currentTimeMillis() - c[0]).commit();
			assertEquals(c[1], Utils.GetDaysToExpiredDate(app));
		}
	}
}
