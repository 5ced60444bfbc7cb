/*
 * Computes network centrality measures for places from a layer of links between them, and writes
 * the results as new numeric columns of a place layer's table. run finds the link and place layers
 * on the current map and asks the user for the layers, directedness, a weight threshold and a
 * weight attribute. It then makes either one computation, or one per time-parameter column plus a
 * total. Each computation numbers the places from the link start and end columns, sums the link
 * weights into an adjacency matrix, builds a JUNG graph without low-weight vertices, and computes
 * seven measures per vertex. It then saves the raw values and, if chosen, the normalized ones. The
 * fields measuresIndices and adjSum carry state between these steps, so computeMeasures must run
 * before any save, and adjSum must be allocated before the per-interval overload adds to it.
 */
package spade.analysis.tools.moves;

import com.google.common.base.Function;

import edu.uci.ics.jung.algorithms.metrics.Metrics;
import edu.uci.ics.jung.algorithms.scoring.BetweennessCentrality;
import edu.uci.ics.jung.algorithms.scoring.ClosenessCentrality;
import edu.uci.ics.jung.graph.AbstractGraph;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.OKDialog;
import spade.lib.util.IdMaker;
import spade.lib.util.StringUtil;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.dmap.DAggregateLinkLayer;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DGeoObject;
import spade.vis.dmap.DLinkLayer;
import spade.vis.space.GeoLayer;
import spade.vis.space.LayerManager;

import ui.AttributeChooser;

/**
 * Analysis tool started through run(ESDACore). Its fields hold state for one run that is shared
 * between the helper methods below.
 */
public class PlaceCentralityComputer extends BaseAnalyser {

	/**
	 * Set at the start of run. The compute and save methods use it for messages, so they rely on
	 * run having set it first.
	 */
	protected ESDACore core=null;
	/**
	 * Counter that MyWeightedLink's constructor increments to give each edge an id. Nothing in
	 * this class resets it, so ids keep growing across graphs.
	 */
	int edgeCount;
	/**
	 * Shared instance whose createJungGraph builds every graph, so edges created there take their
	 * ids from this instance's edgeCount.
	 */
	static PlaceCentralityComputer PCC = new PlaceCentralityComputer();
	/**
	 * Measure names, in the same order as the value arrays produced by computeMeasures.
	 * computeMeasures rebuilds it, and both save methods read it to name the columns and index the
	 * arrays.
	 */
	Vector<String> measuresIndices = null;
	/**
	 * Running sum of the per-interval adjacency matrices, sized vertices by vertices. It is
	 * allocated at the start of the interval computation and cleared at its end.
	 */
	double[][] adjSum = null;
	/**
	 * startTime is taken just before computing, so the reported total excludes the dialogs.
	 */
	long startTime, timeLapsed;

