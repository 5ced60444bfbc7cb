/*
 * Swing component that hands painting and resizing to a LayerManager built around it. Each repaint
 * clears the full area and then draws the layers. setBounds resizes the layers before the
 * component itself changes size.
 */
package ctvt.gui;

import ctvt.layer.LayerManager;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public class LayerPanel<T> extends JComponent {
	
	final LayerManager<T> layerManager;

	
	public LayerPanel() {
		layerManager = new LayerManager<T>(this);
		setLayout(null);
		setDoubleBuffered(false);
	}
	
	
	public LayerManager<T> getLayerManager() {
		return layerManager; 
	}
	
	
	@Override
	public void paintComponent(Graphics g) {
		g.clearRect(0, 0, getWidth(), getHeight());
		Graphics2D g2 = (Graphics2D) g;
		layerManager.drawLayers(g2);
	}
	
	
	@Override
	public void setBounds(int x, int y, int width, int height) {
		layerManager.setLayerSize(width, height);
		super.setBounds(x,y,width,height);
	}
}
