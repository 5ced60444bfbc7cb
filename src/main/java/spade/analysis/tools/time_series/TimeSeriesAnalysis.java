/*
 * Lets the user either apply previously built time-series or dependency models or start building a
 * new model from a time-dependent table attribute. run() stores the core and collects TSModelSet
 * and DependencyModelSet processors; if the user picks one, it dispatches to useTimeSeriesModel or
 * useDependencyModel and stops. Otherwise it steps through a chain of modal dialogs (table,
 * attribute, optional class column, time versus numeric treatment) and opens a TimeModellingUI or
 * DependencyModellingUI. useTimeSeriesModel asks for a prediction interval and writes per-object
 * and per-class predictions into tables registered with the data loader. useDependencyModel can
 * first build a generic per-class prediction table, then applies the forecasting models to a
 * numeric attribute of a chosen table. Both use methods read the core field that run assigns, so
 * run must have stored a non-null core first.
 */
package spade.analysis.tools.time_series;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Hashtable;
import java.util.Vector;

import net.sourceforge.openforecast.ForecastingModel;
import net.sourceforge.openforecast.Observation;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.Dialogs;
import spade.lib.basicwin.Line;
import spade.lib.basicwin.OKDialog;
import spade.lib.basicwin.RowLayout;
import spade.lib.basicwin.SelectDialog;
import spade.lib.basicwin.TextCanvas;
import spade.lib.util.IntArray;
import spade.time.Date;
import spade.time.TimeCount;
import spade.time.TimeMoment;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.Parameter;

/**
* Provides a user interface through which the user can initiate time series analysis
 * of temporal data from a selected table.
*/

public class TimeSeriesAnalysis extends BaseAnalyser {

