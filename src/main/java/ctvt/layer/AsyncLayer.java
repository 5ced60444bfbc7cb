/*
 * Renders a layer's data off the event thread and paints the newest finished result. invalidate
 * cancels the running render task and hands a new one to the scheduler's free pool. The task draws
 * into its own back buffer through drawAsyncLayer, then returns it through transferBufferContent,
 * which copies it into the front buffer that drawLayer paints. Both sides lock the layer, so a
 * copy never overlaps a paint.
 */
package ctvt.layer;

import ctvt.threading.SwingWorkerScheduler;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public abstract class AsyncLayer<T> extends Layer<T> {

	private static final Font font = new Font("Arial", Font.PLAIN, 10);
	private String processingMsg = "Processing...";
	
	/**
	 * This task has no layer and is never run. It lets invalidate and drawLayer call cancel and
	 * isDone before the first real render.
	 */
	private AsyncRenderTask<T> renderTask = new AsyncRenderTask<T>(null, null, 1, 1);
	/**
	 * A 1x1 image gives drawLayer something to paint before any render finishes.
	 */
	private BufferedImage frontBuffer = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
	
	public AsyncLayer() {
		super();		
	}
	
	public AsyncLayer(float alpha, boolean visible) {
		super(alpha, visible);
	}
	
	public AsyncLayer(float alpha) {
		super(alpha);
	}
	
	/**
	 * Runs on a worker thread. Implementations draw into task.getBackBuffer() and may call
	 * task.publish() to push partial results to the front buffer.
	 */
	public abstract void drawAsyncLayer(AsyncRenderTask<T> task);
	
	// Transfers task buffer into internal image
	synchronized void transferBufferContent(AsyncRenderTask<T> task) {
		
		// Make sure that transfer is done for current task only
		if (task != this.renderTask) return;
		
		// Reinitialize front buffer to match task size
		if (this.renderTask.getBackBuffer().getWidth() != this.frontBuffer.getWidth() ||
			this.renderTask.getBackBuffer().getHeight() != this.frontBuffer.getHeight()) {
			
			// The size is clamped to at least 1 because BufferedImage rejects zero dimensions.
			this.frontBuffer = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_ARGB);
		}
		
		// Copy back buffer to front
		this.renderTask.getBackBuffer().copyData(this.frontBuffer.getRaster());
	
		// Notify canvas component
		getLayerManager().repaint();
	}
	
	// Invalidates layer and starts asynchronous rendering
	@Override
	public synchronized void invalidate() {
		super.invalidate();
		// Interrupts the previous render. Its done() still fires, but the isCancelled check and
		// the identity check drop its output.
		this.renderTask.cancel(true);
		// With null data no new task starts, and the old image stays in the front buffer.
		if (this.getData() != null) {
			// The task captures the data and the current size, so later changes need another
			// invalidate.
			this.renderTask = new AsyncRenderTask<T>(this, this.getData(), this.getWidth(), this.getHeight());
			SwingWorkerScheduler.getInstance().executeTask(renderTask);
		}
	}
	
	// Draws asynchronous layer using internal image
	@Override
	public void drawLayer(Graphics2D g2) {
		
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));
		
		synchronized (this) {
			g2.drawImage(this.frontBuffer, 0, 0, getWidth(), getHeight(), null);
		}
		
		// The label shows only while the current task is still running.
		if (!this.renderTask.isDone()) {
	    	
			String message = this.processingMsg;
	    	g2.setFont(font);
	    	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		    Rectangle2D strBounds = g2.getFontMetrics().getStringBounds(message, g2);
			// The bounds are moved to (2,2), so getMaxY gives the text baseline just inside the
			// corner.
			strBounds.setFrame(2, 2, strBounds.getWidth() + 1, strBounds.getHeight() + 1);
	    	
	    	// Four white copies offset by one pixel form a halo, so the black text stays readable
	    	// over any image.
	    	g2.setColor(Color.WHITE);
			g2.drawString(message, (int) strBounds.getMinX()+1, (int) strBounds.getMaxY());
			g2.drawString(message, (int) strBounds.getMinX()-1, (int) strBounds.getMaxY());
			g2.drawString(message, (int) strBounds.getMinX(), (int) strBounds.getMaxY()+1);
			g2.drawString(message, (int) strBounds.getMinX(), (int) strBounds.getMaxY()-1);
	    	g2.setColor(Color.BLACK);
		    g2.drawString(message, (int) strBounds.getMinX(), (int) strBounds.getMaxY());
		}
	}
}