	@Override
	public void run(ESDACore core) {
	    // Without a core or a UI no message can be shown, so it returns quietly.
	    if (core==null || core.getUI()==null)
	        return;
	    this.core=core;
	    if (core.getUI().getCurrentMapViewer()==null ||
	        core.getUI().getCurrentMapViewer().getLayerManager()==null) {
	        showMessage("No map exists!",true);
	        return;
	    }
	    LayerManager lman=core.getUI().getCurrentMapViewer().getLayerManager();

	    Vector<DGeoLayer> linksLayers=new Vector<DGeoLayer>(); // layers having links between areas/points
	    Vector<DGeoLayer> placeLayers=new Vector<DGeoLayer>(); // area/point layers
	    GeoLayer layer;
	    // Link layers must be DLinkLayer or DAggregateLinkLayer objects of type 'L'. Place layers
	    // are any DGeoLayer of type 'A' or 'P'. Layers with no objects are skipped, so the two
	    // lists cannot overlap.
	    for (int i=0; i<lman.getLayerCount(); i++) {
	        layer=lman.getGeoLayer(i);
	        if ((layer instanceof DLinkLayer || layer instanceof DAggregateLinkLayer)
	           && layer.getObjectCount()>0 && layer.getType()=='L')
	            linksLayers.addElement((DGeoLayer)layer);
	        if (layer instanceof DGeoLayer && layer.getObjectCount()>0 &&
	            (layer.getType() == 'A' || layer.getType() == 'P'))
	            placeLayers.addElement((DGeoLayer)layer);
	    }

	    if (linksLayers.size()<1){
	        core.getUI().showMessage("No layers with moves between areas/points found!",true);
	        return;
	    }
	    if (placeLayers.size()<1){
	        core.getUI().showMessage("No layers with areas/points found!",true);
	        return;
	    }

	    Panel mainP=new Panel(new ColumnLayout());

	    Checkbox chDirectedGraph = new Checkbox("graph is directed",true);
        mainP.add(chDirectedGraph);
	    mainP.add(new Label("Select the layer with links between areas/points:"));
	    
	    // The list shows at least 5 rows, or one more than the layer count. Item 0 is preselected
	    // so that a selection index normally exists after the dialog.
	    List lList=new List(Math.max(linksLayers.size()+1,5));
	    for (int i=0; i<linksLayers.size(); i++)
	        lList.add(linksLayers.elementAt(i).getName());
	    mainP.add(lList);
	    lList.select(0);

	    mainP.add(new Label("Select the layer with areas to which the computed measures should be added:"));
	    List pList=new List(Math.max(placeLayers.size()+1,5));
	    for (int i=0; i<placeLayers.size(); i++)
	        pList.add(placeLayers.elementAt(i).getName());
	    mainP.add(pList);
	    pList.select(0);

	    Panel weightP = new Panel(new BorderLayout());
        weightP.add(new Label("Select a threshold value for the minimum number of moves to and from an area."), BorderLayout.NORTH);
        weightP.add(new Label("Threshold value (sum of weights):"), BorderLayout.WEST);
        // The default 0 removes no vertex unless its weight sums are negative, because removal
        // needs both sums to be below the threshold.
        TextField weightThreshold = new TextField("0");
        weightP.add(weightThreshold, BorderLayout.CENTER);
        mainP.add(weightP);
        
        Checkbox cbNormalizeValues=new Checkbox("Save normalized values", false);
	    mainP.add(cbNormalizeValues);
	    
	    OKDialog dia=new OKDialog(core.getUI().getMainFrame(),"Compute Centrality",true);
	    dia.addContent(mainP);
	    dia.show();
	    if (dia.wasCancelled()) return;

	    int idx=lList.getSelectedIndex();
	    if (idx<0) return;
	    DGeoLayer linksLayer=linksLayers.elementAt(idx);
	    if (linksLayer==null) return;

	    idx=pList.getSelectedIndex();
	    if (idx<0) return;
	    DGeoLayer placeLayer=placeLayers.elementAt(idx);
	    if (placeLayer==null) return;
	    
	    String weight = weightThreshold.getText();
	    // Text that is not an integer, such as "2.5", ends the run with a message before any
	    // computation.
	    int threshold=0;
	    try {
          threshold = Integer.parseInt(weight);
	    } catch (NumberFormatException nfe) {
	      core.getUI().showMessage("Threshold value should be an integer.", true);
	      return;
	    }

	    DataTable linksTable=linksLayer.getThematicData();
	    DataTable placeTable=placeLayer.getThematicData();

        // Link attributes are scanned by name. One containing "Start"/"start" gives startID, and
        // one containing "End"/"end" gives endID. Both are excluded from the weight choice. A name
        // matching both counts as start, because start is tested first. The scan stops once both
        // are set, so if two start columns come before any end column, the second one wins.
        Vector<String> exclude = new Vector();
        Vector<Attribute> alist = linksTable.getAttrList();
        String startID = new String();
        String endID = new String();
        for (int i=0; i<alist.size(); i++){
          if (alist.elementAt(i).getName().contains("Start") || alist.elementAt(i).getName().contains("start")){
            exclude.addElement(alist.elementAt(i).getIdentifier());
            startID=alist.elementAt(i).getIdentifier();
          } else if (alist.elementAt(i).getName().contains("End") || alist.elementAt(i).getName().contains("end")){
            exclude.addElement(alist.elementAt(i).getIdentifier());
            endID=alist.elementAt(i).getIdentifier();
          }
          if (!startID.isEmpty() && !endID.isEmpty()) break;
        }

        // The chooser is limited to one selection, but the returned list of column ids can hold
        // several. Several ids are treated below as the columns of one time-dependent attribute.
        AttributeChooser attrSel = new AttributeChooser();
        attrSel.setSelectOnlyOne(true);
        attrSel.selectColumns(linksTable, new Vector(), exclude, true,
              "Select an attribute to use as a weighting parameter in the centrality computations. "
              + "If a time dependent attribute is selected centrality will be computed for the different time intervals.",
              core.getUI());
        Vector attr = attrSel.getSelectedColumnIds();
        if (attr == null || attr.size()<1) {
          core.getUI().showMessage("No attributes selected!",true);
          return;
        }

        startTime = System.currentTimeMillis();
        boolean isGraphDirected = chDirectedGraph.getState();
        
        // no time variation
        if (attr.size()==1) {
          // A single column gives one plain computation, and the column's own name is used as the
          // weight label.
          core.getUI().showMessage("Computing centrality weighted by '"+linksTable.getAttribute((String)attr.elementAt(0)).getName()+"'...");
          System.out.println("Computing centrality weighted by '"+linksTable.getAttribute((String)attr.elementAt(0)).getName()+"'...");
          this.computeCentrality(linksTable, linksTable.getAttribute((String)attr.elementAt(0)), placeTable, placeLayer,
                threshold, cbNormalizeValues.getState(), startID, endID, isGraphDirected);
        }
        
        // Several columns go to the interval computation, which is labelled by the parent
        // attribute of the first column.
        if(attr.size()>1) {
          core.getUI().showMessage("Computing centrality weighted by '"+linksTable.getAttribute((String)attr.elementAt(0)).getParent().getName()+"'...");
          System.out.println("Computing centrality weighted by '"+linksTable.getAttribute((String)attr.elementAt(0)).getParent().getName()+"'...");
          this.computeCentralityByTimeIntervals(linksTable, attr, placeTable, placeLayer, threshold,
                  cbNormalizeValues.getState(), startID, endID, isGraphDirected);
        }

        core.getUI().showMessage("Centrality computation finished!");
        long currentTime = System.currentTimeMillis();
        System.out.println("Centrality computation finished in total time = "
               +StringUtil.floatToStr((currentTime - startTime) / 1000f, 3) + " (s)");
  }
	
