package alroRen.commonClasses;

/**
 * Stellt diverse Konvertierungsmethoden fuer Strings bereit
 * 
 */
public class StringConverter {
	/**
	 * Konvertierung von Uhrzeit zur besseren Lesbarkeit fuer den Menschen
	 * @param input System-Uhrzeit
	 * @return schoen formatierter String fuer die Darstellung
	 */
	public static String datumLesbar(String input){
		// Input needs at least 19 characters in fixed positions: 0-3, 5-6 and 8-9 for the date,
		// and 11-12, 14-15 and 17-18 for the time. Shorter input throws
		// StringIndexOutOfBoundsException.
		return input.substring(8, 10)+"."+input.substring(5,7)+"."+input.substring(0,4)+"   Uhrzeit: "+input.substring(11,13)+":"+input.substring(14,16)+":"+input.substring(17,19);
	}
	
	/**
	 * Konvertierung fuer eine schöne Darstellung in der Gui, die IP uebersichtlicher darstellt
	 * @param input IP-Adresse des Partners
	 * @return IP Adresse, lesbar formatiert
	 */
	public static String ipLesbar(String input){
		// Every '-' becomes a port label and every '/' becomes an IP label. The '-' replacement
		// runs first.
		return input.replace("-", "  Port: ").replace("/", "  IP: ");
	}
	
	/**
	 * Dekodierung von Zeichen, welche noch Fehlerbehaftet von der Konvertierung fuer die Darstellung in der GUI
	 * waren
	 * @param input Absender der Nachricht
	 * @return Lesbarer absender, der Nachricht des anderen Programms
	 */
	public static String nachrichtUrspruenglich(String input){
		// This reverses the ':' to '-' replacement from DBTable.toMessageString. Every '-' becomes
		// ':', including ones that were there originally.
		return input.replace("-", ":");
	}
}
