/*
 * Stores the final selection of the available filter list in ClientDBControlGUI, where the
 * addFilter action reads it.
 */
package galvaLix.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Merkt sich den in der Liste der verfuegbaren Filter gewaehlten Filter.
 */
public class ClientAFilterSelectionListener implements ListSelectionListener{

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Adjusting events and a cleared selection are ignored, so the last chosen value stays
		// stored.
		if(!e.getValueIsAdjusting() && ClientDBControlGUI.availablefilterlist.getSelectedValue() != null)
			ClientDBControlGUI.setFilterToChose(ClientDBControlGUI.availablefilterlist.getSelectedValue().toString());
	}
}
