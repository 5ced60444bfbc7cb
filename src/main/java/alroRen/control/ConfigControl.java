/*
 * Accepts configuration connections on a port, giving each one an id from ClCoThreads and its own
 * ConfigInOut thread, which is registered and started. The loop runs until disconnect closes the
 * server socket; the blocked accept then throws, and run ends in the catch.
 */
package alroRen.control;

import alroRen.commonData.ClCoThreads;
import alroRen.commonData.ConfigPrintWriter;
import alroRen.io.ConfigInOut;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class ConfigControl extends Thread{

	private int port; 
	private ArrayList<Thread> threadList = new ArrayList<Thread>();
	private ServerSocket s;	
	private boolean done = false;
	
	public ConfigControl(int p){
		port = p;
		// Only the constructor's effect is used here, because the new object is not kept.
		new ConfigPrintWriter();
	}

	@Override
	public void run() {
		try {
		s = new ServerSocket(port);
		
		while(!done) {
			// The id is drawn before accept blocks, so it goes to the next connection that
			// arrives.
			int i = ClCoThreads.getNewConfigId();
			System.out.println("I: " + i);
			Socket incoming = s.accept();
			ConfigInOut t = new ConfigInOut(incoming, i);
			ClCoThreads.addConfigInOut(t);
			t.start();
			System.out.println(i);
			
		}
		
		} catch (IOException e) {
			System.out.println("lknhlkjnhlkjn");
			e.printStackTrace();
		}
		
	}
	
	public void disconnect(){
		try {
			s.close();
			done = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
