package ctvt.threading;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

/**
 * Class to schedule execution of SwingWorker tasks.
 * Currently, queue is processed in separate thread.
 * 
 */
public class SwingWorkerScheduler {

	private static SwingWorkerScheduler schedulerInstance = null;
	
	/**
	 * Tasks from executeTask start at once, each on its own thread.
	 */
	private final ExecutorService freeExecution = Executors.newCachedThreadPool();
	/**
	 * Queued tasks run one at a time in submission order.
	 */
	private final ExecutorService queuedExecution = Executors.newSingleThreadExecutor();
	private final Queue<SwingWorkerEx<?, ?>> scheduledTasks = new LinkedList<SwingWorkerEx<?, ?>>();
	
	private ProgressIndicator progressIndicator = null;
	
	// Internal task listener
	private PropertyChangeListener taskListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			final SwingWorkerEx<?, ?> sw = (SwingWorkerEx<?, ?>) evt.getSource();			
			if ("progress".equals(evt.getPropertyName())) {	
				if (progressIndicator != null) {
					int p = (Integer) evt.getNewValue();
					// A progress of 0 is passed on as -1.
					progressIndicator.setProgress(p == 0 ? -1 : p);			
				}
			} else if ("message".equals(evt.getPropertyName())) {
				if (progressIndicator != null) {
					progressIndicator.setMessage((String) evt.getNewValue());			
				}
			} else if ("state".equals(evt.getPropertyName()) && sw.getState() == SwingWorker.StateValue.DONE) {
				finishTask(sw);
			}
		}
	};
	
	private SwingWorkerScheduler() {}
	
	/**
	 * Singleton pattern
	 */
	public static synchronized SwingWorkerScheduler getInstance() {
		if (schedulerInstance == null) {
			schedulerInstance = new SwingWorkerScheduler();
		}
		return schedulerInstance;
	}
	
	/**
	 * Sets this instance's progress indicator.
	 * 
	 * @param progressIndicator
	 */
	public synchronized void setProgressIndicator(ProgressIndicator progressIndicator) {
		this.progressIndicator = progressIndicator;
	}
	
	/**
	 * Puts task to the scheduled task queue.
	 * 
	 * @param sw
	 */
	public synchronized void enqueueTask(SwingWorkerEx<?, ?> sw) {
		try {
			sw.addPropertyChangeListener(taskListener);
			// Executed before being offered, so a rejected task never enters the queue or the
			// pending count.
			queuedExecution.execute(sw);
			scheduledTasks.offer(sw);
			if (this.progressIndicator != null) {
				this.progressIndicator.setPendingTasks(this.scheduledTasks.size());
			}
		} catch (RejectedExecutionException ex) {
			sw.removePropertyChangeListener(this.taskListener);
		}
	}
	
	/**
	 * Executes task in separate thread.
	 * 
	 * @param sw
	 */
	public synchronized void executeTask(SwingWorkerEx<?, ?> sw) {
		try {
			freeExecution.execute(sw);
		} catch (RejectedExecutionException ex) {
			// A rejected task never runs, so it never reports done.
			Logger.getAnonymousLogger().warning("A task execution was rejected by the thread pool!");
		}
	}
	
	/**
	 * Performs cleanup actions when specified task execution is done.
	 * 
	 * @param sw
	 */
	private synchronized void finishTask(SwingWorkerEx<?, ?> sw) {
		sw.removePropertyChangeListener(this.taskListener);
		// Removes sw itself; cancelTask may already have taken it off the queue.
		this.scheduledTasks.remove(sw);
		if (progressIndicator != null) {
			progressIndicator.setPendingTasks(this.scheduledTasks.size());
		}
	}
	
	/**
	 * Cancels all tasks in the task queue.
	 */
	public synchronized void cancelAllTasks() {
		// Iterates over a copy; running tasks are not interrupted, and the queue is emptied only
		// through finishTask.
		for (Object sw: this.scheduledTasks.toArray()) {
			((SwingWorkerEx<?, ?>) sw).cancel(false);
		}
	}
	
	/**
	 * Removes and cancels the first queued task, if any.
	 */
	public synchronized void cancelTask() {
		// The head may be the running task, which keeps running since cancel(false) does not
		// interrupt.
		SwingWorkerEx<?, ?> sw = this.scheduledTasks.poll();
		if (sw != null) {
			sw.cancel(false);
		}
	}
	
	/**
	 * Shuts down scheduler.
	 */
	public static synchronized void shutDown() {
		// Later submissions are rejected and handled by the catch blocks; getInstance() keeps
		// returning this shut-down scheduler.
		SwingWorkerScheduler.getInstance().cancelAllTasks();
		SwingWorkerScheduler.getInstance().freeExecution.shutdown();
		SwingWorkerScheduler.getInstance().queuedExecution.shutdown();
	}
	
}
