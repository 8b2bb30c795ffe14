/*
 * Checked exception that can carry an optional message.
 */
package velsato.ide;

public final class ParseException2 extends Exception 
{
	private static final long serialVersionUID = -8585750627653318210L;

	public ParseException2() {
	}

	public ParseException2(String message) {
		super(message);
	}
}
