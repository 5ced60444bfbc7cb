/*
 * Stores the display options for the visualization: colors, line and band fading angles and alpha,
 * map visibility, query-hub geometry and dots, the text font, and on/off switches for GUI
 * overlays. Each option is a plain field with a getter and setter, and no setter validates or
 * clamps its value. The constructor runs resetToDefaults, so a freshly built instance has every
 * field filled. Being Serializable, a whole settings object can be written and read back with Java
 * serialization; AWT Color and Font are serializable too.
 */
package drametor.visual;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

public class Settings implements Serializable {
  /**
   * Kept fixed so serialized settings stay readable after the class is rebuilt. On deserialization
   * the Settings constructor is not run, so resetToDefaults is skipped and any field absent from
   * the stream keeps the Java default (null, 0 or false).
   */
  private static final long serialVersionUID = 1L;

  // General
  private Color backgroundColor;
  private Color selectionColor;
  private Color highlightingColor;
  /**
   * Defaults to magenta in resetToDefaults; like the other colors it may be set to null, since the
   * setter does not check.
   */
  private Color naNColor;

  // Lines
  private boolean showLines;
  private float   linesVisibility;                  // Base line alpha (0=completely transparent, 1=opaque)
  /**
   * Together with the next field this gives an angle pair; the defaults are 60 and 80 degrees, so
   * the transparent angle is the smaller one for lines.
   */
  private int     linesFullyTransparentAtAngle;     // View angle at which lines reach full transparency [degree]
  private int     linesFullyVisibleAtAngle;         // View angle at which lines reach full visibility [degree]
  private int     linesWidth;                    // line width [px]

  // Bands
  private boolean showBands;
  private int     bandsFullyTransparentAtAngle;     // View angle at which bands reach full transparency [degree]
  private int     bandsFullyVisibleAtAngle;         // View angle at which bands reach full visibility [degree]
  /**
   * Default 1, which is also the value the float setter receives from an int literal.
   */
  private float   bandsZoom;                        // Zooms the band.
  private float   bandFrameWidth;                   // Frame width in pixels.
  /**
   * Default 0.1; stored as given, with no check that it stays between 0 and 1.
   */
  private float   shrinkFactorForHiddenClasses;

  // Maps
  private float   mapVisibility;
  private boolean showMap;
  /**
   * Separate from mapVisibility so the duplicate map can be faded independently; both default to 1
   * while only the primary map is shown by default.
   */
  private float   mapDuplicateVisibility;
  private boolean showMapDuplicate;

  // Query hub
  private float   queryViewOuterRadius;
  /**
   * With the defaults 150 and 120 the outer radius exceeds the inner one by 30 units; the setters
   * do not enforce outer greater than inner.
   */
  private float   queryViewInnerRadius;
  private float   queryViewLabelRadiusOffset;

  /**
   * Default true; the center coordinates below default to (100, 100) and are stored regardless of
   * this flag.
   */
  private boolean queryViewAttached;
  private float   queryViewCenterX;
  private float   queryViewCenterY;

  private float   queryDotVisibility;     // alpha value (0.0 = completely transparent, 1.0 = fully visible)
  private float   queryDotSize;

  private float   queryTimeLinkWidth;
  private float   queryTimeLinkVisibility;
  private boolean showQueryTimeLinks;

  // Text
  private Font textFont;

  // GUI Extras
  private boolean showInformation;
  private boolean showColorLegend;
  private boolean showCompassRose;
  private boolean showHelp;


  /**
   * Delegates to resetToDefaults so that constructing and resetting produce identical state.
   */
  public Settings() {
    resetToDefaults();
  }

