package de.midazo.giub.sfjava;

import de.midazo.giub.appbuilder.FileUtils;

import java.io.Serializable;

import org.opengis.sfcorba.Envelope;
import org.opengis.sfcorba.Geometry;
import org.opengis.sfcorba.LineString;
import org.opengis.sfcorba.Point;
import org.opengis.sfcorba.PointFactory;
import org.opengis.sfcorba.SpatialReferenceSystem;
import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.WKSPoint;
import org.opengis.sfcorba.exceptions.InvalidIndex;
import org.opengis.sfcorba.exceptions.InvalidWKSPoint;
import org.opengis.sfcorba.exceptions.MinimumPoints;
import org.opengis.sfcorba.exceptions.OutOfDomain;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

/** Model_implementation of the OpenGIS LineString Class
 * @sfcorba.typemap class org.opengis.sfcorba.LineString
 * de.midazo.giub.sfjava.CLineStringFactory
 */
public class CLineString extends CCurve implements LineString, Serializable {
	/** Array with the coordinate Points of the LineString*/
	protected WKSPoint [] vWKSPointArray=null;
	/** number of points of the LineString*/
	protected int vnum_points=-1;
	
	/** Constructor creates an empty LineString */
	public CLineString(){
	 	// No point array is set by this constructor, so num_points and the point accessors cannot
	 	// be used on an instance built this way.
	 	vis_empty=false;
	 	vis_simple=true;
		vis_closed=false;
		vis_planar=true;
	}

	/** Constructor 
	 * @param  srs Spatial Reference System
	 * @param  wksArray array with the coordinate Points of the LineString
	 */
	public CLineString(SpatialReferenceSystem srs,WKSPoint [] wksArray){
		new CLineString();
		//Variables of I_Geometry
		vspatial_reference_system=srs;
		vWKSPointArray=wksArray;
		// vnum_points must be set first, because length, end_point and range_envelope all index by
		// it. Index 0 and index vnum_points-1 are read, so the array needs at least one point.
		vnum_points=num_points();
		// value() relies on this cached length.
		vlength=length();						
		vstart_point=start_point();
		vend_point=end_point();
		vstart_point_as_WKS=start_point_as_WKS();
		vend_point_as_WKS=end_point_as_WKS();
		vis_planar=is_planar();
		vrange_envelope=range_envelope();
	 
		//Variables of I_Geometry_Model_Implementation	
		vis_empty=is_empty();
	 	vis_simple=is_simple();
		vis_closed=is_closed();		
	}

	/**  Not implemented; this method does nothing.
	 * @param  pt The point to be appended.
 	 */
	public void append_point(Point pt){
			
	}
	/**  Not implemented; this method does nothing.
	 * @param  wks The point to be appended  
	 */
	public void append_point_with_WKS(WKSPoint wks){
					
	}
	
	/** Not implemented; always returns null.
	 *  @return null
	 */
	public Geometry boundary(){
	return null;
	}
	
	/**  CopyFactory. This method returns a clone of the actual LineString.
	 *  @return A clone of the actual LineString
	 */
	public Geometry copy(){
		// A new LineString is built, but it shares the same point array as this one.
		return new CLineString(vspatial_reference_system,vWKSPointArray);
	}
	
	/** Not implemented; this method does nothing.
	 * @param index The index of the point to be deleted (indexing starts at 0).
	 * @exception MinimumPoints
	 * @exception InvalidIndex
	 */
	public void delete_point_by_index(int index) throws InvalidIndex,MinimumPoints{
	}

	/** This method returns a Point representing the end point of the LineString.
	 * @return The end Point of LineString, or null if it cannot be created
	 */
	public Point end_point(){
		PointFactory pf=new CPointFactory();
		Point np=null;		
		try {
			// If InvalidWKSPoint is raised, the exception is swallowed and null is returned.
			np=pf.create_from_WKSPoint(vspatial_reference_system, vWKSPointArray[vnum_points-1]);
		} catch (InvalidWKSPoint e) {}
		return np;
	}
	
