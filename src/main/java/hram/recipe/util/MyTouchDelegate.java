package hram.recipe.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class MyTouchDelegate {
  /**
   * Lets touches anywhere inside bigView go to smallView. Only one delegate is kept per view, so a
   * second call replaces the first.
   */
  public static void ExpandTouchArea(final View bigView,
      final View smallView) {
    bigView.post(new Runnable() {
      @Override
      public void run() {

        //Posted to the view's message queue so that it is laid out
        //before its size is read
        Rect bounds = new Rect(0, 0, bigView.getWidth(), bigView.getHeight());
        // Bounds are in bigView's own coordinates, so the area covers all of bigView.
        bigView.setTouchDelegate(new TouchDelegate(bounds, smallView));

      }
    });
  }
}
