/*
 * Edits a legend cell in a plain, freshly created JTextField and leaves all editing behaviour to
 * DefaultCellEditor.
 */
package gui.caption;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Editor for the type names of the legend (the legend's model keeps its cells read-only).
 */
public class CaptionStringCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	public CaptionStringCellEditor() {
		super(new JTextField());
	}
}
