/*
 * Runs the message-queue synchronisation handler in a program whose UI has no map view. It starts
 * the core and the UI, feeds a selection message into the connection, and checks the status line.
 * Shutting down the handler must then close the connection's sender.
 */
package de.torrotro.rabbitmq;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import core.Core;
import de.fendedor.igd.iva.vasamq.connection.VasaConnection;
import de.fendedor.igd.iva.vasamq.message.Sender;
import spade.lib.util.Parameters;
import ui.DescartesUI;
import ui.MainWin;

/** The synchronisation handler in a program without a map view (needs a display). */
class VatkVasaHandlerTest {
  @Test
  void handlerRunsWithoutMapViewAndShutsDown() throws Exception {
    Core core=new Core();
    Parameters p=new Parameters();
    // Set before the UI starts, since closeSystem() is called at the end inside this test JVM.
    p.setParameter("EXIT_ON_CLOSE","false");
    core.setSystemSettings(p);
    core.makeOptionalComponents();
    DescartesUI ui=new DescartesUI(new MainWin());
    ui.startWork(core,null);
    assertNull(ui.getCurrentMapViewer());
    // An array, so that the anonymous sender can record the close call.
    boolean closed[]={false};
    VasaConnection conn=new VasaConnection(new Sender() {
      public void send(String exchange, byte[] data) {}
      public void close() { closed[0]=true; }
    },null);
    VatkVasaHandler h=new VatkVasaHandler(conn,core,null);
    // A setSelection message from "peer" with two ids; the handler turns it into the status text
    // below.
    conn.handleMessage(VasaConnection.encode("peer","setSelection","P1,P2"));
    assertEquals("New selection: [P1,P2]",ui.getStatusText());
    // shutdown(true) reaches the stub sender's close(), as the next assertion shows.
    h.shutdown(true);
    assertTrue(closed[0]);
    ui.closeSystem();
  }
}
