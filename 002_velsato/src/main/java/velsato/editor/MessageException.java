package velsato.editor;

/**
 * The message is held in the public field and passed to the superclass, so getMessage() returns
 * it too.
 */
public final class MessageException extends Exception {

	private static final long serialVersionUID = 4078076660643798998L;
	
	public String message;
	
	public MessageException( String message ) {
		super( message );
		this.message = message;
	}
	
}