  /**
   * Overwrites every field in place through its setter, so code holding a reference to this object
   * sees the defaults immediately; no field depends on another, so the order of calls does not
   * matter.
   */
  public void resetToDefaults() {
    setBackgroundColor(Color.DARK_GRAY);
    setSelectionColor(Color.BLACK);
    setHighlightingColor(Color.WHITE);
    setNaNColor(Color.MAGENTA);

    setShowLines(true);
    setLinesVisibility(0.8f);
    setLinesFullyTransparentAtAngle(60);
    setLinesFullyVisibleAtAngle(80);
    setLinesWidth(3);

    setShowBands(true);
    // Unlike the line defaults, the transparent angle here (85) is greater than the visible angle
    // (70).
    setBandsFullyTransparentAtAngle(85);
    setBandsFullyVisibleAtAngle(70);
    setBandsZoom(1);
    setBandFrameWidth(0.2f);
    setShrinkFactorForHiddenClasses(0.1f);

    setMapVisibility(1);
    setShowMap(true);
    setMapDuplicateVisibility(1);
    setShowMapDuplicate(false);

    setQueryViewOuterRadius(150.f);
    setQueryViewInnerRadius(120.f);
    setQueryViewLabelRadiusOffset(15.f);
    setQueryViewAttached(true);
    setQueryViewCenterX(100.0f);
    setQueryViewCenterY(100.0f);
    setQueryDotSize(5.f);
    setQueryDotVisibility(0.75f);
    setQueryTimeLinkWidth(1.f);
    setQueryTimeLinkVisibility(0.2f);
    setShowQueryTimeLinks(false);

    // Font size 12 is in points; the Font is shared by reference, and AWT Font objects are
    // immutable, so sharing it cannot alter this setting.
    setTextFont(new Font("Arial", Font.PLAIN, 12));

    setShowInformation(true);
    setShowColorLegend(true);
    setShowCompassRose(true);
    setShowHelp(false);
  }

  /**
   * Stores the caller's reference; java.awt.Color is immutable, so the stored color cannot be
   * changed through it afterwards.
   */
  public void setBackgroundColor(Color backgroundColor) {
    this.backgroundColor = backgroundColor;
  }
  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public void setSelectionColor(Color selectionColor) {
    this.selectionColor = selectionColor;
  }
  public Color getSelectionColor() {
    return selectionColor;
  }

  public void setHighlightingColor(Color highlightingColor) {
    this.highlightingColor = highlightingColor;
  }
  public Color getHighlightingColor() {
    return highlightingColor;
  }

  public void setNaNColor(Color naNColor) {
    this.naNColor = naNColor;
  }
  public Color getNaNColor() {
    return naNColor;
  }

  public boolean isShowLines() {
    return showLines;
  }
  public void setShowLines(boolean showLines) {
    this.showLines = showLines;
  }

  public float getLinesVisibility() {
    return linesVisibility;
  }
  /**
   * The value is stored unchecked, so an alpha below 0 or above 1 is kept as given.
   */
  public void setLinesVisibility(float baseLineAlpha) {
    this.linesVisibility = baseLineAlpha;
  }

  public int getLinesFullyTransparentAtAngle() {
    return linesFullyTransparentAtAngle;
  }
  public void setLinesFullyTransparentAtAngle(int linesFullyTransparentAtAngle) {
    this.linesFullyTransparentAtAngle = linesFullyTransparentAtAngle;
  }

  public int getLinesFullyVisibleAtAngle() {
    return linesFullyVisibleAtAngle;
  }
  public void setLinesFullyVisibleAtAngle(int linesFullyVisibleAtAngle) {
    this.linesFullyVisibleAtAngle = linesFullyVisibleAtAngle;
  }

  public int getLinesWidth() {
    return linesWidth;
  }
  public void setLinesWidth(int linesWidth) {
    this.linesWidth = linesWidth;
  }

  public boolean isShowBands() {
    return showBands;
  }
  public void setShowBands(boolean showBands) {
    this.showBands = showBands;
  }

  /**
   * Returns the int field widened to float, while the setter accepts only whole degrees; 85 comes
   * back as 85.0.
   */
  public float getBandsFullyTransparentAtAngle() {
    return bandsFullyTransparentAtAngle;
  }
  public void setBandsFullyTransparentAtAngle(int bandsFullyTransparentAtAngle) {
    this.bandsFullyTransparentAtAngle = bandsFullyTransparentAtAngle;
  }

  public int getBandsFullyVisibleAtAngle() {
    return bandsFullyVisibleAtAngle;
  }
  public void setBandsFullyVisibleAtAngle(int bandsFullyVisibleAtAngle) {
    this.bandsFullyVisibleAtAngle = bandsFullyVisibleAtAngle;
  }

  public float getBandsZoom() {
    return bandsZoom;
  }
  public void setBandsZoom(float bandsZoom) {
    this.bandsZoom = bandsZoom;
  }

  /**
   * Sets the frame width of the bands.
   *
   * @param bandFrameWidth Frame width in pixels.
   */
  public void setBandFrameWidth(float bandFrameWidth) {
    this.bandFrameWidth = bandFrameWidth;
  }
  public float getBandFrameWidth() {
    return bandFrameWidth;
  }

