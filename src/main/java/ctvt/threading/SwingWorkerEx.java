package ctvt.threading;

import javax.swing.SwingWorker;

public abstract class SwingWorkerEx<K, V> extends SwingWorker<K, V> {

	private volatile String message;
	
	/**
	 * Indicate starting state on construction.
	 */
	public SwingWorkerEx() {
		super();
		// Non-zero start so observers see a change from SwingWorker's initial 0; the scheduler
		// shows 0 as -1.
		this.setProgress(1);
	}
	
	/**
	 * Sets the message of this worker and notifies listeners.
	 * Sleeps for 10 ms afterwards.
	 * 
	 * @param message new message
	 */
	public void setMessage(String message) {
		String old = this.message;
		this.message = message;
		this.firePropertyChange("message", old, message);
		// The pause blocks the calling thread for 10 ms after every message.
		try { Thread.sleep(10); } catch (InterruptedException e) {}
	}

	/**
	 * Gets the current message of this worker.
	 * 
	 * @return message
	 */
	public String getMessage() {
		return this.message;
	}
	
	/**
	 * Sets progress to this worker and firing property change.
	 * 
	 * @param progress
	 */
	public void setProgressEx(int progress) {
		// Public access to SwingWorker's protected setter; values outside 0..100 throw
		// IllegalArgumentException.
		super.setProgress(progress);
	}
	
}
