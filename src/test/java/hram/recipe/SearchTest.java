/*
 * Robolectric tests of searching recipes by name. suggest() queries the provider's suggestion Uri
 * the way the searchable configuration asks, and the tests check those rows, the configuration
 * itself, and how HomeActivity handles a picked suggestion, a submitted query, a voice result and
 * a search request. Each of these is followed to the screen it starts. The last tests check the
 * widget: its buttons reach HomeActivity, and its receiver starts the update service once per
 * widget id in an update broadcast and for no other broadcast.
 */
package hram.recipe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import hram.recipe.appwidget.AppWidget;
import hram.recipe.database.DictionaryProvider;
import hram.recipe.ui.DetailedInformationActivity;
import hram.recipe.ui.HomeActivity;
import hram.recipe.ui.ViewPagerActivity;
import hram.recipe.ui.adapters.RecipesAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search by recipe name: suggestions, picking one, submitting, voice and the widget. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * The provider's suggestion path, under the authority the searchable configuration names.
	 */
	static final Uri SUGGEST = Uri.parse("content://hram.recipe.database.dictionaryprovider/search_suggest_query");

	static List<String> suggest(String text) {
		// Selection " ?" with the typed text as its one argument mirrors the
		// searchSuggestSelection checked below.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SUGGEST, null, " ?", new String[] { text }, null);
		List<String> rows = new ArrayList<>();
		// If c is not null, the loop adds at least one row or throws, so an empty list comes only
		// from a null cursor.
		if (c == null) return rows;
		// the provider hands the cursor back on its first row
		do {
			// Each row is joined as text1|text2|icon, and a null column becomes the word null,
			// which the suggestions test rejects.
			rows.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)) + "|"
					+ c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)) + "|"
					+ c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_ICON_1)));
		} while (c.moveToNext());
		c.close();
		return rows;
	}

	@Test
	public void suggestions() throws Exception {
		Wait.forDatabase();
		List<String> lower = suggest("салат");
		// "салат" and "Салат" must give the same 16 rows, so the match ignores case for these
		// names.
		assertEquals(16, lower.size());
		assertEquals(lower, suggest("Салат"));
		for (String row : lower) {
			String[] p = row.split("\\|");
			assertTrue(row, p[0].startsWith("Салат"));
			assertFalse(row, p[1].equals("null") || p[1].isEmpty());
			assertFalse(row, p[2].equals("null") || p[2].isEmpty());
		}

		// Reads the searchable XML named in HomeActivity's android.app.searchable meta-data,
		// skipping parser events up to the first start tag.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
				new ComponentName(RuntimeEnvironment.getApplication(), HomeActivity.class), PackageManager.GET_META_DATA);
		XmlResourceParser xml = RuntimeEnvironment.getApplication().getResources().getXml(info.metaData.getInt("android.app.searchable"));
		while (xml.next() != XmlResourceParser.START_TAG) {}
		assertEquals("searchable", xml.getName());
		String ns = "http://schemas.android.com/apk/res/android";
		assertEquals(DictionaryProvider.AUTHORITY, xml.getAttributeValue(ns, "searchSuggestAuthority"));
		assertEquals(" ?", xml.getAttributeValue(ns, "searchSuggestSelection"));
		assertEquals(Intent.ACTION_VIEW, xml.getAttributeValue(ns, "searchSuggestIntentAction"));
		// A picked suggestion reaches HomeActivity as ACTION_VIEW with data based on CONTENT_URI,
		// the form the next test sends with a recipe id appended.
		assertEquals(DictionaryProvider.CONTENT_URI.toString(), xml.getAttributeValue(ns, "searchSuggestIntentData"));
	}


	/** The rows of the recipes page ViewPagerActivity opens for the intent. */
	static List<String> recipesPage(Intent intent) {
		// Checks that the intent targets ViewPagerActivity, builds it, and renders each row of the
		// first RecipesAdapter list found to read its name.
		assertEquals(ViewPagerActivity.class.getName(), intent.getComponent().getClassName());
		Activity pager = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
		ListView list = find(pager.getWindow().getDecorView());
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString());
		return names;
	}

	/**
	 * Depth-first search of the view tree for a ListView backed by a RecipesAdapter. It returns
	 * the first one found, or null.
	 */
	static ListView find(View v) {
		if (v instanceof ListView && ((ListView) v).getAdapter() instanceof RecipesAdapter) return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = find(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		return null;
	}

	@Test
	public void pickingSuggestionOpensRecipe() {
		Wait.forDatabase();
		// HomeActivity passes this view intent for dictionary/14 on to the detail of recipe 14.
		Intent pick = new Intent(Intent.ACTION_VIEW, Uri.parse("content://hram.recipe.database.dictionaryprovider/dictionary/14"));
		Activity home = Robolectric.buildActivity(HomeActivity.class, pick).setup().get();
		Intent next = Wait.started(home);
		assertEquals(DetailedInformationActivity.class.getName(), next.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(DetailedInformationActivity.class, next).setup().get();
		assertEquals("Борщ с говядиной", ((TextView) detail.findViewById(R.id.actionbar_title)).getText().toString());
	}

	@Test
	public void submittingOpensMatchingRecipes() {
		Wait.forDatabase();
		// A submitted query opens the recipes page with the same 16 recipes the suggestions give
		// for it.
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "салат");
		Activity home = Robolectric.buildActivity(HomeActivity.class, search).setup().get();
		List<String> names = recipesPage(Wait.started(home));
		assertEquals(16, names.size());
		for (String n : names) assertTrue(n, n.startsWith("Салат"));

		// a word in «…» is matched as the suggestions match it
		search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "оливье");
		home = Robolectric.buildActivity(HomeActivity.class, search).setup().get();
		assertEquals(List.of("Салат «Оливье»"), recipesPage(Wait.started(home)));
	}

	@Test
	public void voiceAndWidgetSearch() {
		Wait.forDatabase();
		// The voice action makes HomeActivity ask for speech recognition for a result. Feeding
		// back «борщ» opens a recipes page with the seven recipes that suggest("борщ") also
		// yields.
		Activity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Constants.ACTION_VOICE_SEARCH)).setup().get();
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("борщ")));
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, said);
		List<String> names = recipesPage(Wait.started(home));
		assertEquals(7, names.size());

		// A widget's ACTION_SEARCH must request the search dialog exactly once while the activity
		// starts.
		Asked fromWidget = Robolectric.buildActivity(Asked.class, new Intent(Constants.ACTION_SEARCH)).setup().get();
		assertEquals(1, fromWidget.searches);
	}

	/** HomeActivity that counts the search dialog requests (the framework's dialog stays hidden here). */
	public static class Asked extends HomeActivity {
		/**
		 * Counts onSearchRequested calls, and super still runs, so the activity behaves as usual.
		 */
		int searches;

		@Override
		public boolean onSearchRequested() {
			searches++;
			return super.onSearchRequested();
		}
	}

	@Test
	public void widgetButtonsReachHome() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidget.class, R.layout.appwidget);
		// Clearing the services started while the widget was created leaves only the ones the
		// update broadcast starts.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		// Waits in case the receiver starts the service after sendBroadcast returns.
		Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(AppWidget.UpdateService.class.getName(), update.getComponent().getClassName());
		// The service is built by Robolectric and onHandleIntent is run directly, so the widget's
		// views are set before they are read.
		Robolectric.buildService(AppWidget.UpdateService.class, update).create().get().onHandleIntent(update);
		View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		for (int button : new int[] { R.id.search, R.id.voice_search }) {
			// Each button must start HomeActivity with its own action, search or voice search.
			widget.findViewById(button).performClick();
			Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals(button == R.id.search ? Constants.ACTION_SEARCH : Constants.ACTION_VOICE_SEARCH, opened.getAction());
		}
	}

	@Test
	public void suggestionQueryNeedsItsArgument() {
		Wait.forDatabase();
		assertEquals(7, suggest("борщ").size());
		assertTrue(suggest("ананас").isEmpty());
		try {
			// A suggestion query without its argument throws IllegalArgumentException instead of
			// returning rows.
			RuntimeEnvironment.getApplication().getContentResolver().query(SUGGEST, null, " ?", null, null);
			fail("no argument");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void widgetReceiverStartsUpdatesOnlyForUpdates() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		AppWidget receiver = new AppWidget();
		// Each case pairs a broadcast with the widget ids it must start the update service for, in
		// order. The other actions, and an update with no id, must start none.
		Object[][] cases = {
			{ new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED), new int[0] },
			{ new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED), new int[0] },
			{ new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7), new int[] { 7 } },
			{ new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE), new int[0] },
			{ new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 3, 4 }), new int[] { 3, 4 } },
			{ new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7), new int[0] },
			{ new Intent(Constants.ACTION_SEARCH), new int[0] } };
		for (Object[] c : cases) {
			Intent intent = (Intent) c[0];
			receiver.onReceive(app, intent);
			for (int id : (int[]) c[1]) {
				// getNextStartedService takes each service intent off the queue, so the null check
				// after the loop proves no extra service was started.
				Intent service = shadowOf(app).getNextStartedService();
				assertNotNull(intent.toString(), service);
				assertEquals(AppWidget.UpdateService.class.getName(), service.getComponent().getClassName());
				assertEquals(id, service.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
			}
			assertNull(intent.toString(), shadowOf(app).getNextStartedService());
		}
	}
}
