package spade.analysis.football;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import core.Core;
import spade.analysis.system.ESDACore;
import spade.vis.database.DataTable;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DMovingObject;
import spade.vis.geometry.RealPoint;

public class FootballTest {
  DataTable findTable(ESDACore core, String name) {
    for (int i=0; i<core.getDataKeeper().getTableCount(); i++)
      if (name.equals(core.getDataKeeper().getTable(i).getName()))
        return (DataTable)core.getDataKeeper().getTable(i);
    return null;
  }

  @Test
  void loadGamePositions() throws Exception {
    Core core=new Core(), c=core;
    core.makeOptionalComponents();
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
    reader.getClass().getDeclaredMethod("load",Document.class).invoke(reader,doc);

    DataTable players=findTable(core,"Trajectories: general data"),
              positions=findTable(core,"Positions of trajectories: attributes"),
              ball=findTable(core,"Ball trajectory: general data");
    assertNotNull(players);
    assertEquals(2,players.getDataItemCount());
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
    assertEquals(-10,p.x,1e-6);
    assertEquals(5,p.y,1e-6);
    // the teams, their players and staff
    assertEquals(2,findTable(core,"Teams data").getDataItemCount());
    DataTable pl=findTable(core,"Players data");
    assertEquals(3,pl.getDataItemCount());
    assertEquals("B. Two",pl.getDataItemName(pl.indexOf("P2")));
    assertEquals(1,findTable(core,"Staff data").getDataItemCount());
  }

  @Test
  void glyphsArePainted() {
    PositionGlyph glyphs[]={new PositionGlyphDaisy(),new PositionGlyphShirt(),new PositionGlyphArrow(),new PositionGlyphPentagon()};
    float presence[]={10,0,5,0,30,0,5,0,10};
    for (PositionGlyph g:glyphs) {
      g.setBaseColor(Color.blue);
      g.setZonePresence(presence);
      g.setSize(40);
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
          if ((rgb&0xff)>((rgb>>16)&0xff)+50) nBlue++;
        }
      assertTrue(n>50,g.getClass().getSimpleName()+" draws "+n+" pixels");
      assertTrue(nBlue>10,g.getClass().getSimpleName()+" uses the base colour");
    }
  }
}
