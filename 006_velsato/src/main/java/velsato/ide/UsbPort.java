package velsato.ide;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of a USB RS-232 port
 */
public final class UsbPort implements StreamConnection {

	/**
	 * Resource bundle used to load messages
	 */
	public static ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.framework.comm.driver");

	/**
	 * Commons logging
	 */
	private final static Log log = LogFactory.getLog("velsato.framework.comm.driver.usb.USBPort");
	
	private static final LogRegistry diagnostics = LogRegistry.getLogger("velsato.framework.comm");

	private List listeners = new Vector();

	/**
	 * Stream containing an image for port representations
	 */
	private static ImageStream icon;
	
	/**
	 * Initializes the immutable start values
	 */
	static {
		try {
			icon = new ImageStream("images/rs232port.gif", 0, null);
		} catch (ImageNotFoundException e) {
			//image not found
		}
	}

    /**
     * Set to true inside getConnectedDevices() as long as the method is running.
     */
	private boolean scanning = false;
	
	/**
	 * List of known driver definitions. A driver that detects a device is
	 * moved to the first place.
	 */
	private List discoverers;
	
	private DeviceDriver portInfo;
	private UsbDevice usbDevice;
	

	public UsbPort(DeviceDriver conf, UsbDevice usbDevice) {
		this.usbDevice = usbDevice;
		this.portInfo = conf;
		// A copy of the roots, so moving a successful driver to the front never reorders
		// portInfo's own list.
		this.discoverers = new Vector(portInfo.getRoots());
	}
	/**
	 * Returns the USB device session name
	 * @return USB device name
	 */
	public final String getName() {
		try {
			return usbDevice.readInfo().productDescription;
		} catch (UsbException e) {
			// Fallback name when the device info cannot be read.
			return "unnamed";
		}
	}

	/**
	 * Get port specific description 
	 * @return user visible short port description
	 */
	public final String getDescription() {
		return bundle.getString("usb.port.description") + " " + usbDevice.getLabel() + "): " + getName();
	}

	public final String getVersion() {
		// Same text as getDescription, but built from the English bundle entry.
		return bundle.getStringEnglish("usb.port.description") + " " + usbDevice.getLabel() + "): " + getName();
	}

	public final void setConfig(DeviceRequest c) {

		boolean isDebug = diagnostics.isEnabled();

		

		if (isDebug) {
			diagnostics.info("getConnectedDevices() - start");
		} else {
			log.debug("getConnectedDevices() - start");
		}

		// Drivers are tried in order until one produces a device, which clears scanning. That
		// driver moves to the front so the next scan tries it first. For example, if B finds a
		// device in [A, B, C], the order becomes [B, A, C]. The loop ends right after, so the
		// shifted indices are never used.
		scanning = true;

		for (int i = 0; i < discoverers.size() && scanning;i++) {
			final int count = i;
			final ItemRegistry driver = (ItemRegistry) discoverers.get(i);
			if (isDebug) diagnostics.info("IDiscoverService -> " + driver);
			DeviceFoundListener l = new DeviceFoundListener() {
				public void onDeviceFound(DeviceRequest config) {	
					Device device;
					if((device = DeviceFinder.createDevice(config)) != null){
						if(count > 0){
							discoverers.remove(count);
							discoverers.add(0, driver);
						}
						scanning = false;
						notifyDeviceFound(device);
					}
				}
			};
			// The listener is attached only while register runs, so only finds reported during
			// that call are seen.
			driver.add(l);
			driver.register(this, c);
			driver.remove(l);
		}

		return;
	}

	public final DeviceDriver getStatus() {
		return this.portInfo;
	}

	public final ImageStream getImageStream() {
		return icon;
	}

	/**
	 * Returns if the USB device session is available
	 * @return always true
	 */
	public final boolean isConnected() {
		return true;
	}

	/**
	 * Returns if the USB device session is available
	 * @return always true
	 */
	public boolean isLoaded() {
		return true;
	}

	public final void addListener(DeviceListener deviceListener) {
		listeners.add(deviceListener);
	}
	public final void removeListener(DeviceListener deviceListener) {
		listeners.remove(deviceListener);
	}
	private void notifyDeviceFound(Device device) {
		if (!listeners.isEmpty())
			for (int i = listeners.size() - 1; i >= 0 ; i--)
				((DeviceListener) listeners.get(i)).deviceFound(device);
	}

