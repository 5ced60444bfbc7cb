/*
 * Holds one static queue of pending input lines; each construction replaces it.
 */
package galvaLix.handler;

import java.util.Vector;

public class InputStackData {
	public static Vector<String> stackData;
	
	public InputStackData(){
		stackData = new Vector<String>();
	}
}
