/*
 * Reads a whole dBase attribute file into memory once and answers column and row queries from that
 * byte array. The constructor takes the record count and the header and record lengths from the
 * header. It also builds the column list, with each column's byte offset within a record. getValue
 * turns a row number and a column into an offset and decodes the field as ISO-8859-1. Rows are
 * reached either by number or through the cursor moved by goTop and nextRecord.
 */
package de.midazo.giub.shpapi;

import de.midazo.giub.appbuilder.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * The attribute file (.dbf, dBase III) of a shapefile: its columns, their types and its rows.
 * Row numbers start with 1; the cursor of goTop/nextRecord/getColumn starts before the first row.
 */
public class DBaseFile
{
private byte[] data;
private dbfCol[] columns;
private int recordNum;
private int headerLength;
private int recordLength;
private int cursor=0;

/**reads fileName.dbf.
*@param fileName the shapefile name without extension
*@exception IOException if the file is missing or has no dBase header
*/
public DBaseFile(String fileName) throws IOException{
    RandomAccessFile f=new RandomAccessFile(new File(fileName+".dbf"),"r");
    try{
        data=new byte[(int) f.length()];
        f.readFully(data);
    }
    finally{f.close();}
    if (data.length<33) throw new IOException(fileName+".dbf has no dBase header");
    recordNum=FileUtils.readLEInt(data,4);
    headerLength=FileUtils.readLEShort(data,8);
    recordLength=FileUtils.readLEShort(data,10);
    // 32-byte field descriptors follow the 32-byte header, up to the 0x0D terminator
    Vector cols=new Vector();
    int position=1; // byte 0 of each record is the deletion flag
    // Stops at the terminator or when the next descriptor would reach past the header length. A
    // descriptor's name is up to 11 bytes, ending at the first zero byte; its type is byte 11 and
    // its size byte 16.
    for (int i=32;i+32<=headerLength && data[i]!=0x0D;i+=32){
        int end=i;
        while (end<i+11 && data[end]!=0) end++;
        dbfCol col=new dbfCol(new String(data,i,end-i,"ISO-8859-1").trim());
        col.type=String.valueOf((char) data[i+11]);
        col.size=data[i+16]&0xFF;
        col.position=position;
        position+=col.size;
        cols.addElement(col);
    }
    columns=new dbfCol[cols.size()];
    cols.copyInto(columns);
}

private dbfCol getCol(String name) throws DBaseException{
    for (int i=0;i<columns.length;i++)
        if (columns[i].name.equalsIgnoreCase(name)) return columns[i];
    throw new DBaseException("no column "+name);
}

private String getValue(int recNo,dbfCol col) throws DBaseException{
    if (recNo<1 || recNo>recordNum) throw new DBaseException("no record "+recNo);
    // For example, with headerLength 97, recordLength 21 and a column at position 11, row 3 starts
    // at 97+2*21+11=150.
    int offset=headerLength+(recNo-1)*recordLength+col.position;
    try{return new String(data,offset,col.size,"ISO-8859-1");}
    catch(Exception e){throw new DBaseException(e.toString());}
}

/**@return the dBase type letters of all columns (C, N, F, L, D, M, ...)
*/
public String[] getDataTypes() throws DBaseException{
    String[] types=new String[columns.length];
    for (int i=0;i<columns.length;i++) types[i]=columns[i].type;
    return types;
}

public String[] getDataTypes(String[] vars) throws DBaseException{
    String[] types=new String[vars.length];
    for (int i=0;i<vars.length;i++) types[i]=getCol(vars[i]).type;
    return types;
}

public String[] getProperties() throws DBaseException{
    String[] names=new String[columns.length];
    for (int i=0;i<columns.length;i++) names[i]=columns[i].name;
    return names;
}

/**@return the trimmed values of all columns of a row
*/
public Vector getRow(int recNo) throws DBaseException{
    return getRow(recNo,getProperties());
}

public Vector getRow(int recNo,String[] vars) throws DBaseException{
    Vector row=new Vector();
    for (int i=0;i<vars.length;i++) row.addElement(getValue(recNo,getCol(vars[i])).trim());
    return row;
}

/**@return the first row whose trimmed value of attribute equals attValue; null if none
*/
public Vector getRow(String attribute,String attValue) throws DBaseException{
    dbfCol col=getCol(attribute);
    for (int i=1;i<=recordNum;i++)
        if (getValue(i,col).trim().equals(attValue)) return getRow(i);
    return null;
}

public void goTop() throws DBaseException{
    cursor=0;
}

/**moves the cursor to the next row.
*@return false when there is no further row
*/
public boolean nextRecord() throws DBaseException{
    // The cursor stays at recordNum once the rows are used up.
    if (cursor>=recordNum) return false;
    cursor++;
    return true;
}

/**@return the untrimmed value of a column in the cursor's row
*/
public String getColumn(String name) throws DBaseException{
    // Before the first nextRecord, or right after goTop, the cursor is 0, which getValue rejects
    // with a DBaseException.
    return getValue(cursor,getCol(name));
}
}