	/**
	 * Runs one computation per column, each saved as a child column keyed by that column's
	 * parameter value. A final computation on the sum of all interval matrices is saved with the
	 * suffix "total". The vertex numbering is read once and shared, so every interval matrix uses
	 * the same indices and they can be added cell by cell.
	 */
	protected void computeCentralityByTimeIntervals(DataTable linksTable, Vector attrIndices,
	                                                DataTable placeTable, DGeoLayer placeLayer,
	                                                int threshold, boolean saveNormalized, String startID, String endID,
	                                                boolean isGraphDirected) {

        // first check - does the place table have a temporal parameter?
        if (!placeTable.hasTemporalParameter()) {
          // The per-interval results are stored as children that carry a parameter value, so the
          // place table must already have a temporal parameter.
          core.getUI().showMessage(placeLayer.getName()+" does not have a temporal parameter",true);
          return;
        }

	    // Both columns are needed because the vertex numbering and the matrix rows and columns
	    // come from them.
	    if (startID.isEmpty()||endID.isEmpty()){
	        core.getUI().showMessage(" No start and end ID found",true);
	        return;
	    }
	    //read the vertices in the graph and store them in a map
	    Map<String, Integer> vertices = readVertices(linksTable, linksTable.getAttrIndex(startID), linksTable.getAttrIndex(endID));
	    // Must be allocated before the loop, because each per-interval call adds its matrix into
	    // adjSum through addMatrices, which takes its size from adjSum.
	    adjSum = new double[vertices.size()][vertices.size()];
	    for (int i=0; i<adjSum.length; i++)
	        Arrays.fill(adjSum[i], 0.0);

	    String weightedBy="";
        for (int i=0; i<attrIndices.size(); i++){ // for each time interval do:
            Attribute att = linksTable.getAttribute((String)attrIndices.elementAt(i));
            // A column with more than one parameter ends the whole method, so later intervals and
            // the total are not computed.
            if (att.getParameterCount()>1) return;
            computeCentrality(linksTable, att, placeTable, placeLayer, threshold, vertices, startID, endID, saveNormalized, isGraphDirected);
            // Holds the parent name of the last processed column, which becomes the label of the
            // total columns.
            weightedBy = att.getParent().getName();
            core.getUI().showMessage("Centrality computed for "+att.getParamName(0)+"="+att.getParamValue(0)+"...");
            long currentTime = System.currentTimeMillis();

            att=null;
            System.gc();
        }
        
        core.getUI().showMessage("Computing centrality for total time period ...");
        System.out.println("Computing centrality for total time period ...");
        // The total uses suffix "total" and intervals=true in saveToTable, so a column is reused
        // only when its full name matches, such as "closeness (trips) total".
        this.computeCentrality(linksTable, placeTable, placeLayer, threshold, vertices, adjSum, weightedBy, "total", saveNormalized, isGraphDirected);
        
        // Released here, and allocated again on the next interval run.
        adjSum = null;
        System.gc();
    }
	
