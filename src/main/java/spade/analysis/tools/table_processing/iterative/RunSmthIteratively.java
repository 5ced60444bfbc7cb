/*
 * Lets the user pick a table, then turns the per-iteration cluster assignments held by a linked
 * frame into table colours and record selections. run() picks the table and records which rows
 * pass its filter. actionPerformed() takes commands from the frame, with the iteration number in
 * the event ID. For each command it reads dominant assignments from vis.dtAssignment, where the
 * k-th active row is document k. It then writes labels into one reused temporary column, or
 * selects records through the highlighter. run() must finish and vis must refer to a frame before
 * any event arrives.
 */
package spade.analysis.tools.table_processing.iterative;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.analysis.tools.table_processing.TableProcessor;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;

import ui.AttributeChooser;

public class RunSmthIteratively
    extends BaseAnalyser
    implements
    ActionListener
{
  /**
   * Counts every call of run() across all instances; currInstanceN keeps the value this instance
   * received.
   */
  public static int nInstancesCreated = 0;
  public int currInstanceN = -1;

  public RunSmthIteratively() {
    super();
  }

  DataKeeper dk = null;
  DataTable table = null;

  /**
   * One flag per table row, true when the row passed the table's object filter at the time run()
   * was called. Every loop below counts only flagged rows, so the n-th flagged row is document n.
   * For example {true, false, true} makes rows 0 and 2 documents 0 and 1.
   */
  boolean[] recIsActive = null;

  /**
   * Index of the temporary classification column, or -1 until the first colouring command creates
   * it.
   */
  int tmpColumnN = -1;

  protected String fnTermsInTopics = null;

  /**
   * Source of display labels, colours and dominant cluster assignments for each iteration.
   */
  RunTopicModellingIterativelyExt_VisFrame vis = null;

  @Override
  public void run(ESDACore core) {
    // Increments the shared counter, so the first run in the session gets instance number 1.
    currInstanceN = ++nInstancesCreated;
    this.core = core;

    dk = core.getDataKeeper();
    if (core == null)
      return;
    // Stops quietly when no table is chosen or the table is empty, leaving recIsActive null.
    table = (DataTable) TableProcessor.selectTable(core);
    if (table == null || table.getDataItemCount() < 1) {
      return;
    }

    AttributeChooser attrSel = new AttributeChooser();
    if (core != null) {
      attrSel.setDataKeeper(core.getDataKeeper());
      attrSel.setSupervisor(core.getSupervisor());
    }

    // Takes a snapshot of the filter state; later filter changes are not reflected until run() is
    // called again.
    spade.vis.database.ObjectFilter tFilter = table.getObjectFilter();
    recIsActive = new boolean[table.getDataItemCount()];
    for (int i = 0; i < table.getDataItemCount(); i++) {
      recIsActive[i] = tFilter == null || tFilter.isActive(table.getDataItemId(i));
    }
  }

  protected final String tmpAttrName = "Temporary classification";
  /**
   * Actual name of the temporary column, which makeUniqueAttrName may have changed to avoid a
   * clash with existing attributes.
   */
  protected String tmpAttrNameLast = tmpAttrName;

  /**
   * Builds a transition label such as "A.0→B.4" from display label A, group 0, display label B and
   * group 4.
   */
  protected String getLabel(int iterL, int groupL, int iterR, int groupR) {
    String dispL = vis.getDisplayLabel(iterL);
    String dispR = vis.getDisplayLabel(iterR);
    return dispL + "." + groupL + "\u2192" + dispR + "." + groupR;
  }

  public ArrayList<String> createdFiles = new ArrayList<String>();

  protected int[] textColumnIndices = null;
  /**
   * Handles colouring and selection commands; colouring commands store the classes
   * of the given iteration in a temporary attribute
   * @param e - contains the number of the iteration as the ID
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // The event ID carries the iteration number, not a standard AWT event identifier.
    int iteration = e.getID();
    if (e.getActionCommand().startsWith("Color")) {
      // Reuses the temporary column only while its name is unchanged. If the column was never
      // created, or the attribute at that index now has another name, a new uniquely named
      // character column is added.
      if (tmpColumnN == -1 || !tmpAttrNameLast.equals(table.getAttributeName(tmpColumnN))) {
        // The index is taken as the attribute count before adding, which relies on the new
        // attribute being appended last.
        tmpColumnN = table.getAttrCount();
        tmpAttrNameLast = table.makeUniqueAttrName(tmpAttrName);
        table.addAttribute(new spade.vis.database.Attribute(tmpAttrNameLast, spade.vis.database.AttributeTypes.character));
      }
      // Plain "Color" labels each active record with its own cluster in this iteration. Inactive
      // rows get null, so they stay uncoloured.
      if (e.getActionCommand().equals("Color")) {
        Color[] clustColors = vis.getColors(iteration);
        int nClusters = clustColors.length;
        String[] clustLabels = new String[nClusters];
        String dispLabel = vis.getDisplayLabel(iteration);
        for (int i = 0; i < nClusters; i++) {
          clustLabels[i] = dispLabel + "." + i;
        }

        // Maps document number to dominant cluster index for this iteration.
        HashMap<Integer, Integer> hmClustAssignments = vis.dtAssignment.getDominantAssignments(iteration);

        int n = -1;
        for (int rec = 0; rec < table.getDataItemCount(); rec++) {
          DataRecord dr = table.getDataRecord(rec);
          if (recIsActive[rec]) {
            n++;
            dr.setAttrValue(dispLabel + "." + hmClustAssignments.get(n), tmpColumnN);
          } else {
            dr.setAttrValue(null, tmpColumnN);
          }
        }

        // Attaches the label list and colours in cluster order, so label "X.i" gets the colour of
        // cluster i.
        table.getAttribute(tmpColumnN).setValueListAndColors(clustLabels, clustColors);

        // Tells listeners that this one column's values changed, then announces the new object
        // colours for the table's entity set.
        Vector attr = new Vector();
        attr.add(table.getAttributeId(tmpColumnN));
        table.notifyPropertyChange("values", null, attr);
        core.getSupervisor().notifyGlobalPropertyChange("object_colors", table.getEntitySetIdentifier());

        System.out.println(String.format("Results of iteration %d are saved in attribute %s in table %s", iteration, table.getAttributeName(tmpColumnN), table.getName()));

        // Passes the title, labels and colours to dispatchWordClouds, which does nothing in this
        // class.
        dispatchWordClouds("Iteration " + vis.getDisplayLabel(iteration), clustLabels, clustColors);
        return;
      } else if (e.getActionCommand().startsWith("ColorTo")) {
        // The command is split on "_". s[1] is the cluster in this iteration, and with exactly
        // four parts s[3] gives the other iteration; s[2] is not read.
        String[] s = e.getActionCommand().split("_");
        int clustThis = Integer.parseInt(s[1]);
        // For example, "ColorTo_2" sent with ID 5 compares against iteration 4, while
        // "ColorTo_2_x_1" compares against iteration 1.
        int prevIteration = (s.length == 4) ? Integer.parseInt(s[3]) : iteration - 1; // previous iteration if not given
        HashSet<String> hsLabels = new HashSet<String>();

        // Builds one label per cluster of the earlier iteration, each ending in the chosen cluster
        // of this one.
        Color[] clustColors = vis.getColors(prevIteration);
        int nClusters = clustColors.length;
        String[] clustLabels = new String[nClusters];
        for (int i = 0; i < nClusters; i++) {
          clustLabels[i] = getLabel(prevIteration, i, iteration, clustThis);
        }

        HashMap<Integer, Integer> hmClustAssignmentsLeft = vis.dtAssignment.getDominantAssignments(prevIteration);
        HashMap<Integer, Integer> hmClustAssignmentsThis = vis.dtAssignment.getDominantAssignments(iteration);

        // Without both assignment maps no record can be labelled, so the command only logs and
        // returns.
        if (hmClustAssignmentsLeft == null || hmClustAssignmentsThis == null) {
          System.out.println("* ColorTo: assignments map is NULL! prevIteration=" + prevIteration + " -> " + ((hmClustAssignmentsLeft == null) ? "NULL" : "ok") + ", iteration=" + iteration + " -> " + ((hmClustAssignmentsThis == null) ? "NULL" : "ok") + ". Command=" + e.getActionCommand());
          return;
        }

        int n = -1;
        for (int rec = 0; rec < table.getDataItemCount(); rec++) {
          if (recIsActive[rec]) {
            n++;

            DataRecord dr = table.getDataRecord(rec);

            Integer intNleft = hmClustAssignmentsLeft == null ? null : hmClustAssignmentsLeft.get(n);
            if (intNleft == null) {
              System.out.println("* ColorTo: rec=" + rec + ", doc n=" + n + " has NO assignment in iteration " + iteration + ". Map size=" + hmClustAssignmentsThis.size());
            }

            // Only documents whose dominant cluster here is clustThis are labelled, tagged with
            // the cluster they came from. Active documents outside clustThis, or with no earlier
            // assignment, get null.
            if (hmClustAssignmentsThis.get(n) == clustThis && intNleft != null) {
              String l = getLabel(prevIteration, intNleft, iteration, clustThis);
              hsLabels.add(l);
              dr.setAttrValue(l, tmpColumnN);
            } else {
              dr.setAttrValue(null, tmpColumnN);
            }
          }
        }

        // Keeps only the labels that some record received, in the earlier iteration's cluster
        // order. If records reach cluster 2 only from clusters 1 and 3 of four, the legend has two
        // entries coloured like clusters 1 and 3.
        int nUsed = hsLabels.size();
        String[] clustLabelsCompact = new String[nUsed];
        Color[] clustColorsCompact = new Color[nUsed];
        int idx = -1;
        for (int i = 0; i < clustLabels.length; i++)
          if (hsLabels.contains(clustLabels[i])) {
            idx++;
            clustLabelsCompact[idx] = clustLabels[i];
            clustColorsCompact[idx] = clustColors[i];
          }

        table.getAttribute(tmpColumnN).setValueListAndColors(clustLabelsCompact, clustColorsCompact);

        Vector attr = new Vector();
        attr.add(table.getAttributeId(tmpColumnN));
        table.notifyPropertyChange("values", null, attr);
        core.getSupervisor().notifyGlobalPropertyChange("object_colors", table.getEntitySetIdentifier());

        System.out.println(String.format("Results (ColorTo) for %d.%d are saved in attribute %s in table %s", iteration, clustThis, table.getAttributeName(tmpColumnN), table.getName()));
        dispatchWordClouds("Transitions to " + vis.getDisplayLabel(iteration) + "." + clustThis, clustLabelsCompact, clustColorsCompact);
        return;
      } else if (e.getActionCommand().startsWith("ColorFrom")) {
        String[] s = e.getActionCommand().split("_");
        int clustThis = Integer.parseInt(s[1]);
        // Mirrors ColorTo in the other direction: labels show where the chosen cluster's documents
        // went, and the default is the following iteration.
        int nextIteration = (s.length == 4) ? Integer.parseInt(s[3]) : iteration + 1; // next iteration if not given
        HashSet<String> hsLabels = new HashSet<String>();

        Color[] clustColors = vis.getColors(nextIteration);
        int nClusters = clustColors.length;
        String[] clustLabels = new String[nClusters];
        for (int i = 0; i < nClusters; i++) {
          clustLabels[i] = getLabel(iteration, clustThis, nextIteration, i);
        }

        // A null map for the next iteration leaves every active record without a value instead of
        // stopping the command.
        HashMap<Integer, Integer> hmClustAssignmentsRight = vis.dtAssignment.getDominantAssignments(nextIteration);
        HashMap<Integer, Integer> hmClustAssignmentsThis = vis.dtAssignment.getDominantAssignments(iteration);

        int n = -1;
        for (int rec = 0; rec < table.getDataItemCount(); rec++) {
          if (recIsActive[rec]) {
            n++;

            DataRecord dr = table.getDataRecord(rec);

            Integer intNright = hmClustAssignmentsRight == null ? null : hmClustAssignmentsRight.get(n);
            if (intNright == null) {
              System.out.println("* ColorTo: rec=" + rec + ", doc n=" + n + " has NO assignment in iteration " + iteration + ". Map size=" + hmClustAssignmentsThis.size());
            }

            if (hmClustAssignmentsThis.get(n) == clustThis && intNright != null) {
              String l = getLabel(iteration, clustThis, nextIteration, intNright);
              hsLabels.add(l);
              dr.setAttrValue(l, tmpColumnN);
            } else {
              dr.setAttrValue(null, tmpColumnN);
            }
          }
        }

        // Compacts the legend the same way, in the next iteration's cluster order.
        int nUsed = hsLabels.size();
        String[] clustLabelsCompact = new String[nUsed];
        Color[] clustColorsCompact = new Color[nUsed];
        int idx = -1;
        for (int i = 0; i < clustLabels.length; i++)
          if (hsLabels.contains(clustLabels[i])) {
            idx++;
            clustLabelsCompact[idx] = clustLabels[i];
            clustColorsCompact[idx] = clustColors[i];
          }

        table.getAttribute(tmpColumnN).setValueListAndColors(clustLabelsCompact, clustColorsCompact);

        Vector attr = new Vector();
        attr.add(table.getAttributeId(tmpColumnN));
        table.notifyPropertyChange("values", null, attr);
        core.getSupervisor().notifyGlobalPropertyChange("object_colors", table.getEntitySetIdentifier());

        System.out.println(String.format("Results (ColorFrom) for %d.%d are saved in attribute %s in table %s", iteration, clustThis, table.getAttributeName(tmpColumnN), table.getName()));
        dispatchWordClouds("Transitions from " + vis.getDisplayLabel(iteration) + "." + clustThis, clustLabelsCompact, clustColorsCompact);
      } else if (e.getActionCommand().startsWith("ColorShowTransitions")) {
        // Expects "ColorShowTransitions_iL_gL_iR_gR" with two iterations and a group in each.
        String[] s = e.getActionCommand().split("_");

        int iterationLeft = Integer.parseInt(s[1]);
        int groupLeft = Integer.parseInt(s[2]);
        int iterationRight = Integer.parseInt(s[3]);
        int groupRight = Integer.parseInt(s[4]);

        String dispL = vis.getDisplayLabel(iterationLeft);
        String dispR = vis.getDisplayLabel(iterationRight);

        // The legend gets three classes: the left group's colour, gray for documents in both
        // groups, and the right group's colour.
        Color colorLeft = vis.getColors(iterationLeft)[groupLeft];
        Color colorRight = vis.getColors(iterationRight)[groupRight];
        
        String labelOnlyIA = dispL + "." + groupLeft + " only";
        String labelMoved = dispL + "." + groupLeft + " to " + dispR + "." + groupRight;
        String labelOnlyJB = dispR + "." + groupRight + " only";
        
        String[] allLabels = new String[]{ labelOnlyIA, labelMoved, labelOnlyJB };
        Color[] allColors = new Color[]{ colorLeft, Color.GRAY, colorRight };

        HashMap<Integer, Integer> hmLeft = vis.dtAssignment.getDominantAssignments(iterationLeft);
        HashMap<Integer, Integer> hmRight = vis.dtAssignment.getDominantAssignments(iterationRight);

        int n = -1;
        for (int rec = 0; rec < table.getDataItemCount(); rec++) {
          DataRecord dr = table.getDataRecord(rec);
          if (recIsActive[rec]) {
            n++;

            // A document is in a group when its dominant cluster in that iteration equals the
            // group index.
            boolean inIA = hmLeft.get(n) == groupLeft;
            boolean inJB = hmRight.get(n) == groupRight;
                      
            // Documents in both groups get the "to" label, documents in one group get that side's
            // "only" label, and the rest get null.
            if (inIA && inJB) 
              dr.setAttrValue(labelMoved, tmpColumnN);
            else if (inIA) 
              dr.setAttrValue(labelOnlyIA, tmpColumnN);
            else if (inJB) 
              dr.setAttrValue(labelOnlyJB, tmpColumnN);
            else 
              dr.setAttrValue(null, tmpColumnN);
          } else {
            dr.setAttrValue(null, tmpColumnN);
          }
        }

        table.getAttribute(tmpColumnN).setValueListAndColors(allLabels, allColors);

        Vector attr = new Vector();
        attr.add(table.getAttributeId(tmpColumnN));
        table.notifyPropertyChange("values", null, attr);
        core.getSupervisor().notifyGlobalPropertyChange("object_colors", table.getEntitySetIdentifier());

        System.out.println(String.format("Results (ColorShowTransitions) for %d.%d -> %d.%d saved in attribute %s in table %s", iterationLeft, groupLeft, iterationRight, groupRight, table.getAttributeName(tmpColumnN), table.getName()));
        dispatchWordClouds("Transitions " + dispL + "." + groupLeft + " to " + dispR + "." + groupRight, allLabels, allColors);
        
      }
    } else if (e.getActionCommand().startsWith("SharedDocs")) {
      // Selection of documents common to two groups, driven by the assignment object's list of
      // shared document numbers.
      String[] s = e.getActionCommand().split("_");
      // Commands without exactly four numbers after the prefix are ignored.
      if (s.length == 5) {
        int iterationLeft = Integer.parseInt(s[1]);
        int groupLeft = Integer.parseInt(s[2]);

        int iterationRight = Integer.parseInt(s[3]);
        int groupRight = Integer.parseInt(s[4]);
        

        // When the list is empty, the current selection is left unchanged.
        List<Integer> list = vis.dtAssignment.getCommonDocsList(iterationLeft, groupLeft, iterationRight, groupRight);
        if (!list.isEmpty()) {

          Vector vSelectedIDs = new Vector();
          int n = -1;
          for (int rec = 0; rec < table.getDataItemCount(); rec++) {
            if (recIsActive == null || recIsActive[rec]) {
              n++;
              // Converts document numbers back to table record IDs using the same active-row
              // counting as the colouring branches.
              if (list.contains(n)) {
                vSelectedIDs.add(table.getDataItem(rec).getId());
              }
            }
          }
          
          spade.vis.action.Highlighter hl =
              core.getSupervisor().getHighlighter(
              table.getEntitySetIdentifier());
          // Commands containing "Replace" clear the current selection first; otherwise the new
          // records are added to it.
          if (e.getActionCommand().contains("Replace")) {
            hl.clearSelection(this);
          }
          hl.makeObjectsSelected(this, vSelectedIDs);
        }
        
      }
      return;
    } else if (e.getActionCommand().startsWith("Select")) {
      // "Select_c" selects every active record whose dominant cluster in the event's iteration is
      // c.
      String[] s = e.getActionCommand().split("_");
      if (s.length > 1) {
        int selectedCluster = Integer.parseInt(s[1]);
        Vector vSelectedIDs = new Vector();
        HashMap<Integer, Integer> hmClustAssignments = vis.dtAssignment.getDominantAssignments(iteration);
        int n = -1;
        for (int rec = 0; rec < table.getDataItemCount(); rec++) {
          if (recIsActive == null || recIsActive[rec]) {
            n++;
            // When recIsActive is null, every row counts as a document.
            if (selectedCluster == hmClustAssignments.get(n)) {
              vSelectedIDs.add(table.getDataItem(rec).getId());
            }
          }
        }
        
        spade.vis.action.Highlighter hl =
                                      core.getSupervisor().getHighlighter(
                                          table.getEntitySetIdentifier());
        if (e.getActionCommand().contains("Replace")) {
          hl.clearSelection(this);
        }
        hl.makeObjectsSelected(this, vSelectedIDs);
      }
      return;
      
    }
  }

  /**
   * Hook that receives each legend after colouring; it is empty here.
   */
  protected void dispatchWordClouds(String title, String[] classLabels, Color[] classColors) {}
}
