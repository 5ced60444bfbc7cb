package ru.jalnovo.gis.sfjava;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.opengis.sfcorba.Envelope;
import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.FeatureCollection;
import org.opengis.sfcorba.FeatureIterator;
import org.opengis.sfcorba.Geometry;
import org.opengis.sfcorba.PropertyDef;
import org.opengis.sfcorba.PropertyDefIterator;
import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.WKSLinearPolygon;
import org.opengis.sfcorba.WKSPoint;
import org.opengis.sfcorba.exceptions.InvalidParams;
import org.opengis.sfcorba.exceptions.InvalidProperty;
import org.opengis.sfcorba.exceptions.IteratorInvalid;
import org.opengis.sfcorba.exceptions.PropertyNotSet;

/**
 * Represents an output utility for Simple Features
 * in Geography Markup Language (GML).
 */
public class GMLWriter implements GMLPropertyType
{
	/** The common name for feature collections. */
	public String collectionTypeName = "feature-collection";

	/** The common name for members of feature collections. */
	public String memberTypeName = "feature-collection-member";

	/** The common name for features. */
	public String featureTypeName = "feature";

	/** The common name for geometrical properties of features. */
	public String geometryTypeName = "geometry";

	/** indicator for stream with or without indents. */
	public boolean indents = true;

	/** The number of spaces per indent level. */
	public int indentLength = 2;

	/** indicator for stream with or without DOCTYPE declaration. */
	public boolean doctype = true;

	/** The feature collection. */
	private FeatureCollection features = null;

	/** The output writer. */
	private PrintWriter writer = null;

	/** The bounds of the collection. */
    private double[] bounds = new double[4];
    /** False until bounds are given; write then takes them from the features. */
    private boolean boundsSet = false;

	/**
	 * Empty constructor.
	 */
	public GMLWriter()
	{
	}

	/**
	 * Create a class instance with a feature collection.
	 *
	 * @param collection The feature collection.
	 */
	public GMLWriter( FeatureCollection collection )
	{
		setFeatureCollection(collection);
	}

	/**
	 * Character data encoding: '&', '<' and '>' are replaced with entity references.
	 *
	 * @param value The value to encode.
	 *
	 * @return The encoded string.
	 */
	private String content( String value )
	{
		return value.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
	}

	/**
	 * Computes the minimum rectangle that contains this collection.
	 *
	 * @return The envelope of the collection.
	 */
	private Envelope getEnvelope()
	{
		if ( features == null ) return null;

		try
		{
			Geometry geometry = features.get_geometry(null);
			return geometry.range_envelope();
		}
		catch ( Exception e )
		{
			try
			{
				// current() reads the feature under the cursor, next() only moves it on.
				FeatureIterator i = features.create_iterator(); 
				Envelope envelope = null;
				Envelope env;
				Geometry g;
				while ( i.more() )
				{
					Feature f = i.current();
					i.next(f);
					g = f.get_geometry(null);
					env = ( g == null ) ? null : g.range_envelope();
					if ( env == null ) continue;
					if ( envelope == null )
					{
						envelope = new Envelope(new WKSPoint(env.minm.x,env.minm.y),
							new WKSPoint(env.maxm.x,env.maxm.y));
						continue;
					}
					if ( env.minm.x < envelope.minm.x )
						envelope.minm.x = env.minm.x;

					if ( env.minm.y < envelope.minm.y )
						envelope.minm.y = env.minm.y;

					if ( env.maxm.x > envelope.maxm.x )
						envelope.maxm.x = env.maxm.x;

					if ( env.maxm.y > envelope.maxm.y )
						envelope.maxm.y = env.maxm.y;
				}

				return envelope;
			}
			catch ( Exception ex )
			{
				return null;
			}
		}
	}

	/**
	 * Prints levels of tabulation on the output stream and then
	 * the text given by the specified string.
	 *
	 * @param  s The text to print.
	 * @param  l The tabulation level.
	 *
	 * @throws IOException - if an IO excpetion occurs.
	 */
	private void print(
		String s, int l
		) throws IOException
	{
		// Indentation is level times indentLength spaces. For example, level 3 with the default of
		// 2 gives 6 spaces. With indents off, every line starts at column 0.
		if ( indents )
		for ( int i = 0; i < l*indentLength; i++ )
			writer.print(' ');
        writer.print(s);
	}

