package velsato.ide;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.Socket;

import velsato.util.display.Point;

/**
 * Plain TCP connection with an ethernet device: the bytes go to and come from the socket as they
 * are, with none of the telnet negotiation of TelnetConnection.
 */
public final class RawSocketConnection implements DeviceSurface
{
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private volatile boolean running;
	private CommListener listener;
	private EthernetPort device;
	private ConnectionSettings settings;

	/**
	 * Opens the socket to the address and port of the settings, bound to the local interface
	 * address given there or else to the device's first address, and starts the reader thread.
	 * Does nothing without settings or device, or while connected.
	 */
	public final void open() throws DeviceException
	{
		if (settings == null || running || device == null) {
			return;
		}
		try {
			InetAddress local = null;
			if (settings.interfaceAddress != null && settings.interfaceAddress.length() > 0) {
				try {
					local = Inet4Address.getByAddress(new IpAddress(settings.interfaceAddress).data);
				}
				catch (TlvException t) {}
			}
			if (local == null) {
				local = (InetAddress)device.addresses.get(0);
			}
			socket = new Socket(settings.address, settings.port, local, 0);
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			running = true;
		}
		catch (Exception e) {
			running = false;
			throw new DeviceException(e.getMessage());
		}
		new Thread(new Runnable()
		{
			public final void run()
			{
				if (listener != null) {
					listener.onOpen();
				}
				try {
					int read;
					while (running) {
						// -1: the remote side closed the connection
						if ((read = inputStream.read()) < 0) {
							close();
							if (listener != null) {
								listener.onClose();
							}
							return;
						}
						if (listener != null) {
							listener.onByte(read);
						}
					}
				}
				catch (IOException e) {
					// close() stops the reader through the socket; that is not reported as an error
					if (running && listener != null) {
						listener.onError(e.getMessage());
					}
					running = false;
				}
			}
		}).start();
	}

	public final void close()
	{
		running = false;
		if (socket != null) {
			try {
				socket.close();
			}
			catch (IOException e) {}
		}
	}

	/**
	 * Without an open connection the data is dropped.
	 */
	public final void write(byte[] data) throws DeviceException
	{
		if (outputStream != null) {
			try {
				outputStream.write(data);
				outputStream.flush();
			}
			catch (IOException e) {
				throw new DeviceException(e.getMessage());
			}
		}
	}

	public final void setListener(CommListener listener) {
		this.listener = listener;
	}

	/**
	 * Only ConnectionSettings are taken; other settings keep the previous ones.
	 */
	public final void setCallback(Callback settings)
	{
		if (settings instanceof ConnectionSettings) {
			this.settings = (ConnectionSettings)settings;
		}
	}

	/**
	 * Only ethernet devices are taken; any other device keeps the current one.
	 */
	public final void visit(TargetDevice targetDevice)
	{
		if (targetDevice instanceof EthernetPort) {
			this.device = (EthernetPort)targetDevice;
		}
	}

	public final Point getSize() {
		return new Point(80, 24);
	}

	public final int getDepth() {
		return 0;
	}
}
