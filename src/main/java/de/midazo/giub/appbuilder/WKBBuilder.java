package de.midazo.giub.appbuilder;

import de.midazo.giub.shpapi.SHPEnvelope;
import de.midazo.giub.shpapi.ShapeFile;

import java.io.IOException;
import java.lang.reflect.Array;

/** Class <code>WKBBuilder</code> is an application program to create
    a serialized file of a array of geometries in well known binary representation.
    The WKB geometries are read from a vector shape file.
*/
public class WKBBuilder {
    private static String shapeURL = null;
    private static String fileURL = null;
    private static ShapeFile sf = null;
    /**
     * One byte array per geometry, each in well known binary form.
     */
    private static byte[][] wkbGeometry = null;
     
    /**
     * args[0] is the shape file location and args[1] the output file.
     */
    public static void main(String[] args){
	if ( Array.getLength(args) < 2 ) {
	    System.out.println("Not enough arguments supplied, usage: java de.midazo.giub.appbuilderWKBBuilder ShapeURL FileURL \n");
	} else {
	    shapeURL = args[0];
	    fileURL = args[1];
	
	    // Create ShapeFile Object
	    try {
		sf = new ShapeFile(shapeURL);
	    } catch (Exception e) {
		System.out.println(e.toString());
		return;
	    }
     
	    // Read Geometry from Shapefile. Set download bounding box to file bounding
	    // box.
	    SHPEnvelope box = sf.getFileMBR();
	    // Using the file's own bounding box selects every geometry in the shape file.
	    try {
		// TODO: choose subset(s)
		wkbGeometry = sf.getWKBByRectangle(box);
	    } catch ( IOException e) {
		System.out.println("Input/Output exception while reading from Shapefile"+e.getMessage());
	    }
	    // Write WKBGeometry to the file
	    SFUtils.writeWKBObjects(fileURL,wkbGeometry);
	}
    }
}
