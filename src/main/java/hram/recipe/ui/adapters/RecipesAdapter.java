/*
 * Binds recipe rows from a cursor into recipes_list_item, replacing SimpleCursorAdapter's own
 * from/to binding with getView. Column indexes are found once in the constructor; the url,
 * recipe_id and fav columns may be missing, and then their indicators are hidden or left as they
 * are. Through INotifyObject, OnUpdate asks the list to redraw.
 */
package hram.recipe.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import hram.recipe.R;
import hram.recipe.database.INotifyObject;
import hram.recipe.util.FileCache;
import hram.recipe.util.ImageLoader;

public class RecipesAdapter extends SimpleCursorAdapter  implements INotifyObject{

	/**
	 * getView moves and reads this reference directly, so a row's values always come from the
	 * cursor passed to the constructor.
	 */
	private Cursor cursor;
	private Activity context;
	public ImageLoader imageLoader;
    private LayoutInflater inflater;
    private final Object _Lock = new Object();
	
	/**
	 * Each index is -1 when the cursor lacks that column; getView checks this only for fav, url
	 * and recipe_id.
	 */
	private final int indexId;
	private final int indexRecipeId;
	private final int indexPageUrl;
	private final int indexName;
	private final int indexIcon;
	private final int indexSbs;
	private final int indexFav;
	
    public RecipesAdapter(Activity context, int layout, Cursor c, String[] from, int[] to) {
    	super(context, layout, c, from, to);
    	this.cursor = c;
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(context.getApplicationContext(), "рецепты");
        
        indexId = cursor.getColumnIndex("_id");
        indexRecipeId = cursor.getColumnIndex("recipe_id");
        indexPageUrl = cursor.getColumnIndex("url");
        indexName = cursor.getColumnIndex("name");
        indexIcon = cursor.getColumnIndex("icon");
        indexSbs = cursor.getColumnIndex("sbs");
        indexFav = cursor.getColumnIndex("fav");
    }


    @Override
    public View getView(int pos, View inView, ViewGroup parent) {
        View v = inView;
        ViewHolder holder;
        
        if (v == null) {
          v = inflater.inflate(R.layout.recipes_list_item, null);
          holder = new ViewHolder();
          holder.text = (TextView)v.findViewById(R.id.text);
          holder.image = (ImageView)v.findViewById(R.id.image);
          holder.imageSbs = (ImageView)v.findViewById(R.id.imageSbS);
          holder.imageFav = (ImageView)v.findViewById(R.id.imageFav);
          holder.imageSaved = (ImageView)v.findViewById(R.id.imageSaved);
          v.setTag(holder);
        } else {
          holder = (ViewHolder) v.getTag();
        }
        
        // The cursor is shared, so its position after getView is the last drawn row, not one the
        // caller chose.
        cursor.moveToPosition(pos);
        
        int id = cursor.getInt(indexId);
	    String name = cursor.getString(indexName);
	    String url = cursor.getString(indexIcon);
	    String sbs = cursor.getString(indexSbs);
	    
	    // The recipe _id goes under the R.id.recipeID key, separate from the ViewHolder in the
	    // default tag, so readers of one don't overwrite the other.
	    v.setTag(R.id.recipeID, id);
	    
        // Only the exact string "false" shows ctt_null; a null sbs value would throw here.
        if (sbs.equals("false")){
        	holder.imageSbs.setImageResource(R.drawable.ctt_null);
        }
        else {
        	holder.imageSbs.setImageResource(R.drawable.ctt_ic);
        }
        
        // The fav column is present or absent for the whole cursor, so a recycled view never needs
        // the favorite icon shown again.
        if (indexFav == -1){
        	holder.imageFav.setVisibility(View.GONE);
        }
        else if (cursor.getString(indexFav).equals("true")){
        	holder.imageFav.setImageResource(R.drawable.favorite_short_on);
        }
        else {
        	holder.imageFav.setImageResource(R.drawable.favorite_short_off);
        }
        
        // The saved mark depends on whether FileCache finds the page URL under "arc/" plus the
        // recipe id, for example "arc/57". Without either column the mark keeps the visibility
        // from the layout or the recycled view.
        if ((indexPageUrl != -1) && (indexRecipeId != -1)){
        	if (FileCache.FileIsExists(context, "arc/" + cursor.getString(indexRecipeId), cursor.getString(indexPageUrl))){
        		holder.imageSaved.setVisibility(View.VISIBLE);
        	}
        	else {
        		holder.imageSaved.setVisibility(View.GONE);	
        	}
        }
        
	    holder.text.setText(name);
        imageLoader.DisplayImage(url, context, holder.image);
        return v;
    }

    
    static class ViewHolder {
    	TextView text;
    	ImageView image;
    	ImageView imageSbs;
    	ImageView imageFav;
    	ImageView imageSaved;
	}
    
    
    
    
	@Override
	public void OnUpdate() {
    	// _Lock makes concurrent OnUpdate calls take turns; getView does not use it.
    	synchronized (_Lock) {
    	    notifyDataSetChanged();
    	}
	}
}
