/*
 * Unit tests of the map model. They cover polygon geometry and distances, track positions in time
 * windows, layer filtering by time and by object selection, the map's screen transform and tile
 * numbers, and how radial charts and tracks' special points are drawn and stored. Each test builds
 * the few objects it needs itself, without a loaded project.
 */
package spade.vis.dmap;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import spade.analysis.system.FilterManager;
import spade.time.TimeCount;
import spade.vis.database.ObjectFilterBySelection;
import spade.vis.database.SpatialEntity;
import spade.vis.geometry.*;
import spade.vis.map.MapContext;

class MapModelTest {
  @Test
  void geometryContainsDistanceBounds() {
    RealPolyline sq=new RealPolyline();
    // A closed 4x2 rectangle whose last point repeats the first.
    sq.p=new RealPoint[]{new RealPoint(0,0),new RealPoint(4,0),new RealPoint(4,2),new RealPoint(0,2),new RealPoint(0,0)};
    sq.isClosed=true;
    assertEquals(new RealRectangle(0,0,4,2),sq.getBounds());
    assertTrue(sq.contains(1,1,0));
    // The third argument is a tolerance: (5,1) is 1 away from the edge x=4, beyond 0.5, while
    // (4.3,1) below is only 0.3 away and counts as inside.
    assertFalse(sq.contains(5,1,0.5f));
    assertTrue(sq.contains(4.3f,1,0.5f));
    assertArrayEquals(new float[]{2,1},sq.getCentroid(),1e-6f);
    // 4 by 2 gives an area of 8.
    assertEquals(8,Computing.polygonArea(sq.p,1,1),1e-9);
    // The nearest part of the rectangle to (7,1) is its right edge at x=4, 3 away.
    assertEquals(3,Computing.distance(new RealPoint(7,1),sq,false),1e-6);
    // The expected 5 is the distance of (3,5) from the segment (0,0)-(10,0) along the x axis.
    assertEquals(5,Computing.distance(0,0,10,0,3,5,false),1e-6);
    RealRectangle r=new RealRectangle(0,0,1,1);
    // Rectangles that only touch at the corner (1,1) count as intersecting.
    assertTrue(r.intersects(new RealRectangle(1,1,2,2)));
    assertFalse(r.intersects(new RealRectangle(1.5f,0,2,1)));
    // One degree along the equator is about 111195 metres on the Earth's sphere; 50 metres of
    // difference is allowed.
    assertEquals(111195,GeoComp.distance(0,0,1,0,true),50);
  }

  static DMovingObject track(String id, int... times) {
    DMovingObject m=new DMovingObject();
    m.setIdentifier(id);
    for (int i=0; i<times.length; i++)
      m.addPosition(new RealPoint(i,i),new TimeCount(times[i]),new TimeCount(times[i]),null);
    return m;
  }

  @Test
  void movingObjectPositionsAtTime() {
    DMovingObject m=track("t",0,10,20,30);
    // Time 25 lies between positions 2 (time 20) and 3 (time 30), and the earlier index is
    // returned; -1 means the time is before the first position.
    assertEquals(2,m.getPosIndexAroundTime(new TimeCount(25)));
    assertEquals(-1,m.getPosIndexAroundTime(new TimeCount(-1)));
    // The window 5..20 holds positions 1 (time 10) and 2 (time 20).
    assertArrayEquals(new int[]{1,2},m.getPosIndexRangeForTimeInterval(new TimeCount(5),new TimeCount(20)));
    DMovingObject part=m.getObjectVersionForTimeInterval(new TimeCount(5),new TimeCount(20));
    assertEquals(4,part.getPositionCount()); // the full track, with positions 1..2 as the window
    assertEquals(1,part.getFirstIdx());
    assertSame(m,part.getFullObjectVersion());
    // The last position of the window is position 2, at (2,2).
    assertEquals(new RealPoint(2,2),part.getPositionAsPoint(part.getLastIdx()));
    assertEquals(30,m.getDuration());
  }

  @Test
  void layerFilteringByTimeAndObjects() {
    DGeoLayer l=new DGeoLayer();
    l.setEntitySetIdentifier("tr");
    FilterManager fm=new FilterManager();
    l.setFilterManager(fm);
    l.addGeoObject(track("a",0,10));
    l.addGeoObject(track("b",20,30));
    l.addGeoObject(track("c",40,50));
    DGeoObject pt=new DGeoObject();
    pt.setup(new SpatialEntity("p",new RealPoint(9,9)));
    l.addGeoObject(pt);
    int events[]={0};
    l.addPropertyChangeListener(e->{ if (e.getPropertyName().equals("ObjectFilter")) events[0]++; });
    // The period 5..25 overlaps a (0-10) and b (20-30) but not c (40-50).
    l.getTimeFilter().setFilterPeriod(new TimeCount(5),new TimeCount(25));
    assertEquals(1,events[0]);
    assertTrue(l.areObjectsFiltered());
    assertTrue(l.isObjectActive(0));
    assertTrue(l.isObjectActive(1));
    assertFalse(l.isObjectActive(2));
    assertTrue(l.isObjectActive(3)); // objects without time are not filtered by time
    ObjectFilterBySelection sel=new ObjectFilterBySelection();
    fm.addFilter("tr",sel);
    sel.setActiveObjects(Arrays.asList("b","c"));
    assertFalse(l.isObjectActive(0));
    assertTrue(l.isObjectActive("b"));
    // Together with the time filter this makes 3 events.
    assertEquals(3,events[0]); // adding the filter and changing it
    assertEquals(new TimeCount(0),l.getTimeSpan().getValidFrom());
    // The bounds reach (9,9) because of the point object; the tracks end at (1,1).
    assertEquals(new RealRectangle(0,0,9,9),l.getWholeLayerBounds());
  }

