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
 * The UART class implements a serial, bidirectional port, which may be used
 * to communicate with peripherally devices. 
 * An opened port is locked against any further access by other
 * Stream Communication-Objects until it is closed.
 */
public class UART implements BasicInputStream, BasicOutputStream {

// If you want to program the method 'setParams' for changing port
// settings, use the following constants to set the value for the
// parameter params:

	/** mask bits to check parity. **/
	public static final int PARAMS_PARITY_MASK = 0x7;
	/** parity mode even. **/
	public static final int PARAMS_PARITY_EVEN = 0x1;
	/** parity mode odd. **/
	public static final int PARAMS_PARITY_ODD = 0x2;
	/** multidrop data mode. **/
	public static final int PARAMS_MULTIDROP_DATA = 0x3;
	/** multidrop address mode. **/
	public static final int PARAMS_MULTIDROP_ADDRESS = 0x4;
	/** enable local echo. **/
	public static final int PARAMS_ECHO = 0x8;
	/** enable software handshake with xon/xoff. **/
	public static final int PARAMS_FLOWCONTROL_XONXOFF = 0x10;
	/** enable hardware handshake with rts/cts. **/
	public static final int PARAMS_FLOWCONTROL_RTSCTS = 0x20;
	
	
	/** mask bits to set bits per character. **/
	public static final int PARAMS_BPC_MASK = 0xc0;
	/** serial port uses 8 bits per character. **/
	public static final int PARAMS_BPC_8 = 0x00;
	/** serial port uses 7 bits per character. **/
	public static final int PARAMS_BPC_7 = 0x40;
	/** serial port uses 6 bits per character. **/
	public static final int PARAMS_BPC_6 = 0x80;
	/** serial port uses 5 bits per character. **/
	public static final int PARAMS_BPC_5 = 0xc0;
	
	/** mask bits to set stop bits. **/
	public static final int PARAMS_STOPBITS_MASK = 0x300;
	/** serial port uses 1 stop bit. **/
	public static final int PARAMS_STOPBITS_1 = 0x000;
	/** serial port uses 1.5 stop bits. **/
	public static final int PARAMS_STOPBITS_1_5 = 0x100;
	/** serial port uses 2 stop bit. **/
	public static final int PARAMS_STOPBITS_2 = 0x200;
	
// Values for the parameter port:
	/** serial port name. **/
	public static final int COMM_UART_PORT_0_NAME = 0;
	/** serial port name. **/
	public static final int COMM_UART_PORT_1_NAME = 1;
	/** serial port name. **/
	public static final int COMM_UART_PORT_2_NAME = 2;
	/** serial port name. **/
	public static final int COMM_UART_PORT_3_NAME = 3;
	
	/** Bitmask of opened interfaces - we do not support multiple opening of same interface for now **/
	static int m_openports = 0x0;
	
	/**
	 * Creates an UART object and opens a serial connection.
	 *
	 * The parameter port determines the hardware pins used for serial
	 * communication. Valid parameters are values for available serial-
	 * interfaces (0 <= value < UART.COMM_UART_NUMBER_OF_PORTS).
	 * All serial ports are initialized with default parameters baudrate=115200,
	 * parity=NONE, databits=8, stopbits=1, no flowcontrol echo=false.
	 *
	 * @param port number of serial interface to be used for communication.
	 *
	 * @throws java.io.IOException if the port is not valid or already in use.
	*/
	public UART(int port) throws java.io.IOException {
		if (port < 0 || port >= COMM_UART_NUMBER_OF_PORTS) {
			throw new java.io.IOException("given port ".concat(Integer.toString(port)).concat(" not valid!")); //Parameter wrong
		} else if (0 != (1<<port & m_openports)) {
			throw new java.io.IOException("port in use!"); //port already used
		} else {
			//port is availible
			m_openports |= 1 << port;
			m_port = port;

			m_rxd = (Serial_RXD)m_rxdList.get(port);
			m_txd = (Serial_TXD)m_txdList.get(port);
			
			// m_params is still 0 here, so the default framing is reapplied: no parity, no flow
			// control, one stop bit, eight data bits, echo off.
			setParams(m_params);
			setBaudrate(m_baudrate);
		}
	}

	/**  
	 *  Return the bytes avaible in the input buffer.
	 */

	public int available() {
		return m_rxd.available();
	}

	/**
	 * Reads a single byte from the serial port and returns it 
	 * as a value typed by char.
	 *
	 * @return character (byte) as char.
	 * @throws java.io.IOException if an I/O error occurs. 
	 */

