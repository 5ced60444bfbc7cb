/*
 * Interprets one configuration command per call: parseCommand splits the line on colons, picks the
 * action from the first field and answers on the writer given at construction. Group and name
 * commands change the shared Groups state and, on success, announce the change to all
 * configuration clients through ConfigPrintWriter. Session and message queries go to the DBControl
 * singleton and return a table as one reply line. Refused group commands echo the line with
 * ":false", accepted ones with ":true", and unknown commands get an "Unknown command" reply.
 */
package alroRen.util;

import alroRen.commonClasses.DBTable;
import alroRen.commonData.ClientIDToName;
import alroRen.commonData.ConfigPrintWriter;
import alroRen.commonData.Groups;
import alroRen.control.DBControl;
import alroRen.io.ClientInOut;
import alroRen.io.ConfigInOut;

import java.io.PrintWriter;
import java.util.ArrayList;

public class ParseConfigInput {
	
	private PrintWriter out;
	private int clientID;
	private int groupID = 0;
	private DBControl dbc;
	
	public ParseConfigInput(int id, PrintWriter pwOut){
		clientID = id;
		out = pwOut;
		dbc = DBControl.getInstance();
	}
	
	public void parseCommand(String in){
		System.out.println(in); 
		// For example "setGroup:3,2" gives {"setGroup", "3,2"}; a missing or non-numeric argument
		// makes the indexing or Integer.valueOf below throw out of this method.
		String[] input = in.split(":");
		
		if (input[0].equals("getModel")) {
			
			ConfigInOut.sockOut(this.out, "Update:Model:"+String.valueOf(Groups.getGroupCount()));
			ConfigPrintWriter.broadcast("Update:NewClientConnected:" + clientID, clientID);
		}
		else if(input[0].equals("getGroupMembers")){
			if(Groups.existsGroup(Integer.valueOf(input[1]))){
				String out ="";
				ArrayList<Integer> member = new ArrayList<Integer>();
				member=Groups.getGroupMembers(Integer.valueOf(input[1]));
				for(int i = 0; i<member.size(); i++){
					// Every id is followed by a comma, so group 2 with members 5 and 7 yields
					// "Groupmembers:2:5,7,".
					out += String.valueOf(member.get(i)) + ",";
				}
				ConfigInOut.sockOut(this.out, "Groupmembers:"+input[1]+":"+out);
			}
			else{
				ConfigInOut.sockOut(this.out, in+":false");
			}
		}
		else if (input[0].equals("setGroup")){
			String[] command = input[1].split(",");
			int id = Integer.valueOf(command[0]);
			int targetGroup = Integer.valueOf(command[1]);
			if(!Groups.existsId(id)){
				out.println(in+":false");
				System.out.println(id);
			}
			else if(!Groups.existsGroup(targetGroup)){
				out.println(in+":false");
				System.out.println(targetGroup);
			}
			else{
				
				// The old group is read before the move so the broadcast carries both ends, e.g.
				// "Update:Set_group:4:1:2" when client 4 goes from group 1 to group 2.
				groupID = Groups.getGroup(id);
				Groups.setGroup(id, targetGroup);
				out.println(in+":true");
				ConfigPrintWriter.broadcast_all("Update:Set_group:"+id+":"+groupID+":"+targetGroup);
				groupID = targetGroup;
				
			}
		}
		else if (input[0].equals("addGroup")){
			Groups.addGroup();
			out.println(in+":true");
			// The new group is reported as the count minus one: with 3 groups after adding, the
			// broadcast names group 2.
			ConfigPrintWriter.broadcast_all("Update:Group_added:"+String.valueOf(Groups.getGroupCount()-1));
		}
		else if (input[0].equals("deleteGroup")){
			System.out.println(Groups.getGroupCount());
			// Deletion is refused while only one group exists, so at least one always remains; the
			// broadcast carries the count after deletion.
			if(Groups.getGroupCount() > 1){
				Groups.delGroup();
				out.println(in +":true");
				int groupcount = Groups.getGroupCount();
				ConfigPrintWriter.broadcast_all("Update:Group_removed:"+groupcount);
			}else{
				out.println(in+":false");
			}
		}
		else if (input[0].equals("setName")){
			String[] command = input[1].split(",");
			int id = Integer.valueOf(command[0]);
			if(!Groups.existsId(id)){
				out.println(in+":false");
			}else{
				// Because the argument was split on commas, a name containing a comma keeps only
				// its part before the first comma.
				Groups.setName(id, command[1]);
				out.println(in+":true");
				ConfigPrintWriter.broadcast_all("Update:Set_name:"+command[0]+":"+command[1]);
			}
		}
		else if(input[0].equals("getName")){
			int id = Integer.valueOf(input[1]);
			if (!Groups.existsId(id)){
				out.println(in+":false");
			}else{
				String name = Groups.getName(id);
				// Unlike the other replies, a found name is sent bare, without a command prefix.
				out.println(name);
			}
		}
		else if(input[0].equals("disconnect")){
			int id = Integer.valueOf(input[1]);
			ClientInOut.dropClient(id);
		}
		else if(input[0].equals("VA_Application")){
			String name = input[1];
			ClientIDToName.addClientName(clientID,name);
		}
		else if(input[0].equals("getRecentSessions")) {
			DBTable dbtsessions;
			// A third field is passed on as a number; without it, -1 is passed.
			if(input.length == 3) {
				dbtsessions = dbc.getRecentSessions(input[1], Integer.valueOf(input[2]));
			}else {
				dbtsessions = dbc.getRecentSessions(input[1], -1);
			}
			if(dbtsessions.getTableSize() != 0) {
				String message = dbtsessions.toMessageString();
				out.println("replyRecentSessions:" + message);
			}else {
				out.println("replyRecentSessions:nosessions");
			}
		}
		else if(input[0].equals("getSessionDetails")) {
			// Details go out as three separate reply lines: action count, client count, then
			// programs.
			int actionCount = dbc.getActionCountForSession(Integer.valueOf(input[1]));
			out.println("replySessionDetailsActionCount:" + actionCount);
			
			int clientCount = dbc.getClientCountForSession(Integer.valueOf(input[1]));
			out.println("replySessionDetailsClientCount:" + clientCount);
			
			DBTable dbtprograms = dbc.getProgramsForSession(Integer.valueOf(input[1]));
			if(dbtprograms.getTableSize() != 0) {
				String message = dbtprograms.toMessageString();
				out.println("replySessionDetailsPrograms:" + message);
			}else {
				out.println("replySessionDetailsPrograms:noprograms");
			}
		}
		else if(input[0].equals("getAvailableFilters")) {
			DBTable dbtprograms = dbc.getProgramsForSession(-1);
			if(dbtprograms.getTableSize() != 0) {
				String message = dbtprograms.toMessageString();
				out.println("replyGetAvailableFilters:" + message);
			}else {
				out.println("replyGetAvailableFilters:noprograms");
			}
		}
		else if(input[0].equals("toggleImportance")) {
			boolean success = dbc.toggleImportance(Integer.valueOf(input[1]));
			if(success) {
				out.println("doneToggleImportance:success");
			}else {
				out.println("doneToggleImportance:fail");
			}
		}
		else if(input[0].equals("getMessagesForSession")) {
			DBTable dbtmessages = dbc.getMessagesForSession(Integer.valueOf(input[1]), input[2]);
			
			if(dbtmessages.getTableSize() != 0) {
				String message = dbtmessages.toMessageString();
				out.println("replyGetMessagesForSession:" + message);
			}else {
				out.println("replyGetMessagesForSession:nomessages");
			}
		}
		
		else{
			out.println("Unknown command: "+in);
		}
	}
	
}
