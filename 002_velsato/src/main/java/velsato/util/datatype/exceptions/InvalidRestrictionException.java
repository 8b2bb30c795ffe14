/*
 * Message-only DataTypeException subtype; catching DataTypeException also catches this one.
 */
package velsato.util.datatype.exceptions;

public class InvalidRestrictionException extends DataTypeException {
	
	private static final long serialVersionUID = -2557750022745568988L;

	public InvalidRestrictionException(String message) {
		super(message);
	}
}
