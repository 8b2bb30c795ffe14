package velsato.ide;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import velsato.editor.ValidationException;
import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The port device is a container on the tree, which connects to the
 * attached device
 */
public final class RS232PortDevice implements StreamConnection {

	/** The resource bundle containing all message and label strings */
	public static ResourceBundle resources = ResourceBundleFactory.getResourceBundle("velsato.framework.comm.driver");

	/** The debug log for writing debugging messages */
	private static final Log portLog = LogFactory.getLog("velsato.framework.comm.driver.rs232.RS232Port");

	/** The debug log for writing debugging messages */
	private final static LogRegistry debugLogger = LogRegistry.getLogger("velsato.framework.comm");
	
	/** The source used for acquiring the serial port */
	private PortIdentifier portIdentifier;
	
	/** The stream used for writing to the serial port */
	private OutputStream outputStream;
	
	/** The stream used for reading from the serial port */
	private InputStream inputStream;
	
	/** The port to communicate with */
	private SerialConnection port;
	
	/** The name of this port device */
	public String portName;
	
	/** The parent driver of this port device */
	private DeviceDriver context;
	
	/** The list of devices which can be searched on this port device */
	private List devices;
	
	/** A thread, which is started to timeout the port communication after a
	 * predefined time
	 */
	private AutoCloseThread autoCloseThread;
	
	/** A set of all listeners, which must be notified by an attached device */
	private List listeners = new Vector();

	/** A flag telling whether the discovery should continue looking for new
	 * devices
	 */
	private boolean discovering = true;

 	/** The icon representing a port device in the tree*/
	private static ImageStream icon;
 	
	/** True, while the accessed port is in use and false if not */
	private boolean portOpen;
	
	/** A object for locking the port device */
	private static Object portLock = new Object();
	
	
	static {
		try {
			// If the image cannot be found, the icon stays null and getImageStream then returns
			// null.
			icon = new ImageStream("images/rs232port.gif", 0, null);
		} catch (ImageNotFoundException e) {
			// the icon stays unset
		}
	}	
	
	
	/**
	 * Constructor.
	 * 
	 * @param portIdentifier  The source for acquiring the serial port
	 * 
	 * @param context        The device driver for this port device
	 */
	public RS232PortDevice(PortIdentifier portIdentifier, DeviceDriver context) {
		this.portIdentifier = portIdentifier;
		this.context = context;
		// The name is read once here; later changes in the source are not reflected.
		portName = this.portIdentifier.getName();
		// The roots are copied into a new Vector. Moving a discover service to the front in
		// setConfig therefore does not reorder the driver's own list.
		devices = new Vector(this.context.getRoots());
	}

	
	/**
	 * Get the name of this port device
	 * 
	 * @return The name of this port device
	 */
	public final String getName() {
		return portName;
	}

	
	/**
	 * Get the description of this port device
	 * 
	 * @return The description of this port device
	 */
	public final String getDescription() {
		// Yields the localized text followed by the port name in parentheses, e.g. "<description>
		// (<portName>)".
		return resources.getString("serial.comm.port.description") + " (" + portName + ")";
	}

	
	/**
	 * Get the English description of this port device
	 * 
	 * @return The English description of this port device
	 */
	public final String getVersion() {
		return resources.getStringEnglish("serial.comm.port.description") + " (" + portName + ")";
	}

