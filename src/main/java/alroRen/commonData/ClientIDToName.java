package alroRen.commonData;

import java.util.HashMap;

/**
 * klasse fuer Speicherung und Zugriff auf IDs der Clientprogramme
 * zum Speichern der Client ids, IPs sowie Namen, wird eine Hashmap verwendet, die durch Angabe von jeweiliger
 * ordentlicher Id recht exakten Zugriff auf die korrekten Werte der Programme sorgt
 *
 */
public class ClientIDToName {
	/**
	 * Name and IP are stored in separate maps under the same client id. Either may be present
	 * without the other.
	 */
	private static HashMap<Integer,String> clients = new HashMap<Integer,String>();
	private static HashMap<Integer,String> clientips = new HashMap<Integer,String>();
	
	/**
	 * Hinzufuegen des Clientnamen zu seiner Id
	 * @param clientID jeweilige Clientid
	 * @param progname Name der laufenden Instanz und des Objektes durch anmelden an das System
	 */
	public static void addClientName(int clientID, String progname){
		// Any earlier name for this id is replaced.
		if(clients.containsKey(clientID)){
			clients.remove(clientID);
		}
		
		clients.put(clientID, progname);
	}
	
	/**
	 * Anhaengen der IP fuer einen bestimmten Client
	 * @param clientID jeweilige Clientid
	 * @param progip IP des Clients
	 */
	public static void addClientIP(int clientID, String progip){
		// Any earlier IP for this id is replaced.
		if(clientips.containsKey(clientID)){
			clientips.remove(clientID);
		}
		
		clientips.put(clientID, progip);
	}
	
	/**
	 * Entfernt einen mit clientID identifizierten Client aus dem System
	 * @param clientID jeweilige Clientid
	 */
	public static void removeClient(int clientID){
		// Removing an unknown id has no effect.
		clients.remove(clientID);
		clientips.remove(clientID);
	}
	
	/**
	 * @param clientID jeweilige Clientid
	 * @return Name zu einem bestimmten Clientprogramm
	 */
	public static String getNameFromID(int clientID){
		// This returns null for an id with no name.
		return clients.get(clientID);
	}
	
	/**
	 * @param clientID jeweilige Clientid
	 * @return IP zu einem bestimmten Clientprogramm
	 */
	public static String getIPFromID(int clientID){
		// This returns null for an id with no IP.
		return clientips.get(clientID);
	}
}
