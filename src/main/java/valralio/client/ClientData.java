/*
 * Client side of DataInterface. Each call packs an operation code and its arguments into a
 * Serializable array, hands it to ServletWriter.postObjects for the servlet URL, and reads a
 * single object back. A returned Exception is rethrown to the caller, and anything else is cast to
 * the method's result type.
 */
package valralio.client;

import valralio.common.DataInterface;

import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

public class ClientData implements DataInterface {
    URL servlet;
    URL webBase;
    ObjectInputStream in;
    public ClientData(URL wb) throws Exception {
        webBase = wb;
        // A path starting with a slash replaces the whole path of webBase, keeping only its
        // protocol, host and port.
        String servletAddr = "/fg/servlet/valralio.server.fgservlet";
        servlet = new URL(webBase,servletAddr);
        System.out.println(servlet.toString());
        URLConnection servletConnection = servlet.openConnection();
        // URLConnection refuses getOutputStream unless output was enabled first.
        servletConnection.setDoOutput(true);
        servletConnection.getOutputStream();
    }

    /**
     * getData
     *
     * @param session long
     * @return String
     */
    public String getData(long session) throws Exception {
        Serializable[]  tmp =
                {new Integer(GET_DATA),
		 new Long(session)};
        ObjectInputStream in = ServletWriter.postObjects(servlet,tmp);
        Object answer = in.readObject();
        if (answer instanceof Exception) {
            throw (Exception) answer;
        }
        // Any other reply type fails here with ClassCastException, before the stream is closed.
        String ret_val = (String) answer;
        in.close();
        return ret_val;
    }

    /**
     * setPoint
     *
     * @param session long
     * @throws Exception
     */
    public void setPoint(long session, double[] point) throws Exception {
        throw new Exception("Isn't implemented yet");
    }

    /**
     * startSession
     *
     * @return long
     */
    public long startSession() throws Exception {
        Serializable[]  tmp =
                {new Integer(START_SESSION)};
        ObjectInputStream in = ServletWriter.postObjects(servlet,tmp);
        Object answer = in.readObject();
        if (answer instanceof Exception) {
            throw (Exception) answer;
        }
        Long tmp_long = (Long) answer;
        in.close();
        return tmp_long.longValue();
    }
}