	/**
	 * Prints levels of tabulation on the output stream and then
	 * the text given by the specified string. A new line
	 * terminates the output.
	 *
	 * @param  s The text to print.
	 * @param  l The tabulation level.
	 *
	 * @throws IOException - if an IO excpetion occurs.
	 */
	private void println(
		String s, int l
		) throws IOException
	{
		print(s,l);
        // Always writes '\n' whatever the platform, while lines ended through writer.println use
        // the platform line separator.
        writer.print('\n');
	}


	/**
	 * Sets the feature collection.
	 *
	 * @param collection The feature collection.
	 */
	public void setFeatureCollection(
		FeatureCollection collection
		)
	{
		features = collection;
	}

	/**
	 * Sets the bounds of the feature collection.
	 *
	 * @param bounds <sup>&lowast;</sup>) The bounds of the collection.
	 *
	 * <sup>&lowast;</sup>) a double[] of length 4.
	 */
	public void setFeatureCollectionBounds(
        double[] bounds
        )
    {
    	// A null or wrong-length array is ignored and the previous bounds stay. An accepted array
    	// is kept by reference, so later changes by the caller appear in the output.
    	if ( bounds == null || bounds.length != 4 )
    		return;

    	this.bounds = bounds;
    	boundsSet = true;
    }

	/**
	 * Writes the current feature collection to specified file.
	 *
	 * @param fileName The name of the file.
	 *
	 * @throws IOException - if an IO exception occurs.
	 */
	public void write( String fileName ) throws IOException
	{
		// The file is created or truncated before the collection is checked, so a null collection
		// still yields a file holding just the header.
		writer = new PrintWriter(new FileWriter(fileName));
		writeHeader();
		if ( features == null )
		{
			writer.close();
			return;
		}
		if ( !boundsSet )
		{
			Envelope envelope = getEnvelope();
			if ( envelope != null )
				bounds = new double[] { envelope.minm.x, envelope.minm.y, envelope.maxm.x, envelope.maxm.y };
		}
		writeFeatureCollection();
		writer.close();
	}

	/**
	 * Writes a bounding box into the current GML file.
	 *
	 * @throws IOException - if an IO excpetion occurs.
	 */
	protected void writeBoundedBy() throws IOException
	{
		// Bounds are written as two corner pairs, bounds[0],bounds[1] then bounds[2],bounds[3],
		// under a fixed srsName that does not depend on the data.
		println("<boundedBy>",1);
		println("<Box srsName=\"EPSG:4326\">",2);
		println("<coordinates>",3);
		println(bounds[0]+","+bounds[1],4);
		println(bounds[2]+","+bounds[3],4);
		println("</coordinates>",3);
		println("</Box>",2);
		println("</boundedBy>",1);
		println("",0);
	}

	/**
	 * Writes a sequence of coordinates into the current GML file.
	 * The coordinates will printed on the sepcified indent level.
	 *
	 * @param points The sequence of points.
	 * @param level  The indent level.
	 *
	 * @throws IOException - if an IO exception occurs.
	 */
	protected void writeCoordinates(
		WKSPoint[] points, int level
		) throws IOException
	{
		println("<coordinates>",level);

		for ( int i = 0; i < points.length; i++ )
		{
			// Printing empty text emits only the indent, so each x,y pair sits on its own indented
			// line.
			print("",level+1);
            writer.print(points[i].x);
            writer.print(',');
            writer.println(points[i].y);
		}

		println("</coordinates>",level);
	}

	/**
	 * Writes a feature into the current GML file.
	 *
	 * @param feature The SimpleFeatures feature.
	 *
	 * @throws IOException - if an IO excpetion occurs.
	 */
	protected void writeFeature( Feature feature ) throws IOException
	{
		// Property definitions come from the feature type. Geometry-typed ones are skipped in the
		// loop and written once through get_geometry below.
		PropertyDefIterator iterator = feature.feature_type().
			get_property_def_iterator(1);
		PropertyDef def = new PropertyDef();

		println("<featureMember typeName=\""+memberTypeName+"\">",1);
		println("<Feature typeName=\""+featureTypeName+"\">",2);

		// An iterator error stops the remaining properties of this feature, and an unset or invalid
		// property is skipped alone, but its geometry and closing tags are still written, keeping
		// the elements balanced.
		try
		{
			while ( iterator.next(def) )
			if ( !def.type.equals("Geometry") )
			try
			{
				writeProperty(def.name,def.type,feature.get_property(def.name));
			}
			catch ( InvalidProperty e ) {}
			catch ( PropertyNotSet e ) {}
		}
		catch ( IteratorInvalid e ) {}

		try
		{
			// Geometry always follows the plain properties inside each Feature element.
			writeGeometricProperty(feature.get_geometry(null));
		}
		catch ( InvalidParams e ) {}

		println("</Feature>",2);
		println("</featureMember>",1);
		writer.println();
	}

