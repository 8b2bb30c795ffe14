package velsato.comm;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.Vector;

import velsato.io.BasicInputStream;
import velsato.io.BasicOutputStream;
import velsato.ise.arch.jcvm.APIMapper;
import velsato.ise.arch.jcvm.component.comm.Serial_RXD;
import velsato.ise.arch.jcvm.component.comm.Serial_TXD;

/**
 * This is the class to get access to the UART hardware interface.
 * 
 */

public class UART implements BasicInputStream, BasicOutputStream {

	// the parameters for the UART interface

	/**
	 * masks all bits, that define the parity mode
	 * 
	 */
	public static final int PARAMS_PARITY_MASK = 7;

	/**
	 * sets parity to even
	 * 
	 */
	public static final int PARAMS_PARITY_EVEN = 1;

	/**
	 * sets parity to odd
	 * 
	 */
	public static final int PARAMS_PARITY_ODD = 2;

	/**
	 * enables the special multidrop mode; in that mode the MSB=1 means that this
	 * byte has an address otherwise the byte has data
	 * 
	 */
	public static final int PARAMS_MULTIDROP_DATA = 3;

	/**
	 * enables the special multidrop mode; in that mode the MSB=1 means that this
	 * byte has an address otherwise the byte has data
	 * 
	 */
	public static final int PARAMS_MULTIDROP_ADDRESS = 4;

	/**
	 * send back received characters
	 * 
	 */
	public static final int PARAMS_ECHO = 8;

	/**
	 * enables software-flow control XoN/XoFF
	 * 
	 */
	public static final int PARAMS_FLOWCONTROL_XONXOFF = 16;

	/**
	 * activates hardware-flow control with RTS/CTS
	 * 
	 */
	public static final int PARAMS_FLOWCONTROL_RTSCTS = 32;

	/**
	 * masks all bits, that define the bits per character
	 * 
	 */
	public static final int PARAMS_BPC_MASK = 192;

	/**
	 * sets the bits per character to 8
	 * 
	 */
	public static final int PARAMS_BPC_8 = 0;

	/**
	 * sets the bits per character to 7
	 * 
	 */
	public static final int PARAMS_BPC_7 = 64;

	/**
	 * sets the bits per character to 6
	 * 
	 */
	public static final int PARAMS_BPC_6 = 128;

	/**
	 * sets the bits per character to 5
	 * 
	 */
	public static final int PARAMS_BPC_5 = 192;

	/**
	 * masks all bits, that define the number of stopbits
	 * 
	 */
	public static final int PARAMS_STOPBITS_MASK = 768;

	/**
	 * sets the number of stopbits to 1 bit
	 * 
	 */
	public static final int PARAMS_STOPBITS_1 = 0;

	/**
	 * sets the number of stopbits to 1,5 bit
	 * 
	 */
	public static final int PARAMS_STOPBITS_1_5 = 256;

	/**
	 * sets the number of stoppbits to 2 bits
	 * 
	 */
	public static final int PARAMS_STOPBITS_2 = 512;

	// public defines for this class

	/**
	 * the name of port 0
	 * 
	 */
	public static final int COMM_UART_PORT_0_NAME = 0;

	/**
	 * the name of port 1
	 * 
	 */
	public static final int COMM_UART_PORT_1_NAME = 1;

	/**
	 * the name of port 2, if available
	 * 
	 */
	public static final int COMM_UART_PORT_2_NAME = 2;

	/**
	 * the name of port 3, if available
	 * 
	 */
	public static final int COMM_UART_PORT_3_NAME = 3;

	// these are only for internal use, they are not part of the API!
	static int m_openports = 0; // here we store the open ports in bitorder

	// private definitions
	private int m_port = 0;

