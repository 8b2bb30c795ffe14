/*
 * Checked exception that carries only a message text.
 */
package velsato.ide;

public final class IdeException12 extends Exception {
	private static final long serialVersionUID = 1L;

	public IdeException12(String message) {
		super(message);
	}
}
