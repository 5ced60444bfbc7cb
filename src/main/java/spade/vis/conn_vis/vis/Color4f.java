package spade.vis.conn_vis.vis;

import com.google.common.base.Objects;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;

import java.nio.FloatBuffer;

import javax.vecmath.Tuple3f;
import javax.vecmath.Tuple4f;

/**
 * An immutable class for storing, manipulating and converting RGBA colors with
 * float components in the range [0.0, 1.0].
 */
public class Color4f {
  /**
   * Tolerance for the alpha tests, about 1.5e-5 (one ulp of 255). It is far below one 8-bit step
   * (1/255, about 0.0039), so an alpha decoded from byte 254 still counts as not opaque.
   */
  private static final float EPSILON = Math.ulp(255.0f);

  private final float red, green, blue, alpha;
  private final boolean premultiplied;
  /**
   * MD5 over the clamped components and the premultiplied flag. equals and hashCode use only this,
   * so colors with the same numbers but different flags are unequal.
   */
  private final HashCode hc;

  /**
   * Constructs a new instance directly from component values,
   * without pre-multiplying the alpha.
   *
   * @param r the red component in [0.0, 1.0]
   * @param g the green component in [0.0, 1.0]
   * @param b the blue component in [0.0, 1.0]
   * @param a the alpha component in [0.0, 1.0]
   */
  public static Color4f fromRGBA(float r, float g, float b, float a) {
    return new Color4f(r, g, b, a, false);
  }

  /**
   * Constructs a new instance directly from component values whose color
   * components are already pre-multiplied by the alpha.
   *
   * @param r the (already pre-multiplied) red component in [0.0, 1.0]
   * @param g the (already pre-multiplied) green component in [0.0, 1.0]
   * @param b the (already pre-multiplied) blue component in [0.0, 1.0]
   * @param a the alpha component in [0.0, 1.0]
   */
  public static Color4f fromPremultipliedRGBA(float r, float g, float b, float a) {
    return new Color4f(r, g, b, a, true);
  }

  /**
   * Constructs a new instance directly from component values,
   * without pre-multiplying the alpha.
   *
   * @param rgba the color vector
   *
   * @see Color4f#Color4f(Tuple4f)
   */
  public static Color4f fromRGBA(Tuple4f rgba) {
    return new Color4f(rgba.x, rgba.y, rgba.z, rgba.w, false);
  }

  /**
   * Constructs a new instance directly from component values whose color
   * components are already pre-multiplied by the alpha.
   *
   * @param rgba the color vector
   *
   * @see Color4f#Color4f(Tuple4f)
   */
  public static Color4f fromPremultipliedRGBA(Tuple4f rgba) {
    return new Color4f(rgba.x, rgba.y, rgba.z, rgba.w, true);
  }

  /**
   * Constructs a new instance from a 32-bit ARGB integer value
   * as returned by {@code Color.getRGB()}, without pre-multiplying the alpha.
   */
  public Color4f(int rgb) {
    // Unpacks ARGB from bits 16-23 (red), 8-15 (green), 0-7 (blue) and 24-31 (alpha). The 0xFF
    // mask drops the sign bits that >> copies in for alpha. Example: 0x80FF0000 gives r=1, g=0,
    // b=0, a=128/255, about 0.502.
    this((float) ((rgb >> 16) & 0xFF) / 255.0f, (float) ((rgb >> 8) & 0xFF) / 255.0f,
        (float) (rgb & 0xFF) / 255.0f, (float) ((rgb >> 24) & 0xFF) / 255.0f, false);
  }

  /**
   * Constructs a new instance from a 3-component color with alpha set to 1.0,
   * without pre-multiplying the alpha.
   *
   * @param rgb the color vector with components in [0.0, 1.0]
   */
  public Color4f(Tuple3f rgb) {
    this(rgb.x, rgb.y, rgb.z, 1.0f, false);
  }

  /**
   * Constructs a new instance directly from component values,
   * without pre-multiplying the alpha.
   *
   * @param rgba the color vector
   *
   * @see Color4f#Color4f(Tuple4f, boolean)
   */
  public Color4f(Tuple4f rgba) {
    this(rgba.x, rgba.y, rgba.z, rgba.w, false);
  }

  /**
   * Constructs a new instance directly from component values.
   *
   * @param rgba               the color vector
   * @param isPremultiplied    whether the color is already pre-multiplied
   *
   * @see Color4f#Color4f(float, float, float, float, boolean)
   */
  public Color4f(Tuple4f rgba, boolean isPremultiplied) {
    this(rgba.x, rgba.y, rgba.z, rgba.w, isPremultiplied);
  }

  /** Creates a new instance with alpha 1.0, marked as pre-multiplied. */
  public Color4f(float r, float g, float b) {
    this(r, g, b, 1.0f, true);
  }

  /**
   * Constructs a new instance directly from component values,
   * without pre-multiplying the alpha.
   *
   * @param r the red component in [0.0, 1.0]
   * @param g the green component in [0.0, 1.0]
   * @param b the blue component in [0.0, 1.0]
   * @param a the alpha component in [0.0, 1.0]
   *
   * @see Color4f#Color4f(float, float, float, float, boolean)
   */
  public Color4f(float r, float g, float b, float a) {
    this(r, g, b, a, false);
  }

