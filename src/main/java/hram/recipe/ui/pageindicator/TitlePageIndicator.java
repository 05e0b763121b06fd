/*
 * Text view that shows the current page title of a ViewPager. Binding registers it as the pager's
 * page change listener; it updates its text on each selection and passes every event on to an
 * optional listener set through setOnPageChangeListener.
 */
package hram.recipe.ui.pageindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the title of the pager's current page as plain text.
 */
public class TitlePageIndicator extends TextView implements PageIndicator {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener already on the pager; callers needing page events should
		// register through setOnPageChangeListener here instead.
		mViewPager.setOnPageChangeListener(this);
		// The pager must already have its adapter, otherwise no title is shown until the next page
		// change.
		ShowTitle(mViewPager.getCurrentItem());
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		ShowTitle(item);
	}

	/**
	 * The title arguments are ignored; the text always comes from the adapter.
	 */
	@Override
	public void setCurrentItem(int item, String title, String[] titles) {
		setCurrentItem(item);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		ShowTitle(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	private void ShowTitle(int position) {
		PagerAdapter adapter = mViewPager.getAdapter();
		// An adapter that is not a TitleProvider, or a position outside 0..count-1, leaves the
		// text unchanged.
		if (adapter instanceof TitleProvider && position >= 0 && position < adapter.getCount()) {
			setText(((TitleProvider) adapter).getTitle(position));
		}
	}
}
