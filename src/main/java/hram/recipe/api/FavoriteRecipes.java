/*
 * Parses a favorites HTML page with Jsoup into Recipe objects. It also reads the total count from
 * the page's paginator script and fills detail fields from a separate recipe page. The local
 * database row id of each recipe is looked up through the content provider.
 */
package hram.recipe.api;

import android.content.ContentResolver;
import android.database.Cursor;

import hram.recipe.App;
import hram.recipe.database.DictionaryProvider;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FavoriteRecipes{

	private Document doc;
	private String html;
	private int count = 0;
	
	public FavoriteRecipes(String html) throws FileFormatException{
		this.html = html;
		doc = Jsoup.parse(html);
	}
	
	public int getCount(){
		return GetFavoritesCount();
	}
	
	private int GetFavoritesCount(){
		// the page count is the second argument of a script call like
		// new Paginator( 1, 767, 10, 2, 'pag' );
		int count = 0;
		int index = html.indexOf("new Paginator(");
		if (index >= 0){
			int end = html.indexOf(");", index);
			if (end >= 0){
				String s = html.substring(index, end);
				String[] ss = s.split(",");
				try{
					// Counts ten recipes per page. For new Paginator( 1, 767, 10, 2, 'pag' ),
					// ss[1] is " 767", which gives 7670; if that text is not a number, the count
					// stays 0.
					count = 10 * Integer.parseInt(ss[1].replaceAll("\\s", ""));
				}
				catch(NumberFormatException e){
					
				}
			}			
		}
		
		return count;
	}
	
	public List<Recipe> GetRecipes(){
		
		List<Recipe> list = new ArrayList<Recipe>();
		Elements table = doc.select("table[class=uno_recipie]");
	    for (Element ite : table) {
	    	String url = ite.select("a[calss=recp_tip_link]").attr("href");
	    	int end = url.length() - 1;
	    	int begin = "http://www.povarenok.ru/recipes/show/".length();
	    	url = url.substring(begin, end);
	    	int id = Integer.parseInt(url);
	    	
	    	Recipe r = CreateRecipe(id, ite.toString());
	    	list.add(r);
	    }

	    return list;
	}

	public static Recipe CreateRecipe(int id, String html){
		Document doc = Jsoup.parse(html);
		
    	Recipe r = new Recipe();
    	r.Html = html;
    	
    	Element h1 = doc.select("h1").first();
    	Element a = h1.select("a").first();
        
    	// -1 when the recipe has no local row.
    	r._ID = GetLocalID(id);
    	r.ID = id;
        r.Url = a.attr("href");
        r.Name = a.text();
        
        // True when the heading holds an image.
        r.SbS = h1.select("img").size() > 0;

    	Element table = doc.select("table").first();

    	r.Icon = table.select("img[class=conima]").attr("src");
    	Element td = table.select("td[width=100%]").first();
    	r.Info = td.text();
    	// Info keeps only the text before the category label.
    	int last = r.Info.indexOf("Категория:");
    	r.Info = r.Info.substring(0, last);
    	    	
    	// Course becomes a list of the last path segments of the category links, each followed by
    	// a comma, for example "12,34,".
    	Elements n = td.select("nobr");
    	for (Element ite : n) {
    		String url = ite.select("a").attr("href");
    		int index = url.lastIndexOf("/");
    		String s = url.substring(index + 1);
    		if (r.Course == null){
    			r.Course = String.format("%s,", s);
    		}
    		else{
	        	r.Course += String.format("%s,", s);
    		}
    	}
    	
		return r;
	}

	public static void AddProperties(Recipe r, String html){
		Document doc = Jsoup.parse(html);
		r.Image = doc.select("img[class=conima]").attr("src");
		
		StringBuilder sb = new StringBuilder();
    	Elements li = doc.select("li[class=cat]");
        for (Element ite : li) {
        	Element a = ite.select("a").first();
        	String url = a.attr("href");
        	url = url.substring(url.lastIndexOf("/") + 1);
        	String ingridient = a.text();
        	
        	// amount follows the ingredient name, optionally after a dash
        	String s = ite.text();
        	// For li text "Flour - 200 g" with link text "Flour", the code takes " - 200 g", then
        	// " 200 g" after the dash; if the href ends in /15, it writes the line "- 15: 200 g".
        	int index = s.indexOf(ingridient) + ingridient.length();
        	s = s.substring(index);
        	
        	int i = s.indexOf("-");
        	if (i != -1){
        		s = s.substring(i + 1);
        	}
        	
        	sb.append(String.format("- %s:%s", url, s));
        	sb.append('\n');
        }
        r.Ingredients = sb.toString();
	}
	
    /**
     * Queries the recipes table for a matching recipe_id and returns the _id of the first row or
     * -1. The cursor is closed whether the query returns or throws.
     */
    private static int GetLocalID(int recipeID){    
    	ContentResolver cr = App.getContext().getContentResolver();
        String[] projection = new String[] {
        		"_id", "recipe_id"};
        String where = "recipe_id" +"="+ recipeID;
        Cursor mCursor = null;
        
        try{
            mCursor = cr.query(DictionaryProvider.RECIPES, projection, where, null, null);
            if (mCursor != null && mCursor.moveToFirst()){
            	return mCursor.getInt(mCursor.getColumnIndex("_id"));
            }
        }
        finally{
        	if (mCursor != null){
            	mCursor.close();
        	}
        }
        return -1;
    }	
}
