/*
 * Declares a checked exception that keeps its text in the public message field without passing it
 * to Exception, so getMessage returns null.
 */
package velsato.editor;

public final class MessageException extends Exception {

	private static final long serialVersionUID = 4078076660643798998L;
	
	public String message;
	
	public MessageException( String message ) {
		this.message = message;
	}
	
}
