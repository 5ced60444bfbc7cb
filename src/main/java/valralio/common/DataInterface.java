/*
 * Operations a client can request from the data service, each sent with the matching code below as
 * its first element.
 */
package valralio.common;

public interface DataInterface {
    /**
     * ClientData sends START_SESSION from startSession and GET_DATA from getData.
     */
    static final int START_SESSION = 0;
    static final int GET_DATA      = 1;
    static final int SET_POINT     = 2;
    /**
     * startSession
     *
     * @return long
     */
    public long startSession() throws Exception;
    /**
     * getData
     *
     * @param session long
     * @return String
     */
    public abstract String getData(long session) throws Exception;
    /**
     * setPoint
     *
     * @param session long
     * @throws Exception
     */
    public void setPoint(long session,double[] point) throws Exception;
}
