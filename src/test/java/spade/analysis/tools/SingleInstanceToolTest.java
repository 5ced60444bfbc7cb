/*
 * Checks that Core.runTool creates a tool class marked SingleInstanceTool only once and runs that
 * instance on every call, so runs reaches 2, while a plain BaseAnalyser gets a new instance on
 * each call.
 */
package spade.analysis.tools;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import core.Core;
import spade.analysis.system.ESDACore;
import spade.lib.util.Parameters;

class SingleInstanceToolTest {
  public static class OneWindowTool extends BaseAnalyser implements SingleInstanceTool {
    int runs = 0;

    public void run(ESDACore core) { runs++; }
  }

  public static class PlainTool extends BaseAnalyser {
    public void run(ESDACore core) {}
  }

  @Test
  void theCoreKeepsOneInstanceOfASingleInstanceTool() {
    Core core = new Core();
    core.setSystemSettings(new Parameters());
    core.makeOptionalComponents();
    OneWindowTool t = (OneWindowTool) core.runTool(OneWindowTool.class.getName());
    assertSame(t, core.runTool(OneWindowTool.class.getName()));
    assertEquals(2, t.runs);
    assertNotSame(core.runTool(PlainTool.class.getName()), core.runTool(PlainTool.class.getName()));
  }
}
