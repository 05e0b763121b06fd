/*
 * Exposes the recipe database as a content provider. A static UriMatcher turns each incoming URI
 * into an integer code, and query, insert, delete, update and getType switch on that code to pick
 * a call on the DictionaryDatabase created in onCreate. Search and suggestion queries take the
 * text from selectionArgs[0], lowercase it and request fixed column sets. Recipe, favorite and
 * basket URIs pass the caller's selection or values through. Unmatched URIs throw
 * IllegalArgumentException, except in update, which returns -1.
 */
package hram.recipe.database;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Provides access to the recipes database: search, suggestions, recipes,
 * favorites and the basket.
 */
public class DictionaryProvider extends ContentProvider {
    public static String TAG = "Recipe";

    /**
     * Read once during class initialization: the Uri constants and the matcher are built from this
     * value, so reassigning the field later changes neither.
     */
    public static String AUTHORITY = "hram.recipe.database.dictionaryprovider";
    // The content:// style URL for this table
    public static final Uri RECIPES = Uri.parse("content://" + AUTHORITY
	    + "/recipes");
    public static final Uri FAVORITES = Uri.parse("content://" + AUTHORITY
	    + "/favorites");
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
	    + "/dictionary");
    public static final Uri DETAILED = Uri.parse("content://" + AUTHORITY
	    + "/detailed");
    public static final Uri BASKET = Uri.parse("content://" + AUTHORITY
	    + "/basket");

    // MIME type for the result
    public static final String WORDS_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
	    + "/vnd.example.android.searchabledict";

    // MIME type for each word
    public static final String DEFINITION_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
	    + "/vnd.example.android.searchabledict";

    // UriMatcher stuff
    private static final int SEARCH_WORDS = 0;
    private static final int GET_WORD = 1;
    private static final int SEARCH_SUGGEST = 2;
    private static final int REFRESH_SHORTCUT = 3;
    private static final int GET_RECIPES = 4;
    private static final int GET_RECIPE = 5;
    private static final int GET_FAVORITES = 6;
    private static final int GET_DETAILED = 7;
    /**
     * Shares the value 7 with GET_DETAILED, so the matcher returns one code for both "detailed"
     * and "basket". Each switch handles both paths in whichever of the two cases it lists, and a
     * query on BASKET runs getIngridients.
     */
    private static final int GET_BASKET = 7;

    private static final UriMatcher sURIMatcher = buildUriMatcher();
    private DictionaryDatabase mDictionary;

    /**
     * Appends the row id as the last path segment, e.g. row 5 gives BASKET followed by /5; insert
     * returns this for a new basket row.
     */
    public static Uri buildBasketUri(long rowId) {
	return ContentUris.appendId(BASKET.buildUpon(), rowId).build();
    }

    public static Uri buildRecipeUri(long rowId) {
	return ContentUris.appendId(RECIPES.buildUpon(), rowId).build();
    }

    /**
     * Builds up a UriMatcher for all Uris handled by this provider.
     */
    private static UriMatcher buildUriMatcher() {
	// NO_MATCH is the code for the root and any path not added below, so unknown URIs reach each
	// switch's default.
	UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	// to get definitions...
	matcher.addURI(AUTHORITY, "dictionary", SEARCH_WORDS);
	// The # wildcard matches only a numeric segment, which getWord later reads back as the row id.
	matcher.addURI(AUTHORITY, "dictionary/#", GET_WORD);
	// to get suggestions...
	matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY,
		SEARCH_SUGGEST);
	// The trailing-segment forms map to the same code as the bare path, yet query still reads the
	// search text only from selectionArgs.
	matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
		SEARCH_SUGGEST);
	// shortcut refresh queries
	matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT,
		REFRESH_SHORTCUT);
	matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*",
		REFRESH_SHORTCUT);

	matcher.addURI(AUTHORITY, "recipes", GET_RECIPES);
	matcher.addURI(AUTHORITY, "recipes/#", GET_RECIPE);
	matcher.addURI(AUTHORITY, "favorites", GET_FAVORITES);
	matcher.addURI(AUTHORITY, "detailed", GET_DETAILED);
	matcher.addURI(AUTHORITY, "basket", GET_BASKET);
	return matcher;
    }

    @Override
    public boolean onCreate() {
	// Every query, insert, delete and update goes through this one DictionaryDatabase; returning
	// true reports the provider as loaded.
	mDictionary = new DictionaryDatabase(getContext());
	return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
	    String[] selectionArgs, String sortOrder) {
	Cursor cursor;
	// No branch passes sortOrder on.
	switch (sURIMatcher.match(uri)) {
	case SEARCH_SUGGEST:
	    // A null selectionArgs is rejected here; an empty array would instead fail on the [0]
	    // index.
	    if (selectionArgs == null) {
		throw new IllegalArgumentException(
			"selectionArgs must be provided for the Uri: " + uri);
	    }
	    cursor = getSuggestions(selectionArgs[0]);
	    break;
	case SEARCH_WORDS:
	    if (selectionArgs == null) {
		throw new IllegalArgumentException(
			"selectionArgs must be provided for the Uri: " + uri);
	    }
	    cursor = search(selectionArgs[0]);
	    break;
	// GET_WORD and GET_RECIPE both take the id from the last path segment and request all columns.
	case GET_WORD:
	    cursor = getWord(uri);
	    break;
	case REFRESH_SHORTCUT:
	    cursor = refreshShortcut(uri);
	    break;
	case GET_RECIPES:
	    cursor = getRecipes(selection, selectionArgs, projection);
	    break;
	case GET_RECIPE:
	    cursor = getWord(uri);
	    break;
	case GET_FAVORITES:
	    // Ignores the caller's selection and arguments and asks only for rows whose fav column
	    // matches "true", keeping just the projection.
	    cursor = mDictionary.query("fav MATCH ?", new String[] { "true" },
		    projection);
	    break;
	case GET_DETAILED:
	    cursor = mDictionary.getIngridients();
	    break;
	default:
	    throw new IllegalArgumentException("Unknown Uri: " + uri);
	}
	return cursor;
    }

    private Cursor getRecipes(String selection, String[] selectionArgs,
	    String[] projection) {
	return mDictionary.query(selection, selectionArgs, projection);
    }

    /**
     * Asks for the id plus the SearchManager suggestion columns, which the search UI reads by
     * those names.
     */
    private Cursor getSuggestions(String query) {
	query = query.toLowerCase();
	String[] columns = new String[] { BaseColumns._ID,
		SearchManager.SUGGEST_COLUMN_TEXT_1,
		SearchManager.SUGGEST_COLUMN_TEXT_2,
		SearchManager.SUGGEST_COLUMN_ICON_1,
		SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };

	return mDictionary.getWordMatches(query, columns);
    }

    private Cursor search(String query) {
	query = query.toLowerCase();
	String[] columns = new String[] { BaseColumns._ID,
		"course", "name" };

	return mDictionary.getWordMatches(query, columns);
    }

    /**
     * The last segment is the numeric id matched by dictionary/# or recipes/#; null is passed as
     * the column list.
     */
    private Cursor getWord(Uri uri) {
	String rowId = uri.getLastPathSegment();
	return mDictionary.getWord(rowId, null);
    }

    /**
     * Requests the shortcut-id and intent-data columns that a shortcut refresh needs, for the id
     * in the last segment.
     */
    private Cursor refreshShortcut(Uri uri) {
	String rowId = uri.getLastPathSegment();
	String[] columns = new String[] { BaseColumns._ID,
		"course", "name",
		SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
		SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };
	return mDictionary.getWord(rowId, columns);
    }

    /**
     * Returns the MIME type for the supported Uris.
     */
    @Override
    public String getType(Uri uri) {
	// Only the four search codes have types; recipe, favorites, detailed and basket URIs throw
	// here.
	switch (sURIMatcher.match(uri)) {
	case SEARCH_WORDS:
	    return WORDS_MIME_TYPE;
	case GET_WORD:
	    return DEFINITION_MIME_TYPE;
	case SEARCH_SUGGEST:
	    return SearchManager.SUGGEST_MIME_TYPE;
	case REFRESH_SHORTCUT:
	    return SearchManager.SHORTCUT_MIME_TYPE;
	default:
	    throw new IllegalArgumentException("Unknown URL " + uri);
	}
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
	Uri result;
	switch (sURIMatcher.match(uri)) {
	case GET_RECIPES:
	    // A row id of 0 or below counts as failure and is raised as SQLException rather than
	    // returned.
	    long rowID = mDictionary.addRecipe(values);
	    // If record is added successfully
	    if (rowID > 0) {
		result = buildRecipeUri(rowID);
	    } else {
		throw new SQLException("Failed to insert row into " + uri);
	    }
	    break;
	case GET_BASKET:
	    // Reuses rowID declared in the previous case, since all cases of a switch share one scope.
	    rowID = mDictionary.addIngridient(values);
	    // If record is added successfully
	    if (rowID > 0) {
		result = buildBasketUri(rowID);
	    } else {
		throw new SQLException("Failed to insert row into " + uri);
	    }
	    break;
	default:
	    throw new IllegalArgumentException("Unknown URL " + uri);
	}
	return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
	// Deletes basket rows by the caller's selection and returns the count; no single-row basket
	// URI is matched.
	switch (sURIMatcher.match(uri)) {
	case GET_BASKET:
	    return mDictionary.deleteIngridient(selection, selectionArgs);

	default:
	    throw new IllegalArgumentException("Unknown URL " + uri);
	}
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
	    String[] selectionArgs) {
	// Only favorites can be updated; other URIs return -1 instead of throwing.
	switch (sURIMatcher.match(uri)) {
	case GET_FAVORITES:
	    return mDictionary.updateFavorite(values, selection, selectionArgs);

	default:
	    return -1;
	}
    }

}
