package hram.recipe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import hram.recipe.Constants;
import hram.recipe.R;
import hram.recipe.ui.actionbar.ActionBar;
import hram.recipe.ui.pageindicator.TitlePageIndicator;

/**
 * Pages of courses, recipes and favourites. The intent chooses the page and may carry a filter
 * for the recipe lists.
 */
public class ViewPagerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, HomeActivity.createIntent(this), R.drawable.ic_title_home_default));
		actionBar.setTitle(R.string.app_name);

		Intent intent = getIntent();
		String selection = intent.getStringExtra(Constants.OPEN_PAGE_SELECTION);
		String[] selectionArgs = intent.getStringArrayExtra(Constants.OPEN_PAGE_SELECTIONARGS);
		// Without an index the courses page opens; without a filter, selection and selectionArgs
		// are both null.
		int index = intent.getIntExtra(Constants.OPEN_PAGE_INDEX, Constants.PAGE_COURSES);

		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);

		// the filter must be set before the pager creates its pages
		ViewPagerAdapter adapter = new ViewPagerAdapter(this, indicator);
		adapter.SetFilter(selection, selectionArgs);
		pager.setAdapter(adapter);

		// Binding must come first: setCurrentItem throws IllegalStateException while no pager is
		// bound.
		indicator.setViewPager(pager);
		indicator.setCurrentItem(index);
	}
}