	/**
	 * Get the device driver for the port device
	 * 
	 * @return The device driver for this port device
	 */
	public final DeviceDriver getStatus() {
		return context;
	}

	
	/**
	 * Check, whether the serial port is already opened by this RS232 port
	 * device
	 * 
	 * @return <code>true</code> if the serial port is opened and
	 * <code>false</code> in any other case
	 */
	public final boolean isPortAcquired() {
		// Only a non-null port counts, so this is also true during the short probe in isConnected.
		if (port != null)
			return true;
		else
			return false;
	}
	
	
	/**
	 * Get the input stream of the serial port
	 * 
	 * @return The input stream for reading from the serial port
	 */
	public final InputStream getInputStream() {
		return inputStream;
	}
	
	
	/**
	 * Get the output stream of the serial port
	 * 
	 * @return The output stream for writing to the serial port
	 */
	public final OutputStream getOutputStream() {
		return outputStream;
	}

	
	/**
	 * Check, if the serial port can be opened
	 * 
	 * @return <code>true</code> if the port is already acquired or can be
	 * acquired and <code>false</code> in any other case
	 */
	public final boolean isConnected() {

		// if the port is already acquired by this device, it is connected
		if (isPortAcquired()) {
			return true;
		}

		// Holding the source's monitor keeps two probes on the same source from interleaving.
		synchronized (portIdentifier) {
			// if the port is owned, then we are done!
			if (portIdentifier.isCurrentlyOwned()) {
				// An owned port counts as not connectable.
				return false;
			}

			try {
				// Probe only: the port is taken with the argument 1 and given back at once, so the
				// field ends up null again.
				synchronized (portLock) {
					// try getting access to the port and release it again
					port = (SerialConnection) portIdentifier.open("velsato.framework.comm.driver.rs232.RS232Port",
									1);
					port.close();
					port = null;
				}
			} catch (ValidationException e) {
				// no port was found
				return false;
			}

			// Reached only when the probe acquired and released the port.
			return true;
		}
	}

	
	/**
	 * Load all the information needed for configuring the serial port from the
	 * <code>SerialPortSettings</code> object and after the configuration process
	 * open the port for communication
	 * 
	 * @param settings
	 *            Object storing the port meta data (e.g. baudrate etc.)
     * 
	 * @exception DeviceException
	 *                Exception which is thrown if the port can not be opened or
	 *                can not be set up
	 */
	public synchronized final void load(SerialPortSettings settings) throws DeviceException {

		// -- get the serial port connection infos
		int baudRate = settings.baudRate;
		int dataBits = settings.dataBits;
		int stopBits = settings.stopBits;
		int parity = settings.parity;
		int flowControl = settings.flowControl;
		int timeout = settings.getTimeout();

		// -- finally, configure the port and open it
		configureAndOpen(baudRate, dataBits, stopBits, parity, flowControl, timeout);
	}

	
	/**
	 * Set all necessary parameters for setting up the serial port (speed, data
	 * bits etc.) and finally open the port.
	 * 
	 * @param baudRate
	 *            The number of bits transfered per second (e.g. 4800)
	 * @param dataBits
	 *            The number of data bits
	 * @param stopBits
	 *            The number of stop bits
	 * @param parity
	 *            The parity setting
	 * @param flowControl
	 *            The flow control setting
	 * @param timeout
	 *            The time span in which a data operation must be finished
	 *            before throwing an exception. 
	 *            
	 * @exception DeviceException
	 *                Exception which is thrown if the port can not be opened or
	 *                can not be set up
	 */
	private synchronized void configureAndOpen(
					int baudRate, int dataBits, int stopBits, int parity, int flowControl, int timeout)
					throws DeviceException {

		// -- set the port to busy
		portOpen = true;

		// -- cancel the autoclose tread
		cancelAutoClose();

		// portOpen is already true and any auto-close thread has been stopped. A waking auto-close
		// thread therefore sees the port in use and leaves it open.
		final boolean isDebug = debugLogger.isEnabled();

		// -- check, if the port already has been acquired
		if (port == null) {

			if (isDebug)
				debugLogger.debug("open " + portName);

			// The port is acquired only once; later calls reuse it and just reapply the settings
			// below.
			try {
				synchronized (portLock) {
					// -- get necessary information to setup the RS232 port
					port = (SerialConnection) portIdentifier.open("velsato.framework.comm.driver.rs232.RS232Port",
									50);
					inputStream = port.getInputStream();
					outputStream = port.getOutputStream();
				}
			} catch (Exception e1) {

				if (isDebug)
					debugLogger.warn(e1.getMessage(), e1);

				// closePort only acts while portOpen is false, so the flag must be cleared first for
				// the cleanup to release anything.
				portOpen = false;
				try {
					closePort();
				} catch (DeviceException e2) {
				}
				throw new DeviceException(e1);
			}
		}

		try {
			synchronized (portLock) {
				// Each setting is written only when it differs from the current one, so reopening
				// with unchanged settings does not reconfigure the line.
				if (port.getBaudRate() != baudRate || port.getDataBits() != dataBits ||
						port.getStopBits() != stopBits || port.getParity() != parity) {

					if (isDebug)
						debugLogger.debug("setting to " + baudRate + " Baud (databits:" + dataBits + " parity:" + parity
										+ " stopbits:" + stopBits + " timeout:" + timeout + "ms)");

					port.setSerialPortParams(baudRate, dataBits, stopBits, parity);
				}
				if (port.getFlowControlMode() != flowControl) {
					port.setFlowControlMode(flowControl);
				}
				// Pending data is flushed before the port is enabled and the timeout applied.
				if (port.isReceiveThresholdEnabled()) {
					port.disableReceiveThreshold();
				}
				port.notifyOnDataAvailable(true);
				if (!port.isFramingEnabled() || port.getReceiveTimeout() != timeout) {
					port.setReceiveTimeout(timeout);
				}
			}
		} catch (DecodeException e) {
			// Same cleanup as above: clear the flag, release quietly, then report the setup
			// failure.
			portOpen = false;
			try {
				closePort();
			} catch (DeviceException e2) {
			}
			throw new DeviceException(e);
		}
	}

	
	/**
	 * Releases the access to the serial port. This is done by setting the flag
	 * <code>portOpen</code> to <code>false</code> and starting the auto close
	 */
	public synchronized final void close() {
		// Does not release the port now. It is handed to the auto-close thread and released after
		// the delay unless reopened first.
		release(false);
	}
	
