/*
 * Enumerates the selectable map tile sources, each fixing a display name, the base URLs tiles are
 * fetched from, a query format, optional API key settings, a file suffix and a tile size in
 * pixels. Each constant gets its URL prefixes from a URLBuilder. Most use a fixed list, one family
 * derives three host prefixes from a style name, and another assembles a single prefix on first
 * use from values in a properties resource. That resource is loaded once by the static initializer
 * into a shared Properties object, which also supplies default API keys looked up by each entry's
 * key ID. Callers find an entry by display name with fromSourceName and then read its settings
 * through the accessors.
 */
package spade.vis.dmap;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Specification of custom tile source
 */
public enum MapTileProviderInfo {
  /**
   * Entries given a plain prefix array are wrapped in DefaultURLBuilder. This form passes no key
   * ID, so requiresAPIkey is false and apiKeyParamName falls back to "apikey".
   */
  OSMAlternative(
      "Open Street Map: alternative",
      new String[]{"https://a.tile.openstreetmap.fr/hot",
          "https://b.tile.openstreetmap.fr/hot",
          "https://c.tile.openstreetmap.fr/hot"},
      TileQueryFormat.OSM, GoogleMapTypes.NotGoogle, ".png", 256, 256),

  OpenTopoMap("OpenTopoMap",
      new String[]{"https://c.tile.opentopomap.org",
          "https://c.tile.opentopomap.org",
          "https://c.tile.opentopomap.org"},
      TileQueryFormat.OSM, GoogleMapTypes.NotGoogle, ".png", 256, 256),