	public char read() throws java.io.IOException {
		// Blocking until a character is available
		while (m_rxd.available() == 0){
			// Polls every millisecond. An interrupt restores the interrupt status and ends the wait
			// with an IOException.
			try {
				Thread.currentThread().sleep(1);
			} catch (InterruptedException exc) {
				Thread.currentThread().interrupt();
				throw new InterruptedIOException("read interrupted");
			}
		}
		// Masked to 0..255 so a negative byte is not sign-extended into the char.
		return (char)(m_rxd.read() & 0xFF);
	}
	
	/**
	 * Reads a buffer of data from the serial port.
	 *
	 * @param message the data is put here.
	 * @param offset the position in buffer where the data starts at.
	 * @param length how much data (bytes) can be read.
	 * @return number of read bytes. reading stops when there is no 
	 * more data available or when length bytes are read
	 * @throws java.io.IOException if any tranmission breaks
	 */
	public synchronized int read(byte[] message, int offset, int length) throws java.io.IOException {
		// Never blocks: only bytes already buffered are read, so 0 is returned when none are
		// waiting.
		length = Math.min(length, m_rxd.available());
		for (int i=offset, max=offset+length; i<max; i++){
			message[i] = m_rxd.read();
		}
		return length;
	}

	/**
	 * Sends a single byte to the serial port.
	 *
	 * @param message the data to be sent over the serial port.
	 * @throws java.io.IOException if an I/O error occurs.
	 */

	public void write(char message) throws java.io.IOException {
		m_txd.write(new byte[] {(byte)message});
	}
	
	/**
	 * Write to the serial port.
	 *
	 * @param message the data is put here.
	 * @param offset the position in buffer where the data starts at.
	 * @param length how much data can be send.
	 * @return the amount of bytes transfered. 
	 * Notice that all data are transeferred.
	 * @throws java.io.IOException if any tranmission breaks.
	 */

	public synchronized int write(byte[] message, int offset, int length) throws java.io.IOException {
		byte[] txBuffer = new byte[length];
		System.arraycopy(message, offset, txBuffer, 0, length);
		m_txd.write(txBuffer);
		return length;
	}
	
	/**
	 * Close the serial connection.
	 */

	public void close() {
		// Clears the bit of this port, so calling it again leaves the port free.
		m_openports &= ~(1<<m_port); //reset port number 
	}

	private int m_baudrate = 115200;
	private int m_params = 0;
	/** internal variable, where the port number is put. **/
	private int m_port;

	/**
	 * Sets a specific baudrate to the serial interface
	 * 
	 * @param baudrate the baudrate; 38, 62, 115, 125 and 250 are shorthands
	 * for 38400, 62500, 115200, 125000 and 250000 baud.
	 */
	public void setBaudrate(int baudrate) {	
		m_baudrate = baudrate;	
	    setBaudrate(baudrate, m_rxd, m_txd);
	}

	// Sets the baudrate on a receiver/sender pair; nothing is set unless both are present.
	private static void setBaudrate(int baudrate, Serial_RXD rxd, Serial_TXD txd){
		// Shorthand values are mapped to full rates. Any other value, such as 9600, is passed on
		// unchanged.
		switch (baudrate) {
		case 38:
			baudrate = 38400;
			break;
		case 62:
			baudrate = 62500;
			break;
		case 115:
			baudrate = 115200;
			break;
		case 125:
			baudrate = 125000;
			break;
		case 250:
			baudrate = 250000;
			break;
		}

		// Nothing is set when either half is missing, though the public setBaudrate still records
		// the value in m_baudrate.
		if (rxd != null & txd != null) {
			rxd.setBaudrate(baudrate);
			txd.setBaudrate(baudrate);
		
			// Sent only after both halves use the new rate.
			txd.sendSynchronizationSignal();
		}
	}

	/**
	 * Returns the baudrate of the serial interface
	 * 
	 * @return baudrate
	 */
	public int getBaudrate(){
	    return m_baudrate;
	}

	/**
	 * Sets the parameter for the serial interfaces.
	 *
	 * @param params Parameterset to be used for serial interface.
	 */
	public void setParams(int params) {
		m_params = params;
	    setParams(m_params, m_rxd, m_txd);
	}

