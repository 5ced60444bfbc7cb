/*
 * Decodes a Well-Known Binary polygon into a WKSLinearPolygon and hands it to
 * create_from_WKSLinearPolygon, which wraps it in a CLinearPolygon. The first byte picks the byte
 * order for every later read: 0 reads big-endian, any other value reads little-endian. The header
 * must name geometry type 3. Each count is checked against the bytes still left before any array
 * is allocated or filled.
 */
package de.midazo.giub.sfjava;

import de.midazo.giub.appbuilder.FileUtils;

import org.opengis.sfcorba.LinearPolygon;
import org.opengis.sfcorba.LinearPolygonFactory;
import org.opengis.sfcorba.SpatialReferenceSystem;
import org.opengis.sfcorba.WKSLinearPolygon;
import org.opengis.sfcorba.WKSPoint;
import org.opengis.sfcorba.exceptions.InvalidWKBLinearPolygon;
import org.opengis.sfcorba.exceptions.InvalidWKSLinearPolygon;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

public class CLinearPolygonFactory extends CGeometryFactory implements LinearPolygonFactory {

	/*
	 * Erzeugt ein Linear Polygon, dass aequivalent eines anderen Linear Polygons ist.
	 */
	public org.opengis.sfcorba.LinearPolygon create_from_LinearPolygon(org.opengis.sfcorba.LinearPolygon linearpolygon){
		// The copy is cast to LinearPolygon, so an argument whose copy returns another type fails
		// here with a ClassCastException.
		return (LinearPolygon) linearpolygon.copy();
	}

