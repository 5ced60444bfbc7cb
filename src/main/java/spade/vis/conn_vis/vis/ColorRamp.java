package spade.vis.conn_vis.vis;

import com.google.common.hash.Hashing;

import java.nio.FloatBuffer;

/**
 * Immutable pair of endpoint colors with linear interpolation between them. Null endpoints are not
 * checked here.
 */
public class ColorRamp {
  private final Color4f startColor;
  private final Color4f endColor;

  public ColorRamp(Color4f startColor, Color4f endColor) {
    this.startColor = startColor;
    this.endColor = endColor;
  }

  public Color4f startColor() {
    return startColor;
  }

  public Color4f endColor() {
    return endColor;
  }

  public boolean isOpaque() {
    return startColor.opaque() && endColor.opaque();
  }

  public boolean isFullyTransparent() {
    return startColor.fullyTransparent() && endColor.fullyTransparent();
  }

  public ColorRamp withPremultipliedAlpha() {
    if (startColor.hasPremultipliedRGB() && endColor.hasPremultipliedRGB()) {
      return this;
    } else {
      // Each endpoint is converted on its own; one that is already premultiplied is kept as is.
      return new ColorRamp(startColor.withPremultipliedAlpha(), endColor.withPremultipliedAlpha());
    }
  }

  /**
   * Returns an interpolated color from the color ramp, using the given
   * interpolation factor. The factor should be in the range [0.0, 1.0].
   */
  public Color4f interpolate(float t) {
    // Out-of-range t is clamped, so t=1.5 yields the end color. The result is always marked
    // non-premultiplied, whatever the endpoints' flags.
    t = clamp(t);
    // Example: start red 0, end red 1 and t=0.25 give red 0.25.
    float invT = 1f - t;
    return new Color4f(startColor.red() * invT + endColor.red() * t,
        startColor.green() * invT + endColor.green() * t,
        startColor.blue() * invT + endColor.blue() * t,
        startColor.alpha() * invT + endColor.alpha() * t);
  }

  /**
   * Returns an interpolated color from the color ramp, using the given
   * interpolation factor and a fixed alpha value.
   */
  public Color4f interpolateRGBwithFixedAlpha(float t, float alpha) {
    t = clamp(t);
    alpha = clamp(alpha);
    float invT = 1f - t;
    return new Color4f(startColor.red() * invT + endColor.red() * t,
        startColor.green() * invT + endColor.green() * t,
        startColor.blue() * invT + endColor.blue() * t, alpha);
  }

  /**
   * Returns a premultiplied interpolated color from the color ramp, using the
   * given interpolation factor and a fixed alpha value.
   */
  public Color4f interpolateRGBApremultiplied(float t, float alpha) {
    t = clamp(t);
    alpha = clamp(alpha);
    float invT = 1f - t;
    // The RGB is interpolated first, then scaled by alpha. Example: interpolated red 0.8 with
    // alpha 0.5 gives 0.4.
    return new Color4f((startColor.red() * invT + endColor.red() * t) * alpha,
        (startColor.green() * invT + endColor.green() * t) * alpha,
        (startColor.blue() * invT + endColor.blue() * t) * alpha, alpha);
  }

  /**
   * Interpolates a color from the ramp using the interpolation factor
   * {@code t}, and writes it into a FloatBuffer in RGBA order.
   */
  public void interpolateInto(FloatBuffer colorBuffer, float t) {
    // Writes four floats at the buffer's position and advances it. Fewer than four remaining
    // throws BufferOverflowException.
    t = clamp(t);
    float invT = 1f - t;
    colorBuffer.put(startColor.red() * invT + endColor.red() * t);
    colorBuffer.put(startColor.green() * invT + endColor.green() * t);
    colorBuffer.put(startColor.blue() * invT + endColor.blue() * t);
    colorBuffer.put(startColor.alpha() * invT + endColor.alpha() * t);
  }

  /**
   * Interpolates a premultiplied color from the ramp using the interpolation
   * factor {@code t}, and writes it into a FloatBuffer in RGBA order.
   */
  public void interpolatePremultipliedInto(FloatBuffer colorBuffer, float t) {
    t = clamp(t);
    float invT = 1f - t;
    // Endpoints are premultiplied before blending, so a transparent end adds no color. Example:
    // (1,0,0,1) to (0,0,1,0) at t=0.5 gives (0.5, 0, 0, 0.5).
    Color4f sc = startColor.withPremultipliedAlpha();
    Color4f ec = endColor.withPremultipliedAlpha();
    colorBuffer.put(sc.red() * invT + ec.red() * t);
    colorBuffer.put(sc.green() * invT + ec.green() * t);
    colorBuffer.put(sc.blue() * invT + ec.blue() * t);
    colorBuffer.put(sc.alpha() * invT + ec.alpha() * t);
  }

  private float clamp(float value) {
    return value > 1.0f ? 1.0f : value < 0.0f ? 0.0f : value;
  }

  public ColorRamp withAlpha(float alpha) {
    return withAlphaRamp(alpha, alpha);
  }

  public ColorRamp withMinAlpha(float refAlpha) {
    return new ColorRamp(startColor.withMinAlpha(refAlpha), endColor.withMinAlpha(refAlpha));
  }

  public ColorRamp withMaxAlpha(float refAlpha) {
    return new ColorRamp(startColor.withMaxAlpha(refAlpha), endColor.withMaxAlpha(refAlpha));
  }

  public ColorRamp withAlphaRamp(float startAlpha, float endAlpha) {
    return new ColorRamp(startColor.withAlpha(startAlpha), endColor.withAlpha(endAlpha));
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof ColorRamp) {
      ColorRamp ocr = (ColorRamp) other;
      return startColor.equals(ocr.startColor) && endColor.equals(ocr.endColor);
    } else {
      return super.equals(other);
    }
  }

  @Override
  public int hashCode() {
    // Built only from the endpoint hash codes, which keeps it consistent with equals.
    return Hashing.md5().newHasher()
        .putInt(startColor.hashCode())
        .putInt(endColor.hashCode())
        .hash()
        .asInt();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ColorRamp {");
    // Prints 0-255 values; a trailing '*' marks a premultiplied endpoint.
    sb.append((int) (startColor.red() * 255.0f + 0.5f)).append(',');
    sb.append((int) (startColor.green() * 255.0f + 0.5f)).append(',');
    sb.append((int) (startColor.blue() * 255.0f + 0.5f)).append(',');
    sb.append((int) (startColor.alpha() * 255.0f + 0.5f)).append('}');

    if (startColor.hasPremultipliedRGB()) {
      sb.append('*');
    }

    sb.append(" -> {");
    sb.append((int) (endColor.red() * 255.0f + 0.5f)).append(',');
    sb.append((int) (endColor.green() * 255.0f + 0.5f)).append(',');
    sb.append((int) (endColor.blue() * 255.0f + 0.5f)).append(',');
    sb.append((int) (endColor.alpha() * 255.0f + 0.5f)).append('}');

    if (endColor.hasPremultipliedRGB()) {
      sb.append('*');
    }
    return sb.toString();
  }
}
