/*
 * Tests the football analysis code: loading a game XML file into tables and trajectory layers,
 * drawing each PositionGlyph kind, and, with a display, running the position-glyph tool through
 * its dialogs on a loaded project. findTable looks up the tables that the code creates, by name,
 * in the core's data keeper.
 */
package spade.analysis.football;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.List;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import core.Core;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.table_processing.ToolTestSupport;
import spade.lib.basicwin.OKDialog;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataTable;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DMovingObject;
import spade.vis.geometry.RealPoint;

public class FootballTest {
  /**
   * A linear search by table name that returns the first match, or null if no table has that name.
   */
  DataTable findTable(ESDACore core, String name) {
    for (int i=0; i<core.getDataKeeper().getTableCount(); i++)
      if (name.equals(core.getDataKeeper().getTable(i).getName()))
        return (DataTable)core.getDataKeeper().getTable(i);
    return null;
  }

  @Test
  void loadGamePositions() throws Exception {
    // Inside the anonymous subclass, the name core means the reader's field, so the local is
    // reached through its copy c.
    Core core=new Core(), c=core;
    core.makeOptionalComponents();
    // The instance initializer sets the core before load runs; load calls getPositions and
    // getTeamsInfo on the parsed node lists directly.
    GameDataXMLReader reader=new GameDataXMLReader() {
      {
        this.core=c;
      }
      void load(Document doc) {
        NodeList children=doc.getDocumentElement().getChildNodes();
        getPositions((NodeList)getElementByTagName(children,"Positions"));
        getTeamsInfo((NodeList)getElementByTagName((NodeList)getElementByTagName(children,"MatchInformation"),"Teams"));
      }
    };
    Document doc;
    try (InputStream in=getClass().getResourceAsStream("game.xml")) {
      doc=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }
    // load is declared only in the anonymous subclass, so it cannot be called through the
    // GameDataXMLReader type and is invoked by reflection.
    reader.getClass().getDeclaredMethod("load",Document.class).invoke(reader,doc);

    DataTable players=findTable(core,"Trajectories: general data"),
              positions=findTable(core,"Positions of trajectories: attributes"),
              ball=findTable(core,"Ball trajectory: general data");
    assertNotNull(players);
    assertEquals(2,players.getDataItemCount());
    // Two players with three positions each give six position rows.
    assertEquals(6,positions.getDataItemCount());
    assertEquals(1,ball.getDataItemCount());
    assertEquals(3,findTable(core,"Positions of the ball: attributes").getDataItemCount());
    // the layer of the players' trajectories; the second half is mirrored
    DGeoLayer layer=core.getDataManager().getLayerForTable(players);
    assertNotNull(layer);
    assertEquals(2,layer.getObjectCount());
    DMovingObject second=null;
    for (int i=0; i<layer.getObjectCount(); i++) {
      DMovingObject m=(DMovingObject)layer.getObject(i);
      assertEquals(3,m.getPositionCount());
      if ("T2".equals(m.getData().getAttrValueAsString(players.findAttrByName("TeamId"))))
        second=m;
    }
    assertNotNull(second);
    RealPoint p=second.getPositionAsPoint(0);
    // The first position of the T2 player is expected at (-10,5).
    assertEquals(-10,p.x,1e-6);
    assertEquals(5,p.y,1e-6);
    // the teams, their players and staff
    assertEquals(2,findTable(core,"Teams data").getDataItemCount());
    DataTable pl=findTable(core,"Players data");
    assertEquals(3,pl.getDataItemCount());
    // indexOf finds the row with id P2, whose name is B. Two.
    assertEquals("B. Two",pl.getDataItemName(pl.indexOf("P2")));
    assertEquals(1,findTable(core,"Staff data").getDataItemCount());
  }

  @Test
  void glyphsArePainted() {
    PositionGlyph glyphs[]={new PositionGlyphDaisy(),new PositionGlyphShirt(),new PositionGlyphArrow(),new PositionGlyphPentagon()};
    // There are nine presence values, one for each zone of the team space.
    float presence[]={10,0,5,0,30,0,5,0,10};
    for (PositionGlyph g:glyphs) {
      g.setBaseColor(Color.blue);
      g.setZonePresence(presence);
      g.setSize(40);
      // The image is 60×60 and filled white, and the glyph is drawn 40×40 around its centre
      // (30,30).
      BufferedImage img=new BufferedImage(60,60,BufferedImage.TYPE_INT_RGB);
      Graphics2D gr=img.createGraphics();
      gr.setColor(Color.white);
      gr.fillRect(0,0,60,60);
      g.draw(gr,30,30,40,40);
      int n=0, nBlue=0;
      for (int x=0; x<60; x++)
        for (int y=0; y<60; y++) {
          int rgb=img.getRGB(x,y)&0xffffff;
          if (rgb!=0xffffff) n++;
          // A pixel counts as base colour when its blue channel exceeds its red channel by more
          // than 50.
          if ((rgb&0xff)>((rgb>>16)&0xff)+50) nBlue++;
        }
      assertTrue(n>50,g.getClass().getSimpleName()+" draws "+n+" pixels");
      assertTrue(nBlue>10,g.getClass().getSimpleName()+" uses the base colour");
    }
  }

