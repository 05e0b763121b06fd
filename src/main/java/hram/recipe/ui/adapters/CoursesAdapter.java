/*
 * Builds an expandable tree of course categories from CoursesMap's node list, presented as a list
 * whose top-level rows are created once and cached by position. A node with children becomes a
 * clickable panel; a click collapses panels recorded in the opened array at its level or deeper
 * and, if its child panel was hidden, fills it with freshly created child views one level deeper
 * and animates it open. Every row's apply button starts ViewPagerActivity on the recipes page,
 * filtered by a course MATCH query on the node's ID. The two ScaleAnimation subclasses scale a
 * panel vertically while sliding its bottom margin, so the following views move with it.
 */
package hram.recipe.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hram.recipe.Constants;
import hram.recipe.R;
import hram.recipe.ui.ViewPagerActivity;
import hram.recipe.util.CoursesMap;
import hram.recipe.util.Node;

import java.util.HashMap;
import java.util.List;

public class CoursesAdapter extends BaseAdapter{
  
  private final LayoutInflater inflater;
  private final List<Node> nodes;
  /**
   * Open panel per nesting level, index 0 for top-level panels and 1 for their children; Click
   * reads it to close the panel open at a level before opening another.
   */
  private final View[] opened = new View[2];
  private final HashMap<Integer, View> cache = new HashMap<Integer, View>();
  
  /**
   * The three bitmaps are decoded once here and set on every row, so all rows share the same
   * Bitmap objects.
   */
  private final Bitmap folder;
  private final Bitmap item;
  private final Bitmap apply;
  private final Context context;

  public CoursesAdapter(Context context) {
    this.context = context;
    nodes = CoursesMap.getInstance().nodes;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    folder = BitmapFactory.decodeResource(context.getResources(), R.drawable.course_folder);
    item = BitmapFactory.decodeResource(context.getResources(), R.drawable.course_item);
    apply = BitmapFactory.decodeResource(context.getResources(), R.drawable.gtk_apply);
  }
  
  @Override
  public int getCount() {
    return nodes.size();
  }

  @Override
  public Object getItem(int index) {
    return nodes.get(index);
  }

  @Override
  public long getItemId(int index) {
    return index;
  }

  @Override
  public View getView(int index, View view, ViewGroup parent) {
    // The convertView is never returned; each position's view is built on first request and served
    // from the cache afterwards, so open panels and their children stay as they were across
    // scrolling.
    if(!cache.containsKey(index))
      cache.put(index, Create(view, nodes.get(index), 0));
    
    return cache.get(index);
  }

