/*
 * Base state shared by model sets: names, an annotation, the last error message and the modelled
 * objects, with lookup of an object by identifier.
 */
package spade.analysis.tools.time_series;

/**
* The common part of the sets of models (dependency models, time series models) that the
* system keeps among its processors: the names of the set, of the modelled objects and of the
* attribute defining their classes, an annotation, and information about the modelled objects.
*/
public abstract class ModelSet {
  public String name=null, objSetName=null, annotation=null, classAttrName=null;
  /** the error message of the last operation */
  public String err=null;
  public ModelledObjectInfo objInfos[]=null;

  public String getName() { return name; }

  public void setName(String name) { this.name=name; }

  public String getErrorMessage() { return err; }

  public ModelledObjectInfo[] getObjInfos() { return objInfos; }

  /** the information about the object with the given identifier (case ignored) or null */
  public ModelledObjectInfo getObjInfo(String objId) {
    if (objId==null || objInfos==null) return null;
    // Linear scan in which the first match wins, so with identifiers differing only in case the
    // earlier entry is returned; null entries are skipped.
    for (ModelledObjectInfo oi:objInfos)
      if (oi!=null && objId.equalsIgnoreCase(oi.id)) return oi;
    return null;
  }
}
