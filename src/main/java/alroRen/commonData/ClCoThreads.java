package alroRen.commonData;

import alroRen.io.ClientInOut;
import alroRen.io.ConfigInOut;

import java.util.HashMap;

/** 
 * Container fuer Clientadaptierungs- sowie Konfigurationsadaptierungsobjekt
 * Die Klasse verwaltet die Erzeugung sowie finale Trennung von Clients und Konfigurationsprogrammen
 *
 */
public class ClCoThreads {
	/**
	 * Both maps are keyed by getClientId(). disconnect expects the same id in both.
	 */
	private static HashMap<Integer,ClientInOut> clios = new HashMap<Integer, ClientInOut>();
	private static HashMap<Integer,ConfigInOut> coios = new HashMap<Integer, ConfigInOut>();
	
	/**
	 * Adaptiert Client
	 * @param clio Objekt der Klasse ClientInOut
	 */
	public synchronized static void addClientInOut(ClientInOut clio){
		clios.put(clio.getClientId(),clio);
	}
	
	/**
	 * Adaptiert Konfigurationsprogramm
	 * @param coio Objekt der Klasse ConfigInOut
	 */
	public synchronized static void addConfigInOut(ConfigInOut coio){
		coios.put(coio.getClientId(), coio);
	}
	
	/**
	 * Trennung des Clients 
	 * @param id Id des zu trennenden Clients
	 * @return True, wenn die Trennung erfolgreich war
	 */	
	public synchronized static boolean disconnect(int id){
		//Messageclient trennen
		clios.get(id).closeConnection();
		// Each entry is removed after its connection is closed. An id missing from either map
		// throws NullPointerException at its closeConnection call.
		clios.remove(id);
		//Configclient trennen
		coios.get(id).closeConnection();
		coios.remove(id);
		
		return true;
	}
	
	/**
	 * Erzeugen eines neuen (freien) Client-Keys
	 * @return neuer Clientkey
	 */
	public static int getNewClientId(){
		// This returns the smallest non-negative id not in clios, so freed ids are reused. With 0,
		// 1 and 3 taken, it returns 2.
		boolean bo = true;
		int i=0;
		while(bo){
			if(clios.containsKey(i)){
				i++;
			} else{
				bo = false;
			}
		}
		return i;
	}
	
	/**
	 * Erzeugen eines neuen (freien) Config-Keys
	 * @return neuer Configkey
	 */
	public static int getNewConfigId(){
		// This returns the smallest non-negative id not in coios, so freed ids are reused.
		boolean bo = true;
		int i=0;
		while(bo){
			if(coios.containsKey(i)){
				i++;
			} else{
				bo = false;
			}
		}
		return i;
	}
 }
