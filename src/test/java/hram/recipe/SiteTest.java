/*
 * Runs the screens that talk to the recipe site end to end, under HttpClientRunner with Conscrypt
 * off, against SiteServer. The screens covered are login, favourites sync with paging, refresh and
 * copy, the recipe web page with save and clear, saving pages with images, and image caching. One
 * server is shared by the class. Tests that check offline behaviour stop it and restart it in
 * finally. Helpers read the app's "settings" preferences and query DictionaryProvider through the
 * content resolver. Wait polls until background work shows up in the views or the database.
 */
package hram.recipe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hram.recipe.database.DictionaryProvider;
import hram.recipe.ui.DetailedInformationActivity;
import hram.recipe.ui.GoByProActivity;
import hram.recipe.ui.LoginActivity;
import hram.recipe.ui.SyncActivity;
import hram.recipe.ui.ViewPagerActivity;
import hram.recipe.ui.WebViewActivity;

import java.lang.reflect.Field;
import java.net.BindException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

/**
 * The jobs that talk to the recipe site, run against the stand-in on ports 80 and 443 (the sign-in),
 * with the JDK's TLS on both ends: Conscrypt's EC parameters break the JDK's TLS server.
 */
@RunWith(HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SiteTest {
	/**
	 * Shared site server; it is replaced whenever a test restarts it, and it stays null if the
	 * start threw.
	 */
	static SiteServer site;

	@BeforeClass
	public static void startSite() throws Exception {
		site = start();
	}

	@AfterClass
	public static void stopSite() {
		if (site != null)
			site.stop();
	}

	/** Port 80 may be held for a while by another run on this machine. */
	static SiteServer start() throws Exception {
		// Each BindException leads to a 500 ms sleep; the exception from the 302nd attempt (i =
		// 301) is rethrown, which gives about 150 s of waiting.
		for (int i = 0;; i++) {
			try {
				return SiteServer.start(80);
			} catch (BindException e) {
				if (i > 300)
					throw e;
				Thread.sleep(500);
			}
		}
	}

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
	}

	/**
	 * Null projection returns all columns; no sort order is given.
	 */
	static Cursor query(android.net.Uri uri, String selection, String... args) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
	}

	/** The row _id of a bundled recipe. */
	static int rowOf(int recipeId) {
		// The recipe id is put straight into the selection. The _id column is read from the
		// cursor, which is closed even when the read throws.
		Cursor c = query(DictionaryProvider.RECIPES, "recipe_id = " + recipeId);
		try {
			return c.getInt(c.getColumnIndex("_id"));
		} finally {
			c.close();
		}
	}

	/** The row the list shows for adapter position pos (after the pull-to-refresh header). */
	static View row(ListView list, int pos) {
		// A list with headers wraps its adapter so that header views come first, so the data index
		// is shifted by the header count. A null convertView inflates a fresh row that reflects
		// the current data.
		return list.getAdapter().getView(pos + list.getHeaderViewsCount(), null, list);
	}

	static String title(View row) {
		return ((TextView) row.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void loginStoresTheSiteUserAndOpensSync() {
		// Without a stored userLogin, SyncActivity starts LoginActivity and finishes itself.
		Activity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
		Intent next = shadowOf(sync).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(sync.isFinishing());

		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		EditText name = login.findViewById(R.id.login), password = login.findViewById(R.id.password);
		View button = login.findViewById(R.id.btLogin);
		name.setText("ivan");
		// With an empty password, only the login warning toast appears and nothing is sent.
		button.performClick();
		assertEquals(login.getString(R.string.login_warning), ShadowToast.getTextOfLatestToast());

		password.setText("wrong");
		// A wrong password disables the button while the request runs. Once it is enabled again,
		// the error toast is shown, no login is stored and no screen is started.
		button.performClick();
		assertFalse(button.isEnabled());
		Wait.until(button::isEnabled);
		assertEquals("Ошибка авторизации. Проверьте логин и пароль.", ShadowToast.getTextOfLatestToast());
		assertFalse(settings().contains("userLogin"));
		assertNull(shadowOf(login).getNextStartedActivity());

		// The right password stores the user name, starts SyncActivity and finishes the login
		// screen.
		password.setText("secret1");
		button.performClick();
		next = Wait.started(login);
		assertEquals(SyncActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ivan", settings().getString("userLogin", null));
		assertTrue(login.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void syncListsPagesAndCopiesCheckedRecipes() throws Exception {
		Wait.forDatabase();
		settings().edit().putString("userLogin", "ivan").commit();
		SyncActivity a = Robolectric.buildActivity(SyncActivity.class).setup().get();
		PullToRefreshListView ptr = a.findViewById(R.id.pull_to_refresh_listview);
		ListView list = ptr.getRefreshableView();
		int headers = list.getHeaderViewsCount();
		Wait.until(() -> ptr.getVisibility() == View.VISIBLE);
		// The first page gives 10 rows, counted between the header and footer views.
		assertEquals(headers + 10 + list.getFooterViewsCount(), list.getCount());
		for (int i = 0; i < 10; i++) {
			View r = row(list, i);
			boolean bundled = i < 3; // recipes 1, 2, 3
			assertEquals(bundled ? View.VISIBLE : View.GONE, r.findViewById(R.id.imageExist).getVisibility());
			// Bundled rows show the exists marker and hide the checkbox as INVISIBLE, which keeps
			// its space; the other rows show the checkbox.
			assertEquals(bundled ? View.INVISIBLE : View.VISIBLE, r.findViewById(R.id.cbChecked).getVisibility());
		}
		assertEquals("Сырники", title(row(list, 3)));

		// the last row shown loads the next page, as the list's scroll callbacks tell the library
		int n = list.getCount();
		// firstVisible n-1, visibleCount 1 and total n tell the library that the last item is
		// visible. The idle state then fires its load, which appends the second page's 3 rows, so
		// data row 12 is the third of them.
		ptr.onScroll(list, n - 1, 1, n);
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Wait.until(() -> list.getCount() == n + 3);
		assertEquals("Салат из капусты", title(row(list, 12)));

		// a pull refreshes from the first page
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		// The refresh listener is read by reflection from the library's field and called the way a
		// pull would call it.
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(ptr)).onRefresh(ptr);
		// The list is hidden while it reloads; afterwards the count is back to n, so the second
		// page's rows are dropped.
		assertEquals(View.GONE, ptr.getVisibility());
		Wait.until(() -> ptr.getVisibility() == View.VISIBLE);
		assertEquals(n, list.getCount());

		// check all, uncheck all
		ViewGroup actions = a.findViewById(R.id.actionbar_actions);
		// The first action checks every checkbox and the second unchecks them; only rows 3 to 9
		// have checkboxes to test.
		actions.getChildAt(0).performClick();
		for (int i = 3; i < 10; i++)
			assertTrue(((CheckBox) row(list, i).findViewById(R.id.cbChecked)).isChecked());
		actions.getChildAt(1).performClick();
		for (int i = 3; i < 10; i++)
			assertFalse(((CheckBox) row(list, i).findViewById(R.id.cbChecked)).isChecked());

		// a row opens its page
		list.performItemClick(row(list, 0), headers, headers);
		// Position headers is the first data row; its click opens WebViewActivity with the
		// recipe's site URL and site id as extras.
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.povarenok.ru/recipes/show/1/", web.getStringExtra("hram.recipe.recipe_url"));
		assertEquals(1, web.getIntExtra("hram.recipe.recipe_id", -1));

		// the checked recipe is fetched and stored as a favourite
		row(list, 3).findViewById(R.id.cbChecked).performClick();
		// Row 3 is the unbundled recipe 9001. The sync fetches its page and stores it as a
		// favourite with image and ingredients, and the row then shows the exists marker.
		a.findViewById(R.id.btStartSync).performClick();
		Wait.until(() -> query(DictionaryProvider.FAVORITES, null) != null);
		Cursor fav = query(DictionaryProvider.FAVORITES, null);
		assertEquals(1, fav.getCount());
		assertEquals(9001, fav.getInt(fav.getColumnIndex("recipe_id")));
		assertEquals("Сырники", fav.getString(fav.getColumnIndex("name")));
		assertEquals("true", fav.getString(fav.getColumnIndex("fav")));
		assertEquals("http://www.povarenok.ru/images/recipes/9001.png", fav.getString(fav.getColumnIndex("image")));
		assertTrue(fav.getString(fav.getColumnIndex("ingredients")), fav.getString(fav.getColumnIndex("ingredients")).startsWith("- 21:"));
		fav.close();
		assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.imageExist).getVisibility());

		// with all checked, the pages not shown yet are fetched and their recipes copied too
		SyncActivity all = Robolectric.buildActivity(SyncActivity.class).setup().get();
		// The wait for 10 favourites matches the 7 checkable rows of the first page plus the 3
		// rows of the second page, which is not shown yet.
		Wait.until(() -> all.findViewById(R.id.pull_to_refresh_listview).getVisibility() == View.VISIBLE);
		((ViewGroup) all.findViewById(R.id.actionbar_actions)).getChildAt(0).performClick();
		all.findViewById(R.id.btStartSync).performClick();
		Wait.until(() -> query(DictionaryProvider.FAVORITES, null).getCount() == 10);

		// once the trial is over the button offers the paid version
		settings().edit().putLong("firstRunTime", System.currentTimeMillis() - 31 * Constants.ONE_DAY).commit();
		// With the trial moved past its end, the same sync button opens GoByProActivity instead of
		// syncing.
		a.findViewById(R.id.btStartSync).performClick();
		assertEquals(GoByProActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// a user the site does not know gives the reload view
		settings().edit().putString("userLogin", "petr").commit();
		// For a user the site does not know, the list stays hidden and the reload layout is shown.
		SyncActivity b = Robolectric.buildActivity(SyncActivity.class).setup().get();
		Wait.until(() -> b.findViewById(R.id.rlReload).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, b.findViewById(R.id.pull_to_refresh_listview).getVisibility());
	}

	/**
	 * Opens the detail page for a local recipe row, passing the row id under the recipe_id extra
	 * with the get_detailed_info action.
	 */
	static WebViewActivity web(int row) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.setAction("hram.recipe.get_detailed_info").putExtra("hram.recipe.recipe_id", row);
		return Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
	}

	/**
	 * Returns the HTML the WebView last received, preferring loadDataWithBaseURL over loadData; it
	 * is null until something has been loaded.
	 */
	static String page(WebViewActivity a) {
		org.robolectric.shadows.ShadowWebView w = shadowOf((WebView) a.findViewById(R.id.webView1));
		if (w.getLastLoadDataWithBaseURL() != null)
			return w.getLastLoadDataWithBaseURL().data;
		return w.getLastLoadData() == null ? null : w.getLastLoadData().data;
	}

	/**
	 * Builds a fresh menu on each call, so which items exist reflects the activity's current
	 * state.
	 */
	static Menu menu(Activity a) {
		Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		return m;
	}

	/** The recipes page of the pager, its list of RecipesAdapter rows. */
	static ListView recipesPage() {
		// Opens the pager on its recipes page and searches its direct children for the list backed
		// by RecipesAdapter.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class)
				.putExtra(Constants.OPEN_PAGE_INDEX, Constants.PAGE_RECIPES);
		ViewPagerActivity a = Robolectric.buildActivity(ViewPagerActivity.class, i).setup().get();
		ViewGroup pager = a.findViewById(R.id.viewpager);
		for (int k = 0; k < pager.getChildCount(); k++) {
			View v = pager.getChildAt(k);
			if (v instanceof ListView && ((ListView) v).getAdapter() instanceof hram.recipe.ui.adapters.RecipesAdapter)
				return (ListView) v;
		}
		throw new AssertionError("no recipes page");
	}

	@Test
	public void recipePageIsShownSavedAndCleared() throws Exception {
		Wait.forDatabase();
		// The shown page must contain the print_body block, its base URL must be the recipe URL,
		// and there is no clear item before saving.
		int row = rowOf(1);
		WebViewActivity a = web(row);
		Wait.until(() -> page(a) != null);
		String shown = page(a);
		assertTrue(shown, shown.contains("print_body") && shown.contains("Салат из свежих овощей"));
		assertEquals("http://www.povarenok.ru/recipes/show/1/",
				shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().baseUrl);
		assertNull(menu(a).findItem(R.id.itemClear));

		// saved with its image, the page is read back without the site
		View save = a.findViewById(R.id.btSave);
		// Saving hides the button; in the recipes list only row 0, recipe 1, gets the saved
		// marker.
		save.performClick();
		assertEquals(View.GONE, save.getVisibility());
		ListView list = recipesPage();
		Wait.until(() -> row(list, 0).findViewById(R.id.imageSaved).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.imageSaved).getVisibility());
		site.stop();
		WebViewActivity b;
		try {
			// With the site stopped, the page must still load from the saved copy; b is declared
			// outside the try so it can be checked after the restart.
			b = web(row);
			assertNotNull(page(b));
		} finally {
			site = start();
		}
		String saved = page(b);
		assertTrue(saved, saved.contains("Салат из свежих овощей") && saved.contains("src=\"file:"));
		// The greedy leading .* makes the capture the last file: src in the page. If nothing
		// matches, replaceAll returns the page unchanged, and the checks below fail.
		String image = saved.replaceAll("(?s).*src=\"file:([^\"]+)\".*", "$1");
		// The image is kept under the arc/1/ folder and must not be empty.
		assertTrue(image, image.contains("/arc/1/") && new java.io.File(image).length() > 0);
		assertEquals(View.GONE, b.findViewById(R.id.btSave).getVisibility());

		// the lock item keeps the screen on, a second press lets it go
		Menu m = menu(b);
		// A saved page has the clear item; the lock item turns FLAG_KEEP_SCREEN_ON on, and a
		// second press turns it off.
		assertNotNull(m.findItem(R.id.itemClear));
		b.onOptionsItemSelected(m.findItem(R.id.itemDisableLock));
		assertTrue((b.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		b.onOptionsItemSelected(m.findItem(R.id.itemDisableLock));
		assertEquals(0, b.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// clear removes the saved copy
		b.onOptionsItemSelected(m.findItem(R.id.itemClear));
		// Clearing removes both the saved marker in the list and the image file.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.imageSaved).getVisibility());
		assertFalse(new java.io.File(image).exists());

		// a recipe the site lacks
		android.content.ContentValues lacking = new android.content.ContentValues();
		// A row with only a site id and URL is inserted; its row id is parsed from the returned
		// URI, and the site answers with its missing-recipe page.
		lacking.put("recipe_id", 8000);
		lacking.put("url", "http://www.povarenok.ru/recipes/show/8000/");
		android.net.Uri added = RuntimeEnvironment.getApplication().getContentResolver().insert(DictionaryProvider.RECIPES, lacking);
		WebViewActivity c = web((int) android.content.ContentUris.parseId(added));
		Wait.until(() -> page(c) != null);
		assertTrue(page(c), page(c).contains("Выбранного Вами рецепта не существует"));

		// a followed recipe link is saved as its own page, not as the recipe first shown
		WebViewActivity d = web(row);
		Wait.until(() -> page(d) != null);
		WebView view = d.findViewById(R.id.webView1);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.povarenok.ru/recipes/show/2/");
		Wait.until(() -> page(d).contains("Оливье"));
		d.findViewById(R.id.btSave).performClick();
		// The clear item appearing confirms that the save finished before recipe 1's row is opened
		// again and must still show recipe 1.
		Wait.until(() -> menu(d).findItem(R.id.itemClear) != null);
		WebViewActivity e = web(row);
		Wait.until(() -> page(e) != null);
		assertTrue(page(e), page(e).contains("Салат из свежих овощей"));
	}

	/** Saves the page shown by a new WebViewActivity for the url, and waits until it is kept. */
	static void save(String url) {
		// The URL is given directly, with recipe id 5000, so the page and its images go to the
		// arc/5000 cache that the test reads afterwards.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).setAction("hram.recipe.get_detailed_info")
				.putExtra("hram.recipe.recipe_url", url).putExtra("hram.recipe.recipe_id", 5000);
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		Wait.until(() -> page(a) != null);
		a.findViewById(R.id.btSave).performClick();
		Wait.until(() -> menu(a).findItem(R.id.itemClear) != null);
	}

	@Test
	public void pagesAreSavedWithTheirImagesOrNone() throws Exception {
		// Local server: /img.png returns the PNG bytes. /plain/ and /pic/ answer 200 with a
		// print_body div holding the path, and /pic/ also has a root-relative img. Every other
		// path gives 404.
		byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/site/images/sbs.png"));
		com.sun.net.httpserver.HttpServer s = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] b = path.equals("/img.png") ? png : ("<div id=\"print_body\">" + path + (path.equals("/pic/") ? "<img src=\"/img.png\">" : "") + "</div>").getBytes();
			ex.sendResponseHeaders(path.matches("/img.png|/plain/|/pic/") ? 200 : 404, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		try {
			// The page without images must still finish saving.
			save(SiteRulesTest.url(s, "/plain/"));
			save(SiteRulesTest.url(s, "/pic/"));
		} finally {
			s.stop(0);
		}
		// FileCache for arc/5000 maps the page URL to its saved file. The file: src in the saved
		// copy must point to a non-empty image, so /img.png was resolved against the page URL and
		// downloaded.
		String saved = new String(java.nio.file.Files.readAllBytes(new hram.recipe.util.FileCache(RuntimeEnvironment.getApplication(), "arc/5000")
				.getFile(SiteRulesTest.url(s, "/pic/")).toPath()), "utf-8");
		String image = saved.replaceAll("(?s).*src=\"file:([^\"]+)\".*", "$1");
		assertTrue(saved, new java.io.File(image).length() > 0);
	}

	/**
	 * Builds the view at adapter position 1 of the detail list and returns its image view.
	 */
	static ImageView detailImage(int row) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailedInformationActivity.class)
				.putExtra(Constants.RECIPE_ID, row);
		ListView list = Robolectric.buildActivity(DetailedInformationActivity.class, i).setup().get().findViewById(R.id.listDIs);
		return list.getAdapter().getView(1, null, list).findViewById(R.id.imageView);
	}

	/**
	 * True only when the drawable is a BitmapDrawable holding a bitmap.
	 */
	static boolean bitmap(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
	}

	@Test
	public void imagesAreDownloadedOnceAndKept() throws Exception {
		Wait.forDatabase();
		// Recipe 2 is row 1 of the recipes list; both its icon and its detail image are waited for
		// until loaded.
		int row = rowOf(2);
		ImageView icon = row(recipesPage(), 1).findViewById(R.id.image), image = detailImage(row);
		Wait.until(() -> bitmap(icon) && bitmap(image));

		// shown again at once (no download is waited for) from the kept files, the site being away
		site.stop();
		// New views are built with no Wait while the site is down, so their bitmaps must come from
		// the kept files; the site is restarted in finally.
		try {
			assertTrue(bitmap(row(recipesPage(), 1).findViewById(R.id.image)));
			assertTrue(bitmap(detailImage(row)));
		} finally {
			site = start();
		}
	}
}
