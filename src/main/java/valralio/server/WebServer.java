/*
 * Starts an embedded Jetty server bound to loopback only, serving the web application found on the
 * class path; main keeps it running until it stops.
 */
package valralio.server;

import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the web application (WEB-INF/web.xml and pages under valralio/webapp on the class path)
 * in an embedded Jetty on 127.0.0.1, port valralio.port (default 8080), context /fg.
 */
public class WebServer {

  public static Server start(int port) throws Exception {
    Server server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    connector.setPort(port);
    server.addConnector(connector);
    // The directory must be on the class path, since getResource returns null when it is missing
    // and the next lines would then throw NullPointerException.
    URL base = WebServer.class.getResource("/valralio/webapp/");
    WebAppContext context = new WebAppContext();
    context.setContextPath("/fg");
    context.setResourceBase(base.toExternalForm());
    context.setDescriptor(base.toExternalForm() + "WEB-INF/web.xml");
    // Classes are looked up in the parent class loader before the web application's own, so
    // classes on the launching class path are used.
    context.setParentLoaderPriority(true);
    server.setHandler(context);
    server.start();
    return server;
  }

  public static void main(String[] args) throws Exception {
    // Integer.getInteger reads a system property; an unset or unparseable property gives 8080.
    Server server = start(Integer.getInteger("valralio.port", 8080));
    System.err.println("VisiGoal at " + server.getURI());
    // join blocks main until the server stops.
    server.join();
  }
}
