package drametor.tiles;

/**
 * A map tile with its tile indices, its placement in x/y coordinates and its texture coordinates.
 */
public class Tile
{
	/**
	 * The fields are public and mutable. getTiles clips x0..y1 and u0..v1 after construction, with
	 * u and v as fractions 0 to 1 of the tile image.
	 */
	public int xId, yId, zoomLevel;
	public double x0, x1, y0, y1;
	public double u0, u1, v0, v1;
	
	public Tile(int xId, int yId, int zoomLevel,
			double x0, double x1, double y0, double y1,
			double u0, double u1, double v0, double v1)
	{
		this.xId = xId;
		this.yId = yId;
		this.zoomLevel = zoomLevel;
		this.x0 = x0;
		this.x1 = x1;
		this.y0 = y0;
		this.y1 = y1;
		this.u0 = u0;
		this.u1 = u1;
		this.v0 = v0;
		this.v1 = v1;
	}
}
