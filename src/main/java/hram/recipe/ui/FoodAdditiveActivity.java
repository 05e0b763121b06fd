/*
 * Lets the user pick a food additive group from one list and then shows that group's additives in
 * a second list on the same screen. A tap on the first list builds a FoodAdditiveAdapter from the
 * raw resource at the same position and puts it on the second list, replacing any earlier one.
 */
package hram.recipe.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import hram.recipe.R;
import hram.recipe.ui.actionbar.ActionBar;
import hram.recipe.ui.adapters.FoodAdditiveAdapter;

/**
 * Food additive groups on one list; choosing a group fills the second list with its additives.
 */
public class FoodAdditiveActivity extends Activity {

	// same order as R.array.food_additive_titles
	private static final int[] RAWS = {
		R.raw.e100, R.raw.e200, R.raw.e300, R.raw.e400, R.raw.e500, R.raw.e600, R.raw.e900
	};

	/**
	 * The second list; it stays empty until a group is chosen.
	 */
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_additive);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, HomeActivity.createIntent(this), R.drawable.ic_title_home_default));
		actionBar.setDisplayHomeAsUpEnabled(true);
		// the tools list names this screen in its last row
		String[] tools = getResources().getStringArray(R.array.tools_titles);
		actionBar.setTitle(tools[tools.length - 1]);

		listView = (ListView) findViewById(R.id.listView);

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.food_additive_titles)));
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes RAWS directly, so the titles array must not have more rows
				// than RAWS has entries; the seventh row, position 6, reads R.raw.e900.
				listView.setAdapter(new FoodAdditiveAdapter(FoodAdditiveActivity.this, RAWS[position]));
			}
		});
	}
}
