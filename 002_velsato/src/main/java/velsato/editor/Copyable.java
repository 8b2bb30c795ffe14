package velsato.editor;

/**
 * Objects that report validity and modification state and can be copied.
 */
public interface Copyable {
	boolean isValid();

	boolean isModified();

	/**
	 * create a copy of current instance
	 */
	Object clone();
}
