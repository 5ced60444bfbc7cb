/*
 * Stores the final selection of the chosen filter list in ClientDBControlGUI, where the
 * removeFilter action reads it.
 */
package galvaLix.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Merkt sich den in der Liste der gewaehlten Filter markierten Filter.
 */
public class ClientCFilterSelectionListener implements ListSelectionListener{

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Adjusting events and a cleared selection are ignored, so the last marked value stays
		// stored.
		if(!e.getValueIsAdjusting() && ClientDBControlGUI.chosenfilterlist.getSelectedValue() != null)
			ClientDBControlGUI.setFilterToRemove(ClientDBControlGUI.chosenfilterlist.getSelectedValue().toString());
	}
}
