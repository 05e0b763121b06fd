/*
 * Shows the basket as one flat list of ingredients, each tagged with its recipe's name. onResume
 * rebuilds only on first show or after BASKET_LAST_TIME_EDITED changes. A rebuild reads every
 * BASKET row and fetches each recipe name once.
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
import hram.recipe.ui.adapters.BasketPlanarAdapter;
import hram.recipe.util.IngridientNode;
import hram.recipe.util.IngridientsMap;
import hram.recipe.util.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasketActivityPlanar extends Activity {

    private BaseAdapter adapter;
    /**
     * Here only a cache of recipe names by id: its nodes are never added to the displayed list,
     * and null marks that no load has happened.
     */
    private Map<Integer, Node> recipes;

    private SharedPreferences prefs;
    private long lastTimeEdited;
    private IngridientsMap map;
    /**
     * The adapter's backing list, cleared and refilled in place on each reload.
     */
    private List<IngridientNode> list = new ArrayList<IngridientNode>();
    private ListView lv;

    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_basket_planar);
	prefs = getSharedPreferences(Constants.SETTINGS_NAME, MODE_PRIVATE);
	lastTimeEdited = prefs.getLong(Constants.BASKET_LAST_TIME_EDITED, 0);
	lv = (ListView) findViewById(R.id.lvIngridients);
	adapter = new BasketPlanarAdapter(this, list);

	lv.setAdapter(adapter);
	map = IngridientsMap.getInstance();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// A reload is needed on first resume or when the stored edit time has moved since the last
	// load.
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
		    // One RECIPES query per distinct recipe id; later rows for that id reuse the cached
		    // name.
		    if (!recipes.containsKey(recipeId)) {
			Cursor recipeCursor = managedQuery(ContentUris
				.withAppendedId(DictionaryProvider.RECIPES,
					recipeId), null, null, null, null);
			int n = recipeCursor
				.getColumnIndexOrThrow("name");
			String name = recipeCursor.getString(n);
			recipes.put(recipeId, new Node("" + recipeId, name));
		    }
		    Node recipe = recipes.get(recipeId);
		    String recipeName;
		    // Names over 42 characters become the first 40 plus "...", so 45 characters turn into
		    // 43; names of 41 or 42 stay whole.
		    if (recipe.Name.length() > 42)
			recipeName = recipe.Name.substring(0, 40) + "...";
		    else
			recipeName = recipe.Name;

		    String ingridient = map.GetIngridient(ingridientId);
		    // The value is blank when it repeats the ingredient name, so the row does not show it
		    // twice.
		    list.add(new IngridientNode(ingridientId, ingridient,
			    ingridient.equals(ingridientValue) ? "" : ingridientValue,
			    recipeName, recipeId));
		} while (cursor.moveToNext());
	    }
	    // also after an emptied basket, whose cleared list must not stay shown
	    adapter.notifyDataSetChanged();

	}
    }
}
