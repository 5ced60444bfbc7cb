/*
 * Turns time-dependent table attributes into per-object episodes, each holding one or more time
 * series built from the attribute's child columns. run takes the user through choosing a table,
 * its attributes, a temporal parameter and that parameter's values. It then calls getEpisodes,
 * which creates or reuses the episodes and fills them with numeric or qualitative series through
 * placeValue. Finally run either stores the episodes in a new EpisodeContainer table, wraps the
 * source table in one, or leaves the series added to the episodes that already exist.
 */
package spade.analysis.tools.time_series;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import spade.analysis.classification.QualitativeClassifier;
import spade.analysis.system.DataKeeper;
import spade.analysis.system.DataLoader;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.MultiSelector;
import spade.lib.basicwin.OKDialog;
import spade.lib.color.CS;
import spade.time.TimeCount;
import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.time.data.Episode;
import spade.time.data.EpisodeContainer;
import spade.time.data.NumericTimeSeries;
import spade.time.data.QualitativeTimeSeries;
import spade.time.data.TimeSeries;
import spade.vis.database.AttrDescriptor;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeDataPortion;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.Parameter;
import spade.vis.spec.AttrValueColorPrefSpec;

import ui.AttributeChooser;

/**
* Builds table-representations of episodes out of attributes with dimensions
*/
public class DynamicAttributesToEpisodes extends BaseAnalyser {
  /**
   * Each dialog step returns silently on cancel, and returns with a message when nothing is left
   * to work with. Each step narrows the candidates for the next: tables, then attributes, then one
   * temporal parameter, then its values.
   */
  @Override
  public void run(ESDACore core) {
    this.core = core;
    if (core == null)
      return;
    DataKeeper dk = core.getDataKeeper();
    if (dk == null || dk.getTableCount() < 1) {
      showMessage("No tables found!", true);
      return;
    }
    // Only DataTable instances that have data and a temporal parameter are offered; any other
    // AttributeDataPortion kind is ignored.
    Vector<DataTable> tables = new Vector<DataTable>(dk.getTableCount(), 1);
    for (int i=0; i<dk.getTableCount(); i++) {
      AttributeDataPortion t = dk.getTable(i);
      if (t instanceof DataTable) {
        if (t.hasData() && t.hasTemporalParameter())
          tables.addElement((DataTable)t);
      }
    }
    if (tables.size()<1) {
      showMessage("No tables with time series (attributes depending on a time " +
                  "parameter) found!", true);
      return;
    }
    // select a table
    Panel mainP = new Panel(new BorderLayout());
    mainP.add(new Label("Select the table with time series:"), BorderLayout.NORTH);
    // The list shows at most 10 rows, and the last table is preselected, so pressing OK with no
    // choice takes the most recently listed table.
    List list = new List(Math.min(tables.size() + 1, 10));
    for (int i=0; i<tables.size(); i++)
      list.add(tables.elementAt(i).getName());
    list.select(list.getItemCount() - 1);
    mainP.add(list, BorderLayout.CENTER);
    OKDialog dia = new OKDialog(getFrame(),
                                "Episodes from dynamic attributes", true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;
    int idx = list.getSelectedIndex();
    if (idx<0)
      return;
    // verify that the table has a temporal parameter and an attribute that
    // depends on this parameter
    DataTable table = tables.elementAt(idx);
    // vTPar collects every temporal parameter of the chosen table; it is set back to null when
    // none is found, so a single null check covers both failure cases.
    Vector<Parameter> vTPar = null;
    if (table.hasTemporalParameter()) {
      vTPar = new Vector<Parameter>(table.getParamCount(), 1);
      for (int i = 0; i < table.getParamCount(); i++)
        if (table.getParameter(i).isTemporal())
          vTPar.addElement(table.getParameter(i));
      if (vTPar.size() < 1)
        vTPar = null;
    }
    if (vTPar == null) {
      if (core.getUI() != null)
        core.getUI().showMessage(table.getName() +
                                 ": no temporal parameter found!", true);
      return;
    }
    // Only top-level attributes with children (one column per parameter value) can form series;
    // they must be numeric or nominal and depend on at least one temporal parameter.
    Vector attr = table.getTopLevelAttributes();
    Vector<Attribute> tsAttr = new Vector<Attribute>(20, 20);
    for (int i = 0; i < attr.size(); i++) {
      Attribute at = (Attribute) attr.elementAt(i);
      if (!at.hasChildren() ||
          !(at.isNumeric() || AttributeTypes.isNominalType(at.getType())))
        continue;
      boolean timeDep = false;
      for (int j = 0; j < vTPar.size() && !timeDep; j++)
        timeDep = at.dependsOnParameter(vTPar.elementAt(j));
      if (timeDep)
        tsAttr.addElement(at);
    }
    if (tsAttr.isEmpty()) {
      showMessage("No suitable time-dependent attributes found in table \"" +
                  table.getName() + "\".", true);
      return;
    }
    // Attributes whose names already appear in an existing container's episodes are dropped, so
    // the same series is never built twice into the episodes.
    ArrayList<String> epAttr = (table instanceof EpisodeContainer) ?
      ((EpisodeContainer) table).getEpisodesAttributeList() : null;
    if (epAttr != null) {
      for (int i = tsAttr.size() - 1; i >= 0; i--)
        if (epAttr.contains(tsAttr.elementAt(i).getName()))
          tsAttr.removeElementAt(i);
      if (tsAttr.isEmpty()) {
        showMessage("No unused time-dependent attributes!", true);
        return;
      }
    }
    // allow the user to select attributes to include in the episodes
    Vector<String> aNames = new Vector<String>(tsAttr.size());
    for (Attribute at : tsAttr) {
      aNames.add(at.getName());
    }
    MultiSelector selPanel = new MultiSelector(aNames, false);
    mainP = new Panel(new BorderLayout());
    mainP.add(new Label("Select attributes to include in the episodes. " +
        "If nothing selected, all will be used."), BorderLayout.NORTH);
    mainP.add(selPanel, BorderLayout.CENTER);
    dia = new OKDialog(getFrame(), "Select dynamic attributes", true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;
    String[] selNames = selPanel.getSelectedItems();
    // A null selection or a selection of every name keeps the full list, which matches the dialog
    // text that selecting nothing means using all attributes.
    if (selNames != null && selNames.length != aNames.size()) {
      ArrayList<String> selList = new ArrayList<String>(Arrays.asList(selNames));
      for (int i = tsAttr.size() - 1; i >= 0; i--)
        if (!selList.contains(tsAttr.elementAt(i).getName()))
          tsAttr.removeElementAt(i);
      if (tsAttr.isEmpty()) {
        showMessage("No attribute has been selected!", true);
        return;
      }
    }
    // select a time parameter (if there are several)
    if (vTPar.size() > 1) {
      list = new List(vTPar.size());
      for (int i = 0; i < vTPar.size(); i++)
        list.add(vTPar.elementAt(i).getName() + " (" +
                 vTPar.elementAt(i).getValueCount() + " values)");
      list.select(0);
      mainP = new Panel(new BorderLayout());
      Panel pp = new Panel(new GridLayout(0, 1));
      pp.add(new Label(((tsAttr.size() < 2) ? "The attribute depends on " :
                         "Some of the attributes depend on") +
             vTPar.size() + " temporal parameters."));
      pp.add(new Label("Which parameter to take for building time series?"));
      mainP.add(pp, BorderLayout.NORTH);
      mainP.add(list, BorderLayout.CENTER);
      dia = new OKDialog(getFrame(), "Select temporal parameter", true);
      dia.addContent(mainP);
      dia.show();
      if (dia.wasCancelled())
        return;
      idx = list.getSelectedIndex();
      if (idx < 0)
        return;
      Parameter tPar = vTPar.elementAt(idx);
      vTPar.removeAllElements();
      vTPar.addElement(tPar);
    }
    AttributeChooser attrChooser = new AttributeChooser();
    attrChooser.setSupervisor(core.getSupervisor());
    attrChooser.setDataKeeper(core.getDataKeeper());
    attrChooser.setTable(table);
    attrChooser.setSelectedAttributes(tsAttr);
    attrChooser.setAllowBack(false);
    // The chooser turns the chosen attributes into descriptors listing their child columns and
    // parameter values; selectParamValues then lets the user restrict the temporal parameter's
    // values, which narrows the episode time span.
    Vector<AttrDescriptor> vad = attrChooser.getAttrDescriptors();
    if (vad == null || vad.isEmpty())
      return;
    // select parameter values to restrict the set of parameter values
    vad = attrChooser.selectParamValues(vTPar);
    if (vad == null || vad.isEmpty())
      return;

    Parameter tPar = vTPar.elementAt(0);
    // Data times are used only when the parameter holds abstract counts (TimeCount) and the
    // records have their own time references, so each episode takes its bounds from its record.
    boolean useDataTimes = tPar.getFirstValue() instanceof TimeCount && table.isTimeReferenced();
    ArrayList<Episode> episodes = getEpisodes(table, tPar, useDataTimes, vad, null);
    if (episodes == null)
      return;
    boolean makeNew = true;
    if (table instanceof EpisodeContainer) {
      EpisodeContainer eCont = (EpisodeContainer) table;
      // When getEpisodes reused the container's own episode list, the returned list equals it, so
      // the new series were appended in place and no new table is needed.
      makeNew = !episodes.equals(eCont.episodes);
    }
    if (!makeNew) {
      showMessage("New time series have been added to pre-existing episodes!", false);
      return;
    }
    // Without data times every new episode spans the same tParMin..tParMax range, so the first
    // episode's bounds stand for all of them in the name and range test below.
    Episode ep = episodes.get(0);
    TimeMoment tMin = ep.getValidFrom(), tMax = ep.getValidUntil();

    DataLoader loader = core.getDataLoader();
    // A separate table is built when the source already holds episodes, or when the user's value
    // selection cut the time span below the parameter's full range. Otherwise the source table
    // itself is replaced by a container that wraps it.
    if (table instanceof EpisodeContainer ||
        ((!useDataTimes) && (!tMin.equals(tPar.getFirstValue()) || !tMax.equals(tPar.getLastValue())))) {
      EpisodeContainer eCont = new EpisodeContainer();
      eCont.setName("Episodes from " + table.getName() + ": " + tMin + ".." +
                    tMax);
      eCont.setEntitySetIdentifier(table.getEntitySetIdentifier());
      // Attributes and record copies are placed in the new container so it can stand as an
      // independent table over the same entity set.
      table.copyAllAttributes(eCont);
      for (int i = 0; i < table.getDataItemCount(); i++) {
        eCont.addDataRecord(table.getDataRecord(i).makeCopy(false, true, true));
      }
      eCont.episodes = episodes;
      eCont.collectValueStatistics();
      // The table is registered first and then handed to the loader's processing for
      // time-referenced objects.
      loader.addTable(eCont);
      loader.processTimeReferencedObjectSet(eCont);
      showMessage("Table \"" + eCont.getName() + "\" has been created.", false);
    }
    else {
      EpisodeContainer eCont = new EpisodeContainer(table);
      eCont.episodes = episodes;
      eCont.collectValueStatistics();
      loader.replaceTable(table, eCont);
      showMessage("The table has been transformed to episode container!", false);
    }
  }
  
  /**
   * Builds one episode per table record, or per listed object id, filling it with a series for
   * each remaining descriptor. It returns null when the inputs are unusable, when no attribute
   * keeps at least two time values, or when no episode results. vad is edited in place:
   * descriptors that fail the checks are removed.
   */
  public ArrayList<Episode> getEpisodes(DataTable table, Parameter tPar, boolean useDataTimes,
      Vector<AttrDescriptor> vad, Vector<String> objIds) {
    if (table==null || tPar==null || !tPar.isTemporal() || vad==null || vad.isEmpty())
      return null;
    // The bounds start inverted (min from the last value, max from the first) so the loop below
    // settles them to the earliest and latest selected times. For example, with parameter values
    // t1..t10 and one attribute restricted to t3..t7, the range becomes t3..t7.
    TimeMoment tParMin = (TimeMoment)tPar.getLastValue(), tParMax = (TimeMoment)tPar.getFirstValue();
  
    // including only those attributes that have more than one time steps
    for (int ai = vad.size()-1; ai>=0; --ai) {
      AttrDescriptor ad = vad.elementAt(ai);
      // A series needs at least two child columns; fewer, or no parameter values at all, means the
      // attribute cannot vary over time.
      if (ad.children == null || ad.children.size()<2 || ad.parVals == null) {
        showMessage("Attribute " + ad.attr.getName() + ": too few time steps!", true);
        vad.removeElementAt(ai);
      }
      else {
        int tIdx = -1;
        //if ad.parVals has more than one parameter, find the temporal parameter
        for (int j = 0; j < ad.parVals.length && tIdx<0; j++)
          if (tPar.getName().equals(ad.parVals[j].firstElement()))
            tIdx = j;
        // Size of at least 3 means the name plus at least two values. Element 1 and the last
        // element are taken as the earliest and latest selected times.
        if (tIdx>=0 && ad.parVals[tIdx].size()>=3) {
          TimeMoment t1 = (TimeMoment) ad.parVals[tIdx].elementAt(1),
                     t2 = (TimeMoment) ad.parVals[tIdx].lastElement();
          if (tParMin.compareTo(t1) > 0)
            tParMin = t1;
          if (tParMax.compareTo(t2) < 0)
            tParMax = t2;
        }
        else {
          showMessage("Attribute " + ad.attr.getName() + ": no or too few values of the time parameter!", true);
          vad.removeElementAt(ai);
        }
      }
    }
    // An empty descriptor list, or a range that collapsed to one moment, leaves nothing to build
    // series over.
    if (vad.isEmpty() || tParMax.compareTo(tParMin) <= 0) {
      showMessage("No time series with a sufficient number of selected time steps found!", true);
      return null;
    }
  
    ArrayList<Episode> episodes = null;
  
    //if the table is an EpisodeContainer, check if the episode times coincide with the times of the parameter
    if (table instanceof EpisodeContainer) {
      EpisodeContainer eCont = (EpisodeContainer) table;
      episodes = eCont.episodes;
      boolean sameTimes = true;
      for (int i=0; i<episodes.size() && sameTimes; i++)
        if (useDataTimes)
          sameTimes = episodes.get(i).getTimeStepCount() == tPar.getValueCount();
        else
          sameTimes = tParMin.equals(episodes.get(i).getValidFrom())
                       && tParMax.equals(episodes.get(i).getValidUntil());
      if (!sameTimes)
        episodes = null;
    }

    // nTimes is the full number of parameter values, not the selected ones. Each series therefore
    // has one slot per parameter value, and unselected times stay empty.
    int nTimes = tPar.getValueCount();
    boolean makeNew = episodes == null;

    // An empty id list is treated like no list, so all records get episodes.
    if (objIds!=null && objIds.isEmpty())
      objIds=null;
    if (objIds!=null) {
      ArrayList<Episode> epSelected = new ArrayList<Episode>(objIds.size());
      for (int i=0; i<objIds.size(); i++) {
        // Ids not found in the table are skipped. An existing episode is looked up at the record's
        // index, which assumes the reused list is aligned with the table records.
        int recN = table.indexOf(objIds.elementAt(i));
        if (recN>=0) {
          if (episodes==null || episodes.get(recN)==null) {
            Episode ep = new Episode(tParMin, tParMax);
            if (useDataTimes) {
              TimeReference tr = table.getDataItem(recN).getTimeReference();
              ep.setValidFrom(tr.getValidFrom());
              ep.setValidUntil(tr.getValidUntil());
            }
            ep.oId = table.getDataItemId(recN);
            ep.oName = table.getDataItemName((recN));
            ep.id = ep.oId;
            ep.name = ep.oName;
            ep.maxEpisodeLength = nTimes;
            epSelected.add(ep);
          }
          else
            epSelected.add(episodes.get(recN));
        }
      }
      if (epSelected.isEmpty()) {
        showMessage("Failed to construct episodes for the selected table records!",true);
        return null;
      }
      episodes = epSelected;
    }
    else if (makeNew) {
      // Fresh episodes are created for every record only when none could be reused. With objIds
      // null and reusable episodes, the series are appended to those existing episodes.
      episodes = new ArrayList<Episode>(table.getDataItemCount());
      for (int i=0; i<table.getDataItemCount(); i++) {
        Episode ep = new Episode(tParMin, tParMax);
        if (useDataTimes) {
          TimeReference tr = table.getDataItem(i).getTimeReference();
          ep.setValidFrom(tr.getValidFrom().getCopy());
          ep.setValidUntil(tr.getValidUntil().getCopy());
        }
        ep.oId = table.getDataItemId(i);
        ep.oName = table.getDataItemName((i));
        ep.id = ep.oId;
        ep.name = ep.oName;
        ep.maxEpisodeLength = nTimes;
        episodes.add(ep);
      }
    }

    // All series built here share this one vector of all parameter times, matching the nTimes
    // slots in their value vectors.
    Vector<TimeMoment> times = new Vector<>();
    for (int i=0; i<tPar.getValueCount(); i++)
      times.addElement((TimeMoment)tPar.getValue(i));
    for (int ai = 0; ai < vad.size(); ai++) {
      AttrDescriptor ad = vad.elementAt(ai);
      // Obtaining data from the table
      int colNs[] = new int[ad.children.size()];
      for (int i = 0; i < colNs.length; i++)
        colNs[i] = table.getAttrIndex(ad.children.elementAt(i));
      Attribute at = ad.attr;
      boolean numeric = at.isNumeric();
      Hashtable<String, Color> valueColors = null;
      if (!numeric) {
        // check and assign colors to the qualitative values if necessary
        String vals[] = at.getValueList();
        Color colors[] = at.getValueColors();
        // Index -1 first tries colour preferences stored under the attribute's own name. Each
        // child column's name is then tried until a value list and colours are both known.
        for (int i = -1; i < colNs.length && (vals == null || colors == null);
             i++) {
          if (i >= 0 && colNs[i] < 0)
            continue;
          Object prefs[] = QualitativeClassifier.getValueColorAndOrderPreferences(
                                 table.getDataSource(),
                                 (i < 0) ? at.getName() : table.getAttributeName(colNs[i]));
          if (prefs == null || prefs[0] == null)
            continue;
          AttrValueColorPrefSpec cps = (AttrValueColorPrefSpec) prefs[0];
          if (cps.colorPrefs == null || cps.colorPrefs.isEmpty())
            continue;
          // Each preference entry is a pair of value string and Color; the pairs are split into
          // parallel arrays and stored back on the attribute for later use.
          vals = new String[cps.colorPrefs.size()];
          colors = new Color[cps.colorPrefs.size()];
          for (int j = 0; j < cps.colorPrefs.size(); j++) {
            Object pair[] = (Object[]) cps.colorPrefs.elementAt(j);
            vals[j] = (String) pair[0];
            colors[j] = (Color) pair[1];
          }
          at.setValueListAndColors(vals, colors);
        }
        // Without stored preferences, the distinct strings from all child columns are sorted and
        // given colours by position. So three values "a","b","c" get CS.getNiceColorExt(0), (1)
        // and (2).
        if (vals == null || colors == null) {
          // try to obtain the attribute values from the column(s)
          ArrayList<String> allValues = new ArrayList<String>(20);
          for (int cN : colNs) {
            Vector<String> colVals = table.getAllAttrValuesAsStrings(cN);
            if (colVals != null)
              for (String s : colVals)
                if (!allValues.contains(s))
                  allValues.add(s);
          }
          if (!allValues.isEmpty()) {
            Collections.sort(allValues);
            vals = allValues.toArray(new String[allValues.size()]);
            colors = new Color[vals.length];
            for (int i = 0; i < vals.length; i++)
              colors[i] = CS.getNiceColorExt(i);
            at.setValueListAndColors(vals, colors);
          }
        }
        // The map lets each qualitative series look up a value's colour directly.
        if (vals != null && colors != null) {
          valueColors = new Hashtable<String, Color>(vals.length * 2);
          for (int j = 0; j < vals.length; j++)
            valueColors.put(vals[j], colors[j]);
        }
      }
  
      // in case of several parameters beside time, prepare a list of all possible
      // combinations of values of these other parameters
      Vector tsParamVals = null;
      // Builds every combination of the non-temporal parameters' values, each combination a vector
      // of {name, value} pairs. For example, A with a1,a2 and B with b1,b2,b3 gives six
      // combinations: (A=a1,B=b1) through (A=a2,B=b3).
      if (ad.parVals.length > 1) {
        for (int i = 0; i < ad.parVals.length; i++)
          if (!ad.parVals[i].elementAt(0).equals(tPar.getName())) {
            String parName = ad.parVals[i].elementAt(0).toString();
            if (tsParamVals == null) {
              tsParamVals = new Vector(ad.parVals[i].size() - 1);
              for (int j = 1; j < ad.parVals[i].size(); j++) {
                Object pair[] = new Object[2];
                pair[0] = parName;
                pair[1] = ad.parVals[i].elementAt(j);
                Vector paramVals = new Vector(ad.parVals.length - 1);
                paramVals.addElement(pair);
                tsParamVals.addElement(paramVals);
              }
            }
            else {
              Object pairs[][] = new Object[ad.parVals[i].size() - 1][2];
              for (int j = 1; j < ad.parVals[i].size(); j++) {
                Object pair[] = new Object[2];
                pair[0] = parName;
                pair[1] = ad.parVals[i].elementAt(j);
                pairs[j - 1] = pair;
              }
              // Each earlier combination is cloned once per value of the current parameter, so the
              // count multiplies by that parameter's value count.
              Vector pvPrev = tsParamVals;
              tsParamVals = new Vector((ad.parVals[i].size() - 1) * pvPrev.size());
              for (int k = 0; k < pvPrev.size(); k++) {
                Vector paramVals = (Vector) pvPrev.elementAt(k);
                for (int n=0; n<pairs.length; n++) {
                  Vector pv = (Vector)paramVals.clone();
                  pv.addElement(pairs[n]);
                  tsParamVals.addElement(pv);
                }
              }
            }
          }
        // A single combination means each time value has just one column, so one series per
        // attribute is enough.
        if (tsParamVals != null && tsParamVals.size() < 2) {
          // there are no multiple attributes for the same value of the time param
          tsParamVals = null;
        }
      }
      // an episode for one object
      for (int epN=0; epN<episodes.size(); epN++) {
        Episode ep = episodes.get(epN);
        // find the corresponding data record
        int recN = table.indexOf(ep.oId);
        DataRecord rec = table.getDataRecord(recN);
        if (tsParamVals == null) {
          // a single time series for the attribute
          TimeSeries ts = (numeric) ? new NumericTimeSeries() : new QualitativeTimeSeries();
          ts.attrName = at.getName();
          // The series name gets the first selected value of each non-temporal parameter, e.g.
          // "Temp: Depth=10", because only one such combination exists here.
          if (ad.parVals.length > 1) {
            int k = 0;
            for (int i = 0; i < ad.parVals.length; i++)
              if (!tPar.getName().equals((String) ad.parVals[i].elementAt(0))) {
                ts.attrName += ((k == 0) ? ": " : "; ") + ad.parVals[i].elementAt(0) +
                               "=" + ad.parVals[i].elementAt(1);
                ++k;
              }
          }
          ts.objId = ep.oId;
          ts.objName = ep.oName;
          ts.times = times;
          if (numeric) {
            NumericTimeSeries numTS = (NumericTimeSeries) ts;
            numTS.values = new Vector<Double>(nTimes, 1);
            // Slots are pre-filled with NaN, and each child column's value is placed by the
            // child's own time value, so unselected times stay as gaps.
            for (int i=0; i<nTimes; i++)
              numTS.values.addElement(Double.NaN);
          }
          else {
            QualitativeTimeSeries qTS = (QualitativeTimeSeries) ts;
  
            // Qualitative slots start as null so times without a placed value stay undefined.
            qTS.values = new Vector<String>(nTimes, 10);
            for (int i=0; i<nTimes; i++)
              qTS.values.addElement(null);
  
            qTS.valueColors = valueColors;
          }
          // Each child column's value lands in the slot of the child's own time value, so column
          // order does not matter.
          for (int i=0; i<colNs.length; i++)
            if (colNs[i] >= 0)
              placeValue(ts, rec, colNs[i], ad.children.elementAt(i), tPar);
          // The way the series is added follows useDataTimes, in line with how the episode bounds
          // were set above.
          if (useDataTimes)
            ep.addTimeSeriesAsIs(ts);
          else
            ep.addTimeSeries(ts);
        }
        else
          for (int k = 0; k < tsParamVals.size(); k++) {
            // a time series for one combination of parameter values
            Vector parvals = (Vector) tsParamVals.elementAt(k);
  
            TimeSeries ts = (numeric) ? new NumericTimeSeries() : new QualitativeTimeSeries();
            ts.attrName = at.getName();
            for (int i = 0; i < parvals.size(); i++) {
              Object pair[] = (Object[]) parvals.elementAt(i);
              ts.attrName += ((i == 0) ? ": " : "; ") + pair[0] + "=" + pair[1];
            }
            ts.objId = ep.oId;
            ts.objName = ep.oName;
            ts.times = times;
            NumericTimeSeries numTS = null;
            QualitativeTimeSeries qTS = null;
            if (numeric) {
              numTS = (NumericTimeSeries) ts;
              numTS.values = new Vector<Double>(nTimes, 1);
              for (int i = 0; i < nTimes; i++)
                numTS.values.addElement(Double.NaN);
            }
            else {
              qTS = (QualitativeTimeSeries) ts;
              qTS.values = new Vector<String>(nTimes, 10);
              for (int i = 0; i < nTimes; i++)
                qTS.values.addElement(null);
              qTS.valueColors = valueColors;
            }
            for (int i = 0; i < colNs.length; i++)
              if (colNs[i] >= 0) {
                Attribute child = ad.children.elementAt(i);
                // A child column goes into this series only if it carries every parameter value of
                // the combination; any mismatch nulls it out.
                for (int j = 0; j < parvals.size() && child != null; j++) {
                  Object pair[] = (Object[]) parvals.elementAt(j);
                  if (!child.hasParamValue((String) pair[0], pair[1]))
                    child = null;
                }
                if (child != null)
                  placeValue(ts, rec, colNs[i], child, tPar);
              }
            if (useDataTimes)
              ep.addTimeSeriesAsIs(ts);
            else
              ep.addTimeSeries(ts);
          }
      }
    }
    // An empty list can only happen when the table has no records, or when no listed id matched.
    if (episodes.isEmpty()) {
      showMessage(("Could not construct any episode!"), true);
      return null;
    }
    else
      return episodes;
  }

  /** Puts the value of column col at the index of the child column's time value, if it has one. */
  private static void placeValue(TimeSeries ts, DataRecord rec, int col, Attribute child, Parameter tPar) {
    // The child's value of the time parameter is turned into a position in the parameter's full
    // value list. For example, if the child belongs to the fourth parameter value, its value goes
    // into slot 3. A child with no such value gives -1 and is left out.
    int tIdx = tPar.getValueIndex(child.getParamValue(tPar.getName()));
    if (tIdx < 0)
      return;
    // The series kind decides how the column value is read: as a number for numeric series, as a
    // string for qualitative ones.
    if (ts instanceof NumericTimeSeries)
      ((NumericTimeSeries) ts).values.setElementAt(rec.getNumericAttrValue(col), tIdx);
    else
      ((QualitativeTimeSeries) ts).values.setElementAt(rec.getAttrValueAsString(col), tIdx);
  }
}