  private View Create(View v, final Node n, final int level)
  {
    View newView;
    if(n.nodes.size() > 0)
    {
      newView = inflater.inflate(R.layout.course_panel, null);

      ImageView image = (ImageView)newView.findViewById(R.id.image);
      TextView text = (TextView) newView.findViewById(R.id.text);
      LinearLayout lv = (LinearLayout) newView.findViewById(R.id.panel);
      final ImageButton button = (ImageButton) newView.findViewById(R.id.imageButton);

      image.setImageBitmap(folder);
      button.setImageBitmap(apply);
      text.setText(n.Name);
      // Panels indent 12 dip per nesting level, e.g. level 2 gets 24 dip of left padding.
      newView.setPadding(DipToPix(level * 12), 0,  0, 0);
      text.setTag(lv);
      // The panel carries its own level, which Click reads to pick its slot in opened.
      lv.setTag(level);
      button.setTag(n.ID);
      newView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Click(v, n, level);
        }
      });
      
      button.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          // The tag was set from n.ID and is cast back to String, so node IDs must be Strings.
          GoToRecepies((String)v.getTag());
        }
      });
    }
    else
    {
      newView = inflater.inflate(R.layout.course_item, null);
      ImageView image = (ImageView)newView.findViewById(R.id.image);
      TextView text = (TextView) newView.findViewById(R.id.text);
      ImageButton button = (ImageButton) newView.findViewById(R.id.imageButton);
      
      image.setImageBitmap(item);
      button.setImageBitmap(apply);
      text.setText(n.Name);
      button.setTag(n.ID);
      
      button.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            GoToRecepies((String)v.getTag());
          }
        });
    }
    return newView;
  }

  private void GoToRecepies(String ID)
  {
    // The ID gets a trailing comma before it becomes the single MATCH argument, e.g. "5" becomes
    // "5,".
    ID = ID+",";
    
    Intent i = new Intent(context, ViewPagerActivity.class);
    // With CLEAR_TOP, a ViewPagerActivity already in the task is brought back and the activities
    // above it are closed, rather than another instance being stacked.
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    i.setAction(Constants.OPEN_PAGE);
    i.putExtra(Constants.OPEN_PAGE_INDEX, Constants.PAGE_RECIPES);
    i.putExtra(Constants.OPEN_PAGE_SELECTION, "course MATCH ?");
    i.putExtra(Constants.OPEN_PAGE_SELECTIONARGS, new String[]{ID});
    context.startActivity(i);
  }
  
  private int DipToPix(int dip)
  {
    Resources r = context.getResources();
    // applyDimension scales by screen density and the cast truncates, e.g. 12 dip at density 1.5
    // gives 18 px, while at 1.33 it gives 15.96, cast to 15.
    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
    return (int)px;
  }
  
  private void Click(View v, final Node n, final int level)
  {
    LinearLayout panel = (LinearLayout) v.findViewById(R.id.panel);
    // Only levels 0 and 1 fit in opened; a deeper level indexes past its end.
    int panelLevel = (Integer)panel.getTag();

    // collapse any panel open at this level or deeper
    for(int i = 1;i >= panelLevel; i--)
    {
      if(opened[i] != null)
      {
        View openedView = opened[i];
        openedView.startAnimation(new ScaleAnimToHide(1 , 1, 1, 0, 800 , openedView, true));
        opened[i] = null;
      }
    }

    
    // The collapse above sets a panel to GONE only when its animation ends, so a panel that was
    // open is still VISIBLE here and is not refilled; that makes a second click on an open panel
    // close it.
    if(panel.getVisibility() != View.VISIBLE)
    {
      // Children are rebuilt on every opening, so nothing from an earlier opening of this panel is
      // kept.
      panel.removeAllViews();
      for (Node node : n.nodes)
        panel.addView(Create(v, node, (level+1)));
      
      opened[panelLevel] = panel;
      panel.startAnimation(new ScaleAnimToShow(1 , 1, 1, 0, 800 , panel, true)); 
    }
  }

  public class ScaleAnimToHide extends ScaleAnimation {

    private int mMarginBottomFromY;
    private int mMarginBottomToY;
    private boolean mVanishAfter = false;
    private View mView;
    private LinearLayout.LayoutParams mLayoutParams;

    public ScaleAnimToHide(float fromX, float toX, float fromY, float toY, int duration,
        View view, boolean vanishAfter) {
      super(fromX, toX, fromY, toY);
      setDuration(duration);
      mView = view;
      mVanishAfter = vanishAfter;
      mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
      int height = mView.getHeight();
      // With Click's fromY 1 and toY 0, the bottom margin starts at the existing margin and ends
      // at minus (margin plus height), e.g. height 100 and margin 0 go from 0 to -100, pulling the
      // following views up over the shrinking panel.
      mMarginBottomFromY = (int) (height * fromY) + mLayoutParams.bottomMargin - height;
      mMarginBottomToY = (int) (0 - (height * toY + mLayoutParams.bottomMargin)) - height;
    }
   
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      super.applyTransformation(interpolatedTime, t);
      if (interpolatedTime < 1.0f) {
        int newMarginBottom = mMarginBottomFromY
            + (int) ((mMarginBottomToY - mMarginBottomFromY) * interpolatedTime);
        mLayoutParams.setMargins(mLayoutParams.leftMargin, mLayoutParams.topMargin,
            mLayoutParams.rightMargin, newMarginBottom);
        mView.getParent().requestLayout();
      } else if (mVanishAfter) {
        // On the final frame the panel is hidden with GONE, which is what Click's visibility check
        // later reads as closed.
        mView.setVisibility(View.GONE);
     }
   }
  }
  
  public class ScaleAnimToShow extends ScaleAnimation {

    private int mMarginBottomFromY;
    private int mMarginBottomToY;
    private View mView;
    private LinearLayout.LayoutParams mLayoutParams;

    /**
     * Parameters arrive as toX, fromX, toY, fromY and are reordered for the superclass, so Click's
     * (1, 1, 1, 0) scales Y from 0 to 1.
     */
    public ScaleAnimToShow(float toX, float fromX, float toY, float fromY, int duration,
        View view, boolean vanishAfter) {
      super(fromX, toX, fromY, toY);
      setDuration(duration);
      mView = view;
      mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
      // The panel becomes visible as soon as the animation is built, before it starts running.
      mView.setVisibility(View.VISIBLE);
      int height = mView.getHeight();
      mMarginBottomFromY = 0;
      mMarginBottomToY = height;
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      super.applyTransformation(interpolatedTime, t);
      if (interpolatedTime < 1.0f) {
        // The bottom margin moves from minus the height up to zero, e.g. height 100 at half time
        // gives 50 - 100 = -50, so the panel pushes the following rows down as it grows.
        int newMarginBottom = (int) ((mMarginBottomToY - mMarginBottomFromY) * interpolatedTime) - mMarginBottomToY;
        mLayoutParams.setMargins(mLayoutParams.leftMargin, mLayoutParams.topMargin,
            mLayoutParams.rightMargin, newMarginBottom);
        mView.getParent().requestLayout();
      } else {
        mView.refreshDrawableState();
      }

    }

  }

}
