package spade.analysis.tools.moves;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import core.Core;
import spade.analysis.system.ESDACore;
import spade.analysis.system.SystemUI;
import spade.lib.util.Parameters;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataTable;
import spade.vis.dmap.DGeoLayer;

class PlaceCentralityComputerTest {
  @TempDir
  Path dir;

  static double value(DataTable t, String measure, String id) {
    for (int c = 0; c < t.getAttrCount(); c++)
      if (t.getAttributeName(c).startsWith(measure + " (")) return t.getNumericAttrValue(c, t.indexOf(id));
    return Double.NaN;
  }

  @Test
  void centralityOfPlacesInTheGraphOfMoves() throws Exception {
    Files.writeString(dir.resolve("pl.csv"), "id,x,y\na,0,0\nh,1,0\nb,2,0\nc,1,1\n");
    Files.writeString(dir.resolve("p.app"), "<DataSource>\nID=\"pl\" NAME=\"Places\" SOURCE=\"pl.csv\"\n"
        + "ID_FIELD=\"id\" X_FIELD=\"x\" Y_FIELD=\"y\"\n</DataSource>\n");
    Core core = new Core();
    core.setSystemSettings(new Parameters());
    core.makeOptionalComponents();
    core.setUI((SystemUI) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[]{SystemUI.class}, (p, m, a) -> null));
    assertTrue(core.getDataManager().loadApplication(dir.resolve("p.app").toString()));
    DGeoLayer places = (DGeoLayer) core.getDataKeeper().getMap(0).getGeoLayer(0);
    DataTable links = new DataTable();
    links.addAttribute("Start place", "start", AttributeTypes.character);
    links.addAttribute("End place", "end", AttributeTypes.character);
    links.addAttribute("n", "n", AttributeTypes.integer);
    String[][] moves = {{"a", "h", "1"}, {"h", "b", "2"}, {"h", "c", "3"}};
    for (int i = 0; i < moves.length; i++) {
      spade.vis.database.DataRecord r = new spade.vis.database.DataRecord("l" + i);
      r.setAttrValue(moves[i][0], 0);
      r.setAttrValue(moves[i][1], 1);
      r.setNumericAttrValue(Integer.parseInt(moves[i][2]), moves[i][2], 2);
      links.addDataRecord(r);
    }
    PlaceCentralityComputer pcc = new PlaceCentralityComputer();
    java.lang.reflect.Field f = spade.analysis.tools.BaseAnalyser.class.getDeclaredField("core");
    f.setAccessible(true);
    f.set(pcc, (ESDACore) core);
    DataTable placeTable = places.getThematicData();
    pcc.computeCentrality(links, links.getAttribute("n"), placeTable, places, 0, false, "start", "end", true);
    assertEquals(1, value(placeTable, "in-degree", "h"), 1e-9);
    assertEquals(2, value(placeTable, "out-degree", "h"), 1e-9);
    assertEquals(5, value(placeTable, "weighted out-degree", "h"), 1e-9);
    assertEquals(2, value(placeTable, "betweenness", "h"), 1e-9); // a->b and a->c go through h
    assertEquals(0, value(placeTable, "betweenness", "a"), 1e-9);
  }
}
