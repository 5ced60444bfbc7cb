package alroRen.commonClasses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * stellt Container fuer Datenbanktabellen bereit, die verwaltet werden 
 * 
 *
 */
public class DBTable {
	/**
	 * Each row maps a column name to its value. Only the first row decides the columns in
	 * toMessageString.
	 */
	private ArrayList<HashMap<String, String>> content = new ArrayList<HashMap<String, String>>();
	
	/**
	 * @return Anzahl Zeilen im Datenbankergebnis
	 */
	public int getTableSize(){
		return content.size();
	}
	
	/**
	 * Hinzufuegen einer Zeile (relevant fuer Zeilen, welche vorher nicht in der Tabelle waren)
	 * @param row Ergebniszeile
	 */
	public void addRow(HashMap<String, String> row){
		content.add(row);
	}
	
	/**
	 * Setzen eines Ergebniswertes an der Stelle der Koordinaten rownumber und columnname  
	 * @param rownumber Wo befindet sich die Zelle
	 * @param columnname wie heisst die Spalte
	 * @param value Ergebnis
	 */
	public void setCell(int rownumber, String columnname, String value){
		content.get(rownumber).put(columnname, value);
	}
	
	/**
	 * Lesen eines Ergebniswertes an der Stelle der Koordinaten rownumber und columnname  
	 * @param rownumber Wo befindet sich die Zelle
	 * @param columnname wie heisst die Spalte
	 * @return Ergebnis
	 */
	public String getCell(int rownumber, String columnname){
		return content.get(rownumber).get(columnname);
	}
	
	/**
	 * Erzeugen von Nachricht zum Senden von der Datenbanktabelle an einen Client
	 * Konstruktion des Inhaltes der Tabelle, damit dieser ueber einen Weg innerhalb des Systems (Netzwerk)
	 * verschickt werden kann
	 * @return Ergebnisstring fuer das Netzwerk
	 */
	public String toMessageString(){
		String result="";
		// Column names and their order come from the first row's key iteration. An empty table
		// throws IndexOutOfBoundsException here.
		Collection<String> keys = content.get(0).keySet();
		String[] columnnames = new String[keys.size()];
		//speichern der Spaltennamen in Feld
		int k=0;
		Iterator<String> keyit = keys.iterator();
		
		while(keyit.hasNext()){
			String tmp =  (keyit.next()).toString();
			columnnames[k]=tmp;
			result += tmp;
			if(keyit.hasNext()){
				result+="#";
			}
			k++;
		}
		// The format is header, ':', then rows joined by '&', with cells joined by '#'. Example:
		// columns a,b and rows (1,2),(3,4) give "a#b:1#2&3#4". '%', '#' and '&' in a cell are sent as
		// "%25", "%23" and "%26", which toDBTable turns back.
		result +=":";
		
		for(int i=0; i<content.size();i++){
			for(int m=0;m<columnnames.length;m++){
				//allgemeine Zeichenreplacements zur Behebung von Netzwerkkommunikationsproblemen
				result += (getCell(i, columnnames[m])).replace(":", "-").replace("%", "%25").replace("#", "%23").replace("&", "%26");
				if(m<(columnnames.length-1)){
					result+="#";
				}
			}
			if(i<(content.size()-1)){
				result+="&";
			}
		}
		
		return result;
	}
	
	/**
	 * Erzeugen einer Tabelle in diesem Container aus dem Ergebnis der ueber das Netzwerk empfangenen Nachricht
	 * @param columnnames Namen der Spalten
	 * @param rows Ergebniseintraege
	 */
	public void toDBTable(String[] columnnames, String[] rows){
		for(int i=0;i<rows.length;i++){
			HashMap<String, String> hm = new HashMap<String, String>();
			
			// split with limit -1 keeps trailing empty fields. Each row needs at least columnnames.length
			// fields, or the put below throws.
			String[] row = rows[i].split("#", -1);
			
			System.out.println("row länge: "+ row.length);
			 
			for(int j=0; j<row.length;j++){
				System.out.println(row[j]);
			}
			
			for(int k=0;k<columnnames.length;k++){
				hm.put(columnnames[k], row[k].replace("%23", "#").replace("%26", "&").replace("%25", "%"));				
			}
			this.addRow(hm);
		}
	}
}
