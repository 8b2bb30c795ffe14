package velsato.tools.PictureEdit;

/**
 * General purpose exception class.
 */
public final class EditorException extends Exception {
	/**
	 * Fixed serialization id; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;
}
