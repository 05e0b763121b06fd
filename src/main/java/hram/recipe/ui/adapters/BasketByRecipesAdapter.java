/*
 * Shows basket contents grouped by recipe: each list row carries a recipe title and a LinearLayout
 * holding one child row per ingredient of that recipe. getView reuses the outer row through its
 * ViewHandler tag and reuses the inner ingredient rows by position, inflating only the rows that
 * are missing. Each ingredient's delete button removes the matching basket entry through the
 * content resolver, removes the row from the screen and the ingredient from the recipe's node
 * list, then stores the edit time in the shared preferences.
 */
package hram.recipe.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import hram.recipe.Constants;
import hram.recipe.R;
import hram.recipe.database.DictionaryProvider;
import hram.recipe.util.IngridientNode;
import hram.recipe.util.MyTouchDelegate;
import hram.recipe.util.Node;

import java.util.List;

public class BasketByRecipesAdapter extends BaseAdapter{

  private Context context;
  private LayoutInflater inflater;
  private List<Node> recipes;
  /**
   * Settings file opened once in the constructor; it is used only to store the time of the last
   * basket edit.
   */
  private final SharedPreferences prefs;

  public BasketByRecipesAdapter(Context context, List<Node> recipes) {
    this.context = context;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.recipes = recipes;
    prefs = context.getSharedPreferences(Constants.SETTINGS_NAME, Context.MODE_PRIVATE);
  }

  @Override
  public int getCount() {
    return recipes.size();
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
  public View getView(int index, View view, ViewGroup parent) {
    
    ViewHandler holder;
    if (view == null) {

      view = inflater.inflate(R.layout.item_basket_by_recipes, null);
      
      holder = new ViewHandler();
      holder.title = (TextView) view.findViewById(R.id.recipeTitle);
      holder.layout = (LinearLayout) view.findViewById(R.id.liIngridients);
      
      view.setTag(holder);
    }
    else {
      holder = (ViewHandler) view.getTag();
    }
    
    final Node recipe = recipes.get(index);
    holder.title.setText(recipe.Name);
    // drop surplus ingredient rows left over from a recycled view
    if(recipe.nodes.size() < holder.layout.getChildCount())
      holder.layout.removeViews(recipe.nodes.size(), holder.layout.getChildCount() - recipe.nodes.size());
    
    // j walks the inner layout's children in step with recipe.nodes; past the last existing child
    // getChildAt returns null, so a new row is inflated and appended, and after the loop the child
    // count equals the ingredient count.
    int j = 0;
    for (Node n : recipe.nodes) {
      View vIngr = holder.layout.getChildAt(j++);

      IngrHolder ingrHolder;
      if(vIngr == null)
      {
        vIngr = inflater.inflate(R.layout.item_ingridient_to_basket, null);
        ingrHolder = new IngrHolder();
        ingrHolder.tvIngridient = (TextView) vIngr.findViewById(R.id.tvIngridient);
        ingrHolder.tvIngridientValue = (TextView) vIngr.findViewById(R.id.tvIngridientValue);
        ingrHolder.btDelete = vIngr.findViewById(R.id.imDelete);
        ingrHolder.btDeleteLayout = vIngr.findViewById(R.id.imDeleteLayout);
        vIngr.setTag(ingrHolder);
        holder.layout.addView(vIngr);
      }
      else
      {
        ingrHolder = (IngrHolder)vIngr.getTag();
      }

      // Every child of a recipe node must be an IngridientNode; anything else throws
      // ClassCastException here.
      final IngridientNode ingr = (IngridientNode)n;
      
      ingrHolder.tvIngridient.setText(ingr.Name);
      ingrHolder.tvIngridientValue.setText(ingr.Value);        
      
      // The button carries its own ingredient row as tag, so the click handler can find and detach
      // exactly that row view.
      ingrHolder.btDelete.setTag(vIngr);
      MyTouchDelegate.ExpandTouchArea(ingrHolder.btDeleteLayout, ingrHolder.btDelete);
      // A fresh listener is set on every bind, replacing the one from an earlier binding, so it
      // captures this pass's recipe and ingredient.
      ingrHolder.btDelete.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          
          // The entry is matched by both ids, e.g. recipe 7 and ingredient 12 give "recipe_id=7
          // AND ingredient_id=12", so the same ingredient stays in the basket under other recipes.
          String selection = "recipe_id="+ingr.RecipeID+" AND ingredient_id="+ingr.ID;
          context.getContentResolver().delete(DictionaryProvider.BASKET, selection, null);
          
          View vItem = (View)v.getTag();
          ((ViewGroup)vItem.getParent()).removeView(vItem);
          // and from the data, so a rebound row does not show it again
          recipe.nodes.remove(ingr);
          
          prefs.edit().putLong(Constants.BASKET_LAST_TIME_EDITED, System.currentTimeMillis()).commit();
        }
      });
    }
    
    return view;
  }
  
  static class ViewHandler
  {
    TextView title;
    LinearLayout layout;
  }
  
  static class IngrHolder
  {
    TextView tvIngridient;
    TextView tvIngridientValue;
    View btDelete;
    View btDeleteLayout;
  }


}
