package velsato.ide;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;

import velsato.util.display.Point;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * This connection can be used in order to perform telnet connections
 * with an {@link velsato.ide.TargetDevice}.
 */
public final class TelnetConnection implements DeviceSurface
{
	private InputStream inputStream;
	private OutputStream outputStream;
	
	/**
	 * running is true if the connection is active
	 */
	private volatile boolean running;
	
	/**
	 * The listener gets informed on the occurrence of certain events.
	 */
	private CommListener listener;
	
	/**
	 * Telnet connections are specific for ethernet devices.
	 */
	private EthernetPort device;
	
	/**
	 * Settings holding the remote address, the port and the local interface.
	 */
	private ConnectionSettings settings;
	
	/**
	 * This object is used in order to perform the communication
	 * via telnet
	 */
	private TelnetClient client;
	
	public TelnetConnection() {}
	
	/**
	 * Use a new TelnetClient to connect to a remote server 
	 * using a telnet connection.
	 * 
	 */
	public final void open() throws DeviceException 
	{
		// open silently does nothing unless settings and a device have been supplied and no
		// connection is running.
		if (settings != null && !running && device != null)
		{
			try
			{
				String remote = settings.address;
				
				/*
				 * An explicit local interface address may be given. Otherwise
				 * the first address of the device is used.
				 */
				String iface = settings.interfaceAddress;
				InetAddress address = null;
				
				// If the interface text does not parse as an IP address, the device's first
				// address is used instead.
				if (iface != null)
				{
					try {
						IpAddress  adr = new IpAddress(iface);
						address = Inet4Address.getByAddress(adr.data);
					}
					catch (TlvException t) {}
				}
				if (address == null) {
					// This throws when the device has no addresses; the outer catch turns that
					// into DeviceException.
					address = (InetAddress)device.addresses.get(0);
				}
				
				int port = settings.port;
				
				client = new TelnetClient();				
				// Local port 0 lets the system pick any free port.
				client.connect(remote, port, address, 0);
				
				inputStream  = client.getInputStream();
				outputStream = client.getOutputStream();
				
				// running is set before the reader thread starts, so its loop condition holds on
				// the first pass.
				running = true;
						
				Thread listener = new Thread(new Runnable()
				{		
					public final void run()
					{
						if (TelnetConnection.getListener(TelnetConnection.this) != null) {
							TelnetConnection.getListener(TelnetConnection.this).onOpen();
						}
						
						int read = 0;
						
						try
						{
							do
							{
								// read() blocks until data arrives; -1 means the remote side
								// closed the stream.
								if ((read = TelnetConnection.getInput(TelnetConnection.this).read()) < 0)
								{
									// input stream was closed
									TelnetConnection.setRunning(TelnetConnection.this, false);
									TelnetConnection.this.close();
									
									if (TelnetConnection.getListener(TelnetConnection.this) != null) {
										TelnetConnection.getListener(TelnetConnection.this).onClose();
									}
									return;
								}
								// A zero byte is consumed but never passed to the listener.
								if (read > 0 && TelnetConnection.getListener(TelnetConnection.this) != null) {
									TelnetConnection.getListener(TelnetConnection.this).onByte(read);
								}
							}
							while (TelnetConnection.isRunning(TelnetConnection.this));
						}
						catch (Exception e) 
						{
							// close() clears running before closing the client, so the
							// exception that causes here is not reported as an error.
							if (TelnetConnection.isRunning(TelnetConnection.this))
							{
								if (TelnetConnection.getListener(TelnetConnection.this) != null) {
									TelnetConnection.getListener(TelnetConnection.this).onError(e.getMessage());
								}
							}
							TelnetConnection.setRunning(TelnetConnection.this, false);
						}
					}
				});
				listener.start();
			}
			catch (Exception e) 
			{
				running = false;
				throw new DeviceException(e.getMessage());
			}	
		}
	}
	
	public final int getDepth() {
		return 0;
	}
		
	/**
	 * Without an open connection the data is dropped and no error is raised.
	 */
	public final void write(byte[] data) throws DeviceException {
		if (outputStream != null)
		{
			try {
				outputStream.write(data);
				outputStream.flush();
			}
			catch (IOException e) {
				throw new velsato.ide.DeviceException(e.getMessage());
			}
		}
	}
	
	public final void close()
	{
		// running is cleared first so the reader thread treats the close as a deliberate stop.
		running = false;
		if (client != null)
		{
			try
			{
				client.disconnect();
			}
			catch (Exception e) {}
		}
	}
	
	public final void setListener(CommListener listener) {
		this.listener = listener;
	}

	/**
	 * Settings of any other type are ignored, and the previous ones are kept.
	 */
	public final void setCallback(Callback settings) 
	{
		if (settings instanceof ConnectionSettings) {
			this.settings = (ConnectionSettings)settings;
		}
	}

	public final velsato.util.display.Point getSize() 
	{
		// The size is always 80 by 24, with a new Point on each call.
		velsato.util.display.Point size = new velsato.util.display.Point(80, 24);
		return size;
	}

	/**
	 * Only Ethernet devices are accepted; any other device leaves the current one in place.
	 */
	public final void visit(TargetDevice targetDevice)
	{
		if (targetDevice instanceof velsato.ide.EthernetPort) {
			this.device = (EthernetPort)targetDevice;
		}
	}
	
	/**
	 * These static accessors let the anonymous reader thread reach the private fields.
	 */
	public static CommListener getListener(TelnetConnection connection) {
		return connection.listener;
	}
	
	public static InputStream getInput(TelnetConnection connection) {
		return connection.inputStream;
	}
	
	public static boolean setRunning(TelnetConnection connection, boolean running) {
		return (connection.running = running);
	}
	public static boolean isRunning(TelnetConnection connection) {
		return connection.running;
	}
}
