/*
 * Checked exception for rejected queries. It keeps its own message field, which defaults to
 * queryException, and returns it from toString; it does not pass the message to the superclass.
 */
package de.midazo.giub.appbuilder;

/**
 * The class SFQueryException is thrown, if neither a QueryRectangle nor an QueryAttribute /QueryValue is defined.
 * 
 *
 */

public final class SFQueryException extends Exception {
	/** the error message **/
	private String message = "queryException";
	
	/**Default constructor**/
	public SFQueryException() {
	}

	/**
	 * Constructor that takes a message as parameter.
	 * @param message, the error message to set
	 */
	public SFQueryException(String message) {
		this.message = message;
	}
	
	/** to get the message
	 * @return the error message.
	 * 
	 */
	public String toString() {
		return message;
	}
}
