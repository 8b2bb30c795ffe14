/*
 * TypeException subtype whose only constructor passes a description message to its superclass.
 */
package velsato.tools.FontEdit;

public final class PointException extends TypeException {
	private static final long serialVersionUID = -2557750022745568988L;

	public PointException(String descr) {
		super(descr);
	}
}