	/**
	 * Single-attribute path: numbers the vertices, builds the adjacency matrix from attr, builds
	 * the graph, computes the measures, and saves raw and then optionally normalized values. With
	 * intervals=false, an existing column is reused only if its name equals the bare measure name.
	 */
	protected void computeCentrality(DataTable linksTable, Attribute attr,
            							DataTable placeTable, DGeoLayer placeLayer, int threshold,
            							boolean saveNormalized, String startID, String endID,
            							boolean isGraphDirected) {
	    //get the name of the weighted parameter
	    String weightedBy = attr.getName();
	    // Without both IDs no vertex could be numbered, so nothing is computed.
	    if (startID.isEmpty()||endID.isEmpty()){
	        core.getUI().showMessage(" No start and end ID found",true);
	        return;
	    }

	    //read the vertices in the graph and store them in a map
	    Map<String, Integer> vertices = readVertices(linksTable, linksTable.getAttrIndex(startID), linksTable.getAttrIndex(endID));

	    // A null matrix, which comes back when attr is null, stops the computation before any
	    // graph is built.
	    double adjacency[][] = getAdjacencyMatrix(linksTable, vertices, linksTable.getAttrIndex(startID), linksTable.getAttrIndex(endID), attr );
	    if (adjacency==null) return;

	    // then create graph
	    AbstractGraph<MyNode,MyWeightedLink> g = PCC.createJungGraph(vertices, adjacency, threshold, isGraphDirected);

	    // compute measures
	    Map<String,double[]> measures = new HashMap<String,double[]>();
	    // The result replaces the empty map created just above.
	    measures = computeMeasures(g);
	    // The map is empty when the threshold removed every vertex or no link had a positive
	    // weight. In that case nothing is saved.
	    if (measures.isEmpty()) return;
	    saveToTable(placeTable, placeLayer, measures, false, weightedBy, "", false);

	    // compute normalized values and save them
	    if (saveNormalized==true){
	        // Values are first divided by the column sum and then by the maximum of those shares.
	        // Since both steps only scale the column, the result equals each value divided by the
	        // column maximum. Example: 2 and 6 become 0.25 and 0.75, then 0.333 and 1.0. The
	        // arrays are changed in place, so the raw values are gone after this.
	        normalizeMapValuesBySum1(measures);
	        normalizeMapValues(measures);
	        saveToTable(placeTable, placeLayer, measures, saveNormalized, weightedBy, "", false);
	    }

	    measures=null;
	    adjacency=null;
	    weightedBy=null;
	    g=null;
	}
	
	
	/**
	 * Per-interval step: uses the caller's shared vertex numbering, and saves through
	 * saveToTableByTimeIntervals as a child column for this column's parameter value.
	 */
	protected void computeCentrality(DataTable linksTable, Attribute attr,
		DataTable placeTable, DGeoLayer placeLayer, int threshold,
		Map<String,Integer> vertices, String startID, String endID,
		boolean saveNormalized, boolean isGraphDirected ) {

	    if (attr.getParameterCount()>1)
	        return;
	    
	  //get the name of the weighted parameter
	    String weightedBy = attr.getParent().getName();

	    // The interval's matrix is added into adjSum before its graph is built, so the total keeps
	    // every positive and non-positive weight regardless of the threshold. Example:
	    // [[0,2],[1,0]] plus [[0,3],[0,0]] gives [[0,5],[1,0]].
	    double adjacency[][] = getAdjacencyMatrix(linksTable, vertices, linksTable.getAttrIndex(startID), linksTable.getAttrIndex(endID), attr);
	    if (adjacency==null) return;
	    
	    //add the computed adjacency matrix to the total adjacency sum
	    adjSum=addMatrices(adjSum, adjacency);
	    
	    // then create graph
	    AbstractGraph<MyNode,MyWeightedLink> g = PCC.createJungGraph(vertices, adjacency, threshold, isGraphDirected);

	    // compute measures
	    Map<String,double[]> measures = new HashMap<String,double[]>();
	    // There is no empty check here. With an empty map the save step still finds or creates the
	    // columns, because measuresIndices is filled regardless, but it writes no values.
	    measures = computeMeasures(g);

	    // save computed measures
	    saveToTableByTimeIntervals(placeTable, placeLayer, attr, measures, false, weightedBy);

	    // compute normalized values and save them
	    if (saveNormalized==true){
	        normalizeMapValuesBySum1(measures);
	        normalizeMapValues(measures);
	        saveToTableByTimeIntervals(placeTable, placeLayer, attr, measures, saveNormalized, weightedBy);
	    }

	    adjacency=null;
	    g=null;
	    measures=null;
	}
	
	/**
	 * Builds the graph straight from the given matrix and vertex numbering, with no reading of
	 * link rows. This serves the summed matrix of the interval run.
	 */
	protected void computeCentrality(DataTable linksTable, DataTable placeTable, DGeoLayer placeLayer, int threshold,
			Map<String,Integer> vertices, double[][] adjacency,  String weightedBy, String name_suffix, boolean saveNormalized, boolean isGraphDirected) {

	    if (adjacency==null) return;

	    // then create graph
	    AbstractGraph<MyNode,MyWeightedLink> g = PCC.createJungGraph(vertices, adjacency, threshold, isGraphDirected);

	    // compute measures
	    Map<String,double[]> measures = new HashMap<String,double[]>();
	    // As in the other overloads, the empty map from the line above is replaced.
	    measures = computeMeasures(g);
	    if (measures.isEmpty()) return;

	    // save computed measures
	    saveToTable(placeTable, placeLayer, measures, false, weightedBy, name_suffix, true);

	    // compute normalized values and save them
	    if (saveNormalized==true){
	        // Same two-step normalization as above, done in place on the total's arrays.
	        normalizeMapValuesBySum1(measures);
	        normalizeMapValues(measures);
	        saveToTable(placeTable, placeLayer, measures, saveNormalized, weightedBy, name_suffix, true);
	    }

	    measures=null;
	    adjacency=null;
	    g=null;
	}
	
