package de.midazo.giub.sfjava;

import de.midazo.giub.appbuilder.FileUtils;

import java.util.Arrays;

import org.opengis.sfcorba.Geometry;
import org.opengis.sfcorba.GeometryCollection;
import org.opengis.sfcorba.GeometryIterator;
import org.opengis.sfcorba.LineString;
import org.opengis.sfcorba.MultiLineString;
import org.opengis.sfcorba.SpatialReferenceSystem;
import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.WKSPoint;
import org.opengis.sfcorba.exceptions.GeometryInvalid;
import org.opengis.sfcorba.exceptions.InvalidIndex;
import org.opengis.sfcorba.exceptions.IteratorInvalid;
import org.opengis.sfcorba.exceptions.PositionInvalid;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

/**
 * Fuehrt eine Menge von Line Strings zusammen. 
 */
public class CMultiLineString extends CMultiCurve implements MultiLineString{
	/**
	 * Holds one point array per line string. export and copy read this array, not the collection
	 * elements; add_element appends to it.
	 */
	private WKSPoint vWKSPointArrayArray[][]=null;
	private int vnum_points=-1;

	/** 
	 * Standardkonstruktor
	 */
	public CMultiLineString(){
		vis_empty=false;
		vis_simple=true;
		vis_closed=false;
	}
	
	/**
	 * Konstruktor mit Parametteren
	 */
	public CMultiLineString(SpatialReferenceSystem v,WKSPoint pt[][]){
		this();
		// pt is stored by reference; its line strings are also the collection's elements.
		vspatial_reference_system=v;
		vWKSPointArrayArray=pt;
		for(int i=0;pt!=null&&i<pt.length;i++){
			try{
				if(pt[i]!=null)super.add_element(new CLineString(v,pt[i]));
			}catch(GeometryInvalid e){}
		}
	}

	/**
	 * füge ein anderes Line String zu der Collection hinzu.
	 * Überschrieben von CGeometryCollection
	 * @exception GeometryInvalid wenn hRefGeometry keine Instanz von LineString ist
	 */
	public void add_element(Geometry hRefGeometry) throws GeometryInvalid{
		// Only LineString elements may join this collection.
		if (!(hRefGeometry instanceof LineString))
            throw new GeometryInvalid();
		super.add_element(hRefGeometry);
		// Its points are appended too, so export and copy include the new line string.
		LineString ls=(LineString)hRefGeometry;
		WKSPoint pts[]=new WKSPoint[ls.num_points()];
		for(int i=0;i<pts.length;i++){
			try{ pts[i]=ls.get_point_by_index_as_WKS(i); }catch(InvalidIndex e){}
		}
		WKSPoint old[][]=vWKSPointArrayArray==null?new WKSPoint[0][]:vWKSPointArrayArray;
		vWKSPointArrayArray=Arrays.copyOf(old,old.length+1);
		vWKSPointArrayArray[old.length]=pts;
	}
	
	/**
	 * liefert eine Kopie von diesem Object
	 */
	public Geometry copy(){
		// The copy shares the same point arrays.
		return new CMultiLineString(vspatial_reference_system,vWKSPointArrayArray);
	}
	
	/**
	 * Liefert die WKS-transfer Format des aktuellen Geometry-Objektes.
	 */
	public WKSGeometry export(){
		WKSGeometry lwlinestrings=new WKSGeometry();
		lwlinestrings.multi_line_string(vWKSPointArrayArray);
		return lwlinestrings;
	}
	
	/**
	 * Export this geometry as ISO Well Known Binary (WKB).
	 */
	public byte [] export_WKBGeometry () throws WKBNotImplemented{
	
		byte wkb_result[]=null;
		int DataCounter=0;
		
		// Size is a 9-byte collection header, then for each line string a 9-byte header and 21
		// bytes per vertex. Example: one line of 2 points takes 9+9+2·21 = 60 bytes.
		DataCounter=DataCounter+9;	//Byte-Order + wkbType + anz. LineStrings
		for(int i=0;i<vWKSPointArrayArray.length;i++)
				DataCounter=DataCounter+9+vWKSPointArrayArray[i].length*21;	//LineString-Kopf (Byte-Order, wkbType, anz. Punkte) + jede Felder wkbPoint
		wkb_result=new byte[DataCounter];
		
		
		DataCounter=0;
		// Output is always big-endian (byte order 0), and 5 is the WKB MultiLineString type.
		wkb_result[DataCounter]=0;
		FileUtils.writeBEInt(wkb_result,DataCounter+1,5);
		FileUtils.writeBEInt(wkb_result,DataCounter+5,vWKSPointArrayArray.length);
		
		DataCounter=5+4;
		for(int j=0;j<this.vWKSPointArrayArray.length;j++){
			wkb_result[DataCounter]=0;
			// 2 is the WKB LineString type.
			FileUtils.writeBEInt(wkb_result,DataCounter+1,2);
			FileUtils.writeBEInt(wkb_result,DataCounter+5,vWKSPointArrayArray[j].length);
			DataCounter=DataCounter+4+1+4;
			for(int l=0;l<vWKSPointArrayArray[j].length;l++){
				// Each vertex is written as a full WKB Point record (type 1), which is why a
				// vertex takes 21 bytes instead of 16.
				wkb_result[DataCounter]=0;	//Endianness-Byte
				FileUtils.writeBEInt(wkb_result,DataCounter+1,1);
				FileUtils.writeBEDouble(wkb_result,DataCounter+5,vWKSPointArrayArray[j][l].x);
				FileUtils.writeBEDouble(wkb_result,DataCounter+13,vWKSPointArrayArray[j][l].y);
				DataCounter=DataCounter+21;	//1(Byte-Order)+4(wkbType)+8+8(x,y)
			}
	
		}
		return wkb_result;
	}
	
