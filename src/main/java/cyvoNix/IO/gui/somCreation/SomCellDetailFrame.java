/*
 * Shows one SOM cell in its own window through a SomCellDetailPanel built from the cell index and
 * that map's SomData. It listens to its own resize events and passes each new size to the panel's
 * refresh before re-validating.
 */
package cyvoNix.IO.gui.somCreation;

import cyvoNix.DataModel.SomData;
import cyvoNix.IO.gui.somRenderer.BufferedImageRenderer;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFrame;

/**
 * Fenster für Detailansicht bei klick auf einen Feld.
 * 
 *
 */

public class SomCellDetailFrame extends JFrame implements ComponentListener{

	private static final long serialVersionUID = 1L;

	SomCellDetailPanel scp;
	
	public SomCellDetailFrame(String name, SomData sd, BufferedImageRenderer bir) {
		// The listener is registered before scp exists, which is why componentResized checks scp
		// for null.
		addComponentListener(this);
		setSize(600, 400);

		// nur für Abstürze ansonsten harmlos
		if (name == null)
			name = "xxx";

		setTitle("Som Field " + name);

		// The title text is parsed back to the cell index that picks which cell the panel shows.
		scp = new SomCellDetailPanel(sd, this, Integer.valueOf(name));
		scp.addBufferdImageRenderer(bir);
		add(scp);

	}

	@Override
	public void componentHidden(ComponentEvent e) {
		
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		
	}

	@Override
	public void componentResized(ComponentEvent e) {

		System.out.println("iiiiiiiiiiiiiiiiiiiiiiiiii " + this.getWidth());
		// Passes the full frame size, borders and title bar included, to the panel.
		if (scp != null)
			scp.refresh(this.getSize().width, this.getSize().height);
		this.validate();
		
	}

	@Override
	public void componentShown(ComponentEvent e) {
		
	}

}
