/*
 * Acts both as the menu tool and as the DistanceMeter given to JOptics and cast from
 * ClustersInfo.distanceMeter by classifiers. run either applies a chosen
 * ObjectsToClustersAssigner, or reads the threshold and minimum neighbours, sets layer and calls
 * doClustering. doClustering rebuilds distMatrix, wraps the active objects, collects them in
 * visiting order and cuts clusters; putClustersInTable and showClasses then write and map the
 * result. distance reads matrix entries by layer index, so distMatrix must belong to the layer
 * that the objects' indices refer to.
 */
package spade.analysis.tools.clustering;

import it.welbevex.di.sax.optics.DistanceMeter;
import it.welbevex.di.sax.optics.JOptics;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.Dialogs;
import spade.lib.basicwin.OKDialog;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DGeoObject;
import spade.vis.dmap.DLayerManager;
import spade.vis.geometry.GeoComp;
import spade.vis.geometry.Geometry;
import spade.vis.geometry.RealRectangle;

/**
* Density-based clustering (OPTICS) of the objects of a map layer by the distances between them
* (between the centres of their geometries), kept in a distance matrix. The objects with a
* reachability distance within the distance threshold form clusters, written into a new column of
* the layer's table and shown on the map. The clusters may then be refined and turned into a
* classifier (ClassifierBuilder); a classifier built earlier (ObjectsToClustersAssigner) may be
* applied to the objects of a layer.
*/
public class LayerClusterer extends BaseAnalyser implements DistanceMeter<DClusterObject>, Cloneable {
  public DGeoLayer layer=null;
  /** the distances between the objects, by their indices in the layer; infinite beyond the threshold if allowed */
  public double distMatrix[][]=null;
  public double distanceThreshold=Double.NaN;
  public int minNeighbours=3;
  /**
   * When true, pairs farther apart than distanceThreshold get infinite distance, both in the
   * matrix and in directly computed distances, so they are never neighbours within a finite eps;
   * eraseInfinitiesInDistanceMatrix undoes this for the matrix.
   */
  protected boolean mayUseThreshold=true;
  protected Vector<DClusterObject> objectsOrdered=null;

  public DGeoLayer getLayer() { return layer; }

  public Vector<DClusterObject> getObjectsOrdered() { return objectsOrdered; }

  public double getDistanceThreshold() { return distanceThreshold; }

  /** whether distances above the threshold may be left infinite */
  public void setMayUseThresholdInComputingDistances(boolean value) { mayUseThreshold=value; }

  public DGeoObject getDGeoObject(DClusterObject obj) {
    if (obj==null) return null;
    if (obj.originalObject instanceof DGeoObject) return (DGeoObject)obj.originalObject;
    return (layer==null)?null:layer.getObject(obj.idx);
  }

