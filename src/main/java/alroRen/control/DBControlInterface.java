/*
 * Declares one operation that saves a message with its type and a client id.
 */
package alroRen.control;

public interface DBControlInterface {
	public void saveMessage(String msg, String msgtype , int clientID);
}