	/**
	 * For each name in measuresIndices, finds or adds a real column and writes value i of each
	 * place's array into it. A place's array is found by its object identifier, which must equal
	 * the vertex id. Names follow "measure (weightedBy) suffix", such as "betweenness (trips)
	 * total", with "normalized " in front for normalized values. With an empty suffix the name
	 * ends in a space.
	 */
	protected void saveToTable(DataTable placeTable, DGeoLayer placeLayer, Map<String,double[]> measures, boolean saveNormalized, String weightedBy, String name_suffix, boolean intervals){

	    Vector<Attribute> attList = placeTable.getAttrList();
	    for (int i=0; i<measuresIndices.size(); i++) {
	        int aIdx0 = -1;
	        boolean addAttribute = true;

	        // With intervals=false this full name is only used for a new column. Matching below
	        // compares against the bare measure name.
	        String name = measuresIndices.elementAt(i)+" ("+weightedBy+") "+name_suffix;

	        if (saveNormalized==true)
	            name = "normalized "+name;

	        for (int j=0; j<attList.size(); j++){
	            String attName = attList.elementAt(j).getName();
	            if (!intervals) {
	                if (attName.equals(measuresIndices.elementAt(i))) {
	                    aIdx0 = j;
	                    addAttribute = false;
	                    break;
	                }
	            } else {
	                if (attName.equals(name)){
	                    addAttribute = false;
	                    aIdx0 = placeTable.getAttrIndex(attList.elementAt(j).getIdentifier());
	                    break;
	                }
	            }
	            attName=null;
	        }

	        if (addAttribute){
	            // The new column is appended, so its index is the attribute count before adding.
	            // Its id is built from that count and the name.
	            Attribute att = new Attribute(IdMaker.makeId(placeTable.getAttrCount()+" "+name,placeTable), AttributeTypes.real);
	            att.setName(name);
	            aIdx0 = placeTable.getAttrCount();
	            placeTable.addAttribute(att);
	            att=null;
	        }
	        if (aIdx0==-1) return ;

	        DGeoObject gobj=null;
	        DataRecord rec =null;
	        for (int j=0; j<placeLayer.getObjectCount(); j++) {
	            gobj = placeLayer.getObject(j); //DGeoObject
	            rec=gobj.getData();
	            // A place with no array keeps its old value. This happens when its vertex was
	            // removed or never appeared in a link. NaN values are skipped as well.
	            double values[] = measures.get(gobj.getIdentifier());
	            if (values!=null && !Double.isNaN(values[i]))
	                rec.setNumericAttrValue(values[i], String.valueOf(values[i]), aIdx0);
	            gobj=null;
	            rec=null;
	        }

	        // Called after each column is added, before the next measure is handled.
	        placeTable.makeUniqueAttrIdentifiers();
	        name=null;
	    }
	    attList=null;
	}
	
