/*
 * Wraps one spatial entity and draws its geometry on a map. Most getters read through spe and
 * return null when it is absent, while setIdentifier and setThematicData create the entity on
 * demand. The highlight and selection flags live here, not in the entity, and the static
 * drawGeometry turns them into the outline colour and width; subclasses reuse it for geometries
 * they build themselves.
 */
package spade.vis.dmap;

import java.awt.*;

import spade.time.TimeReference;
import spade.vis.database.DataRecord;
import spade.vis.database.SpatialEntity;
import spade.vis.database.ThematicDataItem;
import spade.vis.geometry.*;
import spade.vis.map.MapContext;

/**
* A geographic object of a layer: wraps a spatial entity and draws it.
*/
public class DGeoObject {
  protected SpatialEntity spe=null;
  protected String label=null;
  protected boolean highlighted=false, selected=false;

  public void setup(SpatialEntity spe) { this.spe=spe; }

  public SpatialEntity getSpatialData() { return spe; }

  public String getIdentifier() { return (spe==null)?null:spe.getId(); }

  public void setIdentifier(String id) {
    if (spe==null) spe=new SpatialEntity(id); else spe.setId(id);
  }

  /**
   * Falls back from the explicit label to the name of the thematic data and then to the
   * identifier, so a label set here always wins.
   */
  public String getLabel() {
    if (label!=null) return label;
    ThematicDataItem d=(spe==null)?null:spe.getThematicData();
    return (d!=null && d.getName()!=null)?d.getName():getIdentifier();
  }

  public void setLabel(String label) { this.label=label; }

  public String getName() { return getLabel(); }

  public void setName(String name) { label=name; }

  public Geometry getGeometry() { return (spe==null)?null:spe.getGeometry(); }

  public DataRecord getData() {
    ThematicDataItem d=(spe==null)?null:spe.getThematicData();
    return (d instanceof DataRecord)?(DataRecord)d:null;
  }

  public void setThematicData(DataRecord rec) {
    // A new entity takes its identifier from the record, or gets none if the record is null.
    if (spe==null) spe=new SpatialEntity((rec==null)?null:rec.getId());
    spe.setThematicData(rec);
  }

  public TimeReference getTimeReference() { return (spe==null)?null:spe.getTimeReference(); }

  public void setIsHighlighted(boolean value) { highlighted=value; }

  public boolean isHighlighted() { return highlighted; }

  public void setIsSelected(boolean value) { selected=value; }

  public boolean isSelected() { return selected; }

  public RealRectangle getBounds() {
    Geometry g=getGeometry();
    return (g==null)?null:g.getBounds();
  }

  public boolean contains(float x, float y, float tolerance) {
    Geometry g=getGeometry();
    return g!=null && g.contains(x,y,tolerance);
  }

  /**
   * The copy gets its own copy of the entity and the same label, but starts neither highlighted
   * nor selected.
   */
  public DGeoObject makeCopy() {
    DGeoObject o=new DGeoObject();
    o.spe=(spe==null)?null:spe.makeCopy();
    o.label=label;
    return o;
  }

  /** Draws the geometry with the colours; selected objects get a thick black outline. */
  public void draw(Graphics g, MapContext mc, Color fill, DrawingParameters dp) {
    drawGeometry(g,mc,getGeometry(),fill,dp,highlighted,selected);
  }

  protected static void drawGeometry(Graphics g, MapContext mc, Geometry geom, Color fill, DrawingParameters dp,
                                     boolean highlighted, boolean selected) {
    if (geom==null) return;
    // The outline colour follows a priority order: white for highlighted, black for selected, then
    // the drawing parameters' line colour, else dark gray.
    Color line=(highlighted)?Color.white:(selected)?Color.black:(dp!=null)?dp.lineColor:Color.darkGray;
    int lw=(dp!=null)?dp.lineWidth:1;
    // Selection or highlighting widens the outline by one; e.g. a line width of 1 becomes 2.
    if (selected || highlighted) lw+=1;
    if (g instanceof Graphics2D) ((Graphics2D)g).setStroke(new BasicStroke(lw));
    if (geom instanceof RealPoint) {
      RealPoint p=(RealPoint)geom;
      // The dot radius grows with the outline: lw=2 gives r=5, a circle 10 pixels across.
      int x=mc.scrX(p.x), y=mc.scrY(p.y), r=3+lw;
      g.setColor((fill!=null)?fill:line);
      g.fillOval(x-r,y-r,2*r,2*r);
      g.setColor(line);
      g.drawOval(x-r,y-r,2*r,2*r);
    } else if (geom instanceof RealLine) {
      RealLine l=(RealLine)geom;
      // A line has no interior, so the fill colour, when given, colours the line itself.
      g.setColor((fill!=null)?fill:line);
      g.drawLine(mc.scrX(l.x1),mc.scrY(l.y1),mc.scrX(l.x2),mc.scrY(l.y2));
    } else if (geom instanceof RealPolyline) {
      RealPolyline pl=(RealPolyline)geom;
      if (pl.p==null) return;
      int xs[]=new int[pl.p.length], ys[]=new int[pl.p.length];
      for (int i=0; i<pl.p.length; i++) { xs[i]=mc.scrX(pl.p[i].x); ys[i]=mc.scrY(pl.p[i].y); }
      if (pl.isClosed) {
        // A closed polyline is filled only if a fill is given and the drawing parameters are
        // absent or allow filling contours; its outline is drawn in any case.
        if (fill!=null && (dp==null || dp.fillContours)) { g.setColor(fill); g.fillPolygon(xs,ys,xs.length); }
        g.setColor(line);
        g.drawPolygon(xs,ys,xs.length);
      } else {
        g.setColor((fill!=null)?fill:line);
        g.drawPolyline(xs,ys,xs.length);
      }
    } else if (geom instanceof RealRectangle) {
      RealRectangle r=(RealRectangle)geom;
      // The top-left screen corner comes from the west and north (ry2) edges, so width and height
      // are positive when scrY maps larger y values higher on the screen.
      int x1=mc.scrX(r.rx1), y1=mc.scrY(r.ry2), x2=mc.scrX(r.rx2), y2=mc.scrY(r.ry1);
      if (fill!=null) { g.setColor(fill); g.fillRect(x1,y1,x2-x1,y2-y1); }
      g.setColor(line);
      g.drawRect(x1,y1,x2-x1,y2-y1);
    }
  }
}
