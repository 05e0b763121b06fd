/*
 * Home screen that turns button taps and incoming intents into screens. Section buttons open
 * ViewPagerActivity on a page index, or start the ingredient search and tools screens. Intents
 * reach HandleIntent both at first creation and through onNewIntent; they may open the search
 * dialog, start speech recognition, open one recipe or run a text search. Speech results come back
 * through onActivityResult and go into the same Search as typed queries, which opens the recipes
 * page with a full-text filter.
 */
package hram.recipe.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import hram.recipe.Constants;
import hram.recipe.R;
import hram.recipe.ui.actionbar.ActionBar;

import java.util.ArrayList;

/**
 * Dashboard with the main sections. It is also the target of the search dialog, the search
 * suggestions and the widget's search buttons.
 */
public class HomeActivity extends Activity {

	/**
	 * Tags the speech recognition request so onActivityResult can tell its result apart from
	 * others.
	 */
	private static final int VOICE_SEARCH_REQUEST_CODE = 1234;

	/**
	 * Intent used by the other screens' home buttons; FLAG_ACTIVITY_CLEAR_TOP closes the
	 * activities above an existing HomeActivity in the task.
	 */
	public static Intent createIntent(Context context) {
		Intent i = new Intent(context, HomeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.app_name);

		findViewById(R.id.home_btn_courses).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenPage(Constants.PAGE_COURSES);
			}
		});
		findViewById(R.id.home_btn_list).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenPage(Constants.PAGE_RECIPES);
			}
		});
		findViewById(R.id.home_btn_starred).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenPage(Constants.PAGE_FAVORITES);
			}
		});
		findViewById(R.id.home_btn_ingridients).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, SearchByIngridientsActivity.class));
			}
		});
		findViewById(R.id.home_btn_tools).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, ToolsActivity.class));
			}
		});
		findViewById(R.id.home_btn_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});

		// A recreated activity (e.g. after rotation) has already handled its intent.
		if (savedInstanceState == null) {
			HandleIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored first so that later getIntent calls see the new intent and not the one that
		// created the activity.
		setIntent(intent);
		HandleIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_SEARCH_REQUEST_CODE) {
			// A cancelled recognition or one without results does nothing; only the first
			// candidate is searched.
			if (resultCode == RESULT_OK && data != null) {
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches != null && !matches.isEmpty()) {
					Search(matches.get(0));
				}
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void HandleIntent(Intent intent) {
		if (intent == null || intent.getAction() == null) return;

		String action = intent.getAction();
		if (Constants.ACTION_SEARCH.equals(action)) {
			onSearchRequested();
		}
		else if (Constants.ACTION_VOICE_SEARCH.equals(action)) {
			StartVoiceSearch();
		}
		else if (Intent.ACTION_VIEW.equals(action)) {
			// a suggestion was picked: the data uri ends with the recipe row id
			Uri data = intent.getData();
			if (data == null) return;
			try {
				// getLastPathSegment is null for a uri without a path, and parseInt throws
				// NumberFormatException for that too, so both a missing and a non-numeric id end
				// in the empty catch and nothing opens.
				int _id = Integer.parseInt(data.getLastPathSegment());
				Intent i = new Intent(this, DetailedInformationActivity.class);
				i.setAction(Constants.GET_DETAILED_INFO);
				i.putExtra(Constants.RECIPE_ID, _id);
				startActivity(i);
			}
			catch (NumberFormatException e) {
			}
		}
		else if (Intent.ACTION_SEARCH.equals(action)) {
			// The query extra may be absent; Search returns at once on null.
			Search(intent.getStringExtra(SearchManager.QUERY));
		}
	}

	private void StartVoiceSearch() {
		Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		try {
			startActivityForResult(i, VOICE_SEARCH_REQUEST_CODE);
		}
		catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.actionbar_activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the recipes page filtered by names with a word starting with the query, matched as
	 * the suggestions are: lowercased, with a capital first letter, and capitalised after «.
	 */
	private void Search(String query) {
		// After trimming, an empty or blank query opens nothing; this also guarantees at least one
		// character for substring(0, 1) below.
		if (query == null) return;
		query = query.trim();
		if (query.length() == 0) return;

		String lower = query.toLowerCase();
		String upper = lower.substring(0, 1).toUpperCase() + lower.substring(1);

		Intent i = new Intent(this, ViewPagerActivity.class);
		i.setAction(Constants.OPEN_PAGE);
		i.putExtra(Constants.OPEN_PAGE_INDEX, Constants.PAGE_RECIPES);
		i.putExtra(Constants.OPEN_PAGE_SELECTION, "name MATCH ?");
		// For the query " soup " the single argument becomes soup* OR Soup* OR «Soup*, three
		// prefix terms so a word is found in lower case, capitalised, or capitalised right after
		// an opening quote mark.
		i.putExtra(Constants.OPEN_PAGE_SELECTIONARGS, new String[] { lower + "* OR " + upper + "* OR «" + upper + "*" });
		startActivity(i);
	}

	/**
	 * Opens the pager on the given page; no filter extras are added.
	 */
	private void OpenPage(int index) {
		Intent i = new Intent(this, ViewPagerActivity.class);
		i.setAction(Constants.OPEN_PAGE);
		i.putExtra(Constants.OPEN_PAGE_INDEX, index);
		startActivity(i);
	}
}