  /**
   * Every dialog is modal, and a cancel at any step ends the method without side effects. The core
   * is stored before the null check, so a null core also clears the field.
   */
  public void run(ESDACore core) {
    this.core=core;
    if (core==null)
      return;

    // Only processors that are time-series or dependency model sets are offered for reuse; their
    // names are read through the ModelSet type.
    Vector vProc=core.getAvailableProcessors();
    if (vProc!=null) {
      //get all vProc of type ModelSet
      Vector vModels=new Vector(vProc.size(),1);
      for (int i=0; i<vProc.size(); i++)
        if (vProc.elementAt(i) instanceof TSModelSet ||
            vProc.elementAt(i) instanceof DependencyModelSet)
          vModels.addElement(vProc.elementAt(i));
      if (vModels.size()>0) {
        SelectDialog selDia=new SelectDialog(getFrame(),"Create or use model?",
            "Some previously built "+
            ((vModels.size()>1)?"models are":"model is")+
            " available. What do you wish to do?");
        selDia.addOption("use existing model","existing",true);
        // The list height is the model count plus one, capped at five rows. For example, 2 models
        // give 3 rows and 9 models give 5 rows.
        List lst=new List(Math.min(5,vModels.size()+1));
        for (int i=0; i<vModels.size(); i++)
          lst.add(((ModelSet)vModels.elementAt(i)).getName());
        // The model last in processor order is preselected.
        lst.select(vModels.size()-1);
        selDia.addComponent(lst);
        selDia.addOption("build new model","new",false);
        selDia.show();
        if (selDia.wasCancelled()) return;
        // If "existing" is chosen but no list entry is selected, control falls through to the
        // new-model workflow below.
        if (selDia.getSelectedOptionId().equals("existing") &&
            lst.getSelectedIndex()>=0) {
          Object model=vModels.elementAt(lst.getSelectedIndex());
          //ask if to use an existing table
          DataTable exTable=null;
          DataKeeper dk=core.getDataKeeper();
          // Only time-series results can go into an existing table. Dependency models choose their
          // target table later, in useDependencyModel.
          if (model instanceof TSModelSet && dk.getTableCount()>0) {
            lst=new List(Math.min(5,dk.getTableCount())+1);
            Vector tables=new Vector(dk.getTableCount(),1);
            for (int i=0; i<dk.getTableCount(); i++)
              if (dk.getTable(i) instanceof DataTable) {
                DataTable tbl=(DataTable)dk.getTable(i);
                // Only DataTables with at least one object are offered as targets. The list index
                // therefore matches the position in tables, not the position in the data keeper.
                if (tbl.getObjectCount()>0) {
                  tables.addElement(tbl);
                  lst.add(tbl.getName());
                }
              }
            // If no table qualifies, exTable stays null and the predictions go to a new table.
            if (tables.size()>0) {
              lst.select(lst.getItemCount()-1);
              Panel pan=new Panel(new BorderLayout());
              CheckboxGroup cbg=new CheckboxGroup();
              Checkbox cbExTable=new Checkbox("Add the prediction results to "+
                  "existing table:",true,cbg);
              pan.add(cbExTable,"North");
              pan.add(lst,"Center");
              Checkbox cbNewTable=new Checkbox(
                  "Put the prediction results in a new table",false,cbg);
              pan.add(cbNewTable,"South");
              OKDialog okd=new OKDialog(getFrame(),"Where to put results?",true);
              okd.addContent(pan);
              okd.show();
              if (okd.wasCancelled())
                return;
              // The new-table option, or the existing-table option with no selection, leaves
              // exTable null.
              if (cbExTable.getState()) {
                int tIdx=lst.getSelectedIndex();
                if (tIdx>=0)
                  exTable=(DataTable)tables.elementAt(tIdx);
              }
            }
          }

          if (model instanceof TSModelSet)
            useTimeSeriesModel((TSModelSet)model,exTable);
          else
          if (model instanceof DependencyModelSet)
            useDependencyModel((DependencyModelSet)model);
          // Returning here keeps the new-model workflow below from also running after a model was
          // applied.
          return;
        }
      }
    }
    // New-model workflow: each step narrows the choice and returns early when nothing qualifies.
    DataKeeper dk=core.getDataKeeper();
    if (dk==null || dk.getTableCount()<1) {
      showMessage("No tables found!",true);
      return;
    }
    // Only DataTables that have a temporal parameter are candidates.
    Vector tables=new Vector(dk.getTableCount(),10);
    for (int i=0; i<dk.getTableCount(); i++)
      if (dk.getTable(i) instanceof DataTable) {
        DataTable tbl=(DataTable)dk.getTable(i);
        if (tbl.hasTemporalParameter())
          tables.addElement(tbl);
      }
    if (tables.size()<1) {
      showMessage("No tables with time-dependent attributes found!",true);
      return;
    }

    Panel mainP=new Panel(new BorderLayout());
    mainP.add(new Label("Select the table for time series analysis:"),
        BorderLayout.NORTH);
    // The list shows at least five rows and otherwise one more row than there are tables.
    List list=new List(Math.max(tables.size()+1,5));
    for (int i=0; i<tables.size(); i++)
      list.add(((DataTable)tables.elementAt(i)).getName());
    list.select(0);
    mainP.add(list,BorderLayout.CENTER);
    OKDialog dia=new OKDialog(getFrame(),"Time series analysis",true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;
    int idx=list.getSelectedIndex();
    if (idx<0) return;
    DataTable table=(DataTable)tables.elementAt(idx);
    Vector va=table.getTopLevelAttributes();
    if (va==null || va.size()<1) {
      showMessage("No attributes in the table!",true);
      return;
    }
    // Collects every temporal parameter of the table, so an attribute can be tested against each
    // of them.
    Vector tParams=new Vector(table.getParamCount(),1);
    for (int i=0; i<table.getParamCount(); i++) {
      Parameter par=table.getParameter(i);
      if (par.isTemporal())
        tParams.addElement(par);
    }
    // Keeps top-level attributes that have children and depend on at least one temporal parameter.
    // The inner loop stops at the first match.
    Vector parDepAttrs=new Vector(va.size(),10);
    for (int i=0; i<va.size(); i++) {
      Attribute at=(Attribute)va.elementAt(i);
      if (at.hasChildren()) {
        boolean timeDep=false;
        for (int j=0; j<tParams.size() && !timeDep; j++)
          timeDep=at.dependsOnParameter((Parameter)tParams.elementAt(j));
        if (timeDep)
          parDepAttrs.addElement(at);
      }
    }
    if (parDepAttrs.size()<1) {
      showMessage("No time-dependent attributes found in the table!",true);
      return;
    }
    list=new List(Math.max(parDepAttrs.size()+1,5));
    for (int i=0; i<parDepAttrs.size(); i++)
      list.add(((Attribute)parDepAttrs.elementAt(i)).getName());
    list.select(list.getItemCount()-1);
    mainP=new Panel(new BorderLayout());
    mainP.add(new Label("Select a time-dependent attribute to analyze and model:"),
        BorderLayout.NORTH);
    mainP.add(list,BorderLayout.CENTER);
    dia=new OKDialog(getFrame(),"Time series analysis",true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;
    idx=list.getSelectedIndex();
    if (idx<0) {
      showMessage("No time-dependent attribute has been selected!",true);
      return;
    }
    // The attribute was kept because it depends on some temporal parameter, so this search always
    // finds one. The first matching parameter in table order is used.
    Attribute timeAttr=(Attribute)parDepAttrs.elementAt(idx);
    Parameter tPar=null;
    for (int j=0; j<tParams.size() && tPar==null; j++)
      if (timeAttr.dependsOnParameter((Parameter)tParams.elementAt(j)))
        tPar=(Parameter)tParams.elementAt(j);

    //check if all values are represented by attributes and get the
    //column numbers of the attributes
    int colNs[]=new int[tPar.getValueCount()];
    // A value of -1 marks a parameter value that has no column yet.
    for (int i=0; i<colNs.length; i++)
      colNs[i]=-1;
    // Children are mapped only when the attribute depends on at most one parameter. Otherwise
    // every slot stays -1, and the compacted array below ends up empty.
    if (timeAttr.getParameterCount()<=1) //not doubly-time-dependent
      for (int i=0; i<timeAttr.getChildrenCount(); i++) {
        Attribute child=timeAttr.getChild(i);
        Object parVal=child.getParamValue(tPar.getName());
        if (parVal!=null) {
          // Each child is placed at the index of its parameter value. If two children carry the
          // same value, the later child overwrites the earlier one.
          int vIdx=tPar.getValueIndex(parVal);
          if (vIdx>=0)
            colNs[vIdx]=table.getAttrIndex(child);
        }
      }
    //check if every value from the parameter domain is represented
    int nDef=0;
    for (int i=0; i<colNs.length; i++)
      if (colNs[i]>=0)
        nDef++;
    // Unmapped slots are dropped while parameter order is kept. For example, {5,-1,7} becomes
    // {5,7}.
    if (nDef<colNs.length) {
      int cN[]=colNs;
      colNs=new int[nDef];
      for (int i=0, k=0; i<cN.length; i++)
        if (cN[i]>=0)
          colNs[k++]=cN[i];
    }

    // find columns that can be attributes for defining
    // clusters by similarity of time series
    int clCN=-1;
    // Character, integer and logical columns are offered as possible class definitions for
    // grouping the time series.
    IntArray clusterCNs=new IntArray(table.getAttrCount(),1);
    for (int i=0; i<table.getAttrCount(); i++)
      if (table.getAttributeType(i)==AttributeTypes.character ||
          table.getAttributeType(i)==AttributeTypes.integer ||
          table.getAttributeType(i)==AttributeTypes.logical)
        clusterCNs.addElement(i);
    if (clusterCNs.size()>0) {
      // The list height is the candidate count, capped at ten rows.
      List listClAttr=new List(Math.min(10,clusterCNs.size()));
      for (int i=0; i<clusterCNs.size(); i++)
        listClAttr.add(table.getAttributeName(clusterCNs.elementAt(i)));
      listClAttr.select(clusterCNs.size()-1);
      CheckboxGroup cbg=new CheckboxGroup();
      Checkbox cbByClasses=new Checkbox(
          "analyse and model by the classes defined by the attribute",true,cbg);
      Checkbox cbAll=new Checkbox(
          "analyse and model all time series together",false,cbg);
      mainP=new Panel(new BorderLayout());
      mainP.add(cbByClasses,"North");
      mainP.add(listClAttr,"Center");
      mainP.add(cbAll,"South");
      dia=new OKDialog(getFrame(),
          "Time series analysis by classes",true);
      dia.addContent(mainP);
      dia.show();
      if (dia.wasCancelled())
        return;
      // clCN stays -1, meaning no classes, when the user chooses "all together" or selects no
      // column.
      if (cbByClasses.getState()) {
        idx=listClAttr.getSelectedIndex();
        if (idx>=0)
          clCN=clusterCNs.elementAt(idx);
      }
    }

    //a parameter with numeric values may be treated either as time
    //or as a numeric independent variable
    boolean modelDependency=false;
    // The user is offered the numeric-dependency option only when the first parameter value is a
    // TimeCount with both a numeric value and a numeric step. Otherwise the parameter is always
    // treated as time.
    if (tPar.getFirstValue() instanceof TimeCount) {
      TimeCount tc=(TimeCount)tPar.getFirstValue();
      if (!Double.isNaN(tc.getNumValue()) && !Double.isNaN(tc.getNumStep())) {
        SelectDialog sDia=new SelectDialog(getFrame(),"Time series or dependency?",
            "How do you want to model the variation of the attribute "+
            timeAttr.getName()+"?");
        sDia.addOption("as time series: treat "+tPar.getName()+
            " as time","time",false);
        sDia.addOption("as numeric dependency: treat  "+tPar.getName()+
            " as a numeric variable","dependency",true);
        sDia.show();
        if (sDia.wasCancelled()) return;
        // Option index 1 is the second option added, "dependency", which is also the preselected
        // one.
        modelDependency=sDia.getSelectedOptionN()==1;
      }
    }

    // Both UIs receive the same table, parameter, compacted column numbers and class column, and
    // are shown through the display producer.
    if (modelDependency) {
      DependencyModellingUI dModUI=new DependencyModellingUI(table,tPar,colNs,clCN);
      dModUI.setName("Dependency analysis");
      dModUI.setSupervisor(core.getSupervisor());
      core.getDisplayProducer().showGraph(dModUI);
    }
    else {
      TimeModellingUI tModUI=new TimeModellingUI(table,tPar,colNs,clCN);
      tModUI.setName("Time series analysis");
      tModUI.setSupervisor(core.getSupervisor());
      core.getDisplayProducer().showGraph(tModUI);
    }
  }

  /**
   * The model set must have a start time. A missing end time is reported below as an invalid
   * model.
   */
  public void useTimeSeriesModel(TSModelSet modSet, DataTable exTable) {
    if (modSet==null || modSet.startTime==null) return;
    // The information panel p is reused as the main content of the interval dialog further down.
    Panel mp=modSet.createInformationPanel(false);
    Panel p=new Panel(new BorderLayout());
    p.add(new Label("Check model information:",Label.CENTER),BorderLayout.NORTH);
    p.add(mp,BorderLayout.CENTER);
    if (modSet.endTime==null) {
      Label lab=new Label("No information about the time range of the model!",Label.CENTER);
      lab.setForeground(Color.yellow);
      lab.setBackground(Color.red.darker());
      p.add(lab,BorderLayout.SOUTH);
      // This dialog is non-modal, so the information stays visible while the error message
      // appears.
      OKDialog dia=new OKDialog(getFrame(),"Invalid model!",false);
      dia.addContent(p);
      dia.show();
      showMessage("Invalid  model: no information about the time range!",true);
      return;
    }
    OKDialog dia=null;
    Panel pp=null, tp=null;
    TextField tfFrom=null,tfTo=null,tfDateScheme=null;
    Checkbox cbNoise=null;
    TimeMoment t0=null, tEnd=null;
    pp=new Panel(new ColumnLayout());
    // The interval inputs go into the south area of p, below the model information.
    p.add(pp,BorderLayout.SOUTH);
    pp.add(new Label("Specify the time interval for the prediction:"));
    tp=new Panel(new FlowLayout(FlowLayout.LEFT,5,0));
    pp.add(tp);
    tp.add(new Label("from"));
    tfFrom=new TextField(20);
    tp.add(tfFrom);
    tp.add(new Label("to"));
    tfTo=new TextField(20);
    tp.add(tfTo);
    // A date/time template field is shown only for Date start times; other time types are entered
    // as plain counts. The template lists the elements the start time uses. For example, day, 'h'
    // and 't' elements give "dd/mm/yyyy;hh:tt".
    if (modSet.startTime instanceof Date) {
      Date d=(Date)modSet.startTime;
      String scheme=(d.hasElement('d'))?"dd/mm/yyyy":null;
      if (d.useElement('h')) {
        if (scheme==null)
          scheme="hh";
        else
          scheme+=";hh";
      }
      if (d.useElement('t')) {
        if (scheme==null)
          scheme="tt";
        else
          scheme+=":tt";
      }
      if (d.useElement('s')) {
        if (scheme==null)
          scheme="ss";
        else
          scheme+=":ss";
      }
      tp=new Panel(new FlowLayout(FlowLayout.LEFT,5,0));
      tp.add(new Label("Date/time template:"));
      tfDateScheme=new TextField(scheme,20);
      tp.add(tfDateScheme);
      tp.add(new Label("(edit if needed)"));
      pp.add(tp);
    }
    cbNoise=new Checkbox("Introduce Gaussian noise",false);
    pp.add(cbNoise);
    // The dialog repeats until both moments parse, are in order and the user confirms the step
    // count. Cancel leaves the method at any round.
    do {
      // Both moments are reset each round, so a failed round never keeps a value from an earlier
      // attempt.
      t0=null;
      tEnd=null;
      dia=new OKDialog(getFrame(),"Time interval for prediction?",true);
      dia.addContent(p);
      dia.show();
      if (dia.wasCancelled()) return;
      if (tfDateScheme!=null) {
        String scheme=tfDateScheme.getText();
        // A template with fewer than two non-blank characters is rejected before any time is
        // parsed.
        if (scheme==null || scheme.trim().length()<2)
          showMessage("The date/time template is not specified!",true);
        else {
          String str=tfFrom.getText();
          if (str==null || str.trim().length()<1)
            showMessage("The start time is not specified!",true);
          else {
            // Each moment is parsed by a fresh Date set to the possibly edited template. setMoment
            // returning false leaves the moment null.
            Date d=new Date();
            d.setDateScheme(scheme);
            if (d.setMoment(str.trim()))
              t0=d;
            if (t0==null)
              showMessage("The start time is not a valid date/time!",true);
            else {
              str=tfTo.getText();
              if (str==null || str.trim().length()<1)
                showMessage("The end time is not specified!",true);
              else {
                d=new Date();
                d.setDateScheme(scheme);
                if (d.setMoment(str.trim()))
                  tEnd=d;
                if (tEnd==null)
                  showMessage("The end time is not a valid date/time!",true);
              }
            }
          }
        }
      }
      else { //no date/time template
        // Without a template, both moments must be positive whole numbers.
        String str=tfFrom.getText();
        if (str==null || str.trim().length()<1)
          showMessage("The start time is not specified!",true);
        else {
          try {
            // Only the emptiness check trims, so the text is parsed as typed and surrounding
            // spaces make it invalid.
            long val=Long.parseLong(str);
            // Zero and negative counts are rejected through the same catch as unparsable text.
            if (val<=0) throw new NumberFormatException();
            t0=new TimeCount(val);
          } catch (Exception ex) {}
          if (t0==null)
            showMessage("The start time is not a valid time moment!",true);
          else {
            str=tfTo.getText();
            if (str==null || str.trim().length()<1)
              showMessage("The end time is not specified!",true);
            else {
              try {
                long val=Long.parseLong(str);
                if (val<=0) throw new NumberFormatException();
                tEnd=new TimeCount(val);
              } catch (Exception ex) {}
              if (tEnd==null)
                showMessage("The end time is not a valid time moment!",true);
            }
          }
        }
      }
      // Three checks follow in turn: order, a positive step count from the model, and user
      // confirmation. A failure at any of them nulls both moments and repeats the loop.
      if (t0!=null && tEnd!=null) {
        if (t0.compareTo(tEnd)>0) {
          showMessage("The start time occurs later than the end time!",true);
          tEnd=t0=null;
        }
        else {
          int nSteps=modSet.getNTimeSteps(t0,tEnd);
          if (nSteps<1) {
            showMessage(modSet.getErrorMessage(),true);
            tEnd=t0=null;
          }
          else
            if (!Dialogs.askYesOrNo(getFrame(),
                "The specified time interval includes "+nSteps+" time steps. Is it right?",
                nSteps+" time steps")) {
              tEnd=t0=null;
            }
        }
      }
    } while (t0==null || tEnd==null);

    // Both moments get the precision of the model's start time, so they match the model's time
    // steps.
    t0.setPrecision(modSet.startTime.getPrecision());
    tEnd.setPrecision(t0.getPrecision());
    showMessage("Modelling time range: from "+t0+" to "+tEnd,false);

    String [] classNames=modSet.getClassNames();
    if (classNames==null || classNames.length<1) {
      showMessage("No models found!",true);
      return;
    }

    //==== CLASS PREDICTIONS BEGIN =====

    double [][] classValues=modSet.predictForClasses(t0,tEnd,classNames);
    // Row i holds the prediction for classNames[i]; it is used for the class table below.
    if (classValues==null) {
      showMessage(modSet.getErrorMessage(),true);
      return;
    }

    //==== CLASS PREDICTIONS END ====

    double [][] values=modSet.predict(t0,tEnd,cbNoise.getState());
    // Row i belongs to modSet.objInfos[i]. Empty rows are skipped when records are written.
    if (values==null || values.length<1) {
      showMessage(modSet.getErrorMessage(),true);
      return;
    }
    double [] oVal=null;
    // The first non-empty object row gives the number of predicted steps.
    for (int i=0; i<values.length && oVal==null; i++)
      if (values[i]!=null && values[i].length>0)
        oVal=values[i];
    if (oVal==null) {
      showMessage(modSet.getErrorMessage(),true);
      return;
    }
    // The step length is the interval split evenly over nSteps-1 gaps, for example 100 over 11
    // steps gives 10. With a single step the length is never used, because the loop that adds
    // moments does not run.
    int nSteps=oVal.length;
    long tLen=tEnd.subtract(t0);
    int stepLen=(int)Math.round(1.0*tLen/(nSteps-1));
    // An existing table is changed in place. Otherwise a new table is filled and registered at the
    // end.
    DataTable tbl=(exTable==null)?new DataTable():exTable;
    // The class table is always new and holds one record per class.
    DataTable classTbl=new DataTable();

    //add a column with class names if known
    int clCN=-1;
    int clCN0=-1;
    // The class column is added only when the model set names a class attribute. Its name is made
    // unique in the target table.
    if (modSet.classAttrName!=null) {
      clCN=tbl.getAttrCount();
      tbl.addAttribute(tbl.makeUniqueAttrName(modSet.classAttrName),
          tbl.makeUniqueAttrIdForName(modSet.classAttrName),
          AttributeTypes.character);

      clCN0=classTbl.getAttrCount();
      classTbl.addAttribute(modSet.classAttrName,
          classTbl.makeUniqueAttrIdForName(modSet.classAttrName),
          AttributeTypes.character);
      Object[][] namesColors=modSet.getClassNamesAndColors();
      if (namesColors!=null) {
        // Row 0 of namesColors holds the class names and row 1 the matching colors, index by
        // index.
        String clNames[]=new String[namesColors[0].length];
        Color clColors[]=new Color[clNames.length];
        for (int i=0; i<clNames.length; i++) {
          clNames[i]=(String)namesColors[0][i];
          clColors[i]=(Color)namesColors[1][i];
        }
        tbl.getAttribute(clCN).setValueListAndColors(clNames,clColors);
        classTbl.getAttribute(clCN0).setValueListAndColors(clNames,clColors);
      }
    }

    // Builds a temporal parameter of nSteps moments starting at t0, each a copy advanced by
    // stepLen from the previous one.
    Parameter tPar=new Parameter();
    tPar.setName("time");
    tPar.setTemporal(true);
    tPar.addValue(t0);
    TimeMoment t=t0;
    for (int i=1; i<nSteps; i++) {
      t=t.getCopy();
      t.add(stepLen);
      tPar.addValue(t);
    }
    // The table's existing temporal parameter is reused, under its own name, when it contains
    // every new moment. Otherwise the new parameter gets a unique name and is added.
    Parameter prevPar=tbl.getTemporalParameter();
    boolean usePreviousParameter=false;
    if (prevPar!=null) {
      int nSame=prevPar.findSameValues(tPar.getValues());
      usePreviousParameter=(nSame==tPar.getValueCount());
      if (usePreviousParameter)
        tPar.setName(prevPar.getName());
    }
    if (!usePreviousParameter) {
      tPar.setName(tbl.makeUniqueParName(tPar.getName()));
      tbl.addParameter(tPar);
    }

    // The class table gets the same parameter object, so both tables share moment names.
    classTbl.addParameter(tPar);

    // One parent attribute gets one child column per moment. The children are linked to the
    // parameter by its final name.
    String attrName=tbl.makeUniqueAttrName(modSet.attrName+" (predicted)");
    Attribute parent=new Attribute(tbl.makeUniqueAttrIdForName(attrName),
        modSet.attrType);
    parent.setName(attrName);
    Attribute clParent = parent.makeCopy();
    // The first child column index is taken before the children are added. Because the children
    // are appended in moment order, the value for step j lands in column vColN0+j, or vColN0Cl+j
    // in the class table.
    int vColN0=tbl.getAttrCount(),vColN0Cl=classTbl.getAttrCount();
    for (int i=0; i<tPar.getValueCount(); i++) {
      String name=tPar.getValue(i).toString();
      Attribute attrChild=new Attribute(parent.getIdentifier()+"_"+name,parent.getType());
      attrChild.addParamValPair(tPar.getName(),tPar.getValue(i));
      attrChild.setIdentifier(tbl.makeUniqueAttrId(attrChild.getIdentifier()));
      attrChild.setName(tbl.makeUniqueAttrName(attrChild.getName()));
      parent.addChild(attrChild);
      tbl.addAttribute(attrChild);
      // The class table receives a copy of each child, attached to its own copy of the parent.
      attrChild = attrChild.makeCopy(true);
      clParent.addChild(attrChild);
      classTbl.addAttribute(attrChild);
    }
    // For an integer attribute the values are rounded; NaN values are left unset.
    boolean isInt=(modSet.attrType==AttributeTypes.integer);
    //====
    // class values
    for (int i=0; i<classValues.length; i++) {
        // Class records use the class name as both identifier and name; classes with an empty row
        // are skipped.
        if (classValues[i]==null || classValues[i].length<1) continue;
        DataRecord rec=new DataRecord(classNames[i],classNames[i]);
        classTbl.addDataRecord(rec);
        if (clCN0>=0)
            rec.setAttrValue(classNames[i],clCN0);
        for (int j=0; j<classValues[i].length; j++)
            if (!Double.isNaN(classValues[i][j])) {
            if (isInt) {
                long iVal=Math.round(classValues[i][j]);
                rec.setNumericAttrValue(iVal,String.valueOf(iVal),j+vColN0Cl);
            }
            else
                rec.setNumericAttrValue(classValues[i][j],j+vColN0Cl);
        }
    }
    //====
    for (int i=0; i<values.length; i++) {
      // An object is matched by identifier to an existing record, so predictions are added to rows
      // already present. Unknown objects get a new record.
      if (values[i]==null || values[i].length<1) continue;
      int oIdx=tbl.indexOf(modSet.objInfos[i].id);
      DataRecord rec=(oIdx>=0)?tbl.getDataRecord(oIdx):null;
      if (rec==null) {
        rec=new DataRecord(modSet.objInfos[i].id,modSet.objInfos[i].name);
        tbl.addDataRecord(rec);
      }
      if (clCN>=0)
        rec.setAttrValue(modSet.objInfos[i].className,clCN);
      for (int j=0; j<values[i].length; j++)
        if (!Double.isNaN(values[i][j]))
          if (isInt) {
            long iVal=Math.round(values[i][j]);
            rec.setNumericAttrValue(iVal,String.valueOf(iVal),j+vColN0);
          }
          else
            rec.setNumericAttrValue(values[i][j],j+vColN0);
    }

    // view class plots
    classTbl.setName(modSet.classAttrName+": "+modSet.attrName+
                            " from "+t0+" to "+tEnd);
    // Only a new target table is registered. The class table is always registered, and both get
    // their time parameter processed.
    if (exTable==null){
        core.getDataLoader().addTable(tbl);
        core.getDataLoader().processTimeParameterTable(tbl);
    }
    core.getDataLoader().addTable(classTbl);
    core.getDataLoader().processTimeParameterTable(classTbl);
  }

  /**
   * An empty model set ends the method. Otherwise a generic class prediction is offered first,
   * then the models are applied to table objects.
   */
  public void useDependencyModel(DependencyModelSet modSet) {
    if (modSet==null || modSet.isEmpty())
      return;
    String[] classNames=modSet.getClassNames();
    if (classNames==null || classNames.length<1) {
      showMessage("No models found!",true);
      return;
    }
    // generic prediction
    double indepValues[]=modSet.getAllIndependentValues();
    // The generic prediction needs at least two independent values, because the parameter step is
    // taken from the first two.
    if (indepValues!=null && indepValues.length>1){
        Panel p=new Panel(new ColumnLayout());
        p.add(new Label("A new table with the generic prediction for the classes will be generated."));
        p.add(new Label("How to deal with independent variable values " +
                        "lying out of the model's range?"));

        p.add(new Label("For values below the lower limit:",Label.CENTER));
        CheckboxGroup cbg=new CheckboxGroup();
        Checkbox cbExtraLow=new Checkbox("extrapolate by means of the model",true,cbg);
        Checkbox cbConstLow=new Checkbox("take the dependent value corresponding to the lower limit",false,cbg);
        p.add(cbExtraLow);
        p.add(cbConstLow);

        p.add(new Label("For values above the upper limit:",Label.CENTER));
        cbg=new CheckboxGroup();
        Checkbox cbExtraHigh=new Checkbox("extrapolate by means of the model",true,cbg);
        Checkbox cbConstHigh=new Checkbox("take the dependent value corresponding to the upper limit",false,cbg);
        p.add(cbExtraHigh);
        p.add(cbConstHigh);

        // limits
        Panel p2=new Panel(new RowLayout());
        p2.add(new Label("Lowest valid value of the dependent (modelled) variable:"));
        TextField tfMinVal=new TextField(8);
        p2.add(tfMinVal);
        p.add(p2);
        p2=new Panel(new RowLayout());
        p2.add(new Label("Highest valid value of the dependent (modelled) variable:"));
        TextField tfMaxVal=new TextField(8);
        p2.add(tfMaxVal);
        p.add(p2);

        OKDialog dia=new OKDialog(getFrame(),"General prediction",true);
        dia.addContent(p);
        dia.show();
        // Cancelling here only skips the generic table; applying the models to a table still
        // follows.
        if (!dia.wasCancelled()){
            // The two flags choose extrapolation or a constant limit value outside the model
            // range, separately for each end.
            double [][] classValues=modSet.predictForClasses(indepValues,classNames,
                                                                cbExtraLow.getState(),
                                                                cbExtraHigh.getState());
            if (classValues!=null) {
              // A blank or unparsable limit field leaves the limit NaN, which means no limit on
              // that side.
              double depMin=Double.NaN, depMax=Double.NaN;
              String str=tfMinVal.getText();
              if (str!=null)
                try { depMin=Double.parseDouble(str.trim()); } catch (Exception e) {};
              str=tfMaxVal.getText();
              if (str!=null)
                try { depMax=Double.parseDouble(str.trim()); } catch (Exception e) {};

              // When a class attribute is named, its column is the first one of this new table,
              // hence index 0.
              DataTable tbl=new DataTable();
              tbl.setName(modSet.classAttrName+": "+modSet.name);
              int clCN=-1;
              if (modSet.classAttrName!=null) {
                  tbl.addAttribute(tbl.makeUniqueAttrName(modSet.classAttrName),
                                  tbl.makeUniqueAttrIdForName(modSet.classAttrName),
                                  AttributeTypes.character);
                  clCN=0;
                  Object[][] namesColors=modSet.getClassNamesAndColors();
                  if (namesColors!=null) {
                    String clNames[]=new String[namesColors[0].length];
                    Color clColors[]=new Color[clNames.length];
                    for (int i=0; i<clNames.length; i++) {
                      clNames[i]=(String)namesColors[0][i];
                      clColors[i]=(Color)namesColors[1][i];
                    }
                    tbl.getAttribute(clCN).setValueListAndColors(clNames,clColors);
                  }
              }
              //add temporal parameter
              Parameter par=new Parameter();
              // Each independent value becomes a TimeCount numbered from 1 that carries the value
              // and the common step. For example, 0.5, 1.0, 1.5 give counts 1 to 3 with step 0.5.
              // Values of an integer variable are rounded.
              par.setName(modSet.indepVarName);
              par.setTemporal(true);
              double step=indepValues[1]-indepValues[0];
              for (int i=0; i<indepValues.length; i++) {
                TimeCount t=new TimeCount(i+1);
                t.setNumValue((modSet.indepVarType==AttributeTypes.integer)?
                              Math.round(indepValues[i]):indepValues[i]);
                t.setNumStep(step);
                par.addValue(t);
              }
              tbl.addParameter(par);

              // predicted dependent attribute
              Attribute parent=new Attribute(tbl.makeUniqueAttrIdForName(modSet.depAttrName),
                                              modSet.depAttrType);
              parent.setName(modSet.depAttrName);
              // The value for parameter index j is written to column vColN0+j, following the order
              // in which the children are added.
              int vColN0=tbl.getAttrCount();
              for (int i=0; i<par.getValueCount(); i++) {
                String name=par.getValue(i).toString();
                Attribute attrChild=new Attribute(parent.getIdentifier()+"_"+name,parent.getType());
                attrChild.addParamValPair(par.getName(),par.getValue(i));
                attrChild.setIdentifier(tbl.makeUniqueAttrId(attrChild.getIdentifier()));
                attrChild.setName(tbl.makeUniqueAttrName(attrChild.getName()));
                parent.addChild(attrChild);
                tbl.addAttribute(attrChild);
              }
              // predicted values
              boolean isInt=(modSet.depAttrType==AttributeTypes.integer);

              for (int i=0; i<classValues.length; i++) {
                if (classValues[i]==null || classValues[i].length<1) continue;
                DataRecord rec=new DataRecord(classNames[i],classNames[i]);
                tbl.addDataRecord(rec);
                if (clCN>=0)
                    rec.setAttrValue(classNames[i],clCN);
                // Here predictions outside the limits are left unset, unlike the per-object path
                // below, which clamps them to the limit.
                for (int j=0; j<classValues[i].length; j++)
                    if (!Double.isNaN(classValues[i][j]) && !(!Double.isNaN(depMin) && classValues[i][j]<depMin) && !(!Double.isNaN(depMax) && classValues[i][j]>depMax)) {
                    if (isInt) {
                        long iVal=Math.round(classValues[i][j]);
                        rec.setNumericAttrValue(iVal,String.valueOf(iVal),j+vColN0);
                    }
                    else
                        rec.setNumericAttrValue(classValues[i][j],j+vColN0);
                }
              }
              core.getDataLoader().addTable(tbl);
              core.getDataLoader().processTimeParameterTable(tbl);
            }
        }
    }

    // prepare the models for use from the stored descriptions
    Hashtable models=modSet.getModels();
    // The stored descriptions must yield a table of models keyed by class name.
    if (models==null) {
      showMessage("Could not reconstruct the models from the available description!",true);
      return;
    }
    DataKeeper dk=core.getDataKeeper();
    if (dk.getTableCount()<1) {
      showMessage("No table potentially containing the independent variable values!",true);
      return;
    }
    Panel mp=modSet.createInformationPanel(false);
    Panel p=new Panel(new ColumnLayout());
    p.add(new Label("Check model information:",Label.CENTER));
    p.add(mp);
    p.add(new Line(false));
    p.add(new Label("Select the table with the independent variable values:",Label.CENTER));
    // Every table is listed, so a non-DataTable choice is rejected after selection.
    List lst=new List(5);
    for (int i=0; i<dk.getTableCount(); i++)
      lst.add(dk.getTable(i).getName());
    lst.select(dk.getTableCount()-1);
    p.add(lst);
    OKDialog dia=new OKDialog(getFrame(),"Table for prediction?",true);
    dia.addContent(p);
    dia.show();
    if (dia.wasCancelled()) return;
    int selIdx=lst.getSelectedIndex();
    if (selIdx<0) return;
    if (!(dk.getTable(selIdx) instanceof DataTable)) {
      showMessage("The selected table is not DataTable!",true);
      return;
    }
    DataTable table=(DataTable)dk.getTable(selIdx);
    Vector attrs=table.getTopLevelAttributes();
    if (attrs==null || attrs.size()<1) {
      showMessage("The table has no attributes!",true);
      return;
    }

    // Non-numeric attributes are removed from the end backwards, so the remaining indices stay
    // valid during removal.
    for (int i=attrs.size()-1; i>=0; i--)
      if (!((Attribute)attrs.elementAt(i)).isNumeric())
        attrs.removeElementAt(i);
    if (attrs.size()<1) {
      showMessage("The table has no numeric attributes!",true);
      return;
    }

     //find the attributes with object classes if available
    ModelledObjectInfo objInfos[]=modSet.getObjInfos();

    int clCN=-1;
    // A class column is needed only when several models exist and there is no object information
    // to supply each object's class.
    if (models.size()>1 && (objInfos==null || objInfos.length<1)) {
      //need to ask for the classes of the objects
      lst=new List(Math.max(10,table.getAttrCount()+1));
      IntArray cNs=new IntArray(20,20);
      for (int i=0; i<table.getAttrCount(); i++) {
        Attribute at=table.getAttribute(i);
        if (at.getType()==AttributeTypes.character ||
            at.getType()==AttributeTypes.logical ||
            at.getType()==AttributeTypes.integer) {
          cNs.addElement(i);
          lst.add(at.getName());
        }
      }
      if (cNs.size()<1) {
        showMessage("Object classes not found!",true);
        Dialogs.showMessage(getFrame(),
            "There are "+models.size()+" models for different object classes. "+
            "However, the model description contains no information about "+
            "the object classes. There is also no table column defining "+
            "object classes. Therefore, the models cannot be applied to the given "+
            "object set!",
            "No object classes!");
        return;
      }
      p=new Panel(new BorderLayout());
      Panel p1=new Panel(new ColumnLayout());
      TextCanvas tc=new TextCanvas();
      p1.add(tc);
      tc.addTextLine("There are "+models.size()+" models for different object classes.");
      tc.addTextLine("However, the model description contains no information about "+
                     "the object classes.");
      tc.addTextLine("The classes may be defined in one of the table columns.");
      p1.add(new Label("Which table column defines the object classes?"));
      p.add(p1,BorderLayout.NORTH);
      p.add(lst,BorderLayout.CENTER);
      dia=new OKDialog(getFrame(),"Object classes?",true);
      dia.addContent(p);
      dia.show();
      if (dia.wasCancelled()) return;
      int idx=lst.getSelectedIndex();
      if (idx<0) {
        showMessage("No column with object classes selected!",true);
        return;
      }
      clCN=cNs.elementAt(idx);
    }

    //ask which attribute to use as the independent variable
    lst=new List(Math.max(attrs.size()+1,10));
    for (int i=0; i<attrs.size(); i++)
      lst.add(((Attribute)attrs.elementAt(i)).getName());
    lst.select(attrs.size()-1);
    p=new Panel(new BorderLayout());
    p.add(new Label("Select the attribute to use as the independent variable:"),
          BorderLayout.NORTH);
    p.add(lst,BorderLayout.CENTER);
    Panel p1=new Panel(new ColumnLayout());
    p1.add(new Label("How to deal with independent variable values "+
        "lying out of the model's range?"));

    p1.add(new Label("For values below the lower limit:",Label.CENTER));
    CheckboxGroup cbg=new CheckboxGroup();
    Checkbox cbExtraLow=new Checkbox("extrapolate by means of the model",true,cbg);
    Checkbox cbConstLow=new Checkbox("take the dependent value corresponding to the lower limit",false,cbg);
    p1.add(cbExtraLow);
    p1.add(cbConstLow);

    p1.add(new Label("For values above the upper limit:",Label.CENTER));
    cbg=new CheckboxGroup();
    Checkbox cbExtraHigh=new Checkbox("extrapolate by means of the model",true,cbg);
    Checkbox cbConstHigh=new Checkbox("take the dependent value corresponding to the upper limit",false,cbg);
    p1.add(cbExtraHigh);
    p1.add(cbConstHigh);


    // limits
    Panel p2=new Panel(new RowLayout());
    p2.add(new Label("Lowest valid value of the dependent (modelled) variable:"));
    TextField tfMinVal=new TextField(8);
    p2.add(tfMinVal);
    p1.add(p2);
    p2=new Panel(new RowLayout());
    p2.add(new Label("Highest valid value of the dependent (modelled) variable:"));
    TextField tfMaxVal=new TextField(8);
    p2.add(tfMaxVal);
    p1.add(p2);


    p.add(p1,BorderLayout.SOUTH);
    dia=new OKDialog(getFrame(),"Use the dependency models",true);
    dia.addContent(p);
    dia.show();
    if (dia.wasCancelled()) return;
    int idx=lst.getSelectedIndex();
    if (idx<0) {
      showMessage("No independent variable selected!",true);
      return;
    }
    Attribute indepAt=(Attribute)attrs.elementAt(idx);

    // The states are read now, because the dialog's checkboxes are not consulted again.
    boolean extrapolateLow=cbExtraLow.getState();
    boolean extrapolateHigh=cbExtraHigh.getState();


    // An empty or unparsable field leaves the limit NaN. Both parses run whatever the indentation
    // suggests.
    double depMin=Double.NaN, depMax=Double.NaN;
    String str=tfMinVal.getText();
    if (str!=null)
      try { depMin=Double.parseDouble(str.trim()); } catch (Exception e) {};
      str=tfMaxVal.getText();
      if (str!=null)
        try { depMax=Double.parseDouble(str.trim()); } catch (Exception e) {};

    //if there are class names then put these into a new attribute of the table
    int modClassCN=-1;
    // The class column is appended to the selected table before the prediction columns.
    if (modSet.classAttrName!=null) {
      modClassCN=table.getAttrCount();
      table.addAttribute(table.makeUniqueAttrName(modSet.classAttrName),
                        table.makeUniqueAttrIdForName(modSet.classAttrName),
                        AttributeTypes.character);
      Object[][] namesColors=modSet.getClassNamesAndColors();
      if (namesColors!=null) {
        String clNames[]=new String[namesColors[0].length];
        Color clColors[]=new Color[clNames.length];
        for (int i=0; i<clNames.length; i++) {
          clNames[i]=(String)namesColors[0][i];
          clColors[i]=(Color)namesColors[1][i];
        }
        table.getAttribute(modClassCN).setValueListAndColors(clNames,clColors);
      }
    }
    // aIdx0 is the first prediction column. The prediction for origCNs[j] is written to column
    // aIdx0+j.
    int aIdx0=table.getAttrCount();
    String name="Predicted "+modSet.depAttrName;
    name=table.makeUniqueAttrName(name);
    Attribute depAt=new Attribute(table.makeUniqueAttrIdForName(name),
                                  AttributeTypes.real);
    depAt.setName(name);

    //column numbers of the independent variable values and
    //columns for the predicted values
    int origCNs[]=null; //may be more than one in case of conditional attribute
    // A plain attribute gets one real-valued prediction column. An attribute with children gets
    // one real copy per child, numbered from 1 in child order.
    if (!indepAt.hasChildren()) {
      origCNs=new int[1];
      origCNs[0]=table.getAttrIndex(indepAt);
      table.addAttribute(depAt);
    }
    else {
      origCNs=new int[indepAt.getChildrenCount()];
      for (int i=0; i<indepAt.getChildrenCount(); i++) {
        Attribute child=indepAt.getChild(i);
        origCNs[i]=table.getAttrIndex(child);
        Attribute depChild=child.makeCopy(true);
        depChild.setIdentifier(table.makeUniqueAttrId(depAt.getIdentifier()+"_"+(i+1)));
        depChild.setName(depAt.getName()+" ("+(i+1)+")");
        depChild.setType(AttributeTypes.real);
        depChild.origin=1;
        depAt.addChild(depChild);
        table.addAttribute(depChild);
      }
    }

    //predict the values
    ForecastingModel md=null;
    // A single model is applied to every object, and the class is then recorded as "all".
    if (models.size()<2)
      md=(ForecastingModel)models.elements().nextElement();
    int nPredicted=0;
    for (int i=0; i<table.getObjectCount(); i++) {
      DataRecord rec=table.getDataRecord(i);
      String oId=rec.getId();
      if (oId==null) continue;
      ModelledObjectInfo oInfo=null;
      // Object information is matched by identifier, ignoring case.
      if (objInfos!=null)
        for (int j=0; j<objInfos.length && oInfo==null; j++)
          if (objInfos[j]!=null && oId.equalsIgnoreCase(objInfos[j].id))
            oInfo=objInfos[j];
      String oClass=(oInfo!=null)?oInfo.className:null;
      ForecastingModel model=md;
      // With several models, the class comes from the object information, or else from the chosen
      // class column. A record whose class has no model is skipped.
      if (model==null) {
        //get the name of the class from the table record
        if (oClass==null && clCN>=0)
          oClass=rec.getAttrValueAsString(clCN);
        if (oClass!=null)
        model=(ForecastingModel)models.get(oClass);
      }
      else
        oClass="all";
      if (model==null) continue;

      if (modClassCN>=0)
        rec.setAttrValue(oClass,modClassCN);

      // The descriptor for the object's class is used; failing that, the first stored descriptor
      // is taken.
      DependencyModelDescriptor md_ =
          modSet.getModelDescriptor(oClass);
      if (md_==null) //take any
        md_=modSet.modelDescriptors.elements().nextElement();
      // The independent variable name defaults to "time" when the descriptor has none.
      String ivName=(md_.indepVarName==null)?"time":md_.indepVarName;

      //adjust the modelled value using object-specific information
      //about the distribution of the observed values
      double shift=0, factorLess=1, factorMore=1;
      // The prediction is rescaled about the model median to the object's spread, then shifted to
      // the object's median. The lower factor uses quartiles, else min and max; the upper factor
      // works the same way. Example: data median 50 and Q1 40, model median 30 and Q1 25 give
      // shift 20 and lower factor 2. A result of 28 becomes 30-2*2=26, then 46.
      if (oInfo!=null && !Double.isNaN(oInfo.dataMedian) &&
           !Double.isNaN(md_.modMedian)) {
        shift=oInfo.dataMedian-md_.modMedian;
        if (!Double.isNaN(oInfo.dataQ1) && !Double.isNaN(md_.modQ1) &&
             oInfo.dataMedian>oInfo.dataQ1 && md_.modMedian>md_.modQ1)
          factorLess=(oInfo.dataMedian-oInfo.dataQ1)/(md_.modMedian-md_.modQ1);
        else
          if (!Double.isNaN(oInfo.dataMin) && !Double.isNaN(md_.modMin) &&
               oInfo.dataMedian>oInfo.dataMin && md_.modMedian>md_.modMin)
            factorLess=(oInfo.dataMedian-oInfo.dataMin)/(md_.modMedian-md_.modMin);
        if (!Double.isNaN(oInfo.dataQ3) && !Double.isNaN(md_.modQ3) &&
             oInfo.dataMedian<oInfo.dataQ3 && md_.modMedian<md_.modQ3)
          factorMore=(oInfo.dataQ3-oInfo.dataMedian)/(md_.modQ3-md_.modMedian);
        else
          if (!Double.isNaN(oInfo.dataMax) && !Double.isNaN(md_.modMax) &&
               oInfo.dataMedian<oInfo.dataMax && md_.modMedian<md_.modMax)
            factorMore=(oInfo.dataMax-oInfo.dataMedian)/(md_.modMax-md_.modMedian);
      }

      boolean somePredicted=false;
      for (int j=0; j<origCNs.length; j++) {
        double indepVal=rec.getNumericAttrValue(origCNs[j]);
        if (Double.isNaN(indepVal)) continue;
        // Without extrapolation, an independent value outside the model range is replaced by the
        // nearest limit.
        if (!extrapolateLow && !Double.isNaN(md_.minIndepValue) &&
            indepVal<md_.minIndepValue)
        indepVal=md_.minIndepValue;
        if (!extrapolateHigh && !Double.isNaN(md_.maxIndepValue) &&
            indepVal>md_.maxIndepValue)
        indepVal=md_.maxIndepValue;
        // The observation carries only the independent value under the model's variable name; its
        // dependent value is NaN.
        Observation dataPoint=new Observation(Double.NaN);
        dataPoint.setIndependentValue(ivName,indepVal);
        double result=Double.NaN;
        // A failing forecast is treated like a NaN result, so nothing is written for that column.
        try {
          result=model.forecast(dataPoint);
        } catch (Exception ex) {
          result=Double.NaN;
        }
        if (!Double.isNaN(result)) {
          if (!Double.isNaN(md_.modMedian)) {
            if (result<md_.modMedian)
              result=md_.modMedian-factorLess*(md_.modMedian-result);
            else
              if (result>md_.modMedian)
                result=md_.modMedian+factorMore*(result-md_.modMedian);
          }
          result+=shift;
          // The adjusted result is clamped to the user's limits, when they are given.
          if (!Double.isNaN(depMin) && result<depMin)
            result=depMin;
          else if (!Double.isNaN(depMax) && result>depMax)
            result=depMax;

          rec.setNumericAttrValue(result,aIdx0+j);
          somePredicted=true;
        }
      }
      // An object counts as predicted when at least one of its columns got a value.
      if (somePredicted)
        ++nPredicted;
    }
    if (nPredicted<1)
      showMessage("Could not make a prediction for any object!",true);
    else
      showMessage("Prediction has been made for "+nPredicted+" objects.",false);
    return;
  }
}
