/*
 * Shows a page about the paid version, and its button asks the system to open that version's
 * market page.
 */
package hram.recipe.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import hram.recipe.R;
import hram.recipe.ui.actionbar.ActionBar;

/**
 * Explains what the paid version offers and opens its page in the market. Nothing is unlocked
 * in the app itself.
 */
public class GoByProActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_by_pro);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, HomeActivity.createIntent(this), R.drawable.ic_title_home_default));
		actionBar.setTitle(R.string.app_name);

		findViewById(R.id.btGoBy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + getString(R.string.package_name)));
				try {
					startActivity(intent);
				}
				catch (ActivityNotFoundException e) {
					// When no app on the device handles market uris, a short toast is shown
					// instead of letting the exception escape.
					Toast.makeText(GoByProActivity.this, R.string.actionbar_activity_not_found, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
