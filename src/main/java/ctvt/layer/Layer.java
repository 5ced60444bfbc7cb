/*
 * Base for drawable layers that hold data, a size, an opacity and visibility. Changes to data or
 * size call invalidate, and alpha or visibility changes repaint the owning manager and fire
 * property events.
 */
package ctvt.layer;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.event.SwingPropertyChangeSupport;

public abstract class Layer<T> {

	public static final String PROP_ALPHA = "Alpha";	
	public static final String PROP_VISIBLE = "Visible";	
	
	private LayerManager<T> layerManager;
	private T data;
	private Dimension size = new Dimension();
	private float alpha = 0.5f;
	private boolean visible = true;
	private boolean selected = false;
	
	/**
	 * Listeners are notified for the Alpha and Visible properties.
	 */
	private final PropertyChangeSupport propertyChangeSupport = new SwingPropertyChangeSupport(this);
	
	public Layer() {
		this(0.5f, true);		
	}
	
	public Layer(float alpha) {
		this(alpha, true);		
	}
	
	/**
	 * Values pass through the setters, so alpha is clamped. No event fires when the value equals
	 * the field default.
	 */
	public Layer(float alpha, boolean visible) {
		super();
		this.setAlpha(alpha);
		this.setVisible(visible);
	}
	
	public LayerManager<T> getLayerManager() {
		return layerManager;
	}


	public void setLayerManager(LayerManager<T> layerManager) {
		this.layerManager = layerManager;
	}


	public void setData(T data) {
		this.data = data;
		// invalidate runs after the data is stored, so subclasses rebuild from the new data.
		this.invalidate();
	}
	
	public T getData() {
		return data;
	}
	
	protected void setSize(int width, int height) {
		this.size.setSize(width, height);
		this.invalidate();
	}	
	
	public int getWidth() {
		return this.size.width;
	}
	
	public int getHeight() {
		return this.size.height;
	}
	
	public void setAlpha(float alpha) {
		
		// Out-of-range values are clamped, for example 1.5 becomes 1 and -0.2 becomes 0.
		if (alpha > 1) alpha = 1;
		if (alpha < 0) alpha = 0;

		float old = this.alpha;
		// Only a real change triggers a repaint and an event.
		if (old != alpha) {
			this.alpha = alpha;
			// The manager may be null during construction or before it is attached.
			if (layerManager != null) layerManager.repaint();
			this.propertyChangeSupport.firePropertyChange(PROP_ALPHA, old, alpha);		
		}
	}
	
	public float getAlpha() {
		return this.alpha;
	}
	
	public void setVisible(boolean visible) {

		boolean old = this.visible;
		// Only a real change triggers a repaint and an event.
		if (old != visible) {
			this.visible = visible;
			if (layerManager != null) layerManager.repaint();
			this.propertyChangeSupport.firePropertyChange(PROP_VISIBLE, old, visible);		
		}
	}
	
	public boolean isVisible() {
		return this.visible;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return this.selected;
	}
	
	public void addPropertyChangeListener(final PropertyChangeListener l) {
		this.propertyChangeSupport.addPropertyChangeListener(l);
	}	
	
	public void removePropertyChangeListener(final PropertyChangeListener l) {
		this.propertyChangeSupport.removePropertyChangeListener(l);
	}

	/**
	 * Does nothing by default. AsyncLayer overrides it to restart rendering.
	 */
	public void invalidate() {}
	
	public abstract void drawLayer(Graphics2D g2);
	
}
