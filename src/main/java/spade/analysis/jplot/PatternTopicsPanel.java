/*
 * The spinner passes each new value straight to setNTop, which revalidates and repaints the plot,
 * so the scroll pane picks up the plot's new preferred size.
 */
package spade.analysis.jplot;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
* Puts a PatternTopicsPlot in a scroll pane with a control for the number of
* patterns shown in each cell.
*/
public class PatternTopicsPanel extends JPanel {
  public PatternTopicsPanel(PatternTopicsPlot plot) {
    super(new BorderLayout());
    add(new JScrollPane(plot),BorderLayout.CENTER);
    JPanel p=new JPanel(new FlowLayout(FlowLayout.LEFT,5,2));
    p.add(new JLabel("Patterns per cell:"));
    // The plot's current nTop must lie between 1 and 50, or the spinner model rejects it as the
    // initial value.
    JSpinner sp=new JSpinner(new SpinnerNumberModel(plot.nTop,1,50,1));
    sp.addChangeListener(e->plot.setNTop((Integer)sp.getValue()));
    p.add(sp);
    add(p,BorderLayout.NORTH);
  }
}
