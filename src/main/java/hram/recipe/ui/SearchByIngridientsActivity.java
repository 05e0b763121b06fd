/*
 * Lets the user build a filter from ingredients picked in an autocomplete list, and shows the
 * recipes whose ingredients MATCH the space-joined chosen IDs. Chosen IDs live in the fixed ids
 * slots, and ids_count tracks how many are filled. Each add or removal rebuilds the argument in
 * SetFilter and swaps a new RecipesAdapter into the list. A single image button cycles through
 * modes: picking a suggestion arms it to add, and adding arms it to clear the text box. An
 * incoming search intent preloads one ingredient by its ID.
 */
package hram.recipe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hram.recipe.Constants;
import hram.recipe.R;
import hram.recipe.database.DictionaryProvider;
import hram.recipe.ui.actionbar.ActionBar;
import hram.recipe.ui.adapters.RecipesAdapter;
import hram.recipe.util.IngridientsMap;
import hram.recipe.util.Utils;

public class SearchByIngridientsActivity extends Activity {
	 /**
	  * Projection shared by the count query in the suggestion rows and the list query in
	  * SetFilter.
	  */
	 private String[] columns = new String[]{ "_id", "recipe_id", "url", "name", "info", "icon", "sbs"};	
	 private int ids_count;
	 private IngridientsMap map;
	 private AutoCompleteTextView textView;
	 private LayoutInflater inflater;
	 private LinearLayout ingrLayout;
	 private ListView list;
	 /**
	  * Slots for chosen ingredient IDs, where a null slot is free; the loops index up to
	  * Constants.MAX_INGREDIENTS, so the array must be at least that long.
	  */
	 private String[] ids = { null, null, null};
	 private ImageButton btAdd;
	 /**
	  * 0 means disabled with the edit icon, 1 means a suggestion was picked and a press adds it,
	  * and 2 means a press clears the text box.
	  */
	 private int buttonMode;
	 private Context context;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.activity_search_by_ingridients);
	     
	     context = getApplicationContext();
	     
	     ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
	     actionBar.setHomeAction(new ActionBar.IntentAction(this, HomeActivity.createIntent(this), R.drawable.ic_title_home_default));
	     actionBar.setTitle(Utils.AddExpiredFuffix(this, getString(R.string.title_search_by_ingridients)));
	        
	     map = IngridientsMap.getInstance();
	        
	     String[] ingridients = map.GetIngridients();
	       
	     textView = (AutoCompleteTextView) findViewById(R.id.autocomplete_ingridient);
	     inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    
	     // Each suggestion row also shows how many recipes would match if this ingredient were
	     // added to the current filter.
	     textView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item, ingridients) {
	    	 @Override
	    	 public View getView(int position, View convertView, ViewGroup parent) {
	    		 View row;		    		 
	    		 
	    		 if (null == convertView) {
	    		     row = inflater.inflate(R.layout.list_item, null);
	    		 } else {
	    		     row = convertView;
	    		 }
	    		 
	    		 String value = getItem(position);
	    		 
	    		 TextView tv = (TextView)row.findViewById(R.id.ingridient);
	    		 tv.setText(value);	 		 
	    		 	 		
	    		 String selection = "ingredients MATCH ?";
	    		 // The row's own ID starts the argument and the chosen IDs are appended after
	    		 // spaces; for example, 7 with slots holding 12 and 40 gives "7 12 40".
	    		 String arg = map.GetID(value);
	    		 
	    		 for (int i = 0;i < Constants.MAX_INGREDIENTS;i++) {
	    			 if (ids[i] != null) {
	    				 if( arg.length() != 0)
	    					 arg += " ";
	    				 arg += ids[i];
	    			 }
	    		 }
				   
	    		 String[] selectionArgs = { arg }; 

				// read for its count alone, and closed at once
				Cursor cursor = getContentResolver().query(DictionaryProvider.RECIPES, columns, selection, selectionArgs, null);

	    		 
	    		 TextView count = (TextView)row.findViewById(R.id.count);
	    		

	    		 // A null or empty result shows a dash instead of zero.
	    		 if( cursor != null && cursor.getCount() > 0 )
	    			 count.setText("" + cursor.getCount());
	    		 else
	    			 count.setText("-");		    		
	    		 if (cursor != null)
	    			 cursor.close();
	    		 
	    		 return row;
	    	 }
	     });
	     
	     ingrLayout = (LinearLayout)findViewById(R.id.layoutIngridients);
	     
	     list = (ListView)findViewById(R.id.listView);
	     
	     list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	@Override
	        	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        		// Rows without a recipeID tag are ignored.
	        		if( v.getTag(R.id.recipeID) == null )
	        			return;
	        		
	        		int re_id = (Integer)v.getTag(R.id.recipeID);
	        		
        		 	Intent intent = new Intent(SearchByIngridientsActivity.this, DetailedInformationActivity.class);
                    intent.setAction(Constants.GET_DETAILED_INFO);
                    intent.putExtra(Constants.RECIPE_ID, re_id);
                    startActivity(intent);
	        	 }
	     });	   
	     
	     btAdd = (ImageButton) findViewById(R.id.btAddIngridient);
	        
	     // Starts in mode 0; only picking a suggestion enables the button.
	     btAdd.setEnabled(false);
	        
	     buttonMode = 0;
	     btAdd.setImageResource(R.drawable.gtk_edit);

	        btAdd.setOnClickListener(new View.OnClickListener() {
	        		@Override
		            public void onClick(View v) {
		        		// Mode 0 does nothing.
		        		switch (buttonMode) {
		        			case 1:
		        				AddToFilter();
		        				break;
		        			case 2:
		        				Clear();
		        				break;
		        		}
		        	}
		     });
	        
	     textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					buttonMode = 1;
	        		btAdd.setEnabled(true);
	        		btAdd.setImageResource(R.drawable.gtk_apply);
				}
			});
	     
	     Intent intent = getIntent();
	        
	     // A search intent carries an ingredient ID straight into the filter; otherwise focus goes
	     // to the text box for typing.
	     if(intent.getAction() != null && intent.getAction().equals(Constants.ACTION_SEARCH)) {
	    	 String ingridient = intent.getStringExtra(Constants.INGRIDIENT_ID);
	        	
	    	 AddToFilter(ingridient);
	     } else {
	    	 textView.requestFocus();
	     }
	 }
	 
	 /**
	  * Returns to mode 0 and empties the box, but leaves the chosen ingredients in the filter.
	  */
	 private void Clear() {
		buttonMode = 0;
		btAdd.setEnabled(false);
		btAdd.setImageResource(R.drawable.gtk_edit);
		textView.setText(null);
	 }
	 
	 private void voidGoToBy() {
		 Intent intent = new Intent(SearchByIngridientsActivity.this,GoByProActivity.class);	            		
    	 startActivity(intent);
	 }
	 
	 /**
	  * Adds the ingredient whose name is in the text box. The mode switches to clear before the
	  * expiry check, so even when the purchase screen opens instead, the next press clears the
	  * box.
	  */
	 private void AddToFilter() {
		 buttonMode = 2;
	     btAdd.setImageResource(R.drawable.gtk_clear);
	     
	     // When GetDaysToExpiredDate returns zero, nothing is added and GoByProActivity opens.
	     if( Utils.GetDaysToExpiredDate(context) == 0) {
	    	 voidGoToBy();    
	    	
	    	 return;
	     }
	        
	     String ingr = textView.getText().toString();		       
	        
	     // The typed name is mapped back to its ID through the shared IngridientsMap.
	     String id = map.GetID(ingr);
	     
	     // Takes the first free slot, so the order in the MATCH argument follows slot order rather
	     // than pick order once earlier ingredients have been removed.
	     for(int i=0;i < Constants.MAX_INGREDIENTS;i++)
	     {
	    	 if( ids[i] == null)
	    	 {
	    		 ids[i] = id;
	    		 ids_count += 1;
	    		 
	    		 break;
	    	 }
	     }		       

	     // Once every slot is filled, the text box is disabled so no further ingredient can be
	     // chosen.
	     if( ids_count >= Constants.MAX_INGREDIENTS)
	    		 textView.setEnabled(false);	        

		 RelativeLayout l = (RelativeLayout)inflater.inflate(R.layout.ingridient_list_item, null);
		        
		 TextView text = (TextView)l.findViewById(R.id.tvIngridient);
		 text.setText(ingr);
		 
		 ImageView img = (ImageView)l.findViewById(R.id.ivDelete);
		 // The tag holds the same String object that was stored in ids, which the removal loop
		 // finds by reference comparison.
		 img.setTag(id);		        
		        
		 img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the ingredient row, frees its slot, re-enables the box if below the
					// limit, then queries again.
					ingrLayout.removeView((View)v.getParent());
					String del_ingridient =(String) v.getTag();
					
					for(int i=0;i < Constants.MAX_INGREDIENTS;i++) {
				    	 if( ids[i] == del_ingridient) {
				    		 ids[i] = null;
				    		 ids_count -= 1;
				    		 
				    		 break;
				    	 }
				    }
					
					if( ids_count < Constants.MAX_INGREDIENTS)
			    		 textView.setEnabled(true);
					
					SetFilter();
					}
		 });
		 
		 ingrLayout.addView(l);
		        
		 SetFilter();
	}
		 
	/**
	 * Like the other AddToFilter, but takes an ID, looks up the display name and does no expiry
	 * check; it is used for the ingredient supplied by an intent.
	 */
	private void AddToFilter(String id) {
		buttonMode = 2;
		
	    btAdd.setImageResource(R.drawable.gtk_clear);
	        
	    String ingr = map.GetIngridient(id);
		       
		for(int i=0;i < Constants.MAX_INGREDIENTS;i++) {
	    	 if( ids[i] == null) {
	    		 ids[i] = id;
	    		 ids_count += 1; 		 
	    		 break;
	    	 }
	    }		       

	    if( ids_count >= Constants.MAX_INGREDIENTS)
	    	 textView.setEnabled(false);	       

		RelativeLayout l = (RelativeLayout)inflater.inflate(R.layout.ingridient_list_item, null);
		        
		TextView text = (TextView)l.findViewById(R.id.tvIngridient);
		text.setText(ingr);
		
		ImageView img = (ImageView)l.findViewById(R.id.ivDelete);
		img.setTag(id);		        
		        
		img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ingrLayout.removeView((View)v.getParent());
					String del_ingridient =(String) v.getTag();
					
					for(int i=0;i < Constants.MAX_INGREDIENTS;i++) {
				    	 if( ids[i] == del_ingridient) {
				    		 ids[i] = null;
				    		 ids_count -= 1;
				    		 
				    		 break;
				    	 }
				    }
					
					if( ids_count < Constants.MAX_INGREDIENTS)
			    		 textView.setEnabled(true);
					
					SetFilter();
					}
		 });
		 
		 ingrLayout.addView(l);
		        
		 SetFilter();
	 }
	 
	 /**
	  * Rebuilds the list from scratch by joining all filled slots with single spaces; for example,
	  * slots "12", null, "40" give "12 40".
	  */
	 private void SetFilter()
	 {
		 String selection = "ingredients MATCH ?";
	        
		 String arg = "";
		  
		 for (int i = 0;i < Constants.MAX_INGREDIENTS;i++) {
			if (ids[i] != null ) {
				if( arg.length() != 0)
					arg += " ";
				arg += ids[i];
			}
		 }
		   
		 String[] selectionArgs = { arg }; 
		   
		 // managedQuery hands the cursor's lifecycle to the activity, unlike the suggestion count
		 // query, which closes its own cursor.
		 Cursor cursor = managedQuery(DictionaryProvider.RECIPES, columns, selection, selectionArgs, null);
	      
	     if (cursor != null) { 
			String[] from = { "icon", "name" };
			int[] to = { R.id.image, R.id.text};
			
			BaseAdapter adapter = new RecipesAdapter(this, R.layout.recipes_list_item, cursor, from, to);
				          
			list.setAdapter(adapter);
		 } else {
			 // A null cursor empties the list rather than keeping the previous results.
			 list.setAdapter(null);
		 }	
	 }
}
