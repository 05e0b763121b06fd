package hram.recipe.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import hram.recipe.Constants;
import hram.recipe.R;
import hram.recipe.database.DictionaryProvider;
import hram.recipe.ui.actionbar.ActionBar;
import hram.recipe.ui.adapters.DetailInfoAdapter;

/**
 * Shows one recipe from the local database; the intent carries its row _id.
 */
public class DetailedInformationActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra gives -1, and the query still runs with that id; the screen closes only
		// if the provider returns null for it.
		int _id = getIntent().getIntExtra(Constants.RECIPE_ID, -1);
		// The provider returns the cursor already on the recipe row, or null when there is none.
		Cursor cursor = managedQuery(ContentUris.withAppendedId(DictionaryProvider.RECIPES, _id),
				null, null, null, null);
		// Finishing before setContentView means no layout is shown when there is no recipe.
		if (cursor == null) {
			finish();
			return;
		}

		setContentView(R.layout.detail_info);

		// Built before the title is set, because the title is read from its Name field.
		DetailInfoAdapter adapter = new DetailInfoAdapter(this, cursor);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, HomeActivity.createIntent(this), R.drawable.ic_title_home_default));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(adapter.Name);

		ListView list = (ListView) findViewById(R.id.listDIs);
		list.setAdapter(adapter);
	}
}
