package de.midazo.giub.sfjava;

import de.midazo.giub.appbuilder.FileUtils;

import org.opengis.sfcorba.GeometryFactory;
import org.opengis.sfcorba.LineString;
import org.opengis.sfcorba.LineStringFactory;
import org.opengis.sfcorba.SpatialReferenceSystem;
import org.opengis.sfcorba.WKSPoint;
import org.opengis.sfcorba.exceptions.InvalidWKBLineString;
import org.opengis.sfcorba.exceptions.InvalidWKSLineString;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

/** 
 * @sfcorba.typemap interface org.opengis.sfcorba.LineStringFactory
 */
public class CLineStringFactory extends CGeometryFactory implements GeometryFactory, LineStringFactory{
	
	/**  Create a LineString from an existing LineString. 
	 * @param from the LineString to copy
	 * @return LineString
	 */
	public LineString create_from_LineString(LineString from) {
		// The result depends on from.copy(). For a CLineString, that copy shares the point array.
		return (LineString)from.copy();
	}
	/**  Create a LineString from a Well Known Binary (WKB) representation.
	 * @param srs Spatial Reference System.
	 * @param wkb Well Known Binary geometry.
	 * @return LineString New geometry.
	 * @exception InvalidWKBLineString
	 * @exception WKBNotImplemented
	 */

	public LineString create_from_WKBLineString(SpatialReferenceSystem srs, byte[] wkb) throws InvalidWKBLineString,WKBNotImplemented{
		LineString lstr=null;		
		WKSPoint [] wwksp;
		double x,y;
		int offset;
		int dim_type=-1;
		int geometry_type=-1;
		int pointsOfPolygon=0;
		byte berMode='\0';
		// Fewer than 9 bytes cannot hold the byte order, the type and the point count.
		if (wkb==null || wkb.length<9) throw new InvalidWKBLineString();
		//Ber Mode
		berMode=wkb[0];
		// Order byte 0 means big-endian; any other value is read as little-endian.
		if( berMode == 0 )
			geometry_type=FileUtils.readBEInt(wkb,1);
		else 
			geometry_type=FileUtils.readLEInt(wkb,1);
		// Only type 2 is accepted.
		if (geometry_type!=2) throw new InvalidWKBLineString();
		//number of points
		if( berMode == 0 )
			pointsOfPolygon=FileUtils.readBEInt(wkb,5);
		else 
			pointsOfPolygon=FileUtils.readLEInt(wkb,5);
		//each point takes 21 bytes after the 9-byte header
		if (pointsOfPolygon<0 || pointsOfPolygon>(wkb.length-9)/21) throw new InvalidWKBLineString();
		// The bound check above ensures every point fits in the buffer. For example, 72 bytes
		// allow at most (72-9)/21=3 points.
		offset=9;
		wwksp=new WKSPoint[pointsOfPolygon];
		for(int i=0; i<pointsOfPolygon;i++){
			// Each point has its own order byte, which may differ from the header's.
			berMode=wkb[offset];
			if( berMode == 0 )
				dim_type=FileUtils.readBEInt(wkb,offset+1);
			else 
				dim_type=FileUtils.readLEInt(wkb,offset+1);
			// Each embedded point must declare type 1.
			if(dim_type!=1) throw new InvalidWKBLineString();
			//WKSPoint
			if(berMode == 0) {
				x = FileUtils.readBEDouble(wkb,offset+5);
	  		y = FileUtils.readBEDouble(wkb,offset+13);
	  		wwksp[i]=new WKSPoint(x, y);
	  	}
	  	else {
	  		x = FileUtils.readLEDouble(wkb,offset+5);
	  		y = FileUtils.readLEDouble(wkb,offset+13);
	  		wwksp[i]=new WKSPoint(x, y);
	  	}
	  	offset+=21;
		}	
		lstr=(LineString) new CLineString(srs,wwksp);
		return lstr;
	}
	
	/**  Create a LineString from a Well Known Strctured (WKS) representation.
	 * @param srs Spatial Reference System.
	 * @param wks Well Known Strctured geometry.
	 * @return LineString New geometry.
	 * @exception InvalidWKSLineString
	 */
	public LineString create_from_WKSLineString(SpatialReferenceSystem srs, WKSPoint[] wks) throws InvalidWKSLineString {
		// The array is passed on unchecked and kept by reference, so InvalidWKSLineString is never
		// thrown here.
		return new CLineString(srs,wks);		
	}
}
