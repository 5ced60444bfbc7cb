/*
 * Reads its classes from a ClustersInfo, so radius edits made there take effect on the next
 * classify call. Distances come straight from computeDistance on geometry centres, ignoring both
 * the distance matrix and the threshold cut. assignObjects classifies every layer object and
 * writes its label, or "noise", into a new last column, skipping objects with no record.
 */
package spade.analysis.tools.clustering;

import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.dmap.DGeoLayer;

/**
* A classifier built from clusters: an object belongs to the class of the nearest cluster specimen
* (prototype) within the specimen's distance threshold, otherwise to none ("noise"). It is kept
* among the processors of the system and applied to the objects of a layer.
*/
public class ObjectsToClustersAssigner {
  protected ClustersInfo clustersInfo=null;
  protected String name=null;

  public ObjectsToClustersAssigner(ClustersInfo clustersInfo) {
    this.clustersInfo=clustersInfo;
    name="Classifier";
    if (clustersInfo!=null && clustersInfo.table!=null && clustersInfo.clustersColN>=0)
      name="Classifier by "+clustersInfo.table.getAttributeName(clustersInfo.clustersColN);
  }

  public String getName() { return name; }

  public void setName(String name) { if (name!=null) this.name=name; }

  /** the label of the class of the object, or null if it fits no class */
  public String classify(DClusterObject obj) {
    // distanceMeter must be a LayerClusterer or the cast fails; it also resolves each wrapper to
    // its geometry object.
    LayerClusterer dm=(LayerClusterer)clustersInfo.distanceMeter;
    String label=null;
    double min=Double.POSITIVE_INFINITY;
    for (SingleClusterInfo ci:clustersInfo.clusterInfos)
      for (int i=0; i<ci.getSpecimensCount(); i++) {
        ClusterSpecimenInfo spec=ci.getClusterSpecimenInfo(i);
        double d=dm.computeDistance(dm.getDGeoObject(obj),dm.getDGeoObject(spec.specimen));
        // Each specimen counts only within its own radius, and among those the nearest wins; equal
        // distances keep the earlier one. Example: distances 2 and 1 to specimens with radii 3 and
        // 0.5 return the first label, since the nearer one lies outside its radius.
        if (d<=spec.distanceThr && d<min) { min=d; label=ci.clusterLabel; }
      }
    return label;
  }

  /** puts the classes of the objects of the layer into a new column of the table; returns its index */
  public int assignObjects(DGeoLayer layer, DataTable table) {
    table.addAttribute("Class by "+name,"_class_"+(table.getAttrCount()+1),AttributeTypes.character);
    int colN=table.getAttrCount()-1;
    for (int i=0; i<layer.getObjectCount(); i++) {
      DataRecord rec=table.getDataRecord(table.indexOf(layer.getObject(i).getIdentifier()));
      if (rec==null) continue;
      String cl=classify(new DClusterObject(layer.getObject(i),layer.getObject(i).getIdentifier(),-1));
      rec.setAttrValue((cl==null)?"noise":cl,colN);
    }
    return colN;
  }
}
