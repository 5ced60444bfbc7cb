package galvaLix.clientSpecific;

/**
 * Implemented by a program that takes the messages arriving on the message socket
 * (see iXsocketM and InputStackThread).
 */
public interface ProgramImplementationWhatToDo {
	/**
	 * @return True, wenn eine neue Nachricht verarbeitet werden kann.
	 */
	public boolean getStatus();

	/**
	 * Verarbeitet eine Nachricht vom Server.
	 * @param input die Nachricht
	 */
	public void handleInput(String input);
}
