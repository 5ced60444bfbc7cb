package de.midazo.giub.shpapi;

import java.io.IOException;
import java.util.Vector;

import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.WKSLinearPolygon;
import org.opengis.sfcorba.WKSPoint;

/**GeoData-implementation for shapefiles.
*/

public class ShapeFile
implements GeoData{

private MainFile  shp;
private DBaseFile dbf;
/**
 * False only when opening the DBaseFile threw; every dBase accessor checks this flag before
 * touching dbf.
 */
private boolean hasDBaseFile;

/**Default-constructor<BR><BR>
*@param fileName filename of the shapefile;<BR>
*     It opens the MainFile as well as the DBaseFile.
*     If the DBaseFile cannot be opened, the shapefile works without it.
* @exception IOException is thrown if the MainFile cannot be opened (the
*     DBaseFile failure is catched)
*/

public ShapeFile(String fileName)
throws IOException{
    // Set before opening, so that only a failed DBaseFile open can clear it.
    hasDBaseFile=true;
    // The MainFile is opened first. If it throws, the constructor fails and no DBaseFile is
    // opened.
    shp=new MainFile(fileName);

    // A missing or unreadable dBase file is not fatal. The flag is cleared and dbf stays null.
    try {dbf=new DBaseFile(fileName);}
    catch(IOException ioe){hasDBaseFile=false;}
}

/**check if two-rectangles intersect or not.
*@param rec1 first rectangle
*@param rec2 second rectangle
*@return true if rec1 and rec2 are disjunct; false otherwise
*/

private boolean areRecsDisjunct(SHPEnvelope rec1,SHPEnvelope rec2){
    // Rectangles are disjunct when one lies wholly east, west, north or south of the other. The
    // comparisons are strict, so touching edges count as intersecting: rec1.east=10 and
    // rec2.west=10 gives false.
    return rec1.east<rec2.west || rec1.west>rec2.east || rec1.north<rec2.south || rec1.south>rec2.north;
}

/**get the data types of the variables of a records (dBase-file). 
*@return the associated data types as defined by DBase (like "C","N", etc.). If there 
*     is no associated dBase-file, an exception is thrown.
*@exception HasNoDBaseFileException is thrown if there is no associated dBase-file
*@exception DBaseException is thrown in case of errors in the dbase-file 
*/

public String[] getDataTypes() throws HasNoDBaseFileException,DBaseException{
    if (!hasDBaseFile) throw new HasNoDBaseFileException("Exception: there is no dBase-file associated to this shape-file");
    return dbf.getDataTypes();
}

/**get the data types associated with a set of variables.
*@return the associated data types as defined by DBase (like "C","N", etc.)
*@exception HasNoDBaseFileException is thrown if there is no associated dBase-file
*@exception DBaseException is thrown in case of errors in the dbase-file
*/

public String[] getDataTypes(String[] vars) throws HasNoDBaseFileException,DBaseException{
    if (!hasDBaseFile) throw new HasNoDBaseFileException("Exception: there is no dBase-file associated to this shape-file");
    return dbf.getDataTypes(vars);
}

/**gets the overall bounding box of the shapefile
*@return the overall bounding box 
*/

public SHPEnvelope getFileMBR(){
    return shp.getFileMBR();
}

/**get the record numbers by a given rectangle
*@param rec the query rectangle
*@return an array with the records contained in this rectangle
* @exception IOException is thrown in case of errors reading the whole shape-file and
*      parsing all records within ...
*/

public int[] getGeoNumbersByRect(SHPEnvelope rec)
throws IOException{
    SHPGeometry[] geoms=null;
    SHPEnvelope recordMBR;
    SHPPoint pt;
    int[] result=null;
    int geoNums=getRecordNum();
    Vector recs=new Vector();
    // A query outside the file's overall bounding box returns null without reading any record.
    if (areRecsDisjunct(rec,getFileMBR())) return null;
    // Record numbers start with 1, hence i+1 throughout the loop.
    for (int i=0;i<geoNums;i++){
        recordMBR=getMBRByRecNo(i+1);
        // getMBRByRecNo gives null for points, so point records are tested by their coordinates
        // instead.
        if (recordMBR!=null){
            if (!areRecsDisjunct(rec,recordMBR)) {recs.addElement(new Integer(i+1));}
        }
        else { //just to check if it is a point
            // Shape type 1 is a point.
            if (getShapeTypeByRecNo(i+1)==1){
                pt=(SHPPoint) shp.getByRecNo(i+1);
                if (insideRec(pt.x,pt.y,rec)) recs.addElement(new Integer(i+1));
            }
        }
    }
    // Without a match, null is returned rather than an empty array, and callers test for null.
    if (recs.size()>0){
        result=new int[recs.size()];
        for (int i=0;i<recs.size();i++){
            result[i]= ((Integer)recs.elementAt(i)).intValue();
        }
        return result;
    }
    return result;
}

/**returns the MBR of a record (specified by its record number)
*@param recNo the record number
*@return the bounding rectangle of the registered geometry; returns null, if its a point
*/

public SHPEnvelope getMBRByRecNo(int recNo)
throws IOException{
    // Null for point records, which carry no bounding box.
    return shp.getRecordMBR(recNo);
}

/**get the names of the variables (columns of the dBase-file).
*@return the names of the variables
*@exception HasNoDBaseFileException is thrown if there is no associated dBase-file
*@exception DBaseException is thrown in case of errors in the dbase-file
*/

public String[] getProperties() throws HasNoDBaseFileException,DBaseException{
    if (!hasDBaseFile) throw new HasNoDBaseFileException("Exception: there is no dBase-file associated to this shape-file");
    return dbf.getProperties();
}

/**return the number of records.
*@return the number of records
*/

public int getRecordNum(){
    return shp.getRecordNum();
}

/**return the column-data of a record (by its recNo).
*@param recNo the records number (starting with 1)
*@return a Vector object containing the data within this record
*@exception HasNoDBaseFileException is thrown if there is no associated dBase-file
*@exception DBaseException is thrown in case of errors in the dbase-file
*/

public Vector getRow(int recNo)
throws HasNoDBaseFileException,DBaseException{
    if (!hasDBaseFile) throw new HasNoDBaseFileException("Exception: there is no dBase-file associated to this shape-file");
    return dbf.getRow(recNo);
}

/**return the data of a certain record (in the dBase-file). 
*@param recNo the record number (starting with 1)
*@param vars a subset of the variable names
*@return a vector object containing the data within this record for the given subsets of vars.
*@exception HasNoDBaseFileException is thrown if there is no associated dBase-file
*@exception DBaseException is thrown in case of errors in the dbase-file
*/

public Vector getRow(int recNo,String[] vars) 
throws HasNoDBaseFileException,DBaseException{
    if (!hasDBaseFile) throw new HasNoDBaseFileException("Exception: there is no dBase-file associated to this shape-file");
    return dbf.getRow(recNo,vars);
}

/**find a record within the dBase-file by attribute (column) query and value
*@param attribute the name of the attribute (column) to be checked
*@param attValue the value the attribute should contain
*@return the record matching these attribute queries
*@exception HasNoDBaseFileException is thrown if there is no associated dBase-file
*@exception DBaseException is thrown in case of errors in the dbase-file
*/

public Vector getRow(String attribute,String attValue)
throws HasNoDBaseFileException,DBaseException{
    if (!hasDBaseFile) throw new HasNoDBaseFileException("Exception: there is no dBase-file associated to this shape-file");
    return dbf.getRow(attribute,attValue);
}

/**fetches the records from the shapefile, where the specified attribute matches
*some certain query values
*@param attribute the name of the attribute to be checked
*@param attValue the value the attribute should contain
*@return the array of records that fulfill the attribute values
*@exception SHPException thrown if no appropriate record can be found (no values match
*    the query).
*@exception OutOfMemoryError thrown if there are too much results (references to these
*    objects) for the available memory.
*@exception DBaseException is thrown in case of errors in the dbase-file
*/

public SHPGeometry[] getSHPByAttribute(String attribute,String[] attValue)
throws SHPException,OutOfMemoryError,DBaseException{
    SHPGeometry[] result=null;
    String comparison=null;
    SHPGeometry tmpGeo;
    Object tmpGeoNum=null;
    Vector tmpGeoms=new Vector();
    int tmpRecNo=0;
    if (!hasDBaseFile) throw new SHPException("Exception: there is no dBase-file associated to this shape-file");
    // Rewinds the dBase cursor so the scan starts at the first row. The counter pairs the n-th
    // dBase row with shape record n, so rows must be visited in order.
    dbf.goTop();
    while (dbf.nextRecord()){
        tmpRecNo+=1;
        // The stored value is trimmed before comparing, but the query values are compared exactly
        // as given, case included.
        comparison=dbf.getColumn(attribute).trim();
        for (int i=0;i<attValue.length;i++){
            // The break adds each record at most once, even if attValue holds duplicates.
            if (attValue[i].equals(comparison)){
                try{
                    tmpGeoms.addElement( shp.getByRecNo(tmpRecNo) );
                }
                catch(IOException ioe){System.out.println(ioe);}
                break;
            }
        }
    }
    // An empty result is reported by exception, not by null. The message joins the values with "
    // or ", so {"A","B"} gives "A or B".
    if (tmpGeoms.size()==0){
        String queryAtt=attValue[0];
        for (int i=1;i<attValue.length;i++) queryAtt+=" or "+attValue[i];
        throw new SHPException("ShapeFile.getSHPByAttribute -> There was no record matching Attribute(s) = "+ queryAtt);
    }
    result=new SHPGeometry[tmpGeoms.size()];
    tmpGeoms.copyInto(result);
    return result;
}

/**fetches a geometry, given a query-point (x/y)
*@param x float-value (x-coordinate)
*@param y float-value (y-coordinate)
*@return the geometry that fulfills the query 
*     (null, if there's no such geometry)
*/

public SHPGeometry getSHPByPoint(double x,double y){
    //TODO: getSHPByPoint (x,y) --> more sophisticated and faster (using a spatial index)
    return null;
}

/**fetches the records within a query rectangle.
*@param rec the query rectangle
*@return an array with the records contained in this rectangle (there could be more that one!)
*@exception IOException is thrown in case of errors reading the whole shape-file.
*@exception OutOfMemoryError is thrown in case of to much space used by the resulting set
*     of records.
*/

public SHPGeometry[] getSHPByRectangle(SHPEnvelope rec)
throws IOException,OutOfMemoryError{
    SHPGeometry[] result=null;
    int[] geoNums=getGeoNumbersByRect(rec);
    // Null means no record lies in the rectangle, and it is passed on unchanged.
    if (geoNums==null) return null;
    result=new SHPGeometry[geoNums.length];
    for (int i=0;i<geoNums.length;i++){
        result[i]=shp.getByRecNo(geoNums[i]);
    }
    return result; 
}

/**get the type of the geometry
*@param recNo the record number (starting with 1)
*@return the shape type (integer)
*@exception IOException if there are errors reading (from file) the shp
*/

public int getShapeTypeByRecNo(int recNo)
throws IOException{
    return shp.getShapeTypeByRecNo(recNo);
}

/**
fetches the records from the shapefile, where the specified attribute matches
*some certain query values; and return them transformed (WKB)
*@param attribute the name of the attribute to be checked
*@param attValue the value the attribute should contain
*@return the array of records as WKB that fulfill the attribute values
*@exception OutOfMemoryError thrown if there are too much results (references to these
*    objects) for the available memory.
*@exception SHPException thrown if no appropriate record can be found (no values match
*    the query).
*@exception DBaseException is thrown in case of errors in the dbase-file
*/

public byte[][] getWKBByAttribute(String attribute,String[] attValue)
throws OutOfMemoryError,SHPException,DBaseException{
    // Empty results are signalled by SHPException from getSHPByAttribute, so the null test below
    // does not catch them.
    SHP2WKB converter=new SHP2WKB();
    SHPGeometry[] shpRecs=getSHPByAttribute(attribute,attValue);
    if (shpRecs==null) return null;
    byte[][] wkbRecs=new byte[shpRecs.length][];
    for (int i=0;i<shpRecs.length;i++){
        // Each source reference is cleared after conversion so the geometry can be released while
        // the rest of a large result is converted.
        if(shpRecs[i] instanceof SHPPoint){
            wkbRecs[i]=converter.transformPoint(null,(SHPPoint) shpRecs[i]);
            shpRecs[i]=null;
        }
        else if (shpRecs[i] instanceof SHPMultiPoint){
            wkbRecs[i]=converter.transformMultiPoint(null,(SHPMultiPoint) shpRecs[i]);
            shpRecs[i]=null;
        }
        else if (shpRecs[i] instanceof SHPPolyLine){
            wkbRecs[i]=converter.transformPolyLine(null,(SHPPolyLine) shpRecs[i]);
            shpRecs[i]=null;
        }
        else if (shpRecs[i] instanceof SHPPolygon){
            wkbRecs[i]=converter.transformPolygon(null,(SHPPolygon) shpRecs[i]);
            shpRecs[i]=null;
        }
        else wkbRecs[i]=null;
    }
    return wkbRecs;
}

/**fetches a geometry, given a query-point (x/y) and return its WKB format
*@param x float-value (x-coordinate)
*@param y float-value (y-coordinate)
*@return the WKB of the geometry that fulfills the query 
*     (null, if there's no such geometry)
*/

public byte[] getWKBByPoint(double x,double y){
    //TODO: getWKBByPoint (x,y) --> more sophisticated and faster (using a spatial index)
    return null;
}

/**get the geometry of a certain record (by the record-number) in WKB format. 
*@param recNo the record number (starting with 1)
*@return the geometry in WKB format
*/

public byte[] getWKBByRecNo(int recNo)
throws IOException{
    byte[] result=null;
    // The type is read from the record first so that the cast below matches the stored geometry.
    int type=getShapeTypeByRecNo(recNo);
    // Types other than 1, 8, 3 and 5 leave the result null.
    SHP2WKB converter=new SHP2WKB();
    // shape types: 1 point, 8 multipoint, 3 polyline, 5 polygon
    if (type==1)result=converter.transformPoint(null,(SHPPoint) shp.getByRecNo(recNo));
    else if (type==8)result=converter.transformMultiPoint(null,(SHPMultiPoint) shp.getByRecNo(recNo));
    else if (type==3)result=converter.transformPolyLine(null,(SHPPolyLine) shp.getByRecNo(recNo));
    else if (type==5)result=converter.transformPolygon(null,(SHPPolygon) shp.getByRecNo(recNo));
    return result;
}

/**fetches some WKB geometries, given rectangle; The query rectangle
*@param rec includes all records returned
*@return the array of WKBs that fulfill the query; null if no such geometries can be retrieved
*in the given query rectangle
*@exception IOException is thrown in case of errors reading the whole shape-file.
*@exception OutOfMemoryError is thrown in case of to much space used by the resulting set
*     of records.
*/

public byte[][] getWKBByRectangle(SHPEnvelope rec)  
throws IOException,OutOfMemoryError{
    SHP2WKB converter=new SHP2WKB();
    SHPGeometry[] shpRecs=getSHPByRectangle(rec);
    if (shpRecs==null) return null;
    byte[][] wkbRecs=new byte[shpRecs.length][];
    for (int i=0;i<shpRecs.length;i++){
        if(shpRecs[i] instanceof SHPPoint){
            // i is the position in the result array, not the record number.
            System.out.println("write wkb point: "+i);
            wkbRecs[i]=converter.transformPoint(null,(SHPPoint) shpRecs[i]);
            shpRecs[i]=null;
        }
        else if (shpRecs[i] instanceof SHPMultiPoint){
            System.out.println("write wkb multi point: "+i);
            wkbRecs[i]=converter.transformMultiPoint(null,(SHPMultiPoint) shpRecs[i]);
            shpRecs[i]=null;
            
        }
        else if (shpRecs[i] instanceof SHPPolyLine){
            System.out.println("write wkb polyline: "+i);
            wkbRecs[i]=converter.transformPolyLine(null,(SHPPolyLine) shpRecs[i]);
            shpRecs[i]=null;
            
        }
        else if (shpRecs[i] instanceof SHPPolygon){
            System.out.println("write wkb polygon: "+i);
            wkbRecs[i]=converter.transformPolygon(null,(SHPPolygon) shpRecs[i]);
            shpRecs[i]=null;
            
        }
        else wkbRecs[i]=null;
    }
    return wkbRecs;
}

/**fetches the records from the shapefile, where the specified attribute matches
*some certain query values; and return them as WKS
*@param attribute the name of the attribute to be checked
*@param attValue the value the attribute should contain
*@return the array of records as WKS that fulfill the attribute values
 * @exception OutOfMemoryError thrown if there are too much results (references to these
*    objects) for the available memory.
*@exception SHPException thrown if no appropriate record can be found (no values match
*    the query).
*@exception DBaseException is thrown in case of errors in the dbase-file
*/

public WKSGeometry[] getWKSByAttribute(String attribute,String[] attValue)
throws OutOfMemoryError,SHPException,DBaseException{
    SHP2WKS converter=new SHP2WKS();
    SHPGeometry[] shpRecs=getSHPByAttribute(attribute,attValue);
    if (shpRecs==null) return null;
    WKSGeometry[] wksRecs=new WKSGeometry[shpRecs.length];
    for (int i=0;i<shpRecs.length;i++){
        if(shpRecs[i] instanceof SHPPoint){
            WKSPoint pt=converter.transformPoint(null,(SHPPoint) shpRecs[i]);
            shpRecs[i]=null;
            wksRecs[i]=new WKSGeometry();
            wksRecs[i].point(pt);
        }
        else if (shpRecs[i] instanceof SHPMultiPoint){
            WKSPoint[] pts=converter.transformMultiPoint(null,(SHPMultiPoint) shpRecs[i]);
            shpRecs[i]=null;
            wksRecs[i]=new WKSGeometry();
            wksRecs[i].multi_point(pts);
        }
        else if (shpRecs[i] instanceof SHPPolyLine){
            WKSPoint[][] polyLine=converter.transformPolyLine(null,(SHPPolyLine) shpRecs[i]);
            shpRecs[i]=null;
            wksRecs[i]=new WKSGeometry();
            // More than one part gives a multi line string; a single part gives a line string.
            if(polyLine.length>1)wksRecs[i].multi_line_string(polyLine);
            else wksRecs[i].line_string(polyLine[0]);
        }
        else if (shpRecs[i] instanceof SHPPolygon){
            WKSLinearPolygon[] poly=converter.transformPolygon(null,(SHPPolygon) shpRecs[i]);
            shpRecs[i]=null;
            wksRecs[i]=new WKSGeometry();
            // Here every polygon is stored as a multi linear polygon, whatever its part count.
            wksRecs[i].multi_linear_polygon(poly);
        }
        else wksRecs[i]=null;
    }
    return wksRecs;
}

/**fetches a geometry, given a query-point (x/y) and return its WKS format
*@param x float-value (x-coordinate)
*@param y float-value (y-coordinate)
*@return the WKS geometry that fulfills the query 
*     (null, if there's no such geometry)
*/

public WKSGeometry getWKSByPoint(double x,double y){
    //TODO: getWKSByPoint (x,y) --> more sophisticated and faster (using a spatial index)
    return null;
}

/**get the geometry of a certain record (by the record-number) in WKS format. 
*@param recNo the record number (starting with 1)
*@return the geometry in WKS format
*/

public WKSGeometry getWKSByRecNo(int recNo)
throws IOException{
    WKSGeometry result=null;
    // The shape type decides which conversion and cast is used. Any other type returns null.
    int type=getShapeTypeByRecNo(recNo);
    SHP2WKS converter=new SHP2WKS();
    WKSPoint pt;
    WKSPoint[][] polyLine;
    WKSPoint[] pts;
    WKSLinearPolygon[] poly;
    // shape types: 1 point, 8 multipoint, 3 polyline, 5 polygon
    if (type==1){
        pt=converter.transformPoint(null,(SHPPoint) shp.getByRecNo(recNo));
        result=new WKSGeometry();
        result.point(pt);
    }
    else if (type==8){
        pts=converter.transformMultiPoint(null,(SHPMultiPoint) shp.getByRecNo(recNo));
        result=new WKSGeometry();
        result.multi_point(pts);
    }
    else if (type==3){
        polyLine=converter.transformPolyLine(null,(SHPPolyLine) shp.getByRecNo(recNo));
        result=new WKSGeometry();
        if(polyLine.length>1)result.multi_line_string(polyLine);
        else result.line_string(polyLine[0]);
    }
    else if (type==5){
        poly=converter.transformPolygon(null,(SHPPolygon) shp.getByRecNo(recNo));
        result=new WKSGeometry();
        // A polygon without parts yields null instead of an empty geometry.
        if (poly.length==0) return null;
        else if(poly.length>1)result.multi_linear_polygon(poly);
        else result.linear_polygon(poly[0]);
    }
    return result;
}

/**fetches some WKS geometries, given rectangle; The query rectangle
*@param rec includes all records returned
*@return the array of WKSs that fulfill the query; null if no such geometries can be retrieved
*in the given query rectangle
*@exception IOException is thrown in case of errors reading the whole shape-file.
*@exception OutOfMemoryError is thrown in case of to much space used by the resulting set
*     of records.
*/

public WKSGeometry[] getWKSByRectangle(SHPEnvelope rec)
throws IOException,OutOfMemoryError{
    SHP2WKS converter=new SHP2WKS();
    SHPGeometry[] shpRecs=getSHPByRectangle(rec);
    if (shpRecs==null) return null;
    WKSGeometry[] wksRecs=new WKSGeometry[shpRecs.length];
    for (int i=0;i<shpRecs.length;i++){
        if(shpRecs[i] instanceof SHPPoint){
            WKSPoint pt=converter.transformPoint(null,(SHPPoint) shpRecs[i]);
            shpRecs[i]=null;
            wksRecs[i]=new WKSGeometry();
            wksRecs[i].point(pt);
        }
        else if (shpRecs[i] instanceof SHPMultiPoint){
            WKSPoint[] pts=converter.transformMultiPoint(null,(SHPMultiPoint) shpRecs[i]);
            shpRecs[i]=null;
            wksRecs[i]=new WKSGeometry();
            wksRecs[i].multi_point(pts);
        }
        else if (shpRecs[i] instanceof SHPPolyLine){
            WKSPoint[][] polyLine=converter.transformPolyLine(null,(SHPPolyLine) shpRecs[i]);
            shpRecs[i]=null;
            wksRecs[i]=new WKSGeometry();
            if(polyLine.length>1)wksRecs[i].multi_line_string(polyLine);
            else wksRecs[i].line_string(polyLine[0]);
        }
        else if (shpRecs[i] instanceof SHPPolygon){
            WKSLinearPolygon[] poly=converter.transformPolygon(null,(SHPPolygon) shpRecs[i]);
            shpRecs[i]=null;
            wksRecs[i]=new WKSGeometry();
            // One part gives a linear polygon; several parts give a multi linear polygon.
            if(poly.length>1)wksRecs[i].multi_linear_polygon(poly);
            else wksRecs[i].linear_polygon(poly[0]);
        }
        else wksRecs[i]=null;
    }
    return wksRecs;
}

/**if this shapefile has a dBase-file.
@return true if this shapefile has a dBase-file; false if not
*/

public boolean hasDBaseFile(){
    return hasDBaseFile;
}

/**states if a point is within a rectangle; 
*NOTE: I assume the datum to be x:west->east  y:south->north
*@param x the x coordinate of the point to be checked
*@param y the y coordinate of the point to be checked
*@param rec the rectangle to check with
*@return true if x/y is within rec; false if not within
*/

private boolean insideRec(double x,double y,SHPEnvelope rec){
    // Points on the boundary count as inside. This relies on west<=east and south<=north.
    if (x>=rec.west && x<=rec.east && y<=rec.north && y>=rec.south) return true;
    return false;
}
}
