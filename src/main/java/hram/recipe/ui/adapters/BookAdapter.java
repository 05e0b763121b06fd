/*
 * Lists recipes for selection, with an optional extra row at the end, and keeps a select-all or
 * deselect-all mode that also applies to recipes appended later. Callers fill rows with
 * AddRecipes, empty them with ClearRecipes and toggle the trailing row with SetLoaded; each of
 * these calls notifyDataSetChanged. A recipe row shows the name, an icon chosen by the SbS flag,
 * an image loaded by ImageLoader from Icon, and either a checkbox bound to the recipe's Checked
 * field or, when _ID is not -1, the imageExist view.
 */
package hram.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import hram.recipe.R;
import hram.recipe.api.Recipe;
import hram.recipe.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BookAdapter extends BaseAdapter {

  private List<Recipe> recipes = new ArrayList<Recipe>();
  /**
   * When true, getCount reports one row more than there are recipes, e.g. 20 recipes give 21 rows,
   * and the last position is drawn by the item_loaded branch of getView.
   */
  private boolean isLoaded;
  private Context context;
  private final LayoutInflater inflater;
  private ImageLoader imageLoader;
  /**
   * After either setter at most one of these is true; both start false, so until a setter runs,
   * added recipes keep their own Checked values.
   */
  private boolean selectAll;
  private boolean deselectAll;

  public BookAdapter(Context context) {
    this.context = context;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    imageLoader = new ImageLoader(context.getApplicationContext(), "рецепты");
  }

  @Override
  public int getCount() {
    return isLoaded ? recipes.size() + 1 : recipes.size();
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
    // the extra row past the last recipe is the loading indicator
    if (index >= recipes.size()) {
      view = inflater.inflate(R.layout.item_loaded, null);
    }
    else {
      ViewHolder holder;

      // The item_loaded row is inflated without a tag, so when it is recycled into a recipe
      // position the null tag forces a fresh item_book view instead of a failed cast.
      if (view == null || view.getTag() == null) {

        view = inflater.inflate(R.layout.item_book, null);
        holder = new ViewHolder();
        holder.text = (TextView) view.findViewById(R.id.text);
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.imageSbs = (ImageView) view.findViewById(R.id.imageSbS);
        holder.imageFav = (ImageView) view.findViewById(R.id.imageFav);
        holder.imageSaved = (ImageView) view.findViewById(R.id.imageSaved);
        holder.checked = (CheckBox) view.findViewById(R.id.cbChecked);
        holder.imageExist = view.findViewById(R.id.imageExist);
        view.setTag(holder);
      }
      else {
        holder = (ViewHolder) view.getTag();
      }

      Recipe r = recipes.get(index);
      // Stores the recipe under a keyed tag, separate from the holder tag, so code holding only
      // the row view can read which recipe it shows.
      view.setTag(R.id.recipeInfo, r);
      holder.text.setText(r.Name);
      
      // Set before setChecked below: the listener still attached from the previous binding fires
      // on setChecked and writes into the tag's recipe, so it writes the value that recipe already
      // has instead of changing the recipe this view showed before.
      holder.checked.setTag(r);
      if(r._ID != -1)
      {
        holder.checked.setVisibility(View.INVISIBLE);
        holder.imageExist.setVisibility(View.VISIBLE);
      }
      else
      {
        holder.checked.setVisibility(View.VISIBLE);
        holder.imageExist.setVisibility(View.GONE);
        holder.checked.setChecked(r.Checked);        
      }
      holder.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ((Recipe)buttonView.getTag()).Checked = isChecked;
          }
      });
      
      if (r.SbS)
        holder.imageSbs.setImageResource(R.drawable.ctt_ic);
      else
        holder.imageSbs.setImageResource(R.drawable.ctt_null);

      imageLoader.DisplayImage(r.Icon, context, holder.image);

    }
    return view;
  }
  
  public synchronized void AddRecipes(List<Recipe> recipes)
  {
    // A pending mode is applied to the incoming batch before it is appended, e.g. after
    // SetSelectAll a newly loaded page arrives with every recipe checked.
    if(selectAll || deselectAll)
      ApplySelectDeselect(recipes);

    this.recipes.addAll(recipes);
    notifyDataSetChanged();
  }
  
  public List<Recipe> GetRecipes()
  {
    // Returns the adapter's live list; changes made through it show on the next
    // notifyDataSetChanged.
    return this.recipes;
  }
  
  public synchronized void ClearRecipes() 
  {
    recipes.clear();
    notifyDataSetChanged();
  }

  public synchronized void SetLoaded(boolean loaded) {
    isLoaded = loaded;
    notifyDataSetChanged();
  }

  public synchronized boolean GetLoaded() {
    return isLoaded;
  }
  
  public boolean IsSelectedAll()
  {
    return selectAll;
  }
  
  public void SetSelectAll()
  {
    selectAll = true;
    deselectAll = false;
    ApplySelectDeselect(recipes);
    notifyDataSetChanged();
  }
  
  public void SetDeselectAll()
  {
    selectAll = false;
    deselectAll = true;
    ApplySelectDeselect(recipes);
    notifyDataSetChanged();
  }
  
  private void ApplySelectDeselect(List<Recipe> recipes)
  {
    for(Recipe r : recipes)
    {
      if(selectAll) 
        r.Checked = true;
      
      if(deselectAll)
        r.Checked = false;
    }    
  }


  static class ViewHolder {
    TextView text;
    ImageView image;
    ImageView imageSbs;
    ImageView imageFav;
    ImageView imageSaved;
    CheckBox checked;
    View imageExist;
  }

}