	public final void load(SerialPortSettings settings) throws DeviceException {
		boolean isDebug = diagnostics.isEnabled();
		try {
			if (isDebug)
				diagnostics.info("Testing device identification...");

			int index = -1;
			IntPair deviceId;
			UsbDeviceRecord exInfo;
			try {
				exInfo = usbDevice.readInfo();
			} catch (UsbException e) {
				throw new DeviceException(e);
			}

			for (Iterator i = UsbDriver.getDeviceIds().iterator(); i.hasNext();) {
				deviceId = ((IntPair) i.next());
				// A device is accepted only if some known id matches both fields. Otherwise load
				// fails before the device is opened.
				if (deviceId.first == exInfo.vendorID
					&& deviceId.second == exInfo.productID) {
					index = 0;
					break;
				}
			}

			if (index < 0) {
				if (isDebug)
					diagnostics.info(
						"Negative identification: VID=0x"
							+ Integer.toHexString(exInfo.vendorID)
							+ ", PID=0x"
							+ Integer.toHexString(exInfo.productID));

				throw new DeviceException();
			} else {
				if (isDebug)
					diagnostics.info(
						"Positive identification: VID=0x"
							+ Integer.toHexString(exInfo.vendorID)
							+ ", PID=0x"
							+ Integer.toHexString(exInfo.productID));
			}

			usbDevice.open();
			DelegateWrapper channel = usbDevice.createChannel();
			channel.setBaudRate(settings.baudRate);
			SerialDataBits dataBits;
			// Unsupported values fall back: data bits outside 5..8 become 8, and stop-bit codes
			// other than 2 and 3 become 1. Code 3 means 1.5 stop bits.
			switch (settings.dataBits) {
			case 5:
				dataBits = SerialDataBits.DATA_BITS_5;
				break;
			case 6:
				dataBits = SerialDataBits.DATA_BITS_6;
				break;
			case 7:
				dataBits = SerialDataBits.DATA_BITS_7;
				break;
			case 8:
				dataBits = SerialDataBits.DATA_BITS_8;
				break;
			default:
				dataBits = SerialDataBits.DATA_BITS_8;
			}
			SerialStopBits stopBits;
			switch (settings.stopBits) {
			case 1:
				stopBits = SerialStopBits.STOP_BITS_1;
				break;
			case 2:
				stopBits = SerialStopBits.STOP_BITS_2;
				break;
			case 3:
				stopBits = SerialStopBits.STOP_BITS_1_5;
				break;
			default:
				stopBits = SerialStopBits.STOP_BITS_1;
			}
			SerialParity parity;
			// Parity codes 1..4 mean odd, even, mark and space; any other value means none.
			switch (settings.parity) {
			case 1:
				parity = SerialParity.ODD;
				break;
			case 2:
				parity = SerialParity.EVEN;
				break;
			case 3:
				parity = SerialParity.MARK;
				break;
			case 4:
				parity = SerialParity.SPACE;
				break;
			default:
				parity = SerialParity.NONE;
			}
			channel.setDataCharacteristics(dataBits, stopBits, parity);

			// update open port info
			output = usbDevice.getOutputStream();
			input = usbDevice.getInputStream();

		} catch (IllegalStateException | UsbException ex) {
			// The device is closed before rethrowing. An error while closing is dropped so that
			// the original cause is reported.
			try {
				usbDevice.close();
			} catch (UsbException e) {
			}

			throw new DeviceException(ex);
		}
	}

	public final void release(boolean closeNow) {
		// Closes the port for either value of closeNow.
		close();
	}

	public final void close() {
		try {
			// Closes only if the device reports ready. The streams are nulled in every case, so
			// the getters return null afterwards.
			if (usbDevice.isReady())
				usbDevice.close();
		} catch (UsbException e1) {
		}

		output = null;
		input = null;
	}

	private InputStream input;

	private OutputStream output;

	public final InputStream getInputStream() {
		return input;
	}

	public final OutputStream getOutputStream() {
		return output;
	}

	public final boolean isOpen() {
		return true;
	}

	/**
	 * Resets the device by toggling the CBUS pins in bit-bang mode.
	 * @throws DeviceException
	 */
	public final void connect() throws DeviceException {
		try {
			// The pin values are written in this order with these pauses. The RESET step then
			// leaves bit-bang mode, followed by a 1 s wait. An interrupt ends the sequence with
			// a RESET attempt and is reported as a failure.
			usbDevice.sendRequest(248, BitMode.CBUS_BIT_BANG);

			Thread.sleep(100L);

			usbDevice.sendRequest(252, BitMode.CBUS_BIT_BANG);

			Thread.sleep(100L);

			usbDevice.sendRequest(244, BitMode.CBUS_BIT_BANG);

			Thread.sleep(100L);

			usbDevice.sendRequest(240, BitMode.CBUS_BIT_BANG);

			Thread.sleep(500L);

			usbDevice.sendRequest(0, BitMode.RESET);

			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			try {
				usbDevice.sendRequest(0, BitMode.RESET);
			} catch (UsbException e1) {
			}
			throw new DeviceException(e);
		} catch (UsbException e) {
			throw new DeviceException (e);
		}

	}
}
