/*
 * Opens a message dialog showing the "Nachricht" cell of the double-clicked row in the static
 * message table of ClientDBControlGUI.
 */
package galvaLix.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

/**
 * Zeigt bei Doppelklick auf eine Zeile der Nachrichtentabelle die ganze Nachricht an.
 */
public class ClientMessageMouseListener extends MouseAdapter{

	@Override
	public void mouseClicked(MouseEvent e) {
		int row = ClientDBControlGUI.messagetable.rowAtPoint(e.getPoint());
		// rowAtPoint returns -1 when the click lands below the last row, so such a click shows no
		// dialog.
		if(e.getClickCount() == 2 && row != -1){
			Object msg = ClientDBControlGUI.messagetable.getValueAt(row, ClientDBControlGUI.messagecolumnindexmapping.indexOf("Nachricht"));
			JOptionPane.showMessageDialog(ClientDBControlGUI.messagetable, msg);
		}
	}
}
