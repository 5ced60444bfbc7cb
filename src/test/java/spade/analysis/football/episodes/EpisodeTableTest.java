/*
 * Checks the football episode table in two ways. The first is the table model's value for one row
 * with a pitch feature, which splits an episode's passes into lists by direction and length. The
 * second is the shown table, where each pitch column is drawn by the football renderer. Both tests
 * build their data with pass and episodes: a one-record collection whose single episode carries
 * the given passes.
 */
package spade.analysis.football.episodes;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import spade.analysis.system.ESDACore;
import spade.analysis.system.Supervisor;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.geometry.RealPoint;

public class EpisodeTableTest {
  /**
   * Builds a pass that lies along the x axis from the origin, so a distance of 30 gives the end
   * point (30,0); only direction, distance and the two points are set.
   */
  static Pass pass(byte direction, float distance) {
    Pass p=new Pass();
    p.direction=direction;
    p.distance=distance;
    p.p0=new RealPoint(0,0);
    p.pEnd=new RealPoint(distance,0);
    return p;
  }

  static GameEpisodeCollection episodes(Pass... passes) {
    GameEpisodeCollection gec=new GameEpisodeCollection();
    gec.setName("episodes");
    gec.addAttribute("N passes","n_passes",AttributeTypes.integer);
    // The record id equals the episode's eID "1", which ties table row 0 to the single episode.
    DataRecord r=new DataRecord("1");
    // Creates the value slot for column 0 before setNumericAttrValue writes into it.
    r.addAttrValue(null);
    r.setNumericAttrValue(passes.length,0);
    gec.addDataRecord(r);
    GameEpisode ep=new GameEpisode();
    ep.eID="1";
    ep.passes=new ArrayList<>(Arrays.asList(passes));
    gec.episodes=new ArrayList<>();
    gec.episodes.add(ep);
    return gec;
  }

  @Test
  void passFiltersOfPitchColumns() {
    Pass longFwd=pass(Pass.forward,30), longBack=pass(Pass.backward,15), shortFwd=pass(Pass.forward,5);
    GameEpisodeCollection gec=episodes(longFwd,longBack,shortFwd);
    TableViewerGameEpisodesTblModel m=new TableViewerGameEpisodesTblModel(gec,null,null);
    // The feature key is taken from the viewer's own command list, so the test follows that list
    // rather than a copied string.
    HashSet<String> features=new HashSet<>(Arrays.asList(TableViewerGameEpisodes.sCmd[11]));
    Hashtable ht=(Hashtable)m.getValueForTableRow(features,0);
    assertEquals(3,((ArrayList)ht.get("Passes: all")).size());
    assertEquals(Arrays.asList(longFwd),ht.get("Passes: long forward"));
    // With the 10 m split, the 30 m forward and 15 m backward passes are long and stay in their
    // given order, while the 5 m pass is short.
    assertEquals(Arrays.asList(longFwd,longBack),ht.get("Passes: long (>10m) all"));
    assertEquals(Arrays.asList(shortFwd),ht.get("Passes: short (<10m)"));
  }

  @Test
  void tableShowsPitchColumns() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
    GameEpisodeCollection gec=episodes(pass(Pass.forward,30));
    Supervisor sup=new Supervisor();
    // Only getSupervisor is answered; every other call on the core returns null.
    ESDACore core=(ESDACore)Proxy.newProxyInstance(getClass().getClassLoader(),new Class[]{ESDACore.class},
        (proxy,m,args)->m.getName().equals("getSupervisor")?sup:null);
    TableViewerGameEpisodes tv[]=new TableViewerGameEpisodes[1];
    // The view is built on the event thread, and its table viewer is the panel's centre component.
    SwingUtilities.invokeAndWait(()->{
      javax.swing.JPanel p=ShowGameEpisodesTable.makeView(gec,core);
      tv[0]=(TableViewerGameEpisodes)((java.awt.BorderLayout)p.getLayout()).getLayoutComponent(java.awt.BorderLayout.CENTER);
      tv[0].setNPitches(2);
    });
    JTable tbl=tv[0].getTable();
    int pc=tv[0].getGeTblModel().getParentsColumnCount();
    // Two pitches add two columns after the model's own parent columns.
    assertEquals(pc+2,tbl.getColumnCount());
    // the pitch column is drawn by the football renderer
    java.awt.Component c=tbl.getCellRenderer(0,pc).getTableCellRendererComponent(tbl,tbl.getValueAt(0,pc),false,false,0,pc);
    assertTrue(c instanceof JLabelFootball);
    c.setSize(105,68);
    // A new RGB image starts black, so counting non-black pixels after painting shows that the
    // pitch covered more than 500 of the 7140 pixels.
    BufferedImage img=new BufferedImage(105,68,BufferedImage.TYPE_INT_RGB);
    c.paint(img.getGraphics());
    int n=0;
    for (int x=0; x<105; x++)
      for (int y=0; y<68; y++)
        if (img.getRGB(x,y)!=Color.black.getRGB()) n++;
    assertTrue(n>500,"the pitch is painted");
  }
}
