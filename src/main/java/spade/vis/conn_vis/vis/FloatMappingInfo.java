package spade.vis.conn_vis.vis;

public class FloatMappingInfo extends MappingInfo {
  private float globalSetValue; // Only used for global mapping.
  private float valueScale;

  /**
   * Creates a new instance with a global set value of 0 and a scale factor
   * of 1.
   */
  public FloatMappingInfo() {
    // Leaves useGlobalSetValue as inherited; only the two-argument constructor sets it to true.
    globalSetValue = 0;
    valueScale = 1;
  }

  /**
   * Creates a new instance that uses a global set value.
   *
   * @param setValue  the global set value, used as either the mapping value
   *                  directly or the maximum scene-wide score value
   * @param scale     the scale factor for mapping values
   */
  public FloatMappingInfo(float setValue, float scale) {
    globalSetValue = setValue;
    useGlobalSetValue = true;
    valueScale = scale;
  }

  public float getGlobalSetValue() {
    return globalSetValue;
  }

  public void setGlobalSetValue(float newValue) {
    if (globalSetValue != newValue) {
      globalSetValue = newValue;
    }
  }

  public float getMaxValue() {
    if (useGlobalSetValue) {
      return globalSetValue;
    } else {
      // NaN when the scores are not valid. Test it with Float.isNaN, because every comparison with
      // NaN is false.
      return scoresValid() ? mappedValueProvider.getMaxValue() : Float.NaN;
    }
  }

  public float getValueScale() {
    return valueScale;
  }

  public void setValueScale(float valueScale) {
    this.valueScale = valueScale;
  }
}
