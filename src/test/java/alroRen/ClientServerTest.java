/*
 * Runs one alroRen server in this JVM and drives it with scripted socket clients and the galvaLix
 * window, in the order fixed by @Order. startServer builds a fresh pegs_test database through the
 * mysql command-line client, passes the connection settings as system properties, starts the
 * server and connects peers a and b. Later tests reuse that server and those peers, so member
 * lists such as 0,1,2 depend on what earlier tests connected. The first test instead runs Pipe in
 * a child JVM and waits for its ports to close, so the in-process server can bind them afterwards.
 */
package alroRen;

import static org.junit.jupiter.api.Assertions.*;

import alroRen.commonClasses.DBTable;
import galvaLix.gui.ClientControlGUI;
import galvaLix.gui.TestClientGUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The alroRen server on its fixed loopback ports 8188/8189 with scripted clients and the galvaLix
 * client window. Needs a display (xvfb-run) and a local MariaDB that root can reach through the
 * mysql client; without MariaDB the database-backed tests are skipped.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ClientServerTest {

	/**
	 * Static because JUnit makes a new test instance per method; once true, later tests reuse the
	 * running server and peers.
	 */
	static boolean started;
	/**
	 * The assertions expect a to hold client ID 0 and b ID 1, since a connects first.
	 */
	static Peer a, b;

	/** A scripted client: message socket first, then config socket (as ClientControlGUI does). */
	static class Peer {
		/**
		 * ms is the message connection on 8188; cs is the configuration connection on 8189.
		 */
		Socket ms, cs;
		BufferedReader min, cin;
		PrintWriter mout, cout;
		int id;

		/**
		 * Connects, reads the login line from the config socket, registers the application name,
		 * then waits for the model update.
		 */
		Peer(String app) throws IOException {
			ms = new Socket("127.0.0.1", 8188);
			cs = new Socket("127.0.0.1", 8189);
			// With a 10 s read timeout, a missing reply throws SocketTimeoutException instead of
			// hanging the test.
			ms.setSoTimeout(10000);
			cs.setSoTimeout(10000);
			// ISO-8859-1 maps every byte to one char, so no input can fail to decode.
			min = new BufferedReader(new InputStreamReader(ms.getInputStream(), StandardCharsets.ISO_8859_1));
			cin = new BufferedReader(new InputStreamReader(cs.getInputStream(), StandardCharsets.ISO_8859_1));
			// Autoflush sends each println at once; otherwise commands would sit in the writer's
			// buffer.
			mout = new PrintWriter(ms.getOutputStream(), true);
			cout = new PrintWriter(cs.getOutputStream(), true);
			String login = cin.readLine();
			assertTrue(login.startsWith("Application:alroRen:Logged in. Your client ID:"));
			// Takes the digits after the last colon, e.g. "...Your client ID:1" gives 1.
			id = Integer.parseInt(login.substring(login.lastIndexOf(':') + 1));
			cout.println("VA_Application:" + app);
			// the answer tells that the server has taken the name
			ask("getModel", "Update:Model");
		}

		/** Sends a config command and reads lines until one starts with the expected prefix. */
		String ask(String command, String prefix) throws IOException {
			// Unrelated lines, such as broadcasts, are skipped. If the server closes the stream,
			// readLine returns null and startsWith throws. For example, ask("addGroup",
			// "addGroup") returns "addGroup:true".
			cout.println(command);
			String line;
			while (!(line = cin.readLine()).startsWith(prefix))
				;
			return line;
		}
	}

	/**
	 * Runs one SQL batch as root. Output is merged and drained so the child can't block on a full
	 * pipe. Returns the exit code, 0 on success.
	 */
	static int mysql(String sql) throws Exception {
		Process p = new ProcessBuilder("mysql", "-u", "root", "-e", sql).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		return p.waitFor();
	}

	static void startServer() throws Exception {
		if (started)
			return;
		String schema;
		try (InputStream in = ClientServerTest.class.getResourceAsStream("/alroRen/schema.sql")) {
			schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		int rc;
		try {
			// Drops and recreates the database, ensures the user and its grants, then runs
			// schema.sql inside pegs_test.
			rc = mysql("DROP DATABASE IF EXISTS pegs_test; CREATE DATABASE pegs_test; "
					+ "CREATE USER IF NOT EXISTS 'pegs_test'@'localhost' IDENTIFIED BY 'pegs_test'; "
					+ "GRANT ALL ON pegs_test.* TO 'pegs_test'@'localhost'; USE pegs_test; " + schema);
		} catch (IOException e) {
			// The mysql binary could not be started; -1 makes the assumption below skip the test.
			rc = -1;
		}
		// On failure only the current test is aborted; started stays false, so each later test
		// retries and is skipped as well.
		Assumptions.assumeTrue(rc == 0, "no MariaDB reachable through the mysql client");
		System.setProperty("alroRen.db.url", "jdbc:mysql://localhost:3306/pegs_test");
		System.setProperty("alroRen.db.user", "pegs_test");
		System.setProperty("alroRen.db.password", "pegs_test");
		alroRen_2.main(new String[] { "gui", "true" });
		// Polls until both listeners are up before any client connects.
		waitForPort(8188, true);
		waitForPort(8189, true);
		// a connects before b, so a gets the lower client ID.
		a = new Peer("AppA");
		b = new Peer("AppB");
		started = true;
	}

	/**
	 * Waits until a listener is (or is no longer) on the port. It reads the kernel's socket table:
	 * connecting would register a client, and a test bind could take the port from the server.
	 */
	static void waitForPort(int port, boolean open) throws Exception {
		// Ports appear in /proc/net as four upper-case hex digits, e.g. 8188 gives ":1FFC".
		String local = String.format(":%04X", port);
		// 100 rounds of 100 ms give about 10 s.
		for (int i = 0; i < 100; i++) {
			boolean listening = false;
			for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" })
				for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(table))) {
					// Column 1 is the local address and column 3 the state; 0A is TCP LISTEN. The
					// header line never matches.
					String[] col = line.trim().split("\\s+");
					// OR-ing over every line makes a match in either table count.
					listening |= col[1].endsWith(local) && col[3].equals("0A");
				}
			if (listening == open)
				return;
			Thread.sleep(100);
		}
		fail("port " + port + (open ? " not open" : " still open"));
	}

	@Test
	@Order(1)
	void pipeStartsTheServer() throws Exception {
		// Binds and releases 8189 at once to check it is free; if another server holds it, the
		// test is aborted instead of failing.
		try (ServerSocket free = new ServerSocket(8189)) {
		} catch (IOException e) {
			Assumptions.abort("port 8189 in use");
		}
		// The directory or jar holding Pipe becomes the child JVM's class path.
		String cp = alroRen.control.Pipe.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		// Output is discarded so the child can't stall on an unread pipe.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp, "alroRen.control.Pipe")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			waitForPort(8188, true);
			waitForPort(8189, true);
			try (Socket s = new Socket("127.0.0.1", 8189)) {
				s.setSoTimeout(10000);
				String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				// A fresh server gives its first client ID 0.
				assertEquals("Application:alroRen:Logged in. Your client ID:0", line);
			}
		} finally {
			// Destroyed in finally, so the ports are freed even when an assertion fails.
			p.destroy();
			p.waitFor();
		}
		// The later in-process server needs both ports free.
		waitForPort(8188, false);
		waitForPort(8189, false);
	}

	@Test
	@Order(2)
	@SuppressWarnings("unchecked")
	void messageReachesTheOtherGroupMember() throws Exception {
		startServer();
		a.mout.println("hello from A");
		// a and b are both in group 0 here, so b receives a's line unchanged.
		assertEquals("hello from A", b.min.readLine());
		// the server window logs the clients and their messages
		JTextArea log = find(frame("alroRen"), JTextArea.class);
		assertTrue(log.getText().contains("<Client 0>: hello from A"), log.getText());
		// the server's output to a client reaches that client, not the last one connected (b)
		java.lang.reflect.Field clios = alroRen.commonData.ClCoThreads.class.getDeclaredField("clios");
		clios.setAccessible(true);
		((java.util.Map<Integer, alroRen.io.ClientInOut>) clios.get(null)).get(a.id).sockOut("to A");
		assertEquals("to A", a.min.readLine());
	}

	@Test
	@Order(3)
	void configurationRoundTrip() throws Exception {
		startServer();
		// Replies echo the command and append true or false. Moving client 1 into new group 1
		// makes getGroupMembers:1 list only "1,".
		assertEquals("setName:1,Bob:true", b.ask("setName:1,Bob", "setName"));
		assertEquals("addGroup:true", b.ask("addGroup", "addGroup"));
		assertEquals("setGroup:1,1:true", b.ask("setGroup:1,1", "setGroup"));
		assertEquals("Groupmembers:1:1,", b.ask("getGroupMembers:1", "Groupmembers"));
		assertEquals("deleteGroup:true", b.ask("deleteGroup", "deleteGroup"));
		// the answer goes to the client that asked, not to the last one connected (b)
		assertEquals("Groupmembers:0:0,1,", a.ask("getGroupMembers:0", "Groupmembers"));
	}

	@Test
	@Order(4)
	void unknownIdsAreRefused() throws Exception {
		startServer();
		// Only clients 0 and 1 and group 0 exist here, so client 7 and group 5 are refused. A
		// refused getGroupMembers answers with its own prefix, not "Groupmembers".
		assertEquals("setName:7,X:false", b.ask("setName:7,X", "setName"));
		assertEquals("setGroup:0,5:false", b.ask("setGroup:0,5", "setGroup"));
		assertEquals("getGroupMembers:5:false", b.ask("getGroupMembers:5", "getGroupMembers"));
	}

	@Test
	@Order(5)
	void sessionLogRoundTripThroughTheDatabase() throws Exception {
		startServer();
		// a message with the table reply's separators in it
		String text = "salt & pepper #1, 100%";
		a.mout.println(text);
		assertEquals(text, b.min.readLine());
		String reply = b.ask("getRecentSessions:AppA", "replyRecentSessions");
		// A reply with data splits into three parts: the reply name, the #-separated header and
		// the &-separated rows.
		String[] in = reply.split(":");
		assertEquals(3, in.length, reply);
		DBTable sessions = new DBTable();
		sessions.toDBTable(in[1].split("#"), in[2].split("&"));
		String messages = "";
		DBTable rows = new DBTable();
		for (int i = 0; i < sessions.getTableSize(); i++) {
			// Replies without three parts add no rows.
			String r = b.ask("getMessagesForSession:" + sessions.getCell(i, "id") + ":onlym", "replyGetMessagesForSession");
			messages += r;
			String[] m = r.split(":");
			if (m.length == 3)
				rows.toDBTable(m[1].split("#"), m[2].split("&"));
		}
		// The message from the earlier test went into the same database, since the server starts
		// only once.
		assertTrue(messages.contains("hello from A"), messages);
		boolean found = false;
		for (int i = 0; i < rows.getTableSize(); i++)
			found |= text.equals(rows.getCell(i, "nachricht"));
		assertTrue(found, messages);
		// The VA_Application registrations must not be logged as messages.
		assertFalse(messages.contains("VA_Application"), messages);
		// A program with no sessions gets a reply ending in ":nosessions".
		assertTrue(b.ask("getRecentSessions:NoSuchApp", "replyRecentSessions").endsWith(":nosessions"));
	}

	@Test
	@Order(6)
	void clientWindowConnectsAndSendsToTheGroup() throws Exception {
		startServer();
		TestClientGUI.main(new String[0]);
		// The window joins as the third client, so group 0 becomes 0 1 2 and its ID is 2.
		Frame f = frame("galvaLix client control");
		ClientControlGUI.ip.setText("127.0.0.1");
		button(f, "Verbinden").doClick();
		JTextArea groups = find(f, JTextArea.class);
		for (int i = 0; i < 100 && !groups.getText().contains("Gruppe 0: 0 1 2"); i++)
			Thread.sleep(100);
		assertEquals("Gruppe 0: 0 1 2 \n", groups.getText());
		assertEquals(2, ClientControlGUI.clientID);
		// The message field is the fourth JTextField in depth-first order.
		JTextField message = find(f, JTextField.class, 3);
		message.setText("hi from the window");
		button(f, "Senden").doClick();
		// The server prefixes a line sent from the window with its application name.
		assertEquals("Application:TestClient;hi from the window", a.min.readLine());
		a.mout.println("back to the window");
		JTextArea log = find(f, JTextArea.class, 1);
		for (int i = 0; i < 100 && !log.getText().contains("back to the window"); i++)
			Thread.sleep(100);
		assertTrue(log.getText().contains("Nachricht: back to the window"), log.getText());
		// the session browser lists the logged sessions and the programs as filters
		button(f, "Sessions").doClick();
		// The session browser opens as a frame with an empty title.
		Frame sessions = frame("");
		javax.swing.JList<?> list = find(sessions, javax.swing.JList.class, 0);
		javax.swing.JList<?> filters = find(sessions, javax.swing.JList.class, 1);
		button(sessions, "Sessions laden").doClick();
		// Polls up to 10 s for at least four list entries before checking the second one.
		for (int i = 0; i < 100 && list.getModel().getSize() < 4; i++)
			Thread.sleep(100);
		assertTrue(list.getModel().getElementAt(1).toString().matches("\\d+ : \\d\\d\\.\\d\\d\\.\\d{4}   Uhrzeit: .*"), list.getModel().getSize() + " " + list.getModel().getElementAt(1));
		assertTrue(filters.getModel().getSize() >= 3);
	}

	@Test
	@Order(7)
	void brokenConnectionRemovesTheClient() throws Exception {
		startServer();
		Peer c = new Peer("AppC");
		// Linger 0 makes close reset the connection, so the server sees a broken message
		// connection rather than an orderly end.
		c.ms.setSoLinger(true, 0);
		c.ms.close();
		// the server drops the client from its group and closes its config connection too
		assertNull(c.cin.readLine());
		// Client c is gone again, so group 0 holds only 0, 1 and 2.
		assertEquals(java.util.List.of(0, 1, 2), alroRen.commonData.Groups.getGroupMembers(0));
	}

	@Test
	@Order(8)
	void disconnectCommandClosesTheMessageConnection() throws Exception {
		startServer();
		Peer c = new Peer("AppE");
		// The disconnect command is sent by a on behalf of c.
		a.cout.println("disconnect:" + c.id);
		assertNull(c.min.readLine());
		assertEquals(java.util.List.of(0, 1, 2), alroRen.commonData.Groups.getGroupMembers(0));
	}

	@Test
	@Order(9)
	void closedConfigConnectionRemovesTheClient() throws Exception {
		startServer();
		Peer c = new Peer("AppD");
		c.cs.close();
		// the server drops the client from its group and closes its message connection too
		assertNull(c.min.readLine());
		assertEquals(java.util.List.of(0, 1, 2), alroRen.commonData.Groups.getGroupMembers(0));
		// the message threads of the three dropped clients have ended
		long n = 0;
		// Polls up to 5 s. The count of 3 matches the three clients still listed in group 0.
		for (int i = 0; i < 50 && (n = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof alroRen.util.checkMessages).count()) != 3; i++)
			Thread.sleep(100);
		assertEquals(3, n);
	}

	/**
	 * Polls Frame.getFrames for up to 5 s for a showing frame with exactly this title; fail
	 * throws, and its generic return type lets it stand in a return statement.
	 */
	static Frame frame(String title) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			for (Frame f : Frame.getFrames())
				if (title.equals(f.getTitle()) && f.isShowing())
					return f;
			Thread.sleep(100);
		}
		return fail("no window " + title);
	}

	static <T> T find(Container c, Class<T> type) {
		return find(c, type, 0);
	}

	/** The n-th component of the type, depth first. */
	static <T> T find(Container c, Class<T> type, int n) {
		java.util.List<T> all = new java.util.ArrayList<>();
		collect(c, type, all);
		return all.get(n);
	}

	/**
	 * Swing components are Containers too, so every nested component is visited.
	 */
	static <T> void collect(Container c, Class<T> type, java.util.List<T> all) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				all.add(type.cast(k));
			if (k instanceof Container)
				collect((Container) k, type, all);
		}
	}

	/**
	 * Returns the first button in depth-first order whose text equals the argument exactly, or
	 * fails the test.
	 */
	static AbstractButton button(Container c, String text) {
		java.util.List<AbstractButton> all = new java.util.ArrayList<>();
		collect(c, AbstractButton.class, all);
		for (AbstractButton b : all)
			if (text.equals(b.getText()))
				return b;
		return fail("no button " + text);
	}
}
