// Stand-in for the edge-weighted undirected graph of the Princeton algorithms library.
package external.PrincetonAlgorithms;

import java.util.ArrayList;
import java.util.List;

public class EdgeWeightedGraph {
  final int nVertices;
  final List<Edge> edges = new ArrayList<>();

  public EdgeWeightedGraph(int nVertices) { this.nVertices = nVertices; }

  /**
   * Unchecked; the Princeton library rejects vertices out of range.
   */
  public void addEdge(Edge e) { edges.add(e); }
}
