package alroRen.commonData;

import alroRen.gui.Frame;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Erzeugung und Loeschung von Gruppen.
 * Die Gruppen werden als ArrayList von ArrayLists mit IDs gespeichert, zudem wird jeder ID ihre Gruppe
 * sowie ein Name zugeordnet.
 *
 */
public class Groups {
	/**
	 * A group's number is its position in groups, so numbers run 0..size-1. ids maps each member
	 * id to its group number.
	 */
	private static ArrayList<ArrayList<Integer>> groups = new ArrayList<ArrayList<Integer>>();
	private static HashMap<Integer, Integer> ids = new HashMap<Integer, Integer>();
	private static HashMap<Integer, String> names = new HashMap<Integer, String>();
	
	public synchronized static HashMap<Integer, Integer> getIds() {
		// This returns the live map, so changes by the caller alter group state outside the lock.
		return ids;
	}
	
	/**
	 * @param id der Variable, die einen Eintrag in einer Gruppe besitzt
	 * @return Id der Gruppe
	 */
	public synchronized static int getGroup(int id){
		// Unboxing throws NullPointerException for an id that is in no group.
		return ids.get(id);
	}
	
	/**
	 * Pruefung ob Id vergeben wird
	 * @param id Prueft den Wert der Id, ob sie vergeben ist
	 * @return True, wenn die Variable vergeben ist
	 */
	public static synchronized boolean existsId(int id){
		return ids.containsKey(id);
	}
	
	/**
	 * Pruefung ob ein Eintrag dieser Id besteht
	 * @param groupId Gruppennummer
	 * @return True, wenn die Gruppe existiert
	 */
	public static synchronized boolean existsGroup(int groupId){
		int gc = groups.size();
		
		// Because numbers have no gaps, a group exists when its number is below the count.
		if(gc>groupId){
			return true;
		} else{
			return false;
		}
	}
	
	/**
	 * @return Anzahl erzeugter Gruppen
	 */
	public static synchronized int getGroupCount(){
		return groups.size();
	}
	
	/**
	 * Hole alle Variablen mit der gleichen Bezugsgruppennummer
	 * @param groupId Gruppennummer
	 * @return Gruppe
	 */
	public static synchronized ArrayList<Integer> getGroupMembers(int groupId){
		ArrayList<Integer> gr = groups.get(groupId);
		// This returns the live member list, not a copy.
		return gr;
	}
	
	/**
	 * Einfuegen einer Variable in eine Gruppe
	 * @param id Variableid
	 * @param groupId Gruppennummer in der die Variable eingefuegt werden soll
	 */
	public static synchronized void addMember(int id, int groupId){		
		ArrayList<Integer> gr = groups.get(groupId);
		
		gr.add(id);
		System.out.println("zu id hinzugefügt: "+id);
		groups.set(groupId, gr);
		// The id is not removed from any earlier group. For an id already placed, use setGroup.
		ids.put(id, groupId);
	}
	
	/**
	 * Erzeugung und einfuegen einer neuen Gruppe
	 */
	public static synchronized void addGroup(){
		ArrayList<Integer> al = new ArrayList<Integer>();
		groups.add(al);
		Frame.addText("<Server> Gruppe wurde hinzugefügt \n");
	}
	
	/**
	 * Loescht die letzte Gruppe, deren Mitglieder werden in Gruppe 0 verschoben
	 */
	public static synchronized void delGroup(){
		// Only the highest-numbered group is removed, so the remaining numbers stay contiguous.
		// Its members go to group 0.
		int groupId = groups.size()-1;
		ArrayList<Integer> groupMembers = groups.get(groupId);
		ArrayList<Integer> g0 = getGroupMembers(0);
		for(int i=0;i<groupMembers.size();i++){
			int id = groupMembers.get(i);
			g0.add(id);
			ids.put(id, 0);
		}
		groups.set(0, g0);
		groups.remove(groupId);
	}
	
	/**
	 * Verschieben eines schon existierenden Eintrages aus seiner aktuellen Gruppe in eine andere Gruppe
	 * @param id Varariablenid des zu verschiebenden Elementess
	 * @param groupId Id der Gruppe
	 */
	public static synchronized void setGroup(int id, int groupId){		
		// The id must already be in a group, or unboxing throws NullPointerException.
		int curGroupId = ids.get(id);
		if(curGroupId != groupId){
			ArrayList<Integer> curGroup = groups.get(curGroupId);
			ArrayList<Integer> targetGroup = groups.get(groupId);
			targetGroup.add(id);
			ids.put(id, groupId);
			// indexOf gives the position, and remove(int) removes by position. remove(id) with an
			// int would treat the id as an index.
			int pos = curGroup.indexOf(id);
			curGroup.remove(pos);
			groups.set(curGroupId, curGroup);
			groups.set(groupId, targetGroup);
		}
	}
	
	/**
	 * Zuweisung eines Namens zu einer Id
	 * @param id Id
	 * @param name String
	 */
	public static synchronized void setName(int id, String name){
		names.put(id, name);
	}
	
	/**
	 * @param id Id
	 * @return Name
	 */
	public static String getName(int id){
		return names.get(id);
	}
	
	/**
	 * Trennung eines Programmes
	 * @param id Id der Vaariablen
	 */
	public static synchronized void removeClient(int id){
		System.out.println("Remove Client "+id);
		// The id must be in a group, or unboxing throws NullPointerException.
		int curGroupId = ids.get(id);
		ArrayList<Integer> curGroup = groups.get(curGroupId);
		// indexOf gives the position for remove(int). Passing the id directly would remove by
		// index.
		int index = curGroup.indexOf(id);
		curGroup.remove(index);
		
		groups.set(curGroupId, curGroup);
		ids.remove(id);
		names.remove(id);
		
		Frame.addText("<Server> Client "+id+" wurde abgemeldet \n");
	}
}
