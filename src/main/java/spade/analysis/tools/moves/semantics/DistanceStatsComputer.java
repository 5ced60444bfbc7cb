/*
 * Adds per-individual spatial statistics to a table about the individuals who own places in an
 * area layer. A chain of modal dialogs picks the layer, the column with individual identifiers, an
 * optional category column, an optional weight column, the target table and one or two key
 * categories. The chosen or newly built table of individuals then gets new columns, and one pass
 * over the individuals fills them. For each individual the pass finds its places, sums the Kruskal
 * spanning tree of pairwise place distances, and ranks the places by weight. It then summarises
 * distances from the other places to the key-category places and to the two top-ranked places. At
 * the end, table listeners are told which attributes were added.
 */
package spade.analysis.tools.moves.semantics;

import external.PrincetonAlgorithms.Edge;
import external.PrincetonAlgorithms.EdgeWeightedGraph;
import external.PrincetonAlgorithms.KruskalMST;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.util.Vector;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.Dialogs;
import spade.lib.basicwin.Line;
import spade.lib.basicwin.OKDialog;
import spade.lib.util.DoubleArray;
import spade.lib.util.IntArray;
import spade.lib.util.ObjectWithMeasure;
import spade.lib.util.QSortAlgorithm;
import spade.lib.util.StringUtil;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DGeoObject;
import spade.vis.geometry.Computing;
import spade.vis.geometry.Geometry;
import spade.vis.space.GeoLayer;
import spade.vis.space.LayerManager;

