/*
 * Tests DependencyModelSet on two class models of sales against temperature and one object tied to
 * class A. It covers prediction per class, with and without limiting to the model's range, and
 * fitting a class model to an object's quartiles. It also checks a round trip through XML,
 * including a name with markup characters.
 */
package spade.analysis.tools.time_series;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

class DependencyModelSetTest {
  static DependencyModelSet models() {
    DependencyModelSet ms = new DependencyModelSet();
    ms.setName("Sales by temperature");
    ms.indepVarName = "temperature";
    ms.depAttrName = "sales";
    DependencyModelDescriptor a = new DependencyModelDescriptor();
    a.className = "A";
    a.indepVarName = "temperature";
    // The x values are given unsorted with matching y by index; predicting 5 gives 5 only if the
    // pairs (0,0),(10,10),(20,40) are interpolated in x order.
    a.setValues(new double[]{20, 0, 10}, new double[]{40, 0, 10});
    ms.storeModel(a);
    DependencyModelDescriptor b = new DependencyModelDescriptor();
    b.className = "B";
    b.indepVarName = "temperature";
    b.setValues(new double[]{0, 20}, new double[]{5, 5});
    ms.storeModel(b);
    ModelledObjectInfo o = new ModelledObjectInfo();
    o.id = "shop1";
    o.className = "A";
    o.dataQ1 = 10; o.dataMedian = 20; o.dataQ3 = 60; // twice the spread of class A, shifted by 10
    ms.objInfos = new ModelledObjectInfo[]{o};
    return ms;
  }

  @Test
  void classModelsPredictAndFitToObjects() {
    DependencyModelSet ms = models();
    double[][] p = ms.predictForClasses(new double[]{5, 30}, new String[]{"A", "B"}, false, false);
    assertArrayEquals(new double[]{5, 40}, p[0], 1e-9); // 30 is limited to the highest value 20
    assertArrayEquals(new double[]{5, 5}, p[1], 1e-9);
    // With the last flag set, 30 is not limited: the last segment (10,10)-(20,40) has slope 3, so
    // 40+3*10=70.
    assertEquals(70, ms.predictForClasses(new double[]{30}, new String[]{"A"}, false, true)[0][0], 1e-9);
    // prepareModels must succeed before predictForObject; otherwise the message explains why.
    assertTrue(ms.prepareModels(), ms.getErrorMessage());
    // class A at 15: 25; its median 10, Q3 25 -> above the median: 10+(60-20)/(25-10)*(25-10)=50, +10 shift
    assertEquals(60, ms.predictForObject("shop1", 15), 1e-9);
    // An unknown object id gives NaN instead of an exception.
    assertTrue(Double.isNaN(ms.predictForObject("shop2", 15)));
  }

  @Test
  void modelsSurviveXml() throws Exception {
    String xml = models().toXML();
    var doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    DependencyModelSet ms = new DependencyModelSet();
    assertTrue(ms.restoreFromElement(doc.getDocumentElement()));
    assertArrayEquals(new String[]{"A", "B"}, ms.getClassNames());
    assertEquals("Sales by temperature", ms.getName());
    // 15 lies midway between (10,10) and (20,40), so the restored class A model gives 25, the same
    // as before saving.
    assertEquals(25, ms.predictForClasses(new double[]{15}, new String[]{"A"}, false, false)[0][0], 1e-9);
    // "SHOP1" finds the object stored as "shop1", so object ids are matched regardless of case.
    assertEquals("A", ms.getObjInfo("SHOP1").className);
  }

  @Test
  void namesWithMarkupCharactersSurviveXml() throws Exception {
    DependencyModelSet m = models();
    // The ampersand, quotes and angle brackets would break the parse or change the name if toXML
    // did not escape them.
    m.setName("Sales & \"heat\" <2024>");
    var doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(m.toXML().getBytes(StandardCharsets.UTF_8)));
    DependencyModelSet ms = new DependencyModelSet();
    assertTrue(ms.restoreFromElement(doc.getDocumentElement()));
    assertEquals("Sales & \"heat\" <2024>", ms.getName());
  }
}
