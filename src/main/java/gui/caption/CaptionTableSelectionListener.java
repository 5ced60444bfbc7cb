package gui.caption;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import main.Controller;

/**
 * CaptionTableSelectionListener class.
 * 
 */
public class CaptionTableSelectionListener implements ListSelectionListener {
	/**
	 * Turns a row selection into the canvas emphasis. Table rows hold type indices in reverse
	 * order.
	 */
	JTable table;
	Controller controller;

	/**
	 * Constructor.
	 * 
	 * @param table
	 * @param controller
	 */
	CaptionTableSelectionListener(final JTable table, final Controller controller) {
		this.table = table;
		this.controller = controller;
	}

	@Override
	public void valueChanged(final ListSelectionEvent e) {
		// If cell selection is enabled, both row and column change events
		// are fired
		if (e.getSource() == table.getSelectionModel() && table.getRowSelectionAllowed()) {
			// Row selection changed
			if (table.getSelectedRowCount() == 0) {
				// An empty selection keeps the current emphasis.
				return;
			}
			// With 5 rows, row 0 maps to type index 4.
			final int srow = table.getRowCount() - (table.getSelectedRows()[0] + 1);
			controller.setCanvasEmphasizeTypeID(srow);
			// Repaints so the renderer shows the newly selected row in bold.
			table.repaint();
		} else if (e.getSource() == table.getColumnModel().getSelectionModel() && table.getColumnSelectionAllowed()) {
			// Column selection changed
			final int first = e.getFirstIndex();
			final int last = e.getLastIndex();

		}

		if (e.getValueIsAdjusting()) {
			// The mouse button has not yet been released
		}
	}

}
