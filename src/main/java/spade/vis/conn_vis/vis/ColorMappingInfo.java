package spade.vis.conn_vis.vis;

/**
 * Represents information for a color mapping. The mapping is either a ColorRamp
 * (meaning the mapping uses different colors for different scores) or contains
 * a single color (i.e. the mapping is constant).
 */
public class ColorMappingInfo extends MappingInfo {
  /**
   * Four-argument constructor, so the default color is not premultiplied.
   */
  private static final Color4f DEFAULT_COLOR = new Color4f(0.5f, 0.5f, 1.0f, 1.0f);

  private ColorRamp mappedColorRamp;

  /**
   * Constructs a new instance that uses a globally set color. This is
   * equivalent to the color ramp {@code constantColor -> constantColor}
   */
  public ColorMappingInfo(Color4f constantColor) {
    this(constantColor, constantColor);
  }

  /**
   * Constructs a new instance that has a color ramp to map scores to color
   * values.
   *
   * @param minValueColor    the color to match to a minimum value
   * @param maxValueColor    the color to match to a maximum value
   */
  public ColorMappingInfo(Color4f minValueColor, Color4f maxValueColor) {
    // A null endpoint is replaced by DEFAULT_COLOR, so these constructors never build a ramp with
    // null ends.
    if (minValueColor == null) {
      minValueColor = DEFAULT_COLOR;
    }
    if (maxValueColor == null) {
      maxValueColor = DEFAULT_COLOR;
    }
    mappedColorRamp = new ColorRamp(minValueColor, maxValueColor);
  }

  public ColorRamp getMappedColorRamp() {
    return mappedColorRamp;
  }

  public Color4f getMinValueColor() {
    return mappedColorRamp.startColor();
  }

  public Color4f getMaxValueColor() {
    return mappedColorRamp.endColor();
  }

  public void setMappedColorRamp(ColorRamp cr) {
    if (cr != null) {
      mappedColorRamp = cr;
    } else {
      mappedColorRamp = new ColorRamp(DEFAULT_COLOR, DEFAULT_COLOR);
    }
  }

  public boolean setMinValueColor(Color4f minValueColor) {
    if (minValueColor == null) {
      minValueColor = DEFAULT_COLOR;
    }
    // Ramps are immutable, so a change builds a new one. Ramps handed out earlier keep the old
    // color. Returns true only when the color differs by Color4f.equals.
    if (!minValueColor.equals(mappedColorRamp.startColor())) {
      mappedColorRamp = new ColorRamp(minValueColor, mappedColorRamp.endColor());
      return true;
    }
    return false;
  }

  public boolean setMaxValueColor(Color4f maxValueColor) {
    if (maxValueColor == null) {
      maxValueColor = DEFAULT_COLOR;
    }
    if (!maxValueColor.equals(mappedColorRamp.endColor())) {
      mappedColorRamp = new ColorRamp(mappedColorRamp.startColor(), maxValueColor);
      return true;
    }
    return false;
  }
}
