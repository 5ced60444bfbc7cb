/*
 * Converts a table of timed state records, where each record is one state, activity or place visit
 * within a sequence, into state machines: one shared topology of distinct states and the
 * transitions between them, plus per-machine counts and durations, stored in a
 * StateMachinesContainer table. run drives a chain of modal dialogs that pick the tables, column
 * meanings, time formats, transformation mode and filtering thresholds, then calls
 * buildStateMachines and registers the result with the data loader. Records are first sorted with
 * compare so that each sequence's records are adjacent and time-ordered. A single pass then tracks
 * the last state and time of every sequence to add nodes and links. An optional frame lets the
 * user call reAggregateSequences, which recounts frequencies on the same topology under the
 * current filters; its update button copies the results into table records, and all these steps
 * read the column numbers, mode and interval settings that run stores in instance fields.
 */
package spade.analysis.tools.moves;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import spade.analysis.system.DataLoader;
import spade.analysis.system.ESDACore;
import spade.analysis.system.FilterManager;
import spade.analysis.tools.BaseAnalyser;
import spade.analysis.tools.TableAttrSemanticsUI;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.Dialogs;
import spade.lib.basicwin.Line;
import spade.lib.basicwin.OKDialog;
import spade.lib.basicwin.RowLayout;
import spade.lib.basicwin.SelectDialog;
import spade.lib.util.Comparator;
import spade.lib.util.LinkObject;
import spade.lib.util.QSortAlgorithm;
import spade.lib.util.StateMachine;
import spade.lib.util.StateMachineData;
import spade.lib.util.StringUtil;
import spade.lib.util.Topology;
import spade.time.Date;
import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.time.TimeUtil;
import spade.time.ui.SetTimeBreaksUI;
import spade.time.ui.TimeFormatUI;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeDataPortion;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.ObjectFilter;
import spade.vis.database.StateMachinesContainer;
import spade.vis.spec.DataSourceSpec;
import spade.vis.spec.StateMachinesDescriptor;

/**
* This procedure  converts data about states / activities / transitions
* in a table representing sequences of actions  into state machines.
* The main result is a nodal network (topology) of all distinct states
* with links corresponding to transitions. To each state and link (transition),
* the information about the numbers of corresponding events and 
* the durations of states/transitions is attached. The network topology
* and the state data and link data are saved in a special table class
* (spade.vis.database.StateMachinesContainer)
* Options: ignore short stays, ignore transitions with too long duration,
* ignore loops (transitions to the same state).
*/