	/**
	 * Stores each measure as a child column of a parent attribute named "measure (weightedBy)",
	 * with "normalized " in front for normalized values. The child carries attr's first parameter
	 * name and value. An existing parent is found by name containment among columns that have a
	 * parent. An existing child is looked up by a name containing "parentName; param=value". When
	 * no parent is found, a new parent Attribute is made, and only its child is added to the
	 * table.
	 */
	protected void saveToTableByTimeIntervals(DataTable placeTable, DGeoLayer placeLayer, Attribute attr, Map<String,double[]> measures, boolean saveNormalized, String weightedBy){

	    Vector<Attribute> attList = placeTable.getAttrList();
	    Attribute attParent = null;
	    Attribute attChild = null;
	    boolean addParent=true;
	    boolean addChild=true;
	    for (int i=0; i<measuresIndices.size(); i++) {
	        // Both flags are reset for every measure, while attParent keeps the last found or
	        // created parent until it is replaced.
	        addParent=true;
	        addChild=true;
	        int aIdx0 = -1;

	        for (int j=0; j<attList.size(); j++){
	            String attName = attList.elementAt(j).getName();
	            // The same test string is built for every column scanned. It is replaced by the
	            // child test once a parent has been found.
	            String test = measuresIndices.elementAt(i)+" ("+weightedBy+")";
	            if (saveNormalized==true) test = "normalized "+test;
	            if (addParent && attName.contains(test) && attList.elementAt(j).getParent()!=null) {
	                attParent = attList.elementAt(j).getParent();
	                addParent=false;
	            }
	            if (!addParent){
	                for (int k=j; k<attList.size(); k++){
	                    test = attParent.getName()+"; "+attr.getParamName(0)+"="+ attr.getParamValue(0);
	                    if (attName.contains(test)) {
	                        aIdx0 = placeTable.getAttrIndex( attList.elementAt(k).getIdentifier());
	                        addChild=false;
	                        break;
	                    }
	                }
	            }
	            if (!addParent && !addChild)  break;
	            attName=null;
	            test=null;
	        }


	        if (addParent) {
	            String name = measuresIndices.elementAt(i)+" ("+weightedBy+")";
	            if (saveNormalized==true)
	                name = "normalized "+name;
	            attParent=null;
	            attParent = new Attribute(IdMaker.makeId(placeTable.getAttrCount()+" "+name,placeTable), AttributeTypes.real);
	            attParent.setName(name);
	            name=null;
	        }
	        if (attParent==null) return;

	        if (addChild){
	            String name = attr.getParamValue(0).toString();
	            attChild = null;
	            // The child id is the parent id, "_" and the parameter value; for value 3 this is
	            // the parent id followed by "_3". It shares the parent's real type.
	            attChild = new Attribute(attParent.getIdentifier()+"_"+name, attParent.getType());
	            attChild.addParamValPair(attr.getParamName(0), attr.getParamValue(0));
	            attParent.addChild(attChild);
	            // The child is appended, so its index is the attribute count before adding.
	            aIdx0 = placeTable.getAttrCount();
	            placeTable.addAttribute(attChild);
	            name=null;
	        }
	        if (aIdx0==-1) return ;

	        DGeoObject gobj=null;
	        DataRecord rec =null;
	        for (int j=0; j<placeLayer.getObjectCount(); j++) {
	            gobj = placeLayer.getObject(j); //DGeoObject
	            rec=gobj.getData();
	            double values[] = measures.get(gobj.getIdentifier());
	            // Places whose vertex was removed or absent get no value for this interval, and
	            // NaN values are skipped.
	            if (values!=null){
	                if (!Double.isNaN(values[i]))
	                    rec.setNumericAttrValue(values[i], String.valueOf(values[i]), aIdx0);
	                gobj=null;
	                rec=null;
	                values=null;
	            }

	        }
	        placeTable.makeUniqueAttrIdentifiers();
	    }
	    attList=null;
	    attParent=null;
	    attChild=null;
	}
	
	
	/**
	 * Gives consecutive indices from 0 to distinct start and end values in row order. Example:
	 * rows (A,B), (B,C), (A,C) give A=0, B=1, C=2. The map size fixes the size of every adjacency
	 * matrix built from it.
	 */
	protected Map<String, Integer> readVertices(DataTable links, int startID, int endID) {
		Map<String, Integer> vertices = new HashMap<String, Integer>();

		int vertexCounter = 0;
		DataRecord data = null;
		for (int i = 0; i < links.getDataItemCount(); i++) {
			data = links.getDataRecord(i);
			String start = (String) data.getAttrValue(startID);
			String end = (String) data.getAttrValue(endID);

			// A null lookup marks the first occurrence. Later occurrences keep the index already
			// given.
			if (vertices.get(start) == null) {
				vertices.put(start, vertexCounter);
				vertexCounter++;
			}
			if (vertices.get(end) == null) {
				vertices.put(end, vertexCounter);
				vertexCounter++;
			}
			data = null;
		}
		links = null;
		return vertices;
	}

	
	/**
	 * Sums the weights of all rows with the same start and end into one cell, with rows as starts
	 * and columns as ends. Example: rows (A,B,5) and (A,B,3) give [A][B]=8, and a link from a
	 * place to itself lands on the diagonal. Every start and end value must be in vertexIndices,
	 * since a missing key returns null and fails when unboxed to int.
	 */
	protected double[][] getAdjacencyMatrix(DataTable links, Map<String, Integer> vertexIndices, int startID, int endID, Attribute attr) {
		double[][] adjacency = new double[vertexIndices.size()][vertexIndices.size()];

		//fill the matrix with zeros
		for (int i=0; i<adjacency.length; i++)
			Arrays.fill(adjacency[i], 0.0);
		
        if (attr==null) return null;
        // The column index of the weight attribute, read once for all rows.
        int index=links.getAttrIndex(attr);
		
		DataRecord data = null;
		for (int i = 0; i < links.getDataItemCount(); i++) {
			data = links.getDataRecord(i);

			int start = vertexIndices.get((String) data.getAttrValue(startID));
			int end = vertexIndices.get((String) data.getAttrValue(endID));
			double weight = data.getNumericAttrValue(index);

			//fill the matrix
			adjacency[start][end] += weight;
			data=null;
		}
		
		links=null;
		vertexIndices=null;
		return adjacency;
	}
	
	
	protected AbstractGraph<MyNode, MyWeightedLink> createJungGraph(Map<String, Integer> vertices, double[][] mat, int threshold, boolean isGraphDirected) {
	    AbstractGraph<MyNode, MyWeightedLink> g;
	    if (isGraphDirected)
	        g = new edu.uci.ics.jung.graph.DirectedSparseGraph<MyNode, MyWeightedLink>();
	    else
	        g = new edu.uci.ics.jung.graph.UndirectedSparseGraph<MyNode, MyWeightedLink>();

	    Vector<MyNode> nodes = new Vector<MyNode>();

	    // One node per vertex id. Nodes only enter the graph through addEdge, so a vertex with no
	    // positive cell does not appear in the graph at all.
	    for (String v : vertices.keySet()) {
	        nodes.add( new MyNode(v));
	    }

	    // rowSums holds outgoing weight and colSums incoming weight. Both are indexed by position
	    // in nodes, not by matrix index.
	    double[] rowSums = new double[nodes.size()];
	    Arrays.fill(rowSums, 0.0);
	    double[] colSums = new double[nodes.size()];
	    Arrays.fill(colSums, 0.0);

	    double weight=0;
	    for (int i = 0; i < nodes.size(); i++) {
	        int node_i = vertices.get(nodes.elementAt(i).toString());
	        for (int j = 0; j < nodes.size(); j++) {
	            weight=0;
	            int node_j = vertices.get(nodes.elementAt(j).toString());
	            // Only positive cells become edges, and their value becomes the edge weight.
	            if (mat[node_i][node_j] >0) {
	                weight = mat[node_i][node_j];
	                g.addEdge(new MyWeightedLink(weight), nodes.elementAt(i), nodes.elementAt(j), (isGraphDirected) ? edu.uci.ics.jung.graph.util.EdgeType.DIRECTED : edu.uci.ics.jung.graph.util.EdgeType.UNDIRECTED);
	            }
	            // weight is reset to 0 for every cell, so cells that are not positive add nothing
	            // to the sums.
	            rowSums[i]+=weight;
	            colSums[j]+=weight;
	        }
	    }

	    //remove vertices whose outgoing and incoming sums of edge weights are both below the threshold
        for (int i = 0; i < nodes.size(); i++) {
            // A vertex is removed only when both sums are below the threshold. Example: with
            // threshold 10, out 4 and in 12 keeps it. JUNG's removeVertex also drops its edges,
            // which lowers the neighbours' degrees but not their sums already counted here.
            if (rowSums[i]<threshold && colSums[i]<threshold)
                g.removeVertex(nodes.elementAt(i));
        }

	    nodes=null;
	    rowSums=null;
	    colSums=null;
	    return g;
	}

	
	/**
	 * Returns, per vertex id, seven values: in-degree, out-degree, weighted in-degree, weighted
	 * out-degree, closeness, betweenness and clustering coefficient. This is the order in which
	 * their names are appended to measuresIndices.
	 */
	protected Map<String,double[]> computeMeasures(AbstractGraph<MyNode, MyWeightedLink> g) {

	    Map<String,double[]> measures = new HashMap<String,double[]>();

	    measuresIndices = new Vector<String>();

	    // JUNG's closeness and betweenness use these link weights as edge lengths, so a heavier
	    // link counts as a longer path.
	    Function<MyWeightedLink, Double> wtTransformer = new Function<MyWeightedLink, Double>() {
	        public Double apply(MyWeightedLink link) {
	            return link.weight;
	        }
	    };

	    Metrics metrics = new Metrics();
	    
	    Map<MyNode,Double> cc = metrics.clusteringCoefficients(g);
	    
	    ClosenessCentrality closeness_alg = new ClosenessCentrality<MyNode,MyWeightedLink>(g, wtTransformer);
	    BetweennessCentrality betweenness_alg = new BetweennessCentrality<MyNode,MyWeightedLink>(g, wtTransformer);

	    Vector<MyNode> nodes = new Vector<MyNode>();
	    nodes.addAll(g.getVertices());
	    for (int i=0; i<nodes.size(); i++){
	        String vertex = nodes.elementAt(i).toString();
	        int inDegree=0;
	        int outDegree=0;
	        double weightedInDegree=0;
	        double weightedOutDegree=0;
	        // In an undirected JUNG graph the in and out edges are both the incident edges, so the
	        // in and out values come out equal.
	        Collection<MyWeightedLink> inlinks = g.getInEdges(nodes.elementAt(i));
	        inDegree=inlinks.size();
	        for (Iterator it2 = inlinks.iterator(); it2.hasNext();) {
	            MyWeightedLink e = (MyWeightedLink)it2.next();
	            weightedInDegree+=e.weight;
	        }
	        Collection<MyWeightedLink> outlinks = g.getOutEdges(nodes.elementAt(i));
	        outDegree=outlinks.size();
	        for (Iterator it2 = outlinks.iterator(); it2.hasNext();) {
	            MyWeightedLink e = (MyWeightedLink)it2.next();
	            weightedOutDegree+=e.weight;
	        }

	        // The stored degrees come from g.inDegree and g.outDegree. These counts are only
	        // compared with them and printed when they differ.
	        if (inDegree!=g.inDegree(nodes.elementAt(i)))
	            System.out.println("indegree = "+inDegree+" and g.inDegree = "+g.inDegree(nodes.elementAt(i)));
	        if (outDegree!=g.outDegree(nodes.elementAt(i)))
	            System.out.println("outdegree = "+outDegree+" and g.outDegree = "+g.outDegree(nodes.elementAt(i)));

	        Double c_score = closeness_alg.getVertexScore(nodes.elementAt(i));
	        // A vertex that reaches no other vertex can get a null, NaN or infinite closeness,
	        // which is stored as 0.
	        if (c_score == null || c_score.isNaN() || c_score.isInfinite()) c_score=0.0;
	        Double b_score = betweenness_alg.getVertexScore(nodes.elementAt(i));
	        Double cc_score = cc.get(nodes.elementAt(i));
	        measures.put(vertex, new double[] {g.inDegree(nodes.elementAt(i)),g.outDegree(nodes.elementAt(i)),
	                                           weightedInDegree,weightedOutDegree,c_score,b_score,cc_score});
	        inlinks=null;
	        outlinks=null;
	        MyWeightedLink e=null;
	        vertex=null;
	    }
	    // The names are appended after the loop, so measuresIndices is filled even when the graph
	    // has no vertices.
	    measuresIndices.add("in-degree");
	    measuresIndices.add("out-degree");
	    measuresIndices.add("weighted in-degree");
	    measuresIndices.add("weighted out-degree");
	    measuresIndices.add("closeness");
	    measuresIndices.add("betweenness");
	    measuresIndices.add("clustering coefficient");

	    wtTransformer=null;
	    metrics=null;
	    cc=null;
	    closeness_alg=null;
	    betweenness_alg=null;
	    nodes=null;
	    return measures;
	}
	