	/** This method returns a WKSPoint representing the end point of the LineString.
	 * @return The end Point of LineString
	 */
	public WKSPoint end_point_as_WKS(){
		WKSPoint wpo=null;
		return vWKSPointArray[vnum_points-1];
	}

	/**  Creates a human-readable (WKSGeometry) representation of this LineString. 
	 * @return Human-readable (WKS) representation of this LineString
	 */
	public WKSGeometry export(){
		WKSGeometry wks= new WKSGeometry();
		wks.line_string(vWKSPointArray);
		return wks;
	}
	
	/**  Creates a binary (WKBGeometry) representation of this LineString. 
	 * @return binary (WKBGeometry) representation of this LineString
	 * @exception WKBNotImplemented
	 */
	public byte[] export_WKBGeometry() throws WKBNotImplemented{
		byte[] wkb=null;
		int c=0;
		// The header is 9 bytes: 1 for byte order, 4 for the type and 4 for the count. Each point
		// takes 21 bytes: 1 for order, 4 for the type and two 8-byte doubles. For example, 3
		// points give 9+63=72 bytes.
		int length=(vWKSPointArray.length*21)+9;
		wkb=new byte[length];
		// First Byte: byte order
		// 0 = big-endian
		// 1 = little-endian
		wkb[0]=(byte)0;
		
		//the 4-byte integer that the OpenGIS WKB corresponds to the LINESTRING type
		FileUtils.writeBEInt(wkb,1,2);// 2 = LineString (OpenGIS-definition)
		
		//the 4-byte integer with the number of points
		FileUtils.writeBEInt(wkb,5,vWKSPointArray.length);
		
		//Filling the array of points (21 Bytes per Point)
		c=9;//the header takes the first 9 bytes
		for(int i=0;i<vWKSPointArray.length;i++){
			//The first byte indicates the byte order like above
			//Here the Big-Endian representation will be forced
			wkb[c]=(byte)0;
			// Every point carries its own order byte and type header. Only x and y are written.
			FileUtils.writeBEInt(wkb,c+1,1);// 1 = Point (OpenGIS-definition)
			FileUtils.writeBEDouble(wkb,c+5,vWKSPointArray[i].x) ;
			FileUtils.writeBEDouble(wkb,c+13,vWKSPointArray[i].y);
			c+=21;//only two dimensions are written
		}
		return wkb;
	}
	
	/** This method returns a point at the specified index.
	 * @param index The index of the point to get (indexing starts at 0).
	 * @return The point at the specified index.
	 * @exception InvalidIndex
	 */
	public Point get_point_by_index(int index) throws InvalidIndex{
		PointFactory pf=new CPointFactory();
		Point pp=null;
		// Valid indices run from 0 to vnum_points-1.
		if((index<0)||(index>(vnum_points-1))){throw new InvalidIndex();}
		try {
			pp=pf.create_from_WKSPoint(vspatial_reference_system, vWKSPointArray[index]);
		} catch (InvalidWKSPoint e) {}
		return pp;
	}
	
	/** This method returns a point at the specified index.
	 * @param index The index of the point to get (indexing starts at 0).
	 * @return The point at the specified index.
	 * @exception InvalidIndex
	 */
	public WKSPoint get_point_by_index_as_WKS(int index) throws InvalidIndex{
		WKSPoint p=null;
		if((index<0)||(index>(vnum_points-1))){throw new InvalidIndex();}
		return vWKSPointArray[index];
	}
	
	/**  Not implemented; this method does nothing.
	 * @param pt The Point to be inserted in the LineString.
	 * @param index The index indicating the location where the point should be added (indexing starts at 0, must >=0).  
	 * @exception InvalidIndex
	 */
	public void insert_point_by_index(Point pt,int index) throws InvalidIndex{
		
	}

	/**  Not implemented; this method does nothing.
	 * @param  wks The WKS point to be inserted.
	 * @param index The index indicating the location where the point should be added (indexing starts at 0, must >=0).  
	 * @exception InvalidIndex
	 */
	public void insert_point_by_index_with_WKS(WKSPoint wks,int index) throws InvalidIndex{

	}
	
