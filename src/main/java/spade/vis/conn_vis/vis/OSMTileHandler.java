/*
 * Maps between longitude/latitude and OpenStreetMap tile indices in the Web Mercator grid, where
 * each zoom level splits the world into 2^zoom columns and rows. It builds tile URLs while
 * rotating through several server nodes, and picks a default zoom from a map extent. The server
 * rotation counter is static, so every instance shares one rotation.
 */
package spade.vis.conn_vis.vis;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import drametor.geo.GeographicProjection;
import drametor.geo.MercatorProjection;
import drametor.tiles.AbstractTileHandler;

/**
 * Handler for OSM tile servers
 *
 */
public class OSMTileHandler extends AbstractTileHandler {

  private static final Logger LOG = Logger.getLogger(OSMTileHandler.class.getName());

  private static final GeographicProjection GEO_PROJECTION = new MercatorProjection();

  private static final String[] SERVERS = { "a", "b", "c", "d" };

  private static int __nextServer = 0;

  @Override
  public double tileXIndexToLon(int x, int zoom) {
    // Gives the west edge of column x, e.g. x=1 at zoom 1: 360*1/2-180 = 0.
    return 360d * x / (1 << zoom) - 180d;
  }

  @Override
  public double tileYIndexToLat(int y, int zoom) {
    // Inverse Mercator for the north edge of row y; y=0 gives n=π and about 85.05°, the map's top
    // edge.
    double n = Math.PI - (2 * Math.PI * y) / (1 << zoom);
    double r = Math.atan(Math.sinh(n));
    return Math.toDegrees(r);
  }

  @Override
  public int lonToTileXIndex(double lon, int zoom) {
    // For example lon=0 at zoom 1: floor(180/360*2) = column 1.
    return (int) Math.floor((lon + 180) / 360 * (1 << zoom));
  }

  @Override
  public int latToTileYIndex(double lat, int zoom) {
    // Forward Mercator: lat=0 gives ln(1)=0, so (1-0)/2*2^zoom, the middle row.
    return (int) Math.floor(
        (1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * (1 << zoom));
  }

  @Override
  public URL getTileURL(int x, int y, int zoom) {
    String node = SERVERS[__nextServer];
    // rotate through the tile servers
    __nextServer = __nextServer < SERVERS.length - 1 ? __nextServer + 1 : 0;
    URL url = null;
    try {
      url = new URL(String.format("http://%s.tile.openstreetmap.org/%d/%d/%d.png", node, zoom, x, y));
    } catch (MalformedURLException e) {
      // A malformed URL is logged at FINEST only, and null is returned.
      LOG.log(Level.FINEST, String.format("Constructing OSM tile url for [%d:%d:%d] failed", x, y, zoom), e);
    }
    return url;
  }

  @Override
  public String getFileSuffix() {
    return "PNG";
  }

  @Override
  public GeographicProjection getGeographicProjection() {
    return GEO_PROJECTION;
  }

  /**
   * Each threshold roughly doubles as the zoom drops by one, e.g. maxExtent 0.3 gives 12; anything
   * above 180 falls through to 2.
   */
  @Override
  public int getDefaultZoomLevel(double maxExtent) {
    // the smaller the extent, the higher the zoom level
    if (maxExtent <= 0.005)
      return 18;
    if (maxExtent <= 0.0125)
      return 17;
    if (maxExtent <= 0.025)
      return 16;
    if (maxExtent <= 0.05)
      return 15;
    if (maxExtent <= 0.1)
      return 14;
    if (maxExtent <= 0.2)
      return 13;
    if (maxExtent <= 0.4)
      return 12;
    if (maxExtent <= 1)
      return 11;
    if (maxExtent <= 2)
      return 10;
    if (maxExtent <= 4)
      return 9;
    if (maxExtent <= 8)
      return 8;
    if (maxExtent <= 16)
      return 7;
    if (maxExtent <= 32)
      return 6;
    if (maxExtent <= 45)
      return 5;
    if (maxExtent <= 90)
      return 4;
    if (maxExtent <= 180)
      return 3;
    return 2;
  }
}
