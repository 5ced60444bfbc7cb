/*
 * Turns shapefile geometries into WKB byte arrays in two steps. SHP2WKS makes the well-known
 * structures, then the matching factory builds a geometry that exports its WKB. The spatial
 * reference system is passed to both steps unchanged, and one SHP2WKS instance serves every call.
 */
package de.midazo.giub.shpapi;

import de.midazo.giub.sfjava.CLineStringFactory;
import de.midazo.giub.sfjava.CLinearPolygonFactory;
import de.midazo.giub.sfjava.CMultiLineStringFactory;
import de.midazo.giub.sfjava.CMultiLinearPolygonFactory;
import de.midazo.giub.sfjava.CMultiPointFactory;
import de.midazo.giub.sfjava.CPointFactory;

import org.opengis.sfcorba.SpatialReferenceSystem;
import org.opengis.sfcorba.WKSLinearPolygon;
import org.opengis.sfcorba.WKSPoint;

/**
 * Converts shapefile geometries to well-known binaries (WKB), through SHP2WKS and the
 * geometry factories. A polyline with one part gives a LineString, otherwise a MultiLineString;
 * a polygon with one outer ring gives a Polygon, otherwise a MultiPolygon.
 * Each method returns null if the geometry cannot be built.
 */
public class SHP2WKB
{
private SHP2WKS wks=new SHP2WKS();

public SHP2WKB(){
}

public byte[] transformPoint(SpatialReferenceSystem srs,SHPPoint point){
    // Any exception from the factory or the export is swallowed and gives null.
    try{return new CPointFactory().create_from_WKSPoint(srs,wks.transformPoint(srs,point)).export_WKBGeometry();}
    catch(Exception e){return null;}
}

public byte[] transformMultiPoint(SpatialReferenceSystem srs,SHPMultiPoint multiPoint){
    try{return new CMultiPointFactory().create_from_WKSMultiPoint(srs,wks.transformMultiPoint(srs,multiPoint)).export_WKBGeometry();}
    catch(Exception e){return null;}
}

public byte[] transformPolyLine(SpatialReferenceSystem srs,SHPPolyLine polyLine){
    // Only factory and export failures become null here; the WKS conversion runs before the try,
    // so its errors reach the caller.
    WKSPoint[][] parts=wks.transformPolyLine(srs,polyLine);
    try{
        if (parts.length==1) return new CLineStringFactory().create_from_WKSLineString(srs,parts[0]).export_WKBGeometry();
        return new CMultiLineStringFactory().create_from_WKSMultiLineString(srs,parts).export_WKBGeometry();
    }
    catch(Exception e){return null;}
}

public byte[] transformPolygon(SpatialReferenceSystem srs,SHPPolygon polygon){
    WKSLinearPolygon[] polys=wks.transformPolygon(srs,polygon);
    try{
        // SHP2WKS has already assigned the holes to their outer rings, so a single outer ring is
        // enough for a single Polygon.
        if (polys.length==1) return new CLinearPolygonFactory().create_from_WKSLinearPolygon(srs,polys[0]).export_WKBGeometry();
        return new CMultiLinearPolygonFactory().create_from_WKSMultiLinearPolygon(srs,polys).export_WKBGeometry();
    }
    catch(Exception e){return null;}
}
}
