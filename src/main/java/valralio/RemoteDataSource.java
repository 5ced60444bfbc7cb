package valralio;

import valralio.client.ClientData;

import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

/**
 * Fetches the set through a ClientData session at a fixed local address.
 */
public class RemoteDataSource implements EPHDataSource {

  ClientData data;
  long session_id;

  public RemoteDataSource() throws Exception {
    data = new ClientData(new URL("http://127.0.0.1:8080"));
    session_id = data.startSession();
    // A negative session id is treated as failure to start.
    if (session_id < 0)
      throw new Exception("Can't start session");
  }

  /**
   * getData
   * @return Reader, or null if the data can't be fetched
   */
  public Reader getData() {
    // Any failure while fetching yields null instead of an exception.
    try {
      return new StringReader(data.getData(session_id));
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * setPoint
   * @param arg double[]
   */
  public void setPoint(double[] arg) {
  }

}
