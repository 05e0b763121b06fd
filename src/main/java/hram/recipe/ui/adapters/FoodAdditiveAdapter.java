/*
 * Lists food additives read from a JSON array in a raw resource, one row per element showing its
 * "ID", "Name" and "Dscr" strings. The constructor loads the whole array once through Load, and
 * getCount and getView then read it by position. Every row uses the same layout.
 */
package hram.recipe.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hram.recipe.App;
import hram.recipe.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoodAdditiveAdapter extends BaseAdapter{

	private JSONArray entries;
	private Activity context;
	
    private final LayoutInflater inflater;
    
	public FoodAdditiveAdapter(Activity context, int resourseID){
		this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Load(resourseID);
	}
	
	/**
	 * Reads through the application context from App, not the activity. Lines are joined without
	 * newlines, which still gives valid JSON because whitespace between tokens is optional. Any
	 * read or parse failure is swallowed and leaves entries unset.
	 */
	private void Load(int resourseID){

		Resources resources = App.getContext().getResources();
		InputStream inputStream = resources.openRawResource(resourseID);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		
		StringBuilder text = new StringBuilder();
		
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line);
			}
			entries = new JSONArray(text.toString());
	     }catch(Exception e){
	     }finally {
	        if(reader != null){
	           try {
	        	   reader.close();
	           } catch (IOException e) {
	           }                
	        }
        }	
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
		
        // One layout serves every row, so any recycled view can be reused as it is.
        if (convertView == null) {
          convertView = inflater.inflate(R.layout.food_additive_item, null);
        }
        TextView id = (TextView)convertView.findViewById(R.id.faID);
        TextView name = (TextView)convertView.findViewById(R.id.faName);
        TextView dscr = (TextView)convertView.findViewById(R.id.faDscr);
        
        // The keys are read in order, so an element without "Name" sets only the ID field before
        // the exception is swallowed.
        try {
        	JSONObject entry = entries.getJSONObject(position);
        
	        id.setText(entry.getString("ID"));
	        name.setText(entry.getString("Name"));
	        dscr.setText(entry.getString("Dscr"));
        }
        catch(Exception e){}
        
        return convertView;
	}
}
