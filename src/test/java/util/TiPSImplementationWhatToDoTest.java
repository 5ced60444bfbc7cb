/*
 * Drives a Controller window through a loopback socket: text lines written to the accepted peer
 * are read by an iXsocketM on the client end and handed to TiPSImplementationWhatToDo, which
 * changes the controller's emphasized object IDs and selected time moments. The reader runs on its
 * own thread, so each check first polls with await until the expected state shows and then asserts
 * it. After each test every live InputStackThread is told to stop and all windows are closed, so
 * no reader or window carries over into the next test.
 */
package util;

import static gui.Windows.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import galvaLix.handler.InputStackThread;
import galvaLix.io.iXsocketM;
import gui.Windows;
import main.Controller;

class TiPSImplementationWhatToDoTest {

	@AfterEach
	void close() throws Exception {
		// The test keeps no reference to the reader threads, so they are found among all live
		// threads and told to stop here.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof InputStackThread)
				((InputStackThread) t).stop = true;
		Windows.closeAll();
	}

	/** Polls while the message thread writes; a read that meets a write counts as not yet done. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 100 tries 50 ms apart, about 5 seconds; a timeout returns quietly and the
		// assertion that follows reports the failure.
		for (int i = 0; i < 100; i++) {
			try {
				if (done.getAsBoolean())
					return;
			} catch (java.util.ConcurrentModificationException e) {
			}
			Thread.sleep(50);
		}
	}

	@Test
	void serverMessagesMarkObjectsAndTimePoints() throws Exception {
		Controller c = Windows.open("0", Windows.sample().getPath()).getController();
		// Port 0 lets the system pick a free port and backlog 1 serves the single connection; the
		// test writes on peer while the reader listens on client.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
				Socket peer = server.accept()) {
			new iXsocketM(client, new TiPSImplementationWhatToDo(c)).start();
			// Autoflush is on, so each println reaches the reader at once.
			PrintWriter out = new PrintWriter(peer.getOutputStream(), true);
			// A false flag replaces the emphasized set with 1 and 3.
			out.println("m:TiPS;Marked:ObjectID:1,3:false");
			await(() -> c.getCanvasEmphasizeObjectIDs().equals(List.of(1, 3)));
			assertEquals(List.of(1, 3), c.getCanvasEmphasizeObjectIDs());

			// A true flag appends: 1, 3 plus 4 gives 1, 3, 4.
			out.println("m:TiPS;Marked:ObjectID:4:true");
			await(() -> c.getCanvasEmphasizeObjectIDs().size() == 3);
			assertEquals(List.of(1, 3, 4), c.getCanvasEmphasizeObjectIDs());

			out.println("m:TiPS;Marked:ObjectID:5"); // no append flag: skipped, the next message still handled
			out.println("m:UglyTest;Marked:TimeID:2,6:false");
			// Time IDs 2 and 6 are expected back as moments 1 and 5, one less each; the message
			// under a prefix other than TiPS is still acted on.
			await(() -> c.getSelectedTimeMoments().equals(List.of(1, 5)));
			onEdt(() -> {
			});
			assertEquals(List.of(1, 5), c.getSelectedTimeMoments());
		}
	}
}
