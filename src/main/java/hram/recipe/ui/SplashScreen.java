/*
 * Shows a splash screen, then moves on to HomeActivity. When the recipe database is ready it plays
 * a short ten-image animation; otherwise it tracks a database download or update through shared
 * preferences. onCreate picks the mode from two preference flags and a probe query. A background
 * thread does the waiting and posts image changes to the UI thread through mHandler. When neither
 * case applies, the screen only shows a message and stays.
 */
package hram.recipe.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import hram.recipe.Constants;
import hram.recipe.R;
import hram.recipe.database.DictionaryProvider;

public class SplashScreen extends Activity {
	
	static public final String TAG = "Recipe";
	
	protected boolean _active = true;
    protected boolean dbDownloaded = false;
    
	private Handler mHandler = new Handler();
	
	/**
	 * Position i pairs an ImageView ID here with the drawable at the same position in drawables;
	 * both arrays have ten entries, which the progress/10 mapping relies on.
	 */
	private int [] images = { R.id.image_ps01, R.id.image_ps02, R.id.image_ps03, R.id.image_ps04, R.id.image_ps05, R.id.image_ps06, R.id.image_ps07, R.id.image_ps08, R.id.image_ps09, R.id.image_ps10 };
	private int [] drawables = { R.drawable.ps_01, R.drawable.ps_02, R.drawable.ps_03, R.drawable.ps_04, R.drawable.ps_05, R.drawable.ps_06, R.drawable.ps_07, R.drawable.ps_08, R.drawable.ps_09, R.drawable.ps_10 };

	/**
	 * Index of the first image the next progress update redraws; it is touched only inside
	 * runnables posted to the UI thread.
	 */
	private int currentProgress = 0;
	
	private SharedPreferences preferences;
	private TextView text;
	/**
	 * Set when the database is ready; chooses the short animation over polling for progress.
	 */
	private boolean shortPreview = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        
        text = (TextView) findViewById(R.id.textView1);
        preferences = getSharedPreferences(Constants.SETTINGS_NAME, Activity.MODE_PRIVATE);
        
        try {
        	// Probe query on row 1 with a fixed search term; a cursor with at least one row counts
        	// as proof that the database is readable.
        	Uri uri = ContentUris.withAppendedId(DictionaryProvider.CONTENT_URI, 1);
        	Cursor cursor = managedQuery(uri, null, null, new String[] {"\u0441\u0430\u043b\u0430\u0442"}, null);
        	
        	boolean isDownloading = preferences.getBoolean(Constants.DB_IS_DOWNLOADING, false);
        	boolean isUpdating = preferences.getBoolean(Constants.DB_IS_UPDATING, false);
        	
        	// The ready case needs both flags clear; after that, downloading takes precedence over
        	// updating.
        	if( isDownloading == false && isUpdating == false && cursor != null && cursor.moveToFirst() == true ) {
        		shortPreview = true;
                text.setText(getString(R.string.start_programm));        
                
                // Store the current database version
        		SharedPreferences.Editor editor = preferences.edit();
                // Only the ready path records the bundled database version as the current one.
                editor.putInt(Constants.CURRENT_DATABASE_VERSION, Constants.DATABASE_VERSION);
                editor.commit();
        	}
        	else if( isDownloading == true){
        		text.setText(getString(R.string.load_bd));
        	} 
        	else if(isUpdating == true) {
        		text.setText(getString(R.string.update_bd));
        	}
        	else {
        		// With neither flag set and no usable row, no thread starts, so the screen never
        		// advances on its own.
        		text.setText(getString(R.string.no_sd));
        		return;
        	}
        } catch(Exception e) {
        	// Any failure of the probe or the preference reads ends the same way as the
        	// no-database case.
        	text.setText(getString(R.string.no_sd));
    		return;
        }
        
        Thread splashThread = new Thread() {
			@Override
            public void run() {
                try {
                	if( shortPreview == true ) {
		                // Ten images 50 ms apart take about half a second before GoNext runs.
		                for (int i = 0; i < images.length; i++) {
		                	dbDownloaded = true;
		                	final int index = i;
		                	mHandler.post(new Runnable() {
								@Override
								public void run() {
									ImageView im = (ImageView)findViewById(images[index]);
									im.setImageResource(drawables[index]);
									im.refreshDrawableState();
								}
							});
		                	
		                	sleep(50);
		                    }
                	}
                	else {                		
	                    // Polls every 500 ms and ends only when both flags are clear.
	                    while ( preferences.getBoolean(Constants.DB_IS_DOWNLOADING, false) == true
	                    		|| preferences.getBoolean(Constants.DB_IS_UPDATING, false) == true ) {
	                    	// A missing UPDATE_PROGRESS reads as 100, which the runnable treats as
	                    	// finished and draws nothing for.
	                    	final int progress = preferences.getInt(Constants.UPDATE_PROGRESS, 100);
	                    	
	                    	mHandler.post(new Runnable() {
								@Override
								public void run() {
									if( progress < 100 )
									{
				                    	// For example, progress 47 gives cur 4, so images
				                    	// currentProgress through 4 are filled; because progress
				                    	// is below 100, cur never exceeds 9, the last index.
				                    	int cur = progress / 10;
										for (int i = currentProgress; i <= cur; i++) {
											ImageView im = (ImageView)findViewById(images[i]);
											im.setImageResource(drawables[i]);
											im.refreshDrawableState();
										}

										// Stored as cur rather than cur+1, so the next update
										// draws image cur once more.
										currentProgress = cur;
									} 
									else {
										dbDownloaded = true;
									}									
								}
							});
                	
	                    	sleep(500);
		                 }
                	}
                }
                catch (Exception e) {
                }
                finally {
                	// Runs after either loop ends, and also after any exception in the thread.
                	GoNext();
                }
            }
        };
        
        splashThread.start();
	}

	@Override
    protected void onDestroy() {
        _active = false;
        mHandler = null;
        super.onDestroy();
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preferences, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.itemOptions:
        	OpenPreferences();
			handled = true;
            break;
        default:
        	handled = super.onOptionsItemSelected(item);
            break;
		}
        
		return handled;
    }

	private void OpenPreferences() {
		Intent intent = new Intent(this, Preferences.class);
		// Starts Preferences with CLEAR_TOP and NEW_TASK, so an existing Preferences instance is
		// brought forward with the activities above it cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * Finishes the splash first and then starts HomeActivity, so the splash leaves the back stack;
	 * finish does not stop the rest of this method.
	 */
	private void GoNext() {
		// Close splashscreen activity
		finish();
			
		// Open HomeActivity
		Intent intent = new Intent();
		intent.setClass(SplashScreen.this, HomeActivity.class);
		startActivity(intent);
	}
}
