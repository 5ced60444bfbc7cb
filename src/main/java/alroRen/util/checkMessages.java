package alroRen.util;

import alroRen.commonData.Messages;
import alroRen.commonData.Notice;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Dieser Thread verschickt Nachrichten an den Client, sobald diese an ihn gerichtet sind
 * 
 */
public class checkMessages extends Thread{
	private int clientId;
	PrintWriter out;
	/**
	 * Erzeut ein Objekt der Klasse checkMessages
	 * @param id die ID des Clients
	 * @param o der OutputStream(PrintWriter) des Clients, an den die Nachrichten gesendet werden
	 */
	public checkMessages(int id, PrintWriter o){
		clientId = id;
		out = o;
	}

	/**
	 * Run-Methode
	 */
	public void run(){
		while(true){
			if(Notice.getNotice(clientId)){
				ArrayList<String> msg = Messages.getMessage(clientId);
				for(int i=0; i<msg.size(); i++){
					out.println(msg.get(i));
				}
			}
			try {
				sleep(100);
			} catch (InterruptedException e) {
				return;		// der Client wurde getrennt
			}
		}
	}
}
