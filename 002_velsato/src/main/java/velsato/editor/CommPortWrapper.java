/*
 * Wraps a javax.comm port identifier so ports can be listed, checked for ownership and opened.
 * listPorts wraps each identifier the platform reports, and find opens the wrapped port and
 * returns an adapter for it.
 */
package velsato.editor;

import java.util.Enumeration;
import java.util.Vector;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

public final class CommPortWrapper implements ValueAccessor {

	private static final LibraryFactory log = LibraryFactory.getInstance("velsato.framework.comm");
	
	private CommPortIdentifier portIdentifier;

	private CommPortWrapper() {
	}

	private CommPortWrapper(CommPortIdentifier identifier) {
		portIdentifier = identifier;
	}

	public final String getKey() {
		return portIdentifier.getName();
	}

	public static Enumeration listPorts() {
		boolean logging = log.isAvailable();
		Enumeration identifiers = CommPortIdentifier.getPortIdentifiers();
		Vector result = new Vector();
		// A null enumeration from the platform yields an empty result instead of failing.
		while (identifiers != null && identifiers.hasMoreElements()) {
			CommPortWrapper identifier = new CommPortWrapper(
					(CommPortIdentifier) identifiers.nextElement());
			result.add(identifier);

			if (logging == true) {
				String message = "found " + identifier.getKey();
			}
		}
		return result.elements();
	}

	public final int getCount() {
		// Gives the identifier's port type constant.
		return portIdentifier.getPortType();
	}

	public synchronized final boolean isValid() {
		// True while some owner holds the port open.
		return portIdentifier.isCurrentlyOwned();
	}

	public synchronized final CommConnection find(String owner, int timeout)
			throws ValidationException {
		try {
			CommPort port = portIdentifier.open(owner, timeout);
			// Serial ports get the serial adapter, and every other port type falls back to the
			// generic adapter.
			if (port instanceof SerialPort)
				return new SerialPortAdapter((SerialPort) port);
			return new CommPortAdapter(port);
		} catch (Exception ex) {
			// Any failure from open, such as an owned port or a timeout, becomes a
			// ValidationException carrying only its message.
			throw new ValidationException(ex.getMessage());
		}
	}

}
