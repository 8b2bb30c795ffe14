/*
 * Checked exception that declares nothing beyond its serialization version number.
 */
package velsato.editor;

public final class ProcessException extends Exception {
	
	private static final long serialVersionUID = 1L;
}
