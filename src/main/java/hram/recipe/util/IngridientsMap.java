/*
 * Holds two lookups between ingredient ids and names, loaded once from a JSON raw resource when
 * the eagerly created singleton is first touched. GetIngridient maps an id to a name, GetID maps a
 * name to an id, and GetIngridients lists the names. Any read or parse failure is silently
 * swallowed, leaving the maps with whatever entries came before it.
 */
package hram.recipe.util;

import hram.recipe.App;
import hram.recipe.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IngridientsMap {
  /**
   * Initialized with the class, so App.getContext() must be usable the first time IngridientsMap
   * is accessed.
   */
  private static IngridientsMap _instance = new IngridientsMap();

  public static synchronized IngridientsMap getInstance() {
    return _instance;
  }

  private HashMap<String, String> namesById = new HashMap<String, String>();
  private HashMap<String, String> idsByName = new HashMap<String, String>();


  private IngridientsMap() {
    LoadIngridients();
  }
  
  public String GetIngridient(String value)
  {
    // Returns null for an unknown id.
    return namesById.get(value);
  }

  public String GetID(String value)
  {
    return idsByName.get(value);
  }

  public String[] GetIngridients() {
    // Order follows HashMap iteration rather than file order; the array is empty if nothing
    // loaded.
    return namesById.values().toArray(new String[]{});
  }
  
  private void LoadIngridients() {
    InputStream inputStream = App.getContext().getResources().openRawResource(R.raw.ingridients);
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));


    StringBuilder text = new StringBuilder();

    try {
      String line;
      while ((line = reader.readLine()) != null) {
        text.append(line);
      }
      String jsonText = text.toString();
      JSONArray ingridients = new JSONArray(jsonText);
      
      for (int s = 0; s < ingridients.length(); s++)
      {
        JSONObject ingr    = ingridients.getJSONObject(s);
        // getString throws if either key is missing, which ends the load at this entry.
        String     id      = ingr.getString("ID");
        String     name = ingr.getString("Name");
        
        namesById.put(id, name);
        // A repeated id replaces its name in namesById, but the old name stays in idsByName
        // pointing to that id.
        idsByName.put(name, id);
      }
            
    }
    catch (Exception ex) {
    } finally {
      try {
        reader.close();
      } catch (IOException e) {
      }
    }
  }
}
