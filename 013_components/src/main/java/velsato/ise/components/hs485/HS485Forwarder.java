/*
 * Bridges an HS485 bus on a USB serial device to the framework's signal net, shown as a small
 * panel with a device selector. The selector index is kept in the workspace properties.
 * checkOptions opens the matching device at 19200 baud, 8 data bits, even parity and 1 stop bit,
 * then starts a polling thread. That thread buffers incoming bytes, getFrame cuts out each
 * complete frame and parseFrameBytes sends it on as an HS485Signal. receiveSignal escapes outgoing
 * HS485Signals and writes them to the device, and triggerDataLed flashes a data image for each
 * frame, posting UI changes to the display thread.
 */
package velsato.ise.components.hs485;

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
import velsato.ise.framework.comm.hs485.HS485ControlByte;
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
import velsato.ise.framework.signal.hs485.HS485NoConnectionSignal;
import velsato.ise.framework.signal.hs485.HS485Signal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * sends and receives HS485 frames over an FTDI based USB device.
 */
public class HS485Forwarder extends AbstractViewEntity implements ISignalReceiver, ISignalSender {

    private static Logger logger = LoggerFactory.createLogger(HS485Forwarder.class.getName());
    private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.components.hs485"); //$NON-NLS-1$
    private static final String IMAGE_BACKGROUND = "hs485pci.png"; //$NON-NLS-1$
    private static final String IMAGE_BACKGROUND_ON = "hs485pci_on.png"; //$NON-NLS-1$
    private static final String IMAGE_BACKGROUND_DATA = "hs485pci_ondata.png"; //$NON-NLS-1$

    /**
     * Prefix for a byte that would otherwise look like a start byte or an escape; it is followed
     * by that byte with its top bit cleared.
     */
    private static final byte ESCAPE_CODE = (byte) 0xfc;
    /**
     * Only USB devices that report this vendor and product ID are offered in the selector.
     */
    private static final int PRODUCT_ID = 0xe0ea;
    private static final int VENDOR_ID = 0x403;
    private static final long PORT_BAUDRATE = 19200;
    private static final DataBits PORT_DATABITS = DataBits.DATA_BITS_8;
    private static final StopBits PORT_STOPBITS = StopBits.STOP_BITS_1;
    private static final Parity PORT_PARITY = Parity.EVEN;
    private static final String NONE = "NONE";
    private static final String LIBRARY_ERROR = "LIB-ERR";
    private static final String DEVICE = "DEVICE";
    private static final int WIDTH  = 150;
    private static final int HEIGHT = 90;

    private ISignal m_currentSignal;
    private Image m_image;
    private Image m_imageOn;
    private Image m_imageData;
    private Composite m_composite;
    private Combo m_deviceSelector;
    /**
     * The open device, or null. It is set only after opening and port setup succeed, and is read
     * by the polling thread, receiveSignal and triggerDataLed.
     */
    private Device m_currentDevice;
    private Thread m_pollingThread;
    /**
     * The pending 50 ms timer that restores the on image; it is assigned only while holding this
     * object's monitor.
     */
    private Thread m_dataThread;

