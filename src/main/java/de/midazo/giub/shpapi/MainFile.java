/*
 * Reads shapefile geometries by record number. The constructor loads the whole .shx index into
 * memory, keeps the .shp open for random access and checks the file code of both files. getRecord
 * uses the index to seek to one record and read its content. The public readers decode that
 * content, which is little-endian unlike the big-endian headers and index, into bounding boxes or
 * geometry objects. The .shp stays open until close is called.
 */
package de.midazo.giub.shpapi;

import de.midazo.giub.appbuilder.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The main file (.shp) of a shapefile, with its index (.shx) giving each record's place.
 * Record numbers start with 1.
 */
public class MainFile
{
private RandomAccessFile shp;
private byte[] shx;
private SHPEnvelope fileMBR;
private int recordNum;

/**opens fileName.shp and reads fileName.shx.
*@param fileName the shapefile name without extension
*@exception IOException if a file is missing or is no shapefile
*/
public MainFile(String fileName) throws IOException{
    shx=readAll(fileName+".shx");
    // The index is read first, so a missing .shx leaves no open file behind.
    shp=new RandomAccessFile(fileName+".shp","r");
    byte[] header=new byte[100];
    try{
        shp.readFully(header);
        // file code 9994 (big-endian) starts both files
        if (FileUtils.readBEInt(header,0)!=9994 || FileUtils.readBEInt(shx,0)!=9994)
            throw new IOException(fileName+" is not a shapefile");
    }
    catch(IOException e){
        shp.close();
        throw e;
    }
    // The file's bounding box lies at byte 36 of the 100-byte header.
    fileMBR=ShapeUtils.readBox(header,36);
    // After the 100-byte header each index entry takes 8 bytes, so a 140-byte .shx holds 5
    // records.
    recordNum=(shx.length-100)/8;
}

private static byte[] readAll(String name) throws IOException{
    RandomAccessFile f=new RandomAccessFile(new File(name),"r");
    try{
        byte[] b=new byte[(int) f.length()];
        f.readFully(b);
        return b;
    }
    finally{f.close();}
}

/**reads the content of a record (without its 8-byte record header).
*/
private byte[] getRecord(int recNo) throws IOException{
    if (recNo<1 || recNo>recordNum) throw new IOException("no record "+recNo);
    // offset and length in the index are in 16-bit words
    int offset=FileUtils.readBEInt(shx,100+(recNo-1)*8)*2;
    int length=FileUtils.readBEInt(shx,104+(recNo-1)*8)*2;
    byte[] content=new byte[length];
    // The 8-byte record header is skipped; an entry with offset 50 and length 14 words reads 28
    // bytes from byte 108.
    shp.seek(offset+8);
    shp.readFully(content);
    return content;
}

public SHPEnvelope getFileMBR(){
    return fileMBR;
}

public int getRecordNum(){
    return recordNum;
}

/**closes the main file (.shp).
*/
public void close() throws IOException{
    shp.close();
}

public int getShapeTypeByRecNo(int recNo) throws IOException{
    return FileUtils.readLEInt(getRecord(recNo),0);
}

/**@return the bounding box of a record; null for a point or null shape
*/
public SHPEnvelope getRecordMBR(int recNo) throws IOException{
    byte[] content=getRecord(recNo);
    int type=FileUtils.readLEInt(content,0);
    // Polyline, polygon and multipoint records carry a box right after the type; points and null
    // shapes have none.
    if (type==3 || type==5 || type==8) return ShapeUtils.readBox(content,4);
    return null;
}

/**@return the geometry of a record: SHPPoint, SHPMultiPoint, SHPPolyLine or SHPPolygon;
*null for other shape types
*/
public SHPGeometry getByRecNo(int recNo) throws IOException{
    byte[] content=getRecord(recNo);
    int type=FileUtils.readLEInt(content,0);
    if (type==1) return ShapeUtils.readPoint(content,4);
    if (type==8){
        // type, box, point count, points
        SHPPoint[] points=new SHPPoint[FileUtils.readLEInt(content,36)];
        for (int i=0;i<points.length;i++) points[i]=ShapeUtils.readPoint(content,40+i*16);
        return new SHPMultiPoint(points);
    }
    if (type==3 || type==5){
        // type, box, part count, point count, part starts, points
        int numParts=FileUtils.readLEInt(content,36);
        int numPoints=FileUtils.readLEInt(content,40);
        // Points follow the part start indices: with 2 parts they begin at byte 52, 16 bytes per
        // x,y pair.
        int pointStart=44+numParts*4;
        SHPPoint[][] parts=new SHPPoint[numParts][];
        for (int p=0;p<numParts;p++){
            int first=FileUtils.readLEInt(content,44+p*4);
            // A part runs up to the next part's start index; the last part runs to the point
            // count.
            int end=(p+1<numParts) ? FileUtils.readLEInt(content,48+p*4) : numPoints;
            parts[p]=new SHPPoint[end-first];
            for (int i=first;i<end;i++) parts[p][i-first]=ShapeUtils.readPoint(content,pointStart+i*16);
        }
        if (type==3) return new SHPPolyLine(parts);
        return new SHPPolygon(parts);
    }
    return null;
}
}
