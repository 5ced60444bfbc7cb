/*
 * Adds nothing to GeoDataObject: it only names a separate type, so the distance still uses just
 * the first two values and ignores the date.
 */
package spade.analysis.tools.index;

import weka.clusterers.forOPTICSAndDBScan.Databases.Database;
import weka.core.Instance;

/**
 * A data object of the TemporalIndexDatabase: longitude, latitude and a date attribute.
 */
public class TemporalDataObject extends GeoDataObject {

  public TemporalDataObject(Instance instance,String key,Database database) {
    super(instance,key,database);
  }
}
