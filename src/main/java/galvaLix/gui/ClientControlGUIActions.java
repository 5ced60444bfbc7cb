/*
 * Builds Swing Actions whose clicks either send a colon-separated command over the config socket
 * through iXsocketC.sendOutC or move filter choices in ClientDBControlGUI. Simple commands come
 * from the send helper with a fixed string. The others read the state of ClientDBControlGUI when
 * clicked, such as the detail id, the chosen filters, the message filter and the session count.
 */
package galvaLix.gui;

import galvaLix.io.iXsocketC;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Actions of the client windows. Each one sends its configuration command to the server
 * (see alroRen.util.ParseConfigInput) or changes the state of ClientDBControlGUI.
 */
public class ClientControlGUIActions {

	/**
	 * The command is fixed when the action is built, so every click sends the same string.
	 */
	private static Action send(String name, final String command){
		return new AbstractAction(name){
			public void actionPerformed(ActionEvent e) {
				iXsocketC.sendOutC(command);
			}
		};
	}

	public static Action getModel(){
		return send("Modell laden", "getModel");
	}

	public static Action getGroupMembers(int groupId){
		// Example: groupId 3 gives the label "Gruppe 3" and the command "getGroupMembers:3".
		return send("Gruppe " + groupId, "getGroupMembers:" + groupId);
	}

	public static Action addGroup(){
		return send("Gruppe hinzufuegen", "addGroup");
	}

	public static Action deleteGroup(){
		return send("Gruppe loeschen", "deleteGroup");
	}

	public static Action getSessions(){
		return new AbstractAction("Sessions laden"){
			public void actionPerformed(ActionEvent e) {
				reloadSessions();
			}
		};
	}

	/**
	 * Asks for the recent sessions with the chosen program filters ("nofilter" if none) and the
	 * count typed into the session count field.
	 */
	public static void reloadSessions(){
		// The list is emptied before the request goes out, so the reply fills an empty list.
		ClientDBControlGUI.clearSessionList();
		String filter = String.join(",", ClientDBControlGUI.getChosenFilters());
		if(filter.length() == 0)
			filter = "nofilter";
		// Example: filters a and b with count 10 send "getRecentSessions:a,b:10"; the count text
		// is sent as typed, without checking that it is a number.
		iXsocketC.sendOutC("getRecentSessions:" + filter + ":" + ClientDBControlGUI.sessioncount.getText().trim());
	}

	public static Action setImportance(){
		return new AbstractAction("Wichtigkeit aendern"){
			public void actionPerformed(ActionEvent e) {
				// Nothing is sent while the detail id is "-1".
				if(!ClientDBControlGUI.getDetailID().equals("-1"))
					iXsocketC.sendOutC("toggleImportance:" + ClientDBControlGUI.getDetailID());
			}
		};
	}

	public static Action setMessageFilter(final String filter){
		// Any value other than onlym or onlyc gets the label for all messages.
		String name = filter.equals("onlym") ? "nur Nachrichten" : filter.equals("onlyc") ? "nur Konfiguration" : "alle Nachrichten";
		return new AbstractAction(name){
			public void actionPerformed(ActionEvent e) {
				ClientDBControlGUI.setMessageFilter(filter);
			}
		};
	}

	public static Action getMessagesForSession(){
		return new AbstractAction("Nachrichten laden"){
			public void actionPerformed(ActionEvent e) {
				// An empty filter means both kinds; the server needs a third field.
				String filter = ClientDBControlGUI.messagefilter.length() == 0 ? "bothmessages" : ClientDBControlGUI.messagefilter;
				if(!ClientDBControlGUI.getDetailID().equals("-1"))
					iXsocketC.sendOutC("getMessagesForSession:" + ClientDBControlGUI.getDetailID() + ":" + filter);
			}
		};
	}

	public static Action addFilter(){
		return new AbstractAction(">>"){
			public void actionPerformed(ActionEvent e) {
				// Adds the value that ClientAFilterSelectionListener stored last.
				ClientDBControlGUI.addChosenFilter(ClientDBControlGUI.getFilterToChose());
			}
		};
	}

	public static Action removeFilter(){
		return new AbstractAction("<<"){
			public void actionPerformed(ActionEvent e) {
				// Removes the value that ClientCFilterSelectionListener stored last.
				ClientDBControlGUI.removeChosenFilter(ClientDBControlGUI.getFilterToRemove());
			}
		};
	}

	/**
	 * Asks the server for the program names that can be used as filters.
	 */
	public static void loadAvailableFilters(){
		// Without a connection nothing is sent and the available filters stay as they are.
		if(ClientControlGUI.isConnected())
			iXsocketC.sendOutC("getAvailableFilters");
	}
}
