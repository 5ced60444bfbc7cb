/*
 * Collects the loaded tables that are StateMachinesContainer instances, lets the user pick one in
 * a modal list dialog, checks that the chosen table has data and a topology, and then hands it
 * with the core to a new GraphViewUI. run stores the given core in the inherited field before
 * anything else, and each failed check ends the run with a message.
 */
package ui.graph_view;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.util.Vector;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.OKDialog;
import spade.vis.database.StateMachinesContainer;

/**
* Finds a table containing state machines among loaded data tables
* and calls the visualisation
*/
public class StateMachinesTool extends BaseAnalyser {
  public void run(ESDACore core) {
    this.core=core;
    if (core==null) return;
    DataKeeper dk=core.getDataKeeper();
    if (dk==null || dk.getTableCount()<1) {
      showMessage("No data tables found!",true);
      return;
    }
    Vector<StateMachinesContainer> smContainers=
      new Vector<StateMachinesContainer>(dk.getTableCount(),1);
    for (int i=0; i<dk.getTableCount(); i++)
      if (dk.getTable(i) instanceof StateMachinesContainer)
        smContainers.addElement((StateMachinesContainer)dk.getTable(i));
    if (smContainers.isEmpty()) {
      showMessage("No tables with state machines found!",true);
      return;
    }
    // Visible rows are the table count plus one, capped at 10: 3 tables give 4 rows, 15 give 10.
    List list=new List(Math.min(10,smContainers.size()+1));
    for (int i=0; i<smContainers.size(); i++)
      list.add(smContainers.elementAt(i).getName());
    // Preselects the last table, so confirming without clicking chooses it.
    list.select(list.getItemCount()-1);
    Panel p=new Panel(new BorderLayout());
    p.add(new Label("Select the table with state machines to explore:"),BorderLayout.NORTH);
    p.add(list,BorderLayout.CENTER);
    OKDialog dia=new OKDialog(getFrame(),"Select table",true);
    dia.addContent(p);
    dia.show();
    if (dia.wasCancelled()) return;
    
    // List positions match smContainers positions because names were added in the same order.
    int idx=list.getSelectedIndex();
    StateMachinesContainer smTable=
      smContainers.elementAt(idx);
    if (!smTable.hasData()) {
      showMessage("The table contains no data (state machines)!",true);
      return;
    }
    if (!smTable.hasTopology()) {
      showMessage("The table has no underlying topology for the state machines!",true);
      return;
    }

    GraphViewUI gUI=new GraphViewUI();
    gUI.createUI(smTable,core);
  }
}
