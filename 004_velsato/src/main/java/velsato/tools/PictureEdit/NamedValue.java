/*
 * Base for values whose string form is the public value field, null by default.
 */
package velsato.tools.PictureEdit;

public abstract class NamedValue {
	public String value = null;

	public NamedValue() {

	}

	public String toString() {
		return value;
	}
}