	/** Indicates if the LineString is closed.
	 * 	A LineString is closed if it forms a ring, i.e. the end Point is the same as the start Point.
	 * @return True if the LineString is closed, false otherwise.
	 */
	public boolean is_closed(){
		boolean closed=false;
		if(start_point()==end_point()){closed=true;}
		return closed;
	}	
	
	/** Indicates if the Points making up the LineString form a well defined stroke. 
	 * 	An empty LineString or a LineString with only one Point is considered as empty. 
	 * @return True if the LineString is empty; false if the LineString is defined by at least two Points and thererefore building a stroke.
	 */
	public boolean is_empty() {
		boolean empty=false;
		// A single point also counts as empty, because a stroke needs at least two points.
		if(vnum_points<2){empty=true;}
		return empty;		
	}
	
	/** This method determines whether the LineString is planar or not.
	 * @return always true
	 */
	public boolean is_planar()
	{
		/* quote from OpenGIS specs
		 * The OpenGIS definition of LineString includes some statements about spatial relationships. 
		 * A geometry can be classified as planar or non-planar. 
		 * If all of the coordinates of a LineString are in a single plane (the same projection, but not necessarily the same height), 
		 * then the LineString is planar. 
		 * If the LineString crosses itself in any way (crosses over our touches in the interior of the LineString) then it is not planar. 
		 * Curved LineStrings should be interpreted as described in section CurveConstruction. 
		 * Collections of planar LineStrings are not necessarily planar (if the planes of the individual LineStrings differ).
		 */
		//every LineString is treated as planar
		return true;
	}
	
	/**  This method determines whether the LineString is simple or not.
	 * @return always true
	 */
	public boolean is_simple()
	{
		// quote from OpenGIS Specs
		// A LineString is simple if it does not touch or interesect any of it's LineSegments more than at the endpoint of two LineStrings
		//
		// every LineString is treated as simple
		return true;
	}

	/** This method returns the length measured along the LineString . 
	 * @return The length of LineString
	 */
	public double length()							
	{
		double result=0.0;
		double vAk=0.0;// squared length of the current segment
		
		//sum of the euclidean lengths of all segments
		vAk=0.0;
		// Starting at 1 pairs each point with the one before it. Zero or one point gives a length
		// of 0.0.
		for(int i=1;i<vnum_points; i++)
		{
			// This is the squared distance. For example, (0,0) to (3,4) gives 9+16=25, and its
			// square root adds 5.
			vAk=(vWKSPointArray[i].x-vWKSPointArray[i-1].x)*(vWKSPointArray[i].x-vWKSPointArray[i-1].x)+(vWKSPointArray[i].y-vWKSPointArray[i-1].y)*(vWKSPointArray[i].y-vWKSPointArray[i-1].y);
			result=result+Math.sqrt(vAk);
		}
		return result;	
	}

	/**  This method returns the number of points of the LineString.
	 * @return The total number of points making up the LineString.
	 */
	public int num_points(){
		int num=-1;
		return vWKSPointArray.length;
	}
	
	/** This operation returns the range envelope of the LineString.
	 * @return the range envelope of the LineString.
	 */
	public Envelope range_envelope(){
		// start with the first point as both minimum and maximum
		double minX=vWKSPointArray[0].x;
		double minY=vWKSPointArray[0].y;
		double maxX=vWKSPointArray[0].x;
		double maxY=vWKSPointArray[0].y;
		//seek for new minimal/ maximum values
		for(int i=1;i<vnum_points;i++)
		{
			// Strict comparisons, so ties keep the value already found.
			if(minX>vWKSPointArray[i].x){minX=vWKSPointArray[i].x;}
			if(minY>vWKSPointArray[i].y){minY=vWKSPointArray[i].y;}
			if(maxX<vWKSPointArray[i].x){maxX=vWKSPointArray[i].x;}
			if(maxY<vWKSPointArray[i].y){maxY=vWKSPointArray[i].y;}  
		}
		WKSPoint min=new WKSPoint(minX,minY);
		WKSPoint max=new WKSPoint(maxX,maxY);
		// For example, the points (1,5) and (4,2) give min (1,2) and max (4,5).
		return new Envelope(min,max);
	}

