package hram.recipe.ui.actionbar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import hram.recipe.R;

/**
 * Title bar drawn as an ordinary view: a home button, a title and a row of action buttons. The
 * layout R.layout.actionbar is a merge and is inflated straight into this LinearLayout.
 */
public class ActionBar extends LinearLayout {

	private final LayoutInflater mInflater;
	private final View mHomeLayout;
	private final ImageButton mHomeBtn;
	private final View mBackIndicator;
	private final TextView mTitleView;
	private final LinearLayout mActionsView;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true puts the merge's children straight into this bar; a merge cannot be
		// inflated without a root.
		mInflater.inflate(R.layout.actionbar, this, true);

		// The home button is shown only once a home action is set.
		mHomeLayout = findViewById(R.id.actionbar_home_bg);
		mHomeLayout.setVisibility(View.GONE);
		mHomeBtn = (ImageButton) findViewById(R.id.actionbar_home_btn);
		mBackIndicator = findViewById(R.id.actionbar_home_is_back);
		mTitleView = (TextView) findViewById(R.id.actionbar_title);
		mActionsView = (LinearLayout) findViewById(R.id.actionbar_actions);
	}

	/**
	 * Shows the home button with the action's drawable; a tap runs the action.
	 */
	public void setHomeAction(Action action) {
		// Calling this again replaces the tag, so the newest action is the one run.
		mHomeBtn.setOnClickListener(mClickListener);
		mHomeBtn.setTag(action);
		mHomeBtn.setImageResource(action.getDrawable());
		mHomeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows or hides the back indicator next to the home button.
	 */
	public void setDisplayHomeAsUpEnabled(boolean show) {
		// Only the indicator changes; whether the home button shows is decided by setHomeAction.
		mBackIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public void setTitle(int resid) {
		// resid is a string resource id.
		mTitleView.setText(resid);
	}

	/**
	 * Appends a button for the action to the right side of the bar.
	 */
	public void addAction(Action action) {
		// attachToRoot false takes layout params from mActionsView; the button is added explicitly
		// below.
		ImageButton button = (ImageButton) mInflater.inflate(R.layout.actionbar_item, mActionsView, false);
		button.setImageResource(action.getDrawable());
		button.setTag(action);
		button.setOnClickListener(mClickListener);
		mActionsView.addView(button);
	}

	// Every button keeps its action in its tag; one listener serves them all.
	private final OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			final Object tag = view.getTag();
			// Views without an Action in their tag do nothing.
			if (tag instanceof Action) {
				((Action) tag).performAction(view);
			}
		}
	};

	/**
	 * Something the bar can show as a button.
	 */
	public interface Action {
		public int getDrawable();
		public void performAction(View view);
	}

	/**
	 * Holds the drawable; subclasses supply performAction.
	 */
	public static abstract class AbstractAction implements Action {
		private final int mDrawable;

		public AbstractAction(int drawable) {
			mDrawable = drawable;
		}

		@Override
		public int getDrawable() {
			return mDrawable;
		}
	}

	/**
	 * Starts an intent when tapped.
	 */
	public static class IntentAction extends AbstractAction {
		private final Context mContext;
		private final Intent mIntent;

		public IntentAction(Context context, Intent intent, int drawable) {
			super(drawable);
			mContext = context;
			mIntent = intent;
		}

		@Override
		public void performAction(View view) {
			try {
				mContext.startActivity(mIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext,
						mContext.getText(R.string.actionbar_activity_not_found),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
