/*
 * Defines how a map backend converts between tile indices and geographic coordinates, supplies
 * tile image URLs and suffixes, and selects the tiles and zoom level that cover a data rectangle.
 */
package drametor.tiles;

import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.ArrayList;

import drametor.geo.GeographicProjection;

public interface TileHandler
{
	double tileXIndexToLon(int x, int zoom);
	
	double tileYIndexToLat(int y, int zoom);
	
	int lonToTileXIndex(double lon, int zoom);
	
	int latToTileYIndex(double lat, int zoom);
	
	URL getTileURL(int x, int y, int zoom);

	String getFileSuffix();

	GeographicProjection getGeographicProjection();

	/**
	 * Returns the tile's box in projected x/y coordinates, while tile2LonLatBoundingBox returns it
	 * in degrees.
	 */
	Rectangle2D.Double tile2XYBoundingBox(int x, int y, int zoom);
	
	Rectangle2D.Double tile2LonLatBoundingBox(int x, int y, int zoom);

	Rectangle2D getMapBounds(Rectangle2D dataBounds, int zoom);

	int getDefaultZoomLevel(double maxExtent);

	/**
	 * Each returned tile carries its placement and texture coordinates clipped to the given
	 * bounds.
	 */
	ArrayList<Tile> getTiles(Rectangle2D bounds, int zoom);
}
