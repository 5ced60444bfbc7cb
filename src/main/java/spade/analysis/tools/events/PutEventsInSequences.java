/*
 * Builds a table of event sequences from a time-referenced event table chosen by the user. run
 * asks for the source table, the column that groups events into sequences and, optionally, a
 * column giving event types. It then collects the active records into one EventSeries per
 * identifier and brackets each series with start and end marker events. When a type column is
 * chosen, it also builds a shared Topology of type-to-type transitions with one StateMachine per
 * sequence, and lets the user drop rare links. Finally it fills a sequence table with one record
 * per series, registers it with the DataLoader and assigns layout coordinates to the topology
 * nodes.
 */
package spade.analysis.tools.events;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.DataLoader;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.Dialogs;
import spade.lib.basicwin.OKDialog;
import spade.lib.basicwin.RowLayout;
import spade.lib.util.IntArray;
import spade.lib.util.LinkObject;
import spade.lib.util.Parameters;
import spade.lib.util.StateMachine;
import spade.lib.util.Topology;
import spade.lib.util.WeightedObject;
import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.time.data.EventData;
import spade.time.data.EventSeries;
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
 * For a given table with events, which should have time references, create a
 * table with event sequences.
 */
public class PutEventsInSequences extends BaseAnalyser {

  /**
   * Everything happens in this one call, which shows up to three modal dialogs and returns early
   * with a message whenever a step yields nothing usable.
   */
  public void run(ESDACore core) {
    this.core = core;
    if (core == null)
      return;
    DataKeeper dk = core.getDataKeeper();
    if (dk == null || dk.getTableCount() < 1) {
      showMessage("No tables found!", true);
      return;
    }
    //find the tables with time references
    Vector<DataTable> tables = new Vector<DataTable>(dk.getTableCount(), 1);
    // Only DataTable instances with time references can serve as event sources; other tables are
    // skipped.
    for (int i = 0; i < dk.getTableCount(); i++) {
      AttributeDataPortion t = dk.getTable(i);
      if (t instanceof DataTable && t.hasTimeReferences())
        tables.addElement((DataTable) t);
    }
    if (tables.size() < 1) {
      showMessage("No tables with events (time-referenced records) found!",
          true);
      return;
    }
    Panel mainP = new Panel(new BorderLayout());
    mainP.add(new Label("Select the table with events:"), BorderLayout.NORTH);
    // The list is at most five rows tall, and the last table is preselected, so with a single
    // candidate no dialog is needed and idx stays 0.
    List lst = new List(Math.min(tables.size() + 1, 5));
    for (int i = 0; i < tables.size(); i++)
      lst.add(tables.elementAt(i).getName());
    lst.select(lst.getItemCount() - 1);
    mainP.add(lst, BorderLayout.CENTER);
    int idx = 0;
    if (lst.getItemCount() > 1) {
      OKDialog dia = new OKDialog(getFrame(), "Arrange events in sequences",
          true);
      dia.addContent(mainP);
      dia.show();
      if (dia.wasCancelled())
        return;
      idx = lst.getSelectedIndex();
      if (idx < 0)
        return;
    }
    DataTable eventTable = tables.elementAt(idx);
    //Are there possible case identifier columns?
    IntArray aIdxs = new IntArray(20, 10);
    IntArray aTypeIdxs = new IntArray(20, 10);
    lst = new List();
    for (int i = 0; i < eventTable.getAttrCount(); i++) {
      Attribute at = eventTable.getAttribute(i);
      // Classification and character columns may define event types; logical and integer columns
      // are also offered as sequence identifiers, but not as types.
      boolean mayBeType = at.isClassification()
          || at.getType() == AttributeTypes.character;
      if (mayBeType || at.getType() == AttributeTypes.logical
          || at.getType() == AttributeTypes.integer) {
        aIdxs.addElement(i);
        String str = at.getName();
        lst.add(str);
        // Only the first column with one of these well-known case-identifier names is preselected;
        // later matches do not change the selection.
        if (lst.getSelectedIndex() == -1)
          if (str.equals("case:concept:name") || str.equals("Submission ID")
              || str.equals("Case ID"))
            lst.select(lst.getItemCount() - 1);
      }
      if (mayBeType) {
        aTypeIdxs.addElement(i);
      }
    }
    if (aIdxs.isEmpty()) {
      showMessage("None of the table columns may contain sequence identifiers!",
          true);
      return;
    }
    mainP = new Panel(new BorderLayout());
    mainP.add(new Label("Select the column with sequence identifiers:"),
        BorderLayout.NORTH);
    mainP.add(lst, BorderLayout.CENTER);
    List lstType = null;
    Checkbox cbType = null;
    if (!aTypeIdxs.isEmpty()) {
      lstType = new List(Math.min(7, aTypeIdxs.size()));
      for (int i = 0; i < aTypeIdxs.size(); i++) {
        String str = eventTable.getAttributeName(aTypeIdxs.elementAt(i));
        lstType.add(str);
        if (lstType.getSelectedIndex() == -1)
          if (str.equals("concept:name") || str.equals("Action")
              || str.equals("Activity"))
            lstType.select(lstType.getItemCount() - 1);
      }
      Panel p = new Panel(new BorderLayout());
      cbType = new Checkbox("The following attribute defines event types:",
          lstType.getSelectedIndex() >= 0);
      p.add(cbType, BorderLayout.NORTH);
      p.add(lstType, BorderLayout.CENTER);
      mainP.add(p, BorderLayout.SOUTH);
    }
    OKDialog dia = new OKDialog(getFrame(), "Arrange events in sequences", true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;
    idx = lst.getSelectedIndex();
    if (idx < 0)
      return;
    // typeCN stays -1 when the checkbox is off or no type row is selected, and later code then
    // skips building state machines.
    int seqCN = aIdxs.elementAt(idx), typeCN = -1;
    if (cbType != null && cbType.getState() && lstType.getSelectedIndex() >= 0) {
      typeCN = aTypeIdxs.elementAt(lstType.getSelectedIndex());
    }

    ObjectFilter filter = eventTable.getObjectFilter();
    // When the table's filter is active, only records it marks active are used, both here and in
    // the grouping loop below.
    boolean filtered = filter != null && filter.areObjectsFiltered();

    HashSet<String> caseIDs = (seqCN >= 0) ? new HashSet<String>(100) : null;
    // This pass only checks that the active records yield at least one identifier before any
    // series is built.
    if (seqCN >= 0) {
      for (int i = 0; i < eventTable.getObjectCount(); i++) {
        DataRecord rec = eventTable.getDataRecord(i);
        if (!filtered || filter.isActive(rec.getId())) {
          String sId = rec.getAttrValueAsString(seqCN);
          caseIDs.add(sId);
        }
      }
      if (caseIDs.isEmpty()) {
        showMessage("No sequence identifiers got from the table records!",
            true);
        return;
      }
    }
    HashMap<String, EventSeries> hmts = new HashMap<String, EventSeries>();
    int nEvents = 0;
    for (int i = 0; i < eventTable.getObjectCount(); i++) {
      EventSeries es = null;
      DataRecord rec = eventTable.getDataRecord(i);
      if (!filtered || filter.isActive(rec.getId())) {
        // Records whose identifier value is null are skipped and never form a sequence.
        String seqId = (seqCN >= 0) ? rec.getAttrValueAsString(seqCN) : null;
        if (seqCN >= 0 && seqId == null)
          continue;
        EventData event = makeEventData(rec, typeCN);
        // makeEventData returns null for records without a time reference, so such records are
        // neither counted nor grouped.
        if (event == null)
          continue;
        ++nEvents;
        es = hmts.get(seqId);
        // On the first event of a new identifier, a series is created and, unless that event is
        // already named "Start", a "@@S" marker is added with the same id and a zero-length time
        // at the event's start.
        if (es == null) {
          es = new EventSeries();
          es.setName = eventTable.getName();
          es.setName = seqId;
          es.objName = seqId;
          es.objId = seqId;
          es.initialize(25);
          hmts.put(seqId, es);
          if (!"Start".equals(event.name)) {
            EventData evStart = new EventData();
            evStart.id = event.id;
            evStart.name = "@@S";
            evStart.startTime = evStart.endTime = event.startTime;
            es.addEvent(evStart);
          }
        }
        es.addEvent(event);
      }
    }
    if (nEvents < 1) {
      showMessage("No events found!", true);
      return;
    }
    // Each non-empty series gets a closing "@@E" marker at the series end time, reusing the last
    // event's id, unless its last event is already named "End".
    for (String key : hmts.keySet()) {
      EventSeries es = hmts.get(key);
      if (es.events == null || es.events.size() == 0)
        continue;
      if ("End".equals(es.events.elementAt(es.events.size() - 1).name))
        continue;
      EventData evEnd = new EventData();
      evEnd.id = es.events.get(es.events.size() - 1).id;
      evEnd.name = "@@E";
      evEnd.startTime = evEnd.endTime = es.getEndTime();
      es.addEvent(evEnd);
    }
    //construct a topology for state machines
    Topology topology = null;
    Vector<StateMachine> stateMachines = null;
    StateMachinesContainer smTable = null;
    // Topology nodes are event types, and links connect the types of consecutive events within one
    // sequence; each StateMachine records how often its sequence visits each node and link.
    if (typeCN >= 0) {
      topology = new Topology();
      stateMachines = new Vector(hmts.size());
      for (String key : hmts.keySet()) {
        EventSeries es = hmts.get(key);
        if (es == null)
          continue;
        StateMachine stM = new StateMachine();
        stM.id = es.objId;
        stM.time = es.getBeginTime();
        stM.endTime = es.getEndTime();
        stM.topology = topology;
        stateMachines.addElement(stM);
        String prevType = null;
        for (int j = 0; j < es.events.size(); j++) {
          EventData ev = es.events.get(j);
          // The type value from the chosen column is preferred, and the event name is the
          // fallback, so the "@@S" and "@@E" markers become nodes too.
          String evType = ev.className;
          if (evType == null) {
            evType = ev.name;
          }
          if (evType != null) {
            topology.addNode(evType);
            stM.addNodeOccurrence(evType);
            if (prevType != null) {
              LinkObject link = topology.addLink(prevType, evType);
              stM.addLinkOccurrence(link.id);
            }
          }
          // prevType is reset for each sequence and becomes null after an untyped event, so no
          // link spans two sequences or crosses an untyped event.
          prevType = evType;
        }
      }
    }
    //if a non-empty topology has been built,
    // we can make a table with the state machines
    if (topology == null || topology.nodes == null || topology.nodes.isEmpty()
        || stateMachines == null || stateMachines.isEmpty()) {
      ;
    } else {
      // The code below treats links as ordered by decreasing count after this call, reading the
      // maximum from the first link and the minimum from the last.
      topology.sortNodesAndLinks();
      showMessage("Constructing state transition graphs: created "
          + topology.nodes.size() + " nodes and " + topology.links.size()
          + " links", false);
      // The statistics dialog and pruning are offered only when there are more than 10 links.
      if (topology.links.size() > 10) {
        Panel p = new Panel(new GridLayout(0, 2));
        int nlinks = topology.links.size();
        int min =
            topology.links.elementAt(nlinks - 1).count,
            max =
                topology.links.elementAt(0).count;
        p.add(new Label("Number of links:"));
        p.add(new Label(Integer.toString(nlinks)));
        p.add(new Label("Occurrence counts:"));
        p.add(new Label(""));
        p.add(new Label("Maximum:"));
        p.add(new Label(Integer.toString(max)));
        p.add(new Label("Minimum:"));
        p.add(new Label(Integer.toString(min)));
        for (int i = 1; i < 10; i++) {
          p.add(new Label(i + "th decile:"));
          // Decile i is read from the descending list at position 10*(10-i)*(n+1)/100-1, clamped
          // to the list bounds; with 20 links and i=1 this gives 17.9, so r = count[17] +
          // 0.9*(count[18]-count[17]).
          double fidx = 10.0 * (10 - i) * (nlinks + 1) / 100.0 - 1.0;
          if (fidx < 0.0)
            fidx = 0.0;
          else
            if (fidx >= nlinks)
              fidx = nlinks - 1;
          int idx0 = (int) Math.floor(fidx), idx1 = (int) Math.ceil(fidx);
          if (idx1 >= nlinks)
            idx1 = nlinks - 1;
          float r =
              topology.links.elementAt(idx0).count;
          if (idx1 > idx0)
            r +=
                (fidx - idx0)
                * (topology.links.elementAt(idx1).count - r);
          p.add(new Label(Float.toString(r)));
        }
        Panel pp = new Panel(new ColumnLayout());
        pp.add(new Label("Link statistics:", Label.CENTER));
        pp.add(p);
        p = new Panel(new RowLayout(5, 3));
        pp.add(p);
        Checkbox cbMinTrans = new Checkbox(
            "Keep only links with at least", false);
        p.add(cbMinTrans);
        TextField tfMinTrans = new TextField(5);
        p.add(tfMinTrans);
        p.add(new Label("occurrences"));
        dia = new OKDialog(getFrame(), "Ignore minor links?", true);
        dia.addContent(pp);
        int nLinksToKeep = 0;
        // The dialog repeats while nLinksToKeep still equals the link count, that is, after
        // invalid input or a declined confirmation; cancelling or leaving the checkbox off exits
        // with all links kept.
        do {
          nLinksToKeep = topology.links.size();
          dia.show();
          if (dia.wasCancelled() || !cbMinTrans.getState())
            break;
          int minCount = 0;
          try {
            minCount = Integer.parseInt(tfMinTrans.getText());
            // The threshold must lie strictly between the smallest and largest link counts, so
            // that at least one link is removed and at least one is kept.
            if (minCount <= min) {
              showMessage(
                  "The minimal transition number must be greater than " + min
                      + "!", true);
            } else
              if (minCount >= max) {
                showMessage(
                    "The minimal transition number must be less than " + max
                        + "!", true);
              } else {
                // This walks back from the weakest link while counts stay below the threshold; for
                // counts 9,7,5,3,2 and threshold 4, nLinksToKeep ends at 3.
                for (int i = topology.links.size() - 1; i > 0
                    && topology.links.elementAt(i).count < minCount; i--)
                  nLinksToKeep = i;
                if (!Dialogs
                    .askYesOrNo(getFrame(), nLinksToKeep + " links out of "
                        + topology.links.size() + " will be kept and "
                            + (topology.links.size() - nLinksToKeep)
                            + " links will be ignored. Agree?",
                        "Ignore " + (topology.links.size() - nLinksToKeep)
                            + " links?"))
                  nLinksToKeep = topology.links.size();
              }
          } catch (Exception ex) {
            showMessage("Illegal minimal transition number!", true);
          }
        } while (nLinksToKeep >= topology.links.size());
        //remove "tail" links from the topology and from the state machines
        if (nLinksToKeep < topology.links.size()) {
          // Links beyond nLinksToKeep are the least frequent ones and are removed from the end of
          // the list.
          for (int i = topology.links.size() - 1; i >= nLinksToKeep; i--)
            topology.links.removeElementAt(i);
          // The hash tables are rebuilt so that getLinkIndex no longer finds the removed links,
          // which the cleanup of each state machine's link data below relies on.
          topology.updateHashTables();
          for (int i = 0; i < stateMachines.size(); i++) {
            StateMachine stm = stateMachines.elementAt(i);
            if (stm.linkData != null)
              for (int j = stm.linkData.size() - 1; j >= 0; j--)
                if (topology.getLinkIndex(stm.linkData.elementAt(j).id) < 0)
                  stm.linkData.removeElementAt(j);
          }
        }
      }
      // The state-machine container doubles as the sequence table, so its records are later filled
      // with the sequence attributes.
      smTable = new StateMachinesContainer();
      if (!smTable.setup(topology, true, false, false, false,
          stateMachines.size())) {
        showMessage("Failed to construct a table with the state machines!",
            true);
      } else {
        showMessage("Constructing state machines: putting data in table", false);
        smTable.setWeightsToBeAveraged(false);
        for (int i = 0; i < stateMachines.size(); i++)
          smTable.addStateMachine(stateMachines.elementAt(i));
        showMessage("Constructing graphs: done!", false);
        smTable.setNatureOfItems(2);
        // The descriptor is attached to the table's data source spec; a spec is created and named
        // after the table if none exists.
        StateMachinesDescriptor smd = smTable.makeStateMachinesDescriptor();
        if (smd != null) {
          DataSourceSpec spec = smTable.getDataSource();
          if (spec == null) {
            spec = new DataSourceSpec();
            smTable.setDataSource(spec);
            spec.name = smTable.getName();
          }
          if (spec.descriptors == null) {
            spec.descriptors = new Vector<>(5, 5);
          }
          spec.descriptors.addElement(smd);
        }
      }
    }
    // Without state machines a plain DataTable is used, and its records are created in the loop
    // below instead of taken from smTable.
    DataTable sTable = (smTable == null) ? new DataTable() : smTable;

    sTable.setName("Event sequences by "
        + eventTable.getAttributeName(seqCN));
    sTable.setNatureOfItems(6);
    Parameters meta = new Parameters();
    meta.setParameter("table_with_sequence_items", eventTable);
    sTable.setMetadata(meta);
    // The sequence attributes are appended after any columns the table already has, so aIdx0+0 to
    // aIdx0+4 address identifier, start time, end time, duration and event count.
    int aIdx0 = sTable.getAttrCount();
    sTable.addAttribute(eventTable.getAttributeName(seqCN), "seqId",
        AttributeTypes.character);
    sTable.addAttribute("Start time", "start_time",
        AttributeTypes.time);
    sTable.addAttribute("End time", "end_time", AttributeTypes.time);
    sTable.addAttribute("Duration", "duration",
        AttributeTypes.integer);
    sTable.addAttribute("N events", "n_events",
        AttributeTypes.integer);
    int recN = 0;
    // With smTable, record recN is matched to a series by position; this works because the state
    // machines were added in the iteration order of the same unchanged HashMap.
    for (String key : hmts.keySet()) {
      EventSeries es = hmts.get(key);
      if (es == null)
        continue;
      DataRecord rec =
          (smTable == null) ? new DataRecord(es.objId) : smTable
              .getDataRecord(recN++);
      if (smTable == null) {
        sTable.addDataRecord(rec);
      }
      rec.setDescribedObject(es);
      rec.setAttrValue(es.objId, aIdx0 + 0);
      // The event count includes any "@@S" and "@@E" markers added above.
      nEvents = es.events.size();
      rec.setNumericAttrValue(nEvents, Integer.toString(nEvents), aIdx0 + 4);
      TimeMoment t0 = es.events.get(0).startTime;
      TimeMoment tEnd = es.events.get(nEvents - 1).endTime;
      rec.setAttrValue(t0, aIdx0 + 1);
      rec.setAttrValue(tEnd, aIdx0 + 2);
      // The record's time reference spans from the first event's start to the last event's end,
      // and the duration column is taken from that span.
      TimeReference tRef = new TimeReference(t0, tEnd);
      rec.setTimeReference(tRef);
      long dur = tRef.getDuration();
      rec.setNumericAttrValue(dur, Long.toString(dur), aIdx0 + 3);
    }
    DataLoader dataLoader = core.getDataLoader();
    dataLoader.addTable(sTable);
    dataLoader.processTimeReferencedObjectSet(sTable);
    // The entity set identifier exists only after the table has been added, so the series are
    // linked to their set only at this point.
    for (String key : hmts.keySet()) {
      EventSeries es = hmts.get(key);
      if (es == null)
        continue;
      es.objSetId = sTable.getEntitySetIdentifier();
    }
    showMessage("Created a table for " + sTable.getDataItemCount()
        + " event sequences", false);
    if (topology != null) {
      // When the data keeper has no application path, the last data source from the system
      // settings is passed to the layout computation.
      String path = dk.getApplicationPath();
      if (path == null) {
        path = (String) core.getSystemSettings().getParameter(
            "LAST_DATA_SOURCE");
      }
      Map<String, Point> nodeCoords = DFGLayoutComputer.computeDFGLayout(
          sTable, path);
      for (WeightedObject node : topology.nodes) {
        // Layout coordinates are looked up under the node id trimmed and with spaces replaced by
        // underscores; nodes without a match keep their current coordinates.
        String key = node.id.trim().replaceAll(" ", "_");
        Point xy = nodeCoords.get(key);
        if (xy != null) {
          // The y coordinate is stored with its sign flipped.
          node.coords = new double[] { xy.x, -xy.y };
        }
      }
    }
  }

  /**
   * From the given record, extracts the information about the event, its type,
   * temporal position and duration. Puts this information in an EventData
   * object.
   */
  public EventData makeEventData(DataRecord rec, int typeCN) {
    // Events need a time reference, so records without one produce null and the caller skips them.
    if (rec == null)
      return null;
    TimeReference tr = rec.getTimeReference();
    if (tr == null)
      return null;
    EventData event = new EventData();
    event.id = rec.getId();
    // The record name is used as the event name only when it differs, ignoring case, from the
    // record id.
    if (!event.id.equalsIgnoreCase(rec.getName()))
      event.name = rec.getName();
    // With a type column, its value becomes the event class and, when no distinct record name
    // exists, also the event name; otherwise an "Action" column supplies the name if present.
    if (typeCN >= 0) {
      event.className = rec.getAttrValueAsString(typeCN);
      if (event.name == null) {
        event.name = event.className;
      }
    }
    if (event.name == null && rec.getAttribute("Action") != null) {
      event.name = rec.getAttrValueAsString("Action");
    }
    // Spaces in the name are replaced by underscores, so names used as topology nodes contain no
    // spaces.
    if (event.name != null) {
      event.name = event.name.replaceAll(" ", "_");
    }
    event.startTime = tr.getValidFrom();
    event.endTime = tr.getValidUntil();
    return event;
  }

}
