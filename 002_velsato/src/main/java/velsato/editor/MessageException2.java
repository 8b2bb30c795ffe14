package velsato.editor;

/** Exception carrying a message.
 */
public final class MessageException2 extends Exception {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** make a new one
	 *  @param message message
	 */
	public MessageException2(String message) {
		// The message is passed to Exception and returned by getMessage().
		super(message);
	}
}
