/*
 * Callback that Timer calls on each tick of its loop.
 */
package valralio;

public interface TimerClient { public void timerEvent(); }
