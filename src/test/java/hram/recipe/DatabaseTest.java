/*
 * Robolectric tests of the database behind DictionaryProvider. An old version-8 file must end at
 * version 9 with a basket table and its recipes kept. Further tests cover the MIME type or error
 * for each Uri, basket inserts and deletes, and a private helper, reached by reflection, that
 * joins a new range of archive ids with earlier ones.
 */
package hram.recipe;

import static org.junit.Assert.*;

import android.app.SearchManager;
import android.content.*;
import android.database.sqlite.*;
import android.net.Uri;

import hram.recipe.database.DictionaryProvider;

import java.lang.reflect.Method;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The upgrade of an old database, the provider's Uris and the merging of archive lists. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	/**
	 * Prefix of every provider Uri, used to compare the Uris that insert returns as strings.
	 */
	static final String P = "content://" + DictionaryProvider.AUTHORITY + "/";

	/**
	 * One basket row as the provider takes it, with the ingredient id as a string and the recipe
	 * id as an integer.
	 */
	static ContentValues basketRow(int recipe, String ingredient, String value) {
		ContentValues v = new ContentValues();
		v.put("recipe_id", recipe);
		v.put("ingredient_id", ingredient);
		v.put("ingredient_value", value);
		return v;
	}

	static ContentProvider provider() {
		// The client is only used to reach the provider object and is closed before that object is
		// returned, so the tests can call getType, query, insert, delete and update on the
		// provider itself.
		ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient(DictionaryProvider.AUTHORITY);
		client.close();
		return client.getLocalContentProvider();
	}

	@Test
	public void version8DatabaseIsUpgradedTo9WithBasket() {
		SQLiteDatabase old = StartTest.oldDb(8);
		// A version-8 recipe row marked fav, which must still count among the favourites after the
		// upgrade.
		old.execSQL("INSERT INTO RecipeDictionary (recipe_id, name, fav, sbs, ingredients) VALUES (85, 'Old', 'true', 'true', '- 7:x\n')");
		old.close();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// This first query through the provider opens the old file. The test then waits for
		// dBIsUpdating to turn false and reads the stored version, which must be 9.
		assertEquals(1, StartTest.count(ContentUris.withAppendedId(DictionaryProvider.CONTENT_URI, 1)));
		Wait.until(() -> !StartTest.settings().getBoolean("dBIsUpdating", true));
		assertEquals(9, StartTest.settings().getInt("currentDatabaseVersion", 0));
		// The first basket insert gets id 1, so the basket table is new and empty after the
		// upgrade.
		Uri row = resolver.insert(DictionaryProvider.BASKET, basketRow(1, "7", "x"));
		assertEquals(P + "basket/1", row.toString());
		assertEquals(1, StartTest.count(DictionaryProvider.BASKET));
		// the recipes of version 8 stay
		assertEquals(1, StartTest.count(DictionaryProvider.FAVORITES));
	}

	@Test
	public void providerUris() throws Exception {
		Wait.forDatabase();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentProvider provider = provider();
		assertEquals(DictionaryProvider.WORDS_MIME_TYPE, provider.getType(DictionaryProvider.CONTENT_URI));
		assertEquals(DictionaryProvider.DEFINITION_MIME_TYPE, provider.getType(Uri.parse(P + "dictionary/3")));
		assertEquals(SearchManager.SUGGEST_MIME_TYPE, provider.getType(Uri.parse(P + SearchManager.SUGGEST_URI_PATH_QUERY + "/bor")));
		assertEquals(SearchManager.SHORTCUT_MIME_TYPE, provider.getType(Uri.parse(P + SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/3")));
		Uri unknown = Uri.parse(P + "nothing");
		// getType throws IllegalArgumentException for RECIPES, FAVORITES and BASKET, as it does
		// for an unknown Uri.
		for (Uri uri : new Uri[] { DictionaryProvider.RECIPES, DictionaryProvider.FAVORITES, DictionaryProvider.BASKET, unknown })
			assertThrows(IllegalArgumentException.class, () -> provider.getType(uri));
		assertThrows(IllegalArgumentException.class, () -> provider.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> provider.insert(unknown, basketRow(1, "7", "x")));
		assertThrows(IllegalArgumentException.class, () -> provider.delete(unknown, null, null));
		// update on an unknown Uri returns -1 instead of throwing, unlike query, insert and
		// delete.
		assertEquals(-1, provider.update(unknown, new ContentValues(), null, null));

		// On the fresh database, basket ids start at 1 and rise by one per insert.
		Uri first = resolver.insert(DictionaryProvider.BASKET, basketRow(1, "7", "x"));
		Uri second = resolver.insert(DictionaryProvider.BASKET, basketRow(2, "3", "y"));
		assertEquals(P + "basket/1", first.toString());
		assertEquals(P + "basket/2", second.toString());
		// "detailed" reads the basket too
		assertEquals(2, StartTest.count(DictionaryProvider.DETAILED));
		// Deleting by recipe_id 2 removes recipe 2's one row and returns that count.
		assertEquals(1, resolver.delete(DictionaryProvider.BASKET, "recipe_id=?", new String[] { "2" }));
		assertEquals(1, StartTest.count(DictionaryProvider.BASKET));
	}

	@Test
	public void getSummIdsPutsTheNewRangeFirst() throws Exception {
		// The helper is a private nested class, so the method is looked up by name and parameter
		// types and invoked on null as a static method.
		Class<?> helper = Class.forName("hram.recipe.database.DictionaryDatabase$DictionaryOpenHelper");
		Method m = helper.getDeclaredMethod("GetSummIds", String[].class, int.class, int.class, String[].class);
		m.setAccessible(true);
		String[] ids = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.db_urls_array1);
		String[] earlier = Arrays.copyOfRange(ids, 0, 8);
		// Joining ids 20 to 24 with the first 8 gives 5 + 8 = 13 entries, the new range first and
		// in order, then the earlier ones. The range's end index is exclusive.
		String[] sum = (String[]) m.invoke(null, ids, 20, 25, earlier);
		assertEquals(13, sum.length);
		assertArrayEquals(Arrays.copyOfRange(ids, 20, 25), Arrays.copyOfRange(sum, 0, 5));
		assertArrayEquals(earlier, Arrays.copyOfRange(sum, 5, 13));
		// With no earlier ids, the range 0 to 28 returns the whole array, so the array holds 28
		// entries.
		assertArrayEquals(ids, (String[]) m.invoke(null, ids, 0, 28, new String[0]));
	}
}
