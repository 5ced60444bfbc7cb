package de.midazo.giub.shpapi;

import de.midazo.giub.appbuilder.FileUtils;

/**
 * Utility-class for parsing shape-files.
 */

public class ShapeUtils{

private static byte[] beiBuffer=new byte[4];
private static byte[] leiBuffer=new byte[4];
private static byte[] ledBuffer=new byte[8];

/**read an SHPEnvelope (two little-endian points) from byte[]
*@param ed a byte[] of data
*@param index start index where to look into ed
*/

public static SHPEnvelope readBox(byte[] ed,int index){
    SHPEnvelope box=new SHPEnvelope();
    SHPPoint pt1=ShapeUtils.readPoint(ed,index);
    // Each point is two 8-byte doubles, so the second point starts 16 bytes later and a box spans
    // 32 bytes.
    index+=16;
    SHPPoint pt2=ShapeUtils.readPoint(ed,index);
    // The first point holds the minimum corner (west/south) and the second holds the maximum
    // corner (east/north).
    box.west=pt1.x;
    box.south=pt1.y;
    box.east=pt2.x;
    box.north=pt2.y;
    return box; 
}

/**read an SHPPoint (two little-endian doubles) from byte[]
*@param ed a byte[] of data
*@param index start index where to look into ed
*/

public static SHPPoint readPoint(byte[] ed,int index){
    SHPPoint point=new SHPPoint();
    point.x=FileUtils.readLEDouble(ed,index);
    index+=8;
    point.y=FileUtils.readLEDouble(ed,index);
    return point; 
}

/**write an SHPEnvelope into byte[] as two little-endian points
*@param ed a byte[] of data
*@param index start index where to write into ed
*@return the number of bytes written
*/

public static int writeBox(byte[] ed,int index,SHPEnvelope box){
    int written=0;
    SHPPoint pt1=new SHPPoint();
    pt1.x=box.west;
    pt1.y=box.south;
    SHPPoint pt2=new SHPPoint();
    pt2.x=box.east;
    pt2.y=box.north;
    // Same layout as readBox: the minimum point, then the maximum point, 32 bytes in total.
    written=ShapeUtils.writePoint(ed,index,pt1);
    index+=written;
    written+=ShapeUtils.writePoint(ed,index,pt2);
    return written;
}

/**write an SHPPoint into byte[] as two little-endian doubles
*@param ed a byte[] of data
*@param index start index where to write into ed
*@return the number of bytes written
*/

public static int writePoint(byte[] ed,int index,SHPPoint pt){
    int written=0;
    written=FileUtils.writeLEDouble(ed,index,pt.x);
    index+=written;
    // Sum of both writes, so 16 for one point.
    written+=FileUtils.writeLEDouble(ed,index,pt.y);
    return written;
}

}