	public LinearPolygon create_from_WKBLinearPolygon(SpatialReferenceSystem spatial_reference_system,byte[] wkb)throws InvalidWKBLinearPolygon, WKBNotImplemented{
	    int KoordCounter=0,PointsCounter=-1,byteCount=0;
	    byte wkbByteOrder=0;
	    // Thirteen bytes is the smallest header: 1 byte order, 4 type, 4 ring count, 4 point count
	    // of the exterior ring.
	    if(wkb==null || wkb.length<13)
	    	throw new InvalidWKBLinearPolygon();
	    wkbByteOrder=wkb[byteCount++];
	    int intGeoType=wkbByteOrder==0?FileUtils.readBEInt(wkb,byteCount):FileUtils.readLEInt(wkb,byteCount);
	    byteCount=byteCount+4;
	    if(intGeoType!=3)
	    {
	    	throw new InvalidWKBLinearPolygon();
	    }
	    int intNumRings=wkbByteOrder==0?FileUtils.readBEInt(wkb,byteCount):FileUtils.readLEInt(wkb,byteCount);
	    byteCount=byteCount+4;
	    int intNumPoints=wkbByteOrder==0?FileUtils.readBEInt(wkb,byteCount):FileUtils.readLEInt(wkb,byteCount);
	    byteCount=byteCount+4;
	    // Each point takes 16 bytes (two doubles), so 40 remaining bytes allow at most 2 points.
	    checkCount(wkb,byteCount,intNumPoints,16);
	  
	   	WKSLinearPolygon vwks_linear_polygon=new WKSLinearPolygon();
	   	vwks_linear_polygon.externalBoundary=new WKSPoint[intNumPoints];
	   	if (wkbByteOrder==0)
	    	for(int i=0;i<intNumPoints;i++){
	   	      vwks_linear_polygon.externalBoundary[i]=new WKSPoint();
	   	      vwks_linear_polygon.externalBoundary[i].x=FileUtils.readBEDouble(wkb,byteCount);
	   	      byteCount=byteCount+8;
	   	      vwks_linear_polygon.externalBoundary[i].y=FileUtils.readBEDouble(wkb,byteCount);
	   	      byteCount=byteCount+8;
	   	    }else
	   	   for(int i=0;i<intNumPoints;i++){
		        vwks_linear_polygon.externalBoundary[i]=new WKSPoint();
		        vwks_linear_polygon.externalBoundary[i].x=FileUtils.readLEDouble(wkb,byteCount);
		        byteCount=byteCount+8;
		        vwks_linear_polygon.externalBoundary[i].y=FileUtils.readLEDouble(wkb,byteCount);
		        byteCount=byteCount+8;
	   	   }
	    // The ring count includes the exterior ring. With 0 or 1 rings no interior array is made
	    // and the loops below do not run. Each interior ring needs at least a 4-byte point count.
	    if(intNumRings>1){
	    	checkCount(wkb,byteCount,intNumRings-1,4);
	    	vwks_linear_polygon.internalBoundaries=new WKSPoint[intNumRings-1][];
	    }
	    if (wkbByteOrder==0){
	    	for (int j=1;j<intNumRings;j++){
	    		// Re-checked per ring, because the previous ring's points have moved byteCount
	    		// forward.
	    		checkCount(wkb,byteCount,1,4);
	    		intNumPoints=FileUtils.readBEInt(wkb,byteCount);
		        byteCount=byteCount+4;
		        checkCount(wkb,byteCount,intNumPoints,16);
		       	vwks_linear_polygon.internalBoundaries[j-1]=new WKSPoint[intNumPoints];
		       	for(int i=0;i<intNumPoints;i++){
		       		vwks_linear_polygon.internalBoundaries[j-1][i]=new WKSPoint();
		        	vwks_linear_polygon.internalBoundaries[j-1][i].x=FileUtils.readBEDouble(wkb,byteCount);
		        	byteCount=byteCount+8;
		        	vwks_linear_polygon.internalBoundaries[j-1][i].y=FileUtils.readBEDouble(wkb,byteCount);
		        	byteCount=byteCount+8;
		        }
	    	}
	    }else
	    	for (int j=1;j<intNumRings;j++){
	    		checkCount(wkb,byteCount,1,4);
	    		intNumPoints=FileUtils.readLEInt(wkb,byteCount);
	    		byteCount=byteCount+4;
	    		checkCount(wkb,byteCount,intNumPoints,16);
	    		vwks_linear_polygon.internalBoundaries[j-1]=new WKSPoint[intNumPoints];
	    		for(int i=0;i<intNumPoints;i++){
	    			vwks_linear_polygon.internalBoundaries[j-1][i]=new WKSPoint();
	    			vwks_linear_polygon.internalBoundaries[j-1][i].x=FileUtils.readLEDouble(wkb,byteCount);
	    			byteCount=byteCount+8;
	    			vwks_linear_polygon.internalBoundaries[j-1][i].y=FileUtils.readLEDouble(wkb,byteCount);
	    			byteCount=byteCount+8;
	    		}
	    	}
	    try{
	    	// An invalid WKS structure is printed and turned into a null return, not an exception.
	    	return create_from_WKSLinearPolygon(spatial_reference_system,vwks_linear_polygon);
	    }catch(InvalidWKSLinearPolygon e){System.out.println("ClinearPolygonFactory: line 301 -> "+e.toString());return null;}
	}

	/**
	 * Dividing the remaining bytes by size avoids computing count*size, which could overflow int.
	 * With 33 bytes left and size 16, at most 2 items pass.
	 */
	private static void checkCount(byte[] wkb,int offset,int count,int size) throws InvalidWKBLinearPolygon{
		if(count<0 || offset>wkb.length || count>(wkb.length-offset)/size)
			throw new InvalidWKBLinearPolygon();
	}
	
	/*
	 * Erzeugt ein Linear Polygon aus der WKS-Uebermittlungsdarstellung eines 
	 * Linear Polygon.
	 */
	public LinearPolygon create_from_WKSLinearPolygon(SpatialReferenceSystem spatial_reference_system,org.opengis.sfcorba.WKSLinearPolygon wkslinearpolygon)throws InvalidWKSLinearPolygon {
		return new CLinearPolygon(spatial_reference_system,wkslinearpolygon);
	}
}
