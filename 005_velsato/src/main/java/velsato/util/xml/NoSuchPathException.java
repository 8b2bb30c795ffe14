/*
 * XMLException subtype, constructed with or without a message string.
 */
package velsato.util.xml;

public class NoSuchPathException extends XMLException {

	public NoSuchPathException(String string) {
		super(string);
	}

	public NoSuchPathException() {
		super();
	}

}
