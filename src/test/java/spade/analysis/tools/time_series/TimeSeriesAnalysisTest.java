/*
 * Builds a small table with a temporal parameter of eight steps and attribute sales split into one
 * child per step. Two shops of class A and one of class B are given seasons of four steps. The
 * tests build time-series and dependency models per class from it and predict with them through
 * the analysis tool's dialogs. They also check that a too-long cycle is refused and that a project
 * with a numeric time parameter leads to a dependency model.
 */
package spade.analysis.tools.time_series;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.TextField;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import core.Core;
import spade.analysis.tools.table_processing.ToolTestSupport;
import spade.lib.basicwin.OKDialog;
import spade.lib.basicwin.SelectDialog;
import spade.lib.util.Parameters;
import spade.time.TimeCount;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.Parameter;

class TimeSeriesAnalysisTest {
  /** two objects of class A with a season of 4 steps over 8 steps, one of class B */
  static DataTable table() {
    DataTable t = new DataTable();
    t.setName("shops");
    Parameter p = new Parameter();
    p.setName("time");
    p.setTemporal(true);
    // The time values are the counts 1 to 8.
    for (int i = 1; i <= 8; i++) p.addValue(new TimeCount(i));
    t.addParameter(p);
    t.addAttribute("class", "class", AttributeTypes.character);
    Attribute parent = new Attribute("sales", AttributeTypes.real);
    parent.setName("sales");
    for (int i = 0; i < 8; i++) {
      // Each child sales_1 to sales_8 is bound to one time value and becomes a column; columns 1
      // to 8 follow class in column 0.
      Attribute ch = new Attribute("sales_" + (i + 1), AttributeTypes.real);
      ch.addParamValPair("time", p.getValue(i));
      parent.addChild(ch);
      t.addAttribute(ch);
    }
    double[][] v = {{1, 5, 9, 5}, {3, 7, 11, 7}, {4, 4, 4, 4}};
    String[] cl = {"A", "A", "B"};
    for (int r = 0; r < 3; r++) {
      DataRecord rec = new DataRecord("o" + (r + 1));
      t.addDataRecord(rec);
      rec.setAttrValue(cl[r], 0);
      // Record r fills columns 1 to 8 with its four-step season twice, so step i reads v[r][i%4].
      for (int i = 0; i < 8; i++) rec.setNumericAttrValue(v[r][i % 4], 1 + i);
    }
    return t;
  }

  /**
   * The columns of sales_1 to sales_8.
   */
  static int[] cols() { return new int[]{1, 2, 3, 4, 5, 6, 7, 8}; }

  @Test
  void modelIsBuiltAndPredictsTheObjects() throws Exception {
    DataTable t = table();
    // Column 0 gives the classes, A and B.
    TimeModellingUI ui = new TimeModellingUI(t, t.getParameter(0), cols(), 0);
    HWParametersUI hw = ui.getParametersUI();
    hw.setNCycles(1);
    hw.showCycleLength(4);
    // All three smoothing parameters are fixed at 0.5.
    for (int i = 0; i < 3; i++) hw.espui.tf[i].setText("0.5");
    TSModelSet ms = ui.buildModels();
    assertNotNull(ms);
    assertArrayEquals(new String[]{"A", "B"}, ms.getClassNames());
    // class A means 2,6,10,6 repeat exactly, so the next season is 2,6,10,6
    assertArrayEquals(new double[]{2, 6, 10, 6},
        ms.predictForClasses(new TimeCount(9), new TimeCount(12), new String[]{"A"})[0], 1e-9);

    ToolTestSupport sup = new ToolTestSupport();
    TimeSeriesAnalysis tsa = new TimeSeriesAnalysis();
    // The core field of BaseAnalyser is set by reflection, so the analyser works with the test's
    // core holding table t.
    java.lang.reflect.Field f = spade.analysis.tools.BaseAnalyser.class.getDeclaredField("core");
    f.setAccessible(true);
    f.set(tsa, sup.core(t, "/tmp"));
    // useTimeSeriesModel waits on dialogs, so it runs on its own thread.
    Thread th = new Thread(() -> tsa.useTimeSeriesModel(ms, null));
    th.start();
    OKDialog dia = ToolTestSupport.dialog();
    java.util.List<TextField> tfs = ToolTestSupport.find(dia, TextField.class);
    // Predicting from step 9 to 12 covers four steps, which the next dialog asks to confirm.
    tfs.get(0).setText("9");
    tfs.get(1).setText("12");
    ToolTestSupport.pressOK(dia);
    Thread.sleep(300);
    ToolTestSupport.pressOK(ToolTestSupport.dialog()); // "4 time steps. Is it right?"
    th.join(5000);
    DataTable pred = sup.added.get(0);
    assertEquals(3, pred.getObjectCount());
    // o1: quartiles 4,5,6 against the class' 5,6,7 -> the class season shifted by -1
    int c0 = pred.getAttrCount() - 4;
    for (int j = 0; j < 4; j++)
      assertEquals(new double[]{1, 5, 9, 5}[j], pred.getNumericAttrValue(c0 + j, pred.indexOf("o1")), 1e-9);
    // o3 of class B is always 4, so its prediction stays 4.
    assertEquals(4, pred.getNumericAttrValue(c0 + 2, pred.indexOf("o3")), 1e-9);
  }