  public LayerClusterer getCopy() {
    try {
      // Object.clone copies shallowly, so the copy shares distMatrix, layer, core and
      // objectsOrdered with this one until either side assigns a new matrix or vector.
      return (LayerClusterer)clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /** the distance between the centres of the geometries of two objects */
  public double computeDistance(DGeoObject o1, DGeoObject o2) {
    // A missing object or geometry gives infinite distance, keeping it out of every finite
    // neighbourhood and class radius.
    if (o1==null || o2==null || o1.getGeometry()==null || o2.getGeometry()==null) return Double.POSITIVE_INFINITY;
    RealRectangle b1=o1.getGeometry().getBounds(), b2=o2.getGeometry().getBounds();
    // Measures between the centres of the bounding rectangles, not of the shapes, so two objects
    // with equal bounds are at distance 0; it passes along whether the layer is geographic.
    return GeoComp.distance((b1.rx1+b1.rx2)/2,(b1.ry1+b1.ry2)/2,(b2.rx1+b2.rx2)/2,(b2.ry1+b2.ry2)/2,
        layer!=null && layer.isGeographic());
  }

  public double distance(DClusterObject o1, DClusterObject o2) {
    if (o1==o2) return 0;
    // The matrix is used only for objects carrying a layer index inside it; others, such as
    // wrappers with idx -1, are measured directly.
    if (distMatrix!=null && o1.idx>=0 && o2.idx>=0 && o1.idx<distMatrix.length && o2.idx<distMatrix.length)
      return distMatrix[o1.idx][o2.idx];
    double d=computeDistance(getDGeoObject(o1),getDGeoObject(o2));
    // Same cut as in computeDistanceMatrix, so matrix and direct results agree: with threshold 1,
    // a distance of 1.5 becomes infinite and 1.0 stays.
    return (mayUseThreshold && !Double.isNaN(distanceThreshold) && d>distanceThreshold)?Double.POSITIVE_INFINITY:d;
  }

  /** the objects within eps from o, by increasing distance */
  public Collection<DClusterObject> neighbors(DClusterObject o, Collection<DClusterObject> objects, double eps) {
    ArrayList<DClusterObject> nb=new ArrayList<>();
    for (DClusterObject n:objects)
      if (n!=o && distance(o,n)<=eps) nb.add(n);
    nb.sort((a,b)->Double.compare(distance(o,a),distance(o,b)));
    return nb;
  }

  /** computes the distance matrix of the active objects of the layer */
  public void computeDistanceMatrix() {
    // Sized by all objects, not only active ones, so rows are layer indices; inactive objects are
    // infinitely far from everything, and the diagonal stays 0 from array initialisation.
    int n=layer.getObjectCount();
    distMatrix=new double[n][n];
    for (int i=0; i<n; i++)
      for (int j=i+1; j<n; j++) {
        double d=(layer.isObjectActive(i) && layer.isObjectActive(j))?
            computeDistance(layer.getObject(i),layer.getObject(j)):Double.POSITIVE_INFINITY;
        if (mayUseThreshold && !Double.isNaN(distanceThreshold) && d>distanceThreshold) d=Double.POSITIVE_INFINITY;
        distMatrix[i][j]=distMatrix[j][i]=d;
      }
  }

  /** replaces the infinite distances in the matrix by the real ones */
  public void eraseInfinitiesInDistanceMatrix() {
    // Uses computeDistance, which ignores the threshold and the activity of objects, so inactive
    // objects get real distances too; only pairs with a missing geometry stay infinite.
    if (distMatrix==null || layer==null) return;
    for (int i=0; i<distMatrix.length; i++)
      for (int j=i+1; j<distMatrix.length; j++)
        if (Double.isInfinite(distMatrix[i][j]))
          distMatrix[i][j]=distMatrix[j][i]=computeDistance(layer.getObject(i),layer.getObject(j));
  }

  /**
  * Runs OPTICS on the active objects of the layer; the objects get their reachability and core
  * distances (NaN for undefined) in the visiting order, and the clusters: a cluster starts at a
  * core object not reachable within the threshold and goes on while the reachability distance is
  * within the threshold; the other objects are noise. Returns the number of clusters.
  */
  public int doClustering() {
    computeDistanceMatrix();
    Vector<DClusterObject> objects=new Vector<>(layer.getObjectCount());
    for (int i=0; i<layer.getObjectCount(); i++)
      if (layer.isObjectActive(i))
        objects.addElement(new DClusterObject(layer.getObject(i),layer.getObject(i).getIdentifier(),i));
    objectsOrdered=new Vector<>(objects.size());
    JOptics<DClusterObject> optics=new JOptics<>(this);
    optics.addClusterListener(co->{
      DClusterObject o=(DClusterObject)co.getOriginalObject();
      double r=co.getReachabilityDistance(), c=co.getCoreDistance();
      // Infinite (undefined) distances are stored as NaN, the marker that the cluster cutting
      // below tests.
      o.reachabilityDistance=(Double.isInfinite(r))?Double.NaN:r;
      o.coreDistance=(Double.isInfinite(c))?Double.NaN:c;
      objectsOrdered.addElement(o);
    });
    optics.optics(objects,distanceThreshold,minNeighbours);
    int nClusters=0;
    // Trace with threshold 1. Reachabilities NaN, 0.4, 0.7, 2.3, 0.5 and core distances 0.3, -, -,
    // 0.6, - give clusters 0, 0, 0, 1, 1. The first object has no reachability but a core distance
    // within 1, so it opens cluster 0. The fourth is not reachable within 1 but is a core object,
    // so it opens cluster 1. An object reachable before any cluster exists is tested as a core
    // object instead.
    for (DClusterObject o:objectsOrdered) {
      if (!Double.isNaN(o.reachabilityDistance) && o.reachabilityDistance<=distanceThreshold && nClusters>0)
        o.clusterIdx=nClusters-1;
      else
      if (!Double.isNaN(o.coreDistance) && o.coreDistance<=distanceThreshold)
        o.clusterIdx=nClusters++;
      else
        o.clusterIdx=-1;
    }
    return nClusters;
  }

  /** puts the cluster numbers (from 1; "noise") into a new column of the table; returns its index */
  public int putClustersInTable(DataTable table) {
    // The id uses the next column number, e.g. "_opt_cluster_6" for a table with 5 columns; the
    // new column is the last one.
    table.addAttribute("Cluster (OPTICS, "+distanceThreshold+")","_opt_cluster_"+(table.getAttrCount()+1),
        AttributeTypes.character);
    int colN=table.getAttrCount()-1;
    for (DClusterObject o:objectsOrdered) {
      // Only active objects were clustered, so inactive ones get no value here; objects without a
      // record are skipped.
      DataRecord rec=table.getDataRecord(table.indexOf(o.id));
      if (rec!=null) rec.setAttrValue((o.clusterIdx>=0)?String.valueOf(o.clusterIdx+1):"noise",colN);
    }
    return colN;
  }

  public void run(ESDACore core) {
    this.core=core;
    if (core==null) return;
    Vector<ObjectsToClustersAssigner> classifiers=new Vector<>();
    if (core.getAvailableProcessors()!=null)
      for (Object p:core.getAvailableProcessors())
        if (p instanceof ObjectsToClustersAssigner) classifiers.addElement((ObjectsToClustersAssigner)p);
    DLayerManager lm=core.getDataKeeper().getMap(0);
    Vector<DGeoLayer> layers=new Vector<>();
    List list=new List(5);
    // Only layers of the first map with more than one object and a table are offered, since
    // clustering needs pairs and writes its result into a column.
    for (int i=0; lm!=null && i<lm.getLayerCount(); i++)
      if (lm.getGeoLayer(i) instanceof DGeoLayer && ((DGeoLayer)lm.getGeoLayer(i)).getObjectCount()>1 &&
          ((DGeoLayer)lm.getGeoLayer(i)).getThematicData()!=null) {
        layers.addElement((DGeoLayer)lm.getGeoLayer(i));
        list.add(lm.getGeoLayer(i).getName());
      }
    if (layers.isEmpty()) {
      showMessage("No layers with objects and tables found!",true);
      return;
    }
    list.select(0);
    List clList=new List(3);
    clList.add("cluster the objects (OPTICS)");
    // Classifiers are listed after the clustering option, so item k>0 is element k-1 of
    // classifiers.
    for (ObjectsToClustersAssigner a:classifiers) clList.add("assign to the classes of "+a.getName());
    clList.select(0);
    Panel p=new Panel(new GridLayout(0,1));
    p.add(new Label("Layer:")); p.add(list);
    p.add(new Label("What to do:")); p.add(clList);
    TextField tfThr=new TextField("1",8), tfMinN=new TextField(String.valueOf(minNeighbours),8);
    p.add(new Label("Distance threshold:")); p.add(tfThr);
    p.add(new Label("Minimum number of neighbours:")); p.add(tfMinN);
    OKDialog dia=new OKDialog(getFrame(),"Layer clustering",true);
    dia.addContent(p);
    dia.show();
    if (dia.wasCancelled() || list.getSelectedIndex()<0) return;
    DGeoLayer l=layers.elementAt(list.getSelectedIndex());
    DataTable table=l.getThematicData();
    // Applying a classifier needs no threshold: it writes its own column and returns before the
    // number fields are read.
    if (clList.getSelectedIndex()>0) {
      ObjectsToClustersAssigner a=classifiers.elementAt(clList.getSelectedIndex()-1);
      int colN=a.assignObjects(l,table);
      showClasses(table,colN,l);
      return;
    }
    try {
      // A bad number ends the run with a message before layer is replaced or clustering starts.
      distanceThreshold=Double.parseDouble(tfThr.getText().trim());
      minNeighbours=Integer.parseInt(tfMinN.getText().trim());
    } catch (NumberFormatException ex) {
      showMessage("Invalid number: "+ex.getMessage(),true);
      return;
    }
    layer=l;
    int nClusters=doClustering();
    int colN=putClustersInTable(table);
    showClasses(table,colN,l);
    showMessage(nClusters+" clusters found",false);
    // Refinement is offered only when clusters exist; it gets this clusterer, the new column, and
    // -1 to ask for a new refined column.
    if (nClusters>0 && Dialogs.askYesOrNo(getFrame(),"Refine the clusters and build a classifier?","Classifier"))
      new ClassifierBuilder(core).refineClusters(this,table,colN,-1);
  }

  protected void showClasses(DataTable table, int colN, DGeoLayer l) {
    Vector attr=new Vector(1,1);
    attr.addElement(table.getAttributeId(colN));
    // Announces the new column to the table's listeners; the map display with qualitative colours
    // in the current viewer happens only when a UI exists.
    table.notifyPropertyChange("new_attributes",null,attr);
    if (core.getUI()!=null)
      core.getDisplayProducer().displayOnMap("qualitative_colour",table,attr,l,core.getUI().getCurrentMapViewer());
  }
}