  @Test
  void mapContextTransforms() {
    MapContext mc=new MapContext();
    mc.setVisibleTerritory(new RealRectangle(0,0,10,5),new Rectangle(0,0,200,200));
    // the scale fits the width; the territory is centred vertically
    assertEquals(0.05f,mc.getPixelValue(),1e-6f);
    assertEquals(0,mc.scrX(0));
    assertEquals(200,mc.scrX(10));
    assertEquals(100,mc.scrY(2.5f));
    assertEquals(2.5f,mc.absY(100),1e-4f);
    // Converting there and back may lose up to one pixel, which is 0.05 units.
    assertEquals(7.5f,mc.absX(mc.scrX(7.5f)),0.05f);
    assertEquals(-2.5f,mc.getVisibleTerritory().ry1,1e-4f);
    // At zoom 1 the world is two tiles wide, so longitude -180 falls in tile 0 and just east of 0
    // falls in tile 1.
    assertEquals(0,DOSMLayer.getTileNumberX(1,-180));
    assertEquals(1,DOSMLayer.getTileNumberX(1,0.1));
    assertEquals(0,DOSMLayer.getTileLatitude(1,1),1e-9);
    // The top edge of the single zoom-0 tile is at about 85.05 degrees, the limit of the web
    // Mercator projection.
    assertEquals(85.05,DOSMLayer.getTileLatitude(0,0),0.01);
  }

  @Test
  void signsTilesAndSpecialPoints() {
    LayeredRadialChart ch=new LayeredRadialChart();
    ch.parts=new float[1+3*8];
    java.util.Arrays.fill(ch.parts,5f);
    ch.setVmax(10);
    ch.setVMAX(10);
    ch.setSize(40);
    java.awt.image.BufferedImage img=new java.awt.image.BufferedImage(60,60,java.awt.image.BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g=img.getGraphics();
    g.setColor(java.awt.Color.white);
    g.fillRect(0,0,60,60);
    // The chart is drawn in all twelve rendering modes onto the same image, centred at (30,30).
    for (int mode=0; mode<12; mode++) {
      ch.setRenderingMode(mode);
      ch.draw(g,30,30);
    }
    // A pixel 8 to the right of the centre is painted, while the corner (1,1) lies outside the
    // 40-pixel chart and stays white.
    assertNotEquals(java.awt.Color.white.getRGB(),img.getRGB(30+8,30));
    assertEquals(java.awt.Color.white.getRGB(),img.getRGB(1,1));

    assertEquals(MapTileProviderInfo.OfflineDummy,MapTileProviderInfo.fromSourceName("Offline"));
    assertFalse(MapTileProviderInfo.OfflineDummy.requiresAPIkey());

    DGeoLayer l=new DGeoLayer();
    l.addGeoObject(track("a",0,10,20));
    MovementShowParameters mp=new MovementShowParameters();
    mp.operation=MovementShowParameters.show_mean;
    mp.maxNPointsToKeep=2;
    l.setSpecialParameters(mp);
    l.getTimeFilter().setFilterPeriod(new TimeCount(5),new TimeCount(20));
    // The state is stored three times, but maxNPointsToKeep keeps only two points.
    for (int i=0; i<3; i++) l.storeCurrentSpecialStatesOfObjects();
    SpecialPoints sp=((DMovingObject)l.getObject(0)).getSpecialPoints();
    assertEquals(2,sp.prevPoints.size());
    // With show_mean, the point is the mean of the positions inside 5..20, (1,1) and (2,2), which
    // gives (1.5,1.5).
    assertEquals(new RealPoint(1.5f,1.5f),sp.prevPoints.elementAt(0));
    l.clearSpecialHistory();
    // After the history is cleared, the object has no special points left.
    assertNull(((DMovingObject)l.getObject(0)).getSpecialPoints());
  }

  @Test
  void centralValueAboveTheMaximumIsDrawn() {
    LayeredRadialChart ch=new LayeredRadialChart();
    ch.parts=new float[1+3*8];
    // The central value 15 is above the maximum of 10 set below.
    ch.parts[0]=15f;
    ch.setVmax(10);
    ch.setVMAX(10);
    for (int mode=8; mode<10; mode++) {
      java.awt.image.BufferedImage img=new java.awt.image.BufferedImage(60,60,java.awt.image.BufferedImage.TYPE_INT_RGB);
      img.getGraphics().fillRect(0,0,60,60);
      ch.setRenderingMode(mode);
      ch.draw(img.getGraphics(),30,30);
      // In modes 8 and 9 the centre pixel is black, so the value above the maximum is still drawn.
      assertEquals(java.awt.Color.black.getRGB(),img.getRGB(30,30));
    }
  }
}
