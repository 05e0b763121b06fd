/*
 * Robolectric tests of the basket, each run once Wait.forDatabase returns. One test builds
 * AddToBasketActivity for recipe 1, drops one ingredient from its list and saves the rest, then
 * ends the trial and checks that a save for recipe 2 is refused. The other test seeds the basket
 * through the provider and then edits it on the by-recipe screen and the planar screen. Both tests
 * read the basket back through basket(), which goes to the provider itself rather than to any
 * screen.
 */
package hram.recipe;

import static hram.recipe.BrowseTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.view.*;
import android.widget.*;

import hram.recipe.database.DictionaryProvider;
import hram.recipe.ui.*;

import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Adding a recipe's ingredients to the basket and the two basket screens. */
@RunWith(RobolectricTestRunner.class)
public class BasketTest {
	@Before
	public void load() {
		Wait.forDatabase();
	}

	/** The basket's rows as "recipe:ingredient:value". */
	static List<String> basket() {
		List<String> rows = new ArrayList<>();
		// Reads every basket row through the content resolver, so the result shows what the
		// screens wrote to the provider. Rows come in the order the provider returns them, and the
		// expected lists below depend on that order.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DictionaryProvider.BASKET, null, null, null, null);
		// moveToNext from the cursor's start visits each row once, and an empty basket gives an
		// empty list.
		while (c.moveToNext())
			rows.add(c.getInt(c.getColumnIndex("recipe_id")) + ":" + c.getString(c.getColumnIndex("ingredient_id")) + ":"
					+ c.getString(c.getColumnIndex("ingredient_value")));
		c.close();
		return rows;
	}

	@Test
	public void addToBasketStoresTheKeptIngredients() {
		// RECIPE_ID 1 is the salad whose six ingredients the list shows.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddToBasketActivity.class)
				.setAction("hram.recipe.add_to_basket").putExtra(Constants.RECIPE_ID, 1);
		Activity add = Robolectric.buildActivity(AddToBasketActivity.class, intent).setup().get();
		ListView list = (ListView) add.findViewById(R.id.lvIngridients);
		assertEquals(6, list.getAdapter().getCount());
		View second = row(list, 1);
		assertEquals("Огурцы", text(second, R.id.tvIngridient));
		assertEquals("две шт.", text(second, R.id.tvIngridientValue));
		// Removing the second row before saving keeps that ingredient out of the basket, so five
		// of the six are saved.
		second.findViewById(R.id.imDelete).performClick();
		assertEquals(5, list.getAdapter().getCount());
		add.findViewById(R.id.btAddToBasket).performClick();
		assertEquals(List.of("1:10:две ст. ложки", "1:18:две шт.", "1:27:пучок", "1:3:одна головка", "1:7:по вкусу"), basket());
		assertEquals(add.getString(R.string.saveToBasketOK), ShadowToast.getTextOfLatestToast());

		// With the trial over, adding recipe 2 must open GoByProActivity instead of saving.
		endTrial();
		// putExtra changes the same intent, so this builds the screen for recipe 2 with the same
		// action.
		Activity late = Robolectric.buildActivity(AddToBasketActivity.class, intent.putExtra(Constants.RECIPE_ID, 2)).setup().get();
		late.findViewById(R.id.btAddToBasket).performClick();
		assertEquals("hram.recipe.ui.GoByProActivity", next(late));
		// The count is still five, so no row of recipe 2 was written.
		assertEquals(5, basket().size());
	}

	@Test
	public void basketByRecipesAndPlanar() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Three rows for two recipes: recipe 3 with one ingredient and recipe 1 with two, which
		// the by-recipe screen groups into two list rows.
		resolver.insert(DictionaryProvider.BASKET, DatabaseTest.basketRow(3, "12", "500 г"));
		resolver.insert(DictionaryProvider.BASKET, DatabaseTest.basketRow(1, "18", "две шт."));
		resolver.insert(DictionaryProvider.BASKET, DatabaseTest.basketRow(1, "19", "две шт."));

		ActivityController<BasketActivityByRecipes> byRecipesScreen = Robolectric.buildActivity(BasketActivityByRecipes.class).setup();
		Activity byRecipes = byRecipesScreen.get();
		ListView list = (ListView) byRecipes.findViewById(R.id.lvIngridients);
		assertEquals(2, list.getAdapter().getCount());
		View borsch = row(list, 0), salad = row(list, 1);
		assertEquals("Борщ украинский", text(borsch, R.id.recipeTitle));
		assertEquals("Салат из свежих овощей", text(salad, R.id.recipeTitle));
		ViewGroup saladRows = (ViewGroup) salad.findViewById(R.id.liIngridients);
		assertEquals(2, saladRows.getChildCount());
		assertEquals("Помидоры", text(saladRows.getChildAt(0), R.id.tvIngridient));
		assertEquals("Огурцы", text(saladRows.getChildAt(1), R.id.tvIngridient));
		// Deleting the salad's first ingredient removes its basket row (ingredient 18) at once and
		// drops it from the open row's child list.
		saladRows.getChildAt(0).findViewById(R.id.imDelete).performClick();
		assertEquals(1, saladRows.getChildCount());
		assertEquals(List.of("3:12:500 г", "1:19:две шт."), basket());
		// a row bound again shows no deleted ingredient
		assertEquals(1, ((ViewGroup) row(list, 1).findViewById(R.id.liIngridients)).getChildCount());

		// The planar screen lists one row per remaining basket row, here recipe 3's and recipe
		// 1's, and each row shows its recipe title.
		ActivityController<BasketActivityPlanar> planarScreen = Robolectric.buildActivity(BasketActivityPlanar.class).setup();
		Activity planar = planarScreen.get();
		list = (ListView) planar.findViewById(R.id.lvIngridients);
		assertEquals(2, list.getAdapter().getCount());
		View cucumbers = row(list, 1);
		assertEquals("Огурцы", text(cucumbers, R.id.tvIngridient));
		assertEquals("две шт.", text(cucumbers, R.id.tvIngridientValue));
		assertEquals("Салат из свежих овощей", text(cucumbers, R.id.tvRecipe));
		assertEquals(View.VISIBLE, cucumbers.findViewById(R.id.tvRecipe).getVisibility());
		android.os.SystemClock.sleep(1); // each edit gets its own time
		cucumbers.findViewById(R.id.imDelete).performClick();
		// Deleting from the planar list leaves only recipe 3's row, both in the list and in the
		// provider.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(List.of("3:12:500 г"), basket());

		// a basket emptied on one screen shows empty on both when they come back
		ListView byRecipesList = (ListView) byRecipes.findViewById(R.id.lvIngridients);
		// The ListView found before the resume shows the new count afterwards, so coming back
		// updates the screen's existing list with the change made on the planar screen.
		byRecipesScreen.pause().resume();
		assertEquals(1, byRecipesList.getCount());
		android.os.SystemClock.sleep(1);
		((ViewGroup) row(byRecipesList, 0).findViewById(R.id.liIngridients)).getChildAt(0).findViewById(R.id.imDelete).performClick();
		assertEquals(List.of(), basket());
		// Each screen is brought back in turn and must show the empty basket, whichever screen
		// made the last delete.
		planarScreen.pause().resume();
		assertEquals(0, list.getCount());
		byRecipesScreen.pause().resume();
		assertEquals(0, byRecipesList.getCount());
	}
}
