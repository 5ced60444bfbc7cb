/*
 * Receives progress, message and pending-task count updates from the scheduler.
 */
package ctvt.threading;

public interface ProgressIndicator {

	public void setProgress(int progress);
	public void setMessage(String message);
	public void setPendingTasks(int no);
	
}