	/**
	 * The constructor instantiates a new UART object. If the given port is not
	 * already in use and is not able, to access the port with that number the
	 * method throws a IOException.
	 * 
	 * @param port
	 *            the port to access
	 * 
	 * @throws IOException
	 *             if the port is not able to access or if the port is already in
	 *             use
	 * 
	 */
	public UART(int port) throws IOException {
		// Valid ports are 0 to COMM_UART_NUMBER_OF_PORTS - 1, counted when the class loads. If no
		// channels were found, every port is rejected.
		if (port < 0 || port >= COMM_UART_NUMBER_OF_PORTS) {
			throw new IOException("given port ".concat(Integer.toString(port))
					.concat(" not valid!"));
		}

		// now check whether the selected port is already open
		if (0 != ((1 << port) & m_openports)) {
			// m_openports is static, so bit (1 << port) marks a port held by any UART instance.
			// Port 2 is the bit with value 4.
			throw new IOException("port in use!");
		}
		// now it is able to open the selected port
		// set flags: these ports are open now
		m_openports |= (1 << port);
		m_port = port;
		// store the serial channel from the list into rxd and txd
		m_rxd = m_rxdList.get(port);
		m_txd = m_txdList.get(port);
		// now sets the deault params
		setParams(m_params);
		setBaudrate(m_baudrate);
	}

	/**
	 * reads the number of characters available on the rx channel
	 * 
	 * @return the number of characters received
	 * 
	 */
	public int available() throws IOException {
		return m_rxd.available();
	}

	/**
	 * reads one byte from the UART interface
	 * 
	 * @return the received value
	 * 
	 */
	public int read() throws IOException {
		// wait until there are some characters to read
		while (0 == m_rxd.available()) {
			// Blocks with no timeout, polling every millisecond. An interrupt restores the
			// interrupt status and ends the wait with an IOException.
			try {
				Thread.sleep(1);
			} catch (InterruptedException exc) {
				Thread.currentThread().interrupt();
				throw new InterruptedIOException("read interrupted");
			}
		}
		// Masks to 0-255 so a received 0xFF is returned as 255, not -1.
		return 0xFF & (int) m_rxd.read();
	}

	/**
	 * read one record into a byte array. The method reads only the available
	 * number of bytes, but fills the buffer completely if available. offset is
	 * the start of the buffer length the number bytes to read
	 * 
	 * @param buffer
	 *            the buffer to fill
	 * @param offset
	 *            the start index
	 * @param length
	 *            the maximum number of characters to read
	 * 
	 * @return the number of characters received
	 * 
	 */
	public synchronized int read(byte buffer[], int offset, int length)
			throws IOException {
		// only read the available numbers of bytes
		length = Math.min(length, m_rxd.available());
		// Never waits: length is cut to what is available, so 0 is returned when nothing has
		// arrived. Bytes are stored from buffer[offset] onward.
		for (int loop = offset; loop < offset + length; loop++) {
			buffer[loop] = m_rxd.read();
		}
		return length;
	}

	/**
	 * read one record into a byte array. The method reads only the available
	 * number of bytes, but fills the buffer completely if available.
	 * 
	 * @param b
	 *            the array
	 * 
	 * @return the actual number of characters in the array
	 * 
	 */
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * writes one byte into the TX transmit register. The character will be send
	 * immediately or when the receiver has switched to character transmit. Each
	 * character will be buffered.
	 * 
	 * @param b
	 *            the one byte to transfer
	 * 
	 */
	public void write(int b) throws IOException {
		// Only the low eight bits of b are sent.
		m_txd.write(new byte[] { (byte) b });
	}

	/**
	 * write one record into a byte array. The method will buffer the transfered
	 * bytes into the transmit queue. Received characters will be handled before
	 * sending.
	 * 
	 * @param buffer
	 *            the data to send
	 * @param offset
	 *            the start index
	 * @param length
	 *            the number of characters to send
	 * 
	 */
	public synchronized void write(byte buffer[], int offset, int length) throws IOException {
		// The channel takes a whole array, so the slice is copied. offset and length must lie
		// within buffer.
		byte outBuffer[] = new byte[length];
		// copy the given bytes
		System.arraycopy(buffer, offset, outBuffer, 0, length);
		// send the bytes
		m_txd.write(outBuffer);
	}

	/**
	 * write one record into a byte array.
	 * 
	 * @param b
	 *            the array
	 * 
	 */
	public void write(byte[] b) throws IOException {
		// Passes the caller's array itself, without the copy made in write(byte[], int, int).
		m_txd.write(b);
	}

	/**
	 * The method closes the port properly, so that it can be reopen again.
	 * 
	 */
	public void close() {
		// Clears only this port's bit so that a new UART(port) can succeed. The next open
		// applies the default settings again.
		m_openports &= ~(1 << m_port);
	}

