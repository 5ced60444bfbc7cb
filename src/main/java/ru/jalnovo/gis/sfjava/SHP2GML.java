/*
 * Command-line converter that builds a feature collection from a shapefile and writes it as GML
 * through one shared writer. createFeatureCollection must run before write, since it hands the
 * shapefile's bounding rectangle to the writer, which then skips computing an envelope from the
 * features. Element type names are derived from the shapefile's base name.
 */
package ru.jalnovo.gis.sfjava;

import de.midazo.giub.appbuilder.SFBuilder;
import de.midazo.giub.appbuilder.SFQuery;
import de.midazo.giub.shpapi.ShapeFile;

import org.opengis.sfcorba.FeatureCollection;

/**
 * Converts shapefiles to GML.
 */
public final class SHP2GML
{
	private static GMLWriter writer = new GMLWriter();

	private static FeatureCollection createFeatureCollection(
		String name
		)
	{
		SFQuery query = new SFQuery();
		query.dataSource = name;

		try
		{
			// Bounds are ordered west, south, east, north, matching the min x, min y, max x, max y
			// order the writer prints.
			query.queryRectangle = new ShapeFile(name).getFileMBR();
        	double[] bounds = new double[4];
        	bounds[0] = query.queryRectangle.west;
        	bounds[1] = query.queryRectangle.south;
        	bounds[2] = query.queryRectangle.east;
        	bounds[3] = query.queryRectangle.north;
        	writer.setFeatureCollectionBounds(bounds);
			return new SFBuilder().createFeatureCollection(query);
		}
		catch ( Exception e )
		{
			// On any failure the error is reported and the converter exits without writing
			// output.
			System.out.println("error: "+e);
			// Exit ends the JVM, so main never receives the null return.
			System.exit(1);
			return null;
		}
	}

	public static void main( String[] args )
	{
		if ( args.length == 0 )
		{
			System.out.println("Usage: [-Ddoctype=true|false] java "+
				"ru.jalnovo.gis.sfjava.SHP2GML "+
				"<shapefile>");
			System.out.println("  <shapefile> - name without extension");
			System.out.println("  <shapefile>.shx and <shapefile>.dbf are "+
				"required");
			return;
		}

		String doctype = System.getProperty("doctype");
		if ( doctype != null )
		writer.doctype = (new Boolean(doctype)).booleanValue();

		String outfile;
		if ( args.length == 1 )
		outfile = args[0]+".gml";
		else
		outfile = args[1];

		writer.setFeatureCollection(createFeatureCollection(args[0]));
		// Example: "data\roads" becomes "data/roads", giving collection name "roads" and member
		// name "roadsMember".
		String name = args[0].replace('\\','/');
		int in = name.lastIndexOf("/");
		writer.collectionTypeName = (in == -1)
			? name : name.substring(in+1,name.length());
		writer.memberTypeName = writer.collectionTypeName+"Member";
		writer.featureTypeName = writer.collectionTypeName+"Feature";
		writer.geometryTypeName = writer.collectionTypeName+"Geometry";

		try
		{
			System.out.println("Write simple features to: "+outfile+" ..... ");
			writer.write(outfile);
			System.out.println("done.");
		}
		catch ( Exception e )
		{
			System.out.println("error: "+e);
		}
	}
}
