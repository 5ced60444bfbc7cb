/*
 * Serves a small object-stream protocol over HTTP POST. The request body carries a serialized
 * Integer command, optionally followed by a Long session id, and the reply is made of serialized
 * objects. START_SESSION creates a Session, stores it in the shared sessions table under its id
 * and returns that id. GET_DATA returns the text of set.data for a known id, or an empty string
 * for an unknown one.
 */
package valralio.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.rmi.ConnectException;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import valralio.common.DataInterface;

public class fgservlet extends HttpServlet	{
	/**
	 * Hashtable is synchronized, so concurrent requests can put and get sessions; this class never
	 * removes an entry.
	 */
	Hashtable sessions=new Hashtable();
public void doPost(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException	{
ObjectInputStream is= new ObjectInputStream(req.getInputStream())	{
// Only Integer, Long and their superclass Number resolve, and Number must be allowed because
// reading an Integer or Long resolves it too. Any other class fails with InvalidClassException.
protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException	{
	String c=desc.getName();
	if(!c.equals("java.lang.Integer") && !c.equals("java.lang.Long") && !c.equals("java.lang.Number"))
		throw new InvalidClassException(c, "class not allowed");
	return super.resolveClass(desc);	}
};
// The output stream is created before the try, so the catch below can write an exception back to
// the client.
ObjectOutputStream os= new ObjectOutputStream(resp.getOutputStream());
	try	{
int k=((Integer)is.readObject()).intValue();
if(k==DataInterface.START_SESSION)	{
	Session s=new Session();
	sessions.put(new Long(s.id), s); os.writeObject(new Long(s.id));
	}
if(k==DataInterface.GET_DATA)	{
Long id=(Long)is.readObject(); Session s=(Session)sessions.get(id);
if(s==null) os.writeObject("");	// unknown session
else	{
FileInputStream in=new  FileInputStream("set.data");
try	{
int n=in.available(); byte[] buf=new byte[n]; in.read(buf,0,n);
os.writeObject(new String(buf));
}	finally	{ in.close(); }
		}
	}
}	catch(ConnectException ste)	{
System.err.println("Connection aborted");
}	catch (Exception e)	{e.printStackTrace(); os.writeObject(e);}
	is.close();	os.close();
}
public void init(ServletConfig configObject)  throws  ServletException	{
 	super.init(configObject);	}
}
