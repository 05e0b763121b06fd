/*
 * Shows the basket grouped by recipe, with one Node per recipe whose child IngridientNodes hold
 * that recipe's basket rows. onResume rebuilds the shared list only on first show or when the
 * BASKET_LAST_TIME_EDITED preference differs from the value seen at the last load. A rebuild
 * queries BASKET and one RECIPES row per new recipe id to get its name.
 */
package hram.recipe.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import hram.recipe.Constants;
import hram.recipe.R;
import hram.recipe.database.DictionaryProvider;
import hram.recipe.ui.adapters.BasketByRecipesAdapter;
import hram.recipe.util.IngridientNode;
import hram.recipe.util.IngridientsMap;
import hram.recipe.util.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasketActivityByRecipes extends Activity {
    /**
     * Handed to BasketByRecipesAdapter and refilled in place, so the adapter keeps the same list
     * object.
     */
    private List<Node> list = new ArrayList<Node>();
    private BaseAdapter adapter;
    /**
     * Null until the first load, which is what forces that load; keyed by recipe id.
     */
    private Map<Integer, Node> recipes;

    private SharedPreferences prefs;
    private long lastTimeEdited;
    private IngridientsMap map;

    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_basket_by_recipes);
	prefs = getSharedPreferences(Constants.SETTINGS_NAME, MODE_PRIVATE);
	lastTimeEdited = prefs.getLong(Constants.BASKET_LAST_TIME_EDITED, 0);
	ListView lv = (ListView) findViewById(R.id.lvIngridients);
	adapter = new BasketByRecipesAdapter(this, list);
	lv.setAdapter(adapter);
	map = IngridientsMap.getInstance();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Example: an edit elsewhere that stores a new timestamp triggers a reload on return, while an
	// unchanged value keeps the current list.
	if (recipes == null
		|| lastTimeEdited != prefs.getLong(
			Constants.BASKET_LAST_TIME_EDITED, 0)) {
	    lastTimeEdited = prefs.getLong(Constants.BASKET_LAST_TIME_EDITED,
		    0);
	    list.clear();
	    recipes = new HashMap<Integer, Node>();
	    Cursor cursor = managedQuery(DictionaryProvider.BASKET, null, null,
		    null, null);
	    if (cursor != null && cursor.moveToFirst()) {
		int recipeIdColumn = cursor
			.getColumnIndexOrThrow("recipe_id");
		int ingridientIdColumn = cursor
			.getColumnIndexOrThrow("ingredient_id");
		int ingridientValueColumn = cursor
			.getColumnIndexOrThrow("ingredient_value");
		do {
		    int recipeId = cursor.getInt(recipeIdColumn);
		    String ingridientId = cursor.getString(ingridientIdColumn);
		    String ingridientValue = cursor.getString(ingridientValueColumn);
		    // Rows (7,a), (7,b), (9,c) cause two recipe queries and two nodes, with a and b under
		    // recipe 7.
		    if (!recipes.containsKey(recipeId)) {
			Cursor recipeCursor = managedQuery(ContentUris
				.withAppendedId(DictionaryProvider.RECIPES,
					recipeId), null, null, null, null);
			int n = recipeCursor
				.getColumnIndexOrThrow("name");
			String name = recipeCursor.getString(n);
			Node node = new Node("" + recipeId, name);
			recipes.put(recipeId, node);
			list.add(node);
		    }
		    Node n = recipes.get(recipeId);
		    String ingridient = map.GetIngridient(ingridientId);
		    // The value is blank when it repeats the ingredient name. The fourth argument stays
		    // empty here, whereas the planar screen passes the recipe name.
		    n.nodes.add(new IngridientNode(ingridientId, ingridient,
			    ingridient.equals(ingridientValue) ? "" : ingridientValue,
			    			    "", recipeId));

		} while (cursor.moveToNext());
	    }
	    // also after an emptied basket, whose cleared list must not stay shown
	    adapter.notifyDataSetChanged();

	}
    }
}
