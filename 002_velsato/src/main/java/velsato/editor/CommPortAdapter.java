/*
 * Wraps a javax.comm CommPort so callers can use it as a CommConnection, forwarding each call
 * straight to the port and turning a failure to set the receive timeout into a ProbeException.
 */
package velsato.editor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPort;

/**
 * Adapter exposing a javax.comm port as a CommConnection.
 */
public class CommPortAdapter implements CommConnection {

	/**
	 * Public and not final, so other code may replace the wrapped port; every method reads it at
	 * call time.
	 */
	public CommPort port;
	
	public CommPortAdapter(CommPort port){
		this.port = port;
	}
	
	public final boolean isReceiveFramingEnabled() {
		return port.isReceiveFramingEnabled();
	}

	public final void enableReceiveTimeout(int timeout) throws ProbeException {
		try {
			port.enableReceiveTimeout(timeout);
		} catch (Exception e) {
			// Only the message text is passed on; the caught exception itself is dropped.
			throw new ProbeException(e.getMessage());
		}
	}

	public final int getReceiveTimeout() {
		return port.getReceiveTimeout();
	}

	public final void disableReceiveThreshold() {
		port.disableReceiveThreshold();
	}

	public final boolean isReceiveThresholdEnabled() {
		return port.isReceiveThresholdEnabled();
	}

	public final void close() {
		port.close();
	}

	public final InputStream getInputStream() throws IOException {
		return port.getInputStream();
	}

	public final OutputStream getOutputStream() throws IOException {
		return port.getOutputStream();
	}
	
	@Override
	public String toString(){
		// The adapter prints as the wrapped port.
		return port.toString();
	}

}
