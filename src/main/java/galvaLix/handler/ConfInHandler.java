/*
 * Applies colon-separated server messages to the shared static state of ClientControlGUI and
 * ClientDBControlGUI. handleInput splits each line on ":" and routes it by its fields. A login
 * reply stores the client ID and logs the connection. Group replies are logged, or rebuild and
 * move entries in the groups map, which holds "id:" strings per group key, and then refresh the
 * GUI. Database replies arrive as "#"-separated column names and "&"-separated rows, are turned
 * into a DBTable and passed to ClientDBControlGUI.
 */
package galvaLix.handler;

import galvaLix.gui.ClientControlGUI;
import galvaLix.gui.ClientControlGUIActions;
import galvaLix.gui.ClientDBControlGUI;

import alroRen.commonClasses.DBTable;

import java.util.Vector;

/**
 * This class handles the configuration messages coming from the server.
 */
public class ConfInHandler {
	
	//----- Constructor -----

	/**
	 * Default-Constructor.
	 * 
	 */
	public ConfInHandler(){}
	
	
	/**
	 * This method gives this client his ID, keeps the group information up to date
	 * and passes database replies to the GUI.
	 * 
	 * @param line the String containing the message from the server
	 */
	public void handleInput(String line){
		System.out.println("ConfInHandler: " + line);
		if(line == null){
			System.err.println("Message is null");
			return;
		}
		// For example, "Groupmembers:2:5,7" gives ["Groupmembers","2","5,7"]. String.split drops
		// trailing empty fields, so "addGroup:" yields length 1 and reaches the error branch.
		String[] in = line.split(":");
		if(in != null && in.length >= 2){
			// The login reply is recognised by field 2 and an exact length of 4, before any test
			// on field 0. For example, "a:b:Logged in:12" sets the ID to 12. The return keeps the
			// rest of the dispatch from running.
			if(in.length == 4 && in[2].contains("Logged in")){
				try{
					// If the parse fails, clientID keeps its earlier value and the log lines below
					// still run.
					ClientControlGUI.clientID = Integer.valueOf(in[3]).intValue();
				}
				catch(Exception e){
					System.err.println("Client ID is not an Integer value");
				}
				
				String msg = "Connected to server " + ClientControlGUI.ip.getText() + " on ports " + ClientControlGUI.mport.getText() +
						"," + ClientControlGUI.cport.getText();
				ClientControlGUI.writeLog(msg);
				msg = "This client ID is " + ClientControlGUI.clientID;
				ClientControlGUI.writeLog(msg);
				ClientControlGUIActions.getModel().actionPerformed(null);
				return;
			}
			else if(in[0].compareTo("addGroup") == 0){
				if(in[1].compareTo("true") == 0){
					ClientControlGUI.writeLog("New group added");
				}
				else{
					ClientControlGUI.writeLog("Cannot add group");
				}
			}
			else if(in[0].compareTo("deleteGroup") == 0){
				if(in[1].compareTo("true") == 0){
					ClientControlGUI.writeLog("Group deleted");
				}
				else{
					ClientControlGUI.writeLog("Cannot delete group");
				}
			}
			else if(in[0].compareTo("Groupmembers") == 0 && in.length == 3 && in[2].compareTo("false") != 0){
				// Each member is stored with a trailing ":". For example, "5,7" becomes "5:" and
				// "7:", the form that the Update branches search for and add.
				String[] members = in[2].split(",");
				Vector<String> entries = new Vector<String>();
				// The old vector for this group key is dropped, so the new list replaces it rather
				// than merging with it.
				if(ClientControlGUI.groups.containsKey(in[1])){
					ClientControlGUI.groups.remove(in[1]);
				}
				for(int i = 0; i < members.length; i++){
					String client = members[i] + ":";
					entries.add(client);
				}
				ClientControlGUI.groups.put(in[1], entries);
				ClientControlGUI.updateGUI();
			}
			// The Update sub-types are tested by independent ifs on field 1; field 2 onward holds
			// that sub-type's arguments.
			if(in[0].equals("Update")){
				if(in[1].equals(String.valueOf("Group_removed"))){
					if(!ClientControlGUI.groups.containsKey(in[2])){
						System.err.println("Update Group_removed failed. The group doesn't exist.");
						return;
					}
					// The removed group's members are appended to group "0". Group "0" must
					// already be in the map, because get would return null and addAll on null
					// throws a NullPointerException.
					Vector<String> delGroup = ClientControlGUI.groups.get(in[2]);
					Vector<String> group0 = ClientControlGUI.groups.get("0");
					group0.addAll(delGroup);
					ClientControlGUI.groups.remove(in[2]);
					ClientControlGUI.groups.remove("0");
					ClientControlGUI.groups.put("0", group0);
					ClientControlGUI.updateGUI();
				}
				if(in[1].equals(String.valueOf("Group_added"))){
					if(ClientControlGUI.groups.containsKey(in[2])){
						System.err.println("Update Group_removed failed. The group already exists.");
						return;
					}
					if(ClientControlGUI.groups.size() == Integer.valueOf(in[2]).intValue()-1){
						System.err.println("Update Group_removed failed. The groupid isn't consistent.");
						return;
					}
					Vector<String> members = new Vector<String>();
					ClientControlGUI.groups.put(in[2], members);
					ClientControlGUI.updateGUI();
				}
				if(in[1].equals(String.valueOf("Set_name"))){
					
				}
				if(in[1].equals(String.valueOf("Set_group"))){
					// The expected form is "Update:Set_group:client:source:target". For example,
					// "Update:Set_group:5:0:2" moves "5:" from group 0 to group 2.
					if(!ClientControlGUI.groups.containsKey(in[3])){
						System.err.println("Update Set_group failed. The src group doesn't exist.");
						return;
					}
					if(!ClientControlGUI.groups.containsKey(in[4])){
						System.err.println("Update Set_group failed. The target group doesn't exist.");
						return;
					}
					Vector<String> groupElements = ClientControlGUI.groups.get(in[3]);
					for(int i = 0; i < groupElements.size(); i++){
						// Only the part before ":" is compared, so an entry "5:" matches client
						// "5".
						String[] currentClient = groupElements.get(i).split(":");
						if(currentClient[0].equals(in[2])){
							groupElements.remove(i);
							ClientControlGUI.groups.remove(in[3]);
							ClientControlGUI.groups.put(in[3], groupElements);
							groupElements = ClientControlGUI.groups.get(in[4]);
							groupElements.add(in[2]+":");
							ClientControlGUI.groups.put(in[4], groupElements);
							ClientControlGUI.updateGUI();
							// Only the first matching entry is moved. If none matches, neither
							// group changes and the GUI is not refreshed.
							return;
						}
					}
				}
				if(in[1].equals(String.valueOf("NewClientConnected"))){
					Vector<String> group0 = ClientControlGUI.groups.get("0");
					if(group0.contains(in[2]+":")){
						System.err.println("Update NewClientConnected failed. Client is already member of group 0");
					}
					group0.add(in[2]+":");
					ClientControlGUI.groups.remove("0");
					ClientControlGUI.groups.put("0", group0);
					ClientControlGUI.updateGUI();
				}
				if(in[1].equals("Model")){
					// Field 2 is a group count. For example, "Update:Model:3" fires
					// getGroupMembers(0), (1) and (2) with a null event.
					int groups = Integer.valueOf(in[2]).intValue();
					for(int i = 0; i < groups; i++)
						ClientControlGUIActions.getGroupMembers(i).actionPerformed(null);
				}
			}
			
			//reply from server with the recent sessions
			if(in[0].equals("replyRecentSessions")){
				// For example, "replyRecentSessions:id#start:1#a&2#b" gives the columns id and
				// start and the rows "1#a" and "2#b". The sentinel "nosessions" shows a dialog
				// instead.
				DBTable dbtsessions = new DBTable();
				if(!in[1].equals("nosessions")){
					String[] columnnames = in[1].split("#");
					String[] rows = in[2].split("&");
					dbtsessions.toDBTable(columnnames, rows);
					ClientDBControlGUI.showSessions(dbtsessions);
				}else{
					ClientDBControlGUI.showNoSessionDialog();
				}
			}
			
			//reply from server with the action count of a session
			if(in[0].equals("replySessionDetailsActionCount")){
				// Integer.valueOf throws NumberFormatException on a non-numeric field, and nothing
				// here catches it.
				ClientDBControlGUI.showSessionDetailActionCount(Integer.valueOf(in[1]));
			}
			//reply from server with the client count of a session
			if(in[0].equals("replySessionDetailsClientCount")){
				ClientDBControlGUI.showSessionDetailClientCount(Integer.valueOf(in[1]));
			}
			//reply from server with the programs of a session
			if(in[0].equals("replySessionDetailsPrograms")){
				DBTable dbtprograms = new DBTable();
				// With "noprograms", no table is built and nothing is shown.
				if(!in[1].equals("noprograms")){
					String[] columnnames = in[1].split("#");
					String[] rows = in[2].split("&");
					dbtprograms.toDBTable(columnnames, rows);
					ClientDBControlGUI.showSessionDetailPrograms(dbtprograms);
				}
			}
			
			//reply from server with the available filters
			if(in[0].equals("replyGetAvailableFilters")){
				// The filter reply uses the same "noprograms" sentinel and the same column and row
				// layout as the programs reply.
				DBTable dbtprograms = new DBTable();
				if(!in[1].equals("noprograms")){
					String[] columnnames = in[1].split("#");
					String[] rows = in[2].split("&");
					dbtprograms.toDBTable(columnnames, rows);
					ClientDBControlGUI.setAvailableFilters(dbtprograms);
				}
			}
			
			//reply from server after toggling the importance
			if(in[0].equals("doneToggleImportance")){
				// Any value other than "success" or "fail" shows no dialog.
				if(in[1].equals("success")) ClientDBControlGUI.showImportanceDialog(true);
				if(in[1].equals("fail")) ClientDBControlGUI.showImportanceDialog(false);
			}
			
			//reply from server with the messages of a session
			if(in[0].equals("replyGetMessagesForSession")){
				DBTable dbtmessages = new DBTable();
				if(!in[1].equals("nomessages")){
					String[] columnnames = in[1].split("#");
					String[] rows = in[2].split("&");
					dbtmessages.toDBTable(columnnames, rows);
					ClientDBControlGUI.showMessages(dbtmessages);
				}else{
					ClientDBControlGUI.showNoMessageDialog();
				}
			}
			
		}
		else{
			System.err.println("Wrong or unknown message type");
		}
	}
}