/**
* For a layer with places (areas) belonging to individuals, computes for each individual
* the number of its places, the length of the minimal spanning tree connecting them,
* and statistics of the distances from the remaining places to the nearest of the
* two most important places of the individual.
* Importance is defined by selected place categories and/or by place weights
* (such as visit frequencies), depending on which data are available.
*/
public class DistanceStatsComputer extends BaseAnalyser {
  /**
   * Runs the whole analysis in one call, returning early when the user cancels or a precondition
   * fails. Column indices of the new attributes are captured just before each addAttribute call
   * and are used later to write values into each individual's record.
   */
  @Override
  public void run(ESDACore core) {
    // Keeps the core for later calls such as getFrame and showMessage.
    if (core==null || core.getUI()==null)
      return;
    this.core=core;
    // Layer choice needs the layer manager of the current map view, so without a map there is
    // nothing to analyse.
    if (core.getUI().getCurrentMapViewer()==null ||
        core.getUI().getCurrentMapViewer().getLayerManager()==null) {
      showMessage("No map exists!",true);
      return;
    }
    LayerManager lman=core.getUI().getCurrentMapViewer().getLayerManager();
    // A candidate is a DGeoLayer of type 'A' with at least two objects and a DataTable as its
    // thematic data.
    Vector<DGeoLayer> areaLayers=new Vector<DGeoLayer>(lman.getLayerCount(),1);
    for (int i=0; i<lman.getLayerCount(); i++) {
      GeoLayer layer=lman.getGeoLayer(i);
      // Empty layers are dropped before the type checks.
      if (layer.getObjectCount()<1) continue;
      if (layer instanceof DGeoLayer && layer.getType()=='A' && layer.getObjectCount()>1 &&
          layer.getThematicData()!=null && layer.getThematicData() instanceof DataTable)
        areaLayers.addElement((DGeoLayer)layer);
    }
    if (areaLayers.size()<1) {
      showMessage("No layers with places (areas) found!",true);
      return;
    }
    // The first dialog lists the candidate layers in their layer-manager order, so the selected
    // list index maps straight back into areaLayers.
    Panel p=new Panel(new BorderLayout());
    p.add(new Label("Select the layer with the individual places *:"),BorderLayout.NORTH);
    List lst=new List(Math.min(areaLayers.size()+1,5));
    for (int i=0; i<areaLayers.size(); i++)
      lst.add(areaLayers.elementAt(i).getName());
    lst.select(0);
    p.add(lst,BorderLayout.CENTER);
    p.add(new Label("* The layer must have a table containing the identifiers of the individuals."),
        BorderLayout.SOUTH);
    // The dialog is modal, so show() returns only after the user closes it.
    OKDialog dia=new OKDialog(getFrame(),"Layer with individual places?",true);
    dia.addContent(p);
    dia.show();
    if (dia.wasCancelled())
      return;
    int idx=lst.getSelectedIndex();
    if (idx<0) return;
    DGeoLayer placeLayer=areaLayers.elementAt(idx);
    DataTable placeTable=placeLayer.getThematicData();
    // Splits the table columns into three candidate lists: character columns can hold identifiers
    // or categories, numeric columns can hold weights, and integer columns can also hold
    // identifiers.
    IntArray idIdxs=new IntArray(20,10), catIdxs=new IntArray(20,10), weightIdxs=new IntArray(50,50);
    for (int i=0; i<placeTable.getAttrCount(); i++) {
      Attribute at=placeTable.getAttribute(i);
      // Columns with a parent attribute are never offered.
      if (at.hasParent()) continue;
      if (at.getType()==AttributeTypes.character) {
        idIdxs.addElement(i);
        catIdxs.addElement(i);
      }
      else
        if (at.isNumeric()) {
          weightIdxs.addElement(i);
          if (at.getType()==AttributeTypes.integer)
            idIdxs.addElement(i);
        }
    }
    // Without an identifier column no place can be assigned to an individual.
    if (idIdxs.size()<1) {
      showMessage("No columns that could contain identifiers of individuals have been found in the table!",true);
      return;
    }
    // At least one category or weight column is needed, because ranking places relies on one of
    // the two.
    if (catIdxs.size()<1 && weightIdxs.size()<1) {
      showMessage("No columns that could contain place categories or visit frequencies have been found in the table!",true);
      return;
    }
    Panel mainP=new Panel(new ColumnLayout());
    mainP.add(new Label("Which column specifies identifiers of individuals?"));
    List indList=new List(Math.min(5,idIdxs.size()+1));
    for (int i=0; i<idIdxs.size(); i++)
      indList.add(placeTable.getAttributeName(idIdxs.elementAt(i)));
    indList.select(0);
    mainP.add(indList);
    List catList=null;
    Checkbox cbCat=null;
    if (catIdxs.size()>0) {
      cbCat=new Checkbox("The following column specifies the categories of the places:",false);
      mainP.add(cbCat);
      catList=new List(Math.min(5,catIdxs.size()+1));
      for (int i=0; i<catIdxs.size(); i++)
        catList.add(placeTable.getAttributeName(catIdxs.elementAt(i)));
      catList.select(catList.getItemCount()-1);
      mainP.add(catList);
    }
    List weightList=null;
    Checkbox cbWeight=new Checkbox("The following column specifies the weights* of the places:",
        false);
    mainP.add(cbWeight);
    mainP.add(new Label("* such as their visit frequencies",Label.RIGHT));
    if (weightIdxs.size()>0) {
      weightList=new List(Math.min(5,weightIdxs.size()+1));
      for (int i=0; i<weightIdxs.size(); i++)
        weightList.add(placeTable.getAttributeName(weightIdxs.elementAt(i)));
      weightList.select(0);
      mainP.add(weightList);
    }
    dia=new OKDialog(getFrame(),"Attributes of places",true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled()) return;
    int selIdx=indList.getSelectedIndex();
    if (selIdx<0) {
      showMessage("No column for identifiers of individuals!",true);
      return;
    }
    // Maps the selected list row back to the table column index. The values of this column become
    // the list of individuals that drives the main loop.
    int moverIdColN=idIdxs.elementAt(selIdx);
    Vector moverIds=placeTable.getAllAttrValuesAsStrings(moverIdColN);
    if (moverIds.size()<1) {
      showMessage("Did not get identifiers of individuals!",true);
      return;
    }
    showMessage("Got "+moverIds.size()+" identifiers of individuals.",false);
    System.out.println("Got "+moverIds.size()+" identifiers of individuals.");
    int catColN=-1; Vector categories=null;
    // A category column is used only when its checkbox is ticked and it yields at least two
    // category values. With fewer, the user may go on without categories, which resets catColN and
    // categories.
    if (catList!=null && cbCat.getState()) {
      selIdx=catList.getSelectedIndex();
      if (selIdx>=0) {
        catColN=catIdxs.elementAt(selIdx);
        categories=placeTable.getAllAttrValuesAsStrings(catColN);
        if (categories.size()>1) {
          showMessage("Got "+categories.size()+" place categories.",false);
          System.out.println("Got "+categories.size()+" place categories.");
        }
        else {
          String txt=(categories==null || categories.size()<1)?
                         "Did not get place categories!":"Got only one place category, at least 2 required!";
          // A "no" answer ends the whole run.
          if (!Dialogs.askYesOrNo(getFrame(),txt+" Continue anyway?","No place categories!"))
            return;
          catColN=-1; categories=null;
        }
      }
    }
    int weightColN=-1;
    if (weightList!=null && cbWeight.getState()) {
      selIdx=weightList.getSelectedIndex();
      if (selIdx>=0)
        weightColN=weightIdxs.elementAt(selIdx);
    }
    // The checkboxes may both be unticked even when candidate columns exist, so this is checked
    // again after the dialog.
    if (catColN<0 && weightColN<0) {
      showMessage("The places have neither categories nor weights!",true);
      return;
    }
    DataTable moverTable=null;
    DataKeeper dk=core.getDataKeeper();
    Vector<DataTable> tables=null;
    mainP=new Panel(new ColumnLayout());
    Checkbox cbTableExist=null;
    // Existing tables are offered only when the data keeper holds more than one table. Those
    // sharing the place table's entity set identifier are left out, so the places table itself
    // cannot be picked.
    if (dk.getTableCount()>1) {
      lst=new List(Math.min(dk.getTableCount()+1,10));
      tables=new Vector<DataTable>(dk.getTableCount()-1,1);
      for (int i=0; i<dk.getTableCount(); i++)
        if (dk.getTable(i) instanceof DataTable) {
          DataTable tbl=(DataTable)dk.getTable(i);
          if (!tbl.getEntitySetIdentifier().equals(placeTable.getEntitySetIdentifier())) {
            tables.addElement(tbl);
            lst.add(tbl.getName());
          }
        }
      // The two checkboxes form a radio group with "new table" preselected, so an existing table
      // is used only when the user switches to it.
      if (tables.size()>0) {
        CheckboxGroup cbg=new CheckboxGroup();
        cbTableExist=new Checkbox("Data about the individuals are contained in an existing table:",cbg,false);
        mainP.add(cbTableExist);
        lst.select(lst.getItemCount()-1);
        mainP.add(lst);
        Checkbox cbNew=new Checkbox("Create a new table with data about the individuals",cbg,true);
        mainP.add(cbNew);
      }
    }
    Choice chCat1=null, chCat2=null;
    // Category choices exist only when a valid category column was accepted above.
    if (categories!=null) {
      mainP.add(new Line(false));
      mainP.add(new Label("Select one or two most important place categories:",Label.CENTER));
      chCat1=new Choice();
      chCat2=new Choice();
      // Index 0 of the second choice means no second category, so a real category there has index
      // 1 or more.
      chCat2.add("<no selection>");
      for (int i=0; i<categories.size(); i++) {
        chCat1.add(categories.elementAt(i).toString());
        chCat2.add(categories.elementAt(i).toString());
      }
      p=new Panel(new BorderLayout());
      p.add(new Label("1st important category:"),BorderLayout.WEST);
      p.add(chCat1,BorderLayout.CENTER);
      mainP.add(p);
      p=new Panel(new BorderLayout());
      p.add(new Label("2nd important category:"),BorderLayout.WEST);
      p.add(chCat2,BorderLayout.CENTER);
      mainP.add(p);
    }
    dia=new OKDialog(getFrame(),"Data about individuals?",true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled()) return;
    // moverTable stays null unless an existing table was explicitly chosen, and null leads to a
    // new table below.
    if (cbTableExist!=null && cbTableExist.getState() && lst.getSelectedIndex()>=0)
      moverTable=tables.elementAt(lst.getSelectedIndex());
    String cat1=null, cat2=null;
    if (chCat1!=null) {
      cat1=chCat1.getSelectedItem();
      if (chCat2.getSelectedIndex()>0)
        cat2=chCat2.getSelectedItem();
      // Choosing the same category twice would make both key places the same place, so the second
      // is dropped.
      if (cat2!=null && cat2.equals(cat1)) {
        cat2=null;
        showMessage("Same place category selected twice; second selection is ignored!",true);
      }
    }

    // The new table gets one record per identifier, keyed by the identifier string. Its first
    // column counts the place records whose identifier matches exactly; for example, identifiers
    // {a,b} and place rows a,b,a give counts 2 and 1.
    if (moverTable==null) {
      moverTable=new DataTable();
      moverTable.setName("Owners of "+placeLayer.getName());
      moverTable.addAttribute("N individual places","n_indiv_places",AttributeTypes.integer);
      int nPlaces[]=new int[moverIds.size()];
      for (int i=0; i<nPlaces.length; i++)
        nPlaces[i]=0;
      // Rows with a null identifier, or one absent from moverIds, are not counted.
      for (int i=0; i<placeTable.getDataItemCount(); i++) {
        String mId=placeTable.getAttrValueAsString(moverIdColN,i);
        if (mId==null) continue;
        idx=moverIds.indexOf(mId);
        if (idx>=0)
          ++nPlaces[idx];
      }
      for (int i=0; i<moverIds.size(); i++) {
        DataRecord rec=new DataRecord((String)moverIds.elementAt(i));
        moverTable.addDataRecord(rec);
        rec.setNumericAttrValue(nPlaces[i],String.valueOf(nPlaces[i]),0);
      }
      // The new table is registered with the system before the loop fills it.
      core.getDataLoader().addTable(moverTable);
    }
    // Column count before the new attributes; everything from this index on is reported as new at
    // the end.
    int nAttrPrev=moverTable.getAttrCount();
    // Each aIdx value is the index the next added attribute will get, so it must be read right
    // before its addAttribute call.
    int aIdxNPlaces=moverTable.getAttrCount();
    String aName="Number of distinct places";
    moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
        moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.integer);
    int aIdxSpTree=moverTable.getAttrCount();
    aName="Length of minimal spanning tree";
    moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
        moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
    int aIdxC1C2dist=-1, aIdxC1rank=-1, aIdxC2rank=-1, aIdx0DistStatC1C2=-1,
        aIdxWMeanC1C2=-1;
    // Rank columns need both a key category and a weight column, since rank means position in the
    // weight order.
    if (cat1!=null && weightColN>=0) {
      aIdxC1rank=moverTable.getAttrCount();
      aName="Rank of "+cat1;
      moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
          moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.integer);
    }
    if (cat2!=null && weightColN>=0) {
      aIdxC2rank=moverTable.getAttrCount();
      aName="Rank of "+cat2;
      moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
          moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.integer);
    }
    // The distance between the two key-category places exists only when two distinct categories
    // were chosen.
    if (cat1!=null && cat2!=null) {
      aIdxC1C2dist=moverTable.getAttrCount();
      aName="Distance from "+cat1+" to "+cat2;
      moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
          moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
    }
    // Adds five columns in a fixed order at offsets 0 to 4 from aIdx0DistStatC1C2: maximum, 2nd
    // largest, 3rd quartile, median, mean. The statistics code below writes them by these offsets.
    if (cat1!=null) {
      String prefix="Distance to "+
                        ((cat2==null)?cat1:"the nearest of "+cat1+" and "+cat2);
      aName=prefix+", maximum";
      aIdx0DistStatC1C2=moverTable.getAttrCount();
      moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
          moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
      aName=prefix+", 2nd largest";
      moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
          moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
      aName=prefix+", 3rd quartile";
      moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
          moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
      aName=prefix+", median";
      moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
          moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
      aName=prefix+", mean";
      moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
          moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
      // The weighted mean is kept in its own index because it is added only when weights exist.
      if (weightColN>=0) {
        aIdxWMeanC1C2=moverTable.getAttrCount();
        aName=prefix+", weighted mean";
        moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
            moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
      }
    }
    int aIdxR1cat=-1, aIdxR2cat=-1, aIdxR1R2dist=-1, aIdx0DistStatR1R2=-1;
    // The top-ranked place set depends only on weights. Its six statistics sit at offsets 0 to 5
    // from aIdx0DistStatR1R2, with the weighted mean last.
    if (weightColN>=0) {
      if (categories!=null) {
        aIdxR1cat=moverTable.getAttrCount();
        aName="Category of place ranked 1";
        moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
            moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.character);
        aIdxR2cat=moverTable.getAttrCount();
        aName="Category of place ranked 2";
        moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
            moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.character);
      }
      aIdxR1R2dist=moverTable.getAttrCount();
      aName="Distance between places ranked 1 and 2";
      moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
          moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
      String prefix="Distance to the nearest of the places ranked 1 or 2";
      aName=prefix+", maximum";
      aIdx0DistStatR1R2=moverTable.getAttrCount();
      moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
          moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
      aName=prefix+", 2nd largest";
      moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
          moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
      aName=prefix+", 3rd quartile";
      moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
          moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
      aName=prefix+", median";
      moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
          moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
      aName=prefix+", mean";
      moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
          moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
      aName=prefix+", weighted mean";
      moverTable.addAttribute(moverTable.makeUniqueAttrName(aName),
          moverTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
    }
    // Passed to every distance computation so that distances follow the layer's coordinate kind.
    boolean geo=placeLayer.isGeographic();
    // Index 0 feeds the 3rd quartile column (offset 2) and index 1 feeds the median column (offset
    // 3), through offset j+2.
    int perc[]={75,50}; // percentiles to be computed
    // Buffers reused for every individual and emptied at the start of each use. Each element holds
    // a place-table row number as an Integer; its measure is that row number when there are no
    // weights, or the place's weight otherwise.
    Vector<ObjectWithMeasure> privPlaceIdxs=new Vector<ObjectWithMeasure>(50,50);
    DoubleArray distances=new DoubleArray(50,50),
                weights=(weightColN>=0)?new DoubleArray(50,50):null;
    // Each individual is handled on its own. Any new column that cannot be computed for an
    // individual is left unset in its record.
    for (int m=0; m<moverIds.size(); m++) {
      privPlaceIdxs.removeAllElements();
      String mId=(String)moverIds.elementAt(m);
      // In an existing table, identifiers with no matching record are skipped.
      int mIdx=moverTable.indexOf(mId);
      if (mIdx<0) continue;
      // Scans every place row for each individual and compares identifiers without regard to case.
      for (int recN=0; recN<placeTable.getDataItemCount(); recN++) {
        DataRecord rec=placeTable.getDataRecord(recN);
        if (mId.equalsIgnoreCase(rec.getAttrValueAsString(moverIdColN)))
          if (placeLayer.getObjectIndex(rec.getId())>=0) {
            int pIdx=placeLayer.getObjectIndex(rec.getId());
            // Only rows that have a matching map object are kept, because later steps read
            // geometries through the layer.
            if (pIdx>=0)
              if (weightColN<0)
                privPlaceIdxs.addElement(new ObjectWithMeasure(new Integer(recN),recN,false));
              else
                privPlaceIdxs.addElement(new ObjectWithMeasure(new Integer(recN),
                    rec.getNumericAttrValue(weightColN),true));
          }
      }
      // Individuals with no places get no values at all.
      if (privPlaceIdxs.size()<1) continue;
      DataRecord mRec=moverTable.getDataRecord(mIdx);
      mRec.setNumericAttrValue(privPlaceIdxs.size(),Integer.toString(privPlaceIdxs.size()),
          aIdxNPlaces);
      // computing the length of the minimal spanning tree
      if (privPlaceIdxs.size() == 1)
        mRec.setNumericAttrValue(0,"0.00",aIdxSpTree);
      else {
        // Fetches geometries in list order, so graph vertex i is element i of privPlaceIdxs.
        Geometry g[]=new Geometry[privPlaceIdxs.size()];
        for (int i=0; i<g.length; i++) {
          ObjectWithMeasure om=privPlaceIdxs.elementAt(i);
          int recN=((Integer)om.obj).intValue();
          DataRecord rec=placeTable.getDataRecord(recN);
          int pIdx=placeLayer.getObjectIndex(rec.getId());
          g[i]=placeLayer.getObject(pIdx).getGeometry();
        }
        // Builds a graph over all place pairs that both have geometry and a defined distance.
        // Kruskal's method takes the cheapest edges that join separate components, so the
        // duplicate reversed edge never adds to the total.
        EdgeWeightedGraph graph=new EdgeWeightedGraph(g.length);
        for (int i=0; i<g.length-1; i++)
          for (int j=i+1; j<g.length; j++)
            if (g[i]!=null && g[j]!=null) {
              double dist=Computing.distance(g[i],g[j],geo);
              if (!Double.isNaN(dist)) {
                graph.addEdge(new Edge(i,j,dist));
                graph.addEdge(new Edge(j,i,dist));
              }
            }
        // The spanning tree weight is the total of the chosen edge distances. For example, three
        // places in a row at distances 1 and 2, with 3 between the ends, give 3.
        KruskalMST kmst=new KruskalMST(graph);
        double length=kmst.weight();
        mRec.setNumericAttrValue(length,StringUtil.doubleToStr(length,2),aIdxSpTree);
      }
      // With weights, sorting puts the place treated as ranked 1 at index 0 and the one ranked 2
      // at index 1. Without weights the list keeps table order.
      if (weightColN>=0 && privPlaceIdxs.size()>1)
        QSortAlgorithm.sort(privPlaceIdxs);
      String catR1=null, catR2=null;
      int rankC1=-1, rankC2=-1;
      // Reads the categories of the two top-ranked places and stores them when the category
      // columns exist.
      if (weightColN>=0 && categories!=null) {
        ObjectWithMeasure om=privPlaceIdxs.elementAt(0);
        int recN=((Integer)om.obj).intValue();
        DataRecord rec=placeTable.getDataRecord(recN);
        catR1=rec.getAttrValueAsString(catColN);
        if (aIdxR1cat>=0)
          mRec.setAttrValue(catR1,aIdxR1cat);
        if (privPlaceIdxs.size()>1) {
          om=privPlaceIdxs.elementAt(1);
          recN=((Integer)om.obj).intValue();
          rec=placeTable.getDataRecord(recN);
          catR2=rec.getAttrValueAsString(catColN);
          if (aIdxR2cat>=0)
            mRec.setAttrValue(catR2,aIdxR2cat);
        }
      }
      // With a single place only rank 1 is possible. The empty else makes the following else pair
      // with this size test rather than with the inner test.
      if (privPlaceIdxs.size()==1)
        if (cat1!=null && aIdxC1rank>=0) {
          if (cat1.equals(catR1))
            mRec.setNumericAttrValue(1,"1",aIdxC1rank);
          else
            if (cat2!=null && aIdxC2rank>=0 && cat2.equals(catR2))
              mRec.setNumericAttrValue(1,"1",aIdxC2rank);
        }
        else;
      else {
        // Ranks are 0-based positions in the list: a key category matching the top or second place
        // gets 0 or 1 straight away.
        if (cat1!=null)
          if (cat1.equals(catR1))
            rankC1=0;
          else
            if (cat1.equals(catR2))
              rankC1=1;
        if (cat2!=null)
          if (cat2.equals(catR1))
            rankC2=0;
          else
            if (cat2.equals(catR2))
              rankC2=1;
        // Scans later places, from index 2, until each chosen category has a position or the list
        // ends. Each place can fill at most one of the two, with the first category checked first.
        for (int i=2;
             i<privPlaceIdxs.size() && (cat1!=null && rankC1<0 || cat2!=null && rankC2<0);
             i++) {
          ObjectWithMeasure om=privPlaceIdxs.elementAt(i);
          int recN=((Integer)om.obj).intValue();
          DataRecord rec=placeTable.getDataRecord(recN);
          String cat=rec.getAttrValueAsString(catColN);
          if (rankC1<0 && cat1.equals(cat))
            rankC1=i;
          else
            if (rankC2<0 && cat2!=null && cat2.equals(cat))
              rankC2=i;
        }
        // Stored ranks are 1-based, so position 2 is written as rank 3.
        if (aIdxC1rank>=0 && rankC1>=0)
          mRec.setNumericAttrValue(rankC1+1,Integer.toString(rankC1+1),aIdxC1rank);
        if (aIdxC2rank>=0 && rankC2>=0)
          mRec.setNumericAttrValue(rankC2+1,Integer.toString(rankC2+1),aIdxC2rank);
        // Only categories that got a position yield a key place and geometry; a missing one leaves
        // g1 or g2 null.
        DGeoObject place1=null, place2=null;
        if (rankC1>=0) {
          ObjectWithMeasure om=privPlaceIdxs.elementAt(rankC1);
          int recN=((Integer)om.obj).intValue();
          DataRecord rec=placeTable.getDataRecord(recN);
          int pIdx=placeLayer.getObjectIndex(rec.getId());
          place1=placeLayer.getObject(pIdx);
        }
        if (rankC2>=0) {
          ObjectWithMeasure om=privPlaceIdxs.elementAt(rankC2);
          int recN=((Integer)om.obj).intValue();
          DataRecord rec=placeTable.getDataRecord(recN);
          int pIdx=placeLayer.getObjectIndex(rec.getId());
          place2=placeLayer.getObject(pIdx);
        }
        Geometry g1=(place1!=null)?place1.getGeometry():null;
        Geometry g2=(place2!=null)?place2.getGeometry():null;
        // Ranks 0 and 1 sum to 1, so the key places are then exactly the two top-ranked ones and
        // the same distance also fills the ranked-place distance column.
        if (aIdxC1C2dist>=0 && g1!=null && g2!=null) {
          double dist=Computing.distance(g1,g2,geo);
          mRec.setNumericAttrValue(dist,StringUtil.doubleToStr(dist,2),aIdxC1C2dist);
          if (rankC1+rankC2==1 && aIdxR1R2dist>=0)
            mRec.setNumericAttrValue(dist,StringUtil.doubleToStr(dist,2),aIdxR1R2dist);
        }
        // computing distance statistics
        distances.removeAllElements();
        if (weights!=null)
          weights.removeAllElements();
        // Statistics cover every place except the key places themselves, each measured to the
        // nearer of the available key places. For example, distances 4 to g1 and 3 to g2 give 3.
        if (g1!=null || g2!=null) {
          double minDist=Double.NaN;
          for (int i=0; i<privPlaceIdxs.size(); i++)
            if (i!=rankC1 && i!=rankC2) {
              ObjectWithMeasure om=privPlaceIdxs.elementAt(i);
              int recN=((Integer)om.obj).intValue();
              DataRecord rec=placeTable.getDataRecord(recN);
              int pIdx=placeLayer.getObjectIndex(rec.getId());
              Geometry g=placeLayer.getObject(pIdx).getGeometry();
              // Places without geometry, or with an undefined distance to both key places, are
              // left out of the statistics.
              if (g==null) continue;
              double weight=Double.NaN;
              if (weights!=null) {
                weight=rec.getNumericAttrValue(weightColN);
                // Missing or negative weights count as 0, so they add nothing to the weighted
                // mean.
                if (Double.isNaN(weight) || weight<0)
                  weight=0d;
              }
              minDist=Double.NaN;
              if (g1!=null)
                minDist=Computing.distance(g1,g,geo);
              if (g2!=null) {
                double dist=Computing.distance(g2,g,geo);
                if (!Double.isNaN(dist))
                  if (Double.isNaN(minDist) || minDist>dist)
                    minDist=dist;
              }
              if (Double.isNaN(minDist)) continue;
              if (weights!=null)
                weights.addElement(weight);
              distances.addElement(minDist);
            }
        }
        // A single distance is copied into the maximum, 3rd quartile, median and mean columns and
        // into the weighted mean when present.
        if (distances.size()==1) {
          double dist=distances.elementAt(0);
          String distStr=StringUtil.doubleToStr(dist,2);
          mRec.setNumericAttrValue(dist,distStr,aIdx0DistStatC1C2);
          // Offsets 2 to 4 are 3rd quartile, median and mean; offset 1, the 2nd largest, stays
          // unset.
          for (int j=2; j<5; j++) //3rd quartile, median and mean
            mRec.setNumericAttrValue(dist,distStr,aIdx0DistStatC1C2+j);
          if (aIdxWMeanC1C2>=0)
            mRec.setNumericAttrValue(dist,distStr,aIdxWMeanC1C2);
        }
        else
          if (distances.size()>1) {
            // computing statistics
            double dAr[]=distances.getTrimmedArray();
            // The mean and weighted mean are summed before sorting, because the weights are
            // matched to distances by position in the unsorted order.
            int nVal=dAr.length;
            double mean=0, wMean=0, sumW=0;
            for (int j=0; j<nVal; j++) {
              mean+=dAr[j];
              if (weights!=null) {
                sumW+=weights.elementAt(j);
                wMean+=dAr[j]*weights.elementAt(j);
              }
            }
            mean/=nVal;
            mRec.setNumericAttrValue(mean,StringUtil.doubleToStr(mean,2),aIdx0DistStatC1C2+4);
            // With all weights 0 the weighted mean would divide by zero, so it is then skipped.
            if (aIdxWMeanC1C2>=0 && sumW>0) {
              wMean/=sumW;
              mRec.setNumericAttrValue(wMean,StringUtil.doubleToStr(wMean,2),aIdxWMeanC1C2);
            }
            // The code reads the maximum from the last element and the 2nd largest from the one
            // before it.
            QSortAlgorithm.sort(dAr,false);
            mRec.setNumericAttrValue(dAr[nVal-1],StringUtil.doubleToStr(dAr[nVal-1],2),
                aIdx0DistStatC1C2);
            if (nVal>1)
              mRec.setNumericAttrValue(dAr[nVal-2],StringUtil.doubleToStr(dAr[nVal-2],2),
                  aIdx0DistStatC1C2+1);
            // Percentile position is p*(n+1)/100 - 1, clamped to [0,n-1], with linear
            // interpolation between neighbours. For n=4 and p=75 the position is 2.75, giving
            // d[2]+0.75*(d[3]-d[2]). For n=2 and p=75 the position is 1.25, and the upper
            // neighbour index is clamped to 1, giving d[1].
            for (int j=0; j<perc.length; j++) {
              // computing percentiles
              double fidx=1f*perc[j]*(nVal+1)/100-1;
              // Clamping keeps small samples inside the array; for n=2 and p=50 the position is
              // 0.5, the midpoint of d[0] and d[1].
              if (fidx<0)
                fidx=0;
              else
                if (fidx>=nVal)
                  fidx=nVal-1;
              // When the position is whole, both indices are equal and no interpolation is done.
              int idx0=(int)Math.floor(fidx),
                  idx1=(int)Math.ceil(fidx);
              if (idx1>=nVal)
                idx1=nVal-1;
              double r=dAr[idx0];
              if (idx1>idx0)
                r+=(fidx-idx0)*(dAr[idx1]-dAr[idx0]);
              mRec.setNumericAttrValue(r,StringUtil.doubleToStr(r,2),
                  aIdx0DistStatC1C2+j+2);
            }
          }
        // compute stat for other places
        if (weightColN>=0 && privPlaceIdxs.size()>=2) {
          // fetching R1 and R2
          for (int k=0; k<2; k++) {
            // Looks up the two top-ranked places by weight, regardless of category, and reuses
            // place1, place2, g1 and g2 for them.
            ObjectWithMeasure om=privPlaceIdxs.elementAt(k);
            int recN=((Integer)om.obj).intValue();
            DataRecord rec=placeTable.getDataRecord(recN);
            int pIdx=placeLayer.getObjectIndex(rec.getId());
            if (k==0)
              place1=placeLayer.getObject(pIdx);
            else
              place2=placeLayer.getObject(pIdx);
          }
          g1=(place1!=null)?place1.getGeometry():null;
          g2=(place2!=null)?place2.getGeometry():null;
          // This overwrites any value set earlier from the key categories with a distance computed
          // directly.
          if (aIdxR1R2dist>=0 && g1!=null && g2!=null) {
            double dist=Computing.distance(g1,g2,geo);
            mRec.setNumericAttrValue(dist,StringUtil.doubleToStr(dist,2),
                aIdxR1R2dist);
          }
          // The remaining places are those from index 2 on; with only two places there is nothing
          // to summarise.
          if (privPlaceIdxs.size()>2) {
            // computing statistics
            distances.removeAllElements();
            weights.removeAllElements();
            // Each place's distance to the nearer of the two top-ranked places is collected under
            // the same rules as above: no geometry or an undefined distance skips the place, and a
            // bad weight counts as 0.
            for (int i=2; i<privPlaceIdxs.size(); i++) {
              ObjectWithMeasure om=privPlaceIdxs.elementAt(i);
              int recN=((Integer)om.obj).intValue();
              DataRecord rec=placeTable.getDataRecord(recN);
              int pIdx=placeLayer.getObjectIndex(rec.getId());
              Geometry g=placeLayer.getObject(pIdx).getGeometry();
              if (g==null) continue;
              double weight=Double.NaN;
              if (weights!=null) {
                weight=rec.getNumericAttrValue(weightColN);
                if (Double.isNaN(weight) || weight<0)
                  weight=0d;
              }
              double minDist=Double.NaN;
              if (g1!=null)
                minDist=Computing.distance(g1,g,geo);
              if (g2!=null) {
                double dist=Computing.distance(g2,g,geo);
                if (!Double.isNaN(dist))
                  if (Double.isNaN(minDist) || minDist>dist)
                    minDist=dist;
              }
              if (Double.isNaN(minDist)) continue;
              if (weights!=null)
                weights.addElement(weight);
              distances.addElement(minDist);
            }
            // A single distance fills offsets 0 and 2 to 5, including both means; the 2nd largest
            // stays unset.
            if (distances.size()==1) {
              double dist=distances.elementAt(0);
              String distStr=StringUtil.doubleToStr(dist,2);
              mRec.setNumericAttrValue(dist,distStr,aIdx0DistStatR1R2);
              for (int j=2; j<6; j++) //quartiles, median, means
                mRec.setNumericAttrValue(dist,distStr,aIdx0DistStatR1R2+j);
            }
            else
              if (distances.size()>1) {
                // computing statistics
                double dAr[]=distances.getTrimmedArray();
                int nVal=dAr.length;
                double mean=0, wMean=0, sumW=0;
                for (int j=0; j<nVal; j++) {
                  mean+=dAr[j];
                  if (weights!=null) {
                    sumW+=weights.elementAt(j);
                    wMean+=dAr[j]*weights.elementAt(j);
                  }
                }
                mean/=nVal;
                mRec.setNumericAttrValue(mean,StringUtil.doubleToStr(mean,2),aIdx0DistStatR1R2+4);
                wMean/=sumW;
                mRec.setNumericAttrValue(wMean,StringUtil.doubleToStr(wMean,2),aIdx0DistStatR1R2+5);
                // Same ordering and percentile method as for the key-category statistics, written
                // at the ranked-place offsets.
                QSortAlgorithm.sort(dAr,false);
                mRec.setNumericAttrValue(dAr[nVal-1],StringUtil.doubleToStr(dAr[nVal-1],2),
                    aIdx0DistStatR1R2);
                if (nVal>1)
                  mRec.setNumericAttrValue(dAr[nVal-2],StringUtil.doubleToStr(dAr[nVal-2],2),
                      aIdx0DistStatR1R2+1);
                // Uses the same perc values, so offsets 2 and 3 again hold the 3rd quartile and
                // the median.
                for (int j=0; j<perc.length; j++) {
                  // computing percentiles
                  double fidx=1f*perc[j]*(nVal+1)/100-1;
                  if (fidx<0)
                    fidx=0;
                  else
                    if (fidx>=nVal)
                      fidx=nVal-1;
                  int idx0=(int)Math.floor(fidx),
                      idx1=(int)Math.ceil(fidx);
                  if (idx1>=nVal)
                    idx1=nVal-1;
                  double r=dAr[idx0];
                  if (idx1>idx0)
                    r+=(fidx-idx0)*(dAr[idx1]-dAr[idx0]);
                  mRec.setNumericAttrValue(r,StringUtil.doubleToStr(r,2),
                      aIdx0DistStatR1R2+j+2);
                }
              }
          }
        }
      }
    }
    // Collects the identifiers of all attributes added in this run, from nAttrPrev to the current
    // count.
    Vector v=new Vector(moverTable.getAttrCount()-nAttrPrev,5);
    for (int i=nAttrPrev; i<moverTable.getAttrCount(); i++)
      v.addElement(moverTable.getAttributeId(i));
    // The "new_attributes" event carries these identifiers so that views of the table can pick up
    // the new columns.
    moverTable.notifyPropertyChange("new_attributes",null,v);
    showMessage("Computation done; see new attributes in table \""+
        moverTable.getName()+"\".",false);
  }
}