	/**
	 * fuegt ein anderes Line String an die spezifischen Position dieser collection hinzu
	 * über die Aufruf der Methode insert_element_at in der Oberklasse CGeometryCollection
	 * Überschrieben von CGeometryCollection
	 */
	public void insert_element_at(Geometry hRefGeometry,GeometryIterator hRefIterator) throws GeometryInvalid, IteratorInvalid{
		Object lobject=null;
		if (!(hRefGeometry instanceof LineString))
		   throw new GeometryInvalid();
		super.insert_element_at(hRefGeometry,hRefIterator);
		// The inserted element is read back at the iterator. IteratorInvalid is rethrown, while
		// PositionInvalid is only printed.
		try {
		    lobject=(LineString)super.retrieve_element_at(hRefIterator);
		} catch (IteratorInvalid e) {
			throw new IteratorInvalid();
		} catch (PositionInvalid e) {
			System.out.println("invalid Position in CMultiPoint.retrieve_element_at(...) ");
		}
	}

	/**
	 * erlaubt es, eine MultiLineString mit einer anderen zu vereinigen
	 @param hRefGeometryCollection zusammen zu fuehrende Collection.
	 @exception GeometryInvalid
	 */	
	public void merge(GeometryCollection hRefGeometryCollection) throws GeometryInvalid{
		// Only another MultiLineString can be merged in.
		if (!(hRefGeometryCollection instanceof MultiLineString))
            throw new GeometryInvalid();
		super.merge(hRefGeometryCollection);
	}
	
	/**
	 * Loescht den Line String, auf den hRefGeometryIterator verweist, aus der Collection.
	 * Überschrieben von CGeometryCollection
	 * @param hRefGeometryIterator iterator auf uebergebene Element.
	 * @exception IteratorInvalid
	 * @exception PositionInvalid
	 */
	public void remove_element_at(GeometryIterator hRefGeometryIterator) throws IteratorInvalid,PositionInvalid{
		Object oObj=null;
		try
		{	oObj=(LineString)super.retrieve_element_at(hRefGeometryIterator); }
		catch(IteratorInvalid e)
		{	throw new IteratorInvalid(); }
		// Removal requires a LineString at the iterator position; a null element is reported as
		// PositionInvalid.
		if((oObj==null) || !(oObj instanceof LineString))
		{	throw new PositionInvalid(); 	}
		super.remove_element_at(hRefGeometryIterator);
	}
	
	/**
	 * Ersetzt das Element, auf das hRefGeometryIterator verweist, 
	 * durch das uebergebene.
	 * @param hRefGeometry Element, das vorhandenes Element ersetzen soll.
	 * @param hRefGeometryIterator iterator auf uebergebene Element.
	 * @exception GeometryInvalid
	 * @exception IteratorInvalid
	 * @exception PositionInvalid
	 */
	public void replace_element_at( Geometry hRefGeometry, GeometryIterator hRefGeometryIterator) throws GeometryInvalid, IteratorInvalid, PositionInvalid{
		Object oObj = null;
	    // Both the replacement and the element being replaced must be LineStrings.
	    if (!(hRefGeometry instanceof LineString))
       		throw new GeometryInvalid();
	    try{	oObj=(LineString)super.retrieve_element_at(hRefGeometryIterator);   }
		catch(IteratorInvalid e){ throw new IteratorInvalid();  }
		if((oObj==null) || !(oObj instanceof LineString))
			throw new PositionInvalid(); 
		super.replace_element_at(hRefGeometry,hRefGeometryIterator);
	}
}
