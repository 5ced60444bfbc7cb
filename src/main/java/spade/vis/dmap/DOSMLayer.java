/*
 * Draws locally stored slippy-map tiles behind the map and converts between geographic coordinates
 * and tile numbers at a zoom level. draw picks the zoom from the viewport width, finds the tile
 * columns and rows covering the visible territory, and scales each tile file onto its screen
 * rectangle. It also remembers the map context, which getCurrZoomLevel needs; until then that
 * method returns the last zoom drawn.
 */
package spade.vis.dmap;

import java.awt.*;
import java.io.File;

import javax.imageio.ImageIO;

import spade.vis.geometry.RealRectangle;
import spade.vis.map.MapContext;

/**
* A background layer of map tiles in the OSM (slippy map) scheme, in
* geographic coordinates. Only tile files reachable by a file:// prefix are
* drawn (no network is used); the provider is OfflineDummy by default.
*/
public class DOSMLayer extends DGeoLayer {
  protected MapTileProviderInfo provider=MapTileProviderInfo.OfflineDummy;
  protected int currZoom=1;

  public DOSMLayer() {
    name="Map tiles";
    type='I';
    geographic=true;
  }

  public MapTileProviderInfo getTileProvider() { return provider; }

  public void setTileProvider(MapTileProviderInfo p) { if (p!=null) provider=p; }

  protected MapContext drawnIn=null;

  /**
  * The zoom level at which one tile spans the height of the visible territory of the map the
  * layer is drawn in (its width, if the map is taller than wide): a peer that receives this level
  * shows one tile across that side, i.e. the same territory.
  */
  public int getCurrZoomLevel() {
    RealRectangle t=(drawnIn==null)?null:drawnIn.getVisibleTerritory();
    if (t==null) return currZoom;
    Rectangle vp=drawnIn.getViewportBounds();
    double h=Math.max(t.ry2-t.ry1,1e-9), lat=Math.toRadians((t.ry1+t.ry2)/2),
        tiles=(vp!=null && vp.height>vp.width)?360/Math.max(t.rx2-t.rx1,1e-9):360*Math.cos(lat)/h;
    // E.g. a visible height of 10 degrees at the equator gives 36 tiles, log2 about 5.17, so zoom
    // 5; results are clamped to 0..19.
    return Math.max(0,Math.min(19,(int)Math.round(Math.log(tiles)/Math.log(2))));
  }

  public static int getTileNumberX(int zoom, double lon) {
    // With n=2^zoom columns, longitude -180 maps to 0 and 180 to n, which is clamped to n-1; e.g.
    // zoom 2 and longitude 0 give column 2.
    int n=1<<zoom, x=(int)Math.floor((lon+180)/360*n);
    return Math.max(0,Math.min(n-1,x));
  }

  public static int getTileNumberY(int zoom, double lat) {
    int n=1<<zoom;
    double r=Math.toRadians(lat);
    // Rows count from the north on the Mercator projection: latitude 0 gives n/2, and results
    // outside the grid are clamped.
    int y=(int)Math.floor((1-Math.log(Math.tan(r)+1/Math.cos(r))/Math.PI)/2*n);
    return Math.max(0,Math.min(n-1,y));
  }

  /** The longitude of the west edge of the tile column x. */
  public static double getTileLongitude(int zoom, int x) {
    return x/(double)(1<<zoom)*360-180;
  }

  /** The latitude of the north edge of the tile row y. */
  public static double getTileLatitude(int zoom, int y) {
    double n=Math.PI-2*Math.PI*y/(double)(1<<zoom);
    return Math.toDegrees(Math.atan(Math.sinh(n)));
  }

  /** The zoom level at which the tiles best fit the visible territory. */
  public static int computeZoomLevel(RealRectangle terr, int widthPx) {
    if (terr==null || widthPx<1) return 1;
    double w=Math.max(terr.rx2-terr.rx1,1e-9);
    // Tiles are 256 pixels wide; e.g. 90 degrees over 1024 pixels gives 360*1024/(256*90)=16, so
    // zoom 4.
    int z=(int)Math.round(Math.log(360.0*widthPx/(256*w))/Math.log(2));
    return Math.max(0,Math.min(19,z));
  }

  public void draw(Graphics g, MapContext mc) {
    drawnIn=mc;
    RealRectangle terr=mc.getVisibleTerritory();
    if (terr==null || !layerDrawn) return;
    currZoom=computeZoomLevel(terr,mc.getViewportBounds().width);
    String prefix=provider.urlPrefixes()[0];
    // Only the first prefix is used, and drawing stops unless it names a local directory.
    if (!prefix.startsWith("file://")) return;
    String dir=prefix.substring("file://".length());
    int x1=getTileNumberX(currZoom,terr.rx1), x2=getTileNumberX(currZoom,terr.rx2),
        y1=getTileNumberY(currZoom,Math.min(85,terr.ry2)), y2=getTileNumberY(currZoom,Math.max(-85,terr.ry1));
    // A view needing more than 400 tiles draws nothing.
    if ((x2-x1+1)*(y2-y1+1)>400) return;
    for (int x=x1; x<=x2; x++)
      for (int y=y1; y<=y2; y++) {
        File f=new File(dir,currZoom+"/"+x+"/"+y+provider.fileExtension());
        if (!f.isFile()) continue;
        try {
          Image img=ImageIO.read(f);
          int sx1=mc.scrX((float)getTileLongitude(currZoom,x)), sx2=mc.scrX((float)getTileLongitude(currZoom,x+1)),
              sy1=mc.scrY((float)getTileLatitude(currZoom,y)), sy2=mc.scrY((float)getTileLatitude(currZoom,y+1));
          if (img!=null) g.drawImage(img,sx1,sy1,sx2-sx1,sy2-sy1,null);
        } catch (Exception e) {}
      }
  }
}
