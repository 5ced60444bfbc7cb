/*
 * Builds aggregated state-transition graphs from two tables, one listing nodes and one listing
 * links whose origin and destination columns hold node identifiers. run asks the user in two modal
 * dialogs for the tables and the columns, pre-selecting them by keywords in their names, and
 * checks how many link endpoints are found among the node identifiers. It then passes column
 * indexes, with -1 meaning unused, to makeGraphs. makeGraphs derives a label for each node, groups
 * links by the group of their nodes, and builds one StateMachine per group, all sharing a single
 * Topology. It then packs them into a StateMachinesContainer table that it registers through the
 * core's DataLoader, so run, which stores the core, must be called before makeGraphs.
 */
package spade.analysis.tools.moves;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.util.Collections;
import java.util.Vector;

import spade.analysis.classification.QualitativeClassifier;
import spade.analysis.system.DataKeeper;
import spade.analysis.system.DataLoader;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.Dialogs;
import spade.lib.basicwin.Line;
import spade.lib.basicwin.OKDialog;
import spade.lib.util.IntArray;
import spade.lib.util.LinkObject;
import spade.lib.util.ObjectWithMeasure;
import spade.lib.util.StateMachine;
import spade.lib.util.Topology;
import spade.lib.util.WeightedObject;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeDataPortion;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.ObjectFilter;
import spade.vis.database.StateMachinesContainer;
import spade.vis.spec.AttrValueColorPrefSpec;
import spade.vis.spec.DataSourceSpec;
import spade.vis.spec.StateMachinesDescriptor;

/**
* To generate agregated graphs from tables with nodes and links.
*/

