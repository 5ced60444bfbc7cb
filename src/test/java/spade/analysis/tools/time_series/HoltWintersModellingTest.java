/*
 * Tests HoltWintersModelling on short seasonal series with a cycle of 4 steps. Fixed smoothing
 * parameters of 0.5 give forecasts that the comments trace by hand. Empty parameters make the
 * model search for the best fit, after which a stable season must repeat beyond the data. A series
 * shorter than one cycle is refused with an error.
 */
package spade.analysis.tools.time_series;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HoltWintersModellingTest {
  /**
   * Builds one cycle of the given length starting at step 0; the three texts are alpha, beta and
   * gamma, and an empty text leaves that parameter to the fit.
   */
  static HWParametersUI ui(int cycle, String alpha, String beta, String gamma) {
    HWParametersUI ui = new HWParametersUI();
    ui.setNCycles(1);
    ui.showCycleLength(cycle);
    ui.showCycleStart(0);
    ui.espui.tf[0].setText(alpha);
    ui.espui.tf[1].setText(beta);
    ui.espui.tf[2].setText(gamma);
    return ui;
  }

  static double forecast(HoltWintersModelling hw, int t) {
    // The point carries NaN as its value, so the forecast comes from the model state alone.
    return hw.getModel().es3Model.forecast(new TimeSeriesPoint(t, Double.NaN));
  }

  @Test
  void seasonalSeriesIsSmoothedAndForecast() {
    HoltWintersModelling hw = new HoltWintersModelling();
    double[] y = {10, 20, 30, 20, 12, 22, 32, 22, 14, 24, 34, 24};
    assertTrue(hw.buildModel(y, 0, null, ui(4, "0.5", "0.5", "0.5")), hw.err);
    // start: level 20 (mean of the first season), trend (22-20)/4=0.5, seasons -10,0,10,0
    assertEquals(10.5, forecast(hw, 4), 1e-9); // 20+0.5-10
    // L4=0.5*(12+10)+0.5*20.5=21.25, T4=0.5*1.25+0.5*0.5=0.875 -> 21.25+0.875+0
    assertEquals(22.125, forecast(hw, 5), 1e-9);
  }

  @Test
  void stableSeasonIsRepeatedBeyondTheData() {
    HoltWintersModelling hw = new HoltWintersModelling();
    double[] y = {1, 5, 9, 5, 1, 5, 9, 5, 1, 5, 9, 5};
    HWParametersUI ui = ui(4, "", "", "");
    assertTrue(hw.buildModel(y, 0, null, ui), hw.err);
    assertFalse(Double.isNaN(ui.getSmoothingParameter("alpha"))); // the best fit is shown
    // The season 1,5,9,5 repeats exactly, so step 12 (position 0 in the cycle) gives 1, step 14
    // (position 2) gives 9 and step 17 (position 1) gives 5.
    assertEquals(1, forecast(hw, 12), 1e-9);
    assertEquals(9, forecast(hw, 14), 1e-9);
    assertEquals(5, forecast(hw, 17), 1e-9);
  }

  @Test
  void lessThanOneCycleIsRefused() {
    HoltWintersModelling hw = new HoltWintersModelling();
    // Three values are fewer than one cycle of 4, so buildModel returns false and sets err.
    assertFalse(hw.buildModel(new double[]{1, 2, 3}, 0, null, ui(4, "0.5", "0.5", "0.5")));
    assertNotNull(hw.err);
  }
}
