/*
 * Checked exception with no fields; the FavoriteRecipes constructor declares it.
 */
package hram.recipe.api;

public class FileFormatException extends Exception {
	private static final long serialVersionUID = -7715145711630849813L;
}
