/*
 * Sends one message string on run: type "m" goes through iXsocketM, and any other type through
 * iXsocketC.
 */
package galvaLix.handler;

import galvaLix.io.iXsocketC;
import galvaLix.io.iXsocketM;

public class outThread extends Thread {
	
	private String msg;
	private String type;
	boolean tr;
	
	public outThread(String text,String m_or_c){
		tr = true;
		msg = text;
		type = m_or_c;
	}
	
	
	public void run(){
		if(type.equals("m")){
			iXsocketM.sendOutM(msg);
		}else
			iXsocketC.sendOutC(msg);
	}
}