	// Sets the parameters on a receiver/sender pair
	private static void setParams(int params, Serial_RXD rxd, Serial_TXD txd) {
		// TODO mask ungültige parameter aus
		// Set parity in both directions
		int parity = PARAMS_PARITY_MASK & params;
		// Transceiver codes differ from the PARAMS_ constants. Even maps to 2, odd to 1, and every
		// other value, including both multidrop modes, to no parity.
		switch (parity) {
		case PARAMS_PARITY_EVEN:
			parity = 2;
			break;
		case PARAMS_PARITY_ODD: 
			parity = 1;
			break;
		default:
			parity = 0;
		}
		rxd.setParity(parity);
		txd.setParity(parity);
		// Set flow control in both directions
		parity = params & (PARAMS_FLOWCONTROL_XONXOFF|PARAMS_FLOWCONTROL_RTSCTS);
		int flowcontrol;
		// Codes passed to both halves are 2 for RTS/CTS, 8 for XON/XOFF alone, and 0 when neither
		// bit is set.
		if (parity != 0) {
		if ((parity & PARAMS_FLOWCONTROL_RTSCTS) != 0) {
				// RTS/CTS has priority over XON/XOFF
				flowcontrol = 2;
			} else {
				flowcontrol = 8;
			}
			rxd.setFlowcontrol(flowcontrol);
			txd.setFlowcontrol(flowcontrol);
		} else {
			rxd.setFlowcontrol(0);
			txd.setFlowcontrol(0);

		}
		// Set stop bits
		switch (params & PARAMS_STOPBITS_MASK) {
		// 1.5 stop bits map to code 3. The unused mask value 0x300 falls back to one stop bit.
		case PARAMS_STOPBITS_1:
			parity = 1;
			break;
		case PARAMS_STOPBITS_1_5:
			parity = 3;
			break;
		case PARAMS_STOPBITS_2:
			parity = 2;
			break;
		default:
			parity = 1;
		}
		rxd.setStopbits(parity);
		txd.setStopbits(parity);


		// Set echo
		rxd.setEcho((params & PARAMS_ECHO) != 0);

		// Set bits per character
		switch (params & PARAMS_BPC_MASK) {
		case PARAMS_BPC_8:
			parity = 8;
			break;
		case PARAMS_BPC_7:
			parity = 7;
			break;
		case PARAMS_BPC_6:
			parity = 6;
			break;
		case PARAMS_BPC_5:
			parity = 5;
			break;
		default:
			parity = 8;
		}
		rxd.setDatabits(parity);
		txd.setDatabits(parity);
		
		// Example: PARAMS_PARITY_EVEN | PARAMS_BPC_7 | PARAMS_STOPBITS_2 = 0x241 gives parity 2,
		// no flow control, stop code 2 and 7 data bits.
		txd.sendSynchronizationSignal();
	}
	
	/**
	 * 
	 Gets the serial interface parameter.
	 * @return params: The serial interface parameter.
	 *
	 * @see #setParams
	 */
	public int getParams() {
		return m_params;	
	}

	/**
	 * Scans all error codes for a nonzero value, zero if there is no error code
	 */
	public int errorCode() {
		int ecx = m_rxd.getErrorCode();
		int ecy = m_txd.getErrorCode();
		
		//returns error code if one of both is different from 0
		if(ecx != 0x0){
			return ecx;
		} else {
			return ecy;
		}
	}

	//port lists
	private static List<Serial_RXD> m_rxdList = new Vector<Serial_RXD>();
	/**
	 * Both lists must stay declared above the static block: static initializers run in textual
	 * order, and the block would otherwise add to null lists.
	 */
	private static List<Serial_TXD> m_txdList = new Vector<Serial_TXD>();

	/** constant - identifying the number of serial cores for declaring the transceivers **/
	static final int COMM_UART_NUMBER_OF_PORTS;
		
	static {
		String classnameRxd = "velsato.comm.UART_RXD:";
		String classnameTxd = "velsato.comm.UART_TXD:";

		int counter = 0;
		Serial_RXD rxd;
		Serial_TXD txd;

		// read transceiver pairs until one of them is missing
		while (true) {
			// Ports are numbered by index from 0. Discovery stops at the first index missing
			// either half, so a pair after a gap is never found.
			rxd = (Serial_RXD)APIMapper.getInstance().getModelEntity(classnameRxd + counter);
			txd = (Serial_TXD)APIMapper.getInstance().getModelEntity(classnameTxd + counter);
			if (null == rxd || null == txd) {
				break;
			}
			
			// set initial params
			UART.setParams(0, rxd, txd);
			// set initial baudrate
			UART.setBaudrate(115200, rxd, txd);

			// add entries into list
			addChannel(rxd, txd);
			
			counter++;
		}

		// Valid ports run from 0 to this count minus one. With no pair found it is 0, and every
		// constructor throws.
		COMM_UART_NUMBER_OF_PORTS = counter;
	}
	
	private static void addChannel(Serial_RXD rxd, Serial_TXD txd) {
		if (m_rxdList.contains(rxd) || m_txdList.contains(txd)) {
			//nothing to do this is an existing RXD/TXD!
		} else {
			m_rxdList.add(rxd);
			m_txdList.add(txd);
		}
	}

	/** Receiver of this port */
	protected Serial_RXD m_rxd;
	
	/** Sender of this port */
	protected Serial_TXD m_txd;

}
