package alroRen.commonData;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ausgabe von durchgefuehrten Konfigurationen (Erzeugung und Loeschung von Variablen) an die Konfigurationsprogramme
 *
 */
public class ConfigPrintWriter {
	//an wen koennen print writes verschickt werden
	private static HashMap<Integer, PrintWriter> pws = new HashMap<Integer, PrintWriter>();
	/**
	 * ids keeps insertion order. broadcast and send address writers by position in this list,
	 * while pws is keyed by id.
	 */
	private static ArrayList<Integer> ids = new ArrayList<Integer>();
	
	/**
	 * Hinzufuegen eines neuen Writers
	 * @param p PrintWriter des Clients
	 * @param id Id des Clients
	 */
	public static synchronized void addWriter(PrintWriter p, int id) {
		pws.put(id, p);
		// Adding the same id twice lists it twice. Both entries then refer to the latest writer.
		ids.add(id);
	}
	
	/**
	 * Versendet einen Befehl an alle beteiligten Clients ausser einer bestimmten Stelle
	 * @param text Befehl des Clients
	 * @param id auszulassende Stelle in der Liste der Ids
	 */
	public static synchronized void broadcast(String text, int id) {		
		//sendet befehl
		for(int i = 0; i<ids.size();i++){
			if(i!=id){
				PrintWriter pw = pws.get(ids.get(i));
				pw.println(text);
			}
		}
	}
	
	/**
	 * Versendet einen Befehl an alle beteiligten Clients
	 * @param text Befehl des Clients
	 */
	public static synchronized void broadcast_all(String text) {		
		//sendet befehl
		for(int i = 0; i<ids.size();i++){
			PrintWriter pw = pws.get(ids.get(i));
			pw.println(text);
		}
	}
	
	/**
	 * Versendet einen Befehl an einen bestimmten Client
	 * @param text Befehl des Clients
	 * @param idSelf Id des sendenden Clients
	 * @param idTarget Stelle des Zielclients in der Liste der Ids
	 */
	public static synchronized void send(String text, int idSelf,int idTarget) {
		// idTarget is a list position, not an id. Out of range, it throws
		// IndexOutOfBoundsException. The text is prefixed with the sender id.
		PrintWriter pw = pws.get(ids.get(idTarget));
		pw.println("<Client "+idSelf+"> " + text);
		
	}
	
	/**
	 * Loeschung eines Clients an der Stelle der Id
	 * @param id Id des Clients
	 */
	public static synchronized void delete(int id){
		pws.remove(id);
		ids.remove(Integer.valueOf(id));
	}
}
