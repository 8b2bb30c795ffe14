package velsato.ide;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Device connection of a device kept in a folder (FilePort): every partition is a file in the
 * folder, named by getFileName, that the port buffers and writes back on flush. Offsets and
 * counts are in blocks of the flash's minor size, as in BlockBuffer.
 */
public final class FlashMemoryAccess implements DeviceConnection
{
	private FilePort port;
	private FlashSize geometry;
	private List listeners = new Vector();

	/** bytes of the current transfer, set by setRange */
	private int total;

	/** bytes moved so far in the current transfer */
	private int done;

	public FlashMemoryAccess(FilePort port)
	{
		this.port = port;
	}

	/**
	 * The file of a partition in the device's folder: its path (the type name) with the binary
	 * suffix of the profile as extension, e.g. "application.bin".
	 */
	public static String getFileName(ProjectSession session)
	{
		return session.getPath() + "." + session.getName();
	}

	public final void reset()
	{
		// a file transfer is not interrupted
	}

	public final void setHandler(FlashSize handler)
	{
		geometry = handler;
	}

	public final void addListener(ModelListener listener)
	{
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public final void removeListener(ModelListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Starts a transfer of size bytes; the listeners are told its progress.
	 */
	public final void setRange(int size, int mode)
	{
		total = size;
		done = 0;
	}

	public final byte[] readBytes(int start, int n, ProjectSession session) throws DeviceException
	{
		byte[] data = new byte[n * geometry.getMinor()];
		port.openFile(getFileName(session));
		try {
			// FilePort.writeAt fills data from the buffered file
			port.writeAt(start * geometry.getMinor(), data);
		}
		catch (IOException e) {
			throw new DeviceException(e);
		}
		progress(data.length);
		return data;
	}

	public final void writeBytes(byte[] bytes, int start, ProjectSession session) throws DeviceException
	{
		port.openFile(getFileName(session));
		try {
			port.putAt(start * geometry.getMinor(), bytes);
		}
		catch (IOException e) {
			throw new DeviceException(e);
		}
		progress(bytes.length);
	}

	/**
	 * Writes the changed file back to the folder.
	 */
	public final void flush()
	{
		port.saveIfModified();
	}

	private void progress(int count)
	{
		done += count;
		ValueChangeEvent event = new ValueChangeEvent(this, 0, total, done);
		synchronized (listeners) {
			for (Iterator i = listeners.iterator(); i.hasNext();) {
				((ModelListener) i.next()).onChange(event);
			}
		}
	}
}
