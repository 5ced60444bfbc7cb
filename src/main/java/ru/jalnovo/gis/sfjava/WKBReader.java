/*
 * Turns Well-Known Binary geometries into WKSGeometry values. read(InputStream) deserializes a
 * byte[][] whose rows are WKB records, reads each record's byte-order flag and type code, and
 * passes the record to the matching static helper, which builds a geometry with a shared factory
 * and exports its WKS form. Results are stored in the geometry field for getWKSGeometry;
 * read(String) only chooses between a URL stream and a file stream before delegating.
 */
package ru.jalnovo.gis.sfjava;

import de.midazo.giub.appbuilder.FileUtils;
import de.midazo.giub.sfjava.CGeometryFactory;
import de.midazo.giub.sfjava.CLineStringFactory;
import de.midazo.giub.sfjava.CLinearPolygonFactory;
import de.midazo.giub.sfjava.CMultiLineStringFactory;
import de.midazo.giub.sfjava.CMultiLinearPolygonFactory;
import de.midazo.giub.sfjava.CMultiPointFactory;
import de.midazo.giub.sfjava.CPointFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Reader;
import java.net.URL;

import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.WKSLinearPolygon;
import org.opengis.sfcorba.WKSPoint;

/**
 * Converts Well-Known Binaries to WKS geometries.
 */
public class WKBReader implements SFReader
{
	/**
	 * Factories are static and shared by every instance and by the static helpers.
	 */
	protected final static CPointFactory pointFactory =
		new CPointFactory();

	protected final static CLineStringFactory lineFactory =
		new CLineStringFactory();

	protected final static CLinearPolygonFactory polygonFactory =
		new CLinearPolygonFactory();

	protected final static CMultiPointFactory multiPointFactory =
		new CMultiPointFactory();

	protected final static CMultiLineStringFactory multiLineFactory =
		new CMultiLineStringFactory();

	protected final static CMultiLinearPolygonFactory multiPolygonFactory =
		new CMultiLinearPolygonFactory();

	protected final static CGeometryFactory geometryFactory =
		new CGeometryFactory();

	/**
	 * Null until a stream read starts; each stream read replaces the array with one entry per
	 * record, and a failing record leaves its entry null.
	 */
	protected WKSGeometry[] geometry = null;

	/**
	 * Gets the array of the WKSGeometry geometries.
	 *
	 * @return The array of the geometries.
	 */
	public WKSGeometry[] getWKSGeometry() throws SFReaderException
	{ return geometry; }

	/**
	 * Each helper returns null instead of throwing when the factory rejects the bytes or the
	 * export fails.
	 */
	public static WKSPoint[] getWKSLineString( byte[] wkb )
	{
		try
		{
			return lineFactory.create_from_WKBLineString(null,wkb).
				export().line_string();
		}
		catch ( Exception e )
		{ return null; }
	}
	public static WKSLinearPolygon getWKSLinearPolygon( byte[] wkb )
	{
		try
		{ 
			return polygonFactory.create_from_WKBLinearPolygon(null,wkb).
				export().linear_polygon();
		}
		catch ( Exception e )
		{ return null; }
	}

	public static WKSPoint[][] getWKSMultiLineString( byte[] wkb )
	{
		try
		{ 
			return multiLineFactory.create_from_WKBMultiLineString(null,wkb).
				export().multi_line_string();
		}
		catch ( Exception e )
		{ return null; }
	}

	public static WKSLinearPolygon[] getWKSMultiLinearPolygon( byte[] wkb )
	{
		try
		{ 
			return multiPolygonFactory.create_from_WKBMultiLinearPolygon(null,wkb).
				export().multi_linear_polygon();
		}
		catch ( Exception e )
		{ return null; }
	}

	public static WKSPoint[] getWKSMultiPoint( byte[] wkb )
	{
		try
		{ 
			return multiPointFactory.create_from_WKBMultiPoint(null,wkb).
				export().multi_point();
		}
		catch ( Exception e )
		{ return null; }
	}

	public static WKSPoint getWKSPoint( byte[] wkb )
	{
		try
		{ 
			return pointFactory.create_from_WKBPoint(null,wkb).
				export().point();
		}
		catch ( Exception e )
		{ return null; }
	}

	/**
	 * Reads the array of WKSGeometry geometries from a data stream.
	 *
	 * @param stream The input stream.
	 *
	 * @throws SFReaderException - if errors occur.
	 */
	public void read( InputStream stream ) throws SFReaderException
	{
		try
		{
			ObjectInputStream in = new ObjectInputStream(stream)
			{
				// Only the byte-array classes "[[B" and "[B" may be resolved, so the stream can
				// yield nothing but nested byte arrays; any other class ends the read.
				protected Class resolveClass( ObjectStreamClass desc )
					throws IOException, ClassNotFoundException
				{
					String name = desc.getName();
					if ( !name.equals("[[B") && !name.equals("[B") )
						throw new InvalidClassException(name,
							"unexpected class in WKB stream");
					return super.resolveClass(desc);
				}
			};
			byte[][] wkb = (byte[][])in.readObject();
			geometry = new WKSGeometry[wkb.length];

			// The type code is the four-byte integer after the one-byte order flag; a null record
			// or one shorter than five bytes throws outside the inner try and aborts the whole
			// read.
			for ( int i = 0; i < wkb.length; i++ )
			{
				// byte order flag 0 means big endian, otherwise little endian
				int type = (wkb[i][0] == 0)
					? FileUtils.readBEInt(wkb[i],1)
					: FileUtils.readLEInt(wkb[i],1);

				geometry[i] = new WKSGeometry();
				try
				{
				// Codes outside 1 to 6 leave the entry as an unset WKSGeometry rather than null;
				// an exception while filling it sets the entry to null.
				switch (type)
				{
					case 1: 
						geometry[i].point(getWKSPoint(wkb[i])); break;
					case 2:
						geometry[i].line_string(getWKSLineString(wkb[i])); break;
					case 3: 
						geometry[i].linear_polygon(getWKSLinearPolygon(wkb[i])); break;
					case 4:
						geometry[i].multi_point(getWKSMultiPoint(wkb[i])); break;
					case 5:
						geometry[i].multi_line_string(getWKSMultiLineString(wkb[i])); break;
					case 6:
						geometry[i].multi_linear_polygon(getWKSMultiLinearPolygon(wkb[i])); break;
				}
				}
				catch ( Exception e )
				{
					geometry[i] = null;
				}
			}
		}
		catch ( Exception e )
		{ throw new SFReaderException(e); }
	}

	/**
	 * Reads the array of WKSGeometry geometries from a data stream.
	 *
	 * @param reader The reader.
	 *
	 * @throws SFReaderException - if errors occur.
	 */
	public void read( Reader reader ) throws SFReaderException
	{
		// Character input is ignored: nothing is read and the stored geometries stay as they were.
		return;
	}

	/**
	 * Reads the array of WKSGeometry geometries from any source.
	 *
	 * @param source The name of the source where the data stream occurs.
	 *
	 * @throws SFReaderException - if errors occur.
	 */
	public void read( String source ) throws SFReaderException
	{
		try
		{
			int i = source.indexOf(':');
			boolean b = false;

			if ( i > 0 )
			{
				String s = source.substring(0,i);

				if ( s.equalsIgnoreCase("HTTP") ||
					 s.equalsIgnoreCase("FILE"))
					b = true;
			}

			if ( b )
				read((new URL(source)).openStream());
			else
				read(new FileInputStream(source));
		}
		catch ( Exception e )
		{ throw new SFReaderException(e); }
	}
}
