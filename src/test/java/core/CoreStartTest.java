/*
 * Checks the application core's start-up path in three parts. The configuration reader turns
 * key=value lines into parameters. An application file naming a CSV source with id, name,
 * coordinate and time fields loads into a table and a map layer that shares the table's records.
 * Main-menu tools are created from class names. Each test builds its own Core on fresh Parameters
 * and calls makeOptionalComponents after setSystemSettings; the core then registers itself in the
 * settings under "core".
 */
package core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import configstart.SysConfigReader;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.util.Parameters;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataTable;
import spade.vis.dmap.DGeoLayer;

class CoreStartTest {
  @TempDir
  Path dir;

  @Test
  void configReaderReadsKeyValueLines() throws Exception {
    File f=dir.resolve("test.cnf").toFile();
    // The quotes around the BROWSER value are dropped but its inner space is kept. A line without
    // = adds no parameter.
    Files.writeString(f.toPath(),"* comment\nLANGUAGE=german\nBROWSER=\"/usr/bin/x y\"\n# other\nnot a pair\n");
    Parameters p=new Parameters();
    assertTrue(new SysConfigReader(p,null).readConfiguration(f.getPath()));
    assertEquals("german",p.getParameterAsString("LANGUAGE"));
    assertEquals("/usr/bin/x y",p.getParameterAsString("BROWSER"));
    assertNull(p.getParameter("not a pair"));
    // A missing file makes readConfiguration return false rather than throw.
    assertFalse(new SysConfigReader(p,null).readConfiguration(dir.resolve("none.cnf").toString()));
    // the shipped configuration is found on the classpath
    Parameters menu=new Parameters();
    // A bare name with no file behind it is looked up on the classpath, where menu.cnf maps menu
    // labels to tool class names.
    assertTrue(new SysConfigReader(menu,null).readConfiguration("menu.cnf"));
    assertEquals("ui.graph_view.StateMachinesTool",menu.getParameterAsString("State machines (graph view)"));
  }

  @Test
  void applicationWithOneTableAndItsLayer() throws Exception {
    Files.writeString(dir.resolve("pts.csv"),"id,name,n,x,y,when\np1,First,3,1.5,2,2020-01-02\np2,Second,4,2.5,3,2020-01-05\n");
    // One data source whose attributes name the id, name, x, y and time columns, with the time
    // scheme for parsing the dates.
    Files.writeString(dir.resolve("p.app"),"<DataSource>\nID=\"pts\" NAME=\"Points\" SOURCE=\"pts.csv\"\n"+
        "ID_FIELD=\"id\" NAME_FIELD=\"name\" X_FIELD=\"x\" Y_FIELD=\"y\" TIME_FIELD=\"when\" TIME_SCHEME=\"yyyy-mm-dd\"\n</DataSource>\n");
    Core core=new Core();
    core.setSystemSettings(new Parameters());
    core.makeOptionalComponents();
    assertSame(core,core.getSystemSettings().getParameter("core"));
    assertTrue(core.getDataManager().loadApplication(dir.resolve("p.app").toString()));
    assertEquals(1,core.getDataKeeper().getTableCount());
    DataTable t=(DataTable)core.getDataKeeper().getTable("pts");
    assertEquals(2,t.getDataItemCount());
    // n holds only whole numbers, so it is typed integer; "when" is parsed with the scheme into a
    // time attribute.
    assertEquals(AttributeTypes.integer,t.getAttributeType(t.findAttrByName("n")));
    assertEquals(AttributeTypes.time,t.getAttributeType(t.findAttrByName("when")));
    assertEquals("Second",t.getDataItemName(1));
    // 2020-01-02 to 2020-01-05 gives a duration of 3, counted in days.
    assertEquals(3,t.getTimeSpan().getDuration());
    // The same source also becomes layer 0 of map 0, and layer objects keep the table's ids and
    // share its records.
    DGeoLayer l=(DGeoLayer)core.getDataKeeper().getMap(0).getGeoLayer(0);
    assertSame(t,l.getThematicData());
    assertEquals("p2",l.getObject(1).getIdentifier());
    assertSame(t.getDataRecord(1),l.getObject(1).getData());
    // The core's highlighter for the table is the same object the supervisor gives for the layer's
    // entity set, so selections reach both.
    assertSame(core.getHighlighterForSet("pts"),core.getSupervisor().getHighlighter(l.getEntitySetIdentifier()));
  }

  /**
   * A tool that records how often and with which core it ran. The counters are static so the test
   * can read them after the core has created the instance from its class name.
   */
  public static class CountingTool extends BaseAnalyser {
    static int runs=0;
    static ESDACore lastCore=null;

    public void run(ESDACore core) {
      this.core=core;
      runs++;
      lastCore=core;
    }
  }

  @Test
  void menuToolsAreCreatedByClassName() {
    Parameters settings=new Parameters(), menu=new Parameters();
    menu.setParameter("Count",CountingTool.class.getName());
    // A class name that doesn't exist is still listed as a tool, but running it yields null.
    menu.setParameter("Missing","no.such.Tool");
    settings.setParameter("MainMenu",menu);
    Core core=new Core();
    core.setSystemSettings(settings);
    core.makeOptionalComponents();
    // Each tool entry is an array with the menu label at 0 and, at 1, the value runTool takes.
    assertEquals(2,core.getTools().size());
    assertEquals("Count",core.getTools().elementAt(0)[0]);
    assertNotNull(core.runTool(core.getTools().elementAt(0)[1]));
    assertEquals(1,CountingTool.runs);
    assertSame(core,CountingTool.lastCore);
    assertNull(core.runTool(core.getTools().elementAt(1)[1]));
  }
}
