/*
 * Message-only DataTypeException subtype; handlers of the base type catch it too.
 */
package velsato.util.datatype.exceptions;

public class DataTypeVisitorException extends DataTypeException {
	
	private static final long serialVersionUID = -2557750022745568988L;

	public DataTypeVisitorException(String message) {
		super(message);
	}
}
