/*
 * Callbacks given to ESDACore.registerSystemLifecycleHook: one runs after startup and one before
 * shutdown, each receiving the core.
 */
package spade.analysis.system;

/**
* Called after the system has started and before it shuts down.
*/
public interface LifecycleHook {
  public void postSystemStartup(ESDACore core);

  public void preSystemShutdown(ESDACore core);
}
