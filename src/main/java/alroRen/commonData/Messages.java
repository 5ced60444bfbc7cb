package alroRen.commonData;

import alroRen.gui.Frame;

import java.util.ArrayList;

/**
 * Container fuer Nachichten
 *
 */
public class Messages {
	/**
	 * The outer index is the client id. Each inner list holds that client's undelivered messages.
	 */
	private static ArrayList<ArrayList<String>> messages = new ArrayList<ArrayList<String>>();
	
	/**
	 * Fuegt neue Nachrichten an alle Mitglieder einer Gruppe an
	 * Dabei wird auch die Notice Klasse bedient damit die Clients entsprechende informationen beim nachschauen 
	 * ueber ankommende Nachichten besitzen
	 * @param text Eigentliche Nachicht
	 * @param senderID Id des absendenden Clients
	 */
	public static synchronized void addMessage(String text, int senderID){
		// The sender must be in a group. The text goes to every other member of that group, never
		// back to the sender.
		int groupId = Groups.getGroup(senderID);
		ArrayList<Integer> groupMembers = Groups.getGroupMembers(groupId);
		for(int i=0;i<groupMembers.size();i++){			
			int toId = groupMembers.get(i);
			if(toId != senderID){
				Frame.addText("Messages von "+senderID+"an folgende ID: "+toId+"\n");
				ArrayList<String> al = new ArrayList<String>();
				// toId must have been registered with addClient, or get throws
				// IndexOutOfBoundsException.
				al = messages.get(toId);
				al.add(text);
				messages.set(toId, al);
				//neue Nachricht fuer diesen Client ist vorhanden
				Notice.setNotice(toId, true);
			}
		}
	}
	
	/**
	 * Suchen der Nachichten im Messagesarray und abschließendes Loeschen derer durch entsprechende Bedienung des 
	 * Arrays
	 * @param clientId Id des abfragenden Clients
	 * @return Nachichtenarray
	 */
	public static synchronized ArrayList<String> getMessage(int clientId){
		System.out.println("<Server> Messages: Client "+clientId+" sucht seine Eingabe");
		// The pending list is returned and replaced by an empty one, so each message is handed out
		// once.
		ArrayList<String> al = messages.get(clientId);
		Notice.setNotice(clientId, false);
		ArrayList<String> alEmpty = new ArrayList<String>();				
		messages.set(clientId, alEmpty);
				
		return al;
	}
	
	/**
	 * Fuegt einen neuen Client hinzu
	 * @param clientId des neuen Clients
	 */
	public static synchronized void addClient(int clientId){
		ArrayList<String> al = new ArrayList<String>();
		// add(index, ...) inserts and shifts later entries. clientId must be between 0 and the
		// current size, and equal to the size it appends.
		messages.add(clientId,al);
	}
}
