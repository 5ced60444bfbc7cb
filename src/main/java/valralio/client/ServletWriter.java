/*
 * Opens a connection to the servlet URL and writes each object, in order, on one
 * ObjectOutputStream as the request body. It returns an ObjectInputStream over the response, which
 * the caller reads and closes. Failures while connecting or serializing propagate as exceptions.
 */
package valralio.client;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

/**
 * Posts serialized objects to a servlet and hands back the stream of its serialized answer.
 */
public class ServletWriter {
    public static ObjectInputStream postObjects(URL servlet, Serializable[] objs) throws Exception {
        URLConnection con = servlet.openConnection();
        con.setDoOutput(true);
        con.setUseCaches(false);
        con.setRequestProperty("Content-Type", "application/x-java-serialized-object");
        ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
        for (int i = 0; i < objs.length; i++)
            out.writeObject(objs[i]);
        out.flush();
        out.close();
        return new ObjectInputStream(con.getInputStream());
    }
}
