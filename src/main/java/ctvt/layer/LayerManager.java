/*
 * Keeps layers in insertion order, with the first drawn lowest, and remembers the owner's size so
 * that a layer added later starts at the current size; adding a layer repaints the owner.
 */
package ctvt.layer;

import java.awt.Composite;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Holds the layers of a component and draws the visible ones bottom-up.
 */
public class LayerManager<T> {

	private final JComponent owner;
	private final List<Layer<T>> layers = new ArrayList<>();
	private int width, height;

	public LayerManager(JComponent owner) {
		this.owner = owner;
	}

	public void addLayer(Layer<T> layer) {
		layers.add(layer);
		layer.setLayerManager(this);
		layer.setSize(width, height);
		repaint();
	}

	public void drawLayers(Graphics2D g2) {
		// Restored only after all layers are drawn, so a composite one layer sets carries over to
		// the layers after it but not to the owner's later painting.
		Composite composite = g2.getComposite();
		for (Layer<T> layer : layers) {
			if (layer.isVisible())
				layer.drawLayer(g2);
		}
		g2.setComposite(composite);
	}

	public void setLayerSize(int width, int height) {
		this.width = width;
		this.height = height;
		for (Layer<T> layer : layers)
			layer.setSize(width, height);
	}

	public void repaint() {
		owner.repaint();
	}
}
