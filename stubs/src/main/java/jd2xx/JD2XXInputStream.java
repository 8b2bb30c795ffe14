/*
 * Stand-in for the JD2XX Java wrapper of the FTDI D2XX driver (package jd2xx), which no registry
 * serves. It works on the devices of the com.ftdichip.ftd2xx stand-in: the host's serial ports
 * named in the system property ftd2xx.ports, opened through gnu.io. Only the members the project
 * calls are here.
 */
package jd2xx;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads from the device the driver handle has open at the time of each call.
 */
public class JD2XXInputStream extends InputStream {

	private final JD2XX jd2xx;

	public JD2XXInputStream(JD2XX jd2xx) {
		this.jd2xx = jd2xx;
	}

	public int read() throws IOException {
		return jd2xx.device().getInputStream().read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return jd2xx.device().getInputStream().read(b, off, len);
	}

	public int available() throws IOException {
		return jd2xx.device().getInputStream().available();
	}
}