	/**
	 * Sets the next port access mode
	 * 
	 * @param closeNow
	 *            <code>true</code>, if the port should be closed now, otherwise
	 *            it is closed after the auto close delay
	 */
	public synchronized final void release(boolean closeNow) {
		
		// Only the first call after opening has an effect; repeated close calls are ignored.
		if (this.portOpen) {
			portOpen = false;
			if (closeNow) {
				try {
					closePort();
				} catch (DeviceException e) {
				}
			} else {
				startAutoClose();
			}
		}
	}	
	
	
	
	/**
	 * Closes the serial port and finally returns it to the parent
	 * <i>DeviceFactory</i>
	 * 
	 * @exception DeviceException
	 *                Exception which is thrown if the closing of the port fail
	 */
	public synchronized final void closePort() throws DeviceException {

		// Skipped while the port is marked open, so a port reopened by configureAndOpen is never
		// closed here.
		if (!portOpen) {
			if(debugLogger.isEnabled()) { 
				debugLogger.debug("close " + portName);
			}
			else {
				portLog.info("close " + portName);
			}
			try {
				// With no port acquired nothing is released here, but the finally block still
				// clears any streams.
				if (port != null) {
					synchronized (portLock) {
						// -- dispose the input and output streams
						if (inputStream != null) {
							inputStream.close();
							inputStream = null;
						}
						if (outputStream != null) {
							outputStream.close();
							outputStream = null;
						}
						// -- and finally release the port
						port.close();
						port = null;
					}
				}
			} catch (IOException e) {
				// An IOException becomes an DeviceException naming the port; the finally block
				// still releases everything.
				throw new DeviceException(resources.getString("error.closing.port") + " " + portName);
			} finally {
				try {
					// Repeats the release so streams and port are dropped even after a failed
					// close; errors here are ignored.
					synchronized (portLock) {
						// -- dispose the input and output streams
						if (inputStream != null) {
							inputStream.close();
							inputStream = null;
						}
						if (outputStream != null) {
							outputStream.close();
							outputStream = null;
						}
						// -- and finally release the port
						if (port != null) {
							port.close();
						}
						port = null;
					}
				} catch (Exception exc) {
					// -- ok, ignore
				}
			}
		}
	}
	

	/**
	 * Searches for devices attached to this port with the known discover
	 * services and notifies the listeners about a found device
	 * 
	 * @param portSetting The port parameters used for setting up the serial port
	 */
	public final void setConfig(DeviceRequest portSetting) {

		// store the current debug state in a variable for improved performance 
		final boolean isDebug = debugLogger.isEnabled();
		
		if (isDebug) {
			debugLogger.info("getConnectedDevices() - start");
		} 
		else {
			portLog.debug("getConnectedDevices() - start");
		}
		

		// Set before the loop; a successful listener clears it and the loop stops after the
		// current service.
		discovering = true;

		for (int i = 0; i < devices.size() && (discovering); i++) {
			final ItemRegistry registry = (ItemRegistry) devices.get(i);

			if (isDebug) {
				debugLogger.info("IDiscoverService -> " + registry);
			}

			// Copied into a final local so the listener can use the loop index.
			final int index = i;
			DeviceFoundListener listener = new DeviceFoundListener() {
				public final void onDeviceFound(DeviceRequest portSetting) {
					Device device;
					if ((device = DeviceFinder.createDevice(portSetting)) != null) {
						// move the successful discover service to the front
						if (index > 0) {
							devices.remove(index);
							devices.add(0, registry);
						}
						discovering = false;
						notifyDeviceFound(device);
					}
				}
			};

			// The listener is attached only while this service's register call runs and is removed
			// right after.
			registry.add(listener);
			registry.register(this, portSetting);
			registry.remove(listener);
		}
	}
	
