/*
 * Robolectric tests that walk the browsing screens: the courses page, the recipes and favourites
 * pages of ViewPagerActivity, a recipe's detail and the search by ingredients. Static helpers
 * build an activity from the intent another one started, render a list's rows to read them, find a
 * pager page by its adapter, and move the trial's recorded start back; BasketTest imports them.
 * Each test starts after the database is ready and checks counts and texts against the bundled
 * recipe data.
 */
package hram.recipe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import hram.recipe.database.DictionaryProvider;
import hram.recipe.ui.*;
import hram.recipe.ui.adapters.*;
import hram.recipe.util.Utils;

import java.time.Duration;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Courses, recipe lists, a recipe's detail and the search by ingredients. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	@Before
	public void load() {
		Wait.forDatabase();
	}

	/**
	 * Checks that the intent targets the expected class before building it, so a wrong screen
	 * fails here. setup() then takes the activity to its resumed, visible state.
	 */
	static <T extends Activity> T follow(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The class name of the next activity the given one started. */
	static String next(Activity a) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call returns
		// the next intent. Tests that also need an intent's extras peek at it first.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Renders row i with no view to reuse, so each call returns a fresh view. A click on that view
	 * still runs the listeners the adapter set on it.
	 */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * OPEN_PAGE_INDEX picks the pager page shown first. In these tests 1 is the recipes page and 2
	 * is the favourites page.
	 */
	static Intent open(int page) {
		return new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class).putExtra(Constants.OPEN_PAGE_INDEX, page);
	}

	/** The pager's list whose adapter is of the type (recipes: the page with or without the fav column). */
	static ListView page(Activity a, int current, Class<?> type, boolean fav) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		assertEquals(current, pager.getCurrentItem());
		// Only the pages the pager holds as children are searched, and null is returned if none of
		// them matches.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (!(pager.getChildAt(i) instanceof ListView))
				continue;
			ListView list = (ListView) pager.getChildAt(i);
			ListAdapter ad = list.getAdapter();
			// A CoursesAdapter matches whatever fav is. Any other matching adapter is cast to
			// RecipesAdapter, so type must be one of these two. fav tells the recipes page, whose
			// cursor has a fav column, from the favourites page, whose cursor has none.
			if (type.isInstance(ad) && (ad instanceof CoursesAdapter || (((RecipesAdapter) ad).getCursor().getColumnIndex("fav") >= 0) == fav))
				return list;
		}
		return null;
	}

	/** The recipe row ids a list shows. */
	static List<Long> ids(ListView list) {
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ids.add(list.getAdapter().getItemId(i));
		return ids;
	}

	/** The drawable resource an image (row itself for id 0) shows. */
	static int res(View row, int id) {
		// With id 0 the row itself is cast to ImageView. The shadow's created-from id is the
		// drawable resource set on the image, which is compared with R.drawable values below.
		return shadowOf(((android.widget.ImageView) (id == 0 ? row : row.findViewById(id))).getDrawable()).getCreatedFromResId();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void coursesOpenAndCloseAndLeadToTheirRecipes() {
		Activity pager = follow(ViewPagerActivity.class, new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class));
		// Page 0 lists the six top-level courses, and the first row is the salads course.
		ListView list = page(pager, 0, CoursesAdapter.class, false);
		assertEquals(6, list.getAdapter().getCount());
		View salads = row(list, 0);
		assertEquals("Салаты", text(salads, R.id.text));
		ViewGroup panel = (ViewGroup) salads.findViewById(R.id.panel);
		// A click on the course row opens its panel of two subcourses, and a second click closes
		// it.
		salads.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(2, panel.getChildCount());
		assertEquals("Овощные салаты", text(panel.getChildAt(0), R.id.text));
		// Advancing the main looper's clock by a second lets work the click posted with a delay
		// finish before the next click and before the visibility check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		salads.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, panel.getVisibility());

		// The first subcourse's button starts ViewPagerActivity again, opened on the recipes page
		// with only that subcourse's nine recipes.
		panel.getChildAt(0).findViewById(R.id.imageButton).performClick();
		Activity recipes = follow(ViewPagerActivity.class, shadowOf(pager).getNextStartedActivity());
		assertEquals(List.of(1L, 12L, 23L, 34L, 45L, 56L, 67L, 77L, 83L), ids(page(recipes, 1, RecipesAdapter.class, true)));
	}

	@Test
	public void recipesAndFavouritesPages() {
		// Marking row 3 as a favourite through the provider must change exactly one row. The
		// recipes page then shows that row's star on, and the favourites page lists that row
		// alone.
		ContentValues fav = new ContentValues();
		fav.put("fav", "true");
		assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().update(DictionaryProvider.FAVORITES, fav, "rowid = ?", new String[] { "3" }));
		Activity pager = follow(ViewPagerActivity.class, open(1));
		ListView list = page(pager, 1, RecipesAdapter.class, true);
		// Page 1 lists all 84 recipes. Rows 0 and 2 differ in both the imageSbS icon and the
		// favourite icon.
		assertEquals(84, list.getAdapter().getCount());
		View first = row(list, 0), third = row(list, 2);
		assertEquals("Салат из свежих овощей", text(first, R.id.text));
		assertEquals(R.drawable.ctt_ic, res(first, R.id.imageSbS));
		assertEquals(R.drawable.favorite_short_off, res(first, R.id.imageFav));
		assertEquals("Борщ украинский", text(third, R.id.text));
		assertEquals(R.drawable.ctt_null, res(third, R.id.imageSbS));
		assertEquals(R.drawable.favorite_short_on, res(third, R.id.imageFav));

		Activity favourites = follow(ViewPagerActivity.class, open(2));
		assertEquals(List.of(3L), ids(page(favourites, 2, RecipesAdapter.class, false)));
	}

	@Test
	public void recipeDetailShowsTheRecipeAndItsButtonsOpenTheirScreens() {
		Activity pager = follow(ViewPagerActivity.class, open(1));
		ListView list = page(pager, 1, RecipesAdapter.class, true);
		// Clicking position 1 with row id 2 opens the detail of recipe 2, and the buttons below
		// pass it on as RECIPE_ID 2.
		list.performItemClick(row(list, 1), 1, 2);
		Activity detail = follow(DetailedInformationActivity.class, shadowOf(pager).getNextStartedActivity());
		ListView rows = (ListView) detail.findViewById(R.id.listDIs);
		// The five detail rows come in this order: name, picture, description, ingredients,
		// buttons.
		assertEquals(5, rows.getAdapter().getCount());
		assertEquals("Салат «Оливье»", text(row(rows, 0), R.id.infoName));
		assertNotNull(row(rows, 1).findViewById(R.id.imageView));
		assertTrue(text(row(rows, 2), R.id.info).startsWith("\nЗнаменитый праздничный салат"));
		String ingredients = text(row(rows, 3), R.id.ingredientsValue);
		// The ingredient text starts with a newline and gives each ingredient its own line in the
		// form "- name value".
		assertTrue(ingredients, ingredients.startsWith("\n- Картофель 300 г\n- Морковь одна шт.\n"));
		assertTrue(ingredients, ingredients.endsWith("- Соль по вкусу\n"));

		View buttons = row(rows, 4);
		buttons.findViewById(R.id.btAddToBasket).performClick();
		// peekNextStartedActivity leaves the intent queued, so next() below can still take it and
		// check its class. Each button's intent is taken before the next click, so the queue holds
		// one intent at a time.
		Intent add = shadowOf(detail).peekNextStartedActivity();
		assertEquals(2, add.getIntExtra(Constants.RECIPE_ID, 0));
		assertEquals("hram.recipe.ui.AddToBasketActivity", next(detail));
		buttons.findViewById(R.id.btOpenBrowser).performClick();
		assertEquals(2, shadowOf(detail).peekNextStartedActivity().getIntExtra(Constants.RECIPE_ID, 0));
		assertEquals("hram.recipe.ui.WebViewActivity", next(detail));
		buttons.findViewById(R.id.btGoToSite).performClick();
		Intent site = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// The site button opens a view intent whose URL is built from recipe id 2.
		assertEquals(Uri.parse("http://www.povarenok.ru/recipes/show/2/"), site.getData());
	}

	/** Ends the trial by moving its recorded start back 31 days. */
	static void endTrial() {
		// Calling GetDaysToExpiredDate first makes Utils store firstRunTime if it is absent, so
		// there is a start to move back. With the start 31 days earlier, remaining = start − 31
		// days + 30 days − now, which is at least a day below zero, so the days left read 0.
		Utils.GetDaysToExpiredDate(RuntimeEnvironment.getApplication());
		long start = StartTest.settings().getLong("firstRunTime", 0);
		StartTest.settings().edit().putLong("firstRunTime", start - 31 * Constants.ONE_DAY).commit();
	}

	/** Picks the suggestion and presses the add button. */
	static void add(Activity search, String name) {
		AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.autocomplete_ingridient);
		field.setText(name);
		// The item click listener is called directly with position 0, as if the first suggestion
		// were picked, without waiting for the dropdown.
		field.getOnItemClickListener().onItemClick(null, null, 0, 0);
		search.findViewById(R.id.btAddIngridient).performClick();
	}

	/** Types the name and reads the count on its suggestion row. */
	static String suggestionCount(Activity search, String name) {
		AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.autocomplete_ingridient);
		ListAdapter ad = field.getAdapter();
		// A one-element array lets the lambda store the position it finds.
		int[] at = { -1 };
		field.setText(name);
		Wait.until(() -> {
			// Scans the suggestions from last to first for an exact name match. The check goes
			// through Wait.until because the adapter filters the typed text asynchronously, so the
			// name may not be listed at once.
			for (at[0] = ad.getCount() - 1; at[0] >= 0 && !name.equals(ad.getItem(at[0])); at[0]--);
			return at[0] >= 0;
		});
		// Renders the matching suggestion row and reads the count shown on it.
		return text(ad.getView(at[0], null, null), R.id.count);
	}

	@Test
	public void searchByIngredients() {
		Activity search = Robolectric.buildActivity(SearchByIngridientsActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.listView);
		ViewGroup chips = (ViewGroup) search.findViewById(R.id.layoutIngridients);
		View field = search.findViewById(R.id.autocomplete_ingridient);
		// Counts the managed cursors first, so the check below shows that rendering a suggestion's
		// count adds none.
		int managed = shadowOf(search).getManagedCursors().size();
		// The suggestion for Курица reports 21, the same number the list shows once Курица is
		// added.
		assertEquals("21", suggestionCount(search, "Курица"));
		// a suggestion row's count keeps no cursor open
		assertEquals(managed, shadowOf(search).getManagedCursors().size());
		add(search, "Курица");
		assertEquals(21, list.getAdapter().getCount());
		assertEquals("9", suggestionCount(search, "Морковь"));
		add(search, "Морковь");
		// Each added ingredient narrows the list: 21 recipes, then 9, then 8.
		assertEquals(9, list.getAdapter().getCount());
		assertTrue(field.isEnabled());
		add(search, "Лук репчатый");
		assertEquals(List.of(15L, 26L, 37L, 39L, 47L, 48L, 70L, 72L), ids(list));
		// With three chips the field is disabled. Removing one chip enables it again and widens
		// the list to 15 recipes.
		assertFalse(field.isEnabled());
		assertEquals("Морковь", text(chips.getChildAt(1), R.id.tvIngridient));
		chips.getChildAt(1).findViewById(R.id.ivDelete).performClick();
		assertEquals(2, chips.getChildCount());
		assertEquals(15, list.getAdapter().getCount());
		assertTrue(field.isEnabled());

		// A widget intent carrying ingredient id 14 opens the screen with that ingredient as its
		// only chip and its eight recipes listed.
		Intent widget = new Intent("hram.recipe.appwidget.SEARCH").putExtra("hram.recipe.ingridient_id", "14");
		Activity fromWidget = Robolectric.buildActivity(SearchByIngridientsActivity.class, widget).setup().get();
		assertEquals("Рис", text(((ViewGroup) fromWidget.findViewById(R.id.layoutIngridients)).getChildAt(0), R.id.tvIngridient));
		assertEquals(8, ((ListView) fromWidget.findViewById(R.id.listView)).getAdapter().getCount());

		endTrial();
		// Once the trial is over, adding a second ingredient opens GoByProActivity and leaves the
		// chips and the list as they were.
		add(fromWidget, "Курица");
		assertEquals("hram.recipe.ui.GoByProActivity", next(fromWidget));
		assertEquals(8, ((ListView) fromWidget.findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals(1, ((ViewGroup) fromWidget.findViewById(R.id.layoutIngridients)).getChildCount());
	}
}
