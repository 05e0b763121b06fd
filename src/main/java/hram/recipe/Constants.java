/*
 * Holds shared constants: the preference file name and its keys, cache directory names, intent
 * actions and intent extra keys, the database version, and the indexes of the main pages.
 */
package hram.recipe;

public abstract class Constants {
	public static final String TAG = "Recipe"; 
	
	public static final String ACTION_VOICE_SEARCH = "hram.recipe.appwidget.VOICE_SEARCH";
	public static final String ACTION_SEARCH = "hram.recipe.appwidget.SEARCH";
	
	/**
	 * Name of the SharedPreferences file that App reads the database-location setting from.
	 */
	public static final String SETTINGS_NAME = "settings";

	/**
	 * Keys inside that preferences file; changing a string loses the value stored under the old
	 * key.
	 */
	public static final String CURRENT_DATABASE_VERSION = "currentDatabaseVersion";
	public static final String DB_IS_UPDATING = "dBIsUpdating";
    public static final String DB_IS_DOWNLOADING = "dBIsDownloading";
    public static final String BASKET_CURRENT_TAB = "basketCurrentTab";
    public static final String BASKET_LAST_TIME_EDITED = "basketLastTimeEdited";
    public static final String FOUND_SD_CARD = "found_sd_card";
    public static final String USER_LOGIN = "userLogin";
    public static final String USER_NAME = "userName";
    public static final String CACHE_IMAGES_COUNT = "cacheImagesCount";
    public static final String CACHE_IMAGES_SIZE = "cacheImagesSize";
    public static final String CACHE_RECIPES_COUNT = "cacheRecipesCount";
    public static final String CACHE_RECIPES_SIZE = "cacheRecipesSize";    
    
    public static final String CACHE_DIR = "Recipes"; 
    public static final String PAGES_DIR = "Pages";
    
    public static final String UPDATE_PROGRESS = "update_progress";

    /**
     * Database schema version number.
     */
    public static final int DATABASE_VERSION = 9;

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, which fits in int arithmetic
     * before widening to long.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;

    //Intent extra from the activity
    public static final String RECIPE_URL = "hram.recipe.recipe_url"; 
    public static final String RECIPE_ID = "hram.recipe.recipe_id";
    public static final String INGRIDIENT_ID = "hram.recipe.ingridient_id"; 
    
    public static final String ADD_TO_BASKET = "hram.recipe.add_to_basket";
    public static final String GET_DETAILED_INFO = "hram.recipe.get_detailed_info";
    
    /**
     * Extra keys that pass a page to open along with its query selection, selection arguments and
     * index.
     */
    public static final String OPEN_PAGE = "hram.recipe.open_page";
    public static final String OPEN_PAGE_SELECTION = "hram.recipe.open_page_selection";
    public static final String OPEN_PAGE_SELECTIONARGS = "hram.recipe.open_page_selectionargs";
    public static final String OPEN_PAGE_INDEX = "hram.recipe.open_page_index";

    /**
     * Upper limit on the number of ingredients.
     */
    public static final int MAX_INGREDIENTS = 3;  

    /**
     * Page indexes from 0 to 3; they must stay distinct.
     */
    public static final int PAGE_COURSES = 0;
    public static final int PAGE_RECIPES = 1;
    public static final int PAGE_FAVORITES = 2;
    public static final int PAGE_NEWS = 3;  
}
