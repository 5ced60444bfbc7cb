/*
 * Places the bars container next to a time indicator that links it to the canvas panel's bars.
 */
package gui.navi;

import gui.canvas.CanvasPanel;

import javax.swing.JPanel;

import main.Controller;

public class BarsSuperContainer extends JPanel{

    public BarsSuperContainer(CanvasPanel canvas, BarsContainer barsContainer, Controller c) {
        add(barsContainer);
        add(new SelectedTimeIndicator(barsContainer, canvas.getBarsContainer(), c));
    }
}
