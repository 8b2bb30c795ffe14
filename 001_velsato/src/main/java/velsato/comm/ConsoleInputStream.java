package velsato.comm;

import java.io.IOException;

/**
 * A stream that can be read line by line (RS232, velsato.io.Resource).
 */
public interface ConsoleInputStream {

	/**
	 * Reads the next line, without its line ending.
	 */
	public String readLine() throws IOException;
}