  @Test
  void glyphOfDefaultSizeIsPaintedAfterReset() {
    PositionGlyph.reset();
    PositionGlyph g=new PositionGlyphDaisy();
    g.setBaseColor(Color.blue);
    g.setZonePresence(new float[]{10,0,5,0,30,0,5,0,10});
    g.setSize(0);
    // The image is left unfilled, so it starts black and a non-zero centre pixel shows that the
    // glyph drew at its default size.
    BufferedImage img=new BufferedImage(60,60,BufferedImage.TYPE_INT_RGB);
    g.draw(img.createGraphics(),30,30,40,40);
    assertNotEquals(0,img.getRGB(30,30)&0xffffff);
  }

  /**
   * The trajectories of 6 players are loaded as a project; their table gets the proportions of the
   * players' presence in the 9 zones of the team space. "Football: position glyphs" of the Tools menu
   * is answered with the layer and the 9 columns. Window test: run under xvfb-run.
   */
  @Test
  void positionGlyphsFromZoneProportions(@TempDir Path dir) throws Exception {
    // The test opens real windows, so it is skipped when no display is available.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
    StringBuilder csv=new StringBuilder("player,t,x,y\n");
    for (int p=1; p<=6; p++)
      for (int t=0; t<5; t++)
        csv.append("P"+p+",2020-05-01 15:00:0"+t+","+(p*10+t)+","+(p*5)+"\n");
    Files.writeString(dir.resolve("tracks.csv"),csv);
    Files.writeString(dir.resolve("g.app"),"<DataSource>\nID=\"players\" NAME=\"Players\" SOURCE=\"tracks.csv\" "+
        "MOVING=\"true\" TRAJ_FIELD=\"player\" X_FIELD=\"x\" Y_FIELD=\"y\" TIME_FIELD=\"t\"\n</DataSource>\n");
    Core core=ToolTestSupport.startProgram(dir.resolve("g.app").toString());
    try {
      DataTable players=findTable(core,"Players");
      // cn0 is the index where the nine zone columns will start.
      int cn0=players.getAttrCount();
      for (int z=0; z<9; z++)
        players.addAttribute("Presence in team space zones: zone "+z,"zone"+z,AttributeTypes.real);
      for (int r=0; r<players.getDataItemCount(); r++)
        for (int z=0; z<9; z++)
          players.getDataRecord(r).setNumericAttrValue(r+z,cn0+z);
      String cls=null;
      for (String t[]:core.getTools())
        if (t[0].equals("Football: position glyphs")) cls=t[1];
      String toolClass=cls;
      Object tool[]=new Object[1];
      // runTool blocks on modal dialogs, so it runs on its own thread while this thread answers
      // them.
      Thread run=new Thread(()->tool[0]=core.runTool(toolClass));
      run.start();
      OKDialog dia=ToolTestSupport.dialog();
      assertEquals("State metrics for teams",dia.getTitle()); // the layer Players is proposed
      ToolTestSupport.pressOK(dia);
      dia=ToolTestSupport.dialog();
      assertEquals("Select attributes",dia.getTitle());
      List list=ToolTestSupport.find(dia,List.class).get(0);
      for (int z=0; z<9; z++)
        list.select(list.getItemCount()-9+z);
      ToolTestSupport.pressOK(dia);
      // The wait is capped at 10 s, and the assertion below reports a tool that never returned.
      run.join(10000);
      assertNotNull(tool[0],"the tool has started");
      DGeoLayer layer=core.getDataManager().getLayerForTable(players);
      assertEquals(6,layer.getObjectCount());
      for (int i=0; i<layer.getObjectCount(); i++) {
        DMovingObject m=(DMovingObject)layer.getObject(i);
        PositionGlyph g=(PositionGlyph)m.getPositionGlyph();
        assertNotNull(g,m.getIdentifier()+" has a glyph");
        int r=players.indexOf(m.getIdentifier());
        assertEquals(r+8,g.zonePresence[8],1e-6);
      }
      boolean control=false;
      // The tool must leave its control frame open and showing.
      for (Window w:Window.getWindows())
        control|=w.isShowing() && w instanceof Frame && "Represent field players by glyphs".equals(((Frame)w).getTitle());
      assertTrue(control,"the glyphs' control window is open");
    } finally {
      // Every window is disposed, whether or not the test passed, so none stay open for later
      // tests.
      for (Window w:Window.getWindows()) w.dispose();
    }
  }
}
