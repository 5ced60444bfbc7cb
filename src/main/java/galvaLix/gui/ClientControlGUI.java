/*
 * Builds one window whose static fields are shared with the socket and action classes: the server
 * fields give host and ports, groups is the data updateGUI shows, and writeLog and updateGUI put
 * text into the two areas. Connecting opens the message socket first, with a handler that logs
 * every incoming message, then the config socket. The send field, the group buttons and the
 * Sessions button act through other classes. The constructor has to run before writeLog or
 * updateGUI, since it creates the text areas they write to.
 */
package galvaLix.gui;

import galvaLix.clientSpecific.ProgramImplementationWhatToDo;
import galvaLix.handler.iXmessageOut;
import galvaLix.io.iXsocketC;
import galvaLix.io.iXsocketM;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Client control window: connects to the alroRen server (message and config port), shows the
 * groups and their members as the server reports them (see ConfInHandler), a log, and sends
 * messages to the other members of the group.
 */
public class ClientControlGUI {

	public static int clientID = -1;
	public static JTextField ip, mport, cport;
	/** group number as a string -> members as "id:" */
	public static Map<String, Vector<String>> groups = new TreeMap<String, Vector<String>>();

	private static JTextArea log, groupView;
	/**
	 * Set only after both sockets opened; if the config socket fails after the message socket
	 * opened, it stays false and another click runs the whole sequence again.
	 */
	private static boolean connected = false;
	private static final String APP_NAME = "TestClient";

	public ClientControlGUI(){
		JFrame window = new JFrame("galvaLix client control");
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		window.setLayout(new BorderLayout(2,2));

		// The host defaults to the system property galvaLix.server, else localhost.
		ip = new JTextField(System.getProperty("galvaLix.server", "localhost"), 12);
		mport = new JTextField("8188", 5);
		cport = new JTextField("8189", 5);
		JButton connect = new JButton("Verbinden");
		connect.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				connect();
			}
		});
		JPanel server = new JPanel();
		server.add(new JLabel("Server"));
		server.add(ip);
		server.add(new JLabel("Message-Port"));
		server.add(mport);
		server.add(new JLabel("Config-Port"));
		server.add(cport);
		server.add(connect);

		groupView = new JTextArea(10, 20);
		groupView.setEditable(false);
		log = new JTextArea(10, 40);
		log.setEditable(false);
		JPanel center = new JPanel(new GridLayout(1,2));
		center.add(new JScrollPane(groupView));
		center.add(new JScrollPane(log));

		final JTextField message = new JTextField(30);
		JButton send = new JButton("Senden");
		// One listener serves both the button and Enter in the field.
		ActionListener sendAction = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				iXmessageOut.sendCustomString(message.getText());
				// The text is read for the log before the field is cleared.
				writeLog("Gesendet: " + message.getText());
				message.setText("");
			}
		};
		send.addActionListener(sendAction);
		message.addActionListener(sendAction);
		JButton sessions = new JButton("Sessions");
		sessions.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Every click opens a new session window.
				new ClientDBControlGUI();
			}
		});
		JPanel bottom = new JPanel();
		bottom.add(message);
		bottom.add(send);
		bottom.add(new JButton(ClientControlGUIActions.addGroup()));
		bottom.add(new JButton(ClientControlGUIActions.deleteGroup()));
		bottom.add(sessions);

		window.add(server, BorderLayout.NORTH);
		window.add(center, BorderLayout.CENTER);
		window.add(bottom, BorderLayout.SOUTH);
		window.pack();
		window.setVisible(true);
	}

	/**
	 * Opens the message socket, then the config socket (the server logs config commands under
	 * the client id of the message connection).
	 */
	private static void connect(){
		if(connected)
			return;
		try{
			// A port that is not a number throws NumberFormatException, which is caught together
			// with IOException below.
			Socket m = new Socket(ip.getText().trim(), Integer.parseInt(mport.getText().trim()));
			// Created before the message socket thread starts.
			new iXmessageOut(APP_NAME);
			new iXsocketM(m, new ProgramImplementationWhatToDo(){
				public boolean getStatus() {
					// Always reports ready, so every message is passed to handleInput and logged.
					return true;
				}
				public void handleInput(String input) {
					writeLog("Nachricht: " + input);
				}
			}).start();
			Socket c = new Socket(ip.getText().trim(), Integer.parseInt(cport.getText().trim()));
			connected = true;
			new iXsocketC(c, APP_NAME).start();
		}catch(IOException | NumberFormatException e){
			writeLog("Verbindung fehlgeschlagen: " + e.getMessage());
		}
	}

	public static boolean isConnected(){
		return connected;
	}

	public static void writeLog(final String text){
		// The append is queued on the event thread, so socket threads can call writeLog.
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				log.append(text + "\n");
			}
		});
	}

	/**
	 * Shows the groups and their members.
	 */
	public static void updateGUI(){
		final StringBuilder sb = new StringBuilder();
		// The TreeMap orders groups by their string keys, so group "10" is listed before group
		// "2".
		for(Map.Entry<String, Vector<String>> g : groups.entrySet()){
			sb.append("Gruppe ").append(g.getKey()).append(": ");
			for(String member : g.getValue())
				sb.append(member.substring(0, member.length() - 1)).append(' ');
			sb.append('\n');
		}
		// The text is built on the calling thread and only the finished string is handed to the
		// event thread.
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				groupView.setText(sb.toString());
			}
		});
	}
}
