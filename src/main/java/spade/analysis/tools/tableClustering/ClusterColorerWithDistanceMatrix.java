package spade.analysis.tools.tableClustering;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import spade.analysis.classification.QualClassifierUI;
import spade.analysis.plot.projection.ProjectionPlot2D;
import spade.analysis.plot.projection.ProjectionPlotPanel;
import spade.analysis.plot.projection.SammonsMappingRunner;
import spade.analysis.system.DisplayProducer;
import spade.analysis.system.ESDACore;
import spade.analysis.system.SystemUI;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.util.ObjectWithMeasure;
import spade.lib.util.Parameters;
import spade.lib.util.QSortAlgorithm;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.dmap.DGeoLayer;
import spade.vis.map.MapViewer;
import spade.vis.mapvis.ClassDrawer;
import spade.vis.mapvis.Visualizer;
import spade.vis.space.LayerManager;

/**
 * Groups the table's objects by the labels in the cluster column, takes a medoid for each cluster
 * from the table's distance matrix, and builds a table of medoids with the distances between them.
 * It shows a Sammon's projection of the medoids and colours the clusters on a map. When the
 * cluster column changes, it redoes all of this.
 */
public class ClusterColorerWithDistanceMatrix extends BaseAnalyser
    implements PropertyChangeListener {

  /**
  * The table in which there is an attribute with cluster numbers
  */
  protected DataTable table=null;
  /**
  * The index of the attribute with cluster numbers
  */
  protected int clColIdx=-1;
  /**
  * Lists of objects in clusters. Each Vector in the array contains the indexes
  * of the objects in the table. The objects may be contained in different
  * order, with the medoid being the first.
  */
  protected Vector<Vector<ObjectWithMeasure>> clusters=null;
  /**
  * Labels of the clusters
  */
  protected Vector<String> clusterLabels=null;
  /**
  * A table containing medoids of the clusters
  */
  protected DataTable medTbl=null;
  /**
  * Sammon's projection for the medoids
  */
  protected ProjectionPlot2D samPlot=null;

  /**
  * Assigns the table with which the tool will work
  */
  public void setTable(DataTable table) {
    this.table=table;
    // Needed so that propertyChange can rebuild the clusters; destroy() removes the listener
    // again.
    table.addPropertyChangeListener(this);
  }
  /**
  * Sets the index of the column that contains cluster numbers
  */
  public void setClusterColumnIdx(int clColIdx) {
    this.clColIdx=clColIdx;
  }


  @Override
  public void run(ESDACore core) {
    this.core=core;
    if (core==null)
      return;
    if (table==null) {
      showMessage("No table!",true);
      return;
    }
    if (clColIdx<0) {
      showMessage("No column with clusters!",true);
      return;
    }
    //create the table for medoids
    medTbl=new DataTable();
    medTbl.setName("Medoids of clusters from "+table.getAttributeName(clColIdx));
    //a single ID field
    medTbl.addAttribute("Label","label",AttributeTypes.character);
    medTbl.setNatureOfItems(4);
    Parameters meta=new Parameters();
    //identifier of the cluster label field
    meta.setParameter("cluster_labels_attr_id",medTbl.getAttributeId(0));
    //link to the original table
    meta.setParameter("table_with_objects",table);
    //identifier of the clusters field
    meta.setParameter("object_clusters_attr_id",table.getAttributeId(clColIdx));
    medTbl.setMetadata(meta);
    // Includes the cluster attribute id, so medoid tables made from different cluster columns of
    // the same table get different identifiers.
    medTbl.setEntitySetIdentifier(table.getEntitySetIdentifier()+"_clusters_"+
                                  table.getAttributeId(clColIdx));
    // Each step needs the result of the one before: medoids need the clusters, and the projection
    // needs the medoid distance matrix.
    if (getClusters()) {
      if (getClusterMedoids()) {
        if (makeProjection())
          showClusters();
      }
    }
  }

  /**
   * Collects clusters of objects and stores the corresponding objects' indexes
   * in Vectors. Objects labelled "-1" or "noise" are skipped.
   */
  protected boolean getClusters() {
    float distMatrix[][]=table.getDistanceMatrix();
    if (distMatrix==null) {
      showMessage("No distance matrix!",true);
      return false;
    }
    // propertyChange sets these to null first, so that new vectors are made and the old ones it
    // still holds are left intact.
    if (clusters==null)
      clusters=new Vector(100,100);
    else
      clusters.removeAllElements();
    if (clusterLabels==null)
      clusterLabels=new Vector(100,100);
    else
      clusterLabels.removeAllElements();

    for (int oIdx=0; oIdx<table.getDataItemCount(); oIdx++) {
      String cluLabel=table.getAttrValueAsString(clColIdx,oIdx);
      // Objects with no label, "-1" or "noise" belong to no cluster and never become medoids.
      if (cluLabel==null || cluLabel.equals("-1") || cluLabel.equalsIgnoreCase("noise"))
        continue;
      // clusters and clusterLabels are parallel: cluster k has label k.
      int grIdx=clusterLabels.indexOf(cluLabel);
      if (grIdx<0) { //got a new cluster
        Vector<ObjectWithMeasure> group=new Vector<>(100,100);
        group.addElement(new ObjectWithMeasure(new Integer(oIdx),0f,false));
        clusters.addElement(group);
        clusterLabels.addElement(cluLabel);
      }
      else { //adding to an existing cluster
        Vector<ObjectWithMeasure> group=clusters.elementAt(grIdx);
        float sumDist=0;
        // Each member's measure is kept as its sum of distances to all other members, and NaN
        // distances add nothing. With d(A,B)=2, d(A,C)=3 and d(B,C)=4, the measures are A=5, B=6
        // and C=7, so A is the medoid.
        for (int j = 0; j<group.size(); j++) {
          int o2Idx=(Integer) group.elementAt(j).obj;
          float dist=distMatrix[oIdx][o2Idx];
          if (!Float.isNaN(dist)) {
            group.elementAt(j).measure+=dist;
            sumDist+=dist;
          }
        }
        group.addElement(new ObjectWithMeasure(new Integer(oIdx),sumDist,false));
      }
    }
    int nGroups=clusters.size();
    if (nGroups<1) {
      showMessage("No clusters found!",true);
      return false;
    }
    // run() continues only with at least two clusters.
    if (nGroups==1) {
      showMessage("Only one cluster found!",true);
      return false;
    }
    return true;
  }
  /**
   * For every cluster detects one medoid object (an object with the minimum
   * sum of distances from other objects in the cluster) and creates a table of
   * distances between the medoids.
   */
  protected boolean getClusterMedoids() {
    if (clusters==null || clusters.size()<1) {
      showMessage("No clusters found!",true);
      return false;
    }
    int nGroups=clusters.size();
    for (int grIdx=0; grIdx<nGroups; grIdx++) {
      Vector group=clusters.elementAt(grIdx);
      // After sorting by measure, element 0 must be the member with the smallest sum of distances;
      // all later code reads element 0 as the medoid.
      if (group.size()>1)
        QSortAlgorithm.sort(group);
    }
    //make the table of medoids
    medTbl.removeAllData();

    // Row and column i stand for clusterLabels i and medoid record i. The matrix is symmetric with
    // a zero diagonal.
    float grDistMatrix[][]=new float[nGroups][nGroups];
    for (int i=0; i<nGroups; i++) {
      grDistMatrix[i][i]=0;
      String label=clusterLabels.elementAt(i);
      // The label is both the record id and its value; findClosestMatchWithOldClusters finds plot
      // dots by this label.
      DataRecord rec=new DataRecord(label,label); //the identifier is the label
      rec.setAttrValue(label,0);
      medTbl.addDataRecord(rec);
    }
    float distMatrix[][]=table.getDistanceMatrix();
    // The distance between two clusters is the distance between their medoids. Only the upper
    // triangle is computed and then mirrored.
    for (int i=0; i<nGroups-1; i++) {
      //get the index of the medoid object
      int oIdx=((Integer)clusters.elementAt(i).elementAt(0).obj).intValue();
      for (int j=i+1; j<nGroups; j++) {
        //get the index of the medoid object
        int o2Idx=((Integer)clusters.elementAt(j).elementAt(0).obj).intValue();
        grDistMatrix[i][j]=grDistMatrix[j][i]=distMatrix[oIdx][o2Idx];
      }
    }
    medTbl.setDistanceMatrix(grDistMatrix);
    medTbl.setDistMatrixTitle(table.getDistMatrixTitle());
    return true;
  }
  /**
  * Makes 2D projection of the medoid distance matrix and shows it on the screen
  */
  protected boolean makeProjection() {
    SammonsMappingRunner sammon=new SammonsMappingRunner();
    sammon.setNumIterations(500);
    samPlot=new ProjectionPlot2D(true,true,core.getSupervisor(),core.getSupervisor());
    samPlot.setProjectionProvider(new SammonsMappingRunner());
    samPlot.setMethodId("sammons_projection");
    samPlot.setDataSource(medTbl);
    if (!samPlot.setup(medTbl.getDistanceMatrix())) {
      // Cleared so that the next change of the cluster column tries to build the projection from
      // scratch.
      samPlot=null;
      showMessage("Could not produce the projection!",true);
      return false;
    }
    core.getSupervisor().registerTool(samPlot);
    ProjectionPlotPanel sPan=new ProjectionPlotPanel(samPlot);
    sPan.setName("Sammon's projection for clusters from "+
                 table.getAttributeName(clColIdx));
    core.getDisplayProducer().showGraph(sPan);
    return true;
  }
  /**
  * Shows the clusters on the map or, if no map layer has the table's data,
  * in a classifier display
  */
  protected void showClusters() {
    LayerManager lman=null;
    SystemUI ui=core.getUI();
    if (ui.getCurrentMapViewer()!=null)
      lman=ui.getCurrentMapViewer().getLayerManager();
    // Takes the first DGeoLayer in the current map that holds this table's data.
    DGeoLayer layer=null;
    if (lman!=null)
      for (int i=0; i<lman.getLayerCount() && layer==null; i++)
        if (lman.getGeoLayer(i) instanceof DGeoLayer) {
          DGeoLayer gl=(DGeoLayer)lman.getGeoLayer(i);
          if (gl.hasThematicData(table))
            layer=gl;
        }
    if (layer!=null) {
      Visualizer vis=layer.getVisualizer(),
                 bkvis=layer.getBackgroundVisualizer();
      // If the layer already shows classes in the main or background visualizer, a blank map is
      // requested so that the existing colouring is not replaced.
      boolean useMainView = (vis==null || !(vis instanceof ClassDrawer)) &&
                            (bkvis==null || !(bkvis instanceof ClassDrawer));
      MapViewer mw = ui.getMapViewer((useMainView)?"main":"_blank_");
      // A different viewer holds its own copy of the layer, found by container id; without a copy,
      // the main map is used.
      if (!mw.equals(ui.getCurrentMapViewer()) && mw.getLayerManager()!=null) {
        int lidx=mw.getLayerManager().getIndexOfLayer(layer.getContainerIdentifier());
        if (lidx>=0)
          layer=(DGeoLayer)mw.getLayerManager().getGeoLayer(lidx);
        else
          mw=ui.getMapViewer("main");
      }
      else
        mw=ui.getMapViewer("main");
      DisplayProducer dpr=core.getDisplayProducer();
      Vector clAttr=new Vector(1,1);
      clAttr.addElement(table.getAttributeId(clColIdx));
      dpr.displayOnMap("qualitative_colour",table,clAttr,layer,mw);
    }
    else {
      // With no layer showing the table, the clusters are shown in a classifier display instead.
      QualClassifierUI classUI =new QualClassifierUI(table,clColIdx,core.getSupervisor());
      core.getDisplayProducer().showGraph(classUI);
    }
  }

  /**
  * The tool reacts to changes of the values in the clustering column.
  * The tool receives the list of objects or attributes whose values
  * have changed.
  */
  @Override
  public void propertyChange(PropertyChangeEvent e) {
    // Reacts only to value changes in this table that include the cluster column.
    if (!e.getSource().equals(table))
      return;
    if (!e.getPropertyName().equals("values"))
      return;
    Vector v=(Vector)e.getNewValue(); //list of changed objects and/or attributes
    if (v==null || !v.contains(table.getAttributeId(clColIdx)))
      return;
    // The old clusters are kept so that the new medoids can be placed near the dots of the
    // clusters they mostly came from.
    Vector <Vector<ObjectWithMeasure>> oldClusters=clusters;
    Vector <String> oldClusterLabels=clusterLabels;
    //new vectors are needed so that the old clusters are kept
    clusters=null;
    clusterLabels=null;
    if (getClusters() && getClusterMedoids()){
      if (samPlot==null) {
        if (makeProjection())
          showClusters();
      }
      else
        if (samPlot!=null && oldClusters!=null && oldClusters.size()>0) {
          int oldXYNum[][]=findClosestMatchWithOldClusters(oldClusters,oldClusterLabels);
          float distMatrix[][]=medTbl.getDistanceMatrix();
          if (oldXYNum==null)
            samPlot.setup(distMatrix,true);
          else {
            //new projections are made nTimes; the one closest to the old positions is taken
            int nTimes=100,idxMin=-1;
            double distMin=Double.NaN;
            samPlot.setup(distMatrix,false);
            samPlot.prepareDataForProjection();
            SammonsMappingRunner sammon=(SammonsMappingRunner)samPlot.getProjectionProvider();
            sammon.createProjector(500);
            double projVariants[][][]=new double[nTimes][][];
            for (int i=0; i<nTimes; i++) {
              projVariants[i]=sammon.reDoProjection(500);
              if (projVariants[i]!=null) {
                // Loads this variant into the plot so that getDotXY returns its positions.
                samPlot.takeProjection(false);
                double dist=0;
                // Index j is a new cluster index; this assumes dot j is the medoid record j.
                for (int j=0; j<oldXYNum.length; j++) {
                  int xynew[]=samPlot.getDotXY(j);
                  if (oldXYNum[j]==null || xynew==null)
                    continue;
                  dist+=oldXYNum[j][2]*(Math.pow(oldXYNum[j][0]-xynew[0],2)+
                                  Math.pow(oldXYNum[j][1]-xynew[1],2));
                }
                if (Double.isNaN(distMin) || dist<distMin) {
                  distMin=dist; idxMin=i;
                }
              }
            }
            // idxMin stays -1 only when every variant came back null.
            if (idxMin>=0) {
              // The plot now holds the last variant, so the chosen one is loaded again.
              sammon.setProjection(projVariants[idxMin]);
              samPlot.takeProjection(true);
            }
            else
              samPlot.setup(distMatrix,true);
          }
          samPlot.redraw();
        }
    }
  }

  /**
  * Compares the new set of clusters with the old one and finds
  * closest matching sets of objects. As a result, for each new cluster
  * gets the position of the cluster with the closest matching set of
  * objects.
  */
  protected int[][] findClosestMatchWithOldClusters (
                     Vector <Vector<ObjectWithMeasure>> oldClusters,
                     Vector <String> oldClusterLabels) {
    if (samPlot==null || clusters==null || clusters.size()<1 ||
        oldClusters==null || oldClusters.size()<1)
      return null;
    // One row per new cluster: {x, y, number of shared objects}, or null when there is no match.
    int oldXYNum[][]=new int[clusters.size()][];
    for (int i=0; i<clusters.size(); i++) {
      oldXYNum[i]=null;
      Vector <ObjectWithMeasure> cluster=clusters.elementAt(i);
      int oldIdx=-1, maxNObj=0;
      for (int j=0; j<oldClusters.size(); j++) {
        int nSameObj=countSameObjects(cluster,oldClusters.elementAt(j));
        // The comparison is strict, so ties keep the earlier old cluster, and a cluster sharing no
        // objects stays unmatched.
        if (nSameObj>maxNObj) {
          maxNObj=nSameObj; oldIdx=j;
        }
      }
      if (oldIdx>=0) {
        // This is called before the plot is set up with the new matrix, so the positions read here
        // are from the previous projection.
        int pIdx=samPlot.findObjectByName(oldClusterLabels.elementAt(oldIdx));
        if (pIdx>=0) {
          int pos[]=samPlot.getDotXY(pIdx);
          if (pos!=null) {
            oldXYNum[i]=new int[3];
            oldXYNum[i][0]=pos[0]; oldXYNum[i][1]=pos[1]; oldXYNum[i][2]=maxNObj;
          }
        }
      }
    }
    return oldXYNum;
  }

  /**
  * Counts identical objects in two groups (clusters)
  */
  protected int countSameObjects(Vector <ObjectWithMeasure> group1, Vector <ObjectWithMeasure> group2){
    // Counts the members of group1 that also occur in group2; a null group gives 0.
    if (group1==null || group2==null)
      return 0;
    int n=0;
    for (int i=0; i<group1.size(); i++) {
      int o1Idx=((Integer)group1.elementAt(i).obj).intValue();
      boolean found=false;
      for (int j=0; j<group2.size() && !found; j++)
        found=o1Idx==((Integer)group2.elementAt(j).obj).intValue();
      if (found)
        ++n;
    }
    return n;
  }

  /**
  * When the tool starts working in the Superviser mode,
  * it must react to the "event" from the Supervisor,
  * namely, to the command "destroy". This will allow it
  * to terminate itself ;-)
  */
  public void destroy() {
    // Repeated calls do nothing.
    if (destroyed)
      return;
    if (table!=null)
      table.removePropertyChangeListener(this);
    if (samPlot!=null)
      samPlot.destroy();
    core.getDisplayProducer().closeDestroyedTools();
    destroyed=true;
  }

  /**
   * Stores the state of the object (destroyed or not destroyed)
   */
  protected boolean destroyed=false;
  /**
  * To ask whether the object is already destroyed
  */
  public boolean isDestroyed() {
    return destroyed;
  }

}
