package alroRen.control;

import alroRen.commonData.ClCoThreads;
import alroRen.commonData.Groups;
import alroRen.commonData.Messages;
import alroRen.commonData.Notice;
import alroRen.io.ClientInOut;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Client Control class listens for Client connections to the server on the provided port.
 *
 * Waits for connections by new clients, registers the client for messages and notices,
 * adds client to initial group and starts a new ClientInOut.
 */
public class ClientControl extends Thread{
	/**
	 * Listens for client connections on the given port and runs one ClientInOut thread per
	 * accepted socket.
	 */
	private int port;
	private ServerSocket s;

	private boolean done = false;

	public ClientControl(int p){
		port = p;
	}

	@Override
	public void run() {
		try {
		s = new ServerSocket(port);
		//Listen for Client connections
		while(!done) {
			// Message, notice and group entries are registered under this id before the
			// ClientInOut thread starts.
			int i = ClCoThreads.getNewClientId();
			Socket incoming = s.accept();
			Messages.addClient(i);
			Notice.addClient(i);
			// Every new client starts as a member of group 0.
			Groups.addMember(i, 0);
			ClientInOut t = new ClientInOut(incoming, i);
			ClCoThreads.addClientInOut(t);
			t.start();
			
		}
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Disconnects the ClientControl from the further listening.
	 */
	public void disconnect(){
		try {
			// Closing the socket makes a blocked accept() throw, which ends run() through the
			// catch block.
			s.close();
			done = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
