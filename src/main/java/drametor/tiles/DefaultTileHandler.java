/*
 * Maps between longitude, latitude and tile indices with the Web Mercator tile scheme, where zoom
 * z splits each axis into 2^z tiles. Tile images come from a fixed public tile service, and the
 * shared AbstractTileHandler code uses these conversions with the Mercator projection returned
 * here to place tiles in projected coordinates.
 */
package drametor.tiles;

import java.net.MalformedURLException;
import java.net.URL;

import drametor.geo.GeographicProjection;
import drametor.geo.MercatorProjection;

/**
 * A default implementation of {@link drametor.tiles.TileHandler}.
 */
public class DefaultTileHandler extends AbstractTileHandler
{
	private final GeographicProjection geoProjection;

	public DefaultTileHandler()
	{
		geoProjection = new MercatorProjection();
	}
	
	@Override
	public URL getTileURL(int x, int y, int zoom)
	{
		URL url = null;
		try {
			url = new URL("http://mt1.google.com/vt/lyrs=p&x="+x+"&y="+y+"&z="+zoom);
		} catch (MalformedURLException e) {
			// A malformed address is only printed, so the caller receives null.
			e.printStackTrace();
		}
		
		return url;
	}
	
	@Override
	public String getFileSuffix()
	{
		return "JPG";
	}
	
	@Override
	public int lonToTileXIndex(double lon, int zoom)
	{
		// Longitude is shifted to 0..360 and scaled to the tile count; for example lon 0 at zoom 1
		// gives floor(180/360 * 2) = 1.
		return (int) Math.floor((lon + 180) / 360 * (1 << zoom));
	}
	
	@Override
	public int latToTileYIndex(double lat, int zoom)
	{
		// At latitude 0 the log term is log(1) = 0, so zoom 1 gives floor(1/2 * 2) = 1; larger
		// latitudes give smaller indices because row 0 is at the top.
		return (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * (1 << zoom));
	}
	
	@Override
	public double tileXIndexToLon(int x, int zoom)
	{
		// Inverse of lonToTileXIndex for the tile's west edge; x = 1 at zoom 1 gives 360 * 1 / 2 -
		// 180 = 0.
		return 360.0D * x / (1 << zoom) - 180;
	}
	
	@Override
	public double tileYIndexToLat(int y, int zoom)
	{
		// Row 0 gives n = pi, and atan(sinh(pi)) is about 85.05 degrees, the northern edge of the
		// tiled area.
		double n = Math.PI - (2.0 * Math.PI * y) / (1 << zoom);
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}
	
	@Override
	public GeographicProjection getGeographicProjection()
	{
		return geoProjection;
	}

	@Override
	public int getDefaultZoomLevel(double maxExtent)
	{
		// Thresholds are tested in rising order, so the first one at or above maxExtent decides;
		// for example 0.3 gives 12 and anything above 180 gives 2.
		if(maxExtent <= 0.005D) {
			return 18;

		} else if(maxExtent <= 0.0125D) {
			return 17;

		} else if(maxExtent <= 0.025D) {
			return 16;

		} else if(maxExtent <= 0.05D) {
			return 15;

		} else if(maxExtent <= 0.1D) {
			return 14;

		} else if(maxExtent <= 0.2D) {
			return 13;

		} else if(maxExtent <= 0.4D) {
			return 12;

		} else if(maxExtent <= 1D) {
			return 11;

		} else if(maxExtent <= 2D) {
			return 10;

		} else if(maxExtent <= 4D) {
			return 9;

		} else if(maxExtent <= 8D) {
			return 8;

		} else if(maxExtent <= 16D) {
			return 7;

		} else if(maxExtent <= 32D) {
			return 6;

		} else if(maxExtent <= 45D) {
			return 5;

		} else if(maxExtent <= 90D) {
			return 4;

		} else if(maxExtent <= 180D) {
			return 3;

		} else {
			return 2;
		}
	}
}
