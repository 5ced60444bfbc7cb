/*
 * A thread that calls its client's timerEvent in an endless loop, sleeping between calls; an
 * interrupt only cuts one sleep short.
 */
package valralio;

import java.util.Date;

public class Timer extends Thread {

  long delay = 100;
  Date date = new Date();
  TimerClient tc = null;

  public Timer(TimerClient parent, long time) {
    delay = time;
    tc = parent;
  }

  public void run() {
    long time;
    for (;;) {
      try {
	synchronized (this) {
	  time = date.getTime();
	  tc.timerEvent();
	  // date is never updated, so the two getTime calls cancel and each sleep lasts delay
	  // milliseconds.
	  Thread.sleep(delay - date.getTime() + time);
	}
      } catch (InterruptedException e) {}
    }
  }

}
