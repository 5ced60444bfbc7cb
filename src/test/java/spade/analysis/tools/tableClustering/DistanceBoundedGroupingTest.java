/*
 * Tests DistanceBoundedGrouping on objects placed on a line. table() builds a table whose Group
 * and Distance columns are still empty, and a matrix of |pos_i - pos_j|. groupObjects writes group
 * numbers into column 0 and each object's distance to its medoid into column 1. It returns false
 * and sets err when no group reaches the minimum size.
 */
package spade.analysis.tools.tableClustering;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;

class DistanceBoundedGroupingTest {
  /**
   * The records get ids "0", "1", ... with no values; the distances are held only in the matrix
   * set on the table.
   */
  static DataTable table(double... pos) {
    DataTable t = new DataTable();
    t.addAttribute("Group", "group", AttributeTypes.integer);
    t.addAttribute("Distance to medoid", "dist", AttributeTypes.real);
    float[][] d = new float[pos.length][pos.length];
    for (int i = 0; i < pos.length; i++) {
      t.addDataRecord(new DataRecord("" + i));
      for (int j = 0; j < pos.length; j++) d[i][j] = (float) Math.abs(pos[i] - pos[j]);
    }
    t.setDistanceMatrix(d);
    return t;
  }

  @Test
  void objectsCloseToAMedoidFormGroups() {
    DataTable t = table(0, 1, 2, 10, 11, 30);
    DistanceBoundedGrouping g = new DistanceBoundedGrouping();
    g.setTable(t);
    // The six positions give 15 distinct pairs, whose distances sorted are
    // 1,1,1,2,8,9,9,10,10,11,19,20,28,29,30; the expected 0th percentile is 1 and the 50th (the
    // 8th value) is 10.
    assertArrayEquals(new float[]{1, 10}, g.getDistancePercentiles(new int[]{0, 50}), 0.001f);
    // err is passed as the failure message, so a failed grouping reports its reason.
    assertTrue(g.groupObjects(2.5f, 2, 0), g.err);
    double g0 = t.getNumericAttrValue(0, 0), g3 = t.getNumericAttrValue(0, 3);
    // Group numbers are positive, and the two groups get different numbers.
    assertTrue(g0 > 0 && g3 > 0 && g0 != g3);
    assertEquals(g0, t.getNumericAttrValue(0, 2));
    assertEquals(g3, t.getNumericAttrValue(0, 4));
    assertEquals(-1, t.getNumericAttrValue(0, 5)); // alone: smaller than the minimum group size
    assertTrue(Double.isNaN(t.getNumericAttrValue(1, 5)));
    assertEquals(1, t.getNumericAttrValue(1, 0), 1e-6); // the medoid of 0,1,2 is 1
  }

  @Test
  void noGroupOfTheMinimumSize() {
    DistanceBoundedGrouping g = new DistanceBoundedGrouping();
    g.setTable(table(0, 10, 20));
    // The points are 10 apart and the maximum distance is 2, so no pair can form a group of 2.
    assertFalse(g.groupObjects(2f, 2, 0));
    assertNotNull(g.err);
  }
}
