/*
 * Shows the basket as one flat list of ingredients, each row giving the ingredient name, its
 * amount and the recipe it came from. The list passed to the constructor is the adapter's own
 * data: a delete click removes the basket entry through the content resolver, removes the same
 * position from that list, rebinds the list with notifyDataSetChanged, and records the edit time
 * in the shared preferences.
 */
package hram.recipe.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hram.recipe.Constants;
import hram.recipe.R;
import hram.recipe.database.DictionaryProvider;
import hram.recipe.util.IngridientNode;
import hram.recipe.util.MyTouchDelegate;

import java.util.List;

public class BasketPlanarAdapter extends BaseAdapter {

  private final LayoutInflater inflater;
  private final List<IngridientNode> ingridients;
  private final Context context;
  private final SharedPreferences prefs;

  public BasketPlanarAdapter(Context context, List<IngridientNode> ingridients) {
    this.context = context;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.ingridients = ingridients;
    prefs = context.getSharedPreferences(Constants.SETTINGS_NAME, Context.MODE_PRIVATE);
  }
  
  @Override
  public int getCount() {
    return ingridients.size();
  }

  @Override
  public Object getItem(int index) {
    return null;
  }

  @Override
  public long getItemId(int index) {
    return index;
  }

  @Override
  public View getView( final int position ,View view , ViewGroup parent) {
    
    final ViewHolder holder;
    if (view == null) {

      view = inflater.inflate(R.layout.item_ingridient_to_basket, null);
      
      holder = new ViewHolder();
      holder.title = (TextView) view.findViewById(R.id.tvIngridient);
      holder.value = (TextView) view.findViewById(R.id.tvIngridientValue);
      holder.btDelete = view.findViewById(R.id.imDelete);
      holder.btDeleteLayout = view.findViewById(R.id.imDeleteLayout);
      holder.recipe = (TextView) view.findViewById(R.id.tvRecipe);
      // The recipe label is made visible once, when the row is inflated; recycled rows keep that
      // state.
      holder.recipe.setVisibility(View.VISIBLE);
      view.setTag(holder);
    }
    else {
      holder = (ViewHolder) view.getTag();
    }
    
    final IngridientNode ingridient = ingridients.get(position);
    holder.title.setText(ingridient.Name);
    holder.value.setText(ingridient.Value);
    holder.recipe.setText(ingridient.Recipe);
    
    MyTouchDelegate.ExpandTouchArea(holder.btDeleteLayout, holder.btDelete);
    // The listener is replaced on every bind, so position is the one this row shows now; after
    // notifyDataSetChanged every visible row rebinds with its new position, e.g. deleting position
    // 2 of 5 moves the former position 3 to 2.
    holder.btDelete.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // Both ids must match, so only this recipe's copy of the ingredient leaves the basket.
        String selection = "recipe_id="+ingridient.RecipeID+" AND ingredient_id="+ingridient.ID;
        context.getContentResolver().delete(DictionaryProvider.BASKET, selection, null);
        ingridients.remove(position);
        BasketPlanarAdapter.this.notifyDataSetChanged();
        prefs.edit().putLong(Constants.BASKET_LAST_TIME_EDITED, System.currentTimeMillis()).commit();
      }
    });

    return view;
  }
  
  static class ViewHolder
  {
    TextView title;
    TextView value;
    TextView recipe;
    View btDelete;
    View btDeleteLayout;
  }

}
