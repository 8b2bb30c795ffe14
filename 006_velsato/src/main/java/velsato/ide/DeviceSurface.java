package velsato.ide;

import velsato.util.display.Point;

public interface DeviceSurface extends ClassVisitor {

	Point getSize();
	int getDepth();

	/**
	 * Opening and writing both report failures through DeviceException.
	 */
	void open() throws DeviceException;

	void close();

	void setListener(CommListener src);

	void setCallback(Callback callback);

	void write(byte[] cmd) throws DeviceException;
	
}
