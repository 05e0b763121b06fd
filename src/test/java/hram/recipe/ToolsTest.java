/*
 * Drives three screens under Robolectric. It clicks each tools row and checks which activity it
 * starts. It clicks each food-additive group and compares the additives shown with the raw JSON
 * for that group. It also imports a favourites file of recipe IDs into the database. The import
 * tests first write that file where FileCache points, then open ImportActivity and press its run
 * button. They then step the main looper until the result toast appears and read the favourites
 * back through the provider.
 */
package hram.recipe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import hram.recipe.database.DictionaryProvider;
import hram.recipe.ui.FoodAdditiveActivity;
import hram.recipe.ui.ImportActivity;
import hram.recipe.ui.ToolsActivity;
import hram.recipe.util.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The tools screen, the food additives list and the favourites import. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void toolsOpenTheirScreens() {
		Activity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
		ListView list = tools.findViewById(R.id.lwTools);
		String[] titles = tools.getResources().getStringArray(R.array.tools_titles);
		// Activity simple names in list order; position i must match titles[i] and start
		// screens[i].
		String[] screens = { "SyncActivity", "BasketActivityByRecipes", "BasketActivityPlanar", "ImportActivity", "FoodAdditiveActivity" };
		assertEquals(screens.length, list.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// A fresh row from the adapter, so its click listener is the one the adapter attaches.
			android.view.View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.tvToolTitle)).getText().toString());
			row.performClick();
			// getNextStartedActivity removes what it returns, so each pass sees only the start
			// caused by its own click.
			assertEquals("hram.recipe.ui." + screens[i], shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void foodAdditiveGroupsListTheirFile() throws Exception {
		Activity screen = Robolectric.buildActivity(FoodAdditiveActivity.class).setup().get();
		ListView groups = screen.findViewById(R.id.list);
		ListView additives = screen.findViewById(R.id.listView);
		String[] titles = screen.getResources().getStringArray(R.array.food_additive_titles);
		assertEquals(titles.length, groups.getAdapter().getCount());
		for (int g = 0; g < titles.length; g++) {
			// Position and id are both g, selecting group g as the user would.
			groups.performItemClick(groups.getAdapter().getView(g, null, groups), g, g);
			// "E100–E199: ..." is kept in raw/e100.json
			int raw = screen.getResources().getIdentifier("e" + titles[g].substring(1, 4), "raw", screen.getPackageName());
			JSONArray expected = new JSONArray(read(screen.getResources().openRawResource(raw)));
			assertEquals(titles[g], expected.length(), additives.getAdapter().getCount());
			for (int i = 0; i < expected.length(); i++) {
				JSONObject e = expected.getJSONObject(i);
				android.view.View row = additives.getAdapter().getView(i, null, additives);
				assertEquals(e.getString("ID"), text(row, R.id.faID));
				// Each additive's ID must share its second character with its group title, e.g.
				// "E102" under "E100–E199".
				assertTrue(titles[g] + " " + e.getString("ID"), e.getString("ID").charAt(1) == titles[g].charAt(1));
				assertEquals(e.getString("Name"), text(row, R.id.faName));
				assertEquals(e.getString("Dscr"), text(row, R.id.faDscr));
			}
		}
	}

	static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String read(InputStream in) throws Exception {
		// Reads the whole stream; the raw files are decoded as UTF-8.
		return new String(in.readAllBytes(), "UTF-8");
	}

	static void importFile(String json) throws Exception {
		// The file ImportActivity reads; writing replaces any earlier content, so each call sets
		// up a fresh import.
		File f = new FileCache(RuntimeEnvironment.getApplication()).getExportImportFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(json.getBytes("UTF-8"));
		}
	}

	static List<String> favorites() {
		List<String> names = new ArrayList<>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DictionaryProvider.FAVORITES, new String[] { "name" }, null, null, null);
		// No cursor gives an empty list rather than failing.
		if (c == null) return names;
		do names.add(c.getString(0)); while (c.moveToNext());
		c.close();
		return names;
	}

	/** Waits for the import's result toast, posted 100 ms after the work ends. */
	static void toast() {
		Wait.until(() -> {
			// Each pass moves the main looper's clock by 100 ms, enough to reach the toast posted
			// after the work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ShadowToast.getTextOfLatestToast() != null;
		});
	}

	@Test
	public void importMarksListedRecipesFavourite() throws Exception {
		// IDs 5 and 7 only resolve to names once the bundled recipes are loaded.
		Wait.forDatabase();
		importFile("[{\"ID\":5},{\"ID\":7}]");
		Activity screen = Robolectric.buildActivity(ImportActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listView);
		// One row per file entry, in file order, showing the recipe name looked up by ID.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Котлеты домашние", text(list.getAdapter().getView(0, null, list), R.id.text));
		assertEquals("Картофельное пюре", text(list.getAdapter().getView(1, null, list), R.id.text));
		screen.findViewById(R.id.btRunExportImport).performClick();
		toast();
		assertEquals(screen.getString(R.string.imp_res_ok), ShadowToast.getTextOfLatestToast());
		// Both listed recipes are now favourites, in this order.
		assertEquals(List.of("Котлеты домашние", "Картофельное пюре"), favorites());
	}

	@Test
	public void importWithoutFileSaysSoAndCloses() {
		Activity screen = Robolectric.buildActivity(ImportActivity.class).setup().get();
		// No import file exists in this test, so the screen reports it at creation and closes.
		assertEquals(screen.getString(R.string.exp_file_no_found), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void importStopsAtBadEntry() throws Exception {
		Wait.forDatabase();
		// The middle entry has no ID. The first entry is saved, the import stops there with the
		// error message, and ID 7 is never reached.
		importFile("[{\"ID\":5},{\"Name\":\"x\"},{\"ID\":7}]");
		Activity screen = Robolectric.buildActivity(ImportActivity.class).setup().get();
		screen.findViewById(R.id.btRunExportImport).performClick();
		toast();
		assertEquals(screen.getString(R.string.imp_res_err), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Котлеты домашние"), favorites());

		// an id that no recipe has shows an empty row, and the import stops there too
		ShadowToast.reset();
		importFile("[{\"ID\":12},{\"ID\":123456}]");
		Activity again = Robolectric.buildActivity(ImportActivity.class).setup().get();
		ListView list = again.findViewById(R.id.listView);
		// 123456 matches no recipe, so its row's text is empty.
		assertEquals("", text(list.getAdapter().getView(1, null, list), R.id.text));
		again.findViewById(R.id.btRunExportImport).performClick();
		toast();
		assertEquals(again.getString(R.string.imp_res_err), ShadowToast.getTextOfLatestToast());
		// Recipe 12 is saved before the failing ID stops the import; contains is used because the
		// favourite from the first import remains.
		assertTrue(favorites().contains("Салат «Витаминный»"));
	}
}
