/*
 * Receives a bitmap under a string id and exposes a Context.
 */
package hram.recipe.util;

import android.content.Context;
import android.graphics.Bitmap;

public interface IImageReciver {
	public void setImageBitmap(String id, Bitmap bitmap);
	public Context getContext();
}
