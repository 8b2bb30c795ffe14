/*
 * Target device that takes serial port settings and offers input and output streams, with close
 * and a release that takes a closeNow flag.
 */
package velsato.ide;

import java.io.InputStream;
import java.io.OutputStream;

public abstract interface StreamConnection extends TargetDevice
{
	public abstract void load(SerialPortSettings settings) throws DeviceException;

	public abstract void close();

	public abstract void release(boolean closeNow);

	public abstract InputStream getInputStream();

	public abstract OutputStream getOutputStream();
}
