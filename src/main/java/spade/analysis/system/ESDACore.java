/*
 * The single access point that tools receive in run, as TableProjectionTool does. Through it they
 * reach the data keeper and loader, the display producer, the supervisor, the UI, the window
 * manager and the settings. They can also log actions and register processors and lifecycle hooks
 * here.
 */
package spade.analysis.system;

import java.util.Vector;

import core.ActionDescr;
import spade.lib.util.Parameters;
import spade.vis.action.Highlighter;

/**
* The system core: gives access to the data, the displays, the user
* interface, the event supervisor and the system settings.
*/
public interface ESDACore {
  public DataKeeper getDataKeeper();

  public DataLoader getDataLoader();

  public DisplayProducer getDisplayProducer();

  public Supervisor getSupervisor();

  public SystemUI getUI();

  public WindowManager getWindowManager();

  public Parameters getSystemSettings();

  /** The highlighter of the entity set (one per set). */
  public Highlighter getHighlighterForSet(String setId);

  public void registerSystemLifecycleHook(LifecycleHook hook);

  /** Adds the action to the log of the analysis session. */
  public void logAction(ActionDescr action);

  /** Registers a processor (e.g. a classifier) that may be applied to other data. */
  public void registerProcessor(Object processor);

  public Vector getAvailableProcessors();
}