  /**
   * Sets the shrink factor used for hidden classes.
   *
   * @param lineWidthForHiddenClasses The shrink factor.
   */
  public void setShrinkFactorForHiddenClasses(float lineWidthForHiddenClasses) {
    this.shrinkFactorForHiddenClasses = lineWidthForHiddenClasses;
  }
  public float getShrinkFactorForHiddenClasses() {
    return shrinkFactorForHiddenClasses;
  }

  public float getMapVisibility() {
    return mapVisibility;
  }
  public void setMapVisibility(float mapVisibility) {
    this.mapVisibility = mapVisibility;
  }

  public boolean isShowMap() {
    return showMap;
  }
  public void setShowMap(boolean showMap) {
    this.showMap = showMap;
  }

  public float getMapDuplicateVisibility() {
    return mapDuplicateVisibility;
  }
  public void setMapDuplicateVisibility(float mapDuplicateVisibility) {
    this.mapDuplicateVisibility = mapDuplicateVisibility;
  }

  public boolean isShowMapDuplicate() {
    return showMapDuplicate;
  }
  public void setShowMapDuplicate(boolean showMapDuplicate) {
    this.showMapDuplicate = showMapDuplicate;
  }

  public void setQueryViewOuterRadius(float queryViewOuterRadius) {
    this.queryViewOuterRadius = queryViewOuterRadius;
  }
  public float getQueryViewOuterRadius() {
    return queryViewOuterRadius;
  }

  public void setQueryViewInnerRadius(float queryViewInnerRadius) {
    this.queryViewInnerRadius = queryViewInnerRadius;
  }
  public float getQueryViewInnerRadius() {
    return queryViewInnerRadius;
  }

  public void setQueryViewLabelRadiusOffset(float queryViewLabelRadiusOffset) {
    this.queryViewLabelRadiusOffset = queryViewLabelRadiusOffset;
  }
  public float getQueryViewLabelRadiusOffset() {
    return queryViewLabelRadiusOffset;
  }

  public boolean isQueryViewAttached() {
    return queryViewAttached;
  }
  public void setQueryViewAttached(boolean queryViewAttached) {
    this.queryViewAttached = queryViewAttached;
  }

  public void setQueryViewCenterX(float queryViewCenterX) {
    this.queryViewCenterX = queryViewCenterX;
  }
  public float getQueryViewCenterX() {
    return queryViewCenterX;
  }

  public void setQueryViewCenterY(float queryViewCenterY) {
    this.queryViewCenterY = queryViewCenterY;
  }
  public float getQueryViewCenterY() {
    return queryViewCenterY;
  }

  public float getQueryDotVisibility() {
    return queryDotVisibility;
  }
  public void setQueryDotVisibility(float queryDotVisibility) {
    this.queryDotVisibility = queryDotVisibility;
  }

  public void setQueryDotSize(float queryDotSize) {
    this.queryDotSize = queryDotSize;
  }
  public float getQueryDotSize() {
    return queryDotSize;
  }

  public float getQueryTimeLinkWidth() {
    return queryTimeLinkWidth;
  }
  public void setQueryTimeLinkWidth(float queryTimeLinkWidth) {
    this.queryTimeLinkWidth = queryTimeLinkWidth;
  }

  public float getQueryTimeLinkVisibility() {
    return queryTimeLinkVisibility;
  }
  public void setQueryTimeLinkVisibility(float queryTimeLinkVisibility) {
    this.queryTimeLinkVisibility = queryTimeLinkVisibility;
  }

  public boolean isShowQueryTimeLinks() {
    return showQueryTimeLinks;
  }
  public void setShowQueryTimeLinks(boolean showQueryTimeLinks) {
    this.showQueryTimeLinks = showQueryTimeLinks;
  }

  /**
   * Returns the stored reference, the plain 12-point Arial font until another is set.
   */
  public Font getTextFont() {
    return textFont;
  }
  public void setTextFont(Font textFont) {
    this.textFont = textFont;
  }

  public boolean isShowInformation() {
    return showInformation;
  }
  public void setShowInformation(boolean showInformation) {
    this.showInformation = showInformation;
  }

  public boolean isShowColorLegend() {
    return showColorLegend;
  }
  public void setShowColorLegend(boolean showColorLegend) {
    this.showColorLegend = showColorLegend;
  }

  public boolean isShowCompassRose() {
    return showCompassRose;
  }
  public void setShowCompassRose(boolean showCompassRose) {
    this.showCompassRose = showCompassRose;
  }

  public boolean isShowHelp() {
    return showHelp;
  }
  public void setShowHelp(boolean showHelp) {
    this.showHelp = showHelp;
  }
}
