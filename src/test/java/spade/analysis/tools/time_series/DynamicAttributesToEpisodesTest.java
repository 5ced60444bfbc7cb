/*
 * Runs DynamicAttributesToEpisodes through a Core with a stub UI on the three-shop table from
 * TimeSeriesAnalysisTest. The tool thread waits on two dialogs that the test confirms. The test
 * then checks that the table was replaced by an episode container holding one eight-step episode
 * per shop.
 */
package spade.analysis.tools.time_series;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import core.Core;
import spade.analysis.system.SystemUI;
import spade.analysis.tools.table_processing.ToolTestSupport;
import spade.lib.util.Parameters;
import spade.time.data.Episode;
import spade.time.data.EpisodeContainer;
import spade.time.data.NumericTimeSeries;

/** Window test: run under xvfb-run. */
class DynamicAttributesToEpisodesTest {
  @Test
  void timeSeriesOfTheObjectsBecomeEpisodes() throws Exception {
    Core core = new Core();
    core.setSystemSettings(new Parameters());
    core.makeOptionalComponents();
    // The proxy returns null for every SystemUI call, so no main program window is needed.
    core.setUI((SystemUI) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SystemUI.class},
        (p, m, a) -> null));
    core.getDataLoader().addTable(TimeSeriesAnalysisTest.table());
    Thread run = new Thread(() -> core.runTool(DynamicAttributesToEpisodes.class.getName()));
    run.start();
    ToolTestSupport.pressOK(ToolTestSupport.dialog()); // the table shops
    // The pause gives the tool time to open its second dialog before it is searched for.
    Thread.sleep(200);
    ToolTestSupport.pressOK(ToolTestSupport.dialog()); // all time-dependent attributes (sales)
    run.join(10000);
    // the episodes cover the whole time range, so the table becomes their container
    assertTrue(core.getDataManager().getTable(0) instanceof EpisodeContainer);
    EpisodeContainer ec = (EpisodeContainer) core.getDataManager().getTable(0);
    // The three episodes match the three shops o1 to o3.
    assertEquals(3, ec.episodes.size());
    Episode e = ec.episodes.get(1);
    assertEquals(8, e.getTimeStepCount());
    NumericTimeSeries ts = (NumericTimeSeries) e.getAttributeTS("sales");
    // o2 repeats the season 3,7,11,7, so step 3 (index 2) is 11 and step 8 (index 7) is 7.
    assertEquals(11.0, ts.values.get(2), 1e-9); // o2 in step 3
    assertEquals(7.0, ts.values.get(7), 1e-9);
  }
}