    public HS485Forwarder() {
        super("HS485 Forwarder"); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see velsato.ise.framework.entity.AbstractEntity#dispose()
     */
    @Override
    public void dispose() {
        // Threads are interrupted before the device is closed; the polling thread ends at its next
        // 1 ms sleep.
        if (m_pollingThread != null) {
            m_pollingThread.interrupt();
        }
        if (m_dataThread != null) {
            m_dataThread.interrupt();
        }
        if ((m_image != null) && !m_image.isDisposed()) {
            m_image.dispose();
        }
        if ((m_imageOn != null) && !m_imageOn.isDisposed()) {
            m_imageOn.dispose();
        }
        if ((m_imageData != null) && !m_imageData.isDisposed()) {
            m_imageData.dispose();
        }
        if ((m_composite != null) && !m_composite.isDisposed()) {
            m_composite.dispose();
        }
        // Errors while closing are swallowed, so disposal always completes.
        if (m_currentDevice != null) {
            try {
                m_currentDevice.close();
            } catch (FTD2xxException e) {
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.ise.framework.entity.AbstractEntity#init()
     */
    @Override
    public void init() {
        // Applies the stored device selection as soon as the entity is initialised.
        checkOptions();
    }

    /*
     * (non-Javadoc)
     * @see velsato.ise.framework.entity.view.AbstractViewEntity#getContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public Control getContents(Composite parent) {
        Properties properties = m_context.getWorkspaceProperties();
        m_image = imageLoader.getImage(IMAGE_BACKGROUND);
        m_imageOn = imageLoader.getImage(IMAGE_BACKGROUND_ON);
        m_imageData = imageLoader.getImage(IMAGE_BACKGROUND_DATA);
        m_composite = new Composite(parent, SWT.NONE);
        m_composite.setSize(WIDTH, HEIGHT);
        m_composite.setLocation(m_location);
        m_composite.setBackgroundImage(m_image);
        m_deviceSelector = new Combo(m_composite, SWT.READ_ONLY);
        m_deviceSelector.setBounds(50, 60, 95, 20);
        // Counts matching devices: device k is shown at selector index k + 1 under data key "k",
        // because index 0 is NONE.
        int deviceNr = 0;
        try {
            Device[] devices = Service.listDevices();
            if (devices != null) {
                m_deviceSelector.add(NONE);
                for (Device device : devices) {
                    DeviceDescriptor descriptor = device.getDeviceDescriptor();
                    if ((descriptor.getVendorID() == VENDOR_ID) && (descriptor.getProductID() == PRODUCT_ID)) {
                        m_deviceSelector.add(DEVICE + ' ' + deviceNr);
                        m_deviceSelector.setData("" + deviceNr, device); //$NON-NLS-1$
                        deviceNr++;
                    }
                }
            }
        } catch (Throwable e) {
            // Catching Throwable means any error from the device library, not only exceptions,
            // produces the error entry instead of breaking the panel.
            m_deviceSelector.add(LIBRARY_ERROR);
        }
        int selection = properties.getInt("selected.device", 0); //$NON-NLS-1$
        // A stored index past the last device entry falls back to NONE. With two devices, indices
        // 0 to 2 are valid, and a stored 3 becomes 0.
        if (selection > deviceNr) {
            selection = 0;
            properties.putInt("selected.device", selection); //$NON-NLS-1$
        }
        m_deviceSelector.select(selection);
        m_deviceSelector.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                // The index is stored first, because checkOptions reads the selection back from
                // the properties rather than from the combo.
                properties.putInt("selected.device", m_deviceSelector.getSelectionIndex()); //$NON-NLS-1$
                checkOptions();
            }
        });
        return m_composite;
    }

    /**
     * Makes the open device match the stored selection. Nothing happens when they already match;
     * otherwise the old device's threads are interrupted and it is closed before the new one is
     * opened.
     */
    private void checkOptions() {
        Properties properties = m_context.getWorkspaceProperties();
        int selection = properties.getInt("selected.device", 0); //$NON-NLS-1$
        Device device;
        if (selection > 0) {
            // Selector index 2 maps to data key "1", the second matching device. An index with no
            // data attached yields null, which closes any open device.
            device = (Device) m_deviceSelector.getData("" + (selection - 1)); //$NON-NLS-1$
        } else {
            device = null;
        }
        if (device != m_currentDevice) {
            if (m_currentDevice != null) {
                try {
                    m_pollingThread.interrupt();
                    if (m_dataThread != null) {
                        m_dataThread.interrupt();
                    }
                    m_currentDevice.close();
                } catch (FTD2xxException e) {
                }
                m_currentDevice = null;
                if ((m_composite != null) && !m_composite.isDisposed()) {
                    m_composite.setBackgroundImage(m_image);
                }
            }
            if (device != null) {
                try {
                    device.open();
                    Port port = device.getPort();
                    port.setBaudRate(PORT_BAUDRATE);
                    port.setDataCharacteristics(PORT_DATABITS, PORT_STOPBITS, PORT_PARITY);
                    // Set before the polling thread starts, because that thread takes its input
                    // stream from m_currentDevice.
                    m_currentDevice = device;
                    initPollingThread();
                    if ((m_composite != null) && !m_composite.isDisposed()) {
                        m_composite.setBackgroundImage(m_imageOn);
                    }
                } catch (FTD2xxException e) {
                    try {
                        // When opening or port setup fails, the device is closed again and
                        // m_currentDevice stays null, so the panel keeps the off image.
                        device.close();
                    } catch (FTD2xxException e2) {
                    }
                }
            }
        }
    }

    /**
     * Polls the device input every millisecond, appends new bytes to a buffer, and extracts every
     * complete frame in it per pass.
     */
    private void initPollingThread() {
        // A new thread is created on each call; checkOptions interrupts the previous one before
        // opening another device.
        m_pollingThread = new Thread("HS485Forwarder Polling Thread") { //$NON-NLS-1$

            /*
             * (non-Javadoc)
             * @see java.lang.Thread#run()
             */
            @Override
            public void run() {
                try {
                	// The stream is taken once, from the device that is current when the thread
                	// starts.
                	InputStream inputStream = m_currentDevice.getInputStream();
                	ByteBuffer buffer = new ByteBuffer();
                	while(true)
                	{
                    	Thread.sleep(1);
                		int dataSize = inputStream.available();
                		if(dataSize > 0)
                		{
	                        byte[] b = new byte[dataSize];
	                        int readedBytes = inputStream.read(b);
                            // Only the bytes reported as available are requested; a shorter read
                            // is trimmed, so unfilled array slots never enter the buffer.
                            if (readedBytes < dataSize) {
                                byte[] newB = new byte[readedBytes];
                                System.arraycopy(b, 0, newB, 0, readedBytes);
                                b = newB;
                            }

                            buffer.addBytes(b);
                            // b now holds the whole buffer, including any unfinished frame left
                            // from earlier passes.
                            b = buffer.getBytes();
                            if(b.length > 0)
                            {
                            	logger.debug("-------------------------------------------------");
                            	logger.debug("Processing HS485Bytes: " + formatByteArrayX(b));
	                            // Every complete frame in the buffer is taken; an incomplete
	                            // frame waits in the buffer until more bytes arrive.
	                            byte[] frame;
	                            while((frame = getFrame(buffer)) != null)
	                            {
	                            	logger.debug("  frame finished...");
	                            	parseFrameBytes(frame);
	                            }
                            }
                		}
                	}
                } catch (InterruptedException e) {
    				// polling stopped
                } catch (IllegalArgumentException e) {
                } catch (IllegalStateException e) {
                } catch (IOException e) {
                }
            }

        };
        m_pollingThread.start();
    }
    
    /**
     * Formats the bytes as one hex string; for example, the bytes fd and 01 give "0xfd.01".
     */
    private String formatByteArrayX(byte[] bytes)
    {
    	if(bytes==null)
    		return "<null>";
    	StringBuilder sb=new StringBuilder();
        Formatter f=new Formatter(sb);
        f.format("0x");
        
        for(int i=0;i<bytes.length;i++) {
            if(i!=0)
                sb.append('.');
            f.format("%02x",bytes[i]);
        }
        
        return sb.toString();
    }

    /**
     * Returns the next complete frame with a matching CRC, escapes removed, or null when more
     * bytes are needed or a bad candidate was dropped; the caller loops until null. Only a raw
     * 0xfd counts as a frame start, since an escaped byte never equals it. Bytes leave the buffer
     * only as leading junk, rejected candidates or a returned frame, so a partial frame survives
     * between polls.
     */
    private byte[] getFrame(ByteBuffer buffer) {
    	// Get leading start byte (0xfd)
    	while((buffer.getBytes().length > 0) && (buffer.getBytes()[0] != (byte) 0xfd))
    	{
    		logger.debug(" first byte != start byte -> removig first byte");
    		buffer.removeAnteriorBytes(1);
    	}
		byte[] data = buffer.getBytes();

		// Raw index of the next 0xfd after index 0, or Integer.MAX_VALUE when the buffer holds no
		// second start byte.
		int nextStartByte;
		boolean repeatCheck;
		do
		{
			// repeat until the current frame candidate is plausible
			nextStartByte = Integer.MAX_VALUE;
			
			for(int i=1; i<data.length; i++)
			{
				byte b = data[i];
				if(b == (byte) 0xfd)
				{
					nextStartByte = i;
					break;
				}
			}
			
			repeatCheck = false;
			
			// The smallest possible frame is 9 bytes (6 + 1 + 2, with no sender address and a
			// length of 2), so a candidate cut off earlier by another start byte cannot be a
			// frame. Removing it leaves the next 0xfd at index 0, which keeps the buffer aligned
			// on a start byte.
			if(nextStartByte < 9)
			{
		    	logger.debug(" current frame to short -> skipping frame and removing " + nextStartByte + " bytes");
				
				buffer.removeAnteriorBytes(nextStartByte);
				data = buffer.getBytes();
				
				repeatCheck = true;
			}
			else if((data.length > 5) && (nextStartByte < 77))
			{
	    		// Get length byte
				byte cb = data[5];
    			// These checks run only when a nearby following start byte bounds the candidate,
    			// and they read raw bytes in which escapes are still present.
    			HS485ControlByte controlByte = new HS485ControlByte(cb);
		    	logger.debug(" current control byte: " + controlByte);
				int lengthOffset = 6;
				if(controlByte.hasSenderAddress)
					lengthOffset = 10;
				
				if(data.length <= (lengthOffset + 2))
				{
			    	logger.debug(" current frame to short -> skipping frame and removing " + nextStartByte + " bytes");
					
					buffer.removeAnteriorBytes(nextStartByte);
					data = buffer.getBytes();
					
					repeatCheck = true;
				}
				else
				{
					int length = data[lengthOffset];
					// The length byte plus length more bytes must fit before the next start byte:
					// with lengthOffset 6 and the next start at index 20, the length may be at
					// most 13. A length byte of 0x80 or more is negative as a Java byte and fails
					// the first test.
					if((length < 2) || (length > 66) || (length > (nextStartByte - 1 - lengthOffset)))
					{
				    	logger.debug(" incompatible frame length -> skipping frame and removing " + nextStartByte + " bytes");
				    	
						// skip this data and try the next one
					   	buffer.removeAnteriorBytes(nextStartByte);
						data = buffer.getBytes();
						
						repeatCheck = true;
					}
				}
			}
			else if(nextStartByte < Integer.MAX_VALUE)
			{
		    	// 77 is the largest frame length (10 + 1 + 66), so a start byte that far away
		    	// means the bytes before it cannot form one frame.
		    	logger.debug(" current frame to long -> skipping frame and removing " + nextStartByte + " bytes");
				
				buffer.removeAnteriorBytes(nextStartByte);
				data = buffer.getBytes();
				
				repeatCheck = true;
			}
				
		} while(repeatCheck);
    	
    	// Without a following start byte the whole buffer is the candidate; an empty buffer gives
    	// rawLength 0 and returns below as too short.
    	int rawLength = Math.min(data.length, nextStartByte);
    	byte[] unescaped = new byte[rawLength];
    	// rawEnd[k] is the number of buffer bytes up to and including unescaped byte k.
    	int[] rawEnd = new int[rawLength];
    	int dataLength = 0;
		
		// unescape escaped bytes of this frame
    	for(int i=0; i<rawLength; i++)
		{
			byte b = data[i];
			if (b == ESCAPE_CODE)
			{
				// If enough data then unescape else wait for rest
				if(i == (rawLength-1))
				{
					return null;
				}
				// The two-byte escape pair becomes one byte with the top bit set, e.g. fc 7e ->
				// fe; the buffer itself keeps the escaped bytes.
				i++;
				b = (byte)(data[i] | 0x80);
			}
			unescaped[dataLength] = b;
			// For example, raw fd 0a fc 7d 0b unescapes to fd 0a fd 0b with rawEnd 1, 2, 4, 5.
			// Removing rawEnd[k] bytes therefore drops exactly the raw bytes behind unescaped byte
			// k.
			rawEnd[dataLength] = i + 1;
			dataLength++;
		}
		data = unescaped;

		// Unescaping can shrink the candidate below the minimum even though the raw checks passed;
		// the bytes stay buffered until more arrive.
		if(dataLength < 9)
		{
			logger.debug(" frame to short -> parsing finished and wait for further bytes");
			return null;
		}
		
		// Parse up to next start byte
		// Get length byte
		byte cb = data[5];
		HS485ControlByte controlByte = new HS485ControlByte(cb);
		int lengthOffset = 6;
		if(controlByte.hasSenderAddress)
			lengthOffset = 10;
		
		if(dataLength <= (lengthOffset + 2))
		{
			// no more data: parsing finished
			logger.debug(" data to short -> parsing finished");
			return null;
		}
		// The byte is signed here as in the raw check; a length outside 2 to 66 drops the whole
		// candidate up to the next start byte.
		int length = data[lengthOffset];
		if((length < 2) || (length > 66))
		{
			logger.debug(" wrong data length -> parsing finished");
			
			// skip this data and try the next one
			buffer.removeAnteriorBytes(rawLength);
			return null;
		}
		
		// length counts the data plus the two CRC bytes. Without a sender address, a length of 5
		// gives 12 bytes: start byte, 4 target bytes, control byte, length byte, 3 data bytes and
		// 2 CRC bytes.
		int frameLength = lengthOffset + 1 + length;
		if(dataLength < frameLength)
		{
			logger.debug(" data length to short -> parsing finished");
			
			// not enough data: get more bytes
			return null;
		}
		
		byte crc1 = data[frameLength-2];
		byte crc2 = data[frameLength-1];
		// The CRC covers every unescaped byte before the two CRC bytes, including the start byte.
		byte[] crc = HS485Signal.getCRC16(data, 0, frameLength-2);
		if((crc1 != crc[0]) || (crc2 != crc[1]))
		{
			// A frame with a bad CRC is dropped only up to its own end, so any bytes after it stay
			// buffered.
			logger.debug(" wrong crc -> parsing finished");
			
			// skip this data and try the next one
			buffer.removeAnteriorBytes(rawEnd[frameLength-1]);
			return null;
		}
		
		// data seams to be consistent
		byte[] frame = new byte[frameLength];
		// Unescaped bytes past frameLength stay in the buffer, and the next call drops them, since
		// none of them is a raw start byte.
		System.arraycopy(data, 0, frame, 0, frameLength);
		
		// removing parsed bytes
		buffer.removeAnteriorBytes(rawEnd[frameLength-1]);
		
		return frame;
    }
    
    /**
     * Splits a frame already checked by getFrame into the control byte, the 4-byte target address
     * from index 1, the optional 4-byte sender address from index 6, and length - 2 data bytes.
     * The start, length and CRC bytes are dropped. Without a sender address, the source array is
     * left zero-filled.
     */
    private void parseFrameBytes(byte[] frame) {
		// Get sending control
		byte cb = frame[5];
		HS485ControlByte controlByte = new HS485ControlByte(cb);
		
		// Get length byte
		int lengthOffset = 6;
		if(controlByte.hasSenderAddress)
			lengthOffset = 10;
		int length = frame[lengthOffset];
		
		// Get target address
		byte[] targetAddress = new byte[4];
		System.arraycopy(frame, 1, targetAddress, 0, 4);
		
		// Get source address (if existing)
		byte[] sourceAddress = new byte[4];
		if(controlByte.hasSenderAddress)
		{
			System.arraycopy(frame, 6, sourceAddress, 0, 4);
		}
		
		// Get data
		byte[] data = new byte[length - 2];
		System.arraycopy(frame, lengthOffset+1, data, 0, data.length);
		
        // send this signal to the net
    	logger.debug("  sending frame-signal...");
    	HS485Signal signal = new HS485Signal(cb, targetAddress, sourceAddress, data);
        sendSignal(signal);
        
        triggerDataLed();
    }

    /**
     * Keeps the data image shown until 50 ms after the latest frame. A new frame interrupts the
     * pending timer instead of switching images, and only the newest timer restores the on image.
     * The timer's synchronized block lets a timer that wakes just as a new frame arrives see that
     * it was replaced and leave the image alone.
     */
    private synchronized void triggerDataLed() {
        if (m_currentDevice == null) {
            return;
        }
        if (m_dataThread != null) {
            m_dataThread.interrupt();
        } else {
            showBackgroundImage(m_imageData);
        }
        if (m_currentDevice != null) {
            m_dataThread = new Thread() {

                /*
                 * (non-Javadoc)
                 * @see java.lang.Thread#run()
                 */
                @Override
                public void run() {
                    try {
                        Thread.sleep(50);
                        synchronized (HS485Forwarder.this) {
                            if (m_dataThread != this) {
                                return;
                            }
                            m_dataThread = null;
                            showBackgroundImage(m_imageOn);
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
        // m_composite is read without a null test, so getContents must have built the panel first.
        // asyncExec is needed because the callers run on the polling and timer threads, while SWT
        // widgets may only be changed on the display thread.
        if (!m_composite.isDisposed()) {
            Display d = m_composite.getDisplay();
            d.asyncExec(new Runnable() {

                public void run() {
                    if ((m_composite != null) && !m_composite.isDisposed()) {
                        m_composite.setBackgroundImage(image);
                    }
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.ise.framework.net.INetStateMessageReceiver
     * #receiveError(velsato.ise.framework.net.NetStateMessage)
     */
    public void receiveError(NetStateMessage error) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.ise.framework.net.IPropertyReceiver
     * #setProperty(java.lang.String,java.lang.String)
     */
    public void setProperty(String key, String value) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.ise.framework.net.ISignalReceiver
     * #receiveSignal(velsato.ise.framework.signal.ISignal)
     */
    public void receiveSignal(ISignal signal) {
        // Only HS485Signals are handled and other signals are ignored; with no open device, the
        // net gets an HS485NoConnectionSignal instead.
        if ((signal != null) && (signal instanceof HS485Signal)) {
            if (m_currentDevice != null) {
                HS485Signal hs = (HS485Signal) signal;
                byte[] data = hs.getDatagramBytes((byte) 0xfd);
                logger.debug("-------------------------------------------------");
                logger.debug("Sending HS485Bytes: " + formatByteArrayX(data));
                try {
                	OutputStream outputStream = m_currentDevice.getOutputStream();
					// The leading start byte is sent as is. Every later 0xfd, 0xfe or escape code
					// becomes the escape code followed by the byte with its top bit cleared; for
					// example, fd becomes fc 7d, which getFrame reverses by setting the top bit
					// again.
					outputStream.write(data[0]);
					for(int i=1; i<data.length; i++)
					{
						byte b = data[i];
						// escape start bytes (0xfd, 0xfe) and the escape code itself
						if((b == (byte) 0xfd) || (b == (byte) 0xfe) || (b == ESCAPE_CODE))
							outputStream.write(new byte[]{ESCAPE_CODE, (byte) (b & (byte) 0x7f)});
						else
							outputStream.write(b);
					}
					outputStream.close();
                } catch (IOException e) {
                    // A write failure is reported to the net as a lost connection.
                    sendSignal(new HS485NoConnectionSignal());
                } catch (IllegalStateException e) {
                }
            } else {
                sendSignal(new HS485NoConnectionSignal());
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see velsato.ise.framework.net.ISignalSender#getCurrentSignal()
     */
    public ISignal getCurrentSignal() {
        // Holds the last signal that sendSignal passed to the net.
        return m_currentSignal;
    }

    /*
     * (non-Javadoc)
     * @see velsato.ise.framework.net.ISignalSender#sendSignal(velsato.ise.framework.signal.ISignal)
     */
    public void sendSignal(ISignal signal) {
        // Without a net the signal is dropped, and m_currentSignal keeps its old value.
        if (m_net != null) {
            m_currentSignal = signal;
            m_net.sendSignal(signal, this);
            if (signal instanceof HS485Signal) {
                triggerDataLed();
            }
        }
    }
}