	/** Not implemented; this method does nothing.
	 * @param pt The Point to use to replace one of the LineString points.
	 * @param index The index (starting at 0) of the point to be replaced. The indexing mus start at 0, should be >=0.
	 * @exception InvalidIndex
	 */
	public void set_point_by_index(Point pt,int index) throws InvalidIndex{
	}

	/** 	Not implemented; this method does nothing.
	 * @param  wks The WKS point to use to replace one of the LineString points.
	 * @param index The index (starting at 0) of the point to be replaced. The indexing mus start at 0, should be >=0.
	 * @exception InvalidIndex
	 */
	public void set_point_by_index_with_WKS(WKSPoint wks,int index) throws InvalidIndex{			
	}

	/**  This method returns a Point representing the start point of the LineString.
	 * 	@return The start Point of LineString, or null if it cannot be created
	 */
	public Point start_point(){
	PointFactory pf=new CPointFactory();
	Point np=null;		
	try {
		np=pf.create_from_WKSPoint(vspatial_reference_system, vWKSPointArray[0]);
	} catch (InvalidWKSPoint e) {}
	return np;
	}
	
	/**  This method returns the WKSPoint representing the start point of the LineString.
	 * 	@return The start WKSPoint of LineString
	 */
	public WKSPoint start_point_as_WKS(){
		WKSPoint wpo=null;
		return vWKSPointArray[0];
	}

	/** This method returns a Point at the specified distance from the starting Point of the LineString.
	 * @param distOfPt The distance of the point to be obtained from the start Point (measured along the LineString);
	 * Attention: when 0 is chosen then the FIRST point of the LineString will be returned and when the maximal 
	 * distance(value of the method length) then the LAST point of the LineString will be returned.
	 * Otherwise a point is only returned when the distance falls exactly on a point of the LineString, else null.
	 * @return The Point at the distance DistOfPt from the start Point (measured along the LineString), or null.
	 * @exception OutOfDomain the distance is negative or bigger than the length of the LineString.
	 */
	public Point value(double distOfPt) throws OutOfDomain{			
		int c=0;
		double db=0.0;
		double vd=0.0;
		double vn=0.0;
		double vm=0.0;
		Point newpoint=null;
		PointFactory pf=new CPointFactory();
		
		// The check is against the length cached at construction, not a fresh length().
		if((distOfPt<0)||(distOfPt>vlength)){throw new OutOfDomain();}
		//first, check for the simplest case(s)- first- and last- point
		if(distOfPt==0)
		{
			// The cached start point is returned, so every call gets the same instance.
			newpoint=vstart_point;
			return newpoint;
		}
		if(distOfPt==vlength)
		{	
				newpoint=vend_point;
				return newpoint;
		}
		//walk along the segments until the summed length reaches the distance
		vn=0.0;
		c=0;
		// For example, with (0,0),(3,4),(3,10) the segments measure 5 and 6. A distance of 5 stops
		// at c=1 with vn=5 and returns (3,4). A distance of 7 stops at c=2 with vn=11 and returns
		// null.
		do
		{
			c=c+1;								//count up array-pointlength
			vd=(vWKSPointArray[c].x-vWKSPointArray[c-1].x)*(vWKSPointArray[c].x-vWKSPointArray[c-1].x)+(vWKSPointArray[c].y-vWKSPointArray[c-1].y)*(vWKSPointArray[c].y-vWKSPointArray[c-1].y);
			vn=vn+Math.sqrt(vd);
		} while(vn<distOfPt);
		// Floating-point equality is exact here. A distance that lies between points yields null.
		if(vn==distOfPt)
		{		 
			try {
				newpoint=pf.create_from_WKSPoint(vspatial_reference_system, vWKSPointArray[c]);
			} catch (InvalidWKSPoint e) {}
		}
		//null unless the distance hits a point of the LineString exactly
		return newpoint;
	}
	
	/** Not implemented; always returns null.
	 * @param distOfPt The distance of the point to be obtained from the start Point (measured along the LineString);
	 * @return null
	 * @exception OutOfDomain
	 */
	public WKSPoint value_as_WKS(double distOfPt) throws OutOfDomain{			
		return null;
	}
}
