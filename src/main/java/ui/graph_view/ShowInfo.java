package ui.graph_view;

/**
* Describes the currently shown aggregate attributes, types of filters applied,
* and the filter restrictions.
*/
public class ShowInfo {
  public static final int NODE=0, LINK=1;
  /**
  * Aggregate attribute types: absolute count, relative frequency, and weight
  */
  public static final int absolute_count=0, relative_frequency=1, weight=2;
  /**
  * Verbal names of the aggregate attribute types
  */
  public static String aggrTypes[]={
    "absolute count", "relative frequency", "weight"
  };
  /**
  * The default aggregate attribute type
  */
  public static final int defaultAggrType=absolute_count;
  /**
  * Type of the aggregate attribute currently shown in the display
  */
  public int shownAggregate=defaultAggrType;
  /**
  * Show flows in two directions in a single link
  */
  public boolean showNetFlow=false;
  /**
  * Whether the nodes vary in size
  */
  public boolean varyNodeSize=true;
  /**
  * The maximum and minimum values of the current aggregate
  */
  public double maxValue=Double.NaN, minValue=Double.NaN;
  /**
  * The maximum and minimum absolute values of the current aggregate
  */
  public double maxAbsValue=Double.NaN, minAbsValue=Double.NaN;
  /**
  * The minimum and maximum limits set for flow filtering
  */
  public double filterMin=Double.NaN, filterMax=Double.NaN;
  
  /**
   * Valid only after both bounds are set with min<=max. The NaN defaults keep it invalid.
   */
  public boolean isValid() {
    return !Double.isNaN(minValue) && !Double.isNaN(maxValue) &&
      minValue<=maxValue;
  }
  
  /**
   * The indices of aggrTypes match the type constants, absolute_count..weight.
   */
  public void setValueRange(double min, double max) {
    minValue=min; maxValue=max;
  }

  public void setAbsValueRange(double min, double max) {
    minAbsValue=min; maxAbsValue=max;
  }
  
  public void setFilterRange(double min, double max) {
    filterMin=min; filterMax=max;
  }

  public double getAbsMax() {
    // Without a filter maximum, this is the larger magnitude of the value range: min -8, max 5
    // gives 8. Otherwise filterMax is returned as it is.
    return (Double.isNaN(filterMax))?Math.max(Math.abs(minValue),Math.abs(maxValue)):filterMax;
  }
}