	/**
	 * sets the baudrate of this UART interface
	 * 
	 */
	public void setBaudrate(int baudrate) {
		// Stores the value as given, so after setBaudrate(115) getBaudrate() returns 115 while the
		// channels run at 115200.
		m_baudrate = baudrate;
		setBaudrate(baudrate, m_rxd, m_txd);
	}

	/**
	 * sets the baudrate of the given channels; abbreviated values like 115 are
	 * expanded to the full baudrate
	 */
	private static void setBaudrate(int baudrate, Serial_RXD rxd, Serial_TXD txd) {
		// Shorthand values are expanded, for example 38 to 38400. Any other value is passed on
		// unchanged.
		switch (baudrate) {
		case (38): {
			baudrate = 38400;
			break;
		}
		case (62): {
			baudrate = 62500;
			break;
		}
		case (115): {
			baudrate = 115200;
			break;
		}
		case (125): {
			baudrate = 125000;
			break;
		}
		case (250): {
			baudrate = 250000;
			break;
		}
		}
		// now set the given baudrate
		if (rxd != null & txd != null) {
			rxd.setBaudrate(baudrate);
			txd.setBaudrate(baudrate);
			txd.sendSynchronizationSignal();
		}
	}

	public int getBaudrate() {
		return m_baudrate;
	}

	/**
	 * sets the parameters of this UART interface, combined from the PARAMS_
	 * bit-masks
	 * 
	 */
	public void setParams(int params) {
		m_params = params;
		setParams(params, m_rxd, m_txd);
	}

	/**
	 * applies the given PARAMS_ bit-masks to both channels
	 */
	private static void setParams(int params, Serial_RXD rxd, Serial_TXD txd) {
		int parity = 0; // no parity
		// Only the low three bits select parity. The driver codes even as 2 and odd as 1, the
		// reverse of the PARAMS_ constants. The multidrop values 3 and 4, and any other pattern,
		// give parity 0.
		switch (params & PARAMS_PARITY_MASK) {
		case (PARAMS_PARITY_EVEN): {
			parity = 2; // even
			break;
		}
		case (PARAMS_PARITY_ODD): {
			parity = 1; // odd
		}
		}
		rxd.setParity(parity);
		txd.setParity(parity);
		// set flow control
		int flowcontrol = 0;
		// RTS/CTS wins when both flow-control bits are set. The driver codes RTS/CTS as 2,
		// XON/XOFF as 8 and none as 0.
		if ((params & PARAMS_FLOWCONTROL_RTSCTS) != 0) {
			flowcontrol = 2;
		} else if ((params & PARAMS_FLOWCONTROL_XONXOFF) != 0) {
			flowcontrol = 8;
		}
		rxd.setFlowcontrol(flowcontrol);
		txd.setFlowcontrol(flowcontrol);
		// set number of stopbits
		int stopbits = 1;
		switch (params & PARAMS_STOPBITS_MASK) {
		case (PARAMS_STOPBITS_1_5): {
			// The driver codes 1.5 stop bits as 3. The unused pattern 768 falls back to 1 stop
			// bit.
			stopbits = 3;
			break;
		}
		case (PARAMS_STOPBITS_2): {
			stopbits = 2;
		}
		}
		rxd.setStopbits(stopbits);
		txd.setStopbits(stopbits);
		// echo mode
		rxd.setEcho((params & PARAMS_ECHO) != 0);
		// set bits per character
		int databits = 8;
		// Bits 6-7 map 0, 64, 128 and 192 to 8, 7, 6 and 5 data bits.
		switch (params & PARAMS_BPC_MASK) {
		case (PARAMS_BPC_7): {
			databits = 7;
			break;
		}
		case (PARAMS_BPC_6): {
			databits = 6;
			break;
		}
		case (PARAMS_BPC_5): {
			databits = 5;
		}
		}
		rxd.setDatabits(databits);
		txd.setDatabits(databits);
		txd.sendSynchronizationSignal();
	}

	/**
	 * returns all parameter currently set for the UART interface
	 * 
	 */
	public int getParams() {
		return m_params;
	}

