/*
 * XMLException subtype offering a message constructor and a no-argument one.
 */
package velsato.util.xml;

public class NoFilesInPathException extends XMLException {

	public NoFilesInPathException(String arg0) {
		super(arg0);
	}

	public NoFilesInPathException() {
		super();
	}

}
