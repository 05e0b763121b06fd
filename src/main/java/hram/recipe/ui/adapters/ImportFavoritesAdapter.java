/*
 * Shows a JSON array of recipes to import, one row per element. Each row takes the element's "ID",
 * queries the recipes content provider for it and shows the recipe's name, icon and step-by-step
 * marker. Views come from recipes_list_item, with a ViewHolder kept in the view's tag to skip
 * repeated lookups. GetRecipeByID runs the same query for outside callers.
 */
package hram.recipe.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hram.recipe.R;
import hram.recipe.database.DictionaryProvider;
import hram.recipe.util.ImageLoader;

import org.json.JSONArray;

public class ImportFavoritesAdapter extends BaseAdapter {
	private final JSONArray entries;
	private final Activity context;
	private final ImageLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * Projection for both queries; getView reads only name, icon and sbs.
     */
    private final String columns[] = {
    		"_id", 
    		"recipe_id", 
    		"name",
    		"info",
    		"icon",
    		"sbs"};
	
	public ImportFavoritesAdapter(Activity context, JSONArray entries){
		this.entries = entries;
		this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(context.getApplicationContext(), "рецепты");
	}
	
	@Override
	public int getCount() {
		return entries.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view carries its ViewHolder in its tag, so findViewById runs only when a row
		// is first inflated.
		View inView = convertView;
		
        ViewHolder holder;
        
        if (inView == null) {
          inView = inflater.inflate(R.layout.recipes_list_item, null);
          holder = new ViewHolder();
          holder.text = (TextView)inView.findViewById(R.id.text);
          holder.image = (ImageView)inView.findViewById(R.id.image);
          holder.imageSbs = (ImageView)inView.findViewById(R.id.imageSbS);
          inView.setTag(holder);
        } else {
          holder = (ViewHolder) inView.getTag();
        }
		
        String name;
        String url;
        Cursor cursor;
        
	    try {
	    	int id = entries.getJSONObject(position).getInt("ID");
	    	// The id is parsed as an int, so the selection holds only digits, for example
	    	// "recipe_id=57".
	    	String select = "recipe_id=" + id;
	        // managedQuery leaves the cursor's lifecycle to the activity, so the adapter never
	        // closes it.
	        cursor = context.managedQuery(DictionaryProvider.RECIPES, 
	        		columns, 
	        		select, 
	        		null, 
	        		null);
	        
        // The provider's query returns the cursor on its first row, or null when no recipe has
        // the id, so a missing recipe throws here.
        name = cursor.getString(cursor.getColumnIndex("name"));
        url = cursor.getString(cursor.getColumnIndex("icon"));
        // Only the exact string "false" shows ctt_null; any other value, "true" included, shows
        // ctt_ic, and a null sbs throws into the catch.
        if (cursor.getString(cursor.getColumnIndex("sbs")).equals("false")){
        	holder.imageSbs.setImageResource(R.drawable.ctt_null);
        }
        else {
        	holder.imageSbs.setImageResource(R.drawable.ctt_ic);
        }
        
	    }
	    catch(Exception e)
	    {
	    	// An entry without a usable "ID", or with an id that no recipe has, shows as an empty
	    	// row; the import stops at it.
	    	holder.text.setText(null);
	    	return inView;
	    }
	    
        holder.text.setText(name);
        imageLoader.DisplayImage(url, context, holder.image);
        return inView;
    }
	
	/**
	 * Caches the row's three views; it is stored with setTag on the row view.
	 */
	static class ViewHolder {
	    TextView text;
	    ImageView image;
	    ImageView imageSbs;
	  }
	
	/**
	 * Returns the provider's cursor as it is, so the caller must handle null and the cursor's
	 * position.
	 */
	public Cursor GetRecipeByID(int id){
		String select = "recipe_id=" + id;
		Cursor cursor = context.managedQuery(DictionaryProvider.RECIPES, 
        		columns, select, null, null);
		return cursor;
	}
}