public class GraphsFromTablesWithNodesAndLinks extends BaseAnalyser {
  public void run(ESDACore core) {
    if (core == null || core.getUI() == null)
      return;

    // The core is kept in the field because makeGraphs later uses it to reach the DataLoader.
    this.core = core;

    DataKeeper dKeeper = core.getDataKeeper();
    // Nodes and links must come from two different tables, so fewer than two loaded tables ends
    // the tool with an error message.
    if (dKeeper == null || dKeeper.getTableCount() < 1) {
      showMessage("No tables available!", true);
      return;
    }
    if (dKeeper.getTableCount() < 2) {
      showMessage("2 tables required to define graph nodes and links!", true);
      return;
    }
    // Each list shows at most 10 rows. Both lists hold the same table names, so a list index is
    // also the index of the table in the DataKeeper.
    List tList1 = new List(Math.min(10, dKeeper.getTableCount())),
               tList2 = new List(Math.min(10, dKeeper.getTableCount()));
    for (int i = 0; i < dKeeper.getTableCount(); i++) {
      AttributeDataPortion tbl = dKeeper.getTable(i);
      tList1.add(tbl.getName());
      tList2.add(tbl.getName());
      String lowerName = tbl.getName().toLowerCase();
      if (tList1.getSelectedIndex() < 0 && lowerName.contains("place") || lowerName.contains("state") ||
          lowerName.contains("node"))
        tList1.select(tList1.getItemCount() - 1);
      if (tList2.getSelectedIndex() < 0 && lowerName.contains("link") || lowerName.contains("flows") ||
          lowerName.contains("transition") || lowerName.contains("move") || lowerName.contains("edge"))
        tList2.select(tList2.getItemCount() - 1);
    }
    // When the name guesses give the same index in both lists, which includes both being
    // unselected, the second-to-last table is taken for nodes and the last for links. With 3
    // tables whose names match no keyword, the node list selects index 1 and the link list selects
    // index 2.
    if (tList1.getSelectedIndex() == tList2.getSelectedIndex()) {
      tList1.select(Math.max(0, tList1.getItemCount() - 2));
      tList2.select(tList2.getItemCount() - 1);
    }
    Panel mainP = new Panel(new GridLayout(2, 1));
    Panel p = new Panel(new BorderLayout());
    p.add(new Label("Specify the table defining the nodes (states, places):"), BorderLayout.NORTH);
    p.add(tList1, BorderLayout.CENTER);
    mainP.add(p);
    p = new Panel(new BorderLayout());
    p.add(new Label("Specify the table defining the links (transitions, flows):"), BorderLayout.NORTH);
    p.add(tList2, BorderLayout.CENTER);
    mainP.add(p);
    OKDialog okd = new OKDialog(getFrame(), "Select tables defining the graph(s)", true);
    okd.addContent(mainP);
    okd.show();
    if (okd.wasCancelled())
      return;
    // The choice is checked again after the dialog, because the user may have selected the same
    // table in both lists.
    if (tList1.getSelectedIndex() == tList2.getSelectedIndex()) {
      showMessage("The same table selected twice!", true);
      return;
    }
    AttributeDataPortion tNodes = dKeeper.getTable(tList1.getSelectedIndex()),
                         tLinks = dKeeper.getTable(tList2.getSelectedIndex());
    // These arrays map a position in the matching Choice to a column index in the link table.
    // nodeRefCN holds character and integer columns for origins and destinations, linkWeightCN
    // holds real and integer columns, and linkFreqCN holds integer columns only. For columns
    // [id:char, from:int, to:int, w:real] they become [0,1,2], [1,2,3] and [1,2].
    IntArray nodeRefCN = new IntArray(tLinks.getAttrCount(), 1),
      linkWeightCN = new IntArray(tLinks.getAttrCount(), 1),
      linkFreqCN = new IntArray(tLinks.getAttrCount(), 1);
    Choice chColLinkOrig = new Choice(), chColLinkDest = new Choice(),
        chColLinkWeight = new Choice(), chColLinkFreq = new Choice();
    for (int i = 0; i < tLinks.getAttrCount(); i++) {
      Attribute at = tLinks.getAttribute(i);
      char aType = at.getType();
      if (aType == AttributeTypes.character || aType == AttributeTypes.integer) {
        nodeRefCN.addElement(i);
        chColLinkOrig.add(at.getName());
        chColLinkDest.add(at.getName());
        String lowerName = at.getName().toLowerCase();
        // A name is pre-selected only while the selection is still at position 0 or unset. A later
        // matching column can therefore replace a match found at position 0, but not one found
        // further down the list.
        if (chColLinkOrig.getSelectedIndex() <= 0 &&
            (lowerName.contains("orig") || lowerName.contains("start") || lowerName.contains("from")))
          chColLinkOrig.select(at.getName());
        if (chColLinkDest.getSelectedIndex() <= 0 &&
            (lowerName.contains("dest") || lowerName.contains("end") || lowerName.contains("to")))
          chColLinkDest.select(at.getName());
      }
      if (aType == AttributeTypes.real || aType == AttributeTypes.integer) {
        linkWeightCN.addElement(i);
        chColLinkWeight.add(at.getName());
        String lowerName = at.getName().toLowerCase();
        if (chColLinkWeight.getSelectedIndex() <= 0 &&
            (lowerName.contains("weight") || lowerName.contains("move") || lowerName.contains("frequen")))
          chColLinkWeight.select(at.getName());
        if (aType == AttributeTypes.integer) {
          linkFreqCN.addElement(i);
          chColLinkFreq.add(at.getName());
          if (chColLinkFreq.getSelectedIndex() <= 0 &&
              (lowerName.contains("move") || lowerName.contains("count") ||
                  lowerName.contains("frequen") && lowerName.contains("absolute")))
            chColLinkFreq.select(at.getName());
        }
      }
    }
    // Origins and destinations need two distinct candidate columns, and a check after the dialog
    // rejects the same column chosen for both.
    if (nodeRefCN.size() < 2) {
      showMessage("The link table has <2 columns that could contain link origins and destinations!", true);
      return;
    }
    // Node column maps, each in the same order as the Choices it feeds. idCN (integer and
    // character) backs the group and label choices, numCN (integer and real) backs the weight
    // choice, and intCN (integer only) backs the rank and count choices.
    IntArray idCN = new IntArray(tNodes.getAttrCount(), 1),
      numCN = new IntArray(tNodes.getAttrCount(), 1),
      intCN = new IntArray(tNodes.getAttrCount(), 1);
    Choice chColNodeGroups = new Choice(), chColNodeLabels = new Choice(),
        chColNodeWeights = new Choice(), chColNodeFreq = new Choice(), chColNodeRanks = new Choice();
    for (int i = 0; i < tNodes.getAttrCount(); i++) {
      Attribute at = tNodes.getAttribute(i);
      char aType = at.getType();
      String lowerName = at.getName().toLowerCase();
      // Integer columns can serve every node role. Character columns can only give groups or
      // labels, and real columns can only give weights. That is why the five Choices are filled
      // from different column subsets.
      if (aType == AttributeTypes.integer) {
        intCN.addElement(i);
        idCN.addElement(i);
        numCN.addElement(i);
        chColNodeGroups.add(at.getName());
        if (chColNodeGroups.getSelectedIndex() <= 0 &&
            (lowerName.contains(" id") || lowerName.contains(" name") || lowerName.contains("class") || lowerName.contains("group")))
          chColNodeGroups.select(at.getName());
        chColNodeLabels.add(at.getName());
        if (chColNodeLabels.getSelectedIndex() <= 0 &&
            (lowerName.contains(" id") || lowerName.contains(" name") || lowerName.contains("label") || lowerName.contains("rank")))
          chColNodeLabels.select(at.getName());
        chColNodeRanks.add(at.getName());
        if (chColNodeRanks.getSelectedIndex() <= 0 && lowerName.contains("rank"))
          chColNodeRanks.select(at.getName());
        chColNodeWeights.add(at.getName());
        // Columns whose names mention ranks are kept from being pre-selected as weights or counts,
        // because an integer rank column would otherwise match both roles.
        if (chColNodeWeights.getSelectedIndex() <= 0 && !lowerName.contains("rank") &&
            (lowerName.contains("weight") || lowerName.contains("count") || lowerName.contains("visit") || lowerName.contains("frequen")))
          chColNodeWeights.select(at.getName());
        chColNodeFreq.add(at.getName());
        if (chColNodeFreq.getSelectedIndex() <= 0 && !lowerName.contains("rank") &&
            (lowerName.contains("visit") || lowerName.contains("count") || lowerName.contains("frequen") && lowerName.contains("absolute")))
          chColNodeFreq.select(at.getName());
      } else if (aType == AttributeTypes.character) {
        idCN.addElement(i);
        chColNodeGroups.add(at.getName());
        if (chColNodeGroups.getSelectedIndex() <= 0 &&
            (lowerName.contains(" id") || lowerName.contains(" name") || lowerName.contains("class") || lowerName.contains("group")))
          chColNodeGroups.select(at.getName());
        chColNodeLabels.add(at.getName());
        if (chColNodeLabels.getSelectedIndex() <= 0 &&
            (lowerName.contains(" id") || lowerName.contains(" name") || lowerName.contains("label")))
          chColNodeLabels.select(at.getName());
      } else if (aType == AttributeTypes.real) {
        numCN.addElement(i);
        chColNodeWeights.add(at.getName());
        if (chColNodeWeights.getSelectedIndex() <= 0 &&
            (lowerName.contains("weight") || lowerName.contains("count") || lowerName.contains("visit") || lowerName.contains("frequen")))
          chColNodeWeights.select(at.getName());
      }
    }
    mainP = new Panel(new ColumnLayout());
    mainP.add(new Label("Links:", Label.CENTER));
    mainP.add(new Label("Specify the table column with identifiers of link origin nodes:"));
    mainP.add(chColLinkOrig);
    mainP.add(new Label("Specify the table column with identifiers of link destination nodes:"));
    mainP.add(chColLinkDest);
    // Each optional part appears only when at least one column fits it. A missing checkbox stays
    // null, and the column index read for it after the dialog becomes -1.
    Checkbox cbLinkWeights = (chColLinkWeight.getItemCount() < 1) ? null :
        new Checkbox("Take link weights from the following column:", true);
    if (cbLinkWeights != null) {
      mainP.add(cbLinkWeights);
      mainP.add(chColLinkWeight);
    }
    Checkbox cbLinkFreq = (chColLinkFreq.getItemCount() < 1) ? null :
        new Checkbox("Take absolute counts of transitions from the following column:", true);
    if (cbLinkFreq != null) {
      mainP.add(cbLinkFreq);
      mainP.add(chColLinkFreq);
    }
    mainP.add(new Label(""));
    mainP.add(new Label("Nodes:", Label.CENTER));
    Checkbox cbNodeGroups = (chColNodeGroups.getItemCount() < 1) ? null :
        new Checkbox("The nodes belong to distinct individuals, groups, or classes", true);
    if (cbNodeGroups != null) {
      mainP.add(cbNodeGroups);
      mainP.add(new Label("Select the table column defining node grouping:"));
      mainP.add(chColNodeGroups);
      mainP.add(new Line(false));
    }
    // The radio group exists only when both labels and weights are possible. It makes taking
    // labels from a column and deriving labels from weight ranks mutually exclusive. Without it
    // the two checkboxes work independently.
    CheckboxGroup cbg = (chColNodeLabels.getItemCount() > 0 && chColNodeWeights.getItemCount() > 0) ?
                            new CheckboxGroup() : null;
    Checkbox cbNodeLabels = (chColNodeLabels.getItemCount() < 1) ? null :
        new Checkbox("Take node labels from table column", true, cbg);
    if (cbNodeLabels != null) {
      mainP.add(cbNodeLabels);
      mainP.add(new Label("Select table column defining node labels:"));
      mainP.add(chColNodeLabels);
      mainP.add(new Line(false));
    }
    Checkbox cbNodeRanks = (chColNodeRanks.getItemCount() < 1) ? null :
        new Checkbox("Take node ranks from table column", true);
    if (cbNodeRanks != null) {
      mainP.add(cbNodeRanks);
      mainP.add(new Label("Select table column defining node ranks:"));
      mainP.add(chColNodeRanks);
      mainP.add(new Line(false));
    }
    Checkbox cbNodeWeights = (chColNodeWeights.getItemCount() < 1) ? null :
        new Checkbox("Take node weights from table column", true);
    // This checkbox starts unchecked, so by default node labels come from a column when one is
    // available.
    Checkbox cbRankByWeights = (chColNodeWeights.getItemCount() < 1) ? null :
        new Checkbox("Use weights to rank nodes and generate node labels", false, cbg);
    if (cbNodeWeights != null) {
      mainP.add(cbNodeWeights);
      mainP.add(new Label("Select table column containing node weights:"));
      mainP.add(chColNodeWeights);
      mainP.add(cbRankByWeights);
      mainP.add(new Line(false));
    }
    Checkbox cbNodeFreq = (chColNodeFreq.getItemCount() < 1) ? null :
        new Checkbox("Take absolute counts of node occurrences from table column", true);
    if (cbNodeFreq != null) {
      mainP.add(cbNodeFreq);
      mainP.add(new Label("Select table column containing the counts:"));
      mainP.add(chColNodeFreq);
    }
    okd = new OKDialog(getFrame(), "Data defining graph nodes and links", true);
    okd.addContent(mainP);
    okd.show();
    if (okd.wasCancelled())
      return;
    // The Choice positions are turned back into table column indexes through nodeRefCN. A position
    // can differ from the column index when columns of other types come before it.
    int cOrig = nodeRefCN.elementAt(chColLinkOrig.getSelectedIndex()),
        cDest = nodeRefCN.elementAt(chColLinkDest.getSelectedIndex());
    if (cOrig == cDest) {
      showMessage("The same column selected for taking link origins and destinations!", true);
      return;
    }
    // All origin identifiers are looked up among the node records with indexOf. Finding none ends
    // the tool, and finding only some lets the user decide whether to continue.
    Vector nodeRefs = tLinks.getAllAttrValuesAsStrings(tLinks.getAttributeId(cOrig));
    if (nodeRefs == null || nodeRefs.isEmpty()) {
      showMessage("No data in the column with link origins!", true);
      return;
    }
    int nFound = 0;
    for (int i = 0; i< nodeRefs.size(); i++)
      if (tNodes.indexOf(nodeRefs.elementAt(i).toString()) >= 0)
        ++nFound;
    // The message is flagged when some identifiers are missing. With 80 of 100 origins found, the
    // user sees "80 out of 100" and is then asked whether to proceed.
    showMessage("Link origins: " + nFound + " out of " + nodeRefs.size() +
                    " identifiers found in the table with nodes.", (nFound < nodeRefs.size()));
    if (nFound < 1)
      return;
    if (nFound < nodeRefs.size())
      if (!Dialogs.askYesOrNo(getFrame(),
              "Missing link origins: only " + nFound + " out of " + nodeRefs.size() +
                  " identifiers found in the table with nodes. Proceed anyway?",
              "Missing link origins!"))
        return;
    // The same lookup is repeated for destination identifiers.
    nodeRefs = tLinks.getAllAttrValuesAsStrings(tLinks.getAttributeId(cDest));
    if (nodeRefs == null || nodeRefs.isEmpty()) {
      showMessage("No data in the column with link destinations!", true);
      return;
    }
    nFound = 0;
    for (int i = 0; i< nodeRefs.size(); i++)
      if (tNodes.indexOf(nodeRefs.elementAt(i).toString()) >= 0)
        ++nFound;
    showMessage("Link destinations: " + nFound + " out of " + nodeRefs.size() +
                    " identifiers found in the table with nodes.", (nFound < nodeRefs.size()));
    if (nFound < 1)
      return;
    if (nFound < nodeRefs.size())
      if (!Dialogs.askYesOrNo(getFrame(),
              "Missing link destinations: only " + nFound + " out of " + nodeRefs.size() +
                  " identifiers found in the table with nodes. Proceed anyway?",
              "Missing link destinations!"))
        return;

    // Every optional column becomes -1 when its checkbox is missing or unchecked. makeGraphs reads
    // -1 as "use the default".
    int cLinkWeight = (cbLinkWeights != null && cbLinkWeights.getState()) ?
                          linkWeightCN.elementAt(chColLinkWeight.getSelectedIndex()) : -1;
    int cLinkFreq = (cbLinkFreq != null && cbLinkFreq.getState()) ?
                    linkFreqCN.elementAt(chColLinkFreq.getSelectedIndex()) : -1;
    int cNodeGroup = (cbNodeGroups != null && cbNodeGroups.getState()) ?
                         idCN.elementAt(chColNodeGroups.getSelectedIndex()) : -1;
    int cNodeLabel = (cbNodeLabels != null && cbNodeLabels.getState()) ?
                         idCN.elementAt(chColNodeLabels.getSelectedIndex()) : -1;
    int cNodeRank = (cbNodeRanks != null && cbNodeRanks.getState()) ?
                        intCN.elementAt(chColNodeRanks.getSelectedIndex()) : -1;
    int cNodeWeight = (cbNodeWeights != null && cbNodeWeights.getState()) ?
                          numCN.elementAt(chColNodeWeights.getSelectedIndex()) : -1;
    int cNodeFreq = (cbNodeFreq != null && cbNodeFreq.getState()) ?
                    intCN.elementAt(chColNodeFreq.getSelectedIndex()) : -1;
    boolean rankByWeights = cbRankByWeights != null && cbRankByWeights.getState();

    makeGraphs(tNodes,tLinks,cOrig,cDest,cLinkWeight,cLinkFreq,cNodeFreq,cNodeGroup,
               cNodeLabel,cNodeRank,cNodeWeight,rankByWeights);
  }

