/*
 * A Node that also carries a value, a recipe string and a numeric recipe id, all set once.
 */
package hram.recipe.util;

public class IngridientNode extends Node {
  public final String Value;
  public final String Recipe;
  public final int RecipeID;


  public IngridientNode(String id, String name, String value, String recipe, int recipe_id) {
    super(id, name);
    Value = value;
    Recipe = recipe;
    RecipeID = recipe_id;
  }
}
