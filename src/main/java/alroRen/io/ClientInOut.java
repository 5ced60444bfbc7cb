package alroRen.io;

import alroRen.commonData.ClCoThreads;
import alroRen.commonData.ClientIDToName;
import alroRen.commonData.Groups;
import alroRen.commonData.Messages;
import alroRen.control.DBControl;
import alroRen.gui.Frame;
import alroRen.util.checkMessages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Dieser Thread ist für die Inputs und Output des Clients im Allgemeinen zuständig.
 * Hier wird auch der Thread zum überprüfen der Messages gestartet.
 * 
 */
public class ClientInOut extends Thread {

	private ServerSocket s;
	private PrintWriter out;
	private Socket incoming;
	private int clientId;
	private volatile boolean done = false;
	private volatile Thread cM;

	/**
	 * Erzeut ein Objekt der Klasse ClientInOut
	 * @param i der Socket für diesen Client
	 * @param id die ID dieses Clients
	 */
	public ClientInOut(Socket i, int id){
		incoming = i;
		clientId = id;
		ClientIDToName.addClientIP(clientId,
				i.getRemoteSocketAddress().toString());
	}

	/**
	 * Run-Methode
	 */
	public void run() {
		try
		{
			BufferedReader in = new BufferedReader (new InputStreamReader(incoming.getInputStream()));		// Einen BufferedReader für Input-Stream
			out = new PrintWriter(incoming.getOutputStream(),true); //Eingabe (bis zum flush()) wird in den OutputStream geschrieben.

			Frame.addText("<Server> Client " + clientId + " wurde angemeldet \n");		// Logfenster wird geupeted
			cM = new checkMessages(clientId, out);		// checkMessages-Thread wird erstellt
			DBControl dbc = DBControl.getInstance();
			cM.start();
			while(!done){
				String line = in.readLine();		// Der String, der eingelesen wird
				
				if (line != null) {
					line = line.replace("\\", "/");
				}
				System.out.println("clientinout line: "+line);
				if( line == null){		// Ende des Streams erreicht
					System.out.println("FFFFFFFFFFFFFFFFFFFFF");
					done = true;		// diesen Thread beenden
					dropClient(clientId);
					closeConnection();
				}
				else{
					dbc.saveMessage(line, "m", clientId);
					Frame.addText("<Client " + clientId + ">: " + line + "\n");	// Eingelesener String wird auf dem Logfenster angezeigt
					Messages.addMessage(line, clientId);
				}
			}
		}
		catch (IOException e){
			dropClient(clientId);
			e.printStackTrace();

		}
		
	}

	/**
	 * Nimmt den Client aus seiner Gruppe und den Listen des Servers und trennt seine Verbindungen
	 * @param id Id des Clients
	 */
	public static void dropClient(int id){
		int tmpGroupID = Groups.getGroup(id);
		Groups.removeClient(id);
		ClCoThreads.disconnect(id);
		DBControl dbc = DBControl.getInstance();
		dbc.disconnectedClient(tmpGroupID);
		ClientIDToName.removeClient(id);
	}
	
	/**
	 * Sendet Strings an den Client
	 * @param output String für den Client
	 */
	public synchronized void sockOut(String output){
		out.println(output);
	}
	/**
	 * Gibt die ID des Clients zurück, der mit diesem ClientInOut-Thread verbunden ist
	 * @return clientId
	 */
	public int getClientId(){
		return clientId;
	}
	public void closeConnection(){
		done = true;
		if (cM != null)
			cM.interrupt();		// checkMessages-Thread beenden
		try {
			incoming.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
