/*
 * XMLException subtype with a message constructor and a no-argument constructor.
 */
package velsato.util.xml;

public class NoSuchDeviceException extends XMLException {

	public NoSuchDeviceException(String string) {
		super(string);
	}

	public NoSuchDeviceException() {
		super();
	}

}
