/*
 * Reacts to a settled selection in the session list. A header row resets the selected ID to -1. A
 * session entry is split on ":", and its first trimmed piece is taken as the numeric ID, so "42 :
 * date" gives 42. That ID is stored, the detail labels are cleared, and "getSessionDetails:42" is
 * sent through iXsocketC.sendOutC. Integer.valueOf throws NumberFormatException if that piece is
 * not numeric.
 */
package galvaLix.gui;

import galvaLix.io.iXsocketC;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ClientSessionListSelectListener implements ListSelectionListener{

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Skips intermediate events while the user is still dragging the selection.
		if(!e.getValueIsAdjusting())
		{
			// The selection is null after the list model is cleared, and then nothing changes.
			if(ClientDBControlGUI.list.getSelectedValue()!=null)
			{
				if(!ClientDBControlGUI.list.getSelectedValue().toString().equals("als wichtig markierte Sessions:")&&!ClientDBControlGUI.list.getSelectedValue().toString().equals("ID : Datum"))
				{	
				String[] listelement = ClientDBControlGUI.list.getSelectedValue().toString().split(":");
				for(int i=0;i<listelement.length;i++)
					listelement[i]=listelement[i].trim();
				ClientDBControlGUI.setDetailID(Integer.valueOf(listelement[0]));
				ClientDBControlGUI.clearSessionDetails();
				iXsocketC.sendOutC("getSessionDetails:"+listelement[0]);
				}
				else ClientDBControlGUI.setDetailID(-1);
			}
		}
	}

}