	/**
	 * returns the error code of the receive channel if it is set, otherwise the
	 * one of the send channel
	 * 
	 * @return an indication, what kind of error occurred
	 * 
	 */
	public int errorCode() {
		int rxdErrorCode = m_rxd.getErrorCode();
		int txdErrorCode = m_txd.getErrorCode();
		// A receive error takes precedence. 0 is returned only when neither channel reports an
		// error.
		if (rxdErrorCode != 0)
			return rxdErrorCode;
		return (txdErrorCode);
	}

	/**
	 * The current implementation does not support a character guard time; this
	 * method does nothing.
	 * 
	 */
	public void setCharacterGuardTime(int bits) {
	}

	// Methods the UART class does not support:

	/**
	 * The current implementation does not support the skip-method.
	 * 
	 * @see velsato.io.BasicInputStream#skip(int)
	 * @throws IOException
	 *             always
	 */
	public int skip(int n) throws IOException {
		throw new IOException();
	}

	/**
	 * Because this class does not support usual buffering, this method cannot be
	 * supported, too.
	 * 
	 * @see velsato.io.BasicOutputStream#flush()
	 * @throws IOException
	 *             always
	 */
	public void flush() throws IOException {
		throw new IOException();
	}

	/**
	 * The current implementation does not support the mark-method.
	 * 
	 * @see velsato.io.BasicInputStream#mark(int)
	 */
	public synchronized void mark(int readlimit) {
	}

	/**
	 * The current implementation does not support the markSupported-method.
	 * 
	 * @see velsato.io.BasicInputStream#markSupported()
	 * @return <t>always false</t>
	 */
	public boolean markSupported() {
		return false;
	}

	/**
	 * The current implementation does not support the reset-method.
	 * 
	 * @see velsato.io.BasicInputStream#reset()
	 * @throws IOException
	 *             always
	 */
	public synchronized void reset() throws IOException {
		throw new IOException();
	}

	/**
	 * These lists must stay above the static block: static initialisers run in textual order, so
	 * the lists must exist before the block fills them.
	 */
	private static List<Serial_RXD> m_rxdList = new Vector<Serial_RXD>();

	private static List<Serial_TXD> m_txdList = new Vector<Serial_TXD>();

	static final int COMM_UART_NUMBER_OF_PORTS;

	private int m_baudrate = 115200;

	/**
	 * Instance field initialisers run before any constructor body, so the constructor always sees
	 * 0 here regardless of where this line sits.
	 */
	private int m_params = 0;

	/**
	 * The receive channel of this UART interface.
	 */
	protected Serial_RXD m_rxd;

	/**
	 * The send channel of this UART interface.
	 */
	protected Serial_TXD m_txd;

	// collect all available serial channels and store them in the fields
	// m_rxdList and m_txdList
	
	static {
		String classnameRxd = "velsato.comm.UART_RXD:";
		String classnameTxd = "velsato.comm.UART_TXD:";
		int counter = 0;
		// Channels are probed as UART_RXD:0 and UART_TXD:0, then :1 and so on. The first index
		// missing either half ends the search, so ports must be numbered without gaps.
		while (true) {
			Serial_RXD rxd = (Serial_RXD) APIMapper.getInstance().getModelEntity(classnameRxd + counter);
			Serial_TXD txd = (Serial_TXD) APIMapper.getInstance().getModelEntity(classnameTxd + counter);
			if (rxd == null || txd == null) {
				break;
			}
			// now we can set the default parameters
			setParams(0, rxd, txd);
			// Every discovered channel starts with params 0 and 115200 baud before any UART is
			// opened.
			setBaudrate(115200, rxd, txd);
			// add this UART channels
			addChannel(rxd, txd);
			counter++;
		}
		// Assigned exactly once, after the loop, which the final field requires.
		COMM_UART_NUMBER_OF_PORTS = counter;
	}

	/**
	 * adds these two serial channels into the lists, if they are not already in
	 * the lists
	 * 
	 */
	private static void addChannel(Serial_RXD rxd, Serial_TXD txd) {
		// A pair is added only if neither half is already in its list.
		if (!m_rxdList.contains(rxd) && !m_txdList.contains(txd)) {
			m_rxdList.add(rxd);
			m_txdList.add(txd);
		}
	}
}

//EOF
