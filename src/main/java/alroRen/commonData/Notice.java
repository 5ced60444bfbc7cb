package alroRen.commonData;

import java.util.ArrayList;

/**
 * Notificationsklasse um Clients infos ueber andere Clients mitzuteilen
 * Sie beinhaltet ein Boolean Array, welches sich merkt ob eine neue Nachricht vorhanden ist
 * 
 *
 */
public class Notice {
	/**
	 * The index is the client id. true means the client has unfetched messages.
	 */
	private static ArrayList<Boolean> clients = new ArrayList<Boolean>();
	
	/**
	 * Schreibt Notification an die jeweilige Stelle einer ClientId
	 * @param clientId ClientId
	 * @param in Notification information
	 */
	public synchronized static void setNotice(int clientId, boolean in){
		// The client must have been added first, or set throws IndexOutOfBoundsException.
		clients.set(clientId, in);
	}
	
	/**
	 * Fuegt neuen Client ein, welcher zunaechst keine neue Nachricht besitzt
	 * @param clientId neue Clientid
	 */
	public synchronized static void addClient(int clientId){
		// add(index, ...) inserts and shifts later entries. clientId must be between 0 and the
		// current size.
		clients.add(clientId, false);
	}
	
	/**
	 * Liefert die Notification eines Clients
	 * @param clientId ClientId
	 * @return notification information
	 */
	public static Boolean getNotice(int clientId){
		return clients.get(clientId);
	}
}
