/*
 * Maps each of four link detail levels to its intermediate vertex count and looks a level up from
 * a count.
 */
package spade.vis.conn_vis.vis;

public enum LinkLoD {
  LOD1(10),
  LOD2(15),
  LOD3(25),
  LOD4(50);

  private int intermediateVertices;

  private LinkLoD(int iv) {
    intermediateVertices = iv;
  }

  public int intermediateVertices() {
    return intermediateVertices;
  }

  public static LinkLoD forIntermediateVerticesCount(int intermediateVertices) {
    LinkLoD result = null;
    for (LinkLoD ll : LinkLoD.values()) {
      if (ll.intermediateVertices == intermediateVertices) {
        result = ll;
        break;
      }
    }
    // This is null when no level has exactly that count, for example 20.
    return result;
  }
}
