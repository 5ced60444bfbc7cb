// Stand-in for the Kruskal minimum spanning tree (forest) of the Princeton algorithms library:
// edges by ascending weight, joined with a union-find unless they close a cycle.
package external.PrincetonAlgorithms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KruskalMST {
  private double weight = 0;

  /**
   * Only the total weight is kept; the Princeton library's version also records the tree edges.
   */
  public KruskalMST(EdgeWeightedGraph g) {
    int[] parent = new int[g.nVertices];
    for (int i = 0; i < parent.length; i++) parent[i] = i;
    List<Edge> edges = new ArrayList<>(g.edges);
    Collections.sort(edges);
    for (Edge e : edges) {
      int a = find(parent, e.v), b = find(parent, e.w);
      if (a != b) {
        parent[a] = b;
        weight += e.weight;
      }
    }
  }

  private static int find(int[] parent, int x) {
    while (parent[x] != x) x = parent[x] = parent[parent[x]];
    return x;
  }

  /** total weight of the tree edges */
  public double weight() { return weight; }
}
