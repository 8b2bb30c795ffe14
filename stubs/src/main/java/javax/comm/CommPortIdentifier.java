/*
 * Stand-in for the Java Communications API (package javax.comm), which no registry serves. It hands
 * every call on to gnu.io (com.neuronrobotics:nrjavaserial), the same API under another package name. Only the
 * members the project calls are here.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A port of the host as gnu.io lists it.
 */
public class CommPortIdentifier {

	private final gnu.io.CommPortIdentifier identifier;

	private CommPortIdentifier(gnu.io.CommPortIdentifier identifier) {
		this.identifier = identifier;
	}

	public static Enumeration getPortIdentifiers() {
		Vector identifiers = new Vector();
		for (Enumeration e = gnu.io.CommPortIdentifier.getPortIdentifiers(); e.hasMoreElements();) {
			identifiers.add(new CommPortIdentifier((gnu.io.CommPortIdentifier) e.nextElement()));
		}
		return identifiers.elements();
	}

	public String getName() {
		return identifier.getName();
	}

	public int getPortType() {
		return identifier.getPortType();
	}

	public boolean isCurrentlyOwned() {
		return identifier.isCurrentlyOwned();
	}

	/**
	 * Opens the port for the owner, waiting up to timeout milliseconds while another owner holds it.
	 * A serial port comes back as a SerialPort.
	 */
	public CommPort open(String owner, int timeout) throws gnu.io.PortInUseException {
		gnu.io.CommPort port = identifier.open(owner, timeout);
		if (port instanceof gnu.io.SerialPort) {
			return new SerialPort((gnu.io.SerialPort) port);
		}
		return new CommPort(port);
	}
}
