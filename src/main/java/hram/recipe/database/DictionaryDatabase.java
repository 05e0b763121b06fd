/*
 * Stores recipes in an SQLite FTS3 table and shopping-basket ingredients in a plain table, and
 * answers the app's searches over them. Recipe lookups go through query(), which maps requested
 * columns to SQL via a static projection map, so names can come back under the search suggestion
 * column names; basket and favorite methods talk to the database directly and return -1 when
 * something throws. The nested open helper creates both tables on first open and fills the recipe
 * table from zipped JSON assets on a background thread. On upgrade it chains UpdateToN steps that
 * build a list of assets, then loads that list on its own thread. Both threads report progress and
 * busy flags through SharedPreferences.
 */
package hram.recipe.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import hram.recipe.Constants;
import hram.recipe.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictionaryDatabase {
    private final DictionaryOpenHelper mDatabaseOpenHelper;
    /**
     * Built once for the class. When a caller passes null columns, SQLiteQueryBuilder selects
     * every value in this map; a requested column missing from the map is refused by the builder.
     */
    private static final HashMap<String,String> mColumnMap = buildColumnMap();
    public static final String KEY_WORD = SearchManager.SUGGEST_COLUMN_TEXT_1;
    public static final String KEY_DEFINITION = SearchManager.SUGGEST_COLUMN_TEXT_2;    
    private static final String DATABASE_NAME = "Recipes";
    private static final String FTS_VIRTUAL_TABLE = "RecipeDictionary";  
    public static final String INGREDIENTS = "ingredients";
    public static final String SbS = "sbs";
    public static final String FAV = "fav";
    public static final String NAME = "name";
    public static final String COURSE = "course";
    public static final String INFO = "info";
    public static final String URL = "url";
    public static final String IMAGE = "image";
    public static final String ICON = "icon";
    public static final String RECIPE_ID = "recipe_id";
    public static final String TRUE = "true"; 
    public static final String FALSE = "false";
    public static final String INGREDIENT_ID = "ingredient_id";
    public static final String INGREDIENT_VALUE = "ingredient_value";
   
    private static final String BASKET_TABLE = "Basket";

    public static final String KEY_ICON = SearchManager.SUGGEST_COLUMN_ICON_1;
    
    private final Context context;
    
    public DictionaryDatabase(Context context) {
        this.context = context;
        mDatabaseOpenHelper = new DictionaryOpenHelper(context);
    }
    
    private static HashMap<String,String> buildColumnMap() {
        HashMap<String,String> map = new HashMap<String,String>();
        // For example, a request for KEY_WORD becomes "name AS suggest_text_1", so search
        // suggestions show the recipe name as their first line.
        map.put(KEY_WORD, NAME + " AS " + KEY_WORD);
        map.put(KEY_DEFINITION, INFO + " AS " + KEY_DEFINITION);
        map.put(KEY_ICON, ICON + " AS " + KEY_ICON);
        map.put(RECIPE_ID, RECIPE_ID);
        map.put(ICON, ICON);
        map.put(IMAGE, IMAGE);
        map.put(URL, URL);
        map.put(INFO, INFO);
        map.put(COURSE, COURSE);
        map.put(NAME, NAME); 
        map.put(INGREDIENTS, INGREDIENTS);
        map.put(FAV, FAV);
        map.put(SbS, SbS);
        // FTS3 tables have no declared integer key, so the implicit rowid is exposed as _id for
        // cursor adapters and as the suggestion's intent data id and shortcut id.
        map.put(BaseColumns._ID, "rowid AS " +
                BaseColumns._ID);
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS " +
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "rowid AS " +
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
        return map;
    }
    
    /**
     * Looks up one row by its FTS rowid; the id is bound as an argument rather than pasted into
     * the SQL.
     */
    public Cursor getWord(String rowId, String[] columns) {
        String selection = "rowid = ?";
        String[] selectionArgs = new String[] {rowId};

        return query(selection, selectionArgs, columns);
        
        /* This builds a query that looks like:
         *     SELECT <columns> FROM <table> WHERE rowid = <rowId>
         */
    }
    
    /**
     * Returns a Cursor over all recipes whose name matches the query as a prefix
     *
     * @param query text to search for
     * @param columns The columns to include, if null then all are included
     * @return Cursor positioned to the first match, or null if none found.
     */
    public Cursor getWordMatches(String query, String[] columns) {
        String selection = KEY_WORD + " MATCH ?";
        
        String uppercase = asUpperCaseFirstChar(query);
        
        // For query "soup" the argument is "soup* OR Soup* OR «Soup*": prefix matches for the text
        // as typed, for it with a capital first letter, and for that capital form with « in front.
        String[] selectionArgs = new String[] {query + "*" + " OR " + uppercase + "*" + " OR " + "«" + uppercase + "*" };
        
        return query(selection, selectionArgs, columns);
        
        /* This builds a query that looks like:
         *     SELECT <columns> FROM <table> WHERE <KEY_WORD> MATCH 'query*'
         * which is an FTS3 search for the query text (plus a wildcard) inside the word column.
         *
         * - "rowid" is the unique id for all FTS3 tables.
         * - the "*"_in the MATCH expression is treated as a prefix query.
         */
    }    
    
    public Cursor getCoursesMatches(String query, String[] columns) {
        // No wildcard is added here, so the course text must match whole terms rather than
        // prefixes.
        String selection =  "course" + " MATCH ?";
        String[] selectionArgs = new String[] {query};
        
        return query(selection, selectionArgs, columns);
        
        /* This builds a query that looks like:
         *     SELECT <columns> FROM <table> WHERE course MATCH 'query'
         */
    }
    
    /**
     * Null and empty input come back unchanged; "soup" becomes "Soup" and "a" becomes "A".
     */
    private final static String asUpperCaseFirstChar(final String target) {
        return (target == null || target.length() == 0) ? target : ""
                + Character.toUpperCase(target.charAt(0))
                + ((target.length() > 1) ? target.substring(1) : "");
    }
    
    /**
     * All recipe queries end here. It returns null when the database cannot be opened or no row
     * matches, closing the empty cursor first, so a non-null result always holds at least one row,
     * already positioned on it, ordered by recipe_id.
     */
    public Cursor query(String selection, String[] selectionArgs, String[] columns) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(FTS_VIRTUAL_TABLE);
        builder.setProjectionMap(mColumnMap);
        SQLiteDatabase db;
        try {
            db = mDatabaseOpenHelper.getReadableDatabase();
        } catch (Exception e) {
        	return null;
        }

        Cursor cursor = builder.query(db, columns, selection, selectionArgs, null, null, RECIPE_ID + " ASC");

        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        
        return cursor;
    }
    
    /**
     * Returns the number of rows changed, or -1 if opening the database or the update throws.
     */
    public int updateFavorite(ContentValues cv, String whereClause, String[] whereArgs )
    {
    	int result = -1;
    	try
    	{
    		SQLiteDatabase db = this.mDatabaseOpenHelper.getWritableDatabase();
    		result = db.update(FTS_VIRTUAL_TABLE, cv, whereClause, whereArgs);
    	}
    	catch (Exception e){}
        return result;
    }
    
    /**
     * Unlike query(), this returns an open cursor even when the basket is empty, and exceptions
     * are not caught. ingredient_id is a TEXT column, so ordering is textual: "10" sorts before
     * "2".
     */
    public Cursor getIngridients() {
        String selectQuery = "SELECT * FROM " + BASKET_TABLE + " ORDER BY " + INGREDIENT_ID + " ASC";

        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();

        return db.rawQuery(selectQuery, null);

      }
    
    /**
     * Returns the new row id, or -1 on failure. Naming _id as the null column lets an empty
     * ContentValues still insert a row, and the INTEGER PRIMARY KEY then receives an assigned
     * value.
     */
    public long addIngridient(ContentValues cv )
    {
    	long result = -1;
    	try
    	{
    		SQLiteDatabase db = this.mDatabaseOpenHelper.getWritableDatabase();
   
    		result = db.insert(BASKET_TABLE, "_id", cv);
    	}
    	catch (Exception e){}
        return result;
    }
    
    /**
     * Returns the number of rows deleted, or -1 on an exception; a null whereClause deletes every
     * basket row.
     */
    public int deleteIngridient(String whereClause, String[] whereArgs )
    {
		int result = -1;
		try
    	{
    		SQLiteDatabase db = this.mDatabaseOpenHelper.getWritableDatabase();
   
    		result = db.delete(BASKET_TABLE, whereClause, whereArgs);
    	}
    	catch (Exception e){}
        return result;
    }

	/**
	 * No null column is given, so an empty ContentValues makes the insert fail and the method
	 * returns -1.
	 */
	public long addRecipe(ContentValues cv )
	{
    	long result = -1;
    	try
    	{
    		SQLiteDatabase db = this.mDatabaseOpenHelper.getWritableDatabase();
    		result = db.insert(FTS_VIRTUAL_TABLE, null, cv);
    	}
    	catch (Exception e){}
        return result;
    }	
        
    /**
     * Owns schema creation and the asset loading behind it. Loading happens on threads started
     * from onCreate and onUpgrade, so those callbacks return before the data is in place; callers
     * watch the preference flags and progress to know when it is done.
     */
    static class DictionaryOpenHelper extends SQLiteOpenHelper {
        
        private final Context mHelperContext;
        /**
         * Keeps the database handed to onCreate or onUpgrade so the background threads can keep
         * writing to it after the callback returns.
         */
        private SQLiteDatabase mDatabase;
        
        private static final String FTS_TABLE_CREATE =
                    "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE +
                    " USING fts3 (" + RECIPE_ID + ", " +  ICON + ", " + 
                    IMAGE + ", " + URL + ", " + INFO + ", "+ COURSE + ", " + NAME + ", " + FAV + ", " + SbS + ", " + INGREDIENTS + ");";
        private static final String  CREATE_BASKET_TABLE = 
                "CREATE TABLE " + BASKET_TABLE + " (" +
                	"_id INTEGER PRIMARY KEY," +
                	RECIPE_ID + " INTEGER, " +
                    INGREDIENT_ID + " TEXT, " +
                    INGREDIENT_VALUE + " TEXT" +
                ");";
        /**
         * Asset paths read from a string array resource by InitUrls; the upgrade steps index into
         * it up to position 27, so it needs at least 28 entries.
         */
        String[] installURLs;
    	/**
    	 * Starts empty; each upgrade step puts its range of assets in front of what earlier steps
    	 * added.
    	 */
    	String[] updateURLs = new String[0];
    	SharedPreferences preferences;
     	
        
		private AssetManager assetManager;
		DictionaryOpenHelper(Context context) {
            // loadDictionary stores this same version. A new version also
            // needs its own UpdateToN step in the onUpgrade chain.
            super(context, DATABASE_NAME, null, Constants.DATABASE_VERSION);
            this.mHelperContext = context;
            preferences = context.getSharedPreferences(Constants.SETTINGS_NAME, Context.MODE_PRIVATE);
            assetManager = context.getAssets();
        }
		
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both tables must exist before loadDictionary starts, since its thread inserts into
            // the FTS table straight away.
            mDatabase = db;
            mDatabase.execSQL(FTS_TABLE_CREATE);  
            mDatabase.execSQL(CREATE_BASKET_TABLE);
            loadDictionary();        
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
        }
        
        private void InitUrls()
        {

        	installURLs = mHelperContext.getResources().getStringArray(R.array.db_urls_array1);

        }

        
        @Override
        public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) 
        {
        	// The updating flag is committed before the thread starts, and the thread's finally
        	// block records newVersion and clears every flag even if a step or a load throws.
        	preferences.edit().putBoolean(Constants.DB_IS_UPDATING, true).commit();
        	mDatabase = db;
        	
        	InitUrls();

        	new Thread(new Runnable()
            {
                public void run()
                {
                	try{
                		// Each step acts only when the version it receives is its own starting
                		// version and still differs from newVersion. From version 5 to 9:
                		// UpdateTo6 queues asset 25, UpdateTo7 drops and recreates the FTS table
                		// and restarts the list with assets 0 to 25, UpdateTo8 puts 26 and 27 in
                		// front, UpdateTo9 creates the basket table, and then all 28 assets are
                		// loaded.
                		int currentVersion = UpdateTo4(oldVersion, newVersion);
                		currentVersion = UpdateTo5(currentVersion,  newVersion);
                		currentVersion = UpdateTo6(currentVersion,  newVersion);
                		currentVersion = UpdateTo7(currentVersion,  newVersion);
                		currentVersion = UpdateTo8(currentVersion,  newVersion);
                		UpdateTo9(currentVersion,  newVersion);
                		updateDictionary(updateURLs);
                	}
                	catch(Exception e){}
                	finally
                	{
                		SharedPreferences.Editor editor = preferences.edit();
                    	editor.putInt(Constants.CURRENT_DATABASE_VERSION, newVersion);	
                    	editor.putBoolean(Constants.DB_IS_UPDATING, false);	
                    	editor.putBoolean(Constants.DB_IS_DOWNLOADING, false);
                    	editor.commit();
                	}
                    
                }
            }).start();
        }
        
        final int UpdateTo4(int currentVersion,final int newVersion)
        {
        	if (currentVersion == 3 && currentVersion != newVersion)
        	{
            	updateURLs = GetSummIds(installURLs, 12, 20, updateURLs);
            	currentVersion++;
        	}
        	
        	return currentVersion;
        }
        
        final int UpdateTo5(int currentVersion,final int newVersion)
        {
        	if (currentVersion == 4 && currentVersion != newVersion)
        	{
            	updateURLs = GetSummIds(installURLs, 20, 25, updateURLs);
            	currentVersion++;
        	}
        	
        	return currentVersion;
        }
        
        final int UpdateTo6(int currentVersion,final int newVersion)
        {
        	if (currentVersion == 5 && currentVersion != newVersion)
        	{
            	updateURLs = GetSummIds(installURLs, 25, 26, updateURLs);
            	currentVersion++;
        	}
        	
        	return currentVersion;
        }      
        
        final int UpdateTo7(int currentVersion,final int newVersion)
        {
        	if (currentVersion == 6 && currentVersion != newVersion)
        	{
        		// The recipe table is rebuilt empty here, which is why the list queued by earlier
        		// steps is discarded and every asset from 0 to 25 is queued again.
        		mDatabase.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
                mDatabase.execSQL(FTS_TABLE_CREATE);
                updateURLs = new String[0];
            	updateURLs = GetSummIds(installURLs, 0, 26, updateURLs);
            	currentVersion++;
        	}
        	
        	return currentVersion;
        }
        
        final int UpdateTo8(int currentVersion,final int newVersion)
        {
        	if (currentVersion == 7 && currentVersion != newVersion)
        	{
            	updateURLs = GetSummIds(installURLs, 26, 28, updateURLs);
            	currentVersion++;
        	}
        	
        	return currentVersion;
        }   
        

        final int UpdateTo9(int currentVersion,final int newVersion)
        {
        	if (currentVersion == 8 && currentVersion != newVersion)
        	{
        		// The basket table first appears in version 9; databases created fresh get it from
        		// onCreate instead.
        		mDatabase.execSQL(CREATE_BASKET_TABLE);
            	currentVersion++;
        	}
        	
        	return currentVersion;
        }
        
        
        
        /**
         * Returns ids[firstValue] to ids[lastValue - 1] followed by secondIds. With firstValue 12,
         * lastValue 20 and two entries in secondIds, the result holds ten paths: eight from ids,
         * then the two old ones. lastValue must not exceed ids.length, and firstValue must not
         * exceed lastValue.
         */
        private static String[] GetSummIds(String[] ids, int firstValue, int lastValue, String[] secondIds)
        {
        	String[] result = new String[secondIds.length + (lastValue-firstValue)];
        	int next = 0;
        	for (int i = firstValue; i < lastValue; i++)
        	{
        		result[next++] = ids[i];
        	}
        	
        	for (int i=0; i< secondIds.length; i++)
        	{
        		result[next++] = secondIds[i];
        	}
        	
        	return result;
        }

        /**
         * First install path: a failure in one asset is swallowed so the remaining assets still
         * load. Progress before asset i is i*100/length, so with 26 assets, asset 13 reports 50.
         * The finally block stores DATABASE_VERSION as current and clears both busy flags.
         */
        private void loadDictionary() {
            	preferences.edit().putBoolean(Constants.DB_IS_DOWNLOADING, true).commit();
            	InitUrls();
            	new Thread(new Runnable()
                {
                    public void run()
                    {
                    	try{                    	
	                    	for (int i =0;i < installURLs.length; i++)
	                    	{
	                    		SetProgress(i*100/installURLs.length);
	                    		try 
	                        	{
	                    			loadRecipesFromUrl(installURLs[i]);
	                        	} catch (Exception e) {}
	                    	}
	                    	SetProgress(100);
                    	}
                    	finally
                    	{
                    		SharedPreferences.Editor editor = preferences.edit();
                        	editor.putInt(Constants.CURRENT_DATABASE_VERSION, Constants.DATABASE_VERSION);	
                        	editor.putBoolean(Constants.DB_IS_DOWNLOADING, false);	
                        	editor.putBoolean(Constants.DB_IS_UPDATING, false);	
                        	editor.commit();
                    	}

                    }

                }).start();
        }
               
        /**
         * Runs on the caller's thread, here the upgrade thread. An empty list writes 1 and then
         * 100 and never reaches the division; otherwise progress moves as in loadDictionary, for
         * example 25 before the eighth of 28 assets.
         */
        final void updateDictionary(String[] updateIDs) {
            	SetProgress(1);

            	for (int i =0;i < updateIDs.length; i++)
            	{
            		SetProgress(i*100/updateIDs.length);
            		try 
                	{
            			loadRecipesFromUrl(updateIDs[i]);
                	} catch (Exception e) {}
            	}
            	SetProgress(100);
        }
               
        
        final void SetProgress(int progress)
        {
        	// Committed synchronously so the UI can read the progress from preferences while
        	// the load runs.
        	SharedPreferences.Editor editor = preferences.edit();
        	editor.putInt(Constants.UPDATE_PROGRESS, progress);	
        	editor.commit();
        }
        
        /**
         * Decodes one zipped asset as a JSON array of recipe objects, using the platform default
         * charset. Each object needs ID, Icon, Image, Url, Info, Course, Name, SbS and an
         * Ingredients array; a missing key throws, the transaction is never marked successful, and
         * endTransaction rolls back every row from that asset. The fav column always starts as
         * "no".
         */
        final void loadRecipesFromUrl(String res_url) throws IOException, JSONException {
           
        	ByteArrayOutputStream zipData = null;
        	DatabaseUtils.InsertHelper ih = null;

            try {

            	System.gc();
            	zipData = ReadZipData(res_url);
            	JSONArray array = new JSONArray(new String(zipData.toByteArray()));
            	JSONObject recipe;
            	ih = new DatabaseUtils.InsertHelper(mDatabase, FTS_VIRTUAL_TABLE);
            		// Column indices are looked up once so the loop only binds values.
            		final int recipe_idColumn = ih.getColumnIndex(RECIPE_ID);
            		final int iconColumn = ih.getColumnIndex(ICON);
            		final int image_urlColumn = ih.getColumnIndex(IMAGE);
            		final int urlColumn = ih.getColumnIndex(URL);
                	final int infoColumn = ih.getColumnIndex(INFO);
            		final int courseColumn = ih.getColumnIndex(COURSE);
            		final int nameColumn = ih.getColumnIndex(NAME);
            		final int sbsColumn = ih.getColumnIndex(SbS);
            		final int favColumn = ih.getColumnIndex(FAV);
            		final int ingredientsColumn = ih.getColumnIndex(INGREDIENTS);

            		
            		// One transaction per asset keeps thousands of inserts to a single commit.
            		this.mDatabase.beginTransaction(); 

                for(int i=0;i<array.length();i++)
                {
                	
                	recipe = array.getJSONObject(i);  
                	
                	ih.prepareForInsert();
                	             	
                	ih.bind(recipe_idColumn, recipe.getInt("ID"));
                	ih.bind(iconColumn, recipe.getString("Icon"));
                	ih.bind(image_urlColumn, recipe.getString("Image"));
                	ih.bind(urlColumn, recipe.getString("Url"));
                	ih.bind(infoColumn, recipe.getString("Info"));
                	ih.bind(courseColumn, recipe.getString("Course"));
                	ih.bind(nameColumn, recipe.getString("Name"));
                	ih.bind(sbsColumn, recipe.getString("SbS"));
                	ih.bind(favColumn, "no");
                	
                	// Each ingredient is followed by a newline: ["salt","egg"] is stored as
                	// "salt\negg\n".
                	final StringBuilder ingredientsText = new StringBuilder();
                	JSONArray ingredients = recipe.getJSONArray("Ingredients");
                	for (int k =0; k < ingredients.length(); k++) {
                		ingredientsText.append(ingredients.getString(k));
                		ingredientsText.append('\n');
                		 }                 	
                	 ih.bind(ingredientsColumn, ingredientsText.toString());
                	 
                     ih.execute();
                }
                mDatabase.setTransactionSuccessful();             
            } finally {
            	if (zipData != null)
            		try {
            			zipData.close();
            		} catch (IOException e) {}
            	// Checked because an exception thrown before beginTransaction leaves no
            	// transaction to end.
            	if( mDatabase.inTransaction())
            		mDatabase.endTransaction();  	
            	if (ih != null)
            		ih.close();
            } 
        }

        /**
         * Reads the asset at this path as a zip and appends the bytes of every entry, one after
         * another, into a single in-memory buffer; the zip stream is closed even when reading
         * fails.
         */
        private ByteArrayOutputStream ReadZipData(String res_url) throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipInputStream zis = new ZipInputStream(assetManager.open(res_url));    
            try{
	            ZipEntry ze;      
	            while ((ze = zis.getNextEntry()) != null) {
	
	                byte[] buffer = new byte[1024];
	                int count;
	
	                while ((count = zis.read(buffer)) != -1) {
	                    baos.write(buffer, 0, count);
	                }
	
	            }
            }
	            finally
	            {
            		zis.close();
	            }
        return baos;
        }
    }
}
