/*
 * Builds a tree of course nodes once per process from a JSON raw resource. The single instance is
 * created when the class is first used, and its constructor fills the public nodes list at that
 * moment. CreateNode turns each JSON object and its nested "Nodes" array into a Node with
 * children, recursively. A read or parse failure is logged, leaving the top-level nodes added
 * before it.
 */
package hram.recipe.util;

import com.bugsense.trace.BugSenseHandler;

import hram.recipe.App;
import hram.recipe.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursesMap {

  /**
   * Initialized with the class, so App.getContext() must already return a context the first time
   * CoursesMap is touched.
   */
  private static CoursesMap _instance = new CoursesMap();

  public static synchronized CoursesMap getInstance() {
    return _instance;
  }
  
  public final List<Node> nodes = new ArrayList<Node>();

  private CoursesMap() {
    loadCourses();
  }

  private void loadCourses() {
    InputStream inputStream = App.getContext().getResources().openRawResource(R.raw.courses);
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));


    StringBuilder text = new StringBuilder();

    try {
      String line;
      while ((line = reader.readLine()) != null) {
        text.append(line);
      }
      String jsonText = text.toString();
      // readLine strips line ends, so the lines are joined without separators.
      JSONArray courses= new JSONArray(jsonText);
      
      for (int s = 0; s < courses.length(); s++)
      {
        JSONObject course = courses.getJSONObject(s);
        // Index s always equals the current size here, so this appends in file order.
        nodes.add(s, CreateNode(course));
      }
            
    }
    catch (Exception ex) {
      BugSenseHandler.log("CoursesMap", ex);
    } finally {
      try {
        reader.close();
      } catch (Exception ex) {
        BugSenseHandler.log("CoursesMap", ex);
      }
    }
  }

  /**
   * Each object needs "ID", "Name" and "Nodes" keys, even if Nodes is empty; a missing key throws
   * JSONException, which ends the whole load in loadCourses.
   */
  private Node CreateNode(JSONObject value) throws JSONException
  {
    Node node = new Node(value.getString("ID"), value.getString("Name"));
    JSONArray courses = value.getJSONArray("Nodes");
    for (int s = 0; s < courses.length(); s++)
    {
      JSONObject course = courses.getJSONObject(s);
      node.nodes.add(CreateNode(course));
    }
    
    return node;
  }
}
