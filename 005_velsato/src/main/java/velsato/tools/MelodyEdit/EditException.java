/*
 * Exception whose four constructors pass message and cause straight to AbstractDetailedException.
 */
package velsato.tools.MelodyEdit;

final
public 
class EditException
extends velsato.util.exception.AbstractDetailedException
{

	private static final long serialVersionUID = -5708757119750807292L;

	public EditException() {
		super();
	}

	public EditException(java.lang.String s, java.lang.Throwable t) {
		super(s, t);
	}

	public EditException(java.lang.String s) {
		super(s);
	}

	public EditException(java.lang.Throwable t) {
		super(t);
	}
}
