/*
 * Sets the keep-screen-on flag on one activity's window in Start and clears it in Stop, so the
 * screen stays on between the two calls.
 */
package hram.recipe.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen of an activity on while started.
 */
public class ScreenLock {

	private final Activity activity;

	public ScreenLock(Activity activity) {
		this.activity = activity;
	}

	public void Start() {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void Stop() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