	/**
	 * Writes a SimpleFeatures feature collection into the current GML file.
	 *
	 * @throws IOException - if an IO excpetion occurs.
	 */
	protected void writeFeatureCollection() throws IOException
	{
        // The root element and its closing tag start at column 0, like the header lines.
        writer.println("<FeatureCollection typeName=\""+
        	collectionTypeName+"\">");
        writer.println();

        writeBoundedBy();

        // The collection element is closed after the loop even if iteration throws, so the file
        // may hold only the features written before the failure.
        FeatureIterator iterator = features.create_iterator(); 
        Feature f = null;

		try
		{
			// Each step writes current() before advancing with next(f).
			while ( iterator.more() )
			{
				f = iterator.current();
				writeFeature(f);
				iterator.next(f);
			}
		}
		catch ( Exception e ) {}

        writer.println("</FeatureCollection>");
	}

	/**
	 * Writes a geometric property into the current GML file.
	 *
	 * @param geometry The geometric property of a SimpleFeatures feature.
	 *
	 * @throws IOException - if an IO excpetion occurs.
	 */
	protected void writeGeometricProperty( Geometry geometry ) throws IOException
	{
		// Features without geometry, or whose export yields null, get no geometricProperty element
		// at all.
		if ( geometry == null ) return;

		WKSGeometry geom = geometry.export();

		if ( geom == null ) return;

		println("<geometricProperty typeName=\""+geometryTypeName+"\">",3);
		writeGeometry(geom,4);
		println("</geometricProperty>",3);
	}

	/**
	 * Writes a geometry into the current GML file.
	 *
	 * @param geometry The WKSGeometry geometry.
	 * @param level The indent level.
	 *
	 * @throws IOException - if an IO excpetion occurs.
	 */
	protected void writeGeometry(
		WKSGeometry geometry, int level
		) throws IOException
	{
		// Any exception here, IOException included, is swallowed, so one bad geometry does not
		// stop the feature. A discriminator without a case writes nothing.
		try
		{
		// discriminator values of the WKSGeometry union
		switch ( geometry.discriminator().value() )
		{
			case 0:
				writePoint(geometry.point(),level); break;
			case 2:
				writeLineString(geometry.line_string(),level); break;
			case 5:
				writePolygon(geometry.linear_polygon(),level); break;
			case 1:
				writeMultiPoint(geometry.multi_point(),level); break;
			case 3:
				writeMultiLineString(geometry.multi_line_string(),level); break;
			case 6:
				writeMultiPolygon(geometry.multi_linear_polygon(),level); break;
			case 7:
				writeGeometryCollection(geometry.collection(),level); break;
		}
		}
		catch ( Exception e ) {}
	}

	/**
	 * Writes a geometry collection into the current GML file.
	 *
	 * @param collection The WKSGeometry geometry collection.
	 * @param level The indent level.
	 *
	 * @throws IOException - if an IO excpetion occurs.
	 */
	protected void writeGeometryCollection(
		WKSGeometry[] collection, int level
		) throws IOException
	{
		println("<GeometryCollection>",level);

		// Members recurse through writeGeometry two levels deeper than the collection tag, so
		// nesting to any depth is indented correctly.
		for ( int i = 0; i < collection.length; i++ )
		{
			println("<geometryMember>",level+1);
			writeGeometry(collection[i],level+2);
			println("</geometryMember>",level+1);
		}

		println("</GeometryCollection>",level);
	}

	/**
	 * Writes the head of the GML file.
	 *
	 * @throws IOException - if an IO excpetion occurs.
	 */
	protected void writeHeader() throws IOException
	{
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		// The DOCTYPE names a local DTD file. Set doctype to false to leave it out.
		if ( doctype )
		writer.println("<!DOCTYPE FeatureCollection SYSTEM "+
			"\"file:gmlfeature.dtd\">"
			);
        writer.println();
	}

	/**
	 * Writes a line string into the current GML file.
	 *
	 * @param line The WKSGeometry line string.
	 * @param level The indent level.
	 *
	 * @throws IOException - if an IO excpetion occurs.
	 */
	protected void writeLineString(
		WKSPoint[] line, int level
		) throws IOException
	{
		println("<LineString>",level);
		writeCoordinates(line,level+1);
		println("</LineString>",level);
	}

