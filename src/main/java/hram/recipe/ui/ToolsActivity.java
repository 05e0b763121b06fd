/*
 * Shows the tools screen: sets its layout, links the action bar's home button to HomeActivity with
 * up shown, and fills the lwTools list from a ToolsAdapter.
 */
package hram.recipe.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import hram.recipe.R;
import hram.recipe.ui.actionbar.ActionBar;
import hram.recipe.ui.adapters.ToolsAdapter;

public class ToolsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools);
		
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new ActionBar.IntentAction(
				this, HomeActivity.createIntent(this), R.drawable.ic_title_home_default));
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		ListView v = (ListView)findViewById(R.id.lwTools); 
		// The adapter gets this activity as its context; the list rows come from it.
		v.setAdapter(new ToolsAdapter(this));
	}
	
}
