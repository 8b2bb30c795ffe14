package velsato.comm;

import java.io.IOException;

/**  
 * This class encapsulates the serial port driver of the VelsaTo system.
 * The actual serial port access has to be provided manually by connecting
 * the onboard-uart to an external rs232 driver.
 * After that call the RS232() constructor for a usable stream.
 *
 * Don't use references on java/io stream classes. Use only references on
 * velsato.io.* interfaces instead of that.
 */
 
public class RS232 extends UART implements ConsoleOutputStream, ConsoleInputStream {
	
	
	private static final int DEFAULT_PORT = 0; ///< the first programable port is used

	// Additional Configuration Settings are defined below

	/** Enables Parity Even with the UART Class. */
	public static final int PARITY_EVEN = PARAMS_PARITY_EVEN;
	/** Enables Parity Odd with the UART Class. */
	public static final int PARITY_ODD  = PARAMS_PARITY_ODD;
	/** Enables local echo with the UART Class. */
	public static final int ECHO        = PARAMS_ECHO;
	/** Enables software handshake with Xon/Xoff within the UART Class. */
	public static final int FLOWCONTROL_XONXOFF = PARAMS_FLOWCONTROL_XONXOFF;
	/** Enables hardware handshake with RTS/CTS within the UART Class. */
	public static final int FLOWCONTROL_RTSCTS  = PARAMS_FLOWCONTROL_RTSCTS;
	
	/**
	 * creates a new RS232 on port 0 with 8N1 configuration, no handshake and no echo.
	 * 
	 * @throws java.io.IOException 
	 */	
	public RS232() throws java.io.IOException {
	    // Throws if port 0 is already open or if no port was found at all.
	    super(DEFAULT_PORT);    
	}
	
	/** 
	 * creates a new RS232 on port 0 with 8N1 configuration, no handshake and no echo.
	 *
	 * @param baudrate the baudrate to be used for serial communication
	 * 
	 * @throws java.io.IOException 
	 */
	public RS232(int baudrate) throws java.io.IOException {
	    super(DEFAULT_PORT);
		// Applied after the port is opened. Shorthands work here too, so 115 sets 115200 baud.
		setBaudrate(baudrate);
	}
	
	private static final int BUFFERSIZE = 80; 
		
	/**
	 * Reads a Line from the Console Port (until \r, \n or \0).
	 * Line ending characters before the first character of the line are skipped.
	 */
	 public String readLine() throws IOException { 
		byte [] buffer = new byte[BUFFERSIZE];
		byte[] lfchars = {'\r',   //'\r'
						  '\n',   //'\n'
						  '\0'
							   };
		int i=0;
		// At most 80 bytes per call. The rest of a longer line is returned by the next call.
		loop:while (i<buffer.length) {
			int c;
			if (-1==(c=read())) break loop;
			for (int j=0; j<lfchars.length; j++)
				if (lfchars[j]==c) {
					// A terminator before any character is skipped, so after a line ended by \r
					// the following \n does not yield an empty line.
					if (i==0) continue loop;
					break loop;
				}
			buffer[i++] = (byte)c;
		}		 
		return new String(buffer,0,i);
	 }
	 
		/**
		 * Prints a String to the console port.
		 * Notice that no line ending character(s) are send.
		 *
		 * @param text The text string to be sent over the serial port.
		 */
	 public void print(String text) {
		byte[] b = text.getBytes();
		try {
		 // Write errors are swallowed, so print never reports a failed transfer.
		 write(b, 0, b.length);  
		} catch (IOException e) {};
	 }	
		/**
		 * Prints a String to the console port and adds a line ending (CRLF).
		 *
		 * @param text The text string to be sent over the serial port. A Newline will automatically by added.
		 */
	 public void println(String text) {
		print(text);
		print("\r\n");
	 }
		/**
		 * Adds a line ending only.
		 */
	 public void println() {
		print("\r\n");
	 }
}