  /**
   * Aggregates the rows of the link table, which the caller indexes by column number, into
   * per-group graphs. Weights default to 1, counts default to 0, and labels default to the record
   * name or id. Rows excluded by either table's active filter are ignored. It reports its progress
   * through messages and adds the resulting table to the system.
   */
  public void makeGraphs(AttributeDataPortion tNodes, AttributeDataPortion tLinks,
                         int cLinkOrig, int cLinkDest, int cLinkWeight, int cLinkFreq,
                         int cNodeFreq, int cNodeGroup, int cNodeLabel, int cNodeRank, int cNodeWeight,
                         boolean rankNodesByWeights) {
    if (tNodes == null || tLinks == null || !tNodes.hasData() || !tLinks.hasData())
      return;
    ObjectFilter linkFilter = tLinks.getObjectFilter();
    // A filter that excludes nothing is dropped, so the per-record isActive checks below are
    // skipped completely.
    if (linkFilter != null && !linkFilter.areObjectsFiltered())
      linkFilter = null;
    ObjectFilter nodeFilter = tNodes.getObjectFilter();
    if (nodeFilter != null && !nodeFilter.areObjectsFiltered())
      nodeFilter = null;

    // Each value in the group column yields its own graph. With no group column, or with an empty
    // value list, a single group named "all" is used.
    Vector groupNames = null;
    if (cNodeGroup >= 0)
      groupNames = tNodes.getAllAttrValuesAsStrings(tNodes.getAttributeId(cNodeGroup));
    if (groupNames != null && groupNames.isEmpty())
      groupNames = null;
    int nGroups = (groupNames == null) ? 1 : groupNames.size();

    // Ranking by weights needs a weight column, so the flag is cleared without one.
    rankNodesByWeights = rankNodesByWeights && cNodeWeight >= 0;
    Vector<ObjectWithMeasure>[] nodesWithWeights = (rankNodesByWeights) ? new Vector[nGroups] : null;
    if (rankNodesByWeights)
      for (int i = 0; i < nGroups; i++)
        nodesWithWeights[i] = new Vector<ObjectWithMeasure>(250, 100);

    // Labels are indexed like the node records. Records excluded by the filter keep a null label.
    // When ranking by weights, a label is filled in only after sorting, and records whose group
    // value is not found stay null.
    String nodeLabels[] = new String[tNodes.getDataItemCount()];
    for (int i = 0; i < tNodes.getDataItemCount(); i++) {
      DataRecord rec = tNodes.getDataItem(i);
      if (nodeFilter != null && !nodeFilter.isActive(rec.getId()))
        nodeLabels[i] = null;
      else if (cNodeLabel >= 0)
        nodeLabels[i] = rec.getAttrValueAsString(tNodes.getAttributeId(cNodeLabel));
      else if (rankNodesByWeights) {
        // When several groups exist, each node is ranked only against the other nodes of its
        // group. An unknown group value gives gIdx -1, and that node is left out.
        int gIdx = (nGroups == 1) ? 0 : groupNames.indexOf(rec.getAttrValueAsString(cNodeGroup));
        double weight = rec.getNumericAttrValue(cNodeWeight);
        if (Double.isNaN(weight))
          weight = 0;
        if (gIdx >= 0)
          nodesWithWeights[gIdx].addElement(new ObjectWithMeasure(i, weight, true));
      } else {
        nodeLabels[i] = rec.getName();
        if (nodeLabels[i] == null)
          nodeLabels[i] = rec.getId();
      }
    }

    // After sorting in the order set by ObjectWithMeasure, the position in each group's list
    // becomes the label, starting at "1". Each group therefore reuses the labels "1", "2" and so
    // on, and the shared Topology merges equally ranked nodes of different groups into one node.
    if (rankNodesByWeights)
      for (int g = 0; g < nGroups; g++) {
        Collections.sort(nodesWithWeights[g]);
        for (int i = 0; i < nodesWithWeights[g].size(); i++) {
          ObjectWithMeasure om = nodesWithWeights[g].elementAt(i);
          int idx = (Integer) om.obj;
          nodeLabels[idx] = String.valueOf(i + 1);
        }
      }

    StateMachine graphs[] = new StateMachine[nGroups];
    for (int i = 0; i < nGroups; i++)
      graphs[i] = null;

    // One Topology is shared by all group graphs. It accumulates weights and counts over all
    // groups, while each StateMachine records only its own occurrences.
    Topology topology = new Topology();

    // Marks, for each group, which node records have already been counted. This keeps a node's
    // weight and count from being added once per incident link.
    boolean nodeAdded[][] = new boolean[graphs.length][tNodes.getDataItemCount()];
    for (int g = 0; g < graphs.length; g++) {
      for (int i = 0; i < nodeAdded[g].length; i++) {
        nodeAdded[g][i] = false;
      }
    }

    int nGraphs = 0;
    for (int li = 0; li < tLinks.getDataItemCount(); li++)
      if (linkFilter == null || linkFilter.isActive(tLinks.getDataItemId(li))) {
        DataRecord lRec = tLinks.getDataItem(li);
        String origId = lRec.getAttrValueAsString(cLinkOrig);
        String destId = lRec.getAttrValueAsString(cLinkDest);
        if (origId != null && destId != null) {
          int oIdx = tNodes.indexOf(origId), dIdx = tNodes.indexOf(destId);
          // A link is used only when both endpoints exist among the node records and, if node
          // filtering is active, both endpoints pass the filter.
          if (oIdx >= 0 && dIdx >= 0 &&
              (nodeFilter == null || (nodeFilter.isActive(origId) && nodeFilter.isActive(destId)))) {
            int gIdx = -1;
            DataRecord oRec = tNodes.getDataItem(oIdx),
                       dRec = tNodes.getDataItem(dIdx);
            if (groupNames != null) {
              String gName = oRec.getAttrValueAsString(cNodeGroup),
                     gName2 = dRec.getAttrValueAsString(cNodeGroup);
              // Only links whose two endpoints share the same non-null group value are kept, so
              // links between groups are dropped.
              if (gName == null || gName2 == null || !gName.equals(gName2))
                continue;
              gIdx = groupNames.indexOf(gName);
              if (gIdx < 0)
                continue;
            } else
              gIdx = 0;

            String oLabel = nodeLabels[oIdx], dLabel = nodeLabels[dIdx];
            // A missing or non-numeric weight counts as 1, so without a weight column a node's
            // weight grows by one for each distinct record mapped to its label.
            double oWeight = (cNodeWeight < 0) ? 1 : oRec.getNumericAttrValue(cNodeWeight),
                   dWeight = (cNodeWeight < 0) ? 1 : dRec.getNumericAttrValue(cNodeWeight);
            if (Double.isNaN(oWeight))
              oWeight = 1;
            if (Double.isNaN(dWeight))
              dWeight = 1;
            int oCount = (cNodeFreq < 0) ? 0 : (int) oRec.getNumericAttrValue(cNodeFreq),
                dCount = (cNodeFreq < 0) ? 0 : (int) dRec.getNumericAttrValue(cNodeFreq);
            WeightedObject node;
            // A new label creates a Topology node with its weight, rank and count. An existing
            // label gains this record's weight and count only the first time the record appears in
            // this group. This merges several records that share a label.
            int nIdx = topology.getNodeIndex(oLabel);
            if (nIdx < 0) {
              node = topology.addNode(oLabel, oWeight);
              int rank = -1;
              // The rank comes from the rank column if one is given. Otherwise, when ranking by
              // weights, the label itself is the rank number. A negative or unparsable value
              // leaves the rank unset.
              if (cNodeRank >= 0)
                rank = (int) Math.round(oRec.getNumericAttrValue(cNodeRank));
              else if (rankNodesByWeights) {
                try {
                  rank = Integer.parseInt(oLabel);
                } catch (Exception ex) {
                }
              }
              if (rank >= 0)
                node.setRank(rank);
              if (oCount > 0)
                node.addOccurrences(oCount);
            } else if (!nodeAdded[gIdx][oIdx]) {
              node = topology.getNode(nIdx);
              node.addWeight(oWeight);
              if (oCount > 0)
                node.addOccurrences(oCount);
            }
            nIdx = topology.getNodeIndex(dLabel);
            if (nIdx < 0) {
              node = topology.addNode(dLabel, dWeight);
              int rank = -1;
              if (cNodeRank >= 0)
                rank = (int) Math.round(dRec.getNumericAttrValue(cNodeRank));
              else if (rankNodesByWeights) {
                try {
                  rank = Integer.parseInt(dLabel);
                } catch (Exception ex) {
                }
              }
              if (rank >= 0)
                node.setRank(rank);
              if (dCount > 0)
                node.addOccurrences(dCount);
            } else if (!nodeAdded[gIdx][dIdx] && dIdx != oIdx) {
              node = topology.getNode(nIdx);
              node.addWeight(dWeight);
              if (dCount > 0)
                node.addOccurrences(dCount);
            }
            // Link weight defaults to 1 when no weight column is given or the value is not
            // numeric, so the aggregated weight then equals the number of link rows. Counts are
            // added only when they are positive.
            double lWeight = (cLinkWeight < 0) ? 1 : lRec.getNumericAttrValue(cLinkWeight);
            if (Double.isNaN(lWeight))
              lWeight = 1;
            int lCount = (cLinkFreq < 0) ? 0 : (int) lRec.getNumericAttrValue(cLinkFreq);
            // Link identity is derived from the two labels, so rows that join records with equal
            // labels merge into one Topology link.
            String lId = LinkObject.makeLinkId(oLabel, dLabel);
            int lIdx = topology.getLinkIndex(lId);
            if (lIdx < 0) {
              LinkObject link = topology.addLink(oLabel, dLabel, lWeight);
              if (lCount > 0)
                link.addOccurrences(lCount);
            } else {
              LinkObject link = topology.getLink(lIdx);
              link.addWeight(lWeight);
              if (lCount > 0)
                link.addOccurrences(lCount);
            }
            // A group's graph is created only when its first valid link appears. nGraphs therefore
            // counts only non-empty groups, and groups without links stay null in the array.
            if (graphs[gIdx] == null) {
              graphs[gIdx] = new StateMachine();
              graphs[gIdx].id = (groupNames == null) ? "all" : groupNames.elementAt(gIdx).toString();
              graphs[gIdx].topology = topology;
              ++nGraphs;
            }

            // Each StateMachine records a node record once, the first time it is used. A link
            // occurrence, by contrast, is recorded for every qualifying link row.
            if (!nodeAdded[gIdx][oIdx]) {
              node = graphs[gIdx].addNodeOccurrence(oLabel, oWeight);
              if (oCount > 0)
                node.addOccurrences(oCount);
              nodeAdded[gIdx][oIdx] = true;
            }
            if (!nodeAdded[gIdx][dIdx]) {
              node = graphs[gIdx].addNodeOccurrence(dLabel, dWeight);
              if (dCount > 0)
                node.addOccurrences(dCount);
              nodeAdded[gIdx][dIdx] = true;
            }
            WeightedObject link = graphs[gIdx].addLinkOccurrence(lId, lWeight);
            if (lCount > 0)
              link.addOccurrences(lCount);
          }
        }
      }

    // No graph means that no link row passed the filters, the endpoint lookups and the group
    // checks.
    if (nGraphs < 1) {
      showMessage("Failed to make any graph!", true);
      return;
    }
    showMessage("Contructed " + nGraphs + ((nGraphs == 1) ? "graph" : "graphs"), false);

    // Nodes and links are sorted after all additions and before the container is set up from the
    // topology.
    topology.sortNodesAndLinks();

    StateMachinesContainer smTable = new StateMachinesContainer();
    smTable.setName("Graph(s) from " + tLinks.getName());

    // The capacity passed here is the full number of groups, including groups that stayed empty.
    if (!smTable.setup(topology, false, false, true, true, graphs.length)) {
      showMessage("Failed to construct a table with the state transition graphs!", true);
      return;
    }

    // A data source specification is created when none exists, so the state machines descriptor
    // can be attached to it.
    DataSourceSpec spec = smTable.getDataSource();
    if (spec == null) {
      spec = new DataSourceSpec();
      smTable.setDataSource(spec);
      spec.name = smTable.getName();
    }
    StateMachinesDescriptor smd = smTable.makeStateMachinesDescriptor();
    if (smd != null) {
      if (spec.descriptors == null)
        spec.descriptors = new Vector(5, 5);
      spec.descriptors.addElement(smd);
    }

    // The group column is added only when there is more than one group. gCN is the attribute count
    // before the addition, which makes it the index of the new last column.
    int gCN = -1;
    if (nGroups > 1) {
      //we'll use the group identifier as the category attribute
      Attribute atGroups = tNodes.getAttribute(cNodeGroup);
      gCN = smTable.getAttrCount();
      smTable.addAttribute(smTable.makeUniqueAttrName(atGroups.getName()),
          smTable.makeUniqueAttrId(atGroups.getIdentifier()), AttributeTypes.character);
      //set the same categories and colors as in the source data
      String[] values = atGroups.getValueList();
      Color[] colors = atGroups.getValueColors();
      // When the source attribute has no value list or colours, the value order and colours are
      // taken from the preferences stored with the node table's data source. Those preference
      // objects are also copied into the new table's descriptors.
      if (values == null || colors == null) {
        //try to find catgories and colors in the descrpitors
        Object ds = tNodes.getDataSource();
        if (ds != null) {
          Object[] prefs = QualitativeClassifier.getValueColorAndOrderPreferences(ds, atGroups.getName());
          if (prefs != null && prefs[0] != null) {
            AttrValueColorPrefSpec cps = (AttrValueColorPrefSpec) prefs[0];
            if (cps.colorPrefs != null && !cps.colorPrefs.isEmpty()) {
              values = new String[cps.colorPrefs.size()];
              colors = new Color[cps.colorPrefs.size()];
              for (int j = 0; j < cps.colorPrefs.size(); j++) {
                Object[] pair = (Object[]) cps.colorPrefs.elementAt(j);
                values[j] = (String) pair[0];
                colors[j] = (Color) pair[1];
              }
            }
            if (spec.descriptors == null)
              spec.descriptors = new Vector(5, 5);
            for (int j = 0; j < prefs.length; j++)
              spec.descriptors.addElement(prefs[j]);
          }
        }
      }
      // Values and colours are applied only when both arrays were found, from either source.
      if (values != null && colors != null)
        smTable.getAttribute(gCN).setValueListAndColors(values, colors);
    }

    // Graph index equals group index, so after each graph is added, the last record of the
    // container receives the name of its group.
    for (int i = 0; i < graphs.length; i++)
      if (graphs[i] != null) {
        smTable.addStateMachine(graphs[i]);
        if (gCN >= 0)
          smTable.getDataRecord(smTable.getDataItemCount() - 1).setAttrValue(groupNames.elementAt(i), gCN);
      }

    // Registering the table through the DataLoader makes the new graph table available in the
    // system.
    DataLoader dLoader = core.getDataLoader();
    dLoader.addTable(smTable);
    showMessage("Constructing graphs: done!", false);
  }
}
