/*
 * Moves a row of a caption table when a type name is dropped on it as a string. Only drop does any
 * work. It finds the first row whose first cell equals the dropped text and moves that row to the
 * row under the drop point in the table's DefaultTableModel.
 */
package gui.caption;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * CaptionDropTargetListener drag&drop of Types.
 * 
 */
public class CaptionDropTargetListener implements DropTargetListener {

	/**
	 * Drag enter, drag over, action changes and drag exit need no feedback, so these handlers are
	 * empty.
	 */
	@Override
	public void dragEnter(final DropTargetDragEvent dtde) {
	}

	@Override
	public void dragOver(final DropTargetDragEvent e) {
	}

	@Override
	public void dropActionChanged(final DropTargetDragEvent dtde) {
	}

	@Override
	public void dragExit(final DropTargetEvent dte) {
	}

	@Override
	public void drop(final DropTargetDropEvent e) {

		// The listener expects a DropTarget on a JTable whose model is a DefaultTableModel; any
		// other setup fails the casts.
		final JTable table = (JTable) ((DropTarget) e.getSource()).getComponent();
		final DefaultTableModel m = (DefaultTableModel) table.getModel();
		try {
			final Transferable tr = e.getTransferable();
			if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				e.acceptDrop(DnDConstants.ACTION_MOVE);
				final String data = (String) tr.getTransferData(DataFlavor.stringFlavor);
				// The data is searched in a copy of the row vector, and the move itself is made
				// through the model.
				final Vector d = (Vector) m.getDataVector().clone();

				int index = -1;
				for (int i = 0; i < d.size(); i++) {
					// Matches on the first column only, and only the first equal row is used.
					if (((Vector) d.get(i)).get(0).equals(tr.getTransferData(DataFlavor.stringFlavor))) {
						index = i;
						break;
					}
				}

				final int target = table.rowAtPoint(e.getLocation());
				// If the text matches no row, or the drop lands outside every row, nothing moves,
				// but the drop is still reported complete.
				if (index >= 0 && target >= 0) {
					m.moveRow(index, index, target);
				}
				table.updateUI();
				e.getDropTargetContext().dropComplete(true);
			} else {
				// Drops that carry no string are rejected.
				e.rejectDrop();
			}
		} catch (final IOException ioe) {
		} catch (final UnsupportedFlavorException ex) {
			e.rejectDrop();
		}
	}
}
