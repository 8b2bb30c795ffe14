/*
 * Message-only DataTypeException subtype, caught by any base-type handler.
 */
package velsato.util.datatype.exceptions;

public class InvalidAliasException extends DataTypeException {
	private static final long serialVersionUID = -2557750022745568988L;

	public InvalidAliasException(String message) {
		super(message);
	}
}