	/**
	 * Add a <code>DeviceListener</code> for later use
	 * 
	 * @param listener
	 *            Listener to be added for further use of this object
	 */
	public final void addListener(DeviceListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove a <code>DeviceListener</code>
	 * 
	 * @param listener
	 *            Listener to be removed from this object
	 */
	public final void removeListener(DeviceListener listener) {
		listeners.remove(listener);
	}

	
	/**
	 * Notify all <code>DeviceListener</code> objects about the new device
	 * found
	 * 
	 * @param device
	 *            The device found
	 */
	private void notifyDeviceFound(Device device) {
		if (!listeners.isEmpty()) {
			// Listeners are called last-added first. Walking backwards keeps the remaining indices
			// valid if a listener removes itself during the callback.
			for (int i = listeners.size() - 1; i >= 0; i--)
				((DeviceListener) listeners.get(i)).deviceFound(device);
		}
	}

	/**
	 * <p>
	 * This class is used to automatically close the port after a predefined
	 * time, when the port has not been accessed in the meantime
	 */
	private class AutoCloseThread extends Thread {

		/** State of the AutoClose concurent thread */
		public volatile boolean running;

		/**
		 * Constructor
		 */
		AutoCloseThread() {
			super("RS232Port Autoclose");
		}

		/**
		 * Waits for the auto close delay and closes the port, if it is not in
		 * use
		 */
		public final void run() {

			// Set before sleeping; startAutoClose waits for this flag so cancelAutoClose can find
			// the thread.
			running = true;
			try {
				// An interrupt from cancelAutoClose ends the wait early.
				Thread.sleep(RS232Driver.getAutoCloseDelay());
			} catch (InterruptedException ex) {
			}
			// Cleared before closePort, which needs the device's monitor. cancelAutoClose spins on
			// this flag while holding that monitor, so clearing it first lets both finish.
			running = false;

			final boolean isDebug = RS232PortDevice.getDebugLogger().isEnabled();
			
			try {
				// Closes only if the port was not reopened during the delay and is still held.
				if (!isPortOpen(RS232PortDevice.this) && (getPort(RS232PortDevice.this) != null)) {
					if(isDebug) {
						RS232PortDevice.getDebugLogger().debug("timeout " + portName);
					}
					closePort();
				}
			} catch (DeviceException e) {
				if(isDebug) {
					RS232PortDevice.getDebugLogger().warn(e.getMessage(), e);
				}
				else {
					RS232PortDevice.getPortLog().error(e);
				}
			}
		}
	}	
	
	
	/**
	 * Start a new thread which is a background process. This process will close
	 * the port if the deferred time is expired
	 */
	private synchronized void startAutoClose() {
		// At most one thread is started; a thread still sleeping is kept and its delay is not
		// restarted.
		if (autoCloseThread == null || !autoCloseThread.running) {
			autoCloseThread = new AutoCloseThread();
			autoCloseThread.start();
			// Waits until the new thread has marked itself running, so a following cancelAutoClose
			// does not miss it.
			while (!autoCloseThread.running) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException ignore) {
				}
			}
		}
	}

	
	/**
	 * Cancels the closing operation, if a new initialisation has happend in the
	 * meantime
	 */
	public final synchronized void cancelAutoClose() {
		// Interrupts the sleep and returns only once the thread has left it.
		if (autoCloseThread != null && autoCloseThread.running) {
			autoCloseThread.interrupt();
			while (autoCloseThread.running) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException ignore) {
				}
			}
		}
	}

	/**
	 * Get the image representing this port device in the ide
	 * 
	 * @return the image resource to display in the IDE
	 */
	public final ImageStream getImageStream() {
		return icon;
	}
	
	/**
	 * Connecting needs no work; the port is opened by load.
	 */
	public final void connect() throws DeviceException {
		
		// nothing to be done
		
	}


	public final boolean isOpen() {
		// Always reports false regardless of the port state.
		return false;
	}
	
	
	public final boolean isLoaded() {
		return true;
	}

	
	public static List devicesOf(RS232PortDevice n) {
		return n.devices;
	}

	
	public static boolean setDiscovering(RS232PortDevice n, boolean discovering) {
		// Returns the value just assigned.
		return n.discovering = discovering;
	}

	public static void notifyFoundOf(RS232PortDevice n, Device device) {
		n.notifyDeviceFound(device);
	}

	public static LogRegistry getDebugLogger() {
		return debugLogger;
	}

	public static boolean isPortOpen(RS232PortDevice n) {
		return n.portOpen;
	}

	public static SerialConnection getPort(RS232PortDevice n) {
		return n.port;
	}

	public static Log getPortLog() {
		return portLog;
	}
}
