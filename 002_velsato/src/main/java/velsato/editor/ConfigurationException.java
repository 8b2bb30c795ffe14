/*
 * Checked exception with no members of its own except a serialization version.
 */
package velsato.editor;

public final class ConfigurationException extends Exception {
	
	private static final long serialVersionUID = 1L;
}
