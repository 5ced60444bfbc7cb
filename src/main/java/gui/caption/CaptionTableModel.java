/*
 * Reports every column as String, so JTable uses its String renderer for all cells, and refuses
 * edits on every cell.
 */
package gui.caption;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the legend: one column of type names, shown with the coloured String renderer; not editable.
 */
public class CaptionTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
