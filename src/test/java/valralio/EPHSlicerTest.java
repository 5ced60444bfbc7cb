/*
 * Loads small models from text into EPHSlicer and checks the criterion box it reads, the polygon
 * of one slice, an empty slice where the fixed criteria cannot be met, and the refusal of text
 * that is no model. open returns 0 on success and 1 on refusal, after which the slicer is empty.
 */
package valralio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

public class EPHSlicerTest {

  @Test
  void sliceOfAModelIsItsHullInTheBox() throws Exception {
    // two criteria to maximise, points (0,1) and (1,0): a <= 1, b <= 1, a+b <= 1
    String model = "Model 2 3 0 2 0 0 0 0 0\n11\na b\n1 0 1\n0 1 1\n-1 -1 -1\n0 0 0\n0 1\n1 0\n";
    EPHSlicer s = new EPHSlicer();
    assertEquals(0, s.open(new StringReader(model)));
    assertEquals(2, s.critCount());
    assertArrayEquals(new double[] {0, 0}, s.critMin);
    assertArrayEquals(new double[] {1, 1}, s.critMax);
    s.prepare(0, 1);
    // -1 and null ask for no level criterion, giving a single slice in the plane of the two
    // prepared criteria.
    DoublePoint[][] slices = s.calcSlices(-1, null);
    Set<String> corners = new TreeSet<>();
    for (DoublePoint p : slices[0])
      corners.add(Math.round(p.x * 1000) / 1000.0 + "," + Math.round(p.y * 1000) / 1000.0);
    assertEquals(Set.of("0.0,0.0", "1.0,0.0", "0.0,1.0"), corners);
  }

  @Test
  void sliceWhereTheOtherCriteriaCannotBeMetStaysEmpty() throws Exception {
    // a <= 1, b <= 1, c + d <= 1: with d = 1 the level c = 0.5 has no point, c = 0 has
    String model = "Model 4 3 0 3 0 0 0 0 0\n1111\na b c d\n1 0 0\n0 1 0\n0 0 1\n0 0 1\n-1 -1 -1\n0 0 0\n"
        + "0 1 1\n0 1 1\n0 1 0\n0 0 1\n";
    EPHSlicer s = new EPHSlicer();
    assertEquals(0, s.open(new StringReader(model)));
    s.prepare(0, 1);
    // d is held at 1, so c + d <= 1 leaves only c = 0 among the levels 0.5 and 0 of criterion 2.
    s.critVal[3] = 1;
    DoublePoint[][] slices = s.calcSlices(2, new double[] {0.5, 0});
    assertNull(slices[0]);
    assertNotNull(slices[1]);
  }

  @Test
  void textThatIsNoModelIsRefused() throws Exception {
    EPHSlicer s = new EPHSlicer();
    assertEquals(1, s.open(new StringReader("cost quality\n- +\n")));
    assertTrue(s.isEmpty());
  }
}
