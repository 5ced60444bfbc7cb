/*
 * Screens a five-row table of two maximised criteria for Pareto rows with Finder.findPareto
 * against a point, checking the rows kept, the capping of values at the point, and the error when
 * the point has the wrong length.
 */
package valralio.server;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class FinderTest {

  static VMT table() throws Exception {
    VMT vmt = new VMT();
    vmt.parse("name,a,b\n#,+,+\np,1,3\nq,3,1\nr,2,2\ns,1,1\nt,2,1\n");
    return vmt;
  }

  @Test
  void paretoScreeningDropsDominatedRows() throws Exception {
    // The point 10,10 caps nothing: s (1,1) and t (2,1) are dominated by r (2,2), so p, q and r
    // remain.
    VMT pareto = new Finder().findPareto(table(), new double[] {10, 10});
    assertEquals("name\ta\tb\n#\t+\t+\np\t1.0\t3.0\nq\t3.0\t1.0\nr\t2.0\t2.0", pareto.toString());
  }

  @Test
  void valuesBeyondThePointCountAsThePoint() throws Exception {
    // with a <= 2 wanted, q's 3 counts as 2, so r (2,2) dominates it
    VMT pareto = new Finder().findPareto(table(), new double[] {2, 10});
    assertEquals("name\ta\tb\n#\t+\t+\np\t1.0\t3.0\nr\t2.0\t2.0", pareto.toString());
  }

  @Test
  void pointMustHaveOneValuePerCriterion() {
    Exception e = assertThrows(Exception.class, () -> new Finder().findPareto(table(), new double[] {1}));
    assertEquals("Data and point dimensions don't match", e.getMessage());
  }
}
