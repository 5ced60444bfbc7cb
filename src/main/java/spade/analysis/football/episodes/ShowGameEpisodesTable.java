/*
 * run gathers every GameEpisodeCollection among the data keeper's tables. If there are several,
 * the user picks one, with the last one preselected. The panel from makeView then goes to the
 * display producer. makeView can also be used alone; its two spinners are wired straight to the
 * table viewer, so each change applies the new number of pitch columns or the new row height.
 */
package spade.analysis.football.episodes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.OKDialog;

/**
* Shows a table of game episodes (made by MakeEpisodes) with columns of small
* pitches, where the user chooses in the column popup menus what to show.
*/
public class ShowGameEpisodesTable extends BaseAnalyser {
  /**
  * Makes the panel with the episode table viewer and the controls for the number
  * of pitch columns and the row height
  */
  public static JPanel makeView(GameEpisodeCollection gec, ESDACore core) {
    TableViewerGameEpisodes tv=new TableViewerGameEpisodes(gec,core.getSupervisor(),null);
    tv.reset(true);
    JPanel p=new JPanel(new BorderLayout());
    p.add(tv,BorderLayout.CENTER);
    JPanel cp=new JPanel(new FlowLayout(FlowLayout.LEFT,5,2));
    cp.add(new JLabel("Pitch columns:"));
    // Allows 0 to 10 pitch columns in steps of 1, starting at 0; the Integer cast in the listener
    // holds because the model is built from int values.
    JSpinner spPitches=new JSpinner(new SpinnerNumberModel(0,0,10,1));
    spPitches.addChangeListener(e->tv.setNPitches((Integer)spPitches.getValue()));
    cp.add(spPitches);
    cp.add(new JLabel("Row height:"));
    // Row height runs from 1 to 10 and starts at 1.
    JSpinner spHeight=new JSpinner(new SpinnerNumberModel(1,1,10,1));
    spHeight.addChangeListener(e->tv.setRowHeight((Integer)spHeight.getValue()));
    cp.add(spHeight);
    p.add(cp,BorderLayout.NORTH);
    p.setName("Game episodes: "+gec.getName());
    return p;
  }

  @Override
  public void run(ESDACore core) {
    this.core=core;
    if (core==null) return;
    DataKeeper dk=core.getDataKeeper();
    // Only tables that are GameEpisodeCollection instances are offered; the keeper's other tables
    // are ignored.
    Vector<GameEpisodeCollection> gecs=new Vector<GameEpisodeCollection>(5,5);
    if (dk!=null)
      for (int i=0; i<dk.getTableCount(); i++)
        if (dk.getTable(i) instanceof GameEpisodeCollection)
          gecs.addElement((GameEpisodeCollection)dk.getTable(i));
    if (gecs.isEmpty()) {
      showMessage("No game episodes found; make them first!",true);
      return;
    }
    // With a single collection no dialog appears and that collection is used directly.
    GameEpisodeCollection gec=gecs.lastElement();
    if (gecs.size()>1) {
      JComboBox<String> ch=new JComboBox<String>();
      for (GameEpisodeCollection g:gecs)
        ch.addItem(g.getName());
      ch.setSelectedIndex(gecs.size()-1);
      OKDialog dia=new OKDialog(getFrame(),"Select game episodes",true);
      dia.addContent(ch);
      dia.show();
      // Cancelling ends the tool without showing anything.
      if (dia.wasCancelled()) return;
      // The combo box was filled in the order of gecs, so its selected index is also an index into
      // gecs.
      gec=gecs.elementAt(ch.getSelectedIndex());
    }
    core.getDisplayProducer().showGraph(makeView(gec,core));
  }
}
