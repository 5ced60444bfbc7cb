/*
 * Callback interface with one method that takes a StateMachine and an AWT component.
 */
package ui.graph_view;

import java.awt.Component;

import spade.lib.util.StateMachine;

public interface StateMachineSelectionListener {
  public void stateMachineSelected(StateMachine sm, Component comp);
}