	/**
	 * Writes a linear ring into the current GML file.
	 *
	 * @param linearRing The WKSGeometry linear ring.
	 * @param level The indent level.
	 *
	 * @throws IOException - if an IO excpetion occurs.
	 */
	protected void writeLinearRing(
		WKSPoint[] linearRing, int level
		) throws IOException
	{
		// A null ring writes nothing, leaving the surrounding boundary element empty.
		if ( linearRing == null ) return;
		println("<LinearRing>",level);
		writeCoordinates(linearRing,level+1);
		println("</LinearRing>",level);
	}

	/**
	 * Writes a multi line string into the current GML file.
	 *
	 * @param multiLine The WKSGeometry multi line.
	 * @param level The indent level.
	 *
	 * @throws IOException - if an IO excpetion occurs.
	 */
	protected void writeMultiLineString(
		WKSPoint[][] multiLine, int level
		) throws IOException
	{
		println("<MultiLineString>",level);

		for ( int i = 0; i < multiLine.length; i++ )
		{
			println("<lineStringMember>",level+1);
			writeLineString(multiLine[i],level+2);
			println("</lineStringMember>",level+1);
		}

		println("</MultiLineString>",level);
	}

	/**
	 * Writes a multi point into the current GML file.
	 *
	 * @param multiPoint The WKSGeometry multi point.
	 * @param level The indent level.
	 *
	 * @throws IOException - if an IO excpetion occurs.
	 */
	protected void writeMultiPoint(
		WKSPoint[] multiPoint, int level
		) throws IOException
	{
		println("<MultiPoint>",level);

		for ( int i = 0; i < multiPoint.length; i++ )
		{
			println("<pointMember>",level+1);
			writePoint(multiPoint[i],level+2);
			println("</pointMember>",level+1);
		}

		println("</MultiPoint>",level);
	}

	/**
	 * Writes a multi polygon into the current GML file.
	 *
	 * @param multiPolygon The WKSGeometry multi polygon.
	 * @param level The indent level.
	 *
	 * @throws IOException - if an IO excpetion occurs.
	 */
	protected void writeMultiPolygon(
		WKSLinearPolygon[] multiPolygon, int level)
	throws IOException
	{
		println("<MultiPolygon>",level);

		for ( int i = 0; i < multiPolygon.length; i++ )
		{
			println("<polygonMember>",level+1);
			writePolygon(multiPolygon[i],level+2);
			println("</polygonMember>",level+1);
		}

		println("</MultiPolygon>",level);
	}

	/**
	 * Writes a point into the current GML file.
	 *
	 * @param point The WKSGeometry point.
	 * @param level The indent level.
	 *
	 * @throws IOException - if an IO excpetion occurs.
	 */
	protected void writePoint(
		WKSPoint point, int level
		) throws IOException
	{
		println("<Point>",level);
		println("<coordinates>",level+1);
		print("",level+2);

        writer.print(point.x);
        writer.print(',');
        writer.println(point.y);

		println("</coordinates>",level+1);
		println("</Point>",level);
	}

	/**
	 * Writes a polygon into the current GML file.
	 *
	 * @param polygon The WKSGeometry linear polygon.
	 * @param level The indent level.
	 *
	 * @throws IOException - if an IO excpetion occurs.
	 */
	protected void writePolygon(
		WKSLinearPolygon polygon, int level
		) throws IOException
	{
		println("<Polygon>",level);
		println("<outerBoundaryIs>",level+1);
		writeLinearRing(polygon.externalBoundary,level+2);
		println("</outerBoundaryIs>",level+1);

		// Holes are optional; a null array gives a polygon with only its outer boundary.
		if ( polygon.internalBoundaries != null )
		{
			for ( int j = 0; j < polygon.internalBoundaries.length; j++ )
			{
				println("<innerBoundaryIs>",level+1);
				writeLinearRing(polygon.internalBoundaries[j],level+2);
				println("</innerBoundaryIs>",level+1);
			}
		}

		println("</Polygon>",level);
	}

	/**
	 * Writes a property into the current GML file.
	 *
	 * @param name The name of the property.
	 * @param type The type of the property.
	 * @param value The value of the property.
	 *
	 * @throws IOException - if an IO excpetion occurs.
	 */
	protected void writeProperty(
		String name,
		String type,
		Object value
		) throws IOException
	{
		// Unset values produce no property element.
		if ( value == null ) return;
		print("<property typeName=\""+name+"\" type=\""+
			GMLPropertyType.type[SFUtils.type(type)]+"\">",3);
		// The value follows the opening tag without indentation, so the whole property sits on one
		// line.
		print(content(value.toString()),0);
		println("</property>",0);
	}
}