  /**
   * The key ID names a property in the loaded resource whose value getDefaultAPIKey returns, and
   * "key" is the query parameter name reported by apiKeyParamName.
   */
  CartoDBlight("CartoDB: light",
      new String[]{"https://a.basemaps.cartocdn.com/light_all",
          "https://b.basemaps.cartocdn.com/light_all",
          "https://c.basemaps.cartocdn.com/light_all"},
      TileQueryFormat.OSM, "apikeys.carto", "key", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  CartoDBlightNoLabels("CartoDB: light no labels",
      new String[]{"https://a.basemaps.cartocdn.com/light_nolabels",
          "https://b.basemaps.cartocdn.com/light_nolabels",
          "https://c.basemaps.cartocdn.com/light_nolabels"},
      TileQueryFormat.OSM, "apikeys.carto", "key", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  CartoDBdark("CartoDB: dark",
      new String[]{"https://a.basemaps.cartocdn.com/dark_all",
          "https://b.basemaps.cartocdn.com/dark_all",
          "https://c.basemaps.cartocdn.com/dark_all"},
      TileQueryFormat.OSM, "apikeys.carto", "key", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  CartoDBdarkNoLabels("CartoDB: dark no labels",
      new String[]{"https://a.basemaps.cartocdn.com/dark_nolabels",
          "https://b.basemaps.cartocdn.com/dark_nolabels",
          "https://c.basemaps.cartocdn.com/dark_nolabels"},
      TileQueryFormat.OSM, "apikeys.carto", "key", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  CartoDBvoyager("CartoDB: voyager",
      new String[]{"https://a.basemaps.cartocdn.com/rastertiles/voyager",
          "https://b.basemaps.cartocdn.com/rastertiles/voyager",
          "https://c.basemaps.cartocdn.com/rastertiles/voyager"},
      TileQueryFormat.OSM, "apikeys.carto", "key", GoogleMapTypes.NotGoogle, ".png", 256, 256),

  /**
   * These entries pass a key ID but no parameter name, so apiKeyParamName reports the default
   * "apikey". The builder turns the style name into three host prefixes, so "cycle" gives three
   * prefixes each ending in "/cycle".
   */
  OSMCycling("Thunderforest: OpenCycleMap", new ThunderforestURLBuilder("cycle"),
      TileQueryFormat.OSM, "apikeys.thunderforest", GoogleMapTypes.NotGoogle,
      ".png", 256, 256),
  OSMTransport("Thunderforest: Transport", new ThunderforestURLBuilder("transport"),
      TileQueryFormat.OSM, "apikeys.thunderforest", GoogleMapTypes.NotGoogle,
      ".png", 256, 256),
  TFLandscape("Thunderforest: Landscape", new ThunderforestURLBuilder("landscape"),
      TileQueryFormat.OSM, "apikeys.thunderforest", GoogleMapTypes.NotGoogle,
      ".png", 256, 256),
  TFOutdoors("Thunderforest: Outdoors", new ThunderforestURLBuilder("outdoors"),
      TileQueryFormat.OSM, "apikeys.thunderforest", GoogleMapTypes.NotGoogle,
      ".png", 256, 256),
  TFPioneer("Thunderforest: Pioneer", new ThunderforestURLBuilder("pioneer"),
      TileQueryFormat.OSM, "apikeys.thunderforest", GoogleMapTypes.NotGoogle,
      ".png", 256, 256),
  TFAtlas("Thunderforest: Atlas", new ThunderforestURLBuilder("atlas"),
      TileQueryFormat.OSM, "apikeys.thunderforest", GoogleMapTypes.NotGoogle,
      ".png", 256, 256),
  TFNeighbourhood("Thunderforest: Neighbourhood", new ThunderforestURLBuilder("neighbourhood"),
      TileQueryFormat.OSM, "apikeys.thunderforest", GoogleMapTypes.NotGoogle,
      ".png", 256, 256),

  StamenWatercolor("Stamen: watercolor",
      new String[]{"https://tiles.stadiamaps.com/tiles/stamen_watercolor"},
      TileQueryFormat.OSM, "apikeys.stadiamaps", "api_key", GoogleMapTypes.NotGoogle, ".jpg", 256, 256),
  StamenTerrain("Stamen: terrain",
      new String[]{"https://tiles.stadiamaps.com/tiles/stamen_terrain"},
      TileQueryFormat.OSM, "apikeys.stadiamaps", "api_key", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  StamenToner("Stamen: toner",
      new String[]{"https://tiles.stadiamaps.com/tiles/stamen_toner"},
      TileQueryFormat.OSM, "apikeys.stadiamaps", "api_key", GoogleMapTypes.NotGoogle, ".png", 256, 256),

  StadiaAlidadeSmooth("Stadia: Alidade Smooth",
      new String[]{"https://tiles.stadiamaps.com/tiles/alidade_smooth"},
      TileQueryFormat.OSM, "apikeys.stadiamaps", "api_key", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  StadiaAlidadeSatellite("Stadia: Alidade Satellite",
      new String[]{"https://tiles.stadiamaps.com/tiles/alidade_satellite"},
      TileQueryFormat.OSM, "apikeys.stadiamaps", "api_key", GoogleMapTypes.NotGoogle, ".jpg", 256, 256),
  StadiaOutdoors("Stadia: Outdoors",
      new String[]{"https://tiles.stadiamaps.com/tiles/outdoors"},
      TileQueryFormat.OSM, "apikeys.stadiamaps", "api_key", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  StadiaOSMBright("Stadia: OSM Bright",
      new String[]{"https://tiles.stadiamaps.com/tiles/osm_bright"},
      TileQueryFormat.OSM, "apikeys.stadiamaps", "api_key", GoogleMapTypes.NotGoogle, ".png", 256, 256),

  MapTilerStreets("MapTiler: Streets",
      new String[] {"https://api.maptiler.com/maps/streets-v4/256"},
      TileQueryFormat.OSM, "apikeys.maptiler", "key", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  MapTilerOutdoor("MapTiler: Outdoor",
      new String[] {"https://api.maptiler.com/maps/outdoor-v4/256"},
      TileQueryFormat.OSM, "apikeys.maptiler", "key", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  MapTilerTopo("MapTiler: Topo",
      new String[] {"https://api.maptiler.com/maps/topo-v4/256"},
      TileQueryFormat.OSM, "apikeys.maptiler", "key", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  MapTilerSatellite("MapTiler: Satellite",
      new String[] {"https://api.maptiler.com/maps/satellite-v4/256"},
      TileQueryFormat.OSM, "apikeys.maptiler", "key", GoogleMapTypes.NotGoogle, ".jpg", 256, 256),
  MapTilerAquarelle("MapTiler: Aquarelle",
      new String[] {"https://api.maptiler.com/maps/aquarelle-v4/256"},
      TileQueryFormat.OSM, "apikeys.maptiler", "key", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  MapTilerBackdrop("MapTiler: Backdrop",
      new String[] {"https://api.maptiler.com/maps/backdrop-v4/256"},
      TileQueryFormat.OSM, "apikeys.maptiler", "key", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  MapTilerBase("MapTiler: Base",
      new String[] {"https://api.maptiler.com/maps/base-v4/256"},
      TileQueryFormat.OSM, "apikeys.maptiler", "key", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  MapTilerDataviz("MapTiler: Dataviz",
      new String[] {"https://api.maptiler.com/maps/dataviz-v4/256"},
      TileQueryFormat.OSM, "apikeys.maptiler", "key", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  MapTilerLandscape("MapTiler: Landscape",
      new String[] {"https://api.maptiler.com/maps/landscape-v4/256"},
      TileQueryFormat.OSM, "apikeys.maptiler", "key", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  MapTilerWinter("MapTiler: Winter",
      new String[] {"https://api.maptiler.com/maps/winter-v4/256"},
      TileQueryFormat.OSM, "apikeys.maptiler", "key", GoogleMapTypes.NotGoogle, ".png", 256, 256),

  MapboxLight2D("Mapbox: Light 2D",
      new String[] {"https://api.mapbox.com/styles/v1/mapbox/light-v11/tiles/256"},
      TileQueryFormat.OSM, "apikeys.mapbox", "access_token", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  MapboxDark2D("Mapbox: Dark 2D",
      new String[] {"https://api.mapbox.com/styles/v1/mapbox/dark-v11/tiles/256"},
      TileQueryFormat.OSM, "apikeys.mapbox", "access_token", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  MapboxMonochrome("Mapbox: Monochrome",
      new String[] {"https://api.mapbox.com/styles/v1/example-user/cmt9zecmv00hk01shdsjt1v7r/tiles/256"},
      TileQueryFormat.OSM, "apikeys.mapbox", "access_token", GoogleMapTypes.NotGoogle, "@2x", 256, 256),

  JawgStreets("Jawg: Streets",
      new String[] {"https://tile.jawg.io/jawg-streets"},
      TileQueryFormat.OSM, "apikeys.jawg", "access-token", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  JawgTerrain("Jawg: Terrain",
      new String[] {"https://tile.jawg.io/jawg-terrain"},
      TileQueryFormat.OSM, "apikeys.jawg", "access-token", GoogleMapTypes.NotGoogle, ".png", 256, 256),
  JawgDark("Jawg: Dark",
      new String[] {"https://tile.jawg.io/jawg-dark"},
      TileQueryFormat.OSM, "apikeys.jawg", "access-token", GoogleMapTypes.NotGoogle, ".png", 256, 256),

  /**
   * These entries pass a null key ID, so requiresAPIkey is false. The id string handed to the
   * builder becomes the middle path segment of the lazily built prefix.
   */
  SkyVectorVFR("SkyVector: VFR charts",
      new SkyVectorURLBuilder("301"),
      TileQueryFormat.OSM, null, GoogleMapTypes.NotGoogle, ".jpg", 256, 256),
  SkyVectorFIR("SkyVector: FIR charts",
      new SkyVectorURLBuilder("302"),
      TileQueryFormat.OSM, null, GoogleMapTypes.NotGoogle, ".jpg", 256, 256),
  SkyVectorUIR("SkyVector: UIR charts",
      new SkyVectorURLBuilder("304"),
      TileQueryFormat.OSM, null, GoogleMapTypes.NotGoogle, ".jpg", 256, 256),

  /**
   * Its single prefix uses the file scheme instead of a remote host, and it carries no key ID.
   */
  OfflineDummy("Offline",
      new String[]{"file://."},
      TileQueryFormat.OSM, GoogleMapTypes.NotGoogle, ".png", 256, 256);

  /**
   * Supplies the prefixes for one entry. Each implementation returns its own stored array rather
   * than a copy, so every caller sees the same array instance.
   */
  private interface URLBuilder {
    String[] getUrlPrefixes();
  }

  /**
   * Keeps the array passed to the constructor and returns that same array on every call.
   */
  private static class DefaultURLBuilder implements URLBuilder {

    private final String[] _staticUrlPrefixes;

    public DefaultURLBuilder(String[] staticUrlPrefixes) {
      _staticUrlPrefixes = staticUrlPrefixes;
    }

    @Override
    public String[] getUrlPrefixes() {
      return _staticUrlPrefixes;
    }
  }

  /**
   * Builds the three prefixes once, in the constructor, by appending the style name to three host
   * variants. Nothing here reads the properties resource, so building them eagerly works.
   */
  private static class ThunderforestURLBuilder implements URLBuilder {

    private final String[] _urlPrefixes;

    public ThunderforestURLBuilder(String styleName) {
      _urlPrefixes = new String[] {"https://a.tile.thunderforest.com/" + styleName,
          "https://b.tile.thunderforest.com/" + styleName,
          "https://c.tile.thunderforest.com/" + styleName};
    }

    @Override
    public String[] getUrlPrefixes() {
      return _urlPrefixes;
    }
  }

  /**
   * Produces one prefix that depends on loaded properties. Builders are constructed while the enum
   * constants are created, which is before the static initializer below fills
   * __providerProperties, so the prefix cannot be assembled in the constructor.
   */
  private static class SkyVectorURLBuilder implements URLBuilder {

    private final String _sourceID;
    private final String[] _urlPrefixes;

    public SkyVectorURLBuilder(String sourceID) {
      _sourceID = sourceID;
      // A one-slot array whose null element means the prefix is not built yet. getUrlPrefixes
      // fills it and returns the same array from then on.
      _urlPrefixes = new String[1];
    }

    @Override
    public String[] getUrlPrefixes() {
      // the prefix is built lazily from the provider properties
      if (_urlPrefixes[0] == null) {
        // Missing properties fall back to placeholder text instead of null, so a prefix is always
        // built. With an empty resource and source id "301", the path after the host reads
        // "res_selector_undefined/301/version_undefined".
        String selectorString = __providerProperties.getProperty("skyvector.path",
            "res_selector_undefined");
        String versionString = __providerProperties.getProperty("skyvector.version",
            "version_undefined");
        StringBuilder sb = new StringBuilder("https://t.skyvector.com/");
        sb.append(selectorString).append('/').append(_sourceID).append('/').append(versionString);
        _urlPrefixes[0] = sb.toString();
      }
      return _urlPrefixes;
    }
  }

  /**
   * Display name used for lookup by fromSourceName, which returns the first constant with an equal
   * name.
   */
  private final String _tileSourceName;
  private final URLBuilder _urlBuilder;
  private final TileQueryFormat _tileQueryFormat;
  /**
   * Name of the property holding the default key; null means the entry needs no key.
   */
  private final String _APIKeyID;
  /**
   * Query parameter name for the key; it is "apikey" whenever the constructor form used did not
   * give one.
   */
  private final String _APIKeyParamName;
  private final GoogleMapTypes _googleMapSubtype;
  private final String _fileExtension;
  /**
   * Pixel size of one tile; every constant here uses 256 for both.
   */
  private final int _tileWidth, _tileHeight;

  /**
   * Every overloaded constructor delegates to the last one, which alone assigns the fields. Forms
   * taking a String array wrap it in DefaultURLBuilder, forms without a key ID pass null, and
   * forms without a parameter name pass "apikey".
   */
  MapTileProviderInfo(String sourceName, String[] urlPrefixes,
                      TileQueryFormat queryFormat,
                      GoogleMapTypes gmType, String fileExtension,
                      int tileX, int tileY) {
    this(sourceName, new DefaultURLBuilder(urlPrefixes), queryFormat, null, "apikey", gmType,
        fileExtension, tileX, tileY);
  }

  MapTileProviderInfo(String sourceName, URLBuilder urlBuilder, TileQueryFormat queryFormat,
                      GoogleMapTypes gmType, String fileExtension,
                      int tileX, int tileY) {
    this(sourceName, urlBuilder, queryFormat, null, "apikey", gmType, fileExtension,
        tileX, tileY);
  }

  /**
   * Key ID given, parameter name defaulted to "apikey".
   */
  MapTileProviderInfo(String sourceName, String[] urlPrefixes,
                      TileQueryFormat queryFormat, String APIKeyID,
                      GoogleMapTypes gmType, String fileExtension,
                      int tileX, int tileY) {
    this(sourceName, new DefaultURLBuilder(urlPrefixes), queryFormat, APIKeyID, "apikey", gmType,
        fileExtension, tileX, tileY);
  }

  MapTileProviderInfo(String sourceName, URLBuilder urlBuilder,
                      TileQueryFormat queryFormat, String APIKeyID,
                      GoogleMapTypes gmType, String fileExtension,
                      int tileX, int tileY) {
    this(sourceName, urlBuilder, queryFormat, APIKeyID, "apikey", gmType, fileExtension, tileX, tileY);
  }

  MapTileProviderInfo(String sourceName, String[] urlPrefixes,
                      TileQueryFormat queryFormat, String APIKeyID, String APIKeyParamName,
                      GoogleMapTypes gmType, String fileExtension,
                      int tileX, int tileY) {
    this(sourceName, new DefaultURLBuilder(urlPrefixes), queryFormat , APIKeyID, APIKeyParamName, gmType,
        fileExtension, tileX, tileY);
  }

  /**
   * The only constructor that assigns fields. It stores each argument unchanged, with no check for
   * null values or tile sizes.
   */
  MapTileProviderInfo(String sourceName, URLBuilder urlBuilder,
                      TileQueryFormat queryFormat, String APIKeyID, String APIKeyParamName,
                      GoogleMapTypes gmType, String fileExtension,
                      int tileX, int tileY) {
    _tileSourceName = sourceName;
    _urlBuilder = urlBuilder;
    _tileQueryFormat = queryFormat;
    _APIKeyID = APIKeyID;
    _APIKeyParamName = APIKeyParamName;
    _googleMapSubtype = gmType;
    _fileExtension = fileExtension;
    _tileWidth = tileX;
    _tileHeight = tileY;
  }

  public String tileSourceName() {
    return _tileSourceName;
  }

  /**
   * Delegates on every call, so for the lazily built entries the first call here triggers assembly
   * of the prefix. For the others, the builder's stored array comes back as it is.
   */
  public String[] urlPrefixes() {
    return _urlBuilder.getUrlPrefixes();
  }

  public TileQueryFormat queryFormat() {
    return _tileQueryFormat;
  }

  /**
   * True whenever a key ID was supplied at construction, whether or not the properties resource
   * actually holds a value under that ID.
   */
  public boolean requiresAPIkey() {
    return _APIKeyID != null;
  }

  /**
   * Looks up the property named by the key ID. When the resource lacks that property, or failed to
   * load, the result is the empty string.
   */
  public String getDefaultAPIKey() {
    return __providerProperties.getProperty(_APIKeyID, "");
  }

  public String apiKeyParamName() {
    return _APIKeyParamName;
  }

  public GoogleMapTypes googleMapSubtype() {
    return _googleMapSubtype;
  }

  public String fileExtension() {
    return _fileExtension;
  }

  public int tileWidth() {
    return _tileWidth;
  }

  public int tileHeight() {
    return _tileHeight;
  }

  /**
   * A new Dimension is created on each call, so a caller can change the returned object without
   * affecting the entry.
   */
  public Dimension tileDimensions() {
    return new Dimension(_tileWidth, _tileHeight);
  }

  /**
   * Shared by all constants. It is filled once during class initialization and only read
   * afterwards.
   */
  private static final Properties __providerProperties;

  static {
    __providerProperties = new Properties();
    // A name without a leading slash resolves relative to this class's package, so the file must
    // sit beside the class as MapTileProviderInfo.properties.
    URL url = MapTileProviderInfo.class.getResource(MapTileProviderInfo.class.getSimpleName()
        + ".properties");
    InputStream is = null;
    try {
      // A missing resource is turned into an IOException so it takes the same path as a read
      // failure. The message goes to standard error and the Properties stay empty, leaving every
      // lookup on its default value.
      if (url == null)
        throw new IOException("properties resource not found");
      is = url.openStream();
      __providerProperties.load(is);
    } catch (IOException e) {
      System.err.printf("I/O error reading properties file for map tile providers: %s\n", e.getMessage());
    } finally {
      // Closing in finally releases the stream whether or not loading succeeded. An exception from
      // close is ignored, since by then the properties are either already loaded or abandoned.
      if (is != null) {
        try {
          is.close();
        } catch (IOException ioe) {
        }
      }
    }
  }

  /**
   * Returns the first constant whose display name equals sourceName, compared case-sensitively. It
   * returns null when none matches, including for a null argument, since equals returns false for
   * null. For example, "Stadia: Outdoors" yields StadiaOutdoors, while the constant's own name
   * "StadiaOutdoors" yields null.
   */
  public static MapTileProviderInfo fromSourceName(final String sourceName) {
    MapTileProviderInfo[] providers = values();
    MapTileProviderInfo match = null;
    // The match == null condition ends the loop at the first hit, without scanning the remaining
    // constants.
    for (int i = 0; i < providers.length && match == null; i++)
      if (providers[i].tileSourceName().equals(sourceName))
        match = providers[i];
    return match;
  }
}