	/*
	 * Computes the maximum value for each parameter in a map and divides all 
	 * values by the maximum value ==> normalized values 
	 */
	protected void normalizeMapValues(Map<String,double[]> values) {
	    // Works in place. The maxima start at 0, so a column whose values are all zero gives 0/0 =
	    // NaN, which the save methods skip. An empty map leaves everything unchanged.
	    double[] maxValues=null;
	    boolean first=true;
	    for(String v : values.keySet()) {
	        if (first){
	            maxValues = new double[values.get(v).length];
	            Arrays.fill(maxValues, 0.0);
	            first=false;
	        }
	        for (int i=0; i<values.get(v).length; i++)
	            if (maxValues[i]<values.get(v)[i])
	                maxValues[i]=values.get(v)[i];
	    }
	    for(String v : values.keySet())
	        for (int i=0; i<values.get(v).length; i++)
	            values.get(v)[i]=values.get(v)[i]/maxValues[i];
	    maxValues=null;
	}
	
	/*
	 * Computes the maximum value for each parameter in a map and divides all 
	 * values by the maximum value ==> normalized values 
	 */
	protected Map<String,double[]> normalizeMapValuesByMax(Map<String,double[]> values) {
		// res holds the same arrays as values, so the input map's arrays are divided too.
		Map<String,double[]> res = new HashMap<String,double[]>();
		
	    double[] maxValues=null;
	    boolean first=true;
	    for(String v : values.keySet()) {
	        if (first){
	            maxValues = new double[values.get(v).length];
	            Arrays.fill(maxValues, 0.0);
	            first=false;
	        }
	        for (int i=0; i<values.get(v).length; i++)
	            if (maxValues[i]<values.get(v)[i])
	                maxValues[i]=values.get(v)[i];
	        res.put(v, values.get(v));
	    }
	    for(String v : res.keySet())
	        for (int i=0; i<res.get(v).length; i++)
	            res.get(v)[i]=res.get(v)[i]/maxValues[i];
	    
	    maxValues=null;
	    return res;
	}
	
	
	/*
	 * Computes the sum for each parameter in a map and divides all 
	 * values by the sum of values ==> normalized values 
	 */
	protected void normalizeMapValuesBySum1(Map<String,double[]> values) {
	    // Works in place. An all-zero column gives NaN, and its place values are then not written.
	    double[] valueSums=null;
	    boolean first=true;
	    for(String v : values.keySet()) {
	        if (first){
	            valueSums = new double[values.get(v).length];
	            Arrays.fill(valueSums, 0.0);
	            first=false;
	        }
	        for (int i=0; i<values.get(v).length; i++)
	            valueSums[i]+=values.get(v)[i];
	    }
	    for(String v : values.keySet())
	        for (int i=0; i<values.get(v).length; i++)
	            values.get(v)[i]=values.get(v)[i]/valueSums[i];
	    valueSums=null;
	}
	
