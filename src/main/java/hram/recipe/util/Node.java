/*
 * A tree node: an id and name fixed at construction, plus a mutable list of child nodes.
 */
package hram.recipe.util;

import java.util.ArrayList;
import java.util.List;

public class Node
{
  public final List<Node> nodes = new ArrayList<Node>();
  public final String ID;
  public final String Name;

  public Node(String id, String name) {
    ID = id;
    Name = name;
  }
}
