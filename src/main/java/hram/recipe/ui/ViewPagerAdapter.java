/*
 * Supplies the three pages of a ViewPager (a course list, a recipe list and a favourites list) and
 * the titles a page indicator shows. Each page view is built when the pager asks for it in
 * instantiateItem, added to the pager and returned as its own key, so isViewFromObject compares by
 * equality and destroyItem just removes it. The recipe and favourites pages query the content
 * provider with the shared selection fields, so a new filter reaches only views built after it is
 * set. Tapping a course reopens ViewPagerActivity on the recipes page filtered by that course, and
 * tapping a recipe opens its details.
 */
package hram.recipe.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import hram.recipe.Constants;
import hram.recipe.R;
import hram.recipe.database.DictionaryProvider;
import hram.recipe.ui.adapters.CoursesAdapter;
import hram.recipe.ui.adapters.RecipesAdapter;
import hram.recipe.ui.pageindicator.PageIndicator;
import hram.recipe.ui.pageindicator.TitleProvider;

public class ViewPagerAdapter extends PagerAdapter implements TitleProvider {
	private final Activity context;
	/**
	 * Static and shared by every adapter instance. Its length is the page count, and getTitle
	 * indexes it directly, so valid positions run from 0 to 2.
	 */
	private static String[] titles = {"Категории","Рецепты", "Любимые"};
	private PageIndicator indicator;
	/**
	 * Where clause and arguments passed to managedQuery for the recipe and favourites pages. Null
	 * for both means no filter, so every row is returned.
	 */
	private String selection;
	private String[] selectionArgs;
	public ViewPagerAdapter(Activity context, PageIndicator indicator){
		this.context = context;				
		this.indicator = indicator;
	}	
	public String getTitle(int position) {
		return titles[position];
	}
	public void setCurrentItem(int item, String selection, String[] selectionArgs)	{
		
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		
	}
	
	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object instantiateItem(View collection, int position) {


		// Positions map to a builder through the page constants. A position matching none of them
		// falls through to a plain TextView showing its title.
		switch (position) {
		case Constants.PAGE_COURSES:
			return CreateCoursesView(collection);
		case Constants.PAGE_RECIPES:
			return CreateRecipeView(collection);	
		case Constants.PAGE_FAVORITES:
			return CreateFavRecipeView(collection);
		}

		final TextView view = new TextView(context);
		view.setText(titles[position]);
		((ViewPager) collection).addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because each page's key object is the very view that was added to the pager.
		return view.equals(object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is kept, so restoreState has nothing to restore.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
	
	/**
	 * Affects only pages created after this call; views already built keep the cursor from their
	 * own query.
	 */
	public void SetFilter(String selection, String[] selectionArgs)
	{
		this.selection = selection;
		this.selectionArgs = selectionArgs;
	}
	
	public void ClearFilter()
	{
		this.selection = null;
		this.selectionArgs = null;
	}
	
	private Object CreateCoursesView(View collection)
	{
		ListView v = new ListView(context);
		v.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {				
				// Only rows that carry a tag trigger navigation, and the tag is taken as the
				// course value.
				if(v.getTag() != null){	
					
					// A comma is appended before matching, so a tag "12" is queried as course =
					// "12,".
					String tag = (String)v.getTag() + ",";

					Intent intent = new Intent(context, ViewPagerActivity.class);
					// CLEAR_TOP returns to an existing ViewPagerActivity in the task and drops the
					// activities above it instead of stacking another copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					intent.setAction(Constants.OPEN_PAGE);
					intent.putExtra(Constants.OPEN_PAGE_INDEX, Constants.PAGE_RECIPES);
					// The filter travels as intent extras together with the page index, not
					// through this adapter's own fields.
					intent.putExtra(Constants.OPEN_PAGE_SELECTION, "course = ?");
					intent.putExtra(Constants.OPEN_PAGE_SELECTIONARGS, new String[]{tag});	
					context.startActivity(intent);
				}	
				
			}
		});
		v.setAdapter(new CoursesAdapter(context));
		((ViewPager) collection).addView(v, 0);
		return v;
	}
	
	private Object CreateRecipeView(View collection)
	{
		// Landscape gets a two-column grid and portrait a single list. The orientation is read
		// once, when the page is built.
		boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;	
		AbsListView v;
		if(isLandscape){
			v = new GridView(context);
		}
		else{
			v = new ListView(context);
		}
		v.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {				
				if(v.getTag(R.id.recipeID) != null){	
					
					// The row's R.id.recipeID tag must be an Integer, or this cast throws.
					int _id = (Integer)v.getTag(R.id.recipeID);
					Intent intent = new Intent(context, DetailedInformationActivity.class);			
					intent.setAction(Constants.GET_DETAILED_INFO);
					intent.putExtra(Constants.RECIPE_ID, _id);
					context.startActivity(intent);
				}	
				
			}
		});
		String[] projection = new String[] {
				"_id",
				"recipe_id",
				"url",
				"name", 
				"icon",
				"sbs",
				"fav"
		};
		// managedQuery ties the cursor to the activity's lifecycle. On a null cursor the view is
		// still added but has no adapter, so the page stays empty.
		Cursor cursor = context.managedQuery(DictionaryProvider.RECIPES, projection, selection, selectionArgs, null);		
		if(cursor!=null){
			// Only icon and name are bound, to the row layout's image and text views.
			String[] fromColumns = { "icon", "name"};
			int[] toViews = {R.id.image,R.id.text}; 	
			BaseAdapter a = new RecipesAdapter(context, R.layout.recipes_list_item, cursor, fromColumns, toViews);
			if(isLandscape){
				((GridView) v).setNumColumns(2);
				((GridView) v).setAdapter(a);		
			}
			else{
				((ListView) v).setAdapter(a);
			}			
		}	
		((ViewPager) collection).addView(v, 0);	
		return v;
	}
	
	private Object CreateFavRecipeView(View collection)
	{
		boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;	
		AbsListView v;
		if(isLandscape){
			v = new GridView(context);
		}
		else{
			v = new ListView(context);
		}
		v.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {				
				if(v.getTag(R.id.recipeID) != null){	
					
					int _id = (Integer)v.getTag(R.id.recipeID);
					Intent intent = new Intent(context, DetailedInformationActivity.class);			
					intent.setAction(Constants.GET_DETAILED_INFO);
					intent.putExtra(Constants.RECIPE_ID, _id);
					context.startActivity(intent);
				}	
				
			}
		});
		String[] projection = new String[] {
				"_id",
				"recipe_id",
				"url",
				"name", 
				"icon",
				"sbs"
		};
		// Uses the same selection as the recipes page, but against the favourites table and
		// without the fav column.
		Cursor cursor = context.managedQuery(DictionaryProvider.FAVORITES, projection, selection, selectionArgs, null);		
		if(cursor!=null){
			String[] fromColumns = { "icon", "name"};
			int[] toViews = {R.id.image,R.id.text}; 	
			RecipesAdapter a = new RecipesAdapter(context, R.layout.recipes_list_item, cursor, fromColumns, toViews);
			if(isLandscape){
				((GridView) v).setNumColumns(2);
				((GridView) v).setAdapter(a);		
			}
			else{
				((ListView) v).setAdapter(a);
			}			
		}	
		((ViewPager) collection).addView(v, 0);	
		return v;
	}
}
