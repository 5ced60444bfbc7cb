package drametor.tiles;

import java.awt.geom.Rectangle2D;
import java.net.URL;

import drametor.geo.GeographicProjection;
import drametor.geo.IdentityProjection;

/**
 * A special implementation of {@link drametor.tiles.TileHandler} that uses an identity geographic projection and handles a
 * single fixed image with a specific frame of reference. The image URL is returned for each
 * call to {@link drametor.tiles.TileHandler#getTileURL(int, int, int)}.
 *
 */
public class FixedImageTileHandler extends AbstractTileHandler
{
	private final URL imageURL;
	private final GeographicProjection identity;
	private final Rectangle2D frameOfReference;

	public FixedImageTileHandler(URL imageURL, Rectangle2D frameOfReference)
	{
		this.identity = new IdentityProjection();
		this.imageURL = imageURL;
		this.frameOfReference = frameOfReference;
	}

	@Override
	public double tileXIndexToLon(int x, int zoom)
	{
		// The whole frame is tile (0, 0). Index 1 gives its far edge. zoom is ignored.
		return frameOfReference.getX() + x * frameOfReference.getWidth();
	}

	@Override
	public double tileYIndexToLat(int y, int zoom)
	{
		return frameOfReference.getY() + y * frameOfReference.getHeight();
	}

	@Override
	public int lonToTileXIndex(double lon, int zoom)
	{
		// The cast truncates toward zero, so -0.5 frame widths still yields index 0, not -1.
		return (int) ((lon - frameOfReference.getX()) / frameOfReference.getWidth());
	}

	@Override
	public int latToTileYIndex(double lat, int zoom)
	{
		return (int) ((lat - frameOfReference.getY()) / frameOfReference.getHeight());
	}

	@Override
	public URL getTileURL(int x, int y, int zoom)
	{
		return imageURL;
	}

	@Override
	public String getFileSuffix()
	{
		// Takes the text after the last dot in the path, lower-cased. With no dot, lastIndexOf
		// gives -1, so the whole path is returned.
		return imageURL.getPath().substring(imageURL.getPath().lastIndexOf('.') + 1).toLowerCase();
	}

	@Override
	public GeographicProjection getGeographicProjection()
	{
		return identity;
	}

	@Override
	public Rectangle2D getMapBounds(Rectangle2D dataBounds, int zoom)
	{
		// Always the fixed frame, whatever the data bounds or zoom.
		return frameOfReference;
	}

	@Override
	public int getDefaultZoomLevel(double maxExtent)
	{
		// Constant, because this handler has only one image and ignores zoom.
		return 1;
	}
}
