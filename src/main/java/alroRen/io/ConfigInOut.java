/*
 * Serves one configuration-client connection per thread. run registers its writer with
 * ConfigPrintWriter for broadcasts, sends a login line carrying the client id, then stores each
 * received line with type "c" and hands it to a ParseConfigInput bound to this client and writer.
 * When the stream ends or an I/O error occurs, disconnect removes the writer from the broadcast
 * list and then drops the client through ClientInOut.dropClient.
 */
package alroRen.io;

import alroRen.commonData.ClientIDToName;
import alroRen.commonData.ConfigPrintWriter;
import alroRen.commonData.Groups;
import alroRen.control.DBControl;
import alroRen.gui.Frame;
import alroRen.util.ParseConfigInput;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * ConfigIn- und OutputStreams
 * Dieser Thread ist für die IO-Streams vom Config-Client (Abfragen etc.) zuständig
 * 
 */
public class ConfigInOut extends Thread{
	
	private ServerSocket s;
	private PrintWriter out;
	private Socket incoming;
	private int clientId;
	private boolean done = false;
	private int groupId;
	
	public ConfigInOut(Socket i, int id){
		incoming = i;
		clientId = id;
		ClientIDToName.addClientIP(clientId, i.getRemoteSocketAddress().toString());
	}
	
	public void run() {
		try{
			BufferedReader in = new BufferedReader (new InputStreamReader(incoming.getInputStream()));		// Einen BufferedReader für Input-Stream
			out = new PrintWriter(incoming.getOutputStream(),true); //Eingabe (bis zum flush()) wird in den OutputStream geschrieben.
			
			ConfigPrintWriter.addWriter(out, clientId);
			out.println("Application:alroRen:Logged in. Your client ID:" + clientId);
			ParseConfigInput pCI = new ParseConfigInput(clientId, out);
			DBControl dbc = DBControl.getInstance();
			// The client's message connection, taken by the other listener, puts this id into a
			// group, which the commands need: give it a moment to get there first.
			for (int w = 0; w < 100 && !Groups.existsId(clientId); w++)
				try { sleep(10); } catch (InterruptedException e) { break; }
			
			// If the id has not appeared after about one second (100 tries of 10 ms), or the wait
			// is interrupted, reading starts anyway.
			while(!done){
				String line = in.readLine();
				
				if( line == null){		// Ende des Streams erreicht
					System.out.println("lknhlkjnhlkjn");
					done = true;		// diesen Thread beenden
					disconnect();
					closeConnection();
				}
				else{
					dbc.saveMessage(line, "c", clientId);
					pCI.parseCommand(line);
				}
				
				System.out.println("SessionIDs: " + dbc.sessionIDs.size());
			}
		}catch (IOException e) {
			disconnect();
			System.out.println("lknhlkjnhlkjn");
			e.printStackTrace();
		}
	}

	/** Takes the client out of the broadcasts, its group and the server's lists. */
	private void disconnect() {
		ConfigPrintWriter.delete(clientId);
		ClientInOut.dropClient(clientId);
	}
	
	/**
	 * Static and given the writer explicitly so ParseConfigInput replies on its own client's
	 * stream; every such reply is also shown in the log window.
	 */
	public static void sockOut(PrintWriter out, String output){
		Frame.addText("<Server> "+output +"\n");
		out.println(output);
	}
	public int getClientId(){
		return clientId;
	}
	
	public void closeConnection() {
		try{
			incoming.close();
			// done is set only when close succeeds; if close throws, the read loop keeps going.
			done = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
