/*
 * Copies shapefile coordinates into WKS points, one array per multipoint, polyline part or ring;
 * the spatial reference system is not used. For polygons it sorts the rings into outer rings and
 * holes by the sign of their area. Each hole goes to an outer ring that contains it, with ring
 * order as the fallback.
 */
package de.midazo.giub.shpapi;

import java.util.Vector;

import org.opengis.sfcorba.SpatialReferenceSystem;
import org.opengis.sfcorba.WKSLinearPolygon;
import org.opengis.sfcorba.WKSPoint;

/**
 * Converts shapefile geometries to well-known structures (WKS).
 */
public class SHP2WKS
{
public SHP2WKS(){
}

public WKSPoint transformPoint(SpatialReferenceSystem srs,SHPPoint point){
    return new WKSPoint(point.x,point.y);
}

public WKSPoint[] transformMultiPoint(SpatialReferenceSystem srs,SHPMultiPoint multiPoint){
    return transformPoints(multiPoint.points);
}

/**@return one point array per part
*/
public WKSPoint[][] transformPolyLine(SpatialReferenceSystem srs,SHPPolyLine polyLine){
    WKSPoint[][] parts=new WKSPoint[polyLine.parts.length][];
    for (int i=0;i<parts.length;i++) parts[i]=transformPoints(polyLine.parts[i]);
    return parts;
}

/**@return one polygon per outer (clockwise) ring; each hole (counterclockwise ring) goes to the
*first outer ring that contains its first point, else to the outer ring before it; a first
*ring of either orientation is outer
*/
public WKSLinearPolygon[] transformPolygon(SpatialReferenceSystem srs,SHPPolygon polygon){
    Vector outers=new Vector();
    Vector holes=new Vector();
    Vector holeOwner=new Vector();
    for (int i=0;i<polygon.rings.length;i++){
        WKSPoint[] ring=transformPoints(polygon.rings[i]);
        // Clockwise (negative) and zero-area rings are outer, as is the first ring whatever its
        // orientation; a hole's fallback owner is the last outer ring read before it.
        if (signedArea(ring)<=0 || outers.size()==0) outers.addElement(ring);
        else{
            holes.addElement(ring);
            holeOwner.addElement(new Integer(outers.size()-1));
        }
    }
    WKSLinearPolygon[] result=new WKSLinearPolygon[outers.size()];
    for (int o=0;o<result.length;o++){
        Vector inner=new Vector();
        for (int h=0;h<holes.size();h++){
            WKSPoint[] hole=(WKSPoint[]) holes.elementAt(h);
            int owner=((Integer) holeOwner.elementAt(h)).intValue();
            // Containment is tested with the hole's first point only. For rings A (clockwise), B,
            // C (clockwise) and D, with D's first point inside A, D goes to A even though C came
            // before it.
            for (int k=0;k<result.length;k++){
                if (inside(hole[0],(WKSPoint[]) outers.elementAt(k))){owner=k;break;}
            }
            if (owner==o) inner.addElement(hole);
        }
        WKSPoint[][] innerRings=new WKSPoint[inner.size()][];
        inner.copyInto(innerRings);
        result[o]=new WKSLinearPolygon((WKSPoint[]) outers.elementAt(o),innerRings);
    }
    return result;
}

private WKSPoint[] transformPoints(SHPPoint[] points){
    WKSPoint[] result=new WKSPoint[points.length];
    for (int i=0;i<points.length;i++) result[i]=new WKSPoint(points[i].x,points[i].y);
    return result;
}

/**twice the signed area: negative for a clockwise ring
*/
private double signedArea(WKSPoint[] ring){
    double a=0;
    // The closing edge is not summed; for a closed ring, whose last point repeats the first, that
    // edge adds nothing.
    for (int i=0;i<ring.length-1;i++) a+=ring[i].x*ring[i+1].y-ring[i+1].x*ring[i].y;
    return a;
}

/**even-odd test of a point against a ring
*/
private boolean inside(WKSPoint p,WKSPoint[] ring){
    boolean in=false;
    for (int i=0,j=ring.length-1;i<ring.length;j=i++){
        // The y test makes sure the edge crosses the point's height, so the division never meets
        // equal y values.
        if ((ring[i].y>p.y)!=(ring[j].y>p.y)
            && p.x<(ring[j].x-ring[i].x)*(p.y-ring[i].y)/(ring[j].y-ring[i].y)+ring[i].x) in=!in;
    }
    return in;
}
}
