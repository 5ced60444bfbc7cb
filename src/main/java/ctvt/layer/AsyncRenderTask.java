/*
 * A single background render for an AsyncLayer, holding a data snapshot and its own back buffer.
 * Intermediate publish calls and the final done both copy the buffer to the layer unless the task
 * was cancelled.
 */
package ctvt.layer;

import ctvt.threading.SwingWorkerEx;

import java.awt.image.BufferedImage;
import java.util.List;

public class AsyncRenderTask<T> extends SwingWorkerEx<Void, Void> {

	private final AsyncLayer<T> asyncLayer;
	private final T data;
	private final int width, height;
	private BufferedImage backBuffer;
	
	public AsyncRenderTask(final AsyncLayer<T> layer, T data, int width, int height) {
		super();
		this.asyncLayer = layer;
		this.data = data;
		// The size is clamped so the back buffer can be allocated. For example, a width of 0
		// becomes 1.
		this.width = Math.max(1, width);
		this.height = Math.max(1, height);
	}

	@Override
	protected Void doInBackground() throws Exception {
		// Runs on the pool thread, not the event thread.
		this.asyncLayer.drawAsyncLayer(this);
		return null;
	}
	
	@Override
	protected void done() {
		this.transferBufferContent();
	}
	
	@Override
	protected void process(List<Void> chunks) {
		this.transferBufferContent();
	}
	
	/**
	 * The buffer is created lazily at the task's fixed size on first use.
	 */
	public BufferedImage getBackBuffer() {
		if (this.backBuffer == null) {
			this.backBuffer = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
		}
		return this.backBuffer;
	}
	
	public void publish() {
		// An empty chunk list only serves to trigger process on the event thread.
		super.publish(new Void[0]);
	}
	
	private void transferBufferContent() {
		if (!isCancelled()) {
			this.asyncLayer.transferBufferContent(this);
		}
	}

	public T getData() {
		return data;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

}
