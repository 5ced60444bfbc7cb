/*
 * Edits a table cell with a combo box offering the given strings; the chosen item becomes the cell
 * value.
 */
package de.midazo.giub.appbuilder;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Table cell editor that lets the user pick one of the given items.
 */
public class ComboBoxCellEditor extends DefaultCellEditor {
	public ComboBoxCellEditor(String[] items) {
		super(new JComboBox(items));
	}
}
