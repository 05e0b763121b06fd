/*
 * Shows one recipe as a fixed list of five rows: title, image, description, ingredients and a row
 * of action buttons. The constructor copies every column from the cursor's current row into
 * fields, so the rows draw from those copies rather than from the cursor. Each position maps
 * through the types array to its own view type, and getView hands it to one builder, which
 * inflates that row's layout only when the list passes no recycled view. Because each position has
 * a distinct type, the list reuses a view only for the same row. The buttons open the recipe page
 * in an external browser, in WebViewActivity, or in the basket screen, the last two getting only
 * the recipe's _id.
 */
package hram.recipe.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import hram.recipe.Constants;
import hram.recipe.R;
import hram.recipe.ui.AddToBasketActivity;
import hram.recipe.ui.WebViewActivity;
import hram.recipe.util.ImageLoader;
import hram.recipe.util.IngridientsMap;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailInfoAdapter extends BaseAdapter {

    /**
     * Each constant is both a list position and a view type id, so they must stay 0 to 4 with no
     * gaps for getViewTypeCount to be valid.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_INFO = 2;
    private static final int TYPE_INGRIDIENTS = 3;
    private static final int TYPE_GO_TO = 4;
    
    /**
     * Row order of the screen; its length is both the item count and the view type count, so a new
     * row needs a constant here and a case in getView.
     */
    private int[] types = new int[] {
    	TYPE_TITLE, TYPE_IMAGE, TYPE_INFO, TYPE_INGRIDIENTS, TYPE_GO_TO
    };
    
	private Activity context;
	private ImageLoader imageLoader;
	private final LayoutInflater inflater;
	private final Cursor cursor;
	
	private int indexId;
	private int indexURL;
	private int indexName;
	private int indexImage;
	private int indexInfo;
	private int indexIngridients;
	
	/**
	 * Copies of the row taken in the constructor; URL is also checked for null in SetGoTo to hide
	 * both site buttons.
	 */
	private int _id;
	public String URL;
	public String Name;
	public String image_url;
	public String info;
	public String ingridients;
	
	private IngridientsMap map;
	// Ingredient lines look like "- <ingredient id>:<amount>"
	private Pattern pattern = Pattern.compile("(- )([0-9]+)(:)(.+)");

    /**
     * The caller must have moved the cursor onto the recipe's row, because the values are read at
     * its current position without moving it.
     */
    public DetailInfoAdapter(Activity context, Cursor c) {
    	
		cursor = c;
		this.context = context;
        imageLoader = new ImageLoader(context, "детальная");
        map = IngridientsMap.getInstance();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        indexId = cursor.getColumnIndex("_id");
        indexURL = cursor.getColumnIndex("url");
        indexName = cursor.getColumnIndex("name");
        indexImage = cursor.getColumnIndex("image");
        indexInfo = cursor.getColumnIndex("info");
        indexIngridients = cursor.getColumnIndex("ingredients");
        
        _id = cursor.getInt(indexId);
        URL = cursor.getString(indexURL);
        Name = cursor.getString(indexName);
        image_url = cursor.getString(indexImage);
        info = cursor.getString(indexInfo); 
        ingridients = cursor.getString(indexIngridients);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside 0 to 4 throw ArrayIndexOutOfBoundsException; getCount keeps the list
        // within that range.
        return types[position];
    }

    @Override
    public int getViewTypeCount() {
        return types.length;
    }
    
	
	@Override
	public Object getItem(int position) {
		// No item objects exist; every row draws from the copied fields.
		return null;
	}
	
	@Override
	public int getCount() {
		return types.length;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * ACTION_VIEW with the page URL lets any app that handles the link open it, and
	 * FLAG_ACTIVITY_NEW_TASK starts it in its own task.
	 */
	public void ShowInBrowser(){
    	Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
    	myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  	
	    context.startActivity(myIntent);
	}
	
	/**
	 * WebViewActivity gets only the recipe id under the GET_DETAILED_INFO action;
	 * FLAG_ACTIVITY_CLEAR_TOP brings back a running instance by closing the activities above it.
	 */
	public void OpenInBrowser(){
		Intent myIntent = new Intent(context, WebViewActivity.class);
		myIntent.setAction(Constants.GET_DETAILED_INFO);
		myIntent.putExtra(Constants.RECIPE_ID, _id);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(myIntent);
	}
	
	public void OpenAddToBasket(){
		Intent myIntent = new Intent(context, AddToBasketActivity.class);
		myIntent.setAction(Constants.ADD_TO_BASKET);
		myIntent.putExtra(Constants.RECIPE_ID, _id);
		context.startActivity(myIntent);	    	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch(type) {
		case TYPE_TITLE:
			convertView = SetTitle(convertView);
			break;
		case TYPE_IMAGE:
			convertView = SetImage(convertView);
			break;
		case TYPE_INFO:
			convertView = SetInfo(convertView);
			break;
		case TYPE_INGRIDIENTS:
			convertView = SetIngredients(convertView);
			break;
		case TYPE_GO_TO:
			convertView = SetGoTo(convertView);
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Each builder swallows any exception, so a missing view id or a null value leaves its row
	 * blank instead of ending the list.
	 */
	private View SetTitle(View convertView){
        if (convertView == null) {
          convertView = inflater.inflate(R.layout.di_title, null);
        }
    	try {
            TextView tv = (TextView)convertView.findViewById(R.id.infoName);
            tv.setText(Name);
    	} catch (Exception e) {}		
        
        return convertView;
	}
	
	private View SetImage(View convertView){
        if (convertView == null) {
          convertView = inflater.inflate(R.layout.di_image, null);
        }
    	try {
            ImageView image = (ImageView)convertView.findViewById(R.id.imageView);
            imageLoader.DisplayImage(image_url, context, image);
    	} catch (Exception e) {}		
        
        return convertView;
	}
	
	private View SetInfo(View convertView){
        if (convertView == null) {
          convertView = inflater.inflate(R.layout.di_info, null);
        }
    	try {
            TextView tv = (TextView)convertView.findViewById(R.id.info);
            // The surrounding newlines add a blank line above and below the description.
            tv.setText("\n" + info + "\n");
    	} catch (Exception e) {}		
        
        return convertView;
	}
	
	private View SetIngredients(View convertView){
        if (convertView == null) {
          convertView = inflater.inflate(R.layout.di_ingredients, null);
        }
    	try {
            // A null ingredients column makes the StringReader constructor throw, and the catch
            // leaves the row without text.
            BufferedReader br = new BufferedReader(new StringReader(ingridients));
            
            // For "- 12:200 g", group 2 is "12", which the map turns into an ingredient name, and
            // group 4 is "200 g", giving "- <name> 200 g". find() can match after other text on
            // the line, and that leading text is then dropped.
            StringBuilder sb = new StringBuilder("\n");
            for (String line = br.readLine(); line != null; line = br.readLine()) {
            	Matcher m = pattern.matcher(line);
            	if (m.find()) {
            		String ingr = map.GetIngridient(m.group(2));
            		String value = m.group(4);
            		sb.append(String.format("- %s %s\n", ingr, value));
            	}
            	else {
            		// other lines, such as a heading, are shown as they are
            		sb.append(line).append('\n');
            	}
            }    		
            
            TextView tv = (TextView)convertView.findViewById(R.id.ingredientsValue);          
            // The builder is passed as a CharSequence, so its text is shown without calling
            // toString first.
            tv.setText(sb);  
    	} catch (Exception e) {}		
        
        return convertView;
	}
	
	private View SetGoTo(View convertView){
        if (convertView == null) {
          convertView = inflater.inflate(R.layout.di_go_to_site, null);
        }
    	try {
            ImageButton btAdd = (ImageButton)convertView.findViewById(R.id.btAddToBasket);
            Button bt = (Button)convertView.findViewById(R.id.btGoToSite);
            Button btOpen = (Button)convertView.findViewById(R.id.btOpenBrowser);
        
            // Listeners are set again on every bind, and each replaces the one set before.
            btAdd.setOnClickListener(new Button.OnClickListener() {
            	
            	@Override
            	public void onClick(View v) {
            		OpenAddToBasket();
            	}
            });
            
            
            // With no page URL both site buttons are removed from the layout, while the basket
            // button stays.
            if (URL != null) {
            	bt.setOnClickListener(new Button.OnClickListener() {
	            	@Override
	            	public void onClick(View v) {
	            		ShowInBrowser();
	            	}
	            });
	        	
            	btOpen.setOnClickListener(new Button.OnClickListener() {
	            	@Override
	            	public void onClick(View v) {
	            		System.gc();
	            		OpenInBrowser();
	            	}
	            });        	
            }
            else {
            	bt.setVisibility(View.GONE);
            	btOpen.setVisibility(View.GONE);
            }
            
    	} catch (Exception e) {}		
        
        return convertView;
	}
	
}
