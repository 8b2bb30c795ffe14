/*
 * Stand-in for the Java Communications API (package javax.comm), which no registry serves. It hands
 * every call on to gnu.io (com.neuronrobotics:nrjavaserial), the same API under another package name. Only the
 * members the project calls are here.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open port.
 */
public class CommPort {

	protected final gnu.io.CommPort port;

	CommPort(gnu.io.CommPort port) {
		this.port = port;
	}

	public InputStream getInputStream() throws IOException {
		return port.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return port.getOutputStream();
	}

	public void close() {
		port.close();
	}

	public boolean isReceiveFramingEnabled() {
		return port.isReceiveFramingEnabled();
	}

	public void enableReceiveTimeout(int timeout) throws gnu.io.UnsupportedCommOperationException {
		port.enableReceiveTimeout(timeout);
	}

	public int getReceiveTimeout() {
		return port.getReceiveTimeout();
	}

	public void disableReceiveThreshold() {
		port.disableReceiveThreshold();
	}

	public boolean isReceiveThresholdEnabled() {
		return port.isReceiveThresholdEnabled();
	}

	public String toString() {
		return port.toString();
	}
}
