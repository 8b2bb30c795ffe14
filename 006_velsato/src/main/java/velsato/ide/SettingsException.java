/*
 * Checked exception with an optional message and no further state.
 */
package velsato.ide;

public final class SettingsException extends Exception {

	private static final long serialVersionUID = 1L;

	public SettingsException() {
	}

	public SettingsException(String message) {
		super(message);
	}
}