	/*
	 * Computes the sum for each parameter in a map and divides all 
	 * values by the sum of values ==> normalized values 
	 */
	protected Map<String,double[]> normalizeMapValuesBySum(Map<String,double[]> values) {
		// res holds the same arrays as values, so the input arrays are changed as well.
		Map<String,double[]> res = new HashMap<String,double[]>();
		
	    double[] valueSums=null;
	    boolean first=true;
	    for(String v : values.keySet()) {
	        if (first){
	            valueSums = new double[values.get(v).length];
	            Arrays.fill(valueSums, 0.0);
	            first=false;
	        }
	        for (int i=0; i<values.get(v).length; i++)
	            valueSums[i]+=values.get(v)[i];
	        res.put(v, values.get(v));
	    }
	    for(String v : res.keySet())
	        for (int i=0; i<res.get(v).length; i++)
	            res.get(v)[i]=res.get(v)[i]/valueSums[i];
	    
	    valueSums=null;
	    return res;
	}
	
	
	/*
	 * Adds two (2D) matrices of doubles
	 */	
	protected double[][] addMatrices(double[][] mat1, double[][] mat2){

		// The result is square, sized by mat1. If the row counts differ, an all-zero matrix is
		// returned and the running total is reset.
		double[][] sum = new double[mat1.length][mat1.length];
		
		//fill the matrix with zeros
		for (int i=0; i<sum.length; i++)
			Arrays.fill(sum[i], 0.0);
		
		if (mat1.length!=mat2.length) return sum;
		
		// Both matrices are assumed square and of equal size, as matrices built from one vertex
		// map are.
		for (int i=0; i<sum.length; i++){
			for (int j=0; j<sum.length; j++){
				sum[i][j] = mat1[i][j]+mat2[i][j];
			}
		}
		return sum;
	}
	
	/**
	 * Graph vertex whose id is a vertex-map key. toString returns that id, which the graph code
	 * uses to look up the matrix index and the place. It has no equals, so the graph treats each
	 * object as distinct.
	 */
	class MyNode {

		String id;

		public MyNode(String id) {
			this.id = id;
		}

		@Override
		public String toString() {
			return id;
		}
	}

	/**
	 * Edge carrying the summed link weight. The weight transformer and the weighted degree sums
	 * read it directly.
	 */
	class MyWeightedLink {
		double weight;
		int id;

		public MyWeightedLink(double weight) {
			// The id comes from the enclosing instance's counter. Only toString uses it.
			this.id = edgeCount++;
			this.weight = weight;
		}

		@Override
		public String toString() {
			return "E" + id;
		}
	}
}
