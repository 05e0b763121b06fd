/*
 * Feeds the tools screen list: each row shows an icon, a title and a description and opens its own
 * screen when tapped. Titles and descriptions come from string arrays, icons and target activities
 * from the static arrays here, all matched by position.
 */
package hram.recipe.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hram.recipe.R;
import hram.recipe.ui.BasketActivityByRecipes;
import hram.recipe.ui.BasketActivityPlanar;
import hram.recipe.ui.FoodAdditiveActivity;
import hram.recipe.ui.ImportActivity;
import hram.recipe.ui.SyncActivity;

/**
 * Rows of the tools screen. Titles, descriptions, icons and targets share one order.
 */
public class ToolsAdapter extends BaseAdapter {

	/**
	 * Five entries in the same order as activities; the second and third rows share one icon.
	 */
	private static final int[] icons = {
		R.drawable.ti_sync, R.drawable.ti_basket, R.drawable.ti_basket,
		R.drawable.ti_import, R.drawable.ti_food_additive
	};

	private static final Class<?>[] activities = {
		SyncActivity.class, BasketActivityByRecipes.class, BasketActivityPlanar.class,
		ImportActivity.class, FoodAdditiveActivity.class
	};

	private final Activity context;
	private final LayoutInflater inflater;
	private final String[] titles;
	private final String[] descriptions;

	/**
	 * The context must be an Activity so startActivity in the row listener works without a
	 * new-task flag.
	 */
	public ToolsAdapter(Activity context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titles = context.getResources().getStringArray(R.array.tools_titles);
		descriptions = context.getResources().getStringArray(R.array.tools_descriptions);
	}

	@Override
	public int getCount() {
		// The row count follows tools_titles, so that array and tools_descriptions must have no
		// more than five entries, or getView indexes past icons and activities.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates only when the list has no row to reuse; a reused row keeps its views and just
		// gets new content below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tools_item, parent, false);
		}

		ImageView image = (ImageView) convertView.findViewById(R.id.ivToolImage);
		TextView title = (TextView) convertView.findViewById(R.id.tvToolTitle);
		TextView description = (TextView) convertView.findViewById(R.id.tvToolDescription);

		image.setImageResource(icons[position]);
		title.setText(titles[position]);
		description.setText(descriptions[position]);

		// A recycled row gets the listener of its new position.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, activities[position]));
			}
		});

		return convertView;
	}
}
