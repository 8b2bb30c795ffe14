/*
 * Stand-in for the JD2XX Java wrapper of the FTDI D2XX driver (package jd2xx), which no registry
 * serves. It works on the devices of the com.ftdichip.ftd2xx stand-in: the host's serial ports
 * named in the system property ftd2xx.ports, opened through gnu.io. Only the members the project
 * calls are here.
 */
package jd2xx;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to the device the driver handle has open at the time of each call.
 */
public class JD2XXOutputStream extends OutputStream {

	private final JD2XX jd2xx;

	public JD2XXOutputStream(JD2XX jd2xx) {
		this.jd2xx = jd2xx;
	}

	public void write(int b) throws IOException {
		jd2xx.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		jd2xx.device().getOutputStream().write(b, off, len);
	}
}
