/*
 * run picks an EpisodeContainer from the data keeper's tables, with the last one preselected, and
 * builds a projection plot through makePlot. It opens the plot in its own window together with a
 * method chooser and a time-order link checkbox. The plot is always destroyed when it cannot be
 * used and when its window closes.
 */
package spade.analysis.jplot;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import spade.analysis.plot.projection.MDS_Runner;
import spade.analysis.plot.projection.MyProjection;
import spade.analysis.plot.projection.ProjectionProvider;
import spade.analysis.plot.projection.SammonsMappingRunner;
import spade.analysis.plot.projection.TSNE_Runner;
import spade.analysis.plot.projection.UMAP_Runner;
import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.OKDialog;
import spade.time.data.EpisodeContainer;

/**
* Shows the episodes of an episode container in a projection plot, where similar
* episodes (by the distances between their time series) are placed close to each other.
*/
public class EpisodesProjectionTool extends BaseAnalyser {
  /**
   * The order matters: the index of a name here is the index that makeProvider maps to a
   * projection runner.
   */
  public static final String methods[]={"Spiral","Sammon's mapping","t-SNE","UMAP","MDS"};

  public static ProjectionProvider makeProvider(int methodIdx) {
    switch (methodIdx) {
      case 1: return new SammonsMappingRunner();
      case 2: return new TSNE_Runner();
      case 3: return new UMAP_Runner();
      case 4: return new MDS_Runner();
      // Index 0 (Spiral) and any other index, such as -1 from an empty selection, fall back to
      // MyProjection.
      default: return new MyProjection();
    }
  }

  /**
  * Makes the plot of the episodes with the default (spiral) projection
  * @return the plot or null if there are too few episodes or distances
  */
  public static EpisodesProjectionPlot makePlot(EpisodeContainer eCont, ESDACore core) {
    EpisodesProjectionPlot plot=new EpisodesProjectionPlot(eCont,core);
    // The checks stop at the first failure: fewer than 3 active episodes skips the distance
    // computation entirely, and fewer than 3 from the distance matrix skips the projection. A
    // failed plot is destroyed before null is returned.
    if (plot.selectActiveEpisodes()<3 || plot.computeDistanceMatrix()<3 || !plot.makeDefaultProjection()) {
      plot.destroy();
      return null;
    }
    return plot;
  }

  @Override
  public void run(ESDACore core) {
    this.core=core;
    if (core==null) return;
    DataKeeper dk=core.getDataKeeper();
    Vector<EpisodeContainer> conts=new Vector<EpisodeContainer>(10,10);
    if (dk!=null)
      for (int i=0; i<dk.getTableCount(); i++)
        if (dk.getTable(i) instanceof EpisodeContainer)
          conts.addElement((EpisodeContainer)dk.getTable(i));
    if (conts.isEmpty()) {
      showMessage("No episodes found!",true);
      return;
    }
    EpisodeContainer eCont=conts.lastElement();
    if (conts.size()>1) {
      JComboBox<String> ch=new JComboBox<String>();
      for (EpisodeContainer ec:conts)
        ch.addItem(ec.getName());
      ch.setSelectedIndex(conts.size()-1);
      OKDialog dia=new OKDialog(getFrame(),"Select episodes",true);
      dia.addContent(ch);
      dia.show();
      if (dia.wasCancelled()) return;
      eCont=conts.elementAt(ch.getSelectedIndex());
    }
    EpisodesProjectionPlot plot=makePlot(eCont,core);
    if (plot==null) {
      showMessage("Could not make a projection of the episodes!",true);
      return;
    }
    JPanel controls=new JPanel(new FlowLayout(FlowLayout.LEFT,5,2));
    controls.add(new JLabel("Projection:"));
    JComboBox<String> chMethod=new JComboBox<String>(methods);
    controls.add(chMethod);
    // Each choice builds a new provider and projects again at once; the chooser starts at its
    // first entry, Spiral.
    chMethod.addActionListener(e->{
      plot.setProjectionProvider(makeProvider(chMethod.getSelectedIndex()));
      if (!plot.doProjection())
        showMessage("Failed to obtain a projection!",true);
    });
    JCheckBox cbLink=new JCheckBox("connect in time order",false);
    cbLink.addActionListener(e->plot.setToLinkByLines(cbLink.isSelected(),-1));
    controls.add(cbLink);
    JFrame frame=new JFrame("Projection of "+eCont.getName());
    frame.getContentPane().add(controls,BorderLayout.NORTH);
    frame.getContentPane().add(plot,BorderLayout.CENTER);
    // DISPOSE_ON_CLOSE disposes the frame, which makes windowClosed fire, and that is where the
    // plot is destroyed.
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent e) {
        plot.destroy();
      }
    });
    frame.pack();
    // Without a display producer the frame is simply made visible.
    if (core.getDisplayProducer()!=null)
      core.getDisplayProducer().addAndShowWindow(frame);
    else
      frame.setVisible(true);
  }
}
