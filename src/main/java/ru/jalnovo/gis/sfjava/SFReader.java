package ru.jalnovo.gis.sfjava;

import java.io.InputStream;
import java.io.Reader;

import org.opengis.sfcorba.WKSGeometry;

/**
 * Abstract interface for SimpleFeatures readers.
 */
public interface SFReader
{
	/**
	 * Gets the array of the WKSGeometry geometries.
	 *
	 * @return The array of the geometries.
	 */
	public WKSGeometry[] getWKSGeometry() throws SFReaderException;

	/**
	 * Reads the array of WKSGeometry geometries from a data stream.
	 *
	 * @param stream The input stream.
	 *
	 * @throws SFReaderException - if errors occur.
	 */
	public void read( InputStream stream ) throws SFReaderException;

	/**
	 * Reads the array of WKSGeometry geometries from a data stream.
	 *
	 * @param reader The reader.
	 *
	 * @throws SFReaderException - if errors occur.
	 */
	public void read( Reader reader ) throws SFReaderException;

	/**
	 * Reads the array of WKSGeometry geometries from any source.
	 *
	 * @param source The name of the source where the data stream occurs.
	 *
	 * @throws SFReaderException - if errors occur.
	 */
	public void read( String source ) throws SFReaderException;
}
