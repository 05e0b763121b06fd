package hram.recipe.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import hram.recipe.Constants;
import hram.recipe.R;

/**
 * Settings screen; values are kept in the same "settings" preferences the rest of the app reads.
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource, or the values go to the default preferences
		// file.
		getPreferenceManager().setSharedPreferencesName(Constants.SETTINGS_NAME);
		addPreferencesFromResource(R.xml.preferences);
	}
}
