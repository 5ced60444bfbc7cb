package drametor.tiles;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import drametor.geo.GeoUtil;
import drametor.geo.GeographicProjection;

public abstract class AbstractTileHandler implements TileHandler
{
	/**
	 * Spans from the corner of index (x, y) to that of (x+1, y+1). setFrameFromDiagonal orders the
	 * corners, so this works even where latitude falls as y rises.
	 */
	@Override
	public Rectangle2D.Double tile2XYBoundingBox(int x, int y, int zoom)
	{
		Rectangle2D.Double bb = new Rectangle2D.Double();

		GeographicProjection geoProj = getGeographicProjection();
		bb.setFrameFromDiagonal(
				geoProj.projectLon(tileXIndexToLon(x, zoom)), geoProj.projectLat(tileYIndexToLat(y, zoom)),
				geoProj.projectLon(tileXIndexToLon(x + 1, zoom)), geoProj.projectLat(tileYIndexToLat(y + 1, zoom)));

		return bb;
	}
	
	@Override
	public Rectangle2D.Double tile2LonLatBoundingBox(int x, int y, int zoom)
	{
		Rectangle2D.Double bb = new Rectangle2D.Double();

		bb.setFrameFromDiagonal(tileXIndexToLon(x, zoom), tileYIndexToLat(y, zoom),
				tileXIndexToLon(x + 1, zoom), tileYIndexToLat(y + 1, zoom));

		return bb;
	}
	
	/**
	 * Snaps the data bounds outward to whole tiles: the union of the tile holding the min corner
	 * and the tile holding the max corner.
	 */
	@Override
	public Rectangle2D getMapBounds(Rectangle2D dataBounds, int zoom)
	{
		double lon, lat;
		int xId, yId;
		GeographicProjection geoProj = getGeographicProjection();

		lon = geoProj.unProjectX(dataBounds.getMinX());
		lat = geoProj.unProjectY(dataBounds.getMinY());
		xId = lonToTileXIndex(lon, zoom);
		yId = latToTileYIndex(lat, zoom);
		
		Rectangle2D.Double bounds = tile2XYBoundingBox(xId, yId, zoom);

		lon = geoProj.unProjectX(dataBounds.getMaxX());
		lat = geoProj.unProjectY(dataBounds.getMaxY());
		xId = lonToTileXIndex(lon, zoom);
		yId = latToTileYIndex(lat, zoom);

		Rectangle2D.union(tile2XYBoundingBox(xId, yId, zoom), bounds, bounds);
		
		return bounds;
	}
	
	/**
	 * Walks the bounds tile by tile. x may lie outside the normalised longitude range, so each
	 * column is looked up at its normalised position and shifted back by offX. This places
	 * repeated copies of the map side by side. The do-while loops always add at least one tile.
	 */
	@Override
	public ArrayList<Tile> getTiles(Rectangle2D bounds, int zoomLevel)
	{
		double minX, maxX, minY, maxY, lon, lat, nLon, nX, offX, x, y;
		minX = bounds.getMinX();
		maxX = bounds.getMaxX();
		minY = bounds.getMinY();
		maxY = bounds.getMaxY();
		
		ArrayList<Tile> tiles = new ArrayList<>();
		int xId, yId;
		Rectangle2D tileBounds = tile2XYBoundingBox(0, 0, zoomLevel);
		
		// Initially the minimum x, then the next horizontal repetition
		x = minX;
		
		// until the last horizontal repetition has been reached
		do {
			// Find the normalized longitude for this x coordinate
			lon = getGeographicProjection().unProjectX(x);
			nLon = GeoUtil.normalizeLon(lon);
		
			// Find the normalized x for this normalized longitude
			nX = getGeographicProjection().projectLon(nLon);
			
			// Find the offset for this horizontal repetition
			offX = x - nX;
			
			// Find the horizontal index for this normalized longitude
			xId = lonToTileXIndex(nLon, zoomLevel);

			// Initially the minimum y, then the next vertical repetition
			y = minY;
				
			// until the last vertical repetition has been reached
			do {
				// Find the vertical index for this y coordinate
				lat = getGeographicProjection().unProjectY(y);
				yId = latToTileYIndex(lat, zoomLevel);
					
				// Add tile
				tileBounds = tile2XYBoundingBox(xId, yId, zoomLevel);
				// Texture coordinates start as the whole image (0 to 1) and are clipped below.
				Tile t = new Tile(xId, yId, zoomLevel,
						offX + tileBounds.getMinX(), offX + tileBounds.getMaxX(),
						tileBounds.getMinY(), tileBounds.getMaxY(),
						0.0D, 1.0D, 0.0D, 1.0D);
				tiles.add(t);
				
				// Store tile offsets in 'mX' and 'mY' for texture coordinate adjustment below:
				double mX = t.x0;
				double mY = t.y0;
				
				// Adjust the x range and texture coordinates
				if(t.x0 < minX) {
					t.u0 = (minX - mX) / tileBounds.getWidth();
					t.x0 = minX;
				}
							
				if(t.x1 > maxX) {
					t.u1 = (maxX - mX) / tileBounds.getWidth();
					t.x1 = maxX;
				}
				
				// Adjust the y range and texture coordinates
				if(t.y0 < minY) {
					t.v0 = (minY - mY) / tileBounds.getHeight();
					t.y0 = minY;
				}
				
				if(t.y1 > maxY) {
					t.v1 = (maxY - mY) / tileBounds.getHeight();
					t.y1 = maxY;
				}
					
				// Advance to the next vertical repetition
				y = tileBounds.getMaxY() + tileBounds.getHeight() * 0.5D;
					
			} while(tileBounds.getMaxY() < maxY);
				
			// Advance to the next horizontal repetition
			x = offX + tileBounds.getMaxX() + tileBounds.getWidth() * 0.5D;
				
		} while(offX + tileBounds.getMaxX() < maxX);
		
		return tiles;
	
	}
}
