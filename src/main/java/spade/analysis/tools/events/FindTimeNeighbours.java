/*
 * Adds to a chosen table of time-referenced events new columns telling which categories of other
 * events fall into a temporal neighbourhood of each event. A single run method drives a chain of
 * modal dialogs. They choose the reference and target tables, the category and optional sequence
 * columns of each target table, and the categories and their order. They also set the
 * neighbourhood bounds, the number of steps and the names. It then stores the neighbourhood bounds
 * and clipped duration per event, registers a category parameter and a temporal step parameter,
 * and fills a 0/1 column per category and step, optionally also categorical columns per target set
 * and step. Cancelling a dialog before the neighbourhood parameters are accepted returns with the
 * reference table unchanged; later questions only choose between alternatives.
 */
package spade.analysis.tools.events;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Vector;

import javafx.util.Pair;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.Dialogs;
import spade.lib.basicwin.MultiSelector;
import spade.lib.basicwin.OKDialog;
import spade.lib.basicwin.TextCanvas;
import spade.lib.util.IntArray;
import spade.time.TimeCount;
import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.time.TimeUtil;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeDataPortion;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.Parameter;

/**
 * Holds no fields of its own; all working state of a run lives in local variables of run.
 */
public class FindTimeNeighbours extends BaseAnalyser {
  @Override
  public void run(ESDACore core) {
    if (core==null)
      return;
    this.core=core;
    DataKeeper dk = core.getDataKeeper();
    if (dk==null || dk.getTableCount()<1) {
      showMessage("No tables found!",true);
      return;
    }
    //find tables containing temporal information
    Vector tables=new Vector(dk.getTableCount(),1);
    // Only DataTable instances qualify, because later steps cast to DataTable and use its record,
    // attribute and parameter methods.
    for (int i=0; i<dk.getTableCount(); i++) {
      AttributeDataPortion t=dk.getTable(i);
      if (t instanceof DataTable && t.hasTimeReferences())
        tables.addElement(t);
    }
    if (tables.size()<1) {
      showMessage("No tables with events (time-referenced records) found!",true);
      return;
    }
    // list1 allows one selection (the reference table) and list2 several (the target tables); both
    // list the same tables in the same order, so a selected index maps straight back into the
    // tables vector.
    List list1=new List(Math.min(tables.size(),5));
    List list2=new List(Math.min(tables.size(),5),true);
    for (int i=0; i<tables.size(); i++) {
      list1.add(((DataTable)tables.elementAt(i)).getName());
      list2.add(((DataTable)tables.elementAt(i)).getName());
    }
    Panel mainP=new Panel(new BorderLayout());
    TextCanvas tc=new TextCanvas();
    tc.addTextLine("The tool takes each event from a specified table as a reference event and finds other " +
        "events (called \"target events\") occurring in a specified temporal neighbourhood of the reference " +
        "event. The temporal neighbourhood is divided into a chosen number of time steps. For each time step 't' " +
        "and each possible category 'C' of the target events, the tool generates an indicator (1/0) of the " +
        "presence of a target event of category 'C' at step 't'. ");
    tc.addTextLine("The set of the target events may or may not be the same as the set of reference events.");
    tc.addTextLine("The reference and target events may be organised in sequences, e.g., by countries or " +
        "other entities.");
    tc.addTextLine("The event categories are specified as values of a categorical attribute.");
    mainP.add(tc,BorderLayout.NORTH);
    Panel cp=new Panel(new GridLayout(0,1));
    mainP.add(cp,BorderLayout.CENTER);
    Panel p=new Panel(new BorderLayout());
    p.add(new Label("Select the table with the reference events:"),BorderLayout.NORTH);
    p.add(list1,BorderLayout.CENTER);
    cp.add(p);
    p=new Panel(new BorderLayout());
    p.add(new Label("Select one or more tables with categorised target events:"),BorderLayout.NORTH);
    p.add(list2,BorderLayout.CENTER);
    cp.add(p);
    p=new Panel(new GridLayout(0,1));
    // When unchecked, no sequence columns are asked for and target events are matched to reference
    // events by time and category alone.
    Checkbox cbSequences=new Checkbox("The reference events are organised in sequences by common values of an attribute",true);
    p.add(cbSequences);

    mainP.add(p,BorderLayout.SOUTH);
    OKDialog dia=new OKDialog(getFrame(),"Select tables with events",true);
    dia.addContent(mainP);
    dia.show();

    // Read after the modal dialog closes; choosing the reference table also as a target is allowed
    // and makes the reference events their own targets.
    int tIdxs[]=list2.getSelectedIndexes();
    if (dia.wasCancelled() || list1.getSelectedIndex()<0 || tIdxs.length<1)
      return;

    //the first list specifies the table with reference events
    //the second - with one or more tables with categorised target events
    DataTable tblRefEvents=(DataTable) tables.elementAt(list1.getSelectedIndex());
    boolean findSequences=cbSequences.getState();

    IntArray seqColNsRef=null;
    // Candidate sequence columns are nominal or integer attributes that have no parent attribute;
    // the same rule picks candidate category columns of the target tables below.
    if (findSequences) {
      //find columns containing sequence identifiers
      seqColNsRef=new IntArray(10,10);
      for (int i=0; i<tblRefEvents.getAttrCount(); i++) {
        char t=tblRefEvents.getAttributeType(i);
        if ((AttributeTypes.isNominalType(t) || AttributeTypes.isIntegerType(t))
                && !tblRefEvents.getAttribute(i).hasParent())
          seqColNsRef.addElement(i);
      }
      // With sequences requested but no candidate column, the run stops instead of ignoring the
      // option.
      if (seqColNsRef.isEmpty()) {
        showMessage("Table "+tblRefEvents.getName()+": no column with sequence identifiers!",true);
        return;
      }
    }
    // These arrays are indexed like tIdxs; catCN and seqCN hold -1 until a column is chosen, a -1
    // in catCN makes every later loop skip that table, and seqCN stays null when sequences are
    // off.
    DataTable tblTargetEvents[]=new DataTable[tIdxs.length];
    int catCN[]=new int[tblTargetEvents.length];
    int seqCN[]=(findSequences)?new int[tIdxs.length]:null;
    int numTblWithCat=0;
    int refSeqCN=-1;
    for (int i=0; i<tIdxs.length; i++) {
      tblTargetEvents[i]=(DataTable) tables.elementAt(tIdxs[i]);
      catCN[i]=-1;
      if (seqCN!=null)
        seqCN[i]=-1;
      //find columns containing categories
      IntArray catColNsTarget=(seqColNsRef!=null && tblTargetEvents[i].equals(tblRefEvents))?
              seqColNsRef:new IntArray(10,10);
      if (catColNsTarget.isEmpty())
        for (int j=0; j<tblTargetEvents[i].getAttrCount(); j++) {
          char t=tblTargetEvents[i].getAttributeType(j);
          if ((AttributeTypes.isNominalType(t) || AttributeTypes.isIntegerType(t))
                  && !tblTargetEvents[i].getAttribute(j).hasParent())
            catColNsTarget.addElement(j);
        }
      if (catColNsTarget.isEmpty()) {
        showMessage("Table "+tblTargetEvents[i].getName()+": no column with categories!",true);
        // The run ends here only when this is the last selected table and no earlier one had
        // categories; otherwise the user decides whether to go on.
        if (numTblWithCat<1 && i+1>=tIdxs.length)
          return;
        if (!Dialogs.askYesOrNo(getFrame(),"No column with categories in table "+
                tblTargetEvents[i].getName()+". Continue with the remaining tables?",
                "No event categories!"))
          return;
        // A null entry, with catCN still -1, drops the table; later code relies on at least one
        // non-null entry remaining.
        tblTargetEvents[i]=null;
        continue;
      }
      list1=new List(Math.min(catColNsTarget.size(),8));
      // A separate target sequence column is asked for only when the target table differs from the
      // reference table; the reference table reuses the reference sequence column, copied in after
      // this loop.
      list2=(findSequences && !tblTargetEvents[i].equals(tblRefEvents))?
              new List(Math.min(catColNsTarget.size(),8)):null;
      for (int j=0; j<catColNsTarget.size(); j++) {
        list1.add(tblTargetEvents[i].getAttributeName(catColNsTarget.elementAt(j)));
        if (list2!=null)
          list2.add(tblTargetEvents[i].getAttributeName(catColNsTarget.elementAt(j)));
      }
      Panel pTargetCat=new Panel(new BorderLayout());
      p=new Panel(new GridLayout(0,1));
      if (list2==null)
        p.add(new Label("Table with TARGET events: "+tblTargetEvents[i].getName()));
      p.add(new Label("Select the attribute specifying the TARGET event CATEGORIES:"));
      pTargetCat.add(p,BorderLayout.NORTH);
      pTargetCat.add(list1,BorderLayout.CENTER);
      Panel pTargetSeq=null;
      if (list2!=null) {
        pTargetSeq=new Panel(new BorderLayout());
        p=new Panel(new GridLayout(0,1));
        p.add(new Label("Table with TARGET events: "+tblTargetEvents[i].getName()));
        p.add(new Label("Select the attribute specifying the TARGET event SEQUENCES:"));
        pTargetSeq.add(p,BorderLayout.NORTH);
        pTargetSeq.add(list2,BorderLayout.CENTER);
      }
      List list3=null;
      Panel pRefSeq=null;
      // The reference sequence attribute is asked for together with the attributes of the first
      // target table that has category columns.
      if (refSeqCN<0 && findSequences) {
        list3=new List(Math.min(8,seqColNsRef.size()));
        for (int j=0; j<seqColNsRef.size(); j++)
          list3.add(tblRefEvents.getAttributeName(seqColNsRef.elementAt(j)));
        pRefSeq=new Panel(new BorderLayout());
        p=new Panel(new GridLayout(0,1));
        p.add(new Label("Table with REFERENCE events: "+tblRefEvents.getName()));
        p.add(new Label("Select the attribute defining the REFERENCE event SEQUENCES:"));
        pRefSeq.add(p,BorderLayout.NORTH);
        pRefSeq.add(list3,BorderLayout.CENTER);
      }
      mainP=new Panel(new GridLayout(0,1));
      if (pRefSeq!=null)
        mainP.add(pRefSeq);
      if (pTargetSeq!=null)
        mainP.add(pTargetSeq);
      mainP.add(pTargetCat);
      dia=new OKDialog(getFrame(),"Specify attributes",true);
      dia.addContent(mainP);
      // The dialog is shown again until every list on it has a selection; only cancelling leaves
      // early, and it ends the run.
      do {
        dia.show();
        if (dia.wasCancelled())
          return;
      } while(list1.getSelectedIndex()<0 || (list2!=null && list2.getSelectedIndex()<0) ||
              (list3!=null && list3.getSelectedIndex()<0));

      // refSeqCN is set once, so the reference sequence list appears only with the first target
      // table that has categories.
      if (list3!=null)
        refSeqCN=seqColNsRef.elementAt(list3.getSelectedIndex());

      // Stores column indexes of the table, not positions in the candidate list.
      catCN[i]=catColNsTarget.elementAt(list1.getSelectedIndex());
      if (list2!=null)
        seqCN[i]=catColNsTarget.elementAt(list2.getSelectedIndex());
      ++numTblWithCat;
    }
    if (numTblWithCat<1) {
      showMessage("No table with categorised target events has been specified!",true);
      return;
    }

    // When the reference table is also a target, its own events are grouped by the reference
    // sequence column, so they are matched only within the same sequence.
    if (refSeqCN>=0)
      for (int t=0; t<tblTargetEvents.length; t++)
        if (tblRefEvents.equals(tblTargetEvents[t])) {
          seqCN[t]=refSeqCN;
          break;
        }
    // Each entry pairs a category value with the index of the target table it came from, and
    // catNames holds the same values in the same order for the selector; a value present in
    // several target tables appears once per table.
    ArrayList <Pair<String, Integer>> categories =
        new ArrayList <Pair<String, Integer>>(50);
    Vector <String> catNames=new Vector<String>(50);
    //base the set of categories on the set of category values appearing in the
    //set of target events; the set of reference events does not matter
    for (int i=0; i<tblTargetEvents.length; i++) {
      if (catCN[i]<0)
        continue;
      Attribute at=tblTargetEvents[i].getAttribute(catCN[i]);
      // The attribute's own value list is preferred; only without one are the values gathered from
      // the records.
      String values[]=at.getValueList();
      if (values!=null && values.length>0)
        for (int j=0; j<values.length; j++) {
          categories.add(new Pair(values[j],i));
          catNames.add(values[j]);
        }
      else {
        Vector strings=tblTargetEvents[i].getAllAttrValuesAsStrings(catCN[i]);
        if (strings!=null && !strings.isEmpty())
          for (int j=0; j<strings.size(); j++) {
            String value = (String) strings.get(j);
            categories.add(new Pair(value,i));
            catNames.add(value);
          }
      }
    }
    if (catNames.size()<1) {
      showMessage("No categories found!",true);
      return;
    }
    // All categories start selected, so accepting the dialog unchanged uses every category in its
    // listed order.
    int selIdxs[]=new int[catNames.size()];
    for (int i=0; i<catNames.size(); i++)
      selIdxs[i]=i;
    MultiSelector msel=new MultiSelector(catNames,true);
    msel.selectItems(selIdxs);
    mainP=new Panel(new BorderLayout());
    p=new Panel(new GridLayout(0,1));
    mainP.add(p,BorderLayout.NORTH);
    p.add(new Label("Table with REFERENCE events: "+tblRefEvents.getName()));
    p.add(new Label("Select and set the order of the relevant categories of context events",
            Label.CENTER));
    mainP.add(msel,BorderLayout.CENTER);
    p=new Panel(new GridLayout(0,1));
    mainP.add(p,BorderLayout.SOUTH);
    // The reference events' time span supplies the units offered and is shown to the user for
    // orientation.
    TimeReference tSpan=tblRefEvents.getTimeSpan();
    //get the names of all time precisions and provide the choice of a time precision
    Choice chUnit=TimeUtil.makeTimeUnitsChoice(tSpan.getValidFrom()),
    ch1Unit=(chUnit==null)?null:TimeUtil.makeTimeUnitsChoice(tSpan.getValidFrom());
    // Two unit choices, one per neighbourhood bound, are kept on the same selection by these
    // listeners so both bounds use one unit; both are null when no unit choice can be made.
    if (chUnit!=null) {
      chUnit.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          ch1Unit.select(chUnit.getSelectedIndex());
        }
      });
      ch1Unit.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          chUnit.select(ch1Unit.getSelectedIndex());
        }
      });
    }

    // Index 0 means minus for the start and plus for the end, giving the defaults -21 and +21; the
    // parsing below depends on these item orders.
    Choice chStarMinusPlus=new Choice(), chEndPlusMinus=new Choice();
    chStarMinusPlus.add("-"); chEndPlusMinus.add("+");
    chStarMinusPlus.add("+"); chEndPlusMinus.add("-");
    TextField tfStart=new TextField("21",5), tfEnd=new TextField("21",5);
    // In both choices index 0 is the event start time and 1 the event end time; the order check
    // and the bound computation test these indexes.
    Choice chStartRel=new Choice(), chEndRel=new Choice();
    chStartRel.add("event start time");
    chEndRel.add("event start time");
    chStartRel.add("event end time");
    chEndRel.add("event end time");
    p.add(new Label("Time period of the reference events: "+tSpan.getValidFrom()+" - "+
            tSpan.getValidUntil()));
    p.add(new Label("Specify the event neighbourhood",Label.CENTER));
    Panel pp=new Panel(new FlowLayout(FlowLayout.LEFT,10,0));
    pp.add(new Label("from")); pp.add(chStarMinusPlus); pp.add(tfStart);
    if (chUnit!=null)
      pp.add(chUnit);
    pp.add(new Label("relative to")); pp.add(chStartRel);
    p.add(pp);
    pp=new Panel(new FlowLayout(FlowLayout.LEFT,10,0));
    pp.add(new Label("to")); pp.add(chEndPlusMinus); pp.add(tfEnd);
    if (ch1Unit!=null)
      pp.add(ch1Unit);
    pp.add(new Label("relative to")); pp.add(chEndRel);
    p.add(pp);
    pp=new Panel(new FlowLayout(FlowLayout.LEFT,10,0));
    pp.add(new Label("Divide the neighbourhoods into"));
    TextField tfStep=new TextField("6",3);
    pp.add(tfStep);
    pp.add(new Label("time steps (equal intervals)"));
    p.add(pp);

    pp=new Panel(new BorderLayout());
    pp.add(new Label("Attribute name?"),BorderLayout.WEST);
    TextField tfAttrName=new TextField(
        tblRefEvents.makeUniqueAttrName("Event presence in temporal context"));
    pp.add(tfAttrName,BorderLayout.CENTER);
    p.add(pp);

    pp=new Panel(new BorderLayout());
    pp.add(new Label("Temporal parameter name?"),BorderLayout.WEST);
    TextField tfParNameTime=new TextField(tblRefEvents.makeUniqueParName("step"));
    pp.add(tfParNameTime,BorderLayout.CENTER);
    p.add(pp);

    pp=new Panel(new BorderLayout());
    pp.add(new Label("Categorical parameter name?"),BorderLayout.WEST);
    TextField tfParNameType=new TextField(tblRefEvents.makeUniqueParName("event type"));
    pp.add(tfParNameType,BorderLayout.CENTER);
    p.add(pp);

    // MIN_VALUE means "not yet parsed". Once a value is accepted it is kept across repeated
    // dialogs, and later edits of that field are not re-read, unless the end does not follow the start.
    int cStart=Integer.MIN_VALUE, cEnd=Integer.MIN_VALUE, cNSteps=0;
    // Each pass wraps the same panel in a fresh dialog, so earlier entries and selections stay in
    // place when the dialog reappears after an error.
    do {
      dia=new OKDialog(getFrame(),"Specify context parameters",true);
      dia.addContent(mainP);
      dia.show();
      if (dia.wasCancelled())
        return;
      selIdxs=msel.getSelectedIndexes();
      if (selIdxs==null) {
        showMessage("No categories selected!",true);
        continue;
      }
      if (cStart==Integer.MIN_VALUE) { //specify neighbourhood start
        try {
          int n=Integer.parseInt(tfStart.getText());
          // Negative numbers are rejected because the sign comes only from the choice; e.g. '-'
          // with 21 gives cStart -21 and '+' with 5 gives 5.
          if (n<0)
            showMessage("Neighbourhood start: not a positive number or 0!",true);
          else
            cStart=(chStarMinusPlus.getSelectedIndex()==0)?-n:n;
        } catch (Exception ex) {
          showMessage("Invalid value for neighbourhood start!",true);
        }
        if (cStart==Integer.MIN_VALUE)
          continue;
      }
      if (cEnd==Integer.MIN_VALUE) { //specify neighbourhood end
        try {
          int n=Integer.parseInt(tfEnd.getText());
          // For the end, '+' keeps n and '-' negates it, e.g. '-' with 3 gives cEnd -3.
          if (n<0)
            showMessage("Neighbourhood end: not a positive number or 0!",true);
          else
            cEnd=(chEndPlusMinus.getSelectedIndex()==0)?n:-n;
        } catch (Exception ex) {
          showMessage("Invalid value for neighbourhood end!",true);
        }
        if (cEnd==Integer.MIN_VALUE)
          continue;
      }
      // An end offset not above the start offset passes only when the start is not negative, the
      // start is taken from the event start and the end from the event end, since the event's own
      // duration can still make the end later. E.g. +0 from start to +0 from end passes, while -5
      // to -5 always fails. On failure both bounds are reset so they are read again.
      if (cEnd<=cStart && (cStart<0 || chStartRel.getSelectedIndex()>=chEndRel.getSelectedIndex())) {
        showMessage("Neighbourhood end must be later than its start!",true);
        cStart=Integer.MIN_VALUE;
        cEnd=Integer.MIN_VALUE;
        continue;
      }
      // Once a positive count is accepted it is not read again on later passes.
      if (cNSteps<1) { //get the number of time steps in the neighbourhood
        try {
          int n=Integer.parseInt(tfStep.getText());
          if (n<1)
            showMessage("Number of time steps: not a positive number!",true);
          else
            cNSteps=n;
        } catch (Exception ex) {
          showMessage("Invalid value for number of time steps!",true);
        }
      }
    } while (selIdxs==null || cStart==Integer.MIN_VALUE || cEnd==Integer.MIN_VALUE || cNSteps<1);
    showMessage(null,false);
    // The steps before the reference time are proportional to the negative part of the
    // neighbourhood. E.g. cStart -21, cEnd 21 and 6 steps give round(6*21/42)=3, so steps are
    // labelled -3 to 2. The divisor equals cEnd-cStart, which the order check keeps positive
    // whenever cStart is negative.
    int nStepsBefore=0;
    if (cStart<0)
      nStepsBefore=Math.round(1f*cNSteps*(-1f*cStart/(-cStart+cEnd)));

    // A zero char is used as the unit when no unit choice was offered; it is passed to
    // setPrecision and subtract below.
    char unit=(chUnit==null)?(char)0:TimeUtil.getSelectedPrecision(chUnit);

    //form the ordered set of categories to use
    ArrayList<Pair<String,Integer>> c = categories;
    categories=new ArrayList<Pair<String,Integer>>(c.size());
    for (int i=0; i<selIdxs.length; i++)
      categories.add(c.get(selIdxs[i]));

    //first create the columns for storing the start and end times of the
    //temporal context
    int aIdxConTime=tblRefEvents.getAttrCount();
    String aName="Temporal context start";
    tblRefEvents.addAttribute(tblRefEvents.makeUniqueAttrName(aName),
            tblRefEvents.makeUniqueAttrIdForName(aName), AttributeTypes.time);
    aName="Temporal context end";
    tblRefEvents.addAttribute(tblRefEvents.makeUniqueAttrName(aName),
            tblRefEvents.makeUniqueAttrIdForName(aName), AttributeTypes.time);
    aName="Actual temporal context duration";
    tblRefEvents.addAttribute(tblRefEvents.makeUniqueAttrName(aName),
            tblRefEvents.makeUniqueAttrIdForName(aName), AttributeTypes.integer);

    //compute the overall time span of the target events
    int i0=0;
    // Skips tables dropped for lacking categories; numTblWithCat is at least 1 here, so a non-null
    // entry exists and the loop stops.
    while (tblTargetEvents[i0]==null)
      ++i0;
    TimeReference tSpanTarget=tblTargetEvents[i0].getTimeSpan();
    TimeMoment tStart=tSpanTarget.getValidFrom(), tEnd=tSpanTarget.getValidUntil();
    // Widens tStart and tEnd to the union of the time spans of all used target tables.
    for (int i=i0+1; i< tblTargetEvents.length; i++) {
      if (tblTargetEvents[i]==null)
        continue;
      tSpanTarget=tblTargetEvents[i].getTimeSpan();
      if (tStart.compareTo(tSpanTarget.getValidFrom())>0)
        tStart=tSpanTarget.getValidFrom();
      if (tEnd.compareTo(tSpanTarget.getValidUntil())<0)
        tEnd=tSpanTarget.getValidUntil();
    }

    DataRecord rec;
    TimeReference tref;
    TimeMoment t1, t2;
    long duration;
    for (int i=0; i<tblRefEvents.getDataItemCount(); i++) {
      rec=tblRefEvents.getDataRecord(i);
      tref=rec.getTimeReference();
      if (tref!=null) {
        // The bounds start from the event start or end as chosen, and the offsets cStart and cEnd
        // are added after the precision is set to the chosen unit.
        t1=(chStartRel.getSelectedIndex()==0)?tref.getValidFrom().getCopy():tref.getValidUntil().getCopy();
        t2=(chEndRel.getSelectedIndex()==0)?tref.getValidFrom().getCopy():tref.getValidUntil().getCopy();
        t1.setPrecision(unit);
        t2.setPrecision(unit);
        t1.add(cStart); t2.add(cEnd);
        //remember
        rec.setAttrValue(t1,aIdxConTime);
        rec.setAttrValue(t2,aIdxConTime+1);
        //compute the intersection with the interval, in which target events appear
        if (t1.compareTo(tStart)<0)
          t1=tStart.getCopy();
        if (t2.compareTo(tEnd)>0)
          t2=tEnd.getCopy();
        // Duration, in the chosen unit, of the part of the neighbourhood inside the target events'
        // overall span; e.g. a neighbourhood starting 5 units before the first target event loses
        // those 5 units.
        duration=t2.subtract(t1,unit);
        rec.setNumericAttrValue(duration,Long.toString(duration),aIdxConTime+2);
      }
    }

    //Compose parameters
    String binaryAttrName=tfAttrName.getText(), parNameTime=tfParNameTime.getText(),
            parNameType=tfParNameType.getText();
    // Blank names fall back to the defaults; uniqueness is handled later, when the parameters are
    // added and when the parent attribute is named.
    if (binaryAttrName==null || binaryAttrName.trim().length()<1)
      binaryAttrName="Event presence in temporal context";
    if (parNameTime==null || parNameTime.trim().length()<1)
      parNameTime="step";
    if (parNameType==null || parNameType.trim().length()<1)
      parNameType="event type";
    boolean addPStep=true, addPCat=true;
    //First ensure there are no equivalent existing parameters!
    Parameter pStep=new Parameter();
    pStep.setName(parNameTime);
    pStep.setTemporal(true);
    // Values are counts 0 to cNSteps-1 shown shifted by nStepsBefore, e.g. 0..5 shown as -3..2.
    for (int i=0; i<cNSteps; i++) {
      TimeCount t=new TimeCount(i);
      t.setShownValue(Integer.toString(i-nStepsBefore));
      pStep.addValue(t);
    }
    Parameter pPrev=null;
    // An equal parameter already in the table is reused; the user is asked only when its name
    // differs, and a reused parameter keeps its own name.
    for (int i=0; i<tblRefEvents.getParamCount() && pPrev==null; i++)
      if (pStep.isSame(tblRefEvents.getParameter(i),false))
        pPrev=tblRefEvents.getParameter(i);
    if (pPrev!=null && !pPrev.getName().equals(pStep.getName()) &&
            !Dialogs.askYesOrNo(getFrame(),"Use the existing parameter \""+pPrev.getName()+"\" with values "+
                    pPrev.getValueListAsString()+" instead of adding a new parameter \""+pStep.getName()+"?",
                    "Use existing parameter?"))
      pPrev=null;
    if (pPrev!=null) {
      pStep=pPrev;
      addPStep=false;
    }
    else
      pStep.setName(tblRefEvents.makeUniqueParName(pStep.getName()));
    Parameter pCat=new Parameter();
    pCat.setName(parNameType);
    // Categories go in the chosen order; the value index of a category later selects its block of
    // columns.
    for (int i=0; i<categories.size(); i++)
      pCat.addValue(categories.get(i).getKey());
    pPrev=null;
    for (int i=0; i<tblRefEvents.getParamCount() && pPrev==null; i++)
      if (pCat.isSame(tblRefEvents.getParameter(i),false))
        pPrev=tblRefEvents.getParameter(i);
    if (pPrev!=null && !pPrev.getName().equals(pCat.getName()) &&
            !Dialogs.askYesOrNo(getFrame(),"Use the existing parameter \""+pPrev.getName()+"\" with values "+
                    pPrev.getValueListAsString()+" instead of adding a new parameter \""+pCat.getName()+"?",
                    "Use existing parameter?"))
      pPrev=null;
    if (pPrev!=null) {
      pCat=pPrev;
      addPCat=false;
    }
    else
      pCat.setName(tblRefEvents.makeUniqueParName(pCat.getName()));

    // A new category parameter is placed before the step parameter by removing and re-adding the
    // step parameter, which is why addPStep is forced true even for a reused step parameter.
    if (addPCat) {
      tblRefEvents.removeParameter(pStep); // to preserve their order
      addPStep=true;
      tblRefEvents.addParameter(pCat);
    }
    if (addPStep)
      tblRefEvents.addParameter(pStep);

    //Make columns for the event type x time step matrix
    Attribute parent=null;
    // All 0/1 columns are children of one integer parent attribute.
    parent=new Attribute(tblRefEvents.makeUniqueAttrIdForName(binaryAttrName),
            AttributeTypes.integer); //binary indicators
    parent.setName(tblRefEvents.makeUniqueAttrName(binaryAttrName));
    // Children are added category by category with cNSteps steps each, so category i and step j
    // sit at aIdxCE0+i*cNSteps+j; e.g. with 6 steps, category 2 and step 3 is at offset 15.
    int aIdxCE0=tblRefEvents.getAttrCount();
    for (int i=0; i<pCat.getValueCount(); i++)
      for (int j=0; j<cNSteps; j++) {
        Attribute child=new Attribute(tblRefEvents.makeUniqueAttrId(parent.getIdentifier()+
                "_type_"+i+"_step"+j),AttributeTypes.integer);
        child.addParamValPair(pCat.getName(),pCat.getValue(i));
        child.addParamValPair(pStep.getName(),pStep.getValue(j));
        parent.addChild(child);
        tblRefEvents.addAttribute(child);
      }
    Attribute parentBinary=parent;

    Parameter pESet=null;
    boolean makeCategoricalColumns=Dialogs.askYesOrNo(getFrame(),
            "Represent the event types in the temporal contexts also by categorical attributes?",
            "Another representation?");
    // Counts every selected target table, skipped ones included, so set numbers match positions in
    // tblTargetEvents.
    int nSets=tblTargetEvents.length;
    if (makeCategoricalColumns && nSets>1) {
      //add an additional parameter to differentiate the event sets
      String names[]=new String[nSets+1], titles[]=new String[nSets+1];
      names[0]="Event set";
      titles[0]="Parameter name:";
      for (int i=0; i<nSets; i++) {
        // Default set names are the chosen category column names; a skipped table gets a numbered
        // generic name.
        names[i+1]=(catCN[i]<0)?"Set "+(i+1):tblTargetEvents[i].getAttributeName(catCN[i]);
        titles[i+1]="Set "+(i+1)+" name:";
      }
      names= Dialogs.editStringValues(getFrame(),titles,names,"A parameter indicating the " +
              "set of target events will be added to the table. Edit the name and values " +
              "of the parameter:", "Target set names",true);
      if (names==null)
        makeCategoricalColumns=false;
      else {
        pESet=new Parameter();
        pESet.setName(names[0]);
        // A parameter keeps each value once, so a name given to an earlier set gets the set number.
        for (int i=0; i<nSets; i++)
          pESet.addValue((pESet.getValueIndex(names[i+1])<0)?names[i+1]:names[i+1]+" ("+(i+1)+")");
        // The step parameter is moved to the end again so the set parameter comes before it.
        tblRefEvents.removeParameter(pStep); // to preserve their order
        tblRefEvents.addParameter(pESet);
        tblRefEvents.addParameter(pStep);
      }
    }
    // Equals the attribute count even when no categorical columns are made; it is only used when
    // they are.
    int aIdxCCat0=tblRefEvents.getAttrCount();
    if (makeCategoricalColumns) {
      // The binary parent gets its suffix only when a categorical variant exists beside it.
      aName=parentBinary.getName();
      parentBinary.setName(aName+" (binary)");
      aName=aName+" (categorical)";
      parent=new Attribute(tblRefEvents.makeUniqueAttrIdForName(aName),
              AttributeTypes.character); //categorical columns
      parent.setName(tblRefEvents.makeUniqueAttrName(aName));
      // Laid out set by set, so set s and step j sit at aIdxCCat0+s*cNSteps+j; with a single set
      // no set parameter is made and the set number is 0.
      for (int s = 0; s < nSets; s++)
        for (int j = 0; j < cNSteps; j++) {
          String aId=parent.getIdentifier();
          if (nSets>1)
            aId+="_set_"+(s+1);
          aId+="_step"+j;
          Attribute child = new Attribute(tblRefEvents.makeUniqueAttrId(aId) ,
                  AttributeTypes.character);
          if (pESet!=null)
            child.addParamValPair(pESet.getName(), pESet.getValue(s));
          child.addParamValPair(pStep.getName(), pStep.getValue(j));
          parent.addChild(child);
          tblRefEvents.addAttribute(child);
        }
    }

    //write values into the new attribute columns
    ArrayList <Pair<String, TimeReference>> neighbours =
        new ArrayList <Pair<String, TimeReference>>(50);        
    for (int i=0; i<tblRefEvents.getDataItemCount(); i++) {
      rec=tblRefEvents.getDataRecord(i);
      //clear the binary indicator columns
      for (int ai=0; ai< pCat.getValueCount()*cNSteps; ai++)
        rec.setNumericAttrValue(0,"0",ai+aIdxCE0);
      // With no reference sequence column seqId is null, which also keeps seqCN, null when
      // sequences are off, from being read below.
      String seqId=(refSeqCN<0)?null:rec.getAttrValueAsString(refSeqCN);
      // These are the unclipped bounds stored earlier, so the steps divide the full neighbourhood,
      // not the clipped span used for the duration column.
      t1=(TimeMoment)rec.getAttrValue(aIdxConTime); //neighbourhood start
      t2=(TimeMoment)rec.getAttrValue(aIdxConTime+1); //neighbourhood end
      //find all relevant target events
      neighbours.clear();
      for (int t = 0; t < tblTargetEvents.length; t++)
        if (catCN[t]>=0)
          for (int j=0; j<tblTargetEvents[t].getDataItemCount(); j++) {
            DataRecord tRec=tblTargetEvents[t].getDataRecord(j);
            String tSecId=null;
            // Filtering by sequence happens only when the reference record has a sequence value
            // and the target table has a sequence column; otherwise all of the table's events are
            // considered.
            if (seqId!=null && seqCN[t]>=0) {
              tSecId=tRec.getAttrValueAsString(seqCN[t]);
              if (!seqId.equals(tSecId))
                continue;
            }
            String type=tRec.getAttrValueAsString(catCN[t]);
            if (type==null)
              continue;
            //ignore categories that are not included into pCat
            if (pCat.getValueIndex(type)<0)
              continue;
            // Keeps events whose interval shares a part with the whole neighbourhood, so the
            // per-step tests below run only on this shortlist.
            tref=tRec.getTimeReference();
            if (tref!=null && TimeReference.haveCommonInterval(t1,t2,tref.getValidFrom(),tref.getValidUntil())) {
              // With a set parameter the type gets the table index as two digits and two
              // underscores, e.g. table 1 and type A give 01__A; the step loop reads the set
              // number from the first two characters and the type from position 4 on.
              if (pESet!=null)
                type=String.format("%02d__%s",t,type);
              neighbours.add(new Pair(type,tref));
            }
          }
      if (!neighbours.isEmpty()) {
        duration=t2.subtract(t1,unit);
        // Step j runs from t1 plus floor(j*stepLength) to t1 plus ceil((j+1)*stepLength). E.g.
        // duration 10 and 4 steps give [0,3], [2,5], [5,8], [7,10], so neighbouring steps share
        // boundary units and one event can mark both.
        double stepLength=(double)duration/cNSteps, shift=0;
        for (int j=0; j<cNSteps; j++) {
          // While shift is below 1, t1 itself serves as the step start; add is called on
          // tStepStart only when shift is at least 1, which is when it holds a copy.
          TimeMoment tStepStart=(shift<1)?t1:t1.getCopy(),
              tStepEnd=t1.getCopy();
          if (shift>=1)
            tStepStart.add(Math.round(Math.floor(shift)));
          shift+=stepLength;
          tStepEnd.add(Math.round(Math.ceil(shift)));
          //check for intersection with all target events
          for (Pair<String, TimeReference> nb : neighbours) {
            TimeReference ref = nb.getValue();
            if (TimeReference.haveCommonInterval(tStepStart,tStepEnd,
                ref.getValidFrom(),ref.getValidUntil())) {
              String key=nb.getKey();
              int setN=0;
              // setN stays 0 without a set parameter, so categorical values go to the only set
              // block.
              if (pESet!=null)
                try {
                  setN=Integer.parseInt(key.substring(0,2));
                  key=key.substring(4);
                } catch (Exception ex) {}
              // key is always a value of pCat, since events with other categories were dropped
              // above, so cIdx is not negative.
              int cIdx = pCat.getValueIndex(key);
              rec.setNumericAttrValue(1, "1",
                  aIdxCE0 + cIdx * cNSteps + j);
              // The categorical cell takes the category of the last matching event in neighbours,
              // overwriting earlier matches for the same step.
              if (makeCategoricalColumns)
                rec.setAttrValue(key, setN * pStep.getValueCount() + aIdxCCat0 + j);
            }
          }
        }
      }
    }
    // Gathers the ids of every column added in this run, from the context start column on, for the
    // change notification and the final count.
    Vector v=new Vector(tblRefEvents.getAttrCount()-aIdxConTime);
    for (int i=aIdxConTime; i<tblRefEvents.getAttrCount(); i++)
      v.add(tblRefEvents.getAttributeId(i));
    tblRefEvents.notifyPropertyChange("new_attributes",null,v);
    showMessage("Finished; "+v.size()+" columns added to table "+
            tblRefEvents.getName(),false);
  }
}
