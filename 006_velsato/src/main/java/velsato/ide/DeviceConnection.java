/*
 * Connection to a device whose byte range can be read and written within a ProjectSession, with
 * listener registration, a FlashSize handler, reset and flush; transfer failures surface as
 * DeviceException.
 */
package velsato.ide;

public interface DeviceConnection extends IdeMarker {
	
	public void reset();
	
	public void setHandler(FlashSize handler);
	
	public void addListener(ModelListener listener);
	
	public void removeListener(ModelListener listener);
	
	public void setRange(int start, int end);
	
	public byte[] readBytes(int start, int n, ProjectSession session) throws DeviceException;
	public void writeBytes(byte[] bytes, int start, ProjectSession session) throws DeviceException;
	public void flush();
}
