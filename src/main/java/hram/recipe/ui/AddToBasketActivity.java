/*
 * Lets the user choose which ingredients of one recipe go into the basket. onCreate loads the
 * recipe row named by the RECIPE_ID extra. It parses the row's ingredients text line by line with
 * a regex into Ingridient entries, whose names come from IngridientsMap, and lists them with a
 * delete button per row. The add button inserts one BASKET row per remaining entry through the
 * content resolver, or opens GoByProActivity when the expiry check returns zero days.
 */
package hram.recipe.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import hram.recipe.Constants;
import hram.recipe.R;
import hram.recipe.database.DictionaryProvider;
import hram.recipe.util.IngridientsMap;
import hram.recipe.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddToBasketActivity extends Activity {
    /**
     * id and value come from groups 2 and 4 of the pattern; name is the map's lookup of id.
     */
    class Ingridient {
	String id, name, value;

	Ingridient(String id, String name, String value) {
	    this.id = id;
	    this.name = name;
	    this.value = value;
	}
    }

    /**
     * Row views are cached on the item view's tag so that recycled rows skip findViewById.
     */
    static class ViewHandler {
	TextView tvIngridient;
	TextView tvIngridientValue;
	View btDelete;
    }

    private IngridientsMap map;
    private LayoutInflater inflater;
    /**
     * Stays -1 when the intent lacks RECIPE_ID, and the recipe query then asks for row -1.
     */
    private int _id = -1;
    private int recipe_id = -1;
    /**
     * Example: "- 12:2 cups" gives id "12" and value "2 cups". find allows text before the dash,
     * and lines without digits directly before a colon are skipped.
     */
    private Pattern pattern = Pattern.compile("(- )([0-9]+)(:)(.+)");

    public void onCreate(Bundle bundle) {
	super.onCreate(bundle);
	setContentView(R.layout.activity_add_to_basket);
	final Intent intent = getIntent();
	// An intent with another action, or none, only finishes.
	if (!Constants.ADD_TO_BASKET.equals(intent.getAction()))
	    finish();
	else {
	    map = IngridientsMap.getInstance();
	    _id = intent.getIntExtra(Constants.RECIPE_ID, _id);
	    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    Cursor cursor = managedQuery(
		    ContentUris.withAppendedId(DictionaryProvider.RECIPES, _id),
		    null, null, null, null);
	    recipe_id = cursor.getInt(cursor
		    .getColumnIndex("recipe_id"));
	    String ingridients = cursor.getString(cursor
		    .getColumnIndex("ingredients"));
	    final List<Ingridient> array = new ArrayList<Ingridient>();

	    BufferedReader br = new BufferedReader(new StringReader(ingridients));
	    String str;
	    try {
		str = br.readLine();
		while (str != null) {
		    Matcher m = pattern.matcher(str);
		    if (m.find()) {
			String id = m.group(2);
			String ingr = map.GetIngridient(id);
			String value = m.group(4);
			array.add(new Ingridient(id, ingr, value));

		    }
		    str = br.readLine();
		}
	    } catch (IOException e) {
	    }
	    ListView lv = (ListView) findViewById(R.id.lvIngridients);
	    // The adapter wraps array itself, so removals and the insert loop below see the same
	    // entries. Resource 0 is never inflated because getView is overridden.
	    lv.setAdapter(new ArrayAdapter<Ingridient>(this, 0, array) {

		@Override
		public View getView(final int position, View convertView,
			ViewGroup parent) {
		    ViewHandler holder;
		    if (convertView == null) {
			convertView = inflater.inflate(
				R.layout.item_ingridient_to_basket, null);
			holder = new ViewHandler();
			holder.tvIngridient = (TextView) convertView
				.findViewById(R.id.tvIngridient);
			holder.tvIngridientValue = (TextView) convertView
				.findViewById(R.id.tvIngridientValue);
			holder.btDelete = convertView
				.findViewById(R.id.imDelete);
			convertView.setTag(holder);
		    } else {
			holder = (ViewHandler) convertView.getTag();
		    }
		    Ingridient ingr = this.getItem(position);
		    holder.tvIngridient.setText(ingr.name);
		    // Blank when the value repeats the name, e.g. name "Salt" with value "Salt".
		    holder.tvIngridientValue.setText(ingr.name
			    .equals(ingr.value) ? "" : ingr.value);
		    // Set on every bind so that a recycled view removes the item at its current position.
		    holder.btDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

			    array.remove(position);
			    notifyDataSetChanged();
			}
		    });
		    return convertView;
		}

	    });
	    Button bt = (Button) findViewById(R.id.btAddToBasket);
	    bt.setOnClickListener(new Button.OnClickListener() {
		public void onClick(View v) {
		    if(Utils.GetDaysToExpiredDate(AddToBasketActivity.this)==0)
			voidGoToBy();
		    else{
		    // Disabled during the inserts so a second tap cannot add the rows twice; finally
		    // re-enables it after success or failure.
		    v.setEnabled(false);

		    try {
			for (Ingridient ingr : array) {
			    ContentValues values = new ContentValues();
			    // Stores the provider row id, which the basket screens use to look the recipe up
			    // under RECIPES.
			    values.put("recipe_id", _id);
			    values.put("ingredient_id", ingr.id);
			    values.put("ingredient_value", ingr.value);

			    AddToBasketActivity.this.getContentResolver()
				    .insert(DictionaryProvider.BASKET,
					    values);
			}
			Toast.makeText(AddToBasketActivity.this,
				R.string.saveToBasketOK, Toast.LENGTH_LONG)
				.show();

		    } catch (Exception e1) {
			// Rows inserted before the failing one remain in the basket, and the activity then
			// closes.
			Toast.makeText(AddToBasketActivity.this,
				R.string.saveToBasketError, Toast.LENGTH_LONG)
				.show();
			AddToBasketActivity.this.finish();
		    } finally {
			v.setEnabled(true);
		    }
		    }
		}
	    });
	    bt.setText(Utils.AddExpiredFuffix(this, bt.getText().toString()));
	}

    }
    private void voidGoToBy() {
	Intent backIntent = new Intent(this, GoByProActivity.class);
	startActivity(backIntent);
    }
}
