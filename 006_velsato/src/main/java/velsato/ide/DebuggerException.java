/*
 * Checked exception that can be built with or without a message.
 */
package velsato.ide;

public final class DebuggerException extends Exception 
{
	private static final long serialVersionUID = -8585750627653318210L;

	public DebuggerException() {
	}

	public DebuggerException(String message) {
		super(message);
	}
}