  /**
   * Constructs a new instance directly from component values, clamping them
   * to [0.0, 1.0].
   *
   * @param r                  the red component in [0.0, 1.0]
   * @param g                  the green component in [0.0, 1.0]
   * @param b                  the blue component in [0.0, 1.0]
   * @param a                  the alpha component in [0.0, 1.0]
   * @param isPremultiplied    whether the color components are already
   *                           pre-multiplied by the alpha value
   */
  protected Color4f(float r, float g, float b, float a, boolean isPremultiplied) {
    // Values are clamped before hashing, so 1.2 and 1.0 give equal colors. NaN fails both
    // comparisons in clamp and is stored unchanged.
    red = clamp(r);
    green = clamp(g);
    blue = clamp(b);
    alpha = clamp(a);
    premultiplied = isPremultiplied;
    hc = Hashing.md5().newHasher()
        .putFloat(red)
        .putFloat(green)
        .putFloat(blue)
        .putFloat(alpha)
        .putBoolean(premultiplied)
        .hash();
  }

  private float clamp(float value) {
    return value > 1.0f ? 1.0f : value < 0.0f ? 0.0f : value;
  }

  public float red() { return red; }
  public float green() { return green; }
  public float blue() { return blue; }
  public float alpha() { return alpha; }

  /**
   * An alpha within EPSILON of 1 counts as opaque.
   */
  public boolean opaque() { return alpha + EPSILON >= 1.0f; }
  public boolean fullyTransparent() { return alpha < EPSILON; }

  public boolean hasPremultipliedRGB() { return premultiplied; }

  /**
   * Writes the color into a FloatBuffer in RGBA order, with the color
   * components as stored.
   *
   * @param colorBuffer  typically a buffer for per-vertex colors
   */
  public void copyTo(FloatBuffer colorBuffer) {
    colorBuffer.put(red).put(green).put(blue).put(alpha);
  }

  /**
   * Writes the color into a FloatBuffer in RGBA order with
   * premultiplied color components if the color is not already converted or
   * opaque.
   *
   * @param colorBuffer  typically a buffer for per-vertex colors
   */
  public void copyPremultipliedTo(FloatBuffer colorBuffer) {
    // Opaque colors are written as stored because multiplying by an alpha of about 1 changes
    // nothing.
    if (premultiplied || alpha + EPSILON >= 1.0f) {
      colorBuffer.put(red).put(green).put(blue).put(alpha);
    } else {
      // Example: (1, 0.5, 0, 0.5) is written as (0.5, 0.25, 0, 0.5).
      colorBuffer.put(red * alpha).put(green * alpha).put(blue * alpha);
      colorBuffer.put(alpha);
    }
  }

  /**
   * Creates a new instance with the same color components but a different alpha.
   *
   * @param newAlpha  the new alpha value in [0.0, 1.0]
   * @return          a new, non-premultiplied color instance
   */
  public Color4f withAlpha(float newAlpha) {
    // Example: premultiplied (0.25, 0, 0, 0.5) with newAlpha 1 gives (0.5, 0, 0, 1).
    if (premultiplied && alpha > 0.0f) {
      // Undo the previous alpha multiplication; the result is not pre-multiplied.

      return new Color4f(red / alpha, green / alpha, blue / alpha, newAlpha, false);
    }
    return new Color4f(red, green, blue, newAlpha, false);
  }

  /**
   * Returns a new instance with the same color components as this instance, but
   * has the lowest alpha of the two.
   *
   * @param refAlpha  the reference alpha
   * @return          a new color instance
   */
  public Color4f withMinAlpha(float refAlpha) {
    // Goes through withAlpha, so the result is never premultiplied, even when this color is.
    return withAlpha(Math.min(alpha, clamp(refAlpha)));
  }

  /**
   * Returns a new instance with the same color components as this instance, but
   * has the highest alpha of the two.
   *
   * @param refAlpha  the reference alpha
   * @return          a new color instance
   */
  public Color4f withMaxAlpha(float refAlpha) {
    return withAlpha(Math.max(alpha, clamp(refAlpha)));
  }

  /**
   * Example: (1, 0.5, 0, 0.5) becomes (0.5, 0.25, 0, 0.5), marked premultiplied.
   */
  public Color4f withPremultipliedAlpha() {
    if (premultiplied) {
      return this;
    } else {
      return new Color4f(red * alpha, green * alpha, blue * alpha, alpha, true);
    }
  }

  /**
   * Converts this color into an 32-bit ARGB integer value as used by AWT.
   */
  public int toAWTrgb() {
    // Adding 0.5 before the int cast rounds to nearest. Alpha 0.5 gives 128, not 127.
    int comps = ((int) ((alpha * 255) + 0.5f) & 0x0000_00FF) << 24;

    // Premultiplied RGB is divided back by alpha to get straight AWT components. Example: red 0.25
    // with alpha 0.5 gives 0.25 * 510 + 0.5, which is 128.
    float af = premultiplied ? 255.0f / alpha : 255.0f;
    comps |= ((int) ((red * af) + 0.5f) & 0x0000_00FF) << 16;
    comps |= ((int) ((green * af) + 0.5f) & 0x0000_00FF) << 8;
    comps |= ((int) ((blue * af) + 0.5f) & 0x0000_00FF);
    return comps;
  }

  @Override
  public boolean equals(Object other) {
    // Equality compares the MD5 hashes, not the individual fields.
    return other instanceof Color4f ? hc.equals(((Color4f) other).hc) : super.equals(other);
  }

  @Override
  public int hashCode() {
    return hc.hashCode();
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this)
        .add("r", red)
        .add("g", green)
        .add("b", blue)
        .add("a", alpha)
        .add("premultiplied", premultiplied)
        .toString();
  }
}
