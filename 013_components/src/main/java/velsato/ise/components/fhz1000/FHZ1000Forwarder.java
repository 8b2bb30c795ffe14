/*
 * Bridges signals on the net to a USB serial device reached through the FTDI D2XX library.
 * getContents builds an SWT panel whose combo lists matching devices and stores the chosen index
 * in the workspace property "selected.device". checkOptions then opens or closes the device to
 * match that index. While a device is open, a polling thread gathers bytes, getFrame cuts out
 * checksum-verified frames, and parseFrameBytes turns GetActor data into FS20 signals for the net.
 * Incoming FS20 or FHZ1000 signals are written to the device as datagrams, and a short timer
 * thread flashes a data background image.
 */
package velsato.ise.components.fhz1000;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Formatter;

import com.ftdichip.ftd2xx.DataBits;
import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.DeviceDescriptor;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.Parity;
import com.ftdichip.ftd2xx.Port;
import com.ftdichip.ftd2xx.Service;
import com.ftdichip.ftd2xx.StopBits;
import velsato.framework.webservices.ByteBuffer;
import velsato.ise.framework.comm.fhz1000.FHZ1000DataFactory;
import velsato.ise.framework.comm.fhz1000.data.AbstractFHZ1000Data;
import velsato.ise.framework.comm.fhz1000.data.DeviceReset;
import velsato.ise.framework.comm.fhz1000.data.GetActor;
import velsato.ise.framework.comm.fhz1000.data.SetActor;
import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.fhz1000.FHZ1000NoConnectionSignal;
import velsato.ise.framework.signal.fhz1000.FHZ1000Signal;
import velsato.ise.framework.signal.fs20.FS20Signal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class FHZ1000Forwarder extends AbstractViewEntity implements ISignalReceiver, ISignalSender {
	
	private static Logger logger = LoggerFactory.createLogger(FHZ1000Forwarder.class.getName());

	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.components.fhz1000");
	
	private static final String IMAGE_BACKGROUND = "fhz1000pc.png";
	private static final String IMAGE_BACKGROUND_DATA = "fhz1000pc_data.png";

	/**
	 * A device is listed only when its descriptor matches both this product ID and the vendor ID
	 * below.
	 */
	private static final int PRODUCT_ID = 61551;
	private static final int VENDOR_ID = 1027;
	/**
	 * Applied to the port on open, giving 9600 baud with 8 data bits, 1 stop bit and no parity.
	 */
	private static final long PORT_BAUDRATE = 9600;
	private static final DataBits PORT_DATABITS = DataBits.DATA_BITS_8;
	private static final StopBits PORT_STOPBITS = StopBits.STOP_BITS_1;
	private static final Parity PORT_PARITY = Parity.NONE;

	private static final String NONE = "NONE";
	private static final String LIBRARY_ERROR = "LIB-ERR";
	private static final String DEVICE = "DEVICE";

	private static final int WIDTH = 210;
	private static final int HEIGHT = 90;


	
	private ISignal m_currentSignal;
	private Image m_image;
	private Image m_imageData;
	private Composite m_composite;
	private Combo m_deviceSelector;
	
	/**
	 * The open device, or null when none is selected or opening failed. It is read by the polling
	 * thread, triggerDataLed and receiveSignal.
	 */
	private Device m_currentDevice;
	
	private Thread m_pollingThread;
	/**
	 * A short-lived LED reset timer that is replaced on each trigger and accessed under this
	 * object's monitor.
	 */
	private Thread m_dataThread;
	
	public FHZ1000Forwarder() {
		super("FHZ1000 Forwarder");
	}

	@Override
	public void dispose() {
		// Interrupting ends the polling loop through the InterruptedException thrown by its sleep.
		if(m_pollingThread != null) {
			m_pollingThread.interrupt();
		}
		if(m_dataThread != null) {
			m_dataThread.interrupt();
		}
		if(m_image != null && !m_image.isDisposed()) {
			m_image.dispose();
		}
		if(m_imageData != null && !m_imageData.isDisposed()) {
			m_imageData.dispose();
		}
		if(m_composite != null && !m_composite.isDisposed()) {
			m_composite.dispose();
		}
		if(m_currentDevice != null) {
			try {
				m_currentDevice.close();
			} catch (FTD2xxException e) {}
		}
	}

	@Override
	public void init() {
		checkOptions();
	}

	@Override
	public Control getContents(Composite parent) {
		final Properties properties = m_context.getWorkspaceProperties();
		
		m_image = imageLoader.getImage(IMAGE_BACKGROUND);
		m_imageData = imageLoader.getImage(IMAGE_BACKGROUND_DATA);
		
		m_composite = new Composite(parent, SWT.NONE);
		m_composite.setSize(WIDTH, HEIGHT);
		m_composite.setLocation(m_location);
		m_composite.setBackgroundImage(m_image);

		m_deviceSelector = new Combo(m_composite, SWT.READ_ONLY);
		m_deviceSelector.setBounds(60, 65, 95, 20);
		
		// Combo index 0 is NONE, so the k-th matching device sits at index k+1 and its Device is
		// stored under the key "k". For example, two matches give NONE, DEVICE 0, DEVICE 1, and
		// index 2 maps to key "1".
		int deviceNr = 0;
		try {
			Device[] devices = Service.listDevices();
			if(devices != null) {
				m_deviceSelector.add(NONE);
				for (Device device : devices) {
					DeviceDescriptor descriptor = device.getDeviceDescriptor();
					if(descriptor.getVendorID() == VENDOR_ID && descriptor.getProductID() == PRODUCT_ID) {
						m_deviceSelector.add(DEVICE + " " + deviceNr);
						m_deviceSelector.setData("" + deviceNr, device);
						deviceNr++;
					}
				}
			}
		} catch (Throwable e) {
			m_deviceSelector.add(LIBRARY_ERROR);
		}
		int selection = properties.getInt("selected.device", 0);
		// The stored index can outlive unplugged devices. With deviceNr = 2 the valid indices are
		// 0..2, so a stored 3 falls back to 0 (NONE) and is saved.
		if(selection > deviceNr) {
			selection = 0;
			properties.putInt("selected.device", selection);
		}
		m_deviceSelector.select(selection);
		
		m_deviceSelector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The index is saved first because checkOptions reads the selection from the
				// properties, not from the combo.
				properties.putInt("selected.device", m_deviceSelector.getSelectionIndex());
				checkOptions();
			}
		});
		
		return m_composite;
	}
	
	private void checkOptions() {
		final Properties properties = m_context.getWorkspaceProperties();
		int selection = properties.getInt("selected.device", 0);
		
		Device device;
		// Index n maps to data key n-1. Index 0, or a key with no stored device, yields null,
		// meaning no device.
		if(selection > 0) {
			device = (Device)m_deviceSelector.getData("" + (selection - 1));
		}
		else {
			device = null;
		}
		// Reselecting the device already open does nothing.
		if(device != m_currentDevice) {
			if(m_currentDevice != null) {
				try {
					// m_pollingThread is non-null here because m_currentDevice is only assigned
					// right before initPollingThread.
					m_pollingThread.interrupt();
					if(m_dataThread != null) {
						m_dataThread.interrupt();
					}
					m_currentDevice.close();
				} catch (FTD2xxException e) {
				}
				m_currentDevice = null;
				if(m_composite != null && !m_composite.isDisposed()) {
					m_composite.setBackgroundImage(m_image);
				}
			}
			
			if(device != null) {
				try {
					device.open();
					Port port = device.getPort();
					port.setBaudRate(PORT_BAUDRATE);
					port.setDataCharacteristics(PORT_DATABITS, PORT_STOPBITS, PORT_PARITY);
					// This must be set before initPollingThread, whose reset write and polling
					// loop both use m_currentDevice.
					m_currentDevice = device;
					initPollingThread();
					if(m_composite != null && !m_composite.isDisposed()) {
						m_composite.setBackgroundImage(m_image);
					}
				} catch (FTD2xxException e) {
					// On failure the device is closed and m_currentDevice stays null, so the combo
					// shows a selection with no open device.
					try {
						device.close();
					} catch (FTD2xxException e2) {}
				}
			}
		}
	}
	
	private void initPollingThread() {
		// A DeviceReset datagram is written first through receiveSignal.
		DeviceReset deviceReset = new DeviceReset();
		FHZ1000Signal signal = new FHZ1000Signal(FHZ1000DataFactory.createData(deviceReset.getType(), deviceReset.getData()));
		receiveSignal(signal);

		m_pollingThread = new Thread("FHZ1000Forwarder Polling Thread") {
			public void run() {
				try {
					InputStream inputStream = m_currentDevice.getInputStream();
					ByteBuffer buffer = new ByteBuffer();
					while(true) {
						// Polls about every millisecond; an interrupt from checkOptions or dispose
						// ends the thread here.
						Thread.sleep(1);
						int dataSize = inputStream.available();
						if(dataSize > 0) {
							byte[] b = new byte[dataSize];
							int readedBytes = inputStream.read(b);
							// read may deliver fewer bytes than available, so the array is trimmed
							// to the count actually read.
							if(readedBytes < dataSize) {
								byte[] newB = new byte[readedBytes];
								System.arraycopy(b, 0, newB, 0, readedBytes);
								b = newB;
							}
							buffer.addBytes(b);
							// The buffer also holds incomplete bytes left from earlier reads.
							b = buffer.getBytes();
							if(b.length > 0) {
								logger.debug("-------------------------------------------------");
								logger.debug("Processing FHZ1000Bytes: " + formatByteArrayX(b));
								// All complete frames are taken; an incomplete rest stays
								// buffered until more bytes arrive.
								byte[] frame = getFrame(buffer);
								while(frame != null) {
									logger.debug("  frame finished...");
									parseFrameBytes(frame);
									frame = getFrame(buffer);
								}
							}
						}
					}
				} catch (InterruptedException e) {
				} catch (IllegalArgumentException e) {
				} catch (IllegalStateException e) {
				} catch (IOException e) {
				}
			}
		};
		m_pollingThread.start();		
	}

	/**
	 * Formats as "0x" followed by dot-separated two-digit hex bytes, e.g. {(byte)0x81, 0x05} gives
	 * "0x81.05". Formatting a Byte with %x maps negative values into 0..255.
	 */
	private String formatByteArrayX(byte[] bytes) {
		if(bytes == null) {
			return "<null>";
		}
		StringBuilder sb = new StringBuilder();
		Formatter f = new Formatter(sb);
		f.format("0x");
		for(int i = 0; i < bytes.length; i++) {
			if(i != 0) {
				sb.append('.');
			}
			f.format("%02x", bytes[i]);
		}
		return sb.toString();
	}

	/**
	 * Frame layout as read here: byte 0 is the 0x81 start marker, byte 1 a length L, byte 2 the
	 * type, byte 3 the checksum, then L-2 payload bytes, for L+2 bytes in all. Returns the next
	 * good frame or null, removing rejected bytes from the buffer.
	 */
	private byte[] getFrame(ByteBuffer buffer) {
		// Junk bytes before the first start marker are dropped.
		while(buffer.getBytes().length > 0 && buffer.getBytes()[0] != (byte)0x81) {
			logger.debug(" first byte != start byte -> removig first byte");
			buffer.removeAnteriorBytes(1);
		}
		byte[] data = buffer.getBytes();
		int nextStartByte;
		do {
			// The next start marker bounds the current frame; MAX_VALUE means none was found.
			nextStartByte = Integer.MAX_VALUE;
			// Start byte values inside a frame with a valid length byte belong to its checksum or
			// payload.
			int searchStart = (data.length > 1 && data[1] >= 2) ? data[1] + 2 : 1;
			for (int i = searchStart; i < data.length; i++) {
				byte b = data[i];
				if(b == (byte)0x81) {
					nextStartByte = i;
					break;
				}
			}
			boolean repeatCheck = false;
			// A marker before index 4 leaves no room for a header, so the bytes up to it are
			// dropped and the scan repeats. searchStart is at least 1, so each pass removes at
			// least one byte.
			if(nextStartByte < 4) {
				logger.debug(" current frame to short -> skipping frame and removing " + nextStartByte + " bytes");
				buffer.removeAnteriorBytes(nextStartByte);
				data = buffer.getBytes();
				repeatCheck = true;
			}
			else if(nextStartByte < 4 + 256 - 2) {
				int length = data[1];
				if(length <2) {
					logger.debug(" incompatible frame length -> skipping frame and removing " + nextStartByte + " bytes");
					buffer.removeAnteriorBytes(nextStartByte);
					data = buffer.getBytes();
					repeatCheck = true;
				}
			}
			else if(nextStartByte < Integer.MAX_VALUE) {
				logger.debug(" current frame to long -> skipping frame and removing " + nextStartByte + " bytes");
				buffer.removeAnteriorBytes(nextStartByte);
				data = buffer.getBytes();
				repeatCheck = true;
			}
			if(!repeatCheck) {
				break;
			}
		} while(true);
		// ignore data received after the frame end
		int dataLength = Math.min(data.length, nextStartByte);
		if(dataLength < 4) {
			logger.debug(" frame to short -> parsing finished and wait for further bytes");
			// data missing
			return null;
		}
		int length = data[1];
		// This is reached when no later marker exists, so all available bytes are discarded.
		if(length < 2) {
			logger.debug(" wrong data length -> parsing finished");
			// protocoll error
			buffer.removeAnteriorBytes(dataLength);
			return null;
		}
		// For example, L = 6 gives an 8-byte frame with 4 payload bytes.
		int frameLength = length + 2;
		if(dataLength < frameLength) {
			logger.debug(" data length to short -> parsing finished");
			// data missing
			return null;
		}
		// The checksum is the sum of the signed payload bytes compared on its low 8 bits. For
		// payload 0x01, 0x02, 0xFF, the sum is 1+2-1 = 2, so data[3] must be 0x02.
		int checksum = 0;
		for(int i = 0; i < length - 2; i++) {
			checksum += data[i + 4];
		}
		if((byte)checksum != data[3]) {
			// protocoll error
			logger.debug(" wrong crc -> parsing finished");
			// The whole frame is dropped, and the null return also ends the caller's frame loop
			// for this read.
			buffer.removeAnteriorBytes(frameLength);
			return null;
		}
		byte[] frame = new byte[frameLength];
		System.arraycopy(data, 0, frame, 0, frameLength);
		buffer.removeAnteriorBytes(frameLength);
		return frame;
	}

	/**
	 * Copies the payload (bytes 4..L+1) and passes it with the type byte to the factory. Only
	 * GetActor results become net signals, but every frame flashes the LED.
	 */
	private void parseFrameBytes(byte[] frame) {
		int length = frame[1];
		byte type = frame[2];
		byte[] data = new byte[length - 2];
		System.arraycopy(frame, 4, data, 0, data.length);
		logger.debug("  sending frame-signal...");
		AbstractFHZ1000Data fhz1000Data = FHZ1000DataFactory.createData(type, data);
		if(fhz1000Data instanceof GetActor) {
			GetActor getActor = (GetActor)fhz1000Data;
			// Type 1 matches the GetActor branch in receiveSignal.
			FS20Signal signal = new FS20Signal(1, getActor.getHouseID(), getActor.getAddress(), getActor.getCommand(), getActor.getExtraByte());
			sendSignal(signal);
		}
		triggerDataLed();
	}

	private synchronized void triggerDataLed() {
		if(m_currentDevice == null) {
			return;
		}
		// Interrupting the old timer ends it without restoring the image, and the new 50 ms timer
		// restarts the countdown. The data image therefore stays while triggers keep coming within
		// 50 ms.
		if(m_dataThread != null) {
			m_dataThread.interrupt();
		}
		else {
			// only change picture if no data thread is running
			showBackgroundImage(m_imageData);
		}		
		if(m_currentDevice != null) {
			m_dataThread = new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(50);
						synchronized(FHZ1000Forwarder.this) {
							// A timer replaced by a newer trigger returns without touching the
							// image or the field.
							if(m_dataThread != this) {
								return;
							}
							m_dataThread = null;
							showBackgroundImage(m_image);
						}
					} catch (InterruptedException e) {
					}
				}				
			};
			m_dataThread.start();
		}
	}

	/**
	 * Sets the background image on the UI thread, unless the composite is disposed by then.
	 */
	private void showBackgroundImage(final Image image) {
		// asyncExec is needed because the polling and timer threads are not the SWT UI thread. The
		// composite is checked again inside the runnable because it may be disposed before it
		// runs.
		if(!m_composite.isDisposed()) {
			Display d = m_composite.getDisplay();
			d.asyncExec(new Runnable() {
				@Override
				public void run() {
					if(m_composite != null && !m_composite.isDisposed()) {
						m_composite.setBackgroundImage(image);
					}
				}
			});
		}
	}

	@Override
	public void receiveError(NetStateMessage error) {
	}

	@Override
	public void setProperty(String key, String value) {
	}

	@Override
	public void receiveSignal(ISignal signal) {
		if(signal != null) {
			// Without an open device, every incoming signal is answered with a no-connection
			// signal.
			if(m_currentDevice == null) {
				sendSignal(new FHZ1000NoConnectionSignal());
				return;
			}
			if(signal instanceof FS20Signal) {
				FS20Signal fs = (FS20Signal)signal;
				// FS20 type 0 becomes SetActor and type 1 becomes GetActor. Other types stay
				// FS20Signal and so are not written.
				if(fs.getType() == 0) {
					SetActor setActor = new SetActor(fs.getHouseID(), fs.getAddress(), fs.getCommand(), fs.getExtraByte());
					signal = new FHZ1000Signal(setActor);
				}
				else if(fs.getType() == 1) {
					GetActor getActor = new GetActor(fs.getHouseID(), fs.getAddress(), fs.getCommand(), fs.getExtraByte());
					signal = new FHZ1000Signal(getActor);
				}
			}
			if(signal instanceof FHZ1000Signal) {
				FHZ1000Signal fs = (FHZ1000Signal)signal;
				byte[] data = fs.getDatagramBytes();
				logger.debug("-------------------------------------------------");
				logger.debug("Sending FHZ1000Bytes: " + formatByteArrayX(data));
				try {
					OutputStream outputStream = m_currentDevice.getOutputStream();
					outputStream.write(data);
					// The stream is closed after each write; any IOException is reported as no
					// connection.
					outputStream.close();
				} catch (IOException e) {
					sendSignal(new FHZ1000NoConnectionSignal());
				}
			}
		}
	}
	
	@Override
	public ISignal getCurrentSignal() {
		return m_currentSignal;
	}

	@Override
	public void sendSignal(ISignal signal) {
		// Repeats of the same signal are sent again. FS20 signals also flash the LED, so a parsed
		// GetActor frame triggers it twice.
		if(m_net != null) {
			m_currentSignal = signal;
			m_net.sendSignal(signal, this);
			if(signal instanceof FS20Signal) {
				triggerDataLed();
			}
		}
	}

}
