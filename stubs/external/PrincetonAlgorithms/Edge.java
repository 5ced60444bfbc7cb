// Stand-in for the weighted edge of the Princeton algorithms library (not served by a registry),
// with the members DistanceStatsComputer uses.
package external.PrincetonAlgorithms;

public class Edge implements Comparable<Edge> {
  final int v, w;
  final double weight;

  /**
   * No checks here, unlike the Princeton library, which rejects negative vertices and NaN weights.
   */
  public Edge(int v, int w, double weight) {
    this.v = v;
    this.w = w;
    this.weight = weight;
  }

  public double weight() { return weight; }

  public int compareTo(Edge e) { return Double.compare(weight, e.weight); }
}