public class TransformToStateMachines extends BaseAnalyser
                  implements Comparator, ItemListener, ActionListener,
                             PropertyChangeListener
{
  /**
   * Meanings offered for the input table's columns; their order fixes the order of the column
   * numbers returned by TableAttrSemanticsUI, which run copies into seqIdColN, stateIdColN,
   * moverIdColN, timeColN, time2ColN, durColN and seqTimeColN in that order.
   */
  public static final String[] souTableContents={
    "identifiers of state sequences or trajectories",
    "identifiers of states, activities, or visited places",
    "identifiers of objects that change their states",
    "start time moments of states / activities / place visits",
    "end time moments of states / activities / place visits",
    "durations of states / activities / place visits",
    "dates or times when the entire sequences occurred"
  };
  /**
   * Passed to TableAttrSemanticsUI together with souTableContents as the number of mandatory
   * contents; buildStateMachines itself refuses to work only when the sequence id column is
   * missing.
   */
  public static final int nMandContents=2;
  /**
  * Elementary objects are considered as sequential,
  * individual behaviours over the whole time span are represented.
  */
  public static final int IndividualWholeTime=1;
  /**
  * Elementary objects are considered as entity behaviours
  * collective behaviour for each time step is found.
  */
  public static final int CollectiveByTimeSteps=2;

  /**
   * Input records, one per state occurrence; set in run from the selected table and read by
   * buildStateMachines, reAggregateSequences and the listeners.
   */
  protected DataTable elementData=null; // state/activity/place/whatever records
  /**
   * Optional second table whose objects are whole sequences; its object filter can exclude all
   * records of a sequence at once. Null when not chosen, or when it is dropped after the id
   * correspondence check.
   */
  protected AttributeDataPortion sequenceData=null; // data about entire sequences
  /**
   * Set from the dialog checkbox and reset to false whenever sequenceData is dropped.
   */
  protected boolean useSequenceFilter=false; // whether a filter of sequenceData
  // should be taken into account
  /**
   * Column numbers of sequence id, date/time (moment) of a sequence,
   * state/activity/place id, mover id, start time, end time, and duration
   */
  private int seqIdColN=-1, seqTimeColN=-1,
              stateIdColN=-1, moverIdColN=-1,
              timeColN=-1, time2ColN=-1, durColN=-1;
  /*
   * Temporal unit in which durations in the items table are measured,
   * if numeric attribute representing the durations is specified
   */
  protected char dataDurUnit='\0';
  /**
   * Whether state and transition durations are accumulated; run turns computeStateDurations off
   * when the table has neither a duration column nor both start and end columns.
   */
  protected boolean computeStateDurations=true,
                    computeTransDurations=false;
  /**
   * Switches buildStateMachines and reAggregateSequences between one machine per sequence and one
   * machine per time interval; buildStateMachines falls back to IndividualWholeTime when no time
   * breaks exist.
   */
  protected int transformMode=IndividualWholeTime;
  /**
  * Two possible interpretations are possible:
  * (1) the elementary objects are considered as sequential,
  * individual behaviors take place during the whole timeSpan
  * (2) the elementary objects are considered as entity behaviors
  * collective behavior in some time step is to be found.
  */
  protected TimeReference timeSpan=null;
  /**
   * Start moments of the time intervals in CollectiveByTimeSteps mode, as returned by
   * SetTimeBreaksUI; with them intervalLength and the cycle settings below are passed unchanged to
   * TimeUtil.getIndexesOfTimeIntervals.
   */
  protected Vector<TimeMoment> timeBreaks=null;
  protected int intervalLength=-1;
  /**
   * When true the intervals repeat in a cycle of nCycleElements units of cycleUnit, so there is
   * one machine per break instead of one more, and the last interval wraps round to the first
   * break.
   */
  protected boolean useCycle=false;
  protected char cycleUnit='\0';
  protected int nCycleElements=0;
  /**
   * Result table; kept so that re-aggregation and table updates work on the same machines, rows
   * and topology.
   */
  protected StateMachinesContainer stmTable=null;
  /**
   * Column index of the optional state-sequence string column in stmTable, or -1 when none was
   * created.
   */
  protected int stateSeqCN=-1;

  /**
   * Threshold controls built in run; the same component objects are later moved into the
   * re-aggregation frame and read again by reAggregateSequences, so edits made there take effect.
   * Each may stay null when its row was not offered.
   */
  protected Checkbox cbStayDuration=null;
  protected Checkbox cbTransDuration=null;
  protected Checkbox cbIgnoreLoops=null;
  protected Checkbox cbLoopDuration=null;
  protected TextField tfStayDuration=null;
  protected TextField tfTransDuration=null;
  protected TextField tfLoopDuration=null;
  protected Choice chStayDurationUnit=null;
  protected Choice chTransDurationUnit=null;
  protected Choice chLoopDurationUnit=null;

  /**
   * Controls of the re-aggregation frame; bUpdateTable is enabled only between a re-aggregation
   * and the transfer of its results into the records.
   */
  protected Checkbox cbDynamic=null;
  protected Button bReAggregate=null;
  protected Button bUpdateTable=null;
  protected Frame uiFrame=null;

  /**
   * Drives the whole procedure through a series of modal dialogs; returning at any cancel before
   * the build leaves no table added. The fields set here (column numbers, mode, time breaks, UI
   * controls) are read later by buildStateMachines, reAggregateSequences and the listeners.
   */
  public void run(ESDACore core) {
    if (core==null)
      return;
    this.core=core;
    DataLoader dataLoader=core.getDataLoader();
    if (dataLoader==null || dataLoader.getTableCount()<1) {
      showMessage("No data for constructing state machines!",true);
      return;
    }

    // Two lists holding the same table names, one for the element table and one for the optional
    // sequence table; index i in either list is table i of the loader.
    List tList=new List(Math.min(10,dataLoader.getTableCount()));
    List dList=new List(Math.min(10,dataLoader.getTableCount()));
    for (int i=0; i<dataLoader.getTableCount(); i++) {
      AttributeDataPortion tbl=dataLoader.getTable(i);
      tList.add(tbl.getName());
      dList.add(tbl.getName());
    }
    // Preselects the most recently added table as the element table.
    tList.select(tList.getItemCount()-1);
    Panel p=new Panel(new BorderLayout());
    p.add(new Label(
        "Select a table specifying sequences of states (activities, visited places, ...):"),
        BorderLayout.NORTH);
    p.add(tList,BorderLayout.CENTER);
    Checkbox cbElementFilter=new Checkbox("Account for the current filter of the sequence elements, if any",true);
    p.add(cbElementFilter,BorderLayout.SOUTH);
    Panel mainP=new Panel(new GridLayout(2,1,0,10));
    mainP.add(p);

    p=new Panel(new BorderLayout());
    Checkbox cbSeqObj=new Checkbox("The following table refers to the entire sequences:",false);
    p.add(cbSeqObj,BorderLayout.NORTH);
    p.add(dList,BorderLayout.CENTER);
    Checkbox cbSequenceFilter=
        new Checkbox("Account for the current filter of the entire sequences, if any",true);
    p.add(cbSequenceFilter,BorderLayout.SOUTH);
    mainP.add(p);
    p=new Panel(new ColumnLayout());
    p.add(new Line(false));
    Checkbox cbComputeStateDurations=new Checkbox("Compute state durations",true);
    Checkbox cbComputeTransDurations=new Checkbox("Compute transition durations",false);
    p.add(cbComputeStateDurations);
    p.add(cbComputeTransDurations);

    Panel pp=new Panel(new BorderLayout());
    pp.add(mainP,BorderLayout.CENTER);
    pp.add(p,BorderLayout.SOUTH);

    // The first dialog gathers both table choices and the two duration options; the duration
    // checkbox states are read only just before building.
    OKDialog okd=new OKDialog(core.getUI().getMainFrame(),"Table with input sequences?",true);
    okd.addContent(pp);
    okd.show();
    if (okd.wasCancelled())
      return;

    int tIdx=tList.getSelectedIndex();
    if (tIdx<0)
      return;
    // Only a DataTable can receive the time conversions and time references done below, so other
    // table kinds stop the procedure.
    AttributeDataPortion table=dataLoader.getTable(tIdx);
    if (!(table instanceof DataTable)) {
      showMessage("The table is not an instance of DataTable",true);
      return;
    }
    elementData=(DataTable)table;
    boolean useElementFilter=cbElementFilter.getState();

    // The second table is used only if its checkbox is set and a different table is selected;
    // choosing the same table asks whether to go on without it, leaving sequenceData null.
    if (cbSeqObj.getState()) {
      int stIdx=dList.getSelectedIndex();
      if (stIdx>=0) {
        if (stIdx==tIdx) {
          String err="The same table cannot refer both to sequence elements and to entire sequences!";
          showMessage(err,true);
          if (!Dialogs.askYesOrNo(getFrame(),
                err+" The selection of the second table will be ignored; hence, no filter of the "+
                "entire sequences will be used at any time. Do you wish to continue?",
                "Ignore selection?"))
            return;
        }
        else {
          sequenceData=dataLoader.getTable(stIdx);
          useSequenceFilter=cbSequenceFilter.getState();
        }
      }
    }
    // Lets the user map columns to the meanings in souTableContents; isOK is false for a table
    // that cannot supply them.
    TableAttrSemanticsUI semUI=new TableAttrSemanticsUI(table,
        souTableContents,nMandContents);
    if (!semUI.isOK()) {
      String err=semUI.getErrorMessage();
      if (err!=null)
        showMessage(err,true);
      else
        showMessage("Inappropriate table!",true);
      return;
    }
    p=new Panel(new BorderLayout());
    p.add(new Label("Specify the table columns with the given contents:"),
        BorderLayout.NORTH);
    p.add(semUI,BorderLayout.CENTER);
    okd=new OKDialog(core.getUI().getMainFrame(),"Specify meanings of table columns",true);
    okd.addContent(p);
    okd.show();
    if (okd.wasCancelled())
      return;
    // One column number per meaning, in souTableContents order; a negative value is treated by all
    // later code as no such column.
    int colIdxMeaning[]=semUI.getColumnNumbers();
    seqIdColN=colIdxMeaning[0];
    stateIdColN=colIdxMeaning[1];
    moverIdColN=colIdxMeaning[2];
    timeColN=colIdxMeaning[3];
    time2ColN=colIdxMeaning[4];
    durColN=colIdxMeaning[5];
    seqTimeColN=colIdxMeaning[6];

    // Counts how many sequence ids of the element table occur as object ids in the sequence table;
    // rebuildObjectIndex is called first so that indexOf searches the current objects.
    if (sequenceData!=null) {
      showMessage("Checking the correspondence between the sequence identifiers in two tables...",false);
      Vector seqIds=elementData.getAllAttrValuesAsStrings(seqIdColN);
      if (seqIds==null || seqIds.isEmpty()) {
        showMessage("No sequence identifiers found!",true);
        return;
      }
      showMessage(seqIds.size()+" identifiers retrieved from first table, looking in the second table ...",false);
      sequenceData.rebuildObjectIndex();
      int nFound=0;
      for (int i=0; i<seqIds.size(); i++) {
        if (sequenceData.indexOf((String)seqIds.elementAt(i))>=0)
          ++nFound;
        // Progress is reported after every 1000 checked ids.
        if ((i+1)%1000==0)
          showMessage((i+1)+" identifiers checked, "+nFound+" found in the second table",false);
      }
      // With no match at all the sequence table is useless: continuing drops it together with its
      // filter, otherwise the procedure ends.
      if (nFound<1) {
        String err="No correspondence between sequence identifiers in the two tables!";
        showMessage(err,true);
        if (!Dialogs.askYesOrNo(getFrame(),
            err+" The selection of the second table will be ignored; hence, no filter of the "+
                "entire sequences will be used at any time. Do you wish to continue?",
                "Ignore selection?"))
          return;
        else {
          sequenceData=null;
          useSequenceFilter=false;
        }
      }
      else
      if (nFound<seqIds.size()) {
        float perc=100f*nFound/seqIds.size();
        String err="Only "+nFound+" out of "+seqIds.size()+
                 " sequence identifiers occurring in the first table ("+
                 StringUtil.doubleToStr(perc,2)+"%) exist also in the second table.";
        showMessage(err,true);
        SelectDialog selDia=new SelectDialog(getFrame(),"Sequence identifiers problem",
            "No full correspondence between sequence identifiers!");
        selDia.addLabel(err);
        selDia.addLabel("Select what is suitable:");
        selDia.addOption("Ignore the selection of the sequence data table *","ignore",true);
        selDia.addComponent(new Label("* no sequence filter will be used at any time"));
        selDia.addOption("Take only the sequences occurring in both tables","common",false);
        selDia.addOption("Cancel the procedure","cancel",false);
        selDia.show();
        if (selDia.wasCancelled() || selDia.getSelectedOptionId().equals("cancel"))
          return;
        if (selDia.getSelectedOptionId().equals("ignore")) {
          sequenceData=null; useSequenceFilter=false;
        }

      }
      else
        showMessage("All "+nFound+" sequence identifiers found in the sequence data table!",false);
    }

    // Visits the start time, end time and sequence time columns; any of them holding no TimeMoment
    // yet is converted in place from strings, using up to 50 sample values to let the user
    // describe the date/time scheme.
    for (int c=0; c<3; c++) {
      int timeCN=(c==0)?timeColN:((c==1)?time2ColN:seqTimeColN);
      if (timeCN<0)
        continue;
      if (tableColumnContainsTimes(elementData,timeCN))
        continue;
      String scheme=null;
      Attribute attr=table.getAttribute(timeCN);
      Vector v=table.getKAttrValuesAsStrings(attr.getIdentifier(),50);
      if (v==null || v.size()<1) {
        showMessage("No values in table column \""+attr.getName()+"\"!",true);
        return;
      }
      TimeFormatUI tfUI=new TimeFormatUI("The string values in column \""+attr.getName()+
         "\" need to be transformed into time moments.\n"+
         "Provide information for interpreting the string values as dates and/or times.",v);
      okd=new OKDialog(getFrame(),"Transform strings into dates/times",true);
      okd.addContent(tfUI);
      okd.show();
      String err=tfUI.getErrorMessage();
      if (err!=null) {
        showMessage(err,true);
      }
      // The error message is shown before the cancel check, so a cancelled dialog may still report
      // it.
      if (okd.wasCancelled())
        return;
      scheme=tfUI.getScheme();
      DataTable.setTimesInTableColumn(elementData,timeCN,scheme);
    }

    // Time references per record come from start plus end times, or from start plus duration when
    // there is no end column but a duration column.
    if (timeColN>=0) {
      // If needed, try to build time references for the data
      boolean useDurations=time2ColN<0 && durColN>=0;
      elementData.setTimeReferences(timeColN,(useDurations)?durColN:time2ColN,useDurations);
      // The data loader, when it is a listener, is told that the table has just become
      // time-referenced.
      if (elementData.isTimeReferenced() &&
          dataLoader instanceof PropertyChangeListener) {
        elementData.addPropertyChangeListener((PropertyChangeListener)dataLoader);
        elementData.notifyPropertyChange("got_time_references",null,null);
      }
    }
    // One sample start value decides whether times exist at all and, when it is a Date, which time
    // units are offered; without it timeColN becomes -1 and all time-based options below are
    // skipped.
    Object val=elementData.getSampleAttrValue(timeColN);
    TimeMoment timeSample=(val!=null && (val instanceof TimeMoment))?
                          (TimeMoment)val:null;
    if (timeSample==null) {
      showMessage("No times in table records!",true);
      timeColN=-1;
    }
    // The mode choice is offered only when the data span a positive duration; otherwise the
    // individual mode stays.
    timeSpan=elementData.getTimeSpan();
    if (timeSpan!=null && timeSpan.getDuration()>0) {
      SelectDialog selDia=new SelectDialog(getFrame(),"Transformation mode?",
          "What to represent by state machines?");
      selDia.addOption("individual behaviours during the whole time","individual",true);
      selDia.addOption("collective behaviour by time intervals","collective",false);
      selDia.show();
      if (selDia.wasCancelled())
        return;
      // Collective mode needs time breaks, and an empty set ends the procedure; timeSpan is
      // narrowed to the start and end chosen in the dialog.
      if (selDia.getSelectedOptionId().equals("collective")) {
        transformMode=CollectiveByTimeSteps;
        SetTimeBreaksUI tdUI=new SetTimeBreaksUI(timeSpan.getValidFrom(),
            timeSpan.getValidUntil());
        OKDialog dia=new OKDialog(getFrame(), "Aggregation by time steps", true);
        dia.addContent(tdUI);
        dia.show();
        if (dia.wasCancelled())
          return;
        timeBreaks=tdUI.getTimeBreaks();
        if (timeBreaks==null || timeBreaks.size()<1)
          return;
        intervalLength=tdUI.getIntervalLength();
        timeSpan.setValidFrom(tdUI.getStart());
        timeSpan.setValidUntil(tdUI.getEnd());
        useCycle=tdUI.useCycle();
        cycleUnit=tdUI.getCycleUnit();
        nCycleElements=tdUI.getNCycleElements();
      }
    }
    // Thresholds stay 0, meaning switched off, unless set in the following dialog; once converted
    // they are in the time units of the data.
    boolean ignoreAllLoops=false;
    long minStayDuration=0,maxTransDuration=0,minLoopDuration=0;
    dataDurUnit='\0';

    if (timeColN>=0) {
      mainP=new Panel(new ColumnLayout());
      Choice chDataDurationUnit=null;
      // Asked only for a duration column with Date times: the chosen unit lets numeric durations
      // be rescaled to the data's precision while building.
      if (durColN>=0 && timeSample instanceof Date) {
        p=new Panel(new RowLayout(5,5));
        p.add(new Label("Time unit for durations in data?"));
        TimeMoment t=timeSample.getCopy();
        t.setPrecision(t.getMinPrecision());
        chDataDurationUnit=TimeUtil.makeTimeUnitsChoice(t);
        p.add(chDataDurationUnit);
        mainP.add(p);
      }
      // The stay threshold needs stay durations, so it appears only with a duration or end-time
      // column; the same holds for the loop-duration row below.
      if (durColN>=0 || time2ColN>=0) {
        p=new Panel(new RowLayout(5,5));
        cbStayDuration=new Checkbox("Ignore stays in places/states with duration below",false);
        p.add(cbStayDuration);
        tfStayDuration=new TextField(10);
        p.add(tfStayDuration);
        if (timeSample instanceof Date) {
          TimeMoment t=timeSample.getCopy();
          t.setPrecision(t.getMinPrecision());
          chStayDurationUnit=TimeUtil.makeTimeUnitsChoice(t);
          p.add(chStayDurationUnit);
        }
        mainP.add(p);
      }
      p=new Panel(new RowLayout(5,5));
      cbTransDuration=new Checkbox("Ignore transitions with duration over",false);
      p.add(cbTransDuration);
      tfTransDuration=new TextField(10);
      p.add(tfTransDuration);
      chTransDurationUnit=null;
      // For Date times the transition limit is preset to 3 hours and switched on.
      if (timeSample instanceof Date) {
        TimeMoment t=timeSample.getCopy();
        t.setPrecision(t.getMinPrecision());
        chTransDurationUnit=TimeUtil.makeTimeUnitsChoice(t);
        tfTransDuration.setText("3");
        TimeUtil.setPrecision(chTransDurationUnit,'h');
        cbTransDuration.setState(true);
        p.add(chTransDurationUnit);
      }
      mainP.add(p);
      p=new Panel(new RowLayout(5,5));
      cbIgnoreLoops=new Checkbox("Ignore loops = transitions to the same place/state",false);
      p.add(cbIgnoreLoops);
      mainP.add(p);
      cbLoopDuration=null;
      tfLoopDuration=null;
      chLoopDurationUnit=null;
      if (durColN>=0 || time2ColN>=0) {
        p=new Panel(new RowLayout(5,5));
        cbLoopDuration=new Checkbox("Ignore only loops with transition duration below",false);
        p.add(cbLoopDuration);
        tfLoopDuration=new TextField(10);
        p.add(tfLoopDuration);
        if (timeSample instanceof Date) {
          TimeMoment t=timeSample.getCopy();
          t.setPrecision(t.getMinPrecision());
          chLoopDurationUnit=TimeUtil.makeTimeUnitsChoice(t);
          p.add(chLoopDurationUnit);
        }
        mainP.add(p);
      }
      okd=new OKDialog(getFrame(),"Ignore some states and/or transitions?",true);
      okd.addContent(mainP);
      okd.show();
      // Cancelling this dialog keeps all thresholds at 0 but continues the procedure.
      if (!okd.wasCancelled()) {
        if (chDataDurationUnit!=null)
          dataDurUnit=TimeUtil.getSelectedPrecision(chDataDurationUnit);
        // Each entered number is multiplied by TimeUtil.getTargetUnitDuration for the sample's
        // precision and the chosen unit, so that it can be compared directly with differences of
        // the data's time moments; unparsable text shows an error and leaves the threshold at 0.
        if (cbStayDuration!=null && cbStayDuration.getState()) {
          String str=tfStayDuration.getText();
          if (str!=null) {
            try {
              minStayDuration=Long.parseLong(str.trim());
              if (minStayDuration>0) {
                char unit=(chStayDurationUnit!=null)?TimeUtil.getSelectedPrecision(chStayDurationUnit):'\0';
                minStayDuration*=TimeUtil.getTargetUnitDuration(timeSample.getPrecision(),unit);
              }
            } catch (Exception ex) {
              showMessage("Illegal value for the minimal stay duration!",true);
              System.err.println("Illegal value for the minimal stay duration!");
            }
          }
        }
        if (cbTransDuration.getState()) {
          String str=tfTransDuration.getText();
          if (str!=null) {
            try {
              maxTransDuration=Long.parseLong(str.trim());
              if (maxTransDuration>0) {
                char unit=(chTransDurationUnit!=null)?TimeUtil.getSelectedPrecision(chTransDurationUnit):'\0';
                maxTransDuration*=TimeUtil.getTargetUnitDuration(timeSample.getPrecision(),unit);
              }
            } catch (Exception ex) {
              showMessage("Illegal value for the maximal transition duration!",true);
              System.err.println("Illegal value for the maximal transition duration!");
            }
          }
        }
        ignoreAllLoops=cbIgnoreLoops.getState();
        if (cbLoopDuration!=null && cbLoopDuration.getState()) {
          String str=tfLoopDuration.getText();
          if (str!=null) {
            try {
              minLoopDuration=Long.parseLong(str.trim());
              if (minLoopDuration>0) {
                char unit=(chLoopDurationUnit!=null)?TimeUtil.getSelectedPrecision(chLoopDurationUnit):'\0';
                minLoopDuration*=TimeUtil.getTargetUnitDuration(timeSample.getPrecision(),unit);
              }
            } catch (Exception ex) {
              showMessage("Illegal value for the minimal loop duration!",true);
              System.err.println("Illegal value for the minimal loop duration!");
            }
          }
          // A positive minimum loop duration overrides ignoring all loops, so that only loops
          // shorter than that minimum are dropped.
          if (minLoopDuration>0)
            ignoreAllLoops=false;
        }
      }
    }
    // The sequence-string column is offered only for individual behaviours, where each machine
    // stands for exactly one sequence.
    boolean sequencesToColumn=transformMode==IndividualWholeTime && Dialogs.askYesOrNo(getFrame(),
        "Create a table column containing the state sequences as strings?","State sequences as strings?");

    showMessage("Constructing state machines...",false);
    computeStateDurations=cbComputeStateDurations.getState();
    computeTransDurations=cbComputeTransDurations.getState();
    // State durations can exist only with a duration column or with both start and end columns,
    // whatever the checkbox says.
    boolean hasStateDurations=durColN>=0 || (timeColN>=0 && time2ColN>=0);
    computeStateDurations=computeStateDurations && hasStateDurations;

    stmTable=buildStateMachines(useElementFilter,minStayDuration,
                      maxTransDuration,minLoopDuration,ignoreAllLoops,sequencesToColumn);
    if (stmTable==null)
      return;
    // Individual machines carry sequence ids as their ids, so the result is tagged with the entity
    // set identifier of the sequence table.
    if (transformMode==IndividualWholeTime && sequenceData!=null)
      stmTable.setEntitySetIdentifier(sequenceData.getEntitySetIdentifier());

    dataLoader.addTable(stmTable);
    // Machines get times only in collective mode or from the sequence time column, and only then
    // is the table processed as time-referenced.
    if (transformMode==CollectiveByTimeSteps || seqTimeColN>=0)
      dataLoader.processTimeReferencedObjectSet(stmTable);
    if (transformMode==CollectiveByTimeSteps)
      stmTable.setNatureOfItems(2);

    // register the state machines descriptor in the data source specification
    StateMachinesDescriptor smd=stmTable.makeStateMachinesDescriptor();
    // The descriptor is stored in the table's data source specification, which is created, named
    // after the table, when the table has none.
    if (smd!=null) {
      DataSourceSpec spec=stmTable.getDataSource();
      if (spec==null) {
        spec=new DataSourceSpec();
        stmTable.setDataSource(spec);
        spec.name = stmTable.getName();
      }
      if (spec.descriptors==null)
        spec.descriptors=new Vector<>(5,5);
      spec.descriptors.addElement(smd);
    }

    // The rest builds the optional re-aggregation frame; answering no finishes with the result
    // table already added.
    if (!Dialogs.askYesOrNo(getFrame(),
        "Construct an interactive interface for re-aggregation of the state sequences "+
        "in response to filtering of the input data (state records)?",
        "Construct re-aggregation tool?"))
      return;

    String tblName=Dialogs.askForStringValue(getFrame(),"Table name?",stmTable.getName(),
        "You may edit the name of the table containing the aggregated state sequences "+
        "(state machines).","Edit table name",true);
    if (tblName!=null)
      stmTable.setName(tblName);

    mainP=new Panel(new ColumnLayout());
    mainP.add(new Label("Re-aggregation of state sequences from table"));
    mainP.add(new Label(elementData.getName(),Label.CENTER));
    mainP.add(new Label("Aggregation results (state machines) are contained in table"));
    mainP.add(new Label(stmTable.getName(),Label.CENTER));
    mainP.add(new Line(false));
    cbDynamic=new Checkbox("Dynamically re-aggregate the data whenever the filter changes",false);
    mainP.add(cbDynamic);
    cbDynamic.addItemListener(this);
    bReAggregate=new Button("Re-aggregate data");
    bReAggregate.setActionCommand("re-aggregate");
    bReAggregate.addActionListener(this);
    p=new Panel(new FlowLayout(FlowLayout.CENTER,30,3));
    p.add(bReAggregate);
    bUpdateTable=new Button("Update the table *");
    bUpdateTable.setActionCommand("update_table");
    bUpdateTable.addActionListener(this);
    bUpdateTable.setEnabled(false);
    p.add(bUpdateTable);
    mainP.add(p);
    mainP.add(new Label("* Transfer values from state machines to table records",Label.RIGHT));
    // Adding the existing threshold controls to new panels moves them out of the closed dialog,
    // because an AWT component has only one parent; reAggregateSequences reads their current
    // states.
    if (cbStayDuration!=null || cbTransDuration!=null || cbIgnoreLoops!=null) {
      mainP.add(new Line(false));
      mainP.add(new Label("Constraints for state data selection:",Label.CENTER));
      if (cbStayDuration!=null) {
        p=new Panel(new RowLayout(5,5));
        p.add(cbStayDuration);
        p.add(tfStayDuration);
        if (chStayDurationUnit!=null)
          p.add(chStayDurationUnit);
        mainP.add(p);
      }
      if (cbTransDuration!=null) {
        p=new Panel(new RowLayout(5,5));
        p.add(cbTransDuration);
        p.add(tfTransDuration);
        if (chTransDurationUnit!=null)
          p.add(chTransDurationUnit);
        mainP.add(p);
      }
      if (cbIgnoreLoops!=null) {
        p=new Panel(new RowLayout(5,5));
        p.add(cbIgnoreLoops);
        mainP.add(p);
      }
      if (cbLoopDuration!=null) {
        p=new Panel(new RowLayout(5,5));
        p.add(cbLoopDuration);
        p.add(tfLoopDuration);
        if (chLoopDurationUnit!=null)
          p.add(chLoopDurationUnit);
        mainP.add(p);
      }
    }
    mainP.add(new Line(false));
    Button b=new Button("Close");
    b.setActionCommand("close");
    b.addActionListener(this);
    p=new Panel(new FlowLayout(FlowLayout.CENTER,0,3));
    p.add(b);
    mainP.add(p);
    uiFrame = new Frame("Re-aggregation of state sequences");
    uiFrame.setLayout(new BorderLayout());
    uiFrame.add(mainP, BorderLayout.CENTER);
    core.getDisplayProducer().addAndShowWindow(uiFrame);
    // From here on this object listens to the element table, so changes of its records trigger
    // re-aggregation and its destruction closes the frame.
    elementData.addPropertyChangeListener(this);
  }

  /**
   * Builds machines from the records passing the filters: sorts them, gives each sequence id an
   * index, creates the machines (one per sequence or one per time interval), then walks the
   * records once, adding states and transitions to one shared Topology and to the machines.
   * Returns null after a message when nothing can be built.
   */
  protected StateMachinesContainer buildStateMachines(boolean useSequenceElementFilter,
              long minStayDuration, long maxTransitDuration,
              long minLoopDuration, boolean ignoreAllLoops, boolean sequencesToColumns) {
    if (elementData==null || seqIdColN<0) {
      showMessage("No data for building state machines!",true);
      return null;
    }
    Vector<DataRecord> records=new Vector<DataRecord>(elementData.getDataItemCount(),10);
    // The element filter is applied only when requested; the sequence filter only when a sequence
    // table was kept and its checkbox set.
    ObjectFilter filter=(useSequenceElementFilter)?elementData.getObjectFilter():null;
    boolean filtered=filter!=null && filter.areObjectsFiltered();
    ObjectFilter seqFilter=(useSequenceFilter && sequenceData!=null)?sequenceData.getObjectFilter():null;
    boolean seqFiltered=seqFilter!=null && seqFilter.areObjectsFiltered();
    String prevSeqId=null;
    boolean seqActive=true;
    for (int i=0; i<elementData.getDataItemCount(); i++)
      if (!filtered || filter.isActive(elementData.getDataItemId(i))) {
        DataRecord rec=elementData.getDataRecord(i);
        // isActive is asked only when the id differs from the previous record's, so a run of
        // records with the same id costs one lookup.
        if (seqFiltered) {
          String seqId=rec.getAttrValueAsString(seqIdColN);
          if (seqId==null)
            continue;
          if (!seqId.equals(prevSeqId)) {
            prevSeqId=seqId;
            seqActive=seqFilter.isActive(seqId);
          }
          if (!seqActive)
            continue;
        }
        records.addElement(rec);
      }
    // compare orders by sequence time, sequence id, start time, then original position, so each
    // sequence's records follow one another in time order.
    QSortAlgorithm.sort(records,this,false);
    showMessage("Constructing state machines: "+records.size()+
                " state records retrieved and sorted",false);
    if (transformMode==CollectiveByTimeSteps &&
        (timeBreaks==null || timeBreaks.isEmpty())) {
      transformMode=IndividualWholeTime;
    }
    // Distinct ids in sorted order: an id is added only when it differs from the last one added,
    // e.g. a, a, b, b, b, c gives a, b, c.
    Vector<String> seqIds=new Vector<String>(records.size()/5,1000);
    for (int i=0; i<records.size(); i++) {
      DataRecord rec=records.elementAt(i);
      String id=rec.getAttrValueAsString(seqIdColN);
      if (id==null)
        continue;
      if (seqIds.isEmpty() || !id.equals(seqIds.lastElement()))
        seqIds.addElement(id);
    }
    if (seqIds==null || seqIds.isEmpty()) {
      showMessage("No sequence identifiers found!",true);
      return null;
    }
    int nSeq=seqIds.size();
    showMessage("Constructing state machines: "+nSeq+" distinct sequence identifiers extracted",false);

    // Per-sequence scan state, indexed like seqIds: the last state entered and the time it ended,
    // or started when no end is known.
    String lastPlaceIds[]=new String[nSeq];
    TimeMoment lastPlaceTimes[]=(timeColN>=0)?new TimeMoment[nSeq]:null;
    Topology topology=new Topology();
    // Maps each id to its index; the capacity of about nSeq/0.75 keeps the table from rehashing
    // while it is filled.
    Hashtable<String, Integer> hashSM=new Hashtable<String, Integer>(Math.round(nSeq*1.33f));
    for (int i=0; i<seqIds.size(); i++) {
      hashSM.put(seqIds.elementAt(i).toString(),i);
      lastPlaceIds[i]=null;
      if (lastPlaceTimes!=null)
        lastPlaceTimes[i]=null;
    }
    StateMachine stateMachines[]=null;
    String sequences[]=null;
    // Individual mode: one machine per sequence, with the sequence id as its id.
    if (transformMode==IndividualWholeTime) {
      stateMachines=new StateMachine[nSeq];
      if (sequencesToColumns)
        sequences=new String[nSeq];
      for (int i=0; i<nSeq; i++) {
        stateMachines[i]=new StateMachine();
        stateMachines[i].id=seqIds.elementAt(i).toString();
        if (sequences!=null)
          sequences[i]=null;
      }
    }
    else { //behaviour in time steps
      // Collective mode without a cycle has one extra machine for the span before the first break,
      // e.g. 3 breaks give 4 machines covering start..b0, b0..b1, b1..b2 and b2..end; with a cycle
      // 3 breaks give 3 machines and the last one runs to the first break.
      stateMachines=new StateMachine[(useCycle)?timeBreaks.size():timeBreaks.size()+1];
      char minPrec=timeSpan.getValidFrom().getMinPrecision();
      if (!useCycle) {
        stateMachines[0]=new StateMachine();
        stateMachines[0].id=timeSpan.getValidFrom().toString();
        stateMachines[0].time=timeSpan.getValidFrom().getCopy();
        stateMachines[0].time.setPrecision(minPrec);
        stateMachines[0].endTime=timeBreaks.elementAt(0).getCopy();
        stateMachines[0].endTime.setPrecision(minPrec);
        // stepBack makes each end inclusive: the moment just before the next break.
        stateMachines[0].endTime.stepBack();
      }
      Date d0=null;
      // For cycles of hours or minutes in a week, or minutes in a day, interval times are shown as
      // day/hour/minute dates: d0 is a zero base to which each break's numeric value is added.
      if (useCycle) {
        boolean timesInWeek=cycleUnit=='h' && nCycleElements==168 ||
                            cycleUnit=='t' && nCycleElements==7*24*60;
        boolean minutesInDay=!timesInWeek && cycleUnit=='t' && nCycleElements==24*60;
        if (timesInWeek || minutesInDay) {
          d0=new Date();
          if (timesInWeek)
            d0.setDay(1);
          d0.setHour(0);
          d0.setPrecision(cycleUnit);
          if (cycleUnit=='t') {
            d0.setMinute(0);
            d0.setDateScheme((timesInWeek)?"d;hh:tt":"hh:tt");
          }
          else
            d0.setDateScheme("d;hh");
        }
      }
      for (int k=0, i=(useCycle)?0:1; k<timeBreaks.size(); k++,i++) {
        stateMachines[i]=new StateMachine();
        stateMachines[i].id=timeBreaks.elementAt(k).toString();
        stateMachines[i].time=timeBreaks.elementAt(k).getCopy();
        stateMachines[i].time.setPrecision(minPrec);
        stateMachines[i].endTime=(k+1<timeBreaks.size())?timeBreaks.elementAt(k+1).getCopy():
                                 ((useCycle)?timeBreaks.elementAt(0).getCopy():timeSpan.getValidUntil());
        stateMachines[i].endTime.setPrecision(minPrec);
        // Only the last interval of a non-cyclic span ends at the span end itself, so it gets no
        // step back.
        if (useCycle || k+1<timeBreaks.size())
          stateMachines[i].endTime.stepBack();
        if (d0!=null) {
          Date d=d0.getCopy();
          d.add(stateMachines[i].time.toNumber());
          stateMachines[i].time=d;
          d=d0.getCopy();
          d.add(stateMachines[i].endTime.toNumber());
          stateMachines[i].endTime=d;
        }
      }
    }
    // All machines share one topology, so node and link indexes mean the same in each of them.
    for (int i=0; i<stateMachines.length; i++)
      stateMachines[i].topology=topology;

    // Progress is reported about every 5% of the records, i.e. in 20 steps.
    int step=Math.max(1,Math.round(1f*records.size()/20f));
    int nLinksAdded=0, nLinksIgnored=0;
    for (int i=0; i<records.size(); i++) {
      DataRecord rec=records.elementAt(i);
      String id=rec.getAttrValueAsString(seqIdColN);
      if (id==null)
        continue;
      Integer seqIdx=hashSM.get(id);
      if (seqIdx==null)
        continue;
      // Mover id and sequence time are taken from the first record of the sequence that provides
      // them.
      if (transformMode==IndividualWholeTime) {
        StateMachine stm=stateMachines[seqIdx];
        if (moverIdColN>=0 && stm.objectId==null)
          stm.objectId=rec.getAttrValueAsString(moverIdColN);
        if (seqTimeColN>=0 && stm.time==null) {
          Object tObj=rec.getAttrValue(seqTimeColN);
          if (tObj!=null && (tObj instanceof TimeMoment))
            stm.time=(TimeMoment)tObj;
        }
      }
      // Records without a state id are counted under the state n/a.
      String placeId=rec.getAttrValueAsString(stateIdColN);
      if (placeId==null)
        placeId="n/a";
      TimeMoment t1=null, t2=null;
      if (timeColN>=0) {
        Object tObj=rec.getAttrValue(timeColN);
        if (tObj!=null && (tObj instanceof TimeMoment))
          t1=(TimeMoment)tObj;
      }
      if (time2ColN>=0) {
        Object tObj=rec.getAttrValue(time2ColN);
        if (tObj!=null && (tObj instanceof TimeMoment))
          t2=(TimeMoment)tObj;
      }
      // Duration comes from the duration column, rescaled when a data unit was chosen, or else
      // from end minus start; a missing end is then derived as start plus duration.
      double duration=0;
      if (durColN>=0) {
        duration=rec.getNumericAttrValue(durColN);
        if (Double.isNaN(duration))
          duration=0;
        if (duration>0 && dataDurUnit!='\0' && t1!=null)
          duration*=TimeUtil.getTargetUnitDuration(t1.getPrecision(),dataDurUnit);
      }
      else
      if (t1!=null && t2!=null)
        duration=t2.subtract(t1);
      if (t2==null && t1!=null && duration>0) {
        t2=t1.getCopy();
        t2.add(Math.round(duration));
      }

      // A record starts a new chain when its sequence has no earlier state, or when the gap since
      // the previous state ended exceeds maxTransitDuration.
      boolean firstRecord=lastPlaceIds[seqIdx]==null ||
                          maxTransitDuration>0 && t1!=null && lastPlaceTimes!=null &&
                          lastPlaceTimes[seqIdx]!=null &&
                          t1.subtract(lastPlaceTimes[seqIdx])>maxTransitDuration;
      // this is the first place to be entered or the gap between visits is
      // longer the maximal transition duration

      boolean lastRecord=i+1>=records.size() ||
                         maxTransitDuration>0 && duration>maxTransitDuration;
      // this is the last record or the stay is longer than the maximal transition duration

      if (!lastRecord && !firstRecord) {
        // Unless already decided, a record also ends a chain when the next record belongs to
        // another sequence or starts more than maxTransitDuration after this one starts.
        DataRecord rec1=records.elementAt(i+1);
        lastRecord=!id.equals(rec1.getAttrValueAsString(seqIdColN));
        if (!lastRecord && maxTransitDuration>0 && t1!=null) {
          Object tObj=rec1.getAttrValue(timeColN);
          if (tObj!=null && (tObj instanceof TimeMoment)) {
            lastRecord=(((TimeMoment)tObj).subtract(t1)>maxTransitDuration);
          }
        }
      }
      // Stays below minStayDuration are dropped only inside a chain; the first and last state of a
      // chain are kept regardless. E.g. with a minimum of 10, stays of 5, 3 and 20 keep 5 (first)
      // and 20 (last) and drop 3.
      if (firstRecord || lastRecord || minStayDuration<=0 || duration>=minStayDuration) {
        // A stay longer than maxTransitDuration is stored with duration 0, as are all stays when
        // state durations are not computed.
        double durationToStore=(computeStateDurations &&
                                (maxTransitDuration<=0 || duration<=maxTransitDuration))?duration:0;
        // The topology counts the state over all sequences; the machine counts it for its own
        // sequence.
        topology.addNode(placeId,durationToStore);
        if (transformMode==IndividualWholeTime) {
          stateMachines[seqIdx].addNodeOccurrence(placeId,durationToStore);
          if (sequences!=null) {
            // Sequence strings join state ids with ';' after replacing spaces with '_', e.g.
            // states home and work place give home;work_place.
            String stateName=placeId.replace(' ','_');
            if (sequences[seqIdx]==null)
              sequences[seqIdx]=stateName;
            else
              sequences[seqIdx]+=";"+stateName;
          }
        }
        else { //behaviour in time steps
          // Collective mode spreads the stay from t1 to t3 = t1 + duration over the intervals it
          // touches; tIdx holds the first and last interval index, and a first index above the
          // last means the stay wraps round the cycle, so two passes run: up to the last machine,
          // then from 0.
          TimeMoment t3=(durationToStore>0)?t1.getCopy():t1;
          if (durationToStore>0)
            t3.add(Math.round(durationToStore));
          int tIdx[]=TimeUtil.getIndexesOfTimeIntervals(t1,t3,timeBreaks,
              stateMachines.length,intervalLength,useCycle,cycleUnit,nCycleElements);
          if (tIdx!=null) {
            int nLoops=(tIdx[0]<=tIdx[1])?1:2;
            int j0=tIdx[0], jLast=(nLoops==1)?tIdx[1]:stateMachines.length-1;
            for (int loopN=0; loopN<nLoops; loopN++) {
              if (loopN>0) {
                j0=0; jLast=tIdx[1];
              }
              for (int j=j0; j<=jLast; j++) {
                StateMachine stm=stateMachines[j];
                double dur=durationToStore;
                // When a stay covers several intervals, each gets only its overlap, e.g. 9:30 to
                // 11:15 with hourly breaks gives 30, 60 and 15 minutes. In a cycle the clipped
                // moment copies the element flags of the interval's time so the two dates can be
                // subtracted.
                if (dur>0 && tIdx[1]!=tIdx[0]) {
                  TimeMoment tt1=stm.time,
                             tt2=(j+1<stateMachines.length)?stateMachines[j+1].time:stm.endTime;
                  if (j==tIdx[0] && tt1.compareTo(t1)<0) {
                    tt1=t1;
                    if (useCycle) {
                      Date dd=(Date)tt1.getCopy();
                      Date d=(Date)stm.time;
                      for (int k=0; k<Date.time_symbols.length; k++)
                        dd.setHasElement(Date.time_symbols[k],d.hasElement(Date.time_symbols[k]));
                      tt1=dd;
                    }
                  }
                  if (j==tIdx[1] && tt2.compareTo(t3)>0) {
                    tt2=t3;
                    if (useCycle) {
                      Date dd=(Date)tt2.getCopy();
                      Date d=(Date)stm.time;
                      for (int k=0; k<Date.time_symbols.length; k++)
                        dd.setHasElement(Date.time_symbols[k],d.hasElement(Date.time_symbols[k]));
                      tt2=dd;
                    }
                  }
                  dur=(double)tt2.subtract(tt1,t1.getPrecision());
                }
                stm.addNodeOccurrence(placeId,dur);
              }
            }
          }
        }
        // Transition from the sequence's previous state: loops may be ignored altogether;
        // otherwise the gap from the previous state's end to this start is checked against the
        // maximum and, for loops, against the minimum loop duration.
        if (lastPlaceIds[seqIdx]!=null) {
          boolean addLink=true;
          boolean loop=lastPlaceIds[seqIdx].equals(placeId);
          long transDur=0;
          if (loop && ignoreAllLoops)
            addLink=false;
          else
          if ((computeTransDurations || maxTransitDuration>0 || loop && minLoopDuration>0) &&
              lastPlaceTimes!=null && lastPlaceTimes[seqIdx]!=null) {
            transDur=t1.subtract(lastPlaceTimes[seqIdx]);
            if (maxTransitDuration>0)
              addLink=transDur<=maxTransitDuration;
            if (addLink && loop && minLoopDuration>0)
              addLink=transDur>=minLoopDuration;
          }
          if (addLink) {
            durationToStore=(computeTransDurations)?(double)transDur:0;
            // Topology.addLink returns the link object, whose id identifies the transition in the
            // machine's link data.
            LinkObject link=topology.addLink(lastPlaceIds[seqIdx],placeId,durationToStore);
            if (transformMode==IndividualWholeTime)
              stateMachines[seqIdx].addLinkOccurrence(link.id,durationToStore);
            else {
              // In collective mode a transition belongs to the interval in which it ends, i.e.
              // where the current state starts.
              int tIdx[]=TimeUtil.getIndexesOfTimeIntervals(lastPlaceTimes[seqIdx],t1,timeBreaks,
                  stateMachines.length,intervalLength,useCycle,cycleUnit,nCycleElements);
              if (tIdx!=null)
                stateMachines[tIdx[1]].addLinkOccurrence(link.id,durationToStore);
            }
            ++nLinksAdded;
          }
          else
            ++nLinksIgnored;
        }
      }

      // Updated for every record, also when its state was skipped above, so the next transition
      // starts from this state. The stored time is the end of the stay, or its start when the stay
      // exceeded maxTransitDuration or has no end.
      lastPlaceIds[seqIdx]=placeId;
      if (lastPlaceTimes!=null)
        lastPlaceTimes[seqIdx]=(t2!=null &&
                   (maxTransitDuration<=0 || duration<=maxTransitDuration))?t2:t1;
      if ((i+1)%step==0)
        showMessage("Constructing state machines: processed "+
                    Math.round(100f*(i+1)/records.size())+
                    "% of state records",false);
    }
    System.out.println("N links added = "+nLinksAdded+"; N links ignored = "+nLinksIgnored);
    // A result needs at least one state and at least one transition.
    if (topology.nodes==null || topology.nodes.isEmpty()) {
      showMessage("No states could be found!",true);
      return null;
    }
    if (topology.links==null || topology.links.isEmpty()) {
      showMessage("No transitions could be found!",true);
      return null;
    }
    // After sorting, links are in decreasing order of count: element 0 has the maximum and the
    // last element the minimum, as used below.
    topology.sortNodesAndLinks();
    showMessage("Constructing state machines: created "+topology.nodes.size()+
                " nodes and "+topology.links.size()+" links",false);
    // With more than ten links the user sees count statistics and may drop rare links.
    if (topology.links.size()>10) {
      Panel p=new Panel(new GridLayout(14,2));
      int nlinks=topology.links.size();
      int min=topology.links.elementAt(nlinks-1).count;
      int max=topology.links.elementAt(0).count;
      p.add(new Label("Number of links:"));
      p.add(new Label(String.valueOf(nlinks)));
      p.add(new Label("Transition counts:"));
      p.add(new Label(""));
      p.add(new Label("Maximum:"));
      p.add(new Label(String.valueOf(max)));
      p.add(new Label("Minimum:"));
      p.add(new Label(String.valueOf(min)));
      for (int i=1; i<10; i++) {
        p.add(new Label(i+"th decile:"));
        // Position of decile i counted from the low end of the descending list: fidx =
        // (10-i)*(nlinks+1)/10 - 1. E.g. nlinks=19, i=1 gives 9*20/10-1 = 17, near the smallest
        // counts, and i=9 gives 1; fractional positions are interpolated linearly between
        // neighbours.
        double fidx=10.0*(10-i)*(nlinks+1)/100.0-1;
        if (fidx<0)
          fidx=0;
        else
        if (fidx>=nlinks)
          fidx=nlinks-1;
        int idx=(int)Math.floor(fidx);
        int idx1=(int)Math.ceil(fidx);
        if (idx1>=nlinks)
          idx1=nlinks-1;
        float r=topology.links.elementAt(idx).count;
        if (idx1>idx)
          r+=(fidx-idx)*(topology.links.elementAt(idx1).count-r);
        p.add(new Label(((Float)r).toString()));
      }
      Panel pp=new Panel(new ColumnLayout());
      pp.add(new Label("Link statistics:",Label.CENTER));
      pp.add(p);
      p=new Panel(new RowLayout(5,3));
      pp.add(p);
      Checkbox cbMinTrans=new Checkbox("Keep only links with at least",false);
      p.add(cbMinTrans);
      TextField tfMinTrans=new TextField(5);
      p.add(tfMinTrans);
      p.add(new Label("transitions"));
      OKDialog dia=new OKDialog(getFrame(),"Ignore minor links?",true);
      dia.addContent(pp);
      int nLinksToKeep=topology.links.size();
      // Repeats the dialog until the user confirms a threshold strictly between the minimum and
      // maximum counts, or cancels; an invalid entry leaves nLinksToKeep equal to the link count,
      // so the loop condition shows the dialog again.
      do {
        nLinksToKeep=topology.links.size();
        dia.show();
        if (dia.wasCancelled() || !cbMinTrans.getState())
          break;
        int minCount=0;
        try {
          minCount=Integer.parseInt(tfMinTrans.getText());
          if (minCount<=min) {
            showMessage("The minimal transition number must be more than "+min+"!",true);
            continue;
          }
          if (minCount>=max) {
            showMessage("The minimal transition number must be less than "+max+"!",true);
            continue;
          }
          // Scans upward from the rarest link while counts stay below the threshold, so
          // nLinksToKeep ends as the index of the first link to drop, e.g. counts 9, 7, 4, 2, 1
          // with threshold 3 keep 3 links.
          for (int i=topology.links.size()-1;
               i>0 && topology.links.elementAt(i).count<minCount; i--)
            nLinksToKeep=i;
          if (!Dialogs.askYesOrNo(getFrame(),
                  nLinksToKeep+" links out of "+topology.links.size()+
                  " will be kept and "+(topology.links.size()-nLinksToKeep)+
                  " links will be ignored. Agree?",
                  "Ignore "+(topology.links.size()-nLinksToKeep)+" links?"))
            nLinksToKeep=topology.links.size();
          else
            break;
        } catch (Exception ex) {
          showMessage("Illegal minimal transition number!",true);
        }
      } while (nLinksToKeep>=topology.links.size());
      // Dropping links from the topology requires rebuilding its lookup tables and removing each
      // machine's occurrences of the dropped links; states are kept.
      if (nLinksToKeep<topology.links.size()) {
        for (int i=topology.links.size()-1; i>=nLinksToKeep; i--) {
          topology.links.removeElementAt(i);
        }
        topology.updateHashTables();
        for (int i=0; i<stateMachines.length; i++) {
          if (stateMachines[i].linkData!=null) {
            for (int j=stateMachines[i].linkData.size()-1; j>=0; j--)
              if (topology.getLinkIndex(stateMachines[i].linkData.elementAt(j).id)<0)
                stateMachines[i].linkData.removeElementAt(j);
          }
        }
      }
    }

    StateMachinesContainer smTable=new StateMachinesContainer();
    smTable.setName((transformMode==IndividualWholeTime)?"Individual behaviours":
                                              "Collective behaviour by time steps");
    // setup receives whether mover ids and times exist, which durations are kept, and the number
    // of machines, which becomes the number of rows.
    if (!smTable.setup(topology,moverIdColN>=0,seqTimeColN>=0 || transformMode==CollectiveByTimeSteps ,
                       computeStateDurations, computeTransDurations, stateMachines.length)) {
      showMessage("Failed to construct a table with the state machines!",true);
      return null;
    }

    // The filter description puts the sequence filter first and the element filter second,
    // separated by "; ".
    String filterDescr=(seqFilter!=null)?seqFilter.describeFilter():null;
    if (filter!=null) {
      String str=filter.describeFilter();
      if (str!=null)
        if (filterDescr==null)
          filterDescr=str;
        else
          filterDescr+="; "+str;
    }
    if (filterDescr!=null)
      smTable.setSourceDataFilterDescription(filterDescr);

    showMessage("Constructing state machines: putting data in table",false);
    for (int i=0; i<stateMachines.length; i++)
      smTable.addStateMachine(stateMachines[i]);
    if (sequences!=null) {
      // The new column's index equals the attribute count before it is added.
      stateSeqCN=smTable.getAttrCount();
      String aName="State sequence";
      smTable.addAttribute(smTable.makeUniqueAttrName(aName),
                           smTable.makeUniqueAttrIdForName(aName),
                           AttributeTypes.character);
      // Row i holds machine i, as they were added in order above.
      for (int i=0; i<sequences.length && i<smTable.getDataItemCount(); i++)
        if (sequences[i]!=null)
          smTable.setCharAttributeValue(sequences[i],stateSeqCN,i);
    }

    showMessage("Constructing state machines: done!",false);
    return smTable;
  }

  /**
   * Recomputes every machine's state and transition statistics from the currently active records,
   * keeping the topology, machines and rows built before. States or transitions absent from the
   * topology are skipped, so new ones never appear. Results are turned into percentages and
   * announced to listeners; the table records change only in updateStateMachinesTableRecords.
   */
  protected void reAggregateSequences() {
    Topology topo=stmTable.getTopology();
    if (topo==null) {
      showMessage("No topology!",true);
      return;
    }
    StateMachineData smData[]=stmTable.getStateMachineData();
    if (smData==null) {
      showMessage("No previously built state machines found!", true);
      return;
    }
    // The sample time gives the precision for converting the thresholds, which are read again from
    // the controls so that edits in the frame apply.
    TimeMoment timeSample=null;
    if (timeColN>=0) {
      Object val=elementData.getSampleAttrValue(timeColN);
      timeSample=(val!=null && (val instanceof TimeMoment))?
                 (TimeMoment)val:null;
    }
    long minStayDuration=0,maxTransDuration=0,minLoopDuration=0;
    boolean ignoreAllLoops=false;
    if (cbStayDuration!=null && cbStayDuration.getState()) {
      String str=tfStayDuration.getText();
      if (str!=null) {
        try {
          minStayDuration=Long.parseLong(str.trim());
          if (minStayDuration>0) {
            char unit=(chStayDurationUnit!=null)?TimeUtil.getSelectedPrecision(chStayDurationUnit):'\0';
            minStayDuration*=TimeUtil.getTargetUnitDuration(timeSample.getPrecision(),unit);
          }
        } catch (Exception ex) {
          showMessage("Illegal value for the minimal stay duration!",true);
          System.err.println("Illegal value for the minimal stay duration!");
        }
      }
    }
    if (cbTransDuration!=null && cbTransDuration.getState()) {
      String str=tfTransDuration.getText();
      if (str!=null) {
        try {
          maxTransDuration=Long.parseLong(str.trim());
          if (maxTransDuration>0) {
            char unit=(chTransDurationUnit!=null)?TimeUtil.getSelectedPrecision(chTransDurationUnit):'\0';
            maxTransDuration*=TimeUtil.getTargetUnitDuration(timeSample.getPrecision(),unit);
          }
        } catch (Exception ex) {
          showMessage("Illegal value for the maximal transition duration!",true);
          System.err.println("Illegal value for the maximal transition duration!");
        }
      }
    }
    ignoreAllLoops=cbIgnoreLoops!=null && cbIgnoreLoops.getState();
    if (cbLoopDuration!=null && cbLoopDuration.getState()) {
      String str=tfLoopDuration.getText();
      if (str!=null) {
        try {
          minLoopDuration=Long.parseLong(str.trim());
          if (minLoopDuration>0) {
            char unit=(chLoopDurationUnit!=null)?TimeUtil.getSelectedPrecision(chLoopDurationUnit):'\0';
            minLoopDuration*=TimeUtil.getTargetUnitDuration(timeSample.getPrecision(),unit);
          }
        } catch (Exception ex) {
          showMessage("Illegal value for the minimal loop duration!",true);
          System.err.println("Illegal value for the minimal loop duration!");
        }
      }
      if (minLoopDuration>0)
        ignoreAllLoops=false;
    }
    // In dynamic mode progress messages are suppressed, since re-aggregation then runs on every
    // filter change.
    boolean dynamic=cbDynamic.getState();
    showMessage("Re-aggregating state sequences...",false);
    Vector<DataRecord> records=new Vector<DataRecord>(elementData.getDataItemCount(),10);
    // Unlike the first build, the element filter is applied here whenever it filters anything.
    ObjectFilter filter=elementData.getObjectFilter();
    boolean filtered=filter!=null && filter.areObjectsFiltered();
    ObjectFilter seqFilter=(useSequenceFilter && sequenceData!=null)?sequenceData.getObjectFilter():null;
    boolean seqFiltered=seqFilter!=null && seqFilter.areObjectsFiltered();
    String prevSeqId=null;
    boolean seqActive=true;
    for (int i=0; i<elementData.getDataItemCount(); i++)
      if (!filtered || filter.isActive(elementData.getDataItemId(i))) {
        DataRecord rec=elementData.getDataRecord(i);
        if (seqFiltered) {
          String seqId=rec.getAttrValueAsString(seqIdColN);
          if (seqId==null)
            continue;
          if (!seqId.equals(prevSeqId)) {
            prevSeqId=seqId;
            seqActive=seqFilter.isActive(seqId);
          }
          if (!seqActive)
            continue;
        }
        records.addElement(rec);
      }
    QSortAlgorithm.sort(records,this,false);
    Hashtable<String, Integer> hashSM=null;
    Vector<String> seqIds=null;
    int nSeq=smData.length;
    // Collective mode needs sequence indexes for the last-state arrays; individual mode instead
    // uses the row index of the machine with the same id, and nSeq stays the row count.
    if (transformMode==CollectiveByTimeSteps) {
      seqIds=new Vector<String>(records.size()/5,1000);
      for (int i=0; i<records.size(); i++) {
        DataRecord rec=records.elementAt(i);
        String id=rec.getAttrValueAsString(seqIdColN);
        if (id==null)
          continue;
        if (seqIds.isEmpty() || !id.equals(seqIds.lastElement()))
          seqIds.addElement(id);
      }
      nSeq=seqIds.size();
      hashSM=new Hashtable<String, Integer>(Math.round(nSeq*1.33f));
      for (int i=0; i<seqIds.size(); i++)
        hashSM.put(seqIds.elementAt(i).toString(),i);
    }

    if (!dynamic)
      showMessage("Re-aggregating state sequences: "+records.size()+
                  " state records retrieved and sorted",false);

    // Counts from the previous aggregation are reset before recounting.
    for (int i=0; i<smData.length; i++)
      smData[i].clear();
    String lastPlaceIds[]=new String[nSeq];
    TimeMoment lastPlaceTimes[]=(timeColN>=0)?new TimeMoment[nSeq]:null;
    int step=Math.max(1,Math.round(1f*records.size()/20f));
    String sequences[]=(stateSeqCN>=0)?new String[nSeq]:null;
    if (sequences!=null)
      sequences=new String[nSeq];
    int nLinksAdded=0, nLinksIgnored=0;

    for (int i=0; i<records.size(); i++) {
      DataRecord rec=records.elementAt(i);
      String id=rec.getAttrValueAsString(seqIdColN);
      if (id==null)
        continue;
      int seqIdx=-1;
      if (transformMode==IndividualWholeTime)
        seqIdx=stmTable.indexOf(id);
      else {
        Integer si=hashSM.get(id);
        if (si!=null)
          seqIdx=si.intValue();
      }
      if (seqIdx<0)
        continue;
      String placeId=rec.getAttrValueAsString(stateIdColN);
      if (placeId==null)
        placeId="n/a";
      // Index of the state in the existing topology, negative for a state that was not present
      // when the machines were built.
      int pIdx=topo.getNodeIndex(placeId);
      TimeMoment t1=null, t2=null;
      if (timeColN>=0) {
        Object tObj=rec.getAttrValue(timeColN);
        if (tObj!=null && (tObj instanceof TimeMoment))
          t1=(TimeMoment)tObj;
      }
      if (time2ColN>=0) {
        Object tObj=rec.getAttrValue(time2ColN);
        if (tObj!=null && (tObj instanceof TimeMoment))
          t2=(TimeMoment)tObj;
      }
      double duration=0;
      if (durColN>=0) {
        duration=rec.getNumericAttrValue(durColN);
        if (Double.isNaN(duration))
          duration=0;
        if (duration>0 && dataDurUnit!='\0' && t1!=null)
          duration*=TimeUtil.getTargetUnitDuration(t1.getPrecision(),dataDurUnit);
      }
      else
      if (t1!=null && t2!=null)
        duration=t2.subtract(t1);
      if (t2==null && t1!=null && duration>0) {
        t2=t1.getCopy();
        t2.add(Math.round(duration));
      }
      // Only known states are counted; an unknown state still becomes the sequence's last state
      // below.
      if (pIdx>=0) {
        boolean firstRecord=lastPlaceIds[seqIdx]==null ||
                            maxTransDuration>0 && t1!=null && lastPlaceTimes!=null &&
                            lastPlaceTimes[seqIdx]!=null &&
                            t1.subtract(lastPlaceTimes[seqIdx])>maxTransDuration;
        // this is the first place to be entered or the gap between visits is
        // longer the maximal transition duration

        boolean lastRecord=i+1>=records.size() ||
                           maxTransDuration>0 && duration>maxTransDuration;
        // this is the last record or the stay is longer than the maximal transition duration

        if (!lastRecord && !firstRecord) {
          DataRecord rec1=records.elementAt(i+1);
          lastRecord=!id.equals(rec1.getAttrValueAsString(seqIdColN));
          if (!lastRecord && maxTransDuration>0 && t1!=null) {
            Object tObj=rec1.getAttrValue(timeColN);
            if (tObj!=null && (tObj instanceof TimeMoment)) {
              lastRecord=(((TimeMoment)tObj).subtract(t1)>maxTransDuration);
            }
          }
        }
        if (firstRecord || lastRecord || minStayDuration<=0 || duration>=minStayDuration) {
          double durationToStore=(computeStateDurations &&
                                  (maxTransDuration<=0 || duration<=maxTransDuration))?duration:0;
          if (transformMode==IndividualWholeTime) {
            StateMachineData smd=smData[seqIdx];
            // Raw counts are collected here and normalised after the pass; stateWeights exist only
            // when durations are kept.
            ++smd.sumStateOccur;
            smd.stateFreq[pIdx]+=1;
            if (smd.stateWeights!=null && durationToStore>0) {
              smd.sumStateWeights+=durationToStore;
              smd.stateWeights[pIdx]+=durationToStore;
            }
            if (sequences!=null) {
              String stateName=placeId.replace(' ','_');
              if (sequences[seqIdx]==null)
                sequences[seqIdx]=stateName;
              else
                sequences[seqIdx]+=";"+stateName;
            }
          }
          else { //behaviour in time steps
            TimeMoment t3=(durationToStore>0)?t1.getCopy():t1;
            if (durationToStore>0)
              t3.add(Math.round(durationToStore));
            int tIdx[]=TimeUtil.getIndexesOfTimeIntervals(t1,t3,timeBreaks,
                smData.length,intervalLength,useCycle,cycleUnit,nCycleElements);
            if (tIdx!=null) {
              int nLoops=(tIdx[0]<=tIdx[1])?1:2;
              int j0=tIdx[0], jLast=(nLoops==1)?tIdx[1]:smData.length-1;
              for (int loopN=0; loopN<nLoops; loopN++) {
                if (loopN>0) {
                  j0=0; jLast=tIdx[1];
                }
                for (int j=j0; j<=jLast; j++) {
                  double dur=durationToStore;
                  // The overlap with each interval is computed as in buildStateMachines, but the
                  // interval bounds come from the time references of the table rows.
                  if (smData[j].stateWeights!=null && dur>0 && tIdx[1]!=tIdx[0]) {
                    TimeReference tr=stmTable.getDataItemTime(j);
                    TimeMoment tt1=tr.getValidFrom(),
                               tt2=(j+1<smData.length)?stmTable.getDataItemTime(j+1).getValidFrom():
                                   tr.getValidUntil();
                    if (j==tIdx[0] && tt1.compareTo(t1)<0) {
                      tt1=t1;
                      if (useCycle) {
                        Date dd=(Date)tt1.getCopy();
                        Date d=(Date)tr.getValidFrom();
                        for (int k=0; k<Date.time_symbols.length; k++)
                          dd.setHasElement(Date.time_symbols[k],d.hasElement(Date.time_symbols[k]));
                        tt1=dd;
                      }
                    }
                    if (j==tIdx[1] && tt2.compareTo(t3)>0) {
                      tt2=t3;
                      if (useCycle) {
                        Date dd=(Date)tt2.getCopy();
                        Date d=(Date)tr.getValidFrom();
                        for (int k=0; k<Date.time_symbols.length; k++)
                          dd.setHasElement(Date.time_symbols[k],d.hasElement(Date.time_symbols[k]));
                        tt2=dd;
                      }
                    }
                    dur=(double)tt2.subtract(tt1,t1.getPrecision());
                  }
                  StateMachineData smd=smData[j];
                  ++smd.sumStateOccur;
                  smd.stateFreq[pIdx]+=1;
                  if (smd.stateWeights!=null && dur>0) {
                    smd.sumStateWeights+=dur;
                    smd.stateWeights[pIdx]+=dur;
                  }
                }
              }
            }
          }
          // Only transitions that are links of the existing topology are counted, found through
          // the link id built from the two state ids.
          if (lastPlaceIds[seqIdx]!=null) {
            String lId=LinkObject.makeLinkId(lastPlaceIds[seqIdx],placeId);
            int lIdx=topo.getLinkIndex(lId);
            if (lIdx>=0) {
              boolean addLink=true;
              boolean loop=lastPlaceIds[seqIdx].equals(placeId);
              long transDur=0;
              if (loop && ignoreAllLoops)
                addLink=false;
              else
              if ((computeTransDurations || maxTransDuration>0 || loop && minLoopDuration>0) &&
                  lastPlaceTimes!=null && lastPlaceTimes[seqIdx]!=null) {
                transDur=t1.subtract(lastPlaceTimes[seqIdx]);
                if (maxTransDuration>0)
                  addLink=transDur<=maxTransDuration;
                if (addLink && loop && minLoopDuration>0)
                  addLink=transDur>=minLoopDuration;
              }
              if (addLink) {
                StateMachineData smd=(transformMode==IndividualWholeTime)?smData[seqIdx]:null;
                if (transformMode==CollectiveByTimeSteps) {
                  int tIdx[]=TimeUtil.getIndexesOfTimeIntervals(lastPlaceTimes[seqIdx],t1,timeBreaks,
                      smData.length,intervalLength,useCycle,cycleUnit,nCycleElements);
                  smd=(tIdx!=null)?smData[tIdx[1]]:null;
                }
                if (smd!=null) {
                  ++smd.sumTransitOccur;
                  smd.transitFreq[lIdx]+=1;
                  if (smd.transitWeights!=null) {
                    smd.sumTransitWeights+=transDur;
                    smd.transitWeights[lIdx]+=transDur;
                  }
                }
                ++nLinksAdded;
              }
              else
                ++nLinksIgnored;
            }
          }
        }
      }

      lastPlaceIds[seqIdx]=placeId;
      if (lastPlaceTimes!=null)
        lastPlaceTimes[seqIdx]=(t2!=null &&
                   (maxTransDuration<=0 || duration<=maxTransDuration))?t2:t1;
      if (!dynamic && (i+1)%step==0)
        showMessage("Re-aggregating state sequences: : processed "+
                    Math.round(100f*(i+1)/records.size())+
                    "% of state records",false);
    }
    System.out.println("N links added = "+nLinksAdded+"; N links ignored = "+nLinksIgnored);
    // Counts and weights become percentages of their sums, e.g. state counts 3 and 1 become 75 and
    // 25; a sum of zero leaves the values unchanged.
    for (int i=0; i<smData.length; i++) {
      if (smData[i].sumStateOccur>0)
        for (int j=0; j<smData[i].stateFreq.length; j++)
          smData[i].stateFreq[j]=smData[i].stateFreq[j]*100.0/smData[i].sumStateOccur;
      if (smData[i].sumStateWeights>0 && smData[i].stateWeights!=null)
        for (int j=0; j<smData[i].stateWeights.length; j++)
          smData[i].stateWeights[j]=smData[i].stateWeights[j]*100.0/smData[i].sumStateWeights;
      if (smData[i].sumTransitOccur>0)
        for (int j=0; j<smData[i].transitFreq.length; j++)
          smData[i].transitFreq[j]=smData[i].transitFreq[j]*100.0/smData[i].sumTransitOccur;
      if (smData[i].sumTransitWeights>0 && smData[i].transitWeights!=null)
        for (int j=0; j<smData[i].transitWeights.length; j++)
          smData[i].transitWeights[j]=smData[i].transitWeights[j]*100.0/smData[i].sumTransitWeights;
    }
    String filterDescr=(filter!=null)?filter.describeFilter():null;
    if (filterDescr!=null)
      stmTable.setSourceDataFilterDescription(filterDescr);
    // aggregateActive and the aggregation event let displays update; the update button is enabled
    // because the records still hold the old values.
    stmTable.aggregateActive(true);
    // All rows are overwritten, so a sequence with no counted state gets a null string.
    if (sequences!=null) {
      for (int i=0; i<sequences.length && i<stmTable.getDataItemCount(); i++)
        stmTable.setCharAttributeValue(sequences[i],stateSeqCN,i);
    }
    showMessage("Re-aggregating state sequences: done!",false);
    stmTable.notifyPropertyChange("aggregation",null,stmTable.getAggregatesForActive());
    bUpdateTable.setEnabled(true);
  }

  /**
   * Copies the current machine statistics into the table records and notifies listeners; the
   * button stays off until the next re-aggregation.
   */
  protected void updateStateMachinesTableRecords() {
    stmTable.transferStateMachineDataToRecords();
    stmTable.notifyPropertyChange("data_updated",null,null);
    bUpdateTable.setEnabled(false);
  }

  /**
  * Compares connected records according to the state sequences.
  * For each pair of records, it first compares the sequence times (if available),
  * then the sequence ids.
  * If they are equal, compares the state start times.
  * If they are also equal, order according to the initial sorting of the
  * records - for this, it uses the indexes of the records in the set
  * they belong to.
  */
  public int compare(Object obj1, Object obj2) {
    // Null objects sort after everything else.
    if (obj1==null)
      if (obj2==null)
        return 0;
      else
        return 1;
    if (obj2==null)
      return -1;
    // When neither object is a record they compare as equal.
    if (!(obj1 instanceof DataRecord) && !(obj2 instanceof DataRecord))
      return 0;
    DataRecord rec1=(DataRecord)obj1;
    DataRecord rec2=(DataRecord)obj2;
    // Sequence time decides first, so whole sequences are ordered in time; missing or non-time
    // values skip this step.
    if (seqTimeColN>=0) {
      obj1=rec1.getAttrValue(seqTimeColN);
      obj2=rec2.getAttrValue(seqTimeColN);
      if (obj1!=null && obj2!=null &&
          (obj1 instanceof TimeMoment) && (obj2 instanceof TimeMoment)) {
        TimeMoment t1=(TimeMoment)obj1,
                   t2=(TimeMoment)obj2;
        int cmp=t1.compareTo(t2);
        if (cmp<0)
          return -1;
        if (cmp>0)
          return 1;
      }
    }
    // Records without a sequence id go after those with one.
    String id1=rec1.getAttrValueAsString(seqIdColN);
    String id2=rec2.getAttrValueAsString(seqIdColN);
    if (id1==null)
      if (id2==null)
        return 0;
      else
        return 1;
    if (id2==null)
      return -1;
    int cmp=id1.compareTo(id2);
    if (cmp<0)
      return -1;
    if (cmp>0)
      return 1;
    // Within one sequence, records are ordered by start time.
    if (timeColN>=0) {
      obj1=rec1.getAttrValue(timeColN);
      obj2=rec2.getAttrValue(timeColN);
      if (obj1!=null && obj2!=null &&
          (obj1 instanceof TimeMoment) && (obj2 instanceof TimeMoment)) {
        TimeMoment t1=(TimeMoment)obj1,
                   t2=(TimeMoment)obj2;
        cmp=t1.compareTo(t2);
        if (cmp<0)
          return -1;
        if (cmp>0)
          return 1;
      }
    }
    // Ties keep the original table order and then fall back to record ids.
    if (rec1.getIndexInContainer()<rec2.getIndexInContainer())
      return -1;
    if (rec2.getIndexInContainer()<rec1.getIndexInContainer())
      return 1;
    return rec1.getId().compareTo(rec2.getId());
  }

  /**
   * Returns true as soon as any row holds a TimeMoment in the column; an invalid column, an empty
   * table or a column of other values gives false.
   */
  protected boolean tableColumnContainsTimes(AttributeDataPortion table, int colN) {
    if (table==null || colN<0 || colN>=table.getAttrCount())
      return false;
    for (int j=0; j<table.getDataItemCount(); j++) {
      Object val=table.getAttrValue(colN,j);
      if (val==null || !(val instanceof TimeMoment))
        continue;
      return true;
    }
    return false;
  }

  /**
  * Turns on/off dynamic re-aggregation of data after filtering
  */
  public void itemStateChanged(ItemEvent e) {
    // Switching dynamic mode on registers for filter events of the element set and re-aggregates
    // at once; switching it off unregisters. Manual re-aggregation is disabled while dynamic mode
    // is on.
    if (e.getSource().equals(cbDynamic)) {
      FilterManager filterManager=elementData.getFilterManager();
      if (filterManager!=null) {
        if (cbDynamic.getState()) {
          filterManager.addFilterListener(this,elementData.getEntitySetIdentifier());
          reAggregateSequences();
        }
        else
          filterManager.removeFilterListener(this,elementData.getEntitySetIdentifier());
      }
      bReAggregate.setEnabled(!cbDynamic.getState());
    }
  }

  /**
  * Responds to pressing buttons
  */
  public void actionPerformed(ActionEvent e) {
    String cmd=e.getActionCommand();
    if (cmd.equals("close"))
      close();
    else if (cmd.equals("re-aggregate"))
      reAggregateSequences();
    else if (cmd.equals("update_table"))
      updateStateMachinesTableRecords();
  }

  /**
  * Re-aggregates in response to filtering (if dynamic re-aggregation
  * is switched on). Also can destroy the UI and remove itself
  * from the list of listeners.
  */
  public void propertyChange(PropertyChangeEvent e) {
    String propName = e.getPropertyName();
    // Events from the element table: destruction closes the frame, and changes to its records
    // re-aggregate whether or not dynamic mode is on. A filter event from any other source,
    // received while registered with the filter manager, re-aggregates as well.
    if (e.getSource().equals(elementData)) {
      if (propName.equals("destroyed"))
        close();
      else
      if (propName.equals("values") ||
          propName.equals("data_added") ||
          propName.equals("data_removed")||
          propName.equals("data_updated")) {
        // records in the table changed, re-aggregate dynamically
        reAggregateSequences();
      }
    }
    else
    if (propName.equals("filter"))
      reAggregateSequences(); // filter in the same set of elements changes
  }

  /**
  * Destroys the UI and removes itself from the list of listeners
  */
  public void close() {
    // Removes both listener registrations made in run and itemStateChanged before disposing of the
    // frame.
    elementData.removePropertyChangeListener(this);
    FilterManager filterManager=elementData.getFilterManager();
    if (filterManager!=null)
      filterManager.removeFilterListener(this,elementData.getEntitySetIdentifier());
    uiFrame.dispose();
  }

}