  @Test
  void dependencyModelOfTheClassesIsBuilt() {
    DataTable t = table();
    Parameter p = t.getParameter(0);
    // Renumbering the times to 10, 20, ..., 80 lets the parameter act as a numeric independent
    // variable.
    for (int i = 0; i < 8; i++) ((TimeCount) p.getValue(i)).setNumValue(10 * (i + 1)); // e.g. temperatures
    DependencyModellingUI ui = new DependencyModellingUI(t, p, cols(), 0);
    DependencyModelSet ms = ui.buildModels();
    assertNotNull(ms);
    assertArrayEquals(new String[]{"A", "B"}, ms.getClassNames());
    // class A means at 10..40 are 2,6,10,6; halfway between 20 and 30 lies 8
    assertEquals(8, ms.predictForClasses(new double[]{25}, new String[]{"A"}, false, false)[0][0], 1e-9);
    assertTrue(ms.prepareModels());
    // The prediction for o3 follows its constant values of 4.
    assertEquals(4, ms.predictForObject("o3", 25), 1e-9);
  }

  @Test
  void tooShortSeriesIsRefused() {
    DataTable t = table();
    TimeModellingUI ui = new TimeModellingUI(t, t.getParameter(0), cols(), -1);
    // A cycle of 10 steps is longer than the 8 steps of data, so no models are built.
    ui.getParametersUI().showCycleLength(10);
    assertNull(ui.buildModels());
  }

  @Test
  void projectTableWithANumericParameterGetsADependencyModel(@TempDir Path dir) throws Exception {
    StringBuilder csv = new StringBuilder("shop,temp,sales\n"); // sales of shop s at temperature t: s*t/4
    for (int sh = 1; sh <= 2; sh++)
      for (int t = 10; t <= 40; t += 10) csv.append("s" + sh + "," + t + "," + sh * t / 4.0 + "\n");
    Files.writeString(dir.resolve("sales.csv"), csv);
    // One data source whose temp column is the time parameter and whose shop column is the object
    // id.
    Files.writeString(dir.resolve("p.app"), "<DataSource>\nID=\"sales\" NAME=\"Sales\" SOURCE=\"sales.csv\" "
        + "ID_FIELD=\"shop\" TIME_PARAM_FIELD=\"temp\"\n</DataSource>\n");
    Core core = ToolTestSupport.startProgram(dir.resolve("p.app").toString());
    try {
      Thread run = new Thread(() -> core.runTool(TimeSeriesAnalysis.class.getName()));
      run.start();
      // The first dialog chooses the table and the second the attribute; the pause lets each
      // dialog open.
      for (int i = 0; i < 2; i++) { // the table, the attribute
        ToolTestSupport.pressOK(ToolTestSupport.dialog());
        Thread.sleep(300);
      }
      ToolTestSupport.pressOK(ToolTestSupport.window(SelectDialog.class)); // as numeric dependency (preselected)
      run.join(5000);
      DependencyModellingUI dmui = null;
      for (Window w : Window.getWindows())
        for (DependencyModellingUI d : ToolTestSupport.find(w, DependencyModellingUI.class)) dmui = d;
      assertNotNull(dmui);
      DependencyModelSet ms = dmui.buildModels();
      assertNotNull(ms);
      // the mean of both shops at 25 degrees: 1.5*25/4
      assertEquals(9.375, ms.predictForClasses(new double[]{25}, ms.getClassNames(), false, false)[0][0], 1e-9);
    } finally {
      // Windows are disposed even when an assertion fails, so later tests do not find them.
      for (Window w : Window.getWindows()) w.dispose();
    }
  }
}
