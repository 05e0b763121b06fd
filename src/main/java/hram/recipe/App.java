/*
 * Sets up the application at start: crash reporting, a static application Context for code that
 * has none, and the ingredient and course singleton maps. It also sends database files to the
 * app's external files directory when the pr_db_on_sd preference is on (default true) and that
 * directory exists, and to internal storage otherwise. getDatabasePath and openOrCreateDatabase
 * make the same test, so both ways of opening a database reach the same file.
 */
package hram.recipe;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.bugsense.trace.BugSenseHandler;

import hram.recipe.R;
import hram.recipe.util.CoursesMap;
import hram.recipe.util.IngridientsMap;

import java.io.File;

public class App extends Application {
	private static Context mContext;
	private IngridientsMap ingridients;
	private CoursesMap courses;
	
	@Override
	public void onCreate() {
		super.onCreate();
		BugSenseHandler.setup(this, "YOUR_BUGSENSE_API_KEY");
		mContext = this;
		ingridients = IngridientsMap.getInstance();
		courses = CoursesMap.getInstance();
	}
    
    /**
     * Returns null until onCreate has run, because mContext is set only there.
     */
    public static Context getContext(){
		return mContext;
	}
    
    @Override
	public File getDatabasePath(String name) {
		// SQLiteOpenHelper opens this path without calling openOrCreateDatabase, so it follows the
		// same setting.
		File dir = getExternalFilesDir(null);
		// Both conditions are needed: getExternalFilesDir returns null when external storage is
		// unavailable, and in that case the default internal path is used even though the
		// preference is on.
		if (dir != null && getSharedPreferences(Constants.SETTINGS_NAME, MODE_PRIVATE).getBoolean(getString(R.string.pr_db_on_sd), true))
			return new File(dir, name);
		return super.getDatabasePath(name);
	}

    @Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
    	SharedPreferences pref = getSharedPreferences(Constants.SETTINGS_NAME, MODE_PRIVATE);
    	boolean db_on_sd = pref.getBoolean(getString(R.string.pr_db_on_sd), true);
		try{
	    	if (!db_on_sd){
				return super.openOrCreateDatabase(name, mode, factory);
	    	}
	    	else{
		    	File myFile = getExternalFilesDir(null);
		    	if (myFile == null) return super.openOrCreateDatabase(name, mode, factory);
				myFile = new File(myFile, name);
				return SQLiteDatabase.openDatabase(myFile.getAbsolutePath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
	    	}
		}
		finally{
			// Runs after the open, whether it returned or threw, and writes back the value it
			// read, so a missing key is stored as its default of true.
			pref.edit().putBoolean(getString(R.string.pr_db_on_sd), db_on_sd).commit();
		}
    }
}
