/*
 * Checked exception with a message, thrown when an oBIX write fails.
 */
package velsato.ise.framework.comm.obix;

public class ObixException extends Exception {
	private static final long serialVersionUID = 1L;

	public ObixException(String message) {
		super(message);
	}
}
