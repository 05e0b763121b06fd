/*
 * Mutable recipe holder filled by FavoriteRecipes; _ID is the local row id or -1, and ID is the
 * site id.
 */
package hram.recipe.api;

public class Recipe {
	public long _ID;
	public int ID;
	public String Url;
	public String Name;
	public String Info;
	public String Image;
	public boolean SbS;
	public String Course;
	public String Ingredients;
	public String Icon;
	public String Html;
	
	public boolean Checked;
}
